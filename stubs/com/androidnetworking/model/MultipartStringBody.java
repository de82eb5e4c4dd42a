// Stand-in for Fast Android Networking's com.androidnetworking.model.MultipartStringBody (not
// served): a text part of a multipart request.
package com.androidnetworking.model;

public class MultipartStringBody {

    public final String value;
    public final String contentType;

    public MultipartStringBody(String value, String contentType) {
        this.value = value;
        this.contentType = contentType;
    }
}
