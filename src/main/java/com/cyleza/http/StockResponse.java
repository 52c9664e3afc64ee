/*
 * Base class for parsed server replies. paser reads the status field and sets isSucc, and
 * subclasses call it before reading their own fields.
 */
package com.cyleza.http;

import org.json.JSONException;
import org.json.JSONObject;

public class StockResponse {
	public static final String RESPONSE_OK="001";
	public static final String RESPONSE_NOLOGIN="006";
	public static final String RESPONSE_NOBIND="007";
	
	private boolean isSucc;
	private String error;
	private String status;
	private String statusMessage;
	
	public boolean isSucc() {
		return isSucc;
	}
	public void setSucc(boolean isSucc) {
		this.isSucc = isSucc;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * getString throws JSONException when status is absent; otherwise this always returns true.
	 */
	public boolean paser(JSONObject json) throws JSONException{
		status=json.getString("status");
		
		initStatus();
		
		return true;
	}
	
	private void initStatus() {
		// Success is a suffix match, so 001 counts as success, and so does any status ending in
		// 001, such as 1001.
		if(status.endsWith(RESPONSE_OK)){
			isSucc=true;
		}else{
			isSucc=false;
		}
	}
	
	/**
	 * Returns true without reading the input.
	 */
	public boolean parserXml(String strXml){
		return true;
	}
	public boolean parserResponseSourceString(String responseStr){
		return true;
	}
}
