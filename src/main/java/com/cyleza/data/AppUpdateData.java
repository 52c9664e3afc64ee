/*
 * Parses an app update check response into version, download and description strings plus an
 * integer flag. The constructor calls paser, which defers to StockResponse for the envelope and,
 * only when isSucc holds, reads seven keys in a fixed order. The first missing key throws, the
 * constructor prints the exception, and the remaining fields stay null or zero. toString dumps
 * every field for logging.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateData extends StockResponse {
    private String status;
    private String softVersion;
    private String softVersionName;
    private String softDesc;
    private String softDownloadUrl;
    private int flag;
    private String description;

    public AppUpdateData(JSONObject object) {
        try {
            paser(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean paser(JSONObject object) throws JSONException {
        // The base parse runs first so that isSucc reflects this response before any field below
        // is read.
        super.paser(object);
        if (!super.isSucc()) {
            return false;
        } else {
            setStatus(object.getString("status"));
            setSoftVersion(object.getString("softVersion"));
            setSoftVersionName(object.getString("softVersionName"));
            setSoftDesc(object.getString("softDesc"));
            setSoftDownloadUrl(object.getString("softDownloadUrl"));
            // flag is the only numeric field; getInt fails when the value cannot be coerced to an
            // int, for example "yes".
            setFlag(object.getInt("flag"));
            setDescription(object.getString("description"));
        }
        return true;
    }

    /**
     * Overrides the inherited accessor, so getStatus on this object, even through a StockResponse
     * reference, returns the field set from "status" here rather than any value the base class
     * stored.
     */
    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getSoftVersionName() {
        return softVersionName;
    }

    public void setSoftVersionName(String softVersionName) {
        this.softVersionName = softVersionName;
    }

    public String getSoftDesc() {
        return softDesc;
    }

    public void setSoftDesc(String softDesc) {
        this.softDesc = softDesc;
    }

    public String getSoftDownloadUrl() {
        return softDownloadUrl;
    }

    public void setSoftDownloadUrl(String softDownloadUrl) {
        this.softDownloadUrl = softDownloadUrl;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "AppUpdateData [status=" + status + ", softVersion=" + softVersion + ", softVersionName="
                + softVersionName + ", softDesc=" + softDesc + ", softDownloadUrl=" + softDownloadUrl + ", flag="
                + flag + ", description=" + description + "]";
    }

}
