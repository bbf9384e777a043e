/*
 * Plain holder for three public strings: uid, type and role.
 */
package unicom.hand.redeagle.zhfy.bean;

public class PeopleBean {
    public String uid;
    public String type;
    public String role;
}
