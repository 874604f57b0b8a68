package scene;

import app.game.Renderable;

/**
 * A renderable that receives a drawing offset.
 */
public interface Placeable extends Renderable {

    // Receives the vertical offset.
    void setWidth(float width);

    // Receives the horizontal offset.
    void setHeight(float height);


}
