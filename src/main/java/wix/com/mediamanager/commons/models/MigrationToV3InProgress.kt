package wix.com.mediamanager.commons.models

/**
 * Thrown while the business media is still being migrated, so loading is retried later.
 */
class MigrationToV3InProgress : RuntimeException("Media migration to v3 is in progress")
