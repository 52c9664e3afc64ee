/*
 * Serves both as a parsed response and as one row of that response. paser, called on the outer
 * instance, builds a list of fresh HotStock rows from the stocks array and fills each row through
 * its setters. The rows never run paser themselves, so their own hotStocks stays null.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotStock extends StockResponse implements Serializable {
	private static final long serialVersionUID = -2172982702415343189L;

	private String stockno;
	private String stockname;
	private int abnormalid;
	private int operatestate;
	/**
	 * Set to a new list on each successful parse, so an empty stocks array yields an empty list
	 * rather than null. A failed parse leaves the previous list.
	 */
	private List<HotStock> hotStocks;

	private double priceratio;
	private int starrating;
	private double totalratio;
	/**
	 * paser does not read totalratio or casetime; they stay 0.0 and null unless a caller sets
	 * them.
	 */
	private String casetime;

	@Override
	public boolean paser(JSONObject data) throws JSONException {
		super.paser(data);
		if (isSucc()) {
			hotStocks = new ArrayList<HotStock>();
			JSONArray array = data.getJSONArray("stocks");
			if (null != array && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					HotStock stock = new HotStock();
					stock.setStockname(obj.getString("stockname"));
					stock.setStockno(obj.getString("stockno"));
					// abnormalid and operatestate come from the nested abnormalpoint object. For
					// example, {"abnormalpoint":{"abnormalid":3,"operatestate":1}} gives the row
					// abnormalid 3 and operatestate 1.
					JSONObject pointObj = obj.getJSONObject("abnormalpoint");
					stock.setAbnormalid(pointObj.getInt("abnormalid"));
					stock.setOperatestate(pointObj.getInt("operatestate"));
					stock.setPriceratio(obj.getDouble("priceratio"));
					stock.setStarrating(obj.getInt("starrating"));
					hotStocks.add(stock);
				}
			}
		} else {
			return false;
		}
		return true;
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

	public int getAbnormalid() {
		return abnormalid;
	}

	public void setAbnormalid(int abnormalid) {
		this.abnormalid = abnormalid;
	}

	public int getOperatestate() {
		return operatestate;
	}

	public void setOperatestate(int operatestate) {
		this.operatestate = operatestate;
	}

	public List<HotStock> getHotStocks() {
		return hotStocks;
	}

	public void setHotStocks(List<HotStock> hotStocks) {
		this.hotStocks = hotStocks;
	}

	public double getPriceratio() {
		return priceratio;
	}

	public void setPriceratio(double priceratio) {
		this.priceratio = priceratio;
	}

	public int getStarrating() {
		return starrating;
	}

	public void setStarrating(int starrating) {
		this.starrating = starrating;
	}

	public double getTotalratio() {
		return totalratio;
	}

	public void setTotalratio(double totalratio) {
		this.totalratio = totalratio;
	}

	public String getCasetime() {
		return casetime;
	}

	public void setCasetime(String casetime) {
		this.casetime = casetime;
	}
}
