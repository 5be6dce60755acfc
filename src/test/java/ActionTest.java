import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** An action on a city screen's action list (kind 168), ticked as the city screen ticks it. */
public class ActionTest {
    /**
     * Set once for the whole class, so every test works on the same session and must leave it as
     * later tests expect.
     */
    private static Node2 session;

    private static Node2 registry() {
        return (Node2) BytecodeRewriter.rootNode.slots[10];
    }

    /** A new city, as NewCityTest starts it: down twice to play, fire, fire. */
    @BeforeClass
    public static void start() throws Exception {
        NewCityTest.play();
        session = (Node2) registry().slots[5];
        // Waits at most 500 × 10 ms, about 5 s, for flag 3; if it never comes, the tests run
        // anyway.
        for (int wait = 0; wait < 500 && session.flag != 3; wait++) {
            Thread.sleep(10);
        }
    }

    /** The loaders advance as the game loop advances them. */
    private static void load() {
        Vector queue = (Vector) BytecodeRewriter.activeView2.slots[4];
        // Loaders are taken in queue order, and only a loader that is pure after loading is
        // removed.
        while (!queue.isEmpty()) {
            Node2 loader = (Node2) queue.elementAt(0);
            BytecodeRewriter.load(loader);
            if (!BytecodeRewriter.isPure(loader)) {
                // A loader still not pure stays at the head and blocks the rest until a later call
                // finishes it.
                break;
            }
            queue.removeElement(loader);
        }
    }

    /** A city screen as its constructor sizes it: its session, its view and its action list. */
    private static Node2 cityScreen() {
        Node2 screen = new Node2(135);
        BytecodeRewriter.initArrays((short) 114, 19, 2, 11, screen);
        screen.slots[9] = session;
        screen.slots[1] = new Node2(135);
        screen.slots[17] = new Node2(168);
        // Its map view, whose camera a command brings up to the cursor.
        Node2 mapView = new Node2(135);
        BytecodeRewriter.initArrays((short) 90, 14, 11, 0, mapView);
        mapView.slots[9] = new Particle(1);
        screen.slots[10] = mapView;
        return screen;
    }

    @Test
    public void aMessageActionShowsItsFrameWhichShakesForFifteenHundredMsAndGoesWhenClosed() throws Exception {
        // Every test holds this same lock for its whole body, so the shared session is changed by
        // one test at a time.
        synchronized (BytecodeRewriter.cachedObject) {
            ((Node2) session.slots[3]).slots[3] = new Controller(3);
            // The sound switch's clips (#6) are in.
            Node2 sounds = (Node2) registry().slots[9];
            Node2 clips = (Node2) ((Node2) sounds.slots[1]).slots[0];
            // At most 100 passes; if the clips are still not in, the sound assertion below is the
            // one that fails.
            for (int wait = 0; wait < 100 && !BytecodeRewriter.isPure(clips); wait++) {
                load();
            }
            Node2 screen = cityScreen();
            Node2 list = (Node2) screen.slots[17];
            // As the city screen's tick adds the action of state 3: a message (kind2 1, kind 129).
            Action action = new Action(screen, 1);
            BytecodeRewriter.addItem(action, screen);
            Action waiting = new Action(screen, 3);
            BytecodeRewriter.addItem(waiting, screen);
            // The first tick starts it: its frame loads; it is shown once loaded.
            assertEquals(true, list.handlePointer(0, 50));
            assertEquals(1, action.phase);
            // Only the list's first action runs; the next waits its turn.
            assertEquals(0, waiting.phase);
            // Taking the waiting action off means the list is empty once the message goes, so the
            // last tick returns false.
            CommandDispatcher.removeListener(waiting, screen);
            // This loop has no bound, so a frame that never loads hangs the test instead of
            // failing it.
            while (action.phase == 1) {
                load();
                assertEquals(true, list.handlePointer(0, 50));
            }
            Node2 frame = action.frame;
            Node2 layout = (Node2) frame.slots[8];
            assertEquals(screen.slots[1], layout.slots[1]);
            // Shown, it takes the keys, and state 3's sound (6 of the sound switch's list) plays.
            assertEquals(true, action.isReady() && BytecodeRewriter.canAccept(action));
            assertEquals(((Holder) CommandDispatcher.takeElement(6, (Node2) clips.slots[0])).footer, ((Holder) sounds.slots[0]).body.slots[0]);
            // Its heading on its bar, its text in its box, its picture in the back layer.
            assertEquals("News", CommandDispatcher.toJavaString((ShapeData) ((Node2) frame.slots[14]).slots[2]));
            assertEquals("Something happened in the city.", CommandDispatcher.toJavaString((ShapeData) ((Node2) frame.slots[21]).slots[2]));
            assertEquals(frame.slots[22], ((Node2) frame.slots[20]).slots[1]);
            // On the root's ticker it shakes for 1500 ms, then leaves it; the message stays.
            Node2 ticker = (Node2) BytecodeRewriter.rootNode.slots[6];
            // 1500 / 50 gives 30 updates, and the frame is on the ticker before each of them.
            for (int ms = 0; ms < 1500; ms += 50) {
                assertEquals(true, ((Vector) ticker.slots[0]).contains(frame));
                frame.update(0, 50);
            }
            // The 31st update, at 1550 ms, is the one that takes it off.
            frame.update(0, 50);
            assertEquals(false, ((Vector) ticker.slots[0]).contains(frame));
            assertEquals(0, ((Node2) frame.slots[23]).flags[5]);
            assertEquals(true, list.handlePointer(0, 50));
            // Closed, it goes on the list's next tick: its layout leaves the view, it the list.
            BytecodeRewriter.dispatchByKind(false, action);
            // A message (kind2 1) holds the screen's tick even on the tick it goes.
            assertEquals(true, list.handlePointer(0, 50));
            assertEquals(null, layout.slots[1]);
            assertEquals(0, list.counters[0]);
            assertEquals(false, list.handlePointer(0, 50));
        }
    }

    @Test
    public void aMonthsEndIsTheCitysOwnTurnWhenItShowsNothing() {
        synchronized (BytecodeRewriter.cachedObject) {
            Node2 model = (Node2) session.slots[3];
            model.slots[3] = new Controller(22);
            model.counters[3] = 9999;
            // The screen's tick runs the model's time (tickTimer); the month ends and the city,
            // with nothing asked, runs on (22).
            assertEquals(true, CommandDispatcher.tickTimer(1, model));
            assertEquals(22, BytecodeRewriter.getController(model).type);
            // A state asked for is its turn's (run2).
            model.flags[1] = 7;
            // Set again before every tickTimer call, since the month's end is asked for on each
            // tick.
            model.counters[3] = 9999;
            CommandDispatcher.tickTimer(1, model);
            assertEquals(7, BytecodeRewriter.getController(model).type);
            // The asked-for state is used once; -1 means none is pending.
            assertEquals(-1, model.flags[1]);
            // A city in a state that shows keeps it, and so does one being moved ('*').
            model.counters[3] = 9999;
            CommandDispatcher.tickTimer(1, model);
            assertEquals(7, BytecodeRewriter.getController(model).type);
            model.slots[3] = new Controller(22);
            model.flags[0] = 10;
            model.counters[3] = 9999;
            CommandDispatcher.tickTimer(1, model);
            assertEquals(22, BytecodeRewriter.getController(model).type);
            assertEquals(10, model.flags[0]);
            // Put back to -1 so later tests on the shared session find no move pending.
            model.flags[0] = -1;
        }
    }

    @Test
    public void theStateTheCityIsMovedToIsTakenWhenTheScreenIsFreeAndAClosedActionLeadsToItsSuccessor() throws Exception {
        synchronized (BytecodeRewriter.cachedObject) {
            Node2 model = (Node2) session.slots[3];
            model.slots[3] = new Controller(22);
            Node2 screen = cityScreen();
            // '*' moves the city to 10; not while an action runs.
            model.flags[0] = 10;
            // With true, the move waits and flags[0] keeps 10 for the call below.
            CommandDispatcher.finishTurn(true, screen);
            assertEquals(22, CommandDispatcher.getSpotType(BytecodeRewriter.getController(model)));
            CommandDispatcher.finishTurn(false, screen);
            assertEquals(10, CommandDispatcher.getSpotType(BytecodeRewriter.getController(model)));
            assertEquals(-1, model.flags[0]);
            // A state's action that closes leads to the state's successor (20 -> 14), or, with
            // none (14), the city runs on.
            model.slots[3] = new Controller(20);
            BytecodeRewriter.resetPlayer(new Action(screen, 8));
            assertEquals(14, CommandDispatcher.getSpotType(BytecodeRewriter.getController(model)));
            BytecodeRewriter.resetPlayer(new Action(screen, 3));
            assertEquals(22, CommandDispatcher.getSpotType(BytecodeRewriter.getController(model)));
        }
    }
}
