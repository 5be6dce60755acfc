/**
 * Holds a flags byte and either a short array filled by CommandDispatcher.initShapeArrays or an
 * int array sized by the caller. The number-taking constructors fill a 16-element buffer with
 * computeFillLength. They then pass initShapeArrays the returned length as the start and 0x10 -
 * length as the count. The copying constructors take either a zero-terminated prefix or a given
 * range. equals compares contents only for flags 1 objects whose flags chain through byteBuffer
 * reaches 1.
 */
public final class ShapeData
{
	public byte flags;

	public int count;

	public short[] shorts;


	public ShapeData(int bits, int size)
	{
		flags = (byte) size;

		short[] container = new short[ 0x10 ];
		int length = CommandDispatcher.computeFillLength( container, bits );

		// Example: if computeFillLength returns 13, elements 13 to 15 of the buffer are used, a
		// count of 3.
		CommandDispatcher.initShapeArrays( container, length, 0x10 - length, this );
	}


	public int[] ints;

	public int size;

	public ShapeData(int length, int elements, int size)
	{
		flags = (byte) size;
		ints = null;
		this.size = elements;

		// A length of 0 leaves ints null instead of allocating an empty array.
		if (length != 0)
		{
			ints = new int[ length ];
		}
	}

	public ShapeData(byte capacity, int size)
	{
		flags = (byte) size;

		short[] container = new short[ 0x10 ];
		int length = CommandDispatcher.computeFillLength( container, capacity );

		CommandDispatcher.initShapeArrays( container, length, 0x10 - length, this );
	}

	public ShapeData(int size)
	{
		flags = (byte) size;

		switch (size)
		{
			default:
				ints = null;
				this.size = 0x20;
				break;
			case 1:
				// With flags 1 the shape is initialized from an empty range of a one-element
				// array.
				CommandDispatcher.initShapeArrays(new short[] {0x0}, 0, 0, this);
				break;
		}
	}

	public ShapeData(ShapeData src, int startIndex, int count, int size)
	{
		flags = (byte) size;
		CommandDispatcher.initShapeArrays( src.shorts, startIndex, count, this );
	}

	public ShapeData(ShapeData src, int size)
	{
		flags = (byte) size;
		// Only the part of src.shorts before the length that zeroTerminatedLength reports is
		// copied.
		CommandDispatcher.initShapeArrays( src.shorts, 0, CommandDispatcher.zeroTerminatedLength( src.shorts ), this );
	}

	public ShapeData(short[] elements, int size)
	{
		flags = (byte) size;
		CommandDispatcher.initShapeArrays( elements, 0, CommandDispatcher.zeroTerminatedLength( elements ), this );
	}

	public ShapeData(short capacity, int size)
	{
		flags = (byte) size;

		short[] container = new short[ 0x10 ];
		int length = CommandDispatcher.computeFillLength( container, capacity );

		CommandDispatcher.initShapeArrays( container, length, 0x10 - length, this );
	}

	public final boolean equals(Object obj)
	{
		switch ( flags )
		{
			default:
				// Any other flags value falls back to Object identity.
				return super.equals(obj);
			case 1:
				if ( obj instanceof ShapeData )
				{
					// follow the kind chain until it reaches 1 (comparable) or -1 (not comparable)
					for ( byte b = ( (ShapeData) obj ).flags; true; b = BytecodeRewriter.byteBuffer[ b ] )
					{
						switch ( b )
						{
							default:
								break;
							case -1:
								return false;
						}

						// Contents are compared with sameContent only once the chain reaches 1;
						// the starting flags value counts, so another flags-1 object is compared
						// at once.
						if ( b == 1 )
						{
							return CommandDispatcher.sameContent( (ShapeData) obj, this );
						}
					}
				}
				else
				{
					// An argument that is not a ShapeData, including null, is never equal.
					return false;
				}
		}
	}
}
