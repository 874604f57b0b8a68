package scene;

import app.game.Renderable;

/**
 * A renderable that receives a drawing offset.
 */
public interface Placeable extends Renderable {

    void setOffsetY(float offsetY);

    void setOffsetX(float offsetX);


}
