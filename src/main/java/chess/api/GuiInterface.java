/*
 * Callbacks from the game controller to the screen: board and move list updates, animations,
 * hints, clocks, material, engine thinking, promotion prompts and the result. It also covers
 * questions the controller asks the screen, such as the player's name and whether ponder mode is
 * on.
 */
package chess.api;

import chess.engine.GameStatus;
import chess.engine.Move;
import chess.engine.Position;

import java.util.ArrayList;

/**
 * What GameController tells the screen that shows its game. Calls may come from the game's
 * background threads; the controller moves board updates onto runOnUiThread itself.
 */
public interface GuiInterface {

    class ResultInfo {
        /**
         * How the finished game ended.
         */
        public GameStatus.Outcome outcome;
    }

    class ThinkingInfo {
        public int depth;
        public long nodes;
        public int score;
        public long time;
    }

    void setPosition(Position pos, String variantInfo, ArrayList<Move> moves);

    /** A move to show preselected, the hint. */
    void showHint(Move move);

    void updateTimeControlTitle();

    void updateMaterialTitle(Evaluation.MaterialInfo mi);

    void requestPromotion(boolean white);

    void reportInvalidMove(Move m);

    void runOnUiThread(Runnable runnable);

    void reportEngineName(String engineName);

    String getPlayerName();

    void setRemainingTime(int wtime, int btime, int nextUpdate);

    void onMoveListUpdated();

    /** Animate the move from oldPos, forward, or back to oldPos when undone. */
    void onAnimatedMove(Position oldPos, Move m, boolean forward);

    void onMovePlayed(Position newPosition, Move move, boolean gameEnds);

    boolean discardVariations();

    boolean isPonderMode();

    /**
     * Index of the move to mark in the move list.
     */
    void setSelection(int selectedMove);

    void setThinkingInfo(ThinkingInfo info);

    boolean usesWhiteBasedScores();

    void showGameResult(ResultInfo info);
}
