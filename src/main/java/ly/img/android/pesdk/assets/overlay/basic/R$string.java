/*
 * Holds one Android string resource id for this overlay assets package.
 */
package ly.img.android.pesdk.assets.overlay.basic;

@SuppressWarnings("all")
public final class R$string {
  public static final int pesdk_overlay_asset_none = 2131952236;
}
