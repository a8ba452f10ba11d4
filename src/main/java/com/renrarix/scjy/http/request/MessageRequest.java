/*
 * Builds a GetMessage request from the last message saved for the current user. The saved text is
 * parsed into a MessageEntity, and its batch number, its ID and the other party's SN become
 * parameters, alongside the token read from GlobalManager.
 */
package com.renrarix.scjy.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

import org.json.JSONException;

public class MessageRequest extends HttpRequest
{
	public MessageRequest(Class<? extends BaseEntity> entityClass, Context context)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		
		long batchNumber = 0;
		String sn = "";
		long msgID = 0;
		MessageEntity entity = new MessageEntity();
		String selfSN = GlobalManager.getSN(context);
		
		try
		{
			entity.parseEntity(ShareManager.getLastMessage(selfSN, context));
			batchNumber = entity.getBatchNumber();
			msgID = entity.getID();
			
			// the conversation partner is whichever side of the last message is not this user
			if (TextUtils.equals(entity.getSenderSN(), GlobalManager.getSN(context)))
			{
				sn = entity.getReceiverSN();
			}
			else
			{
				sn = entity.getSenderSN();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		mUrl = "GetMessage";
		mParams.put("Token", GlobalManager.getToken(context));
		mParams.put("BatchNumber", "" + batchNumber);
		mParams.put("SN", sn);
		mParams.put("MsgID", "" + msgID);
	}
}
