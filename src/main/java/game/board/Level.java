/*
 * Models one puzzle level as a fixed 9 by 9 grid of int bit flags indexed [column][row]. The
 * playable size is clamped to 4..9 by 4..9, and the level also holds a move limit, a candy type
 * count, three score targets, a seed, an optional tutorial, collect goals and a list of
 * rectangular pieces. Levels come from JSON through readLevel, where libGDX Json builds an
 * instance with the no-argument constructor and then calls read(Json, JsonValue); a binary form
 * goes through the DataOutputStream and DataInputStream pair. Tables derived from the board are
 * rebuilt only by recompute, which copyFrom calls but neither read method does. generatePieces
 * places pieces over striped cells, and removeUncoveredPieces drops them once no striped cell
 * remains under them.
 */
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
 * The static flag tables below are shared by every instance and filled in the static block at the
 * end; each instance owns its board and the tables derived from it.
 */
public class Level implements Json.Serializable, Saveable {
    private static int[] stripeFlags;
    /**
     * Four single-bit candy masks; getCellType returns the first one found on a valid cell, and
     * hasCandy and isEmptyCell test for any of them.
     */
    public static int[] candyFlags;
    /**
     * These are indexes into specialFlags, not bit values: 0 maps to 2, 1 to 4, 3 to 16 and 5 to
     * 1048576. countSpecials uses them to fold column specials into the row count and color
     * specials into the wrap count.
     */
    public static int rowSpecialIndex;
    public static int columnSpecialIndex;
    public static int wrapSpecialIndex;
    public static int colorSpecialIndex;
    public static int[] specialFlags;
    /**
     * The union of candyFlags, the stripe bits and the remaining special bits; updateFeatureMask
     * ORs in each one found on the board.
     */
    public static int[] allPieceFlags;
    public static int[] bombFlags;
    public static int[] targetFlags;
    private static int[] obstacleFlags;
    private static int[] iceFlags;
    /**
     * Playable size; setColumns and setRows clamp both to 4..9, and inBounds limits every cell
     * query to it even though the arrays are always 9 by 9.
     */
    private int columns;
    private int rows;
    /**
     * Clamped to 4..6 by setCellTypes.
     */
    private int cellTypes;
    private int maxMoves;
    /**
     * Three score targets, defaulting to 100, 200 and 300; setTargetAt ignores indexes outside the
     * array, so its length stays three.
     */
    private int[] targets;
    /**
     * Stored, saved and loaded, and reset to 0 by clearBoard; generatePieces draws from a
     * clock-seeded Random, not from this value.
     */
    private long randomSeed;
    private TutorialSequence tutorial;
    /**
     * Pool of valid cells carrying flag 4096, built by buildIceCells; while it is null, isIceCell
     * and isIceBreakable return false and breakIce does nothing.
     */
    private CoordPool iceCells;
    /**
     * Bit 1 plus every allPieceFlags bit present on the board, as set by updateFeatureMask.
     */
    private int featureMask;
    /**
     * True when any cell carries bit 0x1000000 or 0x2000000; set by updateSpecialFlag.
     */
    private boolean specialCellsPresent;
    /**
     * Cell flags indexed [column][row]; bit 1 marks a playable cell, and the other bits are tested
     * through the static flag tables.
     */
    private int[][] board;
    /**
     * Rectangles placed by generatePieces; a slot becomes null once removeUncoveredPieces clears
     * it, or stays null when placement ran out of room.
     */
    private Region[] pieces;
    /**
     * For each cell, the next valid cell below it in the same run, or null.
     */
    private Coord[][] hints;
    /**
     * runStarts marks cells that begin a vertical run; runStartRows gives each cell the row of the
     * nearest start at or above it.
     */
    private boolean[][] runStarts;
    private int[][] runStartRows;
    /**
     * Indexed by corner rather than by cell, so it is 10 by 10: entry [i][j] describes the four
     * cells that meet at that corner.
     */
    private int[][] neighborMasks;
    /**
     * True where isEmptyCell held when computeNeighborMasks last ran.
     */
    private boolean[][] solid;
    /**
     * Collect goals; generatePieces reads their targets and writes the placed piece count back
     * through setSpecialTarget.
     */
    private CollectGoals progress;

    /**
     * Default level: 9 columns, 9 rows and 6 cell types, with every cell playable and empty.
     */
    public Level() {
        this(9, 9, 6);
    }

    private Level(final int columns, final int rows, final int cellTypes) {
        // The arrays are allocated at full 9 by 9 size before the setters run, because setColumns
        // and setRows fill the board and need it to exist.
        this.board = new int[9][9];
        this.pieces = null;
        this.hints = new Coord[9][9];
        this.runStarts = new boolean[9][9];
        this.runStartRows = new int[9][9];
        this.neighborMasks = new int[10][10];
        this.solid = new boolean[9][9];
        this.progress = new CollectGoals();
        this.setColumns(columns);
        this.setRows(rows);
        this.setCellTypes(cellTypes);
        // Sets 100 moves, seed 0, targets 100, 200 and 300, and fresh collect goals; loading then
        // overwrites these.
        this.initDefaults();
    }

    private void initDefaults() {
        this.setMaxMoves(100);
        this.setRandomSeed(0L);
        this.targets = new int[] { 100, 200, 300 };
        this.progress = new CollectGoals();
    }

    /**
     * Marks where vertical runs begin in each column, scanning rows 0 to 8. The first valid cell
     * of a column starts a run unless it carries flag 32768; each later valid cell starts one only
     * if it carries flag 16384. Invalid cells in between do not reset this, so a gap alone never
     * starts a run. Example: valid rows 0 to 8 with 16384 only on row 5 give starts at rows 0 and
     * 5.
     */
    private void computeRuns() {
        // Clearing first is needed because the loops below only set starts, and they assign
        // runStartRows only when a start is found.
        for (int c = 0; c < 9; ++c) {
            for (int r = 0; r < 9; ++r) {
                this.runStarts[c][r] = false;
                this.runStartRows[c][r] = 0;
            }
        }
        for (int c = 0; c < 9; ++c) {
            boolean inRun = false;
            for (int r = 0; r < 9; ++r) {
                if (this.isValidCell(c, r)) {
                    if (!inRun) {
                        if (!this.hasFlags(c, r, 32768)) {
                            this.runStarts[c][r] = true;
                        }
                    }
                    else if (this.hasFlags(c, r, 16384)) {
                        this.runStarts[c][r] = true;
                    }
                    // Set after the first valid cell whether or not it became a start, so the
                    // 32768 check applies to that cell alone.
                    inRun = true;
                }
            }
        }
        // runStartRows[c][r] holds the row of the nearest run start at or above the cell. With
        // starts at rows 2 and 6, rows 2 to 5 get 2 and rows 6 to 8 get 6. Cells with no start at
        // or above them keep 0, the same as a start at row 0.
        for (int c = 0; c < 9; ++c) {
            for (int r = 0; r < 9; ++r) {
                for (int i = r; i >= 0; --i) {
                    if (this.isRunStart(c, i)) {
                        this.runStartRows[c][r] = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Collects valid cells with flag 4096 column by column, top row first, and wraps them in a
     * CoordPool only when at least one exists.
     */
    private void buildIceCells() {
        final Array<Coord> list = new Array<Coord>();
        for (int c = 0; c < 9; ++c) {
            for (int r = 0; r < 9; ++r) {
                if (this.isValidCell(c, r) && this.hasFlags(c, r, 4096)) {
                    list.add(new Coord(c, r));
                }
            }
        }
        if (list.size > 0) {
            this.iceCells = new CoordPool(list);
        }
    }

    /**
     * Reads a level shipped with the app; it returns null and logs when the file is missing or its
     * JSON cannot be parsed.
     */
    public static Level loadBundled(final String path) {
        return readLevel(Gdx.files.internal(path));
    }

    /**
     * libGDX Json creates the Level through its no-argument constructor and then calls read(Json,
     * JsonValue), so constructor defaults remain for anything read leaves alone. The derived
     * tables are not rebuilt here; that needs recompute.
     */
    private static Level readLevel(final FileHandle fileHandle) {
        final Json json = new Json();
        if (fileHandle.exists()) {
            try {
                return json.fromJson(Level.class, fileHandle.readString());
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
     * Needs computeRuns first, since it asks isRunStart. Only rows above the last row get a hint,
     * and invalid cells get one too. Example: a column with valid rows 0, 1 and 3 and no start at
     * row 3 gives row 0 a hint to row 1, rows 1 and 2 a hint to row 3, and row 3 none.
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
                // rTo is at least r + 1 whenever a cell was found, so 0 here means there was no
                // valid cell below or the one below starts a run.
                if (rTo > 0 && rTo < this.rows) {
                    this.hints[c][r] = new Coord(c, rTo);
                }
            }
        }
    }

    /**
     * Reads from external storage under candylevels, with the file name made of levelname_
     * followed by name; failure yields null, as in loadBundled.
     */
    public static Level loadNamed(final String name) {
        return readLevel(Gdx.files.external("/candylevels/levelname_" + name));
    }

    /**
     * Sets all 81 cells to 1, playable with no other flags, including cells outside the current
     * size.
     */
    private void fillBoard() {
        for (int c = 0; c < 9; ++c) {
            for (int r = 0; r < 9; ++r) {
                this.board[c][r] = 1;
            }
        }
    }

    // counts, for every cell, the free cells that follow it along each axis
    private void computeRunLengths(final boolean[][] blocked, final int[][] runsRight, final int[][] runsDown) {
        // runsDown[c][r] counts along the row index and runsRight[x][y] along the column index. Only
        // cells holding false count, so in generatePieces these are striped cells not yet covered.
        // Example: if rows 5 to 8 of a column hold false, runsDown there reads 4, 3, 2, 1, and row 4
        // reads 0 when it holds true.
        for (int c = 8; c >= 0; --c) {
            for (int r = 8; r >= 0; --r) {
                // A cell counts 1 when not blocked; from row 7 upward it adds the count below, and
                // a blocked cell resets to 0.
                int j = ((!blocked[c][r]) ? 1 : 0);
                if (r < 8) {
                    j = ((j > 0) ? (runsDown[c][r + 1] + 1) : 0);
                }
                runsDown[c][r] = j;
            }
        }
        // The same recurrence with the indexes swapped. Example: if only x 6, 7 and 8 are free at
        // some y, runsRight there reads 3, 2 and 1.
        for (int c = 8; c >= 0; --c) {
            for (int r = 8; r >= 0; --r) {
                int j = ((!blocked[r][c]) ? 1 : 0);
                if (r < 8) {
                    j = ((j > 0) ? (runsRight[r + 1][c] + 1) : 0);
                }
                runsRight[r][c] = j;
            }
        }
    }

    public long getRandomSeed() {
        return this.randomSeed;
    }

    /**
     * Returns 9 when the cell carries bit 0x1000000 or 0x2000000, and 0 otherwise, off the board
     * included; these are the two bits updateSpecialFlag looks for.
     */
    public int getCellBonus(final int column, final int row) {
        if (this.inBounds(column, row)) {
            final int cell = this.board[column][row];
            if ((cell & 0x1000000) != 0x0) {
                return 9;
            }
            if ((cell & 0x2000000) != 0x0) {
                return 9;
            }
        }
        return 0;
    }

    /**
     * The goal mode GameTarget starts with: bit 4 when the level has collect goals, bit 2 when any
     * special candy remains, bit 1 only when neither. Collect goals with specials give 6.
     */
    public int getGoalMode() {
        int mode = 0;
        if (this.hasCollectGoals()) {
            mode |= 0x4;
        }
        if (!this.hasNoSpecialCandies()) {
            mode |= 0x2;
        }
        if (mode == 0) {
            mode |= 0x1;
        }
        return mode;
    }

    public int[] getTargets() {
        return this.targets;
    }

    public TutorialSequence getTutorial() {
        return this.tutorial;
    }

    /**
     * No bounds check: both indexes must be 0..9, the range of the table computeNeighborMasks
     * fills.
     */
    public int getNeighborMask(final int column, final int row) {
        return this.neighborMasks[column][row];
    }

    /**
     * True when any of the four candy bits is set; false off the board.
     */
    public boolean hasCandy(final int column, final int row) {
        return this.hasAnyFlag(column, row, Level.candyFlags);
    }

    /**
     * True for bit 16 or bit 1048576.
     */
    public boolean isTarget(final int column, final int row) {
        return this.hasAnyFlag(column, row, Level.targetFlags);
    }

    public boolean hasCollectGoals() {
        return this.progress.hasAnyTarget();
    }

    /**
     * Both return false when no pool exists; otherwise the answer comes from the CoordPool built
     * by buildIceCells.
     */
    public boolean isIceCell(final int column, final int row) {
        return this.iceCells != null && this.iceCells.hasCoord(column, row);
    }

    public boolean isIceBreakable(final int column, final int row) {
        return this.iceCells != null && this.iceCells.hasActiveCoord(column, row);
    }

    /**
     * Uses the clamped size, so on a level with 4 columns, columns 4 to 8 are out of bounds.
     */
    public boolean inBounds(final int column, final int row) {
        return column >= 0 && row >= 0 && column < this.getColumns() && row < this.getRows();
    }

    /**
     * Rebuilds every derived table from the board. computeRuns must run before buildHints, which
     * reads run starts; the other steps only read the board. Call it after changing cells through
     * addFlags, clearFlags or getBoard, so that hints, masks and summaries match.
     */
    public void recompute() {
        this.computeRuns();
        this.computeNeighborMasks();
        this.buildIceCells();
        this.buildHints();
        this.updateFeatureMask();
        this.updateSpecialFlag();
    }

    /**
     * Bit 1 marks a playable cell; outside the current size the answer is false whatever the array
     * holds.
     */
    public boolean isValidCell(final int column, final int row) {
        return this.inBounds(column, row) && (this.board[column][row] & 0x1) != 0x0;
    }

    /**
     * Playable and without any candy bit; gives the same result as isFreeCell, computed with
     * direct bit tests.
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

    public boolean isFreeCell(final int column, final int row) {
        return this.isValidCell(column, row) && !this.hasCandy(column, row);
    }

    /**
     * Looks only at bits 0x200000 and 0x400000, not at the row and column special bits 2 and 4;
     * generatePieces treats these cells as the open area for pieces.
     */
    public boolean isStriped(final int column, final int row) {
        final boolean inBounds = this.inBounds(column, row);
        boolean striped = false;
        if (inBounds) {
            final int cell = this.board[column][row];
            if ((cell & 0x200000) != 0x0 || (cell & 0x400000) != 0x0) {
                striped = true;
            }
        }
        return striped;
    }

    /**
     * Playable, with no bit 8, no target bit (16 or 1048576) and no candy bit.
     */
    public boolean isNormalCell(final int column, final int row) {
        return this.isValidCell(column, row) && !this.hasFlags(column, row, 8) && !this.isTarget(column, row) && !this.hasCandy(column, row);
    }

    /**
     * Needs bit 0x800000 together with at least one of the two stripe bits that isStriped checks.
     */
    public boolean isDoubleBomb(final int column, final int row) {
        final boolean inBounds = this.inBounds(column, row);
        boolean doubleBomb = false;
        if (inBounds) {
            final int cell = this.board[column][row];
            if ((cell & 0x800000) != 0x0 && ((cell & 0x200000) != 0x0 || (cell & 0x400000) != 0x0)) {
                doubleBomb = true;
            }
        }
        return doubleBomb;
    }

    /**
     * True only when every bit of flags is set; false off the board.
     */
    public boolean hasFlags(final int column, final int row, final int flags) {
        return this.inBounds(column, row) && (this.board[column][row] & flags) == flags;
    }

    /**
     * Each mask must match all of its bits; null flags or an off-board cell give false. With the
     * single-bit tables used here this is an any-bit test.
     */
    public boolean hasAnyFlag(final int column, final int row, final int[] flags) {
        boolean found = false;
        if (flags != null && this.inBounds(column, row)) {
            for (int i = 0; i < flags.length; ++i) {
                if ((this.board[column][row] & flags[i]) == flags[i]) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Scans only within the current size and stops at the first valid cell carrying any
     * specialFlags bit.
     */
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
     * Fills counts with per-index counts of special flags on valid cells; the array needs at least
     * specialFlags.length entries. A column special also counts as a row special, and a color
     * special as a wrap special, unless the same cell already carries that one. Returns true only
     * when no special flag is found.
     */
    public boolean countSpecials(final int[] counts) {
        boolean none = true;
        boolean hasRow = false;
        boolean hasWrap = false;
        for (int i = 0; i < counts.length; ++i) {
            counts[i] = 0;
        }
        for (int column = 0; column < this.columns; ++column) {
            for (int row = 0; row < this.rows; ++row) {
                if (this.isValidCell(column, row)) {
                    // Reset for each cell, so the fold-in is skipped only when this same cell has
                    // the row or wrap bit.
                    hasRow = false;
                    hasWrap = false;
                    // k rises, so row index 0 is checked before column index 1, and wrap 3 before
                    // color 5; that order lets hasRow and hasWrap catch a cell carrying both.
                    // Example: a cell with bits 2 and 4 gives counts[0]=1 and counts[1]=1, and bit
                    // 4 alone gives the same.
                    for (int k = 0; k < Level.specialFlags.length; ++k) {
                        if (this.hasFlags(column, row, Level.specialFlags[k])) {
                            ++counts[k];
                            if (k == Level.rowSpecialIndex) {
                                hasRow = true;
                                none = false;
                            }
                            else if (k == Level.wrapSpecialIndex) {
                                hasWrap = true;
                                none = false;
                            }
                            else {
                                if (k == Level.columnSpecialIndex) {
                                    if (!hasRow) {
                                        ++counts[Level.rowSpecialIndex];
                                    }
                                }
                                else if (k == Level.colorSpecialIndex && !hasWrap) {
                                    ++counts[Level.wrapSpecialIndex];
                                }
                                none = false;
                            }
                        }
                    }
                }
            }
        }
        return none;
    }

    public boolean isRunStart(final int column, final int row) {
        return this.inBounds(column, row) && this.runStarts[column][row];
    }

    public boolean getSpecialCellsPresent() {
        return this.specialCellsPresent;
    }

    /**
     * Copies size, settings, targets, collect goals and board from level, then calls recompute.
     * Pieces are copied into new Region objects, but the tutorial reference is shared. A null
     * level leaves this one unchanged.
     */
    public void copyFrom(final Level level) {
        if (level != null) {
            this.setColumns(level.getColumns());
            this.setRows(level.getRows());
            this.setCellTypes(level.getCellTypes());
            this.setMaxMoves(level.getMaxMoves());
            this.setRandomSeed(level.getRandomSeed());
            this.setTutorial(level.getTutorial());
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
            // Copies all 9 entries of each of the 9 columns, not just the playable part.
            for (int k = 0; k < 9; ++k) {
                System.arraycopy(level.board[k], 0, this.board[k], 0, level.board[k].length);
            }
            this.recompute();
        }
    }

    /**
     * Each corner (i, j) sits between cells (i-1, j-1), (i, j-1), (i, j) and (i-1, j), whose
     * emptiness sets bits 8, 4, 2 and 1. Off-board cells count as not empty, so on a full 9 by 9
     * board corner (0, 0) can only get bit 2 and corner (9, 9) only bit 8.
     */
    public void computeNeighborMasks() {
        for (int i = 0; i < 10; ++i) {
            for (int j = 0; j < 10; ++j) {
                int mask = 0;
                final int prevColumn = i - 1;
                final int prevRow = j - 1;
                if (this.isEmptyCell(prevColumn, prevRow)) {
                    mask |= 0x8;
                }
                if (this.isEmptyCell(i, prevRow)) {
                    mask |= 0x4;
                }
                if (this.isEmptyCell(i, j)) {
                    mask |= 0x2;
                }
                if (this.isEmptyCell(prevColumn, j)) {
                    mask |= 0x1;
                }
                this.neighborMasks[i][j] = mask;
                // solid is 9 by 9, so the extra tenth row and column of corners is skipped.
                if (i < 9 && j < 9) {
                    this.solid[i][j] = this.isEmptyCell(i, j);
                }
            }
        }
    }

    /**
     * A valid piece counts as uncovered when no cell in its rectangle is striped. Each such piece
     * is reported to clearListener with its rectangle and the board size, steps baseScreen with 6,
     * and has its slot set to null; either receiver may be null. Returns true when at least one
     * piece was removed.
     */
    public boolean removeUncoveredPieces(final BaseScreen baseScreen, final ClearListener clearListener) {
        boolean removed = false;
        if (this.pieces != null) {
            for (int i = 0; i < this.pieces.length; ++i) {
                if (this.pieces[i] != null) {
                    if (this.pieces[i].isValid()) {
                        boolean uncovered = true;
                        final Region region = this.pieces[i];
                        for (int j = 0; j < this.pieces[i].width; ++j) {
                            for (int k = 0; k < this.pieces[i].height; ++k) {
                                if (this.isStriped(region.x + j, region.y + k)) {
                                    uncovered = false;
                                    break;
                                }
                            }
                        }
                        if (uncovered) {
                            if (clearListener != null) {
                                clearListener.onRegionCleared(this.pieces[i].x, this.pieces[i].y, this.pieces[i].width, this.pieces[i].height, this.getColumns(), this.getRows());
                            }
                            if (baseScreen != null) {
                                baseScreen.onStep(6);
                            }
                            this.pieces[i] = null;
                            removed = true;
                        }
                    }
                }
            }
        }
        return removed;
    }

    /**
     * Zeroes all 81 cells, which leaves no playable cell, and resets the seed; size, targets and
     * derived tables stay as they were.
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
     * Covers the whole 9 by 9 array, outside the playable size too, and skips cells of 0 or below.
     * Starting from 1 means an empty board still yields 1.
     */
    public void updateFeatureMask() {
        int mask = 1;
        for (int i = 0; i < this.board.length; ++i) {
            for (int j = 0; j < this.board[i].length; ++j) {
                if (this.board[i][j] > 0) {
                    for (int k = 0; k < Level.allPieceFlags.length; ++k) {
                        if ((mask & Level.allPieceFlags[k]) == 0x0 && (this.board[i][j] & Level.allPieceFlags[k]) != 0x0) {
                            mask |= Level.allPieceFlags[k];
                        }
                    }
                }
            }
        }
        this.setFeatureMask(mask);
    }

    /**
     * Does nothing when there is no pool.
     */
    public void breakIce(final int count) {
        if (this.iceCells != null) {
            this.iceCells.reduceTo(count);
        }
    }

    /**
     * Stops at the first cell with either bit; the inner break only leaves the inner loop, hence
     * the second check.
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
     * Field order here must match read(DataInputStream) exactly. The board goes row by row, so the
     * 81 ints are board[0][0], board[1][0] up to board[8][0], then row 1.
     */
    @Override
    public void write(final DataOutputStream dataOutputStream) throws IOException {
        // Format version 4 leads the stream; read(DataInputStream) skips it.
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
        // Next come targets, collect goals and pieces through the SaveUtils helpers, then the
        // seed, then a presence flag telling the reader whether tutorial data follows.
        SaveUtils.writeInts(this.targets, dataOutputStream);
        this.progress.write(dataOutputStream);
        SaveUtils.writeTiles(this.pieces, dataOutputStream);
        dataOutputStream.writeLong(this.getRandomSeed());
        final boolean hasTutorial = this.getTutorial() != null;
        dataOutputStream.writeBoolean(hasTutorial);
        if (hasTutorial) {
            this.getTutorial().write(dataOutputStream);
        }
    }

    /**
     * Clears the given bits on one cell; off the board nothing changes. The derived tables are not
     * updated.
     */
    public void clearFlags(final int column, final int row, final int flags, final ChangeObserver changeObserver) {
        if (this.inBounds(column, row)) {
            this.board[column][row] &= ~flags;
        }
    }

    /**
     * Counts the slots that are non-null and valid; 0 when there are no pieces.
     */
    public int countPieces() {
        if (this.pieces == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < this.pieces.length; ++i) {
            if (this.pieces[i] != null && this.pieces[i].isValid()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * ORs bits into one cell when it is on the board; the derived tables see the change only after
     * recompute.
     */
    public void addFlags(final int column, final int row, final int flags) {
        if (this.inBounds(column, row)) {
            this.board[column][row] |= flags;
        }
    }

    /**
     * Clamps to 4..9. Every call resets the whole board to 1, so board contents must be written
     * after the dimensions, as read(DataInputStream) and copyFrom do.
     */
    public void setColumns(final int columns) {
        this.columns = columns;
        if (columns >= 4) {
            if (columns > 9) {
                this.columns = 9;
            }
        }
        else {
            this.columns = 4;
        }
        this.fillBoard();
    }

    /**
     * Places rectangular pieces over striped cells, using collect-goal targets 29, 28 and 27 as
     * the counts of 3 by 6, 2 by 4 and 1 by 2 pieces. Pieces never overlap and never leave the
     * striped area. When no spot fits, placement for that size stops and its remaining slots stay
     * null. At the end the collect goals receive the number actually placed.
     */
    public void generatePieces() {
        if (this.progress == null) {
            return;
        }
        final int[] targets = this.progress.getTargets();
        // Index 29 must exist, so a list of fewer than 31 targets means no pieces.
        if (targets == null || 30 >= targets.length) {
            return;
        }
        // Example: targets 29, 28 and 27 holding 1, 2 and 0 give three slots, one for a 3 by 6
        // piece and two for 2 by 4 pieces, each in either orientation.
        final int[] perSize = { targets[29], targets[28], targets[27] };
        int total = 0;
        for (int i = 0; i < perSize.length; ++i) {
            total += perSize[i];
        }
        if (total == 0) {
            return;
        }
        this.pieces = new Region[total];
        // Only striped cells start open, and each placed piece then blocks its own cells.
        final boolean[][] blocked = new boolean[9][9];
        for (int j = 0; j < 9; ++j) {
            for (int k = 0; k < 9; ++k) {
                blocked[j][k] = !this.isStriped(j, k);
            }
        }
        final Random random = new Random(System.currentTimeMillis());
        // Each cell yields at most one start per orientation, so 81 entries always suffice.
        final int[][] uprightStarts = new int[81][2];
        final int[][] lyingStarts = new int[81][2];
        final int[][] uprightBombStarts = new int[81][2];
        final int[][] lyingBombStarts = new int[81][2];
        final int[][] runsRight = new int[9][9];
        final int[][] runsDown = new int[9][9];
        this.computeRunLengths(blocked, runsRight, runsDown);
        int placed = 0;
        for (int l = 0; l < 3; ++l) {
            int longSide = 6;
            int shortSide = 3;
            switch (l) {
                case 0: {
                    longSide = 6;
                    shortSide = 3;
                    break;
                }
                case 1: {
                    longSide = 4;
                    shortSide = 2;
                    break;
                }
                case 2: {
                    longSide = 2;
                    shortSide = 1;
                    break;
                }
            }
            // Candidate starts are collected again for each piece, because the previous piece
            // changed the run lengths.
            for (int remaining = perSize[l]; remaining > 0; --remaining) {
                int uprightCount = 0;
                int lyingCount = 0;
                int uprightBombCount = 0;
                int lyingBombCount = 0;
                for (int column = 0; column < 9; ++column) {
                    for (int row = 0; row < 9; ++row) {
                        for (int orientation = 0; orientation < 2; ++orientation) {
                            int width;
                            int height;
                            if (orientation == 0) {
                                width = shortSide;
                                height = longSide;
                            }
                            else {
                                width = longSide;
                                height = shortSide;
                            }
                            boolean fits = true;
                            // Example for an upright 3 by 6 piece at (0, 0): it fits when runsDown
                            // at columns 0, 1 and 2 of row 0 are all at least 6, and runsRight at
                            // rows 0 to 5 of column 0 are all at least 3.
                            if (column + width > 9 || row + height > 9) {
                                fits = false;
                            }
                            if (fits) {
                                for (int dx = 0; dx < width; ++dx) {
                                    if (height > runsDown[column + dx][row]) {
                                        fits = false;
                                        break;
                                    }
                                }
                            }
                            if (fits) {
                                for (int dy = 0; dy < height; ++dy) {
                                    if (width > runsRight[column][row + dy]) {
                                        fits = false;
                                        break;
                                    }
                                }
                            }
                            if (fits) {
                                if (orientation == 0) {
                                    final int[] start = uprightStarts[uprightCount];
                                    start[0] = column;
                                    start[1] = row;
                                    ++uprightCount;
                                    // Starts whose top-left cell is a double bomb are also listed
                                    // separately, and the pick below prefers them whenever any
                                    // exist.
                                    if (this.isDoubleBomb(column, row)) {
                                        final int[] bombStart = uprightBombStarts[uprightBombCount];
                                        bombStart[0] = column;
                                        bombStart[1] = row;
                                        ++uprightBombCount;
                                    }
                                }
                                else {
                                    final int[] start = lyingStarts[lyingCount];
                                    start[0] = column;
                                    start[1] = row;
                                    ++lyingCount;
                                    if (this.isDoubleBomb(column, row)) {
                                        final int[] bombStart = lyingBombStarts[lyingBombCount];
                                        bombStart[0] = column;
                                        bombStart[1] = row;
                                        ++lyingBombCount;
                                    }
                                }
                            }
                        }
                    }
                }
                final int startCount = uprightCount + lyingCount;
                if (startCount == 0) {
                    break;
                }
                int column = 0;
                int row = 0;
                int pieceWidth = 0;
                int pieceHeight;
                // pieceHeight first holds the number of double-bomb starts and is then overwritten
                // with the real height in either branch; when that number is 0 the pick is uniform
                // over all starts.
                if ((pieceHeight = uprightBombCount + lyingBombCount) > 0) {
                    final int pick = random.nextInt(pieceHeight);
                    if (pick < uprightBombCount) {
                        final int[] start = uprightBombStarts[pick];
                        column = start[0];
                        row = start[1];
                        pieceWidth = shortSide;
                        pieceHeight = longSide;
                    }
                    else {
                        final int[] start = lyingBombStarts[pick - uprightBombCount];
                        column = start[0];
                        row = start[1];
                        pieceWidth = longSide;
                        pieceHeight = shortSide;
                    }
                }
                else {
                    final int pick = random.nextInt(startCount);
                    if (pick < uprightCount) {
                        final int[] start = uprightStarts[pick];
                        column = start[0];
                        row = start[1];
                        pieceWidth = shortSide;
                        pieceHeight = longSide;
                    }
                    else {
                        final int[] start = lyingStarts[pick - uprightCount];
                        column = start[0];
                        row = start[1];
                        pieceWidth = longSide;
                        pieceHeight = shortSide;
                    }
                }
                // placed only rises, so slots fill from 0 and any slots left after a failed size
                // end up at the end of the array.
                this.pieces[placed++] = new Region(column, row, pieceWidth, pieceHeight);
                for (int dx = 0; dx < pieceWidth; ++dx) {
                    for (int dy = 0; dy < pieceHeight; ++dy) {
                        blocked[column + dx][row + dy] = true;
                    }
                }
                // Run lengths must be refreshed before the next search, or the next piece could
                // overlap this one.
                this.computeRunLengths(blocked, runsRight, runsDown);
                // the next piece of this size starts from the orientation just placed
                shortSide = pieceWidth;
                longSide = pieceHeight;
            }
        }
        // countPieces counts the non-null valid slots, which are the pieces that found room.
        this.progress.setSpecialTarget(this.countPieces());
    }

    /**
     * Applies the same 4..9 clamp and full board refill as setColumns.
     */
    public void setRows(final int rows) {
        this.rows = rows;
        if (rows >= 4) {
            if (rows > 9) {
                this.rows = 9;
            }
        }
        else {
            this.rows = 4;
        }
        this.fillBoard();
    }

    /**
     * No bounds check; both indexes must be 0..8.
     */
    public boolean isSolid(final int column, final int row) {
        return this.solid[column][row];
    }

    public void setFeatureMask(final int featureMask) {
        this.featureMask = featureMask;
    }

    /**
     * Returns the live array; writes through it leave the derived tables stale until recompute.
     */
    public int[][] getBoard() {
        return this.board;
    }

    public void setMaxMoves(final int maxMoves) {
        this.maxMoves = maxMoves;
    }

    /**
     * Returns the first candy bit set on a valid cell, in the order 256, 512, 1024, 2048, or 0
     * when there is none.
     */
    public int getCellType(final int column, final int row) {
        if (this.isValidCell(column, row)) {
            for (int i = 0; i < Level.candyFlags.length; ++i) {
                if (this.hasFlags(column, row, Level.candyFlags[i])) {
                    return Level.candyFlags[i];
                }
            }
        }
        return 0;
    }

    /**
     * Clamps to 4..6; unlike the size setters it leaves the board alone.
     */
    public void setCellTypes(final int cellTypes) {
        this.cellTypes = cellTypes;
        if (cellTypes < 4) {
            this.cellTypes = 4;
        }
        else if (cellTypes > 6) {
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
     * Bits are tested in the order 0x10000, 0x20000, 0x40000, 0x80000 and the first hit decides,
     * so a cell with 0x10000 and 0x40000 gives 2.
     */
    public int getBonusKind(final int column, final int row) {
        if (this.inBounds(column, row)) {
            final int cell = this.board[column][row];
            if ((cell & 0x10000) != 0x0) {
                return 2;
            }
            if ((cell & 0x20000) != 0x0) {
                return 1;
            }
            if ((cell & 0x40000) != 0x0) {
                return 6;
            }
            if ((cell & 0x80000) != 0x0) {
                return 5;
            }
        }
        return 0;
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public void setTargetAt(final int value, final int index) {
        if (index >= 0 && index < this.targets.length) {
            this.targets[index] = value;
        }
    }

    /**
     * Starts at 1 and ORs in every specialFlags bit on a valid cell within the size. A column
     * special bit 4 also sets row bit 2, and color bit 0x100000 also sets wrap bit 0x10, as
     * countSpecials does. Example: a board whose only special is a color one gives 1 | 0x10 |
     * 0x100000.
     */
    public int getSpecialMask() {
        int mask = 1;
        for (int i = 0; i < this.columns; ++i) {
            for (int j = 0; j < this.rows; ++j) {
                if (this.isValidCell(i, j)) {
                    for (int k = 0; k < Level.specialFlags.length; ++k) {
                        if (this.hasFlags(i, j, Level.specialFlags[k])) {
                            mask |= Level.specialFlags[k];
                        }
                    }
                }
            }
        }
        if ((mask & 0x4) != 0x0) {
            mask |= 0x2;
        }
        if ((mask & 0x100000) != 0x0) {
            mask |= 0x10;
        }
        return mask;
    }

    public void setTutorial(final TutorialSequence tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void read(final Json json, final JsonValue jsonValue) {
        final int version = json.readValue("version", Integer.class, jsonValue);
        if (version >= 1) {
            this.columns = json.readValue("boardColumn", Integer.class, jsonValue);
            this.rows = json.readValue("boardRow", Integer.class, jsonValue);
            this.cellTypes = json.readValue("numCellTypes", Integer.class, jsonValue);
            this.maxMoves = json.readValue("maxMoves", Integer.class, jsonValue);
            for (int i = 0; i < 9; ++i) {
                for (int j = 0; j < 9; ++j) {
                    // Key board[j][i] means column j, row i, the same naming write(Json) uses.
                    this.board[j][i] = json.readValue("board[" + j + "][" + i + "]", Integer.class, jsonValue);
                }
            }
            for (int k = 0; k < 3; ++k) {
                final Integer target = json.readValue("target[" + k + "]", Integer.class, jsonValue);
                // Missing target entries keep their current values.
                if (target != null) {
                    this.targets[k] = target;
                }
            }
            this.progress.setVersion(version);
            this.progress.read(json, jsonValue);
            final Long seed = json.readValue("rand", Long.class, jsonValue);
            // A missing seed becomes 0.
            this.setRandomSeed((seed != null) ? seed : 0L);
            Array steps = null;
            Integer step;
            int index;
            // Tutorial steps are read from tut[0] upward until a key is missing or a value is 0 or
            // below; with no steps the tutorial is cleared.
            for (index = 0; null != (step = json.readValue("tut[" + index + "]", Integer.class, jsonValue)) && step > 0; ++index) {
                if (steps == null) {
                    steps = new Array();
                }
                steps.add(step);
            }
            if (steps != null) {
                final int[] values = new int[steps.size];
                for (int l = 0; l < values.length; ++l) {
                    values[l] = (Integer) steps.get(l);
                }
                this.setTutorial(new TutorialSequence(values));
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
     * A limit below 1 is logged and replaced with 30.
     */
    public void validateMoves() {
        if (this.getMaxMoves() < 1) {
            SaveUtils.log("moves invalid");
            this.setMaxMoves(30);
        }
    }

    /**
     * Live array, rebuilt by computeRuns.
     */
    public int[][] getRunStartRows() {
        return this.runStartRows;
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
        // read(Json, JsonValue) reads fields only when this version is at least 1, which 4
        // satisfies.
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
        // The collect goals are given the version before they write their own fields.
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
     * Reads the layout written by write(DataOutputStream). The leading version int is read and
     * discarded.
     */
    @Override
    public void read(final DataInputStream dataInputStream) throws IOException {
        // clearBoard also resets the seed, which is read again near the end of the stream.
        this.clearBoard();
        // format version, not used
        dataInputStream.readInt();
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
        // The piece array is replaced by whatever readTiles returns.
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
     * Null off the board or where buildHints set none; hints reflect the board as of the last
     * recompute.
     */
    public Coord getHint(final int column, final int row) {
        if (this.inBounds(column, row)) {
            return this.hints[column][row];
        }
        return null;
    }

    static {
        // allPieceFlags is candyFlags, then stripeFlags, then the special bits 8, 16, 8192 and
        // 1048576 not already among the stripes; bombFlags holds those same four special bits, and
        // targetFlags holds two of them.
        stripeFlags = new int[] { 2, 4, 2097152, 4194304 };
        candyFlags = new int[] { 256, 512, 1024, 2048 };
        // These indexes pick bits 2, 4, 16 and 1048576 out of specialFlags.
        rowSpecialIndex = 0;
        columnSpecialIndex = 1;
        wrapSpecialIndex = 3;
        colorSpecialIndex = 5;
        specialFlags = new int[] { 2, 4, 8, 16, 8192, 1048576 };
        allPieceFlags = new int[] { 256, 512, 1024, 2048, 2, 4, 2097152, 4194304, 8, 16, 8192, 1048576 };
        bombFlags = new int[] { 8, 16, 1048576, 8192 };
        targetFlags = new int[] { 16, 1048576 };
        Level.obstacleFlags = new int[] { 65536, 131072, 262144, 524288 };
        Level.iceFlags = new int[] { 16777216, 33554432 };
    }
}
