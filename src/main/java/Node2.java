/*
 * Node2 is one class for many node types, told apart by the kind field. Each constructor passes a
 * kind code and the sizes of the slots, flags and counters arrays to BytecodeRewriter.initArrays,
 * then fills those arrays for that kind, and the larger methods switch on kind. The per-tick path
 * is update(time, delta), which drives screens, screen switching, waiters, clocks, spawners, map
 * views and keyframe tracks, often by ticking child nodes held in slots. Setup runs through
 * advance, which builds the children a kind loads, and through run2 or activate (applyOpcode, then
 * run2); release and release2 take those children down again. Input reaches canHandle,
 * handleInput, accepts, accepts2 and handleEvent, which act here, pass the call to a child in a
 * slot, or hand it to CommandDispatcher or BytecodeRewriter. A slot index means something
 * different for each kind, so every cast on a slot must match what that kind's constructor,
 * advance or run2 stored there.
 */
import java.io.InputStream;
import java.util.Vector;

public class Node2 {
    /**
     * References whose type depends on kind and index: child Node2s, Node2 and ShapeData arrays,
     * Config, Particle, Task, Vector, and int, short, byte and boolean arrays. A read with the
     * wrong cast throws ClassCastException. A slot cleared by release, recycle or release2 has to
     * be rebuilt, usually by advance or run2, before it is read again.
     */
    public Object[] slots;
    /**
     * The type code tested by the kind switches below. Constructors pass it to initArrays, and
     * several map a group of codes onto one kind; for example, Node2(int) turns codes 2, 56, 87,
     * 111, 139, 172 and 182 into 139.
     */
    public short kind;
    /**
     * Short values kept per kind. The widget branch of update writes computed edge offsets into
     * indices 5 to 13, kind 90 keeps its marker state bits at 7 to 10, and many kinds keep a
     * byte-sized state, such as a pending mode or a stage, in flags[0] or flags[1].
     */
    public short[] flags;
    /**
     * A single per-kind short. Kind 51 steps it from 0 to 3 while loading, kind 151 sets it after
     * the first full frame, kinds 114 and 177 use it as a one-shot marker, and several
     * constructors set it to 1 as a boolean.
     */
    public short flag;
    /**
     * A second per-kind short. Kind 159 sets it to ask for compaction of its child Vector, and
     * kind 89's sequence uses it so advance runs once per waiting step. Kind 51 tests it while
     * loading, and a few constructors store a byte state here.
     */
    public short dirty;
    /**
     * Int values per kind. Most are countdowns or accumulators adjusted by delta in update (3000
     * and 1500 limits, 16.16 speeds and carried fractions); the rest are cached values that are
     * redrawn only when they change.
     */
    public int[] counters;

    /**
     * Ticks this node once. delta is the time since the last tick; it is added to or subtracted
     * from counters. time is passed through to children, used as a key position by kind 151, and
     * replaced by the clock's accumulated time when kind 159 ticks its children. Kinds with no
     * case return at once, and several cases forward the whole tick to a child held in a slot.
     */
    public void update(int time, int delta) {
        switch (kind) {
            case 2:
            case 56:
            case 87:
            case 111:
            case 172:
            case 182:
                {
                    // These kinds first centre themselves on their parent (slot 1, read by
                    // getParent), at the point CommandDispatcher.centered computes from the
                    // parent's width and height. With no parent the position stays as it was. The
                    // edge offsets below then come from this node's own bounds.
                    Node2 parent = getParent();
                    if (parent != null) {
                        short[] center = CommandDispatcher.centered(CommandDispatcher.getWidth(parent), BytecodeRewriter.getHeight(parent));
                        BytecodeRewriter.setPosition(center[0], center[1], this);
                    }
                    // The nested tests pick one offset layout per kind: 56 and 182 take the first
                    // block below, 172, 87 and 111 have their own blocks, and kind 2 takes the
                    // last.
                    short currentKind = kind;
                    if (currentKind != 2) {
                        if (currentKind != 111) {
                            if (currentKind != 87) {
                                if (currentKind != 172) {
                                    // Kinds 56 and 182 derive both offsets from the width alone:
                                    // for width 40, flags[6] becomes 39 and flags[5] becomes 40.
                                    short width = CommandDispatcher.getBounds(this)[2];
                                    flags[6] = (short) (width - 1);
                                    flags[5] = (short) (width - 1 + 1);
                                    return;
                                }
                                // Kind 172: flags[6] is the width less 8 and flags[5] lies 9
                                // before it, so width 60 gives 52 and 43.
                                short left = (short) (CommandDispatcher.getBounds(this)[2] - 8);
                                flags[6] = left;
                                short right = (short) (flags[6] - 9);
                                flags[5] = right;
                                return;
                            }
                            // Kind 87 insets 4 on both sides horizontally and 9 vertically, then
                            // places the far edges after those insets. Width 100 and height 50
                            // give flags[7] = 92, flags[6] = 32, flags[8] = 96 and flags[5] = 41.
                            short[] bounds = CommandDispatcher.getBounds(this);
                            short width = bounds[2];
                            short height = bounds[3];
                            flags[7] = (short) (width - 4 - 4);
                            flags[6] = (short) (height - 9 - 9);
                            flags[8] = (short) (4 + flags[7]);
                            flags[5] = (short) (9 + flags[6]);
                            return;
                        }
                        // Kind 111 uses a margin of 4 throughout. Width 80 and height 30 give 76
                        // in flags 12, 6 and 10; 72 in flags 13 and 7; 26 in flags 5 and 8; and 22
                        // in flags 9 and 11, each 4 less than the height-based value it follows.
                        short[] bounds = CommandDispatcher.getBounds(this);
                        short width = bounds[2];
                        short height = bounds[3];
                        flags[12] = (short) (width - 4);
                        flags[13] = (short) (width - 8);
                        flags[5] = (short) (height - 4);
                        flags[6] = (short) (width - 4);
                        flags[8] = (short) (height - 4);
                        flags[7] = (short) (width - 8);
                        flags[9] = (short) (flags[5] - 4);
                        flags[10] = (short) (width - 4);
                        flags[11] = (short) (flags[8] - 4);
                        return;
                    }
                    // Kind 2 repeats the pattern of kind 111 with a horizontal step of 9 and a
                    // vertical reserve of 44. Width 120 and height 100 give 111 in flags 12, 6 and
                    // 10; 102 in flags 13 and 7; 56 in flags 5 and 8; and 47 in flags 9 and 11.
                    short[] bounds = CommandDispatcher.getBounds(this);
                    short width = bounds[2];
                    short height = bounds[3];
                    flags[12] = (short) (width - 9);
                    flags[13] = (short) (width - 18);
                    flags[5] = (short) (height - 44);
                    flags[6] = (short) (width - 9);
                    flags[7] = (short) (width - 18);
                    flags[8] = (short) (height - 44);
                    short first = (short) (flags[5] - 9);
                    flags[9] = first;
                    flags[10] = (short) (width - 9);
                    short second = (short) (flags[8] - 9);
                    flags[11] = second;
                    return;
                }
            case 6:
            case 35:
            case 43:
            case 44:
            case 53:
            case 69:
            case 71:
            case 73:
            case 76:
            case 77:
            case 80:
            case 82:
            case 97:
            case 112:
            case 115:
            case 121:
            case 130:
            case 154:
            case 169:
                // These kinds only run a command left for their next tick and carry no state of
                // their own here.
                BytecodeRewriter.cancelAction(this);
                return;
            case 75:
                // The chooser's pointer waiters (its move, slots[22]; its turn, slots[24]) tick
                // while they have a target, as a dialog's waiter does; done, they signal its frame
                // (there are none before the chooser's take or after its release).
                for (int w = 22; w <= 24; w += 2) {
                    // A waiter is ticked only while its slots[0] holds a target. release2 clears
                    // that slot and sets counters[0] to -1, which stops these ticks without
                    // freeing the waiters. Slot 23, the kind 8 node run2 builds, is stepped over
                    // because w advances by 2.
                    if ((Node2) slots[w] != null && ((Node2) slots[w]).slots[0] != null) {
                        ((Node2) slots[w]).update(time, delta);
                    }
                }
                // cancelAction is reached only after both waiters have been ticked on this tick.
                BytecodeRewriter.cancelAction(this);
                return;
            case 8:
                {
                    // Kind 8 is a waiter. slots[2] is its timer node, ticked first with time 0 so
                    // the checks below read the timer as it stands after this tick. counters[1] is
                    // the required timer count, counters[0] the argument sent on completion, and
                    // slots[0] the target that is signalled.
                    Node2 timer = (Node2) slots[2];
                    timer.update(0, delta);
                    // With counters[1] at -1 this branch does nothing. Otherwise the waiter
                    // completes in two cases: the timer still has time left and its counters[2]
                    // has reached counters[1], or the time has run out while counters[2] is 0 or
                    // below. Time run out with counters[2] above 0 keeps it waiting. For example,
                    // counters[1] = 3 with time left and timer.counters[2] = 3 completes.
                    if (-1 != counters[1]) {
                        if (BytecodeRewriter.getTimeLeft(timer) >= 0 || timer.counters[2] > 0) {
                            int expired;
                            if (BytecodeRewriter.getTimeLeft(timer) < 0) {
                                expired = 1;
                            } else {
                                expired = 0;
                            }
                            if (expired != 0 || timer.counters[2] < counters[1]) {
                                return;
                            }
                        }
                        // complete runs before the signal, so the waiter is already finished when
                        // its target receives event 1 with counters[0] as the argument. Without a
                        // target only completion happens, and counters[1] is left unchanged.
                        CommandDispatcher.complete(this);
                        if (slots[0] != null) {
                            ((Node2) slots[0]).signal(null, 1, counters[0]);
                        }
                    }
                    return;
                }
            // These kinds hand the whole tick, time and delta unchanged, to the node in slots[4];
            // handleEvent forwards their events to the same slot.
            case 19:
            case 25:
            case 46:
            case 64:
                ((Node2) slots[4]).update(time, delta);
                return;
            case 21:
                {
                    // Kind 21 switches screens. slots[3] holds a leaving screen, slots[1] an
                    // entering one, slots[2] a pending node, slots[0] the screen now shown, and
                    // slots[5] a menu rebuilt as a screen enters. getState reads each screen's
                    // progress, and the code writes the next value into its counters[4]. A leaving
                    // screen moves through 5, 6 and 2, and an entering one through 0 to 5.
                    Node2 root = CommandDispatcher.getRoot();
                    Node2 overlay = (Node2) ((Node2) root.slots[10]).slots[6];
                    if (slots[3] != null) {
                        Node2 leaving = (Node2) slots[3];
                        Node2 stillLeaving = leaving;
                        // A leaving screen still in state 5, the value an entering screen gets
                        // once it is open, is reset and moves to 6 in this same tick. For the
                        // screen kinds, reset takes the screen off the menu and sets its stage to
                        // 1.
                        if (BytecodeRewriter.getState(leaving) == 5) {
                            leaving.reset();
                            // What a screen keeps is saved as it goes: the options, the city.
                            BytecodeRewriter.applyModeSound(1, leaving);
                            leaving.counters[4] = 6;
                        }
                        // From state 6 the overlay in registry slot 6 is switched on, but only
                        // once the screen is idle and the overlay is not connected. The screen
                        // then waits in state 2 until isAtStage(1) holds, which is the stage reset
                        // set.
                        if (BytecodeRewriter.getState(leaving) == 6 && BytecodeRewriter.isIdle(leaving) && !BytecodeRewriter.isConnected(overlay)) {
                            BytecodeRewriter.setFlagValue(true, overlay);
                            leaving.counters[4] = 2;
                        } else if (BytecodeRewriter.getState(leaving) == 2 && BytecodeRewriter.isAtStage(1, leaving)) {
                            // The closed screen's attached layout is passed to walkNode with a
                            // null parent, the screen is released, and its counters[4] and
                            // slots[1] are cleared before this node drops it. stillLeaving becomes
                            // null, so a pending node in slots[2] can move into slots[1] in the
                            // same tick.
                            Node2 closed = (Node2) slots[3];
                            CommandDispatcher.walkNode((Node2) null, closed.getAttached());
                            closed.release();
                            closed.counters[4] = 0;
                            closed.slots[1] = null;
                            slots[3] = null;
                            stillLeaving = null;
                        }
                        // slots[2] is promoted here only when a leaving screen has just been
                        // dropped. When no screen was leaving, a pending node is instead handed to
                        // the new screen with transfer once that screen opens.
                        if (stillLeaving == null && slots[2] != null) {
                            slots[1] = (Node2) slots[2];
                            slots[2] = null;
                        }
                    }
                    // The entering screen is worked on only while this node is active and no
                    // screen is leaving. In that case slots[1] is read without a null check.
                    if (CommandDispatcher.isActive(this)) {
                        int hasLeaving;
                        if (slots[3] != null) {
                            hasLeaving = 1;
                        } else {
                            hasLeaving = 0;
                        }
                        if (hasLeaving == 0) {
                            Node2 entering = (Node2) slots[1];
                            // State 0 prepares the menu and starts the screen loading. Pausing is
                            // switched on through registry slot 4 around this work, and the
                            // earlier pause value is put back at the end.
                            if (BytecodeRewriter.getState(entering) == 0) {
                                Node2 pausable = (Node2) ((Node2) root.slots[10]).slots[4];
                                boolean wasPaused = CommandDispatcher.setPaused(true, pausable);
                                int changed = 0;
                                // The menu in slots[5] keeps, in counters[0], the setting it was
                                // built for. When getSetting returns a different one, the cache is
                                // updated and the menu's entries and the registry's widgets are
                                // released, so the lazy builds below run again for the new
                                // setting.
                                short setting = CommandDispatcher.getSetting();
                                if (((Node2) slots[5]).counters[0] != setting) {
                                    changed = 1;
                                    ((Node2) slots[5]).counters[0] = setting;
                                }
                                if (changed > 0) {
                                    CommandDispatcher.clear((Node2) slots[5]);
                                    Node2 menu = (Node2) slots[5];
                                    MemoryMonitor[] widgets = (MemoryMonitor[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[12];
                                    // The loop visits seven widget entries, the size of the
                                    // MemoryMonitor array that run2 for kind 183 stores in
                                    // registry slot 12. Only entries 2, 3 and 4 of that array are
                                    // filled, so the null check skips the rest.
                                    for (int index = 0; index < 7; index++) {
                                        if (widgets[index] != null) {
                                            widgets[index].release();
                                        }
                                    }
                                    BytecodeRewriter.releaseAll((Node2[]) menu.slots[0], 8, menu);
                                }
                                // The first two menu entries are built lazily, only while
                                // entries[0] is null. The widgets are advanced right after those
                                // two are built, so they load together.
                                Node2[] entries = (Node2[]) ((Node2) slots[5]).slots[0];
                                if (entries[0] == null) {
                                    entries[0] = CommandDispatcher.buildNode(-2139553625);
                                    entries[1] = CommandDispatcher.buildNode(7340256);
                                    MemoryMonitor[] widgets = (MemoryMonitor[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[12];
                                    for (int index = 0; index < 7; index++) {
                                        if (widgets[index] != null) {
                                            widgets[index].advance();
                                        }
                                    }
                                }
                                // A screen with flag 4 gets the menu cleared instead of extras.
                                // Any other screen gets the four extra entries built once, with
                                // entries 2 and 3 set as first and second child of registry slot
                                // 9.
                                if (BytecodeRewriter.hasFlag(4, entering)) {
                                    CommandDispatcher.clear((Node2) slots[5]);
                                } else {
                                    Node2[] extras = (Node2[]) ((Node2) slots[5]).slots[1];
                                    if (extras[0] == null) {
                                        extras[0] = CommandDispatcher.buildNode(65538);
                                        extras[1] = CommandDispatcher.buildNode(-2139225943);
                                        Node2 first = CommandDispatcher.buildNode(196614);
                                        BytecodeRewriter.setFirstChild(first, (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[9]);
                                        extras[2] = first;
                                        Node2 second = CommandDispatcher.buildNode(131076);
                                        BytecodeRewriter.setSecondChild(second, (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[9]);
                                        extras[3] = second;
                                    }
                                }
                                // Stage 0 is set before advance, so loading starts from the first
                                // stage. The style node in registry slot 7 gets 1 for flag 4, 3
                                // for flag 1 and 2 otherwise; flag 4 wins when both are set.
                                BytecodeRewriter.setStage(0, entering);
                                Node2 styled = (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[7];
                                if (BytecodeRewriter.hasFlag(4, entering)) {
                                    CommandDispatcher.setStyle(1, styled);
                                } else if (BytecodeRewriter.hasFlag(1, entering)) {
                                    CommandDispatcher.setStyle(3, styled);
                                } else {
                                    CommandDispatcher.setStyle(2, styled);
                                }
                                // advance starts the screen's own loading. counters[4] becomes 1,
                                // and the check that follows moves it to 2 in this same tick if
                                // isPure already reports the load finished.
                                entering.advance();
                                entering.counters[4] = 1;
                                CommandDispatcher.setPaused(wasPaused, pausable);
                            }
                            if (BytecodeRewriter.getState(entering) == 1 && BytecodeRewriter.isPure(entering)) {
                                entering.counters[4] = 2;
                            }
                            // State 2 waits for stage 0 before moving on. State 3 builds the
                            // attached layout once, puts it under the root, activates the screen
                            // and every widget present, switches the overlay off and moves to 4.
                            if (BytecodeRewriter.getState(entering) == 2 && BytecodeRewriter.isAtStage(0, entering)) {
                                entering.counters[4] = 3;
                            } else if (BytecodeRewriter.getState(entering) == 3) {
                                if (entering.getAttached() == null) {
                                    entering.createChild();
                                    Node2 attached = entering.getAttached();
                                    BytecodeRewriter.copyInto(entering, attached);
                                    // The attached layout takes the root's x, y, width and height,
                                    // so the screen covers the whole root area. prepare then runs
                                    // on the screen before it is connected below.
                                    CommandDispatcher.setBounds(CommandDispatcher.getX(root), CommandDispatcher.getY(root), CommandDispatcher.getWidth(root), BytecodeRewriter.getHeight(root), attached);
                                    entering.prepare();
                                }
                                CommandDispatcher.walkNode(CommandDispatcher.getRoot(), entering.getAttached());
                                entering.activate();
                                MemoryMonitor[] widgets = (MemoryMonitor[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[12];
                                for (int index = 0; index < 7; index++) {
                                    if (widgets[index] != null) {
                                        widgets[index].activate();
                                    }
                                }
                                BytecodeRewriter.setFlagValue(false, overlay);
                                entering.counters[4] = 4;
                                BytecodeRewriter.onOpened(entering);
                            } else if (BytecodeRewriter.getState(entering) == 4 && BytecodeRewriter.isOpen(entering)) {
                                // State 4 waits for isOpen, then makes the screen current:
                                // root.counters[1] is zeroed, slots[0] takes the screen, slots[1]
                                // is emptied, and counters[4] becomes 5, the value a later leave
                                // starts from.
                                root.counters[1] = 0;
                                slots[0] = entering;
                                slots[1] = null;
                                entering.counters[4] = 5;
                                // A pending node in slots[2] is handed to the opened screen with
                                // transfer and then cleared. Without one, the screen's kind
                                // chooses its first step: adding a child slot to the menu,
                                // detaching a child, activating the screen, or, for kinds 114 and
                                // 80, setting flags[0] to 1.
                                if (slots[2] != null) {
                                    CommandDispatcher.transfer((Node2) slots[2], entering, this);
                                    slots[2] = null;
                                } else {
                                    switch (entering.kind) {
                                        case 40:
                                        case 43:
                                        case 130:
                                        case 155:
                                        case 184:
                                            BytecodeRewriter.addToMenu((Node2) entering.slots[1]);
                                            break;
                                        case 44:
                                            BytecodeRewriter.detachChild(entering);
                                            break;
                                        case 53:
                                        case 177:
                                            BytecodeRewriter.addToMenu((Node2) entering.slots[1]);
                                            break;
                                        case 69:
                                        case 154:
                                            BytecodeRewriter.activate(entering);
                                            BytecodeRewriter.setFlagValue(true, (Node2) entering.slots[12]);
                                            break;
                                        case 73:
                                        case 77:
                                        case 82:
                                        case 112:
                                        case 121:
                                            BytecodeRewriter.detachChild(entering);
                                            BytecodeRewriter.addToMenu((Node2) entering.slots[8]);
                                            break;
                                        case 75:
                                            // Kind 75 is activated only when flags[0] and flags[3]
                                            // are both 0, the same test handleEvent makes before
                                            // it moves the pointer. setLevel is applied either
                                            // way, from counters[7].
                                            if (entering.flags[0] == 0 && entering.flags[3] == 0) {
                                                BytecodeRewriter.activate(entering);
                                            }
                                            BytecodeRewriter.setLevel(entering.counters[7], entering);
                                            break;
                                        case 76:
                                            BytecodeRewriter.activate(entering);
                                            BytecodeRewriter.rebuild(entering);
                                            BytecodeRewriter.redraw((Node2) ((Node2) entering.slots[10]).slots[1]);
                                            break;
                                        case 80:
                                            {
                                                BytecodeRewriter.activate(entering);
                                                // Kind 80 adds slot 13 to the menu only when slot
                                                // 12's counters[1] is 0 or less. It sets flags[0] to
                                                // 1 before setEntry, so setEntry is passed true; an
                                                // entry of -1 in slot 13's counters[2] skips
                                                // setEntry.
                                                if (((Node2) entering.slots[12]).counters[1] <= 0) {
                                                    BytecodeRewriter.addToMenu((Node2) entering.slots[13]);
                                                }
                                                entering.flags[0] = 1;
                                                int entry = ((Node2) entering.slots[13]).counters[2];
                                                if (entry != -1) {
                                                    CommandDispatcher.setEntry(entry, entering.flags[0] != 0, entering);
                                                }
                                                break;
                                            }
                                        case 114:
                                            BytecodeRewriter.addToMenu((Node2) entering.slots[1]);
                                            BytecodeRewriter.addToMenu((Node2) entering.slots[10]);
                                            entering.flags[0] = 1;
                                            break;
                                        default:
                                            BytecodeRewriter.activate(entering);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // Whenever this node is not loading, its slots[4] node, the kind 46 node the
                    // constructor attaches, is removed from the menu. This runs on each such tick,
                    // whether or not a screen is changing.
                    if (!CommandDispatcher.isLoading(this)) {
                        BytecodeRewriter.removeFromMenu((Node2) slots[4]);
                    }
                    return;
                }
            case 22:
                // Kind 22 blends a value from counters[1] to counters[0] (0x4000 and 0x20000, as
                // set by Node2(Node2, int)) while it tracks slots[6]. It follows the progress of
                // the view's motion rather than a timer.
                if (BytecodeRewriter.isTracking(this, (Node2) slots[6])) {
                    Node2 tracker = (Node2) BytecodeRewriter.getGame().slots[6];
                    int moving;
                    // stepMotion reports whether the game tracker's motion is still running. When
                    // it stops, the tracker is marked dirty and this tick tears the tracking down
                    // instead of setting a progress value.
                    if (CommandDispatcher.stepMotion(delta, (Particle) tracker.slots[6])) {
                        moving = 1;
                    } else {
                        tracker.dirty = 1;
                        moving = 0;
                    }
                    if (moving != 0) {
                        int from = counters[1];
                        int to = counters[0];
                        Particle motion = (Particle) BytecodeRewriter.getView().slots[6];
                        // span is the motion's whole distance, and left is the distance from score
                        // to the current position. Score 10, energy 0 and posY 5 give total 10 and
                        // left 5, so ratio is 32768 (one half) and a blend from 0 to 100 yields
                        // 50. At posY = score the result is from, at posY = energy it is to, and a
                        // zero span gives from.
                        int span = motion.score - motion.energy;
                        int absSpan;
                        if (span < 0) {
                            absSpan = -span;
                        } else {
                            absSpan = span;
                        }
                        int total = absSpan;
                        int isZero;
                        if (absSpan == 0) {
                            isZero = 1;
                        } else {
                            isZero = 0;
                        }
                        // progress of the motion as a 16.16 fixed-point fraction
                        int ratio;
                        if (isZero == 0) {
                            int left = motion.score - motion.posY;
                            if (left < 0) {
                                left = -left;
                            }
                            ratio = (int) (((long) left << 16) / total);
                        } else {
                            ratio = 0;
                        }
                        BytecodeRewriter.setProgress((int) ((long) (65536 - ratio) * from >> 16) + (int) ((long) to * ratio >> 16), (Node2) slots[6]);
                        BytecodeRewriter.markDirty(this);
                    } else {
                        // When the motion ends, slots[6] leaves the menu and is detached from this
                        // node, and slots[5], the parent given to Node2(Node2, int), is restored.
                        BytecodeRewriter.removeFromMenu((Node2) slots[6]);
                        CommandDispatcher.detach(this, (Node2) slots[6]);
                        BytecodeRewriter.restore((Node2) slots[5]);
                    }
                }
                // flags[8] is cleared at the end of every kind 22 tick, whether tracking ran or
                // not.
                flags[8] = 0;
                return;
            case 32:
                // Kind 32 expires once its accumulated delta reaches 3000; at 16 per tick that is
                // the 188th tick, since 188 × 16 = 3008. counters[0] is not reset here, so it
                // keeps growing after that.
                counters[0] = counters[0] + delta;
                if (counters[0] >= 3000) {
                    CommandDispatcher.expire(this);
                }
                return;
            case 33:
                // Kind 33 counts counters[0] down only while flags[8] is 0. handleEvent flips
                // flags[8] on event 1, so that event pauses and resumes the countdown, which run2
                // starts at 4500. At 0 or below the node is destroyed.
                BytecodeRewriter.animate(time, delta, this);
                if (flags[8] == 0) {
                    counters[0] = counters[0] - delta;
                    if (counters[0] <= 0) {
                        BytecodeRewriter.destroy(this);
                    }
                }
                // flags[7] is cleared every tick and set only when stepBody on the Config in
                // slots[13] returns true, so it marks a body step on this tick alone. A true
                // result from either stepBody or stepMotion also unblocks the node.
                flags[7] = 0;
                if (CommandDispatcher.stepBody(delta, (Config) slots[13])) {
                    CommandDispatcher.setBlocked(false, this);
                    flags[7] = 1;
                }
                if (CommandDispatcher.stepMotion(delta, (Particle) slots[11])) {
                    CommandDispatcher.setBlocked(false, this);
                    BytecodeRewriter.markDirty(this);
                }
                return;
            case 40:
            case 155:
            case 184:
                // Kinds 40, 155 and 184 accumulate time in counters[7] against counters[6], the
                // limit that Node2(int, int, int, int) sets from size. With size 2000 and 50 per
                // tick, the 41st tick reaches 2050, and the node leaves the menu and dispatches
                // -56. counters[7] is not reset here.
                counters[7] = counters[7] + delta;
                if (counters[7] > counters[6]) {
                    BytecodeRewriter.removeFromMenu((Node2) slots[1]);
                    dispatch(-56);
                }
                return;
            case 51:
                if (BytecodeRewriter.isPure(this)) {
                    // Kind 51 loads in three stages, with flag going 0, then 1, then 2, then 3.
                    // Each stage ends with advance or a commit, so the next stage runs on a
                    // later tick. At 3 this code does nothing more.
                    if ((byte) flag == 0) {
                        // Stage 0 drops the old portrait (slots[0]) and the old map (slots[4]). If
                        // the view is currently showing the node being dropped, slot 6 gets flag 1
                        // and that node is not released.
                        Node2 player = BytecodeRewriter.getPlayer();
                        if (slots[0] != null) {
                            Node2 view = BytecodeRewriter.getView();
                            if (view.slots[1] != null && (Node2) view.slots[1] == CommandDispatcher.getLeader(BytecodeRewriter.getGame())) {
                                ((Node2) slots[6]).flag = 1;
                                slots[0] = null;
                            } else {
                                ((Node2) slots[0]).release();
                                slots[0] = null;
                            }
                        }
                        // The new parts are a kind 105 table for the player's index and a kind 144
                        // map built from the player's stat 1, both through Node2(int, int).
                        // advance then starts loading each part that is not settled.
                        Node2 portrait = new Node2(CommandDispatcher.getIndex(player), 105);
                        slots[0] = portrait;
                        if (slots[4] != null) {
                            Node2 view = BytecodeRewriter.getView();
                            if (view.slots[5] != null && (Node2) view.slots[5] == (Node2) BytecodeRewriter.getGame().slots[4]) {
                                ((Node2) slots[6]).flag = 1;
                                slots[4] = null;
                            } else {
                                ((Node2) slots[4]).release();
                                slots[4] = null;
                            }
                        }
                        Node2 map = new Node2(CommandDispatcher.getStat(1, player), 144);
                        slots[4] = map;
                        advance();
                        flag = 1;
                        return;
                    }
                    if (1 == (byte) flag) {
                        // The commit of the per-type table (kind 105) is its take.
                        BytecodeRewriter.applyOpcode((Node2) slots[0]);
                        // Stage 1 replaces slots[1] with a kind 143 board on the new map and
                        // slots[3] with a new kind 20 panel. The previous ones are released first.
                        if (slots[1] != null) {
                            ((Node2) slots[1]).release();
                        }
                        slots[1] = null;
                        Node2 board = new Node2((Node2) slots[4], 143);
                        slots[1] = board;
                        if (slots[3] != null) {
                            ((Node2) slots[3]).release();
                        }
                        slots[3] = null;
                        Node2 panel = new Node2(20);
                        slots[3] = panel;
                        Node2 fifth = BytecodeRewriter.getChildOfFirst(5, (Node2[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[3]);
                        // Saved state is read into the new panel only when save entry 5 is enabled
                        // and either dirty is set or the menu in slots[5] has entries. Save entry
                        // 1, when enabled, is assigned to the board's three slot 3 nodes.
                        if (BytecodeRewriter.isEnabled(fifth) && (dirty != 0 || CommandDispatcher.hasEntries((Node2) slots[5]))) {
                            BytecodeRewriter.readState(fifth, (Node2) slots[3]);
                        }
                        Node2 target = (Node2) slots[1];
                        Node2 second = BytecodeRewriter.getChildOfFirst(1, (Node2[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[3]);
                        if (BytecodeRewriter.isEnabled(second)) {
                            for (int index = 0; index < 3; index++) {
                                BytecodeRewriter.assign(second, false, ((Node2[]) target.slots[3])[index]);
                            }
                        }
                        // With dirty set, save entry 0 is assigned to the board's slot 2. With
                        // dirty 0, focus on slots[6] is cleared, and a new kind 116 marker is made
                        // from the player's entry in the board's slot 3 array and then selected.
                        if (dirty != 0) {
                            Node2 current = (Node2) slots[1];
                            BytecodeRewriter.assign(BytecodeRewriter.getChildOfFirst(0, (Node2[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[3]), true, (Node2) current.slots[2]);
                        } else {
                            CommandDispatcher.setFocus(false, (Node2) slots[6]);
                            Node2 current = (Node2) slots[1];
                            current.slots[2] = null;
                            Node2 marker = new Node2(((Node2[]) current.slots[3])[CommandDispatcher.getIndex(BytecodeRewriter.getPlayer())], 116);
                            current.slots[2] = marker;
                            BytecodeRewriter.select((Node2) slots[1]);
                        }
                        CommandDispatcher.arrange((Node2) slots[1]);
                        ((Node2) slots[4]).prepare();
                        Node2 current = (Node2) slots[1];
                        Node2 tileList = BytecodeRewriter.getRootHandler();
                        int count = BytecodeRewriter.count(tileList);
                        for (int index = 0; index < count; index++) {
                            Descriptor tile = ((Descriptor[]) tileList.slots[1])[index];
                            if (current.kind != 143) {
                                CommandDispatcher.include(tile, current);
                            } else {
                                CommandDispatcher.includeMarked(tile, current);
                            }
                        }
                        advance();
                        flag = 2;
                        return;
                    }
                    if (2 == (byte) flag) {
                        ((Node2) slots[3]).prepare();
                        ((Node2) slots[1]).prepare();
                        ((Node2) slots[1]).activate();
                        Config body = CommandDispatcher.getBody((Node2) slots[4]);
                        Node2 owner = body.owner;
                        BytecodeRewriter.setConfigPosition(owner.counters[3], owner.counters[4], body);
                        Node2 menu = (Node2) slots[5];
                        int clearSelection;
                        if (dirty == 0 && !CommandDispatcher.hasEntries((Node2) slots[5])) {
                            clearSelection = 1;
                        } else {
                            clearSelection = 0;
                        }
                        if (menu.slots[2] != null && clearSelection != 0) {
                            ((boolean[]) menu.slots[0])[CommandDispatcher.getSelected(menu)] = false;
                            Node2 statsPanel = (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[5];
                            int stat = CommandDispatcher.getStat(6, (Node2) menu.slots[2]);
                            Node2 display = (Node2) statsPanel.slots[3];
                            int capped = stat;
                            if (99999 < stat) {
                                capped = 99999;
                            }
                            int shown = capped;
                            if (capped < 0) {
                                shown = 0;
                            }
                            display.counters[0] = shown;
                        }
                        if (dirty != 0 && !CommandDispatcher.isLocked((Node2) slots[6])) {
                            CommandDispatcher.focus(CommandDispatcher.getBody((Node2) ((Node2) slots[1]).slots[1]));
                        }
                        // A new scenario's city (not continued, not free: mode 6) opens first with
                        // its window over the setup's map (-21), whose keys open the city (-54).
                        boolean start = dirty == 0 && (byte) BytecodeRewriter.getOpponent().dirty != 6;
                        dirty = 0;
                        ((Node2) slots[3]).activate();
                        flag = 3;
                        BytecodeRewriter.removeFromMenu((Node2) slots[2]);
                        Node2 root = CommandDispatcher.getRoot();
                        BytecodeRewriter.setFlagValue(false, (Node2) ((Node2) root.slots[10]).slots[6]);
                        BytecodeRewriter.isPairValid(start ? -21 : -54, (Pair) ((Node2) root.slots[10]).slots[11]);
                    }
                }
                return;
            case 63:
                {
                    Node2 game = BytecodeRewriter.getGame();
                    short mode = flag;
                    Node2 leader = (Node2) slots[1];
                    Node2 area = (Node2) slots[5];
                    Node2 map = (Node2) slots[7];
                    Node2 label = (Node2) slots[4];
                    Node2 anchor = (Node2) slots[2];
                    switch ((byte) flags[1]) {
                        case 1:
                            if (mode != 0) {
                                int index = CommandDispatcher.random(0, 2);
                                Node2 portrait = new Node2(index, 105);
                                slots[1] = portrait;
                                Node2 region = new Node2(index, 144);
                                slots[5] = region;
                                Node2 layout = new Node2(index, (Node2) slots[1], (Node2) slots[5], false);
                                slots[7] = layout;
                            } else {
                                Node2 current = CommandDispatcher.getLeader(BytecodeRewriter.getGame());
                                slots[1] = current;
                                slots[5] = (Node2) game.slots[4];
                                Node2 currentMap = BytecodeRewriter.getMap(BytecodeRewriter.getGame());
                                slots[7] = currentMap;
                            }
                            flags[1] = 2;
                            return;
                        case 2:
                            if (mode != 0) {
                                leader.advance();
                                map.advance();
                                area.advance();
                            }
                            BytecodeRewriter.place(map, anchor);
                            BytecodeRewriter.applyTier(CommandDispatcher.getLabel((Node2) slots[7]), label);
                            flags[1] = 3;
                            return;
                        case 3:
                            if (BytecodeRewriter.isPure(area) && BytecodeRewriter.isPure(map) && BytecodeRewriter.isPure(label) && BytecodeRewriter.isPure(anchor) && BytecodeRewriter.isPure(leader)) {
                                if (mode != 0) {
                                    BytecodeRewriter.applyOpcode(leader);
                                    map.prepare();
                                    map.activate();
                                    BytecodeRewriter.connect((Node2) slots[7], area);
                                    int limit = CommandDispatcher.limitFor(CommandDispatcher.getIndex(leader));
                                    for (int row = 83; row >= 19; row--) {
                                        for (int column = 107; column >= 33; column--) {
                                            short cell = CommandDispatcher.getCell(column, row, area);
                                            if ((cell & 0xff00) == 30976) {
                                                byte tileType = (byte) (cell & 0xff);
                                                if (tileType < limit) {
                                                    Descriptor tile = BytecodeRewriter.createEvent(tileType, column, row, false, map);
                                                    CommandDispatcher.register(tile, area);
                                                    CommandDispatcher.setCell(column, row, BytecodeRewriter.getCode(tile), map);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Config cursorBody = BytecodeRewriter.getCursor();
                                    int tileX = CommandDispatcher.getTileX(cursorBody);
                                    counters[1] = tileX;
                                    int tileY = CommandDispatcher.getTileY(cursorBody);
                                    counters[2] = tileY;
                                }
                                Config body = CommandDispatcher.getBody(area);
                                int half = CommandDispatcher.getSize(body) >> 1;
                                Node2 owner = body.owner;
                                body.pixelX = CommandDispatcher.getLeft(owner) + half;
                                body.pixelY = CommandDispatcher.getTop(owner) + half;
                                body.path = null;
                                body.step = 0;
                                BytecodeRewriter.connect(leader, anchor);
                                label.prepare();
                                Config areaBody = CommandDispatcher.getBody(area);
                                Particle motion = (Particle) slots[6];
                                CommandDispatcher.startMotion(CommandDispatcher.getTileX(areaBody), CommandDispatcher.getTileY(areaBody), 1, true, true, false, motion);
                                flags[1] = 4;
                                return;
                            }
                            break;
                        case 4:
                            BytecodeRewriter.removeFromMenu((Node2) slots[3]);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 89:
                {
                    Node2 sequence = (Node2) ((Node2) slots[10]).slots[0];
                    Node2 root = CommandDispatcher.getRoot();
                    int step = ((int[]) sequence.slots[0])[sequence.counters[0]];
                    int current = step;
                    if (step == 2) {
                        Node2 overlay = (Node2) ((Node2) root.slots[10]).slots[6];
                        // sequence.dirty makes sure advance is called only once while the
                        // step waits for readiness. Steps 2 and 6 both use this same flag.
                        if (sequence.dirty == 0) {
                            overlay.advance();
                            sequence.dirty = 1;
                        }
                        if (BytecodeRewriter.isPure(overlay)) {
                            BytecodeRewriter.setFlagValue(true, overlay);
                            CommandDispatcher.nextStep(sequence);
                        }
                    } else if (step == 4) {
                        Node2[] saves = (Node2[]) ((Node2) root.slots[10]).slots[3];
                        CommandDispatcher.reload(0, saves[0]);
                        CommandDispatcher.reload(0, saves[1]);
                        Node2 first = saves[0];
                        Node2 second = saves[1];
                        if (second.counters[1] > first.counters[1]) {
                            BytecodeRewriter.copyTo((ShapeData) first.slots[1], (ShapeData) second.slots[1]);
                            saves[0] = second;
                            saves[1] = null;
                        } else {
                            BytecodeRewriter.copyTo((ShapeData) second.slots[1], (ShapeData) first.slots[1]);
                            saves[1] = null;
                        }
                        for (int section = 3; section < 6; section++) {
                            Node2 save = saves[0];
                            Node2 top = CommandDispatcher.getRoot();
                            switch (section) {
                                case 3:
                                    {
                                        Node2 options = (Node2) ((Node2) top.slots[10]).slots[2];
                                        Node2 data = BytecodeRewriter.getChild(3, save);
                                        if (BytecodeRewriter.isEnabled(data)) {
                                            boolean soundOn;
                                            if (CommandDispatcher.readByte(data) == 1) {
                                                soundOn = true;
                                            } else {
                                                soundOn = false;
                                            }
                                            CommandDispatcher.readFlag(data);
                                            CommandDispatcher.readByte(data);
                                            CommandDispatcher.readByte(data);
                                            CommandDispatcher.readFlag(data);
                                            CommandDispatcher.readFlag(data);
                                            CommandDispatcher.readByte(data);
                                            int setting = BytecodeRewriter.readInt(data);
                                            int secondarySetting = BytecodeRewriter.readInt(data);
                                            BytecodeRewriter.readState(data, options);
                                            CommandDispatcher.setDirtyMark(soundOn, (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[9]);
                                            CommandDispatcher.setSetting((short) setting);
                                            CommandDispatcher.setSecondarySetting((short) secondarySetting);
                                        }
                                        break;
                                    }
                                case 4:
                                    {
                                        Node2 target = (Node2) ((Node2) top.slots[10]).slots[16];
                                        BytecodeRewriter.readState(BytecodeRewriter.getChild(4, save), target);
                                        break;
                                    }
                                case 5:
                                    {
                                        Node2 target = (Node2) ((Node2) top.slots[10]).slots[5];
                                        BytecodeRewriter.readState(BytecodeRewriter.getChild(5, save), target);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                        current = CommandDispatcher.nextStep(sequence);
                    }
                    if (current == 5) {
                        short setting;
                        if ((setting = ((Node2) ((Node2) root.slots[10]).slots[8]).flag) == 2) {
                            setting = CommandDispatcher.getDefaultSetting();
                        }
                        if (setting != 2 && setting != 1 && setting != CommandDispatcher.getSetting()) {
                            CommandDispatcher.setSetting(setting);
                        }
                        current = CommandDispatcher.nextStep(sequence);
                    }
                    if (current == 6) {
                        Node2 screen = (Node2) ((Node2) root.slots[10]).slots[13];
                        if (sequence.dirty == 0) {
                            screen.advance();
                            sequence.dirty = 1;
                        }
                        if (BytecodeRewriter.isPure(screen)) {
                            screen.activate();
                            current = CommandDispatcher.nextStep(sequence);
                        }
                    }
                    if (current == 7) {
                        BytecodeRewriter.isPairValid(-55, (Pair) ((Node2) root.slots[10]).slots[11]);
                        current = CommandDispatcher.nextStep(sequence);
                    }
                    if (current == 8) {
                        BytecodeRewriter.removeFromMenu(this);
                        ((Node2) slots[10]).slots[0] = null;
                    }
                    return;
                }
            case 90:
                {
                    if (BytecodeRewriter.isPure((Node2) slots[6])) {
                        BytecodeRewriter.animate(time, delta, this);
                    }
                    if (flags[10] != 0) {
                        CommandDispatcher.tickAnimation(delta, (Node2) slots[6]);
                        CommandDispatcher.stepMotion(delta, (Particle) slots[9]);
                        Node2 marker = (Node2) slots[7];
                        int offsetX = CommandDispatcher.getOffsetX((Particle) slots[9]);
                        int offsetY = BytecodeRewriter.getOffsetY((Particle) slots[9]);
                        Config body = (Config) marker.slots[1];
                        int tileX = CommandDispatcher.getTileX(body);
                        int tileY = CommandDispatcher.getTileY(body);
                        int screenX = tileX * 8 - tileY * 4 - offsetX - 56;
                        int screenY = tileX * 2 + tileY * 8 - offsetY - 141;
                        SpriteSet sprite = (SpriteSet) (Layer) marker.slots[0];
                        short[] xOffsets = (short[]) marker.slots[2];
                        short[] yOffsets = (short[]) marker.slots[3];
                        int size = CommandDispatcher.getSize(body) - 1;
                        short left = (short) (screenX + xOffsets[size * 8 + 0] + CommandDispatcher.getSpriteValue(2, sprite));
                        short top = (short) (screenY + yOffsets[size * 8 + size] + BytecodeRewriter.getSpriteValue(1, sprite));
                        short width = (short) (screenX + xOffsets[0 + size] + CommandDispatcher.getSpriteValue(0, sprite) + sprite.data[2] - left);
                        short height = (short) (screenY + yOffsets[0] + BytecodeRewriter.getSpriteValue(3, sprite) + sprite.data[27] - top);
                        marker.flags[0] = left;
                        marker.flags[1] = top;
                        marker.flags[2] = width;
                        marker.flag = height;
                        if (marker.flags[4] != marker.flags[0] || marker.flags[5] != marker.flags[1] || marker.flags[6] != marker.flags[2] || marker.flags[3] != marker.flag) {
                            CommandDispatcher.placeRectangle(marker.flags[4], marker.flags[5], marker.flags[6], marker.flags[3], BytecodeRewriter.context);
                            CommandDispatcher.placeRectangle(marker.flags[0], marker.flags[1], marker.flags[2], marker.flag, BytecodeRewriter.context);
                            marker.flags[4] = marker.flags[0];
                            marker.flags[5] = marker.flags[1];
                            marker.flags[6] = marker.flags[2];
                            marker.flags[3] = marker.flag;
                        }
                        if (1 == ((Config) marker.slots[1]).step) {
                            marker.counters[0] = marker.counters[0] + delta;
                            if (marker.counters[0] >= 250) {
                                marker.counters[0] = 0;
                                int toggled;
                                if (marker.dirty == 0) {
                                    toggled = 1;
                                } else {
                                    toggled = 0;
                                }
                                marker.dirty = (short) toggled;
                                CommandDispatcher.placeRectangle(marker.flags[0], marker.flags[1], marker.flags[2], marker.flag, BytecodeRewriter.context);
                            }
                        }
                        Node2 animated = (Node2) slots[12];
                        if (animated.kind != 99) {
                            CommandDispatcher.tick(delta, animated);
                        } else {
                            CommandDispatcher.tickSprite(delta, animated);
                        }
                        Node2 tracked = (Node2) BytecodeRewriter.getGame().slots[4];
                        if (tracked.dirty != 0) {
                            tracked.dirty = 0;
                            BytecodeRewriter.markDirty((Node2) slots[13]);
                        }
                    }
                    flags[9] = 0;
                    Node2 hint = (Node2) slots[11];
                    boolean visible;
                    if (flags[7] != 0 && BytecodeRewriter.isConnected(this)) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                    BytecodeRewriter.setFlagValue(visible, hint);
                    return;
                }
            case 100:
            case 117:
            case 171:
                switch ((byte) flags[8]) {
                    case 0:
                    case 1:
                        if (counters[3] <= delta) {
                            flags[8] = 2;
                            break;
                        }
                        counters[3] = counters[3] - delta;
                        return;
                    case 2:
                        break;
                    default:
                        return;
                }
                counters[3] = counters[3] - delta;
                while (counters[3] <= 0) {
                    CommandDispatcher.spawn(counters[0], counters[1], this);
                    counters[3] = counters[3] + counters[2];
                    if (kind != 117 || slots[6] == null || flags[9] != 0) {
                        continue;
                    }
                    Node2 follower = (Node2) slots[6];
                    CommandDispatcher.resetPath(follower);
                    CommandDispatcher.startMoving(follower);
                    flags[9] = 1;
                }
                return;
            case 114:
                {
                    int step = delta;
                    if (flags[0] == 0) {
                        return;
                    }
                    if (delta > 500) {
                        step = 500;
                    }
                    if (counters[6] > 0) {
                        counters[6] = counters[6] - step;
                        if (counters[6] <= 0) {
                            CommandDispatcher.onTimeout(this);
                        }
                    }
                    if (slots[12] != null && ((Action) slots[12]).contains(time, step)) {
                        CommandDispatcher.finishTurn(true, this);
                        return;
                    }
                    if (((Node2) slots[17]).handlePointer(time, step)) {
                        CommandDispatcher.finishTurn(true, this);
                        CommandDispatcher.interrupt((Node2) slots[8]);
                        return;
                    }
                    ((Node2) slots[8]).update(time, step);
                    Node2 unit = CommandDispatcher.getUnit(BytecodeRewriter.getGame());
                    Controller spot = BytecodeRewriter.getController(CommandDispatcher.getUnit(BytecodeRewriter.getGame()));
                    int busy;
                    if ((byte) unit.flags[0] != -1) {
                        busy = 1;
                    } else {
                        busy = 0;
                    }
                    if (busy == 0) {
                        byte spotType = spot.type;
                        int valid;
                        // Controller types 24, 23 and 5 need a valid cursor; types 26, 11 and 21 need a
                        // valid pointer; every other type is always valid.
                        if (spotType != 24 && spotType != 23 && spotType != 5) {
                            if (spotType != 26 && spotType != 11 && spotType != 21) {
                                valid = 1;
                            } else if (CommandDispatcher.isValid(CommandDispatcher.getPointer())) {
                                valid = 1;
                            } else {
                                valid = 0;
                            }
                        } else if (CommandDispatcher.isValid(BytecodeRewriter.getCursor())) {
                            valid = 1;
                        } else {
                            valid = 0;
                        }
                        if (valid != 0) {
                            if (BytecodeRewriter.canAct(unit)) {
                                CommandDispatcher.setActive(true, (Node2) slots[8]);
                            }
                            byte unitSpotType = CommandDispatcher.getSpotType((Controller) unit.slots[3]);
                            if (unitSpotType != 2 && unitSpotType != 8 && unitSpotType != 25) {
                                if (CommandDispatcher.isAttacking(unit)) {
                                    Action effect = null;
                                    switch (CommandDispatcher.getSpotType(BytecodeRewriter.getController(CommandDispatcher.getUnit(BytecodeRewriter.getGame())))) {
                                        case 3:
                                            effect = new Action(this, 1);
                                            break;
                                        case 4:
                                        case 7:
                                        case 18:
                                        case 20:
                                        case 21:
                                        case 22:
                                        case 23:
                                        case 24:
                                        case 27:
                                        case 28:
                                            effect = new Action(this, 8);
                                            break;
                                        case 9:
                                            effect = new Action(this, 6);
                                            break;
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                            effect = new Action(this, 3);
                                            break;
                                        case 26:
                                            effect = new Action(this, 7);
                                            break;
                                        default:
                                            break;
                                    }
                                    slots[14] = effect;
                                    BytecodeRewriter.addItem((Action) slots[14], this);
                                } else if (CommandDispatcher.getSpotType(spot) == 5) {
                                    BytecodeRewriter.selectTab((byte) 3, (Node2) ((Node2) slots[9]).slots[6]);
                                    BytecodeRewriter.createAction((byte) 1, null, this);
                                } else if (CommandDispatcher.getSpotType(spot) == 19) {
                                    BytecodeRewriter.selectTab((byte) 4, (Node2) ((Node2) slots[9]).slots[6]);
                                    BytecodeRewriter.createAction((byte) 2, null, this);
                                }
                            } else {
                                BytecodeRewriter.cancel(false, true, true, this);
                            }
                            CommandDispatcher.refreshMenu(this);
                        }
                    }
                    Node2 hud = (Node2) slots[9];
                    Node2 activeUnit = CommandDispatcher.getUnit(BytecodeRewriter.getGame());
                    if (CommandDispatcher.isAttacking(activeUnit)) {
                        BytecodeRewriter.stop(CommandDispatcher.getBody((Node2) hud.slots[4]));
                    } else if ((((Node2) slots[17]).counters[0] <= 0 || BytecodeRewriter.isDone(activeUnit)) && !BytecodeRewriter.isBusy((byte) flags[1], this)) {
                        if (BytecodeRewriter.isDone(activeUnit)) {
                            ((Node2) slots[8]).rewind();
                            ((Node2) hud.slots[3]).dirty = 0;
                        }
                        CommandDispatcher.finishTurn(false, this);
                        Node2 actor = (Node2) slots[8];
                        if (actor.kind != 163) {
                            BytecodeRewriter.idle(actor);
                        } else {
                            CommandDispatcher.rest(actor);
                        }
                    }
                    byte previousType = CommandDispatcher.getSpotType(BytecodeRewriter.getController(activeUnit));
                    if (CommandDispatcher.tickTimer(step, (Node2) hud.slots[3])) {
                        ((Node2) slots[8]).rewind();
                    }
                    if (CommandDispatcher.getSpotType(BytecodeRewriter.getController(activeUnit)) != previousType) {
                        Node2 info = (Node2) slots[10];
                        CommandDispatcher.showInfo(CommandDispatcher.getInfo(this), info);
                        BytecodeRewriter.updateMessage(this);
                    }
                    if (CommandDispatcher.stepBody(step, CommandDispatcher.getBody((Node2) hud.slots[4]))) {
                        BytecodeRewriter.cancel(false, false, false, this);
                    }
                    if (CommandDispatcher.getSpotType(BytecodeRewriter.getController(activeUnit)) == 1) {
                        byte tileType;
                        if (BytecodeRewriter.getController(activeUnit).type != 29) {
                            tileType = 2;
                        } else {
                            Config cursor = BytecodeRewriter.getCursor();
                            if (cursor.timeLimit != -1 && cursor.speed != -1) {
                                Node2 map = BytecodeRewriter.getMap(BytecodeRewriter.getGame());
                                tileType = CommandDispatcher.getTileType(BytecodeRewriter.getTile(cursor.timeLimit, cursor.speed, map));
                            } else {
                                tileType = 2;
                            }
                        }
                        if (flag == 0 && tileType != 2) {
                            int sound;
                            if (tileType == 0) {
                                sound = 5;
                            } else {
                                sound = 4;
                            }
                            CommandDispatcher.playSound(sound, this);
                            flag = 1;
                        }
                    } else {
                        flag = 0;
                    }
                    BytecodeRewriter.cancelAction(this);
                    return;
                }
            case 129:
                if (counters[11] > 0) {
                    counters[11] = counters[11] - delta;
                    if (counters[11] > 0) {
                        // shake strength fades out over 1500 ms
                        short shakeX = (short) (CommandDispatcher.random(-8, 8) * counters[11] / 1500);
                        short shakeY = (short) (CommandDispatcher.random(-8, 8) * counters[11] / 1500);
                        Node2 front = (Node2) slots[23];
                        front.flags[5] = shakeX;
                        front.flags[6] = shakeY;
                        BytecodeRewriter.markDirty(front);
                        short backX = (short) (CommandDispatcher.random(-16, 0) * counters[11] / 1500);
                        short backY = (short) (CommandDispatcher.random(-16, 0) * counters[11] / 1500);
                        Node2 back = (Node2) slots[22];
                        back.flags[5] = backX;
                        back.flags[6] = backY;
                        BytecodeRewriter.markDirty(back);
                    } else {
                        BytecodeRewriter.resetPanel(this);
                    }
                    ((Node2) slots[4]).invalidate();
                }
                return;
            case 145:
                CommandDispatcher.layout(this);
                for (int index = 0; index < 3; index++) {
                    ((Node2[]) slots[0])[index].update(time, delta);
                }
                return;
            case 151:
                {
                    if (slots[0] == null) {
                        return;
                    }
                    short[] keys = (short[]) slots[2];
                    int[] values = (int[]) slots[1];
                    int position = time;
                    short channels = keys[1];
                    short length = keys[5];
                    int[] buffer = BytecodeRewriter.counts;
                    if (length != 0) {
                        int wrapped = time % length;
                        if (wrapped < 0) {
                            wrapped += length;
                        }
                        position = wrapped;
                    }
                    int key = CommandDispatcher.findKey(position, keys);
                    CommandDispatcher.sample(key, buffer, 0, keys);
                    if (keys[4] == 1) {
                        // interpolate between this key and the next one
                        CommandDispatcher.sample(key + 1, buffer, 4, keys);
                        int startIndex = CommandDispatcher.keyIndex(key, keys);
                        int endIndex = CommandDispatcher.keyIndex(key + 1, keys);
                        short startTime = keys[7 + startIndex];
                        int endTime = keys[7 + endIndex];
                        if (startIndex > endIndex) {
                            if (position < endTime) {
                                position += length;
                            }
                            endTime += length;
                        }
                        int span = endTime - startTime;
                        if (span != 0) {
                            int halfSpan = span >> 1;
                            int rounding = halfSpan;
                            if (halfSpan < 0) {
                                rounding = -halfSpan;
                            }
                            int absHalf = rounding;
                            for (int channel = 0; channel < channels; channel++) {
                                int weighted = (endTime - position) * buffer[channel] + (position - startTime) * buffer[4 + channel];
                                int bias;
                                if (weighted < 0) {
                                    bias = -absHalf;
                                } else {
                                    bias = absHalf;
                                }
                                buffer[channel] = (weighted + bias) / span;
                            }
                        }
                    }
                    for (int channel = 0; channel < channels; channel++) {
                        values[channel] = buffer[channel];
                    }
                    if (slots[0] == null) {
                        return;
                    }
                    if ((byte) flags[0] == 0) {
                        BytecodeRewriter.applyFrame(counters[0], false, this, (Node2) slots[0]);
                        flags[0] = 1;
                    }
                    int changed;
                    if ((byte) flag != 0) {
                        int channel = 0;
                        while (true) {
                            if (channel >= 4) {
                                changed = 0;
                                break;
                            }
                            if (((int[]) slots[1])[8 + channel] != ((int[]) slots[1])[channel]) {
                                changed = 1;
                                break;
                            }
                            channel++;
                        }
                    } else {
                        changed = 1;
                    }
                    if (changed != 0) {
                        BytecodeRewriter.applyFrame(counters[0], true, this, (Node2) slots[0]);
                        for (int channel = 0; channel < 4; channel++) {
                            ((int[]) slots[1])[8 + channel] = ((int[]) slots[1])[0 + channel];
                        }
                        flag = 1;
                    }
                    return;
                }
            case 159:
                {
                    int step = delta;
                    if (!CommandDispatcher.isPaused(this)) {
                        int normalSpeed;
                        if (counters[1] == 65536) {
                            normalSpeed = 1;
                        } else {
                            normalSpeed = 0;
                        }
                        if (normalSpeed == 0) {
                            // scale the step by the 16.16 speed and keep the fraction
                            int[] state = counters;
                            int scaled = (int) ((long) (delta << 16) * counters[1] >> 16) + counters[0];
                            state[0] = scaled - ((step = scaled >> 16) << 16);
                        }
                        counters[2] = counters[2] + step;
                        int elapsed = counters[2];
                        int size = ((Vector) slots[0]).size();
                        for (int index = 0; index < ((Vector) slots[0]).size(); index++) {
                            Node2 child = (Node2) ((Vector) slots[0]).elementAt(index);
                            if (child != null) {
                                if (index >= size) {
                                    step = 0;
                                }
                                child.update(elapsed, step);
                            }
                        }
                    }
                    if (dirty != 0) {
                        // fill the holes left by removed children with the last element
                        Vector vector = (Vector) slots[0];
                        while (true) {
                            int indexOf = vector.indexOf(null);
                            if (indexOf == -1) {
                                break;
                            }
                            vector.setElementAt((Node2) vector.elementAt(vector.size() - 1), indexOf);
                            vector.removeElementAt(vector.size() - 1);
                        }
                        dirty = 0;
                        return;
                    }
                    return;
                }
            case 163:
                if (!CommandDispatcher.isHeld(this)) {
                    counters[1] = counters[1] - delta;
                    if (counters[1] <= 0) {
                        CommandDispatcher.setActive(true, this);
                    }
                }
                return;
            case 165:
                flags[8] = 0;
                return;
            case 175:
                BytecodeRewriter.animate(time, delta, this);
                return;
            case 177:
                {
                    if (((Node2) slots[14]).handlePointer(time, delta)) {
                        return;
                    }
                    Node2 pointer = (Node2) slots[13];
                    if (CommandDispatcher.stepBody(delta, CommandDispatcher.getBody((Node2) ((Node2) slots[8]).slots[4]))) {
                        CommandDispatcher.setBlocked(false, pointer);
                    }
                    if (flag != 0 || pointer.flags[7] != 0) {
                        Config body = CommandDispatcher.getBody(pointer);
                        int tileX = CommandDispatcher.getTileX(body);
                        int tileY = CommandDispatcher.getTileY(body);
                        Node2 map = BytecodeRewriter.getMap(BytecodeRewriter.getGame());
                        Descriptor found;
                        if (BytecodeRewriter.hasTile(tileX, tileY, map)) {
                            found = BytecodeRewriter.getTile(tileX, tileY, map);
                        } else {
                            found = null;
                        }
                        Descriptor tile = found;
                        if (found != (Descriptor) slots[9]) {
                            if (found != null) {
                                ShapeData name = BytecodeRewriter.getText((Node2) slots[12], found.typeId);
                                int textIndex;
                                if (CommandDispatcher.isWater(found)) {
                                    textIndex = 0;
                                } else if (BytecodeRewriter.isSpecial(found)) {
                                    textIndex = 1;
                                } else {
                                    textIndex = 2;
                                }
                                ShapeData details = new ShapeData(((ShapeData[]) slots[10])[textIndex], 1);
                                short value = tile.value;
                                int code = BytecodeRewriter.encode(tile.typeId, tile.variant);
                                CommandDispatcher.replace(details, (short) 37, value);
                                CommandDispatcher.replace(details, (short) 37, code);
                                CommandDispatcher.setTexts(name, details, pointer);
                            } else {
                                CommandDispatcher.setTexts((ShapeData) null, (ShapeData) null, pointer);
                            }
                            slots[9] = tile;
                        }
                        if (CommandDispatcher.isMoving(body)) {
                            BytecodeRewriter.setCursorIcon(33, this);
                        } else {
                            BytecodeRewriter.setCursorIcon(24, this);
                        }
                        flag = 0;
                    }
                    BytecodeRewriter.cancelAction(this);
                    return;
                }
            case 193:
                if (BytecodeRewriter.isPure((Node2) slots[0])) {
                    int gold = BytecodeRewriter.getGold(CommandDispatcher.getUnit(BytecodeRewriter.getGame()));
                    if (gold != counters[0]) {
                        Node2 label = (Node2) ((Node2) slots[0]).slots[9];
                        BytecodeRewriter.setText(CommandDispatcher.format(gold), label);
                        counters[0] = gold;
                    }
                    Node2 unit = CommandDispatcher.getUnit(BytecodeRewriter.getGame());
                    int hour = unit.counters[2] % 12;
                    int day = unit.counters[1];
                    if (hour != counters[2]) {
                        CommandDispatcher.showHour(hour, (Node2) slots[0]);
                        counters[2] = hour;
                    }
                    if (day != counters[1]) {
                        CommandDispatcher.showDay(day, (Node2) slots[0]);
                        counters[1] = day;
                    }
                }
                return;
            default:
                return;
        }
    }

  public Node2(int bumpFlag, int param, int kind) {
    switch (kind) {
      default:
        BytecodeRewriter.initArrays((short)0x2B, 8, 0, 6, this);
        CommandDispatcher.place(bumpFlag, param, this);
        break;
      
      case 0x35:
        BytecodeRewriter.initArrays((short)0x35, 8, 0, 6, this);
        CommandDispatcher.place(bumpFlag, param, this);
        break;
      
      case 0x45:
      case 0x4B:
      case 0x73:
      case 0x9A:
        BytecodeRewriter.initArrays((short)0x73, 10, 0, 7, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        break;
      
      case 0x82:
        BytecodeRewriter.initArrays((short)0x82, 8, 0, 6, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        break;
      
      case 0x47:
        BytecodeRewriter.initArrays((short)0x47, 10, 0, 7, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        break;
      
      case 0x2C:
        BytecodeRewriter.initArrays((short)0x2C, 8, 0, 6, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        flag = 1;
        break;
      
      case 0x72:
        BytecodeRewriter.initArrays((short)0x72, 19, 2, 11, this);
        CommandDispatcher.place(bumpFlag, param, this);
        {
          Node2 operand = CommandDispatcher.root();
          
          Node2 child = (Node2)((Node2)operand.slots[10]).slots[5];
          slots[9] = child;
          Node2 child2 = new Node2(this, 0x5A);
          slots[10] = child2;
          Node2 child3 = new Node2(this, 0xA3);
          slots[8] = child3;
          Node2 child4 = new Node2(0xA8);
          slots[17] = child4;
        }
        counters[6] = 1;
        flags[1] = 0;
        counters[9] = 0;
        counters[10] = -1;
        counters[7] = 0;
        counters[8] = -1;
        counters[5] = 4;
        break;
      
      case 0x79:
        BytecodeRewriter.initArrays((short)0x79, 11, 0, 6, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        flag = 1;
        {
          Node2 child = new Node2(true, true);
          slots[10] = child;
          CommandDispatcher.link((Node2)slots[10], this);
        }
        {
          boolean wide = false;
          Node2 child = new Node2(wide, 0);
          slots[9] = child;
          CommandDispatcher.link((Node2)slots[9], this);
        }
        break;
      
      case 0x70:
        BytecodeRewriter.initArrays((short)0x70, 16, 0, 7, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        flag = 1;
        {
          boolean wide = false;
          Node2 child = new Node2(wide, 0);
          slots[9] = child;
          Node2 child2 = new Node2(0x94);
          slots[10] = child2;
          Node2 child3 = new Node2(true, true);
          slots[12] = child3;
          CommandDispatcher.link((Node2)slots[9], this);
          CommandDispatcher.link((Node2)slots[10], this);
          CommandDispatcher.link((Node2)slots[12], this);
        }
        break;
      
      case 0x61:
        BytecodeRewriter.initArrays((short)0x61, 19, 1, 8, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        slots[14] = null;
        slots[13] = null;
        slots[12] = null;
        slots[18] = null;
        slots[17] = null;
        // The clears above are overwritten right away for slots 12, 13, 14, 17 and 18. Only slot
        // 13's ShapeData array is left with null entries, because the loop below fills slot 14 alone.
        slots[14] = new ShapeData[6];
        slots[13] = new ShapeData[6];
        counters[7] = -1;
        slots[12] = new Node2[5];
        slots[18] = new Node2[5];
        slots[17] = new Node2[7];
        Node2 cmp = new Node2(true, true);
        slots[16] = cmp;
        Node2 nested = new Node2(0);
        slots[10] = nested;
        // Each pass reads slot 14 again, so it must stay a ShapeData[6] during the loop or the cast or
        // index fails.
        for (int k = 0; k < 6; k++) {
          ShapeData[] row = (ShapeData[])slots[14];
          row[k] = new ShapeData(1);
        }
        CommandDispatcher.link((Node2)slots[16], this);
        CommandDispatcher.link((Node2)slots[10], this);
        break;
      
      case 0x4D:
      case 0x49:
        BytecodeRewriter.initArrays((short)0x49, 9, 0, 6, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        flag = 1;
        break;
      
      case 0x50:
        BytecodeRewriter.initArrays((short)0x50, 15, 1, 9, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        slots[11] = null;
        {
          Node2 child = new Node2(true, true);
          slots[14] = child;
          CommandDispatcher.link((Node2)slots[14], this);
        }
        {
          boolean wide = false;
          Node2 child = new Node2(wide, 0);
          slots[10] = child;
          CommandDispatcher.link((Node2)slots[10], this);
        }
        break;
      
      case 0xA9:
        BytecodeRewriter.initArrays((short)0xA9, 12, 0, 7, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        {
          Node2 child = new Node2(false, true);
          slots[11] = child;
          CommandDispatcher.link((Node2)slots[11], this);
        }
        if (CommandDispatcher.modeOf(this) == 12) {
          {
            boolean wide = false;
            Node2 child = new Node2(wide, 0);
            slots[10] = child;
            CommandDispatcher.link((Node2)slots[10], this);
          }
        }
        flag = (short)(CommandDispatcher.modeOf(this) == 12 ? 1 : 0);
        break;
      
      case 0xB1:
        BytecodeRewriter.initArrays((short)0xB1, 15, 0, 6, this);
        CommandDispatcher.place(bumpFlag, param, this);
        {
          slots[10] = null;
          Node2 operand = CommandDispatcher.root();
          
          Node2 child2 = (Node2)((Node2)operand.slots[10]).slots[5];
          slots[8] = child2;
          Node2 child3 = new Node2(0x21);
          slots[13] = child3;
          Node2 child4 = new Node2(0xA8);
          slots[14] = child4;
        }
        {
          // Slot 10 was cleared above and is now a ShapeData array, so readers must not expect a Node2
          // here.
          ShapeData[] arr = new ShapeData[3];
          slots[10] = arr;
        }
        counters[5] = 4;
        break;
      
      case 0x4C:
        BytecodeRewriter.initArrays((short)0x4C, 13, 0, 7, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        {
          Node2 child = new Node2(false, true);
          slots[12] = child;
          CommandDispatcher.link((Node2)slots[12], this);
        }
        {
          // The new child's width follows the dirty value of BytecodeRewriter.current(), read at this
          // moment: wide only when dirty is 0.
          boolean wide = (BytecodeRewriter.current().dirty == 0);
          Node2 child = new Node2(wide, 0);
          slots[11] = child;
          CommandDispatcher.link((Node2)slots[11], this);
        }
        {
          Node2 child = new Node2(36);
          slots[10] = child;
          CommandDispatcher.link((Node2)slots[10], this);
        }
        break;
      
      case 0x06:
        BytecodeRewriter.initArrays((short)0x06, 11, 0, 7, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        {
          Node2 child = new Node2(true, true);
          slots[10] = child;
          CommandDispatcher.link((Node2)slots[10], this);
        }
        break;
      
      case 0x23:
        BytecodeRewriter.initArrays((short)0x23, 12, 0, 7, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        {
          Node2 child = new Node2(true, true);
          slots[11] = child;
          CommandDispatcher.link((Node2)slots[11], this);
        }
        {
          boolean wide = false;
          Node2 child = new Node2(wide, 0);
          slots[10] = child;
          CommandDispatcher.link((Node2)slots[10], this);
        }
        break;
      
      case 0x52:
        BytecodeRewriter.initArrays((short)0x52, 11, 0, 6, this);
        BytecodeRewriter.setup(bumpFlag, param, this);
        flag = 1;
        {
          Node2 child = new Node2(true, true);
          slots[10] = child;
          CommandDispatcher.link((Node2)slots[10], this);
        }
        {
          boolean wide = false;
          Node2 child = new Node2(wide, 0);
          slots[9] = child;
          CommandDispatcher.link((Node2)slots[9], this);
        }
        break;
      
    }
  }

    // Builds a node for the given type code, allocating its slot arrays and setting their defaults.
    public Node2(int code) {
        switch (code) {
            case 0:
                BytecodeRewriter.initArrays((short) 0, 7, 0, 0, this);
                CommandDispatcher.initScreen(false, this);
                return;
            case 1:
                BytecodeRewriter.initArrays((short) 1, 1, 0, 5, this);
                this.slots[0] = null;
                this.slots[0] = new int[3];
                this.counters[0] = -1;
                this.counters[4] = -1;
                this.counters[3] = -1;
                this.counters[1] = -1;
                for (int i0 = 0; i0 < 3; i0++) {
                    ((int[]) this.slots[0])[i0] = -1;
                }
                return;
            case 2:
            case 56:
            case 87:
            case 111:
            case 139:
            case 172:
            case 182:
                // initWidget runs after allocate because it works on the arrays that allocate just
                // made.
                BytecodeRewriter.initArrays((short) 139, 3, 5, 0, this);
                BytecodeRewriter.initWidget(this);
                return;
            case 3:
                BytecodeRewriter.initArrays((short) 3, 1, 0, 0, this);
                return;
            case 4: {
                BytecodeRewriter.initArrays((short) 4, 4, 0, 6, this);
                this.slots[1] = null;
                this.slots[2] = null;
                this.counters[4] = 0;
                ShapeData shapeData0 = new ShapeData(1);
                this.slots[0] = shapeData0;
                return;
            }
            case 5:
                BytecodeRewriter.initArrays((short) 5, 4, 0, 0, this);
                return;
            case 8:
            case 86:
                BytecodeRewriter.initArrays((short) 86, 1, 0, 1, this);
                this.counters[0] = -1;
                return;
            case 9:
            case 42:
            case 103:
            case 178:
                BytecodeRewriter.initArrays((short) 178, 0, 0, 0, this);
                return;
            case 11:
            case 57:
            case 157:
                BytecodeRewriter.initArrays((short) 57, 0, 0, 0, this);
                return;
            case 14:
                BytecodeRewriter.initArrays((short) 14, 0, 0, 0, this);
                return;
            case 15:
                BytecodeRewriter.initArrays((short) 15, 0, 0, 0, this);
                return;
            case 19:
                BytecodeRewriter.initArrays((short) 19, 5, 7, 0, this);
                BytecodeRewriter.initWidget(this);
                // View-style kinds (19, 28, 46, 93, 135, 180 and the 25 and 64 branches) set
                // flags[4] to -1 after initWidget, so the value it leaves there is replaced. Each
                // such kind must be allocated with at least 5 flags.
                this.flags[4] = -1;
                return;
            case 20: {
                BytecodeRewriter.initArrays((short) 20, 6, 2, 4, this);
                this.flags[1] = -1;
                this.flags[0] = -1;
                Task task0 = new Task(2);
                this.slots[1] = task0;
                Node2 first = new Node2(164);
                this.slots[0] = first;
                Task task1 = new Task(0);
                this.slots[2] = task1;
                Node2 second = new Node2(99);
                this.slots[5] = second;
                Node2 third = new Node2(95);
                this.slots[4] = third;
                this.counters[0] = 25000;
                this.flag = 1;
                return;
            }
            case 21: {
                BytecodeRewriter.initArrays((short) 21, 6, 0, 0, this);
                Node2 first = new Node2(46);
                this.slots[4] = first;
                Node2 second = new Node2(147);
                this.slots[5] = second;
                BytecodeRewriter.attach(this, (Node2) this.slots[4]);
                return;
            }
            case 22:
            case 165:
                BytecodeRewriter.initArrays((short) 165, 5, 9, 0, this);
                BytecodeRewriter.resetEntry(this);
                return;
            case 25:
                BytecodeRewriter.initArrays((short) 25, 17, 8, 1, this);
                BytecodeRewriter.initWidget(this);
                this.flags[4] = -1;
                this.slots[16] = null;
                this.slots[8] = null;
                this.slots[7] = null;
                this.slots[15] = null;
                this.slots[8] = new Node2[9];
                this.flags[7] = 1;
                this.slots[7] = new Node2[10];
                this.slots[15] = new Node2[10];
                this.slots[16] = new Node2[3];
                return;
            case 27:
                BytecodeRewriter.initArrays((short) 27, 0, 0, 0, this);
                return;
            case 28:
                BytecodeRewriter.initArrays((short) 28, 5, 7, 0, this);
                BytecodeRewriter.initWidget(this);
                this.flags[4] = -1;
                return;
            case 29:
                BytecodeRewriter.initArrays((short) 29, 2, 0, 1, this);
                return;
            case 30: {
                BytecodeRewriter.initArrays((short) 30, 4, 0, 0, this);
                ShapeData shapeData1 = new ShapeData(BytecodeRewriter.toNullTerminated("static"), 1);
                this.slots[1] = shapeData1;
                ShapeData shapeData2 = new ShapeData(BytecodeRewriter.toNullTerminated("wap"), 1);
                this.slots[3] = shapeData2;
                ShapeData shapeData3 = new ShapeData(BytecodeRewriter.toNullTerminated("wapstatic"), 1);
                this.slots[2] = shapeData3;
                new ShapeData(BytecodeRewriter.toNullTerminated(""), 1);
                ShapeData shapeData5 = new ShapeData(BytecodeRewriter.toNullTerminated("NULL"), 1);
                this.slots[0] = shapeData5;
                return;
            }
            case 31:
                BytecodeRewriter.initArrays((short) 31, 7, 0, 0, this);
                return;
            case 32: {
                BytecodeRewriter.initArrays((short) 32, 3, 0, 4, this);
                this.slots[1] = null;
                this.slots[2] = null;
                Node2 child = new Node2(46);
                this.slots[0] = child;
                BytecodeRewriter.attach(this, (Node2) this.slots[0]);
                this.slots[2] = new int[13];
                return;
            }
            case 33: {
                BytecodeRewriter.initArrays((short) 33, 23, 9, 1, this);
                CommandDispatcher.initCanvas(this);
                this.slots[12] = null;
                this.slots[6] = null;
                this.slots[7] = null;
                Node2 rootChild = (Node2) BytecodeRewriter.currentRoot().slots[4];
                this.slots[10] = rootChild;
                Node2 item6 = BytecodeRewriter.findActive(BytecodeRewriter.currentRoot());
                this.slots[15] = item6;
                this.slots[12] = new Layer[9];
                this.slots[6] = new byte[25 * 13 * 15];
                this.slots[7] = new byte[25 * 13 * 15];
                Particle particle0 = new Particle(1);
                this.slots[11] = particle0;
                Config config0 = new Config(1);
                this.slots[13] = config0;
                BytecodeRewriter.bindData(CommandDispatcher.levelData(CommandDispatcher.currentGame()), this);
                return;
            }
            case 34:
                BytecodeRewriter.initArrays((short) 34, 4, 0, 0, this);
                this.slots[1] = null;
                this.slots[1] = new Layer[9];
                return;
            case 36:
                BytecodeRewriter.initArrays((short) 36, 3, 0, 0, this);
                return;
            case 37:
                BytecodeRewriter.initArrays((short) 37, 0, 0, 0, this);
                return;
            case 38:
                BytecodeRewriter.initArrays((short) 38, 0, 0, 0, this);
                return;
            case 39:
                BytecodeRewriter.initArrays((short) 39, 0, 0, 0, this);
                return;
            case 41:
                BytecodeRewriter.initArrays((short) 41, 3, 0, 0, this);
                this.slots[0] = new byte[17];
                this.slots[1] = null;
                for (int i2 = 0; i2 < 17; i2++) {
                    ((byte[]) this.slots[0])[i2] = (byte) 0;
                }
                return;
            case 46:
            case 74:
            case 96:
            case 110:
            case 125:
            case 129:
            case 133:
            case 142:
            case 146:
            case 156:
                BytecodeRewriter.initArrays((short) 46, 5, 7, 0, this);
                BytecodeRewriter.initWidget(this);
                this.flags[4] = -1;
                return;
            case 47:
                BytecodeRewriter.initArrays((short) 47, 2, 2, 0, this);
                this.flags[1] = (short) 255;
                return;
            case 48:
                BytecodeRewriter.initArrays((short) 48, 0, 0, 0, this);
                return;
            case 49:
                BytecodeRewriter.initArrays((short) 49, 0, 0, 0, this);
                return;
            case 50:
                BytecodeRewriter.initArrays((short) 50, 9, 11, 2, this);
                BytecodeRewriter.initWidget(this);
                return;
            case 52:
                BytecodeRewriter.initArrays((short) 52, 1, 0, 0, this);
                this.slots[0] = null;
                this.slots[0] = new boolean[9];
                this.flag = 0;
                this.dirty = 10;
                return;
            case 55: {
                BytecodeRewriter.initArrays((short) 55, 2, 2, 0, this);
                this.slots[1] = null;
                this.flags[0] = (short) 255;
                Node2 child = new Node2(65);
                this.slots[0] = child;
                this.flags[1] = this.flags[0];
                // This registers the node in BytecodeRewriter.activeView2 while the constructor is still
                // running. activeView2 must already exist with at least 4 slots.
                BytecodeRewriter.activeView2.slots[3] = this;
                Holder[] holderArray0 = new Holder[1];
                for (int i3 = 0; i3 < 1; i3++) {
                    Holder holder0 = new Holder(2);
                    holderArray0[i3] = holder0;
                }
                this.slots[1] = holderArray0;
                return;
            }
            case 58:
                BytecodeRewriter.initArrays((short) 58, 0, 0, 0, this);
                return;
            case 59:
                BytecodeRewriter.initArrays((short) 59, 0, 0, 0, this);
                return;
            case 61:
                BytecodeRewriter.initArrays((short) 61, 0, 0, 0, this);
                return;
            case 62:
                BytecodeRewriter.initArrays((short) 62, 0, 0, 0, this);
                return;
            case 63: {
                BytecodeRewriter.initArrays((short) 63, 9, 3, 3, this);
                this.slots[8] = null;
                this.flags[1] = (short) 0;
                Node2 first = new Node2(34);
                this.slots[4] = first;
                Node2 second = new Node2(78);
                this.slots[2] = second;
                this.flag = 1;
                Particle particle1 = new Particle(null, 2);
                this.slots[6] = particle1;
                Node2 third = new Node2(46);
                this.slots[3] = third;
                this.counters[1] = -1;
                this.counters[2] = -1;
                this.flags[2] = -1;
                this.slots[8] = new int[6];
                Node2 fourth = new Node2(161);
                this.slots[0] = fourth;
                BytecodeRewriter.attach(this, (Node2) this.slots[3]);
                return;
            }
            case 64:
                BytecodeRewriter.initArrays((short) 64, 14, 7, 0, this);
                BytecodeRewriter.initWidget(this);
                this.flags[4] = -1;
                this.slots[7] = null;
                this.slots[7] = new ShapeData[12];
                return;
            case 65:
                BytecodeRewriter.initArrays((short) 65, 2, 0, 1, this);
                this.slots[0] = new Node2[4];
                this.slots[1] = new int[4];
                return;
            case 66:
                BytecodeRewriter.initArrays((short) 66, 0, 0, 0, this);
                return;
            case 67:
                BytecodeRewriter.initArrays((short) 67, 0, 0, 0, this);
                return;
            case 68:
                BytecodeRewriter.initArrays((short) 68, 0, 0, 0, this);
                return;
            case 70:
                BytecodeRewriter.initArrays((short) 70, 0, 0, 0, this);
                return;
            case 72:
                BytecodeRewriter.initArrays((short) 72, 0, 0, 0, this);
                return;
            case 78: {
                BytecodeRewriter.initArrays((short) 78, 3, 0, 0, this);
                Node2 first = new Node2(124);
                this.slots[0] = first;
                Node2 second = new Node2(31);
                this.slots[1] = second;
                return;
            }
            case 81:
                BytecodeRewriter.initArrays((short) 81, 4, 0, 0, this);
                this.slots[3] = null;
                this.slots[1] = null;
                this.slots[2] = null;
                this.slots[3] = new int[12][];
                this.slots[1] = new ShapeData[5];
                this.slots[2] = new ShapeData[4];
                for (int i4 = 0; i4 < 12; i4++) {
                    ((int[][]) this.slots[3])[i4] = new int[2];
                }
                for (int i5 = 0; i5 < 12; i5++) {
                    boolean z0 = false;
                    if (((byte) i5) >= 0 && ((byte) i5) <= 4) {
                        z0 = true;
                    }
                    if (z0 || i5 == 6) {
                        CommandDispatcher.setLevel((byte) i5, 100, this);
                    } else {
                        CommandDispatcher.setLevel((byte) i5, 0, this);
                    }
                }
                return;
            case 83:
                BytecodeRewriter.initArrays((short) 83, 3, 3, 0, this);
                BytecodeRewriter.initWidget(this);
                this.slots[2] = new short[3];
                return;
            case 84:
                BytecodeRewriter.initArrays((short) 84, 5, 5, 1, this);
                BytecodeRewriter.initWidget(this);
                this.slots[4] = new int[1];
                return;
            case 85:
                BytecodeRewriter.initArrays((short) 85, 1, 0, 1, this);
                this.slots[0] = null;
                this.counters[0] = -1;
                this.slots[0] = new int[9];
                BytecodeRewriter.enable(8, this);
                BytecodeRewriter.enable(7, this);
                BytecodeRewriter.enable(6, this);
                BytecodeRewriter.enable(5, this);
                BytecodeRewriter.enable(4, this);
                BytecodeRewriter.enable(2, this);
                return;
            case 88:
                BytecodeRewriter.initArrays((short) 88, 1, 0, 2, this);
                this.counters[0] = 226;
                this.flag = 3;
                return;
            case 89: {
                BytecodeRewriter.initArrays((short) 89, 11, 11, 2, this);
                BytecodeRewriter.initWidget(this);
                // The registry's children reach the root while it is built.
                BytecodeRewriter.rootNode = this;
                Node2 child = new Node2(183);
                this.slots[10] = child;
                ((Node2) this.slots[10]).run2();
                BytecodeRewriter.initScreen(this);
                return;
            }
            case 90:
            case 175:
                BytecodeRewriter.initArrays((short) 175, 6, 7, 0, this);
                CommandDispatcher.initCanvas(this);
                return;
            case 91: {
                BytecodeRewriter.initArrays((short) 91, 2, 0, 1, this);
                this.slots[1] = null;
                this.counters[0] = 2752596;
                ShapeData shapeData8 = new ShapeData(1);
                Node2 library = new Node2(BytecodeRewriter.copyTo(BytecodeRewriter.toNullTerminated("gamelib"), shapeData8), 7);
                this.slots[0] = library;
                this.slots[1] = new Node2[226];
                short s0 = CommandDispatcher.getDefaultSetting();
                Node2 game = CommandDispatcher.currentGame();
                Node2 extra = null;
                if (3 == s0) {
                    extra = new Node2(166);
                } else if (17 == s0) {
                    extra = new Node2(179);
                } else if (18 == s0) {
                    extra = new Node2(14);
                } else if (20 == s0) {
                    extra = new Node2(38);
                } else if (23 == s0) {
                    extra = new Node2(138);
                }
                game.slots[9] = null;
                game.slots[9] = extra;
                return;
            }
            case 92: {
                BytecodeRewriter.initArrays((short) 92, 26, 8, 8, this);
                BytecodeRewriter.initColored(5243040, this);
                this.slots[17] = null;
                Node2 first = new Node2(148);
                this.slots[15] = first;
                Node2 second = new Node2(5);
                this.slots[16] = second;
                CommandDispatcher.addChild((Node2) this.slots[16], this);
                CommandDispatcher.addChild((Node2) this.slots[15], this);
                return;
            }
            case 93:
                BytecodeRewriter.initArrays((short) 93, 5, 12, 0, this);
                BytecodeRewriter.initWidget(this);
                this.flags[4] = -1;
                this.flags[11] = -1;
                return;
            case 94: {
                BytecodeRewriter.initArrays((short) 94, 6, 0, 1, this);
                Vector vector0 = new Vector(0, 32);
                this.slots[4] = vector0;
                return;
            }
            case 95:
                BytecodeRewriter.initArrays((short) 95, 1, 0, 2, this);
                this.slots[0] = null;
                this.slots[0] = new int[27];
                return;
            case 98: {
                BytecodeRewriter.initArrays((short) 98, 9, 0, 2, this);
                this.slots[1] = null;
                this.slots[1] = new Descriptor[300];
                Palette palette0 = new Palette(7);
                this.slots[2] = palette0;
                Palette palette1 = new Palette(4);
                this.slots[3] = palette1;
                Palette palette2 = new Palette(3);
                this.slots[4] = palette2;
                Palette palette3 = new Palette(2);
                this.slots[5] = palette3;
                Palette palette4 = new Palette(5);
                this.slots[6] = palette4;
                Palette palette5 = new Palette(6);
                this.slots[7] = palette5;
                Palette palette6 = new Palette(0);
                this.slots[8] = palette6;
                Node2 child = new Node2(174);
                this.slots[0] = child;
                return;
            }
            case 99:
                BytecodeRewriter.initArrays((short) 99, 2, 0, 10, this);
                this.slots[1] = null;
                this.slots[0] = null;
                this.slots[1] = new int[12];
                this.slots[0] = new Tracker[40];
                this.counters[4] = -1;
                this.counters[6] = -1;
                this.counters[1] = -1;
                this.counters[8] = -1;
                this.counters[5] = -1;
                this.counters[7] = -1;
                this.counters[2] = -1;
                this.counters[9] = -1;
                return;
            case 100:
                BytecodeRewriter.initArrays((short) 100, 6, 9, 4, this);
                CommandDispatcher.initMenu(this);
                return;
            case 104: {
                BytecodeRewriter.initArrays((short) 104, 40, 7, 3, this);
                BytecodeRewriter.initTinted(5046426, this);
                this.slots[18] = null;
                this.slots[38] = null;
                this.slots[12] = null;
                this.slots[17] = null;
                this.slots[16] = null;
                this.slots[30] = null;
                this.slots[24] = null;
                this.slots[21] = null;
                this.slots[18] = new Node2[32];
                Node2 first = new Node2(5);
                this.slots[10] = first;
                Node2 second = new Node2(5);
                this.slots[11] = second;
                this.slots[38] = new Node2[4];
                this.slots[12] = new Node2[4];
                this.slots[17] = new Node2[3];
                this.slots[16] = new Node2[3];
                this.slots[30] = new Node2[5];
                this.slots[24] = new Node2[6];
                this.slots[21] = new ShapeData[45];
                Node2 third = new Node2(true, false);
                this.slots[26] = third;
                CommandDispatcher.addChild((Node2) this.slots[26], this);
                CommandDispatcher.addChild((Node2) this.slots[10], this);
                CommandDispatcher.addChild((Node2) this.slots[11], this);
                Node2 fourth = new Node2(171);
                this.slots[29] = fourth;
                return;
            }
            case 106:
                BytecodeRewriter.initArrays((short) 106, 0, 0, 1, this);
                this.counters[0] = 2;
                return;
            case 107:
            case 145:
                BytecodeRewriter.initArrays((short) 107, 0, 0, 0, this);
                return;
            case 108:
                BytecodeRewriter.initArrays((short) 108, 8, 10, 2, this);
                BytecodeRewriter.initWidget(this);
                this.flags[4] = -1;
                this.flags[7] = 1;
                return;
            case 109: {
                BytecodeRewriter.initArrays((short) 109, 3, 0, 0, this);
                String string0 = new String();
                this.slots[1] = string0;
                this.slots[0] = null;
                return;
            }
            case 113:
                BytecodeRewriter.initArrays((short) 113, 2, 0, 1, this);
                return;
            case 117:
                BytecodeRewriter.initArrays((short) 117, 7, 10, 4, this);
                CommandDispatcher.initMenu(this);
                BytecodeRewriter.attach(new Node2(10), this);
                this.counters[2] = 75;
                this.counters[0] = 0;
                this.counters[1] = -1;
                this.flags[7] = 0;
                return;
            case 119:
                BytecodeRewriter.initArrays((short) 119, 3, 0, 1, this);
                this.slots[0] = null;
                this.slots[1] = null;
                this.slots[0] = new boolean[9];
                this.slots[1] = new boolean[9];
                this.counters[0] = 0;
                return;
            case 123:
                BytecodeRewriter.initArrays((short) 123, 0, 0, 0, this);
                return;
            case 124:
                BytecodeRewriter.initArrays((short) 124, 13, 0, 2, this);
                this.slots[1] = null;
                this.slots[5] = null;
                this.slots[12] = null;
                this.slots[9] = null;
                this.slots[8] = null;
                this.slots[11] = null;
                this.slots[7] = null;
                this.slots[1] = new SpriteSet[45];
                this.slots[5] = new Node2[6];
                this.slots[12] = new Node2[4];
                this.slots[9] = new Node2[4];
                this.slots[8] = new Node2[4];
                this.slots[11] = new Node2[300];
                this.slots[7] = new Node2[300];
                return;
            case 128:
                BytecodeRewriter.initArrays((short) 128, 0, 0, 0, this);
                return;
            case 132: {
                BytecodeRewriter.initArrays((short) 132, 1, 0, 0, this);
                this.slots[0] = null;
                this.dirty = 3;
                this.flag = 2;
                short[] sArray4 = new short[5];
                sArray4[0] = 3;
                sArray4[1] = 17;
                sArray4[2] = 18;
                sArray4[3] = 20;
                sArray4[4] = 23;
                this.slots[0] = new short[5];
                for (int i6 = 0; i6 < 5; i6++) {
                    ((short[]) this.slots[0])[i6] = sArray4[i6];
                }
                return;
            }
            case 134:
                BytecodeRewriter.initArrays((short) 134, 0, 0, 0, this);
                return;
            case 135:
                BytecodeRewriter.initArrays((short) 135, 4, 7, 0, this);
                BytecodeRewriter.initWidget(this);
                this.flags[4] = -1;
                return;
            case 137:
                BytecodeRewriter.initArrays((short) 137, 0, 0, 1, this);
                this.counters[0] = 0;
                return;
            case 138:
                BytecodeRewriter.initArrays((short) 138, 0, 0, 0, this);
                return;
            case 141:
                BytecodeRewriter.initArrays((short) 141, 1, 0, 0, this);
                return;
            case 147:
                BytecodeRewriter.initArrays((short) 147, 2, 0, 1, this);
                this.slots[0] = null;
                this.slots[1] = null;
                this.slots[0] = new Node2[8];
                this.slots[1] = new Node2[4];
                return;
            case 148: {
                BytecodeRewriter.initArrays((short) 148, 2, 0, 0, this);
                Node2 child = new Node2(117);
                this.slots[0] = child;
                return;
            }
            case 149: {
                BytecodeRewriter.initArrays((short) 149, 12, 7, 2, this);
                BytecodeRewriter.initTinted(4751505, this);
                Node2 child = new Node2(false, true);
                this.slots[11] = child;
                CommandDispatcher.addChild((Node2) this.slots[11], this);
                return;
            }
            case 150:
                BytecodeRewriter.initArrays((short) 150, 3, 0, 0, this);
                return;
            case 151:
                BytecodeRewriter.initArrays((short) 151, 3, 1, 1, this);
                BytecodeRewriter.allocateBounds(this);
                return;
            case 152: {
                BytecodeRewriter.initArrays((short) 152, 34, 8, 8, this);
                BytecodeRewriter.initColored(5210271, this);
                this.slots[17] = null;
                this.slots[32] = null;
                this.slots[24] = null;
                this.slots[33] = null;
                this.slots[20] = null;
                this.slots[19] = null;
                this.slots[29] = null;
                this.slots[18] = null;
                this.slots[28] = null;
                this.slots[17] = new Node2[24];
                this.slots[32] = new Node2[24];
                this.slots[24] = new ShapeData[7];
                this.slots[33] = new Node2[12];
                this.slots[20] = new Node2[12];
                this.slots[19] = new Node2[8];
                this.slots[29] = new Node2[8];
                this.slots[18] = new Node2[8];
                this.slots[28] = new Node2[4];
                Node2 first = new Node2(true, 171);
                this.slots[27] = first;
                Node2 second = new Node2(148);
                this.slots[15] = second;
                CommandDispatcher.addChild((Node2) this.slots[15], this);
                return;
            }
            case 153:
                BytecodeRewriter.initArrays((short) 153, 0, 0, 0, this);
                return;
            case 158:
                BytecodeRewriter.initArrays((short) 158, 5, 0, 6, this);
                this.dirty = 0;
                return;
            case 159: {
                BytecodeRewriter.initArrays((short) 159, 1, 0, 3, this);
                this.counters[1] = 65536;
                this.counters[0] = 0;
                Vector vector1 = new Vector(0, 32);
                this.slots[0] = vector1;
                return;
            }
            case 160:
                BytecodeRewriter.initArrays((short) 160, 0, 0, 0, this);
                return;
            case 161:
                BytecodeRewriter.initArrays((short) 161, 1, 0, 2, this);
                this.slots[0] = null;
                this.counters[0] = 32;
                return;
            case 164:
                BytecodeRewriter.initArrays((short) 164, 0, 0, 0, this);
                this.flag = -1;
                this.dirty = -1;
                return;
            case 166:
                BytecodeRewriter.initArrays((short) 166, 0, 0, 0, this);
                return;
            case 167:
                BytecodeRewriter.initArrays((short) 167, 1, 0, 0, this);
                return;
            case 168:
                BytecodeRewriter.initArrays((short) 168, 1, 0, 1, this);
                this.slots[0] = new Action[5];
                return;
            case 170:
                BytecodeRewriter.initArrays((short) 170, 0, 0, 0, this);
                return;
            case 171:
                BytecodeRewriter.initArrays((short) 171, 7, 11, 4, this);
                BytecodeRewriter.initScroll(true, this);
                return;
            case 174:
                BytecodeRewriter.initArrays((short) 174, 2, 0, 1, this);
                return;
            case 176: {
                BytecodeRewriter.initArrays((short) 176, 2, 0, 0, this);
                Node2 child = new Node2(150);
                this.slots[1] = child;
                Holder holder1 = ((Holder[]) CommandDispatcher.mainNode().slots[1])[0];
                this.slots[0] = holder1;
                this.dirty = 1;
                return;
            }
            case 179:
                BytecodeRewriter.initArrays((short) 179, 0, 0, 0, this);
                return;
            case 180:
                BytecodeRewriter.initArrays((short) 180, 8, 12, 4, this);
                BytecodeRewriter.initWidget(this);
                this.flags[4] = -1;
                this.flags[7] = 1;
                this.counters[2] = -1;
                this.counters[3] = -1;
                this.flags[11] = 1;
                this.flags[7] = 0;
                return;
            case 183:
                BytecodeRewriter.initArrays((short) 183, 18, 0, 0, this);
                return;
            case 185:
                BytecodeRewriter.initArrays((short) 185, 2, 1, 1, this);
                BytecodeRewriter.allocateBounds(this);
                return;
            case 186:
                BytecodeRewriter.initArrays((short) 186, 0, 0, 0, this);
                return;
            case 188:
                BytecodeRewriter.initArrays((short) 188, 2, 3, 0, this);
                BytecodeRewriter.initWidget(this);
                return;
            case 189:
                BytecodeRewriter.initArrays((short) 189, 0, 0, 0, this);
                return;
            case 190:
                BytecodeRewriter.initArrays((short) 190, 0, 0, 0, this);
                return;
            case 191: {
                BytecodeRewriter.initArrays((short) 191, 6, 9, 1, this);
                BytecodeRewriter.initWidget(this);
                this.flags[5] = 0;
                ShapeData shapeData10 = new ShapeData(1);
                this.slots[2] = shapeData10;
                this.flags[7] = 1;
                return;
            }
            case 192:
                BytecodeRewriter.initArrays((short) 192, 0, 0, 1, this);
                return;
            default:
                BytecodeRewriter.initArrays((short) 10, 0, 0, 0, this);
                return;
        }
    }

   /** Drops the references held in the slots, depending on the kind of node, and hands owned nodes back. */
   public void release() {
      switch (kind) {
         case 0:
            {
               int paired;
               if (((Node2[]) slots[3])[1] != null) {
                  paired = 1;
               } else {
                  paired = 0;
               }
               if (((Node2[]) slots[4])[1] != null) {
                  ((Node2[]) slots[4])[1].counters[2] = 0;
                  ((Node2[]) slots[4])[1].update(0, 0);
               }
               if (paired != 0) {
                  ((Node2[]) slots[3])[1].counters[2] = 0;
                  ((Node2[]) slots[3])[1].update(0, 0);
               }
               for (int index = 0; index < 2; index++) {
                  ((Node2[]) slots[1])[index] = null;
                  ((Node2[]) slots[0])[index] = null;
                  if (((Node2[]) slots[4])[index] != null) {
                     BytecodeRewriter.detach(((Node2[]) slots[4])[index]);
                     ((Node2[]) slots[4])[index] = null;
                     if (paired != 0) {
                        BytecodeRewriter.detach(((Node2[]) slots[3])[index]);
                        ((Node2[]) slots[3])[index] = null;
                     }
                  }
               }
               slots[6] = null;
               if ((Node2) slots[2] != null) {
                  CommandDispatcher.recycle((Node2) slots[2]);
                  slots[2] = null;
               }
               return;
            }
         case 5:
            if ((Node2) slots[1] != null) {
               ((Node2) slots[1]).release();
               slots[1] = null;
            }
            slots[0] = null;
            CommandDispatcher.recycle((Node2) slots[2]);
            slots[2] = null;
            return;
         case 6:
         case 35:
         case 115:
         case 169:
            BytecodeRewriter.dispose(this);
            return;
         case 9:
         case 178:
            return;
         case 20:
            {
               Task first = (Task) slots[1];
               if (first.kind != 0) {
                  CommandDispatcher.freeHolder(first);
               } else {
                  first.data = null;
                  if (first.target != null) {
                     CommandDispatcher.recycle(first.target);
                     first.target = null;
                  }
                  CommandDispatcher.freeHolder(first);
               }
               Task second = (Task) slots[2];
               if (second.kind != 0) {
                  CommandDispatcher.freeHolder(second);
                  return;
               }
               second.data = null;
               if (second.target != null) {
                  CommandDispatcher.recycle(second.target);
                  second.target = null;
               }
               CommandDispatcher.freeHolder(second);
               return;
            }
         case 25:
            for (int index = 0; index < 10; index++) {
               if (((Node2[]) slots[7])[index] != null) {
                  ((Node2[]) slots[7])[index].release();
                  ((Node2[]) slots[7])[index] = null;
                  ((Node2[]) slots[15])[index] = null;
               }
            }
            if ((Node2) slots[6] != null) {
               ((Node2) slots[6]).release();
               slots[6] = null;
               slots[6] = null;
            }
            slots[5] = null;
            for (int index = 0; index < ((Node2[]) slots[8]).length; index++) {
               ((Node2[]) slots[8])[index] = null;
            }
            slots[9] = null;
            slots[11] = null;
            slots[12] = null;
            if ((Node2) slots[10] != null) {
               CommandDispatcher.recycle((Node2) slots[10]);
               slots[10] = null;
            }
            slots[14] = null;
            return;
         case 31:
            slots[3] = null;
            slots[0] = null;
            slots[1] = null;
            slots[2] = null;
            slots[4] = null;
            if ((Node2) slots[5] != null) {
               CommandDispatcher.recycle((Node2) slots[5]);
               slots[5] = null;
            }
            return;
         case 33:
            BytecodeRewriter.detach(this);
            CommandDispatcher.unlink(this);
            slots[8] = null;
            slots[17] = null;
            slots[16] = null;
            if ((Node2) slots[9] != null) {
               BytecodeRewriter.detach((Node2) slots[9]);
               slots[9] = null;
            }
            CommandDispatcher.recycle((Node2) slots[14]);
            slots[14] = null;
            if ((Node2) slots[19] != null) {
               CommandDispatcher.closeChild((Node2) slots[19]);
               slots[19] = null;
            }
            slots[21] = null;
            slots[22] = null;
            ((Node2) slots[5]).release();
            return;
         case 34:
            for (int index = 0; index < ((Layer[]) slots[1]).length; index++) {
               ((Layer[]) slots[1])[index] = null;
            }
            if ((Node2) slots[2] != null) {
               CommandDispatcher.recycle((Node2) slots[2]);
            }
            slots[2] = null;
            slots[3] = null;
            slots[0] = null;
            return;
         case 36:
            if ((Node2) slots[1] != null) {
               CommandDispatcher.closeChild((Node2) slots[1]);
               slots[1] = null;
            }
            if ((Node2) slots[2] != null) {
               // CommandDispatcher.remove is passed null as its first argument here and in the other branches
               // that call it with a null first argument.
               CommandDispatcher.remove((Node2) null, (Node2) slots[2]);
               slots[2] = null;
            }
            if ((Node2) slots[0] != null) {
               CommandDispatcher.recycle((Node2) slots[0]);
               slots[0] = null;
            }
            return;
         case 40:
         case 43:
         case 155:
         case 184:
            BytecodeRewriter.disposeView(this);
            return;
         case 42:
            if ((Node2) slots[2] != null) {
               CommandDispatcher.remove((Node2) null, (Node2) slots[2]);
            }
            slots[2] = null;
            slots[1] = null;
            if ((Node2) slots[0] != null) {
               CommandDispatcher.recycle((Node2) slots[0]);
               slots[0] = null;
            }
            return;
         case 44:
            BytecodeRewriter.disposePanel(this);
            return;
         case 53:
         case 130:
            BytecodeRewriter.disposeView(this);
            return;
         case 64:
            slots[10] = null;
            slots[5] = null;
            slots[6] = null;
            slots[12] = null;
            if ((Node2) slots[11] != null) {
               CommandDispatcher.closeChild((Node2) slots[11]);
               slots[11] = null;
            }
            if ((Node2) slots[13] != null) {
               CommandDispatcher.remove((Node2) null, (Node2) slots[13]);
               slots[13] = null;
            }
            for (int index = 0; index < ((ShapeData[]) slots[7]).length; index++) {
               ((ShapeData[]) slots[7])[index] = null;
            }
            if ((Node2) slots[8] != null) {
               CommandDispatcher.recycle((Node2) slots[8]);
               slots[8] = null;
            }
            return;
         case 69:
         case 154:
            slots[12] = null;
            BytecodeRewriter.dispose(this);
            return;
         case 71:
            BytecodeRewriter.dispose(this);
            return;
         case 73:
         case 77:
         case 82:
         case 121:
            slots[8] = null;
            BytecodeRewriter.disposePanel(this);
            return;
         case 74:
            slots[10] = null;
            BytecodeRewriter.disposeWindow(this);
            return;
         case 75:
            if ((Node2) slots[22] != null) {
               BytecodeRewriter.free(true, (Node2) slots[22]);
               slots[22] = null;
            }
            if ((Node2) slots[24] != null) {
               BytecodeRewriter.free(true, (Node2) slots[24]);
               slots[24] = null;
            }
            if ((Node2) slots[23] != null) {
               BytecodeRewriter.free(true, (Node2) slots[23]);
               slots[23] = null;
            }
            for (int index = 0; index < ((byte[][]) slots[10]).length; index++) {
               ((byte[][]) slots[10])[index] = null;
            }
            for (int index = 0; index < ((ImageTile[]) slots[15]).length; index++) {
               ((ImageTile[]) slots[15])[index] = null;
            }
            for (int index = 0; index < ((ShapeData[]) slots[16]).length; index++) {
               ((ShapeData[]) slots[16])[index] = null;
            }
            slots[14] = null;
            slots[29] = null;
            slots[25] = null;
            slots[13] = null;
            slots[20] = null;
            slots[21] = null;
            slots[18] = null;
            slots[26] = null;
            BytecodeRewriter.dispose(this);
            return;
         case 76:
            if ((Node2) slots[1] != null) {
               Node2 child = (Node2) slots[1];
               BytecodeRewriter.detach((Node2) child.slots[6]);
               CommandDispatcher.restore(child, (Node2) child.slots[6]);
            }
            BytecodeRewriter.dispose(this);
            return;
         case 78:
            ((Node2) slots[0]).release();
            ((Node2) slots[1]).release();
            slots[2] = null;
            return;
         case 80:
            if ((Node2[]) slots[11] != null) {
               for (int index = 0; index < counters[7]; index++) {
                  ((Node2[]) slots[11])[index] = null;
               }
            }
            slots[11] = null;
            counters[7] = 0;
            BytecodeRewriter.dispose(this);
            return;
         case 90:
            ((Node2) slots[5]).release();
            BytecodeRewriter.detach(this);
            ((Node2) slots[8]).release();
            ((Node2) slots[6]).release();
            ((Node2) slots[12]).release();
            slots[13] = null;
            slots[11] = null;
            ((Particle) slots[9]).parent = null;
            slots[7] = null;
            if ((Node2) slots[10] != null) {
               CommandDispatcher.recycle((Node2) slots[10]);
               slots[10] = null;
            }
            return;
         case 92:
            CommandDispatcher.clearRef(null, (Node2) slots[16]);
            slots[19] = null;
            slots[22] = null;
            slots[24] = null;
            slots[16] = null;
            slots[15] = null;
            slots[21] = null;
            CommandDispatcher.recycle((Node2) slots[18]);
            slots[18] = null;
            CommandDispatcher.disposeLayout(this);
            return;
         case 96:
            CommandDispatcher.disposeGroup(this);
            return;
         case 97:
            slots[8] = null;
            slots[15] = null;
            counters[7] = -1;
            for (int index = 0; index < 5; index++) {
               if (((Node2[]) slots[12])[index] != null) {
                  ((Node2[]) slots[12])[index].release();
                  ((Node2[]) slots[12])[index] = null;
                  ((Node2[]) slots[18])[index] = null;
               }
            }
            for (int index = 0; index < ((Node2[]) slots[18]).length; index++) {
               ((Node2[]) slots[18])[index] = null;
            }
            for (int index = 0; index < ((Node2[]) slots[17]).length; index++) {
               ((Node2[]) slots[17])[index] = null;
            }
            BytecodeRewriter.dispose(this);
            return;
         case 103:
            if ((Node2) slots[1] != null) {
               ((Node2) slots[1]).release();
               slots[1] = null;
            }
            slots[0] = null;
            slots[4] = null;
            slots[8] = null;
            slots[7] = null;
            slots[2] = null;
            slots[3] = null;
            if ((Node2) slots[6] != null) {
               CommandDispatcher.recycle((Node2) slots[6]);
               slots[6] = null;
            }
            if ((Node2) slots[5] != null) {
               CommandDispatcher.recycle((Node2) slots[5]);
               slots[5] = null;
            }
            return;
         case 104:
            CommandDispatcher.detach((Node2) null, (Node2) slots[29]);
            slots[29] = null;
            CommandDispatcher.clearRef(null, (Node2) slots[10]);
            slots[10] = null;
            CommandDispatcher.clearRef(null, (Node2) slots[11]);
            slots[11] = null;
            slots[33] = null;
            slots[35] = null;
            slots[28] = null;
            slots[18] = null;
            slots[34] = null;
            slots[37] = null;
            slots[27] = null;
            slots[14] = null;
            for (int index = 0; index < 4; index++) {
               if (((Node2[]) slots[12])[index] != null) {
                  ((Node2[]) slots[12])[index].release();
                  ((Node2[]) slots[12])[index] = null;
               }
            }
            for (int index = 0; index < ((Node2[]) slots[38]).length; index++) {
               ((Node2[]) slots[38])[index] = null;
            }
            for (int index = 0; index < ((Node2[]) slots[17]).length; index++) {
               ((Node2[]) slots[17])[index] = null;
            }
            for (int index = 0; index < ((Node2[]) slots[16]).length; index++) {
               ((Node2[]) slots[16])[index] = null;
            }
            for (int index = 0; index < ((Node2[]) slots[30]).length; index++) {
               ((Node2[]) slots[30])[index] = null;
            }
            slots[19] = null;
            slots[20] = null;
            if ((Node2) slots[31] != null) {
               CommandDispatcher.closeChild((Node2) slots[31]);
               slots[31] = null;
            }
            slots[39] = null;
            slots[32] = null;
            if ((Node2) slots[13] != null) {
               Node2 child = (Node2) slots[13];
               child.slots[3] = null;
               BytecodeRewriter.unregister(child.counters[0], child);
               slots[13] = null;
            }
            slots[15] = null;
            slots[36] = null;
            CommandDispatcher.recycle((Node2) slots[23]);
            slots[23] = null;
            CommandDispatcher.recycle((Node2) slots[22]);
            slots[22] = null;
            BytecodeRewriter.disposeWindow(this);
            return;
         case 105:
            for (int index = 0; index < ((ShapeData[]) slots[1]).length; index++) {
               ((ShapeData[]) slots[1])[index] = null;
            }
            if ((Node2) slots[2] != null) {
               CommandDispatcher.recycle((Node2) slots[2]);
               slots[2] = null;
            }
            slots[0] = null;
            return;
         case 110:
            for (int index = 0; index < ((Node2[]) slots[10]).length; index++) {
               ((Node2[]) slots[10])[index] = null;
            }
            slots[9] = null;
            if ((Node2) slots[11] != null) {
               CommandDispatcher.closeChild((Node2) slots[11]);
               slots[11] = null;
            }
            BytecodeRewriter.disposeWindow(this);
            return;
         case 112:
            if ((Node2) slots[13] != null) {
               CommandDispatcher.remove((Node2) null, (Node2) slots[13]);
               slots[13] = null;
            }
            slots[14] = null;
            if ((Node2) slots[11] != null) {
               CommandDispatcher.recycle((Node2) slots[11]);
               slots[11] = null;
            }
            slots[15] = null;
            slots[8] = null;
            BytecodeRewriter.disposePanel(this);
            return;
         case 113:
            {
               Node2 state = (Node2) CommandDispatcher.stateOf(BytecodeRewriter.current()).slots[5];
               if (state != null) {
                  for (int index = 0; index < state.counters[3]; index++) {
                     CommandDispatcher.releaseRef(((Tracker[]) state.slots[0])[index].bounds);
                  }
               }
               slots[1] = null;
               if ((Node2) slots[0] != null) {
                  CommandDispatcher.recycle((Node2) slots[0]);
                  slots[0] = null;
               }
               return;
            }
         case 114:
            {
               if ((Node2) slots[10] != null) {
                  if (BytecodeRewriter.isActive((Node2) slots[10]) && BytecodeRewriter.isConnected((Node2) slots[9])) {
                     CommandDispatcher.notifyClose(false, this);
                  }
                  BytecodeRewriter.detach((Node2) slots[10]);
                  ((Node2) slots[10]).release();
                  CommandDispatcher.remove((Node2) null, (Node2) slots[10]);
               }
               CommandDispatcher.clearTimers(this);
               CommandDispatcher.clearInput(this);
               CommandDispatcher.clearAnimations(this);
               ((Node2) slots[17]).reset();
               if ((Action) slots[14] != null) {
                  CommandDispatcher.removeListener((Action) slots[14], this);
                  slots[14] = null;
               }
               CommandDispatcher.clearBindings(this);
               ((Node2) slots[8]).reset();
               slots[18] = null;
               // The target is resolved every time, even when slot 16 is null and it goes unused;
               // CommandDispatcher.getRoot() and its slot 10 must therefore be non-null.
               Node2 target = (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[9];
               if ((Node2) slots[16] != null) {
                  BytecodeRewriter.clearHolder(target);
                  CommandDispatcher.refresh(target);
                  BytecodeRewriter.unbind(null, target);
                  CommandDispatcher.recycle((Node2) slots[16]);
               }
               BytecodeRewriter.disposeView(this);
               return;
            }
         case 116:
            {
               Node2 child = (Node2) slots[3];
               for (int index = 0; index < 5; index++) {
                  ((ShapeData[]) child.slots[1])[index] = null;
               }
               child.slots[0] = null;
               for (int index = 0; index < 4; index++) {
                  ((ShapeData[]) child.slots[2])[index] = null;
               }
               CommandDispatcher.recycle((Node2) slots[5]);
               slots[5] = null;
               return;
            }
         case 124:
            slots[2] = null;
            for (int index = 0; index < 4; index++) {
               if (((Node2[]) slots[8])[index] != null) {
                  ((Node2[]) slots[8])[index].release();
               }
            }
            for (int index = 0; index < 300; index++) {
               if (((Node2[]) slots[7])[index] != null) {
                  ((Node2[]) slots[7])[index].release();
               }
            }
            if ((Node2) slots[3] != null) {
               CommandDispatcher.recycle((Node2) slots[3]);
               slots[3] = null;
            }
            slots[0] = null;
            for (int index = 0; index < ((SpriteSet[]) slots[1]).length; index++) {
               ((SpriteSet[]) slots[1])[index] = null;
            }
            if ((Node2) slots[6] != null) {
               int key = CommandDispatcher.keyOf((Node2) slots[6]);
               // walk the linked entries and recycle the node stored under each one
               for (Node entry = (Node) ((Node2) ((Node2) slots[6]).slots[7]).slots[0]; entry != null; entry = entry.next) {
                  int position = CommandDispatcher.indexOf(key, CommandDispatcher.hashOf(entry.item));
                  Node2 child = ((Node2[]) slots[5])[position];
                  ((Node2[]) slots[5])[position] = null;
                  CommandDispatcher.recycle(child);
               }
            }
            slots[10] = null;
            if ((Node2) slots[4] != null) {
               CommandDispatcher.recycle((Node2) slots[4]);
               slots[4] = null;
            }
            slots[6] = null;
            return;
         case 125:
            BytecodeRewriter.disposeWindow(this);
            return;
         case 127:
            if ((Node2) slots[0] != null) {
               CommandDispatcher.recycle((Node2) slots[0]);
            }
            slots[1] = null;
            slots[0] = null;
            return;
         case 129:
            BytecodeRewriter.stop(this);
            CommandDispatcher.disposeGroup(this);
            return;
         case 131:
            slots[0] = null;
            if ((Node2) slots[2] != null) {
               CommandDispatcher.recycle((Node2) slots[2]);
               slots[2] = null;
            }
            return;
         case 133:
            slots[24] = null;
            if ((Node2) slots[25] != null) {
               ((Node2) slots[25]).release();
               slots[25] = null;
            }
            slots[27] = null;
            slots[28] = null;
            slots[26] = null;
            CommandDispatcher.disposeGroup(this);
            return;
         case 142:
            for (int index = 0; index < counters[2]; index++) {
               if (((Node2[]) slots[14])[index] != null) {
                  ((Node2[]) slots[14])[index].release();
                  ((Node2[]) slots[14])[index] = null;
                  ((Node2[]) slots[19])[index] = null;
               }
            }
            slots[15] = null;
            slots[16] = null;
            slots[13] = null;
            slots[10] = null;
            BytecodeRewriter.disposeWindow(this);
            return;
         case 143:
            {
               Node2 root = BytecodeRewriter.root();
               int ownedByCurrent;
               // When the root's slot 7 is owned by the current scene nothing is released;
               // otherwise the owner of this node is released, and BytecodeRewriter.owner(this) must not
               // return null.
               if ((Node2) root.slots[7] != null && (Node2) root.slots[7] == BytecodeRewriter.owner(BytecodeRewriter.current())) {
                  ownedByCurrent = 1;
               } else {
                  ownedByCurrent = 0;
               }
               if (ownedByCurrent == 0) {
                  BytecodeRewriter.owner(this).release();
               }
               return;
            }
         case 144:
            for (int index = 0; index < ((short[]) slots[4]).length; index++) {
               ((short[]) slots[4])[index] = 0;
            }
            if ((Node2) slots[1] != null) {
               CommandDispatcher.recycle((Node2) slots[1]);
               slots[1] = null;
            }
            return;
         case 145:
            for (int index = 0; index < 3; index++) {
               Node2 child = ((Node2[]) slots[0])[index];
               if (child != null) {
                  child.release();
                  ((Node2[]) slots[0])[index] = null;
               }
               Node2 other = ((Node2[]) slots[2])[index];
               if (other != null) {
                  CommandDispatcher.remove((Node2) null, other);
                  ((Node2[]) slots[2])[index] = null;
               }
            }
            return;
         case 146:
            CommandDispatcher.disposeLayout(this);
            return;
         case 148:
            {
               Node2 child = (Node2) slots[0];
               CommandDispatcher.detach((Node2) null, child);
               child.slots[6] = null;
               slots[1] = null;
               return;
            }
         case 51:
            // The game's session (the city view's level) keeps its city for the screens after.
            return;
         case 149:
            slots[9] = null;
            slots[10] = null;
            BytecodeRewriter.disposeWindow(this);
            return;
         case 152:
            CommandDispatcher.detach((Node2) null, (Node2) slots[27]);
            for (int index = 0; index < 24; index++) {
               if (((Node2[]) slots[17])[index] != null) {
                  ((Node2[]) slots[17])[index].release();
                  ((Node2[]) slots[17])[index] = null;
               }
            }
            for (int index = 0; index < 7; index++) {
               ((ShapeData[]) slots[24])[index] = null;
            }
            for (int group = 0; group < 4; group++) {
               int rowBase = 3 * group;
               for (int row = 0; row < 3; row++) {
                  int rowIndex = rowBase + row;
                  ((Node2[]) slots[33])[rowIndex] = null;
                  ((Node2[]) slots[20])[rowIndex] = null;
                  int cellBase = 2 * rowIndex;
                  for (int cell = 0; cell < 2; cell++) {
                     Node2[] cells = (Node2[]) slots[32];
                     int cellIndex = cellBase + cell;
                     cells[cellIndex] = null;
                     ((Node2[]) slots[17])[cellIndex] = null;
                  }
               }
               int pairBase = 2 * group;
               for (int pair = 0; pair < 2; pair++) {
                  ((Node2[]) slots[19])[pairBase + pair] = null;
               }
               int sideBase = 2 * group;
               for (int side = 0; side < 2; side++) {
                  Node2[] sides = (Node2[]) slots[29];
                  int sideIndex = sideBase + side;
                  sides[sideIndex] = null;
                  ((Node2[]) slots[18])[sideIndex] = null;
               }
               ((Node2[]) slots[28])[group] = null;
            }
            slots[23] = null;
            slots[26] = null;
            slots[31] = null;
            slots[22] = null;
            slots[21] = null;
            slots[30] = null;
            slots[16] = null;
            CommandDispatcher.recycle((Node2) slots[25]);
            slots[25] = null;
            CommandDispatcher.disposeLayout(this);
            return;
         case 156:
            slots[13] = null;
            slots[10] = null;
            BytecodeRewriter.disposeWindow(this);
            return;
         case 158:
            if (CommandDispatcher.isQueued(this)) {
               ((Vector) BytecodeRewriter.activeView2.slots[4]).removeElement(this);
               dirty = 0;
               return;
            }
            slots[3] = null;
            dirty = 0;
            return;
         case 172:
            CommandDispatcher.stopAll(this);
            CommandDispatcher.remove((Node2) null, this);
            slots[3] = null;
            return;
         case 175:
            ((Node2) slots[5]).release();
            return;
         case 177:
            ((Node2) slots[13]).release();
            CommandDispatcher.remove((Node2) null, (Node2) slots[13]);
            ((Node2) slots[14]).reset();
            for (int index = 0; index < ((ShapeData[]) slots[10]).length; index++) {
               ((ShapeData[]) slots[10])[index] = null;
            }
            CommandDispatcher.recycle((Node2) slots[12]);
            slots[12] = null;
            slots[9] = null;
            BytecodeRewriter.disposeView(this);
            return;
         case 181:
            slots[0] = null;
            if ((Node2) slots[2] != null) {
               CommandDispatcher.recycle((Node2) slots[2]);
               slots[2] = null;
            }
            return;
         default:
            CommandDispatcher.remove((Node2) null, this);
            slots[3] = null;
            return;
      }
   }

   public Node2(int size, int flag) {
      if (flag != 23) {
         if (flag != 144) {
            if (flag != 105) {
               if (flag != 146 && flag != 92 && flag != 96 && flag != 152 && flag != 129 && flag != 133) {
                  BytecodeRewriter.initArrays((short) 125, 9, 7, 2, this);
                  BytecodeRewriter.setupDefault(size, this);
                  return;
               }
               BytecodeRewriter.initArrays((short) 146, 15, 8, 8, this);
               BytecodeRewriter.setupScreen(size, this);
               return;
            }
            BytecodeRewriter.initArrays((short) 105, 3, 0, 1, this);
            slots[1] = null;
            counters[0] = size;
            ShapeData[] sprites = new ShapeData[CommandDispatcher.count(CommandDispatcher.capacityOf(this))];
            slots[1] = sprites;
            return;
         }
         BytecodeRewriter.initArrays((short) 144, 5, 0, 6, this);
         slots[4] = null;
         slots[4] = new short[14523];
         slots[2] = new int[454];
         slots[3] = new int[454];
         Config grid = new Config(this, 0);
         slots[0] = grid;
         counters[1] = -1;
         counters[2] = -1;
         counters[3] = -1;
         counters[4] = -1;
         int seed = BytecodeRewriter.adjustPacked(2195523, size);
         counters[5] = seed;
         return;
      }
      BytecodeRewriter.initArrays((short) 23, 1, 0, 2, this);
      slots[0] = null;
      counters[0] = size;
      slots[0] = new byte[size];
   }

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
                Node2 panel = (Node2) BytecodeRewriter.getCurrentView().slots[6];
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
                slots[16] = created;
                BytecodeRewriter.linkNodes((Node2) slots[16], (Node2) ((Node2) main.slots[10]).slots[9]);
                ((Node2) slots[10]).advance();
                Node2 content = (Node2) slots[10];
                BytecodeRewriter.applySettings(CommandDispatcher.getSettings(main), content);
                BytecodeRewriter.attach(this, (Node2) slots[10]);
                ((Node2) slots[8]).stop();
                CommandDispatcher.initSlots(this);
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
                Node2 child = CommandDispatcher.buildNode(CommandDispatcher.resolveId(CommandDispatcher.getFirstSlot()));
                slots[18] = child;
                return;
            }
            case 53: {
                CommandDispatcher.initSlots(this);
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
                if ((Node2) slots[0] != null && !BytecodeRewriter.isSettled((Node2) slots[0])) {
                    ((Node2) slots[0]).advance();
                }
                if ((Node2) slots[4] != null && !BytecodeRewriter.isSettled((Node2) slots[4])) {
                    ((Node2) slots[4]).advance();
                }
                if (!BytecodeRewriter.isSettled((Node2) slots[5])) {
                    ((Node2) slots[5]).advance();
                }
                if ((Node2) slots[1] != null && !BytecodeRewriter.isSettled((Node2) slots[1])) {
                    ((Node2) slots[1]).advance();
                }
                if ((Node2) slots[3] != null && !BytecodeRewriter.isSettled((Node2) slots[3])) {
                    ((Node2) slots[3]).advance();
                }
                BytecodeRewriter.setFlagValue(true, (Node2) ((Node2) CommandDispatcher.getMainNode().slots[10]).slots[6]);
                BytecodeRewriter.addToMenu((Node2) slots[2]);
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
                BytecodeRewriter.bindTree(BytecodeRewriter.getActiveChild(BytecodeRewriter.getCurrentView()), holder);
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
                CommandDispatcher.initSlots(this);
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
                Node2 child = CommandDispatcher.buildNode(BytecodeRewriter.adjustPacked(1376298, 1));
                slots[11] = child;
                return;
            }
            case 5: {
                Node2 child = CommandDispatcher.buildNode(5144733);
                slots[2] = child;
                return;
            }
            case 127: {
                Node2 child = CommandDispatcher.buildNode(BytecodeRewriter.adjustPacked(4096125, counters[1]));
                slots[0] = child;
                slots[1] = (Node2) ((Node2) slots[0]).slots[0];
                return;
            }
            case 144: {
                Node2 child = CommandDispatcher.buildNode(counters[5]);
                slots[1] = child;
                return;
            }
            default: {
                CommandDispatcher.refreshState(this);
            }
        }

    }

    public boolean canHandle(int i) {
        switch (kind) {
            case 112: {
                if (((Layout[]) ((Node2) CommandDispatcher.getMainNode().slots[10]).slots[10])[18].dirty) {
                    switch (i) {
                        case 11: {
                            if (kind != 112) {
                                BytecodeRewriter.stepBack(this);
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
                BytecodeRewriter.markStopped(CommandDispatcher.getConfig((Node2) slots[13]));
                return false;
            }
            case 114: {
                Node2 board = (Node2) slots[9];
                BytecodeRewriter.markStopped(CommandDispatcher.getConfig((Node2) board.slots[4]));
                boolean actionHandled = slots[12] != null && ((Action) slots[12]).canHandle(i);
                boolean handled = actionHandled || (((Node2) slots[17]).canHandle(i));
                CommandDispatcher.afterInput(this);
                return handled;
            }
            case 168: {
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
                        if (BytecodeRewriter.isInside(col, row, view)) {
                            if (slots[11] == null) {
                                Descriptor cell = BytecodeRewriter.matchesPosition(col, row, view);
                                if (!CommandDispatcher.isClaimed(cell)) {
                                    BytecodeRewriter.signal(24, this);
                                    Action action = new Action(this, (byte) 4, cell, 10);
                                    slots[11] = action;
                                    BytecodeRewriter.addItem((Action) slots[11], (Node2) slots[14]);
                                }
                                break;
                            }
                        }
                        Config target = CommandDispatcher.getConfig((Node2) slots[13]);
                        Node2 marker = (Node2) slots[8];
                        CommandDispatcher.moveTo(CommandDispatcher.getX(target), CommandDispatcher.getY(target), marker);
                        trigger(-45);
                        break;
                    }
                    case 18: {
                        if (((Node2) slots[13]).flags[8] != 0) {
                            Node2 avatar = (Node2) slots[13];
                            if (avatar.flags[8] != 0) {
                                BytecodeRewriter.setLowField(-1, (Node2) avatar.slots[19]);
                                BytecodeRewriter.setDuration(800, (Node2) avatar.slots[19]);
                                avatar.counters[0] = 4500;
                            }
                            break;
                        }
                        BytecodeRewriter.refreshIfReady((Node2) slots[13]);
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
                if ((byte) meta.flags[0] != (((byte) (-1)))) {
                    return true;
                }
                boolean handled = (slots[12] != null && ((Action) slots[12]).handleInput(i)) || (((Node2) slots[17]).handleInput(i));
                if (!handled) {
                    Node2 selector = (Node2) slots[8];
                    if (BytecodeRewriter.isConnected((Node2) selector.slots[0])) {
                        handled = true;
                        if (!BytecodeRewriter.isBusy(CommandDispatcher.getMeta(BytecodeRewriter.getCurrentView()))) {
                            switch (i) {
                                case 8:
                                case 9:
                                case 10: {
                                    int index = i - 8;
                                    if (index != ((Node2) selector.slots[0]).counters[0]) {
                                        CommandDispatcher.setEnabled(false, selector);
                                        BytecodeRewriter.setCountAndRefresh(index, (Node2) selector.slots[0]);
                                        BytecodeRewriter.refreshElement(index, BytecodeRewriter.getCurrentView());
                                    } else {
                                        boolean enable = false;
                                        enable = !(CommandDispatcher.isBlocked(selector));
                                        CommandDispatcher.setEnabled(enable, selector);
                                    }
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
                    if (CommandDispatcher.isValidKind(meta)) {
                        return true;
                    }
                    boolean result = false;
                    Node2 board = (Node2) slots[9];
                    Config config = BytecodeRewriter.currentConfig();
                    result = true;
                    switch (i) {
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            if (!(BytecodeRewriter.isBusy(meta)) && !(BytecodeRewriter.isControllerMode(meta))) {
                                CommandDispatcher.setPlayMode(CommandDispatcher.encodeInput(i), CommandDispatcher.getConfig((Node2) board.slots[4]));
                                BytecodeRewriter.updateMapView(false, false, false, this);
                            }
                            break;
                        }
                        case 5: {
                            if (!(BytecodeRewriter.isBusy(meta)) && !(BytecodeRewriter.isControllerMode(meta))) {
                                Config current = BytecodeRewriter.currentConfig();
                                if (1 != current.mode && 2 != current.mode) {
                                    Node2 created = BytecodeRewriter.createNode();
                                    CommandDispatcher.updateProgress(CommandDispatcher.computeScore(BytecodeRewriter.getState()), created);
                                    CommandDispatcher.runOpcode((byte) (0), this);
                                } else {
                                    int col = CommandDispatcher.getX(current);
                                    int row = CommandDispatcher.getY(current);
                                    int mode = CommandDispatcher.getSize(current);
                                    Node2 target = (Node2) slots[9];
                                    if (CommandDispatcher.checkRange(col, row, mode, target)) {
                                        CommandDispatcher.categorize(target);
                                        byte placed = CommandDispatcher.readByteAt(BytecodeRewriter.getRoot());
                                        BytecodeRewriter.applyPlacement(placed, col, row, target);
                                        BytecodeRewriter.resetPlayer(target);
                                        CommandDispatcher.updateVisibility(false, (Node2) slots[10]);
                                        BytecodeRewriter.refreshX(this);
                                        Node2 owner = CommandDispatcher.getOwnerNode(BytecodeRewriter.getCurrentView());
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
                                BytecodeRewriter.clearSlots((Node2) slots[10]);
                                CommandDispatcher.getMainNode().counters[1] = 0;
                            }
                            break;
                        }
                        case 6: {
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
        BytecodeRewriter.setup(x, y, this);
        flag = 1;
        counters[11] = width;
        counters[8] = height;
        counters[9] = iw;
        counters[6] = tpr;
        counters[10] = ih;
        counters[7] = tpc;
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
            ShapeData tinted = BytecodeRewriter.duplicateString(shape, CommandDispatcher.charText((short) 47));
            BytecodeRewriter.copyTo(BytecodeRewriter.duplicateString(CommandDispatcher.charText((short) 46), tinted), target);

            BytecodeRewriter.openChunkStream(0, this);
            // openChunkStream leaves slots[2] null when there is nothing to load. In that case the node
            // keeps its default counters and is never rewound.
            if ((InputStream) slots[2] != null) {
                counters[1] = 4096;
                counters[4] = counters[1];

                int soundSize = BytecodeRewriter.readLength(this);
                int fileSize = BytecodeRewriter.readLength(this);

                counters[2] = counters[2] + 8;

                if (soundSize == 0 || fileSize < soundSize) {
                    soundSize = fileSize;
                }

                counters[4] = soundSize;
                counters[1] = fileSize;
                counters[3] = soundSize;

                BytecodeRewriter.seekStream(0, this);
            }
            return;
        }
        BytecodeRewriter.initArrays((short) 7, 3, 0, 0, this);
        slots[2] = null;
        slots[1] = new ShapeData(shape, 1);
        CommandDispatcher.prepare(this);
    }

    public void update() {
        for (int i = 0; i <= 4; i++) {
            int i0 = BytecodeRewriter.valueAt((byte) i, BytecodeRewriter.getStatsPanel(BytecodeRewriter.getCityNode()));
            if (i0 == ((int[]) slots[2])[i]) {
                continue;
            }
            Node2 d2 = (Node2) slots[0];
            BytecodeRewriter.setEntryText((Node2[]) d2.slots[8], (byte) i, CommandDispatcher.formatEntry((ShapeData) d2.slots[9], i0));
            ((int[]) slots[2])[i] = i0;
        }
        if (kind != 163) {
            CommandDispatcher.updateBudget(this);
        } else {
            BytecodeRewriter.refreshStats(this);
        }
        Node2 d0 = BytecodeRewriter.getCurrentHandler();

        // Percentage computed in 16.16 fixed point, then rounded to an integer
        int levelPart = (100 * BytecodeRewriter.percentOf(CommandDispatcher.currentStats()) << 16) / 9;
        int scorePart = (CommandDispatcher.computeScore(d0) << 16) / 6;
        int bonusPart = scorePart;
        if (BytecodeRewriter.isVehicleType(d0) || (byte) d0.dirty == 6) {
            bonusPart = scorePart + 1092266;
        }
        int i0 = levelPart + bonusPart + 32768 >> 16 << 16 >> 16;
        if (i0 > 100) {
            i0 = 100;
        }
        if (i0 != counters[0]) {
            BytecodeRewriter.setCapacityFromPercent(i0 < 100 ? i0 : 100, (Node2) slots[0]);
            counters[0] = i0;
        }
    }

    public void refresh() {
        ((Node2) slots[0]).run2();
        CommandDispatcher.apply(false, this);
        counters[1] = 2000 + 1000;
        BytecodeRewriter.resetCounts(this);
        update();
    }

    public void run() {
        if (kind != 163) {
            for (int i = 0; i < counters[0]; i++) {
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
            if (((Action[]) slots[0])[i].contains(px, py)) {
                return true;
            }
        }
        return false;
    }

    public boolean isActive() {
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
        Config config = BytecodeRewriter.getCursor();
        slots[1] = config;
        slots[0] = layer;

        slots[2] = new short[64];
        slots[3] = new short[64];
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
                if (flags[9] != 0 || flags[8] != 0 || ((Node2) slots[4]).hasValue()) {
                    r0 = true;
                }
                return r0;
            case 114:
                if ((Action) slots[12] == null && ((Node2) slots[17]).hasValue()) {
                    r0 = true;
                }
                return r0;
            case 168:
                boolean r8 = r0 == (counters[0] > 0);
                for (int _i = 0; _i < counters[0]; ++_i) {
                    r8 |= ((Action[]) slots[0])[_i].hasValue();
                }
                return r8;
            default:
                if (flag != 0) {
                    if (BytecodeRewriter.stateOf(this) != 5) {
                        r0 = true;
                    }
                }
                return r0;
        }
    }

    public void apply(boolean powered) {
        BytecodeRewriter.setPowered(powered, (Node2) slots[0]);
        BytecodeRewriter.syncFlag(powered, (Node2) slots[0]);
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
            case 20:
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
                return;
            case 22:
            case 165:
                flags[7] = 1;
                return;
            case 90:
                flags[8] = 1;
                if ((Node2) slots[11] != null) {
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

    public void release2() {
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
                    // Key -35 plays sound 1 only when the sound was off. That
                    // check runs before isPairIndexValid, so the key handling cannot change the
                    // outcome.
                    if (key == -35) {
                        reactivate = !BytecodeRewriter.isDirty();
                    }
                    boolean handled = BytecodeRewriter.isPairIndexValid(key);
                    Node2 target = (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[9];
                    if (reactivate) {
                        BytecodeRewriter.setFlag(1, false, target);
                    }
                    return handled;
                }
            case 40:
            case 43:
            case 53:
            case 155:
            case 184:
                return BytecodeRewriter.isPairIndexValid(key);
            case 69:
                {
                    boolean handled = BytecodeRewriter.isPairIndexValid(key);
                    if (key == -35 || key == -36) {
                        handled = BytecodeRewriter.isPairIndexValid(-56);
                    }
                    return handled;
                }
            case 75:
                {
                    boolean consumed = false;
                    if (key == 11) {
                        Node2 h0 = BytecodeRewriter.currentNode();
                        Node2 d2 = BytecodeRewriter.getStage(BytecodeRewriter.currentNode());
                        Pair pr = (Pair) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[11];
                        boolean flag1 = true;
                        consumed = true;
                        int i = BytecodeRewriter.computeOffset(counters[7], d2);
                        if (CommandDispatcher.isFixed(d2)) {
                            h0.counters[0] = i;
                            BytecodeRewriter.isPairValid(-48, pr);
                        } else if (CommandDispatcher.isTraversable(i, d2) && !((boolean[]) d2.slots[1])[i]) {
                            h0.counters[0] = i;
                            int j = CommandDispatcher.selectedIndex(h0);
                            if (CommandDispatcher.isHintMode()) {
                                if (j == i && !((boolean[]) d2.slots[0])[j]) {
                                    BytecodeRewriter.isPairValid(-50, pr);
                                } else if (j != 9 && !((boolean[]) d2.slots[0])[j]) {
                                    BytecodeRewriter.isPairValid(8, pr);
                                } else {
                                    BytecodeRewriter.isPairValid(-48, pr);
                                }
                            } else {
                                BytecodeRewriter.isPairValid(-48, pr);
                            }
                        } else {
                            BytecodeRewriter.setFlag(1, false, (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[9]);
                            flag1 = false;
                        }
                        if (flag1) {
                            BytecodeRewriter.refreshNode(CommandDispatcher.getRoot());
                        }
                    }
                    if (!consumed && !BytecodeRewriter.isPairIndexValid(key)) {
                        return false;
                    }
                    return true;
                }
            case 80:
                {
                    boolean handled = false;
                    Node2 first = (Node2) CommandDispatcher.takeElement(5, (Node2) slots[4]);
                    Node2 second = (Node2) CommandDispatcher.takeElement(6, (Node2) slots[4]);
                    if (key != 0 && (key == -32 || key == (byte) first.flags[10] || key == (byte) second.flags[10])) {
                        ShapeData shape = (ShapeData) ((Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[13]).slots[0];
                        BytecodeRewriter.copyTo((ShapeData) ((Node2[]) slots[11])[((Node2) slots[13]).counters[2]].slots[1], shape);
                        // The chosen item's link is the JAD property MG_CATURI_ and its name.
                        handled = BytecodeRewriter.launchBrowser(BytecodeRewriter.appendCategoryUri(shape), false, this);
                        if (((Node2) slots[12]).counters[1] > 0) {
                            handled = BytecodeRewriter.isPairIndexValid((byte) BytecodeRewriter.itemAt(((Node2) slots[12]).counters[2], (Node2) slots[12]).flags[10]);
                        }
                    } else {
                        handled = BytecodeRewriter.isPairIndexValid(key);
                    }
                    return handled;
                }
            case 114:
                {
                    boolean handled = ((Action) slots[13] != null && ((Action) slots[13]).accepts(key))
                            || ((Action) slots[14] != null && ((Action) slots[14]).accepts(key))
                            || ((Action) slots[15] != null && ((Action) slots[15]).accepts(key));
                    if (!handled) {
                        switch (key) {
                            case 2:
                                {
                                    CommandDispatcher.dismiss(this);
                                    byte state = BytecodeRewriter.checkState(false, (Node2) slots[9]);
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
                                    Config config = CommandDispatcher.getConfig((Node2) owner.slots[4]);
                                    Descriptor descriptor = config.config;
                                    config.config = descriptor;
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
                                    while (!BytecodeRewriter.isDone(task)) {
                                        CommandDispatcher.step(2000, task);
                                    }
                                    task.flag = 1;
                                    break;
                                }
                            case 7:
                                CommandDispatcher.dismiss(this);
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
                    CommandDispatcher.finishInput(this);
                    if (!handled && !BytecodeRewriter.isPairIndexValid(key)) {
                        return false;
                    }
                    return true;
                }
            case 169:
                {
                    boolean handled = BytecodeRewriter.isPairIndexValid(key);
                    if (!handled && key <= -64 && key >= -90) {
                        Node2 root = CommandDispatcher.getRoot();
                        BytecodeRewriter.refreshNode(root);
                        short value = (short) BytecodeRewriter.mapKeyCode(key);
                        CommandDispatcher.pushValue(value);
                        CommandDispatcher.applyValue(value);
                        handled = BytecodeRewriter.isPairIndexValid(-56);
                    }
                    return handled;
                }
            case 177:
                {
                    boolean consumed = (Action) slots[11] != null && ((Action) slots[11]).accepts(key);
                    if (!consumed && !BytecodeRewriter.isPairIndexValid(key)) {
                        return false;
                    }
                    return true;
                }
            default:
                return BytecodeRewriter.isPairIndexValid(key);
        }
    }

    public Node2(int col, int row, int size, int mode) {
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
        BytecodeRewriter.initScroll(enabled, this);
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
        BytecodeRewriter.initRecord(shape, style, value, true, this);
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
        counters[1] = -1;
        counters[2] = -1;
        int[] cells = new int[BytecodeRewriter.sizeOf(descriptor) * BytecodeRewriter.sizeOf(descriptor) * 2];
        slots[3] = cells;
        slots[1] = descriptor;
    }

    public Node2(int x, int y, boolean enabled) {
        BytecodeRewriter.initArrays((short) 75, 30, 4, 8, this);
        BytecodeRewriter.setup(x, y, this);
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
        slots[15] = new ImageTile[3];
        slots[10] = new byte[12][];
        slots[27] = new int[3];
        slots[28] = new int[3];
        flags[1] = (short) (enabled ? 1 : 0);
        flags[2] = 1;
        counters[7] = 0;
        slots[17] = new ShapeData[3];
        CommandDispatcher.addChild((Node2) slots[19], this);
        CommandDispatcher.addChild((Node2) slots[11], this);
        CommandDispatcher.addChild((Node2) slots[12], this);
    }

    public Node2(Node2 parent, Holder style, ShapeData shape, short left, short top, short width, short height, byte layer) {
        BytecodeRewriter.initArrays((short) 191, 6, 9, 1, this);
        BytecodeRewriter.initWidget(this);
        flags[7] = 1;
        CommandDispatcher.walkNode(parent, this);
        CommandDispatcher.setBounds(left, top, width, height, this);
        BytecodeRewriter.setHolder(style, this);
        BytecodeRewriter.applyInput(shape, this);
        if ((byte) flags[5] != layer) {
            flags[5] = layer;
            BytecodeRewriter.clearSlots(this);
        }
    }

	public Node2 getParent() {
		return (Node2) this.slots[1];
	}

	public Node2 getEnclosing() {
		return (Node2) this.slots[1];
	}

	/**
	 * The code picks the slot layout; a code with no case below builds kind 135 and passes parent
	 * to CommandDispatcher.walkNode.
	 */
	public Node2(Node2 parent, int code) {
		switch (code) {
		case 22: {
			BytecodeRewriter.initArrays((short) 22, 7, 9, 2, this);

			BytecodeRewriter.resetEntry(this);
			this.slots[5] = parent;
			this.counters[1] = 0x4000;
			this.counters[0] = 0x20000;
			this.slots[6] = new Node2(0x9f);
			if (BytecodeRewriter.getSession().dirty == 0) {
				Node2 view;
				Node2 target;
				Config config;
				int baseY;
				int baseX;
				view = (Node2) BytecodeRewriter.getActiveView().slots[6];
				target = (Node2) view.slots[5];
				config = CommandDispatcher.getConfig(target);
				baseY = CommandDispatcher.getTileX(config);
				baseX = CommandDispatcher.getTileY(config);
				CommandDispatcher.startMotion(target.counters[3], target.counters[4], 1, true, true, false, (Particle) view.slots[6]);
				CommandDispatcher.startMotion(baseY, baseX, 1, false, true, false, (Particle) view.slots[6]);
			}
			break;

		}
		case 90: {
			BytecodeRewriter.initArrays((short) 90, 14, 11, 0, this);
			CommandDispatcher.initLayout(this);
			Particle particle = new Particle(parent, 2);
			this.slots[9] = particle;
			this.slots[6] = new Node2(0x4e);
			this.slots[8] = new Node2(0x22);
			this.flags[10] = 1;
			this.slots[12] = new Node2(0x71);
			this.flags[9] = 1;
			break;

		}
		case 98: {
			BytecodeRewriter.initArrays((short) 98, 9, 0, 2, this);
			this.slots[1] = null;
			// The entry table holds at most 300 entries, so the parent's count from
			// BytecodeRewriter.countEntries must not be above 300 or the copy loop overruns it.
			this.slots[1] = new Descriptor[300];
			this.dirty = (short) BytecodeRewriter.countEntries(parent);
			this.slots[2] = new Palette(7);
			this.slots[3] = new Palette(4);
			this.slots[4] = new Palette(3);
			this.slots[5] = new Palette(2);
			this.slots[6] = new Palette(5);
			this.slots[7] = new Palette(6);
			this.slots[8] = new Palette(0);
			this.slots[0] = new Node2(174);
			// dirty has to be set before this loop runs because it bounds the copy, and each entry
			// is copied through new Descriptor(..., 1) rather than shared with the parent.
			for (int i = 0; i < this.dirty; i++) {
				((Descriptor[]) this.slots[1])[i] = new Descriptor(((Descriptor[]) parent.slots[1])[i], 1);
			}
			break;

		}
		case 116: {
			BytecodeRewriter.initArrays((short) 116, 11, 0, 1, this);
			int i;

			this.slots[10] = null;
			this.slots[0] = null;
			this.counters[0] = parent.counters[0];
			this.slots[2] = new Node2((Node2) parent.slots[2], 0x62);
			this.slots[4] = (Node2) parent.slots[4];
			this.slots[1] = CommandDispatcher.pickLayout(BytecodeRewriter.getActiveView());
			this.slots[8] = new Node2(0x8d);
			this.slots[9] = new Node2(0x8d);
			this.slots[7] = new Node2(0x8d);
			this.slots[6] = new Node2(0x89);
			this.slots[10] = new int[4];
			this.slots[3] = new Node2((Node2) parent.slots[3], 0x51);
			this.slots[0] = new boolean[45];
			for (i = 0; i < 45; i++) {
				((boolean[]) this.slots[0])[i] = ((boolean[]) parent.slots[0])[i];
			}
			Node2 handler = BytecodeRewriter.getCurrentHandler();
			((Node2) this.slots[6]).counters[0] = (((byte) handler.dirty == 6) ? 8 : CommandDispatcher.readInt(2, handler));
			for (i = 0; i < 4; i++) {
				((int[]) this.slots[10])[i] = 0;
			}
			break;

		}
		case 163: {
			BytecodeRewriter.initArrays((short) 163, 3, 0, 2, this);

			this.slots[2] = null;
			this.slots[1] = parent;
			this.slots[0] = new Node2(0x19);
			this.slots[2] = new int[10];
			BytecodeRewriter.attach(this, (Node2) this.slots[0]);
			BytecodeRewriter.resetCounts(this);
			break;

		}
		case 193: {
			BytecodeRewriter.initArrays((short) 193, 1, 0, 3, this);
			this.counters[2] = -1;
			this.counters[1] = -1;
			this.counters[0] = -1;
			this.slots[0] = parent;
			BytecodeRewriter.attach(this, parent);
			break;

		}
		case 143: {
			BytecodeRewriter.initArrays((short) 143, 4, 0, 0, this);

			this.slots[3] = null;
			this.slots[0] = CommandDispatcher.pickLayout(BytecodeRewriter.getActiveView());
			this.slots[1] = parent;
			this.slots[3] = new Node2[3];
			this.slots[2] = new Node2(CommandDispatcher.getHandlerCode(BytecodeRewriter.getCurrentHandler()), (Node2) this.slots[0], (Node2) this.slots[1], true);
			for (int i = 0; i < 3; i++) {
				((Node2[]) this.slots[3])[i] = new Node2(i, (Node2) this.slots[0], (Node2) this.slots[1], true);
			}
			break;

		}
		case 8: {
			BytecodeRewriter.initArrays((short) 8, 3, 0, 2, this);
			CommandDispatcher.attachParent(parent, -1, this);
			break;

		}
		case 9: {
			BytecodeRewriter.initArrays((short) 9, 0, 0, 0, this);
			break;

		}
		case 42: {
			BytecodeRewriter.initArrays((short) 42, 3, 0, 0, this);
			break;

		}
		case 51: {
			BytecodeRewriter.initArrays((short) 51, 7, 0, 1, this);
			this.flag = 3;
			this.slots[6] = parent;
			this.slots[5] = new Node2(0x77);
			this.counters[0] = 9;
			this.slots[3] = new Node2(0x14);
			this.slots[2] = new Node2(0x2e);
			BytecodeRewriter.attach(this, (Node2) this.slots[2]);
			break;

		}
		case 81: {
			BytecodeRewriter.initArrays((short) 81, 4, 0, 0, this);

			this.slots[3] = null;
			this.slots[1] = null;
			this.slots[2] = null;
			this.slots[3] = new int[12][];
			this.slots[1] = new ShapeData[5];
			this.slots[2] = new ShapeData[4];
			for (int i = 0; i < 12; i++) {
				((int[][]) this.slots[3])[i] = new int[2];
				CommandDispatcher.setLevel((byte) i, ((int[][]) parent.slots[3])[(byte) i][0], this);
			}
			break;

		}
		default: {
			BytecodeRewriter.initArrays((short) 135, 4, 7, 0, this);
			BytecodeRewriter.activate(this);
			this.flags[4] = -1;
			CommandDispatcher.walkNode(parent, this);
		}

		}
	}

	public Node2(Node2 parent, int code, int arg) {
		BytecodeRewriter.initArrays((short) 8, 3, 0, 2, this);
		CommandDispatcher.attachParent(parent, code, this);
	}

	public Node2(int code, Node2 parent, Node2 sibling, boolean depth) {
		BytecodeRewriter.initArrays((short) 116, 11, 0, 1, this);
		this.slots[10] = null;
		this.slots[0] = null;
		this.counters[0] = code;
		this.slots[2] = (depth ? new Node2(0x62) : null);
		this.slots[4] = sibling;
		this.slots[1] = parent;
		this.slots[8] = new Node2(0x8d);
		this.slots[9] = new Node2(0x8d);
		this.slots[7] = new Node2(0x8d);
		this.slots[6] = new Node2(0x89);
		this.slots[10] = new int[4];
		this.slots[3] = new Node2(0x51);
		this.slots[0] = new boolean[45];
		for (int i = 0; i < ((boolean[]) this.slots[0]).length; i++) {
			((boolean[]) this.slots[0])[i] = false;
		}
		if (depth) {
			Node2 handler = BytecodeRewriter.getCurrentHandler();
			((Node2) this.slots[6]).counters[0] = (((byte) handler.dirty == 6) ? 8 : CommandDispatcher.readInt(2, handler));
		}
		for (int i = 0; i < 4; i++) {
			((int[]) this.slots[10])[i] = 0;
		}
	}

	public Node2(Node2 parent, boolean flag, boolean state) {
		BytecodeRewriter.initArrays((short) 145, 3, 0, 0, this);
		this.slots[2] = null;
		this.slots[0] = null;
		this.slots[1] = parent;
		this.flag = (short) (flag ? 1 : 0);
		this.dirty = (short) (state ? 1 : 0);
		this.slots[2] = new Node2[3];
		this.slots[0] = new Node2[3];
	}

	public Node2(Node2 parent, SpriteSet sprites, int variant) {
		switch (variant) {
		case 56: {
			BytecodeRewriter.initArrays((short) 56, 4, 5, 0, this);
			CommandDispatcher.attachSprites(parent, sprites, this);
			break;

		}
		case 87: {
			BytecodeRewriter.initArrays((short) 87, 4, 9, 0, this);
			CommandDispatcher.attachSprites(parent, sprites, this);
			break;

		}
		case 111: {
			BytecodeRewriter.initArrays((short) 111, 4, 14, 0, this);
			CommandDispatcher.attachSprites(parent, sprites, this);
			break;

		}
		case 172: {
			BytecodeRewriter.initArrays((short) 172, 7, 7, 0, this);
			CommandDispatcher.attachSprites(parent, sprites, this);
			break;

		}
		case 2: {
			BytecodeRewriter.initArrays((short) 2, 4, 14, 0, this);
			CommandDispatcher.attachSprites(parent, sprites, this);
			break;

		}
		default: {
			BytecodeRewriter.initArrays((short) 182, 4, 7, 0, this);
			CommandDispatcher.attachSprites(parent, sprites, this);
		}

		}
	}

	public boolean handleEvent(Node2 sender, int event, int index) {
		boolean handled;
		// Dispatch is on the kind set by BytecodeRewriter.initArrays in whichever constructor built this
		// node; an unlisted kind returns false and leaves the event unhandled.
		switch (this.kind) {
		case 80: {
			handled = CommandDispatcher.handleCommand(sender, event, index, this);
			if (event == -127) {
				if (index == 1) {
					int i = ((Node2) this.slots[13]).counters[2];
					if ((i != -1) && (sender == BytecodeRewriter.itemAt(i, (Node2) this.slots[13]))
							&& (this.flags[0] != 0)) {
						CommandDispatcher.setActiveSlot(i, (this.flags[0] != 0), this);
					}
				}
			}
			return handled;

		}
		case 149: {
			boolean result;
			if ((this.slots[9] != null) && (BytecodeRewriter.handleEvent(sender, event, index, (Node2) this.slots[9]))) {
				result = true;
			} else {
				result = CommandDispatcher.matchAny(sender, event, index, this);
			}
			return result;

		}
		case 6:
		case 44:
		case 71:
		case 73:
		case 76:
		case 77:
		case 82:
		case 115:
		case 121: {
			return CommandDispatcher.handleCommand(sender, event, index, this);

		}
		case 40:
		case 43:
		case 53:
		case 114:
		case 130:
		case 155:
		case 177:
		case 184: {
			return CommandDispatcher.handleCommand(sender, event, index, this);

		}
		case 154:
		case 69: {
			boolean result;
			if (BytecodeRewriter.handleEvent(sender, event, index, (Node2) CommandDispatcher.takeElement(4, (Node2) this.slots[4]))) {
				result = true;
			} else {
				result = CommandDispatcher.handleCommand(sender, event, index, this);
			}
			return result;

		}
		case 112: {
			if (((Node2) this.slots[10] != null) && (((Node2) this.slots[10]).handleEvent(sender, event, index))) {
				return true;
			}
			if (CommandDispatcher.handleCommand(sender, event, index, this)) {
				return true;
			}
			return false;

		}
		case 75: {
			if (event == -128) {
				CommandDispatcher.update((Node2) this.slots[19]);
			}
			if (event == 1) {
				switch (index) {
				case 0: {
					CommandDispatcher.bindTile((((byte[][]) this.slots[10])[(this.counters[7] * 4) + 3]),
							((ImageTile[]) this.slots[15])[this.counters[7]]);
					BytecodeRewriter.clearSlots((Node2) this.slots[25]);
					if (this.flags[0] == 0) {
						BytecodeRewriter.updateNode((Node2) this.slots[8]);
					}
					this.flags[3] = 0;
					break;

				}
				case 1: {
					BytecodeRewriter.setPlayerMode((counters[7]), this);
					break;

				}
				case 2: {
					if (this.flags[3] == 0) {
						BytecodeRewriter.updateNode((Node2) this.slots[8]);
					}
					this.flags[0] = 0;
					break;

				}
				}
			}
			if (event == -125) {
				if ((this.flags[0] == 0) && (this.flags[3] == 0)) {
					int i = ((Node2) this.slots[8]).counters[2];
					if (i != this.counters[7]) {
						BytecodeRewriter.setFlagValue(false, (Node2) this.slots[13]);
						BytecodeRewriter.packBits(0,
								(short) 0, new int[] { ((int[]) this.slots[27])[this.counters[7]],
										((int[]) this.slots[28])[this.counters[7]] }, (short[]) this.slots[29]);
						BytecodeRewriter.packBits(1,
								(short) 500,
								new int[] { ((int[]) this.slots[27])[i], ((int[]) this.slots[28])[i] },
								(short[]) this.slots[29]);
						BytecodeRewriter.updateNode(CommandDispatcher.getRootNode());
						this.flags[0] = 1;
						((Node2) this.slots[22]).counters[1] = 500;
						((Node2) this.slots[22]).slots[0] = (Node2) this.slots[1];
						((Node2) this.slots[22]).counters[0] = 1;
						BytecodeRewriter.resetStatus((Node2) this.slots[22]);
						this.counters[7] = i;
						BytecodeRewriter.compileNode(this);
					}
				}
			}
			if (((this.slots[12] != null) && (((Node2) this.slots[12]).handleEvent(sender, event, index)))
					|| (CommandDispatcher.handleCommand(sender, event, index, this))) {
				return true;
			}
			return false;

		}
		case 180: {
			// A list that holds the root's keys (updateNode: the chooser's, after its pointer's
			// move) hands them to the screen it shows on, its frame's (kind 165) input.
			for (Node2 up = (Node2) this.slots[1]; up != null && event >= -121 && event <= -119; up = (Node2) up.slots[1]) {
				if (up.kind == 165) {
					return ((Node2) up.slots[4]).handleEvent(sender, event, index);
				}
			}
			return false;

		}
		case 33: {
			if (event == 1) {
				this.flags[8] = (short) (this.flags[8] == 0 ? 1 : 0);
			}
			return ((Node2) this.slots[4]).handleEvent(sender, event, index);

		}
		case 74:
		case 96:
		case 104:
		case 110:
		case 125:
		case 129:
		case 133:
		case 142:
		case 146:
		case 152:
		case 156: {
			return CommandDispatcher.matchAny(sender, event, index, this);

		}
		case 169: {
			handled = CommandDispatcher.handleCommand(sender, event, index, this);
			if ((!handled) && (event == -128)) {
				if ((sender instanceof Node2) && (BytecodeRewriter.reachesTarget(sender.kind, (short) 0x5d))
						&& (index == 1)) {
					CommandDispatcher.setIcon(BytecodeRewriter.getIcon((byte) sender.flags[10]), this);
					return true;
				}
			}
			return handled;

		}
		case 19:
		case 22:
		case 25:
		case 46:
		case 64:
		case 90:
		case 100:
		case 117:
		case 165:
		case 171:
		case 175: {
			return ((Node2) this.slots[4]).handleEvent(sender, event, index);

		}
		case 148: {
			if (this.slots[1] == null) {
				return false;
			}
			Node2 holder = (Node2) this.slots[0];
			if ((holder.slots[5] != null) && ((event == -119) || (event == -125))) {
				if (index == 2) {
					CommandDispatcher.alignOutput(false, holder);
					CommandDispatcher.setParent(null, holder);
					holder.slots[6] = null;
				} else if (index == 1) {
					CommandDispatcher.alignOutput(true, holder);
					CommandDispatcher.setParent(null, holder);
					holder.slots[6] = null;
				}
			}
			if (BytecodeRewriter.handleEvent(sender, event, index, (Node2) this.slots[1])) {
				return true;
			}
			return false;

		}
		case 35: {
			handled = CommandDispatcher.handleCommand(sender, event, index, this);
			if ((event == -127) && (sender instanceof Node2)
					&& (BytecodeRewriter.reachesTarget(sender.kind, (short) 0x5d))) {
				if ((byte) sender.flags[4] == -1) {
					((Node2) this.slots[6]).apply(index == 1);
				}
			} else if ((event == -111) && (index == 1)) {
				Node2 child = BytecodeRewriter.itemAt(sender.counters[2], sender);
				if ((byte) child.flags[4] != -1) {
					handled = selectItem((byte) child.flags[10]);
				}
			}
			return handled;

		}
		case 89: {
			handled = false;
			if (event == -109) {
				BytecodeRewriter.closeSession(this);
				handled = true;
			}
			return handled;

		}
		case 92: {
			if (((Node2) this.slots[15] != null) && (((Node2) this.slots[15]).handleEvent(sender, event, index))) {
				return true;
			}
			if (CommandDispatcher.matchAny(sender, event, index, this)) {
				return true;
			}
			return false;

		}
		case 97: {
			if ((this.slots[15] != null) && (BytecodeRewriter.handleEvent(sender, event, index, (Node2) this.slots[15]))) {
				return true;
			}
			if (CommandDispatcher.handleCommand(sender, event, index, this)) {
				return true;
			}
			return false;

		}
		default: {
			return false;
		}

		}
	}

    public void run2() {
        switch (kind) {
        case 0:
            for (int i = 0; i < 2; i++) {
                Node2 target = (Node2) slots[6];
                Node2 unit = ((Node2[]) slots[1])[i];
                CommandDispatcher.attach(target, unit.counters[0], unit);
                ((Node2) slots[6]).getTarget().flags[3] = 1;
                ((Node2[]) slots[4])[i] = new Node2(159);
                BytecodeRewriter.bind(((Node2[]) slots[1])[i], ((Node2[]) slots[4])[i]);
            }
            ((Node2[]) slots[4])[0].update(0, 0);
            if ((Node2) slots[5] != null) {
                for (int i = 0; i < 2; i++) {
                    Node2 target = (Node2) slots[5];
                    Node2 unit = ((Node2[]) slots[0])[i];
                    CommandDispatcher.attach(target, unit.counters[0], unit);
                    ((Node2) slots[5]).getTarget().flags[3] = 1;
                    ((Node2[]) slots[3])[i] = new Node2(159);
                    BytecodeRewriter.bind(((Node2[]) slots[0])[i], ((Node2[]) slots[3])[i]);
                }
                ((Node2[]) slots[3])[0].update(0, 0);
            }
            break;
        case 4: {
            Node2 owner = this;
            if ((Node2) owner.slots[2] == null) {
                owner.slots[2] = new Node2(30);
            }
            Node2 node = (Node2) owner.slots[2];
            ShapeData arg = new ShapeData(BytecodeRewriter.readAppProperty(BytecodeRewriter.toNullTerminated("MG_Impl")), 1);
            new ShapeData(BytecodeRewriter.readAppProperty(BytecodeRewriter.toNullTerminated("MG_Impl")), 1);
            // trim spaces and tabs from both ends
            int length = CommandDispatcher.zeroTerminatedLength(arg.shorts);
            int start = 0;
            int end = length - 1;
            for (; start < length && (arg.shorts[start] == ' ' || arg.shorts[start] == '\t'); start++) {}
            for (; end > start && (arg.shorts[end] == ' ' || arg.shorts[end] == '\t'); end--) {}
            BytecodeRewriter.copyTo(CommandDispatcher.substring(start, end - start + 1, arg), arg);
            BytecodeRewriter.toLowerCase(arg);
            // The checks run in the order slots[0], slots[1], slots[3], slots[2], giving 0, 1, 2
            // and 3. That is why slots[3] maps to 2 and slots[2] maps to 3. ShapeData that matches none
            // of them falls back to 0, the same result as matching slots[0].
            int ret = (CommandDispatcher.sameContent((ShapeData) node.slots[0], arg) ? 0 : (CommandDispatcher.sameContent((ShapeData) node.slots[1], arg) ? 1 : (CommandDispatcher.sameContent((ShapeData) node.slots[3], arg) ? 2 : (CommandDispatcher.sameContent((ShapeData) node.slots[2], arg) ? 3 : 0))));
            CommandDispatcher.selectOption(ret, this);
            break;
        }
        case 5:
            slots[1] = new Node2((Node2) slots[3], (SpriteSet) slots[0], 111);
            ((Node2) slots[1]).run2();
            break;
        case 6: {
            BytecodeRewriter.setup(this);
            BytecodeRewriter.layoutColumn((Node2) slots[8], 0, counters[6]);
            Node2 view = (Node2) slots[10];
            BytecodeRewriter.setContent(CommandDispatcher.getEntry((Node2) slots[8], 0), view);
            break;
        }
        case 9:
            break;
        case 20: {
            CommandDispatcher.pollEvents((Task) slots[1]);
            CommandDispatcher.pollEvents((Task) slots[2]);
            ((Node2) slots[5]).run2();
            boolean hold = ((byte) BytecodeRewriter.getGame().dirty == 6);
            if (hold) flags[1] = -1;
            if ((byte) flags[1] != -1) {
                CommandDispatcher.changeState((byte) flags[1], this);
                flags[1] = -1;
                break;
            }
            if (!hold) {
                CommandDispatcher.changeState((byte) 22, this);
                break;
            }
            CommandDispatcher.changeState((byte) 0, this);
            break;
        }
        case 25: {
            BytecodeRewriter.setupFor(BytecodeRewriter.getSession().counters[0], this);
            CommandDispatcher.setActive(true, this);
            for (int i = 0; i < 5; i++)
                BytecodeRewriter.setItem((Node2[]) slots[8], i, 0);
            for (int i = 6; i < 9; i++)
                BytecodeRewriter.setItem((Node2[]) slots[8], i - 1, 0);
            BytecodeRewriter.setRound(0, this);
            BytecodeRewriter.setScore(0, this);
            BytecodeRewriter.resetBoard(this);
            for (int i = 0; i < 10; i++) {
                ((Node2[]) slots[7])[i] = new Node2(((Node2[]) slots[15])[i], (SpriteSet) slots[5], 87);
                ((Node2[]) slots[7])[i].run2();
            }
            slots[13] = ((Node2) slots[11]).getTarget();
            slots[6] = new Node2((Node2) slots[13], (SpriteSet) slots[5], 87);
            ((Node2) slots[6]).run2();
            break;
        }
        case 33: {
            ((Node2) slots[5]).run2();
            counters[0] = 4500;
            // build the 75x65 tile type and corner tables
            for (int y = 0; y < 65; y++) {
                for (int x = 0; x < 75; x++) {
                    int tileX = x + 33;
                    int tileY = y + 19;
                    int corner = 0;
                    int tile;
                    Descriptor w = BytecodeRewriter.findEntity(tileX, tileY, (Node2) slots[15]);
                    if (w != null && CommandDispatcher.isValid(w)) {
                        tile = 5;
                        if (CommandDispatcher.isValid(w)) {
                            if (CommandDispatcher.isMajor(w)) {
                                tile = 5;
                            } else if (BytecodeRewriter.isMedium(w)) {
                                tile = 3;
                            } else if (CommandDispatcher.isMinor(w)) {
                                tile = 1;
                            } else if (BytecodeRewriter.isSupport(w)) {
                                tile = 2;
                            } else {
                                tile = 0;
                            }
                        }
                        boolean isCX = tileX == w.colX;
                        boolean isCY = tileY == w.rowY;
                        corner = isCX ? (isCY ? 2 : 3) : (isCY ? 1 : 0);
                    } else {
                        short k = CommandDispatcher.getTile(tileX, tileY, (Node2) slots[10]);
                        tile = 5;
                        switch (k & 0xFF00) {
                        case 0x8600:
                        case 0xA600:
                            tile = 4;
                            break;
                        case 0x2300:
                        case 0x2800:
                            tile = 8;
                            break;
                        case 0x2700:
                        case 0x6700:
                        case 0x2200:
                        case 0x0700:
                        case 0x4700:
                            tile = 7;
                            break;
                        case 0x4400:
                            tile = 6;
                            break;
                        default:
                            break;
                        }
                    }
                    ((byte[]) slots[6])[x + (y * 75)] = (byte) tile;
                    ((byte[]) slots[7])[x + (y * 75)] = (byte) corner;
                }
            }
            ((Node2) slots[9]).prepare();
            CommandDispatcher.refreshMap(BytecodeRewriter.getWorld());
            BytecodeRewriter.setFlagValue(true, this);
            prepare();
            break;
        }
        case 35: {
            BytecodeRewriter.setup(this);
            Node2 source = (Node2) slots[0];
            if (source != null && CommandDispatcher.modeOf(source) == 13) {
                int i = CommandDispatcher.indexOf((Node2) slots[8], -30);
                if (i >= 0) {
                    BytecodeRewriter.removeItem((Node2) slots[8], i);
                }
            }
            Node2 g = (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[2];
            Node2 toggle = (Node2) CommandDispatcher.takeElement(5, (Node2) slots[4]);
            CommandDispatcher.setValue(toggle, BytecodeRewriter.isDirty() ? 1 : 0);
            CommandDispatcher.setValue((Node2) CommandDispatcher.takeElement(6, (Node2) slots[4]), (int) (byte) g.flag);
            BytecodeRewriter.layoutColumn((Node2) slots[8], 0, counters[6]);
            Node2 view = (Node2) slots[11];
            BytecodeRewriter.setContent(CommandDispatcher.getEntry((Node2) slots[8], 0), view);
            Node2 w = BytecodeRewriter.itemAt(((Node2) slots[8]).counters[2], (Node2) slots[8]);
            Node2 button = (Node2) slots[6];
            button.setEnabled((byte) w.flags[4] == -1);
            break;
        }
        case 40:
            CommandDispatcher.close(this);
            BytecodeRewriter.setFlag(0, false, (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[9]);
            break;
        case 42:
            break;
        case 43:
        case 53:
        case 130:
            // The screen is drawn through its view.
            BytecodeRewriter.clearSlots((Node2) slots[1]);
            break;
        case 44:
        case 115:
            BytecodeRewriter.setup(this);
            break;
        case 36:
            break;
        case 148:
        case 178:
            break;
        case 64: {
            CommandDispatcher.setBounds((short) 0, (short) 0, CommandDispatcher.getWidth((Node2) slots[13]), BytecodeRewriter.getHeight((Node2) slots[13]), this);
            Node2 w = CommandDispatcher.getPlayer(BytecodeRewriter.getWorld());
            CommandDispatcher.setDirection(w.counters[2] % 12, this);
            CommandDispatcher.setLevel(w.counters[1], this);
            int score = BytecodeRewriter.getCapacity(w);
            Node2 label = (Node2) slots[9];
            BytecodeRewriter.setText(CommandDispatcher.toText(score), label);
            break;
        }
        case 69:
            CommandDispatcher.refresh(this);
            BytecodeRewriter.applyInput((ShapeData) CommandDispatcher.takeElement(15, (Node2) slots[4]), (Node2) slots[5]);
            BytecodeRewriter.setOffset(-44, (Node2) slots[5]);
            break;
        case 71:
            BytecodeRewriter.open(this);
            break;
        case 73:
            BytecodeRewriter.setup(this);
            BytecodeRewriter.clearList((Node2) slots[8]);
            break;
        case 75: {
            BytecodeRewriter.setup(this);
            int offset = 0;
            ((int[]) slots[27])[offset] = -52;
            ((int[]) slots[28])[offset++] = -36;
            ((int[]) slots[27])[offset] = 0;
            ((int[]) slots[28])[offset++] = -36;
            ((int[]) slots[27])[offset] = -23;
            ((int[]) slots[28])[offset++] = 0;
            Node2 timer = new Node2(new Node2(159), 8);
            slots[23] = timer;
            BytecodeRewriter.setFlagValue(false, (Node2) slots[13]);
            Node2 world = BytecodeRewriter.getWorld();
            boolean shdContainLayerType = false;
            if ((flags[2] != 0) && BytecodeRewriter.hasSelection(world)) {
                int preferedEndNode = CommandDispatcher.getSelection(world) - BytecodeRewriter.getStage(BytecodeRewriter.getWorld()).counters[0] * 3;
                preferedEndNode = ((preferedEndNode >= 0 && preferedEndNode < 3) ? preferedEndNode : 0);
                int category = preferedEndNode;
                Node2 ir = BytecodeRewriter.getStage(BytecodeRewriter.getWorld());
                boolean special;
                if (flags[1] != 0) {
                    int node = BytecodeRewriter.computeOffset(preferedEndNode, ir);
                    special = ((boolean[]) ir.slots[1])[node];
                } else {
                    special = false;
                }
                shdContainLayerType = special;
                // fall back to the first free end node
                if (!special && BytecodeRewriter.isLocked(category, this)) {
                    category = 0;
                    while (true) {
                        if (category >= 3) {
                            category = 0;
                            break;
                        }
                        if (!BytecodeRewriter.isLocked(category, this)) {
                            break;
                        }
                        category++;
                    }
                }
                counters[7] = category;
                counters[6] = counters[7];
            }
            ((Node2) slots[19]).run2();
            CommandDispatcher.setSelection(counters[6], false, (Node2) slots[8]);
            CommandDispatcher.update((Node2) slots[19]);
            flags[2] = 0;
            CommandDispatcher.setPosition((short) ((int[]) slots[27])[counters[7]], (short) ((int[]) slots[28])[counters[7]], (Node2) slots[25]);
            Node2 ir = BytecodeRewriter.getStage(BytecodeRewriter.getWorld());
            int closestEndNode = ir.counters[0];
            int preferedEndNode = 0;
            for (int endNodeId = 0; endNodeId < 3; endNodeId++) {
                if (BytecodeRewriter.isLocked(endNodeId, this)
                    && (endNodeId != counters[7] || !shdContainLayerType)) {
                    preferedEndNode = (endNodeId * 4) + 3;
                } else {
                    int node = BytecodeRewriter.computeOffset(endNodeId, ir);
                    boolean special = ((boolean[]) ir.slots[1])[node];
                    switch (closestEndNode) {
                    case 0:
                        preferedEndNode = (endNodeId * 4) + (special ? 1 : 0);
                        break;
                    case 1:
                        preferedEndNode = (endNodeId * 4) + (special ? 2 : 1);
                        break;
                    case 2:
                    case 3:
                        preferedEndNode = (endNodeId * 4) + 2;
                        break;
                    default:
                        break;
                    }
                }
                CommandDispatcher.bindTile(((byte[][]) slots[10])[preferedEndNode], ((ImageTile[]) slots[15])[endNodeId]);
            }
            if (shdContainLayerType) {
                BytecodeRewriter.pause(CommandDispatcher.getRoot());
                flags[3] = 1;
                ((Node2) slots[23]).counters[1] = 3000;
                ((Node2) slots[23]).slots[0] = (Node2) slots[1];
                ((Node2) slots[23]).counters[0] = 0;
                BytecodeRewriter.start((Node2) slots[23]);
            }
            if (CommandDispatcher.isTouchMode()) {
                Node2 stage = BytecodeRewriter.getStage(BytecodeRewriter.getWorld());
                int selection = CommandDispatcher.getSelection(BytecodeRewriter.getWorld());
                for (int endNodeId = 0; endNodeId < 3; endNodeId++) {
                    int node = BytecodeRewriter.computeOffset(endNodeId, stage);
                    if (selection == node && !BytecodeRewriter.isLocked(endNodeId, this) && !((boolean[]) stage.slots[0])[node]) {
                        Node2 cursor = (Node2) slots[14];
                        int page;
                        if (endNodeId == 0) {
                            page = 1;
                        } else if (endNodeId == 1) {
                            page = 0;
                        } else {
                            page = 2;
                        }
                        BytecodeRewriter.setPage(page, cursor);
                        BytecodeRewriter.setFlagValue(true, (Node2) slots[14]);
                    }
                }
            }
            BytecodeRewriter.compileNode(this);
            break;
        }
        case 112:
            BytecodeRewriter.setup(this);
            BytecodeRewriter.clearList((Node2) slots[8]);
            CommandDispatcher.walkNode((Node2) slots[14], (Node2) slots[13]);
            CommandDispatcher.showPage(BytecodeRewriter.getStage(BytecodeRewriter.getWorld()).counters[0], this);
            break;
        case 103:
            if ((Node2) slots[1] == null) {
                slots[1] = new Node2((Node2) slots[8], flag != 0, dirty != 0);
                Node2 w = (Node2) slots[1];
                SpriteSet handler = (SpriteSet) slots[0];
                Node2[] parts = (Node2[]) w.slots[2];
                Node2[] actions = (Node2[]) w.slots[0];
                Node2 g = (Node2) w.slots[1];
                Node2 first = new Node2(135);
                BytecodeRewriter.setFlagValue(w.flag != 0, first);
                parts[0] = first;
                Node2 second = new Node2(135);
                BytecodeRewriter.setFlagValue(w.dirty != 0, second);
                parts[1] = second;
                Node2 third = new Node2(135);
                parts[2] = third;
                CommandDispatcher.initialize(w);
                actions[0] = new Node2(first, handler, 172);
                actions[1] = new Node2(second, handler, 182);
                actions[2] = new Node2(third, handler, 2);
                for (int i = 0; i < 3; i++) {
                    actions[i].run2();
                    Node2 p = parts[i];
                    CommandDispatcher.walkNode(g, p);
                    CommandDispatcher.layout(p);
                }
                BytecodeRewriter.buildBlocks(this);
            }
            break;
        case 77: {
            BytecodeRewriter.setup(this);
            BytecodeRewriter.clearList((Node2) slots[8]);
            Node2 resources = (Node2) slots[4];
            BytecodeRewriter.setTitle((ShapeData) CommandDispatcher.takeElement(counters[11], resources), (Node2) slots[10]);
            ShapeData h = (ShapeData) CommandDispatcher.takeElement(counters[8], resources);
            CommandDispatcher.setLabel((Node2) slots[8], h, true);
            Node2 view = (Node2) slots[10];
            BytecodeRewriter.setContent(BytecodeRewriter.getCurrent((Node2) slots[8]), view);
            BytecodeRewriter.applyInput((ShapeData) CommandDispatcher.takeElement(counters[10], resources), (Node2) slots[6]);
            BytecodeRewriter.setOffset(counters[9], (Node2) slots[6]);
            BytecodeRewriter.applyInput((ShapeData) CommandDispatcher.takeElement(counters[7], resources), (Node2) slots[5]);
            BytecodeRewriter.setOffset(counters[6], (Node2) slots[5]);
            break;
        }
        case 76: {
            BytecodeRewriter.open(this);
            Node2 view = (Node2) slots[12];
            BytecodeRewriter.setContent(CommandDispatcher.getEntry((Node2) slots[8], 0), view);
            if (BytecodeRewriter.getSession().dirty != 0) {
                BytecodeRewriter.showResult(this);
            } else {
                Node2 parent = (Node2) slots[1];
                BytecodeRewriter.bind(parent, (Node2) parent.slots[6]);
                ((Node2) parent.slots[6]).prepare();
            }
            break;
        }
        case 80: {
            BytecodeRewriter.setup(this);
            flags[0] = 0;
            Node2 g = (Node2) slots[4];
            int a = (Integer) CommandDispatcher.takeElement(9, g);
            slots[11] = new Node2[a];
            counters[7] = a;
            ShapeData h = new ShapeData(1);
            for (int x = 0; x < a; x++) {
                ShapeData h2 = (ShapeData) CommandDispatcher.takeElement(12 + x, g);
                ShapeData h3 = (ShapeData) CommandDispatcher.takeElement(16 + x, g);
                ShapeData h4 = (ShapeData) CommandDispatcher.takeElement(20 + x, g);
                Layer q = (Layer) ((Node2) CommandDispatcher.takeElement(25 + x, g)).slots[2];
                ((Node2[]) slots[11])[x] = new Node2(h2, h, h4, h, h3, q, 136);
            }
            Node2 list = (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[13];
            ShapeData[] names = (ShapeData[]) list.slots[1];
            int count = list.counters[2];
            Node2[] found = new Node2[counters[7]];
            int w = 0;
            // keep only the entries whose name appears in the list
            for (int x = 0; x < count; x++) {
                Node2 match = BytecodeRewriter.findMatchingNode((Node2[]) slots[11], counters[7], names[x], this);
                if (match != null) {
                    found[w++] = match;
                }
            }
            for (int x = 0; x < counters[7]; x++) {
                if (BytecodeRewriter.findMatchingNode(found, counters[7], (ShapeData) ((Node2[]) slots[11])[x].slots[1], this) == null) {
                    ((Node2[]) slots[11])[x] = null;
                }
            }
            slots[11] = null;
            slots[11] = found;
            counters[7] = w;
            g = (Node2) slots[13];
            Node2[] tx = (Node2[]) slots[11];
            a = counters[7];
            int s2 = g.counters[1];
            int l = s2;
            if (a > s2) {
                l = a;
            }
            int y = 0;
            for (int x = 0; x < l; x++) {
                if (x < a) {
                    Node2 go = BytecodeRewriter.itemAt(0, BytecodeRewriter.itemAt(x, g));
                    go.slots[2] = (Layer) tx[x].slots[0];
                    if ((Layer) go.slots[2] != null && go.flags[3] == 0 && go.flags[4] == 0) {
                        BytecodeRewriter.place(((Layer) go.slots[2]).column, ((Layer) go.slots[2]).row, go);
                    }
                } else {
                    BytecodeRewriter.removeItem(g, (s2 - y) - 1);
                    y++;
                }
            }
            g.counters[1] = a;
            BytecodeRewriter.layoutColumn((Node2) slots[12], 0, 0);
            CommandDispatcher.setValue(g, counters[6]);
            CommandDispatcher.scrollTo(counters[8], true, true, (Node2) slots[13]);
            CommandDispatcher.setSelected(counters[8], flags[0] != 0, this);
            CommandDispatcher.scrollTo(counters[8], true, true, (Node2) slots[13]);
            break;
        }
        case 78:
            ((Node2) slots[0]).run2();
            break;
        case 82:
            BytecodeRewriter.setup(this);
            BytecodeRewriter.clearList((Node2) slots[8]);
            if (kind != 121) {
                BytecodeRewriter.showMenu(this);
            } else {
                BytecodeRewriter.showDetails(this);
            }
            break;
        case 90: {
            ((Node2) slots[5]).run2();
            Node2 target = (Node2) slots[8];
            BytecodeRewriter.attachChild2((Node2) BytecodeRewriter.getWorld().slots[4], target);
            ((Node2) slots[6]).run2();
            BytecodeRewriter.attachChild((Node2) slots[13], (Node2) slots[8]);
            BytecodeRewriter.attachChild((Node2) slots[13], (Node2) slots[6]);
            ((Particle) slots[9]).parent = (Node2) slots[13];
            BytecodeRewriter.attachChild((Node2) slots[13], (Node2) slots[12]);
            if (CommandDispatcher.needsSync(BytecodeRewriter.getSession())) {
                CommandDispatcher.sync(BytecodeRewriter.getWorld());
            }
            prepare();
            break;
        }
        case 97:
            BytecodeRewriter.setup(this);
            CommandDispatcher.setSelection(0, false, (Node2) slots[8]);
            ((Node2) slots[15]).flags[9] = 16;
            ((Node2) slots[6]).setEnabled(false);
            CommandDispatcher.apply(this);
            break;
        case 98: {
            Node2 it = CommandDispatcher.iterate((byte) 2, (byte) 6, this);
            while (CommandDispatcher.hasNext(it) && counters[1] < 4) {
                CommandDispatcher.next(it);
                counters[1] = counters[1] + 1;
            }
            counters[0] = 0;
            break;
        }
        case 99: {
            Node2 g = (Node2) BytecodeRewriter.getWorld().slots[4];
            // find the left and right map edges
            boolean state = false;
            for (int row = 19; row < 84 && !state; row++) {
                if (counters[8] == -1 && BytecodeRewriter.isEdge(0, row, g)) {
                    state = counters[1] != -1;
                    counters[8] = row + 1;
                }
                if (counters[1] == -1 && BytecodeRewriter.isEdge(140, row, g)) {
                    state = counters[8] != -1;
                    counters[1] = row;
                }
            }
            // find the top and bottom map edges
            state = false;
            for (int col = 33; col < 108 && !state; col++) {
                if (counters[4] == -1 && BytecodeRewriter.isEdge(col, 0, g)) {
                    state = counters[6] != -1;
                    counters[4] = col;
                }
                if (counters[6] == -1 && BytecodeRewriter.isEdge(col, 102, g)) {
                    state = counters[4] != -1;
                    counters[6] = col + 1;
                }
            }
            // bounding box of the occupied tiles
            state = false;
            for (int row = 19; row < 84 && !state; row++) {
                for (int col = 33; col < 108 && !state; col++) {
                    if (CommandDispatcher.isOccupied(col, row, g)) {
                        state = true;
                        counters[5] = row - 21;
                    }
                }
            }
            state = false;
            for (int row = 83; row >= 19 && !state; row--) {
                for (int col = 33; col < 108 && !state; col++) {
                    if (CommandDispatcher.isOccupied(col, row, g)) {
                        state = true;
                        counters[7] = row + 21;
                    }
                }
            }
            state = false;
            for (int col = 33; col < 108 && !state; col++) {
                for (int row = 19; row < 84 && !state; row++) {
                    if (CommandDispatcher.isOccupied(col, row, g)) {
                        state = true;
                        counters[9] = col - 21;
                    }
                }
            }
            state = false;
            for (int col = 107; col >= 33 && !state; col--) {
                for (int row = 19; row < 84 && !state; row++) {
                    if (CommandDispatcher.isOccupied(col, row, g)) {
                        state = true;
                        counters[2] = col + 21;
                    }
                }
            }
            CommandDispatcher.sendUnits(this);
            break;
        }
        case 114: {
            Node2 player = CommandDispatcher.getPlayer(BytecodeRewriter.getWorld());
            CommandDispatcher.stop((Node2) slots[8]);
            flags[0] = 0;
            // The screen is drawn through its view.
            BytecodeRewriter.clearSlots((Node2) slots[1]);
            Node2 panel = (Node2) slots[10];
            panel.run2();
            CommandDispatcher.walkNode((Node2) slots[1], panel);
            CommandDispatcher.layout(panel);
            BytecodeRewriter.configure(true, true, BytecodeRewriter.getTeam(player), this);
            CommandDispatcher.sendEvent((byte) 5, CommandDispatcher.getId((Node2) ((Node2) slots[9]).slots[4]));
            ((Node2) slots[8]).clear();
            if ((Node2) BytecodeRewriter.getStage(BytecodeRewriter.getWorld()).slots[2] != null) {
                CommandDispatcher.setPaused(true, this);
            } else {
                Node2 list = (Node2) slots[8];
                if (list.kind != 163) {
                    BytecodeRewriter.addToMenu(list);
                } else {
                    CommandDispatcher.hide(list);
                }
            }
            Node2 opponent = BytecodeRewriter.getOpponent();
            byte status;
            if (BytecodeRewriter.isPure(opponent)) {
                status = (byte) opponent.dirty;
            } else {
                status = 10;
            }
            if (status != 10) {
                flags[1] = status;
            }
            panel.prepare();
            if (!CommandDispatcher.isPrepared(player)) {
                CommandDispatcher.prepare(this);
            }
            if (BytecodeRewriter.isLocal(player)) {
                CommandDispatcher.setActive(true, (Node2) slots[8]);
            }
            counters[9] = 0;
            counters[10] = -1;
            counters[7] = 0;
            counters[8] = -1;
            CommandDispatcher.finish(this);
            break;
        }
        case 116:
            if ((Node2) slots[2] != null) {
                ((Node2) slots[2]).run2();
            }
            break;
        case 121:
            BytecodeRewriter.setup(this);
            BytecodeRewriter.clearList((Node2) slots[8]);
            if (kind != 121) {
                BytecodeRewriter.showMenu(this);
            } else {
                BytecodeRewriter.showDetails(this);
            }
            break;
        case 124:
            // The setup's (kind 63) flag: set while a screen over the map shows its map (relinkTargets).
            if (BytecodeRewriter.getSpecialNode().flags[0] == 0) {
                BytecodeRewriter.clearUnits((Node2) BytecodeRewriter.getWorld().slots[1]);
                int index = counters[0];
                while (counters[0] > 0) {
                    index--;
                    CommandDispatcher.remove(index, this);
                }
                Node2 map = BytecodeRewriter.getMap();
                int count = CommandDispatcher.count(CommandDispatcher.iterate((byte) 2, (byte) 6, map), map);
                Node2 it = CommandDispatcher.iterate((byte) 2, (byte) 6, map);
                while (CommandDispatcher.hasNext(it)) {
                    Descriptor entity = CommandDispatcher.next(it);
                    boolean done = false;
                    // reuse an existing marker for this entity if there is one
                    for (int i = 0; i < count && !done; i++) {
                        if (((Node2[]) slots[7])[i] != null && CommandDispatcher.matches(entity, ((Node2[]) slots[7])[i])) {
                            ((Node2[]) slots[7])[i].reset();
                            BytecodeRewriter.register(((Node2[]) slots[7])[i]);
                            ((Node2[]) slots[7])[i].run2();
                            done = true;
                        }
                    }
                    if (!done) {
                        short tileX = entity.colX;
                        short tileY = entity.rowY;
                        BytecodeRewriter.addPlacement(tileX * 8 - tileY * 4, tileX * 2 + tileY * 8, entity, this);
                    }
                }
            }
            break;
        case 131:
            counters[4] = 0;
            break;
        case 143:
            BytecodeRewriter.getPanel(this).run2();
            break;
        case 154:
            CommandDispatcher.refresh(this);
            break;
        case 155:
            CommandDispatcher.close(this);
            break;
        case 169: {
            BytecodeRewriter.setup(this);
            int index = CommandDispatcher.findIndex(CommandDispatcher.getSelectedId(), this);
            counters[6] = index;
            BytecodeRewriter.layoutColumn((Node2) slots[8], 0, counters[6]);
            Node2 view = (Node2) slots[11];
            BytecodeRewriter.setContent(CommandDispatcher.getEntry((Node2) slots[8], 0), view);
            if (CommandDispatcher.modeOf(this) == 12) {
                BytecodeRewriter.setOffset(-45, (Node2) slots[5]);
            } else {
                BytecodeRewriter.setOffset(-44, (Node2) slots[5]);
            }
            CommandDispatcher.setIcon(BytecodeRewriter.getIcon((byte) BytecodeRewriter.itemAt(((Node2) slots[8]).counters[2], (Node2) slots[8]).flags[10]), this);
            break;
        }
        case 175:
            ((Node2) slots[5]).run2();
            break;
        case 177: {
            BytecodeRewriter.clearSlots((Node2) slots[1]);
            ((Node2) slots[13]).run2();
            CommandDispatcher.walkNode((Node2) slots[1], (Node2) slots[13]);
            Node2 anchor = (Node2) CommandDispatcher.takeElement(12, (Node2) slots[4]);
            Node2 item = (Node2) slots[13];
            Node2 owner = (Node2) item.slots[1];
            // move the item right after the anchor in its owner's list
            if ((Node2) owner.slots[2] != (Node2) owner.slots[3] && item != anchor) {
                BytecodeRewriter.detach(item, owner);
                Node2 next = (Node2) anchor.slots[0];
                if (next == null) {
                    owner.slots[2] = item;
                }
                item.slots[0] = next;
                anchor.slots[0] = item;
            }
            BytecodeRewriter.activate(item);
            flag = 1;
            BytecodeRewriter.applyShapeAt(33, this);
            BytecodeRewriter.setOffset(-45, (Node2) slots[6]);
            BytecodeRewriter.applyInput((ShapeData) CommandDispatcher.takeElement(30, (Node2) slots[4]), (Node2) slots[5]);
            BytecodeRewriter.setOffset(-45, (Node2) slots[5]);
            break;
        }
        case 181: {
            counters[0] = 0;
            counters[5] = 0;
            dirty = 0;
            counters[1] = -1;
            counters[2] = -1;
            int size = BytecodeRewriter.getSize((Descriptor) slots[1]);
            int total = size * size * 2;
            for (int i = 0; i < total; i++) {
                ((int[]) slots[3])[i] = 0;
            }
            break;
        }
        case 183: {
            slots[8] = new Node2(132);
            slots[9] = new Node2(176);
            slots[2] = new Node2(52);
            slots[16] = new Node2(1);
            slots[4] = new Node2(91);
            slots[6] = new Node2(3);
            Node2[] pair = new Node2[2];
            ShapeData empty = new ShapeData(1);
            ShapeData prefix = new ShapeData(BytecodeRewriter.duplicateString(BytecodeRewriter.toNullTerminated("a"), empty), 1);
            pair[0] = new Node2(BytecodeRewriter.duplicateString(new ShapeData(1, 1), prefix), BytecodeRewriter.createDefaultEntries(pair), 6, 26);
            pair[1] = new Node2(BytecodeRewriter.duplicateString(new ShapeData(2, 1), prefix), BytecodeRewriter.createDefaultEntries(pair), 6, 26);
            slots[3] = pair;
            slots[0] = new Node2(85);
            slots[17] = new Node2(63);
            slots[5] = new Node2((Node2) slots[17], 51);
            slots[7] = new Node2(106);
            slots[15] = new Node2(21);
            slots[14] = new Node2(29);
            slots[11] = new Pair(1);
            Pair layout = (Pair) slots[11];
            layout.first = (Node2) slots[15];
            layout.second = (Node2) slots[14];
            MemoryMonitor[] anchors = new MemoryMonitor[7];
            anchors[2] = new MemoryMonitor(2);
            anchors[3] = new MemoryMonitor(1);
            anchors[4] = new MemoryMonitor(0);
            slots[12] = anchors;
            slots[10] = new Layout[21];
            slots[1] = new Node2(32);
            int[] ids = new int[] {7, 8, 9, 10};
            Node2 menu = (Node2) slots[1];
            menu.slots[1] = null;
            menu.slots[1] = new int[4];
            menu.counters[2] = 4;
            for (int i = 0; i < 4; i++) {
                ((int[]) menu.slots[1])[i] = ids[i];
            }
            // each animation is stored at its own index
            Layout anim = new Layout(0);
            CommandDispatcher.defineAnimation(0, new int[] {8, 9, 8, 9}, 4, 0, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(1);
            CommandDispatcher.defineAnimation(1, new int[] {11, 12, 13, 8}, 4, 0, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(1);
            CommandDispatcher.defineAnimation(2, new int[] {10, 11, 10, 11}, 4, 0, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(2);
            CommandDispatcher.defineAnimation(3, new int[] {15, 14, 15, 16}, 4, 2, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(0);
            CommandDispatcher.defineAnimation(4, new int[] {13, 13, 12, 11}, 4, 3, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(0);
            CommandDispatcher.defineAnimation(5, new int[] {11, 11, 12, 13}, 4, 3, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(3);
            CommandDispatcher.defineAnimation(6, new int[] {16, 16, 16, 16}, 4, 0, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(3);
            CommandDispatcher.defineAnimation(8, new int[] {15, 14, 15, 8}, 4, 0, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(3);
            CommandDispatcher.defineAnimation(7, new int[] {15, 14, 15, 9}, 4, 0, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(6);
            CommandDispatcher.defineAnimation(9, new int[] {15, 14, 15, 11}, 4, 1, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(6);
            CommandDispatcher.defineAnimation(10, new int[] {15, 14, 15, 12}, 4, 1, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(6);
            CommandDispatcher.defineAnimation(11, new int[] {15, 14, 15, 13}, 4, 1, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(6);
            CommandDispatcher.defineAnimation(12, new int[] {15, 14, 15, 14}, 4, 1, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(6);
            CommandDispatcher.defineAnimation(13, new int[] {15, 14, 16, 9}, 4, 0, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(1);
            CommandDispatcher.defineAnimation(14, new int[] {14, 14, 14, 14}, 4, 0, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(1);
            CommandDispatcher.defineAnimation(15, new int[] {10, 12, 10, 12}, 4, 0, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(7);
            CommandDispatcher.defineAnimation(16, new int[] {13, 13, 13, 13}, 4, 1, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(4);
            CommandDispatcher.defineAnimation(17, new int[] {14, 15, 16, 13}, 4, 1, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(1);
            CommandDispatcher.defineAnimation(18, new int[] {15, 12, 9, 7}, 4, 0, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(5);
            CommandDispatcher.defineAnimation(19, new int[] {8, 9, 10, 9}, 4, 1, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            anim = new Layout(1);
            CommandDispatcher.defineAnimation(20, new int[] {12, 12, 12, 12}, 4, 0, anim);
            ((Layout[]) slots[10])[anim.index] = anim;
            slots[13] = new Node2(4);
            break;
        }
        case 184:
            CommandDispatcher.close(this);
            break;
        default:
            update(0, 0);
        }
    }

    public boolean accepts2(int command) {
        // A screen is handed a command (a layout's button, a dialog's result): its actions take
        // it first (a dialog closes on its results, Action.accepts2); the city screen opens its
        // dialogs itself; the rest runs on the screen's next tick (cancelAction, accepts).
        if (kind == 114) {
            Node2 list = (Node2) slots[17];
            for (int i = 0; i < list.counters[0]; i++) {
                if (((Action[]) list.slots[0])[i].accepts2(command)) {
                    return true;
                }
            }
            // Its dialogs, one at a time: 20 its note (Action kind 9), 21 its message (kind 4),
            // 22 its choice (kind 0).
            if (command >= 20 && command <= 22) {
                if (slots[15] == null) {
                    slots[15] = command == 20 ? new Action(this, 0, 9) : command == 21 ? new Action(this, (byte) 0, true, 4) : new Action(this, false, 0);
                    BytecodeRewriter.addItem((Action) slots[15], this);
                }
                return true;
            }
        }
        trigger(command);
        return true;
    }

    public Node2 copy() {
        // A screen's panel (element 4) is linked as itself, as kind 35 links its own.
        return this;
    }

    public void activate() {
        BytecodeRewriter.applyOpcode(this);
        run2();
    }

    public void dispatch(int command) {
        BytecodeRewriter.isPairIndexValid(command);
    }

    public void dispose() {
        // An action's frame closes: its layout leaves the view it hung under, its own entry goes.
        CommandDispatcher.walkNode(null, (Node2) slots[8]);
        BytecodeRewriter.disposeView(this);
    }

    public Node2 getAttached() {
        return (Node2) slots[1];
    }

    public Node2 getTarget() {
        // A panel's first child is where what marks it is drawn.
        return (Node2) slots[3];
    }

    public void invalidate() {
        BytecodeRewriter.clearSlots(this);
    }

    public boolean isComplete() {
        // An action (kind 10) has run and been closed (setPhase); handleTurn then ends it.
        return ((Action) this).phase > 1 && !((Action) this).enabled;
    }

    public boolean isReady() {
        // A screen's part (kind 163) is ready once its widget, which stop advances, has loaded.
        return BytecodeRewriter.isPure((Node2) slots[0]);
    }

    public Node2 parent() {
        return getEnclosing();
    }

    public void reset() {
        switch (kind) {
            case 40:
            case 43:
            case 53:
            case 114:
            case 130:
            case 155:
            case 177:
            case 184:
            case 6:
            case 35:
            case 44:
            case 69:
            case 71:
            case 73:
            case 75:
            case 76:
            case 77:
            case 80:
            case 82:
            case 97:
            case 112:
            case 115:
            case 121:
            case 154:
            case 169:
                // A screen that leaves stops ticking (through its view, or itself where the view
                // does not tick it), and closes at once: there is no closing animation.
                BytecodeRewriter.removeFromMenu((Node2) slots[1]);
                BytecodeRewriter.removeFromMenu(this);
                BytecodeRewriter.setStage(1, this);
                // The root keeps its keys until the next screen is open.
                BytecodeRewriter.attach(CommandDispatcher.getRoot(), CommandDispatcher.getRoot());
                return;
            case 168:
                // The city screen's action list, as the screen goes: its actions' frames go.
                run();
                return;
            default:
                return;
        }
    }

    public void rewind() {
        // The city screen's stats panel (kind 163) forgets the values it shows, so that each row
        // is written again with the month's new ones.
        BytecodeRewriter.resetCounts(this);
    }

    public boolean selectItem(byte command) {
        // The command of the list item chosen runs on the screen's next tick.
        counters[3] = command;
        return true;
    }

    public void setActive(boolean active) {
        CommandDispatcher.setActive(active, this);
    }

    public void setEnabled(boolean visible) {
        // A soft-key holder shows or hides its key.
        if ((Node2) slots[0] != null) {
            BytecodeRewriter.setFlagValue(visible, (Node2) slots[0]);
        }
    }

    public void signal(Object object, int event, int argument) {
        // A waiter that has completed tells its target (an action's frame): the event (event,
        // argument) goes to what takes the frame's input (slots[4], the action: attach). A city
        // view takes it itself (its overview turns, handleEvent), then hands it on the same way.
        if (kind == 33) {
            handleEvent(null, event, argument);
            return;
        }
        CommandDispatcher.dispatchCommand(this, event, argument, (Node2) slots[4]);
    }

    public void trigger(int command) {
        // The screen runs command on its next tick (cancelAction, accepts).
        counters[3] = command;
    }
}
