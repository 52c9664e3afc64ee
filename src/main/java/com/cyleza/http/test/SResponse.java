/*
 * Parses the stock list reply. The base status check runs first, then each entry in stocks becomes
 * a StockEntity in datas.
 */
package com.cyleza.http.test;

import com.cyleza.http.StockResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SResponse extends StockResponse{
	private List<StockEntity> datas;
	
	public SResponse(JSONObject json){
		try{
			// A JSONException here is printed and swallowed, leaving datas null or holding only
			// the entries read before the failure.
			paser(json);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean paser(JSONObject json) throws JSONException {
			super.paser(json);
			// On a non-success status, datas stays null and false is returned.
			if(!super.isSucc()){
				return false;
			}
			datas=new ArrayList<StockEntity>();
			// getJSONArray throws if stocks is missing, and every element needs stockno, stockname
			// and caseno strings.
			JSONArray array=json.getJSONArray("stocks");
			if(array!=null){
				for(int i=0;i<array.length();i++){
					StockEntity entity=new StockEntity();
					JSONObject obj=array.getJSONObject(i);
					entity.setStockno(obj.getString("stockno"));
					entity.setStockname(obj.getString("stockname"));
					entity.setCaseno(obj.getString("caseno"));
					entity.setPinyin("pinyin");
					
					datas.add(entity);
				}
			}
				
		return true;
	}

	public List<StockEntity> getDatas() {
		return datas;
	}

	public void setDatas(List<StockEntity> datas) {
		this.datas = datas;
	}
}
