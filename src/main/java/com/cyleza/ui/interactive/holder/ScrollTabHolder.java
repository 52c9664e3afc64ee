/*
 * Contract for tabbed list pages to report scroll events and receive a scroll height adjustment.
 */
package com.cyleza.ui.interactive.holder;

import android.widget.AbsListView;

public interface ScrollTabHolder {

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
    
    public void adjustScroll(int scrollHeight);
    
    public void onScrollStateChanged(AbsListView view, int scrollState);

}
