package app.json;

import com.badlogic.gdx.utils.Array;

/**
 * A JSON array as libGDX Json reads it; its items are values as JsonObject holds them.
 */
public class JsonArray extends Array<Object> {
}
