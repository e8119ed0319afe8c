package com.lf.digester.core;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

// **********************************************************************
// Class License
// **********************************************************************
/**
 * The licence key of the program: the key file in the configuration's license directory. Without
 * a key file the Community Edition runs. A key is only valid once its signature is verified with
 * the maker's key, which this program does not hold, so a key file present here is never "OK".
 */
public class License
  {
    // **********************************************************************
    // Variables
    // **********************************************************************
    private final File key;

    // **********************************************************************
    // Constructors
    // **********************************************************************
    /**
     * Takes the first key file (by name) of the licence directory.
     */
    public License(File licenseDir)
      {
        File[] files = (licenseDir != null) ? licenseDir.listFiles(File::isFile) : null;
        if (files != null) Arrays.sort(files);
        key = (files != null && files.length > 0) ? files[0] : null;
      }

    // **********************************************************************
    // Public
    // **********************************************************************
    /** The key file, or null without a licence key */
    public File getKey()
      {
        return key;
      }

    /** "NONE" without a key, "UNVERIFIED" for a key whose signature cannot be verified */
    public String getStatus()
      {
        return (key == null) ? "NONE" : "UNVERIFIED";
      }

    /** The properties of a valid key; null, as no key is valid */
    public Properties getProperties()
      {
        return null;
      }

    public boolean hasFullAccess()
      {
        return getStatus().equals("OK");
      }

    public boolean isEvaluation()
      {
        return false;
      }

    public boolean isEvaluationExceeded()
      {
        return false;
      }

    public String getEditionName()
      {
        return "Community Edition";
      }

    public String toString()
      {
        return getEditionName() + ((key == null) ? "" : " (licence key " + key + ": " + getStatus() + ")");
      }
  }
