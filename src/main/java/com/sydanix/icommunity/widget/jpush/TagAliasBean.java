package com.sydanix.icommunity.widget.jpush;

import java.util.Set;

/**
 * One tag or alias request to the push service: what to do (TagAliasOperatorHelper.ACTION_*), with which tags.
 */
public class TagAliasBean {
    private int action;
    private Set<String> tags;
    private boolean isAliasAction;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public void setAliasAction(boolean aliasAction) {
        isAliasAction = aliasAction;
    }

    @Override
    public String toString() {
        return "TagAliasBean{action=" + action + ", tags=" + tags + ", isAliasAction=" + isAliasAction + '}';
    }
}
