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
        // current() may be null while the manager has no screen, so it is checked first.
        for (int wait = 0; wait < 1500 && (current() == null || current().kind != kind || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        assertEquals(kind, current().kind);
        assertEquals(5, current().counters[4]);
        return current();
    }

    /**
     * Waits for the city's model to rest (flags[0] and flags[1] at -1; a turn in motion swallows
     * the city's keys), a message over the city closed with fire, then holds its month's end back.
     */
    private static void rest(Node2 model) throws Exception {
        for (int wait = 0; wait < 1500; wait++) {
            synchronized (BytecodeRewriter.cachedObject) {
                // The flags are compared as bytes, so a stored value whose low byte is 0xFF also
                // counts as -1.
                if ((byte) model.flags[0] == -1 && (byte) model.flags[1] == -1 && ((Node2) current().slots[17]).counters[0] == 0) {
                    model.counters[3] = 0;
                    return;
                }
            }
            Thread.sleep(10);
            // Every 200 waits, about 2 s, fire closes a message left over the city.
            if (wait % 200 == 199 && ((Node2) current().slots[17]).counters[0] != 0) {
                press(-5);
            }
        }
    }

    /** A key on the chooser, then its pointer's move (its two waiters) to scenario n. */
    private static void move(Node2 chooser, int keyCode, int n) throws Exception {
        press(keyCode);
        // The move is done once flags[0] is back at 0 and the pointer stands on n.
        for (int wait = 0; wait < 1500 && (chooser.flags[0] != 0 || chooser.counters[7] != n); wait++) {
            Thread.sleep(10);
        }
        assertEquals(n, chooser.counters[7]);
        assertEquals(0, chooser.flags[0]);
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
        // Fire on the first: its city starts with the scenario's goals. A scenario's offers come by
        // themselves one turn in ten: its model's two tables are emptied before its city opens, so
        // that none comes between the keys below.
        Node2 session = (Node2) registry().slots[5];
        Object before = session.slots[3];
        // Sent without press's sleep, so the 1 ms poll below catches the new model before its city
        // opens.
        BytecodeRewriter.applyCommand(-5, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(-5, 1, BytecodeRewriter.city);
        // The model is replaced by a new object of kind 20; the old reference tells them apart.
        for (int wait = 0; wait < 3000 && (session.slots[3] == before || ((Node2) session.slots[3]).kind != 20); wait++) {
            Thread.sleep(1);
        }
        synchronized (BytecodeRewriter.cachedObject) {
            ((Task) ((Node2) session.slots[3]).slots[1]).count = 0;
            ((Task) ((Node2) session.slots[3]).slots[2]).count = 0;
        }
        assertEquals(0, session.counters[0]);
        // Its window over the setup's map (kind 76) opens first: its view glides the camera from
        // the start tile to the cursor (here the same tile), then shows its arrows' panel; back
        // opens the city.
        Node2 window = opened(76);
        Particle camera = (Particle) BytecodeRewriter.getView().slots[6];
        Node2 arrows = (Node2) CommandDispatcher.takeElement(6, (Node2) window.slots[4]);
        for (int wait = 0; wait < 1500 && (arrows.dirty & 1) == 0; wait++) {
            Thread.sleep(10);
        }
        assertEquals(1, arrows.dirty & 1);
        // The camera's position equals its target values once the glide has ended.
        assertEquals(camera.speed, camera.posX);
        assertEquals(camera.score, camera.posY);
        press(-7);
        opened(114);
        Node2 stages = BytecodeRewriter.getStage(session);
        assertEquals(0, CommandDispatcher.getStage(stages));
        // '*' shows its goal in the report: the first row, "Goal 100 of 150" (row 6).
        Node2 list = (Node2) current().slots[17];
        // The city's keys wait for its opening turn (the model's state in motion, flags[0]); a
        // message that came over the city as it opened (under load, the window's back reaching it)
        // is closed with fire.
        for (int wait = 0; wait < 1500 && (((Node2) session.slots[3]).flags[0] != -1 || list.counters[0] != 0); wait++) {
            Thread.sleep(10);
            if (wait % 200 == 199 && list.counters[0] != 0) {
                press(-5);
            }
        }
        press(42);
        for (int wait = 0; wait < 1500 && (list.counters[0] == 0 || !((Action[]) list.slots[0])[0].isReady()); wait++) {
            Thread.sleep(10);
        }
        Node2 panel = ((Action[]) list.slots[0])[0].frame;
        assertEquals(1, ((Node2[]) panel.slots[33])[0].dirty & 1);
        assertEquals(0, ((Node2[]) panel.slots[33])[1].dirty & 1);
        String goal = CommandDispatcher.toJavaString((ShapeData) ((Node2[]) panel.slots[29])[0].slots[2]);
        assertTrue(goal, goal.matches(".*100.*150"));
        press(42);
        // Its goal (row 6 to 150) is not met by itself: the first month's end leaves it open.
        Node2 model = (Node2) session.slots[3];
        for (int wait = 0; wait < 1500 && model.counters[2] == 0; wait++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        assertTrue(!((boolean[]) stages.slots[0])[0]);
        // The stats panel's percent bar scores the scenario's months of its length (12).
        assertEquals(model.counters[2] * 100 / 12, CommandDispatcher.computeScore(BytecodeRewriter.getOpponent()));
        // Cheat 14 (7777) meets every goal: at the next month's end the scenario is done and the
        // progress record takes the city (its tier's mode, the three lots' parts).
        rest(model);
        for (int k = 0; k < 4; k++) {
            // Key code 55 is '7'; four presses enter the cheat's 7777.
            press(55);
        }
        press(-7);                      // back closes the city's note, which '7' opened on the way
        Node2 record = (Node2) registry().slots[16];
        // Set to -1 so that 0 afterwards proves the record was written.
        record.counters[1] = -1;
        int month = model.counters[2];  // the cheat's month
        synchronized (BytecodeRewriter.cachedObject) {
            model.counters[3] = 9900;   // its end comes now
        }
        for (int wait = 0; wait < 1500 && (model.counters[2] == month || !((boolean[]) stages.slots[0])[0]); wait++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        assertTrue(((boolean[]) stages.slots[0])[0]);
        assertEquals(0, record.counters[1]);
        // Its window shows the result: the record's rating.
        window = opened(76);
        String result = CommandDispatcher.toJavaString((ShapeData) ((Node2) CommandDispatcher.takeElement(5, (Node2) window.slots[4])).slots[2]);
        assertEquals(String.valueOf(record.counters[0]), result);
        press(-7);
        opened(114);
        // Back on the chooser the stage's second scenario is open, the third still locked.
        Thread.sleep(500);              // the city, back from the window, takes keys from its next turn
        rest(model);
        press(-6);
        opened(43);
        press(-2);
        press(-2);
        press(-5);
        opened(43);
        press(-2);
        press(-2);
        press(-5);
        chooser = opened(75);
        assertTrue(!BytecodeRewriter.isLocked(1, chooser));
        assertTrue(BytecodeRewriter.isLocked(2, chooser));
        // Down twice: the pointer moves to the third, which is locked, so fire stays; up and fire
        // on the second start its city.
        move(chooser, -2, 1);
        move(chooser, -2, 2);
        press(-5);
        // The third scenario is locked, so after 500 ms the chooser (kind 75) is still shown.
        Thread.sleep(500);
        assertEquals(75, current().kind);
        move(chooser, -1, 1);
        press(-5);
        opened(76);
        press(-7);
        opened(114);
        // The session's scenario index: 0 for the first, as checked earlier, and 1 for the second.
        assertEquals(1, ((Node2) registry().slots[5]).counters[0]);
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }
}
