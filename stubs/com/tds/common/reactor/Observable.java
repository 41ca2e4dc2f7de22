/*
 * Stand-in for the common module's reactor Observable: a thin wrapper handing on to RxJava 1.3.8.
 * Work starts at subscribe, and a throw inside reaches onError.
 */
package com.tds.common.reactor;

import com.tds.common.reactor.functions.Action1;
import com.tds.common.reactor.functions.Func1;

import rx.Scheduler;

public class Observable<T> {

    public interface OnSubscribe<T> {
        void call(Subscriber<? super T> subscriber);
    }

    private final rx.Observable<T> source;

    private Observable(rx.Observable<T> source) {
        this.source = source;
    }

    public static <T> Observable<T> create(final OnSubscribe<T> onSubscribe) {
        return new Observable<T>(rx.Observable.unsafeCreate(new rx.Observable.OnSubscribe<T>() {
            @Override
            public void call(rx.Subscriber<? super T> actual) {
                onSubscribe.call(new Subscriber<T>(actual));
            }
        }));
    }

    public static <T> Observable<T> error(Throwable throwable) {
        return new Observable<T>(rx.Observable.<T>error(throwable));
    }

    public <R> Observable<R> map(Func1<? super T, ? extends R> func) {
        return new Observable<R>(source.map(func));
    }

    public Observable<T> subscribeOn(Scheduler scheduler) {
        return new Observable<T>(source.subscribeOn(scheduler));
    }

    public Observable<T> observeOn(Scheduler scheduler) {
        return new Observable<T>(source.observeOn(scheduler));
    }

    public Subscription subscribe(Action1<? super T> onNext, Action1<Throwable> onError) {
        final rx.Subscription subscription = source.subscribe(onNext, onError);
        return new Subscription() {
            @Override
            public void unsubscribe() {
                subscription.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return subscription.isUnsubscribed();
            }
        };
    }
}
