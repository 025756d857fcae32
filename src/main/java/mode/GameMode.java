package mode;

/**
 * The game's A/B variants, kept in GameSettings.abTestVariant.
 */
public class GameMode {
    /** The variant with the course button on the menu; the default. */
    public static final int COURSE = 1;
}
