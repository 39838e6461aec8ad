/*
 * Drives the car-buying screens under Robolectric, with setup and checks made through api(...)
 * calls to the back end. signIn fills the shared fields mobile and home, and details() later sets
 * cars, so each test calls signIn before details() or the home menu, and the ordering test's
 * finishing check reads cars. A details tab's list is read through tab(), which expects the tab to
 * add a new child to the tab container. Region choices go through pickRegion, which walks the
 * chain of city screens and hands each result back up. Orders made with order() let the order and
 * car lists be tested without the form.
 */
package com.norlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norlario.activity.*;
import com.norlario.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Buying a car, my purchase orders, my cars and their handling, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class CarShopJobsTest extends TestSupport {
    private String mobile;
    private HomeActivity home;
    private CarBuyingActivirty cars;

    /** A new user at home, signed in; verified: identity and face checks passed. */
    private void signIn(boolean verified) throws Exception {
        device();
        mobile = newUser();
        // Both the id and img parts are set to state 1 for the new mobile before logIn, so a
        // verified user is already passed when home opens; with verified false no part is set,
        // which is what routes the first test's buy tap to the verification screen.
        if (verified) for (String part : new String[]{"id", "img"}) api("/stub/auth", "mobile", mobile, "part", part, "state", "1");
        logIn(mobile);
        home = open(HomeActivity.class);
    }

    /** Row i of a list, bound as the list binds it, once it has n rows. */
    private static View row(ListView list, int i, int n) throws Exception {
        // Delegates to the TestSupport helpers: rows waits for the list to reach n rows, then row
        // binds row i of them.
        return row(rows(list, n), i);
    }

    /**
     * Opens the shop from home, then the first car from the car list, and returns once the details
     * screen shows that car's name; cars is kept so the ordering test can check that the list
     * screen is finished too.
     */
    private CarBuyingDetailsActivirty details() throws Exception {
        home.findViewById(R.id.tv_car_buying).performClick();
        cars = follow(CarBuyingActivirty.class);
        // The list screen's tv_car_buying view may not exist until the list loads, so it is
        // awaited before the click.
        await(() -> cars.<View>findViewById(R.id.tv_car_buying)).performClick();
        CarBuyingDetailsActivirty details = follow(CarBuyingDetailsActivirty.class);
        await(() -> "蓝驰 E3 城市版".equals(text(details, R.id.tv_buy_car_name)));
        return details;
    }

    /** The list of the details screen's tab, opened for the first time. */
    private static ListView tab(Activity details, int tab) throws Exception {
        ViewGroup tabs = details.findViewById(R.id.fl_container);
        // k, the child count before the click, is the index where the newly opened tab's view is
        // expected; a tab opened before adds no child, so the wait below would not be met.
        int k = tabs.getChildCount();
        click(details, tab);
        await(() -> tabs.getChildCount() > k);
        ListView list = tabs.getChildAt(k).findViewById(R.id.listView);
        // The list is returned only once it has rows, so counts read from it are of loaded data.
        await(() -> list.getCount() > 0);
        return list;
    }

    /** Picks province, city and county in CityActivirty, started by asker, as a user does. */
    private static void pickRegion(Activity asker, String... names) throws Exception {
        // chain starts with asker and gains one CityActivirty per name, province first.
        List<Activity> chain = new ArrayList<>(List.of(asker));
        for (String name : names) {
            CityActivirty level = follow(CityActivirty.class);
            ListView list = level.findViewById(R.id.listView);
            // The lambda answers null until a row whose CityBean name equals name is loaded, then
            // that row's index, which is the position clicked.
            int i = await(() -> {
                for (int k = 0; k < list.getCount(); k++) if (name.equals(((CityBean) list.getItemAtPosition(k)).getName())) return k;
                return null;
            });
            list.performItemClick(null, i, i);
            chain.add(level);
        }
        // Results go back from the deepest level up: with three names chain holds asker and three
        // levels, and k runs 3, 2, 1, passing county to city, city to province, and province to
        // asker.
        for (int k = chain.size() - 1; k > 0; k--) result(chain.get(k), chain.get(k - 1));
    }

    /** A purchase order of the first car, as the order form sends it; its id. */
    private String order() throws Exception {
        // The region names and codes here are fixed, unlike the form test's picked region; the id
        // read from the reply is what the order tests pass as orderId.
        return ((JSONObject) api("user/order/toBuy", "carId", "1", "contactName", "张三", "contactPhone", mobile, "address", "长安街1号",
                "province", "北京市", "provinceCode", "1", "city", "北京市", "cityCode", "2", "county", "东城区", "countyCode", "3")).getString("id");
    }

    /**
     * Unverified user: the tab lists, the contract link, the process screen, and the buy button
     * sent to UserAuthenticationActivity.
     */
    @Test
    public void browseCarsDetailsWithTabsContractAndProcessThenVerificationFirst() throws Exception {
        signIn(false);
        CarBuyingDetailsActivirty details = details();
        assertEquals("￥8.98万-10.98万", text(details, R.id.tv_car_price));
        assertEquals(11, tab(details, R.id.tv_car_buying_details).getCount());
        assertEquals(3, tab(details, R.id.tv_car_mating_details).getCount());
        ListView contracts = tab(details, R.id.tv_top_car_contract);
        // The contract row is bound fresh from the adapter and clicked; the web screen it opens
        // must carry the contract title and a url ending in carId=1, the car details() opened.
        contracts.getAdapter().getView(0, null, contracts).performClick();
        WebDetailsActivirty contract = follow(WebDetailsActivirty.class);
        assertEquals("购车合同", contract.getIntent().getStringExtra("title"));
        assertTrue(contract.getIntent().getStringExtra("url").endsWith("carId=1"));
        click(details, R.id.tv_car_buying_process);
        follow(CarBuyingProcessActivirty.class);
        click(details, R.id.ll_car_buying);
        // getIntExtra answers 0 when the extra is missing, so the check also proves the extra was
        // set.
        assertEquals(1002, follow(UserAuthenticationActivity.class).getIntent().getIntExtra("authenticationType", 0));
    }

    /**
     * Verified user: quantity, an accessory, the order form with a picked region, and success
     * returning to home.
     */
    @Test
    public void orderWithVerifiedUserThenSuccessClosesTheBuyingScreens() throws Exception {
        signIn(true);
        CarBuyingDetailsActivirty details = details();
        // This single iv_add click is what the factor of two in the money check below relies on, 2
        // × 8980000.
        click(details, R.id.iv_add);
        ListView goods = tab(details, R.id.tv_car_mating_details);
        // Row 1 of the accessory tab is picked; it is checked later as entry 1 of the order's
        // goodList.
        goods.getAdapter().getView(1, null, goods).performClick();
        click(details, R.id.ll_car_buying);
        CarBuyingFillInInformationActivirty form = follow(CarBuyingFillInInformationActivirty.class);
        // The form fills the phone field with the signed-in mobile by itself; typing starts only
        // after that.
        await(() -> mobile.equals(text(form, R.id.et_phone)));
        type(form, R.id.et_name, "张三");
        click(form, R.id.view_city);
        pickRegion(form, "浙江省", "杭州市", "西湖区");
        assertEquals("浙江省-杭州市-西湖区", text(form, R.id.et_city));
        // With a name and a region but no address, confirm stays disabled; typing the address is
        // what lets it be clicked.
        assertFalse(form.findViewById(R.id.tv_confirm).isEnabled());
        type(form, R.id.et_address, "文三路1号");
        onScreen(form.findViewById(R.id.tv_confirm));
        click(form, R.id.tv_confirm);
        CarBuyingSuccessActivirty success = follow(CarBuyingSuccessActivirty.class);
        // Entry 0 of buyList is the order just made, as this new user has no other orders.
        JSONObject order = ((JSONObject) api("user/order/buyList")).getJSONArray("list").getJSONObject(0);
        assertEquals("0", order.getString("state"));
        assertEquals(2 * 8980000, order.getInt("money"));
        assertEquals("家用交流充电桩", order.getJSONArray("goodList").getJSONObject(1).getString("goodsName"));
        click(success, R.id.tv_home);
        // tv_home on the success screen must finish all four buying screens, the list, details,
        // form and success, while home stays.
        assertTrue(form.isFinishing() && cars.isFinishing() && details.isFinishing() && success.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void myOrdersCancelShareAndOneAlreadyCancelled() throws Exception {
        signIn(true);
        String first = order(), done = order(), last = order();
        // Only the middle order is completed; first and last stay open so they can be cancelled.
        api("stub/buyOrder/done", "orderId", done);
        ((ListView) home.findViewById(R.id.lv_menu)).performItemClick(null, 3, 3);
        // Menu position 3 on home opens my orders; its list shows newest first, so row 0 is last,
        // row 1 done and row 2 first, which the buyList check at index 2 confirms.
        ListView list = follow(MyOrderActivirty.class).findViewById(R.id.listView);
        View row = row(list, 2, 3);
        // The cancel button is in the bound row, and confirm() accepts the dialog it opens before
        // the row's state label is awaited.
        click(row, R.id.tv_btn_cancel_order);
        confirm();
        await(() -> "已取消".equals(text(row, R.id.tv_order_state)));
        JSONObject cancelled = ((JSONObject) api("user/order/buyList")).getJSONArray("list").getJSONObject(2);
        // Joining id and state lets one assertion check both that index 2 is the first order and
        // that its state became 2.
        assertEquals(first + "/2", cancelled.getString("id") + "/" + cancelled.getString("state"));
        // last is cancelled through the API, so the screen still offers its cancel button; tapping
        // it must end in a hint, not a second cancel.
        api("user/order/buy/cancelOrder", "orderId", last);
        click(row(list, 0, 3), R.id.tv_btn_cancel_order);
        confirm();
        assertEquals("订单已取消", hint());
        // Row 1 is the completed order; its share dialog's ll_wx option is expected to toast a
        // failure.
        click(row(list, 1, 3), R.id.tv_btn_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx).performClick();
        toasted("分享失败");
    }

    @Test
    public void myCarsHandlingRequestAndItsDetails() throws Exception {
        signIn(true);
        // Completing an order is what gives the user a car; menu position 1 on home, on the next
        // line, opens my cars.
        api("stub/buyOrder/done", "orderId", order());
        ((ListView) home.findViewById(R.id.lv_menu)).performItemClick(null, 1, 1);
        MyCarActivirty cars = follow(MyCarActivirty.class);
        ListView list = cars.findViewById(R.id.listView);
        View row = row(list, 0, 1);
        assertEquals("转让车辆", text(row, R.id.tv_car_handle));
        click(row, R.id.tv_car_handle);
        CarHandleActivity handle = follow(CarHandleActivity.class);
        // The price typed as 12.5 is read back from myCar as 1250, and the details screen shows it
        // again as 12.5.
        type(handle, R.id.et_handlePrice, "12.5");
        type(handle, R.id.et_handleContact, "李四");
        type(handle, R.id.et_handlePhone, "13800000000");
        type(handle, R.id.et_handleAddress, "中关村大街1号");
        click(handle, R.id.view_range);
        pickRegion(handle, "北京市", "北京市", "海淀区");
        click(handle, R.id.tv_confirm);
        // The handling screen closes itself after confirm; result then hands its answer to the car
        // list, which relabels row 0.
        await(handle::isFinishing);
        result(handle, cars);
        assertEquals("处理中", text(row(list, 0, 1), R.id.tv_car_handle));
        JSONObject car = ((JSONArray) api("user/order/buy/myCar")).getJSONObject(0);
        assertEquals("1250", car.getString("handlePrice"));
        assertEquals("1", car.getString("carHandle"));
        // The same button on a handled car opens CarHandleActivity again, this time filled from
        // the saved request.
        click(row(list, 0, 1), R.id.tv_car_handle);
        CarHandleActivity details = follow(CarHandleActivity.class);
        await(() -> "12.5".equals(text(details, R.id.et_handlePrice)));
        assertEquals("北京市-北京市-海淀区", text(details, R.id.et_handleRange));
    }
}
