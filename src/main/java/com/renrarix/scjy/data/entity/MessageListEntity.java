/*
 * Parses a JSON array into a list of MessageEntity objects in array order, calling doSPMessage on
 * each one after its fields are parsed and before it is added to the list.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageListEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private List<MessageEntity> mMessages;
    
    public MessageListEntity()
    {
        // The list is created once and handed out by getMessages without copying.
        mMessages = new ArrayList<MessageEntity>();
    }
    
    public List<MessageEntity> getMessages()
    {
        return mMessages;
    }
    
    @Override
    public void parseEntity(String msg) throws JSONException
    {
        // Adds to the existing list rather than replacing it, and an empty array adds nothing. If
        // any element throws, the messages before it remain added.
        JSONArray arr = new JSONArray(msg);
        for (int i = 0; i < arr.length(); i++)
        {
            MessageEntity message = new MessageEntity();
            String str = arr.getString(i);
            message.parseEntity(str);
            // Runs only after parseEntity has filled the message, so any work it does sees the
            // parsed values.
            message.doSPMessage();
            mMessages.add(message);
        }
    }
}
