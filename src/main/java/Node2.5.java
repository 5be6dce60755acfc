public class Node2 {
    public Object[] slots;
    public int[] counters;
    public short kind;
    public short flag;
    public short[] flags;
    public short dirty;

    /**
     * Dispatches on kind. Each case fills or refreshes particular slots of this node, and kinds
     * with no case of their own fall through to refreshState.
     */
    public void advance() {
        switch (kind) {
            case 104: {
                CommandDispatcher.initSlots2(this);
                // the tier (0, 2 or anything else) picks one of three node variants
                int tier = CommandDispatcher.getTier(BytecodeRewriter.getActiveChild(BytecodeRewriter.getCurrentView()));
                int nodeId = 0;
                switch (tier) {
                    case 0: {
                        nodeId = -2140045291;
                        break;
                    }
                    case 2: {
                        nodeId = -2139717609;
                        break;
                    }
                    default: {
                        nodeId = -2139881450;
                        break;
                    }
                }
                Node2 primary = CommandDispatcher.buildNode(nodeId);
                slots[23] = primary;
                Node2 secondary = null;
                switch (tier) {
                    case 0: {
                        secondary = CommandDispatcher.buildNode(589842);
                        break;
                    }
                    case 2: {
                        secondary = CommandDispatcher.buildNode(655380);
                        break;
                    }
                    default: {
                        secondary = CommandDispatcher.buildNode(622611);
                        break;
                    }
                }
                slots[22] = secondary;
                return;
            }
            case 42: {
                Node2 child = CommandDispatcher.buildNode(4817043);
                slots[0] = child;
                return;
            }
            case 129:
            case 149: {
                CommandDispatcher.initSlots2(this);
                return;
            }
            case 152: {
                CommandDispatcher.initSlots2(this);
                int nodeId = 0;
                switch (CommandDispatcher.getTier(BytecodeRewriter.getActiveChild(BytecodeRewriter.getCurrentView()))) {
                    case 0: {
                        nodeId = -2140045291;
                        break;
                    }
                    case 2: {
                        nodeId = -2139717609;
                        break;
                    }
                    default: {
                        nodeId = -2139881450;
                        break;
                    }
                }
                Node2 child = CommandDispatcher.buildNode(nodeId);
                slots[25] = child;
                return;
            }
            case 114: {
                Node2 main = CommandDispatcher.getMainNode();
                // The panel is taken from slot 6 of the current view. It must be non-null, and so
                // must its slot 3, whatever state slot 5 is in.
                Node2 panel = (Node2) BytecodeRewriter.getCurrentView().slots[6];
                // Slots 4 and 2 are released only while slot 5 is set. Slots 1, 7 and 5 are
                // released as well only when panel.flag is non-zero.
                if ((Node2) panel.slots[5] != null) {
                    ((Node2) panel.slots[4]).release2();
                    ((Node2) panel.slots[2]).release2();
                    if (panel.flag != 0) {
                        ((Node2) panel.slots[1]).release2();
                        panel.slots[1] = null;
                        ((Node2) panel.slots[7]).release2();
                        panel.slots[7] = null;
                        ((Node2) panel.slots[5]).release2();
                        panel.slots[5] = null;
                    }
                }
                // Slots 1, 7 and 5 are cleared here on every path, including when they were never
                // released above, so the panel is always left without them.
                BytecodeRewriter.removeFromMenu((Node2) panel.slots[3]);
                panel.slots[1] = null;
                panel.slots[7] = null;
                panel.slots[5] = null;
                panel.flags[1] = 0;
                Node2 created = null;
                switch (CommandDispatcher.getTier(BytecodeRewriter.getActiveChild(BytecodeRewriter.getCurrentView()))) {
                    case 0: {
                        created = CommandDispatcher.buildNode(262152);
                        break;
                    }
                    case 2: {
                        created = CommandDispatcher.buildNode(327690);
                        break;
                    }
                    default: {
                        created = CommandDispatcher.buildNode(294921);
                        break;
                    }
                }
                // Slot 16 must be stored before linkNodes reads it back. The main node's slot 10
                // must hold a node whose slot 9 is the link target.
                slots[16] = created;
                BytecodeRewriter.linkNodes((Node2) slots[16], (Node2) ((Node2) main.slots[10]).slots[9]);
                ((Node2) slots[10]).advance();
                Node2 content = (Node2) slots[10];
                BytecodeRewriter.applySettings(CommandDispatcher.getSettings(main), content);
                BytecodeRewriter.attach(this, (Node2) slots[10]);
                ((Node2) slots[8]).stop();
                // The reset runs only after slot 8 has been stopped, so it always follows the
                // content attach.
                CommandDispatcher.resetNode(this);
                return;
            }
            case 142:
            case 96:
            case 125:
            case 133:
            case 146:
            case 74:
            case 110:
            case 156: {
                CommandDispatcher.initSlots2(this);
                return;
            }
            case 92: {
                CommandDispatcher.initSlots2(this);
                // The child id is resolved from getFirstSlot at call time, not from a fixed
                // constant.
                Node2 child = CommandDispatcher.buildNode(CommandDispatcher.resolveId(CommandDispatcher.getFirstSlot()));
                slots[18] = child;
                return;
            }
            case 53: {
                CommandDispatcher.resetNode(this);
                return;
            }
            case 116: {
                Node2 child = CommandDispatcher.buildNode(1802295);
                slots[5] = child;
                return;
            }
            case 9:
            case 148:
            case 178: {
                return;
            }
            case 51: {
                // Each child is advanced only while it is not yet settled. Slots 0, 4, 1 and 3 may
                // be null and are then skipped.
                if ((Node2) slots[0] != null && !BytecodeRewriter.isSettled((Node2) slots[0])) {
                    ((Node2) slots[0]).advance();
                }
                if ((Node2) slots[4] != null && !BytecodeRewriter.isSettled((Node2) slots[4])) {
                    ((Node2) slots[4]).advance();
                }
                // Slot 5 has no null check, so kind 51 requires slot 5 to be set. It is advanced
                // in the same order as the others: after 0 and 4, before 1 and 3.
                if (!BytecodeRewriter.isSettled((Node2) slots[5])) {
                    ((Node2) slots[5]).advance();
                }
                if ((Node2) slots[1] != null && !BytecodeRewriter.isSettled((Node2) slots[1])) {
                    ((Node2) slots[1]).advance();
                }
                if ((Node2) slots[3] != null && !BytecodeRewriter.isSettled((Node2) slots[3])) {
                    ((Node2) slots[3]).advance();
                }
                // This showing step runs on every call, even when no child needed advancing. Slot
                // 2 is finalized last.
                BytecodeRewriter.setShown(true, (Node2) ((Node2) CommandDispatcher.getMainNode().slots[10]).slots[6]);
                BytecodeRewriter.finalizeNode((Node2) slots[2]);
                return;
            }
            case 175: {
                ((Node2) slots[5]).advance();
                return;
            }
            case 25: {
                Node2 child = CommandDispatcher.buildNode(4751505);
                slots[10] = child;
                return;
            }
            case 131:
            case 181: {
                Node2 child = CommandDispatcher.buildNode(425997);
                slots[2] = child;
                return;
            }
            case 20: {
                // Each task is activated only if it is not already active, so repeated calls do
                // not activate it twice.
                if (!BytecodeRewriter.isTaskActive((Task) slots[1])) {
                    BytecodeRewriter.activateTask((Task) slots[1]);
                }
                if (!BytecodeRewriter.isTaskActive((Task) slots[2])) {
                    BytecodeRewriter.activateTask((Task) slots[2]);
                }
                return;
            }
            case 0: {
                Node2 child = CommandDispatcher.buildNode(4948119);
                slots[2] = child;
                return;
            }
            case 113: {
                Node2 child = CommandDispatcher.buildNode(4391046);
                slots[0] = child;
                return;
            }
            case 33: {
                ((Node2) slots[5]).advance();
                Node2 child = CommandDispatcher.buildNode(5177502);
                slots[14] = child;
                return;
            }
            case 64: {
                Node2 child = CommandDispatcher.buildNode(4784274);
                slots[8] = child;
                return;
            }
            case 36: {
                Node2 child = CommandDispatcher.buildNode(4915350);
                slots[0] = child;
                return;
            }
            case 90: {
                ((Node2) slots[5]).advance();
                Node2 tierTarget = (Node2) slots[8];
                BytecodeRewriter.applyTier(CommandDispatcher.getTier(BytecodeRewriter.getActiveChild(BytecodeRewriter.getCurrentView())), tierTarget);
                Node2 holder = (Node2) slots[6];
                BytecodeRewriter.bindChild(BytecodeRewriter.getActiveChild(BytecodeRewriter.getCurrentView()), holder);
                ((Node2) slots[12]).advance();
                Node2 child = CommandDispatcher.buildNode(4751505);
                slots[10] = child;
                return;
            }
            case 119: {
                if ((Node2) slots[2] != null) {
                    ((Node2) slots[2]).advance();
                }
                return;
            }
            case 40:
            case 43:
            case 130:
            case 155:
            case 184: {
                CommandDispatcher.initSlots(this);
                return;
            }
            case 177: {
                // The reset comes first. Slot 13 is then advanced and attached before the
                // tier-dependent node replaces slot 12.
                CommandDispatcher.resetNode(this);
                ((Node2) slots[13]).advance();
                BytecodeRewriter.attach(this, (Node2) slots[13]);
                int nodeId = 0;
                switch (CommandDispatcher.getTier(BytecodeRewriter.getActiveChild(BytecodeRewriter.getCurrentView()))) {
                    case 0: {
                        nodeId = -2140045291;
                        break;
                    }
                    case 2: {
                        nodeId = -2139717609;
                        break;
                    }
                    default: {
                        nodeId = -2139881450;
                        break;
                    }
                }
                Node2 child = CommandDispatcher.buildNode(nodeId);
                slots[12] = child;
                return;
            }
            case 143: {
                BytecodeRewriter.getActiveChild(this).advance();
                return;
            }
            case 3: {
                Node2 child = CommandDispatcher.buildNode(0);
                slots[0] = child;
                return;
            }
            case 103: {
                Node2 first = CommandDispatcher.buildNode(7340256);
                slots[6] = first;
                Node2 second = CommandDispatcher.buildNode(1835064);
                slots[5] = second;
                return;
            }
            case 105: {
                // The child is built only once. While slot 2 is already set, later calls leave it
                // unchanged.
                if ((Node2) slots[2] == null) {
                    Node2 child = null;
                    switch (CommandDispatcher.pickVariant(this)) {
                        case 0: {
                            child = CommandDispatcher.buildNode(491535);
                            break;
                        }
                        case 2: {
                            child = CommandDispatcher.buildNode(557073);
                            break;
                        }
                        default: {
                            child = CommandDispatcher.buildNode(524304);
                            break;
                        }
                    }
                    slots[2] = child;
                }
                return;
            }
            case 4: {
                Node2 child = CommandDispatcher.buildNode(32769);
                slots[3] = child;
                return;
            }
            case 112: {
                CommandDispatcher.refreshState(this);
                Object pending = null;
                int offset = 0;
                // The id is combined from a fixed key and 1. The locals above it take no part in
                // the result.
                Node2 child = CommandDispatcher.buildNode(BytecodeRewriter.combineKeys(1376298, 1));
                slots[11] = child;
                return;
            }
            case 5: {
                Node2 child = CommandDispatcher.buildNode(5144733);
                slots[2] = child;
                return;
            }
            case 127: {
                // The key is combined with counters[1], so the built node depends on that counter
                // at call time.
                Node2 child = CommandDispatcher.buildNode(BytecodeRewriter.combineKeys(4096125, counters[1]));
                slots[0] = child;
                // Slot 1 is read from the child just stored in slot 0, so this line must stay
                // after that assignment.
                slots[1] = (Node2) ((Node2) slots[0]).slots[0];
                return;
            }
            case 144: {
                // counters[5] is passed directly as the node id.
                Node2 child = CommandDispatcher.buildNode(counters[5]);
                slots[1] = child;
                return;
            }
            default: {
                CommandDispatcher.refreshState(this);
            }
        }

    }

    /**
     * Reports whether this node, or a child it delegates to, consumed input i. Some kinds act on
     * the input even when they return false.
     */
    public boolean canHandle(int i) {
        switch (kind) {
            case 112: {
                // For kind 112, inputs 11 and 13 move the index back or forward only while layout
                // 18 of the main node is dirty. Kind 112 still returns false, so the caller keeps
                // processing the input.
                if (((Layout[]) ((Node2) CommandDispatcher.getMainNode().slots[10]).slots[10])[18].dirty) {
                    switch (i) {
                        case 11: {
                            if (kind != 112) {
                                BytecodeRewriter.selectAllNode(this);
                            } else {
                                CommandDispatcher.advanceIndexBack(this);
                            }
                            break;
                        }
                        case 13: {
                            if (kind != 112) {
                                BytecodeRewriter.cycleSelection(this);
                            } else {
                                CommandDispatcher.advanceIndexForward(this);
                            }
                            break;
                        }
                    }
                }
                return false;
            }
            case 177: {
                if (((Node2) slots[14]).canHandle(i)) {
                    return true;
                }
                // When the child in slot 14 does not take the input, slot 13's config is marked
                // stopped before false is returned.
                BytecodeRewriter.markStopped(CommandDispatcher.getConfig((Node2) slots[13]));
                return false;
            }
            case 114: {
                Node2 board = (Node2) slots[9];
                // The board config is marked stopped before any handler is asked, whatever the
                // outcome.
                BytecodeRewriter.markStopped(CommandDispatcher.getConfig((Node2) board.slots[4]));
                // The action in slot 12 is asked first. Because of short-circuit evaluation, slot
                // 17 is consulted only when there is no action or the action declines.
                boolean actionHandled = slots[12] != null && ((Action) slots[12]).canHandle(i);
                boolean handled = actionHandled || (((Node2) slots[17]).canHandle(i));
                // afterInput runs on every path, whether or not the input was handled.
                CommandDispatcher.afterInput(this);
                return handled;
            }
            case 168: {
                // Only the first counters[0] entries of the action array are asked, so counters[0]
                // must not exceed the array length. The first action that accepts stops the loop.
                for (int index = 0; index < counters[0]; ++index) {
                    if (((Action[]) slots[0])[index].canHandle(i)) {
                        return true;
                    }
                }
                return false;
            }
            case 40:
            case 155:
            case 184: {
                return false;
            }
            default: {
                return false;
            }
        }
    }

    public boolean handleInput(int i) {
        switch (kind) {
            case 177: {
                // The child in slot 14 has first claim on the input. Only unclaimed input reaches
                // the switch below.
                if (((Node2) slots[14]).handleInput(i)) {
                    return true;
                }
                boolean handled = true;
                Config config = CommandDispatcher.getConfig((Node2) slots[13]);
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        // Inputs 1 to 4 set the play mode on slot 13's config, unlock slot 13 and
                        // set flag to 1.
                        CommandDispatcher.setPlayMode(CommandDispatcher.encodeInput(i), config);
                        CommandDispatcher.setLocked(false, (Node2) slots[13]);
                        flag = 1;
                        break;
                    }
                    case 5: {
                        Config position = CommandDispatcher.getConfig((Node2) slots[13]);
                        Node2 view = BytecodeRewriter.getActiveChild(BytecodeRewriter.getCurrentView());
                        int col = CommandDispatcher.getX(position);
                        int row = CommandDispatcher.getY(position);
                        // An action is queued only for a position inside the active view, and only
                        // when no action is already pending in slot 11.
                        if (BytecodeRewriter.isInside(col, row, view)) {
                            if (slots[11] == null) {
                                Cell cell = BytecodeRewriter.findCell(col, row, view);
                                // A claimed cell queues nothing, but the break still skips the
                                // marker move below.
                                if (!CommandDispatcher.isClaimed(cell)) {
                                    BytecodeRewriter.signal(24, this);
                                    Action action = new Action(this, (byte) 4, cell, 10);
                                    slots[11] = action;
                                    BytecodeRewriter.addAction((Action) slots[11], (Node2) slots[14]);
                                }
                                break;
                            }
                        }
                        // This is reached when the position is outside the view or an action is
                        // already pending. The marker in slot 8 then moves to slot 13's position
                        // instead.
                        Config target = CommandDispatcher.getConfig((Node2) slots[13]);
                        Node2 marker = (Node2) slots[8];
                        CommandDispatcher.moveTo(CommandDispatcher.getX(target), CommandDispatcher.getY(target), marker);
                        trigger(-45);
                        break;
                    }
                    case 18: {
                        // When flags[8] of slot 13 is non-zero, a step of -1, a duration of 800
                        // and a counter of 4500 are set. Otherwise slot 13 is toggled.
                        if (((Node2) slots[13]).flags[8] != 0) {
                            Node2 avatar = (Node2) slots[13];
                            if (avatar.flags[8] != 0) {
                                BytecodeRewriter.setStep(-1, (Node2) avatar.slots[19]);
                                BytecodeRewriter.setDuration(800, (Node2) avatar.slots[19]);
                                avatar.counters[0] = 4500;
                            }
                            break;
                        }
                        BytecodeRewriter.toggle((Node2) slots[13]);
                        break;
                    }
                    default: {
                        handled = false;
                        break;
                    }
                }
                return handled;
            }
            case 114: {
                Node2 meta = CommandDispatcher.getMeta(BytecodeRewriter.getCurrentView());
                // Both sides are compared as bytes. Any value other than -1 swallows the input by
                // returning true before any handler runs.
                if ((byte) meta.flags[0] != (((byte) (-1)))) {
                    return true;
                }
                boolean handled = (slots[12] != null && ((Action) slots[12]).handleInput(i)) || (((Node2) slots[17]).handleInput(i));
                if (!handled) {
                    Node2 selector = (Node2) slots[8];
                    // Selection inputs are considered only while the selector's first slot is
                    // connected. From then on the input counts as handled unless it falls to the
                    // default case.
                    if (BytecodeRewriter.isConnected((Node2) selector.slots[0])) {
                        handled = true;
                        if (!BytecodeRewriter.isBusy(CommandDispatcher.getMeta(BytecodeRewriter.getCurrentView()))) {
                            switch (i) {
                                case 8:
                                case 9:
                                case 10: {
                                    // Inputs 8, 9 and 10 map to indexes 0, 1 and 2. For example, i
                                    // = 9 gives index 1.
                                    int index = i - 8;
                                    // Choosing a different index disables the selector and
                                    // refreshes it with the new index. Choosing the current index
                                    // instead re-enables the selector only when it is not blocked.
                                    if (index != ((Node2) selector.slots[0]).counters[0]) {
                                        CommandDispatcher.setEnabled(false, selector);
                                        BytecodeRewriter.setCountAndRefresh(index, (Node2) selector.slots[0]);
                                        BytecodeRewriter.refreshElement(index, BytecodeRewriter.getCurrentView());
                                    } else {
                                        boolean enable = false;
                                        enable = !(CommandDispatcher.isBlocked(selector));
                                        CommandDispatcher.setEnabled(enable, selector);
                                    }
                                    // Opcode 8 is sent to the selector's slot 1 only when the
                                    // selector is not blocked after the change above.
                                    if (!(CommandDispatcher.isBlocked(selector))) {
                                        CommandDispatcher.runOpcode((byte) 8, (Node2) selector.slots[1]);
                                    }
                                    break;
                                }
                                default: {
                                    handled = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!handled) {
                    // When meta passes isValidKind, unhandled input is swallowed and reaches none
                    // of the cases below.
                    if (CommandDispatcher.isValidKind(meta)) {
                        return true;
                    }
                    boolean result = false;
                    Node2 board = (Node2) slots[9];
                    Config config = BytecodeRewriter.currentConfig();
                    // result starts as true, so every listed case reports handled. Only the
                    // default case and a failed canAdvance in case 6 report false.
                    result = true;
                    switch (i) {
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            // Inputs 1 to 4 are ignored while meta is busy or isFiveOrNineteen
                            // holds.
                            if (!(BytecodeRewriter.isBusy(meta)) && !(BytecodeRewriter.isFiveOrNineteen(meta))) {
                                CommandDispatcher.setPlayMode(CommandDispatcher.encodeInput(i), CommandDispatcher.getConfig((Node2) board.slots[4]));
                                BytecodeRewriter.updateNeighbors(false, false, false, this);
                            }
                            break;
                        }
                        case 5: {
                            if (!(BytecodeRewriter.isBusy(meta)) && !(BytecodeRewriter.isFiveOrNineteen(meta))) {
                                Config current = BytecodeRewriter.currentConfig();
                                // Modes 1 and 2 take the placement path. Every other mode creates
                                // a progress node and sends opcode 0 to this node.
                                if (1 != current.mode && 2 != current.mode) {
                                    Node2 created = BytecodeRewriter.createNode();
                                    CommandDispatcher.updateProgress(CommandDispatcher.computeScore(BytecodeRewriter.getState()), created);
                                    CommandDispatcher.runOpcode((byte) (0), this);
                                } else {
                                    int col = CommandDispatcher.getX(current);
                                    int row = CommandDispatcher.getY(current);
                                    int mode = CommandDispatcher.computeMode(current);
                                    Node2 target = (Node2) slots[9];
                                    // A placement inside the range sets one of three relations and
                                    // a timeout of 3. A placement out of range sets a timeout of
                                    // 2.
                                    if (CommandDispatcher.checkRange(col, row, mode, target)) {
                                        CommandDispatcher.categorize(target);
                                        byte placed = CommandDispatcher.readByteAt(BytecodeRewriter.getRoot());
                                        BytecodeRewriter.applyPlacement(placed, col, row, target);
                                        BytecodeRewriter.resetPlayer(target);
                                        CommandDispatcher.updateVisibility(false, (Node2) slots[10]);
                                        BytecodeRewriter.refreshX(this);
                                        Node2 owner = CommandDispatcher.getOwnerNode(BytecodeRewriter.getCurrentView());
                                        // The group check comes before removeSlot. removeSlot is
                                        // therefore attempted only when the group is not done.
                                        if (CommandDispatcher.isGroupDone(placed, owner)) {
                                            BytecodeRewriter.setRelation((byte) (3), this);
                                        } else if (CommandDispatcher.removeSlot(placed, owner)) {
                                            BytecodeRewriter.setRelation((byte) (4), this);
                                        } else {
                                            BytecodeRewriter.setRelation((byte) (5), this);
                                        }
                                        CommandDispatcher.setTimeout(3, this);
                                    } else {
                                        CommandDispatcher.setTimeout(2, this);
                                    }
                                }
                                // Slot 10 is cleared and the main node's counters[1] is zeroed
                                // after either path, but only when the busy check passed.
                                BytecodeRewriter.clearSlots((Node2) slots[10]);
                                CommandDispatcher.getMainNode().counters[1] = 0;
                            }
                            break;
                        }
                        case 6: {
                            // In mode 1 the player is reset and slot 10 is cleared. Other modes
                            // defer to canAdvance, which decides both the result and whether
                            // counters[1] is zeroed.
                            if (1 == config.mode) {
                                BytecodeRewriter.resetPlayer(board);
                                CommandDispatcher.updateVisibility(false, (Node2) slots[10]);
                                BytecodeRewriter.clearSlots((Node2) slots[10]);
                                BytecodeRewriter.refreshX(this);
                            } else {
                                result = CommandDispatcher.canAdvance(this);
                            }
                            if (result) {
                                CommandDispatcher.getMainNode().counters[1] = 0;
                            }
                            break;
                        }
                        case 17: {
                            // Resting stores 10 in flags[0] of the board's slot 3 node, and only
                            // when canRest allows it.
                            if (CommandDispatcher.canRest(this)) {
                                ((Node2) board.slots[3]).flags[0] = 10;
                            }
                            break;
                        }
                        default: {
                            result = false;
                            break;
                        }
                    }
                    return result;
                }
                return true;
            }
            case 168: {
                // Inputs go to the first counters[0] actions in order, and the first to accept
                // ends the loop. counters[0] must stay within the array length.
                for (int index = 0; index < counters[0]; ++index) {
                    if (((Action[]) slots[0])[index].handleInput(i)) {
                        return true;
                    }
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }

}
