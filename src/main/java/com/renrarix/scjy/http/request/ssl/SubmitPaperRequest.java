/*
 * Builds the request that submits a finished paper. It sends the token, the paper ID, the start
 * time, the exam duration, all answers, the wrong answers, and the score to host type 5.
 */
package com.renrarix.scjy.http.request.ssl;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpRequest;

/**
 * 提交试卷
 */
public class SubmitPaperRequest extends HttpRequest
{
    public SubmitPaperRequest(Class<? extends BaseEntity> baseEntityClass, String token, long paperID, String startTime, long examTime, String allAnswer, String wrongAnswer, String score)
    {
        mHostAddressType = 5;
        mBaseEntityClass = baseEntityClass;
        mUrl = "SubmitPaper";
        mParams.put("Token",""+token);
        mParams.put("PaperID",""+paperID);
        // startTime, allAnswer, wrongAnswer and score are already strings and go out as given,
        // except that null becomes "null". examTime is a long and is sent as decimal text, so 1200
        // becomes "1200".
        mParams.put("StartTime",""+startTime);
        mParams.put("ExamTime",""+examTime);
        mParams.put("AllAnswer",""+allAnswer);
        mParams.put("WrongAnswer",""+wrongAnswer);
        mParams.put("Score",""+score);
    }
}
