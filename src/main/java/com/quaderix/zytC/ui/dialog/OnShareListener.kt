/*
 * No-argument share callbacks for WeChat friend, friend circle, link, and onShareSale.
 */
package com.quaderix.zytC.ui.dialog

interface OnShareListener {
    /**
     * 分享微信好友
     */
    fun onShareWxFriend()

    /**
     * 分享微信朋友圈
     */
    fun onShareFriendCircle()

    /**
     * 分享链接
     */
    fun onShareLink()

    fun onShareSale()
}
