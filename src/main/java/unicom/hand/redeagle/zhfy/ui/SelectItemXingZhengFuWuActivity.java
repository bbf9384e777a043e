package unicom.hand.redeagle.zhfy.ui;

/**
 * 选择服务: the first grid's categories open their stations here, in add mode when "isadd" is "1".
 * It is the station list of {@link Activity_listselect}.
 */
public class SelectItemXingZhengFuWuActivity extends Activity_listselect {
}
