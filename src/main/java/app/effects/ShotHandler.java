package app.effects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Fires particle bursts and draws them (BurstTrigger).
 */
public interface ShotHandler {
    /**
     * Advances and draws the bursts, and returns how many bursts of n shots are still running.
     */
    int drawShots(SpriteBatch batch, float delta, int n);

    /**
     * Starts a burst of n shots at x, y after delay seconds.
     */
    void fire(float x, float y, int n, float delay);
}
