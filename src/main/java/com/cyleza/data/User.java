/*
 * A mutable bean with no logic. Every field has a getter and a setter except guid, which can only
 * be set. The ints start at 0 and visitor at false until set.
 */
package com.cyleza.data;

/**
 * 当前用户（登录用户或游客）。UserService 把它存进 userinfo.db，
 * 请求头里的 usertoken/userid/openid 也取自这里，所以字符串字段默认是 ""（不是 null）。
 */
public class User {
	private String openid = "";
	private String name = "";
	/**
	 * Both ints read 0 until set, so an unset id and a real 0 look the same.
	 */
	private int userid;
	private String alias = "";// 昵称
	private int levelid;
	private String access_token = "";
	private String userimg = "";// 头像地址
	private String mobile = "";
	private String pass = "";
	private String imei = "";
	private String guid = "";
	/**
	 * Independent of the other fields: setting it clears no id or token.
	 */
	private boolean visitor;// 是否游客

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		// Setters accept null and store it over the initial value. Code that builds headers from
		// these fields then gets null.
		this.openid = openid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getLevelid() {
		return levelid;
	}

	public void setLevelid(int levelid) {
		this.levelid = levelid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		// Stored exactly as passed; this bean does no transforming.
		this.pass = pass;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public boolean isVisitor() {
		return visitor;
	}

	public void setVisitor(boolean visitor) {
		this.visitor = visitor;
	}
}
