package com.Renrivo.android.slitte.manager;

import android.content.Context;

import com.Renrivo.android.slitte.R;

/**
 * The app's settings, kept in its shared preferences; the defaults come from its values resources.
 */
public class SettingsManager {

    public static final String PREFERENCES = "settings";
    public static final String KEY_ENABLED_ADS = "enabled_ads";

    /**
     * Created eagerly; init must run before isEnabledAds can read a stored value.
     */
    private static SettingsManager INSTANCE = new SettingsManager();

    private Context context;

    public static SettingsManager getINSTANCE() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, so the static instance holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Off means the app shows no ads.
     */
    public boolean isEnabledAds() {
        // Before init, ads count as off; a stored value wins over the resource default.
        return context != null && context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED_ADS,
                context.getResources().getBoolean(R.bool.enabled_ads));
    }
}
