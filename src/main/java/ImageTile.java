import javax.microedition.lcdui.Image;

public final class ImageTile extends Layer
{
	public short width, height;
	public byte kind;

	public Layer layer;
	public Image image;


	/** Returns the image held by this tile. */
	public final Image getImage()
	{
		return image;
	}

	public ImageTile(int k)
	{
		super( 1 );
		kind = (byte) k;

		switch (kind)
		{
		}
	}
}
