package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import app.engine.base.core.BaseScreen;

/**
 * Base class for all game screens. Manages sprites, actions, input, and
 * game state, and also handles tile-based rendering.
 */
public abstract class GameScene {

    // Tile size in pixels
    private static int tileSize;
    // Unit-to-pixel scale factor (10000 units per tile)
    private double scale;

    // Current press/release animation state name
    private String pressState;
    // Sprite of the current press/release animation
    private Shot pressSprite;

    // Screen drawing origin (x, y)
    private int originX;
    private int originY;

    // Frame timing
    long whenChange = -1;
    private long frameDelta;

    // Set when a level has been completed; checked on resume
    static boolean levelComplete = false;

    private int score;
    private int level;
    private int lives;

    private int restartTime;  // initial time saved when a level is completed
    private int elapsed;      // ms since level start, -1 once the time limit fired
    int cooldown;             // input cooldown
    private int initialTime;  // initial time for level

    // Time limit per level (0 = unlimited)
    private int timeLimit;

    // Level background images (names and decoded images)
    private String centerPath = "";
    private String topPath = "";
    private String rightPath = "";
    private String bottomPath = "";
    private String leftPath = "";
    private Image topImage;
    private Image centerImage;
    private Image leftImage;
    private Image bottomImage;
    private Image rightImage;

    // Whether borders are drawn on top of the scene
    private boolean bordersOnTop;

    // Touch / keyboard state
    private boolean pressed;
    private int pointerX;
    private int pointerY;
    private int pressedKey;

    // Unit size (pixels per tile), -1 = derived from the play area
    private int unitSize = -1;

    // Play area bounds
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;

    // Static image cache for number glyphs
    private static Hashtable digitCache = new Hashtable();
    private static Image[] digitImages = null;
    private static int digitWidth = 0;
    private static int digitHeight = 0;

    // Queued actions and sprite registry
    private Vector actions = new Vector();
    private Hashtable sprites = new Hashtable();
    /** Sprite names in registration order (for draw Z-order) */
    private Vector spriteOrder = new Vector();

    // 0 = free input, 1 locked input (a modal Action is running)
    private int inputLock = 0;

    // Sound playback
    private Player player = null;
    private boolean playing = false;
    private String playerPath;

    /**
     * Called when an action completes.
     *
     * @param action the action that just finished
     */
    protected void onAction (Action action) {
    }

    // ---------------------------------------------------------------
    // Overridable event hooks
    // ---------------------------------------------------------------

    /** Called when the per-level timer expires. */
    protected void onTimeout () {
    }

    /**
     * Called when a level is started by {@link #resumeGame()}.
     *
     * @param level the current level number
     */
    protected void onLevelStart (int level) {
    }

    /**
     * Called once at the end of {@link #newGame()} to allow
     * level-specific initialisation.
     */
    protected void onRestart () {
    }

    // ---------------------------------------------------------------
    // Time, counter, and action queue management
    // ---------------------------------------------------------------

    /**
     * Advance timers, the given action and sprite animations by one frame.
     *
     * @param action the action to advance, or null
     */
    protected void updateActions (Action action) {
        long lastTime = System.currentTimeMillis();
        if (whenChange == -1) whenChange = lastTime;

        // Advance elapsed time unless the current action pauses it
        Action current = currentAction();
        // frameDelta is the wall-clock time since the previous tick; whenChange is -1 on the first
        // tick after a reset, so the first delta is 0.
        this.frameDelta = lastTime - whenChange;
        // Level time only advances while the front action is not paused; -1 means the limit
        // already fired and stays frozen.
        if (current == null || !current.paused) {
            if (this.elapsed != -1) this.elapsed += (int) this.frameDelta;
        }
        whenChange = System.currentTimeMillis();

        // Check timer expiry
        if (this.timeLimit > 0 && this.elapsed >= this.timeLimit &&
            this.elapsed != -1) {
            onTimeout();
            this.elapsed = -1; // disarm so onTimeout fires only once
        }

        if (action != null) {

            // Start the action once
            if (!action.done) {
                activateAction(action);
            }

            {
                boolean completed = false;

                // A duration of -1 means the action ends when its sprite's non-looping animation
                // passes the last frame; with no sprite name such an action never completes on its
                // own.
                if (action.duration == -1) {
                    // Complete when the named sprite finishes its animation
                    if (action.shotName != null &&
                        action.shotName.length () > 0) {
                        Shot s =
                            (Shot) sprites.get (action.shotName);
                        if (s != null && s.finished) completed = true;
                    }
                } else {
                    // Complete when elapsed time reaches the duration
                    if (action.elapsed >= action.duration) completed = true;
                }

                // After dequeueing, the next action is started at once, so its sprite resets in
                // the same tick rather than one tick later.
                if (completed) {
                    // Notify game logic and dequeue
                    onAction(action);
                    removeCurrentAction();
                    if (actions.size () > 0) activateAction(currentAction());
                }
            }

            // Advance the action's elapsed timer
            action.elapsed += this.frameDelta;
        }

        // Advance animation state for special sprite slots
        Shot shot;
        if ((shot = (Shot) sprites.get ("sys.background")) != null) {
            advanceSpriteFrame(shot);
        }
        if ((shot = (Shot) sprites.get ("sys.overlay")) != null) {
            advanceSpriteFrame(shot);
        }

        // Button press/release animation chain
        if (pressState.equals ("sys.press")) {
            this.pressSprite = (Shot) sprites.get ("sys.press");
            if (this.pressSprite == null || advanceSpriteFrame (this.pressSprite)) {
                pressState = "sys.pressed";
                resetSprite(pressState);
            }
        }
        // Checked after the sys.press block on purpose, so the switch made above starts the held
        // animation in the same tick.
        if (pressState.equals ("sys.pressed")) {
            this.pressSprite = (Shot) sprites.get ("sys.pressed");
            if (this.pressSprite != null) advanceSpriteFrame (this.pressSprite);
        }
        if (pressState.equals ("sys.release")) {
            this.pressSprite = (Shot) sprites.get ("sys.release");
            if (this.pressSprite == null || advanceSpriteFrame (this.pressSprite)) {
                pressState = "sys.released";
                resetSprite(pressState);
            }
        }
        if (pressState.equals ("sys.released")) {
            this.pressSprite = (Shot) sprites.get ("sys.released");
            if (this.pressSprite != null) advanceSpriteFrame (this.pressSprite);
        }

        // Advance the current action's sprite each tick
        Action shown;
        if ((shown = currentAction()) != null &&
            shown.shotName != null && shown.shotName.length () > 0) {
            if ((shot = (Shot) sprites.get (shown.shotName)) != null) {
                advanceSpriteFrame(shot);
            }
        }

        // Advance all persistent sprites
        Enumeration keys = sprites.keys ();
        while (keys.hasMoreElements ()) {
            String key = (String) keys.nextElement ();
            shot = (Shot) sprites.get (key);
            // A null Shot here would throw, so every key in the table must map to a Shot.
            if (shot.persistent) advanceSpriteFrame(shot);
        }
    }

    /**
     * Mark an action as started and restart its sprite's animation.
     *
     * @param action the action to start
     */
    private void activateAction (Action action) {
        action.done = true;
        if (action.shotName != null && action.shotName.length () > 0) {
            resetSprite(action.shotName);
        }
    }

    // ---------------------------------------------------------------
    // Rendering
    // ---------------------------------------------------------------

    /**
     * Draw the scene in Z-order: background, registered sprites,
     * overlay, press animation.  Call once per frame from the Canvas.
     *
     * @param g the graphics context
     */
    protected void drawScene (Graphics g) {

        // Center + borders
        if (centerImage != null) {
            // The center image's top-left corner sits at the origin.
            g.drawImage(centerImage, originX, originY, Graphics.TOP | Graphics.LEFT);
        }
        if (!bordersOnTop) {
            if (topImage != null)
                g.drawImage(topImage, originX, originY -
                            topImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            if (bottomImage != null)
                g.drawImage(bottomImage, originX, originY + tileSize, Graphics.TOP | Graphics.LEFT);
            if (rightImage != null)
                g.drawImage(rightImage, originX + tileSize, originY, Graphics.TOP | Graphics.LEFT);
            if (leftImage != null)
                g.drawImage(leftImage,
                            originX - leftImage.getWidth(), originY, Graphics.TOP | Graphics.LEFT);
        }

        // Sys.background
        Shot shot;
        if ((shot = (Shot) sprites.get ("sys.background")) != null) {
            drawSprite(g, shot);
        }

        // Game named sprites, in registration order
        for (int i = 0; i < spriteOrder.size (); i++) {
            String id = (String) spriteOrder.elementAt(i);
            shot = (Shot) sprites.get (id);
            // Non-persistent sprites are only drawn while they belong to the front action;
            // persistent ones are always drawn in registration order.
            if (!shot.persistent) {
                Action action = currentAction();
                boolean belongsToCurrentAction = false;
                if (action != null && action.shotName != null &&
                    id.compareTo(action.shotName) == 0) {
                    belongsToCurrentAction = true;
                }
                // Names in spriteOrder must still be in the sprite table; a name with no Shot
                // makes shot.persistent throw.
                if (!belongsToCurrentAction) continue;
            }
            drawSprite(g, shot);
        }

        // Sys.overlay
        if ((shot = (Shot) sprites.get ("sys.overlay")) != null) {
            drawSprite(g, shot);
        }

        // Sys.press / pressed / release / released
        if (pressSprite != null) {
            drawSprite(g, pressSprite);
        }

        // Borders on top
        if (bordersOnTop) {
            if (topImage != null)
                g.drawImage(topImage, originX, originY -
                            topImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            if (bottomImage != null)
                g.drawImage(bottomImage, originX, originY + tileSize, Graphics.TOP | Graphics.LEFT);
            if (rightImage != null)
                g.drawImage(rightImage, originX + tileSize, originY, Graphics.TOP | Graphics.LEFT);
            if (leftImage != null)
                g.drawImage(leftImage,
                            originX - leftImage.getWidth(), originY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ---------------------------------------------------------------
    // Level / state management
    // ---------------------------------------------------------------

    /** Show the level view. */
    protected void initLevel () {
        loadViewLevel();
    }

    /** Set sys.press animation state and reset the sys.press sprite. */
    protected void beginPress () {
        pressed = true;
        this.pressState = "sys.press";
        resetSprite(pressState);
    }

    /** Set sys.release animation state and reset the sys.release sprite. */
    private void endPress () {
        if (pressed) {
            pressed = false;
            // Releasing after the held state plays the release animation; releasing before the
            // press animation finished jumps straight to the released state.
            if (pressState.equals ("sys.pressed")) {
                this.pressState = "sys.release";
            } else {
                this.pressState = "sys.released";
            }
            resetSprite(pressState);
        }
    }

    /** Show the level view screen. */
    protected static void loadViewLevel () {
        BaseScreen.showView(BaseScreen.getViewId("view.level"));
    }

    // ---------------------------------------------------------------
    // Sprite management
    // ---------------------------------------------------------------

    /**
     * Create a new Action with the given properties and append it to
     * the action queue.
     *
     * @param pressable true if the action can be completed by a press
     * @param duration  duration in ms, or -1 to wait for the sprite's animation
     * @param slot      value stored in the action's slot
     * @param shotName  name of the sprite shown while the action is active
     * @return the newly created Action (also added to the queue)
     */
    protected final Action addAction (boolean pressable, int duration, int slot, String shotName) {
        Action action = new Action();
        action.done = false;
        action.pressable = pressable;
        action.elapsed = 0;
        action.blocking = false;
        action.paused = false;
        action.shotName = shotName;
        action.slot = slot;
        action.duration = duration;
        actions.addElement(action);
        return action;
    }

    /**
     * Convenience overload: enqueue a 2500 ms action that cannot be
     * completed by a press.  The arguments are ignored.
     *
     * @return the newly created Action
     */
    protected final Action addTimedAction (boolean pressable, int duration, int slot) {
        // All three arguments are ignored; every call queues a non-pressable 2500 ms action with
        // slot 100 and no sprite.
        return addAction(false, 2500, 100, null);
    }

    /** Dequeue the currently active (front) action. */
    protected final void removeCurrentAction () {
        if (actions.size () > 0) {
            Action action = (Action)actions.elementAt(0);
            // Clearing done lets the same Action object be queued again and restarted later.
            if (action != null)
                action.done = false;
            actions.removeElementAt(0);
        }
    }

    /**
     * Return the named sprite, or null if not registered.
     *
     * @param id sprite key
     * @return the Shot, or null
     */
    protected final Shot getSprite (String id) {
        return (Shot) sprites.get(id);
    }

    /**
     * Register a named sprite.  Its frames are loaded from the
     * semicolon-separated image paths and it is stored in the sprite
     * table plus the ordered drawing list.
     *
     * @param spriteName the sprite key
     * @param x          x position (unit coords)
     * @param y          y position (unit coords)
     * @param imagePaths semicolon-separated frame asset paths
     * @param frameDelay time each frame is shown
     * @param persistent ignored
     * @param unused     ignored
     */
    protected final Shot addSprite (String spriteName,
                               int x, int y, String imagePaths,
                               int frameDelay,
                               boolean persistent,
                               int unused) {
        Shot sprite = new Shot();
        sprite.anchor = Graphics.TOP | Graphics.LEFT;
        sprite.screenX = toScreenX (x);
        sprite.screenY = toScreenY (y);
        sprite.unitX = x;
        sprite.unitY = y;
        sprite.loop = false;
        // frameIndex -1 marks "not started": drawSprite skips it and the first advance sets frame
        // 0.
        sprite.frameIndex = -1;
        sprite.frameTime = -1;

        // Load the frames ("path/frame.png;path/frame2.png")
        sprite.imageNames = imagePaths;
        // If split returns null the sprite gets empty arrays, so it never draws and never finishes
        // its animation.
        String[] names = BaseScreen.split(imagePaths, ';');
        if (names != null) {
            sprite.images = new Image[names.length];
            sprite.frameDelays = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                sprite.images[i] = BaseScreen.loadImage(names[i]);
                sprite.frameDelays[i] = frameDelay;
            }
        } else {
            sprite.images = new Image[0];
            sprite.frameDelays = new int[0];
        }

        // Registering a name again replaces the Shot and keeps its place in the drawing order.
        if (sprites.put (spriteName, sprite) == null)
            spriteOrder.addElement(spriteName);
        return sprite;
    }

    // ---------------------------------------------------------------
    // Unit / tile helpers
    // ---------------------------------------------------------------

    /**
     * Set the unit size directly and recompute the scale factor.
     *
     * @param unitSize the new tile size in pixels
     */
    private void setUnitSize (int unitSize) {
        this.unitSize = unitSize;
        // Coordinates use 10000 units per tile; with a 40 px tile, scale is 250 and unit 5000 maps
        // to 20 px.
        this.scale = 10000.0 / this.unitSize;
        tileSize = this.unitSize;
    }

    /**
     * Set the unit size from a tile image's width.
     *
     * @param unitImage the tile image whose width becomes the unit size
     */
    protected final void setUnitImage (Image unitImage) {
        if (unitImage != null) {
            setUnitSize(unitImage.getWidth());
        }
    }

    /**
     * Pixel size of one tile.
     * If no unit size has been set, returns the smaller of the play
     * area's width and height.
     *
     * @return tile size in pixels
     */
    protected final int getUnitSize () {
        // With no explicit size the tile is the smaller play-area side; a 240x200 area gives 200.
        if (this.unitSize == -1) {
            int cw = this.right - this.left;
            int ch = this.bottom - this.top;
            return cw < ch ? cw : ch;
        }
        return this.unitSize;
    }

    /**
     * Convert a horizontal unit-coordinate to screen pixels.
     *
     * @param unitX horizontal position in unit coordinates
     * @return horizontal position in pixels
     */
    protected final int toScreenX (int unitX) {
        // Unit-to-pixel conversion truncates toward zero, so negative positions round toward the
        // origin.
        return (int) (unitX / this.scale) + this.originX;
    }

    /**
     * Convert a vertical unit-coordinate to screen pixels.
     *
     * @param unitY vertical position in unit coordinates
     * @return vertical position in pixels
     */
    protected final int toScreenY (int unitY) {
        return (int) (unitY / this.scale) + this.originY;
    }

    // ---------------------------------------------------------------
    // Player state
    // ---------------------------------------------------------------

    /**
     * Return the number of remaining lives.
     *
     * @return lives count
     */
    protected final int getLives () {
        return this.lives;
    }

    /**
     * Set the lives counter.  If lives are set to 0 or below, show
     * the game-over view.
     *
     * @param newLives value to store
     */
    protected final void setLives (int newLives) {
        this.lives = newLives;
        // Any value of 0 or below is clamped to 0 and the game-over view is shown each time this
        // is called with it.
        if (this.lives <= 0) {
            // Game over: show the game-over view.
            this.lives = 0;
            BaseScreen.showView(BaseScreen.getViewId("view.gameover"));
        }
    }

    /**
     * True when lives have reached 0, indicating a game-over condition.
     *
     * @return true if lives have reached zero
     */
    public final boolean isGameOver () {
        return this.lives <= 0;
    }

    /**
     * Deduct one life.  Calls {@link #setLives(int)} to handle game-over.
     */
    protected final void loseLife () {
        setLives (this.lives - 1);
    }

    /**
     * Return the current level number.
     *
     * @return 1-based level index
     */
    protected final int getLevel () {
        return this.level;
    }

    /**
     * Set the input cooldown.  Always uses 5; the argument is ignored.
     *
     * @param frames ignored
     */
    protected final void startCooldown (int frames) {
        this.cooldown = 5;
    }

    /**
     * Set the initial time used when the level is completed.
     * Always uses 100; the argument is ignored.
     *
     * @param ticks ignored
     */
    protected final void setInitialTime (int ticks) {
        this.initialTime = 100;
    }

    /**
     * Mark the level as completed, save the initial time and show the
     * level view.  The next {@link #resumeGame()} advances to the next
     * level.
     */
    protected final void restartLevel () {
        // levelComplete is static, so the flag is shared by every GameScene and read on the next
        // resumeGame.
        this.restartTime = this.initialTime;
        levelComplete = true;
        initLevel();
    }

    /**
     * Set the screen drawing origin.
     *
     * @param originX horizontal pixel origin
     * @param originY vertical pixel origin
     */
    protected final void setOrigin (int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * True when the currently active action should respond to the
     * player's current touch position or keypress.
     *
     * @return true when a pointer-hit or key-action matches
     */
    protected final boolean isActionHit () {
        boolean hit = false;
        Action action = currentAction();
        if (this.pressed &&
            action != null && action.pressable) {
            // Check if pointer is inside the action's hit rectangle
            if (action.hitWidth > 0 &&
                this.pointerX >= toScreenX (action.hitX) &&
                this.pointerY >= toScreenY (action.hitY) &&
                this.pointerX <= toScreenX (action.hitX + action.hitWidth) &&
                this.pointerY <= toScreenY (action.hitY + action.hitHeight)) {
                hit = true;
            }
            // Check if the pressed key matches the action's key
            if (action.key != 0 && action.key == this.pressedKey) {
                hit = true;
            }
            // Actions without hit area and key accept any press
            if (action.hitWidth == 0 && action.key == 0) {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * Release the current press, animating sys.release.
     */
    protected final void release () {
        endPress();
    }

    /**
     * Return the currently active (front) action, or null if the
     * action queue is empty.
     *
     * @return the active Action, or null
     */
    protected final Action currentAction () {
        if (actions.size () > 0) {
            return (Action) actions.elementAt(0);
        }
        return null;
    }

    /**
     * Draw borders above the sprite layers.  The argument is ignored.
     *
     * @param onTop ignored
     */
    protected final void setBordersOnTop (boolean onTop) {
        this.bordersOnTop = true;
    }

    /**
     * Load the center background image by path.
     * Stores the path so it can be saved and restored.
     *
     * @param path asset path
     */
    protected final void setCenterImage (String path) {
        this.centerPath = path;
        this.centerImage = null;
        if (this.centerPath != null && this.centerPath.length () > 0) {
            this.centerImage = BaseScreen.loadImage(this.centerPath);
        }
    }

    /**
     * Load the top border image by path.
     *
     * @param path asset path
     */
    protected final void setTopImage (String path) {
        this.topPath = path;
        this.topImage = null;
        if (this.topPath != null && this.topPath.length () > 0) {
            this.topImage = BaseScreen.loadImage(this.topPath);
        }
    }

    /**
     * Load the bottom border image by path.
     *
     * @param path asset path
     */
    protected final void setBottomImage (String path) {
        this.bottomPath = path;
        this.bottomImage = null;
        if (this.bottomPath != null && this.bottomPath.length () > 0) {
            this.bottomImage = BaseScreen.loadImage(this.bottomPath);
        }
    }

    /**
     * Load the left border image by path.
     *
     * @param path asset path
     */
    protected final void setLeftImage (String path) {
        this.leftPath = path;
        this.leftImage = null;
        if (this.leftPath != null && this.leftPath.length () > 0) {
            this.leftImage = BaseScreen.loadImage(this.leftPath);
        }
    }

    /**
     * Load the right border image by path.
     *
     * @param path asset path
     */
    protected final void setRightImage (String path) {
        this.rightPath = path;
        this.rightImage = null;
        if (this.rightPath != null && this.rightPath.length () > 0) {
            this.rightImage = BaseScreen.loadImage(this.rightPath);
        }
    }

    /**
     * Load (or fetch from cache) the ten digit glyphs
     * "/" + prefix + "_" + 0..9 + ".png".
     *
     * @param imagePrefix asset path prefix (e.g. "num")
     * @return true if all ten images were loaded successfully
     */
    public static boolean loadDigitImages (String imagePrefix) {
        // Images are cached per prefix, so a second call with the same prefix loads nothing and
        // only reselects that set.
        Object cached = digitCache.get(imagePrefix);
        if (cached == null) {
            Image[] digits = new Image[10];
            for (int i = 0; i < 10; i++) {
                digits[i] = BaseScreen.loadImage("/" + imagePrefix + "_" + i + ".png");
                // One missing glyph drops the whole set and clears digitImages, which makes
                // drawNumber draw nothing.
                if (digits[i] == null) {
                    digits = null;
                    break;
                }
            }
            if (digits != null) {
                digitCache.put(imagePrefix, digits);
                digitImages = digits;
                // All glyphs are assumed to share the size of the 0 glyph; width and height come
                // from that one image.
                digitWidth = digits[0].getWidth();
                digitHeight = digitImages[0].getHeight();
                return true;
            } else {
                digitImages = null;
                return false;
            }
        } else {
            digitImages = (Image[]) cached;
            digitWidth = digitImages[0].getWidth();
            digitHeight = digitImages[0].getHeight();
            return true;
        }
    }

    public static int getNumberWidth (int number) {
        String s = String.valueOf(number);
        // Returns 0 before any digit set has loaded; a negative number counts its minus sign as
        // one glyph width.
        return s.length() * digitWidth;
    }

    public static void drawNumber (Graphics g, int number, int x, int y, int anchor) {
        if (digitImages == null) return;
        String s = String.valueOf(number);
        int totalW = s.length() * digitWidth;
        int totalH = digitHeight;
        // Anchor bits follow the Graphics constants: HCENTER 1, VCENTER 2, LEFT 4, TOP 16. For 123
        // with 8 px glyphs and HCENTER, x moves left by 12.
        if ((anchor & Graphics.HCENTER) != 0) totalW /= 2;
        if ((anchor & Graphics.VCENTER) != 0) totalH /= 2;
        if ((anchor & Graphics.LEFT) != 0) totalW = 0;
        if ((anchor & Graphics.TOP) != 0) totalH = 0;
        x -= totalW;
        y -= totalH;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The minus sign of a negative number is not drawn but still takes one glyph width.
            switch (c) {
                case '0': g.drawImage(digitImages[0], x, y, Graphics.TOP | Graphics.LEFT); break;
                case '1': g.drawImage(digitImages[1], x, y, Graphics.TOP | Graphics.LEFT); break;
                case '2': g.drawImage(digitImages[2], x, y, Graphics.TOP | Graphics.LEFT); break;
                case '3': g.drawImage(digitImages[3], x, y, Graphics.TOP | Graphics.LEFT); break;
                case '4': g.drawImage(digitImages[4], x, y, Graphics.TOP | Graphics.LEFT); break;
                case '5': g.drawImage(digitImages[5], x, y, Graphics.TOP | Graphics.LEFT); break;
                case '6': g.drawImage(digitImages[6], x, y, Graphics.TOP | Graphics.LEFT); break;
                case '7': g.drawImage(digitImages[7], x, y, Graphics.TOP | Graphics.LEFT); break;
                case '8': g.drawImage(digitImages[8], x, y, Graphics.TOP | Graphics.LEFT); break;
                case '9': g.drawImage(digitImages[9], x, y, Graphics.TOP | Graphics.LEFT); break;
            }
            x += digitWidth;
        }
    }

    // ---------------------------------------------------------------
    // Game lifecycle (shared by all games)
    // ---------------------------------------------------------------

    /**
     * Restore game state from the record store.  If a completed level
     * was saved, the next level is started; if nothing could be
     * restored or a new game is forced, the current level is started.
     */
    public final void resumeGame () {
        String force = BaseScreen.getSetting("game.force-new", "");
        // A non-empty game.force-new setting skips the saved state; it is cleared below so the
        // next resume restores again.
        if (force.length () == 0 && tryRestoreState()) {
            if (levelComplete) {
                // Level-complete
                levelComplete = false;
                // A completed level resumes as the next level with cleared sprites and actions;
                // the score and lives read from the save are kept.
                level++;
                resetState();
                onLevelStart (level);
            } else {
                // Mid-level resume
            }
        } else {
            // New game
            BaseScreen.setSetting("game.force-new", "");
            // The level number here is whatever the fields hold now, as nothing is restored on
            // this path.
            onLevelStart( level);
        }
    }

    /**
     * Reset all per-level transient state to its defaults.
     */
    private void resetState () {
        // Image paths are cleared but the decoded border and center images stay, so they are still
        // drawn until a setter reloads them.
        pressState = "sys.released";
        this.pressSprite = null;
        levelComplete = false;
        elapsed = 0;
        restartTime = 0;
        pressed = false;
        whenChange = -1;
        actions.removeAllElements();
        sprites.clear();
        spriteOrder.removeAllElements();
        centerPath = "";
        topPath = "";
        rightPath = "";
        bottomPath = "";
        leftPath = "";
    }

    /**
     * Reset all game state for a fresh game and then call
     * {@link #onRestart()}.
     */
    public final void newGame () {
        // Recompute the scale from the current unit size.
        setUnitSize(getUnitSize());
        // Load digit images for score/time HUD.
        loadDigitImages("num");
        // Unlock input.
        inputLock = 0;
        // Reset frame timing.
        whenChange = -1;
        frameDelta = 0;
        // Reset player state.
        score = 0;
        level = 1;
        lives = 1;
        // Reset cooldown, initial time and time limit (0 = unlimited).
        cooldown = 1;
        initialTime = 1;
        timeLimit = 0;
        // Clear all transient state (actions, sprites, image paths).
        resetState();
        // Let the subclass seed level-specific state.
        onRestart();
    }

    // ---------------------------------------------------------------
    // Score management
    // ---------------------------------------------------------------

    /**
     * Add points to the current score.
     *
     * @param points score increment
     */
    public final void addScore (int points) {
        this.score += points;
    }

    /**
     * Return the current score.
     *
     * @return score value
     */
    public final int getScore () {
        return this.score;
    }

    // ---------------------------------------------------------------
    // Per-level time limit
    // ---------------------------------------------------------------

    /**
     * Set the per-level time limit to 40000 ms; the argument is ignored.
     * When the limit is reached, {@link #onTimeout()} is called once.
     *
     * @param ticks ignored
     */
    public final void setTimeLimit (int ticks) {
        this.timeLimit = 40000;
    }

    /**
     * Return the ms remaining until the per-level time limit.
     * Returns 0 if the limit has already been reached.
     *
     * @return remaining ms, or 0
     */
    public final int getTimeLeft () {
        if (this.elapsed == -1) return 0;
        int remaining = this.timeLimit - this.elapsed;
        return remaining < 0 ? 0 : remaining;
    }

    // ---------------------------------------------------------------
    // Shared drawing utilities
    // ---------------------------------------------------------------

    /**
     * Tile an image across the full screen width and height.
     * Uses floor division + 1 to account for partial edge tiles.
     *
     * @param g     the graphics context to draw into
     * @param image the tile image to repeat
     */
    public static void tileImage (Graphics g, Image image) {
        int tw   = image.getWidth();
        // The +1 covers a partial tile at the right and bottom edges; on a 240 px width with 64 px
        // tiles that is 4 columns. Tiles are square by the image width.
        int cols = BaseScreen.screenWidth / tw + 1;
        int rows = BaseScreen.screenHeight / tw + 1;
        for (int ix = 0; ix < cols; ix++) {
            for (int iy = 0; iy < rows; iy++) {
                g.drawImage(image, ix * tw, iy * tw, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // ---------------------------------------------------------------
    // Game loop (called by each game's Canvas)
    // ---------------------------------------------------------------

    /**
     * Render the current frame.  Call from the Canvas's paint().
     *
     * @param g the graphics context
     */
    public final void draw (Graphics g) {
        drawScene(g);
    }

    /**
     * Map a keycode to an action code (0-9) or -1 if not mapped.
     * Supports the digit keys 0-9 and the lowercase letter keys
     * r t y f g h v b n m.
     *
     * @param keyCode the raw key code
     * @return action code 0-9 or -1
     */
    private static int mapKeyToAction (int keyCode) {
        int action = -1;
        if (keyCode == Canvas.KEY_NUM0) action = 0;
        if (keyCode == Canvas.KEY_NUM1) action = 1;
        if (keyCode == Canvas.KEY_NUM2) action = 2;
        if (keyCode == Canvas.KEY_NUM3) action = 3;
        if (keyCode == Canvas.KEY_NUM4) action = 4;
        if (keyCode == Canvas.KEY_NUM5) action = 5;
        if (keyCode == Canvas.KEY_NUM6) action = 6;
        if (keyCode == Canvas.KEY_NUM7) action = 7;
        if (keyCode == Canvas.KEY_NUM8) action = 8;
        if (keyCode == Canvas.KEY_NUM9) action = 9;
        // Alphabet equivalents for keyboard play.
        if (action == -1) {
            // Letters are tried only when no digit matched; the three-by-three letter block plus m
            // stands in for the number keys.
            if (keyCode == 114 /* 'r' */) action = 1;
            if (keyCode == 116 /* 't' */) action = 2;
            if (keyCode == 121 /* 'y' */) action = 3;
            if (keyCode == 102 /* 'f' */) action = 4;
            if (keyCode == 103 /* 'g' */) action = 5;
            if (keyCode == 104 /* 'h' */) action = 6;
            if (keyCode == 118 /* 'v' */) action = 7;
            if (keyCode == 98 /* 'b' */) action = 8;
            if (keyCode == 110 /* 'n' */) action = 9;
            if (keyCode == 109 /* 'm' */) action = 0;
        }
        return action;
    }

    /**
     * Process a key press.  Call from the Canvas's keyPressed().
     * Ignored if input is locked, or if the key is
     * BaseScreen.reservedKeyCode.
     *
     * @param keyCode the raw key code
     */
    public final void keyPressed (int keyCode) {
        // A locked input ignores the event entirely, including the pointer and key state.
        if (inputLock > 0) return;
        if (keyCode == BaseScreen.reservedKeyCode) return;
        pressedKey = mapKeyToAction(keyCode);
        // A new key while one is held first ends the old press, so the release animation state is
        // set before the new press starts.
        if (pressed) endPress();
        beginPress();
    }

    /**
     * Release the currently held key.  Call from the Canvas's
     * keyReleased().  No-op if the same key was not last pressed.
     *
     * @param keyCode the raw key code
     */
    public final void keyReleased (int keyCode) {
        if (inputLock > 0) return;
        // Only the key that was last pressed ends the press; releasing another key does nothing.
        if (pressedKey == mapKeyToAction(keyCode)) {
            endPress();
            pressedKey = 0;
        }
    }

    /** Idle tick; does nothing. */
    public final void onIdle () {
        if (inputLock > 0) return;
    }

    /**
     * Process a touch-down event.  Call from the Canvas's
     * pointerPressed().  Taps at or below the bottom of the play
     * area are ignored.
     *
     * @param xp screen x coordinate of the touch
     * @param yp screen y coordinate of the touch
     */
    public final void pointerPressed (int xp, int yp) {
        if (inputLock > 0) return;
        // Touches at or below the play-area bottom are ignored; only the y coordinate is checked.
        if (yp < bottom) {
            pointerX = xp;
            pointerY = yp;
            pressedKey = 0;
            beginPress();
        }
    }

    /**
     * Release the touch.  Call from the Canvas's pointerReleased().
     *
     * @param x screen x coordinate of the touch
     * @param y screen y coordinate of the touch
     */
    public final void pointerReleased (int x, int y) {
        if (inputLock > 0) return;
        pointerX = x;
        pointerY = y;
        pressedKey = 0;
        // The pointer position is updated before the release, so isActionHit after this sees the
        // release point.
        endPress();
    }

    /**
     * Write all live game state to the DataOutputStream.
     *
     * @param out open stream positioned at the start of payload
     * @throws IOException on write failure
     */
    private void writeState(DataOutputStream out) throws IOException {
        // Field order here is the record format; readState reads the same fields in the same
        // order, so any change must be made in both methods or old saves will misparse.
        out.writeUTF(pressState);
        out.writeBoolean(levelComplete);
        out.writeBoolean(bordersOnTop);
        // Score/level fields.
        out.writeInt(level);
        out.writeInt(lives);
        out.writeInt(score);
        // Initial time saved on level completion.
        out.writeInt(restartTime);
        // Timing fields.
        out.writeInt(cooldown);
        out.writeInt(initialTime);
        out.writeInt(inputLock);
        // Frame-timing state.
        out.writeInt(elapsed);
        out.writeInt(timeLimit);
        out.writeInt(pointerX);
        out.writeInt(pointerY);
        out.writeInt(pressedKey);
        // Action queue.
        out.writeInt(actions.size());
        for (int i = 0; i < actions.size(); i++) {
            Action ac = (Action) actions.elementAt(i);
            // Null strings are replaced with "" because writeUTF cannot write null; this also
            // changes the live action.
            if (ac.shotName == null) ac.shotName = "";
            if (ac.label == null) ac.label = "";
            out.writeBoolean(ac.done);
            out.writeBoolean(ac.pressable);
            out.writeInt(ac.duration);
            out.writeInt(ac.elapsed);
            out.writeUTF(ac.shotName);
            out.writeInt(ac.slot);
            out.writeBoolean(ac.paused);
            out.writeBoolean(ac.blocking);
            out.writeInt(ac.hitX);
            out.writeInt(ac.hitY);
            out.writeInt(ac.hitWidth);
            out.writeInt(ac.hitHeight);
            out.writeInt(ac.key);
            out.writeInt(ac.count);
            out.writeInt(ac.points);
            out.writeUTF(ac.label);
        }
        // Sprite registry.
        java.util.Enumeration en = sprites.keys();
        out.writeInt(sprites.size());
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();
            Shot sp = (Shot) sprites.get(name);
            out.writeUTF(name);
            // Same reason as for actions: writeUTF needs a non-null string, and the empty string
            // is stored back on the sprite.
            if (sp.imageNames == null) sp.imageNames = "";
            out.writeInt(sp.index);
            out.writeInt(sp.screenX);
            out.writeInt(sp.screenY);
            out.writeInt(sp.unitX);
            out.writeInt(sp.unitY);
            out.writeInt(sp.offsetX);
            out.writeInt(sp.offsetY);
            out.writeUTF(sp.imageNames);
            out.writeBoolean(sp.loop);
            out.writeBoolean(sp.finished);
            out.writeInt(sp.anchor);
            out.writeInt(sp.frameIndex);
            out.writeInt(sp.frameTime);
            out.writeBoolean(sp.persistent);
            out.writeInt(sp.frameDelays.length);
            for (int i = 0; i < sp.frameDelays.length; i++)
                out.writeInt(sp.frameDelays[i]);
        }
        // Drawing order list.
        out.writeInt(spriteOrder.size());
        for (int i = 0; i < spriteOrder.size(); i++)
            out.writeUTF((String) spriteOrder.elementAt(i));
        // Image path strings.
        out.writeUTF(centerPath);
        out.writeUTF(topPath);
        out.writeUTF(rightPath);
        out.writeUTF(bottomPath);
        out.writeUTF(leftPath);
    }

    /**
     * Read game state from the DataInputStream and reconstruct it,
     * in the order written by {@link #writeState(DataOutputStream)}.
     * Images are reloaded from the stored path strings.
     *
     * @param in open stream positioned at the start of payload
     * @throws IOException on read failure
     */
    private void readState(DataInputStream in) throws IOException {
        // A saved press would otherwise stay held with no matching release event after the game
        // resumes.
        pressed = false; // finger lifted when resuming
        pressState           = in.readUTF();
        levelComplete        = in.readBoolean();
        bordersOnTop         = in.readBoolean();
        level                = in.readInt();
        lives                = in.readInt();
        score                = in.readInt();
        restartTime          = in.readInt();
        cooldown             = in.readInt();
        initialTime          = in.readInt();
        inputLock            = in.readInt();
        elapsed              = in.readInt();
        timeLimit            = in.readInt();
        pointerX             = in.readInt();
        pointerY             = in.readInt();
        pressedKey           = in.readInt();
        // Action queue.
        int qSize = in.readInt();
        actions.removeAllElements();
        for (int i = 0; i < qSize; i++) {
            Action ac = new Action();
            ac.done      = in.readBoolean();
            ac.pressable      = in.readBoolean();
            ac.duration     = in.readInt();
            ac.elapsed    = in.readInt();
            ac.shotName     = in.readUTF();
            ac.slot = in.readInt();
            ac.paused     = in.readBoolean();
            ac.blocking    = in.readBoolean();
            ac.hitX       = in.readInt();
            ac.hitY       = in.readInt();
            ac.hitWidth      = in.readInt();
            ac.hitHeight    = in.readInt();
            ac.key        = in.readInt();
            ac.count   = in.readInt();
            ac.points     = in.readInt();
            ac.label        = in.readUTF();
            actions.addElement(ac);
        }
        // Sprite registry.
        int spSize = in.readInt();
        sprites.clear();
        for (int i = 0; i < spSize; i++) {
            String name = in.readUTF();
            Shot sp = new Shot();
            sp.index = in.readInt();
            sp.screenX  = in.readInt();
            sp.screenY  = in.readInt();
            sp.unitX  = in.readInt();
            sp.unitY  = in.readInt();
            sp.offsetX = in.readInt();
            sp.offsetY = in.readInt();
            sp.imageNames     = in.readUTF();
            sp.loop         = in.readBoolean();
            sp.finished     = in.readBoolean();
            sp.anchor        = in.readInt();
            sp.frameIndex  = in.readInt();
            sp.frameTime  = in.readInt();
            sp.persistent = in.readBoolean();
            // The frame-delay count is stored separately from the image list, so a restored sprite
            // can have delays and images of different lengths if the path string splits
            // differently.
            sp.frameDelays = new int[in.readInt()];
            for (int f = 0; f < sp.frameDelays.length; f++)
                sp.frameDelays[f] = in.readInt();
            // Reload images from stored paths.
            String[] paths = BaseScreen.split(sp.imageNames, ';');
            if (paths != null) {
                sp.images = new Image[paths.length];
                for (int f = 0; f < paths.length; f++)
                    sp.images[f] = BaseScreen.loadImage(paths[f]);
            } else {
                sp.images = new Image[0];
                sp.frameDelays = new int[0];
            }
            sprites.put(name, sp);
        }
        // Drawing order list.
        int orderSize = in.readInt();
        spriteOrder.removeAllElements();
        for (int i = 0; i < orderSize; i++) {
            String orderName = in.readUTF();
            spriteOrder.addElement(orderName);
        }
        // Image path strings.
        centerPath = in.readUTF();
        topPath  = in.readUTF();
        rightPath = in.readUTF();
        bottomPath   = in.readUTF();
        leftPath  = in.readUTF();
        // Reload the border and center images from their paths.
        setCenterImage(centerPath);
        setTopImage(topPath);
        setRightImage(rightPath);
        setBottomImage(bottomPath);
        setLeftImage(leftPath);
        // Reattach the press sprite to the restored sprite object.
        this.pressSprite = null;
        if (pressState != null && pressState.length() > 0) {
            this.pressSprite = (Shot) sprites.get(pressState);
        }
    }

    /**
     * Persist the current game state to the record store under
     * BaseScreen.storeName + "_cache".  Failures are ignored.
     */
    public final void saveState () {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos      = new DataOutputStream(bos);
        try {
            // Any write or store failure is swallowed, leaving the previous saved record
            // unchanged.
            writeState(dos);
            BaseScreen.writeRecord(BaseScreen.storeName + "_cache", bos.toByteArray());
        } catch (Exception ignored) {
        }
    }

    /**
     * Attempt to restore game state from the record store.
     * Returns true if the record was found and parsed successfully.
     *
     * @return true on success
     */
    private boolean tryRestoreState () {
        byte[] data = BaseScreen.readRecord(BaseScreen.storeName + "_cache");
        if (data != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis      = new DataInputStream(bis);
            // A truncated or mismatched record throws partway through readState; the fields
            // already read are then reset by a new game before false is returned.
            try {
                readState(dis);
                return true;
            } catch (Exception ignored) {
                newGame();
            }
        }
        return false;
    }

    // ---------------------------------------------------------------
    // Sprite animation (internal)
    // ---------------------------------------------------------------

    /**
     * Advance a sprite's animation by one tick.
     * Returns true when the animation has passed its last frame.
     *
     * @param sprite the Shot to advance
     * @return true if the animation reached its end this tick
     */
    private boolean advanceSpriteFrame (Shot sprite) {
        boolean stop = false;
        // The first tick only starts the animation at frame 0 without adding time, so frame 0 is
        // shown at least one extra tick.
        if (sprite.frameIndex == -1) {
            // Start the animation from the first frame
            sprite.frameIndex = 0;
            sprite.frameTime = 0;
        } else if (sprite.images != null &&
                   sprite.images.length > 0) {
            // Each frame stays until its time reaches its delay; frameTime is reset to 0, so time
            // past the delay is not carried over.
            int delay = sprite.frameDelays[sprite.frameIndex];
            if (sprite.frameTime >= delay) {
                sprite.frameIndex++;
                // Passing the last frame reports true every time it happens: a looping sprite
                // wraps to frame 0, a non-looping one stays on its last frame and returns true on
                // each later tick.
                if (sprite.frameIndex >= sprite.images.length) {
                    stop = true;
                    if (sprite.loop) {
                        sprite.frameIndex = 0;
                    } else {
                        sprite.frameIndex = sprite.images.length - 1;
                    }
                }
                sprite.frameTime = 0;
            }
            sprite.frameTime += this.frameDelta;
        }
        // Remember that the animation reached its end.
        if (stop) sprite.finished = true;
        return stop;
    }

    /** Vertical origin (exposed for score sprite drawing in games). */
    protected final int getOriginY () {
        return this.originY;
    }

    /**
     * Draw one sprite, applying its unit-coordinate offset.
     *
     * @param g      the graphics context
     * @param sprite the Shot to draw
     */
    private void drawSprite (Graphics g, Shot sprite) {
        if (sprite.frameIndex != -1 && sprite.images != null &&
            sprite.images.length > 0) {
            // Base screen position
            int drawX = sprite.screenX;
            int drawY = sprite.screenY;
            // Non-zero offsets are converted from unit coords to pixels.
            if (sprite.offsetX != 0)
                drawX += toScreenX(sprite.offsetX) - this.originX;
            if (sprite.offsetY != 0)
                drawY += toScreenY(sprite.offsetY) - this.originY;
            g.drawImage(sprite.images[sprite.frameIndex],
                        drawX, drawY, sprite.anchor);
        }
    }

    /**
     * Look up a named sprite and reset its offsets and frame state so
     * its animation starts over.
     *
     * @param id  sprite key
     */
    private void resetSprite (String id) {
        Shot sprite;
        if ((sprite =
                (Shot) sprites.get (id)) != null) {
            // Resetting to -1 hides the sprite until the next advance starts it from frame 0.
            sprite.offsetX = 0;
            sprite.offsetY = 0;
            sprite.frameIndex = -1;
            sprite.frameTime = -1;
            sprite.finished = false;
        }
    }

    // ---------------------------------------------------------------
    // Action helpers
    // ---------------------------------------------------------------

    /** Return the number of queued actions. */
    protected final int getActionCount () {
        return actions.size ();
    }

    // ---------------------------------------------------------------
    // Sound playback
    // ---------------------------------------------------------------

    /** Stop and release the current Player, if any. */
    protected final void stopSound () {
        if (player == null || !playing) return;
        try {
            playing = false;
            player.stop();
            player.deallocate();
            player = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Play a sound by key.  The key is mapped to a resource path; if it
     * is not a .wav file, BaseScreen.playSound() handles it.  For .wav
     * files a new Player is created, unless the same key was played
     * last, in which case the existing Player is restarted.
     *
     * @param path sound key
     */
    protected final void playSound (String path) {
        if (!BaseScreen.isSoundEnabled()) return;
        try {
            String wavPath = BaseScreen.getSetting(path, "");
            if (wavPath.indexOf(".wav") >= 0) {
                if (path.equals(playerPath) && player != null) {
                    player.start();
                    return;
                }
                // The previous Player is stopped and released before it is replaced.
                stopSound();
                player = Manager.createPlayer(
                                          this.getClass().getResourceAsStream(wavPath),
                                          "audio/x-wav");
                player.realize();
                player.start();
                playing = true;
                playerPath    = path;
            } else {
                BaseScreen.playSound(path);
            }
        } catch (Exception ignored) {
        }
    }
}
