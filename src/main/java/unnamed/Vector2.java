/*
 * Holds a point as doubles, with an angle starting at zero.
 */
package unnamed;

public final class Vector2 {
	double x;
	double y;
	double angle;

	public Vector2(double x, double y) {
		this.x = x;
		this.y = y;
		this.angle = 0.0;
	}
}
