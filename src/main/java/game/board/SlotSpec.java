/*
 * Holds a position and a count. The static helpers map piece type codes to slot kinds and slot
 * groups, and unknown types give 0 in both.
 */
package game.board;

public class SlotSpec {

    private Coord position;
    private int count;

    public SlotSpec() {
        position = new Coord();
    }

    public int getCount() {
        return count;
    }

    /**
     * Types 1 and 2 keep their value, 3 maps to 6 and 4 maps to 5.
     */
    public static int slotKindFor(int type) {
        switch (type) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 6;
            case 4:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Types 1-4 form group 2, type 5 forms group 1, and all others group 0.
     */
    public static int slotGroupFor(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                return 2;
            case 5:
                return 1;
            default:
                return 0;
        }
    }

}
