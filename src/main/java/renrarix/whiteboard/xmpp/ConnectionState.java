package renrarix.whiteboard.xmpp;

/**
 * xmpp链接状态
 */

public enum ConnectionState
{
	/**
	 * 链接中
	 */
	Connecting,

	/**
	 * 已链接
	 */
	Connected,

	/**
	 * 验证通过
	 */
	Authenticated,

	/**
	 * 重新链接成功
	 */
	Reconnected,

	/**
	 * 重新链接中
	 */
	Reconnecting,

	/**
	 * 重新链接失败
	 */
	ReconnectFailed,

	/**
	 * 链接关闭
	 */
	Closed,

	/**
	 * 链接出错关闭
	 */
	ClosedOnError;
}
