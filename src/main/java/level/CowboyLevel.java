/*
 * Runs a shooting level built on eight fixed cow positions, where index n ties together the enemy
 * arrays, the cb.n and cb-shot.n sprites and targetKey(n). onLevelStart adds every sprite and a
 * blocking get-ready action. onAction picks a random target and gives its action a stop coordinate
 * and an enlarged hit box. updateActions steps the action's sprite toward that coordinate every
 * 100 ms and shows an aim box with the key to press. beginPress scores a hit whose sprite is still
 * below frame 2, while a sprite reaching frame 2 starts a label sequence that drawScene plays as a
 * red flash ending in a lost life.
 */
package level;

import app.engine.base.core.AdView;
import app.engine.base.core.BaseScreen;

import game.Action;
import game.GameScene;
import game.Shot;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CowboyLevel extends GameScene {

    /**
     * Start coordinates at which the cow sprites are added, in the world units of the hit boxes;
     * toScreenX and toScreenY convert them for drawing.
     */
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyAltX;
    /**
     * Kind per index, compared with the action's slot as the movement mode: 1 steps left toward
     * enemyAltX, 2 steps right toward it, and 3 steps up toward it, with enemyAltX holding a y
     * value. Indices 6 and 7 have equal start and stop x.
     */
    private int[] enemyKind;
    private Image houseImage;
    private Image heartImage;
    private Image clockImage;
    private Image redLayerImage;
    /**
     * Whole seconds of time left at the previous draw; a change shows the flashing clock for that
     * frame.
     */
    private int clockSecond;
    /**
     * Time of the last movement step, or 0 until the first action arrives.
     */
    private long lastShotTime;
    /**
     * Aim box state, set by updateActions and drawn by drawScene.
     */
    private boolean aiming;
    private int aimX;
    private int aimY;
    private int aimKey;
    /**
     * Index of the current target. onAction never picks the same index twice in a row, and
     * starting at 0 keeps the first pick off index 0.
     */
    private int targetIndex;
    
    {
        this.enemyX = new int[]{5300, 8500, -1000, 2000, 3000, 9500, 400, 2800};
        this.enemyY = new int[]{2300, 4300, 7700, 6700, 6400, 7000, 1500, 2700};
        this.enemyAltX = new int[]{800, 2800, 0, 3000, 4000, 8500, 400, 2800};
        this.enemyKind = new int[]{3, 3, 2, 2, 2, 1, 1, 1};
        this.targetIndex = 0;
    }
    
    /**
     * Kinds 1 and 2 stop at a different x, so their shot sprite is placed at enemyAltX; kind 3
     * keeps enemyX. Example: index 5, kind 1, gives 8500 instead of 9500.
     */
    private int shotX(final int index) {
        int result = this.enemyX[index];
        if (this.enemyKind[index] == 1) {
            result = this.enemyAltX[index];
        }
        if (this.enemyKind[index] == 2) {
            result = this.enemyAltX[index];
        }
        return result;
    }
    
    /**
     * For kind 3, enemyAltX holds the stop y, so the shot sprite sits there. Example: index 0
     * gives y 800 instead of 2300.
     */
    private int shotY(final int index) {
        int y = this.enemyY[index];
        if (this.enemyKind[index] == 3) {
            y = this.enemyAltX[index];
        }
        return y;
    }
    
    private static String cowKey(final int index) {
        return "cb." + index;
    }
    
    private static String cowShotKey(final int index) {
        return "cb-shot." + index;
    }
    
    protected void updateActions(final Action action) {
        super.updateActions(action);
        if (action == null) {
            return;
        }
        // The first call sets the timer 100 ms ahead, so the first step comes at least 200 ms
        // after the first action; later steps are at least 100 ms apart.
        if (this.lastShotTime == 0L) {
            this.lastShotTime = System.currentTimeMillis() + 100L;
        }
        if (this.lastShotTime + 100L > System.currentTimeMillis()) {
            return;
        }
        this.lastShotTime = System.currentTimeMillis();
        final String s = action.shotName;
        final int mode = action.slot;
        // An action without a positive slot or a sprite name hides the aim box and moves nothing.
        if (action.slot <= 0 || s == null || s.length() <= 0) {
            this.aiming = false;
            return;
        }
        final Shot sprite = this.getSprite(s);
        // Past frame 2 the sprite steps the other way from its approach: mode 1 goes right, 2 goes
        // left and 3 goes down.
        if (sprite.frameIndex > 2) {
            int dx = 0;
            int dy = 0;
            int step = 500;
            if (mode == 3) {
                step = 750;
            }
            if (mode == 1) {
                // When the sprite's unit coordinate equals the target exactly, step is 0 and the
                // sprite stays put.
                if (action.points == sprite.unitX) {
                    step = 0;
                }
                dx = step;
            }
            if (mode == 2) {
                if (action.points == sprite.unitX) {
                    step = 0;
                }
                dx = -step;
            }
            if (mode == 3) {
                if (action.points == sprite.unitY) {
                    step = 0;
                }
                dy = step;
            }
            sprite.move(dx, dy);
            return;
        }
        this.aiming = true;
        // The box sits 1200 units right of and 250 units above the shot position, converted to
        // screen pixels.
        this.aimX = this.toScreenX(this.shotX(action.count) + 1200);
        this.aimY = this.toScreenY(this.shotY(action.count) - 250);
        this.aimKey = targetKey(action.count);
        int target = action.points;
        int step = 500;
        int dx = 0;
        int dy = 0;
        if (mode == 3) {
            step = 750;
        }
        if (mode == 1) {
            if (action.points == sprite.unitX) {
                step = 0;
            }
            // The sprite steps only while its position plus offset is still beyond the target on
            // its approach side. Example: mode 3 with target 800 and a y of 2300 moves 750 up per
            // step, to 1550 and then 800, where it stops.
            if (sprite.unitX + sprite.offsetX > target) {
                dx = -step;
            }
        }
        if (mode == 2) {
            if (action.points == sprite.unitX) {
                step = 0;
            }
            if (sprite.unitX + sprite.offsetX < target) {
                dx = step;
            }
        }
        if (mode == 3) {
            if (action.points == sprite.unitY) {
                step = 0;
            }
            if (sprite.unitY + sprite.offsetY > target) {
                dy = -step;
            }
        }
        sprite.move(dx, dy);
        // At exactly two hits the player has been shot. The empty label is set to "k", which
        // starts the red-flash sequence in drawScene.
        if (sprite.frameIndex == 2) {
            // The aim box is hidden from frame 2 on. The empty-label check starts the flash once
            // per action, because drawScene moves the label on to other values.
            this.aiming = false;
            if (action.label.length() == 0) {
                action.label = "k";
            }
        }
    }

    
    /**
     * Key shown in the aim box, and pressed to shoot, for each target index; any index outside 0
     * to 7 gives 0.
     */
    private static int targetKey(final int n) {
        // Indices 0 and 7 share key 2, and indices 3 and 4 share key 8.
        if (n == 0) {
            return 2;
        }
        if (n == 1) {
            return 3;
        }
        if (n == 2) {
            return 7;
        }
        if (n == 3) {
            return 8;
        }
        if (n == 4) {
            return 8;
        }
        if (n == 5) {
            return 9;
        }
        if (n == 6) {
            return 1;
        }
        if (n == 7) {
            return 2;
        }
        return 0;
    }
    
    protected void drawScene(final Graphics g) {
        super.drawScene(g);
        // The flash image is drawn only on the frame where the whole-second count changes.
        if (this.clockSecond != this.getTimeLeft() / 1000) {
            this.clockImage = BaseScreen.loadImage("/clock_flash.png");
        }
        else {
            this.clockImage = BaseScreen.loadImage("/clock.png");
        }
        this.clockSecond = this.getTimeLeft() / 1000;
        int timeX = 0;
        int timeY = 0;
        if (this.clockImage != null) {
            g.drawImage(this.clockImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Time digits start 2 px right of the clock, centred on half its height. Without a
            // clock image they go at 0,0.
            timeX = this.clockImage.getWidth() + 2;
            timeY = this.clockImage.getHeight() >> 1;
        }
        if (this.heartImage != null) {
            // Hearts are right-anchored, starting at the screen's right edge and moving left, one
            // per life.
            int heartX = BaseScreen.screenWidth;
            for (int j = 0; j < this.getLives(); ++j) {
                g.drawImage(this.heartImage, heartX, 0, Graphics.TOP | Graphics.RIGHT);
                heartX -= this.heartImage.getWidth();
            }
        }
        this.loadDigitImages("font");
        // On touch screens the score sits at the right edge, halfway down. Otherwise it is centred
        // below getOriginY() plus one unit, 2 px down, or 5 px down on screens 480 or more pixels
        // tall.
        if (BaseScreen.isTouchScreen()) {
            this.drawNumber(g, this.getScore(), BaseScreen.screenWidth - 2, BaseScreen.screenHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
        }
        else {
            int margin = 2;
            if (BaseScreen.screenHeight >= 480) {
                margin = 5;
            }
            this.drawNumber(g, this.getScore(), BaseScreen.screenWidth / 2, this.getOriginY() + this.getUnitSize() + margin, Graphics.TOP | Graphics.HCENTER);
        }
        // The digit set is switched by name before each drawNumber, so the set loaded last applies
        // to the next number.
        this.loadDigitImages("green");
        this.drawNumber(g, this.getTimeLeft() / 1000, timeX, timeY, Graphics.VCENTER | Graphics.LEFT);
        if (this.aiming) {
            g.setColor(0);
            // The box side is the key's digit width plus 4, leaving 2 px on each side. -1 sets
            // every colour bit, so the outline is white.
            final int width = this.getNumberWidth(this.aimKey) + 4;
            g.fillRect(this.aimX - width / 2, this.aimY - width / 2, width, width);
            this.drawNumber(g, this.aimKey, this.aimX, this.aimY, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(-1);
            g.drawRect(this.aimX - width / 2, this.aimY - width / 2, width, width);
        }
        final Action currentAction = this.currentAction();
        if (currentAction != null) {
            // While index 3 is the target, the house image is drawn over the scene, bottom-left
            // anchored at world point 0,10000.
            if (currentAction.count == 3) {
                g.drawImage(this.houseImage, this.toScreenX(0), this.toScreenY(10000), Graphics.BOTTOM | Graphics.LEFT);
            }
            // Each frame advances the label one step: k tiles the red layer and vibrates; kk plays
            // the hit sound and tiles it twice; kkk tiles it once, sets d and takes a life. The ==
            // tests match because every label is assigned from a string literal, and equal
            // literals share one instance.
            if (currentAction.label == "k") {
                this.tileImage(g, this.redLayerImage);
                BaseScreen.vibrate(50);
                currentAction.label = "kk";
            }
            else if (currentAction.label == "kk") {
                this.playSound("snd.hit");
                this.tileImage(g, this.redLayerImage);
                this.tileImage(g, this.redLayerImage);
                currentAction.label = "kkk";
            }
            else if (currentAction.label == "kkk") {
                this.tileImage(g, this.redLayerImage);
                currentAction.label = "d";
                this.loseLife();
            }
            if (currentAction.slot == 100) {
                Image image = null;
                // From level 5 on, the final banner is shown.
                if (this.getLevel() >= 5) {
                    image = BaseScreen.loadImage("/getready_final.png");
                }
                else {
                    image = BaseScreen.loadImage("/getready.png");
                }
                if (image != null) {
                    g.drawImage(image, (this.left + this.right) / 2, (this.top + this.bottom) / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }
    
    protected void beginPress() {
        super.beginPress();
        final Action currentAction;
        // Only a hit on the current action, with a slot other than -1, counts.
        if (this.isActionHit() && (currentAction = this.currentAction()) != null) {
            if (currentAction.slot != -1) {
                int points = 2000;
                final String spriteName = currentAction.shotName;
                if (spriteName != null && spriteName.length() > 0) {
                    final Shot sprite = this.getSprite(spriteName);
                    // Points fall as the sprite's animation runs. Example: frameIndex 1, frameTime
                    // 100 and a first delay of 420 give 2000 - (100 + 420) = 1480. At frame 2 or
                    // later the press scores nothing.
                    points = 2000 - (sprite.frameTime + sprite.frameIndex * sprite.frameDelays[0]);
                    if (sprite.frameIndex >= 2) {
                        return;
                    }
                }
                this.playSound("snd.shot");
                // The target action is removed, an action for the same index's cb-shot sprite is
                // added, and then the points are added.
                this.release();
                this.removeCurrentAction();
                this.addAction(false, -1, -1, cowShotKey(currentAction.count));
                this.addScore(points);
            }
        }
    }
    
    protected void onLevelStart(final int level) {
        super.onLevelStart(level);
        this.setTimeLimit(40000);
        this.setCenterImage("/background.png");
        this.setTopImage("/bgtop.png");
        this.setBottomImage("/bgbottom.png");
        this.setLeftImage("/bgleft.png");
        this.setRightImage("/bgright.png");
        this.setBordersOnTop(true);
        int n = 0;
        // Frame delay for the cow animations shrinks with the level. Level 1 gives 1000 - 270 =
        // 730 and level 2 gives 460. Level 3 gives 1000 - (540 + 60) = 400 and level 4 gives 340.
        // It never drops below 100.
        if (level < 3) {
            n = level * 270;
        }
        else {
            n = 540 + (level - 2) * 60;
        }
        int n2 = 1000 - n;
        if (n2 < 100) {
            n2 = 100;
        }
        // Sprites are added in a fixed sequence: cows 0, 1, 6 and 7 with their shots, house layer
        // 1, cow 4 and its shot, house layer 2, then cows 2, 3 and 5 with their shots.
        this.addSprite(cowKey(0), this.enemyX[0], this.enemyY[0], "/cow1_01.png;/cow1_02.png;/cow1_03.png;/cow1_02.png;/cow1_01.png", n2, false, 20);
        this.addSprite(cowKey(1), this.enemyX[1], this.enemyY[1], "/cow3_01.png;/cow3_02.png;/cow3_03.png;/cow3_02.png;/cow3_01.png", n2, false, 20);
        this.addSprite(cowKey(6), this.enemyX[6], this.enemyY[6], "/cow1_01.png;/cow1_02.png;/cow1_03.png;/cow1_02.png;/cow1_01.png", n2, false, 20);
        this.addSprite(cowKey(7), this.enemyX[7], this.enemyY[7], "/cow1_01.png;/cow1_02.png;/cow1_04.png;/cow1_02.png;/cow1_01.png", n2, false, 20);
        this.addSprite(cowShotKey(0), this.shotX(0), this.shotY(0), "/cow1_05.png;/cow1_06.png", 420, false, 20);
        this.addSprite(cowShotKey(1), this.shotX(1), this.shotY(1), "/cow3_05.png;/cow3_06.png", 420, false, 20);
        this.addSprite(cowShotKey(6), this.shotX(6), this.shotY(6), "/cow1_05.png;/cow1_06.png", 420, false, 20);
        this.addSprite(cowShotKey(7), this.shotX(7), this.shotY(7), "/cow1_05.png;/cow1_06.png", 420, false, 20);
        final Shot sprite = this.addSprite("house.1", 0, 0, "/layer_1.png", 0, false, 20);
        sprite.persistent = true;
        this.addSprite(cowKey(4), this.enemyX[4], this.enemyY[4], "/cow2_01.png;/cow2_02.png;/cow2_04.png;/cow2_02.png;/cow2_01.png", n2, false, 20);
        this.addSprite(cowShotKey(4), this.shotX(4), this.shotY(4), "/cow2_05.png;/cow2_06.png", 420, false, 20);
        final Shot sprite2 = this.addSprite("house.2", 0, 0, "/layer_2.png", 0, false, 20);
        sprite2.persistent = true;
        this.addSprite(cowKey(2), this.enemyX[2], this.enemyY[2], "/cow2_01.png;/cow2_02.png;/cow2_04.png;/cow2_02.png;/cow2_01.png", n2, false, 20);
        this.addSprite(cowKey(3), this.enemyX[3], this.enemyY[3], "/cow1_01.png;/cow1_02.png;/cow1_04.png;/cow1_02.png;/cow1_01.png", n2, false, 20);
        this.addSprite(cowKey(5), this.enemyX[5], this.enemyY[5], "/cow3_01.png;/cow3_02.png;/cow3_03.png;/cow3_02.png;/cow3_01.png", n2, false, 20);
        this.addSprite(cowShotKey(2), this.shotX(2), this.shotY(2), "/cow2_05.png;/cow2_06.png", 420, false, 20);
        this.addSprite(cowShotKey(3), this.shotX(3), this.shotY(3), "/cow1_05.png;/cow1_06.png", 420, false, 20);
        this.addSprite(cowShotKey(5), this.shotX(5), this.shotY(5), "/cow3_05.png;/cow3_06.png", 420, false, 20);
        // drawScene shows the get-ready banner for an action whose slot is 100.
        final Action getReady = this.addTimedAction(false, 2500, 100);
        getReady.paused = true;
        getReady.blocking = true;
    }
    
    protected void onAction(final Action action) {
        super.onAction(action);
        // A new target is added only when at most one action is left.
        if (this.getActionCount() > 1) {
            return;
        }
        final int targetIndex = this.targetIndex;
        // Picks until the index differs from the previous one. On level 1 a pick of 6 or 7 is
        // replaced by the previous index, which forces another pick, so those two never come up on
        // level 1.
        while (targetIndex == this.targetIndex) {
            this.targetIndex = BaseScreen.randomInt(this.enemyKind.length);
            if (this.getLevel() == 1) {
                if (this.targetIndex == 6) {
                    this.targetIndex = targetIndex;
                }
                if (this.targetIndex == 7) {
                    this.targetIndex = targetIndex;
                }
            }
        }
        final Action addAction = this.addAction(true, -1, this.enemyKind[this.targetIndex], cowKey(this.targetIndex));
        // points is the stop coordinate updateActions steers toward. count is the index read by
        // updateActions, drawScene and beginPress.
        addAction.points = this.enemyAltX[this.targetIndex];
        addAction.count = this.targetIndex;
        addAction.label = "";
        addAction.key = targetKey(this.targetIndex);
        // Hit boxes per index, in world units.
        if (addAction.count == 0) {
            addAction.hitX = 5300;
            addAction.hitY = 500;
            addAction.hitWidth = 1650;
            addAction.hitHeight = 2475;
        }
        else if (addAction.count == 1) {
            addAction.hitX = 8825;
            addAction.hitY = 2675;
            addAction.hitWidth = 1175;
            addAction.hitHeight = 2325;
        }
        else if (addAction.count == 2) {
            addAction.hitX = 0;
            addAction.hitY = 7100;
            addAction.hitWidth = 1975;
            addAction.hitHeight = 2900;
        }
        else if (addAction.count == 3) {
            addAction.hitX = 3700;
            addAction.hitY = 6400;
            addAction.hitWidth = 1400;
            addAction.hitHeight = 3100;
        }
        else if (addAction.count == 4) {
            addAction.hitX = 5000;
            addAction.hitY = 6250;
            addAction.hitWidth = 1075;
            addAction.hitHeight = 2750;
        }
        else if (addAction.count == 5) {
            addAction.hitX = 8500;
            addAction.hitY = 7200;
            addAction.hitWidth = 1425;
            addAction.hitHeight = 2800;
        }
        else if (addAction.count == 6) {
            addAction.hitX = 675;
            addAction.hitY = 1575;
            addAction.hitWidth = 1125;
            addAction.hitHeight = 2125;
        }
        else if (addAction.count == 7) {
            addAction.hitX = 4025;
            addAction.hitY = 3035;
            addAction.hitWidth = 950;
            addAction.hitHeight = 1700;
        }
        // Every box grows by 500 units on each side. Example: index 7's 4025, 3035, 950 x 1700
        // becomes 3525, 2535, 1950 x 2700.
        addAction.hitX -= 500;
        addAction.hitY -= 500;
        addAction.hitWidth += 1000;
        addAction.hitHeight += 1000;
    }
    
    protected void initLevel() {
        // From level 5 on, the game-complete view is shown instead of loading another level.
        if (this.getLevel() >= 5) {
            BaseScreen.showView(BaseScreen.readInt("view.gamecomplete"));
            return;
        }
        this.loadViewLevel();
    }
    
    protected void onRestart() {
        AdView.show();
        this.setUnitImage(BaseScreen.loadImage("/background.png"));
        super.onRestart();
        int height = 0;
        int width = 0;
        // The origin is offset by the top border's height and the left border's width, each 0 when
        // its image is missing.
        final Image topBorder = BaseScreen.loadImage("/bgtop.png");
        if (topBorder != null) {
            height = topBorder.getHeight();
        }
        final Image leftBorder = BaseScreen.loadImage("/bgleft.png");
        if (leftBorder != null) {
            width = leftBorder.getWidth();
        }
        this.setOrigin(width, height);
        this.setInitialTime(100);
        this.setLives(3);
        this.startCooldown(5);
        this.redLayerImage = BaseScreen.loadImage("/redlayer.png");
        this.heartImage = BaseScreen.loadImage("/heart.png");
        this.houseImage = BaseScreen.loadImage("/layer_3.png");
    }
    
    protected void onTimeout() {
        // A timeout at level 5 or above adds a 100000 bonus and sets cowboy.complete, which makes
        // LevelEndScreen pick the win images. Below level 5 the flag is cleared.
        if (this.getLevel() >= 5) {
            this.addScore(100000);
            BaseScreen.saveValue("cowboy.complete", "true");
        }
        else {
            BaseScreen.saveValue("cowboy.complete", "");
        }
        this.restartLevel();
    }
}
