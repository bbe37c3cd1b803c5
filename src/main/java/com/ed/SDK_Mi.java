/*
 * Reads the Xiaomi app settings from the Mi.config asset, initializes the Mi platform with them,
 * and wraps its login, purchase and exit calls. initApp must run before login or order so that
 * AppId and AppKey hold configured values. The static isLogin flag links the two flows: a
 * successful login sets it, and order refuses to buy until it is set. order prefixes the caller's
 * pay code with the configured mode and turns the pay result code into one MiCallBack call.
 */
package com.ed;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Properties;
import java.util.UUID;

/**
 * 小米登录支付单例
 */
public class SDK_Mi {

	/**
	 * Created lazily by getInstance; login, order and all the state fields are static, so they
	 * work without this object.
	 */
	public static SDK_Mi instance;

	/**
	 * Checks for null both before and inside the class lock, so callers only synchronize until the
	 * first object exists.
	 */
	public static SDK_Mi getInstance() {

		if (instance == null) {
			synchronized (SDK_Mi.class) {
				if (instance == null) {

					instance = new SDK_Mi();

				}
			}
		}
		return instance;
		
		
	}

	public static MiAppInfo appInfo;

	private static Activity mActivity;
	/**
	 * Set to true only by a successful login callback; order reads it, and nothing here sets it
	 * back to false.
	 */
	public static boolean isLogin = false;
	/**
	 * Product code of the latest order, built as MiCodeMode followed by the pay code.
	 */
	private static String MiCode = "000";
	private static String MiCodeMode = "000";
	public static String AppId = "000";
	public static String AppKey = "000";
	public static String AppSecret = "000";

	/**
	 * Keys are the acronym's text plus a suffix, e.g. acronym "Foo" reads "FooAppId", "FooAppKey"
	 * and "FooMode".
	 */
	private void getconfig(Application app, Object appAcroname) {
		Properties prop = new Properties();

		// If Mi.config is missing or unreadable, the exception is only printed and prop stays
		// empty, so every field below gets its default.
		try {
			prop.load(app.getAssets().open("Mi.config"));
		} catch (Exception e) {
			e.printStackTrace();

		}
		AppId = prop.getProperty(appAcroname + "AppId", "000");
		AppKey = prop.getProperty(appAcroname + "AppKey", "000");
		// Unlike the other keys, AppSecret has no acronym prefix, so all acronyms share one
		// secret.
		AppSecret = prop.getProperty("AppSecret", "nosecret");
		MiCodeMode = prop.getProperty(appAcroname + "Mode", "000");
		
		Log.i("EDLOG", "MiCodeMode = " + MiCodeMode + "\n");

		Log.i("EDLOG", "AppId = " + AppId + "\nAppKey = " + AppKey + "\t");
	}

	/**
	 * 读取配置并初始化小米SDK
	 */
	public void initApp(Application application, Object appAcroname) {

		// getconfig must run first so that appInfo is built from the configured AppId and AppKey,
		// not the defaults.
		getconfig(application, appAcroname);

		appInfo = new MiAppInfo();
		appInfo.setAppId(AppId);
		appInfo.setAppKey(AppKey);

		MiCommplatform.Init(application, appInfo);

	}

	/**
	 * 登陆方法
	 */
	public static void login(Activity activity) {


		Log.i("EDLOG", "小米登陆");

		// The listener only records success in isLogin and logs the listed codes; unlisted codes
		// are ignored, and the caller never gets a result.
		OnLoginProcessListener initLoginProcessListener = new OnLoginProcessListener() {

			@Override
			public void finishLoginProcess(int code, MiAccountInfo info) {

				Log.i("EDLOG", "code=" + code + " info=" + info);

				switch (code) {
				case 0:// 登陆成功
					isLogin = true;

					Log.i("EDLOG", "小米登陆成功");

					info.getUid();
					info.getSessionId();
					break;

				case -102:// 登录失败
					Log.i("EDLOG", "小米登陆失败");

					break;

				case -12:// 取消登录
					Log.i("EDLOG", "小米取消登陆");

					break;

				case -18006:// 操作正在进行中
					Log.i("EDLOG", "小米登陆操作正在进行中");

					break;
				}
			}
		};
		MiCommplatform.getInstance().miLogin(activity, initLoginProcessListener);
	}
	

	public interface MiCallBack{
		
		void success();
		void faid();
		void canceled();

	}
	
	/**
	 * 支付方法
	 */
	public static void order(final Activity activity,String payCode,final MiCallBack callBack) {

		// Without a prior successful login, the purchase is dropped: a login is started, a toast
		// asks the user to buy again, and callBack is not invoked for this attempt.
		if (!isLogin) {
			login(activity);
			
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					Toast.makeText(activity, "尚未登陆,请登录后重新购买.", Toast.LENGTH_SHORT).show();

				}});

			return;
		}

		// Example: MiCodeMode "000" and payCode "12" give the product code "00012".
		MiCode = MiCodeMode + payCode;

		Log.i("EDLOG", "MiCode is " + MiCode);

		// 买东西的消息和信息
		final MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setProductCode(MiCode); // 设置购买的商品代码
		miBuyInfo.setCount(1); // 设置购买数量
		// A fresh random UUID per call gives each purchase its own order id, so a retry becomes a
		// separate order.
		miBuyInfo.setCpOrderId(UUID.randomUUID().toString()); // 设置用户自己的订单ID

		// The pay call runs on the UI thread, whichever thread called order.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				MiCommplatform.getInstance().miUniPay(activity,
						miBuyInfo, new OnPayProcessListener() {

							@Override
							public void finishPayProcess(int code) {
								// -18004 and -12 both map to canceled. For -18006 a toast is
								// shown, and unlisted codes do nothing, so in those cases no
								// callBack method runs.
								switch (code) {
								case 0: // 购买成功

									Log.i("EDLOG", "mi 购买成功");
									
									callBack.success();

									break;
								case -18004: // 取消购买

									Log.i("EDLOG", "mi 取消购买");
									
									callBack.canceled();

									break;
								case -12: // 取消购买

									Log.i("EDLOG", "mi 取消购买");
									
									callBack.canceled();

									break;

								case -18003: // 购买失败
									
									Log.i("EDLOG", "mi 购买失败");
									
									callBack.faid();

									break;
								case -18006: // 正在执行,不要重复操作
									
									Toast.makeText(activity, "正在执行，不要重复操作", Toast.LENGTH_SHORT).show();

									break;
								// After failure is reported, a new login starts, so the user must
								// order again once it succeeds.
								case -102: // 尚未登录,请先登录

									
									Toast.makeText(activity, "您还没有登陆，请先登陆", Toast.LENGTH_LONG).show();
									callBack.faid();
									
									login(activity);
									break;

								case -18005: 
									
									// 已经购买过
									Toast.makeText(activity, "您已经购买过，无需购买", Toast.LENGTH_LONG).show();
									
									callBack.faid();

									break;
								default:
									break;
								}
							}
						});
			}
		});

	}

	/**
	 * 退出程序
	 * 
	 * @param act
	 */
	public void exit(final Activity act) {
		// The process is killed only when the exit listener reports code 10001; any other code
		// leaves the app running.
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MiCommplatform.getInstance().miAppExit(act, new OnExitListner() {

					@Override
					public void onExit(int code) {
						// 确认退出时结束进程
						if (code == 10001) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				});
			}
		});

	}

}
