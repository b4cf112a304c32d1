/*
 * Provides two things: static filters that copy an Image into an ARGB int array, rewrite each
 * pixel and build a new image with alpha, and a small effect that plays one animation of a
 * CGame.tileMaps entry a set number of times. Every filter shares getPixels and createImage, so
 * each filtered result is a fresh image, while filter 0 hands back the source itself. An effect
 * instance keeps a two-entry frame cursor that TileMap.advanceCursor moves on each draw call. It
 * counts a pass as finished whenever both entries are back at zero.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageEffect {
   /**
    * Two-entry cursor handed to TileMap.advanceCursor; entry 0 is the frame drawn, and draw treats
    * both entries at zero after an advance as the end of a pass.
    */
   private short[] frames;
   private short spriteId;
   private short animId;
   private int posX;
   private int posY;
   private int duration;
   private int offsetX;
   private int offsetY;
   /**
    * Chooses where to draw, not whether to flip: true draws at the stored world position minus the
    * camera, false at the caller's point plus the offsets, and both pass false to
    * drawFrameSprites.
    */
   private boolean mirrored;
   /**
    * Passes still to play; -1 never counts down, and 0 makes draw report done without drawing.
    */
   private int life;

   /**
    * Leaves life and duration at 0, so draw returns true at once until setup or the other
    * constructor fills the fields.
    */
   public ImageEffect() {
      this.frames = new short[2];
   }

   public ImageEffect(short spriteId, short anim, int x, int y, int ox, int oy, boolean flipX, int loops, int dur) {
      this.frames = new short[2];
      this.spriteId = 0;
      this.animId = 0;
      this.posX = -100;
      this.posY = -100;
      this.duration = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.spriteId = spriteId;
      this.animId = anim;
      this.resetFrames();
      this.posX = x;
      this.posY = y;
      this.offsetX = ox;
      this.offsetY = oy;
      this.mirrored = flipX;
      this.life = loops;
      this.duration = dur;
   }

   /**
    * Unknown filter numbers give null, so callers must check the result before drawing it.
    */
   public static Image applyFilter(byte filter, Image src) {
      Image result;
      switch(filter) {
      case 0:
         result = src;
         break;
      case 1:
         result = invert(src);
         break;
      case 2: {
         // brighten every channel
         int width = src.getWidth();
         int height = src.getHeight();
         int[] pixels = getPixels(src);

         for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
               int argb = pixels[y * width + x];
               int red = argb >> 16 & 255;
               int green = argb >> 8 & 255;
               int blue = argb & 255;
               // Scales and then lifts each channel, e.g. 200 becomes 250 and 220 becomes 272,
               // which the checks below clamp to 255.
               red = (int)(red * 1.1D + 30.0D);
               green = (int)(green * 1.1D + 30.0D);
               blue = (int)(blue * 1.1D + 30.0D);
               if(red > 255) {
                  red = 255;
               } else if(red < 0) {
                  red = 0;
               }

               if(green > 255) {
                  green = 255;
               } else if(green < 0) {
                  green = 0;
               }

               if(blue > 255) {
                  blue = 255;
               } else if(blue < 0) {
                  blue = 0;
               }

               // Shifting right and then left by 24 keeps the original alpha byte and zeroes the
               // colour bits before the new channels are ORed in.
               pixels[y * width + x] = argb >> 24 << 24 | red << 16 | green << 8 | blue;
            }
         }

         result = createImage(pixels, width, height);
         break;
      }
      case 3: {
         // edge detection against the pixel below and the pixel to the right
         int width = src.getWidth();
         int height = src.getHeight();
         int[] pixels = getPixels(src);

         for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
               int alpha = pixels[y * width + x] >> 24;
               int red = pixels[y * width + x] >> 16 & 255;
               int green = pixels[y * width + x] >> 8 & 255;
               int blue = pixels[y * width + x] & 255;
               int belowBlue;
               int belowRed;
               int belowGreen;
               // The bottom row has no neighbour below, so it is compared against black; the last
               // column is handled the same way on its right.
               if(y + 1 == height) {
                  belowRed = belowGreen = belowBlue = 0;
               } else {
                  belowBlue = pixels[(y + 1) * width + x];
                  belowRed = belowBlue >> 16 & 255;
                  belowGreen = belowBlue >> 8 & 255;
                  belowBlue &= 255;
               }

               int rightBlue;
               int rightRed;
               int rightGreen;
               if(x + 1 == width) {
                  rightRed = rightGreen = rightBlue = 0;
               } else {
                  rightBlue = pixels[y * width + x + 1];
                  rightRed = rightBlue >> 16 & 255;
                  rightGreen = rightBlue >> 8 & 255;
                  rightBlue &= 255;
               }

               // Gradient size with the vertical difference weighted twice, capped at 255, e.g.
               // red 100, right 40, below 70 gives sqrt(3600 + 2 * 900), about 73. Writing in
               // place still uses original neighbours because the loop runs row by row, left to
               // right, so the right and lower pixels are read before they are overwritten.
               belowRed = Math.min(255, (int)Math.sqrt((red - rightRed) * (red - rightRed) + (red - belowRed) * ((red - belowRed) * 2)));
               belowGreen = Math.min(255, (int)Math.sqrt((green - rightGreen) * (green - rightGreen) + (green - belowGreen) * ((green - belowGreen) * 2)));
               belowBlue = Math.min(255, (int)Math.sqrt((blue - rightBlue) * (blue - rightBlue) + (blue - belowBlue) * ((blue - belowBlue) * 2)));
               pixels[y * width + x] = alpha << 24 | belowRed << 16 | belowGreen << 8 | belowBlue;
            }
         }

         result = createImage(pixels, width, height);
         break;
      }
      default:
         result = null;
      }

      return result;
   }

   public static Image invert(Image src) {
      int width = src.getWidth();
      int height = src.getHeight();
      int[] pixels = getPixels(src);

      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            // The arithmetic shift sign-extends alpha, but the left shift by 24 drops those extra
            // bits, so the alpha byte comes back unchanged.
            int alpha = pixels[y * width + x] >> 24;
            int red = pixels[y * width + x] >> 16 & 255;
            int green = pixels[y * width + x] >> 8 & 255;
            int blue = pixels[y * width + x] & 255;
            pixels[y * width + x] = alpha << 24 | (255 - red) << 16 | (255 - green) << 8 | 255 - blue;
         }
      }

      return createImage(pixels, width, height);
   }

   private static Image createImage(int[] pixels, int width, int height) {
      // Passing true keeps each pixel's alpha instead of treating the image as opaque.
      return Image.createRGBImage(pixels, width, height, true);
   }

   private void resetFrames() {
      this.frames[1] = 0;
      this.frames[0] = 0;
   }

   private static int[] getPixels(Image src) {
      int width = src.getWidth();
      int height = src.getHeight();
      int[] pixels = new int[width * height];
      // Reads the whole image row-major with a scan length equal to the width, so pixel (x, y)
      // sits at y * width + x, the index every filter uses.
      src.getRGB(pixels, 0, width, 0, 0, width, height);
      return pixels;
   }

   /**
    * Only id is taken from the arguments; animation 36, the origin, no mirroring and life -1 are
    * fixed, and duration keeps its old value, so the effect draws only if duration is already 100.
    */
   public final void setup(short id, short anim, int x, int y, boolean flipX, int loops) {
      this.spriteId = id;
      this.animId = 36;
      this.resetFrames();
      this.posX = 0;
      this.posY = 0;
      this.mirrored = false;
      this.life = -1;
   }

   public final boolean isIdle() {
      return this.frames[0] == 0 && this.frames[1] == 0;
   }

   /**
    * Returns true once there is nothing more to show: when life is 0 on entry, or when this call
    * ends the last pass. With a duration other than 100 nothing is drawn and false is returned.
    */
   public final boolean draw(Graphics g, int x, int y, int gameSpeed) {
      boolean done = true;
      boolean finished = false;
      if(this.life != 0) {
         if(this.duration == 100) {
            TileMap sprite = CGame.tileMaps[this.spriteId];
            if(this.mirrored) {
               sprite.drawFrameSprites(g, this.animId, this.frames[0], this.posX - CGame.cameraX, this.posY - CGame.cameraY, false);
            } else {
               sprite.drawFrameSprites(g, this.animId, this.frames[0], x + this.offsetX, y + this.offsetY, false);
            }

            // Advancing after drawing means each frame at the cursor is shown once before the
            // cursor moves.
            CGame.tileMaps[this.spriteId].advanceCursor(this.animId, this.frames);
            if(this.isIdle()) {
               // a life of -1 loops forever
               if(this.life != -1) {
                  --this.life;
               }

               // Example: life 2 drops to 1 at the end of the first pass and to 0 at the end of
               // the second, and only that second call returns true.
               if(this.life == 0) {
                  finished = true;
               }
            }
         }

         done = finished;
      }

      return done;
   }
}
