/*
 * Builds a request for grade and course data. It sends the token and a source label chosen from an
 * int flag to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

public class GetGradeCourseRequest extends HttpRequest
{
    public GetGradeCourseRequest(Class<? extends BaseEntity> baseEntityClass, String token, int Source)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "GetGradeCourse";
        mParams.put("Token",token);
        // Only 0 maps to "SSL". Any other value, for example 1 or -1, sends "SSX".
        mParams.put("Source",Source==0?"SSL":"SSX");
    }
}
