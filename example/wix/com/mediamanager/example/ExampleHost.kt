package wix.com.mediamanager.example

import org.junit.Test
import java.io.File

/**
 * The example: starts the host and runs the script named by -Dscript, one step a line
 * (see README). Not a test: surefire runs it only when asked by name.
 */
class ExampleHost : HostTest() {
    @Test
    fun run() {
        val host = Host(::println)
        host.out("server ${host.serverUrl}")
        File(System.getProperty("script") ?: error("give -Dscript=<file>")).forEachLine { host.run(it) }
        host.close()
    }
}
