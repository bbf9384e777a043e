/*
 * Reuses the parent's layout, allStations and tap handling, and shows the parent's search box.
 * Each edit rebuilds the shown list by scanning every station of every service, so opening or
 * adding a station works as it does in the parent.
 */
package unicom.hand.redeagle.zhfy.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import unicom.hand.redeagle.R;
import unicom.hand.redeagle.zhfy.bean.MyCityBean2;

/**
 * 搜索站点: the station list of {@link Activity_listselect}, filled with the shipped stations
 * whose name holds what is typed in the search box.
 */
public class Activity_searchSelect extends Activity_listselect {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first: it sets the layout and loads allStations, which the watcher below
        // scans.
        super.onCreate(savedInstanceState);
        tv_title.setText("搜索");
        EditText et_search = (EditText) findViewById(R.id.et_search);
        et_search.setVisibility(View.VISIBLE);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                List<MyCityBean2> found = new ArrayList<MyCityBean2>();
                for (List<MyCityBean2> stations : allStations.values()) {
                    for (MyCityBean2 station : stations) {
                        // The contains test is case-sensitive, and an empty box matches every
                        // station, so clearing the text lists them all. A station filed under two
                        // services appears twice.
                        if (station.getName().contains(s.toString())) {
                            found.add(station);
                        }
                    }
                }
                showStations(found);
            }
        });
    }
}
