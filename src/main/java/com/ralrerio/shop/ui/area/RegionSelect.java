/*
 * Lets the user drill down from a province list to its cities and then its districts within one
 * list screen, and hands the three chosen names back to the caller. The list starts with the
 * application's region list. Each tap on a province or city replaces the adapter's data with that
 * entry's children, and a tap on a district ends the activity with RESULT_OK. The side bar jumps
 * to the first row whose spelling starts with the touched letter, and the adapter shows a letter
 * header above the first row of each letter.
 */
package com.ralrerio.shop.ui.area;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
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
 * Description: 选择地域
 */

@ContentView(R.layout.view_list_with_sidebar)
public class RegionSelect extends BaseActivity implements AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {
    @ViewInject(R.id.list)
    private ListView mList;

    @ViewInject(R.id.textDialog)
    private TextView mDialog;

    @ViewInject(R.id.sideBar)
    private SideBar mSideBar;

    /**
     * Holds only the starting province list; later levels live in the adapter, and this field does
     * not follow them.
     */
    private List mDatas;

    private RegionAdapter mAdapter;

    /**
     * The three names are filled one per level as the user taps, and are sent back together only
     * when a district is chosen.
     */
    private String provinceName;

    private String cityName;

    private String districtName;

    @Override
    protected void initView() {
        // Fills the @ViewInject fields, so it must run before mSideBar is used, or that field
        // would still be null.
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.choose_area));
        mSideBar.setTextView(mDialog);
    }

    @Override
    protected void initData() {
        mDatas = ((AppContext) AppContext.getInstance()).getRegionList();
        // With no region data there is nothing to pick, so the screen warns and closes; the return
        // keeps an adapter from being built after finish().
        if (Kit.isEmpty(mDatas)) {
            Kit.toast("地区数据载入失败！");
            this.finish();
            return;
        }
        mAdapter = new RegionAdapter(mDatas);
        mList.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        mList.setOnItemClickListener(this);
        mSideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter rather than mDatas, because after the first tap the adapter holds
        // the level now shown.
        Object object = mAdapter.getDatas().get(position);
        // The row's type tells the level. For example, tapping a province with 3 cities leaves a
        // 3-row list of cities in the same screen.
        if (object instanceof Region) {
            Region p = (Region) object;
            List<City> cities = p.getCities();
            provinceName = p.getName();
            List<Object> objects = new ArrayList<>();
            for (City c : cities) {
                objects.add(c);
            }
            mAdapter.update(objects);
        } else if (object instanceof City) {
            City t = (City) object;
            cityName = t.getName();
            List<District> districts = t.getDistricts();
            List<Object> objects = new ArrayList<>();
            for (District r : districts) {
                objects.add(r);
            }
            mAdapter.update(objects);
        } else {
            // Any row that is neither a province nor a city is cast to District; tapping it
            // completes the choice.
            District r = (District) object;
            districtName = r.getName();

            Intent intent = new Intent();
            intent.putExtra("provinceName", provinceName);
            intent.putExtra("cityName", cityName);
            intent.putExtra("districtName", districtName);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the side-bar label is matched; -1 means no row starts with
        // it, and the list stays put.
        int position = mAdapter.getPositionForSelection(s.charAt(0));
        if (position != -1) {
            mList.setSelection(position);
        }
    }

    /**
     * region
     */
    private class RegionAdapter extends BaseAdapter {
        /**
         * Holds whichever level is shown; update swaps the whole list and redraws, so positions
         * from the previous level no longer apply.
         */
        private List mDatas;

        public RegionAdapter(List mDatas) {
            this.mDatas = mDatas;
        }

        public void update(List mDatas) {
            this.mDatas = mDatas;
            notifyDataSetChanged();
        }

        public List getDatas() {
            return mDatas;
        }

        /**
         * A linear scan that returns the index of the first row whose first-spell character equals
         * the given code, or -1. The char is compared as an int, and any element that is not a
         * Region or a City is cast to District.
         */
        public int getPositionForSelection(int selection) {
            for (int i = 0; i < mDatas.size(); i++) {
                Object object = mDatas.get(i);
                if (object instanceof Region) {
                    Region region = (Region) object;
                    char first = region.getFirstSpell().charAt(0);
                    if (first == selection) {
                        return i;
                    }
                } else if (object instanceof City) {
                    City t = (City) object;
                    char first = t.getFirstSpell().charAt(0);
                    if (first == selection) {
                        return i;
                    }
                } else {
                    District r = (District) object;
                    char first = r.getFirstSpell().charAt(0);
                    if (first == selection) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are reused: a new one stores its two text views in a ViewHolder tag, and a
            // reused one reads them back. Because of that reuse, each branch below sets the header
            // visibility both ways, so a recycled row never keeps an old header.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_adapter_region, null);
                viewHolder.textSpell = convertView.findViewById(R.id.textSpell);
                viewHolder.textName = convertView.findViewById(R.id.textName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Object bean = mDatas.get(position);

            // A header shows only on the row that getPositionForSelection returns for that row's
            // own letter. For rows spelled A, A, B, headers show on rows 0 and 2 and are hidden on
            // row 1.
            if (bean instanceof Region) {
                Region region = (Region) bean;
                int selection = region.getFirstSpell().charAt(0);
                int positionForSelection = getPositionForSelection(selection);
                if (position == positionForSelection) {
                    viewHolder.textSpell.setVisibility(View.VISIBLE);
                    viewHolder.textSpell.setText(region.getFirstSpell());
                } else {
                    viewHolder.textSpell.setVisibility(View.GONE);
                }
                viewHolder.textName.setText(region.getName());
            } else if (bean instanceof City) {
                City t = (City) bean;
                int selection = t.getFirstSpell().charAt(0);
                int positionForSelection = getPositionForSelection(selection);
                if (position == positionForSelection) {
                    viewHolder.textSpell.setVisibility(View.VISIBLE);
                    viewHolder.textSpell.setText(t.getFirstSpell());
                } else {
                    viewHolder.textSpell.setVisibility(View.GONE);
                }
                viewHolder.textName.setText(t.getName());
            } else {
                District r = (District) bean;
                int selection = r.getFirstSpell().charAt(0);
                int positionForSelection = getPositionForSelection(selection);
                if (position == positionForSelection) {
                    viewHolder.textSpell.setVisibility(View.VISIBLE);
                    viewHolder.textSpell.setText(r.getFirstSpell());
                } else {
                    viewHolder.textSpell.setVisibility(View.GONE);
                }
                viewHolder.textName.setText(r.getName());
            }


            return convertView;
        }

        private class ViewHolder {
            public TextView textSpell;

            public TextView textName;
        }
    }
}
