package com.belrenix.redenvelope.alipay;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.belrenix.redenvelope.constant.Constants;

/**
 * 支付宝支付. getPayResultInfo runs the payment on the caller's worker thread and returns the
 * Alipay answer; startAlipay reads that answer on the UI thread.
 */
public class PayUtils {

	/** 支付成功 */
	private static final String RESULT_STATUS_SUCCESS = "9000";

	/**
	 * 支付订单, blocking: call it off the UI thread.
	 *
	 * @param orderNo 订单号
	 * @param amount 金额(元)
	 * @return Alipay's answer, e.g. resultStatus={9000};memo={};result={...}
	 */
	public static String getPayResultInfo(Activity activity, Handler handler, String orderNo, String amount) {
		String orderInfo = "out_trade_no=\"" + orderNo + "\""
				+ "&subject=\"红包\""
				+ "&body=\"红包订单" + orderNo + "\""
				+ "&total_fee=\"" + amount + "\""
				+ "&notify_url=\"" + Constants.ZHIFU_NOTIFY_URL + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
		return new PayTask(activity).pay(orderInfo);
	}

	/**
	 * 支付结果
	 *
	 * @param payResult the answer of getPayResultInfo, null when nothing was paid
	 * @return true only for resultStatus 9000 (支付成功); otherwise the user is told 支付失败
	 */
	public static boolean startAlipay(Activity activity, String payResult) {
		boolean success = false;
		if (payResult != null) {
			for (String part : payResult.split(";")) {
				if (part.startsWith("resultStatus=")) {
					success = part.equals("resultStatus={" + RESULT_STATUS_SUCCESS + "}");
					break;
				}
			}
		}
		if (!success) {
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
		}
		return success;
	}
}
