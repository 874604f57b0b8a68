/*
 * Single callback that receives an effect id through onStep.
 */
package game.board;

public interface StepListener {
	public void onStep(int effectId);
}
