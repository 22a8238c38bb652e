/*
 * Serialises chart JSON loading so one chart loads at a time. orderLoadJsonInWebview wraps a
 * chart's load in a thread that posts to the main looper, queues that thread under its target tag,
 * and starts it only when nothing else is loading. The posted work either loads the JSON or, for a
 * released tag, calls loadComplete at once. For charts that do load, loadComplete is needed when
 * the load finishes, since it drops the loading entry and starts the oldest queued one. The queue,
 * the released tags and the current loading thread are static and shared by every chart.
 */
package com.torverex.chart;

import android.content.Context;
import android.os.Handler;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class IFChartWebViewManager {
    /**
     * 图表的加载队列
     * 本线程队列负责统一控制按顺序加载图表
     */
    private static ArrayList<Map.Entry<Integer,Thread>> loadThreads = new ArrayList<Map.Entry<Integer,Thread>>();
    /**
     * (表示图表不需要再加载)
     */
    private static ArrayList<Integer> hasReleaseSessionID = new ArrayList<>();//是否已经释放图表
    /**
     * The thread whose load is in progress; null lets the next enqueued load start at once.
     */
    private static Thread loadingThread = null;

    static void orderLoadJsonInWebview(FCTChartWebView chartWebView, Context context, int targetTag) {
        Thread loadChartThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread only posts to the main thread, and the released-tag check runs there,
                // so a release after queuing but before the post runs still skips the load.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A released chart still calls loadComplete so the queue moves past it.
                        if (hasReleaseSessionID.contains(targetTag)) {
                            loadComplete();
                        } else {
                            chartWebView.loadJSON();
                        }
                    }
                });
                Thread.currentThread().interrupt();
            }
        });

        //开启任务队列
        synchronized (IFChartWebViewManager.class) {
            //将自己的线程和sessionid添加进队列
            loadThreads.add(new AbstractMap.SimpleEntry<Integer, Thread>(targetTag, loadChartThread));
            //没有图表在加载时才启动本线程
            if (loadingThread == null) {
                // Started under the class lock, which loadComplete and releaseSession also take,
                // so two enqueued charts cannot both become the loading one.
                loadingThread = loadChartThread;
                loadChartThread.start();
            }
        }
    }

    /**
     * 从队列中删除当前正在加载的线程
     * 启动队列中的第一个图表加载线程
     */
    public synchronized static void loadComplete() {
        try {
            Iterator<Map.Entry<Integer, Thread>> sessionIterator = loadThreads.iterator();
            while (sessionIterator.hasNext()) {
                Map.Entry<Integer, Thread> sessionItem = sessionIterator.next();
                //只清理当前正在运行的线程
                if (sessionItem.getValue() == loadingThread) {
                    sessionIterator.remove();
                }
            }
            // Cleared even if no entry matched, for example after releaseSession already removed
            // it, so the queue can go on.
            loadingThread = null;
            if (!loadThreads.isEmpty()) {
                // Starts the oldest queued entry as the loading one. Its entry stays in the list
                // until its own loadComplete, as for a load started at once.
                loadingThread = loadThreads.get(0).getValue();
                loadingThread.start();//启动第一个线程
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 标记图表已释放，并中断、移除该图表的数据加载线程
     */
    public synchronized static void releaseSession(int tag) {
        // Recorded before the entries are removed, so a load already posted to the main thread
        // sees the tag and skips loading.
        hasReleaseSessionID.add(tag);//添加引用
        Iterator<Map.Entry<Integer, Thread>> it = loadThreads.iterator();
        while (it.hasNext()) {
            try {
                Map.Entry<Integer, Thread> sessionItem = it.next();
                // The Integer key unboxes against the int tag, so values are compared, not
                // references.
                if (sessionItem.getKey() == tag) {
                    Thread sessionThread = sessionItem.getValue();
                    //直接结束当前线程
                    sessionThread.interrupt();
                    if (sessionThread == loadingThread) {
                        // Clearing it lets the next enqueue start right away.
                        loadingThread = null;
                    }
                    it.remove();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                it.remove();
            }
        }
    }

    //清空线程并释放所有加载线程
    public static void releaseAll() {
        // Also forgets released tags, so a tag released earlier can load again if queued later.
        try {
            for (int i = 0; i < loadThreads.size(); i++) {
                loadThreads.get(i).getValue().interrupt();
            }
            loadThreads.clear();
            hasReleaseSessionID.clear();
            loadingThread = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
