/*
 * Shows the logged-in user's ECG records in a RecyclerView, reloading them from the local SQLite
 * store on each resume. A drop-down menu filters the records by favourite, uploaded-without-report
 * or report status, or fetches the list from the server. The server reply arrives on an OkHttp
 * callback thread; the parsed list is handed to the main thread through mHandler, which passes
 * each record to the store and shows the list. historyList holds that server list and is shared by
 * the fetch callback, the handler, onResume and the delete listener. A delete tap only sends a
 * state update to the server, and only once a fetch has filled historyList.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Adapter.HistoryAdapter;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.View.TopPopMenu;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.model.ECGData;
import com.zenletro.utils.TimeUtils;
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ecghistory_list extends BaseActivity implements View.OnClickListener,ClientFeedback {

    private static final String TAG = "ecghistory_list";

    private ImageView image_back,image_find;
    private RecyclerView recyclerview;
    private HistoryAdapter mAdapter;
    private ECGSQLiteOperate mECGSQLiteOperate;
    private TopPopMenu topPopMenu;
    /**
     * Filter last chosen in onClick, 0 to 4; passed to TopPopMenu.setItemindex each time the menu
     * is shown.
     */
    private int itemIndex = 0; //记录选中项
    private HttpMethod mHttpMethod;
    /**
     * Null until a server fetch succeeds; rebuilt on the OkHttp thread and read on the main thread
     * only after the handler message arrives.
     */
    private ArrayList<ECGData> historyList;
    private final  int msg_HistoryList_Ready = 1;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * listMeasureInfo posts here so view and adapter changes stay off the network thread.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == msg_HistoryList_Ready)
            {
                findViewById(R.id.tv_reminder).setVisibility(View.GONE);
                for (int i = 0; i < historyList.size(); i++)
                {
                    Logger.i("插入新数据" + i);
                    ECGData temp = historyList.get(i);
                    Logger.i(temp.getEcgDataUnicode() + " : " + temp.getECGDIAG_date());
                    // Every fetched record goes to insertAccount before display, so each repeated
                    // fetch hands the same records to the store again.
                    mECGSQLiteOperate.insertAccount(historyList.get(i));
                }
                mAdapter.setECGData(historyList);
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecghistory_list);
        view_init();
        data_init();
        // Assigned after view_init; the code that uses it only runs on later user taps.
        mHttpMethod = HttpMethod.getHttpInstance(this,this);

    }
    private void view_init() {

        image_back = (ImageView) findViewById(R.id.image_back);
        image_find = (ImageView) findViewById(R.id.image_find);
        recyclerview = (RecyclerView) findViewById(R.id.ecg_recyclerview);

        mECGSQLiteOperate = new ECGSQLiteOperate(this);
        // This query result is only logged; the adapter below starts empty.
        ArrayList<ECGData> list = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
        Logger.i("size = " +list.size() + "id = " +sp_manager.getLoginPhone(this));
        // Rows are supplied by onResume, which always follows onCreate.
        mAdapter = new HistoryAdapter(this, new ArrayList<ECGData>(),mECGSQLiteOperate);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(mAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());

        //设置删除监听器代码
        mAdapter.setOnItemClickLitener(new HistoryAdapter.OnItemClickLitener() {
            @Override
            public void DeleteData(int position) {
                Logger.i("删除记录" + position);
                // historyList is only set after a cloud fetch. Before that, delete taps do nothing
                // here; position indexes the list the adapter shows.
                if(historyList != null)
                {
                    String ecgDataId = mAdapter.getECGData(position).getEcgDataUnicode();
                    // Only the server is told; the reply is just logged and the adapter list is
                    // not changed here.
                    updateMeasureState(ecgDataId);
                }

            }
        });


        image_back.setOnClickListener(this);
        image_find.setOnClickListener(this);

    }
    private void data_init() {

        // Resets a stored friend flag from 1 to 0; nothing else in this class reads it.
        if(sp_manager.getFriendTag(this) == 1) {

            sp_manager.saveFriendTag(this, 0);
        }
    }

    private void showTopPopmenu() {
        // The menu is built once and reused; its focus listener dismisses it as soon as its
        // content view gains focus.
        if(topPopMenu == null){
            topPopMenu = new TopPopMenu(this,this);
            //设置焦点切换事件
            topPopMenu.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        topPopMenu.dismiss();
                    }
                }
            });
        }
        topPopMenu.setItemindex(itemIndex);
        topPopMenu.setFocusable(true);
        // Drops the menu below image_find, shifted 50 dp right and 10 dp down.
        topPopMenu.showAsDropDown(image_find, DensityUtil.dip2px(this,50), DensityUtil.dip2px(this, 10));
        topPopMenu.update();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The local store wins when it has rows. Example: store empty for this phone but an
        // earlier fetch gave 3 records, so those 3 are shown and the reminder hidden.
        ArrayList<ECGData> list = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
        Logger.i("记录数量 = " + list.size() + " " + sp_manager.getLoginPhone(this));
        if(list.size() == 0)
        {
            findViewById(R.id.tv_reminder).setVisibility(View.VISIBLE);
            if(historyList != null)
            {
                if(historyList.size() > 0)
                {
                    list = historyList;
                    findViewById(R.id.tv_reminder).setVisibility(View.GONE);
                }
            }

        }

        mAdapter.setECGData(list);
        mAdapter.notifyDataSetChanged();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.image_back:
                onBackPressed();
                break;

            case R.id.image_find:
                itemIndex = 0;
                showTopPopmenu();
                break;

            // These ids belong to TopPopMenu's items, which got this activity as listener; they
            // can only be tapped after showTopPopmenu created topPopMenu, so dismiss has an
            // object.
            case R.id.tv_allrecord:     //所有记录
                itemIndex = 0;
                ArrayList<ECGData> list = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
                Logger.i("查询所有记录 = " + list.size());
                mAdapter.setECGData(list);
                mAdapter.notifyDataSetChanged();
                topPopMenu.dismiss();
                break;

            case R.id.tv_remarrecord:      //备注记录
                itemIndex = 1;
                selectAndreflash(sp_manager.getLoginPhone(this),0);
                topPopMenu.dismiss();
                break;

            case R.id.tv_reportrecord:      //生成报告
                itemIndex = 2;
                selectAndreflash(sp_manager.getLoginPhone(this),1);
                topPopMenu.dismiss();
                break;
            case R.id.tv_diagrecord:    //诊断记录
                itemIndex = 3;
                // diagdoc 2 marks a record with a generated report, as listMeasureInfo sets for
                // taskStatus 0.
                ArrayList<ECGData> alldata = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
                ArrayList<ECGData> newlist = new ArrayList<>();
                for (int i = 0; i < alldata.size();i++)
                {
                    if(alldata.get(i).getECGDATA_diagdoc() == 2)
                    {
                        newlist.add(alldata.get(i));
                    }
                }
                mAdapter.setECGData(newlist);
                mAdapter.notifyDataSetChanged();
                topPopMenu.dismiss();
                break;
            case R.id.tv_historylist:

                itemIndex = 4;
                listMeasureInfo();
                topPopMenu.dismiss();
                break;
        }
    }

    /**
     * Type 0 keeps the favourite records; type 1 keeps records that are uploaded (filepost 2) but
     * have no report (diagdoc not 2). The query always uses the current login phone.
     */
    private void selectAndreflash(String id,int type)
    {
        ArrayList<ECGData> alldata = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
        ArrayList<ECGData> newlist = new ArrayList<>();
        for (int i = 0; i < alldata.size(); i++)
        {
            ECGData data = alldata.get(i);
            int ecgState = data.getECGDATA_filepost();
            int diagcount = data.getECGDATA_diagdoc();
            // Example for type 1: filepost 2 with diagdoc 0 is kept; filepost 2 with diagdoc 2 is
            // dropped; filepost 0 is dropped whatever diagdoc is.
            if(type == 0 ? data.getECGDATA_collect() == 1 : ecgState == 2 && diagcount != 2)             //收藏 / 已上传
            {
                newlist.add(alldata.get(i));
            }

        }
        mAdapter.setECGData(newlist);
        mAdapter.notifyDataSetChanged();
    }


    //删除云端数据
    private void updateMeasureState(String ecgdataId){
        // Sends the record id with state 3. Both callbacks run on an OkHttp thread and only log,
        // so no handler hop is used.
        mHttpMethod.UpdateMeasureState(ecgdataId, 3, new okhttp3.Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("服务器连接超时，请检查网络");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    // The body can be read only once, so it is kept in result for logging and
                    // parsing.
                    String result = response.body().string();
                    JSONObject object = null;
                    Logger.json(result);
                    try{
                        object = JSON.parseObject(result);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Returns when the body is not JSON or has no result field; unboxing a null
                    // Integer below would throw.
                    if(object == null || object.getInteger("result") == null)
                    {
                        return;
                    }
                    int request_result = object.getInteger("result");
                    if(request_result == 0)
                    {
                        Logger.i("删除成功");
                    }
                }
            }

        });

    }

    //获取云端记录并显示
    private void listMeasureInfo(){
        mHttpMethod.listMeasureInfo(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("服务器连接超时，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){

                    String result = response.body().string();
                    JSONObject object = null;
                    Logger.json(result);
                    try{
                        object = JSON.parseObject(result);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if(object == null || object.getInteger("result") == null)
                    {
                        return;
                    }
                    int request_result = object.getInteger("result");
                    if(request_result == 0)
                    {
                        JSONArray datas =  object.getJSONArray("data");
                        Logger.i("历史记录 = " + datas.size());
                        historyList = new ArrayList<>();
                        // Walking backwards reverses the server order: an array [a, b, c] becomes
                        // historyList [c, b, a].
                        for (int i = datas.size() - 1; i >= 0; i--)
                        {
                            JSONObject temp = datas.getJSONObject(i);
                            ECGData mdata = new ECGData();
                            // getIntValue yields 0 for a missing key, so a record without
                            // taskStatus is treated as having a report. Status 0 sets diagdoc and
                            // filepost to 2, status 2 or 4 sets only filepost to 2, and any other
                            // status leaves both unset.
                            int taskStatus = temp.getIntValue("taskStatus"); // 生成报告状态
                            if(taskStatus == 0)     // 已生成报告
                            {
                                mdata.setECGDATA_diagdoc(2);
                                mdata.setECGDATA_filepost(2);
                            }
                            else if(taskStatus == 2 || taskStatus == 4) // 已上传
                            {
                                mdata.setECGDATA_filepost(2);
                            }
                            // 一个json为一条记录
                            String ECGDIAG_date = TimeUtils.getRealTime(temp.getLong("measureStartTime")); // 时间
                            String id = temp.getString("ecgDataId");
                            Logger.i(ECGDIAG_date + " " + id);

                            // The owner is the login phone, the same key selectById filters on, so
                            // inserted records show up in later local queries.
                            mdata.setECGDATA_id(sp_manager.getLoginPhone(ecghistory_list.this)); // 登录手机号

                            mdata.setECGDIAG_date(ECGDIAG_date);   // 时间
                            mdata.setEcgDataUnicode(id);  // 设置Id
                            historyList.add(mdata);
                        }

                        // historyList is complete here; the handler does the UI work on the main
                        // thread.
                        mHandler.sendEmptyMessage(msg_HistoryList_Ready);

                    }
                }
            }
        });

    }

    /**
     * HttpMethod gets this activity as feedback, but the calls here report through OkHttp
     * callbacks instead; both methods do nothing.
     */
    @Override
    public void ClientReturnMap(JSONObject obj) {

    }

    @Override
    public void ClientReturnMsg(String msg) {

    }
}
