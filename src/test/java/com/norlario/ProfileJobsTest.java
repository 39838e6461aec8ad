/*
 * Covers the signed-in user's own screens: profile edits, settings, account security, identity and
 * licence verification, and help with feedback. Every test starts as a new user, signed in, on the
 * home screen. Most steps tap a view and follow the screen it starts, or feed a result back to the
 * screen that asked for it. The camera and the gallery are stood in for by a PNG built in memory
 * with text chunks, saved where the camera screen saves its photos, and by a PNG file written to
 * the cache directory. Back-office decisions are set through a stub endpoint, and results are read
 * back from the API and from the local database.
 */
package com.norlario;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.db.DBClient;
import com.db.DBEntity.DBUserEntity;
import com.db.listener.LoginListener;
import com.norlario.activity.AccountAndSecurityActivirty;
import com.norlario.activity.CameraActivity;
import com.norlario.activity.CarBuyingActivirty;
import com.norlario.activity.CarBuyingDetailsActivirty;
import com.norlario.activity.CarBuyingFillInInformationActivirty;
import com.norlario.activity.ChangePasswordActivirty;
import com.norlario.activity.ChangePhoneActivirty;
import com.norlario.activity.EditUserInfoActivity;
import com.norlario.activity.FaceLivenessExpActivity;
import com.norlario.activity.HelpActivirty;
import com.norlario.activity.HelpFAQActivirty;
import com.norlario.activity.HelpFeedBackActivirty;
import com.norlario.activity.HomeActivity;
import com.norlario.activity.IDEntityAuthenticationActivirty;
import com.norlario.activity.LoginActivity;
import com.norlario.activity.MySetActivity;
import com.norlario.activity.MyownInformationActivity;
import com.norlario.activity.MyownQRCodeActivity;
import com.norlario.activity.RegionsActivity;
import com.norlario.activity.UserAuthenticationActivity;
import com.norlario.activity.WebDetailsActivirty;
import com.norlario.photocrop.ImageCropActivity;
import com.norlario.utils.SPutils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** My profile, settings, password and mobile, identity and licence verification, help and feedback, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends TestSupport {
    /**
     * The number the user signed up with; it is used again for SMS codes, for sign-in and for the
     * back office's verdicts.
     */
    private String mobile;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The order matters: the device is set up, a user is made and signed in, and only then
        // does the home screen open as that user.
        device();
        mobile = newUser();
        logIn(mobile);
        home = open(HomeActivity.class);
    }

    /** The screen that a tap on view of from opens. */
    private static <T extends Activity> T open(Activity from, int view, Class<T> type) throws Exception {
        // Taps view on from, then hands over, as type, the screen that follow finds.
        click(from, view);
        return follow(type);
    }

    /** Waits until the loading dialog shown last is closed. */
    private static void settled() throws Exception {
        // Needs a dialog to have been shown already, because getLatestDialog is read straight
        // away.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The back office's verdict on a part of the user's verification. */
    private void verdict(String part, int state, String reason) throws Exception {
        // part names the verification step ("img", "id" or "driver" in these tests); state goes as
        // a decimal string, and reason may be empty.
        api("/stub/auth", "mobile", mobile, "part", part, "state", String.valueOf(state), "reason", reason);
    }

    /** A photo of a card: a PNG whose printed fields (that the cloud OCR reads) are its iTXt fields. */
    private static String card(String... fields) throws Exception {
        // The 33 bytes copied first are the PNG signature (8) and the IHDR chunk (4 length + 4
        // type + 13 data + 4 CRC), so the text chunks land right after IHDR.
        ByteArrayOutputStream png = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(428, 270, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xfff0f0f0);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] plain = png.toByteArray();
        out.write(plain, 0, 33);
        DataOutputStream chunks = new DataOutputStream(out);
        for (int i = 0; i < fields.length; i += 2) {
            // An iTXt body is keyword, NUL, compression flag, compression method, language tag and
            // NUL, translated keyword and NUL, then the text; with no compression and both tags
            // empty that is five zero bytes. For "num" and an 18-digit number the body is 3 + 5 +
            // 18 = 26 bytes.
            byte[] data = (fields[i] + "\0\0\0\0\0" + fields[i + 1]).getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update("iTXt".getBytes(StandardCharsets.US_ASCII));
            crc.update(data);
            // The length counts only the body, while the CRC covers the type and the body, as PNG
            // requires.
            chunks.writeInt(data.length);
            chunks.writeBytes("iTXt");
            chunks.write(data);
            chunks.writeInt((int) crc.getValue());
        }
        out.write(plain, 33, plain.length - 33);
        // Base64.DEFAULT breaks lines every 76 characters, the same form as the string stored by
        // photo.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** The camera screen took a photo of a card (saved as it saves one) and is confirmed. */
    private static void photo(Activity auth, int tile, String card) throws Exception {
        click(auth, tile);
        CameraActivity camera = follow(CameraActivity.class);
        String token = DBClient.getInstance().getCurrentUser().getToken();
        int type = camera.getIntent().getIntExtra("type", 0);
        // A type of 1001 in the camera's intent means the face side of the card, and any other
        // type the back; the tile tapped decides which one the camera screen is started with.
        if (type == 1001) SPutils.saveIdFaceBase64(camera, token, card);
        else SPutils.saveIdBackBase64(camera, token, card);
        camera.setResult(RESULT_OK);
        camera.finish();
        result(camera, auth);
        // The form reads the card when the result comes back and shows a loading dialog; waiting
        // for it to close lets the filled fields be checked.
        settled();
    }

    /** A picture file as a gallery holds it. */
    private static Uri picture(String name) throws Exception {
        // Written to the cache directory and returned as a file Uri, the way a gallery result
        // hands back a picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void profileAvatarNicknameRegionBirthdayAndQrCard() throws Exception {
        MyownInformationActivity info = open(home, R.id.iv_avatar, MyownInformationActivity.class);
        click(info, R.id.ll_avatar);
        dialog(R.id.tv_album).findViewById(R.id.tv_album).performClick();
        ImageCropActivity crop = follow(ImageCropActivity.class);
        // The crop screen receives the picked picture as the result of the intent it started.
        shadowOf(crop).receiveResult(started(), RESULT_OK, new Intent().setData(picture("me")));
        click(crop, R.id.rl_title_right_two);
        result(crop, info);
        // The stored avatar URL changes to one that contains "v=1" once the upload is done.
        await(() -> DBClient.getInstance().getCurrentUser().getAvatar().contains("v=1"));

        click(info, R.id.ll_nickname);
        EditUserInfoActivity edit = follow(EditUserInfoActivity.class);
        type(edit, R.id.editText, "小明");
        click(edit, R.id.rl_title_right_two);
        result(edit, info);
        assertEquals("小明", text(info, R.id.tv_nickname));

        RegionsActivity regions = open(info, R.id.ll_location, RegionsActivity.class);
        RegionsActivity beijing = open(regions, R.id.ll_location_2, RegionsActivity.class);
        ((ListView) beijing.findViewById(R.id.lv)).performItemClick(null, 3, 0);
        result(regions, info);
        assertEquals("中国-北京-朝阳区", text(info, R.id.tv_location));

        click(info, R.id.ll_birthdate);
        List<NumberPicker> wheels = views(dialog(0).getWindow().getDecorView(), NumberPicker.class);
        wheels.get(0).setValue(1990);
        // Only the year is set; month and day are read from the wheels as they stand, so the
        // expected date matches whatever the picker starts at.
        String birthdate = String.format("1990-%02d-%02d", wheels.get(1).getValue(), wheels.get(2).getValue());
        labelled(dialog(0).getWindow().getDecorView(), "确定").performClick();
        await(() -> birthdate.equals(text(info, R.id.tv_birthdate)));

        MyownQRCodeActivity card = open(info, R.id.ll_qr_code, MyownQRCodeActivity.class);
        assertEquals(MyownQRCodeActivity.QR_CODE_USER + DBClient.getInstance().getCurrentUser().getUserId(), shownQr(card));

        // Signing in again reads the profile from the server, which shows each edit was saved
        // there and not only on screen.
        DBUserEntity saved = signIn(mobile);
        assertEquals("小明", saved.getUser_nickname());
        assertEquals("中国-北京-朝阳区", saved.getUser_location());
        assertEquals(birthdate, saved.getUser_birthdate());
        assertTrue(saved.getUser_avatar().contains("v=1"));
    }

    @Test
    public void settingsAgreementNewVersionDownloadedAndSignOut() throws Exception {
        MySetActivity set = open(home, R.id.ll_menu_set, MySetActivity.class);
        WebDetailsActivirty agreement = open(set, R.id.ll_user_agreement, WebDetailsActivirty.class);
        String url = shadowOf(views(agreement.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
        assertEquals("https://www.vendor.example/page/user.html", url);
        // The agreement's URL path, fetched from the stub back end, returns a page that holds the
        // agreement title.
        assertTrue(backEnd(Uri.parse(url).getPath()).contains("示例应用用户协议"));

        // The back end is made to offer 1.2.0, so the check finds a newer version and asks with
        // this text before it downloads.
        backEnd("/stub/version?version=1.2.0");
        click(set, R.id.ll_chenge_app);
        assertEquals("最新版本为1.2.0，是否更新", confirm());
        Intent install = started();
        // The offered version goes back to 1.1.0 once the install intent has been captured.
        backEnd("/stub/version?version=1.1.0");
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (ZipFile apk = new ZipFile(install.getData().getPath())) {
            // The downloaded file is a zip whose version.txt names the offered version.
            assertEquals("android 1.2.0\n", new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8));
        }

        click(set, R.id.tv_logout);
        assertEquals("您确定退出当前帐号吗？", confirm());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Signing out leaves the token "logout" in the application's user bean and no current user
        // in DBClient.
        assertEquals("logout", ConvenientApplication.getUserBean().getToken());
        assertNull(DBClient.getInstance().getCurrentUser());
    }

    @Test
    public void passwordChangedWithAnSmsCodeThenTheMobile() throws Exception {
        AccountAndSecurityActivirty account = open(open(home, R.id.ll_menu_set, MySetActivity.class), R.id.ll_account_and_security, AccountAndSecurityActivirty.class);
        ChangePasswordActivirty password = open(account, R.id.ll_change_password, ChangePasswordActivirty.class);
        type(password, R.id.et_news_password, "newpass456");
        click(password, R.id.tv_sent_code);
        await(() -> text(password, R.id.tv_sent_code).endsWith("重新获取"));
        String code = smsCode(mobile);
        // Appending a digit makes the code wrong, and the screen must answer with the wrong-code
        // hint.
        type(password, R.id.et_code, code + "0");
        click(password, R.id.tv_confirm);
        assertEquals("短信验证码错误", hint());
        type(password, R.id.et_code, code);
        click(password, R.id.tv_confirm);
        await(password::isFinishing);

        ChangePhoneActivirty phone = open(account, R.id.ll_change_phone, ChangePhoneActivirty.class);
        String newMobile = newMobile();
        type(phone, R.id.et_news_phone, newMobile);
        type(phone, R.id.et_password, PASSWORD);
        click(phone, R.id.tv_sent_code);
        await(() -> text(phone, R.id.tv_sent_code).endsWith("重新获取"));
        type(phone, R.id.et_code, smsCode(newMobile));
        click(phone, R.id.tv_confirm);
        // The old PASSWORD fails now that it has been changed, so the change of mobile is refused
        // until the new password is typed.
        assertEquals("密码错误", hint());
        type(phone, R.id.et_password, "newpass456");
        click(phone, R.id.tv_confirm);
        await(phone::isFinishing);

        AtomicReference<Object[]> in = new AtomicReference<>();
        // Signing in with the new mobile and password; the first element recorded from the
        // listener names the callback, and it must be onCompleted.
        DBClient.getInstance().login("86", newMobile, "newpass456", answer(LoginListener.class, in));
        assertEquals("onCompleted", await(in::get)[0]);
    }

    @Test
    public void licenceAndIdentitySubmittedThenTheFaceStepEndsInTheSdkLicenceFailure() throws Exception {
        IDEntityAuthenticationActivirty ids = open(open(home, R.id.ll_menu_set, MySetActivity.class), R.id.ll_id_entit, IDEntityAuthenticationActivirty.class);
        await(() -> "未认证".equals(text(ids, R.id.tv_car)));
        UserAuthenticationActivity auth = open(ids, R.id.ll_car, UserAuthenticationActivity.class);

        click(auth, R.id.rl_driving_license_camera);
        CameraActivity camera = follow(CameraActivity.class);
        click(camera, R.id.iv_gallery);
        ImageCropActivity crop = follow(ImageCropActivity.class);
        shadowOf(crop).receiveResult(started(), RESULT_OK, new Intent().setData(picture("licence")));
        click(crop, R.id.rl_title_right_two);
        // The cropped licence goes back to the camera screen and from there to the form.
        result(crop, camera);
        result(camera, auth);
        settled();
        type(auth, R.id.et_driving_license_name, "张三");
        type(auth, R.id.et_driving_license_num, "110105199003071239");
        click(auth, R.id.tv_driving_license_next);

        await(() -> auth.findViewById(R.id.user_authentication_id_part).getVisibility() == View.VISIBLE);
        // The face side carries the name and number, and the back side carries the validity dates
        // and the issuer, each as the OCR reads its fields.
        photo(auth, R.id.rl_id_face_camera, card("name", "张三", "num", "110105199003071239"));
        photo(auth, R.id.rl_id_back_camera, card("start_date", "20150312", "end_date", "20350312", "issue", "北京市公安局朝阳分局"));
        assertEquals("张三", text(auth, R.id.et_id_name));
        // The two dates 20150312 and 20350312 come back as 2015.03.12-2035.03.12.
        assertEquals("2015.03.12-2035.03.12", text(auth, R.id.et_id_date));
        assertEquals("北京市公安局朝阳分局", text(auth, R.id.et_id_issue));
        // The same number with 0 as its last character must be refused with the format hint, and
        // the true one must be accepted.
        type(auth, R.id.et_id_num, "110105199003071230");
        click(auth, R.id.tv_id_next);
        assertEquals("证件编号格式不正确", hint());
        type(auth, R.id.et_id_num, "110105199003071239");
        click(auth, R.id.tv_id_next);

        FaceLivenessExpActivity face = follow(FaceLivenessExpActivity.class);
        shadowOf(getMainLooper()).idle();
        // The face step's screen shows, as its first text, a message that starts with
        // Error_LicenseFailed.
        assertTrue(views(face.getWindow().getDecorView(), TextView.class).get(0).getText().toString().startsWith("Error_LicenseFailed"));
        JSONObject status = (JSONObject) api("user/auth/status");
        assertEquals(2, status.getInt("driverAuth"));
        assertEquals(2, status.getInt("idAuth"));
        // After the face step the status reads 2 for both the licence and the identity steps, and
        // 0 for the photo step.
        assertEquals(0, status.getInt("imgAuth"));
    }

    @Test
    public void theVerdictIsShownAndAVerifiedUserIsLetOn() throws Exception {
        click(home, R.id.tv_car_buying);
        // The car-buying details screen is opened before any verdict, so that its buy tap can be
        // tested once identity is verified.
        CarBuyingDetailsActivirty car = open(follow(CarBuyingActivirty.class), R.id.tv_car_buying, CarBuyingDetailsActivirty.class);
        verdict("img", 3, "人脸照片不清晰");
        MySetActivity set = open(home, R.id.ll_menu_set, MySetActivity.class);
        IDEntityAuthenticationActivirty rejected = open(set, R.id.ll_id_entit, IDEntityAuthenticationActivirty.class);
        await(() -> "未认证".equals(text(rejected, R.id.tv_car)));
        UserAuthenticationActivity auth = open(rejected, R.id.ll_car, UserAuthenticationActivity.class);
        // A rejected photo step shows its reason on the verification form.
        await(() -> "未通过原因:人脸照片不清晰".equals(text(auth, R.id.tv_authentication_failure)));

        verdict("id", 1, "");
        verdict("img", 1, "");
        IDEntityAuthenticationActivirty buyer = open(set, R.id.ll_id_entit, IDEntityAuthenticationActivirty.class);
        await(() -> "已认证".equals(text(buyer, R.id.tv_id)));
        assertEquals("未认证", text(buyer, R.id.tv_car));
        click(car, R.id.ll_car_buying);
        // With identity and photo verified the buy tap starts the fill-in screen, even though the
        // licence is still unverified.
        assertEquals(CarBuyingFillInInformationActivirty.class.getName(), started().getComponent().getClassName());

        verdict("driver", 1, "");
        IDEntityAuthenticationActivirty renter = open(set, R.id.ll_id_entit, IDEntityAuthenticationActivirty.class);
        await(() -> "已认证".equals(text(renter, R.id.tv_car)));
        // Once the licence is verified its row shows verified and can no longer be tapped.
        assertFalse(renter.findViewById(R.id.ll_car).isEnabled());
    }

    @Test
    public void helpHotlineFaqAndFeedbackWithAPictureAndItsReply() throws Exception {
        // The hotline shown on the help screen is the number the home screen's request stored in
        // SPutils.
        await(() -> "400-000-0000".equals(SPutils.queryHotlinePhone(home, "tel400"))); // home's hotline request answered
        HelpActivirty help = open(home, R.id.ll_menu_help, HelpActivirty.class);
        assertEquals("400-000-0000", text(help, R.id.tv_KFtel));
        click(help, R.id.ll_official_phone);
        assertEquals("是否呼叫？ 400-000-0000", confirm());
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call opens the dialer with a tel: Uri and does not place a call.
        assertEquals("tel:400-000-0000", dial.getDataString());

        HelpFAQActivirty faq = open(help, R.id.ll_help_faq, HelpFAQActivirty.class);
        ListView questions = faq.findViewById(R.id.listView);
        // Footers are left out of the count, so more than one real question must have loaded
        // before position 1 is tapped.
        await(() -> questions.getCount() - questions.getFooterViewsCount() > 1);
        questions.performItemClick(null, 1, 1);
        WebDetailsActivirty answer = follow(WebDetailsActivirty.class);
        assertEquals("认证需要多长时间？", answer.getIntent().getStringExtra("title"));
        WebView page = views(answer.getWindow().getDecorView(), WebView.class).get(0);
        // The answer is loaded as HTML data and not from a URL.
        assertTrue(await(() -> shadowOf(page).getLastLoadDataWithBaseURL()).data.contains("1个工作日内审核完成"));

        HelpFeedBackActivirty feedback = open(help, R.id.ll_help_feed_back, HelpFeedBackActivirty.class);
        TextView submit = feedback.findViewById(R.id.tv_submit);
        // Submit stays disabled until some feedback text has been typed.
        assertFalse(submit.isEnabled());
        click(feedback, R.id.iv_upload_1);
        dialog(R.id.tv_album).findViewById(R.id.tv_album).performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is delivered as the result of the pick intent started from the
        // dialog.
        shadowOf(feedback).receiveResult(pick, RESULT_OK, new Intent().setData(picture("broken")));
        settled();
        type(feedback, R.id.et_feed_back, "车门打不开");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // A submission that succeeds clears the text box, and the server then lists the content
        // with its one image.
        await(() -> text(feedback, R.id.et_feed_back).length() == 0);
        JSONObject mine = ((JSONObject) api("service/feedback/list")).getJSONArray("list").getJSONObject(0);
        assertEquals("车门打不开", mine.getString("content"));
        assertEquals(1, mine.getJSONArray("images").length());
        submit.performClick();
        // Submitting again with the box now empty opens no loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(feedback, R.id.et_feed_back, "  ");
        submit.performClick();
        // Text of only spaces counts as empty and gets the fill-in hint.
        assertEquals("请填写反馈内容", hint());
        // The stub adds a reply to this feedback by its id, and the my-feedback list must then
        // show it under the item.
        backEnd("/stub/feedback/reply?id=" + mine.getLong("id") + "&reply=" + Uri.encode("已安排维修"));

        click(feedback, R.id.tv_my_feedback);
        View row = row(rows(await(() -> feedback.findViewById(R.id.listView)), 1), 0);
        assertEquals("车门打不开", ((TextView) row.findViewById(R.id.tv_my_feedback_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_my_feedback_1).getVisibility());
        assertEquals("已安排维修", ((TextView) row.findViewById(R.id.tv_reply_feedback_content)).getText().toString());
    }
}
