/*
 * Parses every shipped station once in onCreate into allStations, then lists the stations filed
 * under the passed service's name. The stations field always holds the list the ListView shows, so
 * a tap at a given position maps straight to one station. Without an "item" extra the list stays
 * empty, but allStations is still loaded for the search subclass. A tap either opens
 * MdmContactDetailActivity with that station or appends it to the saved JSON list in preferences.
 */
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unicom.hand.redeagle.R;
import unicom.hand.redeagle.zhfy.AppApplication;
import unicom.hand.redeagle.zhfy.BaseActivity;
import unicom.hand.redeagle.zhfy.adapter.PopListAdapter;
import unicom.hand.redeagle.zhfy.bean.ItemBean;
import unicom.hand.redeagle.zhfy.bean.MyCityBean2;
import unicom.hand.redeagle.zhfy.utils.GsonUtil;
import unicom.hand.redeagle.zhfy.utils.UIUtils;

/**
 * 站点列表: the stations of the service passed in "item", from the shipped list res/raw/stations
 * (the stations of each service, under its name). A tap opens the station; in add mode ("isadd" is
 * "1") it adds the station to the saved list instead.
 */
public class Activity_listselect extends BaseActivity {
    protected TextView tv_title;
    protected ListView listView;
    private ItemBean item;
    private boolean isAdd;
    /**
     * showStations keeps this in step with the adapter, and the click handler indexes it by
     * position. Setting an adapter without updating this list would make taps pick the wrong
     * station.
     */
    private List<MyCityBean2> stations = new ArrayList<MyCityBean2>();
    /** The shipped stations: each service's name with its stations. */
    protected Map<String, List<MyCityBean2>> allStations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listselect);
        item = (ItemBean) getIntent().getSerializableExtra("item");
        // TextUtils.equals treats null as unequal to "1", so a missing extra or any other value
        // means browse mode.
        isAdd = TextUtils.equals(getIntent().getStringExtra("isadd"), "1");
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson builds
        // lists of MyCityBean2 rather than lists of plain maps.
        Type stationsType = new TypeToken<Map<String, List<MyCityBean2>>>() {
        }.getType();
        allStations = GsonUtil.getGson().fromJson(UIUtils.readRaw(R.raw.stations), stationsType);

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
                    addItem(stations.get(position));
                } else {
                    openStation(stations.get(position));
                }
            }
        });
        // With no item, the title and list stay empty; Activity_searchSelect fills the list
        // itself.
        if (item != null) {
            tv_title.setText(item.getName());
            showStations(getStations(item.getName()));
        }
    }

    @Override
    protected void handleMsg(Message msg) {

    }

    private List<MyCityBean2> getStations(String service) {
        List<MyCityBean2> list = allStations.get(service);
        // A service name that is not in the map yields an empty list, so the screen shows no rows
        // instead of failing.
        return list == null ? new ArrayList<MyCityBean2>() : list;
    }

    protected void showStations(List<MyCityBean2> list) {
        stations = list;
        // names has the same order as list. For example, with stations [A, B] the names are ["A",
        // "B"], so tapping position 1 gives list.get(1), which is B.
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getName();
        }
        listView.setAdapter(new PopListAdapter(this, names));
    }

    private void openStation(MyCityBean2 station) {
        Intent intent = new Intent(this, MdmContactDetailActivity.class);
        intent.putExtra("orgNode", station);
        startActivity(intent);
    }

    /**
     * Adds the station to the saved list as an entry of the second grid, then goes back to it.
     */
    private void addItem(MyCityBean2 station) {
        Type datatype = new TypeToken<List<ItemBean>>() {
        }.getType();
        // The list is read fresh from preferences on each add, so entries saved since this screen
        // opened are kept.
        List<ItemBean> saved = GsonUtil.getGson().fromJson(AppApplication.preferenceProvider.getjson(), datatype);
        ItemBean bean = new ItemBean();
        bean.setName(station.getName());
        // A non-empty code marks the entry as an added station, so it goes to the second grid.
        bean.setCode(station.getCalledNum());
        bean.setIsSelect(true);
        // The list is appended without a duplicate check, so adding the same station twice stores
        // two entries.
        saved.add(bean);
        // Serializes the whole list and replaces the stored JSON with it.
        AppApplication.preferenceProvider.setjson(GsonUtil.getJson(saved));
        Toast.makeText(this, "已添加", Toast.LENGTH_SHORT).show();
        finish();
    }
}
