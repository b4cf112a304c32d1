/*
 * Holds a rectangle's two corners as shorts, truncating the int arguments.
 */
package unnamed;

public final class Rect
{
	short x1;
	short y1;
	short x2;
	short y2;
	
	public Rect(int x1, int y1, int x2, int y2)
	{
		this.x1 = (short) x1;
		this.y1 = (short) y1;
		this.x2 = (short) x2;
		this.y2 = (short) y2;
	}
}
