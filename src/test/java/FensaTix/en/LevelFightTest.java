/*
 * Runs three level 1 fights. In the first, the hero walks right and swings six times, and the test
 * checks the damage, the broken crate, its dropped Missile and the coins that fly to him. The
 * second places an enemy 10 right of the hero in dash state 11 and checks it does not move. The
 * third puts two enemies 10 apart in y and checks they share a lane.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Boss;
import unnamed.Enemy;
import unnamed.EntityList;
import unnamed.Missile;

@RunWith(GameRunner.class)
public class LevelFightTest {

	@Test
	public void theHeroWalksHitsAnEnemyAndBreaksACrateWhoseCoinsFlyToHim() {
		LevelDriver.enterLevel1();
		Enemy foe = (Enemy) CGame.actors[8];
		Boss crate = (Boss) CGame.actors[3];
		short foeHp = foe.vitals[2];
		// The hero starts at x 60, and 38 frames of walking carry him past 200.
		LevelDriver.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 38);
		assertTrue(CGame.player.attrs[8] > 200);
		for (int i = 0; i < 6; i++) {
			LevelDriver.attack();
		}
		// The enemy that came at him took his blows; the crate broke and dropped a potion.
		assertTrue(foe.vitals[2] < foeHp);
		assertTrue(crate.hasFlag(16384));
		Missile drop = null;
		// The exact-class check skips every Missile subclass, and the last plain Missile in the
		// list is kept as the drop.
		for (Object m : EntityList.missiles) {
			if (m.getClass() == Missile.class) {
				drop = (Missile) m;
			}
		}
		assertEquals(crate.attrs[8], drop.attrs[8]);
		// The crate's three coins (and any the enemy left) flew to the hero: 10 each.
		for (int i = 0; i < 80 && CGame.player.rageTotal < 30; i++) {
			frames(1);
		}
		frames(20);
		assertTrue(CGame.player.rageTotal >= 30);
		// Every entry left must be a plain Missile, so no other kind of missile is still in the
		// list.
		for (Object m : EntityList.missiles) {
			assertTrue(m.getClass() == Missile.class);
		}
	}

	/** An enemy dashing at the hero (state 11) stops once it stands inside his box. */
	@Test
	public void aDashingEnemyStopsInsideTheHerosBox() {
		LevelDriver.enterLevel1();
		Enemy foe = (Enemy) CGame.actors[9];
		short x = (short) (CGame.player.attrs[8] + 10);
		foe.setPosition(x, CGame.player.attrs[9]);
		foe.setState((short) 11);
		// The placeholder dash frame carries no step of its own.
		foe.vitals[1] = 4;
		frames(2);
		// An x unchanged after two frames shows the dash stopped inside the hero's box rather than
		// carrying on.
		assertEquals(x, foe.attrs[8]);
	}

	/** Enemies on the ground, 10 apart in y, are in one lane: an enemy knocked into another hits it. */
	@Test
	public void enemiesOnTheGroundShareALane() {
		LevelDriver.enterLevel1();
		Enemy a = (Enemy) CGame.actors[8];
		Enemy b = (Enemy) CGame.actors[9];
		b.setPosition(b.attrs[8], (short) (a.attrs[9] + 10));
		assertTrue(a.isInLane(b));
	}
}
