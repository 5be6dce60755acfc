import java.util.Vector;

/**
 * A node whose meaning is set by kind: slots holds its references and counters its numbers, and
 * the layout of both differs per kind, so every cast in release and the constructor assumes the
 * slot types that kind's setup put there.
 */
public class Node2 {
   public Object[] slots;
   public short kind;
   public short flag;
   public short dirty;
   public int[] counters;

   /** Drops the references held in the slots, depending on the kind of node, and hands owned nodes back. */
   public void release() {
      // Each branch clears only the slots that kind owns; a kind not listed falls to default,
      // which removes this node from Pool and clears slot 3, so a new kind with other owned slots
      // needs its own branch.
      switch (kind) {
         case 0:
            {
               int paired;
               // Read before the loop below nulls the entries, because that loop needs to know
               // whether slot 3 held a partner at index 1 after slot 4's entries are gone.
               if (((Node2[]) slots[3])[1] != null) {
                  paired = 1;
               } else {
                  paired = 0;
               }
               // The partner at index 1 gets counter 2 zeroed and update(0, 0) while it is still
               // reachable; after the loop it is detached and nulled and can no longer be reached.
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
                  // Slot 3's entry is detached only when slot 4 has an entry at the same index, so
                  // the two arrays are handled as pairs by index.
                  if (((Node2[]) slots[4])[index] != null) {
                     Scene.detach(((Node2[]) slots[4])[index]);
                     ((Node2[]) slots[4])[index] = null;
                     if (paired != 0) {
                        Scene.detach(((Node2[]) slots[3])[index]);
                        ((Node2[]) slots[3])[index] = null;
                     }
                  }
               }
               slots[6] = null;
               // The cast to Node2 is checked even on null, so slot 2 must hold a Node2 or null,
               // or a ClassCastException is thrown before the null test.
               if ((Node2) slots[2] != null) {
                  Pool.recycle((Node2) slots[2]);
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
            // Unlike kind 0, slot 2 is recycled without a null test, so this kind expects slot 2
            // to be filled whenever it is released.
            Pool.recycle((Node2) slots[2]);
            slots[2] = null;
            return;
         case 6:
         case 35:
         case 115:
         case 169:
            Scene.dispose(this);
            return;
         case 9:
         case 178:
            // These kinds hold nothing that needs dropping, so release does nothing.
            return;
         case 20:
            {
               Holder first = (Holder) slots[1];
               // A holder with nonzero flags is freed as it stands; only one with flags zero has
               // its data and node dropped first, so its node is recycled only in that case.
               if (first.flags != 0) {
                  Pool.freeHolder(first);
               } else {
                  first.data = null;
                  if (first.node != null) {
                     Pool.recycle(first.node);
                     first.node = null;
                  }
                  Pool.freeHolder(first);
               }
               Holder second = (Holder) slots[2];
               if (second.flags != 0) {
                  Pool.freeHolder(second);
                  // Returning here skips the clearing below; first has already been handled, so
                  // both holders are always freed.
                  return;
               }
               second.data = null;
               if (second.node != null) {
                  Pool.recycle(second.node);
                  second.node = null;
               }
               Pool.freeHolder(second);
               return;
            }
         case 25:
            // Only the first 10 entries of slot 7 are released, and slot 15's entry is nulled
            // alongside, so slot 15 is indexed in step with slot 7 over that range.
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
            // Slot 8 is cleared over its whole length, but the array itself stays in slot 8.
            for (int index = 0; index < ((Node2[]) slots[8]).length; index++) {
               ((Node2[]) slots[8])[index] = null;
            }
            slots[9] = null;
            slots[11] = null;
            slots[12] = null;
            if ((Node2) slots[10] != null) {
               Pool.recycle((Node2) slots[10]);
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
               Pool.recycle((Node2) slots[5]);
               slots[5] = null;
            }
            return;
         case 33:
            // The node is detached and unlinked before its slots are cleared, so Scene and Pool
            // can still read those slots while they do it.
            Scene.detach(this);
            Pool.unlink(this);
            slots[8] = null;
            slots[17] = null;
            slots[16] = null;
            if ((Node2) slots[9] != null) {
               Scene.detach((Node2) slots[9]);
               slots[9] = null;
            }
            Pool.recycle((Node2) slots[14]);
            slots[14] = null;
            if ((Node2) slots[19] != null) {
               Pool.closeChild((Node2) slots[19]);
               slots[19] = null;
            }
            slots[21] = null;
            slots[22] = null;
            ((Node2) slots[5]).release();
            return;
         case 34:
            for (int index = 0; index < ((Cell[]) slots[1]).length; index++) {
               ((Cell[]) slots[1])[index] = null;
            }
            if ((Node2) slots[2] != null) {
               Pool.recycle((Node2) slots[2]);
            }
            slots[2] = null;
            slots[3] = null;
            slots[0] = null;
            return;
         case 36:
            if ((Node2) slots[1] != null) {
               Pool.closeChild((Node2) slots[1]);
               slots[1] = null;
            }
            if ((Node2) slots[2] != null) {
               // Pool.remove is passed null as its first argument here and in the other branches
               // that call it with a null first argument.
               Pool.remove((Node2) null, (Node2) slots[2]);
               slots[2] = null;
            }
            if ((Node2) slots[0] != null) {
               Pool.recycle((Node2) slots[0]);
               slots[0] = null;
            }
            return;
         case 40:
         case 43:
         case 155:
         case 184:
            Scene.disposeView(this);
            return;
         case 42:
            if ((Node2) slots[2] != null) {
               Pool.remove((Node2) null, (Node2) slots[2]);
            }
            slots[2] = null;
            slots[1] = null;
            if ((Node2) slots[0] != null) {
               Pool.recycle((Node2) slots[0]);
               slots[0] = null;
            }
            return;
         case 44:
            Scene.disposePanel(this);
            return;
         case 53:
         case 130:
            Scene.disposeView(this);
            return;
         case 64:
            slots[10] = null;
            slots[5] = null;
            slots[6] = null;
            slots[12] = null;
            if ((Node2) slots[11] != null) {
               Pool.closeChild((Node2) slots[11]);
               slots[11] = null;
            }
            if ((Node2) slots[13] != null) {
               Pool.remove((Node2) null, (Node2) slots[13]);
               slots[13] = null;
            }
            for (int index = 0; index < ((Sprite[]) slots[7]).length; index++) {
               ((Sprite[]) slots[7])[index] = null;
            }
            if ((Node2) slots[8] != null) {
               Pool.recycle((Node2) slots[8]);
               slots[8] = null;
            }
            return;
         case 69:
         case 154:
            slots[12] = null;
            Scene.dispose(this);
            return;
         case 71:
            Scene.dispose(this);
            return;
         case 73:
         case 77:
         case 82:
         case 121:
            slots[8] = null;
            Scene.disposePanel(this);
            return;
         case 74:
            slots[10] = null;
            Scene.disposeWindow(this);
            return;
         case 75:
            if ((Node2) slots[22] != null) {
               Scene.free(true, (Node2) slots[22]);
               slots[22] = null;
            }
            if ((Node2) slots[24] != null) {
               Scene.free(true, (Node2) slots[24]);
               slots[24] = null;
            }
            if ((Node2) slots[23] != null) {
               Scene.free(true, (Node2) slots[23]);
               slots[23] = null;
            }
            for (int index = 0; index < ((byte[][]) slots[10]).length; index++) {
               ((byte[][]) slots[10])[index] = null;
            }
            for (int index = 0; index < ((Frame[]) slots[15]).length; index++) {
               ((Frame[]) slots[15])[index] = null;
            }
            for (int index = 0; index < ((Sprite[]) slots[16]).length; index++) {
               ((Sprite[]) slots[16])[index] = null;
            }
            slots[14] = null;
            slots[29] = null;
            slots[25] = null;
            slots[13] = null;
            slots[20] = null;
            slots[21] = null;
            slots[18] = null;
            slots[26] = null;
            Scene.dispose(this);
            return;
         case 76:
            if ((Node2) slots[1] != null) {
               Node2 child = (Node2) slots[1];
               Scene.detach((Node2) child.slots[6]);
               Pool.restore(child, (Node2) child.slots[6]);
            }
            Scene.dispose(this);
            return;
         case 78:
            ((Node2) slots[0]).release();
            ((Node2) slots[1]).release();
            slots[2] = null;
            return;
         case 80:
            // Only the first counters[7] entries are cleared, so counters[7] must not exceed slot
            // 11's length; it is reset to 0 once the array is dropped.
            if ((Node2[]) slots[11] != null) {
               for (int index = 0; index < counters[7]; index++) {
                  ((Node2[]) slots[11])[index] = null;
               }
            }
            slots[11] = null;
            counters[7] = 0;
            Scene.dispose(this);
            return;
         case 90:
            ((Node2) slots[5]).release();
            Scene.detach(this);
            ((Node2) slots[8]).release();
            ((Node2) slots[6]).release();
            ((Node2) slots[12]).release();
            slots[13] = null;
            slots[11] = null;
            ((Link) slots[9]).target = null;
            slots[7] = null;
            if ((Node2) slots[10] != null) {
               Pool.recycle((Node2) slots[10]);
               slots[10] = null;
            }
            return;
         case 92:
            Pool.clearRef(null, (Node2) slots[16]);
            slots[19] = null;
            slots[22] = null;
            slots[24] = null;
            slots[16] = null;
            slots[15] = null;
            slots[21] = null;
            Pool.recycle((Node2) slots[18]);
            slots[18] = null;
            Pool.disposeLayout(this);
            return;
         case 96:
            Pool.disposeGroup(this);
            return;
         case 97:
            slots[8] = null;
            slots[15] = null;
            // Counter 7 is set to -1, not 0, before the arrays are cleared.
            counters[7] = -1;
            for (int index = 0; index < 5; index++) {
               // Slot 18 is nulled here for the first 5 released entries, then cleared over its
               // whole length below, so the first pass only keeps it paired with slot 12.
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
            Scene.dispose(this);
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
               Pool.recycle((Node2) slots[6]);
               slots[6] = null;
            }
            if ((Node2) slots[5] != null) {
               Pool.recycle((Node2) slots[5]);
               slots[5] = null;
            }
            return;
         case 104:
            Pool.detach((Node2) null, (Node2) slots[29]);
            slots[29] = null;
            Pool.clearRef(null, (Node2) slots[10]);
            slots[10] = null;
            Pool.clearRef(null, (Node2) slots[11]);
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
               Pool.closeChild((Node2) slots[31]);
               slots[31] = null;
            }
            slots[39] = null;
            slots[32] = null;
            if ((Node2) slots[13] != null) {
               Node2 child = (Node2) slots[13];
               // The child's slot 3 is dropped before it is unregistered under the key in its
               // counters[0], so that key must still be valid at this point.
               child.slots[3] = null;
               Scene.unregister(child.counters[0], child);
               slots[13] = null;
            }
            slots[15] = null;
            slots[36] = null;
            Pool.recycle((Node2) slots[23]);
            slots[23] = null;
            Pool.recycle((Node2) slots[22]);
            slots[22] = null;
            Scene.disposeWindow(this);
            return;
         case 105:
            for (int index = 0; index < ((Sprite[]) slots[1]).length; index++) {
               ((Sprite[]) slots[1])[index] = null;
            }
            if ((Node2) slots[2] != null) {
               Pool.recycle((Node2) slots[2]);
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
               Pool.closeChild((Node2) slots[11]);
               slots[11] = null;
            }
            Scene.disposeWindow(this);
            return;
         case 112:
            if ((Node2) slots[13] != null) {
               Pool.remove((Node2) null, (Node2) slots[13]);
               slots[13] = null;
            }
            slots[14] = null;
            if ((Node2) slots[11] != null) {
               Pool.recycle((Node2) slots[11]);
               slots[11] = null;
            }
            slots[15] = null;
            slots[8] = null;
            Scene.disposePanel(this);
            return;
         case 113:
            {
               // Reads slot 5 of the state of the current scene, not this node's, and releases the
               // first counters[3] item refs in it; each of those entries must be non-null.
               Node2 state = (Node2) Pool.stateOf(Scene.current()).slots[5];
               if (state != null) {
                  for (int index = 0; index < state.counters[3]; index++) {
                     Pool.releaseRef(((Item[]) state.slots[0])[index].ref);
                  }
               }
               slots[1] = null;
               if ((Node2) slots[0] != null) {
                  Pool.recycle((Node2) slots[0]);
                  slots[0] = null;
               }
               return;
            }
         case 114:
            {
               if ((Node2) slots[10] != null) {
                  // Close is signalled only when slot 10 is active and slot 9 is shown, and it
                  // happens before slot 10 is detached and released.
                  if (Scene.isActive((Node2) slots[10]) && Pool.isShown((Node2) slots[9])) {
                     Pool.notifyClose(false, this);
                  }
                  Scene.detach((Node2) slots[10]);
                  ((Node2) slots[10]).release();
                  Pool.remove((Node2) null, (Node2) slots[10]);
               }
               Pool.clearTimers(this);
               Pool.clearInput(this);
               Pool.clearAnimations(this);
               ((Node2) slots[17]).reset();
               if ((Handle) slots[14] != null) {
                  Pool.removeListener((Handle) slots[14], this);
                  slots[14] = null;
               }
               Pool.clearBindings(this);
               ((Node2) slots[8]).reset();
               slots[18] = null;
               // The target is resolved every time, even when slot 16 is null and it goes unused;
               // Pool.main() and its slot 10 must therefore be non-null.
               Node2 target = (Node2) ((Node2) Pool.main().slots[10]).slots[9];
               if ((Node2) slots[16] != null) {
                  Scene.clearFocus(target);
                  Pool.refresh(target);
                  Scene.unbind(null, target);
                  Pool.recycle((Node2) slots[16]);
               }
               Scene.disposeView(this);
               return;
            }
         case 116:
            {
               Node2 child = (Node2) slots[3];
               for (int index = 0; index < 5; index++) {
                  ((Sprite[]) child.slots[1])[index] = null;
               }
               child.slots[0] = null;
               for (int index = 0; index < 4; index++) {
                  ((Sprite[]) child.slots[2])[index] = null;
               }
               Pool.recycle((Node2) slots[5]);
               slots[5] = null;
               return;
            }
         case 124:
            slots[2] = null;
            for (int index = 0; index < 4; index++) {
               // The entries in slots 8 and 7 are released but left in their arrays, unlike most
               // other kinds.
               if (((Node2[]) slots[8])[index] != null) {
                  ((Node2[]) slots[8])[index].release();
               }
            }
            // The bound of 300 is fixed, so slot 7 must have at least 300 entries.
            for (int index = 0; index < 300; index++) {
               if (((Node2[]) slots[7])[index] != null) {
                  ((Node2[]) slots[7])[index].release();
               }
            }
            if ((Node2) slots[3] != null) {
               Pool.recycle((Node2) slots[3]);
               slots[3] = null;
            }
            slots[0] = null;
            for (int index = 0; index < ((Tile[]) slots[1]).length; index++) {
               ((Tile[]) slots[1])[index] = null;
            }
            if ((Node2) slots[6] != null) {
               // The key is taken once from slot 6; each entry's hash together with that key gives
               // its position in slot 5, so every entry must map inside slot 5's bounds.
               int key = Pool.keyOf((Node2) slots[6]);
               // walk the linked entries and recycle the node stored under each one
               for (ListNode entry = (ListNode) ((Node2) ((Node2) slots[6]).slots[7]).slots[0]; entry != null; entry = entry.next) {
                  int position = Pool.indexOf(key, Pool.hashOf(entry.value));
                  Node2 child = ((Node2[]) slots[5])[position];
                  ((Node2[]) slots[5])[position] = null;
                  Pool.recycle(child);
               }
            }
            slots[10] = null;
            if ((Node2) slots[4] != null) {
               Pool.recycle((Node2) slots[4]);
               slots[4] = null;
            }
            slots[6] = null;
            return;
         case 125:
            Scene.disposeWindow(this);
            return;
         case 127:
            if ((Node2) slots[0] != null) {
               Pool.recycle((Node2) slots[0]);
            }
            slots[1] = null;
            slots[0] = null;
            return;
         case 129:
            Scene.stop(this);
            Pool.disposeGroup(this);
            return;
         case 131:
            slots[0] = null;
            if ((Node2) slots[2] != null) {
               Pool.recycle((Node2) slots[2]);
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
            Pool.disposeGroup(this);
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
            Scene.disposeWindow(this);
            return;
         case 143:
            {
               Node2 root = Scene.root();
               int ownedByCurrent;
               // When the root's slot 7 is owned by the current scene nothing is released;
               // otherwise the owner of this node is released, and Scene.owner(this) must not
               // return null.
               if ((Node2) root.slots[7] != null && (Node2) root.slots[7] == Scene.owner(Scene.current())) {
                  ownedByCurrent = 1;
               } else {
                  ownedByCurrent = 0;
               }
               if (ownedByCurrent == 0) {
                  Scene.owner(this).release();
               }
               return;
            }
         case 144:
            // Slot 4 is zeroed in place rather than dropped, so the array allocated by the
            // constructor is kept.
            for (int index = 0; index < ((short[]) slots[4]).length; index++) {
               ((short[]) slots[4])[index] = 0;
            }
            if ((Node2) slots[1] != null) {
               Pool.recycle((Node2) slots[1]);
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
                  Pool.remove((Node2) null, other);
                  ((Node2[]) slots[2])[index] = null;
               }
            }
            return;
         case 146:
            Pool.disposeLayout(this);
            return;
         case 148:
            {
               Node2 child = (Node2) slots[0];
               Pool.detach((Node2) null, child);
               child.slots[6] = null;
               slots[1] = null;
               return;
            }
         case 149:
            slots[9] = null;
            slots[10] = null;
            Scene.disposeWindow(this);
            return;
         case 152:
            Pool.detach((Node2) null, (Node2) slots[27]);
            for (int index = 0; index < 24; index++) {
               if (((Node2[]) slots[17])[index] != null) {
                  ((Node2[]) slots[17])[index].release();
                  ((Node2[]) slots[17])[index] = null;
               }
            }
            for (int index = 0; index < 7; index++) {
               ((Sprite[]) slots[24])[index] = null;
            }
            // 4 groups of 3 rows: row index = 3*group + row (0..11), cell index = 2*rowIndex +
            // cell (0..23). With group 2 and row 1, for example, rowIndex is 7 and the cells are
            // 14 and 15. Pair and side indexes are 2*group + 0..1 (0..7), so slots 33 and 20 need
            // 12 entries, slots 32 and 17 need 24, and slots 19, 29 and 18 need 8.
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
            Pool.recycle((Node2) slots[25]);
            slots[25] = null;
            Pool.disposeLayout(this);
            return;
         case 156:
            slots[13] = null;
            slots[10] = null;
            Scene.disposeWindow(this);
            return;
         case 158:
            // A queued node is taken out of the registry vector and returns before slot 3 is
            // cleared; dirty is reset on both paths.
            if (Pool.isQueued(this)) {
               ((Vector) Scene.registry.slots[4]).removeElement(this);
               dirty = 0;
               return;
            }
            slots[3] = null;
            dirty = 0;
            return;
         case 172:
            Pool.stopAll(this);
            Pool.remove((Node2) null, this);
            slots[3] = null;
            return;
         case 175:
            ((Node2) slots[5]).release();
            return;
         case 177:
            ((Node2) slots[13]).release();
            // Slot 13 is released first and then removed from Pool, so it must be non-null.
            Pool.remove((Node2) null, (Node2) slots[13]);
            ((Node2) slots[14]).reset();
            for (int index = 0; index < ((Sprite[]) slots[10]).length; index++) {
               ((Sprite[]) slots[10])[index] = null;
            }
            Pool.recycle((Node2) slots[12]);
            slots[12] = null;
            slots[9] = null;
            Scene.disposeView(this);
            return;
         case 181:
            slots[0] = null;
            if ((Node2) slots[2] != null) {
               Pool.recycle((Node2) slots[2]);
               slots[2] = null;
            }
            return;
         default:
            Pool.remove((Node2) null, this);
            slots[3] = null;
            return;
      }
   }

   public Node2(int size, int flag) {
      // The flag picks the kind and its setup; any flag not tested here falls to kind 125 with the
      // default setup.
      if (flag != 23) {
         if (flag != 144) {
            if (flag != 105) {
               // Any of these six flags gets kind 146 with the screen setup, whichever of them was
               // passed.
               if (flag != 146 && flag != 92 && flag != 96 && flag != 152 && flag != 129 && flag != 133) {
                  Scene.init((short) 125, 9, 7, 2, this);
                  Scene.setupDefault(size, this);
                  return;
               }
               Scene.init((short) 146, 15, 8, 8, this);
               Scene.setupScreen(size, this);
               return;
            }
            Scene.init((short) 105, 3, 0, 1, this);
            slots[1] = null;
            // Counter 0 keeps size; the sprite array length comes from the pool capacity, not from
            // size.
            counters[0] = size;
            Sprite[] sprites = new Sprite[Pool.count(Pool.capacityOf(this))];
            slots[1] = sprites;
            return;
         }
         Scene.init((short) 144, 5, 0, 6, this);
         slots[4] = null;
         // Slot 4 is a short array of fixed length that release kind 144 zeroes and keeps, and
         // slots 2 and 3 are int arrays of equal fixed length.
         slots[4] = new short[14523];
         slots[2] = new int[454];
         slots[3] = new int[454];
         Grid grid = new Grid(this, 0);
         slots[0] = grid;
         // Counters 1 to 4 start at -1, and counter 5 holds size mixed with a fixed constant.
         counters[1] = -1;
         counters[2] = -1;
         counters[3] = -1;
         counters[4] = -1;
         int seed = Scene.mix(2195523, size);
         counters[5] = seed;
         return;
      }
      Scene.init((short) 23, 1, 0, 2, this);
      slots[0] = null;
      counters[0] = size;
      // size is used directly as the byte length, so a negative size throws
      // NegativeArraySizeException.
      slots[0] = new byte[size];
   }
}
