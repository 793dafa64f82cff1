// Stand-in for Alipay's sign-in SDK (billing and sign-in; its served build hides a(task) as a synthetic
// method): the task and its loading dialog.
package com.alipay.sdk.app

import android.app.Activity
import android.app.Dialog

class AuthTask(activity: Activity) {
    val loadingDialog = Dialog(activity)

    companion object {
        /** Dismisses the task's loading dialog. */
        @JvmStatic
        fun a(task: AuthTask) = task.loadingDialog.dismiss()
    }
}
