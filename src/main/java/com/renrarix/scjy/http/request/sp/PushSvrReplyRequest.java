/*
 * Builds a PushSvrReply call on host type 3 that joins every field into one URL-encoded query
 * string stored under the single parameter key. The other requests here use one map entry per
 * field instead. Each value is UTF-8 encoded before joining, and os is always sent as 2.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 回复服务号：文字、图片或语音（与 SubmitMediaSMS2 同样的表单，媒体消息带文件）
 */
public class PushSvrReplyRequest extends HttpRequest
{
	public PushSvrReplyRequest(Class<? extends BaseEntity> baseEntityClass, String token, MessageEntity messageEntity,
			boolean isResend)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 3;
		mUrl = "PushSvrReply";

		String key = "";

		try
		{
			key = "token=" + URLEncoder.encode(token, "UTF-8");
			key += "&recObject=" + URLEncoder.encode(messageEntity.getRecObject(), "UTF-8");
			key += "&content=" + URLEncoder.encode(messageEntity.getSmsContent(), "UTF-8");
			key += "&msgType=" + URLEncoder.encode(messageEntity.getMsgType() + "", "UTF-8");
			key += "&type=" + URLEncoder.encode(messageEntity.getFileType(), "UTF-8");
			key += "&tagID=" + URLEncoder.encode(messageEntity.getDuring() + "", "UTF-8");
			key += "&batchNumber=" + URLEncoder.encode(messageEntity.getBatchNumber() + "", "UTF-8");
			key += "&msLength=" + URLEncoder.encode(messageEntity.getMsLength() + "", "UTF-8");
			key += "&os=" + URLEncoder.encode("2", "UTF-8");

			// reqCount is 2 when the message is being resent and 1 on a first send.
			if (isResend)
			{
				key += "&reqCount=" + URLEncoder.encode("2", "UTF-8");
			} else
			{
				key += "&reqCount=" + URLEncoder.encode("1", "UTF-8");
			}

		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		mParams.put("key", key);

		// Any message type other than text replaces key with the same string plus an empty file
		// field, e.g. ...&reqCount=1&file=. The file path is then added separately under filename.
		if (messageEntity.getMsgType() != MessageEntity.MSG_TYPE_TEXT)
		{
			mParams.put("key", key + "&file=");
			mParams.put("filename", messageEntity.getFilePath());
		}

		mHttpMethod = 3;
	}
}
