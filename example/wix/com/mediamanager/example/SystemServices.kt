package wix.com.mediamanager.example

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The system's part for the services the manifest declares: each is created once, a client that binds
 * gets its binder, and each intent that starts it reaches its onStartCommand.
 */
class SystemServices(private val app: Application) {
    private val controllers = mutableMapOf<String, ServiceController<out Service>>()
    private var startId = 0
    private var last: Intent? = null

    init {
        // As on a device, unbinding does not report the service as disconnected (only its death would)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services?.forEach { info ->
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildService(Class.forName(info.name) as Class<out Service>).create()
            controllers[info.name] = controller
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, info.name), controller.get().onBind(Intent()))
        }
    }

    /**
     * Called with each intent Robolectric records for a service. It records a bind too, under the very intent
     * the start just before it used (startForegroundService then bindService), so that one is no second start.
     */
    fun start(intent: Intent) {
        if (intent === last) return
        last = intent
        controllers[intent.component?.className]?.withIntent(intent)?.startCommand(0, ++startId)
    }
}
