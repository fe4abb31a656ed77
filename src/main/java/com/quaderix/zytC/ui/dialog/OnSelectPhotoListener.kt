/*
 * Two callbacks that choose the photo source: camera or album.
 */
package com.quaderix.zytC.ui.dialog

interface OnSelectPhotoListener {
    /**
     * 打开相机
     */
    fun onCamera()

    /**
     * 打开相册
     */
    fun onAlbum()
}
