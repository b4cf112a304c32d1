/*
 * An Actor with no frame data that never acts; each think call only runs checkHit and returns
 * false.
 */
package unnamed;

public final class EmptyScene extends Actor {
    @Override
    public final void initState() {}

    @Override
    public final boolean canAct() {
        return false;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    @Override
    public final void onStateChanged() {}

    @Override
    public final boolean think() {
        this.checkHit();
        return false;
    }
}
