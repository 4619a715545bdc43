/*
 * Two stateless helpers for HTTP work: one reads a response stream into a string, the other
 * hex-encodes an MD5 digest.
 */
package com.orange.labs.diagmobile.sdk.rom.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpUtil {

    /**
     * Reads the whole stream as UTF-8, adding nothing, and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads stays intact; an empty stream gives an empty string.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * @return the MD5 digest of the UTF-8 bytes of s, in lower-case hexadecimal
     */
    public static String encodeMd5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask gives a value from 0 to 255 that prints as exactly two digits, e.g.
                // byte -1 as ff, so the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
