/*
 * Handles a notification click broadcast by bringing the app's main screen forward and passing the
 * attached message item to IFMessageManager as a click.
 */
package com.torverex.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torverex.base.IFLogger;
import com.torverex.push.IFMessageItem;
import com.torverex.push.IFMessageManager;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            Intent launchIntent = new Intent();
            launchIntent.setAction("com.torverex.main");
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity. SINGLE_TOP reuses the screen if it is already on top.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.getApplicationContext().startActivity(launchIntent);
            IFMessageItem messageItem = intent.getParcelableExtra("message");
            IFMessageManager.onMessageClicked(context, messageItem);
        }
        IFLogger.e(intent.getStringExtra("title"));
    }
}
