/*
 * Reads SMS_RECEIVED broadcasts, joins the bodies of all parts and writes the first standalone
 * six-digit number into the EditText given at construction; other broadcasts change nothing.
 */
package cn.gc.popgame.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts the 6-digit verification code of an incoming SMS into the given EditText.
 */
public class SmsReceive extends BroadcastReceiver {

	/**
	 * Six digits touching no other digit: "code 1234567" gives no match, "code 123456." gives
	 * 123456.
	 */
	private static final Pattern CODE = Pattern.compile("(?<![0-9])[0-9]{6}(?![0-9])");
	private EditText editText;

	public SmsReceive(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			return;
		}
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			// Joining the parts first lets a code split across two parts still match.
			body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
		}
		Matcher matcher = CODE.matcher(body);
		if (matcher.find()) {
			editText.setText(matcher.group());
		}
	}
}
