/*
 * An actor that never acts or draws, whose think tests level conditions and reports true once they
 * hold. The first set, vitals 19 to 26, needs every enabled check to pass: a tick counter within a
 * range and the live counts of three actor groups within ranges. When it fails, the second set,
 * vitals 28 to 35, fires if the player has flag 8192 or any one enabled check passes. A -1
 * threshold disables a check, and triggerState records which set fired.
 */
package unnamed;

import game.CGame;

public final class Trigger extends Actor
{
	/**
	 * 1 after the first set fired, -1 after the second, 0 otherwise; shared by every Trigger and
	 * reset at each think.
	 */
	private static byte triggerState;
	
	public Trigger()
	{
	}
	
	@Override
	public final void initState()
	{
		// Copies condition data from attrs into vitals 14 to 35. Two entries are rescaled as
		// attrs*60000/tickDelay and truncated to short, so 2 with tickDelay 100 gives 1200.
		this.vitals = new short[37];
		this.vitals[14] = this.attrs[15];
		this.vitals[15] = this.attrs[16];
		this.vitals[16] = this.attrs[17];
		this.vitals[17] = this.attrs[18];
		this.vitals[18] = 0;
		this.vitals[19] = this.attrs[19];
		this.vitals[20] = (short) (this.attrs[20] * 60000 / CGame.tickDelay);
		this.vitals[21] = this.attrs[21];
		this.vitals[22] = this.attrs[22];
		this.vitals[23] = this.attrs[23];
		this.vitals[24] = this.attrs[24];
		this.vitals[25] = this.attrs[25];
		this.vitals[26] = this.attrs[26];
		this.vitals[27] = 0;
		this.vitals[28] = this.attrs[27];
		this.vitals[29] = (short) (this.attrs[28] * 60000 / CGame.tickDelay);
		this.vitals[30] = this.attrs[29];
		this.vitals[31] = this.attrs[30];
		this.vitals[32] = this.attrs[31];
		this.vitals[33] = this.attrs[32];
		this.vitals[34] = this.attrs[33];
		this.vitals[35] = this.attrs[34];
		this.clearFlag(16);
	}
	
	@Override
	public final boolean think()
	{
		boolean triggered = true;
		Trigger.triggerState = 0;
		int count;
		
		triggered &= !CGame.player.hasFlag(8192);
		// With all four first-set checks disabled the first set can never fire.
		if(this.vitals[19] == -1 && this.vitals[21] == -1 && this.vitals[23] == -1 && this.vitals[25] == -1) triggered = false;
		
		// The counter in vitals 18 advances only on ticks when this check is reached, so the
		// player flag pauses it.
		if(triggered && this.vitals[19] != -1) triggered &= CGame.inRange(++this.vitals[18], this.vitals[19], this.vitals[20]);
		
		if(triggered && this.vitals[21] != -1)
		{
			count = 0;
			// Counts group members that exist and lack flag 8192.
			for(int i = 0; i < CGame.group1Count; ++i)
			{
				Actor actor = CGame.actors[CGame.group1Ids[i]];
				if(actor != null && !actor.hasFlag(8192)) ++count;
			}
			
			triggered &= CGame.inRange(count, this.vitals[21], this.vitals[22]);
		}
		
		if(triggered && this.vitals[23] != -1)
		{
			count = 0;
			for(int i = 0; i < CGame.group2Count; ++i)
			{
				Actor actor = CGame.actors[CGame.group2Ids[i]];
				if(actor != null && !actor.hasFlag(8192)) ++count;
			}
			
			triggered &= CGame.inRange(count, this.vitals[23], this.vitals[24]);
		}
		
		if(triggered && this.vitals[25] != -1)
		{
			count = 0;
			for(int i = 0; i < CGame.group3Count; ++i)
			{
				Actor actor = CGame.actors[CGame.group3Ids[i]];
				if(actor != null && !actor.hasFlag(8192)) ++count;
			}
			
			triggered &= CGame.inRange(count, this.vitals[25], this.vitals[26]);
		}
		
		if(triggered)
		{
			Trigger.triggerState = 1;
			this.clearCollision();
		}
		else
		{
			if(Trigger.triggerState != 1)
			{
				triggered |= CGame.player.hasFlag(8192);
				
				// The second set stops at its first passing check, so its counter in vitals 27
				// advances only while the player flag is clear.
				if(!triggered && this.vitals[28] != -1) triggered |= CGame.inRange(++this.vitals[27], this.vitals[28], this.vitals[29]);
				
				if(!triggered && this.vitals[30] != -1)
				{
					count = 0;
					for(int i = 0; i < CGame.group1Count; ++i)
					{
						Actor actor = CGame.actors[CGame.group1Ids[i]];
						if(actor != null && !actor.hasFlag(8192)) ++count;
					}
					
					triggered |= CGame.inRange(count, this.vitals[30], this.vitals[31]);
				}
				
				if(!triggered && this.vitals[32] != -1)
				{
					count = 0;
					for(int i = 0; i < CGame.group2Count; ++i)
					{
						Actor actor = CGame.actors[CGame.group2Ids[i]];
						if(actor != null && !actor.hasFlag(8192)) ++count;
					}
					
					triggered |= CGame.inRange(count, this.vitals[32], this.vitals[33]);
				}
				
				if(!triggered && this.vitals[34] != -1)
				{
					count = 0;
					for(int i = 0; i < CGame.group3Count; ++i)
					{
						Actor actor = CGame.actors[CGame.group3Ids[i]];
						if(actor != null && !actor.hasFlag(8192)) ++count;
					}
					
					triggered |= CGame.inRange(count, this.vitals[34], this.vitals[35]);
				}
				
				if(triggered)
				{
					Trigger.triggerState = -1;
					this.clearCollision();
					return true;
				}
			}
			triggered = false;
		}
		
		return triggered;
	}
	
	@Override
	public final void onStateChanged()
	{
	}
	
	/**
	 * Returning false keeps every applyHit pass, which all require canAct, from hitting a trigger.
	 */
	@Override
	public final boolean canAct()
	{
		return false;
	}
	
	@Override
	public final byte[][] getFrameData()
	{
		return null;
	}
}
