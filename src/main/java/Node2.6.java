import java.io.InputStream;

public class Node2 {
    public Object[] slots;
    public short kind;
    public short[] flags;
    public short flag;
    public short dirty;
    public int[] counters;

    public Node2(int dx, int dy, int w, int h, int frames, int mode) {
        if (mode == 154) {
            BytecodeRewriter.initArrays((short) 154, 13, 0, 11, this);
            CommandDispatcher.initShape(dx, dy, w, h, frames, this);
        } else if (mode == 129) {
            BytecodeRewriter.initArrays((short) 129, 24, 8, 12, this);
            CommandDispatcher.initSprite(dx, dy, w, h, frames, this);
        } else if (mode == 69) {
            BytecodeRewriter.initArrays((short) 69, 13, 0, 11, this);
            CommandDispatcher.initShape(dx, dy, w, h, frames, this);
            flag = 0;
        } else if (mode == 133) {
            BytecodeRewriter.initArrays((short) 133, 29, 8, 11, this);
            CommandDispatcher.initSprite(dx, dy, w, h, frames, this);
        } else {
            BytecodeRewriter.initArrays((short) 96, 24, 8, 11, this);
            CommandDispatcher.initSprite(dx, dy, w, h, frames, this);
        }
    }

    public Node2(int cx, int cy, int w, Descriptor d0) {
        BytecodeRewriter.initArrays((short) 131, 3, 0, 5, this);
        counters[2] = cx;
        counters[3] = cy;
        counters[1] = w;
        slots[1] = d0;
        if (d0.type == 5) {
            dirty = 1;
            // Types 5 and 6 start with counters[0] equal to w and are marked dirty. Type 6 also
            // sets flag and counters[4]=350.
            counters[0] = counters[1];
        } else if (d0.type == 6) {
            dirty = 1;
            flag = 1;
            counters[0] = counters[1];
            counters[4] = 350;
        }
    }

    public Node2(int x, int y, int width, int height, int iw, int ih, int tpr, int tpc) {
        BytecodeRewriter.initArrays((short) 77, 11, 0, 12, this);
        BytecodeRewriter.setPosition(x, y, this);
        flag = 1;
        counters[11] = width;
        counters[8] = height;
        counters[9] = iw;
        counters[6] = tpr;
        counters[10] = ih;
        counters[7] = tpc;
        // The panel and toggle children are stored before addChild, so slots[10] and slots[9] are
        // set when they are attached.
        Node2 panel = new Node2(true, true);
        slots[10] = panel;
        CommandDispatcher.addChild((Node2) slots[10], this);
        Node2 toggle = new Node2(false, 0);
        slots[9] = toggle;
        CommandDispatcher.addChild((Node2) slots[9], this);
    }

    public Node2(ShapeData shape, int mode) {
        if (mode != 7) {
            BytecodeRewriter.initArrays((short) 11, 3, 0, 5, this);
            slots[0] = new byte[4];
            slots[1] = new ShapeData(1);
            ShapeData target = (ShapeData) slots[1];
            ShapeData tinted = BytecodeRewriter.combine(shape, CommandDispatcher.shapeFor((short) 47));
            BytecodeRewriter.copyShape(BytecodeRewriter.combine(CommandDispatcher.shapeFor((short) 46), tinted), target);

            BytecodeRewriter.openStream(0, this);
            // openStream leaves slots[2] null when there is nothing to load. In that case the node
            // keeps its default counters and finishLoad is never called.
            if ((InputStream) slots[2] != null) {
                // 4096 is a provisional length for both counters. It is overwritten with the sizes
                // read from the stream, but only when the stream opened.
                counters[1] = 4096;
                counters[4] = counters[1];

                int soundSize = BytecodeRewriter.readLength(this);
                int fileSize = BytecodeRewriter.readLength(this);

                // Skips the eight bytes just consumed by the two readLength calls, which suggests
                // each call reads four bytes.
                counters[2] = counters[2] + 8;

                // A zero sound size, or one larger than the file, falls back to the whole file
                // size, so counters[3] and counters[4] never exceed counters[1].
                if (soundSize == 0 || fileSize < soundSize) {
                    soundSize = fileSize;
                }

                counters[4] = soundSize;
                counters[1] = fileSize;
                counters[3] = soundSize;

                BytecodeRewriter.finishLoad(0, this);
            }
            return;
        }
        // Mode 7 builds a minimal node with no counters. It only keeps a copy of the shape and
        // registers itself.
        BytecodeRewriter.initArrays((short) 7, 3, 0, 0, this);
        slots[2] = null;
        slots[1] = new ShapeData(shape, 1);
        CommandDispatcher.register(this);
    }

    public void update() {
        // Compares the five tracked values (indices 0 to 4 inclusive) against the copy cached in
        // slots[2] and rewrites only the rows that changed.
        for (int i = 0; i <= 4; i++) {
            int i0 = BytecodeRewriter.valueAt((byte) i, BytecodeRewriter.statsOf(BytecodeRewriter.currentNode()));
            if (i0 == ((int[]) slots[2])[i]) {
                continue;
            }
            Node2 d2 = (Node2) slots[0];
            BytecodeRewriter.setRow((Node2[]) d2.slots[8], (byte) i, CommandDispatcher.lookupSlot((ShapeData) d2.slots[9], i0));
            ((int[]) slots[2])[i] = i0;
        }
        if (kind != 163) {
            CommandDispatcher.updateBudget(this);
        } else {
            BytecodeRewriter.refreshValues(this);
        }
        Node2 d0 = BytecodeRewriter.getCurrentHandler();

        // Percentage computed in 16.16 fixed point, then rounded to an integer
        int levelPart = (100 * BytecodeRewriter.percentOf(CommandDispatcher.currentStats()) << 16) / 9;
        int scorePart = (CommandDispatcher.computeScore(d0) << 16) / 6;
        int bonusPart = scorePart;
        if (BytecodeRewriter.isVehicleType(d0) || (byte) d0.dirty == 6) {
            // 1092266 is about 16.67 in 16.16 fixed point (1092266 / 65536), so vehicle-type
            // handlers, or those whose dirty byte is 6, gain roughly 16.67 points before rounding.
            bonusPart = scorePart + 1092266;
        }
        // Adding 32768 (half of 65536) before the right shift rounds to nearest. The extra <<16
        // >>16 pair keeps only the low 16 bits and sign-extends them, so the result lies in the
        // signed 16-bit range.
        int i0 = levelPart + bonusPart + 32768 >> 16 << 16 >> 16;
        // Clamps at 100. There is no lower clamp, so a negative score can push i0 below zero.
        if (i0 > 100) {
            i0 = 100;
        }
        // Only a changed value reaches setCapacityFromPercent. counters[0] caches the last value
        // that was applied.
        if (i0 != counters[0]) {
            // i0 is already clamped to 100 above, so this second bound is redundant but harmless.
            BytecodeRewriter.setCapacityFromPercent(i0 < 100 ? i0 : 100, (Node2) slots[0]);
            counters[0] = i0;
        }
    }

    public void refresh() {
        ((Node2) slots[0]).run2();
        CommandDispatcher.apply(false, this);
        // Resets counters[1] to 3000 before neighbours and values are refreshed.
        counters[1] = 2000 + 1000;
        BytecodeRewriter.updateNeighbors(this);
        update();
    }

    public void run() {
        if (kind != 163) {
            // counters[0] is the number of actions to run. Kind 163 releases the handler instead.
            for (int i = 0; i < (int) counters[0]; i++) {
                ((Action[]) slots[0])[i].run();
            }
        } else {
            ((Node2) slots[0]).release2();
        }
    }

    public void stop() {
        ((Node2) slots[0]).advance();
    }

    public boolean handlePointer(int px, int py) {
        for (int i = 0; i < counters[0]; i++) {
            if (((Action[]) slots[0])[i].handlePointer(px, py)) {
                return true;
            }
        }
        return false;
    }

    public boolean isActive() {
        // The null check must come first, because isRunning receives slots[0] directly.
        if ((Node2) slots[0] != null && BytecodeRewriter.isRunning((Node2) slots[0])) {
            return true;
        }
        return false;
    }

    public void clear() {
        BytecodeRewriter.clearNode((Node2) slots[0]);
    }

    public Node2(Layer layer, int id) {
        BytecodeRewriter.initArrays((short) 79, 4, 7, 1, this);
        slots[2] = null;
        slots[3] = null;
        Config config = BytecodeRewriter.createConfig();
        slots[1] = config;
        slots[0] = layer;

        slots[2] = new short[64];
        slots[3] = new short[64];
        // Fills two 8x8 tables indexed by i*8+j. For example, at i=1, j=2 the tables hold -8+8=0
        // and -2-16=-18.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                ((short[]) slots[2])[i * 8 + j] = (short) (-i * 8 - -j * 4);
                ((short[]) slots[3])[i * 8 + j] = (short) (-i * 2 + -j * 8);
            }
        }

        flags[4] = 0;
        flags[5] = 0;
        flags[6] = 0;
        flags[3] = 0;
        flags[0] = 0;
        flags[1] = 0;
        flags[2] = 0;
        flag = 0;
    }

    public Node2(int timeout, byte interval) {
        BytecodeRewriter.initArrays((short) 127, 2, 0, 2, this);
        dirty = interval;
        counters[1] = timeout;
    }

    public Node2(ShapeData s0, ShapeData s1, int id) {
        BytecodeRewriter.initArrays((short) 12, 2, 0, 1, this);
        slots[1] = new ShapeData(s0, 1);
        slots[0] = new ShapeData(s1, 1);
    }

    public Node2(ShapeData s0, ShapeData s1, ShapeData s2, ShapeData s3, ShapeData s4, Layer d0, int id) {
        BytecodeRewriter.initArrays((short) 136, 4, 0, 0, this);
        slots[1] = new ShapeData(s0, 1);
        // These two copies are built and then discarded. Only s0, s4 and s2 are kept, in slots 1,
        // 2 and 3.
        new ShapeData(s1, 1);
        slots[2] = new ShapeData(s4, 1);
        new ShapeData(s3, 1);
        slots[3] = new ShapeData(s2, 1);
        slots[0] = d0;
    }

    public boolean hasValue() {
        boolean r0 = false;
        switch (kind) {
            case 8:
            case 10:
            case 21:
            case 32:
            case 40:
            case 43:
            case 51:
            case 53:
            case 63:
            case 86:
            case 130:
            case 155:
            case 163:
            case 177:
            case 184:
            case 193:
                return true;
            case 90:
                // Short-circuit order matters: slots[4] is only dereferenced, and must be
                // non-null, when both flags 9 and 8 are zero.
                if (flags[9] != 0 || flags[8] != 0 || ((Node2) slots[4]).hasValue()) {
                    r0 = true;
                }
                return r0;
            case 114:
                // slots[17] is dereferenced only when slots[12] is null.
                if ((Action) slots[12] == null && ((Node2) slots[17]).hasValue()) {
                    r0 = true;
                }
                return r0;
            case 168:
                // r8 starts as true exactly when counters[0] is not positive, so an empty action
                // list reports a value. Otherwise any child action that has a value makes the
                // result true.
                boolean r8 = r0 == ((int) counters[0] > 0);
                // counters[0] holds the number of valid entries in the Action array in slots[0].
                // Entries past it are never touched.
                for (int _i = 0; _i < (int) counters[0]; ++_i) {
                    r8 |= ((Action[]) slots[0])[_i].hasValue();
                }
                return r8;
            default:
                // For kinds not listed, a value exists only when flag is set and stateOf is
                // anything other than 5.
                if (flag != 0) {
                    if (BytecodeRewriter.stateOf(this) != 5) {
                        r0 = true;
                    }
                }
                return r0;
        }
    }

    public void apply(boolean b0) {
        BytecodeRewriter.setPowered(b0, (Node2) slots[0]);
        BytecodeRewriter.syncFlag(b0, (Node2) slots[0]);
    }

    public Node2(ShapeData s0, Node2[] d0, int i, int i0) {
        BytecodeRewriter.initArrays((short) 26, 2, 0, 2, this);
        slots[0] = null;
        slots[1] = new ShapeData(s0, 1);
        counters[0] = i;
        slots[0] = d0;
    }

    public void prepare() {
        switch (kind) {
            case 8:
            case 10:
            case 21:
            case 32:
            case 40:
            case 43:
            case 51:
            case 53:
            case 63:
            case 86:
            case 130:
            case 155:
            case 163:
            case 177:
            case 184:
            case 193:
                // These kinds need no preparation and match the kinds for which hasValue always
                // returns true.
                return;
            case 22:
            case 165:
                flags[7] = 1;
                return;
            case 90:
                flags[8] = 1;
                if ((Node2) slots[11] != null) {
                    // Kind 90 sets flags[8] first, so a later hasValue on this node reports true,
                    // and then mirrors flags[7] onto slots[11].
                    BytecodeRewriter.syncFlag(flags[7] != 0, (Node2) slots[11]);
                }
                return;
            case 114:
                if ((Node2) slots[10] != null) {
                    ((Node2) slots[10]).prepare();
                }
                return;
            default:
                if (flag != 0) {
                    Node2 _t = (Node2) slots[1];
                    if (_t != null) {
                        _t.prepare();
                    }
                }
        }
    }

    public void release() {
        switch (kind) {
            case 69:
            case 154:
                CommandDispatcher.updateChildren(this);
                BytecodeRewriter.syncFlag(false, (Node2) slots[12]);
                return;
            case 74:
            case 104:
            case 110:
            case 125:
            case 142:
            case 149:
            case 156:
                return;
            case 75:
                if ((Node2) slots[22] != null) {
                    Node2 _t0 = (Node2) slots[22];
                    // Detaches each of the three linked nodes by clearing slot 0 and marking
                    // counters[0] as -1 before the children are updated.
                    _t0.slots[0] = null;
                    _t0.counters[0] = -1;
                }
                if ((Node2) slots[24] != null) {
                    Node2 _t1 = (Node2) slots[24];
                    _t1.slots[0] = null;
                    _t1.counters[0] = -1;
                }
                if ((Node2) slots[23] != null) {
                    Node2 _t2 = (Node2) slots[23];
                    _t2.slots[0] = null;
                    _t2.counters[0] = -1;
                }
                CommandDispatcher.updateChildren(this);
                return;
            case 80:
                CommandDispatcher.updateChildren(this);
                // slots[9] must be non-null here, and its slots[2] is walked with a null parent.
                CommandDispatcher.walkNode((Node2) null, (Node2) ((Node2) slots[9]).slots[2]);
                return;
            case 92:
            case 96:
            case 129:
            case 133:
            case 146:
            case 152:
                {
                    Node2 owner = (Node2) slots[9];
                    // Slot resetting happens only when the owner has kind 0. Any other owner
                    // leaves this node untouched.
                    if (owner.kind != 0) {
                        return;
                    }
                    BytecodeRewriter.resetSlotsB(owner);
                    return;
                }
            default:
                CommandDispatcher.updateChildren(this);
        }
    }

    public void createChild() {
        switch (kind) {
            case 69:
                slots[1] = new Node2(19);
                return;
            case 40:
            case 43:
            case 53:
            case 114:
            case 130:
            case 155:
            case 177:
            case 184:
                slots[1] = new Node2(46);
                return;
            case 76:
                slots[1] = new Node2((Node2) slots[11], 22);
                return;
            default:
                slots[1] = new Node2(165);
        }
    }

    public boolean accepts(int key) {
        switch (kind) {
            case 35:
                {
                    boolean reactivate = false;
                    // Key -35 re-activates the root target only when input is not blocked. That
                    // check runs before isKeyAllowed, so the key handling cannot change the
                    // outcome.
                    if (key == -35) {
                        reactivate = !BytecodeRewriter.isInputBlocked();
                    }
                    boolean handled = BytecodeRewriter.isKeyAllowed(key);
                    Node2 target = (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[9];
                    if (reactivate) {
                        BytecodeRewriter.activate(1, false, target);
                    }
                    return handled;
                }
            case 40:
            case 43:
            case 53:
            case 155:
            case 184:
                return BytecodeRewriter.isKeyAllowed(key);
            case 69:
                {
                    boolean handled = BytecodeRewriter.isKeyAllowed(key);
                    // Keys -35 and -36 are answered as if key -56 had been pressed.
                    if (key == -35 || key == -36) {
                        handled = BytecodeRewriter.isKeyAllowed(-56);
                    }
                    return handled;
                }
            case 75:
                {
                    boolean consumed = false;
                    if (key == 11) {
                        Node2 h0 = BytecodeRewriter.currentNode();
                        Node2 d2 = BytecodeRewriter.linkedNode(BytecodeRewriter.currentNode());
                        Pair pr = (Pair) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[11];
                        boolean flag1 = true;
                        consumed = true;
                        // counters[7] selects the index that is resolved against the linked node
                        // d2.
                        int i = BytecodeRewriter.resolveIndex(counters[7], d2);
                        if (CommandDispatcher.isFixed(d2)) {
                            h0.counters[0] = i;
                            BytecodeRewriter.post(-48, pr);
                        } else if (CommandDispatcher.isValidIndex(i, d2) && !((boolean[]) d2.slots[1])[i]) {
                            h0.counters[0] = i;
                            int j = CommandDispatcher.selectedIndex(h0);
                            if (CommandDispatcher.isHintMode()) {
                                // In hint mode, post -50 when the selection matches an unmarked
                                // index, post 8 for a different unmarked selection other than 9,
                                // and post -48 otherwise.
                                if (j == i && !((boolean[]) d2.slots[0])[j]) {
                                    BytecodeRewriter.post(-50, pr);
                                } else if (j != 9 && !((boolean[]) d2.slots[0])[j]) {
                                    BytecodeRewriter.post(8, pr);
                                } else {
                                    BytecodeRewriter.post(-48, pr);
                                }
                            } else {
                                BytecodeRewriter.post(-48, pr);
                            }
                        } else {
                            BytecodeRewriter.activate(1, false, (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[9]);
                            flag1 = false;
                        }
                        if (flag1) {
                            BytecodeRewriter.refreshNode(CommandDispatcher.getRoot());
                        }
                    }
                    // Key 11 always counts as consumed, whatever the branch outcome. Other keys
                    // fall through to the general key check.
                    if (!consumed && !BytecodeRewriter.isKeyAllowed(key)) {
                        return false;
                    }
                    return true;
                }
            case 80:
                {
                    boolean handled = false;
                    Node2 first = (Node2) CommandDispatcher.childAt(5, (Node2) slots[4]);
                    Node2 second = (Node2) CommandDispatcher.childAt(6, (Node2) slots[4]);
                    // Key 0 is never treated as a shortcut, so children whose flags[10] byte is
                    // zero cannot match it.
                    if (key != 0 && (key == -32 || key == (byte) first.flags[10] || key == (byte) second.flags[10])) {
                        ShapeData shape = (ShapeData) ((Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[13]).slots[0];
                        BytecodeRewriter.copyShape((ShapeData) ((Node2[]) slots[11])[((Node2) slots[13]).counters[2]].slots[1], shape);
                        // The follow-up key is looked up only when slots[12] has entries. With
                        // none, the shortcut returns false after copying the shape.
                        if (((Node2) slots[12]).counters[1] > 0) {
                            handled = BytecodeRewriter.isKeyAllowed((byte) BytecodeRewriter.entryAt(((Node2) slots[12]).counters[2], (Node2) slots[12]).flags[10]);
                        }
                    } else {
                        handled = BytecodeRewriter.isKeyAllowed(key);
                    }
                    return handled;
                }
            case 114:
                {
                    // The three sub-actions are tried in order and the first one that accepts
                    // wins. Null entries are skipped.
                    boolean handled = ((Action) slots[13] != null && ((Action) slots[13]).accepts(key))
                            || ((Action) slots[14] != null && ((Action) slots[14]).accepts(key))
                            || ((Action) slots[15] != null && ((Action) slots[15]).accepts(key));
                    if (!handled) {
                        switch (key) {
                            case 2:
                                {
                                    CommandDispatcher.dismiss(this);
                                    byte state = BytecodeRewriter.checkState(false, (Node2) slots[9]);
                                    // State 2 records no result. State 0 maps to result 5 and any
                                    // other state to result 4.
                                    if (state != 2) {
                                        CommandDispatcher.setResult(state == 0 ? 5 : 4, this);
                                    }
                                    BytecodeRewriter.resetState(false, false, false, this);
                                    break;
                                }
                            case 4:
                                CommandDispatcher.dismiss(this);
                                CommandDispatcher.setMode((byte) 0, this);
                                break;
                            case 5:
                                {
                                    CommandDispatcher.dismiss(this);
                                    Node2 owner = (Node2) slots[9];
                                    Config config = CommandDispatcher.configOf((Node2) owner.slots[4]);
                                    Descriptor descriptor = config.descriptor;
                                    config.descriptor = descriptor;
                                    config.primary = descriptor.primary;
                                    config.secondary = descriptor.secondary;
                                    config.state = 2;
                                    BytecodeRewriter.setStage((byte) 5, (Node2) owner.slots[6]);
                                    BytecodeRewriter.openScreen((byte) 0, null, this);
                                    break;
                                }
                            case 6:
                                {
                                    Node2 task = (Node2) ((Node2) slots[9]).slots[3];
                                    task.flag = 0;
                                    task.dirty = 0;
                                    // Spins synchronously in steps of 2000 until the task reports
                                    // done. The task's flag and dirty are cleared during the loop
                                    // and flag is set again afterwards.
                                    while (!BytecodeRewriter.isDone(task)) {
                                        CommandDispatcher.step(2000, task);
                                    }
                                    task.flag = 1;
                                    break;
                                }
                            case 7:
                                CommandDispatcher.dismiss(this);
                                // The node in slots[1] is closed only when counters[1] is not 24.
                                if (24 != counters[1]) {
                                    BytecodeRewriter.close((Node2) slots[1]);
                                }
                                counters[3] = 6;
                                BytecodeRewriter.syncFlag(true, (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[6]);
                                dirty = 1;
                                break;
                            default:
                                handled = CommandDispatcher.handleDefault(this);
                                break;
                        }
                    }
                    // finishInput runs for every key, whether or not it was handled.
                    CommandDispatcher.finishInput(this);
                    if (!handled && !BytecodeRewriter.isKeyAllowed(key)) {
                        return false;
                    }
                    return true;
                }
            case 169:
                {
                    boolean handled = BytecodeRewriter.isKeyAllowed(key);
                    // Unhandled keys from -90 to -64 inclusive are mapped to a value, pushed and
                    // applied, then answered as key -56.
                    if (!handled && key <= -64 && key >= -90) {
                        Node2 root = CommandDispatcher.getRoot();
                        BytecodeRewriter.refreshNode(root);
                        short value = (short) BytecodeRewriter.mapKey(key);
                        CommandDispatcher.pushValue(value);
                        CommandDispatcher.applyValue(value);
                        handled = BytecodeRewriter.isKeyAllowed(-56);
                    }
                    return handled;
                }
            case 177:
                {
                    boolean consumed = (Action) slots[11] != null && ((Action) slots[11]).accepts(key);
                    if (!consumed && !BytecodeRewriter.isKeyAllowed(key)) {
                        return false;
                    }
                    return true;
                }
            default:
                return BytecodeRewriter.isKeyAllowed(key);
        }
    }

    public Node2(int col, int row, int size, int mode) {
        // All three modes share the same layout. Only the kind passed to initArrays differs.
        if (mode == 155) {
            BytecodeRewriter.initArrays((short) 155, 8, 0, 8, this);
            CommandDispatcher.initTable(col, row, this);
            counters[6] = size;
            counters[5] = 1;
        } else if (mode == 184) {
            BytecodeRewriter.initArrays((short) 184, 8, 0, 8, this);
            CommandDispatcher.initTable(col, row, this);
            counters[6] = size;
            counters[5] = 1;
        } else {
            BytecodeRewriter.initArrays((short) 40, 8, 0, 8, this);
            CommandDispatcher.initTable(col, row, this);
            counters[6] = size;
            counters[5] = 1;
        }
    }

    public Node2(byte variant, boolean enabled, int mode) {
        if (mode != 156) {
            BytecodeRewriter.initArrays((short) 142, 20, 9, 3, this);
            // The non-156 variant allocates three ten-entry node arrays in slots 14, 19 and 17 and
            // sets counters[2] to 5.
            CommandDispatcher.initMenu(variant, enabled, 5013657, this);
            slots[14] = null;
            slots[19] = null;
            slots[17] = null;
            slots[14] = new Node2[10];
            slots[19] = new Node2[10];
            slots[17] = new Node2[10];
            counters[2] = 5;
            return;
        }
        BytecodeRewriter.initArrays((short) 156, 14, 9, 2, this);
        CommandDispatcher.initMenu(variant, enabled, 4980888, this);
    }

    public Node2(boolean enabled, int mode) {
        if (mode != 171) {
            BytecodeRewriter.initArrays((short) 0, 7, 0, 0, this);
            CommandDispatcher.initPanel(enabled, this);
            return;
        }
        BytecodeRewriter.initArrays((short) 171, 7, 11, 4, this);
        BytecodeRewriter.initToggle(enabled, this);
    }

    public Node2(boolean first, boolean second, boolean third) {
        BytecodeRewriter.initArrays((short) 110, 12, 10, 2, this);
        BytecodeRewriter.setColor(4751505, this);
        slots[10] = null;
        slots[10] = new Node2[8];
        flags[7] = (short) (first ? 1 : 0);
        flags[8] = (short) (second ? 1 : 0);
        flags[9] = (short) (third ? 1 : 0);
    }

    public Node2(ShapeData shape, byte style, int value) {
        BytecodeRewriter.initArrays((short) 157, 3, 0, 4, this);
        BytecodeRewriter.initText(shape, style, value, true, this);
    }

    public Node2(boolean visible, boolean active) {
        BytecodeRewriter.initArrays((short) 103, 9, 0, 2, this);
        slots[3] = null;
        flag = (short) (visible ? 1 : 0);
        dirty = (short) (active ? 1 : 0);
        counters[1] = 0;
    }

    public Node2(short first, short second, byte state, byte enabled) {
        BytecodeRewriter.initArrays((short) 162, 1, 2, 0, this);
        flags[0] = first;
        flags[1] = second;
        dirty = state;
        flag = enabled;
    }

    public Node2(int cx, int cy, Descriptor descriptor) {
        BytecodeRewriter.initArrays((short) 181, 4, 0, 6, this);
        slots[3] = null;
        counters[3] = cx;
        counters[4] = cy;
        // Minus one in counters[1] and counters[2] means no cell has been chosen yet.
        counters[1] = -1;
        counters[2] = -1;
        // Allocates two ints per cell of a square grid, so a size of 4 gives 4*4*2 = 32 entries.
        int[] cells = new int[BytecodeRewriter.sizeOf(descriptor) * BytecodeRewriter.sizeOf(descriptor) * 2];
        slots[3] = cells;
        slots[1] = descriptor;
    }

    public Node2(int x, int y, boolean enabled) {
        BytecodeRewriter.initArrays((short) 75, 30, 4, 8, this);
        BytecodeRewriter.placeAt(x, y, this);
        slots[16] = null;
        slots[15] = null;
        slots[10] = null;
        slots[27] = null;
        slots[28] = null;
        slots[17] = null;
        Node2 toggle = new Node2(false, 0);
        slots[11] = toggle;
        Node2 child = new Node2(148);
        slots[12] = child;
        Node2 panel = new Node2(true, true);
        slots[19] = panel;
        slots[16] = new ShapeData[3];
        slots[15] = new Texture[3];
        slots[10] = new byte[12][];
        slots[27] = new int[3];
        slots[28] = new int[3];
        flags[1] = (short) (enabled ? 1 : 0);
        flags[2] = 1;
        counters[7] = 0;
        slots[17] = new ShapeData[3];
        // The children are attached in the order panel, toggle, then child. The order of addChild
        // may affect child ordering.
        CommandDispatcher.addChild((Node2) slots[19], this);
        CommandDispatcher.addChild((Node2) slots[11], this);
        CommandDispatcher.addChild((Node2) slots[12], this);
    }

    public Node2(Node2 parent, Style style, ShapeData shape, short left, short top, short width, short height, byte layer) {
        BytecodeRewriter.initArrays((short) 191, 6, 9, 1, this);
        BytecodeRewriter.resetNode(this);
        flags[7] = 1;
        CommandDispatcher.walkNode(parent, this);
        CommandDispatcher.setBounds(left, top, width, height, this);
        BytecodeRewriter.applyStyle(style, this);
        BytecodeRewriter.setShape(shape, this);
        // Invalidates only when the layer actually changes, so repeated construction with the same
        // layer avoids a redraw.
        if ((byte) flags[5] != layer) {
            flags[5] = layer;
            BytecodeRewriter.invalidate(this);
        }
    }
}
