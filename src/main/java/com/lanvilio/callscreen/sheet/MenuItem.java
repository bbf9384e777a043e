package com.lanvilio.callscreen.sheet;

/**
 * An entry of the more menu; tag tells the talking screen which one was picked.
 */
public class MenuItem {
    public int tag;
    public String title;

    public MenuItem(int tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
