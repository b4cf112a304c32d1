/*
 * Keeps short-lived animated sprite effects in two static tables and draws them each frame through
 * updateAll: a 90-entry general pool filled from the top, and an 11-entry table of fixed slots.
 * Each effect draws one frame sequence from CGame.tileMaps and advances a two-short animation
 * cursor held in animFrames. Depending on its mode, it may also move or follow an owner.
 * updateAndDraw reports when an effect is done and updateAll then clears its slot, while pool
 * effects with lifeTime 2 stay until removeFinished drops them.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Effect {
    
    private static Effect[] effectPool = new Effect[90];
    
    public static Effect[] priorityEffects = new Effect[11];
    
    /**
     * Animation cursor handed to the tile map for drawing and advancing; both entries 0 means the
     * sequence is back at its start, which isFinished checks.
     */
    private short[] animFrames = new short[2];
    
    private short typeId = 0;
    
    private short frameIndex = 0;
    
    private int posX = 0;
    
    private int posY = 0;
    
    private int velX = 0;
    
    private int velY = 0;
    
    private int accX = 0;
    
    private int accY = 0;
    
    private int velYLimit = 0;
    
    /**
     * Movement rule used by updateAndDraw: 1 follows the owner, 2 moves with acceleration, 3 does
     * the same but stops adding vertical acceleration once velY equals velYLimit, and 4 draws in
     * world coordinates.
     */
    private byte mode = 0;
    
    private Actor owner = null;
    
    private byte lifeTime = 0;
    
    private Effect(short typeId, short frameIndex, int posX, int posY, Actor owner, byte mode, byte lifeTime) {
        super();
        
        this.typeId = typeId;
        this.frameIndex = frameIndex;
        this.posX = posX;
        this.posY = posY;
        this.owner = owner;
        this.mode = mode;
        this.lifeTime = lifeTime;
        this.animFrames[1] = 0;
        this.animFrames[0] = 0;
    }
    
    /**
     * Scans only the general pool; fixed slots holding lifeTime 2 effects are not cleared here.
     */
    public static void removeFinished() {
        for (int i = 89; i >= 0; i--) {
            if (effectPool[i] == null) {
                continue;
            }
            
            if (effectPool[i].lifeTime == 2) {
                effectPool[i] = null;
            }
        }
    }
    
    /**
     * Replaces whatever effect held the slot, so slot must be 0 to 10; the new effect gets mode 2
     * and a null owner.
     */
    public static void addOwnedEffect(byte slot, short typeId, short frameIndex, int posX, int posY, Actor owner, byte lifeTime) {
        Effect effect = new Effect(typeId, frameIndex, posX, posY, null, (byte)2, lifeTime);
        priorityEffects[slot] = effect;
    }
    
    /**
     * Always writes fixed slot 5, replacing any effect there, with mode 4 so the position is in
     * world coordinates.
     */
    public static void addPriorityEffect(byte ignored, short typeId, short frameIndex, int posX, int posY, byte ignored2) {
        Effect effect = new Effect(typeId, frameIndex, posX, posY, null, (byte)4, (byte)1);
        priorityEffects[5] = effect;
    }
    
    public static void updateAll(Graphics graphics) {
        for (int i = 89; i >= 0; i--) {
            if (effectPool[i] == null) {
                continue;
            }
            
            if (effectPool[i].updateAndDraw(graphics)) {
                effectPool[i] = null;
            }
        }
        
        // Fixed slots are drawn after the pool, so they paint over pool effects.
        for (int i = 10; i >= 0; i--) {
            if (priorityEffects[i] != null && priorityEffects[i].updateAndDraw(graphics)) {
                priorityEffects[i] = null;
            }
        }
    }
    
    public static void addEffect(short typeId, short frameIndex, int posX, int posY, byte ignored) {
        Effect effect = new Effect(typeId, frameIndex, posX, posY, null, (byte)4, (byte)1);
        
        // Takes the highest free index; when all 90 entries are taken the effect is dropped
        // without notice.
        for (int i = 89; i >= 0; i--) {
            if (effectPool[i] == null) {
                effectPool[i] = effect;
                break;
            }
        }
    }
    
    public static void addLinkedEffect(short typeId, short frameIndex, int posX, int posY, int extra1, int extra2, int extra3, int extra4, Actor owner, byte extra5) {
        Effect effect = new Effect(typeId, frameIndex, posX, posY, null, (byte)0, (byte)1);
        
        for (int i = 89; i >= 0; i--) {
            if (effectPool[i] == null) {
                effectPool[i] = effect;
                break;
            }
        }
    }
    
    /**
     * With lifeTime 2 this effect holds its animation in the pool until removeFinished clears it.
     */
    public static void addTimedEffect(short typeId, short frameIndex, int posX, int posY, int extra1, int extra2, int extra3, int extra4, int extra5, int extra6, Actor owner, byte extra7) {
        Effect effect = new Effect(typeId, frameIndex, posX, posY, null, (byte)0, (byte)2);
        
        for (int i = 89; i >= 0; i--) {
            if (effectPool[i] == null) {
                effectPool[i] = effect;
                break;
            }
        }
    }
    
    private boolean updateAndDraw(Graphics graphics) {
        // Starts true so that an effect whose lifeTime is 0 is reported done without being drawn.
        boolean result = true;
        boolean finished = false;
        
        if (lifeTime != 0) {
            switch (mode) {
                case 1:
                    if (owner != null) {
                        posX = owner.attrs[8] - CGame.cameraX;
                        posY = owner.attrs[9] - CGame.cameraY;
                    }
                    break;
                case 2:
                    posX += velX;
                    posY += velY;
                    velX += accX;
                    velY += accY;
                    break;
                case 3:
                    posX += velX;
                    posY += velY;
                    velX += accX;
                    if (velY != velYLimit) {
                        velY += accY;
                    }
                    break;
            }
            
            TileMap tileMap = CGame.tileMaps[typeId];
            // Mode 4 positions are world coordinates and are shifted by the camera; every other
            // mode stores screen positions directly.
            if (mode == 4) {
                tileMap.drawFrameSprites(graphics, frameIndex, animFrames[0], posX - CGame.cameraX, posY - CGame.cameraY, false);
            } else {
                tileMap.drawFrameSprites(graphics, frameIndex, animFrames[0], posX, posY, false);
            }
            
            // A lifeTime of 2 holds its animation step and stays until removeFinished(); -1 never expires
            if (lifeTime != 2 || !tileMap.isAtStep(frameIndex, animFrames) || CGame.player.forceAnimation) {
                tileMap.advanceCursor(frameIndex, animFrames);
            }
            
            // Each return of the cursor to its start uses up one pass. lifeTime 1 becomes 0 and
            // the effect is done, while 3 becomes 2 and the effect then holds; -1 is never counted
            // down.
            if (isFinished() && lifeTime != 2) {
                if (lifeTime != -1) {
                    lifeTime--;
                }
                if (lifeTime == 0) {
                    finished = true;
                }
                if (lifeTime == 1) {
                    finished = true;
                }
            }
            
            result = finished;
        }
        
        return result;
    }
    
    public final boolean isFinished() {
        return animFrames[0] == 0 && animFrames[1] == 0;
    }
}
