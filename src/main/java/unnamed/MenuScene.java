/*
 * An actor that makes itself the game's current scene once the player stands inside its hit box,
 * or at any later check after start has been called. The scene that was current before it is
 * demoted.
 */
package unnamed;

import game.CGame;

public final class MenuScene extends Actor {
    private boolean started;

    @Override
    public final void initState() {}

    @Override
    public final boolean canAct() {
        return false;
    }

    @Override
    public final byte[][] getFrameData() {
        return new byte[][]{Actor.actionCodes, new byte[0]};
    }

    @Override
    public final void onStateChanged() {}

    @Override
    public final boolean think() {
        boolean result = true;
        if (CGame.currentScene != this) {
            SaveStream save = CGame.player;
            short[] hitBox = this.getHitBox();
            // The player's position is attrs 8 and 9. Once start has run, started stays set, so
            // later calls take over without testing the position.
            if (this.started
                    || GameUtils.isInsideRect(save.attrs[8], save.attrs[9], hitBox)) {
                // The previous scene loses its script, gains flag 8192 and drops flags 8 and 16
                // before this one replaces it.
                if (CGame.currentScene != null && CGame.currentScene != this) {
                    CGame.currentScene.scriptId = -1;
                    CGame.currentScene.addFlag(8192);
                    CGame.currentScene.clearFlag(8);
                    CGame.currentScene.clearFlag(16);
                }

                CGame.selectedDir = CGame.toDirection(this.attrs[1]);
                CGame.currentScene = this;
                return result;
            }
        }

        return false;
    }

    public final void start() {
        this.started = true;
    }
}
