/*
 * Sorts network failures from the Android Networking library into two groups. One check unwraps an
 * ANError and matches its cause against four connectivity exceptions. The other treats the HTTP
 * codes 300–399, 401 and 500 as server errors.
 */
package wix.com.mediamanager.util.network;

import com.androidnetworking.error.ANError;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import kotlin.ranges.IntRange;

import okhttp3.internal.http2.ConnectionShutdownException;

public final class NetworkUtil {
    public static final boolean isNoInternetConnectionError(Throwable error) {
        // ANError wraps the underlying network exception
        if (error instanceof ANError) {
            // Recurses on the cause, and a null cause fails every instanceof check, so the result
            // is false.
            return isNoInternetConnectionError(((ANError) error).getCause());
        }
        if (error instanceof SocketTimeoutException || error instanceof ConnectionShutdownException || error instanceof SSLHandshakeException || error instanceof UnknownHostException) {
            return true;
        }
        return false;
    }

    public static final boolean isServerError(ANError error) {
        // IntRange is inclusive, so 300 and 399 both count. For example, 302 returns true, while
        // 404 falls through to the 500 check and returns false. A null error returns false.
        if (!(error != null && new IntRange(300, 399).contains(error.getErrorCode())) && (error == null || error.getErrorCode() != 401)) {
            if (error == null || error.getErrorCode() != 500) {
                return false;
            }
        }
        return true;
    }
}
