/*
 * Holds one migration status record read from and written to JSON with snake_case keys. toString
 * gives that same JSON, and isMigrated is true only when migrationStatus equals "ready".
 */
package wix.com.mediamanager.migration.models

import com.google.gson.annotations.SerializedName
import wix.com.mediamanager.commons.WixGsonParser

data class MigrationStatus(
        @SerializedName("has_media")
        val hasMedia: Boolean,
        @SerializedName("has_site_media")
        val hasSiteMedia: Boolean,
        @SerializedName("manager_status")
        val managerStatus: String,
        @SerializedName("migration_status")
        val migrationStatus: String,
        @SerializedName("migration_version")
        val migrationVersion: String
) {
    /**
     * The no-arg defaults set hasSiteMedia to true and all strings empty, so such an instance
     * reports not migrated.
     */
    constructor() : this(false, true, "", "", "")

    fun isMigrated() = migrationStatus == "ready"

    override fun toString(): String {
        return WixGsonParser.gson.toJson(this)
    }

    companion object {
        fun newInstance(jsonString: String?): MigrationStatus =
                WixGsonParser.gson.fromJson(jsonString, MigrationStatus::class.java)
    }
}
