package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Arabic lines for the device font get their contextual forms and the lam-alef ligature. */
public class ArabicShaperTest {
    @Test
    public void lettersTakeTheirFormsByTheirNeighbours() {
        // beh yeh teh: initial, medial, final
        assertEquals("\uFE91\uFEF4\uFE96", ArabicShaper.shape("\u0628\u064A\u062A"));
        // dal alone: isolated
        assertEquals("\uFEA9", ArabicShaper.shape("\u062F"));
        // seen, lam-alef joined to it (final), meem after an alef: isolated
        assertEquals("\uFEB3\uFEFC\uFEE1", ArabicShaper.shape("\u0633\u0644\u0627\u0645"));
        // a lam-alef on its own, between spaces
        assertEquals("1 \uFEFB 2", ArabicShaper.shape("1 \u0644\u0627 2"));
    }

    @Test
    public void otherCharactersStayAsTheyAre() {
        // Nothing here lies in U+0621..U+064A, so every character passes through.
        assertEquals("Tunnel 3D: Level 10!", ArabicShaper.shape("Tunnel 3D: Level 10!"));
    }
}
