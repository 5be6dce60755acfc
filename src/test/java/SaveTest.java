import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The options go to the RecordStore and come back at the next start. The headless host keeps its
 * records in memory (`--rms memory`), new for each host, so the MIDlet is started a second time
 * in the same host.
 */
public class SaveTest {
    private static Node2 registry() {
        return (Node2) BytecodeRewriter.rootNode.slots[10];
    }

    /** Waits until the boot steps are done and the main menu is shown and idle. */
    private static void waitForMenu() throws Exception {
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
    }

    private static void press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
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
        midlet.queueSize = 0;
        midlet.gameThread = null;
        midlet.firstStart = true;
        midlet.destroyed = false;
        BytecodeRewriter.rootNode = null;
        midlet.startApp();
        waitForMenu();
    }

    private static Node2 kept() {
        return ((Node2[]) registry().slots[3])[0];
    }

    @Test
    public void aLanguageChosenComesBackAndADamagedRecordIsNoSave() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        waitForMenu();
        short first = CommandDispatcher.getSetting();
        assertEquals(0, kept().counters[1]);
        press(-2);   // the language item
        press(-5);
        press(-2);   // Polski
        press(-5);
        waitForMenu();
        assertEquals(17, CommandDispatcher.getSetting());
        String name = CommandDispatcher.toJavaString((ShapeData) kept().slots[1]);

        restart();
        assertEquals(17, CommandDispatcher.getSetting());
        assertEquals(1, kept().counters[1]);
        assertTrue(BytecodeRewriter.isEnabled(BytecodeRewriter.getChildOfFirst(3, (Node2[]) registry().slots[3])));

        // One byte of the body changed: its CRC no longer matches, and there is no other save.
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(store.getNextRecordID() - 1);
        data[20] ^= 1;
        store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
        store.closeRecordStore();
        restart();
        assertEquals(first, CommandDispatcher.getSetting());
        assertEquals(0, kept().counters[1]);
        assertFalse(BytecodeRewriter.isEnabled(BytecodeRewriter.getChildOfFirst(3, (Node2[]) registry().slots[3])));
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }
}
