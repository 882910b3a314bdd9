/*
 * Shared screen for pages of static text: each subclass passes a title and a body string resource
 * to the constructor, and onCreate puts them into the layout and makes the back image call
 * finish().
 */
package com.example.hp.xinmimagicmed.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.R;

/**
 * 只显示一段文字的界面：标题、正文和返回
 */
public class TextPageActivity extends BaseActivity {
    private final int mTitle;
    private final int mText;

    /**
     * Protected because Android creates activities through a public no-argument constructor, which
     * each subclass supplies with fixed resource IDs.
     */
    protected TextPageActivity(int title, int text) {
        mTitle = title;
        mText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        ((TextView) findViewById(R.id.tv_title)).setText(mTitle);
        ((TextView) findViewById(R.id.tv_content)).setText(mText);
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
