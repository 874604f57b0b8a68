/*
 * Describes one board piece or group of cells: a type code, a variant code, flags and a list of
 * Coord cells. The predicates classify pieces by those codes: types 1-6 are colors, 7 the color
 * bomb and 8-10 boosters, while variants 1-2 read as horizontal stripes and 5-6 as vertical
 * stripes and blockers. resetState, initAs and copyFrom rebuild the state, and the Saveable read
 * and write keep a fixed field order. The spawn index is tied to the cell list through addCell and
 * clearCells.
 */
package game.board;

import app.game.Saveable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Match extends SceneNode implements Saveable {

    private int type;

    private int variant;

    private int rank;
    /**
     * Holds Coord entries with an initial capacity of 16.
     */
    private Array cells = new Array( 16 );

    private int spawnIndex;

    private boolean special;
    private boolean locked;
    private boolean cleared;

    /**
     * Not cleared by resetState, so the constructor and copyFrom set it explicitly.
     */
    private boolean wrapped;

    public Match() {
        resetState( null );
        setVariant( 0 );
        setLocked( false );
        setCleared( false );
        setWrapped( false );
    }

    private void setSpawnIndex(int v) {
        spawnIndex = v;
    }

    /**
     * The spawn index is taken when the list already holds exactly one cell, so it comes from the
     * call that adds the second cell. A one-cell match keeps whatever value was there before.
     */
    public void addCell(int x, int y, int spawnIndex) {
        if (cells.size == 1)
            setSpawnIndex( spawnIndex );

        cells.add( new Coord( x, y ) );
    }

    public void addCell(Coord c, int spawnIndex) {
        if (cells.size == 1)
            setSpawnIndex( spawnIndex );

        cells.add( c );
    }

    /**
     * Only the other match's combinability is checked, so a non-combinable receiver can still
     * merge with a combinable partner of the same type.
     */
    public boolean canMergeWith(Match that) {
        return that != null && getType() == that.getType() && that.isCombinable();
    }

    /**
     * Masks 256, 512 and 1024 match types 1-3, and 2048 matches type 7. Any other mask, or a
     * locked or broken variant, gives false.
     */
    public boolean canActivateWith(final int mask) {
        if (isBlocked())
            return false;

        boolean result = false;
        switch (mask) {
            case 256:
                result = getType() == 1;
                break;
            case 512:
                result = getType() == 2;
                break;
            case 1024:
                result = getType() == 3;
                break;
            case 2048:
                result = getType() == 7;
                break;
        }

        return result;
    }

    public boolean isColorBomb() {
        return getType() == 7;
    }

    /**
     * Type 0 and types above 6 fall back to white.
     */
    public static Color colorForType(int type) {
        Color c = Color.WHITE;
        switch (type) {
            case 1:
                c = Color.RED;
                break;
            case 2:
                c = Color.GREEN;
                break;
            case 3:
                c = Color.BLUE;
                break;
            case 4:
                c = Color.YELLOW;
                break;
            case 5:
                c = Color.MAGENTA;
                break;
            case 6:
                c = Color.ORANGE;
                break;
        }
        return c;
    }

    /**
     * Compares each neighbouring pair of x values, so an empty or one-element list counts as a
     * single column.
     */
    public static boolean allSameColumn(final Array cells) {
        for (int i = 0; i<cells.size - 1; i++){
            int a = ((Coord)cells.get(i)).x;
            int b = ((Coord)cells.get(i+1)).x;
            if ( a != b)
                return false;
        }
        return true;
    }

    public int getVariant() {
        return variant;
    }

    public int getRank() {
        return rank;
    }

    public int getSpawnIndex() {
        return spawnIndex;
    }

    public Array getCells() {
        return cells;
    }

    public int getCellCount() {
        return cells == null ? 0 : cells.size;
    }

    public int getType() {
        return type;
    }

    public boolean isBasic() {
        // Plain colored pieces: types 1-6 with variant 0, 1 or 2.
        return getType() >= 1 && getType() <= 6 && getVariant() >= 0 && getVariant() <=2;
    }

    public boolean hasVariant() {
        return getVariant() > 0;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isColorBombPiece() {
        return type == 7;
    }

    public boolean isEmpty() {
        return getType() == 0;
    }

    public boolean isSpecial() {
        return special;
    }

    public boolean isStripedH() {
        return variant == 2 || variant == 1;
    }

    public boolean isCleared() {
        return cleared;
    }

    public boolean isStripedV() {
        return variant == 6 || variant == 5;
    }

    /**
     * Plain pieces plus types 8 and 9 can combine, while type 10 and the color bomb cannot.
     */
    public boolean isCombinable() {
        if (!isBasic()) {
            if (getType() != 8 && getType() != 9) {
                return false;
            }
        }
        return true;
    }

    public boolean isWrapped() {
        return wrapped;
    }

    public boolean isColorBombKind() {
        return type == 7;
    }

    public boolean isBooster() {
        return getType() >= 8 && getType() <= 10;
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
        // Field order here must match read exactly. Rank is not saved.
        stream.writeInt( 0 ); // version
        stream.writeInt( getType() );
        stream.writeInt( getVariant() );
        stream.writeBoolean( isSpecial() );
        stream.writeBoolean( isLocked() );
        stream.writeBoolean( isCleared() );
        stream.writeBoolean( isWrapped() );
        stream.writeInt( getSpawnIndex() );
        int length = cells.size;
        stream.writeInt( length );
        if (length > 0) {
            for (int i = 0; i<length; ++i) {
                Coord c = (Coord) cells.get( i );
                c.write( stream );
            }
        }
    }

    @Override
    public void read(DataInputStream stream) throws IOException {
        // Empties the cell list and resets the spawn index before cells are appended.
        clearAll();

        stream.readInt(); // version
        setType( stream.readInt() );
        setVariant( stream.readInt() );
        setSpecial( stream.readBoolean() );
        setLocked( stream.readBoolean() );
        setCleared( stream.readBoolean() );
        setWrapped( stream.readBoolean() );

        int spawnIndex = stream.readInt();

        int length = stream.readInt();
        if (length > 0) {
            for (int i = 0; i<length; ++i) {
                Coord c = new Coord();
                c.read( stream );
                // The stored spawn index is applied through addCell, so it only takes effect once
                // a second cell is added.
                addCell( c, spawnIndex );
            }
        }

    }

    public boolean isBlocked() {
        // Variants 5 and 6 both block, which makes isStripedV true exactly when a piece is
        // blocked.
        return isBlockedByLock() || isBlockedByBreak();
    }

    public boolean isBlockedByLock() {
        return variant == 5;
    }

    public boolean isBlockedByBreak() {
        return variant == 6;
    }

    public void clearAll() {
        resetState( null );
    }

    public void clearCells() {
        cells.clear();
        setSpawnIndex( 0 );
    }

    /**
     * The Coord references are shared with the other match rather than duplicated. clearCells
     * zeroes the spawn index, which is why setSpawnIndex comes after it.
     */
    public void copyFrom(final Match that) {
        if (that != null) {
            setType( that.getType() );
            setSpecial( that.isSpecial() );
            setVariant( that.getVariant() );
            setRank( that.getRank() );
            setLocked( that.isLocked() );
            clearCells();
            cells.addAll( that.getCells() );
            setSpawnIndex( that.getSpawnIndex() );
            super.copyFrom( that );
            setCleared( that.isCleared() );
            setWrapped( that.isWrapped() );
        }
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    /**
     * A type of 0 or below is replaced by 1, so the result is never empty.
     */
    public void initAs(int variant, int type) {
        resetState( null );
        setVariant( variant );
        setType( type > 0 ? type : 1 );
    }

    /**
     * The name parameter is not used, and wrapped is left unchanged.
     */
    public void resetState(String name) {
        setType( 0 );
        setVariant( 0 );
        clearCells();

        setSpecial( false );
        setLocked( false );
        setCleared( false );
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Because the list is empty when addCell runs, the spawn index stays at the 0 set by
     * clearCells.
     */
    public void setSingleCell(int x, int y) {
        clearCells();
        addCell( x, y, 0 );
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    public void setStripedState(boolean cleared, int variant) {
        setCleared( cleared );
        setVariant( variant );
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

}
