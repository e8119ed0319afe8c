package com.lf.digester.engine.sync;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.choice.ChoiceDialog;
import com.lf.commons.choice.settings.DownloadOptions;
import com.lf.commons.gui.options.SuppressedOptions;
import com.lf.commons.config.PropertySource;
import com.lf.commons.i18n.I18nMessage;
import com.lf.commons.i18n.I18nMessages;
import com.lf.commons.io.PathUtils;
import com.lf.commons.config.Settings;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.pgp.KeyRepository;
import com.lf.commons.status.StatusInfo;
import com.lf.commons.task.TaskRunner;
import com.lf.commons.ui.HostFrame;
import com.lf.commons.ui.dialogs.ProgressSink;
import com.lf.commons.ui.progress.SecondaryProgressSink;
import com.lf.commons.ui.tools.ToolHost;
import com.lf.commons.ui.tools.ToolTab;
import com.lf.commons.util.CommonUtils;
import com.lf.commons.util.DialogTypes;
import com.lf.commons.util.OrderedHashtable;
import com.lf.commons.util.StringUtils;
import com.lf.commons.util.TimeUtils;
import com.lf.digester.core.DigesterConfig;
import com.lf.digester.core.MessageBundle;
import com.lf.digester.cache.DigestCache;
import com.lf.digester.cache.DigestCollection;
import com.lf.digester.cache.DigestCollector;
import com.lf.digester.engine.DigestIntermediate;
import com.lf.digester.check.UrlTypeDetector;
import com.lf.digester.cache.generate.GenerateTask;
import com.lf.digester.generate.KeyUrlPanel;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.engine.model.TransferEntry;
import com.lf.digester.engine.model.TransferResultsTab;
import com.lf.digester.gui.options.LimitsOptions;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JDialog;

import org.apache.commons.vfs2.FileObject;

/**
 * Implementation of a task to execute a digest synchronization.
 * 
 * <p>This task carries out an entire synchronization task including
 *    a comparison of digests (subject to the configuration option sets)
 *    and actual file/URL transfer to the targets (if necessary).
 * 
 */
public class SynchronizeTask implements Runnable {

    protected TaskRunner taskRunner = null;

    /**
     * Mapping group ID (<code>null</code> if this group doesn't have an ID)
     */
    protected String mappingId = null;
    
    /**
     * Entries to be compared (source entries with an array of target entries each)
     */
    protected OrderedHashtable sourceEntries = null;
    
    /**
     * List of all target mapping names (in the same order
     * as the target arrays in the <code>sourceEntries</code> table)
     */
    protected String[] targetNames = null;
    
    /**
     * Option settings
     */
    protected Settings options = null;
    
    /**
     * Dialog host
     */
    protected ToolHost dialogHost = null;
    
    /**
     * Verbose logging flag
     */
    protected boolean verbose = false;
    
    /**
     * Flag to indicate that the task should be stopped
     * if a single synchronization error occurs
     */
    protected boolean failOnError = false;
    
    /**
     * Name of the generate template to be executed for the sources
     */
    protected String generateTemplate = null;
    
    /**
     * Flag passed to the source generate template task as refresh mode
     */
    protected boolean refreshMode = false;
    
    /**
     * Templates to be executed per target mapping name
     */
    protected Hashtable targetTemplates = null;
    
    /**
     * Hash table with target mappings as keys and <code>Boolean</code> refresh
     * flags for the templates of these targets
     */
    protected Hashtable targetRefresh = null;
    
    /**
     * <code>true</code> if source/target directories should be flipped
     * i.e. the target named in <code>reverseTarget</code> becomes the source
     */
    protected boolean reverseMode = false;
    
    /**
     * Target entry to replace the source
     * (if <code>reverseMode</code> is set to <code>true</code>)
     */
    protected String reverseTarget = null;
    
    /**
     * Option settings for digest collections
     */
    protected Settings digestOptions = null;
    
    /**
     * URL paths to be excluded from digest comparison
     */
    protected Vector excludedPaths = null;
    
    /**
     * Progress sink to be notified about task progress (can be <code>null</code>)
     */
    protected ProgressSink progressSink = null;
    
    /**
     * Secondary progress sink (can be <code>null</code>)
     */
    protected SecondaryProgressSink progressSinkAlt = null;
    
    /**
     * Hashtable with the options for all templates that
     * might be executed in this synchronization task
     */
    protected Hashtable templateOptions = null;
    
    /**
     * Current digest cache as TreeMap with cache key as key
     * (<code>null</code> if no cache is currently open)
     */
    protected TreeMap digestCache = null;
    
    /**
     * Copy buffer
     */
    protected byte[] copyBuffer = new byte[4096];
    
    /**
     * Cache key used to store the digest collection
     */
    protected long cacheKey = -1;
    
    /**
     * Total number of bytes for all files to be processed
     */
    protected long totalFileBytes = 0;
    
    /**
     * Total number of bytes for all URLs to be processed
     */
    protected long totalUrlBytes = 0;
    
    /**
     * Number of bytes copied so far
     */
    protected long copiedBytes = 0;
    
    /** Constructor (default); the annotation holds the default texts of all messages of this task */
    @I18nMessages(value = {
        @I18nMessage(key = "EXECUTING_TEMPLATES", text = "Executing generate templates..."),
        @I18nMessage(key = "FLIP_SOURCE_TARGET", text = "Using reverse mode: source becomes target, active target becomes source"),
        @I18nMessage(key = "SOURCE_TEMPLATE", text = "Executing source template \"%name%\""),
        @I18nMessage(key = "TARGET_TEMPLATE", text = "Executing target template \"%name%\""),
        @I18nMessage(key = "TEMPLATE_REFRESH", text = "(refresh mode)"),
        @I18nMessage(key = "CANCELLED", text = "Synchronization was cancelled"),
        @I18nMessage(key = "DIALOG_TITLE", text = "Synchronizing %id%"),
        @I18nMessage(key = "DIALOG_DESC", text = "Processing mapping %id%"),
        @I18nMessage(key = "UNEXPECTED_ERROR", text = "Unexpected error, check log"),
        @I18nMessage(key = "INVALID_ENTRIES", text = "Source/target entries are invalid"),
        @I18nMessage(key = "INVALID_TEMPLATES", text = "Generate/refresh templates are invalid"),
        @I18nMessage(key = "MISSING_CHECK_OPTIONS", text = "Check options are missing"),
        @I18nMessage(key = "INVALID_OPTIONS", text = "Sync options are invalid"),
        @I18nMessage(key = "SCANNING_TRANSFER", text = "Scanning for transfer candidates..."),
        @I18nMessage(key = "SCANNING_DIGESTS", text = "Searching for best-matching existing digests..."),
        @I18nMessage(key = "TRANSFER_ALL", text = "Skipping digest analysis"),
        @I18nMessage(key = "TRANSFER_ALL_OPTION", text = "(transfer all sources)"),
        @I18nMessage(key = "TRANSFER_ALL_NO_ALGOS", text = "(no algorithms specified)"),
        @I18nMessage(key = "TRANSFER_ALL_NO_FORMATS", text = "(no formats specified)"),
        @I18nMessage(key = "FILE_COUNT", text = "Number of transfer candidate files: %COUNT% (including digest files)"),
        @I18nMessage(key = "FILE_TOTAL_LENGTH", text = "Total length of transfer candidate files: %COUNT% bytes"),
        @I18nMessage(key = "URL_COUNT", text = "Number of transfer candidate URLs: %COUNT% (including digest URLs)"),
        @I18nMessage(key = "URL_TOTAL_LENGTH", text = "Total length of transfer candidate URLs: %COUNT% bytes"),
        @I18nMessage(key = "ASK_MAX_FILES", text = "<html>Do you really want to process %count% files?<br></html>"),
        @I18nMessage(key = "ASK_MAX_LENGTH", text = "<html>Do you really want to process %length% bytes of data?<br></html>"),
        @I18nMessage(key = "DIALOG_NO_SHOW", text = "Do not show dialog again"),
        @I18nMessage(key = "ASK_MAX_URLS", text = "<html>Do you really want to process %count% URLs?<br></html>"),
        @I18nMessage(key = "ASK_MAX_URLS_LENGTH", text = "<html>Do you really want to process %length% bytes of URL data?<br></html>"),
        @I18nMessage(key = "SOURCE_FILE_RESULTS", text = "Analysis completed: found %digests% usable source file digest(s)"),
        @I18nMessage(key = "SOURCE_URL_RESULTS", text = "Analysis completed: found %digests% usable source URL digest(s)"),
        @I18nMessage(key = "TARGET_FILE_RESULTS", text = "Analysis completed: found %digests% usable target file digest(s) for \"%name%\""),
        @I18nMessage(key = "TARGET_URL_RESULTS", text = "Analysis completed: found %digests% usable target URL digest(s) for \"%name%\""),
        @I18nMessage(key = "TARGETS_UPTODATE", text = "Target files are up-to-date"),
        @I18nMessage(key = "SYNC_TITLE", text = "Sync %id%"),
        @I18nMessage(key = "TRANSFERRED_FILES_SINGLE", text = "Target set \"%name%\": transferred %count% file of %total%"),
        @I18nMessage(key = "TRANSFERRED_FILES_MULTI", text = "Target set \"%name%\": transferred %count% files of %total%"),
        @I18nMessage(key = "TRANSFERRED_URLS_SINGLE", text = ", transferred %count% URL of %total%"),
        @I18nMessage(key = "TRANSFERRED_URLS_MULTI", text = ", transferred %count% URLs of %total%"),
        @I18nMessage(key = "TRANSFERRED_SINGLE", text = "Total %count% file transfer"),
        @I18nMessage(key = "TRANSFERRED_MULTI", text = "Total %count% file transfers"),
        @I18nMessage(key = "UPDATED_SINGLE", text = ", %count% digest file/URL updated"),
        @I18nMessage(key = "UPDATED_MULTI", text = ", %count% digest files/URLs updated"),
        @I18nMessage(key = "IGNORED", text = "Ignored"), @I18nMessage(key = "FILTER", text = "(filter)"),
        @I18nMessage(key = "FILE_EXISTS", text = "(file exists)"),
        @I18nMessage(key = "URL_EXISTS", text = "(URL exists)"),
        @I18nMessage(key = "TARGET_UPTODATE", text = "(target up-to-date)"),
        @I18nMessage(key = "UNEXPECTED_ERROR_CLASS", text = "Unexpected error (%class%)"),
        @I18nMessage(key = "UNEXPECTED_ERROR_FILE", text = "Unexpected error (%file%)"),
        @I18nMessage(key = "UNEXPECTED_ERROR_URL", text = "Unexpected error (%url%)"),
        @I18nMessage(key = "TRANSFERRING_FILE", text = "Transferring file"),
        @I18nMessage(key = "TRANSFERRING_URL", text = "Transferring URL"),
        @I18nMessage(key = "UPDATING_DIGEST_FILE", text = "Updating digest file"),
        @I18nMessage(key = "UPDATING_DIGEST_URL", text = "Updating digest URL"),
        @I18nMessage(key = "CREATING_DIRECTORIES", text = "Creating target directories..."),
        @I18nMessage(key = "MKDIR_ERROR", text = "Target set \"%name%\": directory %dir% could not be created"),
        @I18nMessage(key = "COMPARE_FILE_SIZE", text = "Compare failed: file size mismatch for source=%source%, target=%target%"),
        @I18nMessage(key = "COMPARE_FILE_TIMESTAMP", text = "Compare failed: file timestamp mismatch for source=%source%, target=%target%"),
        @I18nMessage(key = "COMPARE_XML_SIZE", text = "Compare failed: XML size mismatch for source=%source%, target=%target%"),
        @I18nMessage(key = "COMPARE_XML_TIMESTAMP", text = "Compare failed: XML timestamp mismatch for source=%source%, target=%target%"),
        @I18nMessage(key = "COMPARE_DIGEST", text = "Compare failed: digest mismatch for source=%source%, target=%target%"),
        @I18nMessage(key = "COMPARE_MISSING_SOURCE_DIGEST", text = "Compare failed: missing digest for source=%source%"),
        @I18nMessage(key = "COMPARE_MISSING_TARGET_DIGEST", text = "Compare failed: missing digest for target=%target%"),
        @I18nMessage(key = "COMPARE_INTERMEDIATES", text = "Compare failed: intermediate mismatch for source=%source%, target=%target%"),
        @I18nMessage(key = "COMPARE_MISSING_SOURCE_INTERMEDIATES", text = "Compare failed: missing intermediates for source=%source%"),
        @I18nMessage(key = "COMPARE_MISSING_TARGET_INTERMEDIATES", text = "Compare failed: missing intermediates for target=%target%"),
        @I18nMessage(key = "COMMENT_TRANSFER", text = "Transferred"),
        @I18nMessage(key = "COMMENT_FILE_RESULT", text = "Created file"),
        @I18nMessage(key = "COMMENT_URL_RESULT", text = "Created URL")})
    public SynchronizeTask() {}
    
    /** Destroys the instance */
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    	
    	// clean up
    	if (sourceEntries != null) {
    	    sourceEntries.clear();
    	}
    	if (options != null) {
    	    options.dispose();
    	}
    	if (targetTemplates != null) {
    	    targetTemplates.clear();
    	}
    	if (targetRefresh != null) {
    	    targetRefresh.clear();
    	}
    	if (excludedPaths != null) {
    	    excludedPaths.removeAllElements();
    	}
    	// the digest cache is not cleared here
    	
    	if (templateOptions != null) {
    	    templateOptions.clear();
    	}
    }
    
    /** Executes the task */
    @Override
    public void run() {
    	
    	// validate the input
    	if (!validate()) return;
    	
    	// initialize
    	Hashtable tableTargetFileCaches = null;
    	Hashtable tableTargetUrlCollections = null;
    	
    	Vector vAlgorithms = new Vector(0);
    	OrderedHashtable mapFiles = new OrderedHashtable(0);
    	Hashtable tableTrackDigestFiles = null;
    	
    	try {
    	    
        	// retrieve all necessary parameters
        	
        	// value options
    		String strInclude = (String) options.getValue("textFieldInclude",String.class);
    		String strExclude = (String) options.getValue("textFieldIgnore", String.class);
    		
    		// checkbox options
    		boolean boIncludeSubdirs = options.getBoolean("checkBoxSubdirs");
    		
    		boolean boTransferAll = options.getBoolean("radioButtonTransferAll");
    		boolean boDynamic = options.getBoolean("radioButtonOptimize");
    		
    		boolean boCompareFileSizes = options.getBoolean("checkBoxFileSizes");
    		boolean boCompareFileTimestamps = options.getBoolean("checkBoxTimestamps");
    		boolean boCompareFileDigests = options.getBoolean("checkBoxDigests");
    		boolean boCompareFileSignatures = options.getBoolean("checkBoxSignatures");
    		boolean boCompareDigestFileSizes = options.getBoolean("checkBoxXMLFileSizes");
    		boolean boCompareDigestFileTimestamps = options.getBoolean("checkBoxXMLTimestamps");
    		boolean boCompareDigestFileIntermediates = options.getBoolean("checkBoxIntermediates");
    		
    		boolean boTimestampGNUBSD = options.getBoolean("checkBoxTimestampGNUBSD");
    		boolean boTimestampPGP = options.getBoolean("checkBoxTimestampPGP");
    		boolean boTimestampXML = options.getBoolean("checkBoxTimestampXML");
    		boolean boQuickSizeXML = options.getBoolean("checkBoxEntrySizeXML");
    		boolean boQuickTimestampXML = options.getBoolean("checkBoxEntryTimestampXML");
    		
    		boolean boUseResultsWindow = options.getBoolean("checkBoxResults");
    		boolean boOverwriteFiles = options.getBoolean("checkBoxOverwrite");
    		boolean boApplySourceTimestamps = options.getBoolean("checkBoxApplySourceTimestamps");
    		boolean boUseConfirmWindow = options.getBoolean("checkBoxPreview");
    		
    		boolean boArchiveFormatGNUTarget = options.getBoolean("checkBoxGNUTarget");
    		boolean boArchiveFormatGNUDir = options.getBoolean("checkBoxGNUDir");
    		boolean boArchiveFormatBSDTarget = options.getBoolean("checkBoxBSDTarget");
    		boolean boArchiveFormatBSDDir = options.getBoolean("checkBoxBSDDir");
    		boolean boArchiveFormatFileComparison = options.getBoolean("checkBoxXMLTarget");
    		boolean boArchiveFormatDirComparison = options.getBoolean("checkBoxXMLDir");
    		
    		// the source may be altered below, so make shadow copies of these data structures
    		OrderedHashtable tableEntriesToTransfer = sourceEntries;
    		String[] arrayMappingNames = targetNames;
    		String strSourceTemplateName = generateTemplate;
    		boolean boRefreshMode = refreshMode;
    		Hashtable tableTargetTemplates = targetTemplates;
    		Hashtable tableRefreshSettings = targetRefresh;
    		
            // flip source/target directories?
            if (reverseMode && reverseTarget != null) {
                
                // log action
                if (verbose) logMessage(MessageBundle.getText(getClass(),
                    "FLIP_SOURCE_TARGET"));
                
                // create new mapping table
                tableEntriesToTransfer = EntryFilter.flip(sourceEntries, reverseTarget, targetNames);
                
                // copy name
                arrayMappingNames = new String[] {""};
                
                // copy templates and refresh flag
                strSourceTemplateName = (targetTemplates != null) ?
                    (String)targetTemplates.get(reverseTarget) : null;
                // A reverse target without a refresh entry (it has no template) is not refreshed.
                boRefreshMode = (targetRefresh != null) ?
                    Boolean.TRUE.equals(targetRefresh.get(reverseTarget)) : false;
                        
                // no further target templates
                tableTargetTemplates = (generateTemplate != null) ? new OrderedHashtable(0) : null;
                tableRefreshSettings = (generateTemplate != null) ? new OrderedHashtable(0) : null;
                
                // put source template into data structure for further processing
                if (generateTemplate != null) {
                    tableTargetTemplates.put("", generateTemplate);
                    tableRefreshSettings.put("", Boolean.valueOf(refreshMode));
                }
                
            }
            
        	// now execute all source and target templates (if there are any)
        	if (strSourceTemplateName != null || (tableTargetTemplates != null) && !tableTargetTemplates.isEmpty()) {

        		// announce start of template execution
        		logMessage(MessageBundle.getText(getClass(),
        			"EXECUTING_TEMPLATES"));
        		
        		// retrieve key repository
        		KeyRepository openPGPKeys = MessageBundle.getInstance().getKeyRepository();
        		
        		VFSConnection connection = null;
                
                // prepare log task ID for refresh mode
                String strRefreshMode = MessageBundle.getText(getClass(), "TEMPLATE_REFRESH");
                
        		// next, execute the source template (if there is one)
        		if (strSourceTemplateName != null) {
        			
        			// log
        		    logMessage(MessageBundle.formatText(getClass(), "SOURCE_TEMPLATE",
        				new String[] {"(%name%)"}, new String[] {strSourceTemplateName})
        				+ ((boRefreshMode) ? " " + strRefreshMode : ""));
        			
    				// execute the source template
        			Hashtable keyMap = new Hashtable(0);
    				String[] arrayRecipientKeys = KeyUrlPanel.readStoredKeyIds("panelKeys",
    					((Settings)templateOptions.get(strSourceTemplateName)), keyMap);
    				
    				// Recipients are the public keys whose formatted ID appears in the stored key
    				// IDs of the template options. Signing keys are the private keys found for
    				// those same IDs, so a recipient without a private key adds no signing key.
    				KeyPairInformation[] arrayPublicKeys = openPGPKeys.listPublicKeys(null);
    				KeyPairInformation[] arraySelectedKeys = new KeyPairInformation[0];
    				for (int z=0; z<arrayPublicKeys.length; z++) {
    					if (CommonUtils.contains(
    						PgpKeyUtils.formatKeyId(arrayPublicKeys[z].getKeyID()),
    						arrayRecipientKeys)) {
    						arraySelectedKeys = (KeyPairInformation[]) 
    							CommonUtils.append(arraySelectedKeys, arrayPublicKeys[z]);
    					}
    				}
    				
    				KeyPairInformation[] arraySigningKeys = new KeyPairInformation[0];
    				if (arraySelectedKeys.length >= 1) {
	    				for (int z=0; z<arraySelectedKeys.length; z++) {
	    					KeyPairInformation key = openPGPKeys.findPrivateKey(PgpKeyUtils.formatKeyId(arraySelectedKeys[z].getKeyID()));
	    					if (key != null) {
	    						arraySigningKeys = (KeyPairInformation[]) 
	        							CommonUtils.append(arraySigningKeys, key);
	    					}
	    				}
    				}
	        			
					// configure sub-task
					TaskRunner runnerSource = GenerateTask.create(null,
						listFiles(tableEntriesToTransfer),
						strSourceTemplateName, (Settings)templateOptions.get(strSourceTemplateName),
						null, progressSink, taskRunner.getProgressDialog() != null, 
						failOnError, boRefreshMode, digestOptions,
						listFileObjects(tableEntriesToTransfer),
						null, -1, progressSinkAlt, arraySigningKeys, keyMap,
						openPGPKeys, connection);
					runnerSource.setProgressDialog(taskRunner.getProgressDialog());
					
					// execute synchronously
					runnerSource.getRunnable().run();
            	
        		}
        		
        		// next, execute all target templates
        		if (tableTargetTemplates != null) {
            		for (int k=0; k<arrayMappingNames.length; k++) {
            			
            			// retrieve the name
            			String name = arrayMappingNames[k];
            			
            			// determine the template
            			String strTemplate = (String) tableTargetTemplates.get(name);
            			
            			// determine the refresh mode flag for this target
            			Boolean boRefresh = (Boolean) tableRefreshSettings.get(name);
            			
            			// continue only if we have a template
            			if (strTemplate == null) continue;
            			
            			// log
            			logMessage(MessageBundle.formatText(getClass(), "TARGET_TEMPLATE",
            				new String[] {"(%name%)"}, new String[] {strTemplate})
            				+ ((boRefresh != null && boRefresh.booleanValue()) ? " " + strRefreshMode : ""));
            			
        				// execute the template
            			Hashtable keyMap = new Hashtable(0);
        				String[] arrayRecipientKeys = KeyUrlPanel.readStoredKeyIds("panelKeys",
        					((Settings)templateOptions.get(strTemplate)), keyMap);
        				
        				KeyPairInformation[] arrayPublicKeys = openPGPKeys.listPublicKeys(null);
        				KeyPairInformation[] arraySelectedKeys = new KeyPairInformation[0];
        				for (int z=0; z<arrayPublicKeys.length; z++) {
        					if (CommonUtils.contains(
        						PgpKeyUtils.formatKeyId(arrayPublicKeys[z].getKeyID()),
        						arrayRecipientKeys)) {
        						arraySelectedKeys = (KeyPairInformation[]) 
        							CommonUtils.append(arraySelectedKeys, arrayPublicKeys[z]);
        					}
        				}
        				
        				KeyPairInformation[] arraySigningKeys = new KeyPairInformation[0];
        				if (arraySelectedKeys.length >= 1) {
	        				for (int z=0; z<arraySelectedKeys.length; z++) {
	        					KeyPairInformation key = openPGPKeys.findPrivateKey(PgpKeyUtils.formatKeyId(arraySelectedKeys[z].getKeyID()));
	        					if (key != null) {
	        						arraySigningKeys = (KeyPairInformation[]) 
	            							CommonUtils.append(arraySigningKeys, key);
	        					}
	        				}
        				}
    					
    					// configure sub-task
        				TaskRunner runnerTarget = GenerateTask.create(null,
    						getFilesForName(name, tableEntriesToTransfer, arrayMappingNames),
    						strTemplate, (Settings)templateOptions.get(strTemplate),
    						null, progressSink, taskRunner.getProgressDialog() != null,
    						failOnError, (boRefresh != null) ? boRefresh.booleanValue() : false,
							digestOptions, getUrlsForName(name, tableEntriesToTransfer, arrayMappingNames),
							null, -1, progressSinkAlt, arraySigningKeys, keyMap, openPGPKeys,
							connection);
    					runnerTarget.setProgressDialog(taskRunner.getProgressDialog());
    					
    					// execute synchronously
    					runnerTarget.getRunnable().run();
    					
        			}
            			
        		}
            	
        	}
        	
        	// next: retrieve all file objects to be transferred
        	
        	logMessage(MessageBundle.getText(getClass(),
        		"SCANNING_TRANSFER"));
        	
        	Vector vDirFiles = new Vector(0);
        	Vector vDirObjects = new Vector(0);
        	
    		// mapFiles maps every file or URL found to the source entry it came from.
    		// buildDigestTable later uses that entry as the base for computing the target path.
    		Enumeration enumEntries = tableEntriesToTransfer.keys();
    		while (enumEntries.hasMoreElements()) {
    			Object objKey = enumEntries.nextElement();
    			
    			if (objKey instanceof File) {
    				File file = (File) objKey;
    				if (file.isFile()) {
    					mapFiles.put(file, objKey);
    				}
    				
    				// collect the directory contents
    				else if (file.isDirectory()) {
    					
    					// Direct children are always collected. Deeper levels are collected only
    					// when subdirectories are included.
    					File[] arrayFiles = file.listFiles();
    					for (int k=0; k<arrayFiles.length; k++) {
    						
    						if (arrayFiles[k].isFile()) {
    					    	mapFiles.put(arrayFiles[k], objKey);
    						}
    						else if (arrayFiles[k].isDirectory() && boIncludeSubdirs) {
    							
    							// recursively collect directories
    							try {
        							// The buffer is reused for each subdirectory, so it is cleared
        							// before every recursive collect. A failure during collection
        							// is ignored, and only what was gathered up to that point is
        							// added.
        							vDirFiles.removeAllElements();
    								DigestCollector.collectFilesRecursively(vDirFiles, arrayFiles[k], taskRunner);
    							}
    							catch (Exception ex) {}
    							for (int z=0; z<vDirFiles.size(); z++) {
    								File f = (File) vDirFiles.elementAt(z);
    					    		mapFiles.put(f, objKey);
    							}
    							
            					// handle cancel
            					if (taskRunner.isCancelled()) throw new java.lang.InterruptedException();
    						}
    						
    					}
    					
    				}

    			}
    			else if (objKey instanceof FileObject) {
    				FileObject obj = (FileObject) objKey;
    				if (VFSUtils.isFile(obj, false)) {
    					mapFiles.put(obj, objKey);
    				}
    				
    				// collect the directory contents
    				else if (VFSUtils.isDirectory(obj, false)) {
    					
    					FileObject[] arrayFiles =
    						VFSUtils.getChildren(obj);
    					for (int k=0; k<arrayFiles.length; k++) {
    						
    						if (VFSUtils.isFile(arrayFiles[k], false)) {
    					    	mapFiles.put(arrayFiles[k], objKey);
    						}
    						else if (VFSUtils.isDirectory(arrayFiles[k], false)
    							&& boIncludeSubdirs) {
    		    				
    		    				// recursively collect directories
    							try {
    								vDirObjects.removeAllElements();
    								DigestCollector.collectUrlsRecursively(vDirObjects, arrayFiles[k], taskRunner);
    							}
    							catch (Exception ex) {}
    							for (int z=0; z<vDirObjects.size(); z++) {
    								FileObject f = (FileObject) vDirObjects.elementAt(z);
    					    		mapFiles.put(f, objKey);
    							}
    		    				
            					// handle cancel
            					if (taskRunner.isCancelled()) throw new java.lang.InterruptedException();
    		    			}
    						
    					}
    					
    				}    				
    				
    			}
    			
    		}

    		vDirFiles.removeAllElements();
    		vDirObjects.removeAllElements();
    		
    		// apply file mask
			if (strInclude != null && strInclude.trim().length() >= 1) {
				Vector v = new Vector(0);
				for (Object objKey : mapFiles.orderedKeys()) {
					if (objKey instanceof File && ((File)objKey).isFile()) {
						boolean boMatch = true;
						try {
							boMatch = StringUtils.matchesMask(((File)objKey).getName(), strInclude);
						}
						catch (Exception ex) {}
						if (!boMatch) v.addElement(objKey);
					}
					else if (objKey instanceof FileObject && VFSUtils.isFile((FileObject)objKey, false)) {
						boolean boMatch = true;
						try {
							boMatch = StringUtils.matchesMask(((FileObject)objKey).getName().getBaseName(), strInclude);
						}
						catch (Exception ex) {}
						if (!boMatch) v.addElement(objKey);
					}
				}
				
				for (int k=0; k<v.size(); k++) mapFiles.remove(v.elementAt(k));
				v.removeAllElements();
			}
			
			// compute transfer size
			totalFileBytes = 0;
			totalUrlBytes = 0;
			copiedBytes = 0;
			
			Vector vFiles = collectFiles(mapFiles);
			Vector vUrls = collectFileObjects(mapFiles);
			
    		for (int k=0; k<vFiles.size(); k++) {
    			File file = (File) vFiles.elementAt(k);
    			if (file.isFile()) totalFileBytes += file.length();
    		}
    		for (int k=0; k<vUrls.size(); k++) {
    			FileObject obj = (FileObject) vUrls.elementAt(k);
    			Long len = VFSUtils.getLength(obj);
    			totalUrlBytes += (len != null) ? len.longValue() : 0;
    		}
    		
    		// log transfer sizes
    		if (verbose) {
    			logMessage(MessageBundle.formatText(getClass(),
    				"FILE_COUNT", new String[] {"(%COUNT%)"}, 
    				new String[] {String.valueOf(vFiles.size())}));
    			logMessage(MessageBundle.formatText(getClass(),
        				"FILE_TOTAL_LENGTH", new String[] {"(%COUNT%)"}, 
        				new String[] {String.valueOf(totalFileBytes)}));
    			logMessage(MessageBundle.formatText(getClass(),
        				"URL_COUNT", new String[] {"(%COUNT%)"}, 
        				new String[] {String.valueOf(vUrls.size())}));
    			logMessage(MessageBundle.formatText(getClass(),
        				"URL_TOTAL_LENGTH", new String[] {"(%COUNT%)"}, 
        				new String[] {String.valueOf(totalUrlBytes)}));
    		}
    		
			// check limits
			if (!GraphicsEnvironment.isHeadless() && (progressSink != null || progressSinkAlt != null)) {
				if (!checkLimits(vFiles, vUrls)) {
		        	throw new java.lang.InterruptedException();
				}
			}
		
        	// next: prepare target table for all files to be transferred

    		Hashtable tableTargetFiles = new Hashtable(0);
    		// There is one transfer vector per target name. Names missing from this table would
    		// make the later addElement calls fail.
    		for (int k=0; k<arrayMappingNames.length; k++) {
    			tableTargetFiles.put(arrayMappingNames[k], new Vector(1));
    		}
    		
    		tableTrackDigestFiles = new Hashtable(0);
    		buildDigestTable(mapFiles, tableTrackDigestFiles, tableEntriesToTransfer, arrayMappingNames);
    		
        	// next: create all target directories
    		
    		logMessage(MessageBundle.getText(getClass(),
    			"CREATING_DIRECTORIES"));
    		
    		Vector vDirs = new Vector(0);
    		// Directory keys get their target directory created once for every target. They are
    		// then removed from mapFiles and from every per-target digest table, so that only
    		// files are compared and transferred.
    		for (Object objKey : mapFiles.orderedKeys()) {
    			
    			// check for directory and create the corresponding target directory
    			if (objKey instanceof File && ((File)objKey).isDirectory()
    				|| objKey instanceof FileObject && VFSUtils.isDirectory((FileObject)objKey, false)) {

    				for (int k=0; k<arrayMappingNames.length; k++) {
    					
    					Object obj = lookupEntry(objKey, arrayMappingNames[k], tableTrackDigestFiles);
    					if (obj instanceof File) {
    						File dir = (File) obj;
    						// An exception from mkdir is ignored. Success is judged only by
    						// whether the directory exists afterwards, so a directory that already
    						// exists is not an error.
    						try { dir.mkdir(); }
    						catch (Exception ex) {}
    						
    						if (!dir.exists()) {
    			    			logMessageWithLevel(MessageBundle.formatText(getClass(),
    			    				"MKDIR_ERROR", new String[] {"(%name%)", "(%dir%)"},
    			    				new String[] {arrayMappingNames[k], PathUtils.displayPath(dir.getAbsolutePath())}),
    			    				"err");
    			    			
    			    			// abort if task is configured like this
    			    			if (failOnError) throw new java.lang.IllegalArgumentException();
    						}
    					}
    					else if (obj instanceof FileObject) {
    						FileObject dir = (FileObject) obj;
    						try { dir.createFolder(); }
    						catch (Exception ex) {}
    						
    						if (!VFSUtils.exists(dir, false)) {
    			    			logMessageWithLevel(MessageBundle.formatText(getClass(),
    			    				"MKDIR_ERROR", new String[] {"(%name%)", "(%dir%)"},
    			    				new String[] {arrayMappingNames[k], VFSUtils.getDisplayURIWithoutCredentials(dir, null)}),
    			    				"err");
    			    			
    			    			// abort if task is configured like this
    			    			if (failOnError) throw new java.lang.IllegalArgumentException();
    						}
    					}
    					
    				}
    				
    				vDirs.addElement(objKey);
    			}

    			// handle cancel
    			if (taskRunner.isCancelled()) throw new java.lang.InterruptedException();
    		}
    				
    		// remove all directories
    		for (int k=0; k<vDirs.size(); k++) {
    			Object objKey = vDirs.elementAt(k);
    			mapFiles.remove(objKey);
    			
    			for (int z=0; z<arrayMappingNames.length; z++) {
    				((Hashtable)tableTrackDigestFiles.get(arrayMappingNames[z])).remove(objKey);
    			}
    		}
			vDirs.removeAllElements();
			
			// build algorithms list and formats array
			int[] arrayFormats = buildAlgorithmsAndFormats(vAlgorithms);
			// With no archive format selected, the algorithm list is emptied. The log below then
			// reports "no algorithms" as the reason for transferring everything.
			if (!boArchiveFormatGNUTarget && !boArchiveFormatGNUDir &&
				!boArchiveFormatBSDTarget && !boArchiveFormatBSDDir &&
				!boArchiveFormatFileComparison && !boArchiveFormatDirComparison) {
				vAlgorithms.removeAllElements();
			}
			
			// enable digest tracking
			boolean boTrackDigestFiles = boArchiveFormatFileComparison || boArchiveFormatDirComparison;
			
			// compare digests only if there are formats and at least one comparison criterion
			boDynamic = boDynamic && arrayFormats.length >= 1 && (boCompareFileSizes || boCompareFileTimestamps
				|| boCompareFileDigests || boCompareFileSignatures || boTrackDigestFiles
				&& (boCompareDigestFileSizes || boCompareDigestFileTimestamps || boCompareDigestFileIntermediates));
			
        	// next, retrieve all digest files/URLs per target directory (as assigned to the targets)
			if (boDynamic) {

				logMessage(MessageBundle.getText(getClass(),
					"SCANNING_DIGESTS"));
				
				// retrieve URL types to be excluded
				Vector vExclude = UrlTypeDetector.getExcludedTypes(digestOptions, false);
				
				// collect digest files/URLs for the source files/URLs
				Vector vSourceFileList = PathUtils.asVector(listFiles(tableEntriesToTransfer));
				Vector vSourceUrlList = PathUtils.asVector(listFileObjects(tableEntriesToTransfer));
				
				String strSubTask = MessageBundle.getText(getClass(),
					"COMMENT_FILE_RESULT");
				// Source digests are looked for under the source entries themselves. Target
				// digests are looked for under each target's mapped base entries. Both use the
				// same formats, algorithms and timestamp options, so the results can be compared.
				DigestCache sourceFileCollection = new DigestCache(vSourceFileList, boIncludeSubdirs, 
					arrayFormats, verbose, digestOptions, vExclude, taskRunner,
					strSubTask);
				sourceFileCollection.selectMatching(vFiles, vAlgorithms, boTimestampGNUBSD, boTimestampPGP,
					boTimestampXML, boQuickSizeXML, boQuickTimestampXML, false,
					true, boCompareFileSignatures);
				
				logMessage(MessageBundle.formatText(getClass(),
        			"SOURCE_FILE_RESULTS", new String[] {"(%digests%)"},
        			new String[] {String.valueOf(sourceFileCollection.countAll())}));
				
				vSourceFileList.removeAllElements();
				
				strSubTask = MessageBundle.getText(getClass(),
    				"COMMENT_URL_RESULT");
				DigestCollection sourceUrlCollection = new DigestCollection(vSourceUrlList, 
					boIncludeSubdirs, arrayFormats, verbose, digestOptions, vExclude, 
					taskRunner, digestCache, cacheKey, strSubTask);
				sourceUrlCollection.collectMatching(vUrls, vAlgorithms, boTimestampGNUBSD, 
					boTimestampPGP, boTimestampXML, boQuickSizeXML, boQuickTimestampXML, 
					false, true, boCompareFileSignatures);
				
				logMessage(MessageBundle.formatText(getClass(),
        			"SOURCE_URL_RESULTS", new String[] {"(%digests%)"},
        			new String[] {String.valueOf(sourceUrlCollection.countBestMatches())}));
				
				vSourceUrlList.removeAllElements();
				
				// collect digest files/URLs for each target
				tableTargetFileCaches = new Hashtable(0);
				tableTargetUrlCollections = new Hashtable(0);
				for (int k=0; k<arrayMappingNames.length; k++) {
					
					// target files and base directories of this target
					Vector vTargetFiles = 
						collectFilesFromTable((Hashtable)tableTrackDigestFiles.get(arrayMappingNames[k]));
					Vector vTargetFileList = 
						PathUtils.asVector(getFilesForName(arrayMappingNames[k], tableEntriesToTransfer, arrayMappingNames));
					
					strSubTask = MessageBundle.getText(getClass(),
    					"COMMENT_FILE_RESULT");
					DigestCache targetFileCollection = new DigestCache(vTargetFileList, 
						boIncludeSubdirs, arrayFormats, verbose, digestOptions, vExclude, 
						taskRunner, strSubTask);
					targetFileCollection.selectMatching(vTargetFiles, vAlgorithms, 
						boTimestampGNUBSD, boTimestampPGP, boTimestampXML, boQuickSizeXML, 
						boQuickTimestampXML, false, true, boCompareFileSignatures);
					
					logMessage(MessageBundle.formatText(getClass(),
        				"TARGET_FILE_RESULTS", new String[] {"(%digests%)", "(%name%)"},
        				new String[] {String.valueOf(targetFileCollection.countAll()), arrayMappingNames[k]}));
					
					vTargetFileList.removeAllElements();
					tableTargetFileCaches.put(arrayMappingNames[k], targetFileCollection);
					
					// target URLs and base URLs of this target
					Vector vTargetUrls = 
						collectFileObjectsFromTable((Hashtable)tableTrackDigestFiles.get(arrayMappingNames[k]));
					Vector vTargetUrlList = 
						PathUtils.asVector(getUrlsForName(arrayMappingNames[k], tableEntriesToTransfer, arrayMappingNames));
					
					strSubTask = MessageBundle.getText(getClass(),
    					"COMMENT_URL_RESULT");
					DigestCollection targetUrlCollection = new DigestCollection(vTargetUrlList, 
						boIncludeSubdirs, arrayFormats, verbose, digestOptions, vExclude, taskRunner, 
						digestCache, cacheKey, strSubTask);
					targetUrlCollection.collectMatching(vTargetUrls, vAlgorithms, boTimestampGNUBSD, 
						boTimestampPGP, boTimestampXML, boQuickSizeXML, boQuickTimestampXML, false, 
						true, boCompareFileSignatures);
					
					logMessage(MessageBundle.formatText(getClass(),
        				"TARGET_URL_RESULTS", new String[] {"(%digests%)", "(%name%)"},
        				new String[] {String.valueOf(targetUrlCollection.countBestMatches()), arrayMappingNames[k]}));
					
					vTargetUrlList.removeAllElements();
					tableTargetUrlCollections.put(arrayMappingNames[k], targetUrlCollection);
					
					vTargetFiles.removeAllElements();
					vTargetUrls.removeAllElements();
					
					// handle cancel
	    			if (taskRunner.isCancelled()) throw new java.lang.InterruptedException();
				}
				

    			// generate a list of all files/URLs to be transferred depending on the options
    			for (int s=0; s<arrayMappingNames.length; s++) {

    				// check all files/URLs
            		for (Object objKey : mapFiles.orderedKeys()) {
            			// objSource here is actually the target counterpart of objKey for this
            			// mapping name. compareEntry receives the source key first and the target
            			// second.
            			Object objSource = lookupEntry(objKey, arrayMappingNames[s], tableTrackDigestFiles);

        				// retrieve file path (for URL type detection) 
        				String strPath = (objKey instanceof File) ? 
        					((File)objKey).getAbsolutePath() : 
        					VFSUtils.getDisplayURIWithoutCredentials((FileObject)objKey, null);

        				// check if this path is excluded
        				boolean boExclude = UrlTypeDetector.isExcluded(strPath, excludedPaths);

            			// compare source and target (excluded paths are not compared)
            			boolean boMatches = !boExclude && compareEntry(objKey, objSource, 
            				sourceFileCollection, sourceUrlCollection,
            				(DigestCache)tableTargetFileCaches.get(arrayMappingNames[s]),
            				(DigestCollection)tableTargetUrlCollections.get(arrayMappingNames[s]),
            				boCompareFileSizes, boCompareFileTimestamps, boCompareFileDigests,
            				boCompareFileSignatures, boCompareDigestFileSizes, boCompareDigestFileTimestamps,
            				boCompareDigestFileIntermediates, boTrackDigestFiles);

            			// add to target table unless source and target match
            			if (!boMatches) {
            				
                			TransferEntry entry = new TransferEntry(
                				reverseMode ? 1 : 0,
                    			objKey, objSource, 0, 0, 0, null, boExclude);
                			((Vector)tableTargetFiles.get(arrayMappingNames[s])).addElement(entry);
                			
        					// handle cancel
        					if (taskRunner.isCancelled()) throw new java.lang.InterruptedException();
            			}
    					
            		}
            		
    			}
    			
        		// remove entries from the transfer list depending on their digest files/URLs
        		pruneMatched(tableTargetFiles, 
        			tableTargetFileCaches, tableTargetUrlCollections,
        			mapFiles, sourceFileCollection, sourceUrlCollection);

			}
			
			// ignore all up-to-date targets -> transfer all
			else {

            	// check all files/URLs
    			for (int s=0; s<arrayMappingNames.length; s++) {
            		for (Object objKey : mapFiles.orderedKeys()) {
            			
        				// retrieve file path (for URL type detection) 
        				String strPath = (objKey instanceof File) ? 
        					((File)objKey).getAbsolutePath() : 
        					VFSUtils.getDisplayURIWithoutCredentials((FileObject)objKey, null);

        				// check if this path is excluded
        				boolean boExclude = UrlTypeDetector.isExcluded(strPath, excludedPaths);
    					
        				// store all files/URLs to be transferred
        				Object objSource = lookupEntry(objKey, arrayMappingNames[s], tableTrackDigestFiles);
				    	
            			TransferEntry entry = new TransferEntry(
            				reverseMode ? 1 : 0,
        					objKey, objSource,
        					0, 0, 0, null, boExclude);
            			((Vector)tableTargetFiles.get(arrayMappingNames[s])).addElement(entry);
            			
                		// handle cancel
                		if (taskRunner.isCancelled()) throw new java.lang.InterruptedException();
            		}
            		
    			}
				
            	// log transferring everything...
				String strLog = "";
				if (boTransferAll) {
					strLog = " " + MessageBundle.getText(getClass(),
						"TRANSFER_ALL_OPTION");
				}
				else if (vAlgorithms.isEmpty()) 
					strLog = " " +
						MessageBundle.getText(getClass(),
						"TRANSFER_ALL_NO_ALGOS");
				else {
					if (arrayFormats.length == 0) 
						strLog = " " +
							MessageBundle.getText(getClass(),
							"TRANSFER_ALL_NO_FORMATS");
				}
				
				logMessage(MessageBundle.getText(getClass(),
    				"TRANSFER_ALL") + strLog);
				
			}

		    // The URL total is captured before vUrls is cleared, because the summary lines report
		    // it as "of total".
		    int nTotalUrls = vUrls.size();
		    vFiles.removeAllElements();
		    vUrls.removeAllElements();

		    // mark all entries matching the ignore mask as skipped
			// (entries that are keys of the source table are not filtered)
			applyFilter(tableTargetFiles, strExclude, tableEntriesToTransfer);
			
	    	// now, if necessary: show the confirmation dialog
			boolean boCancel = false;
	    	if (boUseConfirmWindow) {
	    		if (countTransfers(tableTargetFiles) >= 1 && !GraphicsEnvironment.isHeadless()
	    			&& (progressSink != null || progressSinkAlt != null)) {
		    		
	    			HostFrame dialogHost = null;
	    			if (progressSink != null) {
	    				dialogHost = progressSink.getHostFrame();
	    			}
	    			else if (progressSinkAlt != null) {
	    				dialogHost = progressSinkAlt.getHostFrame();
	    			}
	    			
	    			boCancel = !ResultConfirmer.confirm(tableTargetFiles, dialogHost, arrayMappingNames);
	    		}
	    	}
	    	// Declining the confirmation takes the same path as a user cancel.
	    	if (boCancel) throw new java.lang.InterruptedException();			
	    	
	    	// compute the total transfer size
			totalFileBytes = 0;
			totalUrlBytes = 0;
			
			for (int k=0; k<arrayMappingNames.length; k++) {
				Vector v = (Vector) tableTargetFiles.get(arrayMappingNames[k]);
				if (v == null) continue;

				// update the total transfer size for all targets
	            for (int z=0; z<v.size(); z++) {
	            	TransferEntry entry = (TransferEntry) v.elementAt(z);
	            
	            	// skip entries marked as skipped (status 4)
	            	if (entry.getStatus() == 4) continue;
	            	Object objSource = entry.getSource();
					if (objSource instanceof File) {
						if (((File)objSource).isFile()) totalFileBytes += ((File)objSource).length();
					}
					else if (objSource instanceof FileObject) {
						Long length = VFSUtils.getLength((FileObject)objSource);
	        			totalUrlBytes += (length != null) ? length.longValue() : 0;
					}
	            }
	   		}
			
			// transfer all marked files
			int nUpdatedDigestFiles = 0;
			for (int k=0; k<arrayMappingNames.length; k++) {
				Vector v = (Vector) tableTargetFiles.get(arrayMappingNames[k]);
				if (v == null) continue;

				// transfer all files for this target
	            for (int z=0; z<v.size(); z++) {
	            	TransferEntry entry = (TransferEntry) v.elementAt(z);
	            
	            	// skip entries marked as skipped (status 4)
	            	if (entry.getStatus() == 4) continue;
	            	
	            	// transfer the file
	            	int nResult = transferEntry(entry, 
	            		boOverwriteFiles, boApplySourceTimestamps);
	            	
	            	// abort if necessary
					if (nResult == -1) throw new java.lang.InterruptedException();
					
					// also abort on error (status 3) if this is set to fail-on-error
					else if (nResult == 3 && failOnError) {
						throw new java.lang.IllegalStateException();
					}
					
					// count transferred (status 1) digest files
					if (nResult == 1 && entry.isDigestFile()) nUpdatedDigestFiles ++;
					
					// handle cancel
					if (taskRunner.isCancelled()) throw new java.lang.InterruptedException();					
	            }
	    	}
			vDirs.removeAllElements();
			
			// Progress is forced to 100% here, because the per-file percentages come from byte
			// totals that skipped or existing files do not reach.
			taskRunner.setProgress(100.0F);			
			
			// log total statistics
			int nTransfers = 0;
			for (int k=0; k<arrayMappingNames.length; k++) {
				int nFileTransfers = countFileTransfers((Vector)tableTargetFiles.get(arrayMappingNames[k]));
				nTransfers += nFileTransfers;
				// The file total is mapPaths.size after directories were removed and entries
				// pruned, so it counts candidate files and URLs for this target.
				String strLog = (nFileTransfers == 1) ? 
					MessageBundle.formatText(getClass(),
					"TRANSFERRED_FILES_SINGLE", new String[] {"(%name%)", "(%count%)", "(%total%)"}, 
					new String[] {arrayMappingNames[k], String.valueOf(nFileTransfers), String.valueOf(mapFiles.size())})
					: MessageBundle.formatText(getClass(),
					"TRANSFERRED_FILES_MULTI", new String[] {"(%name%)", "(%count%)", "(%total%)"}, 
					new String[] {arrayMappingNames[k], String.valueOf(nFileTransfers), String.valueOf(mapFiles.size())});

				int nUrlTransfers = countUrlTransfers((Vector)tableTargetFiles.get(arrayMappingNames[k]));
				nTransfers += nUrlTransfers;
				// The URL part is left out when no URL was transferred. The file part is always
				// logged.
				strLog += (nUrlTransfers == 1) ? 
					MessageBundle.formatText(getClass(),
					"TRANSFERRED_URLS_SINGLE", new String[] {"(%count%)", "(%total%)"}, 
					new String[] {String.valueOf(nUrlTransfers), String.valueOf(nTotalUrls)})
					: (nUrlTransfers >= 2) ?
					MessageBundle.formatText(getClass(),
					"TRANSFERRED_URLS_MULTI", new String[] {"(%count%)", "(%total%)"}, 
					new String[] {String.valueOf(nUrlTransfers), String.valueOf(nTotalUrls)}) : "";

				logMessage(strLog);
			}
			String strLog = (nTransfers == 1) ? 
				MessageBundle.formatText(getClass(),
				"TRANSFERRED_SINGLE", new String[] {"(%count%)"}, 
				new String[] {String.valueOf(nTransfers)})
				: MessageBundle.formatText(getClass(),
				"TRANSFERRED_MULTI", new String[] {"(%count%)"}, 
				new String[] {String.valueOf(nTransfers)});

			strLog += (nUpdatedDigestFiles == 1) ? 
				MessageBundle.formatText(getClass(),
				"UPDATED_SINGLE", new String[] {"(%count%)"}, 
				new String[] {String.valueOf(nUpdatedDigestFiles)})
				: MessageBundle.formatText(getClass(),
				"UPDATED_MULTI", new String[] {"(%count%)"}, 
				new String[] {String.valueOf(nUpdatedDigestFiles)});

			DigesterConfig config = MessageBundle.getInstance().getConfig();
			
			// activate results window?
			if (boUseResultsWindow && countTransfers(tableTargetFiles) >= 1 && dialogHost != null) {
				
				// prepare progress information
    			StatusInfo progress = StatusInfo.create(strLog, 10000);
    			
    			// create dialog
    			String strTitle = MessageBundle.getText(getClass(),
    				"SYNC_TITLE");
    			try {
	    			strTitle = StringUtils.replace(strTitle, "(%id%)",
	    				(mappingId != null) ? mappingId : "");
    			}
    			catch (Exception ex) {}
    			
				// create tab
				TransferResultsTab tabResults = new TransferResultsTab(
					tableTargetFiles, arrayMappingNames, strTitle, taskRunner.getProgressDialog(), progress);
				String strHelpID = MessageBundle.getHelpId("DIGESTER_HELP_ID_RESULTS_WINDOW_TRANSFER_TAB");
				if (strHelpID != null) tabResults.setHelpId(strHelpID);
				
				// store tab reference in configuration
				config.register("TransferResults", tabResults);
				
				// set listener for the results tab
				tabResults.setCloseListener(new TransferResultsListener(this, config, tabResults));
					
    			// show tab
				dialogHost.addTab((ToolTab)tabResults);
				
				// release the tool from its owner if the host reports it as local
				if (HostFrame.isLocal(dialogHost)) {
					try {
						dialogHost.getOwner().releaseTool(dialogHost);
					}
					catch (Exception ex) {}
				}
    			
			}
			
			logProgress(2, strLog);
			
			// report up-to-date target files
			if (boDynamic) {
		    	logMessage(MessageBundle.getText(getClass(),
		        	"TARGETS_UPTODATE"));
			}

        	// hide dialogs
    		if (progressSink != null) progressSink.hide();
    		if (progressSinkAlt != null) progressSinkAlt.hide();
			
    	}
    	catch (Exception ex) {
    		
    		// handle cancel exceptions
    		if (ex.getClass().getName().equals("java.lang.InterruptedException")) {
    			logProgress(6, MessageBundle.getText(getClass(),
    				"CANCELLED"));
    		}
    		
    		// handle exceptions other than cancel
    		else {
    			logProgress(5, MessageBundle.getText(getClass(),
		        	"UNEXPECTED_ERROR"));
    		
    			ex.printStackTrace();
    		}
    		
    		// done
    		return;
    	}
    	finally {
    		
			// clean up
    		vAlgorithms.removeAllElements();
    		if (tableTargetFileCaches != null) tableTargetFileCaches.clear();
    		if (tableTargetUrlCollections != null) tableTargetUrlCollections.clear();
    		if (tableTrackDigestFiles != null) tableTrackDigestFiles.clear();
    		if (mapFiles != null) {
    			mapFiles.clear();
    		}
    	}
    	
    }
        
    /**
     * Transfers a single transfer entry and returns an integer code to indicate
     * the status of the transfer (also stored in the entry):
     * 
     * <li><code>1</code> file transferred</li>
     * <li><code>3</code> transfer has failed</li>
     * <li><code>4</code> file was not transferred (file already exists and overwrite mode was 
     *     not enabled)</li>
     * <li><code>-1</code> if the task was cancelled by the user</li>
     * 
     * Entries with a status other than <code>0</code> are not transferred again;
     * their status is returned.
     * 
     * @param entry transfer entry
     * @param boOverwrite <code>true</code> if files should be overwritten when transferred
     * @param boTransferTimestamps <code>true</code> in order to transfer the source file/URL timestamp
     *                             to the target
     */
    private int transferEntry(TransferEntry entry, boolean boOverwrite, 
        boolean boTransferTimestamps) {
    	
    	// don't execute entries again that already have a status
    	if (entry.getStatus() != 0) {
    		return entry.getStatus();
    	}
    	
        // start time
        Date dStart = new Date();
        
        // retrieve source and target
        Object objSource = entry.getSource();
        FileObject urlSource = null;
        File fileSource = null;
        Object objTarget = entry.getTarget();
        File fileTarget = null;
        FileObject urlTarget = null;
        
        String strSource;
		if (objSource instanceof File) {
			fileSource = (File) objSource;
			strSource = fileSource.getAbsolutePath();
		}
		else {
			urlSource = (FileObject) objSource;
			strSource = VFSUtils.getDisplayURIWithoutCredentials(urlSource, null);
		}
        
        String strTarget;
		if (objTarget instanceof File) {
			fileTarget = (File) objTarget;
			strTarget = fileTarget.getAbsolutePath();
		}
		else {
			urlTarget = (FileObject) objTarget;
			strTarget = VFSUtils.getDisplayURIWithoutCredentials(urlTarget, null);
		}
                
        // format status string (used in case the file already exists and should not be overwritten)
        String strIgnored = MessageBundle.getText(getClass(),
		"IGNORED");
        
        // check overwrite flag and don't overwrite if not specified
        boolean boExists = ((fileTarget != null) && fileTarget.exists() 
        	|| (urlTarget != null) && VFSUtils.exists(urlTarget,false));
        
        // SKIP file if it exists AND the overwrite option is off
        if (!boOverwrite && boExists) {
            entry.setStatus(4);
            String strFile = MessageBundle.getText(getClass(),
    			"FILE_EXISTS");
            String strUrl = MessageBundle.getText(getClass(),
            	"URL_EXISTS");
            entry.setComment(strIgnored + " " + ((fileSource != null) ? strFile : strUrl));
            
            if (verbose) logMessage(strIgnored + " " + 
           		PathUtils.displayPath(strSource) + " " + ((fileSource != null) ? strFile : strUrl));
            
            return entry.getStatus();
        }
        
        // running byte counter for the progress display (the task counter is only updated on success)
        long nCopiedSoFar = copiedBytes;
        long nCurrentLength = (fileSource != null) ? 
        	fileSource.length() : VFSUtils.getLength(urlSource, 0);
        
        // open input and output streams
        InputStream is = null;
        OutputStream os = null;
        
        try {
            
        // local -> local/remote
        if (fileSource != null) {

			// log progress (show "updating digest file(s)" if this is such a file instead of the source comment)
			if (entry.isDigestFile()) {
				if (verbose) logMessage(MessageBundle.getText(getClass(),
	    			"UPDATING_DIGEST_FILE") + " " + strTarget);
			}
			else {
		        logMessage(MessageBundle.getText(getClass(),
        			"TRANSFERRING_FILE") + " " + strSource);
			}
        	
        	// open streams
        	is  = new FileInputStream(fileSource);
            if (fileTarget != null) {
            	os = new FileOutputStream(fileTarget);
            }
            else {

            	// set the Content-Length attribute if required by the target
            	try {
                	// Some VFS targets need the length before writing. It is set on the content
                	// before the output stream is opened, and a failure to set it is ignored.
                	if (VFSUtils.isContentLengthRequired(urlTarget)) {
                		urlTarget.getContent().setAttribute("Content-Length", 
                			fileSource.length());
                	}
                }
                catch (Exception ex) {}
            	
            	os = urlTarget.getContent().getOutputStream();
            }

            // transfer all bytes
            while (!taskRunner.isCancelled()) {
                
                // copy data
                int nCopied = is.read(copyBuffer, 0, copyBuffer.length);
                // A return of 0 is treated like end of stream, so the copy stops.
                if (nCopied <= 0) break;
                os.write(copyBuffer, 0, nCopied);
                
                // update progress
                nCopiedSoFar += nCopied;
                float fProgress = 
                    TaskRunner.percent(0, totalFileBytes, nCopiedSoFar);
                taskRunner.setProgress(fProgress);
                
            }
            
            // flush and close streams
            is.close();
            os.flush();
            os.close();

        	// set target file timestamp?
        	if (boTransferTimestamps) {
        		if (fileTarget != null) {
        			fileTarget.setLastModified(fileSource.lastModified());
        		}
        		else {
	                VFSUtils.setLastModified(urlTarget,
	                	fileSource.lastModified());
                }
        	}
            
        }

        // remote (URL) -> local/remote
        else {
            
			// log progress (show "updating digest URL" if this is such a file instead of the source comment)
			if (entry.isDigestFile()) {
				if (verbose) logMessage(MessageBundle.getText(getClass(),
	    			"UPDATING_DIGEST_URL") + " " + strTarget);
			}
			else {
		        logMessage(MessageBundle.getText(getClass(),
        			"TRANSFERRING_URL") + " " + PathUtils.displayPath(strSource));
			}
        	
        	is  = urlSource.getContent().getInputStream();
            if (fileTarget != null) {
            	os = new FileOutputStream(fileTarget);
            }
            else {
                
            	// set the Content-Length attribute if required by the target
                try {
                	if (VFSUtils.isContentLengthRequired(urlTarget)) {
                		urlTarget.getContent().setAttribute("Content-Length", 
                			urlSource.getContent().getSize());
                	}
                }
                catch (Exception ex) {}
            	
            	os = urlTarget.getContent().getOutputStream();
            }

            // transfer all bytes
            while (!taskRunner.isCancelled()) {
            
                // copy data
                int nCopied = is.read(copyBuffer, 0, copyBuffer.length);
                if (nCopied <= 0) break;
                os.write(copyBuffer, 0, nCopied);
                
                // update progress
                nCopiedSoFar += nCopied;
                float fProgress = 
                    TaskRunner.percent(0, totalUrlBytes, nCopiedSoFar);
                taskRunner.setProgress(fProgress);
                
            }
            
            // flush and close streams
            is.close();
            os.flush();
            os.close();                

        	// set target file timestamp?
        	if (boTransferTimestamps) {

        		if (fileTarget != null) {
        			fileTarget.setLastModified(
                   		VFSUtils.lastModified(
                   		urlSource));
        		}
        		else {
        			VFSUtils.setLastModified(
        				urlTarget,
        				VFSUtils.lastModified(
                   		urlSource));
        		}
        	}        	
            
        }
        
    	// check for cancel
    	if (taskRunner.isCancelled()) {
    		return -1;
    	}
    	
        // set status
        entry.setStatus(1);
        entry.setDuration(new Date().getTime() - dStart.getTime());
        entry.setComment(MessageBundle.getText(getClass(),
        	"COMMENT_TRANSFER"));
        
        }
        catch (Exception ex) { 
        	
        	ex.printStackTrace();
        	
        	// set status
        	String strError = 
        		MessageBundle.formatText(getClass(),
    			"UNEXPECTED_ERROR_CLASS", new String[] {"(%class%)"},
        		new String[] {ex.getClass().getSimpleName()});
        	
            entry.setStatus(3);
            entry.setComment(strError);
            
        	// write error
        	String strErrorLog = 
        		(fileSource != null) ? 
                		MessageBundle.formatText(getClass(),
            			"UNEXPECTED_ERROR_FILE", new String[] {"(%file%)"},
            			new String[] {PathUtils.displayPath(strSource)})
                : MessageBundle.formatText(getClass(),
                		"UNEXPECTED_ERROR_URL", new String[] {"(%url%)"},
            			new String[] {PathUtils.displayPath(strSource)});
        	
        	logMessageWithLevel(strErrorLog, "err");
        	
        	return entry.getStatus();
        }
        
        finally {
    		// Each stream is closed again in isolation. A stream already closed, or one never
    		// opened, only produces an ignored exception.
    		try { is.close(); } catch (Exception ignored) { }
            try { os.flush(); } catch (Exception ignored) { }
    		try { os.close(); } catch (Exception ignored) { }
        }
        
        // update byte counter to add the number of bytes of this file
        copiedBytes += nCurrentLength;
        logMessage("");
        
        return entry.getStatus();
    }
    
    /**
     * Compares the specified source and target and returns
     * a flag to indicate whether they are equal.
     *
     * @param objSource source file/URL object
     * @param objTarget target file/URL object
     * @param fileCollectionSource source file digest collection
     * @param urlCollectionSource source URL digest collection
     * @param fileCollectionTarget target file digest collection
     * @param urlCollectionTarget target URL digest collection
     * @param boFileSizes <code>true</code> in order to use file size comparison 
     * @param boFileTimestamps <code>true</code> in order to use file timestamp comparison
     * @param boFileDigests <code>true</code> in order to use exact file digest comparison
     * @param boFileSignatures <code>true</code> in order to use file signature comparison
     * @param boDigestFileSizes <code>true</code> in order to use digest file size comparison
     * @param boDigestFileTimestamps <code>true</code> in order to use digest file timestamp comparison
     * @param boDigestFileIntermediates <code>true</code> in order to use digest intermediate comparison
     * @param boFileComparison <code>true</code> if digest tracking is enabled
     * @return <code>true</code> if no comparison failed (<code>false</code> if no comparison is enabled)
     */
    private boolean compareEntry(Object objSource, Object objTarget,
    	DigestCache fileCollectionSource, DigestCollection urlCollectionSource,
    	DigestCache fileCollectionTarget, DigestCollection urlCollectionTarget,
    	boolean boFileSizes, boolean boFileTimestamps, boolean boFileDigests, 
    	boolean boFileSignatures, boolean boDigestFileSizes, boolean boDigestFileTimestamps,
    	boolean boDigestFileIntermediates, boolean boFileComparison) {
    	
    	// check mode
    	if (!boFileSizes && !boFileTimestamps && !boFileDigests && !boFileSignatures
    		&& !boDigestFileSizes && !boDigestFileTimestamps && !boDigestFileIntermediates) {
    		return false;
    	}
    	
        // retrieve source URL or file name
        File fileSource = null;
        FileObject urlSource = null;
        
        File fileTarget = null;
        FileObject urlTarget = null;
        
        String strSource;
		if (objSource instanceof File) {
			fileSource = (File) objSource;
			strSource = fileSource.getAbsolutePath();
		}
		else {
			urlSource = (FileObject) objSource;
			strSource = VFSUtils.getDisplayURIWithoutCredentials(urlSource, null);
		}
    	
        String strTarget;
		if (objTarget instanceof File) {
			fileTarget = (File) objTarget;
			strTarget = fileTarget.getAbsolutePath();
		}
		else {
			urlTarget = (FileObject) objTarget;
			strTarget = VFSUtils.getDisplayURIWithoutCredentials(urlTarget, null);
		}

		int nErrors = 0;
		
		// A URL without a known length counts as 0 bytes, and a URL without a timestamp counts as
		// -1. Missing values on both sides therefore compare as equal.
		long nSourceFileSize = (fileSource != null) ? 
			fileSource.length() : 
			VFSUtils.getLength(urlSource, 0);
			
		long nTargetFileSize = (fileTarget != null) ? 
			fileTarget.length() : 
			VFSUtils.getLength(urlTarget, 0);
		
		// check file sizes
		if (boFileSizes) {
			if (nSourceFileSize != nTargetFileSize) {
				nErrors ++;
				if (verbose) logMessage(MessageBundle.formatText(getClass(),
        			"COMPARE_FILE_SIZE", new String[] {"(%source%)", "(%target%)"},
        			new String[] {PathUtils.displayPath(strSource), PathUtils.displayPath(strTarget)}));
			}
		}

		// check file timestamps
		long nSourceTimestamp = (fileSource != null) ? fileSource.lastModified() : VFSUtils.lastModified(urlSource, -1);
		long nTargetTimestamp = (fileTarget != null) ? fileTarget.lastModified() : VFSUtils.lastModified(urlTarget, -1);
		if (boFileTimestamps) {
			if (nSourceTimestamp != nTargetTimestamp) {
				nErrors ++;
				if (verbose) logMessage(MessageBundle.formatText(getClass(),
        			"COMPARE_FILE_TIMESTAMP", new String[] {"(%source%)", "(%target%)"},
        			new String[] {PathUtils.displayPath(strSource), PathUtils.displayPath(strTarget)}));
			}
		}
		
		// check digest file entry size (-1 and -2 are no usable sizes)
		if (boFileComparison && boDigestFileSizes) {
			int nSubErrors = nErrors;
			
			long nSizeSource = -1;
			if (fileSource != null) {
				nSizeSource = fileCollectionSource.getSizeOf(fileSource);
			}
			else {
				nSizeSource = urlCollectionSource.getExpectedSize(urlSource);
			}
			if (nSizeSource == -1) nErrors ++;
			else if (nSizeSource == -2) nErrors ++;
			else if (nSizeSource != nSourceFileSize) nErrors ++;
			
			long nSizeTarget = -1;
			if (fileTarget != null) {
				nSizeTarget = fileCollectionTarget.getSizeOf(fileTarget);
			}
			else {
				nSizeTarget = urlCollectionTarget.getExpectedSize(urlTarget);
			}
			if (nSizeTarget == -1) nErrors ++;
			else if (nSizeTarget == -2) nErrors ++;
			else if (nSizeTarget != nTargetFileSize) nErrors ++;
			
			// log details?
			if (nSubErrors != nErrors) {
				if (verbose) logMessage(MessageBundle.formatText(getClass(),
        			"COMPARE_XML_SIZE", new String[] {"(%source%)", "(%target%)"},
        			new String[] {PathUtils.displayPath(strSource), PathUtils.displayPath(strTarget)}));
			}
		}

		// check digest file entry timestamp (-1 and -2 are no usable timestamps)
		if (boFileComparison && boDigestFileTimestamps) {
			int nSubErrors = nErrors;
			
			long nTimestampSource = -1;
			if (fileSource != null) {
				nTimestampSource = fileCollectionSource.getTimestampOf(fileSource);
			}
			else {
				nTimestampSource = urlCollectionSource.getExpectedTimestamp(urlSource);
			}
			if (nTimestampSource == -1) nErrors ++;
			else if (nTimestampSource == -2) nErrors ++;
			else {
				try {
					// Recorded timestamps are compared with the normalized actual timestamp. If
					// normalizing throws, the check is silently treated as passing for that side.
					if (nTimestampSource != TimeUtils.normalize(nSourceTimestamp)) nErrors ++;
				}
				catch (Exception ex) {}
			}
			
			long nTimestampTarget = -1;
			if (fileTarget != null) {
				nTimestampTarget = fileCollectionTarget.getTimestampOf(fileTarget);
			}
			else {
				nTimestampTarget = urlCollectionTarget.getExpectedTimestamp(urlTarget);
			}
			if (nTimestampTarget == -1) nErrors ++;
			else if (nTimestampTarget == -2) nErrors ++;
			else {
				try {
					if (nTimestampTarget != TimeUtils.normalize(nTargetTimestamp)) nErrors ++;
				}
				catch (Exception ex) {}
			}
			
			// log details?
			if (nSubErrors != nErrors) {
				if (verbose) logMessage(MessageBundle.formatText(getClass(),
        			"COMPARE_XML_TIMESTAMP", new String[] {"(%source%)", "(%target%)"},
        			new String[] {PathUtils.displayPath(strSource), PathUtils.displayPath(strTarget)}));
			}
		}

		// retrieve all digest files per file/URL
		Vector vSourceDigests = (fileSource != null) ?
			fileCollectionSource.getDigestsFor(fileSource) : 
			urlCollectionSource.getDigestsFor(urlSource);
		Vector vTargetDigests = (fileTarget != null) ?
			fileCollectionTarget.getDigestsFor(fileTarget) : 
			urlCollectionTarget.getDigestsFor(urlTarget);
    	
		if (boFileDigests || boFileSignatures) {

	    	// comparison is false if at least one set of digests is empty
	    	if (vSourceDigests.isEmpty() || vTargetDigests.isEmpty() || vSourceDigests.size() != vTargetDigests.size()) {
	    		nErrors ++;
	    	
	    		if (verbose) {
		    		if (vSourceDigests.isEmpty() || vSourceDigests.size() < vTargetDigests.size()) {
						logMessage(MessageBundle.formatText(getClass(),
				        	"COMPARE_MISSING_SOURCE_DIGEST", new String[] {"(%source%)"},
				        	new String[] {PathUtils.displayPath(strSource)}));
		    		}
		    		if (vTargetDigests.isEmpty() || vTargetDigests.size() < vSourceDigests.size()) {
						logMessage(MessageBundle.formatText(getClass(),
				        	"COMPARE_MISSING_TARGET_DIGEST", new String[] {"(%target%)"},
				        	new String[] {PathUtils.displayPath(strTarget)}));
		    		}
	    		}
	    	}
	    	
	    	// otherwise, check all digests
	    	else {
	    		int nMatches = 0;
	    		int nFiles = vSourceDigests.size();
            	
            	for (int z=0; z<vSourceDigests.size(); z++) {
            		
            		DigestEntry dirSource = (DigestEntry) vSourceDigests.elementAt(z);
            		String strDigest = dirSource.getAlgorithm();
            		
    				// Only the first target digest with the same algorithm is compared. A source
    				// algorithm missing on the target adds no match, so the totals differ and the
    				// comparison fails.
    				for (int t=0; t<vTargetDigests.size(); t++) {
    					DigestEntry dirTarget = (DigestEntry) vTargetDigests.elementAt(t);
    					if (dirTarget.getAlgorithm().equals(strDigest)) {
    		        		if (DigestCollector.digestsEqual(dirSource.getDigest(), dirTarget.getDigest())) nMatches ++;
    						break;
    					}
    				}
            	}
            	
            	// all digests must match
            	if (nMatches != nFiles) {
            		nErrors ++;
            		
            		if (verbose) {
	        			logMessage(MessageBundle.formatText(getClass(),
	    		        	"COMPARE_DIGEST", new String[] {"(%source%)", "(%target%)"},
	    		        	new String[] {PathUtils.displayPath(strSource), PathUtils.displayPath(strTarget)}));
            		}
            	}
	    	}

		}
		
    	// check digest intermediates?
		if (boFileComparison && boDigestFileIntermediates) {
			
	    	// comparison is false if at least one set of digests is empty
	    	if (vSourceDigests.isEmpty() || vTargetDigests.isEmpty() || vSourceDigests.size() != vTargetDigests.size()) {
	    		nErrors ++;
	    	
	    		if (verbose) {
		    		if (vSourceDigests.isEmpty() || vSourceDigests.size() < vTargetDigests.size()) {
						logMessage(MessageBundle.formatText(getClass(),
				        	"COMPARE_MISSING_SOURCE_INTERMEDIATES", new String[] {"(%source%)"},
				        	new String[] {PathUtils.displayPath(strSource)}));
		    		}
		    		if (vTargetDigests.isEmpty() || vTargetDigests.size() < vSourceDigests.size()) {
						logMessage(MessageBundle.formatText(getClass(),
				        	"COMPARE_MISSING_TARGET_INTERMEDIATES", new String[] {"(%target%)"},
				        	new String[] {PathUtils.displayPath(strTarget)}));
		    		}
	    		}
	    	}	
	    	else {
	    		
	    		// first collect the number of all intermediates for this file
        		int nIntermediateMatches = 0;
        		// The intermediates of all source digests are counted first. If there are none,
        		// the intermediate check passes, as long as the digest counts matched.
        		int nIntermediates = 0;
        		for (int z=0; z<vSourceDigests.size(); z++) {
        			DigestEntry dirSource = (DigestEntry) vSourceDigests.elementAt(z);
        			Vector vIntermediates = dirSource.getIntermediates();
        			if (vIntermediates == null) continue;
        			nIntermediates += vIntermediates.size();
        		}
        		
        		// initialize error flag
        		boolean boIntermediateMismatch = false;
	    		
	    		// compare the intermediates per algorithm
	    		if (nIntermediates >= 1) {
	    			for (int z=0; z<vSourceDigests.size(); z++) {
	            		
	            		DigestEntry dirSource = (DigestEntry) vSourceDigests.elementAt(z);
	            		Vector vIntermediatesSource = dirSource.getIntermediates();
	            		if (vIntermediatesSource == null) continue;
	            		
	            		String strDigest = dirSource.getAlgorithm();
	            		
	    				for (int t=0; t<vTargetDigests.size(); t++) {
	    					
	    					DigestEntry dirTarget = (DigestEntry) vTargetDigests.elementAt(t);
	    					if (!dirTarget.getAlgorithm().equals(strDigest)) continue;
	    					Vector vIntermediatesTarget = dirTarget.getIntermediates();
	    					if (vIntermediatesTarget == null) continue;
	    					int i = vIntermediatesTarget.size();
	    					
	    					// A different number of intermediates for the same algorithm ends the
	    					// search as a mismatch. Otherwise intermediates are compared in order,
	    					// position by position.
	    					if (i != vIntermediatesSource.size()) {
	    						boIntermediateMismatch = true;
	    						break;
	    					}
	    					
	    					for (int k=0; k<i; k++) {
	    						DigestIntermediate intermediateSource = (DigestIntermediate) vIntermediatesSource.elementAt(k);
	    						DigestIntermediate intermediateTarget = (DigestIntermediate) vIntermediatesTarget.elementAt(k);
	    						
	    						if (DigestCollector.digestsEqual(intermediateSource.getDigest(), intermediateTarget.getDigest())) {
	    							nIntermediateMatches ++;
	    						}
	    						else boIntermediateMismatch = true;
	    					}
	    				}
	    				
	    				// abort if there was a mismatch
	    				if (boIntermediateMismatch) break;
	            	}
	    		}
	    		
            	// all intermediates must match
            	if (boIntermediateMismatch || (nIntermediates >= 1) && 
            		(nIntermediateMatches != nIntermediates)) {
            		nErrors ++;
            		
            		if (verbose) {
	        			logMessage(MessageBundle.formatText(getClass(),
	    		        	"COMPARE_INTERMEDIATES", new String[] {"(%source%)", "(%target%)"},
	    		        	new String[] {PathUtils.displayPath(strSource), PathUtils.displayPath(strTarget)}));
            		}
            	}
	    	}

		}
		
		// return result
    	return nErrors == 0;
    }
    
    /**
     * Checks all limits and, if any thresholds are exceeded, displays a
     * confirmation dialog. The method returns <code>true</code> if the operation
     * should be executed and <code>false</code> if not.
     * 
     * @param vFiles file collection for file transfer
     * @param vUrls URL collection for transfer
     * @return
     */
    private boolean checkLimits(Vector vFiles, Vector vUrls) {
    	
		// retrieve host frame
		DigesterConfig config = MessageBundle.getInstance().getConfig();
		HostFrame dialogHost = null;
		if (this.progressSink != null) {
			dialogHost = this.progressSink.getHostFrame();
		}
		else if (this.progressSinkAlt != null) {
			dialogHost = this.progressSinkAlt.getHostFrame();
		}
		
		// retrieve max. number of files
		int nMaxFiles = LimitsOptions.getInt(
			"OptionsLimits",
			((PropertySource) config).getProperties(),
			1000);
		
		// check if we have to show the maximum file count confirm dialog
		boolean boShowMaxFilesDialog = SuppressedOptions.isEnabled(
			"OptionsSuppressed",
			((PropertySource) config).getProperties(),
			"SUPPRESSED_SYNC_MAX_FILES",
			true);
		
		// prompt user if the file transfer is this large
		if (vFiles.size() > nMaxFiles &&
			boShowMaxFilesDialog) {
		
			// create choice dialog
			ChoiceDialog dialog = ChoiceDialog.create(dialogHost);
			dialog.setMessage(MessageBundle.formatText(getClass(),
				"ASK_MAX_FILES", new String[] {"(%count%)"},
				new String[] {String.valueOf(vFiles.size())}));
			dialog.setOptionType(27);
			MessageBundle.getInstance().prepareDialog((JDialog)dialog);
			dialog.addCheckBox(MessageBundle.getText(getClass(),
				"DIALOG_NO_SHOW"), false);
			dialog.setHelpId(MessageBundle.getHelpId("DIGESTER_HELP_ID_CHOICE_DIALOG_SYNC_MAX_FILES"));
			dialog.getButton(3).setName("BUTTON_YES");
			dialog.getButton(2).setName("BUTTON_CANCEL");
			dialog.setDefaultButton(1);
			
			String strDialogID = "SyncAskMaxFiles";
			MessageBundle.registerDialog(strDialogID, dialog);
			
			int nResult = dialog.getResult();
			SuppressedOptions.setEnabled("OptionsSuppressed",
				((PropertySource) config).getProperties(),
				"SUPPRESSED_SYNC_MAX_FILES",
				!dialog.isCheckBoxSelected());
			
			MessageBundle.unregister(strDialogID);
			
			// A result of 1 or -1 stops the task. The flag is saved before this check, so a choice
			// not to show again is kept even when the task is stopped.
			if (nResult == 1 ||
				nResult == -1) {
	        	return false;
			}
		}
		
		// retrieve max. transfer size
		long nMaxLength = CommonUtils.parseSize(
			LimitsOptions.getString(
			"OptionsLimits",
			((PropertySource) config).getProperties(),
			"1G"));
		
		// check if we have to show the maximum transfer size confirm dialog
		boolean boShowMaxSizeDialog = SuppressedOptions.isEnabled(
			"OptionsSuppressed",
			((PropertySource) config).getProperties(),
			"SUPPRESSED_SYNC_MAX_LENGTH",
			true);

		// prompt user if the file transfer is this large
		if (this.totalFileBytes > nMaxLength &&
			boShowMaxSizeDialog) {
		
			// create choice dialog
			ChoiceDialog dialog = ChoiceDialog.create(dialogHost);
			dialog.setMessage(MessageBundle.formatText(getClass(),
				"ASK_MAX_LENGTH", new String[] {"(%length%)"},
				new String[] {String.valueOf(this.totalFileBytes)}));
			dialog.setOptionType(27);
			MessageBundle.getInstance().prepareDialog((JDialog)dialog);
			dialog.addCheckBox(MessageBundle.getText(getClass(),
				"DIALOG_NO_SHOW"), false);
			dialog.setHelpId(MessageBundle.getHelpId("DIGESTER_HELP_ID_CHOICE_DIALOG_SYNC_MAX_LENGTH"));
			dialog.getButton(3).setName("BUTTON_YES");
			dialog.getButton(2).setName("BUTTON_CANCEL");
			dialog.setDefaultButton(1);
			
			String strDialogID = "SyncAskMaxLength";
			MessageBundle.registerDialog(strDialogID, dialog);
			
			int nResult = dialog.getResult();
			SuppressedOptions.setEnabled("OptionsSuppressed",
				((PropertySource) config).getProperties(),
				"SUPPRESSED_SYNC_MAX_LENGTH",
				!dialog.isCheckBoxSelected());
			
			MessageBundle.unregister(strDialogID);
			
			if (nResult == 1 ||
				nResult == -1) {
	        	return false;
			}
		}
		
		// retrieve max. number of URLs
		int nMaxUrls = DownloadOptions.getInt(
			"OptionsDownload",
			((PropertySource) config).getProperties(),
			100);
		
		// check if we have to show the maximum URL count confirm dialog
		boolean boShowMaxUrlsDialog = SuppressedOptions.isEnabled(
			"OptionsSuppressed",
			((PropertySource) config).getProperties(),
			"SUPPRESSED_SYNC_MAX_URLS",
			true);
		
		// prompt user if the URL transfer is this large
		if (vUrls.size() > nMaxUrls &&
			boShowMaxUrlsDialog) {
		
			// create choice dialog
			ChoiceDialog dialog = ChoiceDialog.create(dialogHost);
			dialog.setMessage(MessageBundle.formatText(getClass(),
				"ASK_MAX_URLS", new String[] {"(%count%)"},
				new String[] {String.valueOf(vUrls.size())}));
			dialog.setHelpId(MessageBundle.getHelpId("DIGESTER_HELP_ID_CHOICE_DIALOG_SYNC_MAX_URLS"));			
			dialog.setOptionType(27);
			MessageBundle.getInstance().prepareDialog((JDialog)dialog);
			dialog.addCheckBox(MessageBundle.getText(getClass(),
				"DIALOG_NO_SHOW"), false);
			dialog.getButton(3).setName("BUTTON_YES");
			dialog.getButton(2).setName("BUTTON_CANCEL");
			dialog.setDefaultButton(1);
			
			String strDialogID = "SyncMaxURLs";
			MessageBundle.registerDialog(strDialogID, dialog);
			
			int nResult = dialog.getResult();
			SuppressedOptions.setEnabled("OptionsSuppressed",
				((PropertySource) config).getProperties(),
				"SUPPRESSED_SYNC_MAX_URLS",
				!dialog.isCheckBoxSelected());
			
			MessageBundle.unregister(strDialogID);
			
			if (nResult == 1 ||
				nResult == -1) {
	        	return false;
			}
		}
		
		// retrieve max. URL transfer size
		long nMaxUrlLength = CommonUtils.parseSize(
			DownloadOptions.getString(
			"OptionsDownload",
			((PropertySource) config).getProperties(),
			"1G"));
		
		// check if we have to show the maximum URL transfer size confirm dialog
		boolean boShowMaxUrlSizeDialog = SuppressedOptions.isEnabled(
			"OptionsSuppressed",
			((PropertySource) config).getProperties(),
			"SUPPRESSED_SYNC_MAX_URLS_LENGTH",
			true);

		// prompt user if the URL transfer is this large
		if (this.totalUrlBytes > nMaxUrlLength &&
			boShowMaxUrlSizeDialog) {
		
			// create choice dialog
			ChoiceDialog dialog = ChoiceDialog.create(dialogHost);
			dialog.setMessage(MessageBundle.formatText(getClass(),
				"ASK_MAX_URLS_LENGTH", new String[] {"(%length%)"},
				new String[] {String.valueOf(this.totalUrlBytes)}));
			dialog.setHelpId(MessageBundle.getHelpId("DIGESTER_HELP_ID_CHOICE_DIALOG_SYNC_MAX_URLS_LENGTH"));
			dialog.setOptionType(27);
			MessageBundle.getInstance().prepareDialog((JDialog)dialog);
			dialog.addCheckBox(MessageBundle.getText(getClass(),
				"DIALOG_NO_SHOW"), false);
			dialog.getButton(3).setName("BUTTON_YES");
			dialog.getButton(2).setName("BUTTON_CANCEL");
			dialog.setDefaultButton(1);
			
			String strDialogID = "SyncMaxURLsLength";
			MessageBundle.registerDialog(strDialogID, dialog);
			
			int nResult = dialog.getResult();
			SuppressedOptions.setEnabled("OptionsSuppressed",
				((PropertySource) config).getProperties(),
				"SUPPRESSED_SYNC_MAX_URLS_LENGTH",
				!dialog.isCheckBoxSelected());
			
			MessageBundle.unregister(strDialogID);
			
			if (nResult == 1 ||
				nResult == -1) {
	        	return false;
			}
		}
		
		// ok, should be fine
		return true;
    }
    
    /**
     * Returns all target entries (as files) that are mapped
     * against the specified target mapping name
     * 
     * @param strTarget target mapping name
     * @param mapEntries table with all input file/URL objects (keys)
     * @param arrayTargetNames list of all target mapping names
     * @return
     */
    protected File[] getFilesForName(String strTarget, OrderedHashtable mapEntries,
    	String[] arrayTargetNames) {
    	
		File[] arrayFiles = new File[0];
		// The loop matches names by value. If a name occurred twice, the entries of both columns
		// would be collected.
		for (int k=0; k<arrayTargetNames.length; k++) {
			if (arrayTargetNames[k].equals(strTarget)) {
				Enumeration e = mapEntries.keys();
				while (e.hasMoreElements()) {
					// Each value is the target array of a source entry. Index k is the column of
					// the requested name, following the order enforced in validate.
					Object[] array = (Object[]) mapEntries.get(e.nextElement());
					if (array[k] instanceof File) {
						arrayFiles = (File[]) CommonUtils.append(arrayFiles, array[k]);
					}
				}
			}
		}
		
		return arrayFiles;
		
    }   
    
    /**
     * Returns all target entries (as file object URLs) that are mapped
     * against the specified target mapping name
     * 
     * @param strTarget target mapping name
     * @param mapEntries table with all input file/URL objects (keys)
     * @param arrayTargetNames list of all target mapping names
     * @return
     */
    protected FileObject[] getUrlsForName(String strTarget, OrderedHashtable mapEntries,
    	String[] arrayTargetNames) {
    	
		FileObject[] arrayUrls = new FileObject[0];
		for (int k=0; k<arrayTargetNames.length; k++) {
			if (arrayTargetNames[k].equals(strTarget)) {
				Enumeration e = mapEntries.keys();
				while (e.hasMoreElements()) {
					Object[] array = (Object[]) mapEntries.get(e.nextElement());
					if (array[k] instanceof FileObject) {
						arrayUrls = (FileObject[]) CommonUtils.append(arrayUrls, array[k]);
					}
				}
			}
		}
		
		return arrayUrls;
		
    }   
    
    /**
     * Builds the table used for validating the entries: it maps each target name
     * to its column, the target of that name of every entry in table order (an empty
     * array if the table is empty).
     * 
     * @param mapEntries table with all entries
     * @param arrayTargetNames array with all target names
     * @return
     */
    protected Hashtable buildEntryMap(OrderedHashtable mapEntries, 
    	String[] arrayTargetNames) {
    	
    	// prepare
    	Hashtable names = new Hashtable(0);

    	for (int k=0; k<arrayTargetNames.length; k++) {
    		
	    	// prepare content array
	    	Object[] content = new Object[0];
	    	// Each entry adds its target of name k, so the content is the column of that name.
	    	Enumeration e = mapEntries.keys();
	    	while (e.hasMoreElements()) {
	    		content = (Object[]) CommonUtils.append(content, ((Object[]) mapEntries.get(e.nextElement()))[k]);
	    	}
	    	if (content == null) content = new Object[0];

	    	// map to name
	    	names.put(arrayTargetNames[k], content);
	    	
    	}

    	// done
    	return names;
    }
    
    /**
     * Collects all keys of the specified entry table
     * 
     * @param mapEntries data structure to be checked
     * @return
     */
    protected Object[] collectKeys(OrderedHashtable mapEntries) {
    	
    	Object[] arrayFiles = new Object[0];

    	Enumeration e = mapEntries.keys();
    	while (e.hasMoreElements()) {
    		Object object = e.nextElement();
			arrayFiles = (Object[]) CommonUtils.append(arrayFiles, object);
    	}
    	
    	// done
    	return arrayFiles;
    }
    
    /**
     * List all {@link File} objects of the specified entry table
     * 
     * @param mapEntries source table
     * @return
     */
    protected File[] listFiles(OrderedHashtable mapEntries) {
    	
    	File[] arrayFiles = new File[0];

    	Enumeration e = mapEntries.keys();
    	while (e.hasMoreElements()) {
    		Object object = e.nextElement();
    		if (object instanceof File) {
    			arrayFiles = (File[]) CommonUtils.append(arrayFiles, object);
    		}
    	}
    	
    	// done
    	return arrayFiles;
    }
    
    /**
     * List all {@link FileObject} objects of the specified entry table
     * 
     * @param mapEntries source table
     * @return
     */
    protected FileObject[] listFileObjects(OrderedHashtable mapEntries) {
    	
    	FileObject[] arrayFileObjects = new FileObject[0];

    	Enumeration e = mapEntries.keys();
    	while (e.hasMoreElements()) {
    		Object object = e.nextElement();
    		if (object instanceof FileObject) {
    			arrayFileObjects = (FileObject[]) CommonUtils.append(arrayFileObjects, object);
    		}
    	}
    	
    	// done
    	return arrayFileObjects;
    }
    
    /**
     * Adds all selected algorithms to the specified list and returns
     * the selected archive formats
     * 
     * @param vAlgorithms algorithms list
     * @return
     */
    private int[] buildAlgorithmsAndFormats(Vector vAlgorithms) {
    	
		// algorithms (standard)
		if (options.getBoolean("checkBoxMD2")) vAlgorithms.addElement("MD2");
		if (options.getBoolean("checkBoxMD4")) vAlgorithms.addElement("MD4");
		if (options.getBoolean("checkBoxMD5")) vAlgorithms.addElement("MD5");
		if (options.getBoolean("checkBoxRIPEMD128")) vAlgorithms.addElement("RIPEMD128");
		if (options.getBoolean("checkBoxRIPEMD160")) vAlgorithms.addElement("RIPEMD160");
		if (options.getBoolean("checkBoxRIPEMD256")) vAlgorithms.addElement("RIPEMD256");
		if (options.getBoolean("checkBoxRIPEMD320")) vAlgorithms.addElement("RIPEMD320");
		if (options.getBoolean("checkBoxSHA1")) vAlgorithms.addElement("SHA-1");
		if (options.getBoolean("checkBoxSHA224")) vAlgorithms.addElement("SHA-224");
		if (options.getBoolean("checkBoxSHA256")) vAlgorithms.addElement("SHA-256");
		if (options.getBoolean("checkBoxSHA384")) vAlgorithms.addElement("SHA-384");
		if (options.getBoolean("checkBoxSHA512")) vAlgorithms.addElement("SHA-512");
		if (options.getBoolean("checkBoxTiger")) vAlgorithms.addElement("Tiger");
		if (options.getBoolean("checkBoxWhirlpool")) vAlgorithms.addElement("Whirlpool");
		
		// archive formats
		int[] arrayFormats = new int[0];
		
		// The format codes are appended in a fixed order, one for each selected checkbox. The PGP
		// target option adds a code here, but it does not take part in the tracking test in run().
		if (options.getBoolean("checkBoxGNUTarget")) 
			arrayFormats = (int[]) CommonUtils.append(arrayFormats,
				Integer.valueOf(1));
		if (options.getBoolean("checkBoxGNUDir")) 
			arrayFormats = (int[]) CommonUtils.append(arrayFormats,
				Integer.valueOf(2));
		if (options.getBoolean("checkBoxBSDTarget")) 
			arrayFormats = (int[]) CommonUtils.append(arrayFormats,
				Integer.valueOf(3));
		if (options.getBoolean("checkBoxBSDDir")) 
			arrayFormats = (int[]) CommonUtils.append(arrayFormats,
				Integer.valueOf(4));
		if (options.getBoolean("checkBoxPGPTarget"))
			arrayFormats = (int[]) CommonUtils.append(arrayFormats,
				Integer.valueOf(5));
		if (options.getBoolean("checkBoxXMLTarget"))
			arrayFormats = (int[]) CommonUtils.append(arrayFormats,
				Integer.valueOf(7));
		if (options.getBoolean("checkBoxXMLDir"))
			arrayFormats = (int[]) CommonUtils.append(arrayFormats,
				Integer.valueOf(8));
		
		// done
		return arrayFormats;
    }
    
    /**
     * Counts all transfer entries in the specified result hash table that
     * are not marked as skipped (status 4)
     * 
     * @param tableResults result hash table
     * @return
     */
    private int countTransfers(Hashtable tableResults) {
    	
    	int nResult = 0;
    	
    	Enumeration e = tableResults.keys();
    	while (e.hasMoreElements()) {
    		
    		// Skipped entries are first counted and then subtracted, so the result is the number
    		// of entries that are not skipped.
    		Vector v = (Vector) tableResults.get((String) e.nextElement());
    		nResult += v.size();
    		
    		for (int k=0; k<v.size(); k++) {
    			TransferEntry entry = (TransferEntry) v.elementAt(k);
    			if (entry.getStatus() == 4) nResult --;
    		}
    	}
    	
    	return nResult;
    }
    
    /**
     * Counts all successfully transferred (status 1) file entries in the specified vector
     * 
     * @param vResults result vector
     * @return
     */
    private int countFileTransfers(Vector vResults) {
    	
    	if (vResults == null) return 0;
    	
    	int nResult = 0;
		for (int k=0; k<vResults.size(); k++) {
			TransferEntry entry = (TransferEntry) vResults.elementAt(k);
			// Only file-sourced entries with status 1 count. URL entries are counted in
			// countUrlTransfers instead.
			if (!(entry.getSource() instanceof File)) continue;
			if (entry.getStatus() != 1) continue;
			nResult ++;
		}
    	
    	return nResult;
    }
    
    /**
     * Counts all successfully transferred (status 1) URL entries in the specified vector
     * 
     * @param vResults result vector
     * @return
     */
    private int countUrlTransfers(Vector vResults) {
    	
    	if (vResults == null) return 0;
    	
    	int nResult = 0;
		for (int k=0; k<vResults.size(); k++) {
			TransferEntry entry = (TransferEntry) vResults.elementAt(k);
			if (!(entry.getSource() instanceof FileObject)) continue;
			if (entry.getStatus() != 1) continue;
			nResult ++;
		}
    	
    	return nResult;
    }
    
    /**
     * Returns <code>true</code> if the specified table contains the specified key
     * 
     * @param objKey key object
     * @param mapEntries data structure to be checked
     * @return
     */
    private boolean containsKeyIn(Object objKey, OrderedHashtable mapEntries) {
    	return mapEntries.containsKey(objKey);
    }
    
    /**
     * Builds a table per target mapping name that maps all source files/URLs
     * to the corresponding target files/URLs, and stores it in the specified
     * digest table with the mapping name as key.
     * 
     * @param mapEntries source files/URLs mapped to their base entries
     * @param tableDigestFiles digest table to store the result
     * @param mapSourceEntries base entries mapped to their target arrays
     * @param arrayMappingNames list of target mapping names
     */
    private void buildDigestTable(OrderedHashtable mapEntries, Hashtable tableDigestFiles,
        OrderedHashtable mapSourceEntries, String[] arrayMappingNames) {
        
        // Each target name gets its own table from source file/URL to computed target, even when
        // the base entry has no target for that name. findEntry then returns null.
        for (int k=0; k<arrayMappingNames.length; k++) {
            
            // initialize sub-table
            Hashtable tableSub = new Hashtable(0);
            tableDigestFiles.put(arrayMappingNames[k], tableSub);
            
            // go through all source files/URLs and build corresponding sub-table
            for (Object objFile : mapEntries.orderedKeys()) {
                
                // retrieve the base entry of the source file/URL and map to target file/URL
                Object objBase = mapEntries.get(objFile);
                // The base entry is the key of the source table that the file was found under. The
                // target is derived from that base, the file, and the base's target for this name.
                tableSub.put(objFile, DigestCollector.mapToTarget(objBase, objFile, findEntry(
                    objBase, arrayMappingNames[k], mapSourceEntries, arrayMappingNames)));
                
            }
        }
    }
    
    /**
     * Returns the target entry of the specified base entry for the specified target mapping name
     * 
     * @param objSource base entry
     * @param strTarget associated mapping name
     * @param mapSourceEntries source table
     * @param arrayMappingNames list of target mapping names
     * @return
     */
    private Object findEntry(Object objSource, String strTarget,
    	OrderedHashtable mapSourceEntries, String[] arrayMappingNames) {
    	
        Object[] arrayRecords = (Object[]) mapSourceEntries.get(objSource);
        if (arrayRecords != null) {
            
            // look for corresponding target name
            for (int k=0; k<arrayMappingNames.length; k++) {
                if (arrayMappingNames[k].equals(strTarget)) {
                    // The column is found by the name's position. That position must match the
                    // order of the target arrays.
                    return arrayRecords[k];
                }
            }
        }
        return null;
        
    }

    /**
     * Returns the target file/URL mapped to the specified source file/URL
     * for the specified target mapping name
     * 
     * @param objFileUrl source file/URL object
     * @param strTarget associated mapping name
     * @param tableDigestFiles all mappings
     * @return
     */
    private Object lookupEntry(Object objFileUrl, String strTarget, Hashtable tableDigestFiles) {
        Hashtable tableTarget = (Hashtable) tableDigestFiles.get(strTarget);
        if (tableTarget != null) {
            return tableTarget.get(objFileUrl);
        }
        return null;        
    }
    
    /**
     * Returns all files contained by the specified collection
     * 
     * @param mapFiles file collection
     * @return
     */
    protected Vector collectFiles(OrderedHashtable mapFiles) {
    	Vector vFiles = new Vector(0);
    	for (Object objFile : mapFiles.orderedKeys()) {
    		if (objFile instanceof File && ((File)objFile).isFile()) {
    			vFiles.addElement(objFile);
    		}
    	}
    	return vFiles;
    }
    
    /**
     * Returns all URLs contained by the specified collection
     * 
     * @param mapFiles file collection
     * @return
     */
    protected Vector collectFileObjects(OrderedHashtable mapFiles) {
    	Vector vUrls = new Vector(0);
    	for (Object objFile : mapFiles.orderedKeys()) {
    		if (objFile instanceof FileObject &&
    			VFSUtils.isFile((FileObject)objFile, false)) {
    			vUrls.addElement(objFile);
    		}
    	}
    	return vUrls;
    }
    
    /**
     * Returns all files contained as values in the specified table
     * 
     * @param mapFiles file collection
     * @return
     */
    protected Vector collectFilesFromTable(Hashtable mapFiles) {
    	Vector vFiles = new Vector(0);
    	Enumeration e = mapFiles.keys();
    	while (e.hasMoreElements()) {
    		Object objFile = mapFiles.get(e.nextElement());
    		if (objFile instanceof File) {
    			vFiles.addElement(objFile);
    		}
    	}
    	return vFiles;
    }
    
    /**
     * Returns all URLs contained as values in the specified table
     * 
     * @param mapFiles file collection
     * @return
     */
    protected Vector collectFileObjectsFromTable(Hashtable mapFiles) {
    	Vector vUrls = new Vector(0);
    	Enumeration e = mapFiles.keys();
    	while (e.hasMoreElements()) {
    		Object objFile = mapFiles.get(e.nextElement());
    		if (objFile instanceof FileObject) {
    			vUrls.addElement(objFile);
    		}
    	}
    	return vUrls;
    }
    
    /**
     * Removes transfer entries with excluded target paths whose target digest files/URLs
     * are not part of the transfer list and whose source digest files/URLs are not
     * part of the transfer list either.
     * 
     * @param tableEntries transfer entries per target name
     * @param tableDigestFilesCaches target file digest collections per target name
     * @param tableDigestUrlCollections target URL digest collections per target name
     * @param mapFiles all source files/URLs
     * @param fileCollection digest file collection of source files
     * @param urlCollection digest collection of source URLs
     */
    private void pruneMatched(Hashtable tableEntries, 
    	Hashtable tableDigestFilesCaches, Hashtable tableDigestUrlCollections,
    	OrderedHashtable mapFiles, DigestCache fileCollection, DigestCollection urlCollection) {
    	
    	Enumeration e = tableEntries.keys();
    	while (e.hasMoreElements()) {
    		String key = (String) e.nextElement();
			Vector v = (Vector) tableEntries.get(key);
			
    		DigestCache tableDigestFilesCollection = (DigestCache) tableDigestFilesCaches.get(key);
    		DigestCollection tableDigestUrlCollection = (DigestCollection) tableDigestUrlCollections.get(key);

    		// Only entries whose target path is excluded are considered. Such an entry is dropped
    		// unless its target is listed in one of its own digest files that is itself being
    		// transferred, or its source is listed in a source digest file that is being
    		// transferred.
    		for (int k=0; k<v.size(); k++) {
    			
    			Object objTargetFileUrl = ((TransferEntry)v.elementAt(k)).getTarget();
    			
                // retrieve the target path and check URL type
                String strTarget = "";
        		if (objTargetFileUrl instanceof File) {
        			strTarget = ((File)objTargetFileUrl).getAbsolutePath();
        		}
        		else {
        			strTarget = VFSUtils.getDisplayURIWithoutCredentials(
        				(FileObject)objTargetFileUrl, null);
        		}
				
    			boolean boExclude = UrlTypeDetector.isExcluded(strTarget, excludedPaths);
    			if (!boExclude) continue;

    			Vector vEntries = null;
    			// This check uses the target collection for both the file case and the URL case,
    			// but the lookup below reads the source collection.
    			if (objTargetFileUrl instanceof File && tableDigestFilesCollection != null) {
    				vEntries = tableDigestFilesCollection.getEntries((File)objTargetFileUrl);
    			}
    			else if (objTargetFileUrl instanceof FileObject && tableDigestUrlCollection != null) {
    				vEntries = tableDigestUrlCollection.getDigestList((FileObject)objTargetFileUrl);
    			}
    			
    			if (vEntries == null) continue;
    			
    			// check if one of the digest files/URLs is a target of the transfer list
    			boolean boFound = false;
    			Iterator iterEntries = vEntries.iterator();
    			while (iterEntries.hasNext()) {
    				
    				// retrieve digest record
    				DigestEntry entry = (DigestEntry) iterEntries.next();
    				
    				// retrieve the digest file, else the digest URL
    				Object obj = entry.getDigestFile();
    				if (obj == null) obj = entry.getDigestUrl();
    				if (obj == null) continue;
    				
    				if (containsTarget(obj, v)) {
    					boFound = true;
    					break;
    				}
    				
    			}
    			
    			if (!boFound) {
    				
    				// check the digest files/URLs of the source in the source collections
	    			Object objSourceEntry = ((TransferEntry)v.elementAt(k)).getSource();
	    			
        			Vector vFileEntries = null;
        			if (objSourceEntry instanceof File && tableDigestFilesCollection != null) {
        				vFileEntries = fileCollection.getEntries((File)objSourceEntry);
        			}
        			else if (objSourceEntry instanceof FileObject && tableDigestUrlCollection != null) {
        				vFileEntries = urlCollection.getDigestList((FileObject)objSourceEntry);
        			}
        			
        			// Without digest entries for the source, the entry is kept.
        			if (vFileEntries == null) continue;
        			
        			// check if one of the digest files/URLs is a source of the transfer list
        			boolean boFoundSource = false;
        			Iterator iterSourceEntries = vFileEntries.iterator();
        			while (iterSourceEntries.hasNext()) {
        				
        				// retrieve digest record
        				DigestEntry sourceEntry = (DigestEntry) iterSourceEntries.next();
        				
        				// retrieve the digest file, else the digest URL
        				Object objSourceDigest = sourceEntry.getDigestFile();
        				if (objSourceDigest == null) objSourceDigest = sourceEntry.getDigestUrl();
        				if (objSourceDigest == null) continue;
        				
        				if (containsSource(objSourceDigest, v)) {
        					boFoundSource = true;
        					break;
        				}
        			}
        			if (boFoundSource) continue;
    				
    				// not found -> remove from transfer list
    				mapFiles.remove(((TransferEntry)v.elementAt(k)).getSource());
    				v.remove(k);
    				k--;
    			}
    			
    		}
    	}
    }
    
    /**
     * Returns <code>true</code> if the specified vector contains an entry
     * whose target equals the specified file/URL
     * 
     * @param obj file/URL object
     * @param v transfer entries to be checked
     * @return
     */
    private boolean containsTarget(Object obj, Vector v) {
    	Iterator iter = v.iterator();
    	while (iter.hasNext()) {
    		// Equality depends on the File or FileObject equals, so a digest path matches only
    		// when it names the same object as the transfer target.
    		if (((TransferEntry)iter.next()).getTarget().equals(obj)) return true;
    	}
    	return false;
    }
    
    /**
     * Returns <code>true</code> if the specified vector contains an entry
     * whose source equals the specified file/URL
     * 
     * @param obj file/URL object
     * @param v transfer entries to be checked
     * @return
     */
    private boolean containsSource(Object obj, Vector v) {
    	Iterator iter = v.iterator();
    	while (iter.hasNext()) {
    		if (((TransferEntry)iter.next()).getSource().equals(obj)) return true;
    	}
    	return false;
    }
    
    /**
     * Marks all transfer entries matching the specified filter mask as skipped
     * 
     * @param tableEntries result hash table
     * @param strFilter filter mask
     * @param tableSourceEntries source table (entries whose source is a key of this table
     *                           are not filtered)
     */
    private void applyFilter(Hashtable tableEntries, String strFilter, OrderedHashtable tableSourceEntries) {
        
        // nothing to do if no filter was specified
        if ((strFilter == null) || strFilter.isEmpty()) return;
        
    	String strIgnored = MessageBundle.getText(getClass(),
		"IGNORED");
    	
    	Enumeration e = tableEntries.keys();
    	while (e.hasMoreElements()) {
    		
    		Vector v = (Vector) tableEntries.get((String)e.nextElement());
    		for (int k=0; k<v.size(); k++) {
    			TransferEntry entry = (TransferEntry) v.elementAt(k);
    			Object object = entry.getSource();
    			// Top-level source entries are never filtered out, even when their name matches
    			// the ignore mask.
    			if (containsKeyIn(object, tableSourceEntries)) continue;
    			
    			try {
    			
	    			// retrieve file name and full file path
	    			String strName = "";
	    			String strSource = "";
	    			if (object instanceof File) {
	    			    strName = ((File)object).getName();
	    			    strSource = ((File)object).getAbsolutePath();
	    			}
	    			else {
	    			    strName = ((FileObject)object).getName().getBaseName();
                        strSource = VFSUtils.getDisplayURIWithoutCredentials(
                           	(FileObject)object, null);
	    			}
	    			
	    			// check the filter and mark file as skipped (status 4)
	    			if (strFilter != null && !strFilter.isEmpty() &&
	    				StringUtils.matchesMask(strName, strFilter)) {
	    				entry.setStatus(4);
	    				String strFilterFile = MessageBundle.getText(getClass(),
	    					"FILTER");
	                    entry.setComment(strIgnored + " " + strFilterFile);
	    				if (verbose) {
	    					logMessage(strIgnored + " " + strSource + " " + 
	    			           		strFilterFile);
	    				}
	                    continue;
	    			}
    			}
    			catch (Exception ex) {}
    		}
    	}    	
    }
    
    /**
     * Sets the task status and logs a message
     * 
     * @param n status code
     * @param strNew message to be logged
     */
    private void logProgress(int n, String strNew) {
		// Every log helper does nothing when no runner is attached, so the helpers work before
		// create() sets taskRunner.
		if (taskRunner != null) taskRunner.setStatus(n, strNew + CommonUtils.EOL);
    }
    
    /**
     * Logs a message to the current progress log
     * 
     * @param strMessage message to be logged
     */
    private void logMessage(String strMessage) {
		if (taskRunner != null) taskRunner.log(strMessage + CommonUtils.EOL);
    }
    
    /**
     * Logs a message with the specified level to the current progress log
     * 
     * @param strMessage message to be logged
     * @param strLevel log level
     */
    private void logMessageWithLevel(String strMessage, String strLevel) {
		if (taskRunner != null) taskRunner.logWithLevel(strMessage + CommonUtils.EOL, strLevel);
    }
    
    /**
     * Logs a message without line end
     * 
     * @param strStatus message
     */
    private void reportStatus(String strStatus) {
    	if (taskRunner != null) taskRunner.log(strStatus);
    }
    
    
    /** 
     * Validates the entries, the template settings and the options; logs an error
     * and returns <code>false</code> if anything is invalid.
     * 
     * @return
     */
    private boolean validate() {
    	
    	// validate the sync entries table 
    	
    	try {
    		
    		// ensure that all files have the same number of targets
            int nTargetsFilesUrls = -1;
            Enumeration enumEntries = sourceEntries.keys();
            while (enumEntries.hasMoreElements()) {

                // retrieve targets
                Object objFileUrl = enumEntries.nextElement();
                Object[] arrayTargets = (Object[]) sourceEntries.get(objFileUrl);
                // An entry whose target array has length 0 fails here, but only once a further
                // entry is read. With a single entry, the zero count is caught later by the
                // comparison with the number of target names.
                if (nTargetsFilesUrls == 0) throw new java.lang.IllegalArgumentException();
                if (nTargetsFilesUrls == -1) {
                	nTargetsFilesUrls = arrayTargets.length;
                }
                else {
                	// Every source entry must carry the same number of targets, because target
                	// arrays are indexed by the position of the name in targetNames.
                	if (arrayTargets.length != nTargetsFilesUrls)
                		throw new java.lang.IllegalArgumentException();
                }
    		}
    		
    		// ensure that all target names are valid
    		if (nTargetsFilesUrls != targetNames.length) 
        		throw new java.lang.IllegalArgumentException();
    		
            for (int k=0; k<targetNames.length; k++) {
                if (targetNames[k] == null || targetNames[k].isEmpty()) 
            		throw new java.lang.IllegalArgumentException();
            }
    		
    		// ensure that the table can be validated without error
            Object[] arrayKeys = collectKeys(sourceEntries);
            // Every name is mapped to its column of targets, in the order of the keys.
            Hashtable mapValidate = buildEntryMap(sourceEntries, targetNames);
            if (!EntryChecker.check(arrayKeys, targetNames, mapValidate, null, null)) {
        		throw new java.lang.IllegalArgumentException();
            }
    	}
    	catch (Exception ex) {
        	logProgress(4, MessageBundle.getText(getClass(),
        		"INVALID_ENTRIES"));
			return false;
    	}
    	
    	// validate the template settings
    	
    	try {

        	// ensure that all generate templates have corresponding option settings
        	if (this.generateTemplate != null && !templateOptions.containsKey(this.generateTemplate)) {
        		throw new java.lang.IllegalArgumentException();
        	}
    		if (this.targetTemplates != null) {
    			// When target templates are given, the refresh table is required, and each
    			// template key must also be a refresh key. The target template loop in run() reads
    			// both tables with the same name.
    			if (this.targetRefresh == null) throw new java.lang.IllegalArgumentException();
    			Enumeration enumUsedTemplates = targetTemplates.keys();
    			while (enumUsedTemplates.hasMoreElements()) {
    				String strKey = (String) enumUsedTemplates.nextElement();
    				if (!templateOptions.containsKey(targetTemplates.get(strKey))) {
    					throw new java.lang.IllegalArgumentException();
    				}
    				if (!targetRefresh.containsKey(strKey)) {
    					throw new java.lang.IllegalArgumentException();
    				}
    			}
    		}
    		
    		// ensure that the flip target directory is valid
    		if (reverseMode) {
    		    // Reverse mode requires reverseTarget to be one of the target names, since
    		    // EntryFilter.flip selects that column.
    		    if (!CommonUtils.contains(reverseTarget, targetNames)) {
    		        throw new java.lang.IllegalArgumentException();
    		    }
    		}
    		
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
        	logProgress(4, MessageBundle.getText(getClass(),
        		"INVALID_TEMPLATES"));
			return false;
    	}
    	
    	// validate the digest options
    	
    	if (digestOptions == null || digestOptions.isEmpty()) {
    		logProgress(4, MessageBundle.getText(getClass(),
   				"MISSING_CHECK_OPTIONS"));
    		return false;
    	}
    	// The excluded paths are derived only after the digest options are known to be present.
    	// run() and pruneMatched read this field.
    	excludedPaths = UrlTypeDetector.getExcludedPaths(digestOptions, true);
    	
    	try {
    		// validate the options
    		options.getBoolean("radioButtonTransferAll");
    		options.getBoolean("radioButtonOptimize");
    		options.getBoolean("checkBoxFileSizes");
    		options.getBoolean("checkBoxTimestamps");
    		options.getBoolean("checkBoxDigests");
    		options.getBoolean("checkBoxSignatures");
    		options.getBoolean("checkBoxXMLFileSizes");
    		options.getBoolean("checkBoxXMLTimestamps");
    		options.getBoolean("checkBoxIntermediates");
    		options.getBoolean("checkBoxApplySourceTimestamps");
    		options.getBoolean("checkBoxOverwrite");
    		options.getValue("textFieldInclude", String.class);
    		options.getValue("textFieldIgnore", String.class);
    		options.getBoolean("checkBoxSubdirs");
    		this.verbose = options.getBoolean("checkBoxVerbose");
    		options.getBoolean("checkBoxResults");
    		options.getBoolean("checkBoxPreselect");
    		options.getBoolean("checkBoxPreview");
    		options.getBoolean("checkBoxTimestampGNUBSD");
    		options.getBoolean("checkBoxTimestampPGP");
    		options.getBoolean("checkBoxTimestampXML");
    		options.getBoolean("checkBoxEntrySizeXML");
    		options.getBoolean("checkBoxEntryTimestampXML");
    		options.getBoolean("checkBoxGNUTarget");
    		options.getBoolean("checkBoxGNUDir");
    		options.getBoolean("checkBoxBSDTarget");
    		options.getBoolean("checkBoxBSDDir");
    		options.getBoolean("checkBoxPGPTarget");
    		options.getBoolean("checkBoxXMLTarget");
    		options.getBoolean("checkBoxXMLDir");
    		options.getBoolean("checkBoxMD2");
    		options.getBoolean("checkBoxMD4");
    		options.getBoolean("checkBoxMD5");
    		options.getBoolean("checkBoxRIPEMD128");
    		options.getBoolean("checkBoxRIPEMD160");
    		options.getBoolean("checkBoxRIPEMD256");
    		options.getBoolean("checkBoxRIPEMD320");
    		options.getBoolean("checkBoxSHA1");
    		options.getBoolean("checkBoxSHA224");
    		options.getBoolean("checkBoxSHA256");
    		options.getBoolean("checkBoxSHA384");
    		options.getBoolean("checkBoxSHA512");
    		options.getBoolean("checkBoxTiger");
    		options.getBoolean("checkBoxWhirlpool");
    	}
    	catch (Exception ex) {
        	ex.printStackTrace();
    		logProgress(4, MessageBundle.getText(getClass(),
    				"INVALID_OPTIONS"));
    		return false;
    	}
    	
		// ok -> everything is valid
		return true;
    }

    /**
     * Factory method.
     * 
     * @param iconDialog icon to be used for the progress dialog
     * @param strMappingID mapping group ID (<code>null</code> if this group doesn't have an ID)
     * @param tableEntries table of source entries with an array of target entries each
     * @param arrayMappingNames mapping names for sync targets
     * @param options settings options
     * @param hostFrame dialog host
     * @param boShowProgress show progress dialog
     * @param boFailOnError fail if a synchronization error occurs
     * @param digestOptions options for digest collections
     * @param progressSink progress sink
     * @param progressSinkAlt secondary progress sink
     * @param tableTemplateOptions options of all templates
     * @param mapDigestCache current digest cache (<code>null</code> if no cache is currently open)
     * @param nCacheKey cache key
     * @param strGenerateTemplate source template (<code>null</code> if undefined)
     * @param boRefreshMode refresh mode flag for the source template
     * @param tableTargetTemplates table mapping target mapping names to templates
     * @param tableTargetRefresh table mapping target mapping names to <code>Boolean</code> refresh flags
     * @param boReverseMode <code>true</code> if source/target directories should be flipped
     * @param strReverseTarget target entry to replace the source
     *                         (if <code>boReverseMode</code> is set to <code>true</code>)
     * 
     * @return
     */
    public static TaskRunner create(Icon iconDialog, String strMappingID, OrderedHashtable tableEntries,
    	String[] arrayMappingNames, Settings options, ToolHost hostFrame,
    	boolean boShowProgress, boolean boFailOnError,
    	Settings digestOptions, ProgressSink progressSink,
    	SecondaryProgressSink progressSinkAlt, Hashtable tableTemplateOptions, TreeMap mapDigestCache, long nCacheKey,
    	String strGenerateTemplate, boolean boRefreshMode, Hashtable tableTargetTemplates, Hashtable tableTargetRefresh,
    	boolean boReverseMode, String strReverseTarget) {
    	
    	int nDialogType = DialogTypes.getDefault();
    	String strTitle = MessageBundle.getText(SynchronizeTask.class,
    		"DIALOG_TITLE");
    	String strDescription = MessageBundle.getText(SynchronizeTask.class,
    		"DIALOG_DESC");
    	
    	// If the placeholder cannot be replaced, the unreplaced text is kept instead of failing.
    	try {
    		strTitle = StringUtils.replace(strTitle, "(%id%)",
    			(strMappingID != null) ? strMappingID : "");
    	}
    	catch (Exception ex) {}

    	try {
    		strDescription = StringUtils.replace(strDescription, "(%id%)",
    			(strMappingID != null) ? strMappingID : "");
    	}
    	catch (Exception ex) {}
    	
    	String strCaption = "[commons] Digest Synchronizer";
    	
    	// create the task
    	SynchronizeTask runnable = new SynchronizeTask();
    	
    	// create the progress dialog
    	boolean boProgressDialogMinimizable = true;
    	boolean boProgressDialogResizable = false;
    	int nPresentationMode = 0;
    	boolean boEnableBorder = false;
    	boolean boEnableDescription = false;
    	boolean boEnableButtons = true;
    	boolean boEnableProgressBar = true;
    	boolean boEnableViewer = false;
    	String helpContext = MessageBundle.getHelpId("DIGESTER_HELP_ID_TASK_DIALOG_SYNCHRONIZER");
    	TaskRunner taskRunner = new TaskRunner(
    		runnable, strTitle, strDescription, strCaption, nDialogType, boProgressDialogMinimizable,
    		boProgressDialogResizable, nPresentationMode, boEnableBorder, iconDialog, 
    		boEnableDescription, boEnableButtons, boEnableProgressBar, boEnableViewer, helpContext,
    		boShowProgress);
    	// The runnable and the runner refer to each other: run() reports through this runner, and
    	// the runner executes this runnable.
    	runnable.taskRunner = taskRunner;
    	
    	// store settings
    	runnable.mappingId = strMappingID;
    	runnable.sourceEntries = tableEntries;
    	runnable.targetNames = arrayMappingNames;
    	runnable.options = options;
    	runnable.dialogHost = hostFrame;
    	runnable.failOnError = boFailOnError;
    	runnable.digestOptions = digestOptions;
    	runnable.progressSink = progressSink;
    	runnable.progressSinkAlt = progressSinkAlt;
    	runnable.templateOptions = tableTemplateOptions;
    	runnable.digestCache = mapDigestCache;
    	runnable.cacheKey = nCacheKey;
    	runnable.generateTemplate = strGenerateTemplate;
    	runnable.refreshMode = boRefreshMode;
    	runnable.targetTemplates = tableTargetTemplates;
    	runnable.targetRefresh = tableTargetRefresh;
    	runnable.reverseMode = boReverseMode;
    	runnable.reverseTarget = strReverseTarget;
    	
    	// register the runner (and return it)
		MessageBundle.registerTask("SynchronizeTask", taskRunner);
		return taskRunner;
    }

}
