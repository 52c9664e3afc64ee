/*
 * Backs a stock search suggestion list filled from a local database by prefix. getFilter returns
 * one reused MyCompleteFilter: performFiltering queries MySqliteOpenHelper off the UI thread.
 * publishResults then copies the matches into oriList, which is the constructor's list and drives
 * getCount and getView. Tapping a row passes the stock name to CreamReportSearchActivity.goSearch.
 * attendStock posts a follow request and, on success, marks the row attended in both the list and
 * the database.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.entity.StockInfo;
import com.cyleza.http.AParameter;
import com.cyleza.http.RequestManager;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.ui.CreamReportSearchActivity;
import com.cyleza.utils.Util;
import com.cyleza.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreamSearchArrayAdapter extends ArrayAdapter<StockInfo> implements Filterable {

    private Context mContext;
    private MyCompleteFilter filter;
    private LoadingDialog mLoadingDialog;

    /**
     * Holds the last query result; it is cleared and replaced at the start of each filtering pass.
     */
    private List<StockInfo> filterList = new ArrayList<StockInfo>();

    /**
     * This is the same list object passed to the constructor, so clearing and refilling it also
     * changes the caller's list.
     */
    private List<StockInfo> oriList = new ArrayList<StockInfo>();


    public CreamSearchArrayAdapter(Context context, int resource, List<StockInfo> objects) {
        super(context, resource, objects);
        oriList = objects;
        mContext = context;
    }

    @Override
    public int getCount() {
        // The count comes from oriList, so the published matches set the number of rows.
        return oriList.size();
    }

    @Override
    public StockInfo getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // A new row is inflated on every call; convertView is not reused.
        view = LayoutInflater.from(mContext).inflate(
                R.layout.cream_search_list_item, null);
        ((TextView) view.findViewById(R.id.stockname)).setText(oriList.get(position).getStockname());
        ((TextView) view.findViewById(R.id.stockno)).setText(oriList.get(position).getStockno());
        // The row's StockInfo is stored on the clickable view's tag, so the listener reads the
        // item the row was bound with.
        view.findViewById(R.id.search_item).setTag(oriList.get(position));
        view.findViewById(R.id.search_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a CreamReportSearchActivity or the cast throws. A null stock
                // name is passed as the text "null" because of the string concatenation.
                StockInfo stockinfo = (StockInfo)v.getTag();
                ((CreamReportSearchActivity)mContext).goSearch(stockinfo.getStockname() + "");
            }
        });
        return view;
    }

    /**
     * 关注网络请求
     */
    private void attendStock(final String stockNo, final int position) {
        // A network type of 0 means no network: a toast is shown and no request is sent.
        if (Util.isNetType(mContext) == 0) { // 当前网络不可用
            showCustomToast("当前网络不可用，请检查");
        } else {
            // 加载进度Dialog
            mLoadingDialog = new LoadingDialog(mContext);
            mLoadingDialog.show();

            List<AParameter> params = new ArrayList<AParameter>();
            params.add(new AParameter("stockno", stockNo));
            StockRequest req = RequestUtil.createRequest(mContext,
                    "/User/AddFaviouriteStock", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mLoadingDialog.dismiss();
                            try {
                                // Status is matched by its ending, checked as 004, then 003, then
                                // 001. Any other ending shows no toast, though the dialog has
                                // already been dismissed.
                                String status = response.getString("status");
                                Log.i("Customer", status);

                                if (status.endsWith("004")) {
                                    showCustomToast("操作失败");
                                } else if (status.endsWith("003")) {
                                    showCustomToast("系统内部异常");
                                } else if (status.endsWith("001")) {
                                    showCustomToast("添加关注成功");

                                    // 更新当前列表状态
                                    oriList.get(position).setIsattended(1);
                                    // Only a 001 status changes state: the row at the captured
                                    // position is marked attended, the list is redrawn, and the
                                    // stock's local record is updated to 1.
                                    notifyDataSetChanged();

                                    // 更新本地状态
                                    MySqliteOpenHelper.newInstance(mContext).updateStock(stockNo, 1);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The dialog is dismissed only when an error object is delivered.
                            if (error != null) {
                                mLoadingDialog.dismiss();
                                showCustomToast("亲，出错啦");
                            }
                        }
                    });
            RequestManager.addRequest(req, mContext);
        }
    }

    /**
     * Builds a short toast from the common_toast layout and centers it on screen.
     */
    protected void showCustomToast(String str) {
        View toastRoot = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
        ((TextView) toastRoot.findViewById(R.id.toast_text)).setText(str);
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * 模糊查询过滤器
     */
    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every caller shares one filter instance.
        if (filter == null) {
            filter = new MyCompleteFilter();
        }
        return filter;
    }

    private void clearFilterData() {
        if (filterList.size() > 0) {
            filterList.clear();
        }
    }

    private void clearOriData() {
        if (oriList != null && oriList.size() > 0) {
            oriList.clear();
        }
    }


    /**
     * 自动补全过滤器类
     *
     */
    class MyCompleteFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults filterResult = new FilterResults();
            // 清除掉上一次保存的数据
            clearFilterData();
            // An empty prefix skips the query and returns the just-cleared list, giving zero
            // matches.
            String prefixString = prefix.toString();
            if(!TextUtils.isEmpty(prefixString)){
                filterList = MySqliteOpenHelper
                        .newInstance(mContext).queryAllStockInfo(prefixString);
            }
            filterResult.values = filterList;
            filterResult.count = filterList.size();
            return filterResult;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // results.values为查询到的对象列表，修改数据源
            final List<StockInfo> result = (List<StockInfo>) results.values;
            // Runs on the UI thread. Matches replace oriList's contents item by item, and no match
            // empties it, so the list shows only the latest results.
            if (result != null && result.size() > 0) {
                clearOriData();
                for (StockInfo item : result) {
                    oriList.add(item);
                }
                notifyDataSetChanged();// 更新适配器
            } else {
                clearOriData();
                notifyDataSetChanged();
            }
        }
    }
}
