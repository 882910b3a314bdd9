/*
 * Runs the app's main menu screen. onCreate inflates the layout and then wires up the toolbar, the
 * drawer list and an eight-page carousel. It checks for Bluetooth LE, starts BluetoothLeService
 * and attaches the monitor control and its listener. Last, it asks the server for the doctor's
 * result on each local ECG record still waiting for one. Button clicks all go through onClick and
 * lead to other screens. Server replies arrive on background threads through OkHttp callbacks or
 * the ClientFeedback methods, and only reach the UI through showToast. onDestroy undoes the
 * receiver and feedback hookups made in onCreate.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Adapter.ViewPagerAdapter;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.model.ECGData;
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.beta.Beta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Serves as the click listener for every button registered with this, and as the ClientFeedback
 * that HttpMethod reports server results and error codes to.
 */
public class main_menu extends BaseActivity implements View.OnClickListener, ClientFeedback {
    /**
     * Time of the back press that last showed the exit toast. It starts at 0, so the first press
     * can never exit.
     */
    private long mLastTime;
    /**
     * The class name is used as a prefix so the action string is specific to this activity.
     */
    private final String ACTION_DISCONNECTED = main_menu.class.getName()+"ACTION_DISCONNECTED";
    /**
     * Request code passed to startActivityForResult when asking the user to turn Bluetooth on.
     */
    private final int REQUEST_ENABLE_BT = 1;
    private final int INTERVAL_MS = 2000;
    /**
     * Index, 0 to 3, of the indicator dot currently shown as selected. onPageSelected keeps it
     * equal to the carousel position minus 2.
     */
    private int indicatorIndex = 0;
    private int idx = 0;
    private ECGSQLiteOperate mECGSQLiteOperate;
    private HttpMethod mHttpMethod;
    /**
     * Pixel size of the default display. getScreenWH fills these before viewPagerInit sizes the
     * pager from them.
     */
    private int screenWidth;
    private int screenHeight;
    private LinearLayout mLinearIndicator;
    private ViewPager mViewPager;
    private RelativeLayout mViewPagerContainer;
    private List<View> viewList;
    private ClientFeedback clientFeedback;
    private MagitorMonitorControl monitorControl;
    /**
     * Holds 0 or 1 and flips on each tap of the push row, choosing which label that row shows.
     */
    private int toggle = 0;
    /**
     * Gets a one-entry running-task list from ActivityManager and compares the class name of its
     * top activity with cls. It returns true only when the names match exactly.
     */
    private boolean isActivityTop(Class cls, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
        return topActivity.getClassName().equals(cls.getName());
    }
    /**
     * Receives monitor state changes once onCreate installs it with setMonitorStatusListener. Only
     * connected and scanTimeout react, and both only log.
     */
    MagitorMonitorControl.MonitorStatusListener mMonitorStatusListener = new MagitorMonitorControl.MonitorStatusListener() {
        @Override
        public void scanning() {

        }

        @Override
        public void stopScanning() {

        }

        @Override
        public void readyForWorking() {

        }

        @Override
        public void connecting() {

        }

        @Override
        public void connected() {
            Logger.i("connected");
        }

        @Override
        public void disconnected() {

        }

        @Override
        public void scanTimeout() {
            Logger.i("scanTimeout");
        }

        @Override
        public void reconnectTimeout() {

        }

        @Override
        public void reconnecting() {

        }

        @Override
        public void dataIntervalException() {

        }
    };
    private BroadcastReceiver monitorStatuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle bundle = intent.getExtras();
            if (MagitorMonitorControl.ACTION_MONITOR_READY.equals(action)) {
            }

        }
    };
    /**
     * The order matters. setContentView comes before the init methods because they all call
     * findViewById. mHttpMethod is assigned before getDocResult, which sends its requests through
     * it. If bluetoothLeInit calls finish(), the remaining steps still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String tag = intent.getStringExtra("Flag");
        JPushInterface.setDebugMode(true); 	// 设置开启日志
        JPushInterface.init(this);
        setContentView(R.layout.activity_main_menu);
        toolBarViewInit();//主菜单工具栏
        slideMenuInit();//侧滑菜单栏
        mainMenuInit();//主界面导航栏
        bluetoothLeInit();//判断手机支持低功耗蓝牙
        bluetoothLeServiceStart();
        Beta.checkUpgrade();//app更新
        mHttpMethod = HttpMethod.getHttpInstance(this, this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MagitorMonitorControl.ACTION_MONITOR_READY);
        intentFilter.addAction(ACTION_DISCONNECTED);
        // Uses the application context. The receiver registered here is unregistered in onDestroy.
        monitorControl = MagitorMonitorControl.getInstance(getApplicationContext());
        monitorControl.registerReceiver();
        monitorControl.setMonitorStatusListener(mMonitorStatusListener);
        getDocResult();
    }
    /**
     * Loads the ECG records stored under the logged-in phone number and sends one diagnosis
     * request for each record whose diagdoc flag is 1. For example, records flagged 1, 2, 1 send
     * two requests. Each callback captures its own final ecgData, so a reply updates the record it
     * belongs to. A reply with result 0 moves that record's flag from 1 to 2 in the database, so
     * it is not asked for again next time.
     */
    private void getDocResult() {
        mECGSQLiteOperate = new ECGSQLiteOperate(this);
        ArrayList<ECGData> ecgDataArrayList = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
        for (idx = 0; idx < ecgDataArrayList.size(); idx++){
            final ECGData ecgData = ecgDataArrayList.get(idx);
            if (ecgData.getECGDATA_diagdoc() == 1){
                mHttpMethod.GetDiagnoseResult(ecgData.getEcgDataUnicode(),new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls this on a background thread, which is why showToast posts
                        // to the main thread.
                        showToast("连接服务器超时，请检查网络连接！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx status shows a toast and nothing else. The body is read as a
                        // string once, here.
                        if (response.isSuccessful()){
                            String str = response.body().string();
                            JSONObject jsonObject;
                            // If the body is not valid JSON, the callback returns quietly, with no
                            // toast and no change to the record.
                            try {
                                jsonObject = JSON.parseObject(str);
                            }catch (Exception e){
                                return;
                            }
                            // A null or empty JSON object counts as a parse error and shows a
                            // toast.
                            if (jsonObject != null&&jsonObject.size() > 0){
                                // Result 0 means the diagnosis is done. Any other result only logs
                                // the server's msg, leaving the flag at 1.
                                if (jsonObject.getInteger("result") == 0){
                                    ecgData.setECGDATA_diagdoc(2);
                                    mECGSQLiteOperate.updateECGDiagdoc(ecgData);
                                    Logger.i("医生诊断已完成");
                                }else Logger.i("***医生诊断"+jsonObject.getString("msg"));
                            }else showToast("数据解析错误！");
                        }else showToast("网络请求失败，请重新登录！");
                    }
                });
            }
        }
    }

    /*主界面工具栏初始化*/
    private void toolBarViewInit() {
        // Both toolbar icons are handled in onClick.
        findViewById(R.id.image_slidingmenu).setOnClickListener(this);
        findViewById(R.id.image_heart).setOnClickListener(this);

    }

    /*侧滑栏初始化*/
    private void slideMenuInit() {
        // Builds six rows as maps keyed pic and name. SimpleAdapter binds pic to the icon view and
        // name to the text view. The columns and picLogo arrays, the loop bound of 6, and the
        // click switch below all depend on the same row order. Reordering one without the others
        // would mismatch icons, labels or targets.
        List<Map<String, Object>> mData = new ArrayList<>();
        String[] columns = new String[]{"用户档案", "快速上手", "设备管理", "修改密码", "意见反馈", "关于我们"};
        int[] picLogo = new int[]{R.drawable.menu_user, R.drawable.menu_fast, R.drawable.menu_device,
                R.drawable.menu_overpsw, R.drawable.menu_suggest, R.drawable.menu_aboutus};
        ListView listView = (ListView) findViewById(R.id.list_menu);
        for (int i = 0; i < 6; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("pic", picLogo[i]);
            map.put("name", columns[i]);
            mData.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, mData, R.layout.slide_menu_list_item,
                new String[]{"pic", "name"}, new int[]{R.id.image_menuicom, R.id.text_memutext});
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Position is the row index in the order above, so 0 is the first entry and 5 the
                // last.
                switch (position) {
                    case 0:
                        intent = new Intent(main_menu.this, customer_paper.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(main_menu.this, fast_operate.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(main_menu.this, device_manage.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(main_menu.this, modify_psw.class);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(main_menu.this, suggest_feed.class);
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(main_menu.this, about_us.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        TextView textView = (TextView) findViewById(R.id.tv_version);
        textView.setText("Powered by ZenleTro");

        // The exit and push rows also go through onClick.
        findViewById(R.id.linear_exit).setOnClickListener(this);
        findViewById(R.id.jpush).setOnClickListener(this);
    }

    /*主界面初始化*/
    private void mainMenuInit() {
        // Takes eight page views out of one inflated layout. Their order sets the carousel
        // positions 0 to 7: page8, page7, page1, page3, page2, page4, page5, page6. Only positions
        // 2 to 5 are in the indicator and the wrap-around range, and pages 1, 3, 2 and 4 hold the
        // start, history, friends and health buttons. indicatorInit runs before viewPagerInit
        // because the page-change listener and setCurrentItem use mLinearIndicator.
        viewList = new ArrayList<>();
        View view = View.inflate(this, R.layout.layout_main_menu, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.main_page8);
        viewList.add(relativeLayout);
        RelativeLayout relativeLayout1 = (RelativeLayout) view.findViewById(R.id.main_page7);
        viewList.add(relativeLayout1);
        RelativeLayout relativeLayout7 = (RelativeLayout) view.findViewById(R.id.main_page1);
        View button_start = relativeLayout7.findViewById(R.id.button_start);
        button_start.setOnClickListener(this);
        viewList.add(relativeLayout7);
        RelativeLayout relativeLayout2 = (RelativeLayout) view.findViewById(R.id.main_page3);//historypart
        View button_history = relativeLayout2.findViewById(R.id.button_history);
        button_history.setOnClickListener(this);
        viewList.add(relativeLayout2);

        RelativeLayout relativeLayout3 = (RelativeLayout) view.findViewById(R.id.main_page2);
        View button_firends = relativeLayout3.findViewById(R.id.button_frends);
        button_firends.setOnClickListener(this);
        viewList.add(relativeLayout3);

        RelativeLayout relativeLayout4 = (RelativeLayout) view.findViewById(R.id.main_page4);
        View button_help = relativeLayout4.findViewById(R.id.button_health);
        button_help.setOnClickListener(this);
        viewList.add(relativeLayout4);

        RelativeLayout relativeLayout5 = (RelativeLayout) view.findViewById(R.id.main_page5);
        viewList.add(relativeLayout5);

        RelativeLayout relativeLayout6 = (RelativeLayout) view.findViewById(R.id.main_page6);
        viewList.add(relativeLayout6);
        indicatorInit();
        viewPagerInit(viewList);
        upgradeProgressInit();
    }

    /*ViewPager 小圆点指示器初始化*/
    private void indicatorInit() {
        // Adds four dots, one for each carousel position from 2 to 5. Each dot is 10dp square, and
        // each one after the first gets a 3dp left margin. Each dot is created disabled and then
        // enabled. onPageSelected disables the dot for the page shown.
        mLinearIndicator = (LinearLayout) findViewById(R.id.main_linear);
        for (int i = 0; i < 4; i++) {
            View indicator = new View(this);
            indicator.setBackgroundResource(R.drawable.menu_indicator);
            indicator.setEnabled(false);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DensityUtil.
                    dip2px(this, 10), DensityUtil.dip2px(this, 10));
            if (i > 0) {
                linearParams.leftMargin = DensityUtil.dip2px(this, 3);
            }
            mLinearIndicator.addView(indicator, linearParams);
            mLinearIndicator.getChildAt(i).setEnabled(true);
        }
    }

    /*ViewPager初始化*/
    private void viewPagerInit(List<View> viewList) {
        // Sizes the pager to 6/10 of the screen width and 5/9 of the height, using integer math.
        // On a 1080x1920 screen that gives 648x1066. Turning off clipping on both the pager and
        // its container lets neighbouring pages draw outside the pager's bounds. An offscreen
        // limit of 7 keeps all eight pages alive. The page margin is width/8, which is 135px at
        // 1080 wide.
        getScreenWH();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPagerContainer = (RelativeLayout) findViewById(R.id.viewPagerContainer);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.
                LayoutParams(screenWidth*6/10, screenHeight*5/9);
        mViewPager.setClipChildren(false);
        mViewPagerContainer.setClipChildren(false);
        mViewPager.setLayoutParams(relativeParams);
        mViewPager.setAdapter(new ViewPagerAdapter(viewList));
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.setOffscreenPageLimit(7);
        mViewPager.setPageMargin(screenWidth / 8);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Redraws on every scroll step so the scaled side pages repaint while moving.
                if (mViewPager != null) mViewPager.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                float total = (float) Runtime.getRuntime().totalMemory() / 1024 / 1024;
                float free = (float) Runtime.getRuntime().freeMemory() / 1024 / 1024;
                float max = (float) Runtime.getRuntime().maxMemory() / 1024 / 1024;
                // Positions 0, 1, 6 and 7 leave the dots unchanged. For positions 2 to 5, the
                // previous dot is re-enabled and dot position minus 2 is disabled. For example,
                // selecting position 4 disables dot 2 and sets indicatorIndex to 2.
                if (position <= 1 || position >= 6) return;
                else {
                    mLinearIndicator.getChildAt(indicatorIndex).setEnabled(true);
                    mLinearIndicator.getChildAt(position - 2).setEnabled(false);
                    indicatorIndex = position - 2;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Once a swipe settles on an edge page, this jumps without animation to the
                    // matching page at the other end, so the carousel wraps. Settling on 0 or 1
                    // jumps to 5, and settling on 6 or 7 jumps to 2. For example, swiping back
                    // from 2 lands on 1 and then shows 5.
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (mViewPager.getCurrentItem() < 2) {
                            mViewPager.setCurrentItem(5, false);
                        } else if (mViewPager.getCurrentItem() > 5) {
                            mViewPager.setCurrentItem(2, false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Opens on position 2, the page holding the start button.
        mViewPager.setCurrentItem(2);
        // Forwards touches on the wider container to the pager, so swipes that begin beside the
        // narrower pager still move it.
        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Scales each page between 1.0 and 1.2 by how far it is from the centre. A page at the centre
     * is 1.2. Pages beyond one page width either side are set back to 1.0.
     */
    class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MAX_SCALE = 1.2f;
        private static final float MIN_SCALE = 1.0f;

        @Override
        public void transformPage(View page, float position) {
            if (position < -1) {
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
            } else if (position <= 1) {
                // Grows linearly as |position| goes from 1 to 0. At position 0.5: 1.0 + 0.2 * 0.5
                // = 1.1. At position 0: 1.2.
                float scaleFloat = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
                page.setScaleX(scaleFloat);
                // Shifts the page toward the centre by twice its scale in pixels, at most 2.4px. A
                // page on the right (position > 0) moves left, and a page on the left moves right.
                if (position > 0) {
                    page.setTranslationX(-scaleFloat * 2);
                } else if (position < 0) {
                    page.setTranslationX(scaleFloat * 2);
                }
                page.setScaleY(scaleFloat);
            } else {
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
            }
        }
    }

    /*获取屏幕宽高*/
    private void getScreenWH() {
        // Reads the pixel width and height of the default display into the fields used by
        // viewPagerInit.
        DisplayMetrics displayMetrics;
        WindowManager windowManager = getWindowManager();
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * The service started here is stopped in the exit path of onBackPressed.
     */
    private void bluetoothLeServiceStart() {
        startService(new Intent(this, BluetoothLeService.class));
    }

    /**
     * If the device lacks Bluetooth LE, shows a toast and finishes. If there is no adapter or it
     * is off, opens the system enable prompt with REQUEST_ENABLE_BT.
     */
    private void bluetoothLeInit() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "手机不支持低功耗蓝牙！", Toast.LENGTH_SHORT).show();
            finish();
        }

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    private void upgradeProgressInit() {

    }

    /**
     * Lets a Toast be shown from an OkHttp worker thread: it is posted to the main thread.
     */
    private void showToast(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(main_menu.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles a JSON result from HttpMethod. Result 0, and any code other than 2, shows the
     * server's msg. Result 2 sends ExtendSession for the stored user ID. A null object shows a
     * server-error toast.
     */
    @Override
    public void ClientReturnMap(JSONObject jsonObject) {
        if (jsonObject != null){
            if (jsonObject.getInteger("result") == 0){
                showToast(jsonObject.getString("msg"));
            }else if (jsonObject.getInteger("result") == 2){
                mHttpMethod.ExtendSession(sp_manager.getLoginUserID(this),new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The session value is the first Set-Cookie header up to its first ';'.
                        List<String> cookies = response.headers().values("Set-Cookie");
                        if (cookies.size() > 0){
                            String cook = cookies.get(0);
                            // For example, a header of "SID=abc; Path=/" stores "SID=abc". The
                            // cookie is stored before the status is checked, so it is saved even
                            // from a failed response.
                            String session = cook.split(";")[0];
                            sp_manager.storeSession(main_menu.this,session);
                        }
                        if (response.isSuccessful()){
                            String str = response.body().string();
                            JSONObject jsonObject;
                            try {
                                jsonObject = JSON.parseObject(str);
                            }catch (Exception e){
                                showToast("返回数据格式错误，请联系客服！");
                                return;
                            }
                            // After the session request, result 0 leads to a UserLoginOut call.
                            // Any other result, and an unsuccessful response, show the same
                            // failure toast.
                            if (jsonObject.getInteger("result") == 0){
                                mHttpMethod.UserLoginOut();
                            }else showToast("设置信息失败，请重新登录后再次设置！");
                        }else showToast("设置信息失败，请重新登录后再次设置！");
                    }
                });
            }else showToast(jsonObject.getString("msg"));
        }else showToast("服务器相应错误，请联系技术人员！");

    }

    /**
     * Maps three HttpMethod feedback codes to toasts. Any other string is ignored.
     */
    @Override
    public void ClientReturnMsg(String str) {
        if (str.equals("FEEDBACK_MESSAGE_NET_ERROR")) {
            showToast("连接服务器超时，请检查网络连接！");
        }else if (str.equals("FEEDBACK_MESSAGE_SEND_FAIL")){
            showToast("信息发送失败，请重新发送！");
        }else if (str.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")){
            showToast("数据返回出现问题，请联系技术人员！");
        }
    }

    /**
     * One handler for every view registered with this, told apart by view ID.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_slidingmenu:
                final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.image_heart:
                startActivity(new Intent(this, about_heart.class));
                break;
            // Saves friend tag 0 before measuring and finishes this activity. The friends button
            // below saves tag 1 and leaves this activity open.
            case R.id.button_start:
                sp_manager.saveFriendTag(this,0);
                startActivity(new Intent(this, ECGMeasureActivity.class));
                finish();
                break;
            case R.id.button_frends:
                sp_manager.saveFriendTag(this,1);
                startActivity(new Intent(this, current_ecg.class));
                break;
            case R.id.button_history:
                startActivity(new Intent(this, ecghistory_list.class));
                break;
            case R.id.button_health:
                startActivity(new Intent(this, health_center.class));
                break;
            // Only the label text and toggle change here: toggle 0 shows the open label and
            // becomes 1, and toggle 1 shows the close label and becomes 0.
            case R.id.jpush:{
                TextView jpush = (TextView)findViewById(R.id.jpush);
                if(toggle == 0) {
                    jpush.setText("打开推送");
                    toggle = 1;
                }else{
                    jpush.setText("关闭推送");
                    toggle = 0;
                }
                break;
            }
            // Calls UserLoginOut, then goes to LoginActivity and finishes either way. When a
            // stored user ID exists, the stored phone, password and user ID are cleared to empty
            // strings first.
            case R.id.linear_exit:{
                mHttpMethod.UserLoginOut();
                if (TextUtils.isEmpty(Utils.getStringSharedPreference(main_menu.this, "user_userid_login"))){
                    Intent intent = new Intent(main_menu.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Utils.setStringSharedPreference(main_menu.this, "user_userphone_login", "");
                    Utils.setStringSharedPreference(main_menu.this, "user_userpsw_login", "");
                    Utils.setStringSharedPreference(main_menu.this, "user_userid_login", "");
                    Intent intent = new Intent(main_menu.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * An open drawer is closed first. Otherwise back must be pressed twice within 2000 ms to exit.
     * For example, presses at t and t+1500 exit, while a second press at t+2500 shows the toast
     * again and resets mLastTime. The exit stops BluetoothLeService, finishes, and ends the
     * process with System.exit(0).
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawer(Gravity.START);
        else if (System.currentTimeMillis() - mLastTime > 2000) {
            Toast.makeText(this, "再按一次将退出心蜜", Toast.LENGTH_SHORT).show();
            mLastTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(this, BluetoothLeService.class);
            stopService(intent);
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Undoes the hookups from onCreate. It unregisters the monitor control's receiver and calls
     * cleanClientFeedback on the HttpMethod that was given this activity as its feedback, then
     * drops these references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager.removeAllViews();
        viewList = null;
        mViewPager = null;
        monitorControl.unRegisterReceiver();
        monitorControl = null;
        mECGSQLiteOperate = null;
        mHttpMethod.cleanClientFeedback();
        mHttpMethod = null;
    }


}
