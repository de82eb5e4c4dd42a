// Stand-in for Fast Android Networking's com.androidnetworking.interfaces.UploadProgressListener
// (not served). Called on the main thread; totalBytes is -1 when the body's length is unknown.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
