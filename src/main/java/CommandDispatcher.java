import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class CommandDispatcher {

    private static final Random generator = new Random();

    public static Object accountOf(Node2 node) {
        // The city model's figures (counters; balance reads the funds).
        return node.counters;
    }

    public static int accumulateDelta(byte goal, int row, Node2 node) {
        // A goal the scenario sets takes the report's next row.
        if (!BytecodeRewriter.isAllowed(goal, BytecodeRewriter.getCurrentHandler())) {
            return row;
        }
        buildRow(row, goal, node);
        return row + 1;
    }

    public static void activate(Controller controller) {
        // State 27's item: an entry of the type the city's request asks for (isEventAccepted) has
        // come, so the request's pick counts as met (matchesFlag) when the city leaves the state.
        ((Task) BytecodeRewriter.getSession().slots[2]).step.active = true;
    }

    // Here node is a part its owner makes, never a move under a parent (that is walkNode):
    // a soft-key holder (kind 103) must keep slots[1] empty until its run2 builds the bar.
    public static void addChild(Node2 node, Node2 owner) {
        link(node, owner);
    }

    public static void advanceIndexBack(Node2 node) {
        // The page before, if any.
        if (node.counters[6] > 0) {
            showPage(node.counters[6] - 1, node);
        }
    }

    public static void advanceIndexForward(Node2 node) {
        // The page after, if any.
        Node2 page = (Node2) ((Node2) node.slots[13]).slots[3];
        // Walks counters[6] pages from the first to the one shown. A next page exists only when
        // that one links on to another.
        for (int i = 0; i < node.counters[6] && page != null; i++) {
            page = (Node2) page.slots[0];
        }
        if (page != null && page.slots[0] != null) {
            showPage(node.counters[6] + 1, node);
        }
    }

    public static void afterInput(Node2 node) {
        // Once a key is let go the view and its arrows are brought up to the cursor where it stopped.
        BytecodeRewriter.updateMapView(false, false, false, node);
    }

    public static void alignOutput(boolean toStart, Node2 node) {
        // Scroller node's content shows its start (toStart: up, or a new choice) or its end (down).
        Node2 pane = (Node2) node.slots[5];
        Node2 content = BytecodeRewriter.childAt(0, pane);
        // Math.min(0, ...) keeps content smaller than its pane at 0. A pane 100 wide with content
        // 160 wide gives -60 for the end.
        setPosition(toStart ? 0 : Math.min(0, getWidth(pane) - getWidth(content)),
                toStart ? 0 : Math.min(0, BytecodeRewriter.getHeight(pane) - BytecodeRewriter.getHeight(content)), content);
    }

    public static ShapeData appendChars(short[] suffix, ShapeData text) {
        int length = zeroTerminatedLength(text.shorts);
        int added = zeroTerminatedLength(suffix);
        // One extra element keeps the ending 0. The suffix is taken only up to its own 0, so "ab"
        // + "c" is a, b, c, 0.
        short[] chars = new short[length + added + 1];
        System.arraycopy(text.shorts, 0, chars, 0, length);
        System.arraycopy(suffix, 0, chars, length, added);
        text.shorts = chars;
        return text;
    }

    public static void appendSymbols(ShapeData text, short marker, int number) {
        // The first marker character (marker) in the text becomes the number.
        int at = 0;
        // The marker must be in the text. The scan has no bound other than finding it.
        while (text.shorts[at] != marker) {
            at++;
        }
        short[] digits = BytecodeRewriter.formatNumber(number).shorts;
        // The first digit replaces the marker and the rest are inserted after it, so "x#" with 120
        // becomes "x120".
        text.shorts[at] = digits[0];
        for (int i = 1; i < zeroTerminatedLength(digits); i++) {
            BytecodeRewriter.insertShort(at + i, digits[i], text);
        }
    }

    public static void apply(Node2 node) {
        // Kind 97 shows the entry its list has chosen (-1, as its release leaves it: none).
        node.counters[7] = ((Node2) node.slots[8]).counters[2];
    }

    public static void apply(boolean visible, Node2 node) {
        // The stats panel's widget (kind 25) is shown or hidden.
        BytecodeRewriter.setFlagValue(visible, (Node2) node.slots[0]);
    }

    public static void applyEntry(int entry) {
        // A policy in force for another month: its budget line goes to the funds.
        byte line = (byte) (extractBits(entry, 16711680, 16) - 7);
        if (line >= 0 && line <= 3) {
            Node2 city = (Node2) BytecodeRewriter.getStatsPanel(BytecodeRewriter.getCityNode()).slots[2];
            BytecodeRewriter.setCount(((int[]) city.slots[10])[line], getUnit(BytecodeRewriter.getGame()));
        }
    }

    public static void applyRecipe(byte slot, int tileX, int tileY, boolean underWater, Node2 node) {
        // A special spot of the map being decoded (its slot, its tile) joins the city's
        // spots by depth: under water in its first list (slots[7]), else its last (slots[9]);
        // its entries are in the middle one (placeBlock).
        Descriptor spot = new Descriptor((byte) 0, tileX, tileY, slot);
        BytecodeRewriter.insertByDepth(spot, (Node2) node.slots[underWater ? 7 : 9]);
    }

    public static void applyValue(short language) {
        // The chosen language is saved with the options.
        updateSlots(3, (Node2[]) ((Node2) getRoot().slots[10]).slots[3]);
    }

    public static void arrange(Node2 node) {
        // Each city of the board (kind 143) stands on the board's map.
        ((Node2) node.slots[2]).slots[4] = node.slots[1];
        for (int i = 0; i < 3; i++) {
            ((Node2[]) node.slots[3])[i].slots[4] = node.slots[1];
        }
    }

    public static boolean atEnd(Node2 node) {
        // The scroller's content shows its right end.
        Node2 content = BytecodeRewriter.childAt(0, (Node2) node.slots[5]);
        // Content that ends exactly at the pane's right edge does not count.
        return getX(content) + getWidth(content) < getWidth((Node2) node.slots[5]);
    }

    public static void attach(Node2 node, int value, Node2 arrow) {
        // A scroll arrow (kind 0's unit) hangs on the widget it marks.
        walkNode(node, arrow);
    }

    public static void attachNode(Node2 node, Node2 frame) {
        // The soft key's frame shows the label node: the label's box goes last under the
        // key, so it is drawn over the frame.
        walkNode(frame.getParent(), node.getParent());
    }

    public static void attachNode(Node2 node, Node2 current, Node2 manager) {
        // node replaces current as the screen of the manager (and keeps it as the screen it
        // was opened over). A current screen leaves first; node waits in slots[2] until it is gone.
        node.slots[0] = current;
        if (current == null) {
            manager.slots[1] = node;
        } else {
            manager.slots[3] = current;
            manager.slots[2] = node;
        }
    }

    public static void attachNode(Palette group, Node2 node, Node2 walk) {
        // A table's (kind 98) walk from its first entry over those of group.
        walk.slots[0] = node;
        walk.slots[1] = group;
        walk.counters[0] = 0;
    }

    public static void attachNodes(Node2 node, Node2 frame) {
        // A frame hangs its layout under node and its parts build theirs (its holder its bar).
        BytecodeRewriter.syncNodes(node, frame);
    }

    public static void attachParent(Node2 node, int count, Node2 waiter) {
        // A waiter (kind 8) wraps node, its timer, and completes at count (-1: never).
        waiter.slots[2] = node;
        waiter.counters[1] = count;
    }

    /**
     * Makes widget a sprite-frame widget under node: a widget as its base kind 139 is, its set in
     * slots[3] (as kind 84 keeps it, and release clears it), ticking so that update keeps its
     * geometry (release takes it off the ticker).
     */
    public static void attachSprites(Node2 node, SpriteSet sprites, Node2 widget) {
        BytecodeRewriter.initWidget(widget);
        widget.slots[3] = sprites;
        walkNode(node, widget);
        BytecodeRewriter.addToMenu(widget);
    }

    public static void attachTo(Node2 node, boolean flag, Node2 parent) {
        // node hangs from parent (its parent link, through which it is placed and redrawn) without
        // joining parent's children, as a list's chosen item does from its pane.
        node.slots[1] = parent;
    }

    /** Decodes the tile's template again with another palette, a colour variant of its image. */
    public static void bindTile(byte[] palette, ImageTile tile) {
        BytecodeRewriter.loadFromBytes(tile.layer, palette, tile);
    }

    public static void buildCalendar(Tile tile) {
        // A pick's answer is taken: the item's own entry (its texts) goes.
        if (tile.owner != null) {
            recycle(tile.owner);
            tile.owner = null;
        }
    }

    public static Node2 buildItem(int id, Pair pair) {
        // The screens of the start, in the order -55 stacks them (the last is shown first): the
        // main menu, the title, the language chooser (kind 169 in mode 6, kept only when the device
        // gives no language), and two timed logo screens.
        switch (id) {
            case -10:
                return new Node2(4423815, 3, 43);
            case -9:
                return new Node2(4554891, 0, 3000, 184);
            case -2: {
                // Built only where -55 keeps it: a dropped screen would hold its entry (#138)
                // loaded, and the chooser opened later would find the parts its close released.
                Node2 setting = (Node2) ((Node2) getRoot().slots[10]).slots[8];
                return setting.flag == 2 && getDefaultSetting() == 2 ? new Node2(4522122, 6, 169) : null;
            }
            case -8:
                return new Node2(4456584, 0, 2000, 155);
            case -5:
                return new Node2(4489353, 0, 2000, 40);
            // The main menu's screens: options, help (a text window), about and the exit question.
            case -3:
                return new Node2(4587660, 0, 35);
            case -4:
                return new Node2(4620429, 0, 121);
            case -6:
                return new Node2(4653198, 0, 82);
            case -7:
                // A message screen (kind 77): title 6 on its bar, text 7, right key no (8, back),
                // left key and fire yes (9, -44: the MIDlet ends).
                return new Node2(4685967, 0, 6, 7, -56, 8, -44, 9);
            // The language chooser again (#138), from the main menu: its soft key goes back.
            case -30:
                return new Node2(4522122, 12, 169);
            // More games (#162), which the main menu offers.
            case -20:
                return new Node2(5308578, 0, 80);
            // The city screen (#161, type 24, over which -47 opens the city's menu), which -54 opens.
            case -11:
                return new Node2(5275809, 24, 114);
            // The city's menu (#166, a list dialog of type 13), which -47 opens over the city screen.
            case -13:
                return new Node2(5439654, 13, 6);
            // The city's pages (#146), from its menu: a paged text window.
            case -18:
                return new Node2(4784274, 0, 112);
            // The tile query over the city (#133), from the city screen's '#'.
            case -16:
                return new Node2(4358277, 0, 177);
            // Play (#144: play, delete the city) and the two confirmations built through setup:
            // delete the city (#148) and reset all (#149, from options).
            case -15:
                return new Node2(4718736, 0, 43);
            case -12:
                return new Node2(4849812, 0, 115);
            case -14:
                return new Node2(4882581, 0, 115);
            // The window over the map (kind 76): a scenario's result over the city (#217, its keys
            // go back), and its start over the setup's map (#218, its keys open the city).
            case -17:
                return new Node2(7110873, 0, 76);
            case -21:
                return new Node2(7143642, 0, 76);
            // The scenario chooser (#216, kind 75), from Play: the stage's three scenarios.
            case -19:
                return new Node2(7078104, 0, true);
            default:
                return null;
        }
    }

    public static Node2 buildNode(int resourceId) {
        Node2 cache = (Node2) ((Node2) getRoot().slots[10]).slots[4];
        return BytecodeRewriter.loadEntry(resourceId, getSetting(), 0, cache);
    }

    public static void buildRow(int row, byte goal, Node2 node) {
        // Row of a report panel (kind 152) shows the scenario's goal: the row
        // (slots[33]) and its line (slots[29]), "Goal " the own city's figure " of " the goal's, in
        // the goals' line's words (slots[22], slots[21]) as the code line has them.
        BytecodeRewriter.setFlagValue(true, ((Node2[]) node.slots[33])[row]);
        Node2 city = BytecodeRewriter.childOf(BytecodeRewriter.getStatsPanel(BytecodeRewriter.getCityNode()));
        ShapeData line = BytecodeRewriter.duplicateString(new ShapeData(getStatValue(goal, city), 1), (ShapeData) node.slots[22]);
        line = BytecodeRewriter.duplicateString((ShapeData) node.slots[21], line);
        line = BytecodeRewriter.duplicateString(new ShapeData(pushValue(goal, BytecodeRewriter.getCurrentHandler()), 1), line);
        BytecodeRewriter.applyInput(line, ((Node2[]) node.slots[29])[row]);
    }

    public static boolean canAccept(Node2[] saves) {
        // The saves (the registry's slots[3]) let a screen come or go once the kept one is read
        // back and the other store merged into it (boot step 4 clears it); their writes are done
        // at once (flush), so none is ever left pending.
        return saves[0] != null && saves[1] == null;
    }

    public static boolean canAdvance(Node2 node) {
        // The city screen's back key, outside building: its session's (slots[9]) city takes the
        // next state of the one it is in.
        return BytecodeRewriter.handleMenuAction((Node2) node.slots[9]);
    }

    /** Whether frame index, drawn at (x, y) in node's coordinates, meets node's rectangle. */
    public static boolean canAttach(SpriteSet sprites, int index, Node2 node, int x, int y) {
        // Frames take 8 shorts each, so frame 3 starts at 24. Fields 2 and 3 are its width and
        // height, and fields 4 and 5 its offset from (x, y).
        int base = index << 3;
        int left = x + sprites.data[base + 4];
        int top = y + sprites.data[base + 5];
        // The test is strict on every side, so a frame that only touches the rectangle along an
        // edge does not count.
        return left < getWidth(node) && top < BytecodeRewriter.getHeight(node)
                && left + sprites.data[base + 2] > 0 && top + sprites.data[base + 3] > 0;
    }

    public static boolean canPick(Task task) {
        // A table offers a pick by itself one turn in ten, in a scenario (free play, 6, has none).
        return BytecodeRewriter.isAnimated(BytecodeRewriter.getCurrentHandler()) && random(0, 9) == 0;
    }

    public static boolean canRest(Node2 node) {
        // The city screen's city model (its session's, slots[9]) has no state pending.
        return !BytecodeRewriter.isBusy(getUnit((Node2) node.slots[9]));
    }

    public static boolean canUseNode(Node2 node) {
        return BytecodeRewriter.isPure((Node2) node.slots[5]);
    }

    public static Object capacityOf(Node2 node) {
        return getEntries(node);
    }

    public static void categorize(Node2 node) {
        // What the session's cursor carries takes its category: the tile type it places.
        Descriptor carried = getConfig((Node2) node.slots[4]).config;
        carried.category = (byte) carried.typeId;
    }

    public static void changeState(byte state, Node2 node) {
        // The city model (kind 20) moves into state: its Controller, which the screen's
        // actions read.
        node.slots[3] = new Controller(state);
    }

    public static ShapeData charText(short character) {
        return new ShapeData(new short[] {character, 0}, 1);
    }

    /**
     * The placement rules for the city (node, the session) at the cursor's tile (x, y),
     * the bottom corner of a size by size area: the area lies in the playable window, every
     * tile of it is bare ground, and the funds cover the price of what the cursor carries.
     */
    public static boolean checkRange(int x, int y, int size, Node2 node) {
        Node2 map = (Node2) node.slots[4];
        Config cursor = getConfig(map);
        return BytecodeRewriter.isPlaceableAt(x, y, cursor)
                && BytecodeRewriter.isAreaClear(x, y, size, map)
                && BytecodeRewriter.hasEnoughItems(node);
    }

    public static int choiceAt(int index, Task task) {
        // Offer index is taken: the last one on offer takes its place. The item's index.
        int item = task.indices[index];
        // The taken index swaps with the last one. With indices [5, 6, 7], taking 0 gives 5 and
        // leaves [7, 6] with count 2, so the order on offer is not kept.
        task.indices[index] = task.indices[--task.count];
        return item;
    }

    public static void clear(Node2 node) {
        // The soft key menu (kind 147) lets its four extra entries go.
        BytecodeRewriter.releaseAll((Node2[]) node.slots[1], 4, node);
    }

    public static void clearAnimations(Node2 node) {
        // The city screen's effect under way (its tick's action) is let go.
        node.slots[12] = null;
    }

    public static void clearArrows(Particle particle) {
        // The view's arrows (bit n for arrow n of showArrow) are all taken down.
        particle.flags = 0;
    }

    public static void clearBindings(Node2 node) {
        // The city screen's map view no longer takes the keys (configure attached it).
        ((Node2) node.slots[10]).slots[4] = null;
    }

    public static void clearInput(Node2 node) {
        // The city screen's actions that took keys are let go.
        node.slots[13] = null;
        node.slots[15] = null;
    }

    public static void clearNode(Node2 node) {
        initCanvas(node);
    }

    public static void clearRef(Object widget, Node2 node) {
        linkChild((Node2) widget, node);
    }

    public static void clearSlot(Node2 node) {
        // The sound switch's channel stops its sound, and none waits to start.
        Node2 channel = ((Holder) node.slots[0]).body;
        BytecodeRewriter.stopPlayer(channel);
        channel.flags[0] = 0;
    }

    public static void clearSlot(int sectionIndex, Node2[] saves) {
        // Section sectionIndex of the kept save (boot step 4 keeps it first) is emptied, in its
        // RecordStore too: deleting the city (5), resetting all (3, 4, 5), exiting.
        Node2 section = ((Node2[]) saves[0].slots[0])[sectionIndex];
        byte[] data = (byte[]) section.slots[0];
        // The bytes are zeroed in place rather than dropped, so the section keeps its buffer and
        // size.
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
        section.counters[1] = 0;
        BytecodeRewriter.flush(false, section);
    }

    public static void clearTimers(Node2 node) {
        // The city screen's timeout (setTimeout) is off.
        node.counters[6] = 0;
    }

    public static void close(Node2 node) {
        // A timed screen (40, 155, 184) starts its time when it enters; update counts it.
        node.counters[7] = 0;
    }

    public static void closeChild(Node2 node) {
        // A waiter (kind 8) its owner made stops: it ticks no more.
        BytecodeRewriter.removeFromMenu(node);
    }

    public static void commit(Node2 node) {
        // The choice's type (the map view's chosen code) is built where the cursor stands, as the
        // city screen's fire builds a tool's (state 5 needs a valid cursor).
        Config cursor = getConfig((Node2) node.slots[4]);
        BytecodeRewriter.applyPlacement((byte) getSelectedCode((Node2) node.slots[6]), getX(cursor), getY(cursor), node);
    }

    public static void complete(Node2 node) {
        // A waiter (kind 8) completes once: it waits no more (counters[1] -1) until it is set again,
        // and leaves the root's ticker if it ticked there (resetPhase, setDuration).
        node.counters[1] = -1;
        BytecodeRewriter.removeFromMenu(node);
    }

    /**
     * Writes the decimal digits of number, right-aligned, into the end of digits and returns the
     * index of the first character (a '-' for a negative value).
     */
    public static int computeFillLength(short[] digits, int number) {
        int at = digits.length;
        // The negation is done in long because Integer.MIN_VALUE has no positive int; -(long)
        // gives 2147483648.
        long rest = number < 0 ? -(long) number : number;
        // The do-while writes at least one digit, so 0 comes out as "0".
        do {
            digits[--at] = (short) ('0' + (int) (rest % 10));
            rest /= 10;
        } while (rest != 0);
        if (number < 0)
            digits[--at] = '-';
        // For example, -305 in 12 chars writes '5', '0' and '3' at 11, 10 and 9 and '-' at 8, and
        // returns 8. Twelve chars hold the longest int, which is 11 with its sign.
        return at;
    }

    public static int computeMetrics(Slot slot) {
        // A unit's x past its tile's (the map view puts tile (c, r) at 8c - 4r - 56): the share of
        // its step gone (stamp of lookupCost ms) of the way to the tile it moves to.
        Tracker unit = slot.context;
        Node2 step = unit.node;
        // A unit with no step planned stands still on its tile, so only the -56 base of the
        // projection is left.
        if (step == null) {
            return -56;
        }
        // The change in column and row in the projection (8 a column, -4 a row), scaled by the
        // share of the step gone. The multiplication comes before the division, so small shares
        // are kept. One column right with 350 of 700 ms gone gives 8 * 350 / 700 - 56 = -52.
        return (8 * (step.flags[1] - unit.maxX) - 4 * (step.flags[0] - unit.maxY)) * unit.stamp / BytecodeRewriter.lookupCost(unit) - 56;
    }

    public static void computeOffsetA(Node2 node, int offset) {
        // A box's content offset down (flags[6]), drawn again.
        node.flags[6] = (short) offset;
        BytecodeRewriter.clearSlots(node);
    }

    public static int computeScore(Node2 node) {
        // A session's score: its city's funds. The scenario under way (kind 127, the stats panel's
        // percent bar) scores its progress, its months against its length (getPercentage); a free
        // city (mode 6) has no length and scores 0.
        if (node.kind == 127) {
            // The mode is the low byte of dirty, read as a byte.
            return (byte) node.dirty == 6 ? 0 : BytecodeRewriter.getPercentage(node);
        }
        return getUnit(node).counters[0];
    }

    public static void consume(Layout layout) {
        // A typed key sequence is used up (matchKeys switches it on again).
        layout.dirty = false;
    }

    /**
     * For example, size 3 at colX 10 covers columns 8, 9 and 10. The lower bound is strict, so
     * column 7 is outside.
     */
    public static boolean contains(int x, int y, Descriptor descriptor) {
        // An entry's area: size by size tiles whose bottom corner is (colX, rowY).
        return x <= descriptor.colX && x > descriptor.colX - descriptor.size
                && y <= descriptor.rowY && y > descriptor.rowY - descriptor.size;
    }

    public static boolean containsValue(int bit, int[] bits) {
        // Bit of a bit set, as setBit writes it.
        return (bits[bit >> 5] & 1 << (bit & 31)) != 0;
    }

    public static void copyInto(Node2 node, Node2 sound) {
        // A sound's clip, the bytes its player plays.
        sound.slots[0] = readObject((byte) 3, false, false, node);
    }

    public static int countChain(Node2 node) {
        return BytecodeRewriter.countChain(node);
    }

    public static int countOf(byte group, Node2 node) {
        // The entries of group in the city's table (kind 98), as hasNextChild walks them.
        Node2 walk = findChild(group, (Node2) node.slots[2]);
        int count = 0;
        // Counting uses the walk up. Afterwards it stands at the end, and a new findChild is
        // needed to walk the group again.
        while (hasNextChild(walk)) {
            next(walk);
            count++;
        }
        return count;
    }

    public static Node2 currentGame() {
        return getRoot();
    }

    public static Object currentStats() {
        // The session's stages (kind 119).
        return BytecodeRewriter.getStage(BytecodeRewriter.getGame());
    }

    public static boolean defaultHandle(Node2 node, int event, int arg, Node2 target) {
        // A list (kinds 108, 180) takes no event of its own beyond 180's -124, as a plain widget.
        return false;
    }

    public static void defineAnimation(int index, int[] keys, int length, int size, Layout layout) {
        // Entry index of the registry's table: length key codes to match from offset 0, and the
        // parameter size that its effect reads as size.
        layout.index = index;
        layout.limit = index;
        layout.slots = new int[length];
        // The keys are copied into an array of their own, so the caller's array may change
        // afterwards.
        System.arraycopy(keys, 0, layout.slots, 0, length);
        layout.offset = 0;
        layout.size = size;
    }

    public static void detach(Node2 node, Node2 worker) {
        // worker stops working for node (a scroller's motion, a released list's scroller, kind
        // 117, which setParent put on the ticker): it ticks no more.
        BytecodeRewriter.removeFromMenu(worker);
    }

    public static void detachNode(Node2 node) {
        // A soft key's frame (kind 172) lets go of what it showed: its label's box leaves the key,
        // and the list it filled is no longer its own.
        Node2 label = (Node2) node.slots[5];
        if (label != null) {
            walkNode((Node2) null, label.getParent());
            node.slots[5] = null;
        }
        node.slots[4] = null;
    }

    public static void dismiss(Node2 node) {
        // The city screen's dialog (slots[15]) has given its result: the screen's commands are
        // its own again (its list lets the closed action go on its next tick).
        node.slots[15] = null;
    }

    public static void dismiss(Pair pair) {
        // The top screen is done: it leaves the history, and the one under it comes back.
        Node2 history = pair.second;
        // The history must hold at least one screen: counters[0] is lowered first and then indexes
        // the slot that is cleared.
        history.counters[0] = history.counters[0] - 1;
        ((Node2[]) history.slots[0])[history.counters[0]] = null;
        // The new top, if any, comes back. With the history empty, nothing is shown anew from
        // here.
        Node2 next = findChild(history);
        if (next != null) {
            BytecodeRewriter.addToList(next, pair.first);
        }
    }

    public static boolean dispatchCommand(Node2 node, int event, int arg, Node2 target) {
        // Sends event with arg from node to target, whose kind decides what it does.
        return target.handleEvent(node, event, arg);
    }

    public static void dispose(Node2 node) {
        releaseChildren(node);
    }

    public static void disposeGroup(Node2 node) {
        // Kind 96's release, with which 129 and 133 end theirs: the parts its take read (setupMenu)
        // go, then 146's.
        node.slots[4] = null;
        for (int i = 19; i <= 23; i++) {
            node.slots[i] = null;
        }
        disposeLayout(node);
    }

    public static void disposeLayout(Node2 node) {
        // Kind 146's release, with which 92 and 152 end theirs: its soft-key holder goes, then the
        // frame's own (125's).
        node.slots[9] = null;
        node.slots[14] = null;
        BytecodeRewriter.disposeWindow(node);
    }

    /**
     * Draws the source rectangle of image at (x, y) from target's origin, cut to target's clip;
     * the source start moves with the cut.
     */
    public static void drawClipped(Layer image, short x, short y, short sourceX, short sourceY, short width, short height, Layer target) {
        int left = target.originX + x;
        int top = target.originY + y;
        // drawLeft, drawTop, right and bottom are the drawn rectangle's edges in layer
        // coordinates: the target's origin plus (x, y), cut to the current clip.
        int drawLeft = Math.max(left, target.clipLeft);
        int drawTop = Math.max(top, target.clipTop);
        int right = Math.min(left + width, target.clipLeft + target.clipW);
        int bottom = Math.min(top + height, target.clipTop + target.clipH);
        // Nothing is drawn when the cut leaves no width or no height. Such a call has no visible
        // effect and costs no drawImage.
        if (right > drawLeft && bottom > drawTop) {
            // The source start moves by what was cut off. A draw at left -5 with the clip at 0
            // starts 5 pixels into the source and is 5 pixels narrower.
            target.drawImage(image, drawLeft, drawTop, sourceX + drawLeft - left, sourceY + drawTop - top, right - drawLeft, bottom - drawTop, (byte) 0);
        }
    }

    /** Sets the layer's clip (clipLeft, clipTop, clipW, clipH). */
    public static void drawRegion(short x, short y, short width, short height, Layer layer) {
        layer.clipLeft = x;
        layer.clipTop = y;
        layer.clipW = width;
        layer.clipH = height;
    }

    /**
     * Repeats a frame over the box (x, y, width, height), one cell of cellWidth x cellHeight at a
     * time, each drawn at its offset and cut to the box.
     */
    public static void drawTiled(Layer image, short cellWidth, short cellHeight, short offsetX, short offsetY, short sourceX, short sourceY, short frameWidth, short frameHeight, short x, short y, short width, short height, Layer target) {
        // The clip is saved because clipTo narrows it to the box. The origin shift is undone by
        // subtraction further down, so both are back as they were when drawTiled returns.
        final short clipX = target.clipLeft;
        final short clipY = target.clipTop;
        final short clipWidth = target.clipW;
        final short clipHeight = target.clipH;
        target.originX += x;
        target.originY += y;
        if (clipTo(width, height, target)) {
            // Cells start every cellHeight rows and cellWidth columns; in a box 40 wide with cells
            // of 16 they start at 0, 16 and 32, and the last is cut at 40. Both cell sizes must be
            // above 0, or the loops never end. A frame wider than its cell is overdrawn by the
            // next one.
            for (int top = 0; top < height; top += cellHeight) {
                for (int left = 0; left < width; left += cellWidth) {
                    drawClipped(image, (short) (left + offsetX), (short) (top + offsetY), sourceX, sourceY, frameWidth, frameHeight, target);
                }
            }
        }
        target.originX -= x;
        target.originY -= y;
        drawRegion(clipX, clipY, clipWidth, clipHeight, target);
    }

    public static void emitAt(byte type, int x, int y, boolean flag, Node2 node) {
        // An entry at the tile, in the own city of node (the session's board); placed, it moves
        // the board's ratings (dispatchEvent).
        Descriptor entry = BytecodeRewriter.createEvent(type, x, y, flag, BytecodeRewriter.getMap(node));
        BytecodeRewriter.dispatchEvent(entry, node);
    }

    public static void emitEntry(Node2 node, Node2 screen) {
        link(node, screen);
    }

    public static void emitWithLayout(Descriptor descriptor, Node2 node) {
        insertEdge(descriptor, (Node2) BytecodeRewriter.getMap(node).slots[2]);
    }

    public static Object encodeCell(byte direction, short fromRow, short fromColumn) {
        // The cell beside row fromRow, column fromColumn in direction (0 up, 1 right, 2 down,
        // 3 left, as countSteps walks), as its row and column.
        short row = (short) (fromRow + (direction == 2 ? 1 : direction == 0 ? -1 : 0));
        short column = (short) (fromColumn + (direction == 1 ? 1 : direction == 3 ? -1 : 0));
        return new short[] {row, column};
    }

    public static byte encodeInput(int direction) {
        // Directions 1-4 (up, down, left, right) become the moving states 0-3; 5 is stopped.
        return (byte) (direction - 1);
    }

    /** Makes room in a text for length characters and its ending 0. */
    public static void ensureCapacity(int length, ShapeData text) {
        // length + 1 elements are needed for the ending 0, so an array of exactly length elements
        // is grown too; the new tail is zeros.
        if (text.shorts.length <= length) {
            short[] chars = new short[length + 1];
            System.arraycopy(text.shorts, 0, chars, 0, text.shorts.length);
            text.shorts = chars;
        }
    }

    /** The message box's time is up: its view leaves the ticker and the screen. */
    public static void expire(Node2 node) {
        Node2 view = (Node2) node.slots[0];
        BytecodeRewriter.removeFromMenu(view);
        walkNode(null, view);
        node.counters[0] = 0;
    }

    public static int extractBits(int packed, int mask, int shift) {
        return (packed & mask) >> shift;
    }

    public static void fillRegionB(int x, int y, int type, boolean redraw, Node2 node) {
        // A map (kind 144): the cursor's area, its bottom corner at tile (x, y), takes
        // tile type; with redraw the map is drawn again.
        int size = getSize(getConfig(node));
        // The area counts back from its bottom corner. Size 2 at (40, 30) covers rows 29 to 30 and
        // columns 39 to 40, and the low byte of each word is cleared.
        for (int row = y - size + 1; row <= y; row++) {
            for (int column = x - size + 1; column <= x; column++) {
                ((short[]) node.slots[4])[row * 141 + column] = (short) ((type & 0xff) << 8);
            }
        }
        if (redraw) {
            node.dirty = 1;
        }
    }

    public static Object findBlock(Node2 node) {
        return getFrame(node);
    }

    public static Node2 findCached(int key, Node2 node) {
        // The low 15 bits pick the slot, so keys 1 and 32769 share slot 1. The stored key
        // (counters[0]) tells them apart.
        Node2 link = ((Node2[]) node.slots[1])[extractBits(key, 32767, 0)];
        // A slot whose link was made for another key holds nothing for this one.
        if (link != null && link.counters[0] == key) {
            return link;
        }
        return null;
    }

    public static Object findCandidate(Node2 node) {
        return getContent(node);
    }

    public static Node2 findChild(Node2 node) {
        // The top of a screen history, or null when it is empty.
        return node.counters[0] == 0 ? null : ((Node2[]) node.slots[0])[node.counters[0] - 1];
    }

    public static Node2 findChild(byte group, Node2 node) {
        // attachAndGet's walk for group.
        attachNode(new Palette(group), node, (Node2) node.slots[0]);
        return (Node2) node.slots[0];
    }

    /**
     * The glyph of a key in a font header: metrics byte 0 is the first character code, the
     * table has 8 shorts a glyph; 65535 when the font has none.
     */
    public static int findEntryIndex(int character, Node2 node) {
        // Metrics byte 0 is masked to 0-255, and there are table length / 8 glyphs. With first
        // code 32 and 95 glyphs, 'A' (65) is glyph 33 and code 127 is none.
        int index = character - (((byte[]) node.slots[0])[0] & 0xFF);
        if (index < 0 || index >= ((short[]) node.slots[2]).length >> 3) {
            return 65535;
        }
        return index;
    }

    /**
     * A keyframe track (kind 151's slots[2]): track[0] keys, track[1] channels, track[4] 1 to
     * blend, track[5] the loop's length; the keys' times from track[7], then each key's channels.
     * The key in force at time: before the first, a loop is still in its last one.
     */
    public static int findKey(int time, short[] track) {
        int key = -1;
        // The key in force is the last one whose time (track[7 + k]) is at or before time. Times
        // 0, 100 and 200 with time 150 give key 1.
        while (key + 1 < track[0] && track[7 + key + 1] <= time) {
            key++;
        }
        if (key < 0) {
            // Before the first key's time, a looping track (track[5] not 0) is still in its last
            // key; any other track takes key 0.
            return track[5] != 0 ? track[0] - 1 : 0;
        }
        return key;
    }

    /** The child of parent that links to node, or null when node is its first child. */
    public static Node2 findNextSibling(Node2 node, Node2 parent) {
        Node2 child = (Node2) parent.slots[3];
        // null also when node is not a child of parent, since the walk then runs off the end.
        while (child != null && (Node2) child.slots[0] != node) {
            child = (Node2) child.slots[0];
        }
        return child;
    }

    public static void finish(Node2 node) {
        // The city screen (or a city) is done with its change: the map view draws the map again.
        // A city's month also counts for its new entries (phase 1), which update does not age,
        // and the city screen shows its entries as they are now.
        if (node.kind == 116) {
            for (int i = 0; i < BytecodeRewriter.countEntries((Node2) node.slots[2]); i++) {
                Descriptor entry = ((Descriptor[]) ((Node2) node.slots[2]).slots[1])[i];
                if (entry.slot == 1) {
                    entry.ticks++;
                }
            }
            Node2 screen = (Node2) BytecodeRewriter.getFocusNode();
            if (screen.kind == 114) {
                updateVisibility(true, (Node2) screen.slots[10]);
            }
        }
        refreshMap(BytecodeRewriter.getWorld());
    }

    public static void finishInput(Node2 node) {
        // After the city screen's command (its own result or the navigator's) the screen ticks
        // again (a command that waited took its view off the ticker, cancelAction); once none
        // waits (command 7's 6) the loading overlay that 7 shows goes; the view is brought up to
        // the cursor, as after a key.
        BytecodeRewriter.addToMenu((Node2) node.slots[1]);
        Node2 overlay = (Node2) ((Node2) getRoot().slots[10]).slots[6];
        if (node.counters[3] == 0 && BytecodeRewriter.isConnected(overlay)) {
            BytecodeRewriter.setFlagValue(false, overlay);
        }
        afterInput(node);
    }

    public static void finishNode(Node2 node) {
        // The stats panel (kind 163) is drawn again by taking its figures afresh, where other kinds
        // refreshNode.
        node.refresh();
    }

    public static void finishTask(Action action) {
        // The action's frame is up: the action starts as its kind starts (updateSimulation), and
        // runs and takes keys (phase 3, enabled).
        BytecodeRewriter.dispatchByKind(true, action);
    }

    public static void finishTurn(boolean busy, Node2 node) {
        // The city screen's tick ends early while an action runs (busy): a command chosen then
        // waits for the tick after (cancelAction). When it is free, a state asked for (flags[1],
        // the back key's) is moved to first (run2), and the state the city is being moved to
        // (flags[0], the '*' key's) is taken (changeState).
        node.dirty = (short) (busy ? 1 : 0);
        Node2 model = getUnit((Node2) node.slots[9]);
        if (!busy && (byte) model.flags[1] != -1) {
            model.run2();
        }
        if (!busy && (byte) model.flags[0] != -1) {
            changeState((byte) model.flags[0], model);
            // -1 marks no move pending. Without the reset, the same state would be entered again
            // on every free tick.
            model.flags[0] = -1;
        }
    }

    public static Object format(int number) {
        return BytecodeRewriter.formatNumber(number);
    }

    public static Object formatEntry(ShapeData text, int figure) {
        // A copy of the stats widget's text (#145's 30) with its '%' field the figure.
        ShapeData entry = new ShapeData(text, 1);
        replace(entry, (short) 37, figure);
        return entry;
    }

    public static void freeHolder(Task task) {
        // The table lets its entry go (activateTask takes it again).
        if (task.link != null) {
            recycle(task.link);
            task.link = null;
        }
        task.shape = null;
    }

    public static Object gameState() {
        // The session's stages (kind 119), whose counters[0] is the tier.
        return BytecodeRewriter.getStage(BytecodeRewriter.getWorld());
    }

    public static int getBaseValue(Node2 node) {
        // The scenario's figure, which its reports show beside the month (getStartOffset).
        return BytecodeRewriter.getStartOffset(node);
    }

    public static Config getBody(Node2 node) {
        // A map's (kind 144) grid: its cursor, on the tile in view; a session's (kind 51) is its map's.
        return getConfig(node.kind == 51 ? (Node2) node.slots[4] : node);
    }

    public static short[] getBounds(Node2 node) {
        return makeBounds(getX(node), getY(node), getWidth(node), BytecodeRewriter.getHeight(node));
    }

    public static short getCell(int value, int value2, Node2 node) {
        if (node.kind == 105) {
            // The per-type table: cell value2 of type value's row.
            return (short) ((ShapeData[]) node.slots[1])[value].ints[value2];
        }
        return getTile(value, value2, node);
    }

    public static int getColumnIndex(int row, byte column) {
        // Each row has six entries (lookupRowValue), one a column.
        return column;
    }

    public static Config getConfig(Node2 node) {
        // The map (kind 144) keeps the city's cursor in slots[0], a walker (kind 33) its own in slots[13].
        return (Config) node.slots[node.kind == 144 ? 0 : 13];
    }

    public static Object getConfigOwner(Config config) {
        // The map the cursor stands on.
        return config.owner;
    }

    /**
     * A scroll list's last item: with the first (getFrame) it spans the content that layoutScrollList
     * fits into the pane, or centres in it.
     */
    public static Node2 getContent(Node2 node) {
        return BytecodeRewriter.itemAt(node.counters[1] - 1, node);
    }

    /** Where a widget's extent ends right of its parent's origin. */
    public static int getContentWidth(Node2 node) {
        return getX(node) + getWidth(node);
    }

    public static byte getControllerMode(Controller controller) {
        // A city with no tool chosen (null, saved as 0) is in mode 0.
        return controller == null ? 0 : controller.type;
    }

    public static int getCount(Node2 node) {
        // A city's number (kind 116): its terrain, its place among a board's three.
        return node.counters[0];
    }

    public static int getCount(byte type, Node2 node) {
        // A type's standing in the per-type table (kind 105), which an entry's frame shows as its phase.
        return BytecodeRewriter.getThirdCell(type, node);
    }

    public static int getCountOf(Node2 node) {
        return BytecodeRewriter.getSlotValue2(node);
    }

    /** The screen being shown, whose widget tree paint draws. */
    public static Node2 getCurrentNode() {
        return (Node2) BytecodeRewriter.activeView2.slots[0];
    }

    public static int getDataInt(int index, Node2 node) {
        return readInt(index, node);
    }

    public static Object getDefaultProfile() {
        // The board's, as getProfile is the own city's (getLocalStats).
        return getGlobalStats();
    }

    public static short getDefaultSetting() {
        // The property may be null on a device that does not set it. The parser is then given an
        // empty text instead of null.
        String locale = System.getProperty("microedition.locale");
        return BytecodeRewriter.parseLanguage(BytecodeRewriter.toNullTerminated(locale == null ? "" : locale));
    }

    public static byte getDescriptorCode(Descriptor descriptor) {
        // An entry's type (0x20 zone, 0x21 road, 0x22 building), which names it in the frames.
        return descriptor.flags;
    }

    public static int[] getDimensions(Node2 node) {
        return new int[] {getX(node), getY(node), getWidth(node), BytecodeRewriter.getHeight(node)};
    }

    public static Object getEntries(Node2 node) {
        // The per-type table (kind 105): element 0 the types on offer, then a row for each of the
        // 45 types.
        return new Integer(45);
    }

    public static int getEntry(Node2 node, int offset) {
        // The chosen item of a list, counted from offset.
        return node.counters[2] + offset;
    }

    public static short getFirstFlag(Node2 node) {
        return getWidth(node);
    }

    public static Object getFirstSlot() {
        // The id of the own entry of the city model's first task table's pick (slots[1]), which
        // frame 92 shows.
        return new Integer(BytecodeRewriter.computeHeight(((Task) BytecodeRewriter.getSession().slots[1]).step));
    }

    public static int getFlagByte(Node2 node, Node2 table) {
        return count(node, table);
    }

    public static int getFlagCount(Node2 node) {
        // The code line's figure: how many of the scenario's code the city has (row 11's count).
        return BytecodeRewriter.countTransfers(node);
    }

    /** The gap under each line of a label's font (metrics byte 2); the last line goes without. */
    public static int getFlags(Node2 node) {
        return ((byte[]) ((Holder) node.slots[3]).header.slots[0])[2];
    }

    /** A scroll list's first item; its position is where the pane's content starts. */
    public static Node2 getFrame(Node2 node) {
        return BytecodeRewriter.itemAt(0, node);
    }

    public static Object getGlobalStats() {
        // The session's board (kind 143): its cities' figures, as getLocalStats is its own city's.
        return BytecodeRewriter.getStatsPanel(BytecodeRewriter.getCityNode());
    }

    public static byte getGroup(Descriptor descriptor) {
        return descriptor.group;
    }

    public static int getHandlerCode(Node2 node) {
        // A scenario's number (kind 127; 9 is a free city).
        return BytecodeRewriter.getSlotValue2(node);
    }

    public static Node2 getHud() {
        return getRoot();
    }

    public static Node2 getId(Node2 node) {
        // The node that stands for a map (kind 144): the owner of its grid.
        return getBody(node).owner;
    }

    public static int getIndex(Node2 node) {
        // The terrain of a city (116) or of its portrait (105).
        return node.counters[0];
    }

    public static int getIndexAt(int row, int column, int columns) {
        // A grid's place, row by row: row, column, columns a row.
        return row * columns + column;
    }

    public static Object getInfo(Node2 node) {
        // What the city screen's map view shows of the state its city has moved to.
        return BytecodeRewriter.getController(getUnit((Node2) node.slots[9]));
    }

    public static int getLabel(Node2 node) {
        // The new-city setup's city: its terrain, which picks the map's tile art (applyTier).
        return getTier(node);
    }

    public static int getLeft(Node2 node) {
        // A map's (kind 144) start mark (map byte 76): its column.
        return node.counters[3];
    }

    public static short getLimit(Node2 node) {
        // A label's width, which breakLines reads as the line limit.
        return getWidth(node);
    }

    public static short getLineHeight(Node2 node) {
        return (short) getStride(node);
    }

    public static Node2 getMainNode() {
        return getRoot();
    }

    public static ShapeData getMessage(Node2 node) {
        // The figure the city's new state is about (none: an empty line).
        int figure = BytecodeRewriter.resolveValue((Controller) getInfo(node));
        return figure != -1 ? new ShapeData(figure, 1) : new ShapeData(1);
    }

    public static Node2 getNavigator() {
        return getRoot();
    }

    public static int getOffsetX(Particle particle) {
        return particle.posX >> 16;
    }

    public static Object getPointer() {
        // The keypad's pointer is the city's cursor (states 11, 21 and 26 point with it).
        return BytecodeRewriter.getCursor();
    }

    public static Node2 getPosition(Node2 node) {
        // A unit's path (kind-162 steps linked in slots[0], as insertNode adds them): its last step.
        while ((Node2) node.slots[0] != null) {
            node = (Node2) node.slots[0];
        }
        return node;
    }

    public static int getRate(int stat, Node2 node) {
        // A rate is a rating row in per cent (kind 81).
        return BytecodeRewriter.clampLevel((byte) stat, node);
    }

    /** The root node; its slots[10] is the global registry. */
    public static Node2 getRoot() {
        return BytecodeRewriter.rootNode;
    }

    public static Node2 getRootNode() {
        // The root (kind 89), which holds the keys while the chooser's pointer moves.
        return getRoot();
    }

    public static int getSelected(Node2 node) {
        return node.counters[0];
    }

    public static int getSelectedCode(Node2 node) {
        // The map view's (kind 63) chosen code: the one its tab's choice (slots[8]) names among
        // the codes on offer there (slots[0]).
        Node2 codes = (Node2) node.slots[0];
        // Three lookups: flags[2], as a byte, picks the tab; slots[8] gives that tab's chosen
        // place; and the codes' byte array gives the code at it.
        return ((byte[]) codes.slots[0])[((int[]) node.slots[8])[(byte) node.flags[2]]];
    }

    public static byte getSelectedId() {
        // The current language.
        return (byte) getSetting();
    }

    public static Object getSelectedLabel() {
        // States 11/26 show the board's figures, as getActionIcon's 26 (getDefaultProfile).
        return getDefaultProfile();
    }

    public static int getSelection(Node2 node) {
        // The session's scenario, as the chooser's fire stores it for -48.
        return node.counters[0];
    }

    public static short getSetting() {
        return ((Node2) ((Node2) getRoot().slots[10]).slots[8]).flag;
    }

    public static Object getSettings(Node2 node) {
        // The screen's box (the root's), which the city screen's map view takes.
        return getDimensions(node);
    }

    public static Node2 getSharedNode() {
        // The sound manager: its slots[1] holds the channels that runGuarded releases.
        return mainNode();
    }

    public static Controller getSharedTile() {
        return BytecodeRewriter.getController(getMetaOf(BytecodeRewriter.getActiveNode()));
    }

    public static int getSize(Config config) {
        // The cursor covers one tile, or the whole of the thing it carries (building, mode 1) or
        // points at (mode 2).
        return (config.mode == 1 || config.mode == 2) && config.config.size > 1 ? config.config.size : 1;
    }

    public static int getSize(Node2 node) {
        return BytecodeRewriter.getSlotValue2(node);
    }

    public static byte getSpotType(Controller controller) {
        return getControllerMode(controller);
    }

    public static int getSpriteValue(int frame, SpriteSet sprites) {
        // Field 4 of frame, its x offset (BytecodeRewriter.getSpriteValue reads the y, field 5).
        return sprites.data[(frame << 3) + 4];
    }

    public static int getStage(Node2 node) {
        // The stage under way: the number of the stages' scenario (9, a free city, is none of
        // the nine).
        return ((Node2) node.slots[2]).counters[1];
    }

    public static int getStat(int stat, Node2 node) {
        // A scenario's stats are its entry's elements; a city's stat 1 is its terrain.
        if (node.kind == 127) {
            return readInt(stat, node);
        }
        return node.counters[0];
    }

    public static int getStatValue(byte stat, Node2 node) {
        // A city's stat is its rating row (kind 81); a board's adds up its three cities, its own
        // city in its place (lookupStat).
        if (node.kind != 143) {
            return BytecodeRewriter.getClampedLevel(stat, node);
        }
        int total = 0;
        for (int zone = 0; zone < 3; zone++) {
            total += BytecodeRewriter.lookupStat(stat, zone, node);
        }
        return total;
    }

    /** A label's line pitch: its font's glyph height and the gap under a line. */
    public static int getStride(Node2 node) {
        return BytecodeRewriter.fontHeight((Holder) node.slots[3]) + getFlags(node);
    }

    public static short getTile(int x, int y, Node2 node) {
        // The tile word at column x, row y of a map (kind 144), 141 tiles a row.
        return ((short[]) node.slots[4])[y * 141 + x];
    }

    public static int getTileFlags(int x, int y, Node2 node) {
        return getTile(x, y, node);
    }

    public static byte getTileType(Descriptor descriptor) {
        // An entry's type (createEvent's byte: its row in the per-type table).
        return descriptor.flags;
    }

    public static int getTileX(Config config) {
        // A cursor starts at the playable window's corner, column 33 and row 19 (Config).
        return config.timeLimit;
    }

    public static int getTileY(Config config) {
        return config.speed;
    }

    public static int getTop(Node2 node) {
        // A map's (kind 144) start mark (map byte 76): its row.
        return node.counters[4];
    }

    public static int getTypeId(Node2 node) {
        // A city's code (kind 116), a cache link's key.
        return node.counters[0];
    }

    public static int getValue(int stat, Node2 node) {
        return getRate(stat, node);
    }

    public static short getWidth(Node2 node) {
        return node.flags[2];
    }

    public static short getX(Node2 node) {
        return node.flags[0];
    }

    public static short getX(Config config) {
        // The cursor's tile (getTileX, getTileY).
        return (short) getTileX(config);
    }

    public static short getY(Node2 node) {
        return node.flags[1];
    }

    public static short getY(Config config) {
        return (short) getTileY(config);
    }

    public static int groupOf(byte type, Node2 node) {
        return getCell(type, 0, node);
    }

    public static void halt(Node2 node) {
        // A scroller stops where it is: phase 3 does nothing.
        node.flags[8] = 3;
    }

    public static void handleAction(boolean enabled, int phase, Action action) {
        // What every kind of action does as it starts or ends (updateSimulation): it is enabled or
        // not, in phase (3 runs it; a closed one ends on its list's next tick, handleTurn).
        action.enabled = enabled;
        action.phase = phase;
    }

    public static void handleClickAt(int x, int y, Node2 node) {
        moveTo(x, y, node);
    }

    public static boolean handleCommand(Node2 node, int event, int key, Node2 screen) {
        // A screen's key, sent when pressed and again while held (-119), among the buttons of its
        // layout: up/left and the digits 2/4 choose the one before the marked one (flags[8]),
        // down/right and 8/6 the one after; select takes the chosen button, any other action the
        // button bound to it (flags[11], e.g. back to 6). Its command (flags[10]) is handed to the
        // screen (accepts2), which runs it on its next tick.
        // A screen is told of a key's release (canHandle: the city and query screens stop the
        // cursor, the pages window turns its page).
        if (event == -121) {
            return screen.canHandle(key);
        }
        if (screen.kind == 114 || screen.kind == 177) {
            // The city and query screens take every action as an input: the press and each repeat
            // while it is held go to handleInput.
            if (event != -119) {
                return false;
            }
            boolean handled = screen.handleInput(key);
            // An input the screen leaves goes to the button of its layout bound to it.
            if (handled) {
                return true;
            }
        }
        if (event == -111) {
            // A list chose its item (counters[2]): the command of an item that holds no setting
            // runs next (flags[4] -1, or 1 for the rows built from texts, buildBlocks; a setting's
            // values, 0, are left to options).
            Node2 item = BytecodeRewriter.itemAt(node.counters[2], node);
            // flags[4] is read as a byte. 0 marks a setting, whose values are handled elsewhere,
            // so the screen's pending command stays as it was.
            if ((byte) item.flags[4] != 0) {
                screen.counters[3] = item.flags[10];
            }
            return true;
        }
        if (event != -119) {
            return false;
        }
        Node2 layout = (Node2) screen.getAttached().slots[3];
        // Buttons are collected in child order, at most 16. chosenAt ends at the last button whose
        // mark (flags[8]) is set, or at 0 when none is marked.
        Node2[] buttons = new Node2[16];
        int count = 0;
        int chosenAt = 0;
        Node2 list = null;
        // Only the layout's direct children are looked at. With several lists (kind 180) the last
        // one counts.
        for (Node2 child = (Node2) layout.slots[3]; child != null; child = (Node2) child.slots[0]) {
            if (child.kind == 180) {
                list = child;
            }
            if (child.kind == 93) {
                if (child.flags[8] != 0) {
                    chosenAt = count;
                }
                buttons[count++] = child;
            }
        }
        // On a screen with a list the same keys move the list's chosen item, select sends the
        // list's choice (-111), and its buttons answer only to the actions bound to them.
        if (list != null) {
            int at = list.counters[2];
            // Left and right on a row that is itself a list (a setting's values) choose its value.
            Node2 row = at < 0 ? null : BytecodeRewriter.itemAt(at, list);
            if (row != null && row.kind == 180 && (key == 3 || key == 4 || key == 11 || key == 13)) {
                // Left adds count - 1 instead of subtracting 1, so the modulo stays non-negative.
                // 3 values at 0 go to (0 + 2) % 3 = 2.
                int step = key == 3 || key == 11 ? row.counters[1] - 1 : 1;
                BytecodeRewriter.selectItem((row.counters[2] + step) % row.counters[1], false, false, false, row);
                return dispatchCommand(row, -111, 1, screen);
            }
            if (key == 1 || key == 3 || key == 9 || key == 11) {
                // The same wrap for the list. With 5 items, up from 0 gives 4, and down from 4
                // gives 5, which is chosen below as 0. With nothing chosen (-1), up gives count -
                // 2 and down gives 0.
                at = at + list.counters[1] - 1;
            } else if (key == 2 || key == 4 || key == 15 || key == 13) {
                at = at + 1;
            } else if (key == 5) {
                return dispatchCommand(list, -111, 1, screen);
            }
            // The comparison is made before the modulo. 4 + 1 = 5 differs from 4 even though it
            // wraps to 0, so a wrap still counts as a move. A key that moves nothing falls through
            // to the buttons.
            if (at != list.counters[2]) {
                BytecodeRewriter.selectItem(at % list.counters[1], false, false, false, list);
                // The newly chosen item tells its screen (the language chooser's picture follows it)
                // and that its mark changed (-125: the scenario chooser's pointer moves to it).
                dispatchCommand(BytecodeRewriter.itemAt(at % list.counters[1], list), -128, 1, screen);
                dispatchCommand(BytecodeRewriter.itemAt(at % list.counters[1], list), -125, 1, screen);
                return true;
            }
        }
        int step = 0;
        if (key == 1 || key == 3 || key == 9 || key == 11) {
            // count - 1 steps back by one, modulo count. With 4 buttons and 0 chosen, up marks
            // button 3.
            step = count - 1;
        } else if (key == 2 || key == 4 || key == 15 || key == 13) {
            step = 1;
        }
        // count > 0 keeps the modulo below from dividing by zero on a layout with no buttons.
        if (step != 0 && count > 0) {
            // The old mark is cleared before the new one is set. With a single button, the same
            // button ends up marked.
            BytecodeRewriter.setAndMark(false, false, buttons[chosenAt]);
            BytecodeRewriter.setAndMark(true, false, buttons[(chosenAt + step) % count]);
            return true;
        }
        Node2 chosen = null;
        if (key == 5 && count > 0) {
            chosen = buttons[chosenAt];
        }
        // Otherwise the first button bound to this key (flags[11]) is the one chosen.
        for (int index = 0; index < count && chosen == null; index++) {
            if (buttons[index].flags[11] == key) {
                chosen = buttons[index];
            }
        }
        if (chosen == null) {
            return false;
        }
        screen.accepts2(chosen.flags[10]);
        return true;
    }

    public static boolean handleDefault(Node2 node) {
        // A command that is none of the city screen's own results goes to the navigator.
        return false;
    }

    public static boolean handleDefault(Controller controller) {
        // A state with no next one in the successor table asks for none.
        return false;
    }

    public static void handleEvent(Node2 node) {
        // The paused root: its sound stops until the resume (linkNode) starts it again.
        stopPlayback(node);
    }

    public static boolean handleKey(int command, Action action) {
        // A shown action takes its screen's command; a closed one (still in the screen's slot)
        // leaves it to the screen.
        return BytecodeRewriter.canAccept(action) && action.isReady();
    }

    public static boolean handleTurn(int time, int delta, Action action) {
        // The action's tick in its list (kind 168): the first starts it (stop: its frame loads);
        // once loaded the frame is shown under its owner's view and the action's type starts
        // (refresh: it runs and takes keys, its state's sound plays) until it is closed; then its
        // frame goes (run) and it leaves the list.
        switch (action.phase) {
            case 0:
                action.stop();
                return true;
            case 1:
                // The frame's load is polled each tick. Until it has loaded nothing happens, and
                // the action stays in the list (true).
                if (BytecodeRewriter.isPure(action.frame)) {
                    BytecodeRewriter.applyOpcode(action.frame);
                    BytecodeRewriter.attachChild((Node2) action.owner.slots[1], action.frame);
                    BytecodeRewriter.activate(action.frame);
                    action.refresh();
                }
                return true;
            default:
                if (action.enabled) {
                    // A dialog's waiter (kinds 0, 4: its choice, its entrance) ticks while it has
                    // a target (startAction, updateSimulation); done, it signals the frame.
                    if (action.waitFrame != null && action.waitFrame.slots[0] != null) {
                        action.waitFrame.update(time, delta);
                    }
                    return true;
                }
                action.run();
                removeListener(action, action.owner);
                // false tells the list the action is gone; it has already been removed.
                return false;
        }
    }

    public static boolean hasEntries(Node2 node) {
        // A scenario (kind 127) is under way in the session's scenario menu (kind 119); -48 gives
        // a new city the free one, 9.
        return node.slots[2] != null;
    }

    public static boolean hasGroup(byte type, byte group, Node2 node) {
        // The type's group is its cell 0 in the per-type table.
        return BytecodeRewriter.cellMatches(type, group, node);
    }

    public static boolean hasNext(Node2 node) {
        return node.counters[0] < BytecodeRewriter.countEntries((Node2) node.slots[0]);
    }

    public static boolean hasNextChild(Node2 node) {
        // Steps over the entries of other groups.
        Node2 table = (Node2) node.slots[0];
        // Entries of other groups are skipped in place, so the next call to next returns the
        // matching entry. The walk stops at the table's count.
        while (hasNext(node) && getGroup(((Descriptor[]) table.slots[1])[node.counters[0]]) != ((Palette) node.slots[1]).kind) {
            node.counters[0]++;
        }
        return hasNext(node);
    }

    public static short hasTarget(Node2 node) {
        // Where the bar of an entry's frame stands across (renderFrame keeps it there).
        return getX(node);
    }

    public static int hashOf(Descriptor descriptor) {
        return positionParts(descriptor);
    }

    public static void hide(Node2 node) {
        // The stats panel's widget (kind 25) is hidden.
        BytecodeRewriter.setFlagValue(false, (Node2) node.slots[0]);
    }

    public static int idOf(Node2 node) {
        return node.counters[0];
    }

    public static void include(Descriptor descriptor, Node2 node) {
        // A city's entry read back from the save stands on the city again (as createEvent puts it).
        placeBlock(descriptor, true, node);
    }

    public static void includeMarked(Descriptor descriptor, Node2 node) {
        // A board's (143): its own city's entry.
        include(descriptor, BytecodeRewriter.clearEntries(node));
    }

    public static int indexOf(Node2 node) {
        return getStage(node);
    }

    public static int indexOf(Node2 node, int command) {
        // The place in a list of the item whose command is command, or -1.
        for (int i = 0; i < node.counters[1]; i++) {
            if (BytecodeRewriter.itemAt(i, node).flags[10] == command) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(short ch, int start, ShapeData text) {
        int length = zeroTerminatedLength(text.shorts);
        // A start at or past the text's length finds nothing and gives -1.
        for (int i = start; i < length; i++) {
            if (text.shorts[i] == ch) {
                return i;
            }
        }
        return -1;
    }

    public static void initBlock(Node2 node, int top) {
        // A list filled anew: its items stand one under the other from top (with the list's
        // spacing), then the list lays out its scroll.
        int y = top;
        for (int i = 0; i < node.counters[1]; i++) {
            Node2 item = BytecodeRewriter.itemAt(i, node);
            setPosition(0, y, item);
            // flags[9] is the gap after each item, so items 20 high with a gap of 4 stand at top,
            // top + 24 and top + 48.
            y += BytecodeRewriter.getHeight(item) + node.flags[9];
        }
        BytecodeRewriter.layoutScrollList(node);
    }

    public static void initCanvas(Node2 node) {
        // A view (kinds 33, 175): a widget whose events go to its owner (slots[4]) and whose
        // level (slots[5], bindData) loads and starts with it.
        BytecodeRewriter.initWidget(node);
        node.flags[4] = -1;
    }

    public static void initEntry(int row, byte band, int amount, Node2 node) {
        // Row of an entry's frame (kind 104) shows band's figure amount: the band's
        // icon (slots[16], a sprite widget at the band's frame) and the figure's label (slots[17]);
        // band -1 hides the row.
        Node2 icon = ((Node2[]) node.slots[16])[row];
        Node2 label = ((Node2[]) node.slots[17])[row];
        BytecodeRewriter.setFlagValue(band != -1, icon);
        BytecodeRewriter.setFlagValue(band != -1, label);
        if (band != -1) {
            BytecodeRewriter.setPhase(band, icon);
            BytecodeRewriter.applyInput(new ShapeData(amount, 1), label);
        }
    }

    public static void initLayout(Node2 node) {
        // The map view (kind 90), a widget under the city screen's view, with the cursor marker
        // moving over the city view (kind 33) that it holds.
        BytecodeRewriter.initWidget(node);
        node.flags[4] = -1;
        node.slots[5] = new Node2(33);
        walkNode(node, (Node2) node.slots[5]);
    }

    /**
     * A scroller (kinds 100, 117, 171), a view of kind 46 that moves another widget's content:
     * by counters[0], counters[1] every counters[2] ms (kind 117 sets its own), once setParent
     * has handed it that widget.
     */
    public static void initMenu(Node2 node) {
        BytecodeRewriter.initWidget(node);
        node.flags[4] = -1;
        node.counters[0] = -1;
        node.counters[1] = 0;
        node.counters[2] = 50;
    }

    public static void initMenu(byte variant, boolean showBack, int resourceId, Node2 node) {
        // A dialog frame (kinds 142, 156): a panel on its own entry (resourceId), as initTinted's,
        // its variant (flags[8]) naming its title; its soft-key holder (slots[11], its back key
        // shown with showBack) and the list that takes the keys for its content (slots[9], fitInto).
        BytecodeRewriter.initTinted(resourceId, node);
        node.flags[8] = variant;
        node.slots[11] = new Node2(true, showBack);
        addChild((Node2) node.slots[11], node);
        node.slots[9] = new Node2(148);
    }

    public static void initPanel(Node2 node) {
        // A setup-built screen takes its own resource: element 0 is its layout, element 3 its
        // list; then its parts take theirs.
        node.slots[4] = ((Node2) node.slots[3]).slots[0];
        node.slots[7] = takeElement(0, (Node2) node.slots[4]);
        node.slots[8] = takeElement(3, (Node2) node.slots[4]);
        for (int i = 0; i < node.counters[0]; i++) {
            BytecodeRewriter.applyOpcode(((Node2[]) node.slots[2])[i]);
        }
    }

    public static void initPanel(boolean flag, Node2 node) {
        // Scroll arrows (kind 0): two units for the widget in slots[6] (slots[1]) and two for the
        // one in slots[5] (slots[0]), each with the ticker that runs it (slots[4], slots[3]).
        node.slots[0] = new Node2[2];
        node.slots[1] = new Node2[2];
        node.slots[3] = new Node2[2];
        node.slots[4] = new Node2[2];
    }

    public static void initScreen(boolean flag, Node2 node) {
        initPanel(flag, node);
    }

    public static void initShape(int resourceId, int type, int value3, int value4, int value5, Node2 node) {
        // A setup-family screen (kinds 69, 154) from its ints, as kind 35 is built: its own link and
        // type, the rest in counters 7 to 9 (counters[9] 5: its panel stays out of the arrows); its
        // soft-key holder (slots[11]) and the scroll arrows its panel stands in (slots[10]).
        BytecodeRewriter.setup(resourceId, type, node);
        node.flag = 1;
        node.counters[7] = value3;
        node.counters[8] = value4;
        node.counters[9] = value5;
        node.slots[11] = new Node2(true, true);
        link((Node2) node.slots[11], node);
        node.slots[10] = new Node2(false, 0);
        link((Node2) node.slots[10], node);
    }

    /** Makes text the count characters of src from start, ending with 0. */
    public static void initShapeArrays(short[] src, int start, int count, ShapeData text) {
        // The extra element stays 0 and ends the text. start + count must lie within src.
        short[] chars = new short[count + 1];
        System.arraycopy(src, start, chars, 0, count);
        text.shorts = chars;
    }

    public static void initSlots(Node2 node) {
        // The screen's members that must load with its own entry (counters[0] of them). The tile
        // query has none: its slots[5] and slots[6] are its soft keys' holders (kind 167).
        node.slots[6] = new Node2[node.counters[0]];
        if (node.kind == 177) {
            node.slots[5] = new Node2(167);
            node.slots[6] = new Node2(167);
        }
        // Kind 130, built through setup, is handled as this family: its link becomes slots[7].
        if (node.slots[7] == null) {
            node.slots[7] = node.slots[3];
            node.slots[3] = null;
        }
        // A screen that comes back from the history takes its own entry again.
        Node2 own = (Node2) node.slots[7];
        // counters[1] 0 means the entry was fully released (releaseChildren). Only then is it
        // built again.
        if (own.counters[1] == 0) {
            node.slots[7] = buildNode(own.counters[0]);
        }
    }

    public static void initSlots(byte scenario, byte mode, Node2 node) {
        // The scenario under way (kind 127): its number, and its mode in dirty.
        node.slots[2] = new Node2(scenario, mode);
    }

    public static void initSlots2(Node2 node) {
        // A panel (the setup family's load, with its own link also in slots[7], where its take
        // reads its entry).
        refreshState(node);
        node.slots[7] = node.slots[3];
    }

    public static void initSprite(int header, int body, int icon, int footer, int resourceId, Node2 node) {
        // A message frame (kinds 129, 133): a panel on its own entry (resourceId), which shows the
        // elements its state names: heading, text, picture, footer (flags[0] to flags[3]).
        BytecodeRewriter.initColored(resourceId, node);
        node.flags[0] = (short) header;
        node.flags[1] = (short) body;
        node.flags[2] = (short) icon;
        node.flags[3] = (short) footer;
    }

    public static void initTable(int capacity, Task task) {
        // A table of capacity choices: the indexes of the ones on offer (its items' kinds are its
        // entry's, shape).
        task.indices = new int[capacity];
        task.count = 0;
    }

    public static void initTable(int resourceId, int count, Node2 node) {
        place(resourceId, count, node);
    }

    public static void initialize(Node2 node) {
        // A soft-key bar's three parts share its parent's height: the left key, the right key
        // and the title between them.
        Node2 parent = (Node2) node.slots[1];
        Node2[] parts = (Node2[]) node.slots[2];
        short width = getWidth(parent);
        short height = BytecodeRewriter.getHeight(parent);
        // Thirds by integer division. Width 100 gives the left key 0-33, the right key 67-100, and
        // the title 33-67, which is 34 wide because it takes the remainder.
        setBounds((short) 0, (short) 0, (short) (width / 3), height, parts[0]);
        setBounds((short) (width - width / 3), (short) 0, (short) (width / 3), height, parts[1]);
        setBounds((short) (width / 3), (short) 0, (short) (width - 2 * (width / 3)), height, parts[2]);
    }

    public static void insertEdge(Descriptor descriptor, Node2 node) {
        // A city's table (kind 98) takes a new entry at its end.
        ((Descriptor[]) node.slots[1])[node.dirty++] = descriptor;
    }

    public static void interrupt(Node2 node) {
        stop(node);
        hide(node);
    }

    public static boolean isActive(Node2 node) {
        // The screen manager has a screen entering.
        return node.slots[1] != null;
    }

    public static boolean isAreaFilled(int x, int y, int size, Node2 node) {
        return !isCellEmpty(x, y, node);
    }

    public static boolean isAttacking(Node2 node) {
        // The city model (kind 20) is in a state whose action shows (a message, a report, ...)
        // and moves to no other (flags[0]); 0 (held) and 22 (the city runs) show none, 5 and 19
        // start a choice on the map instead (begin).
        byte type = getSpotType(BytecodeRewriter.getController(node));
        return (byte) node.flags[0] == -1 && type != 0 && type != 22 && type != 5 && type != 19;
    }

    public static boolean isBlocked(Node2 node) {
        // The stats panel's chosen tab (its widget's counters[0]) offers no tool, or one that costs
        // more than the city has.
        Descriptor tool = BytecodeRewriter.toolAt(((Node2) node.slots[0]).counters[0]);
        return tool == null || tool.amount > BytecodeRewriter.getSession().counters[0];
    }

    public static boolean isBlockedCode(int code) {
        // The map codes of blocked ground (readFromMeta: tile 0x2300).
        return 196 <= code && code <= 202;
    }

    public static boolean isBusy(Node2 node) {
        // The stages hold no scenario back once all are done.
        return isFixed(node);
    }

    public static boolean isCached(Node2 node) {
        return node.slots[3] != null;
    }

    public static Object isCategoryOk(Node2 node) {
        return getLeader(node);
    }

    /**
     * A map tile that holds nothing (type 0) or bare land (type 1), in the playable window, and no
     * entry of the own city (a continued city's entries are in its table, not in its map's tiles).
     */
    public static boolean isCellEmpty(int x, int y, Node2 node) {
        // The high byte of a tile word is its type, since fillRegionB writes type << 8. Masked
        // with 0xFF00 and compared with 0x100, only types 0 and 1 pass. A type of 0x80 or more
        // makes the short negative, but after widening the mask still isolates the type.
        return BytecodeRewriter.inBounds(x, y) && (((short[]) node.slots[4])[y * 141 + x] & 0xFF00) <= 0x100
                && BytecodeRewriter.findEntity(x, y, BytecodeRewriter.getRootHandler()) == null;
    }

    public static boolean isClaimed(Descriptor descriptor) {
        // An entry that is going (released, phase 8) is no longer the query's to act on.
        return !isValid(descriptor);
    }

    /** The cursor covers its own tile only. */
    public static boolean isConfigOk(Config config) {
        return getSize(config) == 1;
    }

    public static boolean isEmpty(Config config) {
        // The cursor carries no tool (updateVisibility puts it down).
        return config.config == null;
    }

    public static boolean isExpanded(Node2 node) {
        // A list (an action frame's choice of codes) is shown.
        return node.dirty != 0;
    }

    public static boolean isFirstGreater(byte rating, Node2 node) {
        // A city's (kind 116) rating row rating rose over the month: its current figure is above
        // the one refreshMeters kept.
        int[] row = ((int[][]) ((Node2) node.slots[3]).slots[3])[rating];
        // row[0] is the current figure and row[1] the kept one. Equal figures count as neither
        // greater nor less.
        return row[0] > row[1];
    }

    public static boolean isFirstLess(byte rating, Node2 node) {
        int[] row = ((int[][]) ((Node2) node.slots[3]).slots[3])[rating];
        return row[0] < row[1];
    }

    public static boolean isFixed(Node2 node) {
        // Every stage is done (advanceState's tier 3): any scenario may be played again.
        return node.counters[0] == 3;
    }

    public static boolean isFullyDone(Descriptor descriptor) {
        // Standing (phase 2) or moved in (phase 3): nothing ages it any more.
        return descriptor.slot == 2 || descriptor.slot == 3;
    }

    public static boolean isGroupDone(byte type, Node2 node) {
        // The scenario's code goal (goal 11; free play sets none) is the tile type placed.
        return BytecodeRewriter.readRateValue(node) == (type & 0xFF);
    }

    public static boolean isHeld(Node2 node) {
        return node.counters[0] == 0;
    }

    public static boolean isHintMode() {
        // No setting of the game turns the hint on: a chosen scenario starts anew (-48).
        return false;
    }

    public static boolean isLeaving(Descriptor descriptor) {
        // Phase 7: on its way out (after 10 ticks it is released, phase 8).
        return descriptor.slot == 7;
    }

    public static boolean isLoading(Node2 node) {
        // The screen manager has a screen entering, queued or leaving.
        return node.slots[1] != null || node.slots[2] != null || node.slots[3] != null;
    }

    public static boolean isLocked(Node2 node) {
        return BytecodeRewriter.hasFlag(node);
    }

    public static boolean isMajor(Descriptor descriptor) {
        // Larger than the city's tools make (none of the three is).
        return descriptor.size > 2;
    }

    public static boolean isMinor(Descriptor descriptor) {
        // A zone (type 0x20) that has not moved in yet (phase 3, attach).
        return descriptor.flags == 0x20 && descriptor.slot != 3;
    }

    public static boolean isMoving(Config config) {
        // A cursor is moving until its key is let go (markStopped: state 5).
        return config.state != 5;
    }

    public static boolean isOccupied(Descriptor descriptor) {
        return isClaimed(descriptor);
    }

    public static boolean isOccupied(int x, int y, Node2 node) {
        // Tiles whose word has bit 0x1000 (the start, the buildings of the terrain): readFromMeta
        // marks them in slots[2].
        int loc = y * 141 + x;
        return (((int[]) node.slots[2])[loc >> 5] & 1 << (loc & 31)) != 0;
    }

    public static boolean isOwnedBy(Descriptor descriptor) {
        return isValid(descriptor);
    }

    public static boolean isPaused(Node2 node) {
        return node.dirty != 0;
    }

    public static boolean isPlaced(Config config) {
        // The cursor its map shows (a walker's own cursor is not drawn by the map).
        return getConfig(config.owner) == config;
    }

    public static boolean isPlacementOk(Descriptor descriptor) {
        return isFullyDone(descriptor);
    }

    public static boolean isPrepared(Node2 node) {
        // A city model is set up once its tables have loaded.
        return BytecodeRewriter.isPure(node);
    }

    public static boolean isQueued(Node2 node) {
        return ((Vector) BytecodeRewriter.activeView2.slots[4]).contains(node);
    }

    public static boolean isReachable(short x, short y) {
        // Inside the playable window.
        return BytecodeRewriter.inBounds(x, y);
    }

    public static boolean isReady() {
        // The current handler (hasActiveChild) has loaded.
        return BytecodeRewriter.isPure(BytecodeRewriter.getCurrentHandler());
    }

    public static boolean isRegionFree(int x, int y, Node2 node) {
        return isCellEmpty(x, y, node);
    }

    public static boolean isSelected(Node2 node) {
        return node.dirty != 0;
    }

    public static boolean isTaskValid(Task task) {
        // Once its entries are loaded the table takes them.
        if (task.link == null || !BytecodeRewriter.isPure(task.link) || task.target != null && !BytecodeRewriter.isPure(task.target)) {
            return false;
        }
        BytecodeRewriter.prepareTask(task);
        return true;
    }

    public static boolean isTileActive(Tile tile) {
        return tile.active;
    }

    public static boolean isTouchMode() {
        // The game is played with the keys: its canvas takes no pointer events.
        return false;
    }

    /**
     * Scenario 4 needs scenario 3 done, while 0, 3 and 6 are always open. Outside 0 to 8 none is
     * open, so index -1 is never read.
     */
    public static boolean isTraversable(int scenario, Node2 node) {
        // A scenario is open once the one before it in its stage is done (the stages' slots[0]);
        // the first of each stage is open.
        return scenario >= 0 && scenario < 9 && (scenario % 3 == 0 || ((boolean[]) node.slots[0])[scenario - 1]);
    }

    public static boolean isUnused(Node2 node) {
        // The screen manager is between two screens: a new one can only wait in slots[2].
        return node.slots[1] != null || node.slots[3] != null;
    }

    public static boolean isValid(Descriptor descriptor) {
        // An entry stands on the map until it is released (phase 8).
        return descriptor.slot != 8;
    }

    public static boolean isValidKind(Node2 node) {
        // A city model that is not running (flag 0; kind 20 starts at 1) takes no commands.
        return node.flag == 0;
    }

    public static boolean isVersionAbove(Node2 node) {
        return BytecodeRewriter.isPure(node);
    }

    public static boolean isWater(Descriptor descriptor) {
        // The map's two water types (readFromMeta, isEdge).
        return descriptor.typeId == 0x86 || descriptor.typeId == 0xA6;
    }

    public static Node2 iterate(Node2 node) {
        // A table's (kind 98) walk over its entries, from the first: its iterator (kind 174).
        Node2 iterator = (Node2) node.slots[0];
        iterator.slots[0] = node;
        iterator.counters[0] = 0;
        return iterator;
    }

    public static Node2 iterate(byte firstGroup, byte lastGroup, Node2 node) {
        // A walk over the table's (kind 98) entries whose type is of a group from firstGroup to lastGroup
        // (cell 0 of the session's per-type table, as hasGroup reads it): a table of those.
        Node2 found = new Node2(98);
        Node2 types = getLeader(BytecodeRewriter.getGame());
        for (int i = 0; i < BytecodeRewriter.countEntries(node); i++) {
            Descriptor entry = ((Descriptor[]) node.slots[1])[i];
            short group = getCell(getDescriptorCode(entry), 0, types);
            // The group is cell 0 of the entry's type row. Both bounds are inclusive.
            if (firstGroup <= group && group <= lastGroup) {
                ((Descriptor[]) found.slots[1])[found.dirty++] = entry;
            }
        }
        // found.dirty counts the entries put in, as insertEdge counts a table's.
        return iterate(found);
    }

    public static Node2 iterator(Node2 node) {
        return iterate(node);
    }

    /** Key of a track: past the last, a loop starts again and any other track holds it. */
    public static int keyIndex(int key, short[] track) {
        if (key < track[0]) {
            return key;
        }
        // With 3 keys, key 5 becomes 5 % 3 = 2 on a loop; otherwise it is held at 2, the last key.
        return track[5] != 0 ? key % track[0] : track[0] - 1;
    }

    public static int keyOf(Node2 node) {
        // The city's number (its terrain), which places its sprite sets as assignSprite does.
        return getCount(node);
    }

    public static byte kindOf(Controller controller) {
        return controller.type;
    }

    public static void layout(Node2 node) {
        // A soft-key bar keeps its parts placed on its parent; any other widget gives its children
        // its own size.
        if (node.kind == 145) {
            initialize(node);
            return;
        }
        for (Node2 child = (Node2) node.slots[3]; child != null; child = (Node2) child.slots[0]) {
            BytecodeRewriter.setPair(getWidth(node), BytecodeRewriter.getHeight(node), child);
        }
    }

    public static void layoutBlock(Node2 node) {
        // A label takes the width of its widest line (breakLines measured them into slots[5]).
        short[] lineWidths = (short[]) node.slots[5];
        short width = 0;
        // With no measured lines yet (null), the width is 0.
        for (int i = 0; lineWidths != null && i < lineWidths.length; i++) {
            if (lineWidths[i] > width) {
                width = lineWidths[i];
            }
        }
        BytecodeRewriter.setPair(width, BytecodeRewriter.getHeight(node), node);
    }

    public static void link(Node2 node, Node2 screen) {
        // node becomes one of the parts of the screen, loaded and released with it.
        ((Node2[]) screen.slots[2])[screen.counters[0]++] = node;
    }

    public static void linkChild(Node2 node, Node2 host) {
        // The soft-key holder (kind 103) keeps the widget its bar hangs under; a pair of scroll
        // arrows (kind 5, a frame's) the widget they stand on (run2).
        if (host.kind == 5) {
            host.slots[3] = node;
            return;
        }
        host.slots[8] = node;
    }

    public static void linkNodes(Node2 node, Node2 list) {
        BytecodeRewriter.linkAfter(node, list);
    }

    public static Object listOf(Node2 node) {
        // The per-type table's types on offer (an int vector).
        return node.slots[0];
    }

    public static byte[] loadRecord(ShapeData text, Object buffer, int offset, boolean create) {
        // The newest record, into buffer at offset when one is given; null when there is none.
        byte[] data = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(toJavaString(text), create);
            // The newest record is the one with the highest id, which is the next id less one.
            // With no records that id does not exist, getRecord throws, and the result stays null.
            int id = store.getNextRecordID() - 1;
            if (buffer == null) {
                data = store.getRecord(id);
            } else {
                store.getRecord(id, (byte[]) buffer, offset);
                data = (byte[]) buffer;
            }
        } catch (Throwable ignored) {
        }
        // The store is closed in its own try, so it is closed even when the read failed. Close
        // errors are ignored.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable ignored) {
        }
        return data;
    }

    public static ShapeData loadText(int resourceId) {
        // The text of a loaded entry, as readFromMeta takes a sprite set.
        Node2 link = buildNode(resourceId);
        ShapeData text = (ShapeData) takeElement(0, (Node2) link.slots[0]);
        // The text is taken before the release, which lets the entry go when this was its last
        // reference.
        releaseChildren(link);
        return text;
    }


    /**
     * The glyph key of a character: its code, but the Cyrillic letters take the places 0xC0-0xFF
     * (and Ё, ё 0xA8, 0xB8) of the one-byte Cyrillic code page, where the Russian font's image
     * (#12) has them.
     */
    public static int lookupSlot(short ch, boolean flag, Node2 node) {
        if (ch >= 0x410 && ch < 0x450) {
            // 'А' (0x410) becomes 0xC0 and 'я' (0x44F) becomes 0xFF. Any other character keeps its
            // own code.
            return ch - 0x410 + 0xC0;
        }
        if (ch == 0x401 || ch == 0x451) {
            return ch == 0x401 ? 0xA8 : 0xB8;
        }
        return ch;
    }

    public static int lookupTile(byte group, int element, Node2 node) {
        // A scenario's (kind 127) figure for an entry group: element of its entry
        // holds one a group (the map markers' width).
        return ((ShapeData) takeElement(element, (Node2) node.slots[1])).ints[group];
    }

    public static int lookupValue(int element, Tile tile) {
        // Element of the pick's own entry (computeHeight).
        return ((Integer) takeElement(element, (Node2) tile.owner.slots[0])).intValue();
    }

    /** The sound manager (kind 55), which registers itself in activeView2.slots[3]. */
    public static Node2 mainNode() {
        return (Node2) BytecodeRewriter.activeView2.slots[3];
    }

    public static short[] makeBounds(short x, short y, short width, short height) {
        return new short[] {x, y, width, height};
    }

    public static byte mapOpcode(Controller controller) {
        // The city model's state, as the city screen reads it (isValidMount: 2, 8, 25).
        return getControllerMode(controller);
    }

    public static boolean matchAny(Node2 node, int event, int index, Node2 frame) {
        // A frame takes its keys through its action (accepts): no event is a frame's own.
        return false;
    }

    public static boolean matches(Descriptor descriptor, Node2 node) {
        // A map marker (kind 131) marks the entry it was made for.
        return node.slots[1] == descriptor;
    }

    public static int modeOf(Node2 node) {
        return BytecodeRewriter.getSlotValue2(node);
    }

    public static boolean needsRefresh(Node2 node) {
        // A widget switched off takes the root's keys back where one of its children held them.
        for (Node2 ancestor = (Node2) getRoot().slots[4]; ancestor != null; ancestor = ancestor.getParent()) {
            // Walks up from the root's key holder (slots[4]). True when node is the parent of that
            // holder or of any of its ancestors.
            if (ancestor.getParent() == node) {
                return true;
            }
        }
        return false;
    }

    public static Descriptor next(Node2 node) {
        // Moves on first, then returns the entry it passed. From 0 it returns entry 0 and stands
        // at 1.
        node.counters[0]++;
        return ((Descriptor[]) ((Node2) node.slots[0]).slots[1])[node.counters[0] - 1];
    }

    public static Descriptor nextDescriptor(Node2 node) {
        return next(node);
    }

    public static Descriptor nextEvent(Node2 node) {
        return next(node);
    }

    /** The next number of the game's generator; with nonNegative never negative. */
    public static int nextRandom(boolean nonNegative) {
        int next = generator.nextInt();
        // This clears the sign bit rather than taking an absolute value: -5 becomes 2147483643,
        // and Integer.MIN_VALUE becomes 0.
        return nonNegative ? next & 0x7FFFFFFF : next;
    }

    public static int nextStep(Node2 node) {
        // Pops the finished step and returns the one under it (-1 when none is left).
        node.counters[0] = node.counters[0] - 1;
        node.dirty = 0;
        return node.counters[0] < 0 ? -1 : ((int[]) node.slots[0])[node.counters[0]];
    }

    public static void notifyClose(boolean flag, Node2 node) {
        // The city screen closes: its map's owner is told, as run2 told it of the opening (5).
        sendEvent((byte) 6, getId((Node2) ((Node2) node.slots[9]).slots[4]));
    }

    public static void onTimeout(Node2 node) {
        // The city screen's first tick (counters[6], 1 ms from its start) or a placement's time has
        // passed: its city view takes the map's tiles again (run2) and is centred on the cursor.
        ((Node2) ((Node2) node.slots[10]).slots[5]).run2();
        BytecodeRewriter.updateMapView(true, true, false, node);
    }

    public static void persistRecord(ShapeData text, byte[] data, int length, boolean create) {
        // The record replaces the store's newest one (the one loadRecord reads), or is its first.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(toJavaString(text), create);
            // With records present, the newest is overwritten in place. Only an empty store gets a
            // record added, so repeated saves do not grow the store.
            if (store.getNumRecords() > 0) {
                store.setRecord(store.getNextRecordID() - 1, data, 0, length);
            } else {
                store.addRecord(data, 0, length);
            }
        } catch (Throwable ignored) {
        }
        // Errors are dropped, so the caller is not told whether the write took.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable ignored) {
        }
    }

    public static int pickDepth(byte type, Node2 node) {
        // An entry's size (its side in tiles): cell 2 of its type's row in the per-type table (kind 105).
        return getCell(type, 2, node);
    }

    public static int pickVariant(Node2 node) {
        // The terrain (#15, #16, #17).
        return node.counters[0];
    }

    public static void place(Descriptor descriptor, Node2 node) {
        // A new entry (phase 1) is built: a zone starts growing (phase 5), a road or a building
        // stands (phase 2, which nothing ages); the board node's ratings move (dispatchEvent).
        descriptor.slot = (byte) (descriptor.flags == 0x20 ? 5 : 2);
        descriptor.ticks = 0;
        BytecodeRewriter.dispatchEvent(descriptor, node);
    }

    public static void place(int resourceId, int count, Node2 node) {
        // A screen: its own entry starts loading, and count is how many entries its list has.
        node.slots[7] = buildNode(resourceId);
        node.counters[1] = count;
    }

    public static void placeAt(int x, int y, Node2 node) {
        // The city's offer stands with its bottom right at tile (x, y) of the board
        // (kind 143), as a placement (applyPlacement): its type on the map's tiles, its price
        // from the funds, its entry in the own city's table.
        Descriptor type = (Descriptor) BytecodeRewriter.nodeOf(((Task) BytecodeRewriter.getSession().slots[1]).step);
        Node2 map = (Node2) node.slots[1];
        // A type of size 0 still covers its own tile.
        int size = Math.max(1, type.size);
        for (int row = y - size + 1; row <= y; row++) {
            for (int column = x - size + 1; column <= x; column++) {
                ((short[]) map.slots[4])[row * 141 + column] = (short) ((type.typeId & 0xff) << 8);
            }
        }
        // The price comes off the funds before the entry is made and placed.
        BytecodeRewriter.adjustValue(-type.amount, BytecodeRewriter.getGame());
        emitAt((byte) type.typeId, x, y, true, node);
        map.dirty = 1;
        // The city screen's map view draws it at once, as after a placement (keeping the tool).
        Node2 screen = (Node2) BytecodeRewriter.getFocusNode();
        if (screen.kind == 114) {
            updateVisibility(true, (Node2) screen.slots[10]);
        }
    }

    public static void placeBlock(Node2 node, ShapeData text, boolean flag) {
        // A dialog's text in its label.
        setText(node, text, flag);
    }

    public static void placeBlock(Descriptor descriptor, boolean flag, Node2 node) {
        // An entry stands on its city (kind 116): the size of its type (the per-type table's) and
        // its place by depth among the map's sprites (slots[8], where matchesPosition looks); the
        // city view draws it through the city's table (findEntity).
        descriptor.size = pickDepth(descriptor.flags, descriptor.node);
        BytecodeRewriter.insertByDepth(descriptor, (Node2) node.slots[8]);
    }

    public static void placeNode(short x, short y, Node2 node) {
        // Moves a widget, keeping its size.
        setBounds(x, y, getWidth(node), BytecodeRewriter.getHeight(node), node);
    }

    public static void placeRectangle(Action action, Node2 node, Node2 iterator) {
        // The table's walk from its first entry, as attachNode(Palette, ...) starts one.
        iterator.slots[0] = node;
        iterator.slots[1] = action;
        iterator.counters[0] = 0;
    }

    /**
     * Adds a dirty rectangle. When all slots are taken it is merged into the one whose bounding
     * box grows least, so no dirty area is lost.
     */
    public static void placeRectangle(short x, short y, short width, short height, Layer layer) {
        // An empty or negative rectangle takes no slot and leaves the list unchanged.
        if (width <= 0 || height <= 0) {
            return;
        }
        int slot = layer.area;
        // area is the number of slots in use. When all are taken, the new rectangle is merged into
        // one of them instead of being added.
        if (slot == layer.dirtyLeft.length) {
            int least = Integer.MAX_VALUE;
            for (int i = 0; i < layer.area; i++) {
                int left = Math.min(x, layer.dirtyLeft[i]);
                int top = Math.min(y, layer.dirtyTop[i]);
                int right = Math.max(x + width, layer.dirtyLeft[i] + layer.dirtyWidth[i]);
                int bottom = Math.max(y + height, layer.dirtyTop[i] + layer.dirtyHeight[i]);
                // growth is the union's area less the slot's stored area (rowSpans). Slot (0, 0,
                // 10, 10), area 100, merged with (5, 5, 10, 10) gives the union (0, 0, 15, 15),
                // area 225, a growth of 125.
                int growth = (right - left) * (bottom - top) - layer.rowSpans[i];
                // Strictly less, so when two slots would grow the same, the earlier one takes the
                // merge.
                if (growth < least) {
                    least = growth;
                    slot = i;
                }
            }
            int left = Math.min(x, layer.dirtyLeft[slot]);
            int top = Math.min(y, layer.dirtyTop[slot]);
            width = (short) (Math.max(x + width, layer.dirtyLeft[slot] + layer.dirtyWidth[slot]) - left);
            height = (short) (Math.max(y + height, layer.dirtyTop[slot] + layer.dirtyHeight[slot]) - top);
            x = (short) left;
            y = (short) top;
        } else {
            layer.area++;
        }
        layer.dirtyLeft[slot] = x;
        layer.dirtyTop[slot] = y;
        layer.dirtyWidth[slot] = width;
        layer.dirtyHeight[slot] = height;
        // rowSpans keeps each slot's area for the growth comparison of a later merge, so it is
        // rewritten whenever the slot's rectangle changes.
        layer.rowSpans[slot] = width * height;
    }

    public static void playSound(int sound, Node2 node) {
        BytecodeRewriter.setFlag(sound, false, (Node2) ((Node2) getRoot().slots[10]).slots[9]);
    }

    public static void pollEvents(Task task) {
        // The city's turn: a pick (step) waits until the city has shown it (its state, 19 for a
        // kind-2 offer, 3 for a kind-0 news) and then leaves that state: its answer is taken.
        // Else the table offers the items not taken yet (all until the first pick; choiceAt
        // takes each pick out) and, when no state is asked for yet, a pick asks for the state
        // that shows it.
        Node2 model = BytecodeRewriter.getSession();
        byte shows = (byte) (task.kind == 2 ? 19 : 3);
        if (task.step != null) {
            // The answer is taken only once the model is in the state that shows the pick. Until
            // then the step stays, and nothing else is offered.
            if (BytecodeRewriter.getController(model).type == shows) {
                BytecodeRewriter.handleTile(task.step);
                task.step = null;
            }
            return;
        }
        // The offer is filled with 0 to shape.size - 1 only while nothing has been picked and
        // nothing is on offer. A shape of size 6 offers 0 to 5.
        if (task.count == 0 && task.picks == 0 && task.shape != null) {
            for (int i = 0; i < task.shape.size; i++) {
                task.indices[task.count++] = i;
            }
        }
        // flags[1] -1 means no state is asked for yet. A state already asked for is never
        // overwritten here.
        if ((byte) model.flags[1] == -1 && BytecodeRewriter.pickChoice(task)) {
            model.flags[1] = shows;
        }
    }

    public static byte positionParts(Descriptor descriptor) {
        // An entry's type (getDescriptorCode: the map markers' part it takes); no entry gives -1.
        return descriptor != null ? getDescriptorCode(descriptor) : -1;
    }

    public static byte preferredKind(Node2 node) {
        // The kind the city asks for (kind 164's flag; -1, none).
        return (byte) node.flag;
    }

    public static void prepare(Node2 node) {
        // Only the first call opens the stream. Later calls keep the offsets already read.
        if (node.slots[0] != null) {
            return;
        }
        Node2 stream = new Node2((ShapeData) node.slots[1], 11);
        node.slots[0] = stream;
        // Without its first chunk the library has no entries.
        int[] offsets = new int[0];
        if (stream.slots[2] != null) {
            // The table follows the 8-byte header: the entry count, then each entry's position.
            BytecodeRewriter.seekStream(8, stream);
            // The count as an int, then one int position per entry; a count of 3 takes 16 bytes
            // after the header.
            offsets = new int[BytecodeRewriter.readInt(stream)];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = BytecodeRewriter.readInt(stream);
            }
        }
        node.slots[2] = offsets;
    }

    public static void prepareListNode(Node2 node) {
        // The picture list (kind 142), 156's twin: its content (element 4) shows, which its box then takes.
        BytecodeRewriter.setFlagValue(true, (Node2) node.slots[18]);
    }

    public static void prepareNode(Node2 node) {
        // A dialog (kind 156) shows its title, in the content its box then takes (fitInto).
        BytecodeRewriter.setFlagValue(true, (Node2) node.slots[13]);
    }

    public static void prepareTrack(Node2 node) {
        switch (node.kind) {
            case 4: {
                // The "more games" names: element 0 of entry #1 is how many follow.
                Node2 source = (Node2) ((Node2) node.slots[3]).slots[0];
                int count = ((Integer) takeElement(0, source)).intValue();
                ShapeData[] names = new ShapeData[count];
                for (int i = 0; i < count; i++) {
                    names[i] = (ShapeData) takeElement(1 + i, source);
                }
                node.slots[1] = names;
                node.counters[2] = count;
                return;
            }
            case 10:
                // A debug monitor's run2 (activate) hangs its overlay over the screen just shown.
                return;
            case 51:
                // The game's session (the city view's level) took its parts in its own stages.
                return;
            default:
                // A screen's own resource: the place family's link is slots[7] (kind 44, built
                // by setup, comes here too, with slots[3]).
                Node2 link = (Node2) (node.slots[3] != null ? node.slots[3] : node.slots[7]);
                if (link != null) {
                    node.slots[4] = link.slots[0];
                }
                // The query's holders take its keys, elements 1 and 2, as relinkSlots does.
                if (node.kind == 177) {
                    ((Node2) node.slots[6]).slots[0] = takeElement(1, (Node2) node.slots[4]);
                    ((Node2) node.slots[5]).slots[0] = takeElement(2, (Node2) node.slots[4]);
                }
                return;
        }
    }

    public static void pushValue(short language) {
        // The language chooser's value becomes the language the library's texts are taken in.
        setSetting(language);
    }

    public static int pushValue(byte goal, Node2 node) {
        // Goal of a scenario (kind 127): element 10 + goal of its entry, -127 where it sets
        // none.
        return readInt(10 + goal, node);
    }

    public static int random(int min, int max) {
        return BytecodeRewriter.randomBetween((short) min, (short) max);
    }

    public static int rateIndex(byte index) {
        return index;
    }

    public static boolean readBoolean(Node2 node) {
        // In a save section it is the section's presence, which writeState writes no byte for.
        if (node.kind == 23) {
            return BytecodeRewriter.isEnabled(node);
        }
        return readByte(node) != 0;
    }

    public static byte readByte(Node2 node) {
        switch (node.kind) {
            case 11: {
                byte[] scratch = (byte[]) node.slots[0];
                // A stream (kind 11) reads through its scratch buffer. Kind 158 passes the read to
                // the node it wraps (slots[1]).
                BytecodeRewriter.readStream(scratch, 0, 1, node);
                return scratch[0];
            }
            case 158:
                return readByte((Node2) node.slots[1]);
            default: {
                // Any other kind reads from its byte array at counters[1], which then moves one
                // on.
                int position = node.counters[1];
                node.counters[1] = position + 1;
                return ((byte[]) node.slots[0])[position];
            }
        }
    }

    public static void readFlag(Node2 node) {
        // A flag takes one byte; its value is not kept.
        readByte(node);
    }

    public static Object readIndex(Node2 node) {
        return readObject((byte) 1, false, false, node);
    }

    public static int readInt(int element, Node2 node) {
        // Element of a scenario's entry (kind 127).
        return ((Integer) takeElement(element, (Node2) node.slots[1])).intValue();
    }

    /**
     * Reads one value of a library entry. A tagged value (tagged) starts with its type byte, an
     * untagged one has the type given. Types: 0 null, 1 Integer (int), 2 text (short length, then
     * UTF-16 units), 3 byte[] (int length), 4 short[] (short length), 5 sprite set (its image
     * value, then an untagged short[] of frames), 6 int[] (short length), 7 node (short kind,
     * then its fields), 8 a shared value (short index, then the value), 9 a shared value read
     * before (short index), 10 an element of a dependency (byte dependency, short element),
     * 11 image (byte kind, a -21 template, then an untagged byte[] palette), 12 font (byte kind,
     * then readHolder's fields), -21 PNG template (short width, short height, untagged byte[]).
     * Numbers are big-endian.
     */
    public static Object readObject(byte givenType, boolean tagged, boolean flag2, Node2 node) {
        // An untagged read skips the type byte because the caller already knows the type, as
        // sprite frames (4) and palettes (3) do.
        byte type = tagged ? readByte(node) : givenType;
        switch (type) {
            case 1:
                return new Integer(BytecodeRewriter.readInt(node));
            case 2: {
                // One more element than the stored length keeps a terminating 0, which every text
                // routine here stops at.
                short[] chars = new short[readShort(node) + 1];
                for (int i = 0; i < chars.length - 1; i++) {
                    chars[i] = readShort(node);
                }
                return new ShapeData(chars, 1);
            }
            case 3: {
                byte[] bytes = new byte[BytecodeRewriter.readInt(node)];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = readByte(node);
                }
                return bytes;
            }
            case 4: {
                short[] shorts = new short[readShort(node)];
                for (int i = 0; i < shorts.length; i++) {
                    shorts[i] = readShort(node);
                }
                return shorts;
            }
            case 5: {
                SpriteSet sprites = new SpriteSet();
                sprites.parent = (Layer) readObject((byte) 0, true, false, node);
                sprites.data = (short[]) readObject((byte) 4, false, false, node);
                return sprites;
            }
            case 6: {
                int[] ints = new int[readShort(node)];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = BytecodeRewriter.readInt(node);
                }
                return ints;
            }
            case 13: {
                // An int vector (ShapeData's ints): the per-type table's rows (kind 105).
                short length = readShort(node);
                ShapeData vector = new ShapeData(length, length, 0);
                for (int i = 0; i < length; i++) {
                    vector.ints[i] = BytecodeRewriter.readInt(node);
                }
                return vector;
            }
            case 7: {
                Node2 read = new Node2(readShort(node));
                // The kind's place in the kind table picks its fields.
                if (read.kind == 93) {
                    // A button: a container, then its command and the action bound to it.
                    BytecodeRewriter.copyExtendedHeader(node, read);
                    read.flags[10] = readShort(node);
                    read.flags[11] = readShort(node);
                } else if (read.kind == 159) {
                    // A ticker: the tracks it runs.
                    for (int i = readShort(node); i > 0; i--) {
                        // The count is read once, at the loop's start. Each track is read tagged
                        // and added only if it is not already there.
                        BytecodeRewriter.addIfAbsent((Node2) readObject((byte) 0, true, false, node), read);
                    }
                } else if (read.kind == 151) {
                    // A keyframe track: its property, whether it adds to where its target stood
                    // (dirty), its keys (kind 151's update) and its target.
                    read.counters[0] = readByte(node);
                    read.dirty = readByte(node);
                    read.slots[2] = readObject((byte) 4, false, false, node);
                    read.slots[0] = readObject((byte) 0, true, false, node);
                } else if (read.kind == 191) {
                    // A label: its box, how its lines are placed, its font and its text.
                    BytecodeRewriter.readBasicHeader(node, read);
                    read.flags[5] = readByte(node);
                    BytecodeRewriter.setHolder((Holder) readObject((byte) 12, true, false, node), read);
                    BytecodeRewriter.applyInput((ShapeData) readObject((byte) 2, true, false, node), read);
                } else if (BytecodeRewriter.reachesTarget(read.kind, (short) 108)) {
                    // A scroll list, a container too: then its children (layoutColumn's content
                    // and footer, for a list that a screen lays out).
                    BytecodeRewriter.readScrollList(node, read);
                    // The child count is read once, at the loop's start, and counted down.
                    for (int i = readShort(node); i > 0; i--) {
                        // Children are read tagged and each is hung under the list as its last
                        // child, so the stored order becomes the drawing order.
                        walkNode(read, (Node2) readObject((byte) -58, true, false, node));
                    }
                } else if (BytecodeRewriter.reachesTarget(read.kind, (short) 135)) {
                    // Only kinds that fail the scroll-list test get here. A list reaches 135 too,
                    // so the order of these tests decides which fields a kind reads.
                    BytecodeRewriter.copyExtendedHeader(node, read);
                } else if (BytecodeRewriter.reachesTarget(read.kind, (short) 139)) {
                    BytecodeRewriter.initLink(node, read);
                } else if (BytecodeRewriter.reachesTarget(read.kind, (short) 188)) {
                    BytecodeRewriter.readBasicHeader(node, read);
                } else if (BytecodeRewriter.reachesTarget(read.kind, (short) 41)) {
                    // A font's metrics, then its glyph table.
                    read.slots[0] = readObject((byte) 3, false, false, node);
                    read.slots[2] = readObject((byte) 4, false, false, node);
                }
                return read;
            }
            case 8: {
                // A value that other values of the entry share: kept in the loader's extra table.
                short index = readShort(node);
                // Later type 9 reads with this index return this same object, not a copy.
                Object kept = readObject((byte) 0, true, false, node);
                ((Object[]) node.slots[4])[index] = kept;
                return kept;
            }
            case 9:
                // The index must already have been filled by an earlier type 8 of the same entry.
                return ((Object[]) node.slots[4])[readShort(node)];
            case 10: {
                // An element of one of the entries this one depends on, loaded before it.
                Node2 dependency = ((Node2[]) node.slots[2])[readByte(node)];
                return takeElement(readShort(node), dependency);
            }
            case 11: {
                ImageTile tile = new ImageTile(readByte(node));
                BytecodeRewriter.copyProfile(node, tile);
                return tile;
            }
            case 12: {
                Holder font = new Holder(readByte(node));
                // Kind 0 is a sound: its media type and clip go into a player node (footer).
                if (font.kind == 0) {
                    BytecodeRewriter.setMediaType(node, font);
                } else {
                    BytecodeRewriter.readHolder(node, font);
                }
                return font;
            }
            case -21: {
                // A PNG file with room for a palette; copyProfile patches one in.
                ImageTile template = new ImageTile(0);
                // The template's width goes into clipH and its height into clipTop. These two
                // fields carry the size.
                template.clipH = readShort(node);
                template.clipTop = readShort(node);
                template.bytes = (byte[]) readObject((byte) 3, false, false, node);
                return template;
            }
            // Types not listed here, 0 among them, read nothing more and give null.
            default:
                return null;
        }
    }

    public static short readShort(Node2 node) {
        switch (node.kind) {
            case 11: {
                byte[] scratch = (byte[]) node.slots[0];
                BytecodeRewriter.readStream(scratch, 0, 2, node);
                // Big-endian: the bytes 0x12 and 0x34 give 0x1234. The & 0xFF stops a byte above
                // 127 from sign-extending into the high byte.
                return (short) ((scratch[0] & 0xFF) << 8 | scratch[1] & 0xFF);
            }
            case 158:
                return readShort((Node2) node.slots[1]);
            default: {
                byte[] data = (byte[]) node.slots[0];
                int position = node.counters[1];
                // The cursor moves two bytes ahead before they are read. A read past the end of
                // the array throws rather than giving half a value.
                node.counters[1] = position + 2;
                return (short) ((data[position] & 0xFF) << 8 | data[position + 1] & 0xFF);
            }
        }
    }

    public static void readTask(Node2 node, Task task) {
        // As writeRecord wrote it.
        task.picks = BytecodeRewriter.readInt(node);
        task.count = readShort(node);
        // Reads one byte for every element of indices, as writeRecord wrote them. indices must
        // already have the table's capacity (initTable).
        for (int i = 0; i < task.indices.length; i++) {
            task.indices[i] = readByte(node);
        }
    }

    public static void recycle(Node2 node) {
        // A part lets its loaded entry go (releaseChildren under the name its release uses).
        releaseChildren(node);
    }

    public static void refresh() {
        // The whole screen is drawn again.
        BytecodeRewriter.clearSlots(getCurrentNode());
    }

    public static void refresh(Node2 node) {
        // A list is drawn again, its arrows for its scroll; the sound switch (kind 176, which the
        // city screen's close refreshes) has nothing to draw.
        if (node.kind == 176) {
            return;
        }
        // The run2 of kinds 69 and 154 (setup family): parts, the list without more games when
        // that is off, laid out at its remembered choice.
        if (node.kind == 69 || node.kind == 154) {
            BytecodeRewriter.updateGame(node);
            return;
        }
        repaint(node);
        BytecodeRewriter.clearSlots(node);
    }

    public static void refresh(boolean flag, Node2 node) {
        // The stats panel's widget (kind 25) is drawn again with its chosen tool.
        BytecodeRewriter.clearSlots(node);
    }

    public static void refreshAt(int index, boolean update, Node2 node) {
        setSelection(index, update, node);
    }

    /**
     * After a resize: a label's lines depend on its width, so its text is broken again unless
     * it was broken at this width (flags[8]), as breakLines' own resize is.
     */
    public static void refreshLayout(Node2 node) {
        // flags[8] is the width the lines were last broken at, so a resize to the same width costs
        // nothing.
        if (node.kind == 191 && getWidth(node) != node.flags[8]) {
            BytecodeRewriter.breakLines(node);
        }
    }

    public static void refreshList(Node2 node, Object object, boolean flag) {
        // The results' list keeps the items of its own entry (its only caller gives no others):
        // they stand anew, so that its count can be shown.
        initBlock(node, 0);
    }

    public static void refreshMenu(Node2 node) {
        // The city screen's info widget (slots[10], showInfo's) is drawn again.
        BytecodeRewriter.clearSlots((Node2) node.slots[10]);
    }

    public static void refreshState(Node2 node) {
        // A setup-built screen takes its own entry again when it comes back from the history,
        // and its parts start loading theirs.
        Node2 own = (Node2) node.slots[3];
        if (own.counters[1] == 0) {
            node.slots[3] = buildNode(own.counters[0]);
        }
        for (int i = 0; i < node.counters[0]; i++) {
            ((Node2[]) node.slots[2])[i].advance();
        }
    }

    public static void register(Descriptor descriptor, Node2 node) {
        BytecodeRewriter.dispatchEvent(descriptor, node);
    }

    public static void releaseBuffers(Node2 node) {
        // A waiter (kind 8) lets go of what its ticker (slots[2], kind 159) runs, before it drops
        // the ticker (resetNode).
        ((Vector) ((Node2) node.slots[2]).slots[0]).removeAllElements();
    }

    public static void releaseChildren(Node2 node) {
        // counters[1] is a reference count: each taker raised it, and only the last release lets
        // go. With two takers, the first release leaves 1 and returns at once.
        node.counters[1] = node.counters[1] - 1;
        if (node.counters[1] > 0) {
            return;
        }
        // The last reference also drops the entries that loadEntry loaded for this one.
        Node2 cache = (Node2) ((Node2) getRoot().slots[10]).slots[4];
        // Up to nine follow-up ids, each released the same way. A dependency that another loaded
        // entry also holds keeps a count above zero and stays loaded.
        int[] childKeys = new int[9];
        int childCount = BytecodeRewriter.getFollowUpIds(node.counters[0], childKeys, getSetting(), cache);
        for (int index = 0; index < childCount; index++) {
            Node2 child = findCached(childKeys[index], cache);
            if (child != null) {
                releaseChildren(child);
            }
        }
        ((Node2) node.slots[0]).release();
        // The entry's own data goes last, after its dependencies. counters[1] at 0 is what
        // initSlots and refreshState test to build the entry anew.
        node.slots[0] = null;
    }

    public static void releaseNode(Node2 node) {
        BytecodeRewriter.releaseNode(node);
    }

    public static void releaseRef(Object unit) {
        // A unit's sprite (its Slot's widget, kind 84) lets its set go as the map's layer of units
        // (kind 113) goes with the entry it was taken from; tick takes it again under the next one.
        ((Slot) unit).view.slots[3] = null;
    }

    public static void releaseResource(Object channel) {
        // A sound channel's player, if one was made, is closed for good.
        Node2 sound = (Node2) ((Node2) channel).slots[0];
        if (sound != null && (Player) sound.slots[2] != null) {
            ((Player) sound.slots[2]).close();
            // The player is cleared after close, so a second release finds no player and does
            // nothing.
            sound.slots[2] = null;
        }
    }

    public static void releaseTempRefs(Node2 node) {
        // An entry's frame (kind 104) lets its name's scroller (kind 171, slots[29]) go, as its release does.
        detach((Node2) null, (Node2) node.slots[29]);
    }

    public static void reload(int mode, Node2 node) {
        // A save slot's record holds its sequence number, then each section as readState reads
        // it. Without a valid record (none, or its CRC does not match) every section stays empty.
        Node2 record = new Node2((ShapeData) node.slots[1], (byte) mode, 0);
        // A record whose dirty is 0 did not check out. Its sequence number is taken as 0, and no
        // section is read.
        node.counters[1] = record.dirty != 0 ? BytecodeRewriter.readInt(record) : 0;
        for (int i = 0; record.dirty != 0 && i < node.counters[0]; i++) {
            BytecodeRewriter.readState(record, ((Node2[]) node.slots[0])[i]);
        }
    }

    public static void remove(Node2 node, Node2 target) {
        // A released node stops ticking; no owner means the root's ticker.
        BytecodeRewriter.removeFromMenu(target);
    }

    public static void remove(int index, Node2 node) {
        // The map markers (kind 124) let marker index go; its run2 counts them down in counters[0].
        BytecodeRewriter.removePlacementAt(index, node);
        node.counters[0]--;
    }

    public static void removeAt(byte cityIndex, Config config) {
        // Its health spent, what the config stands for leaves the table of city cityIndex (5, no
        // city of the board, is spared by decayHealth).
        BytecodeRewriter.release(config.config, cityIndex);
    }

    public static void removeFrom(Node2 node, Node2 ticker) {
        // Off the ticker: the hole is filled on the ticker's next update.
        Vector ticked = (Vector) ticker.slots[0];
        int index = ticked.indexOf(node);
        if (index != -1) {
            // Nulling the element instead of removing it keeps the other elements at their indexes
            // until the ticker's next update fills the hole.
            ticked.setElementAt(null, index);
            ticker.dirty = 1;
        }
    }

    public static void removeListener(Action action, Node2 node) {
        // addItem's other side: the action leaves the list (kind 168; kind 114 sends it to its
        // list, slots[17]), the later ones move up.
        if (node.kind == 114) {
            // Its state's action (slots[14]) or its choice on the map (slots[13], states 5 and
            // 19) is over: the screen's commands are its own again.
            if (node.slots[14] == action) {
                node.slots[14] = null;
            }
            if (node.slots[13] == action) {
                node.slots[13] = null;
            }
            // So is its dialog (slots[15]), whatever its result.
            if (node.slots[15] == action) {
                node.slots[15] = null;
            }
            removeListener(action, (Node2) node.slots[17]);
            return;
        }
        if (node.kind == 177) {
            // The query's pending action (slots[11]) is over: fire queues one again.
            node.slots[11] = null;
            removeListener(action, (Node2) node.slots[14]);
            return;
        }
        Action[] actions = (Action[]) node.slots[0];
        for (int index = 0; index < node.counters[0]; index++) {
            if (actions[index] == action) {
                node.counters[0]--;
                // Later actions move up one place. With 4 actions, removing index 1 moves 2 of
                // them, and the freed last slot is cleared.
                System.arraycopy(actions, index + 1, actions, index, node.counters[0] - index);
                actions[node.counters[0]] = null;
                return;
            }
        }
    }

    public static boolean removeSlot(byte code, Node2 node) {
        // A list of codes (slots[0], counters[1] of them) lets code go; a scenario (kind 127)
        // keeps none.
        if (node.kind == 127) {
            return false;
        }
        byte[] codes = (byte[]) node.slots[0];
        for (int i = 0; i < node.counters[1]; i++) {
            if (codes[i] == code) {
                // The count drops first, then the codes after index i move up. [4, 7, 9] without 7
                // leaves [4, 9] with count 2.
                System.arraycopy(codes, i + 1, codes, i, --node.counters[1] - i);
                return true;
            }
        }
        return false;
    }

    /**
     * After a scroll list's items or scroll change: its first arrow (slots[5]) shows while the pane
     * is scrolled past the first item, the second (slots[6]) while the last item ends past the pane.
     */
    public static void repaint(Node2 node) {
        boolean before = false;
        boolean after = false;
        if (node.counters[1] > 0) {
            Node2 pane = (Node2) node.slots[7];
            if (node.flags[7] != 0) {
                // A vertical list compares the pane's down scroll with the first item's top; any
                // other list compares the across scroll with its left.
                before = pane.flags[6] > getY(getFrame(node));
                after = BytecodeRewriter.getContentHeight(getContent(node)) - pane.flags[6] > BytecodeRewriter.getHeight(pane);
            } else {
                before = pane.flags[5] > getX(getFrame(node));
                after = getContentWidth(getContent(node)) - pane.flags[5] > getWidth(pane);
            }
        }
        if (node.slots[5] != null) {
            BytecodeRewriter.setFlagValue(before, (Node2) node.slots[5]);
        }
        if (node.slots[6] != null) {
            BytecodeRewriter.setFlagValue(after, (Node2) node.slots[6]);
        }
    }

    /** The text's first marker character (a '%' field) becomes the decimal digits of number. */
    public static void replace(ShapeData text, short marker, int number) {
        int length = zeroTerminatedLength(text.shorts);
        int at = 0;
        while (at < length && text.shorts[at] != marker)
            at++;
        // With no marker in the text, the text is left as it is.
        if (at == length)
            return;
        short[] digits = new short[12];
        int first = computeFillLength(digits, number);
        // The marker's place goes to the digits, and the one char it frees keeps the ending 0.
        // "A%B" with 42 becomes 3 + 2 = 5 chars: A, 4, 2, B, 0.
        short[] chars = new short[length + digits.length - first];
        System.arraycopy(text.shorts, 0, chars, 0, at);
        System.arraycopy(digits, first, chars, at, digits.length - first);
        // The rest after the marker is copied without its ending 0, which the new array already
        // has.
        System.arraycopy(text.shorts, at + 1, chars, at + digits.length - first, length - at - 1);
        text.shorts = chars;
    }

    public static void resetBuffer(boolean flag, Node2 node) {
        // The new-city setup (kind 63) lets its city go and stands at its first step: the next city
        // is made afresh (getPlayer).
        node.slots[7] = null;
        node.flags[1] = 0;
    }

    public static void resetNode(Node2 node) {
        // A waiter (kind 8) lets go of what it signals and stops counting, as the actions' waiters do.
        node.slots[0] = null;
        node.counters[0] = -1;
    }

    public static void resetNode(boolean flag, Node2 node) {
        // A shown widget that setNext moves ticks while it hangs in a tree, as attachSprites and
        // expire pair walking in and out with the ticker.
        if (flag) {
            BytecodeRewriter.addToMenu(node);
        } else {
            BytecodeRewriter.removeFromMenu(node);
        }
    }

    public static void resetPath(Node2 node) {
        // A scroller's follower (a walker, kind 33) drops the path its body was on, as kind 63's does.
        Config body = getBody(node);
        body.path = null;
        body.step = 0;
    }

    public static void resetPlayer(Node2 node) {
        // A sound channel stops for good: its player stops and no sound waits to start again.
        BytecodeRewriter.stopPlayer(node);
        node.flags[0] = 0;
    }

    public static void resetScale(Particle particle) {
        // 1.0 in 16.16 fixed point, as resetTransition leaves it.
        particle.level = 65536;
    }

    /** Room for count elements of a vector whose elements are flags ints long (3: a line triple). */
    public static void resizeShape(ShapeData vector, int count) {
        BytecodeRewriter.ensureCapacity(count * vector.flags, vector);
    }

    public static void rest(Node2 node) {
        // The stats panel, held (isHeld: as it opens, after a month, a tool's choice or an
        // action), takes its figures afresh (refresh) and rests three seconds before it shows.
        if (isHeld(node)) {
            node.refresh();
            // Setting counters[0] to 1 ends the hold, so the refresh happens once until stop sets
            // it back to 0.
            node.counters[0] = 1;
        }
    }

    public static void restore(Node2 node, Node2 ticker) {
        // bind's other side: the ticker runs node no more.
        removeFrom(node, ticker);
    }

    public static Node2 root() {
        return getRoot();
    }

    public static void runOpcode(byte command, Node2 node) {
        // The city screen's (kind 114) command 8: the cursor carries the tool its stats panel
        // (slots[8]) has chosen, to place it (building, mode 1, which back puts down).
        if (command == 8) {
            Config cursor = BytecodeRewriter.getCursor();
            cursor.config = BytecodeRewriter.toolAt(((Node2) ((Node2) node.slots[8]).slots[0]).counters[0]);
            cursor.mode = 1;
            return;
        }
        // Command 2: a dialog chose the world's phase (applyActionPhase); the screen is drawn
        // again.
        if (command == 2) {
            BytecodeRewriter.refreshX(node);
            return;
        }
        // Command 0 (the only other one sent), its menu key outside building: back to the main
        // menu (-53) on its next tick (cancelAction, accepts); the city screen saves the city as
        // it leaves.
        node.counters[3] = -53;
    }

    public static boolean sameContent(ShapeData a, ShapeData b) {
        int length = zeroTerminatedLength(a.shorts);
        // Only the text up to the first 0 counts, so arrays of different sizes holding the same
        // text are equal.
        if (length != zeroTerminatedLength(b.shorts))
            return false;
        for (int i = 0; i < length; i++) {
            if (a.shorts[i] != b.shorts[i])
                return false;
        }
        return true;
    }

    /** The channels of key of track keys into buffer from offset. */
    public static void sample(int key, int[] buffer, int offset, short[] keys) {
        // Channel values follow the times: key k starts at 7 + keys[0] + k * keys[1]. With 3 keys
        // of 2 channels, key 1's channels are at 12 and 13.
        int base = 7 + keys[0] + keyIndex(key, keys) * keys[1];
        for (int channel = 0; channel < keys[1]; channel++) {
            buffer[offset + channel] = keys[base + channel];
        }
    }

    public static void scrollTo(int index, boolean flag, boolean flag2, Node2 node) {
        // The list's pane moves along the list's axis until item index is whole in it.
        Node2 item = BytecodeRewriter.itemAt(index, node);
        Node2 pane = (Node2) node.slots[7];
        boolean vertical = node.flags[7] != 0;
        int at = vertical ? getY(item) : getX(item);
        int size = vertical ? BytecodeRewriter.getHeight(item) : getWidth(item);
        int room = vertical ? BytecodeRewriter.getHeight(pane) : getWidth(pane);
        int offset = pane.flags[vertical ? 6 : 5];
        // The pane moves only as far as needed. A pane 100 high at offset 0, with an item at 150
        // that is 30 high, gets offset 80. An item already inside leaves the offset as it is.
        if (at < offset) {
            offset = at;
        } else if (at + size > offset + room) {
            offset = at + size - room;
        }
        pane.flags[vertical ? 6 : 5] = (short) offset;
        BytecodeRewriter.applyScroll(pane);
    }

    public static void selectOption(int option, Node2 node) {
        node.counters[4] = option;
    }

    public static int selectedIndex(Node2 node) {
        // The scenario of the session's last city (its stages' scenario under way), 9 before any.
        Node2 stages = BytecodeRewriter.getStage(node);
        return stages.slots[2] == null ? 9 : getStage(stages);
    }

    public static void sendEvent(byte event, Node2 node) {
        // The node is sent event (5: its city screen has opened).
        dispatchCommand(node, event, 0, node);
    }

    public static void setActive(boolean visible, Node2 node) {
        // The stats panel (kind 163) shows or hides its widget (kind 25); hidden, it stops counting.
        if (node.kind == 163) {
            if (!visible) {
                stop(node);
            }
            // Shown, it shows the funds less the carried tool's price and the date as they are now.
            if (visible) {
                BytecodeRewriter.setupFor(BytecodeRewriter.getAvailable(BytecodeRewriter.getSession()), (Node2) node.slots[0]);
            }
            setActive(visible, (Node2) node.slots[0]);
            return;
        }
        BytecodeRewriter.setFlagValue(visible, node);
    }

    public static void setActiveSlot(int index, boolean notify, Node2 node) {
        setSelected(index, notify, node);
    }

    public static void setBit(int bit, boolean on, int[] bits) {
        if (on) {
            // For example, bit 37 is bit 5 of word 1. Setting or clearing a bit leaves the other
            // bits of its word as they were.
            bits[bit >> 5] |= 1 << (bit & 31);
        } else {
            bits[bit >> 5] &= ~(1 << (bit & 31));
        }
    }

    public static void setBlocked(boolean flag, Node2 node) {
        // A view that moved this tick is drawn again.
        BytecodeRewriter.markDirty(node);
    }

    /** Moves and sizes a widget; its old and new rectangles are both marked for repaint. */
    public static void setBounds(short x, short y, short width, short height, Node2 node) {
        BytecodeRewriter.clearSlots(node);
        node.flags[0] = x;
        node.flags[1] = y;
        node.flags[2] = width;
        // The height is kept in the node's flag field and the width in flags[2].
        node.flag = height;
        // refreshLayout runs before the second mark, so a label is broken again at its new width
        // before its new rectangle is marked.
        refreshLayout(node);
        BytecodeRewriter.clearSlots(node);
    }

    public static void setChannel(byte choice, Node2 node) {
        // The session's city state (its item) takes choice, whose label and cost are read next.
        BytecodeRewriter.getController(getMetaOf(node)).state = choice;
    }

    public static void setCodeValue(short x, short y, Node2 node) {
        setPosition(x, y, node);
    }

    public static void setDirection(int month, Node2 node) {
        // The date widget (kind 64): the month's name (its elements 6-17) in its label of element 2.
        BytecodeRewriter.applyInput(((ShapeData[]) node.slots[7])[month], (Node2) node.slots[10]);
    }

    public static void setDirtyMark(boolean on, Node2 node) {
        // The sound switch: off stops every channel, on starts the channel's waiting sound.
        node.dirty = (short) (on ? 1 : 0);
        if (!on) {
            stopPlayback(node);
            return;
        }
        Node2 channel = ((Holder) node.slots[0]).body;
        // flags[0] 1 marks a sound waiting to start. It is cleared only when start does not throw,
        // so a failed start is tried again the next time the switch goes on.
        if (channel.flags[0] == 1) {
            BytecodeRewriter.acquireLock();
            try {
                ((Player) ((Node2) channel.slots[0]).slots[2]).start();
                channel.flags[0] = 0;
            } catch (Throwable th) {
            } finally {
                // The lock is released in finally, whatever start does.
                BytecodeRewriter.leaveSection();
            }
        }
    }

    public static void setEnabled(boolean visible, Node2 node) {
        // The stats panel (kind 163) shows or hides its tools.
        setActive(visible, node);
    }

    public static void setEntry(int index, boolean notify, Node2 node) {
        setSelected(index, notify, node);
    }

    public static void setFlagAt(int index, boolean notify, Node2 node) {
        setSelected(index, notify, node);
    }

    public static void setFlags(boolean chosen, boolean pressed, boolean notify, Node2 node) {
        // A list item's chosen and pressed marks; notify tells the item of the change (-125), as
        // applyPower does.
        BytecodeRewriter.setAndMark(chosen, pressed, node);
        if (notify) {
            dispatchCommand(node, -125, chosen ? 1 : 0, node);
        }
    }

    public static void setFocus(boolean flag, Node2 node) {
        // The new-city setup's mode (kind 63): 0 shows the session's own terrain and map.
        node.flag = (short) (flag ? 1 : 0);
    }

    public static void setLabel(Node2 node, ShapeData text, boolean flag) {
        // A message screen's (kind 77) text, in its text box.
        setText(node, text, flag);
    }

    public static void setLevel(int year, Node2 node) {
        // The date widget (kind 64): the year in its label of element 3.
        BytecodeRewriter.applyInput(BytecodeRewriter.formatNumber(year), (Node2) node.slots[5]);
    }

    public static void setLevel(byte row, int level, Node2 node) {
        // Rating row of kind 81 (12 rows: level, then its second value).
        ((int[][]) node.slots[3])[row][0] = level;
    }

    public static void setLocked(boolean locked, Node2 node) {
        // As isLocked reads it.
        node.flag = (short) (locked ? 1 : 0);
    }

    public static void setMarked(boolean marked, Node2 node) {
        BytecodeRewriter.setPowered(marked, node);
    }

    public static void setMode(byte mode, Node2 node) {
        // A button's command (a dialog's choice, kind 93), or the city screen's mode (flags[1],
        // isBusy), which a dialog closed without a result (command 4) sets back to 0.
        if (node.kind == 93) {
            node.flags[10] = mode;
            return;
        }
        node.flags[1] = mode;
    }

    public static void setNextAction(byte state, Controller controller) {
        // The city model's next state (a Controller's type) waits in flags[1] (isBusy), as a
        // loaded city's does (kindOf).
        getUnit(BytecodeRewriter.getGame()).flags[1] = state;
    }

    public static void setPair(byte command, Node2 node) {
        // An action hands its screen a command at once: the screen's actions take it first (a
        // message's 15 turns its page), as a key. Posted (counters[3]) it would come only once the
        // action had gone, and take the screen off the ticker (cancelAction).
        node.accepts(command);
    }

    public static boolean setPair2(Action action) {
        // A dialog that runs keeps its screen's other keys: none reach the map under it.
        return BytecodeRewriter.canAccept(action);
    }

    /**
     * Scroller moves node's content from now, after a second's wait, on the ticker; with no
     * node it stops where it is (kind 148 aligns the content just before).
     */
    public static void setParent(Node2 node, Node2 scroller) {
        scroller.slots[5] = node;
        scroller.flags[8] = 0;
        scroller.counters[3] = 1000;
        if (node != null) {
            BytecodeRewriter.addToMenu(scroller);
        } else {
            BytecodeRewriter.removeFromMenu(scroller);
        }
    }

    public static boolean setPaused(boolean pause, Node2 node) {
        // Returns the previous state, so that a caller can restore it.
        boolean paused = isPaused(node);
        node.dirty = (short) (pause ? 1 : 0);
        return paused;
    }

    public static void setPlayMode(byte command, Node2 node) {
        // A button's command (flags[10]), which it sends when chosen.
        node.flags[10] = command;
    }

    /** Moves a widget to (x, y) in its parent, keeping its size. */
    public static void setPosition(int x, int y, Node2 node) {
        // A widget moves: its old and new rectangles are drawn again.
        BytecodeRewriter.clearSlots(node);
        node.flags[0] = (short) x;
        node.flags[1] = (short) y;
        BytecodeRewriter.clearSlots(node);
    }

    public static void setResult(int command, Node2 node) {
        node.trigger(command);
    }

    public static void setSecondarySetting(short setting) {
        // The language node's other short, beside the setting in its flag.
        BytecodeRewriter.setStateValue(setting, (Node2) ((Node2) getRoot().slots[10]).slots[8]);
    }

    public static void setSelected(int index, boolean notify, Node2 node) {
        // A list chooses its item (notify: and tells it); more games (kind 80) remembers its game
        // (counters[8]) and chooses it in its games' list.
        if (node.kind == 80) {
            node.counters[8] = index;
            node = (Node2) node.slots[13];
        }
        BytecodeRewriter.selectItem(index, false, false, notify, node);
    }

    public static void setSelection(int index, boolean update, Node2 node) {
        BytecodeRewriter.selectItem(index, update, false, false, node);
    }

    public static void setSetting(short setting) {
        ((Node2) ((Node2) getRoot().slots[10]).slots[8]).flag = setting;
    }

    /** Line index's last character (inclusive), the second int of its triple. */
    public static void setSpan(ShapeData lines, int index, int end) {
        lines.ints[index * 3 + 1] = end;
    }

    public static void setState(int scenario, int mode, Node2 node) {
        initSlots((byte) scenario, (byte) mode, node);
    }

    public static void setStyle(int style, Node2 node) {
        node.counters[0] = style;
    }

    public static void setTarget(Holder sound, Node2 node) {
        // A sound channel's sound (a sound entry's footer, as setFlag gives it), or none.
        node.slots[0] = sound == null ? null : sound.footer;
    }

    public static void setTaskMode(byte value, boolean visible, Node2 node) {
        // An entry's frame (kind 104): its element 4 (slots[28]) shows only with visible, as buildLayout
        // leaves it hidden.
        BytecodeRewriter.setFlagValue(visible, (Node2) node.slots[28]);
    }

    public static void setTaskMode(Node2 node, int frame, Node2 marker) {
        // A choice frame's marker (a sprite widget, kind 84, showing frame) goes onto the
        // chosen entry (startAction).
        placeNode(getX(node), getY(node), marker);
        BytecodeRewriter.setPhase(frame, marker);
        BytecodeRewriter.setFlagValue(true, marker);
    }

    public static void setText(Node2 node, ShapeData text, boolean flag) {
        BytecodeRewriter.applyInput(text, node);
    }

    public static void setTexts(ShapeData text, ShapeData detailsText, Node2 node) {
        // A pointer (city view) shows its tile's name and details in its labels (elements 15 and
        // 16 of its entry), over the screen it is shown in; off the map it shows none.
        Node2 name = (Node2) node.slots[20];
        Node2 details = (Node2) node.slots[17];
        // The labels are hung in only on the first call, when the name has no parent yet. Later
        // calls only show, hide and fill them.
        if (name.slots[1] == null) {
            walkNode((Node2) node.slots[1], name);
            walkNode((Node2) node.slots[1], details);
        }
        BytecodeRewriter.setFlagValue(text != null, name);
        BytecodeRewriter.setFlagValue(text != null, details);
        if (text != null) {
            BytecodeRewriter.applyInput(text, name);
            BytecodeRewriter.applyInput(detailsText, details);
        }
    }

    public static void setTimeout(int value, Node2 node) {
        // The city screen (kind 114) draws its map in full after value ms (onTimeout).
        if (node.kind == 114) {
            node.counters[6] = value;
            return;
        }
        // The screen history (kind 29) keeps only its first value screens.
        while (node.counters[0] > value) {
            // Screens at 0 to value - 1 are kept. Those above are cleared, newest first.
            node.counters[0] = node.counters[0] - 1;
            ((Node2[]) node.slots[0])[node.counters[0]] = null;
        }
    }

    public static void setValue(Node2 node, int index) {
        // A list shows a setting as its chosen item.
        setSelection(index, false, node);
    }

    public static int shapeIndexOf(Controller controller) {
        // A message frame's heading element for the state, as its first show takes it (flags[0]).
        return BytecodeRewriter.headerOf(controller);
    }

    public static void show(Node2 node) {
        BytecodeRewriter.setFlagValue(true, node);
    }

    public static void showArrow(byte arrow, Particle particle) {
        particle.flags = (byte) (particle.flags | 1 << arrow);
    }

    public static void showDay(int year, Node2 node) {
        setLevel(year, node);
    }

    public static void showHour(int month, Node2 node) {
        setDirection(month, node);
    }

    public static void shutdown(Node2 node) {
        // The root is released: it leaves the ticker, which stops the game's updates.
        node.release();
    }

    public static void skipEntry(Node2 node) {
        readObject((byte) 0, true, false, node);
    }

    public static void snapToNearest(Config config) {
        // A view's cursor, taken from the city's, goes to the nearest tile of the playable window.
        config.timeLimit = Math.max(33, Math.min(107, config.timeLimit));
        config.speed = Math.max(19, Math.min(83, config.speed));
    }

    /**
     * One step of scroller node: the first widget in the one it was handed moves by (dx,
     * dy), kept in that box (clampView: kind 171 turns at either end, the others stop).
     */
    public static void spawn(int dx, int dy, Node2 node) {
        Node2 content = BytecodeRewriter.childAt(0, (Node2) node.slots[5]);
        setPosition(getX(content) + dx, getY(content) + dy, content);
        BytecodeRewriter.clampView(node);
    }

    public static void startMoving(Node2 node) {
        // The follower's view glides to the tile its body stands on.
        Config body = getBody(node);
        startMotion(getTileX(body), getTileY(body), 1, false, true, false, (Particle) node.slots[11]);
    }

    public static void step(int delta, Node2 node) {
        // The city model's calendar: counters[3] the time into the month (ms), counters[2] the
        // month, counters[1] the year. At a month's end the policies take effect and run down
        // (update and step of kind 20), the entries of the board's own city age a month (update
        // of kind 143), the funds take the income less the costs of the board's cities (stats 7
        // and 8), the tier follows the stages, the ratings take the month's figures (rows 10 and
        // 11) and keep them as the previous ones (refreshMeters), and dirty tells the city screen.
        node.counters[3] += delta;
        // A month is 10000 ms. 9990 plus a 30 ms delta ends the month with 20 carried over. At
        // most one month ends per call; a longer delta carries the rest into the next call.
        if (node.counters[3] < 10000) {
            return;
        }
        node.counters[3] -= 10000;
        // Month 11 rolls over to 0, and only then does the year grow.
        node.counters[2] = (node.counters[2] + 1) % 12;
        if (node.counters[2] == 0) {
            node.counters[1]++;
        }
        Node2 board = BytecodeRewriter.getStatsPanel(BytecodeRewriter.getCityNode());
        BytecodeRewriter.update(node);
        BytecodeRewriter.update(board);
        BytecodeRewriter.setCount(BytecodeRewriter.computeStat((byte) 7, board) - BytecodeRewriter.computeStat((byte) 8, board), node);
        BytecodeRewriter.step(node);
        // A scenario whose goals are met (canProceed; typed cheat 14 meets them all) is done,
        // once: the progress record takes the city (loadStats; the board's own city joins the
        // record, updateSlotCount) and the stages mark it done, so the next of its stage opens
        // and the tier follows.
        Node2 stages = BytecodeRewriter.getStage(BytecodeRewriter.getWorld());
        // The done flag makes this happen once per scenario. After it is set, meeting the goals
        // again changes nothing here.
        if (BytecodeRewriter.canProceed(BytecodeRewriter.getOpponent()) && !((boolean[]) stages.slots[0])[getStage(stages)]) {
            BytecodeRewriter.loadStats((Node2) ((Node2) getRoot().slots[10]).slots[16]);
            BytecodeRewriter.updateSlotCount(board);
            ((boolean[]) stages.slots[0])[getStage(stages)] = true;
            // Its window (-17) shows the result: the model's dirty, set below, tells it so.
            BytecodeRewriter.isPairValid(-17, (Pair) ((Node2) getRoot().slots[10]).slots[11]);
        }
        BytecodeRewriter.advanceState(BytecodeRewriter.getStage(BytecodeRewriter.getWorld()));
        BytecodeRewriter.refreshMeters(board);
        node.dirty = 1;
        // A city that shows nothing and moves nowhere takes its own turn (run2: the event tables,
        // then a state asked for, else 22); the screen's tick sees the state it moves to.
        if (!isAttacking(node) && (byte) node.flags[0] == -1) {
            node.run2();
        }
    }

    public static boolean stepBody(int delta, Config config) {
        // A body (a cursor's Config) moves tile by tile at once (setPlayMode): no move is left to
        // end over time.
        return false;
    }

    public static boolean stepMotion(int delta, Particle particle) {
        // Glides the view delta ms on (timer to life at velocityY a ms); false once it is there.
        if (particle.timer >= particle.life) {
            return false;
        }
        // The timer grows by at least 1 per call, so even a delta of 0 ends the glide eventually.
        // velocityY is a rate in 16.16: 32768 (half a unit) over a 40 ms delta adds 20.
        particle.timer = Math.min(particle.life, particle.timer + Math.max(1, delta * particle.velocityY >> 16));
        // A straight line from the start (velocityX, energy) to the target (speed, score), all in
        // 16.16. The product is taken as a long: 100 pixels is 6553600, and times a timer of 1000
        // that is past the int range.
        moveView((int) (particle.velocityX + (long) (particle.speed - particle.velocityX) * particle.timer / particle.life),
                (int) (particle.energy + (long) (particle.score - particle.energy) * particle.timer / particle.life), particle);
        return true;
    }

    public static void stop(Node2 node) {
        // The city screen's stats panel (kind 163) stops counting down (counters[0] 1 while it
        // counts, counters[1] the time left) until it is set to rest again.
        node.counters[0] = 0;
    }

    public static void stopAll(Node2 node) {
        // A sprite-frame widget stops ticking (attachSprites put it on the ticker).
        BytecodeRewriter.removeFromMenu(node);
    }

    public static void stopPlayback(Node2 node) {
        // Every channel of the sound manager stops.
        Holder[] channels = (Holder[]) mainNode().slots[1];
        for (int i = 0; i < channels.length; i++) {
            BytecodeRewriter.stopPlayer(channels[i].body);
        }
    }

    /** A track's base (slots[1] from 4), which its relative frames are added to. */
    public static void storeBounds(short x, short y, short width, short height, Node2 node) {
        BytecodeRewriter.setMinMax(x, y, node);
        ((int[]) node.slots[1])[6] = width;
        ((int[]) node.slots[1])[7] = height;
    }

    public static void storeValue(byte code, Node2 node) {
        // removeSlot's other side: code joins the list of codes (slots[0], counters[1] of them).
        byte[] codes = (byte[]) node.slots[0];
        // The array grows by four when it is full or when there is none yet. Only the codes in use
        // are copied, so the fifth code makes an array of 8.
        if (codes == null || codes.length == node.counters[1]) {
            byte[] grown = new byte[node.counters[1] + 4];
            for (int i = 0; i < node.counters[1]; i++) {
                grown[i] = codes[i];
            }
            node.slots[0] = codes = grown;
        }
        codes[node.counters[1]++] = code;
    }

    public static int styleOf(Controller controller) {
        // The message frames' own entry, #153.
        return 5013657;
    }

    public static ShapeData substring(int start, int length, ShapeData text) {
        return new ShapeData(text, start, length, 1);
    }

    public static Object takeElement(int index, Node2 node) {
        // -1 takes the element at the loader's cursor and moves the cursor on.
        if (index == -1) {
            // -1 reads at counters[1] and moves it on, so successive -1 calls take elements 0, 1,
            // 2 and so on in turn.
            index = node.counters[1];
            node.counters[1] = index + 1;
        }
        return ((Object[]) node.slots[3])[index];
    }

    public static Descriptor takeEntry(Node2 node) {
        // Not stepped past: releasing it takes it out of the table (as update's walk).
        return ((Descriptor[]) ((Node2) node.slots[0]).slots[1])[node.counters[0]];
    }

    public static void tick(int delta, Node2 node) {
        // The map view's layer of kind 113 holds the city's units (kind 99 in its model's
        // slots[5]; its release lets their art go): each unit's sprite takes its type's set
        // (element 7 + type of the layer's entry, #134), and they move while the city runs (its
        // state 22: not while a frame shows over the map).
        Node2 model = stateOf(BytecodeRewriter.current());
        Node2 lots = (Node2) model.slots[5];
        for (int i = 0; i < lots.counters[3]; i++) {
            Slot slot = ((Tracker[]) lots.slots[0])[i].bounds;
            // A unit's sprite takes its set only while the layer's entry is loaded. It is set
            // again on every tick, so the sets of a reloaded entry replace the old ones.
            if (!BytecodeRewriter.hasPanel(slot) && BytecodeRewriter.isPure((Node2) node.slots[0])) {
                slot.view.slots[3] = takeElement(7 + slot.context.type, (Node2) ((Node2) node.slots[0]).slots[0]);
            }
        }
        if (getSpotType(BytecodeRewriter.getController(model)) == 22) {
            tickSprite(delta, lots);
        }
    }

    public static void tickAnimation(int delta, Node2 node) {
        // The map's markers (kind 78) are one-frame sprite sets: nothing to step.
    }

    public static void tickSprite(int delta, Node2 node) {
        // Kind 99's units go delta ms on, each lookupCost ms a step: at a step's end a unit stands
        // on the step's tile facing its way (level) and plans one more (refreshTile, turned by
        // steer); one that has driven off the map is gone. The map is drawn again while any are
        // on it.
        Tracker[] units = (Tracker[]) node.slots[0];
        // The map is marked on every tick while any unit exists, whether or not it moved this
        // time.
        if (node.counters[3] > 0) {
            ((Node2) BytecodeRewriter.getGame().slots[4]).dirty = 1;
        }
        // The loop runs backwards, so removing unit i and moving the later ones down does not skip
        // any of them.
        for (int i = node.counters[3] - 1; i >= 0; i--) {
            Tracker unit = units[i];
            unit.stamp += delta;
            // A delta longer than one step ends several steps in a single tick. 1500 ms at 700 ms
            // a step ends two steps and leaves the unit 100 ms into the third.
            while (unit.node != null && unit.stamp >= BytecodeRewriter.lookupCost(unit)) {
                unit.stamp -= BytecodeRewriter.lookupCost(unit);
                Node2 step = unit.node;
                // maxY takes the step's flags[0], its row, and maxX takes flags[1], its column.
                // The bounds test below and computeMetrics read them this way.
                unit.maxY = step.flags[0];
                unit.maxX = step.flags[1];
                unit.level = (byte) step.dirty;
                unit.index++;
                unit.node = (Node2) step.slots[0];
                // The tile reached is off the map, which spans columns 0 to 140 and rows 0 to 102.
                // No further step is planned, and the unit is removed below.
                if (unit.maxX < 0 || unit.maxX > 140 || unit.maxY < 0 || unit.maxY > 102) {
                    unit.node = null;
                } else {
                    BytecodeRewriter.refreshTile(unit);
                    // Only a unit for which inRange(14) holds has its new step steered. The others
                    // keep the step that refreshTile planned.
                    if (BytecodeRewriter.inRange((byte) 14, unit)) {
                        steer(unit, unit.node.flags[0], unit.node.flags[1]);
                    }
                }
            }
            if (unit.node == null) {
                node.counters[3]--;
                // Removal moves the later units down one and clears the freed last slot. With 5
                // units, removing index 1 moves 3 of them.
                System.arraycopy(units, i + 1, units, i, node.counters[3] - i);
                units[node.counters[3]] = null;
                continue;
            }
            BytecodeRewriter.updateScore(unit.bounds);
        }
    }

    /**
     * The step a unit has just planned (its path's last), from row, column: on where that is land,
     * else it turns right (mode 1), else left (mode 2), else back (mode 1). Straight off the map
     * it goes on: it leaves the city there.
     */
    private static void steer(Tracker unit, int row, int column) {
        Node2 step = getPosition(unit.node);
        Node2 map = (Node2) BytecodeRewriter.getWorld().slots[4];
        byte way = (byte) step.dirty;
        // Turns relative to the way the step heads: straight (+0), right (+1), left (+3, that is
        // -1) and back (+2), with directions 0 up, 1 right, 2 down and 3 left. Heading 1, a right
        // turn gives 2 (down).
        byte[] turns = {0, 1, 3, 2};
        for (int t = 0; t < 4; t++) {
            byte dir = (byte) ((way + turns[t]) & 3);
            // encodeCell takes the row first and returns [row, column], while isEdge takes the
            // column first. The indexes here follow that.
            short[] cell = decodeCell(encodeCell(dir, (short) row, (short) column));
            boolean off = cell[1] < 0 || cell[1] > 140 || cell[0] < 0 || cell[0] > 102;
            // Straight ahead off the map is taken, so the unit can leave the city there. A turn
            // needs an on-map cell that isEdge accepts. Back is taken whatever it finds, so the
            // step always ends up with a direction.
            if (t == 0 && off || t == 3 || !off && BytecodeRewriter.isEdge(cell[1], cell[0], map)) {
                step.flags[0] = cell[0];
                step.flags[1] = cell[1];
                step.dirty = dir;
                // The turn is recorded in flag: 0 for straight on, 2 for a left turn, and 1 for a
                // right turn or a turn back.
                step.flag = (short) (t == 2 ? 2 : t == 0 ? 0 : 1);
                return;
            }
        }
    }

    /**
     * Kind 99's run2 has found the land edges and the built-up box: a unit comes in on each edge
     * whose lane crosses the box (left (0, counters[8]) heading right, right (140, counters[1])
     * heading left, top (counters[4], 0) heading down, bottom (counters[6], 102) heading up),
     * while there are fewer than forty and no unit of types 0-6 has just started there
     * (isFreeCells). Its type is the one of 0-6 made fewest times yet (slots[1] counts them by type).
     */
    public static void sendUnits(Node2 node) {
        int[] columns = {0, 140, node.counters[4], node.counters[6]};
        int[] rows = {node.counters[8], node.counters[1], 0, 102};
        byte[] ways = {1, 3, 2, 0};
        // At most 40 units. The limit is checked before each edge, so a city that already has 40
        // sends none.
        for (int edge = 0; edge < 4 && node.counters[3] < 40; edge++) {
            // On the left and right edges the lane is a row and must lie within counters[5] to
            // counters[7]. On the top and bottom edges it is a column within counters[9] to
            // counters[2]. -1 means that edge has no lane.
            int across = edge < 2 ? rows[edge] : columns[edge];
            int low = edge < 2 ? node.counters[5] : node.counters[9];
            int high = edge < 2 ? node.counters[7] : node.counters[2];
            if (across == -1 || across < low || across > high || !BytecodeRewriter.isFreeCells(columns[edge], rows[edge], true, node)) {
                continue;
            }
            int[] made = (int[]) node.slots[1];
            byte type = 0;
            // The type made fewest times wins, and ties go to the lower type because the test is
            // strict. Counts 3, 1, 1, 2, ... give type 1.
            for (byte each = 1; each < 7; each++) {
                if (made[each] < made[type]) {
                    type = each;
                }
            }
            made[type]++;
            Tracker unit = new Tracker(type, 2);
            // minY holds the column and minX the row, the same pairing as maxX and maxY in
            // tickSprite. The unit starts standing on the edge tile, so its first step moves away
            // from the edge.
            unit.minY = (short) columns[edge];
            unit.minX = (short) rows[edge];
            unit.maxX = unit.minY;
            unit.maxY = unit.minX;
            unit.level = ways[edge];
            unit.bounds = new Slot(unit, 1);
            // Two steps are planned and each is steered at once, so a new unit's first two steps
            // follow the land before tickSprite takes over.
            BytecodeRewriter.refreshTile(unit);
            steer(unit, unit.maxY, unit.maxX);
            BytecodeRewriter.refreshTile(unit);
            steer(unit, unit.node.flags[0], unit.node.flags[1]);
            BytecodeRewriter.updateScore(unit.bounds);
            ((Tracker[]) node.slots[0])[node.counters[3]] = unit;
            node.counters[3]++;
        }
        // Types 7-11 (lookupCost's other family, depth 1; isFreeCells holds no tile for them) keep
        // to no lane: the one made fewest times of those not on the map (inRange) crosses the
        // built box straight from the left edge on its middle row (refreshTile, never steered).
        // Its Slot draws the sprite's own frame: 7 and 8 (2000 and 700 ms a tile) kind 0 among
        // the land units, 9-11 kind 2 over them all with the set's last frame under it.
        Tracker[] units = (Tracker[]) node.slots[0];
        int[] made = (int[]) node.slots[1];
        byte type = 0;
        for (byte each = 7; each < 12; each++) {
            // Among types 7 to 11, only a type with no unit of it on the map (inRange) is a
            // candidate.
            boolean out = false;
            for (int i = 0; i < node.counters[3]; i++) {
                out |= BytecodeRewriter.inRange(each, units[i]);
            }
            // type 0 serves as the "none chosen yet" value here, since only 7 to 11 are ever
            // chosen.
            if (!out && (type == 0 || made[each] < made[type])) {
                type = each;
            }
        }
        // Nothing is sent when every type from 7 to 11 is already out, when the city has no built
        // box (counters[5] -1), or when there are already 40 units.
        if (type == 0 || node.counters[5] == -1 || node.counters[3] >= 40) {
            return;
        }
        made[type]++;
        Tracker unit = new Tracker(type, 1);
        unit.minY = 0;
        // The middle row of the built box: rows 20 to 40 give 30.
        unit.minX = (short) ((node.counters[5] + node.counters[7]) / 2);
        unit.maxX = 0;
        unit.maxY = unit.minX;
        unit.level = 1;
        // Slot kind 0 for types 7 and 8, and kind 2 for types 9 to 11.
        unit.bounds = new Slot(unit, type < 9 ? 0 : 2);
        BytecodeRewriter.refreshTile(unit);
        // Planned twice and never steered, the unit keeps heading right (level 1) straight across
        // the box.
        BytecodeRewriter.refreshTile(unit);
        BytecodeRewriter.updateScore(unit.bounds);
        units[node.counters[3]] = unit;
        node.counters[3]++;
    }

    public static boolean tickTimer(int delta, Node2 node) {
        // The city model's time runs while it is on (flag); true when a month has just ended.
        if (node.flag == 0) {
            return false;
        }
        int month = node.counters[2];
        step(delta, node);
        // The month number is compared, so a month that ends is reported even when it rolls from
        // 11 to 0.
        return month != node.counters[2];
    }

    public static String toJavaString(ShapeData text) {
        int length = zeroTerminatedLength(text.shorts);
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each UTF-16 unit becomes one char. The ending 0 and anything after it are left out.
            chars[i] = (char) text.shorts[i];
        }
        return new String(chars);
    }

    public static String toText(int number) {
        return String.valueOf(number);
    }

    public static void transfer(Node2 node, Node2 opened, Node2 manager) {
        // The screen just opened (opened) leaves at once and the queued one (node) enters over it;
        // the manager (manager) clears its queue.
        node.slots[0] = opened;
        manager.slots[3] = opened;
        manager.slots[1] = node;
    }

    public static void translate(int dx, int dy, short[] area) {
        area[0] = (short) (area[0] + dx);
        area[1] = (short) (area[1] + dy);
    }

    public static void unlink(Node2 node) {
        // A view's labels leave the screen that setTexts hung them in; the view stays in its map
        // view (kind 90), which nothing hangs it in again when the city screen comes back.
        walkNode(null, (Node2) node.slots[20]);
        walkNode(null, (Node2) node.slots[17]);
    }

    public static void update(Node2 node) {
        // A soft-key holder's (kind 103) bar lays out its parts again.
        layout((Node2) node.slots[1]);
    }

    public static void updateBudget(Node2 node) {
        BytecodeRewriter.refreshStats(node);
    }

    public static void updateChildren(Node2 node) {
        // The parts' release (the node's own kind-owned slots).
        node.release();
    }

    public static void updateMode(Layout layout) {
        // A free city has no goals for the cheat (14) to meet: it goes off again.
        layout.dirty = false;
    }

    public static void updateSlots(int sectionIndex, Node2[] saves) {
        // Section sectionIndex of the kept save takes what boot step 4 reads back from it (3 the
        // options, 4 the progress record, 5 the session), and goes to the RecordStore.
        Node2 registry = (Node2) getRoot().slots[10];
        Node2 section = BytecodeRewriter.getChildOfFirst(sectionIndex, saves);
        if (sectionIndex == 3) {
            // Section 3 in this order: one byte, six zero bytes, the language as an int, the
            // setting node's int, then the state of the registry's slots[2]. The boot's reading
            // keeps the same order.
            BytecodeRewriter.writeByte((byte) (BytecodeRewriter.isDirty() ? 1 : 0), section);
            // The six bytes that the boot skips.
            for (int i = 0; i < 6; i++) {
                BytecodeRewriter.writeByte((byte) 0, section);
            }
            BytecodeRewriter.writeInt(getSetting(), section);
            BytecodeRewriter.writeInt(BytecodeRewriter.getSlotValue((Node2) registry.slots[8]), section);
            BytecodeRewriter.writeState(section, (Node2) registry.slots[2]);
        } else {
            // Section 4 saves the registry's slots[16], and section 5 saves its slots[5].
            BytecodeRewriter.writeState(section, (Node2) registry.slots[sectionIndex == 4 ? 16 : 5]);
        }
        BytecodeRewriter.flush(true, section);
    }

    public static void updateTimer(simcitymetropolis midlet) {
        // The clock stops, and the game loop is told to suspend (command 2) until a resume.
        if (midlet.pauseTime == -1) {
            midlet.pauseTime = (int) System.currentTimeMillis();
        }
        midlet.needsRestore = true;
        BytecodeRewriter.applyCommand(-1, 2, midlet);
    }

    public static void updateVisibility(boolean visible, Node2 node) {
        // The city screen's map view (kind 90) is drawn again, its city view's layers (slots[5])
        // made again from the city's map and entries; hidden (after a placement, or back while
        // building) the cursor puts its tool down.
        if (!visible) {
            Config cursor = BytecodeRewriter.getCursor();
            cursor.mode = 0;
            cursor.config = null;
        }
        ((Node2) node.slots[5]).run2();
        BytecodeRewriter.clearSlots(node);
    }

    /** Moves child under node as its last child; a null node only takes it out of its parent. */
    public static void walkNode(Node2 node, Node2 child) {
        if (child == null) {
            return;
        }
        // The child leaves its old parent first, so a node is never in two child lists. With a
        // null node it stops there.
        if ((Node2) child.slots[1] != null) {
            BytecodeRewriter.unlinkNode(child, (Node2) child.slots[1]);
        }
        child.slots[1] = node;
        if (node == null) {
            return;
        }
        BytecodeRewriter.linkAfter(child, node);
    }

    public static void writeBoolean(boolean flag, Node2 node) {
        BytecodeRewriter.writeByte((byte) (flag ? 1 : 0), node);
    }

    public static void writeBytes(byte[] bytes, int length, Node2 node) {
        // Into a record (kind 157), as writeRecord writes a block.
        BytecodeRewriter.writeBlock(bytes, 0, length, node);
    }

    public static void writeNode(Node2 node, boolean withEntries, Node2 city) {
        // A city (kind 116) as assign reads it back: its number, its 45 marks, its ratings (81),
        // its parts (137, three 141) and its four ints; the own city (withEntries) also its placed
        // entries (kind 98): their count, then each one's type, column, row, style and age.
        BytecodeRewriter.writeByte((byte) city.counters[0], node);
        for (int i = 0; i < 45; i++) {
            writeBoolean(((boolean[]) city.slots[0])[i], node);
        }
        BytecodeRewriter.writeState(node, (Node2) city.slots[3]);
        for (int i = 6; i < 10; i++) {
            BytecodeRewriter.writeState(node, (Node2) city.slots[i]);
        }
        for (int i = 0; i < 4; i++) {
            BytecodeRewriter.writeInt(((int[]) city.slots[10])[i], node);
        }
        if (withEntries) {
            Node2 table = (Node2) city.slots[2];
            writeShort(table.dirty, node);
            for (int i = 0; i < table.dirty; i++) {
                Descriptor entry = ((Descriptor[]) table.slots[1])[i];
                // Five bytes per entry: type, column, row, style, and age. The age has the phase
                // in the high four bits and the months in the low four, so phase 5 at 3 months is
                // 0x53.
                BytecodeRewriter.writeByte(entry.flags, node);
                // Columns and rows go out as single bytes. A column above 127 (up to 140) is
                // written as a negative byte whose low eight bits are the column.
                BytecodeRewriter.writeByte((byte) entry.colX, node);
                BytecodeRewriter.writeByte((byte) entry.rowY, node);
                BytecodeRewriter.writeByte(entry.style, node);
                // Its age: its phase and the months it has counted in it.
                BytecodeRewriter.writeByte((byte) (entry.slot << 4 | entry.ticks), node);
            }
        }
    }

    public static void writeRecord(Node2 node, Task task) {
        // A table's picks, how many entries are on offer and their indexes: with the two tables
        // (8 and 36) the session's section 5 comes to its 141 bytes.
        BytecodeRewriter.writeInt(task.picks, node);
        writeShort((short) task.count, node);
        for (int i = 0; i < task.indices.length; i++) {
            BytecodeRewriter.writeByte((byte) task.indices[i], node);
        }
    }

    public static void writeRect(short x, short y, short width, short height, Node2 node) {
        // A track's (kind 151) read-back: the target's box is its offset, values 4 to 7, as a colour's is.
        int[] values = (int[]) node.slots[1];
        values[4] = x;
        values[5] = y;
        values[6] = width;
        values[7] = height;
    }

    public static void writeShort(short value, Node2 node) {
        // Big-endian, matching readShort: 0x1234 goes out as 0x12, then 0x34.
        BytecodeRewriter.writeByte((byte) (value >> 8), node);
        BytecodeRewriter.writeByte((byte) value, node);
    }

    /** The number of characters before the terminating 0 (or the whole array when there is none). */
    public static int zeroTerminatedLength(short[] text) {
        int length = 0;
        while (length < text.length && text[length] != 0)
            length++;
        return length;
    }

    public static void applyEffect(byte policy, int amount, int cityId) {
        // A policy's line (0-3) in the budget of the city it is in force for (kind 116, slots[10]).
        Node2 board = BytecodeRewriter.getStatsPanel(BytecodeRewriter.getCityNode());
        Node2 city = (Node2) board.slots[2];
        // The own city is checked by its code first. Otherwise cityId indexes the board's other
        // cities directly, so it must be one of their places, 0 to 2.
        if (getTypeId(city) != cityId) {
            city = ((Node2[]) board.slots[3])[cityId];
        }
        ((int[]) city.slots[10])[policy] = amount;
    }

    public static void applyModifier(int modifier, Node2 node) {
        // The world's modifier, kept by the world's lots and edges (kind 99), whose counters[0]
        // nothing else uses.
        ((Node2) getUnit(node).slots[5]).counters[0] = modifier;
    }

    public static int balance(Object figures, Node2 node) {
        // The funds (counters[0] of the figures accountOf gives).
        return ((int[]) figures)[0];
    }

    public static Tile buildResult(int item, Task task) {
        // The pick (Tile) of item, its own entry (#58 or #89 on, computeHeight) loading.
        Tile tile = new Tile(item, task.kind);
        tile.owner = buildNode(BytecodeRewriter.computeHeight(tile));
        return tile;
    }

    public static boolean canPlace(int column, int row, Object map, Node2 node) {
        // Tile (column, row) of the cursor's map (map).
        return isCellEmpty(column, row, (Node2) map);
    }

    /** The box a frame widget takes in a parent of width x height: the whole of it. */
    public static short[] centered(short width, short height) {
        return new short[] {width, height};
    }

    public static ShapeData collectEntries(Object values) {
        // The types of a city table's entries (kind 98) as an int vector of their own, from which
        // countTransfers takes each match out.
        Node2 table = (Node2) values;
        int count = BytecodeRewriter.countEntries(table);
        ShapeData codes = new ShapeData(count, count, 0);
        for (int i = 0; i < count; i++) {
            codes.ints[i] = getDescriptorCode(((Descriptor[]) table.slots[1])[i]);
        }
        // count is set to the number filled, which is all of the table's entries.
        codes.count = count;
        return codes;
    }

    public static short[] computeOffset(short width, short height) {
        // The middle of a width x height screen, which the paused root keeps in slots[8].
        return new short[] {(short) (width / 2), (short) (height / 2)};
    }

    public static int count(Object capacity) {
        return sizeOf(capacity);
    }

    public static int count(Node2 node, Node2 table) {
        // The entries the walk (node, over table's) gives.
        int count = 0;
        while (hasNext(node)) {
            next(node);
            count++;
        }
        return count;
    }

    public static short[] decodeCell(Object cell) {
        // The row and column encodeCell gives.
        return (short[]) cell;
    }

    public static int findIndex(byte language, Node2 node) {
        // The item of the screen's list whose command is language's (the first when none is).
        Node2 list = (Node2) node.slots[8];
        for (int i = 0; i < list.counters[1]; i++) {
            if (BytecodeRewriter.mapKeyCode((byte) BytecodeRewriter.itemAt(i, list).flags[10]) == language) {
                return i;
            }
        }
        // With no match, the first item is chosen rather than -1.
        return 0;
    }

    public static short[] fitSize(short width, short height) {
        return centered(width, height);
    }

    public static void focus(Config config) {
        // A continued city's cursor is brought into the playable window (snapToNearest).
        snapToNearest(config);
    }

    public static int getBottomBound(Object item) {
        // The first item's left edge (getPortLength, across).
        return getX((Node2) item);
    }

    public static Node2 getDataNode(Node2 node) {
        return getMetaOf(node);
    }

    public static Object getFocus(Node2 node) {
        // The drawn root's session's city model, whose state (getTypeInfo) a message frame reads.
        return getMetaOf((Node2) ((Node2) node.slots[10]).slots[5]);
    }

    public static boolean getKindCode(Descriptor descriptor, Node2 node) {
        // The choice's right (command 16) is offered while the running entry still stands.
        return isValid(descriptor);
    }

    public static int getLabelSlot(Object stats) {
        // A stats panel carries no picture of its own in the library: 226, none, as the frames'
        // other states without one (getCost's default).
        return 226;
    }

    public static Node2 getLeader(Node2 node) {
        return (Node2) node.slots[0];
    }

    public static int getLeftBound(Object item) {
        // The last item's right edge (getPortLength, across).
        return getContentWidth((Node2) item) - 1;
    }

    public static Node2 getMapNode(Node2 node) {
        // The session's city model (kind 20).
        return getUnit(node);
    }

    public static Node2 getMeta(Node2 node) {
        // The session's city model (kind 20).
        return (Node2) node.slots[3];
    }

    public static Node2 getMetaOf(Node2 node) {
        // A session's city model (kind 20: funds, the month in counters[2], the city screen's state).
        return (Node2) node.slots[3];
    }

    public static Node2 getOwnerNode(Node2 node) {
        // The scenario under way, whose goals a placement may meet.
        return BytecodeRewriter.getOpponent();
    }

    public static Node2 getPlayer(Node2 node) {
        // The session's city model (kind 20: funds, year, month).
        return (Node2) node.slots[3];
    }

    public static int getRangeValue(byte type, int cell, Object table) {
        return getCell(type, cell, (Node2) table);
    }

    public static short getRow(Node2 node) {
        // A path step's (kind 162) row; getCode gives its column.
        return node.flags[0];
    }

    public static Node2 getSummary(Node2 node) {
        // The session's city model (kind 20: the funds, the month in counters[2]).
        return (Node2) node.slots[3];
    }

    public static int getTier(Node2 node) {
        // A city's art set (#8-#10 and the rest of the triples) follows its terrain.
        return getIndex(node);
    }

    public static short getTopBound(Node2 node) {
        return getY(node);
    }

    public static short getTopBound(Object item) {
        // The first item's top (getPortLength, down).
        return getY((Node2) item);
    }

    public static int getTotal(Object stats) {
        // A city's people (rating row 5, which an entry's release lowers); a board's, its three
        // cities' together.
        return getStatValue((byte) 5, (Node2) stats);
    }

    public static Node2 getUnit(Node2 node) {
        // The session's city model (kind 20): funds, calendar, policies.
        return (Node2) node.slots[3];
    }

    public static void handlePointer(short column, short row, short word, boolean flag, Node2 node) {
        // An entry's change: the map's tile at its corner (column, row) takes its word (its
        // type), and the map is drawn again.
        ((short[]) node.slots[4])[row * 141 + column] = word;
        node.dirty = 1;
    }

    public static int indexFor(int city, byte type) {
        // A scenario's markers: the last six of the nine sprite slots (3-8, readFromMeta) take
        // the six members in order, for the city of any number (city).
        return type - 3;
    }

    public static boolean isAvailable(int type, Node2 node) {
        // Type, of its size (cell 2 of the per-type table), can go where the session's (kind
        // 51) cursor stands, as a placement checks.
        Config cursor = getBody(node);
        return checkRange(getX(cursor), getY(cursor), getCell(type, 2, getLeader(node)), node);
    }

    public static boolean isGroupComplete(int scenario, Node2 node) {
        // Every scenario of the band of three that the scenario under way (scenario, as getTier
        // reads it) is in is done; the band starts at getTierBase.
        boolean[] done = (boolean[]) node.slots[0];
        int first = BytecodeRewriter.getTierBase(node);
        // The bound test keeps first + 2 inside the done array before any element is read.
        return first + 2 < done.length && done[first] && done[first + 1] && done[first + 2];
    }

    public static boolean isValid(Object cursor) {
        return isValid((Config) cursor);
    }

    public static boolean isValid(Config config) {
        // The cursor is on a tile of the map (-1: none, as the city screen's sound reads it).
        return config.timeLimit != -1 && config.speed != -1;
    }

    public static Node2 levelData(Node2 node) {
        // The game's session: the city and map a view shows.
        return (Node2) ((Node2) node.slots[10]).slots[5];
    }

    public static int limitFor(int terrain) {
        // Any of the 45 types (the per-type table's rows) may stand pre-built on a terrain's map.
        return 45;
    }

    public static boolean matches(Node2 node, Node2 item) {
        // A list's item stands for the widget that sent the event: the item itself or one it holds.
        for (Node2 widget = node; widget != null; widget = widget.getParent()) {
            if (widget == item) {
                return true;
            }
        }
        return false;
    }

    public static void moveTo(int column, int row, Node2 node) {
        // The session's cursor goes to the tile (the query's pointer as it closes).
        BytecodeRewriter.setConfigPosition(column, row, getBody(node));
    }

    public static boolean needsSync(Node2 node) {
        // The city model (kind 20) has changed since the city screen last looked (step marks it).
        return node.dirty != 0;
    }

    public static Object pickLayout(Node2 node) {
        // The session's per-type table (kind 105).
        return getLeader(node);
    }

    public static int priceOf(Object tool) {
        // A type's price (toolAt's amount).
        return ((Descriptor) tool).amount;
    }

    public static byte readByteAt(Object carried) {
        // A carried thing's category (categorize).
        return ((Descriptor) carried).category;
    }

    public static void refreshMap(Node2 node) {
        // The session's map is marked, so that the map view (kind 90) draws it again.
        ((Node2) node.slots[4]).dirty = 1;
    }

    /**
     * Draws a visible widget, then the children of a container in order, later ones on top.
     * The layer's origin (originX, originY) and clip are moved to the widget and put back after.
     */
    public static void render(Layer layer, Node2 node) {
        // Bit 0 of dirty is the widget's shown mark. A hidden widget draws nothing, and none of
        // its children are visited, whatever their own marks say.
        if ((node.dirty & 1) == 0) {
            return;
        }
        // Origin and clip are saved here because clipTo and several kinds below change them in
        // place. They are put back at the end, so the next sibling starts from the parent's frame
        // and not from this widget's.
        final short originX = layer.originX;
        final short originY = layer.originY;
        final short clipX = layer.clipLeft;
        final short clipY = layer.clipTop;
        final short clipWidth = layer.clipW;
        final short clipHeight = layer.clipH;
        layer.originX = (short) (originX + getX(node));
        layer.originY = (short) (originY + getY(node));
        // A widget draws only inside its own rectangle, the one clearSlots marks dirty.
        if (clipTo(getWidth(node), BytecodeRewriter.getHeight(node), layer)) {
            // Reached only when some of the widget's rectangle is left inside the clip. When
            // nothing is left, the widget's own content is skipped. A container still goes on to
            // its children further down, and those may lie outside its rectangle when it does not
            // clip (flags[3] 0).
            switch (node.kind) {
                case 83: {
                    short[] rgb = (short[]) node.slots[2];
                    layer.fillColorRect((short) 0, (short) 0, getWidth(node), BytecodeRewriter.getHeight(node), rgb[0], rgb[1], rgb[2]);
                    break;
                }
                case 93:
                    // A chosen button is lit behind its art, which leaves a rim of the light.
                    if (node.flags[8] != 0) {
                        layer.fillColorRect((short) 0, (short) 0, getWidth(node), BytecodeRewriter.getHeight(node), 255, 255, 255);
                    }
                    break;
                case 84:
                    // A sprite widget draws frame counters[0] of its set in slots[3] (as drawLots
                    // reads a lot's view), repeated over its box when flags[3] or flags[4] is set.
                    if (node.slots[3] != null) {
                        BytecodeRewriter.drawFullSlot(layer, node.counters[0], 0, 0, getWidth(node), BytecodeRewriter.getHeight(node), node.flags[3] != 0, node.flags[4] != 0, node);
                        break;
                    }
                    // Without a set it shows the image of kind 139 it derives from.
                case 139: {
                    ImageTile tile = (ImageTile) node.slots[2];
                    // The image is decoded only once and stays in the tile, so only the first draw
                    // pays for createImage.
                    if (tile.image == null) {
                        // A PNG template read with the widget is decoded when it is first drawn.
                        tile.image = Image.createImage(tile.bytes, 0, tile.bytes.length);
                        // Width and height are taken from the decoded image and kept in the tile,
                        // and every later draw uses them.
                        tile.width = (short) tile.image.getWidth();
                        tile.height = (short) tile.image.getHeight();
                    }
                    drawClipped(tile, (short) 0, (short) 0, (short) 0, (short) 0, tile.width, tile.height, layer);
                    break;
                }
                case 33: {
                    // The city view: each tile of the 75x65 playable window in the layer of its type
                    // (slots[6], run2 builds it), the frame of its corner (slots[7]), at the
                    // projection x = 8 * tx - 4 * ty, y = 2 * tx + 8 * ty; moved by its camera, whose
                    // offset is the map pixel at the corner (tile 33, 19 is at 132, 77 there).
                    byte[] types = (byte[]) node.slots[6];
                    byte[] corners = (byte[]) node.slots[7];
                    // The tiles leave a pixel in nine between them: its ground is cleared first, so
                    // nothing drawn there before (a frame, a report) stays.
                    layer.fillColorRect((short) 0, (short) 0, getWidth(node), BytecodeRewriter.getHeight(node), 0, 0, 0);
                    // The query's pointer, a city view outside a map view, has its own camera.
                    Node2 parent = (Node2) node.slots[1];
                    // A view inside a map view (kind 90) uses the map view's camera (slots[9]);
                    // any other city view uses its own (slots[11]). When neither has a camera, the
                    // tiles are drawn unshifted at the widget's origin.
                    Particle camera = (Particle) (parent != null && parent.kind == 90 ? parent.slots[9] : node.slots[11]);
                    if (camera != null) {
                        // A camera at offset (132, 77) puts tile (33, 19), the window's first, at
                        // the view's corner. A camera further right or down shifts every tile left
                        // or up by the same number of pixels.
                        layer.originX += 132 - getOffsetX(camera);
                        layer.originY += 77 - BytecodeRewriter.getOffsetY(camera);
                    }
                    for (int ty = 0; ty < 65; ty++) {
                        for (int tx = 0; tx < 75; tx++) {
                            // types is row-major, 75 to a row, so window tile (tx, ty) is entry tx
                            // + 75 * ty; for example (2, 1) is entry 77. A type whose layer is not
                            // built (null) leaves that tile as the black fill drawn above.
                            SpriteSet tiles = (SpriteSet) ((Layer[]) node.slots[12])[types[tx + ty * 75]];
                            if (tiles != null) {
                                tiles.drawSlot(corners[tx + ty * 75], layer, (short) (8 * tx - 4 * ty), (short) (2 * tx + 8 * ty));
                            }
                        }
                    }
                    if (parent != null && parent.kind == 90) {
                        // The city's units over the tiles (drawLots, at their map pixels less the
                        // camera's offset), in its three depth passes from the lowest.
                        layer.originX = (short) (originX + getX(node));
                        layer.originY = (short) (originY + getY(node));
                        for (byte pass = 0; pass < 3; pass++) {
                            BytecodeRewriter.drawLots(layer, getOffsetX((Particle) parent.slots[9]), BytecodeRewriter.getOffsetY((Particle) parent.slots[9]), pass, node);
                        }
                    }
                    break;
                }
                case 108:
                case 180: {
                    // A scroll list's items live only in slots[4] (readScrollList and insertItem link
                    // none of them): they are drawn inside the pane (slots[7]), moved by its scroll as
                    // a container's children are, and the arrows (slots[5], slots[6]) over them.
                    Node2 pane = (Node2) node.slots[7];
                    // The pane itself is drawn first, as an ordinary widget under the items.
                    render(layer, pane);
                    final short x = layer.originX;
                    final short y = layer.originY;
                    // The clip is copied before clipTo narrows it to the pane and is put back
                    // after the items. This is why the arrows drawn next are not cut to the pane.
                    final short[] clip = {layer.clipLeft, layer.clipTop, layer.clipW, layer.clipH};
                    layer.originX += getX(pane);
                    layer.originY += getY(pane);
                    if (clipTo(getWidth(pane), BytecodeRewriter.getHeight(pane), layer)) {
                        // The pane's scroll (flags[5] across, flags[6] down) moves every item the
                        // other way. With a down scroll of 20, the item at y 20 is drawn at the
                        // pane's top.
                        layer.originX -= pane.flags[5];
                        layer.originY -= pane.flags[6];
                        for (int i = 0; i < node.counters[1]; i++) {
                            render(layer, BytecodeRewriter.itemAt(i, node));
                        }
                    }
                    layer.originX = x;
                    layer.originY = y;
                    drawRegion(clip[0], clip[1], clip[2], clip[3], layer);
                    // Arrows come last and outside the pane's scroll, so they stay in place over
                    // the items however far the list is scrolled.
                    for (int i = 5; i <= 6; i++) {
                        if (node.slots[i] != null) {
                            render(layer, (Node2) node.slots[i]);
                        }
                    }
                    break;
                }
                case 191: {
                    // A label's lines from the first shown one (flags[6]), glyph after glyph;
                    // flags[5] places a line in the width (0 left, 1 centre).
                    Holder font = (Holder) node.slots[3];
                    ShapeData text = (ShapeData) node.slots[2];
                    short[] lineWidths = (short[]) node.slots[5];
                    if (font != null && lineWidths != null) {
                        for (int line = node.flags[6]; line < node.flags[7]; line++) {
                            int start = 0;
                            // Without a line table (flags[3] 0), a line spans characters 0 to
                            // counters[0] - 1.
                            int end = node.counters[0] - 1;
                            if (node.flags[3] != 0) {
                                // A line's entry packs its first character in the low 16 bits and
                                // its last, inclusive, in the high bits. For example, 0x00120005
                                // is characters 5 to 18.
                                start = ((int[]) node.slots[4])[line] & 0xFFFF;
                                end = ((int[]) node.slots[4])[line] >> 16;
                            }
                            short left = BytecodeRewriter.alignOffset((byte) node.flags[5], getWidth(node), lineWidths[line]);
                            short top = (short) ((line - node.flags[6]) * getStride(node));
                            for (int i = start; i <= end; i++) {
                                // The character is first mapped to its glyph key (lookupSlot) and
                                // then to a table index. 65535 means the font has no glyph:
                                // nothing is drawn, and left does not move, so the character takes
                                // no width.
                                int glyph = findEntryIndex(lookupSlot(text.shorts[i], i == end, font.header), font.header);
                                if (glyph != 65535) {
                                    left = BytecodeRewriter.drawSlotOffset(font.list, layer, glyph, left, top, i == start, node);
                                }
                            }
                        }
                    }
                    break;
                }
                case 2:
                case 56:
                case 87:
                case 111:
                case 172:
                case 182: {
                    // A frame: frames 0-8 of its set are its pieces in reading order (corners, edges,
                    // middle), each repeated over its cell. update leaves the right column's x, the
                    // middle's width, the bottom row's y and the middle's height in flags; the kinds
                    // it gives a width only are one row, frames 0-2.
                    short right = node.flags[6];
                    short wide = node.flags[5];
                    short bottom = BytecodeRewriter.getHeight(node);
                    short tall = 0;
                    if (node.kind == 87) {
                        right = node.flags[8];
                        wide = node.flags[7];
                        bottom = node.flags[5];
                        tall = node.flags[6];
                    } else if (node.kind == 2 || node.kind == 111) {
                        wide = node.flags[7];
                        bottom = node.flags[5];
                        tall = node.flags[9];
                    }
                    // These are the frame's grid columns: [0, right - wide), [right - wide, right)
                    // and [right, width). With width 100, right 90 and wide 80, they are 10, 80
                    // and 10 pixels wide.
                    short[] columnLefts = {0, (short) (right - wide), right, getWidth(node)};
                    short[] rowTops = {0, (short) (bottom - tall), bottom, BytecodeRewriter.getHeight(node)};
                    for (int piece = 0; piece < 9; piece++) {
                        int column = piece % 3;
                        int row = piece / 3;
                        // A piece whose cell has no width or height is not drawn. With tall 0 and
                        // bottom the full height, only row 0 has room, which is how the one-row
                        // kinds draw frames 0 to 2 alone.
                        if (columnLefts[column + 1] > columnLefts[column] && rowTops[row + 1] > rowTops[row]) {
                            BytecodeRewriter.drawFullSlot(layer, piece, columnLefts[column], rowTops[row], columnLefts[column + 1] - columnLefts[column], rowTops[row + 1] - rowTops[row], true, true, node);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The parent's clip comes back before the children. Without this, the clip narrowed to
        // this widget would also cut the children, whether or not flags[3] asks for that.
        drawRegion(clipX, clipY, clipWidth, clipHeight, layer);
        if (BytecodeRewriter.reachesTarget(node.kind, (short) 135)) {
            // Only a container with flags[3] set clips its children; flags[5] and flags[6] scroll them.
            if (node.flags[3] == 0 || clipTo(getWidth(node), BytecodeRewriter.getHeight(node), layer)) {
                // The children's origin is the container's, less its scroll. It is not restored
                // between children, because each child's render puts back what it moved before it
                // returns.
                layer.originX -= node.flags[5];
                layer.originY -= node.flags[6];
                for (Node2 child = (Node2) node.slots[3]; child != null; child = (Node2) child.slots[0]) {
                    render(layer, child);
                }
            }
            // The clip is restored again after the children, so the cursor marker below and the
            // caller start from the parent's clip.
            drawRegion(clipX, clipY, clipWidth, clipHeight, layer);
        }
        if (node.kind == 90) {
            // The cursor marker (kind 79) over the map while its blink shows it (dirty 0): its
            // pieces 0-3 (right, top, left, bottom) at the corners of the cursor's area, at the
            // tile's projection less the camera's offset, as update bounds them.
            Node2 marker = (Node2) node.slots[7];
            Config body = (Config) marker.slots[1];
            Particle camera = (Particle) node.slots[9];
            // size is the cursor's side less one, 0 for a single tile. It picks which entries of
            // the marker's offset tables place the four pieces: 0, 0, 0, 0 for one tile, and 1, 9,
            // 8, 0 for two.
            int size = getSize(body) - 1;
            // The cursor's tile in the same projection as the tiles and startMotion, less the
            // camera's offset. Tile (33, 19) with the camera at (132, 77) gives 264 - 76 - 132 -
            // 56 = 0 across and 66 + 152 - 77 - 141 = 0 down.
            int x = 8 * getTileX(body) - 4 * getTileY(body) - getOffsetX(camera) - 56;
            int y = 2 * getTileX(body) + 8 * getTileY(body) - BytecodeRewriter.getWholePart(camera) - 141;
            int[] corners = {size, size * 9, size * 8, 0};
            layer.originX = (short) (originX + getX(node));
            layer.originY = (short) (originY + getY(node));
            boolean shown = clipTo(getWidth(node), BytecodeRewriter.getHeight(node), layer);
            // The map's markers (kind 124, the first of the view's kind 78): each sprite (kind 131)
            // where kind 124 put it, less the camera's offset.
            Node2 markers = (Node2) ((Node2) node.slots[6]).slots[0];
            // Markers are skipped when the view has no room on screen (shown false). A marker
            // whose sprite set is not there yet is passed over.
            for (int i = 0; shown && i < markers.counters[1]; i++) {
                Node2 sprite = ((Node2[]) markers.slots[7])[i];
                if (sprite.slots[0] != null) {
                    BytecodeRewriter.placeSprite(layer, (SpriteSet) sprite.slots[0], sprite.counters[2] - getOffsetX(camera),
                            sprite.counters[3] - BytecodeRewriter.getWholePart(camera));
                }
            }
            // dirty is the blink. The cursor's four corner pieces are drawn only while it is 0,
            // and only when the view has room.
            if (marker.dirty == 0 && shown) {
                for (int piece = 0; piece < 4; piece++) {
                    ((SpriteSet) marker.slots[0]).drawSlot(piece, layer, (short) (x + ((short[]) marker.slots[2])[corners[piece]]),
                            (short) (y + ((short[]) marker.slots[3])[corners[piece]]));
                }
            }
            drawRegion(clipX, clipY, clipWidth, clipHeight, layer);
        }
        // The origin goes back to what the caller had. The kind 33 and kind 90 branches move it
        // without undoing the move themselves.
        layer.originX = originX;
        layer.originY = originY;
    }

    /** Narrows the clip to width x height at the layer's origin; false when nothing is left. */
    private static boolean clipTo(short width, short height, Layer layer) {
        // Intersects the current clip with width x height at the layer's origin. With origin 10,
        // width 50 and a clip from 0 that is 40 wide, the result is a clip from 10 that is 30
        // wide.
        int left = Math.max(layer.originX, layer.clipLeft);
        int top = Math.max(layer.originY, layer.clipTop);
        int right = Math.min(layer.originX + width, layer.clipLeft + layer.clipW);
        int bottom = Math.min(layer.originY + height, layer.clipTop + layer.clipH);
        // The clip is set even when it comes out empty or negative in width or height. Every
        // caller saves the clip beforehand and puts it back afterwards.
        drawRegion((short) left, (short) top, (short) (right - left), (short) (bottom - top), layer);
        return right > left && bottom > top;
    }

    public static int resolveId(Object id) {
        return sizeOf(id);
    }

    public static void setCell(int column, int row, Object word, Node2 node) {
        // The city's (kind 116) map takes the entry's word at its tile.
        handlePointer((short) column, (short) row, ((Short) word).shortValue(), false, (Node2) node.slots[4]);
    }

    public static void setIcon(Object language, Node2 node) {
        // The language chooser shows the picture of the chosen item's language (elements 21 on),
        // only that one.
        for (int i = 0; i < ((Node2) node.slots[8]).counters[1]; i++) {
            setActive(i == ((Integer) language).intValue(), (Node2) takeElement(21 + i, (Node2) node.slots[4]));
        }
    }

    public static void setIndex(Object index, Node2 node) {
        // Next to the entry (slots[0]) and its count (counters[0]) that bindEntry reads.
        node.counters[1] = ((Integer) index).intValue();
    }

    public static void setPlayMode(byte direction, Config config) {
        // The cursor steps one tile in direction: up and down move along the rows, left and
        // right along the columns. Its tile (timeLimit, speed) is the far corner of an area of
        // getSize tiles, which must stay in the playable window; a step out of it changes nothing.
        config.state = direction;
        // 2 moves one column left and 3 one column right; 0 moves one row up and 1 one row down.
        int x = config.timeLimit + (direction == 2 ? -1 : direction == 3 ? 1 : 0);
        int y = config.speed + (direction == 0 ? -1 : direction == 1 ? 1 : 0);
        int size = getSize(config);
        // Both the tile and the area's far corner must stay inside. A 3-tile cursor at column 35
        // stepping left to 34 would put its far corner at 32, outside a window that starts at 33,
        // so the step is refused.
        if (BytecodeRewriter.inBounds(x, y) && BytecodeRewriter.inBounds(x - size + 1, y - size + 1)) {
            config.timeLimit = x;
            config.speed = y;
        }
    }

    public static void setRowOffset(short x, int y, Node2 node) {
        // A name wider than its box starts at the box's left edge (x), its row (y) kept.
        placeNode(x, (short) y, node);
    }

    public static void showInfo(Object state, Node2 node) {
        // The map view's hint (kind 90, flags[7]) shows while the state has an icon.
        node.flags[7] = (short) (BytecodeRewriter.getActionIcon((Controller) state) != -1 ? 1 : 0);
    }

    public static int size(Object list) {
        return ((ShapeData) list).size;
    }

    public static int sizeOf(Object boxedSize) {
        return ((Integer) boxedSize).intValue();
    }

    public static int spriteCountFor(int scenario) {
        // The map markers' sprite sets (kind 124) in scenario: the nine of the tier's art.
        return 9;
    }

    public static void startMotion(int column, int row, int size, boolean immediate, boolean center, boolean flag3, Particle particle) {
        // Moves the view (posX, posY, 16.16: the map pixel at the screen's corner, as kind 90 projects
        // x = 8*tx - 4*ty - 56, y = 2*tx + 8*ty - 141) to the area of size tiles ending at tile
        // (column, row): centred on it when center is set, else only as far as keeps it 48 pixels
        // inside the screen's sides and 64 inside the view's top and bottom. The view stops at the
        // playable window (columns 33-107, rows 19-83). With immediate it is there at once; otherwise
        // stepMotion glides it there.
        int width = BytecodeRewriter.context.bounds[2];
        int height = BytecodeRewriter.transitionHeight(particle);
        // The area's corner tile in the projection, moved back by its size. Tile (33, 19) with
        // size 1 gives x = 264 - 76 - 56 = 132 and y = 66 + 152 - 141 = 77. Each further tile of
        // size moves the point 2 left and 5 up.
        int x = 8 * column - 4 * row - 2 * (size - 1) - 56;
        int y = 2 * column + 8 * row - 5 * (size - 1) - 141;
        // Without center, the current target (speed and score, in 16.16) is the starting guess.
        // The view then moves only as far as the margin clamps below demand.
        int endX = particle.speed >> 16;
        int endY = particle.score >> 16;
        if (center) {
            // Centred means the view's corner is half a view back from the area, e.g. 88 pixels
            // left of it in a view 176 wide.
            endX = x - width / 2;
            endY = y - height / 2;
        }
        // This keeps the area at least 48 pixels from the view's left and right sides and 64 from
        // its top and bottom. For example, with x 300 and width 176, endX stays between 172 and
        // 252.
        endX = Math.max(x - width + 48, Math.min(x - 48, endX));
        endY = Math.max(y - height + 64, Math.min(y - 64, endY));
        // Then the playable window's corners: endX from 8 * 33 - 4 * 83 - 56 = -124 to 724 -
        // width, endY from 77 to 737 - height. This clamp comes last, so it wins over the margins.
        endX = Math.max(8 * 33 - 4 * 83 - 56, Math.min(8 * 107 - 4 * 19 - 56 - width, endX));
        endY = Math.max(2 * 33 + 8 * 19 - 141, Math.min(2 * 107 + 8 * 83 - 141 - height, endY));
        // The glide's length is the distance across plus down, capped at 127 to fit the byte
        // restartParticle takes. 40 across and 100 down gives 127.
        BytecodeRewriter.restartParticle((byte) Math.min(127, Math.abs(endX - getOffsetX(particle)) + Math.abs(endY - BytecodeRewriter.getWholePart(particle))), particle);
        // Targets are stored in 16.16 fixed point. The window clamp keeps them far below 32768
        // pixels, so the shift keeps every bit.
        particle.speed = endX << 16;
        particle.score = endY << 16;
        if (immediate) {
            // With immediate, the glide is marked finished (timer at life), so stepMotion returns
            // false at once and the view jumps.
            particle.timer = particle.life;
            moveView(particle.speed, particle.score, particle);
        }
    }

    // The view's offset changes: a screen's camera marks the map, so that the map view (kind 90)
    // draws it again.
    private static void moveView(int x, int y, Particle particle) {
        // Only a view with a parent marks the map, and only when it actually moves; the position
        // is stored either way.
        if (particle.parent != null && (x != particle.posX || y != particle.posY)) {
            ((Node2) BytecodeRewriter.getGame().slots[4]).dirty = 1;
        }
        particle.posX = x;
        particle.posY = y;
    }

    public static int stateFlag(Node2 node) {
        // The stages' scenario under way (9: a free city).
        return getStage(node);
    }

    public static Node2 stateOf(Node2 node) {
        // A session's city model (kind 20), whose slots[5] holds the lots.
        return getMetaOf(node);
    }

    public static Node2 statsOf(Object session) {
        // The session's city model (kind 20): its month (counters[2]), the kind it asks for (slots[0]).
        return getUnit((Node2) session);
    }

    public static void sync(Node2 node) {
        // The map view, opening again, has taken the session's city as its month's end left it:
        // the city model is no longer marked changed (needsSync).
        getPlayer(node).dirty = 0;
    }

    public static void updateProgress(int score, Node2 node) {
        // The progress record keeps the score of the city left last as its first part.
        ((int[]) node.slots[0])[0] = score;
    }

    public static int getPairCount(byte type, Node2 node) {
        // How many rows of an entry's frame's gauge a type fills (2 to 9).
        return BytecodeRewriter.getSixthCell(type, node);
    }

    public static int getSlotIndex(int city, byte type) {
        return indexFor(city, type);
    }

    public static void showPage(int pageIndex, Node2 node) {
        // The pages window (kind 112) shows page pageIndex of its pages (slots[13], one child a page),
        // only that one.
        Node2 pages = (Node2) node.slots[13];
        int index = 0;
        for (Node2 page = (Node2) pages.slots[3]; page != null; page = (Node2) page.slots[0]) {
            // Every page but pageIndex is hidden. An index past the last page hides them all,
            // while counters[6] still takes the index.
            BytecodeRewriter.setFlagValue(index++ == pageIndex, page);
        }
        node.counters[6] = pageIndex;
    }

    public static void addChild(byte type, Node2 node) {
        // The markers (kind 124) take entry type's special picture, by their city's terrain
        // (lookupRowValue), into the slot that assignSprite and their release read.
        int city = getCount((Node2) node.slots[6]);
        ((Node2[]) node.slots[5])[indexFor(city, type)] = buildNode(BytecodeRewriter.lookupRowValue(city, type));
    }

    public static int edgeOffset(Node2 node) {
        return getX(node);
    }

    public static int getCategory(Controller controller) {
        // The city screen's state (the model's Controller): in 10 to 17 it shows a report (kind 152).
        return controller.type;
    }

    public static boolean isPlaybackDone(Node2 node) {
        return !BytecodeRewriter.isPlaying(node);
    }

    public static int indexOf(int city, int type) {
        return indexFor(city, (byte) type);
    }
}
