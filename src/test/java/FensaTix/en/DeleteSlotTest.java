/*
 * Deletes save slot 1 from the slot screen after its confirmation, then checks that the slot reads
 * unused both at once and after a restart.
 */
package FensaTix.en;

import static FensaTix.en.AppDriver.frames;
import static FensaTix.en.AppDriver.read;
import static FensaTix.en.AppDriver.tap;
import static FensaTix.en.AppDriver.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CGame;
import unnamed.Camera;
import unnamed.GameDataLoader;
import unnamed.StatsReporter;

@RunWith(GameRunner.class)
public class DeleteSlotTest {

	@Test
	public void deleteAsksThenTheSlotReadsUnused() throws Exception {
		AppDriver.toLevelSelect();
		// Goes back to the main menu, game state 18.
		tap(20, 20);
		frames(30);
		assertEquals(18, CGame.gameState);
		tap(93, 178);
		frames(20);
		tap(235, 200);
		// The confirmation text is set only while the question is showing, and cleared once it is
		// answered.
		assertNotNull(read(Camera.class, "deleteConfirmText"));
		tapSlot(11, 3);
		assertNull(read(Camera.class, "deleteConfirmText"));
		assertEquals(GameDataLoader.slotTexts[0], StatsReporter.slotLabels[0]);
		// The slot's data is dropped from memory, and its label is reset as well.
		assertNull(StatsReporter.slots[0]);

		// After a restart the slot, whose record now holds one placeholder byte, still reads unused.
		AppDriver.restart(45);
		tap(110, 130);
		frames(30);
		tap(93, 178);
		frames(20);
		assertEquals(GameDataLoader.slotTexts[0], StatsReporter.slotLabels[0]);
		assertNull(StatsReporter.slots[0]);
	}
}
