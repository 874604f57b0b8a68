/*
 * Runs the board side of a match-three game: it fills the tile grid, finds possible swaps and
 * ready matches, resolves them with their chain reactions, lets tiles fall and refill, moves
 * spiders, and saves or restores everything. startLevel, loadLevel or read set rows, cols and the
 * two Level copies, and refillBoard then draws tiles until no match is ready and collectSwappable
 * finds a swap. A move goes through findMatchGroups and then applyMatches, which calls
 * resetBoardState before handing each group to processTile or processTilePair. Those recurse
 * through the strike, crush and explode helpers, share the visited set so each cell resolves once,
 * and send effects to BoardEffects and events to the optional LevelRenderer. cascadeTiles then
 * settles the board, updateSpiders shifts flag 8192 between cells, and write and read keep one
 * field order; setEffectsAndListener must run before any resolve.
 */
package game.board;

import app.game.SaveUtils;
import app.game.Saveable;
import app.ui.dialog.BaseScreen;
import com.badlogic.gdx.utils.Array;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import scene.BoardEffects;

/**
 * Holds the 9 by 9 tile grid and runs matching, chain reactions, gravity and refill against the
 * working Level. Tiles are indexed tiles[x][y], with x below cols and y below rows, and y grows in
 * the direction tiles fall. Groups and Coords returned by the match queries come from
 * shared pools and are overwritten by the next query.
 */
public class GameBoard implements TileMap, Saveable {
    @Override
    public int[][] getRunStartRows() {
        // Delegates to the working level; the null guard returns null instead of throwing.
        if (state != null) {
            return state.getRunStartRows();
        }
        return null;
    }

    /**
     * Shared by every GameBoard, not kept per instance. nextStamp hands out its values in
     * increasing order as tile ranks, so a higher rank means a tile stamped later; write saves it,
     * read restores it and resetCounter sets it back to 0.
     */
    private static int stampCounter;

    /**
     * Each finder is built on first use, in processTilePair or updateSpiders, and then kept for
     * the life of the board.
     */
    private SpiderMoveFinder spiderMoveFinder;
    private TargetFinder targetFinder;
    private StrikeDirectionFinder strikeDirectionFinder;

    /**
     * Optional: notifyListener and every direct call below check it for null, so a board without a
     * renderer still resolves matches.
     */
    private LevelRenderer listener;

    /**
     * rows and cols set how much of the 9 by 9 arrays is in use; startLevel and read set them from
     * the level or the stream.
     */
    private int rows;
    private int cols;
    /**
     * Upper bound of the types drawn by randomTypeAvoiding, which draws from 1 to tileTypes
     * inclusive.
     */
    private int tileTypes;
    private int points;
    private int bonus;
    /**
     * Counts every randomInRange call since the last seedRandom, rejected draws included; write
     * saves it.
     */
    private int randomCalls;
    /**
     * Number of draws seedRandom replays after seeding. startLevel sets it to 0, read loads the
     * count that write saved, and seedRandom counts it back down to 0.
     */
    private int remainingShuffles;
    private Random random;

    /**
     * Used without a null check by addEffect, markTile, queueAnimation and resetBoardState, so
     * setEffectsAndListener must run before any resolve.
     */
    private BoardEffects effects;
    /**
     * Rebuilt by each collectEdges call; its entries are the fixed MoveBase objects from hEdges
     * and vEdges, so the same edge object comes back on every scan.
     */
    private MoveBase[] swapEdges;
    private Match[][] tiles;
    /**
     * Per column, the largest y that is marked and holds no candy, or -1 if there is none; filled
     * by updateTopRows scanning from the last row toward row 0.
     */
    private int[] columnTops;

    /**
     * savedState keeps the level as loaded and state is the working copy that play changes;
     * loadLevel and restartLevel copy savedState back into state.
     */
    private Level savedState;
    private Level state;
    private GameTarget target;

    /**
     * Reused by collectSwappable, so its contents change on the next call.
     */
    private Array swappable;
    private MatchList matchList;
    /**
     * Cells already resolved in the current resolve; processTilePair checks and fills it, and
     * resetBoardState clears it.
     */
    private CoordSet visited;
    private CoordSet singleGroup;
    /**
     * verticalGroups is indexed [column][row] and also holds the one-cell groups of the singleCell
     * scan; horizontalGroups is indexed [row][column] in findMatchGroups. Each run start owns its
     * own CoordSet, so one scan can return many groups at once.
     */
    private CoordSet[][] verticalGroups;
    private CoordSet[][] horizontalGroups;

    /**
     * hEdges[c][r] pairs cell (c, r) with (c, r + 1) in the same column; vEdges[r][c] pairs (c, r)
     * with (c + 1, r) in the same row.
     */
    private MoveBase[][] hEdges;
    private MoveBase[][] vEdges;
    private CoordSet tmpGroup;
    private CoordSet[] goalGroups;
    /**
     * Coords handed out in order by findMatchGroups and makePair, so a new query overwrites the
     * Coords of the previous result.
     */
    private Coord[] pointPool;
    /**
     * One entry per cell; updateSpiders records there the cells spiders moved into during a pass.
     */
    private Coord[] spiderPoints;

    private SpiderSprite[] spiders;

    public GameBoard() {
        // Every array is sized for the 9 by 9 maximum here; rows and cols later pick the part in
        // use, so a smaller level leaves the rest untouched.
        this.tiles = new Match[9][9];
        for (int col = 0; col < 9; ++col) {
            for (int row = 0; row < 9; ++row) {
                this.tiles[col][row] = new Match();
            }
        }
        this.columnTops = new int[9];
        this.savedState = new Level();
        this.state = new Level();
        this.target = new GameTarget();

        this.swappable = new Array();
        this.matchList = new MatchList();
        this.visited = new CoordSet();

        this.verticalGroups = new CoordSet[9][9];
        for (int col = 0; col < 9; ++col) {
            for (int row = 0; row < 9; ++row) {
                this.verticalGroups[col][row] = new CoordSet();
            }
        }

        this.singleGroup = new CoordSet();
        this.horizontalGroups = new CoordSet[9][9];

        for (int col = 0; col < 9; ++col) {
            for (int row = 0; row < 9; ++row) {
                this.horizontalGroups[col][row] = new CoordSet();
            }
        }

        // Eight per column because each edge joins a row with the next one, so the last row starts
        // none.
        this.hEdges = new MoveBase[9][8];

        for (int col = 0; col < 9; ++col) {
            for (int row = 0; row < 8; ++row) {
                this.hEdges[col][row] = new MoveBase(col, row, col, row + 1);
            }
        }

        this.vEdges = new MoveBase[9][8];

        // The outer loop is the row, so vEdges is stored [y][x], the reverse of hEdges.
        for (int y = 0; y < 9; ++y) {
            for (int x = 0; x < 8; ++x) {
                this.vEdges[y][x] = new MoveBase(x, y, x + 1, y);
            }
        }

        // One group per goal pair (column by row), so two pairs in one column stay apart.
        this.goalGroups = new CoordSet[81];

        for (int i = 0; i < 81; ++i) {
            this.goalGroups[i] = new CoordSet();
        }

        this.tmpGroup = new CoordSet();
        // A normal findMatchGroups scan draws at most 2 swap Coords, one per cell for horizontal
        // runs, one per cell for vertical runs and one per cell above the last row for goal
        // groups: 2 + 81 + 81 + 72 = 236 on a full board, well below 1024.
        this.pointPool = new Coord[1024];

        for (int i = 0; i < this.pointPool.length; ++i) {
            this.pointPool[i] = new Coord();
        }

        this.spiderPoints = new Coord[81];
        for (int i = 0; i < this.spiderPoints.length; ++i) {
            this.spiderPoints[i] = new Coord();
        }

        // One sprite per cell, so every cell carrying flag 8192 can have its own sprite.
        this.spiders = new SpiderSprite[81];
        for (int i = 0; i < this.spiders.length; ++i) {
            this.spiders[i] = new SpiderSprite();
        }
    }

    /// =========================================================================
/// Tile Processing  —  core cascade engine
/// =========================================================================

    private void processTile(final Match match, final int x, final int y,
                             final int cascade, final int scoreKind, final boolean repeat,
                             final boolean scoring, final int type, final boolean special,
                             final int markType, final int sourceX, final int sourceY,
                             final boolean hitNeighbours, final boolean includeWrapped,
                             final boolean boosterOk) {
        // Single-tile form: no partner, so x2 and y2 are -1.
        this.processTilePair(match, x, y, cascade, null, -1, -1, scoreKind, repeat,
                scoring, type, special, markType, sourceX, sourceY, hitNeighbours,
                includeWrapped, boosterOk);
    }

    /**
     * Resolves one tile and, through the strike helpers, everything it sets off, recursively. The
     * visited set stops a cell from being resolved twice in one resolve; resetBoardState clears
     * it, so it must run before each new resolve. A partner whose tile also has a variant combines
     * through the matrix below; a variant on its own fires; otherwise the tile is just cleared. x2
     * and y2 of -1 mean there is no partner cell.
     */
    private void processTilePair(Match primary, final int x1, final int y1, final int cascade,
                                 Match partner, int x2, int y2, final int scoreKind,
                                 final boolean repeat, final boolean scoring, final int type,
                                 final boolean special, final int markType,
                                 final int sourceX, final int sourceY,
                                 final boolean hitNeighbours, final boolean includeWrapped,
                                 final boolean boosterOk) {

        /* ── Gate: early-exit conditions ─────────────────────────────── */
        if (primary.isColorBomb() && !repeat)
            return;
        // Variant tiles already cleared or locked are left alone; crushColor locks the tiles it
        // converts so strikes pass over them until it fires them itself. The color bomb gate above
        // lets a color bomb through only on a repeat call.
        if (primary.hasVariant() && primary.isCleared())
            return;
        if (primary.hasVariant() && primary.isLocked())
            return;

        final Coord step = new Coord(x1, y1);
        // boosted is true only when the caller allows boosters; removeTile then records the clear
        // as a boosted tile.
        final boolean boosted = boosterOk && primary.isBooster();

        /* ── Visited check ───────────────────────────────────────────── */
        if (this.visited.contains(step)) {
            // A cell met twice in one resolve fires nothing more; with includeWrapped it still has
            // its layers hit once more through clearTile.
            if (includeWrapped) {
                this.clearTile(x1, y1, primary, scoring, false, hitNeighbours, cascade);
            }
            return;
        }

        // Marked as visited before any strike runs, so a strike that sweeps back over this cell
        // stops at the check above instead of recursing again.
        this.visited.add(step);
        this.markTile(x1, y1, markType);

        // A pair of variant tiles skips clearTile here; both are removed with removeTile in the
        // combo branch instead.
        final boolean comboTile = partner != null && primary.hasVariant() && partner.hasVariant();

        if (!comboTile) {
            this.clearTile(x1, y1, primary, scoring, false, hitNeighbours, cascade);
        }

        // Stops for an empty tile, and for a booster when boosterOk is false, so a booster only
        // fires from callers that pass boosterOk.
        if (primary.isEmpty() || (primary.isBooster() && !boosterOk)) {
            return;
        }

        /* ── Combo swap ──────────────────────────────────────────────── */
        if (partner != null && primary.hasVariant() && partner.hasVariant()) {
            final int v1 = primary.getVariant();
            final int v2 = partner.getVariant();
            final int t1 = primary.getType();
            final int t2 = partner.getType();

            if (this.listener != null) {
                // Label 4 when both variants are 5, otherwise 3, drawn at the board centre: on 9
                // by 9 that is cell (4, 4).
                final int label = (v1 == 5 && v2 == 5) ? 4 : 3;
                this.listener.drawLabel(label, this.cols / 2, this.rows / 2, null);
            }

            // Both tiles are removed before any strike, which is why their types and variants were
            // read first; the strikes then find these two cells empty and only hit their layers.
            this.removeTile(primary, x1, y1, 0, scoring, false, false);
            this.removeTile(partner, x2, y2, 0, scoring, false, false);

            /* combo matrix */
            switch (v1) {

                // Variant 1 strikes columns and variant 2 rows, as in the single trigger below;
                // pairs with 5 or 6 use the crush, explode and three-wide helpers. Variants with
                // no case here strike nothing, but both tiles are still removed and animated.
                case 1: {
                    switch (v2) {
                        // Two variant 1 tiles in different columns strike both columns; in the
                        // same column the second strike runs along the partner's row instead, so
                        // the combo always covers two lines.
                        case 1:
                            this.strikeColumn(x1, y1, scoring, true, 0, false);
                            if (x1 != x2) {
                                this.strikeColumn(x2, y2, scoring, true, 0, false);
                            } else {
                                this.strikeRow(x2, y2, scoring, true, 0, false);
                            }
                            break;
                        case 2:
                            this.strikeColumn(x1, y1, scoring, true, 0, false);
                            this.strikeRow(x2, y2, scoring, true, 0, false);
                            break;
                        // The 1 and 5 pair crushes with the primary's type and variant; the
                        // mirrored 5 and 1 case below uses the partner's, so in both orders the
                        // non-5 tile's type and variant spread.
                        case 5:
                            this.crushColor(t1, v1, scoring, x1, y1, cascade);
                            if (this.target != null) this.target.incrementHits();
                            break;
                        // With a 6 partner the three-wide strike centres on the partner cell;
                        // strikeHorizontal here strikes three columns, strikeVertical in the
                        // variant 2 case three rows.
                        case 6:
                            this.strikeHorizontal(x2, y2, scoring, cascade);
                            break;
                    }
                    break;
                }

                case 2: {
                    switch (v2) {
                        case 1:
                            this.strikeRow(x1, y1, scoring, true, 0, false);
                            this.strikeColumn(x2, y2, scoring, true, 0, false);
                            break;
                        // Mirror of the 1 and 1 case: different rows give two row strikes, the
                        // same row turns the second strike into a column strike.
                        case 2:
                            this.strikeRow(x1, y1, scoring, true, 0, false);
                            if (y1 != y2) {
                                this.strikeRow(x2, y2, scoring, true, 0, false);
                            } else {
                                this.strikeColumn(x2, y2, scoring, true, 0, false);
                            }
                            break;
                        case 5:
                            this.crushColor(t1, v1, scoring, x1, y1, cascade);
                            if (this.target != null) this.target.incrementHits();
                            break;
                        case 6:
                            this.strikeVertical(x2, y2, scoring, cascade);
                            break;
                    }
                    break;
                }

                case 5: {
                    switch (v2) {
                        case 1:
                        case 2:
                            if (this.target != null) this.target.incrementHits();
                            this.crushColor(t2, v2, scoring, x1, y1, cascade);
                            break;
                        // Two 5 tiles set off explodeAround, which resolves every other marked
                        // tile on the board with a delay equal to its distance from (x1, y1).
                        case 5:
                            if (this.target != null) this.target.incrementMisses();
                            this.explodeAround(x1, y1, scoring);
                            break;
                        // The swap direction picks the sweep: partners in the same column give
                        // columns at x1, x1 ± 2, x1 ± 4 and so on, otherwise rows at that spacing
                        // around y1.
                        case 6:
                            if (x1 == x2) {
                                this.strikeColumnsAround(x1, y1, scoring);
                            } else {
                                this.strikeRowsAround(x1, y1, scoring);
                            }
                            break;
                    }
                    break;
                }

                case 6: {
                    switch (v2) {
                        case 1:
                            this.strikeHorizontal(x2, y2, scoring, cascade);
                            break;
                        case 2:
                            this.strikeVertical(x2, y2, scoring, cascade);
                            break;
                        case 5:
                            if (x1 == x2) {
                                this.strikeColumnsAround(x2, y2, scoring);
                            } else {
                                this.strikeRowsAround(x2, y2, scoring);
                            }
                            break;
                        // Two 6 tiles strike three rows and three columns, all centred on the
                        // partner.
                        case 6:
                            this.strikeVertical(x2, y2, scoring, cascade);
                            this.strikeHorizontal(x2, y2, scoring, cascade);
                            break;
                    }
                    break;
                }
            }

            // Animations are queued after the strikes, using the type and variant read before
            // removal.
            this.queueAnimation(t1, v1, x1, y1, cascade, 1, sourceX, sourceY);
            this.queueAnimation(t2, v2, x2, y2, cascade, 1, sourceX, sourceY);

        } else if (primary.hasVariant()) {
            /* ── Single variant trigger ──────────────────────────────── */
            this.addEffect(x1, y1, 1, cascade);

            // Read before removeTile resets the tile, since the animation at the end needs them.
            final int v1 = primary.getVariant();
            final int t1 = primary.getType();
            this.removeTile(primary, x1, y1, 0, scoring, repeat, false);

            // On a repeat call the tile is removed and animated but its effect does not fire.
            if (!repeat) {
                switch (v1) {
                    case 5:
                        this.addEffect(x1, y1, 32, cascade);
                        if (special && (x2 < 0 || y2 < 0)) {
                            // With special set and no partner, TargetFinder supplies the partner
                            // cell; if it finds none, x2 and y2 stay negative and only the tile
                            // itself is cleared.
                            if (this.targetFinder == null)
                                this.targetFinder = new TargetFinder();
                            final Coord targetPos = this.targetFinder.find(this, x1, y1);
                            if (targetPos != null) {
                                x2 = targetPos.x;
                                y2 = targetPos.y;
                            }
                        }
                        // Every tile of the partner's type is struck, so a variant 5 swapped with
                        // a plain tile clears that tile's colour; an empty partner cell strikes
                        // nothing.
                        if (x2 >= 0 && y2 >= 0) {
                            final Match targetMatch = this.getTile(x2, y2);
                            if (targetMatch != null && !targetMatch.isEmpty()) {
                                this.strikeTilesOfType(targetMatch.getType(),
                                        x1, y1, false, cascade, scoring, x1, y1);
                            }
                        }
                        break;

                    case 2:
                        this.strikeRow(x1, y1, scoring, true, cascade, false);
                        break;

                    case 1:
                        this.strikeColumn(x1, y1, scoring, true, cascade, false);
                        break;

                    case 6:
                        // Without a partner, StrikeDirectionFinder picks the direction. If it finds nothing,
                        // the tile's own cell is used, which gives x1 == x2 and so a column
                        // strike. With special unset and no partner, only the tile itself is
                        // cleared.
                        if (special && (x2 < 0 || y2 < 0)) {
                            if (this.strikeDirectionFinder == null)
                                this.strikeDirectionFinder = new StrikeDirectionFinder();
                            final Coord matchPos = this.strikeDirectionFinder.find(this, x1, y1);
                            if (matchPos != null) {
                                x2 = matchPos.x;
                                y2 = matchPos.y;
                            } else {
                                x2 = x1;
                                y2 = y1;
                            }
                        }
                        // A partner in the same column gives a column strike, one in the same row
                        // a row strike; a partner in any other position strikes nothing.
                        if (x2 >= 0 && y2 >= 0) {
                            if (x1 == x2) {
                                this.strikeColumn(x1, y1, scoring, true, cascade, false);
                            } else if (y1 == y2) {
                                this.strikeRow(x1, y1, scoring, true, cascade, false);
                            }
                        }
                        break;
                }
            }

            this.queueAnimation(t1, v1, x1, y1, cascade, 1, sourceX, sourceY);

        } else {
            /* ── Plain tile clear ────────────────────────────────────── */
            final int effectType = primary.isColorBombKind() ? 0x4000 : 1;
            // Queued before removeTile, because removeTile resets the tile and its type and
            // variant would be lost. Color-bomb-kind tiles get effect 0x4000, all others 1.
            this.queueAnimation(primary.getType(), primary.getVariant(),
                    x1, y1, cascade, effectType, sourceX, sourceY);
            this.removeTile(primary, x1, y1, scoreKind, scoring, repeat, boosted);
        }
    }

    /**
     * Hits every marked cell on row y. Non-empty tiles fire with a delay that grows by one per cell
     * from the given x: x 2 with cascade 0 gives the cell at x 6 a delay of 4. Empty cells
     * still go through clearTile with fromStrike set, so their layers are hit.
     */
    private void triggerRow(final int x, final int y,
                            final int skipX, final int skipY,
                            final boolean scoring, final int markType,
                            final int cascade, final boolean boosterOk) {

        this.notifyListener(17);

        // Scans the whole row in use; skipX and skipY only matter when a caller passes a real
        // origin, and strikeRow passes -1, so every marked cell on the line is hit.
        for (int c = 0; c < this.cols; ++c) {
            if (c == skipX && y == skipY)
                continue; // skip origin
            if (!this.isMarked(c, y))
                continue;
            final Match tile = this.getTile(c, y);
            // getTile gives null for cells outside rows and cols; such cells are passed over.
            if (tile == null)
                continue;
            if (!tile.isEmpty()) {
                // The delay grows with distance from the strike origin so hits ripple outward;
                // scoreKind 1 makes plain tiles count in the stats.
                final int delay = cascade + Math.abs(c - x);
                this.processTile(tile, c, y, delay, 1, false, scoring, 0, false,
                        markType, -1, -1, false, false, boosterOk);
            } else {
                // Empty marked cells are still hit with fromStrike set, so their layers and any
                // flag 16 or 1048576 cell on the line react.
                this.clearTile(c, y, tile, scoring, true, false, cascade);
            }
        }
    }

    /**
     * Deactivates every active sprite sitting on (x, y); with none there it does nothing.
     */
    private void removeSpiderAt(final int x, final int y) {
        for (int i = 0; i < this.spiders.length; ++i) {
            if (this.spiders[i].isActive()
                    && this.spiders[i].getCellX() == x
                    && this.spiders[i].getCellY() == y) {
                this.spiders[i].setActive(false);
            }
        }
    }

    /**
     * Same as triggerRow along column x, with the delay growing from y.
     */
    private void triggerColumn(final int x, final int y,
                               final int skipX, final int skipY,
                               final boolean scoring, final int markType,
                               final int cascade, final boolean boosterOk) {

        this.notifyListener(17);

        for (int r = 0; r < this.rows; ++r) {
            if (r == skipY && x == skipX)
                continue; // skip origin
            if (!this.isMarked(x, r))
                continue;
            final Match tile = this.getTile(x, r);
            if (tile == null)
                continue;
            if (!tile.isEmpty()) {
                // Same ripple as triggerRow: y 1 with cascade 3 gives the cell at row 7 a delay of
                // 9.
                final int delay = cascade + Math.abs(r - y);
                this.processTile(tile, x, r, delay, 1, false, scoring, 0, false,
                        markType, -1, -1, false, false, boosterOk);
            } else {
                this.clearTile(x, r, tile, scoring, true, false, cascade);
            }
        }
    }

    /**
     * withEffect adds one effect 16 at the origin and marks each hit cell with 16; without it
     * cells are marked 0, which strikeVertical relies on so only its own 64 effect shows.
     */
    private void strikeRow(final int x, final int y,
                           final boolean scoring, final boolean withEffect,
                           final int cascade, final boolean boosterOk) {
        if (withEffect) {
            this.addEffect(x, y, 16, cascade);
        }
        this.triggerRow(x, y, -1, -1, scoring, withEffect ? 16 : 0, cascade, boosterOk);
    }

    /**
     * Strikes row y, then rows y + 2, y - 2, y + 4 and so on out to distance 8, skipping rows off
     * the board. For y 4 on 9 rows: row 4 at cascade 0, 6 at 2, 2 at 3, 8 at 4, 0 at 5; distances
     * 6 and 8 fall outside.
     */
    private void strikeRowsAround(final int x, final int y, final boolean scoring) {
        this.notifyListener(18);
        this.strikeRow(x, y, scoring, true, 0, false);

        for (int radius = 2; radius < 10; radius += 2) {
            final int above = y + radius;
            if (above >= 0 && above < this.rows) {
                this.strikeRow(x, above, scoring, true, radius, false);
            }
            final int below = y - radius;
            if (below >= 0 && below < this.rows) {
                this.strikeRow(x, below, scoring, true, radius + 1, false);
            }
        }
    }

    private void strikeColumn(final int x, final int y,
                              final boolean scoring, final boolean withEffect,
                              final int cascade, final boolean boosterOk) {
        if (withEffect) {
            this.addEffect(x, y, 8, cascade);
        }
        this.triggerColumn(x, y, -1, -1, scoring, withEffect ? 8 : 0, cascade, boosterOk);
    }

    /**
     * Column form of strikeRowsAround: x at cascade 0, x + 2 at 2, x - 2 at 3, x + 4 at 4, x - 4
     * at 5, and so on while inside cols.
     */
    private void strikeColumnsAround(final int x, final int y, final boolean scoring) {
        this.notifyListener(18);
        this.strikeColumn(x, y, scoring, true, 0, false);

        for (int radius = 2; radius < 10; radius += 2) {
            final int right = x + radius;
            if (right >= 0 && right < this.cols) {
                this.strikeColumn(right, y, scoring, true, radius, false);
            }
            final int left = x - radius;
            if (left >= 0 && left < this.cols) {
                this.strikeColumn(left, y, scoring, true, radius + 1, false);
            }
        }
    }

    /**
     * Returns 7 without a draw when onIce is set and goal 6 is not yet met; otherwise draws a
     * random type.
     */
    private int pickNewTileType(final int type1, final int type2, final int type3,
                                final boolean onIce, final boolean preferSpecial,
                                final int specialWeight) {
        // Type 7 stops being forced on ice once goal 6 is met, even while tilesNeeded still
        // reports some owed.
        if (onIce && !this.getTarget().getGoals().isGoalMet(6)) {
            return 7;
        }
        return this.randomTypeAvoiding(type1, type2, type3, preferSpecial, specialWeight);
    }

    private void crushColor(final int type, final int variant,
                            final boolean scoring, final int sourceX, final int sourceY,
                            final int cascade) {
        this.notifyListener(15);

        // First pass: every marked tile of the given type gets the variant unless it already has
        // one, and all of them are locked so strikes from earlier firings skip them.
        for (int c = 0; c < this.cols; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                if (!this.isMarked(c, r))
                    continue;
                final Match t = this.getTile(c, r);
                if (t != null && !t.isEmpty() && t.getType() == type) {
                    if (!t.hasVariant()) {
                        t.setVariant(variant);
                        this.notifyListener(16);
                    }
                    t.setLocked(true);
                }
            }
        }

        // Second pass unlocks and fires each locked variant tile itself: column by column for
        // variant 1, row by row otherwise. The test does not check the type, so any locked variant
        // tile on the board fires here.
        if (variant == 1) {
            for (int c = 0; c < this.cols; ++c) {
                for (int r = 0; r < this.rows; ++r) {
                    if (!this.isMarked(c, r))
                        continue;
                    final Match t = this.getTile(c, r);
                    if (t != null && !t.isEmpty() && t.hasVariant() && t.isLocked()) {
                        // Unlocked right before processTile, since the gate there returns early
                        // for locked variant tiles; cells that an earlier firing already visited
                        // stop at the visited check.
                        t.setLocked(false);
                        this.processTile(t, c, r, cascade, 2, false, scoring,
                                0, false, 256, sourceX, sourceY, false, false, false);
                    }
                }
            }
        } else {
            for (int r = 0; r < this.rows; ++r) {
                for (int c = 0; c < this.cols; ++c) {
                    if (!this.isMarked(c, r))
                        continue;
                    final Match t = this.getTile(c, r);
                    if (t != null && !t.isEmpty() && t.hasVariant() && t.isLocked()) {
                        t.setLocked(false);
                        this.processTile(t, c, r, cascade, 2, false, scoring,
                                0, false, 256, sourceX, sourceY, false, false, false);
                    }
                }
            }
        }
    }

    /**
     * Returns the next value of the global tile stamp counter.
     *
     * @return next stamp
     */
    public static int nextStamp() {
        // Post-increment: the value before the step is returned, so the first call after
        // resetCounter gives 0.
        return stampCounter++;
    }

    /**
     * Clears all pieces from the board.
     */
    private void resetTiles() {
        // Covers all 81 cells, not just rows by cols, so cells outside a smaller level are emptied
        // too.
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                tiles[x][y].resetState(null);
            }
        }
    }

    /**
     * Resets the global stamp counter.
     */
    public static void resetCounter() {
        stampCounter = 0;
    }

    private void addEffect(int x, int y, int type, int delay) {
        effects.add(x, y, type, delay);
    }

    /**
     * Number of type-7 tiles still owed: the no-color count (at least 1) minus those already on
     * the board, capped so that on-board plus owed stays within goal 6's remaining count when that is
     * positive. Total 5, 2 on board, cap 4: 3 owed, capped to 2. If the number on board is at or
     * above the total, none are owed.
     */
    private int tilesNeeded(int onBoard) {
        // The no-color count comes from the working level's progress; values below 1 are raised to
        // 1.
        int total = getLevel().getProgress().getNoColorCount();

        if (total < 1)
            total = 1;

        int needed = 0;
        if (onBoard < total) {
            int owed = total - onBoard;
            int required = target.getGoalRemaining(6);
            // When goal 6 has fewer left than the board would reach, owed drops to the difference
            // and can go negative: required 1 with 2 on board gives -1, and the check below leaves
            // needed at 0.
            if (required > 0 && owed + onBoard > required) {
                owed = required - onBoard;
            }
            if (owed >= 0)
                needed = owed;
        }
        return needed;
    }

    private void markTile(int x, int y, int mark) {
        effects.mark(x, y, mark);
    }

    private int randomTypeAvoiding(int a, int b, int c, boolean allowSpecial, int specialChance) {
        int type = 1;
        // A special roll happens only when allowed, with a positive chance and none of the three
        // avoided types equal to 8. The roll is 0 to 99, so chance 15 returns type 9 for 15 of the
        // 100 values.
        if (allowSpecial && specialChance > 0 && a != 8 && b != 8 && c != 8) {
            int roll = randomInRange(0, 99);
            boolean makeSpecial = (roll < specialChance);
            if (makeSpecial)
                return 9;
            else {
                // Otherwise types are drawn from 1 to tileTypes until one differs from all three;
                // -1 never matches, so a -1 argument avoids nothing. Each rejected draw also
                // counts in randomCalls.
                do {
                    type = randomInRange(1, tileTypes);
                } while (type == a || type == b || type == c);
            }
        } else {
            do {
                type = randomInRange(1, tileTypes);
            } while (type == a || type == b || type == c);
        }
        return type;
    }

    private void queueAnimation(int type, int variant, int x, int y, int delay, int animType, int targetX, int targetY) {
        addEffect(x, y, animType, delay);
        effects.queue(x, y, type, variant, delay, targetX, targetY);
    }

    /**
     * Negative coordinates are skipped, so applyMatches can pass its unused spawn slots, which
     * stay at -1.
     */
    private void promoteTile(final int x, final int y, final int type) {
        if (x < 0 || y < 0)
            return;
        final Match tile = this.getTile(x, y);
        if (tile == null)
            return;
        tile.setType(type);
        this.notifyListener(16);
        // A fresh stamp makes the promoted tile the newest on the board for rank comparisons.
        tile.setRank(nextStamp());
        tile.setStripedState(true, 0);
    }

    private void notifyListener(final int event) {
        if (this.listener != null) {
            this.listener.onStep(event);
        }
    }

    /**
     * Points and bonus are zeroed and the target restarts from the working level's moves, targets,
     * progress and goal mode.
     */
    private void resetMoveState() {
        resetCounters();
        target.start(state.getMaxMoves(),
                        state.getTargets(),
                        state.getProgress(),
                        state.getGoalMode());
    }

    /**
     * Seeds the random generator and advances by the stored call count.
     *
     * @param seed stored seed value
     */
    private void seedRandom(long seed) {
        // randomCalls restarts at 0, but the replay below goes through randomInRange, so after
        // replaying 12 draws it reads 12 again and a later write saves the full count.
        randomCalls = 0;
        // Only a positive seed gives a repeatable sequence; the replay draws use randomInRange(0,
        // max) with tileTypes, or 6 when tileTypes is 0 or less.
        if (seed > 0L) {
            random = new Random(seed);
            while (remainingShuffles > 0) {
                remainingShuffles--;
                int max = tileTypes > 0 ? tileTypes : 6;
                randomInRange(0, max);
            }
        } else {
            // Zero or negative seed: an unseeded generator, and remainingShuffles is left as it
            // is.
            random = new Random();
        }
    }

    /**
     * isHoleAt is marked and empty; canFallInto also needs no lock and no candy, so locked or
     * candy cells never receive a falling tile; isSolidAt is marked with a bomb flag or candy, and
     * such cells do not move in cascadeTiles.
     */
    private boolean isHoleAt(int x, int y) {
        return isMarked(x, y) && tiles[x][y].isEmpty();
    }

    private boolean canFallInto(int x, int y) {
        return isMarked(x, y) && tiles[x][y].isEmpty() && !isCellLocked(x, y) && !hasCandyAt(x, y);
    }

    private boolean isSolidAt(int x, int y) {
        return isMarked(x, y) && (hasAnyOf(x, y, Level.bombFlags) || hasCandyAt(x, y));
    }

    /**
     * The parameter shadows the savedState field: true when restoring from a stream, which keeps
     * the target as read instead of restarting it. Seeding, spiders and column tops are rebuilt
     * either way.
     */
    private void rebuildBoard(boolean savedState) {
        if (!savedState) {
            resetMoveState();
        }
        seedRandom(state.getRandomSeed());

        refreshSpiders();
        updateTopRows();
    }

    /**
     * One hit per call: 1048576 turns into 16 and 16 is removed, so a cell carrying 1048576 needs
     * two hits. The else-if stops both stages happening in one call.
     */
    private void triggerSpecial(int x, int y, boolean scoring, int cascade) {
        if (hasFlags(x, y, 1048576)) {
            target.getStats().recordFlagCleared(x, y, 1048576, scoring);
            state.clearFlags(x, y, 1048576, null);
            state.addFlags(x, y, 16);
            addEffect(x, y, 0x1000, cascade);
            notifyListener(11);
            if (listener != null) {
                listener.spawnAt(7, x, y, cascade);
            }
        } else if (hasFlags(x, y, 16)) {
            target.getStats().recordFlagCleared(x, y, 16, scoring);
            state.clearFlags(x, y, 16, null);
            addEffect(x, y, 0x400, cascade);
            notifyListener(11);
            if (listener != null) {
                listener.spawnAt(7, x, y, cascade);
            }
        }
    }

    /**
     * Uses pool slots index and index + 1 and the single tmpGroup, so the pair is overwritten by
     * the next call; findMatchGroups uses slots 0 and 1, which is why its pool index otherwise
     * starts at 2.
     */
    private CoordSet makePair(int index, int x1, int y1, int x2, int y2) {
        this.tmpGroup.clear();
        Coord p1 = this.pointPool[index];
        p1.x = x1;
        p1.y = y1;
        this.tmpGroup.add(p1);
        Coord p2 = this.pointPool[index + 1];
        p2.x = x2;
        p2.y = y2;
        this.tmpGroup.add(p2);
        return this.tmpGroup;
    }

    /**
     * Both bounds are inclusive: randomInRange(1, 6) is 1 + nextInt(6), giving 1 to 6. Every call
     * is counted so a save can replay the same number of draws.
     */
    int randomInRange(int min, int max) {
        randomCalls++;
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Records the clear in the stats: boosted tiles always, variant tiles as pieces, plain tiles
     * only when scoreKind is non-zero. Then notifies the target and resets the tile, so callers must
     * read its type and variant first.
     */
    private void removeTile(Match tile, int x, int y, int scoreKind, boolean scoring, boolean repeat, boolean boosted) {
        if (boosted) {
            target.getStats().recordTile(tile, x, y, scoreKind, scoring, boosted);
        } else if (tile.hasVariant()) {
            target.getStats().recordPiece(tile, x, y, scoring);
        } else if (scoreKind != 0) {
            target.getStats().recordTile(tile, x, y, scoreKind, scoring, false);
        }

        getTarget().applyEvent(listener, tile, repeat);

        tile.resetState(null);
    }

    /**
     * Must run before each resolve: it empties visited and the effect queue. With blockEffects,
     * all tiles are also unwrapped and the step counter restarts; pending stats are flushed in
     * every case.
     */
    private void resetBoardState(boolean blockEffects) {
        visited.clear();
        effects.clear();
        if (blockEffects) {
            clearSpecialFlags();
            target.getStats().resetSteps();
        }
        target.getStats().flushPending();
    }

    /**
     * For each column, keeps the first marked cell without candy met while scanning from the last
     * row toward row 0.
     */
    private void updateTopRows() {
        for (int x = 0; x < this.cols; x++) {
            this.columnTops[x] = -1;

            for (int y = this.rows - 1; y >= 0; --y) {
                if (this.isMarked(x, y) && !this.hasCandyAt(x, y)) {
                    this.columnTops[x] = y;
                    break;
                }
            }
        }
    }

    /**
     * Strikes the rows at y - 1, y and y + 1 without per-row effects; the single 64 effect
     * stands for the whole strike.
     */
    private void strikeVertical(final int x, final int y, final boolean scoring, final int cascade) {
        this.addEffect(x, y, 64, cascade);
        this.notifyListener(18);
        this.strikeRow(x, y, scoring, false, cascade, false);
        this.strikeRow(x, y - 1, scoring, false, cascade, false);
        this.strikeRow(x, y + 1, scoring, false, cascade, false);
    }

    /**
     * Strikes the columns at x - 1, x and x + 1 without per-column effects, under one 128
     * effect.
     */
    private void strikeHorizontal(final int x, final int y, final boolean scoring, final int cascade) {
        this.addEffect(x, y, 128, cascade);
        this.notifyListener(18);
        this.strikeColumn(x, y, scoring, false, cascade, false);
        this.strikeColumn(x - 1, y, scoring, false, cascade, false);
        this.strikeColumn(x + 1, y, scoring, false, cascade, false);
    }

    /**
     * Only pairs where both cells are normal cells count; tiles are not required here, so
     * collectSwappable filters out holes itself.
     */
    private void collectEdges() {
        ArrayList list = new ArrayList();
        for (int c = 0; c < cols; c++) {
            for (int r = 0; r < rows - 1; r++) {
                if (isNormalCell(c, r, false) && isNormalCell(c, r + 1, false)) {
                    list.add(hEdges[c][r]);
                }
            }
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols - 1; c++) {
                if (isNormalCell(c, r, false) && isNormalCell(c + 1, r, false)) {
                    list.add(vEdges[r][c]);
                }
            }
        }
        swapEdges = new MoveBase[list.size()];
        list.toArray(swapEdges);
    }

    /**
     * The delay is the Manhattan distance from the centre: the tile at (x + 2, y + 3) gets 5. The
     * centre is skipped and empty cells get no hit.
     */
    private void explodeAround(final int x, final int y, final boolean scoring) {
        this.notifyListener(15);

        for (int c = 0; c < this.cols; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                if (c == x && r == y)
                    continue;
                if (!this.isMarked(c, r))
                    continue;
                final Match tile = this.getTile(c, r);
                if (tile == null || tile.isEmpty())
                    continue;
                final int delay = Math.abs(r - y) + Math.abs(c - x);
                this.processTile(tile, c, r, delay, 2, false, scoring, 0, false,
                        0x200, -1, -1, false, false, false);
            }
        }
    }

    /**
     * Walks from y toward row 0 over marked cells only. True at the first solid cell; false at an
     * open cell or one holding a tile. If only holes remain, the result is true unless row 0 is
     * itself a marked hole. cascadeTiles uses it to allow a diagonal slide into that column.
     */
    private boolean isColumnGrounded(int x, int y) {
        boolean hasHole = true;
        for (int row = y; row >= 0; --row) {
            if (this.isMarked(x, row)) {
                if (this.isSolidAt(x, row)) {
                    return true;
                }
                if (this.isOpen(x, row) || !this.isHoleAt(x, row)) {
                    return false;
                }
                if (row == 0) {
                    hasHole = false;
                }
            }
        }
        return hasHole;
    }

    private void strikeTilesOfType(final int type, final int x, final int y,
                                   final boolean secondPass, final int cascade,
                                   final boolean scoring, final int srcX, final int srcY) {
        // The first pass, with delay cascade + 20, hits plain tiles of the type. The recursive
        // second pass, with delay cascade, also takes variant tiles reporting isStripedH; tiles
        // the first pass emptied are skipped there. The origin cell is skipped in both.
        this.notifyListener(15);
        final int stagger = secondPass ? cascade : cascade + 20;

        for (int c = 0; c < this.cols; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                if (c == x && r == y)
                    continue;
                if (!this.isMarked(c, r))
                    continue;
                final Match tile = this.getTile(c, r);
                if (tile == null || tile.isEmpty())
                    continue;
                if (!tile.hasVariant() || (secondPass && tile.isStripedH())) {
                    if (tile.getType() == type) {
                        this.processTile(tile, c, r, stagger, 2, false, scoring,
                                0, false, 0x20, srcX, srcY, false, false, false);
                    }
                }
            }
        }

        if (!secondPass) {
            this.strikeTilesOfType(type, x, y, true, cascade, scoring, srcX, srcY);
        }
    }

    /**
     * These delegations read the working level, never savedState.
     */
    public boolean hasCandyAt(int x, int y) {
        return state.hasCandy(x, y);
    }

    public boolean isCellLocked(int x, int y) {
        return state.isTarget(x, y);
    }

    public boolean hasAnyOf(int x, int y, int[] flags) {
        return state.hasAnyFlag(x, y, flags);
    }

    public boolean isSpecialCell(int x, int y) {
        return state.hasAnyFlag(x, y, Level.specialFlags);
    }

    public MatchList trySwap(final int x, final int y,
                             final int targetX, final int targetY,
                             final boolean markOrigin) {
        // Only orthogonal neighbours are tried, and swapTiles fails unless both cells are marked.
        // The tiles are swapped back before returning, but the result is the shared matchList, so
        // it is only valid until the next query.
        final int dist = Math.abs(x - targetX) + Math.abs(y - targetY);
        if (dist != 1 || !swapTiles(x, y, targetX, targetY)) return null;

        final MatchList result = findMatchGroups(false, x, y, targetX, targetY);

        swapTiles(x, y, targetX, targetY); // revert
        return result;
    }

    public MatchList trySwapEdge(MoveBase edge, boolean markOrigin) {
        return trySwap(edge.origin.x, edge.origin.y, edge.target.x, edge.target.y, markOrigin);
    }

    /**
     * A one-cell group holding (x, y), built from pool slot 0 and singleGroup.
     */
    public MatchList findGroupAt(final int x, final int y) {
        return findMatchGroups(true, x, y, -1, -1);
    }

    /**
     * Marks every tile as not wrapped.
     */
    public void clearSpecialFlags() {
        for (int x = 0; x < this.cols; x++) {
            for (int y = 0; y < this.rows; y++) {
                this.tiles[x][y].setWrapped(false);
            }
        }
    }

    public GameTarget getTarget() {
        return target;
    }

    /**
     * Read from the level as loaded, not from the working copy.
     */
    public int getSpecialMask() {
        return savedState.getSpecialMask();
    }

    /**
     * Keeps the smallest valid x left of startX without stopping at gaps: with valid cells 0, 1
     * and 3 to 5 in row y, a start of 5 returns 0. startX itself comes back when nothing to its
     * left is valid.
     */
    public int findLeftEdge(int startX, int y) {
        int first = startX;

        for (int x = startX - 1; x >= 0; --x) {
            if (state.isValidCell(x, y)) {
                first = x;
            }
        }

        return first;
    }

    /**
     * Same scan downward: the largest valid y below startY, or startY.
     */
    public int findBottomEdge(int x, int startY) {
        int last = startY;
        for (int y = startY + 1; y < getDepth(); y++) {
            if (state.isValidCell(x, y)) last = y;
        }
        return last;
    }

    /**
     * The smallest valid y above startY, or startY.
     */
    public int findTopEdge(int x, int startY) {
        int first = startY;
        for (int y = startY - 1; y >= 0; y--) {
            if (state.isValidCell(x, y)) first = y;
        }
        return first;
    }

    public boolean swapEdge(MoveBase edge) {
        return swapTiles(edge.origin.x, edge.origin.y, edge.target.x, edge.target.y);
    }

    /**
     * Swaps two tiles in the board.
     */
    public boolean swapTiles(int x1, int y1, int x2, int y2) {
        // Swaps the Match references, not their contents, and does not check adjacency; calling it
        // twice restores the board.
        if (isMarked(x1, y1) && isMarked(x2, y2)) {
            Match tt = tiles[x1][y1];
            tiles[x1][y1] = tiles[x2][y2];
            tiles[x2][y2] = tt;
            return true;
        }
        return false;
    }

    /**
     * The largest valid x right of startX, or startX.
     */
    public int findRightEdge(int startX, int y) {
        int last = startX;
        for (int x = startX + 1; x < getWidth(); x++) {
            if (state.isValidCell(x, y)) {
                last = x;
            }
        }
        return last;
    }

    /**
     * Starts a new level with a fresh Level instance.
     */
    public void startNewLevel() {
        startLevel(new Level());
    }

    public MatchList findAllMatches() {
        return findMatchGroups(false, -1, -1, -1, -1);
    }

    /**
     * Loads a level into the board.
     */
    public void startLevel(Level level) {
        // Order matters: the copies come first so rows, cols and tile types are read from the new
        // level, and remainingShuffles is zeroed so seedRandom replays nothing. Tiles are emptied
        // but not filled here.
        resetTiles();
        savedState.copyFrom(level);
        state.copyFrom(level);
        rows = state.getRows();
        cols = state.getColumns();
        tileTypes = state.getCellTypes();
        remainingShuffles = 0;
        rebuildBoard(false);
    }

    @Override
    public int getWidth() {
        return cols;
    }

    /**
     * Edges with a hole at either end are skipped; each other edge is swapped, scanned and swapped
     * back. updateSlots runs before the swap back, while the shared matchList still holds this
     * edge's groups.
     */
    public Array collectSwappable() {
        swappable.clear();
        collectEdges();
        for (int i = 0; i < swapEdges.length; i++) {
            if (isHoleAt(swapEdges[i].origin.x, swapEdges[i].origin.y)) continue;
            if (isHoleAt(swapEdges[i].target.x, swapEdges[i].target.y)) continue;

            swapEdge(swapEdges[i]);
            MatchList result = findMatchesForEdge(swapEdges[i]);
            if (result.size > 0) {
                swappable.add(swapEdges[i]);
                swapEdges[i].updateSlots(result, this);
            }
            swapEdge(swapEdges[i]);
        }

        return swappable;
    }

    /**
     * Clears marks from every cell.
     */
    public void clearTileFlags() {
        for (int x = 0; x < this.cols; x++) {
            for (int y = 0; y < this.rows; y++) {
                if (isMarked(x, y)) {
                    this.tiles[x][y].setSpecial(false);
                    this.tiles[x][y].setSingleCell(x, y);
                }
            }
        }
    }

    /**
     * Moves each spider to the cell SpiderMoveFinder picks. Sprites are rebuilt from scratch.
     * spiderPoints holds the cells spiders moved into during this pass, so a spider that arrives
     * in a cell scanned later is not moved twice. A spider with no target stays, and adds flag 8
     * to its cell unless the cell already has it or holds a color bomb. A moving spider carries
     * 8192 to the target and leaves 8 on the source under the same condition. Returns true when
     * any spider moved or any flag 8 was added.
     */
    public boolean updateSpiders() {
        // All sprites are reset first; spiderIdx then hands them out in scan order, one per spider
        // found.
        for (int i = 0; i < this.spiders.length; ++i) {
            this.spiders[i].setActive(false);
            this.spiders[i].setPosition(0.0F, 0.0F);
        }

        boolean modified = false;
        int movedCount = 0;
        int spiderIdx = 0;

        for (int x = 0; x < this.cols; ++x) {
            for (int y = 0; y < this.rows; ++y) {
                if (this.isMarked(x, y) && this.hasFlags(x, y, 8192)) {
                    boolean found = false;

                    // A spider that already moved into this cell during this pass is skipped, so
                    // the column-major scan cannot move it a second time.
                    for (int i = 0; i < movedCount; ++i) {
                        Coord moved = this.spiderPoints[i];
                        if (moved.x == x && moved.y == y) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        if (this.spiderMoveFinder == null) {
                            this.spiderMoveFinder = new SpiderMoveFinder();
                        }

                        Coord destination = this.spiderMoveFinder.find(this, x, y);
                        int markX = -1;
                        int markY;
                        // No destination: the spider stays and its sprite keeps this cell.
                        if (destination == null) {
                            if (!this.hasFlags(x, y, 8) && !this.isColorBombAt(x, y)) {
                                this.addFlag(x, y, 8);
                                this.notifyListener(19);
                                markX = x;
                                markY = y;
                                modified = true;
                            } else {
                                markY = -1;
                            }

                            this.spiders[spiderIdx].setCell(x, y);
                        } else {
                            this.notifyListener(4);
                            int toX = destination.x;
                            int toY = destination.y;
                            // The same test as above decides whether the source cell receives flag
                            // 8 through moveFlag.
                            if (!this.hasFlags(x, y, 8) && !this.isColorBombAt(x, y)) {
                                this.notifyListener(19);
                                markX = x;
                                markY = y;
                            } else {
                                markY = -1;
                                markX = -1;
                            }

                            // The replacement is 8 only when the source qualified above; otherwise
                            // it is -1, which moveFlag ignores.
                            this.moveFlag(x, y, toX, toY, 8192, markX >= 0 && markY >= 0 ? 8 : -1);
                            // Recorded so the check above skips this spider when the scan reaches
                            // its new cell.
                            Coord moved = this.spiderPoints[movedCount];
                            moved.x = toX;
                            moved.y = toY;
                            ++movedCount;
                            this.spiders[spiderIdx].setCell(toX, toY);
                            this.spiders[spiderIdx].setPreviousCell(x, y);
                            if (this.hasFlags(x, y, 8192)) {
                                SaveUtils.log("F");
                            }
                            modified = true;
                        }

                        // The effect at the newly flagged cell is only added when a renderer is
                        // present.
                        if (this.listener != null && markX >= 0 && markY >= 0) {
                            this.addEffect(markX, markY, 4, 0);
                        }

                        ++spiderIdx;
                    }
                }
            }
        }

        return modified;
    }

    public void resetCounters() {
        this.points = 0;
        this.bonus = 0;
    }

    /**
     * Damage is applied after removeUncoveredPieces, from the piece count it leaves; it is skipped
     * when there are no goals.
     */
    public boolean removeUncoveredPieces(BaseScreen screen, ClearListener listener) {
        if (state != null) {
            boolean removed = state.removeUncoveredPieces(screen, listener);
            CollectGoals g = getTarget().getGoals();
            if (g != null) {
                g.applyDamage(state.countPieces());
            }
            return removed;
        }
        return false;
    }

    @Override
    public boolean isColorBombAt(int x, int y) {
        return this.isMarked(x, y) && this.tiles[x][y].isColorBombKind();
    }

    public boolean hasSpecialTiles() {
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                if (isMarked(x, y)) {
                    Match t = getTile(x, y);
                    if (t == null) continue;
                    if (!t.isEmpty() && t.hasVariant()) return true;
                }
            }
        }
        return false;
    }

    /**
     * Only runs in the bonus phase. The board state is reset once, before the first bomb, so all
     * bombs of one call share one resolve and its visited set. Each type 10 tile goes through
     * processTile with boosterOk set, and the move listener hears about each one.
     */
    public boolean triggerBombs(BaseScreen screen, MoveListener l) {
        if (state == null || !isBonusPhase()) return false;
        boolean bombs = false;
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                if (isMarked(x, y) && tiles[x][y].getType() == 10) {
                    if (!bombs) resetBoardState(true);
                    processTile(tiles[x][y], x, y, 0, 0, false, true, 0, false, 0, -1, -1, false, false, true);
                    if (l != null) l.notifyMove(x, y, 10);
                    bombs = true;
                }
            }
        }
        return bombs;
    }

    /**
     * True when the level has special cells, or when its progress has a basket goal.
     */
    public boolean isBonusPhase() {
        return state.getSpecialCellsPresent() || (state.getProgress() != null && state.getProgress().hasBasketGoal());
    }

    @Override
    public boolean isOpen(int x, int y) {
        return state.isRunStart(x, y);
    }

    @Override
    public Match getTile(int x, int y) {
        // Returns null outside the rows and cols in use, even though the array itself is always 9
        // by 9.
        if (tiles == null) return null;
        if (x < 0 || x >= cols ||
                y < 0 || y >= rows) {
            return null;
        }
        return tiles[x][y];
    }

    @Override
    public SpiderSprite[] getSpiders() {
        return spiders;
    }

    /**
     * Sprites are deactivated, then one is placed per cell carrying flag 8192, in column-major
     * order.
     */
    public void refreshSpiders() {
        for (int i = 0; i < this.spiders.length; ++i) {
            this.spiders[i].setActive(false);
        }

        int spiderIdx = 0;
        for (int x = 0; x < this.cols; ++x) {
            for (int y = 0; y < this.rows; ++y) {
                if (this.isMarked(x, y) && this.hasFlags(x, y, 8192)) {
                    this.spiders[spiderIdx].setCell(x, y);
                    ++spiderIdx;
                }
            }
        }
    }

    /**
     * Layout: version, rows, cols, tile type count, the tiles column by column, the level as
     * loaded, the working level, the target, points, bonus, the global stamp counter, and the
     * number of random draws made since seeding.
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
        // The version is written as 0 and read back but ignored. The order here must match read
        // field for field.
        int version = 0;
        out.writeInt(version);

        out.writeInt(getDepth());
        out.writeInt(getWidth());
        out.writeInt(tileTypes);
        // Only rows by cols tiles are written, column by column; read uses the same loops.
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                tiles[x][y].write(out);
            }
        }

        savedState.write(out);
        state.write(out);

        target.write(out);
        out.writeInt(getPoints());
        out.writeInt(getBonus());
        // The stamp counter is static, so this stores the value shared by all boards.
        out.writeInt(stampCounter);
        // read loads this count into remainingShuffles, and rebuildBoard then replays that many
        // draws after seeding.
        out.writeInt(randomCalls);
    }

    @Override
    public Match[][] getTiles() {
        return tiles;
    }

    @Override
    public int getFeatureMask() {
        if (state != null) {
            return state.getFeatureMask();
        }
        return 0;
    }

    @Override
    public boolean isBoosterAt(int x, int y) {
        return this.isMarked(x, y) && this.tiles[x][y].isBooster();
    }

    @Override
    public boolean hasTileAt(int x, int y) {
        return this.isMarked(x, y) && !this.tiles[x][y].isEmpty();
    }

    /**
     * getDepth and getHeight both return rows.
     */
    @Override
    public int getDepth() {
        return this.rows;
    }

    @Override
    public int getHeight() {
        return this.rows;
    }

    @Override
    public int[][] getCellGrid() {
        return state != null ? state.getBoard() : null;
    }

    @Override
    public int getNeighborMask(int x, int y) {
        if (state != null) {
            return state.getNeighborMask(x, y);
        }
        return 0;
    }

    public void resetBoard() {
        resetTiles();
    }

    /**
     * The validity test behind almost every scan here; it reads the working level.
     */
    @Override
    public boolean isMarked(int x, int y) {
        return this.state.isValidCell(x, y);
    }

    @Override
    public boolean isNormalCell(int x, int y, boolean needsTile) {
        // With needsTile the tile is read without a bounds check, so the coordinates must lie
        // inside the 9 by 9 array.
        if (needsTile) {
            return this.state.isNormalCell(x, y) && !this.tiles[x][y].isEmpty();
        }
        return this.state.isNormalCell(x, y);
    }

    @Override
    public boolean isSolid(int x, int y) {
        return state != null ? state.isSolid(x, y) : false;
    }

    /**
     * Both values are captured only while bonus is 0, so once a non-zero star count is stored,
     * later calls change neither; a zero star count leaves the capture open for the next call.
     */
    public void captureScore() {
        if (bonus == 0) {
            points = getTarget().getStats().getScore();
        }
        if (bonus == 0) {
            bonus = getTarget().getStarCount();
        }
    }

    @Override
    public boolean hasFlags(int x, int y, int mask) {
        return this.state.hasFlags(x, y, mask);
    }

    @Override
    public Level getLevel() {
        return state;
    }

    /**
     * Must be called before any resolve, since effects has no null check; the listener may be
     * null.
     */
    public void setEffectsAndListener(BoardEffects effects, LevelRenderer listener) {
        this.listener = listener;
        this.effects = effects;
    }

    public MatchList findMatchesForEdge(MoveBase edge) {
        return this.findMatchGroups(false, edge.origin.x, edge.origin.y, edge.target.x, edge.target.y);
    }

    public MatchList findMatchGroups(final boolean singleCell, final int x, final int y,
                                     final int targetX, final int targetY) {
        // Clears the shared list first; every group it returns is pooled, and the next query
        // reuses them.
        this.matchList.clear();
        // Slots 0 and 1 are kept for the swap pair; if no pair is added, pointIdx drops to 0 and
        // the runs reuse them.
        int pointIdx = 2;

        if (singleCell) {
            if (x >= 0 && y >= 0) {
                // Single-cell query
                final Coord p0 = this.pointPool[0];
                p0.x = x;
                p0.y = y;
                this.singleGroup.clear();
                this.singleGroup.add(this.pointPool[0]);
                this.matchList.add(this.singleGroup);
            } else {
                // Without coordinates, lists every marked variant tile in three passes:
                // lock-blocked first, then break-blocked, then isStripedH. Each becomes a one-cell
                // group held in verticalGroups.
                int idx = 0;
                for (int pass = 0; pass < 3; ++pass) {
                    for (int c = 0; c < this.cols; ++c) {
                        for (int r = 0; r < this.rows; ++r) {
                            if (this.isMarked(c, r)
                                    && this.tiles[c][r].hasVariant()
                                    && !this.tiles[c][r].isEmpty()
                                    && ((pass == 0 && this.tiles[c][r].isBlockedByLock())
                                    || (pass == 1 && this.tiles[c][r].isBlockedByBreak())
                                    || (pass == 2 && this.tiles[c][r].isStripedH()))) {
                                final CoordSet gs = this.verticalGroups[c][r];
                                gs.clear();
                                final Coord p = this.pointPool[idx];
                                p.x = c;
                                p.y = r;
                                gs.add(p);
                                ++idx;
                                this.matchList.add(gs);
                            }
                        }
                    }
                }
            }
            return this.matchList;
        }

        // Swap-origin group
        final boolean hasSwapTarget = x >= 0 && y >= 0 && targetX >= 0 && targetY >= 0;
        // With a swap inside the board, the two swapped cells form a pair group of their own when
        // both have variants, or when one is blocked and the other is neither a color bomb piece
        // nor a booster.
        if (hasSwapTarget && x < this.cols && targetX < this.cols
                && y < this.rows && targetY < this.rows) {
            final Match m1 = this.tiles[x][y];
            final Match m2 = this.tiles[targetX][targetY];
            if ((m1.hasVariant() && m2.hasVariant())
                    || (m1.isBlocked() && !m2.isColorBombPiece() && !m2.isBooster())
                    || (m2.isBlocked() && !m1.isColorBombPiece() && !m1.isBooster())) {
                this.matchList.add(this.makePair(0, x, y, targetX, targetY));
            } else {
                pointIdx = 0;
            }
        } else {
            pointIdx = 0;
        }

        // Horizontal runs
        for (int r = 0; r < this.rows; ++r) {
            // Runs start only where three cells still fit: c up to 6 on 9 columns. Each extension
            // is compared to the start tile with canMergeWith.
            for (int c = 0; c < this.cols - 3 + 1; ++c) {
                final CoordSet gs = this.horizontalGroups[r][c];
                gs.clear();
                if (!this.isMarked(c, r) || this.tiles[c][r].isEmpty()
                        || !this.tiles[c][r].isCombinable()) {
                    continue;
                }

                final Coord first = this.pointPool[pointIdx];
                first.x = c;
                first.y = r;
                gs.add(first);
                ++pointIdx;

                int c2;
                for (c2 = c + 1; c2 < this.cols; ++c2) {
                    final Match next = this.tiles[c2][r];
                    if (!this.isMarked(c2, r) || !this.tiles[c][r].canMergeWith(next)
                            || next.isEmpty()) {
                        break;
                    }
                    final Coord ext = this.pointPool[pointIdx];
                    ext.x = c2;
                    ext.y = r;
                    gs.add(ext);
                    ++pointIdx;
                }
                // Runs shorter than 3 are dropped, but the jump below still skips their cells.
                if (gs.size >= 3) {
                    this.matchList.add(gs);
                }
                // c jumps to the cell that broke the run: A A A A B from column 0 gives a group of
                // columns 0 to 3, and the next start is column 4.
                c = c2 - 1;
            }
        }

        // Vertical runs
        for (int c = 0; c < this.cols; ++c) {
            for (int r = 0; r < this.rows - 3 + 1; ++r) {
                if (!this.isMarked(c, r) || this.tiles[c][r].isEmpty()
                        || !this.tiles[c][r].isCombinable()) {
                    continue;
                }

                final CoordSet gs = this.verticalGroups[c][r];
                gs.clear();
                final Coord first = this.pointPool[pointIdx];
                first.x = c;
                first.y = r;
                gs.add(first);
                ++pointIdx;

                int r2;
                for (r2 = r + 1; r2 < this.rows; ++r2) {
                    final Match next = this.tiles[c][r2];
                    if (!this.isMarked(c, r2) || !this.tiles[c][r].canMergeWith(next)
                            || next.isEmpty()) {
                        break;
                    }
                    final Coord ext = this.pointPool[pointIdx];
                    ext.x = c;
                    ext.y = r2;
                    gs.add(ext);
                    ++pointIdx;
                }
                if (gs.size >= 3) {
                    this.matchList.add(gs);
                }
                // Same jump along the column.
                r = r2 - 1;
            }
        }

        // Goal-activation groups
        if (!hasSwapTarget
                || (hasSwapTarget && this.matchList.size > 0)) {
            // Goal groups are added on a full scan, but on a swap query only if something already
            // matched.
            for (int c = 0; c < this.cols; ++c) {
                for (int r = 0; r < this.rows - 1; ++r) {
                    if (!this.isMarked(c, r)
                            || !this.isMarked(c, r + 1)
                            || !this.tiles[c][r].canActivateWith(this.getGoalAt(c, r + 1))) {
                        continue;
                    }
                    // One slot per cell at column * 9 + row: column 2, row 5 uses slot 23. The
                    // tile at (c, r) was tested against the goal type of cell (c, r + 1).
                    final CoordSet gs = this.goalGroups[c * 9 + r];
                    gs.clear();
                    final Coord p = this.pointPool[pointIdx];
                    p.x = c;
                    p.y = r;
                    gs.add(p);
                    ++pointIdx;
                    this.matchList.add(gs);
                }
            }
        }

        // Sorted before returning, so callers get groups in MatchList's own order, not scan order.
        this.matchList.sort();
        return this.matchList;
    }

    /**
     * Hits the cell layers at (x, y) once. A layered flag loses one stage per hit: 4 becomes 2
     * and 2 is removed, 4194304 becomes 2097152 and 2097152 is removed; the else-if limits each
     * pair to one change per hit. A null or empty match skips everything unless fromStrike is set,
     * so strikes passing over empty cells still hit their layers.
     */
    public void clearTile(final int x, final int y, final Match match,
                          final boolean scoring, final boolean fromStrike,
                          final boolean hitNeighbours, final int cascade) {
        // fromStrike lets a strike hit the layers of an empty cell; a direct clear of an empty
        // cell does nothing.
        if ((match == null || match.isEmpty()) && !fromStrike) {
            return;
        }

        // Cell flags on the tile itself
        if (this.hasFlags(x, y, 8)) {
            // Flag 8 goes in one hit, with effect 2.
            this.target.getStats().recordFlagCleared(x, y, 8, scoring);
            this.state.clearFlags(x, y, 8, null);
            this.addEffect(x, y, 2, cascade);
            this.notifyListener(10);
        }

        // Removes flag 2, or downgrades flag 4 to 2, never both in one call.
        if (this.hasFlags(x, y, 2)) {
            this.target.getStats().recordFlagCleared(x, y, 2, scoring);
            this.state.clearFlags(x, y, 2, null);
            this.notifyListener(12);
            if (this.listener != null) this.listener.spawnAt(0, x, y, cascade);
        } else if (this.hasFlags(x, y, 4)) {
            this.target.getStats().recordFlagCleared(x, y, 4, scoring);
            this.state.clearFlags(x, y, 4, null);
            this.state.addFlags(x, y, 2);
            this.notifyListener(12);
            if (this.listener != null) this.listener.spawnAt(1, x, y, cascade);
        }

        if (this.hasFlags(x, y, 2097152)) {
            this.target.getStats().recordFlagCleared(x, y, 2097152, scoring);
            this.state.clearFlags(x, y, 2097152, null);
            this.notifyListener(23);
            if (this.listener != null) this.listener.spawnAt(2, x, y, cascade);
        } else if (this.hasFlags(x, y, 4194304)) {
            this.target.getStats().recordFlagCleared(x, y, 4194304, scoring);
            this.state.clearFlags(x, y, 4194304, null);
            this.state.addFlags(x, y, 2097152);
            this.notifyListener(23);
            if (this.listener != null) this.listener.spawnAt(2, x, y, cascade);
        }

        // Spider removal
        if (this.hasFlags(x, y, 8192)) {
            // Both the flag and the sprite on the cell are removed, and the stats record the
            // clear.
            this.target.getStats().recordFlagCleared(x, y, 8192, scoring);
            this.state.clearFlags(x, y, 8192, null);
            this.removeSpiderAt(x, y);

            SaveUtils.log("removespider= " + x + " " + y);
            if (hasFlags(x, y, 8192)) {
                SaveUtils.log("removespiderF");
            }
            this.addEffect(x, y, 2048, cascade);
            this.notifyListener(5);
            if (this.listener != null) this.listener.spawnAt(5, x, y, cascade);
        }

        // Special cell activation
        if (fromStrike && (this.hasFlags(x, y, 16)
                || this.hasFlags(x, y, 1048576))) {
            // Cells with 16 or 1048576 react only to strikes (fromStrike), not to the tile on them
            // being cleared directly.
            this.triggerSpecial(x, y, scoring, cascade);
        }

        // Adjacent special cell activation
        if (hitNeighbours) {
            // With hitNeighbours, neighbours on all four sides that carry 16 or 1048576 take a hit as
            // well.
            if (this.hasFlags(x + 1, y, 16)
                    || this.hasFlags(x + 1, y, 1048576)) {
                this.triggerSpecial(x + 1, y, scoring, cascade);
            }
            if (this.hasFlags(x - 1, y, 16)
                    || this.hasFlags(x - 1, y, 1048576)) {
                this.triggerSpecial(x - 1, y, scoring, cascade);
            }
            if (this.hasFlags(x, y + 1, 16)
                    || this.hasFlags(x, y + 1, 1048576)) {
                this.triggerSpecial(x, y + 1, scoring, cascade);
            }
            if (this.hasFlags(x, y - 1, 16)
                    || this.hasFlags(x, y - 1, 1048576)) {
                this.triggerSpecial(x, y - 1, scoring, cascade);
            }
        }
    }

    /**
     * The largest getCellCount over the tiles in use, 0 when none has cells.
     */
    public int getMaxCascade() {
        int maxCascade = 0;

        for (int col = 0; col < this.cols; ++col) {
            for (int row = 0; row < this.rows; ++row) {
                maxCascade = Math.max(maxCascade, this.tiles[col][row].getCellCount());
            }
        }

        return maxCascade;
    }

    /**
     * Skips the add when hasFlags already reports the flag.
     */
    public void addFlag(int x, int y, int flag) {
        if (!hasFlags(x, y, flag)) {
            state.addFlags(x, y, flag);
        }
    }

    public void onUpdate() {
    }

    public int getBonus() {
        return bonus;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Counts tiles of type 7 on the board.
     */
    public int countSpecialTiles() {
        int count = 0;
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                if (isMarked(x, y) && tiles[x][y].getType() == 7) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A positive seed replaces the level's stored seed. Without keepBoard, the pieces are
     * regenerated, move state is reset and the board is refilled, and the result is false if
     * refillBoard gave up. With keepBoard only the working copy is reset and true is returned.
     */
    public boolean loadLevel(long seed, boolean keepBoard) {
        // Without keepBoard, the level as loaded regenerates its pieces first, so the working copy
        // receives the new pieces.
        if (savedState != null) {
            if (!keepBoard) {
                savedState.generatePieces();
            }
            state.copyFrom(savedState);
            // A positive seed is set on the working copy only; savedState keeps its own.
            if (seed > 0L) {
                state.setRandomSeed(seed);
            }
        }
        boolean ready = true;
        if (!keepBoard) {
            resetMoveState();
            ready = refillBoard(true, false);
        }
        return ready;
    }

    /**
     * Seed 0 keeps the level's stored seed. Spiders are rebuilt only when loadLevel succeeds.
     */
    public boolean restartLevel(boolean keepBoard) {
        if (loadLevel(0L, keepBoard)) {
            refreshSpiders();
            return true;
        }
        return false;
    }

    /**
     * Gravity + refill pass: moves tiles down (straight or diagonally) and spawns new
     * tiles at open cells, repeating until nothing changes.
     *
     * @param avoidNeighbours true — new tiles avoid the types of their neighbours
     * @param falling         true — neighbour-avoiding spawn once no pending tiles remain
     * @return the last pass result, false once the board is settled
     */
    public boolean cascadeTiles(final boolean avoidNeighbours, final boolean falling) {
        // Every marked cell starts with a single-cell path at its own position and cleared
        // movement flags, so the paths built below describe only this settle.
        for (int x = 0; x < this.cols; ++x) {
            for (int y = this.rows - 1; y >= 0; --y) {
                if (this.isMarked(x, y)) {
                    this.tiles[x][y].setSingleCell(x, y);
                    this.tiles[x][y].setSpecial(false);
                    this.tiles[x][y].setCleared(false);
                }
            }
        }

        // tick counts passes; every cell a tile enters during one pass records the same tick,
        // which orders the fall steps.
        int tick = 0;
        boolean moved;
        // Falls back to 15 when the level has no progress.
        final int specialPct = state != null && state.getProgress() != null ? this.state.getProgress().getSpecialPercent() : 15;

        do {
            moved = false;

            // Pass 1: shift occupied cells downward
            for (int y = this.rows - 1; y >= 0; --y) {
                // Rows are scanned from the bottom up, the last row excluded, so a tile that moved
                // down one row is not seen again in the same pass: each tile moves at most one
                // cell per tick.
                for (int x = 0; x < this.cols; ++x) {
                    if (this.isMarked(x, y) && !this.isSolidAt(x, y)
                            && !this.tiles[x][y].isEmpty() && y != this.rows - 1) {

                        // A hint from the level can send the straight fall to another row of the
                        // same column; without one the tile falls one row.
                        final Coord hint = this.state.getHint(x, y);
                        final int hintY = hint == null ? y + 1 : hint.y;

                        // The moving Match records the new cell, the target Match takes it through
                        // copyFrom and the source is reset; the Match objects stay in their cells.
                        if (this.canFallInto(x, hintY)) {
                            this.tiles[x][y].addCell(x, hintY, tick);
                            this.tiles[x][y].setSpecial(true);
                            this.tiles[x][hintY].copyFrom(this.tiles[x][y]);
                            this.tiles[x][y].resetState(null);
                            moved = true;
                        } else if (!this.isHoleAt(x, y)) {
                            // Diagonal slides only happen when the straight fall is blocked. Left
                            // is tried before right, isColumnGrounded must hold for that column
                            // from row y, and the target may not be an open cell, so open cells
                            // are filled only by spawning in pass 2.
                            if (this.isColumnGrounded(x - 1, y) && this.canFallInto(x - 1, y + 1) && !this.isOpen(x - 1, y + 1)) {
                                this.tiles[x][y].addCell(x - 1, y + 1, tick);
                                this.tiles[x][y].setSpecial(true);
                                this.tiles[x - 1][y + 1].copyFrom(this.tiles[x][y]);
                                this.tiles[x][y].resetState(null);
                                moved = true;
                            } else if (this.isColumnGrounded(x + 1, y) && this.canFallInto(x + 1, y + 1) && !this.isOpen(x + 1, y + 1)) {
                                this.tiles[x][y].addCell(x + 1, y + 1, tick);
                                this.tiles[x][y].setSpecial(true);
                                this.tiles[x + 1][y + 1].copyFrom(this.tiles[x][y]);
                                this.tiles[x][y].resetState(null);
                                moved = true;
                            }
                        }
                    }
                }
            }

            // Pass 2: fill empty open cells
            int pending = this.tilesNeeded(this.countSpecialTiles());
            // pending is recomputed each pass from the type-7 tiles already on the board.
            final boolean basketMode = this.isBonusPhase();

            for (int x = 0; x < this.cols; ++x) {
                for (int y = 0; y < this.rows; ++y) {
                    // Only open, marked cells that can receive a tile get a new one.
                    if (!this.isMarked(x, y) || !this.isOpen(x, y) || !this.canFallInto(x, y)) continue;

                    final boolean blocked = this.hasFlags(x, y, 8192);
                    int t1, t2, t3;
                    boolean onIce, basket;

                    // Neighbour-avoiding types use the tile below and the two beside it. That mode
                    // applies when avoidNeighbours is set, or when falling is set and no type-7
                    // tiles are still owed. Otherwise types are drawn freely, and ice cells may get
                    // type 7 while some are owed and goal 6 is unmet.
                    if (avoidNeighbours || falling && pending <= 0) {
                        final Match[] col = this.tiles[x];
                        t1 = -1;
                        if (y < this.rows - 1) {
                            t1 = col[y + 1].getType();
                        }
                        t2 = x > 0 ? this.tiles[x - 1][y].getType() : -1;
                        t3 = x < this.cols - 1 ? this.tiles[x + 1][y].getType() : -1;
                        onIce = false;
                        basket = basketMode && !blocked;
                    } else {
                        t1 = -1;
                        t2 = -1;
                        t3 = -1;
                        onIce = pending > 0
                                && this.state.isIceCell(x, y);
                        basket = basketMode && !blocked;
                    }

                    // Each color-bomb-kind tile spawned lowers pending for the cells that follow.
                    this.tiles[x][y].setType(this.pickNewTileType(t1, t2, t3, onIce, basket, specialPct));
                    if (this.tiles[x][y].isColorBombKind()) --pending;

                    this.tiles[x][y].setRank(nextStamp());
                    this.tiles[x][y].setSpecial(true);
                    // New tiles start their path one row above the cell and drop into it on this
                    // tick; setWrapped(true) marks them, and applyMatches reads that through
                    // isWrapped to turn scoring off unless forced.
                    this.tiles[x][y].setSingleCell(x, y - 1);
                    this.tiles[x][y].addCell(x, y, tick);
                    this.tiles[x][y].setWrapped(true);
                    moved = true;
                }
            }

            // The loop stops after the first pass in which nothing moved or spawned.
            ++tick;
        } while (moved);

        return moved;
    }

    /**
     * Resolves the given match groups and triggers their effects.
     */
    public void applyMatches(final MatchList list, final MoveBase searchMove,
                             final boolean clearAfter, final boolean force,
                             final boolean sameColor, final int type,
                             final boolean checkMatches, final int triggerEffect) {
        // Runs first in every call, so each applyMatches starts with an empty visited set and
        // effect queue, even when list is null.
        this.resetBoardState(clearAfter);

        if (list == null) return;

        for (int i = 0; i < list.size; ++i) {
            CoordSet group = list.get(i);
            // With clearAfter, pending stats are flushed before each group from the third on.
            if (clearAfter && i > 1) {
                this.target.getStats().flushPending();
            }

            if (group.size == 1) {
                final int col = group.get(0).x;
                final int row = group.get(0).y;
                Match tile = this.getTile(col, row);
                // Type and variant are read before processTile resets the tile, because the
                // animations queued below need them.
                final int tileType = tile.getType(), tileVariant = tile.getVariant();
                // A wrapped tile does not score unless force is set; canBeat is passed on as the
                // scoring flag.
                final boolean canBeat = force || !tile.isWrapped();

                if (!sameColor && triggerEffect <= 0) {
                    this.target.getStats().recordSpawn(col, row, tile.getType(), canBeat);
                }

                // Trigger effect 2 strikes the whole row from its leftmost valid cell, 3 the whole
                // column from its lowest valid cell; both pass boosterOk so boosters on the line
                // fire.
                if (triggerEffect == 2) {
                    int left = findLeftEdge(col, row);
                    this.strikeRow(left, row, canBeat, false,
                            0, true);
                } else if (triggerEffect == 3) {
                    int bottom = findBottomEdge(col, row);
                    this.strikeColumn(col, bottom, canBeat, false,
                            0, true);
                } else {
                    // A plain single is processed with repeat set, so a color bomb gets past the
                    // first gate and a variant tile is removed without firing. With sameColor or a
                    // trigger effect, repeat is off and neighbouring special cells are hit.
                    this.processTile(tile, col, row, 0, 0,
                            !sameColor && triggerEffect <= 0,
                            canBeat, type, checkMatches, 0, -1, -1,
                            sameColor || triggerEffect > 0, true, true);
                }

                // Effect 0x10000 goes with row triggers, 0x20000 with column triggers and 0x2000
                // with any other positive trigger.
                if (triggerEffect > 0) {
                    int fxType;
                    if (triggerEffect == 2) fxType = 0x10000;
                    else if (triggerEffect == 3) fxType = 0x20000;
                    else fxType = 0x2000;
                    this.queueAnimation(tileType, tileVariant,
                            col, row, 0, fxType, -1, -1);
                    if (this.listener != null) {
                        this.listener.spawnAt(6, col, row, 0);
                    }
                } else if (!sameColor) {
                    this.queueAnimation(tileType, tileVariant, col, row, 0, 0x4000, -1, -1);
                }

            } else if (group.size == 2) {
                // Pair groups come from the swap pair in findMatchGroups; scoring is off if either
                // tile is wrapped and force is unset.
                final int col1 = group.get(0).x, row1 = group.get(0).y;
                final int col2 = group.get(1).x, row2 = group.get(1).y;
                final Match a = this.getTile(col1, row1);
                final Match b = this.getTile(col2, row2);
                final boolean canBeat = force
                        || !(a.isWrapped() || b.isWrapped());

                final Match primary, partner;
                final int primaryX, primaryY, partnerX, partnerY;
                // The tile with a variant becomes primary. With both, the target exchanges them
                // first and they combine; with neither, the pair is skipped.
                if (a.hasVariant() && b.hasVariant()) {
                    this.target.exchange(a, b);
                    primary = a;
                    partner = b;
                    primaryX = col1;
                    primaryY = row1;
                    partnerX = col2;
                    partnerY = row2;
                } else if (a.hasVariant()) {
                    primary = a;
                    partner = null;
                    primaryX = col1;
                    primaryY = row1;
                    partnerX = col2;
                    partnerY = row2;
                } else if (b.hasVariant()) {
                    primary = b;
                    partner = null;
                    primaryX = col2;
                    primaryY = row2;
                    partnerX = col1;
                    partnerY = row1;
                } else {
                    continue;
                }

                // partner is null unless both have variants, but partnerX and partnerY are still
                // passed, so a lone variant uses the other cell as its strike direction or colour
                // target.
                this.processTilePair(primary, primaryX, primaryY, 0, partner,
                        partnerX, partnerY, 0, false, canBeat, type,
                        checkMatches, 0, -1, -1, true, true, false);

            } else {
                // Groups of three or more: one wrapped tile is enough to turn scoring off, unless
                // force is set.
                boolean canBeat = true;
                if (!force) {
                    for (int pi = 0; pi < group.size; ++pi) {
                        final Match t = this.getTile(group.get(pi).x, group.get(pi).y);
                        if (t != null && t.isWrapped()) {
                            canBeat = false;
                            break;
                        }
                    }
                }

                // Up to three spawn slots for bonus promotion; slots left at -1 are ignored by
                // promoteTile.
                int specialType = 0;
                int spawnCol1 = -1, spawnRow1 = -1;
                int spawnCol2 = -1, spawnRow2 = -1;
                int spawnCol3 = -1, spawnRow3 = -1;

                // fromMove means the group came from a player swap; the swapped cells then decide
                // where new pieces appear.
                final boolean fromMove = searchMove != null && clearAfter;

                // In the bonus phase, a group made only of boosters of one type picks promotion
                // slots; any other tile or a type mismatch cancels it.
                if (group.size > 2 && this.isBonusPhase()) {
                    boolean sameType = true;

                    for (int si = 0; si < group.size; ++si) {
                        final int col = group.get(si).x;
                        final int row = group.get(si).y;
                        final Match t = this.getTile(col, row);

                        if (t == null || !t.isBooster()) {
                            sameType = false;
                            break;
                        }

                        if (si == 0) {
                            specialType = t.getType();
                            spawnCol1 = col;
                            spawnRow1 = row;
                        } else if (specialType != t.getType()) {
                            sameType = false;
                            break;
                        }

                        // Size 3: for a move, a swapped cell in the group takes slot 1, otherwise
                        // the first cell keeps it; without a move the middle cell. Size 4: the two
                        // middle cells. Size 5 or more: cells 1, 2 and 3.
                        switch (group.size) {
                            case 3:
                                if (fromMove) {
                                    if (col != searchMove.origin.x || row != searchMove.origin.y) {
                                        if (col == searchMove.target.x && row == searchMove.target.y) {
                                            spawnCol1 = col;
                                            spawnRow1 = row;
                                        }
                                    } else {
                                        spawnCol1 = col;
                                        spawnRow1 = row;
                                    }
                                } else if (si == 1) {
                                    spawnCol1 = col;
                                    spawnRow1 = row;
                                }
                                break;
                            case 4:
                                if (si == 1) {
                                    spawnCol1 = col;
                                    spawnRow1 = row;
                                } else if (si == 2) {
                                    spawnCol2 = col;
                                    spawnRow2 = row;
                                }
                                break;
                            default:
                                if (group.size >= 5) {
                                    if (si == 1) {
                                        spawnCol1 = col;
                                        spawnRow1 = row;
                                    } else if (si == 2) {
                                        spawnCol2 = col;
                                        spawnRow2 = row;
                                    } else if (si == 3) {
                                        spawnCol3 = col;
                                        spawnRow3 = row;
                                    }
                                }
                                break;
                        }
                    }

                    // Only booster types 8 and 9 promote; anything else clears specialType so the
                    // normal group rules apply.
                    if (!sameType || specialType != 8 && specialType != 9) {
                        specialType = 0;
                    }
                }

                this.notifyListener(7);
                this.target.getStats().recordGroup(this, group, canBeat);

                // group.kind() decides the variant piece to create, except for promoting groups.
                // Kinds 1 and 2 also take the colour of the first basic tile met while searching
                // for the spawn cell.
                int eliminatorKind = specialType == 0 ? group.kind() : 0;
                int targetType = -1;
                int spawnCol = -1, spawnRow = -1;

                if (eliminatorKind > 0) {
                    boolean resolveType = eliminatorKind == 2 || eliminatorKind == 1;

                    // For a kind 6 group not made by a move, the group's anchor cell holds the new
                    // piece and gives its colour.
                    if (!fromMove && eliminatorKind == 6) {
                        Coord anchor = group.anchor();
                        if (anchor != null) {
                            spawnCol = anchor.x;
                            spawnRow = anchor.y;
                            Match at = this.getTile(spawnCol, spawnRow);
                            if (at != null && at.isBasic()) {
                                targetType = at.getType();
                            }
                        }
                    }

                    // Otherwise a move places the piece on whichever swapped cell is in the group,
                    // and if neither is, no piece is placed. Without a move, the tile with the
                    // highest rank, that is the latest stamp, wins.
                    if (spawnCol < 0 && spawnRow < 0) {
                        int highestRank = -1;
                        Iterator iterator = group.iterator();
                        while (iterator.hasNext()) {
                            Coord c = (Coord) iterator.next();
                            if (resolveType && targetType < 0) {
                                Match at = this.getTile(c.x, c.y);
                                if (at != null && at.isBasic()) {
                                    targetType = at.getType();
                                }
                            }

                            if (fromMove) {
                                if (c.x == searchMove.origin.x && c.y == searchMove.origin.y
                                        || c.x == searchMove.target.x && c.y == searchMove.target.y) {
                                    spawnCol = c.x;
                                    spawnRow = c.y;
                                    break;
                                }
                                continue;
                            }

                            if (this.getTile(c.x, c.y).getRank() > highestRank) {
                                highestRank = this.getTile(c.x, c.y).getRank();
                                spawnCol = c.x;
                                spawnRow = c.y;
                            }
                        }
                    }
                }

                // Pass 1 clears plain tiles, pass 2 the variant tiles
                for (int si = 0; si < 2; ++si) {
                    for (int pi = 0; pi < group.size; ++pi) {
                        final int tx = group.get(pi).x;
                        final int ty = group.get(pi).y;
                        final Match ti = this.getTile(tx, ty);
                        if (ti == null || !this.isMarked(tx, ty)) continue;
                        // Plain tiles are cleared in the first pass and variant tiles in the
                        // second, so variant effects fire after the group's plain cells are
                        // already emptied and visited.
                        if (ti.hasVariant() && si == 0) continue;
                        this.processTile(ti, tx, ty, 0, 0, false, canBeat, type, checkMatches, 0, -1, -1, true, true, true);
                    }
                }

                // Place the new variant piece
                if (eliminatorKind > 0 && spawnCol >= 0 && spawnRow >= 0) {
                    // The new piece goes into the emptied spawn cell after clearing, with a fresh
                    // stamp.
                    final Match placed = this.getTile(spawnCol, spawnRow);
                    placed.initAs(eliminatorKind, targetType);
                    this.notifyListener(16);
                    placed.setRank(nextStamp());
                    placed.setStripedState(true, eliminatorKind);
                }

                // Handle bonus tile spawns
                if (specialType == 8 || specialType == 9) {
                    // Booster type 8 groups promote to 9, type 9 groups to 10; type 10 tiles are
                    // what triggerBombs fires.
                    final int promotedType = specialType == 8 ? 9 : 10;
                    this.promoteTile(spawnCol1, spawnRow1, promotedType);
                    this.promoteTile(spawnCol2, spawnRow2, promotedType);
                    this.promoteTile(spawnCol3, spawnRow3, promotedType);
                }
            }
        }

        // Combo label notifications
        if (this.listener != null) {
            // The step count picks the label: 3 draws label 0 at row rows - 1, 4 label 1 at rows -
            // 3, and 6 or 7 label 2 at rows - 5 + (steps - 4), row 6 or 7 on 9 rows; 5, and 8 or
            // more, draw nothing.
            final int steps = this.target.getStats().getSteps();
            if (steps == 3) {
                this.listener.drawLabel(0, this.cols / 2, this.rows - 1, null);
            } else if (steps == 4) {
                this.listener.drawLabel(1, this.cols / 2, this.rows - 3, null);
            } else if (steps > 5 && steps < 8) {
                this.listener.drawLabel(2, this.cols / 2, this.rows - 5 + (steps - 4), null);
            }
        }
    }

    /**
     * The flag leaves the source before it is added to the target; a replacement of 0 or less,
     * such as -1, adds nothing.
     */
    public void moveFlag(int fromX, int fromY, int toX, int toY, int flag, int replacement) {
        state.clearFlags(fromX, fromY, flag, null);
        if (replacement > 0) {
            state.addFlags(fromX, fromY, replacement);
        }
        state.addFlags(toX, toY, flag);
    }

    public int getGoalAt(int x, int y) {
        return state.getCellType(x, y);
    }

    /**
     * Fills the board with new tiles until it has no ready matches and at least one possible swap.
     *
     * @return true if done, false after too many attempts.
     */
    public boolean refillBoard(boolean firstFill, boolean reshuffle) {
        // Reseeding at the start makes a seeded level fill the same way each time; retries below
        // continue that one sequence.
        seedRandom(state.getRandomSeed());
        boolean seeded = state.getRandomSeed() > 0L;
        boolean bonusPhase = isBonusPhase();
        boolean specialCells = state.getSpecialCellsPresent();
        int specialChance = state.getProgress() != null ? state.getProgress().getSpecialPercent() : 15;
        // Special cells turn off the chance of spawning type 9.
        if (specialCells) {
            specialChance = 0;
        }
        boolean needReset = true;
        int iterations = 0;
        while (needReset) {
            // A first fill counts no type-7 tiles on board; a reshuffle counts those it keeps.
            int toSpawn = tilesNeeded(reshuffle ? countSpecialTiles() : 0);
            state.breakIce(toSpawn);
            int special = toSpawn;
            for (int x = 0; x < cols; x++) {
                for (int y = 0; y < rows; y++) {
                    if (!isMarked(x, y)) continue;
                    // Locked and candy cells are emptied and get no tile.
                    if (isCellLocked(x, y) || hasCandyAt(x, y)) {
                        tiles[x][y].resetState(null);
                        continue;
                    }
                    // When reshuffling, color-bomb-kind tiles, and boosters when
                    // special cells are present, stay where they are; everything else is redrawn.
                    if (reshuffle && (tiles[x][y].isColorBombKind() || (specialCells && tiles[x][y].isBooster()))) continue;

                    // A first fill takes the variant and any preset type from the level; a
                    // reshuffle keeps the tile's variant and draws a new type.
                    tiles[x][y].setVariant(!reshuffle ? state.getBonusKind(x, y) : tiles[x][y].getVariant());
                    int presetType = !reshuffle ? state.getCellBonus(x, y) : 0;
                    boolean blocked = hasFlags(x, y, 8192);
                    if (presetType != 0) {//pre placed
                        tiles[x][y].setType(presetType);
                    } else {
                        // Avoids the types two cells above and two cells left, which are already
                        // drawn since columns fill left to right and rows in order. With a seed,
                        // each check only applies on odd rows or odd columns.
                        int top = y > 1 && (!seeded || (y % 2) == 1) ? tiles[x][y - 2].getType() : -1;
                        int fleft = x > 1 && (!seeded || (x % 2) == 1) ? tiles[x - 2][y].getType() : -1;
                        // Cells on breakable ice may be forced to type 7 while some are still
                        // owed.
                        boolean onIce = special > 0 && state.isIceBreakable(x, y);
                        tiles[x][y].setType(pickNewTileType(top, fleft, -1, onIce,
                                bonusPhase && !blocked, specialChance));
                    }

                    tiles[x][y].setRank(nextStamp());
                    tiles[x][y].setSpecial(true);
                    // Each tile starts its path ten rows above its cell and falls in at tick 0.
                    tiles[x][y].setSingleCell(x, y - 10);
                    tiles[x][y].addCell(x, y, 0);
                    if (tiles[x][y].isColorBombKind()) special--;
                }
            }

            // A fill with a ready match, or with no swap at all, is thrown away and redrawn.
            MatchList g = findAllMatches();
            if (g.size > 0) {
                System.out.println("repeat matches =" + iterations);
                needReset = true;
            } else {
                needReset = false;
            }
            if (!needReset && collectSwappable().size == 0) {
                needReset = true;
            }

            iterations++;
            // Gives up with false once more than 100 attempts have run.
            if (iterations > 100) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        resetBoard();
        // The version is read and ignored.
        in.readInt(); // version

        rows = in.readInt();
        cols = in.readInt();
        tileTypes = in.readInt();

        // resetBoard above emptied all 81 cells, so cells outside the saved rows and cols stay
        // empty.
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                tiles[x][y].read(in);
            }
        }

        savedState.read(in);
        state.read(in);
        // Both level copies recompute their derived data after reading.
        savedState.recompute();
        state.recompute();
        target.read(in);
        points = in.readInt();
        bonus = in.readInt();

        stampCounter = in.readInt();
        // The draw count saved by write; rebuildBoard(true) replays it after seeding and keeps the
        // target as read.
        remainingShuffles = in.readInt();
        rebuildBoard(true);
    }

    public boolean hasNoSpecialCandies() {
        return state.hasNoSpecialCandies();
    }

    public boolean countSpecials(int[] counts) {
        return state.countSpecials(counts);
    }
}
