// Stand-in for the phone-number sign-in SDK (a sign-in service, not rebuilt).
package com.mobile.auth.gatewayauth

interface TokenResultListener {
    fun onTokenSuccess(resp: String?)
    fun onTokenFailed(errResp: String?)
}
