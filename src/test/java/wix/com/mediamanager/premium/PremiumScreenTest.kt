/*
 * Checks that the plan upgrade screen loads a page built from the businessId prop into its
 * WebView, keeps a spinner visible until the page finishes, and reports an error when the props
 * have no businessId.
 */
package wix.com.mediamanager.premium

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest

/** The plan upgrade screen (MediaManager.Premium): a web page for the business. */
class PremiumScreenTest : HostTest() {
    private val host = Host()

    @After
    fun close() = host.close()

    /**
     * This is a getter rather than a stored field, so each read finds the WebView of whichever
     * screen was opened last.
     */
    private val web get() = host.find("WebView") as WebView

    @Test
    fun theScreenLoadsTheBusinessPageBehindItsSpinnerUntilTheLoadEnds() {
        host.run("""{"open":"MediaManager.Premium","props":{"businessId":"site-1"}}""")
        val url = "https://premium.vendor.example/api/premiumStart?siteGuid=site-1"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        val spinner = host.find("ProgressBar") as ProgressBar
        assertEquals(View.VISIBLE, spinner.visibility)
        // Robolectric loads no real page, so the test calls the WebView client's onPageFinished
        // itself to end the load.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, spinner.visibility)
    }

    @Test
    fun propsWithoutABusinessIdFailButNoPropsLoadAnEmptyOne() {
        host.run("""{"open":"MediaManager.Premium","props":{"siteId":"site-1"}}""")
        // Props that are present but lack businessId end in a JSONException error line, while
        // props that are absent altogether give an empty siteGuid.
        assertEquals("error JSONException: No value for businessId", host.lines.last())
        host.run("""{"open":"MediaManager.Premium"}""")
        assertEquals("https://premium.vendor.example/api/premiumStart?siteGuid=", shadowOf(web).lastLoadedUrl)
    }
}
