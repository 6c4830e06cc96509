/*
 * Adapts a CowboyLevel scene to the GameScreen interface. The bounds from setBounds are copied
 * into the scene when initialize starts a new game, and ticks, keys, pointer events and painting
 * are forwarded to it. Focus changes write the score and the resume flags to storage.
 * saveHighScore stores a hash of the saved score and nickname under hs.hash.
 */
package game;

import app.model.state.GameState;
import app.engine.base.core.BaseScreen;
import app.engine.base.core.GameScreen;

import javax.microedition.lcdui.Graphics;

import level.CowboyLevel;
import level.LevelEndScreen;

public final class GameController implements GameScreen {

    /**
     * Every tick, input event and paint is passed on to this scene.
     */
    private GameScene state = new CowboyLevel();
    private static String hashSalt = "CHANGE_ME_SALT";
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * The width and height arguments are not read; the scene's edges come from the fields.
     * setBounds must run first, or the scene gets a zero-sized area at 0,0.
     */
    public final void initialize(int width, int height, GameState gs, boolean active) {
        this.state.left = this.x;
        this.state.top = this.y;
        this.state.bottom = this.y + this.height;
        this.state.right = this.x + this.width;
        this.state.newGame();
        this.state.resumeGame();
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the level-end screen, not a new GameController.
     */
    public static GameScreen createController() {
        return new LevelEndScreen();
    }

    public final void onFocus(boolean focused) {
        BaseScreen.saveValue("hs.score", "" + this.state.getScore());
        this.state.stopSound();
        // A finished run (game over, or the level complete at or past the cooldown level) clears
        // the resume flag and deletes the cache record. Otherwise the scene is saved and marked
        // resumable. Both branches write game.resume and game.no-resume as opposites.
        if (this.state.isGameOver()
                || (GameScene.levelComplete && this.state
                        .getLevel() >= this.state.cooldown)) {
            BaseScreen.saveValue("game.resume", "");
            BaseScreen.saveValue("game.no-resume", "true");
            BaseScreen.deleteRecord(BaseScreen.storeName + "_cache");
        } else {
            this.state.saveState();
            BaseScreen.saveValue("game.resume", "true");
            BaseScreen.saveValue("game.no-resume", "");
        }
    }

    public static void saveHighScore() {
        int score = BaseScreen.readInt("hs.score");
        String nickname = BaseScreen.lookup("hs.nickname");
        // The score is read back from storage, so the hash covers whatever onFocus saved last.
        long scoreHash = computeHash(hashSalt + score + BaseScreen.sanitize(nickname));
        BaseScreen.saveValue("hs.hash", "" + scoreHash);
    }

    public static void clearHighScore() {
        BaseScreen.saveValue("hs.score", "");
        BaseScreen.saveValue("hs.hash", "");
    }

    public final void tick() {
        this.state.updateActions(this.state.currentAction());
    }

    /**
     * Only the backdrop rectangle moves; the scene edges copied in initialize keep their values.
     */
    public final void move(int rx, int ry) {
        this.x += rx;
        this.y += ry;
    }

    public final void paint(Graphics g) {
        g.setColor(222, 37, 163);
        g.fillRect(this.x, this.y, this.width, this.height);
        this.state.draw(g);
    }

    public final void onShow() {
        // onShow and onHide both reset whenChange to -1.
        this.state.whenChange = -1L;
    }

    public final void handleKey(int keyCode, int gameAction) {
        this.state.keyPressed(keyCode);
    }

    public final void onKeyRelease(int keyCode, int gameAction) {
        this.state.keyReleased(keyCode);
    }

    public final void onDrag(int x, int y) {
        this.state.onIdle();
    }

    public final void onPress(int x, int y) {
        this.state.pointerPressed(x, y);
    }

    public final void onRelease(int x, int y) {
        this.state.pointerReleased(x, y);
    }

    public final void onHide() {
        this.state.whenChange = -1L;
    }

    // string hash kept non-negative
    private static long computeHash(String aValue) {
        int hash = 0;
        for (int i = 0; i < aValue.length(); ++i) {
            // Each step equals hash * 65599 + c, wrapping on int overflow. Example: "ab" gives 97,
            // then 97 * 65599 + 98 = 6363201.
            hash = aValue.charAt(i) + (hash << 6) + (hash << 16) - hash;
        }
        return hash & Integer.MAX_VALUE;
    }
}
