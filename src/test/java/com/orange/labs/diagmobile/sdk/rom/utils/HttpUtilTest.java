/*
 * Checks two HttpUtil helpers: readStream must give back a stream's bytes as the same text, and
 * encodeMd5 must give the lower-case hex MD5 digest.
 */
package com.orange.labs.diagmobile.sdk.rom.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class HttpUtilTest {

    @Test
    public void readStreamKeepsTheWholeBodyAsIs() throws Exception {
        // The body has inner newlines, a non-ASCII letter and 5000 'x' (the NUL chars of an empty
        // char[5000], replaced). It must come back equal, so line breaks and UTF-8 decoding both
        // survive.
        String body = "line one\nligne deux é\n" + new String(new char[5000]).replace('\0', 'x');
        assertEquals(body, HttpUtil.readStream(new ByteArrayInputStream(body.getBytes("UTF-8"))));
        // An empty stream gives an empty string, not null.
        assertEquals("", HttpUtil.readStream(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    public void encodeMd5GivesTheLowerCaseHexDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HttpUtil.encodeMd5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HttpUtil.encodeMd5(""));
    }
}
