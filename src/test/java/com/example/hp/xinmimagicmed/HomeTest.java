/*
 * Checks the home screen reached after login and what hangs off it. That covers every drawer item
 * and entry button, logout with and without the server, the double-back exit, fetching diagnoses
 * for pending records, feedback, profile editing, the user notice page and push toasts. The
 * @Before hook registers the account and keeps the server's Account, so tests can read the profile
 * the app writes to it. home logs in and asserts that main_menu is on top. Results come from
 * screen text, toasts, shared preferences, the local databases and the server object.
 */
package com.example.hp.xinmimagicmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.Activity.LoginActivity;
import com.example.hp.xinmimagicmed.Activity.about_heart;
import com.example.hp.xinmimagicmed.Activity.about_us;
import com.example.hp.xinmimagicmed.Activity.customer_paper;
import com.example.hp.xinmimagicmed.Activity.device_manage;
import com.example.hp.xinmimagicmed.Activity.ecghistory_list;
import com.example.hp.xinmimagicmed.Activity.fast_operate;
import com.example.hp.xinmimagicmed.Activity.health_center;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.modify_psw;
import com.example.hp.xinmimagicmed.Activity.suggest_feed;
import com.example.hp.xinmimagicmed.Activity.user_notes;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.database.UserSQLiteOperate;
import com.zenletro.model.ECGData;
import com.zenletro.utils.sp_manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EcgServer;

/** J8 home and its menus, J10 feedback, J11 profile, J20 push, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {
    private static final String PHONE = "13712345678";
    private EcgServer.Account account;

    @Before
    public void addAccount() {
        account = server.addAccount(PHONE, "abc12345");
    }

    private AppDriver home() throws Exception {
        AppDriver app = AppDriver.logIn(PHONE, "abc12345");
        assertTrue(app.top() instanceof main_menu);
        return app;
    }

    @Test
    public void homeOpensEveryDrawerItemAndEntry() throws Exception {
        AppDriver app = home();
        // Index i of list_menu must open drawer[i], so this array follows the menu's order. The
        // tests here and in MeasureTest also pick items by index: 0 for the profile, 2 for device
        // management and 4 for feedback.
        Class<?>[] drawer = {customer_paper.class, fast_operate.class, device_manage.class, modify_psw.class,
                suggest_feed.class, about_us.class};
        for (int i = 0; i < drawer.length; i++) {
            app.tap("image_slidingmenu").item("list_menu", i);
            assertEquals(drawer[i], app.top().getClass());
            // Each opened screen is finished and the app settled, so the next pass opens the
            // drawer from main_menu again.
            app.top().finish();
            app.settle();
        }
        app.tap("image_heart");
        assertTrue(app.top() instanceof about_heart);
        app.back().tap("button_history");
        assertTrue(app.top() instanceof ecghistory_list);
        app.back().tap("button_health");
        assertTrue(app.top() instanceof health_center);
        // One tap on the jpush item switches push, and the item's text must then read the asserted
        // label.
        app.back().tap("image_slidingmenu").tap("jpush");
        assertEquals("打开推送", ((TextView) app.find("jpush")).getText().toString());
    }

    @Test
    public void logoutEndsTheSessionAndForgetsTheUser() throws Exception {
        AppDriver app = home().tap("linear_exit").waitSeconds(1);
        assertTrue(app.top() instanceof LoginActivity);
        // Logging out clears both the stored user id and the password field to empty strings.
        assertEquals("", Utils.getStringSharedPreference(app.app, "user_userid_login"));
        assertEquals("", ((EditText) app.find("edit_psw")).getText().toString());
    }

    @Test
    public void logoutWithTheServerUnreachableStillReturnsToLogin() throws Exception {
        AppDriver app = home();
        // With the server stopped the logout request fails, yet the app still returns to the login
        // screen and shows a timeout toast.
        server.stop();
        app.tap("linear_exit").waitSeconds(1);
        assertTrue(app.top() instanceof LoginActivity);
        assertTrue(app.takeToasts().contains("连接服务器超时，请检查网络连接！"));
    }

    @Test
    public void backTwiceExits() throws Exception {
        // The first back on home only shows a toast, and the second sets the driver's exited flag.
        AppDriver app = home().back();
        assertTrue(app.takeToasts().contains("再按一次将退出心蜜"));
        app.back();
        assertTrue(app.exited);
    }

    @Test
    public void diagnosesOfPendingRecordsAreFetchedOnHome() throws Exception {
        ECGSQLiteOperate records = new ECGSQLiteOperate(org.robolectric.RuntimeEnvironment.getApplication());
        // Both records are pending (diagdoc 1), but only E1 has a diagnosis on the server. After
        // home fetches diagnoses, E1 becomes 2 and E2 stays 1; the server id is the assert
        // message.
        records.insertAccount(record("2026-12-01-08-30-00", "E1"));
        records.insertAccount(record("2026-12-02-08-30-00", "E2"));
        server.diagnoses.put("E1", "窦性心律");
        home().waitSeconds(1);
        for (ECGData row : records.selectById(PHONE)) {
            assertEquals(row.getEcgDataUnicode(), "E1".equals(row.getEcgDataUnicode()) ? 2 : 1, row.getECGDATA_diagdoc());
        }
    }

    /**
     * Only the account id, date, server id and diagdoc 1 are set, which is the minimum that makes
     * a record count as pending.
     */
    private static ECGData record(String date, String ecgDataId) {
        ECGData record = new ECGData();
        record.setECGDATA_id(PHONE);
        record.setECGDIAG_date(date);
        record.setEcgDataUnicode(ecgDataId);
        record.setECGDATA_diagdoc(1);
        return record;
    }

    @Test
    public void feedbackRefusesEmptyTextAndReachesTheServer() throws Exception {
        AppDriver app = home().tap("image_slidingmenu").item("list_menu", 4);
        // Confirming with the text empty only shows a toast. Typed text reaches the server as
        // "phone: text", after which the screen returns to main_menu.
        app.tap("button_confirm");
        assertTrue(app.takeToasts().contains("请输入要反馈的内容"));
        app.waitSeconds(1.1).type("et_suggestfeed", "测量很方便").tap("button_confirm").waitSeconds(1);
        assertEquals(PHONE + ": 测量很方便", server.feedbacks.get(0));
        assertTrue(app.takeToasts().contains("感谢您的反馈！"));
        assertTrue(app.top() instanceof main_menu);
    }

    @Test
    public void profileChecksTheNameAndSavesAfterRenewingTheSession() throws Exception {
        server.cookieAttributes = "";                           // Set-Cookie with the session alone
        AppDriver app = home().tap("image_slidingmenu").item("list_menu", 0);
        assertTrue(app.top() instanceof customer_paper);
        // A one-letter name fails the 2 to 12 character check. The pause and resume then show the
        // typed text is not reset by the activity's lifecycle.
        app.type("et_name", "A").tap("button_confirm");
        assertTrue(app.takeToasts().contains("请填写正确的名字（2-12个汉字或字母）"));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.top());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.top());
        assertEquals("A", ((EditText) app.find("et_name")).getText().toString());   // the edit outlives a pause

        // createTime is read before saving, so the last check can prove that saving the profile
        // leaves it unchanged.
        String createTime = UserSQLiteOperate.getInstance(app.app).selectById(account.appuserId).getCreateTime();
        // Expiring the server's sessions forces the save to renew its session first. rb_man is
        // stored as gender "1" on the server, and the name must reach both the server profile and
        // the local user table.
        server.expireSessions();
        app.type("et_name", "张三").tap("rb_man").tap("button_confirm").waitSeconds(2);
        assertTrue(app.takeToasts().contains("信息保存成功！"));
        assertEquals("张三", account.profile.getString("name"));
        assertEquals("1", account.profile.getString("gender"));
        assertEquals("张三", UserSQLiteOperate.getInstance(app.app).selectById(account.appuserId).getName());
        assertEquals(createTime, UserSQLiteOperate.getInstance(app.app).selectById(account.appuserId).getCreateTime());
    }

    @Test
    public void userNotesLoadsTheNoticeWithTheSessionCookie() throws Exception {
        AppDriver app = home().tap("button_health").tap("btn_doctor_manger").tap("tv_useragreement");
        assertTrue(app.top() instanceof user_notes);
        String url = "https://mobile.clinic.example/notice.html";
        assertTrue(app.screen().contains("[web] " + url));
        // The notice page must be loaded with the app's stored session set as the cookie for that
        // URL.
        assertEquals(sp_manager.getSession(app.app), CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void pushNotificationShowsItsToast() throws Exception {
        AppDriver app = home();
        // A push carrying 7 must raise the diagnosis-update toast on home.
        app.push(7);
        assertTrue(app.takeToasts().contains("诊断信息更新，请查看！"));
    }
}
