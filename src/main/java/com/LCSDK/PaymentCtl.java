/*
 * Places orders through SDK_Mi and turns its three outcomes into MainActivity's two static
 * results, so a cancel is reported the same way as a failure.
 */
package com.LCSDK;

import android.app.Activity;
import android.content.Context;

import com.ed.SDK_Mi;
import com.fendeno.MainActivity;

/**
 * 计费下单
 */
public class PaymentCtl {

	private static Activity mActivity;

	public static void initFunction(Activity activity, Context context) {
		// order passes this activity on, so initFunction has to run before the first order.
		mActivity = activity;
	}

	/**
	 * 通过小米SDK下单, 结果回调给 MainActivity
	 */
	public static void order(String payCode) {
		SDK_Mi.order(mActivity, payCode, new SDK_Mi.MiCallBack() {

			@Override
			public void success() {
				MainActivity.buySuccess();
			}

			@Override
			public void faid() {
				MainActivity.buyFaid();
			}

			@Override
			public void canceled() {
				MainActivity.buyFaid();
			}
		});
	}
}
