/*
 * Share listener whose four callbacks all do nothing, so every share choice is ignored.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import com.quaderix.zytC.ui.dialog.OnShareListener

class EmptyShareListener : OnShareListener {
    override fun onShareLink() {

    }

    override fun onShareFriendCircle() {

    }

    override fun onShareSale() {

    }

    override fun onShareWxFriend() {
    }
}
