/*
 * Uploads a queued class-space post's photos as attachments and then publishes the post, on a
 * background worker loop. A caller passes one entity at a time to setGZNewEntity, which fills a
 * single monitor-guarded slot and wakes the loop waiting in getGZNewEntity. Each accepted
 * attachment ID is appended to the entity's tag list, and the shortened path list is saved through
 * PublishNewSet, so the stored record shows what is left to upload. A GET request then publishes
 * the post with those IDs and its visibility and comment flags; the record is deleted on success
 * or server rejection, and success also broadcasts the entity.
 */
package com.renrarix.scjy.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.scjy.data.database.gradezone.PublishNewSet;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.data.entity.gradezone.GZNewEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.io.BitmapUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

//发布新文章任务
public class PublishNewTask extends AsyncTask
{
    /**
     * Needed for connectivity checks, store access, server addresses and broadcasting.
     */
    private Context mContext;
    /**
     * One pending entity handed from setGZNewEntity to the worker, protected by this object's
     * monitor.
     */
    private GZNewEntity mGZNewEntity;

    public PublishNewTask(Context context)
    {
        super();

        mContext = context;
    }

    @Override
    protected void taskExecute()
    {
        // One entity per pass; a thrown exception abandons only that pass.
        while (!isInterrupted())
        {
            try
            {
                // Returns null if the wait ended by interrupt rather than by a new entity.
                GZNewEntity gzNewEntity = getGZNewEntity();

                //是否有对象
                if (null == gzNewEntity)
                {
                    // The finally block still runs, clearing the slot.
                    continue;
                }

                //先发布附件，如果附件全发布完成，则发布文章
                String[] paths = gzNewEntity.getPhotoPaths().split(",");

                for (int i = 0; i < paths.length; i++)
                {
                    String path = paths[i];

                    if (StringUtil.isEmpty(path))
                    {
                        continue;
                    }

                    if (!SystemInfoUtil.isNetworkAvailable(mContext))
                    {
                        // With no network the pass stops here, and the saved record still lists
                        // the photos not yet sent.
                        throw new Exception();
                    }

                    // A compression failure here is not caught locally, so it ends the pass
                    // through the outer catch.
                    String filePath = BitmapUtil.compressBitmap(mContext, path);

                    String resultInfo = getHttpPostResponseString(filePath);

                    MessageResultEntity entity = new MessageResultEntity();
                    entity.parseResult(resultInfo);

                    // A non-zero code deletes the post outright, so it is not attempted again.
                    if (0 != entity.getCode())
                    {
                        //不是网络问题，删除
                        PublishNewSet.deleteGZNew(mContext, gzNewEntity);

                        throw new Exception();
                    }

                    //上传成功，存入附件ID，重新保存
                    String tagID = entity.getAttachId() + "";

                    //剪切路径字段，取出没用过的路径
                    String newPhotoPaths = "";
                    // Rebuilds the path list from index i + 1; for example, [x, y] at i = 0
                    // becomes "y,".
                    for (int j = i + 1; j < paths.length; j++)
                    {
                        newPhotoPaths += paths[j] + ",";
                    }
                    gzNewEntity.setPhotoPaths(newPhotoPaths);

                    //补充物理地址集的内容，准备下次发文章用
                    String newPhotoTags = gzNewEntity.getPhotoTags();
                    // For example, "" plus ID 7 gives "7,", and a second ID 9 gives "7,9,".
                    newPhotoTags += tagID + ",";
                    gzNewEntity.setPhotoTags(newPhotoTags);

                    //重新入库
                    PublishNewSet.updateGZNew(mContext, gzNewEntity);
                }

                //发布文章
                String tags = gzNewEntity.getPhotoTags();

                //去掉末尾分隔符
                if (!StringUtil.isEmpty(tags))
                {
                    // Drops the trailing comma, for example "7,9," becomes "7,9".
                    tags = tags.substring(0, tags.length() - 1);
                }

                StringBuilder builder = new StringBuilder();
                builder.append(ShareManager.getHttpHostAddress(mContext, 6));
                builder.append("AddBlog?");
                builder.append("Token=" + GlobalManager.getToken(mContext));
                // Content is the only URL-encoded parameter; the flags, IDs and counters are
                // appended directly.
                builder.append("&Content=" + URLEncoder.encode(gzNewEntity.getContent(), "UTF-8"));
                builder.append("&Attachids=" + tags);
                builder.append("&AllowOpen=" + gzNewEntity.getAllowOpen());
                builder.append("&AllowComment=" + gzNewEntity.getAllowComment());
                builder.append("&ClassId=" + gzNewEntity.getClassId());
                builder.append("&BatchNumber=" + gzNewEntity.getBatchNumber());
                // The stored count goes up by one after each failed publish request in the catch
                // below.
                builder.append("&RequestCount=" + gzNewEntity.getRequestCount());

                String resultInfo = null;

                try
                {
                    // Failures, including a non-200 reply, are caught below.
                    resultInfo = getHttpGetResponseString(builder.toString());
                }
                catch (Exception e)
                {
                    //如果网络失败，修改请求次数
                    gzNewEntity.setRequestCount(gzNewEntity.getRequestCount() + 1);
                    // The record stays stored with the new count, available for another attempt.
                    PublishNewSet.updateGZNew(mContext, gzNewEntity);

                    e.printStackTrace();

                    throw new Exception();
                }

                BaseEntity resultEntity = new BaseEntity();
                resultEntity.parseResult(resultInfo);

                if (0 != resultEntity.getCode())
                {
                    //服务器返回失败，删除
                    PublishNewSet.deleteGZNew(mContext, gzNewEntity);

                    throw new Exception();
                }

                //发布成功，删除
                PublishNewSet.deleteGZNew(mContext, gzNewEntity);

                //本次新的对象，作为广播发送出去
                Intent intent = new Intent(BroadcastManager.getFullAction(mContext, 10));
                // Sent after deletion; putExtra accepts the entity only as Serializable or
                // Parcelable.
                intent.putExtra("extra_object", gzNewEntity);
                mContext.sendBroadcast(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Clearing on every pass is what lets setGZNewEntity accept the next entity.
                setGZNewEntityNull();
            }
        }
    }

    /**
     * Posts the file's bytes as the request body and returns the reply. The URL path holds the
     * token, the byte length, 0, "png" and "CS_Blog".
     */
    private String getHttpPostResponseString(String filePath) throws Exception
    {
        String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
        File file = new File(filePath);

        StringBuilder builder = new StringBuilder();
        builder.append(ShareManager.getHttpHostAddress(mContext, 3));
        builder.append("/UpdateClassSpacePhoto/" + GlobalManager.getToken(mContext) + "/");
        builder.append(file.length() + "/");
        builder.append(0 + "/");
        builder.append("png/");
        builder.append("CS_Blog");

        String url = builder.toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + strBoundary);

        // 30 000 ms connect and read timeouts; redirects are not followed.
        conn.setConnectTimeout(30 * 1000);
        conn.setReadTimeout(30 * 1000);
        conn.setInstanceFollowRedirects(false);

        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Connection", "Keep-Alive");
        // All settings above must come before connect.
        conn.connect();

        OutputStream output = new BufferedOutputStream(conn.getOutputStream());
        InputStream local = new FileInputStream(file);
        // Streams the file through a 1024-byte buffer.
        byte[] bytes = new byte[1024];

        int nums = 0;
        while ((nums = local.read(bytes)) != -1)
        {
            output.write(bytes, 0, nums);
        }

        output.flush();
        local.close();
        output.close();

        // Reading the reply finishes the request; a status of 400 or above makes getInputStream
        // throw.
        return read(conn.getInputStream());
    }

    /**
     * Concatenates lines with no separator, using the default charset, then closes the stream.
     */
    private static String read(InputStream in) throws Exception
    {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1000);

        for (String line = reader.readLine(); line != null; line = reader.readLine())
        {
            builder.append(line);
        }
        in.close();

        return builder.toString();
    }

    /**
     * GET helper that throws IOException on any status other than 200, decodes UTF-8 and ends each
     * line with "\n". Cleanup in finally runs on both success and failure.
     */
    private String getHttpGetResponseString(final String urlString) throws Exception
    {
        HttpURLConnection conn = null;
        InputStream is = null;
        try
        {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);

            conn.connect();

            if (HttpURLConnection.HTTP_OK != conn.getResponseCode())
            {
                throw new IOException();
            }

            is = conn.getInputStream();

            BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuffer buffer = new StringBuffer();

            String line = "";

            while ((line = in.readLine()) != null)
            {
                buffer.append(line);
                buffer.append("\n");
            }

            return buffer.toString();
        }
        finally
        {
            try
            {
                if (null != is)
                {
                    is.close();
                    is = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (null != conn)
            {
                conn.disconnect();
            }
        }
    }

    /**
     * Only the worker loop's finally block calls this.
     */
    private synchronized void setGZNewEntityNull()
    {
        mGZNewEntity = null;
    }

    /**
     * Waits once if the slot is empty, so the result can be null after an interrupt.
     */
    private synchronized GZNewEntity getGZNewEntity()
    {
        if (null == mGZNewEntity)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                // Sets the interrupt flag again, since catching the exception cleared it.
                Thread.currentThread().interrupt();
            }
        }

        return mGZNewEntity;
    }

    /**
     * Ignores the argument while another entity is pending, and gives no sign that it did.
     * Otherwise it stores the entity and wakes the waiting worker.
     */
    public synchronized void setGZNewEntity(GZNewEntity gzNewEntity)
    {
        if (null == mGZNewEntity)
        {
            mGZNewEntity = gzNewEntity;
            notifyAll();
        }
    }
}
