/*
 * Writes the extra_entity string as an NDEF text record to the next tag held to the phone, and
 * closes on success. While the activity is resumed, foreground dispatch routes every tag to it.
 * onNewIntent receives the tag, and writeTag writes to an NDEF tag or formats an NDEF-formatable
 * tag with the message. A failure shows a toast and keeps the activity open for another try.
 */
package com.renrarix.scjy.util.ui.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.renrarix.scjy.util.android.NormalUtil;

import java.io.IOException;

/**
 * 类描述：把巡更点信息（extra_entity，"001;巡更点ID"）作为文本记录写入贴近的NFC标签 <br>
 */
public class Write2NfcActivity extends BaseActivity
{
    public static final String EXTRA_ENTITY = "extra_entity";

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private String mEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText("请将NFC标签贴近手机背面");
        setContentView(tv);

        mEntity = getIntent().getStringExtra(EXTRA_ENTITY);
        // The adapter is null on devices without NFC; each use below is then skipped, so no tag
        // ever arrives.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes the tag intent reach onNewIntent of this instance instead of starting a
        // new one.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_MUTABLE lets the system add the tag extras to this intent.
        mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mNfcAdapter != null)
        {
            // Null filters and tech lists route every tag type here; dispatch may only be enabled
            // while the activity is resumed, which is why onPause disables it.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mNfcAdapter != null)
        {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null)
        {
            return;
        }
        if (writeTag(tag))
        {
            NormalUtil.showToast(mBaseActivity, "写入成功");
            finish();
        }
    }

    /**
     * 写入标签，失败时提示原因
     */
    private boolean writeTag(Tag tag)
    {
        // The record's language code is "en" whatever the language of the text.
        NdefMessage message = new NdefMessage(new NdefRecord[] { NdefRecord.createTextRecord("en", mEntity) });
        try
        {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null)
            {
                ndef.connect();
                try
                {
                    if (!ndef.isWritable())
                    {
                        NormalUtil.showToast(mBaseActivity, "标签只读，不能写入");
                        return false;
                    }
                    // Checking the size first gives a clear message instead of a failed write.
                    if (ndef.getMaxSize() < message.getByteArrayLength())
                    {
                        NormalUtil.showToast(mBaseActivity, "标签容量不足");
                        return false;
                    }
                    ndef.writeNdefMessage(message);
                    return true;
                }
                finally
                {
                    // close runs on every path out of the try, including the read-only and
                    // capacity returns.
                    ndef.close();
                }
            }

            NdefFormatable formatable = NdefFormatable.get(tag);
            if (formatable != null)
            {
                formatable.connect();
                try
                {
                    // A blank formatable tag is formatted and written in one step.
                    formatable.format(message);
                    return true;
                }
                finally
                {
                    formatable.close();
                }
            }
            NormalUtil.showToast(mBaseActivity, "标签不支持NDEF");
        }
        catch (IOException e)
        {
            NormalUtil.showToast(mBaseActivity, "写入失败，请重新贴近标签");
        }
        catch (FormatException e)
        {
            NormalUtil.showToast(mBaseActivity, "写入失败，标签格式错误");
        }
        return false;
    }
}
