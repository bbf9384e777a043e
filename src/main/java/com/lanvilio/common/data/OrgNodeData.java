/*
 * Mutable bean for one org tree node, filled through setters; namePinyinAlis, email, index and
 * extension have setters only, so this class never reads them back.
 */
package com.lanvilio.common.data;

/**
 * The details of an org tree node. count is the number of leaves below it.
 */
public class OrgNodeData {
    private String name;
    private String namePinyin;
    private String namePinyinAlis;
    private String email;
    private int index;
    private String extension;
    private String number;
    /**
     * Set only through setCount; nothing here counts leaves, so it holds whatever the caller
     * stored.
     */
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the pinyin as it was set; nothing here derives it from name.
     */
    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public void setNamePinyinAlis(String namePinyinAlis) {
        this.namePinyinAlis = namePinyinAlis;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getCount() {
        return count;
    }

    /**
     * Stores the value as given, with no check against negative numbers.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
