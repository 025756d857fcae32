package app.internal;

/**
 * Settings a service client is built with; this tree's clients need none.
 */
public final class ClientSettings {
}
