// Stand-in for the maker's XML library: writes a JDOM document in the given format.
package com.lf.commons.xml;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlDocumentOutputter extends XMLOutputter {

    public XmlDocumentOutputter(Format format) {
        super(format);
    }
}
