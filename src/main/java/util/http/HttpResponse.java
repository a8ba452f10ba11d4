/*
 * Holds the outcome of one HTTP call: the request behind it, an error kind with its message, the
 * parsed entity and the callbacks to notify. HttpTask records an error kind when a stage fails,
 * then calls parseResult, saveDataToDB and callback in that order. Subclasses implement
 * setErrsMsg, and getErrMsg reads errsMsg at fixed indexes 0 to 4.
 */
package util.http;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 代表Http的响应，以与请求对应
 * 
 */
public abstract class HttpResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// 错误类型
	public enum TaskError {
		NONE,// 无错误
		NETWORK_NOT_OPEN,// 网络未开启
		CLIENT_EXCEPTION, // 客户端异常
		SERVER_NO_RESPONSE, // 没有服务器响应
		SEVER_EXCEPTION, // 服务器异常
		SERVER_DATA_EXCEPTION // 解析服务器返回数据异常
	};

	// 发出请求对象
	private HttpRequest httpRequest;

	// 任务错误类型
	private TaskError taskError = TaskError.NONE;

	// 错误信息
	private String taskErrorMessage = "";

	// 回调集合
	private List<HttpCallback> httpCallbacks = new ArrayList<HttpCallback>();

	// 此请求、响应的实体类class
	protected Class<? extends HttpEntity> baseEntityClass;

	// 储放此请求、响应的实体类对象
	private HttpEntity baseEntity;

	// 各种TaskError对应的msg
	protected List<String> errsMsg = new ArrayList<String>();

	public HttpRequest getHttpRequest() {
		return httpRequest;
	}

	public void setHttpRequest(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public Class<? extends HttpEntity> getBaseEntityClass() {
		return baseEntityClass;
	}

	public void setBaseEntityClass(Class<? extends HttpEntity> baseEntityClass) {
		this.baseEntityClass = baseEntityClass;
	}

	public TaskError getTaskError() {
		return taskError;
	}

	public void setTaskError(TaskError taskError) {
		this.taskError = taskError;
		// The message is looked up right away, so errsMsg must already hold the entry for this
		// kind or ArrayList.get throws IndexOutOfBoundsException; NONE gives an empty message.
		setTaskErrorMessage(getErrMsg(taskError));
	}

	public String getTaskErrorMessage() {
		return taskErrorMessage;
	}

	public void setTaskErrorMessage(String taskErrorMessage) {
		this.taskErrorMessage = taskErrorMessage;
	}

	public HttpEntity getBaseEntity() {
		return baseEntity;
	}

	public void setBaseEntity(HttpEntity baseEntity) {
		this.baseEntity = baseEntity;
	}

	public List<HttpCallback> getHttpCallbacks() {
		return httpCallbacks;
	}

	public void setHttpCallbacks(List<HttpCallback> httpCallbacks) {
		this.httpCallbacks = httpCallbacks;
	}

	public HttpResponse(Class<? extends HttpEntity> baseEntityClass) {
		this.baseEntityClass = baseEntityClass;
	}

	/**
	 * 设置提示信息 为不同的错误类型设置相关的错误信息。
	 * 
	 */
	public abstract void setErrsMsg();

	/**
	 * 解析请求返回的数据
	 * 
	 * @param response
	 * @throws Exception
	 */
	public void parseResult(String response) throws Exception {
		// Each parse creates a new entity through the class's no-argument constructor, so entity
		// classes need an accessible one. The new object replaces any earlier entity before
		// parsing starts, even if parseResponse then throws.
		baseEntity = baseEntityClass.newInstance();
		baseEntity.parseResponse(response);
	}

	/**
	 * 数据库存储请求返回的数据，继承此类的子类负责将请求返回的数据保存到数据库中
	 * 
	 * @param context
	 */
	public void saveDataToDB(Context context, HttpTask httpTask) throws Exception {
	}

	/**
	 * Http请求回调函数
	 * 
	 * @param httpTask
	 */
	public void callback(HttpTask httpTask) {
		// Callbacks run in list order on the thread that calls this method, and if one throws, the
		// rest do not run.
		for (HttpCallback item : httpCallbacks) {
			item.onHttpComplete(httpTask);
		}
	}

	/**
	 * 根据错误类型，获得错误信息
	 * 
	 * @param taskError 错误类型
	 */
	public String getErrMsg(TaskError taskError) {
		// Indexes follow TaskError order with NONE left out: NETWORK_NOT_OPEN maps to 0 and
		// SERVER_DATA_EXCEPTION to 4. NONE falls to the default and returns an empty string.
		switch (taskError) {
			case NETWORK_NOT_OPEN:
				return errsMsg.get(0);
			case CLIENT_EXCEPTION:
				return errsMsg.get(1);
			case SERVER_NO_RESPONSE:
				return errsMsg.get(2);
			case SEVER_EXCEPTION:
				return errsMsg.get(3);
			case SERVER_DATA_EXCEPTION:
				return errsMsg.get(4);
			default:
				return "";
		}
	}
}
