/*
 * Shows a full-screen, non-cancelable dialog over an activity as a splash screen and removes it
 * when hide is called or after SPLASH_TIME_OUT milliseconds. requestShow first calls
 * requestOrientation. It shows only if the activity is already in the target orientation
 * (landscape on a pad, portrait otherwise); otherwise it asks for that orientation and shows
 * nothing in this call. The static hasShown flag, set by show, makes later requestShow calls do
 * nothing, and the static splashDialog links show to hide. The splash image comes from a launchImg
 * file if present, else from the URI saved by registerImage in shared preferences.
 */
package com.torverex.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.torverex.base.utils.DeviceUtils;
import com.torverex.base.utils.StringUtils;

import java.io.File;

public class SplashScreen {
    /**
     * The dialog from the latest show; hide dismisses this one, so a second show replaces the
     * reference.
     */
    private static Dialog splashDialog;
    private static final String STORAGE_CONFIG_NAME = "splash_image";
    /**
     * Set by show and not reset in this class, so requestOrientation returns false after the first
     * show.
     */
    private static boolean hasShown = false;

    /**
     * Returns true only before the first show and only when the current orientation already
     * matches the target. In that case it locks it; in the other case it requests the target
     * orientation.
     */
    public static boolean requestOrientation(Activity activity) {
        if (!hasShown) {
            int targetOrientation = Configuration.ORIENTATION_PORTRAIT;
            int systemOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if (DeviceUtils.isPad(activity)) {
                targetOrientation = Configuration.ORIENTATION_LANDSCAPE;
                systemOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }

            if (activity.getResources().getConfiguration().orientation == targetOrientation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // SCREEN_ORIENTATION_LOCKED exists from API 18, so older devices return true
                    // without locking.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }
                return true;
            } else {
                activity.setRequestedOrientation(systemOrientation);
                return false;
            }
        } else {
            return false;
        }
    }

    public static void requestShow(final Activity activity) {
        if (requestOrientation(activity)) {
            show(activity);
        }
    }

    /**
     * Shows the splash screen over top of the app.
     */
    public static void show(final Activity activity) {
        if (activity != null) {
            hasShown = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        splashDialog = new Dialog(activity, R.style.SplashScreen_Fullscreen);
                        // Forwards every key event to the activity so its key handling still works
                        // while the dialog covers it; returning false also leaves the dialog's own
                        // handling in place, which with setCancelable(false) does not close it on
                        // back.
                        splashDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    activity.onKeyDown(keyCode, event);
                                } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                                    activity.onKeyMultiple(keyCode, event.getRepeatCount(), event);
                                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                                    activity.onKeyUp(keyCode, event);
                                }
                                return false;
                            }
                        });
                        splashDialog.setCancelable(false);
                        if (!splashDialog.isShowing()) {
                            View splashView = LayoutInflater.from(activity).inflate(R.layout.layout, null);
                            // Uses the image at launchImg in the app's external files dir when it
                            // exists, else the image that registerImage stored. Otherwise the
                            // layout's own image stays.
                            String path = activity.getExternalFilesDir(null) + "/launchImg";
                            String imgAbPath = "file://" + path;
                            File file = new File(path);
                            if (file.exists()) {
                                Uri imgUri = Uri.parse(imgAbPath);
                                if (imgUri != null) {
                                    ImageView imageView = (ImageView) splashView.findViewById(R.id.splash_image);
                                    imageView.setImageURI(imgUri);
                                }
                            } else {
                                String registered = activity.getSharedPreferences(STORAGE_CONFIG_NAME, Context.MODE_PRIVATE).getString("uri", null);
                                if (!StringUtils.isEmpty(registered)) {
                                    ((ImageView) splashView.findViewById(R.id.splash_image)).setImageURI(Uri.parse(registered));
                                }
                            }
                            splashDialog.setContentView(splashView);
                            splashDialog.show();
                        }
                    }
                }
            });
            // Interval equals the duration, so the timer serves only to call onFinish after 5000
            // ms and hide the dialog even if JS never calls hide.
            CountDownTimer countDownTimer = new CountDownTimer(SPLASH_TIME_OUT, SPLASH_TIME_OUT) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    hide(activity);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Removes the Dialog that displays the splash screen
     */
    public static void hide(Activity activity) {
        // The dismissal runs on the UI thread and only if a dialog is showing, so a call from JS
        // and one from the timer do not clash.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (splashDialog != null && splashDialog.isShowing()) {
                        splashDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Saves the URI under "uri" in the private "splash_image" preferences; apply writes in the
     * background, and show reads it the next time no launchImg file exists. A null context or
     * empty URI is ignored.
     */
    public static void registerImage(Context context, String imgUrl) {
        if (context != null && !StringUtils.isEmpty(imgUrl)) {
            SharedPreferences storage = context.getSharedPreferences(STORAGE_CONFIG_NAME, Context.MODE_PRIVATE);
            if (storage != null) {
                SharedPreferences.Editor editor = storage.edit();
                if (editor != null) {
                    editor.putString("uri", imgUrl);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Milliseconds before show's timer hides the splash.
     */
    private static final int SPLASH_TIME_OUT = 5000;
}
