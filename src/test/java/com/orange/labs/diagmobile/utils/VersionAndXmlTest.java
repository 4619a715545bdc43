/*
 * Pins down how Version parses and orders version strings and how XmlUtils parses a stream into a
 * DOM Document. Bad input is checked by the type of exception each one throws.
 */
package com.orange.labs.diagmobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class VersionAndXmlTest {

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts compare as numbers, not as text. The second parts are 0 < 10, so 4.0.0 is older
        // than 4.10.
        assertTrue(new Version("4.0.0").compareTo(new Version("4.10")) < 0);
        // 10 > 9 in the second part decides, whatever follows.
        assertTrue(new Version("4.10").compareTo(new Version("4.9.9")) > 0);
        // Missing trailing parts count as 0, so 4.0 equals 4.0.0.
        assertEquals(0, new Version("4.0").compareTo(new Version("4.0.0")));
    }

    @Test
    public void anUnreadableVersionIsRefused() {
        // Null, empty, a non-numeric suffix and an empty part between dots must each throw
        // IllegalArgumentException. fail runs only if the constructor returned.
        for (String bad : new String[] {null, "", "4.0-beta", "4..0"}) {
            try {
                new Version(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void xmlIsReadIntoADocumentAndBadXmlIsAnIOException() throws Exception {
        Document doc = new XmlUtils().getDocument(new ByteArrayInputStream("<faq><node>a</node><node>b</node></faq>".getBytes("UTF-8")));
        assertEquals(2, doc.getElementsByTagName("node").getLength());
        try {
            // Truncated XML must come out as an IOException. Any other exception type would escape
            // this catch and fail the test.
            new XmlUtils().getDocument(new ByteArrayInputStream("<faq><node>".getBytes("UTF-8")));
            fail();
        } catch (IOException expected) {
        }
    }
}
