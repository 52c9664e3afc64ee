/*
 * Shows a four-page tabbed pager of issue lists, with a sliding tab strip, red-dot tips on tabs, a
 * first-run guide dialog and a timed message banner. initView registers the activity on EventBus,
 * builds the fragments and titles, attaches the adapter, and then binds the tab strip to the
 * pager. onDestroy undoes this by cancelling the banner timer and unregistering. Other code drives
 * the tab dots through changePoit and the banner through reminderUpdata. A DailyheadBean event
 * posted on EventBus moves the pager to its third page.
 */
package com.cyleza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.DailyheadBean;
import com.cyleza.fragment.IssueListAllFragment;
import com.cyleza.fragment.IssueListFragment;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.widget.LeadDialog;
import com.cyleza.widget.SlidingTabLayout;
import com.cyleza.widget.autoscroll.AutoScrollViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewMainActivity extends BaseFragmentActivity implements View.OnClickListener ,ViewPager.OnPageChangeListener{

    private SlidingTabLayout tabSliding;
    private AutoScrollViewPager viewPager;

    private TextView newMessageRemind;
    private List<Fragment> fragmants;
    private List<String> fragmantsTitle;
    private MyFragmentPagerAdapter adapter;
    /**
     * Index of the selected page. It starts at 0, so the first page shows on launch, and
     * onPageSelected keeps it current.
     */
    private int currentItemPag=0;
    private MyCount mc;
    private static final String TAG =NewMainActivity.class.getName();

    /**
     * Lets reminderUpdata act only once. The flag is cleared even when the content is empty, so
     * any later call, with or without text, is ignored.
     */
    private boolean reminderudata=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_act_top_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (mc!=null){
            mc.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        EventBus.getDefault().register(this);
        viewPager = (AutoScrollViewPager)findViewById(R.id.view_pager);
        //提醒信息
        newMessageRemind =(TextView)findViewById(R.id.new_message_remind);
        newMessageRemind.setOnClickListener(this);
        // Must run before the adapter is built, because fragmants stays null until addTabFragment
        // creates it.
        addTabFragment();
        //初始化adapter
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmants);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItemPag);
        // The limit equals the page count (4), so every page stays alive and keeps its state while
        // the user swipes away from it.
        viewPager.setOffscreenPageLimit(fragmants.size());
        viewPager.addOnPageChangeListener(this);

        tabSliding = (SlidingTabLayout) findViewById(R.id.tab_main_sliding);
        tabSliding.setCustomTabView(R.layout.item_tab_main_sliding,R.id.tv_tab_mian_item);
        tabSliding.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.orange_color);
            }
            @Override
            public int getDividerColor(int position) {
                // A color of 0 is fully transparent ARGB, so no divider is visible.
                return 0;
            }
        });
        tabSliding.setCameraDistance(20);

        // Bound only after the pager has its adapter and the strip has its tab view and colorizer
        // set.
        tabSliding.setViewPager(viewPager);

    }

    //跳入关注页面
    public void onEventMainThread(DailyheadBean tabType){
        // Only a positive guest value switches pages. Index 2 is the third page, the fragment
        // created with type 3.
        if (tabType.getIsguest()>0){
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, but the preference under TAG defaults to true and getIsLead
        // writes false. The guide therefore appears only on the first focus gain while that
        // preference is unset.
        if (PreferencesUtil.getBoolean(NewMainActivity.this, TAG, true)){
            getIsLead();
        }
    }
    private void getIsLead(){
        LeadDialog leadDialog=new LeadDialog(NewMainActivity.this);
        LayoutInflater inflater = (LayoutInflater)NewMainActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout=inflater.inflate(R.layout.main_leading_dialog_layout, null);
        leadDialog.creates(layout).show();
        // Written after show(), so later focus changes skip the dialog.
        PreferencesUtil.putBoolean(NewMainActivity.this,TAG,false);
    }
    //控制新闻消息提醒只提醒一次
    public void reminderUpdata(String content){
        if (reminderudata){
            reminderudata=false;
            if (!TextUtils.isEmpty(content)) {
                newMessageRemind.setText(content);
                // The timer runs 5000 ms with 1000 ms ticks. onTick makes the banner visible and
                // onFinish hides it, so the banner stays up for about five seconds.
                mc = new MyCount(5000, 1000);
                mc.start();
            }
        }
    }
    //修改提醒小红点
    public void  changePoit(String poit){
        if (!TextUtils.isEmpty(poit)){
            // poit must hold at least two comma-separated fields. The first controls the dot on
            // tab 2 and the second the dot on tab 3, where "1" sets the dot and anything else
            // clears it.
            String[] isUpdata =poit.split(",");
            int pagerIndex = viewPager.getCurrentItem();
            if (isUpdata[0].equals("1")){
                tabSliding.setTextTip(2,1);
            }else{
                tabSliding.setTextTip(2,0);
            }
            if (isUpdata[1].equals("1")){
                tabSliding.setTextTip(3,1);
            }else{
                tabSliding.setTextTip(3,0);
            }
            // Cleared last, so the page being viewed never keeps a dot. For example, on page 2
            // with "1,1", tab 2 is set and then cleared, while tab 3 keeps its dot.
            tabSliding.setTextTip(pagerIndex,0);
        }
    }
    /**
     * Builds fragments in the same order as the titles, because the adapter looks up titles by
     * fragment index. Pages 1 to 3 are IssueListFragment instances with types 1, 3 and 2, and all
     * use communityid 0.
     */
    private void addTabFragment() {
        fragmants = new ArrayList<Fragment>();
        fragmantsTitle = new ArrayList<String>();
        fragmantsTitle.add("　全部　");
        fragmantsTitle.add("热点调研");
        fragmantsTitle.add("我的关注");
        fragmantsTitle.add("我的自选");
        IssueListAllFragment fgToll= new IssueListAllFragment();
        fragmants.add(fgToll);

        IssueListFragment fgProperty= new IssueListFragment();
        Bundle propertyBundle=new Bundle();
        propertyBundle.putInt("type", 1);
        propertyBundle.putInt("communityid", 0);
        fgProperty.setArguments(propertyBundle);
        fragmants.add(fgProperty);

        IssueListFragment fgFront= new IssueListFragment();
        Bundle frontBundle=new Bundle();
        frontBundle.putInt("type", 3);
        frontBundle.putInt("communityid", 0);
        fgFront.setArguments(frontBundle);
        fragmants.add(fgFront);

        IssueListFragment fgComment= new IssueListFragment();
        Bundle commentBundle=new Bundle();
        commentBundle.putInt("type", 2);
        commentBundle.putInt("communityid", 0);
        fgComment.setArguments(commentBundle);
        fragmants.add(fgComment);
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page clears its dot and records the index.
        tabSliding.setTextTip(position,0);
        currentItemPag=position;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
    }


    /**
     * Drives the banner's visibility: it is shown on each tick and hidden when the countdown ends.
     */
    class MyCount extends CountDownTimer
    {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            newMessageRemind.setVisibility(View.VISIBLE);
        }
        @Override
        public void onFinish() {
            newMessageRemind.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_message_remind:
                Intent intent=null;
                intent=new Intent(NewMainActivity.this, CustomizeActivity.class);
                startActivity(intent);
                // Cancelling stops the pending onFinish, and the banner is hidden right away
                // instead.
                mc.cancel();
                newMessageRemind.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Titles come from the outer fragmantsTitle list, so that list must match the fragment list in
     * length and order.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        /**
         * This constructor leaves fragments null, so the adapter reports zero pages.
         */
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // 这里获取每页的标题
            return fragmantsTitle.get(position);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns null when the list is null or empty. Otherwise it returns the fragment at
            // pos from the shared list.
            return fragments != null && fragments.size() > 0 ? fragments.get(pos) : null;
        }

        @Override
        public int getCount() {
            return fragments != null && fragments.size() > 0 ? fragments.size() : 0;
        }
    }
}
