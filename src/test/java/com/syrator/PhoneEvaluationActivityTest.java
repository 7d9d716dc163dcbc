/*
 * Drives the phone price-estimate screen by choosing brand and model in spinners, clicking
 * storage, condition and part controls, and reading the price range and detail lines. Choices
 * persist between evaluations, so later factors multiply with earlier ones. The result panel shows
 * on evaluate and hides on re-evaluate, and the go-test button opens the test menu.
 */
package com.syrator;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlanor.openui.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;

/** The price estimate of the "xzcheck" account: local tables, no server. */
public class PhoneEvaluationActivityTest extends SelfTest {
    private PhoneEvaluationActivity screen;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(PhoneEvaluationActivity.class).setup().get();
    }

    private void choose(int spinner, String item) {
        Spinner list = screen.findViewById(spinner);
        for (int i = 0; i < list.getCount(); i++) {
            // Selects the item whose text matches exactly; if none matches, the selection stays
            // put and the assertion below fails.
            if (list.getItemAtPosition(i).equals(item)) list.setSelection(i);
        }
        // Lets the spinner's selection handling run before the selection is checked.
        idle(10);
        assertEquals(item, list.getSelectedItem());
    }

    private String evaluate() {
        screen.findViewById(R.id.btn_evaluate).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_result).getVisibility());
        return ((TextView) screen.findViewById(R.id.tv_price_range)).getText().toString();
    }

    /** The detail line's value, e.g. "成色系数" → "0.85". */
    private String detail(String name) {
        Matcher m = Pattern.compile(name + "：¥?(\\S+)").matcher(((TextView) screen.findViewById(R.id.tv_evaluation_detail)).getText());
        // If the name is not in the text, group(1) throws IllegalStateException, failing the test
        // at that point.
        m.find();
        return m.group(1);
    }

    @Test
    public void estimateIsTenPercentEitherSideAndGoTestOpensTheMenu() {
        choose(R.id.spinner_brand, "苹果");
        choose(R.id.spinner_model, "iPhone 16 Pro Max");
        screen.findViewById(R.id.rb_256g).performClick();
        // ±10% around 10497.5 gives 9447.75 and 11547.25, shown with the fraction cut off as 9447
        // and 11547.
        assertEquals("预估价格：¥9447 - ¥11547", evaluate());  // 9500 × 1.3 × 0.85
        screen.findViewById(R.id.btn_re_evaluate).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_result).getVisibility());
        screen.findViewById(R.id.btn_go_test).performClick();
        next(TestMainActivity.class);
    }

    @Test
    public void aModelPricesByItsOwnLineNotByAShorterNameInIt() {
        // Several model names contain a shorter listed name, so each must match its own line and
        // base price rather than the shorter one's.
        String[][] models = {{"小米", "Redmi Note 14"}, {"小米", "Redmi Note 13 Pro"}, {"小米", "Redmi 13C"}, {"小米", "小米14 Pro"},
                {"小米", "小米13"}, {"华为", "P50 Pocket"}, {"华为", "P50 Pro"}, {"华为", "Mate X5"}, {"苹果", "iPhone XS Max"},
                {"苹果", "iPhone X"}, {"苹果", "iPhone 8 Plus"}, {"真我", "GT Neo5"}, {"iQOO", "iQOO Z9 Turbo"}};
        List<String> bases = new ArrayList<>();
        for (String[] model : models) {
            choose(R.id.spinner_brand, model[0]);
            choose(R.id.spinner_model, model[1]);
            evaluate();
            bases.add(model[1] + " " + detail("基础参考价"));
        }
        assertEquals("[Redmi Note 14 1500, Redmi Note 13 Pro 1200, Redmi 13C 800, 小米14 Pro 3800, 小米13 2800, P50 Pocket 5000, "
                + "P50 Pro 3200, Mate X5 8000, iPhone XS Max 1800, iPhone X 1600, iPhone 8 Plus 1000, GT Neo5 2000, iQOO Z9 Turbo 1800]", bases.toString());
    }

    @Test
    public void storageConditionAndBrokenPartsScaleThePrice() {
        choose(R.id.spinner_brand, "华为");
        choose(R.id.spinner_model, "Mate 60");
        List<String> factors = new ArrayList<>();
        for (int storage : new int[]{R.id.rb_64g, R.id.rb_128g, R.id.rb_256g, R.id.rb_512g}) {
            screen.findViewById(storage).performClick();
            evaluate();
            factors.add(detail("容量系数"));
        }
        for (int condition : new int[]{R.id.rb_excellent, R.id.rb_good, R.id.rb_fair, R.id.rb_poor}) {
            screen.findViewById(condition).performClick();
            evaluate();
            factors.add(detail("成色系数"));
        }
        for (int part : new int[]{R.id.cb_screen, R.id.cb_battery, R.id.cb_camera, R.id.cb_button}) {
            ((CheckBox) screen.findViewById(part)).setChecked(false);
            // substring(5) drops the five-character label 预估价格： so only the range is kept.
            String range = evaluate().substring(5);
            // Storage ends on 512 GB (1.50) and condition on poor (0.45). Each unchecked part
            // stays unchecked, so the function factor falls by 0.08 per part. At 0.92 the figures
            // fit a base of 5500: 5500 × 1.50 × 0.45 × 0.92 = 3415.5, whose ±10% is 3073.95 and
            // 3757.05, shown as 3073 and 3757.
            factors.add(detail("功能系数") + " " + range);
        }
        assertEquals("[1.00, 1.15, 1.30, 1.50, 0.85, 0.75, 0.60, 0.45, 0.92 ¥3073 - ¥3757, "
                + "0.84 ¥2806 - ¥3430, 0.76 ¥2539 - ¥3103, 0.68 ¥2272 - ¥2776]", factors.toString());
    }
}
