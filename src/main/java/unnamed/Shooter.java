/*
 * Drives an enemy through a state machine that picks one of three ranged attacks from where the
 * player stands, draws the attack effects, and damages the player when they overlap them.
 * chooseAction tests the player against two boxes centred on the actor and moves to state 2, 3 or
 * 4. On the next frame start, think records the player's position, arms an effect and moves to
 * state 5, 6 or 7, choosing again once that pose ends. paint advances each armed effect every
 * frame through fireAlongPath. canInteract takes damage and ends in state 8. The charge and
 * second-shot flags are static, so all instances share them.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Shooter extends Actor {
	/**
	 * Indexed by state; each entry equals its index, so onStateChanged shows frame N for states
	 * other than 5 to 7.
	 */
	private static short[][] ATTACK_PATTERNS = new short[][]{{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}};
	private static boolean HAS_SECOND_SHOT = false;
	/**
	 * Set while a charge trail runs; while it is set, chooseAction ignores the attack box for
	 * every instance.
	 */
	private static boolean FIRST_ATTACK = false;
	private boolean hasFirstShot;
	private int aiState;
	private short[] frameCoords = new short[12];
	private short chargeTargetX = 0;
	private short chargeTargetY = 0;
	private short shotX = 0;
	private short shotY = 0;
	private short secondShotX = 0;
	private short secondShotY = 0;
	private int travelTime = 0;
	/**
	 * Animation cursors: index 0 is the frame drawn; fireAlongPath acts only when index 1 is 0,
	 * and {0, 0} marks the end.
	 */
	private short[] firstShotBox = new short[2];
	private short[] secondShotBox = new short[2];
	private short[][] chargePath = new short[12][2];
	private int chargeStep = 0;
	/**
	 * Grows by one per paint up to 48; chargeTotal / 4 points are shown, so a new point appears
	 * every fourth frame, up to 12.
	 */
	private int chargeTotal = 1;

	private void setAiState(byte state) {
		this.lastStateCode = this.attrs[3];
		this.attrs[3] = state;
		syncFacing();
		syncNextAction();
		this.onStateChanged();
	}

	/**
	 * Damage needs the cursor at the start of a frame the tile map marks, an effect value from 1
	 * to 7, a player that can act, and a vertical gap of at most 14 pixels.
	 */
	private void fireAlongPath(short range, short[] pos, short sourceX, short sourceY) {
		boolean canReach = CGame.tileMaps[this.attrs[6]].hasFrameFlag(range, pos[0])
			&& pos[1] == 0;
		if (canReach) {
			int nStep = CGame.tileMaps[this.attrs[6]].getFrameEffect(range, pos[0]);
			this.applyCheat(nStep);
			if (pos[1] == 0 && nStep > 0 && nStep < 8 && CGame.player != null && CGame.player.canAct() && Math.abs(CGame.player.attrs[9] - sourceY) <= 14) {
				short[] attackBox = CGame.tileMaps[this.attrs[6]].getPalette((byte) 2, range, pos[0]);
				// Mirrors the box when attrs[16] is 0, so left becomes -right and right becomes
				// -left; it is skipped only when left and right are both 0.
				if ((attackBox[0] != 0 || attackBox[0] != attackBox[2])
					&& this.attrs[16] == 0) {
					short swap = attackBox[0];
					attackBox[0] = (short) (-attackBox[2]);
					attackBox[2] = (short) (-swap);
				}
				GameUtils.offsetRect(attackBox, sourceX, sourceY);
				if (GameUtils.rectsOverlap(attackBox, CGame.player.getBoundsRect())) {
					CGame.player.direction = isGreater((int) CGame.player.attrs[8], (int) this.attrs[8]);
					CGame.player.facing = reverseDirection(this.attrs[16]);
					// Puts the player into state frame layer + 11, then passes vitals[6] as
					// damage.
					CGame.player.setState((short) (CGame.tileMaps[this.attrs[6]].getFrameLayer(range, pos[0]) + 11));
					CGame.player.canInteract(this, this.vitals[6]);
				}
			}
		}
	}

	private static boolean isEmptyBox(short[] box) {
		return box[0] == 0 && box[1] == 0;
	}

	/**
	 * For position (100, 50), vitals[16] 40 and vitals[17] 20, the attack box is (80, 40, 120,
	 * 60). The alert box is tested first, so it wins when both overlap. vitals[20] is the percent
	 * chance of the charge over the first shot, and with no overlap the state returns to 0.
	 */
	private void chooseAction() {
		this.aiState = 0;
		short[] attackBox = new short[]{
			(short) (this.attrs[8] - this.vitals[16] / 2),
			(short) (this.attrs[9] - this.vitals[17] / 2),
			(short) (this.attrs[8] + this.vitals[16] / 2),
			(short) (this.attrs[9] + this.vitals[17] / 2)
		};
		short[] alertBox = new short[]{
			(short) (this.attrs[8] - this.vitals[18] / 2),
			(short) (this.attrs[9] - this.vitals[19] / 2),
			(short) (this.attrs[8] + this.vitals[18] / 2),
			(short) (this.attrs[9] + this.vitals[19] / 2)
		};
		if (GameUtils.rectsOverlap(CGame.player.getBoundsRect(), alertBox)) {
			this.aiState = 4;
		} else if (GameUtils.rectsOverlap(CGame.player.getBoundsRect(), attackBox) && !FIRST_ATTACK) {
			if (GameUtils.chance100(this.vitals[20])) {
				this.aiState = 2;
			} else {
				this.aiState = 3;
			}
		}
		switch (this.aiState) {
			case 0:
				this.setAiState((byte) 0);
				break;
			case 2:
				this.setAiState((byte) 2);
				break;
			case 3:
				this.setAiState((byte) 3);
				break;
			case 4:
				this.setAiState((byte) 4);
		}
	}

	@Override
	public final void initState() {
		this.vitals = new short[34];
		// Copies attrs[22..41] into vitals[14..33]; vitals[22] then picks the factor row and
		// vitals[23] the level.
		for (int i = 0; i < 20; ++i) {
			this.vitals[i + 14] = this.attrs[i + 22];
		}
		// Each frame value is a cubic in the level vitals[23], with each term divided by 100 separately.
		// For level 3 and terms 50, 100, 0, 200: 13 + 9 + 0 + 2 = 24.
		short level = this.vitals[23];
		int squared = level * level;
		int cubed = squared * level;
		for (int j = 0; j < 12; ++j) {
			short cubeFactor = GameDataLoader.frameRects[this.vitals[22]][j][0];
			short squareFactor = GameDataLoader.frameRects[this.vitals[22]][j][1];
			short linearFactor = GameDataLoader.frameRects[this.vitals[22]][j][2];
			short constantTerm = GameDataLoader.frameRects[this.vitals[22]][j][3];
			int value = cubeFactor * cubed / 100 + squareFactor * squared / 100 + linearFactor * level / 100 + constantTerm / 100;
			this.frameCoords[j] = (short) value;
		}
		// vitals[2] is the health that canInteract lowers; vitals[6] is the damage fireAlongPath
		// deals.
		this.vitals[2] = this.vitals[3] = this.frameCoords[1];
		this.vitals[4] = this.vitals[5] = this.frameCoords[3];
		this.vitals[6] = this.frameCoords[4];
		this.vitals[7] = this.frameCoords[5];
		this.vitals[8] = this.frameCoords[6];
		this.vitals[1] = this.frameCoords[7];
		this.attrs[3] = (short) 1;
	}

	@Override
	public final void paint(Graphics g, int x, int y) {
		TileMap anim = this.getAnimation();
		anim.drawFrameSprites(g,  this.attrs[7], this.frameState[0], x, y, this.attrs[16] == 0);
		if (FIRST_ATTACK) {
			anim = this.getAnimation();
			if (this.chargeTotal < 48) {
				++this.chargeTotal;
			}
			// Once chargeStep reaches 11, the flag clears on this paint, which lets chooseAction
			// use the attack box again.
			if (this.chargeStep == 11) {
				FIRST_ATTACK = false;
			}
			// Point i lies i * 20 pixels along the line to the target, because travelTime is that
			// line's length, then shifts 60 left and 20 down; on a 100-pixel line, point 2 sits 40
			// pixels along. The loop starts at chargeStep, so ended points are counted and skipped
			// in index order.
			for (int i = this.chargeStep; i < this.chargeTotal / 4; ++i) {
				int pointX = this.attrs[8] + (this.chargeTargetX - this.attrs[8]) * 20 * i / this.travelTime - 60;
				int pointY = this.attrs[9] + (this.chargeTargetY - this.attrs[9]) * 20 * i / this.travelTime + 20;
				this.fireAlongPath((short) 5, this.chargePath[i], (short) pointX, (short) pointY);
				anim.drawFrameSprites(g, 5, this.chargePath[i][0], pointX - CGame.cameraX, pointY - CGame.cameraY, this.attrs[16] == 0);
				anim.advanceCursor((short) 5, this.chargePath[i]);
				if (isEmptyBox(this.chargePath[i])) {
					++this.chargeStep;
				}
			}
		}
		if (this.hasFirstShot) {
			this.fireAlongPath((short) 6, this.firstShotBox, this.shotX, this.shotY);
			anim = this.getAnimation();
			anim.drawFrameSprites(g, 6, this.firstShotBox[0], this.shotX - CGame.cameraX, this.shotY - CGame.cameraY, this.attrs[16] == 0);
			anim.advanceCursor((short) 6, this.firstShotBox);
			if (isEmptyBox(this.firstShotBox)) {
				this.hasFirstShot = false;
			}
		}
		if (HAS_SECOND_SHOT) {
			this.fireAlongPath((short) 7, this.secondShotBox, this.secondShotX, this.secondShotY);
			anim = this.getAnimation();
			anim.drawFrameSprites(g, 7, this.secondShotBox[0], this.secondShotX - CGame.cameraX, this.secondShotY - CGame.cameraY, this.attrs[16] == 0);
			anim.advanceCursor((short) 7, this.secondShotBox);
			if (isEmptyBox(this.secondShotBox)) {
				HAS_SECOND_SHOT = false;
			}
		}
		// The overlay is drawn 50 pixels above the actor until onHit sets flag 8192.
		if (!this.hasFlag(8192)) {
			this.drawOverlay(g, x, y - 50);
		}
	}

	public final boolean canAct() {
		return this.attrs[3] != 8;
	}

	/**
	 * One effect is spawned per digit of the absolute damage, 15 pixels apart, with sprite digit +
	 * 11, so 27 gives sprites 13 and 18. Returns false and enters state 8 once health is 0 or
	 * below.
	 */
	public final boolean canInteract(Actor actor, int damage) {
		this.vitals[2] = (short) (this.vitals[2] - damage);
		String damageText = String.valueOf(Math.abs(damage));
		for (int i = 0; i < damageText.length(); ++i) {
			Effect.addLinkedEffect(CGame.effectSprites, (short) (damageText.charAt(i) + 11 - 48), this.attrs[8] + i * 15 - CGame.cameraX, this.attrs[9] - 52 - CGame.cameraY, 0, 0, 0, 0, null, (byte) 1);
		}
		boolean bl = true;
		if (this.vitals[2] <= 0) {
			this.setAiState((byte) 8);
			bl = false;
		}
		return bl;
	}

	public final void onFall() {
		if (this.isFrameStart()) {
			this.chooseAction();
		}
	}

	public final byte[][] getFrameData() {
		return null;
	}

	@Override
	public final void onStateChanged() {
		if (this.attrs[3] != 5 && this.attrs[3] != 6 && this.attrs[3] != 7) {
			if (this.attrs[3] < ATTACK_PATTERNS.length) {
				super.setFrame(ATTACK_PATTERNS[this.attrs[3]][0]);
			}
		} else {
			super.setFrame((short) 1);
		}
	}

	public final boolean think() {
		// A tick where checkHit is true does nothing more.
		if (!this.checkHit()) {
			this.checkHazard();
			switch (this.attrs[3]) {
				case 0:
					if (this.isFrameStart()) {
						this.chooseAction();
					}
					break;
				case 1:
					this.onFall();
					break;
				case 2:
					if (this.isFrameStart()) {
						FIRST_ATTACK = true;
						this.chargeTargetX = CGame.player.attrs[8];
						this.chargeTargetY = CGame.player.attrs[9];
						int deltaX = Math.abs(this.attrs[8] - CGame.player.attrs[8]);
						int deltaY = Math.abs(this.attrs[9] - CGame.player.attrs[9]);
						// The straight distance to the player, e.g. 50 for offsets 30 and 40.
						this.travelTime = GameUtils.sqrt(deltaX * deltaX + deltaY * deltaY);
						this.chargeStep = 0;
						this.chargeTotal = 1;
						this.setAiState((byte) 5);
					}
					break;
				case 3:
					if (this.isFrameStart()) {
						this.hasFirstShot = true;
						this.shotX = CGame.player.attrs[8];
						this.shotY = CGame.player.attrs[9];
						this.setAiState((byte) 6);
					}
					break;
				case 4:
					if (this.isFrameStart()) {
						HAS_SECOND_SHOT = true;
						this.secondShotX = CGame.player.attrs[8];
						this.secondShotY = CGame.player.attrs[9];
						this.setAiState((byte) 7);
					}
					break;
				case 5:
					if (this.isFrameStart()) {
						this.chooseAction();
					}
					break;
				case 6:
					// States 6 and 7 wait until the actor's own cursor ends, not for a frame
					// start.
					if (isEmptyBox(this.frameState)) {
						this.chooseAction();
					}
					break;
				case 7:
					if (isEmptyBox(this.frameState)) {
						this.chooseAction();
					}
					break;
				case 8:
					this.onHit();
					break;
			}
			// moveBackward runs whenever the animation ends, in any state.
			if (this.isAnimationEnd()) {
				this.moveBackward();
			}
		}
		return false;
	}

	/**
	 * Sets the same flag changes Missile applies on removal, which also stops paint's overlay.
	 */
	public final void onHit() {
		if (this.isFrameStart()) {
			this.addFlag(8192);
			this.clearFlag(16);
			this.clearFlag(8);
		}
	}
}
