/*
 * Tests the result screen (measure_result) on a record built the way a finished measurement leaves
 * it. savedRecord feeds 70 seconds of a synthetic signal at a chosen heart rate through MgcMeasure
 * into files under appConfigure.CR_PATH, then inserts the matching local row. open logs in through
 * AppDriver and starts measure_result with that record as the "ecgdata" extra. Each test then
 * checks both sides: what the server now holds in server.records, and the local row read back by
 * stored(), whose filepost, mark and diagdoc values record what the screen did.
 */
package com.example.hp.xinmimagicmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Activity.purchase_service;
import com.example.hp.xinmimagicmed.Activity.report_acquire;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.mgclib.MgcMeasure;
import com.zenletro.model.ECGData;
import com.zenletro.utils.appConfigure;

import cn.jiguang.share.android.api.JShareInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.monitor.MagitorMonitor;
import stubs.server.EcgServer;

/** J16 result screen on a saved record: playback, complaint, summary upload, cloud and doctor reports. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest extends AppTestBase {
    private static final String PHONE = "13412345678";
    private EcgServer.Account account;

    @Before
    public void addAccount() {
        account = server.addAccount(PHONE, "abc12345");
        // JShareInterface.answer is static, so a CANCEL left by the sharing test would carry into
        // later tests without this reset.
        JShareInterface.answer = JShareInterface.Answer.COMPLETE;
    }

    /** a record as a 70-second measurement leaves it: files through the ECG library and the local row */
    private static ECGData savedRecord(int heartRate) {
        // Every call in this short form uses the same phone and date, and so the same path; the
        // broken-file test passes a second date to get a second, separate record.
        return savedRecord(PHONE, "2026-12-01-08-30-00", heartRate);
    }

    static ECGData savedRecord(String phone, String date, int heartRate) {
        File folder = new File(appConfigure.CR_PATH, phone);
        folder.mkdirs();
        String path = new File(folder, date).getPath();
        MgcMeasure library = MgcMeasure.getInstance();
        library.init(path, (short) 3, 1, 250, 50, 81.24f);
        int[] block = new int[50];
        // At 250 samples a second, 70 seconds is 17500 samples, and they are pushed in blocks of
        // 50, which makes 350 blocks.
        for (int n = 0; n < 70 * 250; n++) {
            block[n % 50] = MagitorMonitor.sample(n, heartRate);
            // A block is full when n % 50 is 49, and n / 50 is its index: n = 49 pushes block 0,
            // and n = 17499 pushes block 349.
            if (n % 50 == 49) {
                library.pushdata(block, n / 50, 0, 0, 0);
            }
        }
        library.release();
        // The tests treat path + ".xml" as the file this call leaves behind; deleting or
        // truncating that file is how they break a record.
        library.creatxml(path);
        ECGData record = new ECGData();
        record.setECGDATA_id(phone);
        record.setECGDIAG_date(date);
        record.setECGDATA_address(path);
        // This is 70 seconds, the same span the loop pushed.
        record.setECGDATA_time(70);
        // The row has to exist before the screen opens, and stored() reads it back by phone.
        new ECGSQLiteOperate(RuntimeEnvironment.getApplication()).insertAccount(record);
        return record;
    }

    /** logs in and opens the result screen on the record, as the history list does */
    private AppDriver open(ECGData record) throws Exception {
        AppDriver app = AppDriver.logIn(PHONE, "abc12345");
        app.app.startActivity(new Intent(app.app, measure_result.class).putExtra("ecgdata", record)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The one-second wait gives the summary upload made on resume time to finish before any
        // assertion runs.
        return app.settle().waitSeconds(1);
    }

    private static ECGData stored() {
        // This takes the first row for PHONE, which is the right one only because these tests
        // create a single record for that phone.
        return new ECGSQLiteOperate(RuntimeEnvironment.getApplication()).selectById(PHONE).get(0);
    }

    @Test
    public void theResultPlaysBackUploadsAndOpensTheCloudReport() throws Exception {
        AppDriver app = open(savedRecord(75));
        String screen = app.screen();
        assertTrue(screen, screen.contains("#tv_pjxl 75"));
        assertTrue(screen, screen.contains("#iv_healthword 正常"));

        // the summary went up on resume and the server's id is the record's
        assertEquals(1, server.records.size());
        EcgServer.Record record = server.records.values().iterator().next();
        // The uploaded average is the same 75 bpm the signal was generated with.
        assertEquals("75", record.summary.get("hrOverallAvg"));
        assertEquals(record.id, stored().getEcgDataUnicode());
        // filepost moves from 1 after the summary upload to 2 after the cloud report upload; it
        // stays 0 when nothing could be sent.
        assertEquals(1, stored().getECGDATA_filepost());

        // a complaint is marked and kept
        app.tap("tv_chiefdisplay");
        ((CheckBox) app.find("cb_xinji")).setChecked(true);
        app.tap("tv_finish");
        // Ticking cb_xinji sets bit 0 of the mark, and & 1 isolates that bit so any other bits in
        // the mark don't affect the check.
        assertEquals(1, stored().getECGDATA_mark() & 1);

        app.tap("tv_cloureport").waitSeconds(2);
        // The cloud report sends the record's files to the same server record, and flag "1" marks
        // it as a cloud report, where a doctor report leaves "0".
        assertEquals(4, record.files.size());
        assertEquals("1", record.flag);
        // The complaint marked above reaches the uploaded ecg.xml as a Complaint element.
        assertTrue(new String(record.files.get("ecg.xml"), "UTF-8").contains("<Complaint>"));
        assertTrue(app.top() instanceof report_acquire);
        assertTrue(app.screen().contains("[web] https://mobile.report.example/#/report/" + record.id));
        assertEquals(2, stored().getECGDATA_filepost());

        // J19: the report is shared through the share board; the platform answers done, then cancel
        app.tap("image_share");
        assertTrue(app.screen().contains("[popup]"));
        app.tapText("微信");
        assertEquals("Wechat", JShareInterface.lastPlatform);
        // The shared link is the same report URL that the web view opened, ending in the server's
        // record id.
        assertTrue(JShareInterface.lastParams.getUrl().endsWith("/report/" + record.id));
        assertTrue(app.takeToasts().contains("分享成功"));
        // From here on, share calls onCancel instead of onComplete, so the second share shows the
        // cancel toast.
        JShareInterface.answer = JShareInterface.Answer.CANCEL;
        app.tap("image_share").tapText("QQ");
        assertTrue(app.takeToasts().contains("分享取消"));
    }

    @Test
    public void aDoctorReportWithoutPointsOffersToBuy() throws Exception {
        account.points = 0;
        // Points at zero in this community make the doctor report offer a purchase instead of
        // uploading.
        account.communityId = measure_result.COMMUNITY_ID_YOUZAN;
        AppDriver app = open(savedRecord(70));
        app.tap("tv_docreport");
        assertTrue(app.screen().contains("积分不足，请充值"));
        // Pressing the positive button moves to purchase_service, which shows a web page.
        app.dialogButton("positive");
        assertTrue(app.top() instanceof purchase_service);
        assertTrue(app.screen().contains("[web] "));
    }

    @Test
    public void aDoctorReportWithPointsUploadsTheFilesForTheDoctor() throws Exception {
        // Points keep whatever value addAccount gave them; only the community is set, and that is
        // enough for the upload to go ahead.
        account.communityId = measure_result.COMMUNITY_ID_YOUZAN;
        AppDriver app = open(savedRecord(70));
        app.tap("tv_docreport").waitSeconds(2);
        EcgServer.Record record = server.records.values().iterator().next();
        // A flag of "0" marks a doctor report, where the cloud report gives "1".
        assertEquals("0", record.flag);
        assertEquals(1, stored().getECGDATA_diagdoc());
    }

    @Test
    public void aMissingOrBrokenRecordFileIsReported() throws Exception {
        ECGData record = savedRecord(70);
        // The row still exists but its XML file is gone, so opening the record should report a
        // missing file rather than a broken one.
        new File(record.getECGDATA_address() + ".xml").delete();
        AppDriver app = open(record);
        assertTrue(app.takeToasts().contains("文件不存在，请删除记录！"));

        ECGData broken = savedRecord(PHONE, "2026-12-02-08-30-00", 70);
        // The file now stops inside the HeartRate element, so it exists but cannot be parsed,
        // which gives the "damaged file" toast.
        java.nio.file.Files.write(new File(broken.getECGDATA_address() + ".xml").toPath(), "<ZENLETRO><XMLInfo><Version>1.0</Version></XMLInfo><HeartRate>".getBytes("UTF-8"));
        app.app.startActivity(new Intent(app.app, measure_result.class).putExtra("ecgdata", broken)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The same logged-in app opens the second record, with no second login.
        app.settle().waitSeconds(1);
        assertTrue(app.takeToasts().contains("文件已损坏，请删除记录！"));
    }

    @Test
    public void anExpiredSessionKeepsTheSummaryForLater() throws Exception {
        ECGData saved = savedRecord(70);
        AppDriver app = AppDriver.logIn(PHONE, "abc12345");
        // Changing appaccountId means the session can't be extended; once sessions expire, the
        // resume-time upload has no valid session.
        account.appaccountId = "gone";   // extendSession no longer finds the account
        server.expireSessions();
        app.app.startActivity(new Intent(app.app, measure_result.class).putExtra("ecgdata", saved)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.settle().waitSeconds(1);
        assertTrue(server.records.isEmpty());
        // Nothing reached the server and filepost stays 0, so the summary is still marked as not
        // sent.
        assertEquals(0, stored().getECGDATA_filepost());
    }
}
