/*
 * Checks GiftCounter.getStatus for every purchase item against the counts array.
 */
package FensaTix.en;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.GiftCounter;

@RunWith(GameRunner.class)
public class GiftCounterTest {

	/** 0 opens the purchase dialog, 1 the "already bought" notice; -1 is no item. */
	@Test
	public void theStatusOfEachPurchaseItem() {
		GiftCounter.counts = new int[11];
		for (byte item = 0; item <= 10; item++) {
			// With every count zero, no item reads as bought.
			assertEquals(0, GiftCounter.getStatus(item));
		}
		GiftCounter.counts = new int[] { 1, 1, 1, 1, 1, 1, 98, 1, 1, 1, 1 };
		// Items 0, 2 and 6 read 0 even though they have counts: items 0 and 2 are still offered
		// with a count of 1, and item 6 needs 99.
		byte[] bought = { 0, 1, 0, 1, 1, 1, 0, 1, 1, 1, 1 };
		for (byte item = 0; item <= 10; item++) {
			assertEquals(bought[item], GiftCounter.getStatus(item));
		}
		// Level +3 is bought again and again, until its count reaches 99.
		GiftCounter.counts[6] = 99;
		assertEquals(1, GiftCounter.getStatus((byte) 6));
		// Only a count of exactly 1 is bought (the trial flag -1 is not).
		GiftCounter.counts[1] = -1;
		assertEquals(0, GiftCounter.getStatus((byte) 1));
		// Indices above 10 or below 0 are no item.
		assertEquals(-1, GiftCounter.getStatus((byte) 11));
		assertEquals(-1, GiftCounter.getStatus((byte) -1));
	}
}
