// Stand-in for the Tencent LBS search SDK's com.tencent.lbssearch.httpresponse.BaseObject (not served by any registry).
package com.tencent.lbssearch.httpresponse;

public class BaseObject
{
	public int status;
	public String message;

	public boolean isStatusOk()
	{
		return status == 0;
	}
}
