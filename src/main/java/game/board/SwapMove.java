/*
 * A swap move built on MoveBase. It adds a used-turns counter, a turn limit and a list of effect
 * matches. moveTarget places the target one cell from the origin on a chosen side, and isValid
 * checks that the target has no negative coordinate.
 */
package game.board;

public class SwapMove extends MoveBase {

    public static SwapMove create() {
        return new SwapMove();
    }

    @Override
    public void reset() {
        // The base reset clears the coordinates and slots. The counters then go to -1, and
        // moveTarget(0) takes the default branch that clears the target.
        super.reset();
        setTurnsUsed( -1 );
        setTurnLimit( -1 );
        moveTarget( 0 );
    }

    private int turnsUsed;
    private int turnLimit;

    private MatchList effects = new MatchList();

    /**
     * Field initializers, including effects, have already run when this body calls reset.
     */
    protected SwapMove() {
        reset();
    }

    public int getTurnsUsed() {
        return turnsUsed;
    }

    public int getTurnLimit() {
        return turnLimit;
    }

    public MatchList getEffects() {
        return effects;
    }

    public boolean isValid() {
        return target.x >= 0 && target.y >= 0;
    }

    public void setTurnsUsed(int turnsUsed) {
        this.turnsUsed = turnsUsed;
    }

    public void setTurnLimit(int turnLimit) {
        this.turnLimit = turnLimit;
    }

    /**
     * Incoming matches are copied into the owned list and then normalized. A null or empty
     * argument leaves the list empty.
     */
    public void setEffects(final MatchList effects) {
        this.effects.clear();
        if (effects != null && effects.size > 0) {
            this.effects.addAll( effects );
            this.effects.normalize();
        }
    }

    /**
     * Side 1 steps x down by one, 2 steps x up, 3 steps y down and 4 steps y up. With the origin
     * at x 0, side 1 gives target x -1, which isValid rejects.
     */
    public void moveTarget(final int side) {
        switch (side) {
            case 1:
                target.x = origin.x - 1;
                target.y = origin.y;
                break;
            case 2:
                target.x = origin.x + 1;
                target.y = origin.y;
                break;
            case 3:
                target.x = origin.x;
                target.y = origin.y - 1;
                break;
            case 4:
                target.x = origin.x;
                target.y = origin.y + 1;
                break;
            default:
                target.clear();

        }
    }

}
