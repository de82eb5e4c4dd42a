// Stand-in for Fast Android Networking's com.androidnetworking.error.ANError (not served): a failed
// request, either with the exception that stopped it (getCause) or with the server's non-2xx answer.
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {

    private int errorCode = 0;

    public ANError(Throwable throwable) {
        super(throwable);
    }

    public ANError(Response response) {
        super("HTTP " + response.code() + " " + response.message());
        this.errorCode = response.code();
    }

    /** The HTTP status code; 0 when no answer came from the server. */
    public int getErrorCode() {
        return errorCode;
    }
}
