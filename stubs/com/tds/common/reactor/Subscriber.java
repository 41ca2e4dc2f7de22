/*
 * Stand-in for the common module's reactor Subscriber: hands each signal on to an RxJava 1 subscriber.
 */
package com.tds.common.reactor;

public class Subscriber<T> {
    private final rx.Subscriber<? super T> actual;

    Subscriber(rx.Subscriber<? super T> actual) {
        this.actual = actual;
    }

    public void onNext(T value) {
        actual.onNext(value);
    }

    public void onError(Throwable throwable) {
        actual.onError(throwable);
    }

    public void onCompleted() {
        actual.onCompleted();
    }
}
