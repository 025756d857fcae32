package app.chess;

/**
 * No order between onStart and onStop2 is fixed here.
 */
public interface ActionCallback {
    void onStart();

    int getCount();

    void setCount(int count);

    void onStop2();

    void setActive(boolean active);
}
