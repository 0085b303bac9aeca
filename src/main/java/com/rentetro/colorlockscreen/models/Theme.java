/*
 * Gson model for one theme record, with five string fields, each mapped by @SerializedName to a
 * JSON key of the same name and marked for serialization. Plain getters and setters read and write
 * them, and toString joins them with slashes.
 */
package com.rentetro.colorlockscreen.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Theme {

    @SerializedName("tId")
    @Expose
    private String tId;
    @SerializedName("tName")
    @Expose
    private String tName;
    @SerializedName("tSize")
    @Expose
    private String tSize;
    @SerializedName("tTag")
    @Expose
    private String tTag;

    @SerializedName("tType")
    @Expose
    private String tType;

    public String getTId() {
        return tId;
    }

    public void setTId(String tId) {
        this.tId = tId;
    }

    public String getTName() {
        return tName;
    }

    public void setTName(String tName) {
        this.tName = tName;
    }

    public String getTSize() {
        return tSize;
    }

    public void setTSize(String tSize) {
        this.tSize = tSize;
    }

    public String getTType() {
        return tType;
    }

    public void setTType(String tType) {
        this.tType = tType;
    }

    public String getTTag() {
        return tTag;
    }

    public void setTTag(String tTag) {
        this.tTag = tTag;
    }

    @Override
    public String toString(){
        // Fields are joined in the order id, name, size, type, tag, which differs from the
        // declaration order; a null field prints as "null".
        return tId + "/" + tName + "/" + tSize + "/" + tType + "/" + tTag;
    }
}
