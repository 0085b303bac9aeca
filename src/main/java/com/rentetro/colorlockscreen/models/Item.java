/*
 * Holds one grid entry's data through getters and setters. Theme rows are filled field by field
 * after the no-argument constructor. Ad rows use the key-and-index constructor and leave every
 * other field null.
 */
package com.rentetro.colorlockscreen.models;

/**
 * One theme of the grid, or an ad row made with the ad key.
 */
public class Item {
    public enum Type {Live, Still}

    /**
     * ALL is a theme tagged with a word other than hot or new; EMPTY has no tag.
     */
    public enum Tag {ALL, HOT, NEW, EMPTY}

    private String id;
    private String name;
    private String size;
    private Type type;
    private Tag tag;

    public Item() {
    }

    /**
     * An ad row: its id holds the key and the row's index, so every ad row has its own id.
     */
    public Item(String key, int index) {
        // For example, key "k" and index 9 give the id "k_9".
        this.id = key + "_" + index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
