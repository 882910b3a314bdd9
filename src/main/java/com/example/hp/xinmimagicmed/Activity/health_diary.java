/*
 * Shows a seven-day health diary with three charts: measurement counts per day, duration-weighted
 * mean heart rate per day, and a grid of the complaints recorded each day. onCreate binds the
 * views and styles the charts, then chartInit sets the date window to the seven days ending
 * tonight, clamped to the user's creation time. Each onResume renews the session and then requests
 * the diary for the current window. The reply is parsed on the main thread into the shared xIndex,
 * timesList, HRList, chiefList and tagList lists, and mHandler then redraws all three charts from
 * them. The arrow buttons shift the window by a week and fetch again.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.View.ChiefScatterView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.zenletro.database.UserSQLiteOperate;
import com.zenletro.model.UserInfoBean;
import com.zenletro.utils.TimeUtils;
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class health_diary extends BaseActivity implements ClientFeedback {

    /**
     * Log tag built from the class's simple name with "TAG" appended.
     */
    private static final String TAG = health_diary.class.getSimpleName() + "TAG";
    /**
     * Custom view that draws the complaint grid; RefreshChiefDisChar also resizes it to fit the
     * number of tag rows.
     */
    private ChiefScatterView chief_view;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private XAxis xAxis;
    /**
     * Bar chart of how many measurements were taken on each day of the window.
     */
    private BarChart mTimesChart;
    /**
     * Scatter chart of each day's weighted mean heart rate.
     */
    private ScatterChart mHeartChar;
    int data[] = {2, 1, 5, 2, 8, 1, 0};
    int index[] = {5, 6, 7, 8, 9, 10, 11};
    int data2[] = {98, 82, 76, 80, 89, 90, 87};
    private int mIncreaseIndex = 0;

    /**
     * Shared HTTP helper, obtained in onCreate before any request can be made.
     */
    private HttpMethod mHttpMethod;
    /**
     * Day-of-month labels, one per day returned by the server and in reply order; the x-axis
     * formatters of both charts read this list by bar index.
     */
    private ArrayList<Integer> xIndex = new ArrayList<>();
    /**
     * Measurement count per day, index-aligned with xIndex; -1 marks a day with no records.
     */
    private ArrayList<Integer> timesList = new ArrayList<>();
    /**
     * Duration-weighted mean heart rate per day, index-aligned with xIndex; -1 marks a day with no
     * usable duration.
     */
    private ArrayList<Integer> HRList = new ArrayList<>();
    /**
     * One "/"-joined string of distinct complaints per day, index-aligned with xIndex.
     */
    private ArrayList<String> chiefList = new ArrayList<>();
    /**
     * Distinct complaint names for the whole window, listed as symptoms, then diet, then activity;
     * they become the rows of chief_view.
     */
    private ArrayList<String> tagList = new ArrayList<>();
    /**
     * Text for the next toast, written by showToast just before it posts to ToastShow.
     */
    private String mToastMessage = "";
    private TextView text_date;
    private ImageView image_back;
    private ImageView button_right;
    private ImageView button_left;
    /**
     * One day in milliseconds (86,400,000); every week step is 7 * dateSpace.
     */
    private static final long dateSpace = 24 * 3600 * 1000;
    private long dateCreat;//用户创建时间
    private long dateToday;//截止日期
    private long dateStart;//检索开始时间
    private long dateEnd;//检索截止时间
    /**
     * Creation time read from shared preferences as a millisecond timestamp string; chartInit
     * parses it into dateCreat.
     */
    private String createTime;
    /**
     * Stored user record, looked up by the logged-in user id; here it is only logged.
     */
    private UserInfoBean mUserBean;

    /**
     * The no-arg Handler binds to the thread that builds the activity, which is the main thread,
     * so the three chart refreshes run where views may be touched.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // All three refreshes read the same lists, so they show the same days in the same
            // order.
            RefreshTimesChar(xIndex, timesList);
            RefreshHeartChar(xIndex, HRList);
            RefreshChiefDisChar(xIndex, chiefList, tagList);
            Log.w(TAG, "ChiefScatterChartLayout = setParagram");
        }
    };
    /**
     * Posts toasts to the main thread, because showToast is called from okhttp callback threads.
     */
    Handler ToastShow = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Toast.makeText(health_diary.this,mToastMessage,Toast.LENGTH_SHORT).show();

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_diary);
        // The activity acts as both the Context and the ClientFeedback listener for the HTTP
        // helper.
        mHttpMethod = HttpMethod.getHttpInstance(this,this);
        // view_Init must run first: it loads createTime and text_date, and chartInit uses both.
        view_Init();
        measureTimesCharInit();
        MeanHeartCharInit();
        chartInit();
    }

    private void view_Init() {
        // Millisecond timestamp string marking the earliest date the user may browse back to.
        createTime = Utils.getStringSharedPreference(this,"app_create_data");
        Logger.i("用户创建时间 = "+createTime);
        chief_view = (ChiefScatterView) findViewById(R.id.chief_view);
        mTimesChart = (BarChart) findViewById(R.id.bc_times);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        text_date = (TextView) findViewById(R.id.tv_date);
        button_left = (ImageView) findViewById(R.id.button_left);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step back a full week only if the new start stays on or after the creation time.
                // Example: window D-6 00:00 to D 23:59:59, created D-20, so the new window is D-13
                // 00:00 to D-7 23:59:59.
                if ( dateStart-7*dateSpace >= dateCreat ){
                    dateStart -= 7*dateSpace;
                    dateEnd -= 7*dateSpace;
                    getDiaryData(String.valueOf(dateStart),String.valueOf(dateEnd));
                    text_date.setText(TimeUtils.getString(dateStart,"MM月dd日")+"-"+
                            TimeUtils.getString(dateEnd,"MM月dd日"));
                }else if (dateEnd-7*dateSpace < dateCreat ){
                    // Reached when even the shifted end would fall before the creation time, so
                    // there is no earlier week to show.
                    Toast.makeText(health_diary.this, "已到最早日期！", Toast.LENGTH_SHORT).show();
                }else {
                    // Partial step: the window is pinned to begin at creation. Example: created
                    // D-10 00:00 with window D-6..D, so start becomes D-10 00:00 and end becomes
                    // D-4 23:59:59, overlapping the previous window.
                    dateStart = dateCreat;
                    // The pinned window is seven days less one second, the same length chartInit
                    // uses, unless that would pass tonight's end.
                    if (dateCreat + 7*dateSpace - 1000 <= dateToday )
                        dateEnd = dateCreat + 7*dateSpace - 1000;
                    else
                        dateEnd = dateCreat;
                    getDiaryData(String.valueOf(dateStart),String.valueOf(dateEnd));
                    text_date.setText(TimeUtils.getString(dateStart,"MM月dd日")+"-"+
                            TimeUtils.getString(dateEnd,"MM月dd日"));
                }
                Log.w(TAG,"view_Init_health_diary = \n"+ createTime+"\n"+
                        TimeUtils.getString(dateStart,"yyyy-MM-dd HH:mm:ss")+"\n"+
                        TimeUtils.getString(dateEnd,"yyyy-MM-dd HH:mm:ss"));
            }
        });
        button_right = (ImageView) findViewById(R.id.button_right);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step forward a full week only while the shifted end does not pass tonight's
                // 23:59:59.
                if (dateEnd+7*dateSpace <= dateToday){
                    dateEnd += 7*dateSpace;
                    dateStart += 7*dateSpace;
                    getDiaryData(String.valueOf(dateStart),String.valueOf(dateEnd));
                    text_date.setText(TimeUtils.getString(dateStart,"MM月dd日")+"-"+
                            TimeUtils.getString(dateEnd,"MM月dd日"));
                }else if (dateStart+7*dateSpace > dateToday ){
                    // Reached when even the shifted start would lie beyond tonight, so the window
                    // already holds the newest days.
                    Toast.makeText(health_diary.this, "已经是最新记录！", Toast.LENGTH_SHORT).show();
                }else{
                    // Partial step: the window is pinned to end tonight. Example: window D-10..D-4
                    // 23:59:59 becomes D-6 00:00 to D 23:59:59, provided that start is not before
                    // creation.
                    dateEnd = dateToday;
                    if (dateToday - 7*dateSpace + 1000 >= dateCreat )
                        dateStart = dateToday - 7*dateSpace + 1000;
                    else
                        dateStart = dateCreat ;
                    getDiaryData(String.valueOf(dateStart),String.valueOf(dateEnd));
                    text_date.setText(TimeUtils.getString(dateStart,"MM月dd日")+"-"+
                            TimeUtils.getString(dateEnd,"MM月dd日"));
                }
                Log.w(TAG,"view_Init_health_diary = \n"+createTime+"\n"+
                        TimeUtils.getString(dateStart,"yyyy-MM-dd HH:mm:ss")+"\n"+
                        TimeUtils.getString(dateEnd,"yyyy-MM-dd HH:mm:ss"));
            }
        });
       // The user record is keyed by the login user id kept in shared preferences.
       mUserBean = UserSQLiteOperate.getInstance(this).selectById(
               Utils.getStringSharedPreference(this, "user_userid_login"));
        if(mUserBean!=null)
            Logger.i("用户创建日期 = "+mUserBean.getCreateTime());

    }

    private  void chartInit(){
        // End of today in milliseconds, built by formatting now as a date, appending " 23:59:59"
        // and parsing that in the device's default time zone.
        dateToday = Long.valueOf(dateToStamp( TimeUtils.getString(System.currentTimeMillis(),"yyyy-MM-dd") + " 23:59:59"));
        Logger.i("当前日期 = "+dateToday);
        // Requires createTime to be a numeric millisecond string; it bounds how far back the left
        // button can go.
        dateCreat = Long.valueOf(createTime);
        dateEnd = dateToday;
        // Six days before tonight at 00:00:00. Example: tonight 23:59:59 minus 86,400,000 * 7 plus
        // 1000 ms gives the start of the day six days back, so the window spans seven calendar
        // days.
        dateStart = dateEnd - 7*dateSpace + 1000;
        // A user created less than a week ago gets a shorter first window that begins at the
        // creation time.
        if (dateStart < dateCreat) dateStart = dateCreat;
        text_date.setText(TimeUtils.getString(dateStart,"MM月dd日")+"-"+
                TimeUtils.getString(dateEnd,"MM月dd日"));
        Log.w(TAG,"view_Init_health_diary = \n"+createTime+"\n"+
                TimeUtils.getString(dateStart,"yyyy-MM-dd HH:mm:ss")+"\n"+
                TimeUtils.getString(dateEnd,"yyyy-MM-dd HH:mm:ss"));
    }

    private void getDiaryData(String start,String end) {// 毫秒时间戳字符串  起始时间、截止时间
        // The request runs asynchronously; dateStart and dateEnd may change again before this
        // reply arrives.
        mHttpMethod.GetHealthData(sp_manager.getLoginUserID(this),
                start,end,new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("连接服务器超时，请检查网络！");
                Log.w(TAG,"DiaryDataOnResponse = " +call.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only an HTTP success is parsed. Any other status shows the relogin toast.
                if (response.isSuccessful()) {
                    //成功
                    String responseStr = response.body().string();
                    Logger.i(responseStr);
                    JSONObject jsonObject;
                    // Malformed JSON is only logged, and the charts keep showing the previous
                    // data.
                    try {
                         jsonObject = JSON.parseObject(responseStr);
                    }catch (Exception e){
                        Log.w(TAG,"DiaryDataOnResponse = "+"数据返回格式错误");
                        return;
                    }
                    // A "result" of 0 means success and 2 asks the user to log in again; for any
                    // other code the server's "msg" is shown as a toast.
                    if( jsonObject.getInteger("result") == 0 ){
                        // Final copy so the main-thread Runnable can capture the parsed reply.
                        final JSONObject week = jsonObject;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.i("健康日志获取成功");
                                // All five lists are cleared together, so they stay index-aligned
                                // with each other and carry nothing over from the previous window.
                                xIndex.clear();
                                timesList.clear();
                                HRList.clear();
                                chiefList.clear();
                                tagList.clear();
                                // Per-category lists of distinct names, kept apart so tagList can
                                // order them symptoms, diet, activity.
                                ArrayList<String> sym_List = new ArrayList<>();
                                ArrayList<String> ept_List = new ArrayList<>();
                                ArrayList<String> act_List = new ArrayList<>();
                                // Each element of "data" is an object whose keys are millisecond
                                // timestamp strings. Each key maps to that day's array of
                                // measurement records.
                                JSONArray weekArray = week.getJSONArray("data");
                                //数据类型 JsonArray [ jsonObject {"key=日期":jsonArray[ jsonObject{参数目录}, ]}, ]
                                for (int i = 0; i<weekArray.size();i++){
                                    JSONObject dataJsobj = weekArray.getJSONObject(i);
                                    // Every key yields exactly one entry in xIndex, timesList,
                                    // chiefList and HRList, so one key is one chart column.
                                    for(Map.Entry<String, Object> entry : dataJsobj.entrySet()){
                                        // Takes the day of month from the key, for example
                                        // "2024-03-07" becomes 7. Labels repeat across months, so
                                        // they do not reveal the order of the days.
                                        xIndex.add(Integer.valueOf(
                                                TimeUtils.getString(Long.valueOf(entry.getKey()),"yyyy-MM-dd").trim().split("-")[2]));
                                        // The loop walks the key set but reads each key's array by
                                        // name, so one day's records are fetched with that day's
                                        // key.
                                        JSONArray dataJsarray = dataJsobj.getJSONArray(entry.getKey());
                                        //key date  jsonArray 测量记录 0 - n
                                        if (dataJsarray.size() == 0)//无测量数据
                                            timesList.add(-1);
                                         else
                                            timesList.add(dataJsarray.size());
                                        //按测量时长加权计算当日平均心率
                                        String chiefStr = "";
                                        // Total measured seconds for the day, used as the divisor
                                        // of the weighted mean.
                                        int activityHour = 0;
                                        int mHrSum = 0;
                                        // A record counts toward heart rate only if it has both an
                                        // average and a length. Its complaints are collected
                                        // either way.
                                        for (int k=0;k<dataJsarray.size();k++){
                                            JSONObject dataJsonObject = dataJsarray.getJSONObject(k);
                                            if (!TextUtils.isEmpty(dataJsonObject.getString("hrOverallAvg")) &&
                                                    !TextUtils.isEmpty(dataJsonObject.getString("measureSecondLength")) ){
                                                // Heart rate is weighted by measuring time. Example:
                                                // 80 bpm for 600 s and 90 bpm for 300 s gives (48000
                                                // + 27000) / 900 = 83 after integer division.
                                                activityHour += dataJsonObject.getInteger("measureSecondLength");
                                                mHrSum += dataJsonObject.getInteger("hrOverallAvg")*
                                                        dataJsonObject.getInteger("measureSecondLength");
                                            }
                                            //症状信息
                                            String[] returnData = dataJsonObject.getString("chiefComplaint_activity").trim().split("，");
                                            // Complaint fields are split on the full-width comma
                                            // "，". An empty field gives one empty string, which
                                            // never reaches chiefStr because every string contains
                                            // "".
                                            if (returnData!=null && returnData.length>0) {
                                                for (int e = 0; e < returnData.length; e++) {
                                                    // Deduplication is a substring test on the joined
                                                    // string, so a name already contained in an earlier
                                                    // name is not appended again.
                                                    if (!chiefStr.contains(returnData[e]))
                                                        chiefStr = chiefStr + returnData[e] + "/";
                                                    // Adds to the window-wide activity list only if the
                                                    // name is new and non-empty.
                                                    if (!act_List.contains(returnData[e]) && !TextUtils.isEmpty(returnData[e]))
                                                        act_List.add(returnData[e]);
                                                }
                                            }
                                            // Diet complaints are handled the same way and go to
                                            // ept_List.
                                            returnData = dataJsonObject.getString("chiefComplaint_diet").trim().split("，");
                                            if (returnData!=null && returnData.length>0) {
                                                for (int e = 0; e < returnData.length; e++) {
                                                    if (!chiefStr.contains(returnData[e]))
                                                        chiefStr = chiefStr + returnData[e] + "/";
                                                    if (!ept_List.contains(returnData[e]) && !TextUtils.isEmpty(returnData[e]))
                                                        ept_List.add(returnData[e]);
                                                }
                                            }
                                            // Symptom complaints are handled the same way and go
                                            // to sym_List.
                                            returnData = dataJsonObject.getString("chiefComplaint_symptom").trim().split("，");
                                            if (returnData!=null && returnData.length>0) {
                                                for (int e = 0; e < returnData.length; e++) {
                                                    if (!chiefStr.contains(returnData[e]))
                                                        chiefStr = chiefStr + returnData[e] + "/";
                                                    if (!sym_List.contains(returnData[e]) && !TextUtils.isEmpty(returnData[e]))
                                                        sym_List.add(returnData[e]);
                                                }
                                            }
                                        }
                                        Log.w(TAG,"DiaryDataOnResponse = "+entry.getKey()+" : "+chiefStr);
                                        // Added once per day even when empty, so chiefList stays
                                        // aligned with xIndex.
                                        chiefList.add(chiefStr);
                                        Logger.d(chiefList);
                                        // -1 marks a day whose records had no usable length, so
                                        // there is no division by zero.
                                        if (activityHour == 0)// 无数据
                                            HRList.add(-1);
                                        else
                                            HRList.add(mHrSum/activityHour);
                                    }
                                }
                                // Tags are not deduplicated across categories. A name found as
                                // both symptom and activity appears twice.
                                tagList.addAll(sym_List);
                                tagList.addAll(ept_List);
                                tagList.addAll(act_List);
                                Logger.d(tagList);

                                // The lists are filled here on the main thread, where the charts read them.
                                mHandler.sendMessage(new Message());//更新数据
                            }
                        });
                    }else if( jsonObject.getInteger("result") == 2 ){
                        // Code 2 shares its text with the HTTP-failure branch and points the user
                        // to logging in again.
                        showToast("网络请求失败，请重新登录后再次尝试！");
                    }else{
                        // Any other result code shows the server's own message.
                        showToast(jsonObject.getString("msg"));
                        Logger.i("DiaryDataOnResponse = "+jsonObject.getString("msg"));
                    }
                }else {
                    //失败
                    showToast("网络请求失败，请重新登录后再次尝试！");
                    Log.w(TAG,"DiaryDataOnResponse = "+"获取数据失败！");
                }
            }
        });
    }
    private void SessionExtend(){
        // Renews the server session for the stored account id before loading data.
        mHttpMethod.ExtendSession(Utils.getStringSharedPreference(this,"appaccountId"),new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("连接服务器超时，请检查网络！");
            }
            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                //获取返回的 session 并存储
                List<String> cookies = response.headers().values("Set-Cookie");
                // The cookie is stored even when the HTTP status is not a success.
                if(cookies.size()>0){
                    // Only the first Set-Cookie header is kept.
                    String session = cookies.get(0);
                    // Stores the text before the first ";". Example: "SID=abc; Path=/" is stored
                    // as "SID=abc"; a header with no ";" is stored whole.
                    int sessionEnd = session.indexOf(";");
                    sp_manager.storeSession(health_diary.this,sessionEnd >= 0 ? session.substring(0,sessionEnd) : session);
                }

                if (response.isSuccessful()) {
                    //成功
                    String responseStr = response.body().string();
                    Logger.json(responseStr);
                    JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(responseStr);
                    }catch (Exception e){
                        Log.w(TAG,"DiaryDataOnResponse = "+"session数据返回格式错误");
                        return;
                    }
                    // Only result 0 starts the diary fetch. Other codes end here without a
                    // message.
                    if( jsonObject.getInteger("result") == 0 ){
                        Logger.i("session 延时成功，请求服务器，获取健康日志");
                        // Uses whatever window is current, so coming back to the screen reloads
                        // the week last browsed.
                        getDiaryData(String.valueOf(dateStart),String.valueOf(dateEnd));
                        Log.w(TAG,"DiaryDataOnResponse = "+"session延时成功");

                    }
                }else {
                    //失败
                    showToast("网络请求失败，请重新登录后再次尝试！");
                }
            }
        });

    }

    /*
     *将时间转换为时间戳
     */
    private String dateToStamp(String s) {

        // Uses the device's default time zone, which matches how TimeUtils formatting is used in
        // chartInit.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Returns "" when the text does not parse; otherwise returns epoch milliseconds as a
        // decimal string.
        if ( date != null ){
            String res;
            long ts = date.getTime();
            res = String.valueOf(ts);
            return res;
        }else {
            return "";
        }
    }
    /**
     * Fixes the bar chart's look once: no touch, zoom, legend or description, and the axis style
     * is set here.
     */
    private void measureTimesCharInit(){
        mTimesChart.setDrawGridBackground(false);
        mTimesChart.setDrawBarShadow(false);
        mTimesChart.setHighlightFullBarEnabled(false);
        mTimesChart.setScaleEnabled(false);
        mTimesChart.setDoubleTapToZoomEnabled(false);
        mTimesChart.setClickable(false);
        mTimesChart.setDrawBorders(false);
        mTimesChart.setDescription(null);
        mTimesChart.setAnimation(null);
        mTimesChart.setTouchEnabled(false);
        mTimesChart.getLegend().setEnabled(false);
        // These axis fields are shared with MeanHeartCharInit, which reassigns them, so after
        // onCreate they point at the heart chart. RefreshTimesChar therefore reads mTimesChart's
        // axes directly.
        leftAxis   = mTimesChart.getAxisLeft();
        rightAxis  = mTimesChart.getAxisRight();
        xAxis      = mTimesChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(12);
        xAxis.setTextColor(Color.parseColor("#666666"));
        // Each bar sits at integer x = its list index, and this maps that index back to the day of
        // month in xIndex. An index outside the list prints the raw number.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int day = (int) value;
                if (day >=0 && day < xIndex.size()){
                    return ""+xIndex.get(day);
                }
                return ""+day;
            }
        });

        rightAxis.setEnabled(false);
        // With the minimum at 0, the -1 entries used for days with no measurements fall below the
        // axis.
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_item));
        leftAxis.setTextColor(Color.parseColor("#f7931e"));//textColor
        leftAxis.setTextSize(12);

    }
    private void RefreshTimesChar(ArrayList<Integer> xIndex,ArrayList<Integer> yValue){
        //有数据
        ArrayList<BarEntry> entries = new ArrayList<>();
        // Bars are placed at x = 0..n-1 in reply order, matching the formatter's lookup in xIndex.
        for (int i=0;i<yValue.size();i++)
            entries.add(new BarEntry((float)i,yValue.get(i) ));
        // Rounds up to the next multiple of 5 strictly above the max. Example: max 8 gives 5 + 8 -
        // 3 = 10, max 10 gives 15, and max 0 gives 5.
        int maxTime = 5 + getMax(yValue) - (getMax(yValue))%5;
        // A floor of 6 keeps some height when every day is 0 or -1. With all -1, the formula gives
        // 5 + (-1) - (-1) = 5, which is raised to 6.
        if (maxTime < 6)maxTime = 6;
        mTimesChart.getAxisLeft().setAxisMaximum(maxTime);//计算最大值后+空间值调整合适大小

        BarDataSet dataSet = new BarDataSet(entries," ");
        dataSet.setColor(Color.parseColor("#04d0ff"));
        dataSet.setHighLightColor(Color.parseColor("#04d0ff"));
        dataSet.setDrawValues(false);//不显示点上数值
        ArrayList<IBarDataSet> ibarDataSets = new ArrayList<>();
        ibarDataSets.add(dataSet);
        BarData barData = new BarData(ibarDataSets);
        // Each bar takes half of the one-unit spacing between x values.
        barData.setBarWidth(0.5f);
        // One label per day, with forced spacing turned off.
        mTimesChart.getXAxis().setLabelCount(xIndex.size(), false);
        // setData, then notifyDataSetChanged, then invalidate: the chart recomputes its bounds
        // from the new entries before it redraws.
        mTimesChart.setData(barData);
        mTimesChart.notifyDataSetChanged();
        mTimesChart.invalidate();

    }
    private void MeanHeartCharInit(){
        // Same non-interactive setup as the bar chart, applied to the heart-rate scatter chart.
        mHeartChar = (ScatterChart) findViewById(R.id.sc_heartrate);
        mHeartChar.setDrawGridBackground(false);
        mHeartChar.setScaleEnabled(false);
        mHeartChar.setDoubleTapToZoomEnabled(false);//双击缩放禁用
        mHeartChar.setClickable(false);
        mHeartChar.setDrawBorders(false);
        mHeartChar.setDescription(null);
        mHeartChar.setAnimation(null);
        mHeartChar.setTouchEnabled(false);//触摸禁用
        mHeartChar.getLegend().setEnabled(false);//图例禁用
        leftAxis   = mHeartChar.getAxisLeft();
        rightAxis  = mHeartChar.getAxisRight();
        xAxis      = mHeartChar.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(12);
        xAxis.setTextColor(Color.parseColor("#666666"));

        // Maps a point's x index to its day of month, the same way as the bar chart.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int day = (int) value;
                if (day >=0  &&  day < xIndex.size())
                    return ""+xIndex.get(day);
                return ""+day;
            }
        });
        rightAxis.setEnabled(false);
        // Fixed at 0 so heart-rate values are measured from zero. Days marked -1 fall below it.
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_item));
        leftAxis.setTextColor(Color.parseColor("#f7931e"));//textColor
        leftAxis.setTextSize(12);
    }
    private void RefreshHeartChar( ArrayList<Integer> xIndex,ArrayList<Integer> yValue){

        ArrayList<Entry> entries = new ArrayList<>();
        for (int i=0;i<yValue.size();i++)
            entries.add(new Entry((float)i,yValue.get(i) ));

        // A negative max means every day is -1, so a fixed 0-100 scale is used. An empty list
        // gives getMax 0 and takes the auto branch.
        if (getMax(yValue) < 0 )
            mHeartChar.getAxisLeft().setAxisMaximum(100f);
        else
            mHeartChar.getAxisLeft().resetAxisMaximum();
        // One dataset with circles of size 15 and no value labels.
        ScatterDataSet dataSet = new ScatterDataSet(entries," ");
        dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);//正圆
        dataSet.setScatterShapeSize(15f);//点大小
        dataSet.setColor(Color.parseColor("#04d0ff"));
        dataSet.setHighLightColor(Color.parseColor("#04d0ff"));
        dataSet.setDrawValues(false);//不显示点上数值
        ArrayList<IScatterDataSet> iScatterDataSets = new ArrayList<>();
        iScatterDataSets.add(dataSet);
        ScatterData scatterData = new ScatterData(iScatterDataSets);
        // Label count follows the number of days, as in the bar chart.
        mHeartChar.getXAxis().setLabelCount(xIndex.size(), false);
        mHeartChar.setData(scatterData);
        mHeartChar.notifyDataSetChanged();
        mHeartChar.invalidate();

    }
    private void RefreshChiefDisChar(ArrayList<Integer> xIndex, ArrayList<String> chiefsList,ArrayList<String> nameList){
        Log.w(TAG,"ChiefScatterChartLayout = setParagram");
        // Height grows with the number of tag rows.
        int mHeight;
        // With no tags the view gets a fixed 220 dp so the empty grid still takes up space.
        if (nameList.size()<=0)
            mHeight = DensityUtil.dip2px(this, 220);
        else
            mHeight = (chief_view.getTop_Margin() + chief_view.getBottom_Margin()) + chief_view.getLine_Space()*(nameList.size()-1);
        // Otherwise the height is the two margins plus one line space per gap between rows.
        // Example: three tags give top + bottom + 2 * lineSpace.
        ViewGroup.LayoutParams layoutParams = chief_view.getLayoutParams();
        layoutParams.height = mHeight;
        // Data is passed in before the height and layout params, so the view has its rows when it
        // lays out at the new size.
        chief_view.setData(xIndex,  chiefsList, nameList);
        chief_view.setmHeight(mHeight);
        chief_view.setLayoutParams(layoutParams);

    }


    /**
     * Returns 0 for null or empty input; otherwise returns the largest element.
     */
    private int getMax(ArrayList<Integer> arrlist) {
        int MAX = 0;
        if( arrlist==null || arrlist.size()<1)return MAX;
        // Starts from the first element rather than 0, so a list of all -1 returns -1.
        // RefreshHeartChar relies on this.
        MAX = arrlist.get(0);
        for(int i=0; i< arrlist.size(); i++)
            if (MAX < arrlist.get(i)) MAX = arrlist.get(i);
        return MAX;
    }

    private void showToast(String toastStr){
        // The text goes through a field because the posted Message carries only a what code.
        mToastMessage = toastStr;
        Message message = new Message();
        message.what = 1;
        // Lets background okhttp callbacks raise a toast on the main thread.
        ToastShow.sendMessage(message);
    }
    @Override
    protected void onResume() {
        // Runs after onCreate, so chartInit has already set the window before the first request.
        super.onResume();
        Logger.i( "请求服务器，获取健康日子");
        // Every resume renews the session, and only a successful renewal triggers the diary
        // reload.
        SessionExtend();
    }
    /**
     * No-op: this screen gets its results through the okhttp callbacks passed in getDiaryData and
     * SessionExtend.
     */
    @Override
    public void ClientReturnMap(JSONObject map) {

    }

    /**
     * No-op for the same reason: messages for this screen arrive through those callbacks.
     */
    @Override
    public void ClientReturnMsg(String msg) {

    }
}
