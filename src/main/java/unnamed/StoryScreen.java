/*
 * Draws a story intro screen and shared text and menu helpers on a 400-by-240 canvas. drawStory
 * runs each frame: in fade state 0 it scrolls the story text up over cover art, then starts a fade
 * from black and switches the game state, while update lets a key press jump straight to that
 * switch. The text helpers split strings into lines with '&' as a forced break and bracket their
 * drawing with saveClip and restoreClip, which share four static fields, so those calls must not
 * nest. Highlight and selector helpers read region rows through getRegions and animate through
 * static fields.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen
{
  private static Image storyImage;
  
  private static short scrollOffset = 0;
  
  private static int[][][] regions = {};

  private static int clipX;
  private static int clipY;
  private static int clipWidth;
  private static int clipHeight;
  
  private static byte fadeState = 0;
  private static int frameTick;
  private static int textEndFrame;
  
  public static boolean scrollDone;
  
  private static String lastText = "";
  
  public static int highlightHeight = 8;
  private static int highlightFill = -485687252;
  
  private static int highlightOuterColor = 16777215;
  private static int highlightInnerColor = 2434103;
  
  public static byte selectedIndex = 0;
  public static byte maxIndex = 100;
  
  private static byte dialogState;
  private static short fadeAlpha = 255;
  

  /**
   * Class 0 is digits and space, class 1 is ASCII letters plus a few punctuation marks, and class
   * 2 is every other character.
   */
  private static byte charClass(char c)
  {
    if ((c >= '0') && (c <= '9') || (c == ' '))
      return 0;
    if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || 
    
      (c == '\'') || (c == '"') || (c == '.') || (c == '?') || (c == ','))
      return 1;
    return 2;
  }
  

  /**
   * Classes 0 and 1 are half-width at 6 pixels, class 2 is full-width at 12.
   */
  public static int getCharWidth(char c)
  {
    switch (charClass(c))
    {

    case 0: 
    case 1: 
      return 6;
    case 2: 
      return 12;
    }
    
    return 12;
  }
  

  /**
   * Records the start index of each line in lineBreaks, then draws each non-empty line with the
   * chosen anchor and returns how many lines were counted. Example: lineSpacing 0 and height 60
   * give a line height of 12 and (6 + 60) / 12 + 1 = 6 lines at most.
   */
  public static int drawWrappedText(Graphics g, String s, int x, int y, int width, int height, int anchor, int lineSpacing, int textColor, int outlineColor)
  {
    int lineHeight = lineSpacing + 12;
    int maxLines = ((lineHeight / 2 + height) / lineHeight) + 1;
    
    if (maxLines <= 0)
      return 0;
    saveClip(g);
    int lineCount = 0;
    // One extra slot because entry 0 is the start of the first line and each later entry ends one
    // line and starts the next.
    int[] lineBreaks = new int[maxLines + 1];
    int lineWidth = 0;
    int wordStart = -1;
    byte wordClass = -1;
    int lineIdx = 1;
    
    lineBreaks[0] = 0;
    
    for (int i = 0; i < s.length(); i++)
    {
      // '&' forces a line break
      if (s.charAt(i) == '&')
      {
        // A '&' on an empty line adds no break, so repeated markers do not make blank lines.
        if (lineWidth != 0)
        {
          lineWidth = 0;
          lineCount++;
          lineBreaks[lineIdx] = i;
          lineIdx++;
          
          if (lineIdx >= maxLines + 1) break;
        }
      } else {
        lineWidth += getCharWidth(s.charAt(i));
        if (lineWidth > width)
        {
          // wrap before the current word when it is made of digits or letters
          if ((wordClass >= 0) && (wordClass <= 1))
          {
            lineCount++;
            lineWidth = BitmapFont.measureWidth(s.substring(wordStart, i + 1));
            lineBreaks[lineIdx] = wordStart;
            lineIdx++;
            
            if (charClass(s.charAt(i)) != wordClass)
            {
              wordClass = -1;
              wordStart = -1;
            }
          }
          else {
            lineCount++;
            lineWidth = getCharWidth(s.charAt(i));
            lineBreaks[lineIdx] = i;
            lineIdx++;
          }
          
          // Stops scanning once the array is full, so text past the last line is dropped.
          if (lineIdx >= maxLines + 1) break;
        } else if ((wordClass < 0) && (wordClass > 2))
        {
          if ((charClass(s.charAt(i)) == 0) || (charClass(s.charAt(i)) == 1))
          {
            wordClass = charClass(s.charAt(i));
            wordStart = i;
          }
        }
        else if (charClass(s.charAt(i)) != wordClass)
        {
          if ((charClass(s.charAt(i)) == 0) || (charClass(s.charAt(i)) == 1))
          {
            wordClass = charClass(s.charAt(i));
            wordStart = i;
          }
          else
          {
            wordClass = -1;
            wordStart = -1;
          }
        }
      }
    }
    
    // Closes the final line at the end of the string when there is still room for it.
    if (lineIdx < maxLines + 1)
    {
      lineCount++;
      lineBreaks[lineIdx] = s.length();
    }
    

    int totalLines = maxLines + 1;
    
    // Bit 0x2 centres vertically and 0x20 aligns to the bottom; with height 60, three lines and a
    // line height of 12, centring moves y down by (60 - 24) / 2 = 18.
    if ((anchor & 0x2) != 0)
      y += (height - (lineCount - 1) * lineHeight) / 2;
    else if ((anchor & 0x20) != 0)
      y = y + height - (lineCount - 1) * lineHeight;
    String lineText;
    for (int i = 1; i < totalLines; i++)
    {
      // Each break index points at the '&' or space that started the line, so the loop below
      // strips those before drawing.
      if (lineBreaks[i] > lineBreaks[(i - 1)])
      {
        // skip leading spaces and break markers
        for (lineText = s.substring(lineBreaks[(i - 1)], lineBreaks[i]); 
          (lineText.length() > 0) && ((lineText.charAt(0) == ' ') || (lineText.charAt(0) == '&')); 
          lineText = lineText.substring(1, lineText.length()))
        {
        }

        if ((lineText == null) || (lineText.length() <= 0))
          continue;
        // Bit 0x1 means horizontal centring, so x moves to the middle of the box.
        TextRenderer.drawOutlinedText(g, lineText, (anchor & 0x1) != 0 ? x + width / 2 : x, y, anchor, textColor, outlineColor);
        

        y += lineHeight;
      }
    }
    
    restoreClip(g);
    
    return lineCount;
  }
  
  public static void reset()
  {
    storyImage = null;
    fadeState = 0;
  }
  

  /**
   * Must be called every frame: in state 0 the text rises one pixel per frame because frameTick
   * grows while y is 120 minus it.
   */
  public static void drawStory(Graphics g)
  {
    CGame.clearScreen(g, 0);
    
    switch (fadeState)
    {
    
    case 0: 
      textEndFrame = GameUtils.drawWrappedText(g, "\u81ea\u4ece\u4e0a\u6b21\u632b\u8d25\u8111\u5b50\u535a\u58eb\u7684\u9634\u8c0b\u4e4b\u540e\uff0c\u7ebd\u7ea6\u56db\u4fa0\u5df2\u7ecf\u8fc7\u4e0a\u4e86\u4e00\u6bb5\u5e73\u9759\u7684\u65e5\u5b50\uff0c\u4ed6\u4eec\u7684\u8001\u5e08\u4e5f\u51c6\u5907\u5ea6\u8fc7\u4ed6\u7684108\u5c81\u751f\u65e5\uff0c\u4e0d\u8fc7\u94c1\u9762\u4fa0\u548c\u94a2\u53c9\u4fa0\u53ef\u4e0d\u4f1a\u95f2\u7740\u2026\u2026", 120 - ++frameTick, new short[] {0, 20, 140, 360, 80}, 17, 16764536);
      if (CGame.dialogCover != null)
      {
        g.drawImage(CGame.dialogCover, 200, 140, 17);
        // Draws the cover again rotated 180 degrees and anchored by its bottom at y 220, framing
        // the text.
        g.drawRegion(CGame.dialogCover, 0, 0, CGame.dialogCover.getWidth(), CGame.dialogCover.getHeight(), 3, 200, 220, 33);
      }
      
      // Ends the scroll 80 ticks before the frame count returned by the text call, then starts the
      // fade and leaves the story on the next frame.
      if (frameTick >= textEndFrame - 80)
      {
        frameTick = 0;
        fadeState = 1;
        dialogState = 1;
      }
      
      g.drawImage(storyImage, 200, 60, 3);
      break;
    case 1: 
      CGame.setState(0);
      break;
    }
    
    
    switch (dialogState)
    {
    case 1: 
      // The black overlay loses 5 alpha per frame, so it clears 52 frames after starting at 255.
      fadeAlpha = ((short)(fadeAlpha - 5));
      if (fadeAlpha < 0)
      {
        dialogState = -1;
      }
      else {
        GameUtils.fillQuad(g, 0, 0, 400, 240, fadeAlpha << 24);
      }
      break;
    }
    
  }
  
  /**
   * Uses only the first row of the region set, which drawHighlight reads as an entry with x, y,
   * width and height in slots 1 to 4.
   */
  public static final void drawRegion(Graphics g, int regionType)
  {
    int[][] data = getRegions(regionType);
    
    drawHighlight(g, data[0]);
  }
  

  public static final void drawScrollingLine(Graphics g, String text, Rect rect, int textColor, int outlineColor)
  {
    // Draws a single line that scrolls left 3 pixels per call inside rect, treating x2 and y2 as
    // width and height.
    if ((text == null) || (text == ""))
      return;
    if (!lastText.equals(text))
    {
      // New text starts half a box width to the right, so it enters from the middle.
      scrollOffset = ((short)(-(rect.x2 / 2)));
      lastText = text;
    }
    
    saveClip(g);
    
    g.setClip(rect.x1, rect.y1, rect.x2 - 3, rect.y2);
    
    TextRenderer.drawOutlinedText(g, text, rect.x1 - scrollOffset + 1, rect.y1, 20, textColor, outlineColor);
    

    scrollOffset = ((short)(scrollOffset + 3));
    // Once the text has scrolled fully out to the left, it restarts a full box width to the right.
    if (scrollOffset > BitmapFont.measureWidth(text))
      scrollOffset = ((short)-rect.x2);
    restoreClip(g);
  }
  
  /**
   * Draws a highlight bar centred on the entry's vertical middle, 4 pixels wider than it on each
   * side, with a light and a dark border. Each call grows the half-height by 16 up to half the
   * entry height, then sets scrollDone: with an entry 50 high it goes 8, 24, 25, then finishes.
   */
  public static final void drawHighlight(Graphics g, int[] data)
  {
    GameUtils.fillQuad(g, data[1] - 4, data[2] + data[4] / 2 - highlightHeight - 2, data[3] + 8, highlightHeight << 1, highlightFill);
    

    g.setColor(highlightOuterColor);
    g.drawRect(data[1] - 4 - 1, data[2] + data[4] / 2 - highlightHeight - 2 - 1, data[3] + 8 + 1, (highlightHeight << 1) + 1);
    

    g.setColor(highlightInnerColor);
    g.drawRect(data[1] - 4, data[2] + data[4] / 2 - highlightHeight - 2, data[3] + 8 - 1, (highlightHeight << 1) - 1);
    
    if (highlightHeight < data[4] >> 1)
    {
      highlightHeight += 16;
      highlightHeight = highlightHeight < (data[4] >> 1) ? highlightHeight : data[4] >> 1;
    }
    else
    {
      scrollDone = true;
    }
  }
  

  /**
   * Takes a rectangle as x, y, width and height and returns an anchor point: bit 0x20 moves to the
   * bottom edge, and bit 0x1 moves to the horizontal middle, or bit 0x8 to the right edge. For
   * example {10, 20, 30, 40} with type 0x21 gives {25, 60}.
   */
  public static short[] offsetPosition(short[] spritePosition, int type, boolean hFlip)
  {
    short[] bPos = new short[2];
    
    bPos[0] = spritePosition[0];
    bPos[1] = spritePosition[1];
    
    if ((type & 0x20) != 0)
    {
      bPos[1] = ((short)(bPos[1] + spritePosition[3]));
    }
    
    if ((type & 0x1) != 0)
    {
      bPos[0] = ((short)(bPos[0] + (spritePosition[2] >> 1)));
    }
    else if ((type & 0x8) != 0)
    {
      bPos[0] = ((short)(bPos[0] + spritePosition[2]));
    }
    
    return bPos;
  }
  

  /**
   * Maps four consecutive type codes to the four region sets; any other code yields null.
   */
  public static final int[][] getRegions(int type)
  {
    int[][] target = null;
    
    switch (type)
    {
    
    case 327680: 
      target = regions[0];
      break;
    case 327681: 
      target = regions[1];
      break;
    case 327682: 
      target = regions[2];
      break;
    case 327683: 
      target = regions[3];
    }
    
    return target;
  }
  

  /**
   * Splits text into lines using a fixed 12 pixels per character and draws them 12 pixels apart,
   * shifted down by offsetY, returning the height used. An empty string leaves drawY at 0, so the
   * result is -y.
   */
  public static int drawTextLines(Graphics g, String s, int offsetY, int x, int y, int width, int height, int anchor, int textColor, int outlineColor)
  {
    saveClip(g);
    
    int drawX = x;
    int curY = y;
    int drawY = 0;
    
    int lineWidth = 0;
    int charWidth = 12;
    int lineStart = 0;
    String subStr = null;
    
    for (int i = 0; i < s.length(); i++)
    {
      lineWidth += charWidth;
      if (s.charAt(i) == '&')
      {
        subStr = s.substring(lineStart, i);
        lineWidth = 0;
        lineStart = i + 1;
      } else if (lineWidth > width) {
        // Steps back so the character that overflowed is read again as the first of the next line;
        // with width 30 the third character overflows and the line keeps two.
        i--;
        subStr = s.substring(lineStart, i + 1);
        lineWidth = 0;
        lineStart = i + 1;
      } else if (i == s.length() - 1) {
        subStr = s.substring(lineStart, i + 1);
        lineWidth = 0;
      }
      
      if (subStr != null)
      {
        g.setClip(x, y, width, height);
        
        switch (anchor)
        {
        // Anchor 17 centres each line and 20 draws it at x; other anchors draw nothing but still
        // move down a line.
        case 17: 
          drawX = x + (width >> 1);
          // centred text falls through to the shared draw call
        case 20: 
          TextRenderer.drawOutlinedText(g, subStr, drawX, curY + offsetY, anchor, textColor, outlineColor);
        }
        
        
        drawY = curY + 12;
        subStr = null;
        curY = drawY;
      }
    }
    restoreClip(g);
    
    return drawY - y;
  }
  
  /**
   * Each load is skipped when the image is already present.
   */
  public static void loadImages()
  {
    storyImage = GameUtils.loadImageIfNull("story_1", storyImage);
    
    CGame.dialogCover = GameUtils.loadImageIfNull("dialogCover", CGame.dialogCover);
  }
  
  private static void saveClip(Graphics g)
  {
    clipX = g.getClipX();
    clipY = g.getClipY();
    clipWidth = g.getClipWidth();
    clipHeight = g.getClipHeight();
  }
  
  /**
   * Moves the cursor one step per call, right for the first type and left for the second, clamped
   * at 0; at maxIndex it jumps to -2 or to 2. The cursor image and its outlined label are placed
   * in steps of half the region width, with the label one step right of the cursor.
   */
  public static void drawSelector(Graphics g, int type)
  {
    int[] data = getRegions(type)[1];
    
    switch (type)
    {
    
    case 327680: 
      if (selectedIndex == maxIndex)
      {
        selectedIndex = -2;
      }
      else
      {
        selectedIndex = (++selectedIndex > 0 ? selectedIndex : 0);
      }
      
      break;
    case 327681: 
      selectedIndex = ((byte)(selectedIndex == maxIndex ? 2 : --selectedIndex > 0 ? selectedIndex : 0));
    }
    

    int spriteWidth = data[3] >> 1;
    
    g.drawImage(CGame.cursorImage, data[1] + spriteWidth * selectedIndex, data[2] + data[4], 36);
    
    // three dark copies form the outline, the last one is the yellow text
    TextRenderer.drawText(g, CGame.cursorText, data[1] + spriteWidth + selectedIndex * spriteWidth + 1, data[2], 17, 0);
    
    TextRenderer.drawText(g, CGame.cursorText, data[1] + spriteWidth + selectedIndex * spriteWidth, data[2] + 1, 17, 0);
    
    TextRenderer.drawText(g, CGame.cursorText, data[1] + spriteWidth + selectedIndex * spriteWidth + 1, data[2] + 1, 17, 0);
    
    TextRenderer.drawText(g, CGame.cursorText, data[1] + spriteWidth + selectedIndex * spriteWidth, data[2], 17, 16776960);
  }
  

  private static void restoreClip(Graphics g)
  {
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
  
  /**
   * A key press restarts the fade and advances fadeState, and any state above 0 hands control back
   * through CGame.setState(0).
   */
  public static void update()
  {
    if (KeyInput.wasPressed(16))
    {
      fadeAlpha = 255;
      dialogState = 1;
      frameTick = 0;
      fadeState += 1;
    }
    
    if (fadeState > 0)
      CGame.setState(0);
  }
}
