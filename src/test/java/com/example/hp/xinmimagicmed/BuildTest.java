/*
 * Checks under Robolectric that the app starts with its own application class and string
 * resources, and that its ECG record store inserts a record once, refuses the same record a second
 * time and finds exactly one row by its id.
 */
package com.example.hp.xinmimagicmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.hp.xinmimagicmed.Application.MedApplication;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.model.ECGData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void appRunsWithItsManifestResourcesAndRecordStore() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MedApplication);
        assertEquals("心蜜", app.getString(R.string.app_name));

        ECGSQLiteOperate store = new ECGSQLiteOperate(app);
        ECGData record = new ECGData();
        record.setECGDATA_id("13800000000");
        record.setECGDIAG_date("2026-12-01-08-30-00");
        record.setECGDATA_address("/records/13800000000/2026-12-01-08-30-00");
        assertTrue(store.insertAccount(record));
        // The second insert of the same record returns false, and the lookup below confirms no
        // second row was added.
        assertFalse(store.insertAccount(record));
        assertEquals(1, store.selectById("13800000000").size());
    }
}
