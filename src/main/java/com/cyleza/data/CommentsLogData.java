/*
 * Turns pages of a comment-log response into one growing list of HashMaps, one per comment, keyed
 * by the JSON field names. getComments keeps a single static instance: the first call constructs
 * it, and later calls reuse it and run paser again, so pages accumulate in one commentsList shared
 * by every caller. paser reads the envelope through StockResponse, builds the maps in a temporary
 * list, and then either replaces or extends commentsList depending on nextpageid.
 */
package com.cyleza.data;

import android.text.TextUtils;
import android.util.Xml;

import com.cyleza.http.StockResponse;
import com.cyleza.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论日志
 */
public class CommentsLogData extends StockResponse {
    private String status;

    // 下一页面编号
    private int nextpageid;
    // 是否还有下一页
    private int hasmore;
    // 评论列表，每条评论包含所有字段信息
    private List<HashMap<String, Object>> commentsList;

    /**
     * Shared across all callers and never reset here, so every screen that uses getComments sees
     * and changes the same list; nothing synchronizes access.
     */
    private static CommentsLogData commentsLogData;

    public CommentsLogData(JSONObject object) {
        // The list is created before paser runs because paser adds to it.
        this.commentsList = new ArrayList<HashMap<String, Object>>();
        try {
            paser(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取评论日志类
     *
     * @param pageid 0代表刷新
     */
    public static CommentsLogData getComments(JSONObject jsonObject, int pageid) {
        if (commentsLogData != null) {
            try {
                if (pageid == 0) {
                    // removeAll called on the list itself empties it, so a refresh drops earlier
                    // pages before the new page is parsed.
                    commentsLogData.getCommentsList().removeAll(commentsLogData.getCommentsList());
                }
                commentsLogData.paser(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return commentsLogData;
        } else {
            commentsLogData = new CommentsLogData(jsonObject);
            return commentsLogData;
        }
    }

    public boolean getIsHasmore() {
        // Only exactly 1 counts as more; any other value, including 2, reads as false.
        return this.hasmore == 1 ? true : false;
    }

    @Override
    public boolean paser(JSONObject jsonObject) throws JSONException {
        // 调用基类的方法
        super.paser(jsonObject);
        if (!super.isSucc()) {
            return false;
        } else {
            // 回话状态
            this.status = jsonObject.getString("status");

            // 下一页面编号
            this.nextpageid = jsonObject.getInt("nextpageid");
            // 是否还有下一页
            this.hasmore = jsonObject.getInt("hasmore");
            // 回话评论列表
            JSONArray jsonComments = jsonObject.getJSONArray("comments");
            // Parsed items go to a temporary list first, so a JSONException partway through leaves
            // commentsList unchanged for this page.
            List<HashMap<String, Object>> tmpList = new ArrayList<HashMap<String, Object>>();
            // 判空，避免服务器端返回异常
            if (jsonComments != null && jsonComments.length() > 0) {
                for (int i = 0; i < jsonComments.length(); i++) {
                    JSONObject jsonComment = jsonComments.getJSONObject(i);
                    // Values are stored with mixed types: commentid, mediatype and abnormalid as
                    // Integer, voicelength as a String after integer division by 1000 (3500
                    // becomes "3"), images as a String array, and the rest as Strings, so readers
                    // must cast accordingly.
                    HashMap<String, Object> commentMap = new HashMap<String, Object>();
                    // 评论ID
                    commentMap.put("commentid", jsonComment.getInt("commentid"));
                    // 媒体内容类型
                    commentMap.put("mediatype", jsonComment.getInt("mediatype"));
                    // 语音时长(秒)
                    commentMap.put("voicelength", String.valueOf(jsonComment.getLong("voicelength") / 1000));
                    // 评论时间
                    commentMap.put("commentdate", Util.dealTimeDiffToNow5(jsonComment.getString("commentdate")));
                    // 评论内容
                    commentMap.put("text", jsonComment.getString("text"));
                    // 语音地址
                    commentMap.put("voice", Util.dealImageUrl2(jsonComment.getString("voice"), Xml.Encoding.UTF_8.name()));
                    // 股票代码
                    commentMap.put("stockno", jsonComment.getString("stockno"));
                    // 股票名称
                    commentMap.put("stockname", jsonComment.getString("stockname"));
                    //异动ID
                    commentMap.put("abnormalid", jsonComment.getInt("abnormalid"));
                    //异动标题
                    final String abnormaltitle = jsonComment.getString("abnormaltitle");
                    // abnormaltitle is put only when it is non-empty, so readers must expect the
                    // key to be absent.
                    if (!TextUtils.isEmpty(abnormaltitle)) {
                        commentMap.put("abnormaltitle", abnormaltitle);
                    }
                    JSONArray imgArr = jsonComment.getJSONArray("images");
                    // "images" is likewise present only when the array has entries, and each URL
                    // first passes through Util.dealImageUrl2 with UTF-8.
                    if (imgArr != null && imgArr.length() > 0) {
                        String[] imagArr = new String[imgArr.length()];
                        for (int j = 0; j < imgArr.length(); j++) {
                            imagArr[j] = Util.dealImageUrl2(imgArr.getString(j), Xml.Encoding.UTF_8.name());
                        }
                        commentMap.put("images", imagArr);
                    }

                    tmpList.add(commentMap);
                }
            }
            // A nextpageid of 0 replaces the whole list with this page, on top of the refresh
            // clear in getComments; any other value appends the page.
            if (this.nextpageid == 0) {
                commentsList.removeAll(commentsList);
                commentsList.addAll(tmpList);
            } else {
                commentsList.addAll(tmpList);
            }
        }
        return true;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    public int getNextpageid() {
        return nextpageid;
    }

    public void setNextpageid(int nextpageid) {
        this.nextpageid = nextpageid;
    }

    public int getHasmore() {
        return hasmore;
    }

    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }

    public List<HashMap<String, Object>> getCommentsList() {
        return commentsList;
    }

    public void setCommentsList(List<HashMap<String, Object>> commentsList) {
        this.commentsList = commentsList;
    }

}
