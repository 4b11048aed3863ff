/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (the JPush SDK is not served here).
 * There is no push service: the registration id is made on the phone and kept in its
 * preferences, and alias and tags are kept there too.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_stand_in";

    public static void init(Context context) {
        getRegistrationID(context);
    }

    public static void onResume(Activity activity) {
    }

    /**
     * This phone's id, made on first use.
     */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        prefs(context).edit()
                .putString("alias", alias)
                .putStringSet("tags", tags == null ? new HashSet<String>() : new HashSet<String>(tags))
                .apply();
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
