/*
 * Extends the face liveness screen to upload the captured face images once detection succeeds.
 * onLivenessCompletion turns the base64 image map into JSON and posts it with the user's id to
 * "/saveFaceImgAuth". On success it returns RESULT_OK with extra "index" set to 2. On an upload
 * error or exception, or on any of three timeout statuses, it shows a toast and closes.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.norlario.ConvenientApplication;
import com.norlario.bean.UserBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.db.bean.DBUserBean;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class FaceLivenessExpActivity extends FaceLivenessActivity {

    private DBUserBean dbUserBean;
    private LodingDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; the upload below calls methods on it, so it must not be null when
        // liveness completes.
        dbUserBean = ConvenientApplication.getUserBean();
        dialog = DialogUtils.createLodingDialog(this);
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        // Both the OK status and the inherited completion flag must hold; other statuses apart
        // from the three timeouts get only the superclass handling.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            Gson gson = new Gson();
            String s = gson.toJson(base64ImageMap);
            dialog.show();
            Map<String, String> maps = new HashMap<>();
            // The id is read from the user's ext JSON parsed as UserBean.Third.
            maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
            maps.put("faceJson", s);
            NetWorkConvenientUtils.sentPostRequestConvenient(FaceLivenessExpActivity.this, "https://api.example/api/v1", maps, "/saveFaceImgAuth", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                @Override
                public void onError(String code, String msg) {
                    Toast.makeText(FaceLivenessExpActivity.this, "请重新人脸识别", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    finish();
                }

                @Override
                public void onCompleted(String result) {
                    // This intent is never started; it only carries the "index" extra back to the
                    // caller through setResult.
                    Intent intent = new Intent(FaceLivenessExpActivity.this, UserAuthenticationActivity.class);
                    intent.putExtra("index", 2);
                    setResult(RESULT_OK, intent);
                    dialog.dismiss();
                    finish();
                }

                @Override
                public void onException(String e) {
                    Toast.makeText(FaceLivenessExpActivity.this, e, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    finish();
                }
            });
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            // A timeout shows a toast and closes the screen without uploading.
            Toast.makeText(this, "超时", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
