/*
 * Shows a paged list of case entries under an auto-scrolling image banner, and one network request
 * fills both. loadDataFromNet posts the current pageindex, and dealJson parses the reply. It
 * replaces the list on page 1 and appends on later pages, swaps the banner URLs and dot
 * indicators, then advances pageindex. Pull-to-refresh, a RESULT_OK return from the detail screen,
 * and a return to the foreground after the stop timer has fired each reset pageindex to 1 and
 * reload. Stopping at the list bottom loads the next page while hasmore is positive. mList,
 * hasmore and the screen-derived banner size are shared by the activity and its two inner
 * adapters.
 */
package com.cyleza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.adapter.AutoAdapter;
import com.cyleza.entity.ExampleEntity;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.utils.Util;
import com.cyleza.utils.ViewHolderUtil;
import com.cyleza.widget.JumpingBeans;
import com.cyleza.widget.autoscroll.AutoScrollViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ExampleSpecialActivity
 *
 */
public class ExampleSpecialActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    /**
     * Given as the tag of every postStudylist call here, and passed to endRequest in onDestroy.
     */
    private static final String TAG = ExampleSpecialActivity.class.getSimpleName();
    /**
     * Its refreshing state also acts as the in-flight marker: onScrollStateChanged will not ask
     * for another page while the spinner shows.
     */
    private SwipeRefreshLayout pListView;
    private ListView mListView;
    private SpecialExampleAdapter mAdapter;

    /**
     * The same instance is handed to SpecialExampleAdapter, and dealJson clears and appends to it
     * in place rather than replacing it. getActualView compares its size with the row position to
     * find the last row.
     */
    private List<ExampleEntity> mList = new ArrayList<ExampleEntity>();
    private AutoScrollViewPager mViewPager;
    private ExampleSpecialViewPagerAdapter mPagerAdapter;
    /**
     * Used for every banner image: cached in memory and on disk, decoded as RGB_565 (two bytes per
     * pixel, no alpha), and the view is not cleared before loading.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .handler(new Handler())
            .build();
    /**
     * The page the next request asks for. It starts at 1, dealJson advances it after each
     * successful reply, and each refresh path sets it back to 1.
     */
    private int pageindex = 1;
    /**
     * Copied from each successful reply. A positive value lets a bottom scroll load another page,
     * and unless it equals 10 it also shows the loading-dots row on the last item.
     */
    private int hasmore = 0;
    private HttpManagerTan managerTan;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specialexample_layout_act);
        // Must run before initView, because initVpagerAdapter sizes the banner container from
        // sWidth and newHeight, which are still 0 before this call.
        getScreenParam();
        initView();
        loadDataFromNet();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancels the timer posted in onStop, so a stop shorter than five minutes never sets
        // isRef.
        handler.removeCallbacks(runnable2);
        if(isRef){
            isRef = false;
            pageindex = 1;
            loadDataFromNet();
        }
    }

    @Override
    protected void onStop() {
        // 5 * 60 * 1000 = 300000 ms; runnable2 only marks isRef, and the reload itself waits for
        // the next onStart.
        handler.postDelayed(runnable2,5 * 60 * 1000);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Passes the same TAG used for every postStudylist call, and drops any pending timer so it
        // cannot fire after destruction.
        managerTan.endRequest(TAG);
        handler.removeCallbacks(runnable2);
        super.onDestroy();
    }

    private void initView(){
        // managerTan is assigned here, so initView must run before loadDataFromNet, which calls
        // through it.
        managerTan = HttpManagerTan.getHttpManagerTan();
        pListView = (SwipeRefreshLayout) findViewById(R.id.example_special_refresh);
        pListView.setColorSchemeResources(R.color.orange_color);
        pListView.setProgressBackgroundColorSchemeResource(R.color.bg_color);
        pListView.setOnRefreshListener(this);
        // Builds the banner before the list, using the size that getScreenParam has already
        // computed.
        initVpagerAdapter();
        mListView = (ListView) findViewById(R.id.example_special_listView);
        mAdapter = new SpecialExampleAdapter(this,mList,R.layout.special_list_item);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Zero fading edge and a null divider with zero height leave the rows drawn back to back.
        mListView.setFadingEdgeLength(0);
        mListView.setDrawingCacheEnabled(false);
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setOnScrollListener(this);
        findViewById(R.id.view_more).setOnClickListener(this);
        // Assigned before the first request is sent, so the first reply that reaches
        // initPointContainer finds the container.
        pointContainer = (LinearLayout) findViewById(R.id.point_container);
    }
    private int sWidth;
    private int newHeight;
    /**
     * The banner height is 0.375 of the screen width, truncated by the int cast. For example, 1080
     * px gives 405 px and 720 px gives 270 px.
     */
    private void getScreenParam() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sWidth = dm.widthPixels;
        double x = 0.375;
        newHeight = (int) (x * sWidth);
    }

    /**
     * The container gets the computed size, and the adapter starts with an empty list, so getCount
     * is 0 until dealJson adds URLs. Pages advance every 3000 ms in a cycle, and a touch stops the
     * scrolling.
     */
    private void initVpagerAdapter() {
        LinearLayout vpContainer = (LinearLayout) findViewById(R.id.vp_container);
        vpContainer.getLayoutParams().width = sWidth;
        vpContainer.getLayoutParams().height = newHeight;
        mViewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
        mPagerAdapter = new ExampleSpecialViewPagerAdapter(this);
        mPagerAdapter.setnList(new ArrayList<String>());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setInterval(3000);
        mViewPager.setCurrentItem(0);
        mViewPager.setStopScrollWhenTouch(true);
        mViewPager.setCycle(true);
        mViewPager.setDirection(AutoScrollViewPager.RIGHT);
        mViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_NONE);
        mViewPager.addOnPageChangeListener(this);
    }

    //------------------------------------------page-------------------------------------------------
    private LinearLayout pointContainer;
    /**
     * Rebuilds one dot per banner image: the first is orange and the rest are th_color. The old
     * dots are removed first, so child i always matches page i, which setCheckedPoint relies on.
     */
    private void initPointContainer(int size){
        if(pointContainer.getChildCount() >= 0){
            pointContainer.removeAllViews();
        }
        for(int i=0;i<size;i++){
            TextView textView = new TextView(this);
            textView.setText("●");
            if(i == 0){
                textView.setTextColor(getResources().getColor(R.color.orange_color));
            }else{
                textView.setTextColor(getResources().getColor(R.color.th_color));
            }
            // Each dot gets 10 px of left padding, which spaces the dots apart.
            textView.setPadding(10,0,0,0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            pointContainer.addView(textView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int timeInterval = 3000;
        // Called on every return to the foreground, so the banner resumes with the same 3000 ms
        // step it was built with.
        mViewPager.startAutoScroll(timeInterval);
    }

    /**
     * Sends one list request for pageindex. The success callback stops the spinner and passes the
     * JSON to dealJson. The error callback only stops the spinner, so pageindex and the shown data
     * stay unchanged.
     */
    private void loadDataFromNet(){
        // Returns false when the request could not be sent. In that case the spinner is stopped and
        // a no-network toast is shown.
        boolean flag = managerTan.postStudylist(this,
                "2",
                "",
                "",
                "",
                pageindex,
                new ApiResponseInterface() {
                    @Override
                    public void onResponse(JSONObject json) {
                        if (pListView.isRefreshing()) {
                            pListView.setRefreshing(false);
                        }
                        try {
                            // A JSONException here, for example from a missing "hasmore" or
                            // "imgarr", is printed and ends dealJson early. That skips its notify
                            // calls and the pageindex increment.
                            dealJson(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Request request) {
                        if (pListView.isRefreshing()) {
                            pListView.setRefreshing(false);
                        }
                    }
                },
                TAG);
        if(flag){
            // For pull-to-refresh the spinner is already showing; for other loads it is switched
            // on here once the request is accepted.
            if(!pListView.isRefreshing()){
                pListView.setRefreshing(true);
            }
        }else{
            showCustomToast("当前网络不可用，请检查");
            if (pListView.isRefreshing()) {
                pListView.setRefreshing(false);
            }
        }
    }

    /**
     * Only a status ending in "001" updates anything. Trace: on page 1 with three rows, the old
     * list is cleared, three entries are appended, the banner URLs are swapped, both adapters are
     * notified, and pageindex becomes 2. The "002" and "003" endings only show a toast.
     */
    private void dealJson(JSONObject json) throws JSONException {
        if(json != null){
            String status = json.getString("status");
            if(!TextUtils.isEmpty(status)){
                // endsWith means only the last three characters decide which branch runs.
                if(status.endsWith("001")) {
                    hasmore = json.getInt("hasmore");
                    //转化数据
                    JSONArray array = json.getJSONArray("data");
                    // Clearing happens only when rows arrived, so a page-1 reply with an empty
                    // array keeps the previous rows on screen.
                    if(array != null && array.length() > 0){
                        if(pageindex == 1){
                            clearListData();
                        }
                        int length = array.length();
                        for(int i=0;i<length;i++){
                            // Each row is parsed in its own try block, so one row with a missing
                            // key is skipped while the others are still added.
                            try{
                            ExampleEntity entity = new ExampleEntity();
                            JSONObject object = array.getJSONObject(i);
                            entity.setId(object.getInt("id"));
                            entity.setTitle(object.getString("title"));
                            entity.setDesprition(object.getString("othertitle"));
                            entity.setUrl(object.getString("url"));
                            // hascollect is kept as heart and later passed to the detail screen.
                            entity.setHeart(object.getInt("hascollect"));
                            mList.add(entity);
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    //图片数据
                    JSONArray imgarr = json.getJSONArray("imgarr");
                    if(imgarr != null){
                        int length = imgarr.length();
                        // The old images are cleared only when new ones arrived, and the dots are
                        // rebuilt only then as well.
                        if(length > 0 && mPagerAdapter != null ){
                            if(mPagerAdapter.getnList().size() > 0){
                                mPagerAdapter.getnList().clear();
                            }
                        }
                        // URLs are stored in server order, and instantiateItem reads them by page
                        // position.
                        for(int i = 0;i < length;i++){
                            if(mPagerAdapter != null){
                                mPagerAdapter.getnList().add(imgarr.getString(i));
                            }
                        }
                        //更新图点
                        if(length > 0){
                            // The dots are rebuilt from the same length as the URL list, so the
                            // dot count matches the adapter's getCount.
                            initPointContainer(length);
                        }
                    }
                    mPagerAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                    // Advances only after a successful parse, so the next bottom scroll asks for
                    // the following page.
                    pageindex++;
                }else if(status.endsWith("002")){
                    showCustomToast("没有数据");
                }else if(status.endsWith("003")){
                    showCustomToast("网络请求错误");
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View convertView, int position,
                            long id) {
        // The entity is looked up by position and opened only when non-null.
        ExampleEntity entity = (ExampleEntity) mAdapter.getItem(position);
        if(entity != null){
            goToWebActivity(entity);
        }
    }

    /**
     * Recolours the dots by index up to the adapter's count. It relies on pointContainer holding
     * one TextView per page, which dealJson builds in the same pass that fills the URLs.
     */
    private void setCheckedPoint(int selectedItem){
        int size = 0;
        if(mPagerAdapter != null){
            size = mPagerAdapter.getCount();
        }
        for(int i=0;i<size;i++){
            if(i == selectedItem){
                ((TextView)pointContainer.getChildAt(i)).setTextColor(getResources().getColor(R.color.orange_color));
            }else{
                ((TextView)pointContainer.getChildAt(i)).setTextColor(getResources().getColor(R.color.th_color));
            }
        }
    }

    private void goToMoreActivity(){
        Intent intent = new Intent(this,ExampleMoreDeatilActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_more:
                goToMoreActivity();
                break;
        }
    }

    private void goToWebActivity(ExampleEntity entity){
        Intent intent = new Intent(this,ExampleCreamWebActivity.class);
        // The id is sent twice, as "id" and as "collectsvalue", with collectstype 0. Request code
        // 1289 is the one onActivityResult checks.
        intent.putExtra("title","经典案例");
        intent.putExtra("id",entity.getId());
        intent.putExtra("collectsvalue",entity.getId());
        intent.putExtra("collectstype",0);
        intent.putExtra("heart",entity.getHeart());
        intent.putExtra("url",entity.getUrl());
        startActivityForResult(intent, 1289);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK return reloads from page 1, so every row, including its hascollect value,
        // comes back fresh from the server.
        if (requestCode == 1289 && resultCode == RESULT_OK) {
            pageindex = 1;
            loadDataFromNet();
        }
    }





    /**
     * Serves the banner pages as ImageViews built from nList, which dealJson refills in place.
     */
    private class ExampleSpecialViewPagerAdapter extends PagerAdapter{
        public ExampleSpecialViewPagerAdapter(Context context){
            this.context = context;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so replaced URLs are
            // not left on old ImageViews.
            return POSITION_NONE;
        }

        private List<String> nList;
        private Context context;
        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so the pager shows no pages until URLs arrive.
            return nList != null && nList.size() > 0 ? nList.size():0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added and returned, and
            // isViewFromObject matches on that identity.
            container.removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = nList.get(position);
            final ImageView imageView = new ImageView(context);
            // A click on any banner image opens the same screen, whichever image was tapped.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ExampleSpecialActivity.this,CreamStudyActivity.class);
                    startActivity(intent);
                }
            });
            // An empty URL leaves the ImageView blank and starts no load.
            if(!TextUtils.isEmpty(url)){
                ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String url, View image, Bitmap bitmap) {
                        // 按屏幕宽度和计算出的高度缩放
                        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, sWidth, newHeight, true);
                        // The scaled copy is set directly on the view, so each image ends up
                        // exactly sWidth by newHeight.
                        imageView.setImageBitmap(newBitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }});
            }
            // FIT_XY stretches whatever bitmap is set to fill the page.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(true);
            container.addView(imageView);
            return imageView;
        }
        public List<String> getnList() {
            return nList;
        }

        public void setnList(List<String> nList) {
            this.nList = nList;
        }
    }

    /**
     * Binds title and description rows from the shared list and decides whether the last row shows
     * the animated loading text.
     */
    private class SpecialExampleAdapter extends AutoAdapter{

        public SpecialExampleAdapter(Context context, List<?> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void getActualView(int position, View v, ViewHolderUtil.ViewHolder vh) {
            ExampleEntity entity = null;
            if(getList() != null && getList().size() > 0){
                entity = (ExampleEntity) getList().get(position);
            }
            if(entity != null){
                vh.getTextView(R.id.title).setText(entity.getTitle());
                vh.getTextView(R.id.desprition).setText(entity.getDesprition());
            }
            // Only the row at mList.size() - 1 qualifies. Because rows are reused, the else branch
            // must hide the text on every other row.
            if(hasmore > 0 && hasmore != 10
                    && ((mList.size() - 1) == position)) {
                JumpingBeans.with(vh.getTextView(R.id.not_view_data))
                        .appendJumpingDots()
                        .build();
                vh.getTextView(R.id.not_view_data).setVisibility(View.VISIBLE);
            }else{
                vh.getTextView(R.id.not_view_data).setVisibility(View.GONE);
            }
            // The row background is applied only when none is set yet, so a reused row keeps the
            // one it already has.
            if(v.getBackground() == null) {
                Util.setButSelect(context, v);
            }
        }
    }


    //--------------------------------------其他回调---------------------------------------------
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dot highlight in step with the banner page, including auto-scroll steps.
        setCheckedPoint(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1, so dealJson clears the list when the reply has
        // rows.
        pageindex = 1;
        loadDataFromNet();
    }

    /**
     * Written by onScroll on each scroll and read when scrolling comes to rest.
     */
    private boolean isBottom;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only once scrolling has stopped at the bottom, hasmore is positive
        // and no request is showing the spinner.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && isBottom){
            if(hasmore > 0 && !pListView.isRefreshing()) {
                loadDataFromNet();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, first 7, visible 3 and total 10 give 10, which equals total. The last
        // child's bottom must also line up with the list's bottom, so a partly visible last row
        // does not count.
        int lastItem = firstVisibleItem+visibleItemCount;
        isBottom = false;
        if(lastItem == totalItemCount){
            View itemview = view.getChildAt(view.getChildCount() - 1);
            if (itemview != null && view.getBottom() == itemview.getBottom()) {
                isBottom = true;
            }
        }
    }

    //------------------------------------------------------------------------------------------
    // 页面停止超过五分钟后，回到前台时重新加载
    private boolean isRef = false;
    /**
     * Posted by onStop with a five-minute delay and removed by onStart and onDestroy. It only sets
     * the flag that onStart acts on.
     */
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            isRef = true;
        }
    };

    //清除数据
    private void clearListData(){
        // Empties mList in place, keeping the instance the list adapter was built with.
        if(mList != null && mList.size() > 0){
            mList.clear();
        }
    }
}
