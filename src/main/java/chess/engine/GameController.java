/*
 * Holds one game under the controller's lock: the current position, the list of positions (one
 * more than the moves), the moves with their undo records, and the outcome, kept in step by
 * newGame, play, undoMove and restore. Human input enters through submitMove and promote. play
 * records a move, charges the clock, recomputes the outcome, hands copies to the UI thread, then
 * starts the computer if it is to move. Searches run on daemon threads tagged with a searchId; any
 * later move, undo, cancel or new game bumps the id, which both stops the search and makes its
 * result be dropped.
 */
package chess.engine;

import chess.api.Engine;
import chess.api.Evaluation;
import chess.api.GuiInterface;

import com.badlogic.gdx.utils.IntArray;

import engine.MoveRecord;
import engine.MoveRules;
import engine.Squares;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Runs one game for the screen that implements GuiInterface: the human's moves, the computer's
 * replies on a background thread, undo, hints, the game's end and its snapshot.
 * <p>
 * setup, loadPosition and restore only change the game; endSetup and refreshState show it and let
 * the computer move when it is its turn.
 */
public class GameController {
    /**
     * Index order used by promote, as white codes that promote recolours for the mover.
     */
    private static final int[] PROMOTIONS = {PieceColors.WQUEEN, PieceColors.WROOK, PieceColors.WBISHOP, PieceColors.WKNIGHT};
    /**
     * Upper bound on a computer move's search time whatever the clock allows;
     * startComputerIfItsTurn also floors it at 100 ms.
     */
    private static final int MAX_THINK_MILLIS = 2000;
    /**
     * Search time for a hint, which also runs to depth 64 with no noise.
     */
    private static final int HINT_MILLIS = 1000;

    private final GuiInterface gui;
    private Engine mode = new Engine(Engine.HUMAN_WHITE);
    private NextScreen timeControl = new NextScreen();
    /**
     * Rating that startComputerIfItsTurn turns into depth and noise; 1500 until start sets it.
     */
    private int elo = 1500;

    /**
     * FEN of the game's start, written first by saveSnapshot.
     */
    private String startFen = Squares.START_FEN;
    private Position current;
    /** The position before the first move and after each move, the current one last. */
    private final ArrayList<Position> positions = new ArrayList<>();
    private final ArrayList<Move> moves = new ArrayList<>();
    /**
     * records[i] holds what undoMove needs to reverse moves[i], so the two lists always have the
     * same length.
     */
    private final ArrayList<MoveRecord> records = new ArrayList<>();
    /**
     * Recomputed after every change of current; anything but ALIVE blocks input and the computer.
     */
    private GameStatus.Outcome outcome = GameStatus.Outcome.ALIVE;

    /**
     * A from/to pair waiting for its promotion piece; while set, input and the computer are held
     * off.
     */
    private Move pendingPromotion;
    /**
     * Each search keeps the id it started with; its cancel check and its result delivery both
     * compare against this. Volatile because the search thread reads it without the lock.
     */
    private volatile int searchId;
    /**
     * True from startSearch until a result is taken or a cancel; it blocks input and a second
     * search.
     */
    private boolean searching;
    private boolean paused;
    /**
     * Set by release; after it no search starts and no search result is used.
     */
    private boolean released;
    /**
     * When the side to move began its turn, for charging its clock in play.
     */
    private long turnStart = System.currentTimeMillis();

    public GameController(GuiInterface gui) {
        this.gui = gui;
        newGame(Squares.parsePosition(startFen));
    }

    /** Names the computer player, and sets its strength from an ELO rating. */
    public synchronized void start(String engineName, int elo) {
        this.elo = elo;
        // An empty name is shown as, for example, Computer 1200; the new rating applies from the
        // next computer search.
        gui.reportEngineName(engineName.isEmpty() ? "Computer " + elo : engineName);
    }

    /** A new game from the start position, with this mode and time control. */
    public synchronized void setup(Engine mode, NextScreen timeControl) {
        this.mode = mode;
        this.timeControl = timeControl;
        // Always the standard start position; a FEN loaded before is dropped.
        newGame(Squares.parsePosition(Squares.START_FEN));
    }

    /** A new game from the FEN position. */
    public synchronized void loadPosition(String fen) {
        newGame(Squares.parsePosition(fen));
    }

    private void newGame(Position start) {
        // Cancelling first means a search still running on the old game can't deliver its move
        // into the new one.
        cancelSearch();
        // Stored from the parsed position rather than the given text, so saveSnapshot writes it in
        // the form toFen gives.
        startFen = Squares.toFen(start);
        current = start;
        positions.clear();
        moves.clear();
        records.clear();
        // A copy, because current is changed in place by later moves.
        positions.add(new Position(start));
        pendingPromotion = null;
        // A start position may already be over, for example stalemate, so it is judged at once.
        outcome = GameStatus.of(current, positions);
        timeControl.reset();
        turnStart = System.currentTimeMillis();
    }

    public synchronized void endSetup() {
        refreshState();
    }

    /** Shows the current position (and result) again, and lets the computer move if it is its turn. */
    public synchronized void refreshState() {
        // Copies taken under the lock so the UI work shows this state even if it runs after later
        // moves.
        final Position shown = new Position(current);
        final GameStatus.Outcome result = outcome;
        gui.runOnUiThread(() -> {
            gui.setPosition(shown, "", new ArrayList<>(moves));
            showState(shown, result);
        });
        // This is where a loaded or restored game with the computer to move gets its first
        // computer move.
        startComputerIfItsTurn();
    }

    private void showState(Position shown, GameStatus.Outcome result) {
        gui.updateMaterialTitle(material(shown));
        // White's then black's remaining milliseconds; the third value is always 0 here.
        gui.setRemainingTime(timeControl.getRemainingTime(true), timeControl.getRemainingTime(false), 0);
        gui.onMoveListUpdated();
        if (result != GameStatus.Outcome.ALIVE) {
            GuiInterface.ResultInfo info = new GuiInterface.ResultInfo();
            info.outcome = result;
            gui.showGameResult(info);
        }
    }

    /**
     * Sums each side's material in whole pawns: queen 900 / 100 = 9, rook 5, bishop 330 and knight
     * 320 both 3, pawn 1, king 0.
     */
    private static Evaluation.MaterialInfo material(Position pos) {
        int white = 0;
        int black = 0;
        for (int sq = 0; sq < 64; sq++) {
            int piece = pos.pieceAt(sq);
            // An empty square maps to code 0 and value 0, so adding it to black changes nothing.
            int value = Search.PAWN_VALUES[PieceColors.withColor(piece, true)] / 100;
            if (PieceColors.isWhite(piece)) {
                white += value;
            } else {
                black += value;
            }
        }
        return new Evaluation.MaterialInfo(white, black);
    }

    public synchronized boolean isHumanTurn() {
        return mode.humanPlays(current.whiteToMove);
    }

    public synchronized boolean isInputEnabled() {
        // The human may act only on their own turn, with no search running (a hint search counts),
        // no promotion pending and the game undecided.
        return isHumanTurn() && !searching && pendingPromotion == null && outcome == GameStatus.Outcome.ALIVE;
    }

    public synchronized Move getLastMove() {
        return moves.isEmpty() ? null : moves.get(moves.size() - 1);
    }

    /**
     * Plays the human's move. A pawn move to the last rank with kind 0 asks for the promotion
     * piece first; a move that can't be played is reported.
     */
    public synchronized void submitMove(Move move) {
        // Ignored without a report when input is closed, for example while the computer thinks.
        if (!isInputEnabled()) {
            return;
        }
        Move played = null;
        boolean promotion = false;
        // Every generated move with the same squares is looked at, since a promotion comes as one
        // move per piece.
        for (Move m : MoveRules.rules.pseudoMoves(current)) {
            if (m.from == move.from && m.to == move.to) {
                // Any nonzero kind among them marks the from/to pair as a promotion.
                promotion |= m.kind != 0;
                // An exact kind match picks the generated Move object, which play then stores.
                if (m.kind == move.kind) {
                    played = m;
                }
            }
        }
        // Example: e7 to e8 with kind 0 stores a pending move and asks the UI; promote fills in
        // the kind and submits it again.
        if (promotion && move.kind == 0) {
            pendingPromotion = new Move(move.from, move.to, 0);
            gui.requestPromotion(current.whiteToMove);
        } else if (played == null) {
            gui.reportInvalidMove(move);
        } else {
            play(played);
        }
    }

    /** Completes the pending promotion: 0 queen, 1 rook, 2 bishop, 3 knight. */
    public synchronized void promote(int index) {
        if (pendingPromotion == null || index < 0 || index >= PROMOTIONS.length) {
            return;
        }
        Move move = pendingPromotion;
        // Cleared before submitMove so that isInputEnabled lets the move through.
        pendingPromotion = null;
        // Example: with black to move, index 3 turns WKNIGHT 5 into 11, black's knight.
        move.kind = PieceColors.withColor(PROMOTIONS[index], current.whiteToMove);
        submitMove(move);
    }

    private void play(Move move) {
        // Any running search is made stale, since the position it searches is gone.
        searchId++;
        searching = false;
        // Kept for the UI to animate from, and to tell whose clock to charge.
        final Position before = new Position(current);
        MoveRecord record = new MoveRecord();
        current.doMove(move, record);
        moves.add(move);
        records.add(record);
        positions.add(new Position(current));
        long now = System.currentTimeMillis();
        // Charges the mover the time since its turn began; the next side's turn starts now.
        timeControl.moveMade(before.whiteToMove, now - turnStart);
        turnStart = now;
        // positions already ends with the new position, so its third occurrence counts as a
        // repetition.
        outcome = GameStatus.of(current, positions);

        final Position shown = new Position(current);
        final GameStatus.Outcome result = outcome;
        // Copies so the queued UI work is not changed by moves made afterwards.
        final ArrayList<Move> list = new ArrayList<>(moves);
        gui.runOnUiThread(() -> {
            gui.onAnimatedMove(before, move, true);
            gui.setPosition(shown, "", list);
            // The last argument tells the UI the game just ended.
            gui.onMovePlayed(shown, move, result != GameStatus.Outcome.ALIVE);
            showState(shown, result);
        });
        // After a human move this starts the reply; after a computer move it starts nothing unless
        // the computer is also to move next.
        startComputerIfItsTurn();
    }

    /** Takes back moves until it is the human's turn again, at least one move. */
    public synchronized void undoMove() {
        // An undo while the computer thinks throws that search away.
        cancelSearch();
        pendingPromotion = null;
        // positions[i] is the position before moves[i], so the loop finds the latest move made
        // from a position where the human was to move. Example with the human white: after four
        // moves target is 2, so two moves are taken back.
        int target = moves.size() - 1;
        while (target >= 0 && !mode.humanPlays(positions.get(target).whiteToMove)) {
            target--;
        }
        // No such move (an empty game, or none made from a human turn) leaves the game unchanged.
        if (target < 0) {
            return;
        }
        final ArrayList<Position> before = new ArrayList<>();
        final ArrayList<Move> undone = new ArrayList<>();
        while (moves.size() > target) {
            int last = moves.size() - 1;
            Move move = moves.remove(last);
            current.undoMove(move, records.remove(last));
            // positions holds one entry more than moves, so the position after the removed move
            // sits at last + 1.
            positions.remove(last + 1);
            // The position before each undone move, paired with it so the UI can animate it
            // backwards, latest move first.
            before.add(new Position(current));
            undone.add(move);
        }
        outcome = GameStatus.of(current, positions);
        // The restored side's turn starts now; remaining times stay as they were.
        turnStart = System.currentTimeMillis();
        final Position shown = new Position(current);
        final ArrayList<Move> list = new ArrayList<>(moves);
        gui.runOnUiThread(() -> {
            gui.setPosition(shown, "", list);
            for (int i = 0; i < undone.size(); i++) {
                gui.onAnimatedMove(before.get(i), undone.get(i), false);
            }
            gui.onMoveListUpdated();
        });
    }

    public synchronized boolean isHintUsable() {
        // Same conditions as input: a hint is only offered when the human could move.
        return isInputEnabled();
    }

    /** Starts looking for the best move for the human; it reaches showHint when found. */
    public synchronized boolean isHintAvailable() {
        if (!isHintUsable()) {
            return false;
        }
        // One second, full depth and no noise, so the hint is the search's best unnoised move; the
        // searching flag blocks input until it comes back.
        startSearch(HINT_MILLIS, 64, 0, true);
        return true;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        // Unpausing starts the computer if it was held back on its turn; pausing does not stop a
        // search already running.
        if (!paused) {
            startComputerIfItsTurn();
        }
    }

    public synchronized void release() {
        // Set before cancelling so a search thread that finishes now sees it and drops its move.
        released = true;
        cancelSearch();
    }

    /** The codes of the pieces taken in this game, the latest first. */
    public synchronized IntArray getMoveHistory() {
        IntArray captured = new IntArray();
        // From the last record back, so the latest capture comes first; en passant captures count,
        // since doMove records the taken pawn.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).capturedPiece != PieceColors.EMPTY) {
                captured.add(records.get(i).capturedPiece);
            }
        }
        return captured;
    }

    /** The start position and every move, so that restore plays the game again move for move. */
    public synchronized byte[] saveSnapshot() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // Layout: the start FEN as modified UTF-8, the move count as a 4-byte int, then from,
            // to and kind as one byte each, which holds squares 0-63 and piece codes up to 12.
            out.writeUTF(startFen);
            out.writeInt(moves.size());
            for (Move move : moves) {
                out.writeByte(move.from);
                out.writeByte(move.to);
                out.writeByte(move.kind);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Plays a saved game again.
     *
     * @throws IllegalArgumentException when the data holds no game, or a move that can't be played
     */
    public synchronized void restore(byte[] data, int version) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            // newGame resets everything first, including clocks and any search; the moves are then
            // replayed without timing or UI updates, so endSetup or refreshState has to follow to
            // show the game.
            newGame(Squares.parsePosition(in.readUTF()));
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                // Read in the order saveSnapshot wrote them: from, to, kind.
                Move move = new Move(in.readByte(), in.readByte(), in.readByte());
                // Compared through Move.equals, so a bad byte is caught before it touches the
                // board; moves replayed before it stay played.
                if (!MoveRules.rules.pseudoMoves(current).contains(move)) {
                    throw new IllegalArgumentException("Snapshot move " + move + " can't be played");
                }
                MoveRecord record = new MoveRecord();
                current.doMove(move, record);
                moves.add(move);
                records.add(record);
                positions.add(new Position(current));
            }
            // One outcome for the final position; positions holds every position so repetitions
            // still count.
            outcome = GameStatus.of(current, positions);
        } catch (IOException e) {
            // Truncated or malformed data ends in an IOException such as EOFException and is
            // reported as no saved game.
            throw new IllegalArgumentException("No saved game", e);
        }
    }

    private void cancelSearch() {
        // Bumping the id flips the running search's cancel check and makes its result stale.
        searchId++;
        searching = false;
    }

    private void startComputerIfItsTurn() {
        // Each test holds the computer back: released, paused, already thinking, waiting for a
        // promotion choice, game over, or the human to move.
        if (released || paused || searching || pendingPromotion != null || outcome != GameStatus.Outcome.ALIVE
                || mode.humanPlays(current.whiteToMove)) {
            return;
        }
        // Example: 300000 ms left with 40 moves to go gives 7500, capped at 2000; a nearly empty
        // clock still gets 100.
        int budget = Math.max(100, Math.min(MAX_THINK_MILLIS, timeControl.moveBudget(current.whiteToMove)));
        // Weak ratings search shallow (still seeing a mate in one) and misjudge positions by up to
        // a few pawns.
        int depth = elo < 1000 ? 2 : elo < 1400 ? 3 : elo < 1800 ? 4 : 64;
        // Noise shrinks as the rating rises: 1200 gives 150 centipawns, 1800 and above give 0.
        startSearch(budget, depth, Math.max(0, (1800 - elo) / 4), false);
    }

    private void startSearch(int millis, int depth, int noise, boolean hint) {
        searching = true;
        final int id = ++searchId;
        // The search works on a copy, so the game may change while it thinks; any later bump of
        // searchId makes the cancel check true.
        final Search search = new Search(new Position(current), millis, depth, noise, () -> searchId != id);
        Thread thread = new Thread(() -> {
            Move best = search.bestMove();
            // The result is taken under the controller's lock, so it can't interleave with a move,
            // an undo or a new game.
            synchronized (GameController.this) {
                // Dropped when a newer id exists, the controller was released, or there was no
                // move.
                if (id != searchId || released || best == null) {
                    return;
                }
                searching = false;
                final GuiInterface.ThinkingInfo info = search.info;
                gui.runOnUiThread(() -> gui.setThinkingInfo(info));
                if (hint) {
                    gui.runOnUiThread(() -> gui.showHint(best));
                } else {
                    // play bumps searchId again and may start the next search, while this thread
                    // still holds the lock.
                    play(best);
                }
            }
        }, hint ? "hint" : "computer");
        // A daemon thread, so a search left running doesn't keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Alpha-beta search with iterative deepening and quiescence on captures, material and piece
     * placement as evaluation. noise adds up to that many centipawns at random to each root move;
     * a move more than twice that below the best is cut off, so it can't be picked.
     */
    static final class Search {
        /**
         * Indexed by white piece code, in centipawns: empty 0, king 0, queen 900, rook 500, bishop
         * 330, knight 320, pawn 100.
         */
        static final int[] PAWN_VALUES = {0, 0, 900, 500, 330, 320, 100};
        /**
         * A mate is scored MATE less its ply, so a quicker mate counts for more; INFINITE lies
         * beyond every score.
         */
        private static final int MATE = 100000;
        private static final int INFINITE = 1000000;

        private final Position pos;
        private final long deadline;
        private final int maxDepth;
        private final int noise;
        private final java.util.function.BooleanSupplier cancelled;
        private final Random random = new Random();
        /**
         * Sticky: once stop sees the deadline or a cancel, every later call unwinds at once.
         */
        private boolean aborted;
        /**
         * Filled in as the search goes and handed to the UI: depth and score of the last finished
         * depth, nodes and time.
         */
        final GuiInterface.ThinkingInfo info = new GuiInterface.ThinkingInfo();

        /**
         * The deadline is fixed here, so the budget counts from when startSearch builds the
         * search.
         */
        Search(Position pos, int millis, int maxDepth, int noise, java.util.function.BooleanSupplier cancelled) {
            this.pos = pos;
            this.deadline = System.currentTimeMillis() + millis;
            this.maxDepth = maxDepth;
            this.noise = noise;
            this.cancelled = cancelled;
        }

        Move bestMove() {
            long started = System.currentTimeMillis();
            List<Move> rootMoves = MoveRules.rules.pseudoMoves(pos);
            // No move at all gives null, which startSearch treats as nothing to play.
            if (rootMoves.isEmpty()) {
                return null;
            }
            // Capture ordering gives depth 1 a strong first move, raising alpha early.
            order(rootMoves);
            int[] scores = new int[rootMoves.size()];
            // A single root move is returned without searching, and a depth cut short leaves the
            // scores of the last full depth.
            for (int depth = 1; depth <= maxDepth && rootMoves.size() > 1; depth++) {
                int[] found = new int[rootMoves.size()];
                int alpha = -INFINITE;
                MoveRecord record = new MoveRecord();
                for (int i = 0; i < rootMoves.size() && !aborted; i++) {
                    pos.doMove(rootMoves.get(i), record);
                    // Child beta is -alpha + 2 * noise + 1, so a reply reaching it shows this move
                    // is more than twice the noise below the best so far. Example: noise 50 and
                    // alpha 30 give 71, so a move known to be worth -71 or less is cut off.
                    found[i] = -alphaBeta(depth - 1, 1, -INFINITE, -alpha + 2 * noise + 1);
                    pos.undoMove(rootMoves.get(i), record);
                    alpha = Math.max(alpha, found[i]);
                }
                // A partial depth is thrown away, since its scores mix finished and aborted
                // subtrees.
                if (aborted) {
                    break;
                }
                scores = found;
                info.depth = depth;
                info.score = alpha;
                // Best first, so that the next depth cuts off more.
                sortByScore(rootMoves, scores);
            }
            info.time = System.currentTimeMillis() - started;
            int best = 0;
            int bestScore = -INFINITE;
            for (int i = 0; i < rootMoves.size(); i++) {
                // Noise is uniform from -noise to noise: with noise 50, two moves 60 apart may
                // swap, but two 110 apart can't.
                int score = scores[i] + (noise > 0 ? random.nextInt(2 * noise + 1) - noise : 0);
                // Strict > keeps the earlier, higher-scored move on a tie.
                if (score > bestScore) {
                    bestScore = score;
                    best = i;
                }
            }
            return rootMoves.get(best);
        }

        private int alphaBeta(int depth, int ply, int alpha, int beta) {
            // A stopped search returns 0 all the way up, and bestMove discards that depth.
            if (stop()) {
                return 0;
            }
            // The fifty-move rule is scored as a draw inside the tree.
            if (pos.halfMoveClock >= 100) {
                return 0;
            }
            // At the horizon captures are searched on, so the score isn't taken halfway through an
            // exchange.
            if (depth <= 0) {
                return quiesce(alpha, beta);
            }
            List<Move> candidates = MoveRules.rules.legalMoves(pos);
            order(candidates);
            MoveRecord record = new MoveRecord();
            boolean white = pos.whiteToMove;
            boolean anyLegal = false;
            for (Move move : candidates) {
                pos.doMove(move, record);
                int king = pos.findKingSquare(white);
                // A move that leaves the mover's king attacked is undone and skipped; with no king
                // of that colour the test is left out.
                if (king >= 0 && MoveRules.isAttacked(pos, king, !white)) {
                    pos.undoMove(move, record);
                    continue;
                }
                anyLegal = true;
                // Negamax: the child's window is the parent's negated and swapped, and its score
                // is negated back.
                int score = -alphaBeta(depth - 1, ply + 1, -beta, -alpha);
                pos.undoMove(move, record);
                // Fail-soft cutoff: the opponent won't allow this line, so the remaining moves
                // aren't needed.
                if (score >= beta) {
                    return score;
                }
                alpha = Math.max(alpha, score);
            }
            if (!anyLegal) {
                // No legal move: being mated scores -MATE + ply (at ply 3, -99997), stalemate
                // scores 0.
                return MoveRules.isInCheck(pos) ? -MATE + ply : 0;
            }
            return alpha;
        }

        private int quiesce(int alpha, int beta) {
            // Stand pat: the side to move may decline every capture, so the static score is a
            // floor.
            int standPat = evaluate();
            if (standPat >= beta || stop()) {
                return standPat;
            }
            alpha = Math.max(alpha, standPat);
            List<Move> candidates = MoveRules.rules.legalMoves(pos);
            order(candidates);
            MoveRecord record = new MoveRecord();
            boolean white = pos.whiteToMove;
            for (Move move : candidates) {
                // Only captures onto an occupied square and promotions go on; quiet moves end the
                // line.
                if (pos.pieceAt(move.to) == PieceColors.EMPTY && move.kind == 0) {
                    continue;
                }
                pos.doMove(move, record);
                int king = pos.findKingSquare(white);
                if (king >= 0 && MoveRules.isAttacked(pos, king, !white)) {
                    pos.undoMove(move, record);
                    continue;
                }
                int score = -quiesce(-beta, -alpha);
                pos.undoMove(move, record);
                if (score >= beta) {
                    return score;
                }
                alpha = Math.max(alpha, score);
            }
            return alpha;
        }

        /** The time budget ends the search only once depth 2, which sees a mate in one, is done. */
        private boolean stop() {
            // Clock and cancel are read only every 1024 nodes; info.depth is the last finished
            // depth, while a cancel applies at any depth.
            if ((++info.nodes & 1023) == 0 && (info.depth >= 2 && System.currentTimeMillis() > deadline || cancelled.getAsBoolean())) {
                aborted = true;
            }
            return aborted;
        }

        /** The position's worth for the side to move, in centipawns. */
        private int evaluate() {
            int score = 0;
            for (int sq = 0; sq < 64; sq++) {
                int piece = pos.pieceAt(sq);
                if (piece == PieceColors.EMPTY) {
                    continue;
                }
                boolean white = PieceColors.isWhite(piece);
                int kind = PieceColors.withColor(piece, true);
                // row counts from the piece's own side, so one table serves both colours: a black
                // pawn on e5 has row 3, like a white pawn on e4.
                int row = white ? Position.row(sq) : 7 - Position.row(sq);
                int col = Position.col(sq);
                // Ranges from -1 in a corner to 5 on the four middle squares: d4 gives 6 - (1 + 1)
                // / 2 = 5, a1 gives 6 - (7 + 7) / 2 = -1.
                int centre = 6 - (Math.abs(2 * row - 7) + Math.abs(2 * col - 7)) / 2;
                int value = PAWN_VALUES[kind];
                if (kind == PieceColors.WKNIGHT || kind == PieceColors.WBISHOP) {
                    value += 5 * centre;
                } else if (kind == PieceColors.WPAWN) {
                    // Pawns gain 8 per rank advanced, plus 2 per rank on files c to f: a white
                    // pawn on e4 scores 100 + 16 + 6 = 122.
                    value += 8 * (row - 1) + (col >= 2 && col <= 5 ? 2 * row : 0);
                } else if (kind == PieceColors.WKING) {
                    // The king earns 20 on its home rank near either corner (files a-c or g-h),
                    // and loses 5 per rank it has left home, so d1 or e1 gives 0.
                    value += row == 0 && (col <= 2 || col >= 6) ? 20 : -5 * row;
                }
                score += white ? value : -value;
            }
            // Negated for black to move, since negamax wants the score of the side to move.
            return pos.whiteToMove ? score : -score;
        }

        /** Captures first, the most valuable victim by the least valuable attacker, then promotions. */
        private void order(List<Move> list) {
            // Highest gain first; List.sort is stable, so equal gains keep the generator's order.
            list.sort((a, b) -> Integer.compare(gain(b), gain(a)));
        }

        private int gain(Move move) {
            int victim = PieceColors.withColor(pos.pieceAt(move.to), true);
            int attacker = PieceColors.withColor(pos.pieceAt(move.from), true);
            // Example: pawn takes queen gives 9000 - 10 + 1 = 8991, queen takes pawn 1000 - 90 + 1
            // = 911, a quiet move 0.
            int gain = victim == PieceColors.EMPTY ? 0 : 10 * PAWN_VALUES[victim] - PAWN_VALUES[attacker] / 10 + 1;
            // A promotion adds its piece's value, so a quiet queen promotion scores 900.
            return gain + (move.kind == 0 ? 0 : PAWN_VALUES[PieceColors.withColor(move.kind, true)]);
        }

        /**
         * Insertion sort, highest score first, moving moves and scores together; strict > keeps
         * tied moves in their old order.
         */
        private static void sortByScore(List<Move> list, int[] scores) {
            for (int i = 1; i < list.size(); i++) {
                for (int j = i; j > 0 && scores[j] > scores[j - 1]; j--) {
                    int s = scores[j];
                    scores[j] = scores[j - 1];
                    scores[j - 1] = s;
                    // set returns the old value, so this one line swaps the two moves.
                    list.set(j, list.set(j - 1, list.get(j)));
                }
            }
        }
    }
}
