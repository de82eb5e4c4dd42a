package wix.com.mediamanager.example

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import mediaserver.MediaServer
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import wix.com.mediamanager.react_module.RNMediaManagerPackage
import java.io.File
import java.lang.reflect.Proxy

/**
 * The host's part: what a React Native app with react-native-navigation does for the package. It loads
 * RNMediaManagerPackage on a bridge stand-in, opens the registered screens in its activity, and runs script
 * steps (JSON, one per line), keeping each outcome as one line in [lines] and handing it to [print] (the
 * example prints; tests read [lines]).
 */
class Host(private val print: (String) -> Unit = {}) {
    val lines = mutableListOf<String>()
    val app = RuntimeEnvironment.getApplication() as ExampleApplication
    val server = MediaServer()
    val serverUrl: String = server.start()
    val activity: HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    val reactContext = ReactApplicationContext(app)
    private val rnPackage = RNMediaManagerPackage()
    val modules: List<NativeModule>
    val viewManagers: List<ViewManager<*, *>>
    val instanceManager: ReactInstanceManager
    private var lastRequestCode = 0
    /** The device's media store, installed by the first `media` step. */
    val deviceMedia by lazy { DeviceMedia.install() }
    /** The package's services as the system runs them (created once; binds get their binder). */
    val services = SystemServices(app)

    init {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> out("error ${e.javaClass.simpleName}: ${e.message}") }
        app.applicationInfo.nativeLibraryDir = app.cacheDir.path
        // External storage at a phone's path, so app folders read as there (.../emulated/0/Android/data/<package>)
        RuntimeEnvironment.getTempDirectory().createIfNotExists("storage").resolve("emulated/0")
            .also { ShadowEnvironment.setExternalStorageDirectory(it); ShadowEnvironment.setExternalStoragePublicDirectory(it) }
        // FileProvider keeps the roots it resolved in a static map, which an earlier test's storage would stay in
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        setOnline(true)
        installShareTarget(app)
        modules = rnPackage.createNativeModules(reactContext)
        reactContext.initializeWithInstance(bridge())
        instanceManager = app.reactNativeHost.reactInstanceManager
        // What RN does once its bridge is up
        ReactInstanceManager::class.java.getDeclaredField("mCurrentReactContext")
            .apply { isAccessible = true }.set(instanceManager, reactContext)
        viewManagers = rnPackage.createViewManagers(reactContext)
        modules.forEach { it.initialize() }
        reactContext.onHostResume(activity)
        idle(200)
    }

    fun out(line: String) {
        synchronized(lines) { lines += line }
        print(line)
    }

    /** The device's network as the system reports it (validated internet, or none). */
    fun setOnline(online: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
        // As the system does, registered callbacks hear of the change
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, caps) }
    }

    fun module(name: String) = modules.first { it.name == name }

    /** The initializeConfig step with the stub server's URLs ([config]); [testIDs], [images] and [strings] are JSON objects. */
    fun initializeConfig(testIDs: String = "{}", images: String = "{}", strings: String = "{}", config: Map<String, String> = server.config()) =
        run("""{"call":"RNMediaManager.initializeConfig","args":[{"config":${Json.write(config)},"testIDs":$testIDs,"images":$images,"localizedStrings":$strings}]}""")

    /** Runs one script step; `$SERVER` stands for the stub media server's address, `$STORAGE` for external storage. */
    fun run(step: String) {
        if (step.isBlank() || step.trimStart().startsWith("//")) return
        val json = JsonParser.parseString(step.replace("\$SERVER", serverUrl).replace("\$STORAGE", Environment.getExternalStorageDirectory().path)).asJsonObject
        try {
            when {
                json.has("call") -> call(json["call"].asString, json.getAsJsonArray("args")?.map { Json.toBridge(it) } ?: emptyList())
                json.has("constants") -> out("constants ${Json.write((module(json["constants"].asString) as BaseJavaModule).constants)}")
                json.has("open") -> open(json["open"].asString, json.getAsJsonObject("props"))
                json.has("view") -> view(json["view"].asString, json.getAsJsonObject("props"))
                json.has("click") -> find(json["click"].asString, json["position"]?.asInt, json["index"]?.asInt ?: 0).performClick()
                json.has("longClick") -> find(json["longClick"].asString, json["position"]?.asInt, json["index"]?.asInt ?: 0).performLongClick()
                json.has("result") -> activityResult(json["result"].asInt, json.getAsJsonObject("data"))
                json.has("permission") -> permission(json["permission"].asString == "grant")
                json.has("host") -> when (json["host"].asString) {
                    "resume" -> reactContext.onHostResume(activity)
                    "pause" -> reactContext.onHostPause()
                    else -> reactContext.onHostDestroy()
                }
                json.has("online") -> setOnline(json["online"].asBoolean)
                json.has("server") -> ServerSteps.run(server, json["server"].asString, json.getAsJsonArray("args"))
                json.has("scroll") -> find(json["scroll"].asString, json["position"]?.asInt)
                json.has("downloads") -> downloads(json["downloads"].asString)
                json.has("drag") -> drag(find(json["drag"].asString, json["position"]?.asInt), json["dx"]?.asFloat ?: 0f, json["dy"]?.asFloat ?: 0f)
                json.has("media") -> deviceMedia.add(json.getAsJsonArray("media"))
                json.has("idle") -> {}
                json.has("screenshot") -> screenshot(File(json["screenshot"].asString))
                else -> out("error unknown step $step")
            }
        } catch (e: Throwable) {
            val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
            out("error ${cause.javaClass.simpleName}: ${cause.message}")
        }
        idle(json["idle"]?.asLong ?: 300)
        reportStartedIntents()
    }

    /** Calls a module's @ReactMethod as the bridge would; a Promise parameter prints how it settles. */
    fun call(target: String, args: List<Any?>) {
        val module = module(target.substringBefore('.'))
        val name = target.substringAfter('.')
        val method = module.javaClass.methods.first { it.name == name && it.isAnnotationPresent(ReactMethod::class.java) }
        val values = method.parameterTypes.mapIndexed { i, type ->
            when {
                type == Promise::class.java -> promise(target)
                type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (args[i] as Double).toInt()
                else -> args.getOrNull(i)
            }
        }
        method.invoke(module, *values.toTypedArray())
    }

    fun promise(target: String): Promise = Proxy.newProxyInstance(
        Promise::class.java.classLoader, arrayOf(Promise::class.java)
    ) { _, m, a ->
        when (m.name) {
            "resolve" -> out("resolve $target ${Json.write(a[0])}")
            "reject" -> out("reject $target " + a.filter { it is String || it is Throwable }
                .joinToString(" ") { if (it is Throwable) "${it.javaClass.simpleName}: ${it.message}" else it.toString() })
            else -> if (m.declaringClass == Any::class.java) m.invoke(this, *(a ?: emptyArray())) else null
        }
    } as Promise

    /** Opens a screen through the creator the module registered with the navigation application. */
    fun open(screenId: String, props: JsonObject?) {
        val creator = app.externalComponents[screenId] ?: error("no screen $screenId")
        val view = creator.create(activity, instanceManager, props?.let { JSONObject(it.toString()) }).asView()
        activity.setContentView(view)
    }

    /** Creates a view manager's view and sets its props through its @ReactProp setters. */
    fun view(name: String, props: JsonObject?) {
        val manager = viewManagers.first { it.name == name }
        val create = ViewManager::class.java.getDeclaredMethod("createViewInstance", ThemedReactContext::class.java)
        create.isAccessible = true
        val view = create.invoke(manager, ThemedReactContext(reactContext, activity)) as View
        props?.entrySet()?.forEach { (key, value) ->
            val setter = manager.javaClass.methods.first { it.getAnnotation(ReactProp::class.java)?.name == key }
            setter.invoke(manager, view, Json.toBridge(value).let {
                if (setter.parameterTypes[1] == Int::class.javaPrimitiveType) (it as Double).toInt() else it
            })
        }
        activity.setContentView(view)
    }

    /**
     * A view by its test ID (the tag the code sets), its text, the image it shows ("@android:drawable/ic_menu_send"),
     * or else its class's simple name (the [index]-th shown one); in a list, the item at [position].
     */
    fun find(key: String, position: Int? = null, index: Int = 0): View {
        // A showing dialog is on top of the activity and takes the clicks
        val root = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView ?: activity.window.decorView
        val image = if (key.startsWith("@")) activity.getDrawable(app.resources.getIdentifier(key.drop(1), null, null))?.constantState else null
        val view = all(root).firstOrNull { it.tag == key } ?: all(root).firstOrNull { (it as? TextView)?.text?.toString() == key }
            ?: all(root).firstOrNull { image != null && it.isShown && (it as? ImageView)?.drawable?.constantState == image }
            ?: all(root).filter { it.isShown && it.javaClass.simpleName == key }.getOrNull(index) ?: error("no view $key")
        if (position == null) return view
        val list = (view as? RecyclerView) ?: all(view).filterIsInstance<RecyclerView>().first()
        list.scrollToPosition(position)
        idle(50)
        return list.findViewHolderForAdapterPosition(position)?.itemView ?: error("no item $position in $key")
    }

    fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /** Delivers the result of the last activity started for a result. */
    fun activityResult(resultCode: Int, data: JsonObject?) {
        val intent = data?.let { d ->
            Intent().apply {
                d["uri"]?.let { setData(Uri.parse(it.asString)) }
                d.getAsJsonArray("uris")?.map { Uri.parse(it.asString) }?.let { uris ->
                    clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
                }
            }
        }
        reactContext.onActivityResult(activity, lastRequestCode, resultCode, intent)
    }

    /** Answers the last permission request. */
    fun permission(grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission ?: error("no permission request")
        val perms = request.requestedPermissions
        if (grant) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The system's answer ends the pending request, so the activity takes the next one
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(activity, false)
        activity.onRequestPermissionsResult(request.requestCode, perms, IntArray(perms.size) { result })
    }

    fun screenshot(file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // A display draws frames: what starts on the first one (a cross-fade) has moved on by the next
        repeat(2) { if (it > 0) idle(300); root.draw(Canvas(bitmap)) }
        // A shown dialog's window is drawn over the activity's, centred
        ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.forEach { v ->
            Canvas(bitmap).apply { translate((root.width - v.width) / 2f, (root.height - v.height) / 2f) }.let { v.draw(it) }
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out("screenshot ${file.path}")
    }

    /** Runs the main looper for [ms] milliseconds, so background work can post its results. */
    fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            // The main looper's clock is Robolectric's: it moves on with the real time that passes here,
            // so delayed posts and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun reportStartedIntents() {
        while (true) {
            val forResult = shadowOf(activity).nextStartedActivityForResult ?: break
            lastRequestCode = forResult.requestCode
        }
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            out("intent ${intent.action} type=${intent.type} data=${intent.data} extras=${Json.write(intent.extras?.let { b -> b.keySet().associateWith { k -> b.get(k)?.let { (it as? Array<*>)?.contentToString() ?: it.toString() } } })}")
        }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            out("service ${intent.component?.className} action=${intent.action}")
            services.start(intent)
        }
    }

    fun close() {
        reactContext.onHostDestroy()
        server.stop()
    }

    private fun bridge(): CatalystInstance {
        val queues = ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault()) { e ->
            out("error ${e.javaClass.simpleName}: ${e.message}")
        }
        val emitter = Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        ) { _, m, a -> if (m.name == "emit") out("event ${a[0]} ${Json.write(a[1])}"); null }
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CatalystInstance::class.java)) { proxy, m, a ->
            when (m.name) {
                "getNativeModule" -> (a[0] as? Class<*>)?.let { c -> modules.firstOrNull { c.isInstance(it) } }
                    ?: modules.firstOrNull { it.name == a[0] }
                "hasNativeModule" -> modules.any { (a[0] as Class<*>).isInstance(it) }
                "getNativeModules" -> modules
                "getJSModule" -> emitter
                "getReactQueueConfiguration" -> queues
                "isDestroyed", "hasRunJSBundle" -> false
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === a[0]
                "toString" -> "CatalystInstance(example host)"
                else -> null
            }
        } as CatalystInstance
    }
}
