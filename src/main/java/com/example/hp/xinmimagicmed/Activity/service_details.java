/*
 * Lists the current login phone's ECG records that have a diagnosis, using a RecyclerView whose
 * rows are drawn by ServiceDetailAdapter. The records are read from the local ECG database once,
 * when the activity is created, and filtered to a fixed list. A header link opens the full ECG
 * history page, and the back button leaves the screen.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.Adapter.ServiceDetailAdapter;
import com.example.hp.xinmimagicmed.R;
import com.luck.picture.lib.decoration.RecycleViewDivider;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.model.ECGData;
import com.zenletro.utils.sp_manager;

import java.util.ArrayList;

public class service_details extends BaseActivity implements View.OnClickListener {
    private ImageView img_back;
    private TextView tv_history;
    private RecyclerView  mRecylerView;
    private ServiceDetailAdapter mAdapter;
    private ECGSQLiteOperate mECGSQLiteOperate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);
        viewInit();

    }
    private void viewInit(){
        img_back = (ImageView)findViewById(R.id.image_back);
        img_back.setOnClickListener(this);
        tv_history = (TextView)findViewById(R.id.tv_history);
        tv_history.setOnClickListener(this);
        mRecylerView = (RecyclerView)findViewById(R.id.service_detail_recyclerview);
        mECGSQLiteOperate = new ECGSQLiteOperate(this);
        // Records are selected by the phone number stored as the login; the loop below assumes a
        // non-null list, since it calls size() on it directly.
        ArrayList<ECGData> listhistory = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
        //剔除没有获得诊断的报告
        ArrayList<ECGData> list = new ArrayList<>();
        for (int i=0;i<listhistory.size();i++){
            // Keeps only records whose diagnosis field is above zero; for example, values 0, 2 and
            // -1 leave just the record with 2.
            if(listhistory.get(i).getECGDATA_diagdoc()>0){
                list.add(listhistory.get(i));
            }
        }
        mAdapter = new ServiceDetailAdapter(this,list);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mRecylerView.setAdapter(mAdapter);
        mRecylerView.setItemAnimator(new DefaultItemAnimator());
        mRecylerView.addItemDecoration(new RecycleViewDivider(this,LinearLayoutManager.VERTICAL));
    }

    //返回页面时刷新列表
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows from the list built in viewInit without querying the database again;
        // onCreate has already run, so mAdapter is set here.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.tv_history:
                // Opens the full history page on top of this one, and this screen stays on the
                // back stack.
                Intent intent = new Intent(this,ecghistory_list.class);
                startActivity(intent);

                break;
            default:
                break;
        }
    }
}
