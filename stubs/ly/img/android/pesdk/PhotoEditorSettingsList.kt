// Stand-in for the PhotoEditor SDK's ly.img.android.pesdk.PhotoEditorSettingsList (not served):
// the editor's settings, one model object per settings class.
package ly.img.android.pesdk

class PhotoEditorSettingsList {
    private val models = HashMap<Class<*>, Any>()

    fun <T : Any> getSettingsModel(type: Class<T>): T =
        type.cast(models.getOrPut(type) { type.getDeclaredConstructor().newInstance() })!!
}
