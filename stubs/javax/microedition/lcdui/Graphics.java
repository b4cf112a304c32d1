// Stand-in for the J2ME (MIDP 2.0) Graphics class, written over android.graphics.Canvas: only the members the game calls (it is also its own Nokia DirectGraphics).
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.nokia.mid.ui.DirectGraphics;

public class Graphics implements DirectGraphics {

	private static final int HCENTER = 1;
	private static final int VCENTER = 2;
	private static final int RIGHT = 8;
	private static final int BOTTOM = 32;
	private static final int BASELINE = 64;

	/** Per MIDP transform 0..7: the clockwise turn after the optional mirror. */
	private static final int[] DEGREES = { 0, 180, 0, 180, 270, 90, 270, 90 };
	private static final boolean[] MIRRORED = { false, true, true, false, true, false, false, true };

	private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private int color;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;

	Graphics(Bitmap bitmap) {
		canvas = new Canvas(bitmap);
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setTypeface(FONT.paint.getTypeface());
		paint.setTextSize(FONT.paint.getTextSize());
		setColor(0);
		// The clip lives in a saved canvas state, so that setClip can replace it.
		canvas.save();
		setClip(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public void setColor(int rgb) {
		color = rgb & 0xFFFFFF;
	}

	public int getColor() {
		return color;
	}

	public Font getFont() {
		return FONT;
	}

	/** Replaces the clip (it does not intersect it with the old one). */
	public void setClip(int x, int y, int width, int height) {
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	/** Both end points are drawn, as in MIDP. */
	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paintFor(Paint.Style.STROKE));
	}

	/** The outline covers width + 1 by height + 1 pixels, as in MIDP. */
	public void drawRect(int x, int y, int width, int height) {
		canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paintFor(Paint.Style.STROKE));
	}

	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, paintFor(Paint.Style.FILL));
	}

	public void drawString(String str, int x, int y, int anchor) {
		// VCENTER, which MIDP rejects for text with IllegalArgumentException, is taken here and
		// centres the text's height on y.
		int left = anchorX(x, FONT.stringWidth(str), anchor);
		int top = (anchor & BASELINE) != 0 ? y - FONT.getBaselinePosition() : anchorY(y, FONT.getHeight(), anchor);
		canvas.drawText(str, left, top + FONT.getBaselinePosition(), paintFor(Paint.Style.FILL));
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		Bitmap bitmap = img.bitmap;
		canvas.drawBitmap(bitmap, anchorX(x, bitmap.getWidth(), anchor), anchorY(y, bitmap.getHeight(), anchor), null);
	}

	/** The anchor places the region as it is after the transform. */
	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
		// There is no check that the region lies inside the source image or that src is not the
		// image drawn into, where MIDP throws IllegalArgumentException. A transform outside 0..7
		// throws ArrayIndexOutOfBoundsException here instead.
		boolean turned = DEGREES[transform] % 180 != 0;
		int destWidth = turned ? height : width;
		int destHeight = turned ? width : height;
		int left = anchorX(xDest, destWidth, anchor);
		int top = anchorY(yDest, destHeight, anchor);
		Matrix matrix = new Matrix();
		if (MIRRORED[transform]) {
			matrix.postScale(-1, 1);
		}
		matrix.postRotate(DEGREES[transform]);
		RectF region = new RectF(xSrc, ySrc, xSrc + width, ySrc + height);
		matrix.mapRect(region);
		matrix.postTranslate(left - region.left, top - region.top);
		canvas.save();
		canvas.clipRect(left, top, left + destWidth, top + destHeight);
		canvas.drawBitmap(src.bitmap, matrix, null);
		canvas.restore();
	}

	/** Format 4444 (ARGB 4444 shorts) only; pixels with alpha 0 leave the background. */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
		// The transparency flag and the manipulation, which flips and turns the pixels in the
		// Nokia API, are ignored here, and any format is read as ARGB 4444.
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = pixels[offset + row * scanlength + col];
				argb[row * width + col] = ((p >> 12) & 0xF) * 0x11000000 | ((p >> 8) & 0xF) * 0x110000
						| ((p >> 4) & 0xF) * 0x1100 | (p & 0xF) * 0x11;
			}
		}
		canvas.drawBitmap(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888), x, y, null);
	}

	/** Blends the translucent ARGB colour over what is there. */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		Path path = new Path();
		path.moveTo(xPoints[xOffset], yPoints[yOffset]);
		for (int i = 1; i < nPoints; i++) {
			path.lineTo(xPoints[xOffset + i], yPoints[yOffset + i]);
		}
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(argbColor);
		canvas.drawPath(path, paint);
	}

	private Paint paintFor(Paint.Style style) {
		paint.setStyle(style);
		paint.setColor(0xFF000000 | color);
		return paint;
	}

	private static int anchorX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		return (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int anchorY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		return (anchor & BOTTOM) != 0 ? y - height : y;
	}
}
