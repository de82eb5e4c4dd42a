// Stand-in for Fast Android Networking's com.androidnetworking.common.RequestBuilder (not served):
// what the request builders have in common.
package com.androidnetworking.common;

public interface RequestBuilder {
    RequestBuilder addQueryParameter(String key, String value);
}
