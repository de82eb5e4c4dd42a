package wix.com.mediamanager.example

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactBridge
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

/** A map as the bridge hands it over: RN 0.71 prints a native map as `{ NativeMap: <json> }`. */
class BridgeMap : JavaOnlyMap() {
    override fun toString(): String = "{ NativeMap: ${Json.write(this)} }"
}
