/*
 * Reads a JSON object from libGDX's JsonValue tree into an insertion-ordered map, turning each
 * child into a plain Java value by its type, recursively for objects and arrays. get returns
 * members as stored, and getTyped returns one only when it is an instance of the requested type.
 * write sends each member back through Json.writeValue, and toString shows the map.
 */
package app.json;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.OrderedMap;

/**
 * A JSON object as libGDX Json reads it: each member a String, Double, Long, Boolean, null,
 * JsonObject or JsonArray.
 */
public class JsonObject implements Json.Serializable {
    private final OrderedMap<String, Object> members = new OrderedMap<>();

    public Object get(String name) {
        return members.get(name);
    }

    /** The member when it is of that type, else null. */
    public <T> T getTyped(String name, Class<T> type) {
        Object value = members.get(name);
        // No conversion happens. Example: a member read as Long, asked for with Integer.class,
        // gives null, while Number.class would return it.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    @Override
    public void read(Json json, JsonValue data) {
        for (JsonValue child = data.child; child != null; child = child.next) {
            // A repeated name keeps the last value, at the position where the name first appeared.
            members.put(child.name, valueOf(child));
        }
    }

    static Object valueOf(JsonValue value) {
        switch (value.type()) {
            case object:
                JsonObject object = new JsonObject();
                // Reading needs no Json instance, so null is passed.
                object.read(null, value);
                return object;
            case array:
                JsonArray array = new JsonArray();
                for (JsonValue child = value.child; child != null; child = child.next) {
                    array.add(valueOf(child));
                }
                return array;
            case stringValue:
                return value.asString();
            case doubleValue:
                return value.asDouble();
            case longValue:
                return value.asLong();
            case booleanValue:
                return value.asBoolean();
            // A null value, and any type not listed, maps to null, which get also returns for a
            // missing member.
            default:
                return null;
        }
    }

    @Override
    public void write(Json json) {
        for (OrderedMap.Entry<String, Object> member : members) {
            json.writeValue(member.key, member.value);
        }
    }

    @Override
    public String toString() {
        return members.toString();
    }
}
