/*
 * Pauses the MIDlet through the host's bridge while the main menu is shown, checks that it is
 * marked suspended and that the frame clock stands still for a second, then starts it again. After
 * resuming, the clock must have moved on, but by much less than the wall time passed, and the same
 * menu screen object must still be current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The host pauses the MIDlet on the main menu and starts it again, as a minimised window does. */
public class PauseTest {
    private static Node2 current() {
        return (Node2) ((Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15]).slots[0];
    }

    @Test
    public void theClockStandsStillWhilePausedAndTheScreenStays() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null || current() == null
                || current().kind != 43 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        simcitymetropolis midlet = BytecodeRewriter.city;
        Node2 menu = current();
        assertEquals(43, menu.kind);
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        Thread.sleep(100);
        assertTrue(midlet.suspended);
        assertEquals(1, BytecodeRewriter.rootNode.flags[7]);
        // Read after pausing, so the following second must leave it unchanged.
        int atPause = BytecodeRewriter.activeView.frameCounter;
        Thread.sleep(1000);
        assertEquals(atPause, BytecodeRewriter.activeView.frameCounter);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Thread.sleep(200);
        assertTrue(!midlet.suspended);
        assertEquals(0, BytecodeRewriter.rootNode.flags[7]);
        // The game's clock went on from where it stood: the second paused is left out.
        int ran = BytecodeRewriter.activeView.frameCounter - atPause;
        // About 1200 ms of wall time lie between atPause and here, so a bound of 600 shows the
        // paused second was not counted, while above 0 shows the clock runs again.
        assertTrue("clock ran " + ran + " ms", ran > 0 && ran < 600);
        assertSame(menu, current());
        midlet.destroyApp(true);
        midlet.gameThread.join(1000);
    }
}
