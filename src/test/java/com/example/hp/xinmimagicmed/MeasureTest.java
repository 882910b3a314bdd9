/*
 * Runs the device-SDK measurement screen against a simulated monitor at a fixed MAC, and also
 * covers device management and the packet parser. startMeasuring logs in, opens ECGMeasureActivity
 * and starts; stop confirms the end dialog. Tests chain these with simulated waits to make kept,
 * short, invalid and lost-link runs. Results are read from the screen text, shared preferences
 * (bound device, firmware, reconnect time, start time), the ECG database and the record files
 * under appConfigure.CR_PATH. The last test calls MagitorMonitorDataParser directly on byte
 * arrays.
 */
package com.example.hp.xinmimagicmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.hp.xinmimagicmed.Activity.ECGMeasureActivity;
import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.model.ECGData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.monitor.MagitorMonitor;

/** J13 measurement through the device SDK with the monitor and ECG library stand-ins; J12 device management. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest extends AppTestBase {
    private static final String PHONE = "13612345678";
    private static final String MAC = "C4:BE:84:10:20:30";

    @Before
    public void addAccount() {
        server.addAccount(PHONE, "abc12345");
    }

    /** logs in, opens the measuring screen and starts; returns once the monitor is measuring */
    private AppDriver startMeasuring() throws Exception {
        AppDriver app = AppDriver.logIn(PHONE, "abc12345").tap("button_start");
        assertTrue(app.top() instanceof ECGMeasureActivity);
        return app.tap("image_start").waitSeconds(2);
    }

    private AppDriver stop(AppDriver app) throws Exception {
        app.tap("image_start");
        assertTrue(app.screen().contains("确认结束本次测量吗"));
        return app.dialogButton("positive").waitSeconds(3);
    }

    @Test
    public void measuringForAMinuteSavesTheRecordAndOpensTheResult() throws Exception {
        MagitorMonitor monitor = new MagitorMonitor(MAC).powerOn();
        monitor.heartRate = 75;
        AppDriver app = startMeasuring().waitSeconds(3);
        String live = app.screen();
        assertTrue(live, live.contains("#heart_rate 75"));
        assertTrue(live, live.contains("[battery_2]"));
        assertTrue(live, live.contains("#image_start [stop_button]"));
        // Once connected, the monitor's MAC is stored as the bound device and its firmware version
        // is saved too.
        assertEquals(MAC, Utils.getStringSharedPreference(app.app, "app_bind_device"));
        assertEquals("2.0.2", Utils.getStringSharedPreference(app.app, "firmware_version"));

        // Back while measuring is refused with a dialog whose positive button only closes it. The
        // run lasts 2 + 3 + 58 = 63 seconds, past the one-minute minimum.
        app.back();
        assertTrue(app.screen().contains("请结束测量后再次退出！"));
        app.dialogButton("positive").waitSeconds(58);
        stop(app);
        assertFalse(monitor.isMeasuring());
        assertTrue(app.screen(), app.top() instanceof measure_result);

        List<ECGData> rows = new ECGSQLiteOperate(app.app).selectById(PHONE);
        assertEquals(1, rows.size());
        String path = rows.get(0).getECGDATA_address();
        // A kept run writes five files sharing the base path stored in ECGDATA_address, one per
        // extension. The .xml carries the summary, including the average heart rate set on the
        // monitor.
        for (String ext : new String[]{".dat", ".hea", ".qrs", ".ann", ".xml"}) {
            assertTrue(ext, new File(path + ext).exists());
        }
        String xml = new String(Files.readAllBytes(new File(path + ".xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<HR_Overall_Avg>75</HR_Overall_Avg>"));
    }

    @Test
    public void aShortRunIsNotKept() throws Exception {
        new MagitorMonitor(MAC).powerOn();
        File folder = new File(com.zenletro.utils.appConfigure.CR_PATH, PHONE);
        // About 5 seconds (2 + 3) is too short to keep. No row is stored, measureStartTime is
        // cleared to "", the folder is empty and the button shows start again.
        AppDriver app = stop(startMeasuring().waitSeconds(3));
        assertTrue(app.screen().contains("您的有效测量时间过短，不会生成测量记录！"));
        assertTrue(app.screen().contains("#image_start [start_button]"));
        assertTrue(new ECGSQLiteOperate(app.app).selectById(PHONE).isEmpty());
        assertEquals("", Utils.getStringSharedPreference(app.app, "measureStartTime"));
        assertEquals(0, folder.list().length);
    }

    @Test
    public void tooFewBeatsInAMinuteIsInvalid() throws Exception {
        MagitorMonitor monitor = new MagitorMonitor(MAC).powerOn();
        // At 8 beats a minute, a run of 2 + 60 seconds is long enough but is rejected as invalid
        // ECG data, so no row is stored.
        monitor.heartRate = 8;
        AppDriver app = stop(startMeasuring().waitSeconds(60));
        String screen = app.screen();
        assertTrue(screen, screen.contains("无效的心电数据，请检查您的设备是否正确佩戴！"));
        assertTrue(new ECGSQLiteOperate(app.app).selectById(PHONE).isEmpty());
    }

    @Test
    public void aLostLinkIsRegainedWhileMeasuring() throws Exception {
        MagitorMonitor monitor = new MagitorMonitor(MAC).powerOn();
        AppDriver app = startMeasuring();
        monitor.dropLink();
        app.settle();
        // The reconnecting notice shows at once. Within eight seconds the monitor sees a second
        // connection and is still measuring, and packets keep arriving.
        assertTrue(app.screen().contains("正在重连设备"));
        app.waitSeconds(8);
        assertEquals(2, monitor.connections());
        assertTrue(monitor.isMeasuring());
        int sent = monitor.packetsSent();
        app.waitSeconds(2);
        assertTrue(monitor.packetsSent() > sent);
        assertTrue(app.screen().contains("#image_start [stop_button]"));
    }

    @Test
    public void aScanThatFindsNothingGivesUpAfterAMinute() throws Exception {
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppDriver app = startMeasuring();
        assertTrue(app.screen().contains("正在扫描设备"));
        app.waitSeconds(60);
        assertTrue(app.takeToasts().contains("附近未搜索到设备！"));
    }

    @Test
    public void bluetoothOffFindsNoDevice() throws Exception {
        // Unlike the scan test, Bluetooth is not enabled here, and the no-device toast appears
        // without any wait.
        AppDriver app = startMeasuring();
        assertTrue(app.takeToasts().contains("附近未搜索到设备！"));
    }

    @Test
    public void deviceManagementShowsSetsAndUnbinds() throws Exception {
        MagitorMonitor monitor = new MagitorMonitor(MAC).powerOn();
        AppDriver app = stop(startMeasuring());
        app.dialogButton("positive").back();
        // The short run is stopped and its dialog closed before drawer item 2 opens device
        // management, which shows the connected MAC and firmware.
        app.tap("image_slidingmenu").item("list_menu", 2);
        String screen = app.screen();
        assertTrue(screen, screen.contains("MAC地址：" + MAC));
        assertTrue(screen, screen.contains("固件版本：2.0.2"));
        app.tap("tv_reconnect_time");
        // The picker value 60 is saved as reconnect_time and shown as 60 minutes.
        app.type("num_picker", "60").tap("tv_time_confirm");
        assertEquals(60, Utils.getIntSharedPreference(app.app, "reconnect_time"));
        assertTrue(app.screen().contains("重连时长：60分钟"));

        // Unbinding clears the bound device and leaves no connected GATT to that MAC.
        app.tap("button_freebind").waitSeconds(1);
        assertTrue(app.screen().contains("无设备信息"));
        assertEquals("", Utils.getStringSharedPreference(app.app, "app_bind_device"));
        assertFalse(org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(MAC)).getBluetoothGatts().stream()
                .anyMatch(g -> org.robolectric.Shadows.shadowOf(g).isConnected()));
    }

    @Test
    public void unbindingWithNoLiveConnectionForgetsTheDevice() throws Exception {
        // Only the preference is set, so no GATT connection exists, and unbinding must still clear
        // it.
        Utils.setStringSharedPreference(org.robolectric.RuntimeEnvironment.getApplication(), "app_bind_device", MAC);
        AppDriver app = AppDriver.logIn(PHONE, "abc12345").tap("image_slidingmenu").item("list_menu", 2);
        app.tap("button_freebind");
        assertEquals("", Utils.getStringSharedPreference(app.app, "app_bind_device"));
    }

    @Test
    public void theParserTakes57And40BytePacketsOnly() {
        com.zenletro.protocol.parser.MagitorMonitorDataParser parser = new com.zenletro.protocol.parser.MagitorMonitorDataParser();
        // In a 57-byte packet, bytes 0 and 1 are the sequence id, low byte first (0x34, 0x12 give
        // 0x1234), and byte 2 is the battery level. Bytes 6 and 7 form the first sample as a
        // little-endian short (0xfff4 = -12). Each later byte adds a delta to the previous sample:
        // -12 + 5 = -7, then -7 + (-3) = -10.
        byte[] packet = new byte[57];
        packet[0] = 0x34;
        packet[1] = 0x12;
        packet[2] = 77;
        packet[6] = (byte) 0xf4;       // -12
        packet[7] = (byte) 0xff;
        packet[8] = 5;
        packet[9] = -3;
        com.zenletro.model.ECGBlock block = parser.BlueDataParser(packet);
        assertEquals(0x1234, block.getSeqID());
        assertEquals(77, block.getBatlevel());
        assertEquals(-12, block.getECG()[0]);
        assertEquals(-7, block.getECG()[1]);
        assertEquals(-10, block.getECG()[2]);

        // The parser keeps samples across calls. One 40-byte packet leaves it short of 50 samples,
        // so the first call returns null and the second completes a block. A 56-byte packet and
        // null both yield null.
        byte[] short40 = new byte[40];
        short40[6] = 10;
        assertEquals(null, parser.BlueDataParser(short40));   // 33 samples: not yet a 50-sample block
        assertTrue(parser.BlueDataParser(short40) != null);   // 66 samples complete one
        assertEquals(null, parser.BlueDataParser(new byte[56]));
        assertEquals(null, parser.BlueDataParser(null));
    }
}
