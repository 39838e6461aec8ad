/*
 * Single entry point for an Android chat client, combining account flows over HTTP, local greenDAO
 * queries, XMPP presence handling and message dispatch. The account methods (device registration,
 * SMS codes, register, login, password change and reset) share one chain: a device-registration
 * request runs first, its result is parsed and cached through SPUtil, and its app token is then
 * passed to the actual RequestUtil call. Query methods read two databases through DaoMasterdbUtil:
 * a user store that holds the login token and an XMPP store of messages, conversations, friends
 * and rooms, and they convert rows into bean types. Friend add and delete keep a per-key listener
 * in ListenerRegistry, send a presence packet, and arm a 60-second Timer that reports an exception
 * if the listener is still registered. Sending and resending messages dispatch on the message type
 * to MessageSender.
 */
package com.db.utils.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.db.DBEntity.ChatConversationEntity;
import com.db.DBEntity.ChatConversationEntityDao;
import com.db.DBEntity.ChatMessgaeEntity;
import com.db.DBEntity.ChatMessgaeEntityDao;
import com.db.DBEntity.DBUserEntity;
import com.db.DBEntity.DBUserEntityDao;
import com.db.DBEntity.DaoSession;
import com.db.DBEntity.FriendsEntity;
import com.db.DBEntity.FriendsEntityDao;
import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.MyFriendsEntityDao;
import com.db.DBEntity.RoomInfoEntity;
import com.db.DBEntity.RoomInfoEntityDao;
import com.db.DBOptions;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBConversation;
import com.db.bean.DBSearchMessage;
import com.db.bean.DBUserBean;
import com.db.bean.DeviceInformationBean;
import com.db.listener.AddFriendAreaCodeListener;
import com.db.listener.AgreeFriendListener;
import com.db.listener.ChangeChatRoomMemberListener;
import com.db.listener.ChangeUserInfoListener;
import com.db.listener.DBMessageListener;
import com.db.listener.DeleteFriendListener;
import com.db.listener.DeviceRegisterListener;
import com.db.listener.FriendsAddInvitationsListener;
import com.db.listener.GetContactsDetalisListener;
import com.db.listener.GetQRCodeDBContactsListener;
import com.db.listener.GetServiceUserIdDBContactsListener;
import com.db.listener.ImgCodeListener;
import com.db.listener.LoginListener;
import com.db.listener.MyConnectionListener;
import com.db.listener.NewsNetWorkCallback;
import com.db.listener.SendXMPPMessageListener;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBCardMessageBoby;
import com.db.messageEntity.message.DBFileMessageBoby;
import com.db.messageEntity.message.DBImageMessageBoby;
import com.db.messageEntity.message.DBLocationMessageBoby;
import com.db.messageEntity.message.DBTextMessageBoby;
import com.db.messageEntity.message.DBVideoMessageBoby;
import com.db.ui.CallActivity;
import com.db.utils.AppUtils;
import com.db.utils.AvatarUploader;
import com.db.utils.DBChatMessageType;
import com.db.utils.DBChatType;
import com.db.utils.DBGenderType;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.JsonMessageBuilder;
import com.db.utils.JsonUtils;
import com.db.utils.ListenerRegistry;
import com.db.utils.MessageSender;
import com.db.utils.NetWorkUtil;
import com.db.utils.ProfileRequest;
import com.db.utils.RequestUtil;
import com.db.utils.RoomDaoUtil;
import com.db.utils.SPUtil;
import com.db.utils.XmppConnectionManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.greendao.query.QueryBuilder;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance data apart from the singleton reference. All shared state lives outside
 * the class: device information in SPUtil storage, the user and XMPP databases reached through
 * DaoMasterdbUtil, and listener collections in ListenerRegistry.
 */
public class ChatDataManager {

    /**
     * Lazily created shared instance, assigned on the first call to getInstance and reused
     * afterwards.
     */
    private static ChatDataManager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * Code inside the class also calls getInstance, for example getPendingContacts().
     */
    public static ChatDataManager getInstance() {
        if (null == instance) {
            instance = new ChatDataManager();
        }
        return instance;
    }

/*===========================================================
                          ########
                          Register
                          ########
==============================================================*/

    /**
     * 设备注册
     *
     * @param registerListener
     */
    public void registerDevice(final DeviceRegisterListener registerListener) {
        // A null listener turns the whole method into a no-op: nothing is read from storage and no
        // request is sent.
        if (null != registerListener) {
            // Device information cached by an earlier registration lets the token be returned at
            // once, with no network round trip.
            DeviceInformationBean deviceInformationBean = SPUtil.queryDeviceInformation(DBOptions.getContext());
            if (deviceInformationBean != null) {
                // Cached path: the listener receives the stored device token synchronously, before
                // registerDevice returns.
                registerListener.onCompleted(deviceInformationBean.getDevicetoken());//回调devicetoken
            } else {
                // Cache miss: registration goes to RequestUtil with two callbacks. The network
                // callback receives raw JSON, and DeviceInfoListener receives an already built
                // bean. Both paths end in onCompleted with the device token.
                RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
                    @Override
                    public void onCompleted(String r) {
                        // The response is parsed into the bean and saved before the listener is
                        // called. As a result, the next registerDevice or getDeviceToken call
                        // takes the cached path.
                        DeviceInformationBean deviceInformationBean1 = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                        SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean1);
                        registerListener.onCompleted(deviceInformationBean1.getDevicetoken());//回调devicetoken
                    }

                    @Override
                    public void onError(int errorCode, String errorString) {
                        registerListener.onError(errorCode, errorString);
                    }

                    @Override
                    public void onException(String errorString) {
                        registerListener.onException(errorString);
                    }
                }, new RequestUtil.DeviceInfoListener() {
                    @Override
                    public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                        // This path hands over the device token from the supplied bean and does
                        // not save it through SPUtil here.
                        registerListener.onCompleted(deviceInformationBean.getDevicetoken());//回调devicetoken
                    }
                });
            }
        }
    }

    /**
     * 设备注册并获取验证码
     */
    public void getImgCode(final ImgCodeListener listener) {
        // Unlike registerDevice, this ignores any cached device information and registers again
        // each time. Every listener call is null-guarded, so a null listener only loses the
        // result.
        RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String r) {
                DeviceInformationBean deviceInformationBean1 = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean1);
                if (null != listener) {
                    // The captcha address is the fixed server base with the new device token as
                    // the value of its s query parameter. The token is the same one saved on the
                    // previous line.
                    listener.onCompleted("http://203.0.113.1/captcha?s=" + deviceInformationBean1.getDevicetoken());//回调devicetoken
                }
            }

            @Override
            public void onError(int errorCode, String errorString) {
                if (null != listener) {
                    listener.onError(errorCode, errorString);
                }
            }

            @Override
            public void onException(String errorString) {
                if (null != listener) {
                    listener.onException(errorString);
                }
            }
        }, new RequestUtil.DeviceInfoListener() {
            @Override
            public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                if (null != listener) {
                    // Same captcha address built from the bean delivered directly. This path does
                    // not save the bean.
                    listener.onCompleted("http://203.0.113.1/captcha?s=" + deviceInformationBean.getDevicetoken());//回调devicetoken
                }
            }
        });
    }

    /**
     * 发送注册手机验证码
     *
     * @param mobile
     * @param area_code
     * @param networkCallback
     */
    public void sendRegisterSmsCode(final String mobile, final String area_code, final NewsNetWorkCallback networkCallback) {
        // Two-step chain: register the device, then request the registration SMS with the app
        // token from that response. Only errors from the first step are forwarded by this method,
        // and they are null-guarded.
        RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String r) {
                final DeviceInformationBean deviceInformationBean = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean);
                // The empty fourth argument means no extra code is sent. The four-argument
                // overload falls back to this method when its code is empty.
                RequestUtil.getInstance().sendRegisterSMSCodeRequest(deviceInformationBean.getApptoken(), mobile, area_code, "", networkCallback);
            }

            @Override
            public void onError(int errorCode, String errorString) {
                if (null != networkCallback) {
                    networkCallback.onError(errorCode, errorString);
                }
            }

            @Override
            public void onException(String errorString) {
                if (null != networkCallback) {
                    networkCallback.onException(errorString);
                }
            }
        }, new RequestUtil.DeviceInfoListener() {
            @Override
            public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                // Same SMS request, using the app token from a bean delivered directly instead of
                // parsed JSON.
                RequestUtil.getInstance().sendRegisterSMSCodeRequest(deviceInformationBean.getApptoken(), mobile, area_code, "", networkCallback);
            }
        });
    }

    /**
     * 发送带扩展字段的注册验证码
     *
     * @param mobile
     * @param area_code
     * @param code
     * @param networkCallback
     */
    public void sendRegisterSmsCode(final String mobile, final String area_code, final String code, final NewsNetWorkCallback networkCallback) {
        // TextUtils.isEmpty is true for both null and "". A missing code therefore takes the
        // three-argument path, which sends "" in that position, so null and empty reach the server
        // the same way.
        if (TextUtils.isEmpty(code)) {
            sendRegisterSmsCode(mobile, area_code, networkCallback);
        } else {
            // A non-empty code runs the same device-then-SMS chain but forwards the caller's code
            // as the extra field.
            RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
                @Override
                public void onCompleted(String r) {
                    DeviceInformationBean deviceInformationBean1 = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                    SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean1);
                    RequestUtil.getInstance().sendRegisterSMSCodeRequest(deviceInformationBean1.getApptoken(), mobile, area_code, code, networkCallback);
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    if (null != networkCallback) {
                        networkCallback.onError(errorCode, errorString);
                    }
                }

                @Override
                public void onException(String errorString) {
                    if (null != networkCallback) {
                        networkCallback.onException(errorString);
                    }
                }
            }, new RequestUtil.DeviceInfoListener() {
                @Override
                public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                    RequestUtil.getInstance().sendRegisterSMSCodeRequest(deviceInformationBean.getApptoken(), mobile, area_code, code, networkCallback);
                }
            });
        }
    }

    /**
     * 用户注册
     *
     * @param mobile
     * @param password
     * @param sms_code_x1
     * @param networkCallback
     */
    public void register(final String mobile, final String password, final String sms_code_x1, final NewsNetWorkCallback networkCallback) {
        // Registration needs an app token, so a fresh device registration always runs first, and
        // its result replaces the cached device information.
        RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String r) {
                final DeviceInformationBean deviceInformationBean = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean);
                // The trailing "" is the extra field. registerWithExtra is identical except that
                // it forwards a caller value there.
                RequestUtil.getInstance().registerRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, "", networkCallback);
            }

            @Override
            public void onError(int errorCode, String errorString) {
                if (null != networkCallback) {
                    networkCallback.onError(errorCode, errorString);
                }
            }

            @Override
            public void onException(String errorString) {
                if (null != networkCallback) {
                    networkCallback.onException(errorString);
                }
            }
        }, new RequestUtil.DeviceInfoListener() {
            @Override
            public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                // Bean path of the same call; the extra field is again empty.
                RequestUtil.getInstance().registerRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, "", networkCallback);
            }
        });
    }

    /**
     * 发送带扩展字段的用户注册
     *
     * @param mobile
     * @param password
     * @param sms_code_x1
     * @param extra
     * @param networkCallback
     */
    public void registerWithExtra(final String mobile, final String password, final String sms_code_x1, final String extra, final NewsNetWorkCallback networkCallback) {
        // Same chain as register, except that extra reaches registerRequest unchanged, including
        // null.
        RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String r) {
                final DeviceInformationBean deviceInformationBean = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean);
                RequestUtil.getInstance().registerRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, extra, networkCallback);
            }

            @Override
            public void onError(int errorCode, String errorString) {
                if (null != networkCallback) {
                    networkCallback.onError(errorCode, errorString);
                }
            }

            @Override
            public void onException(String errorString) {
                if (null != networkCallback) {
                    networkCallback.onException(errorString);
                }
            }
        }, new RequestUtil.DeviceInfoListener() {
            @Override
            public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                RequestUtil.getInstance().registerRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, extra, networkCallback);
            }
        });
    }

/*===========================================================
                          ########
                          Login
                          ########
==============================================================*/

    /**
     * 登录接口,调用登录之前需要初始化设备信息，获取设备注册信息
     *
     * @param mobile
     * @param password
     * @param token
     * @param loginListener
     */
    public void login(final String mobile, final String password, final String token, final LoginListener loginListener) {
        // The doc asks callers to initialise device information first, but this method performs
        // the device registration itself before logging in. Failures of that first step reach
        // loginListener through onError or onException.
        RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String r) {
                final DeviceInformationBean deviceInformationBean = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean);
                // Login is sent with the app token from the fresh registration response. The
                // outcome of the login itself is reported to loginListener by loginRequest.
                RequestUtil.getInstance().loginRequest(deviceInformationBean.getApptoken(), mobile, password, token, loginListener);
            }

            @Override
            public void onError(int errorCode, String errorString) {
                if (null != loginListener) {
                    loginListener.onError(errorCode, errorString);
                }
            }

            @Override
            public void onException(String errorString) {
                if (null != loginListener) {
                    loginListener.onException(errorString);
                }
            }
        }, new RequestUtil.DeviceInfoListener() {
            @Override
            public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                // Bean path: the login uses the app token of the delivered bean, and nothing is
                // saved here.
                RequestUtil.getInstance().loginRequest(deviceInformationBean.getApptoken(), mobile, password, token, loginListener);
            }
        });
    }

/*===========================================================
                       ########
                        SMSCode
                       ########
==============================================================*/

    /**
     * 修改密码之发送验证码
     *
     * @param mobile
     * @param area_code
     * @param networkCallback
     */
    public void sendChangePasswordSmsCode(final String mobile, final String area_code, final NewsNetWorkCallback networkCallback) {
        // Sends the change-password SMS with an empty extra field, after a fresh device
        // registration supplies the app token.
        RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String r) {
                DeviceInformationBean deviceInformationBean1 = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean1);
                RequestUtil.getInstance().sendChangePasswordSMSCodeRequest(deviceInformationBean1.getApptoken(), mobile, area_code, "", networkCallback);
            }

            @Override
            public void onError(int errorCode, String errorString) {
                if (null != networkCallback) {
                    networkCallback.onError(errorCode, errorString);
                }
            }

            @Override
            public void onException(String errorString) {
                if (null != networkCallback) {
                    networkCallback.onException(errorString);
                }
            }
        }, new RequestUtil.DeviceInfoListener() {
            @Override
            public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                RequestUtil.getInstance().sendChangePasswordSMSCodeRequest(deviceInformationBean.getApptoken(), mobile, area_code, "", networkCallback);
            }
        });
    }

    /**
     * 修改密码之发送带扩展字段的验证码
     *
     * @param mobile
     * @param area_code
     * @param sms_code_x1
     * @param networkCallback
     */
    public void changePasswordSmsCode(final String mobile, final String area_code, final String sms_code_x1, final NewsNetWorkCallback networkCallback) {
        // Empty or null sms_code_x1 falls back to sendChangePasswordSmsCode, which sends "".
        // Otherwise the value goes into the same request's extra slot.
        if (TextUtils.isEmpty(sms_code_x1)) {
            sendChangePasswordSmsCode(mobile, area_code, networkCallback);
        } else {
            RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
                @Override
                public void onCompleted(String r) {
                    DeviceInformationBean deviceInformationBean1 = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                    SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean1);
                    // Identical to the request in sendChangePasswordSmsCode except for the fourth
                    // argument.
                    RequestUtil.getInstance().sendChangePasswordSMSCodeRequest(deviceInformationBean1.getApptoken(), mobile, area_code, sms_code_x1, networkCallback);
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    if (null != networkCallback) {
                        networkCallback.onError(errorCode, errorString);
                    }
                }

                @Override
                public void onException(String errorString) {
                    if (null != networkCallback) {
                        networkCallback.onException(errorString);
                    }
                }
            }, new RequestUtil.DeviceInfoListener() {
                @Override
                public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                    RequestUtil.getInstance().sendChangePasswordSMSCodeRequest(deviceInformationBean.getApptoken(), mobile, area_code, sms_code_x1, networkCallback);
                }
            });
        }
    }

    /**
     * 忘记密码之发送验证码
     *
     * @param mobile
     * @param area_code
     * @param sms_code_x1
     * @param networkCallback
     */
    public void forgetPasswordSmsCode(final String mobile, final String area_code, final String sms_code_x1, final NewsNetWorkCallback networkCallback) {
        // Mirrors changePasswordSmsCode for the forgotten-password flow. An empty sms_code_x1
        // delegates to sendForgetSmsCode.
        if (TextUtils.isEmpty(sms_code_x1)) {
            sendForgetSmsCode(mobile, area_code, networkCallback);
        } else {
            RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
                @Override
                public void onCompleted(String r) {
                    DeviceInformationBean deviceInformationBean1 = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                    SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean1);
                    // After device registration, the forgotten-password SMS is requested with the
                    // caller's extra code.
                    RequestUtil.getInstance().sendForgetSMSCodeRequest(deviceInformationBean1.getApptoken(), mobile, area_code, sms_code_x1, networkCallback);
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    if (null != networkCallback) {
                        networkCallback.onError(errorCode, errorString);
                    }
                }

                @Override
                public void onException(String errorString) {
                    if (null != networkCallback) {
                        networkCallback.onException(errorString);
                    }
                }
            }, new RequestUtil.DeviceInfoListener() {
                @Override
                public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                    RequestUtil.getInstance().sendForgetSMSCodeRequest(deviceInformationBean.getApptoken(), mobile, area_code, sms_code_x1, networkCallback);
                }
            });
        }
    }

    /**
     * 发送忘记密码验证码
     *
     * @param mobile
     * @param area_code
     * @param networkCallback
     */
    public void sendForgetSmsCode(final String mobile, final String area_code, final NewsNetWorkCallback networkCallback) {
        // Base forgotten-password SMS request. The extra field is fixed to "", and this is the
        // fallback target of forgetPasswordSmsCode.
        RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String r) {
                DeviceInformationBean deviceInformationBean1 = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean1);
                RequestUtil.getInstance().sendForgetSMSCodeRequest(deviceInformationBean1.getApptoken(), mobile, area_code, "", networkCallback);
            }

            @Override
            public void onError(int errorCode, String errorString) {
                if (null != networkCallback) {
                    networkCallback.onError(errorCode, errorString);
                }
            }

            @Override
            public void onException(String errorString) {
                if (null != networkCallback) {
                    networkCallback.onException(errorString);
                }
            }
        }, new RequestUtil.DeviceInfoListener() {
            @Override
            public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                RequestUtil.getInstance().sendForgetSMSCodeRequest(deviceInformationBean.getApptoken(), mobile, area_code, "", networkCallback);
            }
        });
    }

/*===========================================================
                          ########
                       ChangePassword
                          ########
==============================================================*/

    /**
     * 修改密码接口
     *
     * @param mobile
     * @param password
     * @param sms_code_x1
     * @param sms_code_x2
     * @param networkCallback
     */
    public void changePassword(final String mobile, final String password, final String sms_code_x1, final String sms_code_x2, final NewsNetWorkCallback networkCallback) {
        // An empty second code routes to changePasswordWithCode, which sends "" for it. Both codes
        // are forwarded only when sms_code_x2 has content.
        if (TextUtils.isEmpty(sms_code_x2)) {
            changePasswordWithCode(mobile, password, sms_code_x1, networkCallback);
        } else {
            RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
                @Override
                public void onCompleted(String r) {
                    final DeviceInformationBean deviceInformationBean = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                    SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean);
                    // Both verification codes go to changePasswordRequest together with the app
                    // token from the fresh registration.
                    RequestUtil.getInstance().changePasswordRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, sms_code_x2, networkCallback);
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    if (null != networkCallback) {
                        networkCallback.onError(errorCode, errorString);
                    }
                }

                @Override
                public void onException(String errorString) {
                    if (null != networkCallback) {
                        networkCallback.onException(errorString);
                    }
                }
            }, new RequestUtil.DeviceInfoListener() {
                @Override
                public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                    RequestUtil.getInstance().changePasswordRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, sms_code_x2, networkCallback);
                }
            });
        }
    }

    /**
     * 修改密码（不带扩展字段）
     *
     * @param mobile
     * @param password
     * @param sms_code_x1
     * @param networkCallback
     */
    public void changePasswordWithCode(final String mobile, final String password, final String sms_code_x1, final NewsNetWorkCallback networkCallback) {
        // Single-code variant: the second-code slot of changePasswordRequest is filled with "".
        RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String r) {
                final DeviceInformationBean deviceInformationBean = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean);
                RequestUtil.getInstance().changePasswordRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, "", networkCallback);
            }

            @Override
            public void onError(int errorCode, String errorString) {
                if (null != networkCallback) {
                    networkCallback.onError(errorCode, errorString);
                }
            }

            @Override
            public void onException(String errorString) {
                if (null != networkCallback) {
                    networkCallback.onException(errorString);
                }
            }
        }, new RequestUtil.DeviceInfoListener() {
            @Override
            public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                RequestUtil.getInstance().changePasswordRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, "", networkCallback);
            }
        });
    }

/*===========================================================
                         ########
                         PW
                         ########
==============================================================*/

    /**
     * 忘记密码接口
     *
     * @param mobile
     * @param password
     * @param sms_code_x1
     * @param sms_code_x2
     * @param networkCallback
     */
    public void forgetPassword(final String mobile, final String password, final String sms_code_x1, final String sms_code_x2, final NewsNetWorkCallback networkCallback) {
        // Same split as changePassword. An empty sms_code_x2 delegates to forgetPasswordWithCode,
        // otherwise both codes are sent.
        if (TextUtils.isEmpty(sms_code_x2)) {
            forgetPasswordWithCode(mobile, password, sms_code_x1, networkCallback);
        } else {
            RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
                @Override
                public void onCompleted(String r) {
                    final DeviceInformationBean deviceInformationBean = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                    SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean);
                    // The forgotten-password reset goes through sendForgetPasswordRequest, not
                    // changePasswordRequest, with both codes.
                    RequestUtil.getInstance().sendForgetPasswordRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, sms_code_x2, networkCallback);
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    if (null != networkCallback) {
                        networkCallback.onError(errorCode, errorString);
                    }
                }

                @Override
                public void onException(String errorString) {
                    if (null != networkCallback) {
                        networkCallback.onException(errorString);
                    }
                }
            }, new RequestUtil.DeviceInfoListener() {
                @Override
                public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                    RequestUtil.getInstance().sendForgetPasswordRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, sms_code_x2, networkCallback);
                }
            });
        }
    }

    /**
     * 忘记密码（不带扩展字段）
     *
     * @param mobile
     * @param password
     * @param sms_code_x1
     * @param networkCallback
     */
    public void forgetPasswordWithCode(final String mobile, final String password, final String sms_code_x1, final NewsNetWorkCallback networkCallback) {
        // Single-code reset; the second-code slot is "".
        RequestUtil.getInstance().deviceRegisterRequest(DBOptions.getContext(), new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String r) {
                final DeviceInformationBean deviceInformationBean = JsonUtils.getInstance().fromJson(r, DeviceInformationBean.class);
                SPUtil.saveDeviceInformation(DBOptions.getContext(), deviceInformationBean);
                RequestUtil.getInstance().sendForgetPasswordRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, "", networkCallback);
            }

            @Override
            public void onError(int errorCode, String errorString) {
                if (null != networkCallback) {
                    networkCallback.onError(errorCode, errorString);
                }
            }

            @Override
            public void onException(String errorString) {
                if (null != networkCallback) {
                    networkCallback.onException(errorString);
                }
            }
        }, new RequestUtil.DeviceInfoListener() {
            @Override
            public void onDeviceInformation(DeviceInformationBean deviceInformationBean) {
                RequestUtil.getInstance().sendForgetPasswordRequest(deviceInformationBean.getApptoken(), mobile, password, sms_code_x1, "", networkCallback);
            }
        });
    }

/*===========================================================
                          ########
                           Logout
                          ########
==============================================================*/

    /**
     * 退出当前用户登录
     *
     * @return
     */
    public boolean logout() {
        // Looks up the user row by the id from getCurrentUser(). The method therefore needs a
        // logged-in user, because getCurrentUser returns null otherwise and the dereference would
        // throw.
        DBUserEntity dbUserEntity = DaoMasterdbUtil.getInstanceUser().getDBUserEntityDao().queryBuilder()
                .where(DBUserEntityDao.Properties.User_userid.eq(getCurrentUser().getUserId())).build().unique();
        if (dbUserEntity != null) {
            // Writing the "logout" marker instead of deleting the row keeps the user's data.
            // getCurrentUser excludes this value, so the row no longer counts as logged in.
            dbUserEntity.setUser_token("logout");
            DaoMasterdbUtil.getInstanceUser().getDBUserEntityDao().insertOrReplace(dbUserEntity);
            // True only when a matching row existed and was rewritten. If no row matches the id,
            // nothing is stored and the method returns false.
            return true;
        }
        return false;
    }

/*===========================================================
                         ########
                       CurrentUser
                         ########
==============================================================*/

    /**
     * 获取当前登录用户
     *
     * @return
     */
    public DBUserBean getCurrentUser() {
        DBUserBean userBean = null;
        // The logged-in user is the single row whose token is neither "" nor "logout". Under SQL
        // comparison rules, a NULL token matches neither condition, so such rows are excluded as
        // well. greenDAO's unique() returns null for no match and throws if several rows qualify.
        DBUserEntity dbUserEntity = DaoMasterdbUtil.getInstanceUser().getDBUserEntityDao().queryBuilder()
                .where(DBUserEntityDao.Properties.User_token.notEq(""),
                        DBUserEntityDao.Properties.User_token.notEq("logout")).build().unique();
        if (dbUserEntity != null) {
            userBean = new DBUserBean();
            userBean.setUserId(dbUserEntity.getUser_userid());
            userBean.setToken(dbUserEntity.getUser_token());
            userBean.setBirthdate(dbUserEntity.getUser_birthdate());
            userBean.setEmail(dbUserEntity.getUser_email());
            userBean.setGender(dbUserEntity.getUser_gender());
            userBean.setLocation(dbUserEntity.getUser_location());
            userBean.setMobile(dbUserEntity.getUser_mobile());
            userBean.setNickName(dbUserEntity.getUser_nickname());
            userBean.setSignature(dbUserEntity.getUser_signature());
            userBean.setSecretaryUserId(dbUserEntity.getSecretary_userid());

            // An empty secretary avatar is copied as it is. A non-empty one becomes an absolute
            // address: the server base, then the stored path, then "&token=" and the user's token.
            // For example, path "/a?id=5" with token "t" yields the base followed by
            // "/a?id=5&token=t".
            if (TextUtils.isEmpty(dbUserEntity.getSecretary_avatar())) {
                userBean.setSecretaryAvatar(dbUserEntity.getSecretary_avatar());
            } else {
                userBean.setSecretaryAvatar("http://203.0.113.1" + dbUserEntity.getSecretary_avatar() + "&token=" + dbUserEntity.getUser_token());
            }
            // The user's own avatar uses the same rule: it is left unchanged when empty, otherwise
            // the base is prefixed and the token appended.
            if (TextUtils.isEmpty(dbUserEntity.getUser_avatar())) {
                userBean.setAvatar(dbUserEntity.getUser_avatar());
            } else {
                userBean.setAvatar("http://203.0.113.1" + dbUserEntity.getUser_avatar() + "&token=" + dbUserEntity.getUser_token());
            }
            // ExtJson is copied only when non-empty, so the bean keeps its own default for missing
            // data.
            if (!TextUtils.isEmpty(dbUserEntity.getExtJson())) {
                userBean.setExtJson(dbUserEntity.getExtJson());
            }
        }
        // Null when nobody is logged in. Callers such as logout and getPendingContacts()
        // dereference this result directly.
        return userBean;
    }

/*===========================================================
                       ########
                        User
                       ########
==============================================================*/

    /**
     * 设置Message消息阅读状态
     *
     * @param messageId
     * @param isRead    YES:mark be read
     */
    public void setMessageRead(String messageId, boolean isRead) {
        //设置已读状态
        ChatMessgaeEntity messgae = DaoMasterdbUtil.getInstanceXMPP().getChatMessgaeEntityDao()
                .queryBuilder().where(ChatMessgaeEntityDao.Properties.MessageId.eq(messageId)).build().unique();
        // An unknown messageId leaves the database untouched and reports nothing. unique() throws
        // if the id matches more than one row.
        if (null != messgae) {
            // The stored flag is inverted relative to the argument: isRead true stores 0 and
            // isRead false stores 1.
            messgae.setRead(!isRead ? 1 : 0);// 0 consistent with true
            // update() writes the whole entity back to its existing row.
            DaoMasterdbUtil.getInstanceXMPP().getChatMessgaeEntityDao().update(messgae);
        }
    }

/*===========================================================
                       ########
                        Other
                       ########
==============================================================*/

    /**
     * 开始一对一语音通话
     *
     * @param context
     * @param to      要通话的人的userId
     */
    public void startSingleCall(Context context, String to) {
        // The call screen reads "to" as the peer's userId and "isGroupChat" as false. No new-task
        // flag is added, so callers pass an Activity context.
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("to", to);
        intent.putExtra("isGroupChat", false);
        context.startActivity(intent);
    }

    /**
     * 开始多人语音通话
     *
     * @param context
     * @param to      房间号
     * @param users   userId集合
     */
    public void startGroupCall(Context context, String to, List<String> users) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("to", to);
        // The cast requires the list to be Serializable, which ArrayList is. Other List
        // implementations that are not Serializable make this line throw ClassCastException.
        intent.putExtra("users", (Serializable) users);
        // The group flag tells the call screen to treat "to" as a room id and to read the "users"
        // extra.
        intent.putExtra("isGroupChat", true);
        context.startActivity(intent);
    }

    /**
     * 空实现
     *
     * @param first
     * @param second
     */
    public void reserved(String first, String second) {}

/*===========================================================
                        ########
                        UnJID
                        ########
==============================================================*/

    /**
     * 通过XMPP连接管理器转换用户标识
     *
     * @param userid
     * @return
     */
    public String toJid(String userid) {
        // Returns exactly what XmppConnectionManager.getUserId produces for the argument; no
        // conversion happens here.
        return XmppConnectionManager.getInstance().getUserId(userid);
    }

/*===========================================================
                      ########
                      Delegate
                      ########
==============================================================*/

    /**
     * 移除对群成员变化的监听
     *
     * @param listener
     */
    public void removeChatRoomMemberListener(ChangeChatRoomMemberListener listener) {
        // Removes one occurrence of the listener when present. An empty collection or a listener
        // that is not registered leaves the registry unchanged.
        if (ListenerRegistry.getChatRoomMemberListeners().size() > 0) {
            if (ListenerRegistry.getChatRoomMemberListeners().contains(listener)) {
                ListenerRegistry.getChatRoomMemberListeners().remove(listener);
            }
        }
    }

    /**
     * 移除对消息的监听
     *
     * @param listener
     */
    public void removeMessageListener(DBMessageListener listener) {
        // Same removal rule for message listeners. Removing the listener while
        // notifyMessageReceived is iterating the same collection depends on that collection's
        // iteration behaviour.
        if (ListenerRegistry.getDbMessageListeners().size() > 0) {
            if (ListenerRegistry.getDbMessageListeners().contains(listener)) {
                ListenerRegistry.getDbMessageListeners().remove(listener);
            }
        }
    }

    /**
     * 移除对新朋友的监听
     *
     * @param listener
     */
    public void removeFriendsAddInvitationsListener(FriendsAddInvitationsListener listener) {
        // Same removal rule for friend-invitation listeners.
        if (ListenerRegistry.getFriendsAddInvitationsListeners().size() > 0) {
            if (ListenerRegistry.getFriendsAddInvitationsListeners().contains(listener)) {
                ListenerRegistry.getFriendsAddInvitationsListeners().remove(listener);
            }
        }
    }

    /**
     * 移除对连接状态的监听
     *
     * @param listener
     */
    public void removeConnectionListener(MyConnectionListener listener) {
        // Same removal rule for connection listeners.
        if (ListenerRegistry.getConnectionListeners().size() > 0) {
            if (ListenerRegistry.getConnectionListeners().contains(listener)) {
                ListenerRegistry.getConnectionListeners().remove(listener);
            }
        }
    }

/*===========================================================
                      ########
                       Base
                      ########
==============================================================*/

    /**
     * 通知注册的监听者们，当前收到了一条消息
     *
     * @param dbMessage
     */
    public void notifyMessageReceived(DBMessage dbMessage) {
        // Listeners are called one after another on the calling thread, in the collection's
        // iteration order. An exception thrown by one listener stops delivery to the remaining
        // ones.
        if (ListenerRegistry.getDbMessageListeners().size() > 0) {
            for (DBMessageListener dbMessageListener : ListenerRegistry.getDbMessageListeners()) {
                dbMessageListener.onMessageReceived(dbMessage);
            }
        }
    }

    /**
     * 按消息类型发送消息
     *
     * @param dbMessage
     * @param listener
     */
    public void sendMessage(DBMessage dbMessage, SendXMPPMessageListener listener) {
        // Switching on a null message type throws NullPointerException. Any type without a case
        // below is silently ignored, and the listener is never called for it.
        switch (dbMessage.getChatMessageType()) {
            case TYPE_TEXT:
                // The body must be a DBTextMessageBoby when the type is TYPE_TEXT; any other body
                // class throws ClassCastException.
                DBTextMessageBoby dbTextMessageBoby = (DBTextMessageBoby) dbMessage.getDbObjectMessage();
                // The "text" type tag and the message's own JSON go to sendTextMessage.
                // createSendBean ties the message id to the listener and the original DBMessage so
                // the result can be reported later.
                MessageSender.getInstance().sendTextMessage(dbTextMessageBoby.getText(), dbTextMessageBoby.getTo(), true, false,
                        dbTextMessageBoby.getMessageJson(), "text", dbTextMessageBoby.getUserJid(), dbMessage.getDbChatType(),
                        MessageSender.getInstance().createSendBean(dbTextMessageBoby.getMessageId(), listener, dbMessage));
                break;
            case TYPE_IMAGE:
                // Media types (image, audio, file, video, location) hand the whole DBMessage and
                // listener to MessageSender, which reads the body itself.
                MessageSender.getInstance().sendImageMessage(dbMessage, listener);
                break;
            case TYPE_AUDIO:
                MessageSender.getInstance().sendAudioMessage(dbMessage, listener);
                break;
            case TYPE_FILE:
                MessageSender.getInstance().sendFileMessage(dbMessage, listener);
                break;
            case TYPE_VIDEO:
                MessageSender.getInstance().sendVideoMessage(dbMessage, listener);
                break;
            case TYPE_LOCATION:
                MessageSender.getInstance().sendLocationMessage(dbMessage, listener);
                break;
            case TYPE_CARD:
                // Cards travel through the same text-sending call as plain text and differ only in
                // the "card" type tag and in the JSON taken from the card body.
                DBCardMessageBoby cardMessageBoby = (DBCardMessageBoby) dbMessage.getDbObjectMessage();
                MessageSender.getInstance().sendTextMessage(cardMessageBoby.getText(), cardMessageBoby.getTo(), true, false,
                        cardMessageBoby.getMessageJson(), "card", cardMessageBoby.getUserJid(), dbMessage.getDbChatType(),
                        MessageSender.getInstance().createSendBean(cardMessageBoby.getMessageId(), listener, dbMessage));
                break;
        }
    }

    /**
     * 用已存在消息的内容重新发送一条消息
     *
     * @param dBMessage
     * @param oldMessageId
     * @param sendXMPPMessageListener
     */
    public void resendMessage(DBMessage dBMessage, String oldMessageId, SendXMPPMessageListener sendXMPPMessageListener) {
        // Despite its name, oldId holds the id of the new message being sent. oldMessageId
        // identifies the stored message whose content is reused.
        String oldId = dBMessage.getDbObjectMessage().getMessageId();
        // This string form of the type both tags the wrapped JSON and selects what
        // copyFavoriteEntity copies.
        String messageType = MessageSender.getInstance().messageTypeToString(dBMessage.getChatMessageType());
        // An unknown oldMessageId yields null here. The next line then throws
        // NullPointerException, which the catch below turns into onException.
        ChatMessgaeEntity oldDbMessage = DaoMasterdbUtil.getInstanceXMPP().getChatMessgaeEntityDao().queryBuilder()
                .where(ChatMessgaeEntityDao.Properties.MessageId.eq(oldMessageId)).build().unique();
        try {
            // The stored extension JSON must contain a "message" key, otherwise getString throws
            // JSONException, which is caught below. Its value is rewrapped under the new message
            // id.
            JSONObject jsonObject = new JSONObject(oldDbMessage.getExtensionMessage());
            String sendJson = JsonMessageBuilder.getInstance().wrapMessage(messageType, jsonObject.getString("message"), oldId);
            // The stored payload is copied from the old message id to the new one for every type.
            // Only the media branches use the result; text and card ignore it.
            Object imageBody = MessageSender.getInstance().copyFavoriteEntity(DBOptions.getContext(), oldDbMessage.getMessageId(), oldId, messageType, null);
            // Text and card are resent from their bodies. Every other type needs the copied
            // payload.
            if (dBMessage.getChatMessageType() == DBChatMessageType.TYPE_TEXT || dBMessage.getChatMessageType() == DBChatMessageType.TYPE_CARD) {
                switch (dBMessage.getChatMessageType()) {
                    case TYPE_TEXT:
                        DBTextMessageBoby dbTextMessageBoby = (DBTextMessageBoby) dBMessage.getDbObjectMessage();
                        // Text is resent with the rewrapped JSON in sendJson instead of the body's
                        // own JSON, so the old content goes out under the new id.
                        MessageSender.getInstance().sendTextMessage(dbTextMessageBoby.getText(), dbTextMessageBoby.getTo(), true, false,
                                sendJson, "text", dbTextMessageBoby.getUserJid(), dBMessage.getDbChatType(),
                                MessageSender.getInstance().createSendBean(dbTextMessageBoby.getMessageId(), sendXMPPMessageListener, dBMessage));
                        break;
                    case TYPE_CARD:
                        DBCardMessageBoby dbCardMessageBoby = (DBCardMessageBoby) dBMessage.getDbObjectMessage();
                        // A card is rebuilt from the body's nickname, avatar and userId and sent
                        // through sendMessage, so sendJson is not used for cards. The chat type is
                        // copied over because the factory receives only the recipient.
                        DBMessage cardDBMessage = DBMessage.createCardSendMessage(dbCardMessageBoby.getNickName(), dbCardMessageBoby.getAvatar(),
                                dbCardMessageBoby.getUserId(), dBMessage.getTo());
                        cardDBMessage.setDbChatType(dBMessage.getDbChatType());
                        sendMessage(cardDBMessage,sendXMPPMessageListener);
                        break;
                }
            } else {
                // A null copy means no payload could be carried over, and the resend ends in
                // onException with the text "null".
                if (imageBody != null) {
                    switch (dBMessage.getChatMessageType()) {
                        case TYPE_IMAGE:
                            DBImageMessageBoby dbImageMessageBoby = (DBImageMessageBoby) dBMessage.getDbObjectMessage();
                            // The bracketed label is the display text given to sendEntityMessage,
                            // along with the wrapped JSON, the copied payload and the "image" tag.
                            MessageSender.getInstance().sendEntityMessage("[图片]", dbImageMessageBoby.getTo(), true, false, sendJson, imageBody, "image", dBMessage.getDbChatType(),
                                    MessageSender.getInstance().createSendBean(dbImageMessageBoby.getMessageId(), sendXMPPMessageListener, dBMessage));
                            break;
                        case TYPE_FILE:
                            DBFileMessageBoby dbFileMessageBoby = (DBFileMessageBoby) dBMessage.getDbObjectMessage();
                            MessageSender.getInstance().sendEntityMessage("[文件]", dbFileMessageBoby.getTo(), true, false, sendJson, imageBody, "file", dBMessage.getDbChatType(),
                                    MessageSender.getInstance().createSendBean(dbFileMessageBoby.getMessageId(), sendXMPPMessageListener, dBMessage));
                            break;
                        case TYPE_AUDIO:
                            // Audio is handed to sendAudioMessage with the new message, as
                            // sendMessage does, and the copied payload is not passed.
                            MessageSender.getInstance().sendAudioMessage(dBMessage, sendXMPPMessageListener);
                            break;
                        case TYPE_LOCATION:
                            DBLocationMessageBoby dbLocationMessageBoby = (DBLocationMessageBoby) dBMessage.getDbObjectMessage();
                            MessageSender.getInstance().sendEntityMessage("[位置]", dbLocationMessageBoby.getTo(), true, false, sendJson, imageBody, "location", dBMessage.getDbChatType(),
                                    MessageSender.getInstance().createSendBean(dbLocationMessageBoby.getMessageId(), sendXMPPMessageListener, dBMessage));
                            break;
                        case TYPE_VIDEO:
                            DBVideoMessageBoby dbVideoMessageBoby = (DBVideoMessageBoby) dBMessage.getDbObjectMessage();
                            MessageSender.getInstance().sendEntityMessage("[视频]", dbVideoMessageBoby.getTo(), true, false, sendJson, imageBody, "video", dBMessage.getDbChatType(),
                                    MessageSender.getInstance().createSendBean(dbVideoMessageBoby.getMessageId(), sendXMPPMessageListener, dBMessage));
                            break;
                    }
                } else {
                    if (sendXMPPMessageListener != null) {
                        // The second argument of onException is null on this path and in the catch
                        // block below.
                        sendXMPPMessageListener.onException("null", null);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the steps above, including a missing stored message or malformed
            // JSON, is reported once to the listener as its toString text.
            e.printStackTrace();
            if (sendXMPPMessageListener != null) {
                sendXMPPMessageListener.onException(e.toString(), null);
            }
        }
    }


/*===========================================================
                       ########
                       Info
                       ########
==============================================================*/

    /**
     * 上传头像
     *
     * @param file
     * @param userDetalisListener
     */
    public void uploadAvatar(File file, final ChangeUserInfoListener userDetalisListener) {
        // The session entity comes from AppUtils, and its token authorises the upload. A missing
        // user skips the upload and goes straight to the else branch.
        final DBUserEntity dbUserEntity = AppUtils.getInstance().getCurrentUser();
        if (dbUserEntity != null) {
            AvatarUploader.getInstance().uploadAvatar(file, dbUserEntity.getUser_token(), new NewsNetWorkCallback() {
                @Override
                public void onError(int errorCode, String errorString) {
                    if (null != userDetalisListener) {
                        userDetalisListener.onError(errorCode, errorString);
                    }
                }

                @Override
                public void onCompleted(String r) {
                    try {
                        JSONObject jsonObject = new JSONObject(r);
                        // The "avatar" field is read with getString and parsed again. This accepts
                        // it both as a nested object and as a JSON text string, since getString
                        // returns an object's JSON text.
                        JSONObject avatarObject = new JSONObject(jsonObject.getString("avatar"));
                        String avatarUrl = avatarObject.getString("url");
                        // Only the returned path is stored. Prefixing the server base and
                        // appending the token happens later, in getCurrentUser.
                        dbUserEntity.setUser_avatar(avatarUrl);
                        DaoMasterdbUtil.getInstanceUser().getDBUserEntityDao().insertOrReplace(dbUserEntity);
                        if (null != userDetalisListener) {
                            // getCurrentUser re-reads the saved row, so the listener receives the
                            // avatar in its prefixed, tokenised form together with the raw
                            // response.
                            userDetalisListener.onCompleted(getCurrentUser(), r);
                        }
                    } catch (JSONException e) {
                        // A malformed response is reported through onException, and the avatar in
                        // the database stays unchanged because the save happens only after parsing
                        // succeeds.
                        e.printStackTrace();
                        if (null != userDetalisListener) {
                            userDetalisListener.onException(e.toString());
                        }
                    }
                }

                @Override
                public void onException(String errorString) {
                    if (null != userDetalisListener) {
                        userDetalisListener.onException(errorString);
                    }
                }
            });
        } else {
            if (null != userDetalisListener) {
                // Reached when AppUtils has no current user. No upload is attempted.
                userDetalisListener.onException("Null exception");
            }
        }
    }

    /**
     * 通过手机号添加好友，60秒内未收到回应则回调异常
     *
     * @param mobile          要添加的人的手机号
     * @param changeListener
     */
    public void addFriendByMobile(final String mobile, final AddFriendAreaCodeListener changeListener) {
        // Each call creates its own Timer thread. The single scheduled task cancels the Timer when
        // it runs, which ends that thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs 60,000 ms later on the Timer thread, not the caller's thread. If a listener
                // is still registered under this mobile, it receives onException and is removed. A
                // listener already removed by a failed send or by another handler is left alone.
                if (ListenerRegistry.getAddFriendAreaCodeListeners().get(mobile) != null) {
                    ListenerRegistry.getAddFriendAreaCodeListeners().get(mobile).onException("Not Received Add Mobile Contacts Message");
                    ListenerRegistry.getAddFriendAreaCodeListeners().remove(mobile);
                }
                timer.cancel();
            }
        }, 60 * 1000);
        // Listeners are keyed by mobile number, so a second call with the same number replaces the
        // first listener. The first call's timer then fires on the newer listener.
        ListenerRegistry.getAddFriendAreaCodeListeners().put(mobile, changeListener);
        // A subscribe presence goes to mobile@DOMAIN, so the mobile number serves directly as the
        // JID local part.
        boolean subscribed = XmppConnectionManager.getInstance().sendPresence(mobile + "@" + XmppConnectionManager.DOMAIN,
                org.jivesoftware.smack.packet.Presence.Type.subscribe);
        if (!subscribed) {
            // On a failed send, the listener hears at once and is unregistered. The timer still
            // runs later and finds nothing. changeListener must not be null on this path, since it
            // is called without a check.
            changeListener.onException("send Add Mobile Contacts Message Fail");
            ListenerRegistry.getAddFriendAreaCodeListeners().remove(mobile);
        }
    }

    /**
     * 同意加好友
     *
     * @param jid          同意加好友的人的jid
     * @param agreeFriendListener
     */
    public void agreeFriend(String jid, AgreeFriendListener agreeFriendListener){
        // Without a connection, neither presence is sent and the listener receives an exception.
        // The listener is called without a null check on every path.
        if (NetWorkUtil.isNetworkConnected(DBOptions.getContext())) {
            // Both presences are sent in sequence even if the first fails. subscribed accepts the
            // other side's request, and subscribe asks for the reverse subscription.
            boolean bool = XmppConnectionManager.getInstance().sendPresence(jid+"@" + XmppConnectionManager.DOMAIN, Presence.Type.subscribed);
            boolean bool1 = XmppConnectionManager.getInstance().sendPresence(jid+"@" + XmppConnectionManager.DOMAIN, Presence.Type.subscribe);
            // Success is reported only if both sends returned true; any single failure reports
            // onException.
            if(bool&&bool1){
                agreeFriendListener.onCompleted(jid);
            }else {
                agreeFriendListener.onException("send Agree Friend Message Fail");
            }
        } else {
            agreeFriendListener.onException("Not Network Connected");
        }
    }

    /**
     * 删除好友
     *
     * @param userId          要删除的人的userId
     * @param deleteFriendListener
     */
    public void deleteFriend(final String userId, final DeleteFriendListener deleteFriendListener) {
        // Same timeout scheme as addFriendByMobile, keyed by userId in the delete-friend registry.
        // The timeout message is the same text used there.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ListenerRegistry.getDeleteFriendListeners().get(userId) != null) {
                    ListenerRegistry.getDeleteFriendListeners().get(userId).onException("Not Received Add Mobile Contacts Message");
                    ListenerRegistry.getDeleteFriendListeners().remove(userId);
                }
                timer.cancel();
            }
        }, 60 * 1000);
        ListenerRegistry.getDeleteFriendListeners().put(userId, deleteFriendListener);
        // The unsubscribe presence goes to userId@DOMAIN. The listener is registered first, so a
        // reply handled elsewhere can find it.
        boolean subscribed = XmppConnectionManager.getInstance().sendPresence(userId + "@" + XmppConnectionManager.DOMAIN,
                org.jivesoftware.smack.packet.Presence.Type.unsubscribe);
        if (!subscribed) {
            // A failed send reports at once and unregisters the listener. deleteFriendListener
            // must be non-null here.
            deleteFriendListener.onException("send Delete Friend Message Fail");
            ListenerRegistry.getDeleteFriendListeners().remove(userId);
        }
    }

    /**
     * 通过二维码获得联系人信息
     *
     * @param qrCode
     * @param dbContactsListener
     */
    public void getContactByQRCode(final String qrCode, final GetQRCodeDBContactsListener dbContactsListener) {
        // qrCode must be non-null. Only strings containing the server's user-profile address are
        // forwarded; anything else is rejected without a request.
        if (qrCode.contains("http://203.0.113.1/user/profile")) {
            RequestUtil.getInstance().getQRCodeDBContactsRequest(qrCode, dbContactsListener);
        } else if (null != dbContactsListener) {
            // With a null listener, an invalid code is dropped silently.
            dbContactsListener.onException("Error QR Code String");
        }
    }

    /**
     * 通过userId获得好友信息
     *
     * @param userId
     * @param friendsCallback
     */
    public void getContactsByServiceUserId(final String userId, final GetServiceUserIdDBContactsListener friendsCallback) {
        ProfileRequest.loadFriendProfile(DBOptions.getContext(), userId, new ProfileRequest.FriendsCallback() {
            @Override
            public void onFriendsLoaded(List<MyFriendsEntity> friendsEntities) {
                // Each loaded friend row is converted through ContactsConverter. A null or empty
                // list is reported as onError rather than onCompleted with an empty list.
                if (null != friendsEntities && friendsEntities.size() > 0) {
                    List<DBContacts> dbContacts = new ArrayList<DBContacts>();
                    for (MyFriendsEntity friendsEntity : friendsEntities) {
                        dbContacts.add(ContactsConverter.getInstance().toContacts(friendsEntity));
                    }
                    if (null != friendsCallback) {
                        friendsCallback.onCompleted(dbContacts);
                    }
                } else {
                    if (null != friendsCallback) {
                        friendsCallback.onError("未找到好友");
                    }
                }
            }

            @Override
            public void onError(String reason) {
                if (null != friendsCallback) {
                    friendsCallback.onError(reason);
                }
            }

            @Override
            public void onException(String exception) {
                if (null != friendsCallback) {
                    friendsCallback.onException(exception);
                }
            }
        });
    }

    /**
     * 获取用户详细信息
     *
     * @param token
     * @param uuid
     * @param uuidType
     * @param contactsDetalisListener
     */
    public void getContactDetails(String token, String uuid, String uuidType, GetContactsDetalisListener contactsDetalisListener) {
        // Rejects only when the token is empty and the uuid pair is incomplete. A token alone
        // suffices, and so do uuid and uuidType together. For example, token "" with uuid "7" and
        // uuidType "" is rejected, while token "" with uuid "7" and uuidType "mobile" is sent.
        if (TextUtils.isEmpty(token) && (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(uuidType))) {
            if (null != contactsDetalisListener) contactsDetalisListener.onException("Parameter Exception");
        } else {
            RequestUtil.getInstance().getContactsDetalisRequest(token, uuid, uuidType, contactsDetalisListener);
        }
    }

/*===========================================================
                    ########
                    Get
                    ########
==============================================================*/

    /**
     * 获取 Domain
     *
     * @return
     */
    public String getDomain() {
        return XmppConnectionManager.DOMAIN;
    }

    /**
     * 获取设备注册时的Token
     *
     * @return
     */
    public String getDeviceToken() {
        // Reads only cached device information and never triggers registration. An empty string
        // means no registration has been saved yet.
        DeviceInformationBean deviceInformationBean = SPUtil.queryDeviceInformation(DBOptions.getContext());
        if (deviceInformationBean != null) {
            return deviceInformationBean.getDevicetoken();
        } else {
            return "";
        }
    }

    /**
     * 获取未读的好友请求数据
     *
     * @return
     */
    public int getUnreadFriendsCount() {
        QueryBuilder<FriendsEntity> friendsEntityQueryBuilder = DaoMasterdbUtil.getInstanceXMPP().queryBuilder(FriendsEntity.class);
        // A friend request counts as unread when its relationship is one of three pending or none
        // states and IsLook is false. The three OR-ed clauses differ only in the relationship
        // value.
        friendsEntityQueryBuilder.whereOr(friendsEntityQueryBuilder.and(FriendsEntityDao.Properties.Relationship.eq("none"),
                        FriendsEntityDao.Properties.IsLook.eq(false)),
                friendsEntityQueryBuilder.and(FriendsEntityDao.Properties.Relationship.eq("none_pending_out_in"),
                        FriendsEntityDao.Properties.IsLook.eq(false)),
                friendsEntityQueryBuilder.and(FriendsEntityDao.Properties.Relationship.eq("none_pending_in"),
                        FriendsEntityDao.Properties.IsLook.eq(false)));
        List<FriendsEntity> friendsEntities = friendsEntityQueryBuilder.build().list();
        // The count is the size of the loaded list, so every matching row is materialised. No
        // matches give 0.
        if (null != friendsEntities && friendsEntities.size() > 0) {
            return friendsEntities.size();
        }
        return 0;
    }

    /**
     * 获取会话列表
     *
     * @return
     */
    public List<DBConversation> getRecentConversations() {
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        List<DBConversation> dbConversations = new ArrayList<DBConversation>();
        // orderCustom places the custom text after the TOP_TYPE column, giving "TOP_TYPE desc,
        // max(CHAT_TIME,TOP_TIME) desc". Higher top types come first, then newer activity, where
        // activity is the later of the chat time and the top time.
        List<ChatConversationEntity> chatConversationEntities = daoSession.getChatConversationEntityDao().queryBuilder().orderCustom(ChatConversationEntityDao.Properties.TopType," desc ,max(CHAT_TIME,TOP_TIME) desc ").build().list();
        if (null != chatConversationEntities && chatConversationEntities.size() > 0) {
            for (ChatConversationEntity chatConversation : chatConversationEntities) {
                // Any chat type other than exactly "chat", including "group_chat", maps to
                // GROUP_CHAT. A null chat type throws on equals.
                DBConversation dbConversation = new DBConversation(chatConversation.getOtherid(), chatConversation.getChatType().equals("chat") ? DBChatType.SINGLE_CHAT : DBChatType.GROUP_CHAT, true);
                dbConversations.add(dbConversation);
            }
        }
        return dbConversations;
    }

    /**
     * 删除会话，并将双方之间的消息标记为已删除
     *
     * @param otherId
     * @param chatType
     * @return 会话存在并已删除时返回true
     */
    public boolean deleteConversation(String otherId, DBChatType chatType) {
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        // The enum is mapped to the stored strings: GROUP_CHAT becomes "group_chat" and any other
        // value becomes "chat".
        String chatTypeString = chatType == DBChatType.GROUP_CHAT ? "group_chat" : "chat";
        ChatConversationEntity conversationEntity = daoSession.getChatConversationEntityDao().queryBuilder()
                .where(ChatConversationEntityDao.Properties.Otherid.eq(otherId),
                        ChatConversationEntityDao.Properties.ChatType.eq(chatTypeString)).build().unique();
        if (conversationEntity != null) {
            // The conversation row is deleted, but its messages are only flagged below, so they
            // stay in the table. The image, file and search queries skip flagged messages.
            daoSession.getChatConversationEntityDao().delete(conversationEntity);
            QueryBuilder<ChatMessgaeEntity> qB = daoSession.queryBuilder(ChatMessgaeEntity.class);
            // Messages are matched in both directions between the conversation's From and To
            // values, so replies from the other side are flagged too.
            List<ChatMessgaeEntity> chatMessgaeEntityList = qB.whereOr(qB.and(ChatMessgaeEntityDao.Properties.From.eq(conversationEntity.getFrom()),
                    ChatMessgaeEntityDao.Properties.To.eq(conversationEntity.getTo())),
                    qB.and(ChatMessgaeEntityDao.Properties.From.eq(conversationEntity.getTo()),
                            ChatMessgaeEntityDao.Properties.To.eq(conversationEntity.getFrom()))).build().list();
            if (null != chatMessgaeEntityList) {
                for (ChatMessgaeEntity chatMessgaeEntity : chatMessgaeEntityList) {
                    chatMessgaeEntity.setIsMessageDeleted(true);
                    daoSession.getChatMessgaeEntityDao().update(chatMessgaeEntity);
                }
            }
            // True once the conversation existed, even if no messages were matched. An unknown
            // conversation returns false without touching messages.
            return true;
        }
        return false;
    }

    /**
     * 获取当前用户所在的聊天室
     *
     * @return
     */
    public List<DBChatRoom> getAllChatRooms() {
        List<RoomInfoEntity> roomInfoEntityList = DaoMasterdbUtil.getInstanceXMPP().getRoomInfoEntityDao().loadAll();
        List<DBChatRoom> dbChatRooms = null;
        // No rooms at all give null, not an empty list. Rooms that exist without the current user
        // give an empty list.
        if (null != roomInfoEntityList && roomInfoEntityList.size() > 0) {
            dbChatRooms = new ArrayList<DBChatRoom>();
            // The current user is read once for the whole loop. It must be non-null whenever any
            // room has members, because its id is dereferenced inside.
            DBUserEntity currentUser = AppUtils.getInstance().getCurrentUser();
            for (RoomInfoEntity roomInfoEntity : roomInfoEntityList) {
                // Rooms with no member list are skipped entirely, because membership cannot be
                // established for them.
                if (roomInfoEntity.getUserIds() != null && roomInfoEntity.getUserIds().size() > 0) {
                    boolean isContains = false;
                    String[] userids = new String[roomInfoEntity.getUserIds().size()];
                    // One pass fills the id array and checks membership; the array keeps every
                    // member id in stored order.
                    for (int i = 0; i < roomInfoEntity.getUserIds().size(); i++) {
                        userids[i] = roomInfoEntity.getUserIds().get(i).getUserId();
                        if (currentUser.getUser_userid().equals(roomInfoEntity.getUserIds().get(i).getUserId())) {
                            isContains = true;
                        }
                    }
                    // Only rooms that list the current user are returned, each with its full
                    // member array.
                    if (isContains) {
                        DBChatRoom dbChatRoom = new DBChatRoom();
                        dbChatRoom.setUserids(userids);
                        dbChatRoom.setName(roomInfoEntity.getRoomName());
                        dbChatRoom.setCreator(roomInfoEntity.getRoomCreatorId());
                        dbChatRoom.setAvatar(roomInfoEntity.getRoomAvatar());
                        dbChatRoom.setRoomid(roomInfoEntity.getRoomId());
                        dbChatRooms.add(dbChatRoom);
                    }
                }
            }
        }
        return dbChatRooms;
    }

    /**
     * 获取聊天会话
     *
     * @param chatType
     * @param otherId
     * @return
     */
    public DBConversation createConversation(String otherId, DBChatType chatType) {
        // Builds a conversation object without any database lookup or check that the peer or room
        // exists.
        return new DBConversation(otherId, chatType, true);
    }

    /**
     * 将性别数值转换为性别类型：0为女，1为男，其他为未知
     *
     * @param gender
     * @return
     */
    public DBGenderType toGenderType(int gender) {
        return gender == 0 ? DBGenderType.DBGenderTypeFemale
                : gender == 1 ? DBGenderType.DBGenderTypeMale : DBGenderType.DBGenderTypeUnkown;
    }

    /**
     * 获取聊天室
     *
     * @param roomId
     * @return
     */
    public DBChatRoom getChatRoom(String roomId) {
        DBChatRoom dbChatRoom = null;
        // RoomDaoUtil looks up the room; the converter receives the current session user from
        // AppUtils. An unknown roomId gives null.
        RoomInfoEntity roomInfoEntity = RoomDaoUtil.getRoomInfo(roomId, DaoMasterdbUtil.getInstanceXMPP());
        if (null != roomInfoEntity) {
            dbChatRoom = ChatRoomConverter.getInstance().toChatRoom(roomInfoEntity, AppUtils.getInstance().getCurrentUser());
        }
        return dbChatRoom;
    }

    /**
     * 根据userid获取联系人
     *
     * @param userid
     * @return
     */
    public DBContacts getContactByUserId(String userid) {
        // unique() returns null for an unknown id, and that passes through as a null contact. It
        // throws if the id matches more than one friend row.
        MyFriendsEntity myFriendsEntity = DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao()
                .queryBuilder().where(MyFriendsEntityDao.Properties.Userid.eq(userid)).build().unique();
        return myFriendsEntity == null ? null : ContactsConverter.getInstance().toContacts(myFriendsEntity);
    }

    /**
     * 根据电话号码获取Contact
     *
     * @param mobile
     * @return
     */
    public DBContacts getContactByMobile(String mobile) {
        // Same lookup keyed by mobile number instead of userid.
        MyFriendsEntity myFriendsEntity = DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao()
                .queryBuilder().where(MyFriendsEntityDao.Properties.Mobile.eq(mobile)).build().unique();
        return myFriendsEntity == null ? null : ContactsConverter.getInstance().toContacts(myFriendsEntity);
    }

    /**
     * 根据messageId获取消息
     *
     * @param messageId
     * @return
     */
    public DBMessage getPendingContacts(String messageId) {
        ChatMessgaeEntity messgaeEntity = DaoMasterdbUtil.getInstanceXMPP().getChatMessgaeEntityDao()
                .queryBuilder().where(ChatMessgaeEntityDao.Properties.MessageId.eq(messageId)).build().unique();
        // Despite the method's name, this returns the stored message with the given id converted
        // to DBMessage, or null if none exists.
        return messgaeEntity != null ? DBMessage.createMessage(messgaeEntity) : null;
    }

    /**
     * 获取联系人列表（不含秘书账号）
     *
     * @return
     */
    public List<DBContacts> getPendingContacts() {
        QueryBuilder<MyFriendsEntity> queryBuilder = DaoMasterdbUtil.getInstanceXMPP().queryBuilder(MyFriendsEntity.class);
        // Needs a logged-in user, because getCurrentUser() is dereferenced directly. Rows whose
        // userid equals the secretary id are excluded from each clause.
        String currentSecretaryUserId = getInstance().getCurrentUser().getSecretaryUserId();
        // The contact list covers three relationship values; "from", which searchFriends also
        // accepts, is not among them here.
        List<MyFriendsEntity> friendsEntitys = queryBuilder.whereOr(queryBuilder.and(MyFriendsEntityDao.Properties.Relationship.eq("from_pending_out"),
                MyFriendsEntityDao.Properties.Userid.notEq(currentSecretaryUserId)), queryBuilder.and(MyFriendsEntityDao.Properties.Relationship.eq("both"),
                MyFriendsEntityDao.Properties.Userid.notEq(currentSecretaryUserId)), queryBuilder.and(MyFriendsEntityDao.Properties.Relationship.eq("to_pending_in"),
                MyFriendsEntityDao.Properties.Userid.notEq(currentSecretaryUserId))).list();
        List<DBContacts> contactsList = new ArrayList<DBContacts>();
        if (null != friendsEntitys && friendsEntitys.size() > 0) {
            for (MyFriendsEntity myFriendsEntity : friendsEntitys) {
                contactsList.add(ContactsConverter.getInstance().toContacts(myFriendsEntity));
            }
        }
        return contactsList;
    }

    /**
     * 获取两个人之间图片集合
     *
     * @param otherId
     * @param dbChatType
     * @return
     */
    public List<DBMessage> getImageMessages(String otherId, DBChatType dbChatType) {
        // Both JIDs are built from user ids and the shared domain; the current user must exist.
        String myJid = AppUtils.getInstance().getCurrentUser().getUser_userid() + "@" + XmppConnectionManager.DOMAIN;
        // Single chats use "@" and groups use "@muc.". For example, otherId "42" in a group
        // becomes "42@muc." followed by the domain.
        String twoJid = otherId + (DBChatType.SINGLE_CHAT == dbChatType ? "@" : "@muc.") + XmppConnectionManager.DOMAIN;
        QueryBuilder qB = DaoMasterdbUtil.getInstanceXMPP().queryBuilder(ChatMessgaeEntity.class);
        // Image messages are matched in both directions between the two JIDs, excluding messages
        // flagged deleted, newest ChatTime first.
        qB.whereOr(qB.and(ChatMessgaeEntityDao.Properties.From.eq(myJid), ChatMessgaeEntityDao.Properties.To.eq(twoJid),
                ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false), ChatMessgaeEntityDao.Properties.MessageType.eq("image")),
                qB.and(ChatMessgaeEntityDao.Properties.From.eq(twoJid), ChatMessgaeEntityDao.Properties.To.eq(myJid),
                        ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false), ChatMessgaeEntityDao.Properties.MessageType.eq("image")))
                .orderDesc(ChatMessgaeEntityDao.Properties.ChatTime);
        List<ChatMessgaeEntity> chatMessgaeEntityList = qB.build().list();
        List<DBMessage> dbMessageList = new ArrayList<DBMessage>();
        if (null != chatMessgaeEntityList && chatMessgaeEntityList.size() > 0) {
            for (ChatMessgaeEntity chatMessgaeEntity : chatMessgaeEntityList) {
                dbMessageList.add(DBMessage.createMessage(chatMessgaeEntity));
            }
        }
        return dbMessageList;
    }

    /**
     * 获取两个人之间文件集合
     *
     * @param otherId
     * @param dbChatType
     * @return
     */
    public List<DBMessage> getFileMessages(String otherId, DBChatType dbChatType) {
        // Same JID construction as getImageMessages; the current user must exist.
        String myJid = AppUtils.getInstance().getCurrentUser().getUser_userid() + "@" + XmppConnectionManager.DOMAIN;
        String twoJid = otherId + (DBChatType.SINGLE_CHAT == dbChatType ? "@" : "@muc.") + XmppConnectionManager.DOMAIN;
        QueryBuilder qB = DaoMasterdbUtil.getInstanceXMPP().queryBuilder(ChatMessgaeEntity.class);
        // Identical query to getImageMessages except that MessageType must be "file".
        qB.whereOr(qB.and(ChatMessgaeEntityDao.Properties.From.eq(myJid), ChatMessgaeEntityDao.Properties.To.eq(twoJid),
                ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false), ChatMessgaeEntityDao.Properties.MessageType.eq("file")),
                qB.and(ChatMessgaeEntityDao.Properties.From.eq(twoJid), ChatMessgaeEntityDao.Properties.To.eq(myJid),
                        ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false), ChatMessgaeEntityDao.Properties.MessageType.eq("file")))
                .orderDesc(ChatMessgaeEntityDao.Properties.ChatTime);
        List<ChatMessgaeEntity> chatMessgaeEntityList = qB.build().list();
        List<DBMessage> dbMessageList = new ArrayList<DBMessage>();
        if (null != chatMessgaeEntityList && chatMessgaeEntityList.size() > 0) {
            for (ChatMessgaeEntity chatMessgaeEntity : chatMessgaeEntityList) {
                dbMessageList.add(DBMessage.createMessage(chatMessgaeEntity));
            }
        }
        return dbMessageList;
    }

    /**
     * 按昵称搜索联系人，userType为0时不限数量，否则作为返回条数上限
     *
     * @param likeSearch
     * @param userType
     * @return
     */
    public List<DBContacts> searchFriends(String likeSearch, int userType) {
        List<DBContacts> friendsList = new ArrayList<DBContacts>();
        QueryBuilder<MyFriendsEntity> qb = DaoMasterdbUtil.getInstanceXMPP().queryBuilder(MyFriendsEntity.class);
        List<MyFriendsEntity> myFriendsEntityList;
        // A userType of 0 means no row limit. Any other value becomes the LIMIT of the same query.
        if (userType == 0) {
            // Substring match on the nickname, restricted to four relationship values. "%" and "_"
            // typed by the user act as LIKE wildcards, because likeSearch is inserted unescaped
            // into the pattern.
            myFriendsEntityList = qb.where(MyFriendsEntityDao.Properties.Nickname.like("%" + likeSearch + "%"),
                    qb.or(MyFriendsEntityDao.Properties.Relationship.eq("from"),
                            MyFriendsEntityDao.Properties.Relationship.eq("from_pending_out"),
                            MyFriendsEntityDao.Properties.Relationship.eq("both"),
                            MyFriendsEntityDao.Properties.Relationship.eq("to_pending_in"))).list();
        } else {
            myFriendsEntityList = qb.where(MyFriendsEntityDao.Properties.Nickname.like("%" + likeSearch + "%"),
                    qb.or(MyFriendsEntityDao.Properties.Relationship.eq("from"),
                            MyFriendsEntityDao.Properties.Relationship.eq("from_pending_out"),
                            MyFriendsEntityDao.Properties.Relationship.eq("both"),
                            MyFriendsEntityDao.Properties.Relationship.eq("to_pending_in")))
                    .limit(userType).list();
        }
        if (null != myFriendsEntityList && myFriendsEntityList.size() > 0) {
            for (MyFriendsEntity myFriendsEntity : myFriendsEntityList) {
                friendsList.add(ContactsConverter.getInstance().toContacts(myFriendsEntity));
            }
        }
        return friendsList;
    }

    /**
     * 按名称搜索聊天室
     *
     * @param likeSearch
     * @return
     */
    public List<DBChatRoom> searchChatRooms(String likeSearch) {
        List<DBChatRoom> chatRoomList = new ArrayList<DBChatRoom>();
        // Rooms are matched by name substring only. Every match goes to the converter with the
        // current user, with no membership filter of the kind getAllChatRooms applies.
        List<RoomInfoEntity> roomInfoEntityList = DaoMasterdbUtil.getInstanceXMPP().queryBuilder(RoomInfoEntity.class)
                .where(RoomInfoEntityDao.Properties.RoomName.like("%" + likeSearch + "%")).list();
        if (null != roomInfoEntityList && roomInfoEntityList.size() > 0) {
            DBUserEntity currentUser = AppUtils.getInstance().getCurrentUser();
            for (RoomInfoEntity roomInfoEntity : roomInfoEntityList) {
                chatRoomList.add(ChatRoomConverter.getInstance().toChatRoom(roomInfoEntity, currentUser));
            }
        }
        return chatRoomList;
    }

    /**
     * 搜索聊天记录，userType不为0时按会话分组并限制条数
     *
     * @param likeSearch
     * @param userType
     * @return
     */
    public List<DBSearchMessage> searchMessages(String likeSearch, int userType) {
        List<DBSearchMessage> messageList = new ArrayList<DBSearchMessage>();
        // The count(*) aggregate pairs the number of matches with the other columns of one
        // matching row. Only undeleted text messages whose content contains the search term are
        // considered.
        String sqlText = "select count(*) as messageCount , * from CHAT_MESSGAE_ENTITY " +
                "where MESSAGE_TYPE = 'text' and IS_MESSAGE_DELETED = 0 and ( MESSAGE_CONTENT like ? )";
        // A non-zero userType groups by OTHERID, giving one row per conversation, capped at
        // userType rows. Without it the whole result is a single row, and that row also appears
        // when nothing matches, with count 0 and null columns.
        if (userType != 0) {
            sqlText += " group by OTHERID limit " + userType;
        }
        // The search term is bound as a parameter; only the integer userType is concatenated into
        // the SQL text.
        Cursor mCursor = DaoMasterdbUtil.getInstanceXMPP().getDatabase().rawQuery(sqlText, new String[]{"%" + likeSearch + "%"});
        if (null != mCursor) {
            while (mCursor.moveToNext()) {
                DBSearchMessage dbSearchMessage = new DBSearchMessage();
                int messageCount = mCursor.getInt(mCursor.getColumnIndex("messageCount"));
                // Content and time are filled only when exactly one message matched. For larger
                // counts, the caller gets the count and conversation without a preview.
                if (messageCount == 1) {
                    dbSearchMessage.setFirstMessageContent(mCursor.getString(mCursor.getColumnIndex("MESSAGE_CONTENT")));
                    dbSearchMessage.setChatTime(mCursor.getLong(mCursor.getColumnIndex("CHAT_TIME")));
                }
                dbSearchMessage.setMessageCount(messageCount);
                dbSearchMessage.setTo(mCursor.getString(mCursor.getColumnIndex("OTHERID")));
                String chatType = mCursor.getString(mCursor.getColumnIndex("CHAT_TYPE"));
                // For single chats, the friend is looked up by the user id that getUserId derives
                // from OTHERID. An unknown friend leaves name, avatar and chat type unset.
                if ("chat".equals(chatType)) {
                    MyFriendsEntity myFriendsEntity = DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao()
                            .queryBuilder().where(MyFriendsEntityDao.Properties.Userid.eq(XmppConnectionManager.getInstance().
                                    getUserId(mCursor.getString(mCursor.getColumnIndex("OTHERID"))))).unique();
                    if (null != myFriendsEntity) {
                        dbSearchMessage.setName(myFriendsEntity.getNickname());
                        dbSearchMessage.setAvatar(myFriendsEntity.getAvatar());
                        dbSearchMessage.setDbChatType(DBChatType.SINGLE_CHAT);
                    }
                } else if ("group_chat".equals(chatType)) {
                    // For group chats, the room is found by the id derived from the conversation
                    // key. Its avatar is set as a relative room-avatar path with that id, not as a
                    // full address.
                    String roomUserId = XmppConnectionManager.getInstance().getUserId(dbSearchMessage.getTo());
                    RoomInfoEntity roomInfoEntity = DaoMasterdbUtil.getInstanceXMPP().getRoomInfoEntityDao()
                            .queryBuilder().where(RoomInfoEntityDao.Properties.RoomId.eq(roomUserId)).unique();
                    if (null != roomInfoEntity) {
                        dbSearchMessage.setName(roomInfoEntity.getRoomName());
                        dbSearchMessage.setAvatar("/room/avatar?roomid=" + roomUserId);
                        dbSearchMessage.setDbChatType(DBChatType.GROUP_CHAT);
                    }
                }
                // Every cursor row is added, including rows whose chat type matched neither branch
                // and rows where the friend or room lookup found nothing.
                messageList.add(dbSearchMessage);
            }
            // The cursor is closed after the loop has read every row.
            mCursor.close();
        }
        return messageList;
    }

    /**
     * 聊天记录
     * @param likeSearch
     * @param otherId
     * @return
     */
    public List<DBMessage> searchChatMessages(String likeSearch, String otherId) {
        List<DBMessage> messageList = new ArrayList<DBMessage>();
        // Undeleted text messages of one conversation whose content contains likeSearch. LIKE
        // wildcards in the term apply as in searchFriends.
        List<ChatMessgaeEntity> chatMessgaeEntityList = DaoMasterdbUtil.getInstanceXMPP().getChatMessgaeEntityDao().queryBuilder()
                .where(ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false), ChatMessgaeEntityDao.Properties.Otherid.eq(otherId),
                        ChatMessgaeEntityDao.Properties.MessageType.eq("text"), ChatMessgaeEntityDao.Properties.MessageContent.like("%" + likeSearch + "%")).build().list();
        if (null != chatMessgaeEntityList) {
            for (ChatMessgaeEntity chatMessgaeEntity : chatMessgaeEntityList) {
                messageList.add(DBMessage.createMessage(chatMessgaeEntity));
            }
        }
        return messageList;
    }

    /**
     * 获取头像全路径
     *
     * @param avatarUrl
     * @return
     */
    public String buildAvatarUrl(String avatarUrl) {
        // avatarUrl must be non-null. The result depends on two tests: whether it contains the
        // server base (A) and whether it contains "&token=" (T). With both present it is returned
        // unchanged.
        if (!avatarUrl.contains("http://203.0.113.1") || !avatarUrl.contains("&token=")) {
            if (avatarUrl.contains("http://203.0.113.1")) {
                // A without T: the current user's token is appended. This and the last branch need
                // a current user from AppUtils.
                avatarUrl = avatarUrl + "&token=" + AppUtils.getInstance().getCurrentUser().getUser_token();
            } else {
                if (avatarUrl.contains("&token=")) {
                    // T without A: only the server base is prefixed, and the existing token is
                    // kept.
                    avatarUrl = "http://203.0.113.1" + avatarUrl;
                } else {
                    // Neither present: the base is prefixed and the token appended. For example,
                    // "/u?id=7" with token "t" becomes the base followed by "/u?id=7&token=t".
                    avatarUrl = "http://203.0.113.1" + avatarUrl + "&token=" + AppUtils.getInstance().getCurrentUser().getUser_token();
                }
            }
        }
        return avatarUrl;
    }
}
