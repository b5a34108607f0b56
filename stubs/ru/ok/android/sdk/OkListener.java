// Stand-in for the Odnoklassniki (OK) sign-in SDK: a request's listener (a: success, c: error or cancel).
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {
    void a(JSONObject response);

    void c(String error);
}
