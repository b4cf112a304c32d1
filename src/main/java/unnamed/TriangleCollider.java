/*
 * Tests whether a point lies inside or on a triangle by checking, for each edge, that the point
 * sits on the same side as the vertex opposite that edge.
 */
package unnamed;

public final class TriangleCollider extends Collider {

   private Vector2 vertexA;
   private Vector2 vertexB;
   private Vector2 vertexC;
   private Vector3 edgeAB;
   private Vector3 edgeBC;
   private Vector3 edgeCA;

   public TriangleCollider(Vector2 pointA, Vector2 pointB, Vector2 pointC) {
      this.vertexA = pointA;
      this.vertexB = pointB;
      this.vertexC = pointC;
      // The edge vectors are computed once here from the vertices passed in.
      this.edgeAB = new Vector3(this.vertexA, this.vertexB);
      this.edgeBC = new Vector3(this.vertexB, this.vertexC);
      this.edgeCA = new Vector3(this.vertexC, this.vertexA);
   }

   /**
    * Drops all references; calling collides afterwards throws NullPointerException.
    */
   public final void dispose() {
      this.vertexA = null;
      this.vertexB = null;
      this.vertexC = null;
      this.edgeAB = null;
      this.edgeBC = null;
      this.edgeCA = null;
   }

   /**
    * A single edge that puts the point on the far side makes this false; because sameSide accepts
    * zero, points on an edge line count as inside.
    */
   public final boolean collides(Vector2 point) {
      return this.edgeAB.sameSide(this.vertexA, point, this.vertexC) && this.edgeBC.sameSide(this.vertexB, point, this.vertexA) && this.edgeCA.sameSide(this.vertexC, point, this.vertexB);
   }

}
