/*
 * Callback for removing an image at a list position or adding one.
 */
package unicom.hand.redeagle.zhfy.bean;

public interface OnImgListener
{

    void remove(int position);
    void add();
}
