/*
 * Robolectric shadows and Java-backed collections that let React Native's Java side run on the JVM
 * without its native code. Arguments.createMap and createArray hand out HostMap and HostArray.
 * These copy each put they override into a plain Java collection, so that number reads accept
 * either an int or a double. A WritableNativeMap's puts land in a HostMap held by its shadow,
 * while the soloader's init, the bridge's static setup and the root view's application start do
 * nothing. Fresco's native memory chunks become byte arrays kept in one static map shared by every
 * chunk, addressed by block number and offset.
 */
package com.torverex.host;

import android.content.Context;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.soloader.SoLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The JS bridge's part that this JVM can't run (its engine is native code for Android devices):
 * React Native's native maps become Java ones, and the root view starts no JS application.
 */
public class HostShadows {

    /**
     * A map in Java that reads numbers as React Native's native maps do: any number as int or
     * double.
     */
    public static class HostMap extends JavaOnlyMap {
        /**
         * Mirrors what the parent map holds; getInt and getDouble read from here while the other
         * getters read the parent's copy, so each overridden put writes to both to keep them in
         * step.
         */
        public final Map<String, Object> values = new LinkedHashMap<>();

        /**
         * Reads any stored Number: putDouble("w", 2.7) then getInt("w") gives 2, as intValue
         * truncates; a missing key or null value throws NullPointerException, a non-number
         * ClassCastException.
         */
        @Override
        public int getInt(String name) {
            return ((Number) values.get(name)).intValue();
        }

        /**
         * putInt("w", 3) reads back here as 3.0.
         */
        @Override
        public double getDouble(String name) {
            return ((Number) values.get(name)).doubleValue();
        }

        @Override
        public void putBoolean(String key, boolean value) {
            super.putBoolean(key, value);
            values.put(key, value);
        }

        @Override
        public void putDouble(String key, double value) {
            super.putDouble(key, value);
            values.put(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            super.putInt(key, value);
            values.put(key, value);
        }

        @Override
        public void putString(String key, String value) {
            super.putString(key, value);
            values.put(key, value);
        }

        @Override
        public void putNull(String key) {
            super.putNull(key);
            values.put(key, null);
        }

        @Override
        public void putMap(String key, WritableMap value) {
            super.putMap(key, value);
            values.put(key, value);
        }

        @Override
        public void putArray(String key, WritableArray value) {
            super.putArray(key, value);
            values.put(key, value);
        }
    }

    /**
     * The array counterpart of HostMap: values mirrors each overridden push in push order, so
     * getInt(i) and getDouble(i) accept an int or a double; an index past the end throws
     * IndexOutOfBoundsException.
     */
    public static class HostArray extends JavaOnlyArray {
        public final List<Object> values = new ArrayList<>();

        @Override
        public int getInt(int index) {
            return ((Number) values.get(index)).intValue();
        }

        @Override
        public double getDouble(int index) {
            return ((Number) values.get(index)).doubleValue();
        }

        @Override
        public void pushBoolean(boolean value) {
            super.pushBoolean(value);
            values.add(value);
        }

        @Override
        public void pushDouble(double value) {
            super.pushDouble(value);
            values.add(value);
        }

        @Override
        public void pushInt(int value) {
            super.pushInt(value);
            values.add(value);
        }

        @Override
        public void pushString(String value) {
            super.pushString(value);
            values.add(value);
        }

        @Override
        public void pushNull() {
            super.pushNull();
            values.add(null);
        }

        @Override
        public void pushMap(WritableMap value) {
            super.pushMap(value);
            values.add(value);
        }

        @Override
        public void pushArray(WritableArray value) {
            super.pushArray(value);
            values.add(value);
        }
    }

    /**
     * Replaces Arguments.createArray and createMap, so maps and arrays built through Arguments are
     * Java-backed here.
     */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableArray createArray() {
            return new HostArray();
        }

        @Implementation
        protected static WritableMap createMap() {
            return new HostMap();
        }
    }

    @Implements(ReactBridge.class)
    public static class ShadowReactBridge {
        /**
         * Empty, so the bridge's static setup loads nothing native.
         */
        @Implementation
        protected static void staticInit() {
        }
    }

    /**
     * Native libraries for Android devices only: none is loaded here.
     */
    @Implements(SoLoader.class)
    public static class ShadowSoLoader {
        /**
         * Does nothing for any flags, so callers of init carry on as if it succeeded.
         */
        @Implementation
        protected static void init(Context context, int flags) {
        }
    }

    /**
     * Fresco's image memory, native on Android devices, kept in Java arrays: an address is a
     * block's number in its high bits and an offset in its low bits.
     */
    @Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk")
    public static class ShadowNativeMemoryChunk {
        /**
         * Block number to its bytes, in a ConcurrentHashMap so allocations and frees on different
         * threads don't corrupt it.
         */
        private static final Map<Long, byte[]> BLOCKS = new java.util.concurrent.ConcurrentHashMap<>();
        /**
         * Next block number; starting at 1 keeps returned addresses non-zero.
         */
        private static final java.util.concurrent.atomic.AtomicLong NEXT = new java.util.concurrent.atomic.AtomicLong(1);

        /**
         * The high 32 bits pick the block; null for a freed or never allocated block, which makes
         * the copy and read methods throw NullPointerException.
         */
        private static byte[] block(long address) {
            return BLOCKS.get(address >>> 32);
        }

        @Implementation
        protected static long nativeAllocate(int size) {
            long number = NEXT.getAndIncrement();
            BLOCKS.put(number, new byte[size]);
            // The first call returns 1 << 32 = 4294967296; that address plus 10, 4294967306, reads
            // as block 1, byte 10.
            return number << 32;
        }

        /**
         * Drops the array; the offset bits are ignored.
         */
        @Implementation
        protected static void nativeFree(long address) {
            BLOCKS.remove(address >>> 32);
        }

        @Implementation
        protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
            // (int) from keeps the low 32 bits as the offset; arraycopy throws
            // IndexOutOfBoundsException past the block's size.
            System.arraycopy(block(from), (int) from, to, offset, count);
        }

        @Implementation
        protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
            System.arraycopy(from, offset, block(to), (int) to, count);
        }

        /**
         * Works between two blocks or within one, since System.arraycopy copies overlapping ranges
         * in one array as if through a temporary copy.
         */
        @Implementation
        protected static void nativeMemcpy(long to, long from, int count) {
            System.arraycopy(block(from), (int) from, block(to), (int) to, count);
        }

        @Implementation
        protected static byte nativeReadByte(long from) {
            return block(from)[(int) from];
        }
    }

    /**
     * Keeps what the code puts in a WritableNativeMap, whose own storage is native.
     */
    @Implements(WritableNativeMap.class)
    public static class ShadowWritableNativeMap {
        /**
         * Each shadowed WritableNativeMap gets its own HostMap; the field is public, so the values
         * can be read through the shadow.
         */
        public final HostMap map = new HostMap();

        /**
         * Each put forwards to the HostMap, so numbers read there follow its int-or-double rule.
         */
        @Implementation
        protected void putBoolean(String key, boolean value) {
            map.putBoolean(key, value);
        }

        @Implementation
        protected void putDouble(String key, double value) {
            map.putDouble(key, value);
        }

        @Implementation
        protected void putInt(String key, int value) {
            map.putInt(key, value);
        }

        @Implementation
        protected void putString(String key, String value) {
            map.putString(key, value);
        }

        @Implementation
        protected void putNull(String key) {
            map.putNull(key);
        }
    }

    /**
     * The app's root view asks the bridge to run the JS application; here the host stands in.
     */
    @Implements(ReactRootView.class)
    public static class ShadowReactRootView extends ShadowViewGroup {
        /**
         * Empty, so the view is otherwise handled by Robolectric's ViewGroup shadow but no JS
         * application starts in it.
         */
        @Implementation
        protected void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle launchOptions) {
        }
    }
}
