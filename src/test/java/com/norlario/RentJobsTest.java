/*
 * Drives the app's rental screens the way a user would: home, short and long rental, problem
 * reports, paying for a journey, common addresses and choosing places. setUp signs a new user in,
 * marks that user's three auth parts with state 1 and fixes the device at LAT/LNG; each test then
 * opens activities and checks what the screens and the back end show. Places makes Android's
 * Geocoder return whatever place() last set, and at() moves the GPS fix. WeChat's answer reaches
 * WXPayEntryActivity through weChatAnswers, which waits until the app's requests have finished.
 */
package com.norlario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.help.Tip;
import com.db.DBClient;
import com.norlario.activity.*;
import com.norlario.bean.CityBean;
import com.norlario.bean.UserBean;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.SPutils;
import com.norlario.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Home, renting a car (short and long term), returning it, problem reports, journeys and their payment, common
 * addresses, through the app's screens against the stub back end. The device stands at the seeded place; Alipay
 * (the real SDK, no Alipay app here) answers unpaid; WeChat's answer is played by the test, after the pay service
 * has confirmed the payment (/stub/pay).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RentJobsTest.Places.class)
public class RentJobsTest extends TestSupport {
    /**
     * The device's starting fix; rentACar and noCarNear also use it as the geocoded place and as
     * the expected camera latitude.
     */
    private static final double LAT = 30.2741, LNG = 120.1551;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The member id read from the signed-in user's third-party info; it is sent as vipId on every
     * back-end call made here.
     */
    private String vip;

    @Before
    public void setUp() throws Exception {
        device();
        String mobile = signUpAndIn().getUser_mobile();
        vip = String.valueOf(DBClient.getInstance().getCurrentUser().getExtJsonToObj(UserBean.Third.class).getUserInfo().getId());
        // Sets state 1 for each of the three parts (id, driver, img) of this mobile's
        // authentication.
        for (String part : new String[]{"id", "driver", "img"}) api("/stub/auth", "mobile", mobile, "part", part, "state", "1");
        // GPS is enabled before at() so that the simulated fix comes from a provider that is on.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        at(LAT, LNG);
    }

    // ---- helpers ----

    /** WeChat hands its answer to a payment to the app's WXPayEntryActivity, once the app has had the payment's details (its requests answered). */
    private void weChatAnswers(int errCode) throws Exception {
        // The field is read reflectively, and f.get(null) shows it is static, so the app's own
        // Retrofit instance and its OkHttp dispatcher are the ones inspected.
        Field f = NetWorkConvenientUtils.class.getDeclaredField("retrofitConvenient");
        f.setAccessible(true);
        Dispatcher requests = ((OkHttpClient) ((Retrofit) f.get(null)).callFactory()).dispatcher();
        // Waits for zero running calls, so the payment details the app requested have arrived
        // before WeChat replies.
        await(() -> requests.runningCallsCount() == 0);
        // Runs the main-thread callbacks that those responses posted, so the app has acted on
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle b = new Bundle();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The PayResp, errCode included, goes into the bundle that WeChat would hand over; 0 is
        // the success code passed by the paying tests.
        resp.toBundle(b);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = b;
        // send only starts the entry activity; the assert fails if it could not.
        assertTrue(MMessageActV2.send(app, args));
        // The activity started is caught by the shadow application and opened here with the
        // wx_token_key extra added.
        open(shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token"));
    }

    /** The device's position. */
    private void at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The timestamp is set to now so the fix counts as current.
        l.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
    }

    /** The place Android's Geocoder knows. */
    private void place(String province, String city, String name, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setAdminArea(province);
        a.setLocality(city);
        a.setFeatureName(name);
        // The address line is the city followed by the name, e.g. 杭州市 then 武林广场.
        a.setAddressLine(0, city + name);
        a.setLatitude(lat);
        a.setLongitude(lng);
        // Replaces the known list instead of adding to it, so only the most recent place() call
        // counts.
        Places.known = Collections.singletonList(a);
    }

    /** Android's Geocoder, knowing the test's places: all of them near any point and for any name (the AMap stand-ins pick). */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so the shadowed Geocoder instances read what place() set; before any place()
         * call every lookup returns an empty list.
         */
        static List<Address> known = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so the app's lookups reach the methods below.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the point and max: every reverse lookup gets the whole known list.
            return known;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            // Answers at once on the calling thread, with the same list whatever the name.
            listener.onGeocode(known);
        }
    }

    /** The text of a view in the list's first row ("" before there is one). */
    private static String first(ListView list, int id) {
        // Builds row 0 fresh from the adapter instead of reading a laid-out child, so it works
        // before the list is drawn; a missing id also yields "".
        View v = list.getAdapter().getCount() == 0 ? null : list.getAdapter().getView(0, null, list).findViewById(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** Taps the map where the marker at this latitude is drawn. */
    private static void tap(MapView map, double lat) throws Exception {
        // Compares latitude exactly, so lat must be the very value the marker was created with;
        // markers whose object is null are never chosen.
        Marker m = await(() -> map.getMap().getMapScreenMarkers().stream().filter(x -> x.getObject() != null && x.getPosition().latitude == lat).findFirst().orElse(null));
        LatLng c = map.getMap().getCameraPosition().target;
        // World width in pixels at the camera's zoom; at zoom 17 this is 256·2^17 = 33,554,432.
        double world = 256 * Math.pow(2, map.getMap().getCameraPosition().zoom);
        // Screen x is the marker's offset from the camera target in normalised map units, scaled
        // to pixels, plus half the view width.
        float x = (float) ((mx(m.getPosition()) - mx(c)) * world + map.getWidth() / 2f);
        // For 30.2752 against a 30.2741 target, my differs by about −3.54e-6, which is about −119
        // px at zoom 17, so the tap falls above centre; the result is then lowered by a further 4
        // px.
        float y = (float) ((my(m.getPosition()) - my(c)) * world + map.getHeight() / 2f) - 4;
        // A down and an up at the same point, both at time 0, form one tap.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static double mx(LatLng p) {
        // Maps longitude −180…180 to 0…1; 120.1551 gives 0.8338.
        return (p.longitude + 180) / 360;
    }

    private static double my(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        // Mercator y normalised to 0…1 with north towards 0, matching screen y, which grows
        // downwards; the equator gives 0.5.
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** The deposit paid, and a free car of the parks north of here reserved (and with ended, its trip driven to 西门停车场): the order's id. */
    private String rentedByApi(boolean ended) throws Exception {
        // Type 1 is the deposit order; its out_trade_no identifies it in the next two calls.
        JSONObject deposit = (JSONObject) api("rent/unpaid/payment", "vipId", vip, "type", "1");
        // Marks the deposit paid on the pay service before the app is told the payment is
        // complete.
        api("stub/pay", "out_trade_no", deposit.getString("out_trade_no"));
        api("rent/order/payment/complete", "vipId", vip, "orderNo", deposit.getString("out_trade_no"));
        // The first park near that northern point, and below it its first car, are the ones
        // reserved.
        JSONObject north = ((JSONArray) api("rent/near/car", "latitude", "30.2836", "longitude", "120.1603")).getJSONObject(0);
        // safe 0 reserves without the waiver.
        JSONObject reserve = (JSONObject) api("rent/reserve", "vipId", vip, "safe", "0", "carId", north.getJSONArray("cars").getJSONObject(0).getString("id"));
        // Without ended, the caller gets the reservation's id, not an order id.
        if (!ended) return reserve.getString("id");
        String order = ((JSONObject) api("rent/order/create", "vipId", vip, "reserveId", reserve.getString("id"))).getString("id");
        // Returning at this point ends the trip; the order id is returned.
        api("rent/order/return", "vipId", vip, "orderId", order, "latitude", "30.2745", "longitude", "120.1452");
        return order;
    }

    // ---- jobs ----

    @Test
    public void home() throws Exception {
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        JSONObject figures = (JSONObject) api("homepage", "vipId", vip);
        // The same figures the app fetched; waits until the screen has shown them.
        await(() -> figures.getString("dayGains").equals(text(home, R.id.tv_dayGains)));
        assertEquals(figures.getString("avgGains"), text(home, R.id.tv_avgGains));
        assertEquals(figures.getString("annualizedReturn"), text(home, R.id.tv_annualizedReturn));
        assertEquals("分时租", text(home, R.id.tv_car_rental));
        // The investor count appears only after the clock moves on 2 s; its ones digit is checked,
        // e.g. 1234 shows "4".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(String.valueOf(figures.getLong("investors") % 10), text(home, R.id.tv_investors_1));
        // the hotline kept for the other screens
        assertEquals(((JSONObject) api("hotline")).getString("kftel"), await(() -> {
            String tel = SPutils.queryHotlinePhone(app, "kftel");
            // The stored value reads as the string "null" until the hotline is saved, so await
            // keeps polling.
            return "null".equals(tel) ? null : tel;
        }));
        // the promotion, once a day: its picture opens the invitation
        PopupWindow promotion = await(() -> shadowOf(app).getLatestPopupWindow());
        tap(promotion.getContentView().findViewById(R.id.iv_activity_prompt_box));
        assertEquals(1, started(InvitingAwardsActivity.class).getIntExtra("flag", 0));
        tap(promotion.getContentView().findViewById(R.id.iv_activity_prompt_box_close));
        assertFalse(promotion.isShowing());
        // A second home opening must not show another promotion: the latest popup is still the
        // first one.
        HomeActivity again = open(new Intent(app, HomeActivity.class));
        await(() -> !text(again, R.id.tv_dayGains).isEmpty());
        assertSame(promotion, shadowOf(app).getLatestPopupWindow());
        // the side menu and the chat icon
        tap(home.findViewById(R.id.rl_title_left_one));
        Class<?>[] menu = {MyJourneysActivirty.class, MyCarActivirty.class, MyWalletActivity.class, MyOrderActivirty.class,
                MyCouponActivirty.class, LinkmanActivirty.class, MyMessageCenterActivirty.class};
        // Row i of the menu must start menu[i], so this array follows the menu's order.
        for (int i = 0; i < menu.length; i++) {
            item(home.findViewById(R.id.lv_menu), i);
            started(menu[i]);
        }
        tap(home.findViewById(R.id.ll_menu_set));
        started(MySetActivity.class);
        tap(home.findViewById(R.id.ll_menu_help));
        started(HelpActivirty.class);
        tap(home.findViewById(R.id.iv_avatar));
        started(MyownInformationActivity.class);
        tap(home.findViewById(R.id.rl_title_right_two));
        started(MessageActivirty.class);
    }

    @Test
    public void rentACar() throws Exception {
        // Reverse geocoding of the device's position will give 武林广场.
        place("浙江省", "杭州市", "武林广场", LAT, LNG);
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        tap(home.findViewById(R.id.tv_car_rental));
        RentCarActivirty rent = open(started(RentCarActivirty.class));
        MapView map = rent.findViewById(R.id.mapView);
        // my position: the map on it, its place as the start
        await(() -> "武林广场".equals(text(rent, R.id.tv_start_address)));
        assertEquals(LAT, map.getMap().getCameraPosition().target.latitude, 1e-9);
        // the nearest park's cars: its distance, the first car's waiver
        tap(map, 30.2752);
        await(() -> text(rent, R.id.tv_distance).startsWith("距您189"));
        assertEquals("不计免赔5.00元", text(rent, R.id.tv_safe_money));
        // locked with the waiver: the deposit is asked first, paid through WeChat
        tap(rent.findViewById(R.id.sb_safe));
        tap(rent.findViewById(R.id.ll_locking_car));
        Dialog deposit = dialog(R.id.tv_payment_amount);
        assertEquals("支付押金：500.00元", ((TextView) deposit.findViewById(R.id.tv_payment_amount)).getText().toString());
        tap(deposit.findViewById(R.id.tv_WX_payment));
        paid("deposit: [\\d.]+ yuan by WeChat");
        // Error code 0 is WeChat's success; the toast checked next follows it.
        weChatAnswers(0);
        toasted("支付成功");
        // The second lock tap, now that the deposit is paid, reserves the car.
        tap(rent.findViewById(R.id.ll_locking_car));
        await(() -> text(rent, R.id.tv_remark).startsWith("车辆已为您保留 1"));
        assertEquals("浙A·D1001", text(rent, R.id.tv_plate_no));
        onScreen(rent.findViewById(R.id.tv_remark));
        // The top panel must end above the start of the bottom one, so the two never overlap.
        assertTrue(onScreen(rent.findViewById(R.id.rl_top_dialog_container)).bottom < onScreen(rent.findViewById(R.id.rl_bottom_dialog_container)).top);
        // the horn, and the way to the car on foot
        tap(rent.findViewById(R.id.ll_car_whistle));
        toasted("鸣笛成功");
        tap(rent.findViewById(R.id.iv_navigation));
        await(() -> "2分".equals(text(rent, R.id.tv_time)));
        rent.onBackPressed();
        // the door opened: the trip begins; locked on the way, and driven to 南门停车场
        tap(rent.findViewById(R.id.ll_open_car_door));
        toasted("车门已打开");
        tap(rent.findViewById(R.id.tv_open_car));
        await(() -> "最近还车点：东门停车场".equals(text(rent, R.id.tv_address_1)));
        tap(rent.findViewById(R.id.ll_lock_car));
        toasted("车门已锁");
        // Moving the fix before the return decides which park the trip ends at.
        at(30.2712, 120.1528);
        tap(rent.findViewById(R.id.ll_revert_car));
        tap(rent.findViewById(R.id.ll_end_journeys));
        // ended and priced: a started minute at 0.50 and the waiver
        await(() -> "5.50元".equals(text(rent, R.id.tv_rent_car_money)));
        assertEquals("用车1分钟，含不计免赔5.00元", text(rent, R.id.tv_rent_car_money_hint));
        // a coupon chosen, then Alipay answers unpaid
        tap(rent.findViewById(R.id.iv_discount));
        Intent asked = started(MyCouponActivirty.class);
        MyCouponActivirty coupons = open(asked);
        ListView list = coupons.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() > 0);
        item(list, 0);
        result(coupons, rent);
        // The chosen coupon takes off the full 5.50, so 0.00 is left to pay.
        assertEquals("-5.50元", text(rent, R.id.tv_discount));
        assertEquals("0.00元", text(rent, R.id.tv_rent_car_money));
        tap(rent.findViewById(R.id.tv_ZFB_payment));
        toasted("支付失败");
        JSONObject trip = ((JSONObject) api("rent/order/list", "vipId", vip)).getJSONArray("list").getJSONObject(0);
        // 550 is 5.50 counted in fen; payState stays 0 because the Alipay attempt failed.
        assertEquals("南门停车场 550 1 0", trip.getString("endAddress") + " " + trip.getInt("money") + " " + trip.getInt("state") + " " + trip.getInt("payState"));
        assertTrue(log().contains("for order:" + trip.getString("id") + ": 0.00 yuan by Alipay"));
    }

    @Test
    public void problemReportOfAResumedReservation() throws Exception {
        // Only a reservation is made, so home offers to resume it.
        rentedByApi(false);
        open(new Intent(app, HomeActivity.class));
        Dialog offer = dialog(R.id.tv_confirm);
        assertEquals("您当前有订单正在进行", ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
        tap(offer.findViewById(R.id.tv_confirm));
        RentCarActivirty rent = open(started(RentCarActivirty.class));
        assertEquals("北门停车场", text(rent, R.id.tv_car_index));
        tap(rent.findViewById(R.id.iv_problemFeedback));
        RentCarProblemFeedbackActivirty report = open(started(RentCarProblemFeedbackActivirty.class));
        GridView types = report.findViewById(R.id.gridView);
        // Submit stays disabled until a type is chosen.
        await(() -> types.getChildCount() == 6);
        assertFalse(report.findViewById(R.id.tv_submit).isEnabled());
        // Rows 0 and 3 are logged as types 1,4, one-based.
        tap(types.getChildAt(0).findViewById(R.id.rl_item));
        tap(types.getChildAt(3).findViewById(R.id.rl_item));
        ((EditText) report.findViewById(R.id.et_feed_back)).setText("左后视镜有划痕");
        tap(report.findViewById(R.id.tv_submit));
        toasted("感谢您提交报修");
        assertTrue(report.isFinishing());
        assertTrue(log()
                .matches("(?s).*repair report \\d+ for car 浙A·D100[45]: 1,4 左后视镜有划痕.*"));
    }

    @Test
    public void longRent() throws Exception {
        // Turns car 2 into a long rental, which changes the home button's label.
        api("stub/longRent", "carId", "2");
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        await(() -> "长租".equals(text(home, R.id.tv_car_rental)));
        tap(home.findViewById(R.id.tv_car_rental));
        LongCarRentingActivity rent = open(started(LongCarRentingActivity.class));
        await(() -> text(rent, R.id.tv_address_1).startsWith("租期至：20") && text(rent, R.id.tv_address_2).startsWith("距您"));
        // On this screen the button with this id gives the horn's toast.
        tap(rent.findViewById(R.id.ll_revert_car));
        toasted("鸣笛成功");
        tap(rent.findViewById(R.id.ll_open_car_door));
        toasted("车门已打开");
        tap(rent.findViewById(R.id.ll_lock_car));
        toasted("车门已锁");
    }

    @Test
    public void journeyPaid() throws Exception {
        // An ended, unpaid trip, so it tops the journey list as 未支付.
        String order = rentedByApi(true);
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        tap(home.findViewById(R.id.rl_title_left_one));
        item(home.findViewById(R.id.lv_menu), 0);
        MyJourneysActivirty journeys = open(started(MyJourneysActivirty.class));
        ListView rows = journeys.findViewById(R.id.listView);
        await(() -> "未支付".equals(first(rows, R.id.tv_order_state)));
        item(rows, 0);
        Intent asked = started(JourneysDetailsActivity.class);
        JourneysDetailsActivity details = open(asked);
        await(() -> "未支付".equals(text(details, R.id.tv_pay_state)));
        assertEquals("西门停车场", text(details, R.id.tv_end_address));
        // Alipay refuses; WeChat pays once the pay service has it
        tap(details.findViewById(R.id.tv_ZFB_payment));
        toasted("支付失败");
        // The refused Alipay attempt leaves the order unpaid on the server.
        assertEquals(0, ((JSONObject) api("rent/order/info", "vipId", vip, "orderId", order)).getInt("payState"));
        tap(details.findViewById(R.id.tv_WX_payment));
        paid("order:" + order + ": [\\d.]+ yuan by WeChat");
        weChatAnswers(0);
        toasted("付款成功");
        assertEquals("已支付", text(details, R.id.tv_pay_state));
        // WeChat's success, after the pay service confirmed the payment, sets payState to 1.
        assertEquals(1, ((JSONObject) api("rent/order/info", "vipId", vip, "orderId", order)).getInt("payState"));
        tap(details.findViewById(R.id.rl_title_left_one));
        // Going back hands a result to the list, which then shows the row as 已完成.
        result(details, journeys);
        assertEquals("已完成", first(rows, R.id.tv_order_state));
    }

    @Test
    public void commonAddresses() throws Exception {
        place("北京市", "北京市", "望京SOHO", 39.9965, 116.4803);
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        tap(home.findViewById(R.id.ll_menu_set));
        MySetActivity settings = open(started(MySetActivity.class));
        tap(settings.findViewById(R.id.ll_user_address));
        UserCommonAddressActivirty mine = open(started(UserCommonAddressActivirty.class));
        // The row is the parent of the view labelled 家, and its tag holds the TextView with the
        // address.
        View homeRow = (View) labelled(mine.getWindow().getDecorView(), "家").getParent();
        TextView homeAddress = (TextView) homeRow.getTag();
        await(() -> "未设置".equals(homeAddress.getText().toString()));
        tap(homeRow);
        Intent asked = started(SetCommonAddressActivity.class);
        assertEquals(SetCommonAddressActivity.REQUEST_CODE_HOME, asked.getIntExtra("type", 0));
        SetCommonAddressActivity set = open(asked);
        ((EditText) set.findViewById(R.id.et_destination)).setText("望京");
        ListView tips = set.findViewById(R.id.listView);
        // Only one place is known, so the search gives exactly one tip.
        await(() -> tips.getAdapter().getCount() == 1);
        item(tips, 0);
        result(set, mine);
        assertEquals("望京SOHO", homeAddress.getText().toString());
        // The choice is also saved on the server as the home address.
        assertEquals("望京SOHO", ((JSONObject) api("user/address/findCommonAddress", "vipId", vip)).getJSONObject("home").getString("name"));
    }

    @Test
    public void noCarNearThenAPlaceChosenAndTheReturnParks() throws Exception {
        place("浙江省", "杭州市", "武林广场", LAT, LNG);
        // The device is far north of the parks, while the geocoded place stays at LAT/LNG.
        at(30.3500, LNG);
        HomeActivity home = open(new Intent(app, HomeActivity.class));
        tap(home.findViewById(R.id.tv_car_rental));
        RentCarActivirty rent = open(started(RentCarActivirty.class));
        assertEquals("抱歉当前附近没有车辆", hint());
        // the start: a place searched for in its province
        tap(rent.findViewById(R.id.ll_start_address));
        Intent asked = started(ChoiceAddressActivity.class);
        ChoiceAddressActivity choice = open(asked);
        tap(choice.findViewById(R.id.ll_city));
        ListView cities = choice.findViewById(R.id.listViewCity);
        await(() -> cities.getAdapter().getCount() > 0);
        // Every city row named 浙江省 is selected as it is found.
        for (int i = 0; i < cities.getAdapter().getCount(); i++) if ("浙江省".equals(((CityBean) cities.getAdapter().getItem(i)).getName())) item(cities, i);
        assertEquals("浙江省", text(choice, R.id.tv_city));
        ((EditText) choice.findViewById(R.id.et_destination)).setText("武林");
        ListView tips = choice.findViewById(R.id.listView);
        await(() -> tips.getAdapter().getCount() == 1);
        item(tips, 0);
        result(choice, rent);
        assertEquals("武林广场", text(rent, R.id.tv_start_address));
        MapView map = rent.findViewById(R.id.mapView);
        tap(map, 30.2752);
        // the return parks, and the destination from the search history
        tap(rent.findViewById(R.id.tv_return_car));
        ReturnCarAddressActivirty parks = open(started(ReturnCarAddressActivirty.class));
        MapView parkMap = parks.findViewById(R.id.mapView);
        // Five park markers have to be drawn before the destination is chosen.
        await(() -> parkMap.getMap().getMapScreenMarkers().size() == 5);
        tap(parks.findViewById(R.id.ll_end_address));
        asked = started(ChoiceAddressActivity.class);
        ChoiceAddressActivity again = open(asked);
        ListView history = again.findViewById(R.id.listView);
        // The earlier search shows up as the first history entry in the new ChoiceAddressActivity.
        assertEquals("武林广场", ((Tip) history.getAdapter().getItem(0)).getName());
        item(history, 0);
        result(again, parks);
        assertEquals("武林广场", text(parks, R.id.tv_end_address));
        // Exact comparison: the camera has to move to the chosen place's own latitude.
        await(() -> parkMap.getMap().getCameraPosition().target.latitude == LAT);
    }
}
