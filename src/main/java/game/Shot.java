package game;

import javax.microedition.lcdui.Image;

/**
 * A named sprite of a level: its frames and their delays, its position in unit coordinates and
 * on the screen, the offset it has moved by, and where its animation stands.
 */
public final class Shot {

    public int index;
    public int screenX;
    public int screenY;
    public int unitX;
    public int unitY;
    public int offsetX;
    public int offsetY;
    public String imageNames;
    public Image[] images;
    public int[] frameDelays;
    public boolean loop;
    public boolean finished;
    public int anchor;
    public int frameIndex;
    public int frameTime;
    public boolean persistent;

    /**
     * Moves the sprite by the given unit offsets.
     */
    public final void move(int dx, int dy) {
        // Only the offsets change. screenX, screenY, unitX and unitY keep their values.
        this.offsetX += dx;
        this.offsetY += dy;
    }
}
