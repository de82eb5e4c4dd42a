/*
 * Holds int ids of Android string resources for the basic frame assets, which are passed to
 * resource lookups to get localized text.
 */
package ly.img.android.pesdk.assets.frame.basic;

@SuppressWarnings("all")
public final class R$string {
  public static final int pesdk_frame_asset_artDecor = 2131952221;

  public static final int pesdk_frame_asset_blackPassepartout = 2131952222;

  public static final int pesdk_frame_asset_dia = 2131952223;

  public static final int pesdk_frame_asset_woodPassepartout = 2131952224;

  public static final int pesdk_frame_button_none = 2131952226;
}
