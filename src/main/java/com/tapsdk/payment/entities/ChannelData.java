/*
 * Parses the channels array of a JSON object into a list of ChannelBean entries, one for each
 * array slot.
 */
package com.tapsdk.payment.entities;

import com.tds.common.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class ChannelData {

    @Keep
    public static class ChannelBean {
        public String text;
        public String type;
        public String tag;
        public boolean folded;
    }

    public List<ChannelBean> channel;

    public ChannelData(JSONObject jsonObject) {

        // If the channels key is missing or is not an array, channel is left as an empty list
        // rather than null.
        JSONArray channelsArray = jsonObject.optJSONArray("channels");
        channel = new ArrayList<>();

        if (channelsArray == null) {
            return;
        }

        for (int i = 0; i < channelsArray.length(); ++i) {
            JSONObject channelData = channelsArray.optJSONObject(i);

            ChannelBean channelBean = new ChannelBean();
            // A slot that is not an object still adds a bean whose strings are null and whose
            // folded is false, so the list size always equals the array length.
            if (channelData != null) {
                channelBean.text = channelData.optString("text");
                // type is upper-cased, so wx_app_pay becomes WX_APP_PAY; folded is read from the
                // key folder.
                channelBean.type = channelData.optString("type").toUpperCase();
                channelBean.folded = channelData.optBoolean("folder");
                channelBean.tag = channelData.optString("tag");
            }

            channel.add(channelBean);
        }

    }
}
