/*
 * Drives the phone verification code screen: each public request method runs a private suspend API
 * call inside launchJob, which reports progress through one of two LoadStatus LiveData. Code
 * requests report to getCodeStatus. Login, phone change and WeChat binding report to
 * loginByCodeStatus. Each call that returns a token saves it under "sp_key_token" before posting
 * it to tokenData, so observers of tokenData find the saved token already in place.
 */
package com.quaderix.zytC.ui.login.code

import android.util.Base64
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.util.putSpValue
import androidx.lifecycle.MutableLiveData
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.HashMap
import javax.crypto.Cipher

class CodeViewVM : BaseViewModel() {
    // 验证码请求
    val getCodeStatus = MutableLiveData<LoadStatus>()

    //登陆
    val loginByCodeStatus = MutableLiveData<LoadStatus>()

    /**
     * Posted only at the end of a successful login, phone change or WeChat binding. postValue lets
     * the coroutine set it from any thread.
     */
    val tokenData = MutableLiveData<String>()

    /**
     * 获取用户信息
     */
    private suspend fun userInfo(token: String) =
        HttpManager.instance
            .apiService
            .getUserInfo(token = token)
            .apiData()

    /**
     * Takes the RSA-encrypted, Base64-encoded payload built in requestGetPhoneCode, not the plain
     * phone number.
     */
    private suspend fun phoneCode(secret: String) =
        HttpManager.instance
            .apiService
            .getPhoneCode(secret)
            .apiData()





    private suspend fun getModifyPhoneCode(mobile: String?) =
        apiService()
            .getModifyPhoneCode(mobile = mobile)
            .apiData()


    // 更改手机号
    private suspend fun modifyPhone(code: String, mobile: String?, modifyToken: String?) =
        apiService()
            .modifyPhone(code = code, mobile = mobile, modifyToken = modifyToken)
            .apiData()


    private suspend fun loginByCode(phoneNum: String, code: String) =
        HttpManager.instance.apiService
            .loginByCode(phoneNum, code).apiData()

    // 微信登录绑定手机


    private suspend fun weChatBindPhone(phone: String, code: String, token: String) =
        apiService()
            .weChatBindPhone(code, phone, token)
            .apiData()

    // 请求获取验证码
    fun requestGetPhoneCode(phoneNum: String, type: Int) {
        // The async block is awaited at once, so phoneCode's result is the block's result and any
        // failure reaches launchJob and getCodeStatus.
        launchJob(
            block = {
                async {
                    // The plaintext is a JSON object with the keys mobile and type, for example
                    // {"mobile":"…","type":1}, serialized by fastjson.
                    val params = HashMap<String, Any>()
                    params["mobile"] = phoneNum
                    params["type"] = type
                    val postBody = JSON.toJSONString(params)
                    // 参数用 RSA 公钥加密后再提交
                    val kf = KeyFactory.getInstance("RSA")
                    // The embedded key is an X.509 SubjectPublicKeyInfo structure in Base64, which
                    // is what X509EncodedKeySpec expects.
                    val keySpec = X509EncodedKeySpec(
                        Base64.decode(
                            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgGifFHMSiaQWel48IQk7QTXVgkn7s5PSXb5SupEDVIQ7dPIx0oAFI6pdhd382TKH2T2NcKxkjm+7n+0hfNhTAC1LTjC6oeA2iqoAtXC/MhjvXKp1EbzMLqy45nsf6c6Q8IEtU1C1B0SBCRNVbJg1u+xU1ACmLt12kYOTvVyFBoMh5idz58ACmoFj1oM6UL5qsUkw9xxqBhbyiWKffD+8TmjLV5FMQBcleWvjXBcvkKOvNrpcVoq2abY79LjjWntt/rTOQECMzPqRMK4hb+1w/Cm2R8BpaUsqeR14Qa2mpL/k2kWREUKd72iRvCkgBm0IKAoxWSzdD9w1RaNJuQA+DQIDAQAB",
                            Base64.DEFAULT
                        )
                    )
                    val publicKey = kf.generatePublic(keySpec)
                    // PKCS#1 v1.5 padding in a single doFinal call allows at most the modulus
                    // length in bytes minus 11 of plaintext, so the JSON must stay within that
                    // size.
                    val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey)
                    // Base64.DEFAULT wraps output lines and adds a trailing newline, and the
                    // string is sent unchanged.
                    val secret = Base64.encodeToString(cipher.doFinal(postBody.toByteArray()), Base64.DEFAULT)
                    phoneCode(secret = secret)
                }.await()
            },
            loadStatus = getCodeStatus
        )
    }


    fun requestGetModifyCode(mobile: String? = null) {
        launchJob(
            block = {
                async { getModifyPhoneCode(mobile = mobile) }.await()
            },
            loadStatus = getCodeStatus
        )
    }


    fun requestModifyPhone(code: String, mobile: String? = null, modifyToken: String? = null) {
        launchJob(
            block = {
                val token = async {
                    // The value modifyPhone returns is treated as a token and overwrites the
                    // stored "sp_key_token".
                    modifyPhone(
                        code = code,
                        mobile = mobile,
                        modifyToken = modifyToken
                    )
                }.await()
                putSpValue(key = "sp_key_token", value = token)
                tokenData.postValue(token)
            },
            loadStatus = loginByCodeStatus
        )
    }

    /**
     * The token is saved before the profile is fetched. If userInfo fails, the new token stays
     * stored, but tokenData is not posted and the failure is reported through loginByCodeStatus.
     */
    fun requestLoginByCode(phoneNum: String, code: String) {
        launchJob(
            block = {
                val token = async { loginByCode(phoneNum, code) }.await()
                putSpValue(key = "sp_key_token", value = token)
                val lastUser = async { userInfo(token) }.await()
                putSpValue(key = "sp_key_user_info", value = Gson().toJson(lastUser))
                tokenData.postValue(token)
            },
            loadStatus = loginByCodeStatus
        )
    }

    // 微信绑定手机号码
    fun requestWeChatBindPhone(phone: String, code: String, token: String) {
        // The token passed in is used only to authorize the binding. The token returned by
        // weChatBindPhone replaces the stored one and is used to fetch the profile.
        launchJob(
            block = {
                val login = async { weChatBindPhone(phone, code, token) }.await()
                putSpValue(key = "sp_key_token", value = login)
                val user = async { userInfo(login) }.await()
                putSpValue(key = "sp_key_user_info", value = Gson().toJson(user))
                tokenData.postValue(login)
            },
            loadStatus = loginByCodeStatus
        )
    }

}
