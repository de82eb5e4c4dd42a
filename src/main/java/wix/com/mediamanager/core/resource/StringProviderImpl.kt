/*
 * Supplies the texts for the limit-reached popup by fetching keyed strings from WixStrings. The
 * three description methods turn the limit into a substitution map through a shared extension and
 * hand it to getFormated.
 */
package wix.com.mediamanager.core.resource

import wix.com.mediamanager.react_module.WixStrings

class StringProviderImpl : StringProvider {

    override fun getUserLimitReachedTitlePopup(): String {
        return WixStrings.get("VideoLimitIsReachedTitleStringId")
    }

    override fun getUserLimitReachedSingleVideoDescriptionPopup(limit: Int): String {
        // For a limit of 3, the map passed here holds the single entry "{{limit}}" to "3".
        return WixStrings.getFormated("VideoLimitIsReachedSingleMessageStringId", limit.toLimitStringParamsMap())
    }

    override fun getUserLimitReachedMultiVideoDescriptionPopup(limit: Int): String {
        return WixStrings.getFormated("VideoLimitIsReachedMultipleMessageStringId", limit.toLimitStringParamsMap())
    }

    override fun getUserLimitReachedMemberDescriptionPopup(limit: Int): String {
        return WixStrings.getFormated("VideoLimitIsReachedMemberMessageStringId", limit.toLimitStringParamsMap())
    }

    override fun getUpgrade(): String {
        return WixStrings.get("LimitIsReachedActionPositiveStringId")
    }

    override fun getNotNow(): String {
        return WixStrings.get("LimitIsReachedActionNegativeStringId")
    }

    override fun getGotIt(): String {
        return WixStrings.get("LimitIsReachedActionOkStringId")
    }

    private companion object {

        /**
         * Puts the Int's decimal text under the literal placeholder key {{limit}}. For example, 25
         * yields a one-entry map from {{limit}} to "25".
         */
        private fun Int.toLimitStringParamsMap(): Map<String, String> {
            return mapOf("{{limit}}" to toString())
        }

    }
}
