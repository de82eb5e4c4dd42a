// Stand-in for the PhotoEditor SDK's export constants (ly.img.android.pesdk.backend.model.constant,
// not served).
package ly.img.android.pesdk.backend.model.constant

enum class OutputMode {
    EXPORT_IF_NECESSARY
}

enum class ImageExportFormat {
    JPEG
}
