/*
 * Holds one user's account, school and contact data plus a set of feature switches, filled by
 * parseEntity from a single JSON object. Each key is copied into its field only when it is present
 * and not JSON null. Absent keys therefore leave the defaults of empty strings, zero and false, or
 * whatever a setter stored before. A "PersonList" array becomes RelationEntity objects appended to
 * the relation list. jsonToString writes a smaller subset of fields back out, wrapped in a "Data"
 * object, and the logo update time is handed out URL-encoded rather than as stored.
 */
package com.renrarix.scjy.data.entity;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户实体类
 */

public class PersonEntity extends BaseEntity implements Serializable
{
    private static final long   serialVersionUID        = 1L;

    /**
     * Every String field starts as "" rather than null, so getters return an empty string for keys
     * the server omitted; only a setter given null can make one null.
     */
    private String              mSN                     = "";
    private String              mToken                  = "";
    /**
     * Primitive fields default to 0 or false and keep that value when the matching key is missing.
     */
    private int                 mUserType;
    private String              mVersion                = "";
    private String              mUserName               = "";
    private String              mRealName               = "";
    private String              mOrgCode                = "";
    /**
     * School name for the user; jsonToString writes it back under the "Name" key.
     */
    private String              mSchoolName             = "";
    private String              mClassName              = "";
    private String              mClassSN                = "";
    private String              mID                     = "";
    private String              mUserID                 = "";
    private String              mPassword               = "";
    /**
     * parseEntity never sets this flag and jsonToString never writes it; only setChecked changes
     * it.
     */
    private boolean             mChecked;
    private String              mMobile                 = "";
    private String              mSex                    = "";
    private String              mSmsSign                = "";                                                        //短信签名
    private String              mWebSign                = "";                                                        //网签
    private String              mTel                    = "";
    private String              mQQ                     = "";
    private String              mMSN                    = "";
    private String              mEmail                  = "";
    private String              mHomepage               = "";
    private String              mAddress                = "";
    private String              mMemo                   = "";
    private String              mCreateData             = "";
    private String              mCourseName             = "";                                                        // 科目
    private String              mLogo                   = "";                                                        // 头像
    /**
     * Stored in lowercase, because parseEntity lowercases the "PinYin" value before assigning it.
     */
    private String              mPinyinName             = "";                                                        // 名字全拼
    /**
     * Kept as received from the server; only getUserLogoUpdateDate encodes it.
     */
    private String              mUserLogoUpdateDate     = "";                                                        // 更新时间
    /**
     * Filled from the "ClientFunctionList" key.
     */
    private String              mFunList                = "";
    private String              mMainPageFunction       = "";
    private String              mMainPageUserInfo       = "";
    private boolean             mClientShowSetSMS;
    /**
     * Filled from the "ClientShowSmsSelf" key rather than a key with a matching name.
     */
    private boolean             mShowPersonalAdd;                                                                    // 个人添加开关
    private boolean             mClientSendVideoSms;
    /**
     * Set from the "ClientVideoCalll" key, and the audio flag on the next line from
     * "ClientVoiceCalll", with the spellings used exactly as the parser reads them.
     */
    private boolean             mClientSendVideoChat;
    private boolean             mClientSendAudioChat;
    private String              mBackgroudUrl           = "";
    private int                 mKindergarten;
    private String              mSchoolFunction         = "";

    /**
     * Starts as an empty list and only grows: each parseEntity call with a "PersonList" array
     * appends to it without clearing, so parsing twice leaves each relation in it twice.
     */
    private List<RelationEntity> mRelations              = new ArrayList<RelationEntity>();

    public PersonEntity()
    {
    }

    public String getSN()
    {
        return mSN;
    }

    public void setSN(String sN)
    {
        mSN = sN;
    }

    public String getToken()
    {
        return mToken;
    }

    public void setToken(String token)
    {
        mToken = token;
    }

    public int getUserType()
    {
        return mUserType;
    }

    public void setUserType(int userType)
    {
        mUserType = userType;
    }

    public String getVersion()
    {
        return mVersion;
    }

    public void setVersion(String version)
    {
        mVersion = version;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName(String username)
    {
        mUserName = username;
    }

    public String getRealName()
    {
        return mRealName;
    }

    public void setRealName(String realName)
    {
        mRealName = realName;
    }

    public String getOrgCode()
    {
        return mOrgCode;
    }

    public void setOrgCode(String orgCode)
    {
        mOrgCode = orgCode;
    }

    public String getSchoolName()
    {
        return mSchoolName;
    }

    public void setSchoolName(String schoolName)
    {
        mSchoolName = schoolName;
    }

    public String getClassName()
    {
        return mClassName;
    }

    public void setClassName(String className)
    {
        mClassName = className;
    }

    public String getClassSN()
    {
        return mClassSN;
    }

    public void setClassSN(String classSn)
    {
        mClassSN = classSn;
    }

    public String getID()
    {
        return mID;
    }

    public void setID(String id)
    {
        mID = id;
    }

    public String getUserID()
    {
        return mUserID;
    }

    public void setUserID(String userID)
    {
        mUserID = userID;
    }

    public String getPassword()
    {
        return mPassword;
    }

    public void setPassword(String password)
    {
        mPassword = password;
    }

    public boolean isChecked()
    {
        return mChecked;
    }

    public void setChecked(boolean checked)
    {
        this.mChecked = checked;
    }

    public String getMobile()
    {
        return mMobile;
    }

    public void setMobile(String mobile)
    {
        mMobile = mobile;
    }

    public String getSex()
    {
        return mSex;
    }

    public void setSex(String sex)
    {
        mSex = sex;
    }

    public String getSmsSign()
    {
        return mSmsSign;
    }

    public void setSmsSign(String smsSign)
    {
        mSmsSign = smsSign;
    }

    public String getWebSign()
    {
        return mWebSign;
    }

    public void setWebSign(String webSign)
    {
        mWebSign = webSign;
    }

    public String getTel()
    {
        return mTel;
    }

    public void setTel(String tel)
    {
        mTel = tel;
    }

    public String getQQ()
    {
        return mQQ;
    }

    public void setQQ(String qq)
    {
        mQQ = qq;
    }

    public String getMSN()
    {
        return mMSN;
    }

    public void setMSN(String mSN)
    {
        mMSN = mSN;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String email)
    {
        mEmail = email;
    }

    public String getHomepage()
    {
        return mHomepage;
    }

    public void setHomepage(String homepage)
    {
        mHomepage = homepage;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String address)
    {
        mAddress = address;
    }

    public String getMemo()
    {
        return mMemo;
    }

    public void setMemo(String memo)
    {
        mMemo = memo;
    }

    public String getCreateData()
    {
        return mCreateData;
    }

    public void setCreateData(String createData)
    {
        mCreateData = createData;
    }

    public String getCourseName()
    {
        return mCourseName;
    }

    public void setCourseName(String courseName)
    {
        mCourseName = courseName;
    }

    public String getLogo()
    {
        return mLogo;
    }

    public void setLogo(String logo)
    {
        mLogo = logo;
    }

    public String getPinyinName()
    {
        return mPinyinName;
    }

    public void setPinyinName(String pinyinName)
    {
        mPinyinName = pinyinName;
    }

    /**
     * Returns the live list, so changes the caller makes to it are seen by this entity.
     */
    public List<RelationEntity> getRelations()
    {
        return mRelations;
    }

    /**
     * Replaces the list reference; later parseEntity calls append to the list passed in here.
     */
    public void setRelations(List<RelationEntity> relations)
    {
        mRelations = relations;
    }

    /**
     * Returns the stored time percent-encoded as UTF-8 for use in a URL, leaving the field itself
     * unchanged. For example, "10:30 AM" comes back as "10%3A30+AM", since URLEncoder turns spaces
     * into plus signs and reserved characters into %XX bytes. If the encoding call throws
     * UnsupportedEncodingException, the trace is printed and "" is returned.
     */
    public String getUserLogoUpdateDate()
    {
        String strTime = "";
        try
        {
            strTime = URLEncoder.encode(mUserLogoUpdateDate, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return strTime;
    }

    /**
     * Stores the value as given, unencoded; the getter encodes it on every read.
     */
    public void setUserLogoUpdateDate(String userLogoUpdateDate)
    {
        this.mUserLogoUpdateDate = userLogoUpdateDate;
    }

    public String getFunList()
    {
        return mFunList;
    }

    public void setFunList(String funList)
    {
        mFunList = funList;
    }

    public String getMainPageFunction()
    {
        return mMainPageFunction;
    }

    public void setMainPageFunction(String mainPageFunction)
    {
        mMainPageFunction = mainPageFunction;
    }

    public String getMainPageUserInfo()
    {
        return mMainPageUserInfo;
    }

    public void setMainPageUserInfo(String mainPageUserInfo)
    {
        mMainPageUserInfo = mainPageUserInfo;
    }

    public boolean isClientShowSetSMS()
    {
        return mClientShowSetSMS;
    }

    public void setClientShowSetSMS(boolean clientShowSetSMS)
    {
        mClientShowSetSMS = clientShowSetSMS;
    }

    public boolean isShowPersonalAdd()
    {
        return mShowPersonalAdd;
    }

    public void setShowPersonalAdd(boolean showPersonalAdd)
    {
        mShowPersonalAdd = showPersonalAdd;
    }

    public boolean isClientSendVideoSms()
    {
        return mClientSendVideoSms;
    }

    public void setClientSendVideoSms(boolean clientSendVideoSms)
    {
        mClientSendVideoSms = clientSendVideoSms;
    }

    public boolean isClientSendVideoChat()
    {
        return mClientSendVideoChat;
    }

    public void setClientSendVideoChat(boolean clientSendVideoChat)
    {
        mClientSendVideoChat = clientSendVideoChat;
    }

    public boolean isClientSendAudioChat()
    {
        return mClientSendAudioChat;
    }

    public void setClientSendAudioChat(boolean clientSendAudioChat)
    {
        mClientSendAudioChat = clientSendAudioChat;
    }

    public String getBackgroudUrl()
    {
        return mBackgroudUrl;
    }

    public void setBackgroudUrl(String backgroudUrl)
    {
        mBackgroudUrl = backgroudUrl;
    }

    public int getKindergarten()
    {
        return mKindergarten;
    }

    public void setKindergarten(int kindergarten)
    {
        this.mKindergarten = kindergarten;
    }

    public void setSchoolFunction(String schoolFunction)
    {
        mSchoolFunction = schoolFunction;
    }

    public String getSchoolFunction()
    {
        return mSchoolFunction;
    }

    /**
     * Parses one user object and assigns fields key by key. The JSONObject constructor throws
     * JSONException for text that is not a JSON object. A typed getter such as getInt or
     * getBoolean throws when a value can't be read as that type. Either way the method stops,
     * keeping the fields assigned before that key and leaving the rest untouched.
     */
    @Override
    public void parseEntity(String json) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(json);

        // isNull is true both for a missing key and for an explicit JSON null, so neither case
        // overwrites the current value.
        if (!jsonObject.isNull("SN"))
        {
            mSN = jsonObject.getString("SN");
        }

        if (!jsonObject.isNull("Token"))
        {
            mToken = jsonObject.getString("Token");
        }

        // getInt also accepts a numeric string such as "2"; a non-numeric value raises
        // JSONException here.
        if (!jsonObject.isNull("UserType"))
        {
            mUserType = jsonObject.getInt("UserType");
        }

        if (!jsonObject.isNull("Ver"))
        {
            mVersion = jsonObject.getString("Ver");
        }

        // This and the "SchoolName" check below both write mSchoolName; "SchoolName" is read
        // second, so its value is the one kept when both keys are present.
        if (!jsonObject.isNull("Name"))
        {
            mSchoolName = jsonObject.getString("Name");
        }

        if (!jsonObject.isNull("UserName"))
        {
            mUserName = jsonObject.getString("UserName");
        }

        if (!jsonObject.isNull("OrgCode"))
        {
            mOrgCode = jsonObject.getString("OrgCode");
        }

        if (!jsonObject.isNull("SchoolName"))
        {
            mSchoolName = jsonObject.getString("SchoolName");
        }

        if (!jsonObject.isNull("ClassName"))
        {
            mClassName = jsonObject.getString("ClassName");
        }

        if (!jsonObject.isNull("ClassSN"))
        {
            mClassSN = jsonObject.getString("ClassSN");
        }

        if (!jsonObject.isNull("RealName"))
        {
            mRealName = jsonObject.getString("RealName");
        }
        if (!jsonObject.isNull("ID"))
        {
            mID = jsonObject.getString("ID");
        }
        if (!jsonObject.isNull("Password"))
        {
            mPassword = jsonObject.getString("Password");
        }
        if (!jsonObject.isNull("UserID"))
        {
            mUserID = jsonObject.getString("UserID");
        }
        if (!jsonObject.isNull("Mobile"))
        {
            mMobile = jsonObject.getString("Mobile");
        }
        if (!jsonObject.isNull("Sex"))
        {
            mSex = jsonObject.getString("Sex");
        }
        if (!jsonObject.isNull("SmsSign"))
        {
            mSmsSign = jsonObject.getString("SmsSign");
        }
        if (!jsonObject.isNull("WebSign"))
        {
            mWebSign = jsonObject.getString("WebSign");
        }
        if (!jsonObject.isNull("Tel"))
        {
            mTel = jsonObject.getString("Tel");
        }
        if (!jsonObject.isNull("QQ"))
        {
            mQQ = jsonObject.getString("QQ");
        }
        if (!jsonObject.isNull("MSN"))
        {
            mMSN = jsonObject.getString("MSN");
        }
        if (!jsonObject.isNull("Email"))
        {
            mEmail = jsonObject.getString("Email");
        }
        if (!jsonObject.isNull("Homepage"))
        {
            mHomepage = jsonObject.getString("Homepage");
        }
        if (!jsonObject.isNull("Address"))
        {
            mAddress = jsonObject.getString("Address");
        }
        if (!jsonObject.isNull("Memo"))
        {
            mMemo = jsonObject.getString("Memo");
        }
        if (!jsonObject.isNull("CreateData"))
        {
            mCreateData = jsonObject.getString("CreateData");
        }
        if (!jsonObject.isNull("CourseName"))
        {
            mCourseName = jsonObject.getString("CourseName");
        }
        if (!jsonObject.isNull("Logo"))
        {
            mLogo = jsonObject.getString("Logo");
        }

        if (!jsonObject.isNull("PinYin"))
        {
            // Lowercased with the default locale, so "ABC" is stored as "abc" and the result
            // follows that locale's case rules.
            mPinyinName = jsonObject.getString("PinYin").toLowerCase(Locale.getDefault());
        }

        if (!jsonObject.isNull("UserLogoUpdateDate"))
        {
            mUserLogoUpdateDate = jsonObject.getString("UserLogoUpdateDate");
        }

        if (!jsonObject.isNull("ClientFunctionList"))
        {
            mFunList = jsonObject.getString("ClientFunctionList");
        }

        if (!jsonObject.isNull("ClientShowSetSMS"))
        {
            // getBoolean accepts true/false or the strings "true"/"false" in any letter case;
            // other values throw JSONException.
            mClientShowSetSMS = jsonObject.getBoolean("ClientShowSetSMS");
        }

        if (!jsonObject.isNull("ClientShowSmsSelf"))
        {
            mShowPersonalAdd = jsonObject.getBoolean("ClientShowSmsSelf");
        }

        // This key starts with a lowercase letter, unlike the others, and must match the server's
        // spelling exactly, since org.json lookups are case sensitive.
        if (!jsonObject.isNull("mainPageFunction"))
        {
            mMainPageFunction = jsonObject.getString("mainPageFunction");
        }
        if (!jsonObject.isNull("mainPageUserInfo"))
        {
            mMainPageUserInfo = jsonObject.getString("mainPageUserInfo");
        }
        if (!jsonObject.isNull("ClientSendVideoSms"))
        {
            mClientSendVideoSms = jsonObject.getBoolean("ClientSendVideoSms");
        }
        // ClientVoiceCalll
        if (!jsonObject.isNull("ClientVoiceCalll"))
        {
            mClientSendAudioChat = jsonObject.getBoolean("ClientVoiceCalll");
        }
        // ClientVideoCalll
        if (!jsonObject.isNull("ClientVideoCalll"))
        {
            mClientSendVideoChat = jsonObject.getBoolean("ClientVideoCalll");
        }

        if (!jsonObject.isNull("BackgroudUrl"))
        {
            mBackgroudUrl = jsonObject.getString("BackgroudUrl");
        }
        
        // Read as an int, 0 when missing, and written back by jsonToString under the same key.
        if (!jsonObject.isNull("Kindergarten"))
        {
            mKindergarten = jsonObject.getInt("Kindergarten");
        }
        
        if (!jsonObject.isNull("SchoolFunction"))
        {
            mSchoolFunction = jsonObject.getString("SchoolFunction");
        }

        // Each element is fetched with getString, which yields the element's JSON text, and
        // RelationEntity parses that text again. An element that is not an object makes that parse
        // throw, and the relations already appended stay in the list.
        if (!jsonObject.isNull("PersonList"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("PersonList");
            // An empty array leaves the relation list unchanged.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                RelationEntity relation = new RelationEntity();
                String item = jsonArray.getString(i);

                relation.parseEntity(item);

                mRelations.add(relation);
            }
        }
    }

    /**
     * Builds a JSON object holding only the session, school and display fields listed here,
     * leaving out the contact, permission and relation data, and nests it under a "Data" key,
     * giving the form {"Data":{"SN":...,"Token":...}}. parseEntity reads keys at the top level, so
     * it can read back the inner Data object, not the whole string.
     */
    public String jsonToString() throws JSONException
    {
        JSONObject jPerson = new JSONObject();

        // org.json's put with a null value removes the key, so a field set to null through a
        // setter is left out of the output.
        jPerson.put("SN", mSN);
        jPerson.put("Token", mToken);
        jPerson.put("UserType", mUserType);
        jPerson.put("Ver", mVersion);
        // The school name goes out under "Name", one of the two keys parseEntity maps to
        // mSchoolName.
        jPerson.put("Name", mSchoolName);

        jPerson.put("mainPageFunction", mMainPageFunction);
        jPerson.put("mainPageUserInfo", mMainPageUserInfo);

        jPerson.put("RealName", mRealName);
        jPerson.put("BackgroudUrl", mBackgroudUrl);

        jPerson.put("OrgCode", mOrgCode);
        
        jPerson.put("Kindergarten", mKindergarten);
        
        jPerson.put("SchoolFunction", mSchoolFunction);

        JSONObject jPUserInfo = new JSONObject();
        jPUserInfo.put("Data", jPerson);

        return jPUserInfo.toString();

    }
}
