/*
 * Lets the user change their avatar and nickname and save both through EditInfoVM. On start it
 * asks the view model for the current profile, and the observer fills the avatar and name field
 * from it. Tapping the avatar checks camera and storage permissions, then opens a dialog that
 * leads to the camera or the gallery. Each path returns one square-cropped image, which is
 * uploaded, and the returned id is kept. Save sends that id with the typed name, and a successful
 * update returns RESULT_OK and closes the screen.
 */
package com.quaderix.zytC.ui.mine.activity.setting

import android.Manifest
import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.custom.GlideEngine
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.dialog.OnSelectPhotoListener
import com.quaderix.zytC.ui.dialog.SelectPhotoDialog
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.Listeners
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.activity_edit_info.*

class EditInfoActivity : BaseVmActivity<EditInfoVM>() {

    // Stays null until an upload result arrives, so saving without choosing a new picture passes
    // null as the image id.
    private var imgId: Int? = null

    // The setter ignores its value, so the layout is fixed.
    override var layoutId: Int
        get() = R.layout.activity_edit_info
        set(value) {}

    override fun initData() {
    }


    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(this, R.color.colorWhite))
        ivBack.setImageResource(getBackIconResource())
        ivBack.setOnClickListener { onBackPressed() }
        tvSave.setOnClickListener {
            // Only an empty field is rejected; a name made only of spaces still passes.
            if (TextUtils.isEmpty(etName.text.toString())) {
                ToastUtils.show(getString(R.string.input_user_name))
                return@setOnClickListener
            }
            mViewModel.requestUpdateUserInfo(imgId, etName.text.toString())
        }

        ivAvatar.setOnClickListener {
            // permissions, des and explain are parallel arrays matched by index, so both storage
            // entries reuse the same description and explanation strings.
            val permissions = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            val des = arrayOf(
                getString(R.string.camera_permission),
                getString(R.string.starage_permission),
                getString(R.string.starage_permission)
            )
            val explain = arrayOf(
                getString(R.string.upload_avatar_need_camera_permission),
                getString(R.string.upload_avatar_need_starage_permission),
                getString(R.string.upload_avatar_need_starage_permission)
            )

            // The photo dialog opens only from onGranted; the denied and show-reason callbacks do
            // nothing, so a tap with refused permissions has no visible effect.
            checkPermissions(
                permissions,
                des,
                explain,
                object : Listeners.PermissionListener {
                    override fun onGranted() {
                        showPhotoDialog()
                    }

                    override fun onDenied(permissions: List<String>) {

                    }

                    override fun onShowReason() {
                    }
                })
        }

        // Asked after all listeners are set; the reply reaches userData in observe and fills the
        // avatar and nickname.
        mViewModel.requestUserInfo()
    }

    fun showPhotoDialog() {
        val dialog = SelectPhotoDialog.newInstance(object : OnSelectPhotoListener {
            override fun onCamera() {
                goCamera()
            }

            override fun onAlbum() {
                goAlbum()
            }

        })

        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        dialog.show(
            supportFragmentManager,
            EditInfoActivity::class.java.simpleName
        )
    }

    private fun goCamera() {
        // The camera path takes one image, compresses it unless it is under 50 (KB per the inline
        // comment), crops it to 1:1 and returns right after capture.
        PictureSelector.create(this)
            .openCamera(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isCompress(true)// 是否压缩
            .minimumCompressSize(50)// 小于xxkb的图片不压缩
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
            .isWeChatStyle(true)
            .isEnableCrop(true)// 开启是否裁剪功能
            .withAspectRatio(1, 1)// 裁剪比例
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                }

                override fun onResult(result: MutableList<LocalMedia>) {
                    // Only the first item is used. cutPath is the cropped file, and a missing file
                    // name falls back to the current time in milliseconds plus ".jpg".
                    if (result.isNotEmpty()){
                        result[0]?.let { mViewModel.requestUploadImg(this@EditInfoActivity,it.cutPath,it.fileName?:"${System.currentTimeMillis()}.jpg" ) }
                    }

                }
            })
    }

    private fun goAlbum() {
        // Same settings as goCamera, except that isCamera(false) hides the camera tile inside the
        // gallery grid.
        PictureSelector.create(this)// 进入相册
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .minimumCompressSize(50)// 小于xxkb的图片不压缩
            .isCompress(true)// 是否压缩
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
            .isWeChatStyle(true)
            .isCamera(false)
            .isEnableCrop(true)    // 开启是否裁剪功能
            .withAspectRatio(1, 1)// 裁剪比例
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                }

                override fun onResult(result: MutableList<LocalMedia>) {
                    if (result.isNotEmpty()){
                        result[0]?.let { mViewModel.requestUploadImg(this@EditInfoActivity,it.cutPath,it.fileName?:"${System.currentTimeMillis()}.jpg" ) }
                    }

                }
            })
    }

    override fun observe() {
        super.observe()
        // Keeps the uploaded image id for the next save and shows the uploaded image in place of
        // the old avatar.
        mViewModel.uploadData.observe(this, Observer {
            imgId = it.id
            ivAvatar.loadImage(it.url)
        })
        mViewModel.userData.observe(this, Observer {
            ivAvatar.loadImage(it.url)
            etName.setText(it.nickname)
        })
        // The progress dialog shows only while the status is LOADING and is hidden for every other
        // status.
        mViewModel.uploadStatus.observe(this, Observer {
            if (it == LoadStatus.LOADING) {
                showProgressDialog()
            } else {
                hideProgressDialog()
            }
        })
        // Only SUCCESS sets RESULT_OK and finishes. Any other non-loading status just hides the
        // progress dialog and leaves the form open for another try.
        mViewModel.updateStatus.observe(this, Observer {
            if (it == LoadStatus.LOADING) {
                showProgressDialog()
            } else {
                hideProgressDialog()
                if (it == LoadStatus.SUCCESS) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
        mViewModel.userStatus.observe(this, Observer {
        })
    }

    // Supplies EditInfoVM as the view model type for BaseVmActivity.
    override fun viewModelClass(): Class<EditInfoVM> {
        return EditInfoVM::class.java
    }
}
