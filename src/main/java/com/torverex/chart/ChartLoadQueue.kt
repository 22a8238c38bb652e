/*
 * Queues chart web views and has each one load its JSON in turn on the Android main thread. A
 * Flowable buffers incoming charts, and items only reach the consumer when the stored Subscription
 * is asked for one with request(1). After a chart loads, the next one is pulled either by an
 * external requestMore call or by a 500 ms timer, whichever comes first. Charts that were
 * garbage-collected or destroyed while waiting are skipped straight away.
 */
package com.torverex.chart

import io.reactivex.BackpressureStrategy
import io.reactivex.Emitter
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import org.reactivestreams.Subscription
import io.reactivex.Observable

object ChartLoadQueue {

    /**
     * Set by the create callback when init subscribes below, so put can push into the stream from
     * then on.
     */
    private var emitter: Emitter<WeakReference<FCTChartWebView>>? = null
    /**
     * Items flow only through request(1) on this; each request lets exactly one buffered chart
     * through.
     */
    private var subscription: Subscription? = null
    private var timer: Disposable? = null

    init {
        Flowable.create<WeakReference<FCTChartWebView>>({
            emitter = it
        }, BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<WeakReference<FCTChartWebView>> {
                    // The chart may have been collected or destroyed while it sat in the buffer;
                    // in that case the next one is requested at once instead of waiting.
                    val chart = it.get()
                    if (chart != null && !chart.isDestroyed) {
                        chart.loadJSON()
                        timer?.dispose()
                        // Charts load one at a time; the next one is requested after 500 ms at the latest.
                        timer = Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(Consumer {
                            requestMore()
                        })
                    } else {
                        requestMore()
                    }
                }, Consumer<Throwable> {

                }, Action {

                }, Consumer<Subscription> {
                    // Without this first request nothing is delivered, because the BUFFER strategy
                    // holds every item until demand arrives.
                    subscription = it
                    requestMore()
                })
    }

    /**
     * A weak reference means a chart waiting in the queue is not kept alive by it.
     */
    fun put(chart: FCTChartWebView) {
        emitter?.onNext(WeakReference<FCTChartWebView>(chart))
    }

    /**
     * Disposing the timer first means a chart that reports it is ready early moves the queue on,
     * and the pending timer does not also fire a request for it.
     */
    fun requestMore() {
        timer?.dispose()
        timer = null
        subscription?.request(1)
    }

}
