package game.board;

/**
 * What the tutorial needs to know about one group a move makes, copied while the move is swapped
 * in: its size, the piece it makes, and for a swap pair what the two swapped tiles are.
 */
public class Slot {

    private int size;
    private int type;
    private boolean allBoosters;
    private boolean overDoubleWood;
    private boolean overSingleWood;
    private boolean variantPair;
    private boolean colorBombWithPlain;
    private boolean bentPiece;
    private boolean bentPieceWithPlain;

    public Slot() {
        clear();
    }

    public void clear() {
        size = 0;
        type = 0;
        allBoosters = overDoubleWood = overSingleWood = false;
        variantPair = colorBombWithPlain = bentPiece = bentPieceWithPlain = false;
    }

    /**
     * All boosters: a run made only of booster tiles. Double and single wood: a run over a cell
     * with two or one wood layers. For a pair: two variant tiles, a colour bomb (variant 5) with a
     * plain tile, a bent (variant 6) piece on either cell, and one whose partner is a plain tile.
     */
    public void update(CoordSet group, TileMap map) {
        clear();
        size = group.size;
        type = group.kind();
        allBoosters = size > 0;
        for (int i = 0; i < size; ++i) {
            Coord c = group.get(i);
            Match m = map.getTile(c.x, c.y);
            if (m == null || !m.isBooster()) allBoosters = false;
            if (map.hasFlags(c.x, c.y, 4)) overDoubleWood = true;
            else if (map.hasFlags(c.x, c.y, 2)) overSingleWood = true;
        }
        if (size == 2) {
            Match a = map.getTile(group.get(0).x, group.get(0).y);
            Match b = map.getTile(group.get(1).x, group.get(1).y);
            if (a == null || b == null) return;
            variantPair = a.hasVariant() && b.hasVariant();
            colorBombWithPlain = isPlainWith(a, b, 5) || isPlainWith(b, a, 5);
            bentPiece = a.isBlockedByBreak() || b.isBlockedByBreak();
            bentPieceWithPlain = isPlainWith(a, b, 6) || isPlainWith(b, a, 6);
        }
    }

    private static boolean isPlainWith(Match piece, Match other, int variant) {
        return piece.getVariant() == variant && !other.hasVariant() && !other.isEmpty();
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public boolean isAllBoosters() {
        return allBoosters;
    }

    public boolean isOverDoubleWood() {
        return overDoubleWood;
    }

    public boolean isOverSingleWood() {
        return overSingleWood;
    }

    public boolean isVariantPair() {
        return variantPair;
    }

    public boolean isColorBombWithPlain() {
        return colorBombWithPlain;
    }

    public boolean hasBentPiece() {
        return bentPiece;
    }

    public boolean isBentPieceWithPlain() {
        return bentPieceWithPlain;
    }
}
