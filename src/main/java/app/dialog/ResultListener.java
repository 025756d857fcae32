package app.dialog;

/**
 * Actions a ResultDialog forwards after closing; ResultDialog.onVideo passes true.
 */
public interface ResultListener {
    void onNext();

    void onReplay();

    void onMenu();

    void onVideo(boolean fromDialog);
}
