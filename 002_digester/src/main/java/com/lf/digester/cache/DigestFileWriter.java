/*
 * Writes digest results to disk in several layouts: a one-line md5sum-style or BSD-style file per
 * target, detached PGP signature files, per-algorithm checksum lists covering many files, and XML
 * summaries built with JDOM. Each public writer follows the same path: it builds the output File
 * from the target path plus an extension or prefix, and skips it when the file exists and
 * overwriting is off (or, for some writers, when there is nothing to write). Otherwise it writes
 * the file and sets its modification time. It then appends String[] {text, "out"|"err"} pairs to
 * aMessages and adds a FileResult to aFileResults. Both summary writers hand the XML to
 * writeSummary, which reads DigestEntry objects from the shared aDigests vector; message texts
 * come from MessageBundle under the keys declared on the constructor.
 */
package com.lf.digester.cache;

import com.lf.commons.adapter.Adapters;
import com.lf.commons.i18n.MessageDefault;
import com.lf.commons.i18n.MessageDefaults;
import com.lf.commons.io.PathUtils;
import com.lf.commons.pgp.PgpKeyRing;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.text.TextUtils;
import com.lf.commons.xml.XmlEscaper;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.cache.model.FileResult;
import com.lf.digester.core.MessageBundle;

import java.beans.Beans;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import lombok.SneakyThrows;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Holds no fields, so its static writers share no state and can be called in any order.
 */
public class DigestFileWriter {
	
	/**
	 * These are the keys the methods below pass to MessageBundle.getMessage with this class;
	 * %file% is filled in with TextUtils.replace and %class% with String.replaceAll at the call
	 * sites.
	 */
	@MessageDefaults(value = {
			@MessageDefault(key = "IGNORED", text = "Ignored"), 
			@MessageDefault(key = "IGNORED_WRITING", text = "Ignored writing"), 
			@MessageDefault(key = "FILE_EXISTS", text = "(file exists)"), 
			@MessageDefault(key = "NO_DIGEST", text = "(no digest)"), 
			@MessageDefault(key = "NO_PGPKEY", text = "(no PGP key specified)"), 
			@MessageDefault(key = "UNEXPECTED_ERROR_CLASS", text = "Unexpected error (%class%)"), 
			@MessageDefault(key = "IGNORED_FILE_EXISTS", text = "Ignored (file exists)"), 
			@MessageDefault(key = "IGNORED_FILE_EXISTS_MSG", text = "Ignored writing file %file% (file exists)"), 
			@MessageDefault(key = "WRITTEN_FILE_MSG", text = "Created file %file%"), 
			@MessageDefault(key = "FILE_ERROR_MSG", text = "Unexpected error while writing file %file%"), 
			@MessageDefault(key = "APPLIED_TIMESTAMP_MSG", text = "Applied timestamp for file %file%")
	})
	public DigestFileWriter () throws InstantiationException {
		// Instantiation succeeds only when Beans.isDesignTime() is true; at run time this
		// constructor always throws, leaving only the static methods usable.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	@SneakyThrows
	public static int writeSummary (OutputStream os, File aTargets[],
			Vector aDigests, boolean isAbsCapable, File aWorkDir,
			String aDigestFormat, String aComment, String aUrlTemplate,
			boolean aEnablePgpUsage, boolean outKeyId, boolean outKeyName,
			boolean outKeyEmail, boolean outKeyUrl, PgpKeyRing aKeyRing) {
		// A fixed English locale keeps day and month names independent of the default locale; the
		// pattern follows the layout of Date.toString().
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", new Locale("en"));
		String charset = "UTF-8";
		// Incremented once per main digest element and once per pgpsig element; this is the
		// method's return value.
		int elementCount = 0;

		int entryCount = 0;
		Vector targetEntries = null;
		int index = 0;

		// The writer is flushed but never closed, so the caller keeps ownership of os and must
		// close it.
		BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (os, charset));
		Document doc = null;

		Element summary = new Element ("summary");
		doc = new Document (summary);
		
		String date = null;
		// If formatting fails, date stays null and the date attribute is simply omitted.
		try { date = sdf.format(new Date()); } catch (Exception ex) {};
		summary.setAttribute (new Attribute ("version", "1.1"));
		if (date != null) summary.setAttribute (new Attribute ("date", date));
		// Counts every target passed in, including ones that end up with no digest children.
		summary.setAttribute (new Attribute ("targets", String.valueOf(aTargets.length)));
		// Null or whitespace-only comments produce no comment element; otherwise the text goes
		// through XmlEscaper before becoming element content.
		if ((aComment != null) && (!aComment.trim().isEmpty())) {
			Element commentElement = new Element ("comment");
			commentElement.addContent(XmlEscaper.escape(aComment, null));
			summary.addContent(commentElement);
		}

		for (File file : aTargets) {
			Element targetElement = new Element ("target");
			summary.addContent(targetElement);
			String length = null;
			String modified = "";
			// For a missing file the length attribute is omitted and modified is written as an
			// empty string.
			if (file.exists()) {
				length = String.valueOf(file.length());
				try { modified = sdf.format(new Date(file.lastModified())); } catch (Exception ex) {};
			}
			// targetEntries holds this target's entries that have digest bytes. It is cleared at the
			// end of each pass so entries never leak into the next target.
			targetEntries = new Vector (0);
			int digestCnt = 0;
			int pgpsigCnt = 0;
			// The cast assumes aDigests holds only DigestEntry objects; any other element type
			// fails with ClassCastException.
			for (DigestEntry entry : (Vector<DigestEntry>) aDigests) {
				// Entries belong to a target only when their File equals file, so both must be
				// built from the same path form.
				if (!(entry.getFile().equals(file))) continue;
				// Entries without digest bytes are dropped completely: they add to neither count
				// and produce no output element.
				if (entry.getDigestBytes() == null) continue;
				targetEntries.addElement(entry);
				// Example: a target with one MD5 entry carrying two partial digests plus one entry
				// whose isPgpSignature() is true gives digests="3" and pgpsigs="1" with PGP
				// enabled, and digests="4", pgpsigs="0" with it disabled.
				if (entry.isPgpSignature() && aEnablePgpUsage) {
					pgpsigCnt++;
				} else {
					digestCnt++;
				}
				Vector partialDigests = entry.getPartialDigests();
				if (partialDigests != null) {
					if (!partialDigests.isEmpty()) {
						digestCnt += partialDigests.size();
					}
				}
			}
			
			// The relative path is taken against aWorkDir; when getRelativePath returns null,
			// relpath becomes an empty string.
			String relpath = PathUtils.getRelativePath(aWorkDir, file);
			if (relpath == null) relpath = "";
			else relpath = XmlEscaper.escape(relpath, null);
			String abspath = XmlEscaper.escape(file.getAbsolutePath(), null);
			
			// An empty relpath forces abspath to be written even when isAbsCapable is false, so
			// every target keeps at least one usable path.
			if ((isAbsCapable) || (relpath.isEmpty())) {
				targetElement.setAttribute (new Attribute ("abspath", abspath));
			}
			targetElement.setAttribute (new Attribute ("relpath", relpath));
			if (length != null) targetElement.setAttribute (new Attribute ("length", length));
			targetElement.setAttribute (new Attribute ("modified", modified));
			targetElement.setAttribute (new Attribute ("digests", String.valueOf(digestCnt)));
			targetElement.setAttribute (new Attribute ("pgpsigs", String.valueOf(pgpsigCnt)));
			
			if (aUrlTemplate != null) {
				// Replaces ${target:relpath} and ${target:abspath} with the escaped paths; for
				// example "dl/${target:relpath}" with relpath "a/b.iso" becomes "dl/a/b.iso".
				String targetUrl = TextUtils.replacePatterns(aUrlTemplate,
					new String[] {
						"([\\$][\\{]target:relpath[\\}])",
						"([\\$][\\{]target:abspath[\\}])"
					}, new String[] {
						relpath,
						abspath
					});
				Element urlElement = new Element ("url");
				urlElement.addContent(targetUrl);
				targetElement.addContent(urlElement);
			}
			
			entryCount = targetEntries.size();
			for (index = 0; index < entryCount; index++) {
				DigestEntry entry = (DigestEntry) targetEntries.elementAt(index);
				// PGPSIG entries are not written as digest elements here; they are emitted further
				// down as pgpsig elements, and only when aEnablePgpUsage is set.
				if (entry.getAlgorithm().equals("PGPSIG")) continue;
				Element digestElement = new Element ("digest");
				targetElement.addContent(digestElement);

				elementCount++;

				String digestText = entry.getDigestText();
				byte[] digestBytes = entry.getDigestBytes();
				String digestLength = null;
				if (entry.getDigestBytes() != null)
					digestLength = String.valueOf(entry.getDigestBytes().length);

				digestElement.setAttribute (new Attribute ("algorithm", entry.getAlgorithm()));
				if (digestLength != null) digestElement.setAttribute (new Attribute ("size", digestLength));
				// Hex output needs both a "hex" request and existing digest text; otherwise the
				// raw bytes are marshalled as base64. aDigestFormat must be non-null whenever the
				// entry has text, since equals is called on it.
				if ((digestText != null) && (aDigestFormat.equals("hex"))) {
					digestElement.setAttribute (new Attribute ("format", "hex"));
                    digestElement.addContent(digestText);
				} else {
					digestElement.setAttribute (new Attribute ("format", "base64"));
                    digestElement.addContent(Adapters.forType(byte[].class).marshal(digestBytes));
				}

				// Partial digests are added as further digest elements directly under the target,
				// after their parent digest, not nested inside it.
				Vector partialDigests = entry.getPartialDigests();
				if (partialDigests != null) {
					if (!partialDigests.isEmpty()) {
						Iterator it = partialDigests.iterator();
						while (it.hasNext()) {
							PartialDigest partialDigest = (PartialDigest) it.next();
							Element partialElement = new Element ("digest");
							targetElement.addContent(partialElement);
							digestText = partialDigest.getDigestText();
							digestBytes = partialDigest.getDigestBytes();
							long position = partialDigest.getPosition();
							String partialAlgorithm = partialDigest.getAlgorithm();
							// Attributes and content are set only when the partial has bytes, a
							// non-negative position and an algorithm. Its format is hex whenever
							// text exists, regardless of aDigestFormat.
							if ((digestBytes != null) && (position >= 0) && (partialAlgorithm != null)) {
								partialElement.setAttribute (new Attribute("algorithm", partialAlgorithm));
								partialElement.setAttribute (new Attribute("size", String.valueOf(digestBytes.length)));
								partialElement.setAttribute (new Attribute("pos", String.valueOf(position)));
								if (digestText != null) {
									partialElement.setAttribute (new Attribute ("format", "hex"));
									partialElement.addContent(digestText);										
								} else {
									partialElement.setAttribute (new Attribute ("format", "base64"));
                                    partialElement.addContent(Adapters.forType(byte[].class).marshal(digestBytes));
								}
								
							}
						}
					}
				}
			}

			// Only entries already collected in targetEntries (those with digest bytes) can
			// produce pgpsig elements, and each also needs algorithm PGPSIG, signature text and a
			// key user id.
			if (aEnablePgpUsage) {
				for (DigestEntry entry : (Vector<DigestEntry>) targetEntries) {
					String signature = entry.getDigestText();
					String keyUserId = entry.getKeyUserId();
					String keyUrl = entry.getKeyUrl();
					if (!(entry.getAlgorithm().equals("PGPSIG"))) continue;
					if (signature == null) continue;
					if (keyUserId == null) continue;
					// The key id is taken from the key pair found in aKeyRing for the entry's user
					// id; name and email are parsed out of that same user id string.
					String keyId = PgpKeyUtils.formatKeyId(aKeyRing.findKeyPair(keyUserId).getKeyID());
					String keyName = PgpKeyUtils.extractName(keyUserId);
					String keyEmail = PgpKeyUtils.extractEmail(keyUserId);
					Element pgpElement = new Element ("pgpsig");
					targetElement.addContent(pgpElement);
					elementCount++;
					if (outKeyId) pgpElement.setAttribute (new Attribute ("keyid", keyId));
					if (outKeyName) pgpElement.setAttribute (new Attribute ("keyname", keyName));
					// Missing email or URL are written as empty attributes rather than omitted, so
					// the attribute set depends only on the out* flags.
					if (outKeyEmail) pgpElement.setAttribute (new Attribute ("keyemail", (keyEmail == null) ? ("") : keyEmail));
					if (outKeyUrl) pgpElement.setAttribute (new Attribute ("keyurl", (keyUrl == null) ? ("") : keyUrl));
					// The size is the character length of the ASCII signature text, not a byte
					// count.
					pgpElement.setAttribute (new Attribute ("size", String.valueOf(signature.length())));
					pgpElement.setAttribute (new Attribute ("format", "ascii"));
                    pgpElement.addContent(signature);
				}
			}
			targetEntries.removeAllElements();
		}
		// Pretty printing uses the same UTF-8 charset as the writer wrapped around os, so the
		// declared encoding matches the bytes, with platform line endings.
		Format format = Format.getPrettyFormat();
		format.setEncoding(charset);
		format.setLineSeparator(System.getProperty("line.separator"));
		XMLOutputter outputter = new XMLOutputter(format);
		outputter.output (doc, bw);
		// Flushing pushes buffered text into os; without it, output could stay in the
		// BufferedWriter when the caller closes the stream.
		bw.flush();
		return elementCount;
	}

	/**
	 * Writes a single-line digest file next to aTarget for one algorithm and records the outcome;
	 * returns 1 when a write was attempted (even if it failed) and 0 when skipped.
	 */
	public static int writeDigestFile (File aTarget, Vector aDigests, 
			Vector aFileResults, String aAlgorithm, String aExt,
			boolean aOverwriteIfExists, boolean aKeepTimestamp,
			Vector aMessages, boolean aLogMessages, String aMsg) {
		int operations = 0;
		
		// The digest text comes from the DigestEntry that DigestCollector finds for this target
		// and algorithm in aDigests.
		String digestText = DigestCollector.findEntry(aDigests, aTarget, aAlgorithm).getDigestText();
		
		String writeRes = aMsg;
		int writeStatus;
		// Each writer passes its own fixed action value into FileResult; this method uses 1.
		int writeAction = 1;

		// The extension is appended to the full target name, e.g. /data/a.iso with ".md5" gives
		// /data/a.iso.md5.
		File digestFile = new File (aTarget.getAbsolutePath() + aExt);
		
		// Skips when the file exists and overwriting is off, or when there is no digest text to
		// write; status 3 marks this branch, 2 the exception branch and 1 a successful write.
		if ((digestFile.exists() && (!aOverwriteIfExists)) || (digestText == null)) {
			writeStatus = 3;
			String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED");
			String file_exists = MessageBundle.getMessage(DigestFileWriter.class, "FILE_EXISTS");
			String no_digest = MessageBundle.getMessage(DigestFileWriter.class, "NO_DIGEST");

			// The reason names the existing file when that condition holds, otherwise the missing
			// digest, e.g. "Ignored (file exists)".
			writeRes = ignored + " "
						+ (((digestFile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
			// Skip messages are logged only when aLogMessages is set, whereas the written and
			// error messages below need only a non-null aMessages.
			if ((aMessages != null) && (aLogMessages)) {
				String ignored_writing = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_WRITING");
				String message = ignored_writing + " " + digestFile.getAbsolutePath() + " "
						+ (((digestFile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
				aMessages.addElement(new String[] { message, "out" });
			}
		} else {
			try (FileOutputStream fos = new FileOutputStream(digestFile)) {
				String fileName = aTarget.getName();
				// No charset is given, so the digest line is encoded with the platform default
				// charset.
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
				// Produces the md5sum-style "<digest> *<name>" line with only the bare file name,
				// so the checksum file stays valid when moved with its target.
				bw.write(digestText + " *" + fileName + "\n");
				bw.flush();
				// The stream is closed before the timestamp is set so that no later write or close
				// can change the modification time; the try-with-resources close then runs again
				// on an already closed stream.
				fos.close();
				// With aKeepTimestamp the digest file copies the target's modification time;
				// otherwise it is stamped with the current time.
				if (aKeepTimestamp) {
					digestFile.setLastModified(aTarget.lastModified());
					if ((aMessages != null) && (aLogMessages)) {
						String applied_timestamp_msg = MessageBundle.getMessage(DigestFileWriter.class, "APPLIED_TIMESTAMP_MSG");
						StringBuffer buf = new StringBuffer(applied_timestamp_msg);
						TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
						String message = buf.toString();
						aMessages.addElement(new String[] { message, "out" });
					}
				} else {
					digestFile.setLastModified(new Date().getTime());
				}
				writeStatus = 1;
				if (aMessages != null) {
					String written_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
					StringBuffer buf = new StringBuffer(written_msg);
					TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
					String message = buf.toString();
					aMessages.addElement(new String[] { message, "out" });
				}
			} catch (Exception ex) {
				writeStatus = 2;
				String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
				// The regex group matches the literal %class%, so a missing file yields e.g.
				// "Unexpected error (FileNotFoundException)" as the result text.
				writeRes = unexpected_error_msg.replaceAll("(%class%)",  ex.getClass().getSimpleName());
				if (aMessages != null) {
					String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
					StringBuffer buf = new StringBuffer(file_error_msg);
					TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
					String message = buf.toString();
					aMessages.addElement(new String[] { message, "err" });
				}
			}
			// Counts the attempt whether it succeeded or went through the catch block.
			operations++;
		}
		// The last argument is 1 because this file holds exactly one digest line.
		FileResult fileResult = new FileResult (digestFile, writeAction, writeStatus, writeRes, 1);
		aFileResults.addElement(fileResult);
		return operations;
	}

	/**
	 * Same flow as writeDigestFile but writes a BSD-style line and records action 3.
	 */
	public static int writeBsdDigestFile (File aTarget, Vector aDigests, 
			Vector aFileResults, String aAlgorithm, String aExt,
			boolean aOverwriteIfExists, boolean aKeepTimestamp,
			Vector aMessages, boolean aLogMessages, String aMsg) {
		int operations = 0;
		
		String digestText = DigestCollector.findEntry(aDigests, aTarget, aAlgorithm).getDigestText();
		
		String writeRes = aMsg;
		int writeStatus;
		int writeAction = 3;

		File digestFile = new File (aTarget.getAbsolutePath() + aExt);
		
		if ((digestFile.exists() && (!aOverwriteIfExists)) || (digestText == null)) {
			writeStatus = 3;
			String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED");
			String file_exists = MessageBundle.getMessage(DigestFileWriter.class, "FILE_EXISTS");
			String no_digest = MessageBundle.getMessage(DigestFileWriter.class, "NO_DIGEST");

			writeRes = ignored + " "
						+ (((digestFile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
			if ((aMessages != null) && (aLogMessages)) {
				String ignored_writing = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_WRITING");
				String message = ignored_writing + " " + digestFile.getAbsolutePath() + " "
						+ (((digestFile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
				aMessages.addElement(new String[] { message, "out" });
			}
		} else {
			try (FileOutputStream fos = new FileOutputStream(digestFile)) {
				String fileName = aTarget.getName();
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
				// Example line: "SHA256 (a.iso) = 3f2a..."; the algorithm string is written
				// exactly as passed in.
				bw.write(aAlgorithm + " ("  + fileName + ") = " + digestText + "\n");
				bw.flush();
				fos.close();
				if (aKeepTimestamp) {
					digestFile.setLastModified(aTarget.lastModified());
					if ((aMessages != null) && (aLogMessages)) {
						String applied_timestamp_msg = MessageBundle.getMessage(DigestFileWriter.class, "APPLIED_TIMESTAMP_MSG");
						StringBuffer buf = new StringBuffer(applied_timestamp_msg);
						TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
						String message = buf.toString();
						aMessages.addElement(new String[] { message, "out" });
					}
				} else {
					digestFile.setLastModified(new Date().getTime());
				}
				writeStatus = 1;
				if (aMessages != null) {
					String written_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
					StringBuffer buf = new StringBuffer(written_msg);
					TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
					String message = buf.toString();
					aMessages.addElement(new String[] { message, "out" });
				}
			} catch (Exception ex) {
				writeStatus = 2;
				String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
				writeRes = unexpected_error_msg.replaceAll("(%class%)",  ex.getClass().getSimpleName());
				if (aMessages != null) {
					String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
					StringBuffer buf = new StringBuffer(file_error_msg);
					TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
					String message = buf.toString();
					aMessages.addElement(new String[] { message, "err" });
				}
			}
			operations++;
		}
		FileResult fileResult = new FileResult (digestFile, writeAction, writeStatus, writeRes, 1);
		aFileResults.addElement(fileResult);
		return operations;
	}

	/**
	 * Writes all PGPSIG entries of aTarget back to back into one signature file and records the
	 * outcome with action 5; returns 1 when a write was attempted and 0 when skipped.
	 */
	public static int writePgpSignatureFile (File aTarget, Vector aDigests, 
			Vector aFileResults, boolean aTextOutput, String aExt,
			boolean aOverwriteIfExists, boolean aKeepTimestamp,
			Vector aMessages, boolean aLogMessages, String aMsg) {
		int operations = 0;
		int writeStatus = 1;
		int writeAction = 5;
		String writeRes = aMsg;
		byte[] buffer = new byte[1024];

		DigestEntry[] pgpsigs = DigestCollector.findEntries(aDigests, aTarget, "PGPSIG");
		// Counts signatures that carry text; the write is skipped unless every signature found has
		// text.
		int validPgpsigs = 0;
		for (DigestEntry sig : pgpsigs)
			if (sig.getDigestText() != null) validPgpsigs++;
		
		File digestFile = new File (aTarget.getAbsolutePath() + aExt);
		
		// Example: two signatures where one has null text gives validPgpsigs 1 < 2, so nothing is
		// written and the reason is "(no digest)".
		if ((digestFile.exists() && (!aOverwriteIfExists)) || (pgpsigs.length == 0) || (validPgpsigs < pgpsigs.length)) {
			writeStatus = 3;
			String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED");
			String file_exists = MessageBundle.getMessage(DigestFileWriter.class, "FILE_EXISTS");
			String no_digest = MessageBundle.getMessage(DigestFileWriter.class, "NO_DIGEST");

			// With zero valid signatures, which also covers finding no signatures at all, the
			// reason switches to "(no PGP key specified)".
			if (validPgpsigs == 0) no_digest = MessageBundle.getMessage(DigestFileWriter.class, "NO_PGPKEY");
			writeRes = ignored + " "
						+ (((digestFile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
			if ((aMessages != null) && (aLogMessages)) {
				String ignored_writing = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_WRITING");
				String message = ignored_writing
						+ " "
						+ digestFile.getAbsolutePath()
						+ " "
						+ (((digestFile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
				aMessages.addElement(new String[] { message, "out" });
			}
		} else {
			try (FileOutputStream fos = new FileOutputStream(digestFile)) {
				int read = 0;
				// Signatures are written in the order findEntries returns them, with no separator
				// between them.
				for (DigestEntry sig : pgpsigs) {
					byte[] sigBytes = sig.getDigestBytes();
					String sigText = sig.getDigestText();
					// text output writes the armored signature, otherwise the raw signature bytes
					ByteArrayInputStream bais = new ByteArrayInputStream(
							(aTextOutput) ? (sigText.getBytes(StandardCharsets.UTF_8)) : (sigBytes));
					// Copies through the 1024-byte buffer until the in-memory stream reports -1 at
					// its end.
					while ((read = bais.read(buffer)) != -1) {
						fos.write(buffer, 0, read);
					}
					fos.flush();
				}
				fos.close();
				if (aKeepTimestamp) {
					digestFile.setLastModified(aTarget.lastModified());
					if ((aMessages != null) && (aLogMessages)) {
						String applied_timestamp_msg = MessageBundle.getMessage(DigestFileWriter.class, "APPLIED_TIMESTAMP_MSG");
						StringBuffer buf = new StringBuffer(applied_timestamp_msg);
						TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
						String message = buf.toString();
						aMessages.addElement(new String[] { message, "out" });
					}
				} else {
					digestFile.setLastModified(new Date().getTime());
				}
				writeStatus = 1;
				if (aMessages != null) {
					String written_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
					StringBuffer buf = new StringBuffer (written_msg);
					TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
					String message = buf.toString();
					aMessages.addElement(new String[] { message, "out" });
				}
			} catch (Exception ex) {
				writeStatus = 2;
				String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
				writeRes = unexpected_error_msg.replaceAll("(%class%)",  ex.getClass().getSimpleName());
				if (aMessages != null) {
					String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
					StringBuffer buf = new StringBuffer (file_error_msg);
					TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
					String message = buf.toString();
					aMessages.addElement(new String[] { message, "err" });
				}
			}
			operations++;
		}
		FileResult fileResult = new FileResult (digestFile, writeAction, writeStatus, writeRes, 1);
		aFileResults.addElement(fileResult);
		return operations;
	}

	/**
	 * Writes an XML summary for one target next to it (target path plus aExt) by delegating to
	 * writeSummary, and records the outcome with action 7 and count 1.
	 */
	public static int writeSummaryFile (File aTarget, Vector aDigests,
			Vector aFileResults, String aExt, boolean aOverwriteIfExists,
			boolean aAbsCapable, String aDigestFormat, String aComment,
			boolean aKeepTimestamp, Vector aMessages, 
			boolean aLogMessages, String aUrlTemplate,
			boolean aEnablePgpUsage, boolean outKeyId, boolean outKeyName,
			boolean outKeyEmail, boolean outKeyUrl, String aMsg, PgpKeyRing aKeyRing) {
		int operations = 0;
		int writeStatus = 1;
		int writeAction = 7;
		String writeRes = aMsg;

		File digestFile = new File (aTarget.getAbsolutePath() + aExt);

		// Unlike the single-digest writers, there is no check for missing digests; a target
		// without entries still gets a summary with an empty target element.
		if ((digestFile.exists() && (!aOverwriteIfExists))) {
			writeStatus = 3;
			String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED");
			String file_exists = MessageBundle.getMessage(DigestFileWriter.class, "FILE_EXISTS");
			String no_digest = MessageBundle.getMessage(DigestFileWriter.class, "NO_DIGEST");

			// This branch is only reached when the file exists, so the reason always reads "(file
			// exists)".
			writeRes = ignored + " "
						+ ((digestFile.exists()) ? (file_exists
								) : (no_digest));
			if ((aMessages != null) && (aLogMessages)) {
				String ignored_writing = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_WRITING");
				String message = ignored_writing
						+ " "
						+ digestFile.getAbsolutePath()
						+ " "
						+ ((digestFile.exists()) ? (file_exists
								) : (no_digest));
				aMessages.addElement(new String[] { message, "out" });
			}
		} else {
			try (FileOutputStream fos = new FileOutputStream(digestFile)) {
				File[] targets = { aTarget };
				// The summary file's own directory serves as the work directory, so relpath is
				// relative to where the summary lives; the element count writeSummary returns is
				// not used here.
				writeSummary (fos, targets, aDigests, aAbsCapable,
						digestFile.getParentFile(), aDigestFormat, aComment,
						aUrlTemplate, aEnablePgpUsage, outKeyId, outKeyName, 
						outKeyEmail, outKeyUrl, aKeyRing);
				fos.close();
				if (aKeepTimestamp) {
					digestFile.setLastModified(aTarget.lastModified());
					if ((aMessages != null) && (aLogMessages)) {
						String applied_timestamp_msg = MessageBundle.getMessage(DigestFileWriter.class, "APPLIED_TIMESTAMP_MSG");
						StringBuffer buf = new StringBuffer(applied_timestamp_msg);
						TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
						String message = buf.toString();
						aMessages.addElement(new String[] { message, "out" });
					}
				} else {
					digestFile.setLastModified(new Date().getTime());
				}
				writeStatus = 1;
				if (aMessages != null) {
					String written_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
					StringBuffer buf = new StringBuffer (written_msg);
					TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
					String message = buf.toString();
					aMessages.addElement(new String[] { message, "out" });
				}
			} catch (Exception ex) {
				writeStatus = 2;
				String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
				writeRes = unexpected_error_msg.replaceAll("(%class%)",  ex.getClass().getSimpleName());
				if (aMessages != null) {
					String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
					StringBuffer buf = new StringBuffer(file_error_msg);
					TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
					String message = buf.toString();
					aMessages.addElement(new String[] { message, "err" });
				}
			}
			operations++;
		}
		FileResult fileResult = new FileResult (digestFile, writeAction, writeStatus, writeRes, 1);
		aFileResults.addElement(fileResult);
		return operations;
	}
	
	/**
	 * For each algorithm writes one md5sum-style checksum file in directory aTarget listing every
	 * file in aFiles that has a digest for it; returns the number of files attempted.
	 */
	public static int writeChecksumFiles (File aTarget, Vector aFiles, 
			Vector aDigests, Vector aFileResults, Vector aAlgorithm,
			Vector aExts, boolean aOverwriteIfExists, String aPrefix,
			Vector aMessages, boolean aLogMessages, String aMsg) {
		int operations = 0;
		int algorithmCount = aAlgorithm.size();
		// Example: two algorithms where the first file exists without overwrite and the second is
		// written returns 1 but adds two FileResults.
		for (int i = 0; i < algorithmCount; i++) {
			int writeStatus = 1;
			int writeAction = 2;
			String writeRes = aMsg;
			int digestCount = 0;
			String algorithm = (String) aAlgorithm.elementAt(i);
			// aExts must be parallel to aAlgorithm; the extension at index i belongs to the
			// algorithm at index i.
			String extension = (String) aExts.elementAt(i);
			String fs = System.getProperty("file.separator");
			// For example, aTarget /out, prefix "CHECKSUMS" and extension ".md5" give
			// /out/CHECKSUMS.md5.
			File digestFile = new File (aTarget + fs + aPrefix + extension);

			if ((digestFile.exists() && (!aOverwriteIfExists))) {
				writeStatus = 3;
				String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS");
				writeRes = ignored;
				if ((aMessages != null) && (aLogMessages)) {
					String ignored_file_exists_msg = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS_MSG");
					StringBuffer buf = new StringBuffer(ignored_file_exists_msg);
					TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
					String message = buf.toString();
					aMessages.addElement(new String[] { message, "out" });
				}
			} else {
				try (FileOutputStream fos = new FileOutputStream(digestFile)) {
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
							fos));
					for (int ik = 0; ik < aFiles.size(); ik++) {
						File file = (File) aFiles.elementAt(ik);
						// Files without digest text for this algorithm are silently left out of
						// the list and not counted.
						String digestText = DigestCollector.findEntry(aDigests, file, algorithm).getDigestText();
						if (digestText != null) {
							String fileName = file.getName();
							bw.write(digestText + " *" + fileName + "\n");
							digestCount += 1;
						}
					}
					bw.flush();
					fos.close();

					// Checksum lists cover many files, so there is no single target time to copy;
					// they always get the current time.
					digestFile.setLastModified(new Date().getTime());
					writeStatus = 1;
					if (aMessages != null) {
						String written_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
						StringBuffer buf = new StringBuffer(written_msg);
						TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
						String message = buf.toString();
						aMessages.addElement(new String[] { message, "out" });
					}
				} catch (Exception ex) {
					writeStatus = 2;
					String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
					writeRes = unexpected_error_msg.replaceAll("(%class%)",  ex.getClass().getSimpleName());
					if (aMessages != null) {
						String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
						StringBuffer buf = new StringBuffer (file_error_msg);
						TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
						String message = buf.toString();
						aMessages.addElement(new String[] { message, "err" });
					}
				}
				operations++;
			}
			// digestCount records how many lines were written; it stays 0 when the file was
			// skipped.
			FileResult fileResult = new FileResult (digestFile, writeAction, writeStatus, writeRes, digestCount);
			aFileResults.addElement(fileResult);
		}
		return operations;
	}

	/**
	 * Same flow as writeChecksumFiles but writes BSD-style "ALG (name) = digest" lines and records
	 * action 4.
	 */
	public static int writeBsdChecksumFiles (File aTarget, Vector aFiles, 
			Vector aDigests, Vector aFileResults, Vector aAlgorithm,
			Vector aExts, boolean aOverwriteIfExists, String aPrefix,
			Vector aMessages, boolean aLogMessages, String aMsg) {
		int operations = 0;
		int algorithmCount = aAlgorithm.size();
		for (int i = 0; i < algorithmCount; i++) {
			int writeStatus = 1;
			int writeAction = 4;
			String writeRes = aMsg;
			int digestCount = 0;
			String algorithm = (String) aAlgorithm.elementAt(i);
			String extension = (String) aExts.elementAt(i);
			String fs = System.getProperty("file.separator");
			File digestFile = new File (aTarget + fs + aPrefix + extension);

			if ((digestFile.exists() && (!aOverwriteIfExists))) {
				writeStatus = 3;
				String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS");
				writeRes = ignored;
				if ((aMessages != null) && (aLogMessages)) {
					String ignored_file_exists_msg = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS_MSG");
					StringBuffer buf = new StringBuffer(ignored_file_exists_msg);
					TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
					String message = buf.toString();
					aMessages.addElement(new String[] { message, "out" });
				}
			} else {
				try (FileOutputStream fos = new FileOutputStream(digestFile)) {
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
					for (int ik = 0; ik < aFiles.size(); ik++) {
						File file = (File) aFiles.elementAt(ik);
						// Only files with digest text produce a line; each one increments
						// digestCount for the FileResult.
						String digestText = DigestCollector.findEntry(aDigests, file, algorithm).getDigestText();
						if (digestText != null) {
							String fileName = file.getName();
							bw.write(algorithm + " (" + fileName + ") = " + digestText + "\n");
							digestCount += 1;
						}
					}
					bw.flush();
					fos.close();

					digestFile.setLastModified(new Date().getTime());
					writeStatus = 1;
					if (aMessages != null) {
						String written_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
						StringBuffer buf = new StringBuffer(written_msg);
						TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
						String message = buf.toString();
						aMessages.addElement(new String[] { message, "out" });
					}
				} catch (Exception ex) {
					writeStatus = 2;
					String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
					writeRes = unexpected_error_msg.replaceAll("(%class%)",  ex.getClass().getSimpleName());
					if (aMessages != null) {
						String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
						StringBuffer buf = new StringBuffer(file_error_msg);
						TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
						String message = buf.toString();
						aMessages.addElement(new String[] { message, "err" });
					}
				}
				operations++;
			}
			FileResult fileResult = new FileResult (digestFile, writeAction, writeStatus, writeRes, digestCount);
			aFileResults.addElement(fileResult);
		}
		return operations;
	}

	/**
	 * Writes one XML summary covering every file in aFiles into aTarget/aPrefix+aFilename,
	 * recording action 8; returns 1 only on a successful write, and 0 when skipped or failed.
	 */
	public static int writeSummaryToFile (File aTarget, Vector aFiles,
			Vector aDigests, Vector aFileResults, boolean aOverwriteIfExists,
			String aPrefix, String aFilename, boolean aAbsCapable,
			String aDigestFormat,
			String aComment, Vector aMessages, boolean aLogMessages,
			String aUrlTemplate,
			boolean aEnablePgpUsage, boolean outKeyId, boolean outKeyName,
			boolean outKeyEmail, boolean outKeyUrl, String aMsg, PgpKeyRing aKeyRing) {
		int writeStatus = 1;
		int writeAction = 8;
		String writeRes = aMsg;
		int writtenDigests = 0;
		int digestCount = 0;

		// writeSummary takes an array, so the vector is copied in its original order.
		File[] targets = new File[aFiles.size()];

		for (int i = 0; i < aFiles.size(); i++)
			targets[i] = (File) aFiles.elementAt(i);

		String fs = System.getProperty("file.separator");
		File digestFile = new File (aTarget + fs + aPrefix + aFilename);

		if ((digestFile.exists() && (!aOverwriteIfExists))) {
			writeStatus = 3;
			String ignored_file_exists = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS");
			writeRes = ignored_file_exists;
			if ((aMessages != null) && (aLogMessages)) {
				String ignored_file_exists_msg = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS_MSG");
				StringBuffer buf = new StringBuffer(ignored_file_exists_msg);
				TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
				String message = buf.toString();
				aMessages.addElement(new String[] { message, "out" });
			}
		} else try (FileOutputStream fos = new FileOutputStream(digestFile)) {
			// digestCount receives writeSummary's count of digest and pgpsig elements; if
			// writeSummary throws, it stays 0 in the FileResult.
			digestCount = writeSummary (fos, targets, aDigests, aAbsCapable,
					digestFile.getParentFile(), aDigestFormat, aComment,
					aUrlTemplate, aEnablePgpUsage, outKeyId, outKeyName,
					outKeyEmail, outKeyUrl, aKeyRing);
			fos.close();
			digestFile.setLastModified(new Date().getTime());
			writeStatus = 1;
			if (aMessages != null) {
				String written_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
				StringBuffer buf = new StringBuffer (written_msg);
				TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
				String message = buf.toString();
				aMessages.addElement(new String[] { message, "out" });
			}
			// Reached only after a successful write, which is why this method's return value,
			// unlike the other writers', excludes failed attempts.
			writtenDigests += 1;
		} catch (Exception ex) {
			writeStatus = 2;
			String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
			writeRes = unexpected_error_msg.replaceAll("(%class%)",  ex.getClass().getSimpleName());
			if (aMessages != null) {
				String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
				StringBuffer buf = new StringBuffer(file_error_msg);
				TextUtils.replace(buf, "%file%", digestFile.getAbsolutePath());
				String message = buf.toString();
				aMessages.addElement(new String[] { message, "err" });
			}
		}
		FileResult fileResult = new FileResult (digestFile, writeAction, writeStatus, writeRes, digestCount);
		aFileResults.addElement(fileResult);
		return writtenDigests;
	}
}
