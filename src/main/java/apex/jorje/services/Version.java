/*
 * Each constant carries a number that orders it, and every comparison compares these numbers once
 * isBound has let an open argument through. CURRENT and NOT_SPECIFIED carry the same number as
 * V194, so as receivers they compare equal to it.
 */
package apex.jorje.services;

/**
 * An API version of the Apex language. {@code Vnnn} is API version nn.n; the constants are in API
 * order. {@code CURRENT} compares as the newest version. {@code NOT_SPECIFIED} stands for "no
 * bound", as does null: as an argument every comparison with it holds, and as a receiver it
 * compares as the newest version.
 */
public enum Version {
    V146(146),
    V148(148),
    V152(152),
    V154(154),
    V158(158),
    V160(160),
    V164(164),
    V168(168),
    V170(170),
    V172(172),
    V174(174),
    V178(178),
    V184(184),
    V192(192),
    V194(194),
    CURRENT(194),
    NOT_SPECIFIED(194);

    private final int number;

    Version(int number) {
        this.number = number;
    }

    public boolean isGreaterThan(Version other) {
        // Example: V192.isGreaterThan(V184) is true because 192 > 184. CURRENT.isGreaterThan(V194)
        // is false because the numbers are equal.
        return !isBound(other) || number > other.number;
    }

    /**
     * A null argument (no lower bound) gives true.
     */
    public boolean isGreaterThanOrEqual(Version other) {
        return !isBound(other) || number >= other.number;
    }

    public boolean isLessThan(Version other) {
        // Like the others, an open argument makes this true, so isLessThan(null) holds for every
        // receiver.
        return !isBound(other) || number < other.number;
    }

    public boolean isLessThanOrEqual(Version other) {
        return !isBound(other) || number <= other.number;
    }

    /**
     * Inclusive at both ends; a null or NOT_SPECIFIED bound leaves that side open.
     */
    public boolean isBetween(Version min, Version max) {
        // Example: V170.isBetween(V160, null) is true, since 170 >= 160 and the upper side is
        // open.
        return isGreaterThanOrEqual(min) && isLessThanOrEqual(max);
    }

    private static boolean isBound(Version version) {
        // The one place that decides whether an argument bounds the comparison; all four
        // comparisons go through it.
        return version != null && version != NOT_SPECIFIED;
    }

    /**
     * The API version as written, e.g. "19.4".
     */
    @Override
    public String toString() {
        // Integer division and remainder split the digits, so 146 prints as "14.6".
        return number / 10 + "." + number % 10;
    }
}
