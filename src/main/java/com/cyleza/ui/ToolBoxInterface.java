/*
 * Read-only access to the tool box filters and its refresh flag.
 */
package com.cyleza.ui;

public interface ToolBoxInterface {
	String someTypes();
	
	String startDate();

	String lastDate();

	String stockNo();
	
	boolean isRefreshView();
}
