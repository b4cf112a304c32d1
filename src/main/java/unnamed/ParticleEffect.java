/*
 * Animates ten particles in 8-bit fixed point that drift up and to the left across a 400-by-240
 * area, drawn with frame 6 of a shared tile map. drawParticles sets everything up on its first
 * call after reset, then each call draws every particle, moves it by its velocity and respawns it
 * through resetParticle once it leaves the top or left edge.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class ParticleEffect
{
  private static TileMap sprite;
  private static short[] spriteFrames;
  private static int frameCount = 0;
  
  // positions and velocities are fixed point with 8 fractional bits
  private static int[][] positions = new int[10][2];
  private static int[][] velocities = new int[10][2];
  private static int[][] accelerations = new int[10][2];
  
  private static boolean initialized = false;
  
  public static void reset()
  {
    sprite = null;
    initialized = false;
  }
  

  private static void resetParticle(int index)
  {
    // spawn on the bottom edge or on the right edge
    if (GameUtils.randomRange(1, 2) % 2 == 0)
    {
      positions[index][0] = (GameUtils.randomRange(0, 400) << 8);
      // 61440 is 240 << 8, the bottom edge in fixed point; speeds of 512 to 2048 are 2 to 8 pixels
      // per frame, negated so particles rise and move left.
      positions[index][1] = 61440;
      velocities[index][0] = (-GameUtils.randomRange(512, 2048));
      velocities[index][1] = (-GameUtils.randomRange(512, 2048));

    }
    else
    {
      // 102400 is 400 << 8, the right edge in fixed point.
      positions[index][0] = 102400;
      positions[index][1] = (GameUtils.randomRange(0, 240) << 8);
      velocities[index][0] = (-GameUtils.randomRange(512, 2048));
      velocities[index][1] = (-GameUtils.randomRange(512, 2048));
    }
  }
  

  public static void drawParticles(Graphics g)
  {
    // Setup is lazy, so reset() only clears the flags and the next draw call rebuilds the sprite
    // and particles.
    if (!initialized)
    {
      initialized = true;
      
      if (sprite == null) {
        sprite = CGame.tileMaps[27];
        spriteFrames = new short[2];
      }
      
      for (int i = 0; i < 10; i++)
      {
        positions[i][1] = positions[i][0] = 0;
        velocities[i][1] = velocities[i][0] = 0;
        accelerations[i][1] = accelerations[i][0] = 0;
      }
      
      for (int i = 0; i < 10; i++)
      {
        resetParticle(i);
      }
    }
    
    for (int i = 0; i < 10; i++)
    {
      if (sprite != null)
      {
        // Shifting right by 8 turns the fixed-point position into whole pixels; spriteFrames
        // carries the animation cursor shared by all particles.
        sprite.drawFrame(g, 6, spriteFrames[0], positions[i][0] >> 8, positions[i][1] >> 8, false);
        sprite.advanceCursor((short)6, spriteFrames);
      }
      

      positions[i][0] += velocities[i][0];
      positions[i][1] += velocities[i][1];
      
      // A particle past the left or top edge respawns at once, so ten are always on screen.
      if ((positions[i][0] < 0) || (positions[i][1] < 0))
      {
        resetParticle(i);
      }
    }
    
    frameCount += 1;
  }
}
