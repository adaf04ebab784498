/*
 * Reads and writes the app's settings in one private SharedPreferences file named "prefs", reached
 * through the application instance. put picks the SharedPreferences type from the runtime class of
 * the value, and get picks the reader from the runtime class of the default. A key must therefore
 * be read with a default of the same type it was written with. Any other type is written through
 * Java serialisation as Base64 text and read back the same way.
 */
package app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import io.virtualapp.App;

/**
 * The app's one key-value store, over SharedPreferences. get returns the default's type;
 * values of other types (such as lists) are kept as serialised objects.
 */
public class Prefs {

    /**
     * Relies on App.onCreate having set the static application instance; before that, getApp
     * returns null.
     */
    private static SharedPreferences prefs() {
        return App.getApp().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        SharedPreferences sp = prefs();
        // A missing key returns def before any type check, so def may be null here without harm.
        if (!sp.contains(key)) {
            return def;
        }
        if (def instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, 0));
        } else if (def instanceof Long) {
            return (T) Long.valueOf(sp.getLong(key, 0L));
        } else if (def instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, false));
        } else if (def instanceof String) {
            return (T) sp.getString(key, (String) def);
        }
        // Any default that is not Integer, Long, Boolean or String, null included, means the
        // stored value is a serialised object.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                Base64.decode(sp.getString(key, ""), Base64.DEFAULT)))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A stream or class error while reading gives back the default instead of throwing.
            return def;
        }
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            } catch (IOException e) {
                // Serialisation failure, such as a value that is not Serializable, is rethrown
                // with the key as the message, and nothing is written.
                throw new IllegalArgumentException(key, e);
            }
            editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        }
        // apply saves in the background, but the in-memory map is updated at once, so a get right
        // after sees the new value.
        editor.apply();
    }

    public static String getString(String key, String def) {
        return get(key, def);
    }

    /**
     * def is autoboxed to Boolean, so get takes its boolean branch, and the result is unboxed on
     * return.
     */
    public static boolean getBoolean(String key, boolean def) {
        return get(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }
}
