package com.renrarix.scjy.constants;

/**
 * 常量值设定
 * 中心服务器地址是一个设置（系统属性 scjy.host.address），测试和启动命令把它指向本机的桩服务器
 */
public class Constants
{
	/**
	 * 中心服务器地址（GetSchoolServerInfo、QuerySchool、激活等）
	 */
	public static final String HOST_ADDRESS = System.getProperty("scjy.host.address", "http://127.0.0.1:8090/Central.svc/");

	/**
	 * 安装包下载地址（GetVersion 返回新的地址之前使用）
	 */
	public static final String APP_DOWNLOAD_URL = HOST_ADDRESS + "GetApp?OS=2";

	/**
	 * 帮助页面地址（“我”里面的帮助后面加上版本号）
	 */
	public static final String HELP_URL = HOST_ADDRESS + "Help?ver=";

	/**
	 * 注册页面地址
	 */
	public static final String HELP_REGISTER = HOST_ADDRESS + "Register";

	/**
	 * 桌面快捷方式“我的学校”的Action
	 */
	public static final String APP_SKIP_MY_SCHOOL = "com.renrarix.scjy.action.APP_SKIP_MY_SCHOOL";
}
