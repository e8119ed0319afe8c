package com.lf.digester.check;

import com.lf.commons.config.Settings;

import java.util.Vector;

/**
 * The check options: which files are digest files, by the extensions that the options give.
 */
public class UrlTypeDetector {

  /**
   * The settings suffix of each algorithm, its name, and its default extensions.
   */
  static final String[][] ALGORITHMS = {
    {"MD2", "MD2", ".md2"}, {"MD4", "MD4", ".md4"}, {"MD5", "MD5", ".md5"},
    {"RIPEMD128", "RIPEMD128", ".rip128"}, {"RIPEMD160", "RIPEMD160", ".rip160"},
    {"RIPEMD256", "RIPEMD256", ".rip256"}, {"RIPEMD320", "RIPEMD320", ".rip320"},
    {"SHA1", "SHA-1", ".sha .sha1"}, {"SHA224", "SHA-224", ".sha224"}, {"SHA256", "SHA-256", ".sha256"},
    {"SHA384", "SHA-384", ".sha384"}, {"SHA512", "SHA-512", ".sha512"},
    {"Tiger", "Tiger", ".tiger"}, {"Whirlpool", "Whirlpool", ".wpool"}
  };



  /**
   * Returns the algorithm whose extension (setting textField&lt;ALG&gt;) ends the path, or null.
   */
  public static String detectDigests(String path, Settings settings) {
    for (String[] algorithm : ALGORITHMS) {
      String extensions = (String) settings.getValue("textField" + algorithm[0], String.class, algorithm[2]);
      if (endsWithOne(path, extensions)) return algorithm[1];
    }
    return null;
  }



  /**
   * Returns the kind of digest file the path names: 1 XML, 2 GNU/BSD text, 3 PGP signature, 100 none.
   */
  public static int detectFileType(String path, Settings settings) {
    if (endsWithOne(path, (String) settings.getValue("textFieldXMLExtension", String.class, ".digest"))) return 1;
    if (endsWithOne(path, (String) settings.getValue("textFieldPGPExtension", String.class, ".asc .sig"))) return 3;
    return (detectDigests(path, settings) != null) ? 2 : 100;
  }



  /**
   * True if path ends with one of the space-separated extensions.
   */
  static boolean endsWithOne(String path, String extensions) {
    for (String extension : extensions.trim().split("\\s+")) {
      if (!extension.isEmpty() && path.endsWith(extension)) return true;
    }
    return false;
  }


  /**
   * Returns the names of the algorithms selected in the settings (checkBox&lt;ALG&gt;).
   */
  public static Vector getSelectedAlgorithms(Settings settings) {
    Vector algorithms = new Vector(0);
    for (String[] algorithm : ALGORITHMS) {
      if (settings.getBoolean("checkBox" + algorithm[0], false)) algorithms.addElement(algorithm[1]);
    }
    return algorithms;
  }



  /**
   * Returns the extension of the digest files of an algorithm: the first of textField&lt;ALG&gt;.
   */
  public static String getExtension(String algorithmName, Settings settings) {
    for (String[] algorithm : ALGORITHMS) {
      if (algorithm[1].equals(algorithmName)) {
        return ((String) settings.getValue("textField" + algorithm[0], String.class, algorithm[2])).trim().split("\\s+")[0];
      }
    }
    return null;
  }
}
