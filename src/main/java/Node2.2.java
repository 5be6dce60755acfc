// Builds a node whose slot layout and children depend on kind.
public class Node2 {
  
  public Object[] slots;
  public short[] flags;
  public int[] counters;
  public short flag;
  public short dirty;
  
  /**
   * Builds this node for the given kind: each case sizes the arrays, runs one setup routine, then
   * fills fixed slots with children. bumpFlag and param are only forwarded to that routine.
   */
  public Node2(int bumpFlag, int param, int kind) {
    switch (kind) {
      // Any kind with no case of its own is built like 0x35, but stored as 0x2B.
      default:
        NodeInit.initArrays((short)0x2B, 8, 0, 6, this);
        NodeLinks.place(bumpFlag, param, this);
        break;
      
      case 0x35:
        NodeInit.initArrays((short)0x35, 8, 0, 6, this);
        NodeLinks.place(bumpFlag, param, this);
        break;
      
      // These four kinds share one layout, stored under kind 0x73. The original kind is not kept.
      case 0x45:
      case 0x4B:
      case 0x73:
      case 0x9A:
        NodeInit.initArrays((short)0x73, 10, 0, 7, this);
        NodeInit.setup(bumpFlag, param, this);
        break;
      
      case 0x82:
        NodeInit.initArrays((short)0x82, 8, 0, 6, this);
        NodeInit.setupCompact(bumpFlag, param, this);
        break;
      
      case 0x47:
        NodeInit.initArrays((short)0x47, 10, 0, 7, this);
        NodeInit.setup(bumpFlag, param, this);
        break;
      
      case 0x2C:
        NodeInit.initArrays((short)0x2C, 8, 0, 6, this);
        NodeInit.setupCompact(bumpFlag, param, this);
        // Only kinds that use setupCompact set flag to 1, along with 0xA9 when its mode is 12.
        flag = 1;
        break;
      
      case 0x72:
        NodeInit.initArrays((short)0x72, 19, 2, 11, this);
        NodeLinks.place(bumpFlag, param, this);
        {
          Node2 operand = NodeLinks.root();
          
          // Takes the child at slot 5 of the root's slot 10 and shares it, without copying. This
          // throws if the root's slot 10 is null or not a Node2.
          Node2 child = (Node2)((Node2)operand.slots[10]).slots[5];
          slots[9] = child;
          Node2 child2 = new Node2(this, 0x5A);
          slots[10] = child2;
          Node2 child3 = new Node2(this, 0xA3);
          slots[8] = child3;
          Node2 child4 = new Node2(0xA8);
          slots[17] = child4;
        }
        // These counter writes come after place() and would overwrite anything it stored at the
        // same indices, so they need the counters array sized 11 by initArrays.
        counters[6] = 1;
        flags[1] = 0;
        counters[9] = 0;
        counters[10] = -1;
        counters[7] = 0;
        counters[8] = -1;
        counters[5] = 4;
        break;
      
      case 0x79:
        NodeInit.initArrays((short)0x79, 11, 0, 6, this);
        NodeInit.setupCompact(bumpFlag, param, this);
        flag = 1;
        {
          Node2 child = new Node2(true, true);
          slots[10] = child;
          NodeLinks.link((Node2)slots[10], this);
        }
        {
          boolean wide = false;
          Node2 child = new Node2(wide, 0);
          slots[9] = child;
          NodeLinks.link((Node2)slots[9], this);
        }
        break;
      
      case 0x70:
        NodeInit.initArrays((short)0x70, 16, 0, 7, this);
        NodeInit.setupCompact(bumpFlag, param, this);
        flag = 1;
        {
          boolean wide = false;
          Node2 child = new Node2(wide, 0);
          slots[9] = child;
          Node2 child2 = new Node2(0x94);
          slots[10] = child2;
          Node2 child3 = new Node2(true, true);
          slots[12] = child3;
          // Linking waits until all three children are stored, so every link reads a filled slot.
          NodeLinks.link((Node2)slots[9], this);
          NodeLinks.link((Node2)slots[10], this);
          NodeLinks.link((Node2)slots[12], this);
        }
        break;
      
      case 0x61:
        NodeInit.initArrays((short)0x61, 19, 1, 8, this);
        NodeInit.setup(bumpFlag, param, this);
        slots[14] = null;
        slots[13] = null;
        slots[12] = null;
        slots[18] = null;
        slots[17] = null;
        // The clears above are overwritten right away for slots 12, 13, 14, 17 and 18. Only slot
        // 13's Cell array is left with null entries, because the loop below fills slot 14 alone.
        slots[14] = new Cell[6];
        slots[13] = new Cell[6];
        counters[7] = -1;
        slots[12] = new Node2[5];
        slots[18] = new Node2[5];
        slots[17] = new Node2[7];
        Node2 cmp = new Node2(true, true);
        slots[16] = cmp;
        Node2 nested = new Node2(0);
        slots[10] = nested;
        // Each pass reads slot 14 again, so it must stay a Cell[6] during the loop or the cast or
        // index fails.
        for (int k = 0; k < 6; k++) {
          Cell[] row = (Cell[])slots[14];
          row[k] = new Cell(1);
        }
        NodeLinks.link((Node2)slots[16], this);
        NodeLinks.link((Node2)slots[10], this);
        break;
      
      case 0x4D:
      // Kind 0x4D is stored as 0x49.
      case 0x49:
        NodeInit.initArrays((short)0x49, 9, 0, 6, this);
        NodeInit.setupCompact(bumpFlag, param, this);
        flag = 1;
        break;
      
      case 0x50:
        NodeInit.initArrays((short)0x50, 15, 1, 9, this);
        NodeInit.setup(bumpFlag, param, this);
        slots[11] = null;
        {
          Node2 child = new Node2(true, true);
          slots[14] = child;
          NodeLinks.link((Node2)slots[14], this);
        }
        {
          boolean wide = false;
          Node2 child = new Node2(wide, 0);
          slots[10] = child;
          NodeLinks.link((Node2)slots[10], this);
        }
        break;
      
      case 0xA9:
        NodeInit.initArrays((short)0xA9, 12, 0, 7, this);
        NodeInit.setup(bumpFlag, param, this);
        {
          Node2 child = new Node2(false, true);
          slots[11] = child;
          NodeLinks.link((Node2)slots[11], this);
        }
        // The optional child in slot 10 exists exactly when flag ends up 1, because both read the
        // same mode test. Keep the two tests in step.
        if (NodeLinks.modeOf(this) == 12) {
          {
            boolean wide = false;
            Node2 child = new Node2(wide, 0);
            slots[10] = child;
            NodeLinks.link((Node2)slots[10], this);
          }
        }
        flag = (short)(NodeLinks.modeOf(this) == 12 ? 1 : 0);
        break;
      
      case 0xB1:
        NodeInit.initArrays((short)0xB1, 15, 0, 6, this);
        NodeLinks.place(bumpFlag, param, this);
        {
          slots[10] = null;
          Node2 operand = NodeLinks.root();
          
          Node2 child2 = (Node2)((Node2)operand.slots[10]).slots[5];
          slots[8] = child2;
          Node2 child3 = new Node2(0x21);
          slots[13] = child3;
          Node2 child4 = new Node2(0xA8);
          slots[14] = child4;
        }
        {
          // Slot 10 was cleared above and is now a Cell array, so readers must not expect a Node2
          // here.
          Cell[] arr = new Cell[3];
          slots[10] = arr;
        }
        counters[5] = 4;
        break;
      
      case 0x4C:
        NodeInit.initArrays((short)0x4C, 13, 0, 7, this);
        NodeInit.setup(bumpFlag, param, this);
        {
          Node2 child = new Node2(false, true);
          slots[12] = child;
          NodeLinks.link((Node2)slots[12], this);
        }
        {
          // The new child's width follows the dirty value of NodeInit.current(), read at this
          // moment: wide only when dirty is 0.
          boolean wide = (NodeInit.current().dirty == 0);
          Node2 child = new Node2(wide, 0);
          slots[11] = child;
          NodeLinks.link((Node2)slots[11], this);
        }
        {
          Node2 child = new Node2(36);
          slots[10] = child;
          NodeLinks.link((Node2)slots[10], this);
        }
        break;
      
      case 0x06:
        NodeInit.initArrays((short)0x06, 11, 0, 7, this);
        NodeInit.setup(bumpFlag, param, this);
        {
          Node2 child = new Node2(true, true);
          slots[10] = child;
          NodeLinks.link((Node2)slots[10], this);
        }
        break;
      
      case 0x23:
        NodeInit.initArrays((short)0x23, 12, 0, 7, this);
        NodeInit.setup(bumpFlag, param, this);
        {
          Node2 child = new Node2(true, true);
          slots[11] = child;
          NodeLinks.link((Node2)slots[11], this);
        }
        {
          boolean wide = false;
          Node2 child = new Node2(wide, 0);
          slots[10] = child;
          NodeLinks.link((Node2)slots[10], this);
        }
        break;
      
      case 0x52:
        NodeInit.initArrays((short)0x52, 11, 0, 6, this);
        NodeInit.setupCompact(bumpFlag, param, this);
        flag = 1;
        {
          Node2 child = new Node2(true, true);
          slots[10] = child;
          NodeLinks.link((Node2)slots[10], this);
        }
        {
          boolean wide = false;
          Node2 child = new Node2(wide, 0);
          slots[9] = child;
          NodeLinks.link((Node2)slots[9], this);
        }
        break;
      
    }
  }
}
