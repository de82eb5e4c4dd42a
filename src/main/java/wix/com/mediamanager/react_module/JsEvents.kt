package wix.com.mediamanager.react_module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

/**
 * Gets the events JS passes to the module through passJsEvent.
 */
interface JsEventObserver {
    fun onHandleJsEvent(params: ReadableMap, promise: Promise)
}

/**
 * Also gets the media the JS camera captured, through cameraMediaReady.
 */
interface JsEventMediaReady : JsEventObserver {
    fun onCapturedMediaReady(params: ReadableMap, promise: Promise)
}

interface JsEventPublisher {
    fun subscribeJsEventsObserver(jsEventObserver: JsEventObserver)
    fun unsubscribeJsEventsObserver(jsEventObserver: JsEventObserver)
}

/**
 * Sends a named event with its body to JS.
 */
interface MediaManagerReactEventEmitter {
    fun sendEvent(eventName: String, params: WritableMap)
}

interface MediaManagerEventEmitter {
    fun sendEvent(eventName: String, params: Map<String, Any?>)
}
