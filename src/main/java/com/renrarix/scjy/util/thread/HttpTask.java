/*
 * Runs one HTTP exchange for an HttpRequest on the AsyncTask worker and fills the paired
 * HttpResponse. taskExecute checks the network, fetches the body through getResponseString, parses
 * it into the request's entity class and saves it. Each stage runs only if no error was set and
 * the task wasn't interrupted. setError records a failure in both the task and the response, and
 * onTaskCompleted broadcasts the response to this app's own package, whether or not an error was
 * set.
 */
package com.renrarix.scjy.util.thread;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.UtilConstants;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.HttpRequest;
import com.renrarix.scjy.util.network.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 执行一个HTTP请求：发送请求、把返回解析成请求指定的 BaseEntity、保存数据，
 * 然后以广播 3（BroadcastManager.ACTION_HTTP_REQUEST）把 HttpResponse 交给界面和服务
 */
public class HttpTask extends AsyncTask
{
	private Context mContext;
	private HttpRequest mHttpRequest;
	private HttpResponse mHttpResponse;

	public HttpTask(Context context, HttpRequest httpRequest, HttpResponse httpResponse)
	{
		super();

		// Only the application context is kept, so a long request doesn't hold on to an activity.
		mContext = context.getApplicationContext();
		mHttpRequest = httpRequest;
		mHttpResponse = httpResponse;
	}

	public HttpResponse getHttpResponse()
	{
		return mHttpResponse;
	}

	@Override
	protected void taskExecute()
	{
		String responseString = null;

		if (!SystemInfoUtil.isNetworkAvailable(mContext))
		{
			setError(TaskError.NETWORK_NOT_OPEN, R.string.network_not_open);
		}
		else
		{
			try
			{
				responseString = getResponseString();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setError(TaskError.SERVER_NO_RESPONSE, R.string.network_server_no_response);
			}
		}

		if (mTaskError == TaskError.NONE && !isInterrupted())
		{
			mHttpResponse.setResponseString(responseString);

			try
			{
				mHttpResponse.parseResult(mHttpRequest.getBaseEntityClass(), responseString);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				setError(TaskError.SERVER_DATA_EXCEPTION, R.string.network_server_data_exception);
			}
		}

		// 返回的数据由各自的 HttpResponse 保存（在此工作线程里）
		if (mTaskError == TaskError.NONE && !isInterrupted())
		{
			try
			{
				// A save failure is only logged: the error stays NONE and the response is still
				// broadcast as a success.
				mHttpResponse.saveDataToDB(mContext, this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onTaskCompleted()
	{
		// 3: HTTP request finished
		Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_HTTP_REQUEST));
		// Limiting the broadcast to this package keeps the response inside the app.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(BroadcastManager.EXTRA_OBJECT, mHttpResponse);
		mContext.sendBroadcast(intent);
	}

	private void setError(TaskError taskError, int messageResId)
	{
		// The error is copied onto the response because receivers of the broadcast get only the
		// response, not this task.
		mTaskError = taskError;
		mTaskErrorMessage = mContext.getString(messageResId);
		mHttpResponse.setTaskError(taskError);
		mHttpResponse.setTaskErrorMessage(mTaskErrorMessage);
	}

	/**
	 * GET：参数在地址里（HttpRequest.getFullUrl）；
	 * POST：文件（参数 filename）的原始字节作为请求体；
	 * POST1：参数 key（已经是 a=1&b=2 的表单）作为请求体，有 filename 时在最后的 file= 后面接文件的Base64；
	 * POST2：全部参数编码成表单作为请求体
	 */
	private String getResponseString() throws IOException
	{
		int method = mHttpRequest.getHttpMethod();
		Map<String, String> params = mHttpRequest.getParams();
		// Only GET builds the URL with the params; every other method value uses the host plus the
		// path alone.
		String url = method == HttpRequest.HTTP_METHOD_GET ? mHttpRequest.getFullUrl(mContext)
				: mHttpRequest.getHostAddress(mContext) + mHttpRequest.getUrl();
		mHttpResponse.setRequestUrl(url);

		byte[] body = null;
		// Any method value other than the three POST variants leaves body null, so the connection
		// later stays a plain GET.
		String contentType = "application/x-www-form-urlencoded; charset=utf-8";
		if (method == HttpRequest.HTTP_METHOD_POST)
		{
			body = readFile(params.get("filename"));
			contentType = "application/octet-stream";
		}
		else if (method == HttpRequest.HTTP_METHOD_POST1)
		{
			String key = params.get("key");
			if (params.get("filename") != null)
			{
				// Base64 output can contain +, / and =, and URL encoding escapes them so the form
				// parser doesn't read them as separators or spaces.
				key += URLEncoder.encode(Base64.encodeToString(readFile(params.get("filename")), Base64.NO_WRAP), "UTF-8");
			}
			body = key.getBytes("UTF-8");
		}
		else if (method == HttpRequest.HTTP_METHOD_POST2)
		{
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet())
			{
				if (form.length() > 0) form.append('&');
				// Only the values are URL encoded; the keys are sent as they are.
				form.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			body = form.toString().getBytes("UTF-8");
		}

		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(UtilConstants.HTTP_CONNECT_TIMEOUT_INTERVAL);
			conn.setReadTimeout(UtilConstants.HTTP_READ_TIMEOUT_INTERVAL);
			// Redirects are not followed, so a 3xx reply fails the status check below.
			conn.setInstanceFollowRedirects(false);
			conn.setUseCaches(false);

			if (body != null)
			{
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length streaming sends the known body size as Content-Length instead of
				// buffering the whole body first.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}

			if (HttpURLConnection.HTTP_OK != conn.getResponseCode())
			{
				// Any status other than 200 becomes an IOException, which taskExecute maps to
				// SERVER_NO_RESPONSE.
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}

			return new String(readAll(conn.getInputStream()), "UTF-8");
		}
		finally
		{
			if (conn != null) conn.disconnect();
		}
	}

	private static byte[] readFile(String path) throws IOException
	{
		return readAll(new FileInputStream(new File(path)));
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks and closes it in every case, including when
	 * a read throws.
	 */
	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int size = in.read(buf); size != -1; size = in.read(buf))
			{
				out.write(buf, 0, size);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
