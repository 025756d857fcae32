package app.dialog;

/**
 * Empty DialogListener; subclasses override only the callbacks they need.
 */
public class NoOpDialogListener implements DialogListener {
    @Override // app.dialog.DialogListener
    public void onNextDialog(Class<? extends DialogBase> cls) {
    }

    @Override // app.dialog.DialogListener
    public void onDismiss() {
    }
}
