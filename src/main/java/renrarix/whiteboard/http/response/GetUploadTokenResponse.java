/*
 * Response to the upload token request that also holds a file path and a WhiteBoardActivity image
 * upload status listener, so code that handles the response can reach both alongside the token
 * result.
 */
package renrarix.whiteboard.http.response;

import android.content.Context;

import renrarix.whiteboard.ui.activity.WhiteBoardActivity;

import util.http.HttpEntity;

/**
 * 获取上传token
 */
public class GetUploadTokenResponse  extends WbHttpResponse {
    /**
     * Starts as an empty string rather than null, so getPath returns a string unless setPath is
     * given null.
     */
    private String  path = "";
    /**
     * Null until setImageUploadStatusListener is called; handlers must check it before reporting
     * upload status.
     */
    private WhiteBoardActivity.ImageUploadStatusListener imageUploadStatusListener;

    public GetUploadTokenResponse(Class<? extends HttpEntity> httpEntityClass, Context context) {
        super(httpEntityClass, context);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public WhiteBoardActivity.ImageUploadStatusListener getImageUploadStatusListener() {
        return imageUploadStatusListener;
    }

    public void setImageUploadStatusListener(WhiteBoardActivity.ImageUploadStatusListener imageUploadStatusListener) {
        this.imageUploadStatusListener = imageUploadStatusListener;
    }
}
