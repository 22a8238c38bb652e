/*
 * Checks the push manager module through its JS calls and through the broadcasts the push
 * libraries deliver. Calls answer with callback lines, while received or clicked messages come
 * back as emitter events. A helper sends message broadcasts limited to the app's own package and
 * idles so the receivers have run before the assertions. The channel named in the app's metadata
 * decides which push service registerPush uses.
 */
package com.torverex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.android.tpush.XGPushManager;
import com.torverex.BridgeTest;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class PushManagerTest extends BridgeTest {
    /**
     * CUSTOM is the custom_content extra; MESSAGE is the payload JS should get, the title and
     * content extras with the custom object's __content__ merged in.
     */
    private static final String CUSTOM = "{\"__content__\":{\"reportId\":7}}";
    private static final String MESSAGE = "{\"title\":\"Report ready\",\"content\":\"Sales\",\"__content__\":{\"reportId\":7}}";

    @Before
    public void jsIsRunning() throws Exception {
        // Each test starts with no alias registered and checkNeedShowMessage already called, so a
        // click reaches JS at once unless a test destroys the host first.
        call("FCTPushManager", "unregisterPush", "[]");
        call("FCTPushManager", "checkNeedShowMessage", "[]");
    }

    private void xinge(Intent intent) {
        // The same title, content and custom extras go onto any action, and the zero idle lets the
        // receiver run before the method returns.
        bridge.activity.sendBroadcast(intent.setPackage(bridge.activity.getPackageName())
                .putExtra("title", "Report ready").putExtra("content", "Sales").putExtra("custom_content", CUSTOM));
        bridge.idle(0);
    }

    @Test
    public void registerAndUnregisterTwoUsers() throws Exception {
        for (String user : new String[]{"alice", "bob"}) {
            // The alias is stored in the PUSH_CONFIG preferences and unregister reports the alias
            // it removed, so the second round proves the stored name was replaced.
            call("FCTPushManager", "registerPush", "[\"" + user + "\"]");
            assertEquals("callback registerPush [{\"name\":\"" + user + "\",\"success\":true}]", last());
            assertEquals(user, bridge.activity.getSharedPreferences("PUSH_CONFIG", Context.MODE_PRIVATE).getString("alias", null));
            call("FCTPushManager", "unregisterPush", "[]");
            assertEquals("callback unregisterPush [{\"name\":\"" + user + "\",\"success\":true}]", last());
        }
    }

    @Test
    public void aReceivedMessageIsNotifiedAndItsClickGoesToJs() throws Exception {
        xinge(new Intent(XGPushManager.ACTION_PUSH_MESSAGE));
        assertEquals("event RCTNativeAppEventEmitter.emit [\"pushMessageReceived\"," + MESSAGE + "]", last());
        NotificationManager manager = (NotificationManager) bridge.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The received message is also posted as a notification with the same title.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Report ready", notification.extras.getString(Notification.EXTRA_TITLE));

        // The notification's pending intent is fired by hand; handling it emits pushMessageClicked
        // and starts the main activity by its action.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        bridge.activity.sendBroadcast(tap);
        bridge.idle(0);
        assertEquals("event RCTNativeAppEventEmitter.emit [\"pushMessageClicked\"," + MESSAGE + "]", last());
        assertEquals("com.torverex.main", shadowOf(bridge.activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void aClickWhileJsIsAwayWaitsForCheckNeedShowMessage() throws Exception {
        // With the host destroyed, a click is held instead of emitted.
        bridge.context.onHostDestroy();
        xinge(new Intent(XGPushManager.ACTION_FEEDBACK).putExtra("TPUSH.FEEDBACK", 4));
        assertFalse(last().contains("pushMessageClicked"));
        call("FCTPushManager", "checkNeedShowMessage", "[]");
        // The callback answers true because a click was held, and the held message is emitted
        // right after it, hence the second-to-last entry.
        assertEquals("callback checkNeedShowMessage [true]", bridge.output.get(bridge.output.size() - 2));
        assertEquals("event RCTNativeAppEventEmitter.emit [\"pushMessageClicked\"," + MESSAGE + "]", last());
    }

    @Test
    public void xiaomiAndMeizuMessagesReachJs() throws Exception {
        // A pass-through message has no custom content, so its payload holds only title and
        // content.
        bridge.activity.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(bridge.activity.getPackageName())
                .putExtra("message_type", "pass_through")
                .putExtra("key_message", new MiPushMessage("Report ready", "Sales", "", Collections.emptyMap())));
        bridge.idle(0);
        assertEquals("event RCTNativeAppEventEmitter.emit [\"pushMessageReceived\",{\"title\":\"Report ready\",\"content\":\"Sales\"}]", last());

        // A channel without a push service here, so Meizu's report answers the registration.
        shadowOf(bridge.activity.getPackageManager()).getInternalMutablePackageInfo(bridge.activity.getPackageName())
                .applicationInfo.metaData.putString("com.torverex.push.channel", "meizu");
        call("FCTPushManager", "registerPush", "[\"carol\"]");
        // This status broadcast answers the pending registerPush callback with success.
        Intent registered = new Intent("com.meizu.flyme.push.intent.MESSAGE").setPackage(bridge.activity.getPackageName())
                .putExtra("method", "register_status").putExtra("code", "200");
        bridge.activity.sendBroadcast(registered);
        bridge.idle(0);
        assertEquals("callback registerPush [{\"name\":\"carol\",\"success\":true}]", last());
        // After an unregister, a late report finds the answered callback gone.
        call("FCTPushManager", "unregisterPush", "[]");
        int count = bridge.output.size();
        bridge.activity.sendBroadcast(registered);
        bridge.idle(0);
        // The repeated report sends nothing once the callback has been answered and unregister has
        // run.
        assertEquals(List.of(), since(count));
    }

    @Test
    public void theBadgeIsClearedOnResume() throws Exception {
        // Pausing first makes the following onHostResume a real resume, after which the latest
        // broadcast must be the badge update.
        bridge.controller.pause();
        bridge.context.onHostResume(bridge.activity);
        List<Intent> broadcasts = shadowOf(bridge.activity.getApplication()).getBroadcastIntents();
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        // The default -1 keeps a missing extra from passing as a zero count.
        assertEquals(0, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void anUnsupportedChannelRegistersWithNoPushService() throws Exception {
        PackageInfo info = shadowOf(bridge.activity.getPackageManager()).getInternalMutablePackageInfo(bridge.activity.getPackageName());
        info.applicationInfo.metaData.putString("com.torverex.push.channel", "google");
        List<Intent> broadcasts = shadowOf(bridge.activity.getApplication()).getBroadcastIntents();
        // Output and broadcasts are counted before the call, so the checks show registerPush
        // neither calls back nor broadcasts for this channel.
        int count = bridge.output.size();
        int sent = broadcasts.size();
        call("FCTPushManager", "registerPush", "[\"dave\"]");
        assertTrue(since(count).isEmpty());
        assertEquals(sent, shadowOf(bridge.activity.getApplication()).getBroadcastIntents().size());
    }
}
