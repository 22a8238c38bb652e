/*
 * Drives the VPN SDK's connect sequence and turns its asynchronous results into JS callback
 * payloads. initSDK checks the phone-state permission, and vpnInit runs the SDK's one-time init
 * with this object as delegate. fireLogin resolves the stored host on a worker thread and hands
 * the address to a main-thread Handler, which starts the SDK's vpnInit. The SDK answers through
 * vpnCallback, which chooses the init, login or logout dispatcher by result code. FCTVpnManager
 * replaces those dispatcher fields before each call. doCancelLogin and doDestroy reset the
 * singleton.
 */
package com.torverex.vpn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.torverex.base.IFLogger;
import com.torverex.base.utils.IFPermissionUtils;
import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.common.VpnCommon;

import java.net.InetAddress;
import java.util.List;

/**
 * Process-wide singleton around GarsadexAuth. It receives SDK results through IVpnDelegate and
 * routes them to whichever JS callbacks were installed last.
 */
public class VPNHelper implements IVpnDelegate {

    private static final String LOGTAG = "VPN";

    /*** 是否需要初始化*/
    private boolean isNeedInit = true;

    /*** 是否重新登录*/
    private boolean isReLogin = false;

    /*** vpn url*/
    private String urlHost;

    /*** vpn url port*/
    private int urlPort;

    /*** init SDK 需要的handler*/
    private Handler handler;
    /**
     * Sent to the SDK as the string value of Auth.Connect.timeout.
     */
    private final static int WAITING_TIME = 10;  //超时时间
    private final static String VPN_RELOGIN_START = "vpnReloginStart";
    private final static String VPN_RELOGIN_RESULT = "vpnReloginResult";

    private VpnEventListener eventListener;
    /**
     * Callbacks start as null, so a dispatch before JS installs a callback only logs an exception
     * inside dispatchEvent.
     */
    private VPNEventDispatcher initEventDispatcher = new VPNEventDispatcher(null);
    private VPNEventDispatcher loginEventDispatcher = new VPNEventDispatcher(null);
    private VPNEventDispatcher logoutEventDispatcher = new VPNEventDispatcher(null);

    private static VPNHelper instance;
    /**
     * Created lazily and not synchronized. Once doDestroy clears instance, the next call builds a
     * fresh helper with isNeedInit true again.
     */
    public static VPNHelper getInstance() {
        if (instance == null) {
            instance = new VPNHelper();
        }
        return instance;
    }

    private VPNHelper() {
    }

    public void setInitEventDispatcher(VPNEventDispatcher dispatcher) {
        this.initEventDispatcher = dispatcher;
    }

    public void setLoginEventDispatcher(VPNEventDispatcher dispatcher) {
        this.loginEventDispatcher = dispatcher;
    }

    public void setLogoutEventDispatcher(VPNEventDispatcher dispatcher) {
        this.logoutEventDispatcher = dispatcher;
    }

    public void setEventListener(VpnEventListener listener) {
        this.eventListener = listener;
    }

    public void setHost(String host, int port) {
        this.urlHost = host;
        this.urlPort = port;
    }

    public void initSDK(final Application application, final Activity context) {
        String permission = Manifest.permission.READ_PHONE_STATE;
        // When the permission is missing, init waits for the grant; the failure handler does
        // nothing, so no init result is dispatched then.
        if (IFPermissionUtils.isGranted(context, permission)) {
            vpnInit(application, context);
        } else {
            IFPermissionUtils.with(context)
                    .permission(permission)
                    .request(context, IFPermissionUtils.READ_PHONE_STATE_REQUEST_CODE, new IFPermissionUtils.OnPermissionRequestHandler() {
                        @Override
                        public void success() {
                            vpnInit(application, context);
                        }

                        @Override
                        public void failure(List<String> deniedPermissions) {

                        }
                    });
        }
    }

    private void vpnInit(Application application, Context context) {
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        if (sfAuth != null) {
            // SDK init happens once per helper instance. If it throws, JS gets an init failure,
            // nothing goes on with the SDK, and isNeedInit stays true so the next call retries.
            if (isNeedInit) {
                try {
                    int flag = 1;
                    sfAuth.init(application, context, this, flag);
                    IFLogger.i("vpn: initSDK finied");

                    // 设置 Http Connect Timeout 超时时间
                    sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(WAITING_TIME));
                    isNeedInit = false;
                } catch (SFException e) {
                    IFLogger.e(e.getMessage());
                    initEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultInitFail, e.getMessage(), 1);
                    return;
                }
            }

            // Runs on the first call and on every later one, so each initSDK call resolves the
            // host again and restarts the SDK's vpnInit with the current host and port.
            fireLogin(sfAuth);
        }
    }

    public void doLogin(Context context, String userName, String passWord) {
        // setHost must have run with a positive port. Otherwise the failure goes to the init
        // dispatcher, not the login one, with 17 as authType.
        if (urlPort <= 0 || urlHost == null) {
            initEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultInitFail,"vpn-event: error url", 17);
            // 登录网址错误
            return;
        }

        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        if (sfAuth != null) {
            // An existing session (status 5, exported to JS as VpnStatusOk) is logged out before
            // the new credentials are set.
            if (isCurrentLoggedIn()) {
                sfAuth.vpnLogout();
            }
            IFLogger.i("VPN start to doLogin");
            //设置登录时用户所填写的用户名和密码
            sfAuth.setLoginParam("NamePasswordAuth.name", userName);
            sfAuth.setLoginParam("NamePasswordAuth.password", passWord);
            // The login result arrives later through vpnCallback.
            doVpnLogin(1);
        }
    }

    //解析VPN地址后在主线程中初始化SDK
    private boolean fireLogin(@NonNull final GarsadexAuth sfAuth) {
        // new Handler() binds to the calling thread's Looper, which is the UI thread when reached
        // from FCTVpnManager, so sfAuth.vpnInit runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    sfAuth.vpnInit((Long) msg.obj, msg.arg2);
                }
            }
        };

        final Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The DNS lookup blocks, so it runs off the UI thread. An unknown host throws,
                    // and the catch below reports an init failure from this worker thread.
                    InetAddress address = InetAddress.getByName(urlHost);
                    if (address == null || address.getHostAddress() == null) {
                        return;
                    }
                    String ip = address.getHostAddress();
                    // The SDK receives the IPv4 address as a long and the port in arg2;
                    // handleMessage acts only on what 0.
                    long ipLong = VpnCommon.ipToLong(ip);
                    Message message = new Message();
                    message.what = 0;
                    message.obj = ipLong;
                    message.arg2 = urlPort; //端口
                    handler.sendMessage(message);
                } catch (Exception e) {
                    initEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultInitFail, e.getMessage(), 1);
                    IFLogger.e(e.getMessage());
                }
            }
        };
        thread.start();

        return true;
    }

    //取消登录
    public void doCancelLogin() {
        // doDestroy clears instance, but this object's dispatchers are still readable, so the
        // cancel result reaches the JS callbacks installed earlier.
        doDestroy();

        String info = "RESULT_VPN_AUTH_CANCEL";
        if (loginEventDispatcher != null)
            loginEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultAuthCancel, info, 1);
        if (initEventDispatcher != null)
            initEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultAuthCancel, info, 1);
        // The singleton is replaced with a helper that has default dispatchers and isNeedInit
        // true, so the next init runs the SDK init again.
        instance = new VPNHelper();
    }

    //注销登录
    public void doLogout() {
        IFLogger.i("VPN start to doLogout");
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        if (sfAuth != null) {
            String info;
            try {
                // When the status is 5, the JS answer is left to the logout case of vpnCallback.
                // Otherwise logout is still requested and JS is answered here at once.
                if (sfAuth.vpnQueryStatus() == 5) {
                    isReLogin = false;
                    sfAuth.vpnLogout();
                } else {
                    isReLogin = false;
                    info = "RESULT_VPN_AUTH_LOGOUT";
                    sfAuth.vpnLogout();
                    logoutEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultLogOut, info, 1);
                    IFLogger.i("VPN : " + info);
                }
            } catch (Exception e) {
                IFLogger.e(e.getMessage());
            }

        }
    }

    //销毁
    public void doDestroy() {
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        if (sfAuth != null) {
            try {
                sfAuth.vpnCancelLogin();
                sfAuth.vpnLogout();
                sfAuth.vpnQuit();

                // instance is cleared only after all three SDK calls return; if one throws, the
                // current helper stays in place.
                instance = null;
            } catch (Exception e) {
                IFLogger.e(e.getLocalizedMessage());
            }
        }
    }

    /**
     * VPN认证，接口vpnLogin对该请求处理完成后，可通过回调函数 IVpnDelegate#vpnCallback()返回VPN认证结果
     */
    private void doVpnLogin(int authType) {
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        // Only authType 1 starts a login; any other value is logged and nothing is sent to the
        // SDK.
        switch (authType) {
            case 1:
                sfAuth.vpnLogin(1);
                break;
            default:
                IFLogger.e("Error:不正确的认证方式");
                return;
        }
    }

    /**
     * vpn登录的事件回调：登录成功、失败、注销登录、取消登录等事件的通知
     */
    @Override
    public void vpnCallback(int result, int authType) {
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        String info;
        // SDK result codes become dispatcher codes. Cases 12, 13 and default only set the text
        // that is logged below.
        switch (result) {
            case 2:
                info = "RESULT_VPN_AUTH_SUCCESS";
                loginEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultAuthSucc, info, 1);
                break;
            case -1:
                info = "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr();
                loginEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultAuthFail, info, 1);
                break;
            case 4:
                info = "RESULT_VPN_AUTH_CANCEL";
                loginEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultAuthCancel, info, 1);
                break;
            case 3:
                info = "RESULT_VPN_AUTH_LOGOUT";
                logoutEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultLogOut, info, 1);
                break;
            case 1:
                // The status is queried here only to enrich the description sent to JS.
                int status = sfAuth.vpnQueryStatus();
                info = "RESULT_VPN_INIT_SUCCESS, "
                        + "current vpn status is " + status + "\n"
                        + "vpnResult: " + result + "\n"
                        + "authType: " + authType;
                initEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultInitSucc, info, 1);
                break;
            case -2:
                info = "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr();
                // This init failure uses 17 as authType, while the other SDK results here use 1.
                initEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultInitFail, info, 17);
                break;
            // A timeout reaches the login callback as VpnCallbackResultOther.
            case 9:
                info = "timeout";
                // 状态超时
                loginEventDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultOther, info ,1);
                break;
            case 12:
                info = "online"; //已在线
                break;
            case 13:
                info = "offline"; // 离线
                break;
            default:
                info = "default result, vpn result is " + result;
                break;
        }
        IFLogger.i("VPN : " + info);
    }

    /**
     * 认证码回调，此处不处理
     */
    @Override
    public void vpnRndCodeCallback(byte[] bytes) {
    }

    /**
     * 是否已经登录成功
     *
     * @return true if it is logged in
     */
    private boolean isCurrentLoggedIn() {
        boolean isIn = false;
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        if (sfAuth != null) {
            int status = sfAuth.vpnQueryStatus();
            // Status 5 is the only value counted as logged in.
            if (status == 5) {
                isIn = true;
            }
        }
        return isIn;
    }

    public int getStatus() {
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        // A missing SDK instance reports 0, the value FCTVpnManager exports as VpnStatusUnstart.
        if (sfAuth == null)
            return 0;

        return sfAuth.vpnQueryStatus();
    }
}
