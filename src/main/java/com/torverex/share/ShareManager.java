/*
 * Builds and opens a share chooser for one local image and reports the outcome as a
 * ShareModuleConstants code. The chooser lists only email activities and the WECHART_PACKAGENAME
 * package. The singleton is created on first use and keeps the latest invoker in a static field,
 * so onActivityResult reports to whoever started the most recent share. Bad input is reported at
 * once and ends the flow. Only a chooser that actually opens leads to a later onActivityResult
 * call.
 */
package com.torverex.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.ReactMethod;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareManager {
    private static ShareManager instance = null;
    private static ShareResultInvoker resultInvoker = null;

    private ShareManager() {}

    public static ShareManager getInstance() {
        if(instance == null) {
            instance = new ShareManager();
        }

        return instance;
    }


    /**
     * 将图片分享到其他应用
     * @param activity  当前的Activity对象
     * @param fileURL   图片的路径
     * @param invoker   分享结果回调
     */
    @ReactMethod
    public void shareWithImageUri(final Activity activity, String fileURL, final ShareResultInvoker invoker) {
        // Stored before any check so that onActivityResult, which runs after the chooser closes,
        // can reach this caller.
        resultInvoker = invoker;

        if(activity == null) {
            invoker.invoke(ShareModuleConstants.ShareSystemErrorFail);
            return;
        }

        if(StringUtils.isEmpty(fileURL)) {
            invoker.invoke(ShareModuleConstants.ShareParameterErrorFail);
            return;
        }

        Uri uri = Uri.parse(fileURL);
        if(uri == null) {
            invoker.invoke(ShareModuleConstants.ShareParameterErrorFail);
            return;
        }

        File file = null;
        try {
            // If the URI's getPath returns null, the File constructor throws and file stays null,
            // which is then reported as ShareFileOpenFail. The file's existence is not checked.
            file = new File(uri.getPath());
        } catch (Exception e) {
            IFLogger.e(e.getMessage());
        }

        if(file == null){
            invoker.invoke(ShareModuleConstants.ShareFileOpenFail);
            return;
        }

        try {
            // Only email apps and the WECHART_PACKAGENAME package become targets. If none match,
            // remove(0) throws, and the catch reports a system error to the invoker.
            ArrayList<Intent> shareIntents = getShareIntents(activity, Uri.parse(fileURL).getPath());
            String appName = activity.getResources().getString(R.string.fr_share_choose_application);
            // The first matching intent becomes the chooser's main target, and the remaining ones
            // are shown beside it through EXTRA_INITIAL_INTENTS.
            Intent chooserIntent = Intent.createChooser(shareIntents.remove(0), appName);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    shareIntents.toArray(new Parcelable[] {}));
            // FCTShareManager.onActivityResult forwards a result here only when it carries request
            // code 1.
            activity.startActivityForResult(chooserIntent, 1);
        } catch (Exception e) {
            IFLogger.e(e.getMessage());
            invoker.invoke(ShareModuleConstants.ShareSystemErrorFail);
        }

    }

    @NonNull
    private static ArrayList<Intent> getShareIntents(Activity activity, String fileName) {
        // 需要显示的包信息
        ArrayList<Intent> targetShareIntents = new ArrayList<>();
        if (activity==null){
            return targetShareIntents;
        }
        PackageManager pm = activity.getPackageManager();

        //获取发邮件的activity
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        List<ResolveInfo> mailResInfo = pm.queryIntentActivities(emailIntent, 0);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(ShareModuleConstants.DEFAULT_SHARE_TYPE);

        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

        if (resInfo == null) return targetShareIntents;

        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // The match uses the activity class name only. An image sender therefore counts as
            // mail whenever any mailto handler in any package has the same class name.
            boolean isMail = isActivityValid(ri.activityInfo.name, mailResInfo);

            Intent intent = new Intent();
            if (isMail || StringUtils.equals(packageName, ShareModuleConstants.WECHART_PACKAGENAME)) {
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType(ShareModuleConstants.DEFAULT_SHARE_TYPE);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
                String appName = activity.getResources().getString(R.string.app_name);
                intent.putExtra(Intent.EXTRA_SUBJECT, appName); // 主题
                intent.putExtra(Intent.EXTRA_TEXT, appName); // 内容
                targetShareIntents.add(new LabeledIntent(intent, packageName,
                        ri.loadLabel(pm), ri.icon));
            }
        }
        return targetShareIntents;
    }

    /**
     * 判断activity是否在列表中
     * @param requiredActivity 要查找的activity名称
     * @param resolveInfos activity列表
     * @return 是否在列表中
     */
    private static boolean isActivityValid(String requiredActivity,  List<ResolveInfo> resolveInfos)
    {
        if (StringUtils.isEmpty(requiredActivity) ||
                resolveInfos == null) return false;

        for (ResolveInfo info : resolveInfos){
            if (StringUtils.equals(info.activityInfo.name, requiredActivity)){
                return true;
            }
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including RESULT_CANCELED, is reported as
        // ShareUserCancelFail. requestCode and data are not read.
        if (resultCode != Activity.RESULT_OK)
            resultInvoker.invoke( ShareModuleConstants.ShareUserCancelFail);
        else
            resultInvoker.invoke( ShareModuleConstants.ShareSuccess);
    }
}
