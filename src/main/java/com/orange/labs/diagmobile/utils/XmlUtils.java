/*
 * Parses an XML stream into a DOM Document with a new default DocumentBuilderFactory on each call,
 * so parsing is not namespace aware.
 */
package com.orange.labs.diagmobile.utils;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class XmlUtils {

    /**
     * Parses the stream into a DOM document; a malformed document is reported as an IOException.
     */
    public Document getDocument(InputStream in) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            // The parser's exception is kept as the cause, so its message survives.
            throw new IOException(e);
        }
    }
}
