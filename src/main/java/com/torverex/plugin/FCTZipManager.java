/*
 * Each unzip call gets a new thread of its own, so calls can run side by side and their events on
 * the one device event emitter can interleave. zipWillStart goes out before any file work.
 * zipDidEnd is sent from a finally block, after the promise has been resolved or rejected with
 * E_UNZIP.
 */
package com.torverex.plugin;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips a zip file into a folder on a worker thread. Start, progress (0 to 100, by entries) and
 * end go to JS as the events zipWillStart, zipProgress and zipDidEnd; the folder, or the error,
 * goes to the caller's promise.
 */
public class FCTZipManager extends ReactContextBaseJavaModule implements ZipListener {

    public FCTZipManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "FCTZipManager";
    }

    @ReactMethod
    public void unzip(final String zipPath, final String destination, final Promise promise) {
        // The bridge call returns at once; the extraction and its events all run on the new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                zipWillStart();
                try {
                    unzip(new File(zipPath), new File(destination));
                    promise.resolve(destination);
                } catch (IOException e) {
                    promise.reject("E_UNZIP", e.getMessage(), e);
                } finally {
                    zipDidEnd();
                }
            }
        }).start();
    }

    private void unzip(File zip, File destination) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            // The trailing separator stops a sibling folder such as out2 from passing for out. An
            // entry whose canonical path falls outside root stops the whole unzip, and files
            // already written stay in place.
            String root = destination.getCanonicalPath() + File.separator;
            // size counts directory entries too. An empty zip never enters the loop, so a total of
            // 0 is never used as a divisor.
            int total = zipFile.size();
            int done = 0;
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(destination, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are created here as well, because a file entry may come
                    // without its directory entry, or before it.
                    file.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
                // The progress is an integer percent, sent after each entry: 3 entries give 33, 66
                // and 100.
                zipProgress(++done * 100 / total);
            }
        }
    }

    @Override
    public void zipWillStart() {
        emit("zipWillStart", Arguments.createMap());
    }

    @Override
    public void zipProgress(int progress) {
        WritableMap params = Arguments.createMap();
        params.putInt("progress", progress);
        emit("zipProgress", params);
    }

    @Override
    public void zipDidEnd() {
        emit("zipDidEnd", Arguments.createMap());
    }

    private void emit(String eventName, WritableMap params) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
