/*
 * Adds nothing to UpdateACPicRequest: the constructor forwards the entity class, context, file
 * name and length string, so all request setup happens in the parent.
 */
package com.renrarix.scjy.http.request.familyinfo;

import android.content.Context;

import com.renrarix.scjy.http.request.accesscontrol.UpdateACPicRequest;
import com.renrarix.scjy.util.network.http.BaseEntity;

/**
 * 上传家庭照片：与门禁图片同一个接口 UploadAttach（用途 FK）
 */
public class UpdateFamilyPicRequest extends UpdateACPicRequest {

    public UpdateFamilyPicRequest(Class<? extends BaseEntity> baseEntityClass, Context context, String fileName,
                                  String msLength) {
        super(baseEntityClass, context, fileName, msLength);
    }
}
