/*
 * main hands its arguments to the run method through a system property and runs only that method
 * through JUnitCore. It prints every failure trace and exits with 0 or 1. run starts the app, then
 * applies the taps in order. save copies the view's drawn pixels into a PNG file, so every step
 * leaves one image behind.
 */
package FensaTix.en;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Starts the app under Robolectric, the host here: GDZW4_App is created and shown, the game runs,
 * each tap (x,y in the 400 x 240 frame) is applied and followed by some frames, and the screen is
 * written to target/screens/step-N.png after each step. Run it with the README's start command.
 */
@RunWith(GameRunner.class)
public class Launch {

	/**
	 * This is both the frame count given to AppDriver.start and the number of frames played after
	 * each tap, so every screenshot is taken 60 frames after its input.
	 */
	private static final int FRAMES_PER_STEP = 60;

	public static void main(String[] args) {
		// The taps travel in a system property because JUnitCore creates the test instance itself
		// and passes it no arguments.
		System.setProperty("launch.taps", String.join(" ", args));
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(Request.method(Launch.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric's main-looper thread keeps the JVM alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppDriver.start(FRAMES_PER_STEP);
		File dir = new File("target/screens");
		dir.mkdirs();
		int step = 0;
		save(AppDriver.game, new File(dir, "step-" + step++ + ".png"));
		// trim and a split on whitespace give one token per tap. With no arguments, the single
		// empty token is skipped and only step-0 is written.
		for (String tap : System.getProperty("launch.taps").trim().split("\\s+")) {
			if (tap.isEmpty()) {
				continue;
			}
			// A token such as "200,120" taps x 200, y 120. A token with no comma or with
			// non-numbers throws here, and main prints the failure.
			String[] xy = tap.split(",");
			AppDriver.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			AppDriver.frames(FRAMES_PER_STEP);
			save(AppDriver.game, new File(dir, "step-" + step++ + ".png"));
		}
	}

	private static void save(View screen, File file) throws Exception {
		int w = screen.getWidth();
		int h = screen.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// getPixels returns ARGB ints, which is the packing TYPE_INT_ARGB expects, so setRGB
		// copies them unchanged.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		ImageIO.write(image, "png", file);
		System.out.println("wrote " + file);
	}
}
