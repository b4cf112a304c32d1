// Stand-in for the Nokia UI API DirectGraphics interface: only the members the game calls (javax.microedition.lcdui.Graphics implements it).
package com.nokia.mid.ui;

public interface DirectGraphics {

	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
