/*
 * Shows one stock on four pages (调研, 动态, 线索, 股友) under a SlidingTabLayout. The header shows price,
 * market value and ten-day rise, fetched through HttpManagerTan. Which header buttons are visible
 * depends on the selected page. Time spent on pages 0–2 is measured from startDate, which is reset
 * on onStart and on each page change. That time is posted as a UserBehaviorRecord on EventBus when
 * it exceeds two seconds, either on page change or onStop. The title button adds the stock to
 * favourites through "/User/AddFaviouriteStock" and marks it in the local database. The activity
 * registers with EventBus in onCreate, unregisters in onDestroy, and finishes when a
 * CloseLogicType event arrives.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.JsonCache;
import com.cyleza.R;
import com.cyleza.data.UserBehaviorRecord;
import com.cyleza.entity.MySqliteOpenHelper;
import com.cyleza.eventtype.CloseLogicType;
import com.cyleza.fragment.ClewFragment;
import com.cyleza.fragment.DiaoYanFragment;
import com.cyleza.fragment.GuYouFragment;
import com.cyleza.fragment.LogicMapFragment;
import com.cyleza.http.AParameter;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.http.RequestUtil;
import com.cyleza.http.StockRequest;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.SlidingTabLayout;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EveryDayFragmentActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    
    /** 声明ViewPager. */
    private ViewPager mVpager;
    
    /** 适配器. */
    private EveryDayAdapter mAdapter;
    
    /** 存放Fragment. */
    private List<Fragment> fragments;
    
    /** 股票ID. */
    private String stockno;
    
    /** 股票名字. */
    private String stockname;
    
    /** 价格. */
    private TextView priceView;
    
    /** 市值. */
    private TextView valueView;
    
    /** 涨幅. */
    private TextView profitView;
    
    /** 容器. */
    private View container;
    
    /** The tab sliding. */
    private SlidingTabLayout tabSliding;
    
    /** The start date. */
    private long startDate;
    
    /** The time spent on the current tab, in milliseconds. */
    private long remainTime;
    /**
     * Tab titles, parallel by index to fragments; read by EveryDayAdapter.getPageTitle.
     */
    private List<String> fragmantsTitle;
    private View facilityIco;
    /**
     * Toolbox button that opens ToolBoxActivity for this stock.
     */
    private View facilityView;
    /**
     * Read from the intent (0 if absent) and passed to every page.
     */
    private int abnormalid;
    /**
     * Page now shown; the starting value comes from the "currentindex" extra (default 0);
     * onPageSelected updates it only after the time of the page being left is posted.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedBundlestate)
    {
        super.onCreate(savedBundlestate);
        setContentView(R.layout.everyday_layout_act);
        // Intent data is needed by the title and the fragments, and the fragment list must exist
        // before initView builds the adapter.
        getDataFromIntent();
        initTitle();
        initFragments();
        initView();
        EventBus.getDefault().register(this);
    }
    
    @Override
    protected void onStart()
    {
        // Restarts the clock whenever the screen becomes visible, so time spent in the background
        // is not counted for the current page.
        startDate = System.currentTimeMillis();
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        setArticleviewTime(currentIndex);
        super.onStop();
    }
    
    private void getDataFromIntent()
    {
        // Assumes the intent has extras; the stock number is also copied into
        // mBehaviorRecordStockNo, which postArticleviewTime sends.
        stockno = getIntent().getExtras().getString("stockno");
        stockname = getIntent().getExtras().getString("stockname");
        abnormalid = getIntent().getExtras().getInt("abnormalid");
        currentIndex = getIntent().getExtras().getInt("currentindex", 0);
        mBehaviorRecordStockNo = stockno;
    }
    
    private void initFragments()
    {
        fragments = new ArrayList<Fragment>();
        fragmantsTitle = new ArrayList<String>();
        // Page order fixes the indices used by onPageSelected, setArticleviewTime and setShowUp: 0
        // DiaoYanFragment, 1 LogicMapFragment, 2 ClewFragment, 3 GuYouFragment.
        DiaoYanFragment fragmentD = new DiaoYanFragment();
        Bundle bundleD = new Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("stockno", stockno);
        bundle.putString("stockname", stockname);
        bundle.putInt("abnormalid", abnormalid);
        fragmentD.setArguments(bundle);
        fragments.add(fragmentD);
        fragmantsTitle.add("调研");
        
        LogicMapFragment fragmentA = new LogicMapFragment();
        Bundle bundleA = new Bundle();
        bundleA.putString("stockno", stockno);
        bundleA.putString("stockname", stockname);
        bundleA.putInt("abnormalid", abnormalid);
        fragmentA.setArguments(bundleA);
        fragments.add(fragmentA);
        fragmantsTitle.add("动态");
        
        ClewFragment fragmentB = new ClewFragment();
        Bundle bundleB = new Bundle();
        bundleB.putString("stockno", stockno);
        bundleB.putString("stockname", stockname);
        bundleB.putInt("abnormalid", abnormalid);
        fragmentB.setArguments(bundleB);
        fragments.add(fragmentB);
        fragmantsTitle.add("线索");
        
        GuYouFragment fragmentC = new GuYouFragment();
        bundle.putString("stockno", stockno);
        bundle.putString("stockname", stockname);
        bundle.putInt("abnormalid", abnormalid);
        fragmentC.setArguments(bundle);
        fragments.add(fragmentC);
        fragmantsTitle.add("股友");
        
    }
    
    private void initTitle()
    {
        ((TextView) findViewById(R.id.stockname)).setText(stockname + " ＋");
        ((TextView) findViewById(R.id.stockno)).setText(stockno);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.right_image).setOnClickListener(this);
        findViewById(R.id.but_title_center).setOnClickListener(this);
        container = findViewById(R.id.horizontal_container);
        priceView = (TextView) findViewById(R.id.price); // 价格
        valueView = (TextView) findViewById(R.id.market_value);// 市值
        profitView = (TextView) findViewById(R.id.profit); // 涨幅
        findViewById(R.id.right_image).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.rightImage)).setImageResource(R.drawable.answer_icon);
        
        facilityView = findViewById(R.id.right_tow_facility_image);
        facilityIco = findViewById(R.id.right_tow_facility_mage);
        facilityView.setOnClickListener(this);
        
    }
    
    private void initView()
    {
        JsonCache.getStockCache().createdCache();
        mVpager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new EveryDayAdapter(getSupportFragmentManager(), fragments);
        mVpager.setAdapter(mAdapter);
        mVpager.setCurrentItem(currentIndex);
        mVpager.addOnPageChangeListener(this);
        // The limit equals the page count, so all four pages stay alive while swiping.
        mVpager.setOffscreenPageLimit(fragments.size());
        tabSliding = (SlidingTabLayout) findViewById(R.id.tab_everyday_sliding);
        tabSliding.setCustomTabView(R.layout.item_tab_sliding, R.id.tv_tab_item);
        tabSliding.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {
            
            @Override
            public int getIndicatorColor(int position)
            {
                return getResources().getColor(R.color.alpha_color);
            }
            
            @Override
            public int getDividerColor(int position)
            {
                return getResources().getColor(R.color.gray_color);
            }
        });
        tabSliding.setViewPager(mVpager);
        getNowPrice();
        // Sets the header for the starting page: page 3 makes the answer and toolbox buttons
        // INVISIBLE; page 1 hides the answer button and shows toolbox and price row; page 2 hides
        // all three; page 0 shows all three.
        if (currentIndex > 2)
        {
            findViewById(R.id.right_image).setVisibility(View.INVISIBLE);
            facilityView.setVisibility(View.INVISIBLE);
        }
        else if (currentIndex == 1 || currentIndex == 2)
        {
            
            findViewById(R.id.right_image).setVisibility(View.GONE);
            if (currentIndex == 1)
            {
                facilityView.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
            }
            else
            {
                facilityView.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            }
        }
        else
        {
            findViewById(R.id.right_image).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.rightImage)).setImageResource(R.drawable.answer_icon);
            facilityView.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Query the stock price from backgroud.
     */
    private void getNowPrice()
    {
        HttpManagerTan.getHttpManagerTan().querynowprice(this, stockno, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject json)
            {
                
                try
                {
                    // E.g. a marketvalue of 123.456 shows "市值: 123.46亿"; a missing key throws
                    // JSONException, and the views set before it keep their new text.
                    priceView.setText("现价: " + json.getDouble("nowprice"));
                    valueView.setText("市值: " + new DecimalFormat("0.00").format(json.getDouble("marketvalue"))
                            + "亿");
                    profitView.setText("十日涨幅: " + Util.dealPercentWithoutFont(json.getDouble("upratio")));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
            }
        });
    }
    
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
    
    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels)
    {
    }
    
    @Override
    public void onPageSelected(int position)
    {
        
        // Pages 0–2 show the toolbox button, only page 0 shows the answer button, and the price
        // row shows on pages 0 and 1; page 3 hides all three.
        if (position == 0 || position == 1 || position == 2)
        {
            if (position == 1 || position == 2)
            {
                
                findViewById(R.id.right_image).setVisibility(View.GONE);
                facilityView.setVisibility(View.VISIBLE);
                if (position == 1)
                {
                    container.setVisibility(View.VISIBLE);
                }
                else
                {
                    container.setVisibility(View.GONE);
                }
            }
            else
            {
                findViewById(R.id.right_image).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.rightImage)).setImageResource(R.drawable.answer_icon);
                facilityView.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
            }
            
        }
        else
        {
            container.setVisibility(View.GONE);
            findViewById(R.id.right_image).setVisibility(View.GONE);
            facilityView.setVisibility(View.GONE);
        }
        
        // Order matters: the time is posted for the page being left while currentIndex still holds
        // it, then the clock restarts, then the new page becomes current.
        setArticleviewTime(currentIndex);
        startDate = System.currentTimeMillis();
        currentIndex = position;
    }
    
    /**
     * Posts the time spent on the given tab when it is longer than two seconds.
     * 
     * @param index
     */
    private void setArticleviewTime(int index)
    {
        // Only pages 0, 1 and 2 are tracked, with types 1, 6 and 7; e.g. leaving page 1 after 5300
        // ms posts type 6 with 5300, while 1500 ms posts nothing.
        if (index == 0)
        {
            remainTime = System.currentTimeMillis() - startDate;
            if (remainTime > 2000)
            {
                postArticleviewTime(1);
                LogUtils.d("当前界面时间", "当前界面时间000:" + remainTime);
                
            }
        }
        if (index == 1)
        {
            remainTime = System.currentTimeMillis() - startDate;
            if (remainTime > 2000)
            {
                postArticleviewTime(6);
                LogUtils.d("当前界面时间", "当前界面时间111:" + remainTime);
            }
        }
        if (index == 2)
        {
            remainTime = System.currentTimeMillis() - startDate;
            if (remainTime > 2000)
            {
                postArticleviewTime(7);
                LogUtils.d("当前界面时间", "当前界面时间222:" + remainTime);
            }
        }
    }
    
    /**
     * Posts a user behavior record event for the stay time.
     * 
     * @param act
     */
    private void postArticleviewTime(int act)
    {
        // remainTime must be set by the caller before this runs.
        UserBehaviorRecord event = new UserBehaviorRecord();
        event.setRemaintime(remainTime);
        event.setStockno(mBehaviorRecordStockNo);
        event.setType(act);
        EventBus.getDefault().post(event);
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            
            case R.id.back:
                finish();
                break;
            case R.id.right_image:
                // The answer button acts only on page 0, calling the DiaoYanFragment instance held
                // in the adapter's list.
                if (currentIndex == 0)
                {
                    DiaoYanFragment fragment = (DiaoYanFragment) mAdapter.getItem(0);
                    fragment.MainClick();
                }
                break;
            case R.id.but_title_center:
                attendStock(stockno);
                break;
            case R.id.right_tow_facility_image:
                Intent intent = new Intent(this, ToolBoxActivity.class);
                intent.putExtra("stockno", stockno);
                startActivity(intent);
                break;
            
            default:
                break;
        }
    }
    
    private class EveryDayAdapter extends FragmentPagerAdapter
    {
        
        @Override
        public CharSequence getPageTitle(int position)
        {
            
            return fragmantsTitle.get(position);
        }
        
        private List<Fragment> fragments;
        
        /**
         * Leaves the list null, so getCount returns 0.
         */
        public EveryDayAdapter(FragmentManager fm)
        {
            super(fm);
        }
        
        public EveryDayAdapter(FragmentManager fm, List<Fragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }
        
        @Override
        public Fragment getItem(int position)
        {
            
            // A null or empty list yields no page and a count of 0.
            return fragments != null && fragments.size() > 0 ? fragments.get(position) : null;
        }
        
        @Override
        public int getCount()
        {
            return fragments != null && fragments.size() > 0 ? fragments.size() : 0;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Cancels HttpManagerTan requests tagged with this class name before unregistering from
        // EventBus.
        HttpManagerTan.getHttpManagerTan().endRequest(this.getClass().getName());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        
    }
    
    /**
     * EventBus calls this on the main thread for any posted CloseLogicType.
     */
    public void onEventMainThread(CloseLogicType closeType)
    {
        EveryDayFragmentActivity.this.finish();
    }
    
    public void setAbnormalid(int abnormalid)
    {
        this.abnormalid = abnormalid;
    }
    
    public int getAbnormalid()
    {
        return abnormalid;
    }
    
    public int getCurrentIndex()
    {
        return currentIndex;
    }
    
    public void setCurrentIndex(int mCurrentIndex)
    {
        // currentIndex is set before the pager moves, so the setArticleviewTime call in
        // onPageSelected sees the new index.
        this.currentIndex = mCurrentIndex;
        mVpager.setCurrentItem(currentIndex);
    }
    
    public void setShowUp(int position, boolean flag)
    {
        // Maps an outside position to a tab: 1→1, 2→2, 3→0; other values do nothing.
        switch (position)
        {
            case 1:
                setViewShow(1, flag);
                break;
            case 2:
                setViewShow(2, flag);
                break;
            case 3:
                setViewShow(0, flag);
                break;
            default:
                break;
                
        }
    }
    
    /**
     * Shows or hides the tip mark on the given tab; it is only shown when that tab is not the current one.
     * 
     * @param i
     * @param flag
     */
    private void setViewShow(int i, boolean flag)
    {
        // A mark is shown (1) only if flag is true and the tab is not current; otherwise it is
        // cleared (0). E.g. setShowUp(3, true) while on page 0 clears tab 0.
        if (flag && mVpager.getCurrentItem() != i)
        {
            tabSliding.setTextTip(i, 1);
            
        }
        else
        {
            tabSliding.setTextTip(i, 0);
            
        }
    }
    
    private void attendStock(final String stockNo)
    {
        // With no network the method returns before the spinner appears.
        if (Util.isNetType(EveryDayFragmentActivity.this) == 0)
        { // 判断网络是否可用
            showCustomToast("当前网络不可用，请检查");
            return;
        }
        
        showLoading();
        List<AParameter> alist = new ArrayList<AParameter>();
        alist.add(new AParameter("stockno", stockNo));
        StockRequest req = RequestUtil.createRequest(this, "/User/AddFaviouriteStock", alist, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject json)
            {
                dimissLoading();
                try
                {
                    String statusMessage = json.getString("status");
                    Log.i("Customer", statusMessage);
                    // Status is matched by suffix: 004 failure, 003 internal error, 001 success
                    // plus the local stock row updated to 1, 008 already a favourite; any other
                    // suffix only dismisses the spinner.
                    if (statusMessage.endsWith("004"))
                    {
                        showCustomToast("操作失败");
                    }
                    else if (statusMessage.endsWith("003"))
                    {
                        showCustomToast("系统内部异常");
                    }
                    else if (statusMessage.endsWith("001"))
                    {
                        showCustomToast("添加自选成功");
                        MySqliteOpenHelper.newInstance(EveryDayFragmentActivity.this).updateStock(stockNo, 1);
                    }
                    else if (statusMessage.endsWith("008"))
                    {
                        showCustomToast("已经添加为自选啦");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The spinner and toast are handled only for a non-null error.
                if (error != null)
                {
                    dimissLoading();
                    showCustomToast("亲，出错啦");
                    
                }
            }
        });
        
        executeRequest(req);
    }
}
