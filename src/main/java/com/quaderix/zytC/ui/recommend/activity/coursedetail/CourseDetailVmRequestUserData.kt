package com.quaderix.zytC.ui.recommend.activity.coursedetail

import com.google.gson.Gson
import com.quaderix.zytC.util.putSpValue

suspend fun CourseDetailVM.requestUserData() {
    val userInfo = async {
        userInfo()
    }.await()

    val userData = Gson().toJson(userInfo)

    // Saved as Gson JSON under sp_key_user_info; readers must parse it back.
    putSpValue(key = "sp_key_user_info", value = userData)
}
