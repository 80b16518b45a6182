/*
 * A three-level region picker for province, city and district, built as a RelativeLayout with a
 * tab strip, a list and a confirm button. Each level is fetched by loadAddressList. Its reply
 * arrives on jsonHandler, and parseAddressList rebuilds the shared addressItems list according to
 * currentLevel at reply time. Tapping a row records that selection, resets deeper levels, renames
 * the tabs and selects the next tab; the tab listener then sets currentLevel and requests that
 * level. Confirm reports names and ids to the registered listener once a province and a city are
 * chosen, with the district optional.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.AddressItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressPickerView extends RelativeLayout implements View.OnClickListener {
    /**
     * Single list backing the adapter for whichever level is showing; it is cleared on every tab
     * change and every parsed reply.
     */
    private List<AddressItemBean> addressItems;
    private RecyclerView recyclerView;
    private AddressAdapter adapter;
    /**
     * Last province parsed. City and district rows are added only while it is non-null, and
     * onDetachedFromWindow sets it to null.
     */
    private AddressItemBean provinceItem;
    private AddressItemBean cityItem;
    private AddressItemBean districtItem;
    private TabLayout tabLayout;
    private TextView sureView;
    /**
     * The user's choices. A null selectedDistrict makes confirm report an empty district id.
     */
    private AddressItemBean selectedProvince;
    private AddressItemBean selectedCity;
    private AddressItemBean selectedDistrict;

    private Context context;

    private OnAddressPickerSureListener pickerListener;

    @SuppressLint("HandlerLeak")
    public Handler jsonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    Bundle bundle = msg.getData();
                    String value = bundle.getString("value");
                    parseAddressList(value);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The green shade marks the selected row and the enabled confirm button; the grey one marks
     * confirm as disabled.
     */
    private int selectedItemColor = Color.parseColor("#50AA00");
    private int itemColor = Color.parseColor("#262626");
    private int sureDisabledColor = Color.parseColor("#7F7F7F");
    private int sureEnabledColor = Color.parseColor("#50AA00");

    private String provinceTabTitle = "省份";
    private String cityTabTitle = "城市";
    private String districtTabTitle = "区县";

    /**
     * Remembered row per tab for scrolling back to a choice; reset to 0 whenever a parent level
     * changes.
     */
    private int provinceScrollPos = 0;
    private int cityScrollPos = 0;
    private int districtScrollPos = 0;
    /**
     * 0 province, 1 city, 2 district, 3 once a district is picked; at 3 a parsed reply adds no
     * rows.
     */
    private int currentLevel = 0;



    /**
     * Only the XML inflation constructor is defined, so the view must be declared in a layout.
     */
    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    private void initView(Context context) {
        this.context = context;
        addressItems = new ArrayList<>();
        // Passing this as root attaches the inflated layout to this view.
        View view = inflate(this.context, R.layout.address_picker_view, this);
        sureView = view.findViewById(R.id.tvSure);
        // Confirm starts grey and turns green only after a district is chosen.
        sureView.setTextColor(sureDisabledColor);
        sureView.setOnClickListener(this);

        tabLayout = view.findViewById(R.id.tlTabLayout);
        TabLayout.Tab provinceTab = tabLayout.newTab();
        provinceTab.setText(provinceTabTitle);
        tabLayout.addTab(provinceTab);
        TabLayout.Tab cityTab = tabLayout.newTab();
        cityTab.setText(cityTabTitle);
        tabLayout.addTab(cityTab);
        TabLayout.Tab districtTab = tabLayout.newTab();
        districtTab.setText(districtTabTitle);
        tabLayout.addTab(districtTab);

        // Added after the tabs, because addTab auto-selects the first tab; the initial load is
        // requested explicitly below instead.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        recyclerView = view.findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AddressAdapter();
        recyclerView.setAdapter(adapter);

        // Pre-built so they are non-null before any reply; provinceItem stays null until the first
        // province reply.
        cityItem = new AddressItemBean();
        districtItem = new AddressItemBean();

        // Empty province and city request the top level, the same call tab 0 makes.
        loadAddressList("", "");
    }

    /**
     * Cities are requested by province id; districts by city id with an empty province.
     */
    private void loadAddressList(String province, String city) {
        String url = "https://backend.example/app/china/getList.htm";
        HttpRequest request = new HttpRequest(context, jsonHandler);
        HashMap<String, Object> map = new HashMap<>();
        map.put("province", province);
        map.put("city", city);
        request.sendRequest(url, 1, map);
    }

    private void parseAddressList(String data) {
        // Cleared first, so each reply replaces the list instead of appending to it.
        addressItems.clear();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Each entry needs "id", "name" and "pid"; a missing key throws JSONException, which
            // ends the loop and is caught below.
            JSONArray obj = jsonObject.getJSONArray("obj");
            for (int i = 0; i < obj.length(); i++) {
                JSONObject jsonObject2 = obj.getJSONObject(i);
                if (currentLevel == 0) {
                    provinceItem = new AddressItemBean();
                    provinceItem.setId(jsonObject2.getString("id"));
                    provinceItem.setName(jsonObject2.getString("name"));
                    provinceItem.setPid(jsonObject2.getString("pid"));
                    if (provinceItem != null) {
                        addressItems.add(provinceItem);
                    }
                } else if (currentLevel == 1) {
                    cityItem = new AddressItemBean();
                    cityItem.setId(jsonObject2.getString("id"));
                    cityItem.setName(jsonObject2.getString("name"));
                    cityItem.setPid(jsonObject2.getString("pid"));
                    if (provinceItem != null) {
                        addressItems.add(cityItem);
                    }
                } else if (currentLevel == 2) {
                    districtItem = new AddressItemBean();
                    districtItem.setId(jsonObject2.getString("id"));
                    districtItem.setName(jsonObject2.getString("name"));
                    districtItem.setPid(jsonObject2.getString("pid"));
                    if (provinceItem != null) {
                        addressItems.add(districtItem);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Emptied at once so rows from the old level are not shown while the new level loads.
            addressItems.clear();
            int tabPos = tab.getPosition();
            switch (tabPos) {
                case 0:
                    currentLevel = 0;
                    loadAddressList("", "");
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(provinceScrollPos);
                    break;
                case 1:
                    currentLevel = 1;
                    // The city level needs a chosen province; without one a toast shows and the
                    // list stays empty.
                    if (selectedProvince != null) {
                        loadAddressList( selectedProvince.getId(), "");
                    } else {
                        Toast.makeText(context, "请您先选择省份", Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(cityScrollPos);
                    break;
                case 2:
                    currentLevel = 2;
                    if (selectedProvince != null && selectedCity != null) {
                        // Districts need both a province and a city chosen.
                        loadAddressList("", selectedCity.getId());
                    } else {
                        Toast.makeText(context, "请您先选择省份与城市", Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(districtScrollPos);
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressViewHolder(LayoutInflater.from(context).inflate(R.layout.item_address_text, parent, false));
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position) {
            // Read at bind time and captured by the click listener, so a tap acts on the level
            // showing when the row was bound.
            final int tabPosition = tabLayout.getSelectedTabPosition();
            holder.titleView.setText(addressItems.get(position).getName());
            holder.titleView.setTextColor(itemColor);
            // A row is highlighted when its id equals the current level's selection.
            boolean isSelected = false;
            switch (tabPosition) {
                case 0:
                    if (addressItems.get(position) != null && selectedProvince != null) {
                        isSelected = addressItems.get(position).getId().equals(selectedProvince.getId());
                    }
                    break;
                case 1:
                    if (addressItems.get(position) != null && selectedCity != null) {
                        isSelected = addressItems.get(position).getId().equals(selectedCity.getId());
                    }
                    break;
                case 2:
                    if (addressItems.get(position) != null && selectedDistrict != null) {
                        isSelected = addressItems.get(position).getId().equals(selectedDistrict.getId());
                    }
                    break;
            }
            if (isSelected) {
                holder.titleView.setTextColor(selectedItemColor);
            }
            holder.titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (tabPosition) {
                        case 0:
                            // Picking a province drops the city and district choices, resets their
                            // titles and scroll positions, and disables confirm.
                            selectedProvince = addressItems.get(position);
                            currentLevel = 1;
                            selectedCity = null;
                            selectedDistrict = null;

                            cityScrollPos = 0;
                            districtScrollPos = 0;
                            tabLayout.getTabAt(1).setText(cityTabTitle);
                            tabLayout.getTabAt(2).setText(districtTabTitle);

                            tabLayout.getTabAt(0).setText(selectedProvince.getName());
                            // select() fires onTabSelected, which sets the level and requests the
                            // cities for this province.
                            tabLayout.getTabAt(1).select();
                            sureView.setTextColor(sureDisabledColor);
                            provinceScrollPos = position;
                            break;
                        case 1:
                            // Same pattern one level down: the district choice is dropped and the
                            // district tab selected, which loads its list.
                            currentLevel = 2;
                            selectedCity = addressItems.get(position);
                            selectedDistrict = null;

                            districtScrollPos = 0;
                            tabLayout.getTabAt(2).setText(districtTabTitle);
                            tabLayout.getTabAt(1).setText(selectedCity.getName());
                            tabLayout.getTabAt(2).select();
                            sureView.setTextColor(sureDisabledColor);
                            cityScrollPos = position;
                            break;
                        case 2:
                            // No further tab, so the list is refreshed to repaint the highlight
                            // and confirm is enabled.
                            currentLevel = 3;
                            selectedDistrict = addressItems.get(position);
                            tabLayout.getTabAt(2).setText(selectedDistrict.getName());
                            adapter.notifyDataSetChanged();
                            sureView.setTextColor(sureEnabledColor);
                            districtScrollPos = position;
                            break;

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return addressItems.size();
        }

        class AddressViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            AddressViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.itemTvTitle);
            }
        }

    }


    @Override
    public void onClick(View view) {
        // Only the confirm view is registered with this listener.
        if (view.getId() == R.id.tvSure) {
            confirmSelection();
        }

    }

    private void confirmSelection() {
        // Province and city are required. Example: without a district the address is "province
        // city " with a trailing space and an empty district id.
        if (selectedProvince == null || selectedCity == null) {
            Toast.makeText(context, "地址还没有选完整哦", Toast.LENGTH_SHORT).show();
        } else if (pickerListener != null) {
            String address = "";
            String provinceId = "";
            String cityId = "";
            String districtId = "";
            if (selectedDistrict == null) {
                address = selectedProvince.getName() + " " + selectedCity.getName() + " ";
                provinceId = selectedProvince.getId();
                cityId = selectedCity.getId();
            } else {
                address = selectedProvince.getName() + " " + selectedCity.getName() + " " + selectedDistrict.getName()+" ";
                provinceId = selectedProvince.getId();
                cityId = selectedCity.getId();
                districtId = selectedDistrict.getId();
            }
            pickerListener.onAddressPicked(address, provinceId, cityId, districtId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        provinceItem = null;
    }

    /**
     * Replaces any earlier listener; null disables reporting.
     */
    public void setOnAddressPickerSure(OnAddressPickerSureListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    public interface OnAddressPickerSureListener {
        void onAddressPicked(String address, String provinceId, String cityId, String districtId);
    }
}
