/*
 * Base for a board move: an origin, a target cell and three Slot holders. updateSlots fills the
 * slots from the first matches of a list.
 */
package game.board;

public class MoveBase {

    public Coord origin;
    public Coord target;
    public Slot slots[];

    protected MoveBase() {
        origin = new Coord();
        target = new Coord();

        slots = new Slot[3];
        for (int i = 0; i<slots.length; ++i) {
            slots[i] = new Slot();
        }
    }

    /**
     * Delegates to the no-argument constructor first so the Coord and Slot objects exist before
     * the coordinates are written.
     */
    public MoveBase(int originX, int originY, int targetX, int targetY) {
        this(); // slots

        origin.x = originX;
        origin.y = originY;
        target.x = targetX;
        target.y = targetY;
    }

    public void reset() {
        origin.clear();
        target.clear();
        for (int i=0; i<slots.length; ++i) {
            slots[ i ].clear();
        }
    }


    /**
     * With two matches, slots 0 and 1 are updated from them and slot 2 is cleared. Matches beyond
     * the third are ignored.
     */
    public void updateSlots(final MatchList matches, final TileMap map) {
        int count = matches.size;
        for (int i=0; i<slots.length; ++i) {
            if (i < count)
                slots[i].update( matches.get( i ), map );
            else
                slots[i].clear();
        }
    }

}
