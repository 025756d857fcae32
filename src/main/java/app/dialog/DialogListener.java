package app.dialog;

/**
 * Callbacks a dialog sends when it closes or hands over to another dialog.
 */
public interface DialogListener {
    void onNextDialog(Class<? extends DialogBase> cls);

    void onDismiss();
}
