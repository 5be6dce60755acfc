import java.util.Vector;

public class Node2 {
    public Object[] slots;
    public short kind;
    public short[] flags;
    public short flag;
    public short dirty;
    public int[] counters;

    /**
     * Per-frame tick dispatched on kind; time is an elapsed or absolute clock passed through to
     * children and animations, delta is the milliseconds since the previous tick. Kinds without a
     * case do nothing.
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
                    // Centers this node inside its parent before the layout offsets below are
                    // derived, so every kind in this group stays centered on each tick; without a
                    // parent the position is left as it is.
                    Node2 parent = getParent();
                    if (parent != null) {
                        short[] center = Engine.centered(Engine.getWidth(parent), Scene.getHeight(parent));
                        Scene.setPosition(center[0], center[1], this);
                    }
                    short currentKind = kind;
                    if (currentKind != 2) {
                        if (currentKind != 111) {
                            if (currentKind != 87) {
                                if (currentKind != 172) {
                                    // Default layout for kinds 56 and 182 only uses the width.
                                    // With a width of 100, flags[6] becomes 99 and flags[5]
                                    // becomes 100, so flags[5] is always one more than flags[6].
                                    short width = Engine.getBounds(this)[2];
                                    flags[6] = (short) (width - 1);
                                    flags[5] = (short) (width - 1 + 1);
                                    return;
                                }
                                // Kind 172 places flags[6] 8 inside the right edge and flags[5] 9
                                // to the left of that. With a width of 100 this gives 92 and 83;
                                // flags[6] must be written first because flags[5] reads it.
                                short left = (short) (Engine.getBounds(this)[2] - 8);
                                flags[6] = left;
                                short right = (short) (flags[6] - 9);
                                flags[5] = right;
                                return;
                            }
                            short[] bounds = Engine.getBounds(this);
                            short width = bounds[2];
                            short height = bounds[3];
                            // Kind 87 keeps a 4-pixel horizontal margin and a 9-pixel vertical
                            // margin on each side. For a 100x60 box, flags[7]=92, flags[6]=42,
                            // flags[8]=96 and flags[5]=51.
                            flags[7] = (short) (width - 4 - 4);
                            flags[6] = (short) (height - 9 - 9);
                            flags[8] = (short) (4 + flags[7]);
                            flags[5] = (short) (9 + flags[6]);
                            return;
                        }
                        short[] bounds = Engine.getBounds(this);
                        short width = bounds[2];
                        short height = bounds[3];
                        // Kind 111 uses 4-pixel insets. flags[9] and flags[11] read flags[5] and
                        // flags[8], so those two must be set first. For a 100x60 box, flags[5]=56
                        // and flags[9]=52.
                        flags[12] = (short) (width - 4);
                        flags[13] = (short) (width - 8);
                        flags[5] = (short) (height - 4);
                        flags[6] = (short) (width - 4);
                        flags[8] = (short) (height - 4);
                        flags[7] = (short) (width - 8);
                        // Depends on flags[5] having been written above in this same branch.
                        flags[9] = (short) (flags[5] - 4);
                        flags[10] = (short) (width - 4);
                        flags[11] = (short) (flags[8] - 4);
                        return;
                    }
                    short[] bounds = Engine.getBounds(this);
                    short width = bounds[2];
                    short height = bounds[3];
                    // Kind 2 uses the same slot pattern as kind 111 but with 9/18 horizontal
                    // insets and a 44-pixel vertical inset. For a 100x60 box, flags[5]=16,
                    // flags[9]=7, flags[12]=91 and flags[13]=82.
                    flags[12] = (short) (width - 9);
                    flags[13] = (short) (width - 18);
                    flags[5] = (short) (height - 44);
                    flags[6] = (short) (width - 9);
                    flags[7] = (short) (width - 18);
                    flags[8] = (short) (height - 44);
                    // Reads flags[5], so it must follow the assignment to flags[5].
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
            case 75:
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
                // These kinds only need a redraw or refresh each tick and carry no state of their
                // own here.
                Scene.refresh(this);
                return;
            case 8:
                {
                    // Kind 8 wraps a timer child in slots[2]. The child is advanced first so its
                    // state is current for the checks below.
                    Node2 timer = (Node2) slots[2];
                    timer.update(0, delta);
                    // A counters[1] of -1 disables completion entirely, so the node never
                    // completes.
                    if (-1 != counters[1]) {
                        // Completes when the timer has run out and the child count is zero or
                        // less, or when it has not run out and the child count has reached
                        // counters[1]. Otherwise it returns and is checked again on the next tick.
                        if (Scene.getTimeLeft(timer) >= 0 || timer.counters[2] > 0) {
                            int expired;
                            if (Scene.getTimeLeft(timer) < 0) {
                                expired = 1;
                            } else {
                                expired = 0;
                            }
                            if (expired != 0 || timer.counters[2] < counters[1]) {
                                return;
                            }
                        }
                        // On completion, slots[0], if present, is signaled with counters[0] as its
                        // value.
                        Engine.complete(this);
                        if (slots[0] != null) {
                            ((Node2) slots[0]).signal(null, 1, counters[0]);
                        }
                    }
                    return;
                }
            case 19:
            case 25:
            case 46:
            case 64:
                ((Node2) slots[4]).update(time, delta);
                return;
            case 21:
                {
                    // Kind 21 drives a screen transition. slots[3] is the screen leaving, slots[1]
                    // the screen entering, slots[2] a queued next screen and slots[0] the current
                    // screen. Each screen's counters[4] holds its phase, from 0 (start loading)
                    // through 5 (opened), plus 6 (closing).
                    Node2 root = Engine.getRoot();
                    Node2 overlay = (Node2) ((Node2) root.slots[10]).slots[6];
                    if (slots[3] != null) {
                        Node2 leaving = (Node2) slots[3];
                        Node2 stillLeaving = leaving;
                        // A leaving screen in phase 5 is reset and moved to phase 6 so that it
                        // starts closing.
                        if (Scene.getState(leaving) == 5) {
                            leaving.reset();
                            leaving.counters[4] = 6;
                        }
                        // The overlay is shown only once the leaving screen is idle, which hides
                        // the swap; the screen then goes to phase 2 to wait for stage 1.
                        if (Scene.getState(leaving) == 6 && Scene.isIdle(leaving) && !Scene.isShown(overlay)) {
                            Scene.setVisible(true, overlay);
                            leaving.counters[4] = 2;
                        } else if (Scene.getState(leaving) == 2 && Scene.isAtStage(1, leaving)) {
                            // When the leaving screen reaches stage 1, it is detached and
                            // released, and its back link in slots[1] is cleared. Clearing
                            // stillLeaving lets a queued screen be promoted in the same tick.
                            Node2 closed = (Node2) slots[3];
                            Engine.attach((Node2) null, closed);
                            closed.release();
                            closed.counters[4] = 0;
                            closed.slots[1] = null;
                            slots[3] = null;
                            stillLeaving = null;
                        }
                        // A queued screen becomes the entering screen only after no screen is
                        // leaving any more.
                        if (stillLeaving == null && slots[2] != null) {
                            slots[1] = (Node2) slots[2];
                            slots[2] = null;
                        }
                    }
                    if (Engine.isActive(this)) {
                        int hasLeaving;
                        if (slots[3] != null) {
                            hasLeaving = 1;
                        } else {
                            hasLeaving = 0;
                        }
                        // A new screen can enter only when nothing is leaving, so two transitions
                        // never overlap.
                        if (hasLeaving == 0) {
                            Node2 entering = (Node2) slots[1];
                            if (Scene.getState(entering) == 0) {
                                Node2 pausable = (Node2) ((Node2) root.slots[10]).slots[4];
                                // Pausing is suspended around the loading work and restored to its
                                // previous value afterwards, rather than simply being turned back
                                // on.
                                boolean wasPaused = Engine.setPaused(true, pausable);
                                int changed = 0;
                                short setting = Engine.getSetting();
                                // The menu in slots[5] caches the setting in counters[0]. When the
                                // global setting has changed, the menu is cleared and the 7
                                // widgets are released before it is rebuilt with 8 entries.
                                if (((Node2) slots[5]).counters[0] != setting) {
                                    changed = 1;
                                    ((Node2) slots[5]).counters[0] = setting;
                                }
                                if (changed > 0) {
                                    Engine.clear((Node2) slots[5]);
                                    Node2 menu = (Node2) slots[5];
                                    Widget[] widgets = (Widget[]) ((Node2) Engine.getRoot().slots[10]).slots[12];
                                    for (int index = 0; index < 7; index++) {
                                        if (widgets[index] != null) {
                                            widgets[index].release();
                                        }
                                    }
                                    Scene.populate((Node2[]) menu.slots[0], 8, menu);
                                }
                                Node2[] entries = (Node2[]) ((Node2) slots[5]).slots[0];
                                // A null first entry means the shared entries have not been
                                // created yet, so they are created once and the widgets start
                                // loading.
                                if (entries[0] == null) {
                                    entries[0] = Engine.createById(-2139553625);
                                    entries[1] = Engine.createById(7340256);
                                    Widget[] widgets = (Widget[]) ((Node2) Engine.getRoot().slots[10]).slots[12];
                                    for (int index = 0; index < 7; index++) {
                                        if (widgets[index] != null) {
                                            widgets[index].startLoading();
                                        }
                                    }
                                }
                                // Screens with flag 4 get a cleared menu. All others have their
                                // four extra entries created lazily on the first open.
                                if (Scene.hasFlag(4, entering)) {
                                    Engine.clear((Node2) slots[5]);
                                } else {
                                    Node2[] extras = (Node2[]) ((Node2) slots[5]).slots[1];
                                    if (extras[0] == null) {
                                        extras[0] = Engine.createById(65538);
                                        extras[1] = Engine.createById(-2139225943);
                                        Node2 first = Engine.createById(196614);
                                        Scene.bind(first, (Node2) ((Node2) Engine.getRoot().slots[10]).slots[9]);
                                        extras[2] = first;
                                        Node2 second = Engine.createById(131076);
                                        Engine.link(second, (Node2) ((Node2) Engine.getRoot().slots[10]).slots[9]);
                                        extras[3] = second;
                                    }
                                }
                                Scene.setStage(0, entering);
                                Node2 styled = (Node2) ((Node2) Engine.getRoot().slots[10]).slots[7];
                                // Flag 4 takes precedence over flag 1 when the style is chosen,
                                // and style 2 is the default.
                                if (Scene.hasFlag(4, entering)) {
                                    Engine.setStyle(1, styled);
                                } else if (Scene.hasFlag(1, entering)) {
                                    Engine.setStyle(3, styled);
                                } else {
                                    Engine.setStyle(2, styled);
                                }
                                entering.startLoading();
                                entering.counters[4] = 1;
                                Engine.setPaused(wasPaused, pausable);
                            }
                            // Phase 1 moves on to phase 2 only once loading has finished.
                            if (Scene.getState(entering) == 1 && Scene.isReady(entering)) {
                                entering.counters[4] = 2;
                            }
                            if (Scene.getState(entering) == 2 && Scene.isAtStage(0, entering)) {
                                entering.counters[4] = 3;
                            } else if (Scene.getState(entering) == 3) {
                                // The attached copy is created once and sized to match the root's
                                // bounds before it is committed.
                                if (entering.getAttached() == null) {
                                    entering.createAttached();
                                    Node2 attached = entering.getAttached();
                                    Scene.copyInto(entering, attached);
                                    Engine.setBounds(Engine.getX(root), Engine.getY(root), Engine.getWidth(root), Scene.getHeight(root), attached);
                                    Scene.commit(entering);
                                }
                                Engine.attach(Engine.getRoot(), entering);
                                entering.activate();
                                Widget[] widgets = (Widget[]) ((Node2) Engine.getRoot().slots[10]).slots[12];
                                for (int index = 0; index < 7; index++) {
                                    if (widgets[index] != null) {
                                        widgets[index].activate();
                                    }
                                }
                                // The overlay is hidden once the new screen is attached and
                                // active; phase 4 then waits for it to report open.
                                Scene.setVisible(false, overlay);
                                entering.counters[4] = 4;
                                Scene.onOpened(entering);
                            } else if (Scene.getState(entering) == 4 && Scene.isOpen(entering)) {
                                // Once the screen is open, it becomes the current screen. If a
                                // screen is already queued, the state is transferred to it;
                                // otherwise a kind-specific start-up action runs.
                                root.counters[1] = 0;
                                slots[0] = entering;
                                slots[1] = null;
                                entering.counters[4] = 5;
                                if (slots[2] != null) {
                                    Engine.transfer((Node2) slots[2], entering, this);
                                    slots[2] = null;
                                } else {
                                    switch (entering.kind) {
                                        case 40:
                                        case 43:
                                        case 130:
                                        case 155:
                                        case 184:
                                            Scene.show((Node2) entering.slots[1]);
                                            break;
                                        case 44:
                                            Scene.enable(entering);
                                            break;
                                        case 53:
                                        case 177:
                                            Scene.show((Node2) entering.slots[1]);
                                            break;
                                        case 69:
                                        case 154:
                                            Scene.activate(entering);
                                            Scene.setVisible(true, (Node2) entering.slots[12]);
                                            break;
                                        case 73:
                                        case 77:
                                        case 82:
                                        case 112:
                                        case 121:
                                            Scene.enable(entering);
                                            Scene.show((Node2) entering.slots[8]);
                                            break;
                                        case 75:
                                            if (entering.flags[0] == 0 && entering.flags[3] == 0) {
                                                Scene.activate(entering);
                                            }
                                            Scene.setLevel(entering.counters[7], entering);
                                            break;
                                        case 76:
                                            Scene.activate(entering);
                                            Scene.rebuild(entering);
                                            Scene.redraw((Node2) ((Node2) entering.slots[10]).slots[1]);
                                            break;
                                        case 80:
                                            {
                                                Scene.activate(entering);
                                                if (((Node2) entering.slots[12]).counters[1] <= 0) {
                                                    Scene.show((Node2) entering.slots[13]);
                                                }
                                                entering.flags[0] = 1;
                                                int entry = ((Node2) entering.slots[13]).counters[2];
                                                if (entry != -1) {
                                                    Engine.setEntry(entry, entering.flags[0] != 0, entering);
                                                }
                                                break;
                                            }
                                        case 114:
                                            Scene.show((Node2) entering.slots[1]);
                                            entering.flags[0] = 1;
                                            break;
                                        default:
                                            Scene.activate(entering);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // The node in slots[4] is removed once this node has finished loading.
                    if (!Engine.isLoading(this)) {
                        Scene.remove((Node2) slots[4]);
                    }
                    return;
                }
            case 22:
                // Kind 22 interpolates a progress value while the tracker's motion runs. When
                // stepMotion reports that the motion has finished, the tracker is marked dirty and
                // the tracked node is torn down.
                if (Scene.isTracking(this, (Node2) slots[6])) {
                    Node2 tracker = (Node2) Scene.getGame().slots[6];
                    int moving;
                    if (Engine.stepMotion(delta, (Motion) tracker.slots[6])) {
                        moving = 1;
                    } else {
                        tracker.dirty = 1;
                        moving = 0;
                    }
                    if (moving != 0) {
                        int from = counters[1];
                        int to = counters[0];
                        Motion motion = (Motion) Scene.getView().slots[6];
                        // A span of zero would make the division below divide by zero, so in that
                        // case the ratio is forced to 0.
                        int span = motion.target - motion.start;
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
                            int left = motion.target - motion.current;
                            if (left < 0) {
                                left = -left;
                            }
                            // ratio is the distance remaining as a fraction in 16.16 fixed point.
                            // For example, start 0, target 100 and current 25 give a distance left
                            // of 75 and a ratio of 49152 (0.75).
                            ratio = (int) (((long) left << 16) / total);
                        } else {
                            ratio = 0;
                        }
                        // Blends the two values with the weights (1 - ratio) and ratio. With ratio
                        // 0.75, from=0 and to=200, the progress is 150. The product is computed in
                        // long arithmetic so it does not overflow before the shift.
                        Scene.setProgress((int) ((long) (65536 - ratio) * from >> 16) + (int) ((long) to * ratio >> 16), (Node2) slots[6]);
                        Scene.markDirty(this);
                    } else {
                        Scene.remove((Node2) slots[6]);
                        Engine.detach(this, (Node2) slots[6]);
                        Scene.restore((Node2) slots[5]);
                    }
                }
                // flags[8] is cleared on every tick, whether or not the node is tracking.
                flags[8] = 0;
                return;
            case 32:
                // Kind 32 expires after a total of 3000 ms has built up across its ticks.
                counters[0] = counters[0] + delta;
                if (counters[0] >= 3000) {
                    Engine.expire(this);
                }
                return;
            case 33:
                Scene.animate(time, delta, this);
                // The lifetime only counts down while flags[8] is 0, and the node is destroyed
                // once counters[0] reaches zero or goes below it.
                if (flags[8] == 0) {
                    counters[0] = counters[0] - delta;
                    if (counters[0] <= 0) {
                        Scene.destroy(this);
                    }
                }
                // flags[7] is set again each tick to report whether the body moved during this
                // tick.
                flags[7] = 0;
                if (Engine.stepBody(delta, (Body) slots[13])) {
                    Engine.setBlocked(false, this);
                    flags[7] = 1;
                }
                if (Engine.stepMotion(delta, (Motion) slots[11])) {
                    Engine.setBlocked(false, this);
                    Scene.markDirty(this);
                }
                return;
            case 40:
            case 155:
            case 184:
                // These kinds remove slots[1] and dispatch once their accumulated time goes past
                // the limit in counters[6]. The check is strictly greater than, so it does not
                // fire when the two are equal.
                counters[7] = counters[7] + delta;
                if (counters[7] > counters[6]) {
                    Scene.remove((Node2) slots[1]);
                    dispatch(-56);
                }
                return;
            case 51:
                if (Scene.isReady(this)) {
                    // Kind 51 loads in three stages, with flag going 0, then 1, then 2, then 3.
                    // Each stage ends with startLoading or a commit, so the next stage runs on a
                    // later tick. At 3 this code does nothing more.
                    if ((byte) flag == 0) {
                        Node2 player = Scene.getPlayer();
                        if (slots[0] != null) {
                            Node2 view = Scene.getView();
                            // If the old portrait is the view's current leader, it is still in
                            // use, so it is dropped without release and slots[6] is flagged.
                            // Otherwise the old portrait is released.
                            if (view.slots[1] != null && (Node2) view.slots[1] == Engine.getLeader(Scene.getGame())) {
                                ((Node2) slots[6]).flag = 1;
                                slots[0] = null;
                            } else {
                                ((Node2) slots[0]).release();
                                slots[0] = null;
                            }
                        }
                        Node2 portrait = new Node2(Engine.getIndex(player), 105);
                        slots[0] = portrait;
                        if (slots[4] != null) {
                            Node2 view = Scene.getView();
                            if (view.slots[5] != null && (Node2) view.slots[5] == (Node2) Scene.getGame().slots[4]) {
                                ((Node2) slots[6]).flag = 1;
                                slots[4] = null;
                            } else {
                                ((Node2) slots[4]).release();
                                slots[4] = null;
                            }
                        }
                        Node2 map = new Node2(Engine.getStat(1, player), 144);
                        slots[4] = map;
                        startLoading();
                        flag = 1;
                        return;
                    }
                    if (1 == (byte) flag) {
                        Scene.commit((Node2) slots[0]);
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
                        // The section at index 5 is applied only when it is enabled and there are
                        // pending changes: either this node is dirty or the menu has entries.
                        Node2 fifth = Scene.find(5, (Node2[]) ((Node2) Engine.getRoot().slots[10]).slots[3]);
                        if (Scene.isEnabled(fifth) && (dirty != 0 || Engine.hasEntries((Node2) slots[5]))) {
                            Scene.apply(fifth, (Node2) slots[3]);
                        }
                        Node2 target = (Node2) slots[1];
                        Node2 second = Scene.find(1, (Node2[]) ((Node2) Engine.getRoot().slots[10]).slots[3]);
                        if (Scene.isEnabled(second)) {
                            for (int index = 0; index < 3; index++) {
                                Scene.assign(second, false, ((Node2[]) target.slots[3])[index]);
                            }
                        }
                        // A non-dirty node gets a fresh marker built from the player's index, and
                        // the board is selected.
                        if (dirty != 0) {
                            Node2 current = (Node2) slots[1];
                            Scene.assign(Scene.find(0, (Node2[]) ((Node2) Engine.getRoot().slots[10]).slots[3]), true, (Node2) current.slots[2]);
                        } else {
                            Engine.setFocus(false, (Node2) slots[6]);
                            Node2 current = (Node2) slots[1];
                            current.slots[2] = null;
                            Node2 marker = new Node2(((Node2[]) current.slots[3])[Engine.getIndex(Scene.getPlayer())], 116);
                            current.slots[2] = marker;
                            Scene.select((Node2) slots[1]);
                        }
                        Engine.arrange((Node2) slots[1]);
                        Scene.commit((Node2) slots[4]);
                        Node2 current = (Node2) slots[1];
                        Node2 tileList = Scene.getTileList();
                        int count = Scene.count(tileList);
                        for (int index = 0; index < count; index++) {
                            Tile tile = ((Tile[]) tileList.slots[1])[index];
                            // Tiles are included in the ordinary way unless the board is of kind
                            // 143, in which case includeMarked is used.
                            if (current.kind != 143) {
                                Engine.include(tile, current);
                            } else {
                                Engine.includeMarked(tile, current);
                            }
                        }
                        startLoading();
                        flag = 2;
                        return;
                    }
                    if (2 == (byte) flag) {
                        Scene.commit((Node2) slots[3]);
                        Scene.commit((Node2) slots[1]);
                        ((Node2) slots[1]).activate();
                        Body body = Engine.getBody((Node2) slots[4]);
                        Node2 owner = body.owner;
                        Scene.setTarget(owner.counters[3], owner.counters[4], body);
                        Node2 menu = (Node2) slots[5];
                        int clearSelection;
                        if (dirty == 0 && !Engine.hasEntries((Node2) slots[5])) {
                            clearSelection = 1;
                        } else {
                            clearSelection = 0;
                        }
                        // The stat is clamped to the range 0 to 99999 before it is stored in the
                        // display counter. For example, 123456 is shown as 99999 and -5 is shown
                        // as 0.
                        if (menu.slots[2] != null && clearSelection != 0) {
                            ((boolean[]) menu.slots[0])[Engine.getSelected(menu)] = false;
                            Node2 statsPanel = (Node2) ((Node2) Engine.getRoot().slots[10]).slots[5];
                            int stat = Engine.getStat(6, (Node2) menu.slots[2]);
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
                        if (dirty != 0 && !Engine.isLocked((Node2) slots[6])) {
                            Engine.focus(Engine.getBody((Node2) ((Node2) slots[1]).slots[1]));
                        }
                        // dirty is cleared only after the final stage, because the earlier stages
                        // read it.
                        dirty = 0;
                        ((Node2) slots[3]).activate();
                        flag = 3;
                        Scene.remove((Node2) slots[2]);
                        Node2 root = Engine.getRoot();
                        Scene.setVisible(false, (Node2) ((Node2) root.slots[10]).slots[6]);
                        Scene.post(-54, (Panel) ((Node2) root.slots[10]).slots[11]);
                    }
                }
                return;
            case 63:
                {
                    Node2 game = Scene.getGame();
                    short mode = flag;
                    Node2 leader = (Node2) slots[1];
                    Node2 area = (Node2) slots[5];
                    Node2 map = (Node2) slots[7];
                    Node2 label = (Node2) slots[4];
                    Node2 anchor = (Node2) slots[2];
                    // Kind 63 steps through flags[1] from 1 to 4. A nonzero mode builds a random
                    // layout from index 0, 1 or 2; mode 0 reuses the game's current leader, area
                    // and map.
                    switch ((byte) flags[1]) {
                        case 1:
                            if (mode != 0) {
                                int index = Engine.random(0, 2);
                                Node2 portrait = new Node2(index, 105);
                                slots[1] = portrait;
                                Node2 region = new Node2(index, 144);
                                slots[5] = region;
                                Node2 layout = new Node2(index, (Node2) slots[1], (Node2) slots[5], false);
                                slots[7] = layout;
                            } else {
                                Node2 current = Engine.getLeader(Scene.getGame());
                                slots[1] = current;
                                slots[5] = (Node2) game.slots[4];
                                Node2 currentMap = Scene.getMap(Scene.getGame());
                                slots[7] = currentMap;
                            }
                            flags[1] = 2;
                            return;
                        case 2:
                            if (mode != 0) {
                                leader.startLoading();
                                map.startLoading();
                                area.startLoading();
                            }
                            Scene.place(map, anchor);
                            Scene.setLabel(Engine.getLabel((Node2) slots[7]), label);
                            flags[1] = 3;
                            return;
                        case 3:
                            // Waits, without changing state, until all five resources report that
                            // they are ready.
                            if (Scene.isReady(area) && Scene.isReady(map) && Scene.isReady(label) && Scene.isReady(anchor) && Scene.isReady(leader)) {
                                if (mode != 0) {
                                    Scene.commit(leader);
                                    Scene.commit(map);
                                    map.activate();
                                    Scene.connect((Node2) slots[7], area);
                                    int limit = Engine.limitFor(Engine.getIndex(leader));
                                    // Scans rows 83 down to 19 and columns 107 down to 33. Cells
                                    // whose high byte equals 30976 carry a tile type in their low
                                    // byte, and only types below the leader's limit become tiles.
                                    for (int row = 83; row >= 19; row--) {
                                        for (int column = 107; column >= 33; column--) {
                                            short cell = Engine.getCell(column, row, area);
                                            if ((cell & 0xff00) == 30976) {
                                                byte tileType = (byte) (cell & 0xff);
                                                if (tileType < limit) {
                                                    Tile tile = Scene.createTile(tileType, column, row, false, map);
                                                    Engine.register(tile, area);
                                                    Engine.setCell(column, row, Scene.getCode(tile), map);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Body cursorBody = Scene.getCursorBody();
                                    int tileX = Engine.getTileX(cursorBody);
                                    counters[1] = tileX;
                                    int tileY = Engine.getTileY(cursorBody);
                                    counters[2] = tileY;
                                }
                                Body body = Engine.getBody(area);
                                // Places the body at the owner's top-left corner plus half its
                                // size, so it sits at the center, and clears its path.
                                int half = Engine.getSize(body) >> 1;
                                Node2 owner = body.owner;
                                body.pixelX = Engine.getLeft(owner) + half;
                                body.pixelY = Engine.getTop(owner) + half;
                                body.path = null;
                                body.step = 0;
                                Scene.connect(leader, anchor);
                                Scene.commit(label);
                                Body areaBody = Engine.getBody(area);
                                Motion motion = (Motion) slots[6];
                                Engine.startMotion(Engine.getTileX(areaBody), Engine.getTileY(areaBody), 1, true, true, false, motion);
                                flags[1] = 4;
                                return;
                            }
                            break;
                        case 4:
                            Scene.remove((Node2) slots[3]);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 89:
                {
                    Node2 sequence = (Node2) ((Node2) slots[10]).slots[0];
                    Node2 root = Engine.getRoot();
                    // Kind 89 runs a numbered step sequence. counters[0] indexes the step list,
                    // and one tick can run through several steps because each branch reads the
                    // value returned by nextStep.
                    int step = ((int[]) sequence.slots[0])[sequence.counters[0]];
                    int current = step;
                    if (step == 2) {
                        Node2 overlay = (Node2) ((Node2) root.slots[10]).slots[6];
                        // sequence.dirty makes sure startLoading is called only once while the
                        // step waits for readiness. Steps 2 and 6 both use this same flag.
                        if (sequence.dirty == 0) {
                            overlay.startLoading();
                            sequence.dirty = 1;
                        }
                        if (Scene.isReady(overlay)) {
                            Scene.setVisible(true, overlay);
                            Engine.nextStep(sequence);
                        }
                    } else if (step == 4) {
                        Node2[] saves = (Node2[]) ((Node2) root.slots[10]).slots[3];
                        Engine.reload(0, saves[0]);
                        Engine.reload(0, saves[1]);
                        Node2 first = saves[0];
                        Node2 second = saves[1];
                        // Keeps whichever of the two saves has the higher counters[1] in saves[0],
                        // merging the other save's text into it, and always clears saves[1].
                        if (second.counters[1] > first.counters[1]) {
                            Scene.merge((Text) first.slots[1], (Text) second.slots[1]);
                            saves[0] = second;
                            saves[1] = null;
                        } else {
                            Scene.merge((Text) second.slots[1], (Text) first.slots[1]);
                            saves[1] = null;
                        }
                        for (int section = 3; section < 6; section++) {
                            Node2 save = saves[0];
                            Node2 top = Engine.getRoot();
                            switch (section) {
                                case 3:
                                    {
                                        Node2 options = (Node2) ((Node2) top.slots[10]).slots[2];
                                        Node2 data = Scene.getSection(3, save);
                                        if (Scene.isEnabled(data)) {
                                            boolean soundOn;
                                            // The reads follow the section's byte layout. The
                                            // skipped reads advance past fields that are not used
                                            // here, so their order must not change.
                                            if (Engine.readByte(data) == 1) {
                                                soundOn = true;
                                            } else {
                                                soundOn = false;
                                            }
                                            Engine.readFlag(data);
                                            Engine.readByte(data);
                                            Engine.readByte(data);
                                            Engine.readFlag(data);
                                            Engine.readFlag(data);
                                            Engine.readByte(data);
                                            int setting = Scene.readInt(data);
                                            int secondarySetting = Scene.readInt(data);
                                            Scene.apply(data, options);
                                            Engine.setSound(soundOn, (Node2) ((Node2) Engine.getRoot().slots[10]).slots[9]);
                                            Engine.setSetting((short) setting);
                                            Engine.setSecondarySetting((short) secondarySetting);
                                        }
                                        break;
                                    }
                                case 4:
                                    {
                                        Node2 target = (Node2) ((Node2) top.slots[10]).slots[16];
                                        Scene.apply(Scene.getSection(4, save), target);
                                        break;
                                    }
                                case 5:
                                    {
                                        Node2 target = (Node2) ((Node2) top.slots[10]).slots[5];
                                        Scene.apply(Scene.getSection(5, save), target);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                        current = Engine.nextStep(sequence);
                    }
                    if (current == 5) {
                        short setting;
                        // A stored value of 2 means the default setting is used instead. The
                        // values 1 and 2 are never applied, and the setting is only written when
                        // it differs from the current one.
                        if ((setting = ((Node2) ((Node2) root.slots[10]).slots[8]).flag) == 2) {
                            setting = Engine.getDefaultSetting();
                        }
                        if (setting != 2 && setting != 1 && setting != Engine.getSetting()) {
                            Engine.setSetting(setting);
                        }
                        current = Engine.nextStep(sequence);
                    }
                    if (current == 6) {
                        Node2 screen = (Node2) ((Node2) root.slots[10]).slots[13];
                        if (sequence.dirty == 0) {
                            screen.startLoading();
                            sequence.dirty = 1;
                        }
                        if (Scene.isReady(screen)) {
                            screen.activate();
                            current = Engine.nextStep(sequence);
                        }
                    }
                    if (current == 7) {
                        Scene.post(-55, (Panel) ((Node2) root.slots[10]).slots[11]);
                        current = Engine.nextStep(sequence);
                    }
                    if (current == 8) {
                        Scene.remove(this);
                        ((Node2) slots[10]).slots[0] = null;
                    }
                    return;
                }
            case 90:
                {
                    if (Scene.isReady((Node2) slots[6])) {
                        Scene.animate(time, delta, this);
                    }
                    if (flags[10] != 0) {
                        Engine.tickAnimation(delta, (Node2) slots[6]);
                        Engine.stepMotion(delta, (Motion) slots[9]);
                        Node2 marker = (Node2) slots[7];
                        int offsetX = Engine.getOffsetX((Motion) slots[9]);
                        int offsetY = Scene.getOffsetY((Motion) slots[9]);
                        Body body = (Body) marker.slots[1];
                        int tileX = Engine.getTileX(body);
                        int tileY = Engine.getTileY(body);
                        // Projects the tile coordinates to the screen. For example, tile (10,5)
                        // with zero offsets gives x = 80-20-56 = 4 and y = 20+40-141 = -81.
                        int screenX = tileX * 8 - tileY * 4 - offsetX - 56;
                        int screenY = tileX * 2 + tileY * 8 - offsetY - 141;
                        Sprite sprite = (Sprite) (Graphic) marker.slots[0];
                        short[] xOffsets = (short[]) marker.slots[2];
                        short[] yOffsets = (short[]) marker.slots[3];
                        // size is 1-based, so it is converted to 0-based before it indexes the
                        // 8-wide offset tables.
                        int size = Engine.getSize(body) - 1;
                        short left = (short) (screenX + xOffsets[size * 8 + 0] + Engine.getSpriteValue(2, sprite));
                        short top = (short) (screenY + yOffsets[size * 8 + size] + Scene.getSpriteValue(1, sprite));
                        short width = (short) (screenX + xOffsets[0 + size] + Engine.getSpriteValue(0, sprite) + sprite.data[2] - left);
                        short height = (short) (screenY + yOffsets[0] + Scene.getSpriteValue(3, sprite) + sprite.data[27] - top);
                        marker.flags[0] = left;
                        marker.flags[1] = top;
                        marker.flags[2] = width;
                        marker.flag = height;
                        // When the bounds change, both the old rectangle and the new rectangle are
                        // repainted, so no stale pixels remain, and then the old copy is updated.
                        if (marker.flags[4] != marker.flags[0] || marker.flags[5] != marker.flags[1] || marker.flags[6] != marker.flags[2] || marker.flags[3] != marker.flag) {
                            Engine.repaint(marker.flags[4], marker.flags[5], marker.flags[6], marker.flags[3], Scene.canvas);
                            Engine.repaint(marker.flags[0], marker.flags[1], marker.flags[2], marker.flag, Scene.canvas);
                            marker.flags[4] = marker.flags[0];
                            marker.flags[5] = marker.flags[1];
                            marker.flags[6] = marker.flags[2];
                            marker.flags[3] = marker.flag;
                        }
                        if (1 == ((Body) marker.slots[1]).step) {
                            marker.counters[0] = marker.counters[0] + delta;
                            // While the body is at step 1, the marker toggles its blink state
                            // every 250 ms.
                            if (marker.counters[0] >= 250) {
                                marker.counters[0] = 0;
                                int toggled;
                                if (marker.dirty == 0) {
                                    toggled = 1;
                                } else {
                                    toggled = 0;
                                }
                                marker.dirty = (short) toggled;
                                Engine.repaint(marker.flags[0], marker.flags[1], marker.flags[2], marker.flag, Scene.canvas);
                            }
                        }
                        Node2 animated = (Node2) slots[12];
                        if (animated.kind != 99) {
                            Engine.tick(delta, animated);
                        } else {
                            Engine.tickSprite(delta, animated);
                        }
                        Node2 tracked = (Node2) Scene.getGame().slots[4];
                        if (tracked.dirty != 0) {
                            tracked.dirty = 0;
                            Scene.markDirty((Node2) slots[13]);
                        }
                    }
                    flags[9] = 0;
                    Node2 hint = (Node2) slots[11];
                    boolean visible;
                    if (flags[7] != 0 && isVisible()) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                    Scene.setVisible(visible, hint);
                    return;
                }
            case 100:
            case 117:
            case 171:
                // Phases 0 and 1 wait out the initial delay in counters[3]. Phase 2 spawns
                // repeatedly, every counters[2] ms. Any other phase does nothing.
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
                // Catches up on every spawn that fell due during a long delta. If counters[2] is
                // zero or negative, this loop never ends. For kind 117, the follower is started
                // only once, and flags[9] guards that.
                while (counters[3] <= 0) {
                    Engine.spawn(counters[0], counters[1], this);
                    counters[3] = counters[3] + counters[2];
                    if (kind != 117 || slots[6] == null || flags[9] != 0) {
                        continue;
                    }
                    Node2 follower = (Node2) slots[6];
                    Engine.resetPath(follower);
                    Engine.startMoving(follower);
                    flags[9] = 1;
                }
                return;
            case 114:
                {
                    int step = delta;
                    if (flags[0] == 0) {
                        return;
                    }
                    // The step is capped at 500 ms so that one long frame cannot push the timers
                    // too far.
                    if (delta > 500) {
                        step = 500;
                    }
                    if (counters[6] > 0) {
                        counters[6] = counters[6] - step;
                        if (counters[6] <= 0) {
                            Engine.onTimeout(this);
                        }
                    }
                    if (slots[12] != null && ((Effect) slots[12]).advance(time, step)) {
                        Engine.finishTurn(true, this);
                        return;
                    }
                    if (((Node2) slots[17]).advance(time, step)) {
                        Engine.finishTurn(true, this);
                        Engine.interrupt((Node2) slots[8]);
                        return;
                    }
                    ((Node2) slots[8]).update(time, step);
                    Node2 unit = Engine.getUnit(Scene.getGame());
                    Spot spot = Scene.getSpot(Engine.getUnit(Scene.getGame()));
                    int busy;
                    if ((byte) unit.flags[0] != -1) {
                        busy = 1;
                    } else {
                        busy = 0;
                    }
                    if (busy == 0) {
                        byte spotType = spot.type;
                        int valid;
                        // Spot types 24, 23 and 5 need a valid cursor; types 26, 11 and 21 need a
                        // valid pointer; every other type is always valid.
                        if (spotType != 24 && spotType != 23 && spotType != 5) {
                            if (spotType != 26 && spotType != 11 && spotType != 21) {
                                valid = 1;
                            } else if (Engine.isValid(Engine.getPointer())) {
                                valid = 1;
                            } else {
                                valid = 0;
                            }
                        } else if (Engine.isValid(Scene.getCursor())) {
                            valid = 1;
                        } else {
                            valid = 0;
                        }
                        if (valid != 0) {
                            if (Scene.canAct(unit)) {
                                Engine.setActive(true, (Node2) slots[8]);
                            }
                            byte unitSpotType = Engine.getSpotType((Spot) unit.slots[3]);
                            if (unitSpotType != 2 && unitSpotType != 8 && unitSpotType != 25) {
                                if (Engine.isAttacking(unit)) {
                                    Effect effect = null;
                                    switch (Engine.getSpotType(Scene.getSpot(Engine.getUnit(Scene.getGame())))) {
                                        case 3:
                                            effect = new Effect(this, 1);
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
                                            effect = new Effect(this, 8);
                                            break;
                                        case 9:
                                            effect = new Effect(this, 6);
                                            break;
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                            effect = new Effect(this, 3);
                                            break;
                                        case 26:
                                            effect = new Effect(this, 7);
                                            break;
                                        default:
                                            break;
                                    }
                                    slots[14] = effect;
                                    Scene.play((Effect) slots[14], this);
                                } else if (Engine.getSpotType(spot) == 5) {
                                    Scene.setIcon((byte) 3, (Node2) ((Node2) slots[9]).slots[6]);
                                    Scene.begin((byte) 1, null, this);
                                } else if (Engine.getSpotType(spot) == 19) {
                                    Scene.setIcon((byte) 4, (Node2) ((Node2) slots[9]).slots[6]);
                                    Scene.begin((byte) 2, null, this);
                                }
                            } else {
                                Scene.cancel(false, true, true, this);
                            }
                            Engine.refreshMenu(this);
                        }
                    }
                    Node2 hud = (Node2) slots[9];
                    Node2 activeUnit = Engine.getUnit(Scene.getGame());
                    if (Engine.isAttacking(activeUnit)) {
                        Scene.stop(Engine.getBody((Node2) hud.slots[4]));
                    } else if ((((Node2) slots[17]).counters[0] <= 0 || Scene.isDone(activeUnit)) && !Scene.isBusy((byte) flags[1], this)) {
                        if (Scene.isDone(activeUnit)) {
                            ((Node2) slots[8]).rewind();
                            ((Node2) hud.slots[3]).dirty = 0;
                        }
                        Engine.finishTurn(false, this);
                        Node2 actor = (Node2) slots[8];
                        if (actor.kind != 163) {
                            Scene.idle(actor);
                        } else {
                            Engine.rest(actor);
                        }
                    }
                    byte previousType = Engine.getSpotType(Scene.getSpot(activeUnit));
                    if (Engine.tickTimer(step, (Node2) hud.slots[3])) {
                        ((Node2) slots[8]).rewind();
                    }
                    if (Engine.getSpotType(Scene.getSpot(activeUnit)) != previousType) {
                        Node2 info = (Node2) slots[10];
                        Engine.showInfo(Engine.getInfo(this), info);
                        Scene.refreshInfo(this);
                    }
                    if (Engine.stepBody(step, Engine.getBody((Node2) hud.slots[4]))) {
                        Scene.cancel(false, false, false, this);
                    }
                    if (Engine.getSpotType(Scene.getSpot(activeUnit)) == 1) {
                        byte tileType;
                        if (Scene.getSpot(activeUnit).type != 29) {
                            tileType = 2;
                        } else {
                            Cursor cursor = Scene.getCursor();
                            if (cursor.column != -1 && cursor.row != -1) {
                                Node2 map = Scene.getMap(Scene.getGame());
                                tileType = Engine.getTileType(Scene.getTile(cursor.column, cursor.row, map));
                            } else {
                                tileType = 2;
                            }
                        }
                        // The sound plays once when the unit enters a spot of type 1 over a tile
                        // whose type is not 2. flag holds until the unit leaves that spot type.
                        if (flag == 0 && tileType != 2) {
                            int sound;
                            if (tileType == 0) {
                                sound = 5;
                            } else {
                                sound = 4;
                            }
                            Engine.playSound(sound, this);
                            flag = 1;
                        }
                    } else {
                        flag = 0;
                    }
                    Scene.refresh(this);
                    return;
                }
            case 129:
                if (counters[11] > 0) {
                    counters[11] = counters[11] - delta;
                    if (counters[11] > 0) {
                        // shake strength fades out over 1500 ms
                        short shakeX = (short) (Engine.random(-8, 8) * counters[11] / 1500);
                        short shakeY = (short) (Engine.random(-8, 8) * counters[11] / 1500);
                        Node2 front = (Node2) slots[23];
                        front.flags[5] = shakeX;
                        front.flags[6] = shakeY;
                        Scene.markDirty(front);
                        short backX = (short) (Engine.random(-16, 0) * counters[11] / 1500);
                        short backY = (short) (Engine.random(-16, 0) * counters[11] / 1500);
                        Node2 back = (Node2) slots[22];
                        back.flags[5] = backX;
                        back.flags[6] = backY;
                        Scene.markDirty(back);
                    } else {
                        Scene.stopShake(this);
                    }
                    ((Node2) slots[4]).invalidate();
                }
                return;
            case 145:
                Engine.layout(this);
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
                    int[] buffer = Scene.buffer;
                    if (length != 0) {
                        // Wraps the time into the range 0 to length-1, correcting the negative
                        // remainder that Java's % can return. For example, -3 with a length of 10
                        // gives 7.
                        int wrapped = time % length;
                        if (wrapped < 0) {
                            wrapped += length;
                        }
                        position = wrapped;
                    }
                    int key = Engine.findKey(position, keys);
                    Engine.sample(key, buffer, 0, keys);
                    if (keys[4] == 1) {
                        // interpolate between this key and the next one
                        Engine.sample(key + 1, buffer, 4, keys);
                        int startIndex = Engine.keyIndex(key, keys);
                        int endIndex = Engine.keyIndex(key + 1, keys);
                        short startTime = keys[7 + startIndex];
                        int endTime = keys[7 + endIndex];
                        // When the next key's index is lower, the track has wrapped, so the end
                        // time and the position are shifted by one length to stay in order.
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
                                // Linear blend weighted by the distance to each key, with the
                                // division rounded half away from zero. For example, weights 3 and
                                // 1 over a span of 4, with values 0 and 8, give 2.
                                int weighted = (endTime - position) * buffer[channel] + (position - startTime) * buffer[4 + channel];
                                int bias;
                                if (weighted < 0) {
                                    bias = -absHalf + 1;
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
                        Scene.applyFrame(counters[0], false, this, (Node2) slots[0]);
                        flags[0] = 1;
                    }
                    int changed;
                    // The frame is re-applied only when channels 0 to 3 differ from the copy
                    // cached in slots[1][8..11], or on the very first application.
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
                        Scene.applyFrame(counters[0], true, this, (Node2) slots[0]);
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
                    if (!Engine.isPaused(this)) {
                        int normalSpeed;
                        if (counters[1] == 65536) {
                            normalSpeed = 1;
                        } else {
                            normalSpeed = 0;
                        }
                        if (normalSpeed == 0) {
                            // scale the step by the 16.16 speed and keep the fraction
                            int[] state = counters;
                            // Multiplies delta by the 16.16 speed and carries the fractional
                            // remainder in counters[0]. For example, speed 0.5 (32768) with delta
                            // 3 gives a step of 1 and carries 0.5 for the next tick.
                            int scaled = (int) ((long) (delta << 16) * counters[1] >> 16) + counters[0];
                            state[0] = scaled - ((step = scaled >> 16) << 16);
                        }
                        counters[2] = counters[2] + step;
                        int elapsed = counters[2];
                        // Children added during the loop are still updated, but with a step of 0,
                        // because size was recorded before the loop started.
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
                        // Each null is replaced by the last element and the vector is then shrunk,
                        // so child order is not preserved. If the last element is itself null, it
                        // is simply removed on a later pass.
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
                if (!Engine.isHeld(this)) {
                    counters[1] = counters[1] - delta;
                    if (counters[1] <= 0) {
                        Engine.setActive(true, this);
                    }
                }
                return;
            case 165:
                flags[8] = 0;
                return;
            case 175:
                Scene.animate(time, delta, this);
                return;
            case 177:
                {
                    // While the effect in slots[14] is still running, the rest of the tick is
                    // skipped.
                    if (((Node2) slots[14]).advance(time, delta)) {
                        return;
                    }
                    Node2 pointer = (Node2) slots[13];
                    if (Engine.stepBody(delta, Engine.getBody((Node2) ((Node2) slots[8]).slots[4]))) {
                        Engine.setBlocked(false, pointer);
                    }
                    if (flag != 0 || pointer.flags[7] != 0) {
                        Body body = Engine.getBody(pointer);
                        int tileX = Engine.getTileX(body);
                        int tileY = Engine.getTileY(body);
                        Node2 map = Scene.getMap(Scene.getGame());
                        Tile found;
                        if (Scene.hasTile(tileX, tileY, map)) {
                            found = Scene.getTile(tileX, tileY, map);
                        } else {
                            found = null;
                        }
                        Tile tile = found;
                        // The tile texts are rebuilt only when the tile under the pointer changes.
                        // slots[9] caches the last tile, which may be null.
                        if (found != (Tile) slots[9]) {
                            if (found != null) {
                                Text name = Scene.getText((Node2) slots[12], found.typeId);
                                int textIndex;
                                if (Engine.isWater(found)) {
                                    textIndex = 0;
                                } else if (Scene.isSpecial(found)) {
                                    textIndex = 1;
                                } else {
                                    textIndex = 2;
                                }
                                Text details = new Text(((Text[]) slots[10])[textIndex], 1);
                                short value = tile.value;
                                int code = Scene.encode(tile.typeId, tile.variant);
                                // Replaces the placeholder character 37 ('%') twice: first with
                                // the value, then with the code.
                                Engine.replace(details, (short) 37, value);
                                Engine.replace(details, (short) 37, code);
                                Engine.setTexts(name, details, pointer);
                            } else {
                                Engine.setTexts((Text) null, (Text) null, pointer);
                            }
                            slots[9] = tile;
                        }
                        if (Engine.isMoving(body)) {
                            Scene.setCursorIcon(33, this);
                        } else {
                            Scene.setCursorIcon(24, this);
                        }
                        flag = 0;
                    }
                    Scene.refresh(this);
                    return;
                }
            case 193:
                if (Scene.isReady((Node2) slots[0])) {
                    int gold = Scene.getGold(Engine.getUnit(Scene.getGame()));
                    // Gold, hour and day are cached so that the labels are only redrawn when a
                    // value changes. The hour is taken modulo 12.
                    if (gold != counters[0]) {
                        Node2 label = (Node2) ((Node2) slots[0]).slots[9];
                        Scene.setText(Engine.format(gold), label);
                        counters[0] = gold;
                    }
                    Node2 unit = Engine.getUnit(Scene.getGame());
                    int hour = unit.counters[2] % 12;
                    int day = unit.counters[1];
                    if (hour != counters[2]) {
                        Engine.showHour(hour, (Node2) slots[0]);
                        counters[2] = hour;
                    }
                    if (day != counters[1]) {
                        Engine.showDay(day, (Node2) slots[0]);
                        counters[1] = day;
                    }
                }
                return;
            default:
                return;
        }
    }
}
