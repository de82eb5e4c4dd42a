/*
 * Maps names to int ids of Android string resources for the emoticon sticker set, with one id for
 * the category and one per sticker. Callers pass an id to a resource lookup to get its text in the
 * current locale. The fields are compile-time constants, so code that reads them may have the
 * values inlined. Each id must stay unique across the other resource classes shown here.
 */
package ly.img.android.pesdk.assets.sticker.emoticons;

/**
 * The annotation silences every compiler warning for this class and leaves the values unchanged.
 */
@SuppressWarnings("all")
public final class R$string {
  /**
   * The category id 2131951900 is followed by 2131951901, which the shapes class uses for its own
   * category, so the sticker names here start at 2131951902.
   */
  public static final int imgly_sticker_category_name_emoticons = 2131951900;

  /**
   * Sticker name ids follow the alphabetical order of the field names and rise by one each time:
   * alien is 2131951902, angel 2131951903, and so on to wrestler at 2131951959, giving 58
   * stickers.
   */
  public static final int imgly_sticker_name_emoticons_alien = 2131951902;

  public static final int imgly_sticker_name_emoticons_angel = 2131951903;

  public static final int imgly_sticker_name_emoticons_angry = 2131951904;

  public static final int imgly_sticker_name_emoticons_anxious = 2131951905;

  public static final int imgly_sticker_name_emoticons_asleep = 2131951906;

  public static final int imgly_sticker_name_emoticons_attention = 2131951907;

  public static final int imgly_sticker_name_emoticons_baby_chicken = 2131951908;

  public static final int imgly_sticker_name_emoticons_batman = 2131951909;

  public static final int imgly_sticker_name_emoticons_beer = 2131951910;

  public static final int imgly_sticker_name_emoticons_blush = 2131951911;

  public static final int imgly_sticker_name_emoticons_boxer = 2131951912;

  public static final int imgly_sticker_name_emoticons_business = 2131951913;

  public static final int imgly_sticker_name_emoticons_chicken = 2131951914;

  public static final int imgly_sticker_name_emoticons_cool = 2131951915;

  public static final int imgly_sticker_name_emoticons_cry = 2131951916;

  /**
   * Each field is public static final, so any class can read it but none can reassign it.
   */
  public static final int imgly_sticker_name_emoticons_deceased = 2131951917;

  public static final int imgly_sticker_name_emoticons_devil = 2131951918;

  public static final int imgly_sticker_name_emoticons_duckface = 2131951919;

  public static final int imgly_sticker_name_emoticons_furious = 2131951920;

  public static final int imgly_sticker_name_emoticons_grin = 2131951921;

  public static final int imgly_sticker_name_emoticons_guitar = 2131951922;

  public static final int imgly_sticker_name_emoticons_harry_potter = 2131951923;

  public static final int imgly_sticker_name_emoticons_hippie = 2131951924;

  public static final int imgly_sticker_name_emoticons_hitman = 2131951925;

  public static final int imgly_sticker_name_emoticons_humourous = 2131951926;

  public static final int imgly_sticker_name_emoticons_idea = 2131951927;

  public static final int imgly_sticker_name_emoticons_impatient = 2131951928;

  public static final int imgly_sticker_name_emoticons_kiss = 2131951929;

  public static final int imgly_sticker_name_emoticons_kisses = 2131951930;

  public static final int imgly_sticker_name_emoticons_laugh = 2131951931;

  public static final int imgly_sticker_name_emoticons_loud_cry = 2131951932;

  public static final int imgly_sticker_name_emoticons_loving = 2131951933;

  public static final int imgly_sticker_name_emoticons_masked = 2131951934;

  public static final int imgly_sticker_name_emoticons_music = 2131951935;

  public static final int imgly_sticker_name_emoticons_nerd = 2131951936;

  public static final int imgly_sticker_name_emoticons_ninja = 2131951937;

  /**
   * Multi-word names use underscores, as in not_speaking_to_you, and the id still follows the same
   * one-step sequence, here 2131951938.
   */
  public static final int imgly_sticker_name_emoticons_not_speaking_to_you = 2131951938;

  public static final int imgly_sticker_name_emoticons_pig = 2131951939;

  public static final int imgly_sticker_name_emoticons_pumpkin = 2131951940;

  public static final int imgly_sticker_name_emoticons_question = 2131951941;

  public static final int imgly_sticker_name_emoticons_rabbit = 2131951942;

  public static final int imgly_sticker_name_emoticons_sad = 2131951943;

  public static final int imgly_sticker_name_emoticons_sick = 2131951944;

  public static final int imgly_sticker_name_emoticons_skateboard = 2131951945;

  public static final int imgly_sticker_name_emoticons_skull = 2131951946;

  public static final int imgly_sticker_name_emoticons_sleepy = 2131951947;

  public static final int imgly_sticker_name_emoticons_smile = 2131951948;

  public static final int imgly_sticker_name_emoticons_smoking = 2131951949;

  public static final int imgly_sticker_name_emoticons_sobbing = 2131951950;

  public static final int imgly_sticker_name_emoticons_star = 2131951951;

  public static final int imgly_sticker_name_emoticons_steaming_furious = 2131951952;

  public static final int imgly_sticker_name_emoticons_sunbathing = 2131951953;

  public static final int imgly_sticker_name_emoticons_tired = 2131951954;

  public static final int imgly_sticker_name_emoticons_tongue_out_wink = 2131951955;

  public static final int imgly_sticker_name_emoticons_wave = 2131951956;

  public static final int imgly_sticker_name_emoticons_wide_grin = 2131951957;

  public static final int imgly_sticker_name_emoticons_wink = 2131951958;

  /**
   * The last id, 2131951959, is followed directly by the first shapes sticker id, 2131951960, so
   * the two sets form one unbroken run.
   */
  public static final int imgly_sticker_name_emoticons_wrestler = 2131951959;
}
