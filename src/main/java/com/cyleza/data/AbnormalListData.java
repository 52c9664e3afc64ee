/*
 * Parses one page of a server response listing stock anomaly entries into typed fields plus a list
 * of Abnormal items. The constructor runs paser at once, which first lets StockResponse read the
 * common envelope. If isSucc then reports failure, paser stops and every field keeps its default.
 * Otherwise it reads the paging and category fields and builds one Abnormal per element of the
 * "abnormal" array.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbnormalListData extends StockResponse {
    private boolean hasmore;
    private int abnormalcate;
    private String abnormalcatename;
    private List<Abnormal> abnormals;

    /**
     * A JSONException from a missing or mistyped key is printed and swallowed, so the object may
     * keep only the fields read before the failing key.
     */
    public AbnormalListData(JSONObject object) {
        try {
            paser(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean paser(JSONObject object) throws JSONException {
        super.paser(object);
        // On failure nothing below runs, so getAbnormals stays null and the scalar fields stay
        // false, zero or null.
        if (!super.isSucc()) {
            return false;
        } else {
            // 是否有更多
            setHasmore(object.getBoolean("hasmore"));
            // 异动类型
            setAbnormalcate(object.getInt("abnormalcate"));
            setAbnormalcatename(object.getString("abnormalcatename"));

            JSONArray abnormals = object.getJSONArray("abnormal");
            // The list is created only when the array has elements; an empty array leaves
            // getAbnormals returning null rather than an empty list, so callers must check for
            // null.
            if (abnormals != null && abnormals.length() > 0) {
                setAbnormals(new ArrayList<Abnormal>());
                for (int i = 0; i < abnormals.length(); i++) {
                    // Abnormal is an inner class, so new Abnormal() here implicitly binds to this
                    // AbnormalListData instance.
                    Abnormal abnormal = new Abnormal();
                    JSONObject jsonObject = abnormals.getJSONObject(i);
                    abnormal.setAbnormaldate(jsonObject.getString("abnormaldate"));
                    abnormal.setAbnormalid(jsonObject.getInt("abnormalid"));
                    abnormal.setAbnormaltitle(jsonObject.getString("abnormaltitle"));

                    getAbnormals().add(abnormal);
                }
            }
        }

        // Returns true even when the array was empty; only a failed envelope yields false.
        return true;
    }

    public boolean isHasmore() {
        return hasmore;
    }

    public void setHasmore(boolean hasmore) {
        this.hasmore = hasmore;
    }

    public int getAbnormalcate() {
        return abnormalcate;
    }

    public void setAbnormalcate(int abnormalcate) {
        this.abnormalcate = abnormalcate;
    }

    public String getAbnormalcatename() {
        return abnormalcatename;
    }

    public void setAbnormalcatename(String abnormalcatename) {
        this.abnormalcatename = abnormalcatename;
    }

    public List<Abnormal> getAbnormals() {
        return abnormals;
    }

    public void setAbnormals(List<Abnormal> abnormals) {
        this.abnormals = abnormals;
    }

    /**
     * Non-static, so instances can only be created through an enclosing AbnormalListData, as paser
     * does.
     */
    public class Abnormal {
        private int abnormalid;
        private String abnormaltitle;
        private String abnormaldate;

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
    }
}
