package app.chess;

/**
 * No order between showRating and onStop2 is fixed here.
 */
public interface ActionCallback {
    void showRating();

    int getCount();

    void setCount(int count);

    void onStop2();

    void setActive(boolean active);
}
