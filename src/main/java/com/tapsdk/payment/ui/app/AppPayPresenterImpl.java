/*
 * Runs the channel-list and order-creation requests on the io scheduler and delivers each result
 * on the Android main thread to the attached view. onAttach must come before requests for results
 * to reach anything, and onDetach clears the view and unsubscribes every stored subscription.
 * Every callback checks the view for null, so a result arriving after detach is dropped.
 */
package com.tapsdk.payment.ui.app;

import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.ChannelData;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tapsdk.payment.exceptions.TapPaymentException;
import com.tapsdk.payment.model.ChannelModel;
import com.tapsdk.payment.model.OrderModel;
import com.tds.common.entities.TapConfig;
import com.tds.common.net.exception.ServerException;
import com.tds.common.reactor.Subscription;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AppPayPresenterImpl implements IAppPayContract.IAppPayPresenter {

    /**
     * Created on the first request and cleared by cancelAllSubscription, so it only holds
     * subscriptions made since the last detach.
     */
    private List<Subscription> subscriptionList;
    private IAppPayContract.IAppPayView mView;

    public void onAttach(IAppPayContract.IAppPayView view) {
        mView = view;
    }

    public void onDetach() {
        mView = null;
        cancelAllSubscription();
    }

    @Override
    public void getChannelData(BillingFlowParams billingFlowParams) {
        // A null ChannelData is shown as a network error. An error is shown as a network error
        // unless it is a ServerException, which gets the generic retry message.
        Subscription s = ChannelModel.getPayChannels(billingFlowParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ChannelData>() {
                    @Override
                    public void call(ChannelData channelData) {
                        if (mView != null) {
                            if (channelData != null) {
                                mView.convertChannelView(channelData);
                            } else {
                                mView.showErrorAndRetry(true);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mView != null) {
                            mView.showErrorAndRetry(!(throwable instanceof ServerException));
                        }
                    }
                });
        addSubscription(s);
    }

    @Override
    public void createCNOrder(TapConfig tapConfig, BillingFlowParams billingFlowParams, String channel) {
        if (mView != null) {
            // Passing null shows the spinner toast until the result arrives. Success hides it and
            // starts the channel payment; failure swaps it for the text from TapPaymentException.
            mView.showToastLoading(null);
        }
        Subscription s = OrderModel.createCNOrder(tapConfig, billingFlowParams, channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CreateOrderResult>() {
                    @Override
                    public void call(CreateOrderResult createOrderResult) {
                        if (mView != null) {
                            mView.hideToastLoading();
                            mView.startChannelPay(createOrderResult);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mView != null) {
                            mView.hideToastLoading();
                            mView.showToastLoading(new TapPaymentException(throwable).message);
                        }
                    }
                });
        addSubscription(s);
    }

    /**
     * A null subscription is skipped.
     */
    private void addSubscription(Subscription subscription) {
        if (subscription != null) {
            if (this.subscriptionList == null) {
                this.subscriptionList = new ArrayList<>();
            }
            this.subscriptionList.add(subscription);
        }
    }

    private void cancelAllSubscription() {
        // Unsubscribes only those still live and then clears the list, so the presenter can take
        // new requests after a later attach.
        if (this.subscriptionList != null) {
            for (Subscription subscription : this.subscriptionList) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            this.subscriptionList.clear();
        }
    }

}
