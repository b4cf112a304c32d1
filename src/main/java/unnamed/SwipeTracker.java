package unnamed;

/**
 * Static three-sample swipe buffer shared by the whole program. Each gesture is measured from
 * three fresh samples, because the buffer is cleared before the fourth.
 */
public final class SwipeTracker {
    private static int[][] points = new int[3][2];
    private static short count = 0;

    public static void reset() {
        for (int i = 0; i < points.length; i++)
            points[i][0] = points[i][1] = 0;
        count = 0;
    }

    // Collects three touch samples; once the third arrives, the horizontal distance
    // between the first and last sample scrolls the camera if either lies in the middle band.
    public static void addPoint(int x, int y) {
        if (count >= 3)
            reset();
        // True only when this call stores the third sample, at index 2.
        boolean wasFull = count == 2;
        points[count][0] = x;
        points[count][1] = y;
        count = (short) (count + 1);
        if (wasFull) {
            int firstY = points[0][1];
            int lastY = points[2][1];
            // The band is y 66..204 inclusive. The middle sample's y is never checked.
            if ((firstY >= 66 && firstY <= 204) || (lastY >= 66 && lastY <= 204)) {
                int delta = points[2][0] - points[0][0];
                if (Math.abs(delta) > 10) {
                    Camera.currentLevel = 0;
                    Camera.selectedLevel = -1;
                }
                Camera.scrollX += delta;
                Camera.scrollYBase = (short) (Camera.scrollYBase + delta);
                // scrollX is kept in -395..-1 and scrollYBase in 1..395. For example, scrollX -5
                // plus a delta of 20 becomes -1.
                if (Camera.scrollX >= 0)
                    Camera.scrollX = -1;
                if (Camera.scrollX < -395)
                    Camera.scrollX = -395;
                if (Camera.scrollYBase > 395)
                    Camera.scrollYBase = 395;
                if (Camera.scrollYBase <= 0)
                    Camera.scrollYBase = 1;
            }
        }
    }
}
