/*
 * Shows a second-hand phone valuation screen. The user picks a brand and a model from two linked
 * spinners, a storage size and a condition from radio groups, and ticks the features that still
 * work, then taps evaluate to see a price range. Listeners copy each choice into the selected*
 * string fields, and evaluatePhone reads those fields together with the live checkbox states.
 * calculatePrice multiplies a base price from a keyword table by storage, condition and function
 * factors, then shows a band from 90% to 110% of that product. initBrandModels must fill the model
 * map before setupSpinners runs, and initView calls them in that order.
 */
package com.syrator;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.ui.mine.FeedbackActivity;
import com.fenlanor.openui.ui.mine.UserAgreementActivity;
import com.fenlanor.openui.ui.mine.UserPrivacyActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the evaluate, reset and navigation views, while the spinner
 * and radio listeners are anonymous and write into the selection fields below.
 */
public class PhoneEvaluationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PhoneEvaluationActivity";

    // 品牌选择
    private Spinner spinnerBrand;
    /**
     * Its choices are rebuilt by updateModelSpinner each time the brand changes, which replaces
     * both its adapter and its item listener.
     */
    private Spinner spinnerModel;

    private RadioGroup rgStorage;

    private RadioGroup rgCondition;


    // CheckBox 组
    private CheckBox cbScreen, cbBattery, cbCamera, cbButton;


    // 按钮
    private Button btnEvaluate, btnReEvaluate, btnGoTest;

    // 结果区域
    private LinearLayout layoutResult;
    private TextView tvPriceRange, tvEvaluationDetail;

    // 功能文字点击
    private TextView textFeedback, textUserAgreement, textUserPrivacy;

    // 手机品牌和型号数据
    private String[] brands = {"苹果", "华为", "荣耀", "OPPO", "vivo", "小米", "三星", "一加", "真我", "iQOO"};
    /**
     * Keyed by the exact strings in brands, because updateModelSpinner looks up the chosen brand
     * text here. Filled once by initBrandModels, and each of the ten brands has its own entry.
     */
    private Map<String, String[]> brandModels = new HashMap<>();

    // 当前选择
    private String selectedBrand = "";
    /**
     * Holds the text of the chosen model entry, not its position, because getBasePrice prices a
     * model by matching keywords inside this text.
     */
    private String selectedModel = "";
    /**
     * These defaults must match cases in getStorageMultiplier and getConditionMultiplier. They
     * stay in use until a radio group listener reports a different checked button.
     */
    private String selectedStorage = "64GB";
    private String selectedCondition = "95成新";


    /**
     * Runs from the evaluate button. setupSpinners fills brand and model from the first entries,
     * so the empty check only stops evaluation when no selection has been recorded. Otherwise the
     * price is computed from the current fields and checkbox states and then shown.
     */
    private void evaluatePhone() {

        // 验证必填字段
        if (selectedBrand.isEmpty() || selectedModel.isEmpty()) {
            // The toast is the only feedback on this path, so the result panel keeps whatever it
            // showed before.
            Toast.makeText(this, "请选择手机品牌和型号", Toast.LENGTH_SHORT).show();
            return;
        }

        // 计算评估价格
        EvaluationResult result = calculatePrice();

        // 显示评估结果
        showEvaluationResult(result);

    }

    // 结果类
    private static class EvaluationResult {
        /**
         * Both bounds are whole currency units, truncated toward zero from the computed price, and
         * detail holds the multi-line text built by generateEvaluationDetail.
         */
        int minPrice;
        int maxPrice;
        String detail;

        EvaluationResult(int minPrice, int maxPrice, String detail) {
            this.minPrice = minPrice;
            this.maxPrice = maxPrice;
            this.detail = detail;
        }
    }

    // 评估算法
    private EvaluationResult calculatePrice() {
        // 1. 获取基础价格
        int basePrice = getBasePrice(selectedBrand, selectedModel);

        // 2. 计算存储容量系数（用户选择）
        double storageMultiplier = getStorageMultiplier(selectedStorage);

        // 3. 计算手机成色系数（用户选择）
        double conditionMultiplier = getConditionMultiplier(selectedCondition);

        // 4. 计算功能系数（根据勾选的功能状况）
        double functionMultiplier = getFunctionMultiplier();

        // 5. 计算最终价格
        double finalPrice = basePrice
                * storageMultiplier
                * conditionMultiplier
                * functionMultiplier;

        String detail = this.generateEvaluationDetail(basePrice, storageMultiplier, conditionMultiplier, functionMultiplier);

        // The range is plus or minus 10% of the product, each bound cast to int. Example: base
        // 4000, 128GB (1.15), the default condition (0.85) and one box unchecked (0.92) give about
        // 3597.2, so the range shown is 3237 to 3956.
        return new EvaluationResult((int) (finalPrice * 0.90), (int) (finalPrice * 1.10),detail);
    }

    /**
     * Builds the result panel text from the same factors calculatePrice used, plus the checkbox
     * states. It reads the checkboxes itself instead of receiving them, so its ticks agree with
     * the function factor only because both reads happen within the same click.
     */
    private String generateEvaluationDetail(int basePrice,
                                            double storageMultiplier,
                                            double conditionMultiplier,
                                            double functionMultiplier) {
        StringBuilder detail = new StringBuilder();

        detail.append("评估详情：\n");
        detail.append("• 品牌型号：").append(selectedBrand).append(" ").append(selectedModel).append("\n");
        detail.append("• 存储容量：").append(selectedStorage).append("\n");
        detail.append("• 手机成色：").append(selectedCondition).append("\n");
        detail.append("• 基础参考价：¥").append(basePrice).append("\n");
        // %.2f rounds each factor to two decimals for display only, using the default locale's
        // number format; the price was computed from the unrounded values.
        detail.append("• 容量系数：").append(String.format("%.2f", storageMultiplier)).append("\n");
        detail.append("• 成色系数：").append(String.format("%.2f", conditionMultiplier)).append("\n");
        detail.append("• 功能系数：").append(String.format("%.2f", functionMultiplier)).append("\n");

        detail.append("\n功能状况：\n");
        // A tick means the box is checked, which getFunctionMultiplier treats as working; a cross
        // marks a feature counted as broken and priced down.
        detail.append(cbScreen.isChecked() ? "✓ " : "✗ ").append("屏幕显示\n");
        detail.append(cbBattery.isChecked() ? "✓ " : "✗ ").append("电池健康\n");
        detail.append(cbCamera.isChecked() ? "✓ " : "✗ ").append("摄像头\n");
        detail.append(cbButton.isChecked() ? "✓ " : "✗ ").append("按键指纹\n");

        return detail.toString();
    }

    /**
     * 基础价格表（空机参考价）
     */
    private int getBasePrice(String brand, String model) {
        // Each brand branch tests its keywords in order and returns on the first substring match,
        // so a longer keyword must come before any shorter keyword it contains. A name holding the
        // longest tier keyword also contains the two shorter ones, and moving a short one up would
        // give every such name the lower price.
        if (brand.equals("苹果")) {
            if (model.contains("16 Pro Max")) return 9500;  // 顶配
            if (model.contains("16 Pro")) return 8500;
            if (model.contains("16")) return 7000;
            if (model.contains("15 Pro Max")) return 8500;
            if (model.contains("15 Pro")) return 7500;
            if (model.contains("15")) return 6000;
            if (model.contains("14 Pro Max")) return 7000;
            if (model.contains("14 Pro")) return 6200;
            if (model.contains("14")) return 5000;
            if (model.contains("13")) return 4000;
            if (model.contains("12")) return 3000;
            if (model.contains("11")) return 2200;
            if (model.contains("XS")) return 1800;
            if (model.contains("XR")) return 1500;
            // The lone letter matches only when a space follows it or when it is the last word
            // after a space, so it does not hit letters inside other words. The two-letter names
            // that begin with it are tested on the lines above.
            if (model.contains("X ") || model.endsWith(" X")) return 1600;
            // Single-digit keywords come last, because a single digit also occurs inside longer
            // names, and those names must be caught by their own keywords first.
            if (model.contains("8")) return 1000;
            if (model.contains("7")) return 800;
            // Any name in this brand that matches none of the keywords above gets this price, so
            // unlisted or new entries are still priced.
            return 2500; // 其他苹果型号
        }

        if (brand.equals("华为")) {
            if (model.contains("Mate 70")) return 6500;  // 顶配Mate
            if (model.contains("Pura 70")) return 5800;   // 影像旗舰
            if (model.contains("Mate 60")) return 5500;
            if (model.contains("P60")) return 4500;
            if (model.contains("Mate 50")) return 4000;
            // Tested before the series keyword on the next line, so a name that carries both gets
            // this higher price.
            if (model.contains("Pocket")) return 5000;   // 小折叠
            if (model.contains("P50")) return 3200;
            if (model.contains("Mate 40")) return 3500;
            if (model.contains("Nova 12")) return 2500;
            if (model.contains("Nova 11")) return 2000;
            if (model.contains("Mate X")) return 8000;   // 折叠屏
            return 3000;
        }

        if (brand.equals("小米")) {
            // Redmi names also hold the generation numbers below, so they are matched first.
            if (model.contains("Note 14")) return 1500;
            if (model.contains("Note 13")) return 1200;
            if (model.contains("Redmi 13")) return 800;
            if (model.contains("Redmi 12")) return 700;
            // The Ultra and Pro tiers are tested before the bare generation number that they also
            // contain.
            if (model.contains("15 Ultra")) return 5000;
            if (model.contains("15 Pro")) return 4200;
            if (model.contains("15")) return 3500;
            if (model.contains("14 Ultra")) return 4500;
            if (model.contains("14 Pro")) return 3800;
            if (model.contains("14")) return 3200;
            if (model.contains("13")) return 2800;
            if (model.contains("MIX Fold")) return 6000;
            if (model.contains("K80")) return 2500;
            if (model.contains("K70")) return 2000;
            if (model.contains("Turbo")) return 1800;
            return 2500;
        }

        // OPPO型号
        if (brand.equals("OPPO")) {
            if (model.contains("Find X8")) return 4800;
            if (model.contains("Find X7")) return 4200;
            if (model.contains("Find X6")) return 3500;
            if (model.contains("Reno 13")) return 2800;
            if (model.contains("Reno 12")) return 2500;
            if (model.contains("Reno 11")) return 2500;
            if (model.contains("Reno 10")) return 2200;
            if (model.contains("Find N3")) return 7000; // 折叠屏
            if (model.contains("Find N2")) return 5500;
            if (model.contains("A3")) return 1500;
            if (model.contains("A2")) return 1300;
            if (model.contains("K12")) return 1500;
            return 2500;
        }

        // vivo型号
        if (brand.equals("vivo")) {
            if (model.contains("X200")) return 4500;
            if (model.contains("X100")) return 4000;
            if (model.contains("X90")) return 3200;
            if (model.contains("S20")) return 2500;
            if (model.contains("S19")) return 2300;
            if (model.contains("S18")) return 2200;
            if (model.contains("X Fold")) return 6500;
            if (model.contains("X Flip")) return 5000;
            // This brand's model list also holds the sub-brand's entries, so those keywords are
            // repeated here with the same prices as in the sub-brand's own branch below.
            if (model.contains("iQOO 13")) return 3800;
            if (model.contains("iQOO 12")) return 3500;
            if (model.contains("Neo10")) return 2500;
            if (model.contains("Neo9")) return 2200;
            if (model.contains("Y300")) return 1500;
            if (model.contains("Y200")) return 1300;
            return 2500;
        }

        // 三星型号
        if (brand.equals("三星")) {
            if (model.contains("S25")) return 6000;
            if (model.contains("S24")) return 5500;
            if (model.contains("S23")) return 4500;
            if (model.contains("Fold6")) return 8000;
            if (model.contains("Fold5")) return 7000;
            if (model.contains("Fold4")) return 6000;
            if (model.contains("Flip6")) return 5500;
            if (model.contains("Flip5")) return 5000;
            if (model.contains("Flip4")) return 4200;
            if (model.contains("A55")) return 2200;
            if (model.contains("A35")) return 1800;
            // Several entries in this brand's model list match none of the keywords above and
            // receive this fallback price.
            return 3500;
        }

        // 一加型号
        if (brand.equals("一加")) {
            // The keywords include the brand prefix text, because this brand's list entries carry
            // the same prefix.
            if (model.contains("一加13")) return 4200;
            if (model.contains("一加12")) return 3800;
            if (model.contains("一加11")) return 3000;
            if (model.contains("Ace 5")) return 2500;
            if (model.contains("Ace 3")) return 2200;
            if (model.contains("Ace 2")) return 1800;
            if (model.contains("Open")) return 7000; // 折叠屏
            if (model.contains("Nord")) return 1500;
            return 2500;
        }

        // 荣耀型号
        if (brand.equals("荣耀")) {
            if (model.contains("Magic7")) return 4500;
            if (model.contains("Magic6")) return 4000;
            if (model.contains("Magic5")) return 3200;
            if (model.contains("荣耀200")) return 2800;
            if (model.contains("荣耀100")) return 2500;
            if (model.contains("荣耀90")) return 2000;
            if (model.contains("X60")) return 1800;
            if (model.contains("X50")) return 1500;
            if (model.contains("Play9")) return 1200;
            if (model.contains("Play8")) return 1000;
            if (model.contains("Magic V")) return 7000; // 折叠屏
            return 2500;
        }

        // 真我型号
        if (brand.equals("真我")) {
            if (model.contains("GT6")) return 2800;
            if (model.contains("GT5")) return 2500;
            if (model.contains("GT Neo6")) return 2200;
            if (model.contains("GT Neo5")) return 2000;
            // The Pro keyword is tested before the bare number it contains. Entries for the older
            // number match only its plain keyword and all get that price, whatever their suffix.
            if (model.contains("12 Pro")) return 2000;
            if (model.contains("12")) return 1600;
            if (model.contains("11")) return 1500;
            if (model.contains("Note 60")) return 1000;
            if (model.contains("C67")) return 900;
            return 1800;
        }

        // IQOO型号
        if (brand.equals("iQOO")) {
            if (model.contains("iQOO 13")) return 3800;
            if (model.contains("iQOO 12")) return 3500;
            if (model.contains("Neo10")) return 2500;
            if (model.contains("Neo9")) return 2200;
            if (model.contains("Z9")) return 1800;
            if (model.contains("Z8")) return 1500;
            return 2500;
        }

        // Reached only for brand text that no branch names. Each of the ten strings in brands has
        // its own branch, so this applies only to a brand value from somewhere else.
        return 2000; // 默认兜底价
    }


    /**
     * 存储容量系数（用户选择）
     */
    private double getStorageMultiplier(String storage) {
        // An unrecognised label falls through to 1.0, the same as the base size. The largest size
        // raises the base price by half.
        switch (storage) {
            case "64GB":
                return 1.0;   // 基准容量
            case "128GB":
                return 1.15;  // 128GB 溢价
            case "256GB":
                return 1.3;   // 256GB 溢价
            case "512GB":
                return 1.5;   // 512GB 溢价
            default:
                return 1.0;
        }
    }

    // 成色系数（用户选择）
    private double getConditionMultiplier(String condition) {
        // Lower conditions cut the price more steeply. An unrecognised label gets 0.70, which lies
        // between the second and third cases.
        switch (condition) {
            case "95成新":
                return 0.85;
            case "9成新":
                return 0.75;
            case "8成新":
                return 0.60;
            case "7成新":
                return 0.45;
            default:
                return 0.70;
        }
    }


    /**
     * Counts each unchecked box as a broken feature and takes 8% off per feature. With four boxes,
     * the factor runs from 1.0 when all are checked down to about 0.68 when none are.
     */
    private double getFunctionMultiplier() {
        int brokenCount = 0;

        if (!cbScreen.isChecked()) {  // 屏幕坏了
            brokenCount++;
        }
        if (!cbBattery.isChecked()) {
            brokenCount++;
        }
        if (!cbCamera.isChecked()) {
            brokenCount++;
        }
        if (!cbButton.isChecked()) {
            brokenCount++;
        }

        // 每个功能坏，价格下降8%
        double multiplier = 1.0 - (brokenCount * 0.08);

        // 最低不低于0.6（即最多下降40%）
        return Math.max(multiplier, 0.6);
    }

    // ==================== 界面显示 ====================


    private void setupSpinners() {
        // 品牌下拉框
        ArrayAdapter<String> brandAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, brands);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBrand.setAdapter(brandAdapter);

        // 品牌选择监听
        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same brands array the adapter was built from, so the two
                // stay in step. The model list is then rebuilt for the new brand.
                selectedBrand = brands[position];
                updateModelSpinner(selectedBrand);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 默认选择第一个品牌
        if (brands.length > 0) {
            // Set by hand so that the fields hold a brand and its first model as soon as the
            // screen is built, without waiting for the spinner's own selection callback.
            selectedBrand = brands[0];
            updateModelSpinner(selectedBrand);
        }
    }

    private void updateModelSpinner(String brand) {
        // If the map has no list for the brand, the previous adapter, listener and selectedModel
        // all stay in place.
        String[] models = brandModels.get(brand);
        if (models != null && models.length > 0) {
            ArrayAdapter<String> modelAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, models);
            modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A new adapter shows the new brand's list, which is why selectedModel is reset to
            // that list's first entry below rather than left on the old brand's model.
            spinnerModel.setAdapter(modelAdapter);

            // The listener captures this call's models array, so a position always indexes the
            // list currently shown. Each brand change installs a new listener that replaces the
            // old one.
            spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedModel = models[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // 默认选择第一个型号
            selectedModel = models[0];
        }
    }




    /**
     * Maps radio button ids to the fixed labels that the multiplier switches expect. An id outside
     * the four checks leaves the previous label, and the labels change only when the checked
     * button changes.
     */
    private void setupRadioGroups() {
        // 存储容量选择
        rgStorage.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_64g) selectedStorage = "64GB";
            else if (checkedId == R.id.rb_128g) selectedStorage = "128GB";
            else if (checkedId == R.id.rb_256g) selectedStorage = "256GB";
            else if (checkedId == R.id.rb_512g) selectedStorage = "512GB";
        });

        // 手机成色选择
        rgCondition.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_excellent) selectedCondition = "95成新";
            else if (checkedId == R.id.rb_good) selectedCondition = "9成新";
            else if (checkedId == R.id.rb_fair) selectedCondition = "8成新";
            else if (checkedId == R.id.rb_poor) selectedCondition = "7成新";
        });
    }




    @Override
    public void initData() {


        // The back button only finishes this activity, which returns to whatever screen started
        // it.
        findViewById(R.id.btn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneEvaluationActivity.this.finish();
                    }
                }
        );
    }

    /**
     * Binds every view from the layout set in setRootView and attaches this activity as the click
     * listener. It then fills the model map before setupSpinners, which reads that map for the
     * first brand. Swapping those two calls would leave the model spinner empty and selectedModel
     * blank, so evaluate would only show the toast.
     */
    @Override
    public void initView() {
        spinnerBrand = findViewById(R.id.spinner_brand);
        spinnerModel = findViewById(R.id.spinner_model);

        // RadioGroup
        rgStorage = findViewById(R.id.rg_storage);

        rgCondition = findViewById(R.id.rg_condition);

        // CheckBox
        cbScreen = findViewById(R.id.cb_screen);
        cbBattery = findViewById(R.id.cb_battery);
        cbCamera = findViewById(R.id.cb_camera);
        cbButton = findViewById(R.id.cb_button);

        // 按钮
        btnEvaluate = findViewById(R.id.btn_evaluate);
        btnReEvaluate = findViewById(R.id.btn_re_evaluate);
        btnGoTest = findViewById(R.id.btn_go_test);

        layoutResult = findViewById(R.id.layout_result);
        tvPriceRange = findViewById(R.id.tv_price_range);
        tvEvaluationDetail = findViewById(R.id.tv_evaluation_detail);

        textFeedback = findViewById(R.id.text_feedback);
        textUserAgreement = findViewById(R.id.text_user_agreement);
        textUserPrivacy = findViewById(R.id.text_user_privacy);


        btnEvaluate.setOnClickListener(this);
        btnReEvaluate.setOnClickListener(this);
        btnGoTest.setOnClickListener(this);
        textFeedback.setOnClickListener(this);
        textUserAgreement.setOnClickListener(this);
        textUserPrivacy.setOnClickListener(this);

        // 初始化数据
        initBrandModels();
        setupSpinners();
        setupRadioGroups();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the six views that initView registered with this listener.
        if (v.getId() == R.id.btn_evaluate) {
            evaluatePhone();
        } else if (v.getId() == R.id.btn_re_evaluate) {
            // Only hides the result panel, keeping the selections and checkbox states. Pressing
            // evaluate again reproduces the same range until something is changed.
            layoutResult.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btn_go_test) {
            // Opens the testing screen as a new activity, with this screen staying underneath it.
            Intent intent = new Intent(this, TestMainActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.text_feedback) {
            // 意见反馈
            startAct(FeedbackActivity.class);
        } else if (v.getId() == R.id.text_user_agreement) {
            // 用户协议
            startAct(UserAgreementActivity.class);
        } else if (v.getId() == R.id.text_user_privacy) {
            // 隐私政策
            startAct(UserPrivacyActivity.class);
        }
    }

    private void showEvaluationResult(EvaluationResult result) {
        // Both bounds are ints, so %d prints them without decimals.
        tvPriceRange.setText(String.format("预估价格：¥%d - ¥%d", result.minPrice, result.maxPrice));
        tvEvaluationDetail.setText(result.detail);
        layoutResult.setVisibility(View.VISIBLE);
        // The focus request is posted to the panel with a 100 ms delay, so it runs after the
        // visibility change has been handled instead of in the same pass.
        layoutResult.postDelayed(() -> layoutResult.requestFocus(), 100);
    }

    @Override
    public void setRootView() {
        // Every findViewById in initView and initData depends on this layout already being set.
        setContentView(R.layout.activity_phone_evaluation);
    }

    /**
     * Fills brandModels with one display list per brand. Each entry is shown in the model spinner
     * and later matched by substring in getBasePrice, so an entry needs a keyword from its brand's
     * branch to get a specific price instead of the brand fallback.
     */
    private void initBrandModels() {
        // 苹果

        brandModels.put("苹果", new String[]{
                // iPhone 16 系列
                "iPhone 16 Pro Max", "iPhone 16 Pro", "iPhone 16 Plus", "iPhone 16",

                // iPhone 15 系列
                "iPhone 15 Pro Max", "iPhone 15 Pro", "iPhone 15 Plus", "iPhone 15",

                // iPhone 14 系列
                "iPhone 14 Pro Max", "iPhone 14 Pro", "iPhone 14 Plus", "iPhone 14",

                // iPhone 13 系列
                "iPhone 13 Pro Max", "iPhone 13 Pro", "iPhone 13 mini", "iPhone 13",

                // iPhone 12 系列
                "iPhone 12 Pro Max", "iPhone 12 Pro", "iPhone 12 mini", "iPhone 12",

                // iPhone 11 系列
                "iPhone 11 Pro Max", "iPhone 11 Pro", "iPhone 11",

                // iPhone X 系列
                "iPhone XS Max", "iPhone XS", "iPhone XR", "iPhone X",

                // iPhone 8 系列
                "iPhone 8 Plus", "iPhone 8",

                // iPhone 7 系列
                "iPhone 7 Plus", "iPhone 7"
        });

        // 华为
        brandModels.put("华为", new String[]{
                // Mate 系列
                "Mate 70 Pro+", "Mate 70 Pro", "Mate 70", "Mate 70 RS",          // 顶配
                "Mate 60 Pro+", "Mate 60 Pro", "Mate 60", "Mate 60 RS",          // 次顶配

                // Pura 系列 - 影像旗舰
                "Pura 70 Ultra", "Pura 70 Pro+", "Pura 70 Pro", "Pura 70",       // 影像旗舰

                // P 系列
                "P60 Pro", "P60", "P60 Art",
                "Mate 50 Pro", "Mate 50", "Mate 50 RS", "P50 Pro", "P50", "P50 Pocket",

                // Mate 40 系列
                "Mate 40 Pro", "Mate 40", "Mate 40 RS",                          // Mate 40系列

                // Nova 系列 - 数字系列
                "Nova 12 Ultra", "Nova 12 Pro", "Nova 12", "Nova 12 SE",        // Nova 12系列
                "Nova 11 Pro", "Nova 11", "Nova 11 SE",                          // Nova 11系列

                // 折叠屏
                "Mate X5", "Mate X3", "Pocket 2"                                 // 折叠屏
        });

        // 小米
        brandModels.put("小米", new String[]{
                // 小米数字系列
                "小米15 Ultra", "小米15 Pro", "小米15",                          // 小米15系列
                "小米14 Ultra", "小米14 Pro", "小米14",                          // 小米14系列
                "小米14 Civi",                                                      // 小米14 Civi
                "小米13 Ultra", "小米13 Pro", "小米13",                          // 小米13系列
                "小米13 Civi", "小米12S Ultra", "小米12S Pro", "小米12S",       // 其他小米机型

                // 小米MIX系列
                "小米MIX Fold 4", "小米MIX Fold 3",                                // 折叠屏
                "MIX Flip",                                                         // 小折叠

                // Redmi K系列
                "Redmi K80 Pro", "Redmi K80",                                       // Redmi K80系列
                "Redmi K70 Pro", "Redmi K70", "Redmi K70E",                         // Redmi K70系列
                "Redmi Note 14 Pro+", "Redmi Note 14 Pro", "Redmi Note 14",        // Redmi Note 14系列
                "Redmi Note 13 Pro+", "Redmi Note 13 Pro", "Redmi Note 13",        // Redmi Note 13系列
                "Redmi Turbo 3", "Redmi Turbo 2",                                   // Redmi Turbo系列

                // Redmi 低价系列
                "Redmi 13C", "Redmi 12", "Redmi A3"                                 // 低价Redmi机型
        });

        // OPPO
        brandModels.put("OPPO", new String[]{
                // Find X系列
                "Find X8 Ultra", "Find X8 Pro", "Find X8",                        // Find X8系列
                "Find X7 Ultra", "Find X7", "Find X7 Pro",                         // Find X7系列
                "Find X6 Pro", "Find X6", "Find X5 Pro",                           // Find X6/X5系列

                // Reno系列
                "Reno 13 Pro", "Reno 13",                                          // Reno 13系列
                "Reno 12 Pro", "Reno 12",                                          // Reno 12系列
                "Reno 11 Pro", "Reno 11", "Reno 11 F",                             // Reno 11系列
                "Reno 10 Pro+", "Reno 10 Pro", "Reno 10",                          // Reno 10系列

                // Find N 系列 - 折叠屏
                "Find N3 Flip", "Find N3",                                          // Find N3系列
                "Find N2 Flip", "Find N2",                                          // Find N2系列

                // A系列
                "A3 Pro", "A2 Pro", "A1 Pro",                                       // Pro系列
                "K12", "K11"                                                         // K系列
        });

        // vivo
        brandModels.put("vivo", new String[]{
                // X系列
                "X200 Pro", "X200", "X200 Pro mini",                                // X200系列
                "X100 Ultra", "X100s Pro", "X100s", "X100 Pro", "X100",             // X100系列
                "X90 Pro+", "X90 Pro", "X90", "X90s",                               // X90系列

                // S系列
                "S20 Pro", "S20",                                                    // S20系列
                "S19 Pro", "S19",                                                    // S19系列
                "S18 Pro", "S18",                                                    // S18系列

                // X Fold/Flip - 折叠屏
                "X Fold3 Pro", "X Fold3",                                           // 折叠屏
                "X Flip",                                                            // 小折叠

                // iQOO系列
                "iQOO 13", "iQOO 12 Pro", "iQOO 12",                                // iQOO数字系列
                "iQOO Neo9 Pro", "iQOO Neo9",                                       // iQOO Neo系列

                // Y系列 - 入门机型
                "Y300 Pro", "Y200", "Y100", "Y78+"                                  // Y系列低价
        });

        // 三星
        brandModels.put("三星", new String[]{
                // S系列
                "Galaxy S25 Ultra", "Galaxy S25+", "Galaxy S25",                    // S25系列
                "Galaxy S24 Ultra", "Galaxy S24+", "Galaxy S24",                   // S24系列
                "Galaxy S23 Ultra", "Galaxy S23+", "Galaxy S23",                    // S23系列

                // Z系列 - 折叠屏
                "Galaxy Z Fold6", "Galaxy Z Fold5", "Galaxy Z Fold4",              // 折叠屏
                "Galaxy Z Flip6", "Galaxy Z Flip5", "Galaxy Z Flip4",              // 小折叠

                // A系列 - 入门机型
                "Galaxy A55", "Galaxy A35", "Galaxy A25",                           // A系列
                "Galaxy M55", "Galaxy M35"                                         // M系列
        });

        // 一加
        brandModels.put("一加", new String[]{
                // 一加数字系列
                "一加13", "一加12", "一加11",                                         // 一加数字系列
                "一加10 Pro",

                // Ace系列
                "一加Ace 5 Pro", "一加Ace 5",                                         // Ace 5
                "一加Ace 3 Pro", "一加Ace 3", "一加Ace 3V",                           // Ace 3
                "一加Ace 2 Pro", "一加Ace 2", "一加Ace 2V",                           // Ace 2

                // 折叠屏和其他机型
                "一加Open",                                                            // 折叠屏
                "一加N3",
                "Nord 3", "Nord CE 3"                                                 // Nord系列
        });

        // 荣耀
        brandModels.put("荣耀", new String[]{
                // Magic系列
                "Magic7 Pro", "Magic7", "Magic7 RSR",                               // Magic7系列
                "Magic6 Pro", "Magic6", "Magic6 至臻版", "Magic6 RSR",              // Magic6系列
                "Magic5 Pro", "Magic5", "Magic5 至臻版",                            // Magic5系列

                // 荣耀200系列
                "荣耀200 Pro", "荣耀200",                                           // 荣耀200系列
                "荣耀200 Lite",

                // 荣耀100系列
                "荣耀100 Pro", "荣耀100",                                           // 荣耀100系列
                "荣耀100 Lite",

                // 荣耀90系列
                "荣耀90 Pro", "荣耀90", "荣耀90 GT",                                // 荣耀90系列

                // 低价系列
                "荣耀X60 Pro", "荣耀X60", "荣耀X50 GT", "荣耀X50",                  // 荣耀X系列
                "荣耀Play9T", "荣耀Play8T",                                         // Play系列

                // 折叠屏
                "荣耀Magic V3", "荣耀Magic Vs3", "荣耀V Purse"                      // 折叠屏
        });

        // 真我
        brandModels.put("真我", new String[]{
                // GT系列
                "GT6", "GT5 Pro", "GT5",                                            // GT系列
                "GT Neo6", "GT Neo5",                                               // GT Neo系列

                // 数字系列
                "12 Pro+", "12 Pro", "12",                                          // 真我12系列
                "11 Pro+", "11 Pro",                                                // 真我11系列

                // Note系列 - 入门机型
                "Note 60", "Note 50",                                               // Note系列

                // C系列
                "C67", "C55"
        });

        // IQOO
        brandModels.put("iQOO", new String[]{
                // iQOO数字系列
                "iQOO 13",                                                            // iQOO 13
                "iQOO 12 Pro", "iQOO 12",                                            // iQOO 12系列
                "iQOO Neo10 Pro", "iQOO Neo10",                                      // iQOO Neo10系列
                "iQOO Neo9 Pro", "iQOO Neo9",                                        // iQOO Neo9系列

                // Z系列
                "iQOO Z9 Turbo", "iQOO Z9",                                          // iQOO Z9系列
                "iQOO Z8",                                                            // iQOO Z8

                "iQOO TWS Air"
        });

        }
    /**
     * Starts the given activity with a boolean extra stored under the key singleStep, which the
     * started screen can read from its intent.
     */
    public void startAct(Class type, boolean singleStep) {
        Intent intent = new Intent(this, type);
        intent.putExtra("singleStep",singleStep);
        this.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass. Each key down is reported as
        // unhandled here, and Activity's own onKeyDown handling does not run.
        return false;
    }
}
