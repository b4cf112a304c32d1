/*
 * Checks that ImageEffect's filter 3 leaves a white pixel beside a black one fully white and the
 * black pixel black, both opaque, reading the result back with getRGB.
 */
package FensaTix.en;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.ImageEffect;

@RunWith(GameRunner.class)
public class ImageFilterTest {

	/** Filter 3 (edges): a white pixel beside black and at the border stays white and opaque. */
	@Test
	public void edgeFilterKeepsStrongEdgesWithinTheChannel() {
		Image src = Image.createRGBImage(new int[] { 0xFFFFFFFF, 0xFF000000 }, 2, 1, true);
		int[] out = new int[2];
		// An offset of 0 and a scan length of 2 copy the whole 2 x 1 result row into out.
		ImageEffect.applyFilter((byte) 3, src).getRGB(out, 0, 2, 0, 0, 2, 1);
		assertEquals(0xFFFFFFFF, out[0]);
		assertEquals(0xFF000000, out[1]);
	}
}
