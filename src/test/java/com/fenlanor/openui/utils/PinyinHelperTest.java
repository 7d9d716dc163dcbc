/*
 * Checks that each name gets a lower-case reading whose first character indexes it. The first
 * letters of 北京, 重庆, 长沙, 厦门 and 深圳 come out as b, c, c, x and s. The leading digit in 1栋 stays 1,
 * and the space in 长春 市 is dropped from the reading.
 */
package com.fenlanor.openui.utils;

import com.fenlanor.openui.beans.CityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PinyinHelperTest {

    /** The city list and the building/room pickers index each name under the first letter of its reading. */
    @Test
    public void namesAreIndexedUnderTheFirstLetterOfTheirReading() {
        StringBuilder letters = new StringBuilder();
        for (String name : new String[]{"北京市", "重庆市", "长沙市", "厦门市", "深圳市", "1栋"}) {
            CityBean city = new CityBean();
            city.setCityPinyin(PinyinHelper.getPinyin(name));
            letters.append(city.getFirstPinYin());
        }
        assertEquals("bccxs1", letters.toString());
        assertEquals("changchunshi", PinyinHelper.getPinyin("长春 市"));
    }
}
