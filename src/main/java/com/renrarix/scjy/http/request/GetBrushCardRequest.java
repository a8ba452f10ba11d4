/*
 * Builds a paged GetBrushCard request from the token, a page size and the screen's BrushCardData,
 * sending its start and end times as BeginDate and EndDate.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.ui.activity.application.BrushCardActivity;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetBrushCardRequest extends HttpRequest
{
	public GetBrushCardRequest(Class<? extends BaseEntity> entityClass, String token, int pageSize, BrushCardActivity.BrushCardData data)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 1;
		mUrl = "GetBrushCard";
		mParams.put("Token", token);
		mParams.put("PageSize", "" + pageSize);
		// Asks for the page after the one the stored entity reports, so page index 2 yields 3.
		// Both data and its baseEntity must be non-null.
		mParams.put("PageIndex", "" + (data.baseEntity.getPageIndex() + 1));
		mParams.put("BeginDate", data.startTime);
		mParams.put("EndDate", data.endTime);
	}
}
