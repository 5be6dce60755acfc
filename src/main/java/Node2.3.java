import java.util.Vector;

/**
 * A node is one object shape picked by a type code; slots, flags and counters are sized by
 * NodeKit.allocate from the constructor, and each code uses its own fixed indexes into them.
 */
public class Node2 {
    public Object[] slots;
    public short kind;
    public short[] flags;
    public short flag;
    public short dirty;
    public int[] counters;

    // Builds a node for the given type code, allocating its slot arrays and setting their defaults.
    public Node2(int code) {
        // Several codes share one branch and are stored under a single kind, so the kind read back
        // later may differ from the code passed in. For example, codes 2, 56, 87, 111, 139, 172
        // and 182 all become kind 139.
        switch (code) {
            case 0:
                // The four numbers given to allocate are the kind, then the sizes that later
                // indexes depend on. An index written below must stay under the matching size, or
                // the write throws ArrayIndexOutOfBoundsException.
                NodeKit.allocate((short) 0, 7, 0, 0, this);
                GameApp.initScreen(false, this);
                return;
            case 1:
                NodeKit.allocate((short) 1, 1, 0, 5, this);
                this.slots[0] = null;
                // Counters start at -1 here and the three ints in slot 0 are also set to -1, so an
                // unset entry can be told apart from a real value of zero.
                this.slots[0] = new int[3];
                this.counters[0] = -1;
                this.counters[4] = -1;
                this.counters[3] = -1;
                this.counters[1] = -1;
                // The bound 3 matches the length of the array created just above; change both
                // together.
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
                // initView runs after allocate because it works on the arrays that allocate just
                // made.
                NodeKit.allocate((short) 139, 3, 5, 0, this);
                NodeKit.initView(this);
                return;
            case 3:
                NodeKit.allocate((short) 3, 1, 0, 0, this);
                return;
            case 4: {
                NodeKit.allocate((short) 4, 4, 0, 6, this);
                this.slots[1] = null;
                this.slots[2] = null;
                this.counters[4] = 0;
                ShapeData shapeData0 = new ShapeData(1);
                this.slots[0] = shapeData0;
                return;
            }
            case 5:
                NodeKit.allocate((short) 5, 4, 0, 0, this);
                return;
            case 8:
            case 86:
                NodeKit.allocate((short) 86, 1, 0, 1, this);
                this.counters[0] = -1;
                return;
            case 9:
            case 42:
            case 103:
            case 178:
                NodeKit.allocate((short) 178, 0, 0, 0, this);
                return;
            case 11:
            case 57:
            case 157:
                NodeKit.allocate((short) 57, 0, 0, 0, this);
                return;
            case 14:
                NodeKit.allocate((short) 14, 0, 0, 0, this);
                return;
            case 15:
                NodeKit.allocate((short) 15, 0, 0, 0, this);
                return;
            case 19:
                NodeKit.allocate((short) 19, 5, 7, 0, this);
                NodeKit.initView(this);
                // View-style kinds (19, 28, 46, 93, 135, 180 and the 25 and 64 branches) set
                // flags[4] to -1 after initView, so the value it leaves there is replaced. Each
                // such kind must be allocated with at least 5 flags.
                this.flags[4] = -1;
                return;
            case 20: {
                NodeKit.allocate((short) 20, 6, 2, 4, this);
                this.flags[1] = -1;
                this.flags[0] = -1;
                // The children are built in this order: Task 2, node 164, Task 0, node 99, node
                // 95. Each nested constructor runs to completion before the next one starts, so
                // later children may rely on earlier ones already existing.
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
                // With counters sized 4, only indexes 0 to 3 are valid here.
                this.counters[0] = 25000;
                this.flag = 1;
                return;
            }
            case 21: {
                NodeKit.allocate((short) 21, 6, 0, 0, this);
                Node2 first = new Node2(46);
                this.slots[4] = first;
                Node2 second = new Node2(147);
                this.slots[5] = second;
                // attach is called only after slot 4 holds the child, because it reads the child
                // back out of that slot.
                NodeKit.attach(this, (Node2) this.slots[4]);
                return;
            }
            case 22:
            case 165:
                NodeKit.allocate((short) 165, 5, 9, 0, this);
                NodeKit.initPanel(this);
                return;
            case 25:
                // This kind has 17 slots, so index 16 is the highest one this branch may fill.
                NodeKit.allocate((short) 25, 17, 8, 1, this);
                NodeKit.initView(this);
                this.flags[4] = -1;
                this.slots[16] = null;
                this.slots[8] = null;
                this.slots[7] = null;
                this.slots[15] = null;
                // The four node arrays have fixed capacities of 9, 10, 10 and 3. Code that fills
                // them must stay within those sizes.
                this.slots[8] = new Node2[9];
                this.flags[7] = 1;
                this.slots[7] = new Node2[10];
                this.slots[15] = new Node2[10];
                this.slots[16] = new Node2[3];
                return;
            case 27:
                NodeKit.allocate((short) 27, 0, 0, 0, this);
                return;
            case 28:
                NodeKit.allocate((short) 28, 5, 7, 0, this);
                NodeKit.initView(this);
                this.flags[4] = -1;
                return;
            case 29:
                NodeKit.allocate((short) 29, 2, 0, 1, this);
                return;
            case 30: {
                NodeKit.allocate((short) 30, 4, 0, 0, this);
                // Each ShapeData is loaded from a named resource. The slot order differs from the
                // load order: static goes to 1, wap to 3, wapstatic to 2, and NULL to 0.
                ShapeData shapeData1 = new ShapeData(NodeKit.resource("static"), 1);
                this.slots[1] = shapeData1;
                ShapeData shapeData2 = new ShapeData(NodeKit.resource("wap"), 1);
                this.slots[3] = shapeData2;
                ShapeData shapeData3 = new ShapeData(NodeKit.resource("wapstatic"), 1);
                this.slots[2] = shapeData3;
                // This ShapeData is built and then dropped without being stored. Only what the
                // constructor does as it runs has any effect.
                new ShapeData(NodeKit.resource(""), 1);
                ShapeData shapeData5 = new ShapeData(NodeKit.resource("NULL"), 1);
                this.slots[0] = shapeData5;
                return;
            }
            case 31:
                NodeKit.allocate((short) 31, 7, 0, 0, this);
                return;
            case 32: {
                NodeKit.allocate((short) 32, 3, 0, 4, this);
                this.slots[1] = null;
                this.slots[2] = null;
                Node2 child = new Node2(46);
                this.slots[0] = child;
                NodeKit.attach(this, (Node2) this.slots[0]);
                // Slot 2 is given its 13-int array only after attach, so attach sees slot 2 as
                // null.
                this.slots[2] = new int[13];
                return;
            }
            case 33: {
                // The 23 slots and 9 flags are filled in part by initCanvas before the fields
                // below are set.
                NodeKit.allocate((short) 33, 23, 9, 1, this);
                GameApp.initCanvas(this);
                this.slots[12] = null;
                this.slots[6] = null;
                this.slots[7] = null;
                // Both references come from the current root node, so a root must already exist
                // with slot 4 set before a kind-33 node is built.
                Node2 rootChild = (Node2) NodeKit.currentRoot().slots[4];
                this.slots[10] = rootChild;
                Node2 item6 = NodeKit.findActive(NodeKit.currentRoot());
                this.slots[15] = item6;
                this.slots[12] = new Layer[9];
                // Both byte buffers hold 25 * 13 * 15 = 4875 entries, which suggests a grid of 25
                // by 13 by 15 cells.
                this.slots[6] = new byte[25 * 13 * 15];
                this.slots[7] = new byte[25 * 13 * 15];
                Particle particle0 = new Particle(1);
                this.slots[11] = particle0;
                Config config0 = new Config(1);
                this.slots[13] = config0;
                // bindData comes last, so it can read every slot filled above.
                NodeKit.bindData(GameApp.levelData(GameApp.currentGame()), this);
                return;
            }
            case 34:
                NodeKit.allocate((short) 34, 4, 0, 0, this);
                this.slots[1] = null;
                this.slots[1] = new Layer[9];
                return;
            case 36:
                NodeKit.allocate((short) 36, 3, 0, 0, this);
                return;
            case 37:
                NodeKit.allocate((short) 37, 0, 0, 0, this);
                return;
            case 38:
                NodeKit.allocate((short) 38, 0, 0, 0, this);
                return;
            case 39:
                NodeKit.allocate((short) 39, 0, 0, 0, this);
                return;
            case 41:
                NodeKit.allocate((short) 41, 3, 0, 0, this);
                // A new byte array already holds zeros, so the loop below only restates that
                // default. Its bound of 17 matches the array length.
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
                // Ten different codes share this plain view kind 46. Other branches build it as a
                // child with new Node2(46).
                NodeKit.allocate((short) 46, 5, 7, 0, this);
                NodeKit.initView(this);
                this.flags[4] = -1;
                return;
            case 47:
                NodeKit.allocate((short) 47, 2, 2, 0, this);
                // The value 255 fits in a short without change; it would only turn into -1 if cast
                // to a byte.
                this.flags[1] = (short) 255;
                return;
            case 48:
                NodeKit.allocate((short) 48, 0, 0, 0, this);
                return;
            case 49:
                NodeKit.allocate((short) 49, 0, 0, 0, this);
                return;
            case 50:
                // initWidget needs the 9 slots, 11 flags and 2 counters given here. Kind 89 uses
                // 11 slots with the same initWidget.
                NodeKit.allocate((short) 50, 9, 11, 2, this);
                NodeKit.initWidget(this);
                return;
            case 52:
                NodeKit.allocate((short) 52, 1, 0, 0, this);
                this.slots[0] = null;
                this.slots[0] = new boolean[9];
                this.flag = 0;
                // dirty is set to 10 here as a starting value; other kinds use 0, 1, 3 or -1.
                this.dirty = 10;
                return;
            case 55: {
                NodeKit.allocate((short) 55, 2, 2, 0, this);
                this.slots[1] = null;
                this.flags[0] = (short) 255;
                Node2 child = new Node2(65);
                this.slots[0] = child;
                // flags[1] copies flags[0], so it must be assigned after flags[0] is set to 255.
                this.flags[1] = this.flags[0];
                // This registers the node in NodeKit.activeView2 while the constructor is still
                // running. activeView2 must already exist with at least 4 slots.
                NodeKit.activeView2.slots[3] = this;
                Holder[] holderArray0 = new Holder[1];
                // The array has one element, so exactly one Holder(2) is made. Kind 176 later
                // reads index 0 of this kind of array through the main node.
                for (int i3 = 0; i3 < 1; i3++) {
                    Holder holder0 = new Holder(2);
                    holderArray0[i3] = holder0;
                }
                this.slots[1] = holderArray0;
                return;
            }
            case 58:
                NodeKit.allocate((short) 58, 0, 0, 0, this);
                return;
            case 59:
                NodeKit.allocate((short) 59, 0, 0, 0, this);
                return;
            case 61:
                NodeKit.allocate((short) 61, 0, 0, 0, this);
                return;
            case 62:
                NodeKit.allocate((short) 62, 0, 0, 0, this);
                return;
            case 63: {
                NodeKit.allocate((short) 63, 9, 3, 3, this);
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
                // counters has 3 entries here, so indexes 1 and 2 are the last two.
                this.slots[8] = new int[6];
                Node2 fourth = new Node2(161);
                this.slots[0] = fourth;
                // attach comes after all child slots are filled and reads the child from slot 3.
                NodeKit.attach(this, (Node2) this.slots[3]);
                return;
            }
            case 64:
                NodeKit.allocate((short) 64, 14, 7, 0, this);
                NodeKit.initView(this);
                this.flags[4] = -1;
                this.slots[7] = null;
                this.slots[7] = new ShapeData[12];
                return;
            case 65:
                NodeKit.allocate((short) 65, 2, 0, 1, this);
                // Slot 0 (nodes) and slot 1 (ints) have the same length of 4 and are meant to be
                // used in pairs.
                this.slots[0] = new Node2[4];
                this.slots[1] = new int[4];
                return;
            case 66:
                NodeKit.allocate((short) 66, 0, 0, 0, this);
                return;
            case 67:
                NodeKit.allocate((short) 67, 0, 0, 0, this);
                return;
            case 68:
                NodeKit.allocate((short) 68, 0, 0, 0, this);
                return;
            case 70:
                NodeKit.allocate((short) 70, 0, 0, 0, this);
                return;
            case 72:
                NodeKit.allocate((short) 72, 0, 0, 0, this);
                return;
            case 78: {
                NodeKit.allocate((short) 78, 3, 0, 0, this);
                Node2 first = new Node2(124);
                this.slots[0] = first;
                Node2 second = new Node2(31);
                this.slots[1] = second;
                return;
            }
            case 81:
                NodeKit.allocate((short) 81, 4, 0, 0, this);
                this.slots[3] = null;
                this.slots[1] = null;
                this.slots[2] = null;
                this.slots[3] = new int[12][];
                this.slots[1] = new ShapeData[5];
                this.slots[2] = new ShapeData[4];
                // Each of the 12 entries gets its own 2-int pair, so the entries never share
                // storage.
                for (int i4 = 0; i4 < 12; i4++) {
                    ((int[][]) this.slots[3])[i4] = new int[2];
                }
                // Indexes 0 to 4 and 6 get level 100; index 5 and indexes 7 to 11 get 0. The byte
                // cast does not change values from 0 to 11.
                for (int i5 = 0; i5 < 12; i5++) {
                    boolean z0 = false;
                    if (((byte) i5) >= 0 && ((byte) i5) <= 4) {
                        z0 = true;
                    }
                    if (z0 || i5 == 6) {
                        GameApp.setLevel((byte) i5, 100, this);
                    } else {
                        GameApp.setLevel((byte) i5, 0, this);
                    }
                }
                return;
            case 83:
                NodeKit.allocate((short) 83, 3, 3, 0, this);
                NodeKit.initView(this);
                this.slots[2] = new short[3];
                return;
            case 84:
                NodeKit.allocate((short) 84, 5, 5, 1, this);
                NodeKit.initView(this);
                this.slots[4] = new int[1];
                return;
            case 85:
                NodeKit.allocate((short) 85, 1, 0, 1, this);
                this.slots[0] = null;
                this.counters[0] = -1;
                this.slots[0] = new int[9];
                // enable is called for indexes 8, 7, 6, 5, 4 and 2, so indexes 0, 1 and 3 are left
                // disabled. Slot 0 holds 9 ints, covering indexes 0 to 8.
                NodeKit.enable(8, this);
                NodeKit.enable(7, this);
                NodeKit.enable(6, this);
                NodeKit.enable(5, this);
                NodeKit.enable(4, this);
                NodeKit.enable(2, this);
                return;
            case 88:
                NodeKit.allocate((short) 88, 1, 0, 2, this);
                // counters[0] = 226 matches the 226-entry node array that kind 91 allocates.
                this.counters[0] = 226;
                this.flag = 3;
                return;
            case 89: {
                NodeKit.allocate((short) 89, 11, 11, 2, this);
                NodeKit.initWidget(this);
                Node2 child = new Node2(183);
                this.slots[10] = child;
                ((Node2) this.slots[10]).run2();
                NodeKit.registerView(this);
                return;
            }
            case 90:
            case 175:
                NodeKit.allocate((short) 175, 6, 7, 0, this);
                GameApp.initCanvas(this);
                return;
            case 91: {
                NodeKit.allocate((short) 91, 2, 0, 1, this);
                this.slots[1] = null;
                // The first argument to the library Node2 is the shape loaded from the gamelib
                // resource; the second is 7.
                this.counters[0] = 2752596;
                ShapeData shapeData8 = new ShapeData(1);
                Node2 library = new Node2(NodeKit.loadShape(NodeKit.resource("gamelib"), shapeData8), 7);
                this.slots[0] = library;
                this.slots[1] = new Node2[226];
                // The modes 3, 17, 18, 20 and 23 match the five values that kind 132 stores. Any
                // other mode leaves extra as null, which clears the current game's slot 9.
                short s0 = GameApp.mode();
                Node2 game = GameApp.currentGame();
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
                NodeKit.allocate((short) 92, 26, 8, 8, this);
                NodeKit.initColored(5243040, this);
                this.slots[17] = null;
                Node2 first = new Node2(148);
                this.slots[15] = first;
                Node2 second = new Node2(5);
                this.slots[16] = second;
                // Child 16 is added before child 15. If addChild keeps order, this decides their
                // order in the parent.
                GameApp.addChild((Node2) this.slots[16], this);
                GameApp.addChild((Node2) this.slots[15], this);
                return;
            }
            case 93:
                NodeKit.allocate((short) 93, 5, 12, 0, this);
                NodeKit.initView(this);
                this.flags[4] = -1;
                this.flags[11] = -1;
                return;
            case 94: {
                NodeKit.allocate((short) 94, 6, 0, 1, this);
                // The Vector starts empty with capacity 0 and grows by 32 each time it fills up.
                Vector vector0 = new Vector(0, 32);
                this.slots[4] = vector0;
                return;
            }
            case 95:
                NodeKit.allocate((short) 95, 1, 0, 2, this);
                this.slots[0] = null;
                this.slots[0] = new int[27];
                return;
            case 98: {
                NodeKit.allocate((short) 98, 9, 0, 2, this);
                this.slots[1] = null;
                // This table has 300 Descriptor entries; kind 124 also uses arrays of 300.
                this.slots[1] = new Descriptor[300];
                // The palettes go into slots 2 to 8 with the codes 7, 4, 3, 2, 5, 6, 0; slot order
                // does not follow code order.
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
                NodeKit.allocate((short) 99, 2, 0, 10, this);
                this.slots[1] = null;
                this.slots[0] = null;
                this.slots[1] = new int[12];
                // Ten counters are allocated, and every index except 0 and 3 is set to -1.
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
                NodeKit.allocate((short) 100, 6, 9, 4, this);
                GameApp.initMenu(this);
                return;
            case 104: {
                // With 40 slots, the highest index used here, 38, is in range.
                NodeKit.allocate((short) 104, 40, 7, 3, this);
                NodeKit.initTinted(5046426, this);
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
                // The two-boolean constructor and the boolean-plus-int constructor used in kinds
                // 149 and 152 are separate constructors from this one.
                Node2 third = new Node2(true, false);
                this.slots[26] = third;
                // Children are added in the order 26, 10, 11. Node 29 is stored but never added.
                GameApp.addChild((Node2) this.slots[26], this);
                GameApp.addChild((Node2) this.slots[10], this);
                GameApp.addChild((Node2) this.slots[11], this);
                Node2 fourth = new Node2(171);
                this.slots[29] = fourth;
                return;
            }
            case 106:
                NodeKit.allocate((short) 106, 0, 0, 1, this);
                this.counters[0] = 2;
                return;
            case 107:
            case 145:
                NodeKit.allocate((short) 107, 0, 0, 0, this);
                return;
            case 108:
                NodeKit.allocate((short) 108, 8, 10, 2, this);
                NodeKit.initView(this);
                this.flags[4] = -1;
                this.flags[7] = 1;
                return;
            case 109: {
                NodeKit.allocate((short) 109, 3, 0, 0, this);
                String string0 = new String();
                this.slots[1] = string0;
                this.slots[0] = null;
                return;
            }
            case 113:
                NodeKit.allocate((short) 113, 2, 0, 1, this);
                return;
            case 117:
                NodeKit.allocate((short) 117, 7, 10, 4, this);
                GameApp.initMenu(this);
                // This attaches a new kind-10 node, which is the default branch, to this node.
                NodeKit.attach(new Node2(10), this);
                this.counters[2] = 75;
                this.counters[0] = 0;
                this.counters[1] = -1;
                this.flags[7] = 0;
                return;
            case 119:
                NodeKit.allocate((short) 119, 3, 0, 1, this);
                this.slots[0] = null;
                this.slots[1] = null;
                this.slots[0] = new boolean[9];
                this.slots[1] = new boolean[9];
                this.counters[0] = 0;
                return;
            case 123:
                NodeKit.allocate((short) 123, 0, 0, 0, this);
                return;
            case 124:
                NodeKit.allocate((short) 124, 13, 0, 2, this);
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
                NodeKit.allocate((short) 128, 0, 0, 0, this);
                return;
            case 132: {
                NodeKit.allocate((short) 132, 1, 0, 0, this);
                this.slots[0] = null;
                this.dirty = 3;
                this.flag = 2;
                short[] sArray4 = new short[5];
                // The five mode codes are copied into slot 0, giving a list of the modes that kind
                // 91 handles.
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
                NodeKit.allocate((short) 134, 0, 0, 0, this);
                return;
            case 135:
                NodeKit.allocate((short) 135, 4, 7, 0, this);
                NodeKit.initView(this);
                this.flags[4] = -1;
                return;
            case 137:
                NodeKit.allocate((short) 137, 0, 0, 1, this);
                this.counters[0] = 0;
                return;
            case 138:
                NodeKit.allocate((short) 138, 0, 0, 0, this);
                return;
            case 141:
                NodeKit.allocate((short) 141, 1, 0, 0, this);
                return;
            case 147:
                NodeKit.allocate((short) 147, 2, 0, 1, this);
                this.slots[0] = null;
                this.slots[1] = null;
                this.slots[0] = new Node2[8];
                this.slots[1] = new Node2[4];
                return;
            case 148: {
                NodeKit.allocate((short) 148, 2, 0, 0, this);
                Node2 child = new Node2(117);
                this.slots[0] = child;
                return;
            }
            case 149: {
                NodeKit.allocate((short) 149, 12, 7, 2, this);
                NodeKit.initTinted(4751505, this);
                Node2 child = new Node2(false, true);
                this.slots[11] = child;
                GameApp.addChild((Node2) this.slots[11], this);
                return;
            }
            case 150:
                NodeKit.allocate((short) 150, 3, 0, 0, this);
                return;
            case 151:
                NodeKit.allocate((short) 151, 3, 1, 1, this);
                NodeKit.initList(this);
                return;
            case 152: {
                NodeKit.allocate((short) 152, 34, 8, 8, this);
                NodeKit.initColored(5210271, this);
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
                GameApp.addChild((Node2) this.slots[15], this);
                return;
            }
            case 153:
                NodeKit.allocate((short) 153, 0, 0, 0, this);
                return;
            case 158:
                NodeKit.allocate((short) 158, 5, 0, 6, this);
                this.dirty = 0;
                return;
            case 159: {
                NodeKit.allocate((short) 159, 1, 0, 3, this);
                // 65536 is 1 << 16.
                this.counters[1] = 65536;
                this.counters[0] = 0;
                Vector vector1 = new Vector(0, 32);
                this.slots[0] = vector1;
                return;
            }
            case 160:
                NodeKit.allocate((short) 160, 0, 0, 0, this);
                return;
            case 161:
                NodeKit.allocate((short) 161, 1, 0, 2, this);
                this.slots[0] = null;
                this.counters[0] = 32;
                return;
            case 164:
                NodeKit.allocate((short) 164, 0, 0, 0, this);
                this.flag = -1;
                this.dirty = -1;
                return;
            case 166:
                NodeKit.allocate((short) 166, 0, 0, 0, this);
                return;
            case 167:
                NodeKit.allocate((short) 167, 1, 0, 0, this);
                return;
            case 168:
                NodeKit.allocate((short) 168, 1, 0, 1, this);
                this.slots[0] = new Action[5];
                return;
            case 170:
                NodeKit.allocate((short) 170, 0, 0, 0, this);
                return;
            case 171:
                NodeKit.allocate((short) 171, 7, 11, 4, this);
                NodeKit.initScroll(true, this);
                return;
            case 174:
                NodeKit.allocate((short) 174, 2, 0, 1, this);
                return;
            case 176: {
                NodeKit.allocate((short) 176, 2, 0, 0, this);
                Node2 child = new Node2(150);
                this.slots[1] = child;
                // This needs the main node to hold a Holder array in slot 1 with at least one
                // entry, like the one kind 55 builds.
                Holder holder1 = ((Holder[]) GameApp.mainNode().slots[1])[0];
                this.slots[0] = holder1;
                this.dirty = 1;
                return;
            }
            case 179:
                NodeKit.allocate((short) 179, 0, 0, 0, this);
                return;
            case 180:
                NodeKit.allocate((short) 180, 8, 12, 4, this);
                NodeKit.initView(this);
                this.flags[4] = -1;
                // flags[7] is set to 1 and then overwritten with 0 below, so the final value is 0.
                this.flags[7] = 1;
                this.counters[2] = -1;
                this.counters[3] = -1;
                this.flags[11] = 1;
                this.flags[7] = 0;
                return;
            case 183:
                NodeKit.allocate((short) 183, 18, 0, 0, this);
                return;
            case 185:
                NodeKit.allocate((short) 185, 2, 1, 1, this);
                NodeKit.initList(this);
                return;
            case 186:
                NodeKit.allocate((short) 186, 0, 0, 0, this);
                return;
            case 188:
                NodeKit.allocate((short) 188, 2, 3, 0, this);
                NodeKit.initView(this);
                return;
            case 189:
                NodeKit.allocate((short) 189, 0, 0, 0, this);
                return;
            case 190:
                NodeKit.allocate((short) 190, 0, 0, 0, this);
                return;
            case 191: {
                NodeKit.allocate((short) 191, 6, 9, 1, this);
                NodeKit.initView(this);
                this.flags[5] = 0;
                ShapeData shapeData10 = new ShapeData(1);
                this.slots[2] = shapeData10;
                this.flags[7] = 1;
                return;
            }
            case 192:
                NodeKit.allocate((short) 192, 0, 0, 1, this);
                return;
            default:
                // Any code not listed above becomes kind 10 with empty arrays. A mistyped code
                // does not fail here; it quietly produces a kind-10 node.
                NodeKit.allocate((short) 10, 0, 0, 0, this);
                return;
        }
    }
}
