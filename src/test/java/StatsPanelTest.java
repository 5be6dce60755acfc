import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The city screen's stats panel (kind 163) through the keys: its figures follow the city. */
public class StatsPanelTest {
    private static Node2 current() {
        return (Node2) ((Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15]).slots[0];
    }

    private static void press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(300);
    }

    private static String text(Node2 label) {
        return CommandDispatcher.toJavaString((ShapeData) label.slots[2]);
    }

    /**
     * Goes through the game's own formatter so the expected text matches its grouping.
     */
    private static String money(int value) {
        return CommandDispatcher.toJavaString(BytecodeRewriter.formatNumber(value));
    }

    /** The panel's rows: the five ratings, then the other three figures, then the people. */
    private static String rows(Node2 widget) {
        StringBuilder all = new StringBuilder();
        // Labels 0-7 of slots[8] are the figures; label 8 is the date, which is checked on its
        // own.
        for (int i = 0; i < 8; i++) {
            all.append(text(((Node2[]) widget.slots[8])[i])).append(' ');
        }
        return all + text(((Node2[]) widget.slots[16])[2]);
    }

    @Test
    public void theFiguresFollowAPlacementAndAZoneMovingIn() throws Exception {
        NewCityTest.play();
        // Up to 30 s for the city screen to reach counters[4] == 5.
        for (int wait = 0; wait < 3000 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        Thread.sleep(500);
        Node2 widget = (Node2) ((Node2) current().slots[8]).slots[0];
        Node2 funds = (Node2) widget.slots[12];
        // A new city: ratings of 100 (the board's means), 100 for row 6, no taxes nor costs (the
        // rates are 0), no people; the funds at the foot.
        assertEquals("100 100 100 100 100 100 0 0 0", rows(widget));
        assertEquals(money(25000), text(funds));
        assertEquals("1/0", text(((Node2[]) widget.slots[8])[8]));   // the date: month/year
        // Key 1 chooses the zone (100): the funds shown are what is left after its price.
        press(49);
        Thread.sleep(300);
        // 25000 - 100: the price is taken off the shown funds as soon as the zone is chosen.
        assertEquals(money(24900), text(funds));
        // Placed beside the start, it is paid; the months pass until people move in (the sixth),
        // and the panel, held at each month's end, takes the ratings and the people figure.
        press(-4);
        press(-5);
        // Placing does not charge again, since the shown funds already left out the price.
        assertEquals(money(24900), text(funds));
        Node2 model = BytecodeRewriter.getSession();
        for (int month = 0; month < 6; month++) {
            synchronized (BytecodeRewriter.cachedObject) {
                // Cleared each pass so the empty loop below runs to the end of a new month.
                model.dirty = 0;
                while (!CommandDispatcher.tickTimer(500, model)) {
                }
            }
            // Gives the screen time to take the month's figures into the panel.
            Thread.sleep(200);
            if (month == 0) {
                // The zone placed (its type's figures: 5 for rating 0, 8 for rating 2) moves the
                // own city's ratings, and the board's means shown with them.
                assertEquals("101 100 102 100 100 100 0 0 0", rows(widget));
            }
        }
        Thread.sleep(300);
        // It grew and moved in: its figures count twice more.
        assertEquals("105 100 108 100 100 100 0 0 1", rows(widget));
        assertEquals(money(24900), text(funds));
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }
}
