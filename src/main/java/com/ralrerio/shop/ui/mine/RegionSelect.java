/*
 * Lets the user pick a province, then a city, then a district from one list, and returns the three
 * names to the caller with RESULT_OK. The region tree comes from AppContext, and the page closes
 * at once when it is empty. A tap on a province or a city records the name and replaces the
 * adapter's list with the next level. A tap on a district finishes with all three names. The side
 * bar jumps to the first row whose spelling starts with the touched letter, and the adapter shows
 * that letter as a header on that row.
 */
package com.ralrerio.shop.ui.mine;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.kit.Kit;
import com.android.library.base.BaseActivity;
import com.android.library.widget.SideBar;
import com.ralrerio.shop.AppContext;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.City;
import com.ralrerio.shop.entity.District;
import com.ralrerio.shop.entity.Region;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 地址选择
 */
@ContentView(R.layout.view_list_with_sidebar)
public class RegionSelect extends BaseActivity implements AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {
    @ViewInject(R.id.list)
    private ListView listView;
    @ViewInject(R.id.sideBar)
    private SideBar sideBar;
    @ViewInject(R.id.textDialog)
    private TextView dialogText;

    /**
     * Its list is swapped level by level; clicks read the current level through getDatas.
     */
    private RegionAdapter adapter;

    /**
     * Top level of the tree as loaded from AppContext.
     */
    private List regions;       // 省市区
    /**
     * Filled while drilling down: province at the first tap, city at the second, district at the
     * last, and all three are sent together.
     */
    private String selectedProvince;
    private String selectedCity;
    private String selectedDistrict;
    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.choose_area));
        // The side bar shows the touched letter in dialogText.
        sideBar.setTextView(dialogText);
    }

    @Override
    protected void initData() {
        regions = ((AppContext)AppContext.getInstance()).getRegionList();
        // An empty list closes the page without setResult, so the caller gets RESULT_CANCELED and
        // its region stays as it was.
        if (Kit.isEmpty(regions)){
            Kit.toast("地区数据载入失败！");
            finish();
            return;
        }
        adapter = new RegionAdapter(regions);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(this);
    }

    /**
     * 区域选择
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same list drills down in place: a province leads to its cities, and a city leads to
        // its districts. Anything that is neither a Region nor a City is cast to District.
        Object object = adapter.getDatas().get(position);
        if (object instanceof Region){
            Region province = (Region) object;
            List<City> cities = province.getCities();
            // 记录省份，因为下面即将是下一级别
            selectedProvince = province.getName();
            final List<Object> objects = new ArrayList<>();
            for (City c:cities){
                objects.add(c);
            }
            // The cities are copied into a new list, so the adapter never holds the province's own
            // city list.
            adapter.update(objects);
        }else if (object instanceof City){
            City city = (City) object;
            selectedCity = city.getName();
            List<District> districts = city.getDistricts();
            final List<Object> objects = new ArrayList<>();
            for (District d:districts){
                objects.add(d);
            }
            adapter.update(objects);
        }else{
            District district = (District) object;
            selectedDistrict = district.getName();
            Intent intent = new Intent();
            intent.putExtra("provinceName",selectedProvince);
            intent.putExtra("cityName",selectedCity);
            intent.putExtra("districtName",selectedDistrict);
            // Extra keys must match what Profile's onActivityResult reads.
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * 地区名首字母导航
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character is used; -1 means no row starts with it, so the list does not
        // move.
        int position = adapter.getPositionForSelection(s.charAt(0));
        if(position != -1){
            listView.setSelection(position);
        }
    }
    /**
     * 地区适配器
     */
    private class RegionAdapter extends BaseAdapter
    {
        private List datas;

        public RegionAdapter(List mDatas) {
            datas = mDatas;
        }

        /**
         * Keeps the given list by reference and redraws the rows.
         */
        public void update(List mDatas)
        {
            datas = mDatas;
            notifyDataSetChanged();
        }

        public List getDatas(){
            return datas;
        }

        /**
         * Linear scan that returns the first index whose first spelling starts with the given
         * character, or -1. For example, with first spellings A, A, B, the character B gives 2.
         * getView calls it once per row, so each row costs a full scan.
         */
        public int getPositionForSelection(int selection) {
            for (int i = 0; i < datas.size(); i++) {
                Object object = datas.get(i);
                if (object instanceof Region){
                    Region region = (Region) object;
                    char first = region.getFirstSpell().charAt(0);
                    if (first == selection) {
                        return i;
                    }
                }else if (object instanceof City){
                    City city = (City) object;
                    char first = city.getFirstSpell().charAt(0);
                    if (first == selection) {
                        return i;
                    }
                }else {
                    District district = (District) object;
                    char first = district.getFirstSpell().charAt(0);
                    if (first == selection) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder viewHolder = null;
            // Rows are inflated once and reused; the holder kept in the tag saves repeated
            // findViewById calls.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_adapter_region,null);
                viewHolder.spellText = convertView.findViewById(R.id.textSpell);
                viewHolder.nameText = convertView.findViewById(R.id.textName);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Object bean = datas.get(position);

            if (bean instanceof Region){
                Region province = (Region) bean;
                final int selection = province.getFirstSpell().charAt(0);
                final int positionForSelection = getPositionForSelection(selection);
                // The letter header appears only on the row that getPositionForSelection finds
                // first for that letter, so a run of equal letters gets one header.
                if (position == positionForSelection){
                    viewHolder.spellText.setVisibility(View.VISIBLE);
                    viewHolder.spellText.setText(province.getFirstSpell());
                }else{
                    viewHolder.spellText.setVisibility(View.GONE);
                }
                viewHolder.nameText.setText(province.getName());
            }else if (bean instanceof City){
                City city = (City) bean;
                final int selection = city.getFirstSpell().charAt(0);
                final int positionForSelection = getPositionForSelection(selection);
                if (position == positionForSelection){
                    viewHolder.spellText.setVisibility(View.VISIBLE);
                    viewHolder.spellText.setText(city.getFirstSpell());
                }else{
                    viewHolder.spellText.setVisibility(View.GONE);
                }
                viewHolder.nameText.setText(city.getName());
            }else{
                // Same header rule for the district level, which the drill-down reaches last.
                District district = (District) bean;
                final int selection = district.getFirstSpell().charAt(0);
                final int positionForSelection = getPositionForSelection(selection);
                if (position == positionForSelection){
                    viewHolder.spellText.setVisibility(View.VISIBLE);
                    viewHolder.spellText.setText(district.getFirstSpell());
                }else{
                    viewHolder.spellText.setVisibility(View.GONE);
                }
                viewHolder.nameText.setText(district.getName());
            }
            return convertView;
        }

        private class ViewHolder
        {
            public TextView spellText;
            public TextView nameText;
        }
    }
}
