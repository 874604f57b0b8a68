package scene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

import app.assets.AssetProvider;

/**
 * Holds three effect layers.
 */
public class LayerSet implements Disposable {
    /**
     * All three layers start null until the setters run, and draw and resetLayers need all of
     * them.
     */
    private GroupActor topLayer;
    private ScoreActor middleLayer;
    private BoardEffects bottomLayer;

    /**
     * Moves the layers to the given position and draws them. Slot 0 draws only the bottom layer;
     * any other slot draws the middle, bottom and top layers in that order.
     *
     * @param assets          the asset provider
     * @param batch           the batch
     * @param layerX          the layer horizontal offset
     * @param layerY          the layer vertical offset
     * @param animationTime   the animation time
     * @param drawSlot        the draw slot
     */
    public void draw(AssetProvider assets, SpriteBatch batch, float layerX, float layerY, float animationTime, int drawSlot) {

        // In slot 0 only the bottom layer is moved. The other two keep their previous position.
        if (drawSlot == 0) {
            bottomLayer.setX(layerX);
            bottomLayer.setY(layerY);
            bottomLayer.render(assets, batch, animationTime, drawSlot);
        } else {
            middleLayer.setX(layerX);
            middleLayer.setY(layerY);
            bottomLayer.setX(layerX);
            bottomLayer.setY(layerY);
            topLayer.setX(layerX);
            topLayer.setY(layerY);
            // SpriteBatch draws later calls over earlier ones, so the top layer ends up above the
            // middle and bottom.
            middleLayer.render(assets, batch, animationTime, drawSlot);
            bottomLayer.render(assets, batch, animationTime, drawSlot);
            topLayer.render(assets, batch, animationTime, drawSlot);
        }
    }

    public GroupActor getBurstLayer() {
        return topLayer;
    }

    public ScoreActor getTextLayer() {
        return middleLayer;
    }

    public BoardEffects getBoardEffects() {
        return bottomLayer;
    }

    @Override
    public void dispose() {
        // Fields are nulled after disposal, so a second dispose() skips them. The getters return
        // null afterwards.
        if (middleLayer != null) middleLayer.dispose();
        middleLayer = null;
        if (bottomLayer != null) bottomLayer.dispose();
        bottomLayer = null;
        if (topLayer != null) topLayer.dispose();
        topLayer = null;
    }

    public void setBurstLayer(GroupActor topLayer) {
        this.topLayer = topLayer;
    }

    public void setTextLayer(ScoreActor middleLayer) {
        this.middleLayer = middleLayer;
    }

    public void setBoardEffects(BoardEffects bottomLayer) {
        this.bottomLayer = bottomLayer;
    }

    public void resetLayers() {
        // No null checks here, unlike dispose(), so all three layers must be set.
        middleLayer.removeFinished();
        bottomLayer.removeFinished();
        topLayer.removeFinished();
    }
}
