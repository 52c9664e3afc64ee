/*
 * Builds form-field lists for a stock-community server's endpoints and queues them on one of two
 * request paths, sharing one lazily created instance. Most methods wrap an AParameter list into a
 * StockRequest through RequestUtil.createRequest and pass it to executeRequest, which queues it on
 * RequestManager under a tag derived from the caller's class. The others build an OkHttp Request
 * with OkHttpRequestUtil and queue it on OkHttpRequestManager with an ApiResponseInterface
 * callback and a per-method tag. A true result means only that the request was queued. Server
 * results arrive only through the listeners or callback. endRequest later cancels by tag on both
 * queues.
 */
package com.cyleza.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.ui.BaseActivity;
import com.cyleza.utils.Util;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 网络请求管理类
 */
public class HttpManagerTan {
    private static final String TAG = HttpManagerTan.class.getSimpleName();

    //请求服务器返回成功
    public static final int DATA_OK_RESPONSE = 0x11;
    //请求服务器返回错误
    public static final int ERROR_RESPONSE = 0x12;
    //服务器空返回
    public static final int NULL_DATA_RESPONSE = 0x13;
    /**
     * The only instance, created by getHttpManagerTan on first use. The class keeps no
     * per-instance fields, so every method acts the same whichever reference a caller holds.
     */
    private static HttpManagerTan httpManagerTan;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * Nothing is reset between calls.
     */
    public static HttpManagerTan getHttpManagerTan() {
        if (httpManagerTan == null) {
            httpManagerTan = new HttpManagerTan();
        }
        return httpManagerTan;
    }

    /**
     * 登陆  post 工具类示例
     *
     * @param activity
     * @param username
     * @param pwd
     * @param guid
     * @param pushtoken
     * @param macAddress
     * @param deviceInfo
     * @param callback
     * @return
     */
    public boolean postLogin(Context activity, String username, String pwd,
                             String guid, String pushtoken, String macAddress, String deviceInfo, ApiResponseInterface callback) {
        // Util.isNetType returning 0 is taken as no connection. The method returns false before
        // any parameter or request is built, so callback is never invoked in that case.
        if (Util.isNetType(activity) == 0) {
            return false;
        }
        // Each key is the server's form-field name and each value is sent as passed. Insertion
        // order is the order in which the list is handed to OkHttpRequestUtil.
        List<AParameter> prams = new ArrayList<AParameter>();
        prams.add(new AParameter("name", username));
        prams.add(new AParameter("pass", pwd));
        prams.add(new AParameter("guid", guid));
        prams.add(new AParameter("pushtoken", pushtoken));
        prams.add(new AParameter("macaddress", macAddress));
        prams.add(new AParameter("deviceinfo", deviceInfo));
        // This request is tagged with the literal "login" rather than the activity's class name. A
        // screen that cancels with its own class therefore passes a different tag from this one.
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/user/login", "login");
        // Queuing is the final step. The true returned next reports only that the request was
        // handed to OkHttpRequestManager, and the outcome reaches callback.
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }

    /**
     * Posts one stock number with both listeners supplied by the caller. String.valueOf on a
     * String argument resolves to valueOf(Object), so a null stockno is sent as the text "null"
     * rather than as null.
     */
    public boolean agreeastock(BaseActivity activity, String stockno, final Response.Listener<JSONObject> Lisener,
                               final Response.ErrorListener errorListener2) {
        List<AParameter> parameter = new ArrayList<AParameter>();
        parameter.add(new AParameter("stockno", String.valueOf(stockno)));

        StockRequest req = RequestUtil.createRequest(
                activity, "/abnormalstocks/agreeastock",
                parameter, Lisener, errorListener2);
        // The connectivity check happens inside executeRequest, after the StockRequest already
        // exists. On false, the request object is built but never queued, and neither listener
        // fires.
        return executeRequest(activity, req);

    }


    /**
     * 根据id获取异动点信息 （线索）
     * StockAbnormalPointsID
     */
    public boolean StockAbnormalPointsID(BaseActivity activity, String stockno, final Response.Listener<JSONObject> Lisener,
                                         final Response.ErrorListener errorListener2) {
        // Same shape as agreeastock but aimed at the StockAbnormalPointsID path. Because the error
        // listener is the caller's, this class calls no doSubtractRequestNumber on failure; that
        // happens only if the caller's own listener does it.
        List<AParameter> parameter = new ArrayList<AParameter>();
        parameter.add(new AParameter("stockno", String.valueOf(stockno)));
        StockRequest req = RequestUtil.createRequest(
                activity, "/AbnormalStocks/StockAbnormalPointsID",
                parameter, Lisener, errorListener2);
        return executeRequest(activity, req);
    }

    /**
     * 查看异动点的统计结果（选择主力理由的结果）
     */
    public boolean ViewAbnormalReasonsSelectionResult(BaseActivity activity, int abnormalpointsid, final Response.Listener<JSONObject> Lisener) {
        List<AParameter> parameter = new ArrayList<AParameter>();
        // The int id goes out under the key "abnormalid" as decimal text; for example, 305 becomes
        // "305".
        parameter.add(new AParameter("abnormalid", String.valueOf(abnormalpointsid)));

        // errorListener(activity) binds to the private BaseActivity overload, because activity is
        // declared BaseActivity. A failed request therefore calls
        // activity.doSubtractRequestNumber().
        StockRequest req = RequestUtil.createRequest(
                activity, "/AbnormalStocks/ViewAbnormalReasonsSelectionResult",
                parameter, Lisener, errorListener(activity));

        return executeRequest(activity, req);
    }

    /**
     * 获取逻辑图接口
     *
     * @param activity     当前上下文
     * @param abnormalid   异动id
     * @param Lisener
     * @return
     */
    public boolean AbnormalStockslogicmap(BaseActivity activity, int abnormalid,
                                          final Response.Listener<JSONObject> Lisener) {
        List<AParameter> parameter = new ArrayList<AParameter>();
        // Only the abnormal-point id is sent. The listener receives the endpoint's JSON, and the
        // default BaseActivity error listener handles failures.
        parameter.add(new AParameter("abnormalid", String.valueOf(abnormalid)));

        StockRequest req = RequestUtil.createRequest(
                activity, "/AbnormalStocks/logicmap",
                parameter, Lisener, errorListener(activity));

        return executeRequest(activity, req);

    }

    /**
     * 获取股票最新的价格
     *
     * @param context
     * @param stockno
     * @param Lisener
     * @return
     */
    public boolean querynowprice(BaseActivity context, String stockno, final Response.Listener<JSONObject> Lisener) {
        // This overload and the Context overload below send identical fields to the same path.
        // They differ only in which errorListener overload the declared type of context selects at
        // compile time.
        List<AParameter> parameters = new ArrayList<>();
        parameters.add(new AParameter("stockno", stockno));

        StockRequest req = RequestUtil.createRequest(
                context, "/stock/querynowprice",
                parameters, Lisener, errorListener(context));
        return executeRequest(context, req);
    }

    /**
     * 获取股票最新的价格
     *
     * @param context
     * @param stockno
     * @param Lisener
     * @return
     */
    public boolean querynowprice(Context context, String stockno, final Response.Listener<JSONObject> Lisener) {
        List<AParameter> parameters = new ArrayList<>();
        parameters.add(new AParameter("stockno", stockno));

        // With context declared as Context, errorListener(context) binds to the protected
        // overload, whose listener ignores errors. A BaseActivity held in a Context-typed variable
        // reaches this method and so skips doSubtractRequestNumber on failure.
        StockRequest req = RequestUtil.createRequest(
                context, "/stock/querynowprice",
                parameters, Lisener, errorListener(context));
        return executeRequest(context, req);
    }

    /**
     * 查看异动点的逻辑理由的结果
     *
     * @param activity
     * @param abnormalid
     * @param reasonid
     * @param Lisener
     * @return
     */
    public boolean viewReasonsOfOneAbnormalPoint(BaseActivity activity, int abnormalid, int reasonid,
                                                 final Response.Listener<JSONObject> Lisener) {
        List<AParameter> parameter = new ArrayList<AParameter>();
        // Both ids go out as decimal text under "abnormalid" and "reasonid", identifying one
        // reason within one abnormal point.
        parameter.add(new AParameter("abnormalid", String.valueOf(abnormalid)));
        parameter.add(new AParameter("reasonid", String.valueOf(reasonid)));
        StockRequest req = RequestUtil.createRequest(
                activity, "/AbnormalStocks/ViewReasonsOfOneAbnormalPoint",
                parameter, Lisener, errorListener(activity));
        return executeRequest(activity, req);
    }

    /**
     * @param activity
     * @param mCommentid
     * @param comment
     * @param Lisener
     * @return
     */
    public boolean extendComment(BaseActivity activity, int mCommentid, String comment, String imgList,
                                 final Response.Listener<JSONObject> Lisener) {
        // Builds a comment of media type 0 with empty voice and voice length 0, so only the text
        // and imgList carry content. imgList is sent exactly as given.
        List<AParameter> parameters = new ArrayList<AParameter>();
        // mCommentid + "" yields its decimal text; for example, 12 becomes "12".
        parameters.add(new AParameter("commentid", mCommentid + ""));
        parameters.add(new AParameter("comment.mediatype", 0 + ""));
        parameters.add(new AParameter("comment.text", comment));
        parameters.add(new AParameter("comment.images", imgList));
        parameters.add(new AParameter("comment.voice", ""));
        parameters.add(new AParameter("comment.voicelength", 0 + ""));
        StockRequest req = RequestUtil.createRequest(
                activity, "/AbnormalStocks/ExtendComment",
                parameters, Lisener, errorListener(activity));

        return executeRequest(activity, req);
    }


    /**
     * Sends the same six comment fields as the shorter overload plus three more. The isquestion
     * argument goes out under the key "isanswer", so the server receives it by that name.
     */
    public boolean extendComment(BaseActivity activity, int mCommentid, String comment, String imgList,
                                 final Response.Listener<JSONObject> Lisener, int isquestion, int objecttype, int objectid) {
        List<AParameter> parameters = new ArrayList<AParameter>();
        parameters.add(new AParameter("commentid", mCommentid + ""));  //对股票选择理由的评论的id
        parameters.add(new AParameter("comment.mediatype", 0 + ""));
        parameters.add(new AParameter("comment.text", comment));
        parameters.add(new AParameter("comment.images", imgList));
        parameters.add(new AParameter("comment.voice", ""));
        parameters.add(new AParameter("comment.voicelength", 0 + ""));
        // Each int is turned into decimal text by concatenation with "", so 0 becomes "0" and -1
        // becomes "-1".
        parameters.add(new AParameter("isanswer", isquestion + ""));
        parameters.add(new AParameter("objecttype", objecttype + ""));
        parameters.add(new AParameter("objectid", objectid + ""));

        StockRequest req = RequestUtil.createRequest(
                activity, "/AbnormalStocks/ExtendComment",
                parameters, Lisener, errorListener(activity));

        return executeRequest(activity, req);
    }


    /**
     * 对一个股票进行评论
     *
     * @param Abnormalid   异动id
     * @param Stockno      股票代码
     * @param Reasonid     理由id
     * @param recommandpri
     * @param Lisener
     * @return
     */
    public boolean commentOneStock(BaseActivity activity,
                                   int Abnormalid, String Stockno, int Reasonid,
                                   String recommandpri, String comment, String imgList,
                                   final Response.Listener<JSONObject> Lisener) {
        List<AParameter> parameters = new ArrayList<>();
        // "onabnormalpoint" is fixed at "0" in both commentOneStock overloads, as are
        // comment.mediatype and comment.voicelength below. Only the arguments vary between calls.
        parameters.add(new AParameter("onabnormalpoint", "0"));
        parameters.add(new AParameter("abnormalid", Abnormalid + ""));
        parameters.add(new AParameter("stockno", Stockno));
        parameters.add(new AParameter("reasonid", Reasonid + ""));
        // recommandpri is passed as a String without parsing, so whatever text the caller formats
        // is what the server receives.
        parameters.add(new AParameter("recommandprice", recommandpri));

        parameters.add(new AParameter("comment.mediatype", "0"));
        parameters.add(new AParameter("comment.text", comment));
        parameters.add(new AParameter("comment.images", imgList));
        parameters.add(new AParameter("comment.voice", ""));
        parameters.add(new AParameter("comment.voicelength", "0"));

        StockRequest req = RequestUtil.createRequest(activity, "/AbnormalStocks/CommentOneStock",
                parameters, Lisener, errorListener(activity));
        return executeRequest(activity, req);
    }

    /**
     * 对一个股票进行评论
     *
     * @param Abnormalid   异动id
     * @param Stockno      股票代码
     * @param Reasonid     理由id
     * @param recommandpri
     * @param Lisener
     * @return
     */
    public boolean commentOneStock(BaseActivity activity,
                                   int Abnormalid, String Stockno, int Reasonid,
                                   String recommandpri, String comment, String imgList,
                                   final Response.Listener<JSONObject> Lisener, int objecttype, int objectid, int isquestion, String questionforuser) {

        List<AParameter> parameters = new ArrayList<>();
        parameters.add(new AParameter("onabnormalpoint", "0"));
        parameters.add(new AParameter("abnormalid", Abnormalid + ""));
        parameters.add(new AParameter("stockno", Stockno));
        // "" + Reasonid and String.valueOf both give decimal text, so 7 becomes "7" whichever form
        // is used.
        parameters.add(new AParameter("reasonid", "" + Reasonid));
        parameters.add(new AParameter("recommandprice", recommandpri));

        parameters.add(new AParameter("comment.mediatype", "0"));
        parameters.add(new AParameter("comment.text", comment));
        parameters.add(new AParameter("comment.images", imgList));
        parameters.add(new AParameter("comment.voice", ""));
        parameters.add(new AParameter("comment.voicelength", "0"));

        // These three ints extend the shorter overload's fields, tying the comment to an object by
        // type and id and marking whether it is a question.
        parameters.add(new AParameter("objecttype", String.valueOf(objecttype)));
        parameters.add(new AParameter("objectid", String.valueOf(objectid)));
        parameters.add(new AParameter("isquestion", String.valueOf(isquestion)));
        // TextUtils.isEmpty is true for both null and "", so either one is sent as "". Non-empty
        // text is sent unchanged. The questionforuser key is therefore present in every request
        // from this overload.
        if (!TextUtils.isEmpty(questionforuser)) {
            parameters.add(new AParameter("questionforuser", questionforuser));
        } else {
            parameters.add(new AParameter("questionforuser", ""));
        }

        StockRequest req = RequestUtil.createRequest(activity, "/AbnormalStocks/CommentOneStock",
                parameters, Lisener, errorListener(activity));
        return executeRequest(activity, req);
    }

    /**
     * 学习收藏
     *
     * @param activity
     * @param responseListener
     * @param errorHandler1
     * @return
     */
    public boolean postCollectstudy(Context activity,
                                    final Response.Listener<JSONObject> responseListener,
                                    final Response.ErrorListener errorHandler1,
                                    StringBuffer collectstype, StringBuffer collectsvalue, int type) {
        // A non-null caller listener wins. With null, errorListener(activity) binds to the Context
        // overload, because activity is declared Context, and the resulting listener does nothing
        // on failure. Every Context-typed Volley method below repeats this choice.
        final Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }

        List<AParameter> parameters = new ArrayList<>();

        // id is always "0". collectstype and collectsvalue must be non-null, since toString() is
        // called on them directly and a null would throw before anything is queued.
        parameters.add(new AParameter("id", "0"));
        parameters.add(new AParameter("collectstype", collectstype.toString()));
        parameters.add(new AParameter("collectsvalue", collectsvalue.toString()));
        // type is the caller's int as decimal text; this method applies no range check to it.
        parameters.add(new AParameter("type", String.valueOf(type)));

        StockRequest req = RequestUtil.createRequest(activity, "/abnormalstocks/collectstudy",
                parameters, responseListener, errorHttp);
        return executeRequest(activity, req);

    }


    /**
     * Likes one comment by its id. The error listener is the caller's, or, if that is null, the
     * no-op Context listener.
     */
    public boolean postGiveCommentALike(Context activity,
                                        int commentid,
                                        final Response.Listener<JSONObject> responseListener,
                                        final Response.ErrorListener errorHandler1) {
        final Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }
        List<AParameter> parameters = new ArrayList<>();

        parameters.add(new AParameter("commentid", String.valueOf(commentid)));

        StockRequest req = RequestUtil.createRequest(activity, "/AbnormalStocks/GiveCommentALike",
                parameters, responseListener, errorHttp);
        return executeRequest(activity, req);
    }

    /**
     * 问题赞赏（点赞）
     *
     * @param activity
     * @param type
     * @param praisetype
     * @param questionid
     * @param responseListener
     * @param errorHandler1
     * @return
     */
    public boolean postGiveCommentALike(Context activity,
                                        int type, int praisetype, int questionid,
                                        final Response.Listener<JSONObject> responseListener,
                                        final Response.ErrorListener errorHandler1) {
        final Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }
        List<AParameter> parameters = new ArrayList<>();

        // Despite sharing a name with the comment-like method, this overload posts type,
        // praisetype and questionid to questionpraise. These are the same path and fields that
        // postQuestionPraise sends over OkHttp, but with Volley listeners instead of a callback.
        parameters.add(new AParameter("type", String.valueOf(type)));
        parameters.add(new AParameter("praisetype", String.valueOf(praisetype)));
        parameters.add(new AParameter("questionid", String.valueOf(questionid)));

        StockRequest req = RequestUtil.createRequest(activity, "/AbnormalStocks/questionpraise",
                parameters, responseListener, errorHttp);
        return executeRequest(activity, req);
    }

    /**
     * 账户信息
     */
    public boolean postAccountinfo(Context activity,
                                   final Response.Listener<JSONObject> responseListener,
                                   final Response.ErrorListener errorHandler1) {
        final Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }
        // An empty list, not null, is passed. The endpoint receives no form fields from this
        // method, and the account data comes back through responseListener.
        List<AParameter> prams = new ArrayList<AParameter>();

        StockRequest req = RequestUtil.createRequest(
                activity, "/User/accountinfo",
                prams, responseListener, errorHttp);

        return executeRequest(activity, req);
    }


    /**
     * 积分明细
     */
    public boolean postAccountscore(Context activity, int pageindex,
                                    final Response.Listener<JSONObject> responseListener,
                                    final Response.ErrorListener errorHandler1) {
        final Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }

        List<AParameter> prams = new ArrayList<AParameter>();
        prams.add(new AParameter("pageindex", String.valueOf(pageindex)));
        // Page size is fixed at "15" while pageindex is sent as given. Pages are addressed only by
        // pageindex, with no bounds check here.
        prams.add(new AParameter("pagesize", "15"));

        StockRequest req = RequestUtil.createRequest(
                activity, "/User/accountscore",
                prams, responseListener, errorHttp);

        return executeRequest(activity, req);
    }

    /**
     * 我的动态
     */
    public boolean postCommunicaterecord(Context activity, int type, int pageindex,
                                         final Response.Listener<JSONObject> responseListener,
                                         final Response.ErrorListener errorHandler1) {
        final Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }

        List<AParameter> prams = new ArrayList<AParameter>();

        // type selects which records the server returns. Like postAccountscore, paging uses a
        // fixed size of 15, and the path is newcommunicaterecord.
        prams.add(new AParameter("type", String.valueOf(type)));
        prams.add(new AParameter("pageindex", String.valueOf(pageindex)));
        prams.add(new AParameter("pagesize", "15"));
        StockRequest req = RequestUtil.createRequest(
                activity, "/User/newcommunicaterecord",
                prams, responseListener, errorHttp);

        return executeRequest(activity, req);
    }

    /**
     * 获取股票的线索数量
     *
     * @param activity
     * @return
     */


    public boolean postStockClueCount(Context activity, String stockNo,
                                      final Response.Listener<JSONObject> responseListener,
                                      final Response.ErrorListener errorHandler1) {
        Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }

        List<AParameter> prams = new ArrayList<AParameter>();

        // stockNo is passed directly rather than through String.valueOf, so a null reaches the
        // AParameter constructor as null, not as "null".
        prams.add(new AParameter("stockno", stockNo));
        StockRequest req = RequestUtil.createRequest(
                activity, "/AbnormalStocks/stockcluecount",
                prams, responseListener, errorHttp);

        return executeRequest(activity, req);
    }

    /**
     * 抢占高位
     *
     * @param activity
     * @param flag
     * @param responseListener
     * @param errorHandler1
     * @return
     */
    public boolean postBuyTop(Context activity, int flag,
                              final Response.Listener<JSONObject> responseListener,
                              final Response.ErrorListener errorHandler1) {
        final Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }

        List<AParameter> prams = new ArrayList<AParameter>();

        // The int flag is sent under the key "type".
        prams.add(new AParameter("type", String.valueOf(flag)));

        StockRequest req = RequestUtil.createRequest(
                activity, "/AbnormalStocks/snatchtop",
                prams, responseListener, errorHttp);

        return executeRequest(activity, req);
    }

    /**
     * 问题赞赏
     *
     * @param activity
     * @param type
     * @param praisetype
     * @return
     */
    public boolean postQuestionPraise(Context activity, int type, int praisetype, int questionid, ApiResponseInterface callback) {
        // OkHttp version of the question-praise post. It is tagged with the activity's simple
        // class name, while executeRequest tags Volley requests with the full class name.
        if (Util.isNetType(activity) == 0) {
            return false;
        }
        List<AParameter> prams = new ArrayList<AParameter>();
        prams.add(new AParameter("type", String.valueOf(type)));
        prams.add(new AParameter("praisetype", String.valueOf(praisetype)));
        prams.add(new AParameter("questionid", String.valueOf(questionid)));
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/AbnormalStocks/questionpraise",
                activity.getClass().getSimpleName());
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }


    /**
     * 发布问题
     */
    public boolean postPublishqueStion(Context activity,
                                       String stockno,
                                       int communityId,
                                       int objectid,
                                       String questionforuser,
                                       String rewardpoints,
                                       String content,
                                       String img,
                                       String macAddress,
                                       final Response.Listener<JSONObject> responseListener,
                                       final Response.ErrorListener errorHandler1,
                                       final Response.FinishListener findFinish) {
        final Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }

        List<AParameter> prams = new ArrayList<AParameter>();

        prams.add(new AParameter("stockno", stockno));
        // communityId + "" and String.valueOf(objectid) both give decimal text. questionforuser
        // and rewardpoints are Strings sent as given, even when null.
        prams.add(new AParameter("communityId", communityId + ""));
        prams.add(new AParameter("objectid", String.valueOf(objectid)));
        prams.add(new AParameter("questionforuser", questionforuser));
        prams.add(new AParameter("rewardpoints", rewardpoints));
        prams.add(new AParameter("macaddress", macAddress));
        // The question body uses dotted keys, question.content and question.images.
        // postAnswerQuestion reuses these same keys for answers.
        prams.add(new AParameter("question.content", content));

        prams.add(new AParameter("question.images", img));
        StockRequest req;
        // A non-null findFinish selects the createRequest overload that also attaches a
        // FinishListener. With null, the five-argument overload is used, so no finish callback
        // exists for this request.
        if (findFinish != null) {
            req = RequestUtil.createRequest(
                    activity, "/AbnormalStocks/publishquestion",
                    prams, responseListener, errorHttp, findFinish);
        } else {
            req = RequestUtil.createRequest(
                    activity, "/AbnormalStocks/publishquestion",
                    prams, responseListener, errorHttp);
        }
        return executeRequest(activity, req);
    }

    /**
     * 回答问题
     *
     * @param activity
     * @return
     */

    public boolean postAnswerQuestion(Context activity, int id,
                                      String content,
                                      String img,
                                      String macAddress,
                                      final Response.Listener<JSONObject> responseListener,
                                      final Response.ErrorListener errorHandler1) {
        final Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }

        List<AParameter> prams = new ArrayList<AParameter>();

        // questionid names the question being answered. The answer text and images travel under
        // the same question.* keys as publishing, together with macAddress.
        prams.add(new AParameter("questionid", String.valueOf(id)));
        prams.add(new AParameter("macaddress", macAddress));
        prams.add(new AParameter("question.content", content));

        prams.add(new AParameter("question.images", img));

        StockRequest req = RequestUtil.createRequest(
                activity, "/AbnormalStocks/answerquestion",
                prams, responseListener, errorHttp);

        return executeRequest(activity, req);
    }

    /**
     * 查看回答问题
     *
     * @param activity
     * @param questionid
     * @param pageindex
     * @param pagesize
     * @param ordertype
     * @param responseListener
     * @param errorHandler1
     * @return
     */

    public boolean postViewstockanswer(Context activity, int questionid, int pageindex, int pagesize, int ordertype,
                                       final Response.Listener<JSONObject> responseListener,
                                       final Response.ErrorListener errorHandler1,
                                       final Response.FinishListener findFinish) {
        final Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }

        List<AParameter> prams = new ArrayList<AParameter>();

        // All four paging and ordering values are the caller's ints as decimal text. Unlike the
        // fixed "15" elsewhere, pagesize here comes from the argument.
        prams.add(new AParameter("questionid", String.valueOf(questionid)));
        prams.add(new AParameter("pageindex", String.valueOf(pageindex)));
        prams.add(new AParameter("pagesize", String.valueOf(pagesize)));
        prams.add(new AParameter("ordertype", String.valueOf(ordertype)));
        StockRequest req;
        // The same finish-listener branching as postPublishqueStion: only a non-null findFinish is
        // attached.
        if (findFinish != null) {

            req = RequestUtil.createRequest(
                    activity, "/AbnormalStocks/viewstockanswer",
                    prams, responseListener, errorHttp, findFinish);
        } else {
            req = RequestUtil.createRequest(
                    activity, "/AbnormalStocks/viewstockanswer",
                    prams, responseListener, errorHttp);
        }

        // This is the only method using the tagged executeRequest. The tag is the class name with
        // questionid appended, so FooActivity with id 88 gives FooActivity88 (full name). That is
        // a different tag from the plain class name used by the other Volley requests.
        return executeRequest(activity, questionid, req);
    }

    /**
     * 问题采纳
     *
     * @param activity
     * @param questionid
     * @param responseListener
     * @param errorHandler1
     * @return
     */
    public boolean postQuestionadopt(Context activity, int questionid,
                                     final Response.Listener<JSONObject> responseListener,
                                     final Response.ErrorListener errorHandler1,
                                     final Response.FinishListener findFinish) {
        final Response.ErrorListener errorHttp;
        if (errorHandler1 != null) {
            errorHttp = errorHandler1;
        } else {
            errorHttp = errorListener(activity);
        }

        List<AParameter> prams = new ArrayList<AParameter>();

        prams.add(new AParameter("questionid", String.valueOf(questionid)));
        StockRequest req;
        // A non-null findFinish selects the six-argument createRequest; a null one leaves the
        // request without a finish callback.
        if (findFinish != null) {

            req = RequestUtil.createRequest(
                    activity, "/AbnormalStocks/questionadopt",
                    prams, responseListener, errorHttp, findFinish);
        } else {
            req = RequestUtil.createRequest(
                    activity, "/AbnormalStocks/questionadopt",
                    prams, responseListener, errorHttp);
        }
        return executeRequest(activity, req);

    }

    /**
     * 股票精灵 猜你关注
     *
     * @param activity
     * @param questionid
     * @param pageindex
     * @param pagesize
     * @param callback
     * @return
     */
    public boolean postMaybeconcern(Context activity, int questionid, int pageindex, int pagesize,
                                    ApiResponseInterface callback) {
        // There is no connectivity check here. The request is built and queued whatever the
        // network state, and the method returns true in every case.
        List<AParameter> prams = new ArrayList<AParameter>();
        prams.add(new AParameter("questionid", String.valueOf(questionid)));
        prams.add(new AParameter("pageindex", String.valueOf(pageindex)));
        prams.add(new AParameter("pagesize", String.valueOf(pagesize)));
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/AbnormalStocks/maybeconcern", activity.getClass().getSimpleName());
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }


    public boolean postSetuserInfo(Context activity, String urlImg, String alias, ApiResponseInterface callback) {
        // Tags with getName(), the full class name, whereas the other activity-derived OkHttp tags
        // use getSimpleName(). Like postMaybeconcern, it skips the connectivity check and always
        // returns true.
        List<AParameter> prams = new ArrayList<AParameter>();
        prams.add(new AParameter("alias", alias));
        prams.add(new AParameter("userimg", urlImg));
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/user/setuserinfo", activity.getClass().getName());
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }

    /**
     * 扫描登陆
     *
     * @param activity
     * @param code
     * @param callback
     * @return
     */
    public boolean postScancodeLogin(Context activity, String code, ApiResponseInterface callback) {
        // Sends the scanned code string as given. It is queued without a connectivity check and
        // returns true in every case.
        List<AParameter> prams = new ArrayList<>();
        prams.add(new AParameter("code", code));
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/User/scancodelogin", activity.getClass().getSimpleName());
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }

    /**
     * 确认扫描登陆
     * ConfirmcoDelogin
     *
     * @param activity
     * @param callback
     * @return
     */
    public boolean postConfirmcoDelogin(Context activity,
                                        ApiResponseInterface callback) {
        // Passes null as the parameter list, unlike postAccountinfo, which passes an empty list.
        // It queues without a connectivity check and returns true in every case.
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, null, "/User/confirmcodelogin", activity.getClass().getSimpleName());
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }

    /**
     * 搜索股票
     * searchstock
     *
     * @param activity
     * @param stocknos
     * @param callback
     * @return
     */
    public boolean postSearchStock(Context activity, String stocknos, ApiResponseInterface callback) {
        if (Util.isNetType(activity) == 0) {
            return false;
        }
        List<AParameter> prams = new ArrayList<>();
        // stocknos is one String sent as given. Whatever separator joins several numbers is
        // decided by the caller.
        prams.add(new AParameter("stocknos", stocknos));
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/User/searchstock", activity.getClass().getSimpleName());
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }

    /**
     * 设置用户昵称
     * updatenickname
     *
     * @param activity
     * @param alias
     * @param tag
     * @param callback
     * @return
     */
    public boolean postSetuserNickname(Context activity, String alias, Object tag, ApiResponseInterface callback) {
        if (Util.isNetType(activity) == 0) {
            return false;
        }
        List<AParameter> prams = new ArrayList<AParameter>();
        prams.add(new AParameter("nickname", alias));
        // The tag is the caller's object rather than one derived from activity. A caller that
        // later cancels must use that same object as the tag.
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/user/updatenickname", tag);
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }

    /**
     * 今日发现
     * todayfound
     *
     * @param activity
     * @param pageindex
     * @param tag
     * @param callback
     * @return
     */
    public boolean postTodayFound(Context activity, int pageindex, int pagesize, Object tag, ApiResponseInterface callback) {
        if (Util.isNetType(activity) == 0) {
            return false;
        }
        List<AParameter> prams = new ArrayList<AParameter>();
        // Both paging values come from the caller, and the tag is the caller's object, as in
        // postSetuserNickname.
        prams.add(new AParameter("pageindex", String.valueOf(pageindex)));
        prams.add(new AParameter("pagesize", String.valueOf(pagesize)));
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/AbnormalStocks/todayfound", tag);
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }

    /**
     * 问题信息
     * viewquestioninfo
     *
     * @param activity
     * @param question
     * @param tag
     * @param callback
     * @return
     */
    public boolean postViewquestionInfo(Context activity, int question, Object tag, ApiResponseInterface callback) {
        if (Util.isNetType(activity) == 0) {
            return false;
        }
        List<AParameter> prams = new ArrayList<AParameter>();
        // The int argument goes out under the key "questionid".
        prams.add(new AParameter("questionid", String.valueOf(question)));
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/AbnormalStocks/viewquestioninfo", tag);
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }

    /**
     * userbehaviorrecord
     * 行为记录
     *
     * @param activity
     * @param type
     * @param stockno
     * @return
     */
    public boolean postUserbehaviorRecord(Context activity, int type, String stockno, long time, int isclose) {
        if (Util.isNetType(activity) == 0) {
            return false;
        }
        // A null or empty stockno becomes "", so the stockno field is always sent as text.
        if (TextUtils.isEmpty(stockno)) {
            stockno = "";
        }
        List<AParameter> prams = new ArrayList<AParameter>();
        prams.add(new AParameter("type", String.valueOf(type)));
        prams.add(new AParameter("stockno", stockno));
        // time is a long sent as decimal text under "remaintime"; for example, 1500 becomes
        // "1500". isclose is sent the same way.
        prams.add(new AParameter("remaintime", String.valueOf(time)));
        prams.add(new AParameter("isclose", String.valueOf(isclose)));

        // "437" + type is string concatenation, not arithmetic, so type 2 gives the tag "4372".
        // Each behavior type therefore gets its own tag.
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/User/userbehaviorrecord",
                "437" + type);
        // The null callback makes this send-and-forget: the caller learns only whether the request
        // was queued, never the server's reply.
        OkHttpRequestManager.addRequest(request, null);
        return true;
    }

    /**
     * 消息提醒
     */
    public boolean postReminderTypeInfos(Context activity, String abnormaltype, String stockoption, String keywords, int pageindex,
                                         ApiResponseInterface callback, Object tag) {
        if (Util.isNetType(activity) == 0) {
            return false;
        }
        List<AParameter> prams = new ArrayList<AParameter>();
        prams.add(new AParameter("abnormaltype", abnormaltype));//异动类型
        prams.add(new AParameter("stockoption", stockoption));
        // The keywords argument is sent under the key "stockno", not "keywords". abnormaltype and
        // stockoption are sent as given.
        prams.add(new AParameter("stockno", keywords));
        prams.add(new AParameter("pageindex", String.valueOf(pageindex)));
        // Page size is fixed at "15"; only pageindex moves through the list.
        prams.add(new AParameter("pagesize", "15"));
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/User/remindertypeinfos", tag);
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }

    /**
     * 投资学习列表
     *
     * @param activity
     * @param type
     * @param keywords
     * @param customerid
     * @param stockno
     * @param pageindex
     * @param callback
     * @param tag
     * @return
     */
    public boolean postStudylist(Context activity, String type, String keywords, String customerid, String stockno, int pageindex,
                                 ApiResponseInterface callback, Object tag) {
        if (Util.isNetType(activity) == 0) {
            return false;
        }
        List<AParameter> prams = new ArrayList<AParameter>();
        // Every String argument is sent unchanged, including null or empty values. Page size is
        // fixed at "15".
        prams.add(new AParameter("type", type));
        prams.add(new AParameter("keywords", keywords));
        prams.add(new AParameter("customerid", customerid));
        prams.add(new AParameter("stockno", stockno));
        prams.add(new AParameter("pageindex", String.valueOf(pageindex)));
        prams.add(new AParameter("pagesize", "15"));
        Request request = OkHttpRequestUtil.getOkHttpRequest(activity, prams, "/abnormalstocks/studylist", tag);
        OkHttpRequestManager.addRequest(request, callback);
        return true;
    }


    /**
     * 执行请求
     * 加tag
     */
    protected boolean executeRequest(Context activity, int id, com.android.volley.Request<?>... request) {
        // Connectivity is checked once, before the loop. With no network, none of the requests is
        // queued. When online, an empty varargs array queues nothing and still returns true.
        if (Util.isNetType(activity) == 0) {
            return false;
        }
        for (int i = 0; i < request.length; i++) {
            // Every request in one call shares the tag of the full class name plus id as text; for
            // example, a class named FooActivity and id 88 give a tag ending FooActivity88.
            RequestManager.addRequest(request[i], activity.getClass().getName() + id);
        }
        return true;
    }

    /**
     * 执行请求
     * 不加tag
     */
    protected boolean executeRequest(Context activity, com.android.volley.Request<?>... request) {
        // Same connectivity rule as the tagged overload: one check up front, and false means
        // nothing in the array was queued.
        if (Util.isNetType(activity) == 0) {
            return false;
        }
        for (int i = 0; i < request.length; i++) {
            // Each request is queued under the activity's full class name. That is the tag shared
            // by every Volley request sent through this overload from the same class.
            RequestManager.addRequest(request[i], activity.getClass().getName());
        }
        return true;
    }

    /**
     * Default listener chosen whenever the argument is statically a BaseActivity. On any Volley
     * error it calls doSubtractRequestNumber on that activity and does nothing else.
     */
    private Response.ErrorListener errorListener(final BaseActivity activity) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.doSubtractRequestNumber();
            }
        };
    }

    /**
     * Default listener for Context-typed callers. It ignores the error entirely, so a failed
     * request gives such a caller no failure signal from this class.
     */
    protected Response.ErrorListener errorListener(final Context activity) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }

    /**
     * 页面关闭请求取消
     *
     * @param mainClass
     */
    public void endRequest(Object mainClass) {
        // Each queue is asked about the tag before cancelAll runs on it, and the two checks are
        // independent, so one call may cancel Volley requests, OkHttp requests, both or neither.
        // Volley tags here are full class names, while many OkHttp tags are simple names or caller
        // objects, so one value need not match both queues.
        if (RequestManager.checkIsCanceledByTag(mainClass)) {
            RequestManager.cancelAll(mainClass);
        }
        if (OkHttpRequestManager.checkIsCanceledByTag(mainClass)) {
            OkHttpRequestManager.cancelAll(mainClass);
        }
    }

}
