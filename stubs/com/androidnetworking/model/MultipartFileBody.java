// Stand-in for Fast Android Networking's com.androidnetworking.model.MultipartFileBody (not
// served): a file part of a multipart request.
package com.androidnetworking.model;

import java.io.File;

public class MultipartFileBody {

    public final File file;
    public final String contentType;

    public MultipartFileBody(File file, String contentType) {
        this.file = file;
        this.contentType = contentType;
    }
}
