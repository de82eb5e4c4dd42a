/*
 * A function object that passes a notification retry click on to the module.
 */
package wix.com.mediamanager.react_module

internal class RetryClickedAction(private val receiver: RNMediaManagerModule) : () -> Unit {
    override fun invoke() {
        receiver.handleRetryClickedFromNotification()
    }
}
