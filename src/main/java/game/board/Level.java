package game.board;

import app.game.SaveUtils;
import app.game.Saveable;
import app.ui.dialog.BaseScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * A level: a fixed 9x9 board of bit flags indexed [column][row], of which only the first columns
 * by rows cells are in play. Its derived tables are rebuilt by recompute, and it is stored as JSON
 * or binary.
 */
public class Level implements Json.Serializable, Saveable {
    private static int[] stripeFlags;
    public static int[] candyFlags;
    public static int rowSpecialIndex;
    public static int columnSpecialIndex;
    public static int wrapSpecialIndex;
    public static int colorSpecialIndex;
    public static int[] specialFlags;
    public static int[] allPieceFlags;
    public static int[] bombFlags;
    public static int[] targetFlags;
    private static int[] obstacleFlags;
    private static int[] iceFlags;
    private int columns;
    private int rows;
    private int cellTypes;
    private int maxMoves;
    private int[] targets;
    private long randomSeed;
    private TutorialSequence tutorial;
    private CoordPool iceCells;
    private int featureMask;
    private boolean specialCellsPresent;
    private int[][] board;
    private Region[] pieces;
    private Coord[][] hints;
    private boolean[][] runStarts;
    private int[][] runLengths;
    private int[][] neighborMasks;
    private boolean[][] solid;
    private CollectGoals progress;

    public Level() {
        this(9, 9, 6);
    }

    /**
     * The arrays must exist before setColumns and setRows run, because both fill board.
     */
    private Level(final int columns, final int rows, final int cellTypes) {
        this.board = new int[9][9];
        this.pieces = null;
        this.hints = new Coord[9][9];
        this.runStarts = new boolean[9][9];
        this.runLengths = new int[9][9];
        this.neighborMasks = new int[10][10];
        this.solid = new boolean[9][9];
        this.progress = new CollectGoals();
        this.setColumns(columns);
        this.setRows(rows);
        this.setCellTypes(cellTypes);
        this.initDefaults();
    }

    private void initDefaults() {
        this.setMaxMoves(100);
        this.setRandomSeed(0L);
        this.targets = new int[] { 100, 200, 300 };
        this.progress = new CollectGoals();
    }

    /**
     * Marks which valid cells begin a vertical run in each column, then records for every cell the
     * row of the nearest run start at or above it.
     */
    private void computeRuns() {
        for (int c = 0; c < 9; ++c) {
            for (int r = 0; r < 9; ++r) {
                this.runStarts[c][r] = false;
                this.runLengths[c][r] = 0;
            }
        }
        for (int c = 0; c < 9; ++c) {
            boolean inRun = false;
            for (int r = 0; r < 9; ++r) {
                if (this.isValidCell(c, r)) {
                    // The first valid cell of a column starts a run unless it carries 32768. After
                    // that, only cells carrying 16384 start one. inRun is never reset, so gaps of
                    // invalid cells do not start a new run.
                    if (!inRun) {
                        if (!this.hasFlags(c, r, 32768)) {
                            this.runStarts[c][r] = true;
                        }
                    }
                    else if (this.hasFlags(c, r, 16384)) {
                        this.runStarts[c][r] = true;
                    }
                    inRun = true;
                }
            }
        }
        // runLengths[c][r] holds a row index, not a count. With starts at rows 2 and 6, rows 2 to
        // 5 get 2 and rows 6 to 8 get 6. Cells with no start at or above them keep 0, the same as
        // a start at row 0.
        for (int c = 0; c < 9; ++c) {
            for (int r = 0; r < 9; ++r) {
                for (int i = r; i >= 0; --i) {
                    if (this.isRunStart(c, i)) {
                        this.runLengths[c][r] = i;
                        break;
                    }
                }
            }
        }
    }

    private void buildIceCells() {
        final Array<Coord> list = new Array<Coord>();
        for (int c = 0; c < 9; ++c) {
            for (int r = 0; r < 9; ++r) {
                if (this.isValidCell(c, r) && this.hasFlags(c, r, 4096)) {
                    list.add(new Coord(c, r));
                }
            }
        }
        // iceCells is only replaced when at least one cell carries 4096.
        if (list.size > 0) {
            this.iceCells = new CoordPool(list);
        }
    }

    public static Level loadBundled(final String s) {
        return readLevel(Gdx.files.internal(s));
    }

    /**
     * Returns null, after logging, when the file is missing or cannot be parsed.
     */
    private static Level readLevel(final FileHandle fileHandle) {
        final Json json2 = new Json();
        if (fileHandle.exists()) {
            try {
                final Level level = json2.fromJson(Level.class, fileHandle.readString());
                return level;
            }
            catch (Exception ex) {
                Gdx.app.error("Level", "Unable to parse existing profile data file", ex);
            }
        } else {
            Gdx.app.error("Level", "Not Exist");
        }
        return null;
    }

    /**
     * Hints are rebuilt from runStarts, so computeRuns must run first. The last row gets no hint,
     * and neither does any cell whose next valid cell starts a run.
     */
    private void buildHints() {
        for (int c = 0; c < 9; ++c) {
            for (int r = 0; r < 9; ++r) {
                this.hints[c][r] = null;
            }
        }
        for (int c = 0; c < this.columns; ++c) {
            for (int r = 0; r < this.rows - 1; ++r) {
                // the hint points at the next valid cell below, unless that cell starts a new run
                int rTo = 0;
                for (int j = r + 1; j < this.rows; ++j) {
                    if (this.isValidCell(c, j)) {
                        if (this.isRunStart(c, j)) {
                            rTo = 0;
                            break;
                        }
                        rTo = j;
                        break;
                    }
                }
                // rTo stays 0 both when no valid cell lies below and when the next one starts a
                // run. Since j starts at r + 1, a real target is never row 0.
                if (rTo > 0 && rTo < this.rows) {
                    this.hints[c][r] = new Coord(c, rTo);
                }
            }
        }
    }

    public static Level loadNamed(final String s) {
        return readLevel(Gdx.files.external("/candylevels/levelname_" + s));
    }

    private void fillBoard() {
        for (int c = 0; c < 9; ++c) {
            for (int r = 0; r < 9; ++r) {
                this.board[c][r] = 1;
            }
        }
    }

    // counts, for every cell, the free cells that follow it along each axis
    private void computeRunLengths(final boolean[][] array, final int[][] array2, final int[][] array3) {
        // array3[c][r] counts along the row index and array2[x][y] along the column index. Only
        // cells holding false count, so in generatePieces these are striped cells not yet covered.
        // Example: if rows 5 to 8 of a column hold false, array3 there reads 4, 3, 2, 1, and row 4
        // reads 0 when it holds true.
        for (int c = 8; c >= 0; --c) {
            for (int r = 8; r >= 0; --r) {
                int j = ((!array[c][r]) ? 1 : 0);
                if (r < 8) {
                    j = ((j > 0) ? (array3[c][r + 1] + 1) : 0);
                }
                array3[c][r] = j;
            }
        }
        // The same scan with the indices swapped: r walks columns here and c walks rows, so a
        // cell's count is the number of usable cells from it to the right.
        for (int c = 8; c >= 0; --c) {
            for (int r = 8; r >= 0; --r) {
                int j = ((!array[r][c]) ? 1 : 0);
                if (r < 8) {
                    j = ((j > 0) ? (array2[r + 1][c] + 1) : 0);
                }
                array2[r][c] = j;
            }
        }
    }

    public long getRandomSeed() {
        return this.randomSeed;
    }

    public int getCellBonus(final int column, final int row) {
        if (this.inBounds(column, row)) {
            final int n = this.board[column][row];
            if ((n & 0x1000000) != 0x0) {
                return 9;
            }
            if ((n & 0x2000000) != 0x0) {
                return 9;
            }
        }
        return 0;
    }

    /**
     * Bit 4 when complete, bit 2 when any special candy remains, bit 1 only when neither. A
     * complete level with specials gives 6.
     */
    public int getStars() {
        int n = 0;
        if (this.isComplete()) {
            n |= 0x4;
        }
        if (!this.hasNoSpecialCandies()) {
            n |= 0x2;
        }
        if (n == 0) {
            n |= 0x1;
        }
        return n;
    }

    public int[] getTargets() {
        return this.targets;
    }

    public TutorialSequence getTutorial() {
        return this.tutorial;
    }

    /**
     * Takes corner indices 0..9, with no bounds check.
     */
    public int getNeighborMask(final int n, final int n2) {
        return this.neighborMasks[n][n2];
    }

    public boolean hasCandy(final int n, final int n2) {
        return this.hasAnyFlag(n, n2, Level.candyFlags);
    }

    public boolean isTarget(final int n, final int n2) {
        return this.hasAnyFlag(n, n2, Level.targetFlags);
    }

    public boolean isComplete() {
        return this.progress.hasAnyTarget();
    }

    public boolean isIceCell(final int column, final int row) {
        return this.iceCells != null && this.iceCells.hasCoord(column, row);
    }

    public boolean isIceBreakable(final int column, final int row) {
        return this.iceCells != null && this.iceCells.hasActiveCoord(column, row);
    }

    public boolean inBounds(final int column, final int row) {
        return column >= 0 && row >= 0 && column < this.getColumns() && row < this.getRows();
    }

    /**
     * computeRuns must come before buildHints, which reads runStarts. computeNeighborMasks also
     * refreshes solid.
     */
    public void recompute() {
        this.computeRuns();
        this.computeNeighborMasks();
        this.buildIceCells();
        this.buildHints();
        this.updateFeatureMask();
        this.updateSpecialFlag();
    }

    public boolean isValidCell(final int column, final int row) {
        return this.inBounds(column, row) && (this.board[column][row] & 0x1) != 0x0;
    }

    /**
     * True for a valid cell carrying none of the candyFlags bits.
     */
    public boolean isEmptyCell(final int column, final int row) {
        if (!this.inBounds(column, row) || (this.board[column][row] & 0x1) == 0x0) {
            return false;
        }
        for (int i = 0; i < Level.candyFlags.length; ++i) {
            if ((this.board[column][row] & Level.candyFlags[i]) != 0x0) {
                return false;
            }
        }
        return true;
    }

    public boolean isFreeCell(final int n, final int n2) {
        return this.isValidCell(n, n2) && !this.hasCandy(n, n2);
    }

    public boolean isStriped(final int column, final int row) {
        final boolean inBounds = this.inBounds(column, row);
        boolean b = false;
        if (inBounds) {
            final int n = this.board[column][row];
            if ((n & 0x200000) != 0x0 || (n & 0x400000) != 0x0) {
                b = true;
            }
        }
        return b;
    }

    public boolean isNormalCell(final int n, final int n2) {
        return this.isValidCell(n, n2) && !this.hasFlags(n, n2, 8) && !this.isTarget(n, n2) && !this.hasCandy(n, n2);
    }

    /**
     * Needs 0x800000 together with either stripe bit.
     */
    public boolean isDoubleBomb(final int column, final int row) {
        final boolean inBounds = this.inBounds(column, row);
        boolean b = false;
        if (inBounds) {
            final int n = this.board[column][row];
            if ((n & 0x800000) != 0x0 && ((n & 0x200000) != 0x0 || (n & 0x400000) != 0x0)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * True only when every bit of n is set; false off the board.
     */
    public boolean hasFlags(final int column, final int row, final int n) {
        return this.inBounds(column, row) && (this.board[column][row] & n) == n;
    }

    /**
     * True when any one entry is fully present; false for a null array or off the board.
     */
    public boolean hasAnyFlag(final int column, final int row, final int[] array) {
        boolean b = false;
        if (array != null && this.inBounds(column, row)) {
            for (int i = 0; i < array.length; ++i) {
                if ((this.board[column][row] & array[i]) == array[i]) {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    public boolean hasNoSpecialCandies() {
        for (int i = 0; i < this.columns; ++i) {
            for (int j = 0; j < this.rows; ++j) {
                if (this.isValidCell(i, j)) {
                    for (int k = 0; k < Level.specialFlags.length; ++k) {
                        if (this.hasFlags(i, j, Level.specialFlags[k])) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Fills array with per-index counts of special flags on valid cells; the array needs at least
     * specialFlags.length entries. A column special also counts as a row special, and a color
     * special as a wrap special, unless the same cell already carries that one. Returns true only
     * when no special flag is found.
     */
    public boolean countSpecials(final int[] array) {
        boolean b = true;
        boolean b2 = false;
        boolean b3 = false;
        for (int i = 0; i < array.length; ++i) {
            array[i] = 0;
        }
        for (int n = 0; n < this.columns; ++n) {
            for (int n2 = 0; n2 < this.rows; ++n2) {
                if (this.isValidCell(n, n2)) {
                    b2 = false;
                    b3 = false;
                    for (int n3 = 0; n3 < Level.specialFlags.length; ++n3) {
                        if (this.hasFlags(n, n2, Level.specialFlags[n3])) {
                            final int[] array2 = array;
                            final int n4 = n3;
                            ++array2[n4];
                            // This relies on the loop order: row index 0 is checked before column
                            // index 1, and wrap index 3 before color index 5, so the same-cell
                            // marks are set in time. Example: a cell with only 4 adds 1 at index 1
                            // and 1 at index 0. A cell with both 2 and 4 adds 1 at each index and
                            // nothing extra.
                            if (n3 == Level.rowSpecialIndex) {
                                b2 = true;
                                b = false;
                            }
                            else if (n3 == Level.wrapSpecialIndex) {
                                b3 = true;
                                b = false;
                            }
                            else {
                                if (n3 == Level.columnSpecialIndex) {
                                    if (!b2) {
                                        final int[] array3 = array;
                                        final int rowSpecialIndex = Level.rowSpecialIndex;
                                        ++array3[rowSpecialIndex];
                                    }
                                }
                                else if (n3 == Level.colorSpecialIndex && !b3) {
                                    final int[] array4 = array;
                                    final int wrapSpecialIndex = Level.wrapSpecialIndex;
                                    ++array4[wrapSpecialIndex];
                                }
                                b = false;
                            }
                        }
                    }
                }
            }
        }
        return b;
    }

    public boolean isRunStart(final int column, final int row) {
        return this.inBounds(column, row) && this.runStarts[column][row];
    }

    public boolean getSpecialCellsPresent() {
        return this.specialCellsPresent;
    }

    /**
     * Copies another level into this one and then rebuilds the derived tables. A null source
     * changes nothing. The tutorial is shared by reference, not copied.
     */
    public void copyFrom(final Level level) {
        if (level != null) {
            this.setColumns(level.getColumns());
            this.setRows(level.getRows());
            this.setCellTypes(level.getCellTypes());
            this.setMaxMoves(level.getMaxMoves());
            this.setRandomSeed(level.getRandomSeed());
            this.setTutorial(level.getTutorial());
            // Targets are written into this level's existing array; entries beyond its length are
            // dropped.
            final int[] targets = level.getTargets();
            for (int i = 0; i < targets.length; ++i) {
                this.setTargetAt(targets[i], i);
            }
            this.progress.copyFrom(level.getProgress());
            final Region[] pieces = level.getPieces();
            this.pieces = null;
            if (pieces != null && pieces.length > 0) {
                this.pieces = new Region[pieces.length];
                for (int j = 0; j < pieces.length; ++j) {
                    if (pieces[j] != null) {
                        this.pieces[j] = new Region(pieces[j]);
                    }
                }
            }
            // The board must be copied after the dimension setters above, which reset it.
            for (int k = 0; k < 9; ++k) {
                System.arraycopy(level.board[k], 0, this.board[k], 0, level.board[k].length);
            }
            this.recompute();
        }
    }

    /**
     * Builds one mask per grid corner, hence the 10x10 table. Corner (i, j) touches cell (i-1,
     * j-1) as bit 8, (i, j-1) as 4, (i, j) as 2 and (i-1, j) as 1. Each bit is set when that cell
     * is valid and has no candy. Cells off the board never set a bit, so corner (0, 0) can only
     * have bit 2.
     */
    public void computeNeighborMasks() {
        for (int i = 0; i < 10; ++i) {
            for (int j = 0; j < 10; ++j) {
                int n = 0;
                final int n2 = i - 1;
                final int n3 = j - 1;
                if (this.isEmptyCell(n2, n3)) {
                    n |= 0x8;
                }
                if (this.isEmptyCell(i, n3)) {
                    n |= 0x4;
                }
                if (this.isEmptyCell(i, j)) {
                    n |= 0x2;
                }
                if (this.isEmptyCell(n2, j)) {
                    n |= 0x1;
                }
                this.neighborMasks[i][j] = n;
                // solid has one entry per cell, so only corners inside the 9x9 range fill it.
                if (i < 9 && j < 9) {
                    this.solid[i][j] = this.isEmptyCell(i, j);
                }
            }
        }
    }

    /**
     * Removes every piece none of whose cells is still striped, reporting each to the listener
     * with its rectangle and the board size. Returns true if any piece was removed.
     */
    public boolean clearMatches(final BaseScreen baseScreen, final ClearListener clearListener) {
        boolean b = false;
        if (this.pieces != null) {
            for (int i = 0; i < this.pieces.length; ++i) {
                if (this.pieces[i] != null) {
                    if (this.pieces[i].isValid()) {
                        boolean b2 = true;
                        final Region region = this.pieces[i];
                        for (int j = 0; j < this.pieces[i].width; ++j) {
                            for (int k = 0; k < this.pieces[i].height; ++k) {
                                if (this.isStriped(region.x + j, region.y + k)) {
                                    b2 = false;
                                    break;
                                }
                            }
                        }
                        if (b2) {
                            if (clearListener != null) {
                                clearListener.onRegionCleared(this.pieces[i].x, this.pieces[i].y, this.pieces[i].width, this.pieces[i].height, this.getColumns(), this.getRows());
                            }
                            if (baseScreen != null) {
                                baseScreen.onStep(6);
                            }
                            this.pieces[i] = null;
                            b = true;
                        }
                    }
                }
            }
        }
        return b;
    }

    /**
     * Zeroing clears the valid bit too, so every cell is out of play until flags are set again.
     */
    public void clearBoard() {
        this.setRandomSeed(0L);
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                this.board[i][j] = 0;
            }
        }
    }

    /**
     * Starts at 1 and adds each piece flag seen on any of the 81 cells, including cells outside
     * columns by rows. Cells whose value is 0 or negative are skipped.
     */
    public void updateFeatureMask() {
        int n = 1;
        for (int i = 0; i < this.board.length; ++i) {
            for (int j = 0; j < this.board[i].length; ++j) {
                if (this.board[i][j] > 0) {
                    for (int k = 0; k < Level.allPieceFlags.length; ++k) {
                        if ((n & Level.allPieceFlags[k]) == 0x0 && (this.board[i][j] & Level.allPieceFlags[k]) != 0x0) {
                            n |= Level.allPieceFlags[k];
                        }
                    }
                }
            }
        }
        this.setFeatureMask(n);
    }

    public void breakIce(final int n) {
        if (this.iceCells != null) {
            this.iceCells.reduceTo(n);
        }
    }

    /**
     * Scans all 81 cells for either of the bits that getCellBonus answers with 9.
     */
    public void updateSpecialFlag() {
        boolean specialCellsPresent = false;
        for (int i = 0; i < this.board.length; ++i) {
            for (int j = 0; j < this.board[i].length; ++j) {
                if ((this.board[i][j] & 0x1000000) != 0x0 || (this.board[i][j] & 0x2000000) != 0x0) {
                    specialCellsPresent = true;
                    break;
                }
            }
            if (specialCellsPresent) {
                break;
            }
        }
        this.setSpecialCellsPresent(specialCellsPresent);
    }

    /**
     * Field order here must match loadBinary exactly. The board goes row by row, so the 81 ints
     * are board[0][0], board[1][0] up to board[8][0], then row 1.
     */
    @Override
    public void write(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(4);
        dataOutputStream.writeInt(this.getColumns());
        dataOutputStream.writeInt(this.getRows());
        dataOutputStream.writeInt(this.getCellTypes());
        dataOutputStream.writeInt(this.getMaxMoves());
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                dataOutputStream.writeInt(this.board[j][i]);
            }
        }
        SaveUtils.writeInts(this.targets, dataOutputStream);
        this.progress.write(dataOutputStream);
        SaveUtils.writeTiles(this.pieces, dataOutputStream);
        dataOutputStream.writeLong(this.getRandomSeed());
        final boolean b = this.getTutorial() != null;
        dataOutputStream.writeBoolean(b);
        if (b) {
            this.getTutorial().write(dataOutputStream);
        }
    }

    public void clearFlags(final int n, final int n2, final int n3, final ChangeObserver changeObserver) {
        if (this.inBounds(n, n2)) {
            final int[] array = this.board[n];
            final int n4 = n2;
            array[n4] &= ~n3;
        }
    }

    public int countPieces() {
        if (this.pieces == null) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < this.pieces.length; ++i) {
            if (this.pieces[i] != null && this.pieces[i].isValid()) {
                ++n;
            }
        }
        return n;
    }

    public void addFlags(final int n, final int n2, final int n3) {
        if (this.inBounds(n, n2)) {
            final int[] array = this.board[n];
            final int n4 = n2;
            array[n4] |= n3;
        }
    }

    /**
     * Clamps to 4..9. Every call resets the whole board to 1, so board contents must be written
     * after the dimensions, as loadBinary and copyFrom do.
     */
    public void setColumns(final int n) {
        this.columns = n;
        if (n >= 4) {
            if (n > 9) {
                this.columns = 9;
            }
        }
        else {
            this.columns = 4;
        }
        this.fillBoard();
    }

    /**
     * Lays out the collectible pieces. targets[29], [28] and [27] of the progress goals give how
     * many 6x3, 4x2 and 2x1 rectangles to place, each in either orientation, and only over striped
     * cells not yet covered by an earlier piece. Nothing happens unless the goals array has at
     * least 31 entries and the three counts sum above zero.
     */
    public void generatePieces() {
        if (this.progress == null) {
            return;
        }
        final int[] targets = this.progress.getTargets();
        if (targets == null || 30 >= targets.length) {
            return;
        }
        final int[] array = { targets[29], targets[28], targets[27] };
        int n = 0;
        for (int i = 0; i < array.length; ++i) {
            n += array[i];
        }
        if (n == 0) {
            return;
        }
        this.pieces = new Region[n];
        // true marks a cell a piece may not cover. It starts true everywhere except on striped
        // cells.
        final boolean[][] array2 = new boolean[9][9];
        for (int j = 0; j < 9; ++j) {
            for (int k = 0; k < 9; ++k) {
                array2[j][k] = !this.isStriped(j, k);
            }
        }
        // Seeded from the clock, not from randomSeed, so the same level gives a different layout
        // on each call.
        final Random random = new Random(System.currentTimeMillis());
        // One slot per possible top-left cell for each orientation. A 9x9 board has at most 81, so
        // these cannot overflow.
        final int[][] array3 = new int[81][2];
        final int[][] array4 = new int[81][2];
        final int[][] array5 = new int[81][2];
        final int[][] array6 = new int[81][2];
        final int[][] array7 = new int[9][9];
        final int[][] array8 = new int[9][9];
        this.computeRunLengths(array2, array7, array8);
        int n2 = 0;
        for (int l = 0; l < 3; ++l) {
            int n3 = 6;
            int n4 = 3;
            switch (l) {
                case 0: {
                    n3 = 6;
                    n4 = 3;
                    break;
                }
                case 1: {
                    n3 = 4;
                    n4 = 2;
                    break;
                }
                case 2: {
                    n3 = 2;
                    n4 = 1;
                    break;
                }
            }
            for (int n5 = array[l]; n5 > 0; --n5) {
                int n6 = 0;
                int n7 = 0;
                int n8 = 0;
                int n9 = 0;
                for (int n10 = 0; n10 < 9; ++n10) {
                    for (int n11 = 0; n11 < 9; ++n11) {
                        for (int n12 = 0; n12 < 2; ++n12) {
                            int width;
                            int height;
                            if (n12 == 0) {
                                width = n4;
                                height = n3;
                            }
                            else {
                                width = n3;
                                height = n4;
                            }
                            boolean b = true;
                            // Example: an upright 6x3 piece (width 3, height 6) can only start at
                            // columns 0 to 6 and rows 0 to 3.
                            if (n10 + width > 9 || n11 + height > 9) {
                                b = false;
                            }
                            if (b) {
                                // Each column of the rectangle needs a run of at least height
                                // usable cells going down from its top row. That alone covers the
                                // whole rectangle; the row check below repeats it along the other
                                // axis.
                                for (int n13 = 0; n13 < width; ++n13) {
                                    if (height > array8[n10 + n13][n11]) {
                                        b = false;
                                        break;
                                    }
                                }
                            }
                            if (b) {
                                for (int n14 = 0; n14 < height; ++n14) {
                                    if (width > array7[n10][n11 + n14]) {
                                        b = false;
                                        break;
                                    }
                                }
                            }
                            // Starts on a double-bomb cell are also kept in a separate list so
                            // they can be preferred.
                            if (b) {
                                if (n12 == 0) {
                                    final int[] array9 = array3[n6];
                                    array9[0] = n10;
                                    array9[1] = n11;
                                    ++n6;
                                    if (this.isDoubleBomb(n10, n11)) {
                                        final int[] array10 = array5[n8];
                                        array10[0] = n10;
                                        array10[1] = n11;
                                        ++n8;
                                    }
                                }
                                else {
                                    final int[] array11 = array4[n7];
                                    array11[0] = n10;
                                    array11[1] = n11;
                                    ++n7;
                                    if (this.isDoubleBomb(n10, n11)) {
                                        final int[] array12 = array6[n9];
                                        array12[0] = n10;
                                        array12[1] = n11;
                                        ++n9;
                                    }
                                }
                            }
                        }
                    }
                }
                final int n15 = n6 + n7;
                // No room is left for this size. The remaining pieces of it are dropped, their
                // slots in pieces stay null, and placement moves on to the next smaller size.
                if (n15 == 0) {
                    break;
                }
                int n10 = 0;
                int n11 = 0;
                int width2 = 0;
                int height2;
                // Any fitting start on a double-bomb cell wins over the rest. Only when none
                // exists is the choice made among all fitting starts.
                if ((height2 = n8 + n9) > 0) {
                    final int nextInt = random.nextInt(height2);
                    if (nextInt < n8) {
                        final int[] array13 = array5[nextInt];
                        n10 = array13[0];
                        n11 = array13[1];
                        width2 = n4;
                        height2 = n3;
                    }
                    else {
                        final int[] array14 = array6[nextInt - n8];
                        n10 = array14[0];
                        n11 = array14[1];
                        width2 = n3;
                        height2 = n4;
                    }
                }
                else {
                    final int nextInt2 = random.nextInt(n15);
                    if (nextInt2 < n6) {
                        final int[] array15 = array3[nextInt2];
                        n10 = array15[0];
                        n11 = array15[1];
                        width2 = n4;
                        height2 = n3;
                    }
                    else {
                        final int[] array16 = array4[nextInt2 - n6];
                        n10 = array16[0];
                        n11 = array16[1];
                        width2 = n3;
                        height2 = n4;
                    }
                }
                this.pieces[n2++] = new Region(n10, n11, width2, height2);
                for (int n16 = 0; n16 < width2; ++n16) {
                    for (int n17 = 0; n17 < height2; ++n17) {
                        array2[n10 + n16][n11 + n17] = true;
                    }
                }
                // Runs must be recounted after marking the piece, or the next candidate search
                // would allow overlap.
                this.computeRunLengths(array2, array7, array8);
                // the next piece of this size starts from the orientation just placed
                n4 = width2;
                n3 = height2;
            }
        }
        // The goal is set from the pieces actually placed, which may be fewer than requested.
        this.progress.setSpecialTarget(this.countPieces());
    }

    /**
     * Clamps to 4..9 and, like setColumns, resets the whole board to 1.
     */
    public void setRows(final int n) {
        this.rows = n;
        if (n >= 4) {
            if (n > 9) {
                this.rows = 9;
            }
        }
        else {
            this.rows = 4;
        }
        this.fillBoard();
    }

    /**
     * There is no bounds check, so only 0..8 are accepted.
     */
    public boolean isSolid(final int n, final int n2) {
        return this.solid[n][n2];
    }

    public void setFeatureMask(final int featureMask) {
        this.featureMask = featureMask;
    }

    public int[][] getBoard() {
        return this.board;
    }

    public void setMaxMoves(final int maxMoves) {
        this.maxMoves = maxMoves;
    }

    public int getCellType(final int n, final int n2) {
        if (this.isValidCell(n, n2)) {
            for (int i = 0; i < Level.candyFlags.length; ++i) {
                if (this.hasFlags(n, n2, Level.candyFlags[i])) {
                    return Level.candyFlags[i];
                }
            }
        }
        return 0;
    }

    public void setCellTypes(final int n) {
        this.cellTypes = n;
        if (n < 4) {
            this.cellTypes = 4;
        }
        else if (n > 6) {
            this.cellTypes = 6;
        }
    }

    public int getColumns() {
        return this.columns;
    }

    public void setRandomSeed(final long randomSeed) {
        this.randomSeed = randomSeed;
    }

    public int getRows() {
        return this.rows;
    }

    public void setSpecialCellsPresent(final boolean specialCellsPresent) {
        this.specialCellsPresent = specialCellsPresent;
    }

    /**
     * The first matching bit wins, tested from 0x10000 upward.
     */
    public int getBonusKind(final int column, final int row) {
        if (this.inBounds(column, row)) {
            final int n = this.board[column][row];
            if ((n & 0x10000) != 0x0) {
                return 2;
            }
            if ((n & 0x20000) != 0x0) {
                return 1;
            }
            if ((n & 0x40000) != 0x0) {
                return 6;
            }
            if ((n & 0x80000) != 0x0) {
                return 5;
            }
        }
        return 0;
    }

    /**
     * An index outside the targets array is ignored.
     */
    public void setTargetAt(final int n, final int n2) {
        if (n2 >= 0 && n2 < this.targets.length) {
            this.targets[n2] = n;
        }
    }

    /**
     * Starts at 1 and adds every special flag found. 4 implies 2 and 0x100000 implies 0x10,
     * matching how countSpecials folds column into row and color into wrap.
     */
    public int getSpecialMask() {
        int n = 1;
        for (int i = 0; i < this.columns; ++i) {
            for (int j = 0; j < this.rows; ++j) {
                if (this.isValidCell(i, j)) {
                    for (int k = 0; k < Level.specialFlags.length; ++k) {
                        if (this.hasFlags(i, j, Level.specialFlags[k])) {
                            n |= Level.specialFlags[k];
                        }
                    }
                }
            }
        }
        if ((n & 0x4) != 0x0) {
            n |= 0x2;
        }
        if ((n & 0x100000) != 0x0) {
            n |= 0x10;
        }
        return n;
    }

    public void setTutorial(final TutorialSequence tutorial) {
        this.tutorial = tutorial;
    }

    /**
     * Fields are assigned directly, so JSON values skip the clamping and board reset done by the
     * setters. Nothing is read unless version is at least 1, yet validateMoves still runs. The
     * derived tables are not rebuilt here; recompute does that.
     */
    @Override
    public void read(final Json json, final JsonValue jsonValue) {
        final int intValue = json.readValue("version", Integer.class, jsonValue);
        if (intValue >= 1) {
            this.columns = json.readValue("boardColumn", Integer.class, jsonValue);
            this.rows = json.readValue("boardRow", Integer.class, jsonValue);
            this.cellTypes = json.readValue("numCellTypes", Integer.class, jsonValue);
            this.maxMoves = json.readValue("maxMoves", Integer.class, jsonValue);
            for (int i = 0; i < 9; ++i) {
                for (int j = 0; j < 9; ++j) {
                    // Keys name the cell as board[column][row]; write uses the same form.
                    this.board[j][i] = json.readValue("board[" + j + "][" + i + "]", Integer.class, jsonValue);
                }
            }
            for (int k = 0; k < 3; ++k) {
                final Integer n = json.readValue("target[" + k + "]", Integer.class, jsonValue);
                // A missing target key keeps the earlier value.
                if (n != null) {
                    this.targets[k] = n;
                }
            }
            this.progress.setVersion(intValue);
            this.progress.read(json, jsonValue);
            final Long n2 = json.readValue("rand", Long.class, jsonValue);
            this.setRandomSeed((n2 != null) ? n2 : 0L);
            Array array = null;
            Integer n3;
            int n4;
            // Tutorial steps are read from tut[0] upward until a key is missing or a value is 0 or
            // less. When none are found, the tutorial is cleared.
            for (n4 = 0; null != (n3 = json.readValue("tut[" + n4 + "]", Integer.class, jsonValue)) && n3 > 0; ++n4) {
                if (array == null) {
                    array = new Array();
                }
                array.add(n3);
            }
            if (array != null) {
                final int[] array2 = new int[array.size];
                for (int l = 0; l < array2.length; ++l) {
                    array2[l] = (Integer) array.get(l);
                }
                this.setTutorial(new TutorialSequence(array2));
            } else {
                this.setTutorial(null);
            }
        }
        this.validateMoves();
    }

    public CollectGoals getProgress() {
        return this.progress;
    }

    /**
     * Any maximum below 1 becomes 30.
     */
    public void validateMoves() {
        if (this.getMaxMoves() < 1) {
            SaveUtils.log("moves invalid");
            this.setMaxMoves(30);
        }
    }

    public int[][] getRunLengths() {
        return this.runLengths;
    }

    public int getFeatureMask() {
        return this.featureMask;
    }

    public int getMaxMoves() {
        return this.maxMoves;
    }

    public int getCellTypes() {
        return this.cellTypes;
    }

    @Override
    public void write(final Json json) {
        json.writeValue("version", 4);
        json.writeValue("boardColumn", this.columns);
        json.writeValue("boardRow", this.rows);
        json.writeValue("numCellTypes", this.cellTypes);
        json.writeValue("maxMoves", this.maxMoves);
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                json.writeValue("board[" + j + "][" + i + "]", this.board[j][i]);
            }
        }
        for (int k = 0; k < this.targets.length; ++k) {
            json.writeValue("target[" + k + "]", this.targets[k]);
        }
        this.progress.setVersion(4);
        this.progress.write(json);
        json.writeValue("rand", this.getRandomSeed());
        // Tutorial steps go to tut[0] upward, as read takes them.
        if (this.tutorial != null) {
            for (int l = 0; l < this.tutorial.getStepCount(); ++l) {
                json.writeValue("tut[" + l + "]", this.tutorial.getValue(l));
            }
        }
    }

    /**
     * Reads the layout written by saveBinary. The leading version int is read and discarded.
     */
    @Override
    public void read(final DataInputStream dataInputStream) throws IOException {
        this.clearBoard();
        // format version, not used
        dataInputStream.readInt();
        // Dimensions must be set before the board is read, since the setters reset it to 1.
        this.setColumns(dataInputStream.readInt());
        this.setRows(dataInputStream.readInt());
        this.setCellTypes(dataInputStream.readInt());
        this.setMaxMoves(dataInputStream.readInt());
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                this.board[j][i] = dataInputStream.readInt();
            }
        }
        SaveUtils.readInts(this.targets, dataInputStream);
        this.progress.read(dataInputStream);
        this.pieces = SaveUtils.readTiles(dataInputStream);
        this.setRandomSeed(dataInputStream.readLong());
        // A present tutorial is read into the existing object if there is one; an absent one
        // clears it.
        if (dataInputStream.readBoolean()) {
            if (this.tutorial == null) {
                this.tutorial = new TutorialSequence(null);
            }
            this.tutorial.read(dataInputStream);
        } else {
            this.setTutorial(null);
        }
    }

    public Region[] getPieces() {
        return this.pieces;
    }

    /**
     * Null off the board or where buildHints found no target.
     */
    public Coord getHint(final int column, final int row) {
        if (this.inBounds(column, row)) {
            return this.hints[column][row];
        }
        return null;
    }

    static {
        stripeFlags = new int[] { 2, 4, 2097152, 4194304 };
        candyFlags = new int[] { 256, 512, 1024, 2048 };
        // The index constants point into specialFlags: 0 is 2, 1 is 4, 3 is 16 and 5 is 1048576.
        rowSpecialIndex = 0;
        columnSpecialIndex = 1;
        wrapSpecialIndex = 3;
        colorSpecialIndex = 5;
        specialFlags = new int[] { 2, 4, 8, 16, 8192, 1048576 };
        allPieceFlags = new int[] { 256, 512, 1024, 2048, 2, 4, 2097152, 4194304, 8, 16, 8192, 1048576 };
        bombFlags = new int[] { 8, 16, 1048576, 8192 };
        targetFlags = new int[] { 16, 1048576 };
        // obstacleFlags holds the four bits tested in getBonusKind; iceFlags holds the two tested
        // in getCellBonus and updateSpecialFlag.
        Level.obstacleFlags = new int[] { 65536, 131072, 262144, 524288 };
        Level.iceFlags = new int[] { 16777216, 33554432 };
    }
}
