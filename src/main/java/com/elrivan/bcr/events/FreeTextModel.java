/*
 * Plain holder for a free-text prompt: a label, the entered value, a default value and whether it
 * has been answered.
 */
package com.elrivan.bcr.events;

public class FreeTextModel {
    private String label;
    private String value;
    private String defaultValue;
    private Boolean isAnswerd;
    /**
     * Starts with empty strings and unanswered, so the getters return no null until a setter or
     * constructor stores one.
     */
    public FreeTextModel()
    {
        label = "";
        value = "";
        defaultValue = "";
        isAnswerd = false;
    }

    public FreeTextModel(String lbl,String val,Boolean status,String defString)
    {
        label = lbl;
        value = val;
        defaultValue = defString;
        isAnswerd = status;
    }

    /**
     * Leaves defaultValue null, unlike the no-argument constructor, which uses an empty string.
     */
    public FreeTextModel(String lbl,String val,Boolean status)
    {
        label = lbl;
        value = val;
        isAnswerd = status;
    }

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public Boolean getIsAnswerd() {
        return isAnswerd;
    }
    public void setIsAnswerd(Boolean isAnswerd) {
        this.isAnswerd = isAnswerd;
    }
    public String getDefaultValue() {
        return defaultValue;
    }
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

}
