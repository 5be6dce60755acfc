/*
 * Base class for drawable surfaces and for the screen context used by paint. The int-array
 * constructor sets up the dirty-region state: three-slot arrays for rectangle edges and areas, a
 * clipData copy of params, bounds of params[0] by params[1], and the merge tolerance. The int
 * constructor leaves all of that unset, so only layers built from params can take part in
 * dirty-region painting.
 */
import javax.microedition.lcdui.Image;

public abstract class Layer
{
	public short column, row;
	public short[] dirtyWidth;

	/**
	 * This is the merge tolerance, in pixels of area, that paint uses when joining rectangles; it
	 * is set to params[0].
	 */
	public int count;

	public boolean visible;

	public boolean dirtyFlag;

	public short[] dirtyTop;

	public short clipTop;

	public short clipLeft;

	public short clipW;

	public int[] clipData;

	public int[] rowSpans;

	public short[] dirtyLeft;

	public short[] dirtyHeight;

	/**
	 * index is -1 when no rectangle walk is in progress.
	 */
	public int index;

	/***
	 * Number of dirty rectangles in use.
	 */
	public int area;

	/**
	 * bounds is read once by the canvas on its first paint.
	 */
	public short[] bounds;

	public short originX;
	public short originY;
	public short clipH;
	public byte[] bytes;


	// layer kinds that lack one of these operations fail when it is called

	public void fillColorRect(short left, short top, short width, short height, int r, int g, int b)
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

	public void drawSlot(int index, Layer target, short x, short y)
	{
		throw new Error();
	}

	public void drawImage(final Layer source, int x, int y, int sourceX, int sourceY, int width, int height, byte transform)
	{
		throw new Error();
	}

	public void drawFull(int index, Layer target, short x, short y, short width, short height, boolean repeatX, boolean repeatY)
	{
		throw new Error();
	}

	public Image getImage()
	{
		throw new Error();
	}


	public Layer(int length)
	{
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
		// Only three rectangles fit; nothing here grows these arrays.
		dirtyLeft = new short[ 3 ];
		dirtyTop = new short[ 3 ];
		dirtyWidth = new short[ 3 ];
		dirtyHeight = new short[ 3 ];

		rowSpans = new int[ 3 ];
		index = -1;

		dirtyFlag = true;

		// clipData keeps the first three params, such as 240, 320 and 24 for the context built in
		// startGame.
		clipData = ( new int[] { params[ 0 ], params[ 1 ], params[ 2 ] } );

		bounds = CommandDispatcher.makeBounds( (short) 0, (short) 0, (short) params[ 0 ], (short) params[ 1 ] );
		count = params[ 0 ];
	}

	public void applyClip()
	{

	}
}
