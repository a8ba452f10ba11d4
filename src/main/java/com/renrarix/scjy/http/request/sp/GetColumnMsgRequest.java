/*
 * Builds a GetColumnMsg call on host type 10 that names one service number and one of its columns.
 * Both ids, an int and a long, are sent as decimal text.
 */
package com.renrarix.scjy.http.request.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 点击服务号菜单取消息
 */
public class GetColumnMsgRequest extends HttpRequest
{
	public GetColumnMsgRequest(Class<? extends BaseEntity> baseEntityClass, String token, int svrNumberId, long columnId)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 10;
		mUrl = "GetColumnMsg";
		mParams.put("Token", token);
		mParams.put("SvrNumberId", "" + svrNumberId);
		mParams.put("ColumnId", "" + columnId);
	}
}
