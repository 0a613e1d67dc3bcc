// Stand-in for the LinkedIn SDK's API answer: the response body, read as JSON (null if it isn't).
package com.linkedin.platform.listeners;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private final String data;

    public ApiResponse(String data) {
        this.data = data;
    }

    public JSONObject getResponseDataAsJson() {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }
}
