/*
 * Builds a request body whose parameters are joined as key=value pairs separated by "&", with
 * values URL-encoded as UTF-8. For POST, it adds the byte length of each listed file to the
 * content length the parent reports.
 */
package util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.base.IOUtil;

/**
 * 普通的设计方案类，参数以key=value&key=value组织；上传的文件在参数之后写入请求体
 *
 */
public class HttpRequestN extends HttpRequest {

	protected Map<String, String> params = new HashMap<String, String>();

	protected List<String> files = new ArrayList<String>();

	@Override
	public String getContentLength() throws HttpClientException {
		long length = Long.parseLong(super.getContentLength());
		if (httpMethod == HttpMethod.POST) {
			for (String file : files) {
				length += IOUtil.getFileLength(file);
			}
		}
		return length + "";
	}

	@Override
	protected String getParamsText() throws HttpClientException {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Only values are encoded, while keys go in as they are. Pair order follows
				// HashMap iteration, not insertion order.
				sb.append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue(), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new HttpClientException();
		}
		return sb.toString();
	}
}
