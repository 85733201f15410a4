/*
 * Private repair kinds with display labels. toString returns the label and value() the ordinal, so
 * CATEGORY_1 is 0 and OTHERS is 3; reordering renumbers them.
 */
package com.sydanix.icommunity.data.enumes;

/**
 * 报修类型
 */
@SuppressWarnings("unused")
public enum RepairPrivateCategory {
    CATEGORY_1("门窗"),
    CATEGORY_2("灯具"),
    CATEGORY_3("可视对讲"),
    OTHERS("其它");
    private String text;
    RepairPrivateCategory(String _text){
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
