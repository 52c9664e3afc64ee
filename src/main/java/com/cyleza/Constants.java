/*
 * Gathers the app's shared constants: server endpoint paths, two photo request codes, string keys,
 * a page size and a log switch. The endpoint paths start with a slash and hold no host.
 * HttpDataDao passes them, with a parameter list, to RequestUtil.createRequest, which builds the
 * request from them. None of the values change at run time, so editing a path or a key here
 * changes it for every caller at once.
 */
package com.cyleza;

public class Constants {
	
	public final static String CODE_BOBY = "[好股007]";
	/**各个网络地址*/
	public final static String URL_CODE_MOBILE = "/user/sendverifycode";
	/**
	 * Used by HttpDataDao.register; a reply whose status ends in 001 there counts as a successful
	 * registration.
	 */
	public final static String URL_MOBILE_REGISTER = "/user/mobileregister";
	/**
	 * Used by HttpDataDao.NetMobile to bind a new mobile number to the account.
	 */
	public final static String URL_BINDING_MOBILE = "/user/mobilebinder";
	public final static String URL_ONE_ABNORMAL_POINT = "/AbnormalStocks/ViewReasonsOfOneAbnormalPoint";
	public final static String URL_USER_EXIT_OUT = "/user/logout";
	public final static String URL_APP_UPDATE = "/system/update";
	public final static String URL_APP_SET_GET = "/user/viewpushset";
	public final static String URL_APP_SET_SET = "/user/pushset";
	public final static String URL_LOG_COMMENTS = "/user/ViewPreviousComments";
	public final static String URL_STOCK_CLUE = "/AbnormalStocks/stockclue";
	public final static String URL_LOGIC_MAP = "/AbnormalStocks/logicmap";
	public final static String URL_LOGIC_MAP_NEW = "/AbnormalStocks/newlogicmap";
	public final static String URL_COMMENTALIKE = "/AbnormalStocks/GiveCommentALike";
	public final static String URL_COMMENT_ONE_STOCK = "/AbnormalStocks/CommentOneStock";
	public final static String URL_PUBLISHQUESTION = "/AbnormalStocks/publishquestion";//发布问题
	public final static String URL_ANSWERQUESTION = "/AbnormalStocks/answerquestion";//回答问题
	public final static String URL_VIEWSTOCKNSWER = "/AbnormalStocks/viewstockanswer";//看答案
	public final static String URL_QUESTIONPRAISE="/AbnormalStocks/questionpraise";//提问赞
	/**
	 * Holds the same path as URL_QUESTIONPRAISE, so praise of a question and praise of an answer
	 * reach one endpoint; editing only one of the two strings sends them to different endpoints.
	 */
	public final static String URL_QUESTIONPRAISE_TOW="/AbnormalStocks/questionpraise";//回答赞
	public final static String URL_QUESTIONADOPT="/AbnormalStocks/questionadopt";//采纳
	public final static String URL_STOCKCLUECOUNT="/AbnormalStocks/stockcluecount";//提问数量
	public final static String URL_SNATCHTOP="/AbnormalStocks/snatchtop";//抢沙发
	public final static String URL_VERSIONDESC="/system/versiondesc";
	public final static String URL_VIEW_QUESTION_INFO="/AbnormalStocks/viewquestioninfo";//提问浏览
	public final static String URL_USERBEHAVIOR_RECORD="/User/userbehaviorrecord";//用户行为记录
	public final static String URL_TODAY_FOUND="/AbnormalStocks/todayfound"; 
	public final static String URL_MAYBECONCERN="/AbnormalStocks/maybeconcern"; 
	public final static String URL_QUERYNOW_PRICE="/stock/querynowprice";
	public final static String URL_ABNRMAL_POINT="/AbnormalStocks/ViewBackgroundOfAbnormalPoint";
	public final static String URL_ABNORMAL_POINTS_ID="/AbnormalStocks/StockAbnormalPointsID";
	public final static String URL_ABNORMAL_REASONS_RESULT="/AbnormalStocks/ViewAbnormalReasonsSelectionResult";
	public final static String URL_STUDYLIST="/abnormalstocks/studylist";
	public final static String URL_EXTEND_COMMENT="/AbnormalStocks/ExtendComment";
	public final static String URL_CONFIRMCODELOGIN="/User/confirmcodelogin";
	public final static String URL_SCANCODELOGIN="/User/scancodelogin";
	public final static String URL_REMINDERTYPEINFOS="/User/remindertypeinfos";
	public final static String URL_NEW_COMMUNICATERECORD="/User/newcommunicaterecord";//写入交互记录
	public final static String URL_ABNORMAL_AGREEASTOCK="/abnormalstocks/agreeastock";
	public final static String URL_MOUNE_INFO="/user/menuinfo";
	public final static String URL_SEARCH_STOCK="/User/searchstock";
	public final static String URL_UPDATENICK_NAME="/user/updatenickname";
	public final static String URL_ACCOUNTINFO = "/User/accountinfo";  // 帐号信息(修改昵称等)
	public final static String URL_COLLECTSTUDY = "/abnormalstocks/collectstudy"; // 收藏学习
	public final static String URL_REASON_HI = "/AbnormalStocks/ViewDescriptionOfReason";  //背景描述
	public final static String URL_ACCOUNTSCORE = "/User/accountscore";  // 用户积分接口
	public final static String URL_PERSON_USER_IMAGE = "/user/setuserinfo";  // 设置头像接口
	public final static String URL_REWARD = "/user/rewardset"; // 奖赏配置设置
	
	
	/**
	 * The two photo request codes are distinct int values, so a result carrying one of them can be
	 * told apart from a result carrying the other.
	 */
	public final static int PICK_PHOTO_FROM_CAMERA = 11106;
	public final static int PICK_PHOTO_FROM_NEW_CAMERA = 10086;

	/**
	 * The string constants from here down hold their own names as values, except CODE_MODILE and
	 * STOCK_DATE. A key's text therefore changes only when its literal is edited, not when the
	 * constant is renamed.
	 */
	public static final String SMS_DATE_NEW = "SMS_DATE_NEW";  // 请求是否有新的短信
	public final static String MODILE_CODE_NUMBER = "MODILE_CODE_NUMBER";
	public final static String CODE_MODILE = "10086456";
	public final static String CODE_RECEIVER = "CODE_RECEIVER"; //接收器判断条件
	public static final String SET_APP_NEWS_PUSH = "SET_APP_NEWS_PUSH";  //是否是接受推送消息
	public static final String SET_APP_SOUND = "SET_APP_SOUND";  // 声音设置
	public static final String SET_APP_WIFI_IMAG = "SET_APP_WIFI_IMAG";
	
	public static final String SAVE_APP_LOIN_USER = "SAVE_APP_LOIN_USER";
	/**
	 * Its value adds a suffix to the constant's name; anything looked up by this string misses
	 * entries stored under a different value of it.
	 */
	public static final String STOCK_DATE = "STOCK_DATE_V2.6";
	/**
	 * Number of items per page; for example, 35 items fill four pages, the last holding 5.
	 */
	public static final int PAGE_SIZE = 10;
	/* 是否是调试模式 */ 	
	public static final boolean isLog = false;

}
