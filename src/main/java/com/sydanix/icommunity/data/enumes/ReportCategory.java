/*
 * Report kinds with display labels. toString returns the label and value() the ordinal, so
 * QUESTIONABLE_PERSON is 0 and OTHERS is 3; reordering renumbers them.
 */
package com.sydanix.icommunity.data.enumes;

/**
 * 举报类型
 */
@SuppressWarnings("unused")
public enum ReportCategory {
    QUESTIONABLE_PERSON("可疑人员"),
    QUESTIONABLE_THING("可疑事件"),
    FIRE_HAZARD("火灾隐患"),
    OTHERS("其它");
    private String text;
    ReportCategory(String _text){
        text = _text;
    }
    public int value(){
        return ordinal();
    }
    public String text(){
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
