/*
 * Checks GameUtils' integer angle helpers, which use 256 steps to the turn: angleOf turns a vector
 * into such an angle, and sinScaled and cosScaled multiply a length by the sine or cosine of one.
 * findIndex and sqrt are checked at their edge cases.
 */
package FensaTix.en;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.GameUtils;

@RunWith(GameRunner.class)
public class TrigTablesTest {

	/** Angles turn 256 to the circle, y pointing down: enemies turn to the hero with them. */
	@Test
	public void anglesOfTheEightDirectionsAndTheirSinesAndCosines() {
		// The eight vectors go round in 45-degree steps, so vector i must give 32 * i; with y
		// pointing down, (0, 5) gives 64.
		int[][] vectors = { { 5, 0 }, { 5, 5 }, { 0, 5 }, { -5, 5 }, { -5, 0 }, { -5, -5 }, { 0, -5 }, { 5, -5 } };
		for (int i = 0; i < vectors.length; i++) {
			assertEquals(32 * i, GameUtils.angleOf(vectors[i][0], vectors[i][1]));
		}
		assertEquals(0, GameUtils.angleOf(0, 0));
		// A slope of 1/2 lies between the table's steps: about 26.6 degrees = 19 of 256.
		assertEquals(19, GameUtils.angleOf(100, 50));
		assertEquals(100, GameUtils.cosScaled(100, 0));
		assertEquals(0, GameUtils.sinScaled(100, 0));
		assertEquals(100, GameUtils.sinScaled(100, 64));
		assertEquals(-100, GameUtils.cosScaled(100, 128));
		assertEquals(-100, GameUtils.sinScaled(100, 192));
		// Angle 32 is 45 degrees: 100 times 0.707 is 70.7, and the expected 70 shows the scaled
		// value is not rounded up.
		assertEquals(70, GameUtils.cosScaled(100, 32));
		assertEquals(70, GameUtils.sinScaled(100, 32));
	}

	/** Each of the 5 rows holds 4 values; a value not in the row, or a row out of range, gives 0 or 3. */
	@Test
	public void findIndexLooksAValueUpInItsRow() {
		assertEquals(0, GameUtils.findIndex(2, 2));
		assertEquals(3, GameUtils.findIndex(2, 0));
		assertEquals(0, GameUtils.findIndex(0, 4));
		assertEquals(3, GameUtils.findIndex(-1, 0));
		assertEquals(3, GameUtils.findIndex(5, 0));
	}

	/** Distances are the whole part of the square root: 3 gives 1 and 8 gives 2. */
	@Test
	public void sqrtRoundsDown() {
		assertEquals(1, GameUtils.sqrt(3));
		assertEquals(2, GameUtils.sqrt(8));
		assertEquals(3, GameUtils.sqrt(9));
	}
}
