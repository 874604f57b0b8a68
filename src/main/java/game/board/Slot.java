package game.board;

/**
 * What the tutorial needs to know about one group a move makes, copied while the move is swapped
 * in: its size, the piece it makes, and for a swap pair what the two swapped tiles are.
 */
public class Slot {

    private int size;
    private int type;
    private boolean bombReady;
    private boolean goldNode;
    private boolean silverNode;
    private boolean battleReady;
    private boolean bloodReady;
    private boolean decayReady;
    private boolean decayTarget;

    public Slot() {
        clear();
    }

    public void clear() {
        size = 0;
        type = 0;
        bombReady = goldNode = silverNode = false;
        battleReady = bloodReady = decayReady = decayTarget = false;
    }

    /**
     * Boosters: a run made only of booster tiles. Gold and silver: a run over a cell with two
     * or one wood layers. For a pair: battle is two variant tiles, blood a colour bomb (variant 5)
     * with a plain tile, decay a variant 6 piece whose partner is a plain tile (its target).
     */
    public void update(CoordSet group, TileMap map) {
        clear();
        size = group.size;
        type = group.kind();
        bombReady = size > 0;
        for (int i = 0; i < size; ++i) {
            Coord c = group.get(i);
            Match m = map.getTile(c.x, c.y);
            if (m == null || !m.isBooster()) bombReady = false;
            if (map.hasFlags(c.x, c.y, 4)) goldNode = true;
            else if (map.hasFlags(c.x, c.y, 2)) silverNode = true;
        }
        if (size == 2) {
            Match a = map.getTile(group.get(0).x, group.get(0).y);
            Match b = map.getTile(group.get(1).x, group.get(1).y);
            if (a == null || b == null) return;
            battleReady = a.hasVariant() && b.hasVariant();
            bloodReady = isPlainWith(a, b, 5) || isPlainWith(b, a, 5);
            decayReady = a.isBlockedByBreak() || b.isBlockedByBreak();
            decayTarget = isPlainWith(a, b, 6) || isPlainWith(b, a, 6);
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

    public boolean isBombReady() {
        return bombReady;
    }

    public boolean isGoldNode() {
        return goldNode;
    }

    public boolean isSilverNode() {
        return silverNode;
    }

    public boolean isBattleReady() {
        return battleReady;
    }

    public boolean isBloodReady() {
        return bloodReady;
    }

    public boolean isDecayReady() {
        return decayReady;
    }

    public boolean hasDecayTarget() {
        return decayTarget;
    }
}
