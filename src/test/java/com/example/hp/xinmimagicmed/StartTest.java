/*
 * Starts the app from its launcher activity through AppDriver.start, where the argument says
 * whether a network is present, and checks each branch of the first run. Those branches are the
 * consent dialog and its two links, the permission answer, the update check against
 * server.appVersion, and the route to the guide pages, login or home. Shared preferences written
 * by one start stay in place for the next start within the same test, and the second-start and
 * logged-in cases depend on that.
 */
package com.example.hp.xinmimagicmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import com.example.hp.xinmimagicmed.Activity.LoginActivity;
import com.example.hp.xinmimagicmed.Activity.guide_page;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.privacy_item;
import com.example.hp.xinmimagicmed.Activity.start_page;
import com.example.hp.xinmimagicmed.Activity.user_agreement;
import com.example.hp.xinmimagicmed.BroadReceiver.NetWorkStateReceiver;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.allenliu.versionchecklib.v2.ui.VersionDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** J1 (start: consent, permissions, update check, routing) and J2 (guide pages), from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstStartAgreesThenGuideThenLogin() throws Exception {
        AppDriver app = new AppDriver().start(true);
        assertTrue(app.screen().contains("#btn_enter 同意"));
        // Link index 0 in tv_privacy_tips opens user_agreement, and index 1 opens privacy_item.
        app.link("tv_privacy_tips", 0);
        assertTrue(app.top() instanceof user_agreement);
        app.back().link("tv_privacy_tips", 1);
        assertTrue(app.top() instanceof privacy_item);
        app.back().tap("btn_enter").permissions(true).waitSeconds(3);
        assertTrue(app.top() instanceof guide_page);
        app.tap("image_start");
        assertTrue(app.top() instanceof LoginActivity);
        // The flag is set once the guide is finished, which is why the next start skips both
        // consent and guide.
        assertTrue(Utils.getBooleanSharedPreference(app.app, "app_first_start"));

        // second start: consent on record, guide seen
        AppDriver again = new AppDriver().start(true).waitSeconds(3);
        assertTrue(again.top() instanceof LoginActivity);
    }

    @Test
    public void refusingConsentCloses() throws Exception {
        AppDriver app = new AppDriver().start(true).tap("btn_exit");
        // Refusing consent leaves no activity at all.
        assertEquals(null, app.top());
    }

    @Test
    public void refusedPermissionAsksToGoToSettingsOrGoesOn() throws Exception {
        AppDriver app = new AppDriver().start(true).tap("btn_enter").permissions(false);
        assertTrue(app.screen().contains("权限未受理提示！"));
        app.dialogButton("negative");
        assertTrue(app.top() instanceof guide_page);
    }

    @Test
    public void newerVersionOffersTheUpdateAndCancellingEndsTheStart() throws Exception {
        // With the server offering 1.1, the start shows VersionDialogActivity instead of going on
        // to the guide.
        server.appVersion = "1.1";
        AppDriver app = new AppDriver().start(true).tap("btn_enter").permissions(true).waitSeconds(3);
        assertTrue(app.top() instanceof VersionDialogActivity);
        assertTrue(app.screen().contains("更新心蜜"));
        app.dialogButton("negative");
        // After cancelling the update, the dialog is either gone or finishing, and either way the
        // start goes no further.
        assertTrue(app.top() == null || app.top().isFinishing());
    }

    @Test
    public void unreachableUpdateServerGoesOn() throws Exception {
        // With the update server down, the failed check is passed over and the start goes on to
        // the guide.
        server.stop();
        AppDriver app = new AppDriver().start(true).tap("btn_enter").permissions(true).waitSeconds(3);
        assertTrue(app.top() instanceof guide_page);
    }

    @Test
    public void offlineGoesToHomeOnlyWhenLoggedIn() throws Exception {
        // Offline with no stored user id, the start still goes through consent to the guide.
        AppDriver app = new AppDriver().start(false).tap("btn_enter").permissions(true).waitSeconds(2);
        assertTrue(app.top() instanceof guide_page);

        // A stored user id is all the offline route checks, so "1001" is enough to reach
        // main_menu.
        Utils.setStringSharedPreference(app.app, "user_userid_login", "1001");
        AppDriver loggedIn = new AppDriver().start(false).waitSeconds(2);
        assertTrue(loggedIn.top() instanceof main_menu);
        assertFalse(loggedIn.top() instanceof start_page);

        new AppDriver().start(true);                            // Wi-Fi comes, then goes
        // Removing every network and then broadcasting CONNECTIVITY_ACTION makes
        // NetWorkStateReceiver update its state, and the 0.5-second wait lets the broadcast be
        // handled first.
        shadowOf(app.app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.waitSeconds(0.5);
        assertFalse(NetWorkStateReceiver.isWifiNetWorkState());
    }
}
