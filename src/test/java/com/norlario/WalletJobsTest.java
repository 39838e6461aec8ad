/*
 * Drives the wallet screens for a user whom setUp registers and signs in afresh for each test,
 * keeping its mobile and extension data. Each test first arranges back-end state through api()
 * calls (verification, a bought car earning money, bound cards, a paid deposit or an unpaid trip).
 * It then opens an entry of HomeActivity's side menu and works the screens, asserting on shown
 * texts, hints, toasts and the back end's own records. A payment tapped on screen fails here with
 * a toast. paid() then confirms it at the back end, and the test saves the wallet's instance state
 * to make the wallet notice it. The back end counts money in fen and the screens show yuan with
 * two decimals, so 30000 is shown as 300.00.
 */
package com.norlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.db.DBClient;
import com.norlario.activity.*;
import com.norlario.bean.MyBankCardBean;
import com.norlario.bean.MyCouponBean;
import com.norlario.bean.RentUnpaidFeesBean;
import com.norlario.bean.UserBean;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet, the deposit and unpaid fees, withdrawals, bank cards, coupons, invitations and the message centre, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends TestSupport {
    /**
     * The test user's mobile, reused for SMS codes, verification and bank-card fields.
     */
    private String mobile;
    /**
     * The signed-in user's extension data; its user info id must appear in the invitation URL.
     */
    private UserBean.Third me;

    @Before
    public void setUp() throws Exception {
        device();
        mobile = newUser();
        logIn(mobile);
        // Read after logIn, because getCurrentUser has no user before it.
        me = DBClient.getInstance().getCurrentUser().getExtJsonToObj(UserBean.Third.class);
    }

    /**
     * The wallet as the back end reports it; balance is in fen, so 150.00 on screen is 15000 here.
     */
    private JSONObject wallet() throws Exception {
        return (JSONObject) api("user/myIncome");
    }

    private void verified(String... parts) throws Exception {
        // Marks each named check of this user as passed (state 1); earned needs id and img, and
        // the rental test adds driver.
        for (String part : parts) api("/stub/auth", "mobile", mobile, "part", part, "state", "1");
    }

    /** The user owns an operating car whose earnings (fen) reached the wallet. */
    private void earned(long money) throws Exception {
        verified("id", "img");
        // The purchase needs the checks above; the answer holds the order id.
        JSONObject order = (JSONObject) api("user/order/toBuy", "carId", "1", "contactName", "张三", "contactPhone", mobile, "province", "北京市",
                "provinceCode", "1", "city", "北京市", "cityCode", "2", "county", "东城区", "countyCode", "3", "address", "东长安街1号");
        // Completing the order puts the car under user/order/buy/myCar.
        api("stub/buyOrder/done", "orderId", order.getString("id"));
        // The new user's first car is the one just bought; money in fen is credited to it, e.g.
        // 30000 reaches the wallet as 300.00.
        api("stub/car/income", "id", ((JSONArray) api("user/order/buy/myCar")).getJSONObject(0).getString("id"), "money", String.valueOf(money));
    }

    private void boundCard(String bank, String cardNo) throws Exception {
        // Flat name/value pairs in the order api() reads them; the check call sends the same pairs
        // plus the code.
        String[] card = {"vipName", "张三", "kaihuhang", bank, "phone", mobile, "cardNo", cardNo, "cardType", "1", "provinceCity", "浙江省"};
        api("user/bankCardSendMess", card);
        // The code is the one sent by the call above, so the send must come first.
        api("user/bankCardCheckMess", Stream.concat(Arrays.stream(card), Stream.of("code", smsCode(mobile))).toArray(String[]::new));
    }

    // ---- the user on the screens ----

    /** The home screen's side menu entry p, opened. */
    private static <T extends Activity> T menu(int p, Class<T> type) throws Exception {
        // A fresh home screen each time; positions used are 2 wallet, 4 coupons and 6 message
        // centre.
        HomeActivity home = open(HomeActivity.class);
        ((ListView) home.findViewById(R.id.lv_menu)).performItemClick(null, p, p);
        return follow(type);
    }

    private static void shows(Activity screen, int id, String text) throws Exception {
        // Screen texts fill in only when their request is answered, so callers wait for the
        // expected text.
        await(() -> text.equals(text(screen, id)));
    }

    // ---- the jobs ----

    @Test
    public void balanceAndEarningsThenDetailsOfTheMonth() throws Exception {
        earned(30000);
        MyWalletActivity wallet = menu(2, MyWalletActivity.class);
        // 30000 fen earned shows as 300.00.
        shows(wallet, R.id.tv_balance, "300.00");
        assertEquals("300.00元", text(wallet, R.id.tv_income));
        assertEquals("0.00", text(wallet, R.id.tv_yesterdayIncome));
        assertEquals("121.94%", text(wallet, R.id.tv_annualized));

        tap(wallet.findViewById(R.id.tv_wallet_detailes));
        MyWalletDetailesActivity details = follow(MyWalletDetailesActivity.class);
        ListView list = rows(details.findViewById(R.id.listView), 1);
        // Index 1, because the adapter's row 0 is the header holding the date range (row 0 is used
        // below for the start time).
        View row = row(list, 1);
        // Type, change and balance after it, all from the single 30000 fen credit.
        assertEquals("租车收入 +300.00 300.00", text(row, R.id.tv_income_type) + " " + text(row, R.id.tv_money) + " " + text(row, R.id.tv_afterMoney));

        row(list, 0).findViewById(R.id.tv_start_time).performClick();
        Dialog picker = dialog(0);
        NumberPicker year = views(picker.getWindow().getDecorView(), NumberPicker.class).get(0);
        // Moving the start a year back makes the range longer than 31 days, which the picker's
        // confirm refuses with a hint.
        year.setValue(year.getValue() - 1);
        tap(labelled(picker.getWindow().getDecorView(), "确定"));
        assertEquals("开始和结束时间不能超过31天", hint());
    }

    @Test
    public void depositPaidUnpaidThenConfirmedAskedBackAndKept() throws Exception {
        MyWalletActivity wallet = menu(2, MyWalletActivity.class);
        // No deposit yet, so the button offers to pay one.
        shows(wallet, R.id.tv_pledgeStatus, "交押金");
        tap(wallet.findViewById(R.id.tv_pledgeStatus));
        View sheet = dialog(R.id.rentCarButtomDepositView).findViewById(R.id.rentCarButtomDepositView);
        assertEquals("支付押金：500.00元", text(sheet, R.id.tv_payment_amount));
        tap(sheet.findViewById(R.id.tv_ZFB_payment));
        toasted("支付失败");
        // pledgeStatus reads 0 with no deposit, 1 once paid and 2 while a refund is pending, as
        // the asserts below show.
        assertEquals(0, wallet().getInt("pledgeStatus"));

        paid("deposit"); // paid in the Alipay app after all: the wallet asks the back end when it is left
        // Runs the wallet's onSaveInstanceState directly, as leaving the screen would.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(wallet, new Bundle());
        toasted("支付成功");
        shows(wallet, R.id.tv_pledgeStatus, "退押金");
        assertEquals("500.00", text(wallet, R.id.tv_pledge));

        tap(wallet.findViewById(R.id.tv_pledgeStatus));
        // Confirming the refund question, whose text names 15 working days.
        assertTrue(confirm().contains("15个工作日"));
        toasted("退押金申请成功");
        ApplicationForRefundsActivity refunds = follow(ApplicationForRefundsActivity.class);
        shows(wallet, R.id.tv_pledgeStatus, "退押金中");
        // The refund is pending at the back end, which gives status 2.
        assertEquals(2, wallet().getInt("pledgeStatus"));
        tap(refunds.findViewById(R.id.tv_return_home));
        assertTrue(refunds.isFinishing());

        // With a refund pending the button asks whether to cancel it; confirming returns the
        // status to 1.
        tap(wallet.findViewById(R.id.tv_pledgeStatus));
        assertEquals("是否取消退押金", confirm());
        toasted("已取消退押金");
        shows(wallet, R.id.tv_pledgeStatus, "退押金");
        assertEquals(1, wallet().getInt("pledgeStatus"));
    }

    @Test
    public void unpaidTripStopsTheRefundAndIsPaid() throws Exception {
        verified("id", "driver", "img");
        // Pays the deposit by the unpaid-fees route with type 2, and completes it with the order
        // number paid() confirms.
        api("rent/unpaid/payment", "type", "2");
        api("rent/order/payment/complete", "orderNo", paid("deposit"));
        String reserve = ((JSONObject) api("rent/reserve", "carId", "3", "safe", "1")).getString("id");
        String order = ((JSONObject) api("rent/order/create", "reserveId", reserve)).getString("id");
        // The trip is returned away from its park; the answer's money is the amount now owed.
        long owed = ((JSONObject) api("rent/order/return", "orderId", order, "latitude", "30.2752", "longitude", "120.1566")).getLong("money");

        MyWalletActivity wallet = menu(2, MyWalletActivity.class);
        shows(wallet, R.id.tv_pledgeStatus, "退押金");
        tap(wallet.findViewById(R.id.tv_pledgeStatus));
        // The first confirm answers the refund question; the second shows that unpaid fees must be
        // paid first and leads to the arrears sheet.
        confirm();
        assertEquals("要先处理完未支付费用才可以退押金哦。", confirm());
        View sheet = dialog(R.id.rentCarButtomDepositAndArrearsView).findViewById(R.id.rentCarButtomDepositAndArrearsView);
        ListView fees = sheet.findViewById(R.id.listView);
        RentUnpaidFeesBean.FeesContent fee = (RentUnpaidFeesBean.FeesContent) fees.getItemAtPosition(1);
        // The fee read from position 1 must be the trip arrears for exactly the amount returned
        // above.
        assertEquals("行程欠费 " + owed, fee.getTypeName() + " " + fee.getAmount());
        tap(sheet.findViewById(R.id.tv_ZFB_payment));
        toasted("支付失败");

        paid("arrears");
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(wallet, new Bundle());
        toasted("支付成功");
        // After paid() and the wallet's check, nothing is owed.
        assertEquals(0, ((JSONObject) api("rent/unpaidFees")).getInt("totalAmount"));
        // A second, short rental of car 3 without safe.
        String back = ((JSONObject) api("rent/order/create", "reserveId", ((JSONObject) api("rent/reserve", "carId", "3")).getString("id"))).getString("id");
        api("rent/order/return", "orderId", back, "latitude", "30.2712", "longitude", "120.1528"); // car 3 back at its park for other tests
    }

    @Test
    public void withdrawalToAnotherCardWithinTheBalance() throws Exception {
        earned(30000);
        boundCard("招商银行", "6225880000001234");
        // Two cards; the first one bound is the one the withdrawal screen offers first.
        boundCard("建设银行", "6217000000005678");
        MyWalletActivity wallet = menu(2, MyWalletActivity.class);
        shows(wallet, R.id.tv_balance, "300.00");
        tap(wallet.findViewById(R.id.tv_take_cash));
        TakeCashActivity cash = follow(TakeCashActivity.class);
        // The bank name is shown with the card number's last four digits.
        shows(cash, R.id.tv_bank_name, "招商银行（1234）");
        tap(cash.findViewById(R.id.ll_my_bank_card));
        ChangeBankCardActivirty cards = follow(ChangeBankCardActivirty.class);
        // Row 1 of the two is the second card; result() hands it back to the withdrawal screen.
        item(rows(cards.findViewById(R.id.listView), 2), 1);
        result(cards, cash);
        assertEquals("建设银行（5678）", text(cash, R.id.tv_bank_name));

        // 300.01 is one fen over the 300.00 balance.
        type(cash, R.id.et_money, "300.01");
        tap(cash.findViewById(R.id.tv_confirm));
        assertEquals("超出本次可提现金额", hint());
        type(cash, R.id.et_money, "150");
        tap(cash.findViewById(R.id.tv_confirm));
        toasted("提现成功");
        // Finished by the test so that its result reaches the wallet, which then shows 150.00.
        cash.finish();
        result(cash, wallet);
        assertEquals("150.00", text(wallet, R.id.tv_balance));
        assertEquals(15000, wallet().getInt("balance"));
        // Lets the wallet's pending requests finish before the next screen opens.
        requestsAnswered();
        tap(wallet.findViewById(R.id.tv_take_cash));
        TakeCashActivity again = follow(TakeCashActivity.class);
        await(() -> text(again, R.id.tv_bank_name).endsWith("）")); // its card loaded
        // The hint offers the new balance, 15000 fen as 150.00.
        assertEquals("可提现150.00", ((EditText) again.findViewById(R.id.et_money)).getHint().toString());
        type(again, R.id.et_money, "128.14");
        tap(again.findViewById(R.id.tv_confirm));
        toasted("提现成功");
        // 15000 - 12814 leaves 2186 fen.
        assertEquals(15000 - 12814, wallet().getInt("balance"));
    }

    @Test
    public void cardBoundWithAnSmsCodeAndChosen() throws Exception {
        MyWalletActivity wallet = menu(2, MyWalletActivity.class);
        shows(wallet, R.id.tv_pledgeStatus, "交押金");
        tap(wallet.findViewById(R.id.tv_take_cash));
        TakeCashActivity cash = follow(TakeCashActivity.class);
        // A new user has no bound card.
        shows(cash, R.id.tv_bank_name, "未绑定");
        tap(cash.findViewById(R.id.ll_my_bank_card));
        ChangeBankCardActivirty cards = follow(ChangeBankCardActivirty.class);
        // No card rows; row 0 is the add-card entry.
        ListView list = rows(cards.findViewById(R.id.listView), 0);
        tap(row(list, 0)); // 添加银行卡
        BindBankCardActivirty bind = follow(BindBankCardActivirty.class);

        type(bind, R.id.et_name, "张三");
        type(bind, R.id.et_bankName, "招商银行");
        tap(bind.findViewById(R.id.ll_bankCity));
        CityActivirty city = follow(CityActivirty.class);
        // A list of 31 rows whose first is the city asserted below.
        item(rows(city.findViewById(R.id.listView), 31), 0);
        result(city, bind);
        assertEquals("北京市", text(bind, R.id.tv_bankCity));
        // The first next button stays disabled until a card number is typed.
        assertFalse(bind.findViewById(R.id.tv_bind_bank_card_next_1).isEnabled()); // no card number
        type(bind, R.id.et_bankNo, "6225880000001234");
        tap(bind.findViewById(R.id.tv_bind_bank_card_next_1));

        tap(bind.findViewById(R.id.view_bank_type));
        // Picking this card type is what the back-end log below reports as type 1.
        tap(labelled(dialog(0).getWindow().getDecorView(), "储蓄卡"));
        type(bind, R.id.et_phone, mobile);
        tap(bind.findViewById(R.id.tv_user_contract));
        WebDetailsActivirty agreement = follow(WebDetailsActivirty.class);
        assertEquals("http://www.ride-service.example/page/contract.html",
                shadowOf(views(agreement.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());
        tap(bind.findViewById(R.id.tv_bind_bank_card_next_2));

        tap(bind.findViewById(R.id.tv_sent_code));
        // The button switches to its resend text once the code has been sent.
        await(() -> text(bind, R.id.tv_sent_code).endsWith("重新获取"));
        String code = smsCode(mobile);
        // A wrong code for certain: 111111 if the real one is 000000, else 000000.
        type(bind, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        tap(bind.findViewById(R.id.tv_bind_bank_card_confirm));
        assertEquals("验证码错误", hint());
        type(bind, R.id.et_code, code);
        tap(bind.findViewById(R.id.tv_bind_bank_card_confirm));
        BindBankCardSuccessActivirty done = follow(BindBankCardSuccessActivirty.class);
        // The success screen receives the new card as an extra.
        MyBankCardBean card = (MyBankCardBean) done.getIntent().getSerializableExtra("myBankCardBean");
        assertEquals("招商银行 6225880000001234", card.getBankName() + " " + card.getCardNo());
        assertTrue(log().contains("bank card 6225880000001234 (招商银行, 北京市, type 1) bound"));

        // Results pass back through the chain of screens, so the withdrawal screen ends up showing
        // the new card.
        result(bind, cards);
        result(cards, cash);
        assertEquals("招商银行（1234）", text(cash, R.id.tv_bank_name));
        tap(done.findViewById(R.id.tv_take_cash));
        // Its withdraw button sets a result carrying the same card.
        assertEquals(card.getId(), ((MyBankCardBean) shadowOf(done).getResultIntent().getSerializableExtra("myBankCardBean")).getId());
    }

    @Test
    public void couponsListedAndOnePickedForAPayment() throws Exception {
        MyCouponActivirty coupons = menu(4, MyCouponActivirty.class);
        ListView list = rows(coupons.findViewById(R.id.listView), 2);
        View fixed = row(list, 0), discount = row(list, 1);
        // Row 0 is a 10 coupon with no minimum spend, row 1 a discount needing a spend of 20.
        assertEquals("10 新人立减券 无门槛", text(fixed, R.id.tv_money) + " " + text(fixed, R.id.tv_name) + " " + text(fixed, R.id.tv_usedCondition));
        assertEquals("8.5折 满20元可用", text(discount, R.id.tv_money) + " " + text(discount, R.id.tv_usedCondition));

        MyCouponActivirty pick = open(new Intent(coupons, MyCouponActivirty.class)
                .putExtra("isGetCoupon", true).putExtra("isCoupon", false).putExtra("payPrice", 1500)); // as the rental screen asks
        // Row 1 needs a spend of 20, so with payPrice 1500 it is refused and the screen stays
        // open.
        item(rows(pick.findViewById(R.id.listView), 2), 1);
        toasted("无法使用该优惠券");
        assertFalse(pick.isFinishing());
        // Row 0 has no minimum, so it is accepted; the screen finishes with that coupon as its
        // result.
        item(rows(pick.findViewById(R.id.listView), 2), 0);
        assertTrue(pick.isFinishing());
        assertEquals("新人立减券", ((MyCouponBean) shadowOf(pick).getResultIntent().getSerializableExtra("myCouponBean")).getName());
    }

    @Test
    public void friendsInvitedThroughTheShareStandIn() throws Exception {
        MyCouponActivirty coupons = menu(4, MyCouponActivirty.class);
        // The invitation picture loads before it can be tapped.
        await(() -> ((ImageView) coupons.findViewById(R.id.iv_head_pullNew)).getDrawable() != null);
        tap(coupons.findViewById(R.id.iv_head_pullNew));
        InvitingAwardsActivity invite = follow(InvitingAwardsActivity.class);
        WebView page = invite.findViewById(R.id.wv_invitingJs);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("page/invite?vipId=" + me.getUserInfo().getId()));
        // Fetches the invitation page from the back end and finds its app-scheme link.
        Matcher link = Pattern.compile("href=\"(bbcx://[^\"]+)\"").matcher(backEnd(url.substring(url.indexOf("/api/v1/"))));
        assertTrue(link.find());
        // Hands the link to the page's WebViewClient as a tapped link would be; sharing fails
        // here, and the app shows the toast checked below.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        toasted("分享失败");
    }

    @Test
    public void messageCentreListsTheNotices() throws Exception {
        // Binding a card adds a notice to the message centre.
        boundCard("招商银行", "6225880000001234");
        MyMessageCenterActivirty messages = menu(6, MyMessageCenterActivirty.class);
        ListView list = rows(messages.findViewById(R.id.listView), 2);
        // Newest first: the card notice comes before the welcome notice.
        assertEquals("尾号1234的银行卡已绑定。", text(row(list, 0), R.id.tv_content).trim());
        assertTrue(text(row(list, 1), R.id.tv_content).startsWith("欢迎使用！"));
    }
}
