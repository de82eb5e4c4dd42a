package wix.com.mediamanager.commons.permissions

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest

class PermissionsTest : HostTest() {
    private val host = Host()
    private val asked = "intent android.content.pm.action.REQUEST_PERMISSIONS"

    @After
    fun close() = host.close()

    private fun call(name: String, args: String = "") = host.run("""{"call":"RNPermissionsModule.$name","args":[$args]}""")

    @Test
    fun `camera permissions are checked, asked for and granted`() {
        call("checkCameraPermissions")
        call("grantCameraPermissions")
        assertTrue(host.lines.last().startsWith(asked) && "[android.permission.CAMERA, android.permission.READ_EXTERNAL_STORAGE]" in host.lines.last())
        host.run("""{"permission":"grant"}""")
        call("checkCameraPermissions")
        assertEquals(
            listOf("resolve RNPermissionsModule.checkCameraPermissions false", "resolve RNPermissionsModule.grantCameraPermissions true",
                "resolve RNPermissionsModule.checkCameraPermissions true"), host.lines.filter { !it.startsWith(asked) })
    }

    @Test
    fun `a denial rejects naming the list, and the next request asks again`() {
        call("grantPermissions", """["android.permission.CAMERA"]""")
        host.run("""{"permission":"deny"}""")
        call("grantMediaPermissions")
        host.run("""{"permission":"grant"}""")
        call("checkMediaPermissions")
        assertEquals(listOf(
            "reject RNPermissionsModule.grantPermissions RuntimeException: some of the requested permissions is not granted [android.permission.CAMERA]",
            "resolve RNPermissionsModule.grantMediaPermissions true", "resolve RNPermissionsModule.checkMediaPermissions true"
        ), host.lines.filter { !it.startsWith(asked) })
        assertEquals(2, host.lines.count { it.startsWith(asked) })
    }

    @Test
    fun `held permissions and an empty list resolve true without asking`() {
        call("grantPermissions", "[]")
        call("grantMediaPermissions")
        host.run("""{"permission":"grant"}""")
        call("grantPermissions", """["android.permission.READ_EXTERNAL_STORAGE"]""")
        call("grantMediaPermissions")
        assertEquals(1, host.lines.count { it.startsWith(asked) })
        assertEquals(listOf("grantPermissions true", "grantMediaPermissions true", "grantPermissions true", "grantMediaPermissions true"),
            host.lines.filter { !it.startsWith(asked) }.map { it.removePrefix("resolve RNPermissionsModule.") })
    }
}
