/*
 * Builds the province, city and district tree from an XML stream in one pass: each start tag
 * becomes an entity attached to the latest enclosing one, and the stream is closed when parsing
 * ends. Only names are filled in.
 */
package com.ralrerio.shop.kit;

import android.util.Xml;

import com.ralrerio.shop.entity.City;
import com.ralrerio.shop.entity.District;
import com.ralrerio.shop.entity.Region;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析 assets/province_data.xml：province → city → district，名称在 name 属性中
 */
public class DistrictParser {

    public static List<Region> getDistricts(InputStream in) throws IOException {
        List<Region> regions = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // region and city hold the most recently opened province and city, so the file must
            // nest each city under a province and each district under a city.
            Region region = null;
            City city = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // Read for every start tag; it is null when a tag has no name attribute, and
                    // tags with other names are ignored.
                    String name = parser.getAttributeValue(null, "name");
                    switch (parser.getName()) {
                        case "province":
                            region = new Region();
                            region.setName(name);
                            regions.add(region);
                            break;
                        case "city":
                            city = new City();
                            city.setName(name);
                            region.getCities().add(city);
                            break;
                        case "district":
                            District district = new District();
                            district.setName(name);
                            city.getDistricts().add(district);
                            break;
                        default:
                            break;
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Wrapping parse errors lets callers handle a single checked exception type.
            throw new IOException(e);
        } finally {
            // Runs on success and failure alike, so the caller's stream is closed here in both
            // cases.
            in.close();
        }
        return regions;
    }
}
