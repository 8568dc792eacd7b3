package com.garvira.beanbag.androidsdk.common;

/**
 * A dotted version such as "1.0.2.3", compared number by number; a missing part counts as 0 and a
 * part that is not a number counts by its leading digits.
 */
public class Version implements Comparable<Version> {

    private final String version;

    public Version(String version) {
        this.version = version == null ? "" : version.trim();
    }

    public String get() {
        return version;
    }

    @Override
    public int compareTo(Version other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.version.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            long part = i < parts.length ? number(parts[i]) : 0;
            long otherPart = i < otherParts.length ? number(otherParts[i]) : 0;
            if (part != otherPart)
                return part < otherPart ? -1 : 1;
        }
        return 0;
    }

    private static long number(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end)))
            end++;
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
