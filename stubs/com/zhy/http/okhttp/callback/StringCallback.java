// Stand-in for okhttputils' StringCallback (com.zhy:okhttputils, not on Maven Central).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    /** The request failed, or the server answered with a non-2xx status. */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
