package game.board;

import k0.c_2;
import k0.d_2;
import k0.f_2;
import k0.h_2;
import k0.i_2;

/**
 * Each helper fills in the sprite's start state and its sequence from the arguments as given, with
 * no clamping of sizes, positions or durations.
 */
public abstract class EffectPainter {
	public static void drawSparkle(i_2 renderer, SceneNode sprite) {
		renderer.c(sprite);
		c_2 seq = c_2.G();
		seq.I(d_2.L(sprite, 3).O(1f, 1f));
		d_2 anim = d_2.Q(sprite, 3, .3f);
		anim.O(1.2f, 1.2f).u(1, 0);
		seq.I(anim);
		seq.t(2, .1f);
		seq.y(renderer);
	}

	/**
	 * Timed steps use a quarter and a half of duration: duration 2 gives 0.5 for the first timed
	 * step and the J call, and 1 for the last two.
	 */
	public static void drawRingPulse(i_2 renderer, SceneNode sprite, float posX, float posY, float size, float duration,
			float delay) {
		renderer.c(sprite);
		setTint(sprite, posX, posY, size, 1, 1, 1);
		c_2 seq = c_2.G();
		seq.I(d_2.L(sprite, 3).O(0.8f, 0.8f));
		seq.I(d_2.L(sprite, 5).N(1f));
		seq.I(d_2.Q(sprite, 1, duration / 4).O(posX, posY + size).F(h_2.a));
		seq.J(duration / 4);
		seq.E();
		seq.I(d_2.Q(sprite, 3, duration / 2).O(0.1f, 0.1f).F(h_2.b));
		seq.I(d_2.Q(sprite, 5, duration / 2).N(0.1f).F(h_2.a));
		seq.H().w(sprite);
		seq.y(renderer);
	}

	public static void drawFlash(i_2 renderer, SceneNode sprite, float distance, float duration) {
		renderer.c(sprite);
		// Position and alpha are set here because this method does not call setActorState.
		sprite.setPosition(0, 0);
		sprite.getColor().a = 1;
		c_2 seq = c_2.G();
		seq.E();
		d_2 offset = d_2.Q(sprite, 1, duration);
		offset.O(0, -distance);
		seq.I(offset);
		seq.I(d_2.Q(sprite, 5, duration).N(.5f).F(h_2.a));
		seq.H();
		seq.w(sprite);
		seq.y(renderer);
	}

	public static void drawSpinOrbit(i_2 renderer, SceneNode sprite, float posX, float posY, float orbitX, float orbitY,
			float scaleX, float scaleY, float duration) {
		renderer.c(sprite);
		setActorState(sprite, posX, posY, scaleX, scaleY, 1f, 1f, 1f);
		c_2 seq = c_2.G();
		seq.I(d_2.L(sprite, 8).O(scaleX, scaleY));
		seq.E();
		// J gets duration - spinDuration so the two parts always sum to duration; 1.5 gives 0.75
		// and 0.75.
		float spinDuration = duration / 2;
		d_2 orbit = d_2.Q(sprite, 1, spinDuration);
		orbit.O(orbitX, orbitY);
		seq.I(orbit);
		seq.I(d_2.Q(sprite, 4, spinDuration).N(360));
		seq.H().J(duration - spinDuration).w(sprite);
		seq.y(renderer);
	}

	public static void drawBurst(i_2 renderer, SceneNode sprite, float posX, float posY, float size, float duration,
			float delay) {
		renderer.c(sprite);
		setTint(sprite, posX, posY, size, 1, 1, 1);
		c_2 seq = c_2.G();
		seq.I(d_2.L(sprite, 3).O(1f, 1f));
		seq.I(d_2.L(sprite, 5).N(1f));
		seq.J(delay);
		seq.I(d_2.Q(sprite, 3, duration).O(1.0f, 1.0f));
		seq.w(sprite);
		seq.y(renderer);
	}

	/**
	 * Starts at (distance, 0) with target (0, 0); drawArrowRight mirrors it. Neither resets scale,
	 * alpha or rotation.
	 */
	public static void drawArrowLeft(i_2 renderer, SceneNode sprite, float distance, f_2 finishListener) {
		renderer.c(sprite);
		sprite.setPosition(distance, 0);
		c_2 seq = c_2.G();
		d_2 offset = d_2.Q(sprite, 1, .5f);
		offset.O(0, 0).F(l0.d_2.b);
		seq.I(offset);
		seq.w(finishListener);
		seq.y(renderer);
	}

	public static void drawArrowRight(i_2 renderer, SceneNode sprite, float distance, f_2 finishListener) {
		renderer.c(sprite);
		sprite.setPosition(0, 0);
		c_2 seq = c_2.G();
		d_2 offset = d_2.Q(sprite, 1, .5f);
		offset.O(distance, 0).F(l0.d_2.c);
		seq.I(offset);
		seq.w(finishListener);
		seq.y(renderer);
	}

	/**
	 * Both values grow with segment: segment 0 gives 0 and 0.4, segment 4 gives 0.12 for J and 0.6
	 * for the timed step.
	 */
	public static void drawCountdown(i_2 renderer, SceneNode sprite, float startX, float startY,
			f_2 finishListener, int segment) {
		renderer.c(sprite);
		sprite.setPosition(startX, startY);
		c_2 seq = c_2.G();
		seq.J(segment * .03f);
		seq.I(d_2.Q(sprite, 1, .4f + segment * .05f).O(0, 0).F(l0.a_2.c));
		seq.w(finishListener);
		seq.y(renderer);
	}

	/**
	 * Position is not reset first; targets are (-distance, 0) and then (distance, 0).
	 */
	public static void drawSwing(i_2 renderer,
			SceneNode sprite, float distance, f_2 finishListener) {
		renderer.c(sprite);
		c_2 seq = c_2.G();
		d_2 offset = d_2.Q(sprite, 1, .5f);
		seq.I(offset.O(-distance, 0).F(l0.a_2.d));
		seq.J(1f);
		seq.I(d_2.Q(sprite, 1, .5f).O(distance, 0).F(l0.a_2.d));
		seq.w(finishListener);
		seq.y(renderer);
	}

	public static void drawGlowPop(i_2 renderer,
			SceneNode sprite, float posX, float posY, float size, float width,
			float height, float duration, float delay) {
		renderer.c(sprite);
		setTint(sprite, posX, posY, size, 1f, 1f, 1f);
		c_2 seq = c_2.G();
		seq.I(d_2.L(sprite, 8).O(width, height));
		seq.I(d_2.L(sprite, 3).O(1.4f, 1.4f));
		seq.I(d_2.L(sprite, 4).N(20f));
		seq.J(delay);
		seq.E();
		seq.I(d_2.Q(sprite, 3, duration).O(0.8f, 0.8f).F(h_2.f));
		seq.I(d_2.Q(sprite, 4, duration).N(0).F(h_2.f));
		seq.H().w(sprite);
		seq.y(renderer);
	}

	/**
	 * setTint passes .3, .3, .5 into scale x, scale y and alpha, so this starts at scale 0.3 by
	 * 0.3 with alpha 0.5.
	 */
	public static void drawPulseBlue(i_2 renderer,
			SceneNode sprite, float posX, float posY, float size,
			float duration, float delay) {
		renderer.c(sprite);
		setTint(sprite, posX, posY, size, .3f, .3f, .5f);
		c_2 seq = c_2.G();
		seq.I(d_2.L(sprite, 3).O(.3f, .3f));
		seq.I(d_2.L(sprite, 5).N(.5f));
		seq.E();
		seq.I(d_2.Q(sprite, 3, duration).O(1, 1).F(h_2.a));
		seq.I(d_2.Q(sprite, 5, duration).N(1).F(h_2.a));
		seq.H().J(delay).w(sprite);
		seq.y(renderer);
	}

	public static void drawFadeOut(i_2 renderer,
			SceneNode sprite, float posX, float posY, float size,
			float duration, float delay) {
		renderer.c(sprite);
		setTint(sprite, posX, posY, size, 1f, 1f, 1f);
		c_2 seq = c_2.G();
		seq.I(d_2.L(sprite, 3).O(1f, 1f));
		seq.I(d_2.L(sprite, 5).N(1f));
		seq.J(delay);
		seq.E();
		seq.I(d_2.Q(sprite, 3, duration).O(0, 0).F(h_2.a));
		seq.I(d_2.Q(sprite, 5, duration).N(0).F(h_2.a));
		seq.H().w(sprite);
		seq.y(renderer);
	}

	public static void drawStarBurst(i_2 renderer,
			SceneNode sprite, float posX, float posY, float size,
			float duration, float delay) {
		renderer.c(sprite);
		setTint(sprite, posX, posY, size, 1f, 1f, 1f);
		c_2 seq = c_2.G();
		seq.I(d_2.L(sprite, 3).O(1f, 1f));
		seq.I(d_2.L(sprite, 5).N(1f));
		seq.J(delay);
		seq.E();
		seq.I(d_2.Q(sprite, 3, duration).O(2, 2).F(h_2.w));
		seq.I(d_2.Q(sprite, 5, duration).N(0.9f).F(h_2.a));
		seq.H().w(sprite);
		seq.y(renderer);
	}

	public static void drawSplash(i_2 renderer,
			SceneNode sprite, float posX, float posY, float size,
			float duration, float rotAngle, float rotDuration,
			float delay) {
		renderer.c(sprite);
		setTint(sprite, posX, posY, size, 1f, 1f, 1f);
		c_2 seq = c_2.G();
		seq.I(d_2.L(sprite, 3).O(1f, 1f));
		seq.I(d_2.L(sprite, 5).N(1f));
		seq.I(d_2.L(sprite, 4).N(0f));
		seq.I(d_2.Q(sprite, 4, rotDuration).N(rotAngle));
		seq.J(delay);
		seq.I(d_2.Q(sprite, 3, duration).O(0, 0).F(h_2.a));
		seq.I(d_2.Q(sprite, 5, duration).N(0).F(h_2.a));
		seq.w(sprite);
		seq.y(renderer);
	}

	/**
	 * sX and sY are zero here, so the start is exactly (posX, posY) and the target is (col *
	 * cellSize, row * cellSize).
	 */
	public static void drawTileRow(i_2 renderer,
			SceneNode sprite, float posX, float posY, float cellSize,
			float size, float duration, int col, int row, float delay) {
		// 移动到第 col 列、第 row 行的格子位置
		renderer.c(sprite);
		float sX = 0;
		float sY = 0;
		// The last argument 0 sets colour alpha to 0, so the sprite starts transparent.
		setActorState(sprite, posX - sX, posY - sY, size, size, 1f, 1f, 0f);
		float tX = col * cellSize - sX;
		float tY = row * cellSize - sY;
		c_2 seq = c_2.G();
		// A zero or negative delay adds no J call at all.
		if (delay > 0) {
			seq.J(delay);
		}
		seq.I(d_2.L(sprite, 5).N(1f));
		d_2 offset = d_2.Q(sprite, 1, duration);
		offset.O(tX, tY).F(h_2.c);
		seq.I(offset);
		seq.w(sprite);
		seq.y(renderer);
	}

	public static void drawTileGrid(i_2 renderer,
			SceneNode sprite, float posX, float posY, float cellSize,
			float width, float height, float duration, int col, int row,
			float delay) {
		renderer.c(sprite);
		// Start and target both shift by half the size difference between sprite and cell;
		// cellSize 40, width 60 gives sX = -20 + 30 = 10, so the start is posX - 10 and column 2
		// targets 70.
		float sX = -cellSize / 2 + width / 2;
		float sY = -cellSize / 2 + height / 2;
		setActorState(sprite, posX - sX, posY - sY, width, height, 1f, 1f, 0f);
		float tX = col * cellSize - sX;
		float tY = row * cellSize - sY;
		c_2 seq = c_2.G();
		if (delay > 0) {
			seq.J(delay);
		}
		seq.I(d_2.L(sprite, 8).O(width, height));
		seq.I(d_2.L(sprite, 5).N(1f));
		d_2 offset = d_2.Q(sprite, 1, duration);
		offset.O(tX, tY).F(h_2.c);
		seq.I(offset);
		seq.w(sprite);
		seq.y(renderer);
	}

	/**
	 * Only the target is set; the text keeps its current position, scale and alpha as the start.
	 */
	public static void drawFloatingText(i_2 renderer, SceneNode textActor,
			float posX, float posY) {
		renderer.c(textActor);
		c_2 seq = c_2.G();
		d_2 offset = d_2.Q(textActor, 1, .5f);
		offset.O(posX, posY).F(l0.d_2.b);
		seq.I(offset);
		seq.y(renderer);
	}

	/**
	 * Despite the names, tr and tg become the x and y scale and tb the colour alpha; 1, 1, 1 means
	 * unit scale and fully opaque.
	 */
	public static void setTint(SceneNode actor, float x, float y, float size,
			float tr, float tg, float tb) {
		setActorState(actor, x, y, size, size, tr, tg, tb);
	}

	/**
	 * Arguments go by position: scale and alpha set the x and y scale, scaleLayer the colour
	 * alpha. Layer and rotation are always reset to 0.
	 */
	public static void setActorState(SceneNode actor, float x, float y,
			float w, float h, float scale, float alpha, float scaleLayer) {
		actor.setScale(scale, alpha);
		actor.getColor().a = scaleLayer;
		actor.setPosition(x, y);
		actor.setLayer(0);
		actor.setWidth2(w);
		actor.setHeight2(h);
		actor.setRotation(0);
	}

}
