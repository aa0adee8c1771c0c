// Stand-in for the card-reader hardware behind the vendor SDKs (the devices cannot be had): a simulated
// reader that "reads" the card described by System properties (all optional):
//   reader.present  true|false     whether a reader is plugged in / in Bluetooth range (true)
//   reader.type     device type    type of the attached reader; 0 means it answers to any type (0)
//   reader.result   card|timeout|error|cancel   what a read gives (card)
//   reader.pan      card number (6222021000000000009)
//   reader.expiry   YYMM (3012)
//   reader.track2   track 2, "PAN=YYMM..." (built from pan and expiry)
//   reader.icData   TLV hex of the chip card; empty means a magnetic-stripe card ("")
//   reader.pin      PIN typed on the reader's keypad (123456)
//   reader.ksn      key serial number, hex (FFFF0000000000000001)
//   reader.name     card holder name ("")
//   reader.brushWay how the card was presented, e.g. 100103 ("")
//   reader.icResult result of writing the issuer script back to the chip (0)
//   reader.delayMs  time a connect or a read takes (300)
package com.itron.android.ftf;

public class SimulatedReader {

	public static final int OK = 0;
	public static final int NO_DEVICE = 1;
	public static final int WRONG_DEVICE = 2;
	public static final int TIMEOUT = 3;
	public static final int DECODE_ERROR = 4;
	public static final int CANCELLED = 5;

	private static String get(String key, String def) {
		return System.getProperty("reader." + key, def);
	}

	private void pause() throws InterruptedException {
		Thread.sleep(Long.parseLong(get("delayMs", "300")));
	}

	public boolean isPresent() {
		return Boolean.parseBoolean(get("present", "true"));
	}

	/** Connects to a reader of the given type; blocks for the configured delay. */
	public int connect(int deviceType) throws InterruptedException {
		pause();
		if (!isPresent()) {
			return NO_DEVICE;
		}
		int type = Integer.parseInt(get("type", "0"));
		return type == 0 || type == deviceType ? OK : WRONG_DEVICE;
	}

	/** Waits for the card; blocks for the configured delay. */
	public int read() throws InterruptedException {
		pause();
		if (!isPresent()) {
			return NO_DEVICE;
		}
		String r = get("result", "card");
		if (r.equals("timeout")) {
			return TIMEOUT;
		} else if (r.equals("error")) {
			return DECODE_ERROR;
		} else if (r.equals("cancel")) {
			return CANCELLED;
		}
		return OK;
	}

	/** Runs the issuer script on the chip; returns the configured result. */
	public int writeBackIC(byte[] script) throws InterruptedException {
		pause();
		return Integer.parseInt(get("icResult", "0"));
	}

	public String getPan() {
		return get("pan", "6222021000000000009");
	}

	public String getExpiryDate() {
		return get("expiry", "3012");
	}

	public String getTrack2() {
		return get("track2", getPan() + "=" + getExpiryDate() + "1010000000000");
	}

	/** Track 2 as hex digits: '=' becomes 'D', padded with 'F' to whole bytes. */
	public String getTrack2Hex() {
		String t = getTrack2().replace('=', 'D');
		return t.length() % 2 == 0 ? t : t + "F";
	}

	/** First 6 and last 4 digits kept, the rest starred. */
	public String getMaskedPan() {
		String pan = getPan();
		StringBuilder sb = new StringBuilder(pan.substring(0, 6));
		for (int i = 10; i < pan.length(); i++) {
			sb.append('*');
		}
		return sb.append(pan.substring(pan.length() - 4)).toString();
	}

	public String getIcData() {
		return get("icData", "");
	}

	public boolean isIc() {
		return getIcData().length() > 0;
	}

	public String getPin() {
		return get("pin", "123456");
	}

	public String getKsn() {
		return get("ksn", "FFFF0000000000000001");
	}

	public String getCardHolderName() {
		return get("name", "");
	}

	public String getBrushWay() {
		return get("brushWay", "");
	}
}
