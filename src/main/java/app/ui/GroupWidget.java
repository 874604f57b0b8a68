/*
 * Holds an ordered list of child widgets and passes disposal, lookup, pressed-state clearing,
 * touch and drawing down to them, recursing into nested groups. Touch visits children from last to
 * first, while drawing runs from first to last, so later children are painted on top. Adding or
 * pruning children fires onChildAdded and then onChildrenUpdated, in that order, for subclasses to
 * react. Children receive touch points in this group's local space, made by subtracting the
 * group's computed position. The clip area is moved the same way and also has the padding
 * subtracted.
 */
package app.ui;

import app.game.GameContext;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

public class GroupWidget extends Widget {
    /**
     * Untyped libGDX Array, so every read is cast to Widget. addChild never inserts null, yet each
     * loop still skips null entries.
     */
    protected final Array children = new Array();
    /**
     * Scratch rectangle overwritten on every drawContent call, and the same instance is handed to
     * every child as its clip.
     */
    private Rectangle clipArea = new Rectangle();

    public GroupWidget() {
    }

    @Override
    public void dispose() {
        // Disposes in reverse order, then empties the list so the group holds no disposed widgets.
        for (int i = this.children.size - 1; i >= 0; --i) {
            Widget child = (Widget) this.children.get(i);
            if (child != null) {
                child.dispose();
            }
        }

        this.children.clear();
    }

    public void addChild(Widget child) {
        // A null child is ignored and fires no hooks.
        if (child != null) {
            this.children.add(child);
            this.onChildAdded();
            this.onChildrenUpdated();
        }
    }

    /**
     * Children whose isFinished() is true are removed and disposed, and nested groups are pruned
     * recursively. Walking backwards keeps the remaining indices valid while removing. The hooks
     * fire only when this group itself lost a child, not when only a nested group did.
     */
    public void removeFinished() {
        boolean removed = false;
        int i = this.children.size - 1;

        while (i >= 0) {
            Widget child = (Widget) this.children.get(i);
            if (child != null) {
                if (child.isFinished()) {
                    this.children.removeIndex(i);
                    child.dispose();
                    removed = true;
                } else if (child instanceof GroupWidget) {
                    ((GroupWidget) child).removeFinished();
                }
            }

            --i;
        }

        if (removed) {
            // Removal fires the same two hooks as addChild, so subclasses recompute after either
            // kind of change.
            this.onChildAdded();
            this.onChildrenUpdated();
        }

    }

    /**
     * Returns the deepest group holding target as a direct child, or null if none does. A direct
     * match only records this group and the scan goes on, so a nested match at a lower index wins.
     * Example: children [A, T], where group A also holds T: index 1 sets parent to this group,
     * then index 0 returns A.
     */
    public GroupWidget findParentOf(Widget target) {
        int i = this.children.size - 1;
        GroupWidget parent = null;

        while (i >= 0) {
            Widget child = (Widget) this.children.get(i);
            if (child != null && child == target) {
                parent = this;
            } else if (child instanceof GroupWidget) {
                GroupWidget nested = ((GroupWidget) child).findParentOf(target);
                if (nested != null) {
                    return nested;
                }
            }

            --i;
        }

        return parent;
    }

    /**
     * Depth-first from the last child. A nested group's own id is never compared, only its
     * descendants' ids, so a group itself cannot be found this way. Returns null when nothing
     * matches.
     */
    public Widget findById(int id) {
        for (int i = this.children.size - 1; i >= 0; --i) {
            Widget child = (Widget) this.children.get(i);
            if (child instanceof GroupWidget) {
                child = ((GroupWidget) child).findById(id);
                if (child != null) {
                    return child;
                }
            } else if (child != null && child.getId() == id) {
                return child;
            }
        }

        return null;
    }

    public Widget firstChild() {
        // Both ends return null on an empty group rather than throwing.
        return this.children.size > 0 ? (Widget) this.children.get(0) : null;
    }

    public Widget lastChild() {
        return this.children.size > 0 ? (Widget) this.children.get(this.children.size - 1) : null;
    }

    public boolean hasChildren() {
        return this.children.size > 0;
    }

    protected void onChildAdded() {
    }

    /**
     * Here this only recurses into nested groups and does nothing else with ctx. Plain widgets get
     * nothing from this method.
     */
    public void propagateState(GameContext ctx) {
        for (int i = this.children.size - 1; i >= 0; --i) {
            Widget child = (Widget) this.children.get(i);
            if (child != null && child instanceof GroupWidget) {
                ((GroupWidget) child).propagateState(ctx);
            }
        }
    }

    protected void onChildrenUpdated() {
    }

    public void clearPressed() {
        // A disabled group leaves the pressed state of its whole subtree untouched, and each
        // nested group checks its own flag again.
        if (!this.disabled) {
            for (int i = this.children.size - 1; i >= 0; --i) {
                Widget child = (Widget) this.children.get(i);
                if (child != null) {
                    child.setPressed(false);
                    if (child instanceof GroupWidget) {
                        ((GroupWidget) child).clearPressed();
                    }
                }
            }

        }
    }

    @Override
    public boolean handleTouch(float screenX, float screenY, boolean touchDown, boolean touched) {
        // A disabled group passes nothing on to its children.
        if (this.disabled) {
            return false;
        } else {
            float baseX = this.computeX();
            float baseY = this.computeY();
            // The cast truncates toward zero: screenX 105.7 with baseX 100 gives localX 5.
            int localX = (int) (screenX - baseX);
            int localY = (int) (screenY - baseY);

            for (int i = this.children.size - 1; i >= 0; --i) {
                Widget child = (Widget) this.children.get(i);
                if (child != null) {
                    // Return values are ignored, so every child sees the event even after another
                    // has handled it.
                    child.handleTouch(localX, localY, touchDown, touched);
                }
            }

            // The group's own handling gets the untranslated screen coordinates, and its result is
            // discarded: this method always returns false.
            super.handleTouch(screenX, screenY, touchDown, touched);
            return false;
        }
    }

    @Override
    protected void drawContent(Camera camera, SpriteBatch batch, float delta, Rectangle parentArea, float absX, float absY) {
        // A disabled group draws nothing, not even its own background.
        if (!this.disabled) {
            Rectangle childClip = null;
            if (parentArea != null) {
                // Translate the clip area into this group's local space
                this.clipArea.set(parentArea);
                // Example: a parentArea x of 50, a computeX of 20 and a left pad of 5 give a clip
                // x of 25.
                this.clipArea.setX(this.clipArea.getX() - this.computeX() - this.getPadLeft());
                this.clipArea.setY(this.clipArea.getY() - this.computeY() - this.getPadTop());
                childClip = this.clipArea;
            }

            // The group's own content is drawn before the children, so children appear over it.
            super.drawContent(camera, batch, delta, parentArea, absX, absY);
            int count = this.children.size;

            for (int i = 0; i < count; ++i) {
                Widget child = (Widget) this.children.get(i);
                if (child != null) {
                    // Positions pass through unchanged. childClip stays null when no parent area
                    // was given.
                    child.drawWidget(camera, batch, delta, childClip, absX, absY);
                }
            }

        }
    }
}
