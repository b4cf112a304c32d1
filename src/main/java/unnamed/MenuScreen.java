/*
 * Runs the front-end menu as a static state machine over five screen ids, 0 to 4. Each frame the
 * caller uses updateScreen for key presses, handleTouch for taps and drawScreen for painting, and
 * all three branch on currentScreen. currentScreen changes only in setScreen and exitScreen.
 * setScreen records the old id, frees that screen's images or scene data through releaseScreen,
 * then loads what the new screen draws, so drawScreen relies on setScreen having run first.
 * exitScreen frees the current screen and returns both ids to 0.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
	/**
	 * Screen left by the last real change; setScreen releases this one, so it must name the screen
	 * whose resources are still loaded.
	 */
	private static byte prevScreen;
	private static SpriteNode scene;
	private static Image helpImage;
	/**
	 * Set when the player answers the music question on screen 0; the next setup of screen 1
	 * restarts menu music and clears it.
	 */
	public static boolean needsReload;
	private static SceneData[] resources;
	private static short[][] hitBoxes;
	private static byte currentScreen;
	/**
	 * Zero-based help page on screen 4, kept within 0 to pageCount-1 by the page keys and by the
	 * wrap in drawScreen.
	 */
	private static int pageIndex;
	private static Image yesImageOn;
	/**
	 * Draw calls counted while subState is 0; at 25 the intro is cut short.
	 */
	private static int introTicks;
	/**
	 * Becomes true when the intro animation ends or is cut short; until then screen 1 ignores keys
	 * and taps.
	 */
	private static boolean introDone;
	/**
	 * 0 while the intro plays, 1 once the main menu frame is up.
	 */
	private static byte subState;
	private static Image yesImageOff;
	/**
	 * While true, screen 1 shows the exit question and handles only its two answers.
	 */
	private static boolean quitPrompt;
	private static Image noImageOn;
	private static Image noImageOff;
	private static int pageCount;
	private static Image musicImage;
	private static Image musicYesNo;
	private static Image titleImage;
	
	static
	{
		MenuScreen.introTicks = 0;
		MenuScreen.pageCount = 0;
	}
	
	/**
	 * Handles key presses for the current screen; screens 2 and 3 have no key handling here and
	 * act only on taps.
	 */
	public static void updateScreen()
	{
		switch(MenuScreen.currentScreen)
		{
			case 0:
			{
				// Either answer sets needsReload, so screen 1 restarts the music under the chosen
				// setting.
				if(KeyInput.wasPressed(327680))
				{
					CGame.musicOn = true;
					MenuScreen.needsReload = true;
					setScreen((byte) 1);
					return;
				}
				if(KeyInput.wasPressed(131072))
				{
					CGame.musicOn = false;
					MenuScreen.needsReload = true;
					setScreen((byte) 1);
				}
				break;
			}
			
			case 1:
			{
				if(MenuScreen.introDone)
				{
					switch(MenuScreen.subState)
					{
						case 0:
						{
							// Skips the rest of the intro by jumping the scene to frame 2, the
							// same state drawScreen forces after 25 ticks.
							if(KeyInput.wasPressed(262144))
							{
								MenuScreen.scene.setFrame(2);
								MenuScreen.subState = 1;
								return;
							}
							break;
						}
						
						case 1:
						{
							if(MenuScreen.quitPrompt)
							{
								if(KeyInput.wasPressed(65536)) CGame.running = false;
								if(KeyInput.wasPressed(131072)) MenuScreen.quitPrompt = false;
								return;
							}
							break;
						}
					}
				}
				break;
			}
			
			case 4:
			{
				if(KeyInput.wasPressed(131072)) setScreen((byte) 1);
				
				// Page keys stop at the ends here, so page 0 never goes back and the last page
				// never goes forward.
				if(KeyInput.wasPressed(8))
				{
					if(MenuScreen.pageIndex < MenuScreen.pageCount - 1) ++MenuScreen.pageIndex;
					return;
				}
				
				if(KeyInput.wasPressed(4)) if(MenuScreen.pageIndex > 0) --MenuScreen.pageIndex;
				break;
			}
		}
	}
	
	/**
	 * Switching to the screen already shown leaves prevScreen as it was, so that older screen is
	 * released again and the current one is set up afresh.
	 */
	public static void setScreen(byte screenId)
	{
		if(MenuScreen.currentScreen != screenId)
		{
			MenuScreen.prevScreen = MenuScreen.currentScreen;
			MenuScreen.currentScreen = screenId;
		}
		
		releaseScreen((int) MenuScreen.prevScreen);
		
		switch(MenuScreen.currentScreen)
		{
			case 0:
			{
				if(MenuScreen.musicImage == null) MenuScreen.musicImage = GameUtils.loadImageIfNull("musicSeting", MenuScreen.musicImage);
				break;
			}
			
			case 1:
			{
				//x1 y1 x2 y2
				MenuScreen.hitBoxes = new short[][] {
						{70, 152, 116, 204},
						{168, 139, 260, 157},
						{8, 8, 46, 46},
						{168, 200, 260, 217},
						{168, 168, 260, 187},
						{16, 14, 56, 56},
						{80, 14, 120, 54},
						{0, 0, 400, 240}
				};
				
				// Only the first setup after the music choice restarts track 1; later returns from
				// submenus keep the music playing.
				if(MenuScreen.needsReload)
				{
					SoundPlayer.stopAll();
					MusicPlayer.stop();
					MusicPlayer.play(1);
					MenuScreen.needsReload = false;
				}
				
				// Every entry to screen 1 replays the intro from the start with the quit prompt
				// closed.
				MenuScreen.subState = 0;
				MenuScreen.introDone = false;
				MenuScreen.quitPrompt = false;
				MenuScreen.titleImage = GameUtils.loadImageIfNull("dxgame", MenuScreen.titleImage);
				MenuScreen.introTicks = 0;
				
				// The scene is built once from resource set 0 of the packed file and kept until
				// releaseScreen(1) drops it.
				if(MenuScreen.resources == null) MenuScreen.resources = new SceneData[1];
				
				if(MenuScreen.scene == null)
				{
					SceneData.load("/bin/res.bin", new int[] {0}, MenuScreen.resources, CGame.spriteSheets);
					MenuScreen.scene = new SpriteNode(MenuScreen.resources[0]);
				}
				
				// Rewinds the animation cursor and timer so the intro starts at its beginning,
				// then places the scene at 200,120, the middle of the 400 by 240 area drawn
				// elsewhere.
				MenuScreen.scene.setFrame(0);
				SpriteNode node = MenuScreen.scene;
				MenuScreen.scene.frameIndex = 0;
				node.frameTimer = 0;
				
				MenuScreen.scene.setOffsetX(200);
				MenuScreen.scene.setOffsetY(120);
				System.gc();
				break;
			}
			
			case 2:
			{
				if(MenuScreen.musicImage == null) MenuScreen.musicImage = GameUtils.loadImageIfNull("optionmusic", MenuScreen.musicImage);
				MenuScreen.musicYesNo = GameUtils.loadImageIfNull("music_yes_no", MenuScreen.musicYesNo);
				MenuScreen.yesImageOn = GameUtils.loadImageIfNull("yesimage1", MenuScreen.yesImageOn);
				MenuScreen.yesImageOff = GameUtils.loadImageIfNull("yesimage2", MenuScreen.yesImageOff);
				MenuScreen.noImageOn = GameUtils.loadImageIfNull("noimage1", MenuScreen.noImageOn);
				MenuScreen.noImageOff = GameUtils.loadImageIfNull("noimage2", MenuScreen.noImageOff);
				break;
			}
			
			case 3:
			{
				MenuScreen.loadHelp();
				break;
			}
			
			case 4:
			{
				CGame.wrappedLines = null;
				CGame.wrappedLines = GameUtils.wrapText(CGame.helpTexts[0], Assets.font, 380);
				// Six lines fit on a page, so this is a ceiling division: 13 lines give 12/6+1 = 3
				// pages, and an empty list gives (-1)/6+1 = 1 because Java division truncates
				// toward zero.
				MenuScreen.pageCount = (CGame.wrappedLines.length - 1) / 6 + 1;
				MenuScreen.pageIndex = 0;
				break;
			}
		}
	}
	
	/**
	 * Drops what setScreen loaded for the given id; screens 0 and 2 share releaseImages.
	 */
	private static void releaseScreen(int screenId)
	{
		switch(screenId)
		{
			case 0:
			{
				releaseImages();
				break;
			}
			
			case 1:
			{
				if(MenuScreen.resources != null)
				{
					// Builds a bit set with one bit per sprite sheet, bit i%64 of word i/64, so
					// sheet 70 is bit 6 of word 1; markUsed sets the bits the scene uses and only
					// those sheets are released.
					int[] toRelease = new int[] {0};
					SceneData[] resArray = MenuScreen.resources;
					SpriteSheet[] sheetArray = CGame.spriteSheets;
					long[] usedSheets = new long[(sheetArray.length / 64) + 1];
					
					for(int i=0; i < toRelease.length; ++i)
					{
						if(resArray[toRelease[i]] != null)
						{
							resArray[toRelease[i]].markUsed(usedSheets);
							resArray[toRelease[i]].release();
						}
					}
					
					for(int i=0; i < sheetArray.length; ++i)
					{
						if((usedSheets[i / 64] & (1L << i % 64)) != 0L) sheetArray[i].release();
					}
				}
				
				// Clearing both makes the next setScreen(1) reload the scene from the resource
				// file.
				MenuScreen.resources = null;
				MenuScreen.scene = null;
				System.gc();
				break;
			}
			
			case 2:
			{
				releaseImages();
				break;
			}
			
			case 3:
			{
				MenuScreen.unloadHelp();
				break;
			}
			
			case 4:
			{
				CGame.wrappedLines = null;
				MenuScreen.pageIndex = 0;
				break;
			}
		}
	}
	
	/**
	 * Turns a tap at x,y into a game key press, a flag change or a screen switch; boxes are
	 * checked in order and most matches return at once.
	 */
	public static void handleTouch(CGame game, int x, int y)
	{
		switch(MenuScreen.currentScreen)
		{
			case 0:
			{
				if(GameUtils.isInsideRect(x, y, new short[] {100, 120, 123, 143}))
				{
					game.keyPressed(6);
					return;
				}
				if(GameUtils.isInsideRect(x, y, new short[] {270, 120, 296, 143})) game.keyPressed(7);
				break;
			}
			
			case 1:
			{
				if(MenuScreen.introDone)
				{
					switch(MenuScreen.subState)
					{
						case 0:
						{
							// Any tap during the intro is passed on as game key 5, whatever its
							// position.
							game.keyPressed(5);
							return;
						}
						
						case 1:
						{
							if(MenuScreen.quitPrompt)
							{
								// With the prompt open only the two answer areas of layer 11
								// respond; the menu boxes are skipped.
								if(HudRenderer.isTouched(11, 3, x, y)) game.keyPressed(6);
								if(HudRenderer.isTouched(11, 4, x, y)) game.keyPressed(7);
								break;
							}
							
							// Boxes 0 to 4 are tested in array order; box 0 leaves the menu for
							// game state 17 with camera screen 9.
							if(GameUtils.isInsideRect(x, y, MenuScreen.hitBoxes[0]))
							{
								CGame.exitRequested = true;
								CGame.setState((byte) 17);
								Camera.setScreen(9);
								Camera.mode = 0;
								return;
							}
							if(GameUtils.isInsideRect(x, y, MenuScreen.hitBoxes[1]))
							{
								setScreen((byte) 2);
								return;
							}
							if(GameUtils.isInsideRect(x, y, MenuScreen.hitBoxes[2]))
							{
								MenuScreen.quitPrompt = true;
								return;
							}
							if(GameUtils.isInsideRect(x, y, MenuScreen.hitBoxes[3]))
							{
								setScreen((byte) 4);
								return;
							}
							if(GameUtils.isInsideRect(x, y, MenuScreen.hitBoxes[4]))
							{
								setScreen((byte) 3);
								return;
							}
							
							short[] cornerBox = new short[] {337, 10, 388, 41};
							break;
						}
					}
				}
				break;
			}
			
			case 2:
			{
				// The music answers act at once and stay on this screen; only the top-left box
				// returns to screen 1.
				if(GameUtils.isInsideRect(x, y, new short[] {125, 186, 156, 216}))
				{
					CGame.musicOn = true;
					MusicPlayer.play(1);
					return;
				}
				if(GameUtils.isInsideRect(x, y, new short[] {247, 186, 270, 216}))
				{
					CGame.musicOn = false;
					MusicPlayer.stop();
					SoundPlayer.stopAll();
					return;
				}
				if(GameUtils.isInsideRect(x, y, new short[] {0, 0, 50, 40})) setScreen((byte) 1);
				break;
			}
			
			case 3:
			{
				if(GameUtils.isInsideRect(x, y, new short[] {0, 0, 400, 240})) setScreen((byte) 1);
				break;
			}
			
			case 4:
			{
				// The two arrow boxes overlap near x 199 to 201; the else gives that strip to the
				// left one.
				if(GameUtils.isInsideRect(x, y, new short[] {171, 185, 201, 215})) game.keyPressed(3);
				else  if(GameUtils.isInsideRect(x, y, new short[] {199, 185, 229, 215})) game.keyPressed(4);
				if(GameUtils.isInsideRect(x, y, new short[] {0, 0, 50, 40})) game.keyPressed(7);
			}
		}
	}
	
	/**
	 * Paints the current screen; on screen 1 it also advances the scene animation, so the intro
	 * runs at the draw rate.
	 */
	public static void drawScreen(Graphics g)
	{
		switch(MenuScreen.currentScreen)
		{
			case 0:
			{
				g.setColor(0x000000);
				g.setClip(0, 0, 400, 240);
				g.fillRect(0, 0, 400, 240);
				g.drawImage(MenuScreen.musicImage, 0, 0, 20);
				break;
			}
			
			case 1:
			{
				CGame.drawBackground(g, 0);
				
				SceneData.sprites = CGame.spriteSheets;
				MenuScreen.scene.draw(g);
				MenuScreen.scene.advance();
				
				// When the scene reports flag 4 while still on animation 0, it moves to frame 1
				// and the menu starts taking input.
				if(MenuScreen.scene.hasFlag(4) && MenuScreen.scene.animId == 0)
				{
					MenuScreen.scene.setFrame(1);
					MenuScreen.introDone = true;
				}
				
				// introTicks counts draws, so after 25 of them the scene is forced to frame 2 even
				// if the intro has not finished.
				if(MenuScreen.subState == 0)
				{
					++MenuScreen.introTicks;
					
					if(MenuScreen.introTicks == 25)
					{
						MenuScreen.scene.setFrame(2);
						MenuScreen.subState = 1;
						MenuScreen.introDone = true;
					}
				}
				
				if(MenuScreen.quitPrompt)
				{
					Camera.paintLayer(g, 11);
					UiFormRenderer.drawScrollingLabel(g, "是否退出游戏？", 11, 2, 3, 62203, -1, 0);
				}
				
				break;
			}
			
			case 2:
			{
				CGame.drawBackground(g, 0);
				g.drawImage(MenuScreen.musicImage, 200, 108, 3);
				if(CGame.musicOn)
				{
					g.drawImage(MenuScreen.yesImageOn, 140, 200, 3);
					g.drawImage(MenuScreen.noImageOff, 260, 200, 3);
				}
				else
				{
					g.drawImage(MenuScreen.yesImageOff, 140, 200, 3);
					g.drawImage(MenuScreen.noImageOn, 260, 200, 3);
				}
				
				UiFormRenderer.drawSlotAt(g, 0, 10, -2, 86);
				break;
			}
			
			case 3:
			{
				MenuScreen.drawHelp(g);
				break;
			}
			
			case 4:
			{
				UiFormRenderer.drawSlot(g, 0, 1);
				UiFormRenderer.drawSlotAt(g, 0, 10, -2, 86);
				
				// Wraps an out-of-range page back into 0 to pageCount-1: with 3 pages, 3 becomes 0
				// and -1 becomes 2.
				if(MenuScreen.pageIndex >= MenuScreen.pageCount || MenuScreen.pageIndex < 0) MenuScreen.pageIndex = (MenuScreen.pageIndex + MenuScreen.pageCount) % MenuScreen.pageCount;
				
				int first = MenuScreen.pageIndex * 6;
				for(int i=0; i < 6 && first + i < CGame.wrappedLines.length; ++i)
				{
					int yPos = i * 23 + 50;
					GameUtils.drawOutlinedText(g, CGame.wrappedLines[first + i], 200, yPos, 33, 16777215, 0);
				}
				
				// Each arrow is drawn only where a further page exists in that direction.
				if(MenuScreen.pageIndex != 0) GameUtils.drawOutlinedText(g, "<<", 186, 200, 40, 8421504, 16777215);
				if(MenuScreen.pageIndex != MenuScreen.pageCount - 1) GameUtils.drawOutlinedText(g, ">>", 214, 200, 36, 8421504, 16777215);
			}
		}
	}
	
	/**
	 * Frees the current screen, resets both ids to 0 and releases the form renderer's sheets.
	 */
	public static void exitScreen()
	{
		releaseScreen((int) MenuScreen.currentScreen);
		MenuScreen.prevScreen = (MenuScreen.currentScreen = 0);
		UiFormRenderer.releaseSheets();
	}
	
	public static void drawHelp(Graphics g)
	{
		g.drawImage(MenuScreen.helpImage, 0, 0, 0);
		GameUtils.drawOutlinedText(g, "触摸屏幕返回...", 75, 238, 33, 16777215, 0);
	}
	
	public static void loadHelp()
	{
		MenuScreen.helpImage = GameUtils.loadImageIfNull("help", MenuScreen.helpImage);
	}
	
	public static void unloadHelp()
	{
		MenuScreen.helpImage = null;
	}
	
	/**
	 * musicImage is loaded under a different name on screens 0 and 2 and only when null, so
	 * clearing it here lets the next screen load its own picture.
	 */
	private static void releaseImages()
	{
		MenuScreen.musicImage = null;
		MenuScreen.yesImageOn = null;
		MenuScreen.yesImageOff = null;
		MenuScreen.noImageOn = null;
		MenuScreen.noImageOff = null;
	}
}
