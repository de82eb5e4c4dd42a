// Stand-in for Fast Android Networking's com.androidnetworking.utils.Utils (not served).
package com.androidnetworking.utils;

import java.net.URLConnection;

public final class Utils {

    private Utils() {
    }

    /** The MIME type for the file name's extension, or application/octet-stream when unknown. */
    public static String getMimeType(String path) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(path);
        return type != null ? type : "application/octet-stream";
    }
}
