package com.torverex.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message: its title and text, and the app's own payload under "__content__". Receivers
 * parse it from the push service's JSON and put it in the notification's intent.
 */
public class IFMessageItem implements Parcelable {
    private String title;
    private String content;
    private String customContent;

    public IFMessageItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @JSONField(name = IFPushManager.MESSAGE_PREFIX)
    public String getCustomContent() {
        return customContent;
    }

    @JSONField(name = IFPushManager.MESSAGE_PREFIX)
    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }

    /**
     * The message as JS gets it; a payload that is a JSON object goes as an object.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("title", title);
        object.put("content", content);
        if (customContent != null) {
            try {
                object.put(IFPushManager.MESSAGE_PREFIX, new JSONObject(customContent));
            } catch (JSONException e) {
                object.put(IFPushManager.MESSAGE_PREFIX, customContent);
            }
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(customContent);
    }

    public static final Creator<IFMessageItem> CREATOR = new Creator<IFMessageItem>() {
        @Override
        public IFMessageItem createFromParcel(Parcel source) {
            IFMessageItem item = new IFMessageItem();
            item.title = source.readString();
            item.content = source.readString();
            item.customContent = source.readString();
            return item;
        }

        @Override
        public IFMessageItem[] newArray(int size) {
            return new IFMessageItem[size];
        }
    };
}
