public final class SpriteSet extends Layer
{
	/***
	 * Eight entries per sprite:
	 * [0..3] - passed on to the draw routines
	 * [4,5]  - offset added to the drawing position
	 * [6,7]  - returned by getSlotX and getSlotY
	 */
	public short[] data;

	/***
	 * Layer passed on to the draw routines.
	 */
	public Layer parent;

	public SpriteSet()
	{
		super( 2 );
	}

	public final short getSlotX(int index)
	{
		// Each sprite uses 8 shorts, so index << 3 is its base; sprite 2 uses data[16..23].
		return data[ ( index << 3 ) + 6 ];
	}

	public final short getSlotY(int index)
	{
		return data[ ( index << 3 ) + 7 ];
	}

	public final int getCount()
	{
		// A trailing partial group of fewer than 8 shorts is not counted.
		return data.length >> 3;
	}

	public final void drawSlot(int index, Layer target, final short x, final short y)
	{
		drawFull( index, target, x, y, (short) 0, (short) 0, false, false );
	}

	public final void drawFull(int index, Layer target, short x, short y, short width, short height, boolean repeatX, boolean repeatY)
	{
		index = index << 3;

		final short left = (short) (x + data[ index + 4 ]);
		final short top = (short) (y + data[ index + 5 ]);

		// The tiled path gets the offset back as left - x, and the clipped path gets the
		// offset position.
		if (repeatX || repeatY)
		{
			CommandDispatcher.drawTiled(parent, data[ index + 6 ], data[ index + 7 ], (short) (left - x), (short) (top - y), data[ index ], data[ index + 1 ], data[ index + 2 ], data[ index + 3 ], x, y, width, height, target);
		}
		else
		{
			CommandDispatcher.drawClipped(parent, left, top, data[ index ], data[ index + 1 ], data[ index + 2 ], data[ index + 3 ], target);
		}
	}
}
