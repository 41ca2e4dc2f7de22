/*
 * Stand-in for the common module's reactor Action1: an RxJava 1 Action1.
 */
package com.tds.common.reactor.functions;

public interface Action1<T> extends rx.functions.Action1<T> {
}
