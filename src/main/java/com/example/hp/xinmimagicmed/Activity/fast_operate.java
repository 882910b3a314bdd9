/*
 * Shows a quick-start guide screen with a back button and two text views whose HTML text embeds a
 * small inline icon. Each Html.fromHtml call gets its own ImageGetter that maps the img source
 * name to a drawable sized in dp.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.R;

public class fast_operate extends BaseActivity {

    private ImageView image_back;
    private TextView tv_text1,tv_text2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_operate);

        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_text1 = (TextView) findViewById(R.id.tv_text1);

        // Only the source fast_img5 resolves, to a 10 × 8 dp drawable; any other source returns
        // null.
        Spanned htmlString = Html.fromHtml("<font>注：</font><img src='fast_img5'/><font>凸起为佩戴标记</font>", new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if(source.equals("fast_img5"))
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.fast_img5);
                    drawable.setBounds(0, 0, DensityUtil.dip2px(fast_operate.this,10), DensityUtil.dip2px(fast_operate.this,8));
                    return drawable;
                }
                return null;
            }
        },null);
        tv_text1.setText(htmlString);

        tv_text2 = (TextView) findViewById(R.id.tv_text2);
        // The same source name maps here to fast_img4 at 10 × 10 dp. Html.fromHtml treats the \n
        // characters as whitespace, so they do not force line breaks.
        Spanned htmlString2 = Html.fromHtml("<font>手机蓝牙开启，进入“心电监\n测”页面点击“</font><img src='fast_img5'/><font>icon”，监\n测开始后，绿色指示灯变为\n以约10秒间隔慢速闪烁</font>", new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if(source.equals("fast_img5"))
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.fast_img4);
                    drawable.setBounds(0, 0, DensityUtil.dip2px(fast_operate.this,10), DensityUtil.dip2px(fast_operate.this,10));
                    return drawable;
                }
                return null;
            }
        },null);
        tv_text2.setText(htmlString2);
    }
}
