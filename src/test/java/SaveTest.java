import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The options and the session go to the RecordStore and come back at the next start. The headless
 * host keeps its records in memory (`--rms memory`), new for each host, so each test starts with
 * none, and the MIDlet is started again in the same host.
 */
public class SaveTest {
    private static Node2 registry() {
        return (Node2) BytecodeRewriter.rootNode.slots[10];
    }

    /** Waits until the boot steps are done and the main menu is shown and idle. */
    private static void waitForMenu() throws Exception {
        // At most 1500 × 10 ms, about 15 s. rootNode is checked first because restart sets it to
        // null until the new boot makes one.
        for (int wait = 0; wait < 1500; wait++) {
            Thread.sleep(10);
            if (BytecodeRewriter.rootNode != null && registry().slots[0] == null) {
                Node2 manager = (Node2) registry().slots[15];
                Node2 screen = (Node2) manager.slots[0];
                if (screen != null && screen.kind == 43 && screen.counters[4] == 5 && manager.slots[1] == null
                        && ((Node2) screen.slots[7]).counters[0] >> 15 == 135) {
                    return;
                }
            }
        }
        fail("the main menu did not come");
    }

    private static void press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        // 400 ms here, longer than in the other test classes.
        Thread.sleep(400);
    }

    /** Ends the MIDlet and starts it again, as a player would; the boot reads the saves. */
    private static void restart() throws Exception {
        simcitymetropolis midlet = BytecodeRewriter.city;
        midlet.destroyApp(true);
        midlet.gameThread.join(1000);
        // The old canvas goes first, so that its hiding (a pause) does not reach the new game.
        Display.getDisplay(midlet).setCurrent(new Form(""));
        Thread.sleep(200);
        // These fields are reset so startApp runs as a first start. rootNode is cleared so
        // waitForMenu waits for the new boot's tree, not the old one.
        midlet.queueSize = 0;
        midlet.gameThread = null;
        midlet.firstStart = true;
        midlet.destroyed = false;
        BytecodeRewriter.rootNode = null;
        midlet.startApp();
        waitForMenu();
    }

    private static Node2[] saves() {
        return (Node2[]) registry().slots[3];
    }

    private static boolean saved(int section) {
        return BytecodeRewriter.isEnabled(BytecodeRewriter.getChildOfFirst(section, saves()));
    }

    /** Chooses the language this many places down the language list (it opens on the current one). */
    private static void chooseLanguage(int place) throws Exception {
        press(-2);
        press(-5);
        // The chooser (kind 169) takes the keys once it is shown and idle.
        Node2 manager = (Node2) registry().slots[15];
        for (int wait = 0; wait < 1000 && (((Node2) manager.slots[0]).kind != 169
                || ((Node2) manager.slots[0]).counters[4] != 5 || manager.slots[1] != null); wait++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < place; i++) {
            press(-2);
        }
        press(-5);
        waitForMenu();
    }

    /** Changes one body byte of the store's record: its CRC no longer matches. */
    private static void damage(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        // The last record added has id getNextRecordID() − 1. The store must exist, since false
        // means it is not created, and its record must be longer than 20 bytes.
        byte[] data = store.getRecord(store.getNextRecordID() - 1);
        // Flips bit 0 of byte 20 and leaves the stored CRC as it was.
        data[20] ^= 1;
        store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
        store.closeRecordStore();
    }

    private static void start() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        waitForMenu();
    }

    private static void end() throws Exception {
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }

    @Test
    public void theNewerSaveIsReadAndADamagedOneIsNoSave() throws Exception {
        start();
        // The language before any save; it must come back when both records are damaged.
        short first = CommandDispatcher.getSetting();
        assertEquals(0, saves()[0].counters[1]);
        assertFalse(saved(3));
        chooseLanguage(1);   // Polski, into "a2", the older of two empty slots
        assertEquals(17, CommandDispatcher.getSetting());
        restart();
        assertEquals(17, CommandDispatcher.getSetting());
        // Goes 0, 1, 2 as each choice is saved, and back to 0 when neither record reads.
        assertEquals(1, saves()[0].counters[1]);
        assertTrue(saved(3));
        chooseLanguage(1);   // Portugues, into the other slot, "a1"
        restart();
        assertEquals(18, CommandDispatcher.getSetting());
        assertEquals(2, saves()[0].counters[1]);

        damage("a1");        // the newer one: the older is read
        restart();
        assertEquals(17, CommandDispatcher.getSetting());
        damage("a2");        // both: no save
        restart();
        assertEquals(first, CommandDispatcher.getSetting());
        assertEquals(0, saves()[0].counters[1]);
        assertFalse(saved(3));
        end();
    }

    /** Play, then its first bar; waits until the session has loaded its city. */
    private static Node2 play() throws Exception {
        press(-2);
        press(-2);
        press(-5);
        press(-5);
        Node2 session = (Node2) registry().slots[5];
        for (int wait = 0; wait < 500 && session.flag != 3; wait++) {
            Thread.sleep(10);
        }
        assertEquals(3, session.flag);
        return session;
    }

    /** Waits until the city screen (kind 114) is open. */
    private static void cityScreen() throws Exception {
        Node2 manager = (Node2) registry().slots[15];
        for (int wait = 0; wait < 1000 && (((Node2) manager.slots[0]).kind != 114
                || ((Node2) manager.slots[0]).counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        assertEquals(114, ((Node2) manager.slots[0]).kind);
        assertEquals(5, ((Node2) manager.slots[0]).counters[4]);
    }

    @Test
    public void aCityIsContinuedUntilItsSectionIsCleared() throws Exception {
        start();
        Node2 session = play();   // no city saved: a new one (-62 -> -48)
        Node2 board = (Node2) session.slots[1];
        Node2 own = (Node2) board.slots[2];
        // Captured so the continued city can be checked against the new one's terrain.
        int terrain = ((Node2) session.slots[4]).counters[5];
        synchronized (BytecodeRewriter.cachedObject) {
            Node2 model = (Node2) session.slots[3];
            model.counters[0] = 12345;   // funds
            model.counters[2] = 7;       // the month
            ((boolean[]) own.slots[0])[44] = true;
            ((int[][]) ((Node2) own.slots[3]).slots[3])[11][1] = 678;
            ((int[][]) ((Node2) ((Node2[]) board.slots[3])[2].slots[3]).slots[3])[0][0] = 9;
        }
        // A building (key 3) and a zone (key 1) placed through the keys; the zone is growing.
        cityScreen();
        synchronized (BytecodeRewriter.cachedObject) {
            ((Node2) session.slots[3]).flags[0] = -1;
            // These two values become the building's place, 34,20, as entries[0] shows below.
            BytecodeRewriter.getCursor().timeLimit = 34;
            BytecodeRewriter.getCursor().speed = 20;
        }
        // The stats panel, which offers the tools, is hidden for a tick as it takes its figures.
        Thread.sleep(300);
        press(51);
        press(-5);
        // Key 1 picks the zone, and -4 moves the cursor one column before fire, so the zone lands
        // at 35,20.
        press(49);
        press(-4);
        press(-5);
        Node2 table = (Node2) own.slots[2];
        assertEquals(2, table.dirty);
        synchronized (BytecodeRewriter.cachedObject) {
            ((Descriptor[]) table.slots[1])[1].slot = 5;
            ((Descriptor[]) table.slots[1])[1].ticks = 1;
            ((Node2) session.slots[3]).counters[0] = 12345;
        }
        // The city screen's menu key outside building (the left soft key) goes back to the main
        // menu (-53) on its next tick; the screen manager saves the city as the screen leaves.
        assertFalse(saved(5));
        press(-6);
        // At most 5 s for the section to be written as the screen leaves.
        for (int wait = 0; wait < 500 && !saved(5); wait++) {
            Thread.sleep(10);
        }
        restart();
        assertTrue(saved(0) && saved(1) && saved(5));
        session = play();         // Continue (-62 -> -50)
        Node2 model = (Node2) session.slots[3];
        assertEquals(terrain, ((Node2) session.slots[4]).counters[5]);
        assertEquals(12345, model.counters[0]);
        assertEquals(7, model.counters[2]);
        board = (Node2) session.slots[1];
        own = (Node2) board.slots[2];
        assertTrue(((boolean[]) own.slots[0])[44]);
        assertEquals(678, ((int[][]) ((Node2) own.slots[3]).slots[3])[11][1]);
        assertEquals(9, ((int[][]) ((Node2) ((Node2[]) board.slots[3])[2].slots[3]).slots[3])[0][0]);
        // The city screen opens on the continued city, its entries standing where they were, with
        // their age.
        cityScreen();
        assertEquals(12345, model.counters[0]);
        table = (Node2) own.slots[2];
        assertEquals(2, table.dirty);
        Descriptor[] entries = (Descriptor[]) table.slots[1];
        assertEquals("34,20 34 2 1 0", entries[0].colX + "," + entries[0].rowY + " " + entries[0].flags + " " + entries[0].size + " " + entries[0].slot + " " + entries[0].ticks);
        assertEquals("35,20 32 1 5 1", entries[1].colX + "," + entries[1].rowY + " " + entries[1].flags + " " + entries[1].size + " " + entries[1].slot + " " + entries[1].ticks);
        // A reference check: the lookup at 33,19 finds the building standing at 34,20.
        assertTrue(entries[0] == BytecodeRewriter.matchesPosition(33, 19, own));
        // The city view draws them in their layers: the building's (3) and the zone's (1).
        Node2 screen = (Node2) ((Node2) registry().slots[15]).slots[0];
        byte[] layers = (byte[]) ((Node2) ((Node2) screen.slots[10]).slots[5]).slots[6];
        assertEquals("3 3 1 5", layers[0] + " " + layers[1 + 75] + " " + layers[2 + 75] + " " + layers[4 + 75]);
        // Deleting the city (-49) and resetting all (-46) clear the section.
        CommandDispatcher.clearSlot(5, saves());
        restart();
        assertFalse(saved(5));
        // A fresh session's funds, showing the cleared section was not read.
        assertEquals(25000, ((Node2) ((Node2) registry().slots[5]).slots[3]).counters[0]);
        end();
    }
}
