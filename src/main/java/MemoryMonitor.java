/*
 * A node that shows a measured value in a sidebar. Mode 0 probes free heap memory and mode 1
 * estimates a frame rate from the last five frame times; in other modes, timed updates go to
 * Node2. advance builds the target node once, and getParent reads element 0 of the target's first
 * slot. apply switches the parent's flag and adds or removes the sidebar's menu entry. Readings
 * are written as ShapeData to element 1 of that slot, and release removes the sidebar and drops
 * the target.
 */
import java.util.Vector;

public final class MemoryMonitor extends Node2
{
	public byte mode;

	public Node2 sidebar;
	public int color;

	public Node2 target;

	/**
	 * A ring buffer of the last five lapse values, created only in mode 1.
	 */
	public int[] samples;

	/**
	 * The next write position in samples; it wraps to 0.
	 */
	public int cursorIndex;

	/**
	 * The last value shown: bytes attained in mode 0, frames per second in mode 1. Mode 1 starts
	 * at -1, which no computed rate equals, so its first result is always written.
	 */
	public int sampleRate;
	public boolean active;

	public MemoryMonitor(int level)
	{
        super( 10 );

		mode = (byte) level;
		color = 0xE2;

		switch ( level )
		{
			case 0:
                sidebar = new Node2( 46 );
                BytecodeRewriter.attach( this, sidebar );

				sampleRate = -2;
				color = 0x5280A5;
				break;
			case 1:
                 sidebar = new Node2( 46 );
				BytecodeRewriter.attach(this, sidebar);

				samples = null;
				sampleRate = -1;
				color = 0x5200A4;

				samples = new int[5];
				break;
			case 2:
                 sidebar = new Node2( 46 );
				BytecodeRewriter.attach(this, sidebar);

				color = 0x5180A3;
				break;
			default:
                sidebar = new Node2( 46 );
				BytecodeRewriter.attach(this, sidebar);
				break;
		}
	}


	public final void release()
	{
		BytecodeRewriter.removeFromMenu( sidebar );

		if ( target != null )
		{
			// This runs while target is still set, because getParent returns null once target is
			// null.
			if (BytecodeRewriter.isPure( target ))
			{
				CommandDispatcher.walkNode( (Node2) null, getParent() );
			}
			CommandDispatcher.releaseChildren( target );
			target = null;
		}
	}

	/** walks the current node into the parent and reapplies the active state */
	public final void run2()
	{
		Node2 wrn = getParent();

        CommandDispatcher.walkNode(CommandDispatcher.getCurrentNode(), wrn);

		// Calling apply with the stored flag re-registers or removes the sidebar to match it.
		apply( active );
	}

	public final void apply(boolean v)
	{
		active = v;

		Node2 wrn = getParent();

		if (wrn != null)
		{
			BytecodeRewriter.setFlagValue( v, wrn );

			if (v)
			{
				// This is reached only when getParent found a parent, so target is set when update
				// dereferences it.
				update();

				wrn = getParent();

				if (wrn != null)
				{
					Node2 node = CommandDispatcher.getCurrentNode();

					// The current node is relinked after the parent through unlinkNode and
					// linkAfter only when its slots 2 and 3 differ.
					if (((Node2)node.slots[2]) != ((Node2) node.slots[3]))
					{
						BytecodeRewriter.unlinkNode(wrn, node);
						BytecodeRewriter.linkAfter(wrn, node);
					}
				}

				BytecodeRewriter.addToMenu( sidebar );
			}
			else
			{
				BytecodeRewriter.removeFromMenu( sidebar );
			}
		}
	}

	public final void update()
	{
		Node2 mn;

		switch ( mode )
		{
			case 0:
				System.gc();

				// probe free memory by allocating blocks until allocation fails
				boolean reached = false;
				int attainedOctets = 0;
				// Blocks start at 1 MiB and halve after each failure; the probe stops when a block
				// of 1024 bytes or less fails. Example, ignoring allocation overhead: with 2.5 MiB
				// free, two 1 MiB blocks and one 512 KiB block succeed, so 2.5 MiB is attained.
				int load = 1024 * 1024;

				Vector tmpList = new Vector( 1000, 1000 );

				while (! reached)
				{
					try
					{
						tmpList.addElement( new byte[load] );
						attainedOctets += load;
					}
					catch (OutOfMemoryError e)
					{
						if (load <= 1024)
						{
							reached = true;
							// Dropping the list before gc lets every probe block be reclaimed;
							// continue then leaves the loop because reached is set.
							tmpList = null;

							System.gc();
							continue;
						}

						load >>= 1;
					}
				}

				sampleRate = attainedOctets;

				// The result goes to element 1 of the target's first slot, the same place mode 1
				// writes to.
				mn = (Node2) CommandDispatcher.takeElement(1, ((Node2) target.slots[0]));
				BytecodeRewriter.applyInput(new ShapeData(sampleRate, 1), mn);

				break;
			case 1:
				sampleRate = -1;
				// A lapse of 0 records a zero sample, and because sampleRate was reset to -1, the
				// displayed value is always rewritten.
				update(0, 0);
				break;
			default:
				break;
		}
	}

	public final Node2 getParent()
	{
		Node2 wrn = null;

		if (target != null && BytecodeRewriter.isPure(target))
		{
			wrn = (Node2) CommandDispatcher.takeElement( 0, ((Node2) target.slots[0]) );
		}

		return wrn;
	}

	public final void advance()
	{
		if ( target == null )
		{
			target = CommandDispatcher.buildNode( color );
		}
	}

	public final void update(int currentTime, int lapse)
	{
		switch ( mode )
		{
			case 0:
				break;
			default:
				super.update(currentTime, lapse);
				break;
			case 1:
			{
				// Stores this frame's lapse, overwriting the oldest of the five samples.
				samples[cursorIndex++] = lapse;

				if (cursorIndex == samples.length)
				{
					cursorIndex = 0;
				}

				int sum = 0;

				for ( int aLoop = 0; aLoop < samples.length; aLoop++ )
				{
					sum += samples[ aLoop ];
				}

				ShapeData shape = null;

				if (sum > 16)
				{
					// The rate is about 5000 / sum, five frames times 1000 ms. Example: five 20 ms
					// frames sum to 100, so 1280000 / 1600 = 800, and 800 >> 4 = 50.
					int e = ( ( ( 5000 * 16 ) << 4 ) / ( sum << 4 ) ) >> 4;

					if (e != sampleRate)
					{
						sampleRate = e;
						shape = new ShapeData(e, 1);
					}
				}
				else
				{
					// A total of 16 ms or less, including all-zero samples, skips the division;
					// the display instead gets a shape built from ">" and 0x3C, written only once.
					if (sampleRate != 0x3C)
					{
						sampleRate = 0x3C;
						shape = BytecodeRewriter.toNullTerminated( ">" );

						BytecodeRewriter.copyTo( new ShapeData( 0x3C, 1), shape);
					}
				}

				// Only a changed reading is written, so a steady rate causes no display update.
				if (shape != null) {
					Node2 wrn = (Node2) CommandDispatcher.takeElement(1, ((Node2) target.slots[0]));
					BytecodeRewriter.applyInput(shape, wrn);
				}
			} break;
		}
	}
}
