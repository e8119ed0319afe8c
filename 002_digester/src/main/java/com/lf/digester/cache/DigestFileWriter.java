package com.lf.digester.cache;

import com.lf.commons.adapter.Adapters;
import com.lf.commons.i18n.MessageDefault;
import com.lf.commons.i18n.MessageDefaults;
import com.lf.commons.io.PathUtils;
import com.lf.commons.pgp.PgpKeyRing;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.text.TextUtils;
import com.lf.commons.xml.XmlDocumentOutputter;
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

/**
 * Static helpers that write digest, checksum, PGP signature and XML summary files. Every write
 * method appends one FileResult per output file to aFileResults, with status 1 for written, 2 for
 * failed and 3 for skipped.
 */
public class DigestFileWriter {
	
	/**
	 * These defaults give the texts looked up through MessageBundle below. The %file% and %class%
	 * placeholders are replaced at the point of use.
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
		// Only bean design tools may create an instance. All members are static, so normal code
		// throws here.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	/**
	 * SneakyThrows lets IO and encoding exceptions leave without being declared. The write*File
	 * callers catch Exception, so a failure here becomes status 2 for that file.
	 */
	@SneakyThrows
	public static int writeSummary (OutputStream stm, File aTargets[],
			Vector aDigests, boolean isAbsCapable, File aWorkDir,
			String aDigestFormat, String aComment, String aUrlTemplate,
			boolean aEnablePgpUsage, boolean outKeyId, boolean outKeyName,
			boolean outKeyEmail, boolean outKeyUrl, PgpKeyRing aKeyRing) {
		// The English locale keeps day and month names stable across machines, so "date" and
		// "modified" read the same everywhere.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", new Locale("en"));
		String enc = "UTF-8";
		int targetCnt = 0;

		int asize = 0;
		Vector asvect = null;
		int ai = 0;

		// The writer is flushed but never closed, so the caller keeps ownership of stm and must
		// close it.
		BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (stm, enc));
		Document doc = null;

		Element summary = new Element ("summary");
		doc = new Document (summary);
		
		String dtstr = null;
		// If formatting fails, the date attribute is left out instead of aborting the summary.
		try { dtstr = sdf.format(new Date()); } catch (Exception xe) {};
		summary.setAttribute (new Attribute ("version", "1.1"));
		if (dtstr != null) summary.setAttribute (new Attribute ("date", dtstr));
		// The targets attribute counts every file passed in, including ones that do not exist or
		// have no digests.
		summary.setAttribute (new Attribute ("targets", String.valueOf(aTargets.length)));
		if ((aComment != null) && (!aComment.trim().isEmpty())) {
			Element ec = new Element ("comment");
			ec.addContent(XmlEscaper.escape(aComment, null));
			summary.addContent(ec);
		}

		// Each target gets one target element in input order. A missing file still gets an
		// element, with no length and an empty modified value.
		for (File iter : aTargets) {
			Element ptarget = new Element ("target");
			summary.addContent(ptarget);
			String tsizestr = null;
			String tdatestr = "";
			if (iter.exists()) {
				tsizestr = String.valueOf(iter.length());
				try { tdatestr = sdf.format(new Date(iter.lastModified())); } catch (Exception xe) {};
			}
			// asvect holds this target's entries that have digest bytes. It is cleared at the end
			// of each pass so entries never leak into the next target.
			asvect = new Vector (0);
			int tdigestcnt = 0;
			int tpgpcnt = 0;
			for (DigestEntry ir : (Vector<DigestEntry>) aDigests) {
				// Entries belong to a target only when their File equals iter, so both must be
				// built from the same path form.
				if (!(ir.getFile().equals(iter))) continue;
				if (ir.getDigestBytes() == null) continue;
				asvect.addElement(ir);
				// A PGP signature counts under pgpsigs only when PGP usage is enabled. Otherwise
				// it is counted as a plain digest.
				if (ir.isPgpSignature() && aEnablePgpUsage) {
					tpgpcnt++;
				} else {
					tdigestcnt++;
				}
				Vector xa = ir.getPartialDigests();
				// Partial digests add to the digests count. For example, one whole digest with 3
				// partial digests gives digests="4".
				if (xa != null) {
					if (!xa.isEmpty()) {
						tdigestcnt += xa.size();
					}
				}
			}
			
			// A relative path that cannot be resolved becomes "", and that forces abspath to be
			// written so the target stays locatable.
			String xreltarget = PathUtils.getRelativePath(aWorkDir, iter);
			if (xreltarget == null) xreltarget = "";
			else xreltarget = XmlEscaper.escape(xreltarget, null);
			String xabstarget = XmlEscaper.escape(iter.getAbsolutePath(), null);
			
			// abspath appears only when absolute paths are allowed, or when it is the only path
			// available.
			if ((isAbsCapable) || (xreltarget.isEmpty())) {
				ptarget.setAttribute (new Attribute ("abspath", xabstarget));
			}
			ptarget.setAttribute (new Attribute ("relpath", xreltarget));
			if (tsizestr != null) ptarget.setAttribute (new Attribute ("length", tsizestr));
			ptarget.setAttribute (new Attribute ("modified", tdatestr));
			ptarget.setAttribute (new Attribute ("digests", String.valueOf(tdigestcnt)));
			ptarget.setAttribute (new Attribute ("pgpsigs", String.valueOf(tpgpcnt)));
			
			// ${target:relpath} and ${target:abspath} in the template are replaced with the
			// already-escaped paths, so the url text holds the same strings as the attributes.
			if (aUrlTemplate != null) {
				String targetUrl = TextUtils.replacePatterns(aUrlTemplate,
					new String[] {
						"([\\$][\\{]target:relpath[\\}])",
						"([\\$][\\{]target:abspath[\\}])"
					}, new String[] {
						xreltarget,
						xabstarget
					});
				Element peurl = new Element ("url");
				peurl.addContent(targetUrl);
				ptarget.addContent(peurl);
			}
			
			asize = asvect.size();
			for (ai = 0; ai < asize; ai++) {
				DigestEntry ir = (DigestEntry) asvect.elementAt(ai);
				// PGPSIG entries are written later as pgpsig elements, not as digest elements.
				if (ir.getAlgorithm().equals("PGPSIG")) continue;
				Element tdg = new Element ("digest");
				ptarget.addContent(tdg);

				// The returned count covers top-level digest and pgpsig elements. Partial digests
				// are not counted.
				targetCnt++;

				String digestvl = ir.getDigestText();
				byte[] digestvlb = ir.getDigestBytes();
				String tdlstr = null;
				if (ir.getDigestBytes() != null)
					tdlstr = String.valueOf(ir.getDigestBytes().length);

				tdg.setAttribute (new Attribute ("algorithm", ir.getAlgorithm()));
				if (tdlstr != null) tdg.setAttribute (new Attribute ("size", tdlstr));
				// Hex is used only when it was asked for and digest text exists. Any other case
				// falls back to base64 of the raw bytes.
				if ((digestvl != null) && (aDigestFormat.equals("hex"))) {
					tdg.setAttribute (new Attribute ("format", "hex"));
                    tdg.addContent(digestvl);
				} else {
					tdg.setAttribute (new Attribute ("format", "base64"));
                    tdg.addContent(Adapters.forType(byte[].class).marshal(digestvlb));
				}

				Vector xa = ir.getPartialDigests();
				if (xa != null) {
					if (!xa.isEmpty()) {
						Iterator it = xa.iterator();
						while (it.hasNext()) {
							// Each partial digest becomes a sibling digest element carrying a pos
							// attribute with its byte position. It is not nested under the
							// whole-file digest.
							PartialDigest iter2 = (PartialDigest) it.next();
							Element tdg2 = new Element ("digest");
							ptarget.addContent(tdg2);
							digestvl = iter2.getDigestText();
							digestvlb = iter2.getDigestBytes();
							long tpos = iter2.getPosition();
							String talgo = iter2.getAlgorithm();
							// Attributes and content are set only when bytes, a non-negative
							// position and an algorithm are all present.
							if ((digestvlb != null) && (tpos >= 0) && (talgo != null)) {
								tdg2.setAttribute (new Attribute("algorithm", talgo));
								tdg2.setAttribute (new Attribute("size", String.valueOf(digestvlb.length)));
								tdg2.setAttribute (new Attribute("pos", String.valueOf(tpos)));
								// Partial digests ignore aDigestFormat. They use hex whenever text
								// exists.
								if (digestvl != null) {
									tdg2.setAttribute (new Attribute ("format", "hex"));
									tdg2.addContent(digestvl);										
								} else {
									tdg2.setAttribute (new Attribute ("format", "base64"));
                                    tdg2.addContent(Adapters.forType(byte[].class).marshal(digestvlb));
								}
								
							}
						}
					}
				}
			}

			// Signature entries without armored text or a key user id are skipped.
			if (aEnablePgpUsage) {
				for (DigestEntry ir : (Vector<DigestEntry>) asvect) {
					String asigs = ir.getDigestText();
					String akeyid = ir.getKeyUserId();
					String akeyurl = ir.getKeyUrl();
					if (!(ir.getAlgorithm().equals("PGPSIG"))) continue;
					if (asigs == null) continue;
					if (akeyid == null) continue;
					// The key id comes from the key ring lookup of the user id, so the key must be
					// present in aKeyRing.
					String akeyid_c = PgpKeyUtils.formatKeyId(aKeyRing.findKeyPair(akeyid).getKeyID());
					String akeyid_n = PgpKeyUtils.extractName(akeyid);
					String akeyid_e = PgpKeyUtils.extractEmail(akeyid);
					Element tdg = new Element ("pgpsig");
					ptarget.addContent(tdg);
					targetCnt++;
					if (outKeyId) tdg.setAttribute (new Attribute ("keyid", akeyid_c));
					if (outKeyName) tdg.setAttribute (new Attribute ("keyname", akeyid_n));
					// Missing email or URL values are written as "" so the attribute still appears
					// when it was requested.
					if (outKeyEmail) tdg.setAttribute (new Attribute ("keyemail", (akeyid_e == null) ? ("") : akeyid_e));
					if (outKeyUrl) tdg.setAttribute (new Attribute ("keyurl", (akeyurl == null) ? ("") : akeyurl));
					// The size here is the character length of the armored text, not a byte count.
					tdg.setAttribute (new Attribute ("size", String.valueOf(asigs.length())));
					tdg.setAttribute (new Attribute ("format", "ascii"));
                    tdg.addContent(asigs);
				}
			}
			asvect.removeAllElements();
		}
		Format outp = Format.getPrettyFormat();
		outp.setEncoding(enc);
		// The platform line separator is used instead of JDOM's default CRLF.
		outp.setLineSeparator(System.getProperty("line.separator"));
		XmlDocumentOutputter o = new XmlDocumentOutputter(outp);
		o.output (doc, bw);
		bw.flush();
		return targetCnt;
	}

	/**
	 * Writes a single-line "<digest> *<name>" file next to aTarget, named by appending aExt. It
	 * returns 1 when a write was attempted, even if it failed, and 0 when skipped. Action code 1.
	 */
	public static int writeDigestFile (File aTarget, Vector aDigests, 
			Vector aFileResults, String aAlgorithm, String aExt,
			boolean aOverwriteIfExists, boolean aKeepTimestamp,
			Vector aMessages, boolean aLogMessages, String aMsg) {
		int resmark = 0;
		
		// findDigest must return an entry for the target and algorithm. Its text being null means
		// there is no digest, and the file is skipped.
		String digestvl = DigestCollector.findEntry(aDigests, aTarget, aAlgorithm).getDigestText();
		
		String writeRes = aMsg;
		int writeStatus;
		int writeAction = 1;

		File nfile = new File (aTarget.getAbsolutePath() + aExt);
		
		// The skip reason prefers "file exists" over "no digest" when both apply.
		if ((nfile.exists() && (!aOverwriteIfExists)) || (digestvl == null)) {
			writeStatus = 3;
			String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED");
			String file_exists = MessageBundle.getMessage(DigestFileWriter.class, "FILE_EXISTS");
			String no_digest = MessageBundle.getMessage(DigestFileWriter.class, "NO_DIGEST");

			writeRes = ignored + " "
						+ (((nfile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
			if ((aMessages != null) && (aLogMessages)) {
				String ignored_writing = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_WRITING");
				String xmsg = ignored_writing + " " + nfile.getAbsolutePath() + " "
						+ (((nfile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
				aMessages.addElement(new String[] { xmsg, "out" });
			}
		} else {
			try (FileOutputStream fos = new FileOutputStream(nfile)) {
				String x = aTarget.getName();
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
				// The " *" marker and bare file name give the binary-mode line used by
				// md5sum-style checkers. The file must sit beside the target for the name to
				// resolve.
				bw.write(digestvl + " *" + x + "\n");
				bw.flush();
				fos.close();
				// The stream is closed before setting the time, so later buffered writes cannot
				// overwrite it.
				if (aKeepTimestamp) {
					nfile.setLastModified(aTarget.lastModified());
					if ((aMessages != null) && (aLogMessages)) {
						String applied_timestamp_msg = MessageBundle.getMessage(DigestFileWriter.class, "APPLIED_TIMESTAMP_MSG");
						StringBuffer buf = new StringBuffer(applied_timestamp_msg);
						TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
						String xmsg = buf.toString();
						aMessages.addElement(new String[] { xmsg, "out" });
					}
				} else {
					nfile.setLastModified(new Date().getTime());
				}
				writeStatus = 1;
				// The written message is logged whenever aMessages exists. aLogMessages only gates
				// the skip and timestamp messages.
				if (aMessages != null) {
					String writted_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
					StringBuffer buf = new StringBuffer(writted_msg);
					TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
					String xmsg = buf.toString();
					aMessages.addElement(new String[] { xmsg, "out" });
				}
			} catch (Exception xe) {
				writeStatus = 2;
				String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
				// The message carries only the exception's simple class name.
				writeRes = unexpected_error_msg.replaceAll("(%class%)",  xe.getClass().getSimpleName());
				if (aMessages != null) {
					String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
					StringBuffer buf = new StringBuffer(file_error_msg);
					TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
					String xmsg = buf.toString();
					aMessages.addElement(new String[] { xmsg, "err" });
				}
			}
			// Counts attempts, including failed ones.
			resmark++;
		}
		FileResult fres = new FileResult (nfile, writeAction, writeStatus, writeRes, 1);
		aFileResults.addElement(fres);
		return resmark;
	}

	/**
	 * Same flow as writeDigestFile, but it writes the BSD "ALG (name) = digest" line. Action code
	 * 3.
	 */
	public static int writeBsdDigestFile (File aTarget, Vector aDigests, 
			Vector aFileResults, String aAlgorithm, String aExt,
			boolean aOverwriteIfExists, boolean aKeepTimestamp,
			Vector aMessages, boolean aLogMessages, String aMsg) {
		int resmark = 0;
		
		String digestvl = DigestCollector.findEntry(aDigests, aTarget, aAlgorithm).getDigestText();
		
		String writeRes = aMsg;
		int writeStatus;
		int writeAction = 3;

		File nfile = new File (aTarget.getAbsolutePath() + aExt);
		
		if ((nfile.exists() && (!aOverwriteIfExists)) || (digestvl == null)) {
			writeStatus = 3;
			String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED");
			String file_exists = MessageBundle.getMessage(DigestFileWriter.class, "FILE_EXISTS");
			String no_digest = MessageBundle.getMessage(DigestFileWriter.class, "NO_DIGEST");

			writeRes = ignored + " "
						+ (((nfile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
			if ((aMessages != null) && (aLogMessages)) {
				String ignored_writing = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_WRITING");
				String xmsg = ignored_writing + " " + nfile.getAbsolutePath() + " "
						+ (((nfile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
				aMessages.addElement(new String[] { xmsg, "out" });
			}
		} else {
			try (FileOutputStream fos = new FileOutputStream(nfile)) {
				String x = aTarget.getName();
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
				// The algorithm name is written exactly as given and also serves as the line's
				// label.
				bw.write(aAlgorithm + " ("  + x + ") = " + digestvl + "\n");
				bw.flush();
				fos.close();
				if (aKeepTimestamp) {
					nfile.setLastModified(aTarget.lastModified());
					if ((aMessages != null) && (aLogMessages)) {
						String applied_timestamp_msg = MessageBundle.getMessage(DigestFileWriter.class, "APPLIED_TIMESTAMP_MSG");
						StringBuffer buf = new StringBuffer(applied_timestamp_msg);
						TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
						String xmsg = buf.toString();
						aMessages.addElement(new String[] { xmsg, "out" });
					}
				} else {
					nfile.setLastModified(new Date().getTime());
				}
				writeStatus = 1;
				if (aMessages != null) {
					String writted_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
					StringBuffer buf = new StringBuffer(writted_msg);
					TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
					String xmsg = buf.toString();
					aMessages.addElement(new String[] { xmsg, "out" });
				}
			} catch (Exception xe) {
				writeStatus = 2;
				String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
				writeRes = unexpected_error_msg.replaceAll("(%class%)",  xe.getClass().getSimpleName());
				if (aMessages != null) {
					String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
					StringBuffer buf = new StringBuffer(file_error_msg);
					TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
					String xmsg = buf.toString();
					aMessages.addElement(new String[] { xmsg, "err" });
				}
			}
			resmark++;
		}
		FileResult fres = new FileResult (nfile, writeAction, writeStatus, writeRes, 1);
		aFileResults.addElement(fres);
		return resmark;
	}

	/**
	 * Writes all PGPSIG entries of aTarget into one file, as armored text or raw bytes. Action
	 * code 5.
	 */
	public static int writePgpSignatureFile (File aTarget, Vector aDigests, 
			Vector aFileResults, boolean aTextOutput, String aExt,
			boolean aOverwriteIfExists, boolean aKeepTimestamp,
			Vector aMessages, boolean aLogMessages, String aMsg) {
		int resmark = 0;
		int writeStatus = 1;
		int writeAction = 5;
		String writeRes = aMsg;
		byte[] diobuf_b = new byte[1024];

		DigestEntry[] pgpsigs = DigestCollector.findEntries(aDigests, aTarget, "PGPSIG");
		int validPgpsigs = 0;
		for (DigestEntry piter : pgpsigs)
			if (piter.getDigestText() != null) validPgpsigs++;
		
		File nfile = new File (aTarget.getAbsolutePath() + aExt);
		
		// The file is skipped unless every signature found has armored text. A single one missing
		// its text blocks the whole file.
		if ((nfile.exists() && (!aOverwriteIfExists)) || (pgpsigs.length == 0) || (validPgpsigs < pgpsigs.length)) {
			writeStatus = 3;
			String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED");
			String file_exists = MessageBundle.getMessage(DigestFileWriter.class, "FILE_EXISTS");
			String no_digest = MessageBundle.getMessage(DigestFileWriter.class, "NO_DIGEST");

			// When no signature has text, the reason given is the missing PGP key rather than a
			// missing digest.
			if (validPgpsigs == 0) no_digest = MessageBundle.getMessage(DigestFileWriter.class, "NO_PGPKEY");
			writeRes = ignored + " "
						+ (((nfile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
			if ((aMessages != null) && (aLogMessages)) {
				String ignored_writing = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_WRITING");
				String xmsg = ignored_writing
						+ " "
						+ nfile.getAbsolutePath()
						+ " "
						+ (((nfile.exists()) && (!aOverwriteIfExists)) ? (file_exists
								) : (no_digest));
				aMessages.addElement(new String[] { xmsg, "out" });
			}
		} else {
			try (FileOutputStream fos = new FileOutputStream(nfile)) {
				int xread = 0;
				// Several signatures are concatenated in lookup order with no separator.
				for (DigestEntry piter : pgpsigs) {
					byte[] pgpbp = piter.getDigestBytes();
					String pgptp = piter.getDigestText();
					// text output writes the armored signature, otherwise the raw signature bytes
					ByteArrayInputStream bais = new ByteArrayInputStream(
							(aTextOutput) ? (pgptp.getBytes(StandardCharsets.UTF_8)) : (pgpbp));
					while ((xread = bais.read(diobuf_b)) != -1) {
						fos.write(diobuf_b, 0, xread);
					}
					fos.flush();
				}
				fos.close();
				if (aKeepTimestamp) {
					nfile.setLastModified(aTarget.lastModified());
					if ((aMessages != null) && (aLogMessages)) {
						String applied_timestamp_msg = MessageBundle.getMessage(DigestFileWriter.class, "APPLIED_TIMESTAMP_MSG");
						StringBuffer buf = new StringBuffer(applied_timestamp_msg);
						TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
						String xmsg = buf.toString();
						aMessages.addElement(new String[] { xmsg, "out" });
					}
				} else {
					nfile.setLastModified(new Date().getTime());
				}
				writeStatus = 1;
				if (aMessages != null) {
					String writted_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
					StringBuffer buf = new StringBuffer (writted_msg);
					TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
					String xmsg = buf.toString();
					aMessages.addElement(new String[] { xmsg, "out" });
				}
			} catch (Exception xe) {
				writeStatus = 2;
				String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
				writeRes = unexpected_error_msg.replaceAll("(%class%)",  xe.getClass().getSimpleName());
				if (aMessages != null) {
					String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
					StringBuffer buf = new StringBuffer (file_error_msg);
					TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
					String xmsg = buf.toString();
					aMessages.addElement(new String[] { xmsg, "err" });
				}
			}
			resmark++;
		}
		FileResult fres = new FileResult (nfile, writeAction, writeStatus, writeRes, 1);
		aFileResults.addElement(fres);
		return resmark;
	}

	/**
	 * Writes an XML summary for one target beside it. Action code 7. Unlike the other writers, it
	 * is never skipped for missing digests.
	 */
	public static int writeSummaryFile (File aTarget, Vector aDigests,
			Vector aFileResults, String aExt, boolean aOverwriteIfExists,
			boolean aAbsCapable, String aDigestFormat, String aComment,
			boolean aKeepTimestamp, Vector aMessages, 
			boolean aLogMessages, String aUrlTemplate,
			boolean aEnablePgpUsage, boolean outKeyId, boolean outKeyName,
			boolean outKeyEmail, boolean outKeyUrl, String aMsg, PgpKeyRing aKeyRing) {
		int resmark = 0;
		int writeStatus = 1;
		int writeAction = 7;
		String writeRes = aMsg;

		File nfile = new File (aTarget.getAbsolutePath() + aExt);

		if ((nfile.exists() && (!aOverwriteIfExists))) {
			writeStatus = 3;
			String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED");
			String file_exists = MessageBundle.getMessage(DigestFileWriter.class, "FILE_EXISTS");
			String no_digest = MessageBundle.getMessage(DigestFileWriter.class, "NO_DIGEST");

			// Only the exists check leads here, so the reason is always "file exists".
			writeRes = ignored + " "
						+ ((nfile.exists()) ? (file_exists
								) : (no_digest));
			if ((aMessages != null) && (aLogMessages)) {
				String ignored_writing = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_WRITING");
				String xmsg = ignored_writing
						+ " "
						+ nfile.getAbsolutePath()
						+ " "
						+ ((nfile.exists()) ? (file_exists
								) : (no_digest));
				aMessages.addElement(new String[] { xmsg, "out" });
			}
		} else {
			try (FileOutputStream fos = new FileOutputStream(nfile)) {
				File[] targets = { aTarget };
				// Relative paths in the summary are resolved against the summary file's own
				// folder.
				writeSummary (fos, targets, aDigests, aAbsCapable,
						nfile.getParentFile(), aDigestFormat, aComment,
						aUrlTemplate, aEnablePgpUsage, outKeyId, outKeyName, 
						outKeyEmail, outKeyUrl, aKeyRing);
				fos.close();
				if (aKeepTimestamp) {
					nfile.setLastModified(aTarget.lastModified());
					if ((aMessages != null) && (aLogMessages)) {
						String applied_timestamp_msg = MessageBundle.getMessage(DigestFileWriter.class, "APPLIED_TIMESTAMP_MSG");
						StringBuffer buf = new StringBuffer(applied_timestamp_msg);
						TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
						String xmsg = buf.toString();
						aMessages.addElement(new String[] { xmsg, "out" });
					}
				} else {
					nfile.setLastModified(new Date().getTime());
				}
				writeStatus = 1;
				if (aMessages != null) {
					String writted_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
					StringBuffer buf = new StringBuffer (writted_msg);
					TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
					String xmsg = buf.toString();
					aMessages.addElement(new String[] { xmsg, "out" });
				}
			} catch (Exception xe) {
				writeStatus = 2;
				String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
				writeRes = unexpected_error_msg.replaceAll("(%class%)",  xe.getClass().getSimpleName());
				if (aMessages != null) {
					String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
					StringBuffer buf = new StringBuffer(file_error_msg);
					TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
					String xmsg = buf.toString();
					aMessages.addElement(new String[] { xmsg, "err" });
				}
			}
			resmark++;
		}
		FileResult fres = new FileResult (nfile, writeAction, writeStatus, writeRes, 1);
		aFileResults.addElement(fres);
		return resmark;
	}
	
	/**
	 * Writes one combined checksum file per algorithm into the aTarget folder. aExts must run
	 * parallel to aAlgorithm, since entry i names the file for algorithm i. Action code 2.
	 */
	public static int writeChecksumFiles (File aTarget, Vector aFiles, 
			Vector aDigests, Vector aFileResults, Vector aAlgorithm,
			Vector aExts, boolean aOverwriteIfExists, String aPrefix,
			Vector aMessages, boolean aLogMessages, String aMsg) {
		int resmark = 0;
		int das = aAlgorithm.size();
		for (int i = 0; i < das; i++) {
			int writeStatus = 1;
			int writeAction = 2;
			String writeRes = aMsg;
			int digestCount = 0;
			String dalg = (String) aAlgorithm.elementAt(i);
			String nfilee = (String) aExts.elementAt(i);
			String fs = System.getProperty("file.separator");
			// The file name is aPrefix followed by the extension, for example prefix "all" and
			// ".md5" give "all.md5".
			File nfile = new File (aTarget + fs + aPrefix + nfilee);

			if ((nfile.exists() && (!aOverwriteIfExists))) {
				writeStatus = 3;
				String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS");
				writeRes = ignored;
				if ((aMessages != null) && (aLogMessages)) {
					String ignored_file_exists_msg = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS_MSG");
					StringBuffer buf = new StringBuffer(ignored_file_exists_msg);
					TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
					String xmsg = buf.toString();
					aMessages.addElement(new String[] { xmsg, "out" });
				}
			} else {
				try (FileOutputStream fos = new FileOutputStream(nfile)) {
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
							fos));
					for (int ik = 0; ik < aFiles.size(); ik++) {
						File iter = (File) aFiles.elementAt(ik);
						String digestvl = DigestCollector.findEntry(aDigests, iter, dalg).getDigestText();
						// Files without a digest for this algorithm are left out. digestCount
						// records how many lines were written.
						if (digestvl != null) {
							String x = iter.getName();
							bw.write(digestvl + " *" + x + "\n");
							digestCount += 1;
						}
					}
					bw.flush();
					fos.close();

					// A combined file always gets the current time, because it has no single
					// source timestamp to copy.
					nfile.setLastModified(new Date().getTime());
					writeStatus = 1;
					if (aMessages != null) {
						String writted_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
						StringBuffer buf = new StringBuffer(writted_msg);
						TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
						String xmsg = buf.toString();
						aMessages.addElement(new String[] { xmsg, "out" });
					}
				} catch (Exception xe) {
					writeStatus = 2;
					String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
					writeRes = unexpected_error_msg.replaceAll("(%class%)",  xe.getClass().getSimpleName());
					if (aMessages != null) {
						String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
						StringBuffer buf = new StringBuffer (file_error_msg);
						TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
						String xmsg = buf.toString();
						aMessages.addElement(new String[] { xmsg, "err" });
					}
				}
				resmark++;
			}
			// A skipped or failed file reports 0 digests, or however many lines were written
			// before the failure.
			FileResult fres = new FileResult (nfile, writeAction, writeStatus, writeRes, digestCount);
			aFileResults.addElement(fres);
		}
		return resmark;
	}

	/**
	 * BSD-format version of writeChecksumFiles. Action code 4.
	 */
	public static int writeBsdChecksumFiles (File aTarget, Vector aFiles, 
			Vector aDigests, Vector aFileResults, Vector aAlgorithm,
			Vector aExts, boolean aOverwriteIfExists, String aPrefix,
			Vector aMessages, boolean aLogMessages, String aMsg) {
		int resmark = 0;
		int das = aAlgorithm.size();
		for (int i = 0; i < das; i++) {
			int writeStatus = 1;
			int writeAction = 4;
			String writeRes = aMsg;
			int digestCount = 0;
			String dalg = (String) aAlgorithm.elementAt(i);
			String nfilee = (String) aExts.elementAt(i);
			String fs = System.getProperty("file.separator");
			File nfile = new File (aTarget + fs + aPrefix + nfilee);

			if ((nfile.exists() && (!aOverwriteIfExists))) {
				writeStatus = 3;
				String ignored = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS");
				writeRes = ignored;
				if ((aMessages != null) && (aLogMessages)) {
					String ignored_file_exists_msg = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS_MSG");
					StringBuffer buf = new StringBuffer(ignored_file_exists_msg);
					TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
					String xmsg = buf.toString();
					aMessages.addElement(new String[] { xmsg, "out" });
				}
			} else {
				try (FileOutputStream fos = new FileOutputStream(nfile)) {
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
					for (int ik = 0; ik < aFiles.size(); ik++) {
						File iter = (File) aFiles.elementAt(ik);
						String digestvl = DigestCollector.findEntry(aDigests, iter, dalg).getDigestText();
						if (digestvl != null) {
							String x = iter.getName();
							bw.write(dalg + " (" + x + ") = " + digestvl + "\n");
							digestCount += 1;
						}
					}
					bw.flush();
					fos.close();

					nfile.setLastModified(new Date().getTime());
					writeStatus = 1;
					if (aMessages != null) {
						String writted_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
						StringBuffer buf = new StringBuffer(writted_msg);
						TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
						String xmsg = buf.toString();
						aMessages.addElement(new String[] { xmsg, "out" });
					}
				} catch (Exception xe) {
					writeStatus = 2;
					String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
					writeRes = unexpected_error_msg.replaceAll("(%class%)",  xe.getClass().getSimpleName());
					if (aMessages != null) {
						String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
						StringBuffer buf = new StringBuffer(file_error_msg);
						TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
						String xmsg = buf.toString();
						aMessages.addElement(new String[] { xmsg, "err" });
					}
				}
				resmark++;
			}
			FileResult fres = new FileResult (nfile, writeAction, writeStatus, writeRes, digestCount);
			aFileResults.addElement(fres);
		}
		return resmark;
	}

	/**
	 * Writes one XML summary covering all of aFiles. It returns 1 when the file was written and 0
	 * otherwise. Action code 8.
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

		File[] targets = new File[aFiles.size()];

		for (int i = 0; i < aFiles.size(); i++)
			targets[i] = (File) aFiles.elementAt(i);

		String fs = System.getProperty("file.separator");
		File nfile = new File (aTarget + fs + aPrefix + aFilename);

		if ((nfile.exists() && (!aOverwriteIfExists))) {
			writeStatus = 3;
			String ignored_file_exists = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS");
			writeRes = ignored_file_exists;
			if ((aMessages != null) && (aLogMessages)) {
				String ignored_file_exists_msg = MessageBundle.getMessage(DigestFileWriter.class, "IGNORED_FILE_EXISTS_MSG");
				StringBuffer buf = new StringBuffer(ignored_file_exists_msg);
				TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
				String xmsg = buf.toString();
				aMessages.addElement(new String[] { xmsg, "out" });
			}
		} else try (FileOutputStream fos = new FileOutputStream(nfile)) {
			// The digest count for the result comes from writeSummary and includes pgpsig
			// elements.
			digestCount = writeSummary (fos, targets, aDigests, aAbsCapable,
					nfile.getParentFile(), aDigestFormat, aComment,
					aUrlTemplate, aEnablePgpUsage, outKeyId, outKeyName,
					outKeyEmail, outKeyUrl, aKeyRing);
			fos.close();
			nfile.setLastModified(new Date().getTime());
			writeStatus = 1;
			if (aMessages != null) {
				String writted_msg = MessageBundle.getMessage(DigestFileWriter.class, "WRITTEN_FILE_MSG");
				StringBuffer buf = new StringBuffer (writted_msg);
				TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
				String xmsg = buf.toString();
				aMessages.addElement(new String[] { xmsg, "out" });
			}
			// This is set only after a full write, so a failure leaves the return value at 0.
			writtenDigests += 1;
		} catch (Exception xe) {
			writeStatus = 2;
			String unexpected_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "UNEXPECTED_ERROR_CLASS");
			writeRes = unexpected_error_msg.replaceAll("(%class%)",  xe.getClass().getSimpleName());
			if (aMessages != null) {
				String file_error_msg = MessageBundle.getMessage(DigestFileWriter.class, "FILE_ERROR_MSG");
				StringBuffer buf = new StringBuffer(file_error_msg);
				TextUtils.replace(buf, "%file%", nfile.getAbsolutePath());
				String xmsg = buf.toString();
				aMessages.addElement(new String[] { xmsg, "err" });
			}
		}
		FileResult fres = new FileResult (nfile, writeAction, writeStatus, writeRes, digestCount);
		aFileResults.addElement(fres);
		return writtenDigests;
	}
}
