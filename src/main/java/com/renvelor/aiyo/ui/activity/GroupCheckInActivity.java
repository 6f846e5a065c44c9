/*
 * Lets a user check in to an event by typing a verification code: the "id" intent extra read in
 * onCreate is sent with the code through ApiClient.postLiveCode, and when the callback reaches
 * doExtra the activity shows a success toast and closes.
 */
package com.renvelor.aiyo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class GroupCheckInActivity extends BaseActivity {

    @ViewInject(R.id.check_in_et) private EditText et;

    private String id;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_check_in);
        ViewUtils.inject(this);
        // Read once here and reused on every check-in tap as the first argument posted with the
        // code.
        id = getIntent().getStringExtra("id");
        initViews();
    }

    private void initViews() {
        setTitleBarName("活动签到");
    }

    @OnClick(R.id.id_check_in) public void clickCheckIn(View v) {
        String code = et.getText().toString();
        // An empty field shows a prompt toast instead of calling the server.
        if(!StringUtils.isEmpty(code)) {
            postCode(id, code);
        } else {
            toast("请先输入活动验证码哦", true);
        }
    }

    private void postCode(String talkId, String code) {
        ApiClient.getInstance().postLiveCode(activity, talkId, code, new CommonCallback(activity) {
            @Override public void doExtra() {
                toast("签到成功，请耐心等待抽奖结果", true);
                finish();
            }
        });
    }

}
