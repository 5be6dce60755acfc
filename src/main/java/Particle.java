/**
 * Holds position, velocity and timing for one moving entity. Both constructors start from
 * resetTransition. The parented one then zeroes energy and velocityX, sets velocityY and calls
 * resetScale; kind 1 of the other constructor sets a larger velocityY.
 */
public final class Particle
{
	public byte kind;

	public int timer;

	public int angle;

	public int level;

	public int posX, posY;

    public int velocityX;
    public int velocityY;

	public int speed;

	public int width;

	public int height;

	public int score;

	public byte flags;
	public int energy;
	public int life;
	public Node2 parent;
	public Node2 owner;


	public Particle(Node2 target, int type)
	{
		kind = (byte) type;

		BytecodeRewriter.resetTransition(this);
		parent = target;

		energy = 0x0;
		velocityX = 0x0;
		// Set after resetTransition and resetScale is called afterwards, so whatever
		// resetTransition sets is overridden here.
		velocityY = 0x4CCD;

		CommandDispatcher.resetScale( this );
	}

	public Particle(int type)
	{
		kind = (byte) type;

		switch (type)
		{
			case 1:
				BytecodeRewriter.resetTransition( this );
				// This overrides whatever resetTransition left in velocityY.
				velocityY = 0x8000;
				break;
			default:
				BytecodeRewriter.resetTransition( this );
				break;
		}
	}
}
