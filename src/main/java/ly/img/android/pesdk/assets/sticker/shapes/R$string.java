/*
 * Holds int ids of Android string resources for the shapes sticker set, with one category name and
 * one name per shape sticker, for use with resource lookups that show their text.
 */
package ly.img.android.pesdk.assets.sticker.shapes;

@SuppressWarnings("all")
public final class R$string {
  /**
   * 2131951901 sits between the emoticons category id 2131951900 and the first emoticon sticker id
   * 2131951902.
   */
  public static final int imgly_sticker_category_name_shapes = 2131951901;

  /**
   * The 20 sticker name ids rise by one from 2131951960 for arrow_02 to 2131951979 for spray_04,
   * in alphabetical field order. The numeric suffixes skip values, but the ids do not.
   */
  public static final int imgly_sticker_name_shapes_arrow_02 = 2131951960;

  public static final int imgly_sticker_name_shapes_arrow_03 = 2131951961;

  public static final int imgly_sticker_name_shapes_badge_01 = 2131951962;

  public static final int imgly_sticker_name_shapes_badge_04 = 2131951963;

  public static final int imgly_sticker_name_shapes_badge_06 = 2131951964;

  public static final int imgly_sticker_name_shapes_badge_08 = 2131951965;

  public static final int imgly_sticker_name_shapes_badge_11 = 2131951966;

  public static final int imgly_sticker_name_shapes_badge_12 = 2131951967;

  public static final int imgly_sticker_name_shapes_badge_13 = 2131951968;

  public static final int imgly_sticker_name_shapes_badge_15 = 2131951969;

  public static final int imgly_sticker_name_shapes_badge_18 = 2131951970;

  public static final int imgly_sticker_name_shapes_badge_19 = 2131951971;

  public static final int imgly_sticker_name_shapes_badge_20 = 2131951972;

  public static final int imgly_sticker_name_shapes_badge_28 = 2131951973;

  public static final int imgly_sticker_name_shapes_badge_32 = 2131951974;

  public static final int imgly_sticker_name_shapes_badge_35 = 2131951975;

  public static final int imgly_sticker_name_shapes_badge_36 = 2131951976;

  public static final int imgly_sticker_name_shapes_spray_01 = 2131951977;

  public static final int imgly_sticker_name_shapes_spray_03 = 2131951978;

  public static final int imgly_sticker_name_shapes_spray_04 = 2131951979;
}
