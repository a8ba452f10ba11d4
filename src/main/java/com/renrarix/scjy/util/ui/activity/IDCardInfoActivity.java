/*
 * Talks to a Bluetooth LE device from one screen and hands the caller a result Intent holding a
 * name and ID string plus a byte block. onCreate links an event object, an init parameter and the
 * central to each other, and when Init returns 0 it starts a scan at once. Calls must come in
 * order: OnButton1 scans, OnButton2 needs a found device, then connects and reads the SAM
 * identifier, and OnButton3 runs three request/response rounds over the connection OnButton2
 * stored. Every round resets the event object's receive state, sends, then polls its completion
 * flag before checking the shared receive buffer. A successful read ends with setResult and
 * MyExit.
 */
package com.renrarix.scjy.util.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.ui.widget.tool_thread;

import java.io.UnsupportedEncodingException;

@SuppressLint("DefaultLocale")
public class IDCardInfoActivity extends BaseActivity {
    /**
     * Extra key for the "name,idcode" string that onReadIDData puts into the result Intent.
     */
    public static final String EXTRA_ENTITY = "extra_entity";
    /**
     * Extra key for the fixed 1024-byte array copied out of the read response; only its first
     * i_i_wlt_len bytes are filled and the rest stay zero.
     */
    public static final String EXTRA_ENTITY_PHOTO = "extra_entity_photo";

    /**
     * Every status and result line is written here through ShowStringInUI, ShowStringInUI2 or
     * showBitmap, all of which skip the write while this is null.
     */
    protected TextView  m_textView01	= null;


    protected hxgcBLECentralInit    	 m_oInitParam		= null;
    protected hxgcBLECentral  			 m_ohxgcBLECentral		= null;
    /**
     * The event object is shared with the central. OnButton2 and OnButton3 reset its receive
     * fields before each Send and read m_bysRecvBuffer once m_bIsGetIDCompleteResp is set or the
     * wait times out.
     */
    protected MyBLECentralEvent 		 m_oMyBLECentralEvent   = null;
    /**
     * Set by OnButton2 and reused by every Send in OnButton3, so OnButton3 needs a prior
     * successful OnButton2.
     */
    protected BluetoothGatt              m_oGatt            = null;
    /**
     * Counts OnButton3 presses and is shown at the top of each read.
     */
    protected int                        m_iReadNum	        = 0;
    /**
     * Empty until onReadSamID succeeds; OnButton3 shows whatever value it holds.
     */
    protected String                     m_strSamID         = "";

    /**
     * Handler and Runnable exist only for the repeating read path of button3; MyExit removes the
     * callback and clears both.
     */
    protected Handler m_handler = null;
    protected Runnable m_runnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_info);

        tool_thread.GetCurrentThreadID();

        m_oMyBLECentralEvent = new MyBLECentralEvent();
        // Back-reference so the event object can reach this activity.
        m_oMyBLECentralEvent.m_oMainActivity = this;


        m_oInitParam = new hxgcBLECentralInit();
        m_oInitParam.m_oActivity = this;
        // Init receives both the activity and the event object, so the central reports through
        // m_oMyBLECentralEvent.
        m_oInitParam.m_oBLECentralEvent = m_oMyBLECentralEvent;

        m_ohxgcBLECentral = new hxgcBLECentral();
        // The event object holds the same central instance that this activity sends through.
        m_oMyBLECentralEvent.m_ohxgcBLECentral = m_ohxgcBLECentral;
        // Receive offset starts at 0 before any data arrives; each request path resets it again
        // before sending.
        m_oMyBLECentralEvent.m_iRecvOffset = 0;

        m_textView01 = (TextView) findViewById(R.id.textView01);


        Button button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tool_thread.GetCurrentThreadID();

                OnButton1();
            }
        });
        Button button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OnButton2();
            }
        });




        Button button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean bIsMutiRead = false;
                if (bIsMutiRead) {
                    if ( m_handler == null ) {
                        m_handler = new Handler();
                    }
                    if ( m_runnable == null ) {
                        m_runnable = new Runnable() {
                            @Override
                            public void run () {
                                OnButton3();
                                // Reposts itself with a 1 ms delay, so OnButton3 runs again and
                                // again until MyExit removes the callback.
                                m_handler.postDelayed(this, 1);
                            }
                        };

                        // First post that starts the repeating cycle; the null checks above stop a
                        // second press from starting a second chain.
                        m_handler.postDelayed(m_runnable,1);

                    }
                }
                else {
                    OnButton3();
                }
            }
        });


        // A result of 0 means Init succeeded, and only then is scanning started at once through
        // OnButton1; any other value just writes to the text view.
        int i_i_result = m_ohxgcBLECentral.Init(m_oInitParam);
        if(i_i_result == 0)
        {
            ShowStringInUI("");
            OnButton1();
        }
        else
        {ShowStringInUI("");}
    }

    @Override
    public void onBackPressed() {
        // Back press goes through MyExit so the repeat callback is removed and the central is
        // uninitialised before finish.
        MyExit();
    }

    /**
     * Public entry that does exactly what button2 does.
     */
    public void touchButton2() {
        OnButton2();
    }

    public void refreshButton() {
        // Only enables button3 and never disables it.
        Button button3 = (Button) findViewById(R.id.button3);
        button3.setEnabled(true);
    }



    public void ShowStringInUI(final String _i_str) {

        // runOnUiThread lets callers on any thread append text, because view changes must happen
        // on the UI thread.
        this.runOnUiThread(new Runnable(){

            @Override
            public void run() {

                if (null != m_textView01) m_textView01.append(_i_str);
            }

        });

    }

    public void ShowStringInUI2(final String _i_str) {

        // Same as ShowStringInUI but replaces the whole text; OnButton1 and OnButton3 use it to
        // clear the view.
        this.runOnUiThread(new Runnable(){

            @Override
            public void run() {

                if (null != m_textView01) m_textView01.setText(_i_str);
            }

        });

    }

    public void showBitmap(final Bitmap bitmap) {

        ImageSpan imgSpan = new ImageSpan(this, bitmap);
        // The four-character placeholder "icon" is fully covered by the ImageSpan (0 to 4,
        // exclusive), so the bitmap is drawn in place of the text.
        final SpannableString spanString = new SpannableString("icon");
        spanString.setSpan(imgSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);



        this.runOnUiThread(new Runnable(){

            @Override
            public void run() {

                // The span is appended, so the image follows any text already shown.
                if (null != m_textView01) m_textView01.append(spanString);
            }

        });

    }

    protected void MyExit() {
        // The callback is removed before the references are cleared, so a pending 1 ms post cannot
        // call OnButton3 after exit.
        if ( null != m_handler ) {
            if ( null != m_runnable ) {
                m_handler.removeCallbacks(m_runnable);
                m_runnable = null;
            }
            m_handler = null;
        }

        // UnInit is called before finish, and onReadIDData also reaches this path after a
        // successful read.
        m_ohxgcBLECentral.UnInit();


        finish();

    }

    /**
     * Returns true only when bytes 7, 8 and 9 are exactly 0, 0 and -97. The array must hold at
     * least 10 bytes, or the indexing throws.
     */
    protected boolean IsFindIdOK(byte[] _i_bys_resp ) {
        byte      SW1 = _i_bys_resp[7];
        byte      SW2 = _i_bys_resp[8];
        byte      SW3 = _i_bys_resp[9];

        if (0 == SW1 && 0 == SW2 && -97 == SW3) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same status test as IsFindIdOK, but the third byte must be -112; OnButton3 uses it after the
     * second round.
     */
    protected boolean IsSelectIdOK(byte[] _i_bys_resp) {
        byte      SW1 = _i_bys_resp[7];
        byte      SW2 = _i_bys_resp[8];
        byte      SW3 = _i_bys_resp[9];

        if (0 == SW1 && 0 == SW2 && -112 == SW3) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns true only when bytes 7 to 9 equal 0, 0, -112, the response is at least 1024 bytes
     * and the byte-block bounds pass. When all pass it also sets the activity result and finishes
     * the activity.
     */
    protected boolean onReadIDData(byte[] _i_bys_resp) {
        boolean bRet = false;
        byte SW1 = _i_bys_resp[7];
        byte SW2 = _i_bys_resp[8];
        byte SW3 = _i_bys_resp[9];

        if (0 == SW1 && 0 == SW2 && -112 == SW3) {
            // The fixed text fields below end at byte 236, so this length check keeps every copy
            // loop inside the array.
            if ( _i_bys_resp.length < 1024 ) {
                return bRet;
            }

            byte[] bysData = new byte[30];
            byte[] bysNationCode = new byte[2];
            byte[] bysSexCode = new byte[4];

            String strName = null;
            String strSexCode = null;
            String strSex = null;
            String strNationCode = null;
            String strNation = null;
            String strIdCode = null;

            byte[] bysAddr = new byte[70];


            int i_i_wlt_offset = _i_bys_resp[10] << (_i_bys_resp[11] + 8);
            int i_i_wlt_len  = _i_bys_resp[12] << (_i_bys_resp[13] + 8);
            int i_i_photo_offset = _i_bys_resp[14] << (_i_bys_resp[15] + 8);

            // fixed-size UTF-16LE text fields follow the 16-byte header
            int i_i_offset = 16;

            int k = 0;
            for (int i = i_i_offset; i < i_i_offset + 30; i++) {
                bysData[k] = _i_bys_resp[i];
                k++;
            }

            try {
                // UTF-16LE gives two bytes per character, so the 30-byte name decodes to 15
                // characters before the spaces are stripped.
                strName = new String(bysData, "UTF-16LE");
                strName = strName.replace(" ", "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            i_i_offset = i_i_offset + 30;
            k = 0;
            for (int i = i_i_offset; i < i_i_offset + 2; i++) {
                bysNationCode[k] = _i_bys_resp[i];
                k++;
            }
            try {
                strSexCode = new String(bysNationCode, "UTF-16LE");
                // The single character decoded from bytes 46 to 47 goes to getSexFromCode, which
                // looks only at its first character.
                strSex = getSexFromCode(strSexCode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            i_i_offset = i_i_offset + 2;
            k = 0;
            for (int i = i_i_offset; i < i_i_offset + 4; i++) {
                bysSexCode[k] = _i_bys_resp[i];
                k++;
            }
            try {
                strNationCode = new String(bysSexCode, "UTF-16LE");
                // Bytes 48 to 51 decode to two characters, the form that getNationFromCode
                // compares against.
                strNation = getNationFromCode(strNationCode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] bysBirth = new byte[16];
            i_i_offset = i_i_offset + 4;
            k = 0;
            for (int i = i_i_offset; i < i_i_offset + 16; i++) {
                bysBirth[k] = _i_bys_resp[i];
                k++;
            }
            String strBirth = null;
            try {
                strBirth = new String(bysBirth, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            i_i_offset = i_i_offset + 16;
            k = 0;
            for (int i = i_i_offset; i < i_i_offset + 70; i++) {
                bysAddr[k] = _i_bys_resp[i];
                k++;
            }

            String strAddr = null;
            try {
                strAddr = new String(bysAddr, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            byte[] bysIDCode = new byte[36];
            i_i_offset = i_i_offset + 70;
            k = 0;
            for (int i = i_i_offset; i < i_i_offset + 36; i++) {
                bysIDCode[k] = _i_bys_resp[i];
                k++;
            }

            try {
                // The 36 bytes decode to 18 characters, and this string forms the second half of
                // the result string.
                strIdCode = new String(bysIDCode, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

           byte[] bysIssue = new byte[30];
            i_i_offset = i_i_offset + 36;
            k = 0;
            for (int i = i_i_offset; i < i_i_offset + 30; i++) {
                bysIssue[k] = _i_bys_resp[i];
                k++;
            }

            try {
                String strIssue = null;

                strIssue = new String(bysIssue, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] bysOldBegin = new byte[16];
            i_i_offset = i_i_offset + 30;
            k = 0;
            for (int i = i_i_offset; i < i_i_offset + 16; i++) {
                bysOldBegin[k] = _i_bys_resp[i];
                k++;
            }
            String  strOldBegin = null;
            try {
                strOldBegin = new String(bysOldBegin, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] bysOldEnd = new byte[16];
            i_i_offset = i_i_offset + 16;
            k = 0;
            for (int i = i_i_offset; i < i_i_offset + 16; i++) {
                bysOldEnd[k] = _i_bys_resp[i];
                k++;
            }
            String  strOldEnd = null;
            // The test looks only at the low byte of the first UTF-16LE character, checking
            // whether it is an ASCII digit from '0' to '9'.
            if (((bysOldEnd[0] >= 0x30) && (bysOldEnd[0] <= 0x39))) {
                try {
                    strOldEnd = new String(bysOldEnd, "UTF-16LE");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    String strLongRange = new String(bysOldEnd, "UTF-16LE");
                    strOldEnd = strLongRange;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The offset now stands at 236, the first byte after the fixed fields.
            i_i_offset = i_i_offset + 16;
            byte[] bysWlt = new byte[1024];

            // Accepts a block only when its length fits the 1024-byte array and offset + 16 +
            // length stays within the response. Example: with a 1300-byte response and length
            // 1024, the offset may be at most 260.
            if ( i_i_wlt_len < 0 || i_i_wlt_len > bysWlt.length
                    || i_i_wlt_offset < 0
                    || i_i_wlt_offset > _i_bys_resp.length - 16 - i_i_wlt_len ) {
                return bRet;
            }

           for ( int i = 0; i < i_i_wlt_len; i++ ) {
               // Offsets are counted from byte 16, matching the header size of the response.
               bysWlt[i] = _i_bys_resp[i_i_wlt_offset + 16 + i];
           }
            // Fields are joined by a comma with no escaping, so a comma inside the name would make
            // the split ambiguous for the receiver.
            String info = strName + "," + strIdCode;
            Intent intent = new Intent();
            intent.putExtra(EXTRA_ENTITY,info);
            intent.putExtra(EXTRA_ENTITY_PHOTO,bysWlt);
            // The result must be set before MyExit calls finish, so the caller receives it.
            setResult(RESULT_OK, intent);

            MyExit();

            bRet = true;

        }

        return bRet;
    }

    /**
     * Builds the SAM identifier only when bytes 7 to 9 equal 0, 0, -112, using bytes 10 to 25, so
     * the response must hold at least 26 bytes. It stores the result in m_strSamID and shows it.
     */
    protected boolean onReadSamID(byte[] _i_bys_resp) {
        boolean bRet = false;
        String strCode = "";
        long lTemp;
        byte      SW1 = _i_bys_resp[7];
        byte      SW2 = _i_bys_resp[8];
        byte      SW3 = _i_bys_resp[9];

        if (0 == SW1 && 0 == SW2 && -112 == SW3) {
            int j, i;
            byte[] bysCode01A = new byte[4];
            // The two high bytes are zeroed and bytes 11 and 10 are placed low, so bytes 10 to 11
            // are read as a 16-bit little-endian number. Example: byte 10 = 5 and byte 11 = 0 give
            // 5, padded to "05".
            bysCode01A[0] = 0;
            bysCode01A[1] = 0;
            bysCode01A[2] = _i_bys_resp[11];
            bysCode01A[3] = _i_bys_resp[10];
            lTemp = unsigned4BytesToInt(bysCode01A, 0);
            // The pad count is 2 minus the digit count; a value with three or more digits gives a
            // negative count and so gets no padding.
            j = (2 - Long.toString(lTemp).length());
            for (i=0; i<j; i++) {
                strCode += "0";
            }
            strCode += Long.toString(lTemp);
            strCode += ".";

            byte[] bysCode01B = new byte[4];
            bysCode01B[0] = 0;
            bysCode01B[1] = 0;
            bysCode01B[2] = _i_bys_resp[13];
            bysCode01B[3] = _i_bys_resp[12];
            lTemp = unsigned4BytesToInt(bysCode01B, 0);
            j = (2 - Long.toString(lTemp).length());
            for (i=0; i<j; i++) {
                strCode += "0";
            }
            strCode += Long.toString(lTemp);
            strCode += "-";

            byte[] bysCode02 = new byte[4];
            // Bytes 17 down to 14 are fed in reverse, so bytes 14 to 17 are read as a 32-bit
            // little-endian value with no padding.
            bysCode02[0] = _i_bys_resp[17];
            bysCode02[1] = _i_bys_resp[16];
            bysCode02[2] = _i_bys_resp[15];
            bysCode02[3] = _i_bys_resp[14];
            lTemp = unsigned4BytesToInt(bysCode02, 0);
            strCode += Long.toString(lTemp);
            strCode += "-";

            byte[] bysCode03 = new byte[4];
            bysCode03[0] = _i_bys_resp[21];
            bysCode03[1] = _i_bys_resp[20];
            bysCode03[2] = _i_bys_resp[19];
            bysCode03[3] = _i_bys_resp[18];
            lTemp = unsigned4BytesToInt(bysCode03, 0);
            // Pads to 10 digits, enough for any unsigned 32-bit value (at most 4294967295).
            // Example: value 123 becomes "0000000123".
            j = (10 - Long.toString(lTemp).length());
            for (i=0; i<j; i++) {
                strCode += "0";
            }
            strCode += Long.toString(lTemp);
            strCode += "-";

            byte[] bysCode04 = new byte[4];
            bysCode04[0] = _i_bys_resp[25];
            bysCode04[1] = _i_bys_resp[24];
            bysCode04[2] = _i_bys_resp[23];
            bysCode04[3] = _i_bys_resp[22];
            lTemp = unsigned4BytesToInt(bysCode04, 0);
            j = (10 - Long.toString(lTemp).length());
            for (i=0; i<j; i++) {
                strCode += "0";
            }
            strCode += Long.toString(lTemp);

            // The finished form is AA.BB-C-DDDDDDDDDD-EEEEEEEEEE, where AA and BB have at least
            // two digits.
            ShowStringInUI("" + strCode + "\n");
            m_strSamID = strCode;
            bRet = true;
        }

        return bRet;
    }

    protected void OnButton1() {
        // Clears the view, then resets the found flag so OnButton2 refuses to connect until a new
        // device report sets it again.
        ShowStringInUI2("");

        m_oMyBLECentralEvent.m_bIsFindDevice = false;
        int i_i_result = m_ohxgcBLECentral.StartScan();

        // StartScan returns 0 on success; codes 1 to 5 each append their own error line, and any
        // other nonzero code shows only the general failure line.
        if ( 0 == i_i_result) {
            ShowStringInUI("");
        }
        else {
            ShowStringInUI("扫描启动失败!!!\n");
            if ( 1 == i_i_result ) {
                ShowStringInUI("ERROR: 没有获取本地代理\n");
            }
            else if ( 2 == i_i_result ) {
                ShowStringInUI("ERROR: 没有定义扫描回调\n");
            }
            else if ( 3 == i_i_result ) {
                ShowStringInUI("");
            }
            else if ( 4 == i_i_result ) {
                ShowStringInUI("ERROR: 启动扫描方法失败\n");
            }
            else if ( 5 == i_i_result ) {
                ShowStringInUI("ERROR: 设置扫描时间失败\n");
            }

        }
    }

    protected void OnButton2() {
        // Connecting requires m_bIsFindDevice to be true, which OnButton1 clears before every
        // scan.
        if ( !m_oMyBLECentralEvent.m_bIsFindDevice ) {
            ShowStringInUI("还未扫描到设备.\n");
        }
        else {
            // Clearing the flag means another press needs a fresh device report before it connects
            // again.
            m_oMyBLECentralEvent.m_bIsFindDevice = false;

            ShowStringInUI("");
            // The returned Gatt is stored for OnButton3; the code goes on to Send even when it is
            // null, after showing the failure line.
            m_oGatt = m_ohxgcBLECentral.ConnectDevice(m_oMyBLECentralEvent.m_oDevice);
            if ( null == m_oGatt ) {
                ShowStringInUI("连接发起失败!!!\n");
            }

            // Receive offset, length and completion flag are all reset before Send, so the buffer
            // read below holds only this reply.
            m_oMyBLECentralEvent.m_iRecvOffset = 0;
            m_oMyBLECentralEvent.m_iLen1Len2 = 0;
            m_oMyBLECentralEvent.m_bIsGetIDCompleteResp = false;
            int i_i_result = m_ohxgcBLECentral.Send(m_oGatt,  new byte[0]);
            if (i_i_result == 0) {
                int i_i_waittime = 0;
                final int ci_i_waitsleep = 10;
                final int ci_i_waitmax = 10000;
                // Polls every 10 ms and gives up once the counter passes 10000, about 1002 sleeps
                // or roughly 10 seconds. An interrupt skips the counter update for that turn.
                while (!m_oMyBLECentralEvent.m_bIsGetIDCompleteResp) {
                    try {
                        Thread.sleep(ci_i_waitsleep);

                        if (i_i_waittime > ci_i_waitmax) break;
                        i_i_waittime = i_i_waittime + ci_i_waitsleep;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The buffer is parsed whether the flag was set or the wait timed out;
                // onReadSamID's status bytes decide success.
                if (!onReadSamID(m_oMyBLECentralEvent.m_bysRecvBuffer)) {
                    ShowStringInUI("");
                }
            }
            else {
                ShowStringInUI("读安全模块号发起失败!!!\n\n");
            }
        }
    }

    protected void OnButton3() {
        // The count goes up before any check, so failed attempts are counted too.
        m_iReadNum++;

        ShowStringInUI2("");

        ShowStringInUI("");

        ShowStringInUI("SAMID: " + m_strSamID + "\n");

        ShowStringInUI("");
        String strReadNum = "" + m_iReadNum + "";
        ShowStringInUI(strReadNum);


        Long lTimeFindCardStart = System.currentTimeMillis();
        Long lTimeFindCardEnd = (long) 0;

        // Round one: reset the receive state, send, wait, and require IsFindIdOK before the second
        // round.
        m_oMyBLECentralEvent.m_iRecvOffset = 0;
        m_oMyBLECentralEvent.m_iLen1Len2 = 0;
        m_oMyBLECentralEvent.m_bIsGetIDCompleteResp = false;
        int i_i_result = m_ohxgcBLECentral.Send(m_oGatt,  new byte[0]);
        if (i_i_result == 0) {
            int i_i_waittime = 0;
            final int ci_i_waitsleep = 10;
            final int ci_i_waitmax = 10000;
            while ( !m_oMyBLECentralEvent.m_bIsGetIDCompleteResp ) {
                try {
                    Thread.sleep(ci_i_waitsleep);

                    if (i_i_waittime > ci_i_waitmax) break;
                    i_i_waittime = i_i_waittime + ci_i_waitsleep;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // A failed status check returns at once, so the later rounds never run on a bad reply.
            if ( IsFindIdOK(m_oMyBLECentralEvent.m_bysRecvBuffer) ) {
            }
            else {
                ShowStringInUI("");
                return;
            }

            lTimeFindCardEnd = System.currentTimeMillis();
            lTimeFindCardEnd = lTimeFindCardEnd - lTimeFindCardStart;

            Long lTimeSelectCardStart = System.currentTimeMillis();
            Long lTimeSelectCardEnd = (long) 0;

            // Round two repeats the reset/send/wait pattern with the same 10 ms step and limit,
            // and requires IsSelectIdOK.
            m_oMyBLECentralEvent.m_iRecvOffset = 0;
            m_oMyBLECentralEvent.m_iLen1Len2 = 0;
            m_oMyBLECentralEvent.m_bIsGetIDCompleteResp = false;
            int i_i_result1 = m_ohxgcBLECentral.Send(m_oGatt,  new byte[0]);
            if (i_i_result1 == 0) {
                i_i_waittime = 0;
                while ( !m_oMyBLECentralEvent.m_bIsGetIDCompleteResp ) {
                    try {
                        Thread.sleep(ci_i_waitsleep);

                        if (i_i_waittime > ci_i_waitmax) break;
                        i_i_waittime = i_i_waittime + ci_i_waitsleep;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if ( IsSelectIdOK(m_oMyBLECentralEvent.m_bysRecvBuffer) ) {
                }
                else {
                    ShowStringInUI("");
                    return;
                }

                lTimeSelectCardEnd = System.currentTimeMillis();
                lTimeSelectCardEnd = lTimeSelectCardEnd - lTimeSelectCardStart;

                Long lTimeReadCardStart = System.currentTimeMillis();
                Long lTimeReadCardEnd = (long) 0;
                // Round three reads the data; onReadIDData both checks the reply and, on success,
                // returns the result and closes the activity.
                m_oMyBLECentralEvent.m_iRecvOffset = 0;
                m_oMyBLECentralEvent.m_iLen1Len2 = 0;
                m_oMyBLECentralEvent.m_bIsGetIDCompleteResp = false;
                int i_i_result2 = m_ohxgcBLECentral.Send(m_oGatt,  new byte[0]);
                if (i_i_result2 == 0) {
                    i_i_waittime = 0;
                    while ( !m_oMyBLECentralEvent.m_bIsGetIDCompleteResp ) {
                        try {
                            Thread.sleep(ci_i_waitsleep);

                            if (i_i_waittime > ci_i_waitmax) break;
                            i_i_waittime = i_i_waittime + ci_i_waitsleep;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    lTimeReadCardEnd = System.currentTimeMillis();
                    lTimeReadCardEnd = lTimeReadCardEnd - lTimeReadCardStart;

                    if ( onReadIDData(m_oMyBLECentralEvent.m_bysRecvBuffer) ) {
                    }
                    else {
                        ShowStringInUI("");
                        return;
                    }
                }
                else {
                    ShowStringInUI("读卡发起失败.\n");
                }
            }
            else{
                ShowStringInUI("选卡发起失败!!!\n");
            }
        }
        else {
            ShowStringInUI("寻卡发起失败!!!\n");
        }

    }


    /**
     * Only the first character is compared, so charAt(0) would throw on an empty string. The input
     * built in onReadIDData always has one character from 2 bytes, and any character other than
     * the four tested leaves the empty default.
     */
    protected String getSexFromCode(String strSexCode) {
        String  strSex = "";

        if ( '0' == strSexCode.charAt(0) ) {
            strSex = "";
        }
        else if ( '1' == strSexCode.charAt(0) ) {
            strSex = "";
        }
        else if ( '2' == strSexCode.charAt(0) ) {
            strSex = "";
        }
        else if ( '9' == strSexCode.charAt(0) ) {
            strSex = "";
        }

        return strSex;
    }

    /**
     * Compares the whole string for an exact two-character match with "01" to "56", "97" or "98";
     * any other input, including a space-padded or one-character code, returns the empty default.
     */
    protected String getNationFromCode(String strNationCode) {
        String  strNation = "";

        if ( strNationCode.equals("01") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("02") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("03") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("04") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("05") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("06") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("07") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("08") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("09") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("10") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("11") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("12") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("13") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("14") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("15") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("16") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("17") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("18") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("19") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("20") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("21") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("22") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("23") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("24") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("25") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("26") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("27") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("28") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("29") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("30") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("31") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("32") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("33") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("34") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("35") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("36") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("37") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("38") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("39") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("40") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("41") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("42") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("43") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("44") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("45") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("46") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("47") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("48") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("49") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("50") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("51") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("52") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("53") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("54") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("55") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("56") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("97") ) {
            strNation = "";
        }
        else if ( strNationCode.equals("98") ) {
            strNation = "外国血统中国籍人士";
        }

        return strNation;
    }

    // reads 4 bytes at pos as a big-endian unsigned value
    protected long unsigned4BytesToInt(byte[] buf, int pos) {
        int firstByte = 0;
        int secondByte = 0;
        int thirdByte = 0;
        int fourthByte = 0;
        int index = pos;
        // Masking with 0xFF turns a negative Java byte into 0 to 255, so -1 becomes 255 before
        // shifting.
        firstByte = (0x000000FF & ((int) buf[index]));
        secondByte = (0x000000FF & ((int) buf[index + 1]));
        thirdByte = (0x000000FF & ((int) buf[index + 2]));
        fourthByte = (0x000000FF & ((int) buf[index + 3]));
        index = index + 4;
        // The OR is done in int and turns negative when the top byte is 0x80 or above. The cast
        // sign-extends it, and the 0xFFFFFFFFL mask restores the unsigned range. Example: bytes FF
        // 00 00 01 give int -16777215, which becomes 4278190081.
        return ((long) (firstByte << 24 | secondByte << 16 | thirdByte << 8 | fourthByte)) & 0xFFFFFFFFL;
    }

}
