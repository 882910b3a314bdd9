package com.example.hp.xinmimagicmed.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.R;

public class privacy_item extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.privacy_item_title);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.privacy_item_text);
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
