/*
 * Converts between Gson trees and React Native bridge values for the test host. toBridge turns
 * parsed script JSON into BridgeMap and JavaOnlyArray structures, while write flattens bridge and
 * Kotlin collections through plain into sorted maps and lists before Gson prints them.
 */
package wix.com.mediamanager.example

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.TreeMap

/** JSON on the host's side of the bridge: script values become bridge maps, native values print as JSON. */
object Json {
    /**
     * Null entries are printed rather than dropped, and characters such as < or = are left
     * unescaped.
     */
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    fun write(value: Any?): String = gson.toJson(plain(value))

    /**
     * Maps become TreeMaps, so keys print sorted whatever order they were put in: {b:1,a:2} writes
     * as {"a":2,"b":1}.
     */
    fun plain(value: Any?): Any? = when (value) {
        is ReadableMap -> TreeMap<String, Any?>().also { out ->
            val keys = value.keySetIterator()
            while (keys.hasNextKey()) {
                val key = keys.nextKey()
                out[key] = plain(value.toHashMap()[key])
            }
        }
        is ReadableArray -> value.toArrayList().map { plain(it) }
        is Map<*, *> -> value.entries.associateTo(TreeMap()) { it.key.toString() to plain(it.value) }
        is Collection<*> -> value.map { plain(it) }
        is Array<*> -> value.map { plain(it) }
        else -> value
    }

    /**
     * Every number becomes a Double, so 70 comes back as 70.0; the when branches below cover each
     * type this returns.
     */
    fun toBridge(json: JsonElement?): Any? = when {
        json == null || json.isJsonNull -> null
        json is JsonObject -> BridgeMap().also { map ->
            json.entrySet().forEach { (k, v) ->
                when (val x = toBridge(v)) {
                    // A JSON null becomes an explicit null entry, not a missing key.
                    null -> map.putNull(k)
                    is BridgeMap -> map.putMap(k, x)
                    is WritableArray -> map.putArray(k, x)
                    is String -> map.putString(k, x)
                    is Boolean -> map.putBoolean(k, x)
                    is Double -> map.putDouble(k, x)
                }
            }
        }
        json is JsonArray -> JavaOnlyArray().also { array ->
            json.forEach { v ->
                when (val x = toBridge(v)) {
                    null -> array.pushNull()
                    is BridgeMap -> array.pushMap(x)
                    is WritableArray -> array.pushArray(x)
                    is String -> array.pushString(x)
                    is Boolean -> array.pushBoolean(x)
                    is Double -> array.pushDouble(x)
                }
            }
        }
        // Booleans and numbers are checked first; any other primitive, including a quoted "7", is
        // kept as a string.
        json.asJsonPrimitive.isBoolean -> json.asBoolean
        json.asJsonPrimitive.isNumber -> json.asDouble
        else -> json.asString
    }
}
