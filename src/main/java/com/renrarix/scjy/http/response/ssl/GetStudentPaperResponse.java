/*
 * A separate HTTP response type that adds only a serialVersionUID.
 */
package com.renrarix.scjy.http.response.ssl;

import com.renrarix.scjy.util.network.http.HttpResponse;

/**
 * 根据班级ID和状态获取学生试卷列表的响应数据处理类
 */
public class GetStudentPaperResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;
}
