package wix.com.mediamanager.example

import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Robolectric as the Android host: the example application, RN's shadows, a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = ExampleApplication::class,
    shadows = [ShadowArguments::class, ShadowReactBridge::class, ShadowReadableNativeMap::class, ShadowWritableNativeMap::class],
    qualifiers = "w360dp-h640dp-hdpi"
)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class HostTest
