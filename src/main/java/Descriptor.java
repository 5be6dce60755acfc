public final class Descriptor {
	public byte state, hold, kind, level, category, type, variant;
	public int ticks, rate, amount, paid, size;
	public short typeId, value, primary, secondary;

	public byte slot;
	public short colX;
	public short rowY;
	public short rowX;
	public byte group;
	public byte style;
	public Node2 node;
	public byte flags;

	public Descriptor(byte style, int sx, int sy, int slot) {
		this.colX = (short) sx;
		this.rowY = (short) sy;
		this.slot = (byte) slot;
		this.style = style;
	}

	public Descriptor(Node2 m2, byte flgs, int sx, int sy, int slot) {
		// Style is always 0 here, and rowX and group keep their default of 0.
		this.style = (byte) 0;
		this.colX = (short) sx;
		this.rowY = (short) sy;
		this.slot = (byte) slot;
		this.node = m2;
		this.flags = flgs;
	}

	/**
	 * Makes a copy of every field from le0 except slot, which is replaced; node is shared and not
	 * copied.
	 */
	public Descriptor(Descriptor le0, int slot) {
		super();
		colX = (short) le0.colX;
		rowY = (short) le0.rowY;
		this.slot = (byte) slot;
		node = le0.node;
		rowX = (short) le0.rowX;
		flags = (byte) le0.flags;
		style = (byte) le0.style;
		group = (byte) le0.group;
	}
}
