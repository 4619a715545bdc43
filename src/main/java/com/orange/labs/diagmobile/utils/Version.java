/*
 * Parses the dotted string once into an int array, then compares versions position by position,
 * padding the shorter one with zeros.
 */
package com.orange.labs.diagmobile.utils;

/**
 * A dotted version number such as "4.0.1", compared number by number ("4.10" is after "4.9";
 * missing numbers count as 0, so "4.0" equals "4.0.0").
 */
public class Version implements Comparable<Version> {

    private final int[] mNumbers;

    public Version(String version) {
        // Only digits split by single dots pass, so null, "4.", ".4" and "4..0" are rejected.
        if (version == null || !version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version : " + version);
        }
        String[] parts = version.split("\\.");
        mNumbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A number too large for int makes parseInt throw NumberFormatException, which is also
            // an IllegalArgumentException.
            mNumbers[i] = Integer.parseInt(parts[i]);
        }
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(mNumbers.length, other.mNumbers.length);
        for (int i = 0; i < length; i++) {
            int mine = i < mNumbers.length ? mNumbers[i] : 0;
            int theirs = i < other.mNumbers.length ? other.mNumbers[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
