/*
 * Lets the user edit their partner requirements: age and height ranges picked on four buttons,
 * plus education, city, income and house rows. onCreate injects the views and arrays, seeds
 * province and the labels from the stored UserRequest, and registers on EventBus for Province
 * events that update the city. The range buttons use this class's own popup, and the other rows
 * use UIHelper's. Submit validates both ranges, turns labels into flags and income bounds, and
 * calls modifyMineReqInfo. On success the new UserRequest is posted, saved locally, and the
 * activity finishes.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback2;
import com.renvelor.aiyo.bean.LoginData;
import com.renvelor.aiyo.bean.Province;
import com.renvelor.aiyo.bean.UserRequest;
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

public class EditMineReqInfo extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btn_submit)//提交按钮
    private Button btnSubmit;

    /**
     * These four buttons hold the range ends as text with a unit suffix ("岁" or "cm"). uploadData
     * parses the number back out of that text.
     */
    @ViewInject(R.id.req_age_t_btn)
    private Button reqAgeT;
    @ViewInject(R.id.req_age_d_btn)
    private Button reqAgeD;
    @ViewInject(R.id.req_stature_t_btn)
    private Button reqStatureT;
    @ViewInject(R.id.req_stature_d_btn)
    private Button reqStatureD;
    @ViewInject(R.id.req_edu_layout)
    private RelativeLayout reqEduLayout;
    @ViewInject(R.id.req_edu_tv)
    private TextView reqEduTv;
    @ViewInject(R.id.req_city_layout)
    private RelativeLayout reqCityLayout;
    @ViewInject(R.id.req_city_tv)
    private TextView reqCityTv;
    @ViewInject(R.id.req_income_layout)
    private RelativeLayout reqIncomeLayout;
    @ViewInject(R.id.req_income_tv)
    private TextView reqIncomeTv;
    @ViewInject(R.id.req_house_layout)
    private RelativeLayout reqHouseLayout;
    @ViewInject(R.id.req_house_tv)
    private TextView reqHouseTv;

    /**
     * reqAges and reqStatures fill the range popups. reqEdus and reqHouses are matched by position
     * in getFlag, and reqIncomes by position in setIncomeParams.
     */
    @ResInject(id = R.array.req_age, type = ResType.StringArray)
    private String[] reqAges;
    @ResInject(id = R.array.req_stature, type = ResType.StringArray)
    private String[] reqStatures;
    @ResInject(id = R.array.req_education, type = ResType.StringArray)
    private String[] reqEdus;
    @ResInject(id = R.array.req_income, type = ResType.StringArray)
    private String[] reqIncomes;
    @ResInject(id = R.array.req_house, type = ResType.StringArray)
    private String[] reqHouses;

    /**
     * Province of the chosen city. It is sent with every submit, so it must stay in step with
     * reqCityTv.
     */
    private String province = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_req_info);
        ViewUtils.inject(this);
        // Seeded from the stored requirement so that a submit without a new city choice resends
        // the current province.
        province = getUserReq().getProvince();
        initViews(getUserReq());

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
     * EventBus calls this on the main thread for each posted Province. It sets both the province
     * sent on submit and the city label.
     */
    public void onEventMainThread(Province pro) {
        province = pro.getName();
        reqCityTv.setText(pro.getChooseCity());
    }

    private void initViews(UserRequest req) {
        setTitleBarName(getTextRes(R.string.text_zeouyaoqiu));

        // A unit suffix is added to each stored bound here. A bound of 0 shows as "0岁" or "0cm",
        // which uploadData rejects as not chosen.
        reqAgeT.setText(req.getAge_t() + "岁");
        reqAgeD.setText(req.getAge_d() + "岁");
        reqStatureT.setText(req.getStature_t() + "cm");
        reqStatureD.setText(req.getStature_d() + "cm");
        reqEduTv.setText(MeFragment.getEducation(req.getEducation(), reqEdus));
        // An income requirement of "0" shows as no requirement, and any other lower bound as
        // "N以上". setIncomeParams finds bounds only when this text equals an entry of reqIncomes.
        reqIncomeTv.setText("0".equals(req.getIncome_t())?"无要求":req.getIncome_t()+"以上");
        reqCityTv.setText(req.getCity());
        reqHouseTv.setText("0".equals(req.getHouse())?"无要求":"有房");

        reqEduLayout.setOnClickListener(this);
        reqCityLayout.setOnClickListener(this);
        reqIncomeLayout.setOnClickListener(this);
        reqHouseLayout.setOnClickListener(this);

        btnSubmit.setOnClickListener(this);
        reqAgeT.setOnClickListener(this);
        reqAgeD.setOnClickListener(this);
        reqStatureT.setOnClickListener(this);
        reqStatureD.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The range buttons go through the local showDefaultPopupWindow, which targets a Button
        // and gives the second-value buttons their own item layout. Rows with a TextView use
        // UIHelper, and city opens ChooseCityActivity.
        switch (view.getId()) {
            case R.id.btn_submit:
                uploadData();
                break;

            case R.id.req_age_t_btn:
                showDefaultPopupWindow(activity, reqAges, reqAgeT, view);
                break;

            case R.id.req_age_d_btn:
                showDefaultPopupWindow(activity, reqAges, reqAgeD, view);
                break;

            case R.id.req_stature_t_btn:
                showDefaultPopupWindow(activity, reqStatures, reqStatureT, view);
                break;

            case R.id.req_stature_d_btn:
                showDefaultPopupWindow(activity, reqStatures, reqStatureD, view);
                break;

            case R.id.req_edu_layout:
                UIHelper.showDefaultPopupWindow(activity, reqEdus, reqEduTv, view);
                break;

            case R.id.req_city_layout:
                skip(ChooseCityActivity.class);
                break;

            case R.id.req_income_layout:
                UIHelper.showDefaultPopupWindow(activity, reqIncomes, reqIncomeTv, view);
                break;

            case R.id.req_house_layout:
                UIHelper.showDefaultPopupWindow(activity, reqHouses, reqHouseTv, view);
                break;

            default:
                break;
        }
    }

    /**
     * The checks run in order, age then height. Each stops at the first failure with its own
     * toast, and a request is built only when all of them pass.
     */
    private void uploadData() {
        try {
            Map<String, Object> reqParams = new HashMap<String, Object>();

            // Button text reads like "25岁", so the first two characters are the age. A "岁" among
            // them means a one-digit value such as "0岁", which is treated as not chosen. Text
            // shorter than two characters throws, and the catch tells the user.
            String ageT = reqAgeT.getText().toString().substring(0, 2);
            String ageD = reqAgeD.getText().toString().substring(0, 2);
            if (ageT.contains("岁") || ageD.contains("岁")) {
                toast("年龄选择不正确哦", true);
            } else {
                // Parses the same two leading characters again; for example, "25岁" gives 25.
                int ageT_int = Integer.parseInt(reqAgeT.getText().toString().substring(0, 2));
                int ageD_int = Integer.parseInt(reqAgeD.getText().toString().substring(0, 2));
                // The first age must be strictly below the second. 25 and 30 pass, while 30 and
                // 30, or 30 and 25, show the range toast.
                if (ageT_int >= ageD_int) {
                    toast("年龄范围不正确哦", true);
                } else {
                    // For example, "165cm" gives "165". "0cm" keeps "cm" in its first three
                    // characters and is rejected below.
                    String statureT = reqStatureT.getText().toString().substring(0, 3);
                    String statureD = reqStatureD.getText().toString().substring(0, 3);
                    if (statureT.contains("cm") || statureD.contains("cm")) {
                        toast("身高选择不正确哦", true);
                    } else {
                        // Text that is not digits makes parseInt throw. The catch shows a toast, and
                        // no request is made.
                        int statureT_int = Integer.parseInt(statureT);
                        int statureD_int = Integer.parseInt(statureD);
                        // The same strict rule as for age applies. 160 and 175 pass, while 175 and
                        // 160 fail.
                        if (statureT_int >= statureD_int) {
                            toast("身高范围不正确哦", true);
                        } else {
                            reqParams.put("age_t", "" + ageT_int);
                            reqParams.put("age_d", "" + ageD_int);
                            reqParams.put("stature_t", "" + statureT_int);
                            reqParams.put("stature_d", "" + statureD_int);
                            // getFlag sends each label's position in its array. It sends "" when
                            // the label is not an entry, for example a label from initViews that
                            // differs from every entry.
                            reqParams.put("education", EditMineBaseInfo.getFlag(reqEdus, reqEduTv.getText().toString()));
                            reqParams.put("province", province);
                            reqParams.put("city", reqCityTv.getText().toString());
                            reqParams.put("house", EditMineBaseInfo.getFlag(reqHouses, reqHouseTv.getText().toString()));
                            setIncomeParams(reqIncomes, reqIncomeTv.getText().toString(), reqParams);

                            // On success the server's UserRequest is posted on EventBus, saved
                            // locally, and the screen closes. onRequestEnd does nothing.
                            ApiClient.getInstance().modifyMineReqInfo(activity, reqParams, new CommonCallback2<LoginData>(activity, LoginData.getParser()) {
                                @Override
                                public void onRequestEnd() {}

                                @Override
                                public void doSuccess(LoginData data) {
                                    EventBus.getDefault().post(data.getUserRequest());

                                    saveUserReq(data.getUserRequest());
                                    toast("择偶要求修改成功", true);
                                    finish();
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the try block, including one thrown synchronously by the request
            // call, ends here and shows the age-or-height toast.
            e.printStackTrace();
            toast("年龄或身高选择不正确哦", true);
        }
    }

    /**
     * Maps the chosen income label's position to a lower bound, and income_d is always "0". Index
     * 3 gives 10000. Index 0 gives 0, which initViews later shows as no requirement. A label not
     * in strings, or at an index past 4, adds no keys. It writes into map and returns that same
     * map.
     */
    private Map<String, Object> setIncomeParams(String[] strings, String item, Map<String, Object> map) {
        for (int i = 0; i < strings.length; i++) {
            if (item.equals(strings[i])) {
                switch (i) {
                    case 0:
                        map.put("income_t", "0");
                        map.put("income_d", "0");
                        break;
                    case 1:
                        map.put("income_t", "3000");
                        map.put("income_d", "0");
                        break;
                    case 2:
                        map.put("income_t", "5000");
                        map.put("income_d", "0");
                        break;
                    case 3:
                        map.put("income_t", "10000");
                        map.put("income_d", "0");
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

    /**
     * Builds a focusable, wrap-content popup that lists datas below view. Picking an item writes
     * it into btn and closes the popup.
     */
    private void showDefaultPopupWindow(Context context, String[] datas, final Button btn, View view) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_window, null);
        final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // On older Android versions a PopupWindow without a background drawable ignores outside
        // touches. This transparent one lets setOutsideTouchable dismiss it.
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(colorDrawable);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        ListView listView = (ListView) popupView.findViewById(R.id.popwindow_lv);
        ArrayAdapter<String> arrayAdapter;
        // The two buttons compared as the larger value use a separate item layout,
        // popup_window_item_right.
        if (btn.getId() == R.id.req_age_d_btn || btn.getId() == R.id.req_stature_d_btn) {
            arrayAdapter = new ArrayAdapter<String>(context, R.layout.popup_window_item_right, datas);
        } else {
            arrayAdapter = new ArrayAdapter<String>(context, R.layout.popup_window_item, datas);
        }
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry is copied verbatim into the button, and uploadData later parses its
                // leading characters as the number.
                btn.setText((CharSequence) adapterView.getAdapter().getItem(i));
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.showAsDropDown(view);
    }
}
