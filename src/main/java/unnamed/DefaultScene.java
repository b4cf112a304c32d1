/*
 * An Actor that never acts, yields no frame data and ignores state changes; initState copies attrs
 * 15 to 20 into vitals 14 to 19 of a new 20-slot array.
 */
package unnamed;

public final class DefaultScene
  extends Actor
{
  @Override
  public final void onStateChanged() {}
  
  @Override
  public final boolean canAct()
  {
    return false;
  }
  

  @Override
  public final byte[][] getFrameData()
  {
    return null;
  }
  

  @Override
  public final void initState()
  {
    vitals = new short[20];
    vitals[14] = attrs[15];
    vitals[15] = attrs[16];
    vitals[16] = attrs[17];
    vitals[17] = attrs[18];
    vitals[18] = attrs[19];
    vitals[19] = attrs[20];
  }
}
