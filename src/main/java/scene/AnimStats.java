package scene;

/**
 * Totals of the running board effects, filled by BoardEffects.collectStats.
 */
public class AnimStats {
    public int count;
    public boolean slow;
}
