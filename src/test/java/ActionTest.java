import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** An action on a city screen's action list (kind 168), ticked as the city screen ticks it. */
public class ActionTest {
    private static Node2 session;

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

    /** A new city, as NewCityTest starts it: down twice to play, fire, fire. */
    @BeforeClass
    public static void start() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null || current() == null
                || current().kind != 43 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        press(-2);
        press(-2);
        press(-5);
        press(-5);
        session = (Node2) registry().slots[5];
        for (int wait = 0; wait < 500 && session.flag != 3; wait++) {
            Thread.sleep(10);
        }
    }

    /** The loaders advance as the game loop advances them. */
    private static void load() {
        Vector queue = (Vector) BytecodeRewriter.activeView2.slots[4];
        while (!queue.isEmpty()) {
            Node2 loader = (Node2) queue.elementAt(0);
            BytecodeRewriter.load(loader);
            if (!BytecodeRewriter.isPure(loader)) {
                break;
            }
            queue.removeElement(loader);
        }
    }

    @Test
    public void aReportActionShowsItsPanelUntilClosedAndLeavesTheList() throws Exception {
        synchronized (BytecodeRewriter.cachedObject) {
            Node2 model = (Node2) session.slots[3];
            model.slots[3] = new Controller(12);
            // A city screen as its constructor sizes it, with its view and its action list.
            Node2 screen = new Node2(135);
            BytecodeRewriter.initArrays((short) 114, 19, 2, 11, screen);
            screen.slots[1] = new Node2(135);
            screen.slots[17] = new Node2(168);
            screen.slots[9] = session;
            Action action = new Action(screen, 3);
            BytecodeRewriter.addItem(action, screen);
            Node2 list = (Node2) screen.slots[17];
            assertEquals(true, list.advance(0, 50));
            int ticks = 1;
            while (action.phase == 1) {
                load();
                assertEquals(true, list.advance(0, 50));
                ticks++;
            }
            System.out.println("ticks " + ticks);
            assertEquals(3, action.phase);
            assertEquals(screen.slots[1], ((Node2) action.frame.slots[8]).slots[1]);
            BytecodeRewriter.setActive(false, action);
            assertEquals(false, list.advance(0, 50));
            assertEquals(0, list.counters[0]);
        }
    }
}
