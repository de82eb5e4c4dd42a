package wix.com.mediamanager.core.resource;

/**
 * The texts of the video limit dialog.
 */
public interface StringProvider {
    String getUserLimitReachedTitlePopup();

    String getUserLimitReachedSingleVideoDescriptionPopup(int limit);

    String getUserLimitReachedMultiVideoDescriptionPopup(int limit);

    String getUserLimitReachedMemberDescriptionPopup(int limit);

    String getUpgrade();

    String getNotNow();

    String getGotIt();
}
