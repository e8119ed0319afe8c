// Stand-in for the maker's XML library: a command as an XML document: the command element with an
// element per argument, per file and per URL, then further elements.
package com.lf.commons.xml;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CommandDocument {

    private final Document document;
    private Format format = Format.getPrettyFormat();

    /** Arguments come XML-escaped and are taken as their plain text */
    public CommandDocument(String command, String[] arguments, File[] files, FileObject[] urls, Vector extraElements) {
        Element root = new Element(command);
        for (String argument : arguments) root.addContent(new Element("argument").setText(unescape(argument)));
        if (files != null) root.addContent(toElements(files));
        if (urls != null) for (FileObject url : urls) root.addContent(new Element("url").setText(url.getName().getURI()));
        if (extraElements != null) root.addContent(extraElements);
        document = new Document(root);
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public void write(OutputStream out, String encoding) throws java.io.IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, encoding);
        new XMLOutputter(format.setEncoding(encoding)).output(document, writer);
        writer.flush();
    }

    /** A "file" element per file */
    public static Vector toElements(File[] files) {
        Vector elements = new Vector();
        for (File file : files) elements.add(new Element("file").setText(file.getPath()));
        return elements;
    }
}
