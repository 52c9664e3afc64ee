/*
 * Carries one item: its type and value codes, title and content, stock code and name, a time
 * string, a comment count and one attached Comment, all through plain getters and setters with no
 * checks. It does not implement Serializable, so it cannot be written to an object stream as it
 * is.
 */
package com.cyleza.data;

import com.cyleza.data.analyse.Comment;

public class MyCollectionDataBean {
		private int collectstype;
		private int collectsvalue;
		private String title;
		private String content;
		private String stockno;
		private String stockname;
		private String datetime;
		/**
		 * Kept as a String rather than an int, so callers must parse it before doing arithmetic.
		 */
		private String commentcount;
		/**
		 * Holds a single Comment object, not a list.
		 */
		private Comment comments;
		public int getCollectstype() {
			return collectstype;
		}
		public int getCollectsvalue() {
			return collectsvalue;
		}
		public String getTitle() {
			return title;
		}
		public String getContent() {
			return content;
		}
		public String getStockno() {
			return stockno;
		}
		public String getStockname() {
			return stockname;
		}
		public String getDatetime() {
			return datetime;
		}
		public String getCommentcount() {
			return commentcount;
		}
		public Comment getComments() {
			return comments;
		}
		public void setCollectstype(int collectstype) {
			this.collectstype = collectstype;
		}
		public void setCollectsvalue(int collectsvalue) {
			this.collectsvalue = collectsvalue;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setStockno(String stockno) {
			this.stockno = stockno;
		}
		public void setStockname(String stockname) {
			this.stockname = stockname;
		}
		public void setDatetime(String datetime) {
			this.datetime = datetime;
		}
		public void setCommentcount(String commentcount) {
			this.commentcount = commentcount;
		}
		public void setComments(Comment comments) {
			this.comments = comments;
		}
		
		
}
