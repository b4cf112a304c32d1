// Stand-in for the J2ME (MIDP 2.0) Image class, written over android.graphics.Bitmap: only the members the game calls, plus getBitmap for the hosting view.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

public class Image {

	final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Loads a PNG by its class-path name, e.g. "/bin/logo_2.png". */
	public static Image createImage(String name) throws IOException {
		InputStream in = Image.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("cannot decode " + name);
			}
			return new Image(bitmap);
		} finally {
			in.close();
		}
	}

	/** Decodes at once: the caller rewrites the array afterwards. */
	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap == null) {
			throw new IllegalArgumentException("cannot decode image data");
		}
		return new Image(bitmap);
	}

	/** A mutable image, white as in MIDP. */
	public static Image createImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return new Image(bitmap);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		int[] colors = rgb;
		if (!processAlpha) {
			colors = new int[width * height];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = rgb[i] | 0xFF000000;
			}
		}
		return new Image(Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** A new Graphics drawing into this image, its clip the whole image. */
	public Graphics getGraphics() {
		return new Graphics(bitmap);
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	/** The pixels, for the view that shows the frame. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
