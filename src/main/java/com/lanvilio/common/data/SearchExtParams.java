/*
 * Collects search options through chained setters and renders them as a small JSON object with
 * toJson. The name and leaves flags are kept as 0/1 ints, and filter-out types build up into one
 * comma-joined string.
 */
package com.lanvilio.common.data;

public class SearchExtParams {

    private int bGetName = 0;
    private int bGetLeaves = 1;
    /**
     * Starts empty, and each addFilterOutType call prepends a comma, so adding "device" then "vmr"
     * gives ",device,vmr" with a leading comma.
     */
    private String mFilterOutType = "";

    public static final String FILTER_TYPE_DEVICE = "device";
    public static final String FILTER_TYPE_VMR = "vmr";

    public SearchExtParams enableGetName() {
        bGetName = 1;
        return this;
    }

    public SearchExtParams disableGetName() {
        bGetName = 0;
        return this;
    }

    public SearchExtParams enableGetLeaves() {
        bGetLeaves = 1;
        return this;
    }

    public SearchExtParams addFilterOutType(String type) {
        mFilterOutType += "," + type;
        return this;
    }


    public SearchExtParams disableGetLeaves() {
        bGetLeaves = 0;
        return this;
    }

    /**
     * With defaults this yields {"bGetName":0,"bGetLeaves":1,"filterOutType":""}, and the type
     * string is placed between the quotes as it stands.
     */
    public String toJson() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"bGetName\":").append(bGetName).append(",");
        sb.append("\"bGetLeaves\":").append(bGetLeaves).append(",");
        sb.append("\"filterOutType\":").append("\"").append(mFilterOutType).append("\"");
        sb.append("}");
        return sb.toString();
    }
}
