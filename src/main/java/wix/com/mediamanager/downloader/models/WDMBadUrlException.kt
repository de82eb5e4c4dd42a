/*
 * Unchecked exception whose message includes the URL that was rejected.
 */
package wix.com.mediamanager.downloader.models

class WDMBadUrlException(url: String) :
    RuntimeException("Bad url to download check it:$url")
