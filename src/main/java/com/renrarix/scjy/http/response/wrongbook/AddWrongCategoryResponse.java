/*
 * HttpResponse subclass with no fields beyond its serialization version id.
 */
package com.renrarix.scjy.http.response.wrongbook;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class AddWrongCategoryResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
