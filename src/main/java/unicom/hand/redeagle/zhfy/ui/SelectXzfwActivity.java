/*
 * Shows a list of items, parsed from JSON held by AppApplication.preferenceProvider, split across
 * two grids, and opens a follow-up screen when certain items are tapped. Each onResume calls
 * getDate, which re-reads the JSON into tempdata and splits it by getIsLongBoolean into beans1
 * (first grid) and beans2 (second grid). getDate then builds new adapters and listeners. The
 * adapter callbacks edit tempdata, write it back as JSON and call getDate again, so the stored
 * JSON is the single source both grids are rebuilt from.
 */
package unicom.hand.redeagle.zhfy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unicom.hand.redeagle.R;
import unicom.hand.redeagle.zhfy.AppApplication;
import unicom.hand.redeagle.zhfy.BaseActivity;
import unicom.hand.redeagle.zhfy.bean.ItemBean;
import unicom.hand.redeagle.zhfy.ui.old.GridView1Adapter;
import unicom.hand.redeagle.zhfy.ui.old.GridView2Adapter;
import unicom.hand.redeagle.zhfy.utils.GsonUtil;
import unicom.hand.redeagle.zhfy.view.MyGridView;

/**
 * 类说明　：选择政务服务
 */

public class SelectXzfwActivity extends BaseActivity {

    private ImageView iv_back;
    private MyGridView gridView1;
    private MyGridView gridView2;

    private GridView1Adapter adapter1;
    private GridView2Adapter adapter2;

    /**
     * Filled only by getDate: beans1 takes items whose getIsLongBoolean is true and beans2 the
     * rest, so an item never sits in both lists.
     */
    private List<ItemBean> beans1;
    private List<ItemBean> beans2;
    /**
     * The full list parsed on each getDate; the callbacks remove or edit entries here and then
     * save it back to the stored JSON.
     */
    ArrayList<ItemBean> tempdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectxzfw);

        iv_back = ((ImageView) findViewById(R.id.common_title_left));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv_right = ((ImageView) findViewById(R.id.iv_right));
        // The right icon is hidden, so its listener runs only if this view is made visible again.
        iv_right.setVisibility(View.GONE);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SelectXzfwActivity.this,Activity_searchSelect.class) ;
                startActivity(intent);


            }
        });

        gridView1 = (MyGridView) findViewById(R.id.gridView1);
        gridView2 = (MyGridView) findViewById(R.id.gridView2);

        // These lists and adapters are replaced in getDate, which onResume runs after onCreate,
        // and the grids get no adapter until then.
        beans1 = new ArrayList<ItemBean>();
        beans2 = new ArrayList<ItemBean>();
        adapter1 = new GridView1Adapter(this, beans1);
        adapter2 = new GridView2Adapter(this, beans2);

    }


    /**
     * Overrides BaseActivity's message hook with an empty body, so any message routed here is
     * ignored.
     */
    @Override
    protected void handleMsg(Message msg) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, rebuilds both grids from the stored JSON each time
        // the screen returns to the front.
        getDate();
    }

    private void getDate() {
        // getDate runs on every resume and after every callback edit, so without these clears each
        // reload would append duplicates.
        beans1.clear();
        beans2.clear();

        // The anonymous TypeToken subclass keeps the generic type List<ItemBean>, so Gson builds
        // ItemBean elements instead of generic maps.
        Type datatype = new TypeToken<List<ItemBean>>() {
        }.getType();
        tempdata = (ArrayList<ItemBean>) GsonUtil.getGson().fromJson(AppApplication.preferenceProvider.getjson(), datatype);
        for (ItemBean bean : tempdata) {
            if (bean.getIsLongBoolean()) {
                // For example, an item with the flag true and the name "党务服务" is left out of both
                // grids, while one with the flag false and that name still goes to beans2.
                if (!TextUtils.equals(bean.getName(), "党务服务")) {
                    beans1.add(bean);
                }
            } else {
                beans2.add(bean);
            }
        }
        // New adapters wrap the refilled lists and get new callbacks; the setAdapter calls below
        // make the grids use them.
        adapter1 = new GridView1Adapter(this, beans1);
        adapter2 = new GridView2Adapter(this, beans2);

        // position indexes beans1, but the edit is made on tempdata by matching names, because
        // tempdata is what gets saved.
        adapter1.setCalInterface(new GridView1Adapter.CalInterface() {
            @Override
            public void onVedeoCallClick(int position) {
                if (!beans1.get(position).getIsLongBoolean()) {
                    // items with a code are removed, items without one are only deselected
                    for (ItemBean bean : tempdata) {
                        // Scanning in order, same-named items with an empty code are deselected
                        // until the first one with a code is removed. For example, with tempdata
                        // [A(code ""), A(code "x")], tapping A deselects the first and removes the
                        // second.
                        if (bean.getName().equals(beans1.get(position).getName())) {
                            if (!bean.getCode().equals("")) {
                                tempdata.remove(bean);
                                // Leaving the for-each right after remove is needed because
                                // continuing it over the changed ArrayList would throw
                                // ConcurrentModificationException.
                                break;
                            } else {
                                bean.setIsSelect(false);
                            }

                        }
                    }
                    // Saving before getDate matters because getDate re-reads the JSON rather than
                    // using tempdata, so an unsaved edit would be lost on reload.
                    AppApplication.preferenceProvider.setjson(GsonUtil.getJson(tempdata));
                    getDate();
                }

            }
        });

        // Same handling as the first grid's callback, but position indexes beans2.
        adapter2.setCalInterface(new GridView2Adapter.CalInterface() {
            @Override
            public void onVedeoCallClick(int position) {
                if (!beans2.get(position).getIsLongBoolean()) {
                    for (ItemBean bean : tempdata) {
                        if (bean.getName().equals(beans2.get(position).getName())) {
                            if (!bean.getCode().equals("")) {
                                tempdata.remove(bean);
                                break;
                            } else {
                                bean.setIsSelect(false);
                            }

                        }
                    }
                    AppApplication.preferenceProvider.setjson(GsonUtil.getJson(tempdata));
                    getDate();
                }
            }
        });
        gridView1.setAdapter(adapter1);
        gridView2.setAdapter(adapter2);


        // Names are compared with fixed strings, and a tapped item matching none of them does
        // nothing. "县乡村" is sent as it is. The other six names first get setIsAdd(true), so the
        // item put in the intent already carries the flag, and the intent also gets the extra
        // "isadd" with the value "1".
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter1.getItem(position).getName().equals("县乡村")) {
                    Intent intent=new Intent(SelectXzfwActivity.this,SelectItemXingZhengFuWuActivity.class) ;
                    intent.putExtra("item",adapter1.getItem(position));
                    startActivity(intent);
                }else if(adapter1.getItem(position).getName().equals("行政服务")) {
                    adapter1.getItem(position).setIsAdd(true);
                    Intent intent=new Intent(SelectXzfwActivity.this,SelectItemXingZhengFuWuActivity.class) ;
                    intent.putExtra("item",adapter1.getItem(position));

                    intent.putExtra("isadd","1");
                    startActivity(intent);
                }else if(adapter1.getItem(position).getName().equals("医疗咨询")) {
                    adapter1.getItem(position).setIsAdd(true);
                    Intent intent=new Intent(SelectXzfwActivity.this,SelectItemXingZhengFuWuActivity.class) ;
                    intent.putExtra("item",adapter1.getItem(position));

                    intent.putExtra("isadd","1");
                    startActivity(intent);
                }else if(adapter1.getItem(position).getName().equals("法律咨询")) {
                    adapter1.getItem(position).setIsAdd(true);
                    Intent intent=new Intent(SelectXzfwActivity.this,SelectItemXingZhengFuWuActivity.class) ;
                    intent.putExtra("item",adapter1.getItem(position));
                    intent.putExtra("isadd","1");
                    startActivity(intent);
                }else if(adapter1.getItem(position).getName().equals("农技咨询")) {
                    adapter1.getItem(position).setIsAdd(true);
                    Intent intent=new Intent(SelectXzfwActivity.this,SelectItemXingZhengFuWuActivity.class) ;
                    intent.putExtra("item",adapter1.getItem(position));

                    intent.putExtra("isadd","1");
                    startActivity(intent);
                } else if(adapter1.getItem(position).getName().equals("服务热线")) {
                    adapter1.getItem(position).setIsAdd(true);
                    Intent intent=new Intent(SelectXzfwActivity.this,SelectItemXingZhengFuWuActivity.class) ;
                    intent.putExtra("item",adapter1.getItem(position));

                    intent.putExtra("isadd","1");
                    startActivity(intent);
                } else if(adapter1.getItem(position).getName().equals("教育咨询")) {
                    adapter1.getItem(position).setIsAdd(true);
                    Intent intent=new Intent(SelectXzfwActivity.this,SelectItemXingZhengFuWuActivity.class) ;
                    intent.putExtra("item",adapter1.getItem(position));
                    intent.putExtra("isadd","1");
                    startActivity(intent);
                }


            }
        });
        // Unlike the first grid, this one opens Activity_listselect, adds no "isadd" extra, and
        // has no branch for "行政服务" or "教育咨询", so tapping those does nothing here.
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter2.getItem(position).getName().equals("县乡村")) {
                    Intent intent=new Intent(SelectXzfwActivity.this,Activity_listselect.class) ;
                    intent.putExtra("item",adapter2.getItem(position));
                    startActivity(intent);
                }else if(adapter2.getItem(position).getName().equals("医疗咨询")){
                    // The flag is set on the adapter's item before putExtra, matching the first
                    // grid except for the extra.
                    adapter2.getItem(position).setIsAdd(true);
                    Intent intent=new Intent(SelectXzfwActivity.this,Activity_listselect.class) ;
                    intent.putExtra("item",adapter2.getItem(position));
                    startActivity(intent);
                }else if(adapter2.getItem(position).getName().equals("法律咨询")){
                    adapter2.getItem(position).setIsAdd(true);
                    Intent intent=new Intent(SelectXzfwActivity.this,Activity_listselect.class) ;
                    intent.putExtra("item",adapter2.getItem(position));
                    startActivity(intent);
                }else if(adapter2.getItem(position).getName().equals("农技咨询")) {
                    adapter2.getItem(position).setIsAdd(true);
                    Intent intent=new Intent(SelectXzfwActivity.this,Activity_listselect.class) ;
                    intent.putExtra("item",adapter2.getItem(position));
                    startActivity(intent);
                } else  if(adapter2.getItem(position).getName().equals("服务热线")){
                    adapter2.getItem(position).setIsAdd(true);
                    Intent intent=new Intent(SelectXzfwActivity.this,Activity_listselect.class) ;
                    intent.putExtra("item",adapter2.getItem(position));
                    startActivity(intent);
                }
            }
        });
    }
}
