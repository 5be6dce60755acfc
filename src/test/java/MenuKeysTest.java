import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

/** Keys posted to the MIDlet's event queue move through the menu screens. */
public class MenuKeysTest {
    private static Node2 current() {
        // slots[15] of the registry is the screen manager; its slots[0] holds the shown screen.
        Node2 manager = (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15];
        return (Node2) manager.slots[0];
    }

    /** The entry of the screen shown once the screen manager is idle again. */
    private static int shownEntry() throws Exception {
        Node2 manager = (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15];
        for (int wait = 0; wait < 400; wait++) {
            Thread.sleep(10);
            Node2 screen = current();
            // Idle means the manager's slots 1 to 3 are all empty and the shown screen has
            // counters[4] at 5 and counters[3] at 0.
            if (manager.slots[1] == null && manager.slots[2] == null && manager.slots[3] == null
                    && screen != null && screen.counters[4] == 5 && screen.counters[3] == 0) {
                // The own link: slots[3] for the screens built through setup, else slots[7].
                return ((Node2) screen.slots[screen.slots[3] != null ? 3 : 7]).counters[0] >> 15;
            }
        }
        // Reached after 400 × 10 ms = 4 s without an idle screen.
        return -1;
    }

    /** The marked bar. */
    private static Node2 chosen() {
        Node2 bar = (Node2) ((Node2) current().getAttached().slots[3]).slots[3];
        // Follows slots[0] from the first bar until a kind 93 bar with flags[8] set.
        while (bar.kind != 93 || bar.flags[8] == 0) {
            bar = (Node2) bar.slots[0];
        }
        return bar;
    }

    private static int press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(300);
        // Each call to shownEntry already waits up to 4 s, so this loop allows for slow screen
        // changes.
        for (int wait = 0; wait < 500 && shownEntry() == -1; wait++) {
            Thread.sleep(10);
        }
        return shownEntry();
    }

    @Test
    public void keysOpenTheMenusScreensAndBackReturns() throws Exception {
        // Cleared so the wait below sees the root of the MIDlet started here, not one left from
        // before.
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null || current() == null
                || current().kind != 43); wait++) {
            Thread.sleep(10);
        }
        // The main menu, #135: options, language, play, help, about, exit.
        assertEquals(135, shownEntry());
        assertEquals(140, press(-5));   // fire on the first item: options
        assertEquals(135, press(-7));   // right soft key: back
        Node2 first = chosen();
        assertEquals(135, press(-2));   // down: the language list is chosen, and marked
        assertEquals(0, first.flags[8]);
        assertEquals(1, chosen().flags[8]);
        assertTrue(chosen() != first);
        assertEquals(135, press(53));   // the digit 5 has no action here
        assertEquals(138, press(-6));   // left soft key selects
        assertEquals(135, press(-8));   // clear: back
        // From the first item, up wraps round to the last one.
        assertEquals(135, press(-1));   // up from the first item: the last, exit
        assertEquals(143, press(-5));
        assertEquals(77, current().kind);   // a message screen: its keys' commands are its own
        // -44 is the command on the message's first key.
        assertEquals(-44, ((Node2) ((Node2) current().slots[5]).slots[0]).flags[10]);
        assertEquals(135, press(-7));
        // Up again from the first item reaches exit, and fire reopens its message.
        press(-1);
        assertEquals(143, press(-5));
        press(-5);                      // yes: the MIDlet ends
        BytecodeRewriter.city.gameThread.join(2000);
        assertTrue(BytecodeRewriter.city.destroyed && !BytecodeRewriter.city.gameThread.isAlive());
    }
}
