import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer extends Layer
{
	public Graphics graphics;



	/**
	 * The rectangle is offset by originX and originY, then intersected with the layer clip.
	 */
	public final void fillColorRect(short left, short top, short width, short height, int r, int g, int b)
	{
		graphics.setColor(r, g, b);

		left += originX;
		top += originY;

		short x1 = left, y1 = top;
		int x2 = clipLeft + clipW, y2 = clipTop + clipH;
		final int right = left + width, bottom = top + height;

		if (clipLeft > left)
		{
			x1 = clipLeft;
		}
		if (clipTop > top)
		{
			y1 = clipTop;
		}

		if (x2 > right)
		{
			x2 = right;
		}
		if (y2 > bottom)
		{
			y2 = bottom;
		}
		graphics.setClip(x1, y1, (short) (x2 - x1), (short) (y2 - y1));
		graphics.fillRect(x1, y1, (short) (x2 - x1), (short) (y2 - y1));

	}

	public final void applyClip()
	{
		graphics.setClip(clipLeft, clipTop, clipW, clipH);
	}

	public Renderer(int[] clipArray)
	{
		super(clipArray, 0);
	}


	public final void drawImage(final Layer source, int x, int y, int sourceX, int sourceY, int width, int height, byte transform)
	{
		final Image image = source.getImage();

		// Clips to the destination. Case 0 shifts the whole image so that (sourceX,sourceY) lands at
		// (x,y). Other values go to drawRegion as its transform.
		graphics.setClip(x, y, width, height);
		switch (transform)
		{
			case 0:
				graphics.drawImage(image, x - sourceX, y - sourceY, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				graphics.drawRegion(image, sourceX, sourceY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}
}
