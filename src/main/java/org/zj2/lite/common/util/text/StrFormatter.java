package org.zj2.lite.common.util.text;

/**
 * Fills each {} of the pattern with the next argument, in order.
 */
public class StrFormatter {

    private final String[] parts;

    public StrFormatter(String pattern) {
        // The limit of -1 keeps trailing empty parts, so a pattern ending in {} still has a slot.
        this.parts = pattern.split("\\{}", -1);
    }

    public String format(Object... args) {
        StringBuilder sb = new StringBuilder(parts[0]);
        for(int i = 1; i < parts.length; i++) {
            // A missing argument leaves {} in place and extra arguments are ignored: "a{}b{}" with
            // "x" gives "axb{}".
            sb.append(i <= args.length ? args[i - 1] : "{}").append(parts[i]);
        }
        return sb.toString();
    }
}
