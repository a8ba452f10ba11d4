/*
 * Stores app settings, login details, connection endpoints and per-record values in the
 * SharedPreferences instance that the inherited getSharedPreferences returns for a Context. Most
 * getters read one key and fall back to a fixed or caller-supplied default when the key is absent.
 * Every setter opens an editor, writes its key (setUserInfo writes three) and calls commit(),
 * which persists the change before returning. Several keys are built by appending an argument to a
 * constant prefix, so there is one stored value per suffix. A few keys include the app's version
 * name, so a new version starts without those values.
 */
package com.renrarix.scjy.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrarix.scjy.constants.Constants;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.manager.ShareUtil;

/**
 * All members are static and each call fetches the preferences again, so callers need only a
 * Context and the class holds no state of its own.
 */
public class ShareManager extends ShareUtil
{
	/**
	 * These strings are the stored preference keys, so renaming one strands any value already
	 * saved under the old name, and reads then return their defaults. Constants used as prefixes
	 * get a suffix appended: SMS_SWITCH with sn "42" becomes the key "sms_switch42".
	 */
	private static final String ACCOUNT = "account";
	private static final String LOADING_IMAGE_TIMESTAMP = "loading_image_timestamp";
	private static final String SERVICE_SWITCH = "service_switch";
	private static final String SMS_SWITCH = "sms_switch";
	private static final String NEW_VERSION_TIMESTAMP = "new_version_timestamp";
	private static final String LAST_MESSAGE = "last_message";
	private static final String SEARCH_TYPE = "search_type";
	private static final String UNDONEPAPERCOUNT = "unDonePaperCount";
	private static final String TEXT_SIZE = "text_size";

	/**
	 * USER_SCHOOL_CODE has no setter of its own; only setUserInfo writes it, together with USER_ID
	 * and USER_PASSWORD.
	 */
	private static final String USER_SCHOOL_CODE = "user_school_code";
	private static final String USER_ID = "user_Id";
	private static final String USER_PASSWORD = "user_password";
	private static final String LOGIN_TIMESTAMP = "login_timestamp";
	private static final String FORCE_BIND = "force_bind";
	private static final String FORCE_UNBIND = "force_unbind";
	private static final String RETRY_TCP_CONNECT = "retry_tcp_connect";
	private static final String TCP_CONNECTION_INFO = "tcp_connection_info";
	private static final String LOGIN_FUNLIST = "login_funlist";
	private static final String UNPAY_COUNT = "unpay_count";
	private static final String TCP_HOST_ADDRESS = "tcp_host_address";
	private static final String TCP_PORT = "tcp_port";
	private static final String HTTP_HOST_ADDRESS = "http_host_address";
	private static final String SP_ITEM_TYPE = "sp_item_type";
	private static final String SP_ITEM_COLUMN = "sp_item_column";
	private static final String CLIENT_SMS = "client_sms";

	private static final String PERSONAL_ADD = "personal_add";

	private static final String MAINPAGE_BACKGROUND_TIMESTAMP = "mainpage_background_timestamp";
	private static final String WRONG_BOOK_COURSE_ID = "wrong_book_course_id";

	private static final String DOWNLOAD_APP_URL = "download_app_url";
	private static final String REFRESH_HOME_AVATAR = "refresh_home_avatar";
	private static final String ALLOW_SEND_VIDEO_SMS = "allow_send_video_sms";
	private static final String ALLOW_SEND_VIDEO_CHAT = "allow_send_video_chat";
	private static final String ALLOW_SEND_AUDIO_CHAT = "allow_send_audio_chat";
	private static final String BLUETOOTH_PRINT = "bluetooth_print";
	private static final String BLUETOOTH_PRINT_FIRST = "bluetooth_print_first";
	private static final String PATROL_POINT_POWER = "patrol_point_power";
	private static final String LOCATION_TIME = "location_time";
	private static final String LOCATION_VALUE = "location_value";

	/**
	 * Returns "" rather than null when nothing was saved, so callers should test for emptiness.
	 */
	public static String getAccount(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(ACCOUNT, ""));
	}

	/**
	 * Per the SharedPreferences.Editor contract, putString with a null value removes the key,
	 * after which getAccount returns "" again.
	 */
	public static void setAccount(Context context, String account)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(ACCOUNT, account);
		editor.commit();
	}

	/**
	 * The caller chooses the fallback, so a never-set key yields whatever each call site passes; a
	 * stored 0 is returned as 0, not replaced by the default.
	 */
	public static long getLoadingImageTimestamp(Context context, long defaultTimestamp)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getLong(LOADING_IMAGE_TIMESTAMP, defaultTimestamp));
	}

	public static void setLoadingImageTimestamp(Context context, long timestamp)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putLong(LOADING_IMAGE_TIMESTAMP, timestamp);
		editor.commit();
	}

	public static boolean getServiceSwitch(Context context, boolean defaultSwitch)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(SERVICE_SWITCH, defaultSwitch));
	}

	public static void setServiceSwitch(Context context, boolean open)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(SERVICE_SWITCH, open);
		editor.commit();
	}

	/**
	 * The key is SMS_SWITCH followed by sn, so each sn has its own switch; a null sn is
	 * concatenated as the text "null", giving "sms_switchnull".
	 */
	public static boolean getSmsSwitch(Context context, String sn, boolean defaultSwitch)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(SMS_SWITCH + sn, defaultSwitch));
	}

	/**
	 * Must be called with the same sn text as getSmsSwitch, otherwise the flag lands under a
	 * different key and the read falls back to its default.
	 */
	public static void setSmsSwitch(Context context, String sn, boolean open)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(SMS_SWITCH + sn, open);
		editor.commit();
	}

	/**
	 * Unlike the HTTP host and the first-start flag, this key does not include the version name,
	 * so the value carries over across app versions.
	 */
	public static long getNewVersionTimestamp(Context context, long defaultTimestamp)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getLong(NEW_VERSION_TIMESTAMP, defaultTimestamp));
	}

	public static void setNewVersionTimestamp(Context context, long timestamp)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putLong(NEW_VERSION_TIMESTAMP, timestamp);
		editor.commit();
	}

	/**
	 * Here sn precedes the Context, unlike most methods in this class; the key is LAST_MESSAGE
	 * with sn appended, and the read returns "" when unset.
	 */
	public static String getLastMessage(String sn, Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(LAST_MESSAGE + sn, ""));

	}

	public static void setLastMessage(String sn, Context context, String lastmessage)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(LAST_MESSAGE + sn, lastmessage);
		editor.commit();
	}

	/**
	 * The key is the app's version name itself, taken from AppInfoUtil, so each version has its
	 * own flag. After an update the new version's key is absent, getInt returns 0, and this
	 * reports true again.
	 */
	public static boolean isFirstStart(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);
		String versionName = AppInfoUtil.getVersionName(context);
		int firstStart = sp.getInt(versionName, 0);

		// Any value of 0 or below counts as a first start; setFirstStart only ever stores 0 or 1.
		return (firstStart <= 0);
	}

	public static void setFirstStart(Context context, boolean isFirstStart)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		String versionName = AppInfoUtil.getVersionName(context);

		// Example: setFirstStart(ctx, false) stores 1 under the current version name, and
		// isFirstStart then returns false until the version name changes.
		editor.putInt(versionName, isFirstStart ? 0 : 1);
		editor.commit();
	}

	/**
	 * Returns 0 for a never-set search type, which a caller cannot tell apart from a stored 0.
	 */
	public static int getSearchType(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getInt(SEARCH_TYPE, 0));
	}

	public static void setSearchType(Context context, int searchType)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putInt(SEARCH_TYPE, searchType);
		editor.commit();
	}

	/**
	 * The key is UNDONEPAPERCOUNT plus sn; a missing key reads as 0.
	 */
	public static int getUnDonePaperCount(String sn, Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getInt(UNDONEPAPERCOUNT + sn, 0));
	}

	/**
	 * The count comes before sn here, the reverse of the getter's order, but both build the same
	 * key.
	 */
	public static void setUnDonePaperCount(Context context, int unDonePaperCount, String sn)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putInt(UNDONEPAPERCOUNT + sn, unDonePaperCount);
		editor.commit();
	}

	/**
	 * Returns 0 when no size has been stored, so 0 also serves as the "unset" value.
	 */
	public static int getTextSize(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getInt(TEXT_SIZE, 0));
	}

	public static void setTextSize(Context context, int textSize)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putInt(TEXT_SIZE, textSize);
		editor.commit();
	}

	public static String getUserSchoolCode(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(USER_SCHOOL_CODE, ""));
	}

	public static String getUserId(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(USER_ID, ""));
	}

	public static void setUserId(Context context, String userId)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(USER_ID, userId);
		editor.commit();
	}

	/**
	 * Reads the value written by setPassWord or setUserInfo, returning "" when neither has run.
	 */
	public static String getPassWord(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(USER_PASSWORD, ""));
	}

	public static void setPassWord(Context context, String passWord)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(USER_PASSWORD, passWord);
		editor.commit();
	}

	/**
	 * All three puts share one editor and one commit(), which the SharedPreferences contract
	 * applies atomically. A reader therefore never sees the new user id paired with the old school
	 * code.
	 */
	public static void setUserInfo(Context context, String userSchoolCode, String userId, String passWord)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(USER_SCHOOL_CODE, userSchoolCode);
		editor.putString(USER_ID, userId);
		editor.putString(USER_PASSWORD, passWord);
		editor.commit();
	}

	/**
	 * The parameter is only the fallback returned when no login time has been stored; nothing is
	 * written here.
	 */
	public static long getLoginTimestamp(Context context, long loginTimestamp)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getLong(LOGIN_TIMESTAMP, loginTimestamp));
	}

	public static void setLoginTimestamp(Context context, long loginTimestamp)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putLong(LOGIN_TIMESTAMP, loginTimestamp);
		editor.commit();
	}

	/**
	 * As with the other is/allow getters below, the boolean argument is the default for an absent
	 * key, not a value to store: isForceBind(ctx, true) returns true on a fresh install.
	 */
	public static boolean isForceBind(Context context, boolean forceBind)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(FORCE_BIND, forceBind));
	}

	public static void setForceBind(Context context, boolean forceBind)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(FORCE_BIND, forceBind);
		editor.commit();
	}

	/**
	 * FORCE_UNBIND is a key independent of FORCE_BIND; nothing here keeps the two exclusive, so
	 * both can read true at once.
	 */
	public static boolean isForceUnbind(Context context, boolean forceUnbind)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(FORCE_UNBIND, forceUnbind));
	}

	public static void setForceUnbind(Context context, boolean forceUnbind)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(FORCE_UNBIND, forceUnbind);
		editor.commit();
	}

	public static boolean isRetryTcpConnect(Context context, boolean retryTcpConnect)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(RETRY_TCP_CONNECT, retryTcpConnect));
	}

	public static void setRetryTcpConnect(Context context, boolean retryTcpConnect)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(RETRY_TCP_CONNECT, retryTcpConnect);
		editor.commit();
	}

	/**
	 * The connection info is kept as an opaque string; this class neither parses nor validates it.
	 */
	public static String getTcpConnectionInfo(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(TCP_CONNECTION_INFO, ""));
	}

	public static void setTcpConnectionInfo(Context context, String tcpConnectionInfo)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(TCP_CONNECTION_INFO, tcpConnectionInfo);
		editor.commit();
	}

	public static String getLoginFunList(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(LOGIN_FUNLIST, ""));
	}

	public static void setLoginFunList(Context context, String loginFunList)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(LOGIN_FUNLIST, loginFunList);
		editor.commit();
	}

	/**
	 * The caller supplies the default; e.g. sn "7" reads the key "unpay_count7".
	 */
	public static int getUnpayCount(Context context, String sn, int defaultCount)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getInt(UNPAY_COUNT + sn, defaultCount));
	}

	public static void setUnpayCount(Context context, String sn, int unpayCount)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putInt(UNPAY_COUNT + sn, unpayCount);
		editor.commit();
	}

	/**
	 * Builds an HTTP endpoint by appending a path chosen by type to the host stored for the
	 * current version. With host H saved, type 4 yields H + "/MS.svc/" and type 8 yields H +
	 * "/SSL.svc/GetLoadImage?Type=2". If no host was saved for this version, the result is just
	 * the path, e.g. "/MS.svc/".
	 */
	public static String getHttpHostAddress(Context context, int type)
	{
		String action = "";
		switch (type)
		{
		// Type 0 returns Constants.HOST_ADDRESS without touching preferences, so
		// setHttpHostAddress has no effect on it.
		case 0:
			return Constants.HOST_ADDRESS;

		case 1:
			action = "/SSL.svc/";
			break;

		case 2:
			action = "/DCS.svc/";
			break;

		case 3:
			action = "/UploadService/";
			break;

		case 4:
			action = "/MS.svc/";
			break;

		case 5:
			action = "/ES.svc/";
			break;

		case 6:
			action = "/CS.svc/";
			break;

		case 7:
			action = "/Pay.svc/";
			break;

		case 8:
			action = "/SSL.svc/GetLoadImage?Type=2";
			break;

		// Type 9 and any unlisted type (the default branch) leave action empty, so the result is
		// the stored host alone.
		case 9:
			action = "";
			break;

		case 10:
			action = "/PushSvr.svc/";
			break;

		case 11:
			action = "/HW.svc/";
			break;

		// Types 12, 13 and 14 end in a query parameter with no value, so the returned string is
		// complete only once the caller appends that value.
		case 12:
			action = "/SSL.svc/GetMainPageBackground?size=L&MsgSN=";
			break;

		case 13:
			action = "/SSL.svc/GetMainPageFunctionPicture?size=L&PictureID=";
			break;

		case 14:
			action = "/SSL.svc/GetFunctionPicture?size=L&OS=2&PictureID=";
			break;

		case 15:
			action = "/FK.svc/";
			break;

		case 16:
			action = "/APP.svc/";
			break;

		// Type 17 returns an empty string without reading preferences.
		case 17:
			return "";

		case 18:
			action = "/Card.svc/";
			break;

		default:
			break;
		}

		// Only types that reach this point read the stored host; types 0 and 17 have already
		// returned.
		SharedPreferences sp = getSharedPreferences(context);

		// the stored host is kept per app version
		return (sp.getString(HTTP_HOST_ADDRESS + AppInfoUtil.getVersionName(context), "") + action);
	}

	/**
	 * Writes only under the current version's key. Hosts saved under earlier versions stay in the
	 * file but are never read again, because getHttpHostAddress always looks up the current
	 * version name.
	 */
	public static void setHttpHostAddress(Context context, String hostAddress)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(HTTP_HOST_ADDRESS + AppInfoUtil.getVersionName(context), hostAddress);
		editor.commit();
	}

	/**
	 * Unlike the HTTP host, the TCP host key has no version suffix, so it survives app updates.
	 */
	public static String getTcpHostAddress(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(TCP_HOST_ADDRESS, ""));
	}

	public static void setTcpHostAddress(Context context, String hostAddress)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(TCP_HOST_ADDRESS, hostAddress);
		editor.commit();
	}

	/**
	 * Returns -1 when no port is stored, a value outside the valid TCP port range of 0 to 65535,
	 * which marks the port as unset.
	 */
	public static int getTcpPort(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getInt(TCP_PORT, -1));
	}

	public static void setTcpPort(Context context, int port)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putInt(TCP_PORT, port);
		editor.commit();
	}

	/**
	 * spType is appended in decimal: spType 3 reads "sp_item_type3". The prefixes SP_ITEM_TYPE and
	 * SP_ITEM_COLUMN differ, so type and column entries never share a key.
	 */
	public static String getSpItemType(Context context, int spType)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(SP_ITEM_TYPE + spType, ""));
	}

	public static void setSpItemType(Context context, int spType, String spItemTypes)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(SP_ITEM_TYPE + spType, spItemTypes);
		editor.commit();
	}

	/**
	 * Keyed by spId the same way, e.g. spId 12 reads "sp_item_column12"; returns "" when unset.
	 */
	public static String getSpItemColumn(Context context, int spId)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(SP_ITEM_COLUMN + spId, ""));
	}

	public static void setSpItemColumn(Context context, int spId, String spItemColumns)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(SP_ITEM_COLUMN + spId, spItemColumns);
		editor.commit();
	}

	/**
	 * The stored key is CLIENT_SMS ("client_sms"), not a name matching this method, which matters
	 * when looking up stored data by key.
	 */
	public static boolean isClientShowSetSMS(Context context, boolean clientShowSetSMS)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(CLIENT_SMS, clientShowSetSMS));
	}

	public static void setClientShowSetSMS(Context context, boolean clientShowSetSMS)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(CLIENT_SMS, clientShowSetSMS);
		editor.commit();
	}

	/**
	 * The argument is only the default; the stored key is PERSONAL_ADD.
	 */
	public static boolean isShowPersonalAdd(Context context, boolean showPersonalAdd)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(PERSONAL_ADD, showPersonalAdd));
	}

	public static void setShowPersonalAdd(Context context, boolean showPersonalAdd)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(PERSONAL_ADD, showPersonalAdd);
		editor.commit();
	}

	/**
	 * This timestamp is stored as a String keyed per sn, not as a long like the other timestamps
	 * here, and it defaults to "".
	 */
	public static String getMainpageBackgroundTimestamp(Context context, String sn)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(MAINPAGE_BACKGROUND_TIMESTAMP + sn, ""));
	}

	public static void setMainpageBackgroundTimestamp(Context context, String sn, String timestamp)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(MAINPAGE_BACKGROUND_TIMESTAMP + sn, timestamp);
		editor.commit();
	}

	/**
	 * Returns 0 when no course has been stored.
	 */
	public static int getWrongBookCourseId(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getInt(WRONG_BOOK_COURSE_ID, 0));
	}

	public static void setWrongBookCourseId(Context context, int courseId)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putInt(WRONG_BOOK_COURSE_ID, courseId);
		editor.commit();
	}

	/**
	 * Unlike the other string getters, this falls back to Constants.APP_DOWNLOAD_URL instead of
	 * "". Storing null removes the key and restores that fallback.
	 */
	public static String getDownloadAppUrl(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(DOWNLOAD_APP_URL, Constants.APP_DOWNLOAD_URL));
	}

	public static void setDownloadAppUrl(Context context, String url)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(DOWNLOAD_APP_URL, url);
		editor.commit();
	}

	/**
	 * Despite the name, this only returns the stored flag: it neither refreshes anything nor
	 * clears the flag, which stays set until setRefreshHomeAvatar changes it.
	 */
	public static boolean refreshHomeAvatar(Context context, boolean refreshAvatar)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(REFRESH_HOME_AVATAR, refreshAvatar));
	}

	public static void setRefreshHomeAvatar(Context context, boolean refreshAvatar)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(REFRESH_HOME_AVATAR, refreshAvatar);
		editor.commit();
	}

	/**
	 * The three allowSend getters each read their own key, with the argument used as the default
	 * when that key is absent.
	 */
	public static boolean allowSendVideoSms(Context context, boolean allowSendVideoSms)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(ALLOW_SEND_VIDEO_SMS, allowSendVideoSms));
	}

	public static void setAllowSendVideoSms(Context context, boolean allowSendVideoSms)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(ALLOW_SEND_VIDEO_SMS, allowSendVideoSms);
		editor.commit();
	}

	public static boolean allowSendVideoChat(Context context, boolean allowSendVideoChat)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(ALLOW_SEND_VIDEO_CHAT, allowSendVideoChat));
	}

	public static void setAllowSendVideoChat(Context context, boolean allowSendVideoChat)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(ALLOW_SEND_VIDEO_CHAT, allowSendVideoChat);
		editor.commit();
	}

	public static boolean allowSendAudioChat(Context context, boolean allowSendAudioChat)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(ALLOW_SEND_AUDIO_CHAT, allowSendAudioChat));
	}

	public static void setAllowSendAudioChat(Context context, boolean allowSendAudioChat)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(ALLOW_SEND_AUDIO_CHAT, allowSendAudioChat);
		editor.commit();
	}

	/**
	 * Returns the stored string or the caller's default. Calling setBlueToothPrint with null
	 * removes the key, so later reads return that default again.
	 */
	public static String getBlueToothPrint(Context context, String bluetoothPrint)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(BLUETOOTH_PRINT, bluetoothPrint));
	}

	public static void setBlueToothPrint(Context context, String bluetoothPrint)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(BLUETOOTH_PRINT, bluetoothPrint);
		editor.commit();
	}

	/**
	 * The default is true, so this reports true until setBlueToothFirst(ctx, false) has been
	 * stored.
	 */
	public static boolean isBlueToothFirst(Context context)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(BLUETOOTH_PRINT_FIRST, true));
	}

	public static void setBlueToothFirst(Context context, boolean bluetoothFirst)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(BLUETOOTH_PRINT_FIRST, bluetoothFirst);
		editor.commit();
	}

	/**
	 * Per-sn flag with a fixed default of false, so an sn that was never set reads as lacking the
	 * power.
	 */
	public static boolean havePatrolPointPower(Context context, String sn)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getBoolean(PATROL_POINT_POWER + sn, false));
	}

	public static void setPatrolPointPower(Context context, String sn, boolean patrolPointPower)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(PATROL_POINT_POWER + sn, patrolPointPower);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no time is recorded for this sn. The time and the value are written by
	 * separate commits, so a read between setLocationTime and setLocationValue pairs the new time
	 * with the old value.
	 */
	public static long getLocationTime(Context context, String sn)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getLong(LOCATION_TIME + sn, 0));
	}

	public static void setLocationTime(Context context, String sn, long LocationTime)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putLong(LOCATION_TIME + sn, LocationTime);
		editor.commit();
	}
	
	/**
	 * Shares the sn suffix with getLocationTime but uses its own prefix; returns "" when unset.
	 */
	public static String getLocationValue(Context context, String sn)
	{
		SharedPreferences sp = getSharedPreferences(context);

		return (sp.getString(LOCATION_VALUE + sn, ""));
	}

	public static void setLocationValue(Context context, String sn, String value)
	{
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(LOCATION_VALUE + sn, value);
		editor.commit();
	}
}
