/*
 * Tests whether a point lies in an axis-aligned rectangle given by its top-left and bottom-right
 * corners. The left and top edges count as inside; the right and bottom edges count as outside.
 */
package unnamed;

public final class RectCollider extends Collider {
    
    private Vector2 topLeft;
    
    private Vector2 bottomRight;
    
    public RectCollider(Vector2 topLeft, Vector2 bottomRight) {
        super();
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }
    
    public RectCollider(short[] coords) {
        this(new Vector2(coords[0], coords[1]), new Vector2(coords[2], coords[3]));
    }
    
    public final void dispose() {
        topLeft = null;
        bottomRight = null;
    }
    
    public final boolean collides(Vector2 point) {
        boolean contains = false;
        
        double x = topLeft.x;
        double y = topLeft.y;
        double w = bottomRight.x - topLeft.x;
        double h = bottomRight.y - topLeft.y;
        
        // Corners that give a negative width or height contain no point. Example: corners (0,0)
        // and (10,5) contain (0,0) but not (10,2).
        if (((int) w | (int) h) < 0) {
        } else if (point.x < x || point.y < y) {
        } else {
            w = x + w;
            h = y + h;
            
            contains = (w < x || w > point.x) && (h < y || h > point.y);
        }
        
        return contains;
    }
}
