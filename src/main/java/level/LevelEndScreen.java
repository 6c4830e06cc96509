/*
 * Shows the end-of-level screen. initialize picks the win images when cowboy.complete holds text,
 * and the good-job images when it is empty. tick moves the title image up and down between 0 and 5
 * px. Every input method does nothing.
 */
package level;

import app.model.state.GameState;
import app.engine.base.core.BaseScreen;
import app.engine.base.core.GameScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelEndScreen implements GameScreen {
	
	private Image titleImage;
    private Image subtitleImage;
    /**
     * Pixel offset added to the title's y, kept between 0 and 5.
     */
    private int bounceOffset;
    private boolean bounceDown;
 
    public final void onFocus(boolean focused) {
        BaseScreen.setDelay(100);
    }
    
    public final void tick() {
    	// Example trace: rising from 0, the offsets run 1 to 5, then fall 4 to 0. Next, -1 clamps
    	// to 0 and flips the direction, so 0 is held for two ticks before rising again.
    	if (this.bounceDown) {
    		this.bounceOffset--;
			if (this.bounceOffset < 0) {
				this.bounceOffset = 0;
				this.bounceDown = false;
				return;
			}
    	}
        else {
        	this.bounceOffset++;
        	if (this.bounceOffset >= 5) {
        		this.bounceOffset = 5;
        		this.bounceDown = true;
        	}
        }
	}
    
    public final void initialize(int width, int height,
            GameState gs, boolean active) {
        if (BaseScreen.readStringOr("cowboy.complete", "")
                .length() == 0) {
            this.titleImage = BaseScreen.loadImage("/level_goodjob.png");
            this.subtitleImage = BaseScreen.loadImage("/gamesaved.png");
        } else {
            this.titleImage = BaseScreen.loadImage("/win.png");
            this.subtitleImage = BaseScreen.loadImage("/top_header.png");
        }
        // The slower 500 tick paces the bounce; onFocus sets it back to 100.
        BaseScreen.setDelay(500);
    }
    
    public final void setBounds(int aX, int aY, int aWidth, int aHeight) {
    }

	public final void paint(Graphics g) {
		if (this.titleImage != null) {
            int centerX = BaseScreen.screenWidth / 2;
            int y = 0;
            if (BaseScreen.isWon()) {
                g.drawImage(this.subtitleImage, centerX, y, Graphics.TOP | Graphics.HCENTER);
            }
            // The subtitle's height is reserved even when isWon() is false and the subtitle is not
            // drawn, so the title keeps the same position.
            y += this.subtitleImage.getHeight();
            g.drawImage(this.titleImage, centerX, y + this.bounceOffset, Graphics.TOP | Graphics.HCENTER);
        }
    }
	
    public final void handleKey(int keyCode, int gameAction) {
    }

    public final void onKeyRelease(int keyCode, int gameAction) {
    }
    
    public final void onDrag(int x, int y) {
    }

    public final void onHide() {
    }
    
    public final void onPress(int x, int y) {
    }
    
    public final void onRelease(int x, int y) {
    }

    public final void move(int x, int y) {
    }

    public final void onShow() {
    }
}
