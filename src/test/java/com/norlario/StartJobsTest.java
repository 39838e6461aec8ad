/*
 * Drives the app's start-up and account screens under Robolectric against the back end that the
 * inherited helpers reach, each test starting from device() in setUp. A test opens an activity,
 * types into and taps its views, then asserts on the activity the app starts next (started,
 * follow), on the hint dialog's text, or on state left in shared preferences, DBClient and
 * ConvenientApplication. Where the app works in the background (a picture download, a back-end log
 * line, the IM login) the test waits with await. Where the app moves on only after a delay, the
 * test advances the main looper by three seconds.
 */
package com.norlario;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.db.DBClient;
import com.db.listener.MyConnectionListener;
import com.db.service.XService;
import com.db.utils.DBError;
import com.db.utils.SPUtil;
import com.norlario.activity.AdvertisementActivity;
import com.norlario.activity.ForgotPasswordActivity;
import com.norlario.activity.GuideActivity;
import com.norlario.activity.HomeActivity;
import com.norlario.activity.LoginActivity;
import com.norlario.activity.MainActivity;
import com.norlario.activity.MyCouponActivirty;
import com.norlario.activity.RegisterActivity;
import com.norlario.activity.WebDetailsActivirty;
import com.norlario.constant.ConstantStringConvenient;
import com.norlario.utils.SPutils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The start, the guide, signing in, registering, a forgotten password, push and the forced sign-out, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends TestSupport {
    /**
     * The Robolectric application; its shadow records the activities and services the app starts,
     * which started() and getNextStartedService() read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // TestSupport requires this first in each test, so permissions, storage and static state
        // do not carry over from another test.
        device();
    }

    /**
     * The push alias as recorded in this preferences file; null if never set, and the sign-out
     * test expects an empty string after a forced sign-out.
     */
    private String alias() {
        return app.getSharedPreferences("jpush_stand_in", 0).getString("alias", null);
    }

    @Test
    public void firstStartGuideThenLoginAndTheAdvertisementNextTime() throws Exception {
        // On a first start MainActivity saves an advertising picture for the next start and then
        // leads to the guide.
        open(MainActivity.class);
        await(() -> !SPutils.queryAppAdvertisingFilePath(app).isEmpty()); // the picture downloaded for the next start
        // Lets MainActivity's delayed move to the next screen run; without it follow would find no
        // started activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        GuideActivity guide = follow(GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        // Lets the pager attach the fragment at position 3 before the lookup below.
        shadowOf(getMainLooper()).idle();
        // FragmentPagerAdapter tags fragments "android:switcher:<pager id>:<position>", so this is
        // the page at position 3; tapping its view leads to login.
        guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":3").getView().performClick();
        started(LoginActivity.class);
        // Reaching login clears the guide's first-open flag, so the second start below skips the
        // guide.
        assertFalse(SPutils.isFirstOpen(app, ConstantStringConvenient.GUIDE_KEY_GUIDE_PAGE));

        // Second start: the saved picture is shown instead of the guide.
        View picture = open(MainActivity.class).findViewById(R.id.iv_advertising);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The click listener is attached after the picture shows, so the tap waits for it.
        await(picture::hasOnClickListeners);
        picture.performClick();
        AdvertisementActivity page = follow(AdvertisementActivity.class);
        // The page must load exactly the URL passed in its interviewUrl extra.
        assertEquals(page.getIntent().getStringExtra("interviewUrl"), shadowOf((WebView) page.findViewById(R.id.wv_advertisement_WebView)).getLastLoadedUrl());
        // With no user signed in, leaving the advertisement continues to login.
        page.onBackPressed();
        started(LoginActivity.class);
    }

    @Test
    public void signedInStartGoesHomeAndRegistersThePushId() throws Exception {
        // Signed in and with the guide marked seen, MainActivity takes the path to HomeActivity.
        logIn(newUser());
        SPutils.saveFirstOpen(app, false, ConstantStringConvenient.GUIDE_KEY_GUIDE_PAGE);
        open(MainActivity.class);
        // The back end logs the registration id against the device token; this exact line proves
        // MainActivity sent both.
        String line = "push id of device " + DBClient.getInstance().getDeviceToken() + ": " + JPushInterface.getRegistrationID(app);
        await(() -> log().contains(line));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(HomeActivity.class);
    }

    @Test
    public void logInThenHomeConnectsToXmpp() throws Exception {
        String mobile = newUser();
        String userId = logIn(mobile).getUserId();
        // After login the app-wide user bean holds the same user as the IM client.
        assertEquals(userId, ConvenientApplication.getUserBean().getUserId());
        assertEquals(mobile, alias());
        // A one-element array, because the anonymous listener can capture only effectively final
        // locals.
        boolean[] authenticated = {false};
        MyConnectionListener listener = new MyConnectionListener() {
            public void authenticated() { authenticated[0] = true; }
            public void onConnected() { }
            public void onDisconnected(DBError error) { }
        };
        // Added before HomeActivity opens, so the authentication event cannot be missed.
        DBClient.getInstance().addConnectionListener(listener);
        open(HomeActivity.class);
        // HomeActivity only records the start of XService, so the test builds the service from
        // that intent and runs onStartCommand itself.
        ServiceController<XService> im = Robolectric.buildService(XService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> authenticated[0]);
        await(() -> SPUtil.queryFriendsVersion(app) >= 0); // its friends synced: nothing of it still on the way
        im.destroy();
    }

    @Test
    public void logInAnswersEmptyOrWrongInput() throws Exception {
        String mobile = newUser();
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_login);
        // Empty phone number: the first check refuses it before any request.
        assertEquals("手机号不能为空", hint());
        type(login, R.id.et_phone, mobile);
        // Digits only fail the rule of at least two kinds among letters, digits and symbols.
        type(login, R.id.et_password, "12345678");
        click(login, R.id.tv_login);
        assertEquals("必须包含字母、数字、符号中至少2种", hint());
        // This password meets the rule but is not the user's, so the back end refuses it and
        // nobody ends up signed in.
        type(login, R.id.et_password, "wrong1234");
        click(login, R.id.tv_login);
        assertEquals("密码错误", hint());
        assertNull(DBClient.getInstance().getCurrentUser());
    }

    /** The SMS code sent to mobile asked for on screen: a wrong one refused, then the right one submitted. */
    private static void submitWithSmsCode(Activity screen, String mobile) throws Exception {
        // Tapping send asks the back end for a code, which smsCode reads back for this mobile once
        // it exists.
        click(screen, R.id.tv_sent_code);
        String code = await(() -> smsCode(mobile));
        // Appending a digit gives a wrong code whatever the real one is.
        type(screen, R.id.et_code, code + "0");
        click(screen, R.id.tv_register);
        assertEquals("短信验证码错误", hint());
        type(screen, R.id.et_code, code);
        // The right code submits; each caller then checks which screen starts.
        click(screen, R.id.tv_register);
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        String mobile = "19" + newMobile().substring(2); // a 19x number and a password of letters and a symbol: both taken
        RegisterActivity screen = open(RegisterActivity.class);
        type(screen, R.id.et_phone, mobile);
        type(screen, R.id.et_password, "abcdefg_");
        submitWithSmsCode(screen, mobile);
        started(HomeActivity.class);
        // Registering also signs the user in and fills the app's user bean.
        assertEquals(mobile, ConvenientApplication.getUserBean().getMobile());
        // The agreement link still opens the web page screen after registration.
        click(screen, R.id.tv_agreement);
        started(WebDetailsActivirty.class);
    }

    @Test
    public void resetForgottenPasswordWithSmsCode() throws Exception {
        String mobile = newUser();
        ForgotPasswordActivity screen = open(ForgotPasswordActivity.class);
        type(screen, R.id.et_phone, mobile);
        // A new password of letters and digits, which passes the format rule.
        type(screen, R.id.et_password, "newpass123");
        submitWithSmsCode(screen, mobile);
        started(HomeActivity.class);
        // A reset signs the user in, both in DBClient and in the app's user bean.
        assertEquals(mobile, DBClient.getInstance().getCurrentUser().getMobile());
        assertEquals(mobile, ConvenientApplication.getUserBean().getMobile());
    }

    @Test
    public void pushNotificationOpened() throws Exception {
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        // The same Intent is reused; the second putExtra below replaces this extra.
        app.sendBroadcast(opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"vipCoupon\"}"));
        Intent coupons = started();
        assertEquals(MyCouponActivirty.class.getName(), coupons.getComponent().getClassName());
        // A vipCoupon notification opens the coupon list with flag 1.
        assertEquals(1, coupons.getIntExtra("flag", 0));
        // Without a type, an opened notification leads to HomeActivity.
        app.sendBroadcast(opened.putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
        started(HomeActivity.class);
    }

    @Test
    public void signedInElsewhereIsSignedOutHere() throws Exception {
        String mobile = newUser();
        logIn(mobile);
        // A second device registers and signs the same mobile in, which invalidates this device's
        // token; the answer must contain "third".
        String apptoken = new JSONObject(backEnd("/device/register?appid=other")).getJSONObject("data").getString("apptoken");
        assertTrue(backEnd("/login?areacode=86&apptoken=" + apptoken + "&mobile=" + mobile + "&password=" + PASSWORD).contains("third"));
        open(MainActivity.class); // its requests carry the token that no longer works
        started(LoginActivity.class);
        assertNull(DBClient.getInstance().getCurrentUser());
        // A forced sign-out leaves the token "logout" in the user bean and clears the push alias
        // to an empty string.
        assertEquals("logout", ConvenientApplication.getUserBean().getToken());
        assertEquals("", alias());
    }
}
