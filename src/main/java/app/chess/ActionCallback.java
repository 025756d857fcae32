package app.chess;

/**
 * No order between showRating and showInterstitial is fixed here.
 */
public interface ActionCallback {
    void showRating();

    int getOrientation();

    void setOrientation(int orientation);

    void showInterstitial();

    void showBanner(boolean show);
}
