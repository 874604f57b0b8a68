/*
 * Drives a scripted tutorial in which the current value of a TutorialSequence decides which swaps
 * the player may make. loadSteps asks the board for all swappable moves, keeps those that fit the
 * current state up to a step limit, and records the cells to highlight. Callers then use
 * hasHighlight and matchesMove to restrict input, isValid to decide whether the loaded step is
 * usable, and hasNextStep to move the sequence forward. Steps and highlights reflect the state at
 * load time, so loadSteps must run again after each advance.
 */
package game.board;

import app.game.SaveUtils;
import com.badlogic.gdx.utils.Array;

public class TutorialController
{
    private TutorialSequence sequence;
    private boolean active;
    private Array steps;
    /**
     * Cells shown to the player for the loaded steps; loadSteps clears and rebuilds them.
     */
    private CoordSet highlights;
    /**
     * Maximum number of moves loadSteps keeps; conditionMet sets it to 1 on each call, or to 4 for
     * types 6 and 7.
     */
    private int stepLimit;

    public TutorialController(TutorialSequence sequence)
    {
        this.sequence = sequence;
        highlights = new CoordSet();
        setActive(false);
        stepLimit = 1;
    }

    /**
     * Tests whether any of a move's slots satisfies the rule for the given type, using slot size,
     * slot type and the Slot checks; unknown types return false. As a side effect it sets
     * stepLimit, which loadSteps reads right after the call.
     */
    private boolean conditionMet(int type, Slot[] slots)
    {
        stepLimit = 1;

        // Types 12, 17 and 18 are handled before the switch; each needs a slot of size 3, and 17
        // and 18 add a wood check.
        if (type == 12)
        {
            for (int slot = 0; slot < slots.length; ++slot)
            {
                if (slots[slot].getSize() == 3)
                    return true;
            }
            return false;
        }
        else if (type == 17)
        {
            for (int slot = 0; slot < slots.length; ++slot)
            {
                if (slots[slot].getSize() == 3 && slots[slot].isOverDoubleWood())
                    return true;
            }
            return false;
        }
        else if (type == 18)
        {
            for (int slot = 0; slot < slots.length; ++slot)
            {
                if (slots[slot].getSize() == 3 && slots[slot].isOverSingleWood())
                    return true;
            }
            return false;
        }

        switch (type)
        {
            case 1:
            {
                for (int slot = 0; slot < slots.length; ++slot)
                {
                    if (slots[slot].getSize() == 3) return true;
                }
            }
            return false;

            case 2:
            {
                for (int slot = 0; slot < slots.length; ++slot)
                {
                    if (slots[slot].getSize() == 4 &&
                            (slots[slot].getType() == 2 ||
                                    slots[slot].getType() == 1))
                        return true;
                }
            }
            return false;

            case 3:
            {
                for (int slot = 0; slot < slots.length; ++slot)
                {
                    if (slots[slot].getSize() == 3 && slots[slot].isAllBoosters())
                        return true;
                }
            }
            return false;

            case 4:
            {
                for (int slot = 0; slot < slots.length; ++slot)
                {
                    // Types 4 and 5 accept a size of 5 or more and differ only in the required
                    // slot type, 6 versus 5.
                    if (slots[slot].getSize() >= 5 && slots[slot].getType() == 6)
                        return true;
                }
            }
            return false;

            case 5:
            {
                for (int slot = 0; slot < slots.length; ++slot)
                {
                    if (slots[slot].getSize() >= 5 && slots[slot].getType() == 5)
                        return true;
                }
            }
            return false;

            case 6:
            {
                // Set before the scan, so the limit of 4 applies whether or not this move
                // qualifies.
                stepLimit = 4;
                for (int slot = 0; slot < slots.length; ++slot)
                {
                    if (slots[slot].getSize() == 2 && slots[slot].isVariantPair())
                        return true;
                }
            }
            return false;

            case 7:
            {
                stepLimit = 4;
                for (int slot = 0; slot < slots.length; ++slot)
                {
                    if (slots[slot].getSize() == 2 && slots[slot].isColorBombWithPlain())
                        return true;
                }
            }
            return false;

            case 8:
            {
                for (int slot = 0; slot < slots.length; ++slot)
                {
                    if (slots[slot].getSize() == 2 && slots[slot].hasBentPiece() && slots[slot].isBentPieceWithPlain())
                        return true;
                }
            }
            return false;
        }

        return false;
    }

    // Maps the current sequence state to a tutorial type
    public int getTutorialType()
    {
        // The mapping is not the identity: e.g. state 3 gives 3 but state 4 gives 2, and any state
        // outside 1 to 15, including 0 after the sequence ends, gives -1.
        switch (getState())
        {
            case 1: return 0;
            case 2: return 1;
            case 3: return 3;
            case 4: return 2;
            case 5: return 4;
            case 6: return 6;
            case 7: return 5;
            case 8: return 7;
            case 9: return 14;
            case 10: return 16;
            case 11: return 13;
            case 12: return 15;
            case 13: return 18;
            case 14: return 17;
            case 15: return 19;
        }
        return -1;
    }

    public int getState()
    {
        return sequence.current();
    }

    /**
     * Moves the sequence forward by one as a side effect, so each call consumes a step; it returns
     * false once the new value is 0 or less, which includes running past the end.
     */
    public boolean hasNextStep()
    {
        return (sequence.advance() > 0);
    }

    public void loadSteps(GameBoard board)
    {
        // Reset the state and highlights before collecting the moves.
        setActive(false);
        highlights.clear();

        Array viableMoves = board.collectSwappable();

        steps = new Array<>();
        // The raw sequence value, not getTutorialType, is what selects the rule passed to
        // conditionMet.
        int state = getState();
        SaveUtils.log("tut type " + state);
        if (viableMoves != null && viableMoves.size > 0)
        {
            for (int i = 0; i < viableMoves.size; ++i)
            {
                MoveBase m = (MoveBase) viableMoves.get(i);

                // State 3 bypasses conditionMet and filters by fixed cells instead, accepting the
                // swap in either direction.
                if (state == 3)
                {
                    if ((m.origin.x == 1 && m.origin.y == 1 && m.target.x == 2 && m.target.y == 1) ||
                            (m.target.x == 1 && m.target.y == 1 && m.origin.x == 2 && m.origin.y == 1))
                    {
                        // Only the swap between (1,1) and (2,1) is accepted
                    }
                    else
                    {
                        continue;
                    }

                    // Moves are checked in the order collectSwappable returns them, so the first
                    // qualifying ones up to stepLimit are kept, and the loop stops at the next
                    // qualifying one.
                    if (steps.size < stepLimit)
                    {
                        steps.add(m);
                    }
                    else break;
                }
                else if (conditionMet(state, m.slots))
                {
                    if (steps.size < stepLimit)
                    {
                        steps.add(m);
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }

        // Highlight the source and target of each move, plus the first match
        // that move produces, if any.
        if (steps.size > 0)
        {
            for (int i = 0; i < steps.size; ++i)
            {
                MoveBase step = (MoveBase)steps.get(i);

                // Swaps the pair temporarily so the board can report the matches the move creates;
                // the second swap undoes the first, leaving the board as it was.
                board.swapEdge(step);
                Array matches = board.findMatchesForEdge(step);
                board.swapEdge(step);

                // A step that produces no match adds no highlights, so isValid can fail even when
                // steps were found.
                if (matches != null && matches.size > 0)
                {
                    highlights.add(new Coord(step.origin.x, step.origin.y));
                    highlights.add(new Coord(step.target.x, step.target.y));

                    CoordSet match = (CoordSet) matches.get(0);
                    for (int j = 0; j < match.size; ++j)
                    {
                        int tx = match.get(j).x;
                        int ty = match.get(j).y;

                        // Only match cells are checked against existing highlights; origin and
                        // target are added directly.
                        if (!highlights.hasCoord(tx, ty))
                        {
                            highlights.add(new Coord(tx, ty));
                        }
                    }
                }
            }
        }
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * States 9, 10, 11, 13, 14 and 15 are exempt from the step and highlight checks in isValid.
     */
    public boolean needsHighlight()
    {
        switch (getState())
        {
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: in state 2 with no qualifying move, steps is empty and this returns false; in state
     * 9 it returns true even with nothing loaded.
     */
    public boolean isValid()
    {
        if (!needsHighlight())
        {
            if (steps == null || steps.size <= 0 ||
                    highlights.size <= 0)
            {
                return false;
            }
        }

        return true;
    }

    public void setActive(boolean value)
    {
        active = value;
    }

    public boolean hasHighlight(int x, int y)
    {
        return highlights.hasCoord(x, y);
    }

    /**
     * Passing -1, -1 as the target asks whether the cell is either end of any step; otherwise a
     * swap matches in either direction, so (1,1)->(2,1) and (2,1)->(1,1) both match a step from
     * (1,1) to (2,1). Returns false before loadSteps has run.
     */
    public boolean matchesMove(int ox, int oy, int tx, int ty)
    {
        if (steps != null)
        {
            for (int i = 0; i < steps.size; ++i)
            {
                MoveBase step = (MoveBase)steps.get(i);

                if (step == null) continue;

                if (tx == -1 && ty == -1)
                {
                    if (step.origin.x == ox && step.origin.y == oy) return true;
                    if (step.target.x == ox && step.target.y == oy) return true;
                }
                else
                {
                    if (step.origin.x == ox && step.origin.y == oy && step.target.x == tx && step.target.y == ty) return true;
                    if (step.origin.x == tx && step.origin.y == ty && step.target.x == ox && step.target.y == oy) return true;
                }
            }
        }

        return false;
    }
}
