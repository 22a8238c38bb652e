/*
 * Keeps a VPN session alive by running one background thread that holds a socket to the VPN
 * gateway, completes a handshake, then sends periodic query messages and acts on each reply.
 * startThread reads host and port from SystemConfiguration and starts a TimeQryTask; the task
 * reconnects in a loop, and mainWork sends queries on one socket until a send, receive or reply
 * check fails. Shared state (the current thread reference, the logout flag, turbo counter and
 * mLock) lets stop, stopThread and setTurboMode end waits or the loop from other threads. Server
 * replies can extend a deadline, rotate the session id through an HTTP logout call, or report a
 * shutdown to L3vpnController.
 */
package com.garsadex.ssl.service.timeqry;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.ReasonCode;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.easyl3vpn.L3vpnController;
import com.garsadex.ssl.l3vpn.service.SvpnServiceManager;
import com.garsadex.ssl.service.https.SFException;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicLong;

public class TimeQryService {
    private static final String TAG = "TimeQryService";
    /**
     * The old session id is appended directly after this path, and logoutOldSession adds
     * "&allocateVip=1" after it.
     */
    private static final String URL_SESSION_CHANGE = "/por/timequery.csp?msg=logout&oldsessid=";

    private static final String TWFD_TWFID = "twfid.twfid";
    private static final String TIME_QUERY_UPDATE = "timeqry_update";
    private static final String GLOBAL_HOST = "global_host";

    /**
     * With the default interval, mainWork waits up to 10 × 1000 ms, about 10 s, between queries on
     * a healthy connection.
     */
    private static final int QUERY_TIMES_DEFAULT = 10;

    private static final long QUERY_INTERVAL_DEFAULT = 1000;
    private static final long QUERY_INTERVAL_TURBO_MODE = 1000;
    /**
     * Pause after a failed connect or handshake before the next try; stop() or setTurboMode(true)
     * can end it early through mLock.
     */
    private static final long RECONNECT_INTERVAL_DEFAULT = 10000;

    private static final int VPN_DISCONNECTED_TURBO_TIMES = 5;

    /**
     * Five minutes; runTimeQry sets the first deadline to now plus this, and a type 1 reply
     * replaces it.
     */
    private static final long TIME_QUERY_TIME = 300000;

    private TimeQryTask mTimeQryTask;

    private int mSslPort = 443;

    private String mIpAddr;
    /**
     * Absolute deadline in epoch milliseconds, written from the query thread and only logged here.
     */
    private final AtomicLong mTimeoutTime;

    /**
     * Failed sends or receives on the current socket; while it is above zero, getDuration counts
     * no live time.
     */
    private int mInterruptedTimes;
    /**
     * Milliseconds of connected time from stretches that have already ended.
     */
    private long mTotalTime;
    /**
     * Start of the current connected stretch in epoch ms, or 0 while not connected.
     */
    private long mStartTime;

    /**
     * Queries sent on the current socket; reset on each new connection so type 1 falls on the 3rd,
     * 6th, 9th query.
     */
    private long mTimes;
    /**
     * Consecutive failed connects, reset on a good connection and in startThread.
     */
    private long mErrCount;

    private volatile boolean mIsLoggedOut = true;
    /**
     * Identity of the live query thread; loops compare their own thread to it, so setting it to
     * null or a new thread ends the old loop.
     */
    private volatile Thread mTimeQryThread = null;

    /**
     * Above zero means the next wait in mainWork is cut short; each reply received lowers it by
     * one, so it can drop below zero, which shouldTurbo treats like zero.
     */
    private volatile int mTurboTimes = 1;
    /**
     * Monitor for every wait in the query thread; stop() and setTurboMode notify it to end a wait
     * early.
     */
    private final Object mLock = new Object();

    /**
     * Address seen at the last shouldTurbo scan, used to spot a change of network.
     */
    private String mPreIp;

    /**
     * Interval and count used by mainWork's wait loop; updateQueryFrequency changes them.
     */
    private long mQueryInterval = QUERY_INTERVAL_DEFAULT;
    private int mQueryTimes = QUERY_TIMES_DEFAULT;

    /**
     * Bound to the main looper, so a delayed restart calls startThread on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1) {
                startThread();
            }
        }
    };

    /**
     * The holder class creates the shared instance on the first getInstance call.
     */
    private static final class SingletonHolder {
        private static final TimeQryService INSTANCE = new TimeQryService();
    }

    public static TimeQryService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public TimeQryService() {
        mIpAddr = "";
        mTimeoutTime = new AtomicLong();
        mInterruptedTimes = 0;
        mTotalTime = 0;
        mStartTime = 0;
        mTimes = 0;
        mErrCount = 0;
        mPreIp = "";
    }

    /**
     * Clears the logout flag before starting, so a loop that stop() ended can run again.
     */
    public void start() {
        mIsLoggedOut = false;
        Log.info(TAG, "TimeQuery start");
        startThread();
    }

    /**
     * Stops at once but starts again 500 ms later through mHandler; stop() removes a pending
     * message of this kind.
     */
    public void restart() {
        Log.info(TAG, "prepare restart Timeqry.");
        stopThread();
        mHandler.sendEmptyMessageDelayed(-1, 500);
    }

    /**
     * Synchronized with stopThread so two callers cannot interleave stopping the old thread and
     * starting a new one.
     */
    public synchronized void startThread() {
        SystemConfiguration.VpnInfo vpnInfo = SystemConfiguration
                .getInstance().getVpnInfo();
        // Missing VPN info or an empty host is reported as event 2 with a VPN info error, and no
        // thread is started.
        if (vpnInfo == null) {
            Log.warn(TAG, "can out find service ip and port.");
            handlerEvent(2,
                    ReasonCode.STATUS_VPNINFO_ERROR.value());
            return;
        }
        mIpAddr = vpnInfo.getHost();
        mSslPort = vpnInfo.getPort();
        String twfId = (String) SettingManager.getInstance().get(TWFD_TWFID);
        if (TextUtils.isEmpty(mIpAddr)) {
            Log.info(TAG, "ip address is empty, logout.");
            handlerEvent(2,
                    ReasonCode.STATUS_VPNINFO_ERROR.value());
            return;
        }
        // Any old thread is stopped first, so mTimeQryThread only ever names the newest thread.
        stopThread();
        // A global value of 1 means no forced update is pending; mainWork sends a type 1 query
        // when something sets it to 0.
        SettingManager.getInstance().setGlobalValue(TIME_QUERY_UPDATE, 1);

        mErrCount = 0;
        mIsLoggedOut = false;
        mTimeQryTask = new TimeQryTask();
        // The session id is only used in the thread name here; a null id gives "TimeQry [null]".
        mTimeQryThread = new Thread(mTimeQryTask, String.format("TimeQry [%s]", twfId));
        mTimeQryThread.start();
    }

    /**
     * Reconnect loop for one thread; it ends when the service logs out, a newer thread replaces
     * it, or this task is stopped.
     */
    private class TimeQryTask implements Runnable {
        /**
         * Set by stop() so this loop ends even after waits swallow the interrupt.
         */
        private volatile boolean mIsInterrupt = false;

        @Override
        public void run() {
            runTimeQry();
        }

        /**
         * The flag is set before notify, so a wait that wakes early sees it when it checks again.
         */
        public void stop() {
            mIsInterrupt = true;
            synchronized (mLock) {
                mLock.notify();
            }
        }

        private void runTimeQry() {
            Log.debug(TAG, " time query thread started.");
            Thread thisThread = Thread.currentThread();
            // First deadline, five minutes from thread start.
            mTimeoutTime.set(System.currentTimeMillis()
                    + TIME_QUERY_TIME);

            // mainWork usually returns normally after a failure, so these checks decide whether to
            // reconnect or end.
            while (!mIsLoggedOut && thisThread == mTimeQryThread
                    && !thisThread.isInterrupted() && !mIsInterrupt) {
                Socket socket = connectToServer();
                if (socket == null) {
                    Log.info(TAG, "connectToServer failed.");

                    // A stop during connecting exits without the 10 s pause.
                    if (mIsInterrupt) {
                        Log.warn(TAG,
                                "Thread is interrupt, will exit.");
                        return;
                    }
                    ++mErrCount;
                    try {
                        synchronized (mLock) {
                            // An interrupt here is swallowed; the loop condition then sees the
                            // thread change or the stop flag and ends.
                            mLock.wait(RECONNECT_INTERVAL_DEFAULT);
                        }
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                // A good connection clears both counters, so query numbering restarts at 1 on each
                // socket.
                mErrCount = 0;
                mTimes = 0;
                try {
                    TimeQryService.this.mainWork(socket);
                } catch (TimeQryException ex) {
                    if (mIsInterrupt) {
                        Log.warn(TAG, "Thread is interrupt");
                        return;
                    }
                    Log.info(TAG,
                            " time query main work return, time out or logout!",
                            ex);
                } finally {
                    // The socket is closed however mainWork ends, before any reconnect.
                    closeSocketQuietly(socket);
                }
            }
            Log.debug(TAG, "time query thread stopped.");
        }
    }

    /**
     * Returns an open socket only after TCP connect (8 s timeout) and a handshake the server
     * accepted; otherwise null.
     */
    private Socket connectToServer() {
        Log.info(TAG, "try to connect, ip address:" + mIpAddr + " port:"
                + mSslPort);

        Socket socket = null;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(mIpAddr, mSslPort), 8000);

            // mStartTime marks the start of a connected stretch that getDuration counts.
            if (handShakeWithService(socket)) {
                mStartTime = System.currentTimeMillis();
                Log.info(TAG, "connect vpn success");

                return socket;
            }
            // A handshake that the server refused leaves the socket to be closed here.
            closeSocketQuietly(socket);

        } catch (Exception e) {
            closeSocketQuietly(socket);
            Log.warn(TAG, "fail to connect, connect again later");
        }

        return null;

    }

    /**
     * Four steps in a fixed order: V3 handshake request carrying the session id, fixed server
     * header, client ack, then a type 4 message whose reply handleServerMsg must accept; any
     * exception closes the socket and gives false.
     */
    private boolean handShakeWithService(Socket socket) {
        boolean bRet = false;

        try {
            String twfId = (String) SettingManager.getInstance().get(TWFD_TWFID);

            send(socket, TQProtocol.fetchHandshakeReqV3(twfId.getBytes()));
            recv(socket, TQProtocol.fetchServerFixHeaderV3());
            send(socket, TQProtocol.fetchClientAckV3());

            ServerMessage servMsg = new ServerMessage();
            ClientMessage cliMsg = new ClientMessage();
            // Current time in ms cast to int keeps only the low 32 bits, used as a sequence value.
            int seq = (int) (System.currentTimeMillis());
            byte[] connReq = cliMsg.pack(4, seq, twfId.getBytes());
            send(socket, connReq);

            recv(socket, servMsg);

            // A type 3 shutdown reply or a type 1 reply without a positive timeout fails the
            // handshake; a bad header throws and is caught below.
            bRet = handleServerMsg(socket, servMsg);

        } catch (Exception e) {
            // Closed here as well as by the caller; closing twice is harmless.
            try {
                socket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Log.warn(TAG, "failed to exception.", e);
        }

        return bRet;
    }

    /**
     * Sends one query per pass and acts on the reply; any failure returns so the task reconnects,
     * and only when the loop condition fails does it throw.
     */
    private void mainWork(Socket socket) throws TimeQryException {
        ClientMessage cliMsg = new ClientMessage();
        ServerMessage servMsg = new ServerMessage();

        Thread thisThread = Thread.currentThread();
        for (; !mIsLoggedOut && !thisThread.isInterrupted()
                && thisThread == mTimeQryThread; ) {
            byte[] reqTimeQry;

            ++mTimes;
            SettingManager setting = SettingManager.getInstance();
            String twfId = (String) setting.get(TWFD_TWFID);

            Integer state = (Integer) setting.getGlobalValue(TIME_QUERY_UPDATE);

            // every third query, or when an update is pending, asks for a time update
            int type = 3;
            // mTimes is never 0 here because it was raised above, so the first query of a
            // connection is type 3.
            if (mTimes % 3 == 0) {
                type = 1;
            }
            // Reading 0 resets the flag to 1, so one pending request gives one type 1 query.
            if (state != null && state == 0) {
                type = 1;
                setting.setGlobalValue(TIME_QUERY_UPDATE, 1);
            }

            if (TextUtils.isEmpty(twfId)) {
                return;
            }

            // The sequence field here is seconds, not the handshake's milliseconds.
            reqTimeQry = cliMsg.pack(type,
                    (int) (System.currentTimeMillis() / 1000), twfId.getBytes());

            boolean lostBefore = false;
            try {
                send(socket, reqTimeQry);

                recv(socket, servMsg);

                // After an earlier failure, a reply received again starts a new connected stretch.
                if (mInterruptedTimes > 0) {
                    mStartTime = System.currentTimeMillis();
                }
                lostBefore = false;
                // Each reply received uses up one turbo count.
                mTurboTimes--;

                mInterruptedTimes = 0;

            } catch (TimeQryException tqe) {
                // Connected time up to now is added to mTotalTime before returning, so getDuration
                // stays correct across reconnects.
                ++mInterruptedTimes;
                if (mStartTime > 0) {
                    mTotalTime += System.currentTimeMillis() - mStartTime;
                }
                mStartTime = 0;
                Log.warn(TAG, " data package Exception, reconnect.", tqe);
                return;
            } catch (Exception ex) {
                // Other errors also raise the count; the check below then adds the time and
                // returns.
                Log.debug(TAG, "fail to send or recv", ex);

                ++mInterruptedTimes;
                Log.info(TAG, "connect interrupt, timer:" + mInterruptedTimes);
            }

            // Any failure on this socket ends it here, so one failed send or receive is enough to
            // reconnect.
            if (mInterruptedTimes > 0) {
                if (mStartTime > 0) {
                    mTotalTime += System.currentTimeMillis() - mStartTime;
                }
                mStartTime = 0;
                Log.warn(TAG, " interrupt time over max time, reconnect.");
                return;
            }

            try {
                if (mInterruptedTimes == 0) {
                    if (!handleServerMsg(socket, servMsg)) {
                        return;
                    } else {
                        // After a session update or connect ack the next query goes out at once,
                        // with no wait.
                        if (4 == servMsg
                                .getType()
                                || 5 == servMsg
                                .getType()) {

                            continue;
                        }
                    }
                }

                try {
                    long timeoutTemp;
                    boolean bTurboMode = shouldTurbo();
                    if (bTurboMode) {
                        timeoutTemp = QUERY_INTERVAL_TURBO_MODE;
                    } else {
                        timeoutTemp = mQueryInterval;
                    }

                    // Example: 10 passes × 1000 ms is about 10 s; in turbo mode shouldTurbo is
                    // true after the first 1000 ms wait, so the next query follows after about 1
                    // s.
                    int times = mQueryTimes;
                    while (times > 0) {
                        synchronized (mLock) {
                            mLock.wait(timeoutTemp);
                        }

                        // shouldTurbo also checks for a new local address, so a network change
                        // ends the wait early.
                        if (lostBefore || shouldTurbo()) {
                            break;
                        }

                        --times;
                    }

                } catch (InterruptedException e) {
                    Log.warn(TAG, "Thread InterruptedException.");
                    return;
                }
            } catch (TimeQryException te) {
                Log.warn(TAG, "Check msg head failed,reconnect.", te);
                return;
            }
        }

        // Reached when logout, interrupt or a newer thread ends the loop; the task catches it.
        throw new TimeQryException("Time out exception!");
    }

    /**
     * Flushes so each message goes out whole before waiting for a reply.
     */
    private static void send(Socket socket, byte[] arr) throws IOException {
        socket.getOutputStream().write(arr);
        socket.getOutputStream().flush();
    }

    /**
     * Fills the whole buffer or throws; a null buffer is rejected, and the stream ending gives an
     * IOException.
     */
    private static int recv(Socket socket, byte[] buff)
            throws IOException, TimeQryException {
        if (buff == null) {
            throw new TimeQryException("Parameter invalid!");
        }

        // Each read may block up to 8 s before a SocketTimeoutException, which callers treat as a
        // failure.
        socket.setSoTimeout(8000);

        int length = buff.length;
        int offSet = 0;
        // read may return fewer bytes than asked, so this loop repeats until the buffer is full.
        while (offSet < length) {
            int ret = socket.getInputStream().read(buff, offSet, length - offSet);
            if (ret == -1) {
                throw new IOException("Socket is closed!");
            }
            offSet += ret;
        }
        return length;
    }

    /**
     * Reads a 60-byte header into msg's array, checks it, then reads the body it declares right
     * after it; returns the total byte count.
     */
    private static int recv(Socket socket, ServerMessage msg)
            throws IOException, TimeQryException {
        socket.setSoTimeout(8000);

        int offSet = 0;

        // 60-byte header, body size at offset 56
        int length = 60;
        // The header bytes go into the array msg.toArray() returns, which checkHead and the
        // getters below must see.
        byte[] arr = msg.toArray();
        while (offSet < length) {
            int ret = socket.getInputStream().read(arr, offSet, length - offSet);
            if (ret == -1) {
                throw new IOException("Socket is closed!");
            }
            offSet += ret;
        }

        // A header that fails the check throws TimeQryException, which mainWork treats as a reason
        // to reconnect.
        if (!msg.checkHead()) {
            throw new TimeQryException("Time query invalid packet!");
        }

        length = FormatTransfer.hBytesToInt(arr, 56, 4);
        // The body must fit after the header in the array; a negative or too large length throws
        // without reading the body.
        if (length < 0 || length > arr.length - 60) {
            throw new TimeQryException("Time query invalid packet!");
        }
        if (length != 0) {
            socket.setSoTimeout(8000);

            offSet = 0;

            // Body bytes go from index 60 on; example: length 16 fills indexes 60 to 75 and
            // returns 76.
            while (offSet < length) {
                int ret = socket.getInputStream().read(arr, offSet
                        + 60, length - offSet);
                if (ret == -1) {
                    throw new IOException("Socket is closed!");
                }
                offSet += ret;
            }
        }

        return length + 60;
    }

    /**
     * Null is allowed, and errors while closing are ignored.
     */
    private static void closeSocketQuietly(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    /**
     * True keeps the connection; false tells the caller to drop it. A bad header throws instead.
     */
    private boolean handleServerMsg(Socket socket, ServerMessage servMsg)
            throws TimeQryException {
        if (!servMsg.checkHead()) {
            throw new TimeQryException("Check msg head failed!");
        }

        int type = servMsg.getType();
        switch (type) {
            case 1:
                // Timeout from the reply, in seconds.
                int time = servMsg.getAckTimeout();
                if (time <= 0) {
                    Log.warn(TAG, "time not right, time is " + time);
                    return false;
                }
                long curTime = System.currentTimeMillis();
                // Example: 600 gives a deadline 600 × 1000 ms = 10 minutes from now; the long
                // multiply avoids int overflow.
                mTimeoutTime.set(time * 1000L + curTime);
                Log.info(TAG, "update time to " + mTimeoutTime.get());
                break;

            case 3:
                Log.info(TAG, "recv a shutdown command.");
                // Shutdown is passed on as event 3, and false ends this connection.
                handlerEvent(3,
                        ReasonCode.STATUS_SERVICE_SHUTDOWN.value());
                return false;

            case 4:
                Log.info(TAG, " update session.");
                // Runs the HTTP session change on this query thread before the next query.
                updateSession(servMsg.getSession());
                break;

            case 5:
                Log.info(TAG, "connect server success");
                break;

            case 2:
                Log.info(TAG, "update time ok.");
                break;

            default:
                Log.warn(TAG, "unkown type = " + type);
                break;
        }

        return true;
    }

    /**
     * Swaps to the session id sent by the server only if the HTTP logout of the old id succeeds.
     */
    private void updateSession(String newTwfId) {
        SettingManager setting = SettingManager.getInstance();
        String oldTwfId = (String) setting.get(TWFD_TWFID);
        Log.info(TAG, "try update session");

        // The service is stopped before the swap; if the logout fails it is not started again
        // here.
        SvpnServiceManager.getInstance().stopThread();

        String host = (String) setting.getGlobalValue(GLOBAL_HOST);

        HttpConnect conn = new HttpConnect();
        // On success the new id goes into cookies, settings and GarsadexAuthForward before the
        // service restarts, so later queries in mainWork use it.
        if (!logoutOldSession(host, oldTwfId, newTwfId)) {
            Log.warn(TAG, "logout old session failed, try query again");
        } else {
            conn.setCookie(host, "TWFID", newTwfId);
            conn.setCookie(host, "MOBILETWFID", newTwfId);
            setting.set(TWFD_TWFID, newTwfId);
            GarsadexAuthForward.getInstance().nSetTwfid(newTwfId);
            Log.info(TAG, "update session, host:" + host);
            try {
                SvpnServiceManager.getInstance().start();
            } catch (Exception e) {
                Log.error(TAG, "l3vpn service start failed", e);
            }
        }

    }

    private boolean logoutOldSession(String host, String oldTwfId,
                                     String newTwfId) {

        // The request carries the new id as the TWFID cookie and names the old id in the query
        // string.
        String url = host + URL_SESSION_CHANGE + oldTwfId + "&allocateVip=1";
        SystemConfiguration conf = SystemConfiguration.getInstance();
        String cipherSuite = conf.getAuthCipher();

        HttpConnect conn = new HttpConnect();
        conn.setCookie(host, "TWFID", newTwfId);
        String result = null;
        try {
            result = conn.requestStringWithURL(url, null, "POST",
                    cipherSuite);

            // Only the exact body "logout=done" counts as success.
            if (TextUtils.equals(result, "logout=done")) {
                return true;
            } else {
                // An unexpected body resets the shared HttpConnect cookies; an SFException does
                // not.
                HttpConnect.initializeCookies();
                Log.warn(TAG,
                        "logout old session get unexpected response: " + result);
            }
        } catch (SFException e) {
            Log.error(TAG, "logout old session failed", e);
        }

        return false;
    }

    /**
     * Types 1 and 2 differ only in the local status code; type 3 also answers the shutdown, and
     * other types do nothing.
     */
    private void handlerEvent(int msgType, int reasonCode) {
        Log.info(TAG, "msgType:" + msgType);

        switch (msgType) {
            case 1:
                GarsadexAuthForward.getInstance().setL3vpnLocalStatus(12);
                L3vpnController.getInstance().sendStatusChangedMessage(
                        reasonCode);
                break;
            case 2:
                GarsadexAuthForward.getInstance().setL3vpnLocalStatus(13);
                L3vpnController.getInstance().sendStatusChangedMessage(
                        reasonCode);
                break;
            case 3:
                Log.info(TAG, "receive shutdown command");
                GarsadexAuthForward.getInstance().setL3vpnLocalStatus(13);
                L3vpnController.getInstance().sendStatusChangedMessage(
                        reasonCode);
                L3vpnController.getInstance().respondShutdown();
                break;

            default:
                break;
        }
    }

    /**
     * Enabling sets one turbo count and wakes waiting threads; disabling just sets 0, so a running
     * wait ends on its own timer.
     */
    public void setTurboMode(boolean enabled) {
        setTurboTimes(enabled ? 1 : 0);
    }

    /**
     * notifyAll wakes the wait in mainWork or the reconnect pause, which then sees shouldTurbo
     * true.
     */
    private void setTurboTimes(int times) {
        synchronized (mLock) {
            mTurboTimes = times;
            if (mTurboTimes > 0) {
                synchronized (mLock) {
                    mLock.notifyAll();
                }
            }
        }
    }

    /**
     * True if a turbo count is left or the device's first usable address differs from the last one
     * seen; each scan also stores that address.
     */
    private boolean shouldTurbo() {
        boolean bRet = false;

        // A positive count returns true without scanning, so mPreIp is not updated then.
        if (mTurboTimes > 0) {
            bRet = true;
        }

        if (!bRet) {
            String nowIp = "";
            try {
                // Both loops stop once nowIp is set, so only the first fitting address is
                // compared.
                for (Enumeration<NetworkInterface> enumIntf = NetworkInterface
                        .getNetworkInterfaces(); "".equals(nowIp)
                        && enumIntf.hasMoreElements(); ) {
                    NetworkInterface netIntf = enumIntf.nextElement();
                    // The tunnel and loopback interfaces are skipped so only the real network path
                    // counts.
                    if ("tun0".equals(netIntf.getName())
                            || "lo".equals(netIntf.getName())) {
                        continue;
                    }

                    if (!netIntf.isUp()) {
                        continue;
                    }

                    for (Enumeration<InetAddress> enumIpAddr = netIntf
                            .getInetAddresses(); "".equals(nowIp)
                            && enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();

                        // Loopback and link-local addresses are skipped.
                        if (inetAddress.isLoopbackAddress())
                            continue;

                        if (inetAddress.isLinkLocalAddress())
                            continue;

                        nowIp = inetAddress.getHostAddress().toString();

                        // No change is reported when either value is empty; example: mPreIp "" on
                        // the first scan gives false but stores the address.
                        if ("".equals(nowIp) || "".equals(mPreIp)
                                || mPreIp.equals(nowIp)) {
                            continue;
                        }
                        Log.debug(TAG, "preIp=" + mPreIp + " nowIp=" + nowIp);
                        bRet = true;
                    }
                }

                // An empty result is stored too, so the first address seen after a gap counts as
                // new only on the scan after it.
                mPreIp = nowIp;
            } catch (Exception e) {
            }

            return bRet;
        }

        return true;
    }

    /**
     * Read by mainWork's wait loop on its next pass; example: 2000 ms and 5 passes wait up to
     * about 10 s.
     */
    private void updateQueryFrequency(long interval, int times) {
        mQueryInterval = interval;
        mQueryTimes = times;
    }

    /**
     * Example: mTotalTime 30000 and a stretch begun 5 s ago give 35000; while mInterruptedTimes is
     * above zero only the stored total is returned.
     */
    public long getDuration() {
        if (mInterruptedTimes >= 1) {
            return mTotalTime;
        } else if (mStartTime > 0){
            return mTotalTime + (System.currentTimeMillis() - mStartTime);
        } else {
            return mTotalTime;
        }
    }

    /**
     * The logout flag is set first so the loops see it even if the thread ends before it is
     * interrupted.
     */
    public void stop() {
        Log.info(TAG, "onDestroy TimeQuery service");
        mIsLoggedOut = true;
        // A restart still pending would start the thread again after the logout.
        mHandler.removeMessages(-1);
        stopThread();
    }

    /**
     * Does nothing if no thread is alive; otherwise interrupts it and stops its task.
     */
    public synchronized void stopThread() {
        if (mTimeQryThread != null && mTimeQryThread.isAlive()) {
            Log.info(TAG, "interrupt TimeQuery thread");

            final Thread temp = mTimeQryThread;
            // Cleared before the interrupt so the old thread's identity check fails at once and a
            // new thread can be set.
            mTimeQryThread = null;
            if (temp != null) {
                temp.interrupt();
            }
            // Wakes a wait on mLock so the task sees its stop flag without sitting out the
            // timeout.
            mTimeQryTask.stop();
            mTimeQryTask = null;
        }
    }

}
