/*
 * Lets the user edit their own profile (stature, education, city, profession, income, marriage,
 * children, house, car) and submit it. onCreate injects the views and string arrays, seeds the
 * province field and the labels from the stored user info, and registers on EventBus so that a
 * posted Province event updates the city and province. Each row except city opens a popup list
 * from its array, and the pick is written into that row's TextView. Submit reads those labels
 * back, turns list labels into index flags and income bounds, and sends them with modifyMineInfo.
 * A successful reply is posted on EventBus, saved, and closes the screen.
 */
package com.renvelor.aiyo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback2;
import com.renvelor.aiyo.bean.LoginData;
import com.renvelor.aiyo.bean.Province;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.fragment.MeFragment;
import com.renvelor.aiyo.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class EditMineBaseInfo extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.stature_layout)
    private RelativeLayout statureLayout;
    @ViewInject(R.id.education_layout)
    private RelativeLayout eduLayout;
    @ViewInject(R.id.city_layout)
    private RelativeLayout cityLayout;
    @ViewInject(R.id.profession_layout)
    private RelativeLayout profeLayout;
    @ViewInject(R.id.income_layout)
    private RelativeLayout incomeLayout;
    @ViewInject(R.id.marriage_layout)
    private RelativeLayout marriageLayout;
    @ViewInject(R.id.children_layout)
    private RelativeLayout childrenLayout;
    @ViewInject(R.id.house_layout)
    private RelativeLayout houseLayout;
    @ViewInject(R.id.car_layout)
    private RelativeLayout carLayout;

    @ViewInject(R.id.stature_tv)
    private TextView statureTv;
    @ViewInject(R.id.education_tv)
    private TextView eduTv;
    @ViewInject(R.id.city_tv)
    private TextView cityTv;
    @ViewInject(R.id.profession_tv)
    private TextView profeTv;
    @ViewInject(R.id.income_tv)
    private TextView incomeTv;
    @ViewInject(R.id.marriage_tv)
    private TextView marriageTv;
    @ViewInject(R.id.children_tv)
    private TextView childrenTv;
    @ViewInject(R.id.house_tv)
    private TextView houseTv;
    @ViewInject(R.id.car_tv)
    private TextView carTv;

    @ViewInject(R.id.btn_submit)//提交按钮
    private Button btnSubmit;

    /**
     * These arrays fill the popups and also decode labels on submit. getFlag sends a label's
     * position in its array, so reordering an array changes the value sent.
     */
    @ResInject(id = R.array.stature, type = ResType.StringArray)
    private String[] statures;
    @ResInject(id = R.array.education, type = ResType.StringArray)//学历
    private String[] educations;
    @ResInject(id = R.array.profession, type = ResType.StringArray)//职业
    private String[] professions;
    @ResInject(id = R.array.income, type = ResType.StringArray)//收入
    private String[] incomes;
    @ResInject(id = R.array.marriage, type = ResType.StringArray)//婚姻状态
    private String[] marriages;
    @ResInject(id = R.array.children, type = ResType.StringArray)//是否有子女
    private String[] childrens;
    @ResInject(id = R.array.house, type = ResType.StringArray)//房产
    private String[] houses;
    @ResInject(id = R.array.car, type = ResType.StringArray)//车产
    private String[] cars;

    /**
     * Province name sent with every submit. It is kept apart from cityTv because that label shows
     * only the city.
     */
    private String province = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_base_info);
        ViewUtils.inject(this);

        // Seeded from stored info so that a submit without a new city choice still carries the
        // current province.
        province = getUserInfo().getProvince();
        initViews(getUserInfo());

        // Paired with the unregister in onDestroy, since the bus keeps a reference to each
        // registered subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted Province. It updates both the
     * province sent on submit and the city label.
     */
    public void onEventMainThread(Province pro) {
        province = pro.getName();
        cityTv.setText(pro.getChooseCity());
    }

    private void initViews(UserInfo info) {
        setTitleBarName(getTextRes(R.string.text_gerenziliao));

        // uploadData relies on the "cm" suffix, because it takes the first three characters as the
        // height. A stored 0 shows as "0cm", which is rejected there.
        statureTv.setText(info.getStature() + "cm");
        eduTv.setText(info.getEducation());
        cityTv.setText(info.getCity());
        profeTv.setText(info.getProfession());
        // Income shows as "lower~upper", except a lower bound of "30000", which shows as
        // open-ended. uploadData recovers bounds only when this label equals an entry of incomes.
        if ("30000".equals(info.getIncome_t())) {
            incomeTv.setText(info.getIncome_t() + "以上");
        } else {
            incomeTv.setText(info.getIncome_t() + "~" + info.getIncome_d());
        }

        // MeFragment helpers turn stored codes into labels from the same arrays the popups use.
        marriageTv.setText(MeFragment.getMariage(info.getMarriage(), marriages));
        childrenTv.setText("0".equals(info.getChildren()) ? "无子女" : "有子女");
        houseTv.setText(MeFragment.getHouse(info.getHouse(), houses));
        carTv.setText("0".equals(info.getCar()) ? "已购车" : "无车");

        btnSubmit.setOnClickListener(this);
        statureLayout.setOnClickListener(this);
        eduLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        profeLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        marriageLayout.setOnClickListener(this);
        childrenLayout.setOnClickListener(this);
        houseLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // City opens ChooseCityActivity rather than a popup. Its result arrives through
        // onEventMainThread.
        switch (view.getId()) {
            case R.id.btn_submit:
                uploadData();
                break;
            case R.id.stature_layout:
                UIHelper.showDefaultPopupWindow(activity, statures, statureTv, view);
                break;
            case R.id.education_layout:
                UIHelper.showDefaultPopupWindow(activity, educations, eduTv, view);
                break;
            case R.id.city_layout:
                skip(ChooseCityActivity.class);
                break;
            case R.id.profession_layout:
                UIHelper.showDefaultPopupWindow(activity, professions, profeTv, view);
                break;
            case R.id.income_layout:
                UIHelper.showDefaultPopupWindow(activity, incomes, incomeTv, view);
                break;
            case R.id.marriage_layout:
                UIHelper.showDefaultPopupWindow(activity, marriages, marriageTv, view);
                break;
            case R.id.children_layout:
                UIHelper.showDefaultPopupWindow(activity, childrens, childrenTv, view);
                break;
            case R.id.house_layout:
                UIHelper.showDefaultPopupWindow(activity, houses, houseTv, view);
                break;
            case R.id.car_layout:
                UIHelper.showDefaultPopupWindow(activity, cars, carTv, view);
                break;
            default:
                break;
        }
    }

    /**
     * The request is built from the visible labels, not from the stored UserInfo, so it sends
     * whatever each row shows at submit time. Any exception, such as a height label under three
     * characters, is only printed, and no request is made.
     */
    private void uploadData() {
        try {
            Map<String, Object> reqParams = new HashMap<String, Object>();
            String stature = statureTv.getText().toString();
            // For example, "175cm" gives "175", which is sent. "0cm" keeps "cm" in its first three
            // characters and triggers the toast.
            if (stature.substring(0, 3).contains("cm")) {
                toast("身高填写不正确哦", true);
            } else {
                reqParams.put("stature", stature.substring(0, 3));
                reqParams.put("education", eduTv.getText().toString());
                reqParams.put("province", province);
                reqParams.put("city", cityTv.getText().toString());
                reqParams.put("profession", profeTv.getText().toString());
                // getIncome adds income_t and income_d into reqParams itself, so its return value
                // is not needed.
                getIncome(incomes, incomeTv.getText().toString(), reqParams);
                reqParams.put("marriage", getFlag(marriages, marriageTv.getText().toString()));
                reqParams.put("children", getFlag(childrens, childrenTv.getText().toString()));
                reqParams.put("house", getFlag(houses, houseTv.getText().toString()));
                reqParams.put("car", getFlag(cars, carTv.getText().toString()));

                // On success the server's updated UserInfo is posted on EventBus, saved locally,
                // and the screen closes. onRequestEnd does nothing.
                ApiClient.getInstance().modifyMineInfo(activity, reqParams, new CommonCallback2<LoginData>(activity, LoginData.getParser()) {
                    @Override
                    public void onRequestEnd() {}

                    @Override
                    public void doSuccess(LoginData data) {
                        EventBus.getDefault().post(data.getUserinfo());

                        saveUserInfo(data.getUserinfo());
                        toast("修改个人资料成功", true);
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the position of item in strings as text; the third entry, for example, gives "2". If
     * no entry matches, or if strings or item is null and the loop throws, it returns "".
     */
    public static String getFlag(String[] strings, String item) {
        try {
            for (int i = 0; i < strings.length; i++) {
                if (item.equals(strings[i]))
                    return String.valueOf(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps the chosen income label to lower and upper bounds by its position in strings. Index 2
     * gives income_t 5000 and income_d 10000. Index 4 gives 30000 with an upper bound of 0. A
     * label not in strings, or at an index past 4, adds no income keys. It writes into map and
     * returns that same map.
     */
    private Map<String, Object> getIncome(String[] strings, String item, Map<String, Object> map) {
        for (int i = 0; i < strings.length; i++) {
            if (item.equals(strings[i])) {
                switch (i) {
                    case 0:
                        map.put("income_t", "0");
                        map.put("income_d", "3000");
                        break;
                    case 1:
                        map.put("income_t", "3000");
                        map.put("income_d", "5000");
                        break;
                    case 2:
                        map.put("income_t", "5000");
                        map.put("income_d", "10000");
                        break;
                    case 3:
                        map.put("income_t", "10000");
                        map.put("income_d", "30000");
                        break;
                    case 4:
                        map.put("income_t", "30000");
                        map.put("income_d", "0");
                        break;
                }
            }
        }
        return map;
    }
}
