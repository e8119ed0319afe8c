package com.lf.digester.help.eng_US;

/**
 * Locates the English help set (help.hs and its files lie beside this class).
 */
public final class JarLocator
{
  /**
   * No instances; the class only serves as a reference point in its package.
   */
  private JarLocator()
  {
  }
}
