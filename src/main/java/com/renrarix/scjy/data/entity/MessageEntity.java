/*
 * Holds one message record: typed content, sender and receiver details, batch numbers and local
 * display and delivery state. parseEntity fills it from a JSON string, and jsonToString writes the
 * server-facing fields back out. For SP messages, call doSPMessage once after parseEntity; it
 * unwraps the embedded SP JSON, keeps it in mSpMsgContent and puts the SP title into mSmsContent.
 * The other fields hold local state such as file path, retry count and playback flags, and change
 * only through their setters.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.data.entity.sp.SpMsgEntity;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.PinyinUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageEntity extends BaseEntity implements Serializable
{
    private static final long   serialVersionUID          = 1L;
    /**
     * Message type codes stored in mMsgType; there is no constant for 7, because parseEntity maps
     * an incoming 7 to MSG_TYPE_SP.
     */
    public static final int     MSG_TYPE_TEXT             = 1;
    public static final int     MSG_TYPE_IMAGE            = 2;
    public static final int     MSG_TYPE_URL              = 3;
    public static final int     MSG_TYPE_AUDIO            = 4;
    public static final int     MSG_TYPE_VIDEO            = 5;
    public static final int     MSG_TYPE_SP               = 6;
    public static final int     MSG_TYPE_HOMEWORK         = 8;
    public static final int     MSG_TYPE_VOICE_CHAT       = 9;
    public static final int     MSG_TYPE_VIDEO_CHAT       = 10;
    public static final int     MSG_TYPE_WHITEBOARD       = 11;
    /**
     * Delivery status codes for mMsgStatus; MSG_STATUS_SEND_EMPTY (4) belongs to the same set even
     * though it is declared after the CHAT_MSG_TYPE codes.
     */
    public static final int     MSG_STATUS_SENDING        = 1;
    public static final int     MSG_STATUS_SEND_SUCCESS   = 2;
    public static final int     MSG_STATUS_SEND_FAIL      = 3;
    /**
     * A separate code space whose values 0 to 2 overlap the type and status numbers, so never
     * compare these with mMsgType or mMsgStatus.
     */
    public static final int     CHAT_MSG_TYPE_CANCEL      = 0;
    public static final int     CHAT_MSG_TYPE_REFUSE      = 1;
    public static final int     CHAT_MSG_TYPE_BUSY        = 2;
    public static final int     MSG_STATUS_SEND_EMPTY     = 4;
    /**
     * Not set by the constructor, so it stays 0 until setID or an "ID" key in parseEntity supplies
     * a value.
     */
    private long                mID;
    private String              mSendTime;
    private String              mSmsContent;
    private String              mSenderSN;
    private String              mSenderName;
    private String              mReceiverSN;
    private String              mReceiverName;
    private int                 mReceiverState;
    private int                 mMsgType;
    private long                mBatchNumber;
    private long                mClientBatchNumber;
    private String              mAccountSn;
    private String              mRecObject;
    private String              mRecObjectName;
    /**
     * Derived value: setRecObjectName refills it from PinyinUtil each time the name changes.
     */
    private String              mRecObjectPName;
    private boolean             mSend;
    private int                 mMsgStatus;
    private long                mMsLength;
    private String              mFilePath;
    private int                 mDuring;
    private boolean             mDelete;
    private String              mFileType;
    private long                mColumnId;
    private int                 mTryCount;
    private int                 mMsgCount;
    private boolean             mAudioPlaying;
    private long                mPertime;
    private boolean             mDisplayTime;
    private boolean             mAudioUnread;
    /**
     * Filled only by doSPMessage; it stays 0 for every non-SP message.
     */
    private long                mSpMsgId;
    /**
     * The unwrapped SP JSON, kept after doSPMessage has replaced mSmsContent with the SP title.
     */
    private String              mSpMsgContent;
    
    /**
     * Gives every String field except mFileType an empty, non-null value, so getters on a fresh
     * entity never return null. Fields not assigned here (mID, mMsLength, mDelete, mColumnId,
     * mMsgCount, mAudioPlaying, mPertime, mDisplayTime, mSpMsgId) keep Java's 0 or false.
     */
    public MessageEntity()
    {
        mSendTime = "";
        mSmsContent = "";
        mSenderSN = "";
        mSenderName = "";
        mReceiverSN = "";
        mReceiverName = "";
        mReceiverState = 0;
        mMsgType = MSG_TYPE_TEXT;
        // Defaults to the creation time in milliseconds; parseEntity overwrites it only when the
        // JSON has a non-null "BatchNumber".
        mBatchNumber = System.currentTimeMillis();
        mClientBatchNumber = 0;
        mAccountSn = "";
        mRecObject = "";
        mRecObjectName = "";
        mRecObjectPName = "";
        // A new entity starts as an outgoing message in the sending state; received messages must
        // have mSend and mMsgStatus changed by their setters.
        mSend = true;
        mMsgStatus = MSG_STATUS_SENDING;
        mFilePath = "";
        mDuring = 0;
        // File type defaults to "jpg" even for text messages; callers set it for other media.
        mFileType = "jpg";
        mTryCount = 0;
        mAudioUnread = false;
        mSpMsgContent = "";
    }
    
    public long getID()
    {
        return mID;
    }
    
    public void setID(long id)
    {
        mID = id;
    }
    
    public String getSendTime()
    {
        return mSendTime;
    }
    
    public void setSendTime(String sendTime)
    {
        mSendTime = sendTime;
    }
    
    public String getSmsContent()
    {
        return mSmsContent;
    }
    
    public void setSmsContent(String smsContent)
    {
        mSmsContent = smsContent;
    }
    
    public String getSenderSN()
    {
        return mSenderSN;
    }
    
    public void setSenderSN(String senderSN)
    {
        mSenderSN = senderSN;
    }
    
    public String getSenderName()
    {
        return mSenderName;
    }
    
    public void setSenderName(String senderName)
    {
        mSenderName = senderName;
    }
    
    public String getReceiverSN()
    {
        return mReceiverSN;
    }
    
    public void setReceiverSN(String receiverSN)
    {
        mReceiverSN = receiverSN;
    }
    
    public String getReceiverName()
    {
        return mReceiverName;
    }
    
    public void setReceiverName(String receiverName)
    {
        mReceiverName = receiverName;
    }
    
    public int getReceiverState()
    {
        return mReceiverState;
    }
    
    public void setReceiverState(int receiverState)
    {
        mReceiverState = receiverState;
    }
    
    public int getMsgType()
    {
        return mMsgType;
    }
    
    public void setMsgType(int msgType)
    {
        mMsgType = msgType;
    }
    
    public long getBatchNumber()
    {
        return mBatchNumber;
    }
    
    public void setBatchNumber(long batchNumber)
    {
        mBatchNumber = batchNumber;
    }
    
    public long getClientBatchNumber()
    {
        return mClientBatchNumber;
    }
    
    public void setClientBatchNumber(long clientBatchNumber)
    {
        mClientBatchNumber = clientBatchNumber;
    }
    
    public String getAccountSn()
    {
        return mAccountSn;
    }
    
    public void setAccountSn(String accountSn)
    {
        mAccountSn = accountSn;
    }
    
    public String getRecObject()
    {
        return mRecObject;
    }
    
    public void setRecObject(String recObject)
    {
        mRecObject = recObject;
    }
    
    public String getRecObjectName()
    {
        return mRecObjectName;
    }
    
    /**
     * Also recomputes the pinyin name, so a later setRecObjectPName call overrides it, while an
     * earlier one is lost.
     */
    public void setRecObjectName(String recObjectName)
    {
        mRecObjectName = recObjectName;
        setRecObjectPName(PinyinUtil.getPinYin(recObjectName));
    }
    
    public String getRecObjectPName()
    {
        return mRecObjectPName;
    }
    
    public void setRecObjectPName(String recObjectPName)
    {
        mRecObjectPName = recObjectPName;
    }
    
    public boolean isSend()
    {
        return mSend;
    }
    
    public void setSend(boolean send)
    {
        mSend = send;
    }
    
    public int getMsgStatus()
    {
        return mMsgStatus;
    }
    
    public void setMsgStatus(int msgStatus)
    {
        mMsgStatus = msgStatus;
    }
    
    public long getMsLength()
    {
        return mMsLength;
    }
    
    public void setMsLength(long msLength)
    {
        mMsLength = msLength;
    }
    
    public String getFilePath()
    {
        return mFilePath;
    }
    
    public void setFilePath(String filePath)
    {
        mFilePath = filePath;
    }
    
    public int getDuring()
    {
        return mDuring;
    }
    
    public void setDuring(int during)
    {
        mDuring = during;
    }
    
    public boolean isDelete()
    {
        return mDelete;
    }
    
    public void setDelete(boolean delete)
    {
        mDelete = delete;
    }
    
    public String getFileType()
    {
        return mFileType;
    }
    
    public void setFileType(String fileType)
    {
        mFileType = fileType;
    }
    
    public int getTryCount()
    {
        return mTryCount;
    }
    
    public void setTryCount(int tryCount)
    {
        mTryCount = tryCount;
    }
    
    public int getMsgCount()
    {
        return mMsgCount;
    }
    
    public void setMsgCount(int msgCount)
    {
        mMsgCount = msgCount;
    }
    
    public boolean isAudioPlaying()
    {
        return mAudioPlaying;
    }
    
    public void setAudioPlaying(boolean audioPlaying)
    {
        mAudioPlaying = audioPlaying;
    }
    
    public long getPertime()
    {
        return mPertime;
    }
    
    public void setPertime(long pertime)
    {
        mPertime = pertime;
    }
    
    public boolean isDisplayTime()
    {
        return mDisplayTime;
    }
    
    public void setDisplayTime(boolean displayTime)
    {
        mDisplayTime = displayTime;
    }
    
    public boolean isAudioUnread()
    {
        return mAudioUnread;
    }
    
    public void setAudioUnread(boolean audioUnread)
    {
        mAudioUnread = audioUnread;
    }
    
    public long getColumnId()
    {
        return mColumnId;
    }
    
    public void setColumnId(long columnId)
    {
        mColumnId = columnId;
    }
    
    public long getSpMsgId()
    {
        return mSpMsgId;
    }
    
    public void setSpMsgId(long spMsgId)
    {
        mSpMsgId = spMsgId;
    }
    
    public String getSpMsgContent()
    {
        return mSpMsgContent;
    }
    
    public void setSpMsgContent(String spMsgContent)
    {
        mSpMsgContent = spMsgContent;
    }
    
    /**
     * Only keys that are present and not JSON null overwrite a field; missing keys leave the
     * constructor defaults or earlier values in place. Throws JSONException if msg is not a JSON
     * object or a value can't be converted, and fields read before the failing key keep their new
     * values.
     */
    @Override
    public void parseEntity(String msg) throws JSONException
    {
        JSONObject obj = new JSONObject(msg);
        if (!obj.isNull("ID"))
        {
            mID = obj.getLong("ID");
        }
        if (!obj.isNull("SendTime"))
        {
            mSendTime = obj.getString("SendTime");
        }
        if (!obj.isNull("MsgType"))
        {
            mMsgType = obj.getInt("MsgType");
            // type 7 is handled as an SP message
            if (mMsgType == 7)
            {
                mMsgType = MSG_TYPE_SP;
            }
        }
        if (!obj.isNull("SmsContent"))
        {
            mSmsContent = obj.getString("SmsContent");
        }
        if (!obj.isNull("SenderSN"))
        {
            mSenderSN = obj.getString("SenderSN");
        }
        if (!obj.isNull("SenderName"))
        {
            mSenderName = obj.getString("SenderName");
        }
        if (!obj.isNull("ReceiverSN"))
        {
            mReceiverSN = obj.getString("ReceiverSN");
        }
        if (!obj.isNull("ReceiverName"))
        {
            mReceiverName = obj.getString("ReceiverName");
        }
        if (!obj.isNull("ReceiverState"))
        {
            mReceiverState = obj.getInt("ReceiverState");
            // A receiver state of 0 marks the message as unread audio; a nonzero state never
            // clears a flag that is already true.
            if (mReceiverState == 0)
            {
                mAudioUnread = true;
            }
        }
        if (!obj.isNull("BatchNumber"))
        {
            mBatchNumber = obj.getLong("BatchNumber");
        }
        // ClientBatchNumber stays 0 unless the JSON supplies it.
        if (!obj.isNull("ClientBatchNumber"))
        {
            mClientBatchNumber = obj.getLong("ClientBatchNumber");
        }
    }
    
    /**
     * Does nothing unless mMsgType is MSG_TYPE_SP, which parseEntity also sets for an incoming 7.
     * It is not idempotent: each call strips two more characters and reparses, so call it once per
     * parsed message. For a 10-character mSmsContent, substring(1, 9) keeps the inner 8
     * characters. Content shorter than 2 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public void doSPMessage()
    {
        if (mMsgType == MSG_TYPE_SP)
        {
            // strip the wrapping characters around the SP message JSON
            mSmsContent = mSmsContent.substring(1, mSmsContent.length() - 1);
            SpMsgEntity sp = new SpMsgEntity();
            // A parse failure is only printed. The method then goes on and takes the title and id
            // from whatever state sp holds after the failed parse.
            try
            {
                sp.parseEntity(mSmsContent);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Order matters: the unwrapped JSON is saved before mSmsContent is overwritten with
            // the title.
            mSpMsgContent = mSmsContent;
            mSmsContent = sp.getTitle();
            mSpMsgId = sp.getSvrMessageId();
        }
    }
    
    /**
     * Writes the same eleven keys that parseEntity reads, so feeding the output back to
     * parseEntity restores those fields. Local state such as mMsgStatus, mFilePath, mSpMsgContent
     * and mSpMsgId is not included. After doSPMessage, "SmsContent" holds the SP title, not the SP
     * JSON.
     */
    public String jsonToString() throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("ID", mID);
        obj.put("SendTime", mSendTime);
        obj.put("SmsContent", mSmsContent);
        obj.put("SenderSN", mSenderSN);
        obj.put("SenderName", mSenderName);
        obj.put("ReceiverSN", mReceiverSN);
        obj.put("ReceiverName", mReceiverName);
        obj.put("ReceiverState", mReceiverState);
        obj.put("MsgType", mMsgType);
        obj.put("BatchNumber", mBatchNumber);
        obj.put("ClientBatchNumber", mClientBatchNumber);
        return obj.toString();
    }
}
