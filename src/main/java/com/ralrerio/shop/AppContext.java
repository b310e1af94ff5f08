/*
 * Application start-up that initializes xUtils, loads a province, city and district tree on a
 * background thread, and initializes JPush. The loader parses province_data.xml with
 * DistrictParser, gives each province, city and district its pinyin and an uppercase initial or #,
 * and sorts each city's districts and each province's cities. Only then does it publish the list
 * through the volatile regionList field, so readers of getRegionList must handle null while
 * loading or after a failed load.
 */
package com.ralrerio.shop;

import cn.jpush.android.api.JPushInterface;

import com.android.library.base.BaseApplication;
import com.ralrerio.shop.entity.City;
import com.ralrerio.shop.entity.District;
import com.ralrerio.shop.entity.Region;
import com.ralrerio.shop.kit.AddressCitySort;
import com.ralrerio.shop.kit.AddressDistrictSort;
import com.ralrerio.shop.kit.DistrictParser;
import com.ralrerio.shop.kit.PyKit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.xutils.x;

/**
 * 应用APP基类
 */
@SuppressWarnings(value = "all")
public class AppContext extends BaseApplication {

    /**
     * volatile so that other threads see the list written by the loader thread, together with the
     * pinyin and ordering set on its entries before that write.
     */
    private volatile List<Region> regionList;

    @Override
    public void onCreate() {
        super.onCreate();

        // xUtils is set up first, and onCreate returns before the region list is ready because
        // that work runs on its own thread.
        initxUtils();
        initRegion();
        initJPUSH();
    }

    private void initxUtils() {
        x.Ext.init(this);
        // Debug mode follows the R.bool.debug resource.
        x.Ext.setDebug(getResources().getBoolean(R.bool.debug));
    }

    private void initRegion() {
        // Parsing and pinyin conversion run off the main thread so they do not delay start-up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = getAssets().open("province_data.xml");
                    // regionList is assigned only after its entries get pinyin and sorting.
                    List<Region> regions = DistrictParser.getDistricts(in);
                    for (Region province : regions) {
                        //将省转化为拼音
                        String pinyin = PyKit.getPinYin(province.getName());
                        // An empty pinyin makes substring throw StringIndexOutOfBoundsException,
                        // which the IOException catch does not handle, so the thread ends and
                        // regionList stays null.
                        String fPinyin = pinyin.substring(0, 1).toUpperCase();
                        province.setPinYin(pinyin);
                        // Example: a pinyin starting with b gives the initial B; one starting with
                        // a digit or any other non-letter goes to #.
                        if (fPinyin.matches("^[A-Z]+$")) {
                            province.setFirstSpell(fPinyin);
                        } else {
                            //只有中文或者数字开头的归在#组
                            province.setFirstSpell("#");
                        }

                        //将市转化为拼音
                        for (City city : province.getCities()) {
                            String cityPinyin = PyKit.getPinYin(city.getName());
                            // Cities get an initial by the same rule as provinces: an uppercase
                            // letter, otherwise #.
                            String cityFirst = cityPinyin.substring(0, 1).toUpperCase();
                            city.setPinYin(cityPinyin);
                            if (cityFirst.matches("^[A-Z]+$")) {
                                city.setFirstSpell(cityFirst);
                            } else {
                                city.setFirstSpell("#");
                            }

                            //将区县转换为拼音
                            for (District district : city.getDistricts()) {
                                String districtPinyin = PyKit.getPinYin(district.getName());
                                String districtFirst = districtPinyin.substring(0, 1).toUpperCase();
                                district.setPinYin(districtPinyin);
                                if (districtFirst.matches("^[A-Z]+$")) {
                                    district.setFirstSpell(districtFirst);
                                } else {
                                    district.setFirstSpell("#");
                                }
                            }
                            // Sorting runs after the loop, so every district already has its
                            // pinyin and initial when compared.
                            Collections.sort(city.getDistricts(), new AddressDistrictSort());
                        }
                        // Cities are sorted after their districts; the province list itself stays
                        // in parse order.
                        Collections.sort(province.getCities(), new AddressCitySort());
                    }
                    // The only assignment, made after all changes to the tree, so readers never
                    // see a half-processed list.
                    regionList = regions;
                } catch (IOException e) {
                    // On an IOException the trace is printed and regionList stays null for the
                    // rest of the process.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null until the background thread has given every entry its pinyin and sort order.
     */
    public List<Region> getRegionList() {
        return regionList;
    }

    private void initJPUSH() {
        // JPush debug logging is switched on regardless of R.bool.debug, and it is set before
        // init.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }
}
