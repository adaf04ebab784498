package io.virtualapp.home.models;

import android.content.Context;

/**
 * A tile advertising another app; its icon comes from a URL and a tap opens its store link.
 */
public class GiftsDay extends AppData {
    private final String iconUrl;
    private final String googleUrl;

    public GiftsDay(Context context, String apkName, String iconUrl, String googleUrl) {
        this.name = apkName;
        this.iconUrl = iconUrl;
        this.googleUrl = googleUrl;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getGoogleUrl() {
        return googleUrl;
    }
}
