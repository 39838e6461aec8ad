/*
 * Works out how far a user has got through rental and purchase verification by reading four codes
 * from the application's user bean: the overall state and the id, image and driver checks, parsed
 * from its ext JSON on every call. These checks treat 1 as passed, 2 as pending and 3 as failed.
 * isCarRentalRequest fetches fresh codes from the server, writes them into the local userinfo
 * table, then signals its callback.
 */
package com.norlario.utils;

import android.content.ContentValues;
import android.content.Context;

import com.norlario.ConvenientApplication;
import com.norlario.bean.UserAuthStatusBean;
import com.norlario.bean.UserBean;
import com.db.bean.DBUserBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：UserAuthenticationUtils
 * 通过状态码判断租车进行到哪一步
 *  验证状态码是存储在本地的UserBean{Third{userInfo{imgAuth,driverAuth,idAuth,state}}}
 *  中
 */
public class UserAuthenticationUtils {
    public static DBUserBean getDBUserBean() {
        return ConvenientApplication.getUserBean();
    }

    /* 全部加起来成功*/

    public static boolean isAuthenticationCarRentalSuccess() {
        // Rental needs all four codes at 1, and purchase skips the driver check. A mix such as
        // state 1, id 1, image 2, driver 2 is neither success, pending nor failed.
        return getUserState()==1 && getDriverAuthState() == 1 && getIdAuthState() == 1 && getImgAuthState() == 1;
    }

    public static boolean isAuthenticationCarBuyingSuccess() {
        return getUserState()==1 && getIdAuthState() == 1 && getImgAuthState() == 1;
    }
    /*** 有失败*/

    public static boolean isAuthenticationCarRentalFail() {
        // Failure ignores the overall state: any one check at 3 is enough.
        return getDriverAuthState() == 3 || getIdAuthState() == 3 || getImgAuthState() == 3;
    }

    /**
     * 购车认证失败
     *
     * @return
     */
    public static boolean isAuthenticationCarBuyingFail() {
        return getIdAuthState() == 3 || getImgAuthState() == 3;
    }

    /**** 正在加载*/

    //用户状态为1，且驾驶认证、身份认证、图片认证都为2时为正在加载中
    public static boolean isAuthenticationCarRentalLoding() {
        return getUserState()==1 && getDriverAuthState() == 2 && getIdAuthState() == 2 && getImgAuthState() == 2;
    }

    /**
     * 车认证loading
     * @return
     */
    public static boolean isAuthenticationCarBuyingLoding() {
        return getUserState()==1 && getIdAuthState() == 2 && getImgAuthState() == 2;
    }

    /**
     * 身份认证状态
     */
    public static int getIdAuthState() {
        // Each getter parses the ext JSON anew and needs the application's bean with a userInfo
        // object.
        return getDBUserBean().getExtJsonToObj(UserBean.Third.class).getUserInfo().getIdAuth();
    }

    /**
     * 图片认证状态
     *
     * @return
     */
    public static int getImgAuthState() {
        return getDBUserBean().getExtJsonToObj(UserBean.Third.class).getUserInfo().getImgAuth();
    }

    /**
     * 驾驶证认证状态
     *
     * @return
     */

    public static int getDriverAuthState() {
        return getDBUserBean().getExtJsonToObj(UserBean.Third.class).getUserInfo().getDriverAuth();
    }
    
    public static int getUserState(){
        return getDBUserBean().getExtJsonToObj(UserBean.Third.class).getUserInfo().getState();
    }


    /**
     * 租车认证接口
     * @param context 上下文
     * @param dbUserBean
     * @param carRentalCallback
     */
    public static void isCarRentalRequest(Context context, DBUserBean dbUserBean, CarRentalCallback carRentalCallback) {
        // Final copies let the anonymous callback below use these arguments.
        final Context context1 =context;
        final CarRentalCallback carRentalCallback1= carRentalCallback;
        UserAuthenticationStatusRequest(context,dbUserBean, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                DialogUtils.createHintDialog(context1, errorMsg);
                if(carRentalCallback1!=null){
                    carRentalCallback1.onError(errorCode,errorMsg);
                }
            }

            @Override
            public void onCompleted(String json) {
                // An unparsable reply goes to onException, so the caller gets the same dialog and
                // error code as for a network failure.
                UserAuthStatusBean rs = JsonPaserUtils.stringToObj(json, UserAuthStatusBean.class);
                if (rs == null) {
                    onException("网络异常,请重试");
                    return;
                }
                //更新本地数据库用户认证状态，回调后从本地拿去认证状态
                ContentValues values = new ContentValues();
                // Only the four status columns change; third_id and the user token stay as they
                // were. These literal names must match the UserInfoSQLite constants.
                values.put("third_imgAuth", rs.getImgAuth());
                values.put("third_driverAuth", rs.getDriverAuth());
                values.put("third_idAuth", rs.getIdAuth());
                values.put("third_state", rs.getState());
                // The row is matched by the passed bean's user id, so nothing updates if that user
                // has no row.
                SQLiteDatabaseUserInfoUtils.updata(context1, "userinfo", values, dbUserBean.getUserId());
                if (carRentalCallback1 != null) {
                    carRentalCallback1.onCompleted();
                }
            }

            @Override
            public void onException(String ex) {
                // Any exception shows a fixed message and reports the fixed code "1000001" with
                // the exception text.
                DialogUtils.createHintDialog(context1, "网络异常,请重试");
                if(carRentalCallback1!=null){
                    carRentalCallback1.onError("1000001",ex);
                }
            }
        });
    }


    /**
     * 购车认证
     *
     * @param dbUserBean
     * @return
     */
    public static boolean isCarBuying(DBUserBean dbUserBean) {
        // Same test as isAuthenticationCarBuyingSuccess.
        if(getUserState()==1&&getIdAuthState() == 1 && getImgAuthState() == 1){
            return true;
        }
        return false;
    }


    /**
     * 用户认证状态请求
     *
     * @param context
     * @param dbUserBean
     * @param newsNetWorkCallback
     */
    public static void UserAuthenticationStatusRequest(Context context, DBUserBean dbUserBean, NetWorkConvenientUtils.NewsNetWorkCallback newsNetWorkCallback) {
        Map<String, String> maps = new HashMap<>();
        // The server is queried by vipId, the id inside the bean's ext JSON sent as decimal text.
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));

        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/user/auth/status",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT,newsNetWorkCallback);

    }



    /**
     * onCompleted comes after the local table is updated; onError carries the server's code or
     * "1000001".
     */
    public interface CarRentalCallback {
        public void onCompleted();

        public void onError(String code,String errorMsg);
    }

    public interface CarBuyingCallback {
        public void onCompleted();

        public void onError(String code,String errorMsg);
    }

}
