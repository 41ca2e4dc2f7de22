/*
 * Stand-in for the common module's reactor Func1: an RxJava 1 Func1.
 */
package com.tds.common.reactor.functions;

public interface Func1<T, R> extends rx.functions.Func1<T, R> {
}
