package unnamed;

/**
 * Turns Arabic letters into their contextual presentation forms (isolated, final, initial or
 * medial, by whether the neighbours join) for fonts that do not shape Arabic themselves. Lam
 * followed by an alef becomes the lam-alef ligature; every other character stays as it is.
 */
public final class ArabicShaper {
    /**
     * Number of presentation forms of each letter from U+0621 to U+064A: 1 isolated only, 2
     * isolated and final, 4 all four, 0 none, 5 the tatweel, which joins on both sides.
     */
    private static final String FORMS = "122224242444442222444444440000054444444224";
    /** Isolated form of each letter; the other forms follow it in that order. */
    private static final char[] isolated = new char[FORMS.length()];

    static {
        // Isolated forms run on from U+FE80, each letter taking as many code points as it has
        // forms. A 0 letter or the tatweel takes none, so the next letter starts at the same
        // point.
        char form = '\uFE80';
        for (int i = 0; i < FORMS.length(); ++i) {
            isolated[i] = form;
            if (FORMS.charAt(i) != '5') {
                form += FORMS.charAt(i) - '0';
            }
        }
    }

    private static int forms(char c) {
        // Anything outside U+0621..U+064A, including the 0 that neighbour returns at either end,
        // counts as having no forms and joins nothing.
        return c >= '\u0621' && c < '\u0621' + FORMS.length() ? FORMS.charAt(c - '\u0621') - '0' : 0;
    }

    /** Harakat are skipped when looking for a letter's neighbours. */
    private static boolean isMark(char c) {
        return c >= '\u064B' && c <= '\u065F';
    }

    /** The neighbour of i in the direction step, past any marks; 0 at either end. */
    private static char neighbour(String s, int i, int step) {
        // Marks are stepped over in both directions, so a haraka between two letters does not
        // break their join.
        for (i += step; i >= 0 && i < s.length(); i += step) {
            if (!isMark(s.charAt(i))) {
                return s.charAt(i);
            }
        }
        return 0;
    }

    public static String shape(String s) {
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            int n = forms(c);
            // The tatweel is kept as it is. Through forms() of 5 it still joins the letters on
            // both sides.
            if (n == 0 || n == 5) {
                out.append(c);
                continue;
            }
            // The previous letter joins this one when it has an initial form (or is a tatweel).
            boolean joinsBefore = forms(neighbour(s, i, -1)) >= 4;
            char next = neighbour(s, i, 1);
            // Index 0 to 3 of the alef variant. It picks the ligature pair, two code points apart.
            int alef = "\u0622\u0623\u0625\u0627".indexOf(next);
            if (c == '\u0644' && alef != -1) {
                // Lam-alef: U+FEF5, FEF7, FEF9 and FEFB, each followed by its final form.
                out.append((char) ('\uFEF5' + (alef << 1) + (joinsBefore ? 1 : 0)));
                // The alef is the first non-mark after the lam, so this finds it, and the loop's
                // ++i steps past it. Marks between the lam and the alef are dropped.
                i = s.indexOf(next, i + 1);
                continue;
            }
            // Only a four-form letter can join forward, and only to a letter with at least a final
            // form.
            boolean joinsAfter = n == 4 && forms(next) >= 2;
            // Offsets from the isolated form: 0 isolated, 1 final, 2 initial, 3 medial. A two-form
            // letter gets only 0 or 1. Beh before yeh takes 2, giving U+FE91.
            int form = n == 1 ? 0 : joinsBefore ? (joinsAfter ? 3 : 1) : (joinsAfter ? 2 : 0);
            out.append((char) (isolated[c - '\u0621'] + form));
        }
        return out.toString();
    }
}
