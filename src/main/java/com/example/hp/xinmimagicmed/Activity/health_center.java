/*
 * Menu screen that routes clicks on its five entry buttons and its back image through one onClick.
 * Each button opens its screen on top of this one, which stays in the back stack. Any other
 * registered view ends up in the default branch and finishes the screen.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.hp.xinmimagicmed.R;

/**
 * 健康中心：健康日记、服务详情、上传病历、绑定医生、购买记录的入口
 */
public class health_center extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_center);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.btn_health_diary).setOnClickListener(this);
        findViewById(R.id.btn_service_details).setOnClickListener(this);
        findViewById(R.id.btn_upload_medical_records).setOnClickListener(this);
        findViewById(R.id.btn_doctor_manger).setOnClickListener(this);
        findViewById(R.id.btn_purchase_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's ID; a new button must be both registered in onCreate
        // and given a case here, or it falls to default and closes the screen.
        switch (v.getId()) {
            case R.id.btn_health_diary:
                startActivity(new Intent(this, health_diary.class));
                break;
            case R.id.btn_service_details:
                startActivity(new Intent(this, service_details.class));
                break;
            case R.id.btn_upload_medical_records:
                startActivity(new Intent(this, upload_medical_records.class));
                break;
            case R.id.btn_doctor_manger:
                startActivity(new Intent(this, doctor_manger.class));
                break;
            case R.id.btn_purchase_record:
                startActivity(new Intent(this, purchase_record.class));
                break;
            // Among the views registered in onCreate, only image_back reaches this branch.
            default:
                finish();
                break;
        }
    }
}
