/*
 * Stand-in for Meizu's push SDK (com.meizu.cloud), which no registry here serves (README, stubs/).
 * No push server is rebuilt: results and notifications reach the app's MzPushMessageReceiver as
 * Android broadcasts, which a run or test sends on this machine.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
