/*
 * Fills the constants maps handed to JS. Each key object writes into the caller's map, so several
 * objects can share one map, and a later write to a name overwrites an earlier one. The lists map
 * each name to itself, so JS uses the same string that native code looks up.
 */
package wix.com.mediamanager.react_module

/**
 * The string keys the native screens read from localizedStrings, exported to JS under their own
 * names.
 */
object StringsIdKeys {
    /**
     * Each entry becomes a key equal to its value. A name missing here isn't exported, though
     * WixStrings still falls back to the key itself.
     */
    private val keys = listOf(
        "AddMediaStringId", "AlbumDescriptionPhotoPluralStringId", "AlbumDescriptionPhotoStringId",
        "AlbumDescriptionVideoPluralStringId", "AlbumDescriptionVideoStringId", "AllMediaStringId", "CancelStringId",
        "ChooseFromDeviceStringId", "DiscardChangesStringId", "DownloadingMediaTitleStringId",
        "EditImageActionMenuStringId", "EditStringId", "ErrorRefreshMsgStringId", "KeepEditingStringId",
        "LimitIsReachedActionNegativeStringId", "LimitIsReachedActionOkStringId", "LimitIsReachedActionPositiveStringId",
        "MediaMultiSelectionInfoStringId", "MigrationSubtitleStringId", "MigrationTitleStringId",
        "NumProcessedFilesStringId", "OpenSettingsButtonStringId", "PreviewNotAvailableForThisTypeStringId",
        "ProcessingMediaStringId", "RefreshStringId", "SavingStringId", "SelectVideoQualityFirstTimePromptStringId",
        "SelectVideoQualityNameHighStringId", "SelectVideoQualityNameLowStringId", "SelectVideoQualityNameMediumStringId",
        "SelectVideoQualityNameOriginalStringId", "SelectVideoQualityPreviewButtonStringId",
        "ShareDownloadPermissionDialogMsgAndroidStringId", "ShareDownloadPermissionDialogTitleAndroidStringId",
        "SomethingWentWrongStringId", "TakePhotoOrVideoStringId", "UploadToMediaManagerStringId",
        "UploadingMediaFilesAndroidStringId", "VideoLimitIsReachedMemberMessageStringId",
        "VideoLimitIsReachedMultipleMessageStringId", "VideoLimitIsReachedSingleMessageStringId",
        "VideoLimitIsReachedTitleStringId", "WixMediaAndroidStringId"
    )

    /**
     * Adding a name to keys is all it takes to export it.
     */
    fun putKeysInMap(map: MutableMap<String, Any>) = keys.forEach { map[it] = it }
}

/**
 * The test id keys the native screens read from testIDs.
 */
object TestIdKeys {
    /**
     * These names are looked up in WixTestIds, which gives null for any name that JS didn't set.
     */
    private val keys = listOf(
        "AddMediaButtonTestId", "AlbumsListTestId", "AllPhotosAlbumTestId", "ChooseFromPhoneTestId",
        "PhotosListTestId", "PreviewItemRawFilenameTestId", "PreviewItemRawInfoTestId",
        "SelectVideoQualityButtonTestId", "SelectVideoQualityTipTestId", "TakeAPhotoOrVideoTestId",
        "UploadPreviewEditTestId", "UploadPreviewTestId", "WixMediaMigrationStateTestId", "WixMediaTestId"
    )

    fun putKeysInMap(map: MutableMap<String, Any>) = keys.forEach { map[it] = it }
}

/**
 * The image keys the native screens read from images.
 */
object ImagesIdKeys {
    /**
     * Same pattern as the other key lists: each name maps to itself.
     */
    private val keys = listOf(
        "CancelImageId", "ChooseFromPhoneImageId", "DiscardChangedImageId", "EditImageId", "KeepEditingImageId",
        "OfflineImageId", "RetryImageId", "TakeAPhotoOrVideoImageId", "UploadPreviewRawFileImageId"
    )

    fun putKeysInMap(map: MutableMap<String, Any>) = keys.forEach { map[it] = it }
}

/**
 * The ids the native screens are registered under with the navigation.
 */
object NavigationComponentIDs {
    /**
     * Unlike the lists, these names map to namespaced ids; for example, "WixCamera" maps to
     * "MediaManager.WixCamera".
     */
    private val ids = mapOf(
        "MediaPicker" to "MediaManager.MediaPicker",
        "MediaPickerItemPicker" to "MediaManager.MediaPicker.ItemPicker",
        "SelectionPreview" to "MediaManager.SelectionPreview",
        "WixCamera" to "MediaManager.WixCamera",
        "WixMedia" to "MediaManager.WixMedia",
        "WixMediaPreview" to "MediaManager.WixMediaPreview",
        "Premium" to "MediaManager.Premium"
    )

    /**
     * putAll overwrites any entry of the same name already in map.
     */
    fun putKeysInMap(map: MutableMap<String, Any>) = map.putAll(ids)
}
