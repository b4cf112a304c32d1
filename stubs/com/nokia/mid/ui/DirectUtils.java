// Stand-in for the Nokia UI API DirectUtils class: only the member the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

	/** The Graphics itself: it draws the DirectGraphics calls inside its own clip. */
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return g;
	}
}
