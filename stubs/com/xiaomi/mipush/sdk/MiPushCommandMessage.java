/*
 * Stand-in for Xiaomi's push SDK (com.xiaomi.mipush.sdk), which no registry here serves (README, stubs/).
 * No push server is rebuilt: messages and command results reach the app's PushMessageReceiver as
 * Android broadcasts, which a run or test sends on this machine.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a command ("register", "set-alias", ...); result code 0 is success.
 */
public class MiPushCommandMessage implements Serializable {
    private String command;
    private ArrayList<String> commandArguments;
    private long resultCode;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = commandArguments == null ? null : new ArrayList<>(commandArguments);
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
