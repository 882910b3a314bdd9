/*
 * Shows a three-page onboarding pager with a row of dot indicators; the last page's start image
 * sets a first-start flag and opens LoginActivity. onCreate has to call its setup steps in order:
 * viewInit finds the indicator row, viewListInit collects the pages, indicatorInit adds the dots,
 * and viewPagerInit builds the adapter from the collected pages. The field indicator_index holds
 * the position of the one disabled dot, which marks the current page.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.hp.xinmimagicmed.Adapter.ViewPagerAdapter;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.R;

import java.util.ArrayList;
import java.util.List;

//引导页
public class guide_page extends BaseActivity{

    private static final String TAG = "guide_page";
    private ViewPager mViewPager;
    private LinearLayout linear_indicator;
    private List<View> mViewlist;
    private ImageView mImageStart;

    /**
     * Starts at 0 because indicatorInit leaves only the first dot disabled.
     */
    private int indicator_index = 0;//默认指示点布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);

        viewInit();
        viewListInit();
        indicatorInit();
        viewPagerInit();
    }

    private void viewInit() {

        //viewPager初始化
        linear_indicator = (LinearLayout) findViewById(R.id.main_linear);

        mViewPager = (ViewPager) findViewById(R.id.vpager_guide);
        // With three pages and a limit of 3, every page is kept alive while the user swipes.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //滑动中

            }

            @Override
            public void onPageSelected(int position) {
                // 滑动后
                //指示点
                linear_indicator.getChildAt(indicator_index).setEnabled(true);
                linear_indicator.getChildAt(position).setEnabled(false);
                indicator_index = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //滑动中的状态
            }
        });
    }

    private void viewListInit() {
       // The three pages are the layouts layout_1, layout_2 and layout_3, all taken from one
       // inflated layout_guide_page.
       View relativeLayout_1 = View.inflate(this,R.layout.layout_guide_page,null);
       RelativeLayout relativeLayout_2 = relativeLayout_1.findViewById(R.id.layout_1);

        mViewlist = new ArrayList<>();
        mViewlist.add(relativeLayout_2);

          RelativeLayout relativeLayout_3 = relativeLayout_1.findViewById(R.id.layout_2);
        mViewlist.add(relativeLayout_3);

        RelativeLayout relativeLayout_4 = relativeLayout_1.findViewById(R.id.layout_3);
        //开始体验
        ImageView btnStart = (ImageView) relativeLayout_4.findViewById(R.id.image_start);
        mImageStart=btnStart;
        mViewlist.add(relativeLayout_4);
        mImageStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored as true before LoginActivity starts.
                Utils.setBooleanSharedPreference(guide_page.this,
                        "app_first_start",
                        true);
                final Intent intent = new Intent(guide_page.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    private void indicatorInit() {
     //动态添加
        for (int i = 0; i < 3;i++){
            View view = new View(this);
            //设置相关
            view.setBackgroundResource(R.drawable.guide_indicator);
            view.setEnabled(false);

            //设置大小
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(DensityUtil.dip2px(guide_page.this,10), DensityUtil.dip2px(this,10));
            //设置间距
            if (i > 0){
                layoutParams.leftMargin = DensityUtil.dip2px(this,3);
            }
            //添加到布局中
            linear_indicator.addView(view,layoutParams);
            // Leaves dot 0 disabled and the others enabled, in line with indicator_index starting
            // at 0.
            if(i == 0){
                linear_indicator.getChildAt(i).setEnabled(false);
            }else{
                linear_indicator.getChildAt(i).setEnabled(true);
            }
        }

    }

    private void viewPagerInit() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(mViewlist);
        mViewPager.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        mViewPager.removeAllViews();
        super.onDestroy();
    }
}
