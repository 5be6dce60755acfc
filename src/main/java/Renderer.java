import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer extends Layer
{
	public Graphics graphics;



	/**
	 * The rectangle is offset by maxY and yLimit, then intersected with the layer clip. halfWidth
	 * and halfHeight are the right and bottom edges.
	 */
	public final void fillColorRect(short left, short top, short width, short height, int r, int g, int b)
	{
		graphics.setColor(r, g, b);

		left += maxY;
		top += yLimit;

		short x1 = left, y1 = top;
		int x2 = heights + clipW, y2 = clipH + maxX;
		final int halfWidth = left + width, halfHeight = top + height;

		if (heights > left)
		{
			x1 = heights;
		}
		if (clipH > top)
		{
			y1 = clipH;
		}

		if (x2 > halfWidth)
		{
			x2 = halfWidth;
		}
		if (y2 > halfHeight)
		{
			y2 = halfHeight;
		}
		graphics.setClip(x1, y1, (short) (x2 - x1), (short) (y2 - y1));
		graphics.fillRect(x1, y1, (short) (x2 - x1), (short) (y2 - y1));

	}

	public final void applyClip()
	{
		graphics.setClip(heights, clipH, clipW, maxX);
	}

	public Renderer(int[] clipArray)
	{
		super(clipArray, 0);
	}


	public final void drawImage(final Layer rq, int x1, int y1, int x2, int y2, int width, int height, byte modification)
	{
		final Image image = rq.getImage();

		// Clips to the destination. Case 0 shifts the whole image so that source (x2,y2) lands at
		// (x1,y1). Other values go to drawRegion as its transform.
		graphics.setClip(x1, y1, width, height);
		switch (modification)
		{
			case 0:
				graphics.drawImage(image, x1 - x2, y1 - y2, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				graphics.drawRegion(image, x2, y2, width, height, modification, x1, y1, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}
}
