import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.app.Headless;

/** The MIDlet started in MicroEmulator's headless host, as the README starts it in a window. */
public class StartTest {
    @Test
    public void theBootEndsOnTheFirstScreen() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        Node2 manager = null;
        Node2 first = null;
        // Polls every 5 ms for up to 10 s and stops once the manager holds a first screen.
        for (int wait = 0; wait < 2000 && first == null; wait++) {
            Thread.sleep(5);
            if (BytecodeRewriter.rootNode != null) {
                // Registry slot 15 is the screen manager; its slots[0] is the screen on top.
                manager = (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15];
                first = (Node2) manager.slots[0];
            }
        }
        assertNotNull(first);
        // The first of the screens -55 stacks is the timed logo -5, with entry #137.
        assertEquals(40, first.kind);
        assertEquals(4489353, ((Node2) first.slots[7]).counters[0]);
        // Step 8 took the boot step node out of the registry.
        assertNull(((Node2) BytecodeRewriter.rootNode.slots[10]).slots[0]);
        // Leaving stops the sound and ends the game loop.
        BytecodeRewriter.city.destroyApp(true);
        // Bounded so the test ends even if the loop outlives the join.
        BytecodeRewriter.city.gameThread.join(1000);
    }
}
