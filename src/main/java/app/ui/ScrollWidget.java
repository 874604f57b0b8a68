/*
 * Abstract dialog that scrolls its first child inside a clipped viewport. The first child added is
 * made draggable on the enabled axes and reports drags to this widget, and subclasses supply the
 * drag handling. On each frame drawWidget advances a one-second animation that moves the content
 * toward targetPosition. It then draws the children inside a scissor rectangle matching this
 * widget's bounds. clampPosition keeps a content offset between the overscroll allowance and the
 * point where the content's far edge meets the viewport's.
 */
package app.ui;

import app.game.GameContext;
import game.board.EffectPainter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

public abstract class ScrollWidget extends Dialog implements Widget.DragListener {
    /**
     * Drag start and animated positions. Subclasses read and write dragStart directly.
     */
    protected Vector2 dragStart;
    protected Vector2 targetPosition;
    protected Vector2 currentPosition;
    private float dragThreshold;
    private boolean horizontal;
    private boolean vertical;
    private Rectangle clipRect;
    private Rectangle viewportRect;
    /**
     * Positive while animating. startAnimationTo sets it to 1, and cancel and jump set it to -1.
     */
    private float animationTime;
    /**
     * Overscroll allowance that PagedScroller passes to clampPosition while dragging.
     */
    private float maxSnapDistance;

    public ScrollWidget(GameContext ctx) {
        this.setGame(ctx);
        this.clipRect = new Rectangle();
        this.viewportRect = new Rectangle();
        this.dragStart = new Vector2();
        this.targetPosition = new Vector2();
        this.currentPosition = new Vector2();
        this.setHorizontal(true);
        this.setVertical(true);
        this.setSnapDistance(200.0F);
        // Example: an 800x480 world gives 24. A 300x200 world gives 10, which is raised to the
        // floor of 20.
        this.dragThreshold = Math.min(ctx.getWorldWidth(), ctx.getWorldHeight()) / 20.0F;
        if (this.dragThreshold < 20.0F) {
            this.dragThreshold = 20.0F;
        }

    }

    private void updateAnimation(float delta) {
        // The weight is the time remaining, so each frame covers that fraction of the gap still
        // left. From 0 toward 100 with 0.1-second frames, x goes to 90, then 98. Needs a first
        // child while animating, since Array.first throws on an empty array.
        if (this.animationTime > 0.0F) {
            this.animationTime -= delta;
            if (this.animationTime < 0.0F) {
                this.animationTime = 0.0F;
            }

            Widget content = (Widget) this.children.first();
            this.currentPosition.x = Interpolation.linear.apply(this.currentPosition.x, this.targetPosition.x, this.animationTime / 1.0F);
            this.currentPosition.y = Interpolation.linear.apply(this.currentPosition.y, this.targetPosition.y, this.animationTime / 1.0F);
            content.setPosition(this.currentPosition.x, this.currentPosition.y);
        }

    }

    /**
     * Example: parent 400, content 1200, maxOffset 200. A value of 250 becomes 200, and the
     * minimum is -1200 + 400 - 200 = -1000, so -1100 becomes -1000.
     */
    protected float clampPosition(float value, float parentSize, float contentSize, float maxOffset) {
        if (value >= maxOffset) {
            return maxOffset;
        } else {
            float minValue = -contentSize + parentSize - maxOffset;
            return value < minValue ? minValue : value;
        }
    }

    public float getSnapDistance() {
        return this.maxSnapDistance;
    }

    public boolean isHorizontal() {
        return this.horizontal;
    }

    public boolean isVertical() {
        return this.vertical;
    }

    protected void cancelAnimation() {
        this.animationTime = -1.0F;
    }

    protected void startAnimationTo(float x, float y) {
        this.targetPosition.x = x;
        this.targetPosition.y = y;
        this.animationTime = 1.0F;
    }

    /**
     * Resets the stored positions and stops any animation, but does not move the content itself.
     */
    protected void jumpTo(float x, float y) {
        this.dragStart.x = x;
        this.dragStart.y = y;
        this.currentPosition.x = x;
        this.currentPosition.y = y;
        this.animationTime = -1.0F;
        this.clearPressed();
    }

    /**
     * Deltas are negated and clamped with no overscroll: dx 300 places the content at x -300.
     */
    public void scrollBy(float dx, float dy) {
        Widget content = (Widget) this.children.first();
        float clampedX = this.clampPosition(-dx, this.getWidth(), content.getWidth(), 0.0F);
        float clampedY = this.clampPosition(-dy, this.getHeight(), content.getHeight(), 0.0F);
        content.setPosition(clampedX, clampedY);
    }

    public void setSnapDistance(float distance) {
        this.maxSnapDistance = distance;
    }

    public void setHorizontal(boolean flag) {
        this.horizontal = flag;
    }

    public void setVertical(boolean flag) {
        this.vertical = flag;
    }

    protected void slideTo(Widget content, float x, float y) {
        // Runs the slide as a tween on the game's tween manager instead of the built-in animation.
        EffectPainter.moveTo(this.getGame().getTweenManager(), content, x, y);
    }

    protected boolean exceedsThreshold(float delta) {
        return Math.abs(delta) > this.dragThreshold;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void addChild(Widget child) {
        super.addChild(child);
        // Only the first child added gets drag wiring. Later children get none.
        if (this.children.size == 1) {
            Widget content = (Widget) this.children.first();
            content.setDraggableX(this.isHorizontal());
            content.setDraggableY(this.isVertical());
            content.setDragListener(this);
        }

    }

    @Override
    public void drawWidget(Camera cam, SpriteBatch batch, float deltaTime, Rectangle clipRect, float parentX, float parentY) {
        this.updateAnimation(deltaTime);
        this.viewportRect.set(this.computeX(), this.computeY(), this.getWidth(), this.getHeight());
        // Converts the viewport into a screen scissor rectangle using the camera and the batch
        // transform.
        ScissorStack.calculateScissors(cam, batch.getTransformMatrix(), this.viewportRect, this.clipRect);
        // Nothing is drawn when the scissor cannot be pushed. The batch is flushed before pushing,
        // so sprites queued earlier are not clipped, and before popping so the queued sprites are.
        batch.flush();
        if (ScissorStack.pushScissors(this.clipRect)) {
            // Children receive the viewport rectangle as their clip area.
            super.drawWidget(cam, batch, deltaTime, this.viewportRect, parentX, parentY);
            batch.flush();
            ScissorStack.popScissors();
        }

    }
}
