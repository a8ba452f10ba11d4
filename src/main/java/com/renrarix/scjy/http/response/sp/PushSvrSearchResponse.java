/*
 * Holds the search parameters a reply was built with and compares them against new ones through
 * two equals overloads, one with the category id and one without.
 */
package com.renrarix.scjy.http.response.sp;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 搜索推送与服务详情响应
 */
public class PushSvrSearchResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mSpType;
	private int mSpCategoryId;
	private String mAreaCode = "";
	private String mSearchString = "";
	
	public PushSvrSearchResponse(int spType, 
			int spCategoryId, 
			String areaCode,
			String searchString) {
		mSpType = spType;
		mSpCategoryId = spCategoryId;
		mAreaCode = areaCode;
		mSearchString = searchString;
	}
	
	public String getSearchString() {
		return mSearchString;
	}
	
	/**
	 * This overload does not override Object.equals; it compares strings with String.equals on the
	 * stored values, so a null stored area code or search string throws NullPointerException.
	 */
	public boolean equals(int spType, 
			int spCategoryId, 
			String areaCode,
			String searchString) {
		return mSpType == spType &&
				mSpCategoryId == spCategoryId &&
				mAreaCode.equals(areaCode) &&
				mSearchString.equals(searchString);
	}
	
	/**
	 * Ignores the category id, so a stored category 5 still matches a query for category 7 when
	 * type, area and search text agree.
	 */
	public boolean equals(int spType, 
			String areaCode,
			String searchString) {
		return mSpType == spType &&				
				mAreaCode.equals(areaCode) &&
				mSearchString.equals(searchString);
	}
	
	public int getSpCategoryId() {
		return mSpCategoryId;
	}
}
