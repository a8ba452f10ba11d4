/*
 * Response type for one request that adds no fields beyond HttpResponse.
 */
package com.renrarix.scjy.http.response.homework;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetCourseResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
}
