/*
 * Shows one event's details from the ActivityDetailData passed in the fragment arguments, and runs
 * its join form. newInstance stores that data under BUNDLE_KEY, and onActivityCreated reads it
 * back and hands it to updateUI. updateUI posts to the main-thread handler to fill in the text
 * fields, then shows or hides sections and colours the status label according to the status code,
 * 0 to 6. commit checks the user's profile and the form before joinThisActivity sends the request.
 * On success, the status and contact details are written into detailData and the screen is
 * redrawn. The user's activity count is then raised, posted over EventBus and saved. Status 4
 * opens a dialog that leads to PayAccountActivity, and the pay button opens the same screen.
 */
package com.renvelor.aiyo.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback2;
import com.renvelor.aiyo.bean.ActivityDetailData;
import com.renvelor.aiyo.bean.ActivityItem;
import com.renvelor.aiyo.bean.JoinResultData;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.ui.BaseFragment;
import com.renvelor.aiyo.ui.activity.ActivityDetailActivity;
import com.renvelor.aiyo.ui.activity.PayAccountActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class ActivityDetailFragment extends BaseFragment {

    /**
     * Built on the main thread, so the view updates posted from updateUI and from the join success
     * path run there.
     */
    private Handler handler = new Handler();

    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.num)
    TextView num;
    @ViewInject(R.id.address)
    TextView address;
    @ViewInject(R.id.content)
    TextView content;
    @ViewInject(R.id.fee)
    TextView fee;

    @ViewInject(R.id.form)
    LinearLayout form;
    @ViewInject(R.id.name)
    EditText name;
    @ViewInject(R.id.tel)
    EditText tel;
    @ViewInject(R.id.wx_id)
    EditText wxId;
    @ViewInject(R.id.others_editText)
    EditText othersEd;

    /** 通过互助报名后显示，报名信息 */
    @ViewInject(R.id.form_info)
    LinearLayout formInfo;
    @ViewInject(R.id.item_name)
    TextView itemName;
    @ViewInject(R.id.item_mobile)
    TextView itemMobile;
    @ViewInject(R.id.item_wxid)
    TextView itemWxid;
    /** 支付区域*/
    @ViewInject(R.id.zhifu_layout)
    LinearLayout zhifuLayout;

    @ViewInject(R.id.activity_status)
    TextView status;
    @ViewInject(R.id.activity_tips_title)
    TextView tipsTitle;
    @ViewInject(R.id.activity_tips_content)
    TextView tipsContent;

    /**
     * Set from the arguments and changed in place after a successful join; the pay dialog also
     * reads its needed amount from it. It stays null when the fragment has no arguments.
     */
    private ActivityDetailData detailData;

    /**
     * Passing the data through the arguments Bundle keeps it when the system recreates the
     * fragment, so the data must be Serializable.
     */
    public static ActivityDetailFragment newInstance(ActivityDetailData data) {
        ActivityDetailFragment f = new ActivityDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(ActivityDetailActivity.BUNDLE_KEY,data);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_activity_detail, container, false);
        // Fills the annotated view fields from v; they stay null until this runs.
        ViewUtils.inject(this,v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        Bundle args = getArguments();
        if(args != null) {
            // updateUI is only called when arguments exist.
            detailData = (ActivityDetailData)args.getSerializable(ActivityDetailActivity.BUNDLE_KEY);
            updateUI(detailData);
        }
    }

    @OnClick(R.id.commit)
    public void commit(View v) { //提交互助报名申请
        //判断当前用户是否完善了个人信息，若没有则提醒；
        if(checkIfCompleteUserInfo()){
            completeUserInfoAlertDialog(activity);
            return;
        }
        final String strName = name.getEditableText().toString();
        final String strTel = tel.getEditableText().toString();
        // The WeChat id and the extra notes are optional and not validated.
        String strWxId = wxId.getEditableText().toString();
        if(StringUtils.isEmpty(strName)) {
            toast(getResources().getString(R.string.please_input_name),false);
            name.requestFocus();
            return;
        }
        // The empty check comes before the format check, so each case gets its own message and the
        // tel field gets focus.
        if(StringUtils.isEmpty(strTel)) {
            toast(getResources().getString(R.string.please_input_tel),false);
            tel.requestFocus();
            return;
        }
        if(!StringUtils.isPhoneNum(strTel)) {
            toast(getResources().getString(R.string.please_input_correct_tel),false);
            tel.requestFocus();
            return;
        }
        //友盟活动报名事件统计
        MobclickAgent.onEvent(activity,"ActivityApply");
        joinThisActivity(strName, strTel, strWxId, othersEd.getText().toString());
    }

    private void joinThisActivity(final String strName, final String strTel, final String strWxId, String others) {
        //提交请求
        ApiClient.getInstance().joinActivity(activity, strName, strTel, strWxId, detailData.getActivityItem().getId(), others, new CommonCallback2<JoinResultData>(activity,JoinResultData.getParser()) {
            @Override
            public void onRequestEnd() {
            }

            @Override
            public void doSuccess(JoinResultData data) {
                toast(getResources().getString(R.string.join_success),false);
                // The new status is written straight away. The contact fields are set inside the
                // posted runnable, and updateUI then posts one more runnable, so the redraw runs
                // after this one.
                detailData.getActivityItem().setStatus(data.getStatus().getStatus());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            detailData.setName(strName);
                            detailData.setMobile(strTel);
                            detailData.setWeixin(strWxId);
                            updateUI(detailData);

                            /* 更改用户信息中活动数加一，并且通知其他界面更新UI*/
                            //首先获取到最新的用户信息，
                            UserInfo ui = getUserInfo();
                            //更改该用户的活动数，加1
                            if(!StringUtils.isEmpty(ui.getActivitys())){
                                int actNum = Integer.parseInt(ui.getActivitys());
                                ui.setActivitys(actNum+1+"");
                            }
                            //发送user变更通知
                            EventBus.getDefault().post(ui);
                            //保存user信息
                            saveUserInfo(ui);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }


    private void updateUI(final ActivityDetailData data) {
        // Posted to the main-thread handler, so callers from any thread can use it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Fills the time string resource with the start and end dates, both formatted as
                // MM月dd日.
                time.setText(getResources().getString(R.string.activity_detail_time_content, StringUtils.longToDate(data.getActivityItem().getDateT(),"MM月dd日"), StringUtils.longToDate(data.getActivityItem().getDateD(),"MM月dd日")));
                num.setText(data.getActivityItem().getPnumber() + "人");
                address.setText(data.getActivityItem().getAddress());
                content.setText(data.getContent());
                // A price of exactly "0" shows as free; any other value, for example "12", shows
                // as "12颗宝石".
                if ("0".equals(data.getPrice())) {
                    fee.setText("免费");
                } else {
                    fee.setText(data.getPrice() + "颗宝石");
                }

                itemName.setText(data.getName());
                itemMobile.setText(data.getMobile());
                itemWxid.setText(data.getWeixin());

                //更新状态
                updateActivityStatus(data.getActivityItem());
            }
        });

    }

    private void updateActivityStatus(ActivityItem item) {
        // The label's colour is set first, then the text and sections for the same status code.
        setActivityStatusLabel(status, item.getStatus());

        // A code outside 0 to 6 leaves the text and sections unchanged. Only status 1 hides the
        // form, and no case hides formInfo, zhifuLayout or tipsContent, so sections shown for an
        // earlier status stay shown.
        switch (item.getStatus()) {
            case 0: //已结束
                status.setText("已结束");
                break;
            case 1: //审核中
                status.setText("审核中");
                //显示审核中界面，直接显示报名信息
                form.setVisibility(View.GONE);
                formInfo.setVisibility(View.VISIBLE);
                tipsTitle.setText("报名火速审核中");
                tipsContent.setText("耐心再耐心一点");
                break;
            case 2: //已报名
                status.setText("已报名");
                //显示无法报名的样式
                formInfo.setVisibility(View.VISIBLE);
                tipsTitle.setText("报名成功");
                tipsContent.setText("请关注爱哟小红娘发送的活动详情");
                break;
            case 3: //进行中
                status.setText("进行中");
                form.setVisibility(View.VISIBLE);
                break;
            case 4: //待支付
                status.setText("待付款");
                //显示无法报名的样式
                formInfo.setVisibility(View.VISIBLE);
                zhifuLayout.setVisibility(View.VISIBLE);
                tipsTitle.setText("审核通过，待付款");
                tipsContent.setVisibility(View.GONE);
                //弹出提示框
                alertDialogToPay(detailData.getNeedKgs());
                break;
            case 5: //审核失败
                status.setText("审核失败");
                //显示无法报名的样式
                formInfo.setVisibility(View.VISIBLE);
                tipsTitle.setText("审核失败");
                tipsContent.setText("你来晚了，名额满了");
                break;
            case 6: //失效
                status.setText("报名失效");
                //显示无法报名的样式
                formInfo.setVisibility(View.VISIBLE);
                tipsTitle.setText("报名失效");
                tipsContent.setText("支付逾期，名额被抢占啦");
                break;
        }
    }

    private void setActivityStatusLabel(TextView textView, int status) {
        /**
         * 活动状态
         0已结束
         1审核中
         2已报名
         3进行中
         4待支付
         5审核失败
         6报名失效
         */


        GradientDrawable shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.activity_status_label).mutate();
        switch (status){
            case 0: //已结束
                // A stroke 2 pixels wide, with the text in the same colour.
                shapeDrawable.setStroke(2, Color.parseColor("#b7b7b7"));
                textView.setBackgroundDrawable(shapeDrawable);
                textView.setTextColor(Color.parseColor("#b7b7b7"));
                break;
            case 1: //审核中
                shapeDrawable.setStroke(2, Color.parseColor("#5e97d1"));
                textView.setBackgroundDrawable(shapeDrawable);
                textView.setTextColor(Color.parseColor("#5e97d1"));
                break;
            case 2: //已报名
                shapeDrawable.setStroke(2, Color.parseColor("#f59807"));
                textView.setBackgroundDrawable(shapeDrawable);
                textView.setTextColor(Color.parseColor("#f59807"));
                break;
            case 3: //进行中
                shapeDrawable.setStroke(2, Color.parseColor("#726cbf"));
                textView.setBackgroundDrawable(shapeDrawable);
                textView.setTextColor(Color.parseColor("#726cbf"));
                break;
            case 4: //待支付
                shapeDrawable.setStroke(2, Color.parseColor("#36b795"));
                textView.setBackgroundDrawable(shapeDrawable);
                textView.setTextColor(Color.parseColor("#36b795"));
                break;
            case 5: //审核失败
                shapeDrawable.setStroke(2, Color.parseColor("#e85f5f"));
                textView.setBackgroundDrawable(shapeDrawable);
                textView.setTextColor(Color.parseColor("#e85f5f"));
                break;
            // Status 6 uses the same red as status 5.
            case 6: //失效
                shapeDrawable.setStroke(2, Color.parseColor("#e85f5f"));
                textView.setBackgroundDrawable(shapeDrawable);
                textView.setTextColor(Color.parseColor("#e85f5f"));
                break;
        }
    }

    /** 弹出窗口提示支付互助费*/
    private void alertDialogToPay(String needs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("活动支付");
        // The needed amount is inserted as the raw string from detailData.
        builder.setMessage("报名已通过审核，你还差"+needs+"颗宝石才能支付成功~");
        builder.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the recharge screen after the dialog is closed.
                Intent intent = new Intent(activity, PayAccountActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /** 去充值*/
    @OnClick(R.id.to_pay)
    public void clickToPay(View v){
        // Opens the same screen as the dialog's recharge button, without showing a dialog.
        Intent intent = new Intent(activity, PayAccountActivity.class);
        startActivity(intent);
    }

}
