/*
 * Command-line entry point that turns the program arguments into exactly one check, generate,
 * refresh or sync run, starts that task and copies its messages to the console until it ends. The
 * constructor does all the work in a fixed order. It parses options, picks the configuration and
 * download directories, builds and loads the configuration, and resolves the user locale. It then
 * handles help and version, merges stored templates or sync mappings with command-line options,
 * validates license and option combinations, and finally builds and polls the task. The static
 * helpers build version strings and derive per-mode help by parsing the USAGE message, whose
 * description column is HELP_COLUMN_WIDTH.
 */
package com.lf.digester.cli;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.args.ArgumentTools;
import com.lf.commons.concurrent.TaskExecutor;
import com.lf.commons.core.Core;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.Message;
import com.lf.commons.i18n.Messages;
import com.lf.commons.i18n.UserLocale;
import com.lf.commons.io.IoSettings;
import com.lf.commons.io.PathUtils;
import com.lf.commons.licensing.LicenseMessages;
import com.lf.commons.network.NetworkConnections;
import com.lf.commons.options.ArgumentParser;
import com.lf.commons.config.Settings;
import com.lf.commons.output.ConsoleOutput;
import com.lf.commons.persistence.Persistent;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.security.PGPKeyStore;
import com.lf.commons.security.TrialNotice;
import com.lf.commons.task.Task;
import com.lf.commons.task.TaskMonitor;
import com.lf.commons.util.ArgumentDefinition;
import com.lf.commons.util.OrderedHashtable;
import com.lf.commons.util.ProductInfo;
import com.lf.commons.text.TextUtils;
import com.lf.commons.util.CommonUtils;
import com.lf.commons.util.Utils;
import com.lf.digester.algorithm.DigestTask;
import com.lf.digester.cache.check.CheckRunner;
import com.lf.digester.check.UrlTypeDetector;
import com.lf.digester.cache.generate.GenerateOptions;
import com.lf.digester.cache.generate.GenerateTask;
import com.lf.digester.cache.sync.SyncOptions;
import com.lf.digester.engine.sync.SynchronizeTask;
import com.lf.digester.core.DigesterConfig;
import com.lf.digester.core.License;
import com.lf.digester.core.MessageBundle;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;

import java.beans.Beans;
import java.io.File;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

public class DigesterCLI
{
  /**
   * Offset at which the description starts in each USAGE option line once its two leading spaces
   * are trimmed; parseUsageOptions splits lines there and printModeHelp pads names to one more
   * than this. For example, the trimmed "-extmd5 <value>" line holds the option and its padding in
   * its first 30 characters, and "file extension for MD5" starts at index 30. Editing the USAGE
   * layout means adjusting this value with it.
   */
  public static final int HELP_COLUMN_WIDTH = 30;

  /**
   * Message texts looked up by key through MessageBundle. Placeholders such as %dir%, %url%,
   * %name% or %value% are filled by formatMessage, which receives a regex pattern like "(%dir%)"
   * together with its replacement. USAGE is also the data source for per-mode help, so its
   * two-space indent and fixed description column must stay aligned with HELP_COLUMN_WIDTH or
   * parseUsageOptions will split option names wrongly.
   */
  @Messages ( value = {
      @Message ( key = "USAGE",
          text = "\n" +
              "Usage: %name% [-options] -targets <file|directory|url> ...\n" +
              "\n" +
              "Supported options include (type '%name% -? sync' to see the sync mode options):\n" +
              "\n" +
              "  -help | -? <mode>             print help and exit, modes: check, generate, refresh, sync\n" +
              "  -bsdperdirectory              process BSD-compliant file per directory\n" +
              "  -bsdpertarget                 process BSD-compliant file per target\n" +
              "  -calculateonly                no files, just calculate\n" +
              "  -check                        check message digest files\n" +
              "  -checkbsd                     check for BSD files\n" +
              "  -checkgnu                     check for GNU files\n" +
              "  -checkintermediates           check intermediate message digests\n" +
              "  -checkpgp                     check for PGP signature files\n" +
              "  -checkxml                     check for Digester XML files\n" +
              "  -checkxmlpgp                  check for Digester XML file signatures\n" +
              "  -configdir <value>            subdirectory of user's home for configuration\n" +
              "  -download                     download URLs and check, checked directly otherwise\n" +
              "  -downloaddir <value>          directory to store downloads\n" +
              "  -exponentialstart <value>     start creating XML intermediates at byte index\n" +
              "  -extmd2 <value>               file extension for MD2\n" +
              "  -extmd4 <value>               file extension for MD4\n" +
              "  -extmd5 <value>               file extension for MD5\n" +
              "  -extpgp <value>               file extension for PGP signatures\n" +
              "  -extripemd128 <value>         file extension for RIPEMD-128\n" +
              "  -extripemd160 <value>         file extension for RIPEMD-160\n" +
              "  -extripemd256 <value>         file extension for RIPEMD-256\n" +
              "  -extripemd320 <value>         file extension for RIPEMD-320\n" +
              "  -extsha1 <value>              file extension for SHA-1\n" +
              "  -extsha224 <value>            file extension for SHA-224\n" +
              "  -extsha256 <value>            file extension for SHA-256\n" +
              "  -extsha384 <value>            file extension for SHA-384\n" +
              "  -extsha512 <value>            file extension for SHA-512\n" +
              "  -exttiger <value>             file extension for Tiger\n" +
              "  -extwhirlpool <value>         file extension for Whirlpool\n" +
              "  -extxml <value>               file extension for Digester XML\n" +
              "  -failonerror                  exit if an error occurs\n" +
              "  -flipsourcetarget <set>       reverse mode: transfer from target set to source\n" +
              "  -generate                     generate message digests\n" +
              "  -gensrctemplate <template>    execute generate template before sync (source set)\n" +
              "  -gensrctemplaterefresh        execute generate template in refresh mode (source set)\n" +
              "  -gentemplate <set> <template> execute generate template before sync (named target set)\n" +
              "  -gentemplaterefresh <set>     execute generate template in refresh mode (named target set)\n" +
              "  -gnuperdirectory              process MD5SUM-compliant file per directory\n" +
              "  -gnupertarget                 process MD5SUM-compliant file per target\n" +
              "  -headless                     no GUI available, do not create dialogs\n" +
              "  -hexcase <value>              format of hexadecimal digests (lower|upper)\n" +
              "  -ignoredigests                do not generate digests for digest files\n" +
              "  -ignoreregex <value>          regular expression for files to be ignored\n" +
              "  -includeregex <value>         regular expression for files to be included\n" +
              "  -locale <value>               set user locale (eng_US|ger_DE|...)\n" +
              "  -maxintermediates <value>     limit the number of XML intermediates\n" +
              "  -md2                          process MD2 message digests\n" +
              "  -md4                          process MD4 message digests\n" +
              "  -md5                          process MD5 message digests\n" +
              "  -optdigest                    digests for source and target match\n" +
              "  -optfilesize                  source/target file sizes match\n" +
              "  -optintermediate              intermediates for source and target match\n" +
              "  -optpgpsig                    PGP signatures for source and target match\n" +
              "  -opttimestamp                 source/target timestamps match\n" +
              "  -optxmlentryfilesize          XML entry file sizes match source and target\n" +
              "  -optxmlentrytimestamp         XML entry timestamps match source and target\n" +
              "  -overwrite                    overwrite existing files\n" +
              "  -pgpformat <value>            write binary or ASCII PGP signature files (ascii|binary)\n" +
              "  -pgpkey <id> <url>            use PGP key with ID (required) and URL (optional)\n" +
              "  -pgpkeydownload               automatically download unknown PGP keys\n" +
              "  -pgpkeyignore                 ignore signatures for unknown PGP keys\n" +
              "  -pgpkeyinstall                install downloaded PGP keys permanently\n" +
              "  -pgppertarget                 process PGP signature file per target\n" +
              "  -pgpversion <value>           version header for PGP signatures\n" +
              "  -refresh                      refresh message digest files\n" +
              "  -refreshallformats            search files in all formats for existing digests\n" +
              "  -refreshgnubsdtimestamp       recycle digest if GNU/BSD file timestamp matches\n" +
              "  -refreshignoremissing         recycle digest although intermediates are missing\n" +
              "  -refreshpgptimestamp          recycle digest if PGP signature file timestamp matches\n" +
              "  -refreshremoveartifacts       delete message digest files without targets\n" +
              "  -refreshremoveother           delete message digest files in other formats\n" +
              "  -refreshxmltimestamp          recycle digest if XML file timestamp matches\n" +
              "  -refreshxmlentryfilesize      recycle digest if target XML entry file size matches\n" +
              "  -refreshxmlentrytimestamp     recycle digest if target XML entry timestamp matches\n" +
              "  -ripemd128                    process RIPEMD-128 hash files\n" +
              "  -ripemd160                    process RIPEMD-160 hash files\n" +
              "  -ripemd256                    process RIPEMD-256 hash files\n" +
              "  -ripemd320                    process RIPEMD-320 hash files\n" +
              "  -sha1 | sha                   process SHA-1 hash files\n" +
              "  -sha224                       process SHA-224 hash files\n" +
              "  -sha256                       process SHA-256 hash files\n" +
              "  -sha384                       process SHA-384 hash files\n" +
              "  -sha512                       process SHA-512 hash files\n" +
              "  -sourcetimestamp              apply source file timestamps to target files\n" +
              "  -stoponmismatch               stop calculation on intermediate mismatch\n" +
              "  -subdirectories               include subdirectories\n" +
              "  -summaryfile <value>          name of the directory files without extension\n" +
              "  -sync                         synchronize files and directories with message digests\n" +
              "  -syncgnubsdtimestamp          trust digests if file timestamp matches (GNU/BSD)\n" +
              "  -syncmapping <value>          use sync mapping options as defaults\n" +
              "  -syncpgptimestamp             trust signatures if file timestamp matches (PGP)\n" +
              "  -syncxmlentryfilesize         trust digests if XML entry file size matches\n" +
              "  -syncxmlentrytimestamp        trust digests if XML entry timestamp matches\n" +
              "  -syncxmltimestamp             trust digests if file timestamp matches (XML)\n" +
              "  -template <value>             use template options as defaults\n" +
              "  -tiger                        process Tiger hash files\n" +
              "  -timestamp                    apply target file timestamps for generated files\n" +
              "  -transferall                  transfer all sources without optimization\n" +
              "  -verbose                      print additional messages\n" +
              "  -whirlpool                    process Whirlpool hash files\n" +
              "  -version                      print product version and exit\n" +
              "  -xmlabsolutepaths             add absolute paths for Digester XML files\n" +
              "  -xmladdurls                   add URL elements for Digester XML files\n" +
              "  -xmlcomment <value>           comment for Digester XML files\n" +
              "  -xmldigestformat <value>      format of XML file digests (hex|base64)\n" +
              "  -xmlintermediates <value>     create XML intermediates (linear|exponential)\n" +
              "  -xmllinearevery <value>       create XML intermediates every n bytes\n" +
              "  -xmlperdirectory              process Digester XML file per directory\n" +
              "  -xmlpertarget                 process Digester XML file per target\n" +
              "  -xmlpgp                       add PGP signatures for Digester XML files\n" +
              "  -xmlpgpkeyid                  add PGP key IDs for Digester XML files\n" +
              "  -xmlpgpkeyname                add PGP key names for Digester XML files\n" +
              "  -xmlpgpkeyemail               add PGP key eMail addresses for Digester XML files\n" +
              "  -xmlpgpkeyurl                 add PGP key network addresses for Digester XML files\n" +
              "  -xmlurl <value>               URL address to be added, see xmladdurls\n"
      ),
      @Message ( key = "USAGE_MODE",
          text = "\n" +
              "Usage: %name% [-options] <file|directory|url> ...\n" +
              "\n" +
              "Supported %mode% mode options include:\n" +
              "\n"
      ),
      @Message ( key = "USAGE_SYNC",
          text = "\n" +
              "Usage: %name% [-options] -sourceset <file|directory|url> ... -targetset <name> <file|directory|url> ...\n" +
              "\n" +
              "Supported %mode% mode options include:\n" +
              "\n"
      ),
      @Message ( key = "TRIAL_HINT_CLI_SINGLE",
          text = "You are using an evaluation license (1 day left).\n" +
              "If you find this software useful, please obtain a commercial license.\n" +
              "This message disappears automatically after %timeout% seconds."
      ),
      @Message ( key = "TRIAL_HINT_CLI_MULTI",
          text = "You are using an evaluation license (%days% days left).\n" +
              "If you find this software useful, please obtain a commercial license.\n" +
              "This message disappears automatically after %timeout% seconds."
      ),
      @Message ( key = "MSG_CONFIG_DIR",
          text = "Command line configuration directory %dir% cannot be used"
      ),
      @Message ( key = "MSG_EXITING",
          text = "Exiting"
      ),
      @Message ( key = "MSG_EXITING_EVAL",
          text = "Exiting due to evaluation license"
      ),
      @Message ( key = "MSG_CONFIG_DIR_ERROR",
          text = "Default configuration directory %dir% cannot be used"
      ),
      @Message ( key = "MSG_USING_CONFIG_DIR",
          text = "Using configuration directory %dir%"
      ),
      @Message ( key = "MSG_USING_DOWNLOAD_DIR",
          text = "Using download directory %dir%"
      ),
      @Message ( key = "MSG_USING_LOCALE",
          text = "Using command line user locale %value%"
      ),
      @Message ( key = "MSG_LOCALE_NOT_AVAILABLE",
          text = "Command line user locale %value% is not available"
      ),
      @Message ( key = "MSG_LOCALES",
          text = "Supported locale codes are %value%"
      ),
      @Message ( key = "MSG_RESTORED_LOCALE",
          text = "Restored user locale from configuration to %value%"
      ),
      @Message ( key = "MSG_INVALID_LOCALE",
          text = "Previous user locale from configuration is invalid!"
      ),
      @Message ( key = "MSG_NO_USER_LOCALE",
          text = "No user locale available!"
      ),
      @Message ( key = "MSG_GUESS_LOCALE",
          text = "User locale set to best guess %value%"
      ),
      @Message ( key = "MSG_OP_MODE_OVERALL",
          text = "Exactly one of the supported operation modes must be set (-check, -generate, -refresh, -sync)"
      ),
      @Message ( key = "MSG_OP_MODE_CALC",
          text = "Invalid operation mode (-refresh, -check and -calculateonly)"
      ),
      @Message ( key = "MSG_INTERMEDIATE_MODE",
          text = "The specified mode for XML intermediates is invalid (linear or exponential)"
      ),
      @Message ( key = "MSG_MISSING_ALGO",
          text = "At least one digest algorithm must be specified"
      ),
      @Message ( key = "MSG_MISSING_ALGO_PGP",
          text = "At least one digest algorithm or PGP key must be specified"
      ),
      @Message ( key = "MSG_INVALID_LICENSE",
          text = "The license key is not valid, please register with a valid license key first"
      ),
      @Message ( key = "MSG_REQUIRES_SE",
          text = "This application requires a license key for the Standard Edition (SE)"
      ),
      @Message ( key = "MSG_REQUIRES_EE",
          text = "This application requires a license key for the Enterprise Edition (EE)"
      ),
      @Message ( key = "MSG_CHECK_OPTIONS",
          text = "The following check options will be used:"
      ),
      @Message ( key = "MSG_GENERATE_OPTIONS",
          text = "The following generate options will be used:"
      ),
      @Message ( key = "MSG_REFRESH_OPTIONS",
          text = "The following refresh options will be used:"
      ),
      @Message ( key = "MSG_SYNC_OPTIONS",
          text = "The following sync options will be used:"
      ),
      @Message ( key = "MSG_URL_EXIST_ERROR",
          text = "URL %url% does not exist, ignored"
      ),
      @Message ( key = "MSG_NO_CHECK_ERROR",
          text = "Not in checking mode, URL %url% is ignored"
      ),
      @Message ( key = "MSG_REL_TARGET",
          text = "Relative target, trying %file%"
      ),
      @Message ( key = "MSG_TARGET_EXIST_ERROR",
          text = "Target %file% does not exist, ignored"
      ),
      @Message ( key = "MSG_FOUND_DIGEST_URL",
          text = "Found digest URL %url%"
      ),
      @Message ( key = "MSG_FOUND_TARGET_URL",
          text = "Found target URL %url%"
      ),
      @Message ( key = "MSG_FOUND_STANDALONE_URL",
          text = "Found target URL %url%"
      ),
      @Message ( key = "MSG_USING_TEMPLATE",
          text = "Using template %name% as default options"
      ),
      @Message ( key = "MSG_INVALID_TEMPLATE",
          text = "Invalid template %name%"
      ),
      @Message ( key = "MSG_USING_MAPPING",
          text = "Using sync mapping %name% as default options"
      ),
      @Message ( key = "MSG_INVALID_MAPPING",
          text = "Invalid sync mapping %name%"
      ),
      @Message ( key = "MSG_FILE_ARG",
          text = "Using command line file %file%"
      ),
      @Message ( key = "MSG_URL_ARG",
          text = "Using command line URL %url%"
      ),
      @Message ( key = "MSG_INVALID_ENTRIES",
          text = "Invalid source/target mapping from command line"
      ),
      @Message ( key = "MSG_INVALID_GENTEMPLATES",
          text = "Invalid generate templates from command line"
      ),
      @Message ( key = "MSG_TARGET_SETS",
          text = "Using target sets [%sets%]"
      ),
      @Message ( key = "MSG_ENTRIES",
          text = "Using the following source/target entries:"
      ),
      @Message ( key = "MSG_GENTEMPLATE_SOURCE",
          text = "Using generate template \"%name%\" for source set"
      ),
      @Message ( key = "MSG_GENTEMPLATE_TARGET",
          text = "Using generate template \"%name%\" for target set %set%"
      ),
      @Message ( key = "MSG_GENTEMPLATE_REFRESH",
          text = "(refresh mode)"
      ),
      @Message ( key = "MSG_FLIP",
          text = "Flipping sources with targets in set [%name%] (reverse mode)"
      ),
      @Message ( key = "MSG_PGP_FORMAT_BINARY",
          text = "Binary"
      ),
      @Message ( key = "MSG_INVALID_PGP_KEYS",
          text = "Invalid PGP keys from command line, first is key ID (required), second is key URL (optional)"
      ),
      @Message ( key = "MSG_NO_SECRET_KEY",
          text = "No secret key available for PGP key with ID %keyid%"
      ),
      @Message ( key = "MSG_NO_PASSPHRASE",
          text = "No passphrase available for PGP key with ID %keyid%"
      ),
      @Message ( key = "MSG_PGP_KEYS",
          text = "The following PGP keys and key URLs will be used:"
      ),
      @Message ( key = "MSG_PGP_NO_KEY_URL",
          text = "(no URL)"
      ),
      @Message ( key = "MSG_INVALID_JAVA",
          text = "This application requires Java %version%, please install a valid runtime environment first"
      )
  } )
  public DigesterCLI ()
  throws InstantiationException
  {
    // Succeeds only while java.beans design time is set and otherwise throws, so a runtime caller
    // has to pass arguments. The argument constructor switches design time on before building the
    // configuration, after which this form would no longer throw.
    if ( !Beans.isDesignTime() ) throw new InstantiationException( "Do not use this constructor!" );
  }
  
  /**
   * Runs the whole program. Every error path prints to standard error and calls System.exit(1),
   * and the normal path ends with System.exit(0), so control never returns to main. args holds the
   * raw command-line arguments and may be replaced by a converted copy before parsing.
   */
  public DigesterCLI (
      String [] args
  )
  {
    // Shared bundle that supplies product info, key store and license, and later receives the
    // configuration, the chosen locale and the remaining arguments; the steps below configure it
    // in this order.
    MessageBundle  data = MessageBundle.getInstance();
    Core _core = Core.getInstance();
    
    // The user home and the platform separator are used both for a -configdir path and for the
    // default configuration directory, and the separator also normalizes -downloaddir.
    String  home = Utils.getUserHome();
    String  fileSeparator = File.separator;
    ProductInfo  productInfo = data.getProductInfo();
    
    
    // parse command line arguments
    
    Hashtable _options = new Hashtable( 0 );
    // Set as soon as parsing is done so that the directory and locale steps can already report
    // their choices; -verbose itself is left in the options table.
    boolean verbose = false;
    
    // One entry per supported option, named without the leading dash. The second string gives how
    // many values follow the option: "0" for a flag, "1" or "2" for that many values, and "+" for
    // a variable count, as with -pgpkey taking an ID and an optional URL. The list has to cover
    // every option named in USAGE that the builders read.
    ArgumentDefinition [] argDefs = new ArgumentDefinition [] {
        new ArgumentDefinition( "bsdperdirectory", "0" ),
        new ArgumentDefinition( "bsdpertarget", "0" ),
        new ArgumentDefinition( "calculateonly", "0" ),
        new ArgumentDefinition( "check", "0" ),
        new ArgumentDefinition( "checkbsd", "0" ),
        new ArgumentDefinition( "checkgnu", "0" ),
        new ArgumentDefinition( "checkintermediates", "0" ),
        new ArgumentDefinition( "checkpgp", "0" ),
        new ArgumentDefinition( "checkxml", "0" ),
        new ArgumentDefinition( "checkxmlpgp", "0" ),
        new ArgumentDefinition( "configdir", "1" ),
        new ArgumentDefinition( "download", "0" ),
        new ArgumentDefinition( "downloaddir", "1" ),
        new ArgumentDefinition( "exponentialstart", "1" ),
        new ArgumentDefinition( "extmd2", "1" ),
        new ArgumentDefinition( "extmd4", "1" ),
        new ArgumentDefinition( "extmd5", "1" ),
        new ArgumentDefinition( "extpgp", "1" ),
        new ArgumentDefinition( "extripemd128", "1" ),
        new ArgumentDefinition( "extripemd160", "1" ),
        new ArgumentDefinition( "extripemd256", "1" ),
        new ArgumentDefinition( "extripemd320", "1" ),
        new ArgumentDefinition( "extsha1", "1" ),
        new ArgumentDefinition( "extsha224", "1" ),
        new ArgumentDefinition( "extsha256", "1" ),
        new ArgumentDefinition( "extsha384", "1" ),
        new ArgumentDefinition( "extsha512", "1" ),
        new ArgumentDefinition( "exttiger", "1" ),
        new ArgumentDefinition( "extwhirlpool", "1" ),
        new ArgumentDefinition( "extxml", "1" ),
        new ArgumentDefinition( "failonerror", "0" ),
        new ArgumentDefinition( "flipsourcetarget", "1" ),
        new ArgumentDefinition( "generate", "0" ),
        new ArgumentDefinition( "gensrctemplate", "1" ),
        new ArgumentDefinition( "gensrctemplaterefresh", "0" ),
        new ArgumentDefinition( "gentemplate", "2" ),
        new ArgumentDefinition( "gentemplaterefresh", "1" ),
        new ArgumentDefinition( "gnuperdirectory", "0" ),
        new ArgumentDefinition( "gnupertarget", "0" ),
        new ArgumentDefinition( "headless", "0" ),
        new ArgumentDefinition( "hexcase", "1" ),
        new ArgumentDefinition( "ignoredigests", "0" ),
        new ArgumentDefinition( "ignoreregex", "1" ),
        new ArgumentDefinition( "includeregex", "1" ),              
        new ArgumentDefinition( "locale", "1" ),
        new ArgumentDefinition( "maxintermediates", "1" ),
        new ArgumentDefinition( "md2", "0" ),
        new ArgumentDefinition( "md4", "0" ),
        new ArgumentDefinition( "md5", "0" ),
        new ArgumentDefinition( "optfilesize", "0" ),
        new ArgumentDefinition( "opttimestamp", "0" ),
        new ArgumentDefinition( "optxmlentryfilesize", "0" ),
        new ArgumentDefinition( "optxmlentrytimestamp", "0" ),
        new ArgumentDefinition( "optdigest", "0" ),
        new ArgumentDefinition( "optintermediate", "0" ),
        new ArgumentDefinition( "optpgpsig", "0" ),
        new ArgumentDefinition( "overwrite", "0" ),
        new ArgumentDefinition( "pgpformat", "1" ),
        new ArgumentDefinition( "pgpkey", "+" ),
        new ArgumentDefinition( "pgpkeydownload", "0" ),
        new ArgumentDefinition( "pgpkeyignore", "0" ),
        new ArgumentDefinition( "pgpkeyinstall", "0" ),
        new ArgumentDefinition( "pgppertarget", "0" ),
        new ArgumentDefinition( "pgpversion", "1" ),
        new ArgumentDefinition( "refresh", "0" ),
        new ArgumentDefinition( "refreshallformats", "0" ),
        new ArgumentDefinition( "refreshgnubsdtimestamp", "0" ),
        new ArgumentDefinition( "refreshignoremissing", "0" ),
        new ArgumentDefinition( "refreshpgptimestamp", "0" ),
        new ArgumentDefinition( "refreshremoveartifacts", "0" ),
        new ArgumentDefinition( "refreshremoveother", "0" ),
        new ArgumentDefinition( "refreshxmltimestamp", "0" ),
        new ArgumentDefinition( "refreshxmlentryfilesize", "0" ),
        new ArgumentDefinition( "refreshxmlentrytimestamp", "0" ),
        new ArgumentDefinition( "ripemd128", "0" ),
        new ArgumentDefinition( "ripemd160", "0" ),
        new ArgumentDefinition( "ripemd256", "0" ),
        new ArgumentDefinition( "ripemd320", "0" ),
        new ArgumentDefinition( "sha1", "0" ),
        new ArgumentDefinition( "sha", "0" ),
        new ArgumentDefinition( "sha224", "0" ),
        new ArgumentDefinition( "sha256", "0" ),
        new ArgumentDefinition( "sha384", "0" ),
        new ArgumentDefinition( "sha512", "0" ),
        new ArgumentDefinition( "sourceset", "+" ),
        new ArgumentDefinition( "sourcetimestamp", "0" ),
        new ArgumentDefinition( "stoponmismatch", "0" ),
        new ArgumentDefinition( "subdirectories", "0" ),
        new ArgumentDefinition( "summaryfile", "1" ),
        new ArgumentDefinition( "sync", "0" ),
        new ArgumentDefinition( "syncgnubsdtimestamp", "0" ),
        new ArgumentDefinition( "syncmapping", "1" ),
        new ArgumentDefinition( "syncpgptimestamp", "0" ),
        new ArgumentDefinition( "syncxmltimestamp", "0" ),
        new ArgumentDefinition( "syncxmlentryfilesize", "0" ),
        new ArgumentDefinition( "syncxmlentrytimestamp", "0" ),
        new ArgumentDefinition( "targets", "+" ),
        new ArgumentDefinition( "targetset", "+" ),
        new ArgumentDefinition( "template", "1" ),
        new ArgumentDefinition( "tiger", "0" ),
        new ArgumentDefinition( "timestamp", "0" ),
        new ArgumentDefinition( "transferall", "0" ),
        new ArgumentDefinition( "verbose", "0" ),
        new ArgumentDefinition( "whirlpool", "0" ),
        new ArgumentDefinition( "xmlabsolutepaths", "0" ),
        new ArgumentDefinition( "xmladdurls", "0" ),
        new ArgumentDefinition( "xmlcomment", "1" ),
        new ArgumentDefinition( "xmldigestformat", "1" ),
        new ArgumentDefinition( "xmlintermediates", "1" ),
        new ArgumentDefinition( "xmllinearevery", "1" ),
        new ArgumentDefinition( "xmlperdirectory", "0" ),
        new ArgumentDefinition( "xmlpertarget", "0" ),
        new ArgumentDefinition( "xmlpgp", "0" ),
        new ArgumentDefinition( "xmlpgpkeyid", "0" ),
        new ArgumentDefinition( "xmlpgpkeyname", "0" ),
        new ArgumentDefinition( "xmlpgpkeyemail", "0" ),
        new ArgumentDefinition( "xmlpgpkeyurl", "0" ),
        new ArgumentDefinition( "xmlurl", "1" )                                        
    };
    
    // When Utils reports that conversion is needed, args is replaced by the converted array before
    // any parsing; that same array is what handleHelpAndVersion and data.setArguments later
    // receive.
    if ( Utils.needsArgumentConversion() )
    {
      args = ArgumentTools.convertArguments( args );
    }
    
    // Arguments not taken by a defined option come back as declarations; addTargets later treats
    // each one as a local file or a URL.
    String [] declarations = ArgumentParser.getDeclarations( args, argDefs );
    
    Hashtable _additional = new Hashtable( 0 );
    // Fills _options with each option found, keyed with its dash such as "-check"; this
    // constructor reads option values as String arrays. The four listed names are passed together
    // with _additional, which the generate, refresh and sync argument builders later receive as
    // their second argument.
    ArgumentParser.parse( args, _options, declarations, _additional, new String [] {
        "-targetset",
        "-gentemplate",
        "-gentemplaterefresh",
        "-pgpkey"          
    } );
    
    
    // add targets from mixed mode
    
    if ( _options.containsKey( "-targets" ) )
    {
      // -targets is a second way to name files and URLs. Its values are appended after the
      // positional declarations, so "a.txt -targets b.txt" yields a.txt then b.txt, and the option
      // is removed so no later step sees it.
      String [] _args = (String [])_options.get( "-targets" );
      for ( int i = 0; i < _args.length; i++ ) declarations = (String [])CommonUtils.append( declarations, _args[i] );
      
      _options.remove( "-targets" );
    }
    
    // Only the presence of -verbose matters here; its value, if any, is not read.
    if ( _options.containsKey( "-verbose" ) ) verbose = true;
    
    if ( _options.containsKey( "-headless" ) )
    {
      // The system property is set before any settings or tasks are created, and the option is
      // removed so it is not among the arguments handed to data.setArguments.
      _options.remove( "-headless" );
      System.setProperty( "java.awt.headless", "true" );
    }
    
    // program configuration directory
    
    File configDir = null;
    // cliConfigOK records whether a usable directory has been found; cliConfigDir is set from
    // -configdir only when that directory exists as a directory after the optional mkdirs.
    boolean cliConfigOK = false;
    File cliConfigDir = null;
    if ( _options.containsKey( "-configdir" ) )
    {
      String configDirName = null;
      try
      {
        // The option's values are joined with single spaces into one name; an empty result skips
        // the whole -configdir path and leads to the default directory.
        configDirName = TextUtils.join( (String [])_options.get( "-configdir" ), " " );
        if ( !configDirName.isEmpty() )
        {
          // Normalizes the name to a path relative to home. Runs of slashes or backslashes
          // collapse to one "/", one leading "/" is dropped, and "/" becomes the platform
          // separator. For example, "\\foo//bar\\" becomes "/foo/bar/", then "foo/bar/", and on a
          // "/" platform stays "foo/bar/".
          String configSubDir = configDirName.replaceAll( "([\\\\]+|[/]+)", "/" ).replaceAll( "(^[/])", "" ).replaceAll( "([/])", fileSeparator );
          
          // The directory is always prefixed with the user's home, with a separator added only
          // where one is missing: home "/home/u" and "foo/bar/" give "/home/u/foo/bar/".
          configDir = new File( home +
              ( ( home.endsWith( fileSeparator ) ) ? "" : fileSeparator ) +
              configSubDir +
              ( ( configSubDir.endsWith( fileSeparator ) ) ? "" : fileSeparator )              
          );
          
          // The result of mkdirs is not checked; the exists and isDirectory test that follows
          // decides whether the directory can be used.
          if ( !configDir.exists() )
          {
            configDir.mkdirs();
          }
          
          if ( configDir.exists() && configDir.isDirectory() )
          {
            cliConfigOK = true;
            cliConfigDir = configDir;
          }
        }
      }
      catch ( Exception _e )
      {
        
      }
      finally
      {
        // Removed in finally so -configdir never reaches later steps, whether building the
        // directory succeeded, failed or threw.
        _options.remove( "-configdir" );
      }
      
      // A bad -configdir is reported but not fatal: a missing or blank value is shown as
      // "(empty)", and control falls through to the default directory below.
      if ( !cliConfigOK )
      {
        if ( configDirName == null || configDirName.isEmpty() ) configDirName = "(empty)";
        
        String message = MessageBundle.formatMessage( getClass(), "MSG_CONFIG_DIR", new String [] { "(%dir%)" }, new String [] { PathUtils.quote( configDirName ) } );
        System.err.println( message );
      }
    }
    
    if ( !cliConfigOK )
    {
      // The fallback is a hidden folder in home named from the product short name and version,
      // where the final "digits.digits" of the version becomes "x.x". For instance version "3.4.1"
      // gives "3.x.x", so the folder is "." + short name + "-3.x.x", and releases that share the
      // leading part share the folder.
      String version = MessageBundle.getInstance().getProductInfo().getShortName();
      cliConfigDir = new File( home + ( ( home.endsWith( fileSeparator ) ) ? "" : fileSeparator ) + "." + version + "-" + productInfo.getVersion().replaceFirst( "([0-9]+[\\.][0-9]+$)", "x.x" ) + fileSeparator );
      if ( !cliConfigDir.exists() )
      {
        cliConfigDir.mkdirs();
      }
      
      if ( cliConfigDir.exists() && cliConfigDir.isDirectory() )
      {
        cliConfigOK = true;
      }
      else
      {
        // Unlike a bad -configdir, an unusable default directory is fatal: the message and
        // "Exiting" go to standard error and the process ends with status 1.
        System.err.println();
        
        String message = MessageBundle.formatMessage( getClass(), "MSG_CONFIG_DIR_ERROR", new String [] { "(%dir%)" }, new String [] { PathUtils.quote( String.valueOf( cliConfigDir ) ) } );
        System.err.println( message );
        System.err.println( MessageBundle.getMessage( getClass(), "MSG_EXITING" ) );
        
        System.exit( 1 );
      }
    }
    
    // Called for every run; a non-null result is the directory whose configuration was carried
    // over, and it is reported only in verbose mode.
    File previousConfigDir = data.migrateConfiguration( cliConfigDir );
    if ( verbose )
    {
      String message = MessageBundle.formatMessage( getClass(), "MSG_USING_CONFIG_DIR", new String [] { "(%dir%)" }, new String [] { PathUtils.quote( String.valueOf( cliConfigDir ) ) } );
      System.out.println( message );
      
      if ( previousConfigDir != null )
      {
        String transferMessage = "Transferred existing configuration from previous version " + previousConfigDir.getAbsolutePath();
        System.out.println( transferMessage );        
      }
    }
    
    // download directory
    
    File downloadDir = null;
    if ( _options.containsKey( "-downloaddir" ) )
    {
      try
      {
        String downloadDirName = TextUtils.join( (String [])_options.get( "-downloaddir" ), " " );
        if ( !downloadDirName.isEmpty() )
        {
          // The second replaceAll needs "\\\\" on a backslash platform because a single backslash
          // in a regex replacement string is an escape character; with "/" the separator is used
          // as is. For example "C:/dl//x" becomes "C:\dl\x" there.
          downloadDirName = downloadDirName.replaceAll( "([\\\\]+|[/]+)", "/" ).replaceAll( "([/])", ( fileSeparator.equals( "\\" ) ) ? "\\\\" : fileSeparator );
          
          // A trailing separator is appended when missing, so "dl" becomes "dl/" on a "/"
          // platform.
          downloadDir = new File( downloadDirName + ( ( downloadDirName.endsWith( fileSeparator ) ) ? "" : fileSeparator ) );
        }
      }
      catch ( Exception _e )
      {
        // If normalizing throws, the joined value is used unchanged, still with a trailing
        // separator added; if that fails too, downloadDir stays null and no download directory is
        // passed on.
        try
        {
          String downloadDirName = TextUtils.join( (String [])_options.get( "-downloaddir" ), " " );
          
          downloadDir = new File( downloadDirName + ( ( downloadDirName.endsWith( fileSeparator ) ) ? "" : fileSeparator ) );
        }
        catch ( Exception _ex )
        {
          
        }
      }
      finally
      {
        // Removed in finally so -downloaddir is never among the arguments handed on, whatever
        // happened above.
        _options.remove( "-downloaddir" );
      }
    }
    
    // Only a non-null download directory is reported; the options summary later shows an empty
    // string when none was given.
    if ( verbose && downloadDir != null )
    {
      String message = MessageBundle.formatMessage( getClass(), "MSG_USING_DOWNLOAD_DIR", new String [] { "(%dir%)" }, new String [] { PathUtils.quote( String.valueOf( downloadDir ) ) } );
      System.out.println( message );
    }
    
    
    // create the configuration and assign to the core
    
    String configFileName = MessageBundle.getInstance().getProductInfo().getShortName() + ".conf";
    String keyStoreName = "keystore";
    String keyStoreConfName = "keystore.conf";
    
    // Switches java.beans design time on for the rest of the process before the configuration is
    // built; from here on the no-argument constructor of this class would no longer throw.
    Beans.setDesignTime( true );
    DigesterConfig config = new DigesterConfig( cliConfigDir, configFileName, keyStoreName, keyStoreConfName );
    // The configuration is registered with Core before its properties are attached and before it
    // is loaded, so the object Core hands out is the one completed below.
    _core.setConfiguration( config );
    
    // The network file system manager is wrapped as the "NetworkConnections" property and the
    // bundle itself is stored as "Settings", both before load is called.
    VFSFileSystemManager manager = VFSLibSettings.getManagerNetwork();
    config.setProperty( "NetworkConnections", new NetworkConnections( manager ) );
    config.setProperty( "Settings", data );
    
    UserLocale oldLocale = null;
    try
    {
      // The previous locale is read straight from storage under "Settings:locale" before load; any
      // exception leaves oldLocale null, so locale resolution moves on to the best-match guess.
      oldLocale = (UserLocale)((Persistent)config).getStorage().read( "Settings" + ":locale", UserLocale.class );
    }
    catch ( Exception _e )
    {
      oldLocale = null;
    }
    config.load( false );
    data.setConfig( config );
    
    
    // resolve user locale
    
    UserLocale cliLocale = null;
    if ( _options.containsKey( "-locale" ) )
    {
      try
      {
        // A value that UserLocale.parse rejects is dropped without a message; cliLocale stays null
        // and the stored locale is tried next.
        String _l = TextUtils.join( (String [])_options.get( "-locale" ), " " );
        cliLocale = UserLocale.parse( _l );
      }
      catch ( Exception _e )
      {
        
      }
      finally
      {
        _options.remove( "-locale" );
      }
    }
    // The available locales serve both as the list printed when -locale names an unknown locale
    // and as the candidates for the final best-match guess.
    Vector cliLocales = data.getAvailableLocales( true );
    
    // Locale resolution tries three sources in order, each only if the previous one did not set a
    // locale: the -locale value, the stored locale, then the closest available match to eng_US.
    boolean localeSet = false;
    if ( cliLocale != null )
    {
      try
      {
        // setLocale throws for an unavailable locale. The catch prints the rejected value and the
        // supported codes joined by "|", such as "eng_US|ger_DE", and resolution continues with
        // the stored locale.
        data.setLocale( cliLocale, new Vector( 0 ) );
        localeSet = true;
        
        if ( verbose )
        {
          String message = MessageBundle.formatMessage( getClass(), "MSG_USING_LOCALE", new String [] { "(%value%)" }, new String [] { String.valueOf( data.getLocale() ) } );
          System.out.println( message );
        }
      }
      catch ( Exception _e )
      {
        String message = MessageBundle.formatMessage( getClass(), "MSG_LOCALE_NOT_AVAILABLE", new String [] { "(%value%)" }, new String [] { String.valueOf( cliLocale ) } );
        System.err.println( message );
        
        message = MessageBundle.formatMessage( getClass(), "MSG_LOCALES", new String [] { "(%value%)" }, new String [] { LocaleUtils.join( cliLocales, "|" ) } );
        System.err.println( message );
      }
    }
    if ( !localeSet && oldLocale != null )
    {
      try
      {
        // Reached when -locale was absent, unparsable or unavailable; a stored locale that cannot
        // be set only prints a warning and falls through to the guess.
        data.setLocale( oldLocale, new Vector( 0 ) );
        localeSet = true;
        
        if ( verbose )
        {
          String message = MessageBundle.formatMessage( getClass(), "MSG_RESTORED_LOCALE", new String [] { "(%value%)" }, new String [] { String.valueOf( data.getLocale() ) } );
          System.out.println( message );
        }
      }
      catch ( Exception _e )
      {
        System.err.println( MessageBundle.getMessage( getClass(), "MSG_INVALID_LOCALE" ) );
      }
    }
    if ( !localeSet )
    {
      try
      {
        // Last resort: the available locale that best matches eng_US. If even that cannot be set,
        // the run ends with status 1 before any mode handling.
        data.setLocale( LocaleUtils.bestMatch( cliLocales, new UserLocale( "eng", "US" ) ), new Vector( 0 ) );
        localeSet = true;
        
        if ( verbose )
        {
          String message = MessageBundle.formatMessage( getClass(), "MSG_GUESS_LOCALE", new String [] { "(%value%)" }, new String [] { String.valueOf( data.getLocale() ) } );
          System.out.println( message );
        }
      }
      catch ( Exception _e )
      {
        String  message = MessageBundle.getMessage( getClass(), "MSG_NO_USER_LOCALE" );
        System.err.println( "\n" + message );
        System.err.println( MessageBundle.getMessage( getClass(), "MSG_EXITING" ) );
        System.exit( 1 );
      }
    }
    
    // command line
    
    handleHelpAndVersion( _options, args );
    
    config.registerFileFilters();
    
    // Reads the mode flags and mode-related values; -xmlintermediates defaults to an empty string,
    // meaning no intermediates mode was given.
    boolean calculateonly = ArgumentTools.hasFlag( _options, "-calculateonly", false );
    boolean generate = ArgumentTools.hasFlag( _options, "-generate", true );
    String template = ArgumentTools.getString( _options, "-template", true );
    String mapping = ArgumentTools.getString( _options, "-syncmapping", true );
    boolean check = ArgumentTools.hasFlag( _options, "-check", true );
    boolean refresh = ArgumentTools.hasFlag( _options, "-refresh", true );
    boolean sync = ArgumentTools.hasFlag( _options, "-sync", true );
    String intermediates = ArgumentTools.getValue( _options, "-xmlintermediates", "", false );
    boolean failonerror = ArgumentTools.hasFlag( _options, "-failonerror", true );
    boolean overwrite = ArgumentTools.hasFlag( _options, "-overwrite", false );
    boolean download = ArgumentTools.hasFlag( _options, "-download", true );
    
    // Exactly one of check, generate, refresh and sync must be set. "-check -sync" counts 2 and no
    // mode counts 0, and both end the run with status 1; -calculateonly is not a mode and is
    // checked separately later.
    int opmodes = 0;
    if ( check ) opmodes++;
    if ( generate ) opmodes++;
    if ( refresh ) opmodes++;
    if ( sync ) opmodes++;
    
    if ( opmodes != 1 )
    {
      System.err.println( MessageBundle.getMessage( getClass(), "MSG_OP_MODE_OVERALL" ) );
      System.err.println( MessageBundle.getMessage( getClass(), "MSG_EXITING" ) );
      
      System.exit( 1 );
    }
    
    // Sync data holders: they stay null or false outside sync mode and are filled from a stored
    // mapping, from command-line sync arguments, or both.
    Settings settings = null;
    Hashtable additional = null;
    OrderedHashtable entries = null;
    Vector targetSets = null;
    String sourceTemplate = null;
    boolean sourceRefresh = false;
    Hashtable targetTemplates = null;
    Hashtable targetRefresh = null;
    boolean flip = false;
    String flipSet = null;
    
    // Starts as an empty array rather than null so the length tests below work in every mode; only
    // the generate and refresh builders can replace it.
    KeyPairInformation [] pgpKeys = new KeyPairInformation [] {};
    Hashtable pgpKeyURLs = null;

    // The bundle is initialized before its key store is fetched and before any settings are built
    // from arguments.
    data.initialize();
    
    PGPKeyStore keyStore = data.getKeyStore();
    
    // General check options loaded from the "CheckOptions" storage unit; every mode uses them, for
    // file and URL filtering in check mode and as a task argument in all modes.
    Settings generalOptions = UrlTypeDetector.loadOptions( "CheckOptions", ((Persistent)config).getStorage(), true );
    
    if ( check )
    {
      // Check mode builds its settings purely from the command line; -template and -syncmapping
      // have no effect here.
      settings = DigesterArgumentBuilder.checkSettingsFromArgs( _options );
    } // if
    else
    {
      // optionally, apply general template
      
      try
      {
        // Stored generate options are loaded in every non-check mode: generate and refresh may
        // take a named template from them, and sync receives their settings as additional defaults
        // for the sync task.
        GenerateOptions generateOptions = new GenerateOptions();
        generateOptions.configureUnit( "GenerateOptions", ((Persistent)config).getStorage() );
        
        // A template applies only to generate or refresh and only when its name is not blank. An
        // unknown name yields null, which is turned into an exception so the shared catch reports
        // an invalid template and exits with status 1.
        if ( ( generate || refresh ) && ( template != null && !template.trim().isEmpty() ) )
        {
          settings = generateOptions.getTemplate( template );
          if ( settings == null ) throw new IllegalArgumentException();
          
          if ( verbose )
          {
            String message = MessageBundle.formatMessage( getClass(), "MSG_USING_TEMPLATE", new String [] { "(%name%)" }, new String [] { String.valueOf( template ) } );
            System.out.println( message );
          }
        }
        else if ( sync )
        {
          // In sync mode without a template the whole stored generate settings are kept as
          // additional, which is later handed to SynchronizeTask.
          additional = generateOptions.getSettings();
        }
      } // try
      catch ( Exception _e )
      {
        // Any exception in the block above, including loading the stored generate options, ends up
        // here and stops the run with status 1.
        System.err.println( MessageBundle.formatMessage( getClass(), "MSG_INVALID_TEMPLATE", new String [] { "(%name%)" }, new String [] { String.valueOf( template ) } ) );
        System.err.println( MessageBundle.getMessage( getClass(), "MSG_EXITING" ) );
        
        System.exit( 1 );
      } // catch
      
      // optionally, apply sync mapping
      
      if ( sync && ( mapping != null && !mapping.trim().isEmpty() ) )
      {
        try
        {
          // A stored sync mapping supplies the base settings and all mapping data: entries, target
          // sets, source and per-set generate templates with their refresh flags, and the flip
          // direction. Command-line sync options are applied on top afterwards. An unknown mapping
          // returns null and is reported as invalid, ending the run.
          SyncOptions syncOptions = new SyncOptions();
          syncOptions.configureUnit( "Sync", ((Persistent)config).getStorage() );
          
          settings = syncOptions.getMappingOptions( mapping );
          if ( settings == null ) throw new IllegalArgumentException();
          
          if ( verbose )
          {
            String message = MessageBundle.formatMessage( getClass(), "MSG_USING_MAPPING", new String [] { "(%name%)" }, new String [] { String.valueOf( mapping ) } );
            System.out.println( message );
          }
          
          entries = syncOptions.getEntries( mapping );
          targetSets = syncOptions.getTargetSets( mapping );
          sourceTemplate = syncOptions.getSourceTemplate( mapping );
          sourceRefresh = syncOptions.isSourceRefresh( mapping );
          targetTemplates = syncOptions.getTargetTemplates( mapping );
          targetRefresh = syncOptions.getTargetRefresh( mapping );
          flip = syncOptions.isFlipSourceTarget( mapping );
          flipSet = syncOptions.getFlipSet( mapping );
        } // try
        catch ( Exception _e )
        {
          System.err.println( MessageBundle.formatMessage( getClass(), "MSG_INVALID_MAPPING", new String [] { "(%name%)" }, new String [] { String.valueOf( mapping ) } ) );
          System.err.println( MessageBundle.getMessage( getClass(), "MSG_EXITING" ) );
          
          System.exit( 1 );
        } // catch
      }
      
      // finally, configure based on command line arguments
      
      if ( generate )
      {
        Hashtable generateAdditional = new Hashtable( 0 );
        
        // The builder starts from the template settings, or from null when no template was given,
        // and returns the settings to use. PGP keys and their URLs come back through
        // generateAdditional under "pgpkeys" and "pgpkeyurls", and are read only when that table
        // is not empty.
        settings = DigesterArgumentBuilder.applyGenerateArgs( _options, _additional, settings, generateAdditional, keyStore );
        if ( !generateAdditional.isEmpty() )
        {
          pgpKeys = (KeyPairInformation [])generateAdditional.get( "pgpkeys" );
          pgpKeyURLs = (Hashtable)generateAdditional.get( "pgpkeyurls" );
        }
      }
      else
      if ( refresh )
      {
        Hashtable generateAdditional = new Hashtable( 0 );
        
        // Same contract as the generate branch, using the refresh builder; keys found here feed
        // the same license and PGP checks below.
        settings = DigesterArgumentBuilder.applyRefreshArgs( _options, _additional, settings, generateAdditional, keyStore );
        if ( !generateAdditional.isEmpty() )
        {
          pgpKeys = (KeyPairInformation [])generateAdditional.get( "pgpkeys" );
          pgpKeyURLs = (Hashtable)generateAdditional.get( "pgpkeyurls" );
        }
      }
      else
      if ( sync )
      {
        Hashtable syncAdditional = new Hashtable( 0 );
        Vector directions = new Vector( 0 );
        
        // The sync builder fills directions with a flip set name when one was given, and
        // syncAdditional with the entry, target set and generate template data when the command
        // line supplied them.
        settings = DigesterArgumentBuilder.applySyncArgs( _options, _additional, settings, directions, syncAdditional );

        if ( !syncAdditional.isEmpty() )
        {
          // When syncAdditional is not empty, each mapping-derived value is replaced by its
          // command-line counterpart rather than merged; an empty source template name is
          // normalized to null so later tests treat it as absent.
          entries = (OrderedHashtable)syncAdditional.get( "entries" );
          targetSets = (Vector)syncAdditional.get( "targetsets" );
          sourceTemplate = (String)syncAdditional.get( "sourcetemplate" );
          if ( sourceTemplate.isEmpty() ) sourceTemplate = null;
          sourceRefresh = ((Boolean)syncAdditional.get( "sourcerefresh" )).booleanValue();
          targetTemplates = (Hashtable)syncAdditional.get( "targettemplates" );
          targetRefresh = (Hashtable)syncAdditional.get( "targetrefresh" );
        } // if
        // The first direction entry names the set to flip; flip is true only when such a name
        // exists.
        flipSet = !directions.isEmpty() ? (String)directions.elementAt( 0 ) : null;
        flip = ( flipSet != null );
      } // if
    } // else
    
    // Hands the bundle the options that are still in the table, after the removals above, together
    // with the possibly converted arguments.
    data.setArguments( _options, args );
    
     
    // for some operations a license key is required
    
    if ( pgpKeys.length >= 1 && !PGPKeyStore.isPGPEnabled() )
    {
      // Using PGP keys needs a license that enables PGP. Without it the license manager's message
      // for this product is printed and the run ends with status 1, before the general license
      // check.
      LicenseMessages  _license = _core.getLicenseManager();

      System.err.println( _license.getMessage( "COMMONS-0025", data.getProductName(), true ) );
      System.err.println( MessageBundle.getMessage( getClass(), "MSG_EXITING" ) );
      
      System.exit( 1 );
    }
    
    
    // validate the license
    
    License license = data.getLicense();
    
    // Only a license that has a key is tested for status: a status other than "OK" ends the run
    // with status 1. A license without a key passes this test and is then checked for an exceeded
    // evaluation period, which shows a notice here instead of exiting.
    if ( license.getKey() != null && !license.getStatus().equals( "OK" ) ) 
    {
      System.err.println( MessageBundle.getMessage( getClass(), "MSG_INVALID_LICENSE" ) );
      System.err.println( MessageBundle.getMessage( getClass(), "MSG_EXITING" ) );

      System.exit( 1 );
    }
    else if ( license.isEvaluationExceeded() )
    {
      TrialNotice.show( 30, data.getTrialHost(), null, null, "EvaluationExceeded" );
    }
    
    
    // check modes
    
    if ( calculateonly && ( check || refresh || sync ) )
    {
      // -calculateonly is accepted only together with -generate; combined with check, refresh or
      // sync the run ends with status 1.
      System.err.println( MessageBundle.getMessage( getClass(), "MSG_OP_MODE_CALC" ) );
      System.err.println( MessageBundle.getMessage( getClass(), "MSG_EXITING" ) );
      
      System.exit( 1 );
    }
    
    
    // check intermediates
    
    if ( ( generate || refresh ) && !intermediates.isEmpty() && !( intermediates.equals( "linear" ) || intermediates.equals( "exponential" ) ) )
    {
      // For generate or refresh, a given intermediates mode must match "linear" or "exponential"
      // exactly; "Linear" fails because the comparison is case-sensitive, while an empty value
      // passes.
      System.err.println( MessageBundle.getMessage( getClass(), "MSG_INTERMEDIATE_MODE" ) );
      System.err.println( MessageBundle.getMessage( getClass(), "MSG_EXITING" ) );
      
      System.exit( 1 );
    }
    
    
    // check algorithm or PGP key
    
    String [] algorithms = new String [] {};
    // pgp records whether PGP signatures take part; in generate and refresh it decides whether the
    // key table is printed.
    boolean pgp = false;
    
    // Sync mode skips this validation and keeps an empty algorithm list.
    if ( check || generate || refresh )
    {
      // Builds the algorithm list from the selected checkboxes in a fixed order, for example MD5
      // and SHA-256 selected give {"MD5", "SHA-256"}; this list is what the check task receives.
      algorithms = appendIfChecked( settings, "checkBoxMD2", algorithms, "MD2" );
      algorithms = appendIfChecked( settings, "checkBoxMD4", algorithms, "MD4" );
      algorithms = appendIfChecked( settings, "checkBoxMD5", algorithms, "MD5" );
      algorithms = appendIfChecked( settings, "checkBoxRIPEMD128", algorithms, "RIPEMD128" );
      algorithms = appendIfChecked( settings, "checkBoxRIPEMD160", algorithms, "RIPEMD160" );
      algorithms = appendIfChecked( settings, "checkBoxRIPEMD256", algorithms, "RIPEMD256" );
      algorithms = appendIfChecked( settings, "checkBoxRIPEMD320", algorithms, "RIPEMD320" );
      algorithms = appendIfChecked( settings, "checkBoxSHA1", algorithms, "SHA-1" );
      algorithms = appendIfChecked( settings, "checkBoxSHA224", algorithms, "SHA-224" );
      algorithms = appendIfChecked( settings, "checkBoxSHA256", algorithms, "SHA-256" );
      algorithms = appendIfChecked( settings, "checkBoxSHA384", algorithms, "SHA-384" );
      algorithms = appendIfChecked( settings, "checkBoxSHA512", algorithms, "SHA-512" );
      algorithms = appendIfChecked( settings, "checkBoxTiger", algorithms, "Tiger" );
      algorithms = appendIfChecked( settings, "checkBoxWhirlpool", algorithms, "Whirlpool" );
      
      if ( generate || refresh )
      {
        // Keys count only where the output options use them: standalone signatures need keys with
        // no digest files; per-file signatures need keys, digest files and per-target PGP; XML
        // signatures need keys, XML output per target or directory, and XML PGP.
        boolean _standalonePGP = ( pgpKeys.length >= 1 && settings.isSelected( "radioButtonNoFiles" ) );
        boolean _perFilePGP = ( pgpKeys.length >= 1 && settings.isSelected( "radioButtonFiles" ) && settings.isSelected( "checkBoxPGPTarget" ) );
        boolean _inXML = settings.isSelected( "radioButtonFiles" ) && ( settings.isSelected( "checkBoxXMLTarget" ) || settings.isSelected( "checkBoxXMLDir" ) );
        boolean _inXMLPGP = ( pgpKeys.length >= 1 && _inXML && settings.isSelected( "checkBoxXMLPGP" ) );
      
        // With no algorithm and none of the three PGP cases, there would be nothing to produce, so
        // the check below ends the run with status 1.
        pgp = _standalonePGP || _perFilePGP || _inXMLPGP;
        
        if ( algorithms.length == 0 && !pgp )
        {
          System.err.println( MessageBundle.getMessage( getClass(), "MSG_MISSING_ALGO_PGP" ) );
          System.err.println( MessageBundle.getMessage( getClass(), "MSG_EXITING" ) );
          
          System.exit( 1 );
        }
      }
      else
      {
        // In check mode no keys are required: PGP counts when signature files are checked, or when
        // XML files and their signatures are both checked.
        pgp = ( settings.isSelected( "checkBoxPGPExtension" ) || ( settings.isSelected( "checkBoxXMLExtension" ) && settings.isSelected( "checkBoxXMLPGP" ) ) );
        
        if ( algorithms.length == 0 && !pgp )
        {
          System.err.println( MessageBundle.getMessage( getClass(), "MSG_MISSING_ALGO_PGP" ) );
          System.err.println( MessageBundle.getMessage( getClass(), "MSG_EXITING" ) );
          
          System.exit( 1 );
        }
      }
    }
    
    
    // print summary
    
    if ( verbose )
    {
      // The download directory is shown quoted, or as an empty string when none was given.
      printOptions( settings, check, generate, refresh, sync, calculateonly, template, intermediates, mapping, flip, download, ( downloadDir != null ) ? PathUtils.quote( downloadDir.getAbsolutePath() ) : "" );
      
      if ( generate || refresh )
      {
        if ( pgp )
        {
          System.out.println( MessageBundle.getMessage( getClass(), "MSG_PGP_KEYS" ) + "\n" );
          
          // One row per key with the formatted key ID, the key's first user ID and its URL or "(no
          // URL)". A key that throws while being read is left out of the table without a message.
          Object [][] table = new Object [][] {};
          for ( int i = 0; i < pgpKeys.length; i++ )
          {
            try
            {
              String keyID = PgpKeyUtils.formatKeyId( pgpKeys[i].getKeyID() );
              String keyURL = MessageBundle.getMessage( getClass(), "MSG_PGP_NO_KEY_URL" );
              
              // The URL table is keyed by the formatted key ID, so the lookup uses the same
              // formatKeyId form as the row.
              if ( pgpKeyURLs != null && pgpKeyURLs.containsKey( keyID ) ) keyURL = (String)pgpKeyURLs.get( keyID );
              
              table = (Object [][])CommonUtils.append( table,  new Object [] { keyID, pgpKeys[i].getUserIDs()[0], keyURL } );
            }
            catch ( Exception _e )
            {
              
            }
          }
          System.out.println( TextUtils.formatTable( table, 3, null ) );
        }
      }
      else
      if ( sync )
      {
        // Target sets are copied into an array for display; with none, an empty array joins to ""
        // in the message and null is passed to formatEntries.
        String [] _targetSets = new String [] {};
        if ( targetSets != null && !targetSets.isEmpty() )
        {
          _targetSets = new String [targetSets.size()];  
          Utils.copyInto( targetSets, _targetSets );
        }
        
        String message = MessageBundle.formatMessage( getClass(), "MSG_TARGET_SETS", new String [] { "(%sets%)" }, new String [] { TextUtils.join( _targetSets, ", " ) } );
        System.out.println( message );
        
        // Entries, flip direction and generate templates are printed only when the run has
        // source/target entries.
        if ( entries != null && !entries.isEmpty() )
        {
          message = MessageBundle.getMessage( getClass(), "MSG_ENTRIES" );
          System.out.println( message );
          
          System.out.println( SyncOptions.formatEntries( entries, ( _targetSets.length >= 1 ) ? _targetSets : null ) );
          
          if ( flip )
          {
            message = MessageBundle.formatMessage( getClass(), "MSG_FLIP", new String [] { "(%name%)" }, new String [] { flipSet } );
            System.out.println( message );
          }
          
          String refreshMessage = MessageBundle.getMessage( getClass(), "MSG_GENTEMPLATE_REFRESH" );
          if ( sourceTemplate != null )
          {
            String _message = MessageBundle.formatMessage( getClass(), "MSG_GENTEMPLATE_SOURCE", new String [] { "(%name%)" }, new String [] { sourceTemplate } );
            if ( sourceRefresh ) _message += " " + refreshMessage;
          
            System.out.println( _message );
          }
          if ( targetTemplates != null )
          {
            // targetTemplates maps a target set name to its template name; a set is marked as
            // refresh mode only when targetRefresh holds true for that same name.
            Enumeration _en = targetTemplates.keys();
            while ( _en.hasMoreElements() )
            {
              String name = (String)_en.nextElement();
              
              String targetMessage = MessageBundle.formatMessage( getClass(), "MSG_GENTEMPLATE_TARGET", new String [] { "(%name%)", "(%set%)" }, new String [] { (String)targetTemplates.get( name ), name } );
              if ( targetRefresh != null && targetRefresh.containsKey( name ) && ((Boolean)targetRefresh.get( name )).booleanValue() ) targetMessage += " " + refreshMessage;
              
              System.out.println( targetMessage );
            }
          }
        }
      }
    }
    
    
    // run the task
    
    File [] sources = null;
    // sources and targets stay null in sync mode, where the sync task takes its files from the
    // entries instead.
    FileObject [] targets = null;
    Vector digestUrls = null;
    Vector targetUrls = null;
    Vector standaloneUrls = null;
    // The algorithm list validated above, passed unchanged to the check task.
    String [] selectedAlgorithms = algorithms;
    // Passed unchanged to the check and generate tasks as their cache maximum age;
    // collectFileObjects passes the same literal.
    long cacheMaxAge = 0xFFFF;
    // Shared between URL collection and the task; ordered by the VFS comparator so lookups by
    // FileObject work.
    TreeMap urls = new TreeMap( VFSUtils.getFileObjectComparator() );
    
    if ( check || generate || refresh )
    {
      Vector _sources = new Vector( 0 );
      Vector _targets = new Vector( 0 );
      // Splits declarations into local files and URLs, dropping duplicates and reporting names
      // that do not exist.
      addTargets( declarations, check, verbose, _sources, _targets );
      
      sources = new File [_sources.size()];
      Utils.copyInto( _sources, sources );
      
      // In check mode the local files are narrowed by the general check options before anything
      // else uses them.
      if ( check )
        sources = UrlTypeDetector.filterFiles( sources, generalOptions );
      
      targets = new FileObject [_targets.size()];
      Utils.copyInto( _targets, targets );
      
      // URL targets are only classified in check mode. With -download their content is read to
      // sort them into digest, target and standalone URLs; without it they are filtered by the
      // general check options and used directly.
      if ( check && !_targets.isEmpty() )
      {
        if ( download )
        {
          digestUrls = new Vector( 0 );
          targetUrls = new Vector( 0 );
          standaloneUrls = new Vector( 0 );
          
          // Runs a digest task synchronously to classify the URLs; the three vectors and urls are
          // filled before the check task is created.
          collectFileObjects( targets, verbose, failonerror, digestUrls, targetUrls, standaloneUrls, urls, settings, sources );
        }
        else
        {
          FileObject [] tmpDigestURLs = new FileObject [_targets.size()];
          Utils.copyInto( _targets, tmpDigestURLs );
          
          targets = UrlTypeDetector.filterUrls( generalOptions, tmpDigestURLs );
        }
      }
    } // if
    
    TaskMonitor monitor = new TaskMonitor();

    Task task = null;
    
    if ( check )
    {
      // In download mode the three collected lists become arrays, empty when a list was never
      // created because there were no URL targets; otherwise target and standalone arrays stay
      // null and the filtered targets serve as digest URLs.
      FileObject [] tmpTargets = null;
      FileObject [] tmpStandalones = null;
      
      FileObject [] tmpDigestURLs = null;
      if ( download )
      {
        tmpDigestURLs = new FileObject [( digestUrls != null ) ? digestUrls.size() : 0];
        if ( digestUrls != null ) Utils.copyInto( digestUrls, tmpDigestURLs );
        
        tmpTargets = new FileObject [( targetUrls != null ) ? targetUrls.size() : 0];
        if ( targetUrls != null ) Utils.copyInto( targetUrls, tmpTargets );
        
        tmpStandalones = new FileObject [( standaloneUrls != null ) ? standaloneUrls.size() : 0];
        if ( standaloneUrls != null ) Utils.copyInto( standaloneUrls, tmpStandalones );
      } // if
      else
      {
        tmpDigestURLs = targets;
      }
      
      // The check task receives the filtered local files, the URL arrays prepared above, the
      // algorithm list and the download settings, together with the key store for signature
      // checks.
      task = CheckRunner.createTask( null, sources, settings, null, null, true, failonerror, tmpDigestURLs, null, tmpTargets, null, tmpStandalones, selectedAlgorithms, urls, cacheMaxAge, download, downloadDir, overwrite, keyStore );
    } // if
    else if ( generate || refresh )
    {
      KeyPairInformation [] _pgpKeys = new KeyPairInformation [] {};
      if ( pgpKeys.length >= 1 )
      {
        // Each key from the arguments is looked up again in the key store by its formatted ID; a
        // key not found there is dropped, so the task may get fewer keys than were given.
        for ( int i = 0; i < pgpKeys.length; i++ )
        {
          KeyPairInformation _pgp = keyStore.findKey( PgpKeyUtils.formatKeyId( pgpKeys[i].getKeyID() ) );
          if ( _pgp != null ) _pgpKeys = (KeyPairInformation [])CommonUtils.append( _pgpKeys, _pgp );
        }
      }
      
      // Generate and refresh share one task type; the refresh flag selects the mode, and the
      // template name, general options and key URLs travel with it.
      task = GenerateTask.create( null, sources, template, settings, null, null, true, failonerror, refresh, generalOptions, targets, urls, cacheMaxAge, null, _pgpKeys, pgpKeyURLs, keyStore, null );
    } // if
    else if ( sync )
    {
      // Target sets go to the sync task as an array, or as null when neither mapping nor command
      // line named any.
      String [] tmpTargetSets = ( targetSets != null ) ? new String [targetSets.size()] : null;
      if ( targetSets != null ) Utils.copyInto( targetSets, tmpTargetSets );
      
      // The sync task gets the mapping name, entries, merged settings, the stored generate
      // settings as additional, and the source and per-set generate templates with their refresh
      // flags and flip direction.
      task = SynchronizeTask.create( null, mapping, entries, tmpTargetSets, settings, null, true, failonerror, generalOptions, null, null, additional, null, -1, sourceTemplate, sourceRefresh, targetTemplates, targetRefresh, flip, flipSet );
    } // if
    
    // task is never null here because exactly one mode passed the mode check and each branch
    // assigns it.
    monitor.poll( task );

    try
    {
      Vector bindings = task.getMessages();
      // printFrom prints the task's messages after the given index and returns the new position;
      // starting at -1 prints from the first message.
      int index = -1;
      while ( monitor.poll( task ) )
      {
        index = ConsoleOutput.printFrom( bindings, index );
        
        // Polls every 50 milliseconds while the monitor reports the task as running.
        Thread.sleep( 50l );
      }
      // A final pass prints messages added between the last poll and the task's end.
      ConsoleOutput.printFrom( bindings, index );
    }
    catch ( Exception _e )
    {
      
    }
    
    // The process ends with status 0 after the output loop, also when the loop left through an
    // exception, which the empty catch above ignores.
    System.exit( 0 );
  } // DigesterCLI

  
  /*
   * Sort the command line declarations into existing files and existing URLs.
   */
  private void addTargets (
      String []  declarations,
      boolean  checkmode,
      boolean  verbose,
      Vector  sources,
      Vector  urls            
  )
  {
    // Each declaration is handled on its own; unresolvable names are reported and skipped, so the
    // remaining ones are still used.
    for ( int i = 0; i < declarations.length; i++ )
    {
      // Each declaration is resolved both as a VFS URL across all protocols and as a local File.
      // The URL path is taken only when a URL object results and no local file of that name
      // exists, so an existing local path always wins.
      FileObject  url = VFSUtils.getURL( VFSLibSettings.getManagerAllProtocols(), declarations[i] );
      File  file = new File( declarations[i] );
      
      if ( url != null && !file.exists() )
      {
        if ( VFSUtils.exists( url, false ) )
        {
          // Vector.contains relies on FileObject equality, so a URL named twice is added once.
          if ( !urls.contains( url ) )
          {
            urls.addElement( url );
            if ( verbose )
            {
              // Display strings come from VFSUtils without credentials, so user and password parts
              // in a URL are not printed.
              String  message = MessageBundle.formatMessage( getClass(), "MSG_URL_ARG", new String [] { "(%url%)" }, new String [] { VFSUtils.getDisplayURIWithoutCredentials( url, null ) } );
              System.out.println( message );
            }
          }
        }
        else
        {
          String  message = MessageBundle.formatMessage( getClass(), "MSG_URL_EXIST_ERROR", new String [] { "(%url%)" }, new String [] { PathUtils.quote( String.valueOf( declarations[i] ) ) } );
          System.err.println( message );
        }
      }
      else
      {
        // A relative or missing path is retried under the working directory. With working
        // directory "/w", "a.txt" becomes "/w/a.txt"; a missing absolute "/x/y" becomes "/w//x/y",
        // and if that also does not exist the error names the original declaration.
        if ( !file.exists() || !file.isAbsolute() )
        {
          file = new File( System.getProperty( "user.dir" ) + File.separator + declarations[i] );
          
          if ( verbose )
          {
            String  message = MessageBundle.formatMessage( getClass(), "MSG_REL_TARGET", new String [] { "(%file%)" }, new String [] { PathUtils.quote( String.valueOf( file ) ) } );
            System.out.println( message );
          }
        }
        if ( file.exists() )
        {
          // Vector.contains compares File paths, so the same path named twice is added once.
          if ( !sources.contains( file ) )
          {
            sources.addElement( file );
            if ( verbose )
            {
              String  message = MessageBundle.formatMessage( getClass(), "MSG_FILE_ARG", new String [] { "(%file%)" }, new String [] { PathUtils.quote( String.valueOf( file ) ) } );
              System.out.println( message );
            }
          }
        }
        else
        {
          String  message = MessageBundle.formatMessage( getClass(), "MSG_TARGET_EXIST_ERROR", new String [] { "(%file%)" }, new String [] { PathUtils.quote( String.valueOf( declarations[i] ) ) } );
          System.err.println( message );
        }
      }
    }
  } // addTargets
  
  
  /*
   * Collect all digest, target and standalone URLs from a URL list by parsing the content.
   */
  private void collectFileObjects (
      FileObject []  targets,
      boolean  verbose,
      boolean  failonerror,
      Vector  digestUrls,
      Vector  targetUrls,
      Vector  standaloneUrls,
      TreeMap  urls,
      Settings  settings,
      File []  files                           
  )
  {
    // Uses the bundle's key store, the same one the constructor passes to the final task.
    PGPKeyStore keyStore = MessageBundle.getInstance().getKeyStore();

    // The check runner is built from the local files, settings and URL targets so the digest task
    // can classify URL content.
    CheckRunner check = CheckRunner.create( files, settings, null, null, null, failonerror, targets, IoSettings.getDefault(), urls, 0xFFFF, keyStore );

    TaskExecutor executor = TaskExecutor.create( null, null, null );
    // The task is registered with the executor and then run directly; its three result arrays are
    // read only after run returns.
    DigestTask task = new DigestTask( executor, targets, settings, check );
    executor.add( task );

    // this will be run in the context of the calling thread, so it is not truly concurrent!
    task.run();
    
    
    // Results are appended to the caller's vectors rather than replacing them, so the caller sees
    // them through the same objects it passed.
    FileObject []  _digestUrls = task.getDigestUrls();
    for ( int j = 0; j < _digestUrls.length; j++ ) digestUrls.addElement( _digestUrls[j] );
    FileObject []  _targetUrls = task.getTargetUrls();
    for ( int j = 0; j < _targetUrls.length; j++ ) targetUrls.addElement( _targetUrls[j] );
    FileObject []  _standaloneUrls = task.getStandaloneUrls();
    for ( int j = 0; j < _standaloneUrls.length; j++ ) standaloneUrls.addElement( _standaloneUrls[j] );
    
    // Verbose mode lists the collected URLs group by group, without credentials.
    if ( verbose )
    {
      if ( !digestUrls.isEmpty() )
      {
        for ( Iterator it = digestUrls.iterator(); it.hasNext(); )
        {
          FileObject  url = (FileObject)it.next();
          String message = MessageBundle.formatMessage( getClass(), "MSG_FOUND_DIGEST_URL", new String [] { "(%url%)" }, new String [] { VFSUtils.getDisplayURIWithoutCredentials( url, null ) } );
          System.out.println( message );
        }
      }
      
      if ( !targetUrls.isEmpty() )
      {
        for ( Iterator it = targetUrls.iterator(); it.hasNext(); )
        {
          FileObject  url = (FileObject)it.next();
          String message = MessageBundle.formatMessage( getClass(), "MSG_FOUND_TARGET_URL", new String [] { "(%url%)" }, new String [] { VFSUtils.getDisplayURIWithoutCredentials( url, null ) } );
          System.out.println( message );
        }
      }
            
      if ( !standaloneUrls.isEmpty() )
      {
        for ( Iterator it = standaloneUrls.iterator(); it.hasNext(); )
        {
          FileObject  url = (FileObject)it.next();
          String message = MessageBundle.formatMessage( getClass(), "MSG_FOUND_STANDALONE_URL", new String [] { "(%url%)" }, new String [] { VFSUtils.getDisplayURIWithoutCredentials( url, null ) } );
          System.out.println( message );
        }
      }
    } // if
  } // collectFileObjects
  
  
  private void printOptions (
      Settings settings,
      boolean check,
      boolean generate,
      boolean refresh,
      boolean sync,
      boolean calculateonly,
      String template,
      String intermediates,
      String mapping,
      boolean flip,
      boolean download,
      String downloaddir
  )
  {
    // Prints a two-column table of option names and effective values for the one active mode; the
    // constructor guarantees exactly one of the flags is true, so the table is always set. Values
    // come from settings, so they show the merged result of stored defaults and arguments.
    Object [][] table = null;
    if ( check )
    {
      System.out.println( MessageBundle.getMessage( getClass(), "MSG_CHECK_OPTIONS" ) + "\n" );
      
      // Check-mode rows: download and downloaddir come from the parameters, the rest from the
      // check settings keyed by their user-interface names.
      table = new Object [][] {
          { "check", Boolean.valueOf( check ) },
          { "checkbsd", Boolean.valueOf( settings.isSelected( "checkBoxBSDTarget" ) ) },
          { "checkgnu", Boolean.valueOf( settings.isSelected( "checkBoxGNUTarget" ) ) },
          { "checkintermediates", Boolean.valueOf( settings.isSelected( "checkBoxIntermediates" ) ) },
          { "checkpgp", Boolean.valueOf( settings.isSelected( "checkBoxPGPExtension" ) ) },
          { "checkxml", Boolean.valueOf( settings.isSelected( "checkBoxXMLExtension" ) ) },
          { "checkxmlpgp", Boolean.valueOf( settings.isSelected( "checkBoxXMLPGP" ) ) },
          { "download", Boolean.valueOf( download ) },
          { "downloaddir", downloaddir },
          { "extmd2", settings.getValue( "textFieldMD2", String.class ) },
          { "extmd4", settings.getValue( "textFieldMD4", String.class ) },
          { "extmd5", settings.getValue( "textFieldMD5", String.class ) },
          { "extpgp", settings.getValue( "textFieldPGPExtension", String.class ) },
          { "extripemd128", settings.getValue( "textFieldRIPEMD128", String.class ) },
          { "extripemd160", settings.getValue( "textFieldRIPEMD160", String.class ) },
          { "extripemd256", settings.getValue( "textFieldRIPEMD256", String.class ) },
          { "extripemd320", settings.getValue( "textFieldRIPEMD320", String.class ) },
          { "extsha1", settings.getValue( "textFieldSHA1", String.class ) },
          { "extsha224", settings.getValue( "textFieldSHA224", String.class ) },
          { "extsha256", settings.getValue( "textFieldSHA256", String.class ) },
          { "extsha384", settings.getValue( "textFieldSHA384", String.class ) },
          { "extsha512", settings.getValue( "textFieldSHA512", String.class ) },
          { "exttiger", settings.getValue( "textFieldTiger", String.class ) },
          { "extwhirlpool", settings.getValue( "textFieldWhirlpool", String.class ) },
          { "extxml", settings.getValue( "textFieldXMLExtension", String.class ) },
          { "ignoreregex", settings.getValue( "textFieldIgnore", String.class ) },
          { "includeregex", settings.getValue( "textFieldInclude", String.class ) },
          { "md2", Boolean.valueOf( settings.isSelected( "checkBoxMD2" ) ) },
          { "md4", Boolean.valueOf( settings.isSelected( "checkBoxMD4" ) ) },
          { "md5", Boolean.valueOf( settings.isSelected( "checkBoxMD5" ) ) },
          { "overwrite", Boolean.valueOf( settings.isSelected( "checkBoxOverwrite" ) ) },
          { "pgpkeydownload", Boolean.valueOf( settings.isSelected( "radioButtonPGPKeyDownload" ) ) },
          { "pgpkeyignore", Boolean.valueOf( settings.isSelected( "radioButtonPGPKeyIgnore" ) ) },
          { "pgpkeyinstall", Boolean.valueOf( settings.isSelected( "checkBoxPGPKeyInstall" ) ) },
          { "ripemd128", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD128" ) ) },
          { "ripemd160", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD160" ) ) },
          { "ripemd256", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD256" ) ) },
          { "ripemd320", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD320" ) ) },
          { "sha1", Boolean.valueOf( settings.isSelected( "checkBoxSHA1" ) ) },
          { "sha224", Boolean.valueOf( settings.isSelected( "checkBoxSHA224" ) ) },
          { "sha256", Boolean.valueOf( settings.isSelected( "checkBoxSHA256" ) ) },
          { "sha384", Boolean.valueOf( settings.isSelected( "checkBoxSHA384" ) ) },
          { "sha512", Boolean.valueOf( settings.isSelected( "checkBoxSHA512" ) ) },
          { "stoponmismatch", Boolean.valueOf( settings.isSelected( "checkBoxMismatch" ) ) },
          { "subdirectories", Boolean.valueOf( settings.isSelected( "checkBoxSubdirs" ) ) },
          { "tiger", Boolean.valueOf( settings.isSelected( "checkBoxTiger" ) ) },
          { "verbose", Boolean.valueOf( settings.isSelected( "checkBoxVerbose" ) ) },
          { "whirlpool", Boolean.valueOf( settings.isSelected( "checkBoxWhirlpool" ) ) }
      };
    }
    else if ( generate )
    {
      System.out.println( MessageBundle.getMessage( getClass(), "MSG_GENERATE_OPTIONS" ) + "\n" );

      // Generate-mode rows; the linear and exponential intermediate limits are shown as raw
      // values, and the PGP format shows "ASCII" or the localized word for binary.
      table = new Object [][] {
        { "generate", Boolean.valueOf( generate ) },
        { "bsdperdirectory", Boolean.valueOf( settings.isSelected( "checkBoxBSDDir" ) ) },
        { "bsdpertarget", Boolean.valueOf( settings.isSelected( "checkBoxBSDTarget" ) ) },
        { "calculateonly", Boolean.valueOf( calculateonly ) },
        { "exponentialstart", settings.getValue( "comboBoxExpStarting", String.class ) },
        { "extmd2", settings.getValue( "textFieldMD2", String.class ) },
        { "extmd4", settings.getValue( "textFieldMD4", String.class ) },
        { "extmd5", settings.getValue( "textFieldMD5", String.class ) },
        { "extpgp", settings.getValue( "textFieldPGPExtension", String.class ) },
        { "extripemd128", settings.getValue( "textFieldRIPEMD128", String.class ) },
        { "extripemd160", settings.getValue( "textFieldRIPEMD160", String.class ) },
        { "extripemd256", settings.getValue( "textFieldRIPEMD256", String.class ) },
        { "extripemd320", settings.getValue( "textFieldRIPEMD320", String.class ) },
        { "extsha1", settings.getValue( "textFieldSHA1", String.class ) },
        { "extsha224", settings.getValue( "textFieldSHA224", String.class ) },
        { "extsha256", settings.getValue( "textFieldSHA256", String.class ) },
        { "extsha384", settings.getValue( "textFieldSHA384", String.class ) },
        { "extsha512", settings.getValue( "textFieldSHA512", String.class ) },
        { "exttiger", settings.getValue( "textFieldTiger", String.class ) },
        { "extwhirlpool", settings.getValue( "textFieldWhirlpool", String.class ) },
        { "extxml", settings.getValue( "textFieldXMLExtension", String.class ) },
        { "gnuperdirectory", Boolean.valueOf( settings.isSelected( "checkBoxGNUDir" ) ) },
        { "gnupertarget", Boolean.valueOf( settings.isSelected( "checkBoxGNUTarget" ) ) },
        { "hexcase", settings.getValue( "comboBoxHexCase", String.class ) },
        { "ignoredigests", Boolean.valueOf( settings.isSelected( "checkBoxIgnoreDigests" ) ) },
        { "ignoreregex", settings.getValue( "textFieldIgnore", String.class ) },
        { "includeregex", settings.getValue( "textFieldInclude", String.class ) },            
        { "maxintermediates (linear)", settings.getRawValue( "textFieldLinearMax" ) },
        { "maxintermediates (exponential)", settings.getRawValue( "textFieldExpMax" ) },
        { "md2", Boolean.valueOf( settings.isSelected( "checkBoxMD2" ) ) },
        { "md4", Boolean.valueOf( settings.isSelected( "checkBoxMD4" ) ) },
        { "md5", Boolean.valueOf( settings.isSelected( "checkBoxMD5" ) ) },
        { "overwrite", Boolean.valueOf( settings.isSelected( "checkBoxOverwrite" ) ) },
        { "pgpformat", ( settings.isSelected( "radioButtonPGPASCII" ) ) ? "ASCII" : MessageBundle.getMessage( getClass(), "MSG_PGP_FORMAT_BINARY" ) },
        { "pgppertarget", Boolean.valueOf( settings.isSelected( "checkBoxPGPTarget" ) ) },            
        { "pgpversion", settings.getValue( "textFieldPGPVersion", String.class ) },
        { "ripemd128", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD128" ) ) },
        { "ripemd160", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD160" ) ) },
        { "ripemd256", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD256" ) ) },
        { "ripemd320", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD320" ) ) },
        { "sha1", Boolean.valueOf( settings.isSelected( "checkBoxSHA1" ) ) },
        { "sha224", Boolean.valueOf( settings.isSelected( "checkBoxSHA224" ) ) },
        { "sha256", Boolean.valueOf( settings.isSelected( "checkBoxSHA256" ) ) },
        { "sha384", Boolean.valueOf( settings.isSelected( "checkBoxSHA384" ) ) },
        { "sha512", Boolean.valueOf( settings.isSelected( "checkBoxSHA512" ) ) },            
        { "subdirectories", Boolean.valueOf( settings.isSelected( "checkBoxSubdirs" ) ) },            
        { "summaryfile", settings.getValue( "textFieldSummary", String.class ) },
        { "template", ( template != null ) ? template : "" },            
        { "tiger", Boolean.valueOf( settings.isSelected( "checkBoxTiger" ) ) },
        { "timestamp", Boolean.valueOf( settings.isSelected( "checkBoxTimestamp" ) ) },
        { "verbose", Boolean.valueOf( settings.isSelected( "checkBoxVerbose" ) ) },
        { "whirlpool", Boolean.valueOf( settings.isSelected( "checkBoxWhirlpool" ) ) },
        { "xmlabsolutepaths", Boolean.valueOf( settings.isSelected( "checkBoxAbsPath" ) ) },
        { "xmladdurls", Boolean.valueOf( settings.isSelected( "checkBoxURL" ) ) },
        { "xmlcomment", settings.getValue( "textFieldXMLComment", String.class ) },
        { "xmldigestformat", settings.getValue( "comboBoxDigestFormat", String.class ) },
        { "xmlintermediates", ( intermediates.isEmpty() ) ? "(none)" : intermediates },
        { "xmllinearevery", settings.getValue( "textFieldLinearBytes", String.class ) },
        { "xmlperdirectory", Boolean.valueOf( settings.isSelected( "checkBoxXMLDir" ) ) },
        { "xmlpertarget", Boolean.valueOf( settings.isSelected( "checkBoxXMLTarget" ) ) },
        { "xmlpgp", Boolean.valueOf( settings.isSelected( "checkBoxXMLPGP" ) ) },
        { "xmlpgpkeyid", Boolean.valueOf( settings.isSelected( "checkBoxXMLPGPID" ) ) },
        { "xmlpgpkeyname", Boolean.valueOf( settings.isSelected( "checkBoxXMLPGPName" ) ) },
        { "xmlpgpkeyemail", Boolean.valueOf( settings.isSelected( "checkBoxXMLPGPeMail" ) ) },
        { "xmlpgpkeyurl", Boolean.valueOf( settings.isSelected( "checkBoxXMLPGPURL" ) ) },
        { "xmlurl", settings.getValue( "textFieldURL", String.class ) },
      };
    }
    else if ( refresh )
    {
      System.out.println( MessageBundle.getMessage( getClass(), "MSG_REFRESH_OPTIONS" ) + "\n" );
      
      // Refresh-mode rows: the generate rows without calculateonly, plus the refresh-only options
      // that decide which existing digests are reused or removed.
      table = new Object [][] {
        { "refresh", Boolean.valueOf( refresh ) },
        { "bsdperdirectory", Boolean.valueOf( settings.isSelected( "checkBoxBSDDir" ) ) },
        { "bsdpertarget", Boolean.valueOf( settings.isSelected( "checkBoxBSDTarget" ) ) },
        { "exponentialstart", settings.getValue( "comboBoxExpStarting", String.class ) },
        { "extmd2", settings.getValue( "textFieldMD2", String.class ) },
        { "extmd4", settings.getValue( "textFieldMD4", String.class ) },
        { "extmd5", settings.getValue( "textFieldMD5", String.class ) },
        { "extpgp", settings.getValue( "textFieldPGPExtension", String.class ) },
        { "extripemd128", settings.getValue( "textFieldRIPEMD128", String.class ) },
        { "extripemd160", settings.getValue( "textFieldRIPEMD160", String.class ) },
        { "extripemd256", settings.getValue( "textFieldRIPEMD256", String.class ) },
        { "extripemd320", settings.getValue( "textFieldRIPEMD320", String.class ) },
        { "extsha1", settings.getValue( "textFieldSHA1", String.class ) },
        { "extsha224", settings.getValue( "textFieldSHA224", String.class ) },
        { "extsha256", settings.getValue( "textFieldSHA256", String.class ) },
        { "extsha384", settings.getValue( "textFieldSHA384", String.class ) },
        { "extsha512", settings.getValue( "textFieldSHA512", String.class ) },
        { "exttiger", settings.getValue( "textFieldTiger", String.class ) },
        { "extwhirlpool", settings.getValue( "textFieldWhirlpool", String.class ) },
        { "extxml", settings.getValue( "textFieldXMLExtension", String.class ) },
        { "gnuperdirectory", Boolean.valueOf( settings.isSelected( "checkBoxGNUDir" ) ) },
        { "gnupertarget", Boolean.valueOf( settings.isSelected( "checkBoxGNUTarget" ) ) },
        { "hexcase", settings.getValue( "comboBoxHexCase", String.class ) },
        { "ignoredigests", Boolean.valueOf( settings.isSelected( "checkBoxIgnoreDigests" ) ) },
        { "ignoreregex", settings.getValue( "textFieldIgnore", String.class ) },
        { "includeregex", settings.getValue( "textFieldInclude", String.class ) },            
        { "maxintermediates (linear)", settings.getRawValue( "textFieldLinearMax" ) },
        { "maxintermediates (exponential)", settings.getRawValue( "textFieldExpMax" ) },
        { "md2", Boolean.valueOf( settings.isSelected( "checkBoxMD2" ) ) },
        { "md4", Boolean.valueOf( settings.isSelected( "checkBoxMD4" ) ) },
        { "md5", Boolean.valueOf( settings.isSelected( "checkBoxMD5" ) ) },
        { "overwrite", Boolean.valueOf( settings.isSelected( "checkBoxOverwrite" ) ) },
        { "pgpformat", ( settings.isSelected( "radioButtonPGPASCII" ) ) ? "ASCII" : MessageBundle.getMessage( getClass(), "MSG_PGP_FORMAT_BINARY" ) },
        { "pgppertarget", Boolean.valueOf( settings.isSelected( "checkBoxPGPTarget" ) ) },
        { "pgpversion", settings.getValue( "textFieldPGPVersion", String.class ) },
        { "refreshallformats", Boolean.valueOf( settings.isSelected( "radioButtonRefreshAllFormats" ) ) },
        { "refreshremoveother", Boolean.valueOf( settings.isSelected( "checkBoxRefreshRemoveOther" ) ) },
        { "refreshremoveartifacts", Boolean.valueOf( settings.isSelected( "checkBoxRefreshRemoveArtifacts" ) ) },
        { "refreshignoremissing", Boolean.valueOf( settings.isSelected( "checkBoxRefreshIgnoreMissing" ) ) },
        { "refreshgnubsdtimestamp", Boolean.valueOf( settings.isSelected( "checkBoxSkipTimestampGNUBSD" ) ) },
        { "refreshpgptimestamp", Boolean.valueOf( settings.isSelected( "checkBoxSkipTimestampPGP" ) ) },
        { "refreshxmltimestamp", Boolean.valueOf( settings.isSelected( "checkBoxSkipTimestampXML" ) ) },
        { "refreshxmlentryfilesize", Boolean.valueOf( settings.isSelected( "checkBoxSkipEntrySizeXML" ) ) },
        { "refreshxmlentrytimestamp", Boolean.valueOf( settings.isSelected( "checkBoxSkipEntryTimestampXML" ) ) },
        { "ripemd128", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD128" ) ) },
        { "ripemd160", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD160" ) ) },
        { "ripemd256", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD256" ) ) },
        { "ripemd320", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD320" ) ) },
        { "sha1", Boolean.valueOf( settings.isSelected( "checkBoxSHA1" ) ) },
        { "sha224", Boolean.valueOf( settings.isSelected( "checkBoxSHA224" ) ) },
        { "sha256", Boolean.valueOf( settings.isSelected( "checkBoxSHA256" ) ) },
        { "sha384", Boolean.valueOf( settings.isSelected( "checkBoxSHA384" ) ) },
        { "sha512", Boolean.valueOf( settings.isSelected( "checkBoxSHA512" ) ) },            
        { "subdirectories", Boolean.valueOf( settings.isSelected( "checkBoxSubdirs" ) ) },            
        { "summaryfile", settings.getValue( "textFieldSummary", String.class ) },
        { "template", ( template != null ) ? template : "" },            
        { "tiger", Boolean.valueOf( settings.isSelected( "checkBoxTiger" ) ) },
        { "timestamp", Boolean.valueOf( settings.isSelected( "checkBoxTimestamp" ) ) },
        { "verbose", Boolean.valueOf( settings.isSelected( "checkBoxVerbose" ) ) },
        { "whirlpool", Boolean.valueOf( settings.isSelected( "checkBoxWhirlpool" ) ) },
        { "xmlabsolutepaths", Boolean.valueOf( settings.isSelected( "checkBoxAbsPath" ) ) },
        { "xmladdurls", Boolean.valueOf( settings.isSelected( "checkBoxURL" ) ) },
        { "xmlcomment", settings.getValue( "textFieldXMLComment", String.class ) },
        { "xmldigestformat", settings.getValue( "comboBoxDigestFormat", String.class ) },
        { "xmlintermediates", ( intermediates.isEmpty() ) ? "(none)" : intermediates },
        { "xmllinearevery", settings.getValue( "textFieldLinearBytes", String.class ) },
        { "xmlperdirectory", Boolean.valueOf( settings.isSelected( "checkBoxXMLDir" ) ) },
        { "xmlpertarget", Boolean.valueOf( settings.isSelected( "checkBoxXMLTarget" ) ) },
        { "xmlpgp", Boolean.valueOf( settings.isSelected( "checkBoxXMLPGP" ) ) },
        { "xmlpgpkeyid", Boolean.valueOf( settings.isSelected( "checkBoxXMLPGPID" ) ) },
        { "xmlpgpkeyname", Boolean.valueOf( settings.isSelected( "checkBoxXMLPGPName" ) ) },
        { "xmlpgpkeyemail", Boolean.valueOf( settings.isSelected( "checkBoxXMLPGPeMail" ) ) },
        { "xmlpgpkeyurl", Boolean.valueOf( settings.isSelected( "checkBoxXMLPGPURL" ) ) },
        { "xmlurl", settings.getValue( "textFieldURL", String.class ) },
      };
    }
    else if ( sync )
    {
      System.out.println( MessageBundle.getMessage( getClass(), "MSG_SYNC_OPTIONS" ) + "\n" );

      // Sync-mode rows; flip and syncmapping come from the parameters, the rest from the merged
      // sync settings.
      table = new Object [][] {
        { "sync", Boolean.valueOf( sync ) },
        { "bsdperdirectory", Boolean.valueOf( settings.isSelected( "checkBoxBSDDir" ) ) },
        { "bsdpertarget", Boolean.valueOf( settings.isSelected( "checkBoxBSDTarget" ) ) },
        { "flipsourcetarget", Boolean.valueOf( flip ) },            
        { "gnuperdirectory", Boolean.valueOf( settings.isSelected( "checkBoxGNUDir" ) ) },
        { "gnupertarget", Boolean.valueOf( settings.isSelected( "checkBoxGNUTarget" ) ) },
        { "ignoreregex", settings.getValue( "textFieldIgnore", String.class ) },
        { "includeregex", settings.getValue( "textFieldInclude", String.class ) },            
        { "md2", Boolean.valueOf( settings.isSelected( "checkBoxMD2" ) ) },
        { "md4", Boolean.valueOf( settings.isSelected( "checkBoxMD4" ) ) },
        { "md5", Boolean.valueOf( settings.isSelected( "checkBoxMD5" ) ) },
        { "optdigest", Boolean.valueOf( settings.isSelected( "checkBoxDigests" ) ) },
        { "optfilesize", Boolean.valueOf( settings.isSelected( "checkBoxFileSizes" ) ) },            
        { "optintermediate", Boolean.valueOf( settings.isSelected( "checkBoxIntermediates" ) ) },
        { "optpgpsig", Boolean.valueOf( settings.isSelected( "checkBoxSignatures" ) ) },
        { "opttimestamp", Boolean.valueOf( settings.isSelected( "checkBoxTimestamps" ) ) },
        { "optxmlentryfilesize", Boolean.valueOf( settings.isSelected( "checkBoxXMLFileSizes" ) ) },
        { "optxmlentrytimestamp", Boolean.valueOf( settings.isSelected( "checkBoxXMLTimestamps" ) ) },
        { "overwrite", Boolean.valueOf( settings.isSelected( "checkBoxOverwrite" ) ) },
        { "pgppertarget", Boolean.valueOf( settings.isSelected( "checkBoxPGPTarget" ) ) },
        { "ripemd128", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD128" ) ) },
        { "ripemd160", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD160" ) ) },
        { "ripemd256", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD256" ) ) },
        { "ripemd320", Boolean.valueOf( settings.isSelected( "checkBoxRIPEMD320" ) ) },
        { "sha1", Boolean.valueOf( settings.isSelected( "checkBoxSHA1" ) ) },
        { "sha224", Boolean.valueOf( settings.isSelected( "checkBoxSHA224" ) ) },
        { "sha256", Boolean.valueOf( settings.isSelected( "checkBoxSHA256" ) ) },
        { "sha384", Boolean.valueOf( settings.isSelected( "checkBoxSHA384" ) ) },
        { "sha512", Boolean.valueOf( settings.isSelected( "checkBoxSHA512" ) ) },            
        { "sourcetimestamp", Boolean.valueOf( settings.isSelected( "checkBoxApplySourceTimestamps" ) ) },
        { "subdirectories", Boolean.valueOf( settings.isSelected( "checkBoxSubdirs" ) ) },            
        { "syncgnubsdtimestamp", Boolean.valueOf( settings.isSelected( "checkBoxTimestampGNUBSD" ) ) },
        { "syncmapping", ( mapping != null ) ? mapping : "" },            
        { "syncpgptimestamp", Boolean.valueOf( settings.isSelected( "checkBoxTimestampPGP" ) ) },
        { "syncxmlentryfilesize", Boolean.valueOf( settings.isSelected( "checkBoxEntrySizeXML" ) ) },
        { "syncxmlentrytimestamp", Boolean.valueOf( settings.isSelected( "checkBoxEntryTimestampXML" ) ) },
        { "syncxmltimestamp", Boolean.valueOf( settings.isSelected( "checkBoxTimestampXML" ) ) },
        { "tiger", Boolean.valueOf( settings.isSelected( "checkBoxTiger" ) ) },            
        { "transferall", Boolean.valueOf( settings.isSelected( "radioButtonTransferAll" ) ) },
        { "verbose", Boolean.valueOf( settings.isSelected( "checkBoxVerbose" ) ) },            
        { "whirlpool", Boolean.valueOf( settings.isSelected( "checkBoxWhirlpool" ) ) },
        { "xmlperdirectory", Boolean.valueOf( settings.isSelected( "checkBoxXMLDir" ) ) },
        { "xmlpertarget", Boolean.valueOf( settings.isSelected( "checkBoxXMLTarget" ) ) },
      };
    }
    System.out.println( TextUtils.formatTable( table, 3, null ) );
  } // printOptions
  
  /**
   * Returns a new array with the algorithm appended when the checkbox key is selected, otherwise
   * the same array; callers must keep the returned array.
   */
  private static String [] appendIfChecked (
      Settings settings,
      String  key,
      String [] array,
      String  algorithm
  )
  {
    if ( settings.isSelected( key ) ) array = (String [])CommonUtils.append( array, algorithm );
    
    return array;
  } // appendIfChecked
  
  
  /*
   * Print program usage or version and exit, if requested.
   */
  private static void handleHelpAndVersion (
      Hashtable  options,
      String [] args
  )
  {
    // Help takes precedence over version when both are given; either path exits with status 0
    // without running a task.
    if ( options.containsKey( "-help" ) || options.containsKey( "-?" ) )
    {
      // The word after -help or -? picks a mode. "-? sync" prints only the sync options, and any
      // other word or none prints the full usage.
      String  operationMode = ( options.containsKey( "-help" ) ) ? ArgumentTools.getValueAfter( args, "-help" ) : ArgumentTools.getValueAfter( args, "-?" );
      if ( operationMode != null && ( operationMode.equals( "check" ) || operationMode.equals( "generate" ) || operationMode.equals( "refresh" ) || operationMode.equals( "sync" ) ) )
      {
        printModeHelp( operationMode );
        printCopyright();
        System.out.println();
        
        System.exit( 0 );
      }
      
      printUsage();
      printCopyright();
      System.out.println();
      
      System.exit( 0 );
    }
    if ( options.containsKey( "-version" ) )
    {
      System.out.println();
      printVersion();
      System.out.println();
      printCopyright();
      System.out.println();
      
      System.exit( 0 );
    }
  } // handleHelpAndVersion
  
  
  /*
   * Print program version.
   */
  private static void printVersion()
  {
    // Prints the full version string on its own.
    System.out.println( getFullVersion() );
  }
  
  /**
   * Combines the class name, version, build number and build date, for example "DigesterCLI 2.1.0
   * Build 123 (yyyy-MM-dd)".
   */
  public static String getFullVersion()
  {
    ProductInfo productInfo = MessageBundle.getInstance().getProductInfo();
    
    String version = productInfo.getVersion();
    String build = productInfo.getBuild();
    Date date = productInfo.getBuildDate();
    
    // An English locale keeps the date digits and format independent of the platform's default
    // locale; FieldPosition(0) is required by the format call and its result is not used.
    SimpleDateFormat  dateFormat = new SimpleDateFormat( "yyyy-MM-dd", new Locale( "en" ) );
    StringBuffer  buffer = new StringBuffer( 0 );
    dateFormat.format( date, buffer, new FieldPosition( 0 ) );
    
    String dateString = buffer.toString();

    return DigesterCLI.class.getSimpleName() + " " + version + " Build " + build + " (" + dateString + ")";
  }
  
  /**
   * Class name and version only, without build details.
   */
  public static String getShortVersion()
  {
    ProductInfo productInfo = MessageBundle.getInstance().getProductInfo();
    
    String version = productInfo.getVersion();

    return DigesterCLI.class.getSimpleName() + " " + version;
  }
  
  /**
   * Build number and build date in the same yyyy-MM-dd form as getFullVersion.
   */
  public static String getBuildInfo()
  {
    ProductInfo productInfo = MessageBundle.getInstance().getProductInfo();
    
    String build = productInfo.getBuild();
    Date date = productInfo.getBuildDate();
    
    SimpleDateFormat  dateFormat = new SimpleDateFormat( "yyyy-MM-dd", new Locale( "en" ) );
    StringBuffer  buffer = new StringBuffer( 0 );
    dateFormat.format( date, buffer, new FieldPosition( 0 ) );
    
    String dateString = buffer.toString();

    return "Build " + build + " (" + dateString + ")";
  }
  
  public static void printCopyright()
  {
    String copyright = MessageBundle.getInstance().getProductInfo().getCopyright();

    System.out.println( copyright );    
  }
  
  
  /*
   * Print program usage.
   */
  public static void printUsage()
  {
    System.out.println( getUsage() );
  }
  
  /**
   * The USAGE text with every %name% replaced by the lowercase class name, "digestercli".
   */
  public static String getUsage()
  {
    return MessageBundle.getMessage( DigesterCLI.class, "USAGE" ).replaceAll( "(%name%)", DigesterCLI.class.getSimpleName().toLowerCase() );
  }
  
  
  /*
   * Print subset of program usage for one mode only.
   */
  public static void printModeHelp (
      String mode
  )
  {
    // Help descriptions come from the USAGE text itself, so each mode's help always matches the
    // full usage wording.
    OrderedHashtable _options = parseUsageOptions();
    
    StringBuilder  builder = new StringBuilder( 0 );
    Formatter  formatter = new Formatter( builder );
    
    
    // Check-mode option names in display order; the lists below are those for the other modes.
    String [] _common = new String [] {
        "check",
        "checkbsd",
        "checkgnu",
        "checkintermediates",
        "checkpgp",
        "checkxml",
        "checkxmlpgp",
        "download",
        "downloaddir",
        "extmd2",
        "extmd4",
        "extmd5",
        "extpgp",
        "extripemd128",
        "extripemd160",
        "extripemd256",
        "extripemd320",
        "extsha1",
        "extsha224",
        "extsha256",
        "extsha384",
        "extsha512",
        "exttiger",
        "extwhirlpool",
        "extxml",
        "ignoreregex",
        "includeregex",
        "md2",
        "md4",
        "md5",
        "overwrite",
        "pgpkeydownload",
        "pgpkeyignore",
        "pgpkeyinstall",
        "ripemd128",
        "ripemd160",
        "ripemd256",
        "ripemd320",
        "sha1",
        "sha224",
        "sha256",
        "sha384",
        "sha512",
        "stoponmismatch",
        "subdirectories",
        "tiger",
        "verbose",
        "whirlpool"            
    };
    
    String[] options = null;
    if ( mode.equals( "check" ) )
    {
      // The check list is used directly; since this array is built anew on each call, the
      // placeholder names written into it below change nothing else.
      options = _common;
    }
    else if ( mode.equals( "generate" ) )
    {
      options = new String [] {
          "generate",
          "bsdperdirectory",
          "bsdpertarget",
          "calculateonly",
          "exponentialstart",
          "extmd2",
          "extmd4",
          "extmd5",
          "extpgp",
          "extripemd128",
          "extripemd160",
          "extripemd256",
          "extripemd320",
          "extsha1",
          "extsha224",
          "extsha256",
          "extsha384",
          "extsha512",
          "exttiger",
          "extwhirlpool",
          "extxml",
          "gnuperdirectory",
          "gnupertarget",
          "hexcase",
          "ignoredigests",
          "ignoreregex",
          "includeregex",
          "maxintermediates",
          "md2",
          "md4",
          "md5",
          "overwrite",
          "pgpformat",
          "pgpkey",
          "pgppertarget",
          "pgpversion",
          "ripemd128",
          "ripemd160",
          "ripemd256",
          "ripemd320",
          "sha1",
          "sha224",
          "sha256",
          "sha384",
          "sha512",
          "subdirectories",
          "summaryfile",
          "template",
          "tiger",
          "timestamp",
          "verbose",
          "whirlpool",
          "xmlabsolutepaths",
          "xmladdurls",
          "xmlcomment",
          "xmldigestformat",
          "xmlintermediates",
          "xmllinearevery",
          "xmlperdirectory",
          "xmlpertarget",
          "xmlpgp",
          "xmlpgpkeyid",
          "xmlpgpkeyname",
          "xmlpgpkeyemail",
          "xmlpgpkeyurl",
          "xmlurl"
      };
    }
    else if ( mode.equals( "refresh" ) )
    {
      options = new String [] {
          "refresh",
          "bsdperdirectory",
          "bsdpertarget",
          "exponentialstart",
          "extmd2",
          "extmd4",
          "extmd5",
          "extpgp",
          "extripemd128",
          "extripemd160",
          "extripemd256",
          "extripemd320",
          "extsha1",
          "extsha224",
          "extsha256",
          "extsha384",
          "extsha512",
          "exttiger",
          "extwhirlpool",
          "extxml",
          "gnuperdirectory",
          "gnupertarget",
          "hexcase",
          "ignoredigests",
          "ignoreregex",
          "includeregex",
          "maxintermediates",
          "md2",
          "md4",
          "md5",
          "overwrite",
          "pgpformat",
          "pgpkey",
          "pgppertarget",
          "pgpversion",
          "refreshallformats",            
          "refreshremoveother",
          "refreshremoveartifacts",
          "refreshignoremissing",
          "refreshgnubsdtimestamp",
          "refreshpgptimestamp",
          "refreshxmltimestamp",
          "refreshxmlentryfilesize",
          "refreshxmlentrytimestamp",
          "ripemd128",
          "ripemd160",
          "ripemd256",
          "ripemd320",
          "sha1",
          "sha224",
          "sha256",
          "sha384",
          "sha512",
          "subdirectories",
          "summaryfile",
          "template",
          "tiger",
          "timestamp",
          "verbose",
          "whirlpool",
          "xmlabsolutepaths",
          "xmladdurls",
          "xmlcomment",
          "xmldigestformat",
          "xmlintermediates",
          "xmllinearevery",
          "xmlperdirectory",
          "xmlpertarget",
          "xmlpgp",
          "xmlpgpkeyid",
          "xmlpgpkeyname",
          "xmlpgpkeyemail",
          "xmlpgpkeyurl",
          "xmlurl"
      };
    }
    else if ( mode.equals( "sync" ) )
    {
      options = new String [] {
          "sync",
          "bsdperdirectory",
          "bsdpertarget",
          "flipsourcetarget",
          "gensrctemplate",
          "gensrctemplaterefresh",
          "gentemplate",
          "gentemplaterefresh",
          "gnuperdirectory",
          "gnupertarget",
          "ignoreregex",
          "includeregex",
          "md2",
          "md4",
          "md5",
          "optdigest",
          "optfilesize",
          "optintermediate",
          "optpgpsig",
          "opttimestamp",
          "optxmlentryfilesize",
          "optxmlentrytimestamp",
          "overwrite",
          "pgppertarget",
          "ripemd128",
          "ripemd160",
          "ripemd256",
          "ripemd320",
          "sha1",
          "sha224",
          "sha256",
          "sha384",
          "sha512",
          "sourcetimestamp",
          "subdirectories",
          "syncgnubsdtimestamp",
          "syncmapping",
          "syncpgptimestamp",
          "syncxmlentryfilesize",
          "syncxmlentrytimestamp",
          "syncxmltimestamp",
          "tiger",
          "transferall",
          "verbose",
          "whirlpool",
          "xmlperdirectory",
          "xmlpertarget"
      };
    }
    else
    {
      // An unknown mode prints the full usage instead; handleHelpAndVersion only passes known
      // modes.
      printUsage();
      
      return;
    }
    
    for ( int i = 0; i < options.length; i++ )
    {
      // Flag options are found by their exact key, such as "-md5".
      String _option = (String)_options.get( "-" + options[i] );
      if ( _option == null )
      {
        // options with parameters are listed with their placeholders in the usage text
        Enumeration _en = _options.keys();
        while ( _en.hasMoreElements() )
        {
          String _key = (String)_en.nextElement();
          // The trailing space in the prefix keeps "-pgpkey" from matching "-pgpkeydownload" and
          // finds "-pgpkey <id> <url>"; the name is widened to include its placeholders for
          // display.
          if ( _key.startsWith( "-" + options[i] + " " ) )
          {
            options[i] = _key.replaceFirst( "(^[\\-])", "" );
            
            _option = (String)_options.get( _key );
            
            break;
          }
        }
      }
      // An option missing from USAGE is still listed, with an empty description.
      if ( _option == null ) _option = "";
      
      // Pads the name to 31 characters and appends a space, so descriptions start at column 32,
      // the same place as in the full usage where two spaces precede the 30-character name column.
      formatter.format( "%1$-" + ( HELP_COLUMN_WIDTH + 1 ) + "s", "  -" + options[i] );
      builder.append( ' ' ).append( _option ).append( '\n' );
    }
    
    System.out.println( getModeUsage( mode ) + builder );
  } // printModeHelp
  
  /**
   * Builds the heading for one mode: sync uses its own form showing source and target sets, every
   * other mode uses the generic form, with %name% and %mode% filled in.
   */
  public static String getModeUsage (
      String mode
  )
  {
    String usage = MessageBundle.getMessage( DigesterCLI.class, "USAGE_MODE" );
    if ( mode.equals( "sync" ) ) usage = MessageBundle.getMessage( DigesterCLI.class, "USAGE_SYNC" );
    
    return usage.replaceAll( "(%name%)", DigesterCLI.class.getSimpleName().toLowerCase() ).replaceAll( "(%mode%)", mode );
  }
  
  public static OrderedHashtable parseUsageOptions()
  {
    OrderedHashtable options = null;
    
    try
    {
      options = new OrderedHashtable( 0 );
      
      // Each usage line is trimmed, and only lines that then start with "-" are taken as option
      // lines.
      String [] lines = getUsage().split( "[\n]" );
      for ( int i = 0; i < lines.length; i++ )
      {
        String line = lines[i].trim();
        
        // The key is the first HELP_COLUMN_WIDTH characters trimmed, such as "-extmd5 <value>" or
        // "-sha1 | sha", and the value is the rest trimmed; insertion order follows USAGE.
        if ( line.startsWith( "-" ) ) options.put( line.substring( 0, HELP_COLUMN_WIDTH ).trim(), line.substring( HELP_COLUMN_WIDTH ).trim() );
      }
    }
    catch ( Exception _e )
    {
      // Any exception, such as an option line shorter than the column width, prints its trace and
      // returns null instead of a partial table.
      _e.printStackTrace();
      
      return null;
    }
    
    return options;
  } // parseUsageOptions
  
  
  /**
   * Main method to run the command line application.
   * 
   * @param args command line arguments
   */
  public static void main (
      String [] args
  )
  {
    // All work happens inside the constructor, which ends the process itself; the instance is
    // never used.
    DigesterCLI console = new DigesterCLI( args );
  }
}
