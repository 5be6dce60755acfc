/*
 * Starts the MIDlet in the headless host, waits for the main menu to be shown and idle, then types
 * the sequence 8 7 8 2 twice: the first time shows the overlay and checks the rate in its label
 * against the frame lapses the monitor recorded, the second hides it again. The type helper sends
 * each key's press and release through applyCommand, then waits so the game thread has taken them
 * before the test looks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

/** The frame-rate overlay is switched on and off with its key sequence, 8 7 8 2. */
public class OverlayTest {
    private static void type(int[] keyCodes) throws Exception {
        for (int k = 0; k < keyCodes.length; k++) {
            BytecodeRewriter.applyCommand(keyCodes[k], 0, BytecodeRewriter.city);
            BytecodeRewriter.applyCommand(keyCodes[k], 1, BytecodeRewriter.city);
            Thread.sleep(50);
        }
        Thread.sleep(500);
    }

    @Test
    public void theFrameRateShowsTheFramesCountedOverTheScreen() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        Node2 manager = null;
        // Polls at most 1500 times, 10 ms apart, until the manager's first slot holds the main
        // menu (kind 43) with counters[4] at 5, as the other tests wait before sending keys.
        for (int wait = 0; wait < 1500 && (manager == null || manager.slots[0] == null
                || ((Node2) manager.slots[0]).kind != 43 || ((Node2) manager.slots[0]).counters[4] != 5); wait++) {
            Thread.sleep(10);
            manager = BytecodeRewriter.rootNode == null ? null : (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15];
        }
        MemoryMonitor rate = ((MemoryMonitor[]) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[12])[3];
        Node2 overlay = rate.getParent();
        assertEquals(0, overlay.dirty);
        type(new int[] {56, 55, 56, 50});
        // Shown over the main menu: the root's last child, visible, with the rate of the last five
        // frames in its label.
        assertSame(overlay, BytecodeRewriter.rootNode.slots[2]);
        assertEquals(1, overlay.dirty);
        synchronized (BytecodeRewriter.cachedObject) {
            short[] text = ((ShapeData) ((Node2) CommandDispatcher.takeElement(1, (Node2) rate.target.slots[0])).slots[2]).shorts;
            int shown = 0;
            for (int k = 0; text[k] != 0; k++) {
                // The label's characters are read as decimal digits up to the terminating 0: "25"
                // gives 2*10+5 = 25.
                shown = shown * 10 + text[k] - '0';
            }
            int lapses = 0;
            for (int k = 0; k < 5; k++) {
                lapses += rate.samples[k];
            }
            assertTrue(shown > 0);
            // Five frames over the summed lapses in milliseconds: lapses adding to 200 give
            // 5*1000/200 = 25, and the shown value may differ by 1.
            assertEquals(5 * 1000 / lapses, shown, 1);
        }
        type(new int[] {56, 55, 56, 50});
        assertEquals(0, overlay.dirty);
        assertFalse(rate.active);
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }
}
