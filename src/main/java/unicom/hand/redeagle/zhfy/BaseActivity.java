package unicom.hand.redeagle.zhfy;

import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: messages sent to {@link #handler} reach {@link #handleMsg(Message)}
 * on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    protected abstract void handleMsg(Message msg);
}
