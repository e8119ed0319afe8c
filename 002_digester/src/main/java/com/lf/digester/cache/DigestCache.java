/*
 * Builds an in-memory index of the digest and signature files found under the target directories.
 * For each target file it then picks the most trusted entry per selected algorithm. The collecting
 * constructor walks each directory with DigestCollector and parses every wanted digest file with
 * DigestFileChecker. It keeps the parsed entries in digestsByFile and the parse result in
 * fileResults, both keyed by the digest file. selectMatching must run before the best-match
 * queries: it rates every entry through assignTrust, fills bestMatches keyed by the target file,
 * and keeps only files that have an entry for every required algorithm. The other public methods
 * read these three tables, print them, or delete digest files on disk according to them.
 */
package com.lf.digester.cache;

import com.lf.commons.i18n.Message;
import com.lf.commons.i18n.Messages;
import com.lf.commons.io.PathUtils;
import com.lf.commons.config.Settings;
import com.lf.commons.task.Monitor;
import com.lf.commons.util.OrderedHashtable;
import com.lf.commons.util.TimeUtils;
import com.lf.commons.util.CommonUtils;
import com.lf.digester.check.UrlTypeDetector;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.cache.model.FileResult;
import com.lf.digester.core.MessageBundle;

import java.beans.Beans;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import lombok.SneakyThrows;

/**
 * Class that represents a cache of collected digest and signature files.
 */
public class DigestCache {

	// The selected digest and signature types.
	protected int[] types = null;
	// Determine if caching should be verbose.
	protected boolean verbose = false;
	// Collector for verbose output
	protected Monitor monitor = null;

	// The collected digests, organised by file
	protected OrderedHashtable digestsByFile = null;
	// The results of the collection
	protected OrderedHashtable fileResults = null;
	// The digests that best match (best trust values)
	protected OrderedHashtable bestMatches = null;

	/**
	 * Constructor.
	 * <p>
	 * <i>Never use this constructor!</i>
	 * 
	 * @exception InstantiationException
	 */
	@Messages(messages = {
			@Message(key = "MSG_DIGESTS_EXIST", text = "Existing digests found for %file%"),
			@Message(key = "MSG_DIGEST", text = "Recycling %algo% digest from %file% (trust=%trust%)"),
			@Message(key = "MSG_REMOVE_OTHER", text = "Removed other format digest file %file%"),
			@Message(key = "MSG_REMOVE_OTHER_ERROR", text = "Digest file (other format) %file% could not be removed"),
			@Message(key = "MSG_REMOVE_ARTIFACT", text = "Removed artifact digest file %file%"),
			@Message(key = "MSG_REMOVE_ARTIFACT_ERROR", text = "Digest file (artifact) %file% could not be removed"),
			@Message(key = "MSG_FILETYPES_GNU_SINGLE", text = "Imported %digests% digest(s) from %files% GNU file(s) per target"),
			@Message(key = "MSG_FILETYPES_GNU_MULTIPLE", text = "Imported %digests% digest(s) from %files% GNU file(s) per directory"),
			@Message(key = "MSG_FILETYPES_BSD_SINGLE", text = "Imported %digests% digest(s) from %files% BSD file(s) per target"),
			@Message(key = "MSG_FILETYPES_BSD_MULTIPLE", text = "Imported %digests% digest(s) from %files% BSD file(s) per directory"),
			@Message(key = "MSG_FILETYPES_PGP_SINGLE", text = "Imported %digests% signatures(s) from %files% signature file(s) per target"),
			@Message(key = "MSG_FILETYPES_XML_SINGLE", text = "Imported %digests% digest(s) from %files% XML file(s) per target"),
			@Message(key = "MSG_FILETYPES_XML_MULTIPLE", text = "Imported %digests% digest(s) from %files% XML file(s) per directory") })
	public DigestCache() throws InstantiationException {
		// Only a design-time bean environment may create a cache this way; everywhere else
		// construction fails. When it succeeds, the three tables stay null.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Canonical constructor.
	 * <p>
	 * This constructor collects checksums and signatures and can be given the
	 * settings that have been configured by the user to control the collection
	 * of files.
	 * <p>
	 * If a monitor is given, messages describe the running state of the
	 * operation or tell the user what is going on.
	 * 
	 * @param targets
	 * @param includeSubdirs
	 * @param selectedAlgorithms
	 * @param verbose
	 * @param settings
	 * @param excludePatterns
	 * @param monitor
	 * @param resultComment
	 */
	@SneakyThrows
	public DigestCache(Vector targets, boolean includeSubdirs,
			int[] selectedAlgorithms, boolean verbose, Settings settings,
			Vector excludePatterns, Monitor monitor,
			String resultComment) {
		super();
		// Assign
		this.types = selectedAlgorithms;
		this.verbose = verbose;
		this.monitor = monitor;
		// Initialise
		digestsByFile = new OrderedHashtable(0);
		// All three tables start empty. bestMatches is filled only by selectMatching, so before it
		// runs the best-match queries return nothing.
		fileResults = new OrderedHashtable(0);
		bestMatches = new OrderedHashtable(0);
		// Find md5sum files
		Vector digestFiles = new Vector(0);
		// md5sumFiles is reused as the collector's output buffer for each directory, so it is
		// cleared before every collect call. digestFiles gathers the union of all found files.
		// checkedDirs keeps a directory listed twice in targets from being scanned twice.
		Vector md5sumFiles = new Vector(0);
		Vector checkedDirs = new Vector(0);
		// Targets that are not directories are skipped here; only directories are searched for
		// digest files.
		for (Iterator i = targets.iterator(); i.hasNext();) {
			File next = (File) i.next();
			if (next.isDirectory()) {
				if (!checkedDirs.contains(next)) {
					checkedDirs.addElement(next);
					md5sumFiles.removeAllElements();
					// With includeSubdirs set, the collector also descends into subdirectories;
					// the monitor and exclude patterns are passed through unchanged.
					DigestCollector.collect(md5sumFiles, next, includeSubdirs,
							monitor, excludePatterns);
					// Add to list of digest (or signature) files,
					// do not add duplicates
					for (Iterator j = md5sumFiles.iterator(); j.hasNext();) {
						File digestFile = (File) j.next();
						// Vector.contains relies on File.equals, so overlapping directories (a
						// parent and its subdirectory, both listed with includeSubdirs) still
						// yield each digest file once.
						if (!digestFiles.contains(digestFile)) {
							digestFiles.addElement(digestFile);
						}
					}
					// Cancellation is checked after each directory. The checked
					// InterruptedException leaves the constructor undeclared through
					// @SneakyThrows, so the caller gets no partly built cache.
					if (this.monitor != null && this.monitor.isCancelled()) {
						throw new InterruptedException();
					}
				}
			}
		}
		// The buffers are emptied once the search is done; only digestFiles is needed for the
		// parsing loop below.
		md5sumFiles.removeAllElements();
		checkedDirs.removeAllElements();
		// Read md5sum files
		Hashtable globalTable = new Hashtable(0);
		// globalTable is shared by every checkFile call in this loop and dropped afterwards. Each
		// element of checkMessages is a String array whose first item is the text and whose second
		// is the stream name handed to the monitor.
		Vector checkMessages = new Vector(0);
		for (Iterator j = digestFiles.iterator(); j.hasNext();) {
			File checksumFile = (File) j.next();
			Vector digestEntries = new Vector(0);
			// The default algorithm and the type code are both derived from the digest file's
			// absolute path and the settings. The type code decides which filter below applies and
			// is what fileResults later reports.
			String defaultAlgorithm = UrlTypeDetector.detectDigests(checksumFile
					.getAbsolutePath(), settings);
			int fileType = UrlTypeDetector.detectFileType(checksumFile
					.getAbsolutePath(), settings);

			// No point in collecting file only if not wanted
			boolean neverWant = (((fileType == 2)
					&& !CommonUtils.contains(Integer.valueOf(1), selectedAlgorithms)
					&& !CommonUtils.contains(Integer.valueOf(2), selectedAlgorithms)
					&& !CommonUtils.contains(Integer.valueOf(3), selectedAlgorithms)
					&& !CommonUtils.contains(Integer.valueOf(4), selectedAlgorithms))
					|| ((fileType == 3) && !CommonUtils.contains(Integer.valueOf(5),
							selectedAlgorithms))
					|| ((fileType == 1)
							&& !CommonUtils.contains(Integer.valueOf(7), selectedAlgorithms)
							&& !CommonUtils.contains(Integer.valueOf(8), selectedAlgorithms))
					|| fileType == 100);
			// A file is skipped without parsing when its type is 2 and none of 1 to 4 is selected,
			// when its type is 3 and 5 is not selected, when its type is 1 and neither 7 nor 8 is
			// selected, or when its type is 100. For example, type 3 with the selection {1, 7} is
			// skipped. Every other type code is always parsed.
			if (!neverWant) {
				// Collect
				FileResult result = DigestFileChecker
					.checkFile(checksumFile, digestEntries,
							globalTable, fileType, verbose,
							checkMessages, defaultAlgorithm, true,
							true, true, (String) settings
									.getValue(
											"textFieldPGPExtension",
											String.class,
											".asc .sig"), settings
									.getBoolean(
											"checkBoxXMLPGP",
											true),
							resultComment);
				// Report messages collected while checking
				if (monitor != null) {
					// Messages are forwarded only when a monitor exists, but the list is cleared
					// either way.
					for (Iterator u = checkMessages.iterator(); u.hasNext(); ) {
						String[] message = (String[]) u.next();
						this.monitor.message(message[0] + CommonUtils.LINE_SEPARATOR,
								message[1]);
					}
				}
				// checkMessages holds the messages from one checkFile call, so it is emptied after
				// each file to avoid repeating them for the next one.
				checkMessages.removeAllElements();

				// Validate and store collected values
				if ((result != null) && (result.getStatus() == 1)) {
					// Store
					digestsByFile.put(checksumFile, digestEntries);
					// Keep this read association!
					fileResults.put(checksumFile, result);
				}
				// Only a result with status 1 is stored, and it goes into both tables under the
				// same key. getFilesOfType and assignTrust rely on that pairing to find each
				// file's type, and a file that fails checking leaves nothing behind. Cancellation
				// is checked once per parsed file.
				if (this.monitor != null && this.monitor.isCancelled()) {
					throw new InterruptedException();
				}
			}
		}
		// Releasing the gathered list and the shared table ends collection; from here on only
		// digestsByFile and fileResults hold its output.
		digestFiles.removeAllElements();
		// Do not keep the global table
		globalTable.clear();

		// Report
		if (this.verbose) {
			// The summary needs both verbose and a monitor. It writes one line per type that has
			// at least one stored digest file, counting every parsed entry, not just entries of
			// selected algorithms.
			if (this.monitor != null) {
				// Get files
				Vector gnuSingle = getFilesOfType(1);
				// Inform
				if (!gnuSingle.isEmpty()) {
					// For two GNU single files holding 3 and 2 entries, the digests placeholder
					// becomes 5 and the files placeholder becomes 2.
					String message = MessageBundle.format(DigestCache.class,
							"MSG_FILETYPES_GNU_SINGLE", new String[] {
									"(%digests%)", "(%files%)" },
							new String[] { String.valueOf(countDigests(gnuSingle)),
									String.valueOf(gnuSingle.size()) });
					// Send
					this.monitor.message(message + CommonUtils.LINE_SEPARATOR,
							"out");
				}
				// getFilesOfType returns a new Vector each time, so emptying it leaves the tables
				// untouched.
				gnuSingle.removeAllElements();
				// Get files
				Vector gnuMultiple = getFilesOfType(2);
				// Inform
				if (!gnuMultiple.isEmpty()) {
					String message = MessageBundle.format(DigestCache.class,
							"MSG_FILETYPES_GNU_MULTIPLE", new String[] {
									"(%digests%)", "(%files%)" },
							new String[] { String.valueOf(countDigests(gnuMultiple)),
									String.valueOf(gnuMultiple.size()) });
					// Send
					this.monitor.message(message + CommonUtils.LINE_SEPARATOR,
							"out");
				}
				gnuMultiple.removeAllElements();
				// Get files
				Vector bsdSingle = getFilesOfType(3);
				// Inform
				if (!bsdSingle.isEmpty()) {
					String message = MessageBundle.format(DigestCache.class,
							"MSG_FILETYPES_BSD_SINGLE", new String[] {
									"(%digests%)", "(%files%)" },
							new String[] { String.valueOf(countDigests(bsdSingle)),
									String.valueOf(bsdSingle.size()) });
					// Send
					this.monitor.message(message + CommonUtils.LINE_SEPARATOR,
							"out");
				}
				bsdSingle.removeAllElements();
				// Get files
				Vector bsdMultiple = getFilesOfType(4);
				// Inform
				if (!bsdMultiple.isEmpty()) {
					String message = MessageBundle.format(DigestCache.class,
							"MSG_FILETYPES_BSD_MULTIPLE", new String[] {
									"(%digests%)", "(%files%)" },
							new String[] { String.valueOf(countDigests(bsdMultiple)),
									String.valueOf(bsdMultiple.size()) });
					// Send
					this.monitor.message(message + CommonUtils.LINE_SEPARATOR,
							"out");
				}
				bsdMultiple.removeAllElements();
				// Get files
				Vector pgp = getFilesOfType(5);
				// Inform
				if (!pgp.isEmpty()) {
					String message = MessageBundle.format(DigestCache.class,
							"MSG_FILETYPES_PGP_SINGLE", new String[] {
									"(%digests%)", "(%files%)" },
							new String[] { String.valueOf(countDigests(pgp)),
									String.valueOf(pgp.size()) });
					// Send
					this.monitor.message(message + CommonUtils.LINE_SEPARATOR,
							"out");
				}
				pgp.removeAllElements();
				// Get files
				Vector xmlSingle = getFilesOfType(7);
				// Inform
				if (!xmlSingle.isEmpty()) {
					String message = MessageBundle.format(DigestCache.class,
							"MSG_FILETYPES_XML_SINGLE", new String[] {
									"(%digests%)", "(%files%)" },
							new String[] { String.valueOf(countDigests(xmlSingle)),
									String.valueOf(xmlSingle.size()) });
					// Send
					this.monitor.message(message + CommonUtils.LINE_SEPARATOR,
							"out");
				}
				xmlSingle.removeAllElements();
				// Get files
				Vector xmlMultiple = getFilesOfType(8);
				// Inform
				if (!xmlMultiple.isEmpty()) {
					String message = MessageBundle.format(DigestCache.class,
							"MSG_FILETYPES_XML_MULTIPLE", new String[] {
									"(%digests%)", "(%files%)" },
							new String[] { String.valueOf(countDigests(xmlMultiple)),
									String.valueOf(xmlMultiple.size()) });
					// Send
					this.monitor.message(message + CommonUtils.LINE_SEPARATOR,
							"out");
				}
				xmlMultiple.removeAllElements();
			}
		}
	}

	/**
	 * Finalisation.
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	@SneakyThrows
	@SuppressWarnings("deprecation")
	protected void finalize() {
		// The superclass runs first; then each entry list is emptied before its map is cleared.
		// getDigestsFor and getEntries hand out these same Vector objects, so a caller still
		// holding one sees it emptied.
		super.finalize();

		// Clean
		if (digestsByFile != null) {
			for (Iterator i = digestsByFile.valueList().iterator(); i.hasNext();) {
				Vector list = (Vector) i.next();
				list.removeAllElements();
			}
			digestsByFile.clear();
		}
		// Clean
		if (fileResults != null) {
			// fileResults holds FileResult values rather than lists, so only the map itself is
			// cleared.
			fileResults.clear();
		}
		// Clean
		if (bestMatches != null) {
			for (Iterator i = bestMatches.valueList().iterator(); i.hasNext();) {
				Vector list = (Vector) i.next();
				list.removeAllElements();
			}
			bestMatches.clear();
		}
	}

	/**
	 * Select the files for which digests of all required algorithms have
	 * been found.
	 * 
	 * @param scannedFiles
	 * @param selectedAlgorithms
	 * @param selectedIdenticalChecksums
	 * @param selectedIdenticalPgpFiletime
	 * @param selectedIdenticalXmlFiletime
	 * @param selectedIdenticalXmlfilesize
	 * @param selectedIdenticalXmlentrytime
	 * @param includeExceptions
	 * @param documentsWithoutEntries
	 * @param handleSignature
	 * @return
	 */
	public Vector selectMatching(Vector scannedFiles, Vector selectedAlgorithms,
			boolean selectedIdenticalChecksums,
			boolean selectedIdenticalPgpFiletime,
			boolean selectedIdenticalXmlFiletime,
			boolean selectedIdenticalXmlfilesize,
			boolean selectedIdenticalXmlentrytime,
			boolean includeExceptions, boolean documentsWithoutEntries,
			boolean handleSignature) {
		// Define if matching
		assignTrust(scannedFiles, digestsByFile, selectedAlgorithms,
				selectedIdenticalChecksums, selectedIdenticalPgpFiletime,
				selectedIdenticalXmlFiletime, selectedIdenticalXmlfilesize,
				selectedIdenticalXmlentrytime, includeExceptions,
				documentsWithoutEntries, handleSignature);
		// Find out
		Vector matches = new Vector(0);
		// reqAlgo is the number of entries a file needs: one per selected algorithm, plus one
		// signature when signatures are handled. With two algorithms selected and handleSignature
		// true, a file needs 3 entries.
		int reqAlgo = selectedAlgorithms.size();
		if (handleSignature) {
			reqAlgo += 1;
		}
		// Collect those files that have
		// digests for all algorithms
		Vector unmatchedFiles = new Vector(0);
		// The keys are gathered into unmatchedFiles and removed after the loop, so bestMatches is
		// never changed while its key list is being iterated.
		for (Iterator i = bestMatches.keyList().iterator(); i.hasNext();) {
			File file = (File) i.next();
			Vector digests = (Vector) bestMatches.get(file);
			// Exact equality works because assignTrust keeps at most one entry per algorithm for
			// each file, and only for selected algorithms or handled signatures. A complete set
			// therefore has exactly reqAlgo entries.
			if (digests.size() == reqAlgo) {
				matches.addElement(file);
				if (verbose) {
					if (monitor != null) {
						// The verbose listing needs a monitor. It names each matched file, then
						// each of its entries with the digest file it came from and its trust.
						String message = MessageBundle.format(
								DigestCache.class, "MSG_DIGESTS_EXIST",
								new String[] { "(%file%)" },
								new String[] { PathUtils
										.displayPath(file.getAbsolutePath()) });
						monitor.message(message
								+ CommonUtils.LINE_SEPARATOR, "out");
						// findFileOf scans all parsed entries for each listed digest, so this
						// output grows with the total size of digestsByFile.
						for (Iterator j = digests.iterator(); j.hasNext();) {
							DigestEntry digest = (DigestEntry) j.next();
							message = MessageBundle.format(
									DigestCache.class, "MSG_DIGEST",
									new String[] { "(%algo%)", "(%file%)",
											"(%trust%)" },
									new String[] {
											digest.getAlgorithm(),
											PathUtils
													.displayPath(String
															.valueOf(findFileOf(digest))),
											String.valueOf(digest.getTrust()) });
							monitor.message(message
									+ CommonUtils.LINE_SEPARATOR, "out");
						}
					}
				}
			} else {
				// Files with fewer entries are dropped from bestMatches afterwards, so later
				// best-match queries cover only matched files.
				unmatchedFiles.addElement(file);
			}
		}
		// Remove from best matches
		for (Iterator i = unmatchedFiles.iterator(); i.hasNext();) {
			File unmatched = (File) i.next();
			bestMatches.remove(unmatched);
		}
		return matches;
	}

	/**
	 * Find file for entry.
	 * 
	 * @param digest
	 * @return
	 */
	private File findFileOf(DigestEntry digest) {
		try {
			// The match is by identity, not equals, so only the very entry object stored by the
			// constructor is found. If nothing matches, or the walk throws, the result is null,
			// which the verbose caller prints as the text null.
			for (Iterator i = digestsByFile.keyList().iterator(); i.hasNext();) {
				File checked = (File) i.next();
				Vector entries = (Vector) digestsByFile.get(checked);
				for (Iterator j = entries.iterator(); j.hasNext();) {
					DigestEntry next = (DigestEntry) j.next();
					if (next == digest) {
						return checked;
					}
				}
			}
		} catch (Exception ex) {
			return null;
		}
		return null;
	}

	/**
	 * 
	 * @param scannedFiles
	 * @param digestsByFile
	 * @param selectedAlgorithms
	 * @param selectedIdenticalChecksums
	 * @param selectedIdenticalPgpFiletime
	 * @param selectedIdenticalXmlFiletime
	 * @param selectedIdenticalXmlfilesize
	 * @param selectedIdenticalXmlentrytime
	 * @param documentsWithExceptions
	 * @param documentsWithoutEntries
	 * @param handleSignature
	 */
	private void assignTrust(Vector scannedFiles, OrderedHashtable digestsByFile,
			Vector selectedAlgorithms, boolean selectedIdenticalChecksums,
			boolean selectedIdenticalPgpFiletime,
			boolean selectedIdenticalXmlFiletime,
			boolean selectedIdenticalXmlfilesize,
			boolean selectedIdenticalXmlentrytime,
			boolean documentsWithExceptions,
			boolean documentsWithoutEntries, boolean handleSignature) {
		// Every parsed entry is visited, but those whose target is not in scannedFiles are
		// ignored. Membership is decided by File.equals, so paths must be given in the same form.
		for (Iterator i = digestsByFile.keyList().iterator(); i.hasNext();) {
			File digestFile = (File) i.next();
			Vector entries = (Vector) digestsByFile.get(digestFile);
			for (Iterator j = entries.iterator(); j.hasNext();) {
				DigestEntry entry = (DigestEntry) j.next();
				File file = entry.getFile();
				if (!scannedFiles.contains(file)) {
					continue;
				}
				// Note: this more a 'trust' then about matching:
				// think about XML-only digest references!
				FileResult fileResult = (FileResult) fileResults
						.get(digestFile);
				if (fileResult == null) {
					// Should not happen
					continue;
				}
				// trust counts the requested checks that passed. A requested check that fails
				// drops the entry entirely instead of lowering its trust.
				int trust = 0;
				int ft = fileResult.getFileType();
				// Check digest only if store in a digest file
				// other than signature or XML description.
				// XML entries are excluded here (processed below).
				Vector xmlEntries = null;
				// Among types 1 to 4, only types 1 and 3 get a modification-time check. Types 2
				// and 4 pass with trust 0 even when identical checksums are requested.
				if ((ft == 1) || (ft == 2) || (ft == 3) || (ft == 4)) {
					if (selectedIdenticalChecksums
							&& ((ft == 1) || (ft == 3))) {
						// Identical modification times?
						if (!isFileUnmodified(digestFile, entry)) {
							continue;
						}
						trust++;
					}
				} else if (ft == 5) {
					// Signature only valid if file not modified!
					if (selectedIdenticalPgpFiletime) {
						// For type 5, the signature file and its target must carry the same
						// modification time; when the option is off, the entry passes with trust
						// 0.
						if (!isFileUnmodified(digestFile, entry)) {
							continue;
						}
						trust++;
					}
				} else if ((ft == 7) || (ft == 8)) {
					// Check XML options, if no option
					// is chosen, do not process further:
					// reject this document.
					MessageBundle.log(Level.FINE,
							"xmltimestamp="
									+ selectedIdenticalXmlFiletime
									+ ", filetype=" + ft);
					// Each XML check adds one when it passes. For type 7 with all three options on
					// and matching, trust ends at 3; for type 8 the file-time option is ignored,
					// so the same options give at most 2.
					if (selectedIdenticalXmlFiletime) {
						if (ft == 7) {
							// Identical filetimes - based on XML file modification!
							if (!isFileUnmodified(digestFile,
									entry)) {
								continue;
							}
							trust++;
						}
					}
					MessageBundle.log(Level.FINE,
							"xmlentrysize=" + selectedIdenticalXmlfilesize);
					if (selectedIdenticalXmlfilesize) {
						// Identical size
						if (!isXmlSizeMatching(entry)) {
							continue;
						}
						trust++;
					}
					MessageBundle.log(Level.FINE,
							"xmlentrytimestamp="
									+ selectedIdenticalXmlentrytime);
					if (selectedIdenticalXmlentrytime) {
						// Identical timestamps
						if (!isXmlTimestampMatching(entry)) {
							continue;
						}
						trust++;
					}
					// Only XML types collect sub-entries here; for every other type, xmlEntries
					// stays null.
					xmlEntries = entry.getXmlEntries();
				} else {
					// Any type code outside 1 to 5, 7 and 8 is never rated and never reaches
					// bestMatches.
					continue;
				}
				// Do not process further if required
				if (documentsWithExceptions) {
					// When exceptions are requested and documents without entries are not allowed,
					// an entry without XML sub-entries is dropped. Because xmlEntries is null for
					// non-XML types, this setting drops every checksum and signature entry as
					// well.
					if (!documentsWithoutEntries && ((xmlEntries == null) || xmlEntries.isEmpty())) {
						continue;
					}
				}
				// Equivalent -> collect
				MessageBundle.log(Level.FINE, "trust=" + trust);
				// The trust is written onto the shared entry object, so a later call overwrites
				// the value shown in MSG_DIGEST output and used by the replacement test below.
				entry.setTrust(trust);
				// bestMatches is never reset here, so entries kept by an earlier selectMatching
				// call remain and compete with the new ones.
				Vector bestEntries = (Vector) bestMatches.get(file);
				if (bestEntries == null) {
					bestEntries = new Vector(1);
					// The list is registered before the algorithm filter runs. A file whose first
					// entry has an unselected algorithm therefore still gets an empty list, which
					// later entries may fill; otherwise selectMatching removes it as unmatched.
					bestMatches.put(file, bestEntries);
					// Filter algorithms and add entry
	                String algo = entry.getAlgorithm();
	                // Signatures count only if they are handled
	                if (selectedAlgorithms.contains(algo) || ((algo.equals("PGPSIG")) && handleSignature)) {
						// Keep
						bestEntries.addElement(entry);
					}
				} else {
					// Check algorithm: already existing?
					boolean foundSame = false;
	                // Entries of algorithms outside the selection are skipped, with PGPSIG
	                // accepted only when handleSignature is set. algo must not be null, since
	                // equals is called on it.
	                String algo = entry.getAlgorithm();
	                // Signatures count only if they are handled
	                if (!(selectedAlgorithms.contains(algo)) && !((algo.equals("PGPSIG")) && handleSignature)) {
	                	continue;
	                }
					// Only strictly higher trust replaces the held entry, so on a tie the entry
					// met first in digestsByFile's key order wins. For example, a held entry with
					// trust 1 is replaced by one of the same algorithm with trust 2, but not by
					// another with trust 1.
					for (Iterator k = bestEntries.iterator(); k.hasNext();) {
						DigestEntry existing = (DigestEntry) k.next();
						if (algo.equals(existing.getAlgorithm())) {
							foundSame = true;
							// Replace if trusted more
							if (entry.getTrust() > existing
									.getTrust()) {
								// The replacement is appended at the end, so the order of
								// algorithms within a file's list can change.
								bestEntries.remove(existing);
								bestEntries.addElement(entry);
							}
							break;
						}
					}
					// No entry of this algorithm yet: add
					if (!foundSame) {
						bestEntries.addElement(entry);
					}
				}
			}
		}
	}


	/**
	 * Match modification time between file and entry.
	 * @param file
	 * @param entry
	 * @return
	 */
	private boolean isFileUnmodified(File file, DigestEntry entry) {
		try {
			MessageBundle.log(Level.FINE,
					"file modified(" + entry.getFile() + ")="
							+ entry.getFile().lastModified()
							+ " vs. "
							+ file.lastModified());
			// An entry matches only if its file's modification time equals that of its digest
			// file in exact milliseconds. Any exception counts as a mismatch.
			return (entry.getFile().lastModified() == file.lastModified());
		} catch (Exception ex) {
			// Ignore
		}
		return false;
	}

	/**
	 * Match file size (length) between file and entry.
	 * @param entry
	 * @return
	 */
	protected static boolean isXmlSizeMatching(DigestEntry entry) {
		try {
			MessageBundle.log(Level.FINE,
					"XML entry size(" + entry.getFile() + ")="
							+ entry.getFile().length()
							+ " vs. "
							+ entry.getSize());
			// File.length gives 0 for a file that does not exist, so such a target matches only an
			// entry whose recorded size is 0. An entry without a file throws inside the try and
			// counts as a mismatch.
			return (entry.getFile().length() == entry.getSize());
		} catch (Exception ex) {
			// Ignore
		}
		return false;
	}

	/**
	 * Match file timestamp (modified) between file and entry.
	 * @param entry
	 * @return
	 */
	protected static boolean isXmlTimestampMatching(DigestEntry entry) {
		try {
			// Unlike isFileUnmodified, the file time first goes through TimeUtils.normalize, so
			// the recorded timestamp must be in that normalized form to match exactly.
			long filetime = TimeUtils.normalize(entry
					.getFile()
					.lastModified());
			MessageBundle.log(Level.FINE,
					"XML entry modified(" + entry.getFile() + ")="
							+ filetime
							+ " vs. "
							+ entry.getTimestamp());
			return (filetime == entry.getTimestamp());
		} catch (Exception ex) {
			// Ignore
		}
		return false;
	}

	/**
	 * 
	 * @param digestFile
	 * @return The verified file size or <code>-1</code> if unknown or <code>-2</code> if conflict between entries
	 */
	public long getSizeOf(File digestFile) {
		try {
			// An entry size of -1 means no size was recorded, and such entries are skipped. The
			// first known size is kept, and any different one ends the scan with -2: sizes -1,
			// 1024, 1024 give 1024, while 1024, 2048 give -2. bestMatches is keyed by the target
			// files named in the entries.
			long verifiedSize = -1;
			Vector digests = (Vector) bestMatches
					.get(digestFile);
			if ((digests != null) && !digests.isEmpty()) {
				for (Iterator i = digests.iterator(); i.hasNext();) {
					DigestEntry digestEntry = (DigestEntry) i
							.next();
					if (digestEntry.getSize() != -1) {
						if (verifiedSize == -1) {
							verifiedSize = digestEntry
									.getSize();
						} else if (verifiedSize != digestEntry
								.getSize()) {
							verifiedSize = -2;
							break;
						}
					}
				}
			}
			return verifiedSize;
		} catch (Exception ex) {
			// Ignore
		}
		return -1;
	}

	/**
	 * 
	 * @param digestFile
	 * @return The verified timestamp or <code>-1</code> if unknown or <code>-2</code> if conflict between entries
	 */
	public long getTimestampOf(File digestFile) {
		try {
			// This follows the same rule as getSizeOf, applied to timestamps. Entries with -1 are
			// ignored and agreeing entries give the timestamp. The first disagreement gives -2,
			// and a file absent from bestMatches gives -1.
			long verifiedTimestamp = -1;
			Vector digests = (Vector) bestMatches
					.get(digestFile);
			if ((digests != null) && !digests.isEmpty()) {
				for (Iterator i = digests.iterator(); i.hasNext();) {
					DigestEntry digestEntry = (DigestEntry) i
							.next();
					if (digestEntry.getTimestamp() != -1) {
						if (verifiedTimestamp == -1) {
							verifiedTimestamp = digestEntry.getTimestamp();
						} else if (verifiedTimestamp != digestEntry
								.getTimestamp()) {
							verifiedTimestamp = -2;
							break;
						}
					}
				}
			}
			return verifiedTimestamp;
		} catch (Exception ex) {
			// Ignore
		}
		return -1;
	}

	/**
	 * 
	 * @return
	 */
	public int countAll() {
		// Sums the best-match entries over all files; two files holding 2 and 3 entries give 5.
		int size = 0;
		for (Iterator i = bestMatches.valueList().iterator(); i.hasNext();) {
			Vector list = (Vector) i.next();
			size += list.size();
		}
		return size;
	}

	/**
	 * 
	 * @return
	 */
	public int countDigests(Vector files) {
		// Counts every parsed entry of the given digest files, whatever its algorithm; a file not
		// stored in digestsByFile adds nothing.
		int resultCount = 0;
		for (Iterator i = files.iterator(); i.hasNext();) {
			File file = (File) i.next();
			Vector digests = (Vector) digestsByFile.get(file);
			if (digests != null) {
				resultCount += digests.size();
			}
		}
		return resultCount;
	}

	/**
	 * 
	 * @return
	 */
	public Vector getAllDigests() {
		// Flattens bestMatches into a new Vector in key order. The elements are the same entry
		// objects the cache holds.
		Vector digests = new Vector(0);
		for (Iterator i = bestMatches.valueList().iterator(); i.hasNext();) {
			Vector list = (Vector) i.next();
			for (Iterator j = list.iterator(); j.hasNext();) {
				DigestEntry next = (DigestEntry) j.next();
				digests.addElement(next);
			}
		}
		return digests;
	}

	/**
	 * 
	 * @return
	 */
	public Vector getDigestsFor(File file) {
		// Returns the live list from bestMatches, so a caller's changes alter the cache. An
		// unknown file gets a fresh empty Vector instead.
		Vector digests = (Vector) bestMatches.get(file);
		return (digests != null ? digests : new Vector(0));
	}

	/**
	 * 
	 * @return
	 */
	public Vector getFiles() {
		// The new Vector lists the bestMatches keys still kept; after selectMatching, these are
		// the matched files minus any taken out by removeFile.
		Vector validFiles = new Vector(0);
		for (Iterator i = bestMatches.keyList().iterator(); i.hasNext();) {
			File checked = (File) i.next();
			validFiles.addElement(checked);
		}
		return validFiles;
	}

	/**
	 * 
	 * @return The removed digest files (store)
	 */
	public Vector removeOtherFormats(int[] keptTypes) {
		// Deletes from disk every parsed digest file whose type is not in keptTypes. The file
		// stays in all three tables, so its entries and result remain in memory.
		Vector removedDigestFiles = new Vector(0);
		if (fileResults != null) {
			MessageBundle.log(Level.FINE,
					"cacheFileResults(): " + fileResults.size());
			for (Iterator i = fileResults.valueList().iterator(); i
					.hasNext();) {
				FileResult store = (FileResult) i.next();
				File file = store.getFile();
				MessageBundle.log(Level.FINE, "type="
						+ store.getFileType());
				if (!CommonUtils.contains(Integer.valueOf(
						store.getFileType()), keptTypes)) {
					// Remove the digest file!
					boolean error = false;
					try {
						// A false return from File.delete and a thrown exception both count as
						// failure. Only files actually deleted are returned.
						if (file.delete()) {
							removedDigestFiles.addElement(file);
						} else {
							error = true;
						}
					} catch (Exception ex) {
						error = true;
					}
					// Report
					if (verbose) {
						// Reports go out only with verbose and a monitor: success goes to the out
						// stream, failure to the err stream.
						if (monitor != null) {
							String message = null;
							if (!error) {
								message = MessageBundle
										.format(DigestCache.class,
												"MSG_REMOVE_OTHER",
												new String[] { "(%file%)" },
												new String[] { PathUtils
														.displayPath(file.getAbsolutePath()) });
								monitor.message(
										message
												+ CommonUtils.LINE_SEPARATOR,
										"out");
							} else {
								message = MessageBundle
										.format(DigestCache.class,
												"MSG_REMOVE_OTHER_ERROR",
												new String[] { "(%file%)" },
												new String[] { PathUtils
														.displayPath(file.getAbsolutePath()) });
								monitor.message(
										message
												+ CommonUtils.LINE_SEPARATOR,
										"err");
							}
						}
					}
				}
			}
		}
		MessageBundle.log(Level.FINE,
				"removeOtherFormats(): "
						+ removedDigestFiles.size());
		return removedDigestFiles;
	}

	/**
	 * 
	 * @return The removed digest files
	 */
	public Vector removeArtifacts() {
		Vector removedDigestFiles = new Vector(0);
		// A digest file is deleted when none of its entries names an existing file. An entry
		// without a file counts as not existing, so a digest file with no entries at all is
		// deleted too. Any exception ends the scan silently, and files already deleted are still
		// returned.
		try {
			for (Iterator i = digestsByFile.keyList().iterator(); i
					.hasNext();) {
				File digestFile = (File) i.next();
				int counter = 0;
				Vector digests = (Vector) digestsByFile
						.get(digestFile);
				for (Iterator o = digests.iterator(); o.hasNext();) {
					DigestEntry digestEntry = (DigestEntry) o
							.next();
					File file = digestEntry.getFile();
					if ((file != null) && file.exists()) {
						counter++;
					}
				}
				if (counter == 0) {
					// Remove the digest file!
					boolean error = false;
					try {
						if (digestFile.delete()) {
							removedDigestFiles.addElement(digestFile);
						} else {
							error = true;
						}
					} catch (Exception ex) {
						error = true;
					}
					// Report
					if (verbose) {
						if (monitor != null) {
							String message = null;
							if (!error) {
								message = MessageBundle
										.format(DigestCache.class,
												"MSG_REMOVE_ARTIFACT",
												new String[] { "(%file%)" },
												new String[] { PathUtils
														.displayPath(digestFile
																.getAbsolutePath()) });
								monitor.message(
										message
												+ CommonUtils.LINE_SEPARATOR,
										"out");
							} else {
								message = MessageBundle
										.format(DigestCache.class,
												"MSG_REMOVE_ARTIFACT_ERROR",
												new String[] { "(%file%)" },
												new String[] { PathUtils
														.displayPath(digestFile
																.getAbsolutePath()) });
								monitor.message(
										message
												+ CommonUtils.LINE_SEPARATOR,
										"err");
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Ignore
		}
		MessageBundle.log(Level.FINE,
				"removeArtifacts(): "
						+ removedDigestFiles.size());
		return removedDigestFiles;
	}

	/**
	 * 
	 *
	 */
	public void printReport() {
		// Writes a plain-text dump to standard output. It lists, for each file type, the stored
		// digest files with each entry's algorithm, target and digest, then the raw FileResult
		// table and the current best matches. An entry without a file shows its reference instead.
		StringBuilder builder = new StringBuilder(0);
		// Only types 1 to 5, 7 and 8 get a section. A stored file of any other type appears only
		// in the FileResult part below.
		Vector files = getFilesOfType(1);
		builder.append("\n" + "Number of digest files (GNU single): "
				+ files.size() + "\n");
		for (Iterator i = files.iterator(); i.hasNext();) {
			File file = (File) i.next();
			Vector digests = (Vector) digestsByFile.get(file);
			builder.append(file + "\n");
			for (Iterator j = digests.iterator(); j.hasNext();) {
				DigestEntry d = (DigestEntry) j.next();
				Object data = d.getFile();
				if (data == null) {
					data = d.getReference();
				}
				builder.append("-----> " + d.getAlgorithm() + "("
						+ data + ")=" + d.getDigest()
						+ "\n");
			}
		}
		files.removeAllElements();
		files = getFilesOfType(2);
		builder.append("\n"
				+ "Number of digest files (GNU multiple): "
				+ files.size() + "\n");
		for (Iterator i = files.iterator(); i.hasNext();) {
			File file = (File) i.next();
			Vector digests = (Vector) digestsByFile.get(file);
			builder.append(file + "\n");
			for (Iterator j = digests.iterator(); j.hasNext();) {
				DigestEntry d = (DigestEntry) j.next();
				Object data = d.getFile();
				if (data == null) {
					data = d.getReference();
				}
				builder.append("-----> " + d.getAlgorithm() + "("
						+ data + ")=" + d.getDigest()
						+ "\n");
			}
		}
		files.removeAllElements();
		files = getFilesOfType(3);
		builder.append("\n"
				+ "Number of digest files (BSD single): "
				+ files.size() + "\n");
		for (Iterator i = files.iterator(); i.hasNext();) {
			File file = (File) i.next();
			Vector digests = (Vector) digestsByFile.get(file);
			builder.append(file + "\n");
			for (Iterator j = digests.iterator(); j.hasNext();) {
				DigestEntry d = (DigestEntry) j.next();
				Object data = d.getFile();
				if (data == null) {
					data = d.getReference();
				}
				builder.append("-----> " + d.getAlgorithm() + "("
						+ data + ")=" + d.getDigest()
						+ "\n");
			}
		}
		files.removeAllElements();
		files = getFilesOfType(4);
		builder.append("\n"
				+ "Number of digest files (BSD multiple): "
				+ files.size() + "\n");
		for (Iterator i = files.iterator(); i.hasNext();) {
			File file = (File) i.next();
			Vector digests = (Vector) digestsByFile.get(file);
			builder.append(file + "\n");
			for (Iterator j = digests.iterator(); j.hasNext();) {
				DigestEntry d = (DigestEntry) j.next();
				Object data = d.getFile();
				if (data == null) {
					data = d.getReference();
				}
				builder.append("-----> " + d.getAlgorithm() + "("
						+ data + ")=" + d.getDigest()
						+ "\n");
			}
		}
		files.removeAllElements();
		files = getFilesOfType(5);
		builder.append("\n"
				+ "Number of signature files (PGP single): "
				+ files.size() + "\n");
		for (Iterator i = files.iterator(); i.hasNext();) {
			File file = (File) i.next();
			Vector digests = (Vector) digestsByFile.get(file);
			builder.append(file + "\n");
			for (Iterator j = digests.iterator(); j.hasNext();) {
				DigestEntry d = (DigestEntry) j.next();
				Object data = d.getFile();
				if (data == null) {
					data = d.getReference();
				}
				builder.append("-----> " + d.getAlgorithm() + "("
						+ data + ")=" + d.getDigest()
						+ "\n");
			}
		}
		files.removeAllElements();
		files = getFilesOfType(7);
		builder.append("\n"
				+ "Number of digest files (XML single): "
				+ files.size() + "\n");
		for (Iterator i = files.iterator(); i.hasNext();) {
			File file = (File) i.next();
			Vector digests = (Vector) digestsByFile.get(file);
			builder.append(file + "\n");
			for (Iterator j = digests.iterator(); j.hasNext();) {
				DigestEntry d = (DigestEntry) j.next();
				Object data = d.getFile();
				if (data == null) {
					data = d.getReference();
				}
				builder.append("-----> " + d.getAlgorithm() + "("
						+ data + ")=" + d.getDigest()
						+ "\n");
			}
		}
		files.removeAllElements();
		files = getFilesOfType(8);
		builder.append("\n"
				+ "Number of digest files (XML multiple): "
				+ files.size() + "\n");
		for (Iterator i = files.iterator(); i.hasNext();) {
			File file = (File) i.next();
			Vector digests = (Vector) digestsByFile.get(file);
			builder.append(file + "\n");
			for (Iterator j = digests.iterator(); j.hasNext();) {
				DigestEntry d = (DigestEntry) j.next();
				Object data = d.getFile();
				if (data == null) {
					data = d.getReference();
				}
				builder.append("-----> " + d.getAlgorithm() + "("
						+ data + ")=" + d.getDigest()
						+ "\n");
			}
		}
		builder.append("\n"
				+ "Number of digest files (FileResult): "
				+ fileResults.size() + "\n");
		// This part lists every stored result whatever its type, using FileResult's own string
		// form.
		for (Iterator i = fileResults.keyList().iterator(); i
				.hasNext();) {
			File file = (File) i.next();
			FileResult fileResult = (FileResult) fileResults
					.get(file);
			builder.append(file + "\n");
			builder.append("-----> " + fileResult + "\n");
		}
		builder.append("\n"
				+ "Number of digest files (best-matching): "
				+ bestMatches.size() + "\n");
		// bestMatches is empty until selectMatching runs, so this part shows a count of 0 before
		// that.
		for (Iterator i = bestMatches.keyList().iterator(); i.hasNext();) {
			File bestFile = (File) i.next();
			Vector digests = (Vector) bestMatches.get(bestFile);
			builder.append(bestFile + "\n");
			for (Iterator j = digests.iterator(); j.hasNext();) {
				DigestEntry d = (DigestEntry) j.next();
				Object data = d.getFile();
				if (data == null) {
					data = d.getReference();
				}
				builder.append("-----> " + d.getAlgorithm() + "("
						+ data + ")=" + d.getDigest()
						+ "\n");
			}
		}
		System.out.println(builder.toString());
	}

	/**
	 * Get all found digest and signature files of given type.
	 * 
	 * @param type
	 * @return
	 */
	public Vector getFilesOfType(int type) {
		// Walks digestsByFile and looks up each key's type in fileResults. The result is a new
		// Vector in key order, empty when no stored file has that type.
		Vector files = new Vector(0);
		for (Iterator i = digestsByFile.keyList().iterator(); i.hasNext();) {
			File digestFile = (File) i.next();
			FileResult fileResult = (FileResult) fileResults
					.get(digestFile);
			if ((fileResult != null) && (fileResult.getFileType() == type)) {
				// Found one
				files.addElement(digestFile);
			}
		}
		return files;
	}

	/**
	 * Get the digest files that reference the given file.
	 * 
	 * @param file
	 * @return
	 */
	public Vector getDigestFilesReferencing(File file) {
		// The file is compared with equals, so file must not be null. Each digest file is listed
		// once, however many of its entries name the file.
		Vector digestFiles = new Vector(0);
		for (Iterator i = digestsByFile.keyList().iterator(); i.hasNext();) {
			File digestFile = (File) i.next();
			Vector digests = (Vector) digestsByFile.get(digestFile);
			for (Iterator j = digests.iterator(); j.hasNext();) {
				DigestEntry entry = (DigestEntry) j.next();
				File toFile = entry.getFile();
				// An entry with only a URL and no file references no file.
				if (file.equals(toFile)
						&& !digestFiles.contains(digestFile)) {
					digestFiles.addElement(digestFile);
				}
			}
		}
		return digestFiles;
	}

	/**
	 * Get all digest and signature entries for a file, if any.
	 * 
	 * @param file
	 * @return
	 */
	public Vector getEntries(File file) {
		// Returns the live parsed list, including entries of unselected algorithms, or null for a
		// digest file that was not stored.
		return (Vector) digestsByFile.get(file);
	}

	/**
	 * Remove best-matching results for a given file.
	 * 
	 * @param file
	 */
	public void removeFile(File file) {
		// Clear digests
		Vector list = (Vector) bestMatches.get(file);
		// The list is emptied before it is removed, so a Vector obtained earlier from
		// getDigestsFor for this file also becomes empty. An unknown file is ignored.
		if (list != null) {
			list.removeAllElements();
			bestMatches.remove(file);
		}

	}
}
