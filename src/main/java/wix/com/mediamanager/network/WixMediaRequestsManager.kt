/*
 * Runs the media backend calls for a business: it fetches and caches a per-business site token,
 * lists folders and files, reads quota and migration status, and uploads files as multipart
 * requests. Most read calls go through makeRequestSync, which ensures a site token with
 * obtainSiteToken, appends it as a query parameter, builds the request and hands it to
 * executeRequest. executeRequest checks connectivity, runs the request synchronously and passes
 * the raw body string to a caller-supplied parse function. Uploads first get an upload URL, then
 * attach tokens, folder and file, and run with the task as listener. The siteToken map in
 * wixMediaConfig is shared state, and migrationStatusManager must be assigned before the migration
 * check is used.
 */
package wix.com.mediamanager.network

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.ANResponse
import com.androidnetworking.common.Priority
import com.androidnetworking.common.RequestBuilder
import org.json.JSONObject
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.WixGsonParser
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.migration.models.MigrationStatus
import wix.com.mediamanager.migration.models.MigrationStatusManager
import wix.com.mediamanager.model.QuotaResponse
import wix.com.mediamanager.network.exceptions.BadSiteTokenInV3Exception
import wix.com.mediamanager.network.exceptions.MediaQuotaNotCalculatedYetException
import wix.com.mediamanager.network.exceptions.WixNoNetConnection
import wix.com.mediamanager.network.util.WixMultiPartBuilder
import wix.com.mediamanager.upload.models.UploadUrlToken
import wix.com.mediamanager.upload.models.UploadUrlTokenSitless
import wix.com.mediamanager.upload.models.WixMediaUploadTask
import wix.com.mediamanager.util.Logger
import wix.com.mediamanager.util.SemaphoreWorker
import wix.com.mediamanager.util.param.checkAreParamsNullOnlyOrNotNullOnly
import wix.com.mediamanager.wixmedia.models.FoldersResponseObj
import wix.com.mediamanager.wixmedia.models.RemoteFolderAlbum
import wix.com.mediamanager.wixmedia.models.remotefile.FilesResponseObj
import wix.com.mediamanager.wixmedia.models.remotefile.RemoteMediaFile

/**
 * Members are open so they can be overridden; context is used here only to read content URIs for
 * raw-file uploads.
 */
open class WixMediaRequestsManager constructor(private val context: Context,
                                               private val wixNetwork: Network,
                                               private val wixMediaConfig: WixMediaConfig = WixMediaConfig.DEFAULT_BACKEND_CONFIG,
                                               private val biManager: BiManager) {
  companion object {
    private const val KEY_BUSS_ID = "businessId"
    const val KEY_SITE_TOKEN = "site_token"
    const val KEY_UPLOAD_TOKEN = "upload_token"
    const val KEY_NAME_SPACE = "ns"
    const val KEY_FILE_NAME = "file_name"
    const val KEY_MEDIA_TYPE = "media_type"
    const val KEY_SITELESS_DIRECTORY = "directory"
    const val KEY_ACL = "acl"
    const val KEY_FILE = "file"
    const val KEY_UPLOAD_TOKEN_SITELESS = "uploadToken"
    /**
     * Every siteless upload sends this fixed value as its directory field.
     */
    const val SITELESS_PERSONAL_FOLDER = "/PersonalUploads"
    const val KEY_MEDIA_TOKEN = "mediaToken"
    const val TOKEN_ROUTE = "token"
    const val KEY_CURSOR = "cursor"
    const val KEY_PAGE_SIZE = "page_size"
    const val KEY_PARENT_FOLDER_ID = "parent_folder_id"
    const val KEY_ORDER = "order"
    /**
     * getFoldersList omits the parent folder parameter when given this id.
     */
    const val ROOT_FOLDER_ID = "media-root"
    const val GET_OBTAIN_UPLOAD_URL_FOR_FILE = "site/media/files/upload/url"
    const val GET_FILES = "site/media/files/list"
    const val GET_RECENT_FILES = "site/media/files/recent"
    const val GET_FOLDERS = "site/media/folders/list"
    const val GET_MEDIA_LIMITS_QUOTA = "media/quota/info"
    const val GET_MIGRATION_INFO = "go/site/media/manager/info"
    /**
     * Used by getFiles and getRecentFiles when no page size is passed.
     */
    const val DEFAULT_PAGE_SIZE = 64

    /**
     * Only an exact match of the backend migration status string counts as migrated.
     */
    const val VAL_READY = "ready"
  }

  /**
   * grantUploadSiteToken passes the business id as the doOnce key around its token fetch.
   */
  private val semaphoreWorker = SemaphoreWorker()

  /**
   * Read without a guard in checkAndSaveMigrationStatusForBusinessId, so it must be assigned
   * before that call.
   */
  lateinit var migrationStatusManager: MigrationStatusManager

  /**
   * The default is read from mediaOptions at call time. The network check runs before the cache
   * check, so even a call with a cached token throws WixNoNetConnection when offline. An empty
   * cached value counts as missing and triggers a fetch.
   */
  open fun obtainSiteToken(businessId: String = mediaOptions.businessId) {
    requireNetwork()
    if (!TextUtils.isEmpty(wixMediaConfig.siteToken[businessId])) {
      log("siteToken already exists " + wixMediaConfig.siteToken.keys)
      return
    }

    // A blank id cannot be sent as businessId, so the call fails here instead of making a request.
    if (businessId.isEmpty()) {
      throw BadSiteTokenInV3Exception(wixMediaConfig)
    }

    val url = wixMediaConfig.appStateMediaAPIBaseURL + "/" + TOKEN_ROUTE
    val request = wixNetwork.get(url)
        .addQueryParameter(KEY_BUSS_ID, businessId)
        .setPriority(Priority.IMMEDIATE).build()
    Logger.log("obtainSiteToken() --------------------------")
    Logger.log("------- url: $url")
    Logger.log("------- request: $request")
    Logger.log("------- businessId: $businessId")

    log("fetching site token from backend")
    // Any exception from the synchronous call is printed and rethrown unchanged.
    val response: ANResponse<*> = try {
      request.executeForJSONObject()
    } catch (e: Exception) {
      e.printStackTrace()
      throw e
    }
    if (response.isSuccess) {
      val jsonObject = response.result as? JSONObject
      // If the result is not a JSONObject, an empty string is stored, and the next call fetches
      // again. org.json's getString throws when mediaToken is absent.
      wixMediaConfig.siteToken[businessId] = jsonObject?.getString(KEY_MEDIA_TOKEN) ?: ""
      log("siteToken obtained " + wixMediaConfig.siteToken.keys)
    } else {
      log("siteToken cannot be obtained")
      log("siteToken response - $response")
      log("siteToken response - ${response.okHttpResponse}")
      // An OkHttp body can be read only once, so this log consumes it.
      log("siteToken response - ${response.okHttpResponse?.body?.string()}")
      throw response.error
    }
  }

  /**
   * A call with only a task resolves to this overload, because Kotlin prefers the candidate that
   * needs no default arguments. For site uploads, the token comes from makeRequestSync inside
   * obtainUploadFileUrl. This overload always fetches a fresh URL and sends
   * task.mediaThumbedItem.asFile().
   */
  open fun uploadMediaFile(task: WixMediaUploadTask) {
    // For site uploads the second value is an empty string; only siteless uploads use it.
    val (uploadUrl, uploadToken) = obtainUploadFileUrl(task)

    val builder: WixMultiPartBuilder = wixNetwork.uploadRequest(uploadUrl)
    if (!task.siteless) {
      builder.addMultipartParameter(KEY_SITE_TOKEN, wixMediaConfig.siteToken[mediaOptions.businessId])
    } else {
      builder.addMultipartParameter(KEY_SITELESS_DIRECTORY, SITELESS_PERSONAL_FOLDER)
      builder.addMultipartParameter(KEY_UPLOAD_TOKEN_SITELESS, uploadToken)
    }
    if (task.nameSpace != null) {
      builder.addMultipartParameter(KEY_NAME_SPACE, task.nameSpace)
    }
    // The item's own folder id takes precedence over the task's parentFileId.
    if (task.mediaThumbedItem.folderId == null) {
      builder.addMultipartParameter(KEY_PARENT_FOLDER_ID, task.parentFileId)
    } else {
      builder.addMultipartParameter(KEY_PARENT_FOLDER_ID, task.mediaThumbedItem.folderId)
    }
    builder.setTag(task.uploadId)
        .addMultipartFile(KEY_FILE, task.mediaThumbedItem.asFile())
    val uploadRequest: ANRequest<*> = builder.build()
    uploadRequest.setUploadProgressListener(task)
    logRequest(builder, uploadRequest)

    // getAsString is AndroidNetworking's asynchronous form, so this returns before the upload
    // finishes. The task receives progress and the result, and the tag set above lets cancelUpload
    // find the request.
    uploadRequest.getAsString(task)
  }

  /**
   * Unlike the one-argument overload, this one can reuse a URL and token the task already carries.
   * It ensures the site token up front for site uploads.
   */
  open fun uploadMediaFile(task: WixMediaUploadTask, businessId: String = mediaOptions.businessId) {
    checkAreParamsNullOnlyOrNotNullOnly("invalid params",
        task.uploadToken, task.uploadUrl)
    grantUploadSiteToken(businessId, task.siteless)

    // The param check passes for a pair of blank strings, and a blank URL also leads to a fresh
    // fetch. A non-blank URL is trusted together with its token.
    val (uploadUrl, uploadToken) = if (task.uploadUrl.isNullOrBlank())
      obtainUploadFileUrl(task, businessId) else
        task.uploadUrl!! to task.uploadToken!!

    val builder: WixMultiPartBuilder = wixNetwork.uploadRequest(uploadUrl)
    if (!task.siteless) {
      builder.addMultipartParameter(KEY_SITE_TOKEN, wixMediaConfig.siteToken[businessId])
    } else {
      builder.addMultipartParameter(KEY_SITELESS_DIRECTORY, SITELESS_PERSONAL_FOLDER)
      builder.addMultipartParameter(KEY_UPLOAD_TOKEN_SITELESS, uploadToken)
    }
    if (task.nameSpace != null) {
      builder.addMultipartParameter(KEY_NAME_SPACE, task.nameSpace)
    }
    if (task.mediaThumbedItem.folderId == null) {
      builder.addMultipartParameter(KEY_PARENT_FOLDER_ID, task.parentFileId)
    } else {
      builder.addMultipartParameter(KEY_PARENT_FOLDER_ID, task.mediaThumbedItem.folderId)
    }
    // A raw file is streamed from its content URI through context under task.fileName. Otherwise
    // the prepared fileForUploading is sent.
    if (task.mediaThumbedItem.selectedAsRawFile) {
      builder.addMultiPartRequestContentUri(
          KEY_FILE, task.fileName, Uri.parse(task.mediaThumbedItem.uri), context
      )
    } else {
      builder.addMultipartFile(KEY_FILE, task.mediaThumbedItem.fileForUploading)
    }
    builder.setTag(task.uploadId)
    val uploadRequest: ANRequest<*> = builder.build()
    uploadRequest.setUploadProgressListener(task)
    logRequest(builder, uploadRequest)

    uploadRequest.getAsString(task)
  }

  /**
   * Obtains the site token once per business id for non-siteless uploads
   * when none is cached yet.
   */
  private fun grantUploadSiteToken(businessId: String,
                                   siteless: Boolean) {
    // An absent or empty entry, as a change of business id leaves it, leads to a fetch here.
    if (!siteless && TextUtils.isEmpty(wixMediaConfig.siteToken[businessId])) {
      // obtainSiteToken rechecks the cache itself, so if the token is already stored by the time
      // it runs, it returns early.
      semaphoreWorker.doOnce(businessId) {
        obtainSiteToken(businessId)
      }
    }
  }

  private fun logRequest(builder: ANRequest.MultiPartBuilder<*>,
                         uploadRequest: ANRequest<*>?) {
    Logger.log("=================================================", false,
        "UploadRequest")
    Logger.log("builder: $builder", false, "UploadRequest")
    Logger.log("uploadRequest: $uploadRequest", false, "UploadRequest")
  }

  /**
   * The id matches the tag that both upload overloads set on their request.
   */
  open fun cancelUpload(uploadId: Long) {
    wixNetwork.cancelRequest(uploadId)
  }

  fun release() {
    wixNetwork.release()
  }

  /**
   * A null body yields an empty list. Each album's albumName is copied from folderName and its
   * thumbs are cleared and rebuilt. A new ArrayList is returned.
   */
  open fun parseFoldersResponse(jsonString: String?): List<RemoteFolderAlbum> {
    if (jsonString == null) return emptyList()
    val obj = WixGsonParser.gson
        .fromJson(jsonString, FoldersResponseObj::class.java)

    for (album in obj.folders) {
      album.albumName = album.folderName
      album.clearAllThumbs()
      album.getMediaThumbsList()
    }
    return ArrayList(obj.folders)
  }

  /**
   * Starts from getWixMediaRequest, so it always asks for pictures and videos. The cursor is added
   * only when non-empty, so null and "" both request the first page. The site token is appended
   * later by makeRequestSync.
   */
  protected open fun getFilesRequest(parentFolderId: String,
                                     cursor: String? = null,
                                     pageSize: Int = DEFAULT_PAGE_SIZE): ANRequest.GetRequestBuilder<*> {
    val filesRequest = getWixMediaRequest(GET_FILES)
    if (!TextUtils.isEmpty(cursor)) {
      filesRequest.addQueryParameter(KEY_CURSOR, cursor)
    }
    filesRequest.addQueryParameter(KEY_PARENT_FOLDER_ID, parentFolderId)
    filesRequest.addQueryParameter(KEY_PAGE_SIZE, pageSize.toString())
    filesRequest.addQueryParameter(KEY_ORDER, "-date")
    return filesRequest
  }

  fun getFiles(parentFolderId: String, cursor: String? = null): FilesResponseObj {
    val filesRequest = getFilesRequest(parentFolderId, cursor)
    return makeRequestSync(filesRequest, parseData = this::parseFilesResponse)
  }

  /**
   * Goes through makeRequestSync with the default business id from mediaOptions.
   */
  fun getFoldersList(parentFolderId: String): List<RemoteFolderAlbum> {
    val foldersListRequest = getWixMediaRequest(GET_FOLDERS)
    if (parentFolderId != ROOT_FOLDER_ID) {
      foldersListRequest.addQueryParameter(KEY_PARENT_FOLDER_ID, parentFolderId)
    }
    return makeRequestSync(foldersListRequest, parseData = this::parseFoldersResponse)
  }

  open fun parseFilesResponse(jsonString: String?): FilesResponseObj {
    return WixGsonParser.gson
        .fromJson(jsonString, FilesResponseObj::class.java)
  }

  /**
   * Uses wixNetwork.getRequest directly rather than getWixMediaRequest, so the caller's mediaType
   * replaces the picture,video filter.
   */
  fun getRecentFiles(cursor: String, mediaType: String, pageSize: Int = DEFAULT_PAGE_SIZE): Pair<List<RemoteMediaFile>, String> {
    val recentFilesRequest = wixNetwork.getRequest(GET_RECENT_FILES)
    recentFilesRequest.addQueryParameter(KEY_MEDIA_TYPE, mediaType)
    if (!TextUtils.isEmpty(cursor)) {
      recentFilesRequest.addQueryParameter(KEY_CURSOR, cursor)
    }
    recentFilesRequest.addQueryParameter(KEY_PAGE_SIZE, pageSize.toString())
    recentFilesRequest.addQueryParameter(KEY_ORDER, "-date")
    // Typed nullable, so a null parse result falls back to an empty list and an empty cursor.
    // Passing that empty cursor back requests the first page again.
    val obj: FilesResponseObj? = makeRequestSync(recentFilesRequest, parseData = this::parseFilesResponse)

    val files = obj?.files ?: emptyList()
    val nextCursor = obj?.cursor ?: ""
    return files to nextCursor
  }

  /**
   * businessId is passed explicitly so that makeRequestSync uses this id for its token instead of
   * mediaOptions.businessId. parseQuotaResponse may throw MediaQuotaNotCalculatedYetException.
   */
  open fun getClientQuota(businessId: String): QuotaResponse {
    obtainSiteToken(businessId)
    val quotaRequestBuilder = wixNetwork.getRequest(GET_MEDIA_LIMITS_QUOTA)
    quotaRequestBuilder.addQueryParameter(KEY_SITE_TOKEN, wixMediaConfig.siteToken[businessId] ?: "")
    return makeRequestSync(quotaRequestBuilder,
            businessId = businessId,
            parseData = this::parseQuotaResponse)
  }

  /**
   * A business already stored as migrated returns true without a request. Otherwise the backend
   * status is fetched and saved whether or not it is ready, and the BI event is sent only when it
   * is ready.
   */
  open fun checkAndSaveMigrationStatusForBusinessId(businessId: String): Boolean {
    var isReady = false
    if (migrationStatusManager.isMigrated(businessId)) {
      isReady = true
    } else {
      val migrationInfoRequest = wixNetwork.getRequest(GET_MIGRATION_INFO)
      val migrationStatus = makeRequestSync(migrationInfoRequest, parseData = this::parseMigrationStatusResponse)
      isReady = migrationStatus.migrationStatus == VAL_READY

      //send BI event
      if (isReady) {
        biManager.sendMigrationStatus(businessId, true)
      }
      //save migration status
      migrationStatusManager.saveMigrationStatusForBusinessId(businessId, migrationStatus)
    }
    return isReady
  }

  internal fun parseMigrationStatusResponse(jsonString: String?): MigrationStatus {
    return WixGsonParser.gson
        .fromJson(jsonString, MigrationStatus::class.java)
  }

  /**
   * Every request built here filters to pictures and videos through media_type.
   */
  protected open fun getWixMediaRequest(subRoute: String): ANRequest.GetRequestBuilder<*> {
    val getRequest = wixNetwork.getRequest(subRoute)
    getRequest.addQueryParameter(KEY_MEDIA_TYPE, "picture,video")
    return getRequest
  }

  /**
   * The change handler runs with the old value before the field is replaced. Default business-id
   * parameters elsewhere read this at call time.
   */
  var mediaOptions: MediaOptions = MediaOptions.DEFAULT_OPTIONS
    set(value) {
      handleMediaOptionsChange(field, value)
      field = value
    }
  //--------------------------------internals--------------------------------//

  protected open fun <R> makeRequestSync(requestBuilder: RequestBuilder,
                                               businessId: String = mediaOptions.businessId,
                                               parseData: (String?) -> R): R {
    // Makes sure a token is cached before it is read for the query parameter on the next line.
    obtainSiteToken(businessId)
    requestBuilder.addQueryParameter(KEY_SITE_TOKEN, wixMediaConfig.siteToken[businessId])
    // Only GET and POST builders are handled; any other RequestBuilder fails this cast with
    // ClassCastException.
    val request = if (requestBuilder is ANRequest.GetRequestBuilder<*>) {
      requestBuilder.build()
    } else {
      (requestBuilder as ANRequest.PostRequestBuilder<*>).build()
    }
    return executeRequest(request, parseData)
  }

  /**
   * The request runs synchronously. On success, the body string, possibly null, goes to parseData.
   * On failure, the response's error is thrown.
   */
  protected open fun <R> executeRequest(request: ANRequest<*>, parseData: (String?) -> R): R {
    requireNetwork()
    val response = request.executeForOkHttpResponse()
    return if (response.isSuccess) {
      val jsonString = response.okHttpResponse?.body?.string()
      parseData(jsonString)
    } else {
      throw response.error
    }
  }

  /**
   * The siteless path sends no site token; it queries sitelessURL with the file name and media
   * type, and returns the upload URL with its upload token.
   */
  private fun obtainUploadSitelessFileUrl(fileName: String?,
                                          mediaType: String?): Pair<String, String> {
    val request = wixNetwork.get(wixMediaConfig.sitelessURL)
        .addQueryParameter(KEY_FILE_NAME, fileName)
        .addQueryParameter(KEY_MEDIA_TYPE, mediaType)
        .build()
    val uploadUrlTokenSitless = executeRequest(request, uploadUrlTokenSitlessParser)!!
    return Pair(uploadUrlTokenSitless.uploadUrl, uploadUrlTokenSitless.uploadToken)
  }

  private val uploadUrlTokenSitlessParser: (String?) -> UploadUrlTokenSitless? = {
    WixGsonParser.gson.fromJson<UploadUrlTokenSitless>(it, UploadUrlTokenSitless::class.java)
  }

  /**
   * Siteless tasks go to the siteless endpoint. Site tasks also send the ACL and go through
   * makeRequestSync, which fetches the site token if needed.
   */
  protected open fun obtainUploadFileUrl(task: WixMediaUploadTask,
                                               businessId: String = mediaOptions.businessId
  ): Pair<String, String> {
    if (task.siteless) {
      return obtainUploadSitelessFileUrl(task.fileName, task.mediaType)
    } else {
      val builder = wixNetwork.getRequest(GET_OBTAIN_UPLOAD_URL_FOR_FILE)
          .addQueryParameter(KEY_FILE_NAME, task.fileName)
          .addQueryParameter(KEY_MEDIA_TYPE, task.mediaType)
          .addQueryParameter(KEY_ACL, task.acl.value)

      val uploadUrlToken: UploadUrlToken = makeRequestSync(builder, businessId, uploadUrlTokenParser)!!
      return Pair(uploadUrlToken.uploadUrl, "")
    }
  }

  private val uploadUrlTokenParser: (String?) -> UploadUrlToken? = {
    WixGsonParser.gson.fromJson<UploadUrlToken>(it, UploadUrlToken::class.java)
  }

  /**
   * Called before each synchronous request, so a disconnected device fails fast with
   * WixNoNetConnection.
   */
  @Throws(WixNoNetConnection::class)
  protected fun requireNetwork() {
    if (!wixNetwork.isConnected) {
      throw WixNoNetConnection()
    }
  }

  /**
   * Only a change of business id has an effect. It sets the new id's entry to an empty string,
   * which obtainSiteToken treats as missing. For example, switching from A to B wipes any cached
   * token for B, forcing a refetch, while A's token stays.
   */
  private fun handleMediaOptionsChange(oldOptions: MediaOptions, newOptions: MediaOptions) {
    if (oldOptions.businessId != newOptions.businessId) {
      wixMediaConfig.siteToken[newOptions.businessId] = ""
    }
  }

  internal fun parseQuotaResponse(jsonString: String?): QuotaResponse {
    // Both substrings may appear anywhere in the body. For example, a body with "error_code" and
    // the number 406 is turned into the exception and thrown, instead of being parsed as a quota.
    if (jsonString?.contains("error_code") == true && jsonString.contains("406")) {
      throw WixGsonParser.gson.fromJson<MediaQuotaNotCalculatedYetException>(jsonString, MediaQuotaNotCalculatedYetException::class.java)
    }
    return WixGsonParser.gson.fromJson(jsonString, QuotaResponse::class.java)
  }
}
