/*
 * Runs the app's React Native native side on Robolectric with no JavaScript engine: the
 * constructor builds and resumes the Activity, registers every native module and view manager of
 * the host's packages by name, and installs a proxy CatalystInstance whose queues all post to the
 * main looper. A calls file drives it through run, which passes each line to one action (call a
 * method, create a view, touch, type, broadcast, change lifecycle) and then drains the looper and
 * prints any started activities. view sets the current view and manager, which props, command,
 * tap, drag, png, type and loaded all act on, so it must come before them. Callbacks, promises and
 * JS module calls are proxies that print their arguments as JSON through print, so the printed
 * stream and output hold the same lines in the same order.
 */
package com.torverex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ExecutorToken;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.torverex.base.utils.ReactUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.torverex.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Does the JS bridge's part for the app on Robolectric: starts the app's Application and Activity,
 * creates the native modules and view managers of the packages that the app's ReactNativeHost
 * lists, on a ReactApplicationContext, and calls them as React Native does. What the code sends to
 * JS, and what callbacks and promises get, is printed and kept in {@link #output}.
 */
public class Bridge {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final ReactApplicationContext context;
    /**
     * Keyed by getName(); a later module with the same name replaces the earlier value but keeps
     * the first one's place in iteration order.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    /**
     * Every printed line in order, including the echoed "> " command lines.
     */
    public final List<String> output = new ArrayList<>();
    private final PrintStream out;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Advanced by two before each use, so the first view gets id 3 and the next 5.
     */
    private int nextTag = 1;
    /**
     * The view created by the last view call, or null before it; the touch, props, command, type,
     * loaded and png actions all act on it.
     */
    private View view;
    private ViewManager viewManager;
    /**
     * The last permission request already answered, so permissionResult can tell a new request
     * from the same one asked again.
     */
    private org.robolectric.shadows.ShadowActivity.PermissionsRequest answeredRequest;
    /**
     * Created on the first photos call and reused after that, so the provider is registered only
     * once.
     */
    private MediaStoreStandIn mediaStore;

    public Bridge(PrintStream out) throws Exception {
        this.out = out;
        // setup() takes MainActivity through create, start, resume and visible, so the Application
        // and its ReactNativeHost exist before the packages are read.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Display metrics and Fresco are set up before any package is asked for its modules or
        // view managers.
        DisplayMetricsHolder.initDisplayMetrics(activity);
        Fresco.initialize(activity);
        context = new ReactApplicationContext(activity.getApplication());
        // From here on the context reaches native modules, JS modules and queues through the proxy
        // built by catalystInstance.
        context.initializeWithInstance(catalystInstance());

        ReactNativeHost host = ((com.facebook.react.ReactApplication) activity.getApplication()).getReactNativeHost();
        // getPackages is protected on ReactNativeHost, so it is called by reflection.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (Object p : (List<?>) getPackages.invoke(host)) {
            ReactPackage reactPackage = (ReactPackage) p;
            if (reactPackage instanceof LazyReactPackage) {
                // Each lazy module comes from its own provider, so one that fails to construct is
                // printed and skipped while the others are still registered; modules of a plain
                // package are created together, and a failure there ends the constructor.
                for (ModuleSpec spec : ((LazyReactPackage) reactPackage).getNativeModules(context)) {
                    try {
                        addModule(spec.getProvider().get());
                    } catch (Throwable e) {
                        print("module " + spec.getType().getSimpleName() + " not created: " + e);
                    }
                }
            } else {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    addModule(module);
                }
            }
            // View managers are keyed by getName() the same way, and a duplicate name keeps the
            // last manager.
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
        // initialize runs only after every package has been read, so a module can look up any
        // other registered module through the context; a module that throws here stays registered.
        for (NativeModule module : modules.values()) {
            try {
                module.initialize();
            } catch (Throwable e) {
                print("module " + module.getName() + " not initialized: " + e);
            }
        }
        // Resumes the modules and then drains the looper once, so work they post during start-up
        // has run before the first command.
        resume();
        idle(0);
    }

    /**
     * As React Native resumes its context; a module that can't resume on this host (one that
     * needs the native UI manager) is left out and printed.
     */
    @SuppressWarnings("unchecked")
    private void resume() throws Exception {
        // The listener set is private in ReactContext and is read by reflection.
        java.lang.reflect.Field field = com.facebook.react.bridge.ReactContext.class.getDeclaredField("mLifecycleEventListeners");
        field.setAccessible(true);
        java.util.Set<LifecycleEventListener> listeners = (java.util.Set<LifecycleEventListener>) field.get(context);
        List<LifecycleEventListener> all = new ArrayList<>(listeners);
        // Clearing the set first makes context.onHostResume notify no one, so each listener can be
        // resumed below inside its own try.
        listeners.clear();
        context.onHostResume(activity);
        for (LifecycleEventListener listener : all) {
            try {
                listener.onHostResume();
                // Only listeners that resumed go back into the set, so later pause and resume
                // lines never reach one that failed.
                listeners.add(listener);
            } catch (Throwable e) {
                print("module " + (listener instanceof NativeModule ? ((NativeModule) listener).getName() : listener)
                        + " not resumed: " + e);
            }
        }
    }

    private void addModule(NativeModule module) {
        modules.put(module.getName(), module);
    }

    public void printRegistry() {
        for (String name : modules.keySet()) {
            print("module " + name);
        }
        for (String name : viewManagers.keySet()) {
            print("view manager " + name);
        }
    }

    /**
     * Each line goes both to output and to the stream passed to the constructor.
     */
    public void print(String line) {
        output.add(line);
        out.println(line);
    }

    /**
     * Runs the main looper, and waits ms milliseconds (in steps) for worker threads.
     */
    public void idle(long ms) {
        // With ms = 100 the loop runs about five rounds of 20 ms; with 0 the do-while still idles
        // the looper once.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (ms > 0) {
                // Robolectric's clock moves on for the looper's timers; the real sleep lets worker
                // threads run.
                SystemClock.sleep(20);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } while (System.currentTimeMillis() < end);
        // One last idle runs whatever the worker threads posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The lines of a calls file; README says what each does.
     */
    public void run(File calls) throws Exception {
        // Blank lines and lines starting with # are skipped; every other line is echoed with "> "
        // before it runs.
        for (String line : Files.readAllLines(calls.toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("> " + line);
            // The first word picks the action. The cases whose last argument is JSON split again
            // with a limit, so spaces inside the JSON stay in one part; for example, call Module
            // method [1, "a b"] gives four parts, the last being the whole array.
            String[] parts = line.split("\\s+");
            try {
                switch (parts[0]) {
                    case "call":
                        parts = line.split("\\s+", 4);
                        call(parts[1], parts[2], new JSONArray(parts.length > 3 ? parts[3] : "[]"));
                        break;
                    case "view":
                        parts = line.split("\\s+", 5);
                        view(parts[1], Integer.parseInt(parts[2]), Integer.parseInt(parts[3]),
                                new JSONObject(parts.length > 4 ? parts[4] : "{}"));
                        break;
                    case "props":
                        props(new JSONObject(line.split("\\s+", 2)[1]));
                        break;
                    case "command":
                        parts = line.split("\\s+", 3);
                        command(parts[1], new JSONArray(parts.length > 2 ? parts[2] : "[]"));
                        break;
                    case "tap":
                        tap(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
                        break;
                    case "drag":
                        drag(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]), Float.parseFloat(parts[4]));
                        break;
                    case "png":
                        png(new File(parts[1]));
                        break;
                    case "constants":
                        print("constants " + parts[1] + " " + toJson(((com.facebook.react.bridge.BaseJavaModule) modules.get(parts[1])).getConstants()));
                        break;
                    case "provider":
                        shadowOf(locationManager()).setProviderEnabled(parts[1], "on".equals(parts[2]));
                        break;
                    case "location":
                        android.location.Location location = new android.location.Location(parts[1]);
                        location.setLatitude(Double.parseDouble(parts[2]));
                        location.setLongitude(Double.parseDouble(parts[3]));
                        location.setTime(System.currentTimeMillis());
                        shadowOf(locationManager()).simulateLocation(location);
                        break;
                    case "app":
                        installShareApp(parts[1], parts[2]);
                        break;
                    case "broadcast":
                        parts = line.split("\\s+", 3);
                        broadcast(parts[1], new JSONObject(parts.length > 2 ? parts[2] : "{}"));
                        break;
                    case "wait":
                        idle(Long.parseLong(parts[1]));
                        break;
                    case "pause":
                        context.onHostPause();
                        break;
                    case "resume":
                        context.onHostResume(activity);
                        break;
                    case "result":
                        context.onActivityResult(activity, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), new Intent());
                        break;
                    case "permission":
                        permissionResult("granted".equals(parts[1]));
                        break;
                    case "type":
                        // Splits on the first single whitespace character only, so "type  hi"
                        // types " hi" with its leading space.
                        type(line.split("\\s", 2)[1]);
                        break;
                    case "photos":
                        photos(new File(parts[1]));
                        break;
                    case "loaded":
                        loaded(view);
                        break;
                    default:
                        print("unknown line");
                }
                // After each line the looper is drained and any activities it started are printed.
                idle(0);
                printStartedActivities();
            } catch (Throwable e) {
                print("error " + e + (e.getCause() != null ? " caused by " + e.getCause() : ""));
            }
        }
    }

    /**
     * An Android broadcast to the app, as a push service sends one; extras from JSON.
     */
    public void broadcast(String action, JSONObject extras) throws Exception {
        // setPackage limits delivery to the app's own receivers.
        Intent intent = new Intent(action).setPackage(activity.getPackageName());
        java.util.Iterator<String> keys = extras.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = extras.get(key);
            // A JSON object becomes a push message object; integers and booleans keep their types,
            // and anything else is sent as its text. For example, {"n": 3, "big": 3000000000}
            // sends n as an int and big as the String "3000000000", because org.json reads it as a
            // Long.
            if (value instanceof JSONObject) {
                intent.putExtra(key, xiaomiMessage(key, (JSONObject) value));
            } else if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else {
                intent.putExtra(key, value.toString());
            }
        }
        activity.sendBroadcast(intent);
        idle(0);
    }

    /**
     * A message of Xiaomi's push SDK, from JSON: under "key_command" a MiPushCommandMessage
     * (command, commandArguments, resultCode), else a MiPushMessage (title, content, description,
     * extra).
     */
    private static java.io.Serializable xiaomiMessage(String key, JSONObject json) throws Exception {
        // Absent fields become "" through optString and 0 through optLong, and a missing
        // commandArguments array gives an empty list.
        if ("key_command".equals(key)) {
            JSONArray arguments = json.optJSONArray("commandArguments");
            List<String> list = new ArrayList<>();
            for (int i = 0; arguments != null && i < arguments.length(); i++) {
                list.add(arguments.getString(i));
            }
            return new com.xiaomi.mipush.sdk.MiPushCommandMessage(json.optString("command"), list, json.optLong("resultCode"));
        }
        Map<String, String> extra = new LinkedHashMap<>();
        JSONObject extraJson = json.optJSONObject("extra");
        if (extraJson != null) {
            for (java.util.Iterator<String> keys = extraJson.keys(); keys.hasNext(); ) {
                String name = keys.next();
                // getString turns numbers in extra into their text, so every extra value is a
                // String.
                extra.put(name, extraJson.getString(name));
            }
        }
        return new com.xiaomi.mipush.sdk.MiPushMessage(json.optString("title"), json.optString("content"),
                json.optString("description"), extra);
    }

    /**
     * Answers the Activity's open permission request for all its permissions, as Android does: the
     * Activity pauses under the system's dialog, gets the result and resumes. Each request is
     * answered once.
     */
    public void permissionResult(boolean granted) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answering the same request twice prints the same message as having no request at all.
        if (request == null || request == answeredRequest) {
            print("no permission request");
            return;
        }
        // Every requested permission gets the same result; on grant the application also holds the
        // permissions, so later checks pass.
        answeredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Pausing before the result and resuming after it lets modules that listen to the
        // lifecycle see the same pause and resume that a permission dialog would cause.
        controller.pause();
        // The who string is the one Activity uses for its own permission requests, so the result
        // goes to onRequestPermissionsResult instead of onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, data);
        controller.resume();
        idle(0);
    }

    /**
     * Text typed on the soft keyboard: committed through the focused view's input connection.
     */
    public void type(String text) {
        // Needs a view from an earlier view line with a focused view inside that reports itself as
        // a text editor.
        View focused = view.findFocus();
        if (focused == null || !focused.onCheckIsTextEditor()) {
            throw new IllegalStateException("no text field has focus");
        }
        // Passing a new cursor position of 1 puts the cursor just after the committed text.
        focused.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /**
     * The device's photos: the media store lists the files of folder.
     */
    public void photos(File folder) {
        // The provider is registered under MediaStore.AUTHORITY, so the app's queries for device
        // photos reach it; later calls only scan again.
        if (mediaStore == null) {
            mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        }
        mediaStore.scan(folder);
    }

    /**
     * Each WebView in v finishes loading its page: its client hears it, as a WebView engine tells
     * it.
     */
    public void loaded(View v) {
        // Walks the tree depth first, and every WebView found is told about its current URL.
        if (v instanceof WebView) {
            shadowOf((WebView) v).getWebViewClient().onPageFinished((WebView) v, ((WebView) v).getUrl());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                loaded(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private android.location.LocationManager locationManager() {
        return (android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    /**
     * Installs a mail app whose activity sends images, as a share target.
     */
    public void installShareApp(String packageName, String activityName) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // The same ResolveInfo answers a mailto SENDTO query and an image SEND query, so the app
        // sees one package that can both mail and share images.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), info);
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
    }

    /**
     * Activities that the code started: the Activity's and the application's.
     */
    public void printStartedActivities() {
        // Pulls one intent at a time until both queues are empty, printing the extras bundle only
        // when there is one.
        for (Intent intent; (intent = nextStartedActivity()) != null; ) {
            print("started " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        }
    }

    /**
     * Takes from the Activity's queue first and falls back to the Application's, so intents
     * started through either context are both found.
     */
    private Intent nextStartedActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /**
     * Calls a module's @ReactMethod with the JSON arguments, as the bridge passes them; Callback,
     * Promise and ExecutorToken parameters are filled by the host.
     */
    public void call(String moduleName, String methodName, JSONArray args) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        // getMethods includes inherited public methods; the first one with the name and
        // @ReactMethod is used, even when there are overloads.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                int next = 0;
                // JSON arguments are used in order, but only for parameters the host does not
                // fill. For example, (String a, Callback cb, int b) with ["x", 2] gives a = "x"
                // and b = 2, and cb is a printing callback.
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Callback.class) {
                        values[i] = callback(methodName);
                    } else if (types[i] == Promise.class) {
                        values[i] = promise(methodName);
                    } else if (types[i] == ExecutorToken.class) {
                        // The private constructor is called with null HybridData, because no
                        // native side exists here.
                        java.lang.reflect.Constructor<ExecutorToken> token = ExecutorToken.class.getDeclaredConstructor(com.facebook.jni.HybridData.class);
                        token.setAccessible(true);
                        values[i] = token.newInstance((Object) null);
                    } else {
                        // A parameter with no JSON argument left is passed JSON null, so toJava
                        // gives null, 0 or false.
                        values[i] = toJava(next < args.length() ? args.get(next++) : JSONObject.NULL, types[i]);
                    }
                }
                // Exceptions from the method arrive wrapped in InvocationTargetException; run
                // prints them with their cause.
                method.invoke(module, values);
                return;
            }
        }
        throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
    }

    /**
     * Creates a view through its manager, applies each prop through its @ReactProp setter, puts it
     * in the Activity at width x height and lays it out.
     */
    public View view(String name, int width, int height, JSONObject props) throws Exception {
        // The manager and view chosen here become the ones that props, command, touches and png
        // use, until the next view line.
        viewManager = viewManagers.get(name);
        if (viewManager == null) {
            throw new IllegalArgumentException("no view manager " + name);
        }
        view = viewManager.createView(new ThemedReactContext(context, activity), new JSResponderHandler());
        view.setId(nextTag += 2);
        props(props);
        FrameLayout root = new FrameLayout(activity);
        // A new root FrameLayout replaces the Activity's content each time, so only the latest
        // view is on screen.
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        layout();
        return view;
    }

    public void props(JSONObject props) throws Exception {
        viewManager.updateProperties(view, new ReactStylesDiffMap(ReactUtils.convertJsonToMap(props)));
        layout();
    }

    private void layout() {
        // Two passes of measure, layout and idle let work posted during the first pass, such as a
        // requestLayout, be measured again; both sizes are EXACTLY the layout params given to
        // view.
        for (int i = 0; i < 2; i++) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                view.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, lp.width, lp.height);
            }
            idle(0);
        }
    }

    @SuppressWarnings("unchecked")
    public void command(String name, JSONArray args) throws Exception {
        // The manager's commands map links command names to the integer ids that receiveCommand
        // expects; an unknown name throws.
        Integer id = ((Map<String, Integer>) viewManager.getCommandsMap()).get(name);
        if (id == null) {
            throw new IllegalArgumentException("no command " + name);
        }
        viewManager.receiveCommand(view, id, ReactUtils.convertJsonToArray(args));
        layout();
    }

    public void tap(float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down and up happen at one point, 50 ms apart in event time.
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Advances the looper clock by 500 ms so delayed work from the touch, such as pressed
        // state and click handlers, runs before the next line.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /**
     * A finger drawn from one point to another in ten steps.
     */
    public void drag(float x1, float y1, float x2, float y2) {
        long time = SystemClock.uptimeMillis();
        // Twelve events are sent: DOWN at the start, MOVE at steps 1 to 10, and UP at step 11,
        // which is clamped to the end point. From x 0 to 100, step 3 is at x = 30, and both step
        // 10 and the UP are at x = 100.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times go up by 20 ms per step, so a drag takes 220 ms of event time.
            float step = Math.min(i, 10) / 10f;
            MotionEvent event = MotionEvent.obtain(time, time + i * 20, action, x1 + (x2 - x1) * step, y1 + (y2 - y1) * step, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(0);
    }

    public void png(File file) throws Exception {
        printTree(view, "");
        // The layout tree is printed before drawing; a view with zero width or height still gets a
        // 1 x 1 bitmap, because createBitmap rejects zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // Transitions such as Fresco's fade-in start on the first frame that draws them: one frame,
        // then the picture once they have run, as a device's screen shows it.
        view.draw(new Canvas(bitmap));
        SystemClock.sleep(1000);
        idle(0);
        // Clearing to transparent stops pixels of the first frame from showing through the second.
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        // A bare file name has no parent, and then no folder is created.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print("png " + file);
    }

    /**
     * Each view prints as, for example, FrameLayout id=3 [0,0,200,100] gone, with its text in
     * quotes if it is a TextView and children indented by two spaces.
     */
    private void printTree(View v, String indent) {
        print(indent + v.getClass().getSimpleName() + " id=" + v.getId()
                + " [" + v.getLeft() + "," + v.getTop() + "," + v.getRight() + "," + v.getBottom() + "]"
                + (v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " gone" : " invisible")
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTree(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Like React Native's CallbackImpl, a callback may be invoked once; a second invoke throws.
     */
    private Callback callback(final String name) {
        // Each call gets its own callback with its own invoked flag, and its first invoke prints
        // "callback <method> [args]".
        return new Callback() {
            private boolean invoked;

            @Override
            public void invoke(Object... args) {
                if (invoked) {
                    throw new RuntimeException("Illegal callback invocation from native module. This callback type only permits a single invocation from native code.");
                }
                invoked = true;
                print("callback " + name + " " + json(args));
            }
        };
    }

    /**
     * Unlike the callback, the promise prints every call made on it, so resolving twice shows
     * both.
     */
    private Promise promise(final String name) {
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class[]{Promise.class},
                (proxy, method, args) -> {
                    // toString answers "Promise"; other Object methods such as hashCode and equals
                    // are answered by the Bridge instance.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("toString") ? "Promise" : method.invoke(this, args);
                    }
                    print("promise " + name + " " + method.getName() + " " + json(args == null ? new Object[0] : args));
                    return null;
                });
    }

    /**
     * One proxy queue serves every React thread, so UI, native module and JS queue work all run on
     * the main looper, but only while something idles it.
     */
    private CatalystInstance catalystInstance() {
        // runOnQueue and callOnQueue post to the main looper; the FutureTask from callOnQueue
        // completes only once the looper runs it, so a get() made on the main thread before that
        // would wait forever.
        final MessageQueueThread queue = (MessageQueueThread) proxy(MessageQueueThread.class, (method, args) -> {
            switch (method.getName()) {
                case "runOnQueue":
                    main.post((Runnable) args[0]);
                    return null;
                case "callOnQueue":
                    FutureTask<?> task = new FutureTask<>((java.util.concurrent.Callable<?>) args[0]);
                    main.post(task);
                    return task;
                case "isOnThread":
                    // Reports being on the queue's thread whenever the caller is on the main
                    // looper's thread.
                    return Looper.myLooper() == Looper.getMainLooper();
                default:
                    return null;
            }
        });
        // Every getter that returns a MessageQueueThread gets the same queue.
        final ReactQueueConfiguration queues = (ReactQueueConfiguration) proxy(ReactQueueConfiguration.class,
                (method, args) -> method.getReturnType() == MessageQueueThread.class ? queue : null);
        // The methods listed look up modules or JS module proxies; every other method returns
        // false, 0L, 0 or null depending on its return type.
        return (CatalystInstance) proxy(CatalystInstance.class, (method, args) -> {
            switch (method.getName()) {
                case "getReactQueueConfiguration":
                    return queues;
                case "getJSModule":
                    // The class is taken from the last argument, so overloads that put an
                    // ExecutorToken first work too.
                    return jsModule((Class<?>) args[args.length - 1]);
                case "hasNativeModule":
                    return findModule((Class<?>) args[0]) != null;
                case "getNativeModule":
                    return findModule((Class<?>) args[0]);
                case "getNativeModules":
                    return modules.values();
                default:
                    return defaultValue(method.getReturnType());
            }
        });
    }

    /**
     * Returns the first registered module, in insertion order, that is an instance of type, so a
     * subclass also matches.
     */
    private NativeModule findModule(Class<?> type) {
        for (NativeModule module : modules.values()) {
            if (type.isInstance(module)) {
                return module;
            }
        }
        return null;
    }

    /**
     * A new proxy is made on each lookup; each call on it prints "event <Type>.<method> [args]",
     * for example an emit with an event name and a map.
     */
    private Object jsModule(final Class<?> type) {
        return proxy(type, (method, args) -> {
            print("event " + type.getSimpleName() + "." + method.getName() + " " + json(args == null ? new Object[0] : args));
            return null;
        });
    }

    /**
     * The part of an InvocationHandler that proxy passes on, with the proxy itself dropped.
     */
    private interface Handler2 {
        Object handle(Method method, Object[] args) throws Throwable;
    }

    /**
     * Object methods are answered here, so handlers only see the interface's methods: hashCode is
     * the identity hash, equals is reference equality, and anything else, such as toString,
     * returns the simple name of type.
     */
    private static Object proxy(Class<?> type, final Handler2 handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        return type.getSimpleName();
                }
            }
            return handler.handle(method, args);
        });
    }

    /**
     * Covers the primitive return types boolean, long and int; any other type gets null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == long.class) {
            return 0L;
        } else if (type == int.class) {
            return 0;
        }
        return null;
    }

    /**
     * Arguments as JSON text: React Native's maps and arrays, strings, numbers.
     */
    public static String json(Object[] args) {
        // The arguments become one JSON array, each turned into JSON by toJson.
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(toJson(arg));
        }
        // org.json writes "/" as "\/", so a path a/b would print as a\/b without this replace.
        return array.toString().replace("\\/", "/");
    }

    /**
     * Converts recursively, and on any failure falls back to the value's text, so printing never
     * throws.
     */
    private static Object toJson(Object value) {
        try {
            // A WritableNativeMap is read through its Robolectric shadow's map, which is then
            // converted like any host map.
            if (value instanceof WritableNativeMap) {
                value = ((HostShadows.ShadowWritableNativeMap) Shadow.extract(value)).map;
            }
            if (value instanceof HostShadows.HostMap) {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, Object> entry : ((HostShadows.HostMap) value).values.entrySet()) {
                    object.put(entry.getKey(), toJson(entry.getValue()));
                }
                return object;
            } else if (value instanceof HostShadows.HostArray) {
                // Arrays are turned into JSON text with json and parsed back, so their elements
                // get the same conversion as top-level arguments.
                return new JSONArray(json(((HostShadows.HostArray) value).values.toArray()));
            } else if (value instanceof Object[]) {
                return new JSONArray(json((Object[]) value));
            } else if (value instanceof Throwable) {
                return value.toString();
            }
            // Any other Map becomes an object whose keys are the String.valueOf of the original
            // keys.
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
                return object;
            }
            // Java null becomes JSON null; strings, numbers, booleans and collections go through
            // JSONObject.wrap.
            return value == null ? JSONObject.NULL : JSONObject.wrap(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    /**
     * Converts one JSON value for a parameter of the given type. Numbers are narrowed the Java way
     * (2.7 gives 2 for int), and a String parameter takes the text of any value (5 gives "5").
     */
    public static Object toJava(Object json, Class<?> type) throws Exception {
        // JSON null and Java null are handled alike: boxed types, String, maps and arrays get
        // null, and primitives get 0 or false.
        boolean isNull = json == JSONObject.NULL || json == null;
        if (type == String.class) {
            return isNull ? null : json.toString();
        } else if (type == int.class || type == Integer.class) {
            return isNull ? (type == int.class ? 0 : null) : ((Number) json).intValue();
        } else if (type == double.class || type == Double.class) {
            return isNull ? (type == double.class ? 0d : null) : ((Number) json).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return isNull ? (type == float.class ? 0f : null) : ((Number) json).floatValue();
        } else if (type == long.class || type == Long.class) {
            return isNull ? (type == long.class ? 0L : null) : ((Number) json).longValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return isNull ? (type == boolean.class ? false : null) : (Boolean) json;
        } else if (ReadableMap.class.isAssignableFrom(type)) {
            // A value of the wrong JSON kind, such as a string for a map, fails with
            // ClassCastException.
            return isNull ? null : ReactUtils.convertJsonToMap((JSONObject) json);
        } else if (ReadableArray.class.isAssignableFrom(type)) {
            return isNull ? null : ReactUtils.convertJsonToArray((JSONArray) json);
        }
        // Callback, Promise and ExecutorToken never get here, because call fills them itself.
        throw new IllegalArgumentException("no argument of type " + type.getSimpleName());
    }
}
