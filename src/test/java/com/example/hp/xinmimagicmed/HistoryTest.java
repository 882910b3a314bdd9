/*
 * Exercises the history list and the health hub's screens: favouriting, filtering, viewing and
 * deleting records, pulling and deleting cloud records, the weekly diary chart, photo picking,
 * doctor binding and service details. Each test gets an account from @Before and seeds either
 * local records through ResultTest.savedRecord or server records built by newRecord. It then logs
 * in with AppDriver and navigates by view id. Local effects are read back through rows, and server
 * effects through the server object's maps. The row helpers force layout so list children exist
 * and can be clicked directly.
 */
package com.example.hp.xinmimagicmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.example.hp.xinmimagicmed.Activity.doctor_manger;
import com.example.hp.xinmimagicmed.Activity.ecghistory_list;
import com.example.hp.xinmimagicmed.Activity.health_diary;
import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Activity.purchase_record;
import com.example.hp.xinmimagicmed.Activity.upload_medical_records;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.model.ECGData;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.server.EcgServer;

/** J17 history and J18 the health hub's screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {
    private static final String PHONE = "13212345678";

    @Before
    public void addAccount() {
        server.addAccount(PHONE, "abc12345");
    }

    /**
     * A fresh ECGSQLiteOperate on the Robolectric application is made on each call, so the result
     * reflects the database after the preceding taps.
     */
    private static List<ECGData> rows() {
        return new ECGSQLiteOperate(RuntimeEnvironment.getApplication()).selectById(PHONE);
    }

    /** the row views of the history list, newest first */
    private static View row(AppDriver app, int index) {
        return row(app, "ecg_recyclerview", index);
    }

    /** the row views of a list, laid out */
    private static View row(AppDriver app, String list, int index) {
        // A RecyclerView under Robolectric has no child views until it is measured and laid out.
        // Laying it out in a fixed 1000 by 2000 pixel box creates children for the rows that fit.
        // getChildAt returns null for an index beyond them.
        RecyclerView rows = (RecyclerView) app.find(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        return rows.getChildAt(index);
    }

    @Test
    public void historyListsFiltersMarksAndDeletes() throws Exception {
        // Two records are saved, the second with the later time. Because the list puts the newest
        // first, row 0 is the newer record and row 1 the older.
        ResultTest.savedRecord(PHONE, "2026-12-01-08-30-00", 70);
        ECGData newer = ResultTest.savedRecord(PHONE, "2026-12-02-09-00-00", 80);
        AppDriver app = AppDriver.logIn(PHONE, "abc12345").tap("button_history");
        assertTrue(app.top() instanceof ecghistory_list);
        assertEquals(2, ((RecyclerView) app.find("ecg_recyclerview")).getAdapter().getItemCount());

        // favourite the newer record, then the remark filter shows only it
        ((CheckBox) row(app, 0).findViewById(R.id.check_collect)).performClick();
        // settle runs the click's posted work so the favourite toast exists before toasts are
        // read.
        app.settle();
        assertTrue(app.takeToasts().contains("心电已收藏"));
        // The remark filter in the search menu narrows the list to favourited records, leaving
        // only the one just marked. The all-records entry then restores both rows for the later
        // steps.
        app.tap("image_find").tap("tv_remarrecord");
        assertEquals(1, ((RecyclerView) app.find("ecg_recyclerview")).getAdapter().getItemCount());
        app.tap("image_find").tap("tv_allrecord");

        // view: the newest row opens its ECG
        row(app, 0).findViewById(R.id.button_report).performClick();
        app.settle();
        assertTrue(app.top() instanceof measure_result);
        app.back().waitSeconds(1);

        // delete the older record (the second row): its row and files go
        String olderPath = rows().stream().filter(r -> !r.getECGDIAG_date().equals(newer.getECGDIAG_date()))
                .findFirst().get().getECGDATA_address();
        row(app, 1).findViewById(R.id.image_delete).performClick();
        // The delete only happens once the confirmation dialog's positive button is pressed.
        app.settle().dialogButton("positive");
        assertEquals(1, rows().size());
        assertEquals(newer.getECGDIAG_date(), rows().get(0).getECGDIAG_date());
        assertFalse(new File(olderPath + ".dat").exists());
    }

    @Test
    public void theCloudListIsStoredLocallyAndACloudDeleteReachesTheServer() throws Exception {
        // a record of this account that only the server holds
        AppDriver app = AppDriver.logIn(PHONE, "abc12345");
        // The summary gives the start time, average heart rate and duration of a record only the
        // server holds. These fields are what the app stores locally when it pulls the cloud list.
        java.util.Map<String, String> summary = new java.util.HashMap<>();
        summary.put("measureStartTime", "2026-11-30 20:15:00");
        summary.put("hrOverallAvg", "66");
        summary.put("measureSecondLength", "120");
        server.records.put("ECG2001", newRecord("ECG2001", summary));
        // tv_historylist pulls the cloud list, and the one-second wait lets the request finish and
        // the row be written. The pulled row carries the server id and filepost 2.
        app.tap("button_history").tap("image_find").tap("tv_historylist").waitSeconds(1);
        assertEquals(1, rows().size());
        assertEquals("ECG2001", rows().get(0).getEcgDataUnicode());
        assertEquals(2, rows().get(0).getECGDATA_filepost());

        row(app, 0).findViewById(R.id.image_delete).performClick();
        app.settle().dialogButton("positive").waitSeconds(1);
        // Deleting a cloud row moves the server's taskStatus from "2" to "3" and removes the local
        // row.
        assertEquals("3", server.records.get("ECG2001").taskStatus);
        assertTrue(rows().isEmpty());
    }

    /**
     * Record's constructor is not public, so it is reached by reflection and called with the id,
     * the account phone and the summary. taskStatus starts at "2", the value the cloud delete
     * changes.
     */
    private static EcgServer.Record newRecord(String id, java.util.Map<String, String> summary) throws Exception {
        java.lang.reflect.Constructor<EcgServer.Record> make = EcgServer.Record.class
                .getDeclaredConstructor(String.class, String.class, java.util.Map.class);
        make.setAccessible(true);
        EcgServer.Record record = make.newInstance(id, PHONE, summary);
        record.taskStatus = "2";
        return record;
    }

    @Test
    public void theHealthDiaryChartsTheWeekFromTheServer() throws Exception {
        AppDriver app = AppDriver.logIn(PHONE, "abc12345");
        // The start time uses today's date, so the record lands on the chart's last day.
        String today = com.zenletro.utils.TimeUtils.getString(System.currentTimeMillis(), "yyyy-MM-dd");
        java.util.Map<String, String> summary = new java.util.HashMap<>();
        summary.put("measureStartTime", today + " 00:10:00");
        summary.put("hrOverallAvg", "72");
        summary.put("measureSecondLength", "90");
        summary.put("chiefComplaint_symptom", "心悸");
        server.records.put("ECG3001", newRecord("ECG3001", summary));
        app.tap("button_health").tap("btn_health_diary").waitSeconds(1);
        assertTrue(app.top() instanceof health_diary);
        com.github.mikephil.charting.charts.BarChart times = (com.github.mikephil.charting.charts.BarChart) app.find("bc_times");
        com.github.mikephil.charting.data.BarData data = times.getData();
        // days is the entry count of the first data set, and index days - 1 is its last entry.
        // That entry stands for today, so its bar height must be 1.
        int days = data.getDataSets().get(0).getEntryCount();
        assertEquals(1f, data.getDataSets().get(0).getEntryForIndex(days - 1).getY(), 0);   // today: one measurement
        // The chart is already at the latest week, so moving right is refused with a toast.
        app.tap("button_right");
        assertTrue(app.takeToasts().contains("已经是最新记录！"));
    }

    @Test
    public void photosArePickedIntoTheGrid() throws Exception {
        // A three-byte temp file serves as the picked photo. pickedPaths is cleared first so this
        // path is the only one the picker returns.
        File photo = File.createTempFile("record", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        com.luck.picture.lib.PictureSelectorActivity.pickedPaths.clear();
        com.luck.picture.lib.PictureSelectorActivity.pickedPaths.add(photo.getPath());
        AppDriver app = AppDriver.logIn(PHONE, "abc12345").tap("button_health").tap("btn_upload_medical_records");
        assertTrue(app.top() instanceof upload_medical_records);
        RecyclerView grid = (RecyclerView) app.find("recycler");
        assertEquals(1, grid.getAdapter().getItemCount());      // the add cell
        app.item("recycler", 0).tap("tv_album");
        assertEquals(2, grid.getAdapter().getItemCount());      // the photo and the add cell
    }

    @Test
    public void aDoctorCardBindsWithTheAgreementOnly() throws Exception {
        // The doctor code stays valid for 30 days from now: 30 * 24 * 3600 * 1000 = 2,592,000,000
        // ms. The L suffix keeps the product in long arithmetic, because in int it would pass
        // Integer.MAX_VALUE and overflow.
        server.doctorCodes.put("DOC-778", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        // The scanned text is set before the screen opens, so the scan started by btn_continue
        // yields this code.
        CaptureActivity.scannedText = "DOC-778";
        AppDriver app = AppDriver.logIn(PHONE, "abc12345").tap("button_health").tap("btn_doctor_manger");
        assertTrue(app.top() instanceof doctor_manger);
        app.tap("btn_continue").waitSeconds(1);
        assertTrue(app.screen(), app.screen().contains("12"));
        // Binding without the agreement checkbox ticked is refused with a toast and nothing
        // reaches the server. Once the box is ticked, the same tap binds the code to this phone.
        // The success dialog's positive button then opens purchase_record with its web page.
        app.tap("btn_bond").waitSeconds(1);
        assertTrue(app.takeToasts().contains("请阅读并同意用户须知！"));
        assertFalse(server.boundCodes.containsKey("DOC-778"));
        ((CheckBox) app.find("checkBox")).setChecked(true);
        app.tap("btn_bond").waitSeconds(1);
        assertEquals(PHONE, server.boundCodes.get("DOC-778"));
        assertTrue(app.screen().contains("医生绑定成功"));
        app.dialogButton("positive");
        assertTrue(app.top() instanceof purchase_record);
        assertTrue(app.screen().contains("[web] https://portal.example"));
    }

    @Test
    public void serviceDetailsListsTheDiagnosedRecordsAndOpensTheirReports() throws Exception {
        // The record is marked diagnosed (diagdoc 2) and given a server id, and the two fields are
        // written back by separate update calls. The second record keeps its defaults, so the
        // service details list leaves it out.
        ECGData diagnosed = ResultTest.savedRecord(PHONE, "2026-12-03-10-00-00", 75);
        diagnosed.setECGDATA_diagdoc(2);
        diagnosed.setEcgDataUnicode("ECG4001");
        new ECGSQLiteOperate(RuntimeEnvironment.getApplication()).updateECGDiagdoc(diagnosed);
        new ECGSQLiteOperate(RuntimeEnvironment.getApplication()).updateECGDataUnicode(diagnosed);
        ResultTest.savedRecord(PHONE, "2026-12-04-10-00-00", 75);   // not diagnosed: not listed
        AppDriver app = AppDriver.logIn(PHONE, "abc12345").tap("button_health").tap("btn_service_details");
        assertEquals(1, ((RecyclerView) app.find("service_detail_recyclerview")).getAdapter().getItemCount());
        // The row's check button opens a web view whose URL ends in the record's server id.
        row(app, "service_detail_recyclerview", 0).findViewById(R.id.tv_check).performClick();
        app.settle();
        assertTrue(app.screen().contains("[web] https://mobile.clinic.example/#/report/ECG4001"));
    }
}
