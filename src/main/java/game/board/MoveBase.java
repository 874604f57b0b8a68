package game.board;

public class MoveBase {

    public Coord origin;
    public Coord target;
    public Slot slots[];

    protected MoveBase() {
        origin = new Coord();
        target = new Coord();

        // Always exactly three slots.
        slots = new Slot[3];
        for (int i = 0; i<slots.length; ++i) {
            slots[i] = new Slot();
        }
    }

    public MoveBase(int a1, int b1, int a2, int b2) {
        this(); // slots

        origin.x = a1;
        origin.y = b1;
        target.x = a2;
        target.y = b2;
    }

    public void reset() {
        origin.clear();
        target.clear();
        for (int i=0; i<slots.length; ++i) {
            slots[ i ].clear();
        }
    }


    /**
     * Only the first three matches fill slots; later ones are dropped. Slots past the match count
     * are cleared. Entries must be CoordSet.
     */
    public void updateSlots(final MatchList matches, final TileMap map) {
        int count = matches.size;
        for (int i=0; i<slots.length; ++i) {
            if (i < count)
                slots[i].update( (CoordSet) matches.get( i ), map );
            else
                slots[i].clear();
        }
    }

}
