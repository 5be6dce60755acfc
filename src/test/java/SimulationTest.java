import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The city model's months, as the city screen's ticker (tickTimer) and its fast-forward key
 * (step in steps of 2000 until isDone) drive them, on a new city that Play starts.
 */
public class SimulationTest {
    /**
     * Shared by every test in the class, so each test reads funds, month and year at its start
     * instead of assuming values.
     */
    private static Node2 session;
    private static Node2 model;
    private static Node2 board;

    private static Node2 registry() {
        return (Node2) BytecodeRewriter.rootNode.slots[10];
    }

    private static Node2 current() {
        return (Node2) ((Node2) registry().slots[15]).slots[0];
    }

    @BeforeClass
    public static void start() throws Exception {
        // Cleared so the wait below sees this boot's root and not one left by an earlier test
        // class.
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        // Waits up to 1500 × 10 ms = 15 s for screen kind 43 to reach counters[4] == 5.
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null || current() == null
                || current().kind != 43 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        // Every read or write of the game's nodes in these tests is made under this lock.
        synchronized (BytecodeRewriter.cachedObject) {
            BytecodeRewriter.isPairValid(-62, (Pair) registry().slots[11]);
        }
        session = (Node2) registry().slots[5];
        // Waits up to 5 s for the session's flag to reach 2, and gives up early if the game thread
        // has ended.
        for (int wait = 0; wait < 500 && session.flag < 2 && BytecodeRewriter.city.gameThread.isAlive(); wait++) {
            Thread.sleep(10);
        }
        synchronized (BytecodeRewriter.cachedObject) {
            model = CommandDispatcher.getUnit(session);
            board = (Node2) session.slots[1];
            // The player's city and the three on the board: 1000 people each, taxed at 10 per
            // cent, costing 4 per cent.
            for (int city = 0; city < 4; city++) {
                // Cities 0-2 come from board.slots[3]; city 3 is board.slots[2]. Each city's rows
                // sit in its slots[3].
                Node2 rows = (Node2) (city < 3 ? ((Node2[]) board.slots[3])[city] : (Node2) board.slots[2]).slots[3];
                CommandDispatcher.setLevel((byte) 5, 1000, rows);
                CommandDispatcher.setLevel((byte) 7, 10, rows);
                CommandDispatcher.setLevel((byte) 8, 4, rows);
            }
        }
    }

    /** Runs the model until a month ends; the ticker's steps (a frame is at most 500 ms). */
    private static int month() {
        int ticks = 0;
        // A done mark left from the last month would make isDone true at once, so it is cleared
        // first.
        model.dirty = 0;
        // This loop has no bound; it ends only when tickTimer reports the month's end.
        while (!CommandDispatcher.tickTimer(500, model)) {
            ticks++;
        }
        assertTrue(BytecodeRewriter.isDone(model));
        // The call that ended the month counts too: 19 false returns give 20.
        return ticks + 1;
    }

    @Test
    public void aMonthMovesTheCalendarAndTheFunds() {
        synchronized (BytecodeRewriter.cachedObject) {
            int funds = model.counters[0];
            int month = model.counters[2];
            model.counters[3] = 0;
            int income = BytecodeRewriter.computeStat((byte) 7, board);
            int costs = BytecodeRewriter.computeStat((byte) 8, board);
            // 300 and 120 are three times 1000 × 10 % and 1000 × 4 %.
            assertEquals(300, income);
            assertEquals(120, costs);
            // 20 ticks × 500 ms = 10 s, the month the city screen also takes.
            assertEquals(20, month());
            // The month wraps: 11 becomes 0.
            assertEquals((month + 1) % 12, model.counters[2]);
            assertEquals(funds + income - costs, model.counters[0]);
            // The fast-forward key's steps end on the month's end too.
            int year = model.counters[1];
            for (int months = 0; months < 12; months++) {
                model.dirty = 0;
                while (!BytecodeRewriter.isDone(model)) {
                    CommandDispatcher.step(2000, model);
                }
            }
            assertEquals(year + 1, model.counters[1]);
            // 13 months have passed: the one above and the twelve fast-forwarded.
            assertEquals(funds + 13 * (income - costs), model.counters[0]);
            // A model that is off does not run.
            model.flag = 0;
            assertFalse(CommandDispatcher.tickTimer(20000, model));
            // Set back on so the later tests still run.
            model.flag = 1;
        }
    }

    @Test
    public void theCityScreenRunsTheMonths() throws Exception {
        for (int wait = 0; wait < 500 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        int funds;
        int month;
        int gain;
        // The own city's rating rows: current and previous figure.
        int[][] rows = (int[][]) ((Node2) ((Node2) board.slots[2]).slots[3]).slots[3];
        synchronized (BytecodeRewriter.cachedObject) {
            funds = model.counters[0];
            month = model.counters[2];
            gain = BytecodeRewriter.computeStat((byte) 7, board) - BytecodeRewriter.computeStat((byte) 8, board);
            model.counters[3] = 0;
            // The previous figures are set to -1 and the current funds and goal rows are too, so
            // the asserts below only pass if the month's end wrote them.
            for (int i = 0; i < 12; i++) {
                rows[i][1] = -1;
            }
            rows[10][0] = -1;
            rows[11][0] = -1;
        }
        // A month is 10 s of the screen's ticks.
        for (int wait = 0; wait < 200 && model.counters[2] == month; wait++) {
            Thread.sleep(100);
        }
        // Time for the month's end to finish before the figures are read.
        Thread.sleep(200);
        synchronized (BytecodeRewriter.cachedObject) {
            assertEquals(114, current().kind);
            assertEquals((month + 1) % 12, model.counters[2]);
            // A zero gain would let the funds check pass without a month.
            assertTrue(gain != 0);
            assertEquals(funds + gain, model.counters[0]);
            // Its ratings took the month's figures, the funds (10) and a free city's goal count
            // (11, none), and kept every row's as the previous one.
            assertEquals(model.counters[0], rows[10][0]);
            assertEquals(0, rows[11][0]);
            for (int i = 0; i < 12; i++) {
                assertEquals(rows[i][0], rows[i][1]);
            }
        }
    }

    @Test
    public void aPolicyChangesTheBudgetWhileItLasts() {
        synchronized (BytecodeRewriter.cachedObject) {
            Node2 policies = (Node2) model.slots[4];
            // Policy kind 7 at level +2 (+40 a month), enacted for three months.
            ((int[]) policies.slots[0])[0] = BytecodeRewriter.packColor((byte) 7, (byte) 2, (byte) 3, true);
            // Both counters go back to 0 when the policy ends, as the last asserts check.
            policies.counters[1] = 1;
            policies.counters[0] = 1;
            int[] gains = new int[3];
            for (int months = 0; months < 3; months++) {
                int funds = model.counters[0];
                month();
                gains[months] = model.counters[0] - funds;
            }
            // It ends in the month its last month runs out, and no longer counts then.
            assertEquals(220, gains[0]);
            assertEquals(220, gains[1]);
            assertEquals(180, gains[2]);
            assertEquals(0, policies.counters[1]);
            assertEquals(0, policies.counters[0]);
        }
    }

    @Test
    public void aZoneMovesInGrownAndLeaves() {
        synchronized (BytecodeRewriter.cachedObject) {
            Node2 own = (Node2) board.slots[2];
            Node2 table = (Node2) own.slots[2];
            int[] people = ((int[][]) ((Node2) own.slots[3]).slots[3])[5];
            int before = people[0];
            // A 2x2 zone of the own city, growing (phase 5): grown after a month, in two later.
            Descriptor zone = new Descriptor((byte) 0, 40, 30, 5);
            zone.size = 2;
            ((Descriptor[]) table.slots[1])[table.dirty++] = zone;
            month();
            assertEquals(6, zone.slot);
            month();
            assertEquals(before, people[0]);
            month();
            assertEquals(3, zone.slot);
            assertEquals(before + 2, people[0]);
            // Leaving, it goes in its tenth month, and its people with it.
            zone.slot = 7;
            for (int months = 0; months < 9; months++) {
                month();
            }
            // 1 here means the zone is the table's only entry, so 0 below means it left.
            assertEquals(1, table.dirty);
            month();
            assertEquals(0, table.dirty);
            assertEquals(before, people[0]);
        }
    }

    @Test
    public void theTierFollowsTheStages() {
        synchronized (BytecodeRewriter.cachedObject) {
            Node2 stages = BytecodeRewriter.getStage(session);
            Node2 scenario = (Node2) stages.slots[2];
            // A free city (scenario 9) leaves the tier as it is.
            scenario.counters[1] = 9;
            month();
            assertEquals(0, stages.counters[0]);
            // Stage 4 is in the second band; with the band's three done the tier is one more.
            scenario.counters[1] = 4;
            month();
            assertEquals(1, stages.counters[0]);
            boolean[] done = (boolean[]) stages.slots[0];
            // Indices 3-5 are the second band's three stages.
            done[3] = done[4] = done[5] = true;
            month();
            assertEquals(2, stages.counters[0]);
            done[3] = done[4] = done[5] = false;
            scenario.counters[1] = 9;
            stages.counters[0] = 0;
        }
    }
}
