/*
 * Parses one JSON response into an abnormal-movement record and its reasons. The constructor
 * passes the object to paser. paser first lets the StockResponse base parse it and returns false
 * unless the base reports success; otherwise it copies eight top-level fields and turns each
 * element of the reasons array into a Reason. The constructor catches any JSONException and only
 * prints it, so the object keeps the fields set before the failing key.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异动信息及其原因列表的数据
 */
public class QuestionListData extends StockResponse {
	private int abnormalcate; // 异动类型
	private String abnormaldate; // 异动日期
	private int abnormalid; // 异动id
	private String abnormaltitle; // 异动标题
	private int ishot; // 是否是热点
	private String stockname; // 股票名称
	private String stockno; // 股票编号
	private double priceratio; // 收盘涨幅
	private List<Reason> reasons; // 异动的原因列表

	/**
	 * 异动的原因实体类
	 * 
	 */
	public class Reason {
		/**
		 * These fields are package-private, so code in com.cyleza.data can set them directly
		 * without the setters.
		 */
		int reasonid; // 原因id
		String reasontitle; // 原因标题
		String reasondesc; // 原因详情

		public int getReasonid() {
			return reasonid;
		}

		public void setReasonid(int reasonid) {
			this.reasonid = reasonid;
		}

		public String getReasontitle() {
			return reasontitle;
		}

		public void setReasontitle(String reasontitle) {
			this.reasontitle = reasontitle;
		}

		public String getReasondesc() {
			return reasondesc;
		}

		public void setReasondesc(String reasondesc) {
			this.reasondesc = reasondesc;
		}

	}

	public QuestionListData(JSONObject json) {
		try {
			paser(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean paser(JSONObject json) throws JSONException {
		super.paser(json);
		if (!super.isSucc()) {
			return false;
		}
		// Each getter throws JSONException if its key is missing or has the wrong type, which ends
		// the parse. Fields set earlier in this order keep their values when that happens.
		setAbnormalcate(json.getInt("abnormalcate"));
		setAbnormaldate(json.getString("abnormaldate"));
		setAbnormalid(json.getInt("abnormalid"));
		setAbnormaltitle(json.getString("abnormaltitle"));
		setIshot(json.getInt("ishot"));
		setStockname(json.getString("stockname"));
		setStockno(json.getString("stockno"));
		setPriceratio(json.getDouble("priceratio"));
		JSONArray jsonArray = json.getJSONArray("reasons");
		// An empty array leaves reasons null rather than an empty list, so callers must check for
		// null before iterating.
		if (jsonArray != null && jsonArray.length() > 0) {
			reasons = new ArrayList<Reason>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Reason is a non-static inner class, so new Reason() here binds it to this
				// QuestionListData. Code outside the class needs an instance, as in data.new
				// Reason().
				Reason bean = new Reason();
				JSONObject obj = jsonArray.getJSONObject(i);

				bean.setReasondesc(obj.getString("reasondesc"));
				bean.setReasonid(obj.getInt("reasonid"));
				bean.setReasontitle(obj.getString("reasontitle"));
				reasons.add(bean);
			}

		}

		return true;
	}

	public int getAbnormalid() {
		return abnormalid;
	}

	public void setAbnormalid(int abnormalid) {
		this.abnormalid = abnormalid;
	}

	public String getAbnormaltitle() {
		return abnormaltitle;
	}

	public void setAbnormaltitle(String abnormaltitle) {
		this.abnormaltitle = abnormaltitle;
	}

	public String getAbnormaldate() {
		return abnormaldate;
	}

	public void setAbnormaldate(String abnormaldate) {
		this.abnormaldate = abnormaldate;
	}

	public int getAbnormalcate() {
		return abnormalcate;
	}

	public void setAbnormalcate(int abnormalcate) {
		this.abnormalcate = abnormalcate;
	}

	public int getIshot() {
		return ishot;
	}

	public void setIshot(int ishot) {
		this.ishot = ishot;
	}

	public String getStockno() {
		return stockno;
	}

	public void setStockno(String stockno) {
		this.stockno = stockno;
	}

	public String getStockname() {
		return stockname;
	}

	public void setStockname(String stockname) {
		this.stockname = stockname;
	}

	public double getPriceratio() {
		return priceratio;
	}

	public void setPriceratio(double priceratio) {
		this.priceratio = priceratio;
	}

	public List<Reason> getReasons() {
		return reasons;
	}

	public void setReasons(List<Reason> reasons) {
		this.reasons = reasons;
	}

}
