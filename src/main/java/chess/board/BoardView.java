package chess.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Comparator;

import app.audio.AudioManager;
import app.game.GameAssets;
import app.game.GameSettings;
import app.game.LevelProgress;
import grid.Square;
import grid.SquareGrid;
import gamestore.SettingsStore;
import chess.engine.GameController;
import chess.engine.Move;
import engine.MoveRecord;
import engine.MoveRules;
import chess.engine.PieceColors;
import chess.engine.Position;
import engine.Squares;

/**
 * Root scene2d actor for the playable board.
 * <p>
 * Owns board sprites, animated ChessPiece actors, selection state, pending moves,
 * game listeners and the single active animation id. Gameplay receives callbacks
 * from here while rendering is delegated to SquareGrid and HighlightRenderer.
 */
public class BoardView extends Group {

    // -------------------------------------------------------------------------
    // Static timing
    // -------------------------------------------------------------------------

    public static int moveMillis;

    // -------------------------------------------------------------------------
    // Listener interface
    // -------------------------------------------------------------------------

    public interface BoardListener {
        void onPositionChanged(Position position);
        void onPieceRestored(int pieceType, int piecesOnBoard);
        void onPieceRemoved(int pieceType, int piecesOnBoard);
        void onMessage(String msg);
    }

    /** Held in pendingMoves while an animation is in progress. */
    public class PendingMove {
        public Position position;
        public Move move;
        public boolean animate;

        /**
         * Stores the given Position reference as it is. applyMove copies it later when it resyncs.
         */
        public PendingMove(Position position, Move move, boolean animate) {
            this.position = position;
            this.move = move;
            this.animate = animate;
        }
    }

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    public BoardListener listener;
    public Position position;
    public GameController game;

    public boolean inputEnabled;
    public boolean animating;
    public boolean showHighlights = true;

    /** Move cache for the currently selected source square. */
    public Array<Move> legalMoves = new Array<>();

    public int viewMode = 0; // 0 = 3D, 1 = 2D

    /**
     * A single instance reused by updateLastMove. It is never replaced.
     */
    public Move lastMove = new Move(0, 0, 0);

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    public Sprite boardSprite;
    public Sprite backgroundSprite;
    public SquareGrid squares;
    public HighlightRenderer highlighter;

    // -------------------------------------------------------------------------
    // Highlight square indices (-1 means none)
    // -------------------------------------------------------------------------

    public final int noSquare = -1;

    public int kingSquare = -1;      // King's square while the human is to move
    public int pendingSquare = -1;   // Source square chosen by the first tap
    public int markedSquare = -1;    // Marked target of the selected king or pawn
    public int lastFrom      = -1;   // From-square of the last move
    public int lastTo        = -1;   // To-square of the last move

    /**
     * Squares returned by MoveRules.targetsFrom around the King when the side to move
     * has no moves. Passed to HighlightRenderer each frame.
     */
    public Array<Integer> targetSquares = new Array<>();

    /**
     * Animation concurrency:
     *
     * animationId increments each time a new move begins.
     * PieceListener callbacks carry the id they belong to; mismatches are ignored
     * so stale events from an already-superseded move do not affect current state.
     *
     * A move applied while animating goes into pendingMoves. When the current
     * animation finishes (onAnimationFinished), the next pending move is applied.
     */
    public int animationId = 0;
    public Array<PendingMove> pendingMoves = new Array<>();

    // -------------------------------------------------------------------------
    // ChessPiece listener and z-ordering
    // -------------------------------------------------------------------------

    public ChessPiece.PieceListener pieceListener = new ChessPiece.PieceListener() {

        @Override
        public void onMoveDone(int id) {
            finishAnimation(id);
        }

        @Override
        public void onRemoved(int id) {
            listener.onPieceRemoved(id, position.pieceCount());
        }

        @Override
        public void onRowChanged() {
            markPiecesDirty();
        }

        @Override
        public void onArrived(int id) {
            if (animationId != id) return; // stale
            showHighlights = true;

            // The model was already advanced when the animation started, so whiteToMove names the
            // side now to move.
            if (position.whiteToMove) AudioManager.play("move");
            else                      AudioManager.play("move2");

            // Feedback when the turn passes to the human player
            if (kingSquare != -1 && SettingsStore.getSound() == 0) {
                // kingSquare is only set by updateTargetSquares on the human's turn, so this
                // fires only when control returns to the human. It vibrates for 50 ms.
                Gdx.input.vibrate(50);
                AudioManager.play("checkmate");
            }
        }
    };

    public Array<ChessPiece> pieceActors = new Array<>();

    // Pieces are ordered by their offsetY; the direction depends on the board
    // orientation setting.
    //
    // Z-index list: lower index = drawn first = appears BEHIND.
    //               higher index = drawn last  = appears IN FRONT.
    public Comparator<ChessPiece> zOrderComparator = new Comparator<ChessPiece>() {
        @Override
        public int compare(ChessPiece p1, ChessPiece p2) {
            // This is read on every comparison, so a change of side takes effect on the next
            // sort without rebuilding the comparator.
            int playAs = LevelProgress.getInstance().getPlayAs();

            int targetOffset = (playAs == 1) ? 1 : 0;

            // When playAs is not 1, a larger offsetY sorts earlier and is drawn behind. When
            // playAs is 1 the order is reversed.
            if (p1.getOffsetY() > p2.getOffsetY()) {
                return targetOffset == 0 ? -1 : 1;
            } else if (p1.getOffsetY() < p2.getOffsetY()) {
                return targetOffset == 0 ? 1 : -1;
            } else {
                // Pieces with equal offsetY compare as equal, so their relative order is left to
                // the sort.
                return 0;
            }
        }
    };
    public boolean zOrderDirty = false;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public BoardView() {
        squares = new SquareGrid();
        highlighter = new HighlightRenderer();
    }

    // -------------------------------------------------------------------------
    // View-mode refresh
    // -------------------------------------------------------------------------

    /** Re-reads the view mode from LevelProgress. */
    public final void refreshViewMode() {
        viewMode = LevelProgress.getInstance().getMode();
    }

    // -------------------------------------------------------------------------
    // Position management
    // -------------------------------------------------------------------------

    public void setListener(BoardListener l) {
        listener = l;
    }

    /**
     * Sets the board to a new position and updates all piece sprites.
     * Unless forced, identical successive positions are ignored.
     *
     * @param position board position to display
     * @param force    true to rebuild piece actors even if the position is unchanged
     */
    public void setPosition2(Position position, boolean force) {
        if (position == null) return;

        // Clear the selection cache before position state changes.
        // It will be rebuilt on the next tap via getMovesFrom.
        legalMoves.clear();

        if (position.equals(this.position) && !force) return;

        targetSquares.clear();
        // A private copy is stored, so later changes to the caller's Position do not alter the
        // view.
        this.position = new Position(position);
        rebuildPieces(force);

        if (listener != null) {
            listener.onPositionChanged(this.position);
        }
        // Runs after the listener call, so the listener sees the new position before the king and
        // target marks are recomputed.
        updateTargetSquares();
    }

    /** Recreates piece actors whose square content changed and refreshes draw order. */
    public final synchronized void rebuildPieces(boolean force) {
        if (position == null) return;

        // Forcing first removes every actor. The loop below then recreates one for each occupied
        // square.
        if (force) clearPieces();
        // Reads game.getLastMove(), so game must be set before any rebuild.
        updateLastMove();

        // Create or replace piece actors whose type no longer matches the square;
        // an empty square (or a failed lookup) also ends up here.
        for (int square = 0; square < 64; ++square) {
            int pieceType = position.pieceAt(square);
            Square sq = squares.getSquare(square);
            try {
                // An empty Square's null piece raises an exception here, which routes it into the
                // catch branch like a type mismatch.
                if (sq.getPiece().getType() != pieceType || force) throw new Exception();
            } catch (Exception e) {
                if (pieceType != 0) {
                    ChessPiece p = createPiece(pieceType);
                    sq.setPiece(p);
                } else {
                    sq.setPiece(null);
                }
            }
        }

        markPiecesDirty();
    }

    /**
     * Mark piece z-ordering as needing recalculation.
     * The actual sort runs in draw() before the next render pass.
     */
    public void markPiecesDirty() {
        zOrderDirty = true;
    }

    /** Sorts piece actors by chess offset and assigns draw order. */
    public final void updateZOrder() {
        if (!zOrderDirty) return;
        zOrderDirty = false;
        pieceActors.clear();
        Array<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor a = children.get(i);
            if (a instanceof ChessPiece) pieceActors.add((ChessPiece) a);
        }
        pieceActors.sort(zOrderComparator);
        for (int i = 0; i < pieceActors.size; i++) {
            // Each piece gets its rank in the sorted list as its z-index, so draw order follows
            // the comparator.
            pieceActors.get(i).setZIndex(i);
        }
    }

    public void enableInput() {
        inputEnabled = true;
        targetSquares.clear();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(backgroundSprite!=null) {
            backgroundSprite.draw(batch);
        }
        // The sort must happen before drawChildren in the same frame, or a newly dirtied order
        // would show one frame late.
        updateZOrder();

        // The board sprite is drawn before the group transform is applied, so its position is in
        // stage coordinates. It does not follow the group's rotation.
        boardSprite.draw(batch);

        if(isTransform()){
            applyTransform(batch, computeTransform());
        }

        // Highlights are drawn inside the transform but before the children, so pieces always
        // cover them.
        drawHighlights(batch);
        drawChildren(batch, parentAlpha);

        if(isTransform()) {
            resetTransform(batch);
        }
    }

    // -------------------------------------------------------------------------
    // Layout
    // -------------------------------------------------------------------------

    public void layout() {
        refreshViewMode();

        if(viewMode == 0) {
            boardSprite = LevelProgress.getInstance().getPlayAs() == 0?
                    GameAssets.instance.currentAtlas.createSprite("chessboard_3d"):
                    GameAssets.instance.currentAtlas.createSprite("chessboard_3d_flip");
            if (boardSprite == null) {
                boardSprite = GameAssets.instance.currentAtlas.createSprite("chessboard_3d");
            }
            boardSprite.setPosition(
                    (GameSettings.worldWidth / 2.0f) - boardSprite.getOriginX(),
                    (GameSettings.worldHeight / 2.0f) - boardSprite.getOriginY()- 17.5f);

            backgroundSprite = GameAssets.instance.currentAtlas.createSprite("chessboard_bg_3d");
        }else{
            boardSprite = GameAssets.instance.currentAtlas.createSprite("chessboard_2d");
            backgroundSprite = GameAssets.instance.currentAtlas.createSprite("chessboard_bg_2d");
        }

        if(backgroundSprite!=null) {
            backgroundSprite.setPosition(0, 0);
            backgroundSprite.setSize(GameSettings.worldWidth, GameSettings.worldHeight);
        }

        squares.layout();

        // Finish any running animation once the squares have been laid out.
        if (animating) {
            // Pending animations are finished before the full rebuild below, so no half-moved
            // actor survives a layout change.
            finishAnimation(animationId);
        }

        // The group takes the size of the first laid-out square item, so squares must not be empty
        // after layout().
        setSize(squares.items.get(0).getWidth(),squares.items.get(0).getHeight());
        setOrigin(Align.center);
        setX(GameSettings.worldWidth/2.0f, Align.center);

        if(viewMode == 0) {
            setY(GameSettings.worldHeight/2.0f, Align.center);
            setRotation(0);
        }else{
            setY(GameSettings.worldHeight - 153.0f, Align.top);
            setPosition(GameSettings.worldWidth/2.0f,GameSettings.worldHeight/2.0f,Align.center);
            boardSprite.setOrigin((boardSprite.getWidth()+1)/2,(boardSprite.getHeight()+1)/2);

            if(LevelProgress.getInstance().isTwoPlayers() && GameSettings.orientation == 1) {
                setRotation(-90);
                boardSprite.setRotation(-90);
            }else{
                setRotation(0);
                boardSprite.setRotation(0);
            }

            boardSprite.setPosition(
                    (GameSettings.worldWidth / 2.0f) - boardSprite.getOriginX(),
                    (GameSettings.worldHeight / 2.0f) - boardSprite.getOriginY());

            if(LevelProgress.getInstance().getPlayAs() == 1){
                boardSprite.setRotation(boardSprite.getRotation() + 180);
            }

            if(LevelProgress.getInstance().isTwoPlayers() && GameSettings.orientation == 0) {
                backgroundSprite.setSize(GameSettings.worldHeight, GameSettings.worldWidth);
                backgroundSprite.setOrigin(0, 0);
                backgroundSprite.setRotation(-90);
                backgroundSprite.setY(backgroundSprite.getWidth());
            }
        }

        // A forced rebuild places new actors on the freshly laid-out squares.
        rebuildPieces(true);
    }

    public final void animatePiece(ChessPiece piece, float delay) {
        if (piece != null) {
            piece.die(delay);
        }
    }

    // -------------------------------------------------------------------------
    // Piece management
    // -------------------------------------------------------------------------

    public final void clearPieces() {
        squares.clear();
        // Every child actor is removed, not just pieces.
        clearChildren();
    }

    public final ChessPiece createPiece(int type) {
        ChessPiece piece = new ChessPiece(type, pieceListener);
        addActor(piece);
        return piece;
    }

    public final ChessPiece createAnimatedPiece(int type, float delay) {
        ChessPiece piece = new ChessPiece(type, pieceListener);
        // The delay is set before the actor is added, so it never appears early.
        piece.startDelayedCreate(delay);
        addActor(piece);
        return piece;
    }

    public final void drawHighlights(Batch batch) {
        if (!showHighlights) return;

        if (kingSquare != -1) {
            Square sq = squares.getSquare(kingSquare);
            if(sq==null)return;
            highlighter.drawHighlight(batch, sq.getVertices(), 5);
        }

        // When the pending square is also the king's square, only the king highlight is drawn.
        if (pendingSquare != -1 && pendingSquare != kingSquare) {
            Square sq = squares.getSquare(pendingSquare);
            if(sq==null)return;
            highlighter.drawHighlight(batch, sq.getVertices(), 4);
        }

        // targetSquares around the King
        if (targetSquares.size > 0) {
            for (int sq : targetSquares) {
                Square c = squares.getSquare(sq);
                if(c==null)return;
                highlighter.drawHighlight(batch, c.getVertices(), 3);
            }
        }

        // Target squares of legalMoves for the currently selected square
        if (legalMoves.size != 0) {
            for (int i = 0; i < legalMoves.size; i++) {
                Move move = legalMoves.get(i);
                // An occupied target other than the king's square takes priority. Next comes the
                // markedSquare, then any other target.
                Square c = squares.getSquare(move.to);

                // Occupied target square other than the King's square
                if(getPieceActor(c.getIndex())!=null && c.getIndex() != kingSquare) {
                    highlighter.drawHighlight(batch, c.getVertices(), 3);
                }
                // The marked target square
                else if(c.getIndex() == markedSquare){
                    highlighter.drawHighlight(batch, c.getVertices(), 6);
                }
                // Any other target square
                else {
                    highlighter.drawHighlight(batch, c.getVertices(), 2);
                }
            }
        }

        // lastMove: from square then to square
        if (lastFrom != noSquare) {
            Square sq = squares.getSquare(lastFrom);
            if(sq==null)return;
            highlighter.drawHighlight(batch, sq.getVertices(), 0);
        }
        if (lastTo != noSquare) {
            Square sq = squares.getSquare(lastTo);
            if(sq==null)return;
            highlighter.drawHighlight(batch, sq.getVertices(), 1);
        }
    }

    // -------------------------------------------------------------------------
    // Lock / reset
    // -------------------------------------------------------------------------

    public void disableInput() {
        inputEnabled = false;
    }

    public void reset() {
        // Reset all visual and interaction state to initial values.
        markedSquare = noSquare;
        lastFrom = noSquare;
        lastTo = noSquare;
        targetSquares.clear();
        kingSquare = noSquare;
        legalMoves.clear();

        showHighlights = true;
        pendingSquare = noSquare;
        pendingMoves.clear();
        // Taps are accepted again.
        inputEnabled = true;

        // Reset the animation counter as well
        animationId = 0;
    }

    // -------------------------------------------------------------------------
    // Queries
    // -------------------------------------------------------------------------

    /**
     * Caches the moves that start on the given square and marks the special target
     * of a selected king or pawn.
     *
     * @param square selected source square
     * @return all moves of the current position
     */

    public final ArrayList<Move> getMovesFrom(int square) {
        // markedSquare is not reset here. A mark from an earlier selection stays until
        // clearSelection or reset.
        legalMoves.clear();
        // Pseudo moves, not legal moves, are used. The whole list is returned, and the tap handler
        // searches it with findMove.
        ArrayList<Move> moves = MoveRules.rules.pseudoMoves(position);

        // legalMoves: the moves that start on the selected source square.
        for(Move m : moves) {
            if (m.from == square) {
                legalMoves.add(m);
            }
        }

        int pieceType = position.pieceAt(square);

        // Pawn with at least four moves: mark the one-square push target
        if(pieceType == 12 || pieceType == 6) {
            // The push target is only marked when the pawn has four or more moves. A step of 8 in
            // index terms is one row.
            if(legalMoves.size >= 4) {
                for(Move c : legalMoves) {
                    if(Math.abs(c.from - c.to) == 8) {
                        markedSquare = c.to;
                    }
                }
            }
        }
        // King moving two or three squares sideways: mark the destination square
        else if(pieceType == 1 || pieceType == 7) {
            for(Move c : legalMoves) {
                // A step of 2 or 3 in index terms marks a sideways king move. The last matching
                // move wins.
                if( Math.abs(c.from - c.to) == 2 || Math.abs(c.from - c.to) == 3) {
                    markedSquare = c.to;
                }
            }
        }

        // Hide the move hints when the help setting is 1.
        if(SettingsStore.getHelp() == 1) {
            // Only the hint list is cleared. markedSquare keeps the value computed above.
            legalMoves.clear();
        }

        return moves;
    }

    /** Returns the actor at the given square, or null if empty. */
    public ChessPiece getPieceActor(int square) {
        return squares.getSquare(square).getPiece();
    }

    public void setGame(GameController game) {
        this.game = game;
        refreshViewMode();
        addClickHandler();
        // Ends with enableInput(), which sets inputEnabled, so the board accepts taps as soon as a
        // game is attached.
        enableInput();
    }

    /**
     * First tap selects the source square; second tap submits the move.
     * Only active while inputEnabled is set, no animation runs and the game accepts input.
     */
    public final void addClickHandler() {
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Taps are only accepted while inputEnabled is true. enableInput(), setGame and reset
                // set it true, and disableInput clears it.
                if (inputEnabled && !animating && game.isInputEnabled() && position != null) {
                    Square hitSquare = squares.squareAt(x, y);
                    if(hitSquare==null)return false;

                    int to = hitSquare.getIndex();
                    int from = pendingSquare;

                    // This runs before the duplicate-tap check, so every tap replaces legalMoves
                    // with the moves from the tapped square.
                    ArrayList<Move> legalMoves = getMovesFrom(to);

                    // Ignore duplicate tap on the same pending source square
                    if (from == to) {
                        return true;
                    }

                    Move move = null;
                    if (from >= 0) {
                        move = findMove(from, to, legalMoves);
                    }

                    if (move != null) {
                        // This writes kind = 0 into the Move object from the pseudo-move list
                        // before it is submitted.
                        move.kind = 0; // Submitted without a promotion kind
                        game.submitMove(move);
                    } else {
                        // Tapping an empty square or an enemy piece clears the pending source.
                        // With a source set, the attempted move goes to tryMove for a message.
                        int pieceType = position.pieceAt(to);
                        if (pieceType == 0) {
                            pendingSquare = -1;
                            if (from >= 0) {
                                tryMove(new Move(from, to, 0));
                            }
                        } else if (PieceColors.isWhite(pieceType) && position.whiteToMove
                                || !PieceColors.isWhite(pieceType) && !position.whiteToMove) {
                            // Tapping a piece of the side to move replaces the pending source. A
                            // later tap then completes the move.
                            pendingSquare = to;
                        } else {
                            if (from >= 0) {
                                tryMove(new Move(from, to, 0));
                            }
                            pendingSquare = -1;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public boolean isAnimating() {
        return animating;
    }

    public final Move findMove(int from, int to, ArrayList<Move> legal) {
        for (Move lm : legal) {
            boolean same = lm.from == from && lm.to == to;
            if (same) {
                // The first move matching from and to is returned, whatever its kind.
                return lm;
            }
        }
        return null;
    }

    /** Selects the move's source square and shows the move as the only target. */
    public void preselectMove(Move mv) {
        // Only this one move is shown as a target. getMovesFrom is not called, so markedSquare is
        // left as it is.
        pendingSquare = mv.from;

        legalMoves.clear();
        legalMoves.add(mv);
    }

    /** Reports to the listener why a tapped move was rejected. */
    public final void tryMove(Move mv) {
        // Testing runs on a copy, so the displayed position is never changed by a rejected tap.
        Position testPos = new Position(position);
        ArrayList<Move> legal = MoveRules.rules.legalMoves(testPos);
        boolean legalMove = false;
        for (Move lm : legal) {
            if (lm.from == mv.from && lm.to == mv.to && lm.kind == mv.kind) {
                legalMove = true;
                break;
            }
        }
        String errMsg;
        if (legalMove) {
            boolean check = MoveRules.isInCheck(testPos);
            MoveRecord rec = new MoveRecord();
            testPos.doMove(mv, rec);
            // The side flag is flipped so isInCheck looks at the side that just moved.
            testPos.setWhiteToMove(!testPos.whiteToMove);
            boolean checkAfter = MoveRules.isInCheck(testPos);
            if (!check && checkAfter) {
                errMsg = "Your King would be in check.";
            } else if (check && checkAfter) {
                errMsg = "Your King is in check.";
            } else {
                errMsg = invalidMoveMessage(mv);
            }
            // The flag is restored before undoMove, so undo sees the same state that doMove left.
            testPos.setWhiteToMove(!testPos.whiteToMove);
            testPos.undoMove(mv, rec);
        } else {
            errMsg = invalidMoveMessage(mv);
        }
        if (!errMsg.equals("")) {
            listener.onMessage(errMsg);
        }

    }

    public final String invalidMoveMessage(Move mv) {
        String errMsg = "Invalid Move.";
        // Squares outside 0..63 get the generic text, so squareName only receives valid indices.
        if(mv.from >= 0 && mv.from <= 63) {
            if(mv.to >= 0 && mv.to <= 63) {
                errMsg = "Invalid Move " + Squares.squareName(mv.from) + "-" + Squares.squareName(mv.to) + ".";
            }
        }
        return errMsg;
    }

    // -------------------------------------------------------------------------
    // Animation
    // -------------------------------------------------------------------------

    /** Starts moving the piece on the from-square; on failure the model is reset. */
    public void animateMove(int from, int to, int kind, float duration, int id) {
        // animating is set before the piece lookup, so it is already true on the early return
        // below.
        animating = true;
        showHighlights = false;
        ChessPiece piece = getPieceActor(from);
        if (piece == null) {
            return;
        }
        Square fromSquare = squares.getSquare(from);
        Square toSquare = squares.getSquare(to);
        try {
            piece.moveTo(fromSquare, toSquare, kind, duration, id);
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed start, the model is replaced by a newly constructed Position and the
            // flags are released.
            position = new Position();
            animating = false;
            showHighlights = true;
        }
    }

    public float applyMove(Position newPosition, Move mv, boolean animate) {
        // A move onto its own square does nothing and returns 0. This return also keeps
        // moveDistance above zero for the division in preOffsetAmount.
        if (mv.from == mv.to) return 0;

        // While a move is animating, the entry keeps its own newPosition. When it is replayed from
        // finishAnimation, the animated path resyncs the model from that position if they differ.
        // The method returns 0 for a queued move.
        if (animating) {
            // Apply the move to the model layer immediately.
            // Its display is deferred through the pendingMoves queue.
            pendingMoves.add(new PendingMove(newPosition, mv, animate));
            // The move is applied to the current model, not to newPosition, so position runs ahead
            // of the pieces on screen until the queue drains.
            position.doMove(mv, new MoveRecord());
            return 0;
        }

        // Clearing the selection also calls updateLastMove, which reads game, so setGame must have
        // run first.
        clearSelection();
        // The id changes before any animateMove call, so all pieces of this move share the new id.
        animationId++; // Invalidate stale animation callbacks.

        // Compute move distance -> duration -> pre-offset
        int dRow = Position.row(mv.to) - Position.row(mv.from);
        int dCol = Position.col(mv.to) - Position.col(mv.from);

        double moveDistance = Math.sqrt((dRow * dRow) + (dCol * dCol));
        // Duration grows with the square root of the distance, rounded to whole milliseconds. One
        // square gives sqrt(1) * 250 = 250 ms. A knight move gives sqrt(2.236) * 250 ≈ 374 ms. A
        // full diagonal gives sqrt(9.9) * 250 ≈ 787 ms.
        float duration = Math.round((Math.sqrt(moveDistance)) * 250.0f) / 1000.0f;
        // A static field, so every BoardView writes the same value. The last computed move wins.
        moveMillis = (int) (duration * 1000.0f);

        // Lead time for a captured piece's death animation. A one-square move gives (1 - 0.8) / 1
        // * 0.25 = 0.05 s. A knight move gives (2.236 - 0.8) / 2.236 * 0.374 ≈ 0.24 s. Longer
        // moves push the removal closer to the end of the slide.
        float preOffsetAmount = (float) ((moveDistance - 0.8f) / moveDistance * duration);

        if (animate) {
            // Animated path: move the actors from the given position to the position after the move.
            int movedPiece = newPosition.pieceAt(mv.from);
            // Both pieces are read from newPosition before any doMove, so they describe the board
            // before the move.
            int capturedPiece = newPosition.pieceAt(mv.to);

            // Synchronize the model with the given position, then apply the move.
            if (!position.equals(newPosition)) {
                // A copy is taken, so the doMove below never changes the caller's position.
                position = new Position(newPosition);
            }
            position.doMove(mv, new MoveRecord());

            ChessPiece captured;

            // Animate the moving piece.
            animateMove(mv.from, mv.to, mv.kind, duration, animationId);

            // Handle captured pieces and en passant captures.
            if (capturedPiece != 0) {
                // Normal capture: kill the piece actor.
                captured = getPieceActor(mv.to);
                if (captured != null) {
                    // Passed to die() as its delay, so the captured actor goes away
                    // preOffsetAmount seconds after the mover starts.
                    animatePiece(captured, preOffsetAmount);
                }
            } else {
                // En passant capture: the captured pawn is not on mv.to.
                if (movedPiece == 6 && (mv.to - mv.from != 8) && (mv.to - mv.from != 16)) {
                    // White pawn moved diagonally onto an empty square -> en passant.
                    captured = getPieceActor(mv.to - 8);
                    if (captured != null) {
                        animatePiece(captured, preOffsetAmount);
                        listener.onMessage("En passant.");
                    }
                } else if (movedPiece == 12 && (mv.to - mv.from != -8) && (mv.to - mv.from != -16)) {
                    // Black pawn moved diagonally onto an empty square -> en passant.
                    captured = getPieceActor(mv.to + 8);
                    if (captured != null) {
                        animatePiece(captured, preOffsetAmount);
                        listener.onMessage("En passant.");
                    }
                }
            }

            // Handle castling by animating the rook.
            // The King animation was already started above.
            if (movedPiece == 1 || movedPiece == 7) {
                // With to = from + 2, the rook comes from to + 1 and lands on to - 1. For example,
                // a king moving 4 → 6 moves the rook 7 → 5.
                if (mv.to == mv.from + 2) {
                    // Kingside castling: rook h-file -> f-file.
                    int rookFrom = mv.to + 1;
                    int rookTo = mv.to - 1;
                    animateMove(rookFrom, rookTo, mv.kind, duration, animationId);
                } else if (mv.to == mv.from - 2) {
                    // Queenside castling: rook a-file -> d-file.
                    int rookFrom = mv.to - 2;
                    // With to = from - 2, the rook comes from to - 2 and lands on to + 1. For
                    // example, a king moving 4 → 2 moves the rook 0 → 3.
                    int rookTo = mv.to + 1;
                    animateMove(rookFrom, rookTo, mv.kind, duration, animationId);
                }
            }

        } else {
            // Reverse path: show the position after the move, then animate the pieces
            // back to the given position.
            Position movedPosition = new Position(newPosition);
            movedPosition.doMove(mv, new MoveRecord());
            // Forcing rebuilds every actor at its post-move square. It also sends
            // onPositionChanged with the moved position before the model is set back at the end of
            // this branch.
            setPosition2(movedPosition, true);

            int movedPiece = newPosition.pieceAt(mv.from);

            int promotionPiece = 0; // Type to restore on the from-square.
            if (mv.kind != 0) {
                // Promotion move: restore the pawn of the moving side.
                promotionPiece = PieceColors.isWhite(movedPiece)
                        ? 6 : 12;
            }

            // This animates from mv.to back to mv.from. For a promotion it passes the pawn type in
            // place of mv.kind. The forward path passes mv.kind.
            animateMove(mv.to, mv.from, promotionPiece, duration, animationId);

            // Recreate the captured actor: normal capture.
            int capturedPiece = newPosition.pieceAt(mv.to);
            ChessPiece captured;
            Square sq;
            if (capturedPiece != 0) {
                sq = squares.getSquare(mv.to);
                // The captured piece reappears when the mover is preOffsetAmount short of
                // arriving. For a one-square move that is 0.25 - 0.05 = 0.2 s.
                captured = createAnimatedPiece(capturedPiece, duration - preOffsetAmount);
                sq.setPiece(captured);
                listener.onPieceRestored(capturedPiece, newPosition.pieceCount());
            } else {
                // En passant capture: the captured pawn is not on mv.to.
                // White pawn diagonal onto an empty square -> recreate a black pawn.
                if (movedPiece == 6 && (mv.to - mv.from != 8) && (mv.to - mv.from != 16)) {
                    sq = squares.getSquare(mv.to - 8);
                    // An en-passant pawn is restored at once, with no delayed-create animation.
                    captured = createPiece(12);
                    sq.setPiece(captured);
                    listener.onPieceRestored(12, newPosition.pieceCount());
                } // Black pawn diagonal onto an empty square -> recreate a white pawn.
                else if (movedPiece == 12 && (mv.to - mv.from != -8) && (mv.to - mv.from != -16)) {
                    sq = squares.getSquare(mv.to + 8);
                    captured = createPiece(6);
                    sq.setPiece(captured);
                    listener.onPieceRestored(6, newPosition.pieceCount());
                }
            }

            // Move the rook back for castling.
            // The King animation was already started above.
            if (movedPiece == 1 || movedPiece == 7) {
                if (mv.to == mv.from + 2) {
                    // Kingside castling: return rook f-file -> h-file.
                    int rookFrom = mv.to - 1;
                    int rookTo = mv.to + 1;
                    animateMove(rookFrom, rookTo, 0, duration, animationId);
                } else if (mv.to == mv.from - 2) {
                    // Queenside castling: return rook d-file -> a-file.
                    int rookFrom = mv.to + 1;
                    int rookTo = mv.to - 2;
                    animateMove(rookFrom, rookTo, 0, duration, animationId);
                }
            }

            // After the reverse animation starts, the model holds the position before the move,
            // which matches where the pieces end up.
            position = new Position(newPosition);
        }

        // Both paths end here, so the king and target marks reflect the model that was just set.
        updateTargetSquares();
        return duration;
    }

    /** Cancels the active selection and updates the last-move highlight. */
    public final void clearSelection() {
        markedSquare = noSquare;
        kingSquare = noSquare;
        pendingSquare = noSquare;
        legalMoves.clear();
        targetSquares.clear();
        updateLastMove();
    }

    /**
     * On the human's turn, marks the King's square and, when the side to move has
     * no moves, the targets around it.
     */
    public final void updateTargetSquares() {
        // Needs game to be set. setPosition2 and applyMove both reach this, so setGame must come
        // before either.
        if (game.isHumanTurn()) {
            kingSquare = position.findKingSquare(position.whiteToMove);
            position.pieceAt(kingSquare);

            // Target squares are only filled when pseudoMoves is empty for the side to move.
            // Otherwise the old list is kept as it is.
            if(MoveRules.rules.pseudoMoves(position).size() == 0) {
                targetSquares.clear();
                int row = Position.row(kingSquare);
                int col = Position.col(kingSquare);
                // Rows and columns are clamped to 0..7. A corner king scans 4 squares, an edge
                // king 6 and a central king 9.
                for (int r = Math.max(0, row - 1); r <= Math.min(7, row + 1); r++) {
                    for (int c = Math.max(0, col - 1); c <= Math.min(7, col + 1); c++) {
                        int sq = Position.squareAt(r, c);
                        int pt = position.pieceAt(sq);
                        // Only empty squares and squares held by the side not to move are
                        // expanded. The king's own square is skipped because its piece belongs to
                        // the mover.
                        if (pt == 0 || PieceColors.isWhite(pt) && !position.whiteToMove || !PieceColors.isWhite(pt) && position.whiteToMove) {
                            for (Integer target : MoveRules.targetsFrom(position, sq, position.whiteToMove)) {
                                targetSquares.add(target);
                            }
                        }
                    }
                }
            }
        } else {
            kingSquare = -1;
        }
    }

    /** Synchronizes the last-move highlight from the game model. */
    public final void updateLastMove() {
        // The game's move is copied field by field into the reused lastMove. A later change to the
        // game's Move object does not reach the highlight.
        final Move last = game.getLastMove();
        if (last != null) {
            lastMove.from = last.from;
            lastMove.to = last.to;
            lastMove.kind = last.kind;
        } else {
            lastMove.from = -1;
            lastMove.to = -1;
            lastMove.kind = 0;
        }

        // Equal ends, including the -1/-1 "no move" case, clear both last-move highlights.
        if (lastMove.from != lastMove.to) {
            lastFrom = lastMove.from;
            lastTo = lastMove.to;
        } else {
            lastFrom = noSquare;
            lastTo = noSquare;
        }
    }

    /**
     * Handles the current move's completion callback.
     * If another queued move exists, applies it before notifying the listener.
     */
    public final void finishAnimation(int id) {
        // The animating check comes first, so a second finish for the same id after the flag is
        // cleared does nothing.
        if (!animating) return; // already finished
        if (id != animationId) return; // stale - ignore

        animating = false;
        showHighlights = true;

        // Chain the queue: applyMove uses the animate flag saved with the pending entry.
        if (pendingMoves.size > 0) {
            // Entries are taken from the front, so queued moves replay in arrival order.
            PendingMove next = pendingMoves.first();
            pendingMoves.removeValue(next, false);
            // applyMove raises animationId again. Any callback still carrying the finished id is
            // then ignored.
            applyMove(next.position, next.move, next.animate);
        } else {
            // Synchronize the final ChessPiece sprite state.
            rebuildPieces(false);
        }

        // Runs after the queue step, so the listener sees the model after the next queued move is
        // applied, if there was one.
        if (listener != null) {
            listener.onPositionChanged(position);
        }
    }
}
