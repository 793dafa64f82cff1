// Stand-in for the phone-number sign-in SDK (a sign-in service, not rebuilt). There is no carrier
// network here: the environment check answers false and a token request answers its listener with
// a failure. Only a test's own call sets another answer.
package com.mobile.auth.gatewayauth

import android.content.Context

class PhoneNumberAuthHelper private constructor() {
    var context: Context? = null
    var listener: TokenResultListener? = null
    var sdkInfo: String? = null
    var uiConfig: AuthUIConfig? = null
    var envAvailable = false
    var tokenAnswer: (TokenResultListener) -> Unit = NO_NETWORK

    fun setAuthSDKInfo(info: String) {
        sdkInfo = info
    }

    fun checkEnvAvailable() = envAvailable

    fun setAuthUIConfig(config: AuthUIConfig) {
        uiConfig = config
    }

    /**
     * Answers the listener at once on the calling thread, whereas the SDK shows its auth page and
     * answers later.
     */
    fun getLoginToken(context: Context?, timeout: Int) {
        listener?.let(tokenAnswer)
    }

    fun hideLoginLoading() {}

    fun quitLoginPage() {}

    fun closeAuthPageReturnBack(back: Boolean) {}

    fun setAuthListener(listener: TokenResultListener?) {
        this.listener = listener
    }

    companion object {
        val NO_NETWORK: (TokenResultListener) -> Unit =
            { it.onTokenFailed("""{"code":"600008","msg":"移动网络未开启"}""") }
        private val helper = PhoneNumberAuthHelper()

        @JvmStatic
        fun getInstance(context: Context?, listener: TokenResultListener?) =
            helper.also { it.context = context; it.listener = listener }
    }
}
