/*
 * A scene2d group that draws a chess board and runs a tutorial course on it. Each lesson loads a
 * position from FEN and shows an arrow plus target markers, and it accepts only taps that move a
 * white piece onto the lesson's next destination. A tap goes through addBoardListener to
 * movePiece, which updates the Position model and starts ChessPiece animations. The pieces report
 * back through pieceListener, and onAnimationFinished then advances stepMoveIndex and lessonIndex
 * or starts the next lesson. start must run and a listener must be set before taps or lessons are
 * handled, since lessons and listener are used without null checks.
 */
package chess.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import gamestore.TagInfo;
import chess.engine.Move;
import engine.MoveRecord;
import engine.MoveRules;
import chess.engine.PieceColors;
import chess.engine.Position;
import engine.Squares;

public class BoardView2 extends Group {

    /**
     * Cleared by animatePiece and set again when the current move arrives or finishes; while
     * false, drawSquareHighlights draws nothing.
     */
    public boolean inputEnabled = true;

    public Position position;
    public Array<Move> legalMoves = new Array<Move>();
    public int highlightCount = 0;

    /**
     * Marks "no square" for the four square fields below; computeLegalMoves treats it as a request
     * to clear legalMoves.
     */
    public final int neutralSquare = -1;

    public int selectedSquare = neutralSquare;
    public int moveTargetSquare = neutralSquare;
    public int checkSquare = neutralSquare;
    public int moveEndSquare = neutralSquare;

    public Sprite boardSprite;
    public HighlightRenderer highlighter;
    public BoardListener listener;

    public Array<MoveArrow> animations = new Array<MoveArrow>();
    /**
     * Set by computeLegalMoves and drawn with highlight style 6 in draw, but only while it is also
     * one of legalMoves' targets.
     */
    public int enPassantSquare = -1;
    public Move scratchMove = new Move(0, 0, 0);

    /**
     * Moves requested while an animation runs; onAnimationFinished replays them one at a time,
     * oldest first.
     */
    public Array<QueuedMove> queuedMoves = new Array<QueuedMove>();

    public boolean animating;
    /**
     * Milliseconds of the last started move, derived from animDt in movePiece.
     */
    public static int moveDuration;

    /**
     * Arguments of a deferred movePiece call, replayed later as movePiece(position, move, apply).
     */
    public class QueuedMove {
        public Position position;
        public Move move;
        public boolean apply;

        public QueuedMove(Position position, Move move, boolean apply) {
            this.position = position;
            this.move = move;
            this.apply = apply;
        }
    }

    /**
     * Incremented for each started move and handed to the animated pieces, so callbacks carrying
     * an older value are ignored and cannot re-enable input or advance the lesson.
     */
    public int moveCounter;

    public ChessPiece.PieceListener pieceListener = new ChessPiece.PieceListener() {
        @Override
        public void onRemoved(int index) {
        }

        @Override
        public void onMoveDone(int index) {
            // The value the piece reports is compared with moveCounter inside onAnimationFinished.
            BoardView2.this.onAnimationFinished(index);
        }

        @Override
        public void onArrived(int moveCounter) {
            // Only the arrival of the current move counts; each counted arrival increments
            // stepMoveIndex, which makes the lesson target its next destination.
            if (BoardView2.this.moveCounter != moveCounter) return;
            inputEnabled = true;
            stepMoveIndex++;
            // whiteToMove has already been flipped by doMove, so the sound reflects the side now
            // on move.
            AudioManager.play(position.whiteToMove ? "move" : "move2");
            if (selectedSquare != neutralSquare && SettingsStore.getSound() == 0) {
                Gdx.input.vibrate(50);
                AudioManager.play("checkmate");
            }


        }

        @Override
        public void onRowChanged() {
            // A piece changed row, so draw re-sorts z-order before the next frame.
            markZOrderDirty();
        }
    };

    public Array<ChessPiece> pieceActors = new Array<ChessPiece>();
    /**
     * A larger offsetY sorts first and gets the lower z-index, so it is drawn behind; offsets 40
     * and 10 give z-indices 0 and 1, and the piece at 10 is drawn on top.
     */
    public Comparator<ChessPiece> pieceZOrder = new Comparator<ChessPiece>() {
        @Override
        public int compare(ChessPiece a, ChessPiece b) {
            if (a.getOffsetY() > b.getOffsetY()) {
                return -1;
            } else if (a.getOffsetY() < b.getOffsetY()) {
                return 1;
            }
            return 0;
        }
    };
    /**
     * Set by syncPieces and onRowChanged, cleared by sortPieces, so sorting happens at most once
     * per change.
     */
    public boolean zOrderDirty;

//Lessons

    public boolean lessonMode;
    /**
     * Filled by start; lessonIndex selects the current entry and stepMoveIndex the next
     * destination within it.
     */
    public Array<TagInfo> lessons;
    public int stepMoveIndex;
    public int lessonIndex;
    public Sprite backgroundSprite;
    public Sprite targetSprite;

    public BoardView2() {
        zOrderDirty = false;
        // Building a board always resets progress to level 1, white, two players off.
        LevelProgress.getInstance().loadLevel(1);
        LevelProgress.getInstance().setPlayAs(0);
        LevelProgress.getInstance().setTwoPlayers(false);

        // Only squares and highlighter exist after construction; boardSprite and targetSprite are
        // created in layout, which must run before draw.
        squares = new SquareGrid();
        highlighter = new HighlightRenderer();
    }

    public void startLesson() {
        // Arrows from the previous lesson are dropped before the new hint arrow is added.
        animations.clear();
        try {
            // The lesson's FEN is parsed as the start position. Its destinations are the target
            // squares.
            Position simulation = Squares.parsePosition(lessons.get(lessonIndex).getFen());
            setPosition(simulation, true);
            // First own piece on the board is where the hint arrow starts
            int from = 0;
            // Indices are scanned from 0 upward; if no white piece exists, the arrow starts at
            // index 0.
            for (int i = 0; i < 64; i++) {
                int pt = simulation.pieceAt(i);
                if (pt != 0 && PieceColors.isWhite(pt)) {
                    from = i;
                    break;
                }
            }
            addAnimation(from, Squares.parseSquare(lessons.get(lessonIndex).getDestinations().get(stepMoveIndex)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onLessonProgress(lessons.get(lessonIndex).getNote() ,lessons.get(lessonIndex).getTitle());
    }

    public void setListener(BoardListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early on null and, unless force is set, when the position equals the current one;
     * force also makes syncPieces rebuild every piece actor.
     */
    public void setPosition(Position pos, boolean force) {
        if (pos == null) return;
        if (pos.equals(position) && !force) return;

        this.position = new Position(pos);
        syncPieces(force);

        if (listener != null) {
            listener.onPositionChanged(position);
        }
    }

    /**
     * Arrow coordinates come from square centres in group space; draw offsets them by the group
     * position each frame.
     */
    public final void addAnimation(int from, int to) {
        Square s1 = squares.getSquare(from);
        Square s2 = squares.getSquare(to);

        MoveArrow arrow = new MoveArrow(s1.getCenterX(), s1.getCenterY(), s2.getCenterX(), s2.getCenterY());
        animations.add(arrow);
    }


    public SquareGrid squares;

    public void markZOrderDirty() {
        zOrderDirty = true;
    }


    // Main draw method
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The background and board are drawn before the group transform is applied, so they stay
        // in world coordinates while highlights, arrows, pieces and targets follow the transform.
        if (backgroundSprite != null) backgroundSprite.draw(batch);
        sortPieces();
        boardSprite.draw(batch);
        if (isTransform()) {
            applyTransform(batch, computeTransform());
        }

        drawSquareHighlights(batch);

        // Draw legal move highlights
        if (legalMoves.size != 0) {
            // An occupied target other than the selected square uses style 3 and enPassantSquare
            // uses style 6; all other targets use style 2. Occupancy is tested first, so an
            // occupied enPassantSquare gets style 3.
            for (int i = 0; i < legalMoves.size; i++) {
                Square square = squares.getSquare(legalMoves.get(i).to);
                if (getPiece(square.getIndex()) != null && square.getIndex() != selectedSquare ) {
                    highlighter.drawHighlight(batch, square.getVertices(), 3);
                } else if (square.getIndex() == enPassantSquare) {
                    highlighter.drawHighlight(batch, square.getVertices(), 6);
                } else
                {
                    highlighter.drawHighlight(batch, square.getVertices(), 2);
                }

            }
        }

        // Draw active move animations
        for (int i = 0; i < animations.size; i++) {
            MoveArrow arrow = animations.get(i);

            // Arrows are repositioned and advanced by the frame delta on every draw, and stay
            // until movePiece or startLesson clears them.
            arrow.setPosition(
                    getX() + arrow.getStartX(),
                    getY() + arrow.getStartY(),
                    Align.bottom);

            arrow.act(Gdx.graphics.getDeltaTime());
            arrow.draw(batch, parentAlpha);
        }

        drawChildren(batch, parentAlpha);
        // Only destinations from stepMoveIndex on are marked, so reached ones disappear; after the
        // last lesson lessonIndex equals lessons.size and nothing is drawn.
        if (lessonMode && lessonIndex < lessons.size)
            for (int i = stepMoveIndex; i < lessons.get(lessonIndex).getDestinations().size; i++) {
                // Mark each remaining target square of the lesson
                int destSquare = Squares.parseSquare(lessons.get(lessonIndex).getDestinations().get(i));
                Square sq = squares.getSquare(destSquare);
                targetSprite.setOriginBasedPosition(sq.getCenterX(), sq.getCenterY());
                targetSprite.setScale(sq.getScale());
                targetSprite.draw(batch);
            }
        if (isTransform()) {
            resetTransform(batch);
        }
    }

    /**
     * Recreates the sprites from the atlases, sizes and centres the group on the first square and
     * rebuilds every piece actor.
     */
    public void layout() {
        highlightCount = 0;
        boardSprite = GameAssets.instance.currentAtlas.createSprite("chessboard_3d");
        targetSprite = GameAssets.instance.uiAtlas.createSprite("target");
        targetSprite.setOriginCenter();
        if (null == boardSprite) {
            boardSprite = GameAssets.instance.currentAtlas.createSprite("chessboard_3d");
        }
        // The board is centred on its origin and then shifted down by 17.5 world units.
        boardSprite.setPosition(
                GameSettings.worldWidth / 2.0f - boardSprite.getOriginX(),
                GameSettings.worldHeight / 2.0f - boardSprite.getOriginY() - 17.5f);

        backgroundSprite = GameAssets.instance.currentAtlas.createSprite("chessboard_bg_3d");

        if (backgroundSprite != null) {
            backgroundSprite.setPosition(0, 0);
            backgroundSprite.setSize(GameSettings.worldWidth, GameSettings.worldHeight);
        }

        squares.layout();
        // A layout during an animation treats the move as done: stepMoveIndex advances as
        // onArrived would, then the current counter is finished so the lesson continues.
        if (animating) {
            stepMoveIndex++;
            onAnimationFinished(moveCounter);
        }
        setSize(squares.items.get(0).getWidth(), squares.items.get(0).getHeight());

        setOrigin(Align.center);
        setX(GameSettings.worldWidth / 2.0f, Align.center);
        setY(GameSettings.worldHeight / 2.0f, Align.center);
        setRotation(0);
        syncPieces(true);

    }

    /**
     * Used for captures: the actor is removed through die after the given delay, so it vanishes as
     * the mover arrives.
     */
    public final void updatePiece(ChessPiece pi, float animationTime) {
        if (pi != null) {
            pi.die(animationTime);
        }
    }

    public final void clearPieces() {
        squares.clear();
        clearChildren();
    }

    public final ChessPiece createPiece(int piece) {
        ChessPiece actor = new ChessPiece(piece, pieceListener);
        addActor(actor);
        return actor;
    }

    /**
     * Draw order is selected (5), target (4), check (0), then move end (1); a missing square
     * returns early and skips the remaining highlights.
     */
    public final void drawSquareHighlights(Batch batch) {

        if (!inputEnabled) return;

        // Selected square
        if (selectedSquare != neutralSquare) {
            Square square = squares.getSquare(selectedSquare);
            if (square == null) return; // check state
            highlighter.drawHighlight(batch, square.getVertices(), 5);
        }

        // Target square
        if (moveTargetSquare != neutralSquare && moveTargetSquare != selectedSquare) {
            Square square = squares.getSquare(moveTargetSquare);
            if (square == null) return; // check state
            highlighter.drawHighlight(batch, square.getVertices(), 4);
        }

        // Check square
        if (checkSquare != neutralSquare) {
            Square square = squares.getSquare(checkSquare);
            if (square == null) return; // check state
            highlighter.drawHighlight(batch, square.getVertices(), 0);
        }

        // Move end square
        if (moveEndSquare != neutralSquare) {
            Square square = squares.getSquare(moveEndSquare);
            if (square == null) return; // check state
            highlighter.drawHighlight(batch, square.getVertices(), 1);
        }
    }

    // Keeps the legal moves starting on the given square in legalMoves and returns all legal moves
    public final ArrayList<Move> computeLegalMoves(int from) {
        // neutralSquare yields an empty list rather than every move and leaves enPassantSquare
        // unchanged.
        if (from == neutralSquare) {
           legalMoves.clear();
           return new ArrayList<Move>();
        }
        legalMoves.clear();
        enPassantSquare = neutralSquare;

        // The full list is filtered by origin into legalMoves, but the unfiltered list is
        // returned.
        ArrayList<Move> moves = MoveRules.rules.legalMoves(position);
        for (Move move : moves){
            if (move.from == from) {
                legalMoves.add(move);
            }
        }
        int pc = position.pieceAt(from);
        // Pieces 6 and 12 with at least four moves mark their last one-row straight step (distance
        // 8). Pieces 1 and 7 mark the last move of 2 or 3 along the index. A mark from an earlier
        // selection was cleared above.
        if (pc == 12 || pc == 6) {
            if (legalMoves.size >= 4) {
                for (Move mv : legalMoves) {
                    // With a piece on 12, moves to 20 or 4 have distance 8; when several match,
                    // the last one in list order wins.
                    if (Math.abs(mv.from - mv.to) == 8) {
                        enPassantSquare = mv.to;
                    }
                }
            }
        }else if (pc == 1 || pc == 7) {
            for (Move mv : legalMoves) {
                // From index 4, a move to 6 (distance 2) or to 1 (distance 3) is marked; again the
                // last match wins.
                if (Math.abs(mv.from - mv.to) == 2 || Math.abs(mv.from - mv.to) == 3) {
                    enPassantSquare = mv.to;
                }
            }
        }
        // Help setting 1 hides every target highlight; enPassantSquare stays set but is not drawn
        // because draw only walks legalMoves.
        if (SettingsStore.getHelp() == 1) {
            legalMoves.clear();
        }
        return moves;
    }

    public ChessPiece getPiece(int index) {
        return squares.getSquare(index).getPiece();
    }

    /**
     * Clears selection, queue and counter, then restarts the course from the first lesson with
     * touch enabled.
     */
    public void reset() {
        checkSquare = neutralSquare;
        moveEndSquare = neutralSquare;
        selectedSquare = neutralSquare;

        inputEnabled = true;
        moveTargetSquare = neutralSquare;

        queuedMoves.clear();
        lessonMode = true;
        moveCounter = 0;
        // The course starts again from its first lesson, as start does.
        lessonIndex = 0;
        stepMoveIndex = 0;
        setTouchable(Touchable.enabled);
        startLesson();
    }


    public void start() {
        lessonMode = true;

        // The course is loaded here; startLesson and both tap and finish handling index into it.
        lessons = GameAssets.instance.loadTutorials();
        addBoardListener();
        startLesson();
    }




    public final void addBoardListener() {
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                // Input only while a lesson runs and no piece is moving
                if (!lessonMode || animating) {
                    return false;
                }
                if (position == null) return false;

                Square square = squares.squareAt(x, y);
                if (square == null) {
                    return false;
                }

                int sq = square.getIndex();

                int prevSelectedSquare = moveTargetSquare;
                computeLegalMoves(sq);

                if (moveTargetSquare != neutralSquare && sq == Squares.parseSquare(lessons.get(lessonIndex).getDestinations().get(stepMoveIndex))) {
                    if (PieceColors.isWhite(position.pieceAt(moveTargetSquare))) {
                        // A copy of the current position is passed, so movePiece keeps position
                        // instead of replacing it.
                        movePiece(new Position(position), new Move(moveTargetSquare, sq, 0), true);
                        return true;
                    }
                }

                int pt = position.pieceAt(sq);
                if (pt != 0 && PieceColors.isWhite(pt)) {
                    moveTargetSquare = sq;
                }
                else {
                    moveTargetSquare = -1;
                }

                // Returning true consumes the tap even when it only changed or cleared the choice.
                return true;
            }

        });
    }

    /**
     * Returns the animation time in seconds, or 0 for a null move or a queued one. While
     * animating, the move is queued and applied to position at once, so the model runs ahead of
     * the drawn pieces.
     */
    public float movePiece(Position fromBoard, Move move, boolean animate) {
        if (move.from == move.to) return 0;

        if (animating) {
            queuedMoves.add(new QueuedMove(fromBoard, move, animate));
            position.doMove(move, new MoveRecord());
            return 0;
        }

        animations.clear();
        clearSelection();

        // The moved piece becomes the chosen one, so onAnimationFinished computes moves and the
        // next arrow from its new square.
        moveTargetSquare = move.to;

        moveCounter += 1;

        int dx = Position.col(move.from) - Position.col(move.to);
        int dy = Position.row(move.from) - Position.row(move.to);

        double dd = Math.sqrt(dx * dx + dy * dy);

        // For dx 0 and dy 2: dd is 2, sqrt(2)*250 rounds to 354, so animDt is 0.354 s and
        // moveDuration is 354. A 1-by-2 step gives dd ≈ 2.236 and animDt 0.374.
        float animDt = Math.round(Math.sqrt(dd) * 250) / 1000f;
        moveDuration = (int) (animDt * 1000);
        // The captured piece dies when the mover is 0.8 squares from its goal; for dd 2 and animDt
        // 0.354 this is (1.2/2)*0.354 ≈ 0.212 s.
        float soundDelay = (float) ((dd - 0.8f) / dd * animDt);

        if (animate) {
            // Update position model
            int ownPiece = fromBoard.pieceAt(move.from);
            int targetPiece  = fromBoard.pieceAt(move.to);

            if (!position.equals(fromBoard)) {
                position = new Position(fromBoard);
            }

            MoveRecord r = new MoveRecord();
            position.doMove(move, r);
            animatePiece(move.from, move.to, move.kind, animDt, moveCounter);

            // capture
            if (targetPiece != 0) {
                ChessPiece target = getPiece(move.to);
                if (target != null) {
                    updatePiece(target, soundDelay);
                }
            } else {
                // For type 6, a move onto an empty square whose difference is neither 8 nor 16
                // removes the actor one row back: 36 to 45 removes 37. Type 12 mirrors it: 27 to
                // 18 removes 26.
                if (ownPiece == 6) {
                    if ((move.to - move.from != 8) && (move.to - move.from != 16)) {
                        ChessPiece captured = getPiece(move.to - 8);
                        if (captured != null) {
                            updatePiece(captured, soundDelay);
                            listener.onMessage("En passant.");
                        }
                    }
                } else if (ownPiece == 12) {
                    if ((move.to - move.from != -8) && (move.to - move.from != -16)) {
                        ChessPiece captured = getPiece(move.to + 8);
                        if (captured != null) {
                            updatePiece(captured, soundDelay);
                            listener.onMessage("En passant.");
                        }
                    }
                }  
            }

            // Handle castling
            if (ownPiece == 1 || ownPiece == 7) {
                if (move.to == move.from + 2) {
                    animatePiece(move.to + 1, move.to - 1, move.kind, animDt, moveCounter);
                } else if (move.to == move.from - 2) {
                    animatePiece(move.to - 2, move.to + 1, move.kind, animDt, moveCounter);
                }
            }
        }
        // With animate false, only selection and timing change and position is left as it was.
        return animDt;
    }

    public final void onAnimationFinished(int counter) {
        // Ignores duplicate calls and callbacks from superseded moves.
        if (animating == false) return; // check state
        if (counter != moveCounter) return; // Check this animation is most recent.
        animating = false;
        inputEnabled = true;


        // A queued move starts the next animation; otherwise the actors are resynced to the model
        // without a full rebuild.
        if (queuedMoves.size > 0) {
            QueuedMove m = queuedMoves.first();
            queuedMoves.removeValue(m, false);
            movePiece(m.position, m.move, m.apply);
        } else {
            syncPieces(false);
        }

        if (listener != null) {
            listener.onPositionChanged(position);
        }
        // Once every destination is reached, the next lesson starts; after the last one, touch is
        // disabled and completion is reported.
        if (stepMoveIndex == lessons.get(lessonIndex).getDestinations().size) {
            moveTargetSquare = neutralSquare;
            lessonIndex += 1;
            stepMoveIndex = 0;
            if (lessonIndex == lessons.size) {
                setTouchable(Touchable.disabled);
                listener.onLessonComplete();
            }
            else startLesson();
        }
        else {
            // doMove passed the turn to black, and the lesson continues with white moves, so the
            // turn is forced back.
            position.setWhiteToMove(true);
            System.out.println(position);
            computeLegalMoves(moveTargetSquare);
            addAnimation(moveTargetSquare, Squares.parseSquare(lessons.get(lessonIndex).getDestinations().get(stepMoveIndex)));
        }
    }

    public void animatePiece(int from, int to, int moveType, float animDt, int counter) {
        // Both flags are set before the piece lookup, so taps and highlights stop as soon as a
        // move begins.
        animating = true;
        inputEnabled = false;

        ChessPiece piece = getPiece(from);
        if (piece == null) return; // Defensive.

        Square fromSquare = squares.getSquare(from);
        Square toSquare =squares.getSquare(to);
        try {
            piece.moveTo(fromSquare, toSquare, moveType, animDt, counter);
        } catch (Exception e) {
            // Reset to an empty position
            e.printStackTrace();
            // If moveTo throws, the model is reset to a new Position and the flags are cleared.
            position = new Position();
            animating = false;
            inputEnabled = true;
        }
    }

    public final void clearSelection() {
        selectedSquare = neutralSquare;
        moveTargetSquare = neutralSquare;
    }

    // Do synch pieces with current position
    public final synchronized void syncPieces(boolean force) {
        // Each square keeps its actor when the actor's type matches the model. On a mismatch, on
        // force, or when getPiece() is null and getType() throws, a new actor is created or the
        // square is emptied.
        if (position == null) {
            return; // check state
        }

        if (force) {
            clearPieces();
        }

        for (int i = 0; i < 64; i++) {
            int pieceSide = position.pieceAt(i);
            Square boardSquare = squares.getSquare(i);
            try {
                if (boardSquare.getPiece().getType() != pieceSide || force) {
                    // Non-matching position, recreate from scratch
                    throw new Exception();
                }
            } catch (Exception e) {
                if (pieceSide != 0) {
                    boardSquare.setPiece(createPiece(pieceSide));
                } else {
                    boardSquare.setPiece(null);

                }
            }
        }
        markZOrderDirty();
    }

    public final void sortPieces() {
        if (!zOrderDirty) return;
        zOrderDirty = false;
        // Only ChessPiece children are collected, sorted and given z-indices 0..n-1 in the sorted
        // order.
        pieceActors.clear();

        Array<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor a = children.get(i);
            if (a instanceof ChessPiece) {
                pieceActors.add((ChessPiece)a);
            }
        }
        // Sort only children in this group
        pieceActors.sort(pieceZOrder);

        // Commit update
        for (int i = 0; i < pieceActors.size; i++) {
            pieceActors.get(i).setZIndex(i);
        }
    }

    /**
     * Callbacks to the owning screen; onLessonProgress receives the lesson's note first, then its
     * title.
     */
    public interface BoardListener {
        void onPositionChanged(Position position);

        void onMessage(String message);

        void onLessonProgress(String i, String desk);

        void onLessonComplete();
    }

}
