/*
 * Represents one question of a paper or report. parseEntity copies the server's JSON fields into
 * the object, including its nested option list. The three helpers at the end compare the user's
 * recorded answer in mAnswerLog against the correct answer in mAnswer. getAllAnswer and
 * getWrongAnswer each return one "id=answer," fragment, so callers can join fragments from many
 * questions into one request parameter, and getTotalScore gives this question's share of a total.
 * The class subclasses QGroupEntity but keeps its own fields for group id, content and show type.
 */
package com.renrarix.scjy.data.entity.ssl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目条目实体类
 *
 */
public class QuestionEntity extends QGroupEntity implements Serializable {
    /**
     * 单选题
     */
    public static final int TYPE_SINGLE = 1;
    /**
     * 多选题
     */
    public static final int TYPE_MULTIPLE = 2;
    /**
     * 判断题
     */
    public static final int TYPE_JUDGE = 4;
    /**
     * 主观题
     */
    public static final int TYPE_SUBJECTIVITY = 5;

    private static final long serialVersionUID = 1L;
    /**
     * 题目id
     */
    private long mQuestionId;
    /**
     * 分组id
     */
    private long mGroupId;
    /**
     * 问题类型
     */
    private int mType;
    /**
     * 问题内容
     */
    private String mContent = "";
    /**
     * 选项个数
     */
    private int mItemCount;
    /**
     * 正确答案
     */
    private String mAnswer = "";
    /**
     * 问题分数
     */
    private double mScore;
    /**
     * 顺序id
     */
    private long mOrderId;
    /**
     * 显示类型
     */
    private int mShowType;
    /**
     * 解析内容
     */
    private String mContentAn = "";
    /**
     * 解析显示类型
     */
    private int mShowTypeAn;
    /**
     * 存放用户答案
     */
    private String mAnswerLog = "";
    /**
     * 问题选项
     */
    private List<QOptionEntity> mOptions = new ArrayList<QOptionEntity>();
    /**
     * 记得标记
     */
    private boolean mMark;
    /**
     * The fields from here to mFRate keep the raw strings the server sends; nothing in this class
     * converts them to numbers.
     */
    private String mUAnswer = "";
    private String mSysErrRate = "";
    private String mESchErrRate = "";
    private String mSchErrRate = "";
    private String mExamCount = "";
    private String mFAnswerCount = "";
    private String mFRate = "";

    /**
     * parseEntity never fills this field; it is set only through setGroup.
     */
    private QGroupEntity mGroup;

    private long mEFId;

    public long getQuestionId() {
        return mQuestionId;
    }

    public void setQuestionId(long questionId) {
        this.mQuestionId = questionId;
    }

    /**
     * These overrides read and write this class's own mGroupId, so the value kept here is separate
     * from anything QGroupEntity stores for itself.
     */
    @Override
    public long getGroupId() {
        return mGroupId;
    }

    @Override
    public void setGroupId(long groupId) {
        this.mGroupId = groupId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Like the group id, content is held in this class's own field rather than in the superclass.
     */
    @Override
    public String getContent() {
        return mContent;
    }

    @Override
    public void setContent(String content) {
        this.mContent = content;
    }

    public int getItemCount() {
        return mItemCount;
    }

    public void setItemCount(int itemCount) {
        this.mItemCount = itemCount;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        this.mAnswer = answer;
    }

    public double getScore() {
        return mScore;
    }

    public void setScore(double score) {
        this.mScore = score;
    }

    public long getOrderID() {
        return mOrderId;
    }

    public void setOrderID(long orderID) {
        this.mOrderId = orderID;
    }

    /**
     * Show type is also held in this class's own field and is separate from the analysis show type
     * below.
     */
    @Override
    public int getShowType() {
        return mShowType;
    }

    @Override
    public void setShowType(int showType) {
        this.mShowType = showType;
    }

    public String getContentAn() {
        return mContentAn;
    }

    public void setContentAn(String contentAn) {
        this.mContentAn = contentAn;
    }

    public int getShowTypeAn() {
        return mShowTypeAn;
    }

    public void setShowTypeAn(int showTypeAn) {
        this.mShowTypeAn = showTypeAn;
    }

    public String getAnswerLog() {
        return mAnswerLog;
    }

    public void setAnswerLog(String answerLog) {
        this.mAnswerLog = answerLog;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove entries change this
     * question's options directly.
     */
    public List<QOptionEntity> getOptions() {
        return mOptions;
    }

    public void setOptions(List<QOptionEntity> options) {
        this.mOptions = options;
    }

    public boolean isMark() {
        return mMark;
    }

    public void setMark(boolean mark) {
        this.mMark = mark;
    }

    public String getUAnswer() {
        return mUAnswer;
    }

    public void setUAnswer(String uAnswer) {
        this.mUAnswer = uAnswer;
    }

    public String getSysErrRate() {
        return mSysErrRate;
    }

    public void setSysErrRate(String sysErrRate) {
        this.mSysErrRate = sysErrRate;
    }

    public String getESchErrRate() {
        return mESchErrRate;
    }

    public void setESchErrRate(String eSchErrRate) {
        this.mESchErrRate = eSchErrRate;
    }

    public String getSchErrRate() {
        return mSchErrRate;
    }

    public void setSchErrRate(String schErrRate) {
        this.mSchErrRate = schErrRate;
    }

    public String getExamCount() {
        return mExamCount;
    }

    public void setExamCount(String examCount) {
        this.mExamCount = examCount;
    }

    public String getFAnswerCount() {
        return mFAnswerCount;
    }

    public void setFAnswerCount(String fAnswerCount) {
        this.mFAnswerCount = fAnswerCount;
    }

    public String getFRate() {
        return mFRate;
    }

    public void setFRate(String fRate) {
        this.mFRate = fRate;
    }

    public QGroupEntity getGroup() {
        return mGroup;
    }

    public void setGroup(QGroupEntity group) {
        this.mGroup = group;
    }

    public long getEFId() {
        return mEFId;
    }

    public void setEFId(long eFId) {
        this.mEFId = eFId;
    }

    @Override
    public void parseEntity(String jsonStr) throws JSONException {
        // Each key is copied only when it is present and not null, so absent keys keep the
        // declared defaults or any values assigned before the call.
        JSONObject jsonObj = new JSONObject(jsonStr);

        if (!jsonObj.isNull("ID")) {
            mQuestionId = jsonObj.getLong("ID");
        }
        if (!jsonObj.isNull("GroupID")) {
            mGroupId = jsonObj.getLong("GroupID");
        }
        if (!jsonObj.isNull("Type")) {
            mType = jsonObj.getInt("Type");
        }
        if (!jsonObj.isNull("Content")) {
            mContent = jsonObj.getString("Content");
        }
        if (!jsonObj.isNull("ItemCount")) {
            mItemCount = jsonObj.getInt("ItemCount");
        }
        if (!jsonObj.isNull("Answer")) {
            mAnswer = jsonObj.getString("Answer");
        }
        if (!jsonObj.isNull("Score")) {
            mScore = jsonObj.getDouble("Score");
        }
        // OrderID is read as an int and widened into the long field.
        if (!jsonObj.isNull("OrderID")) {
            mOrderId = jsonObj.getInt("OrderID");
        }
        if (!jsonObj.isNull("ShowType")) {
            mShowType = jsonObj.getInt("ShowType");
        }
        if (!jsonObj.isNull("ContentAnalysis")) {
            mContentAn = jsonObj.getString("ContentAnalysis");
        }
        if (!jsonObj.isNull("AnalysisShowType")) {
            mShowTypeAn = jsonObj.getInt("AnalysisShowType");
        }
        if (!jsonObj.isNull("AnswerLog")) {
            mAnswerLog = jsonObj.getString("AnswerLog");
        }
        if (!jsonObj.isNull("UAnswer")) {
            mUAnswer = jsonObj.getString("UAnswer");
        }
        if (!jsonObj.isNull("SysErrRate")) {
            mSysErrRate = jsonObj.getString("SysErrRate");
        }
        if (!jsonObj.isNull("ESchErrRate")) {
            mESchErrRate = jsonObj.getString("ESchErrRate");
        }
        if (!jsonObj.isNull("SchErrRate")) {
            mSchErrRate = jsonObj.getString("SchErrRate");
        }
        if (!jsonObj.isNull("ExamCount")) {
            mExamCount = jsonObj.getString("ExamCount");
        }
        if (!jsonObj.isNull("FAnswerCount")) {
            mFAnswerCount = jsonObj.getString("FAnswerCount");
        }
        if (!jsonObj.isNull("FRate")) {
            mFRate = jsonObj.getString("FRate");
        }
        if (!jsonObj.isNull("EFID")) {
            mEFId = jsonObj.getLong("EFID");
        }

        // Options are appended to the existing list rather than replacing it, so parsing twice
        // into the same instance repeats them.
        if (!jsonObj.isNull("Options")) {
            JSONArray array = jsonObj.getJSONArray("Options");
            for (int i = 0; i < array.length(); i++) {
                QOptionEntity entity = new QOptionEntity();
                // getString returns the element's JSON text, which QOptionEntity.parseEntity
                // parses again as an object; an element that is not an object makes that call
                // throw JSONException, which propagates out of this method.
                String str = array.getString(i);
                entity.parseEntity(str);

                mOptions.add(entity);
            }
        }
    }

    /**
     * @return 得到用户答案的入参
     */
    public String getAllAnswer() {
        String param = "";

        // Example: question id 12 with answer log "AC" gives "12=AC,"; the trailing comma lets
        // fragments from several questions be concatenated.
        param += mQuestionId + "=" + getAnswerLog() + ",";

        return param;
    }

    /**
     * @return 得到用户答错题目的入参
     */
    public String getWrongAnswer() {
        String param = "";

        // This uses exact, case-sensitive string equality. A log of "CA" against the answer "AC"
        // counts as wrong and yields "12=CA,", while a match returns the empty string so nothing
        // is added to the joined parameter.
        if (getAnswerLog().equals(getAnswer())) {
            return param;
        }

        param += mQuestionId + "=" + getAnswerLog() + ",";

        return param;
    }

    /**
     * @return 得到用户当前题目答案对应的总分数
     */
    public double getTotalScore() {
        double totalScore = 0;

        // Scoring is all or nothing: a score of 2.5 is returned only on an exact match and 0
        // otherwise, with no partial credit for multiple-choice answers.
        if (getAnswerLog().equals(getAnswer())) {
            totalScore = getScore();
        }

        return totalScore;
    }
}
