/*
 * Renders one payment-channel row. The constructor inflates the row layout into this view itself.
 * updateViewFromChannelData fills in the name, an optional tag and an icon chosen by channel type,
 * and hides the row when the bean is folded. It also keeps the channel type so that getChannel can
 * report which channel the row stands for.
 */
package com.tapsdk.payment.ui.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.payment.R;
import com.tapsdk.payment.base.PayChannel;
import com.tapsdk.payment.entities.ChannelData;

public class AppPayChannelItemView extends FrameLayout {

    private String channel;

    public AppPayChannelItemView(Context context) {
        super(context);
        // With attachToRoot set to true, the inflated children sit directly under this
        // FrameLayout, which lets the later findViewById calls find them.
        LayoutInflater.from(context).inflate(R.layout.view_app_pay_channel, this, true);
    }

    public void updateViewFromChannelData(ChannelData.ChannelBean channelBean) {
        // A null bean leaves the row and the stored channel unchanged.
        if (channelBean != null) {
            this.channel = channelBean.type;
            ((TextView) findViewById(R.id.channelName)).setText(channelBean.text);
            TextView tagLabel = findViewById(R.id.channelTag);
            // TextUtils.isEmpty treats null and "" alike, so both hide the tag label.
            if (TextUtils.isEmpty(channelBean.tag)) {
                tagLabel.setVisibility(GONE);
            } else {
                tagLabel.setVisibility(VISIBLE);
                tagLabel.setText(channelBean.tag);
            }

            // Only three channel types set an icon. Any other type leaves the icon as it was,
            // which is the layout default or the icon from an earlier call.
            if (PayChannel.WECHAT_PAY.equals(channel)) {
                ((ImageView) findViewById(R.id.channelIcon)).setImageResource(R.drawable.tappayment_app_pay_channel_wechat);
            } else if (PayChannel.ALIPAY.equals(channel)) {
                ((ImageView) findViewById(R.id.channelIcon)).setImageResource(R.drawable.tappayment_app_pay_channel_alipay);
            } else if (PayChannel.WECHAT_NATIVE_PAY.equals(channel)) {
                ((ImageView) findViewById(R.id.channelIcon)).setImageResource(R.drawable.tappayment_app_pay_channel_wechat_qr);
            }
            // GONE makes a folded row take no space in its parent. A later call with folded false
            // shows it again.
            setVisibility(channelBean.folded ? GONE : VISIBLE);
        }
    }

    /**
     * Returns the type from the last non-null bean, or null if none has been applied.
     */
    public String getChannel() {
        return channel;
    }
}
