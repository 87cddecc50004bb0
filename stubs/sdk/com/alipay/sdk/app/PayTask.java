// A stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), not the real SDK. It has no
// merchant key and no connection to Alipay, so every payment ends as cancelled, i.e. unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Like the real call this blocks and must run off the UI thread. The answer has the SDK's
	 * form; resultStatus 6001 means the user left the payment, nothing was paid.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
