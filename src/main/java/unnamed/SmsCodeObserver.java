/*
 * Watches the SMS content provider and, on any change, scans the messages newest first for a
 * verification text with the expected signature, putting its four-digit code into the given
 * EditText. onChange runs on the Handler passed to the constructor, so that handler's thread must
 * be one allowed to update the view.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信内容
 */
public class SmsCodeObserver extends ContentObserver {
	private Context context;
	private EditText codeView;
	public static Uri smsUri = Uri.parse("content://sms/");

	public SmsCodeObserver(Context context, Handler handler, EditText codeView) {
		super(handler);
		this.context = context;
		this.codeView = codeView;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		readSmsCode();
	}

	public void readSmsCode() {
		// Sorted by date descending so the first matching message is the most recent one; the loop
		// stops after the first code is found.
		Cursor cur = context.getContentResolver().query(smsUri, null, null, null, "date desc");
		if (cur != null) {
			while (cur.moveToNext()) {
				String body = cur.getString(cur.getColumnIndex("body"));

				// 只接收带指定签名的验证码短信
				if (body.contains("【示例站】") && body.contains("验证码")) {
					// Matches the first run of four digits: a longer run such as 123456 yields
					// 1234, and substring(0, 4) leaves a four-character match unchanged.
					Pattern pattern = Pattern.compile("[0-9]{4}");
					Matcher matcher = pattern.matcher(body);
					if (matcher.find()) {
						String code = matcher.group().substring(0, 4);
						codeView.setText(code);

						break;
					}
				}
			}
			cur.close();
		}
	}
}
