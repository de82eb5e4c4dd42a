// Stand-in for Fast Android Networking's com.androidnetworking.common.Priority (not served).
package com.androidnetworking.common;

public enum Priority {
    IMMEDIATE
}
