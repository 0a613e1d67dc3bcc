// Stand-in for the LinkedIn SDK's profile API: any request is answered, later on the main thread,
// with the profile of the member signed in through LISessionManager, or an error if none is.
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

public class APIHelper {
    private static APIHelper instance;

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null)
            instance = new APIHelper();
        return instance;
    }

    public void getRequest(Context context, final String url, final ApiListener apiListener) {
        final String profile = LISessionManager.getInstance(context).profile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile == null)
                    apiListener.onApiError(new LIApiError("Not signed in to LinkedIn: " + url));
                else
                    apiListener.onApiSuccess(new ApiResponse(profile));
            }
        });
    }
}
