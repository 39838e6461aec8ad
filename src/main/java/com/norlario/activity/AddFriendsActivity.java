/*
 * Builds the add-friends screen with four entry rows: the user's own QR code, search by phone,
 * scan a code, and friends from the phone's contacts. onClick sends each row to its own activity,
 * and some of them get an int extra ("qrCodeType" or "type") that tells the next screen which mode
 * to open in. The contacts row first asks for the READ_CONTACTS permission and continues only when
 * it is granted.
 */
package com.norlario.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.norlario.R;
import com.norlario.scanner.CaptureActivity;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

public class AddFriendsActivity extends ActivityGlobalFrame implements View.OnClickListener{
    private View view;
    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_add_friends, null);
        getTitleMain().titleSetTitleText("添加好友");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        return view;
    }

    private void initView() {
        view.findViewById(R.id.ll_add_friend_phoneSearch).setOnClickListener(this);
        view.findViewById(R.id.ll_add_friend_scan).setOnClickListener(this);
        view.findViewById(R.id.ll_add_friend_linkman).setOnClickListener(this);
        view.findViewById(R.id.ll_qr_code).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_qr_code:
                // qrCodeType 1 is the value this screen passes to MyownQRCodeActivity; the
                // receiving screen decides what it means.
                startActivity(new Intent(context, MyownQRCodeActivity.class).putExtra("qrCodeType", 1));
                break;
            case R.id.ll_add_friend_phoneSearch:
                startActivity(SearchPhoneFriendsActivity.class);
                break;
            case R.id.ll_add_friend_scan:
                // The scanner is opened with type 1 from here, and the contacts list with type 2.
                startActivity(new Intent(context, CaptureActivity.class).putExtra("type", 1));
                break;
            case R.id.ll_add_friend_linkman:
                // PhoneAddressListActivity opens only from permissionGranted. On denial nothing
                // happens and the user stays on this screen.
                PermissionsUtil.requestPermission(context, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        // AddFriendsActivity.this is needed because plain this inside the listener
                        // is the listener object. The call goes through
                        // BaseActivity.startActivity(Intent), so the open animation plays.
                        startActivity(new Intent(AddFriendsActivity.this, PhoneAddressListActivity.class).putExtra("type", 2));
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                    }
                }, Manifest.permission.READ_CONTACTS);
                break;
            default:break;
        }
    }
}
