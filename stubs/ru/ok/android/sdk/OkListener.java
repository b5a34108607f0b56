// Stand-in for the Odnoklassniki (OK) sign-in SDK: a request's listener.
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {
    void onSuccess(JSONObject response);

    /** An error or a cancel. */
    void onError(String error);
}
