import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The city's offers and requests: the model's two task tables (kind 20's slots[1] and slots[2]),
 * a pick of each at the month's end, shown by the state it asks for, and its answer.
 */
public class OfferTest {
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

    /** A running new city, the keys then the digits typed on it, then its month's end. */
    private static Node2 typedThenMonthEnd(String digits, int... keys) throws Exception {
        // Each test starts its own MIDlet through NewCityTest's play, and stop() ends it.
        NewCityTest.play();
        for (int wait = 0; wait < 3000 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        for (int k = 0; k < keys.length; k++) {
            press(keys[k]);
        }
        for (int k = 0; k < digits.length(); k++) {
            // A char passes as its code, so '3' is sent as 51, the MIDP number-key code.
            press(digits.charAt(k));
        }
        if (digits.indexOf('5') >= 0) {
            press(-7);                  // back closes the city's choice, which '5' opened on the way
        }
        Node2 model = BytecodeRewriter.getSession();
        synchronized (BytecodeRewriter.cachedObject) {
            // Moving counters[3] to 9900 brings the month's end. It is done under the lock, as
            // every change to game state here.
            model.counters[3] = 9900;
        }
        return model;
    }

    @After
    public void stop() throws Exception {
        // Runs after each test, even a failing one, so no game thread from one test runs on into
        // the next.
        simcitymetropolis midlet = BytecodeRewriter.city;
        midlet.destroyApp(true);
        midlet.gameThread.join(1000);
    }

    /** Typed 3535, the month's end brings a news item (state 3) with its own texts; fire closes it. */
    @Test
    public void typed3535BringsTheNewsOfAPickAndFireTakesIt() throws Exception {
        Node2 model = typedThenMonthEnd("3535");
        Node2 list = (Node2) current().slots[17];
        Task table = (Task) model.slots[2];
        // Waits for the front action in the city's list to exist and be ready, which is when the
        // news is shown.
        for (int wait = 0; wait < 1500 && (list.counters[0] == 0 || !((Action[]) list.slots[0])[0].isReady()); wait++) {
            Thread.sleep(10);
        }
        Tile pick;
        Node2 scenario = BytecodeRewriter.getCurrentHandler();
        int before;
        synchronized (BytecodeRewriter.cachedObject) {
            assertEquals(3, BytecodeRewriter.getController(model).type);
            pick = table.step;
            // The typed sequence (the registry's 15) is used up and the offers' table picked
            // nothing. The pick left the items on offer; its news' heading and text are its item's.
            assertEquals(false, ((Layout[]) registry().slots[10])[15].dirty);
            assertEquals(null, ((Task) model.slots[1]).step);
            assertEquals(35, table.count);
            assertEquals(1, table.picks);
            // Only the first count entries are checked; the pick's depth must be among none of
            // them.
            for (int k = 0; k < table.count; k++) {
                assertTrue(table.indices[k] != pick.depth);
            }
            Node2 news = ((Action[]) list.slots[0])[0].frame;
            assertEquals(129, news.kind);
            // The heading numbers the item from 1: depth 0 reads "Good news 1" or "Bad news 1".
            String heading = (pick.active ? "Good news " : "Bad news ") + (pick.depth + 1);
            assertEquals(heading, CommandDispatcher.toJavaString((ShapeData) ((Node2) news.slots[14]).slots[2]));
            assertEquals(pick.active ? "The city is doing well." : "The city has a problem.",
                    CommandDispatcher.toJavaString((ShapeData) ((Node2) news.slots[21]).slots[2]));
            // Read before fire, so the answer's change of one can be measured.
            before = scenario.counters[0];
        }
        press(-5);
        synchronized (BytecodeRewriter.cachedObject) {
            assertEquals(null, table.step);
            // Its answer is taken: good news moves the scenario's counter up one, bad news down;
            // the city goes on to the news' successor, the month report (12).
            assertEquals(before + (pick.active ? 1 : -1), scenario.counters[0]);
            assertEquals(12, BytecodeRewriter.getController(model).type);
        }
    }

    /**
     * Typed 4561 (the registry's animation 1), a news frame's refresh turns it to its next page
     * (command 15) once that page's texts are loaded: the first news loads them, the next shows them.
     */
    @Test
    public void typed4561TurnsTheNewsToItsNextPage() throws Exception {
        // The keys go before the digits: 4561 and back first, then 3535, whose '5' brings another
        // back.
        Node2 model = typedThenMonthEnd("3535", '4', '5', '6', '1', -7);
        Node2 list = (Node2) current().slots[17];
        for (int n = 0; n < 3; n++) {   // the news, the month report (12), report 16
            // Fire is pressed only once the front action is ready and accepts input.
            for (int wait = 0; wait < 1500 && (list.counters[0] == 0 || !((Action[]) list.slots[0])[0].isReady()
                    || !BytecodeRewriter.canAccept(((Action[]) list.slots[0])[0])); wait++) {
                Thread.sleep(10);
            }
            press(-5);
        }
        // 3535 typed again sets up the next month's news; its end is brought on below.
        for (int k = 0; k < 4; k++) {
            press("3535".charAt(k));
        }
        press(-7);
        synchronized (BytecodeRewriter.cachedObject) {
            model.counters[3] = 9900;
        }
        Node2 news = null;
        // Page counters[8] counts from 0, so 1 is the second page, "News page 2".
        for (int wait = 0; wait < 1500 && (news == null || news.kind != 129 || news.counters[8] != 1); wait++) {
            Thread.sleep(10);
            news = list.counters[0] == 0 ? null : ((Action[]) list.slots[0])[0].frame;
        }
        synchronized (BytecodeRewriter.cachedObject) {
            assertEquals(3, BytecodeRewriter.getController(model).type);
            assertEquals(1, news.counters[8]);
            assertEquals("News page 2", CommandDispatcher.toJavaString((ShapeData) ((Node2) news.slots[14]).slots[2]));
            assertEquals("More news of the city.", CommandDispatcher.toJavaString((ShapeData) ((Node2) news.slots[21]).slots[2]));
        }
        press(-5);
        assertEquals(12, BytecodeRewriter.getController(model).type);
        assertTrue(BytecodeRewriter.city.gameThread.isAlive());
    }

    /**
     * Typed 3434, the month's end brings an offer (kind 2, not placed yet): the city moves to
     * state 19, whose choice on the map (a kind-10 action) starts with the offer's type in the
     * map view's tab 4. Fire takes it at the cursor's cell (moved off the start marker before).
     */
    @Test
    public void typed3434BringsAnOfferToChooseOnTheMap() throws Exception {
        // Two presses of -3 move the cursor off the start marker, so its cell is free.
        Node2 model = typedThenMonthEnd("3434", -3, -3);
        Node2 list = (Node2) current().slots[17];
        Task table = (Task) model.slots[1];
        for (int wait = 0; wait < 1500 && list.counters[0] == 0; wait++) {
            Thread.sleep(10);
        }
        synchronized (BytecodeRewriter.cachedObject) {
            assertEquals(19, BytecodeRewriter.getController(model).type);
            assertEquals(false, ((Layout[]) registry().slots[10])[2].dirty);
            Tile offer = table.step;
            assertEquals(2, offer.kind);
            assertEquals(-1, offer.count);
            assertEquals(-1, offer.cursor);
            assertEquals(7, table.count);
            assertEquals(null, ((Task) model.slots[2]).step);
            Action choice = ((Action[]) list.slots[0])[0];
            assertEquals(10, choice.kind2);
            assertEquals(2, choice.variant);
            Node2 view = BytecodeRewriter.getCurrentUnit();
            assertEquals(4, view.flags[2]);
            Node2 codes = (Node2) view.slots[0];
            assertEquals(1, codes.counters[1]);
            // Indexed by the offer's depth, 0 to 7. The code is 0x20 plus its kind, so depth 3
            // gives 0x21.
            int[] kinds = {2, 0, 2, 1, 2, 0, 2, 2};
            assertEquals(0x20 + kinds[offer.depth], ((byte[]) codes.slots[0])[0]);
        }
        // Read after the moves, this is the cell fire will place the offer on.
        Config cursor = BytecodeRewriter.getCursor();
        int x = CommandDispatcher.getTileX(cursor);
        int y = CommandDispatcher.getTileY(cursor);
        int funds = model.counters[0];
        Tile offer = table.step;
        Action choice = ((Action[]) list.slots[0])[0];
        // As with news, fire is sent only once the choice is ready and accepts input.
        for (int wait = 0; wait < 1500 && !(choice.isReady() && BytecodeRewriter.canAccept(choice)); wait++) {
            Thread.sleep(10);
        }
        press(-5);
        synchronized (BytecodeRewriter.cachedObject) {
            // The choice closes, its answer taken as the city goes on to 20: the offer stands at
            // the cell, on the map and in the own city's table, its price paid.
            assertEquals(20, BytecodeRewriter.getController(model).type);
            assertEquals(null, table.step);
            Descriptor type = (Descriptor) BytecodeRewriter.nodeOf(offer);
            Node2 map = (Node2) BytecodeRewriter.getFirstChildNode().slots[1];
            // The map is 141 cells wide, and a tile holds the type id in its high byte: typeId 5
            // at (40, 25) is 0x0500 at 25 × 141 + 40 = 3565.
            assertEquals(type.typeId << 8, ((short[]) map.slots[4])[y * 141 + x]);
            Descriptor entry = BytecodeRewriter.findEntity(x, y, BytecodeRewriter.getRootHandler());
            assertEquals(type.typeId, entry.flags & 0xff);
            assertEquals(funds - type.amount, model.counters[0]);
            // The map view draws it at once: the city view's corner table has its bottom corner.
            Node2 cityView = (Node2) ((Node2) current().slots[10]).slots[5];
            // The corner table is 75 wide and starts at (33, 19): cell (40, 25) is index 7 + 6 ×
            // 75 = 457.
            assertEquals(2, ((byte[]) cityView.slots[7])[(x - 33) + (y - 19) * 75]);
        }
        // State 20's message shows.
        Thread.sleep(1000);
        assertTrue(BytecodeRewriter.city.gameThread.isAlive());
        assertEquals(8, ((Action[]) list.slots[0])[0].kind2);
    }

    /**
     * An offer whose cell is taken (the cursor on the start marker): fire leaves the choice as it
     * is; back turns the offer down and nothing is placed or paid.
     */
    @Test
    public void anOfferOnATakenCellWaitsAndBackTurnsItDown() throws Exception {
        // With no keys, the cursor stays on the start marker, so the offer's cell is taken.
        Node2 model = typedThenMonthEnd("3434");
        Node2 list = (Node2) current().slots[17];
        Task table = (Task) model.slots[1];
        for (int wait = 0; wait < 1500 && (list.counters[0] == 0 || !((Action[]) list.slots[0])[0].isReady()
                || !BytecodeRewriter.canAccept(((Action[]) list.slots[0])[0])); wait++) {
            Thread.sleep(10);
        }
        Config cursor = BytecodeRewriter.getCursor();
        int at = CommandDispatcher.getTileY(cursor) * 141 + CommandDispatcher.getTileX(cursor);
        Node2 map = (Node2) BytecodeRewriter.getFirstChildNode().slots[1];
        // Kept to show that neither fire nor back changes the cell.
        short tile = ((short[]) map.slots[4])[at];
        int funds = model.counters[0];
        Tile offer = table.step;
        // Fire on the taken cell must leave state 19 and the same offer, still inactive.
        press(-5);
        synchronized (BytecodeRewriter.cachedObject) {
            assertEquals(19, BytecodeRewriter.getController(model).type);
            assertEquals(offer, table.step);
            assertEquals(false, offer.active);
        }
        press(-7);
        synchronized (BytecodeRewriter.cachedObject) {
            assertEquals(20, BytecodeRewriter.getController(model).type);
            assertEquals(null, table.step);
            assertEquals(tile, ((short[]) map.slots[4])[at]);
            assertEquals(funds, model.counters[0]);
        }
    }
}
