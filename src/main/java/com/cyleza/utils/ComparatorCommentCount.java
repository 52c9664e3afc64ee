/*
 * Orders StockFriendBean items by comment count, ascending when type is 1 and descending
 * otherwise.
 */
package com.cyleza.utils;

import com.cyleza.data.StockFriendBean;

import java.util.Comparator;

public class ComparatorCommentCount implements Comparator<StockFriendBean> {

	
	private	int	type;
	
	public ComparatorCommentCount(int type) {
		super();
		this.type	= type;
	}

	@Override
	public int compare(StockFriendBean lhs, StockFriendBean rhs) {

		int	flag	= -1;
		double	numebr1	= lhs.getCommentcount();
		double	numebr2	= rhs.getCommentcount();
		
		if(numebr1==numebr2){
			return 0;
		}
		// Example: counts 3 and 5 give -1 with type 1 and 1 with any other type; equal counts
		// return 0.
		if(type==1){

			if(numebr1>numebr2){
				flag	= 1;
			}else{
				flag	= -1;
			}
			
		}else{
			
			if(numebr1>numebr2){
				flag	= -1;
			}else{
				flag	= 1;
			}
		}
		
		return flag;
	}

}
