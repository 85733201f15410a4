/*
 * Holds a tag operation's answer; tags are null after cleanTags.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's JPushMessage: the answer to a tag operation.
 */
public class JPushMessage {

    private final int sequence;
    private final int errorCode;
    private final Set<String> tags;

    public JPushMessage(int sequence, int errorCode, Set<String> tags) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.tags = tags;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Set<String> getTags() {
        return tags;
    }
}
