/*
 * Stores, looks up and deletes collected news ids in the xUtils database, using the newsid column
 * as the key.
 */
package com.cyleza.utils;

import android.content.Context;

import com.cyleza.data.MyCollectionBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class CollectionDbUtil {
	/**
	 * Static, so every instance shares one handle; each construction replaces it, and the methods
	 * need an instance to have been created first.
	 */
	static DbUtils db;
	
	public CollectionDbUtil(Context context) {
		db = DbUtils.create(context);
	}
	
	public void saveDB(List<MyCollectionBean> tempList) {

        db.configAllowTransaction(true);
        db.configDebug(true);
        // A failing save skips only that bean, so the rest of the list is still written.
        for(int i=0;i<tempList.size();i++){
        	try {
        			db.save(tempList.get(i));
            } catch (Exception e) {
                continue;
            } 
        }
        System.out.println("saveDBBB");
    }
	public void saveDB(int id) {

        db.configAllowTransaction(true);
        db.configDebug(true);
        
        try {
        	MyCollectionBean bean = new MyCollectionBean();
        	bean.setNewsid(id);
            db.save(bean);
        } catch (Exception e) {
        } 
        System.out.println("saveDeanid:"+id);
    }
	
	// 查找
			public int findById(int num) {
				try {
					System.out.println("num:"+num);
					MyCollectionBean found = db
							.findFirst(Selector
									.from(MyCollectionBean.class)
									.where("newsid", "=", num + ""));

					if (found == null) {
						System.out.println("找不到");
						return 0;
					} else {
						System.out.println("找到newsid=" + num);
						return 1;
					}

				} catch (DbException e) {
					e.printStackTrace();
				}
				return 1;
			}

			// 删除
			public void deleteById(int num) {
				try {
					// Removes every row whose newsid equals num, not just the first.
					db.delete(MyCollectionBean.class,
							WhereBuilder.b("newsid", "=", num + ""));
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
}
