/*
 * Robolectric tests that drive the real account screens through AppDriver against the server
 * object from AppTestBase, covering registration, password recovery, login and password change.
 * The register and login helpers type into views by id and tap buttons. waitSeconds then lets
 * queued requests and responses finish before the assertions run. Verification codes are read from
 * server.sms, and account state is checked on the server as well as in the app's preferences,
 * local user table and push alias.
 */
package com.example.hp.xinmimagicmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.example.hp.xinmimagicmed.Activity.LoginActivity;
import com.example.hp.xinmimagicmed.Activity.fast_register;
import com.example.hp.xinmimagicmed.Activity.getback_psw;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.modify_psw;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.zenletro.database.UserSQLiteOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** J3 register, J4 recover password, J5 password login, J9 change password, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTestBase {
    /**
     * Every test registers this same number again, which succeeds only because server accounts
     * start empty in each test.
     */
    private static final String PHONE = "13912345678";

    private AppDriver register(AppDriver app, String password) throws Exception {
        app.tap("text_newregister");
        assertTrue(app.top() instanceof fast_register);
        app.type("edit_phone", PHONE).waitSeconds(1);
        app.type("edit_setpsw", password).type("edit_confirmpsw", password);
        app.tap("button_getveri").waitSeconds(1);
        app.type("edit_verifienum", server.sms.get(PHONE));
        ((CheckBox) app.find("check_box")).setChecked(true);
        return app.tap("button_confirm").waitSeconds(1);
    }

    private AppDriver login(AppDriver app, String password) throws Exception {
        app.type("edit_phone", PHONE).type("edit_psw", password);
        return app.tap("button_login").waitSeconds(1);
    }

    @Test
    public void registerThenLogInThenTheFieldsAreRemembered() throws Exception {
        AppDriver app = register(AppDriver.loginScreen(), "abc12345");
        assertTrue(app.top() instanceof LoginActivity);
        assertTrue(app.takeToasts().contains("注册成功"));

        login(app, "abc12345");
        assertTrue(app.top() instanceof main_menu);
        String userId = server.accounts.get(PHONE).appuserId;
        // Login stores the server's user id under the key sp_manager reads as the login user id.
        assertEquals(userId, Utils.getStringSharedPreference(app.app, "user_userid_login"));
        assertEquals(userId, JPushInterface.alias);
        assertTrue(UserSQLiteOperate.getInstance(app.app).isExisteById(userId));

        AppDriver again = AppDriver.loginScreen();
        assertEquals(PHONE, ((EditText) again.find("edit_phone")).getText().toString());
        assertEquals("abc12345", ((EditText) again.find("edit_psw")).getText().toString());
        // Both stored entries are checked not to contain the typed password, even though a new
        // login screen still shows it in the field.
        assertFalse(Utils.getStringSharedPreference(app.app, "user_userpsw_login").contains("abc12345"));
        assertFalse(Utils.getStringSharedPreference(app.app, "psw").contains("abc12345"));
    }

    @Test
    public void registerRefusesAnExpiredCodeAndARegisteredPhone() throws Exception {
        // A lifetime of 0 seconds makes the sent code already expired when confirm is tapped.
        server.codeSeconds = 0;
        AppDriver app = register(AppDriver.loginScreen(), "abc12345");
        assertTrue(app.takeToasts().contains("验证码已过期"));
        assertTrue(server.accounts.isEmpty());
        // Confirm must be usable again after the failure so the retry below can run on the same
        // screen.
        assertTrue(app.find("button_confirm").isEnabled());

        server.codeSeconds = 300;
        app.tap("button_getveri").waitSeconds(1).type("edit_verifienum", server.sms.get(PHONE));
        app.tap("button_confirm").waitSeconds(1);
        assertTrue(server.accounts.containsKey(PHONE));
        AppDriver second = register(AppDriver.loginScreen(), "abc12345");
        assertTrue(second.takeToasts().contains("手机号已注册"));
    }

    @Test
    public void loginChecksTheFieldsAndThePassword() throws Exception {
        register(AppDriver.loginScreen(), "abc12345");
        AppDriver app = AppDriver.loginScreen();
        // Empty fields produce the phone-number prompt toast.
        app.type("edit_phone", "").type("edit_psw", "").tap("button_login");
        assertTrue(app.takeToasts().contains("输入手机号码!"));
        login(app.waitSeconds(1.1), "wrong999");   // the login button ignores a second tap within a second
        assertTrue(app.takeToasts().contains("手机号或密码错误"));
        assertTrue(app.top() instanceof LoginActivity);
    }

    @Test
    public void recoveredPasswordReplacesTheOldOne() throws Exception {
        register(AppDriver.loginScreen(), "abc12345");
        AppDriver app = AppDriver.loginScreen().tap("text_forgetpsw");
        assertTrue(app.top() instanceof getback_psw);
        app.type("edit_phone", PHONE).tap("button_getveri").waitSeconds(1);
        app.type("edit_verifienum", server.sms.get(PHONE)).type("edit_setpsw", "new12345").type("edit_confirmpsw", "new12345");
        app.tap("button_confirm").waitSeconds(1);
        assertTrue(app.top() instanceof LoginActivity);
        assertEquals("new12345", server.accounts.get(PHONE).password);
        login(app, "new12345");
        assertTrue(app.top() instanceof main_menu);
    }

    @Test
    public void changePasswordRenewsAnExpiredSessionOnce() throws Exception {
        AppDriver app = login(register(AppDriver.loginScreen(), "abc12345"), "abc12345");
        assertTrue(app.top() instanceof main_menu);
        // Invalidates sessions on the server, so the next request fails and the app must renew its
        // session before retrying the change.
        server.expireSessions();
        // Opens the side menu and picks the entry at index 3, which must lead to the password
        // change screen.
        app.tap("image_slidingmenu").item("list_menu", 3);
        assertTrue(app.top() instanceof modify_psw);
        app.type("et_origin_psw", "abc12345").type("et_new_psw", "new12345").type("et_confirm_newpsw", "new12345");
        // Two seconds leave room for the failed request, the session renewal and the retried
        // change.
        app.tap("button_confirm").waitSeconds(2);
        List<String> toasts = app.takeToasts();
        assertTrue(toasts.toString(), toasts.contains("密码修改成功！"));
        assertEquals("new12345", server.accounts.get(PHONE).password);
    }
}
