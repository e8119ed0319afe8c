/*
 * Writes digest results for targets to virtual-file-system files in several forms: one-line or
 * combined checksum files in coreutils or BSD layout, raw or ASCII PGP signature files, and XML
 * summaries. The checksum and signature writers look up DigestEntry objects through
 * DigestCollector. The summary writers hand the shared entries vector to writeSummary, which
 * builds the XML on a stream the caller owns. Every file writer resolves its output URL from the
 * target, writes only when the file is missing or overwrite is set, then sets the file's
 * modification time. Each one records a DigestResult with a status and outcome text in results,
 * optionally adds localized text/stream pairs to messages, and returns a count of operations.
 */
package com.lf.digester.cache;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.adapter.Adapters;
import com.lf.commons.i18n.Message;
import com.lf.commons.i18n.Messages;
import com.lf.commons.io.PathUtils;
import com.lf.commons.pgp.PgpKeyRing;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.text.TextUtils;
import com.lf.commons.xml.XmlEscaper;
import com.lf.digester.cache.model.DigestResult;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.core.MessageBundle;
import com.lf.vfslib.net.VFSConnection;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import lombok.SneakyThrows;

import org.apache.commons.vfs2.FileObject;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import static com.lf.vfslib.core.VFSLibSettings.getManagerNetwork;
import static com.lf.vfslib.net.VFSUtils.exists;
import static com.lf.vfslib.net.VFSUtils.getDisplayURIUsernameOnly;
import static com.lf.vfslib.net.VFSUtils.getDisplayURIWithoutCredentials;
import static com.lf.vfslib.net.VFSUtils.getLength;
import static com.lf.vfslib.net.VFSUtils.getURL;
import static com.lf.vfslib.net.VFSUtils.lastModified;
import static com.lf.vfslib.net.VFSUtils.setLastModified;

/**
 * Holds only static writers; nothing in them keeps state between calls, and every input and output
 * travels through parameters and the vectors passed in.
 */
public class DigestWriter
{
	/**
	 * Declares the localized texts that the writers look up by key through MessageBundle; %url%
	 * and %class% are placeholders that are replaced before the text is stored.
	 */
	@Messages(entries = {
		@Message(key = "IGNORED", defaultText = "Ignored"),
		@Message(key = "IGNORED_WRITING", defaultText = "Ignored writing"),
		@Message(key = "URL_EXISTS", defaultText = "(URL exists)"),
		@Message(key = "NO_DIGEST", defaultText = "(no digest)"),
		@Message(key = "NO_PGPKEY", defaultText = "(no PGP key specified)"),
		@Message(key = "UNEXPECTED_ERROR_CLASS", defaultText = "Unexpected error (%class%)"),
		
		@Message(key = "IGNORED_URL_EXISTS", defaultText = "Ignored (URL exists)"),
		@Message(key = "IGNORED_URL_EXISTS_MSG", defaultText = "Ignored writing URL %url% (URL exists)"),
		@Message(key = "WRITTEN_URL_MSG", defaultText = "Created URL %url%"),
		@Message(key = "URL_ERROR_MSG", defaultText = "Unexpected error while writing URL %url%"),
		@Message(key = "APPLIED_TIMESTAMP_MSG", defaultText = "Applied timestamp for URL %url%")
	})
	public DigestWriter()  throws InstantiationException
	{
		// Beans.isDesignTime() is false unless design time has been switched on, so in a normal
		// run constructing this class throws and callers use the static methods.
		if (!java.beans.Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");	//$NON-NLS-1$
	}
	
	@SneakyThrows
	public static int writeSummary(	OutputStream os, FileObject[] targets, Vector entries,
									boolean includeAbsoluteTargets, FileObject baseDirectory,
									String digestFormat, String comment, String urlTemplate,
									boolean includePGPSignatures,
									boolean includePGPKeyId, boolean includePGPKeyName,
									boolean includePGPKeyEmail, boolean includePGPKeyUrl, PgpKeyRing pgpKeyRing) 
	{
		// Formats the summary date and the file times with English day and month names, whatever
		// the default locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", new Locale("en"));
		
		// Counts the digest and pgpsig elements across all targets; this is the method's return
		// value.
		int entriesCount = 0;
		
		//keep the encoding fixed at UTF-8:
		String charset = "UTF-8";
		
		// The writer uses the same charset that the Format declares below, so the encoding named
		// in the XML declaration matches the bytes written.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, charset));
		
		Element summary = new Element("summary");
		org.jdom.Document  doc = new org.jdom.Document(summary); 
		
		String date = null;
		// If formatting fails, the date attribute is omitted rather than aborting the summary.
		try { date = sdf.format(new java.util.Date()); } catch (Exception e) { date = null; }
		
		summary.setAttribute(new org.jdom.Attribute("version", "1.1"));
		if (date != null)
			summary.setAttribute(new org.jdom.Attribute("date", date));
		// Counts every target in the array, including targets whose files do not exist.
		summary.setAttribute(new org.jdom.Attribute("targets", String.valueOf(targets.length)));

		// A null, empty or whitespace-only comment produces no comment element.
		if (comment != null && !comment.trim().isEmpty())
		{
			Element commentElement = new Element("comment");
			commentElement.addContent(XmlEscaper.escape(comment,null));
			summary.addContent(commentElement);
		}
		
		for (int i = 0; i < targets.length; i++)
		{
			FileObject file = targets[i];
			
			Element targetElement = new Element("target");
			summary.addContent(targetElement);
			
			String length = null;
			String modifTime = "";
			// A missing file still gets a target element, but without a length and with an empty
			// modified attribute.
			if (file.exists())
			{
				length = String.valueOf(getLength(file));
				// A failure reading the modification time leaves modified empty instead of
				// dropping the target.
				try { modifTime = sdf.format(new java.util.Date(lastModified(file).longValue())); } catch (Exception e) { modifTime = ""; }
			}
			
			int digests = 0, pgpsigs = 0;
			// Collects this target's entries once, so the digest and PGP passes below don't rescan
			// the whole entries vector; entries whose digest is null are left out entirely.
			Vector entriesv = new Vector(0);
			for (Iterator iter = entries.iterator(); iter.hasNext();)
			{
				DigestEntry entry = (DigestEntry) iter.next();
				if (entry.getTarget().equals(file) && (entry.getDigest() != null))
				{
					entriesv.addElement(entry);
					// An entry counts as a pgpsig only while signatures are being included;
					// otherwise it adds to digests. Each sub-digest adds one more, so an entry
					// with three sub-digests raises digests by four.
					if (entry.isPgpSignature() && includePGPSignatures)
						pgpsigs++;
					else
						digests++;
					
					Vector subDigests = entry.getSubDigests();
					if ((subDigests != null) && (!subDigests.isEmpty()))
					{
						digests += subDigests.size();
					}
				}
			}
			
			// A null relative path becomes empty, which forces the abspath attribute below so that
			// the target can still be located.
			String relpath = PathUtils.getRelativePath(baseDirectory, file);
			if (relpath == null) relpath = ""; else relpath = XmlEscaper.escape(relpath,null);
			
			// The absolute path is the display URI with credentials removed, escaped for XML.
			String abspath = XmlEscaper.escape(getDisplayURIWithoutCredentials(file, null),null);
			
			if (includeAbsoluteTargets || relpath.isEmpty())
				targetElement.setAttribute(new org.jdom.Attribute("abspath", abspath));

			targetElement.setAttribute(new org.jdom.Attribute("relpath", relpath));
			if (length != null) 
				targetElement.setAttribute(new org.jdom.Attribute("length", length));
			targetElement.setAttribute(new org.jdom.Attribute("modified", modifTime));
			targetElement.setAttribute(new org.jdom.Attribute("digests", String.valueOf(digests)));
			targetElement.setAttribute(new org.jdom.Attribute("pgpsigs", String.valueOf(pgpsigs)));

			// The ${target:relpath} and ${target:abspath} placeholders are replaced with the
			// escaped paths; for example, the template base/${target:relpath} with relpath
			// dir/a.bin yields base/dir/a.bin.
			if (urlTemplate != null)
			{
				String url = TextUtils.replacePatterns(urlTemplate, 
						new String[]{"([\\$][\\{]target:relpath[\\}])", "([\\$][\\{]target:abspath[\\}])"}, 
						new String[] {relpath, abspath});
				Element urlElement = new Element("url");
				urlElement.addContent(url);
				
				targetElement.addContent(urlElement);
			}
			
			// Plain digest pass: PGPSIG entries are skipped here and written only by the signature
			// pass below.
			for (Iterator iterator = entriesv.iterator(); iterator.hasNext();)
			{
				DigestEntry entry = (DigestEntry) iterator.next();

				if (entry.getAlgorithm().equals("PGPSIG"))
					continue;

				Element digestElement = new Element("digest");
				targetElement.addContent(digestElement);
				entriesCount++;
					
				String digest = entry.getHexDigest();
				byte[] digestBytes = entry.getDigest();
				String digestLength = null;
				// size is the raw digest length in bytes, so a 160-bit digest gives 20.
				if (entry.getDigest() != null)
					digestLength = String.valueOf(entry.getDigest().length);
				
				digestElement.setAttribute(new org.jdom.Attribute("algorithm", entry.getAlgorithm()));
				if (digestLength != null) 
					digestElement.setAttribute(new org.jdom.Attribute("size", digestLength));

				// Hex is used only when digestFormat is "hex" and a hex string exists; any other
				// format value, or a missing hex string, falls back to base64 of the raw bytes.
				if ((digest != null) && (digestFormat.equals("hex")))
				{
					digestElement.setAttribute(new org.jdom.Attribute("format", "hex"));
					digestElement.addContent(digest);
				}
				else
				{
					digestElement.setAttribute(new org.jdom.Attribute("format", "base64"));
					digestElement.addContent(Adapters.forType(byte[].class).marshal(digestBytes));
				}
				
				// Sub-digests become further digest elements directly under the target, placed
				// after their parent, and each carries its position in pos.
				Vector subDigests = entry.getSubDigests();
				if ((subDigests != null) && (!subDigests.isEmpty()))
				{
					for (Iterator iterator2 = subDigests.iterator(); iterator2.hasNext();)
					{
						SubDigest subDigest = (SubDigest) iterator2.next();
		
						Element subDigestElement = new Element("digest");
						targetElement.addContent(subDigestElement);
						
						String subDigestHex = subDigest.getHexDigest();
						byte[] subDigestDigest = subDigest.getDigest();
		
						long subDigestPosition = subDigest.getPosition();
						String subDigestAlgorithm = subDigest.getAlgorithm();
						
						// invalid sub-digests are left as empty elements
						if ((subDigestDigest != null) && (subDigestPosition >= 0) && (subDigestAlgorithm != null))
						{
							// A sub-digest uses hex whenever it has a hex form, regardless of
							// digestFormat.
							subDigestElement.setAttribute(new org.jdom.Attribute("algorithm", subDigestAlgorithm));
							subDigestElement.setAttribute(new org.jdom.Attribute("size", String.valueOf(subDigestDigest.length)));
							subDigestElement.setAttribute(new org.jdom.Attribute("pos", String.valueOf(subDigestPosition)));
							if (subDigestHex != null)
							{
								subDigestElement.setAttribute(new org.jdom.Attribute("format", "hex"));	
								subDigestElement.addContent(subDigestHex);
							}
							else
							{
								subDigestElement.setAttribute(new org.jdom.Attribute("format", "base64"));
								subDigestElement.addContent(Adapters.forType(byte[].class).marshal(subDigestDigest));
							}
						}
					}
				}
			}

			// Signature pass: an entry yields a pgpsig element only if its algorithm is PGPSIG, it
			// has a hex form and its key id is found in pgpKeyRing; any other entry is skipped
			// without a trace.
			if (includePGPSignatures)
			{
				for (Iterator iterator = entriesv.iterator(); iterator.hasNext();)
				{
					DigestEntry entry = (DigestEntry) iterator.next();
					
					String hex = entry.getHexDigest();
					
					// The key ring is queried for every collected entry, so pgpKeyRing must be
					// non-null whenever signatures are included.
					KeyPairInformation pgpPublicKey = pgpKeyRing.findKeyPair(entry.getKeyId());
					String pgpKeyUrl = entry.getKeyUrl();
					
					if (	entry.getAlgorithm().equals("PGPSIG") && 
							(hex != null) && 
							(pgpPublicKey != null))
					{
						// The name and email come from the key's first user ID; a null email is
						// written as an empty attribute.
						String keyId = PgpKeyUtils.formatKeyId(pgpPublicKey.getKeyID());
						String name = PgpKeyUtils.extractName(pgpPublicKey.getUserIDs()[0]);
						String email = PgpKeyUtils.extractEmail(pgpPublicKey.getUserIDs()[0]);
						
						Element pgpSignature = new Element("pgpsig");
						targetElement.addContent(pgpSignature);
						entriesCount++;
						if (includePGPKeyId)
							pgpSignature.setAttribute(new org.jdom.Attribute("keyid", keyId));
						if (includePGPKeyName)
							pgpSignature.setAttribute(new org.jdom.Attribute("keyname", name));
						if (includePGPKeyEmail)
							pgpSignature.setAttribute(new org.jdom.Attribute("keyemail", email!=null?email:""));
						if (includePGPKeyUrl)
							pgpSignature.setAttribute(new org.jdom.Attribute("keyurl", pgpKeyUrl!=null?pgpKeyUrl:""));
						// size here is the character count of the ASCII text, not the byte length
						// of a binary digest.
						pgpSignature.setAttribute(new org.jdom.Attribute("size", String.valueOf(hex.length())));
						pgpSignature.setAttribute(new org.jdom.Attribute("format", "ascii"));
						pgpSignature.addContent(hex);
					}
				}
			}

			entriesv.removeAllElements();
		}
		
		// Pretty printing uses the host's line separator, so the summary's line endings depend on
		// the machine that writes it.
		Format fmt = Format.getPrettyFormat();
		fmt.setEncoding(charset);
		fmt.setLineSeparator(System.getProperty("line.separator"));
		
		XMLOutputter xmlOutputter = new XMLOutputter(fmt);
		
		xmlOutputter.output(doc, bw);
		
		// Pushes the buffered text into os without closing it; each calling writer closes os
		// itself.
		bw.flush();
		
		return entriesCount;
	}

	/**
	 * Writes a one-line checksum file for one target and algorithm: the hex digest, a space, an
	 * asterisk and the target's base name, as in coreutils binary-mode output. Returns 1 when a
	 * write was attempted, even if it failed, and 0 when the write is skipped or the output path
	 * cannot be resolved; in that last case no DigestResult is added. fileoutcome is a local
	 * starting value, so any reassignment reaches the caller only through the DigestResult.
	 */
	@SuppressWarnings("boxing")
	public static int writeChecksumFile(FileObject target, Vector entries, 
									Vector results,
									String algorithm, String targetName, boolean overwrite,
									boolean applyTimeStampFile, Vector messages, boolean verbose, 
									String fileoutcome, VFSConnection vfscon)
	{
		int operations = 0;
		int status=0;
		
		// The entry returned by findEntry is used without a null check, so an entry for this
		// target and algorithm must exist; a null hex digest on it leads to the "no digest"
		// outcome.
		DigestEntry entry = DigestCollector.findEntry(entries, target, algorithm);
		String digest = entry.getHexDigest();
		
		FileObject targetCopy = null;
		// The output URL is the target's string form with targetName appended as a suffix; any
		// resolution error abandons the call before a result is recorded.
		try { targetCopy = getManagerNetwork().resolveFile(target+targetName,vfscon); }
		catch (Exception e) { return 0; }
		
		boolean exists = exists(targetCopy, false);
		
		if (
			(!exists) || (overwrite))
		{
			if (digest != null)
			{
				// Status codes used by every writer here: 1 written, 2 failed with an exception, 3
				// ignored.
				status = 1;
				try (OutputStream os = targetCopy.getContent().getOutputStream())
				{
					String filename = target.getName().getBaseName();
					
					// No charset is given, so the line is encoded with the platform default
					// charset, unlike the summary, which is fixed to UTF-8.
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
					bw.write(digest + " *" + filename + "\n");
					bw.flush();
					// The stream is closed before the timestamp is set, so all content is written
					// before the modification time is applied; try-with-resources closes it again
					// on exit.
					os.close();
					
					// With applyTimeStampFile the checksum file takes the target's own
					// modification time; otherwise it gets the current time.
					if (applyTimeStampFile)
					{
						setLastModified(targetCopy, lastModified(target));
						if ((messages != null) && (verbose))
						{
							String message = MessageBundle.getString(DigestWriter.class, "APPLIED_TIMESTAMP_MSG");
							StringBuffer buf = new StringBuffer(message);
							
							TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
							
							message = buf.toString();
							
							messages.addElement(new String[]{message, "out"});
						}
					}
					else
					{
						setLastModified(targetCopy, (new java.util.Date()).getTime());
					}
					
					// The created message is added whenever messages is non-null, while the
					// timestamp and ignored messages also require verbose.
					if (messages != null)
					{
						String message = MessageBundle.getString(DigestWriter.class, "WRITTEN_URL_MSG");
						StringBuffer buf = new StringBuffer(message);
						
						TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
						
						message = buf.toString();
						
						messages.addElement(new String[]{message, "out"});
					}
				}
				catch (Exception ex)
				{
					status = 2;
					// replaceAll treats its first argument as a regex; the parentheses only group
					// the literal %class%, so the text becomes, for example, "Unexpected error
					// (IOException)".
					fileoutcome = MessageBundle.getString(DigestWriter.class, "UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)", ex.getClass().getSimpleName());
					if (messages != null)
					{
						String message = MessageBundle.getString(DigestWriter.class, "URL_ERROR_MSG");
						StringBuffer buf = new StringBuffer(message);
						
						TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
						
						message = buf.toString();
						
						messages.addElement(new String[]{message, "err"});
					}
				}
				// The attempt is counted after a failure as well, so a return of 1 does not prove
				// that the file was written.
				operations++;
			}
			else
			{
				status = 3;
				
				String ignored = MessageBundle.getString(DigestWriter.class, "IGNORED");
				String urlExists = MessageBundle.getString(DigestWriter.class, "URL_EXISTS");
				String noDigest = MessageBundle.getString(DigestWriter.class, "NO_DIGEST");
				// In this branch the file is absent or overwrite is set, so the URL-exists case
				// cannot apply and the default text is "Ignored (no digest)".
				fileoutcome = ignored+" "+((exists && !overwrite)?urlExists:(noDigest));
				
				if ((messages != null) && (verbose))
				{
					// The verbose text names the output by its string form, unlike the other
					// messages, which use the username-only display URI.
					String str = 
							MessageBundle.getString(DigestWriter.class, "IGNORED_WRITING")+
							" "+
							targetCopy+
							" "+
							((exists && !overwrite)?urlExists:(noDigest));
					
					messages.addElement(new String[]{str, "out"});
				}
			}
		}
		else
		{
			// Reached only when the file exists and overwrite is off, so the outcome is always the
			// URL-exists variant.
			status = 3;
			
			String ignored = MessageBundle.getString(DigestWriter.class, "IGNORED");
			String urlExists = MessageBundle.getString(DigestWriter.class, "URL_EXISTS");
			String noDigest = MessageBundle.getString(DigestWriter.class, "NO_DIGEST");
			fileoutcome = ignored+" "+((exists && !overwrite)?urlExists:(noDigest));
			
			if ((messages != null) && (verbose))
			{
				String str = 
						MessageBundle.getString(DigestWriter.class, "IGNORED_WRITING")+
						" "+
						targetCopy+
						" "+
						((exists && !overwrite)?urlExists:(noDigest));
				
				messages.addElement(new String[]{str, "out"});
			}
		}
		
		// The result is recorded on every path except a resolution failure, and its entry count is
		// fixed at 1 for a single-target file.
		DigestResult logEntry = new DigestResult(targetCopy, 1, status, fileoutcome, 1, null);
		results.addElement(logEntry);

		return operations;
	}

	/**
	 * Same flow, statuses and return value as writeChecksumFile, but the single line uses the BSD
	 * layout: the algorithm, the base name in parentheses, an equals sign and the hex digest, for
	 * example SHA1 (a.bin) = followed by the hex.
	 */
	@SuppressWarnings("boxing")
	public static int writeBsdChecksumFile(	FileObject target, Vector entries, 
											Vector results,
											String algorithm, String targetName, boolean overwrite,
											boolean applyTimeStampFile, Vector messages, boolean verbose, 
											String fileoutcome, VFSConnection vfscon)
	{
		int operations = 0;
		int status=0;
		
		DigestEntry entry = DigestCollector.findEntry(entries, target, algorithm);
		String digest = entry.getHexDigest();
		
		FileObject targetCopy = null;
		try { targetCopy = getManagerNetwork().resolveFile(target+targetName,vfscon); }
		catch (Exception e) { return 0; }
		
		boolean exists = exists(targetCopy, false);
		
		if (
			(!exists) || (overwrite))
		{
			if (digest != null)
			{
				status = 1;
				try (OutputStream os = targetCopy.getContent().getOutputStream())
				{
					String filename = target.getName().getBaseName();
					
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
					// The algorithm string is written exactly as passed, so its spelling and case
					// appear verbatim in the file.
					bw.write(algorithm + " (" + filename + ") = " + digest + "\n");
					bw.flush();
					os.close();
					
					if (applyTimeStampFile)
					{
						setLastModified(targetCopy, lastModified(target));
						if ((messages != null) && (verbose))
						{
							String message = MessageBundle.getString(DigestWriter.class, "APPLIED_TIMESTAMP_MSG");
							StringBuffer buf = new StringBuffer(message);
							
							TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
							
							message = buf.toString();
							
							messages.addElement(new String[]{message, "out"});
						}
					}
					else
					{
						setLastModified(targetCopy, (new java.util.Date()).getTime());
					}
					
					if (messages != null)
					{
						String message = MessageBundle.getString(DigestWriter.class, "WRITTEN_URL_MSG");
						StringBuffer buf = new StringBuffer(message);
						
						TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
						
						message = buf.toString();
						
						messages.addElement(new String[]{message, "out"});
					}
				}
				catch (Exception ex)
				{
					status = 2;
					fileoutcome = MessageBundle.getString(DigestWriter.class, "UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)", ex.getClass().getSimpleName());
					if (messages != null)
					{
						String message = MessageBundle.getString(DigestWriter.class, "URL_ERROR_MSG");
						StringBuffer buf = new StringBuffer(message);
						
						TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
						
						message = buf.toString();
						
						messages.addElement(new String[]{message, "err"});
					}
				}
				operations++;
			}
			else
			{
				status = 3;
				
				String ignored = MessageBundle.getString(DigestWriter.class, "IGNORED");
				String urlExists = MessageBundle.getString(DigestWriter.class, "URL_EXISTS");
				String noDigest = MessageBundle.getString(DigestWriter.class, "NO_DIGEST");
				fileoutcome = ignored+" "+((exists && !overwrite)?urlExists:(noDigest));
				
				if ((messages != null) && (verbose))
				{
					String str = 
							MessageBundle.getString(DigestWriter.class, "IGNORED_WRITING")+
							" "+
							targetCopy+
							" "+
							((exists && !overwrite)?urlExists:(noDigest));
					
					messages.addElement(new String[]{str, "out"});
				}
			}
		}
		else
		{
			status = 3;
			
			String ignored = MessageBundle.getString(DigestWriter.class, "IGNORED");
			String urlExists = MessageBundle.getString(DigestWriter.class, "URL_EXISTS");
			String noDigest = MessageBundle.getString(DigestWriter.class, "NO_DIGEST");
			fileoutcome = ignored+" "+((exists && !overwrite)?urlExists:(noDigest));
			
			if ((messages != null) && (verbose))
			{
				String str = 
						MessageBundle.getString(DigestWriter.class, "IGNORED_WRITING")+
						" "+
						targetCopy+
						" "+
						((exists && !overwrite)?urlExists:(noDigest));
				
				messages.addElement(new String[]{str, "out"});
			}
		}
		
		// Differs from writeChecksumFile's result only in the second constructor argument.
		DigestResult logEntry = new DigestResult(targetCopy, 3, status, fileoutcome, 1, null);
		results.addElement(logEntry);

		return operations;
	}

	/**
	 * Writes all PGPSIG entries of one target into one file, in the order that findEntries returns
	 * them: as the UTF-8 bytes of their text when asascii is set, or as raw signature bytes
	 * otherwise. The output URL is resolved with getURL and no VFS connection, unlike the other
	 * writers. A file is written only when at least one signature exists and every one has a hex
	 * form; otherwise an ignored result is recorded.
	 */
	@SuppressWarnings("boxing")
	public static int writePgpSignatureFile(FileObject target, Vector entries, 
							Vector results, boolean asascii, String targetName, boolean overwrite,
							boolean applyTimeStampFile, Vector messages, boolean verbose, 
							String fileoutcome)
	{
		int operations = 0;
		int status=0;
		
		// A copy buffer shared by all signatures; each one is streamed through it in chunks of up
		// to 1024 bytes.
		byte[] buffer = new byte[1024];
		
		DigestEntry[] entrysig = DigestCollector.findEntries(entries, target, "PGPSIG");
		// Counts the signatures that have a hex form; writing requires this to equal the total, so
		// 2 of 2 writes the file while 1 of 2 is ignored.
		int nonnulls = 0;
		for (int i = 0; i < entrysig.length; i++)
			if (entrysig[i].getHexDigest() != null)
				nonnulls++;
		
		FileObject targetCopy = null;
		try { targetCopy = getURL(null, target+targetName); }
		catch (Exception e) { return 0; }
		
		boolean exists = exists(targetCopy, false);
		
		// Empty or incomplete signature sets also enter this branch, and the inner test then
		// refuses to write; an existing file without overwrite still reports that the URL exists.
		if (
			(!exists) || (overwrite) || (entrysig.length == 0) || (nonnulls < entrysig.length))
		{
			if ((entrysig.length > 0) && (nonnulls == entrysig.length))
			{
				status = 1;
				try (OutputStream os = targetCopy.getContent().getOutputStream())
				{
					
					for (int i = 0; i < entrysig.length; i++)
					{
						byte[] digest = entrysig[i].getDigest();
						String hex = entrysig[i].getHexDigest();
						
						// Without asascii the raw digest bytes are written, so a binary signature
						// file needs getDigest to be non-null for each entry.
						ByteArrayInputStream bais = new ByteArrayInputStream(asascii?hex.getBytes(StandardCharsets.UTF_8):digest);
						
						int br = 0;
						while ((br = bais.read(buffer)) != -1)
							os.write(buffer, 0, br);
						
						os.flush();
					}
					
					
					os.close();
					
					if (applyTimeStampFile)
					{
						setLastModified(targetCopy, lastModified(target));
						if ((messages != null) && (verbose))
						{
							String message = MessageBundle.getString(DigestWriter.class, "APPLIED_TIMESTAMP_MSG");
							StringBuffer buf = new StringBuffer(message);
							
							TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
							
							message = buf.toString();
							
							messages.addElement(new String[]{message, "out"});
						}
					}
					else
					{
						setLastModified(targetCopy, (new java.util.Date()).getTime());
					}
					
					if (messages != null)
					{
						String message = MessageBundle.getString(DigestWriter.class, "WRITTEN_URL_MSG");
						StringBuffer buf = new StringBuffer(message);
						
						TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
						
						message = buf.toString();
						
						messages.addElement(new String[]{message, "out"});
					}
				}
				catch (Exception ex)
				{
					status = 2;
					fileoutcome = MessageBundle.getString(DigestWriter.class, "UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)", ex.getClass().getSimpleName());
					if (messages != null)
					{
						String message = MessageBundle.getString(DigestWriter.class, "URL_ERROR_MSG");
						StringBuffer buf = new StringBuffer(message);
						
						TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
						
						message = buf.toString();
						
						messages.addElement(new String[]{message, "err"});
					}
				}
				operations++;
			}
			else
			{
				status = 3;
				
				String ignored = MessageBundle.getString(DigestWriter.class, "IGNORED");
				String urlExists = MessageBundle.getString(DigestWriter.class, "URL_EXISTS");
				String noDigest = MessageBundle.getString(DigestWriter.class, "NO_DIGEST");
				// When no signature has a hex form, including when none were found, the reason
				// becomes "no PGP key specified"; when some but not all have one, it stays "no
				// digest".
				if (nonnulls == 0)
					noDigest = MessageBundle.getString(DigestWriter.class, "NO_PGPKEY");
				fileoutcome = ignored+" "+((exists && !overwrite)?urlExists:(noDigest));
				
				if ((messages != null) && (verbose))
				{
					String str = 
							MessageBundle.getString(DigestWriter.class, "IGNORED_WRITING")+
							" "+
							targetCopy+
							" "+
							((exists && !overwrite)?urlExists:(noDigest));
					
					messages.addElement(new String[]{str, "out"});
				}
			}
		}
		else
		{
			status = 3;
			
			String ignored = MessageBundle.getString(DigestWriter.class, "IGNORED");
			String urlExists = MessageBundle.getString(DigestWriter.class, "URL_EXISTS");
			String noDigest = MessageBundle.getString(DigestWriter.class, "NO_DIGEST");
			fileoutcome = ignored+" "+((exists && !overwrite)?urlExists:(noDigest));
			
			if ((messages != null) && (verbose))
			{
				String str = 
						MessageBundle.getString(DigestWriter.class, "IGNORED_WRITING")+
						" "+
						targetCopy+
						" "+
						((exists && !overwrite)?urlExists:(noDigest));
				
				messages.addElement(new String[]{str, "out"});
			}
		}
		
		DigestResult logEntry = new DigestResult(targetCopy, 5, status, fileoutcome, 1, null);
		results.addElement(logEntry);

		return operations;
	}

	/**
	 * Writes a summary for the single target. Relative paths are computed from the summary file's
	 * parent folder.
	 */
	@SuppressWarnings("boxing")
	public static int writeSummaryFile(	FileObject target, Vector entries, 
										Vector results,
										String targetName, boolean overwrite, boolean includeAbsoluteTargets, 
										String hashFormat, String comment,
										boolean applyTimeStampFile, Vector messages, boolean verbose, 
										String urlTemplate, boolean includePGPSignatures,
										boolean includePGPKeyId, boolean includePGPKeyName,
										boolean includePGPKeyEmail, boolean includePGPKeyUrl, String fileoutcome,
										PgpKeyRing pgpKeyRing, VFSConnection vfscon)
	{
		// operations becomes 1 once a write is attempted, even if it throws; the element count
		// returned by writeSummary is discarded.
		int operations = 0;
		int status=0;
		
		FileObject targetCopy = null;
		try { targetCopy = getManagerNetwork().resolveFile(target+targetName,vfscon); }
		catch (Exception e) { return 0; }
		
		boolean exists = exists(targetCopy, false);
		
		if (
			(!exists) || (overwrite))
		{
			status = 1;
			try (OutputStream os = targetCopy.getContent().getOutputStream())
			{
				// A one-element array lets the multi-target writeSummary serve a single target.
				FileObject[] targets = new FileObject[1];
				targets[0] = target;
				
				// The summary's parent folder is the base directory, so a target in the same
				// folder gets its bare file name as relpath.
				writeSummary(	os, targets, entries, includeAbsoluteTargets, targetCopy.getParent(),
								hashFormat, comment, urlTemplate,
								includePGPSignatures,
								includePGPKeyId, includePGPKeyName, 
								includePGPKeyEmail, includePGPKeyUrl,
								pgpKeyRing);
				os.close();
				
				if (applyTimeStampFile)
				{
					setLastModified(targetCopy, lastModified(target));
					if ((messages != null) && (verbose))
					{
						String message = MessageBundle.getString(DigestWriter.class, "APPLIED_TIMESTAMP_MSG");
						StringBuffer buf = new StringBuffer(message);
						
						TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
						
						message = buf.toString();
						
						messages.addElement(new String[]{message, "out"});
					}
				}
				else
				{
					setLastModified(targetCopy, (new java.util.Date()).getTime());
				}
				
				if (messages != null)
				{
					String message = MessageBundle.getString(DigestWriter.class, "WRITTEN_URL_MSG");
					StringBuffer buf = new StringBuffer(message);
					
					TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
					
					message = buf.toString();
					
					messages.addElement(new String[]{message, "out"});
				}
			}
			catch (Exception ex)
			{
				status = 2;
				fileoutcome = MessageBundle.getString(DigestWriter.class, "UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)", ex.getClass().getSimpleName());
				if (messages != null)
				{
					String message = MessageBundle.getString(DigestWriter.class, "URL_ERROR_MSG");
					StringBuffer buf = new StringBuffer(message);
					
					TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
					
					message = buf.toString();
					
					messages.addElement(new String[]{message, "err"});
				}
			}
			operations++;
		}
		else
		{
			status = 3;
			
			String ignored = MessageBundle.getString(DigestWriter.class, "IGNORED");
			String urlExists = MessageBundle.getString(DigestWriter.class, "URL_EXISTS");
			String noDigest = MessageBundle.getString(DigestWriter.class, "NO_DIGEST");
			fileoutcome = ignored+" "+((exists && !overwrite)?urlExists:(noDigest));
			
			if ((messages != null) && (verbose))
			{
				String str = 
						MessageBundle.getString(DigestWriter.class, "IGNORED_WRITING")+
						" "+
						targetCopy+
						" "+
						((exists && !overwrite)?urlExists:(noDigest));
				
				messages.addElement(new String[]{str, "out"});
			}
		}
		
		// The entry count is fixed at 1 here, whatever number of elements writeSummary emitted.
		DigestResult logEntry = new DigestResult(targetCopy, 7, status, fileoutcome, 1, null);
		results.addElement(logEntry);
		
		return operations;
	}

	/**
	 * Writes one combined coreutils-style checksum file per algorithm, at the concatenation of
	 * target, file separator, checksumdir and the matching targetName. algorithms and targetNames
	 * are parallel vectors, so targetNames needs at least as many elements. Each file lists one
	 * line per listed target that has a digest and gets its own DigestResult counting those lines.
	 * Returns the number of files whose write was attempted.
	 */
	@SuppressWarnings("boxing")
	public static int writeChecksumFiles(	FileObject target, Vector targets, 
									Vector entries, Vector results,
									Vector algorithms, Vector targetNames, boolean overwrite, 
									String checksumdir, Vector messages, boolean verbose, 
									String fileoutcome, VFSConnection vfscon)
	{
		int operations = 0;
		int entrycount = 0;
		// Keeps the caller's outcome text so that each algorithm starts from it rather than from a
		// previous algorithm's error text.
		final String aMsg = fileoutcome;
		int status=0;
		
		// The separator comes from the local platform, not from the target's file system.
		String seps = System.getProperty("file.separator"); //$NON-NLS-1$
		
		int entrysize = algorithms.size();
		for (int i = 0; i < entrysize; i++)
		{
			entrycount = 0;
			fileoutcome = aMsg;
			String algorithm = (String) algorithms.elementAt(i);
			String targetName = (String) targetNames.elementAt(i);
			
			FileObject targetCopy = null;
			
			// A resolution failure returns 0 at once, dropping the count so far and any remaining
			// algorithms, and adds no result for this algorithm.
			try { targetCopy = getManagerNetwork().resolveFile(target+seps+checksumdir+targetName,vfscon); }
			catch (Exception e) { return 0; }
			
			boolean exists = exists(targetCopy, false);
			
			if (
					(!exists) || (overwrite))
			{
				status = 1;
				try (OutputStream os = targetCopy.getContent().getOutputStream())
				{
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
					
					int len = targets.size();
					for (int j = 0; j < len; j++)
					{
						FileObject listedTarget = (FileObject) targets.elementAt(j);
						// Each listed target needs an entry for this algorithm, since the result
						// is used without a null check; a target whose entry lacks a hex digest is
						// left out of the file.
						DigestEntry entry = DigestCollector.findEntry(entries, listedTarget, algorithm);
						String digest = entry.getHexDigest();
						
						if (digest != null)
						{
							String filename = listedTarget.getName().getBaseName();
							
							bw.write(digest + " *" + filename + "\n");
							entrycount++;
						}
					}
					
					bw.flush();
					os.close();
					
					// Combined files always get the current time; there is no option to copy a
					// target's time.
					setLastModified(targetCopy, (new java.util.Date()).getTime());
					
					if (messages != null)
					{
						String message = MessageBundle.getString(DigestWriter.class, "WRITTEN_URL_MSG");
						StringBuffer buf = new StringBuffer(message);
						
						TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
						
						message = buf.toString();
						
						messages.addElement(new String[]{message, "out"});
					}
				}
				catch (Exception ex)
				{
					status = 2;
					fileoutcome = MessageBundle.getString(DigestWriter.class, "UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)", ex.getClass().getSimpleName());
					if (messages != null)
					{
						String message = MessageBundle.getString(DigestWriter.class, "URL_ERROR_MSG");
						StringBuffer buf = new StringBuffer(message);
						
						TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
						
						message = buf.toString();
						
						messages.addElement(new String[]{message, "err"});
					}
				}
				operations++;
			}
			else
			{
				status = 3;
				// Only an existing file without overwrite reaches this branch, so the outcome is
				// always the URL-exists text.
				fileoutcome = MessageBundle.getString(DigestWriter.class, "IGNORED_URL_EXISTS");
				
				if ((messages != null) && (verbose))
				{
					String message = MessageBundle.getString(DigestWriter.class, "IGNORED_URL_EXISTS_MSG");
					StringBuffer buf = new StringBuffer(message);
					
					TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
					
					message = buf.toString();
					
					messages.addElement(new String[]{message, "out"});
				}
			}

			// entrycount is reset for each algorithm and stays 0 when the file is skipped.
			DigestResult logEntry = new DigestResult(targetCopy, 2, status, fileoutcome, entrycount, null);
			results.addElement(logEntry);
		}
		
		return operations;
	}

	/**
	 * Same flow as writeChecksumFiles, but each line uses the BSD layout, algorithm (name) = hex,
	 * and the result carries a different second constructor argument.
	 */
	@SuppressWarnings("boxing")
	public static int writeBsdChecksumFiles(	FileObject target, Vector targets, 
										Vector entries, Vector results,
										Vector algorithms, Vector targetNames, boolean overwrite, 
										String checksumdir, Vector messages, boolean verbose, 
										String fileoutcome, VFSConnection vfscon)
	{
		int operations = 0;
		int entrycount = 0;
		final String aMsg = fileoutcome;
		int status=0;
		
		String seps = System.getProperty("file.separator"); //$NON-NLS-1$
		
		int entrysize = algorithms.size();
		for (int i = 0; i < entrysize; i++)
		{
			entrycount = 0;
			fileoutcome = aMsg;
			String algorithm = (String) algorithms.elementAt(i);
			String targetName = (String) targetNames.elementAt(i);
			
			FileObject targetCopy = null;
			
			try { targetCopy = getManagerNetwork().resolveFile(target+seps+checksumdir+targetName,vfscon); }
			catch (Exception e) { return 0; }
			
			boolean exists = exists(targetCopy, false);
			
			if (
					(!exists) || (overwrite))
			{
				status = 1;
				try (OutputStream os = targetCopy.getContent().getOutputStream())
				{
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
					
					int len = targets.size();
					for (int j = 0; j < len; j++)
					{
						FileObject listedTarget = (FileObject) targets.elementAt(j);
						DigestEntry entry = DigestCollector.findEntry(entries, listedTarget, algorithm);
						String digest = entry.getHexDigest();
						
						if (digest != null)
						{
							String filename = listedTarget.getName().getBaseName();
							
							// One line per target with a hex digest, so three targets with digests
							// give three lines and an entry count of 3.
							bw.write(algorithm + " (" + filename + ") = " + digest + "\n");
							entrycount++;
						}
					}
					
					bw.flush();
					os.close();
					
					setLastModified(targetCopy, (new java.util.Date()).getTime());
					
					if (messages != null)
					{
						String message = MessageBundle.getString(DigestWriter.class, "WRITTEN_URL_MSG");
						StringBuffer buf = new StringBuffer(message);
						
						TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
						
						message = buf.toString();
						
						messages.addElement(new String[]{message, "out"});
					}
				}
				catch (Exception ex)
				{
					status = 2;
					fileoutcome = MessageBundle.getString(DigestWriter.class, "UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)", ex.getClass().getSimpleName());
					if (messages != null)
					{
						String message = MessageBundle.getString(DigestWriter.class, "URL_ERROR_MSG");
						StringBuffer buf = new StringBuffer(message);
						
						TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
						
						message = buf.toString();
						
						messages.addElement(new String[]{message, "err"});
					}
				}
				operations++;
			}
			else
			{
				status = 3;
				fileoutcome = MessageBundle.getString(DigestWriter.class, "IGNORED_URL_EXISTS");
				
				if ((messages != null) && (verbose))
				{
					String message = MessageBundle.getString(DigestWriter.class, "IGNORED_URL_EXISTS_MSG");
					StringBuffer buf = new StringBuffer(message);
					
					TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
					
					message = buf.toString();
					
					messages.addElement(new String[]{message, "out"});
				}
			}

			DigestResult logEntry = new DigestResult(targetCopy, 4, status, fileoutcome, entrycount, null);
			results.addElement(logEntry);
		}
		
		return operations;
	}

	/**
	 * Writes one XML summary covering all listed targets to target/checksumdir/targetName, with
	 * relative paths computed from the summary's parent folder. Unlike the single-file writers,
	 * operations is set to 1 only after a successful write. The result's count is the number of
	 * digest and pgpsig elements that writeSummary emitted.
	 */
	@SuppressWarnings("boxing")
	public static int writeSummaryFiles(	FileObject target, Vector targets, 
									Vector entries, Vector results,
									boolean overwrite, String checksumdir,
									String targetName, boolean includeAbsoluteTargets, 
									String hashFormat, String comment,
									Vector messages, boolean verbose, 
									String urlTemplate, boolean includePGPSignatures,
									boolean includePGPKeyId, boolean includePGPKeyName,
									boolean includePGPKeyEmail, boolean includePGPKeyUrl, String fileoutcome,
									PgpKeyRing pgpKeyRing, VFSConnection vfscon)
	{
		int operations = 0;
		int entrycount = 0;
		int status=0;
		
		String seps = System.getProperty("file.separator"); //$NON-NLS-1$
		
		int len = targets.size();
		// writeSummary takes an array, so the vector is copied in order; every element must be a
		// FileObject or the cast throws.
		FileObject[] targetArray = new FileObject[len];
		for (int i = 0; i < len; i++)
		{
			targetArray[i] = (FileObject) targets.elementAt(i);
		}
		
		FileObject targetCopy = null;
		
		// A resolution failure returns 0 without adding a result.
		try { targetCopy = getManagerNetwork().resolveFile(target+seps+checksumdir+targetName,vfscon); }
		catch (Exception e) { return 0; }
		
		boolean exists = exists(targetCopy, false);
		
		if (
				(!exists) || (overwrite))
		{
			status = 1;
			try (OutputStream os = targetCopy.getContent().getOutputStream())
			{
				
				entrycount = writeSummary(	os, targetArray, entries, includeAbsoluteTargets, targetCopy.getParent(),
											hashFormat, comment, urlTemplate, 
											includePGPSignatures, 
											includePGPKeyId, includePGPKeyName,
											includePGPKeyEmail, includePGPKeyUrl,
											pgpKeyRing);
					
				os.close();
				
				// No option to copy a target's time here either; the combined summary always gets
				// the current time.
				setLastModified(targetCopy, (new java.util.Date()).getTime());
				
				if (messages != null)
				{
					String message = MessageBundle.getString(DigestWriter.class, "WRITTEN_URL_MSG");
					StringBuffer buf = new StringBuffer(message);
					
					TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
					
					message = buf.toString();
					
					messages.addElement(new String[]{message, "out"});
				}
				// Set only on success; a failure leaves operations at 0 while still recording
				// status 2.
				operations = 1;
			}
			catch (Exception ex)
			{
				status = 2;
				fileoutcome = MessageBundle.getString(DigestWriter.class, "UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)", ex.getClass().getSimpleName());
				if (messages != null)
				{
					String message = MessageBundle.getString(DigestWriter.class, "URL_ERROR_MSG");
					StringBuffer buf = new StringBuffer(message);

					TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
					
					message = buf.toString();
					
					messages.addElement(new String[]{message, "err"});
				}
			}
		}
		else
		{
			status = 3;
			fileoutcome = MessageBundle.getString(DigestWriter.class, "IGNORED_URL_EXISTS");
			
			if ((messages != null) && (verbose))
			{
				String message = MessageBundle.getString(DigestWriter.class, "IGNORED_URL_EXISTS_MSG");
				StringBuffer buf = new StringBuffer(message);
				
				TextUtils.replace(buf, "%url%", getDisplayURIUsernameOnly(targetCopy, null));
				
				message = buf.toString();
				
				messages.addElement(new String[]{message, "out"});
			}
		}
			
		// If writeSummary throws, entrycount stays 0; if closing or timestamping fails afterwards,
		// the count already returned is kept.
		DigestResult logEntry = new DigestResult(targetCopy, 8, status, fileoutcome, entrycount, null);
		results.addElement(logEntry);

		return operations;
	}
}
