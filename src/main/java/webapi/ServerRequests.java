/*
 * Sends the app's HTTP calls to its backend through OkHttpUtils. Each method builds a GET or form
 * POST, tags it with the caller's tag and executes it with a StringCallback that receives the
 * response text. Every request URL passes through url(), so a single system property can redirect
 * all of them, and cancelRequests drops the pending calls that carry a given tag.
 */
package webapi;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

public class ServerRequests {
    /**
     * Every request URL is built from this prefix, and url() relies on each of them starting with
     * it.
     */
    private static final String BASE_URL = "https://www.appserver.example/";
    private static final String OLD_VERSION_APK_URL = BASE_URL + "cloneapp/app/oldVersionApk/";
    private static final String FEEDBACK_URL = BASE_URL + "cloneapp/app/userFeedback";
    private static final String AD_LIST_URL
            = BASE_URL + "app/appadvert/appAdList/";
    private static final String AD_LIST_QUERY_URL
            = BASE_URL + "system/app/appadvert/appAdList?";

    private static final String LOCAL_OLD_VERSION_APK_URL= "http://192.168.0.111:8080/spcp/cloneapp/app/oldVersionApk/";

    private static final  String PAYSSION_DETAIL_URL = "https://www.payssion.com/api/v1/payment/getDetail";
    private static final String PAYSSION_SANDBOX_DETAIL_URL = "http://sandbox.payssion.com/api/v1/payment/getDetail";



    // The system property server.url, read on each request, points the requests at another server.
    private static String url(String url) {
        // For example, with server.url set to a host written as H/, FEEDBACK_URL becomes
        // H/cloneapp/app/userFeedback. The property replaces BASE_URL exactly as written, so it
        // needs its own trailing slash, and only URLs that begin with BASE_URL come out right.
        return System.getProperty("server.url", BASE_URL) + url.substring(BASE_URL.length());
    }

    // The feedback, with its contact and device info, goes in the form body, not in the URL.
    public static void postFeedback(String callerTag, Map<String, String> feedbackMap, StringCallback callback) {
        // Each form field is looked up by its key in feedbackMap, and the tag lets cancelRequests
        // abort this post.
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(url(FEEDBACK_URL))
                .addParams("feedbackType", feedbackMap.get("feedbackType"))
                .addParams("feedbackAppVersion", feedbackMap.get("feedbackAppVersion"))
                .addParams("feedbackAppPackageName", feedbackMap.get("feedbackAppPackageName"))
                .addParams("feedbackContent", feedbackMap.get("feedbackContent"))
                .addParams("feedbackContact",  feedbackMap.get("feedbackContact"))
                .addParams("feedbackDeviceInfo",  feedbackMap.get("feedbackDeviceInfo"))
                .tag(callerTag);


        RequestCall request = builder.build();
        request.execute(callback);
    }



    public static void getAdList(String callerTag, String packageName, String applicationId, StringCallback callback) {
        GetBuilder builder = OkHttpUtils.get().url(url(AD_LIST_QUERY_URL))
                .addParams("applicationId", "all")
                .addParams("channel", "Google_dualspace")
                .addParams("type", "3")
                .tag(callerTag);

        RequestCall request = builder.build();
        request.execute(callback);
    }

    public static void queryUpdates(String callTag, StringCallback callback) {

    }



    /**
     * The package name travels as a query parameter on a GET to the old-version endpoint.
     */
    public static void getOldVersionApk(String callerTag, String packageName, StringCallback callback) {

        GetBuilder builder = OkHttpUtils
                .get()
                .url(url(OLD_VERSION_APK_URL))
                .addParams("packageName", packageName)
               .tag(callerTag);

        RequestCall request = builder.build();
        request.execute(callback);

    }
    /**
     * Fetches the ad list for one app: the package name is sent as applicationId together with the
     * caller's channel, unlike the fixed query in getAdList.
     */
    public static void getAdListForApp(String callerTag, String packageName, String appChannel, StringCallback callback) {
        GetBuilder builder = OkHttpUtils
                .get()
                .url(url(AD_LIST_URL))
                .addParams("applicationId", packageName)
                .addParams("channel", appChannel)
                .tag(callerTag);

        RequestCall request = builder.build();
        request.execute(callback);
    }

    /**
     * Cancels every pending request built with this tag, so callers pass the same tag they gave to
     * the request methods.
     */
    public static void cancelRequests(String tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }
}
