package com.norlario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.db.DBClient;
import com.db.ImTestSupport;
import com.db.bean.DBUserBean;
import com.norlario.activity.HomeActivity;
import com.norlario.activity.LoginActivity;
import com.norlario.utils.DaoMasterdbUtils;
import com.norlario.utils.NoDoubleClickUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Support of the app's job tests, on top of ImTestSupport's (await, answer, newMobile, smsCode, signUpAndIn,
 * startIm; all reachable through this class). Call {@link #device()} first in each test; {@link #newUser()}
 * registers a mobile (password PASSWORD), {@link #logIn} signs it in through LoginActivity, {@link #started}
 * and {@link #follow} give the activity the app started, {@link #hint} the message that a screen shows.
 */
public class TestSupport extends ImTestSupport {

    /** The phone as a user has it: every permission the app asks for granted, an IMEI, an SD card, no state left by the last test. */
    public static void device() throws Exception {
        init();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (Field f : new Field[]{DaoMasterdbUtils.class.getDeclaredField("daoSession"), NoDoubleClickUtils.class.getDeclaredField("lastClickTime")}) {
            f.setAccessible(true);
            f.set(null, f.getType() == long.class ? (Object) 0L : null);
        }
    }

    /** A new user registered with an SMS code and not signed in; its mobile. */
    public static String newUser() throws Exception {
        String mobile = signUpAndIn().getUser_mobile();
        DBClient.getInstance().logout();
        return mobile;
    }

    /** Signs mobile in as a user does: mobile and password typed into LoginActivity, login tapped; the signed-in user. */
    public static DBUserBean logIn(String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone)).setText(mobile);
        ((TextView) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        return DBClient.getInstance().getCurrentUser();
    }

    /** GET from the back end (parameters in the query): its answer, or null when it fails. */
    public static String backEnd(String pathAndQuery) {
        try (InputStream in = new URL("http://127.0.0.1:" + System.getenv("STUBS_HTTP_PORT") + pathAndQuery).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }

    /** The next activity that the app started (waited for). */
    public static Intent started() throws Exception {
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The next activity that the app started, which must be a type, opened as Android opens it. */
    public static <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The message of the hint dialog that the screen shows (waited for); the dialog is closed. */
    public static String hint() throws Exception {
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_body) != null ? ShadowDialog.getLatestDialog() : null);
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.tv_body)).getText().toString();
    }
}
