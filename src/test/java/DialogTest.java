import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The city screen's dialogs (Action kinds 9, 0, 4), opened and closed through the keys. */
public class DialogTest {
    /**
     * Set once in start() and shared by every test, so all the tests run against one city that
     * keeps running between them.
     */
    private static Node2 session;

    private static Node2 registry() {
        return (Node2) BytecodeRewriter.rootNode.slots[10];
    }

    private static Node2 current() {
        return (Node2) ((Node2) registry().slots[15]).slots[0];
    }

    /**
     * Sends the key with 0 and then 1 as its second argument. The 300 ms pause gives the game
     * thread time to act before the assertions that follow.
     */
    private static void press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(300);
    }

    /** A new city, as NewCityTest starts it: down twice to play, fire, fire. */
    @BeforeClass
    public static void start() throws Exception {
        NewCityTest.play();
        session = (Node2) registry().slots[5];
        // Polls for up to 1500 × 10 ms = 15 s, until the shown screen is kind 114 with counters[4]
        // at 5. A timeout is not reported here; the tests fail later instead.
        for (int wait = 0; wait < 1500 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
    }

    /** The dialog on the city screen's list once its frame shows. */
    private static Action shown(Node2 list) throws Exception {
        // Waits up to 15 s for the list to hold an entry whose first action is ready. On timeout,
        // element 0 is still read and returned.
        for (int wait = 0; wait < 1500 && (list.counters[0] == 0 || !((Action[]) list.slots[0])[0].isReady()); wait++) {
            Thread.sleep(10);
        }
        return ((Action[]) list.slots[0])[0];
    }

    /**
     * '7' on the city opens its note (kind 9, frame 149) over the city: its text (mode 0, #145's
     * element 97) and its buttons' commands (2 and 4); back closes it without a result (command
     * 4): the city's mode goes back to 0 and its commands are its own again.
     */
    @Test
    public void sevenOpensTheNoteAndBackClosesIt() throws Exception {
        Node2 screen = current();
        Node2 list = (Node2) screen.slots[17];
        // 55 is the character code of '7'.
        press(55);
        Action note = shown(list);
        assertEquals(9, note.kind2);
        assertEquals(note, screen.slots[15]);
        Node2 frame = note.frame;
        assertEquals(149, frame.kind);
        // While the note is open, the frame's slots[8] holds the screen's slots[1]; the close
        // clears it again.
        assertEquals(screen.slots[1], ((Node2) frame.slots[8]).slots[1]);
        Node2 entry = (Node2) ((Node2) frame.slots[7]).slots[0];
        assertEquals(CommandDispatcher.toJavaString((ShapeData) CommandDispatcher.takeElement(97, entry)),
                CommandDispatcher.toJavaString((ShapeData) ((Node2) frame.slots[9]).slots[2]));
        assertEquals(2, ((Node2) CommandDispatcher.takeElement(52, entry)).flags[10]);
        assertEquals(4, ((Node2) CommandDispatcher.takeElement(53, entry)).flags[10]);
        // While it shows, the city's keys are its: '#' opens no tile query.
        press(35);
        assertEquals(screen, current());
        press(-7);
        // Waits up to 5 s for both the list to empty and the screen's slots[15] to clear, since
        // they need not happen together.
        for (int wait = 0; wait < 500 && (list.counters[0] != 0 || screen.slots[15] != null); wait++) {
            Thread.sleep(10);
        }
        assertEquals(0, list.counters[0]);
        assertEquals(null, screen.slots[15]);
        assertEquals(0, screen.flags[1]);
        assertEquals(null, ((Node2) frame.slots[8]).slots[1]);
        runsOn();
    }

    /**
     * '9' on the city opens its message (kind 4 in variant 0, frame 156 on #152) with its title
     * (element 7), its entrance done a second later; fire closes it with its result, command 7,
     * which runs the city's month to its end on the screen's next free ticks (command 6).
     */
    @Test
    public void nineOpensTheMessageAndFireEndsTheMonth() throws Exception {
        Node2 screen = current();
        Node2 list = (Node2) screen.slots[17];
        Node2 model = (Node2) session.slots[3];
        press(57);
        Action message = shown(list);
        assertEquals(4, message.kind2);
        Node2 frame = message.frame;
        assertEquals(156, frame.kind);
        assertEquals(screen.slots[1], ((Node2) frame.slots[8]).slots[1]);
        Node2 entry = (Node2) ((Node2) frame.slots[7]).slots[0];
        assertEquals(CommandDispatcher.toJavaString((ShapeData) CommandDispatcher.takeElement(7, entry)),
                CommandDispatcher.toJavaString((ShapeData) ((Node2) frame.slots[13]).slots[2]));
        // Its waiter signals its entrance after a second (the frame's action takes the event).
        Thread.sleep(1200);
        assertEquals(null, message.waitFrame.slots[0]);
        // The month is read before the key so that its change can be observed.
        int month = model.counters[2];
        press(-5);
        for (int wait = 0; wait < 500 && (list.counters[0] != 0 || model.counters[2] == month); wait++) {
            Thread.sleep(10);
        }
        assertEquals(0, list.counters[0]);
        assertEquals(null, screen.slots[15]);
        // Months wrap, so from 11 the expected value is 0.
        assertEquals((month + 1) % 12, model.counters[2]);
        assertEquals(null, ((Node2) frame.slots[8]).slots[1]);
        runsOn();
    }

    /**
     * '5' on the city opens its choice (kind 0 offered by itself, frame 110 on #145): its first
     * five entries show (left, fire, right, down, up), an entry's options do not; fire chooses the
     * world's phase 2 once the choice's marker has waited its 300 ms, and the choice closes.
     */
    @Test
    public void fiveOpensTheChoiceAndFireChoosesThePhase() throws Exception {
        Node2 screen = current();
        Node2 list = (Node2) screen.slots[17];
        press(53);
        Action choice = shown(list);
        assertEquals(0, choice.kind2);
        Node2 frame = choice.frame;
        assertEquals(110, frame.kind);
        assertEquals(screen.slots[1], ((Node2) frame.slots[8]).slots[1]);
        // Entries 0 to 4 must have bit 0 of dirty set and entries 5 to 7 clear; slots[10] must
        // hold at least 8 entries.
        for (int k = 0; k < 8; k++) {
            assertEquals(k < 5 ? 1 : 0, ((Node2[]) frame.slots[10])[k].dirty & 1);
        }
        press(-5);
        for (int wait = 0; wait < 500 && list.counters[0] != 0; wait++) {
            Thread.sleep(10);
        }
        assertEquals(0, list.counters[0]);
        // counters[0] of the registry's slots[17] is the world's phase checked here.
        assertEquals(2, ((Node2) registry().slots[17]).counters[0]);
        assertEquals(null, ((Node2) frame.slots[8]).slots[1]);
        runsOn();
    }

    /**
     * Down on the city's choice moves its marker onto its fourth entry and, its 300 ms waited,
     * the city forgets it (dismiss) before its command 13 comes: the choice closes, the world's
     * phase as it was.
     */
    @Test
    public void downClosesTheChoiceWithoutAPhase() throws Exception {
        Node2 screen = current();
        Node2 list = (Node2) screen.slots[17];
        Node2 world = (Node2) registry().slots[17];
        press(53);
        Action choice = shown(list);
        // Read before the key, so the check below shows the phase unchanged.
        int phase = world.counters[0];
        press(-2);
        // Checked right after the 300 ms pause in press, before the choice closes.
        assertEquals(3, choice.mode);
        for (int wait = 0; wait < 500 && list.counters[0] != 0; wait++) {
            Thread.sleep(10);
        }
        assertEquals(0, list.counters[0]);
        assertEquals(null, screen.slots[15]);
        assertEquals(phase, world.counters[0]);
        runsOn();
    }

    /** The city ticks on, uncovered (no loading overlay): its month ends in its own time. */
    private static void runsOn() throws Exception {
        assertEquals(false, BytecodeRewriter.isConnected((Node2) registry().slots[6]));
        Node2 model = (Node2) session.slots[3];
        int month;
        // Reading the month and setting counters[3] under the lock keeps the game thread from
        // changing the model in between. Setting 9500 is expected to end the month within the 3 s
        // wait below.
        synchronized (BytecodeRewriter.cachedObject) {
            month = model.counters[2];
            model.counters[3] = 9500;
        }
        // Up to 300 × 10 ms = 3 s.
        for (int wait = 0; wait < 300 && model.counters[2] == month; wait++) {
            Thread.sleep(10);
        }
        assertEquals((month + 1) % 12, model.counters[2]);
    }
}
