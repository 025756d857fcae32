package app.dialog;

/**
 * DialogListener whose two callbacks do nothing; subclasses can override either one.
 */
public class NoOpDialogListener implements DialogListener {
    @Override
    public void onNextDialog(Class<? extends DialogBase> cls) {
    }

    @Override
    public void onDismiss() {
    }
}
