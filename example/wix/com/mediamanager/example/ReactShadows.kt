package wix.com.mediamanager.example

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactBridge
import com.facebook.react.bridge.ReadableNativeArray
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * RN's maps and arrays are native (libreactnativejni, an Android build); the host stands in with the
 * Java-only ones, as RN's own tests do.
 */
@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        @JvmStatic
        @Implementation
        fun createMap(): WritableMap = BridgeMap()

        @JvmStatic
        @Implementation
        fun createArray(): WritableArray = JavaOnlyArray()
    }
}

/** Loading a class whose signatures name NativeMap/NativeArray runs this; the bridge is not native here. */
@Implements(ReactBridge::class)
class ShadowReactBridge {
    companion object {
        @JvmStatic
        @Implementation
        fun staticInit() {
        }
    }
}

/**
 * A native map (Arguments.makeNativeMap) keeps its entries in C++; its shadow keeps them, and ReadableNativeMap's
 * own code reads them back through the imports the C++ side answers.
 */
@Implements(ReadableNativeMap::class)
open class ShadowReadableNativeMap {
    val entries = LinkedHashMap<String, Any?>()

    @Implementation
    protected fun importKeys(): Array<String> = entries.keys.toTypedArray()

    @Implementation
    protected fun importValues(): Array<Any?> = entries.values.toTypedArray()

    @Implementation
    protected fun importTypes(): Array<Any?> = entries.values.map {
        when (it) {
            null -> ReadableType.Null
            is Boolean -> ReadableType.Boolean
            is Number -> ReadableType.Number
            is String -> ReadableType.String
            is ReadableNativeMap -> ReadableType.Map
            else -> ReadableType.Array
        }
    }.toTypedArray()
}

@Implements(WritableNativeMap::class)
class ShadowWritableNativeMap : ShadowReadableNativeMap() {
    @Implementation
    fun putBoolean(key: String, value: Boolean) { entries[key] = value }

    @Implementation
    fun putDouble(key: String, value: Double) { entries[key] = value }

    @Implementation
    fun putInt(key: String, value: Int) { entries[key] = value.toDouble() }

    @Implementation
    fun putNull(key: String) { entries[key] = null }

    @Implementation
    fun putString(key: String, value: String?) { entries[key] = value }

    @Implementation
    protected fun putNativeMap(key: String, value: ReadableNativeMap?) { entries[key] = value }

    @Implementation
    protected fun putNativeArray(key: String, value: ReadableNativeArray?) { entries[key] = value }
}

/** A map as the bridge hands it over: RN 0.71 prints a native map as `{ NativeMap: <json> }`. */
class BridgeMap : JavaOnlyMap() {
    override fun toString(): String = "{ NativeMap: ${Json.write(this)} }"
}
