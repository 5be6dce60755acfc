/*
 * Starts the MIDlet in a headless host and drives its menus by posting key presses, then checks
 * which screen, entry and settings result. press sends a key's two phases, waits, and returns what
 * shownEntry reports: the entry number of the shown screen once the screen manager has settled.
 * start clears the root, launches the host and waits for the main menu (kind 43, entry 135). Each
 * test boots its own host this way and ends by destroying the MIDlet and joining its game thread
 * for up to a second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.app.Headless;

/** The screens built through setup, driven by keys through the MIDlet's event queue. */
public class ScreensTest {
    private static Node2 current() {
        Node2 manager = (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15];
        return (Node2) manager.slots[0];
    }

    /** The shown screen's entry once the screen manager is idle, or -1. */
    private static int shownEntry() throws Exception {
        Node2 manager = (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15];
        // Polls up to 400 times at 10 ms, so about four seconds; a screen that never settles gives
        // -1, which then fails the caller's assertEquals.
        for (int wait = 0; wait < 400; wait++) {
            Thread.sleep(10);
            Node2 screen = current();
            // Settled means the manager's slots 1 to 3 are all empty and the screen has
            // counters[4] at 5 and counters[3] at 0; a screen still opening or closing is skipped.
            if (manager.slots[1] == null && manager.slots[2] == null && manager.slots[3] == null
                    && screen != null && screen.counters[4] == 5 && screen.counters[3] == 0) {
                // The entry comes from slots[3] when it is set, otherwise from slots[7], and sits
                // above bit 15 of counters[0]; for the main menu this gives 135.
                return ((Node2) screen.slots[screen.slots[3] != null ? 3 : 7]).counters[0] >> 15;
            }
        }
        return -1;
    }

    private static int press(int keyCode) throws Exception {
        // Phase 0 then phase 1 of the same key code, so every press is a full press and release.
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(100);
        return shownEntry();
    }

    private static void start() throws Exception {
        // Cleared first so the wait below sees null until the new boot sets the root again.
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null || current() == null
                || current().kind != 43); wait++) {
            Thread.sleep(10);
        }
        assertEquals(135, shownEntry());
    }

    @Test
    public void optionsItemsChangeTheirSettings() throws Exception {
        start();
        assertEquals(140, press(-5));
        assertEquals(35, current().kind);
        Node2 options = (Node2) current().slots[8];
        Node2 sound = BytecodeRewriter.itemAt(0, options);
        Node2 settings = (Node2) BytecodeRewriter.rootNode.slots[10];
        assertEquals(1, sound.counters[2]);     // the sound is on
        press(-3);                      // left on the sound row: no
        // Left on the sound row turns it off: both the settings node in slot 9 and the row's own
        // value read 0.
        assertEquals(0, ((Node2) settings.slots[9]).dirty);
        assertEquals(0, sound.counters[2]);
        press(-2);                      // the three-way row
        press(-4);
        assertEquals(1, ((Node2) settings.slots[2]).flag);
        press(-4);
        assertEquals(2, ((Node2) settings.slots[2]).flag);
        // The third right press wraps the row's flag back to 0, so the values cycle 0, 1, 2, 0.
        press(-4);                      // round to the first
        assertEquals(0, ((Node2) settings.slots[2]).flag);
        assertEquals(135, press(-7));
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }

    @Test
    public void theLanguageChooserOpensOnTheCurrentLanguageAndItsCommandSetsIt() throws Exception {
        start();
        press(-2);
        assertEquals(138, press(-5));   // the main menu's language item: the chooser, mode 12
        assertEquals(169, current().kind);
        Node2 back = (Node2) ((Node2) current().slots[5]).slots[0];
        assertEquals(-45, back.flags[10]);
        press(-2);
        press(-2);
        press(-2);
        Node2 pictures = (Node2) current().slots[4];
        // After three downs element 24 of the pictures node has its low dirty bit set and element
        // 21 has it clear.
        assertEquals(1, ((Node2) CommandDispatcher.takeElement(24, pictures)).dirty & 1);  // its picture follows
        assertEquals(0, ((Node2) CommandDispatcher.takeElement(21, pictures)).dirty & 1);
        assertEquals(135, press(-5));   // Русский: its command -83 sets language 20, then back
        assertEquals(20, CommandDispatcher.getSetting());
        Node2 bar = (Node2) ((Node2) ((Node2) current().getAttached().slots[3]).slots[3]).slots[0];
        Node2 label = (Node2) ((Node2) bar.slots[3]).slots[0];
        // 0x41D is the Unicode Cyrillic capital Pe, so the bar's label now holds the Russian text.
        assertEquals(0x41D, ((ShapeData) label.slots[2]).shorts[0]);
        assertTrue(((short[]) label.slots[5])[0] > 0);  // its letters have glyphs
        press(-2);
        assertEquals(138, press(-5));
        // The reopened chooser's position is 3, the place the three downs above reached.
        assertEquals(3, ((Node2) current().slots[8]).counters[2]);
        // Opened again, it draws its parts (its entry was let go at its close, none held it).
        Renderer screen = new Renderer(new int[] {240, 320, 24});
        screen.graphics = Image.createImage(240, 320).getGraphics();
        synchronized (BytecodeRewriter.cachedObject) {
            CommandDispatcher.drawRegion((short) 0, (short) 0, (short) 240, (short) 320, screen);
            CommandDispatcher.render(screen, BytecodeRewriter.rootNode);
        }
        assertEquals(135, press(-7));   // its soft key goes back (-45)
        assertEquals(20, CommandDispatcher.getSetting());
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }

    @Test
    public void theDeleteConfirmationOpensAndBackReturns() throws Exception {
        start();
        press(-2);
        press(-2);
        assertEquals(144, press(-5));   // play
        press(-2);
        assertEquals(148, press(-5));   // delete the city: its confirmation, built through setup
        assertEquals(115, current().kind);
        assertEquals(144, press(-7));   // back
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }
}
