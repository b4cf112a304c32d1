/*
 * Runs a collectable actor that is placed on a free spot, hops up and falls back to its starting
 * height, and can then be collected. setPosition places it and starts the hop in state 1. think
 * moves it and lands it in state 0, the only state where hits reports contact, and update applies
 * its reward. After 400 ticks it switches to blinking state 2, then hides itself and leaves
 * EntityList.missiles.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public class Missile extends Actor {
	/**
	 * Shared by every instance; it holds the item last built in update.
	 */
	private static Item item;
	private int m_speed;
	private int m_acceleration;
	private int m_targetY;
	protected short age;

	public Missile() {
		this.age = 0;
	}

	/**
	 * vitals[14] selects the reward kind and vitals[15] its subtype, both read by update.
	 */
	public void initState() {
		this.vitals = new short[16];
		this.vitals[14] = 0;
		this.vitals[15] = 0;
		this.resetDelay((short) 0);
		this.attrs[3] = 0;
	}

	/**
	 * Kind 0 heals a quarter of vitals[3] for subtypes 0 and 1, heals nothing for others, and
	 * still counts as consumed. Kind 2 also uses the item unless the subtype is 8 or 9, whether or
	 * not storeItem succeeded. Any other kind leaves the actor in place.
	 */
	public void update(SaveStream saveStream) { // gained items
		boolean consumed = true;
		if (this.vitals[14] == 0) {
			if (this.vitals[15] == 0) {
				saveStream.heal(saveStream.vitals[3] / 4);
			} else if (this.vitals[15] == 1) {
				saveStream.heal(saveStream.vitals[3] / 4);
			}
		} else if (this.vitals[14] == 1) {
			item = Item.create((short) 0, this.vitals[15]);
			saveStream.addSkillItem(item, true);
		} else if (this.vitals[14] == 2) {
			item = Item.create((short) 1, this.vitals[15]);
			// The flags below change only if storeItem returns true.
			consumed = CGame.player.storeItem(item, true);
			if ((this.vitals[15] != 8) && (this.vitals[15] != 9)) {
				saveStream.useItem(item);
			}
		} else {
			consumed = false;
		}
		if (consumed) {
			this.clearFlag(16);
			this.clearFlag(8);
			this.addFlag(8192);
		}
	}

	/**
	 * State 2 blinks by drawing only when elapsed is a multiple of 3; state 3 draws nothing.
	 */
	public void paint(Graphics g, int x, int y) {
		switch (this.attrs[3]) {
			case 2:
				if ((this.elapsed % 3) == 0) {
					super.paint(g, x, y);
				}
				break;
			case 0:
			case 1:
			case 4:
				super.paint(g, x, y);
				break;
		}
	}

	public final void setState(short code) {
		super.setState(code);
	}

	/**
	 * Clamps into the map with a half-tile inset, and pulls the point half a tile inside the
	 * 400-pixel camera view when it lies up to two tiles outside it. It then looks for a free cell
	 * if blocked, activates the actor and starts the hop.
	 */
	public void setPosition(short x, short y) {
		if (x < 0) {
			x = (short) (CGame.grid.getTileWidth() >> 1);
		}
		if (x > CGame.grid.getWidth()) {
			x = (short) (CGame.grid.getWidth() - (CGame.grid.getTileWidth() >> 1));
		}
		if (y < 0) {
			y = (short) (CGame.grid.getTileHeight() >> 1);
		}
		if (y > CGame.grid.getHeight()) {
			y = (short) (CGame.grid.getHeight() - (CGame.grid.getTileHeight() >> 1));
		}
		int tileWidth = CGame.grid.getTileWidth();
		int tileHeight = CGame.grid.getTileHeight();
		if ((x <= CGame.cameraX) && (x > (CGame.cameraX - (tileWidth << 1)))) {
			x = (short) (CGame.cameraX + (tileWidth >> 1));
		} else if ((x >= (CGame.cameraX + 400))
				&& (x < (CGame.cameraX + 400 + (tileHeight << 1)))) {
			x = (short) (CGame.cameraX + 400 - (tileHeight >> 1));
		}
		// The scan starts one tile right and down and goes right to left, bottom row to top,
		// skipping the original cell. If every neighbour is blocked, it ends one tile right and
		// two tiles above the original point, and that spot is used.
		if (CGame.grid.isBlocked(x, y)) {
			x = (short) (x + tileWidth);
			y = (short) (y + tileHeight);
			boolean found = false;
			// search the surrounding cells (centre excluded) for a free spot
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 3; col++) {
					if (((row != 1) || (col != 1))
							&& !CGame.grid.isBlocked(x, y)) {
						found = true;
						break;
					}
					x = (short) (x - tileWidth);
				}
				if (found) {
					break;
				}
				x = (short) (x + 3 * tileWidth);
				y = (short) (y - tileHeight);
			}
		}
		super.setPosition(x, y);
		this.addFlag(8);
		this.addFlag(16);
		this.addFlag(16);
		super.setState((short) 1);
	}

	public final boolean canAct() {
		return false;
	}

	public void onHit() {
		// nothing to be done here
	}

	public final boolean hits(Actor actor) {
		return (this.attrs[3] == 0)
				&& (GameUtils.isInsideRect(actor.attrs[8],
						actor.attrs[9], this.getBoundsRect()));
	}

	public final byte[][] getFrameData() {
		return null;
	}

	/**
	 * Entering state 1 sets speed to randomInt(9) - 18 and acceleration to 2, aiming to land back
	 * at the current y.
	 */
	@Override
	public void onStateChanged() {
		switch (this.attrs[3]) {
			case 0:
				this.attrs[4] = 0;
				break;
			case 1:
				this.age = 0;
				this.m_speed = GameUtils.randomInt(9) - 18;
				this.m_acceleration = 2;
				this.m_targetY = (this.attrs[9]);
				this.attrs[4] = 100;
		}
	}

	public boolean think() {
		this.age = (short) (this.age + 1);
		if (this.age >= 400 && this.attrs[3] != 2) {
			super.setState((short) 2);
		} else {
			switch (this.attrs[3]) {
				case 1:
					// With a starting speed of -10, y moves by -10, -8, ..., +10 and is back at
					// its start after 11 ticks. A step that would take y below 0 is skipped and
					// leaves speed unchanged.
					if (this.attrs[9] + this.m_speed >= 0) {
						this.attrs[9] += this.m_speed;
						this.m_speed += this.m_acceleration;
					}
					if ((this.attrs[9]) >= this.m_targetY) {
						this.attrs[9] = (short) this.m_targetY;
						super.setState((short) 0);
					}
					break;
				case 2:
					// Removal waits until elapsed passes 10 and a frame starts, then drops the
					// first list entry with the same hashCode.
					if (this.elapsed++ > 10 && this.isFrameStart()) {
						this.clearFlag(16);
						this.clearFlag(8);
						this.addFlag(8192);
						for (int i = 0; i < EntityList.missiles.size(); ++i) {
							Missile missile = (Missile) EntityList.missiles.elementAt(i);
							if (missile == null || missile.hashCode() != this.hashCode()) {
								continue;
							}
							EntityList.missiles.removeElementAt(i);
							break;
						}
					}
			}
		}
		return false;
	}
}
