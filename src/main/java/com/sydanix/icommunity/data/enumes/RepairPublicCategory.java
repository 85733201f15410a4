/*
 * Public repair kinds with display labels. toString returns the label and value() the ordinal, so
 * CATEGORY_1 is 0 and OTHERS is 3; reordering renumbers them.
 */
package com.sydanix.icommunity.data.enumes;

/**
 * 报修类型
 */
@SuppressWarnings("unused")
public enum RepairPublicCategory {
    CATEGORY_1("楼道照明"),
    CATEGORY_2("公共门窗"),
    CATEGORY_3("景观、水景"),
    OTHERS("其它");
    private String text;
    RepairPublicCategory(String _text){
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
