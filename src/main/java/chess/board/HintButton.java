/*
 * Pulses the button forever between alpha 0.4 and full over 0.6-second cycles; cancelling stops
 * the pulse and sets alpha back to 1, wherever the fade stood.
 */
package chess.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * The hint button; it pulses while a hint is being looked for.
 */
public class HintButton extends SettingsButton {
    public HintButton(String name) {
        super(name);
    }

    public void activateHint() {
        clearActions();
        addAction(Actions.forever(Actions.sequence(Actions.alpha(0.4f, 0.3f), Actions.alpha(1f, 0.3f))));
    }

    public void cancelHint() {
        clearActions();
        getColor().a = 1f;
    }
}
