/**
 * Holds the numeric state of one game entity. Both constructors store the difficulty argument in
 * level and set the same defaults. The one without a node also takes its owner from slot 4 of the
 * active view and its position from the cursor, then snaps itself.
 */
public final class Config
{
	public int timer, progress, pixelX, pixelY;
	public byte state, previousState, step;
	public Node2 target, source, info;
	public Object path;
	public short primary, secondary;
	public int speed;
	public int score;
	public int maxValue;
	public int timeLimit;
	public byte lives;
	public byte level;
	public byte mode;
	public byte difficulty;

	public Node2 owner;
	public Descriptor config;


	public Config(Node2 node, int difficulty)
	{
		this.level = (byte) difficulty;

		owner = node;
		timeLimit = 0x21;
		speed = 0x13;
		lives = 5;
		maxValue = 0x1F4;
		mode = 0;
	}

	public Config(int difficulty)
	{
		this.level = (byte) difficulty;

		owner = (Node2) BytecodeRewriter.getActiveView().slots[ 4 ];
		timeLimit = 0x21;
		speed = 0x13;
		lives = 5;
		maxValue = 0x1F4;
		mode = 0;

		this.difficulty = 5;


		Config item = BytecodeRewriter.getCursor();
		// This overwrites the defaults set above, so timeLimit and speed end up as the cursor's
		// tile coordinates.
		this.timeLimit = CommandDispatcher.getTileX( item );
		this.speed = CommandDispatcher.getTileY( item );

		CommandDispatcher.snapToNearest(this);
	}
}
