/*
 * Runs a purchase dialog for paid items 1 to 10, with all state held in the static fields below.
 * setScreen picks the item and uses its GiftCounter status to open either the description dialog
 * or a notice through DialogScreen, then switches CGame to state 21. onInput sends touches to
 * game.keyPressed with 6 or 7, the same values that setIndex compares against confirmKey and
 * cancelKey. setIndex starts a charge through CGame.billing, later reads pendingResult, and
 * applies the item's effects. drawOverlay paints whichever view the flags select: waiting,
 * success, failure or description.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends Panel
{
	/**
	 * Item on offer, set by setScreen. itemDescriptions and successMessages hold an empty entry at
	 * 0, so real items run from 1 to 10.
	 */
	private static byte itemIndex;
	private static Image logoImage;
	/**
	 * True when setScreen found status 0 and the purchase dialog is shown. False sends input and
	 * drawing to DialogScreen's notice. Any other status leaves the field unchanged.
	 */
	private static boolean dialogOpen;
	private static Image logoImageBack;
	/**
	 * True while a charge started by the confirm key waits for its result. During that time
	 * drawOverlay shows the waiting text and onInput ignores touches.
	 */
	private static boolean paying;
	/**
	 * Despite its name, this is set true as soon as a charge starts. It gates the pendingResult
	 * check so that each charge's result is handled once.
	 */
	private static boolean purchaseSucceeded;
	private static boolean purchaseFailed;
	/**
	 * Set after a result of 1 has been applied, so drawOverlay keeps the item's success message up
	 * until confirm or cancel is pressed.
	 */
	private static boolean chargePending;
	/**
	 * Compared with setIndex's argument. onInput feeds the same values, 6 and 7, through
	 * game.keyPressed.
	 */
	private static int confirmKey = 6;
	private static int cancelKey = 7;
	/**
	 * Blocks a second charge while one is running. In notice mode it makes sure the notice text is
	 * set up only once.
	 */
	private static boolean canInteract = true;
	/**
	 * setIndex reads 1 as a successful charge and -1 as a failed one.
	 */
	public static int pendingResult = 0;
	private static final String[][] MISSION_COMPLETE_STRINGS = {{"1", "关卡"}, {"2", "金钱"}, {"3", "特殊道具"}, {"4", "快速升级"}};
	/**
	 * Text of the current view. setScreen loads the item's description, and drawOverlay overwrites
	 * it with the waiting, success or failure text.
	 */
	private static String message = "";
	private static String[] successMessages = new String[] {"", "您已成功购买由示例游戏工作室提供的游戏：格斗之王IV，道具名称：激活游戏，金额：4元。", "您已成功购买由示例游戏工作室提供的游戏：格斗之王IV，道具名称：死亡复活，金额：2元。", "您已成功购买由示例游戏工作室提供的游戏：格斗之王IV，道具名称：购买金币，金额：2元。", "您已成功购买由示例游戏工作室提供的游戏：格斗之王IV，道具名称：双倍经验，金额：2元。", "您已成功购买由示例游戏工作室提供的游戏：格斗之王IV，道具名称：双倍金币，金额：2元。", "您已成功购买由示例游戏工作室提供的游戏：格斗之王IV，道具名称：连升三级，金额：2元。", "您已成功购买由示例游戏工作室提供的游戏：格斗之王IV，道具名称：购买宙斯之臂，金额：2元。", "您已成功购买由示例游戏工作室提供的游戏：格斗之王IV，道具名称：购买光能之触，金额：2元。", "您已成功购买由示例游戏工作室提供的游戏：格斗之王IV，道具名称：购买铁指虎，金额：2元。", "您已成功购买由示例游戏工作室提供的游戏：格斗之王IV，道具名称：购买斩首者，金额：2元。"};
	private static final String[] itemDescriptions = {"", "战斗刚刚开始，摧毁导弹的重任是否能够完成？众多机械手臂即将为你展现。爽快战斗不容错过。游戏名称：格斗之王IV，道具名称：激活游戏，金额：4元。", "英雄怎能半途而废？站起来你的使命还没完成。游戏名称：格斗之王IV，道具名称：死亡复活，金额：2元。", "想变的更富有？直接购买2000枚金币，让你不再为钱发愁。游戏名称：格斗之王IV，道具名称：购买金币，金额：2元。", "嫌升级慢？获得双倍经验让你获得更多经验。游戏名称：格斗之王IV，道具名称：双倍经验，金额：2元。", "获得金币数量翻倍，刷钱更轻松。游戏名称：格斗之王IV，道具名称：双倍金币，金额：2元。", "一次性提升当前人物等级三级轻松对抗反叛军。游戏名称：格斗之王IV，道具名称：连升三级，金额：2元。", "开启宙斯之臂,8秒内获得回能量效果。游戏名称：格斗之王IV，道具名称：购买宙斯之臂，金额：2元。", "开启光能之触,8秒内获得暴击几率。游戏名称：格斗之王IV，道具名称：购买光能之触，金额：2元。", "开启铁指虎,8秒内获得攻击增加。游戏名称：格斗之王IV，道具名称：购买铁指虎，金额：2元。", "开启斩首者,8秒内获得斩杀效果（血量在30%以下一击必杀）。游戏名称：格斗之王IV，道具名称：购买斩首者，金额：2元。"};

    @Override
    public final void update()
    {
        // Each image goes through GameUtils.loadImageIfNull with its current field, so a field
        // nulled by stop() is filled again on the next call.
        logoImage = GameUtils.loadImageIfNull("logo_2", logoImage);
        logoImageBack = GameUtils.loadImageIfNull("logo_3", logoImageBack);
    }

    @Override
    public final void setScreen(byte mode)
    {
        itemIndex = mode;
        // Clears the highlight so item 1's two-tap panel starts unselected.
        sideToggled = false;
        switch (GiftCounter.getStatus(mode))
        {
            case 0:
                dialogOpen = true;
                message = itemDescriptions[itemIndex];
                // Item 2 is drawn over the game screen in drawOverlay, so its UI resources and
                // scene sprites are loaded here. Its exit paths in setIndex release the sheets
                // again.
                if (itemIndex == 2)
                {
                    UiFormRenderer.loadResources(false);
                    SceneData.sprites = CGame.sceneSprites;
                    UiFormRenderer.frameStateCache.clear();
                    break;
                }
                break;
            case 1:
                dialogOpen = false;
                break;
        }
        // drawOverlay checks state 21 when deciding whether to draw the game behind item 2.
        CGame.setState((byte) 21);
    }

    @Override
    public final void setIndex(int index)
    {
        // Notice mode. The first call sets the DialogScreen text, using the level-cap text for
        // item 6, and clears canInteract so the text is set only once. A later new key press
        // restores canInteract and leaves.
        if (!dialogOpen)
        {
            if (canInteract)
            {
                DialogScreen.ready = true;
                DialogScreen.mode = 2;
                if (itemIndex == 6)
                {
                    DialogScreen.text = "主角等级已达上限!";
                }
                else
                {
                    DialogScreen.text = "已经购买！";
                }
                canInteract = false;
            }
            if (DialogScreen.ready)
            {
                if (DialogScreen.mode == 2 && KeyInput.hasNewPress())
                {
                    canInteract = true;
                    CGame.setState(CGame.state);
                }
            }
        }
        else
        {
            KeyInput.reset();
            // Success view: either key leaves. Item 2 goes to state 4 and releases the sheets
            // loaded in setScreen.
            if (chargePending)
            {
                paying = false;
                if (index == confirmKey || index == cancelKey)
                {
                    chargePending = false;
                    canInteract = true;
                    if (itemIndex == 2)
                    {
                        CGame.setState((byte) 4);
                        UiFormRenderer.releaseSheets();
                    }
                    else
                    {
                        CGame.setState(CGame.state);
                    }
                }
            }
            else if (purchaseFailed)
            {
                paying = false;
                if (index == confirmKey || index == cancelKey)
                {
                    purchaseFailed = false;
                    if (itemIndex == 2)
                    {
                        CGame.setState((byte) 5);
                        UiFormRenderer.releaseSheets();
                    }
                    else
                    {
                        CGame.setState(CGame.state);
                    }
                }
            }
            else
            {
                // A result is applied only while purchaseSucceeded marks a charge in flight.
                // Setting chargePending switches the view to the success message.
                if (pendingResult == 1 && purchaseSucceeded)
                {
                    purchaseSucceeded = false;
                    chargePending = true;
                    paying = false;
                    canInteract = true;
                    switch (itemIndex)
                    {
                        case 1:
                            // Item 1 marks counts 1 and 8, clears selectedLevel, unlocks upgrade
                            // slot 2 and adds 1500 through addRage.
                            GiftCounter.counts[itemIndex] = 1;
                            Camera.selectedLevel = -1;
                            GiftCounter.counts[8] = 1;
                            UpgradeLevels.unlock(2);
                            CGame.player.addRage(1500);
                            break;
                        case 2:
                            // Item 2 sets vitals 2 and 4 from vitals 3 and 5, swaps player flags,
                            // gives 100 ticks of invulnerableTimer, resets the player state to 0
                            // and clears the revive prompt.
                            SaveStream.maxValue = 100;
                            CGame.player.clearFlag(8192);
                            CGame.player.addFlag(16);
                            CGame.player.addFlag(8);
                            CGame.player.vitals[2] = CGame.player.vitals[3];
                            CGame.player.vitals[4] = CGame.player.vitals[5];
                            CGame.player.invulnerableTimer = 100;
                            CGame.player.setState((short) 0);
                            CGame.revivePrompt = false;
                            break;
                        case 3:
                            CGame.player.addRage(2000);
                            break;
                        case 4:
                        case 5:
                            GiftCounter.counts[itemIndex] = 1;
                            break;
                        case 6:
                            // Counts accumulate here instead of being set to 1, so two purchases
                            // leave counts[6] at 6.
                            GiftCounter.counts[itemIndex] += 3;
                            CGame.player.advanceLevel(3);
                            break;
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            GiftCounter.counts[itemIndex] = 1;
                            // Maps items 7 to 10 onto unlock slots 1 to 4; for item 9 the slot is
                            // 9 - 7 + 1 = 3.
                            UpgradeLevels.unlock(itemIndex - 7 + 1);
                            break;
                    }
                    // Three records are saved after each success. The first two use
                    // StatsReporter.currentSlot and the last uses 1.
                    StatsReporter.save("LT_GDZW_ROL", StatsReporter.currentSlot);
                    StatsReporter.save("LT_GDZW_SEN", StatsReporter.currentSlot);
                    StatsReporter.save("LT_GDZW_PUB", 1);
                    canInteract = true;
                }
                else if (pendingResult == -1 && purchaseSucceeded)
                {
                    purchaseSucceeded = false;
                    purchaseFailed = true;
                    paying = false;
                    switch (itemIndex)
                    {
                        case 1:
                            Camera.selectedLevel = -1;
                            break;
                        case 2:
                            CGame.revivePrompt = false;
                            break;
                    }
                    canInteract = true;
                }
                // Confirm starts a charge only when canInteract is set, so repeated presses during
                // payment are ignored. GiftCounter.order supplies this item's billing argument.
                if (index == confirmKey && canInteract)
                {
                    purchaseSucceeded = true;
                    paying = true;
                    canInteract = false;
                    CGame.billing.startCharge(GiftCounter.order[itemIndex]);
                }
                if (index == cancelKey)
                {
                    // Cancel is ignored while paying. Otherwise it leaves and resets the view
                    // flags so the next dialog starts without a leftover result view.
                    if (!paying)
                    {
                        switch (itemIndex)
                        {
                            case 1:
                                // also returns to the previous state via the default branch
                                Camera.selectedLevel = -1;
                            default:
                                CGame.setState(CGame.state);
                                break;
                            case 2:
                                CGame.revivePrompt = false;
                                // Item 2 goes to state 5 instead of using the current state value.
                                CGame.setState((byte) 5);
                                break;
                        }
                        canInteract = true;
                        purchaseFailed = false;
                        chargePending = false;
                        paying = false;
                        KeyInput.reset();
                    }
                }
            }
            DialogScreen.dialogIndex = 0;
        }
    }

    @Override
    public final void onInput(CGame game, int x, int y)
    {
        // In notice mode, touches go to DialogScreen.
        if (!dialogOpen)
        {
            DialogScreen.onTouch(game, x, y);
        }
        else
        {
            if (!paying)
            {
                // Item 1 uses a two-tap panel. The first tap in the lower band (x 101–299, y
                // 111–229) only sets the highlight, and a second tap there sends confirm. The
                // upper band (y 66–109) sends cancel at either step.
                if (itemIndex == 1)
                {
                    if (!sideToggled)
                    {
                        if (x > 100 && x < 300 && y > 110 && y < 230)
                        {
                            sideToggled = true;
                        }
                        if (x > 100 && x < 300 && y > 65 && y < 110)
                        {
                            game.keyPressed(7);
                        }
                    }
                    else
                    {
                        if (x > 100 && x < 300 && y > 110 && y < 230)
                        {
                            game.keyPressed(6);
                        }
                        if (x > 100 && x < 300 && y > 65 && y < 110)
                        {
                            game.keyPressed(7);
                        }
                    }
                }
                else
                {
                    // Other items use two fixed rectangles through GameUtils.isInsideRect: the one
                    // starting at x 110 sends confirm (6), the one at x 230 sends cancel (7).
                    if (GameUtils.isInsideRect(x, y, new short[]{110, 140, 170, 165}))
                    {
                        game.keyPressed(6);
                    }
                    if (GameUtils.isInsideRect(x, y, new short[]{230, 140, 290, 165}))
                    {
                        game.keyPressed(7);
                    }
                }
            }
        }
    }

    @Override
    public final void draw(Graphics graphics)
    {
        DialogScreen.clearScreen(graphics, 16777215);
        // The logo is drawn only while logoFrames is non-negative and the image has loaded. Anchor
        // 20 is TOP|LEFT in MIDP.
        if (CGame.logoFrames >= 0 && logoImage != null)
        {
            graphics.drawImage(logoImage, 0, 0, 20);
        }
    }

    @Override
    public final void stop()
    {
        // update reloads the images because it only loads fields that are null.
        logoImage = null;
        logoImageBack = null;
    }

    @Override
    public final void drawOverlay(Graphics graphics)
    {
        // The backdrop depends on CGame.state. In state 21 only item 2 draws the game behind the
        // dialog.
        switch (CGame.state)
        {
            case 4:
                CGame.drawGameScreen(graphics);
                break;
            case 17:
                CGame.drawSecondaryScreen(graphics);
                break;
            case 21:
                if (itemIndex == 2)
                {
                    CGame.drawGameScreen(graphics);
                }
                break;
        }
        // Views are checked in a fixed order: notice, waiting, success, failure, then the idle
        // description. The waiting text therefore hides any result until paying clears.
        if (!dialogOpen)
        {
            DialogScreen.drawDialog(graphics);
        }
        else if (paying)
        {
            UiFormRenderer.drawSlot(graphics, 11, 1);
            message = "付费中，请稍候...";
            UiFormRenderer.drawLabel(graphics, message, 11, 2, 3, 16777215);
        }
        else if (chargePending)
        {
            Camera.paintLayer(graphics, 11);
            message = successMessages[itemIndex];
            UiFormRenderer.drawLabel(graphics, message, 11, 2, 2, 16777215);
        }
        else if (purchaseFailed)
        {
            Camera.paintLayer(graphics, 11);
            message = "购买失败!";
            UiFormRenderer.drawLabel(graphics, message, 11, 2, 3, 16777215);
        }
        else
        {
            // The idle view zeroes pendingResult, so any result left from an earlier charge is
            // gone before confirm starts the next one.
            pendingResult = 0;
            if (itemIndex == 1)
            {
                if (sideToggled)
                {
                    // Anchor 3 is HCENTER|VCENTER, so the panel is centred on (200, 120). The
                    // selected image appears after the first tap.
                    graphics.drawImage(CGame.activatePanelSelected, 200, 120, 3);
                }
                else
                {
                    graphics.drawImage(CGame.activatePanel, 200, 120, 3);
                }
            }
            else
            {
                Camera.paintLayer(graphics, 11);
                UiFormRenderer.drawLabel(graphics, message, 11, 2, 3, 16777215);
            }
        }
    }

    @Override
    public final void reset()
    {
    }

    @Override
    public final void start()
    {
        // Pre-increment: the switch to state 18 happens on the call that takes logoFrames to 41.
        if (++CGame.logoFrames > 40)
        {
            CGame.setState((byte)18);
            MenuScreen.setScreen((byte)0);
        }
    }

    /**
     * Highlight for item 1's activate panel. setScreen clears it, the first lower-band tap sets
     * it, and onInput and drawOverlay read it.
     */
    private static boolean sideToggled = false;
}
