package com.cyleza.data;

/**
 * 本地收藏表的一行（xUtils DbUtils 实体）：id 为自增主键，newsid 为收藏的文章 id。
 */
public class MyCollectionBean {
	/**
	 * No setter; the class describes it as the auto-increment key.
	 */
	private int id;
	private int newsid;

	public void setNewsid(int newsid) {
		this.newsid = newsid;
	}
}
