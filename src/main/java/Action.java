/**
 * Action is a screen step whose kind code (kind2) picks what every method does. stop() builds the
 * frame with createChild(), attaches and advances it and sets phase to 1, and run() undoes that by
 * disposing the frame and setting phase back to 0. refresh() redraws the frame for the current
 * kind, and the input methods (contains, accepts, handleInput, accepts2, handleEvent) route keys
 * and commands to CommandDispatcher and BytecodeRewriter. Most input only acts while
 * canAccept(this) holds and isReady() finds a connected frame. Results go back to the owner as
 * setPair codes.
 */
public final class Action extends Node2 {
	public byte code;

	/**
	 * Built by createChild() on each stop() and set to null by run(), so isReady() is false
	 * between a run() and the next stop().
	 */
	public Node2 frame;
	public Descriptor info;
	/**
	 * Set to 1 by stop(), and to 0 by run() and by every constructor.
	 */
	public int phase;
	public int counter;
	/**
	 * Receives the setPair notification codes and the prepare() and accepts2(4) calls made by this
	 * action.
	 */
	public Node2 owner;
	/**
	 * Set only by refresh() when applyOpcode succeeds; handleCheck() indexes its byte array, so
	 * refresh() must have run that branch first.
	 */
	public Node2 target;
	public boolean forward;
	public boolean mirror;
	/**
	 * Built by refresh() for kind 0 or by the four-argument subKind constructor; handleStart() and
	 * the kind 4 event branch dereference it, so one of these must have built it.
	 */
	public Node2 waitFrame;
	/**
	 * Kinds 0 to 9 have their own branches; any other value, such as the 10 tested in stop() and
	 * run(), takes the default branches.
	 */
	public byte kind2;
	public byte variant;
	/**
	 * handleInput() for kind 0 only acts while this is 0, and handleCheck() skips the select when
	 * the chosen code already equals it.
	 */
	public byte pendingIndex;
	/**
	 * For kind 0, handleStart() maps values 0 to 7 to an action and does nothing extra for 9; for
	 * kind 9, refresh() turns 0, 1 and 2 into an element and a mode code.
	 */
	public int mode;
	public byte subKind;
	public boolean enabled;

	/**
	 * Order matters: the frame must exist before it is attached and advanced. For kind 10, the
	 * descriptor's single code is stored when applyOpcode fails and the position is valid.
	 * Otherwise, variant 1 stores every byte of the current unit's code list, taking the count
	 * from counters[1].
	 */
	public final void stop() {
		createChild();
		BytecodeRewriter.attach(this, this.frame);
		frame.advance();
		phase = 1;

		if (kind2 == 10) {
			Node2 panel = frame;
			if (!BytecodeRewriter.applyOpcode(this) && BytecodeRewriter.isPositionOk(info)) {
				CommandDispatcher.storeValue(CommandDispatcher.getDescriptorCode(info), panel);
				return;
			}

			if (1 == variant) {
				Node2 codeList = (Node2) BytecodeRewriter.getCurrentUnit().slots[0];
				int count = codeList.counters[1];

				for (int i = 0; i < count; ++i) {
					CommandDispatcher.storeValue(((byte[]) codeList.slots[0])[i], panel);
				}
			}
		}
	}

	/**
	 * The default branch serves every kind except 0 and removes exactly what stop() stored for
	 * kind 10, using the same tests. Kind 0 instead resets and drops waitFrame. Both paths dispose
	 * and null the frame, so the next stop() builds a new one.
	 */
	public final void run() {
		switch (kind2) {
		default:
			if (kind2 == 10) {
				Node2 panel = frame;
				if (!BytecodeRewriter.applyOpcode(this) && BytecodeRewriter.isPositionOk(info)) {
					CommandDispatcher.removeSlot(CommandDispatcher.getDescriptorCode(info), panel);
				} else if (1 == variant) {
					Node2 codeList = (Node2) BytecodeRewriter.getCurrentUnit().slots[0];
					int count = codeList.counters[1];

					for (int i = 0; i < count; ++i) {
						CommandDispatcher.removeSlot(((byte[]) codeList.slots[0])[i], panel);
					}
				}
			}

			if (frame != null) {
				frame.dispose();
				frame = null;
			}

			phase = 0;
			break;
		case 0:
			BytecodeRewriter.resetNode(true, waitFrame);
			waitFrame = null;
			if (frame != null) {
				frame.dispose();
				frame = null;
			}

			phase = 0;
			break;
		}
	}

	/**
	 * Every kind first calls finishTask. Kinds 1, 6, 8 and 3 then map the controller's opcode to a
	 * flag on the HUD node and notify the owner with 15.
	 */
	public final void refresh() {
		Node2 m;
		Node2 m2;
		byte b;
		int b2;
		switch (kind2) {
		case 0:
			CommandDispatcher.finishTask(this);
			m = new Node2(new Node2(159), 8);
			this.waitFrame = m;
			break;
		case 1:
		case 6:
		case 8:
			CommandDispatcher.finishTask(this);
			m = (Node2) ((Node2) CommandDispatcher.getHud().slots[10]).slots[9];
			// Every path of this switch returns, so these kinds never reach case 2. Opcode 3 sets
			// flag 6 and opcode 27 sets flag 7; any other opcode changes nothing.
			switch (CommandDispatcher.mapOpcode(BytecodeRewriter.getController(CommandDispatcher.getMetaOf(BytecodeRewriter.getGame())))) {
			case 3:
				CommandDispatcher.clearSlot(m);
				BytecodeRewriter.setFlag(6, false, m);
				CommandDispatcher.setPair((byte) 15, this.owner);
				return;
			case 27:
				CommandDispatcher.clearSlot(m);
				BytecodeRewriter.setFlag(7, false, m);
				CommandDispatcher.setPair((byte) 15, this.owner);
			default:
				return;
			}
		case 2:
		case 4:
		case 5:
		case 7:
			CommandDispatcher.finishTask(this);
			break;
		case 3:
			CommandDispatcher.finishTask(this);
			m = (Node2) ((Node2) CommandDispatcher.getHud().slots[10]).slots[9];
			b = CommandDispatcher.mapOpcode(BytecodeRewriter.getController(CommandDispatcher.getMetaOf(BytecodeRewriter.getGame())));
			if (b == 14) {
				CommandDispatcher.clearSlot(m);
				BytecodeRewriter.setFlag(8, false, m);
				CommandDispatcher.setPair((byte) 15, this.owner);
			} else if (b == 12) {
				CommandDispatcher.clearSlot(m);
				BytecodeRewriter.setFlag(9, false, m);
				CommandDispatcher.setPair((byte) 15, this.owner);
			} else if (b == 16) {
				// Opcode 16 picks flag 9 in a small zone and flag 10 otherwise.
				if (BytecodeRewriter.isSmallZone(BytecodeRewriter.getCurrentZone())) {
					b2 = 9;
				} else {
					b2 = 10;
				}

				CommandDispatcher.clearSlot(m);
				BytecodeRewriter.setFlag(b2, false, m);
				CommandDispatcher.setPair((byte) 15, this.owner);
			}
			break;
		case 9:
			CommandDispatcher.finishTask(this);
			// Mode 0 gives element 97 and mode code 2, mode 1 gives 98 and 5, mode 2 gives 99 and
			// 7; any other mode falls back to 0 for both.
			switch (mode) {
			case 0:
				b2 = 97;
				b = 2;
				break;
			case 1:
				b2 = 98;
				b = 5;
				break;
			case 2:
				b2 = 99;
				b = 7;
				break;
			default:
				b2 = 0;
				b = 0;
			}

			m2 = frame;
			Node2 m3 = (Node2) ((Node2) m2.slots[7]).slots[0];
			CommandDispatcher.setMode(b, (Node2) CommandDispatcher.takeElement(52, m3));
			CommandDispatcher.setMode((byte) 4, (Node2) CommandDispatcher.takeElement(53, m3));
			CommandDispatcher.computeOffsetA((Node2) m2.slots[10], 0);
			ShapeData li = (ShapeData) CommandDispatcher.takeElement(b2, m3);
			CommandDispatcher.placeBlock((Node2) m2.slots[9], li, false);
			m = (Node2) m2.slots[11];
			BytecodeRewriter.updateAndRefresh(BytecodeRewriter.getContent((Node2) m2.slots[9]), m);
			break;
		default:
			CommandDispatcher.finishTask(this);
			m = frame;
			this.subKind = 0;
			// A successful applyOpcode rebuilds the frame's list from target's codes. Otherwise
			// the frame shows the single descriptor.
			if (BytecodeRewriter.applyOpcode(this)) {
				Node2 unit = BytecodeRewriter.getCurrentUnit();
				this.target = (Node2) unit.slots[0];
				// Takes the saved choice for the unit's current tab; handleCheck() writes the same
				// array, so the list reopens on the last pick.
				int mode = ((int[]) unit.slots[8])[(byte) unit.flags[2]];
				Node2 e2 = target;
				// Read before the list is rebuilt, so the expanded state can be restored
				// afterwards.
				boolean iconCode = CommandDispatcher.isExpanded((Node2) m.slots[25]);

				// Old entries are cleared through the previous count before the array is replaced
				// and the count reset to target's counters[1].
				for (int i2 = 0; i2 < m.counters[2]; ++i2) {
					((ShapeData[]) m.slots[21])[i2] = null;
				}

				m.slots[21] = null;
				m.counters[2] = 0;
				m.counters[2] = e2.counters[1];
				int i = m.counters[2];
				m.slots[21] = new ShapeData[i];

				for (int i3 = 0; i3 < i; ++i3) {
					((ShapeData[]) m.slots[21])[i3] = new ShapeData(BytecodeRewriter.getText((Node2) m.slots[23], ((byte[]) e2.slots[0])[i3]), 1);
				}

				BytecodeRewriter.initSlots((ShapeData[]) m.slots[21], i, (Node2) m.slots[25], 1, (Node2) m.slots[26]);
				CommandDispatcher.setSelection(mode, false, (Node2) m.slots[25]);
				BytecodeRewriter.setFlag(true, (Node2) m.slots[25]);
				if (iconCode) {
					BytecodeRewriter.updateNode((Node2) m.slots[25]);
				}

				BytecodeRewriter.select(CommandDispatcher.getSelectedCode(unit), this);
			} else {
				Descriptor le = this.info;
				b = CommandDispatcher.getDescriptorCode(le);
				// The phase code is 10 when the descriptor is fully done, 12 when it is placeable,
				// and 11 otherwise.
				if (CommandDispatcher.isFullyDone(le)) {
					b2 = 10;
				} else if (BytecodeRewriter.isPlaceable(le)) {
					b2 = 12;
				} else {
					b2 = 11;
				}

				BytecodeRewriter.setPhase(b2, (Node2) m.slots[15]);
				BytecodeRewriter.renderFrame(b, m);
				BytecodeRewriter.showText(new ShapeData(BytecodeRewriter.getText((Node2) m.slots[23], b), 1), (Node2) m.slots[26]);
				BytecodeRewriter.setFlag(false, (Node2) m.slots[34]);
				// rowX goes into the third label and the computed count into the fifth; the fourth
				// label is hidden below.
				short s1 = le.rowX;
				int s2 = BytecodeRewriter.getCountC(le.flags, le.node);
				Node2[] parts = (Node2[]) m.slots[30];
				Node2 e3 = parts[2];
				Node2 e4 = parts[3];
				Node2 e5 = parts[4];
				BytecodeRewriter.applyInput(new ShapeData((int) s1, 1), e3);
				CommandDispatcher.layoutBlock(e3);
				BytecodeRewriter.applyInput(new ShapeData(s2, 1), e5);
				CommandDispatcher.layoutBlock(e5);
				short s = CommandDispatcher.getWidth((Node2) m.slots[27]);
				short s3 = CommandDispatcher.getWidth(e3);
				short s4 = CommandDispatcher.getWidth(e5);
				// s4 ends up as the wider of the two labels, so both labels fit the shared
				// column.
				if (s3 > s4) {
					s4 = s3;
				}

				// Keeps the right edge fixed while the box takes the wider label's width: x 100,
				// width 40 and s4 60 give s = 80, so the right edge stays at 140.
				s = (short) (CommandDispatcher.getX((Node2) m.slots[27]) + s - s4);
				Node2 e6 = (Node2) m.slots[27];
				BytecodeRewriter.setPair(s4, BytecodeRewriter.getHeight((Node2) m.slots[27]), e6);
				Node2 e1 = (Node2) m.slots[27];
				CommandDispatcher.placeNode(s, CommandDispatcher.getY((Node2) m.slots[27]), e1);
				// center both labels within the widest one
				CommandDispatcher.placeNode((short) (s + (s4 - CommandDispatcher.getWidth(e3)) / 2), CommandDispatcher.getY(e3), e3);
				CommandDispatcher.placeNode((short) (s + (s4 - CommandDispatcher.getWidth(e5)) / 2), CommandDispatcher.getY(e5), e5);
				BytecodeRewriter.setFlag(false, e4);
				BytecodeRewriter.setFlag(true, e3);
				BytecodeRewriter.setFlag(true, e5);
				BytecodeRewriter.setFlag(true, (Node2) m.slots[27]);
				BytecodeRewriter.buildLayout(new ShapeData(BytecodeRewriter.getText((Node2) m.slots[23], b), 1), m);
				CommandDispatcher.setTaskMode(b, false, m);
				// Resets the pending choice after the single-descriptor view is built.
				this.pendingIndex = -1;
			}

			return;
		}
	}

	public final void prepare() {
		owner.prepare();
	}

	public final boolean hasValue() {
		// Gives the inverse of canAccept.
		boolean result = !BytecodeRewriter.canAccept(this) ? true : false;
		return result;
	}

	/**
	 * Kinds 1 to 4 and 6 to 8 report the turn as handled whatever handleTurn returns; all other
	 * kinds pass on its result.
	 */
	public final boolean contains(int time, int delta) {
		boolean handled = false;
		switch (kind2) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
			CommandDispatcher.handleTurn(time, delta, this);
			return true;
		default:
			handled = CommandDispatcher.handleTurn(time, delta, this);
			return handled;
		}
	}

	/**
	 * Kinds without a case here, including 10, go to handleCheck().
	 */
	public final boolean handleEvent(Node2 sender, int event, int index) {
		switch (kind2) {
		case 0:
			return this.handleStart(sender, event, index);
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 8:
		case 9:
			return super.handleEvent(sender, event, index);
		case 4:
			// Event 1 at index 0 on a ready frame clears waitFrame's slot, sets the counter to -1,
			// shows the frame and prepares the owner.
			if (1 == event && index == 0 && this.isReady()) {
				Node2 waiter = this.waitFrame;
				waiter.slots[0] = null;
				waiter.counters[0] = -1;
				BytecodeRewriter.setFlag(true, this.frame);
				this.prepare();
				return true;
			}

			return false;
		case 7:
			return this.handleAdvance(sender, event, index);
		default:
			break;
		}

		return this.handleCheck(sender, event, index);
	}

	public final Node2 getEnclosing() {
		return frame;
	}

	public final boolean accepts(int key) {
		switch (kind2) {
		case 0:
		case 4:
		case 5:
		case 9:
			return BytecodeRewriter.isReadyAction(this);
		case 1:
		case 6:
		case 8:
			boolean handled;
			// When not accepting or not ready, the key is still reported as handled.
			if (BytecodeRewriter.canAccept(this) && this.isReady()) {
				Layout[] layouts = (Layout[]) ((Node2) CommandDispatcher.getHud().slots[10]).slots[10];
				// Paging only happens while the second layout is dirty. Pages wrap over 0 to 12,
				// so 12 + 1 gives 0 and 0 - 1 gives 12, and the new page is kept only if
				// canAccept(page, panel) allows it. handleKey still runs afterwards.
				if (layouts[1].dirty) {
					switch (key) {
					case 15: {
						Node2 panel = this.frame;
						int page = panel.counters[8] + 1;
						if (page >= 13) {
							page = 0;
						}

						if (BytecodeRewriter.canAccept(page, panel)) {
							panel.counters[8] = page;
						}
						break;
					}
					case 9: {
						Node2 panel = this.frame;
						int page = panel.counters[8] - 1;
						if (page < 0) {
							page = 12;
						}

						if (BytecodeRewriter.canAccept(page, panel)) {
							panel.counters[8] = page;
						}
						break;
					}
					}
				}

				handled = CommandDispatcher.handleKey(key, this);
			} else {
				handled = true;
			}

			return handled;
		case 2:
		case 3:
		case 7:
			return CommandDispatcher.handleKey(key, this);
		// Kinds without a case swallow every key.
		default:
			return true;
		}
	}

	public final boolean handleInput(int i1) {
		switch (kind2) {
		case 0:
			// Only acts while no choice is pending (pendingIndex 0). 9 serves as the "nothing
			// chosen" value.
			if (BytecodeRewriter.canAccept(this) && this.isReady() && this.pendingIndex == 0) {
				int e = 9;
				boolean flag = true;
				// subKind 1 maps inputs 3, 4 and 5 to choices 0, 2 and 1. Otherwise input 3 gives
				// 6 only when forward is set, 4 gives 7 only when mirror is set, and 5 always
				// gives 5.
				if (this.subKind == 1) {
					switch (i1) {
					case 3:
						e = 0;
						break;
					case 4:
						e = 2;
						break;
					case 5:
						e = 1;
						break;
					default:
						flag = false;
					}
				} else {
					switch (i1) {
					case 3:
						if (this.forward) {
							e = 6;
						}
						break;
					case 4:
						if (this.mirror) {
							e = 7;
						}
						break;
					case 5:
						e = 5;
						break;
					default:
						flag = false;
					}
				}

				if (e != 9) {
					BytecodeRewriter.select(e, this);
				}

				// Inputs 3 to 5 end here even when nothing was selected, for example input 3 with
				// forward false.
				if (flag) {
					return true;
				}

				e = 9;
				switch (i1) {
				case 1:
					e = 4;
					break;
				case 2:
					e = 3;
					break;
				// Input 6 dispatches, notifies the owner with 1 and zeroes the HUD's second
				// counter.
				case 6:
					BytecodeRewriter.dispatchByKind(false, this);
					CommandDispatcher.setPair((byte) 1, this.owner);
					CommandDispatcher.getHud().counters[1] = 0;
					return true;
				}

				if (e != 9) {
					BytecodeRewriter.select(e, this);
				}
			}
			return true;
		case 1:
		case 6:
		case 8:
			if (BytecodeRewriter.canAccept(this) && this.isReady()) {
				if (i1 == 5) {
					CommandDispatcher.getBody((Node2) ((Node2) CommandDispatcher.getHud().slots[10]).slots[5]);
					BytecodeRewriter.resetPlayer(this);
				}
			}
			return true;
		case 2:
		case 7:
			return true;
		case 3:
			if (BytecodeRewriter.canAccept(this) && this.isReady()) {
				Node2 m2 = (Node2) ((Node2) CommandDispatcher.getHud().slots[10]).slots[5];
				switch (i1) {
				case 5:
					CommandDispatcher.getBody(m2);
					BytecodeRewriter.resetPlayer(this);
					break;
				case 17:
					byte b = CommandDispatcher.mapOpcode(BytecodeRewriter.getController(CommandDispatcher.getMetaOf(BytecodeRewriter.getGame())));
					// Input 17 is treated as input 5 through a recursive call, but only when the
					// controller's opcode maps to 10.
					if (b == 10) {
						this.handleInput(5);
					}
				}
			}
			return true;
		case 4:
			if (BytecodeRewriter.canAccept(this) && this.isReady() && BytecodeRewriter.isIdle(this.frame)) {
				boolean flag2 = false;
				if (i1 == 5 || i1 == 6) {
					flag2 = true;
					BytecodeRewriter.dispatchByKind(false, this);
					Node2 e2 = this.owner;
					byte b2 = this.subKind;
					byte t = 10;
					// subKind 0 to 8 notifies the owner with 7, and any other value, negatives
					// included, with 10. For example, 3 gives 7 and 9 gives 10.
					if (b2 >= 0 && b2 <= 8) {
						t = 7;
					}

					CommandDispatcher.setPair(t, e2);
				}

				// Inputs other than 5 and 6 return whatever setPair2 reports.
				return flag2 || CommandDispatcher.setPair2(this);
			}
			return true;
		case 5:
			return CommandDispatcher.setPair2(this);
		case 9:
			if (BytecodeRewriter.canAccept(this) && this.isReady() && i1 == 6) {
				owner.accepts2(4);
			}
			return true;
		default:
			// Only acts when subKind is not 1. With variant 4, input 5 is left unhandled by
			// returning false.
			if (BytecodeRewriter.canAccept(this) && this.isReady() && 1 != this.subKind) {
				if (i1 == 6) {
					BytecodeRewriter.resetPlayer(this);
					CommandDispatcher.setPair((byte) 11, this.owner);
				} else if (i1 == 5 && 4 == variant) {
					return false;
				} else if (i1 == 5 && 2 == variant) {
					// Fire takes the city's offer (state 19) at the cursor's cell, where that can
					// hold it, and hands on the choice's command: it closes, and the offer stands
					// there as the city leaves the state (handleTile).
					byte at = BytecodeRewriter.resolveCellAt(true, BytecodeRewriter.getGame());
					// A result of 1 stops here. A result of 0 first writes the cursor's tile into
					// the offer, and any other result forwards command 1 without writing it.
					if (at == 1) {
						return true;
					}
					if (at == 0) {
						Tile offer = ((Task) BytecodeRewriter.getSession().slots[1]).step;
						Config cursor = BytecodeRewriter.getCursor();
						offer.count = CommandDispatcher.getTileX(cursor);
						offer.cursor = CommandDispatcher.getTileY(cursor);
						offer.active = true;
					}
					return accepts2(1);
				}
			}
			return true;
		}
	}

	/**
	 * Only kinds 7, 9 and 10 respond; every other kind returns false.
	 */
	public final boolean accepts2(int command) {
		switch (kind2) {
		case 7:
			if (BytecodeRewriter.canAccept(this) && command == -59) {
				CommandDispatcher.getBody(CommandDispatcher.getCurrentNode());
				BytecodeRewriter.resetPlayer(this);
				return true;
			}

			return false;
		case 9:
			// Commands 2, 4, 5 and 7 dispatch and then fall through, so this kind returns false in
			// every case.
			switch (command) {
			case 2:
			case 4:
			case 5:
			case 7:
				BytecodeRewriter.dispatchByKind(false, this);
			default:
				return false;
			}
		case 10:
			if (command != 1) {
				return false;
			}

			// When applyOpcode succeeds and variant is not 2, the owner is notified with 12 and
			// then 3 only if the session's selected code is available. Commit also needs getBody
			// to succeed. Otherwise the notifications always happen. Command 1 returns true either
			// way.
			if (BytecodeRewriter.applyOpcode(this) && 2 != variant) {
				Node2 session = CommandDispatcher.getCurrentNode();
				boolean available = false;
				if (BytecodeRewriter.hasFlagSet(session)) {
					Node2 selection = BytecodeRewriter.getSelection();
					available = CommandDispatcher.isAvailable(CommandDispatcher.getSelectedCode((Node2) session.slots[6]), selection);
				}

				if (available && BytecodeRewriter.getBody(session)) {
					CommandDispatcher.commit(session);
				}

				if (available) {
					CommandDispatcher.setPair((byte) 12, this.owner);
					BytecodeRewriter.resetPlayer(this);
					CommandDispatcher.setPair((byte) 3, this.owner);
				}
			} else {
				CommandDispatcher.setPair((byte) 12, this.owner);
				BytecodeRewriter.resetPlayer(this);
				CommandDispatcher.setPair((byte) 3, this.owner);
			}

			return true;
		default:
			return false;
		}
	}

	public final void release() {
		frame.release();
	}

	/**
	 * Kinds 1, 6 and 8 build the frame from the controller's parts and differ only in the last
	 * argument (129, 133, 96). Kind 4 uses 142 for subKind 6 or 7 and 156 otherwise. Kinds 2, 5
	 * and 10 take the default.
	 */
	public final void createChild() {
		Controller controller;
		switch (kind2) {
		case 0:
			frame = new Node2(subKind == 0, forward, mirror);
			return;
		case 1:
			controller = BytecodeRewriter.getController(CommandDispatcher.getMetaOf(BytecodeRewriter.getGame()));
			frame = new Node2(BytecodeRewriter.headerOf(controller), BytecodeRewriter.bodyOf(controller), BytecodeRewriter.iconOf(controller), BytecodeRewriter.footerOf(controller), CommandDispatcher.styleOf(controller), 129);
			return;
		case 3:
			frame = new Node2(152);
			return;
		case 4:
			if (subKind != 6 && subKind != 7) {
				frame = new Node2(subKind, forward, 156);
				return;
			}
			frame = new Node2(subKind, forward, 142);
			return;
		case 6:
			controller = BytecodeRewriter.getController(CommandDispatcher.getMetaOf(BytecodeRewriter.getGame()));
			frame = new Node2(BytecodeRewriter.headerOf(controller), BytecodeRewriter.bodyOf(controller), BytecodeRewriter.iconOf(controller), BytecodeRewriter.footerOf(controller), CommandDispatcher.styleOf(controller), 133);
			return;
		case 7:
			frame = new Node2(92);
			return;
		case 8:
			controller = BytecodeRewriter.getController(CommandDispatcher.getMetaOf(BytecodeRewriter.getGame()));
			frame = new Node2(BytecodeRewriter.headerOf(controller), BytecodeRewriter.bodyOf(controller), BytecodeRewriter.iconOf(controller), BytecodeRewriter.footerOf(controller), CommandDispatcher.styleOf(controller), 96);
			return;
		case 9:
			frame = new Node2(149);
			return;
		default:
			frame = new Node2(104);
			return;
		}
	}

	/**
	 * Always passes the event on; only when ready does event -128 at index 1 also refresh the
	 * frame afterwards.
	 */
	private boolean handleAdvance(Node2 sender, int event, int index) {
		if (BytecodeRewriter.canAccept(this) && this.isReady()) {
			boolean handled = super.handleEvent(sender, event, index);
			if (event == -128 && index == 1) {
				BytecodeRewriter.refreshNode(this.frame);
			}

			return handled;
		} else {
			return super.handleEvent(sender, event, index);
		}
	}

	/**
	 * Only event 1 at index 0 is handled here. Mode 0 applies phase 0, mode 1 phase 2 and mode 2
	 * phase 1. Modes 3, 5, 6 and 7 dismiss the current node and notify the owner with 13, 5, 14 or
	 * 16. Mode 4 sets the registry pair and dismisses without notifying, and mode 9 only
	 * dispatches.
	 */
	private boolean handleStart(Node2 sender, int event, int index) {
		if (1 == event && index == 0) {
			Node2 waiter = this.waitFrame;
			waiter.slots[0] = null;
			waiter.counters[0] = -1;
			BytecodeRewriter.dispatchByKind(false, this);
			if (this.mode != 9) {
				Node2 current = CommandDispatcher.getCurrentNode();
				switch (this.mode) {
				case 0:
					BytecodeRewriter.applyActionPhase((byte) 0, this);
					break;
				case 1:
					BytecodeRewriter.applyActionPhase((byte) 2, this);
					break;
				case 2:
					BytecodeRewriter.applyActionPhase((byte) 1, this);
					break;
				case 3:
					BytecodeRewriter.dismiss(current);
					CommandDispatcher.setPair((byte) 13, this.owner);
					break;
				case 4:
					Node2 registry = (Node2) CommandDispatcher.getHud().slots[10];
					Pair pair = (Pair) registry.slots[11];
					BytecodeRewriter.setTriple(3, pair);
					BytecodeRewriter.dismiss(current);
					break;
				case 5:
					BytecodeRewriter.dismiss(current);
					CommandDispatcher.setPair((byte) 5, this.owner);
					break;
				case 6:
					BytecodeRewriter.dismiss(current);
					CommandDispatcher.setPair((byte) 14, this.owner);
					break;
				case 7:
					BytecodeRewriter.dismiss(current);
					CommandDispatcher.setPair((byte) 16, this.owner);
				}
			}

			return true;
		} else {
			return super.handleEvent(sender, event, index);
		}
	}

	/**
	 * Event -127 at index 1 saves the list's selected row as the tab's choice, so refresh()
	 * restores it, and selects the entry's code unless it is already pending. It returns false, so
	 * the event counts as unhandled.
	 */
	private boolean handleCheck(Node2 sender, int event, int index) {
		if (event == -127 && 1 == index && BytecodeRewriter.canAccept(this) && BytecodeRewriter.applyOpcode(this)) {
			Node2 panel = this.frame;
			int selected = ((Node2) panel.slots[25]).counters[2];
			byte entryCode = ((byte[]) this.target.slots[0])[selected];
			Node2 session = CommandDispatcher.getCurrentNode();
			Node2 unit = (Node2) session.slots[6];
			int[] choices = (int[]) unit.slots[8];
			byte tab = (byte) unit.flags[2];
			choices[tab] = selected;
			if (entryCode != this.pendingIndex) {
				BytecodeRewriter.select(entryCode, this);
			}

			return false;
		} else {
			return super.handleEvent(sender, event, index);
		}
	}

	public final boolean isReady() {
		boolean ready = false;
		if (this.frame != null && BytecodeRewriter.isConnected(this.frame)) {
			ready = true;
			return ready;
		} else {
			ready = false;
			return ready;
		}
	}

	public final void detach() {
		BytecodeRewriter.markStopped(this.frame);
	}

	/**
	 * Used where mode drives behaviour, as in handleStart() and refresh() for kind 9.
	 */
	public Action(Node2 owner, int mode, int actionKind) {
		super(10);
		this.kind2 = ((byte) actionKind);
		this.owner = owner;
		this.phase = 0;
		this.counter = 3;
		this.mode = mode;
	}

	/**
	 * Sets subKind 3 and pendingIndex -1 and keeps the descriptor that refresh(), stop() and run()
	 * read.
	 */
	public Action(Node2 owner, byte variant, Descriptor info, int actionKind) {
		super(10);
		this.kind2 = ((byte) actionKind);
		this.owner = owner;
		this.phase = 0;
		this.counter = 3;
		this.subKind = 3;
		this.variant = variant;
		this.pendingIndex = -1;
		this.info = info;
	}

	/**
	 * true gives subKind 0 and reads forward and mirror from the active action's descriptor; false
	 * gives subKind 1 and leaves both false. mode 9 keeps handleStart() from doing anything beyond
	 * dispatching, and pendingIndex 0 lets kind 0 input act.
	 */
	public Action(Node2 owner, boolean f, int actionKind) {
		super(10);
		this.kind2 = ((byte) actionKind);
		this.owner = owner;
		this.phase = 0;
		this.counter = 3;
		this.pendingIndex = 0;
		this.subKind = ((byte) (f ? 0 : 1));
		this.mode = 9;
		if (this.subKind == 0) {
			Descriptor descriptor = BytecodeRewriter.getActiveAction().info;
			this.forward = BytecodeRewriter.canMoveForward(descriptor);
			this.mirror = CommandDispatcher.getKindCode(descriptor, CommandDispatcher.getCurrentNode());
		}
	}

	/**
	 * Builds waitFrame up front, so event handling can clear it without a prior refresh().
	 */
	public Action(Node2 owner, byte subKind, boolean forward, int actionKind) {
		super(10);
		this.kind2 = ((byte) actionKind);
		this.owner = owner;
		this.phase = 0;
		this.counter = 3;
		this.subKind = subKind;
		this.waitFrame = new Node2(new Node2(159), 8);
		this.forward = forward;
	}

	public Action(Node2 owner, int actionKind) {
		super(10);
		this.kind2 = ((byte) actionKind);
		this.owner = owner;
		this.phase = 0;
		this.counter = 3;
	}
}
