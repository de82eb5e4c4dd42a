// Stand-in for Fast Android Networking's com.androidnetworking.interfaces.StringRequestListener
// (not served). Called on the main thread with the body of a 2xx answer, or with the error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
