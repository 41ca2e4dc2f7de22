/*
 * Stand-in for the common module's reactor Subscription.
 */
package com.tds.common.reactor;

public interface Subscription {
    void unsubscribe();

    boolean isUnsubscribed();
}
