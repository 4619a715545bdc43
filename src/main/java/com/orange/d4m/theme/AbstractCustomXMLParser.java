/*
 * Implements every XmlPullParser method as a no-op or a fixed answer, so a subclass overrides only
 * the calls its consumer makes. The parser reports START_DOCUMENT, and every advancing method
 * answers END_DOCUMENT, so a consumer that loops until END_DOCUMENT stops at once unless a
 * subclass changes that. Input, features and properties are accepted and dropped, so no state is
 * kept between calls.
 */
package com.orange.d4m.theme;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A parser with no document: it only lets a LayoutInflater enter inflate(), whose first next()
 * call is overridden by subclasses. Every method answers as an empty document would.
 */
public abstract class AbstractCustomXMLParser implements XmlPullParser {

    /**
     * Setting a feature never fails and is not remembered, so getFeature still answers false
     * afterwards.
     */
    @Override public void setFeature(String name, boolean state) throws XmlPullParserException { }
    @Override public boolean getFeature(String name) { return false; }
    @Override public void setProperty(String name, Object value) throws XmlPullParserException { }
    @Override public Object getProperty(String name) { return null; }
    /**
     * Both setInput overloads ignore their source, so nothing is ever read or closed here.
     */
    @Override public void setInput(Reader in) throws XmlPullParserException { }
    @Override public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException { }
    @Override public String getInputEncoding() { return null; }
    @Override public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException { }
    @Override public int getNamespaceCount(int depth) throws XmlPullParserException { return 0; }
    @Override public String getNamespacePrefix(int pos) throws XmlPullParserException { return null; }
    @Override public String getNamespaceUri(int pos) throws XmlPullParserException { return null; }
    @Override public String getNamespace(String prefix) { return null; }
    @Override public int getDepth() { return 0; }
    @Override public String getPositionDescription() { return null; }
    /**
     * -1 for line and column is the XmlPullParser answer for an unknown position.
     */
    @Override public int getLineNumber() { return -1; }
    @Override public int getColumnNumber() { return -1; }
    @Override public boolean isWhitespace() throws XmlPullParserException { return false; }
    @Override public String getText() { return null; }
    /**
     * Returns null and leaves holderForStartAndLength untouched, so a caller must not read a start
     * or length from it.
     */
    @Override public char[] getTextCharacters(int[] holderForStartAndLength) { return null; }
    @Override public String getNamespace() { return null; }
    @Override public String getName() { return null; }
    @Override public String getPrefix() { return null; }
    @Override public boolean isEmptyElementTag() throws XmlPullParserException { return false; }
    /**
     * -1 is what XmlPullParser specifies when the current event is not START_TAG, which fits the
     * START_DOCUMENT reported by getEventType.
     */
    @Override public int getAttributeCount() { return -1; }
    @Override public String getAttributeNamespace(int index) { return null; }
    @Override public String getAttributeName(int index) { return null; }
    @Override public String getAttributePrefix(int index) { return null; }
    @Override public String getAttributeType(int index) { return null; }
    @Override public boolean isAttributeDefault(int index) { return false; }
    @Override public String getAttributeValue(int index) { return null; }
    @Override public String getAttributeValue(String namespace, String name) { return null; }
    @Override public int getEventType() throws XmlPullParserException { return START_DOCUMENT; }
    @Override public int next() throws XmlPullParserException, IOException { return END_DOCUMENT; }
    @Override public int nextToken() throws XmlPullParserException, IOException { return END_DOCUMENT; }
    /**
     * Never throws, so any require check a consumer makes passes, whatever type and name it asks
     * for.
     */
    @Override public void require(int type, String namespace, String name) throws XmlPullParserException, IOException { }
    @Override public String nextText() throws XmlPullParserException, IOException { return null; }
    @Override public int nextTag() throws XmlPullParserException, IOException { return END_DOCUMENT; }
}
