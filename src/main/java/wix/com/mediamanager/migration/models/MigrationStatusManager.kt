/*
 * Keeps a map from business id to MigrationStatus in memory, filled once at construction from
 * private shared preferences. Each save writes through to those preferences as the status JSON
 * from toString, so reads come from memory only.
 */
package wix.com.mediamanager.migration.models

import android.content.Context
import android.content.SharedPreferences

class MigrationStatusManager(context: Context) {
    private val sharedPreferences: SharedPreferences? = context.getSharedPreferences(BUSINESS_MIGRATION_STATUS_SHARED_PREF, Context.MODE_PRIVATE)

    private val businessIdMigrationStatus = LinkedHashMap<String, MigrationStatus>()

    init {
        initializeFromSharedPref()
    }

    fun isMigrated(businessId: String): Boolean {
        // A business id with no stored status counts as not migrated.
        return businessIdMigrationStatus[businessId]?.isMigrated() ?: false
    }

    fun saveMigrationStatusForBusinessId(businessId: String, migrationStatus: MigrationStatus) {
        businessIdMigrationStatus[businessId] = migrationStatus
        // The map is updated before the asynchronous apply, so isMigrated sees the new status at
        // once.
        updateLocalStorage(businessId, migrationStatus)
    }

    private fun updateLocalStorage(businessId: String, migrationStatus: MigrationStatus) {
        sharedPreferences?.
                edit()?.
                putString(businessId, migrationStatus.toString())?.
                apply()
    }

    private fun initializeFromSharedPref() {
        sharedPreferences?.all?.entries?.forEach {
            // Values that are not strings are skipped, while a null value is still passed to
            // newInstance.
            if (it.value == null || it.value is String) {
                businessIdMigrationStatus[it.key] = MigrationStatus.newInstance(it.value as String?)
            }
        }
    }

    companion object {
        private const val BUSINESS_MIGRATION_STATUS_SHARED_PREF = "business_migration_status"
    }
}
