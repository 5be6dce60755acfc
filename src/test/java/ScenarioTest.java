import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

/** Play's scenarios: the chooser (kind 75), a scenario's city and its result. */
public class ScenarioTest {
    private static Node2 registry() {
        return (Node2) BytecodeRewriter.rootNode.slots[10];
    }

    private static Node2 current() {
        return (Node2) ((Node2) registry().slots[15]).slots[0];
    }

    private static void press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(300);
    }

    private static Node2 opened(int kind) throws Exception {
        for (int wait = 0; wait < 1500 && (current() == null || current().kind != kind || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        assertEquals(kind, current().kind);
        assertEquals(5, current().counters[4]);
        return current();
    }

    /** Starts the program and opens the chooser: Play, then its third bar. */
    static Node2 chooser() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null || current() == null
                || current().kind != 43 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        press(-2);
        press(-2);
        press(-5);
        opened(43);
        press(-2);
        press(-2);
        press(-5);
        return opened(75);
    }

    @Test
    public void theChooserShowsTheStagesScenariosTheFirstOpen() throws Exception {
        Node2 chooser = chooser();
        assertTrue(!BytecodeRewriter.isLocked(0, chooser));
        assertTrue(BytecodeRewriter.isLocked(1, chooser));
        assertTrue(BytecodeRewriter.isLocked(2, chooser));
        // Fire on the first: its city starts with the scenario's goals.
        press(-5);
        Node2 session = (Node2) registry().slots[5];
        assertEquals(0, session.counters[0]);
        opened(114);
        assertEquals(0, CommandDispatcher.getStage(BytecodeRewriter.getStage(session)));
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }
}
