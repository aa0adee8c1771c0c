package com.vallanor.impay.activity;

import android.annotation.SuppressLint;

import com.anfu.anf01.lib.jifu.CTransType;
import com.dspread.xpos.QPOSService;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.receiver.ISmsReceiver;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.MoneyEncoder;
import com.vallanor.impay.utils.StringUtil;
import com.itron.android.ftf.Util;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;
import com.newland.mtype.util.ISOUtils;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements
		ISmsReceiver {

	/**
	 * Shared by every instance of this activity. While it is null, swiping and disconnecting do
	 * nothing.
	 */
	public static CSwiperAdapter adapter;

	/** 设备类型 */
	private int deviceType = 0;

	/**
	 * Starts the swipe on a new thread and returns at once. Card results come back later as
	 * updateUI messages or through the adapter, never from this method. Nothing happens when
	 * adapter is null.
	 */
	private void swiperCard() throws Exception {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (adapter != null) {
					// Device types outside this list use the blocking startCSwiperEx, which
					// returns the card data directly. Listed types start the reader and get no
					// result here.
					if (deviceType != 8193
							&& deviceType != 8197
							&& deviceType != 8198
							&& deviceType != 8209
							&& deviceType != 8199
							&& deviceType != 8201
							&& deviceType != 8208
							&& deviceType != 8226
							&& deviceType != 8228
							&& deviceType != 8210
							&& deviceType != 8216
							&& deviceType != 8212
							&& deviceType != 8213
							&& deviceType != 8215
							&& deviceType != 8217
							&& deviceType != 8224
							&& deviceType != 8229
							&& deviceType != 8227
							&& deviceType != 8225) {
						// 其他刷卡器：同步刷卡，直接返回卡号结果
						byte[] random = Util.HexToBin(CryptoUtils.getInstance()
								.getTransLogNo());
						// Integer.toHexString sign-extends bytes, so a byte of 0x9A logs as
						// "ffffff9a".
						for(int i = 0; i < random.length; i++){
							LogUtil.printInfo(Integer.toHexString(random[i]));
						}
						CryptoUtils.getInstance().setTransLogUpdate(false);
						LogUtil.printError(CryptoUtils.getInstance().getTransLogNo());
						payInfo.setTransLogNo(CryptoUtils.getInstance()
								.getTransLogNo());

						// 11：提示请刷卡
						updateUI.sendMessage(updateUI.obtainMessage(
								11, getResources().getString(
										R.string.hint_msg_please_swiper)));
						String result;
						// A balance inquiry sends the fixed amount "000". Every other action sends
						// the encoded real amount.
						if (payInfo.getDoAction().equals("BankCardBalance")) {
							result = adapter.startCSwiperEx(random, payInfo
									.getOrderId().getBytes(), "000");
						} else {
							LogUtil.printInfo("money:=" + MoneyEncoder.encodeForSwiper(payInfo.getRealAmt()));
							result = adapter.startCSwiperEx(random, payInfo
									.getOrderId().getBytes(), MoneyEncoder
									.encodeForSwiper(payInfo.getRealAmt()));
						}
						// A blank result sends no message, so the screen keeps showing the swipe
						// prompt.
						if (!StringUtil.isBlank(result)) {
							LogUtil.printInfo("刷卡成功");
							// The action changes only after a successful read and only for pay
							// tool "01".
							if (payInfo.getPayTool().equals("01")) {
								payInfo.setDoAction("JFPalCardPay");
							}
							// Type 8196 gets the prefix "FD" and all other synchronous types get
							// "FE". Code reading card numbers relies on this prefix.
							if(deviceType == 8196){
								payInfo.setCardNum("FD" + result);
							}
							else{
								payInfo.setCardNum("FE" + result);
							}
							// 115：已取得卡号
							updateUI.sendMessage(updateUI.obtainMessage(
									115, "成功"));
						}
						return;
					}

					// Most branches pass 3. Types 8210 and 8216 pass 0 and hex-decode the order id
					// instead, so their order id must be an even-length hex string.
					int statusEx = 3;

					String transLogNo = CryptoUtils.getInstance()
							.getTransLogNo();

					byte[] random = Util.HexToBin(transLogNo);
					for(int i = 0; i < random.length; i++){
						LogUtil.printInfo("random=" + Integer.toHexString(random[i]));
					}

					// The flag is cleared after this thread has taken the log number, and the same
					// number is stored in payInfo.
					CryptoUtils.getInstance().setTransLogUpdate(false);

					payInfo.setTransLogNo(transLogNo);


					// An encoded amount that comes back empty is sent as "0". A balance inquiry
					// always sends "0" with the inquiry type.
					if (deviceType == 8212 || deviceType == 8215) {
						LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", QPOSService.TransactionType.GOODS);
						}
						LogUtil.printInfo("payInfo.getOrderId()" + payInfo.getOrderId());
						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 40);
					} else if (deviceType == 8225) {
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", QPOSService.TransactionType.GOODS);
						}

						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 40);
					} else if (deviceType == 8213) {
						LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", QPOSService.TransactionType.GOODS);
						}

						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 40);
					} else if (deviceType == 8226) {
						LogUtil.printInfo("神州mpos刷卡器", "setAmount,订单号为:" + payInfo.getOrderId());
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmountForSZ("0", "amount", "156", CTransType.QUERY);
						} else {
							adapter.setAmountForSZ(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", CTransType.TRADE);
						}

						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 60);
					} else if (deviceType == 8210) {
						LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", QPOSService.TransactionType.GOODS);
						}
						LogUtil.printInfo("orderID=>" + payInfo.getOrderId());
						adapter.startCSwiper(0, random, ISOUtils.hex2byte(payInfo.getOrderId()), 60);
					} else if (deviceType == 8224) {
						// Types 8224, 8227, 8228, 8229, 8193, 8201, 8217, 8198 and 8199 take the
						// transaction amount. The other types take the real amount.
						String strAmount = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmountForDL("0", "amount", "156", com.dynamicode.p27.lib.jifu.CTransType.QUERY);
						} else {
							adapter.setAmountForDL(strAmount.equals("") ? "0" : strAmount, "amount", "156", com.dynamicode.p27.lib.jifu.CTransType.TRADE);
						}
						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 60);
					} else if (deviceType == 8227) {
						String strAmount = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", 0x20000201);
						} else {
							adapter.setAmount(strAmount.equals("") ? "0" : strAmount, "amount", "156", 0x20000202);
						}
						// These types get the log number's text bytes, not its hex-decoded form.
						// For example, "1A2B" gives four bytes here and two bytes elsewhere.
						adapter.startCSwiper(statusEx, transLogNo.getBytes(), payInfo.getOrderId().getBytes(), 60);
					} else if (deviceType == 8228) {
						String strAmount = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", 0x20000201);
						} else {
							adapter.setAmount(strAmount.equals("") ? "0" : strAmount, "amount", "156", 0x20000202);
						}
						adapter.startCSwiper(statusEx, transLogNo.getBytes(), payInfo.getOrderId().getBytes(), 60);
					} else if (deviceType == 8229) {
						String strAmount = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmountForSZ("0", "amount", "156", CTransType.QUERY);
						} else {
							adapter.setAmountForSZ(strAmount.equals("") ? "0" : strAmount, "amount", "156", CTransType.TRADE);
						}
						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 60);
					} else if (deviceType == 8216) {
						LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", QPOSService.TransactionType.GOODS);
						}
						LogUtil.printInfo("orderID=>" + payInfo.getOrderId());
						adapter.startCSwiper(0, random, ISOUtils.hex2byte(payInfo.getOrderId()), 60);
					} else if (deviceType == 8197) {
						// The reader is stopped before it restarts. Both the order id and the
						// random bytes are passed as hex strings.
						adapter.stopCSwiper();
						adapter.startCSwiper(byteArray2HexString(payInfo.getOrderId().getBytes()), byteArray2HexString(random));
					} else if (deviceType == 8198) {
						// 设置金额
						LogUtil.printError(TAG + "IZ刷卡器", "设置金额");
						// The swipe starts before the amount is set. On an inquiry this type sends
						// an empty amount, while 8199 sends "0".
						adapter.startCSwiper(CryptoUtils.getInstance().getTransLogNo(), payInfo.getOrderId());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("", "cashbackAmount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(MoneyEncoder.encodeToIcc(payInfo.getTransactAmount()), "cashbackAmount", "156", QPOSService.TransactionType.GOODS);
						}
					}
					else if (deviceType == 8199) {
						adapter.startCSwiper(payInfo.getOrderId(),byteArray2HexString(random));

						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "cashbackAmount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(MoneyEncoder.encodeToIcc(payInfo.getTransactAmount()), "cashbackAmount", "156", QPOSService.TransactionType.GOODS);
						}
					} else if (deviceType == 8208){
						adapter.stopCSwiper();
						adapter.startCSwiper(byteArray2HexString(payInfo.getOrderId().getBytes()), byteArray2HexString(random),payInfo);
					} else if (deviceType == 8193
							|| deviceType == 8209
							|| deviceType == 8217
							|| deviceType == 8201) {
						// The formatted date splits on the space into a date part and a time part.
						// Dropping the first two digits turns yyyyMMdd into yyMMdd.
						SimpleDateFormat myFmt = new SimpleDateFormat(
								"yyyyMMdd HHmmss");
						String[] date = myFmt.format(new Date()).split(
								" ");
						TransactionInfo ti = new TransactionInfo();
						TransactionDateTime dt = new TransactionDateTime();

						String ds = date[0].substring(2);
						LogUtil.printInfo(getClass().getSimpleName(),
								"dateTimeStr:" + ds);
						dt.setDateTime(ds);

						TransationTime tt = new TransationTime();

						String ts = date[1];
						LogUtil.printInfo(getClass().getSimpleName(),
								"timeStr:" + ts);
						tt.setTime(ts);

						TransationCurrencyCode tcc = new TransationCurrencyCode();
						// This reader takes the four-digit currency code "0156", unlike the "156"
						// used above.
						tcc.setCode("0156");

						TransationType ttyp = new TransationType();
						ttyp.setType("00");

						ti.setDateTime(dt);
						ti.setCurrencyCode(tcc);
						ti.setTime(tt);
						ti.setType(ttyp);
						// 刷卡功能标志位
						String tmp = "11100111";
						int functionAvailable = Util
								.binaryStr2Byte(tmp);
						String strAmount="";

						if (deviceType == 8193 || deviceType == 8217 || deviceType == 8201) {
							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
							}
							strAmount = MoneyEncoder
									.encodeToIcc(payInfo.getTransactAmount());
						} else if (deviceType == 8209) {
							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
							}
							strAmount = MoneyEncoder.encodeToIcc(payInfo
									.getRealAmt());
						}
						// Types 8209 and 8217 reset the reader first. Otherwise the two calls are
						// identical.
						if (deviceType == 8209
								|| deviceType == 8217) {
							adapter.resetCSwiper();
							adapter.startCSwiper(functionAvailable,
									random, strAmount, payInfo
											.getOrderId().getBytes(),
									40, ti);
						} else {
							adapter.startCSwiper(functionAvailable,
									random, strAmount, payInfo
											.getOrderId().getBytes(),
									40, ti);
						}
					} else {
						adapter.startCSwiper(statusEx, random, payInfo
								.getOrderId().getBytes(), 40);
					}
					return;
				}
			}
		}).start();
	}


	/**
	 * Stop failures are printed and swallowed, so disconnecting never throws.
	 */
	private void disconnectSwiper() {
		LogUtil.printInfo("disconnectSwiper");
		try {
			if (adapter != null) {
				adapter.stopCSwiper();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
