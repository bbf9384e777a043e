/*
 * Shows one contact passed in the orgNode extra and places an audio or video call to its called
 * number. Before each call, the contact is recorded in a browsing history kept as JSON in
 * preferences, and a status dialog is shown. The current account is then cleared, and the
 * contact's calling credentials are registered either over SIP or through registerYms.
 * Registration events from the SDK listener come back through the handler and update the dialog
 * text. When the state reaches registered while the dialog is showing, the call is placed two
 * seconds later in the mode held in isvideo.
 */
package unicom.hand.redeagle.zhfy.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lanvilio.common.data.SipProfile;
import com.lanvilio.sdk.RegistListener;
import com.lanvilio.sdk.LanvilioApi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unicom.hand.redeagle.R;
import unicom.hand.redeagle.zhfy.AppApplication;
import unicom.hand.redeagle.zhfy.adapter.PopListAdapter;
import unicom.hand.redeagle.zhfy.bean.MyCityBean2;
import unicom.hand.redeagle.zhfy.utils.GsonUtil;
import unicom.hand.redeagle.zhfy.utils.UIUtils;

public class MdmContactDetailActivity extends AppCompatActivity {
    private MyCityBean2 bean;
    private LinearLayout ll_video;
    /**
     * Bound to the looper of the thread creating the activity; for MSG_ACCOUNT_CHANGE it reads the
     * current SIP profile rather than the status that came with the event.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_ACCOUNT_CHANGE:
                    setStatus(LanvilioApi.instance().getSipProfile());
                    break;
            }

        }
    };
    private static final int MSG_ACCOUNT_CHANGE = 200;
    private LinearLayout ll_status;
    private AlertDialog ad;
    private AlertDialog.Builder builder;
    private TextView statusText;
    /**
     * Read by the delayed call runnables: callId is the number to dial, and isvideo is "1" for
     * video or "0" for audio, set by whichever button or menu item started the call.
     */
    private String callId="";
    private String isvideo="1";
    /**
     * The order matters: popWindow maps item id 0 to audio and id 1 to video.
     */
    private String [] titles=new String [] { "音频呼叫", "视频呼叫"};
   /**
    * Used only when no history is stored yet, to hold the first entry.
    */
   List<MyCityBean2> jsonlist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        jsonlist=new ArrayList<>();
        // When the extra is missing, bean is null, and the name, the number and the audio and
        // video buttons are left unset.
        bean = (MyCityBean2) getIntent().getSerializableExtra("orgNode");
        TextView tv_number= (TextView) findViewById(R.id.tv_number);
        TextView tv_name=(TextView)findViewById(R.id.tv_name);
        ll_video=(LinearLayout)findViewById(R.id.ll_video);
        LinearLayout ll_audio = (LinearLayout) findViewById(R.id.ll_audio);
        LinearLayout   ll_dial = (LinearLayout) findViewById(R.id.ll_dial);
        ll_dial.setOnClickListener(new View.OnClickListener() {
            //拨号
            @Override
            public void onClick(View view) {
                String calledNum = bean.getCalledNum();
                if (TextUtils.isEmpty(calledNum)){
                    Toast.makeText(MdmContactDetailActivity.this, "该站点暂无号码", Toast.LENGTH_SHORT).show();
                }else {
                    popWindow(MdmContactDetailActivity.this);
                }
            }
        });
        setDialog();
        if (bean!=null){
            String name=bean.getName();
            tv_name.setText(name);
            final String calledNum=bean.getCalledNum();
            // Without a called number, the audio and video rows get no click listener, so only the
            // dial row responds, and it shows a toast.
            if (TextUtils.isEmpty(calledNum)){
                tv_number.setText("暂无");
            }else {
                tv_number.setText(calledNum);
                ll_video.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        isvideo="1";
                        initCall(calledNum);
                    }
                });
                ll_audio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        isvideo="0";

                        initCall(calledNum);
                    }
                });
            }
        }

        ImageView common_title_left=(ImageView) findViewById(R.id.common_title_left);
        common_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void initCall(String calledNum) {
        // An entry with the same called number is removed and the current contact is appended, so
        // the latest call is last; e.g. with stored [A, B, C], calling B gives [A, C, B].
        String collectjson = AppApplication.preferenceProvider.getCollectjson();//联系人浏览历史集合
        if (!TextUtils.isEmpty(collectjson)) {//集合不空

            Type dataType = new TypeToken<List<MyCityBean2>>(){}.getType();
            ArrayList<MyCityBean2> tempdata = GsonUtil.getGson().fromJson(collectjson, dataType);
            // Stops at the first match, so each call removes at most one older duplicate.
            for (int j = 0; j < tempdata.size(); j++) {
                MyCityBean2 myCityBean2 = tempdata.get(j);
                String id= myCityBean2.getCalledNum();
                if (TextUtils.equals(id,calledNum)){//包含
                    tempdata.remove(myCityBean2);
                    Log.e("aaa","包含"+id);
                    break;
                }

            }
            tempdata.add(bean);
            AppApplication.preferenceProvider.setCollectjson(GsonUtil.getJson(tempdata));
        }else {//集合为空
            jsonlist.add(bean);
            AppApplication.preferenceProvider.setCollectjson(GsonUtil.getJson(jsonlist));
        }
        // The status dialog is closed if it is open and then shown for this attempt; a failing
        // show is only logged.
        if (ad!=null&&ad.isShowing()){
            ad.dismiss();
        }
        try {
            ad.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
        callId = bean.getCalledNum();
        // Logs out of the cloud and registers an empty SIP account first, then registers this
        // contact's calling account below.
        logout();
        // A null or six-character calling number takes the SIP branch with a filled-in profile;
        // any other length registers through registerYms with the two stored IP values.
        if (bean.getCallingNum()!=null&&bean.getCallingNum().length()!=6){
            LanvilioApi.instance().registerYms(bean.getCallingNum(), bean.getCallingPassword(), AppApplication.preferenceProvider.getIp(), AppApplication.preferenceProvider.getIp2());
        }else {
            // The SDK's profile is edited in place with this contact's credentials and fixed
            // server settings before registerSip.
            SipProfile sp = LanvilioApi.instance().getSipProfile();
            sp.userName = bean.getCallingNum();
            sp.registerName = bean.getCallingNum();
            sp.password = bean.getCallingPassword();
            sp.server = "203.0.113.10";
            sp.port = 5237;
            sp.isEnableOutbound = false;
            sp.isBFCPEnabled = false;
            sp.isEnabled = true;
            sp.transPort = 1;
            LanvilioApi.instance().registerSip(sp);
        }
    }

    /**
     * Builds a popup at the bottom of the screen that lists titles under the called number; it
     * takes focus and closes on an outside touch.
     */
    private void popWindow(Context context) {
        @SuppressLint("InflateParams")
        View contentView1 = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.pop_list, null, false); // 引用pop_list.xml
        ListView list = (ListView)contentView1.findViewById(R.id.list);
        list.setAdapter(new PopListAdapter(context,titles));
        TextView tv_number=(TextView) contentView1.findViewById(R.id.tv_number);
        tv_number.setText(bean.getCalledNum());
        TextView tv_close = (TextView) contentView1.findViewById(R.id.tv_close);
        final PopupWindow pop1 = new PopupWindow(contentView1,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop1.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pop1.setOutsideTouchable(true);
        pop1.setTouchable(true);
        pop1.showAtLocation(ll_video, Gravity.BOTTOM, 0, 0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop1.dismiss();
                // Item id 0 picks audio and id 1 picks video; any other id keeps the previous
                // isvideo.
                if(id==0) {
                    isvideo="0";
                }else if (id==1){
                    isvideo="1";
                }
                initCall(bean.getCalledNum());
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop1.dismiss();
            }
        });
    }


    /**
     * A failure to unregister from the cloud is only logged, so the SIP account is still cleared
     * by registering an empty profile.
     */
    private void logout() {
        try {
            LanvilioApi.instance().unregistCloud();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SipProfile sp = LanvilioApi.instance().getSipProfile();
        sp.registerName = "";
        sp.userName = "";
        sp.password = "";
        LanvilioApi.instance().registerSip(sp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addRegistListener in setDialog, so events stop reaching this finished
        // activity.
        LanvilioApi.instance().removeRegistListener(mRegistListener);
    }
    /**
     * 初始化注册对话框
     */
    private void setDialog() {
        ll_status = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ad_threetree_status, null);
        statusText = (TextView)ll_status.findViewById(R.id.tv_status);
        builder = new AlertDialog.Builder(this);
        builder.setView(ll_status);
        // The dialog cannot be cancelled; the only way out is 取消, which also logs out.
        builder.setCancelable(false);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Once the dialog is dismissed, a pending delayed call sees isShowing as false and
                // does not dial.
                logout();
            }
        });
        ad = builder.create();
        LanvilioApi.instance().addRegistListener(mRegistListener);
    }
    /**
     * 赋值注册状态，并执行2秒后拨打电话
     *
     * @param sp
     */
    private void setStatus(SipProfile sp){
        // Maps profile states -1 to 6 to status text; any other value leaves the text unchanged.
        if(sp.state == -1){
            statusText.setText("未知");
        }else if(sp.state == 0){
            statusText.setText("禁用");
        }else if(sp.state == 1){
            statusText.setText("正在注册...");
        }else if(sp.state == 2){
            statusText.setText("已注册");
            // The call is scheduled 2000 ms after the registered state, and only while the status
            // dialog is up.
            if (ad != null && ad.isShowing()){
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The call of an earlier state 2, or 取消, has closed the dialog: no second call.
                        if (!ad.isShowing()) {
                            return;
                        }
                        ad.dismiss();
                        // isvideo "1" dials with video; "0" uses the overload with false for
                        // audio.
                        if (TextUtils.equals(isvideo, "1")){
                            LanvilioApi.instance().call(MdmContactDetailActivity.this, callId);
                        }else if (TextUtils.equals(isvideo, "0")){
                            LanvilioApi.instance().call(MdmContactDetailActivity.this, callId, false);
                        }
                    }
                }, 2000);
            }
        }else if(sp.state == 3){
            statusText.setText("注册失败");
        }else if(sp.state == 4){
            statusText.setText("正在注销...");
        }else if(sp.state == 5){
            statusText.setText("已注销");
        }else if(sp.state == 6){
            statusText.setText("启动时注册");
        }
    }
    /**
     * For SIP events the profile is read again on the handler; cloud events carry their status
     * into updateStatus on the handler's thread.
     */
    RegistListener mRegistListener = new RegistListener() {

        @Override
        public void onSipRegist(int status) {
            handler.sendEmptyMessage(MSG_ACCOUNT_CHANGE);
        }

        @Override
        public void onCloudRegist(final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateStatus(status);
                }
            });
        }


    };
    /**
     * 赋值注册状态，并执行2秒后拨打电话
     *
     * @param status
     */
    private void updateStatus(int status) {
        // Uses the same state-to-text mapping and delayed call as setStatus, but is driven by the
        // cloud registration status instead of the SIP profile.
        if (status == -1) {
            statusText.setText("未知");
        } else if (status == 0) {
            statusText.setText("禁用");
        } else if (status == 1) {
            statusText.setText("正在注册...");
        } else if (status == 2) {
            statusText.setText("已注册");
            if (ad != null && ad.isShowing()) {
                // Scheduled on a new Handler of the calling thread, which is the handler's thread
                // here because updateStatus runs from handler.post.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!ad.isShowing()) {
                            return;
                        }
                        // Dismissing before dialing makes any later runnable from another
                        // registered event return at the check above.
                        ad.dismiss();
                        if (TextUtils.equals(isvideo, "1")){
                            LanvilioApi.instance().call(MdmContactDetailActivity.this, callId);
                        }else if (TextUtils.equals(isvideo, "0")){
                            LanvilioApi.instance().call(MdmContactDetailActivity.this, callId, false);
                        }
                    }
                }, 2000);
            }
        } else if (status == 3) {
            statusText.setText("注册失败");
        } else if (status == 4) {
            statusText.setText("正在注销...");
        } else if (status == 5) {
            statusText.setText("已注销");
        } else if (status == 6) {
            statusText.setText("启动时注册");
        }
    }
}
