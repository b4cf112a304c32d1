/*
 * Opens the hub's attribute, skill and records tabs and compares what each one draws with the
 * hero's values, reading the drawn numbers through ShownNumbers.onScreen.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import javax.microedition.lcdui.ShownNumbers;

import game.CGame;
import unnamed.Achievements;
import unnamed.Camera;

@RunWith(GameRunner.class)
public class HubTabsTest {

	@Test
	public void theAttributesSkillsAndRecordsTabsShowTheHerosValues() {
		LevelDriver.enterLevel1();
		// Preconditions: coins and a skill level the hero would earn in play.
		CGame.player.addRageDirect(250);
		CGame.player.skillBoard.cells[0][1] = 3;
		tap(24, 24);
		tapSlot(0, 4);
		frames(1);
		assertEquals(1, Camera.screenState);
		// HP, attack, defence and critical (each with arm 1's level-1 bonus 20, 10, 4), level, coins.
		short[] v = CGame.player.vitals;
		// Drawn in this order: HP as current/max from vitals 2 and 3, then vitals 6, 7 and 8 each
		// plus its arm bonus, then the level and the coins.
		assertEquals(Arrays.asList(v[2] + "/" + v[3], "" + (v[6] + 20), "" + (v[7] + 10), "" + (v[8] + 4), "1", "250"),
				ShownNumbers.onScreen());

		tapSlot(1, 3);
		frames(30);
		assertEquals(2, Camera.screenState);
		assertEquals(Arrays.asList("1"), ShownNumbers.onScreen());
		// The second skill slot of arm 1; then arm 3, which is locked: no level.
		tap(58, 117);
		assertEquals(Arrays.asList("3"), ShownNumbers.onScreen());
		tap(219, 28);
		frames(1);
		assertEquals(Arrays.asList(""), ShownNumbers.onScreen());

		// The records tab: the best combo and hit Achievements keeps, this run's and the slot's time.
		Achievements.applyProgress((byte) 1, 12);
		Achievements.applyProgress((byte) 3, 48);
		tapSlot(1, 5);
		frames(1);
		assertEquals(Arrays.asList("12", "48", "00:00:00", "00:00:00"), ShownNumbers.onScreen());
	}
}
