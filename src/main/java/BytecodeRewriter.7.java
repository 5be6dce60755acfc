import javax.microedition.rms.RecordStore;

public final class BytecodeRewriter {
    public static short[] shortTable;
    public static byte[] byteBuffer;
    public static short shortValue;
    public static GameCanvas activeView;
    public static int counter;
    public static Node2 rootNode;
    public static Layer context;
    public static simcitymetropolis altState;
    public static Node2 activeView2;
    public static boolean ready;
    public static short[] shortBuffer;
    public static int[] counts;
    public static int[] indexTable;

    public static void update(Node2 node) {
        short type = node.type;
        if (type != 95) {
            if (type != 20) {
                if (type != 143) {
                    if (type != 116) {
                        Node2 iter = CommandDispatcher.iterate(node);
                        while (CommandDispatcher.hasNext(iter)) {
                            Agent agent = ((Agent[]) ((Node2) iter.refs[0]).refs[1])[iter.ints[0]];
                            // Only leaving agents and phases 5 and 6 age here. A phase-1 agent's
                            // ticks must be raised elsewhere before its placement at 2 can happen.
                            if (CommandDispatcher.isLeaving(agent) || agent.phase == 5 || agent.phase == 6) {
                                agent.ticks++;
                            }
                            // Once a leaving agent has counted 10 ticks it is switched to phase 8,
                            // and the check below releases it in this same pass.
                            if (CommandDispatcher.isLeaving(agent) && 10 <= agent.ticks) {
                                agent.ticks = 0;
                                agent.phase = 8;
                            } else if (agent.phase == 5 && CommandDispatcher.extract(agent.kind, 5, agent.level) <= agent.ticks) {
                                agent.ticks = 0;
                                agent.phase = 6;
                            } else if (agent.phase == 6 && agent.ticks >= 2) {
                                Node2 world = getWorld();
                                attach(agent, (Node2) world.refs[1]);
                                attach(agent, (Node2) world.refs[3]);
                            } else if (agent.phase == 1 && agent.ticks >= 2) {
                                CommandDispatcher.place(agent, (Node2) getWorld().refs[1]);
                            }
                            if (8 == agent.phase) {
                                // released agents leave the list, so the iterator is not advanced
                                release(agent, getBudget());
                                continue;
                            }
                            CommandDispatcher.next(iter);
                        }
                        return;
                    }
                    // Node types 20, 143 and 116 just forward the update to a child node. Type 116
                    // then also finishes itself, or refreshes itself when its type became 163
                    // during the child update.
                    update((Node2) node.refs[2]);
                    if (node.type != 163) {
                        CommandDispatcher.finish(node);
                        return;
                    }
                    refresh(node);
                    return;
                }
                update(getSubNode(node));
                return;
            }
            update((Node2) node.refs[4]);
            return;
        }
        // The world modifier is reset to 0 before the entries are applied, so a kind-12 entry
        // later in the list replaces it rather than stacking on the previous tick.
        CommandDispatcher.applyModifier(0, getWorld());
        // each entry packs the effect kind in bits 16-23 and its level (offset by 3) in bits 8-15
        for (int index = 0; index < node.ints[1]; index++) {
            int entry = ((int[]) node.refs[0])[index];
            switch ((byte) CommandDispatcher.extract(entry, 16711680, 16)) {
                case 7:
                    {
                        int amount = 0;
                        // The stored level runs 0..6 and is shifted by 3, so 3 means level 0 and
                        // falls to the default with amount 0. For example a raw level of 5 gives
                        // 2, which is +40 here.
                        switch ((byte) (-3 + CommandDispatcher.extract(entry, 65280, 8))) {
                            case -3:
                                amount = -50;
                                break;
                            case -2:
                                amount = -40;
                                break;
                            case -1:
                                amount = -30;
                                break;
                            case 1:
                                amount = 30;
                                break;
                            case 2:
                                amount = 40;
                                break;
                            case 3:
                                amount = 50;
                                break;
                            default:
                                break;
                        }
                        CommandDispatcher.applyEffect((byte) 0, amount, getBudget());
                        break;
                    }
                case 8:
                    CommandDispatcher.applyEffect((byte) 1, 0, getBudget());
                    break;
                case 9:
                    {
                        int amount = 0;
                        switch ((byte) (-3 + CommandDispatcher.extract(entry, 65280, 8))) {
                            case -3:
                                amount = -15;
                                break;
                            case -2:
                                amount = -10;
                                break;
                            case -1:
                                amount = -5;
                                break;
                            case 1:
                                amount = 5;
                                break;
                            case 2:
                                amount = 10;
                                break;
                            case 3:
                                amount = 15;
                                break;
                            default:
                                break;
                        }
                        CommandDispatcher.applyEffect((byte) 2, amount, getBudget());
                        break;
                    }
                case 10:
                    {
                        int amount = 0;
                        switch ((byte) (-3 + CommandDispatcher.extract(entry, 65280, 8))) {
                            case -3:
                                amount = -9;
                                break;
                            case -2:
                                amount = -6;
                                break;
                            case -1:
                                amount = -3;
                                break;
                            case 1:
                                amount = 3;
                                break;
                            case 2:
                                amount = 6;
                                break;
                            case 3:
                                amount = 9;
                                break;
                            default:
                                break;
                        }
                        CommandDispatcher.applyEffect((byte) 3, amount, getBudget());
                        break;
                    }
                case 12:
                    {
                        int amount = 0;
                        switch ((byte) (-3 + CommandDispatcher.extract(entry, 65280, 8))) {
                            case -3:
                                amount = -15;
                                break;
                            case -2:
                                amount = -10;
                                break;
                            case -1:
                                amount = -5;
                                break;
                            case 1:
                                amount = 5;
                                break;
                            case 2:
                                amount = 10;
                                break;
                            case 3:
                                amount = 15;
                                break;
                            default:
                                break;
                        }
                        CommandDispatcher.applyModifier(amount, getWorld());
                        break;
                    }
                default:
                    break;
            }
        }
    }

    public static boolean handleEvent(Node2 source, int event, int arg, Node2 target) {
        short type = target.type;
        if (type != 93) {
            if (type != 108) {
                if (type != 180) {
                    if (type != 28) {
                        return false;
                    }
                    boolean handled;
                    switch (event) {
                        case -118:
                            CommandDispatcher.link((Node2) null, source);
                            handled = true;
                            break;
                        case -117:
                            {
                                Node2 navigator = CommandDispatcher.getNavigator();
                                byte action = (byte) navigator.attrs[10];
                                Node2 current;
                                if (action == 1) {
                                    current = (Node2) navigator.refs[5];
                                } else {
                                    current = (Node2) target.refs[4];
                                }
                                Node2 previous = current;
                                Node2 parent = null;
                                if (current != null) {
                                    // The target takes over the old node's parent only when it has
                                    // no parent of its own.
                                    if (target.parent() == null) {
                                        parent = current.parent();
                                    }
                                    if (action == 1) {
                                        CommandDispatcher.dispatch(previous, -116, -1, target);
                                        navigator.refs[5] = target;
                                    } else if (action == 2) {
                                        CommandDispatcher.link((Node2) null, previous);
                                    }
                                    if (parent != null) {
                                        CommandDispatcher.link(parent, target);
                                    }
                                }
                                navigator.ints[1] = 0;
                                resetNode(target);
                                navigator.attrs[10] = 0;
                                handled = true;
                                break;
                            }
                        case -116:
                            {
                                Node2 next;
                                // Walks the refs[4] chain from source up to target, cutting each
                                // link before notifying that node. A target not on the chain ends
                                // with a null cursor and fails.
                                for (Node2 cursor = source; cursor != target; cursor = next) {
                                    next = (Node2) cursor.refs[4];
                                    cursor.refs[4] = null;
                                    CommandDispatcher.dispatch(cursor, -118, -1, next);
                                }
                                handled = true;
                                break;
                            }
                        case -115:
                            if ((Node2) target.refs[4] != null) {
                                CommandDispatcher.link((Node2) null, target);
                                CommandDispatcher.dispatch(source, event, arg, (Node2) target.refs[4]);
                            } else {
                                Node2 navigator = CommandDispatcher.getNavigator();
                                CommandDispatcher.dispatch((Node2) navigator.refs[5], -116, -1, target);
                                navigator.refs[5] = target;
                                navigator.attrs[10] = 0;
                                Node2 screen = CommandDispatcher.getNavigator();
                                Node2 top = (Node2) screen.refs[5];
                                Node2 below = (Node2) top.refs[4];
                                if (below != null) {
                                    Node2 nav = CommandDispatcher.getNavigator();
                                    nav.attrs[10] = 1;
                                    resetNode(nav);
                                    CommandDispatcher.dispatch((Node2) nav.refs[5], -117, -3, below);
                                } else {
                                    resetNode(screen);
                                    screen.refs[5] = null;
                                    CommandDispatcher.link((Node2) null, top);
                                }
                            }
                            handled = true;
                            break;
                        default:
                            handled = false;
                            break;
                    }
                    return handled;
                }
                // Selects the first item that matches the source and notifies the target once.
                // Setting the index to the count stops the loop.
                if (-124 == event) {
                    for (int index = 0; index < target.ints[1]; index++) {
                        if (CommandDispatcher.matches(source, itemAt(index, target))) {
                            CommandDispatcher.setSelected(index, true, target);
                            CommandDispatcher.dispatch(target, -111, arg, target);
                            index = target.ints[1];
                        }
                    }
                }
                return CommandDispatcher.defaultHandle(source, event, arg, target);
            }
            return CommandDispatcher.defaultHandle(source, event, arg, target);
        }
        boolean handled;
        // Events -121 to -119 only toggle when arg is 5. -121 disables and the other two enable.
        if (event >= -121 && event <= -119 && arg == 5) {
            boolean enabled;
            if (event != -121) {
                enabled = true;
            } else {
                enabled = false;
            }
            setEnabled(enabled, target);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    public static void step(Node2 node) {
        short type = node.type;
        if (type != 51) {
            if (type != 20) {
                Node2 child = (Node2) node.refs[2];
                if (!isLocked(child) && isActive(child)) {
                    // Child state 2 is consumed: it is reset to 0 and recorded as a flag at this
                    // node's index. State 3 is moved on to 4. Both happen only while the child is
                    // unlocked and active.
                    if ((byte) child.state == 2) {
                        child.state = 0;
                        int index = CommandDispatcher.indexOf(node);
                        ((boolean[]) node.refs[0])[index] = true;
                        return;
                    }
                    if ((byte) child.state == 3) {
                        child.state = 4;
                    }
                }
                return;
            }
            Node2 effects = (Node2) node.refs[4];
            int index = 0;
            while (index < effects.ints[1]) {
                int entry = ((int[]) effects.refs[0])[index];
                // The low byte holds the remaining count plus one, so a raw 1 means 0 remaining.
                // Values above 0 are counted down by one per step. For example a raw 4 is 3
                // remaining and is repacked with 2.
                byte remaining = (byte) (CommandDispatcher.extract(entry, 255, 0) - 1);
                byte duration = remaining;
                if (remaining > 0) {
                    duration = (byte) (remaining - 1);
                }
                byte kind = (byte) CommandDispatcher.extract(entry, 16711680, 16);
                byte level = (byte) (-3 + CommandDispatcher.extract(entry, 65280, 8));
                boolean flagged;
                // Bit 24 marks a flagged entry. effects.ints[0] counts how many live entries carry
                // it, so it has to be decremented when one is removed below.
                if ((entry & 0x1000000) != 0) {
                    flagged = true;
                } else {
                    flagged = false;
                }
                int packed = packEffect(kind, level, duration, flagged);
                ((int[]) effects.refs[0])[index] = 0;
                ((int[]) effects.refs[0])[index] = packed;
                // The repacked entry is read back, so an entry expires on the step its remaining
                // count reaches 0. Entries packed with a count already at 0 expire on their first
                // step.
                if ((byte) (CommandDispatcher.extract(packed, 255, 0) - 1) == 0) {
                    // expired: move the last entry into this slot and shrink the list
                    int removed = ((int[]) effects.refs[0])[index];
                    ((int[]) effects.refs[0])[index] = ((int[]) effects.refs[0])[effects.ints[1] - 1];
                    int[] entries = (int[]) effects.refs[0];
                    int[] ints = effects.ints;
                    int last = effects.ints[1] - 1;
                    ints[1] = last;
                    entries[last] = 0;
                    if ((removed & 0x1000000) != 0) {
                        effects.ints[0] = effects.ints[0] - 1;
                    }
                    continue;
                }
                index++;
            }
            // Effects are applied only after all expired entries have been removed, so an entry
            // that expires this step is not applied.
            Node2 applied = (Node2) node.refs[4];
            for (int i = 0; i < applied.ints[1]; i++) {
                CommandDispatcher.applyEntry(((int[]) applied.refs[0])[i]);
            }
            return;
        }
        step((Node2) node.refs[5]);
    }

    /**
     * Mode 0 loads an existing record store and checks it. Modes 1 and 2 allocate an empty buffer
     * of size plus the header, with every cursor placed after the header. Any other mode leaves
     * the buffer unallocated and the state untouched.
     */
    public static void initRecord(TextBuffer name, byte mode, int size, boolean flag, Node2 record) {
        record.refs[1] = new byte[4];
        record.mode = mode;
        record.ints[3] = -1;
        TextBuffer copy = new TextBuffer(name, 1);
        record.refs[2] = copy;
        switch ((byte) record.mode) {
            case 0:
                if (record.ints[3] < 0) {
                    TextBuffer storeName = (TextBuffer) record.refs[2];
                    int recordSize = 0;
                    RecordStore store = null;
                    try {
                        // The size of the newest record (next id minus one) sizes the buffer. Any
                        // failure, including an empty store, leaves recordSize at 0, and then the
                        // stored size stays -1.
                        store = RecordStore.openRecordStore(CommandDispatcher.nameOf(storeName), true);
                        recordSize = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Throwable ignored) {}
                    // The store is closed in its own try, so a failed size query still releases
                    // the handle.
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Throwable ignored) {}
                    if (recordSize > 0) {
                        record.ints[3] = recordSize;
                    }
                }
                record.ints[0] = record.ints[3];
                if (record.ints[0] > 0) {
                    record.refs[0] = new byte[record.ints[0]];
                }
                if ((byte[]) record.refs[0] != null) {
                    byte[] data = CommandDispatcher.loadRecord((TextBuffer) record.refs[2], null, 0, false);
                    record.refs[0] = data;
                    int length;
                    if ((byte[]) record.refs[0] == null) {
                        length = -1;
                    } else {
                        record.ints[0] = ((byte[]) record.refs[0]).length;
                        record.ints[3] = record.ints[0];
                        int[] ints = record.ints;
                        int total = record.ints[0];
                        ints[2] = total;
                        int header = headerSize();
                        record.ints[1] = header;
                        length = total;
                    }
                    if (length != -1) {
                        int valid;
                        // A record no larger than its header has no body to check and is marked
                        // invalid. Otherwise the first int at offset 0 must equal the checksum of
                        // the bytes after the header.
                        if (record.ints[3] > headerSize()) {
                            // compare the checksum of the body with the one stored in the header
                            int sum = (int) checksum((byte[]) record.refs[0], headerSize(), record.ints[2] - headerSize());
                            // The read cursor is moved to 0 only to read the stored checksum, then
                            // put back after the header so later reads start at the body.
                            record.ints[1] = 0;
                            int stored = readInt(record);
                            int header = headerSize();
                            record.ints[1] = header;
                            if (sum == stored) {
                                valid = 1;
                            } else {
                                valid = 0;
                            }
                        } else {
                            valid = 0;
                        }
                        record.state = (short) valid;
                        return;
                    }
                }
                // State 0 means no usable record: nothing was stored, the load returned null, or
                // the checksum did not match.
                record.state = 0;
                return;
            case 1:
            case 2:
                {
                    int header = headerSize();
                    record.ints[0] = size + header;
                    record.refs[0] = new byte[record.ints[0]];
                    record.ints[3] = header;
                    record.ints[1] = header;
                    record.ints[2] = header;
                    record.state = 1;
                    break;
                }
            default:
                break;
        }
    }

    public static void drawLots(Layer target, int offsetX, int offsetY, byte category, Node2 view) {
        Node2 lots = (Node2) CommandDispatcher.getCityMap(getWorld()).refs[5];
        for (int index = 0; index < lots.ints[3]; index++) {
            LotInfo info = ((Lot[]) lots.refs[0])[index].info;
            int lotCategory;
            // Categories: 2 is the lot info's own category 2, 1 is a lot at stage 0 or 3, and 0 is
            // every other stage. Only lots whose category matches the requested one are drawn in
            // this pass.
            if (info.category != 2) {
                byte stage = info.lot.stage;
                if (stage != 0 && stage != 3) {
                    lotCategory = 0;
                } else {
                    lotCategory = 1;
                }
            } else {
                lotCategory = 2;
            }
            if (category == lotCategory && isVisible(info)) {
                Node2 canvas = (Node2) view.refs[1];
                int x = info.posX - offsetX;
                int y = info.posY - offsetY;
                Layer sprites = (Layer) info.node.refs[3];
                int overlay;
                if (info.category != 2) {
                    overlay = 0;
                } else {
                    overlay = 1;
                }
                // Category-2 lots get the last frame of their sprite set drawn first as an
                // underlay.
                if (overlay != 0) {
                    drawSprite(target, sprites, sprites.frameCount() - 1, x, y, canvas);
                }
                int frame;
                if (info.category != 1) {
                    frame = info.node.ints[0];
                } else {
                    // A category-1 frame is the stage times two, shifted by one while a mode 1 or
                    // 2 task runs: +1 for mode 1, -1 for mode 2. Stage 0 with mode 2 would give -1
                    // and wraps to frame 7, for example.
                    frame = info.lot.stage * 2;
                    Lot lot = info.lot;
                    if (lot.task != null && ((byte) lot.task.mode == 1 || (byte) lot.task.mode == 2)) {
                        int delta;
                        if (lot.task != null && (byte) lot.task.mode == 2) {
                            delta = -1;
                        } else {
                            delta = 1;
                        }
                        frame += delta;
                        if (frame < 0) {
                            frame = 7;
                        }
                    }
                }
                drawSprite(target, sprites, frame, x, y, canvas);
            }
        }
    }

    /**
     * Loader states: 1 selects the entry, then 2 if it is cached or 3 if not. State 3 reads the
     * header and goes to 4, 4 reads all values and goes to 6. Several states can pass in one call.
     */
    public static void load(Node2 loader) {
        Node2 source = (Node2) loader.refs[0];
        CommandDispatcher.prepare(source);
        Node2 stream = (Node2) source.refs[0];
        if ((byte) loader.state == 1) {
            selectEntry(((int[]) source.refs[2])[loader.mode], stream);
        }
        loader.refs[1] = stream;
        if ((byte) loader.state == 1) {
            int next;
            if (CommandDispatcher.isCached(loader)) {
                next = 2;
            } else {
                next = 3;
            }
            loader.state = (short) next;
        }
        // count is set only while in state 3. Entering with state 4 already set therefore reads no
        // values in this call.
        int count = 0;
        if ((byte) loader.state == 3) {
            // The header order is a count of entries to skip, then the value count, then the
            // extra-slot count. Each read moves the loader cursor, so this order must match the
            // stored data.
            int skipped = readInt(loader);
            for (int i = 0; i < skipped; i++) {
                CommandDispatcher.skipEntry(loader);
            }
            int total = readInt(loader);
            count = total;
            loader.ints[3] = total;
            loader.refs[3] = new Object[total];
            int extra = readInt(loader);
            loader.ints[4] = extra;
            loader.refs[4] = new Object[loader.ints[4]];
            loader.ints[2] = 0;
            loader.ints[0] = 0;
            loader.state = 4;
        }
        if ((byte) loader.state == 4) {
            while (loader.ints[0] < count) {
                ((Object[]) loader.refs[3])[loader.ints[0]] = CommandDispatcher.readValue((byte) 0, true, true, loader);
                loader.ints[0] = loader.ints[0] + 1;
            }
            loader.ints[1] = 0;
            // The extra slots are dropped once loading finishes, and the stream reference is
            // cleared after every call.
            loader.refs[4] = null;
            loader.state = 6;
        }
        loader.refs[1] = null;
        if (ready) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Returns null when count is 0 or less. Each part is a run of non-delimiters with its spaces
     * trimmed. Stops once only delimiters remain, so unused slots stay null. More words than count
     * overflow the array.
     */
    public static TextBuffer[] splitText(Node2 reader, int count, Node2 owner) {
        TextBuffer[] parts = null;
        if (count > 0) {
            parts = new TextBuffer[count];
            TextBuffer word = new TextBuffer(1);
            int partIndex = 0;
            while (true) {
                // look ahead for any non-delimiter character before the end of the text
                int hasMore;
                // Character 0 ends the text. Checking this first keeps a trailing run of
                // delimiters from producing an empty part.
                if (((TextBuffer) reader.refs[1]).chars[reader.ints[0]] != 0) {
                    int pos = reader.ints[0];
                    while (true) {
                        if (((TextBuffer) reader.refs[1]).chars[pos] == 0) {
                            hasMore = 0;
                            break;
                        }
                        if (!isDelimiter(((TextBuffer) reader.refs[1]).chars[pos], reader)) {
                            hasMore = 1;
                            break;
                        }
                        pos++;
                    }
                } else {
                    hasMore = 0;
                }
                if (hasMore == 0) {
                    return parts;
                }
                TextBuffer current = new TextBuffer(1);
                int end = CommandDispatcher.length(((TextBuffer) reader.refs[1]).chars);
                while (reader.ints[0] < end) {
                    TextBuffer text = (TextBuffer) reader.refs[1];
                    int[] ints = reader.ints;
                    int pos = reader.ints[0];
                    ints[0] = pos + 1;
                    short ch = text.chars[pos];
                    if (!isDelimiter(ch, reader)) {
                        appendChar(CommandDispatcher.toChar(ch), current);
                        continue;
                    }
                    // Leading delimiters are skipped. A delimiter ends the word only once at least
                    // one character has been collected.
                    if (CommandDispatcher.length(current.chars) > 0) {
                        break;
                    }
                }
                TextBuffer trimmed = new TextBuffer(current, 1);
                while (CommandDispatcher.length(trimmed.chars) > 0 && trimmed.chars[0] == 32) {
                    deleteChars(0, 1, trimmed);
                }
                for (int last = CommandDispatcher.length(trimmed.chars) - 1; last >= 0 && trimmed.chars[last] == 32; last = CommandDispatcher.length(trimmed.chars) - 1) {
                    deleteChars(last, 1, trimmed);
                }
                assign(trimmed, word);
                parts[partIndex++] = new TextBuffer(word, 1);
            }
        }
        return parts;
    }

    private static void syncProperty(int property, boolean apply, Node2 source, Node2 widget) {
        if (apply) {
            short first = 0;
            short second = 0;
            if (property == 1 || property == 2 || property == 3) {
                int[] values = (int[]) source.refs[1];
                short value;
                // A nonzero source state adds the offsets in values[4] and values[5] to the base
                // pair in values[0] and values[1].
                if ((byte) source.state != 0) {
                    value = (short) (values[0] + values[4]);
                } else {
                    value = (short) values[0];
                }
                first = value;
                int[] values2 = (int[]) source.refs[1];
                if ((byte) source.state != 0) {
                    second = (short) (values2[1] + values2[5]);
                } else {
                    second = (short) values2[1];
                }
            }
            switch (property) {
                case 1:
                    CommandDispatcher.setPosition(first, second, widget);
                    return;
                case 2:
                    setSize(first, second, widget);
                    return;
                case 3:
                    // Property 3 resizes around the widget's current centre. For example x 10,
                    // width 40 and new width 20 give a new x of 10+20-10 = 20.
                    CommandDispatcher.setBounds((short) (CommandDispatcher.getX(widget) + (CommandDispatcher.getWidth(widget) >> 1) - (first >> 1)),
                            (short) (CommandDispatcher.getY(widget) + (getHeight(widget) >> 1) - (second >> 1)), first, second, widget);
                    return;
                case 4:
                    {
                        short[] bounds = getBounds(source);
                        CommandDispatcher.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], widget);
                        return;
                    }
                case 5:
                    {
                        int[] values = (int[]) source.refs[1];
                        int value;
                        if ((byte) source.state != 0) {
                            value = values[0] + values[4];
                        } else {
                            value = values[0];
                        }
                        boolean toggled;
                        if ((value & 1) != 0) {
                            toggled = true;
                        } else {
                            toggled = false;
                        }
                        setToggle(toggled, widget);
                        return;
                    }
                default:
                    return;
            }
        }
        // With apply false the widget's current values are written back into source. Property 5
        // stores the toggle as 0 or 1 in the offset slot values[4].
        switch (property) {
            case 1:
                storePair(widget.attrs[0], widget.attrs[1], source);
                return;
            case 2:
            case 3:
                storePair(widget.attrs[2], widget.mode, source);
                return;
            case 4:
                CommandDispatcher.storeBounds(widget.attrs[0], widget.attrs[1], widget.attrs[2], widget.mode, source);
                return;
            case 5:
                {
                    boolean toggled = isToggled(widget);
                    int[] values = (int[]) source.refs[1];
                    int value;
                    if (toggled) {
                        value = 1;
                    } else {
                        value = 0;
                    }
                    values[4] = value;
                    return;
                }
            default:
                return;
        }
    }

    public static void updateOverlay(Node2 owner, Node2 panel) {
        // An active owner only repositions the overlay when attrs[9] is set and an overlay exists.
        // An inactive owner hides it unless another item is still active.
        if (owner.attrs[7] != 0) {
            if (owner.attrs[9] != 0 && (Node2) panel.refs[2] != null) {
                CommandDispatcher.link((Node2) null, (Node2) panel.refs[2]);
                short width = CommandDispatcher.fitSize(CommandDispatcher.getWidth(owner), getHeight(owner))[0];
                short height = CommandDispatcher.fitSize(CommandDispatcher.getWidth(owner), getHeight(owner))[1];
                setSize(width, height, childAt(0, (Node2) panel.refs[2]));
                setSize(width, height, (Node2) panel.refs[2]);
                Node2 overlay = (Node2) panel.refs[2];
                CommandDispatcher.link(childAt(0, (Node2) panel.refs[1]), overlay);
                // The overlay is lifted by half the distance between the owner's height and 16.
                // For example a height of 30 lifts it by 7.
                int offset = 16 - getHeight(owner);
                int distance = offset;
                if (offset < 0) {
                    distance = -offset;
                }
                Node2 target = (Node2) panel.refs[2];
                CommandDispatcher.setPosition(CommandDispatcher.getX(owner), (short) (CommandDispatcher.getY(owner) - distance / 2), target);
                CommandDispatcher.show((Node2) panel.refs[2]);
                return;
            }
        } else if (CommandDispatcher.isShown((Node2) panel.refs[2])) {
            // hide the overlay only when no item still needs it
            int hide = 1;
            if ((Node2) panel.refs[1] != null) {
                for (int index = 0; index < ((Node2) panel.refs[1]).ints[1]; index++) {
                    if (itemAt(index, (Node2) panel.refs[1]).attrs[7] != 0) {
                        hide = 0;
                        break;
                    }
                }
            }
            if (hide != 0) {
                CommandDispatcher.link((Node2) null, (Node2) panel.refs[2]);
            }
        }
    }

    private static void setupPanels(Node2 screen) {
        initPanels(screen);
        Node2 items = (Node2) ((Node2) screen.refs[7]).refs[0];
        Node2 slotTwo = (Node2) CommandDispatcher.elementAt(2, items);
        screen.refs[19] = slotTwo;
        Node2 slotThree = (Node2) CommandDispatcher.elementAt(3, items);
        screen.refs[21] = slotThree;
        Node2 slotOne = (Node2) CommandDispatcher.elementAt(1, items);
        screen.refs[23] = slotOne;
        Node2 slotFour = (Node2) CommandDispatcher.elementAt(4, items);
        screen.refs[22] = slotFour;
        // The text and label are chosen by the indices kept in ints[10] and ints[9]. Slots 21 and
        // 22 in refs must already be set before refs[9] is wired to them below.
        setText((TextBuffer) CommandDispatcher.elementAt(screen.ints[10], (Node2) ((Node2) screen.refs[18]).refs[0]), (Node2) screen.refs[14]);
        setLabel((TextBuffer) CommandDispatcher.elementAt(screen.ints[9], (Node2) ((Node2) screen.refs[17]).refs[0]), (Node2) screen.refs[21]);
        Node2 header = (Node2) CommandDispatcher.elementAt(0, (Node2) ((Node2) screen.refs[16]).refs[0]);
        screen.refs[20] = header;
        ((Node2) screen.refs[9]).refs[6] = (Node2) screen.refs[23];
        ((Node2) screen.refs[9]).refs[5] = (Node2) screen.refs[22];
    }
}
