/*
 * Lets React Native JavaScript check and request Android runtime permissions, answering each call
 * through a promise. Each grant method first checks whether every permission in its set is held
 * and resolves true at once if so. Otherwise it asks through the grantPermissions context
 * extension, which resolves true on grant and rejects on denial. Check methods only resolve the
 * current boolean state and never prompt. Fixed camera and storage sets live in PermissionKeys,
 * and getConstants exports their numeric keys to JavaScript.
 */
package wix.com.mediamanager.commons.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule

import wix.com.mediamanager.commons.extensions.grantPermissions

@ReactModule(name = RNPermissionsModule.MODULE_NAME)
class RNPermissionsModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = MODULE_NAME

    object PermissionKeys {
        const val KEY_CAMERA = "CAMERA"
        const val KEY_STORAGE = "STORAGE"

        const val CAMERA = 1
        const val STORAGE = 2

        /**
         * Above API 28 only the read permission is asked; at 28 or below the write permission is
         * added, giving two entries.
         */
        internal val storagePermission =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            else
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        /**
         * The camera set includes the storage set, so camera access needs two or three permissions
         * depending on the API level.
         */
        internal val cameraPermissions = arrayOf(
            Manifest.permission.CAMERA,
            *storagePermission
        )

        internal val cameraPermissionsVideo = arrayOf(
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * Exposed to JavaScript as module constants, here CAMERA = 1 and STORAGE = 2.
     */
    override fun getConstants(): Map<String, Any> = LinkedHashMap<String, Any>().apply {
        this[PermissionKeys.KEY_CAMERA] = PermissionKeys.CAMERA
        this[PermissionKeys.KEY_STORAGE] = PermissionKeys.STORAGE
    }

    private fun grantListOfPermissions(listPermissions: Array<out String>, promise: Promise) {
        if (isPermissionsGranted(listPermissions, reactApplicationContext)) {
            promise.resolve(true)
        } else {
            requestListOfPermissions(listPermissions, promise)
        }
    }

    /**
     * The onDenied callback rejects the promise with a message naming the full requested list. It
     * also runs when there is no current activity to ask from.
     */
    private fun requestListOfPermissions(listPermissions: Array<out String>, promise: Promise) {
        reactApplicationContext.grantPermissions(
            listPermissions,
            onPermissionsReceived = { promise.resolve(true) },
            onDenied = {
                promise.reject(RuntimeException("some of the requested permissions is not granted ${listPermissions.contentToString()}"))
            }
        )
    }

    @ReactMethod
    fun grantPermissions(listPermissions: ReadableArray?, promise: Promise?) {
        // A null array becomes an empty one, which the all-granted check treats as granted, so the
        // promise resolves true without asking. A non-string element fails the cast and throws.
        val listOfString = listPermissions?.toArrayList()
            ?.map { it as String }
            ?.toTypedArray()
            .orEmpty()
        // Without a promise nothing is checked or requested.
        promise?.apply { grantListOfPermissions(listOfString, this) }
    }

    @ReactMethod
    fun grantCameraPermissions(promise: Promise?) {
        promise?.also { grantListOfPermissions(PermissionKeys.cameraPermissions, it) }
    }

    @ReactMethod
    fun checkCameraPermissions(promise: Promise?) {
        promise?.resolve(isPermissionsGranted(PermissionKeys.cameraPermissions, reactApplicationContext))
    }

    @ReactMethod
    fun grantMediaPermissions(promise: Promise?) {
        promise?.also { grantListOfPermissions(PermissionKeys.storagePermission, it) }
    }

    @ReactMethod
    fun checkMediaPermissions(promise: Promise?) {
        promise?.resolve(isPermissionsGranted(PermissionKeys.storagePermission, reactApplicationContext))
    }

    companion object {
        const val MODULE_NAME = "RNPermissionsModule"

        /**
         * Below API 23 permissions are granted at install, so the result is true. The fold needs
         * every permission granted; once one fails, && skips the remaining checkSelfPermission
         * calls, and an empty array gives true.
         */
        fun isPermissionsGranted(perms: Array<out String>, context: Context): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) perms.fold(true) { acc, permission ->
            acc && (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
        } else true
    }
}
