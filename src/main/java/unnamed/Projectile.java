/*
 * Keeps a fixed pool of 40 reusable projectiles and moves, collides and retires them each tick.
 * spawn fills the lowest free slot from a preset row and the owner's stats, updateAll steps every
 * live one through flight, bounce, fuse and impact animation, and destroy returns the slot. Each
 * projectile keeps its data in the state array: slot index or -1 when free, phase, collision
 * flags, sheet, current and impact animation, position, height, speeds, damage and fuse preset. A
 * moving projectile marks its cell in grid layer 3 with slot-127, cleared when it moves on or is
 * destroyed.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Projectile
{
	/**
	 * Hit-state offset taken from column 7 of the preset last spawned; shared by every live
	 * projectile.
	 */
	private static int soundBase;
	/**
	 * One row per type: idle and impact animation, x speed, y speed, lift, fuse time, and column 7
	 * for soundBase.
	 */
	private static byte[][] presets;
	public static Projectile[] pool;
	/**
	 * Lowest index that may be free; 40 means the pool is full and spawn returns null.
	 */
	private static int freeSlot;
	public static int count;
	private Actor owner;
	private boolean bounced;
	/**
	 * Ticks left before a landed projectile switches to impact; -1 when no countdown runs.
	 */
	private int fuse;
	public int[] state;
	private short[] frame;
	private int grenadeFlag;
	/**
	 * Ticks since the last setMotion; position steps and height change both grow with it.
	 */
	private int age;
	private int posX;
	private int posY;
	
	static
	{
		soundBase = 0;
		presets = new byte[][] {
				{36, 36, 12, 0, 0, -1, 127, 2},
				{36, 36, 12, 0, 0, -1, 0, 0},
				{36, 36, 12, 0, 0, -1, 0, 0},
				{36, 36, 12, 0, 4, 0, 20, 6},
				{36, 36, 12, 0, 0, -1, 0, 2}
		};
		pool = new Projectile[40];
		freeSlot = 0;
		count = 0;
		
		for(int i=0; i<40; ++i)
		{
			pool[i] = new Projectile();
			pool[i].state[0] = -1;
		}
	}
	
	public Projectile(){this.state = new int[17]; this.frame = new short[2];}
	
	public static Projectile spawn(String param, int type, boolean flipped, int posX, int posY, int height, Actor owner)
	{
		int collisionFlags;
		
		// Flags 21, 25 and 29 all set 0x1 and 0x10; 0x4 is set for owners other than SaveStream
		// and 0x8 for owners other than Enemy, choosing the applyHit passes, and 0x20 marks a
		// mirrored sprite.
		if(owner instanceof Enemy) collisionFlags = 21; else if(owner instanceof SaveStream) collisionFlags = 25; else collisionFlags = 29;
		
		Projectile.soundBase = presets[type][7];
		if(flipped) collisionFlags |= 0x20;
		
		Projectile proj;
		short sheetId = CGame.defaultSheet;
		byte idleAnim = presets[type][0];
		byte impactAnim = presets[type][1];
		int velX = flipped ? (-presets[type][2]) : presets[type][2];
		byte velY = presets[type][3];
		byte gravity = presets[type][4];
		byte fuseTime = presets[type][5];
		int damage = owner.vitals[6] + 5;
		
		// No slot is taken when the pool is full, or when flag 0x2 is set and grid layer 1 holds a
		// non-negative value at the spawn point.
		if(Projectile.freeSlot == 40) proj = null;
		else if((collisionFlags & 0x2) == 0x2 && CGame.grid.getCell((byte) 1, posX, posY) >= 0) proj = null;
		else
		{
			proj = Projectile.pool[Projectile.freeSlot];
			
			proj.state[0] = Projectile.freeSlot;
			proj.state[1] = 0;
			proj.state[2] = collisionFlags;
			proj.state[3] = sheetId;
			proj.state[4] = idleAnim;
			proj.state[5] = impactAnim;
			proj.state[6] = posX;
			proj.state[7] = posY;
			proj.setMotion(height, velX, velY, gravity);
			proj.state[16] = fuseTime;
			proj.owner = owner;
			proj.fuse = -1;
			
			// Moves freeSlot to the next free slot above the one just taken: taking 3 with 4 and 5
			// busy and 6 free leaves 6, and with none free it reaches 40.
			for(int i = ++Projectile.freeSlot; i < 40; ++i)
			{
				if(Projectile.pool[i].state[0] < 0)
				{
					Projectile.freeSlot = i;
					break;
				}
				++Projectile.freeSlot;
			}
			
			++Projectile.count;
		}
		
		if(proj != null)
		{
			proj.state[14] = damage;
			proj.state[15] = 1;
			proj.grenadeFlag = 0;
			proj.bounced = false;
			// Only the exact name grenade sets grenadeFlag, which keeps the height changing while
			// raised even with zero lift.
			if(param.equals("grenade")) proj.grenadeFlag = 1;
		}
		
		return proj;
	}
	
	public static void clearAll()
	{
		for(int i=0; i<40; ++i)
		{
			if(Projectile.pool[i].state[0] >= 0) Projectile.pool[i].destroy();
		}
	}
	
	/**
	 * Resets age with the new motion, so each motion phase restarts its growing steps.
	 */
	private void setMotion(int height, int velX, int velY, int gravity)
	{
		this.state[8] = height;
		this.state[9] = velX;
		this.state[10] = velY;
		this.state[11] = gravity;
		this.age = 0;
	}
	
	/**
	 * Places the hit box at the projectile's position raised by its height and tests actors whose
	 * row is within half a tile width; returns true when any pass registered a hit.
	 */
	private static boolean applyHit(Projectile proj)
	{
		boolean hitRegistered = false;
		short[] projectileBox = CGame.tileMaps[proj.state[3]].getPalette((byte) 2, proj.state[4], proj.frame[0]);
		GameUtils.offsetRect(projectileBox, proj.state[6], proj.state[7] - proj.state[8]);
		short[] bounds;
		
		if((proj.state[2] & 0x4) == 0x4)
		{
			// This pass hits every overlapping actor, while the 0x8 and 0x10 passes stop at the
			// first Enemy or Boss. Targets face the sign of state[9].
			for(int i = 0; i < CGame.actors.length; ++i)
			{
				bounds = CGame.actors[i].getBoundsRect();
				
				if(Math.abs(CGame.actors[i].attrs[9] - proj.state[7]) < CGame.grid.getTileWidth() >> 1 && GameUtils.rectsOverlap(projectileBox, bounds) && CGame.actors[i].canAct())
				{
					if(proj.state[9] > 0) CGame.actors[i].direction = SaveStream.isOneShort((short) 1);
					else CGame.actors[i].direction = SaveStream.isOneShort((short) 0);
					
					CGame.actors[i].setState((short) (Projectile.soundBase + 11));
					CGame.actors[i].canInteract(proj.owner, proj.state[14]);
					hitRegistered = true;
				}
			}
		}
		
		if((proj.state[2] & 0x8) == 0x8)
		{
			for(int i = 0; i < CGame.activeCount; ++i)
			{
				Actor actor = CGame.actors[CGame.activeIndices[i]];
				
				if(actor != null && !actor.hasFlag(8192) && actor.canAct() && Math.abs(actor.attrs[9] - proj.state[7]) < CGame.grid.getTileWidth() >> 1 && GameUtils.rectsOverlap(projectileBox, actor.getBoundsRect()))
				{
					if(!(actor instanceof Enemy)) continue;
					if(proj.state[9] > 0) actor.direction = Actor.isOneShort((short) 1);
					else actor.direction = Actor.isOneShort((short) 0);
					actor.setState((short) (Projectile.soundBase + 13));
					actor.canInteract(proj.owner, proj.state[14]);
					hitRegistered = true;
					break;
				}
			}
		}
		
		if((proj.state[2] & 0x10) == 0x10)
		{
			for(int i = 0; i < CGame.activeCount; ++i)
			{
				Actor actor = CGame.actors[CGame.activeIndices[i]];
				
				if(actor != null && !actor.hasFlag(8192) && actor.canAct() && Math.abs(actor.attrs[9] - proj.state[7]) < CGame.grid.getTileWidth() >> 1 && GameUtils.rectsOverlap(projectileBox, actor.getBoundsRect()))
				{
					if(!(actor instanceof Boss)) continue;
					if(proj.state[9] > 0) actor.direction = Actor.isOneShort((short) 1);
					else actor.direction = Actor.isOneShort((short) 0);
					actor.canInteract(proj.owner, proj.state[14]);
					hitRegistered = true;
					break;
				}
			}
		}
		
		return hitRegistered;
	}
	
	public static void updateAll()
	{
		for(int i = Projectile.pool.length - 1; i >= 0; --i)
		{
			if(Projectile.pool[i].state[0] >= 0)
			{
				Projectile proj = Projectile.pool[i];
				// The animation advances every tick, even while a fuse runs.
				CGame.tileMaps[proj.state[3]].advanceCursor((short) proj.state[4], proj.frame);
				// Fuse 2 counts to 1, to 0, then to -1, and on that third tick control falls
				// through to switchState below.
				if(proj.fuse >= 0)
				{
					--proj.fuse;
					if(proj.fuse != -1) continue;
				}
				else
				{
					// In the impact phase hits still apply every tick, and the projectile is
					// destroyed when the animation cursor wraps back to 0,0.
					if(proj.state[1] == 1)
					{
						applyHit(proj);
						if(proj.frame[0] == 0 && proj.frame[1] == 0) proj.destroy();
						continue;
					}
					// A hit in flight skips movement and falls through to switchState at the end.
					if(!applyHit(proj))
					{
						proj.posX = proj.state[6];
						proj.posY = proj.state[7];
						
						boolean landed = false;
						++proj.age;
						// State 6 and 7 take the new position each tick, so steps grow by
						// speed*age: speed 12 moves 12, then 24, then 36.
						if(proj.state[9] != 0) proj.posX += proj.state[9] * proj.age;
						if(proj.state[10] != 0) proj.posY += proj.state[10] * proj.age;
						
						if(proj.state[11] != 0 || proj.state[8] > 0 && proj.grenadeFlag > 0)
						{
							// Height changes by lift*age minus 4*age*age, so lift 4 gives 0 at age
							// 1 and -8 at age 2; landing also counts when the same change once
							// more would reach zero.
							proj.state[8] += proj.state[11] * proj.age + (proj.age * -8 * proj.age >> 1);
							landed = (proj.state[8] <= 0);
							landed = (landed || proj.state[8] + (proj.state[11] * proj.age + (proj.age * -8 * proj.age >> 1)) <= 0);
							
							if(landed)
							{
								proj.setMotion(0, 0, 0, 0);
							}
						}
						
						if(landed)
						{
							// The first landing bounces to height 30 with small speeds; the second
							// starts the fuse, or impacts at once when the preset fuse is -1. Fuse
							// 3 gives 3*1000/50 = 60 ticks.
							if(!proj.bounced)
							{
								proj.bounced = true;
								proj.setMotion(30, 2, 2, 3);
							}
							else
							{
								if(proj.state[16] == -1) {proj.switchState(); continue;}
								proj.fuse = proj.state[16] * 1000 / 50;
							}
						}
						
						// Leaving the level bounds, or entering a blocked cell with flag 0x2 and
						// without 0x1, switches to impact instead of moving.
						if(GameUtils.isInsideRect(proj.posX, proj.posY, CGame.levelBounds))
						{
							if((proj.state[2] & 0x1) == 0x1 || (proj.state[2] & 0x2) == 0x2 && !CGame.grid.isBlocked(proj.posX, proj.posY))
							{
								CGame.grid.setCell((byte) 3, proj.state[6], proj.state[7], (byte) 0);
								proj.state[6] = proj.posX;
								proj.state[7] = proj.posY;
								// slot-127 maps slots 0 to 39 onto -127 to -88, so the mark is
								// negative for every pool slot.
								CGame.grid.setCell((byte) 3, proj.state[6], proj.state[7], (byte) (proj.state[0] - 127));
							}
							else {proj.switchState(); continue;}
						}
						else {proj.switchState(); continue;}
						continue;
					}
				}
				proj.switchState();
			}
		}
	}
	
	/**
	 * Enters the impact phase with the impact animation, or frees the slot when the preset has
	 * none (-1).
	 */
	private void switchState()
	{
		if(this.state[5] == -1) this.destroy();
		else
		{
			this.state[4] = this.state[5];
			this.state[1] = 1;
		}
	}
	
	/**
	 * Lowers freeSlot to this slot when smaller so spawn reuses the lowest free index, and clears
	 * this projectile's mark in grid layer 3.
	 */
	private void destroy()
	{
		if(this.state[0] < Projectile.freeSlot)
		{
			Projectile.freeSlot = this.state[0];
			if(this.state[0] < 0) System.out.println("destroy(): error!");
		}
		this.state[0] = -1;
		this.owner = null;
		--Projectile.count;
		CGame.grid.setCell((byte) 3, this.state[6], this.state[7], (byte) 0);
	}
	
	/**
	 * Draws raised by the height and mirrored when flag 0x20 is set; while a fuse runs it shows
	 * fuse*50/1000 above, so 60 shows 3.
	 */
	public final void draw(Graphics g, int realX, int realY)
	{
		int drawY = realY - this.state[8];
		CGame.tileMaps[this.state[3]].drawFrame(g, this.state[4], this.frame[0], realX, drawY, (this.state[2] & 0x20) == 0x20);
		
		if(this.fuse >= 0)
		{
			g.setColor(0xFF0000);
			g.drawString(String.valueOf(this.fuse * 50 / 1000), realX, drawY - 10, 33);
		}
	}
}
