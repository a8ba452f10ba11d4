/*
 * Builds the upload request for the "SubmitMediaSMS2" endpoint from a MessageEntity. Most message
 * fields are packed into one URL-encoded query string stored under the "key" parameter. The file
 * path goes separately under "filename".
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SendMediaMessageRequest extends HttpRequest
{

	public SendMediaMessageRequest(Class<? extends BaseEntity> baseEntityClass, String token,
			MessageEntity messageEntity, boolean isResend)
	{

		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 3;
		mUrl = "SubmitMediaSMS2";

		String key = "";

		try
		{
			// Each value passes through URLEncoder with UTF-8, so a token "a b&c" becomes
			// "a+b%26c" and cannot split the &-separated pairs. The pair names are written raw.
			key = "token=" + URLEncoder.encode(token, "UTF-8");
			key += "&recObject=" + URLEncoder.encode(messageEntity.getRecObject(), "UTF-8");
			key += "&sendTime=" + URLEncoder.encode("0", "UTF-8");
			key += "&recState=" + URLEncoder.encode("0", "UTF-8");
			key += "&msgType=" + URLEncoder.encode(messageEntity.getMsgType() + "", "UTF-8");
			key += "&type=" + URLEncoder.encode(messageEntity.getFileType(), "UTF-8");
			key += "&tagID=" + URLEncoder.encode(messageEntity.getDuring() + "", "UTF-8");
			// A resend sends reqCount "2" and a first send sends "1". No other value is possible.
			if (isResend)
			{
				key += "&reqCount=" + URLEncoder.encode("2", "UTF-8");
			} else
			{
				key += "&reqCount=" + URLEncoder.encode("1", "UTF-8");
			}
			key += "&batchNumber=" + URLEncoder.encode(messageEntity.getBatchNumber() + "", "UTF-8");
			key += "&msLength=" + URLEncoder.encode(messageEntity.getMsLength() + "", "UTF-8");

			// The string ends with an empty file pair. The file itself travels under "filename"
			// below, not inside key.
			key += "&file=";

		} catch (UnsupportedEncodingException e)
		{
			// Java requires every platform to support UTF-8. If encoding still failed, key would
			// hold only the pairs appended before the failing call.
			e.printStackTrace();
		}

		mParams.put("key", key);
		mParams.put("filename", messageEntity.getFilePath());

		mHttpMethod = 3;
	}
}
