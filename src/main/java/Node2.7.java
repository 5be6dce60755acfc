// Node whose state lives in generic slot arrays: event dispatch and the constructors that fill the slots.
public class Node2 {
	public Object[] slots;
	public short[] flags;
	public short kind;
	public short flag;
	public short dirty;
	public int[] counters;

	public Node2 getParent() {
		return (Node2) this.slots[1];
	}

	public Node2 getEnclosing() {
		return (Node2) this.slots[1];
	}

	/**
	 * The code picks the slot layout; a code with no case below builds kind 135 and passes parent
	 * to Logic.walkNode.
	 */
	public Node2(Node2 parent, int code) {
		switch (code) {
		case 22: {
			Engine.initArrays((short) 22, 7, 9, 2, this);

			Engine.setupNode(this);
			this.slots[5] = parent;
			this.counters[1] = 0x4000;
			this.counters[0] = 0x20000;
			this.slots[6] = new Node2(0x9f);
			// Camera panning runs only while the current frame's dirty field is 0, first to the
			// target's counters 3 and 4, then to the base position from its config.
			if (Engine.getCurrentFrame().dirty == 0) {
				Node2 view;
				Node2 target;
				Config config;
				int baseY;
				int baseX;
				view = (Node2) Engine.getActiveView().slots[6];
				target = (Node2) view.slots[5];
				config = Logic.getPayload(target);
				baseY = Logic.getBaseY(config);
				baseX = Logic.getBaseX(config);
				Logic.panCamera(target.counters[3], target.counters[4], 1, true, true, false, (Particle) view.slots[6]);
				Logic.panCamera(baseY, baseX, 1, false, true, false, (Particle) view.slots[6]);
			}
			break;

		}
		case 90: {
			Engine.initArrays((short) 90, 14, 11, 0, this);
			Logic.initLayout(this);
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
			Engine.initArrays((short) 98, 9, 0, 2, this);
			this.slots[1] = null;
			// The entry table holds at most 300 entries, so the parent's count from
			// Engine.countEntries must not be above 300 or the copy loop overruns it.
			this.slots[1] = new Entry[300];
			this.dirty = (short) Engine.countEntries(parent);
			this.slots[2] = new Layer(7);
			this.slots[3] = new Layer(4);
			this.slots[4] = new Layer(3);
			this.slots[5] = new Layer(2);
			this.slots[6] = new Layer(5);
			this.slots[7] = new Layer(6);
			this.slots[8] = new Layer(0);
			this.slots[0] = new Node2(174);
			// dirty has to be set before this loop runs because it bounds the copy, and each entry
			// is copied through new Entry(..., 1) rather than shared with the parent.
			for (int i = 0; i < this.dirty; i++) {
				((Entry[]) this.slots[1])[i] = new Entry(((Entry[]) parent.slots[1])[i], 1);
			}
			break;

		}
		case 116: {
			Engine.initArrays((short) 116, 11, 0, 1, this);
			int i;

			this.slots[10] = null;
			this.slots[0] = null;
			this.counters[0] = parent.counters[0];
			this.slots[2] = new Node2((Node2) parent.slots[2], 0x62);
			this.slots[4] = (Node2) parent.slots[4];
			this.slots[1] = Logic.pickLayout(Engine.getActiveView());
			this.slots[8] = new Node2(0x8d);
			this.slots[9] = new Node2(0x8d);
			this.slots[7] = new Node2(0x8d);
			this.slots[6] = new Node2(0x89);
			this.slots[10] = new int[4];
			this.slots[3] = new Node2((Node2) parent.slots[3], 0x51);
			this.slots[0] = new boolean[45];
			// The parent's 45 flags are copied by value, so later changes on either node do not
			// affect the other.
			for (i = 0; i < 45; i++) {
				((boolean[]) this.slots[0])[i] = ((boolean[]) parent.slots[0])[i];
			}
			Node2 handler = Engine.getCurrentHandler();
			((Node2) this.slots[6]).counters[0] = (((byte) handler.dirty == 6) ? 8 : Logic.readInt(2, handler));
			for (i = 0; i < 4; i++) {
				((int[]) this.slots[10])[i] = 0;
			}
			break;

		}
		case 163: {
			Engine.initArrays((short) 163, 3, 0, 2, this);

			this.slots[2] = null;
			this.slots[1] = parent;
			this.slots[0] = new Node2(0x19);
			this.slots[2] = new int[10];
			Engine.setParent(this, (Node2) this.slots[0]);
			Engine.updateChildren(this);
			break;

		}
		case 193: {
			Engine.initArrays((short) 193, 1, 0, 3, this);
			// All three counters start at -1, which stands for not yet set.
			this.counters[2] = -1;
			this.counters[1] = -1;
			this.counters[0] = -1;
			this.slots[0] = parent;
			Engine.setParent(this, parent);
			break;

		}
		case 143: {
			Engine.initArrays((short) 143, 4, 0, 0, this);

			this.slots[3] = null;
			this.slots[0] = Logic.pickLayout(Engine.getActiveView());
			this.slots[1] = parent;
			this.slots[3] = new Node2[3];
			// Slot 2 is built for the current handler's code and each slot 3 entry for index 0 to
			// 2, all sharing the layout in slot 0 and the parent in slot 1.
			this.slots[2] = new Node2(Logic.getHandlerCode(Engine.getCurrentHandler()), (Node2) this.slots[0], (Node2) this.slots[1], true);
			for (int i = 0; i < 3; i++) {
				((Node2[]) this.slots[3])[i] = new Node2(i, (Node2) this.slots[0], (Node2) this.slots[1], true);
			}
			break;

		}
		case 8: {
			Engine.initArrays((short) 8, 3, 0, 2, this);
			Logic.attachParent(parent, -1, this);
			break;

		}
		case 9: {
			Engine.initArrays((short) 9, 0, 0, 0, this);
			break;

		}
		case 42: {
			Engine.initArrays((short) 42, 3, 0, 0, this);
			break;

		}
		case 51: {
			Engine.initArrays((short) 51, 7, 0, 1, this);
			this.flag = 3;
			this.slots[6] = parent;
			this.slots[5] = new Node2(0x77);
			this.counters[0] = 9;
			this.slots[3] = new Node2(0x14);
			this.slots[2] = new Node2(0x2e);
			Engine.setParent(this, (Node2) this.slots[2]);
			break;

		}
		case 81: {
			Engine.initArrays((short) 81, 4, 0, 0, this);

			this.slots[3] = null;
			this.slots[1] = null;
			this.slots[2] = null;
			this.slots[3] = new int[12][];
			this.slots[1] = new ShapeData[5];
			this.slots[2] = new ShapeData[4];
			for (int i = 0; i < 12; i++) {
				((int[][]) this.slots[3])[i] = new int[2];
				// The (byte) cast has no effect because i stays between 0 and 11; only element 0
				// of each parent pair is read, and each new pair starts at {0, 0}.
				Logic.evaluateScore((byte) i, ((int[][]) parent.slots[3])[(byte) i][0], this);
			}
			break;

		}
		default: {
			Engine.initArrays((short) 135, 4, 7, 0, this);
			Engine.activate(this);
			this.flags[4] = -1;
			Logic.walkNode(parent, this);
		}

		}
	}

	/**
	 * arg is not read; this builds the same kind-8 node as code 8 in the two-argument constructor,
	 * but passes code to attachParent in place of -1.
	 */
	public Node2(Node2 parent, int code, int arg) {
		Engine.initArrays((short) 8, 3, 0, 2, this);
		Logic.attachParent(parent, code, this);
	}

	/**
	 * Builds a kind-116 node from scratch with no parent to copy from; when depth is false, slot 2
	 * stays null and counters[0] of slot 6 is not set from the handler.
	 */
	public Node2(int code, Node2 parent, Node2 sibling, boolean depth) {
		Engine.initArrays((short) 116, 11, 0, 1, this);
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
			Node2 handler = Engine.getCurrentHandler();
			((Node2) this.slots[6]).counters[0] = (((byte) handler.dirty == 6) ? 8 : Logic.readInt(2, handler));
		}
		for (int i = 0; i < 4; i++) {
			((int[]) this.slots[10])[i] = 0;
		}
	}

	/**
	 * The two booleans are stored as 1 or 0 in flag and dirty, and both slot arrays are created
	 * with three null entries.
	 */
	public Node2(Node2 parent, boolean flag, boolean state) {
		Engine.initArrays((short) 145, 3, 0, 0, this);
		this.slots[2] = null;
		this.slots[0] = null;
		this.slots[1] = parent;
		this.flag = (short) (flag ? 1 : 0);
		this.dirty = (short) (state ? 1 : 0);
		this.slots[2] = new Node2[3];
		this.slots[0] = new Node2[3];
	}

	/**
	 * Each variant sets its own kind and array sizes before the sprites are attached; an unknown
	 * variant becomes kind 182.
	 */
	public Node2(Node2 parent, SpriteSet sprites, int variant) {
		switch (variant) {
		case 56: {
			Engine.initArrays((short) 56, 4, 5, 0, this);
			Logic.attachSprites(parent, sprites, this);
			break;

		}
		case 87: {
			Engine.initArrays((short) 87, 4, 9, 0, this);
			Logic.attachSprites(parent, sprites, this);
			break;

		}
		case 111: {
			Engine.initArrays((short) 111, 4, 14, 0, this);
			Logic.attachSprites(parent, sprites, this);
			break;

		}
		case 172: {
			Engine.initArrays((short) 172, 7, 7, 0, this);
			Logic.attachSprites(parent, sprites, this);
			break;

		}
		case 2: {
			Engine.initArrays((short) 2, 4, 14, 0, this);
			Logic.attachSprites(parent, sprites, this);
			break;

		}
		default: {
			Engine.initArrays((short) 182, 4, 7, 0, this);
			Logic.attachSprites(parent, sprites, this);
		}

		}
	}

	public boolean handleEvent(Node2 sender, int event, int index) {
		boolean handled;
		// Dispatch is on the kind set by Engine.initArrays in whichever constructor built this
		// node; an unlisted kind returns false and leaves the event unhandled.
		switch (this.kind) {
		case 80: {
			handled = Logic.handleCommand(sender, event, index, this);
			if (event == -127) {
				if (index == 1) {
					// counters[2] of slot 13 is -1 when nothing is selected, so it is checked
					// before the child lookup.
					int i = ((Node2) this.slots[13]).counters[2];
					if ((i != -1) && (sender == Engine.getChildAt(i, (Node2) this.slots[13]))
							&& (this.flags[0] != 0)) {
						Logic.setActiveSlot(i, (this.flags[0] != 0), this);
					}
				}
			}
			return handled;

		}
		case 149: {
			boolean result;
			if ((this.slots[9] != null) && (Engine.applyAction(sender, event, index, (Node2) this.slots[9]))) {
				result = true;
			} else {
				result = Logic.matchAny(sender, event, index, this);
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
			return Logic.handleCommand(sender, event, index, this);

		}
		case 40:
		case 43:
		case 53:
		case 114:
		case 130:
		case 155:
		case 177:
		case 184: {
			return Logic.dispatchCommand(sender, event, index, this);

		}
		case 154:
		case 69: {
			boolean result;
			if (Engine.applyAction(sender, event, index, (Node2) Logic.takeElement(4, (Node2) this.slots[4]))) {
				result = true;
			} else {
				result = Logic.handleCommand(sender, event, index, this);
			}
			return result;

		}
		case 112: {
			if (((Node2) this.slots[10] != null) && (((Node2) this.slots[10]).handleEvent(sender, event, index))) {
				return true;
			}
			if (Logic.handleCommand(sender, event, index, this)) {
				return true;
			}
			return false;

		}
		case 75: {
			if (event == -128) {
				Logic.refreshOwner((Node2) this.slots[19]);
			}
			if (event == 1) {
				switch (index) {
				case 0: {
					Logic.bindTile((((byte[][]) this.slots[10])[(this.counters[7] * 4) + 3]),
							((ImageTile[]) this.slots[15])[this.counters[7]]);
					Engine.clearSlots((Node2) this.slots[25]);
					if (this.flags[0] == 0) {
						Engine.updateNode((Node2) this.slots[8]);
					}
					this.flags[3] = 0;
					break;

				}
				case 1: {
					Engine.selectSlot((counters[7]), this);
					break;

				}
				case 2: {
					if (this.flags[3] == 0) {
						Engine.updateNode((Node2) this.slots[8]);
					}
					this.flags[0] = 0;
					break;

				}
				}
			}
			if (event == -125) {
				// A new selection is taken only while both flags[0] and flags[3] are clear, so one
				// selection change finishes before the next begins.
				if ((this.flags[0] == 0) && (this.flags[3] == 0)) {
					int i = ((Node2) this.slots[8]).counters[2];
					// Nothing is rebuilt when slot 8 already points at the current index in
					// counters[7].
					if (i != this.counters[7]) {
						Engine.resetSlot(false, (Node2) this.slots[13]);
						// Position 0 takes the coordinates of the old index from the arrays in
						// slots 27 and 28, and position 1 takes the new index with a value of 500,
						// matching the 500 stored into slot 22 below.
						Engine.packBits(0,
								(short) 0, new int[] { ((int[]) this.slots[27])[this.counters[7]],
										((int[]) this.slots[28])[this.counters[7]] }, (short[]) this.slots[29]);
						Engine.packBits(1,
								(short) 500,
								new int[] { ((int[]) this.slots[27])[i], ((int[]) this.slots[28])[i] },
								(short[]) this.slots[29]);
						Engine.updateNode(Logic.getRootNode());
						this.flags[0] = 1;
						((Node2) this.slots[22]).counters[1] = 500;
						((Node2) this.slots[22]).slots[0] = (Node2) this.slots[1];
						((Node2) this.slots[22]).counters[0] = 1;
						Engine.resetStatus((Node2) this.slots[22]);
						// counters[7] is updated only after the packing step has read the old
						// index from it; moving this line earlier would pack the new coordinates
						// twice.
						this.counters[7] = i;
						Engine.compileNode(this);
					}
				}
			}
			// The child in slot 12 sees the event before this node's own handling, and a true from
			// either stops dispatch.
			if (((this.slots[12] != null) && (((Node2) this.slots[12]).handleEvent(sender, event, index)))
					|| (Logic.handleCommand(sender, event, index, this))) {
				return true;
			}
			return false;

		}
		case 33: {
			if (event == 1) {
				// Each event 1 switches flags[8] between 0 and 1; any other nonzero value becomes
				// 0.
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
			return Logic.matchAny(sender, event, index, this);

		}
		case 169: {
			handled = Logic.handleCommand(sender, event, index, this);
			if ((!handled) && (event == -128)) {
				if ((sender instanceof Node2) && (Engine.isLinkedTo(((Node2) sender).kind, (short) 0x5d))
						&& (index == 1)) {
					Logic.assignSlots(Engine.codeToType((byte) ((Node2) sender).flags[10]), this);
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
			// A missing target in slot 1 makes this kind ignore every event, before the holder in
			// slot 0 is read.
			if (this.slots[1] == null) {
				return false;
			}
			Node2 holder = (Node2) this.slots[0];
			// Slot 6 of the holder is cleared in both the index 2 and index 1 branches; any other
			// index leaves the holder unchanged.
			if ((holder.slots[5] != null) && ((event == -119) || (event == -125))) {
				if (index == 2) {
					Logic.alignOutput(false, holder);
					Logic.setParent(null, holder);
					holder.slots[6] = null;
				} else if (index == 1) {
					Logic.alignOutput(true, holder);
					Logic.setParent(null, holder);
					holder.slots[6] = null;
				}
			}
			if (Engine.applyAction(sender, event, index, (Node2) this.slots[1])) {
				return true;
			}
			return false;

		}
		case 35: {
			handled = Logic.handleCommand(sender, event, index, this);
			if ((event == -127) && (sender instanceof Node2)
					&& (Engine.isLinkedTo(((Node2) sender).kind, (short) 0x5d))) {
				// The cast to byte reads only the low 8 bits of flags[4], so -1 is matched by any
				// value whose low byte is all ones.
				if ((byte) ((Node2) sender).flags[4] == -1) {
					((Node2) this.slots[6]).apply(index == 1);
				}
			} else if ((event == -111) && (index == 1)) {
				Node2 child = Engine.getChildAt(((Node2) sender).counters[2], (Node2) sender);
				if ((byte) child.flags[4] != -1) {
					handled = selectItem((byte) child.flags[10]);
				}
			}
			return handled;

		}
		case 89: {
			handled = false;
			if (event == -109) {
				Engine.takeEntry(this);
				handled = true;
			}
			return handled;

		}
		case 92: {
			if (((Node2) this.slots[15] != null) && (((Node2) this.slots[15]).handleEvent(sender, event, index))) {
				return true;
			}
			if (Logic.matchAny(sender, event, index, this)) {
				return true;
			}
			return false;

		}
		case 97: {
			if ((this.slots[15] != null) && (Engine.applyAction(sender, event, index, (Node2) this.slots[15]))) {
				return true;
			}
			if (Logic.handleCommand(sender, event, index, this)) {
				return true;
			}
			return false;

		}
		default: {
			return false;
		}

		}
	}
}
