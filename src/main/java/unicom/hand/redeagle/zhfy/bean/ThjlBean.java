/*
 * Plain holder for four public strings: serialNum, title, time, type.
 */
package unicom.hand.redeagle.zhfy.bean;

public class ThjlBean {
    public String serialNum;
    public String title;
    public String time;
    public String type;
}
