package unicom.hand.redeagle.zhfy.bean;

import java.io.Serializable;

/**
 * 基础Bean
 */
public class BaseBean implements Serializable {
}
