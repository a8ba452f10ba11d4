/*
 * Creates a patrol point through "AddPatrolPoint". The token, name, code, memo and Img strings are
 * passed through unchanged as parameters of the same names; note that "Img" keeps its capital
 * letter.
 */
package com.renrarix.scjy.http.request.accesscontrol;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * @ClassName: AddPatrolPointRequest
 * @Description: 添加巡查点
 * 
 */
public class AddPatrolPointRequest extends HttpRequest
{

	public AddPatrolPointRequest(Class<? extends BaseEntity> baseEntityClass, String Token, String name, String code,
			String memo,String Img)
	{
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = 15;
		mUrl = "AddPatrolPoint";

		mParams.put("Token", Token);
		mParams.put("name", name);
		mParams.put("code", code);
		mParams.put("Img", Img);
		mParams.put("memo", memo);

	}
}
