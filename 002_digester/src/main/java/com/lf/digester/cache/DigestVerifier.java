/*
 * Checks a digest file reached through a VFS URL and, if it can be read, parses it into
 * DigestEntry objects that go into a shared result list. verifyUrl probes the URL, rejects
 * URL-only mode, non-files, missing and unreadable targets and unwanted extensions, then hands off
 * by mode to one of three parsers: an XML manifest reader, a PGP signature reader, or a GNU/BSD
 * checksum-list reader. Each parser reads through VFSUtils.openCachedURL, gathers entries in a
 * local vector and copies them into the caller's verifiedEntries and urlsTable only when nothing
 * failed. Each one returns a DigestResult carrying a format code, a status code, a message and a
 * count. Progress text goes into msgV as {text, "out"|"err"} pairs.
 */
package com.lf.digester.cache;

import com.lf.commons.crypto.PgpUtils;
import com.lf.commons.crypto.digest.Algorithms;
import com.lf.commons.text.TextUtils;
import com.lf.commons.util.ByteConverter;
import com.lf.digester.cache.check.UrlMessages;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.cache.model.DigestResult;
import com.lf.digester.core.MessageBundle;
import com.lf.vfslib.net.VFSUtils;

import java.beans.Beans;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;
import org.bouncycastle.openpgp.PGPSignature;

// simple wrapper for verification URLs
public class DigestVerifier {

	/**
	 * All members are static, so outside a design-time tool (Beans.isDesignTime) creating an
	 * instance always throws.
	 */
	public DigestVerifier() throws InstantiationException {
		// ensure this cannot be instanced
		if (Beans.isDesignTime())
			return;
		throw new InstantiationException("Do not use this constructor!");
	}

	// checks a digest URL and hands it to the parser for its type
	public static DigestResult verifyUrl(final FileObject inputUrl,
			final Vector verifiedEntries, final Hashtable urlsTable,
			final int mode, final boolean progressEnabled, final Vector msgV,
			final String defaultAlgorithm, final boolean isHexEncoded,
			final boolean isAlgoEncoded, final TreeMap urlCache,
			final long cacheTimeOut, final boolean matchesExt,
			final String pgpExt, final boolean strictParse,
			final String resultComment) {

		// check for a plain file
		boolean urlIsFile = false;
		// Each probe swallows its own exception and leaves its flag false, so a URL whose
		// existence cannot be checked is reported as missing rather than aborting the call.
		try {
			urlIsFile = inputUrl.getType().equals(FileType.FILE);
		} catch (Exception e) {
		}

		boolean urlExists = false;
		try {
			urlExists = inputUrl.exists();
		} catch (Exception e) {
		}
		boolean urlCanRead = false;
		try {
			urlCanRead = inputUrl.isReadable();
		} catch (Exception e) {
		}

		// if pointing to a URL, complain
		DigestResult dRes = null;
		// The branches are ordered: mode 100 wins before any file check, then non-file types, then
		// missing, then unreadable, and only a readable regular file can reach a parser. The
		// rejections use status 2 with an "err" message, except mode 100 and ignored extensions,
		// which use status 3 with an "out" message.
		if (mode == 100) {
			final String cTxt = MessageBundle.getMessage(UrlMessages.class,
					"COMMENT_URL_NO_DIGEST");
			dRes = new DigestResult(inputUrl, mode,
					3, cTxt, 0, null);
			if (progressEnabled) {
				final String mTxt = MessageBundle.formatMessage(UrlMessages.class,
						"COMMENT_URL_NO_DIGEST_MSG", new String[] { "(%url%)" },
						new String[] { VFSUtils.getDisplayURIUsernameOnly(
								inputUrl, null) });
				msgV.addElement(new String[] { mTxt, "out" });
			}
		} else if (urlExists && !urlIsFile) { // refuse file types that are not regular files
			// urlExists is true here, so this branch catches directories and other non-regular
			// types; a missing path falls through to the next branch.
			final String cTxt = MessageBundle.getMessage(UrlMessages.class,
					"COMMENT_URL_NO_FILE");
			dRes = new DigestResult(inputUrl, mode,
					2, cTxt, 0, null);
			if (progressEnabled) {
				final String mTxt = MessageBundle.formatMessage(UrlMessages.class,
						"COMMENT_URL_NO_FILE_MSG", new String[] { "(%url%)" },
						new String[] { VFSUtils.getDisplayURIUsernameOnly(
								inputUrl, null) });
				msgV
						.addElement(new String[] { mTxt, "err" });
			}
		} else if (!urlExists) {
			// missing
			final String cTxt = MessageBundle.getMessage(UrlMessages.class,
					"COMMENT_URL_NOT_EXIST");
			dRes = new DigestResult(inputUrl, mode,
					2, cTxt, 0, null);
			if (progressEnabled) {
				final String mTxt = MessageBundle.formatMessage(UrlMessages.class,
						"COMMENT_URL_NOT_EXIST_MSG", new String[] { "(%url%)" },
						new String[] { VFSUtils.getDisplayURIUsernameOnly(
								inputUrl, null) });
				msgV
						.addElement(new String[] { mTxt, "err" });
			}
		} else if (!urlCanRead) {
			// cannot read
			final String cTxt = MessageBundle.getMessage(UrlMessages.class,
					"COMMENT_URL_CANNOT_READ");
			dRes = new DigestResult(inputUrl, mode,
					2, cTxt, 0, null);
			if (progressEnabled) {
				final String mTxt = MessageBundle.formatMessage(UrlMessages.class,
						"COMMENT_URL_CANNOT_READ_MSG", new String[] { "(%url%)" },
						new String[] { VFSUtils.getDisplayURIUsernameOnly(
								inputUrl, null) });
				msgV
						.addElement(new String[] { mTxt, "err" });
			}
		} else {
			// matchesExt is worked out by the caller; when it is false the file is skipped without
			// being opened.
			if (matchesExt) {
				// process the file according to its preferred type
				if (mode == 1) {
					// Mode 1 selects the XML parser, mode 3 the PGP parser, and any other mode the
					// checksum list. When progress is off the parsers get a null msgV, which is
					// why each of them tests msgV before adding text.
					dRes = DigestVerifier.parseXmlManifest(inputUrl,
							verifiedEntries, urlsTable, progressEnabled ? msgV : null,
							urlCache, cacheTimeOut, strictParse, resultComment);
				} else if (mode == 3) {
					dRes = parsePgpSignatures(inputUrl, verifiedEntries, pgpExt,
							urlsTable, progressEnabled ? msgV : null, urlCache,
							cacheTimeOut, resultComment);
				} else {
					dRes = parseChecksumList(inputUrl, verifiedEntries,
							urlsTable, defaultAlgorithm, isHexEncoded, isAlgoEncoded, progressEnabled ? msgV
									: null, urlCache, cacheTimeOut, resultComment);
				}
			} else { // refuse all other file extensions
				final String cTxt = MessageBundle.getMessage(UrlMessages.class,
						"COMMENT_URL_IGNORED_TYPE");
				dRes = new DigestResult(inputUrl, mode,
						3, cTxt, 0, null);
				if (progressEnabled) {
					final String mTxt = MessageBundle.formatMessage(UrlMessages.class,
							"COMMENT_URL_IGNORED_TYPE_MSG", new String[] { "(%url%)" },
							new String[] { VFSUtils.getDisplayURIUsernameOnly(
									inputUrl, null) });
					msgV.addElement(new String[] { mTxt, "out" });
				}
			}
		}

		return dRes;
	}

	// parser for simple checklists - this will populate the entries as
	// required
	public static DigestResult parseChecksumList(final FileObject inputUrl,
			final Vector verifiedEntries, final Hashtable urlsTable,
			String defaultAlgorithm, final boolean isHexEncoded,
			final boolean isAlgoEncoded, final Vector msgV,
			final TreeMap urlCache, final long cacheTimeOut, final String resultComment) {
		// prepare to scan
		// note: we require the format to conform to GNU or BSD checksums
		String failMsg = resultComment;
		// failCode 1 means success and is the only value that lets entries reach the shared lists.
		// newFormat stays 100 until a line is recognised, so an empty or all-blank file returns
		// 100 with failCode 1 and parsed 0.
		int failCode = 1;
		int newFormat = 100;
		int parsed = 0;

		// setup
		final String gnuPattern = "^([A-Fa-f0-9]+)([ ]+[\\* ]?)(.+)$";
		// Both patterns are anchored, so replacing the match with "" leaves an empty string only
		// when the whole line matches. GNU: "ab12 *pkg.zip" gives digest "ab12" and name
		// "pkg.zip", and the "*" or extra space belongs to group 2. BSD: "SHA256 (pkg.zip) = ab12"
		// gives algorithm "SHA256", name "pkg.zip" and digest "ab12".
		final String bsdPattern = "^([A-Za-z0-9\\-]+)[ ]+[\\(](.+)[\\)][ ]+[\\=][ ]+([A-Fa-f0-9]+)$";

		// prep storage
		final Vector<DigestEntry> parsedEntries = new Vector<>(0);

		// open the stream
		InputStream inStr = null;
		LineNumberReader dReader = null;
		try {

			// open
			inStr = VFSUtils.openCachedURL(inputUrl, urlCache,
					cacheTimeOut);
			// LineNumberReader is used only for readLine here. InputStreamReader without a charset
			// decodes with the platform default.
			dReader = new LineNumberReader(new InputStreamReader(inStr));

			// read checksums
			String line = null;

			// process
			while ((line = dReader.readLine()) != null) {
				// skip blank lines
				if (line.trim().isEmpty())
					continue;

				// These are reset on every line, so a failed line cannot reuse values from the
				// line before it.
				String svDigest = null;
				String svDlFile = null;
				byte[] parsedDigest = null;
				FileObject actualUrl = null;
				DigestEntry svDigestEntry = null;

				// hex digest followed by the file name
				if (isHexEncoded && line.replaceFirst(gnuPattern, "").isEmpty()) {
					// The GNU form is tried first, and only when isHexEncoded is set. A line that
					// also fits the BSD form but not this one falls through to the BSD branch.
					svDigest = line.replaceFirst(gnuPattern, "$1");
					svDlFile = line.replaceFirst(gnuPattern, "$3");
					// The file name is resolved against the folder that holds the checksum file,
					// so "sub/a.bin" in dir/sums.txt points at dir/sub/a.bin.
					actualUrl = VFSUtils.getRelativeFileURL(null, inputUrl
							.getParent(), svDlFile);
					// test composition
					if (svDigest.length() % 2 == 0) {
						// good
						parsed++;
					} else {
						// An odd digest length cannot split into whole bytes for ByteConverter.
						// The line stops the whole scan: parsed drops to 0, status becomes 2, and
						// nothing gathered so far is copied out.
						failMsg = MessageBundle.getMessage(DigestFileChecker.class,
								"ERROR_INVALID_HEX");
						failCode = 2;
						parsed = 0;
						if (msgV != null) {
							final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
									"ERROR_INVALID_HEX_MSG_URL");
							StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
							TextUtils.replace(mTxtBuffer, "%url%",
									VFSUtils.getDisplayURIUsernameOnly(
											inputUrl, null));
							final String mTxt = mTxtBuffer.toString();
							msgV
									.addElement(new String[] { mTxt, "err" });
						}
						break;
					}

					// Formats 1 and 2 are GNU and 3 and 4 are BSD, so a GNU line after a BSD line
					// fails as mixed. Trace: after the first GNU line parsed is 1, and if that
					// line names the file this checksum file belongs to, newFormat is 1. A second
					// GNU line makes parsed 2 and sets newFormat to 2, so format 1 survives only
					// for a single-line file.
					if (newFormat != 3 && newFormat != 4) {
						// only one - check a simple one liner equal to the
						// URL
						if (parsed == 1 && DigestCollector.isDigestFileOf(
								inputUrl, actualUrl)) {
							newFormat = 1;
						} else {
							newFormat = 2;
						}
					} else {
						failMsg = MessageBundle.getMessage(DigestFileChecker.class,
								"ERROR_MIXED_FORMATS");
						failCode = 2;
						parsed = 0;
						if (msgV != null) {
							final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
									"ERROR_MIXED_FORMATS_MSG_URL");
							StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
							TextUtils.replace(mTxtBuffer, "%url%",
									VFSUtils.getDisplayURIUsernameOnly(
											inputUrl, null));
							final String mTxt = mTxtBuffer.toString();
							msgV
									.addElement(new String[] { mTxt, "err" });
						}
						break;
					}

					// The entry keeps both the decoded bytes and the original hex text. The
					// algorithm is the caller's default, or the last BSD algorithm, because that
					// branch overwrites the parameter.
					parsedDigest = ByteConverter.toBytes(svDigest);
					svDigestEntry = new DigestEntry(null, actualUrl,
							defaultAlgorithm, parsedDigest, svDigest, 0L,
							1, "", null, -1L, -1L);

					// store
					parsedEntries.addElement(svDigestEntry);

				} else if (isAlgoEncoded && line.replaceFirst(bsdPattern, "").isEmpty()) {
					// algorithm, file name and hex digest
					defaultAlgorithm = line.replaceFirst(bsdPattern, "$1");
					// Group 1 replaces defaultAlgorithm for this entry. Groups 2 and 3 come out in
					// the reverse order from the GNU form.
					svDigest = line.replaceFirst(bsdPattern, "$3");
					svDlFile = line.replaceFirst(bsdPattern, "$2");
					actualUrl = VFSUtils.getRelativeFileURL(null, inputUrl
							.getParent(), svDlFile);

					// check algorithm is supported
					final boolean algorithmSupported = Algorithms.isSupported(defaultAlgorithm);

					// test composition
					if (!algorithmSupported) {
						// The algorithm name from the line is put into the message so the user
						// sees which one was rejected. An unsupported algorithm ends the scan like
						// any other bad line.
						failMsg = MessageBundle.getMessage(DigestFileChecker.class,
								"ERROR_UNSUPPORTED_ALGO").replaceAll(
								"(%algo%)", defaultAlgorithm);
						failCode = 2;
						parsed = 0;
						if (msgV != null) {
							final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
									"ERROR_UNSUPPORTED_ALGO_MSG_URL");
							StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
							TextUtils.replace(mTxtBuffer, "%url%",
									VFSUtils.getDisplayURIUsernameOnly(
											inputUrl, null));
							final String mTxt = mTxtBuffer.toString();
							msgV
									.addElement(new String[] { mTxt, "err" });
						}
						break;
					}

					if (svDigest.length() % 2 == 0) {
						// good
						parsed++;
					} else {
						failMsg = MessageBundle.getMessage(DigestFileChecker.class,
								"ERROR_INVALID_HEX");
						failCode = 2;
						parsed = 0;
						if (msgV != null) {
							final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
									"ERROR_INVALID_HEX_MSG_URL");
							StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
							TextUtils.replace(mTxtBuffer, "%url%",
									VFSUtils.getDisplayURIUsernameOnly(
											inputUrl, null));
							final String mTxt = mTxtBuffer.toString();
							msgV
									.addElement(new String[] { mTxt, "err" });
						}
						break;
					}

					// This mirrors the GNU bookkeeping: 3 is a single BSD line that names this
					// file's target, 4 is any other BSD list, and meeting format 1 or 2 here fails
					// as mixed.
					if (newFormat != 1 && newFormat != 2) {
						// only one - check a simple one liner equal to the
						// URL
						if (parsed == 1 && DigestCollector.isDigestFileOf(
								inputUrl, actualUrl)) {
							newFormat = 3;
						} else {
							newFormat = 4;
						}
					} else {
						failMsg = MessageBundle.getMessage(DigestFileChecker.class,
								"ERROR_MIXED_FORMATS");
						failCode = 2;
						parsed = 0;
						if (msgV != null) {
							final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
									"ERROR_MIXED_FORMATS_MSG_URL");
							StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
							TextUtils.replace(mTxtBuffer, "%url%",
									VFSUtils.getDisplayURIUsernameOnly(
											inputUrl, null));
							final String mTxt = mTxtBuffer.toString();
							msgV
									.addElement(new String[] { mTxt, "err" });
						}
						break;
					}

					parsedDigest = ByteConverter.toBytes(svDigest);
					DigestEntry entry = new DigestEntry(null, actualUrl,
							defaultAlgorithm, parsedDigest, svDigest, 0L,
							1, "", null, -1L, -1L);

					// store
					parsedEntries.addElement(entry);
				} else {
					// A line that matches neither enabled form ends the scan. With both
					// isHexEncoded and isAlgoEncoded false, every non-blank line lands here.
					failMsg = MessageBundle.getMessage(DigestFileChecker.class,
							"ERROR_UNKNOWN_FORMAT_URL");
					failCode = 2;
					parsed = 0;
					if (msgV != null) {
						final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
								"ERROR_UNKNOWN_FORMAT_MSG_URL");
						StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
						TextUtils.replace(mTxtBuffer, "%url%", VFSUtils
								.getDisplayURIUsernameOnly(inputUrl, null));
						final String mTxt = mTxtBuffer.toString();
						msgV
								.addElement(new String[] { mTxt, "err" });
					}
					break;
				}

			}

			// successful completion?
			if (failCode == 1) {
				// add to the master list
				for (DigestEntry entry : parsedEntries) {
					// add
					verifiedEntries.addElement(entry);
					// Each entry is keyed to the checksum file it came from so later steps can
					// trace it back. Copying happens only after the whole file has parsed, so a
					// failing file adds nothing.
					urlsTable.put(entry, inputUrl);
				}

				if (msgV != null) {
					final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
							"CHECKED_URL_MSG");
					StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
					TextUtils.replace(mTxtBuffer, "%url%", VFSUtils
							.getDisplayURIUsernameOnly(inputUrl, null));
					final String mTxt = mTxtBuffer.toString();
					msgV
							.addElement(new String[] { mTxt, "out" });
				}
			}
		} catch (Exception e) {
			// Any exception from opening, reading or URL resolution becomes status 2 with the
			// exception's simple class name in the message. newFormat keeps whatever value it had
			// reached.
			failCode = 2;
			failMsg = MessageBundle.getMessage(DigestFileChecker.class,
					"UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)",
					e.getClass().getSimpleName());
			if (msgV != null) {
				final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
						"URL_READ_ERROR_MSG");
				StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
				TextUtils.replace(mTxtBuffer, "%url%", VFSUtils.getDisplayURIUsernameOnly(
						inputUrl, null));
				final String mTxt = mTxtBuffer.toString();
				msgV.addElement(new String[] { mTxt, "err" });
			}
		} finally {
			// release resources
			parsedEntries.removeAllElements();
			// Clearing parsedEntries empties only the local vector; the entry objects already
			// added to verifiedEntries stay there.
			if (inStr != null) {
				try {
					inStr.close();
				} catch (Exception e) {
				}
			}
		}

		// parsed is the number of entries accepted, or 0 after any failure.
		return new DigestResult(inputUrl, newFormat, failCode, failMsg,
				parsed, null);
	}

	// parser for pgp sigs - this will populate the entries as required
	public static DigestResult parsePgpSignatures(final FileObject inputUrl,
			final Vector verifiedEntries, final String urlExtensions,
			final Hashtable urlsTable, final Vector msgV,
			final TreeMap urlCache, final long cacheTimeOut,
			final String resultComment) {

		// The format code is always 5 for signature files, whatever the parse outcome.
		String failMsg = resultComment;
		int failCode = 1;
		final int newFormat = 5;
		int parsed = 0;

		// Used to turn each re-encoded binary signature into the string stored in its entry.
		final String encodingUsed = "UTF-8";

		// prep storage
		final Vector<DigestEntry> parsedEntries = new Vector<>(0);

		// open the stream
		InputStream inStr = null;
		Vector<String> pgpSigsV = null;
		PGPSignature[] pgpSigsA = null;
		try {

			// open
			inStr = VFSUtils.openCachedURL(inputUrl, urlCache,
					cacheTimeOut);

			// read sigs
			pgpSigsV = PgpUtils.readSignatureBlocks(inStr);

			// Reading the signature blocks uses up the stream, so it is closed and reopened before
			// trying the second reader. For example, a file with no block text gets read again by
			// readSignatures.
			if (pgpSigsV.isEmpty()) {
				// no data from extractor - expected to be detached sigs
				// reopen stream and use the detached sig extractor
				inStr.close();
				inStr = VFSUtils
						.openCachedURL(inputUrl, urlCache, cacheTimeOut);
				pgpSigsA = PgpUtils.readSignatures(inStr);
			}

			// detect the signed file
			String fileUrl = stripSuffix(inputUrl, urlExtensions);
			FileObject actualUrl = null;
			// Stripping a listed extension names the signed file next to the signature. With
			// pgpExt ".asc .sig", "tool.tar.gz.asc" gives "tool.tar.gz" in the same folder.
			if (fileUrl != null) {
				actualUrl = VFSUtils.getRelativeFileURL(null, inputUrl
						.getParent(), fileUrl);
			}
			DigestEntry svDigestEntry = null;

			// fall back to the signature file itself
			if (actualUrl == null) {
				// When no extension matches or the relative URL cannot be built, entries point at
				// the signature file itself.
				actualUrl = inputUrl;
			}

			// parse in them all
			if (!pgpSigsV.isEmpty()) {
				// Each block becomes one entry with algorithm "PGPSIG". Its text is also stored as
				// bytes through ByteConverter, so a file with three blocks yields parsed 3.
				for (String s : pgpSigsV) {
					svDigestEntry = new DigestEntry(null, actualUrl, "PGPSIG",
							ByteConverter.toBytes(s), s, 0L,
							1, "", null, -1L, -1L);
					parsedEntries.addElement(svDigestEntry);
					parsed++;
				}
			} else if (pgpSigsA != null && pgpSigsA.length >= 1) {
				for (PGPSignature s : pgpSigsA) {
					// Binary signatures are encoded into a byte form, then read as UTF-8 text so
					// they are stored the same way as the block path.
					byte[] tBA = PgpUtils.encode(s, true, null);
					String str = new String(tBA, encodingUsed);
					svDigestEntry = new DigestEntry(null, actualUrl, "PGPSIG",
							ByteConverter.toBytes(str), str, 0L,
							1, "", null, -1L, -1L);
					parsedEntries.addElement(svDigestEntry);
					parsed++;
				}
			} else {
				// no idea what to make of these
				failMsg = MessageBundle.getMessage(DigestFileChecker.class,
						"ERROR_UNKNOWN_FORMAT_PGP_URL");
				// Neither reader found anything, so the file fails with status 2 and contributes
				// no entries.
				failCode = 2;
				parsed = 0;
				if (msgV != null) {
					final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
							"ERROR_UNKNOWN_FORMAT_PGP_MSG_URL");
					StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
					TextUtils.replace(mTxtBuffer, "%url%", VFSUtils
							.getDisplayURIUsernameOnly(inputUrl, null));
					final String mTxt = mTxtBuffer.toString();
					msgV
							.addElement(new String[] { mTxt, "err" });
				}
			}

			// successful completion?
			if (failCode == 1) {
				// add to the master list
				for (DigestEntry entry : parsedEntries) {

					// add
					verifiedEntries.addElement(entry);
					// As with checksum lists, entries reach the shared lists only after every
					// signature in the file has been handled.
					urlsTable.put(entry, inputUrl);
				}

				if (msgV != null) {
					final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
							"CHECKED_FILE_MSG_URL");
					StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
					TextUtils.replace(mTxtBuffer, "%url%", VFSUtils
							.getDisplayURIUsernameOnly(inputUrl, null));
					final String mTxt = mTxtBuffer.toString();
					msgV
							.addElement(new String[] { mTxt, "out" });
				}
			}
		} catch (Exception e) {
			failCode = 2;
			failMsg = MessageBundle.getMessage(DigestFileChecker.class,
					"UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)",
					e.getClass().getSimpleName());
			if (msgV != null) {
				final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
						"URL_READ_ERROR_MSG");
				StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
				TextUtils.replace(mTxtBuffer, "%url%", VFSUtils.getDisplayURIUsernameOnly(
						inputUrl, null));
				final String mTxt = mTxtBuffer.toString();
				msgV.addElement(new String[] { mTxt, "err" });
			}
		} finally {
			// release resources
			parsedEntries.removeAllElements();
			if (pgpSigsV != null) {
				pgpSigsV.removeAllElements();
			}
			if (inStr != null) {
				try {
					inStr.close();
				} catch (Exception e) {
				}
			}
		}

		// parsed counts signatures accepted, or 0 after a failure.
		return new DigestResult(inputUrl, newFormat, failCode, failMsg,
				parsed, null);
	}

	// XML parser for manifests
	public static DigestResult parseXmlManifest(final FileObject inputUrl,
			final Vector verifiedEntries, final Hashtable urlsTable,
			final Vector msgV, final TreeMap urlCache, final long cacheTimeOut,
			final boolean strictParse, final String resultComment) {

		// prepare to scan
		String failMsg = resultComment;
		// newFormat stays 100 unless readEntries succeeds, so every XML failure returns 100.
		int failCode = 1;
		int newFormat = 100;
		int parsed = 0;

		// prep storage
		Vector<DigestEntry> parsedEntries = null;

		// open the stream
		InputStream inStr = null;
		try {

			XmlManifestParser xmlParser = new XmlManifestParser();

			// open stream and feed it in
			inStr = VFSUtils.openCachedURL(inputUrl, urlCache,
					cacheTimeOut);
			// The whole document is parsed before any check. isDigestXml and getVersion below read
			// the parser's state after this call.
			xmlParser.parse(inStr);

			// check
			if (xmlParser.isDigestXml()) {
				// check version is supported -
				// only schema versions 1.0 and 1.1
				String svVersion = xmlParser.getVersion();
				// Only the exact strings "1.0" and "1.1" pass. A missing version, such as null,
				// goes to the unsupported branch.
				if (svVersion != null
						&& (svVersion.equals("1.0") || svVersion.equals("1.1"))) {
					// proceed
					FileObject parentUrl = VFSUtils
							.getParent(inputUrl);

					parsedEntries = new Vector<>(0);
					// Entries are collected into a local vector and only copied into the shared
					// lists when readEntries returns no error string.
					String parseError = xmlParser.readEntries(true, parentUrl, parsedEntries, strictParse,
							false);
					if (parseError == null) {
						for (DigestEntry entry : parsedEntries) {
							// add
							verifiedEntries.addElement(entry);
							urlsTable.put(entry, inputUrl);
							// parsed counts each top-level entry plus its components, so two
							// entries, one of them with three components, give parsed 5.
							parsed++;
							// sub components
							Vector svComponents = entry.getComponents();
							if (svComponents != null) {
								// add to running count
								parsed += svComponents.size();
							}
						}

						// if only one is seen - check a simple one liner
						// equal to the URL
						int entryCount = xmlParser.getFileCount();
						FileObject firstUrl = xmlParser
								.getFirstFile(parentUrl);
						// Format 7 is a manifest listing exactly one file that this manifest
						// belongs to; anything else is 8. getFileCount comes from the parser and
						// may differ from the number of entries copied.
						if ((entryCount == 1)
								&& DigestCollector.isDigestFileOf(
										inputUrl, firstUrl)) {
							newFormat = 7;
						} else {
							newFormat = 8;
						}

						if (msgV != null) {
							final String mTxtTemplate = MessageBundle.getMessage(
									DigestFileChecker.class, "CHECKED_URL_MSG");
							StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
							TextUtils.replace(mTxtBuffer, "%url%",
									VFSUtils.getDisplayURIUsernameOnly(
											inputUrl, null));
							final String mTxt = mTxtBuffer.toString();
							msgV.addElement(new String[] { mTxt, "out" });
						}
					} else {
						// The error text from readEntries becomes the result message in place of
						// resultComment.
						failMsg = parseError;
						failCode = 2;
						parsed = 0;
						if (msgV != null) {
							final String mTxtTemplate = MessageBundle.getMessage(
									DigestFileChecker.class,
									"ERROR_INVALID_XML_MSG_URL");
							StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
							TextUtils.replace(mTxtBuffer, "%url%",
									VFSUtils.getDisplayURIUsernameOnly(
											inputUrl, null));
							final String mTxt = mTxtBuffer.toString();
							msgV
									.addElement(new String[] { mTxt, "err" });
						}
					}
				} else {
					// this version is not supported
					failMsg = MessageBundle.getMessage(DigestFileChecker.class,
							"ERROR_UNSUPPORTED_VERSION").replaceAll(
							"(%version%)", Matcher.quoteReplacement(String.valueOf(svVersion)));
					// String.valueOf turns a null version into "null", and quoteReplacement keeps
					// a "$" or "\" in the version from being taken as a group reference by
					// replaceAll.
					failCode = 2;
					parsed = 0;
					if (msgV != null) {
						final String mTxtTemplate = MessageBundle.getMessage(
								DigestFileChecker.class,
								"ERROR_UNSUPPORTED_VERSION_MSG_URL");
						StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
						TextUtils.replace(mTxtBuffer, "%url%", VFSUtils
								.getDisplayURIUsernameOnly(inputUrl, null));
						final String mTxt = mTxtBuffer.toString();
						msgV
								.addElement(new String[] { mTxt, "err" });
					}
				}
			} else {
				failMsg = MessageBundle.getMessage(DigestFileChecker.class,
						"ERROR_UNKNOWN_FORMAT_XML_URL");
				// The stream parsed, but it is not a digest manifest.
				failCode = 2;
				parsed = 0;
				if (msgV != null) {
					final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
							"ERROR_UNKNOWN_FORMAT_XML_MSG_URL");
					StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
					TextUtils.replace(mTxtBuffer, "%url%", VFSUtils
							.getDisplayURIUsernameOnly(inputUrl, null));
					final String mTxt = mTxtBuffer.toString();
					msgV
							.addElement(new String[] { mTxt, "err" });
				}
			}
		} catch (Exception e) {
			failCode = 2;
			failMsg = MessageBundle.getMessage(DigestFileChecker.class,
					"UNEXPECTED_ERROR_CLASS").replaceAll("(%class%)",
					e.getClass().getSimpleName());
			if (msgV != null) {
				final String mTxtTemplate = MessageBundle.getMessage(DigestFileChecker.class,
						"URL_READ_ERROR_MSG");
				StringBuffer mTxtBuffer = new StringBuffer(mTxtTemplate);
				TextUtils.replace(mTxtBuffer, "%url%", VFSUtils.getDisplayURIUsernameOnly(
						inputUrl, null));
				final String mTxt = mTxtBuffer.toString();
				msgV.addElement(new String[] { mTxt, "err" });
			}
		} finally {
			// release resources
			if (parsedEntries != null) {
				// parsedEntries is created only once the version has been accepted, so it may
				// still be null here.
				parsedEntries.removeAllElements();
			}
			if (inStr != null) {
				try {
					inStr.close();
				} catch (Exception e) {
				}
			}
		}

		return new DigestResult(inputUrl, newFormat, failCode, failMsg,
				parsed, null);
	}

	// strip the first matching extension from the file name
	private static String stripSuffix(FileObject inputUrl,
			String urlExtensions) {
		// A null or blank extension list means no file name can be derived, and the caller then
		// falls back to the signature file.
		if (urlExtensions == null || urlExtensions.trim().isEmpty()) {
			return null;
		}

		String fileUrl = null;
		try {
			// separate
			String[] extList = urlExtensions.split("[ ]");
			// Only the last path segment is matched, so the stripped name is relative to the
			// signature's folder.
			String fileName = inputUrl.getName().getBaseName();
			for (String ext : extList) {
				// Extensions are tried in list order and the first suffix that fits wins. With
				// ".gz.asc .asc", "a.tar.gz.asc" becomes "a.tar" rather than "a.tar.gz".
				if (fileName.endsWith(ext)) {
					fileUrl = fileName.substring(0, fileName.length()
							- ext.length());
					break;
				}
			}
		} catch (Exception e) {
		}
		// Null when no extension matched or the name lookup threw.
		return fileUrl;
	}

}
