// Stand-in for Once (jonathanfinerty.once, not on Maven Central): remembers when tagged actions were last done.
package jonathanfinerty.once;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class Once {
    // Tag -> time (ms since epoch) it was last marked done.
    private static SharedPreferences doneTimes;

    public static void initialise(Context context) {
        doneTimes = context.getSharedPreferences("once_done_times", Context.MODE_PRIVATE);
    }

    public static boolean beenDone(String tag) {
        return doneTimes.contains(tag);
    }

    /** Whether the tag was marked done within the last amount of time. */
    public static boolean beenDone(TimeUnit timeUnit, long amount, String tag) {
        return doneTimes.contains(tag)
                && System.currentTimeMillis() - doneTimes.getLong(tag, 0) <= timeUnit.toMillis(amount);
    }

    public static void markDone(String tag) {
        doneTimes.edit().putLong(tag, System.currentTimeMillis()).apply();
    }
}
