package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tunnel's far end (GaugeSlot) glides to the pulse (PulseSlot) that jumps around the centre;
 * with no key held the run goes on, a direction held hits a wall. The scene is built as
 * GameController.start builds it and driven with simulated 50 ms frames.
 */
public class HazardSceneTest {
    /**
     * Static, built once in buildScene. The one test relies on the scene's starting state.
     */
    private static RotaryMeter rotary;
    private static HazardScene scene;

    @BeforeClass
    public static void buildScene() {
        // the meshes and images load through the running MIDlet
        GameDriver.start("touch.xml");
        assertTrue(GameDriver.waitState(10, 6000));
        rotary = new RotaryMeter(240, 300, 2500, 1);
        rotary.adjustLevels(0, 0, 0);
        scene = new HazardScene(240, 300, 5, 1800, 4500, 3000, 2000, 10, 1);
        scene.setSource(rotary);
    }

    /** Runs ms of simulated play and tells whether the walls were hit while the ship was steerable. */
    private static boolean play(long ms) {
        boolean hit = false;
        for (long t = 0; t < ms; t += 50) {
            rotary.advance(50);
            scene.tick(50);
            // A wall counts only once the rotary has settled, that is while the ship can be
            // steered.
            hit |= rotary.isSettled() && scene.isAlert();
        }
        return hit;
    }

    private static float distance(float[] a, float[] b) {
        // Sum of the axis differences: 0 only when both coordinates match.
        return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]);
    }

    @Test
    public void farEndFollowsThePulseAndOnlyAHeldDirectionHitsAWall() {
        float[] centre = new float[] { 120, 150 };
        long waited = 0;
        // The pulse stays on the centre until its first jump, so the distance stays 0 until then.
        while (distance(scene.getPulseReading(), centre) == 0 && waited < 10000) {
            assertTrue(!play(50));
            waited += 50;
        }
        // phase 1: the pulse jumps after 6.3 s, at most a third of 72 px away on each axis
        assertTrue(waited >= 6000 && waited < 10000);
        // A copy, so the kept target stays fixed whatever the scene later does with the array it
        // returned.
        float[] pulse = (float[]) scene.getPulseReading().clone();
        // 24 is a third of 72, the phase-1 scaled size.
        assertTrue(Math.abs(pulse[0] - 120) <= 24 && Math.abs(pulse[1] - 150) <= 24);
        float before = distance(scene.getPosition(), pulse);
        assertTrue(!play(1000));
        float halfway = distance(scene.getPosition(), pulse);
        // After 1000 of the 2040 ms the gauge is partway: nearer than before but not there.
        assertTrue(halfway > 0 && halfway < before);
        // the glide takes the gauge's 2040 ms
        assertTrue(!play(1100));
        // Float tolerance: the last step lands on the target with share 1.
        assertEquals(0, distance(scene.getPosition(), pulse), 0.01f);

        // with no key held the run goes on
        assertTrue(!play(30000));
        // a direction held for a few seconds hits a wall
        rotary.pressTiltXPositive();
        assertTrue(play(12000));
        // held on, it slows the ship below a fifth of its speed, and the gauge still draws
        play(2000);
        assertTrue(rotary.getTilt()[2] < 0.2f);
        // Drawing into an off-screen 240 x 300 image checks the slowed scene still renders without
        // throwing.
        scene.render(javax.microedition.lcdui.Image.createImage(240, 300).getGraphics(), false);
    }
}
