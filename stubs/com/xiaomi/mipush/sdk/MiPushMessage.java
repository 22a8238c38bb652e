/*
 * Stand-in for Xiaomi's push SDK (com.xiaomi.mipush.sdk), which no registry here serves (README, stubs/).
 * No push server is rebuilt: messages and command results reach the app's PushMessageReceiver as
 * Android broadcasts, which a run or test sends on this machine.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private String title;
    private String content;
    private String description;
    private HashMap<String, String> extra;

    public MiPushMessage(String title, String content, String description, Map<String, String> extra) {
        this.title = title;
        this.content = content;
        this.description = description;
        this.extra = extra == null ? null : new HashMap<>(extra);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
