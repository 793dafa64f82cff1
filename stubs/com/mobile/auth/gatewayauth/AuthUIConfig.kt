// Stand-in for the phone-number sign-in SDK (a sign-in service, not rebuilt): the auth page's UI
// settings, kept by name.
package com.mobile.auth.gatewayauth

class AuthUIConfig(val values: Map<String, Any>) {
    class Builder {
        private val values = HashMap<String, Any>()

        private fun put(name: String, value: Any) = apply { values[name] = value }
        fun setNavColor(color: Int) = put("navColor", color)
        fun setNavText(text: String) = put("navText", text)
        fun setNavTextColor(color: Int) = put("navTextColor", color)
        fun setStatusBarColor(color: Int) = put("statusBarColor", color)
        fun setLightColor(light: Boolean) = put("lightColor", light)
        fun setAppPrivacyOne(name: String, url: String) = put("privacyOne", name to url)
        fun setAppPrivacyTwo(name: String, url: String) = put("privacyTwo", name to url)
        fun create() = AuthUIConfig(HashMap(values))
    }
}
