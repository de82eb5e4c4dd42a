package wix.com.mediamanager.commons

import com.google.gson.Gson

/**
 * The one Gson instance shared by the parsers and toString() of the models.
 */
object WixGsonParser {
    val gson: Gson = Gson()
}
