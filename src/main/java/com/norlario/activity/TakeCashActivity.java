/*
 * Lets the user withdraw cash to a bank card. The balance arrives in the "money" extra in cents
 * and is shown as a hint with two decimals, and myBankCardRequest fetches the user's cards and
 * picks the first one. The confirm button is enabled only when both an amount and a card number
 * are present; setTakeCashView checks this again after each edit, card load and card change. A
 * confirmed amount is turned into cents and checked against the remaining balance and a minimum.
 * userApplyCashRequest then posts it, and each success adds to a running total that goes back to
 * the caller.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.MyBankCardBean;
import com.norlario.bean.UserBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.CashierInputFilter;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.StringUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现页
 */

public class TakeCashActivity extends ActivityGlobalFrame implements View.OnClickListener{
    private View view;
    private TextView tv_bank_name;
    private EditText et_money;
    private TextView tv_confirm;
    private LinearLayout ll_my_bank_card;
    /**
     * Balance in cents from the intent, 0 when the extra is absent. It is not changed here;
     * withdrawals are counted in takeCashMoney.
     */
    private int money;
    private LodingDialog dialog;
    /**
     * Data parsed from the current user's ext JSON; its user info id is sent as vipId in both
     * requests.
     */
    private UserBean.Third third;
    private   DBUserBean dbUserBean;
    /**
     * Number of the chosen card. It is null until the card list loads or a card is picked, and
     * while it is empty confirm stays disabled.
     */
    private String cardNo;
    /**
     * Id of the chosen card, passed to the card-change screen.
     */
    private int bankId;
    /**
     * Cents withdrawn successfully while this screen is open; the remaining balance is money minus
     * this total.
     */
    private int takeCashMoney;

    private final int REQUEST_CODE_CHANGE_BANK_NAME=1001;

    @Override
    public View initView(Bundle savedInstanceState) {
        view=View.inflate(context, R.layout.activity_take_cash, null);
        getTitleMain().titleSetTitleText("提现");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        money=getIntent().getIntExtra("money",0);
        // initView must run before the request, because the request uses the dialog and third that
        // initView sets up.
        initView();
        myBankCardRequest();
        return view;
    }

    private void initView() {
        dbUserBean=DBClient.getInstance().getCurrentUser();
        third= dbUserBean.getExtJsonToObj(UserBean.Third.class);
        dialog=DialogUtils.createLodingDialog(context);
        tv_bank_name=(TextView)view.findViewById(R.id.tv_bank_name);
        ll_my_bank_card=(LinearLayout)view.findViewById(R.id.ll_my_bank_card);
        // The card row stays disabled until the card-list request ends, whatever the outcome.
        ll_my_bank_card.setEnabled(false);
        ll_my_bank_card.setOnClickListener(this);
        tv_confirm=(TextView)view.findViewById(R.id.tv_confirm);
        tv_confirm.setEnabled(false);
        tv_confirm.setOnClickListener(this);
        et_money=(EditText)view.findViewById(R.id.et_money);
        // money is in cents, so 12345 is formatted from 123.45.
        et_money.setHint("可提现"+ StringUtils.getInterceptTwo(money/100.0));
        InputFilter[] inputFilters=new InputFilter[1];
        inputFilters[0]=new CashierInputFilter();
        et_money.setFilters(inputFilters);
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String str=charSequence.toString();
                // a typed "." gets a leading zero or cuts the text to two decimals
                if (!TextUtils.isEmpty(str)&&str.substring(start,start+count).equals(".")){
                    // Examples: typing "." into an empty field gives "." and becomes "0.";
                    // inserting "." before "567" gives ".567" and becomes "0.56"; inserting it
                    // after "12" in "12345" gives "12.345" and becomes "12.34". In any other case
                    // newsStr stays empty and the text is left alone.
                    String newsStr="";
                    if (start==0){
                        if (str.length()>start+2){
                            newsStr="0"+str.substring(start, start+3);
                        }else{
                            newsStr="0"+str;
                        }
                    }else if (str.length()>start+2){
                        newsStr=str.substring(0,start+3);
                    }
                    if (!TextUtils.isEmpty(newsStr)){
                        // setText fires this watcher again with the whole new text as the change;
                        // that never equals ".", so the rewrite does not repeat.
                        et_money.setText(newsStr);
                        // The cursor goes back to where the dot was typed.
                        et_money.setSelection(start);
                    }
                }
                // The check uses the text as typed; a rewrite above never empties it, so the
                // result is the same.
                setTakeCashView(str);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setTakeCashView(String str) {
        // Both an amount and a card number are required; the two drawables give the enabled and
        // disabled looks.
        if (!TextUtils.isEmpty(str)&&!TextUtils.isEmpty(cardNo)){
            tv_confirm.setEnabled(true);
            tv_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rounded_cornor_4dp_bg_app));
        }else {
            tv_confirm.setEnabled(false);
            tv_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_cornor_4dp_blue_98e8ed));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_my_bank_card:
                startActivityForResult(new Intent(context, ChangeBankCardActivirty.class).putExtra("bankId",bankId),REQUEST_CODE_CHANGE_BANK_NAME);
                break;
            case R.id.tv_confirm:
                try {
                    // The amount typed in units is turned into whole cents: "150.5" gives 15050.
                    // Text that cannot be parsed, such as an empty field, goes to the catch below.
                    double editMoney=Math.round(Double.parseDouble(et_money.getText().toString())*100.0);
                    // With money 50000 and 20000 already withdrawn, anything above 30000 cents is
                    // refused. Anything below 10000 cents, which is 100 units, is refused as well.
                    if (editMoney>money-takeCashMoney){
                        DialogUtils.createHintDialog(context,"超出本次可提现金额");
                    }else if (editMoney<10000.0){
                        DialogUtils.createHintDialog(context,"最少提现大于100");
                    }else if (!TextUtils.isEmpty(cardNo)){
                        // The amount is already rounded to whole cents.
                        userApplyCashRequest(cardNo,(int)editMoney);
                    }else{
                        DialogUtils.createHintDialog(context,"提现异常，请稍后再试");
                    }
                }catch (Exception e){
                    DialogUtils.createHintDialog(context,"提现异常，请稍后再试");
                }
                break;
        }
    }
    private void userApplyCashRequest(final String vipCardNo, final int editMoney){
        dialog.show();
        Map<String,String>maps=new HashMap<String,String>();
        // Every value is sent as a string; money is the amount in cents.
        maps.put("vipId",String.valueOf(third.getUserInfo().getId()));
        maps.put("vipCardNo",vipCardNo);
        maps.put("money",String.valueOf(editMoney));

        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://api.example/api/v1", maps,
                "/user/applyVipCash", NetWorkConvenientUtils.DEFAULT_TIMEOUT,
                new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context,msg);
                    }
                    @Override
                    public void onCompleted(String result) {
                        // On success the running total grows, the field is cleared and the hint
                        // shows what is left. The result intent carries the total, so the caller
                        // gets the sum of all withdrawals made on this screen.
                        takeCashMoney+=editMoney;
                        et_money.setText("");
                        et_money.setHint("可提现"+ StringUtils.getInterceptTwo((money-takeCashMoney)/100.0));
                        showToast("提现成功");
                        setResult(RESULT_OK,new Intent().putExtra("takeCashMoney",takeCashMoney));
                        dialog.dismiss();
                    }

                    @Override
                    public void onException(String e) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context,"网络异常，请重试");

                    }
                });
    }

    private void myBankCardRequest() {
        dialog.show();
        Map<String,String>maps=new HashMap<String,String>();
        maps.put("vipId",String.valueOf(third.getUserInfo().getId()));

        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://api.example/api/v1", maps,
                "/user/mybankCardList", NetWorkConvenientUtils.DEFAULT_TIMEOUT,
                new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        // A failed lookup shows no bound card and leaves cardNo as it was, so
                        // confirm stays disabled unless a card is picked later.
                        tv_bank_name.setText("未绑定");
                        ll_my_bank_card.setEnabled(true);
                        dialog.dismiss();
                    }
                    @Override
                    public void onCompleted(String result) {
                        Type type=new TypeToken<ArrayList<MyBankCardBean>>(){}.getType();
                        List<MyBankCardBean> list= JsonPaserUtils.stringToObj(result,type);
                        // Only the first card is used. The label shows the bank name and the last
                        // four digits of the number: one ending in 7890 shows "(7890)", and
                        // numbers of four digits or fewer show in full.
                        if (list!=null&&list.size()>0){
                            cardNo=list.get(0).getCardNo();
                            bankId=list.get(0).getId();
                            tv_bank_name.setText(list.get(0).getBankName()+"（"+(cardNo.length()>4?cardNo.substring(cardNo.length()-4,cardNo.length()):cardNo)+"）");
                        }else{
                            tv_bank_name.setText("未绑定");
                        }
                        // The confirm button is checked again now that a card number may be known.
                        setTakeCashView(et_money.getText().toString());
                        ll_my_bank_card.setEnabled(true);
                        dialog.dismiss();
                    }

                    @Override
                    public void onException(String e) {
                        tv_bank_name.setText("未绑定");
                        ll_my_bank_card.setEnabled(true);
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the card-change screen is handled. The returned card replaces the
        // current one, and the label and button are refreshed the same way as after the list
        // request.
        switch (resultCode){
            case RESULT_OK:
                switch (requestCode){
                    case REQUEST_CODE_CHANGE_BANK_NAME:
                        if (data!=null){
                            MyBankCardBean myBankCardBean=(MyBankCardBean) data.getSerializableExtra("myBankCardBean");
                            if (myBankCardBean!=null) {
                                cardNo = myBankCardBean.getCardNo();
                                bankId=myBankCardBean.getId();
                                tv_bank_name.setText(myBankCardBean.getBankName() + "（" + (cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4, cardNo.length()) : cardNo) + "）");
                                setTakeCashView(et_money.getText().toString());
                            }
                        }
                        break;
                }
                break;
        }
    }
}
