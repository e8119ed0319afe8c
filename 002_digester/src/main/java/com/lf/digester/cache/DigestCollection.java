package com.lf.digester.cache;

import com.lf.commons.config.Settings;
import com.lf.commons.i18n.Message;
import com.lf.commons.i18n.Messages;
import com.lf.commons.report.Reporter;
import com.lf.commons.util.CommonUtils;
import com.lf.commons.util.OrderedHashtable;
import com.lf.commons.util.TimeUtils;
import com.lf.digester.check.UrlTypeDetector;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.cache.model.DigestResult;
import com.lf.digester.core.MessageBundle;
import com.lf.vfslib.net.VFSUtils;

import java.beans.Beans;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.commons.vfs2.FileObject;

/**
 * This class manages a collection of {@link com.lf.digester.cache.model.DigestEntry}
 * objects created from all digest URLs found in the scanned directories.
 * 
 * The entries are kept per digest URL they were read from. For each target
 * the best matching entries (one per algorithm) are selected on demand.
 */
public class DigestCollection {

	/**
	 * This stores the exact URLTypes to use.
	 */
	protected int[] urlTypes = null;

	/**
	 * Whether to log actions.
	 */
	protected boolean logging = false;

	/**
	 * Reporter object to use.
	 */
	protected Reporter reporter = null;

	/**
	 * Lookup map handed to the digest verifier.
	 */
	protected TreeMap lookupMap = null;

	/**
	 * Age limit handed to the digest verifier.
	 */
	protected long maxAge = -1L;

	/**
	 * Mapping that associates each parsed digest URL (key) to the digest entries
	 * read from it (each one is represented by a DigestEntry object).
	 */
	protected OrderedHashtable digestsByUrl = null;

	/**
	 * Mapping that associates each parsed digest URL (key) to its parse result.
	 */
	protected OrderedHashtable resultsByUrl = null;

	/**
	 * This stores the vector of best matching digest entries for each target.
	 */
	protected OrderedHashtable bestMatches = null;

	/**
	 * Constructor usable at design time only.
	 */
	@Messages(messages = {
	@Message(key = "MSG_DIGESTS_EXIST", text = "Existing digests found for target %url%"),
	@Message(key = "MSG_DIGEST", text = "Recycling %algo% digest from %url% (trust=%trust%)"),
	@Message(key = "MSG_REMOVE_OTHER", text = "Removed other format digest URL %url%"),
	@Message(key = "MSG_REMOVE_OTHER_ERROR", text = "Digest URL (other format) %url% could not be removed"),
	@Message(key = "MSG_REMOVE_ARTIFACT", text = "Removed artifact digest URL %url%"),
	@Message(key = "MSG_REMOVE_ARTIFACT_ERROR", text = "Digest URL (artifact) %url% could not be removed"),
	@Message(key = "MSG_URLTYPES_GNU_SINGLE", text = "Imported %digests% digest(s) from %urls% GNU URL(s) per target"),
	@Message(key = "MSG_URLTYPES_GNU_MULTIPLE", text = "Imported %digests% digest(s) from %urls% GNU URL(s) per directory"),
	@Message(key = "MSG_URLTYPES_BSD_SINGLE", text = "Imported %digests% digest(s) from %urls% BSD URL(s) per target"),
	@Message(key = "MSG_URLTYPES_BSD_MULTIPLE", text = "Imported %digests% digest(s) from %urls% BSD URL(s) per directory"),
	@Message(key = "MSG_URLTYPES_PGP_SINGLE", text = "Imported %digests% signature(s) from %urls% signature URL(s) per target"),
	@Message(key = "MSG_URLTYPES_XML_SINGLE", text = "Imported %digests% digest(s) from %urls% XML URL(s) per target"),
	@Message(key = "MSG_URLTYPES_XML_MULTIPLE", text = "Imported %digests% digest(s) from %urls% XML URL(s) per directory")})
	public DigestCollection() throws InstantiationException {

		// If we get here and we're not at design time, panic!
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}// END DigestCollection().

	/**
	 * @param sources Vector of FileObject directories to scan.
	 * @param urlTypes Array containing the URLTypes to restrict processing to.
	 * @param logging Whether to enable information-rich reporting about the individual
	 * file matching results.
	 */
	public DigestCollection(Vector sources, boolean recurse, int[] urlTypes, boolean logging, Settings settings, Vector filters, Reporter reporter, TreeMap lookupMap, long maxAge, String resultComment) {
		try {

			this.urlTypes = urlTypes;
			this.logging = logging;
			this.reporter = reporter;
			this.lookupMap = lookupMap;
			this.maxAge = maxAge;

			// Initialise the maps for the global indices.
			digestsByUrl = new OrderedHashtable(VFSUtils.getFileObjectComparator());
			resultsByUrl = new OrderedHashtable(VFSUtils.getFileObjectComparator());
			bestMatches = new OrderedHashtable(VFSUtils.getFileObjectComparator());

			// This will collect all digest URLs in the respective directories
			// that we're interested in.
			Vector digestUrls = new Vector(0);

			// Walk through unique directories and collect digests.
			Vector tmpVec = new Vector(0);
			Vector dirs = new Vector(0);
			FileObject curDir = null;
			// Non-directories and directories already seen are skipped, so the same directory
			// listed twice is scanned once.
			for (Iterator it = sources.iterator(); it.hasNext();) {
				curDir = (FileObject) it.next();
				if (!VFSUtils.isDirectory(curDir, false)) {
					continue;
				}
				if (VFSUtils.contains(dirs, curDir)) {
					continue;
				}
				dirs.addElement(curDir);

				// Collect digests in current directory.
				tmpVec.removeAllElements();
				DigestCollector.collect(tmpVec, curDir, recurse, reporter, filters);
				for ( Iterator dit = tmpVec.iterator(); dit.hasNext(); ) {
					FileObject curFile = (FileObject) dit.next();
					// Files reached from several directories, for example through recursion into a
					// directory also listed on its own, are kept only once.
					if ( !VFSUtils.contains(digestUrls, curFile) ) {
						digestUrls.addElement(curFile);
					}
				}

				// Were we asked to stop midway?
				if (this.reporter != null && this.reporter.isCancelled()) {
					throw new InterruptedException();
				}
			}// END for prepare
			tmpVec.removeAllElements();
			dirs.removeAllElements();

			// Walk through and parse kept digest files.
			Hashtable digestTable = new Hashtable(0);
			FileObject digestFile = null;
			Vector messages = new Vector(0);
			DigestResult res = null;
			String defaultAlgorithm = null;
			int urlType = -1;
			for (Iterator it = digestUrls.iterator(); it.hasNext();) {
				digestFile = (FileObject) it.next();

				// A vector of digest Entry objects read from this digest file.
				Vector individualDigests = new Vector(0);

				// This helps determine the kind of digest used.
				defaultAlgorithm = UrlTypeDetector.detectDigests(String.valueOf(digestFile), settings);

				/* This is the key point: The file is included for further processing of
				 * its digests (parse, compare) only if at least one of the expected
				 * URLTypes have been requested.
				 */
				urlType = UrlTypeDetector.detectFileType(String.valueOf(digestFile), settings);
				// A URL type of 2 is kept only if any of types 1 to 4 was requested, 3 only if 5
				// was, and 1 only if 7 or 8 was. Type 100 is always skipped, and any other value
				// is always kept. Changing this mapping changes which files get parsed at all.
				if ( ((urlType == 2) && !CommonUtils.contains(Integer.valueOf(1), urlTypes) && !CommonUtils.contains(Integer.valueOf(2), urlTypes) && !CommonUtils.contains(Integer.valueOf(3), urlTypes) && !CommonUtils.contains(Integer.valueOf(4), urlTypes)) || ((urlType == 3) && !CommonUtils.contains(Integer.valueOf(5), urlTypes)) || ((urlType == 1) && !CommonUtils.contains(Integer.valueOf(7), urlTypes) && !CommonUtils.contains(Integer.valueOf(8), urlTypes)) || (urlType == 100) ) {
					continue;
				}// END if

				// This collects all entries in this file into individualDigests
				String pgpExtensions = (String) settings.getValue("textFieldPGPExtension", String.class, ".asc .sig");
				boolean pgpSigCheckXML = settings.getBoolean("checkBoxXMLPGP", true);
				// individualDigests is filled by this call. digestTable and messages are shared
				// across all files in the loop, so anything the verifier stores in them carries
				// over to the next file until they are cleared.
				res = DigestVerifier.verifyUrl(digestFile, individualDigests, digestTable, urlType, logging, messages, defaultAlgorithm, true, true, lookupMap, maxAge, true, pgpExtensions, pgpSigCheckXML, resultComment);
				if (reporter != null) {
					// Forward the messages collected while parsing.
					String[] curMsg = null;
					for ( Iterator mit = messages.iterator(); mit.hasNext(); ) {
						curMsg = (String[])mit.next();
						this.reporter.print(curMsg[0] + CommonUtils.LINE_SEPARATOR, curMsg[1]);
					}
				}
				messages.removeAllElements();

				// Only a status of 1 registers the file. Its entries are dropped otherwise, so
				// later lookups in both maps never see it.
				if ( (res != null) && (res.getStatus() == 1) ) {

					// Map the digest URL to its entries and to its parse result.
					digestsByUrl.put(digestFile, individualDigests);
					// Both maps get the same key at the same time. selectDigests and
					// getResultsOfType rely on every key in digestsByUrl having a result here.
					resultsByUrl.put(digestFile, res);
				}

				// Were we asked to stop midway?
				if (this.reporter != null && this.reporter.isCancelled()) {
					throw new InterruptedException();
				}
			}// END for (digestUrls)

			// No longer necessary from here on
			digestUrls.removeAllElements();
			digestTable.clear();

			// Report results.
			if (logging && (reporter != null)) {
				Vector digestVec = null;
				String msg = null;
				
				// GNU single
				digestVec = getResultsOfType(1);
				if ( !digestVec.isEmpty() ) {
					msg = MessageBundle.getMessage(DigestCollection.class, "MSG_URLTYPES_GNU_SINGLE", new String[] { "(%digests%)", "(%urls%)" }, new String[] { String.valueOf(countDigests(digestVec)), String.valueOf(digestVec.size()) });
					reporter.print(msg + CommonUtils.LINE_SEPARATOR, "out");
				}
				digestVec.removeAllElements();

				// GNU multiple
				digestVec = getResultsOfType(2);
				if ( !digestVec.isEmpty() ) {
					msg = MessageBundle.getMessage(DigestCollection.class, "MSG_URLTYPES_GNU_MULTIPLE", new String[] { "(%digests%)", "(%urls%)" }, new String[] { String.valueOf(countDigests(digestVec)), String.valueOf(digestVec.size()) });
					reporter.print(msg + CommonUtils.LINE_SEPARATOR, "out");
				}
				digestVec.removeAllElements();

				// BSD single
				digestVec = getResultsOfType(3);
				if ( !digestVec.isEmpty() ) {
					msg = MessageBundle.getMessage(DigestCollection.class, "MSG_URLTYPES_BSD_SINGLE", new String[] { "(%digests%)", "(%urls%)" }, new String[] { String.valueOf(countDigests(digestVec)), String.valueOf(digestVec.size()) });
					reporter.print(msg + CommonUtils.LINE_SEPARATOR, "out");
				}
				digestVec.removeAllElements();

				// BSD multiple
				digestVec = getResultsOfType(4);
				if ( !digestVec.isEmpty() ) {
					msg = MessageBundle.getMessage(DigestCollection.class, "MSG_URLTYPES_BSD_MULTIPLE", new String[] { "(%digests%)", "(%urls%)" }, new String[] { String.valueOf(countDigests(digestVec)), String.valueOf(digestVec.size()) });
					reporter.print(msg + CommonUtils.LINE_SEPARATOR, "out");
				}
				digestVec.removeAllElements();

				// PGP single
				digestVec = getResultsOfType(5);
				if ( !digestVec.isEmpty() ) {
					msg = MessageBundle.getMessage(DigestCollection.class, "MSG_URLTYPES_PGP_SINGLE", new String[] { "(%digests%)", "(%urls%)" }, new String[] { String.valueOf(countDigests(digestVec)), String.valueOf(digestVec.size()) });
					reporter.print(msg + CommonUtils.LINE_SEPARATOR, "out");
				}
				digestVec.removeAllElements();

				// XML single
				digestVec = getResultsOfType(7);
				if ( !digestVec.isEmpty() ) {
					msg = MessageBundle.getMessage(DigestCollection.class, "MSG_URLTYPES_XML_SINGLE", new String[] { "(%digests%)", "(%urls%)" }, new String[] { String.valueOf(countDigests(digestVec)), String.valueOf(digestVec.size()) });
					reporter.print(msg + CommonUtils.LINE_SEPARATOR, "out");
				}
				digestVec.removeAllElements();

				// XML multiple
				digestVec = getResultsOfType(8);
				if ( !digestVec.isEmpty() ) {
					msg = MessageBundle.getMessage(DigestCollection.class, "MSG_URLTYPES_XML_MULTIPLE", new String[] { "(%digests%)", "(%urls%)" }, new String[] { String.valueOf(countDigests(digestVec)), String.valueOf(digestVec.size()) });
					reporter.print(msg + CommonUtils.LINE_SEPARATOR, "out");
				}
				digestVec.removeAllElements();
			}// END if (enabled and reporter defined)

		}// END try
		catch (Throwable t) {
			// Checked exceptions are rethrown unwrapped, InterruptedException from cancellation
			// included. Callers see the original type even though the constructor declares none.
			throw sneakyThrow(t);
		}
	}// END DigestCollection(Vector,...).

	/**
	 * Releases the collected vectors.
	 */
	@Override
	protected void finalize() {
		try {
			// The maps are emptied after the superclass call. Their vectors are left as they are,
			// since a caller may still hold one from getDigestsFor or getDigestList.
			super.finalize();
			if ( digestsByUrl != null ) {
				digestsByUrl.clear();
			}// END if (first collection)
			if ( resultsByUrl != null ) {
				resultsByUrl.clear();
			}// END if (second collection)
			if ( bestMatches != null ) {
				bestMatches.clear();
			}// END if (third collection)
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}// END try/catch
	}// END finalize().

	/**
	 * Selects the best matching digests for the given digest files and returns
	 * the targets for which all required algorithms are covered.
	 */
	public Vector collectMatching(Vector digests, Vector trustedAlgos, boolean compareModTimes, boolean compareDirDigestFile, boolean compareXMLModTime, boolean compareXMLEntrySize, boolean compareXMLEntryModTime, boolean compareEntrySize, boolean compareEntryModTime, boolean includeDirDigestSignature) {

		// Fill the best matches for the selected digest files.
		selectDigests(digests, digestsByUrl, trustedAlgos, compareModTimes, compareDirDigestFile, compareXMLModTime, compareXMLEntrySize, compareXMLEntryModTime, compareEntrySize, compareEntryModTime, includeDirDigestSignature);

		// This is the vector of target files with complete matches
		Vector ret = new Vector(0);

		// The number of best digests must equal the number of mandatory
		// algorithms selected for processing.
		int cmpAlgoCnt = trustedAlgos.size();
		// The directory signature counts as one extra required algorithm. For example, two trusted
		// algorithms plus the signature require exactly three best digests.
		if ( includeDirDigestSignature ) {
			cmpAlgoCnt++;
		}// END if (PGP signature included)

		// Collect targets where an algorithm selected for computation/verification
		// did not produce a digest.
		Vector mismatchedTargets = new Vector(0);
		Vector curDigests = null;
		for ( Iterator it = bestMatches.getKeys().iterator(); it.hasNext(); ) {
			FileObject curTarget = (FileObject)it.next();
			curDigests = (Vector)bestMatches.get(curTarget);

			// If the number of best matching digests does not meet the required matching
			// algorithms, this target cannot be included.
			if ( curDigests.size() != cmpAlgoCnt ) {
				mismatchedTargets.addElement(curTarget);
			}// END if (missing verification information)
			else {
				ret.addElement(curTarget);

				// Report if enabled
				if ( logging && (reporter != null) ) {
					String msg = MessageBundle.getMessage(DigestCollection.class, "MSG_DIGESTS_EXIST", new String[] { "(%url%)" }, new String[] { VFSUtils.getDisplayURIWithoutCredentials(curTarget, null) });
					reporter.print(msg + CommonUtils.LINE_SEPARATOR, "out");

					// Best digests
					for ( Iterator dit = curDigests.iterator(); dit.hasNext(); ) {
						DigestEntry de = (DigestEntry)dit.next();
						msg = MessageBundle.getMessage(DigestCollection.class, "MSG_DIGEST", new String[] { "(%algo%)", "(%url%)", "(%trust%)" }, new String[] { de.getAlgorithm(), VFSUtils.getDisplayURIWithoutCredentials(findTargetOf(de), null), String.valueOf(de.getTrust()) });
						reporter.print(msg + CommonUtils.LINE_SEPARATOR, "out");
					}// END for (digests)
				}// END if
			}// END else (full match)
		}// END for(digests by targets)

		// Get rid of them in here
		for ( Iterator cleanup = mismatchedTargets.iterator(); cleanup.hasNext(); ) {
			bestMatches.remove(cleanup.next());
		}// END for (FileObject cleanup)

		return ret;
	}// END collectMatching(Vector,Vector,boolean,...)

	/**
	 * This function locates the digest URL a digest entry was read from.
	 */
	private FileObject findTargetOf(DigestEntry de) {
		try {
			FileObject ret = null;
			for ( Iterator it = digestsByUrl.getKeys().iterator(); it.hasNext(); ) {
				ret = (FileObject)it.next();

				// It's in here...
				for ( Iterator dit = ((Vector)digestsByUrl.get(ret)).iterator(); dit.hasNext(); ) {
					// Match
					if ( dit.next() == de ) {
						return ret;
					}// END if (match found)
				}// END for (individual digest)
			}// END for (digests by targets)
			return null;
		} catch ( Exception e ) {
			return null;
		}
	}// END findTargetOf(DigestEntry)

	/**
	 * Internal working routine to filter digests.
	 */
	private void selectDigests(Vector selectedFiles, OrderedHashtable srcDigests, Vector trustedAlgos, boolean compareModTimes, boolean compareDirDigestFile, boolean compareXMLModTime, boolean compareXMLEntrySize, boolean compareXMLEntryModTime, boolean compareEntrySize, boolean compareEntryModTime, boolean includeDirDigestSignature) {

		// Declare variables and references
		Vector v  = null;
		FileObject digestUrl = null;
		FileObject targetFile = null;
		String algorithm = null;
		Vector entryVector = null;
		DigestEntry de = null;
		DigestEntry existing = null;
		DigestResult dr = null;
		int urlType = -1;
		Vector existingVec = null;
		boolean found = false;
		int trust = -1;

		// Entries are grouped by the digest URL they were read from. bestMatches, however, is
		// keyed by each entry's target file.
		for (Iterator it = srcDigests.getKeys().iterator(); it.hasNext();) {
			digestUrl = (FileObject) it.next();

			// Vector of digest entries.
			v = (Vector) srcDigests.get(digestUrl);

			for (Iterator dit = v.iterator(); dit.hasNext();) {
				de = (DigestEntry) dit.next();

				targetFile = de.getTargetFile();

				// Filter targets
				if ( !VFSUtils.contains(selectedFiles, targetFile) ) {
					continue;
				}// END if

				dr = (DigestResult) resultsByUrl.get(digestUrl);
				if ( dr == null ) {
					// No parse result for this digest URL.
					continue;
				}// END if

				trust = 0;
				entryVector = null;

				// Process base URL type-specific attributes
				urlType = dr.getUrlType();
				switch ( urlType ) {

					case 1:
					case 2:
					case 3:
					case 4:
						// Only single GNU/BSD digests are checked against the modification time.
						if ( compareModTimes && ((urlType == 1) || (urlType == 3)) ) {
							// File modification timestamps must match here.
							if ( isFileTimestampMatching(digestUrl, de) ) {
								trust++;
							}// END if
							else {
								// Disregard processing
								continue;
							}
						}
						break;

					case 5:
						if ( compareDirDigestFile ) {
							// File modification timestamps must match here.
							if ( isFileTimestampMatching(digestUrl, de) ) {
								trust++;
							}// END if
							else {
								// Disregard processing
								continue;
							}
						}
						break;

					case 7:
					case 8:
						MessageBundle.log(Level.FINE, "xmltimestamp=" + compareXMLModTime + ", urltype=" + urlType);
						if ( compareXMLModTime && (urlType == 7) ) {
							// File modification timestamps must match here.
							if ( isFileTimestampMatching(digestUrl, de) ) {
								trust++;
							}// END if
							else {
								// Disregard processing
								continue;
							}
						}// END if
						MessageBundle.log(Level.FINE, "xmlentrysize=" + compareXMLEntrySize);
						if ( compareXMLEntrySize ) {
							if ( isXmlSizeMatching(de) ) {
								trust++;
							}// END if
							else {
								// Disregard processing
								continue;
							}
						}// END if
						MessageBundle.log(Level.FINE, "xmlentrytimestamp=" + compareXMLEntryModTime);
						if ( compareXMLEntryModTime ) {
							if ( isXmlTimestampMatching(de) ) {
								trust++;
							}// END if
							else {
								// Disregard processing
								continue;
							}// END if
						}// END if
						// Disposition regarding entries becomes relevant later on.
						entryVector = de.getEntries();
						break;

					default:
						// Other URL types are not used.
						continue;
				}// END switch

				// Fail
				if ( compareEntrySize && !compareEntryModTime && ((entryVector == null) || entryVector.isEmpty()) ) {
					continue;
				}// END if

				MessageBundle.log(Level.FINE, "trust=" + trust);
				// Trust counts how many enabled checks passed, from 0 to 3. For example, an XML
				// single entry with all three XML checks on and passing gets 3.
				de.setTrust(trust);

				// First come/first served, else the most trusted digest per algorithm
				// is the current best match.
				existingVec = (Vector) bestMatches.get(targetFile);
				// The first entry for a digested file creates its vector. If that entry's
				// algorithm is not trusted, the vector stays empty.
				if (existingVec == null) {
					existingVec = new Vector(1);
					bestMatches.put(targetFile, existingVec);

					// Mandatory or, if requested, included in trusted algorithms?
					algorithm = de.getAlgorithm();
					if ( trustedAlgos.contains(algorithm) || (algorithm.equals("PGPSIG") && includeDirDigestSignature) ) {
						existingVec.addElement(de);
					}// END if (mandatory algorithm)
				}// END if
				else {
					// Try and find matching digest.
					found = false;
					algorithm = de.getAlgorithm();
					// With an empty vector the loop never runs and found stays false.
					for (Iterator edit = existingVec.iterator(); edit.hasNext();) {
						existing = (DigestEntry)edit.next();

						// Mandatory or, if requested, included in trusted algorithms?
						if ( trustedAlgos.contains(algorithm) || (algorithm.equals("PGPSIG") && includeDirDigestSignature) ) {
							// Matching digests?
							if ( algorithm.equals(existing.getAlgorithm()) ) {
								// More trusted?
								if ( de.getTrust() > existing.getTrust() ) {
									// Replace with the more trusted entry.
									existingVec.remove(existing);
									existingVec.addElement(de);
								}// END if (more trusted)
								found = true;
								break;
							}// END if (matching digest algos)
						}
					}// END for

					// Added when no entry of the same trusted algorithm exists yet.
					if (!found && ( trustedAlgos.contains(algorithm) || (algorithm.equals("PGPSIG") && includeDirDigestSignature) )) {
						existingVec.addElement(de);
					}
				}// END else
			}// END for (digest entries)
		}// END for (targets)
	}// END selectDigests(Vector,...)

	/**
	 * This function checks whether the modification time of the entry's target
	 * matches that of the digest URL.
	 */
	private boolean isFileTimestampMatching(FileObject digestUrl, DigestEntry de) {
		try {
			FileObject targetFile = de.getTargetFile();
			MessageBundle.log(Level.FINE, "URL modified(" + VFSUtils.getDisplayURIWithoutCredentials(targetFile, null) + ")=" + VFSUtils.lastModified(targetFile) + " vs. " + VFSUtils.lastModified(digestUrl));
			// Both timestamps must be identical to the millisecond. A filesystem with coarser
			// resolution on either side makes this false.
			return VFSUtils.lastModified(targetFile).longValue() == VFSUtils.lastModified(digestUrl).longValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}// END isFileTimestampMatching(FileObject,DigestEntry)

	/**
	 * This function checks whether the size of the DigestEntry's File object
	 * matches the digested file's size.
	 */
	protected static boolean isXmlSizeMatching(DigestEntry de) {
		try {
			FileObject targetFile = de.getTargetFile();
			MessageBundle.log(Level.FINE, "XML entry size(" + VFSUtils.getDisplayURIWithoutCredentials(targetFile, null) + ")=" + VFSUtils.getLength(targetFile, 0L) + " vs. " + de.getSize());
			// When the target's length cannot be read, it defaults to 0, so it matches only an
			// entry whose recorded size is 0.
			return VFSUtils.getLength(de.getTargetFile(), 0L) == de.getSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}// END isXmlSizeMatching(DigestEntry)

	/**
	 * This function checks whether the timestamp of the DigestEntry's File object
	 * matches the digested file's last modified timestamp.
	 */
	protected static boolean isXmlTimestampMatching(DigestEntry de) {
		try {
			FileObject targetFile = de.getTargetFile();
			// A missing modification time defaults to 0 before conversion, and is then compared
			// exactly against the stored entry timestamp.
			long modTime = TimeUtils.normalize(VFSUtils.lastModified(de.getTargetFile(), 0L));
			MessageBundle.log(Level.FINE, "XML entry modified(" + VFSUtils.getDisplayURIWithoutCredentials(targetFile, null) + ")=" + modTime + " vs. " + de.getTimestamp());
			return modTime == de.getTimestamp();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}// END isXmlTimestampMatching(DigestEntry)

	/**
	 * This function counts the best matching digests of all targets.
	 */
	public int countBestMatches() {
		int i = 0;
		for (Iterator it = bestMatches.getValues().iterator(); it.hasNext(); ) {
			i += ((Vector)it.next()).size();
		}
		return i;
	}// END countBestMatches()

	/**
	 * This function counts the digests read from the specified digest URLs.
	 */
	public int countDigests(Vector targets) {
		int ret = 0;

		Vector v = null;
		for ( Iterator it = targets.iterator(); it.hasNext(); ) {
			v = (Vector)digestsByUrl.get(it.next());
			if ( v != null ) {
				// Total reporting.
				ret += v.size();
			}// END if
		}// END for (it)

		return ret;
	}// END countDigests(Vector)

	/**
	 * Retrieve all best matching digest entries.
	 */
	public Vector getAllDigests() {
		Vector ret = new Vector(0);
		for ( Iterator it = bestMatches.getValues().iterator(); it.hasNext(); ) {
			for ( Iterator dit = ((Vector)it.next()).iterator(); dit.hasNext(); ) {
				ret.addElement(dit.next());
			}// END for (dit)
		}// END for (it)
		return ret;
	}// END getAllDigests()

	/**
	 * Retrieve digest vector associated to target specified.
	 */
	public Vector getDigestsFor(FileObject target) {
		// An unknown target yields a fresh empty vector rather than null.
		Vector ret = (Vector)bestMatches.get(target);
		return (ret != null) ? ret : new Vector(0);
	}// END getDigestsFor(FileObject)

	/**
	 * This function retrieves the list of targets.
	 */
	public Vector getTargets() {
		Vector ret = new Vector(0);
		for ( Iterator it = bestMatches.getKeys().iterator(); it.hasNext(); ) {
			ret.addElement(it.next());
		}// END for (it)
		return ret;
	}// END getTargets()

	/**
	 * This function removes all digest URLs and XML descriptors that do not match
	 * the selected URL type(s).
	 */
	public Vector removeOtherFormats(int[] urlTypes) {
		Vector ret = new Vector(0);

		// Remove from file system.
		if (resultsByUrl != null) {
			MessageBundle.log(Level.FINE, "cacheFileResults(): " + resultsByUrl.size());
			DigestResult res = null;
			FileObject digestUrl = null;
			for (Iterator it = resultsByUrl.getValues().iterator(); it.hasNext();) {
				res = (DigestResult)it.next();
				digestUrl = res.getUrl();

				MessageBundle.log(Level.FINE, "type=" + res.getUrlType());

				// An empty urlTypes array means every parsed digest URL is deleted.
				if ( !CommonUtils.contains(Integer.valueOf(res.getUrlType()), urlTypes) ) {
					try {
						// A file that cannot be deleted, or that throws, is simply left out of
						// ret. The report below tells the two outcomes apart only by checking
						// membership in ret.
						if (digestUrl.delete()) {
							ret.addElement(digestUrl);
						}// END if (could be removed)
					}// END try
					catch (Exception e) {
						// A failed removal is reported below.
					}

					// Write report detailing the status of removal.
					if (logging && (reporter != null)) {
						if (VFSUtils.contains(ret,digestUrl)) {
							String msg = MessageBundle.getMessage(DigestCollection.class, "MSG_REMOVE_OTHER", new String[] { "(%url%)" }, new String[] { VFSUtils.getDisplayURIWithoutCredentials(digestUrl, null) });
							reporter.print(msg + CommonUtils.LINE_SEPARATOR, "out");
						}// END if (removed)
						else {
							String msg = MessageBundle.getMessage(DigestCollection.class, "MSG_REMOVE_OTHER_ERROR", new String[] { "(%url%)" }, new String[] { VFSUtils.getDisplayURIWithoutCredentials(digestUrl, null) });
							reporter.print(msg + CommonUtils.LINE_SEPARATOR, "err");
						}// END else (could not be removed)
					}// END if (reporting)
				}// END if
			}// END for
		}// END if (resultsByUrl != null)

		MessageBundle.log(Level.FINE, "removeOtherFormats(): " + ret.size());

		return ret;
	}// END removeOtherFormats(int[])

	/**
	 * This function removes all digest URLs stored in digestsByUrl whose
	 * targets no longer exist from the filesystem.
	 */
	public Vector removeArtifacts() {
		// Vector that will be filled with the digest URLs that were actually deleted.
		Vector ret = new Vector(0);
		try {
			FileObject digestUrl = null;
			FileObject curFile = null;
			int cnt = 0;
			for ( Iterator it = digestsByUrl.getKeys().iterator(); it.hasNext(); ) {
				digestUrl = (FileObject)it.next();

				// Count existing targets of this digest URL.
				cnt = 0;
				for ( Iterator dit = ((Vector)digestsByUrl.get(digestUrl)).iterator(); dit.hasNext(); ) {
					curFile = ((DigestEntry)dit.next()).getTargetFile();
					if ( curFile != null && VFSUtils.exists(curFile, false) ) {
						cnt++;
					}// END if (target still exists)
				}// END for (dit)

				// Only if all of them are gone, the digest URL is removed.
				if ( cnt == 0 ) {
					try {
						// Try removing it.
						if (digestUrl.delete()) {
							ret.addElement(digestUrl);
						}// END if (removed)
					}// END try
					catch (Exception e) {
						// A failed removal is reported below.
					}

					// Write report detailing the status of removal.
					if ( logging && (reporter != null)) {
						if (VFSUtils.contains(ret,digestUrl)) {
							String msg = MessageBundle.getMessage(DigestCollection.class, "MSG_REMOVE_ARTIFACT", new String[] { "(%url%)" }, new String[] { VFSUtils.getDisplayURIWithoutCredentials(digestUrl, null) });
							reporter.print(msg + CommonUtils.LINE_SEPARATOR, "out");
						}// END if (removed)
						else {
							String msg = MessageBundle.getMessage(DigestCollection.class, "MSG_REMOVE_ARTIFACT_ERROR", new String[] { "(%url%)" }, new String[] { VFSUtils.getDisplayURIWithoutCredentials(digestUrl, null) });
							reporter.print(msg + CommonUtils.LINE_SEPARATOR, "err");
						}// END else (could not be removed)
					}// END if (reporting)
				}// END if

			}// END for
		}// END try
		catch (Exception e) {
			// Stop on any error and return what was removed so far.
		}

		MessageBundle.log(Level.FINE, "removeArtifacts(): " + ret.size());

		return ret;
	}// END removeArtifacts()

	/**
	 * This function prints a nicely formatted report to stdout.
	 */
	public void printReport() {

		// This is where all the contents will be added.
		StringBuilder result = new StringBuilder(0);

		Vector filesVec = getResultsOfType(1);
		result.append("\nNumber of digest URLs (GNU single): " + filesVec.size() + "\n");
		DigestEntry de = null;
		FileObject curTarget = null;
		FileObject curFile = null;
		Vector digestVec = null;
		for (Iterator fit = filesVec.iterator(); fit.hasNext();) {
			curTarget = (FileObject)fit.next();
			digestVec = (Vector)digestsByUrl.get(curTarget);
			result.append(curTarget + "\n");
			for (Iterator it = digestVec.iterator(); it.hasNext();) {
				de = (DigestEntry) it.next();
				curFile = de.getTargetFile();
				result.append("-----> " + de.getAlgorithm() + "(" + curFile + ")=" + de.getDigest() + "\n");
			}// END for(it)
		}// END for(fit)
		filesVec.removeAllElements();

		filesVec = getResultsOfType(2);
		result.append("\nNumber of digest URLs (GNU multiple): " + filesVec.size() + "\n");
		for (Iterator fit = filesVec.iterator(); fit.hasNext();) {
			curTarget = (FileObject)fit.next();
			digestVec = (Vector)digestsByUrl.get(curTarget);
			result.append(curTarget + "\n");
			for (Iterator it = digestVec.iterator(); it.hasNext();) {
				de = (DigestEntry) it.next();
				curFile = de.getTargetFile();
				result.append("-----> " + de.getAlgorithm() + "(" + curFile + ")=" + de.getDigest() + "\n");
			}// END for(it)
		}// END for(fit)
		filesVec.removeAllElements();

		filesVec = getResultsOfType(3);
		result.append("\nNumber of digest URLs (BSD single): " + filesVec.size() + "\n");
		for (Iterator fit = filesVec.iterator(); fit.hasNext();) {
			curTarget = (FileObject)fit.next();
			digestVec = (Vector)digestsByUrl.get(curTarget);
			result.append(curTarget + "\n");
			for (Iterator it = digestVec.iterator(); it.hasNext();) {
				de = (DigestEntry) it.next();
				curFile = de.getTargetFile();
				result.append("-----> " + de.getAlgorithm() + "(" + curFile + ")=" + de.getDigest() + "\n");
			}// END for(it)
		}// END for(fit)
		filesVec.removeAllElements();

		filesVec = getResultsOfType(4);
		result.append("\nNumber of digest URLs (BSD multiple): " + filesVec.size() + "\n");
		for (Iterator fit = filesVec.iterator(); fit.hasNext();) {
			curTarget = (FileObject)fit.next();
			digestVec = (Vector)digestsByUrl.get(curTarget);
			result.append(curTarget + "\n");
			for (Iterator it = digestVec.iterator(); it.hasNext();) {
				de = (DigestEntry) it.next();
				curFile = de.getTargetFile();
				result.append("-----> " + de.getAlgorithm() + "(" + curFile + ")=" + de.getDigest() + "\n");
			}// END for(it)
		}// END for(fit)
		filesVec.removeAllElements();

		filesVec = getResultsOfType(5);
		result.append("\nNumber of signature URLs (PGP single): " + filesVec.size() + "\n");
		for (Iterator fit = filesVec.iterator(); fit.hasNext();) {
			curTarget = (FileObject)fit.next();
			digestVec = (Vector)digestsByUrl.get(curTarget);
			result.append(curTarget + "\n");
			for (Iterator it = digestVec.iterator(); it.hasNext();) {
				de = (DigestEntry) it.next();
				curFile = de.getTargetFile();
				result.append("-----> " + de.getAlgorithm() + "(" + curFile + ")=" + de.getDigest() + "\n");
			}// END for(it)
		}// END for(fit)
		filesVec.removeAllElements();

		filesVec = getResultsOfType(7);
		result.append("\nNumber of digest URLs (XML single): " + filesVec.size() + "\n");
		for (Iterator fit = filesVec.iterator(); fit.hasNext();) {
			curTarget = (FileObject)fit.next();
			digestVec = (Vector)digestsByUrl.get(curTarget);
			result.append(curTarget + "\n");
			for (Iterator it = digestVec.iterator(); it.hasNext();) {
				de = (DigestEntry) it.next();
				curFile = de.getTargetFile();
				result.append("-----> " + de.getAlgorithm() + "(" + curFile + ")=" + de.getDigest() + "\n");
			}// END for(it)
		}// END for(fit)
		filesVec.removeAllElements();

		filesVec = getResultsOfType(8);
		result.append("\nNumber of digest URLs (XML multiple): " + filesVec.size() + "\n");
		for (Iterator fit = filesVec.iterator(); fit.hasNext();) {
			curTarget = (FileObject)fit.next();
			digestVec = (Vector)digestsByUrl.get(curTarget);
			result.append(curTarget + "\n");
			for (Iterator it = digestVec.iterator(); it.hasNext();) {
				de = (DigestEntry) it.next();
				curFile = de.getTargetFile();
				result.append("-----> " + de.getAlgorithm() + "(" + curFile + ")=" + de.getDigest() + "\n");
			}// END for(it)
		}// END for(fit)

		// Parse results per digest URL.
		result.append("\nNumber of digest URLs (URLResult): " + resultsByUrl.size() + "\n");
		DigestResult res = null;
		FileObject targetFile = null;
		for (Iterator it = resultsByUrl.getKeys().iterator(); it.hasNext();) {
			targetFile = (FileObject)it.next();
			res = (DigestResult)resultsByUrl.get(targetFile);
			result.append(targetFile + "\n");
			result.append("-----> " + res + "\n");
		}// END for(it)

		// Best matching digests per target.
		result.append("\nNumber of digest URLs (best-matching): " + bestMatches.size() + "\n");
		for (Iterator fit = bestMatches.getKeys().iterator(); fit.hasNext(); ) {
			curTarget = (FileObject)fit.next();
			digestVec = (Vector)bestMatches.get(curTarget);
			result.append(curTarget + "\n");
			for (Iterator it = digestVec.iterator(); it.hasNext();) {
				de = (DigestEntry) it.next();
				curFile = de.getTargetFile();
				result.append("-----> " + de.getAlgorithm() + "(" + curFile + ")=" + de.getDigest() + "\n");
			}// END for (it)
		}// END for (fit)

		// Print the report.
		System.out.println(result.toString());
	}// END printReport()

	/**
	 * This function returns the parsed digest URLs of a given URL type.
	 */
	public Vector getResultsOfType(int urlType) {
		Vector ret = new Vector(0);

		FileObject curFile = null;
		DigestResult dr = null;
		for (Iterator it = digestsByUrl.getKeys().iterator(); it.hasNext();) {
			// The iteration runs over digestsByUrl, but the type comes from resultsByUrl.
			// Both are filled together, so the key sets match.
			dr = (DigestResult) resultsByUrl.get(curFile = (FileObject)it.next());
			if ( (dr != null) && (dr.getUrlType() == urlType) ) {
				ret.addElement(curFile);
			}// END if
		}// END for(it)

		return ret;
	}// END getResultsOfType(int)

	/**
	 * This function returns the digest URLs holding an entry for a given file.
	 */
	public Vector getDigestsForFile(File cacheFile) {
		// Create Vector that will hold the digest URLs belonging to this file.
		Vector ret = new Vector(0);

		Vector v = null;
		FileObject curFile = null;
		// Targets are URLs, so the file is compared as the URL of its absolute path.
		String cacheUri = VFSUtils.getURL(null, cacheFile.getAbsolutePath()).getName().getURI();
		for (Iterator it = digestsByUrl.getKeys().iterator(); it.hasNext();) {
			curFile = (FileObject) it.next();
			v = (Vector)digestsByUrl.get(curFile);
			for (Iterator it2 = v.iterator(); it2.hasNext();) {
				// Add each digest URL only once.
				if ( ((DigestEntry) it2.next()).getTargetFile().getName().getURI().equals(cacheUri) && !VFSUtils.contains(ret,curFile) ) {
					ret.addElement(curFile);
				}
			}// END for(it2)
		}// END for (it)

		// Return the collection of digest URLs for this file.
		return ret;
	}// END getDigestsForFile(File)

	/**
	 * This function determines the expected size of this file from its best
	 * matching digests: -1 if none is known, -2 if they disagree.
	 */
	public long getExpectedSize(FileObject curFile) {
		// Any exception makes the result -1, the same value as "unknown".
		try {
			long ret = -1;
			Vector v  = (Vector)bestMatches.get(curFile);
			if ( (v != null) && !v.isEmpty() ) {
				for ( Iterator it = v.iterator(); it.hasNext(); ) {
					final DigestEntry curElement = (DigestEntry)it.next();
					// A size of -1 in an entry means unknown and is skipped. For example, sizes
					// -1, 10 and 10 give 10, while 10 and 12 give -2.
					if ( curElement.getSize() != -1 ) {
						if ( ret == -1 ) {
							// The first valid meta data entry determines the expected size.
							ret = curElement.getSize();
						}// END if (general setup)
						else if ( ret != curElement.getSize() ) {
							// Conflicting sizes.
							return -2;
						}
					}
				}// END for
			}// END if
			return ret;
		}// END try
		catch ( Exception e ) {
			return -1;
		}
	}// END getExpectedSize(FileObject)

	/**
	 * This function determines the expected timestamp of this file from its best
	 * matching digests: -1 if none is known, -2 if they disagree.
	 */
	public long getExpectedTimestamp(FileObject curFile) {
		try {
			long ret = -1;
			Vector v  = (Vector)bestMatches.get(curFile);
			if ( (v != null) && !v.isEmpty() ) {
				for ( Iterator it = v.iterator(); it.hasNext(); ) {
					final DigestEntry curElement = (DigestEntry)it.next();
					// A timestamp of -1 means unknown and is skipped. Two differing known
					// timestamps return -2 at once.
					if ( curElement.getTimestamp() != -1 ) {
						if ( ret == -1 ) {
							// The first valid meta data entry determines the expected timestamp.
							ret = curElement.getTimestamp();
						}// END if (general setup)
						else if ( ret != curElement.getTimestamp() ) {
							// Conflicting timestamps.
							return -2;
						}
					}
				}// END for
			}// END if
			return ret;
		}// END try
		catch ( Exception e ) {
			return -1;
		}
	}// END getExpectedTimestamp(FileObject)

	/**
	 * This function retrieves the list of individual digests read from this digest URL.
	 */
	public Vector getDigestList(FileObject target) {
		// This returns the stored vector itself, so changes made by the caller alter the
		// collection.
		return (Vector)digestsByUrl.get(target);
	}// END getDigestList(FileObject)

	/**
	 * This function removes a target from the best matches.
	 */
	public void removeTarget(FileObject target) {
		Vector v = (Vector)bestMatches.get(target);
		if ( v != null ) {
			// The vector is emptied before removal, so any caller still holding it from
			// getDigestsFor sees it empty.
			v.removeAllElements();
			bestMatches.remove(target);
		}// END if
	}// END removeTarget(FileObject)

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so the original throwable propagates unchanged.
		// The return type exists only to let callers write throw.
		throw (T) thrown;
	}// END sneakyThrow(Throwable)
}// END class DigestCollection
