/*
 * Parses and holds a dotted numeric version with an optional trailing letter, and orders versions
 * component by component. A string is upper-cased, checked against a pattern and split on dots,
 * and the letter is peeled off the last token before each part is parsed to an int. compareTo pads
 * the shorter component array with zeros, so "1.2" and "1.2.0" compare equal. equals delegates to
 * compareTo, and hashCode skips trailing zeros so that it agrees with it.
 */
package com.zalsavo.link.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * This class contains version of format X.X.XA where X are numbers and A is an optional character.
 */
public class Version implements Comparable<Version>, Serializable {
    public int[] version;
    public Character letter;

    public Version(String version) {
        if (version == null) {
            throw new IllegalArgumentException("Version can not be null");
        }

        // Upper-casing first lets "1.2a" pass the pattern and be stored with letter 'A'. The
        // English locale keeps the result independent of the default locale.
        version = version.toUpperCase(Locale.ENGLISH);

        // At least one digit group is required, and a letter may appear only once, at the very
        // end. Inputs like "1.A", "1..2" or "1.2AB" are rejected.
        if (!version.matches("[0-9]+(\\.[0-9]+)*[A-Z]?")) {
            throw new IllegalArgumentException("Invalid version format");
        }

        String[] tokens = version.split("\\.");

        // Example: "1.10B" splits into ["1", "10B"]. The last token matches, so letter becomes 'B'
        // and the token is cut back to "10".
        if (tokens[tokens.length - 1].matches("[0-9]+[A-Z]")) {
            letter = tokens[tokens.length - 1].charAt(tokens[tokens.length - 1].length() - 1);
            tokens[tokens.length - 1] = tokens[tokens.length - 1].substring(0, tokens[tokens.length - 1].length() - 1);
        }

        this.version = new int[tokens.length];
        for (int i = 0; i < tokens.length; ++i) {
            // A digit group too large for an int makes parseInt throw NumberFormatException.
            this.version[i] = Integer.parseInt(tokens[i]);
        }
    }

    /**
     * The array is kept as passed, not copied, and letter stays null.
     */
    public Version(int[] version) {
        if (version == null) {
            throw new IllegalArgumentException("Version can not be null");
        }
        if (version.length < 1) {
            throw new IllegalArgumentException("Requires at least 1 component");
        }

        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Version.class != o.getClass()) {
            return false;
        }

        Version version1 = (Version) o;
        return compareTo(version1) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zero components are skipped to match compareTo, where "1.2" equals "1.2.0".
        int end = version.length;
        // Example: [1, 2, 0, 0] hashes only 1 and 2, the same as [1, 2]. An all-zero array hashes
        // no components at all.
        while (end > 0 && version[end - 1] == 0) {
            --end;
        }
        int result = 1;
        for (int i = 0; i < end; ++i) {
            result = 31 * result + version[i];
        }
        return 31 * result + (letter == null ? 0 : letter.hashCode());
    }

    public Character getLetter() {
        return letter;
    }

    public int[] getVersion() {
        return version;
    }

    /**
     * Each component is appended with a trailing dot, the final dot is dropped, and the letter
     * follows directly. Example: [1, 10] with 'B' gives "1.10B".
     */
    public String getVersionString() {
        StringBuilder stringBuilder = new StringBuilder();

        for (int component : version) {
            stringBuilder.append(String.format("%d.", component));
        }
        if (stringBuilder.length() >= 2) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        if (letter != null) {
            stringBuilder.append(letter);
        }

        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return getVersionString();
    }

    @Override
    public int compareTo(Version another) {
        if (another == null) {
            return 1;
        }

        // Missing components count as zero. [1, 2] against [1, 2, 0] runs over three positions and
        // ties.
        int len = Math.max(getVersion().length, another.getVersion().length);
        for (int i = 0; i < len; i++) {
            int version = i < getVersion().length ? getVersion()[i] : 0;
            int anotherVersion = i < another.getVersion().length ? another.getVersion()[i] : 0;
            if (version < anotherVersion) {
                return -1;
            }
            if (version > anotherVersion) {
                return 1;
            }
        }

        // Once the numbers tie, a version without a letter ranks above any lettered one, so 1.2 >
        // 1.2A. Otherwise letters compare alphabetically, so 1.2A < 1.2B.
        if (letter == null && another.letter == null) {
            return 0;
        }

        if (letter == null) {
            return 1;
        }

        if (another.letter == null) {
            return -1;
        }
        return letter.compareTo(another.letter);
    }
}
