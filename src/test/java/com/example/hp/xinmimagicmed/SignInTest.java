/*
 * Drives WeChat and Alipay sign-in from the login screen. A WeChatServer is started before and
 * stopped after each test, next to the EcgServer that AppTestBase provides. weChatAnswers and
 * alipayAnswers supply the other app's reply. An identity the server doesn't know lands on a bind
 * form, where newPhone requests an SMS code and bind fills in the form and confirms it. server.sms
 * holds the last code sent to each phone, read as the user would read it. Assertions check the
 * server's Account fields, shared preferences, the local user table, the JPush alias and which
 * activity is on top.
 */
package com.example.hp.xinmimagicmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.example.hp.xinmimagicmed.Activity.BindPhone;
import com.example.hp.xinmimagicmed.Activity.LoginActivity;
import com.example.hp.xinmimagicmed.Activity.customer_paper;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.wxapi.WXEntryActivity;
import com.zenletro.database.UserSQLiteOperate;
import com.zenletro.utils.sp_manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import stubs.server.EcgServer;
import stubs.server.WeChatServer;

/** J6 WeChat and J7 Alipay sign-in, with the phone binding of a new user, against the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {
    private static final String PHONE = "13912345678";
    private WeChatServer weChat;

    @Before
    public void startWeChat() throws Exception {
        weChat = new WeChatServer("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET").start();
    }

    @After
    public void stopWeChat() throws Exception {
        // Each test gets its own WeChatServer, and this stops it even when the test fails.
        weChat.stop();
    }

    /** fills the bind form (WXEntryActivity or BindPhone) with the code sent to the phone and confirms */
    private AppDriver bind(AppDriver app, String code, String password) throws Exception {
        // Both password fields are filled on every call; for a registered phone the tests pass ""
        // because the password row is hidden then.
        app.type("edit_verifienum", code).type("edit_setpsw", password).type("edit_confirmpsw", password);
        ((CheckBox) app.find("check_box")).setChecked(true);
        // The one-second wait covers the confirm round trip to the server before the caller checks
        // where the app went.
        return app.tap("button_confirm").waitSeconds(1);
    }

    private AppDriver newPhone(AppDriver app, String phone) throws Exception {
        // The phone is typed and given a second before the code is requested, and the request can
        // be refused for a phone already bound to another account.
        app.type("edit_phone", phone).waitSeconds(1);
        return app.tap("button_getveri").waitSeconds(1);
    }

    @Test
    public void weChatSignInOfANewUserBindsAPhone() throws Exception {
        AppDriver app = AppDriver.loginScreen().tap("weichat_Login");
        // With no WeChat answer queued, the first tap only shows the "WeChat not detected" toast,
        // and the flow continues only when weChatAnswers is called.
        assertTrue(app.takeToasts().contains("未检测到微信"));

        // A union id that no account holds sends the app to WXEntryActivity's bind form, not home.
        app.weChatAnswers(weChat.authorize("union-new")).waitSeconds(2);
        assertTrue(app.top() instanceof WXEntryActivity);
        assertTrue(app.takeToasts().contains("微信授权成功，请绑定手机"));
        bind(newPhone(app, PHONE), server.sms.get(PHONE), "abc12345");

        assertTrue(app.top() instanceof customer_paper);        // the new account has no profile yet
        EcgServer.Account account = server.accounts.get(PHONE);
        assertEquals("union-new", account.weChatId);
        assertEquals("abc12345", account.password);
        // thirdParty is empty after a complete sign-in too, so the WeChat id ends on the account
        // itself.
        assertTrue(server.thirdParty.isEmpty());
        assertEquals(account.appuserId, Utils.getStringSharedPreference(app.app, "user_userid_login"));
        assertEquals(PHONE, sp_manager.getLoginPhone(app.app));
        // JPushInterface.alias keeps the last alias the app set, which must be the new user's
        // appuserId.
        assertEquals(account.appuserId, JPushInterface.alias);
    }

    @Test
    public void weChatSignInOfABoundUserGoesStraightHome() throws Exception {
        EcgServer.Account account = server.addAccount(PHONE, "abc12345");
        account.weChatId = "union-bound";
        account.profile.put("name", "张三");
        // A union id already on an account skips the bind form, and a profile with a name leads to
        // main_menu rather than customer_paper.
        AppDriver app = AppDriver.loginScreen().weChatAnswers(weChat.authorize("union-bound")).waitSeconds(2);

        assertTrue(app.top() instanceof main_menu);
        assertEquals(account.appuserId, Utils.getStringSharedPreference(app.app, "user_userid_login"));
        assertEquals(PHONE, Utils.getStringSharedPreference(app.app, "user_userphone_login"));
        assertTrue(UserSQLiteOperate.getInstance(app.app).isExisteById(account.appuserId));
        assertFalse(sp_manager.getSession(app.app).isEmpty());
    }

    @Test
    public void weChatCancelledOrItsCodeRefusedLeadsBackToLogin() throws Exception {
        // A null answer is WeChat's cancel; the app stays on LoginActivity with no toast checked
        // and no wait needed.
        AppDriver app = AppDriver.loginScreen().weChatAnswers(null);
        assertTrue(app.top() instanceof LoginActivity);

        // A code WeChat never issued fails the exchange with WeChat, so the app goes back to login
        // before it ever calls the app's own server.
        app.weChatAnswers("a-code-weChat-never-gave").waitSeconds(2);
        assertTrue(app.top() instanceof LoginActivity);
        assertTrue(app.takeToasts().contains("微信授权请求失败，请重新请求！"));
        assertTrue(server.thirdParty.isEmpty());                // the server was never asked
    }

    @Test
    public void weChatBindRefusesAPhoneOfAnotherWeChatAndAWrongCodeThenJoinsTheRegisteredAccount() throws Exception {
        EcgServer.Account registered = server.addAccount(PHONE, "abc12345");
        registered.profile.put("name", "张三");
        // This second account already holds another WeChat id, so its phone must be refused for
        // binding.
        server.addAccount("13900000000", "x").weChatId = "union-other";
        AppDriver app = AppDriver.loginScreen().weChatAnswers(weChat.authorize("union-new")).waitSeconds(2);

        newPhone(app, "13900000000");
        assertTrue(app.takeToasts().contains("该手机号已绑定其他微信"));
        // A refused phone gets no SMS at all.
        assertNull(server.sms.get("13900000000"));
        newPhone(app, "13900000001");                           // an unregistered phone gets its code
        assertNotNull(server.sms.get("13900000001"));

        newPhone(app, PHONE);
        // Entering a registered phone hides the password row, because the existing account's
        // password is kept.
        assertEquals(View.GONE, app.find("ll_bindpsw").getVisibility());     // a registered phone needs no password
        String code = server.sms.get(PHONE);
        // This picks a code sure to be wrong: if the server sent 000000 it uses 111111, and
        // otherwise it uses 000000.
        bind(app, code.equals("000000") ? "111111" : "000000", "");
        assertTrue(app.takeToasts().contains("验证码错误"));
        // After a wrong code the confirm button is enabled again, so the user can retry with the
        // same form.
        assertTrue(app.find("button_confirm").isEnabled());

        bind(app, code, "");
        assertTrue(app.top() instanceof main_menu);
        assertEquals("union-new", registered.weChatId);
        // The empty password typed during binding leaves the registered password unchanged.
        assertEquals("abc12345", registered.password);
        assertEquals(registered.appuserId, Utils.getStringSharedPreference(app.app, "user_userid_login"));
    }

    @Test
    public void alipayWithoutTheAlipayAppIsRefused() throws Exception {
        AppDriver app = AppDriver.loginScreen().tap("alipay_Login");
        boolean refused = false;
        // The Alipay answer arrives asynchronously, so the loop polls up to 100 times at 0.2
        // seconds each, 20 seconds in all, for the refusal toast.
        for (int i = 0; i < 100 && !refused; i++) {                 // the real SDK's answer
            app.waitSeconds(0.2);
            refused = app.takeToasts().contains("授权失败");
        }
        assertTrue("no answer from AuthTask", refused);
        assertTrue(app.top() instanceof LoginActivity);
        assertTrue(server.thirdParty.isEmpty());
    }

    @Test
    public void alipaySignInOfANewUserBindsAPhoneThenABoundOneGoesHome() throws Exception {
        // An account already bound to another Alipay user id makes its phone unusable for this
        // binding.
        server.addAccount("13900000000", "x").alipayId = "2088000000000999";
        AppDriver app = AppDriver.loginScreen().alipayAnswers("2088000000000123").waitSeconds(1);
        assertTrue(app.top() instanceof BindPhone);
        newPhone(app, "13900000000");
        assertTrue(app.takeToasts().contains("该手机号已绑定其他支付宝"));
        bind(newPhone(app, PHONE), server.sms.get(PHONE), "abc12345");

        assertTrue(app.top() instanceof customer_paper);
        EcgServer.Account account = server.accounts.get(PHONE);
        assertEquals("2088000000000123", account.alipayId);
        assertEquals(account.appuserId, Utils.getStringSharedPreference(app.app, "user_userid_login"));
        // Alipay sign-in stores appaccountId as well as the user id.
        assertEquals(account.appaccountId, Utils.getStringSharedPreference(app.app, "appaccountId"));

        account.profile.put("name", "张三");
        // Adding a profile name, then signing in again in a fresh process, must go straight to
        // main_menu and leave the user in the local table.
        AppDriver.freshProcess();
        app = AppDriver.loginScreen().alipayAnswers("2088000000000123").waitSeconds(1);
        assertTrue(app.top() instanceof main_menu);
        assertTrue(UserSQLiteOperate.getInstance(app.app).isExisteById(account.appuserId));
    }
}
