/*
 * Parses a JSON response into a status and description pair. The constructor calls paser, which
 * defers to the StockResponse base. Only when the base reports success does it create a new Reward
 * from two string keys; otherwise entity stays null.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardResponse extends StockResponse {
	
	private class Reward{
		private String status;
		private String description;
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		@Override
		public String toString() {
			return "RewardResponse [status=" + status + ", description="
					+ description + "]";
		}
	}
	public Reward entity;
	
	public RewardResponse(JSONObject json) {
		try {
			paser(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean paser(JSONObject json) throws JSONException {
		super.paser(json);
		if(!super.isSucc()){
			return false;
		}
		entity = new Reward();
		// getString throws JSONException on a missing key, and the constructor catches it. If
		// status was read but description was not, entity exists with description null.
		entity.setStatus(json.getString("status"));
		entity.setDescription(json.getString("description"));
		
		
		return true;
	}

	public Reward getEntity() {
		return entity;
	}

	public void setEntity(Reward entity) {
		this.entity = entity;
	}
	
	

}
