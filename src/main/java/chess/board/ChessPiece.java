package chess.board;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import app.game.GameAssets;
import app.game.LevelProgress;
import chess.errors.PieceException;
import chess.geometry.BoardGeometry;
import grid.Square;
import chess.engine.PieceColors;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

/**
 * Scene2d actor that mirrors its origin, position, rotation and scale onto a sprite. Every
 * override below dereferences sprite, so layout must run before any of them.
 */
public class ChessPiece extends Actor {
	public Square square;
	public Sprite sprite;
	public int moveIndex;
	public int boardStyle = 0;
	public int type;
	public boolean disposed;

	public PieceListener listener;
	public PieceState state = PieceState.NONE;
	public int fromRow;
	public int toRow;
	public int fromBase;
	public int toBase;
	public int stepSize = 8;
	public int currentRow;
	public int offsetY;
	public ChessPiece partner;

	public ChessPiece(int type, PieceListener listener) {
		this.listener = listener;
		this.type = type;
		setName("piece");
		setTouchable(Touchable.disabled);
		layout();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Only a piece crossing rows tracks depth here; special types and the 2D board get a fixed
		// offsetY in moveTo instead. The row is sampled at the sprite's origin point, not its
		// corner.
		if (fromRow != toRow && currentRow != toRow && !isSpecialType() && boardStyle != 1) {
			int row = rowForY(sprite.getY()+sprite.getOriginY());
			if (currentRow != row) {
				currentRow = row;
				// With fromBase 100, fromRow 1 and stepSize -20, reaching row 2 gives 100 + 1 *
				// -20 = 80.
				offsetY = fromBase + (row - fromRow) * stepSize;
				listener.onRowChanged();
			}
		}
	}

	@Override
	public void clearActions() {
		// Running moves and death timers survive clearActions, so completeMove resets state before
		// clearing.
		if (state == PieceState.DYING || state == PieceState.MOVING) {
			return;
		}
		super.clearActions();
	}

	public enum PieceState {
		NONE, DYING, MOVING, DELAY_CREATE;
	}

	/** listener for the piece events */
	public interface PieceListener {
		void onMoveDone(int moveIndex);

		void onRemoved(int type);

		void onRowChanged();

		void onArrived(int moveIndex);
	}

	/**
	 * creates the piece but delays the creation
	 * 
	 * @param delay
	 *            the piece is not drawn until the delay has passed
	 */
	public void startDelayedCreate(float delay) {
		if (state != PieceState.NONE) {
			return;
		}
		state = PieceState.DELAY_CREATE;
		addAction(sequence(delay(delay), run(new Runnable() {
			@Override
			public void run() {
				// A die or move started during the delay has already changed state and must not be
				// overwritten.
				if (state == PieceState.DELAY_CREATE) {
					state = PieceState.NONE;
				}
			}
		})));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (state == PieceState.DELAY_CREATE) {
			// don't draw in delay create
			return;
		}
		if (sprite != null) {
			sprite.draw(batch);
		}
	}

	/**
	 * kills the piece
	 * 
	 * @param delay
	 *            the piece will be killed after the delay
	 */
	public void die(float delay) {
		state = PieceState.DYING;
		// Negated so that NaN also takes the immediate path. That path never calls onRemoved.
		if (!(delay >= 0.02f)) {
			dispose();
		} else {
			addAction(sequence(delay(delay), run(new Runnable() {
				@Override
				public void run() {
					dispose();
					listener.onRemoved(getType());
				}
			})));
		}
	}

	public void dispose() {
		// Repeated calls do nothing.
		if (disposed) {
			return;
		}
		if (square != null) {
			square.removePiece(this);
		}

		disposed = true;
		clear();
		remove();
		state = PieceState.NONE;
	}

	public PieceState getState() {
		return state;
	}

	public int getType() {
		return type;
	}

	/**
	 * Bands are half-open, [bounds[i], bounds[i+1]), and a y outside every band yields 0. Playing
	 * black mirrors the row, so band 2 gives 5.
	 */
	public final int rowForY(float y) {
		float[] bounds = BoardGeometry.rowBounds();
		for (int i = 0; i < bounds.length -1; i++) {
			if (y >= bounds[i] && y < bounds[i+1]) {
				if (LevelProgress.getInstance().getPlayAs() == 0) {
					return i;
				}
				return 7-i;
			}
		}
		return 0;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public boolean isSpecialType() {
		return type == 5 || type == 11;
	}

	public void layout() {
		LevelProgress prog = LevelProgress.getInstance();
		boardStyle = prog.getMode();
		String color = "black";
		if (PieceColors.isWhite(type)) {
			color = "white";
		}
		char symbol = Character.toUpperCase(PieceColors.pieceLetters[type]);
		Sprite newSprite;
		if (boardStyle == 0) {
			// A symbol 'Q' on a white piece looks up "Q_white_3d".
			newSprite = GameAssets.instance.currentAtlas.createSprite(symbol+"_" + color + "_3d");
			if (type == 11 && prog.getPlayAs() == 0 || (type == 5 && prog.getPlayAs() == 1)) {
				Sprite s2 = GameAssets.instance.currentAtlas.createSprite(symbol+"_" + color + "_3d_b");
				if (s2 == null) {
					s2 = GameAssets.instance.currentAtlas.createSprite(symbol+"_" + color + "_3d_2");
				}
				if (s2 != null) {
					newSprite = s2;
				}
			}
		} else {
			newSprite = GameAssets.instance.currentAtlas.createSprite(symbol+"_" + color + "_2d");
		}
		// A type change keeps the running transform of the old sprite.
		if (sprite != null) {
			newSprite.setPosition(sprite.getX(), sprite.getY());
			newSprite.setRotation(sprite.getRotation());
			newSprite.setScale(sprite.getScaleX(), sprite.getScaleY());
		}
		
		// Must be assigned before setOrigin, which also sets the sprite's origin.
		sprite = newSprite;
		setWidth(sprite.getWidth());
		setHeight(sprite.getHeight());
		setOrigin(sprite.getWidth()/2f, 32.5f);
		if (prog.isTwoPlayers()) {
			if ((prog.getPlayAs() == 0 && !PieceColors.isWhite(type)) || (prog.getPlayAs() == 1 && PieceColors.isWhite(type))) {
				sprite.setFlip(true, true);
			}
		} else {
			sprite.setFlip(false, false);
		}
	}

	/** moves the piece to the square, 
	 * 
	 * @param from the square it is moving from
	 * @param to
	 *            the square
	 * @param type the new type of the moving piece, 0 keeps the current type
	 * @param duration
	 *            the duration of the move
	 * @param moveIndex
	 *            an index that will identify the move if more than one moves
	 *            are expected
	 * @return the duration of the move
	 * @throws PieceException if the piece has been disposed
	 */
	public float moveTo(Square from, Square to, int type, float duration, int moveIndex) throws PieceException {
		if (disposed) {
			throw new PieceException("this piece has been disposed");
		}
		this.moveIndex = moveIndex;
		partner = partner;
		setType(type);
		// square already points at the target, and the arrival runnable adds the piece to whatever
		// square holds then.
		from.removePiece(this);
		square = to;

		state = PieceState.MOVING;

		fromRow = from.row();
		toRow = to.row();
		fromBase = from.baseY();
		toBase = to.baseY();

		if (isSpecialType() || boardStyle == 1) {
			offsetY = LevelProgress.getInstance().getPlayAs() == 1 ? 64 : 0;
			listener.onRowChanged();
		} 
		// -1 matches no row, so the first act after the move recomputes the offset.
		currentRow = -1;


		// we have to move from the fromsquare to the tosquare
		if (fromRow != toRow) {
			// Integer division. fromBase 100, toBase 40, fromRow 1 and toRow 4 give 60 / -3 = -20
			// per row.
			stepSize = (fromBase - toBase) / (fromRow - toRow);
		} else {
			stepSize = 8;
		}
			// Order is move, then onArrived, then a 0.5s hold, then completeMove.
			addAction(sequence(parallel(moveToAligned(to.getCenterX(), to.getCenterY(), Align.center, duration)),
				run(new Runnable() {
					@Override
					public void run() {
						square.addPiece(ChessPiece.this);
						listener.onArrived(moveIndex);
					}
				}), delay(.5f), run(new Runnable() {
					@Override
					public void run() {
						completeMove();
					}
				})));

		addAction(scaleTo(to.getScale(), to.getScale(), duration));

		addAction(rotateTo(to.rotation(), duration));
		addAction(scaleTo(to.getScale(), to.getScale(), duration));

		return duration;
	}

	public final void completeMove() {
		// Must precede clearActions, which is ignored while MOVING.
		state = PieceState.NONE;
		clearActions();
		listener.onMoveDone(moveIndex);
	}

	public final void setType(int type) {
		// 0 keeps the current type and sprite.
		if (type == 0) {
			return;
		}
		this.type = type;
		layout();
	}

	public void updateSquare(Square newSquare) {

		square = newSquare;
		int y = newSquare.baseY();
		if (offsetY != y) {
			offsetY = y;
			listener.onRowChanged();
		}
	}

	@Override
	public void setOrigin(float originX, float originY) {
		super.setOrigin(originX,originY);
		sprite.setOrigin(originX, originY);
	}
	
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// The sprite's origin point lands on the actor's centre.
		sprite.setPosition(getX(Align.center)-sprite.getOriginX(), getY(Align.center)-sprite.getOriginY());
	}
	
	@Override
	public void setPosition(float x, float y, int alignment) {
		super.setPosition(x, y, alignment);
		sprite.setPosition(getX(Align.center)-sprite.getOriginX(), getY(Align.center)-sprite.getOriginY());
	}
	
	@Override
	public void setRotation(float degrees) {
		super.setRotation(degrees);
		// don't rotate if we have a 2d board
		if (boardStyle == 1) {
			sprite.setRotation(0);
		} else {
			sprite.setRotation(degrees);
		}
	}

	@Override
	public void setScale(float scaleXY) {
		super.setScale(scaleXY);
		sprite.setScale(scaleXY);
	}

	@Override
	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		sprite.setScale(scaleX, scaleY);
	}

}
