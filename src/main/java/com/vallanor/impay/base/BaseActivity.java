/*
 * onCreate loads the SETTINGINFOS preferences, seeds a fresh PayInfo with the stored device and
 * phone values and then calls the create hook, so a subclass sees them in either place. A
 * startAction reply travels from a worker thread through runOnUiThread to deliverResult, which
 * also closes the progress dialog. The class also owns the animated load dialog, the SMS receiver
 * registration, result delivery to an outside SDK caller and the IC script report, which goes
 * through JFRequest rather than HttpsUtils.
 */
package com.vallanor.impay.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.vallanor.impay.activity.JfpalApplication;
import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.receiver.SMSBroadcastReceiver;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.volleynetwork.IReqListener;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.NetWorkUtil;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the app's screens. A request is made by setting payInfo's doAction, queueing parameters
 * with AddHashMap and calling startAction: the reply lands in mEXMLData and goes to handleResult
 * when its resultValue is "0000", otherwise (and on a network failure) to onError.
 */
public class BaseActivity extends FragmentActivity implements IReqListener {

	/**
	 * Read for imei, ip_address and BINDPHONENUM in onCreate, and by subclasses for stored values.
	 */
	public SharedPreferences mSettings;
	/**
	 * Recreated in every onCreate; startAction sends whatever this field holds, so a subclass may
	 * replace it, as HandSignActivity does.
	 */
	public PayInfo payInfo;
	/**
	 * The last reply handed over by deliverResult, whether success or failure.
	 */
	protected IpayXMLData mEXMLData;
	/** Copies of the reply and request kept for the IC write-back report. */
	protected IpayXMLData saved_mEXMLData;
	protected PayInfo saved_payInfo;
	protected String TAG;
	protected Context context;
	/** Reply names still awaited from the Volley path, e.g. "UserLogin.Rsp". */
	public List<String> listReq = new ArrayList<String>();
	/** Whether back may leave the screen. */
	public boolean isShow = true;
	/**
	 * True from startAction until the reply reaches the UI thread.
	 */
	protected boolean isRunning = false;

	/** Parameters queued by AddHashMap(key, value) for the next startAction. */
	private ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog progressDialog;
	private Custom9LoadDialogBuilder loadDialog;
	/**
	 * Prevents registering the SMS receiver twice and lets onDestroy unregister only what was
	 * registered, since unregistering an unknown receiver throws.
	 */
	private boolean smsRegistered = false;

	/**
	 * A shared click listener: subclasses attach it to views and branch on the view id in
	 * onHandleClick.
	 */
	protected View.OnClickListener listener_v = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onHandleClick(v);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// A tag named after the concrete subclass, for example HandSignActivity.
		TAG = getClass().getSimpleName();
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		payInfo = new PayInfo();
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address", ""));
		payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
		// Runs after the preferences and payInfo are ready.
		create(savedInstanceState);
	}

	/**
	 * Screens that build themselves here instead of in onCreate override this.
	 */
	public void create(Bundle savedInstanceState) {
	}

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed before the window goes away; a dialog still showing would leak its
		// window.
		cancleDialog();
		cancleLoadDialog();
		if (smsRegistered) {
			unregisterReceiver(SMSBroadcastReceiver.getInstances());
			smsRegistered = false;
		}
		super.onDestroy();
	}

	@Override
	public void onDuang(String application) {
		// Removes the answered reply name from listReq; List.remove(Object) drops only the first
		// match and ignores unknown names.
		listReq.remove(application);
	}

	/**
	 * Checks the network; shows NetWorkUtil's dialogs when there is none.
	 */
	protected void initNetwork() {
		new NetWorkUtil(this).checkNetwork();
	}

	protected void initTitle(int titleRes) {
		TextView title = (TextView) findViewById(R.id.header_title);
		if (title != null) {
			title.setText(titleRes);
		}
		View back = findViewById(R.id.btn_back);
		if (back != null) {
			back.setOnClickListener(listener_v);
		}
	}

	/**
	 * Target of listener_v; the title's back button finishes the screen.
	 */
	protected void onHandleClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	public void AddHashMap(String key, String value) {
		AddHashMap(params, key, value);
	}

	public void AddHashMap(ArrayList<HashMap<String, Object>> list, String key, String value) {
		// Each key gets its own single-entry map, so the list keeps call order and allows the same
		// key twice.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		list.add(map);
	}

	/**
	 * Sends payInfo.getDoAction() with the queued parameters (the queue starts empty again) on a
	 * worker thread, showing a progress dialog meanwhile.
	 */
	public void startAction(String loadingMsg, boolean cancelable) {
		// Captures the current PayInfo reference; assigning a new object to payInfo later does not
		// change the running request.
		final PayInfo info = payInfo;
		info.setParam(params);
		// Starts a fresh queue instead of clearing the one just passed to setParam, so AddHashMap
		// calls made while the request runs go to the next request.
		params = new ArrayList<HashMap<String, Object>>();
		isRunning = true;
		showProgressDialog(loadingMsg, cancelable);
		new Thread() {
			@Override
			public void run() {
				IpayXMLData reply = null;
				String error = "";
				HttpsUtils https = HttpsUtils.getInstance();
				try {
					reply = https.HttpsPost(BaseActivity.this, true, info.getDoAction(), info);
				} catch (Exception e) {
					// The message comes from HttpsUtils.getExceptionMsg(), not from e.
					error = https.getExceptionMsg();
					LogUtil.printError(TAG, "startAction " + info.getDoAction() + ": " + error);
				}
				// An effectively final copy for the UI-thread Runnable.
				final IpayXMLData result = reply;
				// deliverResult touches dialogs and views, so it must run on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						deliverResult(result);
					}
				});
			}
		}.start();
	}

	private void deliverResult(IpayXMLData reply) {
		isRunning = false;
		cancleDialog();
		if (reply == null) {
			// Network failure: an empty reply, so onError always gets an object.
			reply = new IpayXMLData();
			reply.setApplication(payInfo.getDoAction());
			// An empty resultValue never equals 0000, so this reply always goes to onError.
			reply.setResultValue("");
			reply.setResultMessage(getResources().getString(R.string.msg_error_net_failed));
		}
		mEXMLData = reply;
		// Only the exact code 0000 counts as success; for example, 0001 or null goes to onError
		// with the reply's own message.
		if ("0000".equals(reply.getResultValue())) {
			handleResult(reply);
		} else {
			onError(reply, reply.getResultValue(), reply.getResultMessage());
		}
	}

	/**
	 * A successful reply to startAction.
	 */
	protected void handleResult(IpayXMLData xmlData) {
	}

	/**
	 * A failed reply to startAction: closes the dialogs and shows the message.
	 */
	public void onError(IpayXMLData xmlData, String errorCode, String errorMsg) {
		cancleDialog();
		cancleLoadDialog();
		// A reply without a message, such as an empty one, shows the generic network failure text.
		if (errorMsg == null || errorMsg.equals("")) {
			toast(R.string.msg_error_net_failed);
		} else {
			toast(errorMsg);
		}
	}

	public void showProgressDialog(String msg, boolean cancelable) {
		// Dismisses any earlier dialog first, so only one progress dialog is showing at a time.
		cancleDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void cancleDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when not showing, so the next call starts fresh.
		progressDialog = null;
	}

	protected void showLoadDialog(int msgRes, boolean cancelable) {
		cancleLoadDialog();
		loadDialog = Custom9LoadDialogBuilder.getInstance(this);
		loadDialog.setAnimWithDuration(700);
		loadDialog.setStartAnim(Effectstype.Slidetop);
		loadDialog.setEndAnim(Effectstype.Slidetop1);
		loadDialog.setLoadMessage(getResources().getString(msgRes));
		loadDialog.isCancelable(cancelable);
		loadDialog.show();
	}

	protected void cancleLoadDialog() {
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		loadDialog = null;
	}

	protected void toast(String msg) {
		if (msg != null && !msg.equals("")) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * May be called from any thread; shown on the UI thread.
	 */
	protected void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toast(msg);
			}
		});
	}

	/**
	 * May be called from any thread; shown on the UI thread.
	 */
	protected void showAlertDialog(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips the dialog when the screen is closing, since showing one over a finishing
				// activity can fail.
				if (!isFinishing()) {
					new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.hint_info)
							.setMessage(msg).setPositiveButton(R.string.button_ok, null).show();
				}
			}
		});
	}

	/**
	 * Opens next and closes this screen.
	 */
	protected void thisFinish(Intent next) {
		startActivity(next);
		finish();
	}

	/**
	 * Releases the screen's state; screens override it.
	 */
	public void clear() {
	}

	/**
	 * Hands a JSON result to the outside caller, if the app was opened by one.
	 */
	protected void sendSDKResult(String json) {
		// Null when no outside caller set a callback; the result is then dropped.
		ValueCallback<String> callback = ((JfpalApplication) getApplication()).getCallbackContext();
		if (callback != null) {
			callback.onReceiveValue(json);
		}
	}

	/**
	 * {"respCode": resultValue, "respDesc": resultMessage} of a reply.
	 */
	protected void sendSDKResult(IpayXMLData xmlData) {
		// For example, a reply with code 0000 and message OK gives
		// {"respCode":"0000","respDesc":"OK"}.
		JsonObject json = new JsonObject();
		json.addProperty("respCode", xmlData.getResultValue());
		json.addProperty("respDesc", xmlData.getResultMessage());
		sendSDKResult(json.toString());
	}

	/**
	 * Passes the receipt of a successful card payment to the outside caller.
	 */
	protected void sendPrintInfoToScheme(String printInfo) {
		JsonObject json = new JsonObject();
		// Fixed at 0000, because the receipt is sent from success paths such as
		// HandSignActivity.handleResult.
		json.addProperty("respCode", "0000");
		json.addProperty("printInfo", printInfo);
		sendSDKResult(json.toString());
	}

	/**
	 * Lets SMSBroadcastReceiver pass SMS codes to this screen (until it is destroyed).
	 */
	protected void registerSMSBroadcastReceiver() {
		if (!smsRegistered) {
			IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			// Just below the highest system priority, so this receiver is offered the SMS ahead of
			// most others.
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
			registerReceiver(SMSBroadcastReceiver.getInstances(), filter);
			smsRegistered = true;
		}
	}

	/**
	 * Gives the reply's issuer script to the card reader; the reader answers through
	 * onICResponse, which reports with sendICDataToService.
	 */
	protected void writeDataBackToIC(CSwiperAdapter adapter, int deviceType, IpayXMLData xmlData) {
		LogUtil.printInfo(TAG, "writeDataBackToIC deviceType=" + deviceType);
		if (adapter != null && xmlData != null) {
			// Without an adapter or a reply, nothing is passed to the reader.
			adapter.writeBackIC(xmlData.getIcScript());
		}
	}

	/**
	 * Reports the outcome of an IC write-back to the gateway ("ICScriptResult").
	 */
	protected void sendICDataToService(IpayXMLData xmlData, int result, byte[] icData, byte[] scriptResult,
			PayInfo info) {
		// Needs both the reply, for transLogNo, and the request info, for phone and order; if
		// either is missing, no report is sent.
		if (xmlData == null || info == null) {
			return;
		}
		JMap j = new JMap();
		j.putValues("application", "ICScriptResult");
		j.putValues("mobileNo", info.getPhoneNum());
		j.putValues("orderId", info.getOrderId());
		j.putValues("transLogNo", xmlData.getTransLogNo());
		j.putValues("result", String.valueOf(result));
		// Byte arrays are sent as hex text.
		j.putValues("icData", ByteUtils.byteArray2HexString(icData));
		j.putValues("scriptResult", ByteUtils.byteArray2HexString(scriptResult));
		// Fire-and-forget: the outcome is only logged and the screen is not told.
		JFRequest.post(this, j.list, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData data) {
				LogUtil.printInfo(TAG, "ICScriptResult sent");
			}

			@Override
			public void onError(String errorLog, String errorMsg) {
				LogUtil.printError(TAG, "ICScriptResult failed: " + errorLog + " " + errorMsg);
			}
		});
	}
}
