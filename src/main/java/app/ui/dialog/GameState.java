/*
 * Runs one match-three level as a screen whose behaviour is chosen by the integer field state.
 * runStep loads assets in numbered steps: step 0 loads the level and step 10 builds the effects
 * and the layout, then marks the screen loaded. Each onUpdate calls updateFrame to read touches
 * and advance the state, then draws the board, the HUD and the effect layers. A player move runs
 * wait, drag, swap or fake swap, then alternates clearing and dropping until no chain remains,
 * then returns to wait. write and read store the state, the board and a few counters in a fixed
 * order. A restored screen keeps the board it read and resumes the saved state once the drop-in
 * ends.
 */
package app.ui.dialog;

import app.assets.AssetProvider;
import app.effects.ParticleLayer;
import app.game.CandyGame;
import app.game.Colors;
import app.game.DevMode;
import app.game.GameContext;
import app.game.SaveUtils;
import app.data.Economy;
import app.data.GameData;
import app.data.GameEvent;
import app.data.Platform;
import app.timing.Ticker;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;
import app.ui.Dialog;
import app.ui.DialogFactory;
import app.ui.GroupWidget;
import app.ui.IconWidget;
import app.ui.Label;
import app.ui.LadderWidget;
import app.ui.LevelGauge;
import app.ui.NumberWidget;
import app.ui.BurstTrigger;
import app.ui.Sized;
import app.ui.ToggleButton;
import app.ui.GoalCounter;
import app.ui.Widget;
import app.ui.Widget.StateListener;
import app.ui.Widget.ClickListener;
import app.ui.Widgets;
import app.graphics.Drawable;
import app.graphics.FrameDrawable;
import app.graphics.IconRef;
import app.graphics.RegionDrawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import game.board.AnimationHolder;
import game.board.CampaignProgress;
import game.board.EffectPainter;
import game.board.ClearListener;
import game.board.CollectGoals;
import game.board.Coord;
import game.board.CoordSet;
import game.board.GameBoard;
import game.board.GameTarget;
import game.board.Level;
import game.board.LevelId;
import game.board.LevelRenderer;
import game.board.Match;
import game.board.MatchList;
import game.board.MoveBase;
import game.board.MoveListener;
import game.board.Region;
import game.board.ScoreTracker;
import game.board.SlotSpec;
import game.board.SpiderSprite;
import game.board.SwapMove;
import game.board.TileMap;
import game.board.TutorialController;
import game.board.TutorialSequence;

import scene.AnimStats;
import scene.BoardEffects;
import scene.GroupActor;
import scene.LayerSet;
import scene.SpriteActor;
import scene.ScoreActor;

/**
 * Game screen driven by the integer state: it loads the level, draws the board and HUD, turns
 * touches into swaps or booster targets, and saves and restores a game in progress. Every
 * transition goes through applyState, and updateFrame advances the current state once per frame.
 */
public class GameState extends BaseScreen implements LevelRenderer, ClearListener, MoveListener {
   /**
    * Static, so it is shared by every instance; while true, onUpdate returns at once and neither
    * advances nor draws the screen.
    */
   static boolean disabled;
   private LevelGauge scoreGauge;
   private LadderWidget goalLadder;
   private NumberWidget extraMovesCount;
   private NumberWidget spoonsCount;
   private NumberWidget knivesCount;
   private NumberWidget spatulasCount;
   private Label spoonsLabel;
   private Label extraMovesLabel;
   private Label knivesLabel;
   private Label spatulasLabel;
   private Label coinsLabel;
   private LayerSet effectLayer;
   private AnimationHolder spiderWalk;
   private AnimationHolder[] flashEffects;
   private ParticleLayer particles;
   /**
    * State read from a save, or -1 after a fresh load. When the drop-in ends, a value above 1
    * other than 8 is entered again; anything else leads to wait.
    */
   private int savedState;
   /**
    * Set by read when the restored target has no moves left, and cleared by loadLevel and by every
    * frame of the swap state. While true, a lost round is not logged as event 2.
    */
   private boolean outOfMoves;
   /**
    * Set by read and cleared at the end of runStep 10. While true, loadLevel and restartLevel keep
    * the board that read filled in.
    */
   private boolean restored;
   /**
    * String ids last passed to showMessage, kept so the text can be shown again. A messageOne
    * above 0 also makes drawHintHighlights tint the marked cells.
    */
   private int messageOne;
   private int messageTwo;
   private int messageThree;
   /**
    * MoveBase entries from board.collectSwappable(), rebuilt on every entry to wait.
    */
   private Array moveQueue;
   /**
    * False on every entry to wait and true when the bonus clear is queued; cascadeTiles receives
    * it after each clearing pass.
    */
   private boolean waitingForMove;
   /**
    * Banner height at the last layout. updateFrame lays the screen out again when the banner has
    * grown past this value.
    */
   private float savedBannerHeight;
   /**
    * Position in moveQueue of the next hint; tickIdleHint wraps it, and wait resets it to 0.
    */
   int moveIndex;
   private int state;
   /**
    * Seconds left before the next idle hint. It counts down in tickIdleHint and is saved and
    * restored with the game.
    */
   private double idleTimer;
   private boolean autoPlay;
   private String levelName;
   /**
    * Only written by write and read back by read.
    */
   private int stage;
   private GroupWidget rootGroup;
   private Label movesLabel;
   /**
    * Counters indexed by goal index (goalViews) and by special-flag index (itemViews). Entries
    * stay null for goals or items that buildBoardIcons does not show, and refreshHud skips those.
    */
   private GoalCounter[] goalViews;
   private GoalCounter[] itemViews;
   /**
    * Closes the dialog that holds the clicked widget; buildConfirmDialog uses it for the button
    * that only dismisses.
    */
   private ClickListener clickListener = new ClickListener() {
      @Override
      public void onClick(Widget widget) {
         closeDialogOf(widget);
      }
   };
   /**
    * Null when the level has no tutorial steps or the tutorial has been cleared. A non-null
    * controller that does not need a highlight restricts which touches and swaps are accepted.
    */
   private TutorialController hintController = null;
   /**
    * Filled by buildMenuGroup and shifted by layoutScreen: index 0 is the centre x of the menu
    * button's cell and index 1 its top y. getMenuX and getMenuY derive the button's corner from
    * it.
    */
   float[] menuPos = new float[2];
   /**
    * buildBoardIcons writes the group-relative slot of the goal whose icon id is 68 here, and
    * layoutScreen adds the icon group's offset to it.
    */
   float[] goalIconPos = new float[2];
   /**
    * While autoplay is on and this is above 0, finishRound restarts the level silently instead of
    * ending the round.
    */
   private int replayCount = 3;
   /**
    * One timer for every timed state: applyState starts it with the state's duration, and
    * updateFrame updates it and checks isFinished each frame.
    */
   private Ticker stateTimer = new Ticker();
   /**
    * The swap in progress or the booster target. Its origin and target hold cells, and
    * handleBoardTouch keeps the touch-down pixel position in its turnsUsed and turnLimit fields.
    */
   private SwapMove selection;
   /**
    * getSlotValue reads its count; a non-zero slot kind or group turns a board tap into a tile
    * edit instead of a selection.
    */
   private SlotSpec slotSpec;
   private GameBoard board;
   /**
    * One count per entry of Level.specialFlags, refilled by board.countSpecials whenever
    * refreshHud runs with init true.
    */
   private int[] itemCounts;

   /**
    * Each screen owns a fresh board, swap selection and item-count array, sized to the number of
    * special flags.
    */
   public GameState(GameContext game, String name) {
      super(game, name);
      this.touchPoint = new Vector3();
      this.selection = SwapMove.create();
      this.slotSpec = new SlotSpec();
      this.board = new GameBoard();
      this.itemCounts = new int[Level.specialFlags.length];
      this.setAutoPlay(false);
   }

   /**
    * Fixed 245 px header; getBoardX, getBoardY and getCellSize all subtract it to find the space
    * left for the board.
    */
   private static float getHeaderHeight() {
      return 245.0F;
   }

   // Cycles through the possible moves and animates one of them as a hint while the player is idle.
   private void tickIdleHint(double delta) {
      if (hintController == null || hintController.needsHighlight()) {
         // The timer runs down by the frame delta only while the player is not touching; once it
         // passes below zero, the next hint is shown.
         if ((idleTimer -= delta) < 0.0D) {
            idleTimer = 0.0D;
            int queued = moveQueue != null ? moveQueue.size : 0;
            // The wait before the following hint grows with the number of queued moves: fewer than
            // 4 gives 4 s, 4 to 6 give 8 s, and 7 or more give 16 s. So 5 queued moves give 8 s.
            setIdleTimer(queued < 4 ? 4.0D : (queued < 7 ? 8.0D : 16.0D));
            // Wait rebuilds the queue on each entry, so this lookup only runs when no queue exists
            // yet.
            if (moveQueue == null) {
               moveQueue = board.collectSwappable();
            }

            if (moveQueue != null) {
               int count = moveQueue.size;
               MoveBase move = null;
               if (count > 0) {
                  // The queue can be shorter than before, so an index past the end restarts at the
                  // first move.
                  if (moveIndex >= count) {
                     moveIndex = 0;
                  }

                  move = (MoveBase) moveQueue.get(moveIndex);
                  ++moveIndex;
                  // The modulo wraps the index, so with three moves the hints cycle through 0, 1,
                  // 2, 0.
                  moveIndex %= moveQueue.size;
                  if (moveIndex >= moveQueue.size) {
                     moveIndex = 0;
                  }
               }

               if (move != null) {
                  animateMove(move);
               }
            }

         }
      }
   }

   /**
    * Builds the goal panel beside the board. Six badge backgrounds go on the ladder slots, then
    * one icon per special item for timed targets, then one icon per required goal for challenge
    * targets. Counters are created into itemViews and goalViews at their own index and added after
    * all icons, so they draw on top. itemPos receives the slot of goal icon 68, and the group is
    * sized to the ladder.
    */
   public static GroupWidget buildBoardIcons(AssetProvider assets, GameBoard gameBoard, GoalCounter[] itemViews, GoalCounter[] goalViews, boolean landscape, LadderWidget ladder, float[] itemPos) {
      GroupWidget group = new GroupWidget();
      GameTarget target = gameBoard.getTarget();
      float slotSize = ladder.getUnitWidth();
      // Badges are added from slot 5 down to 0; only slots 1 and 4 also get a stem, which is 3 or
      // 5 slot widths long.
      for (int slot = 5; slot >= 0; slot--) {
         addBadgeIcon(group, assets, ladder.getLeftX(slot), ladder.getTopY(slot), slotSize, landscape, slot == 1 || slot == 4);
      }

      if (target != null) {
         boolean[] itemsShown;
         int slot;
         // Items and goals share one slot counter, so goal icons continue where item icons stop:
         // with two items shown, the first goal takes slot 2.
         if (target.isTimed()) {
            int flags = gameBoard.getSpecialMask();
            gameBoard.getLevel().validateMoves();
            // When bit 0x2000 is set, flag 8 gets its icon even if its own bit is clear in the
            // mask.
            boolean merged = (flags & 0x2000) != 0;
            itemsShown = new boolean[Level.specialFlags.length];
            slot = 0;
            for (int i = 0; i < Level.specialFlags.length; ++i) {
               int flag = Level.specialFlags[i];
               int iconId;
               if (merged && flag == 8) {
                  iconId = DialogBuilder.flagToIconId(8);
               } else if ((flags & flag) != 0) {
                  iconId = DialogBuilder.flagToIconId(flag);
               } else {
                  iconId = -1;
               }

               if (iconId >= 0) {
                  float x = ladder.getLeftX(slot);
                  float y = ladder.getTopY(slot);
                  Widget icon = IconWidget.ofRegion(assets.getRegion(iconId), x, y, 18, 0.0F);
                  icon.setPrefSize(80.0F, 80.0F);
                  group.addChild(icon);
                  // The counter text is replaced later, when refreshHud calls setState with the
                  // live count.
                  itemViews[i] = new GoalCounter(assets, "100", 218, 48.0F, 147, 178);
                  itemViews[i].setOrigin(x + 48.0F, y + 24.0F);
                  itemViews[i].setAlignment(18);
                  itemsShown[i] = true;
                  ++slot;
               }
            }
         } else {
            itemsShown = null;
            slot = 0;
         }

         boolean[] goalsShown;
         if (target.isChallenge()) {
            int[] required = target.getGoals().getTargets();
            int[] collected = target.getGoals().getProgress();
            StringBuffer text = new StringBuffer();
            int[] iconIds = new int[2];
            goalsShown = new boolean[required.length];

            for (int i = 0; i < required.length; ++i) {
               // Piece count goals and goals with nothing required get no slot.
               if (required[i] > 0 && !CollectGoals.isPieceCountGoal(i)) {
                  DialogBuilder.mapIconIds(i, iconIds);
                  int iconId = iconIds[0];
                  int backIconId = iconIds[1];
                  float x = ladder.getLeftX(slot);
                  float y = ladder.getTopY(slot);
                  // Records the slot, relative to this group, for layoutScreen to turn into screen
                  // coordinates.
                  if (iconId == 68 && itemPos != null && itemPos.length > 1) {
                     itemPos[0] = x;
                     itemPos[1] = y;
                  }

                  // A negative icon id leaves the slot and counter in place without drawing an
                  // icon.
                  if (iconId >= 0) {
                     if (backIconId >= 0) {
                        Widget back = IconWidget.ofRegion(assets.getRegion(backIconId), x, y, 18, 0.0F);
                        back.setPrefSize(80.0F, 80.0F);
                        group.addChild(back);
                     }

                     Widget icon = IconWidget.ofRegion(assets.getRegion(iconId), x, y, 18, 0.0F);
                     icon.setPrefSize(80.0F, 80.0F);
                     group.addChild(icon);
                  }

                  text.setLength(0);
                  int needed = required[i];
                  // Remaining equals needed minus the collected amount capped at needed, so it
                  // never goes below 0: needed 10 and collected 12 give 0.
                  text.append(needed - Math.min(collected[i], needed));
                  goalViews[i] = new GoalCounter(assets, "100", 218, 48.0F, 147, 178);
                  goalViews[i].setOrigin(x + 48.0F, y + 24.0F);
                  goalViews[i].setAlignment(18);
                  goalsShown[i] = true;
                  ++slot;
               }
            }
         } else {
            goalsShown = null;
         }

         // Counters are added only after every icon, so no icon covers a counter.
         if (itemsShown != null) {
            for (int i = 0; i < itemsShown.length; i++) {
               if (itemsShown[i]) {
                  group.addChild(itemViews[i]);
               }
            }
         }

         if (goalsShown != null) {
            for (int i = 0; i < goalsShown.length; i++) {
               if (goalsShown[i]) {
                  group.addChild(goalViews[i]);
               }
            }
         }
      }

      group.setOrigin(0.0F, 0.0F);
      group.setPrefSize(ladder.getWidth(), ladder.getHeight());
      return group;
   }

   private void clearPendingMoves() {
   }

   /**
    * Writes the live numbers into the HUD: moves left, owned boosters, score gauge, goal
    * remainders and item counts. With init true, it first recounts the special items on the board;
    * with false, item counters keep their last counts.
    */
   private void refreshHud(boolean init) {
      AssetProvider assets = this.getResources();
      ScoreTracker tracker = this.board.getTarget().getStats();
      if (init) {
         this.board.countSpecials(this.itemCounts);
      }

      int score = tracker.getScore();
      if (this.movesLabel != null) {
         int movesLeft = this.board.getTarget().getRemaining();
         this.movesLabel.setText(Integer.toString(movesLeft));
         // Five or fewer moves left switch the label to the warning colour: 5 is shown as a
         // warning, 6 is not.
         boolean lowMoves = movesLeft <= 5;
         this.movesLabel.setTextColor(lowMoves ? Colors.WARNING : Colors.DEFAULT);
      }

      if (this.extraMovesCount != null) {
         this.extraMovesCount.setNumber(assets, Economy.getInstance().getExtraMoves());
      }

      if (this.spoonsCount != null) {
         this.spoonsCount.setNumber(assets, Economy.getInstance().getSpoons());
      }

      if (this.knivesCount != null) {
         this.knivesCount.setNumber(assets, Economy.getInstance().getKnives());
      }

      if (this.spatulasCount != null) {
         this.spatulasCount.setNumber(assets, Economy.getInstance().getSpatulas());
      }

      if (this.scoreGauge != null) {
         this.scoreGauge.updateProgressFromValue(score, this.board.getTarget().getThresholds());
      }

      if (this.goalViews != null) {
         int[] required = this.board.getTarget().getGoals().getTargets();
         int[] collected = this.board.getTarget().getGoals().getProgress();

         for (int i = 0; i < required.length; ++i) {
            int needed = required[i];
            if (needed > 0) {
               GoalCounter view = this.goalViews[i];
               if (view != null) {
                  int done = collected[i];
                  boolean ok = done >= needed;
                  // The goal is marked done once collected reaches needed: needed 20 and done 25
                  // show 0 and are marked done.
                  view.setState(assets, needed - Math.min(done, needed), ok);
               }
            }
         }
      }

      if (this.itemViews != null && this.itemCounts != null) {
         for (int i = 0; i < this.itemCounts.length; ++i) {
            GoalCounter view = this.itemViews[i];
            if (view != null) {
               int count = this.itemCounts[i];
               // An item counter is marked done once no such item remains on the board.
               view.setState(assets, count, count == 0);
            }
         }
      }

   }

   /**
    * Returns "map" whatever level id is passed.
    */
   public static String getNextScreenName(LevelId levelId) {
      return "map";
   }

   /**
    * Extends the target only when Economy reports that an extra-moves booster was consumed. The
    * HUD refresh uses false, so item counts are not recounted.
    */
   private void useExtraMoves() {
      if (Economy.getInstance().consumeExtraMoves()) {
         this.onStep(14);
         this.board.getTarget().extendTarget();
         this.refreshHud(false);
      }

   }

   public static float getMenuButtonSize() {
      return 144.0F;
   }

   /**
    * Before any move is used, leaving goes straight to the map with no dialog. Otherwise a confirm
    * dialog is shown; confirming ends the round as a loss and opens the map. With penalty, string
    * 53 is put before string 52.
    */
   private void showLeaveDialog(boolean penalty) {
      if (this.board.getTarget().getMovesUsed() > 0) {
         StringBuffer buff = new StringBuffer();
         if (penalty) {
            buff.append(this.getString(53));
            buff.append(" ");
         }

         StringBuffer message = buff.append(this.getString(52));
         this.showDialog(buildConfirmDialog(this.board.getTarget(), message.toString(), false), true);
      } else {
         this.openMapScreen();
      }

   }

   /**
    * radius minus radius times cos(angle): an angle of 0 gives 0 and a right angle gives the full
    * radius.
    */
   private double computeOffsetX(double radius, double angle) {
      return radius - Math.cos(angle) * radius;
   }

   /**
    * Confirming this dialog restarts the level through buildConfirmDialog's restart branch.
    */
   private void showRestartDialog() {
      this.showDialog(buildConfirmDialog(this.board.getTarget(), this.getString(51), true), true);
   }

   /**
    * Adds the sine term in landscape and subtracts it in portrait. A right angle therefore gives
    * twice the radius in landscape and 0 in portrait, while angle 0 gives the radius in both.
    */
   private double computeOffsetY(double radius, double angle, boolean landscape) {
      return radius + (landscape ? Math.sin(angle) * radius : Math.sin(angle) * -radius);
   }

   /**
    * The menu bar is 180 px deep in landscape and 155 px in portrait; board centring and cell size
    * subtract it.
    */
   private static float getTopBarHeight(boolean landscape) {
      return landscape ? 180.0F : 155.0F;
   }

   /**
    * Centres the 144 px menu button on menuPos[0].
    */
   private float getMenuX() {
      return this.menuPos[0] - getMenuButtonSize() / 2.0F;
   }

   /**
    * Places the button 144 px below menuPos[1], so menuPos[1] marks its top edge.
    */
   private float getMenuY() {
      return this.menuPos[1] - getMenuButtonSize();
   }

   /**
    * Reloads the tutorial steps for the current board. A controller whose steps are not valid is
    * dropped through clearHint; otherwise the step's message is shown.
    */
   private void refreshHint() {
      if (this.hintController != null) {
         this.hintController.loadSteps(this.board);
         this.hintController.setActive(this.hintController.isValid());
         if (!this.hintController.isActive()) {
            this.clearHint();
         } else {
            this.showHintMessage();
            this.onHintShown();
         }
      }

   }

   // Maps a touch to a board cell; while dragging it picks the swap direction instead.
   private boolean handleBoardTouch(int pointerX, int pointerY, SwapMove pendingMove, boolean dragging, boolean targeting) {
      // The board is centred on getBoardX and getBoardY, so its edges lie half its width or depth
      // either side of that point.
      int size = (int) getCellSize(this.getGame());
      int boardWidth = this.board.getWidth() * size;
      int boardHeight = this.board.getDepth() * size;
      int centerX = (int) this.getBoardX();
      int centerY = (int) this.getBoardY();
      int cellX;
      int cellY;
      if (targeting) {
         // A booster pick outside the board cancels the selection; one inside counts only on a
         // marked cell.
         if (Math.abs(centerX - pointerX) >= boardWidth / 2) {
            this.resetSelection();
            return false;
         }

         if (Math.abs(centerY - pointerY) >= boardHeight / 2) {
            this.resetSelection();
            return false;
         }

         // Converts pixels to a cell: with cell size 80, a 9-wide board of 720 px and centre x
         // 400, the left edge is 40, so x 205 gives (205 - 40) / 80 = 2.
         cellX = (pointerX - (centerX - boardWidth / 2)) / size;
         cellY = (pointerY - (centerY - boardHeight / 2)) / size;
         if (!this.board.isMarked(cellX, cellY)) {
            return false;
         }
      } else if (dragging) {
         // The offset is measured from the touch-down pixels that the end of this method stored in
         // turnsUsed and turnLimit.
         int dx = pointerX - pendingMove.getTurnsUsed();
         int dy = pointerY - pendingMove.getTurnLimit();
         // A drag further than a third of a cell along the longer axis picks a direction: 2 for
         // positive dx, 1 for negative dx, 4 for positive dy and 3 for negative dy. With 90 px
         // cells that takes more than 30 px; a shorter drag clears the target with 0.
         if (Math.max(Math.abs(dx), Math.abs(dy)) > size / 3) {
            if (Math.abs(dx) > Math.abs(dy)) {
               if (dx > 0) {
                  pendingMove.moveTarget(2);
               } else {
                  pendingMove.moveTarget(1);
               }
            } else if (dy > 0) {
               pendingMove.moveTarget(4);
            } else {
               pendingMove.moveTarget(3);
            }
         } else {
            pendingMove.moveTarget(0);
         }

         // A tutorial mismatch or a target that is not a normal cell clears the target but still
         // returns true, so updateFrame calls advanceSelection with the cleared target.
         if (pendingMove.isValid()) {
            Coord target = pendingMove.target;
            int targetX = target.x;
            int targetY = target.y;
            if (this.hintController != null && !this.hintController.needsHighlight()) {
               Coord start = pendingMove.origin;
               if (!this.hintController.matchesMove(start.x, start.y, targetX, targetY)) {
                  pendingMove.moveTarget(0);
               }
            }

            if (!this.board.isNormalCell(targetX, targetY, true)) {
               pendingMove.moveTarget(0);
            }
            return true;
         }
         return false;
      } else {
         if (Math.abs(centerX - pointerX) >= boardWidth / 2) {
            this.resetSelection();
            return false;
         }
         if (Math.abs(centerY - pointerY) >= boardHeight / 2) {
            this.resetSelection();
            return false;
         }
         if (dragging) {
            return true;
         }
         cellX = (pointerX - (centerX - boardWidth / 2)) / size;
         cellY = (pointerY - (centerY - boardHeight / 2)) / size;
         // While a tutorial step needs a specific move, tapping any other cell resets the
         // selection and consumes the touch, so updateFrame finds no origin to start a drag from.
         if (this.hintController != null && (this.hintController == null || !this.hintController.needsHighlight() && !this.hintController.matchesMove(cellX, cellY, -1, -1))) {
            this.resetSelection();
            return true;
         }
         if (!this.board.isNormalCell(cellX, cellY, true)) {
            return true;
         }

         // A non-zero slot kind sets the tapped tile's variant; otherwise a non-zero group sets
         // its type. Both return false, so no drag starts.
         int kind = SlotSpec.slotKindFor(this.getSlotValue());
         int group = SlotSpec.slotGroupFor(this.getSlotValue());
         if (kind != 0 || group != 0) {
            if (kind != 0) {
               this.board.getTile(cellX, cellY).setVariant(kind);
               return false;
            }
            if (group != 0) {
               this.board.getTile(cellX, cellY).setType(group);
            }

            return false;
         }
      }

      // Shared end for booster picks and taps: it stores the cell and the touch-down pixels that
      // the drag branch measures from.
      Coord start = pendingMove.origin;
      start.x = cellX;
      start.y = cellY;
      pendingMove.setTurnsUsed(pointerX);
      pendingMove.setTurnLimit(pointerY);
      return true;
   }

   /**
    * State 9 is the debug replay; updateFrame stops there, and drawBoard draws tiles at their grid
    * positions.
    */
   private boolean isDebugReplay() {
      return this.state == 9;
   }

   /**
    * Returns false only when the average frame rate is between 0 and 20 inclusive: 15 gives false,
    * while 30 or -1 give true.
    */
   private boolean hasSmoothFrameRate() {
      boolean result = true;
      if (this.game != null) {
         int fps = this.game.getAverageFps();
         if (fps >= 0 && fps <= 20) {
            result = false;
         }
      }

      return result;
   }

   /**
    * Sizes the icon to the region's pixel size times scale and rotates it by angle before adding
    * it.
    */
   private void addIconToGroup(AssetProvider assets, GroupWidget group, int iconId, float x, float y, int anchor, float scale, float angle) {
      TextureRegion region = assets.getRegion(iconId);
      float newWidth = (float) region.getRegionWidth() * scale;
      float newHeight = (float) region.getRegionHeight() * scale;
      IconWidget icon = IconWidget.ofRegion(region, x, y, anchor, 0.0F);
      icon.setPrefSize(newWidth, newHeight);
      icon.setRotation(angle);
      group.addChild(icon);
   }

   /**
    * A restored screen keeps the board filled by read. Otherwise the level is loaded by its
    * save-file name, from named storage in dev mode or for editor levels and from the bundled set
    * otherwise; if no level comes back, a new level is started instead. Effects and listener are
    * attached in both cases, since a restored board needs them as well.
    */
   private void loadLevel(BoardEffects boardEffects) {
      if (this.isRestored()) {
         SaveUtils.log("Game State is restored");
      } else {
         this.levelName = this.game.getCampaign().getSaveFileName();
         Level level;
         if (DevMode.isEnabled() || this.game.getCampaign().isEditorLevel()) {
            level = Level.loadNamed(this.levelName);
         } else {
            level = Level.loadBundled(this.levelName);
         }

         if (level != null) {
            level.recompute();
            this.board.startLevel(level);
         } else {
            this.board.startNewLevel();
         }

         // A fresh level has no saved state, so the drop-in is followed by wait.
         this.savedState = -1;
         this.outOfMoves = false;
      }

      this.board.setEffectsAndListener(boardEffects, this);
   }

   /**
    * The bar is len wide and as tall as its region scaled by scale.
    */
   private void addBottomBar(GroupWidget group, AssetProvider assets, float x, float y, float len, float scale) {
      TextureRegion region = assets.getRegion(176);
      float textHeight = (float) region.getRegionHeight() * scale;
      Widget bar = IconWidget.ofRegion(region, x, y, 17, 0.0F);
      bar.setPrefSize(len, textHeight);
      group.addChild(bar);
   }

   /**
    * The badge is anchored len below and left of (x, y) and sized 2 × len, so it is centred on
    * that point. The stem is a quarter len wide.
    */
   private static void addBadgeIcon(GroupWidget group, AssetProvider assets, float x, float y, float len, boolean landscape, boolean withStem) {
      if (withStem) {
         Widget stem = IconWidget.ofRegion(assets.getRegion(177), x, y, 34, 0.0F);
         stem.setPrefSize(len / 4.0F, (float) (landscape ? 5 : 3) * len);
         group.addChild(stem);
      }

      Widget badge = IconWidget.ofRegion(assets.getRegion(171), x - len, y - len, 9, 0.0F);
      float size = len * 2.0F;
      badge.setPrefSize(size, size);
      group.addChild(badge);
   }

   /**
    * Booster 0 is extra moves, 1 the spoon, 2 the knife and 3 the spatula. With none owned, a
    * purchase window opens whose button buys through buyBooster. With some owned, a
    * confirmation either adds moves at once or enters the targeting state.
    */
   private void showBoosterDialog(int boosterNum, final Widget clicked) {
      if (this.isDebugReplay()) {
         return;
      }

      Dialog dialog;
      if (boosterNum == 0) {
         if (Economy.getInstance().getExtraMoves() <= 0) {
            dialog = DialogBuilder.createPurchaseWindow(this, 210, new ClickListener() {
               @Override
               public void onClick(Widget widget) {
                  buyBooster(0);
               }
            }, this.getString(97), Integer.toString(Economy.getExtraMovesPrice()), this.getCoinsLabel(), this.getExtraMovesLabel());
         } else {
            String text = this.getString(54);
            dialog = DialogFactory.createTextDialog(this, text, 210, 30, new ClickListener() {
               @Override
               public void onClick(Widget widget) {
                  // clicked is the booster button; closing its dialog as well lets a booster used
                  // from inside another dialog, such as the out-of-moves one, close that dialog
                  // too.
                  if (clicked != null) {
                     closeDialogOf(clicked);
                  }

                  closeDialogOf(widget);
                  useExtraMoves();
               }
            }, 1, -1, null, -1, true);
         }
      } else if (boosterNum == 1) {
         // Pressing any blade booster while a pick of 10, 11 or 12 is active cancels that pick and
         // returns to wait, without opening a dialog.
         if (this.state == 10 || this.state == 11 || this.state == 12) {
            this.showMessage(-1, -1, -1);
            this.changeState(2);
            return;
         }

         if (Economy.getInstance().getSpoons() > 0) {
            String text = this.getString(57);
            dialog = DialogFactory.createTextDialog(this, text, 212, 30, new ClickListener() {
               @Override
               public void onClick(Widget widget) {
                  if (clicked != null) {
                     closeDialogOf(clicked);
                  }

                  closeDialogOf(widget);
                  changeState(10);
               }
            }, 1, -1, null, -1, true);
         } else {
            dialog = DialogBuilder.createPurchaseWindow(this, 212, new ClickListener() {
               @Override
               public void onClick(Widget widget) {
                  buyBooster(1);
               }
            }, this.getString(94), Integer.toString(Economy.getSpoonPrice()), this.getCoinsLabel(), this.getSpoonsLabel());
         }
      } else if (boosterNum == 2) {
         if (this.state == 10 || this.state == 11 || this.state == 12) {
            this.showMessage(-1, -1, -1);
            this.changeState(2);
            return;
         }

         if (Economy.getInstance().getKnives() > 0) {
            String text = this.getString(55);
            dialog = DialogFactory.createTextDialog(this, text, 214, 30, new ClickListener() {
               @Override
               public void onClick(Widget widget) {
                  if (clicked != null) {
                     closeDialogOf(clicked);
                  }

                  closeDialogOf(widget);
                  changeState(11);
               }
            }, 1, -1, null, -1, true);
         } else {
            dialog = DialogBuilder.createPurchaseWindow(this, 214, new ClickListener() {
               @Override
               public void onClick(Widget widget) {
                  buyBooster(2);
               }
            }, this.getString(95), Integer.toString(Economy.getKnifePrice()), this.getCoinsLabel(), this.getKnivesLabel());
         }
      } else if (boosterNum == 3) {
         if (this.state == 10 || this.state == 11 || this.state == 12) {
            this.showMessage(-1, -1, -1);
            this.changeState(2);
            return;
         }

         if (Economy.getInstance().getSpatulas() > 0) {
            String text = this.getString(56);
            dialog = DialogFactory.createTextDialog(this, text, 216, 30, new ClickListener() {
               @Override
               public void onClick(Widget widget) {
                  if (clicked != null) {
                     closeDialogOf(clicked);
                  }

                  closeDialogOf(widget);
                  changeState(12);
               }
            }, 1, -1, null, -1, true);
         } else {
            dialog = DialogBuilder.createPurchaseWindow(this, 216, new ClickListener() {
               @Override
               public void onClick(Widget widget) {
                  buyBooster(3);
               }
            }, this.getString(96), Integer.toString(Economy.getSpatulaPrice()), this.getCoinsLabel(), this.getSpatulasLabel());
         }
      } else {
         // Booster numbers outside 0 to 3 open nothing.
         return;
      }

      this.showDialog(dialog, true);
   }

   private void animateMove(MoveBase move) {
      if (move != null && move.origin != null && move.target != null && this.board != null) {
         Array matches = null;
         // The matches are read with the pair swapped. The second swapEdge must undo the first,
         // because a hint has to leave the board as it was.
         if (this.board.swapEdge(move)) {
            matches = this.board.findMatchesForEdge(move);
            this.board.swapEdge(move);
         }

         if (matches != null && matches.size > 0) {
            // Only the first match group of the hinted move is sparkled.
            CoordSet cells = (CoordSet) matches.get(0);
            if (cells != null) {
               TweenManager tweens = this.game.getTweenManager();
               // Stops every running tween of the shared manager before the sparkles start.
               tweens.killAll();

               for (int i = 0; i < cells.size; ++i) {
                  int x = ((Coord) cells.get(i)).x;
                  int y = ((Coord) cells.get(i)).y;
                  // The match cells describe the swapped layout, so origin and target are
                  // exchanged to find the tiles on the board as it stands.
                  if (x == move.origin.x && y == move.origin.y) {
                     x = move.target.x;
                     y = move.target.y;
                  } else if (x == move.target.x && y == move.target.y) {
                     x = move.origin.x;
                     y = move.origin.y;
                  }

                  Match match = this.board.getTile(x, y);
                  if (match != null) {
                     EffectPainter.drawSparkle(tweens, match);
                  }
               }

            }
         }
      }
   }

   /**
    * Ends a round. Under autoplay with replays left it restarts quietly. A win records score and
    * stars, pays coins and shows the win dialog. A loss records the failure; toMap opens the map,
    * and otherwise a coin may be paid and the lose dialog shown.
    */
   private void finishRound(boolean won, boolean logResult, boolean toMap) {
      LevelId levelId = this.game.getCampaign().getCurrent();
      boolean autoPlaying = this.isAutoPlay();
      int reward = 0;
      if (autoPlaying && this.replayCount > 0) {
         this.restartLevel(false, true);
      } else {
         GameData.getInstance().setLastWon(won);
         if (won) {
            // The campaign score adds the level base to the board score: level index 4 with 1234
            // points records 51234.
            int score = this.board.getTarget().getStats().getScore() + this.getLevelScoreBase();
            int stars = this.board.getTarget().getStarCount();
            this.getGame().getCampaign().finishLevel(levelId, score, stars, true);
            int lastPlayed = GameData.getInstance().getLastPlayed();
            int coins;
            // Coins are paid only when the level differs from the last one played, and that level
            // then becomes the last played. restartLevel sets last played to -1, so winning after
            // a restart pays again: 3 stars give 5 coins, 2 give 3, and fewer give 2.
            if (levelId != null && levelId.index != lastPlayed) {
               GameData.getInstance().setLastPlayed(levelId.index, true);
               if (stars == 3) {
                  coins = 5;
               } else if (stars == 2) {
                  coins = 3;
               } else {
                  coins = 2;
               }
            } else {
               coins = 0;
            }

            Economy.getInstance().addCoins(coins);
            BurstTrigger burst = new BurstTrigger();
            burst.setShotHandler(this.particles);
            burst.setShotsPerBurst(3);
            // The burst fires three shots per burst through the particle layer while the win
            // dialog is shown.
            this.showDialog(DialogBuilder.createWinDialog(this.game, this, this.board, this.levelName, logResult, burst, coins, false), true);
            this.logLevelEvent(1);
            this.onStep(8);
         } else {
            if (!toMap) {
               this.onStep(9);
            }

            this.getGame().getCampaign().recordFailure(levelId);
            if (!this.outOfMoves) {
               this.logLevelEvent(2);
            }

            if (toMap) {
               this.openMapScreen();
            } else {
               // A loss pays 1 coin under the same last-played rule as a win, and the lose dialog
               // shows that reward.
               int lastPlayed = GameData.getInstance().getLastPlayed();
               if (levelId != null && levelId.index != lastPlayed) {
                  GameData.getInstance().setLastPlayed(levelId.index, true);
                  reward = 1;
               }

               Economy.getInstance().addCoins(reward);
               this.showDialog(this.buildLoseDialog(this, this.board.getTarget(), logResult, reward), true);
            }
         }
      }
   }

   /**
    * Enters wait without the same-state check and shows error text 41. Closing the dialog ends the
    * round as a loss with the lose dialog.
    */
   private void showBoardError() {
      ClickListener listener = new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            closeDialogOf(widget);
            finishRound(false, true, false);
         }
      };
      this.applyState(2, false, false);
      this.showDialog(DialogFactory.createTextDialog(this, this.getString(41), -1, 28, listener, 2, -1, null, -1, false), true);
      SaveUtils.log("canNotGenerateBoard");
   }

   private void onSkip(String levelName) {
      this.skipLevel();
   }

   private void onHintShown() {
   }

   private void openMapScreen() {
      this.game.showScreen(getNextScreenName(this.game.getCampaign().getCurrent()));
   }

   /**
    * An active tutorial is kept; an inactive one with a further step loads that step; in every
    * other case the controller is dropped.
    */
   private void refreshHintState() {
      if (this.hintController != null) {
         if (this.hintController.isActive()) {
            return;
         }

         if (this.hintController.hasNextStep()) {
            this.refreshHint();
            return;
         }
      }

      this.clearHint();
   }

   /**
    * Draws a background that covers the whole screen with blending off. If the image scaled to the
    * screen width is at least as tall as the screen, it keeps the full width; otherwise it fills
    * the height and overflows the width. On a 720 × 1280 screen a 720 × 1000 image becomes 921.6 ×
    * 1280 with x offset -201.6. Without the centring flag the image is right-aligned, and on a
    * tall screen top-aligned.
    */
   public static void drawFittedRegion(SpriteBatch batch, TextureRegion bg, float screenWidth, float screenHeight) {
      boolean centered = Platform.getInstance().isRaccoonEnabled();
      boolean tall = screenHeight > screenWidth;
      batch.disableBlending();
      float imgWidth = (float) bg.getRegionWidth();
      float imgHeight = (float) bg.getRegionHeight();
      float tgtHeight = screenWidth * imgHeight / imgWidth;
      float tgtWidth;
      if (tgtHeight > screenHeight || !(tgtHeight < screenHeight)) {
         tgtWidth = screenWidth;
      } else {
         tgtHeight = screenHeight;
         tgtWidth = imgWidth * screenHeight / imgHeight;
      }

      float offX = screenWidth - tgtWidth;
      batch.draw(bg, centered ? offX / 2.0F : offX, !centered && tall ? screenHeight - tgtHeight : (screenHeight - tgtHeight) / 2.0F, tgtWidth, tgtHeight);
      batch.enableBlending();
   }

   /**
    * A valid selection is tested on the board: matches lead to the swap state with those matches
    * stored, and no match leads to the fake swap. A cleared selection returns to wait.
    */
   private void advanceSelection() {
      if (this.selection.isValid()) {
         MatchList matches = this.board.trySwapEdge(this.selection, true);
         if (matches != null && matches.size > 0) {
            this.selection.setEffects(matches);
            this.changeState(4);
            return;
         }

         this.changeState(5);
      } else {
         this.changeState(2);
      }

   }

   /**
    * Draws the board in layers: ground and walls, cell overlays, piece blocks, cell tiles and
    * marks, the back particles, tiles in two layers, effect layer 0, cell masks, spiders, hint
    * highlights and the front particles. A non-null tint replaces every tile colour. A feature
    * mask of 0 runs every optional pass, and otherwise a pass runs only when its bits are in the
    * mask.
    */
   private void drawBoard(SpriteBatch batch, TileMap tileMap, float delta, Color tint) {
      if (tileMap != null) {
         Color oldColor = batch.getColor();
         if (tint != null) {
            batch.setColor(tint);
         }

         float cellSize = getCellSize(this.game);
         float origX = getBoardLeft(this.game);
         float origY = getBoardBottom(this.game);
         int width = tileMap.getWidth();
         int height = tileMap.getHeight();
         int[][] cellFlags = tileMap.getCellGrid();
         int options = tileMap.getFeatureMask();
         this.drawGridTiles(batch, tileMap, origX, origY, cellSize, width, height);
         // This pass draws region 75 on cells with bit 0x200000 or 0x400000; cells of 0 or 1 are
         // skipped.
         if (options == 0 || (options & 0x200000) != 0 || (options & 0x400000) != 0) {
            float cellX = origX;

            for (int x = 0; x < width; ++x) {
               float cellY = origY;

               for (int y = 0; y < height; ++y) {
                  int cell = cellFlags[x][y];
                  if (cell > 1) {
                     int regionId;
                     if ((cell & 0x200000) != 0 || (cell & 0x400000) != 0) {
                        regionId = 75;
                     } else {
                        regionId = -1;
                     }

                     if (regionId >= 0) {
                        batch.draw(getRegion(regionId), cellX, cellY, cellSize, cellSize);
                     }
                  }

                  cellY += cellSize;
               }

               cellX += cellSize;
            }
         }

         Level level = tileMap.getLevel();
         if (level != null) {
            Region[] blocks = level.getPieces();
            if (blocks != null) {
               int regionId = -1;

               for (int i = 0; i < blocks.length; ++i) {
                  Region block = blocks[i];
                  if (block != null) {
                     float blockX = origX + (float) block.x * cellSize;
                     float blockY = origY + (float) block.y * cellSize;
                     int type = block.getShape();
                     if (type == 1) {
                        regionId = 66;
                     } else if (type == 2 || type == 3) {
                        regionId = 67;
                     }

                     if (regionId >= 0) {
                        // Wider-than-tall blocks use the batch overload whose final true rotates
                        // the texture coordinates by 90 degrees, so one region serves both
                        // orientations.
                        if (block.width > block.height) {
                           TextureAtlas.AtlasRegion region = getRegion(regionId);
                           int blockWidth = block.width;
                           int blockHeight = block.height;
                           batch.draw(region, blockX, blockY, (float) blockWidth * cellSize / 2.0F, (float) blockHeight * cellSize / 2.0F, (float) blockWidth * cellSize, (float) blockHeight * cellSize, 1.0F, 1.0F, 0.0F, true);
                        } else {
                           batch.draw(getRegion(regionId), blockX, blockY, (float) block.width * cellSize, (float) block.height * cellSize);
                        }
                     }
                  }
               }
            }
         }

         if (options == 0 || (options & 0x100000) != 0 || (options & 0x10) != 0 || (options & 4) != 0 || (options & 2) != 0 || (options & 0x200000) != 0 || (options & 0x400000) != 0) {
            float cellX = origX;

            for (int x = 0; x < width; ++x) {
               float cellY = origY;

               for (int y = 0; y < height; ++y) {
                  int cell = cellFlags[x][y];
                  if (cell > 1) {
                     int tileId;
                     // Bit 0x100000 or 0x10 draws a mark on top. The 4 and 2 bits pick their tile
                     // only when neither mark bit is set, and then they replace the tile chosen
                     // from 0x200000 or 0x400000.
                     if ((cell & 0x200000) != 0) {
                        tileId = 76;
                     } else if ((cell & 0x400000) != 0) {
                        tileId = 77;
                     } else {
                        tileId = -1;
                     }

                     int markId;
                     if ((cell & 0x100000) != 0) {
                        markId = 21;
                     } else if ((cell & 0x10) != 0) {
                        markId = 20;
                     } else {
                        if ((cell & 4) != 0) {
                           tileId = 70;
                        } else if ((cell & 2) != 0) {
                           tileId = 69;
                        }
                        markId = -1;
                     }

                     if (tileId >= 0) {
                        batch.draw(getRegion(tileId), cellX, cellY, cellSize, cellSize);
                     }

                     if (markId >= 0) {
                        batch.draw(getRegion(markId), cellX, cellY, cellSize, cellSize);
                     }
                  }

                  cellY += cellSize;
               }

               cellX += cellSize;
            }
         }

         if (this.particles != null) {
            this.particles.draw(batch, delta, false, false);
         }

         int[][] dropRows = tileMap.getRunStartRows();

         // Two passes: layer 1 is drawn first, then layer 0 on top of it.
         for (int layer = 1; layer >= 0; --layer) {
            for (int x = 0; x < width; ++x) {
               for (int y = 0; y < height; ++y) {
                  Match tile = tileMap.getTile(x, y);
                  if (tile != null) {
                     // These grid positions are replaced by the tile's own tweened position in
                     // every state except the debug replay.
                     float tileX = (float) x * cellSize;
                     float tileY = (float) y * cellSize;
                     // Tiles below the lowest spawn row of the column are not drawn while falling in.
                     float clipY = origY;
                     if (dropRows == null) {
                        for (int row = y; row >= 0; --row) {
                           if (tileMap.isOpen(x, row)) {
                              clipY = origY + (float) row * cellSize;
                              break;
                           }
                        }
                     } else {
                        clipY = origY + (float) dropRows[x][y] * cellSize;
                     }

                     int tileLayer;
                     float scaleX;
                     float scaleY;
                     // During drop-in, drop, swap and fake swap, tiles are drawn unscaled even if
                     // their scale is tweened.
                     if (this.state == 1 || this.state == 7 || this.state == 4 || this.state == 5) {
                        tileX = tile.getX();
                        tileY = tile.getY();
                        tileLayer = tile.getLayer();
                        scaleX = 1.0F;
                        scaleY = 1.0F;
                     } else if (!this.isDebugReplay()) {
                        tileX = tile.getX();
                        tileY = tile.getY();
                        tileLayer = tile.getLayer();
                        scaleX = tile.getScaleX();
                        scaleY = tile.getScaleY();
                     } else {
                        tileLayer = 0;
                        scaleX = 1.0F;
                        scaleY = 1.0F;
                     }

                     float drawX = tileX + origX;
                     float drawY = tileY + origY;
                     Color tileColor;
                     if (tint == null) {
                        tileColor = tile.getColor();
                     } else {
                        tileColor = tint;
                     }

                     // Locked tiles get a glow twice the cell size, centred on the cell, drawn in
                     // the first pass so it lies beneath tiles of both layers.
                     if (layer == 1 && tile.isLocked()) {
                        TextureAtlas.AtlasRegion glow = getRegion(25);
                        float half = cellSize / 2.0F;
                        float glowSize = cellSize * 2.0F;
                        drawRegionScaled(batch, glow, drawX - half, drawY - half, glowSize, glowSize, scaleX, scaleY, tileColor, 0.0F);
                     }

                     if (tileLayer == layer) {
                        TextureAtlas.AtlasRegion region = getTileRegion(this.getResources(), tile.getType(), tile.getVariant(), true);
                        // A tile is hidden while its y is below the clip line. With origin 100,
                        // cell 80 and clip row 2, clipY is 260, so a tile falling at y 250 is not
                        // drawn yet.
                        if (region != null && !(drawY < clipY)) {
                           // Tiles are inset by 1 px on every side, the same as drawTileRegion.
                           float innerSize = cellSize - 2.0F;
                           drawRegionScaled(batch, region, drawX + 1.0F, drawY + 1.0F, innerSize, innerSize, scaleX, scaleY, tileColor, 0.0F);
                        }

                        // Cells with bit 8 get region 19 over the tile. During the spider move,
                        // that cover is left out only while a board-effect item exists at the cell
                        // and is not visible.
                        if ((cellFlags[x][y] & 8) != 0) {
                           SpriteActor cover = null;
                           if (this.state == 15) {
                              SpriteActor item = this.effectLayer.getBoardEffects().getItem(x, y);
                              if (item == null || !item.isVisible()) {
                                 cover = item;
                              }
                           }

                           if (cover == null) {
                              drawRegion(batch, getRegion(19), drawX, drawY, cellSize, tileColor);
                           }
                        }
                     }
                  }
               }
            }
         }

         if (this.effectLayer != null) {
            this.effectLayer.draw(this.getResources(), batch, getBoardLeft(this.game), getBoardBottom(this.game), delta, 0);
         }

         if (options == 0 || (options & 0x100) != 0 || (options & 0x200) != 0 || (options & 0x400) != 0 || (options & 0x800) != 0) {
            float cellX = origX;

            for (int x = 0; x < width; ++x) {
               float cellY = origY;

               for (int y = 0; y < height; ++y) {
                  int cell = cellFlags[x][y];
                  if (cell > 1) {
                     int maskId;
                     if ((cell & 0x100) != 0) {
                        maskId = 71;
                     } else if ((cell & 0x200) != 0) {
                        maskId = 72;
                     } else if ((cell & 0x400) != 0) {
                        maskId = 73;
                     } else if ((cell & 0x800) != 0) {
                        maskId = 74;
                     } else {
                        maskId = -1;
                     }

                     if (maskId >= 0) {
                        batch.draw(getRegion(maskId), cellX, cellY, cellSize, cellSize);
                     }
                  }

                  cellY += cellSize;
               }

               cellX += cellSize;
            }
         }

         SpiderSprite[] spiders = tileMap.getSpiders();
         if (spiders != null) {
            TextureAtlas.AtlasRegion spiderRegion = getRegion(28);
            TextureAtlas.AtlasRegion movingRegion;
            if (this.state == 15) {
               // During the spider move, walking spiders share one animation frame that advances
               // by delta once per draw; otherwise every spider uses the still region.
               movingRegion = getRegion(this.spiderWalk.getCycle().nextFrame(delta));
            } else {
               movingRegion = spiderRegion;
            }

            for (int i = 0; i < spiders.length; ++i) {
               if (spiders[i].isActive()) {
                  TextureAtlas.AtlasRegion region = spiders[i].isMoving() ? movingRegion : spiderRegion;
                  float spiderX = origX + spiders[i].getCellX() * cellSize;
                  float drawX = spiders[i].getX() + spiderX;
                  float spiderY = origY + spiders[i].getCellY() * cellSize;
                  // Each spider is drawn at its cell plus its own x and y, which animateTiles
                  // tweens from the previous cell's offset back to 0.
                  drawRegion(batch, region, drawX, spiders[i].getY() + spiderY, cellSize, tint);
               }
            }
         }

         this.drawHintHighlights(batch, tileMap, delta, cellSize);
         batch.setColor(oldColor);
         if (this.particles != null) {
            this.particles.draw(batch, delta, true, false);
         }

      }
   }

   /**
    * Runs when the drop-in ends. A level with a non-empty tutorial gets a new controller whose
    * first step is loaded at once; any other level clears hints.
    */
   private void startHints() {
      TutorialSequence sequence = this.board.getLevel().getTutorial();
      if (sequence != null && sequence.getStepCount() != 0) {
         this.hintController = new TutorialController(sequence);
         this.refreshHint();
      } else {
         this.clearHint();
      }
   }

   /**
    * Draws ground on solid cells, then a wall sprite on every cell corner. Ground alternates by (x
    * + y) parity, and odd cells alternate again by row: cell (1, 2) has an odd sum and an even
    * row, so it gets 84.
    */
   private void drawGridTiles(SpriteBatch batch, TileMap tileMap, float origX, float origY, float cellSize, int width, int height) {
      batch.getColor();
      // The ground is drawn with this semi-transparent colour; white is restored before the walls.
      batch.setColor(0.5F, 0.5F, 0.1F, 0.4F);
      float cellX = origX;

      for (int x = 0; x < width; ++x) {
         float cellY = origY;

         for (int y = 0; y < height; ++y) {
            if (tileMap.isSolid(x, y)) {
               int groundId = (x + y) % 2 == 0 ? 81 : (y % 2 == 0 ? 84 : 85);
               batch.draw(getRegion(groundId), cellX, cellY, cellSize, cellSize, cellSize, cellSize, 1.0F, 1.0F, 0.0F);
            }

            cellY += cellSize;
         }

         cellX += cellSize;
      }

      batch.setColor(Color.WHITE);
      float half = cellSize / 2.0F;
      float wallX = origX - half;

      // Wall pieces sit on the cell corners; the wall type selects the sprite and its rotation.
      for (int x = 0; x < width + 1; ++x) {
         float wallY = origY - half;

         // Corners run one past the last cell in each direction, and the -half start centres each
         // wall piece on a corner.
         for (int y = 0; y < height + 1; ++y) {
            int wallType = tileMap.getNeighborMask(x, y);
            int wallId = 82;
            int rotationIndex = 3;
            // getNeighborMask values 1 to 14 pick a sprite and a quarter-turn count; cases that
            // set neither keep 82 and 3, and any other value draws nothing. Rotation is about the
            // piece centre, so index 2 is 180 degrees.
            switch (wallType) {
            case 1:
               wallId = 78;
               rotationIndex = 1;
               break;
            case 2:
               wallId = 78;
               rotationIndex = 0;
               break;
            case 3:
               wallId = 80;
               rotationIndex = 2;
               break;
            case 4:
               wallId = 78;
               break;
            case 5:
               rotationIndex = 0;
               break;
            case 6:
               wallId = 80;
               rotationIndex = 1;
               break;
            case 7:
               wallId = 79;
               rotationIndex = 0;
               break;
            case 8:
               wallId = 78;
               rotationIndex = 2;
               break;
            case 9:
               wallId = 80;
               break;
            case 10:
               rotationIndex = 1;
               break;
            case 11:
               wallId = 79;
               rotationIndex = 1;
               break;
            case 12:
               wallId = 80;
               rotationIndex = 0;
               break;
            case 13:
               wallId = 79;
               rotationIndex = 2;
               break;
            case 14:
               wallId = 79;
               break;
            default:
               wallId = -1;
               rotationIndex = 0;
               break;
            }

            if (wallId >= 0) {
               batch.draw(getRegion(wallId), wallX, wallY, half, half, cellSize, cellSize, 1.0F, 1.0F, (float) (rotationIndex * 90));
            }

            wallY += cellSize;
         }

         wallX += cellSize;
      }
   }

   private void deactivateHint() {
      if (this.hintController != null) {
         this.hintController.setActive(false);
      }

   }

   /**
    * With an active tutorial that does not need a highlight, region 83 is drawn on marked cells
    * outside the tutorial highlight. Otherwise, while a booster message with an id above 0 is
    * shown, every marked cell is drawn with region 85 in the highlight colour.
    */
   private void drawHintHighlights(SpriteBatch batch, TileMap tileMap, float delta, float cellSize) {
      if (this.game != null) {
         if (this.hintController != null && this.hintController.isActive() && !this.hintController.needsHighlight()) {
            float origX = getBoardLeft(this.game);
            float origY = getBoardBottom(this.game);

            for (int x = 0; x < tileMap.getWidth(); ++x) {
               for (int y = 0; y < tileMap.getHeight(); ++y) {
                  if (!this.hintController.hasHighlight(x, y)) {
                     float cellX = origX + (float) x * cellSize;
                     float cellY = origY + (float) y * cellSize;
                     if (tileMap.isMarked(x, y)) {
                        batch.draw(getRegion(83), cellX, cellY, cellSize, cellSize);
                     }
                  }
               }
            }
         } else if (this.messageOne > 0) {
            batch.getColor();
            float origX = getBoardLeft(this.game);
            float origY = getBoardBottom(this.game);
            batch.setColor(Colors.HIGHLIGHT);

            for (int x = 0; x < tileMap.getWidth(); ++x) {
               for (int y = 0; y < tileMap.getHeight(); ++y) {
                  float cellX = origX + (float) x * cellSize;
                  float cellY = origY + (float) y * cellSize;
                  if (tileMap.isMarked(x, y)) {
                     batch.draw(getRegion(85), cellX, cellY, cellSize, cellSize);
                  }
               }
            }

            batch.setColor(Color.WHITE);
         }

      }
   }

   /**
    * Lays out the four booster cards in six equal cells across the short side, as a row in
    * portrait and a column in landscape. menuPos receives the menu button's cell in the sixth
    * position. The count widgets are kept in fields for refreshHud. In a tutorial campaign the
    * cards are locked, and their listener shows message 59 instead of the booster dialog.
    */
   private GroupWidget buildMenuGroup(boolean landscape, AssetProvider assets, float menuSize, float buttonInset, float targetWidth, float availableHeight, float[] menuPos, float overlayScale) {
      GroupWidget group = new GroupWidget();
      // In portrait with a width of 720, each cell is 120 px and each button 100 px after the 10
      // px inset on both sides.
      float cellWidth = (landscape ? availableHeight : targetWidth) / 6.0F;
      float buttonSize = cellWidth - buttonInset * 2.0F;
      float groupWidth;
      if (landscape) {
         groupWidth = menuSize;
      } else {
         groupWidth = targetWidth;
      }

      // In portrait the group is only as tall as the menu bar.
      if (!landscape) {
         availableHeight = menuSize;
      }

      float buttonX;
      if (landscape) {
         buttonX = 0.0F;
      } else {
         buttonX = (groupWidth - cellWidth * 6.0F) / 2.0F;
      }

      float baseY;
      if (landscape) {
         baseY = (availableHeight - 6.0F * cellWidth) / 2.0F;
      } else {
         baseY = 0.0F;
      }

      // The menu button sits in the last cell: in portrait with width 720 and buttonX 0, its
      // centre is at 720 - 0 - 60 = 660.
      menuPos[0] = targetWidth - buttonX - cellWidth / 2.0F;
      menuPos[1] = baseY + menuSize;
      if (landscape) {
         this.addBottomBar(group, assets, 0.0F, baseY + menuSize, menuSize, overlayScale);
      }

      float buttonY = landscape ? baseY + cellWidth : baseY;
      boolean locked = this.game.getCampaign().isTutorial();
      float buttonHeight;
      if (!landscape) {
         TextureRegion lineRegion = this.getResources().getRegion(148);
         Widget line = IconWidget.ofRegion(lineRegion, 0.0F, availableHeight, 33, 0.0F);
         line.setPrefSize(groupWidth, (float) lineRegion.getRegionHeight() * groupWidth / (float) lineRegion.getRegionWidth());
         group.addChild(line);
         // In portrait the menu button top is lowered by a third of the separator line's height,
         // and the booster cards lose the same height.
         menuPos[1] -= line.getHeight() / 3.0F;
         buttonHeight = menuSize - line.getHeight() / 3.0F;
      } else {
         buttonHeight = menuSize;
      }

      if (landscape) {
         this.addBottomBar(group, assets, 0.0F, buttonY + buttonHeight, menuSize, overlayScale);
      }

      this.extraMovesCount = DialogBuilder.buildIconCard(group, assets, 209, this.makeBoosterListener(0, locked), buttonX + buttonInset, buttonY, buttonSize, buttonHeight, locked);
      if (landscape) {
         buttonY += cellWidth;
      } else {
         buttonX += cellWidth;
      }

      if (landscape) {
         this.addBottomBar(group, assets, 0.0F, buttonY + buttonHeight, menuSize, overlayScale);
      }

      this.spoonsCount = DialogBuilder.buildIconCard(group, assets, 211, this.makeBoosterListener(1, locked), buttonX + buttonInset, buttonY, buttonSize, buttonHeight, locked);
      if (landscape) {
         buttonY += cellWidth;
      } else {
         buttonX += cellWidth;
      }

      if (landscape) {
         this.addBottomBar(group, assets, 0.0F, buttonY + buttonHeight, menuSize, overlayScale);
      }

      this.knivesCount = DialogBuilder.buildIconCard(group, assets, 213, this.makeBoosterListener(2, locked), buttonX + buttonInset, buttonY, buttonSize, buttonHeight, locked);
      if (landscape) {
         buttonY += cellWidth;
      } else {
         buttonX += cellWidth;
      }

      if (landscape) {
         this.addBottomBar(group, assets, 0.0F, buttonY + buttonHeight, menuSize, overlayScale);
      }

      this.spatulasCount = DialogBuilder.buildIconCard(group, assets, 215, this.makeBoosterListener(3, locked), buttonX + buttonInset, buttonY, buttonSize, buttonHeight, locked);
      group.setAlignment(9);
      group.setOrigin(0.0F, 0.0F);
      group.setPrefWidth(groupWidth);
      group.setPrefHeight(availableHeight);
      group.updatePosition();
      return group;
   }

   /**
    * Refills the board and plays the drop-in, or shows the board error if no board can be
    * generated. updateFrame calls it in state 8 once no dialog is open, and the no-moves dialog
    * calls it when its slide ends.
    */
   private void startGameOrFail(boolean async) {
      if (this.board.refillBoard(async, true)) {
         this.changeState(1);
      } else {
         this.showBoardError();
      }

   }

   private void resetSelection() {
      this.selection.reset();
   }

   // Pause menu: six round buttons laid out on a quarter circle around the menu button.
   private Dialog buildPauseDialog(AssetProvider assets) {
      int menuSize = (int) getMenuButtonSize();
      final Dialog dialog = new Dialog();
      boolean landscape = this.game.isLandscape();
      float buttonSize = (float) (menuSize + 0);
      // Radius = √(12 × 144²) = 144 × √12 ≈ 498.8 px, which also sets the dialog's size.
      double radius = Math.sqrt((double) (menuSize * 12 * menuSize));
      float padding = 0.0F;
      // The six buttons use steps 0 to 5 of 5, so their angles run from 0 to 90 degrees in
      // 18-degree steps. Step 0 gives x offset 0 and y offset equal to the radius.
      Widget helpButton = IconWidget.ofAnimation(new IconRef(assets, 132), (float) this.computeOffsetX(radius, this.getAngleStep(0, 5)), (float) this.computeOffsetY(radius, this.getAngleStep(0, 5), landscape), 9, padding, new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            playClickSound();
            dialog.close(game, true);
            showHelpDialog();
         }
      });
      helpButton.setPrefSize(buttonSize, buttonSize);
      dialog.addChild(helpButton);
      float menuX = this.getMenuX();
      float menuY = this.getMenuY();
      float maxHeight = Math.max(helpButton.getHeight(), 0.0F);
      Widget restartButton = IconWidget.ofAnimation(new IconRef(assets, 135), (float) this.computeOffsetX(radius, this.getAngleStep(1, 5)), (float) this.computeOffsetY(radius, this.getAngleStep(1, 5), landscape), 9, padding, new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            playClickSound();
            dialog.close(game, true);
            showRestartDialog();
         }
      });
      restartButton.setPrefSize(buttonSize, buttonSize);
      dialog.addChild(restartButton);
      maxHeight = Math.max(restartButton.getHeight(), maxHeight);
      boolean musicOn = Platform.getInstance().isMusicOn();
      Widget musicButton = ToggleButton.create(assets, musicOn, 127, 128, (float) this.computeOffsetX(radius, this.getAngleStep(2, 5)), (float) this.computeOffsetY(radius, this.getAngleStep(2, 5), landscape), 9, 0, new StateListener() {
         @Override
         public void onStateChange(Widget widget, boolean active) {
            Platform.getInstance().setMusicOn(active);
            GameState.this.getGame().getSoundManager().updateMusic(false);
         }
      });
      musicButton.setPrefSize(buttonSize, buttonSize);
      dialog.addChild(musicButton);
      maxHeight = Math.max(musicButton.getHeight(), maxHeight);
      Widget soundButton = ToggleButton.create(assets, Platform.getInstance().isSoundOn(), 125, 126, (float) this.computeOffsetX(radius, this.getAngleStep(3, 5)), (float) this.computeOffsetY(radius, this.getAngleStep(3, 5), landscape), 9, 0, new StateListener() {
         @Override
         public void onStateChange(Widget widget, boolean active) {
            Platform.getInstance().setSoundOn(active);
            if (active) {
               playClickSound();
            }

         }
      });
      soundButton.setPrefSize(buttonSize, buttonSize);
      dialog.addChild(soundButton);
      maxHeight = Math.max(soundButton.getHeight(), maxHeight);
      Widget leaveButton = IconWidget.ofAnimation(new IconRef(assets, 122), (float) this.computeOffsetX(radius, this.getAngleStep(4, 5)), (float) this.computeOffsetY(radius, this.getAngleStep(4, 5), landscape), 9, padding, new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            playClickSound();
            // The leave dialog is opened before the pause dialog closes.
            showLeaveDialog(false);
            dialog.close(game, true);
         }
      });
      leaveButton.setPrefSize(buttonSize, buttonSize);
      dialog.addChild(leaveButton);
      maxHeight = Math.max(leaveButton.getHeight(), maxHeight);
      Widget mailButton = IconWidget.ofAnimation(new IconRef(assets, 133), (float) this.computeOffsetX(radius, this.getAngleStep(5, 5)), (float) this.computeOffsetY(radius, this.getAngleStep(5, 5), landscape), 9, padding, new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            dialog.close(game, true);
            playClickSound();
            CandyGame.debugTimer = 0.5F;
         }
      });
      mailButton.setPrefSize(buttonSize, buttonSize);
      dialog.addChild(mailButton);
      Math.max(mailButton.getHeight(), maxHeight);
      dialog.setAlignment(36);
      dialog.setOrigin(menuX, menuY);
      dialog.setUniformOffset(padding);
      float size = (float) radius;
      dialog.setPrefWidth(size);
      dialog.setPrefHeight(size);
      dialog.updatePosition();
      dialog.closeOnTapOutside(this.game, true);
      // The anchor reads getMenuX and getMenuY on every call, so the dialog follows the menu
      // button after a relayout.
      dialog.setAnchor(new Sized() {
         @Override
         public float getPreferredWidth() {
            return getMenuX();
         }

         @Override
         public float getPreferredHeight() {
            return getMenuY();
         }
      });
      // Each button slides in from the menu button corner; the index staggers the start, and sound
      // takes step 2 and music step 3.
      this.slideInFrom(helpButton, dialog, menuX, menuY, 0);
      this.slideInFrom(restartButton, dialog, menuX, menuY, 1);
      this.slideInFrom(soundButton, dialog, menuX, menuY, 2);
      this.slideInFrom(musicButton, dialog, menuX, menuY, 3);
      this.slideInFrom(leaveButton, dialog, menuX, menuY, 4);
      this.slideInFrom(mailButton, dialog, menuX, menuY, 5);
      return dialog;
   }

   private void setIdleTimer(double amount) {
      this.idleTimer = amount;
   }

   /**
    * Rebuilds rootGroup from scratch on load, on orientation change and when the banner grows.
    * Landscape puts the header at the left and the menu at the right; portrait puts the menu at
    * the top and the goal ladder at the right. buildMenuGroup must run before the menu button,
    * which reads menuPos.
    */
   private void layoutScreen() {
      AssetProvider assets = this.getResources();
      this.rootGroup = new GroupWidget();
      float screenWidth = this.getScreenWidth();
      float screenHeight = this.getScreenHeight();
      boolean landscape = this.game.isLandscape();
      float menuSize = getTopBarHeight(landscape);
      float headerSize = getHeaderHeight() - 10.0F;
      this.setLastLandscape(landscape);
      this.savedBannerHeight = this.game.getBannerHeight();
      // Overlay art is scaled for a 720 px short side, so a 1080 px short side gives 1.5.
      float overlayScale = this.getMinDimension() / 720.0F;
      TextureRegion overlay = assets.getRegion(143);
      float overlayWidth = (float) overlay.getRegionWidth() * overlayScale;
      float overlayHeight = (float) overlay.getRegionHeight() * overlayScale;
      float sideHeight;
      float barHeight;
      if (landscape) {
         overlay = assets.getRegion(173);
         overlayWidth = (float) overlay.getRegionWidth() * overlayScale;
         barHeight = (float) overlay.getRegionHeight() * overlayScale;
         Widget bar = IconWidget.ofRegion(overlay, screenWidth - menuSize + 9.0F * overlayWidth / 39.0F, 0.0F, 12, 0.0F);
         bar.setPrefSize(overlayWidth, barHeight);
         TextureRegion capRegion = this.getResources().getRegion(175);
         float capHeight = (float) capRegion.getRegionHeight() * overlayScale;
         float capWidth = menuSize + 24.0F * overlayWidth / 39.0F;
         Widget cap = IconWidget.ofRegion(capRegion, screenWidth - capWidth, barHeight + 22.0F, 33, 0.0F);
         cap.setPrefSize(capWidth, capHeight);
         this.rootGroup.addChild(cap);
         this.rootGroup.addChild(bar);
         sideHeight = barHeight;
      } else {
         sideHeight = screenHeight;
         barHeight = overlayHeight;
      }

      float menuHeight = landscape ? barHeight : screenHeight;
      float scale = overlayScale;
      Widget menu = this.buildMenuGroup(landscape, assets, menuSize, 10.0F, screenWidth, menuHeight, this.menuPos, scale);
      float menuY;
      if (landscape) {
         menuY = 0.0F;
      } else {
         menuY = this.getAvailableHeight() - menu.getHeight();
      }

      menu.setOrigin(screenWidth - menu.getWidth(), menuY);
      // menuPos is shifted by the same y as the menu group, so the menu button stays on its cell.
      this.menuPos[1] += menuY;
      this.rootGroup.addChild(menu);
      Widget header;
      if (landscape) {
         header = IconWidget.ofRegion(assets.getRegion(172), headerSize, 0.0F, 12, 0.0F);
      } else {
         header = IconWidget.ofRegion(overlay, screenWidth / 2.0F, headerSize, 34, 0.0F);
      }

      header.setPrefSize(overlayWidth, barHeight);
      this.rootGroup.addChild(header);
      this.scoreGauge = new LevelGauge();
      this.scoreGauge.setIconFrames(loadIconArray(assets, new int[]{165, 164, 167, 166, 169, 168}));
      this.scoreGauge.setFillFrames(loadIconArray(assets, new int[]{152, 153, 154, 155, 156, 157, 158, 159, 160, 161, 162, 163}));
      this.scoreGauge.setProgress(0);
      // With the 235 px header this is min(200, 188) = 188 px.
      float gaugeSize = Math.min(200.0F, 0.8F * headerSize);
      this.scoreGauge.setPrefSize(gaugeSize, gaugeSize);
      this.scoreGauge.setOrigin(landscape ? -6.0F : gaugeSize / 6.0F, gaugeSize / 6.0F);
      if (this.goalViews == null) {
         // Indexed by goal index in buildBoardIcons and refreshHud, so its length must cover
         // getGoals().getTargets().length.
         this.goalViews = new GoalCounter[37];
      }

      if (this.itemViews == null) {
         this.itemViews = new GoalCounter[Level.specialFlags.length];
      }

      float ladderInset = 28.0F * scale;
      float ladderBottom = scale * 35.0F;
      float ladderPos = landscape ? screenHeight - ladderInset - gaugeSize / 2.0F : screenWidth - ladderInset - 50.0F;
      this.goalLadder = new LadderWidget();
      this.goalLadder.setup(new RegionDrawable(assets.getRegion(149)), new RegionDrawable(assets.getRegion(150)), scale, landscape);
      Widget ladder = this.goalLadder;
      if (landscape) {
         ladder.setAlignment(9);
         this.goalLadder.setOrigin(-20.0F, ladderPos);
      } else {
         ladder.setAlignment(12);
         this.goalLadder.setOrigin(ladderPos, ladderBottom * 2.0F / 3.0F);
      }

      // In landscape the ladder widget is not added and two icons take its place, but it still
      // positions the goal icons.
      if (!landscape) {
         this.rootGroup.addChild(this.goalLadder);
      } else {
         this.addIconToGroup(assets, this.rootGroup, 174, headerSize - 7.0F, sideHeight + 22.0F, 36, scale, 0.0F);
         this.addIconToGroup(assets, this.rootGroup, 172, headerSize, 0.0F, 12, scale, 0.0F);
      }

      Widget icons = buildBoardIcons(assets, this.board, this.itemViews, this.goalViews, landscape, this.goalLadder, this.goalIconPos);
      if (landscape) {
         icons.setAlignment(33);
         icons.setOrigin(-20.0F, ladderPos);
         // goalIconPos is converted from group-relative to screen coordinates by adding the icon
         // group's origin and alignment offset.
         this.goalIconPos[0] += -20.0F;
         this.goalIconPos[1] += ladderPos - icons.alignVertical(icons.getAlignment(), icons.getHeight());
      } else {
         icons.setAlignment(12);
         float iconsY = ladderBottom * 2.0F / 3.0F;
         icons.setOrigin(ladderPos, iconsY);
         this.goalIconPos[0] += -20.0F - icons.alignHorizontal(icons.getAlignment(), icons.getWidth());
         this.goalIconPos[1] += iconsY;
      }

      this.rootGroup.addChild(icons);
      this.rootGroup.addChild(this.scoreGauge);
      float centerX = this.scoreGauge.getLayoutOriginX() + this.scoreGauge.getWidth() / 2.0F;
      float centerY = this.scoreGauge.getLayoutOriginY() + this.scoreGauge.getHeight() / 2.0F;
      String title = this.getString(21);
      Color titleColor = Color.WHITE;
      float titleX = headerSize / 2.0F;
      Label titleLabel = Label.createScaledFramedLabel(assets, title, 0, titleColor, titleX, 0.0F, 18, 0.0F, null);
      titleLabel.setTextOffsetY(-10.0F);
      Color countColor = Colors.DEFAULT;
      Widget titleWidget = titleLabel;
      this.movesLabel = Label.createScaledFramedLabel(assets, "0", 1, countColor, 0.0F, 0.0F, 18, 0.0F, null);
      // The moves count is centred on the score gauge.
      this.movesLabel.setOrigin(centerX, centerY);
      int menuButtonSize = (int) getMenuButtonSize();
      Widget menuButton = IconWidget.ofAnimation(new IconRef(assets, 123), this.getMenuX(), this.getMenuY(), 9, 0.0F, new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            playClickSound();
            showPauseMenu();
         }
      });
      float buttonSize = (float) (menuButtonSize - 0);
      menuButton.setPrefSize(buttonSize, buttonSize);
      IconWidget badge = IconWidget.ofRegion(assets.getRegion(170), this.getMenuX() + buttonSize / 2.0F, this.getMenuY() + buttonSize - 10.0F, 18, 0.0F);
      badge.setScale(1.5F, 1.5F);
      this.rootGroup.addChild(badge);
      float cornerY = headerSize - overlayHeight / 3.0F - 1.0F;
      if (!landscape) {
         this.addIconToGroup(assets, this.rootGroup, 144, 0.0F, cornerY, 33, scale, 0.0F);
         this.addIconToGroup(assets, this.rootGroup, 145, screenWidth, cornerY, 36, scale, 0.0F);
         float middleX = screenWidth / 2.0F;
         this.addIconToGroup(assets, this.rootGroup, 142, middleX, -20.0F, 10, scale, 0.0F);
         this.addIconToGroup(assets, this.rootGroup, 146, middleX, -10.0F, 10, scale, 0.0F);
      }

      TextureRegion plateRegion = assets.getRegion(151);
      Widget plate = IconWidget.ofDrawable(new RegionDrawable(plateRegion), 0.0F, 0.0F, 9, 0.0F);
      float plateHeight = (float) plateRegion.getRegionHeight() * headerSize / (float) plateRegion.getRegionWidth();
      plate.setPrefSize(headerSize, plateHeight);
      this.rootGroup.addChild(plate);
      titleWidget.setOrigin(titleX, plateHeight / 2.0F);
      this.rootGroup.addChild(menuButton);
      this.rootGroup.addChild(titleWidget);
      this.rootGroup.addChild(this.movesLabel);
   }

   // Resets every tile and schedules the tweens that belong to the given state.
   private void animateTiles(TweenManager actions, int newState, float timing, int offset) {
      // Under autoplay every tween has duration 0, so each state's animation completes at once.
      if (this.isAutoPlay()) {
         timing = 0.0F;
      }

      float cellSize = getCellSize(this.getGame());
      SpiderSprite[] spiders = this.board.getSpiders();
      if (spiders != null) {
         // The loop ends at the first inactive spider, so only the active ones before it are reset
         // or tweened.
         for (int i = 0; i < spiders.length && spiders[i].isActive(); ++i) {
            if (this.state == 15) {
               if (spiders[i].isMoving()) {
                  spiders[i].setPosition(0.0F, 0.0F);
                  // Tween.from starts the spider one cell change back and eases it to offset 0: a
                  // move from column 3 to 4 with 80 px cells starts at x -80.
                  Tween.from(spiders[i], 1, timing).target(-(spiders[i].getCellX() - spiders[i].getPreviousColumn()) * cellSize, -(spiders[i].getCellY() - spiders[i].getPreviousRow()) * cellSize).ease(TweenEquations.easeNone).start(actions);
               }
            } else {
               spiders[i].setPosition(0.0F, 0.0F);
            }
         }
      }

      for (int x = 0; x < this.board.getWidth(); ++x) {
         for (int y = 0; y < this.board.getDepth(); ++y) {
            float tileX = (float) x * cellSize + 0.0F;
            float tileY = (float) y * cellSize + 0.0F;
            Match match = this.board.getTile(x, y);
            match.setPosition(tileX, tileY);
            match.setLayer(0);
            match.setNodeWidth(cellSize);
            match.setNodeHeight(cellSize);
            match.getColor().a = 1.0F;
            match.setRotation(0.0F);
            match.setScale(1.0F, 1.0F);
            // Old tweens are killed after each tile is snapped to its cell, so calling this again,
            // as onOrientationChange does with timing 0, places every tile at once.
            actions.killTarget(match);
            // Java reads this as newState == 1 || (newState == 7 && isSpecial()): every tile animates
            // at init, but in the drop state only tiles flagged new do.
            if (newState == 1 || newState == 7 && match.isSpecial()) {
               Array path = match.getCells();
               if (path != null && path.size > 1) {
                  Timeline sequence = Timeline.createSequence();
                  BaseTween<?> animation;
                  // A purely vertical path uses one eased tween lasting (cells - 1) × timing; any
                  // other path moves one cell per timing, linearly. A spawn index of 2 at 0.2 s
                  // adds a 0.4 s pause first.
                  if (Match.allSameColumn(path)) {
                     match.setPosition((float) ((Coord) path.get(0)).x * cellSize + 0.0F, (float) ((Coord) path.get(0)).y * cellSize + 0.0F);
                     Timeline steps = sequence.push(Tween.set(match, 1).target((float) ((Coord) path.get(0)).x * cellSize + 0.0F, (float) ((Coord) path.get(0)).y * cellSize + 0.0F).ease(TweenEquations.easeNone));
                     if (match.getSpawnIndex() > 0) {
                        steps = steps.pushPause((float) match.getSpawnIndex() * timing);
                     }

                     animation = steps.push(Tween.to(match, 1, (float) (path.size - 1) * timing).target((float) ((Coord) path.get(0)).x * cellSize + 0.0F, (float) ((Coord) path.get(path.size - 1)).y * cellSize + 0.0F).ease(TweenEquations.easeOutQuad));
                  } else {
                     for (int i = 0; i < path.size; ++i) {
                        if (i == 0) {
                           match.setPosition((float) ((Coord) path.get(i)).x * cellSize + 0.0F, (float) ((Coord) path.get(i)).y * cellSize + 0.0F);
                           sequence = sequence.push(Tween.set(match, 1).target((float) ((Coord) path.get(i)).x * cellSize + 0.0F, (float) ((Coord) path.get(i)).y * cellSize + 0.0F).ease(TweenEquations.easeNone));
                           if (match.getSpawnIndex() > 0) {
                              sequence = sequence.pushPause((float) match.getSpawnIndex() * timing);
                           }
                        } else {
                           sequence = sequence.push(Tween.to(match, 1, timing).target((float) ((Coord) path.get(i)).x * cellSize + 0.0F, (float) ((Coord) path.get(i)).y * cellSize + 0.0F).ease(TweenEquations.easeNone));
                        }
                     }

                     animation = sequence;
                  }

                  animation.start(actions);
               } else {
                  SaveUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
               }
            } else if (this.state == 4) {
               // In the swap state the two selected tiles trade places over the full timing.
               if (x == this.selection.origin.x && y == this.selection.origin.y) {
                  Tween.to(match, 1, timing).target((float) this.selection.target.x * cellSize + 0.0F, (float) this.selection.target.y * cellSize + 0.0F).ease(TweenEquations.easeOutQuad).start(actions);
               } else if (x == this.selection.target.x && y == this.selection.target.y) {
                  Tween.to(match, 1, timing).target((float) this.selection.origin.x * cellSize + 0.0F, (float) this.selection.origin.y * cellSize + 0.0F).ease(TweenEquations.easeOutQuad).start(actions);
               }
            } else if (this.state == 5) {
               // A failed swap moves both tiles halfway over and back again.
               if (x == this.selection.origin.x && y == this.selection.origin.y) {
                  float halfTime = timing / 2.0F;
                  Timeline sequence = Timeline.createSequence().push(Tween.to(match, 1, halfTime).target((float) this.selection.target.x * cellSize + 0.0F, (float) this.selection.target.y * cellSize + 0.0F).ease(TweenEquations.easeInQuad)).push(Tween.set(match, 6).target(1.0F));
                  sequence.push(Tween.to(match, 1, halfTime).target(tileX, tileY).ease(TweenEquations.easeOutQuad)).start(actions);
               } else if (x == this.selection.target.x && y == this.selection.target.y) {
                  float halfTime = timing / 2.0F;
                  Timeline sequence = Timeline.createSequence().push(Tween.set(match, 6).target(1.0F)).push(Tween.to(match, 1, halfTime).target((float) this.selection.origin.x * cellSize + 0.0F, (float) this.selection.origin.y * cellSize + 0.0F).ease(TweenEquations.easeInQuad)).push(Tween.set(match, 6).target(0.0F));
                  sequence.push(Tween.to(match, 1, halfTime).target(tileX, tileY).ease(TweenEquations.easeOutQuad)).start(actions);
               }
            }

            // In clearing, the board effect animation runs on cells whose tile has no region or is
            // cleared. During the spider move it runs on cells that have an effect item.
            if (this.state == 6 && (getTileRegion(this.game.getAssets(), match.getType(), match.getVariant(), true) == null || match.isCleared()) || this.state == 15 && this.effectLayer.getBoardEffects().getItem(x, y) != null) {
               if (this.state == 15) {
                  SaveUtils.log("MOVE ANIM");
               }

               BoardEffects effects = this.effectLayer.getBoardEffects();
               if (effects != null) {
                  SaveUtils.log("set " + x + " " + y);
                  effects.reset();
                  effects.animate(actions, this.board, this, x, y, tileX, tileY, cellSize, timing, offset);
               }
            }
         }
      }

   }

   /**
    * Applies the same 1 px inset that drawBoard uses, so tiles drawn elsewhere line up with the
    * board.
    */
   public static void drawTileRegion(SpriteBatch batch, TextureAtlas.AtlasRegion region, float x, float y, float scaleX, float scaleY, Color tint, float rotation, GameContext game) {
      drawRegionScaled(batch, region, x + 1.0F, y + 1.0F, getCellSize(game) - 2.0F, getCellSize(game) - 2.0F, scaleX, scaleY, tint, rotation);
   }

   /**
    * Step i of total across a quarter turn: (2, 5) gives π/5, 36 degrees.
    */
   private double getAngleStep(int i, int total) {
      return (double) i * (Math.PI / 2.0D) / (double) total;
   }

   /**
    * The ids are stored even when -1, so onOrientationChange can show the same text again. A first id of -1
    * shows nothing and ends the booster highlight.
    */
   private void showMessage(int one, int two, int three) {
      this.messageOne = one;
      this.messageTwo = two;
      this.messageThree = three;
      if (one >= 0) {
         String text = this.getString(one);
         if (two >= 0) {
            text = text + " " + this.getString(two);
         }

         if (three >= 0) {
            text = text + " " + this.getString(three);
         }

         this.showDialog(DialogFactory.createTextDialog(this, text, this.getMascotIconId(), -1, null, -1, -1, null, -1, true), false);
      }

   }

   /**
    * Returns null for any type or variant that getTileIndex maps to -1.
    */
   public static TextureAtlas.AtlasRegion getTileRegion(AssetProvider assets, int type, int variant, boolean allowNull) {
      int index = getTileIndex(type, variant, allowNull);
      return index >= 0 ? assets.getRegion(index) : null;
   }

   /**
    * Maps tile type and variant to a region index. Types 1 to 7 give 0 to 6, types 8, 9 and 10
    * give 22, 23 and 24, and any other type gives -1. Variant 1 gives type + 6 and variant 2 gives
    * type + 12, so type 3 yields 2, 9 and 15. Variants 5 and 6 give 26 and 27 for any positive type,
    * and other variants keep the base value. A type of 0 or less always gives -1, which
    * getTileRegion turns into null.
    */
   public static int getTileIndex(int type, int variant, boolean allowNull) {
      int val = -1;
      if (type > 0) {
         if (type >= 8) {
            switch (type) {
            case 8:
               val = 22;
               break;
            case 9:
               val = 23;
               break;
            case 10:
               val = 24;
               break;
            default:
               break;
            }
         } else {
            val = type - 1 + 0;
         }

         switch (variant) {
         case 0:
            break;
         case 1:
            val = type + 7 - 1;
            break;
         case 2:
            val = type + 13 - 1;
            break;
         case 5:
            return 26;
         case 6:
            return 27;
         // Types 8 to 10 with variant 1 or 2 also use the offset formula, so type 9 with variant 2
         // gives 21, not 23.
         default:
            return val;
         }
      }

      return val;
   }

   /**
    * Ignores a request for the current state; applyState with testCurrent false is used where
    * re-entry is needed.
    */
   private void changeState(int newState) {
      this.applyState(newState, true, false);
   }

   /**
    * Central state switch. It writes state before running the case, so every case and everything
    * it calls already sees the new value. Values known from the log text and callers: 0 loading, 1
    * STATE_INIT drop-in, 2 STATE_WAIT, 3 STATE_SELECT_OBJ drag, 4 STATE_SWAP, 5 STATE_FAKE_SWAP, 6
    * clearing, 7 dropping, 8 no more moves, 9 STATE_DEBUG_REPLAY_LAST_MOVE, 10 to 12 picking a
    * cell for spoon, knife or spatula, 13 leftover-move bonus, 14 pending bonus clear, 15 spider
    * move. With testCurrent false the same state runs its entry again, which the move bonus relies
    * on to rearm its timer. Cases that break end in refreshHud(true); cases that return skip it.
    */
   private void applyState(int newState, boolean testCurrent, boolean fastForward) {
      if (testCurrent && this.state == newState) {
         SaveUtils.log("setSameState !!!! " + newState);
         return;
      }

      this.state = newState;
      SaveUtils.log("setState=" + newState);
      switch (newState) {
      case 1: {
         SaveUtils.log("STATE_INIT");
         int maxFall = this.board.getMaxCascade();
         this.animateTiles(this.game.getTweenManager(), newState, 0.2F, 0);
         this.resetSelection();
         // The drop-in lasts 0.2 s per row of the longest fall, so maxFall 6 gives 1.2 s.
         // animateTiles uses the same 0.2 s step, so the tweens end together with the timer.
         this.stateTimer.start(0.0D, (double) ((float) maxFall * 0.2F));
         break;
      }
      case 2: {
         this.waitingForMove = false;
         this.refreshHintState();
         this.clearPendingMoves();
         this.setIdleTimer(8.0D);
         SaveUtils.log("STATE_WAIT");
         this.resetSelection();
         GameTarget target = this.board.getTarget();
         // The target is marked ready only when the board has no special candies.
         target.setReady(this.board.hasNoSpecialCandies());
         this.moveQueue = this.board.collectSwappable();
         this.moveIndex = 0;
         // A won target that is not simple, or that has no moves left, ends play. Leftover moves
         // go to the bonus state, remaining special tiles go to the bonus clear, and otherwise the
         // round is won. A simple won target with moves left stays in wait while a move exists.
         if (target.isWon()) {
            if (!target.isSimple() || target.getRemaining() <= 0) {
               this.board.captureScore();
               if (target.getRemaining() > 0) {
                  // The multiplier is updated before state 13, whose ticks read getMultiplier.
                  target.updateMultiplier();
                  this.changeState(13);
                  return;
               }

               if (this.board.hasSpecialTiles()) {
                  // State 14 is assigned directly rather than through applyState, so no entry
                  // code runs; updateFrame starts the whole-board clear on the next frame.
                  this.state = 14;
                  this.waitingForMove = true;
                  return;
               }

               this.finishRound(true, true, false);
               return;
            }

            if (this.moveQueue.size != 0) {
               return;
            }
         } else if (this.moveQueue.size != 0) {
            // A target that is not won but has moves on the board stays in wait. Once the target
            // is done, tutorial levels are lost at once and other levels show the out-of-moves
            // dialog.
            if (target.isDone()) {
               if (this.game.getCampaign().isTutorial()) {
                  this.finishRound(false, true, false);
                  return;
               }

               this.showOutOfMovesDialog(false);
            }

            return;
         }

         // Reached when the board has no swappable move; state 8 shows the no-moves dialog, and a
         // new board follows.
         this.changeState(8);
         return;
      }
      case 3:
         SaveUtils.log("STATE_SELECT_OBJ");
         return;
      case 4:
         this.tryShowHint();
         this.deactivateHint();
         SaveUtils.log("STATE_SWAP");
         // The move counter drops when the swap animation starts, before the swap is committed on
         // the board.
         this.board.getTarget().decrementRemaining();
         this.animateTiles(this.game.getTweenManager(), newState, 0.3F, 0);
         this.stateTimer.start(0.0D, 0.3D);
         this.onStep(1);
         return;
      case 5:
         SaveUtils.log("STATE_FAKE_SWAP");
         this.animateTiles(this.game.getTweenManager(), newState, 0.5F, 0);
         this.stateTimer.start(0.0D, 0.5D);
         this.onStep(2);
         return;
      case 6: {
         AnimStats stats = new AnimStats();
         if (this.effectLayer.getBoardEffects() != null) {
            this.effectLayer.getBoardEffects().collectStats(stats);
         }

         this.animateTiles(this.game.getTweenManager(), newState, 0.3F, stats.count);
         // Clearing time grows with the longest effect delay, in board ticks, and has a floor when
         // any effect is slow. A delay of 4 gives 0.3 + 0.2 = 0.5 s, raised to 0.7 s if slow; 10
         // gives 0.8 s either way.
         float duration = 0.3F + (float) stats.count * 0.05F;
         float total = stats.slow && duration < 0.7F ? 0.7F : duration;
         this.stateTimer.start(0.0D, (double) total);
         break;
      }
      case 7: {
         this.resetSelection();
         int maxFall = this.board.getMaxCascade();
         this.animateTiles(this.game.getTweenManager(), newState, 0.1F, 0);
         // Dropping lasts 0.1 s per row of the longest fall, so maxFall 6 gives 0.6 s.
         this.stateTimer.start(0.0D, (double) ((float) maxFall * 0.1F));
         return;
      }
      case 8:
         SaveUtils.log("NO MORE MOVES");
         this.showDialog(this.buildNoMovesDialog(), false);
         return;
      case 9:
         SaveUtils.log("STATE_DEBUG_REPLAY_LAST_MOVE");
         this.clearPendingMoves();
         return;
      case 10:
         // Each pick state shows its own message ids, and break ends it with refreshHud(true).
         this.showMessage(8, 10, -1);
         this.resetSelection();
         break;
      case 11:
         this.showMessage(9, 11, 10);
         this.resetSelection();
         break;
      case 12:
         this.showMessage(12, 11, 10);
         this.resetSelection();
         break;
      case 13:
         this.onStep(16);
         // Starts one 0.2 s bonus tick; updateFrame spends moves and re-enters this case until
         // none remain.
         this.stateTimer.start(0.0D, 0.2D);
         return;
      case 15:
         // The spider walk cycle restarts from its first frame, and the 1 s timer matches the 1 s
         // spider tweens.
         this.spiderWalk.getCycle().setElapsed(0.0F);
         this.stateTimer.start(0.0D, 1.0D);
         this.animateTiles(this.game.getTweenManager(), newState, 1.0F, 0);
         return;
      default:
         return;
      }

      this.refreshHud(true);
   }

   /**
    * In landscape the board is centred between the 245 px header and the 180 px menu bar: width
    * 1280 gives 245 + (1280 - 245 - 180) / 2 = 672.5. In portrait it is the screen centre.
    */
   private float getBoardX() {
      if (this.game.isLandscape()) {
         return getHeaderHeight() + (this.getScreenWidth() - getHeaderHeight() - getTopBarHeight(this.game.isLandscape())) / 2.0F;
      }

      return this.getScreenWidth() / 2.0F;
   }

   /**
    * The tutorial type doubles as the string id, and a negative type shows nothing.
    */
   private void showHintMessage() {
      if (this.hintController != null) {
         int messageId = this.hintController.getTutorialType();
         if (messageId >= 0) {
            this.showDialog(DialogFactory.createTextDialog(this, this.getString(messageId), this.getMascotIconId(), -1, null, -1, -1, null, -1, true), false);
         }
      }

   }

   /**
    * In portrait the board is centred between the header and the 155 px menu bar: an available
    * height of 1200 gives 245 + (1200 - 245 - 155) / 2 = 645.
    */
   private float getBoardY() {
      if (this.game.isLandscape()) {
         return this.getAvailableHeight() / 2.0F;
      }

      return getHeaderHeight() + (this.getAvailableHeight() - getHeaderHeight() - getTopBarHeight(false)) / 2.0F;
   }

   private void showHelpDialog() {
      float banner = this.game.getBannerHeight();
      DialogBuilder.showDetailDialog(this.getResources(), this, this.board, this.getScreenWidth() / 2.0F, (this.getScreenHeight() - banner) / 2.0F, this.formatTotal(this.getGame()), this.getString(26), null, -1, null, null, null, null, -1, null, false, false);
   }

   /**
    * Board centre minus half the board width: 9 columns of 80 px around x 400 give 40.
    */
   private float getBoardLeft(GameContext game) {
      return this.getBoardX() - (float) this.board.getWidth() * getCellSize(game) / 2.0F;
   }

   /**
    * Offers all four boosters unlocked and an end button; ending captures the score and loses the
    * round with the lose dialog.
    */
   private void showOutOfMovesDialog(boolean unused) {
      float banner = this.game.getBannerHeight();
      DialogBuilder.showDetailDialog(this.getResources(), this, this.board, this.getScreenWidth() / 2.0F, (this.getScreenHeight() - banner) / 2.0F, this.getString(45), null, null, 50, makeBoosterListener(0, false), makeBoosterListener(1, false), makeBoosterListener(2, false), makeBoosterListener(3, false), 31, new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            closeDialogOf(widget);
            board.captureScore();
            finishRound(false, true, false);
         }
      }, false, true);
   }

   /**
    * Board centre minus half the board depth, the counterpart of getBoardLeft.
    */
   private float getBoardBottom(GameContext game) {
      return this.getBoardY() - (float) this.board.getDepth() * getCellSize(game) / 2.0F;
   }

   /**
    * Leaves a booster pick when the pause menu opens, clearing its message and returning to wait.
    */
   private void cancelMoveState() {
      if (this.state == 10 || this.state == 11 || this.state == 12) {
         this.showMessage(-1, -1, -1);
         this.changeState(2);
      }

   }

   private void slideInFrom(Widget widget, GroupWidget parent, float x, float y, int index) {
      if (widget != null && parent != null) {
         // The widget's absolute position is the parent's origin minus its alignment offset plus
         // the widget's own origin. It slides in from (x, y), and the index staggers the start.
         float alignX = parent.getLayoutOriginX() - parent.alignHorizontal(parent.getAlignment(), parent.getWidth()) + widget.getLayoutOriginX();
         float alignY = parent.getLayoutOriginY() - parent.alignVertical(parent.getAlignment(), parent.getHeight()) + widget.getLayoutOriginY();
         EffectPainter.slideInStaggered(this.game.getTweenManager(), widget, -(alignX - x), -(alignY - y), null, index);
      }

   }

   /**
    * A locked listener shows message 59; an unlocked one opens the booster dialog, with the
    * clicked widget passed on.
    */
   private ClickListener makeBoosterListener(final int boosterNum, final boolean locked) {
      return new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            playClickSound();
            if (locked) {
               showDialogById(59, getMascotIconId());
            } else {
               showBoosterDialog(boosterNum, widget);
            }

         }
      };
   }

   private void onHintsCleared() {
   }

   // Cell size in pixels for a 9x9 board, capped at 116 and fitted between the side panels.
   private static float getCellSize(GameContext game) {
      boolean landscape = game.isLandscape();
      float topBar = getTopBarHeight(landscape);
      float header = getHeaderHeight();
      float banner = game.getBannerHeight();
      if (landscape) {
         // Landscape example: world 1280 × 720 with no banner gives (720 - 40) / 9 = 75 in integer
         // division, and 75 × 9 + 245 + 180 = 1100 fits in 1280, so 75.
         float size = Math.min((float) ((int) (game.getWorldHeight() - 40.0F - banner) / 9), 116.0F);
         return size * 9.0F + header + topBar > game.getWorldWidth() ? (float) ((int) ((game.getWorldWidth() - topBar - header) / 9.0F)) : size;
      }

      // Portrait example: world 720 × 1280 with a 100 px banner gives 760 / 9 = 84, but 84 × 9 =
      // 756 exceeds 720, so the size becomes 720 / 9 = 80.
      float size = Math.min((float) ((int) (game.getWorldHeight() - header - topBar - 20.0F - banner) / 9), 116.0F);
      return size * 9.0F > game.getWorldWidth() ? (float) ((int) (game.getWorldWidth() / 9.0F)) : size;
   }

   /**
    * Drops the controller, which lifts every tutorial limit on touches and swaps.
    */
   private void clearHint() {
      this.hintController = null;
      this.onHintsCleared();
   }

   /**
    * Builds one drawable per id, in the order given.
    */
   public static Drawable[] loadIconArray(AssetProvider assets, int[] iconIds) {
      Drawable[] drawables = new Drawable[iconIds.length];

      for (int i = 0; i < iconIds.length; ++i) {
         drawables[i] = new RegionDrawable(assets.getRegion(iconIds[i]));
      }

      return drawables;
   }

   /**
    * Opens the pause menu only when no dialog is showing, and cancels any booster pick.
    */
   private void showPauseMenu() {
      if (this.getOverlayScreen() == null) {
         this.showDialog(this.buildPauseDialog(this.getResources()), false);
         this.cancelMoveState();
      }

   }

   /**
    * On a successful purchase the label getters rewrite their cached texts and the HUD recounts.
    * On a failed one the shop opens.
    */
   private void buyBooster(int boosterNum) {
      if (Economy.getInstance().buyBooster(boosterNum)) {
         this.onStep(21);
         this.getCoinsLabel();
         this.getSpoonsLabel();
         this.getKnivesLabel();
         this.getSpatulasLabel();
         this.getExtraMovesLabel();
         this.refreshHud(true);
      } else {
         this.showShop(this.getGame(), this.getListener());
      }

   }

   /**
    * Records the level as finished with score 0 and star value -1 before opening the map and
    * logging event 6.
    */
   private void skipLevel() {
      LevelId levelId = this.game.getCampaign().getCurrent();
      this.getGame().getCampaign().finishLevel(levelId, 0, -1, false);
      this.game.showScreen(getNextScreenName(this.game.getCampaign().getCurrent()));
      this.logLevelEvent(6);
   }

   /**
    * Advances the state machine once per frame. The HUD gets the touch first; states with a timer
    * wait for it, then run their exit step and choose the next state. Wait starts drags and idle
    * hints.
    */
   private void updateFrame(double elapsed) {
      float height = this.savedBannerHeight;
      // A banner that has grown since the last layout triggers a relayout once the screen is
      // loaded.
      if (height >= 0.0F && height < this.game.getBannerHeight() && this.isLoaded()) {
         this.layoutScreen();
      }

      if (this.effectLayer != null) {
         this.effectLayer.resetLayers();
      }

      boolean touched = Gdx.input.isTouched(0);
      boolean released = !touched;
      boolean justTouched = Gdx.input.justTouched();
      // When forwardTouch returns true, this frame only refreshes the HUD and the state does not
      // advance.
      if (this.forwardTouch((int) this.touchPoint.x, (int) this.touchPoint.y, justTouched, touched)) {
         this.refreshHud(false);
         return;
      }

      if (this.rootGroup != null) {
         this.rootGroup.handleTouch(this.touchPoint.x, this.touchPoint.y, justTouched, touched);
         this.rootGroup.removeFinished();
         this.refreshHud(false);
      }

      if (this.isDebugReplay()) {
         return;
      }

      String logPrefix;
      // The no-moves state waits while any dialog is open, then tries a new board each frame until
      // the state changes.
      if (this.state == 8) {
         if (this.getOverlayScreen() != null) {
            return;
         }

         this.startGameOrFail(false);
         logPrefix = "STATE_NO_MORE_MOVES ";
      } else if (this.state == 13) {
         this.stateTimer.update(elapsed);
         if (!this.stateTimer.isFinished()) {
            return;
         }

         if (this.board.getTarget().getRemaining() > 0) {
            int moves = this.board.getTarget().getRemaining();
            GameTarget target = this.board.getTarget();
            int step;
            if (target != null) {
               step = target.getMultiplier();
            } else {
               step = 1;
            }

            int perStep = 1;
            if (step > 0) {
               perStep = step;
            }

            if (moves >= perStep) {
               moves = perStep;
            }

            // Each 0.2 s tick turns at most getMultiplier() leftover moves into score, and a
            // negative step counts as 1. With 7 moves left and a step of 3, the ticks spend 3, 3,
            // then 1.
            for (int i = 0; i < moves; ++i) {
               this.board.getTarget().decrementRemaining();
               this.board.getTarget().getStats().addBonus();
            }

            this.applyState(13, false, false);
            return;
         }

         // With no moves left, wait takes over and either queues the bonus clear or finishes the
         // round.
         this.changeState(2);
         return;
      } else if (this.state == 0) {
         // The loading state shows the help dialog once and starts the drop-in.
         this.showHelpDialog();
         this.changeState(1);
         return;
      } else if (this.state == 1) {
         this.stateTimer.update(elapsed);
         if (this.stateTimer.isFinished()) {
            this.startHints();
            int next = this.savedState;
            // A saved clearing state of 6 resumes clearing, while a saved 8, or -1 from a fresh
            // load, goes to wait. testCurrent is false, so entry code runs even if the state
            // already matches.
            this.applyState(next > 1 && next != 8 ? next : 2, false, true);
            this.board.clearTileFlags();
         }

         return;
      } else if (this.state != 2) {
         if (this.state == 14) {
            this.selection.origin.x = -1;
            this.selection.origin.y = -1;
            this.selection.target.x = -1;
            this.selection.target.y = -1;
            // A bonus clear has no swap, so the selection is marked empty with -1 before
            // findGroupAt(-1, -1).
            MatchList matches = this.board.findGroupAt(-1, -1);
            this.board.applyMatches(matches, this.selection, true, true, true, 0, true, -1);
            this.changeState(6);
            return;
         }

         if (this.state == 10 || this.state == 11 || this.state == 12) {
            // A pick responds only to a fresh touch, and never under autoplay.
            if (this.isAutoPlay() || !justTouched) {
               return;
            }

            if (!this.handleBoardTouch((int) this.touchPoint.x, (int) this.touchPoint.y, this.selection, false, true)) {
               return;
            }

            Coord start = this.selection.origin;
            int cellX = start.x;
            int cellY = start.y;
            // Empty or locked cells are ignored, and the pick state stays active for another
            // touch.
            if (!this.board.hasTileAt(cellX, cellY) || this.board.getTile(cellX, cellY).isLocked()) {
               return;
            }

            this.deactivateHint();
            this.showMessage(-1, -1, -1);
            int booster;
            // State 10 is the spoon (booster 1), 11 the knife (2) and 12 the spatula (3); the
            // booster number goes to applyMatches.
            if (this.state == 11) {
               Economy.getInstance().useKnife();
               this.onStep(22);
               booster = 2;
            } else if (this.state == 12) {
               Economy.getInstance().useSpatula();
               this.onStep(22);
               booster = 3;
            } else {
               Economy.getInstance().useSpoon();
               this.onStep(13);
               booster = 1;
            }

            this.board.applyMatches(this.board.findGroupAt(cellX, cellY), this.selection, true, true, false, 0, true, booster);
            this.changeState(6);
            return;
         }

         if (this.state == 3) {
            // While the finger is down the drag is measured again each frame; on release the state
            // falls through to wait below.
            if (!released) {
               if (this.handleBoardTouch((int) this.touchPoint.x, (int) this.touchPoint.y, this.selection, true, false)) {
                  this.advanceSelection();
               }

               return;
            }
         } else if (this.state == 4) {
            this.outOfMoves = false;
            this.stateTimer.update(elapsed);
            if (!this.stateTimer.isFinished()) {
               return;
            }

            // The swap is committed on the board only after the 0.3 s animation; if swapEdge
            // refuses, play returns to wait.
            if (this.board.swapEdge(this.selection)) {
               this.board.applyMatches(this.selection.getEffects(), this.selection, true, true, false, 0, false, -1);
               this.changeState(6);
               this.onHintsCleared();
               return;
            }
         } else if (this.state == 5) {
            this.stateTimer.update(elapsed);
            if (!this.stateTimer.isFinished()) {
               return;
            }
         } else if (this.state == 6) {
            this.stateTimer.update(elapsed);
            if (this.stateTimer.isFinished()) {
               // After clearing, uncovered pieces are removed, tiles cascade, and dropping begins.
               if (this.board.removeUncoveredPieces(this, this)) {
                  this.refreshHud(false);
               }

               this.board.cascadeTiles(this.waitingForMove, this.game.getCampaign().isBonusAvailable());
               this.changeState(7);
            }

            return;
         } else if (this.state == 7) {
            this.stateTimer.update(elapsed);
            if (!this.stateTimer.isFinished()) {
               return;
            }

            // After the drop, a new chain is cleared again. Otherwise triggered bombs cause
            // another clearing pass, spiders that move get the spider state, and wait follows when
            // nothing is left to do.
            this.onStep(3);
            this.board.clearTileFlags();
            MatchList chain = this.board.findAllMatches();
            if (chain != null && chain.size > 0) {
               this.selection.setEffects(chain);
               this.board.applyMatches(this.selection.getEffects(), this.selection, false, true, false, 0, false, -1);
            } else {
               if (!this.board.triggerBombs(this, this)) {
                  if (this.board.updateSpiders()) {
                     this.changeState(15);
                     this.refreshHud(true);
                     return;
                  }

                  // changeState(2) runs before onUpdate, so the goal and move checks in wait see
                  // the board before the turn is closed.
                  this.changeState(2);
                  this.board.onUpdate();
                  return;
               }

               this.refreshHud(false);
            }

            this.changeState(6);
            return;
         } else if (this.state == 14) {
            this.stateTimer.update(elapsed);
            this.stateTimer.isFinished();
            return;
         } else if (this.state == 15) {
            this.stateTimer.update(elapsed);
            if (!this.stateTimer.isFinished()) {
               return;
            }

            this.changeState(2);
            this.board.onUpdate();
            return;
         } else {
            return;
         }

         this.changeState(2);
         return;
      } else {
         // In wait, a touch on a board cell starts a drag. With nothing touching, the idle timer
         // runs down towards the next hint.
         if (justTouched && this.handleBoardTouch((int) this.touchPoint.x, (int) this.touchPoint.y, this.selection, false, false)) {
            Coord start = this.selection.origin;
            if (start.x >= 0 && start.y >= 0) {
               this.changeState(3);
            }
         } else if (!justTouched && released) {
            this.tickIdleHint(elapsed);
         }

         if (justTouched) {
            logPrefix = "JUST ";
         } else {
            if (!touched) {
               return;
            }

            logPrefix = "JUST0 ";
         }
      }

      SaveUtils.log(logPrefix + this.state);
   }

   @Override
   public boolean isSkippable() {
      return false;
   }

   /**
    * Releases the effect layer, the animations and the particles, and detaches this screen from
    * the score listener. The fields are nulled, so later draws skip them.
    */
   @Override
   public void disposeOverlay() {
      super.disposeOverlay();
      SaveUtils.log("GS.unload");
      if (this.board != null) {
         this.board.getTarget().getStats().setListener(null);
      }

      if (this.effectLayer != null) {
         this.effectLayer.dispose();
      }

      this.effectLayer = null;
      if (this.spiderWalk != null) {
         this.spiderWalk.dispose();
      }

      this.spiderWalk = null;
      if (this.flashEffects != null) {
         for (int i = this.flashEffects.length - 1; i >= 0; --i) {
            AnimationHolder effect = this.flashEffects[i];
            if (effect != null) {
               effect.dispose();
            }

            this.flashEffects[i] = null;
         }
      }

      this.flashEffects = null;
      if (this.particles != null) {
         this.particles.dispose();
      }

      this.particles = null;
   }

   /**
    * Each level adds a fixed base to its campaign score: index 0 gives 10000 and index 4 gives
    * 50000.
    */
   public int getLevelScoreBase() {
      LevelId levelId = this.game.getCampaign().getCurrent();
      if (levelId != null) {
         return (levelId.index + 1) * 10000;
      }

      return 0;
   }

   /**
    * Creates the label lazily and again whenever its font cache is gone; every call rewrites the
    * text from string 90 and the current count. The other booster and coin label getters follow
    * the same pattern.
    */
   public Label getSpatulasLabel() {
      if (this.spatulasLabel == null || !this.spatulasLabel.hasFontCache()) {
         this.spatulasLabel = Label.createFramedLabel(this.getResources(), "", 0, Colors.DEFAULT, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
      }

      if (this.spatulasLabel != null) {
         this.spatulasLabel.setText(this.getString(90) + " " + Economy.getInstance().getSpatulas());
      }

      return this.spatulasLabel;
   }

   public Label getSpoonsLabel() {
      if (this.spoonsLabel == null || !this.spoonsLabel.hasFontCache()) {
         this.spoonsLabel = Label.createFramedLabel(this.getResources(), "", 0, Colors.DEFAULT, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
      }

      if (this.spoonsLabel != null) {
         this.spoonsLabel.setText(this.getString(91) + " " + Economy.getInstance().getSpoons());
      }

      return this.spoonsLabel;
   }

   public Label getCoinsLabel() {
      if (this.coinsLabel == null || !this.coinsLabel.hasFontCache()) {
         this.coinsLabel = Label.createFramedLabel(this.getResources(), "", 0, Colors.DEFAULT, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
      }

      if (this.coinsLabel != null) {
         this.coinsLabel.setText(this.getString(92) + " " + Economy.getInstance().getCoins());
      }

      return this.coinsLabel;
   }

   public boolean isAutoPlay() {
      return this.autoPlay;
   }

   public boolean isRestored() {
      return this.restored;
   }

   public void beforeRestore() {
   }

   @Override
   public void spawnAt(int type, int x, int y, int delay) {
      // Particles spawn only when hasSmoothFrameRate() is true, which covers every average frame
      // rate outside 0 to 20 and a missing game. Each delay unit is 0.05 s.
      if (this.particles != null && this.game != null && this.hasSmoothFrameRate()) {
         float cellSize = getCellSize(this.game);
         ParticleLayer layer = this.particles;
         // Particles start at the cell centre: x 2 with 80 px cells and board left 40 gives 40 +
         // 160 + 40 = 240.
         float cellX = getBoardLeft(this.game) + (float) x * cellSize;
         float half = 0.5F * cellSize;
         layer.spawn(cellX + half, getBoardBottom(this.game) + (float) y * cellSize + half, type, (float) delay * 0.05F);
      }
   }

   /**
    * The dialog is 850 px wide. On a large layout, a 212.5 px mascot sits beside the text and
    * narrows it to 850 - 120 - 212.5 = 517.5 px. The dialog starts 425 px, half its width, past
    * the right edge. When the slide completes or ends, it dismisses itself and a new board is
    * generated.
    */
   public Dialog buildNoMovesDialog() {
      float centerX = this.getScreenWidth() / 2.0F;
      float centerY = this.getScreenHeight() / 2.0F;
      final Dialog dialog = new Dialog();
      dialog.setOrigin(centerX, centerY);
      dialog.setAlignment(18);
      FrameDrawable frame = new FrameDrawable(this.getNinePatch(7));
      Widget mascot = null;
      dialog.setBackground(Widgets.pairDrawable(frame, null));
      float margin = 60.0F;
      AssetProvider assets = this.getResources();
      boolean showMascot = Platform.getInstance().isRaccoonEnabled();
      float mascotSize;
      if (showMascot) {
         TextureRegion region = assets.getRegion(102);
         mascot = IconWidget.ofRegion(region, 40.0F + 106.25F, margin, 18, 0.0F);
         if (region.getRegionHeight() <= region.getRegionWidth()) {
            mascot.setPrefSize(212.5F, (float) region.getRegionHeight() * 212.5F / (float) region.getRegionWidth());
         } else {
            mascot.setPrefSize((float) region.getRegionWidth() * 212.5F / (float) region.getRegionHeight(), 212.5F);
         }

         mascotSize = 212.5F;
      } else {
         mascotSize = 0.0F;
      }

      Label text = Widgets.createTextWidget("", assets.getFont(0), Colors.TEXT, (mascotSize + 850.0F) / 2.0F, margin, 10, 0.0F, 1.0F, null, null, null);
      text.setWrappedText(this.getString(40), (850.0F - 120.0F - mascotSize) / 1.0F, false);
      float textHeight = text.getScaledHeight();
      // The dialog height is two 60 px margins plus the taller of text and mascot, and the shorter
      // one is centred vertically.
      float contentHeight = Math.max(text.getScaledHeight(), mascotSize);
      text.setOrigin(text.getLayoutOriginX(), (contentHeight - textHeight) / 2.0F + margin);
      if (showMascot) {
         mascot.setOrigin(mascot.getLayoutOriginX(), contentHeight / 2.0F + margin);
      }

      dialog.addChild(text);
      dialog.addChild(mascot);
      dialog.setPrefWidth(850.0F);
      dialog.setPrefHeight(margin + (contentHeight + margin));
      dialog.updatePosition();
      float startX = this.getScreenWidth() + 425.0F;
      dialog.setOrigin(startX, dialog.getLayoutOriginY());
      // The swing tween covers the distance from the off-screen start back to the screen centre.
      EffectPainter.drawSwing(this.game.getTweenManager(), dialog, startX - centerX, new TweenCallback() {
         @Override
         public void onEvent(int type, BaseTween<?> source) {
            if (type == TweenCallback.COMPLETE || type == TweenCallback.END) {
               dialog.setFinished(true);
               startGameOrFail(false);
            }
         }
      });
      return dialog;
   }

   public void tryShowHint() {
   }

   /**
    * Confirming with restart logs the level end when analytics exist, records a failure and
    * restarts. Confirming without restart loses the round and opens the map. The other button only
    * closes the dialog.
    */
   public Dialog buildConfirmDialog(GameTarget target, String text, final boolean restart) {
      ClickListener confirmListener = new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            closeDialogOf(widget);
            if (restart) {
               if (game.getHost().getAnalytics() != null) {
                  game.getHost().getAnalytics().logLevelEnd(true, false, levelName, board.getPoints(), board.getBonus(), board.getTarget().getStats().getScore(), board);
               }

               getGame().getCampaign().recordFailure(getGame().getCampaign().getCurrent());
               // Restarting with more than two-thirds of the moves left clears the last-won flag:
               // with a 30 move limit, that means 21 or more left.
               if (board.getTarget().getRemaining() > board.getTarget().getMaxMoves() * 2 / 3) {
                  GameData.getInstance().setLastWon(false);
               }

               restartLevel(false, false);
            } else {
               finishRound(false, true, true);
            }
         }
      };
      return DialogFactory.createPanelDialogWithDefaults(this.getResources(), this, true, this.formatLevelNumber(this.game), false, Platform.getInstance().isRaccoonEnabled() ? 101 : -1, text, null, this.getString(32), confirmListener, 2, this.getString(31), this.clickListener, 0, 7, 0, null, true, null, null, null);
   }

   /**
    * After a rotation the screen is laid out again, the last message is shown again, and every
    * tile is placed instantly with timing 0.
    */
   @Override
   protected void onOrientationChange() {
      if (this.isLoaded()) {
         this.layoutScreen();
         this.showMessage(this.messageOne, this.messageTwo, this.messageThree);
         this.animateTiles(this.game.getTweenManager(), this.state, 0.0F, 0);
      }
   }

   /**
    * Skip is offered only after more than one attempt at this level. The reward line appears only
    * when reward is above 0, and the level end is logged only when logResult is true and analytics
    * exist.
    */
   public Dialog buildLoseDialog(BaseScreen screen, GameTarget target, boolean logResult, int reward) {
      LevelId levelId = this.getGame().getCampaign().getCurrent();
      GameEvent record = GameData.getInstance().getLevelStats(CampaignProgress.levelFileName(levelId));
      boolean canSkip;
      if (record != null) {
         canSkip = record.getAttempts() > 1;
      } else {
         canSkip = false;
      }

      if (logResult && this.game.getHost().getAnalytics() != null) {
         this.game.getHost().getAnalytics().logLevelEnd(false, false, this.levelName, this.board.getPoints(), this.board.getBonus(), this.board.getTarget().getStats().getScore(), this.board);
      }

      ClickListener retryListener = new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            closeDialogOf(widget);
            restartLevel(false, false);
            getGame().getSoundManager().playMusic(false);
         }
      };
      ClickListener mapListener = new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            closeDialogOf(widget);
            game.showScreen("map");
         }
      };
      ClickListener skipListener = canSkip ? new ClickListener() {
         @Override
         public void onClick(Widget widget) {
            onSkip(levelName);
         }
      } : null;
      String rewardText = reward > 0 ? screen.formatString(102, Integer.toString(reward)) : null;
      return DialogFactory.createPanelDialogWithDefaults(this.getResources(), this, false, this.formatLevelNumber(this.game), false, Platform.getInstance().isRaccoonEnabled() ? 100 : -1, this.getString(49), rewardText, this.getString(27), retryListener, 0, this.getString(36), mapListener, 2, 7, 0, null, false, null, skipListener, null);
   }

   /**
    * With keepBoard true only the score listener is attached. Otherwise the board, target,
    * tutorial and counter are reset and the level starts again; if that fails, the board error is
    * shown and false returned.
    */
   public boolean restartLevel(boolean keepBoard, boolean silent) {
      if (!keepBoard) {
         // Clearing the last played level makes the next finish pay coins again in finishRound.
         GameData.getInstance().setLastPlayed(-1, true);
         GameBoard.resetCounter();
         this.board.resetBoard();
         this.board.getTarget().reset();
         this.hintController = null;
         if (!this.board.restartLevel(keepBoard)) {
            this.showBoardError();
            return false;
         }

         this.refreshHud(true);
      }

      this.board.getTarget().getStats().setListener(this);
      return true;
   }

   /**
    * Save layout, which read must follow field by field: int 0, state, board, idle timer, autoplay
    * flag, level index or -1, stage.
    */
   @Override
   public void write(DataOutputStream stream) throws IOException {
      stream.writeInt(0);
      int savedState = this.state;
      // Drag and booster picks are saved as wait, so a restore never resumes a half-finished
      // touch.
      if (savedState == 3 || savedState == 10 || savedState == 11 || savedState == 12) {
         savedState = 2;
      }

      SaveUtils.log("GS storeState=" + savedState);
      stream.writeInt(savedState);
      this.board.write(stream);
      stream.writeDouble(this.idleTimer);
      stream.writeBoolean(this.isAutoPlay());
      LevelId levelId = this.game.getCampaign().getCurrent();
      stream.writeInt(levelId == null ? -1 : levelId.index);
      stream.writeInt(this.stage);
   }

   @Override
   public void onPurchase(int id) {
      // Rewrites the coin label text with the new balance after a purchase.
      super.onPurchase(id);
      this.getCoinsLabel();
   }

   @Override
   protected void onBack() {
      // Back with no dialog open asks to leave the level, using the penalty wording; an open
      // dialog closes only if it is cancelable.
      Dialog overlay = this.getOverlayScreen();
      if (overlay == null) {
         this.showLeaveDialog(true);
      } else if (overlay.isCancelable()) {
         overlay.close(this.getGame(), true);
      }
   }

   /**
    * Loading steps run in number order. Step 0 resets messages and the tutorial, enters the
    * loading state, builds the 9 × 9 effect layer and loads the level. Steps 1 to 9 load atlases,
    * nine-patches and regions. Step 10 builds particles and animations, lays out the screen and
    * marks it loaded.
    */
   @Override
   protected void runStep(int step) {
      super.runStep(step);
      switch (step) {
      case 0:
         this.unloadAtlas(7);
         this.messageOne = -1;
         this.hintController = null;
         this.changeState(0);
         this.loadFont(1);
         (this.effectLayer = new LayerSet()).setTextLayer(new ScoreActor(this.getFont(0), 1.6F));
         this.effectLayer.setBurstLayer(new GroupActor());
         this.effectLayer.setBoardEffects(new BoardEffects(this.game, 9, 9));
         this.loadLevel(this.effectLayer.getBoardEffects());
         break;
      case 1:
         this.loadAtlas(0);
         break;
      case 2:
         this.loadAtlas(1);
         break;
      case 3:
         this.loadAtlas(4);
         break;
      case 4:
         this.loadAtlas(3);
         break;
      case 5:
         this.loadAtlas(2);
         break;
      case 6:
         this.loadAtlas(5);
         break;
      case 7:
         this.loadNinePatches(0, 12);
         break;
      case 9:
         this.loadRegions(0, 78, 0);
         this.loadRegions(78, 86, 1);
         this.loadRegions(86, 114, 2);
         this.loadRegions(142, 220, 5);
         this.loadRegions(119, 142, 4);
         this.game.getSoundManager().loadMusic(1);
         this.unloadAtlas(7);
         break;
      case 10: {
         this.particles = new ParticleLayer(this.game.getAssets().getParticleEffect(3));
         // Keeps the board from read when restored and resets it otherwise; it must run before
         // setRestored(false) below.
         this.restartLevel(this.isRestored(), true);
         this.spiderWalk = new AnimationHolder(this.getResources(), 0.1F, 4, 29);
         int[] firstFrames = {33, 38, 43, 48, 53, 58};
         this.flashEffects = new AnimationHolder[6];
         for (int i = 0; i < this.flashEffects.length; ++i) {
            // Six flash animations of five frames each, starting at the listed first frames;
            // getFlashEffect maps indices 1 to 6 onto them.
            this.flashEffects[i] = new AnimationHolder(this.getResources(), 0.1F, 5, firstFrames[i]);
         }

         this.layoutScreen();
         this.setLoaded(true);
         this.setRestored(false);
         break;
      }
      default:
         break;
      }
   }

   /**
    * Takes the autoplay flag (false at start, the saved one on restore) but does not apply it.
    */
   public void setAutoPlay(boolean autoPlay) {
   }

   /**
    * Advances the state, then draws the board, the HUD, effect layer 1 and the overlay dialogs. In
    * the loading state nothing is drawn.
    */
   @Override
   protected void onUpdate(float delta) {
      if (disabled) {
         return;
      }

      this.updateFrame((double) delta);
      GameContext context = this.game;
      if (context != null) {
         SpriteBatch batch = context.getBatch();
         AssetProvider assets = this.game.getAssets();
         if (this.state == 0) {
            return;
         }

         this.drawBoard(batch, this.board, delta, null);
         Widget root = this.rootGroup;
         if (root != null) {
            root.drawWidget(this.game.getCamera(), batch, delta, null, 0.0F, 0.0F);
         }

         if (this.effectLayer != null) {
            this.effectLayer.draw(assets, batch, getBoardLeft(this.game), getBoardBottom(this.game), delta, 1);
         }

         if (!DevMode.isEnabled()) {
            int kind = SlotSpec.slotKindFor(this.getSlotValue());
            int group = SlotSpec.slotGroupFor(this.getSlotValue());
            if (kind != 0 || group != 0) {
               float cellSize = getCellSize(this.game);
               // Outside dev mode a tile preview for the slot value is drawn at the fixed point
               // (10, 790).
               drawRegion(batch, getTileRegion(assets, group, kind, true), 10.0F, 790.0F, cellSize, null);
            }
         }

         batch.setColor(Color.WHITE);
         super.drawOverlay(batch, delta, 0.0F, 0.0F);
      }
   }

   public void setRestored(boolean flag) {
      this.restored = flag;
      SaveUtils.log("setRestored=" + flag);
   }

   @Override
   public void drawText(int points, int x, int y, Color color, String text) {
      if (this.effectLayer != null && this.effectLayer.getTextLayer() != null && this.game != null) {
         // The points appear as a score popup scaled to the cell size; the text argument is not
         // shown.
         this.effectLayer.getTextLayer().drawScore(this.game.getTweenManager(), Integer.toString(points), x, y, color, getCellSize(this.game));
      }
   }

   /**
    * Maps indices 1 to 6 onto the six flash animations; any other index gives null.
    */
   public AnimationHolder getFlashEffect(int index) {
      if (index >= 1 && index <= 6) {
         return this.flashEffects[index - 1];
      }

      return null;
   }

   @Override
   public void pause() {
      super.pause();
      SaveUtils.log("ADS HIDE");
      if (this.game.getHost() != null) {
         this.game.getHost().hide();
      }
   }

   @Override
   public void resize(int width, int height) {
      super.resize(width, height);
   }

   /**
    * Shows the host panel on resume unless the player is ad-free.
    */
   @Override
   public void resume() {
      super.resume();
      SaveUtils.log("ADS SHOW");
      if (this.game.getHost() != null && !Economy.getInstance().isAdFree()) {
         this.game.getHost().show(2);
      }
   }

   @Override
   public void drawLabel(int x, int y, int type, String text) {
   }

   public int getSlotValue() {
      return this.slotSpec.getCount();
   }

   /**
    * Plays burst 65 at the centre of the cleared span, in board-relative coordinates. A span at x
    * 3, 2 cells wide with 80 px cells, is centred at x 320. The burst is two cells long along the
    * wider axis and is offset by half a cell per direction unit.
    */
   @Override
   public void onRegionCleared(int x, int y, int spanX, int spanY, int dirX, int dirY) {
      GameContext context = this.game;
      if (context != null && this.effectLayer != null && context.getTweenManager() != null) {
         GroupActor bursts = this.effectLayer.getBurstLayer();
         if (bursts != null && this.goalIconPos != null) {
            float cellSize = getCellSize(this.game);
            float width = spanX > spanY ? cellSize * 2.0F : cellSize;
            float height = spanX > spanY ? cellSize : cellSize * 2.0F;
            bursts.drawGroup(this.game.getTweenManager(), 65, (float) spanX * cellSize / 2.0F + (float) x * cellSize, (float) y * cellSize + (float) spanY * cellSize / 2.0F, width, height, (float) dirX * cellSize / 2.0F, (float) dirY * cellSize / 2.0F);
         }
      }
   }

   /**
    * Plays burst 24 at the cell centre, two cells wide, with the board centre as its second point.
    * When no board exists, a 9 × 9 board is assumed.
    */
   @Override
   public void notifyMove(int x, int y, int type) {
      GameContext context = this.game;
      if (context != null && this.effectLayer != null && context.getTweenManager() != null) {
         GroupActor bursts = this.effectLayer.getBurstLayer();
         if (bursts != null && this.goalIconPos != null) {
            float cellSize = getCellSize(this.game);
            float size = cellSize * 2.0F;
            int width;
            int height;
            if (this.board != null) {
               width = this.board.getWidth();
               height = this.board.getDepth();
            } else {
               width = 9;
               height = 9;
            }

            TweenManager tweens = this.game.getTweenManager();
            float half = cellSize / 2.0F;
            bursts.drawGroup(tweens, 24, (float) x * cellSize + half, (float) y * cellSize + half, size, size, (float) width * cellSize / 2.0F, (float) height * cellSize / 2.0F);
         }
      }
   }

   public Label getExtraMovesLabel() {
      if (this.extraMovesLabel == null || !this.extraMovesLabel.hasFontCache()) {
         this.extraMovesLabel = Label.createFramedLabel(this.getResources(), "", 0, Colors.DEFAULT, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
      }

      if (this.extraMovesLabel != null) {
         this.extraMovesLabel.setText(this.getString(88) + " " + Economy.getInstance().getExtraMoves());
      }

      return this.extraMovesLabel;
   }

   /**
    * Logs only when analytics exist and a current level is set, attaching that level's stats
    * record.
    */
   protected void logLevelEvent(int event) {
      if (this.game.getHost().getAnalytics() != null) {
         LevelId levelId = this.game.getCampaign().getCurrent();
         if (levelId != null) {
            GameEvent record = GameData.getInstance().getLevelStats(CampaignProgress.levelFileName(levelId));
            this.game.getHost().getAnalytics().logEvent(this.levelName, event, record);
         }
      }
   }

   @Override
   public void read(DataInputStream stream) throws IOException {
      this.beforeRestore();
      stream.readInt();
      this.savedState = stream.readInt();
      SaveUtils.log("GS restoreState=" + this.savedState);
      this.board.read(stream);
      this.idleTimer = stream.readDouble();
      this.setAutoPlay(stream.readBoolean());
      int levelIndex = stream.readInt();
      LevelId levelId = new LevelId(levelIndex);
      LevelId current = !levelId.isValid() ? null : levelId;
      this.game.getCampaign().setCurrent(current);
      this.levelName = this.game.getCampaign().getSaveFileName();
      SaveUtils.log("StateGame.restore levelName=" + this.levelName);
      this.stage = stream.readInt();
      this.setRestored(true);
      this.outOfMoves = this.board.getTarget().getRemaining() <= 0;
   }

   /**
    * Screen height minus the banner and a 10 px gap; the portrait board and menu are placed within
    * it.
    */
   public float getAvailableHeight() {
      return this.getScreenHeight() - this.game.getBannerHeight() - 10.0F;
   }

   public String describeState() {
      return new StringBuffer("GameState ").append("state=").append(this.state).toString();
   }

   public Label getKnivesLabel() {
      if (this.knivesLabel == null || !this.knivesLabel.hasFontCache()) {
         this.knivesLabel = Label.createFramedLabel(this.getResources(), "", 0, Colors.DEFAULT, 0.0F, 0.0F, 10, 1.2F, 1.2F, 0.0F, null);
      }

      if (this.knivesLabel != null) {
         this.knivesLabel.setText(this.getString(89) + " " + Economy.getInstance().getKnives());
      }

      return this.knivesLabel;
   }
}
