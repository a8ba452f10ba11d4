/*
 * Waits for an NFC tag while in the foreground and returns its patrol record to the caller.
 * Foreground dispatch is switched on in onResume and off in onPause, so scanned tags reach this
 * same instance through onNewIntent. readTag takes the first NDEF message from the intent, or the
 * tag's cached NDEF data, and looks for a record whose text begins with "001;". On a match it
 * finishes with RESULT_OK and the text under EXTRA_ENTITY; otherwise it shows a toast and keeps
 * waiting. When the device has no NFC adapter, nothing is dispatched and the screen only offers
 * back.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 贴近巡更点的NFC标签，读出巡更点信息（001;巡更点ID）
 */
public class PatrolNFCActivity extends BaseActivity {
	public static final String EXTRA_ENTITY = "extra_entity";

	private NfcAdapter mNfcAdapter;
	private PendingIntent mPendingIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_nfc);
		initViews();

		mNfcAdapter = NfcAdapter.getDefaultAdapter(mBaseActivity);
		// SINGLE_TOP makes a scan reach the running instance through onNewIntent instead of
		// starting a new copy. The pending intent is mutable so the system can add the tag extras
		// to it.
		Intent intent = new Intent(mBaseActivity, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mPendingIntent = PendingIntent.getActivity(mBaseActivity, 0, intent, PendingIntent.FLAG_MUTABLE);
	}

	private void initViews() {
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mNfcAdapter != null) {
			// Null filters and tech lists send every tag to this activity while it is resumed.
			// Dispatch may be enabled only while resumed, hence the onResume/onPause pairing.
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readTag(intent);
	}

	private void readTag(Intent intent) {
		NdefMessage message = null;
		Parcelable[] raws = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (raws != null && raws.length > 0) {
			message = (NdefMessage) raws[0];
		} else {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// A tag without NDEF support yields no message, which ends in the error toast.
			Ndef ndef = tag == null ? null : Ndef.get(tag);
			if (ndef != null) {
				message = ndef.getCachedNdefMessage();
			}
		}

		String info = null;
		if (message != null) {
			for (NdefRecord record : message.getRecords()) {
				String text = getRecordText(record);
				// The first record whose decoded text starts with "001;" is taken; later records
				// are not read.
				if (text.startsWith("001;")) {
					info = text;
					break;
				}
			}
		}

		if (info == null) {
			NormalUtil.showToast(mBaseActivity, R.string.ac_patrol_nfc_error);
		} else {
			Intent data = new Intent();
			data.putExtra(EXTRA_ENTITY, info);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 文本记录去掉状态字节和语言码，其他记录按UTF-8读出
	 */
	private String getRecordText(NdefRecord record) {
		byte[] payload = record.getPayload();
		if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)
				&& payload.length > 0) {
			// In a text record, the status byte holds the language code length in its low six bits
			// and the encoding in its top bit, where clear means UTF-8. Example: a status byte of
			// 0x02 followed by a two-byte language code puts the text at index 3, with length
			// payload.length - 3.
			int langLength = payload[0] & 0x3F;
			Charset charset = (payload[0] & 0x80) == 0 ? Charset.forName("UTF-8") : Charset.forName("UTF-16");
			return new String(payload, 1 + langLength, payload.length - 1 - langLength, charset);
		}
		// Any other record type, or an empty text payload, is read whole as UTF-8.
		return new String(payload, Charset.forName("UTF-8"));
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			}
		}
	};
}
