package com.quaderix.zytC.ui.mine.activity.setting

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.UploadImage
import com.quaderix.zytC.model.User
import com.quaderix.zytC.util.putSpValue
import java.io.File
import java.io.FileOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

class EditInfoVM : BaseViewModel() {
    val uploadStatus = MutableLiveData<LoadStatus>()
    val uploadData = MutableLiveData<UploadImage>()
    val updateStatus = MutableLiveData<LoadStatus>()

    val userData = MutableLiveData<User>()
    val userStatus = MutableLiveData<LoadStatus>()

    private suspend fun uploadImg(file: File): UploadImage? {
        // The file is sent as a multipart part named "file", keeping its own file name.
        val requestBody: RequestBody = file.asRequestBody("multipart/form-data".toMediaType())
        val multipartBody = MultipartBody.Part.createFormData("file", file.name, requestBody)
        return apiService().uploadImg(part = multipartBody).apiData()
    }

    private suspend fun updateUserInfo(imgId: Int?, name: String?) =
        apiService().updateUserInfo(imgId = imgId, nickname = name ?: "").apiData()

    private suspend fun userInfo() = apiService().getUserInfo().apiData()

    fun requestUserInfo() {
        launchJob(block = {
            userData.value = async {
                userInfo()
            }.await()
        },
            loadStatus = userStatus
        )
    }

    fun requestUploadImg(context: Context, path: String?, fileName: String) {
        launchJob(
            block = {
                uploadData.value = async {
                    // getCacheFile runs inside the async block, so its exceptions are raised
                    // inside the job given to launchJob.
                    uploadImg(getCacheFile(context, path, fileName))
                }.await()
            },
            loadStatus = uploadStatus
        )
    }

    fun requestUpdateUserInfo(imgId: Int?, name: String?) {
        launchJob(
            block = {
                putSpValue(key = "sp_key_token", value = async {
                    updateUserInfo(imgId, name)
                }.await())
            },
            loadStatus = updateStatus
        )
    }

    private fun getCacheFile(context: Context, path: String?, fileName: String): File {
        // A null or empty path stops here, which is what the !! on the next line relies on.
        if (TextUtils.isEmpty(path)) throw RuntimeException(context.getString(R.string.upload_file_not_existes))
        return if (!path!!.startsWith("content://")) File(path) else {
            val uri = Uri.parse(path) // content:// 开头的统一资源标识符（URI）
            // Copies go into a "cache" subfolder of the external pictures directory, created with
            // mkdirs when it is absent.
            val output = "${context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath}${File.separator}cache".run {
                File(this).apply {
                    if (!exists()) mkdirs()
                }
            }
            // Reusing a fileName overwrites the earlier copy, because FileOutputStream truncates
            // an existing file.
            File("${output.absolutePath}${File.separator}${fileName}").apply {
                if (!exists()) createNewFile()
                val inStream = context.contentResolver.openInputStream(uri)
                    ?: throw RuntimeException(context.getString(R.string.file_read_failed))
                val fos = FileOutputStream(this)
                val buf = ByteArray(1024)
                var len = -1
                // Copies in 1024-byte chunks until read returns -1. Any error is printed and
                // rethrown, and finally closes both streams either way.
                try {
                    while (inStream.read(buf).also { len = it } != -1) {
                        fos.write(buf,  0, len)
                    }
                    fos.flush()
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw e
                } finally {
                    inStream.close()
                    fos.close()
                }
            }
        }
    }
}
