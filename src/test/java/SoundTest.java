import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.app.Headless;

/** The options' sound row, through the MIDlet's event queue, stops and starts the sound's player. */
public class SoundTest {
    private static Node2 soundSwitch() {
        return (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[9];
    }

    /**
     * Reads the JSR-135 state of the player behind the sound switch's channel.
     */
    private static int playerState() {
        Node2 channel = ((Holder) soundSwitch().slots[0]).body;
        return ((Player) ((Node2) channel.slots[0]).slots[2]).getState();
    }

    private static Node2 current() {
        return (Node2) ((Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15]).slots[0];
    }

    /**
     * Key down (0), then key up (1); the 300 ms gives the MIDlet's event queue time to handle
     * both.
     */
    private static void press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(300);
    }

    @Test
    public void soundOffStopsThePlayerAndOnStartsItAgain() throws Exception {
        // Cleared so the wait sees this boot's root.
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null || current() == null
                || current().kind != 43 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        // The first logo (kind 40) started sound 0 of #6.
        assertEquals(Player.STARTED, playerState());
        press(-5);                      // options
        for (int wait = 0; wait < 300 && current().kind != 35; wait++) {
            Thread.sleep(10);
        }
        assertEquals(35, current().kind);
        press(-3);                      // left on the sound row: off (-36)
        assertEquals(0, soundSwitch().dirty);
        // The player's stop() takes it from STARTED back to PREFETCHED.
        assertEquals(Player.PREFETCHED, playerState());
        press(-4);                      // right: on (-35), and sound 1 plays
        assertEquals(1, soundSwitch().dirty);
        assertEquals(Player.STARTED, playerState());
        // On (-35) without the options' sound 1: the stopped sound starts again.
        press(-3);
        assertEquals(Player.PREFETCHED, playerState());
        // Called directly, so the options row's sound 1 is not involved.
        BytecodeRewriter.isPairIndexValid(-35);
        assertEquals(Player.STARTED, playerState());
        // Ends the app, then gives the game thread up to 1 s to finish.
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }
}
