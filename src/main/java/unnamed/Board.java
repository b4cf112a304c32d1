/*
 * Holds a fixed 5-by-3 grid of cell values plus a board type, a delay and a counter, all read and
 * written through plain accessors. A cell's score is its value times 200, so each starting cell of
 * 1 scores 200.
 */
package unnamed;

public final class Board
{
  public byte[][] cells = {
    { 1, 1, 1 },
    
    { 1, 1, 1 },
    
    { 1, 1, 1 },
    
    { 1, 1, 1 },
    
    { 1, 1, 1 } };
  
  private short type;
  private short delay;
  private int count;
  

  public Board(short boardType)
  {
    type = boardType;
    // The delay starts at 500 and the count at 0 whatever board type is passed.
    delay = 500;
    count = 0;
  }
  
  public final int getCount() {
    return count;
  }
  
  public final int getCell(int x, int y) {
    return cells[x][y];
  }
  
  public final short getDelay() {
    return delay;
  }
  
  public final void setCount(int newCount) {
    count = newCount;
  }
  
  public final void setDelay(short d) {
    delay = d;
  }
  
  public final int getType() {
    return type;
  }
  
  public final int getCellScore(int x, int y) {
    return cells[x][y] * 200;
  }
  
  public final void setType(short newType) {
    type = newType;
  }
}
