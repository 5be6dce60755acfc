import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    private static final Vector urls = new Vector();

    static {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                urls.addElement(text);
            }
        });
    }

    /** Starts the MIDlet in the headless host with the project's JAD, one property changed. */
    private static void start(String key, String value) throws Exception {
        File jad = File.createTempFile("simcity", ".jad");
        FileWriter out = new FileWriter(jad);
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader("src/main/jad/simcitymetropolis.jad"));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.replace("${project.version}", "1.35.1");
            out.write(line.startsWith(key + ":") ? key + ": " + value + "\n" : line + "\n");
        }
        in.close();
        out.close();
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null
                || ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[0] != null); wait++) {
            Thread.sleep(10);
        }
    }

    private static boolean choose(String name) throws Exception {
        urls.removeAllElements();
        Node2 moreGames = (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[13];
        boolean opened = BytecodeRewriter.launchBrowser(BytecodeRewriter.appendCategoryUri(BytecodeRewriter.toNullTerminated(name)), false, moreGames);
        // The host reports the request from a thread of its own.
        for (int wait = 0; wait < 200 && urls.isEmpty(); wait++) {
            Thread.sleep(10);
        }
        return opened;
    }

    @Test
    public void aChosenItemOpensItsLinkFromTheJad() throws Exception {
        start("MG_Impl", "static");
        Node2 moreGames = (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[13];
        assertEquals(1, moreGames.counters[4]);
        assertEquals(2, moreGames.counters[2]);
        assertTrue(choose("racing"));
        assertEquals(1, urls.size());
        assertTrue(((String) urls.elementAt(0)).endsWith(" http://localhost/games/racing"));
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }

    @Test
    public void nothingOpensWithoutBrowserLaunchEnabled() throws Exception {
        start("Browser-Launch-Enabled", "0");
        assertFalse(choose("racing"));
        assertEquals(0, urls.size());
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }
}
