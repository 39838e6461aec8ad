package com.norlario;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.db.DBClient;
import com.db.ImTestSupport;
import com.db.bean.DBUserBean;
import com.db.utils.DBChatType;
import com.db.utils.NetWorkUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norlario.activity.ChatActivity;
import com.norlario.activity.HomeActivity;
import com.norlario.activity.LoginActivity;
import com.norlario.bean.UserBean;
import com.norlario.utils.DaoMasterdbUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.NoDoubleClickUtils;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;

/**
 * Support of the app's job tests, on top of ImTestSupport's; a test class extends it. Call {@link #device()}
 * first in each test; {@link #newUser()} registers a mobile (password PASSWORD), {@link #logIn} signs it in
 * through LoginActivity; screens are opened with {@link #open} or {@link #follow} (the one the app started) and
 * closed after the test, as Android closes them.
 */
public class TestSupport extends ImTestSupport {
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** After each test: the requests on the way answered and the IM service stopped (their last answers reach the
     * screens), then the screens closed. */
    @After
    @Override
    public void close() throws Exception {
        requestsAnswered();
        stopIm();
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
        super.close();
    }

    /** The requests on the way on the library's and the app's HTTP clients answered, and the main looper idle. */
    public static void requestsAnswered() throws Exception {
        Field business = NetWorkConvenientUtils.class.getDeclaredField("retrofitConvenient");
        business.setAccessible(true);
        settle(NetWorkUtil.getRetrofit(0), (Retrofit) business.get(null));
    }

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
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        return DBClient.getInstance().getCurrentUser();
    }

    /** A business call (GET, parameters in pairs; path under /api/v1/ unless it starts with /) as the signed-in user: its result, the answer's code checked. */
    public static Object api(String path, String... kv) throws Exception {
        DBUserBean me = DBClient.getInstance().getCurrentUser();
        StringBuilder q = new StringBuilder((path.startsWith("/") ? path : "/api/v1/" + path) + "?userToken="
                + (me == null ? "" : me.getExtJsonToObj(UserBean.Third.class).getUserToken()));
        for (int i = 0; i < kv.length; i += 2) q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        JSONObject answer = new JSONObject(backEnd(q.toString()));
        assertEquals(answer.toString(), "0", answer.optString("code"));
        return answer.opt("result");
    }

    /** What the back end has logged. */
    public static String log() throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/stubs/backend.log")), "UTF-8");
    }

    /** The pay service confirms the signed-in user's last payment for what (as the back end logs it: "deposit", "order:N: .* by WeChat"…): its number. */
    public static String paid(String what) throws Exception {
        Pattern p = Pattern.compile("payment (\\d+) of vipId " + DBClient.getInstance().getCurrentUser().getExtJsonToObj(UserBean.Third.class)
                .getUserInfo().getId() + " for " + what);
        String no = await(() -> {
            String last = null;
            for (Matcher m = p.matcher(log()); m.find(); ) last = m.group(1);
            return last;
        });
        api("stub/pay", "out_trade_no", no);
        return no;
    }

    /** A screen opened with intent as Android opens it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        ActivityController<?> screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        screens.add(0, screen);
        return (T) screen.get();
    }

    public static <T extends Activity> T open(Class<T> type) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity that the app started (waited for). */
    public static Intent started() throws Exception {
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The next activity that the app started, which must be of type. */
    public static Intent started(Class<?> type) throws Exception {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next activity that the app started, which must be of type, opened. */
    public static <T extends Activity> T follow(Class<T> type) throws Exception {
        return open(started(type));
    }

    /** a has finished itself; Android closes it. */
    public static void closed(Activity a) throws Exception {
        await(a::isFinishing);
        for (ActivityController<?> screen : screens)
            if (screen.get() == a) {
                screens.remove(screen.pause().stop().destroy());
                return;
            }
    }

    /** from has finished: its result goes to the screen to that started it, which comes to the front again. */
    public static void result(Activity from, Activity to) throws Exception {
        await(from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        for (ActivityController<?> screen : screens) if (screen.get() == to) screen.pause().resume();
    }

    /** The user leaves the app and comes back to a: it stops and starts again. */
    public static void awayAndBack(Activity a) {
        for (ActivityController<?> screen : screens) if (screen.get() == a) screen.pause().stop().restart().resume();
    }

    /** Taps the view id of a screen or a view, once it is there; it must answer. */
    public static void click(Object in, int id) throws Exception {
        assertTrue(await(() -> find(in, id)).performClick());
    }

    /** Taps row p of a list a second after the last tap. */
    public static void item(ListView list, int p) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        list.performItemClick(row(list, p), p, list.getAdapter().getItemId(p));
    }

    /** The chat screen as the conversation list or a profile opens it. */
    public static ChatActivity chat(String to, DBChatType type) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("to", to).putExtra("chatName", to)
                .putExtra("dbConversation", DBClient.getInstance().getConversation(to, type)));
    }

    /** A tap a second after the last one (the app drops double taps). */
    public static void tap(View v) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
    }

    /** The view id in a screen, a dialog or a view. */
    public static View find(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    public static void type(Object in, int id, String text) {
        ((TextView) find(in, id)).setText(text);
    }

    /** The text of a view ("" where there is none). */
    public static String text(Object in, int id) {
        View v = find(in, id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** Where v lies in its window once laid out; the user must see it whole there: shown, with a height, cut by no parent nor the window's edge. */
    public static Rect onScreen(View v) {
        shadowOf(getMainLooper()).idle();
        Rect r = new Rect();
        boolean whole = v != null && v.isShown() && v.getHeight() > 0 && v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
        assertTrue(v + " seen at " + r, whole);
        return r;
    }

    /** The views of a type under root. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The view under root that reads label. */
    public static TextView labelled(View root, String label) {
        return views(root, TextView.class).stream().filter(v -> label.contentEquals(v.getText())).findFirst().orElse(null);
    }

    /** A list once it holds n rows (headers and footers aside). */
    public static ListView rows(ListView list, int n) throws Exception {
        await(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n);
        return list;
    }

    /** Row i of a list as the list draws it. */
    public static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** What the QR code that a card screen shows reads (its square picture wider than 200 pixels). */
    public static String shownQr(Activity card) throws Exception {
        Bitmap qr = views(card.getWindow().getDecorView(), ImageView.class).stream().map(ImageView::getDrawable).filter(BitmapDrawable.class::isInstance)
                .map(d -> ((BitmapDrawable) d).getBitmap()).filter(b -> b.getWidth() == b.getHeight() && b.getWidth() > 200).findFirst().get();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** The text of the toast shown last (BaseActivity's toast view), or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView(), R.id.tv_toast);
    }

    /** Waits for the toast text; later toasts are told from it. */
    public static void toasted(String text) throws Exception {
        await(() -> text.equals(toast()));
        ShadowToast.reset();
    }

    /** The dialog shown last, once it shows and holds view id (0: any). */
    public static Dialog dialog(int id) throws Exception {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && (id == 0 || d.findViewById(id) != null) ? d : null;
        });
    }

    /** The question shown in a dialog, answered with its right button (tv_confirm): its title and message. */
    public static String confirm() throws Exception {
        Dialog d = dialog(R.id.tv_confirm);
        String shown = (text(d, R.id.tv_title) + " " + text(d, R.id.tv_body)).trim();
        tap(d.findViewById(R.id.tv_confirm));
        return shown;
    }

    /** The message of the hint dialog that the screen shows (waited for); the dialog is closed. */
    public static String hint() throws Exception {
        Dialog dialog = dialog(R.id.tv_body);
        dialog.dismiss();
        return text(dialog, R.id.tv_body);
    }
}
