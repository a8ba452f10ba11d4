/*
 * Declares an HttpResponse subtype that adds no fields or methods of its own.
 */
package com.renrarix.scjy.http.response.accesscontrol;

import com.renrarix.scjy.util.network.http.HttpResponse;

public class GetStudentOutInInfoResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
}
