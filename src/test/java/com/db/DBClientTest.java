package com.db;

import static org.junit.Assert.assertEquals;

import com.db.DBEntity.DBUserEntity;
import com.db.bean.DBUserBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Signing up (SMS code read back from the back end) and in through DBClient, against the stub back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBClientTest extends ImTestSupport {

    @Before
    public void setUp() throws Exception {
        init();
    }

    @Test
    public void signedUpUserIsStoredAtLogin() throws Exception {
        DBUserEntity stored = signUpAndIn();
        DBUserBean me = DBClient.getInstance().getCurrentUser();
        JSONObject third = new JSONObject(stored.getExtJson());
        // the back end names the same user by the stored business token
        JSONObject user = new JSONObject(backEnd("/api/v1/stub/user?userToken=" + third.getString("userToken"))).getJSONObject("result");
        assertEquals(stored.getUser_mobile(), me.getMobile());
        assertEquals(user.getString("userid"), me.getUserId());
        assertEquals(user.getInt("vipId"), third.getJSONObject("userInfo").getInt("id"));
        assertEquals(32, me.getToken().length());
    }
}
