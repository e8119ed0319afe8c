/*
 * Translates between the option state in a Settings object and Digester command line arguments, in
 * both directions, and turns the same options into an XML command document. The three build...Args
 * methods read widget keys such as "checkBoxMD5" and emit flags in a fixed order. The
 * build...Command methods call them with quotes set to true, strip the surrounding double quotes,
 * escape each value and pass the result, with target, key or template elements, to serializeXml.
 * The apply and read methods take a parsed argument table; all but the check reader merge it into
 * existing settings and return side results, such as PGP keys or source-target mappings, through
 * tables the caller supplies. All methods are static and share no state.
 */
package com.lf.digester.cli;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.args.ArgumentTools;
import com.lf.commons.core.Core;
import com.lf.commons.licensing.LicenseMessages;
import com.lf.commons.net.UrlTools;
import com.lf.commons.pgp.KeyRing;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.config.Settings;
import com.lf.commons.util.CommonUtils;
import com.lf.commons.util.OrderedHashtable;
import com.lf.commons.text.TextUtils;
import com.lf.commons.xml.CommandDocument;
import com.lf.digester.generate.DigesterUnit;
import com.lf.digester.generate.KeyUrlPanel;
import com.lf.digester.cache.sync.TemplateSettings;
import com.lf.digester.core.MessageBundle;
import com.lf.vfslib.net.VFSUtils;

import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.jdom.Element;
import org.jdom.output.Format;

/**
 * Converts between dialog settings and command line arguments, and 
 * builds XML serializations of the check, generation and synchronization 
 * commands.
 */
public class DigesterArgumentBuilder {

    /**
     * Sole constructor throws exception unless called for building a bean.
     * 
     * @throws InstantiationException Unless called for building a bean.
     */
    public DigesterArgumentBuilder() throws InstantiationException {
        // Instances are allowed only while beans are being designed. At run time the constructor
        // always throws InstantiationException, so callers must use the static methods.
        if(!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }
    
    /**
     * Builds check arguments.
     * 
     * @param settings current settings, to extract checking options from.
     * @param files list of files to check, or <code>null</code>.
     * @param urls list of urls to check, or <code>null</code>.
     * @param quotes <code>true</code> to leave out the program name and the 
     *               targets, <code>false</code> to include them.
     * @return array with the checking command arguments, each in a different 
     *         cell.
     */
    public static String[] buildCheckArgs(Settings settings, File[] files, FileObject[] urls, boolean quotes) {
        // Arguments are appended in order to a raw Vector and turned into a String array at the
        // end. The order of the appends is the order the command line sees, so moving a block
        // changes the produced command.
        Vector args = new Vector(0);
        
        // With quotes false, the first cell is the lowercase simple name of DigesterCLI,
        // "digestercli", and the targets are added at the end. With quotes true both are left out,
        // which buildCheckCommand relies on because the XML document carries them separately.
        if(!quotes)
            args.addElement(DigesterCLI.class.getSimpleName().toLowerCase());
        args.addElement("-check");
        
        if(settings.isSelected("checkBoxVerbose"))
            args.addElement("-verbose");
        // The XML digest check is requested only when its box is ticked and the extension is not
        // blank after trimming. It then adds three cells: -checkxml, -extxml and the trimmed value
        // passed through ArgumentTools.quote. For example, " .digest " is written as the quoted
        // ".digest". A ticked box with a blank field adds nothing.
        String xmlExtension = (String)settings.getValue("textFieldXMLExtension", String.class, "");
        if(settings.isSelected("checkBoxXMLExtension") && !xmlExtension.trim().isEmpty()) {
            args.addElement("-checkxml");
            args.addElement("-extxml");
            args.addElement(ArgumentTools.quote(xmlExtension.trim()));
        }
        // The PGP signature check follows the same rule. The field may hold several extensions
        // separated by spaces; they go out as one quoted cell.
        String pgpExtension = (String)settings.getValue("textFieldPGPExtension", String.class, "");
        if(settings.isSelected("checkBoxPGPExtension") && !pgpExtension.trim().isEmpty()) {
            args.addElement("-checkpgp");
            args.addElement("-extpgp");
            args.addElement(ArgumentTools.quote(pgpExtension.trim()));
        }
        // Each algorithm block adds its algorithm flag, the matching -ext flag and the trimmed,
        // quoted extension, but only when the box is ticked and the extension is not blank. For
        // example, checkBoxMD5 ticked with textFieldMD5 ".md5" adds "-md5", "-extmd5" and the
        // quoted ".md5". A ticked box with an empty field leaves the algorithm out of the command
        // completely.
        String md2Extension = (String)settings.getValue("textFieldMD2", String.class, "");
        if(settings.isSelected("checkBoxMD2") && !md2Extension.trim().isEmpty()) {
            args.addElement("-md2");
            args.addElement("-extmd2");
            args.addElement(ArgumentTools.quote(md2Extension.trim()));
        }
        String md4Extension = (String)settings.getValue("textFieldMD4", String.class, "");
        if(settings.isSelected("checkBoxMD4") && !md4Extension.trim().isEmpty()) {
            args.addElement("-md4");
            args.addElement("-extmd4");
            args.addElement(ArgumentTools.quote(md4Extension.trim()));
        }
        String md5Extension = (String)settings.getValue("textFieldMD5", String.class, "");
        if(settings.isSelected("checkBoxMD5") && !md5Extension.trim().isEmpty()) {
            args.addElement("-md5");
            args.addElement("-extmd5");
            args.addElement(ArgumentTools.quote(md5Extension.trim()));
        }
        String ripemd128Extension = (String)settings.getValue("textFieldRIPEMD128", String.class, "");
        if(settings.isSelected("checkBoxRIPEMD128") && !ripemd128Extension.trim().isEmpty()) {
            args.addElement("-ripemd128");
            args.addElement("-extripemd128");
            args.addElement(ArgumentTools.quote(ripemd128Extension.trim()));
        }
        String ripemd160Extension = (String)settings.getValue("textFieldRIPEMD160", String.class, "");
        if(settings.isSelected("checkBoxRIPEMD160") && !ripemd160Extension.trim().isEmpty()) {
            args.addElement("-ripemd160");
            args.addElement("-extripemd160");
            args.addElement(ArgumentTools.quote(ripemd160Extension.trim()));
        }
        String ripemd256Extension = (String)settings.getValue("textFieldRIPEMD256", String.class, "");
        if(settings.isSelected("checkBoxRIPEMD256") && !ripemd256Extension.trim().isEmpty()) {
            args.addElement("-ripemd256");
            args.addElement("-extripemd256");
            args.addElement(ArgumentTools.quote(ripemd256Extension.trim()));
        }
        String ripemd320Extension = (String)settings.getValue("textFieldRIPEMD320", String.class, "");
        if(settings.isSelected("checkBoxRIPEMD320") && !ripemd320Extension.trim().isEmpty()) {
            args.addElement("-ripemd320");
            args.addElement("-extripemd320");
            args.addElement(ArgumentTools.quote(ripemd320Extension.trim()));
        }
        String sha1Extension = (String)settings.getValue("textFieldSHA1", String.class, "");
        if(settings.isSelected("checkBoxSHA1") && !sha1Extension.trim().isEmpty()) {
            args.addElement("-sha1");
            args.addElement("-extsha1");
            args.addElement(ArgumentTools.quote(sha1Extension.trim()));
        }
        String sha224Extension = (String)settings.getValue("textFieldSHA224", String.class, "");
        if(settings.isSelected("checkBoxSHA224") && !sha224Extension.trim().isEmpty()) {
            args.addElement("-sha224");
            args.addElement("-extsha224");
            args.addElement(ArgumentTools.quote(sha224Extension.trim()));
        }
        String sha256Extension = (String)settings.getValue("textFieldSHA256", String.class, "");
        if(settings.isSelected("checkBoxSHA256") && !sha256Extension.trim().isEmpty()) {
            args.addElement("-sha256");
            args.addElement("-extsha256");
            args.addElement(ArgumentTools.quote(sha256Extension.trim()));
        }
        String sha384Extension = (String)settings.getValue("textFieldSHA384", String.class, "");
        if(settings.isSelected("checkBoxSHA384") && !sha384Extension.trim().isEmpty()) {
            args.addElement("-sha384");
            args.addElement("-extsha384");
            args.addElement(ArgumentTools.quote(sha384Extension.trim()));
        }
        String sha512Extension = (String)settings.getValue("textFieldSHA512", String.class, "");
        if(settings.isSelected("checkBoxSHA512") && !sha512Extension.trim().isEmpty()) {
            args.addElement("-sha512");
            args.addElement("-extsha512");
            args.addElement(ArgumentTools.quote(sha512Extension.trim()));
        }
        String tigerExtension = (String)settings.getValue("textFieldTiger", String.class, "");
        if(settings.isSelected("checkBoxTiger") && !tigerExtension.trim().isEmpty()) {
            args.addElement("-tiger");
            args.addElement("-exttiger");
            args.addElement(ArgumentTools.quote(tigerExtension.trim()));
        }
        String whirlpoolExtension = (String)settings.getValue("textFieldWhirlpool", String.class, "");
        if(settings.isSelected("checkBoxWhirlpool") && !whirlpoolExtension.trim().isEmpty()) {
            args.addElement("-whirlpool");
            args.addElement("-extwhirlpool");
            args.addElement(ArgumentTools.quote(whirlpoolExtension.trim()));
        }
        // These switches map one to one from check boxes and carry no value.
        if(settings.isSelected("checkBoxGNUTarget"))
            args.addElement("-checkgnu");
        if(settings.isSelected("checkBoxBSDTarget"))
            args.addElement("-checkbsd");
        if(settings.isSelected("checkBoxXMLPGP"))
            args.addElement("-checkxmlpgp");
        if(settings.isSelected("checkBoxIntermediates"))
            args.addElement("-checkintermediates");
        if(settings.isSelected("checkBoxMismatch"))
            args.addElement("-stoponmismatch");
        // The Ask and Ignore radio buttons both produce -pgpkeyignore. Download produces
        // -pgpkeydownload and, only in that branch, -pgpkeyinstall when its box is ticked. If none
        // of the three radios is selected, no key option is written.
        if(settings.isSelected("radioButtonPGPKeyAsk") || settings.isSelected("radioButtonPGPKeyIgnore"))
            args.addElement("-pgpkeyignore");
        else if(settings.isSelected("radioButtonPGPKeyDownload")) {
            args.addElement("-pgpkeydownload");
            if(settings.isSelected("checkBoxPGPKeyInstall"))
                args.addElement("-pgpkeyinstall");
        }
        // The include pattern is skipped when it is blank or when TextUtils.isValidRegex rejects
        // it, so an invalid pattern drops out of the command without any error. Unlike the
        // extensions, the pattern is quoted as typed, without trimming, so leading or trailing
        // spaces that belong to the expression are kept.
        String includeRegex = (String)settings.getValue("textFieldInclude", String.class, "");
        if(!includeRegex.trim().isEmpty() && TextUtils.isValidRegex(includeRegex)) {
            args.addElement("-includeregex");
            args.addElement(ArgumentTools.quote(includeRegex));
        }
        String ignoreRegex = (String)settings.getValue("textFieldIgnore", String.class, "");
        if(!ignoreRegex.trim().isEmpty() && TextUtils.isValidRegex(ignoreRegex)) {
            args.addElement("-ignoreregex");
            args.addElement(ArgumentTools.quote(ignoreRegex));
        }
        // The subdirectory flag is independent of the include and ignore patterns.
        if(settings.isSelected("checkBoxSubdirs"))
            args.addElement("-subdirectories");
        
        // Targets are written only in the full form. "-targets" is added once if either array is
        // non-null. All files then follow as a single cell joined with spaces, and all URLs as
        // another single cell. A non-null but empty array still causes "-targets" to be added.
        if(!quotes) {
            if(files != null || urls != null)
                args.addElement("-targets");
            
            if(files != null)
                args.addElement(TextUtils.joinFiles(files, " "));
            if(urls != null) {
                // URLs are rendered with VFSUtils.getDisplayURIWithoutCredentials, so user names
                // or passwords embedded in a remote location do not appear among the arguments.
                String[] strURLs = new String[urls.length];
                for(int i = 0; i < urls.length; i ++) 
                    strURLs[i] = VFSUtils.getDisplayURIWithoutCredentials(urls[i], null);
                args.addElement(TextUtils.join(strURLs, " "));
            }
        }
        
        // CommonUtils.toArray gets a String array of exactly the right size, and the cast assumes
        // it returns that array type.
        return (String[])CommonUtils.toArray(args, new String[args.size()]);
    }

    /**
     * Builds generation arguments.
     * 
     * @param settings current settings to extract generation options from.
     * @param files list of targets to calculate digests for, or 
     *              <code>null</code>.
     * @param urls list of remote targets to calculate digests for, or 
     *             <code>null</code>.
     * @param quotes <code>true</code> to leave out the program name and the 
     *               targets, <code>false</code> to include them.
     * @param refresh <code>true</code> for the refresh command, 
     *                <code>false</code> for the generation command.
     * @param resolvePGPKey if <code>true</code>, the selected PGP key 
     *                      identifiers and their URLs are added as arguments.
     * @return array with the generation command arguments, each in a different 
     *         cell.
     */
    public static String[] buildGenerateArgs(Settings settings, File[] files, FileObject[] urls, boolean quotes, boolean refresh, boolean resolvePGPKey) {
        Vector args = new Vector(0);
        
        // The derived flags below decide which groups of options are written. noFiles is the
        // calculate-only mode. onlyXML needs the Files mode plus per-target or per-directory XML
        // output. forDirectory is true when any per-directory format (GNU, BSD or XML) is chosen.
        // For example, radioButtonFiles with only checkBoxXMLDir ticked gives onlyXML true and
        // forDirectory true, so the XML options and the summary, include and ignore options are
        // all considered.
        boolean noFiles = settings.isSelected("radioButtonNoFiles");
        boolean onlyXML = (settings.isSelected("radioButtonFiles") && (settings.isSelected("checkBoxXMLTarget") || settings.isSelected("checkBoxXMLDir")));
        boolean forDirectory = (settings.isSelected("checkBoxGNUDir") || settings.isSelected("checkBoxBSDDir") || settings.isSelected("checkBoxXMLDir"));
        boolean foundURL = settings.isSelected("checkBoxURL");
        
        // readStoredKeyIds returns the selected key identifiers stored under "panelKeys" and fills
        // pgpKeyURLs with identifier-to-URL pairs. The map is read again later, when each -pgpkey
        // is written.
        Hashtable pgpKeyURLs = new Hashtable(0);
        String[] selectedIDs = KeyUrlPanel.readStoredKeyIds("panelKeys", settings, pgpKeyURLs);
        boolean hasIDs = selectedIDs.length >= 1;
        // PGP output is considered only when at least one key is selected: pgpForEach in
        // calculate-only mode, pgpForFiles for per-target signature files, and pgpForXML for
        // signatures inside XML digest files. With no key selected all three are false and no PGP
        // option is written, whatever the check boxes say.
        boolean pgpForEach = hasIDs && settings.isSelected("radioButtonNoFiles");
        boolean pgpForFiles = hasIDs && settings.isSelected("radioButtonFiles") && settings.isSelected("checkBoxPGPTarget");
        boolean pgpForXML = hasIDs && onlyXML && settings.isSelected("checkBoxXMLPGP");
        
        if(!quotes)
            args.addElement(DigesterCLI.class.getSimpleName().toLowerCase());
        // The refresh and generate commands share every option below. Refresh only changes this
        // verb and adds the refresh-only flags near the end.
        args.addElement(refresh ? "-refresh" : "-generate");
        
        if(settings.isSelected("checkBoxVerbose"))
            args.addElement("-verbose");
        if(noFiles)
            args.addElement("-calculateonly");
        // calcSpecified records whether any algorithm was actually written. The intermediate
        // digest options further down are added only when it is true.
        boolean calcSpecified = false;
        // Same three-cell pattern as in the check builder: algorithm flag, extension flag, and
        // trimmed quoted extension. Each block also sets calcSpecified, and is skipped when its
        // box is clear or its extension is blank.
        String md2Extension = (String)settings.getValue("textFieldMD2", String.class, "");
        if(settings.isSelected("checkBoxMD2") && !md2Extension.trim().isEmpty()) {
            args.addElement("-md2");
            args.addElement("-extmd2");
            args.addElement(ArgumentTools.quote(md2Extension.trim()));
            calcSpecified = true;
        }
        String md4Extension = (String)settings.getValue("textFieldMD4", String.class, "");
        if(settings.isSelected("checkBoxMD4") && !md4Extension.trim().isEmpty()) {
            args.addElement("-md4");
            args.addElement("-extmd4");
            args.addElement(ArgumentTools.quote(md4Extension.trim()));
            calcSpecified = true;
        }
        String md5Extension = (String)settings.getValue("textFieldMD5", String.class, "");
        if(settings.isSelected("checkBoxMD5") && !md5Extension.trim().isEmpty()) {
            args.addElement("-md5");
            args.addElement("-extmd5");
            args.addElement(ArgumentTools.quote(md5Extension.trim()));
            calcSpecified = true;
        }
        String ripemd128Extension = (String)settings.getValue("textFieldRIPEMD128", String.class, "");
        if(settings.isSelected("checkBoxRIPEMD128") && !ripemd128Extension.trim().isEmpty()) {
            args.addElement("-ripemd128");
            args.addElement("-extripemd128");
            args.addElement(ArgumentTools.quote(ripemd128Extension.trim()));
            calcSpecified = true;
        }
        String ripemd160Extension = (String)settings.getValue("textFieldRIPEMD160", String.class, "");
        if(settings.isSelected("checkBoxRIPEMD160") && !ripemd160Extension.trim().isEmpty()) {
            args.addElement("-ripemd160");
            args.addElement("-extripemd160");
            args.addElement(ArgumentTools.quote(ripemd160Extension.trim()));
            calcSpecified = true;
        }
        String ripemd256Extension = (String)settings.getValue("textFieldRIPEMD256", String.class, "");
        if(settings.isSelected("checkBoxRIPEMD256") && !ripemd256Extension.trim().isEmpty()) {
            args.addElement("-ripemd256");
            args.addElement("-extripemd256");
            args.addElement(ArgumentTools.quote(ripemd256Extension.trim()));
            calcSpecified = true;
        }
        String ripemd320Extension = (String)settings.getValue("textFieldRIPEMD320", String.class, "");
        if(settings.isSelected("checkBoxRIPEMD320") && !ripemd320Extension.trim().isEmpty()) {
            args.addElement("-ripemd320");
            args.addElement("-extripemd320");
            args.addElement(ArgumentTools.quote(ripemd320Extension.trim()));
            calcSpecified = true;
        }
        String sha1Extension = (String)settings.getValue("textFieldSHA1", String.class, "");
        if(settings.isSelected("checkBoxSHA1") && !sha1Extension.trim().isEmpty()) {
            args.addElement("-sha1");
            args.addElement("-extsha1");
            args.addElement(ArgumentTools.quote(sha1Extension.trim()));
            calcSpecified = true;
        }
        String sha224Extension = (String)settings.getValue("textFieldSHA224", String.class, "");
        if(settings.isSelected("checkBoxSHA224") && !sha224Extension.trim().isEmpty()) {
            args.addElement("-sha224");
            args.addElement("-extsha224");
            args.addElement(ArgumentTools.quote(sha224Extension.trim()));
            calcSpecified = true;
        }
        String sha256Extension = (String)settings.getValue("textFieldSHA256", String.class, "");
        if(settings.isSelected("checkBoxSHA256") && !sha256Extension.trim().isEmpty()) {
            args.addElement("-sha256");
            args.addElement("-extsha256");
            args.addElement(ArgumentTools.quote(sha256Extension.trim()));
            calcSpecified = true;
        }
        String sha384Extension = (String)settings.getValue("textFieldSHA384", String.class, "");
        if(settings.isSelected("checkBoxSHA384") && !sha384Extension.trim().isEmpty()) {
            args.addElement("-sha384");
            args.addElement("-extsha384");
            args.addElement(ArgumentTools.quote(sha384Extension.trim()));
            calcSpecified = true;
        }
        String sha512Extension = (String)settings.getValue("textFieldSHA512", String.class, "");
        if(settings.isSelected("checkBoxSHA512") && !sha512Extension.trim().isEmpty()) {
            args.addElement("-sha512");
            args.addElement("-extsha512");
            args.addElement(ArgumentTools.quote(sha512Extension.trim()));
            calcSpecified = true;
        }
        String tigerExtension = (String)settings.getValue("textFieldTiger", String.class, "");
        if(settings.isSelected("checkBoxTiger") && !tigerExtension.trim().isEmpty()) {
            args.addElement("-tiger");
            args.addElement("-exttiger");
            args.addElement(ArgumentTools.quote(tigerExtension.trim()));
            calcSpecified = true;
        }
        String whirlpoolExtension = (String)settings.getValue("textFieldWhirlpool", String.class, "");
        if(settings.isSelected("checkBoxWhirlpool") && !whirlpoolExtension.trim().isEmpty()) {
            args.addElement("-whirlpool");
            args.addElement("-extwhirlpool");
            args.addElement(ArgumentTools.quote(whirlpoolExtension.trim()));
            calcSpecified = true;
        }
        // The hex case is whatever text the combo box holds, trimmed and quoted. A blank value
        // writes nothing, leaving the choice to the command line's own handling.
        String hexCase = (String)settings.getValue("comboBoxHexCase", String.class, "");
        if(!hexCase.trim().isEmpty()) {
            args.addElement("-hexcase");
            args.addElement(ArgumentTools.quote(hexCase.trim()));
        }

        // The output formats, -overwrite and -timestamp are all suppressed in calculate-only mode,
        // even if their boxes are still ticked.
        if(!noFiles) {
            if(settings.isSelected("checkBoxGNUTarget"))
                args.addElement("-gnupertarget");
            if(settings.isSelected("checkBoxGNUDir"))
                args.addElement("-gnuperdirectory");
            if(settings.isSelected("checkBoxBSDTarget"))
                args.addElement("-bsdpertarget");
            if(settings.isSelected("checkBoxBSDDir"))
                args.addElement("-bsdperdirectory");
            // -pgppertarget depends on pgpForFiles rather than only on checkBoxPGPTarget, so it is
            // dropped when no key is selected.
            if(pgpForFiles)
                args.addElement("-pgppertarget");
            if(settings.isSelected("checkBoxXMLTarget"))
                args.addElement("-xmlpertarget");
            if(settings.isSelected("checkBoxXMLDir"))
                args.addElement("-xmlperdirectory");
            if(settings.isSelected("checkBoxOverwrite"))
                args.addElement("-overwrite");
            if(settings.isSelected("checkBoxTimestamp"))
                args.addElement("-timestamp");
        }
        
        // Unlike the check builder, the summary file name and the include and ignore patterns
        // depend on forDirectory here. With only per-target outputs chosen they are left out, even
        // if the fields hold values. Patterns are still checked with TextUtils.isValidRegex and
        // quoted untrimmed.
        String summaryFilename = (String)settings.getValue("textFieldSummary", String.class, "");
        if(!summaryFilename.trim().isEmpty() && forDirectory) {
            args.addElement("-summaryfile");
            args.addElement(ArgumentTools.quote(summaryFilename.trim()));
        }
        String includeRegex = (String)settings.getValue("textFieldInclude", String.class, "");
        if(!includeRegex.trim().isEmpty() && TextUtils.isValidRegex(includeRegex) && forDirectory) {
            args.addElement("-includeregex");
            args.addElement(ArgumentTools.quote(includeRegex));
        }
        String ignoreRegex = (String)settings.getValue("textFieldIgnore", String.class, "");
        if(!ignoreRegex.trim().isEmpty() && TextUtils.isValidRegex(ignoreRegex) && forDirectory) {
            args.addElement("-ignoreregex");
            args.addElement(ArgumentTools.quote(ignoreRegex));
        }
        // These two flags are written in every mode, including calculate-only.
        if(settings.isSelected("checkBoxIgnoreDigests"))
            args.addElement("-ignoredigests");
        if(settings.isSelected("checkBoxSubdirs"))
            args.addElement("-subdirectories");
        
        // With resolvePGPKey true, each selected key adds "-pgpkey" and its quoted identifier.
        // When a non-blank URL is stored for it, the trimmed, quoted URL follows as a third cell.
        // This matches applyGenerateArgs, which reads each -pgpkey entry with the identifier first
        // and the URL second. buildGenerateCommand passes false and writes the keys as XML
        // elements instead.
        if(resolvePGPKey && (pgpForFiles || pgpForEach || pgpForXML)) {
            String pgpKey;
            for(int i = 0; i < selectedIDs.length; i ++) {
                pgpKey = selectedIDs[i];
                args.addElement("-pgpkey");
                args.addElement(ArgumentTools.quote(pgpKey));
                // pgpKey is reused to hold the URL looked up by the identifier. A missing entry
                // gives null and no URL cell.
                pgpKey = (String)pgpKeyURLs.get(pgpKey);
                if(pgpKey != null && !pgpKey.trim().isEmpty())
                    args.addElement(ArgumentTools.quote(pgpKey.trim()));
            }
        }
        // The signature format is always stated for per-target signatures: "ascii" when the ASCII
        // radio is selected, and "binary" in every other case, including when neither radio is
        // selected. The extension follows only when not blank.
        if(pgpForFiles) {
        	if(settings.isSelected("radioButtonPGPASCII")) {
        		args.addElement("-pgpformat");
        		args.addElement(ArgumentTools.quote("ascii"));
        	} else {
        		args.addElement("-pgpformat");
        		args.addElement(ArgumentTools.quote("binary"));
        	}
            String pgpExtension = (String)settings.getValue("textFieldPGPExtension", String.class, "");
            if(!pgpExtension.trim().isEmpty()) {
                args.addElement("-extpgp");
                args.addElement(ArgumentTools.quote(pgpExtension.trim()));
            }
        }
        // The PGP version is written whenever any PGP output is active. It is tested after
        // trimming but quoted as typed.
        if(pgpForFiles || pgpForEach || pgpForXML) {
            String pgpVersion = (String)settings.getValue("textFieldPGPVersion", String.class, "");
            if(!pgpVersion.trim().isEmpty()) {
                args.addElement("-pgpversion");
                args.addElement(ArgumentTools.quote(pgpVersion));
            }
        }
        // The XML extension, comment and digest format are written only when onlyXML holds, and
        // each value is trimmed before quoting.
        String xmlExtension = (String)settings.getValue("textFieldXMLExtension", String.class, "");
        if(!xmlExtension.trim().isEmpty() && onlyXML) {
            args.addElement("-extxml");
            args.addElement(ArgumentTools.quote(xmlExtension.trim()));
        }
        String xmlComment = (String)settings.getValue("textFieldXMLComment", String.class, "");
        if(!xmlComment.trim().isEmpty() && onlyXML) {
            args.addElement("-xmlcomment");
            args.addElement(ArgumentTools.quote(xmlComment.trim()));
        }
        String xmlDigestFormat = (String)settings.getValue("comboBoxDigestFormat", String.class, "");
        if(!xmlDigestFormat.trim().isEmpty() && onlyXML) {
            args.addElement("-xmldigestformat");
            args.addElement(ArgumentTools.quote(xmlDigestFormat.trim()));
        }
        if(settings.isSelected("checkBoxAbsPath") && onlyXML)
            args.addElement("-xmlabsolutepaths");
        if(settings.isSelected("checkBoxURL") && onlyXML)
            args.addElement("-xmladdurls");
        // -xmlpgp is followed by up to four flags that choose which key details are stored in the
        // XML output.
        if(pgpForXML) {
            args.addElement("-xmlpgp");
            if(settings.isSelected("checkBoxXMLPGPID"))
                args.addElement("-xmlpgpkeyid");
            if(settings.isSelected("checkBoxXMLPGPName"))
                args.addElement("-xmlpgpkeyname");
            if(settings.isSelected("checkBoxXMLPGPeMail"))
                args.addElement("-xmlpgpkeyemail");
            if(settings.isSelected("checkBoxXMLPGPURL"))
                args.addElement("-xmlpgpkeyurl");
        }
        // The URL text is read every time but written only when onlyXML and checkBoxURL both hold;
        // its trimmed value is quoted.
        String xmlURL = (String)settings.getValue("textFieldURL", String.class, "");
        if(onlyXML && foundURL) {
            args.addElement("-xmlurl");
            args.addElement(ArgumentTools.quote(xmlURL.trim()));
        }
        // Intermediate digests are written only when at least one algorithm was written. Linear
        // adds the unquoted word "linear", then the spacing and maximum if they are not blank.
        // Exponential adds "exponential", then the starting size and maximum. For example, linear
        // with "10M" and "5" gives -xmlintermediates linear -xmllinearevery "10M"
        // -maxintermediates "5", each value passed through ArgumentTools.quote. If neither radio
        // is selected, no intermediates option appears.
        if(calcSpecified) {
            if(settings.isSelected("radioButtonLinear")) {
                args.addElement("-xmlintermediates");
                args.addElement("linear");
                String intermediatesSpacing = (String)settings.getValue("textFieldLinearBytes", String.class, "");
                if(!intermediatesSpacing.trim().isEmpty()) {
                    args.addElement("-xmllinearevery");
                    args.addElement(ArgumentTools.quote(intermediatesSpacing.trim()));
                }
                String maxIntermediates = (String)settings.getValue("textFieldLinearMax", String.class, "");
                if(!maxIntermediates.trim().isEmpty()) {
                    args.addElement("-maxintermediates");
                    args.addElement(ArgumentTools.quote(maxIntermediates.trim()));
                }
            } else if(settings.isSelected("radioButtonExponential")) {
                args.addElement("-xmlintermediates");
                args.addElement("exponential");
                String intermediatesSpacing = (String)settings.getValue("comboBoxExpStarting", String.class, "");
                if(!intermediatesSpacing.trim().isEmpty()) {
                    args.addElement("-exponentialstart");
                    args.addElement(ArgumentTools.quote(intermediatesSpacing.trim()));
                }
                String maxIntermediates = (String)settings.getValue("textFieldExpMax", String.class, "");
                if(!maxIntermediates.trim().isEmpty()) {
                    args.addElement("-maxintermediates");
                    args.addElement(ArgumentTools.quote(maxIntermediates.trim()));
                }
            }
        }
        
        // These flags exist only for refresh. -refreshremoveother and -refreshremoveartifacts are
        // nested under the all-formats radio and disappear when write-formats is chosen. The
        // ignore-missing and skip flags are independent of that choice.
        if(refresh) {
	    	if(settings.isSelected("radioButtonRefreshAllFormats")) {
	    		args.addElement("-refreshallformats");
	    		if(settings.isSelected("checkBoxRefreshRemoveOther"))
	    			args.addElement("-refreshremoveother");
	    		if(settings.isSelected("checkBoxRefreshRemoveArtifacts"))
	    			args.addElement("-refreshremoveartifacts");
	    	}
	    	if(settings.isSelected("checkBoxRefreshIgnoreMissing"))
	    		args.addElement("-refreshignoremissing");
	    	if(settings.isSelected("checkBoxSkipTimestampGNUBSD"))
	    		args.addElement("-refreshgnubsdtimestamp");
	    	if(settings.isSelected("checkBoxSkipTimestampPGP"))
	    		args.addElement("-refreshpgptimestamp");
	    	if(settings.isSelected("checkBoxSkipTimestampXML"))
	    		args.addElement("-refreshxmltimestamp");
	    	if(settings.isSelected("checkBoxSkipEntrySizeXML"))
	    		args.addElement("-refreshxmlentryfilesize");
	    	if(settings.isSelected("checkBoxSkipEntryTimestampXML"))
	    		args.addElement("-refreshxmlentrytimestamp");
        }
        
        // Targets are handled as in buildCheckArgs: one "-targets", then all files in one cell and
        // all credential-free URLs in another.
        if(!quotes) {
            if(files != null || urls != null)
                args.addElement("-targets");
            if(files != null)
                args.addElement(TextUtils.joinFiles(files, " "));
            if(urls != null) {
                String[] strURLs = new String[urls.length];
                for(int i = 0; i < urls.length; i ++) strURLs[i] = VFSUtils.getDisplayURIWithoutCredentials(urls[i], null);
                args.addElement(TextUtils.join(strURLs, " "));
            }
        }
        
        return (String[])CommonUtils.toArray(args, new String[args.size()]);
    }
    
    /**
     * Builds synchronization arguments.
     * 
     * @param settings current settings to extract synchronization options from.
     * @param quotes <code>true</code> to leave out the program name, 
     *               <code>false</code> to include it.
     * @param sourceSets sources mapped to their targets, one per target 
     *                   name. If this argument is <code>null</code>, no 
     *                   source and target sets are added.
     * @param flipTarget specified flip target if any or <code>null</code>.
     * @param targetNames target names, in the order of the targets of each 
     *                    source.
     * @return array with synchronization command arguments.
     */
    public static String[] buildSyncArgs(Settings settings, boolean quotes, OrderedHashtable sourceSets, String flipTarget, String[] targetNames) {
        // The output mirrors what applySyncArgs reads back: source and target sets, templates, the
        // flip target and the comparison options.
        Vector args = new Vector(0);
        
        if(!quotes)
            args.addElement(DigesterCLI.class.getSimpleName().toLowerCase());
        args.addElement("-sync");

        // When sourceSets is given, the source names follow a single -sourceset flag, each as
        // String.valueOf the map key, in the order the OrderedHashtable enumerates its keys. The
        // same enumeration is repeated for every target set, so the nth value in each set lines up
        // with the nth source.
        if(sourceSets != null) {
            args.addElement("-sourceset");
            String sourceName;
            Object sourceSet;

            for(Enumeration sources = sourceSets.keys(); sources.hasMoreElements();) {
                sourceSet = sources.nextElement();
                sourceName = String.valueOf(sourceSet);
                args.addElement(sourceName);
            }
            
            // A stored source template follows the source list. Its refresh flag takes no value.
            String genSrcTemplate = TemplateSettings.getSourceTemplate(settings);
            if(genSrcTemplate != null) {
                args.addElement("-gensrctemplate");
                args.addElement(genSrcTemplate);
                if(TemplateSettings.isSourceTemplateRefresh(settings))
                    args.addElement("-gensrctemplaterefresh");
            }
            
            Hashtable genTargetTemplates = TemplateSettings.getTargetTemplates(settings);
            Hashtable genTargetRefreshes = TemplateSettings.getTargetTemplateRefreshes(settings);
            
            String templateName;
            
            // Each target name produces one -targetset group: the name, then element i of every
            // source's target array. For example, sources A and B, names T1 and T2, with A mapping
            // to {a1, a2} and B to {b1, b2}, gives -sourceset A B -targetset T1 a1 b1 -targetset
            // T2 a2 b2. Every value array needs at least targetNames.length elements, or the
            // indexing throws ArrayIndexOutOfBoundsException. Source and target values are not
            // quoted.
            for(int i = 0; i < targetNames.length; i++) {
                templateName = targetNames[i];
                args.addElement("-targetset");
                args.addElement(templateName);

                for(Enumeration sources = sourceSets.keys(); sources.hasMoreElements();) {
                    sourceSet = sources.nextElement();
                    Object targetObject = ((Object[])sourceSets.get(sourceSet))[i];
                    args.addElement(String.valueOf(targetObject));
                }
                
                // Target templates are keyed by target name. -gentemplate takes the name and the
                // template; -gentemplaterefresh takes the name alone. Every name with a template
                // needs a Boolean in genTargetRefreshes, because the value is cast and unboxed
                // directly.
                String genTargetTemplate = (String)genTargetTemplates.get(templateName);
                if(genTargetTemplate != null) {
                    args.addElement("-gentemplate");
                    args.addElement(templateName);
                    args.addElement(genTargetTemplate);
                    if(((Boolean)genTargetRefreshes.get(templateName)).booleanValue()) {
                        args.addElement("-gentemplaterefresh");
                        args.addElement(templateName);
                    }
                }
            }
        }
        
        // The flip target is written only when one is passed and the sync-up toggle is selected.
        // It is the only sync value that is trimmed and quoted.
        if(flipTarget != null && settings.isSelected("toggleSyncUp")) {
            args.addElement("-flipsourcetarget");
            args.addElement(ArgumentTools.quote(flipTarget.trim()));
        }
        // Transfer-all and the optimize criteria exclude each other here. With transfer-all only
        // -transferall is written; otherwise each selected comparison criterion adds its -opt
        // flag. The same split guards the timestamp, output format and algorithm flags further
        // down.
        boolean transferAll = settings.getBoolean("radioButtonTransferAll", false);
        if(transferAll) {
            if(settings.isSelected("radioButtonTransferAll"))
                args.addElement("-transferall");
        } else {
            if(settings.isSelected("checkBoxFileSizes"))
                args.addElement("-optfilesize");
            if(settings.isSelected("checkBoxTimestamps"))
                args.addElement("-opttimestamp");
            if(settings.isSelected("checkBoxXMLFileSizes"))
                args.addElement("-optxmlentryfilesize");
            if(settings.isSelected("checkBoxXMLTimestamps"))
                args.addElement("-optxmlentrytimestamp");
            if(settings.isSelected("checkBoxDigests"))
                args.addElement("-optdigest");
            if(settings.isSelected("checkBoxIntermediates"))
                args.addElement("-optintermediate");
            if(settings.isSelected("checkBoxSignatures"))
                args.addElement("-optpgpsig");
        }
        // Source timestamps and overwrite are written in both transfer modes.
        if(settings.isSelected("checkBoxApplySourceTimestamps"))
            args.addElement("-sourcetimestamp");
        if(settings.isSelected("checkBoxOverwrite"))
            args.addElement("-overwrite");
        
        // Unlike the check and generate builders, sync patterns are trimmed and not checked with
        // TextUtils.isValidRegex, so any non-blank text is passed on.
        String includeRegex = (String)settings.getValue("textFieldInclude", String.class, "");
        if(!includeRegex.trim().isEmpty()) {
            args.addElement("-includeregex");
            args.addElement(ArgumentTools.quote(includeRegex.trim()));
        }
        String ignoreRegex = (String)settings.getValue("textFieldIgnore", String.class, "");
        if(!ignoreRegex.trim().isEmpty()) {
            args.addElement("-ignoreregex");
            args.addElement(ArgumentTools.quote(ignoreRegex.trim()));
        }
        if(settings.isSelected("checkBoxSubdirs"))
            args.addElement("-subdirectories");

        if(settings.isSelected("checkBoxVerbose"))
            args.addElement("-verbose");
            
        // Without transfer-all, sync also passes the output formats and algorithms, as bare flags
        // without extensions, unlike the generate builder.
        if(!transferAll) {
	        if(settings.isSelected("checkBoxTimestampGNUBSD"))
	            args.addElement("-syncgnubsdtimestamp");
	        if(settings.isSelected("checkBoxTimestampPGP"))
	            args.addElement("-syncpgptimestamp");
	        if(settings.isSelected("checkBoxTimestampXML"))
	            args.addElement("-syncxmltimestamp");
	        if(settings.isSelected("checkBoxEntrySizeXML"))
	            args.addElement("-syncxmlentryfilesize");
	        if(settings.isSelected("checkBoxEntryTimestampXML"))
	            args.addElement("-syncxmlentrytimestamp");
	        if(settings.isSelected("checkBoxGNUTarget"))
	            args.addElement("-gnupertarget");
	        if(settings.isSelected("checkBoxGNUDir"))
	            args.addElement("-gnuperdirectory");
	        if(settings.isSelected("checkBoxBSDTarget"))
	            args.addElement("-bsdpertarget");
	        if(settings.isSelected("checkBoxBSDDir"))
	            args.addElement("-bsdperdirectory");
	        if(settings.isSelected("checkBoxPGPTarget"))
	            args.addElement("-pgppertarget");
	        if(settings.isSelected("checkBoxXMLTarget"))
	            args.addElement("-xmlpertarget");
	        if(settings.isSelected("checkBoxXMLDir"))
	            args.addElement("-xmlperdirectory");
	        if(settings.isSelected("checkBoxMD2"))
	            args.addElement("-md2");
	        if(settings.isSelected("checkBoxMD4"))
	            args.addElement("-md4");
	        if(settings.isSelected("checkBoxMD5"))
	            args.addElement("-md5");
	        if(settings.isSelected("checkBoxRIPEMD128"))
	            args.addElement("-ripemd128");
	        if(settings.isSelected("checkBoxRIPEMD160"))
	            args.addElement("-ripemd160");
	        if(settings.isSelected("checkBoxRIPEMD256"))
	            args.addElement("-ripemd256");
	        if(settings.isSelected("checkBoxRIPEMD320"))
	            args.addElement("-ripemd320");
	        if(settings.isSelected("checkBoxSHA1"))
	            args.addElement("-sha1");
	        if(settings.isSelected("checkBoxSHA224"))
	            args.addElement("-sha224");
	        if(settings.isSelected("checkBoxSHA256"))
	            args.addElement("-sha256");
	        if(settings.isSelected("checkBoxSHA384"))
	            args.addElement("-sha384");
	        if(settings.isSelected("checkBoxSHA512"))
	            args.addElement("-sha512");
	        if(settings.isSelected("checkBoxTiger"))
	            args.addElement("-tiger");
	        if(settings.isSelected("checkBoxWhirlpool"))
	            args.addElement("-whirlpool");
        }
        
        return (String[])CommonUtils.toArray(args, new String[args.size()]);
    }
    
    /**
     * Builds the check command.
     * 
     * @param settings current settings to extract checking options from.
     * @param files list of targets to check files for, or <code>null</code>.
     * @param urls list of remote targets to check files for, or 
     *             <code>null</code>.
     * @return the check command in XML format.
     */
    public static String buildCheckCommand(Settings settings, 
            File[] files, FileObject[] urls) {
        // quotes true leaves out the program name and the targets, which serializeXml receives
        // separately as the command name and the files and URLs.
        String[] args = buildCheckArgs(settings, files, urls, true);
        
        for(int i = 0; i < args.length; i ++) {
        	// The regex removes at most one double quote at the start and one at the end, undoing
        	// the quote wrapper. A value "abc" wrapped in quotes becomes abc, while an inner
        	// quote, as in ab"c, stays. Each cleaned value is then passed through
        	// TextUtils.escape.
        	args[i] = args[i].replaceAll("(^[\\\"]|[\\\"]$)", "");
            args[i] = TextUtils.escape(args[i]);
        }
        
        // Files and URLs are passed as received, null included, and a check has no extra elements.
        return serializeXml(DigesterCLI.class.getSimpleName().toLowerCase(), 
        	args, files, urls, null);
    }
    
    /**
     * Builds a generation command.
     * 
     * @param settings current settings to extract generation options from.
     * @param files list of targets to calculate digests for, or 
     *              <code>null</code>.
     * @param urls list of remote targets to calculate digests for, or
     *             <code>null</code>.
     * @param refresh <code>true</code> for the refresh command, 
     *                <code>false</code> for the generation command.
     * @return the generation command in XML format.
     */
    public static String buildGenerateCommand(Settings settings, 
            File[] files, FileObject[] urls, boolean refresh) {
        // resolvePGPKey is false, so no -pgpkey cells appear among the arguments; the keys are
        // rebuilt below as pgpkey elements.
        String[] arguments = buildGenerateArgs(settings, files, urls, true, refresh, false);
        
        for(int i = 0; i < arguments.length; i ++) {
        	arguments[i] = arguments[i].replaceAll("(^[\\\"]|[\\\"]$)", "");
            arguments[i] = TextUtils.escape(arguments[i]);
        }
        
        Hashtable pgpKeyURLs = new Hashtable(0);
        // Keys are read from the same "panelKeys" settings as in buildGenerateArgs. Unlike the
        // argument form, an element is added whenever a key is selected, whatever the PGP output
        // options are.
        String[] selectedIDs = KeyUrlPanel.readStoredKeyIds("panelKeys", settings, pgpKeyURLs);
        Vector extraElements = null;
        
        // extraElements stays null when no key is selected; serializeXml takes null as no extra
        // elements.
        if(selectedIDs.length >= 1) {
            extraElements = new Vector(0);
            String pgpKey;
            
            // Each key becomes a pgpkey element with an id child. A url child is added when the
            // stored URL is non-blank, and it holds the URL untrimmed.
            for(int i = 0; i < selectedIDs.length; i ++) {
                pgpKey = selectedIDs[i];
                Element pgpKeyElement = new Element("pgpkey");
                extraElements.addElement(pgpKeyElement);
                Element keyIdElement = new Element("id");
                keyIdElement.addContent(pgpKey);
                pgpKeyElement.addContent(keyIdElement);
                pgpKey = (String)pgpKeyURLs.get(pgpKey);
                if(pgpKey != null && !pgpKey.trim().isEmpty()) {
                    Element keyURLElement = new Element("url");
                    keyURLElement.addContent(pgpKey);
                    pgpKeyElement.addContent(keyURLElement);
                }
            }
        }
    
        return serializeXml(DigesterCLI.class.getSimpleName().toLowerCase(), 
                arguments, files, urls, extraElements);
    }
    
    /**
     * Builds a synchronization command.
     * 
     * @param settings current settings to extract synchronization options from.
     * @param flippedTarget the specified flip target or <code>null</code>.
     * @param data sources mapped to their targets, one per target template 
     *             name. If this argument is <code>null</code>, no source and 
     *             target set elements are added.
     * @param targetTemplateNames target template names, in the order of the 
     *             targets of each source.
     * @return the synchronization command in XML format.
     */
    public static String buildSyncCommand(Settings settings, String flippedTarget, 
            OrderedHashtable data, String[] targetTemplateNames) {
        // Passing null sourceSets keeps -sourceset and -targetset out of the arguments; sources
        // and targets are written below as elements. targetTemplateNames is still passed, but
        // buildSyncArgs reads it only inside its sourceSets branch.
        String[] args = buildSyncArgs(settings, true, null, flippedTarget, 
                targetTemplateNames);
        
        for(int i = 0; i < args.length; i ++) {
        	args[i] = args[i].replaceAll("(^[\\\"]|[\\\"]$)", "");
            args[i] = TextUtils.escape(args[i]);
        }
        
        Vector extraElements = null;
        
        if(data != null) {
            extraElements = new Vector(0);
            
            // A single sourceset element holds the optional gentemplate, its gentemplaterefresh
            // marker and one child per source.
            Element sourceSetElement = new Element("sourceset");
            extraElements.addElement(sourceSetElement);
            String genSrcTemplate = TemplateSettings.getSourceTemplate(settings);
            if(genSrcTemplate != null) {
                Element genSrcTemplateElement = new Element("gentemplate");
                genSrcTemplateElement.addContent(genSrcTemplate);
                sourceSetElement.addContent(genSrcTemplateElement);
                if(TemplateSettings.isSourceTemplateRefresh(settings)) {
                    Element genSrcRefreshElement = new Element("gentemplaterefresh");
                    sourceSetElement.addContent(genSrcRefreshElement);
                }
            }
            
            Enumeration sourceEnumeration = data.keys();
            Object source;
            
            while(sourceEnumeration.hasMoreElements()) {
                source = sourceEnumeration.nextElement();
                // File sources become the elements that CommandDocument.toElements produces.
                // FileObject sources become url elements without credentials. Keys of any other
                // type are skipped without notice.
                if(source instanceof File) {
                    Vector fileVector = CommandDocument.toElements(new File[]{(File)source});
                    Element fileElement;
                    for(Enumeration elems = fileVector.elements(); elems.hasMoreElements();) {
                        fileElement = (Element)elems.nextElement();
                        sourceSetElement.addContent(fileElement);
                    }
                    fileVector.removeAllElements();
                } else if(source instanceof FileObject) {
                    Element urlElement = new Element("url");
                    urlElement.addContent(VFSUtils.getDisplayURIWithoutCredentials((FileObject)source, null));
                    sourceSetElement.addContent(urlElement);
                }
            }
            
            Hashtable genTargetTemplates = TemplateSettings.getTargetTemplates(settings);
            Hashtable genTargetRefreshes = TemplateSettings.getTargetTemplateRefreshes(settings);

            String templateName;
            
            Object[] targets;
            
            // One targetset element per template name, in order: a name element, the optional
            // gentemplate and gentemplaterefresh, then the i-th target of each source in key
            // enumeration order. This is the same alignment buildSyncArgs uses for arguments.
            for(int i = 0; i < targetTemplateNames.length; i ++) {
                templateName = targetTemplateNames[i];
                Element targetSetElement = new Element("targetset");
                extraElements.addElement(targetSetElement);
                Element templateNameElement = new Element("name");
                templateNameElement.addContent(templateName);
                targetSetElement.addContent(templateNameElement);
                
                String genTargetTemplate = (String)genTargetTemplates.get(templateName);
                if(genTargetTemplate != null) {
                    Element genTargetTemplateElement = new Element("gentemplate");
                    genTargetTemplateElement.addContent(genTargetTemplate);
                    targetSetElement.addContent(genTargetTemplateElement);
                    // As in buildSyncArgs, a name with a template must have a Boolean refresh
                    // entry, because it is unboxed directly.
                    if(((Boolean)genTargetRefreshes.get(templateName)).booleanValue()) {
                        Element genTargetRefreshElement = new Element("gentemplaterefresh");
                        targetSetElement.addContent(genTargetRefreshElement);
                    }
                }
                
                for(Enumeration sources = data.keys(); sources.hasMoreElements();) {
                    source = sources.nextElement();
                    // Each source's value must be an Object array with at least
                    // targetTemplateNames.length targets; File and FileObject targets are handled
                    // like the sources.
                    targets = (Object[])data.get(source);
                    Object targetObject = targets[i];
                    if(targetObject instanceof File) {
                        Vector fileVector = CommandDocument.toElements(new File[]{(File)targetObject});
                        Element fileElement;
                        for(Enumeration elems = fileVector.elements(); elems.hasMoreElements();) {
                            fileElement = (Element)elems.nextElement();
                            targetSetElement.addContent(fileElement);
                        }
                        fileVector.removeAllElements();
                    } else if(targetObject instanceof FileObject) {
                        Element urlElement = new Element("url");
                        urlElement.addContent(VFSUtils.getDisplayURIWithoutCredentials((FileObject)targetObject, null));
                        targetSetElement.addContent(urlElement);
                    }
                }
            }
        }
        
        // Empty target arrays are passed rather than null, because the sync command names no
        // targets of its own; sources and targets are all inside extraElements.
        return serializeXml(DigesterCLI.class.getSimpleName().toLowerCase(), 
                args, new File[0], FileObject.EMPTY_ARRAY, extraElements);
    }
    
    /**
     * Serializes the command to XML.
     * 
     * @param commandName the command name.
     * @param arguments arguments specified by the command.
     * @param files targets specified by the command, or <code>null</code> if 
     *              no targets were specified.
     * @param urls remote targets specified by the command, or 
     *             <code>null</code> if no remote targets were specified.
     * @param extraElements XML elements for PGP keys, sources, templates or 
     *                      targets, or <code>null</code> if there are none.
     * @return the command in XML format, or <code>null</code> on error. 
     */
    private static String serializeXml(String commandName, String[] arguments, 
            File[] files, FileObject[] urls, Vector extraElements) {
        // CommandDocument receives the command name, the escaped arguments, the targets and the
        // extra elements. The output uses JDOM's pretty format with a four-space indent.
        CommandDocument builder = new CommandDocument(commandName, arguments, 
                files, urls, extraElements);
        // The platform default charset is used both to write the bytes and to decode them back
        // into a String, so the round trip uses one encoding.
        String encoding = Charset.defaultCharset().name();
        
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Format format = Format.getPrettyFormat();
            format.setIndent("    ");
            builder.setFormat(format);
            builder.write(bos, encoding);
            bos.flush();
            bos.close();
            // The first line of the rendered document is removed with TextUtils.removeLines, using
            // the system line separator, before the text is returned.
            return TextUtils.removeLines(
                    TextUtils.recode(bos.toString(encoding), 
                    encoding), 1, System.getProperty("line.separator"));
        } catch(Exception exc) {
            // Any failure while writing is printed and turned into a null result, so every caller
            // must handle a null command.
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Reads check settings from command line arguments.
     * 
     * @param arguments parsed command line arguments.
     * @return the check settings.
     */
    protected static Settings checkSettingsFromArgs(Hashtable arguments) {
        // A fresh Settings object is built on every call; nothing is merged from existing
        // settings. Each algorithm box is ticked from its flag, and each extension field gets the
        // argument value or a built-in default such as ".md5". "-sha" is accepted as an alias for
        // "-sha1", and the SHA-1 default lists two extensions, ".sha .sha1".
        Settings settings = new Settings();
        
        settings.setValue("checkBoxXMLExtension", 
                ArgumentTools.hasFlag(arguments, "-checkxml", true));
        settings.setValue("checkBoxPGPExtension", 
                ArgumentTools.hasFlag(arguments, "-checkpgp", true));
        settings.setValue("checkBoxMD2", ArgumentTools.hasFlag(arguments, "-md2", true));
        settings.setValue("checkBoxMD4", ArgumentTools.hasFlag(arguments, "-md4", true));
        settings.setValue("checkBoxMD5", ArgumentTools.hasFlag(arguments, "-md5", true));
        settings.setValue("checkBoxRIPEMD128", ArgumentTools.hasFlag(arguments, "-ripemd128", true));
        settings.setValue("checkBoxRIPEMD160", ArgumentTools.hasFlag(arguments, "-ripemd160", true));
        settings.setValue("checkBoxRIPEMD256", ArgumentTools.hasFlag(arguments, "-ripemd256", true));
        settings.setValue("checkBoxRIPEMD320", ArgumentTools.hasFlag(arguments, "-ripemd320", true));
        settings.setValue("checkBoxSHA1", 
                ArgumentTools.hasFlag(arguments, "-sha1", true) || 
                ArgumentTools.hasFlag(arguments, "-sha", true));
        settings.setValue("checkBoxSHA224", ArgumentTools.hasFlag(arguments, "-sha224", true));
        settings.setValue("checkBoxSHA256", ArgumentTools.hasFlag(arguments, "-sha256", true));
        settings.setValue("checkBoxSHA384", ArgumentTools.hasFlag(arguments, "-sha384", true));
        settings.setValue("checkBoxSHA512", ArgumentTools.hasFlag(arguments, "-sha512", true));
        settings.setValue("checkBoxTiger", ArgumentTools.hasFlag(arguments, "-tiger", true));
        settings.setValue("checkBoxWhirlpool", ArgumentTools.hasFlag(arguments, "-whirlpool", true));
        
        settings.setValue("textFieldXMLExtension", 
                ArgumentTools.getValue(arguments, "-extxml", ".digest", true));
        settings.setValue("textFieldPGPExtension", 
                ArgumentTools.getValue(arguments, "-extpgp", ".asc .sig", true));
        settings.setValue("textFieldMD2", 
                ArgumentTools.getValue(arguments, "-extmd2", ".md2", true));
        settings.setValue("textFieldMD4", 
                ArgumentTools.getValue(arguments, "-extmd4", ".md4", true));
        settings.setValue("textFieldMD5", 
                ArgumentTools.getValue(arguments, "-extmd5", ".md5", true));
        settings.setValue("textFieldRIPEMD128", 
                ArgumentTools.getValue(arguments, "-extripemd128", ".rip128", true));
        settings.setValue("textFieldRIPEMD160", 
                ArgumentTools.getValue(arguments, "-extripemd160", ".rip160", true));
        settings.setValue("textFieldRIPEMD256", 
                ArgumentTools.getValue(arguments, "-extripemd256", ".rip256", true));
        settings.setValue("textFieldRIPEMD320", 
                ArgumentTools.getValue(arguments, "-extripemd320", ".rip320", true));
        settings.setValue("textFieldSHA1", 
                ArgumentTools.getValue(arguments, "-extsha1", ".sha .sha1", true));
        settings.setValue("textFieldSHA224", 
                ArgumentTools.getValue(arguments, "-extsha224", ".sha224", true));
        settings.setValue("textFieldSHA256", 
                ArgumentTools.getValue(arguments, "-extsha256", ".sha256", true));
        settings.setValue("textFieldSHA384", 
                ArgumentTools.getValue(arguments, "-extsha384", ".sha384", true));
        settings.setValue("textFieldSHA512", 
                ArgumentTools.getValue(arguments, "-extsha512", ".sha512", true));
        settings.setValue("textFieldTiger", 
                ArgumentTools.getValue(arguments, "-exttiger", ".tiger", true));
        settings.setValue("textFieldWhirlpool", 
                ArgumentTools.getValue(arguments, "-extwhirlpool", ".wpool", true));
        
        settings.setValue("checkBoxGNUTarget", 
                ArgumentTools.hasFlag(arguments, "-checkgnu", true));
        settings.setValue("checkBoxBSDTarget", 
                ArgumentTools.hasFlag(arguments, "-checkbsd", true));
        settings.setValue("checkBoxXMLPGP", 
                ArgumentTools.hasFlag(arguments, "-checkxmlpgp", true));
        settings.setValue("checkBoxIntermediates", 
                ArgumentTools.hasFlag(arguments, "-checkintermediates", true));
        settings.setValue("checkBoxMismatch", ArgumentTools.hasFlag(arguments, "-stoponmismatch", true));

        // The Ask radio is always cleared. buildCheckArgs writes -pgpkeyignore for Ask, so it
        // reads back as Ignore. If neither the ignore nor the download flag is present, none of
        // the three radios is selected.
        settings.setValue("radioButtonPGPKeyAsk", false);
        settings.setValue("radioButtonPGPKeyIgnore", 
                ArgumentTools.hasFlag(arguments, "-pgpkeyignore", true));
        settings.setValue("radioButtonPGPKeyDownload", 
                ArgumentTools.hasFlag(arguments, "-pgpkeydownload", false));
        settings.setValue("checkBoxPGPKeyInstall", 
                ArgumentTools.hasFlag(arguments, "-pgpkeyinstall", false));
        

        // Patterns default to empty text when the options are absent.
        settings.setValue("textFieldInclude", 
                ArgumentTools.getValue(arguments, "-includeregex", "", true));
        settings.setValue("textFieldIgnore", 
                ArgumentTools.getValue(arguments, "-ignoreregex", "", true));
        
        settings.setValue("checkBoxSubdirs", 
                ArgumentTools.hasFlag(arguments, "-subdirectories", true));
        // checkBoxOverwrite is read here even though buildCheckArgs never writes -overwrite.
        settings.setValue("checkBoxVerbose", 
                ArgumentTools.hasFlag(arguments, "-verbose", true));
        settings.setValue("checkBoxOverwrite", 
                ArgumentTools.hasFlag(arguments, "-overwrite", true));
        
        return settings;
    }
    
    /**
     * Reads generation settings from specified command line arguments.
     * 
     * @param arguments parsed command line arguments.
     * @param arrays arguments with list data for arguments with multiple values.
     * @param settings settings to update, or <code>null</code> to create new ones.
     * @param additional return argument for the selected PGP keys and their URLs.
     * @param reader key ring to look up PGP keys and passphrases in.
     * @return the generation settings.
     */
    protected static Settings applyGenerateArgs(Hashtable arguments, Hashtable arrays, Settings settings, Hashtable additional, KeyRing reader) {
        
        // Unlike the check reader, this merges into the given settings. Each flag is ORed with the
        // current value, so a flag can switch an option on but its absence never switches it off.
        // For example, if checkBoxMD5 is already true and "-md5" is absent, it stays true; if it
        // is false and "-md5" is present, it becomes true.
        if(settings == null)
            settings = new Settings();
        
        settings.setValue("checkBoxMD2", 
                ArgumentTools.hasFlag(arguments, "-md2", true) ||
                settings.getBoolean("checkBoxMD2", false));
        settings.setValue("checkBoxMD4", 
                ArgumentTools.hasFlag(arguments, "-md4", true) ||
                settings.getBoolean("checkBoxMD4", false));
        settings.setValue("checkBoxMD5", 
                ArgumentTools.hasFlag(arguments, "-md5", true) ||
                settings.getBoolean("checkBoxMD5", false));
        settings.setValue("checkBoxRIPEMD128", 
                ArgumentTools.hasFlag(arguments, "-ripemd128", true) ||
                settings.getBoolean("checkBoxRIPEMD128", false));
        settings.setValue("checkBoxRIPEMD160", 
                ArgumentTools.hasFlag(arguments, "-ripemd160", true) ||
                settings.getBoolean("checkBoxRIPEMD160", false));
        settings.setValue("checkBoxRIPEMD256", 
                ArgumentTools.hasFlag(arguments, "-ripemd256", true) ||
                settings.getBoolean("checkBoxRIPEMD256", false));
        settings.setValue("checkBoxRIPEMD320", 
                ArgumentTools.hasFlag(arguments, "-ripemd320", true) ||
                settings.getBoolean("checkBoxRIPEMD320", false));
        settings.setValue("checkBoxSHA1", 
                ArgumentTools.hasFlag(arguments, "-sha1", true) ||
                ArgumentTools.hasFlag(arguments, "-sha", true) ||
                settings.getBoolean("checkBoxSHA1", false));
        settings.setValue("checkBoxSHA224", 
                ArgumentTools.hasFlag(arguments, "-sha224", true) ||
                settings.getBoolean("checkBoxSHA224", false));
        settings.setValue("checkBoxSHA256", 
                ArgumentTools.hasFlag(arguments, "-sha256", true) ||
                settings.getBoolean("checkBoxSHA256", false));
        settings.setValue("checkBoxSHA384", 
                ArgumentTools.hasFlag(arguments, "-sha384", true) ||
                settings.getBoolean("checkBoxSHA384", false));
        settings.setValue("checkBoxSHA512", 
                ArgumentTools.hasFlag(arguments, "-sha512", true) ||
                settings.getBoolean("checkBoxSHA512", false));
        settings.setValue("checkBoxTiger", 
                ArgumentTools.hasFlag(arguments, "-tiger", true) ||
                settings.getBoolean("checkBoxTiger", false));
        settings.setValue("checkBoxWhirlpool", 
                ArgumentTools.hasFlag(arguments, "-whirlpool", true) ||
                settings.getBoolean("checkBoxWhirlpool", false));
        
        // Extension fields take the argument value first, then the current setting, then the
        // built-in default. SHA-1 defaults to ".sha" here, not ".sha .sha1" as in
        // checkSettingsFromArgs.
        settings.setValue("textFieldMD2", 
                ArgumentTools.getValue(arguments, "-extmd2", 
                        (String)settings.getValue("textFieldMD2", String.class, ".md2"), true));
        settings.setValue("textFieldMD4", 
                ArgumentTools.getValue(arguments, "-extmd4", 
                        (String)settings.getValue("textFieldMD4", String.class, ".md4"), true));
        settings.setValue("textFieldMD5", 
                ArgumentTools.getValue(arguments, "-extmd5", 
                        (String)settings.getValue("textFieldMD5", String.class, ".md5"), true));
        settings.setValue("textFieldRIPEMD128", 
                ArgumentTools.getValue(arguments, "-extripemd128", 
                        (String)settings.getValue("textFieldRIPEMD128", String.class, ".rip128"), true));
        settings.setValue("textFieldRIPEMD160", 
                ArgumentTools.getValue(arguments, "-extripemd160", 
                        (String)settings.getValue("textFieldRIPEMD160", String.class, ".rip160"), true));
        settings.setValue("textFieldRIPEMD256", 
                ArgumentTools.getValue(arguments, "-extripemd256", 
                        (String)settings.getValue("textFieldRIPEMD256", String.class, ".rip256"), true));
        settings.setValue("textFieldRIPEMD320", 
                ArgumentTools.getValue(arguments, "-extripemd320", 
                        (String)settings.getValue("textFieldRIPEMD320", String.class, ".rip320"), true));
        settings.setValue("textFieldSHA1", 
                ArgumentTools.getValue(arguments, "-extsha1", 
                        (String)settings.getValue("textFieldSHA1", String.class, ".sha"), true));
        settings.setValue("textFieldSHA224", 
                ArgumentTools.getValue(arguments, "-extsha224", 
                        (String)settings.getValue("textFieldSHA224", String.class, ".sha224"), true));
        settings.setValue("textFieldSHA256", 
                ArgumentTools.getValue(arguments, "-extsha256", 
                        (String)settings.getValue("textFieldSHA256", String.class, ".sha256"), true));
        settings.setValue("textFieldSHA384", 
                ArgumentTools.getValue(arguments, "-extsha384", 
                        (String)settings.getValue("textFieldSHA384", String.class, ".sha384"), true));
        settings.setValue("textFieldSHA512", 
                ArgumentTools.getValue(arguments, "-extsha512", 
                        (String)settings.getValue("textFieldSHA512", String.class, ".sha512"), true));
        settings.setValue("textFieldTiger", 
                ArgumentTools.getValue(arguments, "-exttiger", 
                        (String)settings.getValue("textFieldTiger", String.class, ".tiger"), true));
        settings.setValue("textFieldWhirlpool", 
                ArgumentTools.getValue(arguments, "-extwhirlpool", 
                        (String)settings.getValue("textFieldWhirlpool", String.class, ".wpool"), true));
        // The hex case falls back to the current value, then to "lower".
        settings.setValue("comboBoxHexCase", ArgumentTools.getValue(arguments, "-hexcase", 
                (String)settings.getValue("comboBoxHexCase", String.class, "lower"), true));
        
        // Calculate-only mode is kept or switched on by its flag. radioButtonFiles is always set
        // to the opposite, so exactly one of the two radios is selected.
        settings.setValue("radioButtonNoFiles", 
                ArgumentTools.hasFlag(arguments, "-calculateonly", true) ||
                settings.getBoolean("radioButtonNoFiles", false));
        settings.setValue("radioButtonFiles", !settings.isSelected("radioButtonNoFiles"));
        settings.setValue("checkBoxGNUTarget", 
                ArgumentTools.hasFlag(arguments, "-gnupertarget", true) ||
                settings.getBoolean("checkBoxGNUTarget", false));
        settings.setValue("checkBoxGNUDir", 
                ArgumentTools.hasFlag(arguments, "-gnuperdirectory", true) ||
                settings.getBoolean("checkBoxGNUDir", false));
        settings.setValue("checkBoxBSDTarget", 
                ArgumentTools.hasFlag(arguments, "-bsdpertarget", true) ||
                settings.getBoolean("checkBoxBSDTarget", false));
        settings.setValue("checkBoxBSDDir", 
                ArgumentTools.hasFlag(arguments, "-bsdperdirectory", true) ||
                settings.getBoolean("checkBoxBSDDir", false));
        settings.setValue("checkBoxPGPTarget", 
                ArgumentTools.hasFlag(arguments, "-pgppertarget", true) ||
                settings.getBoolean("checkBoxPGPTarget", false));
        settings.setValue("checkBoxXMLTarget", 
                ArgumentTools.hasFlag(arguments, "-xmlpertarget", true) ||
                settings.getBoolean("checkBoxXMLTarget", false));
        settings.setValue("checkBoxXMLDir", 
                ArgumentTools.hasFlag(arguments, "-xmlperdirectory", true) ||
                settings.getBoolean("checkBoxXMLDir", false));
        settings.setValue("checkBoxOverwrite", 
                ArgumentTools.hasFlag(arguments, "-overwrite", true) ||
                settings.getBoolean("checkBoxOverwrite", false));
        settings.setValue("checkBoxTimestamp", 
                ArgumentTools.hasFlag(arguments, "-timestamp", true) ||
                settings.getBoolean("checkBoxTimestamp", false));
        // checkBoxResults is always cleared, whatever the arguments or the existing settings say.
        settings.setValue("checkBoxResults", false);
        
        // The summary name falls back to the current field, then to "summary".
        settings.setValue("textFieldSummary", 
                ArgumentTools.getValue(arguments, "-summaryfile", 
                (String)settings.getValue("textFieldSummary", String.class, "summary"), true));
        settings.setValue("textFieldInclude",
                ArgumentTools.getValue(arguments, "-includeregex", 
                        (String)settings.getValue("textFieldInclude", String.class, ""), true));
        settings.setValue("textFieldIgnore", 
                ArgumentTools.getValue(arguments, "-ignoreregex", 
                (String)settings.getValue("textFieldIgnore", String.class, ""), true));
        settings.setValue("checkBoxIgnoreDigests", 
                ArgumentTools.hasFlag(arguments, "-ignoredigests", true) ||
                settings.getBoolean("checkBoxIgnoreDigests", false));
        settings.setValue("checkBoxSubdirs", 
                ArgumentTools.hasFlag(arguments, "-subdirectories", true) ||
                settings.getBoolean("checkBoxSubdirs", false));
        settings.setValue("checkBoxVerbose",
                ArgumentTools.hasFlag(arguments, "-verbose", true) || 
                settings.getBoolean("checkBoxVerbose", false));
        
        // The fallback format comes from the current ASCII radio, which counts as true when unset,
        // so a missing -pgpformat keeps the current choice. Both radios are then set by
        // case-insensitive comparison; a value that is neither "ascii" nor "binary" leaves both
        // unselected.
        String pgpFormat = ArgumentTools.getValue(arguments, "-pgpformat", settings.getBoolean("radioButtonPGPASCII", true) ? "ascii" : "binary", true);
        settings.setValue("radioButtonPGPASCII", pgpFormat.equalsIgnoreCase("ascii"));
        settings.setValue("radioButtonPGPBinary", pgpFormat.equalsIgnoreCase("binary"));
        settings.setValue("textFieldPGPExtension", 
                ArgumentTools.getValue(arguments, "-extpgp", 
                (String)settings.getValue("textFieldPGPExtension", String.class, ""), true));
        settings.setValue("textFieldPGPVersion", 
                ArgumentTools.getValue(arguments, "-pgpversion", 
            		(String)settings.getValue("textFieldPGPVersion", String.class, ""), true));

        // Keys named with -pgpkey are resolved against the key ring and collected with their URLs.
        // The results go into additional, not into settings.
        KeyPairInformation[] selectedKeys = new KeyPairInformation[0];
        Hashtable pgpKeyURLs = new Hashtable(0);
        String pgpKeyID;
        KeyPairInformation readInfo;
        String readPassphrase;
        
        try {
            // Key data comes from arrays, where each entry is a String array with the identifier
            // first and the URL second, the layout buildGenerateArgs writes. The single-value
            // entry in arguments is removed once the list is found.
            Vector storedKeys = (Vector)arrays.get("-pgpkey");
            boolean noSecretKey = false, nosPassphrase = false;
            
            if(storedKeys != null) {
                arguments.remove("-pgpkey");
                
                for(Iterator it = storedKeys.iterator(); it.hasNext();) {
                    String[] storedKey = (String[])it.next();
                    pgpKeyID = storedKey[0];
                    // For a missing key pair, a no-secret-key message is printed, preceded by a
                    // licensing message when KeyRing.isAvailable() is false. For a key without a
                    // passphrase, including when getPassphrase throws, a no-passphrase message is
                    // printed. Only keys with both are appended. Their URL is stored under the key
                    // ID as formatted by PgpKeyUtils.formatKeyId, not under the string given.
                    readInfo = reader.findKeyPair(pgpKeyID);
                    if(readInfo == null) {
                        if(!KeyRing.isAvailable()) {
                            LicenseMessages bundle = Core.getInstance().getLicenseManager();
                            String message = bundle.getMessage("COMMONS-0025", MessageBundle.getInstance().getProductName(), true);
                            System.err.println(message);
                        }
                        System.err.println(MessageBundle.getFormattedMessage(DigesterCLI.class, "MSG_NO_SECRET_KEY", new String[]{"(%keyid%)"}, new String[]{pgpKeyID}));
                        noSecretKey = true;
                    } else {
                        readPassphrase = null;
                        try {readPassphrase = reader.getPassphrase(pgpKeyID);} catch(Exception keyException) {}
                        if(readPassphrase == null) {
                            System.err.println(MessageBundle.getFormattedMessage(DigesterCLI.class, "MSG_NO_PASSPHRASE", new String[]{"(%keyid%)"}, new String[]{pgpKeyID}));
                            nosPassphrase = true;
                        } else {
                            selectedKeys = (KeyPairInformation[])CommonUtils.append(selectedKeys, readInfo);
                            try {pgpKeyURLs.put(PgpKeyUtils.formatKeyId(readInfo.getKeyID()), storedKey[1]);} catch(Exception keyException) {}
                        }
                    }
                }
                // The selection is all or nothing: one key without a secret key or passphrase
                // discards every key and URL collected, including those that resolved. For
                // example, with two keys where the first is fine and the second has no passphrase,
                // "pgpkeys" ends up as an empty array.
                if(noSecretKey || nosPassphrase) {
                    selectedKeys = new KeyPairInformation[0];
                    pgpKeyURLs.clear();
                }
            }
        } catch(Exception exc) {
            // Any exception during resolution prints an invalid-keys message and leaves no keys
            // and no URLs.
            System.err.println(MessageBundle.getMessage(DigesterCLI.class, "MSG_INVALID_PGP_KEYS"));
            selectedKeys = new KeyPairInformation[0];
            pgpKeyURLs.clear();
        }
        
        // additional always receives both entries, possibly empty: "pgpkeys" holds a
        // KeyPairInformation array and "pgpkeyurls" a Hashtable from formatted key ID to URL text.
        additional.put("pgpkeys", selectedKeys);
        additional.put("pgpkeyurls", pgpKeyURLs);
        
        settings.setValue("textFieldXMLExtension", 
                ArgumentTools.getValue(arguments, "-extxml", 
                (String)settings.getValue("textFieldXMLExtension", String.class, ".digest"), true));
        // The XML comment falls back to the current field, then to DigesterUnit.defaultComment().
        settings.setValue("textFieldXMLComment", 
                ArgumentTools.getValue(arguments, "-xmlcomment", 
                (String)settings.getValue("textFieldXMLComment", String.class, DigesterUnit.defaultComment()), true));
        // The digest format falls back to "hex".
        settings.setValue("comboBoxDigestFormat", 
                ArgumentTools.getValue(arguments, "-xmldigestformat", (String)settings.getValue("comboBoxDigestFormat", String.class, "hex"), true));
        settings.setValue("checkBoxAbsPath", 
                ArgumentTools.hasFlag(arguments, "-xmlabsolutepaths", true) ||
                settings.getBoolean("checkBoxAbsPath", false));
        settings.setValue("checkBoxURL", 
                ArgumentTools.hasFlag(arguments, "-xmladdurls", true) ||
                settings.getBoolean("checkBoxURL", false));
        settings.setValue("textFieldURL",
                ArgumentTools.getValue(arguments, "-xmlurl", 
                (String)settings.getValue("textFieldURL", String.class, ""), true));
        
        settings.setValue("checkBoxXMLPGP", 
                ArgumentTools.hasFlag(arguments, "-xmlpgp", true) ||
                settings.getBoolean("checkBoxXMLPGP", false));
        settings.setValue("checkBoxXMLPGPID", 
                ArgumentTools.hasFlag(arguments, "-xmlpgpkeyid", true) ||
                settings.getBoolean("checkBoxXMLPGPID", false));
        settings.setValue("checkBoxXMLPGPName", 
                ArgumentTools.hasFlag(arguments, "-xmlpgpkeyname", true) ||
                settings.getBoolean("checkBoxXMLPGPName", false));
        settings.setValue("checkBoxXMLPGPeMail", 
                ArgumentTools.hasFlag(arguments, "-xmlpgpkeyemail", true) ||
                settings.getBoolean("checkBoxXMLPGPeMail", false));
        settings.setValue("checkBoxXMLPGPURL", 
                ArgumentTools.hasFlag(arguments, "-xmlpgpkeyurl", true) ||
                settings.getBoolean("checkBoxXMLPGPURL", false));

        boolean useLinear, useExponential;
        // An explicit -xmlintermediates chooses the mode by exact, case-sensitive comparison. Any
        // other value, including empty text, selects neither, so radioButtonNoIntermediates
        // becomes true. Without the option, the current radios are kept.
        if(arguments.containsKey("-xmlintermediates")) {
            String useMethod = ArgumentTools.getValue(arguments, "-xmlintermediates", "", true);
            useLinear = useMethod.equals("linear");
            useExponential = useMethod.equals("exponential");
        } else {
            useLinear = settings.getBoolean("radioButtonLinear", false);
            useExponential = settings.getBoolean("radioButtonExponential", false);
        }
        // Both maximum fields take the same -maxintermediates value when it is present, each
        // falling back to its own field and then to "5". The linear read runs first and passes
        // false as the last argument; the exponential read passes true.
        String maxLinear = ArgumentTools.getValue(arguments, "-maxintermediates", ((String)settings.getValue("textFieldLinearMax", String.class, "5")), false);
        String maxExponential = ArgumentTools.getValue(arguments, "-maxintermediates", ((String)settings.getValue("textFieldExpMax", String.class, "5")), true);
        settings.setValue("radioButtonNoIntermediates", !useLinear && !useExponential);
        settings.setValue("radioButtonLinear", useLinear);
        settings.setValue("radioButtonExponential", useExponential);
        // Linear spacing defaults to "10M" and the exponential start to "8K", both kept as text.
        settings.setValue("textFieldLinearBytes", 
                ArgumentTools.getValue(arguments, "-xmllinearevery", 
                (String)settings.getValue("textFieldLinearBytes", String.class, "10M"), true));
        settings.setValue("textFieldLinearMax", maxLinear);
        settings.setValue("comboBoxExpStarting", 
                ArgumentTools.getValue(arguments, "-exponentialstart", 
                (String)settings.getValue("comboBoxExpStarting", String.class, "8K"), true));
        settings.setValue("textFieldExpMax", maxExponential);
        
        return settings;
    }
    
    /**
     * Reads refresh settings from specified command line arguments. The following extra settings are provided, when compared to the ones from <i>applyGenerateArgs()</i>:
     * <ul><li>refreshallformats</li>
     * <li>refreshremoveother</li>
     * <li>refreshremoveartifacts</li>
     * <li>refreshignoremissing</li>
     * <li>refreshgnubsdtimestamp</li>
     * <li>refreshpgptimestamp</li>
     * <li>refreshxmltimestamp</li>
     * <li>refreshxmlentryfilesize</li>
     * <li>refreshxmlentrytimestamp</li></ul>
     * @param arguments parsed command line arguments.
     * @param arrays arguments with list data for arguments with multiple values.
     * @param settings settings to update, or <code>null</code> to create new ones.
     * @param additional return argument for the selected PGP keys and their URLs.
     * @param reader key ring to look up PGP keys and passphrases in.
     * @return the refresh settings.
     */
    protected static Settings applyRefreshArgs(Hashtable arguments, Hashtable arrays, Settings settings, Hashtable additional, KeyRing reader) {
        // Refresh settings are the generate settings plus the refresh flags below. PGP keys are
        // still resolved into additional by applyGenerateArgs.
        Settings refreshSettings = applyGenerateArgs(arguments, arrays, settings, additional, reader);
        
    	// The same OR merge applies. WriteFormats is set to the opposite of AllFormats, so exactly
    	// one of the two radios is selected.
    	refreshSettings.setValue("radioButtonRefreshAllFormats", 
    		ArgumentTools.hasFlag(arguments, "-refreshallformats", true) ||
            refreshSettings.getBoolean("radioButtonRefreshAllFormats", false));
    	refreshSettings.setValue("radioButtonRefreshWriteFormats", 
    			!refreshSettings.isSelected("radioButtonRefreshAllFormats"));
    	refreshSettings.setValue("checkBoxRefreshRemoveOther", 
    		ArgumentTools.hasFlag(arguments, "-refreshremoveother", true) ||
            refreshSettings.getBoolean("checkBoxRefreshRemoveOther", false));
    	refreshSettings.setValue("checkBoxRefreshRemoveArtifacts", 
        	ArgumentTools.hasFlag(arguments, "-refreshremoveartifacts", true) ||
            refreshSettings.getBoolean("checkBoxRefreshRemoveArtifacts", false));
        refreshSettings.setValue("checkBoxRefreshIgnoreMissing", 
    		ArgumentTools.hasFlag(arguments, "-refreshignoremissing", true) ||
            refreshSettings.getBoolean("checkBoxRefreshIgnoreMissing", false));

    	refreshSettings.setValue("checkBoxSkipTimestampGNUBSD", 
        	ArgumentTools.hasFlag(arguments, "-refreshgnubsdtimestamp", true) ||
            refreshSettings.getBoolean("checkBoxSkipTimestampGNUBSD", false));
    	refreshSettings.setValue("checkBoxSkipTimestampPGP", 
        	ArgumentTools.hasFlag(arguments, "-refreshpgptimestamp", true) ||
            refreshSettings.getBoolean("checkBoxSkipTimestampPGP", false));
    	refreshSettings.setValue("checkBoxSkipTimestampXML", 
        	ArgumentTools.hasFlag(arguments, "-refreshxmltimestamp", true) ||
            refreshSettings.getBoolean("checkBoxSkipTimestampXML", false));
        refreshSettings.setValue("checkBoxSkipEntrySizeXML", 
            	ArgumentTools.hasFlag(arguments, "-refreshxmlentryfilesize", true) ||
        		refreshSettings.getBoolean("checkBoxSkipEntrySizeXML", false));
        refreshSettings.setValue("checkBoxSkipEntryTimestampXML", 
            	ArgumentTools.hasFlag(arguments, "-refreshxmlentrytimestamp", true) ||
        		refreshSettings.getBoolean("checkBoxSkipEntryTimestampXML", false));
        
    	return refreshSettings;
    }
    
    /**
     * Reads synchronization settings from specified command line arguments.
     * 
     * @param arguments parsed command line arguments.
     * @param arrays arguments with list data for arguments with multiple values.
     * @param settings settings to update, or <code>null</code> to create new ones.
     * @param extraArgs return argument for the flip target, if one was specified.
     * @param additional return argument for the sources, target sets and templates.
     * @return the synchronization settings.
     */
    protected static Settings applySyncArgs(Hashtable arguments, Hashtable arrays, 
            Settings settings, Vector extraArgs, Hashtable additional) {
        
        if(settings == null) {
            settings = new Settings();
        }

        // Transfer-all is ORed with its current value like the other flags, and
        // radioButtonOptimize is set to its opposite.
        boolean transferAll = ArgumentTools.hasFlag(arguments, "-transferall", true) || settings.getBoolean("radioButtonTransferAll", false);
        settings.setValue("radioButtonTransferAll", transferAll);
        settings.setValue("radioButtonOptimize", !transferAll);
        settings.setValue("checkBoxFileSizes", 
                ArgumentTools.hasFlag(arguments, "-optfilesize", true) || settings.getBoolean("checkBoxFileSizes", false));
        settings.setValue("checkBoxTimestamps", 
                ArgumentTools.hasFlag(arguments, "-opttimestamp", true) || settings.getBoolean("checkBoxTimestamps", false));
        settings.setValue("checkBoxXMLFileSizes", 
                ArgumentTools.hasFlag(arguments, "-optxmlentryfilesize", true) || settings.getBoolean("checkBoxXMLFileSizes", false));
        settings.setValue("checkBoxXMLTimestamps", 
                ArgumentTools.hasFlag(arguments, "-optxmlentrytimestamp", true) || settings.getBoolean("checkBoxXMLTimestamps", false));
        settings.setValue("checkBoxDigests", 
                ArgumentTools.hasFlag(arguments, "-optdigest", true) || settings.getBoolean("checkBoxDigests", false));
        settings.setValue("checkBoxSignatures", 
                ArgumentTools.hasFlag(arguments, "-optpgpsig", true) || settings.getBoolean("checkBoxSignatures", false));
        settings.setValue("checkBoxIntermediates", 
                ArgumentTools.hasFlag(arguments, "-optintermediate", true) || settings.getBoolean("checkBoxIntermediates", false));   
        settings.setValue("checkBoxApplySourceTimestamps", 
                ArgumentTools.hasFlag(arguments, "-sourcetimestamp", true) || settings.getBoolean("checkBoxApplySourceTimestamps", false));
        settings.setValue("checkBoxOverwrite", 
                ArgumentTools.hasFlag(arguments, "-overwrite", true) || settings.getBoolean("checkBoxOverwrite", false));
        settings.setValue("textFieldInclude",
                ArgumentTools.getValue(arguments, "-includeregex", 
                        (String)settings.getValue("textFieldInclude", String.class, ""), true));
        settings.setValue("textFieldIgnore", 
                ArgumentTools.getValue(arguments, "-ignoreregex", 
                (String)settings.getValue("textFieldIgnore", String.class, ""), true));
        settings.setValue("checkBoxSubdirs", 
                ArgumentTools.hasFlag(arguments, "-subdirectories", true) ||
                settings.getBoolean("checkBoxSubdirs", false));
        settings.setValue("checkBoxVerbose", 
                ArgumentTools.hasFlag(arguments, "-verbose", true) ||
                settings.getBoolean("checkBoxVerbose", false));
        
        // The results, preselect and preview boxes are always cleared.
        settings.setValue("checkBoxResults", false);
        settings.setValue("checkBoxPreselect", false);
        settings.setValue("checkBoxPreview", false);
        
        settings.setValue("checkBoxTimestampGNUBSD", 
                ArgumentTools.hasFlag(arguments, "-syncgnubsdtimestamp", true) || 
                settings.getBoolean("checkBoxTimestampGNUBSD", false));
        settings.setValue("checkBoxTimestampPGP", 
                ArgumentTools.hasFlag(arguments, "-syncpgptimestamp", true) || 
                settings.getBoolean("checkBoxTimestampPGP", false));
        settings.setValue("checkBoxTimestampXML", 
                ArgumentTools.hasFlag(arguments, "-syncxmltimestamp", true) || 
                settings.getBoolean("checkBoxTimestampXML", false));
        settings.setValue("checkBoxEntrySizeXML", 
                ArgumentTools.hasFlag(arguments, "-syncxmlentryfilesize", true) || 
                settings.getBoolean("checkBoxEntrySizeXML", false));
        settings.setValue("checkBoxEntryTimestampXML", 
                ArgumentTools.hasFlag(arguments, "-syncxmlentrytimestamp", true) || 
                settings.getBoolean("checkBoxEntryTimestampXML", false));
        settings.setValue("checkBoxGNUTarget", 
                ArgumentTools.hasFlag(arguments, "-gnupertarget", true) || 
                settings.getBoolean("checkBoxGNUTarget", false));
        settings.setValue("checkBoxGNUDir", 
                ArgumentTools.hasFlag(arguments, "-gnuperdirectory", true) || 
                settings.getBoolean("checkBoxGNUDir", false));
        settings.setValue("checkBoxBSDTarget", 
                ArgumentTools.hasFlag(arguments, "-bsdpertarget", true) || 
                settings.getBoolean("checkBoxBSDTarget", false));
        settings.setValue("checkBoxBSDDir", 
                ArgumentTools.hasFlag(arguments, "-bsdperdirectory", true) || 
                settings.getBoolean("checkBoxBSDDir", false));
        settings.setValue("checkBoxPGPTarget", 
                ArgumentTools.hasFlag(arguments, "-pgppertarget", true) || 
                settings.getBoolean("checkBoxPGPTarget", false));
        settings.setValue("checkBoxXMLTarget", 
                ArgumentTools.hasFlag(arguments, "-xmlpertarget", true) || 
                settings.getBoolean("checkBoxXMLTarget", false));
        settings.setValue("checkBoxXMLDir", 
                ArgumentTools.hasFlag(arguments, "-xmlperdirectory", true) || 
                settings.getBoolean("checkBoxXMLDir", false));
        settings.setValue("checkBoxMD2", 
                ArgumentTools.hasFlag(arguments, "-md2", true) || 
                settings.getBoolean("checkBoxMD2", false));
        settings.setValue("checkBoxMD4", 
                ArgumentTools.hasFlag(arguments, "-md4", true) || 
                settings.getBoolean("checkBoxMD4", false));
        settings.setValue("checkBoxMD5", 
                ArgumentTools.hasFlag(arguments, "-md5", true) || 
                settings.getBoolean("checkBoxMD5", false));
        settings.setValue("checkBoxRIPEMD128", 
                ArgumentTools.hasFlag(arguments, "-ripemd128", true) || 
                settings.getBoolean("checkBoxRIPEMD128", false));
        settings.setValue("checkBoxRIPEMD160", 
                ArgumentTools.hasFlag(arguments, "-ripemd160", true) || 
                settings.getBoolean("checkBoxRIPEMD160", false));
        settings.setValue("checkBoxRIPEMD256", 
                ArgumentTools.hasFlag(arguments, "-ripemd256", true) || 
                settings.getBoolean("checkBoxRIPEMD256", false));
        settings.setValue("checkBoxRIPEMD320", 
                ArgumentTools.hasFlag(arguments, "-ripemd320", true) || 
                settings.getBoolean("checkBoxRIPEMD320", false));
        settings.setValue("checkBoxSHA1", 
                ArgumentTools.hasFlag(arguments, "-sha1", true) || 
                ArgumentTools.hasFlag(arguments, "-sha", true) || 
                settings.getBoolean("checkBoxSHA1", false));
        settings.setValue("checkBoxSHA224", 
                ArgumentTools.hasFlag(arguments, "-sha224", true) || 
                settings.getBoolean("checkBoxSHA224", false));
        settings.setValue("checkBoxSHA256", 
                ArgumentTools.hasFlag(arguments, "-sha256", true) || 
                settings.getBoolean("checkBoxSHA256", false));
        settings.setValue("checkBoxSHA384", 
                ArgumentTools.hasFlag(arguments, "-sha384", true) || 
                settings.getBoolean("checkBoxSHA384", false));
        settings.setValue("checkBoxSHA512", 
                ArgumentTools.hasFlag(arguments, "-sha512", true) || 
                settings.getBoolean("checkBoxSHA512", false));
        settings.setValue("checkBoxTiger", 
                ArgumentTools.hasFlag(arguments, "-tiger", true) || 
                settings.getBoolean("checkBoxTiger", false));
        settings.setValue("checkBoxWhirlpool", 
                ArgumentTools.hasFlag(arguments, "-whirlpool", true) || 
                settings.getBoolean("checkBoxWhirlpool", false));

        // previousSources maps each source, as a File or FileObject, to an Object array holding
        // one target per target set. previousTargetSets collects the set names in order.
        OrderedHashtable previousSources = new OrderedHashtable(0);
        Vector previousTargetSets = new Vector(0);
        
        try {
            // The source list is read from arguments as a String array and the entry is then
            // removed.
            String[] sourceStrings = (String[])arguments.get("-sourceset");
            if(sourceStrings != null) {
                arguments.remove("-sourceset");
            }
            // Target sets come from arrays as a Vector of String arrays, each holding the set name
            // followed by one target per source, the layout buildSyncArgs writes. The entry in
            // arguments is removed.
            Vector targetSetStrings = (Vector)arrays.get("-targetset");
            if(targetSetStrings != null) {
                arguments.remove("-targetset");
            }
            
            // Without sources and target sets there is no mapping from the command line.
            if(sourceStrings != null || targetSetStrings != null) {
            // The first element of each target set is its name.
            for(Iterator it = targetSetStrings.iterator(); it.hasNext();) {
                String[] sourceSetList = (String[])it.next();
                previousTargetSets.addElement(sourceSetList[0]);
            }
            
            Object targetObject;
            FileObject targetURL;
            File targetFile;
            
            // For source i, the targets are taken from element i + 1 of every target set, skipping
            // the name. For example, sources A and B with sets {T1, a1, b1} and {T2, a2, b2} give
            // A mapped to {a1, a2} and B mapped to {b1, b2}.
            for(int i = 0; i < sourceStrings.length; i ++) {
                Object[] idTargets = new Object[0];
                for(Iterator it = targetSetStrings.iterator(); it.hasNext();) {
                    String[] sourceSetList = (String[])it.next();
                    // A string becomes a FileObject only when VFSUtils resolves it, no local file
                    // of that name exists and UrlTools.isUrl accepts it. Otherwise it becomes a
                    // File, so an existing local path always wins.
                    targetURL = VFSUtils.getURL(null, sourceSetList[i + 1]);
                    targetFile = new File(sourceSetList[i + 1]);
                    if(targetURL != null && !targetFile.exists() && UrlTools.isUrl(sourceSetList[i + 1])) {
                        targetObject = targetURL;
                    } else {
                        targetObject = targetFile;
                    }
                    idTargets = (Object[])CommonUtils.append(idTargets, targetObject);
                }
                
                Object sourceObject;
                FileObject sourceURL = VFSUtils.getURL(null, sourceStrings[i]);
                File sourceFile = new File(sourceStrings[i]);
                
                // Sources are resolved with the same rule as targets before being used as map
                // keys.
                if(sourceURL != null && !sourceFile.exists() && UrlTools.isUrl(sourceStrings[i])) {
                    sourceObject = sourceURL;
                } else {
                    sourceObject = sourceFile;
                }            	
                
                previousSources.put(sourceObject, idTargets);
            }
            }
        } catch(Exception exc) {
            // On any failure while building the mapping, both collections are cleared, so a partly
            // parsed mapping is never returned.
            System.err.println(MessageBundle.getMessage(
                    DigesterCLI.class, "MSG_INVALID_ENTRIES"));
            previousSources.clear();
            previousTargetSets.removeAllElements();
        }
        
        String previousSourceTemplate = null;
        boolean previousSourceRefresh = false;
        Hashtable previousTargetTemplates = new Hashtable(0);
        Hashtable previousTemplateRefreshes = new Hashtable(0);
        
        try {
            // A null default means no source template was given.
            previousSourceTemplate = ArgumentTools.getValue(arguments, "-gensrctemplate", null, true);
            previousSourceRefresh = ArgumentTools.hasFlag(arguments, "-gensrctemplaterefresh", true);
            Vector targetTemplates = (Vector)arrays.get("-gentemplate");
            if(targetTemplates != null) {
                arguments.remove("-gentemplate");
                // Each -gentemplate entry is a name and a template, and each named set starts with
                // refresh FALSE. The refresh loop below must run after this one so that TRUE
                // overwrites FALSE. A refresh entry for a set with no template still gets a TRUE
                // entry.
                for(Iterator it = targetTemplates.iterator(); it.hasNext();) {
                    String[] targetSetStringTemplates = (String[])it.next();
                    previousTargetTemplates.put(targetSetStringTemplates[0], targetSetStringTemplates[1]);
                    previousTemplateRefreshes.put(targetSetStringTemplates[0], Boolean.FALSE);
                }
            }
            Vector templateRefreshes = (Vector)arrays.get("-gentemplaterefresh");
            if(templateRefreshes != null) {
                arguments.remove("-gentemplaterefresh");
                for(Iterator it = templateRefreshes.iterator(); it.hasNext();) {
                    String[] templateRefreshList = (String[])it.next();
                    // Naming a target set in -gentemplaterefresh is enough to mark it for refresh.
                    // Sets not named are not refreshed.
                    previousTemplateRefreshes.put(templateRefreshList[0], Boolean.TRUE);
                }
            }
        } catch(Exception exc) {
            // On failure only the target templates and refreshes are cleared; a source template
            // read before the failure is kept.
            System.err.println(MessageBundle.getMessage(
                    DigesterCLI.class, "MSG_INVALID_GENTEMPLATES"));
            previousTargetTemplates.clear();
            previousTemplateRefreshes.clear();
        }
        
        // The sync entries are put into additional only when something was found; otherwise
        // additional is left untouched. When present, a missing source template becomes "" and
        // sourcerefresh is stored as a boxed Boolean.
        if(!previousSources.isEmpty() || !previousTargetSets.isEmpty() ||
                previousSourceTemplate != null || !previousTargetTemplates.isEmpty() ||
                !previousTemplateRefreshes.isEmpty()) {
            additional.put("entries", previousSources);
            additional.put("targetsets", previousTargetSets);
            additional.put("sourcetemplate", previousSourceTemplate != null ? previousSourceTemplate : "");
            additional.put("sourcerefresh", previousSourceRefresh);
            additional.put("targettemplates", previousTargetTemplates);
            additional.put("targetrefresh", previousTemplateRefreshes);
        }
        
        // A given flip target is returned through extraArgs; settings do not record it.
        String flipArgument = ArgumentTools.getValue(arguments, "-flipsourcetarget", null, true);
        if(flipArgument != null)
            extraArgs.addElement(flipArgument);
        
        return settings;
    }
}
