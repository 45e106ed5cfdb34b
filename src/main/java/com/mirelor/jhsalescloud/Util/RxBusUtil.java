/*
 * One shared bus: post sends any object to current subscribers, and toFlowable keeps one class;
 * earlier events are not replayed.
 */
package com.mirelor.jhsalescloud.Util;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * App-wide event bus. Events reach subscribers on the posting thread.
 */
public class RxBusUtil {

    private static final RxBusUtil INSTANCE = new RxBusUtil();

    /**
     * Serialized so posts from several threads are delivered one at a time.
     */
    private final FlowableProcessor<Object> bus = PublishProcessor.create().toSerialized();

    public static RxBusUtil get() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Flowable<T> toFlowable(Class<T> type) {
        return bus.ofType(type);
    }
}
