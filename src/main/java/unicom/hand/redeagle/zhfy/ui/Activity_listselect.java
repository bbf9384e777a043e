package unicom.hand.redeagle.zhfy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.sdk.LanvilioApi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unicom.hand.redeagle.R;
import unicom.hand.redeagle.zhfy.AppApplication;
import unicom.hand.redeagle.zhfy.BaseActivity;
import unicom.hand.redeagle.zhfy.adapter.PopListAdapter;
import unicom.hand.redeagle.zhfy.bean.ItemBean;
import unicom.hand.redeagle.zhfy.bean.MyCityBean2;
import unicom.hand.redeagle.zhfy.utils.GsonUtil;

/**
 * 站点列表: the stations of the service passed in "item", from the org directory. A tap opens the
 * station; in add mode ("isadd" is "1") it adds the station to the saved list instead.
 */
public class Activity_listselect extends BaseActivity {
    protected TextView tv_title;
    protected ListView listView;
    private ItemBean item;
    private boolean isAdd;
    private List<OrgNode> nodes = new ArrayList<OrgNode>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listselect);
        item = (ItemBean) getIntent().getSerializableExtra("item");
        isAdd = TextUtils.equals(getIntent().getStringExtra("isadd"), "1");

        ImageView iv_back = (ImageView) findViewById(R.id.common_title_left);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isAdd) {
                    addItem(nodes.get(position));
                } else {
                    openStation(nodes.get(position));
                }
            }
        });
        if (item != null) {
            tv_title.setText(item.getName());
            showNodes(getStations());
        }
    }

    @Override
    protected void handleMsg(Message msg) {

    }

    /**
     * The children of the item's org node: the node named by its code, or for a category without
     * one the top-level node that bears the category's name.
     */
    private List<OrgNode> getStations() {
        String orgId = item.getCode();
        if (TextUtils.isEmpty(orgId)) {
            orgId = null;
            for (OrgNode node : LanvilioApi.instance().getOrgChildNode(false, "")) {
                if (TextUtils.equals(node.getName(), item.getName())) {
                    orgId = node.getNodeId();
                    break;
                }
            }
        }
        if (orgId == null) {
            return new ArrayList<OrgNode>();
        }
        return LanvilioApi.instance().getOrgChildNode(false, orgId);
    }

    protected void showNodes(List<OrgNode> list) {
        nodes = list;
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getName();
        }
        listView.setAdapter(new PopListAdapter(this, names));
    }

    private void openStation(OrgNode node) {
        MyCityBean2 station = new MyCityBean2();
        station.setName(node.getName());
        station.setCalledNum(node.getData().getNumber());
        Intent intent = new Intent(this, MdmContactDetailActivity.class);
        intent.putExtra("orgNode", station);
        startActivity(intent);
    }

    /**
     * Adds the station to the saved list as an entry of the second grid, then goes back to it.
     */
    private void addItem(OrgNode node) {
        Type datatype = new TypeToken<List<ItemBean>>() {
        }.getType();
        List<ItemBean> saved = GsonUtil.getGson().fromJson(AppApplication.preferenceProvider.getjson(), datatype);
        ItemBean bean = new ItemBean();
        bean.setName(node.getName());
        bean.setCode(node.getNodeId());
        bean.setIsSelect(true);
        saved.add(bean);
        AppApplication.preferenceProvider.setjson(GsonUtil.getJson(saved));
        Toast.makeText(this, "已添加", Toast.LENGTH_SHORT).show();
        finish();
    }
}
