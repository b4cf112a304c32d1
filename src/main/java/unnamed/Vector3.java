/*
 * Builds 2D edge vectors and uses cross-product signs to tell which side of an edge a point lies
 * on, for TriangleCollider's point-in-triangle test.
 */
package unnamed;

public final class Vector3 {

   private double x;
   private double y;
   private double z;

   private Vector3(double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public Vector3(Vector2 from, Vector2 to) {
      this.x = to.x - from.x;
      this.y = to.y - from.y;
      this.z = 0.0D;
   }

   private Vector3 cross(Vector3 other) {
      return new Vector3(this.y * other.z - this.z * other.y, this.z * other.x - this.x * other.z, this.x * other.y - this.y * other.x);
   }

   // true when point and opposite lie on the same side of this edge
   public final boolean sameSide(Vector2 vertex, Vector2 point, Vector2 opposite) {
      Vector3 toPoint = this.cross(new Vector3(point, vertex));
      Vector3 toOpposite = this.cross(new Vector3(opposite, vertex));
      // Both inputs have z = 0, so only the z parts of the crosses are nonzero and the test
      // reduces to multiplying those two values. For example, edge (4,0) at (0,0) gives z -4 for
      // point (1,1) and z -8 for opposite (0,2); the product 32 is at least 0.
      return toPoint.x * toOpposite.x + toPoint.y * toOpposite.y + toPoint.z * toOpposite.z >= 0.0D;
   }

}
