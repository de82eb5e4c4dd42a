package wix.com.mediamanager.util.network;

import com.androidnetworking.error.ANError;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import kotlin.ranges.IntRange;

import okhttp3.internal.http2.ConnectionShutdownException;

public final class NetworkUtilKt {
    public static final boolean isNoInternetConnectionError(Throwable $this$isNoInternetConnectionError) {
        // ANError wraps the underlying network exception
        if ($this$isNoInternetConnectionError instanceof ANError) {
            // Recurses on the cause; a null cause fails every instanceof check below, so the
            // result is false.
            return isNoInternetConnectionError(((ANError) $this$isNoInternetConnectionError).getCause());
        }
        // Timeouts, HTTP/2 shutdowns, TLS handshake failures and unresolved hosts count as no
        // connection.
        if (($this$isNoInternetConnectionError instanceof SocketTimeoutException ? true : $this$isNoInternetConnectionError instanceof ConnectionShutdownException ? true : $this$isNoInternetConnectionError instanceof SSLHandshakeException ? true : $this$isNoInternetConnectionError instanceof UnknownHostException)) {
            return true;
        }
        return false;
    }

    public static final boolean isServerError(ANError $this$isServerError) {
        // True only for codes 300–399, 401 or exactly 500; other 4xx/5xx codes and a null error
        // give false.
        if (!($this$isServerError != null && new IntRange(300, 399).contains($this$isServerError.getErrorCode())) && ($this$isServerError == null || $this$isServerError.getErrorCode() != 401)) {
            if ($this$isServerError == null || $this$isServerError.getErrorCode() != 500) {
                return false;
            }
        }
        return true;
    }
}
