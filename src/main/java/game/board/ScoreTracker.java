/*
 * Accumulates the score, a step counter and a bonus value, and turns game events into points. The
 * public record methods map boards, flags, pieces, spawns and tiles to an event code, and
 * addScoreForEvent applies a flat or step-scaled amount. Scaled scores grow with the number of
 * flushPending calls, up to a per-event cap. When a TextRenderer is set, each award is also drawn
 * as text at the event position.
 */
package game.board;

import app.game.SaveUtils;
import app.game.Saveable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import scene.TextRenderer;

public class ScoreTracker implements Saveable {

    private int steps;
    private int score;
    private int bonus;

    private TextRenderer listener;

    public ScoreTracker() {
        resetAll();
    }

    public void resetAll() {
        resetSteps();
        setScore( 0 );
        setBonus( 0 );
    }

    /**
     * The result is min(steps, base), multiplied only when the multiplier is above 2, and never
     * less than 1. Steps 12, base 10 and multiplier 4 give 40, while steps 0 gives 1.
     */
    private int scoreFor(int base, int multiplier) {
        int score = Math.min( getSteps(), base );

        if ( multiplier > 2 )
            score = score * multiplier;

        return Math.max( 1, score );
    }

    /**
     * Scores nothing unless scoring is true and the set holds at least one cell. The cell count is
     * passed as the multiplier.
     */
    public void recordGroup(final GameBoard board, final CoordSet cells, boolean scoring) {
        if (!scoring)
            return;

        int count = cells.size;
        if (count > 0) {
            int type = 0;
            // The middle cell supplies the label position. The type comes from the first cell with
            // a color of 1-6, or from the last cell scanned if none has one.
            int idx = count / 2;

            Coord at = cells.get( idx );

            int x = at.x;
            int y = at.y;

            for (int i=0; i<cells.size; ++i) {
                Coord it = cells.get( i );

                type = board.getTile( it.x, it.y ).getType();
                if (type >= 1 && type <= 6)
                    break;
            }

            // Example: five cells after seven steps gives min(7, 10) × 5 = 35 points.
            addScoreForEvent( 0, x, y, cells.size, 0, type );
        }
    }

    /**
     * Returns the value unchanged, and the same holds for toGridY.
     */
    private int toGridX(int x) {
        return x;
    }

    private int toGridY(int y) {
        return y;
    }

    /**
     * Masks not listed leave the event at -1, which addScoreForEvent logs and ignores.
     */
    public void recordFlagCleared(int x, int y, int mask, boolean scoring) {
        if (!scoring)
            return;

        int event = -1;
        // Masks 2, 4, 2097152 and 4194304 give 5 points as event 6, and mask 8 gives 7. Masks 16
        // and 1048576 give 5 as event 4, and mask 8192 gives 10.
        switch (mask) {
            case 2:
            case 4:
                event = 6;
                break;
            case 8:
                event = 5;
                break;
            case 16:
                event = 4;
                break;
            case 8192:
                event = 11;
                break;
            case 1048576:
                event = 4;
                break;
            case 2097152:
            case 4194304:
                event = 6;
                break;
        }
        addScoreForEvent( event, toGridX( x ), toGridY( y ), 0, 0, 0 );
    }

    public void recordPiece(final Match specialMatch, int x, int y, boolean scoring) {
        if (!scoring)
            return;

        int type = 0;

        int event = -1;
        // Variants 1 and 2 score as event 1 tinted by the piece color, variant 5 as event 3, and
        // variant 6 as event 2. Any other variant is logged and scores nothing.
        switch (specialMatch.getVariant()) {
            default:
                event = -1;
                break;

            case 1:
            case 2:
                event = 1;
                type = specialMatch.getType();
                break;

            case 5:
                event = 3;
                break;

            case 6:
                event = 2;
                break;
        }

        addScoreForEvent( event,  toGridX( x ), toGridY( y ), 0, 0, type);
    }

    public void recordSpawn(int x, int y, int type, boolean collected) {
        if (!collected)
            return;

        // Types outside 1-7 add nothing, and color types are tinted by their own color.
        if (type == 7)
            addScoreForEvent( 9, toGridX(x), toGridY(y), 0, 0, 0 );
        else if (type >= 1 && type <= 6 )
            addScoreForEvent( 10, toGridX(x), toGridY(y), 0, 0, type );
    }

    /**
     * A special trigger scores a flat event 12. Otherwise scoreKind goes into the kind argument,
     * so 1 picks the line score, 2 the color score, and anything else a plain match with count 0.
     */
    public void recordTile(final Match match, int x, int y, int scoreKind, boolean scoring, boolean special) {
        if (!scoring)
            return;

        int event = -1;
        int type = 0;

        if (special) {
            x = toGridX( x );
            y = toGridY( y );

            scoreKind = 0;
            event = 12;
        }
        else {
            x = toGridX( x );
            y = toGridY( y );
            type = match.getType();

            event = 0;
        }

        addScoreForEvent( event, x, y, 0, scoreKind, type);
    }

    /**
     * A negative event is logged and dropped. Each listed event yields at least 1 point, because
     * scoreFor never returns less.
     */
    private void addScoreForEvent(int event, int x, int y, int count, int kind, int type) {
        if (event < 0) {
            SaveUtils.log( "addScoreForEvent No Event" );
            return;
        }

        int score = 0;
        String text = null;

        switch (event) {

            case 0:
                if (kind == 2) {
                    // Kind 2 gives min(steps, 15) × 3, so 20 steps gives 45.
                    score = scoreFor( 15, 0 ) * 3;
                    text = "base color";
                } else if (kind == 1) {
                    score = scoreFor( 14, 0 ) * 2;
                    text = "base line";
                } else {
                    score = scoreFor( 10, count ) * 1;
                    text = "base match " + count;
                }
                break;

            case 1:
                // Events 1 and 2 give min(steps, 20) × 5 and event 3 gives × 10, so 30 steps gives
                // 100 and 200.
                score = scoreFor(20, 0) * 5;
                text = "4 bomb";
                break;

            case 2:
                score = scoreFor(20, 0) * 5;
                text = "linr bomb";
                break;

            case 3:
                score = scoreFor(20, 0) * 10;
                text = "color bomb";
                break;

            case 4:
                score =  5;
                text = "clear fill";
                break;

            case 5:
                score =  7;
                text = "clear lock";
                break;

            case 6:
                score =  5;
                text = "clear break";
                break;

            case 7:
                score =  10;
                text = "clear color break";
                break;

            case 8:
                score =  20;
                text = "move";
                break;

            case 9:
                score =  10;
                text = "collect object";
                break;

            case 10:
                score =  10;
                text = "basket";
                break;

            case 11:
                score =  10;
                text = "kill spider";
                break;

            case 12:
                score =  30;
                text = "special object";
                break;
        }

        if (score > 0) {
            addScore( score );
            if (getListener() != null)
                getListener().drawText( score, x, y, Match.colorForType( type ), text );
        }
    }

    @Override
    public void read(final DataInputStream stream) throws IOException {
        // Clears all fields, then reads in the same order write uses: version, score, steps,
        // bonus.
        reset();
        stream.readInt(); // version
        setScore( stream.readInt() );
        setSteps( stream.readInt() );
        setBonus(  stream.readInt() );
    }

    @Override
    public void write(final DataOutputStream stream) throws IOException {
        stream.writeInt( 0 ); // version
        stream.writeInt( getScore() );
        stream.writeInt( getSteps() );
        stream.writeInt( getBonus() );
    }

    /**
     * Adds 100 straight to the score, and the bonus field is left unchanged.
     */
    public void addBonus() {
        score += 100;
    }

    public void addScore(int amount) {
        score += amount;
    }

    public int getSteps() {
        return steps;
    }

    public int getScore() {
        return score;
    }

    public int getBonus() {
        return bonus;
    }

    /**
     * Each call raises the multiplier base that scoreFor caps per event.
     */
    public void flushPending() {
        steps++;
    }

    public void reset() {
        resetAll();
    }

    public void resetSteps() {
        steps = 0;
    }

    public void setListener(TextRenderer listener) {
        this.listener = listener;
    }

    private TextRenderer getListener() {
        return listener;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
}
