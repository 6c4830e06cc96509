package game;

/**
 * One queued step of a level: shows a sprite, waits for a press or for its time, and carries the
 * target data that the level reads back; GameScene saves and restores every field.
 */
public final class Action {

    /**
     * GameScene saves and restores every field, so a new field must be added there as well.
     */
    public boolean done;
    public boolean pressable;
    public int elapsed;
    public boolean blocking;
    public boolean paused;
    public String shotName;
    public int slot;
    public int duration;
    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;
    public int key;
    public int count;
    public int points;
    public String label;
}
