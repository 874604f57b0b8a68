package game.board;

import scene.TextRenderer;

/**
 * Adds spawning at a position with a width and height to text rendering and step callbacks.
 */
public interface LevelRenderer extends TextRenderer, StepListener {
	public void spawnAt(int posX, int posY, int width, int height);
}
