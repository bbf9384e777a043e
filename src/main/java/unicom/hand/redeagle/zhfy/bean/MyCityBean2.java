package unicom.hand.redeagle.zhfy.bean;

/**
 * A station: its name and number (calledNum), and the account (callingNum, callingPassword)
 * that registers before it is called.
 */
public class MyCityBean2 extends BaseBean {
    private String name;
    private String calledNum;
    private String callingNum;
    private String callingPassword;

    public String getName() {
        return name;
    }

    public String getCalledNum() {
        return calledNum;
    }

    public String getCallingNum() {
        return callingNum;
    }

    public String getCallingPassword() {
        return callingPassword;
    }
}
