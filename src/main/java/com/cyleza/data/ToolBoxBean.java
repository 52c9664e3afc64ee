/*
 * One bean serves four table kinds, so each row fills only the fields its kind uses. The rest stay
 * null, or 0 for shareholdernum. Every value except shareholdernum is text, so no parsing or
 * rounding happens here, and formatting is left to the code that fills and shows the row.
 */
package com.cyleza.data;

/**
 * 工具箱表格的一行（增减持/限售解禁/异常点提醒/异常点资讯），由 ToolFragment 按类型填充。
 */
public class ToolBoxBean {
	private String stockno;// 股票代码
	private String stockname;// 股票名称
	/**
	 * The only numeric field. An unset count reads as 0, the same as a real count of 0.
	 */
	private int shareholdernum;// 股东户数
	/**
	 * Kept as text, as are the ratio, share count and price, so values are shown as set.
	 */
	private String growth;// 增长率
	private String enddate;// 截止日期
	private String newsharel;// 解禁股数
	private String ratiotototal;// 占总股本比例
	private String startdate;// 解禁日期
	private String status;// 异常状态
	private String price;// 价格
	/**
	 * Can be set but has no getter in this class.
	 */
	private String rate;
	private String datestatus;// 日期
	/**
	 * Link for the row; kept as text with no check.
	 */
	private String url;
	private String datatype;// 资讯类型
	private String title;// 标题
	private String reportdate;// 公告日期
	/**
	 * Set per row by whoever fills the table, not derived here.
	 */
	private boolean tag;// 奇数行为 true，用于交替背景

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

	public int getShareholdernum() {
		return shareholdernum;
	}

	public void setShareholdernum(int shareholdernum) {
		this.shareholdernum = shareholdernum;
	}

	public String getGrowth() {
		return growth;
	}

	public void setGrowth(String growth) {
		this.growth = growth;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getNewsharel() {
		return newsharel;
	}

	public void setNewsharel(String newsharel) {
		this.newsharel = newsharel;
	}

	public String getRatiotototal() {
		return ratiotototal;
	}

	public void setRatiotototal(String ratiotototal) {
		this.ratiotototal = ratiotototal;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getDatestatus() {
		return datestatus;
	}

	public void setDatestatus(String datestatus) {
		this.datestatus = datestatus;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReportdate() {
		return reportdate;
	}

	public void setReportdate(String reportdate) {
		this.reportdate = reportdate;
	}

	/**
	 * Read when binding a row to pick its background.
	 */
	public boolean isTag() {
		return tag;
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}
}
