// Stand-in for the maker's XML library: makes a text fit for XML 1.0.
package com.lf.commons.xml;

import org.jdom.Verifier;

public class XmlEscaper {

    /** Replaces each character that XML 1.0 does not allow by replacement (null: drops it) */
    public static String escape(String text, String replacement) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Verifier.isXMLCharacter(c) || Character.isSurrogate(c)) out.append(c);
            else if (replacement != null) out.append(replacement);
        }
        return out.toString();
    }
}
