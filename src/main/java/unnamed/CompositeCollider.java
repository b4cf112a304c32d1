/*
 * Tests whether a point lies inside a shape given by six corner points. It splits the shape into a
 * rectangle spanning corners 1 to 4 and two triangles, one on corners 1, 0 and 5 and one on
 * corners 2, 3 and 4. A point hits when any of the three parts contains it, so a point in an
 * overlap still counts once.
 */
package unnamed;

public final class CompositeCollider extends Collider {
    
    private Vector2[] points = new Vector2[6];
    
    private RectCollider rectCollider;
    
    private TriangleCollider leftTriangle;
    
    private TriangleCollider rightTriangle;
    
    public CompositeCollider(short[] coords0, short[] coords1, short[] coords2, short[] coords3, short[] coords4, short[] coords5) {
        super();
        
        points[0] = new Vector2(coords0[0], coords0[1]);
        points[1] = new Vector2(coords1[0], coords1[1]);
        points[2] = new Vector2(coords2[0], coords2[1]);
        points[3] = new Vector2(coords3[0], coords3[1]);
        points[4] = new Vector2(coords4[0], coords4[1]);
        points[5] = new Vector2(coords5[0], coords5[1]);
        
        rectCollider = new RectCollider(points[1], points[4]);
        leftTriangle = new TriangleCollider(points[1], points[0], points[5]);
        rightTriangle = new TriangleCollider(points[2], points[3], points[4]);
    }
    
    /**
     * Nulls the corners and disposes all three parts; collides dereferences those parts, so it
     * must not be called after this.
     */
    public final void dispose() {
        for (int i = 0; i < 6; i++) {
            points[i] = null;
        }
        
        rectCollider.dispose();
        rectCollider = null;
        
        leftTriangle.dispose();
        leftTriangle = null;
        
        rightTriangle.dispose();
        rightTriangle = null;
    }
    
    public final boolean collides(Vector2 point) {
        return rectCollider.collides(point) || leftTriangle.collides(point) || rightTriangle.collides(point);
    }
}
