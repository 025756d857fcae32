package app.api;

/**
 * A feature registered with a connected client under an API key.
 */
public final class FeatureRecord {
}
