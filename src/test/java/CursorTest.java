import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The cursor of a new city and the view that follows it, through the calls the city and query
 * screens make for a direction (setPlayMode, encodeInput) and updateMapView's camera (startMotion,
 * stepMotion). The city screen that makes them is not built yet.
 */
public class CursorTest {
    private static Config cursor;

    private static Node2 registry() {
        return (Node2) BytecodeRewriter.rootNode.slots[10];
    }

    private static Node2 menu() {
        return (Node2) ((Node2) registry().slots[15]).slots[0];
    }

    private static void press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(300);
    }

    @BeforeClass
    public static void playANewCity() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null || menu() == null
                || menu().kind != 43 || menu().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        // Down twice to the play bar, fire, fire on play: a new city.
        press(-2);
        press(-2);
        press(-5);
        press(-5);
        Node2 session = (Node2) registry().slots[5];
        for (int wait = 0; wait < 500 && session.flag != 3; wait++) {
            Thread.sleep(10);
        }
        cursor = BytecodeRewriter.getCursor();
    }

    private static String move(int input) {
        CommandDispatcher.setPlayMode(CommandDispatcher.encodeInput(input), cursor);
        return CommandDispatcher.getTileX(cursor) + "," + CommandDispatcher.getTileY(cursor);
    }

    @Test
    public void theDirectionsStepTheCursorAndTheWindowsEdgeStopsIt() {
        synchronized (BytecodeRewriter.cachedObject) {
            // The new city's cursor is on its start position.
            assertEquals(70, CommandDispatcher.getTileX(cursor));
            assertEquals(51, CommandDispatcher.getTileY(cursor));
            assertEquals("70,52", move(2));   // down: the next row
            assertEquals("71,52", move(4));   // right: the next column
            assertEquals("71,51", move(1));   // up
            assertEquals("70,51", move(3));   // left
            for (int row = 50; row >= 19; row--) {
                assertEquals("70," + row, move(1));
            }
            assertEquals("70,19", move(1));   // up at the window's top row: no move
            cursor.timeLimit = 107;
            assertEquals("107,19", move(4));  // right at its last column: no move
            cursor.timeLimit = 70;
            cursor.speed = 51;
        }
    }

    @Test
    public void theViewFollowsTheCursorNearTheEdgeAndStopsAtTheWindow() {
        synchronized (BytecodeRewriter.cachedObject) {
            Node2 map = (Node2) BytecodeRewriter.getGame().slots[4];
            Particle view = new Particle(new Node2(135), 2);
            map.dirty = 0;
            // Centred at once on tile (70, 50): its point 8*70-4*50-56, 2*70+8*50-141 in the middle.
            CommandDispatcher.startMotion(70, 50, 1, true, true, false, view);
            assertEquals(304 - 120, CommandDispatcher.getOffsetX(view));
            assertEquals(399 - 160, BytecodeRewriter.getOffsetY(view));
            assertEquals(1, map.dirty);
            // Tile (70, 64) is 112 pixels lower, past the bottom margin: the view glides down until
            // the cursor is 64 pixels above the bottom.
            CommandDispatcher.startMotion(70, 64, 1, false, false, false, view);
            assertEquals(239, BytecodeRewriter.getOffsetY(view));
            while (CommandDispatcher.stepMotion(50, view)) {
                assertTrue(BytecodeRewriter.getOffsetY(view) > 239);
            }
            assertEquals(511 - 320 + 64, BytecodeRewriter.getOffsetY(view));
            assertEquals(184, CommandDispatcher.getOffsetX(view));
            // A step one row back, within the margins, leaves the view where it is.
            CommandDispatcher.startMotion(70, 63, 1, false, false, false, view);
            assertFalse(CommandDispatcher.stepMotion(50, view));
            // Centred on the window's top corner (33, 19) and on its left corner (33, 83), the view
            // stops at the window's top and left edges.
            CommandDispatcher.startMotion(33, 19, 1, true, true, false, view);
            assertEquals(8 * 33 - 4 * 19 - 56 - 120, CommandDispatcher.getOffsetX(view));
            assertEquals(2 * 33 + 8 * 19 - 141, BytecodeRewriter.getOffsetY(view));
            CommandDispatcher.startMotion(33, 83, 1, true, true, false, view);
            assertEquals(8 * 33 - 4 * 83 - 56, CommandDispatcher.getOffsetX(view));
        }
    }
}
