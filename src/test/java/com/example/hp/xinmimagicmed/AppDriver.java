/*
 * Drives the app under Robolectric the way a user and the phone would, keeping its own back stack
 * of activity controllers with the visible screen at the head. Each user step finds its target in
 * the showing popup, then the showing dialog, then the top activity, acts on it, and ends with
 * settle(). settle() runs due main-thread work, draws frames, takes each activity or service the
 * app asked to start, and drops finished activities until nothing changes. The static helpers
 * reset the app's static state and start a local MQTT broker before a driver is made, and screen()
 * turns the current windows, outside intents and new toasts into text.
 */
package com.example.hp.xinmimagicmed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hp.xinmimagicmed.Activity.AppUtil;
import com.example.hp.xinmimagicmed.Activity.SPUtil;
import com.example.hp.xinmimagicmed.BroadReceiver.NetWorkStateReceiver;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Runs the app as a user would inside Robolectric: starts the launcher activity, brings up every activity and
 * service the app starts, and carries out user steps (tap, type, dialog buttons, links, permissions, back, wait).
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Back stack of launched activities, pushed by launch and popped by pop, so peek() is always
     * the screen on top.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Toast texts already collected but not yet handed out; collectToasts appends to it and
     * takeToasts empties it.
     */
    private final List<String> toasts = new ArrayList<>();
    /** intents for the system or other apps (permission requests, settings, sharing) */
    private final List<String> outside = new ArrayList<>();
    /**
     * One controller per service class, so starting the same class again reaches the running
     * instance instead of building a second one.
     */
    private final java.util.Map<Class<?>, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    /** every driver's services, ended when the next test starts its "process" (their threads would outlive it) */
    private static final List<ServiceController<? extends Service>> RUNNING = new ArrayList<>();
    /**
     * Index into the application's shown-toast list up to which texts are collected; starting at
     * the current size skips toasts from before this driver, e.g. two earlier toasts make
     * collection begin at index 2.
     */
    private int toastCount = shadowOf(app).getShownToasts().size();

    /** the system's connectivity broadcast (online), then the launcher activity */
    public AppDriver start(boolean online) throws Exception {
        // the phone: Bluetooth LE, storage mounted, and the network when online
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        if (online) {
            ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
            // Clearing first leaves the Wi-Fi network added below as the only one the connectivity
            // manager knows.
            connectivity.clearAllNetworks();
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // The factory call above takes no type name, so it is written into the field directly
            // for code that reads getTypeName.
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            connectivity.addNetwork(ShadowNetwork.newInstance(1), wifi);
            // The same broadcast the system sends when connectivity changes, so the app's
            // registered receivers learn the network is up.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Request code -1 and no caller: the launcher activity has nobody to return a result to.
        launch(launch, -1, null);
        return settle();
    }

    public Activity top() {
        // Null on an empty stack, which is the state after back() sees the app exit.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode, Activity caller) throws Exception {
        // An intent with no component is not one of this app's activities, so only its action is
        // recorded for screen() to list.
        if (intent.getComponent() == null) {
            outside.add(String.valueOf(intent.getAction()));
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty()) {
            // The previous top is paused and stopped before the new one is created, so only one
            // activity is resumed at a time.
            stack.peek().pause().stop();
        }
        stack.push(controller);
        controller.create();
        if (!controller.get().isFinishing()) {      // an activity that finishes in onCreate is never shown
            controller.start().postCreate(null).resume().visible();
        }
        // Only a start for a result passes a caller; an activity already finished by now is popped
        // and its result handed to the caller. The shadow is taken before pop so its result code
        // and intent can still be read after the activity is destroyed.
        if (caller != null && controller.get().isFinishing()) {
            ShadowActivity result = shadowOf(controller.get());
            pop();
            shadowOf(caller).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        }
    }

    private void pop() {
        // Takes the top through pause, stop and destroy, then brings the one below back with
        // restart and resume, as a back press would.
        ActivityController<? extends Activity> done = stack.pop();
        done.pause().stop().destroy();
        if (!stack.isEmpty()) {
            stack.peek().restart().resume();
        }
    }

    /** runs what is due on the main thread, starts what the app started, and drops finished activities */
    public AppDriver settle() throws Exception {
        // Each round may start one activity and one service and drop any finished ones; the loop
        // ends at the first round that changes nothing, and the cap of 50 rounds keeps a screen
        // that keeps starting screens from hanging the test.
        for (int round = 0; round < 50; round++) {
            // Runs the tasks due now on the main looper without moving its clock.
            shadowOf(Looper.getMainLooper()).idle();
            drawFrames();
            boolean changed = false;
            Activity top = top();
            // Taking the next started activity consumes it, so each start is handled once; a plain
            // startActivity carries request code -1 and so gets no caller.
            ShadowActivity.IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                launch(next.intent, next.requestCode, next.requestCode >= 0 ? top : null);
                changed = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                changed = true;
            }
            // A loop rather than a single check, because popping one finished activity can uncover
            // another that has also finished.
            while (!stack.isEmpty() && top().isFinishing()) {
                pop();
                changed = true;
            }
            if (!changed) {
                break;
            }
        }
        // Collected after the loop so toasts from every round, including those from popped
        // screens, are kept.
        collectToasts();
        return this;
    }

    /** the screen-sized bitmap the frames are drawn on */
    private android.graphics.Canvas canvas;

    /**
     * what the host's renderer does: draws the top screen, and while a view asks to be drawn again on the next frame
     * (a drawer or pager settling, a list scrolling), lets a frame pass and draws it again
     */
    private void drawFrames() {
        View decor = top() == null ? null : top().getWindow().getDecorView();
        // Nothing is laid out yet when the window has no size, and a zero-sized bitmap cannot be
        // created.
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        // The bitmap is reused across frames and rebuilt only when the window size changes.
        if (canvas == null || canvas.getWidth() != decor.getWidth() || canvas.getHeight() != decor.getHeight()) {
            canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                    decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        }
        // The root's next-frame runnable is read by reflection; its mPosted flag, checked after
        // each draw, tells whether a view asked to be drawn again.
        Object nextFrame = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(decor, "getViewRootImpl"),
                "mInvalidateOnAnimationRunnable");
        // At most 100 frames of 16 ms, i.e. 1.6 seconds of main-thread clock, so a view that never
        // stops animating still lets the step finish.
        for (int frame = 0; frame < 100; frame++) {
            decor.draw(canvas);
            if (!ReflectionHelpers.<Boolean>getField(nextFrame, "mPosted")) {
                return;
            }
            // Advancing the clock by one frame runs the posted frame callback and any animation
            // steps that became due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** a service started again gets the new start on its running instance */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> running = services.get(cls);
        if (running == null) {
            // create runs once per class; every start, the first included, then goes through
            // startCommand with flags 0 and start id 1.
            running = Robolectric.buildService(cls, intent).create();
            services.put(cls, running);
            // Recorded in the static list as well, so freshProcess can destroy it even after this
            // driver is gone.
            RUNNING.add(running);
        }
        running.withIntent(intent).startCommand(0, 1);
    }

    private void collectToasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        // toastCount only grows, so each toast's text is read once, from its shadow's text field.
        for (; toastCount < shown.size(); toastCount++) {
            toasts.add(String.valueOf(ReflectionHelpers.<CharSequence>getField(Shadow.extract(shown.get(toastCount)), "text")));
        }
    }

    /**
     * WeChat's answer to the app's sign-in request, sent to the app as WeChat sends it: the user agreed and WeChat
     * gives this code, or (null) the user cancelled
     */
    public AppDriver weChatAnswers(String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        // A null code stands for the user cancelling; any other value is sent as a success
        // carrying that code.
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "MagitorCare";
        android.os.Bundle bundle = new android.os.Bundle();
        // Writes the response fields into the bundle under the SDK's own keys, so the app decodes
        // it as it would a real answer.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        args.launchMode = 1;                    // a plain startActivity
        Intent[] sent = new Intent[1];
        // The wrapper makes the call look sent from the WeChat package and catches the intent the
        // SDK builds instead of starting anything, so the driver can launch it itself.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        }, args);
        // Launched with no caller, so the answering activity is pushed on top rather than returned
        // as a result to the screen that asked.
        launch(sent[0], -1, null);
        return settle();
    }

    /**
     * the Alipay app's answer to the sign-in request: the user agreed. The login screen gets it as AuthTask's
     * thread hands it on (a message to its handler), in the form that AuthTask.authV2 returns
     */
    public AppDriver alipayAnswers(String userId) throws Exception {
        java.util.Map<String, String> answer = new java.util.HashMap<>();
        // The map holds the same three keys that AuthTask.authV2 returns.
        answer.put("resultStatus", "9000");
        answer.put("memo", "");
        // The auth code comes from the clock in hex and so differs each call; the user id appears
        // in both the open id and the user_id field.
        answer.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"" + Long.toHexString(System.nanoTime())
                + "\"&alipay_open_id=\"open" + userId + "\"&user_id=\"" + userId + "\"");
        // The handler is read from the top activity, so the login screen must be on top; the
        // message, with what 0, runs when settle idles the main looper.
        android.os.Handler handler = ReflectionHelpers.getField(top(), "mHandler");
        handler.sendMessage(handler.obtainMessage(0, answer));
        return settle();
    }

    /** consent on record and the guide seen, as after a first start */
    public static void consentGiven() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored with the version code of this build, so the saved value matches the running app.
        SPUtil.put(app, "sp_version_code", AppUtil.getAppVersionCode(app));
        SPUtil.put(app, "sp_privacy", true);
        Utils.setBooleanSharedPreference(app, "app_first_start", true);
    }

    /** starts the app (consent given) and waits at the login screen */
    public static AppDriver loginScreen() throws Exception {
        consentGiven();
        // The wait gives timed main-thread work 3 seconds of clock before checking that the login
        // screen is the one on top.
        AppDriver app = new AppDriver().start(true).waitSeconds(3);
        org.junit.Assert.assertTrue(app.top() instanceof com.example.hp.xinmimagicmed.Activity.LoginActivity);
        return app;
    }

    /** starts the app (consent given) and logs in from the login screen */
    public static AppDriver logIn(String phone, String password) throws Exception {
        // The final one-second wait lets the login request run on its network thread and its
        // answer reach the main thread.
        return loginScreen().type("edit_phone", phone).type("edit_psw", password).tap("button_login").waitSeconds(1);
    }

    /** a new process: the app's static state as it is at launch */
    public static void freshProcess() {
        // Services of every earlier driver are destroyed; one whose environment is already torn
        // down throws, and that is ignored so the rest still end.
        for (ServiceController<? extends Service> service : RUNNING) {
            try {
                service.destroy();
            } catch (RuntimeException ended) {
                // its environment is already gone
            }
        }
        RUNNING.clear();
        // The scan timer is cancelled so its thread stops running tasks after the test that
        // started it.
        java.util.Timer scanTimer = ReflectionHelpers.getStaticField(
                com.example.hp.xinmimagicmed.bluetoothle.ProfileScanning.class, "mLeScanTimer");
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        // The fields below are put back to their start-of-process values, and the singletons are
        // cleared so none keeps an earlier test's application or objects.
        ReflectionHelpers.setStaticField(NetWorkStateReceiver.class, "wifiNetWorkState", false);
        ReflectionHelpers.setStaticField(NetWorkStateReceiver.class, "dataNetWorkState", false);
        ReflectionHelpers.setStaticField(HttpMethod.class, "mHttpMethod", null);
        ReflectionHelpers.setStaticField(com.zenletro.MagicSdkManager.class, "sManager", null);
        ReflectionHelpers.setStaticField(com.zenletro.SdkApp.class, "sContext", null);
        ReflectionHelpers.setStaticField(com.example.hp.xinmimagicmed.device.DeviceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.zenletro.protocol.EcgAlgorithm.class, "ecgAlgorithm", null);
        ReflectionHelpers.setStaticField(com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl.class,
                "magitorMonitorControl", null);
        ReflectionHelpers.setStaticField(com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl.class,
                "mMonitorStatus", 0);
        ReflectionHelpers.setStaticField(com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl.class,
                "mMonitorIsWorking", false);
        ReflectionHelpers.setStaticField(com.example.hp.xinmimagicmed.mqtt.MQTTService.class, "sClient", null);
        // Recomputed from this test's external storage directory, as it would be in a new process.
        com.zenletro.utils.appConfigure.CR_PATH = android.os.Environment.getExternalStorageDirectory() + "/XinMiMagicMed";
        ReflectionHelpers.setStaticField(com.example.hp.xinmimagicmed.Bluetooth.BluetoothConnectManager.class, "sManager", null);
        ReflectionHelpers.setStaticField(com.example.hp.xinmimagicmed.CommonUtils.ToastUtils.class, "mToastUtils", null);
        // These two fields are set to the current application and a toast helper built on it,
        // rather than cleared.
        ReflectionHelpers.setStaticField(com.example.hp.xinmimagicmed.bluetoothle.ProfileScanning.class, "mContext",
                RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(com.example.hp.xinmimagicmed.bluetoothle.ProfileScanning.class, "mToastUtil",
                com.example.hp.xinmimagicmed.CommonUtils.ToastUtils.getInstanc(RuntimeEnvironment.getApplication()));
        // Runs after sManager is cleared above, so it is initialised with this test's application.
        com.zenletro.MagicSdkManager.getManager().onInit(RuntimeEnvironment.getApplication());
        // one JVM runs every test: a thread left by an earlier test that fails must not reach the crash
        // reporter, whose handler ends the process; such failures are printed instead
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            System.err.println("UNCAUGHT in " + thread.getName());
            error.printStackTrace();
        });
    }

    /** an MQTT broker (moquette) on a free port of this machine, which the app is pointed at (mqtt.broker) */
    public static io.moquette.broker.Server startBroker() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed again so the
        // broker can bind it.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Anonymous clients allowed, no persistence, no telemetry and no websocket listener, so a
        // test leaves no files or outside traffic behind.
        java.util.Properties config = new java.util.Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("websocket_port", "disabled");
        io.moquette.broker.Server broker = new io.moquette.broker.Server();
        broker.startServer(config);
        // Set only after startServer returns, so the address the app is pointed at already has a
        // listening broker.
        System.setProperty("mqtt.broker", "tcp://127.0.0.1:" + port);
        return broker;
    }

    /** lets time pass: the main thread's clock, and real time for the app's network threads */
    public AppDriver waitSeconds(double seconds) throws Exception {
        // Time passes in 100 ms steps, each a real sleep for background threads and the same span
        // on the main looper's clock, then a settle; seconds * 10 rounds up, e.g. 0.25 gives steps
        // i = 0, 1, 2, i.e. 300 ms.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
        return this;
    }

    private Dialog dialog() {
        // Only the most recent dialog is considered; one that is hidden or belongs to an activity
        // below the top counts as none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return onTop(dialog.getContext()) ? dialog : null;
    }

    /** true unless the context is an activity other than the top one (whose windows are no longer seen) */
    private boolean onTop(Context context) {
        // Unwraps wrapper contexts until an activity or a plain context is reached, e.g. a
        // dialog's theme wrapper around the top activity reaches that activity; contexts that are
        // not activities, such as the application, count as on top.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == top() || !(context instanceof Activity);
    }

    public View find(String idName) {
        // Popup, dialog and screen are searched in that order and the first hit wins, so a popup
        // view with the same id hides one on the screen.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        android.widget.PopupWindow popup = popup();
        Dialog dialog = dialog();
        View view = popup == null ? null : popup.getContentView().findViewById(id);
        if (view == null && dialog != null) {
            view = dialog.findViewById(id);
        }
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalStateException("no view #" + idName + " on " + top().getClass().getSimpleName());
        }
        return view;
    }

    public AppDriver tap(String idName) throws Exception {
        // The click listener runs synchronously; settle then runs what it posted and starts any
        // screen it opened.
        find(idName).performClick();
        return settle();
    }

    /** types into a field, or scrolls a number picker to the value (or the shown choice) given */
    public AppDriver type(String idName, String text) throws Exception {
        View view = find(idName);
        if (view instanceof android.widget.NumberPicker) {
            android.widget.NumberPicker picker = (android.widget.NumberPicker) view;
            // With shown choices the value is the minimum plus the choice's index, e.g. minimum 1
            // and choices {"A", "B", "C"} with text "B" give 2; without them the text is parsed as
            // the number itself.
            int value = picker.getDisplayedValues() == null ? Integer.parseInt(text)
                    : picker.getMinValue() + java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(text);
            ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",       // as a scroll ends, telling listeners
                    ReflectionHelpers.ClassParameter.from(int.class, value),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
        } else {
            ((EditText) view).setText(text);
        }
        return settle();
    }

    /** taps the n-th link (0 first) in a text */
    public AppDriver link(String idName, int n) throws Exception {
        TextView view = (TextView) find(idName);
        // The text must be Spanned; an n not below the number of clickable spans found throws.
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        spans[n].onClick(view);
        return settle();
    }

    private android.widget.PopupWindow popup() {
        // Only the latest popup window counts, and only while it is showing over the top activity.
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && onTop(popup.getContentView().getContext()) ? popup : null;
    }

    /** taps the view showing this text: in a popup first, then a dialog, then the screen */
    public AppDriver tapText(String text) throws Exception {
        android.widget.PopupWindow popup = popup();
        Dialog dialog = dialog();
        // A missing popup or dialog leaves a null root, which the loop skips; the first root
        // holding a match wins.
        View[] roots = {popup == null ? null : popup.getContentView(),
                dialog == null ? null : dialog.getWindow().getDecorView(), top().getWindow().getDecorView()};
        for (View root : roots) {
            View found = root == null ? null : withText(root, text);
            if (found != null) {
                found.performClick();
                return settle();
            }
        }
        throw new IllegalStateException("no view shows " + text);
    }

    private static View withText(View view, String text) {
        // Depth-first in child order with an exact, whole-text match, so a view whose text only
        // contains the given text is not found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** taps the n-th row (0 first) of a list */
    public AppDriver item(String idName, int n) throws Exception {
        View list = find(idName);
        if (list instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list;
            // After the scroll, measuring and laying out at the list's current size binds the row
            // at n now, so its view holder exists for the click.
            rows.scrollToPosition(n);
            rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
            rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
            rows.findViewHolderForAdapterPosition(n).itemView.performClick();
        } else {
            ((AdapterView<?>) list).performItemClick(null, n, n);
        }
        return settle();
    }

    /** the push service's notification broadcast, as it delivers one to the app */
    public AppDriver push(int notificationId) throws Exception {
        // Category and package are both set to the app's package, so the broadcast reaches only
        // this app's receivers.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.NOTIFICATION_ID", notificationId));
        return settle();
    }

    /** taps an alert dialog's button: "positive" or "negative" */
    public AppDriver dialogButton(String which) throws Exception {
        Dialog dialog = dialog();
        // Any word other than "positive" picks the negative button.
        int button = "positive".equals(which) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        // The support library's AlertDialog does not extend the platform AlertDialog, so each kind
        // is cast on its own.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((AlertDialog) dialog).getButton(button).performClick();
        }
        return settle();
    }

    /** answers the last permission request: all granted, or all refused */
    public AppDriver permissions(boolean grant) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting also records the permissions on the application, so later permission checks
            // see them granted; refusal leaves earlier grants as they are.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // Every requested permission gets the same result, in the order they were requested.
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return settle();
    }

    /** true once the app has ended its process (System.exit) */
    public boolean exited;

    public AppDriver back() throws Exception {
        Dialog dialog = dialog();
        if (dialog != null) {
            // A showing dialog takes the back press instead of the screen.
            dialog.onBackPressed();
        } else {
            SecurityManager before = System.getSecurityManager();
            // For the length of this call, System.exit is turned into a SecurityException that the
            // catch below sees; every other permission check passes, and the previous manager is
            // restored in finally.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                top().onBackPressed();
            } catch (SecurityException e) {
                // The stack is emptied without lifecycle calls, so top() is null afterwards and
                // screen() reports that the app has exited.
                exited = true;
                stack.clear();
                return this;
            } finally {
                System.setSecurityManager(before);
            }
        }
        return settle();
    }

    /** carries out one step written as name:argument[:argument] */
    public AppDriver step(String step) throws Exception {
        // Split into at most three parts, so a typed text may contain colons, e.g.
        // "type:edit_psw:a:b" types "a:b", and "type:edit_phone" types an empty text.
        String[] p = step.split(":", 3);
        switch (p[0]) {
            case "tap": return tap(p[1]);
            case "type": return type(p[1], p.length > 2 ? p[2] : "");
            case "link": return link(p[1], Integer.parseInt(p[2]));
            case "item": return item(p[1], Integer.parseInt(p[2]));
            case "text": return tapText(p[1]);
            case "push": return push(Integer.parseInt(p[1]));
            case "dialog": return dialogButton(p[1]);
            case "grant": return permissions(true);
            case "deny": return permissions(false);
            case "back": return back();
            case "wait": return waitSeconds(Double.parseDouble(p[1]));
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** the toasts shown since the last call */
    public List<String> takeToasts() {
        collectToasts();
        // A copy is returned before the list is cleared, so a second call without new toasts
        // returns an empty list.
        List<String> taken = new ArrayList<>(toasts);
        toasts.clear();
        return taken;
    }

    /** the screen as text: the activity, its visible texts, the showing dialog's texts, and new toasts */
    public String screen() {
        StringBuilder sb = new StringBuilder("=== ");
        Activity top = top();
        sb.append(top == null ? (exited ? "(the app has exited)" : "(no activity)") : top.getClass().getSimpleName()).append('\n');
        if (top != null) {
            texts(top.getWindow().getDecorView(), sb, "  ");
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), sb, "    ");
        }
        android.widget.PopupWindow popup = popup();
        if (popup != null) {
            sb.append("  [popup]\n");
            texts(popup.getContentView(), sb, "    ");
        }
        // Outside intents and toasts are each listed once: both lists are emptied as the screen is
        // read.
        for (String action : outside) {
            sb.append("  [system] ").append(action).append('\n');
        }
        outside.clear();
        for (String toast : takeToasts()) {
            sb.append("  [toast] ").append(toast).append('\n');
        }
        return sb.toString();
    }

    private void texts(View view, StringBuilder sb, String indent) {
        // A hidden view is skipped together with everything inside it.
        if (!view.isShown()) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, are named, so framework
        // ids stay out of the text.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? "#" + app.getResources().getResourceEntryName(view.getId()) + " " : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint in parentheses; a text view with neither text, hint
            // nor id adds no line.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty() || !id.isEmpty()) {
                sb.append(indent).append(id).append(shown.replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof WebView) {
            sb.append(indent).append(id).append("[web] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof ImageView) {
            CharSequence description = view.getContentDescription();
            android.graphics.drawable.Drawable image = ((ImageView) view).getDrawable();
            // The image's resource name is used only when there is no content description.
            int res = description == null && image != null ? shadowOf(image).getCreatedFromResId() : 0;
            if (description != null || res > 0) {
                sb.append(indent).append(id).append('[')
                        .append(description != null ? description : app.getResources().getResourceEntryName(res))
                        .append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb, indent);
            }
        }
    }
}
