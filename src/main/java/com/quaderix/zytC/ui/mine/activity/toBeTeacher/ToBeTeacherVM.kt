/*
 * Holds the view-model logic for applying to become a teacher, with two independent requests that
 * each report progress through their own LiveData status. requestGetCode builds a JSON body with
 * the phone number and type, RSA-encrypts it with an embedded public key, Base64-encodes the
 * ciphertext and sends it as the SMS-code request. requestToBeTeacher passes the form fields
 * straight to the application endpoint.
 */
package com.quaderix.zytC.ui.mine.activity.toBeTeacher

import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class ToBeTeacherVM : BaseViewModel() {

    /**
     * Passed to launchJob by requestToBeTeacher.
     */
    val requestStatus = MutableLiveData<LoadStatus>()
    /**
     * Passed to launchJob by requestGetCode, so the code request and the application are observed
     * separately.
     */
    val getCodeStatus = MutableLiveData<LoadStatus>()

    /**
     * 获取验证码
     *
     * @param secret String
     * @return Any?
     */
    private suspend fun getCode(secret: String):Any? {
        return HttpManager.instance.apiService.getPhoneCode(secret).apiData()
    }

    /**
     * 成为讲师
     *
     * @param smsCode String
     * @param mobile String
     * @param certificateImage String
     * @param realName String
     * @return Any?
     */
    private suspend fun toBeTeacher(smsCode: String, mobile: String, certificateImage: String, realName: String): Any? {
        // Maps the parameter names onto the API's: certificateImage goes out as card and realName
        // as real_name.
        return apiService().toBeTeacher(code = smsCode, mobile = mobile, card = certificateImage, real_name = realName).apiData()
    }

    /**
     * 成为讲师
     */
    fun requestToBeTeacher(code: String, mobile: String, card: String, realName: String) {
        launchJob({
            println("#######################:${realName}")
            // The async block is awaited at once, so the request runs to completion before
            // launchJob's block returns.
            async {
                toBeTeacher(code, mobile, card, realName)
            }.await()
        }, loadStatus = requestStatus)
    }


    /**
     * 获取验证码
     */
    fun requestGetCode(phoneNum: String) {
        launchJob({
            async {
                val jsonParams = HashMap<String, Any?>()
                jsonParams["mobile"] = phoneNum
                jsonParams["type"] = 1

                // the request parameters are RSA-encrypted with the server's public key
                val json = JSON.toJSONString(jsonParams)
                val kf = KeyFactory.getInstance("RSA")
                val publicKeyStr = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgGifFHMSiaQWel48IQk7QTXVgkn7s5PSXb5SupEDVIQ7dPIx0oAFI6pdhd382TKH2T2NcKxkjm+7n+0hfNhTAC1LTjC6oeA2iqoAtXC/MhjvXKp1EbzMLqy45nsf6c6Q8IEtU1C1B0SBCRNVbJg1u+xU1ACmLt12kYOTvVyFBoMh5idz58ACmoFj1oM6UL5qsUkw9xxqBhbyiWKffD+8TmjLV5FMQBcleWvjXBcvkKOvNrpcVoq2abY79LjjWntt/rTOQECMzPqRMK4hb+1w/Cm2R8BpaUsqeR14Qa2mpL/k2kWREUKd72iRvCkgBm0IKAoxWSzdD9w1RaNJuQA+DQIDAQAB"
                val keySpec = X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT))
                val publicKey = kf.generatePublic(keySpec)
                // With PKCS#1 v1.5 padding the plaintext must be at most the key length in bytes
                // minus 11, or doFinal throws.
                val cp = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                cp.init(Cipher.ENCRYPT_MODE, publicKey)
                // Base64.DEFAULT inserts line breaks into the output, and these are sent as part
                // of the secret.
                val encodedValue = Base64.encodeToString(cp.doFinal(json.toByteArray())
                    , Base64.DEFAULT)
                getCode(encodedValue)
            }.await()
        }, loadStatus = getCodeStatus)
    }
}
