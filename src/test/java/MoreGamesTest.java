import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** "More games" opens an item's link from the JAD, and the about screen shows the version. */
public class MoreGamesTest {
    /**
     * Collects every message text the host reports. It is static and shared by both tests, so
     * chooseRacing empties it just before the keys that open a link.
     */
    private static final Vector urls = new Vector();

    static {
        // Registered once, when the class loads. Registering it in each test would record every
        // message once per listener.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                urls.addElement(text);
            }
        });
    }

    /** Starts the MIDlet in the headless host with the project's JAD, one property changed. */
    private static void start(String key, String value) throws Exception {
        File jad = File.createTempFile("midlet", ".jad");
        FileWriter out = new FileWriter(jad);
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader("src/main/jad/simcitymetropolis.jad"));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // The JAD carries the build's placeholder. It is fixed here to 1.35.1, which the about
            // screen's expected label repeats.
            line = line.replace("${project.version}", "1.35.1");
            // Only a line starting with exactly "key:" is replaced. A key the JAD lacks is not
            // added.
            out.write(line.startsWith(key + ":") ? key + ": " + value + "\n" : line + "\n");
        }
        in.close();
        out.close();
        // Cleared so the wait below sees the new MIDlet's root rather than one a previous test
        // left.
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "simcitymetropolis"});
        // Waits up to about 15 s (1500 × 10 ms) for the root to appear and the registry's slot 0
        // to be empty. On timeout it returns anyway.
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null
                || ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[0] != null); wait++) {
            Thread.sleep(10);
        }
    }

    /** The screen shown once the key has been taken. */
    private static Node2 press(int keyCode) throws Exception {
        // Each key is sent as a press (0) then a release (1). The sleep after gives the game
        // thread time to take it.
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(300);
        Node2 screen = null;
        // Polls up to 4 s for the current screen's counters[4] to reach 5, the state the tests
        // wait for before sending keys.
        for (int wait = 0; wait < 400 && (screen == null || screen.counters[4] != 5); wait++) {
            Thread.sleep(10);
            screen = (Node2) ((Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15]).slots[0];
        }
        return screen;
    }

    /**
     * Through the keys: the main menu's sixth bar opens more games, right chooses its second game
     * (racing), and the bar below the games opens it. Gives what the host was asked to open.
     */
    private static Vector chooseRacing() throws Exception {
        // Sends key 0 until the main menu (kind 43) is current. This loop has no bound.
        while (press(0).kind != 43) {
        }
        // Five downs from the first bar reach the sixth.
        for (int k = 0; k < 5; k++) {
            press(-2);
        }
        Node2 screen = press(-5);
        assertEquals(80, screen.kind);
        Node2 games = (Node2) screen.slots[13];
        assertEquals(0, games.counters[2]);
        press(-4);
        assertEquals(1, games.counters[2]);
        // Start-up messages are dropped here, so only what the next two keys cause is counted.
        urls.removeAllElements();
        press(-2);
        press(-5);
        // The host reports the request from a thread of its own.
        for (int wait = 0; wait < 200 && urls.isEmpty(); wait++) {
            Thread.sleep(10);
        }
        assertEquals(43, press(-7).kind);
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
        // The shared vector itself is returned, so the caller must read it before the next test
        // clears it.
        return urls;
    }

    @Test
    public void aChosenGameOpensItsLinkFromTheJad() throws Exception {
        start("MG_Impl", "static");
        Vector opened = chooseRacing();
        assertEquals(1, opened.size());
        // The text ends with a space and the URL, so only its end is matched.
        assertTrue(((String) opened.elementAt(0)).endsWith(" http://localhost/games/racing"));
    }

    @Test
    public void nothingOpensWithoutBrowserLaunchEnabled() throws Exception {
        start("Browser-Launch-Enabled", "0");
        // With launches disabled, the same keys leave the list empty through the whole 2 s wait.
        assertEquals(0, chooseRacing().size());
    }

    /** The about screen's label, opened through the keys (the main menu's fifth bar). */
    private static String aboutLabel() throws Exception {
        while (press(0).kind != 43) {
        }
        for (int k = 0; k < 4; k++) {
            press(-2);
        }
        Node2 screen = press(-5);
        assertEquals(82, screen.kind);
        short[] text = ((ShapeData) ((Node2) screen.slots[8]).slots[2]).shorts;
        String label = "";
        // The label is zero-terminated; the loop stops at the first 0.
        for (int i = 0; text[i] != 0; i++) {
            label += (char) text[i];
        }
        assertEquals(43, press(-7).kind);
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
        return label;
    }

    @Test
    public void theAboutScreenShowsTheVersionAndMarksAnotherJadVersion() throws Exception {
        start("MG_Impl", "static");
        assertEquals("Version 1.35.1", aboutLabel());
        // Only the JAD's version now differs from the build's 1.35.1, and the label gains
        // "-Error".
        start("MIDlet-Version", "1.35.2");
        assertEquals("Version 1.35.1-Error", aboutLabel());
    }
}
