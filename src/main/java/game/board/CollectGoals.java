/*
 * Holds per-level collection goals as two parallel 37-entry arrays of targets and progress, plus a
 * no-color count and a special percentage. onMatch is fed board matches and bumps progress slots
 * by piece type and variant, and the isGoalMet, getRemaining and isAllGoalsMet queries compare
 * progress against targets. The same state is saved in binary form through Saveable, and the
 * targets alone in JSON form. In JSON, the version field chooses between numeric keys and the
 * names from describeGoal. copyFrom and the binary read reset progress before new targets take
 * effect.
 */
package game.board;

import app.game.SaveUtils;
import app.game.Saveable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CollectGoals implements Json.Serializable, Saveable {

    /**
     * Index layout follows describeGoal: 0-5 color, 6 nocolor, 7-16 bonus, 17-26 basket, 27-36
     * popup.
     */
    private int[] targets = new int[37];
    private int[] progress = new int[37];

    private int noColorCount;
    private int specialPercent;

    /**
     * Starts at -1 from the constructor and copyFrom, and JSON read and write log when it is
     * negative. A value of 3 or less selects numeric JSON keys, and the binary read never sets it.
     */
    private int version;

    public CollectGoals() {
        setNoColorCount( 1 );
        setSpecialPercent( 15 );

        setVersion( -1 );
    }

    /**
     * Maps variants 1 and 2 to kind 2 and variant 6 to kind 1. Variant 5 and every other value
     * fall through to kind 0.
     */
    private int kindForVariant(int variant) {
        switch (variant) {
            case 1:
            case 2:
                return 2;
            case 5:
                break;
            case 6:
                return 1;
        }
        return 0;
    }

    /**
     * Index 8 gives "bonus1" and index 20 gives "basket3". Only indexes from 37 up return null,
     * because a negative index still takes the first branch and yields "color" followed by a
     * negative number.
     */
    public static String describeGoal(int i) {

        StringBuffer sb = new StringBuffer();
        if (i<6) {
            sb.append( "color" );
            sb.append( i - 0 );
            // color0 - color 5 matches
        } else if (i < 7) {
            sb.append( "nocolor" );
            sb.append( i - 6 );
            // colorbomb control value
        } else if (i < 17) {
            sb.append( "bonus" );
            sb.append( i - 7);
        } else if (i<27) {
            sb.append( "basket" );
            sb.append( i - 17  );
            // basket
        } else if (i<37) {
            sb.append( "popup" );
            sb.append( i - 27 );
            // popups
        }

        return sb.length() > 0 ? sb.toString() : null;
    }

    @Override
    public void read(DataInputStream stream) throws IOException {
        reset();

        // This local shadows the version field. It only decides whether the trailing
        // specialPercent int is present, so format 0 data keeps the default of 15 set by reset.
        int version = stream.readInt();

        setNoColorCount( stream.readInt() );

        // Read order must mirror write: version, noColorCount, targets, progress, then
        // specialPercent.
        SaveUtils.readInts( targets, stream );
        SaveUtils.readInts( progress, stream );

        if (version > 0) {
            setSpecialPercent( stream.readInt() );
        }
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
        stream.writeInt( 1 ); // version

        stream.writeInt( getNoColorCount() );
        SaveUtils.writeInts( targets, stream );
        SaveUtils.writeInts(progress, stream);
        stream.writeInt( getSpecialPercent() );
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        if (getVersion() < 0) {
            SaveUtils.log("Colecction Error Map Version");
        }

        // Targets whose key is absent keep their current value, since this read does not reset
        // first. The progress array is never part of the JSON form.
        for (int i=0; i<targets.length; ++i) {

            String key;
            // With version 3 or less, index 5 reads key "collect[5]". With a newer version it
            // reads "collect[color5]".
            if (version <=3) {
                key = Integer.toString( i );
            } else {
                key = describeGoal( i );
            }
            if (key != null) {

                Integer value = json.readValue( "collect[" + key + "]", Integer.class, jsonData );
                if (value != null) {
                    targets[ i ] = value;
                }
            }
        }
        Integer value = json.readValue( "numNoColors", Integer.class, jsonData );
        if (value != null) {
            setNoColorCount( value );
        }

        value = json.readValue( "specialPercent", Integer.class, jsonData );
        if (value != null) {
            setSpecialPercent( value );
        }
    }

    @Override
    public void write(Json json) {

        if (getVersion() < 0) {
            SaveUtils.log("Colecction Error Map Version");
        }

        for (int i = 0; i<targets.length; ++i) {
            // Old-format output writes all 37 entries including zeros, while the named format
            // writes only positive targets.
            if (version <= 3) {
                String key = "collect[" + i + "]";
                json.writeValue( key, targets[ i ] );
            } else {
                if ( targets[i] > 0) {
                    String key = describeGoal( i );

                    SaveUtils.log("collection.write key=" + key + " value" + targets[ i ] );

                    key = "collect[" + key + "]";
                    json.writeValue( key, targets[ i ] );
                }
            }
        }

        json.writeValue( "numNoColors", getNoColorCount() );
        json.writeValue( "specialPercent", getSpecialPercent() );
    }

    /**
     * Indexes 27 to 29, which describeGoal names popup0 to popup2: how many buried pieces of each
     * size Level.generatePieces places. isAllGoalsMet skips them.
     */
    public static boolean isPieceCountGoal(int i) {
        return i >= 27 && i < 30;
    }

    /**
     * Zeroes every target and progress slot and restores the default no-color count of 1 and
     * special percent of 15. The version is left as it is.
     */
    public void reset() {
        for (int i = 0; i<targets.length; ++i) {
            setTarget( 0, i );
            setProgress( 0, i );
            setNoColorCount( 1 );
            setSpecialPercent( 15 );
        }
    }

    /**
     * Copies the other object's targets but starts progress from zero. Version goes back to -1, so
     * JSON use after a copy logs until setVersion is called.
     */
    public void copyFrom(final CollectGoals that) {
        int[] values = that.getTargets();

        for (int i = 0; i<values.length; ++i) {
            setTarget( values[i], i );
            setProgress( 0 , i);
        }

        setNoColorCount( that.getNoColorCount() );
        setSpecialPercent( that.getSpecialPercent() );

        setVersion( -1 );
    }

    /**
     * Only called for matches with a positive variant. Kind 1 (variant 6) counts toward index 8
     * and kind 2 (variants 1 and 2) toward index 9. Variant 5 and other variants count toward
     * index 7.
     */
    private void recordMatch(final Match match) {
        if (match != null && match.hasVariant()) {
            switch (kindForVariant( match.getVariant() )) {
                case 1: {
                    incrementProgress( 8 );
                    break;
                }
                case 2: {
                    incrementProgress( 9 );
                    break;
                }
                case 0: {
                    incrementProgress( 7 );
                    break;
                }
            }
        }
    }

    /**
     * Example: type 3, variant 1, significant gives progress[2]++, then progress[19]++ with
     * onStep(6), then recordMatch adds progress[9]++. Type 7 counts index 6 and type 10 counts
     * index 12.
     */
    public void onMatch(final StepListener listener, final Match match, boolean significant) {
        if (match != null) {
            int type = match.getType();
            int variant = match.getVariant();

            if (type>=1 && type <= 6) {
                if (variant == 0 || variant == 1 || variant == 2) {
                    // Color types 1-6 map to indexes 0-5 only for variants 0 through 2.
                    incrementProgress( type + 0 - 1 );
                }

                if (significant && type < 4) {
                    // Only types 1-3 reach here, so the index lands in 17-19.
                    incrementProgress( type + 17 - 1 );
                    if (listener != null)
                        listener.onStep( 6 );
                }
            } else if (type == 7) {
                if (listener != null)
                    listener.onStep( 6 );
                incrementProgress( 6 );
            } else if (type == 10) {
                if (listener != null)
                    listener.onStep( 6 );
                incrementProgress( 12 );
            }
        }
        // Runs even when match is null, which recordMatch itself guards against.
        recordMatch( match );
    }

    public void onCellsChanged(final Match match, final Match emptyMatch) {
    }


    public void applyDamage(int value) {
        // Sets progress at index 30 to its target minus value, never above the target. A target of
        // 10 with value 3 gives 7, and a negative value gives 10.
        progress[30] = Math.min( targets[30], targets[30] - value );
    }

    public boolean isGoalMet(int goalIndex ) {
        // An index with no positive target counts as already met.
        return targets[goalIndex] <=0 || progress[goalIndex] >= targets[goalIndex];
    }

    public int getRemaining(int goalIndex) {
        final int target = targets[goalIndex];
        final int progress = this.progress[goalIndex];
        // A target of 5 with progress 2 gives 3, and progress 5 gives 0. Progress 6, or a target
        // of 0 or less, gives -1.
        return target > 0 && progress <= target ? target - progress : -1;
    }

    public boolean isAllGoalsMet() {
        for (int i = 0; i<targets.length; ++i) {
            if (!isPieceCountGoal( i )) {
                if (!isGoalMet( i )) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean hasBasketGoal() {
        // True only when index 12 holds a positive target. The null and length checks guard the
        // array read.
        return targets != null && 12 < targets.length && targets[12] > 0;
    }

    public boolean hasAnyTarget() {
        for (int i = 0; i<targets.length; ++i) {
            if (targets[i] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live array, so changes made by callers alter the tracked progress.
     */
    public int[] getProgress() {
        return progress;
    }

    private void incrementProgress(int index) {
        // No bounds check here, because every caller in this class passes an index of 19 or below.
        progress[index]++;
    }

    private void setProgress(int value, int index) {
        if (index >= 0 && index < progress.length)
            progress[index] = value;
    }

    /**
     * Indexes outside 0-36 are ignored, and positive values are logged.
     */
    public void setTarget(int value, int index) {
        if (index >= 0 && index < targets.length) {
            if (value > 0)
                SaveUtils.log("setTarget " + index + " " + value);

            targets[index] = value;
        }
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the live array, which copyFrom reads directly from the other instance.
     */
    public int[] getTargets() {
        return targets;
    }

    public void setSpecialTarget(int value) {
        targets[30] = value;
    }

    public int getNoColorCount() {
        return noColorCount;
    }

    public void setNoColorCount(int noColorCount) {
        this.noColorCount = noColorCount;
    }

    public int getSpecialPercent() {
        return specialPercent;
    }

    public void setSpecialPercent(int value) {
        this.specialPercent = value;
    }
}
