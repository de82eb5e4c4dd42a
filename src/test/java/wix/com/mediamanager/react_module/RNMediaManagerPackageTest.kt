/*
 * Checks, in a single host, the names and order of the three native modules and three view
 * managers the package registers.
 */
package wix.com.mediamanager.react_module

import org.junit.Assert.assertEquals
import org.junit.Test
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest

class RNMediaManagerPackageTest : HostTest() {
    @Test
    fun `the package creates its three native modules and three view managers`() {
        val host = Host()
        assertEquals(listOf("RNMediaManager", "RNPermissionsModule", "RNMediaManagerV2"), host.modules.map { it.name })
        assertEquals(listOf("UploadItemView", "RNUploadItemView", "RNViewfinderView"), host.viewManagers.map { it.name })
        host.close()
    }
}
