import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.app.Headless;

/** The tile query: fire without a tool on the city screen opens it on the cursor's tile. */
public class QueryTest {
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

    @Test
    public void fireWithoutAToolOpensTheQuery() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null || registry() == null
                || current() == null || current().kind != 43); wait++) {
            Thread.sleep(10);
        }
        // Down twice to the play bar, fire, fire on play: the city screen.
        press(-2);
        press(-2);
        press(-5);
        press(-5);
        for (int wait = 0; wait < 1000 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        synchronized (BytecodeRewriter.cachedObject) {
            // The screen's own tick is held and its city model idle, as in BuildingTest.
            current().flags[0] = 0;
            ((Node2) BytecodeRewriter.getGame().slots[3]).flags[0] = -1;
            BytecodeRewriter.currentConfig().timeLimit = 34;
            BytecodeRewriter.currentConfig().speed = 20;
        }
        // No tool chosen (cursor mode 0): fire opens the query over the city screen, its pointer
        // on the cursor's tile.
        press(-5);
        Node2 history = ((Pair) registry().slots[11]).second;
        Node2 query = ((Node2[]) history.slots[0])[history.counters[0] - 1];
        assertEquals(177, query.kind);
        Config pointer = CommandDispatcher.getConfig((Node2) query.slots[13]);
        assertEquals(34, pointer.timeLimit);
        assertEquals(20, pointer.speed);
    }
}
