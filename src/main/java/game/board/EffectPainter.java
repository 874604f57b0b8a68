/*
 * Static helpers that start tween-engine timelines on a SceneNode. Each effect method first kills
 * the tweens already running on the node, so a new effect replaces the old one instead of
 * competing with it. Most then reset the node through setTint or setActorState, build a sequence
 * of instant sets, pauses and timed tweens, and start it on the given manager. Most pass the node
 * itself as the timeline callback, so the node is told when its effect ends. The slide and swing
 * helpers take a separate finish listener, and drawSparkle and moveTo set no callback.
 */
package game.board;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

public abstract class EffectPainter {
	/**
	 * Snaps a two-value target to 1, 1, then tweens it to 1.2 and back over 0.3 s each way.
	 * Repeating twice with 0.1 s gaps gives three 0.6 s pulses in all.
	 */
	public static void drawSparkle(TweenManager manager, SceneNode sprite) {
		manager.killTarget(sprite);
		Timeline seq = Timeline.createSequence();
		seq.push(Tween.set(sprite, 3).target(1f, 1f));
		Tween anim = Tween.to(sprite, 3, .3f);
		anim.target(1.2f, 1.2f).repeatYoyo(1, 0);
		seq.push(anim);
		seq.repeat(2, .1f);
		seq.start(manager);
	}

	/**
	 * Timed steps use a quarter and a half of duration: duration 2 gives 0.5 for the first timed
	 * step and the pushPause call, and 1 for the last two.
	 */
	public static void drawRingPulse(TweenManager manager, SceneNode sprite, float posX, float posY, float size, float duration,
			float delay) {
		manager.killTarget(sprite);
		// Resets position, size, layer and rotation and makes the node opaque before anything is
		// queued.
		setTint(sprite, posX, posY, size, 1, 1, 1);
		Timeline seq = Timeline.createSequence();
		seq.push(Tween.set(sprite, 3).target(0.8f, 0.8f));
		seq.push(Tween.set(sprite, 5).target(1f));
		// Moves the node up by size from the given point, linearly.
		seq.push(Tween.to(sprite, 1, duration / 4).target(posX, posY + size).ease(TweenEquations.easeNone));
		seq.pushPause(duration / 4);
		// The closing pair runs in parallel over half of duration. With the quarter-length move
		// and the quarter-length pause, the whole run lasts exactly duration.
		seq.beginParallel();
		seq.push(Tween.to(sprite, 3, duration / 2).target(0.1f, 0.1f).ease(TweenEquations.easeInQuad));
		seq.push(Tween.to(sprite, 5, duration / 2).target(0.1f).ease(TweenEquations.easeNone));
		seq.end().setCallback(sprite);
		seq.start(manager);
	}

	/**
	 * Starts at the origin and opaque. Over duration, in parallel, it moves by -distance in y
	 * while a second value goes linearly to 0.5.
	 */
	public static void floatUp(TweenManager manager, SceneNode sprite, float distance, float duration) {
		manager.killTarget(sprite);
		sprite.setPosition(0, 0);
		sprite.getColor().a = 1;
		Timeline seq = Timeline.createSequence();
		seq.beginParallel();
		Tween offset = Tween.to(sprite, 1, duration);
		offset.target(0, -distance);
		seq.push(offset);
		seq.push(Tween.to(sprite, 5, duration).target(.5f).ease(TweenEquations.easeNone));
		seq.end();
		seq.setCallback(sprite);
		seq.start(manager);
	}

	public static void drawSpinOrbit(TweenManager manager, SceneNode sprite, float posX, float posY, float orbitX, float orbitY,
			float scaleX, float scaleY, float duration) {
		manager.killTarget(sprite);
		// scaleX and scaleY are passed here as the node's width and height, while the scale itself
		// is reset to 1, 1 with full alpha.
		setActorState(sprite, posX, posY, scaleX, scaleY, 1f, 1f, 1f);
		Timeline seq = Timeline.createSequence();
		seq.push(Tween.set(sprite, 8).target(scaleX, scaleY));
		seq.beginParallel();
		// pushPause gets duration - spinDuration so the two parts always sum to duration; 1.5 gives 0.75
		// and 0.75.
		float spinDuration = duration / 2;
		Tween orbit = Tween.to(sprite, 1, spinDuration);
		orbit.target(orbitX, orbitY);
		seq.push(orbit);
		seq.push(Tween.to(sprite, 4, spinDuration).target(360));
		seq.end().pushPause(duration - spinDuration).setCallback(sprite);
		seq.start(manager);
	}

	/**
	 * After delay, tweens from 1, 1 to the same 1, 1, so the node keeps its state for delay plus
	 * duration before the callback fires.
	 */
	public static void drawBurst(TweenManager manager, SceneNode sprite, float posX, float posY, float size, float duration,
			float delay) {
		manager.killTarget(sprite);
		setTint(sprite, posX, posY, size, 1, 1, 1);
		Timeline seq = Timeline.createSequence();
		seq.push(Tween.set(sprite, 3).target(1f, 1f));
		seq.push(Tween.set(sprite, 5).target(1f));
		seq.pushPause(delay);
		seq.push(Tween.to(sprite, 3, duration).target(1.0f, 1.0f));
		seq.setCallback(sprite);
		seq.start(manager);
	}

	/**
	 * Starts at (distance, 0) with target (0, 0); slideOut mirrors it. Neither resets scale,
	 * alpha or rotation.
	 */
	public static void slideIn(TweenManager manager, SceneNode sprite, float distance, TweenCallback finishListener) {
		manager.killTarget(sprite);
		sprite.setPosition(distance, 0);
		Timeline seq = Timeline.createSequence();
		Tween offset = Tween.to(sprite, 1, .5f);
		// Eases out, slowing into place over a fixed 0.5 s whatever the distance.
		offset.target(0, 0).ease(TweenEquations.easeOutQuad);
		seq.push(offset);
		seq.setCallback(finishListener);
		seq.start(manager);
	}

	public static void slideOut(TweenManager manager, SceneNode sprite, float distance, TweenCallback finishListener) {
		manager.killTarget(sprite);
		sprite.setPosition(0, 0);
		Timeline seq = Timeline.createSequence();
		Tween offset = Tween.to(sprite, 1, .5f);
		// Eases in, starting slowly and speeding up as the node leaves.
		offset.target(distance, 0).ease(TweenEquations.easeInQuad);
		seq.push(offset);
		seq.setCallback(finishListener);
		seq.start(manager);
	}

	/**
	 * Both values grow with segment: segment 0 gives 0 and 0.4, segment 4 gives 0.12 for pushPause and 0.6
	 * for the timed step.
	 */
	public static void slideInStaggered(TweenManager manager, SceneNode sprite, float startX, float startY,
			TweenCallback finishListener, int segment) {
		manager.killTarget(sprite);
		sprite.setPosition(startX, startY);
		Timeline seq = Timeline.createSequence();
		seq.pushPause(segment * .03f);
		// easeOutBack overshoots the origin slightly before settling there.
		seq.push(Tween.to(sprite, 1, .4f + segment * .05f).target(0, 0).ease(TweenEquations.easeOutBack));
		seq.setCallback(finishListener);
		seq.start(manager);
	}

	public static void drawSwing(TweenManager manager,
			SceneNode sprite, float distance, TweenCallback finishListener) {
		// Starts from wherever the node is now. It swings to -distance, holds for 1 s, then swings
		// to +distance, each move taking 0.5 s, for 2 s in total, and ends at +distance, not at
		// the origin.
		manager.killTarget(sprite);
		Timeline seq = Timeline.createSequence();
		Tween offset = Tween.to(sprite, 1, .5f);
		seq.push(offset.target(-distance, 0).ease(TweenEquations.easeInOutBack));
		seq.pushPause(1f);
		seq.push(Tween.to(sprite, 1, .5f).target(distance, 0).ease(TweenEquations.easeInOutBack));
		seq.setCallback(finishListener);
		seq.start(manager);
	}

	public static void drawGlowPop(TweenManager manager,
			SceneNode sprite, float posX, float posY, float size, float width,
			float height, float duration, float delay) {
		// Snaps to width and height, 1.4, 1.4 and 20. After delay, it eases the pair down to 0.8
		// and the single value down to 0 together over duration.
		manager.killTarget(sprite);
		setTint(sprite, posX, posY, size, 1f, 1f, 1f);
		Timeline seq = Timeline.createSequence();
		seq.push(Tween.set(sprite, 8).target(width, height));
		seq.push(Tween.set(sprite, 3).target(1.4f, 1.4f));
		seq.push(Tween.set(sprite, 4).target(20f));
		seq.pushPause(delay);
		seq.beginParallel();
		seq.push(Tween.to(sprite, 3, duration).target(0.8f, 0.8f).ease(TweenEquations.easeOutCubic));
		seq.push(Tween.to(sprite, 4, duration).target(0).ease(TweenEquations.easeOutCubic));
		seq.end().setCallback(sprite);
		seq.start(manager);
	}

	public static void drawPulseBlue(TweenManager manager,
			SceneNode sprite, float posX, float posY, float size,
			float duration, float delay) {
		manager.killTarget(sprite);
		// setTint starts the node at scale .3 and alpha .5. The pause follows the parallel growth
		// to 1, so delay only postpones the callback.
		setTint(sprite, posX, posY, size, .3f, .3f, .5f);
		Timeline seq = Timeline.createSequence();
		seq.push(Tween.set(sprite, 3).target(.3f, .3f));
		seq.push(Tween.set(sprite, 5).target(.5f));
		seq.beginParallel();
		seq.push(Tween.to(sprite, 3, duration).target(1, 1).ease(TweenEquations.easeNone));
		seq.push(Tween.to(sprite, 5, duration).target(1).ease(TweenEquations.easeNone));
		seq.end().pushPause(delay).setCallback(sprite);
		seq.start(manager);
	}

	public static void drawFadeOut(TweenManager manager,
			SceneNode sprite, float posX, float posY, float size,
			float duration, float delay) {
		// Holds at full values for delay, then takes the pair and the single value to 0 together
		// and linearly over duration.
		manager.killTarget(sprite);
		setTint(sprite, posX, posY, size, 1f, 1f, 1f);
		Timeline seq = Timeline.createSequence();
		seq.push(Tween.set(sprite, 3).target(1f, 1f));
		seq.push(Tween.set(sprite, 5).target(1f));
		seq.pushPause(delay);
		seq.beginParallel();
		seq.push(Tween.to(sprite, 3, duration).target(0, 0).ease(TweenEquations.easeNone));
		seq.push(Tween.to(sprite, 5, duration).target(0).ease(TweenEquations.easeNone));
		seq.end().setCallback(sprite);
		seq.start(manager);
	}

	public static void drawStarBurst(TweenManager manager,
			SceneNode sprite, float posX, float posY, float size,
			float duration, float delay) {
		// easeInBack first dips the pair below its start of 1, then pulls it up to 2, while the
		// single value falls to 0.9.
		manager.killTarget(sprite);
		setTint(sprite, posX, posY, size, 1f, 1f, 1f);
		Timeline seq = Timeline.createSequence();
		seq.push(Tween.set(sprite, 3).target(1f, 1f));
		seq.push(Tween.set(sprite, 5).target(1f));
		seq.pushPause(delay);
		seq.beginParallel();
		seq.push(Tween.to(sprite, 3, duration).target(2, 2).ease(TweenEquations.easeInBack));
		seq.push(Tween.to(sprite, 5, duration).target(0.9f).ease(TweenEquations.easeNone));
		seq.end().setCallback(sprite);
		seq.start(manager);
	}

	public static void drawSplash(TweenManager manager,
			SceneNode sprite, float posX, float posY, float size,
			float duration, float rotAngle, float rotDuration,
			float delay) {
		// Every step here runs one after another, with no parallel block. The total time is
		// rotDuration + delay + 2 × duration.
		manager.killTarget(sprite);
		setTint(sprite, posX, posY, size, 1f, 1f, 1f);
		Timeline seq = Timeline.createSequence();
		seq.push(Tween.set(sprite, 3).target(1f, 1f));
		seq.push(Tween.set(sprite, 5).target(1f));
		seq.push(Tween.set(sprite, 4).target(0f));
		seq.push(Tween.to(sprite, 4, rotDuration).target(rotAngle));
		seq.pushPause(delay);
		seq.push(Tween.to(sprite, 3, duration).target(0, 0).ease(TweenEquations.easeNone));
		seq.push(Tween.to(sprite, 5, duration).target(0).ease(TweenEquations.easeNone));
		seq.setCallback(sprite);
		seq.start(manager);
	}

	public static void flyToCell(TweenManager manager,
			SceneNode sprite, float posX, float posY, float cellSize,
			float size, float duration, int col, int row, float delay) {
		// Moves to the cell at column col, row row.
		manager.killTarget(sprite);
		// sX and sY are zero, so the node starts at posX, posY and flies to the cell's corner.
		// Column 3, row 2 at cell size 40 gives 120, 80. setActorState starts it with alpha 0.
		float sX = 0;
		float sY = 0;
		setActorState(sprite, posX - sX, posY - sY, size, size, 1f, 1f, 0f);
		float tX = col * cellSize - sX;
		float tY = row * cellSize - sY;
		Timeline seq = Timeline.createSequence();
		// A zero or negative delay adds no pushPause call at all.
		if (delay > 0) {
			seq.pushPause(delay);
		}
		seq.push(Tween.set(sprite, 5).target(1f));
		Tween offset = Tween.to(sprite, 1, duration);
		offset.target(tX, tY).ease(TweenEquations.easeOutQuad);
		seq.push(offset);
		seq.setCallback(sprite);
		seq.start(manager);
	}

	public static void flyToCellCentred(TweenManager manager,
			SceneNode sprite, float posX, float posY, float cellSize,
			float width, float height, float duration, int col, int row,
			float delay) {
		manager.killTarget(sprite);
		// The offsets centre the node in the cell. With a cell size of 40 and a width of 20, sX =
		// -20 + 10 = -10, so the start x is posX + 10 and the target x is col × 40 + 10.
		float sX = -cellSize / 2 + width / 2;
		float sY = -cellSize / 2 + height / 2;
		setActorState(sprite, posX - sX, posY - sY, width, height, 1f, 1f, 0f);
		float tX = col * cellSize - sX;
		float tY = row * cellSize - sY;
		Timeline seq = Timeline.createSequence();
		if (delay > 0) {
			seq.pushPause(delay);
		}
		seq.push(Tween.set(sprite, 8).target(width, height));
		seq.push(Tween.set(sprite, 5).target(1f));
		Tween offset = Tween.to(sprite, 1, duration);
		offset.target(tX, tY).ease(TweenEquations.easeOutQuad);
		seq.push(offset);
		seq.setCallback(sprite);
		seq.start(manager);
	}

	/**
	 * Only the target is set; the node keeps its current position, scale and alpha as the start.
	 */
	public static void moveTo(TweenManager manager, SceneNode node,
			float posX, float posY) {
		manager.killTarget(node);
		Timeline seq = Timeline.createSequence();
		// Fixed at 0.5 s with ease-out and no callback, so callers get no signal when the move
		// finishes.
		Tween offset = Tween.to(node, 1, .5f);
		offset.target(posX, posY).ease(TweenEquations.easeOutQuad);
		seq.push(offset);
		seq.start(manager);
	}

	/**
	 * scaleX and scaleY set the x and y scale and alpha the colour alpha; 1, 1, 1 means unit scale
	 * and fully opaque.
	 */
	public static void setTint(SceneNode actor, float x, float y, float size,
			float scaleX, float scaleY, float alpha) {
		// Uses size as both width and height.
		setActorState(actor, x, y, size, size, scaleX, scaleY, alpha);
	}

	/**
	 * scaleX and scaleY set the x and y scale, alpha the colour alpha. Layer and rotation are
	 * always reset to 0.
	 */
	public static void setActorState(SceneNode actor, float x, float y,
			float w, float h, float scaleX, float scaleY, float alpha) {
		actor.setScale(scaleX, scaleY);
		actor.getColor().a = alpha;
		actor.setPosition(x, y);
		actor.setLayer(0);
		actor.setNodeWidth(w);
		actor.setNodeHeight(h);
		actor.setRotation(0);
	}

}
