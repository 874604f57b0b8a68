package game.board;

import scene.TextRenderer;

/**
 * Adds spawning a particle effect of a type at a cell, after a delay, to text rendering and step
 * callbacks.
 */
public interface LevelRenderer extends TextRenderer, StepListener {
	public void spawnAt(int type, int x, int y, int delay);
}
