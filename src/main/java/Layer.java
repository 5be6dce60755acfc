import javax.microedition.lcdui.Image;

public abstract class Layer
{
	public short column, row;
	public short[] xs;

	public int count;

	public boolean visible;

	public boolean dirtyFlag;

	public short[] widths;

	public short clipH;

	public short heights;

	public short clipW;

	public int[] clipData;

	public int[] rowSpans;

	public short[] tops;

	public short[] lefts;

	public int index;

	/***
	 * Number of dirty rectangles in use.
	 */
	public int area;

	public short[] bounds;

	public short maxY;
	public short yLimit;
	public short maxX;
	public byte[] bytes;


	// layer kinds that lack one of these operations fail when it is called

	public void fillColorRect(short x, short y, short size, short shift, int textColor, int numPrimes, int lineNo)
	{
		throw new Error();
	}

	public short getSlotX(int i)
	{
		throw new Error();
	}

	public short getSlotY(int i)
	{
		throw new Error();
	}

	public int getCount()
	{
		throw new Error();
	}

	public void drawSlot(int i, Layer sesh, short screenWidth, short dmg)
	{
		throw new Error();
	}

	public void drawImage(final Layer rq, int x1, int y1, int x2, int y2, int width, int height, byte modification)
	{
		throw new Error();
	}

	public void drawFull(int initialX, Layer pSrc, short tLeft, short tWidth, short x, short y, boolean topIsMirrored, boolean bottomIsMirrored)
	{
		throw new Error();
	}

	public Image getImage()
	{
		throw new Error();
	}


	public Layer(int length)
	{
		// The int constructor leaves the dirty-rectangle arrays null; only the int[] form below
		// can back a renderer.
		switch ( length )
		{
			default:
			case 0:
			case 1:
				bytes = null;
				break;
			case 2:
				break;
		}
	}

	public Layer(int[] params, int size)
	{
		// There is room for three dirty rectangles.
		tops = new short[ 3 ];
		widths = new short[ 3 ];
		xs = new short[ 3 ];
		lefts = new short[ 3 ];

		rowSpans = new int[ 3 ];
		// -1 means no paint is walking the rectangles.
		index = -1;

		dirtyFlag = true;

		clipData = ( new int[] { params[ 0 ], params[ 1 ], params[ 2 ] } );

		bounds = CommandDispatcher.makeBounds( (short) 0, (short) 0, (short) params[ 0 ], (short) params[ 1 ] );
		// params[0], the screen width, doubles as the merge threshold in paint.
		count = params[ 0 ];
	}

	public void applyClip()
	{

	}
}
