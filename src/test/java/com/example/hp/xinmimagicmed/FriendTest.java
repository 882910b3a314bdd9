/*
 * Drives the friend-trial measurement on current_ecg end to end under Robolectric, with a
 * simulated monitor at a fixed MAC. The @Before hook registers the account on the shared server
 * object, so every later login in these tests succeeds. startMeasuring logs in, opens the screen
 * and starts; stop confirms the end dialog. Tests combine these with simulated waits to get long,
 * short or lost-link runs. They then check the live screen text, receiver counts, sample counts in
 * the ECG library, the result screen and the files under the account's folder in
 * appConfigure.CR_PATH.
 */
package com.example.hp.xinmimagicmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.hp.xinmimagicmed.Activity.current_ecg;
import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.utils.appConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import android.content.Intent;

import java.io.File;

import stubs.monitor.MagitorMonitor;

/** J14 friend measurement through the second Bluetooth stack, with the monitor and ECG library stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest extends AppTestBase {
    private static final String PHONE = "13512345678";
    private static final String MAC = "C4:BE:84:10:20:40";

    @Before
    public void addAccount() {
        server.addAccount(PHONE, "abc12345");
    }

    /**
     * Start and stop share the image_start button. The three-second wait lets scanning, connecting
     * and the first packets happen before callers read the screen.
     */
    private AppDriver startMeasuring() throws Exception {
        AppDriver app = AppDriver.logIn(PHONE, "abc12345").tap("button_frends");
        assertTrue(app.top() instanceof current_ecg);
        assertTrue(app.screen().contains("好友体验"));
        return app.tap("image_start").waitSeconds(3);
    }

    /**
     * The first tap only asks for confirmation, and the positive dialog button ends the run. The
     * wait lets the result screen or the short-run notice appear.
     */
    private AppDriver stop(AppDriver app) throws Exception {
        app.tap("image_start");
        assertTrue(app.screen().contains("确认结束本次测量吗"));
        return app.dialogButton("positive").waitSeconds(3);
    }

    @Test
    public void aFriendMeasuresAMinuteAndTheResultOpensWithoutAStoredRow() throws Exception {
        MagitorMonitor monitor = new MagitorMonitor(MAC).powerOn();
        monitor.heartRate = 80;
        AppDriver app = startMeasuring().waitSeconds(3);
        String live = app.screen();
        assertTrue(live, live.contains("#heart_rate 80"));
        assertTrue(live, live.contains("#image_start [stop_button]"));
        // each broadcast reaches the screen once, and the monitor control's two receivers (data, OTA) once each
        ShadowApplication shadowApp = org.robolectric.Shadows.shadowOf(app.app);
        assertEquals(1, shadowApp.getReceiversForIntent(new Intent(MagitorMonitorControl.ACTION_ECGDATA_CHANGE)).size());
        assertEquals(2, shadowApp.getReceiversForIntent(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")).size());
        // Each sent packet must add 50 samples to the library's running count, so 12 packets give
        // 600 samples. packetsSent is read right before the check so both counts come from the
        // same moment.
        int sent = monitor.packetsSent();
        assertEquals(sent * 50, com.zenletro.mgclib.MgcMeasure.getInstance().getCurSmpCounts());

        // The run has already lasted 6 simulated seconds, and 55 more take it past a minute. That
        // is long enough for a result rather than the short-run notice.
        stop(app.waitSeconds(55));
        assertTrue(app.screen(), app.top() instanceof measure_result);
        // A friend's run opens the result screen but stores no database row for the account.
        // Instead, five files sit in the account folder until the result screen is left.
        assertTrue(new ECGSQLiteOperate(app.app).selectById(PHONE).isEmpty());
        File folder = new File(appConfigure.CR_PATH, PHONE);
        assertEquals(5, folder.list().length);
        // Going back from the result screen must delete every file in the folder.
        app.back();
        assertEquals(0, folder.list().length);
    }

    @Test
    public void aShortFriendRunIsNotKept() throws Exception {
        new MagitorMonitor(MAC).powerOn();
        AppDriver app = stop(startMeasuring());
        assertTrue(app.screen().contains("您的有效测量时间过短，不会生成测量记录！"));
        assertEquals(0, new File(appConfigure.CR_PATH, PHONE).list().length);
    }

    @Test
    public void aLostLinkIsRegainedAndAPacketOfAnotherLengthIsDropped() throws Exception {
        MagitorMonitor monitor = new MagitorMonitor(MAC).powerOn();
        AppDriver app = startMeasuring();
        monitor.dropLink();
        app.waitSeconds(3);
        // dropLink cuts the link, and the reconnect shows as the monitor's second connection.
        assertEquals(2, monitor.connections());
        // A 20-byte packet is neither 57 nor 40 bytes long, so the parser drops it. The checks
        // after it show packets still flow and measuring goes on.
        monitor.sendRaw(new byte[20]);
        int sent = monitor.packetsSent();
        app.waitSeconds(2);
        assertTrue(monitor.packetsSent() > sent);
        assertTrue(app.screen().contains("#image_start [stop_button]"));
    }

    @Test
    public void noMonitorNearbyGivesUpAfterAMinute() throws Exception {
        // Bluetooth is on but no monitor is powered on, so the scan runs its full 60 seconds
        // before the no-device toast.
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppDriver app = startMeasuring();
        assertTrue(app.screen().contains("正在扫描设备"));
        app.waitSeconds(60);
        assertTrue(app.takeToasts().contains("附近未搜索到设备！"));
    }
}
