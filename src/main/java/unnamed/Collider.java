/*
 * Base for touch areas: each subclass answers a point-in-area test and frees what it holds.
 */
package unnamed;

/**
 * A touch area on the screen (RectCollider, TriangleCollider, CompositeCollider): a point test and
 * a release of the parts.
 */
public abstract class Collider {
	public abstract boolean collides(Vector2 point);

	public abstract void dispose();
}
