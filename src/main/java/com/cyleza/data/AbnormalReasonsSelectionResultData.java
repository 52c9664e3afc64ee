/*
 * Parses the detail of one stock anomaly together with the candidate reasons offered for it.
 * Construction runs paser at once, and StockResponse handles the shared envelope first. Only if
 * isSucc holds are the scalar fields read in a fixed order and the "reasons" array turned into
 * Reasons items. Any JSONException is printed and swallowed by the constructor, so a bad key
 * leaves later fields at their defaults and gives the caller no signal.
 */
package com.cyleza.data;

import com.cyleza.http.StockResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异动原因选择结果
 */
public class AbnormalReasonsSelectionResultData extends StockResponse {
    private int abnormalid;
    private String abnormaltitle;
    // 异动时间
    private String abnormaldate;
    // 异动类型
    private int abnormalcate;
    private String abnormalcatename;
    // 是否热门
    private int ishot;
    // 股票代码
    private String stockno;
    // 股票名称
    private String stockname;
    // 幅度
    private double priceratio;

    // 是否已过期
    private int ispast;

    // 异动背景
    private String background;
    // 投资建议
    private String expect;

    // 原因内容
    private List<Reasons> reasons;

    /**
     * The constructor ignores the boolean paser returns, so a failed envelope yields an object
     * whose fields are all defaults and whose reasons list is null; callers should check isSucc
     * rather than trust zero values.
     */
    public AbnormalReasonsSelectionResultData(JSONObject object) {
        try {
            paser(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean paser(JSONObject object) throws JSONException {
        // The base parse must run first because the isSucc check on the next line depends on the
        // state it sets.
        super.paser(object);
        // Returning before any field is read means an unsuccessful response and a response holding
        // genuine zeros look alike except through the base class's success state.
        if (!super.isSucc()) {
            return false;
        } else {
            // 异动ID
            setAbnormalid(object.getInt("abnormalid"));
            // 标题
            setAbnormaltitle(object.getString("abnormaltitle"));
            // 异动时间
            setAbnormaldate(object.getString("abnormaldate"));
            // 异动类型
            setAbnormalcate(object.getInt("abnormalcate"));
            setAbnormalcatename(object.getString("abnormalcatename"));
            // 是否热门
            setIshot(object.getInt("ishot"));
            // 股票代码
            setStockno(object.getString("stockno"));
            // 股票名称
            setStockname(object.getString("stockname"));
            // 幅度
            setPriceratio(object.getDouble("priceratio"));

            // 是否已过期
            setIspast(object.getInt("ispast"));

            // 异动背景
            setBackground(object.getString("background"));
            // 投资建议
            setExpect(object.getString("expect"));

            // getJSONArray throws if "reasons" is absent, which aborts the parse after every
            // scalar field above has already been set.
            JSONArray items = object.getJSONArray("reasons");
            // An empty array leaves reasons null rather than an empty list, so getReasons needs a
            // null check.
            if (items != null && items.length() > 0) {
                setReasons(new ArrayList<Reasons>());
                // The holder variables are declared once outside the loop and reassigned for each
                // element; every iteration still creates a new Reasons, so no item is shared
                // between positions.
                JSONObject jsonObject = null;
                Reasons reason = null;
                for (int i = 0; i < items.length(); i++) {
                    jsonObject = items.getJSONObject(i);
                    reason = new Reasons();
                    reason.setReasonid(jsonObject.getInt("reasonid"));
                    reason.setReasontitle(jsonObject.getString("reasontitle"));
                    // stats is read with getDouble, so an integer in the JSON such as 40 is stored
                    // as 40.0.
                    reason.setStats(jsonObject.getDouble("stats"));
                    reason.setOperatestate(jsonObject.getInt("operatestate"));
                    reason.setHasdesc(jsonObject.getInt("reasons"));

                    getReasons().add(reason);
                }
            }
        }
        // Reaching this line means the envelope succeeded and every key read above was present,
        // since a missing key throws first.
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

    public String getAbnormalcatename() {
        return abnormalcatename;
    }

    public void setAbnormalcatename(String abnormalcatename) {
        this.abnormalcatename = abnormalcatename;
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

    public int getIspast() {
        return ispast;
    }

    public void setIspast(int ispast) {
        this.ispast = ispast;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getExpect() {
        return expect;
    }

    public void setExpect(String expect) {
        this.expect = expect;
    }

    public List<Reasons> getReasons() {
        return reasons;
    }

    public void setReasons(List<Reasons> reasons) {
        this.reasons = reasons;
    }

    /**
     * An inner, non-static class, so each Reasons keeps a reference to the enclosing result
     * object; instances are created inside paser.
     */
    public class Reasons {
        // 原因ID
        private int reasonid;
        // 原因
        private String reasontitle;
        // 占比
        private double stats;
        // 是否选中
        private int operatestate;
        // 是否有详细原因 1=有；0=没有
        private int hasdesc;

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

        public double getStats() {
            return stats;
        }

        public void setStats(double stats) {
            this.stats = stats;
        }

        public int getOperatestate() {
            return operatestate;
        }

        public void setOperatestate(int operatestate) {
            this.operatestate = operatestate;
        }

        public int getHasdesc() {
            return hasdesc;
        }

        public void setHasdesc(int hasdesc) {
            this.hasdesc = hasdesc;
        }
    }
}
