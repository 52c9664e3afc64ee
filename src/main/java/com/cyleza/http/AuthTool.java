/*
 * Produces a Base64 HMAC-SHA1 signature for a request from its URL, parameters and HTTP method.
 * getSignature first sorts the parameters into AParameter's natural order, then the base string is
 * the encoded URL, "&", the encoded "name=value" pairs joined by "&", "&" and the upper-cased
 * method, with the whole string lower-cased. The key is the encoded consumer secret, "&", and the
 * encoded token secret or nothing. If the Mac cannot be created or initialised the result is null.
 */
package com.cyleza.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthTool {
    private static final String TAG = "AuthTool";
    private static  String signatureMethod = "HmacSHA1";
    
    public static String getSignature(String url, String httpmethod,String consumerSecret,String tokenSecret,List<AParameter> parameters ){
    	// Sorting changes the caller's list in place.
    	Collections.sort(parameters);	
        return generateSignature(url,httpmethod, 
        		consumerSecret,tokenSecret,parameters);		
    }
    
    private static String generateSignature(String strUrlWithParameter,String httpmethod,String consumerSecret,String tokenSecret,List<AParameter> parameters) {
    	String baseSource = generateSignatureBaseSource(strUrlWithParameter,httpmethod, parameters);	
    	if(LogConfig.isDebug()){
			Log.i(TAG, "签名串 ="+baseSource);
		}
    	return generateSignature(baseSource,consumerSecret,tokenSecret);
    }
    
    private static String generateSignatureBaseSource(String strUrlWithParameter,String httpmethod,List<AParameter> parameters) {
    	// Lower-casing comes after encoding, so percent escapes and the method end lower-case too,
    	// e.g. "GET" becomes "get".
    	return (encodeURL(strUrlWithParameter) + "&" + encodeURL(encodeParameters(parameters))+ "&"+httpmethod.toUpperCase()).toLowerCase();
    }
    
    private static String generateSignature(String baseSource,String consumerSecret,String tokenSecret) {
    	try {
            Mac mac = Mac.getInstance(signatureMethod);
            // A null token secret gives a key that ends in "&".
            String signingKey= encodeURL(consumerSecret)+ '&'+(tokenSecret == null ? "" : encodeURL(tokenSecret));
            SecretKeySpec spec = new SecretKeySpec(signingKey.getBytes(), signatureMethod);
            mac.init(spec);
            byte[] bytes = mac.doFinal(baseSource.getBytes());
            return new String(Base64Encoder.encode(bytes));
    	} catch (NoSuchAlgorithmException e) {
    		Log.e(TAG,e.toString());
    	} catch (InvalidKeyException e) {
    		Log.e(TAG,e.toString());
        }
    	return null;
    }
    
    @SuppressWarnings("unused")
	private static String getNormalizedURL(URL urlWithParameter) {
        StringBuilder sb = new StringBuilder();
        String protocol = urlWithParameter.getProtocol();
        int port = urlWithParameter.getPort();
        sb.append(protocol);
        sb.append("://");
        sb.append(urlWithParameter.getHost());
        if ((protocol.equals("http") || protocol.equals("https")) && port != -1) { 
            sb.append(":");
            sb.append(port);
        }
        sb.append(urlWithParameter.getPath());
        return sb.toString();
    }
    
    private static String encodeParameters(List<AParameter> parameters) {
    	StringBuilder result = new StringBuilder();
		for (AParameter oAuthParameter : parameters) {
			if (result.length() != 0) {
				result.append("&");
			}
			result.append(oAuthParameter.getName());
			result.append("=");
			// Values are not encoded one by one; newlines are dropped and the whole joined string
			// is encoded once by encodeURL.
			String value = oAuthParameter.getValue().replaceAll("\n", "");
			result.append(value);
		}
    	return result.toString();
    }
    
    private static String encodeURL(String value){
    	String encoded = "";
        try {
        	if(value == null){
        		// null encodes to an empty string instead of throwing.
        		encoded = "";
        	}else{
        		encoded = URLEncoder.encode(value.replace("%40","@"), "UTF-8");
                // These replacements turn URLEncoder's form encoding into percent style: "a b*~"
                // is first "a+b*%7E", then "a%20b%2A~".
                encoded = encoded.replace("+", "%20");			
                encoded = encoded.replace("*", "%2A");
                encoded = encoded.replace("%7E", "~");
                encoded = encoded.replace("#", "%23");
        	}    	
        }catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
        return encoded;
    }
}
