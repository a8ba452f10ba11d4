/*
 * Builds an EditContact request on host type 2 that sends the token, the contact id and every
 * editable contact field under lower-case keys.
 */
package com.renrarix.scjy.http.request;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class ChangePersonRequest extends HttpRequest
{
	public ChangePersonRequest(Class<? extends BaseEntity> entityClass, String token, String id, String name, String mobile, String tel, String qq, String msn, String email, String homepage, String address, String memo)
	{
		super();
		
		mBaseEntityClass = entityClass;
		mHostAddressType = 2;
		mUrl = "EditContact";
		mParams.put("Token", token);
		mParams.put("id", id);
		// Concatenating with an empty string turns each value into text, so a null field is sent
		// as the word null rather than left out.
		mParams.put("realName", "" + name);
		mParams.put("mobile", "" + mobile);
		mParams.put("tel", "" + tel);
		mParams.put("qq", "" + qq);
		mParams.put("msn", "" + msn);
		mParams.put("email", "" + email);
		mParams.put("homepage", "" + homepage);
		mParams.put("address", "" + address);
		mParams.put("memo", "" + memo);
	}
}
