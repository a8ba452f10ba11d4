/*
 * Holds an int type and an area code string given at construction, so both can be read back with
 * the reply.
 */
package com.renrarix.scjy.http.response.sp;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 获取地区信息响应
 *
 */
public class GetAreaResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * The only constructor replaces both defaults, so 1 and the empty string are never seen after
	 * construction.
	 */
	private int mType = 1;
	private String mAreaCode = "";
	
	public GetAreaResponse(int type, String areaCode) {
		mType = type;
		mAreaCode = areaCode;
	}
	
	public int getType() {
		return mType;
	}
	
	public String getAreaCode() {
		return mAreaCode;
	}
}
