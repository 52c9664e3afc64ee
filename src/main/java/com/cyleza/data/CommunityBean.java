/*
 * Plain holder for one community section's id, title, text, image URL, and question and like
 * counts, filled only through its setters. Unlike CommunicationRecordBean it is not Serializable,
 * and no field is validated, so strings that are never set stay null and counts stay zero.
 */
package com.cyleza.data;

/**
 * 社区版块
 */
public class CommunityBean {
    private int communityid;
    private String title;
    private String content;
    /**
     * Stored exactly as given; nothing here rewrites the URL through Util the way the comment-log
     * parser does.
     */
    private String imgurl;
    private int questioncount;
    private int likecount;

    public int getCommunityid() {
        return communityid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getQuestioncount() {
        return questioncount;
    }

    public int getLikecount() {
        return likecount;
    }

    public void setCommunityid(int communityid) {
        this.communityid = communityid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setQuestioncount(int questioncount) {
        this.questioncount = questioncount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

}
