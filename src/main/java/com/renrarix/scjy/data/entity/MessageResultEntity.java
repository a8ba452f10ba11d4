/*
 * Reads TagID, TCount, FCount, BatchNumber, AttachId and an AutoReply1 array from one JSON object.
 * Each element of that array becomes a MessageEntity appended to the reply list. Unlike
 * MessageListEntity, it never calls doSPMessage on these messages.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageResultEntity extends BaseEntity implements Serializable
{
    private static final long         serialVersionUID = 1L;
    private String                    mTagID;
    /**
     * mTCount and mFCount get no default, so they stay null until parsed or set, while mTagID
     * starts as "".
     */
    private String                    mTCount;
    private String                    mFCount;
    /**
     * Both long fields default to 0 when the JSON omits them or holds null.
     */
    private long                      mBatchNumber;
    private long                      mAttachId;
    /**
     * Created in the constructor. setReplyMessages swaps in another list, and a later parseEntity
     * appends to that new list.
     */
    private List<MessageEntity> mReplyMessages;
    
    public MessageResultEntity()
    {
        mTagID = "";
        mReplyMessages = new ArrayList<MessageEntity>();
    }
    
    public String getTagID()
    {
        return mTagID;
    }
    
    public void setTagID(String tagID)
    {
        mTagID = tagID;
    }
    
    public String getTCount()
    {
        return mTCount;
    }
    
    public void setTCount(String tCount)
    {
        mTCount = tCount;
    }
    
    public String getFCount()
    {
        return mFCount;
    }
    
    public void setFCount(String fCount)
    {
        mFCount = fCount;
    }
    
    public long getBatchNumber()
    {
        return mBatchNumber;
    }
    
    public void setBatchNumber(long batchNumber)
    {
        mBatchNumber = batchNumber;
    }
    
    public long getAttachId()
    {
        return mAttachId;
    }
    
    public void setAttachId(long attachId)
    {
        mAttachId = attachId;
    }
    
    public List<MessageEntity> getReplyMessages()
    {
        return mReplyMessages;
    }
    
    public void setReplyMessages(List<MessageEntity> replyMessages)
    {
        mReplyMessages = replyMessages;
    }
    
    @Override
    public void parseEntity(String msg) throws JSONException
    {
        // Throws JSONException if msg is not a JSON object. Keys are read in order, so a failure
        // on AttachId or AutoReply1 leaves the fields read before it already assigned.
        JSONObject obj = new JSONObject(msg);
        if (!obj.isNull("TagID"))
        {
            mTagID = obj.getString("TagID");
        }
        
        if (!obj.isNull("TCount"))
        {
            mTCount = obj.getString("TCount");
        }
        
        if (!obj.isNull("FCount"))
        {
            mFCount = obj.getString("FCount");
        }
        
        if (!obj.isNull("BatchNumber"))
        {
            // getLong throws JSONException if the value cannot be read as a long.
            mBatchNumber = obj.getLong("BatchNumber");
        }
        
        if (!obj.isNull("AttachId"))
        {
            mAttachId = obj.getLong("AttachId");
        }
        
        // Replies are appended after any already in the list, so parsing twice repeats them. An
        // element that fails to parse throws with earlier replies already added.
        if (!obj.isNull("AutoReply1"))
        {
            JSONArray arr = obj.getJSONArray("AutoReply1");
            for (int i = 0; i < arr.length(); i++)
            {
                String str = arr.getString(i);
                MessageEntity message = new MessageEntity();
                message.parseEntity(str);
                mReplyMessages.add(message);
            }
        }
    }
    
}
