/*
 * Parses the server's ad-list JSON into a list of Data entries, one per element of the "data"
 * array, each holding a name, an icon URL and a store URL.
 */
package io.virtualapp.home.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad-list answer of the app server: {"code":..,"msg":..,"data":[{apkName, iconUrl, googleUrl}]}.
 */
public class AdListBean {
    private final List<Data> data = new ArrayList<>();

    public static AdListBean fromJson(String json) throws JSONException {
        AdListBean bean = new AdListBean();
        // Throws JSONException when the text is not a JSON object or has no "data" array; "code"
        // and "msg" are not read.
        JSONArray array = new JSONObject(json).getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // A missing apkName becomes the empty string, while a missing iconUrl or googleUrl
            // becomes null.
            bean.data.add(new Data(item.optString("apkName"), item.optString("iconUrl", null), item.optString("googleUrl", null)));
        }
        return bean;
    }

    public List<Data> getData() {
        // The bean's own list, not a copy: changes made through it show in the bean.
        return data;
    }

    public static class Data {
        private final String apkName;
        private final String iconUrl;
        private final String googleUrl;

        public Data(String apkName, String iconUrl, String googleUrl) {
            this.apkName = apkName;
            this.iconUrl = iconUrl;
            this.googleUrl = googleUrl;
        }

        public String getApkName() {
            return apkName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getGoogleUrl() {
            return googleUrl;
        }
    }
}
