/*
 * Builds a price chart from a successful response: the price range, an update flag, reasons and
 * the price points. Reasons that have a time go into one working list, and those without a time go
 * into a second list marked isTo. Each price point is then matched by its formatted date against
 * the timed reasons, and each match gets the next marker number on both the point and the reason.
 * Finally the timed reasons are sorted, and the reasons list becomes the untimed ones followed by
 * the sorted timed ones.
 */
package com.cyleza.data;

import android.text.TextUtils;

import com.cyleza.http.StockResponse;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//逻辑图集合数据
public class LogicMapData extends  StockResponse{
	private List<LogicMapReasons> reasons;			//起跳点集合
	private List<LogicLineData> logics;				//成交数据曲线点集合
	private float jaiGeMax;							//成交数据最高价格
	private float jaiGeMin;							//成交数据最低价格
	private  String isupdate;							//股票新逻辑是否更新
	/**
	 * Running count of date matches, used as the next marker number; paser does not reset it, so
	 * numbering continues if paser runs again on this object.
	 */
	private int flag =0; 							//标签数目
	public LogicMapData(JSONObject jsonObject){
		try {
			paser(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Returns true even when the base response is not a success, so callers must use isSucc to
	 * tell failure apart.
	 */
	public boolean paser(JSONObject json) throws JSONException {
		super.paser(json);
		if(!super.isSucc()){
			return true;
		}
		// Prices are narrowed from double to float, keeping about seven significant digits.
		jaiGeMax = new Double(json.getDouble("maxprice")).floatValue();	//最大的价格
		jaiGeMin = new Double(json.getDouble("minprice")).floatValue();	//最小的价格
		isupdate	= json.getString("isupdate");			//股票新逻辑是否更新
		List<LogicMapReasons> listTemp1 = new ArrayList<LogicMapReasons>();
		List<LogicMapReasons> listTemp2 = new ArrayList<LogicMapReasons>();
		JSONArray jsonReasons = json.getJSONArray("reasons");
		if(jsonReasons !=null && jsonReasons.length() >0){
			reasons = new ArrayList<LogicMapReasons>();
			for (int i = 0; i < jsonReasons.length(); i++) {
				LogicMapReasons r = new LogicMapReasons();
				JSONObject o = jsonReasons.getJSONObject(i);
				r.setReasonid(o.getInt("reasonid"));
				r.setTitle(o.getString("title"));
				if( o.getBoolean("hasupdate")){
					r.setHasupdate(1);
				}else{
					r.setHasupdate(0);
				}
				r.setIs007(o.getInt("is007"));
				r.setContent(o.getString("content"));		//内容
				r.setUrl(o.getString("url"));				//Url
				// A reason whose time is an empty string goes to the untimed list, keeps marker
				// number 0 and never takes part in date matching.
				if(!TextUtils.isEmpty(o.getString("time"))){
					r.setTime(TimeUtils.dealTime4MMdd(o.getString("time"))); //起跳点时间
					listTemp1.add(r);
				}else{
					r.setTo(true);
					listTemp2.add(r);	//没有时间做单独处理
				}
			}
		}
		
		JSONArray jsonData = json.getJSONArray("data");	//数据集合
		if(jsonData !=null && jsonData.length() >0){
			logics = new ArrayList<LogicLineData>();
			for (int i = 0; i <jsonData.length(); i++){
				LogicLineData datas = new LogicLineData();
				JSONObject o = jsonData.getJSONObject(i);	
				// Point dates pass through the same dealTime4MMdd formatter as reason times,
				// because isReason compares the two strings for exact equality.
				datas.setDate(TimeUtils.dealTime4MMdd(o.getString("datetime")));//时间 
				float price = new Double(o.getDouble("price")).floatValue();           //价格
				datas.setJiaGe(price);
				isReason(datas,listTemp1);
				logics.add(datas);
			}
			// Sorts by marker number, highest first; equal numbers keep their parsed order.
			Collections.sort(listTemp1, new ComparatorLogicType());
			// The reasons list is filled only inside this block, so when "data" is empty
			// getReasons returns an empty list even if reasons were parsed.
			if(reasons != null){
				reasons.addAll(listTemp2);
				reasons.addAll(listTemp1);
			}
			LogUtils.d("数据时间", "max:"+jaiGeMax+"....min:"+jaiGeMin+"...Size:"+logics.size());
		}
		
		return true;
	}
	
	/**
	 * Checks one point against every timed reason. If two reasons share the point's date, the
	 * point gets 1 then 2 (start 1, end 2). If points dated A, B and A all match one reason, that
	 * reason's type ends at 2, the last match.
	 */
	private void isReason(LogicLineData data,List<LogicMapReasons> listTemp1){
		if(listTemp1 != null){
			for (int i = 0; i < listTemp1.size(); i++) {
				if(data.getDate().equals(listTemp1.get(i).getTime())){
					flag++;
					listTemp1.get(i).setType(flag);
					data.setType(flag);
				}
			}
		}
	}
	public List<LogicMapReasons> getReasons() {
		return reasons;
	}
	public List<LogicLineData> getLogics() {
		return logics;
	}
	public float getJaiGeMax() {
		return jaiGeMax;
	}
	public float getJaiGeMin() {
		return jaiGeMin;
	}
	
	public String getIsupdate() {
		return isupdate;
	}
	private class ComparatorLogicType implements Comparator<LogicMapReasons> {

		/**
		 * Returns -1 when lhs has the larger number, so a reason numbered 3 sorts before one
		 * numbered 1.
		 */
		public int compare(LogicMapReasons lhs, LogicMapReasons rhs) {
			int numebr1 =lhs.getType();
			int numebr2 =rhs.getType();
			return numebr1>numebr2 ?-1:(numebr1==numebr2 ?0:1);
		}
	}
	 public class LogicMapReasons {
		private int reasonid;		//理由ID
		private String content;	//简单信息
		private String url;		//地址
		private String title;
		private int hasupdate;
		private int is007;
		private String time; //时间
		/**
		 * Marker number from date matching; it is 0 when no point shares this reason's time.
		 */
		private int type; //标志
		private  boolean isTo; //false 为正常，true 没有时间
		public LogicMapReasons(){}
		
		public boolean isTo() {
			return isTo;
		}
		public void setTo(boolean isTo) {
			this.isTo = isTo;
		}
		public int getReasonid() {
			return reasonid;
		}
		public String getContent() {
			return content;
		}
		public String getUrl() {
			return url;
		}
		public String getTitle() {
			return title;
		}
		public int getHasupdate() {
			return hasupdate;
		}
		public int getIs007() {
			return is007;
		}
		public String getTime() {
			return time;
		}
		public int getType() {
			return type;
		}
		public void setReasonid(int reasonid) {
			this.reasonid = reasonid;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setHasupdate(int hasupdate) {
			this.hasupdate = hasupdate;
		}
		public void setIs007(int is007) {
			this.is007 = is007;
		}
		public void setTime(String time) {
			this.time = time;
		}
		
		public void setType(int type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return "LogicMapReasons [reasonid=" + reasonid + ", content="
					+ content + ", url=" + url + ", title=" + title
					+ ", hasupdate=" + hasupdate + ", is007=" + is007
					+ ", time=" + time + ", type=" + type + "]";
		} 
		 
	}
	

}
