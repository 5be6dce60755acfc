public class GameObject {
    public int[] counters;
    public Object[] slots;
    public short[] flags;
    public short kind, dirty, flag;

    public void run2() {
        switch (kind) {
        case 0:
            for (int i = 0; i < 2; i++) {
                // Each of the two units is attached to the target and bound to a new object of
                // kind 159. Only the first bound object is started afterwards.
                GameObject target = (GameObject) slots[6];
                GameObject unit = ((GameObject[]) slots[1])[i];
                Logic.attach(target, unit.counters[0], unit);
                ((GameObject) slots[6]).getTarget().flags[3] = 1;
                ((GameObject[]) slots[4])[i] = new GameObject(159);
                Engine.bind(((GameObject[]) slots[1])[i], ((GameObject[]) slots[4])[i]);
            }
            ((GameObject[]) slots[4])[0].start(0, 0);
            // The second group is set up only when slots[5] holds a target.
            if ((GameObject) slots[5] != null) {
                for (int i = 0; i < 2; i++) {
                    GameObject target = (GameObject) slots[5];
                    GameObject unit = ((GameObject[]) slots[0])[i];
                    Logic.attach(target, unit.counters[0], unit);
                    ((GameObject) slots[5]).getTarget().flags[3] = 1;
                    ((GameObject[]) slots[3])[i] = new GameObject(159);
                    Engine.bind(((GameObject[]) slots[0])[i], ((GameObject[]) slots[3])[i]);
                }
                ((GameObject[]) slots[3])[0].start(0, 0);
            }
            break;
        case 4: {
            GameObject owner = Engine.current;
            // The node for kind 30 is created lazily on first use and reused after that.
            if ((GameObject) owner.slots[2] == null) {
                owner.slots[2] = new GameObject(30);
            }
            GameObject node = (GameObject) owner.slots[2];
            Text arg = new Text(Engine.resolve(Engine.lookup("MG_Impl")), 1);
            new Text(Engine.resolve(Engine.lookup("MG_Impl")), 1);
            // trim spaces and tabs from both ends
            int length = Logic.textLength(arg.chars);
            int start = 0;
            // For empty text, length is 0 and end starts at -1. Neither loop moves, so the
            // substring length end - start + 1 comes out as 0.
            int end = length - 1;
            // This skips leading spaces and tabs. For "  ab\t" (length 5), start stops at 2.
            for (; start < length && (arg.chars[start] == ' ' || arg.chars[start] == '\t'); start++) {}
            // The test end > start stops this loop from crossing start. For "  ab\t", end stops at
            // 3, giving substring(2, 2), which is "ab". For text made only of blanks, start
            // reaches length and the substring length is 0.
            for (; end > start && (arg.chars[end] == ' ' || arg.chars[end] == '\t'); end--) {}
            Engine.copy(Logic.substring(start, end - start + 1, arg), arg);
            Engine.normalize(arg);
            // The checks run in the order slots[0], slots[1], slots[3], slots[2], giving 0, 1, 2
            // and 3. That is why slots[3] maps to 2 and slots[2] maps to 3. Text that matches none
            // of them falls back to 0, the same result as matching slots[0].
            int ret = (Logic.textEquals((Text) node.slots[0], arg) ? 0 : (Logic.textEquals((Text) node.slots[1], arg) ? 1 : (Logic.textEquals((Text) node.slots[3], arg) ? 2 : (Logic.textEquals((Text) node.slots[2], arg) ? 3 : 0))));
            Logic.selectOption(ret, this);
            break;
        }
        case 5:
            slots[1] = new GameObject((GameObject) slots[3], (Handler) slots[0], 111);
            ((GameObject) slots[1]).run2();
            break;
        case 6: {
            Engine.setup(this);
            Engine.setCell((GameObject) slots[8], 0, counters[6]);
            GameObject view = (GameObject) slots[10];
            Engine.setContent(Logic.getEntry((GameObject) slots[8], 0), view);
            break;
        }
        case 9:
            break;
        case 20: {
            Logic.pollEvents((EventQueue) slots[1]);
            Logic.pollEvents((EventQueue) slots[2]);
            ((GameObject) slots[5]).run2();
            // flags[1] holds a pending state, and -1 means none is pending. While the game's dirty
            // byte is 6, any pending state is dropped and state 0 is chosen.
            boolean hold = ((byte) Engine.getGame().dirty == 6);
            if (hold) flags[1] = -1;
            // A pending state wins and is consumed. Otherwise state 22 is used when not holding.
            if ((byte) flags[1] != -1) {
                Logic.changeState((byte) flags[1], this);
                flags[1] = -1;
                break;
            }
            if (!hold) {
                Logic.changeState((byte) 22, this);
                break;
            }
            Logic.changeState((byte) 0, this);
            break;
        }
        case 25: {
            Engine.setupFor(Engine.getSession().counters[0], this);
            Logic.setActive(true, this);
            for (int i = 0; i < 5; i++)
                Engine.setItem((GameObject[]) slots[8], i, 0);
            for (int i = 6; i < 9; i++)
                Engine.setItem((GameObject[]) slots[8], i - 1, 0);
            Engine.setRound(0, this);
            Engine.setScore(0, this);
            Engine.resetBoard(this);
            for (int i = 0; i < 10; i++) {
                ((GameObject[]) slots[7])[i] = new GameObject(((GameObject[]) slots[15])[i], (Handler) slots[5], 87);
                ((GameObject[]) slots[7])[i].run2();
            }
            slots[13] = ((GameObject) slots[11]).getTarget();
            slots[6] = new GameObject((GameObject) slots[13], (Handler) slots[5], 87);
            ((GameObject) slots[6]).run2();
            break;
        }
        case 33: {
            ((GameObject) slots[5]).run2();
            // counters[0] is set before the tables are rebuilt.
            counters[0] = 4500;
            // build the 75x65 tile type and corner tables
            for (int y = 0; y < 65; y++) {
                for (int x = 0; x < 75; x++) {
                    // The offsets 33 and 19 place the 75x65 table window at those tile
                    // coordinates.
                    int tileX = x + 33;
                    int tileY = y + 19;
                    int corner = 0;
                    int tile;
                    MapEntity w = Engine.findEntity(tileX, tileY, (GameObject) slots[15]);
                    // An entity that is missing or fails isValid falls through to the raw tile
                    // code in the else branch.
                    if (w != null && Logic.isValid(w)) {
                        tile = 5;
                        if (Logic.isValid(w)) {
                            if (Logic.isMajor(w)) {
                                tile = 5;
                            } else if (Engine.isMedium(w)) {
                                tile = 3;
                            } else if (Logic.isMinor(w)) {
                                tile = 1;
                            } else if (Engine.isSupport(w)) {
                                tile = 2;
                            } else {
                                tile = 0;
                            }
                        }
                        boolean isCX = tileX == w.tileX;
                        boolean isCY = tileY == w.tileY;
                        // The corner is 2 when the tile is the entity's own tileX and tileY, 3
                        // when only tileX matches, 1 when only tileY matches, and 0 otherwise.
                        corner = isCX ? (isCY ? 2 : 3) : (isCY ? 1 : 0);
                    } else {
                        short k = Logic.getTile(tileX, tileY, (GameObject) slots[10]);
                        tile = 5;
                        // Only the high byte of the tile code picks the type, and the low byte is
                        // ignored. The short is sign-extended to an int, but the mask keeps only
                        // bits 8 to 15. So a negative code such as 0x86xx still matches case
                        // 0x8600.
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
            // The tables are committed before the map refreshes and the view becomes visible.
            Engine.commit((GameObject) slots[9]);
            Logic.refreshMap(Engine.getWorld());
            Logic.setVisible(true, this);
            Engine.commit(this);
            break;
        }
        case 35: {
            Engine.setup(this);
            GameObject source = (GameObject) slots[0];
            // Entry -30 is removed from the list only for a source of type 13, and only if it is
            // present.
            if (source != null && Logic.getType(source) == 13) {
                int i = Logic.indexOf((GameObject) slots[8], -30);
                if (i >= 0) {
                    Engine.removeAt((GameObject) slots[8], i);
                }
            }
            GameObject g = (GameObject) ((GameObject) Logic.getRoot().slots[10]).slots[2];
            GameObject toggle = (GameObject) Logic.getResource(5, (GameObject) slots[4]);
            Logic.setValue(toggle, Engine.isEnabled() ? 1 : 0);
            Logic.setValue((GameObject) Logic.getResource(6, (GameObject) slots[4]), (int) (byte) g.flag);
            Engine.setCell((GameObject) slots[8], 0, counters[6]);
            GameObject view = (GameObject) slots[11];
            Engine.setContent(Logic.getEntry((GameObject) slots[8], 0), view);
            GameObject w = Engine.getChild(((GameObject) slots[8]).counters[2], (GameObject) slots[8]);
            GameObject button = (GameObject) slots[6];
            // The button is enabled only when the child's flags[4] byte is -1.
            button.setEnabled((byte) w.flags[4] == -1);
            break;
        }
        case 40:
            Logic.close(this);
            Engine.setFlag(0, false, (GameObject) ((GameObject) Logic.getRoot().slots[10]).slots[9]);
            break;
        case 42:
            break;
        case 43:
        case 53:
        case 130:
            Engine.invalidate(this);
            break;
        case 44:
        case 115:
            Engine.setup(this);
            break;
        case 36:
            break;
        case 148:
        case 178:
            break;
        case 64: {
            Logic.setBounds((short) 0, (short) 0, Logic.getWidth((GameObject) slots[13]), Engine.getHeight((GameObject) slots[13]), this);
            GameObject w = Logic.getPlayer(Engine.getWorld());
            // Taking the value mod 12 keeps the direction in 0..11 for non-negative values.
            Logic.setDirection(w.counters[2] % 12, this);
            Logic.setLevel(w.counters[1], this);
            int score = Engine.getScore(w);
            GameObject label = (GameObject) slots[9];
            Engine.setText(Logic.toText(score), label);
            break;
        }
        case 69:
            Logic.refresh(this);
            Engine.setText((Text) Logic.getResource(15, (GameObject) slots[4]), (GameObject) slots[5]);
            Engine.setOffset(-44, (GameObject) slots[5]);
            break;
        case 71:
            Engine.open(this);
            break;
        case 73:
            Engine.setup(this);
            Engine.clearList((GameObject) slots[8]);
            break;
        case 75: {
            Engine.setup(this);
            int offset = 0;
            ((int[]) slots[27])[offset] = -52;
            ((int[]) slots[28])[offset++] = -36;
            ((int[]) slots[27])[offset] = 0;
            ((int[]) slots[28])[offset++] = -36;
            ((int[]) slots[27])[offset] = -23;
            ((int[]) slots[28])[offset++] = 0;
            GameObject timer = new GameObject(new GameObject(159), 8);
            slots[23] = timer;
            Engine.setVisible(false, (GameObject) slots[13]);
            GameObject world = Engine.getWorld();
            boolean shdContainLayerType = false;
            if ((flags[2] != 0) && Engine.hasSelection(world)) {
                // Subtracting stage * 3 turns the selection into an end node index local to the
                // stage. For example, stage 2 with selection 7 gives 1.
                int preferedEndNode = Logic.getSelection(world) - Engine.getStage(Engine.getWorld()).counters[0] * 3;
                // Any result outside 0..2 is replaced by 0, so category is always a valid end
                // node.
                preferedEndNode = ((preferedEndNode >= 0 && preferedEndNode < 3) ? preferedEndNode : 0);
                int category = preferedEndNode;
                GameObject ir = Engine.getStage(Engine.getWorld());
                boolean special;
                if (flags[1] != 0) {
                    int node = Engine.getNodeIndex(preferedEndNode, ir);
                    special = ((boolean[]) ir.slots[1])[node];
                } else {
                    special = false;
                }
                shdContainLayerType = special;
                // fall back to the first free end node
                if (!special && Engine.isLocked(category, this)) {
                    category = 0;
                    while (true) {
                        // When all three nodes are locked, the search gives up and category 0 is
                        // used.
                        if (category >= 3) {
                            category = 0;
                            break;
                        }
                        if (!Engine.isLocked(category, this)) {
                            break;
                        }
                        category++;
                    }
                }
                counters[7] = category;
                // counters[6] is kept equal to counters[7] here. Below, counters[6] drives the
                // list selection and counters[7] indexes the position tables.
                counters[6] = counters[7];
            }
            ((GameObject) slots[19]).run2();
            Logic.select(counters[6], false, (GameObject) slots[8]);
            Logic.update((GameObject) slots[19]);
            flags[2] = 0;
            Logic.setPosition((short) ((int[]) slots[27])[counters[7]], (short) ((int[]) slots[28])[counters[7]], (GameObject) slots[25]);
            GameObject ir = Engine.getStage(Engine.getWorld());
            int closestEndNode = ir.counters[0];
            int preferedEndNode = 0;
            for (int endNodeId = 0; endNodeId < 3; endNodeId++) {
                if (Engine.isLocked(endNodeId, this)
                    && (endNodeId != counters[7] || !shdContainLayerType)) {
                    // Each end node owns four images, at endNodeId * 4 + 0..3, and +3 is the
                    // locked image. For example, locked node 2 uses image 11. The locked image is
                    // skipped for the selected special node so that its layer image shows.
                    preferedEndNode = (endNodeId * 4) + 3;
                } else {
                    int node = Engine.getNodeIndex(endNodeId, ir);
                    boolean special = ((boolean[]) ir.slots[1])[node];
                    // If closestEndNode is outside 0..3, none of these cases sets an image index.
                    // preferedEndNode then keeps the value from the previous node, or 0 on the
                    // first pass.
                    switch (closestEndNode) {
                    case 0:
                        preferedEndNode = (endNodeId * 4) + (special ? 1 : 0);
                        break;
                    case 1:
                        // For closestEndNode 1, a plain node uses image 1 and a special node uses
                        // image 2. For example, special node 1 uses image 6.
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
                Logic.setImage(((byte[][]) slots[10])[preferedEndNode], ((Graphic[]) slots[15])[endNodeId]);
            }
            // Only a special selected node pauses the root and starts the timer. The timer holds
            // 3000 in counters[1] and slots[1] as its target.
            if (shdContainLayerType) {
                Engine.pause(Logic.getRoot());
                flags[3] = 1;
                ((GameObject) slots[23]).counters[1] = 3000;
                ((GameObject) slots[23]).slots[0] = (GameObject) slots[1];
                ((GameObject) slots[23]).counters[0] = 0;
                Engine.start((GameObject) slots[23]);
            }
            if (Logic.isTouchMode()) {
                GameObject stage = Engine.getStage(Engine.getWorld());
                int selection = Logic.getSelection(Engine.getWorld());
                for (int endNodeId = 0; endNodeId < 3; endNodeId++) {
                    int node = Engine.getNodeIndex(endNodeId, stage);
                    // The cursor is shown only for the selected node, when that node is unlocked
                    // and its entry in stage.slots[0] is false.
                    if (selection == node && !Engine.isLocked(endNodeId, this) && !((boolean[]) stage.slots[0])[node]) {
                        GameObject cursor = (GameObject) slots[14];
                        int page;
                        // Pages are mapped from end nodes as 0 to 1, 1 to 0, and 2 to 2.
                        if (endNodeId == 0) {
                            page = 1;
                        } else if (endNodeId == 1) {
                            page = 0;
                        } else {
                            page = 2;
                        }
                        Engine.setPage(page, cursor);
                        Engine.setVisible(true, (GameObject) slots[14]);
                    }
                }
            }
            Engine.finishSetup(this);
            break;
        }
        case 112:
            Engine.setup(this);
            Engine.clearList((GameObject) slots[8]);
            Logic.addChild((GameObject) slots[14], (GameObject) slots[13]);
            Logic.showPage(Engine.getStage(Engine.getWorld()).counters[0], this);
            break;
        case 103:
            // The object is built only once. Later calls leave the existing slots[1] in place.
            if ((GameObject) slots[1] == null) {
                slots[1] = new GameObject((GameObject) slots[8], flag != 0, dirty != 0);
                GameObject w = (GameObject) slots[1];
                Handler handler = (Handler) slots[0];
                GameObject[] parts = (GameObject[]) w.slots[2];
                GameObject[] actions = (GameObject[]) w.slots[0];
                GameObject g = (GameObject) w.slots[1];
                GameObject first = new GameObject(135);
                Engine.setVisible(w.flag != 0, first);
                parts[0] = first;
                GameObject second = new GameObject(135);
                Engine.setVisible(w.dirty != 0, second);
                parts[1] = second;
                GameObject third = new GameObject(135);
                parts[2] = third;
                Logic.initialize(w);
                actions[0] = new GameObject(first, handler, 172);
                actions[1] = new GameObject(second, handler, 182);
                actions[2] = new GameObject(third, handler, 2);
                // Each action runs before its part is added to g and laid out.
                for (int i = 0; i < 3; i++) {
                    actions[i].run2();
                    GameObject p = parts[i];
                    Logic.addChild(g, p);
                    Logic.layout(p);
                }
                Engine.notifyReady(this);
            }
            break;
        case 77: {
            Engine.setup(this);
            Engine.clearList((GameObject) slots[8]);
            GameObject resources = (GameObject) slots[4];
            Engine.setTitle((Text) Logic.getResource(counters[11], resources), (GameObject) slots[10]);
            Text h = (Text) Logic.getResource(counters[8], resources);
            Logic.setLabel((GameObject) slots[8], h, true);
            GameObject view = (GameObject) slots[10];
            Engine.setContent(Engine.getCurrent((GameObject) slots[8]), view);
            Engine.setText((Text) Logic.getResource(counters[10], resources), (GameObject) slots[6]);
            Engine.setOffset(counters[9], (GameObject) slots[6]);
            Engine.setText((Text) Logic.getResource(counters[7], resources), (GameObject) slots[5]);
            Engine.setOffset(counters[6], (GameObject) slots[5]);
            break;
        }
        case 76: {
            Engine.open(this);
            GameObject view = (GameObject) slots[12];
            Engine.setContent(Logic.getEntry((GameObject) slots[8], 0), view);
            // A non-zero session dirty value shows the result. Otherwise the parent is bound to
            // its slots[6], which is then committed.
            if (Engine.getSession().dirty != 0) {
                Engine.showResult(this);
            } else {
                GameObject parent = (GameObject) slots[1];
                Engine.bind(parent, (GameObject) parent.slots[6]);
                Engine.commit((GameObject) parent.slots[6]);
            }
            break;
        }
        case 80: {
            Engine.setup(this);
            flags[0] = 0;
            GameObject g = (GameObject) slots[4];
            int a = (Integer) Logic.getResource(9, g);
            slots[11] = new GameObject[a];
            counters[7] = a;
            Text h = new Text(1);
            for (int x = 0; x < a; x++) {
                Text h2 = (Text) Logic.getResource(12 + x, g);
                Text h3 = (Text) Logic.getResource(16 + x, g);
                Text h4 = (Text) Logic.getResource(20 + x, g);
                Placement q = (Placement) ((GameObject) Logic.getResource(25 + x, g)).slots[2];
                ((GameObject[]) slots[11])[x] = new GameObject(h2, h, h4, h, h3, q, 136);
            }
            GameObject list = (GameObject) ((GameObject) Logic.getRoot().slots[10]).slots[13];
            Text[] names = (Text[]) list.slots[1];
            int count = list.counters[2];
            // found has the same capacity as the full entry table, and its order follows the order
            // of names in the root list, not the order of the resources.
            GameObject[] found = new GameObject[counters[7]];
            int w = 0;
            // keep only the entries whose name appears in the list
            for (int x = 0; x < count; x++) {
                GameObject match = Engine.findByName((GameObject[]) slots[11], counters[7], names[x], this);
                if (match != null) {
                    found[w++] = match;
                }
            }
            // Entries that never matched a listed name are cleared in the old table before found
            // replaces it.
            for (int x = 0; x < counters[7]; x++) {
                if (Engine.findByName(found, counters[7], (Text) ((GameObject[]) slots[11])[x].slots[1], this) == null) {
                    ((GameObject[]) slots[11])[x] = null;
                }
            }
            slots[11] = null;
            slots[11] = found;
            // From here on, counters[7] is the number of matched entries. For example, 4 resources
            // with 2 listed names gives 2.
            counters[7] = w;
            g = (GameObject) slots[13];
            GameObject[] tx = (GameObject[]) slots[11];
            a = counters[7];
            int s2 = g.counters[1];
            int l = s2;
            // The loop covers the larger of the new count and the current child count, so extra
            // children can be removed in the same pass.
            if (a > s2) {
                l = a;
            }
            int y = 0;
            for (int x = 0; x < l; x++) {
                if (x < a) {
                    GameObject go = Engine.getChildAt(0, Engine.getChild(x, g));
                    go.slots[2] = (Placement) tx[x].slots[0];
                    // A child is placed only when it has a placement and both flags[3] and
                    // flags[4] are 0.
                    if ((Placement) go.slots[2] != null && go.flags[3] == 0 && go.flags[4] == 0) {
                        Engine.place(((Placement) go.slots[2]).column, ((Placement) go.slots[2]).row, go);
                    }
                } else {
                    // Surplus children are removed from the end, at s2 - 1, then s2 - 2, and so
                    // on, so the indexes of the children still to be visited do not shift. For
                    // example, s2 = 5 and a = 3 removes indexes 4 and 3.
                    Engine.removeAt(g, (s2 - y) - 1);
                    y++;
                }
            }
            // The child count is stored only after the removals, so that s2 stays the old count
            // throughout the loop.
            g.counters[1] = a;
            Engine.setCell((GameObject) slots[12], 0, 0);
            Logic.setValue(g, counters[6]);
            Logic.scrollTo(counters[8], true, true, (GameObject) slots[13]);
            Logic.setSelected(counters[8], flags[0] != 0, this);
            Logic.scrollTo(counters[8], true, true, (GameObject) slots[13]);
            break;
        }
        case 78:
            ((GameObject) slots[0]).run2();
            break;
        case 82:
            Engine.setup(this);
            Engine.clearList((GameObject) slots[8]);
            // In this branch kind is 82, so the menu is always shown.
            if (kind != 121) {
                Engine.showMenu(this);
            } else {
                Engine.showDetails(this);
            }
            break;
        case 90: {
            ((GameObject) slots[5]).run2();
            GameObject target = (GameObject) slots[8];
            Engine.copyTo((GameObject) Engine.getWorld().slots[4], target);
            ((GameObject) slots[6]).run2();
            // slots[13] is linked to each target, and slots[9] is pointed at it, before the
            // optional sync and the commit.
            Engine.link((GameObject) slots[13], (GameObject) slots[8]);
            Engine.link((GameObject) slots[13], (GameObject) slots[6]);
            ((Link) slots[9]).target = (GameObject) slots[13];
            Engine.link((GameObject) slots[13], (GameObject) slots[12]);
            if (Logic.needsSync(Engine.getSession())) {
                Logic.sync(Engine.getWorld());
            }
            Engine.commit(this);
            break;
        }
        case 97:
            Engine.setup(this);
            Logic.select(0, false, (GameObject) slots[8]);
            ((GameObject) slots[15]).flags[9] = 16;
            ((GameObject) slots[6]).setEnabled(false);
            Logic.apply(this);
            break;
        case 98: {
            GameObject it = Logic.iterate((byte) 2, (byte) 6, this);
            // Advancing stops once counters[1] reaches 4. Starting from 1, this allows at most
            // three more steps.
            while (Logic.hasNext(it) && counters[1] < 4) {
                Logic.next(it);
                counters[1] = counters[1] + 1;
            }
            counters[0] = 0;
            break;
        }
        case 99: {
            GameObject g = (GameObject) Engine.getWorld().slots[4];
            // find the left and right map edges
            boolean state = false;
            // Each scan needs its counters preset to -1 to count as not found. state ends the scan
            // as soon as both edges of the pair are known.
            for (int row = 19; row < 84 && !state; row++) {
                if (counters[8] == -1 && Engine.isEdge(0, row, g)) {
                    state = counters[1] != -1;
                    // The left edge is stored one past the matching row, while the right edge at
                    // column 140 is stored as the row itself.
                    counters[8] = row + 1;
                }
                if (counters[1] == -1 && Engine.isEdge(140, row, g)) {
                    state = counters[8] != -1;
                    counters[1] = row;
                }
            }
            // find the top and bottom map edges
            state = false;
            for (int col = 33; col < 108 && !state; col++) {
                if (counters[4] == -1 && Engine.isEdge(col, 0, g)) {
                    state = counters[6] != -1;
                    counters[4] = col;
                }
                if (counters[6] == -1 && Engine.isEdge(col, 102, g)) {
                    state = counters[4] != -1;
                    // The bottom edge is stored one past the matching column, while the top edge
                    // is stored as the column itself.
                    counters[6] = col + 1;
                }
            }
            // bounding box of the occupied tiles
            state = false;
            for (int row = 19; row < 84 && !state; row++) {
                for (int col = 33; col < 108 && !state; col++) {
                    if (Logic.isOccupied(col, row, g)) {
                        state = true;
                        // The bounds are widened by 21 on each side. For example, a first occupied
                        // row of 30 gives a top of 9 and a last occupied row of 60 gives a bottom
                        // of 81.
                        counters[5] = row - 21;
                    }
                }
            }
            state = false;
            // Scanning rows from 83 downward finds the last occupied row first.
            for (int row = 83; row >= 19 && !state; row--) {
                for (int col = 33; col < 108 && !state; col++) {
                    if (Logic.isOccupied(col, row, g)) {
                        state = true;
                        counters[7] = row + 21;
                    }
                }
            }
            state = false;
            for (int col = 33; col < 108 && !state; col++) {
                for (int row = 19; row < 84 && !state; row++) {
                    if (Logic.isOccupied(col, row, g)) {
                        state = true;
                        counters[9] = col - 21;
                    }
                }
            }
            state = false;
            // Scanning columns from 107 downward finds the rightmost occupied column first.
            for (int col = 107; col >= 33 && !state; col--) {
                for (int row = 19; row < 84 && !state; row++) {
                    if (Logic.isOccupied(col, row, g)) {
                        state = true;
                        counters[2] = col + 21;
                    }
                }
            }
            break;
        }
        case 114: {
            GameObject player = Logic.getPlayer(Engine.getWorld());
            Logic.stop((GameObject) slots[8]);
            flags[0] = 0;
            Engine.invalidate(this);
            GameObject panel = (GameObject) slots[10];
            panel.run2();
            Logic.addChild((GameObject) slots[1], panel);
            Logic.layout(panel);
            Engine.configure(true, true, Engine.getTeam(player), this);
            Logic.sendEvent((byte) 5, Logic.getId((GameObject) ((GameObject) slots[9]).slots[4]));
            ((GameObject) slots[8]).clear();
            // When the stage has an object in slots[2], the view is paused and the list is neither
            // shown nor hidden.
            if ((GameObject) Engine.getStage(Engine.getWorld()).slots[2] != null) {
                Logic.setPaused(true, this);
            } else {
                GameObject list = (GameObject) slots[8];
                // Lists of kind 163 are hidden, and all other lists are shown.
                if (list.kind != 163) {
                    Engine.show(list);
                } else {
                    Logic.hide(list);
                }
            }
            GameObject opponent = Engine.getOpponent();
            byte status;
            if (Engine.isReady(opponent)) {
                status = (byte) opponent.dirty;
            } else {
                // A status of 10 means the opponent is not ready, and in that case flags[1] is
                // left unchanged.
                status = 10;
            }
            if (status != 10) {
                flags[1] = status;
            }
            Engine.commit(panel);
            if (!Logic.isPrepared(player)) {
                Logic.prepare(this);
            }
            if (Engine.isLocal(player)) {
                Logic.setActive(true, (GameObject) slots[8]);
            }
            // These reset the two index/value pairs, with 0 as the value and -1 as the index.
            counters[9] = 0;
            counters[10] = -1;
            counters[7] = 0;
            counters[8] = -1;
            Logic.finish(this);
            break;
        }
        case 116:
            if ((GameObject) slots[2] != null) {
                ((GameObject) slots[2]).run2();
            }
            break;
        case 121:
            Engine.setup(this);
            Engine.clearList((GameObject) slots[8]);
            // In this branch kind is 121, so the details are always shown.
            if (kind != 121) {
                Engine.showMenu(this);
            } else {
                Engine.showDetails(this);
            }
            break;
        case 124:
            if (Engine.getSession().flags[0] == 0) {
                Engine.clearUnits((GameObject) Engine.getWorld().slots[1]);
                int index = counters[0];
                while (counters[0] > 0) {
                    index--;
                    Logic.remove(index, this);
                }
                GameObject map = Engine.getMap();
                // count comes from its own pass over the entities and bounds the search of
                // slots[7] below.
                int count = Logic.count(Logic.iterate((byte) 2, (byte) 6, map), map);
                GameObject it = Logic.iterate((byte) 2, (byte) 6, map);
                while (Logic.hasNext(it)) {
                    MapEntity entity = Logic.next(it);
                    boolean done = false;
                    // reuse an existing marker for this entity if there is one
                    for (int i = 0; i < count && !done; i++) {
                        if (((GameObject[]) slots[7])[i] != null && Logic.matches(entity, ((GameObject[]) slots[7])[i])) {
                            ((GameObject[]) slots[7])[i].reset();
                            Engine.register(((GameObject[]) slots[7])[i]);
                            ((GameObject[]) slots[7])[i].run2();
                            done = true;
                        }
                    }
                    if (!done) {
                        short tileX = entity.tileX;
                        short tileY = entity.tileY;
                        // This is an isometric projection. For example, tileX 10 and tileY 4 give
                        // x = 80 - 16 = 64 and y = 20 + 32 = 52.
                        Engine.addMarker(tileX * 8 - tileY * 4, tileX * 2 + tileY * 8, entity, this);
                    }
                }
            }
            break;
        case 131:
            counters[4] = 0;
            break;
        case 143:
            Engine.getPanel(this).run2();
            break;
        case 154:
            Logic.refresh(this);
            break;
        case 155:
            Logic.close(this);
            break;
        case 169: {
            Engine.setup(this);
            int index = Logic.findIndex(Logic.getSelectedId(), this);
            counters[6] = index;
            Engine.setCell((GameObject) slots[8], 0, counters[6]);
            GameObject view = (GameObject) slots[11];
            Engine.setContent(Logic.getEntry((GameObject) slots[8], 0), view);
            // Type 12 uses offset -45, and all other types use -44.
            if (Logic.getType(this) == 12) {
                Engine.setOffset(-45, (GameObject) slots[5]);
            } else {
                Engine.setOffset(-44, (GameObject) slots[5]);
            }
            Logic.setIcon(Engine.getIcon((byte) Engine.getChild(((GameObject) slots[8]).counters[2], (GameObject) slots[8]).flags[10]), this);
            break;
        }
        case 175:
            ((GameObject) slots[5]).run2();
            break;
        case 177: {
            Engine.invalidate(this);
            ((GameObject) slots[13]).run2();
            Logic.addChild((GameObject) slots[7], (GameObject) slots[13]);
            GameObject anchor = (GameObject) Logic.getResource(12, (GameObject) slots[4]);
            GameObject item = (GameObject) slots[13];
            GameObject owner = (GameObject) item.slots[1];
            // move the item right after the anchor in its owner's list
            if ((GameObject) owner.slots[2] != (GameObject) owner.slots[3] && item != anchor) {
                Engine.detach(item, owner);
                GameObject next = (GameObject) anchor.slots[0];
                // When the anchor was last in the list, the item becomes the new tail in
                // owner.slots[2].
                if (next == null) {
                    owner.slots[2] = item;
                }
                item.slots[0] = next;
                anchor.slots[0] = item;
            }
            Engine.activate(item);
            flag = 1;
            Engine.setText((Text) Logic.getResource(33, (GameObject) slots[4]), (GameObject) slots[6]);
            Engine.setOffset(-45, (GameObject) slots[6]);
            Engine.setText((Text) Logic.getResource(30, (GameObject) slots[4]), (GameObject) slots[5]);
            Engine.setOffset(-45, (GameObject) slots[5]);
            break;
        }
        case 181: {
            counters[0] = 0;
            counters[5] = 0;
            dirty = 0;
            counters[1] = -1;
            counters[2] = -1;
            int size = Engine.getSize((MapEntity) slots[1]);
            // Two ints are cleared per cell of a size-by-size grid. For example, size 5 clears 50
            // entries.
            int total = size * size * 2;
            for (int i = 0; i < total; i++) {
                ((int[]) slots[3])[i] = 0;
            }
            break;
        }
        case 183: {
            slots[8] = new GameObject(132);
            slots[9] = new GameObject(176);
            slots[2] = new GameObject(52);
            slots[16] = new GameObject(1);
            slots[4] = new GameObject(91);
            slots[6] = new GameObject(3);
            GameObject[] pair = new GameObject[2];
            Text empty = new Text(1);
            Text prefix = new Text(Engine.concat(Engine.lookup("a"), empty), 1);
            // Both entries are built with a wrap of the same pair array, before the array is
            // filled.
            pair[0] = new GameObject(Engine.concat(new Text(1, 1), prefix), Engine.wrap(pair), 6, 26);
            pair[1] = new GameObject(Engine.concat(new Text(2, 1), prefix), Engine.wrap(pair), 6, 26);
            slots[3] = pair;
            slots[0] = new GameObject(85);
            slots[17] = new GameObject(63);
            slots[5] = new GameObject((GameObject) slots[17], 51);
            slots[7] = new GameObject(106);
            slots[15] = new GameObject(21);
            slots[14] = new GameObject(29);
            slots[11] = new Layout(1);
            Layout layout = (Layout) slots[11];
            layout.primary = (GameObject) slots[15];
            layout.secondary = (GameObject) slots[14];
            Anchor[] anchors = new Anchor[7];
            anchors[2] = new Anchor(2);
            anchors[3] = new Anchor(1);
            anchors[4] = new Anchor(0);
            slots[12] = anchors;
            slots[10] = new Animation[21];
            slots[1] = new GameObject(32);
            int[] ids = new int[] {7, 8, 9, 10};
            GameObject menu = (GameObject) slots[1];
            menu.slots[1] = null;
            // The menu's id array and its count in counters[2] must agree, here at 4.
            menu.slots[1] = new int[4];
            menu.counters[2] = 4;
            for (int i = 0; i < 4; i++) {
                ((int[]) menu.slots[1])[i] = ids[i];
            }
            // each animation is stored at its own index
            Animation anim = new Animation(0);
            Logic.defineAnimation(0, new int[] {8, 9, 8, 9}, 4, 0, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(1);
            Logic.defineAnimation(1, new int[] {11, 12, 13, 8}, 4, 0, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(1);
            Logic.defineAnimation(2, new int[] {10, 11, 10, 11}, 4, 0, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(2);
            Logic.defineAnimation(3, new int[] {15, 14, 15, 16}, 4, 2, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(0);
            Logic.defineAnimation(4, new int[] {13, 13, 12, 11}, 4, 3, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(0);
            Logic.defineAnimation(5, new int[] {11, 11, 12, 13}, 4, 3, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(3);
            Logic.defineAnimation(6, new int[] {16, 16, 16, 16}, 4, 0, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(3);
            Logic.defineAnimation(8, new int[] {15, 14, 15, 8}, 4, 0, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(3);
            Logic.defineAnimation(7, new int[] {15, 14, 15, 9}, 4, 0, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(6);
            Logic.defineAnimation(9, new int[] {15, 14, 15, 11}, 4, 1, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(6);
            Logic.defineAnimation(10, new int[] {15, 14, 15, 12}, 4, 1, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(6);
            Logic.defineAnimation(11, new int[] {15, 14, 15, 13}, 4, 1, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(6);
            Logic.defineAnimation(12, new int[] {15, 14, 15, 14}, 4, 1, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(6);
            Logic.defineAnimation(13, new int[] {15, 14, 16, 9}, 4, 0, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(1);
            Logic.defineAnimation(14, new int[] {14, 14, 14, 14}, 4, 0, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(1);
            Logic.defineAnimation(15, new int[] {10, 12, 10, 12}, 4, 0, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(7);
            Logic.defineAnimation(16, new int[] {13, 13, 13, 13}, 4, 1, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(4);
            Logic.defineAnimation(17, new int[] {14, 15, 16, 13}, 4, 1, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(1);
            Logic.defineAnimation(18, new int[] {15, 12, 9, 7}, 4, 0, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(5);
            Logic.defineAnimation(19, new int[] {8, 9, 10, 9}, 4, 1, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            anim = new Animation(1);
            Logic.defineAnimation(20, new int[] {12, 12, 12, 12}, 4, 0, anim);
            ((Animation[]) slots[10])[anim.index] = anim;
            slots[13] = new GameObject(4);
            break;
        }
        case 184:
            Logic.close(this);
            break;
        // Any kind not listed here is started with (0, 0).
        default:
            start(0, 0);
        }
    }

}
