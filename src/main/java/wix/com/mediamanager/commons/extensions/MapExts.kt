/*
 * Converts Kotlin maps and lists into React Native bridge maps and arrays for sending to
 * JavaScript. toWritableMap and toWritableArray call each other, so nested lists of maps become
 * nested bridge structures of any depth.
 */
package wix.com.mediamanager.commons.extensions

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

fun Map<String, Any?>.toWritableMap(): WritableMap {
    val jsMap = Arguments.createMap()
    for (key in keys) {
        val value = get(key)
        // Null values and types not listed here are silently dropped. Float and Double become
        // strings rather than numbers. Long becomes a double, which loses precision above 2^53.
        when (value) {
            is Int -> jsMap.putInt(key, value)
            is Float -> jsMap.putString(key, value.toString())
            is Double -> jsMap.putString(key, value.toString())
            is Long -> jsMap.putDouble(key, value.toDouble())
            is Boolean -> jsMap.putBoolean(key, value)
            is String -> jsMap.putString(key, value)
            is WritableArray -> jsMap.putArray(key, value)
            is WritableMap -> jsMap.putMap(key, value)
            is List<*> -> jsMap.putArray(
                key,
                (value as List<Map<String, Any>>).toWritableArray()
            )
        }
    }
    return jsMap
}

/**
 * Every element is pushed as its toString() text, whatever its type.
 */
fun List<Any>.toReactStringArray(): WritableArray {
    val jsArray = Arguments.createArray()
    forEach { element ->
        jsArray.pushString(element.toString())
    }
    return jsArray
}

/**
 * Each element becomes its own bridge map, so nested maps and lists inside elements follow the
 * same type rules as toWritableMap.
 */
fun <T : Map<String, Any?>> List<T>.toWritableArray(): WritableArray {
    val jsArray = Arguments.createArray()
    forEach { element ->
        jsArray.pushMap(element.toWritableMap())
    }
    return jsArray
}
