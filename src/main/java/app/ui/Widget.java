/*
 * Base for UI elements in the scene graph: it keeps a layout origin, alignment flags, offsets
 * around a preferred content size and minimum sizes, and derives the node size and screen position
 * from them. Offset setters call updatePosition, which sets the node size to offsets plus content;
 * computeX and computeY then combine origin, alignment and scale into the drawn position.
 * handleTouch takes press, move and release events in that order, using checkHit to mark the
 * widget pressed or missed and turning that into click, release or drag callbacks. drawWidget
 * culls, draws the background and then calls drawContent, which subclasses override.
 */
package app.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;

import app.game.GameContext;
import app.graphics.Backdrop;
import app.graphics.Drawable;
import game.board.SceneNode;

public class Widget extends SceneNode implements Disposable {
    /**
     * Incremented for each widget actually drawn, counted across all instances.
     */
    public static int drawCount = 0;

    protected Drawable background;
    private StateListener stateListener;
    private ClickListener clickListener;
    private ReleaseListener releaseListener;
    private DragListener dragListener;
    /**
     * pressed and missed are set by checkHit on touch-down; a release fires a click for pressed or
     * the release listener for missed, and any drag clears both.
     */
    protected boolean pressed;
    protected boolean missed;
    private boolean interactive;
    private Matrix4 transform = new Matrix4(),
            invTransform = new Matrix4();
    private Color savedColor = new Color(Color.WHITE);
    protected boolean clipEnabled = true;
    /**
     * Bit flags: alignment is read for bits 1, 2, 4, 8, 0x10 and 0x20, layoutAlign for bits 2, 4,
     * 0x10 and 0x20, in the methods below.
     */
    private int alignment,
            layoutAlign,
            pivotAlign;
    private float prefWidth;
    private float prefHeight;
    private float minWidth;
    private float minHeight;
    /**
     * Added to the scale by subclasses such as Label while highlighted; both start at 0.
     */
    protected float highlightScaleX = 0, highlightScaleY = 0;
    private float padLeft;
    private float padTop;
    private boolean draggableX;
    private boolean draggableY;
    private boolean finished;
    private GameContext game;
    private float layoutOriginX;
    private float layoutOriginY;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;
    /**
     * System time in milliseconds of the last click that passed the clickDelay check.
     */
    private long lastClickTime;
    private int clickDelay;
    private int id;
    public boolean disabled;
    /**
     * Reference position for drag deltas; it is reset after every dispatched drag, so the reported
     * deltas are incremental.
     */
    private float dragStartX;
    private float dragStartY;
    private boolean dragging;
    /**
     * Set only when the press hit this widget; move events are ignored without it.
     */
    private boolean touchDown;

    // Hit test against the bounds scaled around their center.
    private boolean isInside(float x, float y, float cx, float cy, float w, float h, float scaleX, float scaleY) {
        // The box grows or shrinks about its centre: w 100 at scale 1.2 gives sw 120 and dx -10,
        // so x must lie strictly between cx - 10 and cx + 110.
        float sw = w * scaleX;
        float sh = h * scaleY;
        float dx = (w - sw) / 2;
        float dy = (h - sh) / 2;
        return x > dx + cx && x < cx + (w + sw) / 2
                && y > dy + cy && y < cy + (h + sh) / 2;
    }

    public Widget() {
        lastClickTime = 0;
        setClickDelay(0);
        disabled = false;
        setFinished(false);
        setAlignment(9);
        setPivotAlign(9);
        setLayoutAlign(18);

        resetPadding();
    }

    public void setBackground(Backdrop background) {
        this.background = background;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setOrigin(float x, float y) {
        this.layoutOriginX = x;
        this.layoutOriginY = y;
    }

    public void setClickDelay(int delay) {
        clickDelay = delay;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getLayoutOriginX() {
        return layoutOriginX;
    }

    public float getLayoutOriginY() {
        return layoutOriginY;
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    /**
     * A non-null listener turns interactivity on; passing null does not turn it off.
     */
    public void setClickListener(ClickListener clickListener) {
        if (clickListener != null) {
            setInteractive(true);
        }
        this.clickListener = clickListener;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public StateListener getStateListener() {
        return stateListener;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setLayoutAlign(int layoutAlign) {
        this.layoutAlign = layoutAlign;
    }

    public void setPivotAlign(int pivotAlign) {
        this.pivotAlign = pivotAlign;
    }

    public int getClickDelay() {
        return clickDelay;
    }

    public void setGame(GameContext game) {
        this.game = game;
    }

    public GameContext getGame() {
        return game;
    }

    public void resetPadding() {
        setPadLeft(0);
        setPadTop(0);
    }

    public int getLayoutAlign() {
        return layoutAlign;
    }

    /**
     * Shares out the space left over after preferred size and offsets. With bit 2, both horizontal
     * offsets are replaced by half of width minus preferred width, which drops the original
     * padding; with bit 4 instead, all spare width is added to the left offset. Bits 0x10 and 0x20
     * do the same vertically, 0x20 adding to the top. Without spare space the offsets stay as they
     * are. Each offset setter calls updatePosition, so the node size is recomputed after every
     * change.
     */
    public void applyLayout() {
        int layoutAlign = getLayoutAlign();
        float remWidth = getWidth() - (getPrefWidth() + getOffsetLeft() + getOffsetRight());
        float remHeight = getHeight() - (getPrefHeight() + getOffsetTop() + getOffsetBottom());
        if (remWidth > 0) {
            if ((layoutAlign & 2) != 0) {
                setOffsetLeft((getWidth() - getPrefWidth()) / 2);
                setOffsetRight((getWidth() - getPrefWidth()) / 2);
            } else if ((layoutAlign & 4) != 0) {
                setOffsetLeft(getOffsetLeft() + remWidth);
            }
        }
        if (remHeight > 0) {
            if ((layoutAlign & 0x10) != 0) {
                setOffsetBottom((getHeight() - getPrefHeight()) / 2);
                setOffsetTop((getHeight() - getPrefHeight()) / 2);
            } else if ((layoutAlign & 0x20) != 0) {
                setOffsetTop(getOffsetTop() + remHeight);
            }
        }
    }

    public float getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    public int getId() {
        return id;
    }

    public float getOffsetTop() {
        return offsetTop;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public float getOffsetBottom() {
        return offsetBottom;
    }

    public float getOffsetLeft() {
        return offsetLeft;
    }

    public void setPrefWidth(float width) {
        prefWidth = width;
    }

    public float getOffsetRight() {
        return offsetRight;
    }

    public float getPrefHeight() {
        return prefHeight;
    }

    public void setPrefHeight(float height) {
        prefHeight = height;
    }

    public float getPrefWidth() {
        return prefWidth;
    }

    public float getPadLeft() {
        return padLeft;
    }

    public void setPadLeft(float padLeft) {
        this.padLeft = padLeft;
    }

    public float getPadTop() {
        return padTop;
    }

    public void setPadTop(float padTop) {
        this.padTop = padTop;
    }

    /**
     * Returns the part of x to subtract from the origin: half with bit 2, all of it with bit 4,
     * otherwise 0.
     */
    public float alignHorizontal(int alignment, float x) {
        if ((alignment & 2) != 0) {
            x /= 2;
        } else if ((alignment & 4) == 0) {
            x = 0;
        }
        return x;
    }

    protected float getDragThreshold() {
        return 50;
    }

    /**
     * Vertical counterpart of alignHorizontal: half with bit 0x10, all with bit 0x20, otherwise 0.
     */
    public float alignVertical(int alignment, float y) {
        if ((alignment & 0x10) != 0) {
            y /= 2;
        } else if ((alignment & 0x20) == 0) {
            y = 0;
        }
        return y;
    }

    /**
     * Correction for scaling: bit 1 adds half of the given width and bit 4 subtracts all of it;
     * callers pass scaled minus unscaled width, which is 0 at scale 1.
     */
    public float alignOffsetX(int alignment, float width) {
        float x = 0;
        if ((alignment & 1) != 0) {
            x = width / 2;
        } else if ((alignment & 4) != 0) {
            x = -width;
        }
        return x;
    }

    public void setUniformOffset(float offset) {
        setOffsetLeft(offset);
        setOffsetRight(offset);
        setOffsetTop(offset);
        setOffsetBottom(offset);
    }

    public void setOffsets(float left, float top, float right, float bottom) {
        setOffsetLeft(left);
        setOffsetRight(right);
        setOffsetTop(top);
        setOffsetBottom(bottom);
    }

    public void setOffsetBottom(float bottom) {
        this.offsetBottom = bottom;
        updatePosition();
    }

    public void setOffsetLeft(float left) {
        this.offsetLeft = left;
        updatePosition();
    }

    public void setOffsetRight(float right) {
        this.offsetRight = right;
        updatePosition();
    }

    public void setOffsetTop(float top) {
        this.offsetTop = top;
        updatePosition();
    }

    public boolean isDraggableX() {
        return draggableX;
    }

    public void setDraggableX(boolean draggableX) {
        this.draggableX = draggableX;
    }

    public boolean isDraggableY() {
        return draggableY;
    }

    public void setDraggableY(boolean draggableY) {
        this.draggableY = draggableY;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public float getScaledHeight() {
        return getHeight() * getScaleY();
    }

    /**
     * Never smaller than minHeight, which also enlarges the hit box and the drawn background.
     */
    @Override
    public float getHeight() {
        return Math.max(super.getHeight(), getMinHeight());
    }

    public float getScaledWidth() {
        return getWidth() * getScaleX();
    }

    protected float getInnerX() {
        return computeX() + getPadLeft();
    }

    protected float getInnerY() {
        return computeY() + getPadTop();
    }

    /**
     * Uses bit 8 for plus half and 0x20 for minus half of the scaled-minus-unscaled height.
     */
    public float alignOffsetY(int alignment, float height) {
        float y = 0;
        if ((alignment & 8) != 0) {
            y = height / 2;
        } else if ((alignment & 0x20) != 0) {
            y = -height / 2;
        }
        return y;
    }

    /**
     * Same composition as computeX on the vertical axis.
     */
    public float computeY() {
        float height = getHeight();
        int alignment = getAlignment();
        return (getLayoutOriginY() + alignOffsetY(alignment, getScaledHeight() - height) -
                alignVertical(alignment, height)) + getY();
    }

    @Override
    public float getWidth() {
        return Math.max(super.getWidth(), getMinWidth());
    }

    /**
     * Example: with only bit 2 set, width 100, scale 1, origin x 400 and getX 0, the result is 400
     * + 0 - 50 = 350, so the origin marks the horizontal centre.
     */
    public float computeX() {
        float width = getWidth();
        int alignment = getAlignment();
        return (getLayoutOriginX() + alignOffsetX(alignment, getScaledWidth() - width)
                - alignHorizontal(alignment, width)) + getX();
    }

    /**
     * Tests against the unscaled width and height together with the current scale, so a
     * highlighted Label also gets a larger hit box.
     */
    public boolean checkHit(float mx, float my) {
        float x = computeX(),
                y = computeY();
        if (isInside(mx, my, x, y, getWidth(), getHeight(), getScaleX(), getScaleY())) {
            setPressed(true);
            return true;
        }
        missed = true;
        return false;
    }

    /**
     * Any drag cancels the pending click and release. The listener runs only if some axis is
     * draggable, and an axis that is not draggable reports 0.
     */
    protected void dispatchDrag(float dx, float dy, boolean first, boolean last) {
        if (pressed) {
            setPressed(false);
        }
        if (missed) {
            missed = false;
        }
        if ((isDraggableX() || isDraggableY()) && getDragListener() != null) {
            getDragListener().onDrag(!isDraggableX() ? 0 : dx, !isDraggableY() ? 0 : dy, first, last, this);
        }
    }

    /**
     * Expects a touch-down, then moves with touched true, then a release with both flags false.
     * Movement past getDragThreshold on either axis starts a drag: with threshold 50, moving 60
     * right starts it with first true and delta 60, and later moves report deltas from the
     * previous position. On release a running drag gets a last call, then a pressed widget clicks
     * or a missed one fires the release listener, and all touch state is cleared. The result is
     * false in every branch.
     */
    public boolean handleTouch(float x, float y, boolean touchDown, boolean touched) {
        // Disabled widgets ignore every event, including releases, so touch state set earlier is
        // kept.
        if (disabled)
            return false;
        if (touchDown) {
            dragStartX = x;
            dragStartY = y;
            dragging = false;
            if (checkHit(x, y)) {
                this.touchDown = true;
            }
        } else if (!touched) {
            if (dragging) {
                dispatchDrag(x - dragStartX, y - dragStartY, false, true);
            }
            if (pressed) {
                fireClick();
            } else if (missed && getReleaseListener() != null) {
                getReleaseListener().onRelease(this);
            }
            setPressed(false);
            missed = false;
            dragging = false;
            this.touchDown = false;
        } else if (touched && this.touchDown) {
            float threshold = getDragThreshold();
            float deltaX = x - dragStartX,
                    deltaY = y - dragStartY;
            boolean firstDrag = false;
            if (!dragging && (Math.abs(deltaX) > threshold || Math.abs(deltaY) > threshold)) {
                firstDrag = true;
                dragging = true;
            }
            if (dragging) {
                dispatchDrag(deltaX, deltaY, firstDrag, false);
                dragStartX = x;
                dragStartY = y;
            }
        }
        return false;
    }

    /**
     * Uses the inner position without the caller's parent offset, together with the unscaled size;
     * a null clip never culls.
     */
    public boolean isCulled(Rectangle clip) {
        if (clip == null) {
            return false;
        }
        float px = getInnerX(),
                py = getInnerY();
        return px + getWidth() < clip.x || px > clip.x + clip.width ||
                py + getHeight() < clip.y || py > clip.y + clip.height;
    }

    protected void fireClick() {
        // With clickDelay 300, a click within 300 ms of the last accepted one is dropped without
        // moving lastClickTime; a delay of 0 never blocks. abs treats a clock that moved backwards
        // like one that moved forwards.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < getClickDelay()) return;
        lastClickTime = System.currentTimeMillis();
        if (getClickListener() != null) {
            getClickListener().onClick(this);
        }
    }

    /**
     * Called by each offset setter and by setPrefSize; setPrefWidth and setPrefHeight alone do not
     * call it, so callers follow them with it, as Label.setText does.
     */
    public void updatePosition() {
        setNodeWidth(getOffsetLeft() + getOffsetRight() + getPrefWidth());
        setNodeHeight(getOffsetTop() + getOffsetBottom() + getPrefHeight());
    }

    public void setPrefSize(float width, float height) {
        setPrefWidth(width);
        setPrefHeight(height);
        updatePosition();
    }

    public DragListener getDragListener() {
        return dragListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public ReleaseListener getReleaseListener() {
        return releaseListener;
    }

    public void setReleaseListener(ReleaseListener releaseListener) {
        this.releaseListener = releaseListener;
    }

    /**
     * x and y come in as the parent's position and have the inner position added. The batch colour
     * is saved first and restored afterwards, so colour changes made by the background or
     * drawContent do not carry over to later widgets.
     */
    public void drawWidget(Camera camera, SpriteBatch batch, float deltaTime, Rectangle clip,
                           float x, float y) {
        if (disabled) return;
        if (isCulled(clip)) return;
        savedColor.set(batch.getColor());
        x += getInnerX();
        y += getInnerY();
        if (background != null) {
            background.draw(batch, x, y, getWidth(), getHeight());
        }
        drawContent(camera, batch, deltaTime, clip, x, y);
        batch.setColor(savedColor);
        drawCount++;
    }

    /**
     * Hook for subclasses; x and y are the widget's inner position as computed by drawWidget, and
     * the background is already drawn.
     */
    protected void drawContent(Camera camera, SpriteBatch batch, float deltaTime, Rectangle clip,
                               float x, float y) {

    }

    /**
     * Only drops the background reference.
     */
    @Override
    public void dispose() {
        setBackground(null);
    }

    public interface StateListener {
        void onStateChange(Widget widget, boolean pressed);
    }

    public interface ClickListener {
        void onClick(Widget widget);
    }

    public interface ReleaseListener {
        void onRelease(Widget widget);
    }

    /**
     * Deltas are measured from the previous dispatched drag; first and last mark the start and end
     * of one drag gesture.
     */
    public interface DragListener {
        void onDrag(float deltaX, float deltaY, boolean first, boolean last, Widget widget);
    }
}
