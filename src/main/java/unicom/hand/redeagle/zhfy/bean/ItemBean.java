package unicom.hand.redeagle.zhfy.bean;

/**
 * A service in the saved list. Fixed categories (isLongBoolean) go to the first grid, the others
 * to the second; code is the number of an added station, empty for a category.
 */
public class ItemBean extends BaseBean {
    private String name;
    private String code;
    private boolean isLongBoolean;
    private boolean isSelect;
    private boolean isAdd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean getIsLongBoolean() {
        return isLongBoolean;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }
}
