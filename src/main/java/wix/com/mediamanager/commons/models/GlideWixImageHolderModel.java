package wix.com.mediamanager.commons.models;

/**
 * A model with an image to load through Glide.
 */
public interface GlideWixImageHolderModel {
    WixImage getWixImage();
}
