/*
 * Static helpers shared across the app's screens, with no state of their own; account data comes
 * from GlobalManager and server and download addresses from ShareManager. Several methods read a
 * two-character role code at offsets 5–6 of an account or receiver code; the avatar and icon
 * pickers pair that code with isKindergarten to choose between a regular drawable and its
 * kindergarten variant. Other methods format durations and message times, build GetImage, GetAudio
 * and GetVideo URLs, read one device contact into a PersonEntity, filter message lists by regular
 * expression and map answer strings between resource arrays. doLogout tears down session state,
 * and startActivity routes an integer application code to a screen, a school request or an update
 * dialog.
 */
package com.renrarix.scjy.manager;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.HHAccountSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.http.request.sp.GetMySchoolRequest;
import com.renrarix.scjy.http.response.sp.GetMySchoolResponse;
import com.renrarix.scjy.service.DownloadService;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.QrCodeResultActivity;
import com.renrarix.scjy.ui.activity.application.BrushCardActivity;
import com.renrarix.scjy.ui.activity.application.KnowledgeSearchActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ACHomeActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.SignPatrolListActivity;
import com.renrarix.scjy.ui.activity.application.gradezone.GZHomeActivity;
import com.renrarix.scjy.ui.activity.application.homework.HWHomeActivity;
import com.renrarix.scjy.ui.activity.application.onlinepay.OnlinePayActivity;
import com.renrarix.scjy.ui.activity.application.register.ClockActivity;
import com.renrarix.scjy.ui.activity.application.sp.SPListActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.SuiShenLianActivity;
import com.renrarix.scjy.ui.activity.application.suishixue.SuiShiXueActivity;
import com.renrarix.scjy.ui.activity.application.timing.TimingActivity;
import com.renrarix.scjy.ui.activity.application.wrongbook.WrongCategoryActivity;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.downloads.FileDownloadManager;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.normal.TimeUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so every method is called on the class and reads or writes shared
 * state only through GlobalManager, ShareManager and the other managers it calls.
 */
public class XxtUtil {
    /**
     * Integer application codes dispatched by startActivity. Each one has the same number as the
     * four-digit APP_TYPE_ string of the same suffix, e.g. APP_HOME_WORK 17 and APP_TYPE_HOME_WORK
     * "0017".
     */
    public static final int APP_ACCESSCONTROL = 33;
    public static final int APP_ADD = 14;
    public static final int APP_BRUSH_CARD = 12;
    public static final int APP_CLASS_QZONE = 7;
    public static final int APP_CODE_ATTENDANCE = 42;
    public static final int APP_EXERCISE = 2;
    public static final int APP_FIND_TUTOR = 8;
    public static final int APP_FK_APPLY = 31;
    public static final int APP_HOME_WORK = 17;
    public static final int APP_KNOWLEDGE_SEARCH = 11;
    public static final int APP_LOCATION_ATT = 69;
    public static final int APP_MESSAGE = 15;
    public static final int APP_MY_SCHOOL = 5;
    public static final int APP_OTHER_SCHOOL = 6;
    public static final int APP_PAY = 13;
    public static final int APP_STUDY_ABROAD = 9;
    public static final int APP_SUISHIXUE = 3;
    public static final int APP_TIMING = 10;
    public static final int APP_WRONG_BOOK = 16;

    /**
     * Zero-padded four-character application type codes. getApplicationIcon and
     * getCardFunctionIcon never compare these alone: they append the caller's defaultPictureId
     * first, so with defaultPictureId "1" the home work code is matched as "00171".
     */
    public static final String APP_TYPE_ACADEMIC = "0032";
    public static final String APP_TYPE_ACCESSCONTROL = "0033";
    public static final String APP_TYPE_ADD = "0014";
    public static final String APP_TYPE_ATTENDANCE_HISTORY = "0030";
    public static final String APP_TYPE_BABY_VIDEO = "0022";
    public static final String APP_TYPE_BEDTIME_STORY = "0025";
    public static final String APP_TYPE_BOOKING_EQUIPMENT = "0035";
    public static final String APP_TYPE_BRUSH_CARD = "0012";
    public static final String APP_TYPE_CHILD_KNOWLEDGE = "0023";
    public static final String APP_TYPE_CLASS_BRAND = "0070";
    public static final String APP_TYPE_CLASS_QZONE = "0007";
    public static final String APP_TYPE_CODE_ATTENDANCE = "0042";
    public static final String APP_TYPE_CONSUMABLE = "0060";
    public static final String APP_TYPE_COOK_BOOK = "0021";
    public static final String APP_TYPE_DOCUMENT = "0038";
    public static final String APP_TYPE_EXAM_RESULTS = "0059";
    public static final String APP_TYPE_EXERCISE = "0002";
    public static final String APP_TYPE_FIND_TUTOR = "0008";
    public static final String APP_TYPE_FK_APPLY = "0031";
    public static final String APP_TYPE_FOOD_SAFETY = "0057";
    public static final String APP_TYPE_GROWTH_ARCHIVES = "0028";
    public static final String APP_TYPE_HOME_WORK = "0017";
    public static final String APP_TYPE_RENRARIX_BAG = "0053";
    public static final String APP_TYPE_KNOWLEDGE_SEARCH = "0011";
    public static final String APP_TYPE_LAEVE = "0039";
    public static final String APP_TYPE_LOCATION_ATT = "0069";
    public static final String APP_TYPE_MAIL = "0061";
    public static final String APP_TYPE_MESSAGE = "0015";
    public static final String APP_TYPE_MY_SCHOOL = "0005";
    public static final String APP_TYPE_ONLINE_EDU = "0001";
    public static final String APP_TYPE_ONLINE_WORK = "0018";
    public static final String APP_TYPE_OPEN_CLASSROOM = "0026";
    public static final String APP_TYPE_OTHER_SCHOOL = "0006";
    public static final String APP_TYPE_PAY = "0013";
    public static final String APP_TYPE_PAYROLL = "0041";
    public static final String APP_TYPE_PIC_ATTENDANCE = "0029";
    public static final String APP_TYPE_PROPERTY = "0034";
    public static final String APP_TYPE_QR_CODE_MANAGE = "0044";
    public static final String APP_TYPE_READ_STORY = "0056";
    public static final String APP_TYPE_REPAIR = "0036";
    public static final String APP_TYPE_REPLACE_CLASS_HISTORY = "0046";
    public static final String APP_TYPE_REPLACE_LAEVE = "0045";
    public static final String APP_TYPE_ROSTER = "0019";
    public static final String APP_TYPE_SCHOOL_DISCLOSURE = "0055";
    public static final String APP_TYPE_SCHOOL_SVR = "0004";
    public static final String APP_TYPE_SONG = "0024";
    public static final String APP_TYPE_STUDY_ABROAD = "0009";
    public static final String APP_TYPE_SUISHIXUE = "0003";
    public static final String APP_TYPE_TEACHER_ASSESSMENT = "0054";
    public static final String APP_TYPE_TEACHER_EVALUATION = "0052";
    public static final String APP_TYPE_TIMING = "0010";
    public static final String APP_TYPE_TRANSCRIPT = "0058";
    public static final String APP_TYPE_VIDEO_ATTENDANCE = "0027";
    public static final String APP_TYPE_VOTE = "0040";
    public static final String APP_TYPE_VOTE_MANAGE = "0043";
    public static final String APP_TYPE_WAITTING_WROK = "0037";
    public static final String APP_TYPE_WRONG_BOOK = "0016";
    public static final String APP_TYPE_XK = "0020";

    public static final int TYPE_GET_IMAGE_SSL_GROUP_MOBILE = 14;
    
    public static final int TYPE_GET_IMAGE_SSL_QUESTION_MOBILE = 16;
    
    public static final int TYPE_GET_IMAGE_SSL_QUESTION_ANALYSIS_MOBILE = 18;
	
	/**
	 * Formats a length in seconds as minutes with a ' mark and seconds with a " mark, with no zero
	 * padding: 125 gives 2'5" and 59 gives just 59".
	 */
	public static String getRecordDuringString(int length) {
		String result = "";
		// The minute part is added only when the length reaches at least 60 seconds, so short
		// recordings show seconds alone.
		if (length / 60 > 0) {
			result += length / 60 + "'";
		}
		result += length % 60 + "\"";
		return result;
	}

	/**
	 * Formats seconds as a clock string in which the hour appears only when non-zero: 3725 gives
	 * hour 1, minute 2, second 5 and so "01:02:05", while 125 gives "02:05". Each part is padded
	 * to two digits; an hour of 100 or more prints in full.
	 */
	public static String getWhiteboardTimeString(int duringSecond) {
		String timeString = "";

		int hour = duringSecond / 3600;
		if (hour > 0) {
			if (hour < 10) {
				timeString += "0";
			}
			timeString += hour + ":";
		}
		// The remainder after whole hours is split into minutes, so minutes stay in 0–59 even when
		// the hour part is omitted.
		int minute = (duringSecond % 3600) / 60;
		if (minute < 10) {
			timeString += "0";
		}
		timeString += minute + ":";

		int second = duringSecond % 60;
		if (second < 10) {
			timeString += "0";
		}
		timeString += second;
		return timeString;
	}

    /**
     * 判断是否教师账号
     * 
     * <p/>
     * 账号编号第 6~7 码为角色，01 为老师
     */
    public static boolean isTeacherAccount(Context context) {
        // The account SN comes from GlobalManager; an empty SN means no teacher role.
        String sn = GlobalManager.getSN(context);
        if (StringUtil.isEmpty(sn)) {
            return false;
        }
        // After trimming, the SN must have at least seven characters, otherwise substring throws
        // StringIndexOutOfBoundsException. Only the role code "01" returns true; "00", "02" and
        // every other value return false.
        sn = sn.trim().substring(5, 7);
        if ("00".equals(sn)) {
            return false;
        } else if ("01".equals(sn)) {
            return true;
        } else if ("02".equals(sn)) {
            return false;
        }
        return false;
    }

	/**
	 * Decides by the current account's real name rather than by a role code: a null account or
	 * empty name gives false, and true only when the name contains the bracketed tag in the
	 * literal below.
	 */
	public static boolean isGuardAccount(Context context) {
		if (GlobalManager.getAccount(context) == null) {
			return false;
		}

		// GlobalManager.getAccount is called again for each read, so all three calls in this
		// method are expected to return the same account.
		String realName=GlobalManager.getAccount(context).getRealName();
		
		if (StringUtil.isEmpty(realName)) {
			return false;
		}
		
		if( GlobalManager.getAccount(context).getRealName().contains("[保安]")){
			return true;
		}
		
		return false;
	}

	/**
	 * Checks the receiver code passed in, not the logged-in account: true only when its role
	 * characters at offsets 5–6 are "66". A trimmed code shorter than seven characters makes
	 * substring throw.
	 */
	public static boolean isSPAccount(Context context, String recObjectCode) {
		if (StringUtil.isEmpty(recObjectCode)) {
			return false;
		}
		recObjectCode = recObjectCode.trim().substring(5, 7);
		if ("66".equals(recObjectCode)) {
			return true;
		}
		return false;
	}

	/**
	 * Masks a phone number for display. An empty input gives "", a full number keeps the first
	 * three and the characters at positions 7–10, so "12345678901" becomes "123****8901".
	 */
	public static String getHidePhoneNumber(String phoneNumber) {
		if (StringUtil.isEmpty(phoneNumber)) {
			return "";
		}
		// Shorter inputs keep only their last four characters when longer than four, so "123456"
		// gives "****3456" while "1234" gives just "****".
		if (phoneNumber.length() < 11) {
			return phoneNumber.length() > 4 ? "****" + phoneNumber.substring(phoneNumber.length() - 4) : "****";
		}
		// Anything after the eleventh character is dropped, so "123456789012" still yields
		// "123****8901".
		String phone_1 = phoneNumber.substring(0, 3);
		String phone_2 = phoneNumber.substring(7, 11);
		return phone_1 + "****" + phone_2;
	}

	/**
	 * Picks a square default avatar from the receiver's role code, starting from the kindergarten
	 * person avatar and replacing it with the regular one for non-kindergarten accounts. Role "11"
	 * maps to the department avatar, "12", "13" and "14" to the class avatar, "01" to the teacher
	 * avatar and "66" to the SP logo; an empty code and any other role fall back to the person
	 * avatar.
	 */
	public static int getDefaultAvatarResid(Context context, String recObjectCode) {
		int defaultAvatar = R.drawable.bg_person_avatar_kid;
		if (StringUtil.isEmpty(recObjectCode)) {
			if (!XxtUtil.isKindergarten(context)) {
				defaultAvatar = R.drawable.bg_person_avatar;
			}
		} else {
			// Requires a trimmed code of at least seven characters; shorter codes make substring
			// throw rather than fall back to the person avatar.
			recObjectCode = recObjectCode.trim().substring(5, 7);
			if ("11".equals(recObjectCode)) {
				defaultAvatar = XxtUtil.isKindergarten(context) ? R.drawable.bg_dept_avatar_kid : R.drawable.bg_dept_avatar;
			} else if("12".equals(recObjectCode)) {// 班级
				defaultAvatar = XxtUtil.isKindergarten(context) ? R.drawable.bg_class_avatar_kid : R.drawable.bg_class_avatar;
			} else if("13".equals(recObjectCode)) {// 班级
				defaultAvatar = XxtUtil.isKindergarten(context) ? R.drawable.bg_class_avatar_kid : R.drawable.bg_class_avatar;
			} else if("14".equals(recObjectCode)) {// 班级
				defaultAvatar = XxtUtil.isKindergarten(context) ? R.drawable.bg_class_avatar_kid : R.drawable.bg_class_avatar;
			} else if ("01".equals(recObjectCode)) {// 老师
				defaultAvatar = XxtUtil.isKindergarten(context) ? R.drawable.bg_teacher_avatar_kid : R.drawable.bg_teacher_avatar;
			} else if ("66".equals(recObjectCode)) {
				defaultAvatar = XxtUtil.isKindergarten(context) ? R.drawable.ic_sp_logo_kid : R.drawable.ic_sp_logo;
			} else {
				if (!XxtUtil.isKindergarten(context)) {
					defaultAvatar = R.drawable.bg_person_avatar;
				}
			}
		}
		return defaultAvatar;
	}

	/**
	 * Circular variant of getDefaultAvatarResid with fewer cases: only the teacher role "01" and
	 * the SP role "66" get their own images, and every other role, including departments and
	 * classes, uses the person circle avatar.
	 */
	public static int getDefaultCircleAvatarResid(Context context, String recObjectCode) {
		int defaultAvatar = R.drawable.bg_person_avatar_circle_kid;
		if (StringUtil.isEmpty(recObjectCode)) {
			if (!XxtUtil.isKindergarten(context)) {
				defaultAvatar = R.drawable.bg_person_avatar_circle;
			}
		} else {
			// Same seven-character minimum as the square version.
			recObjectCode = recObjectCode.trim().substring(5, 7);
			if ("01".equals(recObjectCode)) {// 老师
				defaultAvatar = XxtUtil.isKindergarten(context) ? R.drawable.bg_teacher_avatar_circle_kid : R.drawable.bg_teacher_avatar_circle;
			} else if ("66".equals(recObjectCode)) {
				defaultAvatar = XxtUtil.isKindergarten(context) ? R.drawable.ic_sp_logo_circle_kid : R.drawable.ic_sp_logo_circle;
			} else {
				if (!XxtUtil.isKindergarten(context)) {
					defaultAvatar = R.drawable.bg_person_avatar_circle;
				}
			}
		}

		return defaultAvatar;
	}
	
	/**
	 * Every branch gives the same result: bg_avatar_big_kid for kindergarten accounts and
	 * bg_avatar_big otherwise. The role code is still extracted, so a non-empty code shorter than
	 * seven characters throws.
	 */
	public static int getGZDefaultAvatarResid(Context context, String recObjectCode) {
		int defaultAvatar = R.drawable.bg_avatar_big_kid;
		if (StringUtil.isEmpty(recObjectCode)) {
			if (!XxtUtil.isKindergarten(context)) {
				defaultAvatar = R.drawable.bg_avatar_big;
			}
		} else {
			recObjectCode = recObjectCode.trim().substring(5, 7);
			if ("00".equals(recObjectCode)) {
				if (!XxtUtil.isKindergarten(context)) {
					defaultAvatar = R.drawable.bg_avatar_big;
				}
			} else if ("01".equals(recObjectCode)) {// 老师
				if (!XxtUtil.isKindergarten(context)) {
					defaultAvatar = R.drawable.bg_avatar_big;
				}
			} else {
				if (!XxtUtil.isKindergarten(context)) {
					defaultAvatar = R.drawable.bg_avatar_big;
				}
			}
		}
		return defaultAvatar;
	}
	
	/**
	 * Builds a GetImage URL from host address 4 with Type=2 and IsSmall 1 or 0. The host string is
	 * prefixed with no separator added, and the tag id is inserted as given, e.g. host +
	 * "GetImage?TagID=abc&Type=2&IsSmall=1".
	 */
	public static String getAvatarUrl(Context context, String tagId, boolean isSmall) {
		String urlString = ShareManager.getHttpHostAddress(context, 4)
				+ "GetImage?TagID=" + tagId + "&Type=" + 2 + "&IsSmall="
				+ (isSmall ? "1" : "0");
		return urlString;
	}

    /**
     * Same avatar request as getAvatarUrl, but the small size is sent as IsSmall=200 instead of 1.
     */
    public static String getGZAvatarUrl(Context context, String tagId, boolean isSmall) {
        String urlString = ShareManager.getHttpHostAddress(context, 4)
                + "GetImage?TagID=" + tagId + "&Type=" + 2 + "&IsSmall="
                + (isSmall ? "200" : "0");
        return urlString;
    }

	/**
	 * SP logo images use Type=21 with the same 1 or 0 size flag as avatars.
	 */
	public static String getSpLogoUrl(Context context, String tagId, boolean isSmall) {
		String urlString = ShareManager.getHttpHostAddress(context, 4)
				+ "GetImage?TagID=" + tagId + "&Type=" + 21 + "&IsSmall="
				+ (isSmall ? "1" : "0");
		return urlString;
	}

	/**
	 * SP message images use Type=20, and the caller's int goes straight into IsSmall, so the
	 * caller picks the size value.
	 */
	public static String getSpMsgUrl(Context context, String tagId, int type) {
		String urlString = ShareManager.getHttpHostAddress(context, 4)
				+ "GetImage?TagID=" + tagId + "&Type=" + 20
				+ "&IsSmall=" + type;
		return urlString;
	}

	/**
	 * Message images use Type=1 and, like the class-zone avatar, ask for the small form with
	 * IsSmall=200.
	 */
	public static String getMsgImageUrl(Context context, String tagId, boolean isSmall) {
		String urlString = ShareManager.getHttpHostAddress(context, 4)
				+ "GetImage?TagID=" + tagId + "&Type=" + 1
				+ "&IsSmall=" + (isSmall ? "200" : "0");
		return urlString;
	}

	/**
	 * Audio is fetched from host address 1 rather than the image host 4.
	 */
	public static String getMsgAudioUrl(Context context, String tagId) {
		String urlString = ShareManager.getHttpHostAddress(context, 1)
				+ "GetAudio?TagID=" + tagId;
		return urlString;
	}
	  /**
	   * Video also comes from host address 1; the query key here is lowercase "tagid", unlike the
	   * image and audio URLs.
	   */
	  public static String getVideoUrl(Context context, String tagId){
	      String urlString = ShareManager.getHttpHostAddress(context, 1) + "GetVideo?tagid=" + tagId;
	      return urlString;
	  }

	/**
	 * Sends no IsSmall parameter at all, leaving the size to the server's default.
	 */
	public static String getImageUrl(Context context, String tagId, int type) {
		String urlString = ShareManager.getHttpHostAddress(context, 4)
				+ "GetImage?TagID=" + tagId + "&Type=" + type;
		return urlString;
	}

	/**
	 * Same as the three-argument overload plus IsSmall, which is 200 for small and 0 otherwise.
	 */
	public static String getImageUrl(Context context, String tagId, int type, boolean isSmall) {

		String urlString = ShareManager.getHttpHostAddress(context, 4)
				+ "GetImage?TagID=" + tagId + "&Type=" + type + "&IsSmall=" + (isSmall ? "200" : "0");

		return urlString;
	}

    /**
     * Identifies the image by AttachID instead of TagID; isSmall maps to 200 or 0 as in the other
     * class-zone URLs.
     */
    public static String getGZImageUrl(Context context, String attachId, int type, boolean isSmall) {
       
        int isSmallInt=0;
        String imageUrl="";
        
        if(isSmall){
            isSmallInt=200;
        }
 
        imageUrl=ShareManager.getHttpHostAddress(context, 4) + "GetImage?AttachID="+attachId+"&Type="+type+"&IsSmall="+isSmallInt;

        return imageUrl;
    }

	/**
	 * Reads one device contact by id into a new PersonEntity. If no contact row matches, the
	 * entity is returned with no fields set. Phone, IM, email and postal rows are then queried
	 * separately by the same contact id.
	 */
	public static PersonEntity getContact(Context context, String contactId) {

		PersonEntity response = new PersonEntity();
		ContentResolver resolver = context.getContentResolver();

		// Queries the Contacts table by _ID; the PhoneLookup column constants used here and below
		// hold the same names as the matching Contacts columns.
		Cursor cursor = resolver.query(
				ContactsContract.Contacts.CONTENT_URI, 
				null, 
				PhoneLookup._ID + " = ? ", 
				new String[] { contactId }, null);

		int phoneCount;
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				response.setRealName(name);

				// HAS_PHONE_NUMBER is a 0/1 flag, so the phone query runs only when the contact
				// has at least one number.
				phoneCount = cursor.getInt(cursor.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER));
				// 查询联系人电话
				if (phoneCount > 0) {
					Cursor dataCur = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[] { contactId }, null);
					if (dataCur != null && dataCur.getCount() > 0) {
						if (dataCur.moveToFirst()) {
							do {
								// Only spaces are removed; other separators such as dashes stay in
								// the stored number.
								String number = dataCur.getString(dataCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");
								int type = dataCur.getInt(dataCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								switch (type) {
									case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
										// Only the first mobile number is kept; later mobile rows
										// are ignored.
										if(StringUtil.isEmpty(response.getMobile())){
										    // A mobile number longer than 11 characters keeps its
										    // last 11, so "+86 138 1234 5678" becomes
										    // "+8613812345678" and then "13812345678".
										    if(number.length()>11){
	                                            number=number.substring(number.length()-11, number.length());
	                                        }
										    response.setMobile(number);
										}
										break;
									// Home, work and every other non-mobile type share this
									// branch, which keeps the first such number as the tel value.
									case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
									case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
									default:
										if(StringUtil.isEmpty(response.getTel())){
											response.setTel(number);
										}
										break;
								}
							} while (dataCur.moveToNext());
							dataCur.close();
						}
					}
				}

				//查询qq msn
				String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
				// The literal is the IM data row MIME type, so only instant messaging rows of this
				// contact are read.
				String[] whereParams = new String[] { contactId, "vnd.android.cursor.item/im" };
				Cursor imCur = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, whereParams, null);
				if (imCur != null && imCur.getCount() > 0) {
					if (imCur.moveToFirst()) {
						do {
							// DATA5 is the column in which IM rows store the protocol constant.
							int imType = imCur.getInt(imCur.getColumnIndex(ContactsContract.Data.DATA5));
							String qq = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));

							// Each matching row overwrites the value, so with several QQ or MSN
							// rows the last one read wins, unlike phone numbers where the first
							// wins.
							if (imType == ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ) {
								response.setQQ(qq);
							} else if (imType == ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN) {
								response.setMSN(qq);
							}

						} while (imCur.moveToNext());
						imCur.close();
					}
				}

				// 根据联系人ID查询出邮箱
				Cursor emailCur = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
						new String[] { contactId }, null);
				if (emailCur != null) {
					if (emailCur.moveToFirst()) {
						// Only the first email row is used.
						String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						response.setEmail(email);
						emailCur.close();
					}
				}

				// 根据联系人ID查询出地址
				where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
				String[] whereParamse = new String[] { contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
				Cursor aacur = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, whereParamse, null);
				if (aacur != null) {
					if (aacur.moveToFirst()) {
						String street = aacur.getString(aacur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
						String city = aacur.getString(aacur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
						String region = aacur.getString(aacur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));

						// Region, city and street are joined in that order with no separators, and
						// empty parts are skipped; if all are empty the address is set to "".
						String address = "";
						if (!StringUtil.isEmpty(region))
							address += region;
						if (!StringUtil.isEmpty(city))
							address += city;
						if (!StringUtil.isEmpty(street))
							address += street;
						response.setAddress(address);

						aacur.close();
					}
				}
			}
			cursor.close();
		}

		return response;
	}

	/**
	 * Returns true only from 00:00 through 00:03 local time (hour 0 and minute below 4); every
	 * other time of day gives false.
	 */
	public static boolean isDayTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		return hourOfDay == 0 && minute < 4;
	}

	/**
	 * Today's messages show only "HH:mm"; older ones add "MM-dd" with two spaces before the time
	 * and no year, so dates a year apart look the same.
	 */
	public static String getMessageTime(long timeMillis) {
		String messageTime;
		if (TimeUtil.isToday(timeMillis)) {
			messageTime = TimeUtil.getFormatTimeByTimeMillis(timeMillis, "HH:mm");
		} else {
			messageTime = TimeUtil.getFormatTimeByTimeMillis(timeMillis, "MM-dd  HH:mm");
		}
		return messageTime;
	}

	/**
	 * Thin public entry to filter; the result is never null.
	 */
	public static List<MessageEntity> filterMessages(List<MessageEntity> orgList, String filterStr) {
		List<MessageEntity> filterList = null;

		filterList = filter(orgList, filterStr);
		return filterList;
	}

	/**
	 * Returns a new Vector and leaves the input untouched. A null or empty input list gives an
	 * empty result. filterStr must not be null, because its length is read whenever the list has
	 * items.
	 */
	private static List<MessageEntity> filter(List<MessageEntity> orgList, String filterStr) {
		Vector<MessageEntity> newContactList = new Vector<MessageEntity>();
		if (orgList != null && orgList.size() > 0) {
			
			// filterStr is compiled as a case-insensitive regular expression, and matches() needs
			// the whole name to match: "ab" keeps "AB" but not "abc". Regex symbols keep their
			// meaning, and an invalid pattern throws PatternSyntaxException.
			if(filterStr.length()>0){
				Pattern patter = Pattern.compile(filterStr, Pattern.CASE_INSENSITIVE);
				for (MessageEntity item : orgList) {
					Matcher macher = null;
					String recObjectName = item.getRecObjectName();
					if (recObjectName != null) {
						macher = patter.matcher(recObjectName);
					} else {
						// A null receiver name is tested as "", so a pattern such as ".*" still
						// keeps the item.
						macher = patter.matcher("");
					}
	
					if (macher.matches()) {
						newContactList.add(item);
					} else {
						// When the name does not match, the RecObjectPName value is tried; an item
						// is added at most once.
						if (item.getRecObjectPName() != null) {
							macher = patter.matcher(item.getRecObjectPName());
							if (macher.matches()) {
								newContactList.add(item);
							}
						}
					}
				}
			}else{
				// An empty filter copies every item in order.
				for (MessageEntity item : orgList) {
					newContactList.add(item);
				}	
			}
			
		}
		return newContactList;
	}

	/**
	 * Linear search of the suishenlian_char resource array; gives the first equal index or -1. A
	 * null answerString throws NullPointerException on the first comparison.
	 */
	public static int getAnswerIndex(Context context, String answerString) {
		String[] answerChars = context.getResources().getStringArray(R.array.suishenlian_char);
		for (int i = 0; i < answerChars.length; i++) {
			if (answerString.equals(answerChars[i])) {
				return i;
			}
		}
		return -1;
	}
   
    /**
     * No range check: an index outside the suishenlian_char array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getAnswerString(Context context, int index) {
        String[] answerChars = context.getResources().getStringArray(R.array.suishenlian_char);
            return answerChars[index]
                    ;
    }

	/**
	 * For subject types 4 and 5 the answer is located in suishenlian_char and replaced by the item
	 * at the same index in suishenlian_char1 or suishenlian_char2, so those arrays are read as
	 * parallel to the base array. Other types return the input unchanged. An answer missing from
	 * the base array gives index -1 and the lookup throws.
	 */
	public static String getAnswerString(Context context, int subjectType, String answerString) {
	    if(subjectType==4){
            int index = XxtUtil.getAnswerIndex(context, answerString);
            String[] answerChars = context.getResources().getStringArray(R.array.suishenlian_char1);
            answerString = answerChars[index];
        }else if(subjectType==5){
            int index = XxtUtil.getAnswerIndex(context, answerString);
            String[] answerChars = context.getResources().getStringArray(R.array.suishenlian_char2);
            answerString = answerChars[index];
        }
		return answerString;
	}

	/**
	 * Chooses an application icon by comparing appTypeCode with each type constant plus
	 * defaultPictureId; the first match wins and anything unmatched gets the default icon. A null
	 * appTypeCode throws, and a null defaultPictureId is appended as the text "null". The method
	 * returns 0 only if no branch runs, which cannot happen because of the final else.
	 */
	public static int getApplicationIcon(Context context, String appTypeCode,String defaultPictureId){
		
	    int applicationIcon = 0;
			if (appTypeCode.equals(XxtUtil.APP_TYPE_ONLINE_EDU+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_app_default_kid : R.drawable.ic_app_default;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_EXERCISE+defaultPictureId)) {
	        	applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_exercise_kid : R.drawable.ic_exercise;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_SUISHIXUE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_suishixue_kid : R.drawable.ic_suishixue;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_SCHOOL_SVR+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_app_default_kid : R.drawable.ic_app_default;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_MY_SCHOOL+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_my_school_kid : R.drawable.ic_my_school;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_OTHER_SCHOOL+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_school_svr_kid : R.drawable.ic_school_svr;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_CLASS_QZONE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_class_qzone_kid : R.drawable.ic_class_qzone;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_FIND_TUTOR+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_app_default_kid : R.drawable.ic_app_default;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_STUDY_ABROAD+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_app_default_kid : R.drawable.ic_app_default;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_TIMING+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_timing_kid : R.drawable.ic_timing;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_KNOWLEDGE_SEARCH+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_knowledge_search_kid : R.drawable.ic_knowledge_search;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_BRUSH_CARD+defaultPictureId)) {
	            // Brush card and attendance history share the access-control history icon.
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_accesscontrol_histroy_kid : R.drawable.ic_accesscontrol_histroy;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_WRONG_BOOK+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_wrong_book_kid : R.drawable.ic_wrong_book;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_HOME_WORK+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_home_work_kid : R.drawable.ic_home_work;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_ONLINE_WORK+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_online_work_kid : R.drawable.ic_online_work;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_ROSTER+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_roster_kid : R.drawable.ic_roster;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_XK+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_xk_kid : R.drawable.ic_xk;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_COOK_BOOK+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_cook_book_kid : R.drawable.ic_cook_book;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_BABY_VIDEO+defaultPictureId)) {
	            // Baby video, child knowledge, song and bedtime story have their own pictures only
	            // for kindergarten accounts; other accounts get the default icon.
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_baby_video_kid : R.drawable.ic_app_default;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_CHILD_KNOWLEDGE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_knowledge_kid : R.drawable.ic_app_default;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_SONG+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_song_kid : R.drawable.ic_app_default;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_BEDTIME_STORY+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_story_kid : R.drawable.ic_app_default;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_OPEN_CLASSROOM+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_open_classroom_kid : R.drawable.ic_open_classroom;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_VIDEO_ATTENDANCE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_video_attendance_kid : R.drawable.ic_video_attendance;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_GROWTH_ARCHIVES+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_growth_archives_kid : R.drawable.ic_growth_archives;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_PIC_ATTENDANCE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_pic_attendance_kid : R.drawable.ic_pic_attendance;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_ATTENDANCE_HISTORY+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_accesscontrol_histroy_kid : R.drawable.ic_accesscontrol_histroy;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_FK_APPLY+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_fk_apply_kid : R.drawable.ic_fk_apply;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_ACADEMIC+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_academic_kid : R.drawable.ic_academic;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_ACCESSCONTROL+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_accesscontrol_kid : R.drawable.ic_accesscontrol;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_PROPERTY+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_property_kid : R.drawable.ic_property;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_BOOKING_EQUIPMENT+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_booking_equipment_kid : R.drawable.ic_booking_equipment;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_REPAIR+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_repair_kid : R.drawable.ic_repair;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_WAITTING_WROK+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_waitting_work_kid : R.drawable.ic_waitting_work;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_DOCUMENT+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_document_kid : R.drawable.ic_document;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_LAEVE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_laeve_kid : R.drawable.ic_laeve;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_VOTE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_vote_kid : R.drawable.ic_vote;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_PAYROLL+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_payroll_kid : R.drawable.ic_payroll;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_CODE_ATTENDANCE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_attendance_kid : R.drawable.ic_attendance;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_VOTE_MANAGE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_vote_manage_kid : R.drawable.ic_vote_manage;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_QR_CODE_MANAGE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_qrcode_manage_kid : R.drawable.ic_qrcode_manage;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_REPLACE_LAEVE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_replace_leave_kid : R.drawable.ic_replace_leave;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_REPLACE_CLASS_HISTORY+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_replace_class_history_kid : R.drawable.ic_replace_class_history;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_TEACHER_EVALUATION+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_teacher_evaluation_kid : R.drawable.ic_teacher_evaluation;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_RENRARIX_BAG+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_renrarix_bag_kid : R.drawable.ic_renrarix_bag;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_TEACHER_ASSESSMENT+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_teacher_assessment_kid : R.drawable.ic_teacher_assessment;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_SCHOOL_DISCLOSURE+defaultPictureId)) {
	            // School disclosure reuses the food safety icons.
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_food_safety_kid : R.drawable.ic_food_safety;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_READ_STORY+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_read_story_kid : R.drawable.ic_read_story;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_FOOD_SAFETY+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_food_safety_kid : R.drawable.ic_food_safety;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_TRANSCRIPT+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_transcript_kid : R.drawable.ic_transcript;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_EXAM_RESULTS+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_exam_results_kid : R.drawable.ic_exam_results;
	        }else if (appTypeCode.equals(XxtUtil.APP_TYPE_CONSUMABLE+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_consumable_kid : R.drawable.ic_consumable;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_MAIL+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_mail_kid : R.drawable.ic_mail;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_LOCATION_ATT+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_location_att_kid : R.drawable.ic_location_att;
	        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_CLASS_BRAND+defaultPictureId)) {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_class_brand_kid : R.drawable.ic_class_brand;
	        } else {
	            applicationIcon = XxtUtil.isKindergarten(context) ? R.drawable.ic_app_default_kid : R.drawable.ic_app_default;
	        }
		
		return applicationIcon;
	}
	
    /**
     * Card function icons are not split by kindergarten. Only nine type codes get their own
     * drawable, matched with defaultPictureId appended as in getApplicationIcon; everything else
     * gets ic_fun_default.
     */
    public static int getCardFunctionIcon(String appTypeCode,String defaultPictureId) {
        int applicationIcon;

        if (appTypeCode.equals(XxtUtil.APP_TYPE_EXERCISE+defaultPictureId)) {
            applicationIcon = R.drawable.ic_exercise_fun;
        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_SUISHIXUE+defaultPictureId)) {
            applicationIcon = R.drawable.ic_suishixue_fun;
        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_MY_SCHOOL+defaultPictureId)) {
            applicationIcon = R.drawable.ic_my_school_fun;
        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_CLASS_QZONE+defaultPictureId)) {
            applicationIcon = R.drawable.ic_class_qzone_fun;
        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_HOME_WORK+defaultPictureId)) {
            applicationIcon = R.drawable.ic_home_work_fun;
        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_XK+defaultPictureId)) {
            applicationIcon = R.drawable.ic_xk_fun;
        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_ACADEMIC+defaultPictureId)) {
            applicationIcon = R.drawable.ic_academic_fun;
        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_WAITTING_WROK+defaultPictureId)) {
        	// The waiting work code is shown with the online work card icon.
        	applicationIcon = R.drawable.ic_online_work_fun;
        } else if (appTypeCode.equals(XxtUtil.APP_TYPE_VOTE+defaultPictureId)) {
        	applicationIcon = R.drawable.ic_vote_fun;
        }else{
        	applicationIcon = R.drawable.ic_fun_default;
        }
        return applicationIcon;
    }

	/**
	 * Ends the session in a fixed order: the HTTP, download and global managers are torn down
	 * first, then the stored account and TCP connection info are cleared, the notification is
	 * removed, MessageService is stopped, other components are told by broadcast, and finally
	 * every saved login account is deleted from the database.
	 */
	public static void doLogout(Context context) {
		HttpManager.destory();
		FileDownloadManager.destory();
		GlobalManager.destory();

		// 退出登录,把账号设置为空
		ShareManager.setAccount(context, "");
		ShareManager.setTcpConnectionInfo(context, "");
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification with id 1; other notification ids posted by the app stay
        // visible.
        notificationManager.cancel(1);
		
		Intent intent = new Intent(context, MessageService.class);
		context.stopService(intent);
		
        // The broadcast action is built by BroadcastManager from code 5 so that receivers
        // registered for that action can react to the logout.
        Intent targetIntent = new Intent(BroadcastManager.getFullAction(context, 5));
        context.sendBroadcast(targetIntent);
        
		// 删除所有登录用户
		HHAccountSet.deleteAllAccount(context);
	}

	/**
	 * Routes an integer application code to its screen. Codes with no case, including APP_ADD,
	 * APP_MESSAGE and APP_CODE_ATTENDANCE, show the update dialog instead.
	 */
	public static void startActivity(Context context, int appType) {
		switch (appType) {
			case APP_EXERCISE: {
			    Intent intent = new Intent(context, SuiShenLianActivity.class);
			    context.startActivity(intent);
			}
			break;
			case APP_SUISHIXUE: {
				// Teacher accounts get no response here: nothing opens and no dialog appears.
				if (!isTeacherAccount(context)) {
				    Intent intent = new Intent(context, SuiShiXueActivity.class);
	                context.startActivity(intent);
				}
			}
			break;
			case APP_MY_SCHOOL: {
				// My school opens no screen directly; it sends a request and leaves the outcome to
				// the response handling.
				requestGetMySchool(context);
			}
			break;
			case APP_OTHER_SCHOOL: {
				// The title is taken from application_list at appType - 1, e.g. APP_OTHER_SCHOOL 6
				// reads index 5, so that array must hold at least nine entries for the three SP
				// list cases.
				String title = context.getResources().getStringArray(R.array.application_list)[appType-1];
				
				Intent intent = new Intent(context, SPListActivity.class);
				// The SP list type is 1 here, 2 for find tutor and 3 for study abroad; the title
				// is sent with it as an extra.
				intent.putExtra("extra_sp_type", 1);
				intent.putExtra("extra_sp_list_title", title);
				context.startActivity(intent);
			}
			break;
			case APP_CLASS_QZONE: {
			    Intent intent = new Intent(context, GZHomeActivity.class);
                context.startActivity(intent);
			}
			break;
			case APP_FIND_TUTOR: {
				String title = context.getResources().getStringArray(R.array.application_list)[appType-1];
				
				Intent intent = new Intent(context, SPListActivity.class);
				intent.putExtra("extra_sp_type", 2);
				intent.putExtra("extra_sp_list_title", title);
				context.startActivity(intent);
			}
			break;
			case APP_STUDY_ABROAD: {
				String title = context.getResources().getStringArray(R.array.application_list)[appType-1];
				
				Intent intent = new Intent(context, SPListActivity.class);
				intent.putExtra("extra_sp_type", 3);
				intent.putExtra("extra_sp_list_title", title);
				context.startActivity(intent);
			}
			break;
			case APP_TIMING: {
			  Intent intent = new Intent(context, TimingActivity.class);
              context.startActivity(intent);
			}
			break;
			case APP_KNOWLEDGE_SEARCH: {
			  Intent intent = new Intent(context, KnowledgeSearchActivity.class);
              context.startActivity(intent);
			}
			break;
			case APP_BRUSH_CARD: {
			    Intent intent = new Intent(context, BrushCardActivity.class);
                context.startActivity(intent);
			}
			break;
			case APP_PAY: {
			    Intent intent = new Intent(context, OnlinePayActivity.class);
                context.startActivity(intent);
			}
			break;
			case APP_WRONG_BOOK: {
				Intent intent = new Intent(context, WrongCategoryActivity.class);
				context.startActivity(intent);
			}
			break;
			case APP_HOME_WORK: {
				Intent intent = new Intent(context, HWHomeActivity.class);
				context.startActivity(intent);
			}
			break;
			case APP_FK_APPLY: {
			    // APP_FK_APPLY opens ACHomeActivity, while APP_ACCESSCONTROL below opens
			    // SignPatrolListActivity.
			    Intent intent = new Intent(context, ACHomeActivity.class);
                context.startActivity(intent);
			}
			break;
			case APP_ACCESSCONTROL: {
			    Intent intent = new Intent(context, SignPatrolListActivity.class);
                context.startActivity(intent);
			}
			break;
			case APP_LOCATION_ATT: {
                Intent intent = new Intent(context, ClockActivity.class);
                context.startActivity(intent);
			}
			break;
			default: {
			    // The dialog needs a context that can host a window, such as an Activity.
			    showUpdateDialog(context);
			}
            break;
		}
	}

	/**
	 * Builds a my-school request typed with SpEntity and the current token and passes it with a
	 * fresh response object to HttpManager; the method returns nothing, so the result arrives
	 * through that response object.
	 */
	public static void requestGetMySchool(Context context) {
		GetMySchoolRequest request = new GetMySchoolRequest(SpEntity.class, GlobalManager.getToken(context));

		GetMySchoolResponse response = new GetMySchoolResponse();

		HttpManager.startRequest(context, request, response);
	}

	/**
	 * True only when the current account's kindergarten flag is exactly 1; a null account, 0 or
	 * any other value gives false. Called once per branch taken by the icon and avatar pickers, so
	 * each call reads the account again.
	 */
	public static boolean isKindergarten(Context context) {
		if (GlobalManager.getAccount(context) == null) {
			return false;
		}
		int kindergarten = GlobalManager.getAccount(context).getKindergarten();

		if (kindergarten == 0) {
			return false;
		}

		if (1 == kindergarten) {
			return true;
		} else {
			return false;
		}

	}

    /**
     * Opens the QR result screen with result type 0 for success and 1 for failure, passing the
     * scanned code string through as extra_entity.
     */
    public static void resultCodeInfo(Context context, String Code, boolean isSuccess) {
        Intent intent = new Intent(context, QrCodeResultActivity.class);
        intent.putExtra("extra_result_type", isSuccess ? 0 : 1);
        intent.putExtra("extra_entity", Code);
        context.startActivity(intent);
    }
    
    /**
     * Shows a non-cancelable dialog with version_err text and an update button, so only its two
     * buttons can close it.
     */
    private static void showUpdateDialog(final Context context) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.show();

        Window window = dialog.getWindow();
        
        window.setContentView(R.layout.item_dialog_default);
        TextView textView = (TextView) window.findViewById(R.id.tv_message);
        textView.setText(R.string.version_err);

        Button positiveButton = (Button) window.findViewById(R.id.btn_confirm);
        positiveButton.setText(R.string.version_update);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Update starts DownloadService with the app download URL from ShareManager under
                // the "url" extra, then closes the dialog.
                Intent intent = new Intent(context, DownloadService.class);

                intent.putExtra("url", ShareManager.getDownloadAppUrl(context));

                context.startService(intent);

                dialog.dismiss();
            }

        });

        // Cancel only dismisses; no download starts.
        Button negtiveButton = (Button) window.findViewById(R.id.btn_cancel);
        negtiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
