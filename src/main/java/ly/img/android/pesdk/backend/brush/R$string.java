/*
 * Holds one Android string resource id for the brush package.
 */
package ly.img.android.pesdk.backend.brush;

@SuppressWarnings("all")
public final class R$string {
  public static final int pesdk_brush_text_bufferOverflowWarning = 2131952083;
}
