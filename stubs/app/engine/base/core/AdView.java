package app.engine.base.core;

import app.model.state.GameState;

import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the ad network's client ("pharo.ad"), which cannot be had here: it never has an
 * ad. isReady is always false, getState never reaches 2 (loaded), load and show do nothing, and as
 * a component of the ad view it draws nothing.
 */
public final class AdView implements GameScreen
{
	public static boolean isReady()
	{
		return false;
	}

	public static void load()
	{
	}

	/** 0: nothing loaded. */
	public static int getState()
	{
		return 0;
	}

	public static void show()
	{
	}

	public final void initialize(int width, int height, GameState gs, boolean active) {
	}
	public final void setBounds(int x, int y, int width, int height) {
	}
	public final void move(int rx, int ry) {
	}
	public final void paint(Graphics g) {
	}
	public final void handleKey(int keyCode, int gameAction) {
	}
	public final void onKeyRelease(int keyCode, int gameAction) {
	}
	public final void onShow() {
	}
	public final void onHide() {
	}
	public final void onFocus(boolean focused) {
	}
	public final void tick() {
	}
	public final void onDrag(int x, int y) {
	}
	public final void onPress(int x, int y) {
	}
	public final void onRelease(int x, int y) {
	}
}
