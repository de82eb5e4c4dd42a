/*
 * Lists CameraView attribute ids, with index constants into that array, as used when reading
 * styled attributes.
 */
package ly.img.android.pesdk.backend.camera;

@SuppressWarnings("all")
public final class R$styleable {
  /**
   * Index 28 reads 2130969354, and header's index 29 reads 2130969369, the last of 30 entries.
   */
  public static final int CameraView_footer = 28;

  public static final int CameraView_header = 29;

  public static final int[] CameraView = new int[] { 2130968974, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969354, 2130969369 };
}
