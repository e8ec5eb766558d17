/*
 * Stand-in for the handset SMS billing SDK, which no registry serves. It sends no message and
 * answers every purchase unpaid. Only test code sets paid.
 */
package app.sdk.pay;

import javax.microedition.midlet.MIDlet;

public final class SmsPayHelper {
	public static String phoneModel = "";
	public static String infoText = "SMS billing stand-in";
	public static String hintText = "No message is sent.";
	public static String helpText = "SMS billing stand-in: purchases are refused.";
	public static String price = "";
	public static int level = 1;
	private static boolean paid = false;

	public SmsPayHelper(MIDlet midlet, String appId) {
		String platform = System.getProperty("microedition.platform");
		phoneModel = platform == null ? "" : platform;
	}

	public static boolean sendSms(String code) {
		return paid;
	}
}
