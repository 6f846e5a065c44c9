/*
 * Shows the result of a love test, taking the answer, tip count, next test id and member list
 * either from Intent extras or, when no answer was passed, from a server call by test id. Both
 * paths fill the same views: title and text from the answer, the tip count through initTips, and a
 * grid of members whose cells open that user's profile. The retry, next-test and share handlers
 * read the fields set by those paths. Retry and share do nothing until answer is set. mController
 * is created at the end of onCreate and is then used by clickShare and onActivityResult.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.LikeItemsGridViewAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.api.UrlManager;
import com.renvelor.aiyo.bean.LikeItem;
import com.renvelor.aiyo.bean.ShareData;
import com.renvelor.aiyo.bean.TestAnswer;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UMengShare;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.List;

import org.json.JSONObject;

public class LoveTestResultActivity extends BaseActivity {

    @ViewInject(R.id.test_result_title)
    private TextView resultTitle;
    @ViewInject(R.id.test_result_content)
    private TextView resultContent;
    @ViewInject(R.id.test_result_tips)
    private TextView resultTips;
    @ViewInject(R.id.do_test_users_gridview)
    private GridView gridView;
    @ViewInject(R.id.tips_layout)
    private LinearLayout tipsLayout;
    @ViewInject(R.id.tv_tips_two)
    private TextView tipsTwo;
    /**
     * Test id from the Intent; it is used for the server fetch, the retry Intent and the share
     * link.
     */
    private String gid;
    /**
     * Id of the following test; if it is empty, clickNextTest shows a toast instead of navigating.
     */
    private String nextGid;
    /**
     * Stays null if neither path yields an answer, which makes clickTryAgain and clickShare do
     * nothing.
     */
    private TestAnswer answer;
    private int ln;
    /**
     * Question text from the Intent, used only as the share title.
     */
    private String testContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_test_result_activity);
        ViewUtils.inject(this);
        setTitleBarName(getTextRes(R.string.love_test_result_title));
        gid = this.getIntent().getStringExtra("gid");
        testContent = this.getIntent().getStringExtra("content");

        // If the caller passed an answer, the screen is built from extras and no request is made;
        // otherwise everything comes from getTestResult.
        answer = (TestAnswer) this.getIntent().getSerializableExtra("answer");
        if(answer == null) {
            getTestResult(gid);
        } else {
            try {
                nextGid = this.getIntent().getStringExtra("nextGid");
                // A missing "ln" extra defaults to 0, which makes initTips swap tipsLayout for
                // tipsTwo.
                ln = this.getIntent().getIntExtra("ln", 0);
                initTips(ln);
                // srmembers arrives as a JSON array string of LikeItem; Gson returns null for a
                // missing string, which the size check below handles.
                String data = this.getIntent().getStringExtra("srmembers");
                Gson gson = new Gson();
                List<LikeItem> members = gson.fromJson(data, new TypeToken<List<LikeItem>>() {
                }.getType());

                resultTitle.setText(answer.getContent());
                resultContent.setText(answer.getAother());

                // With no members the grid keeps no adapter and shows nothing.
                if(members == null || members.size() == 0) {
                } else {
                    LikeItemsGridViewAdapter gridViewAdapter = new LikeItemsGridViewAdapter(members, activity, R.layout.item_me_like, 1);
                    gridView.setAdapter(gridViewAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        UMengShare.initShare(mController);
    }

    /**
     * Shows a progress dialog and requests the result for gid; doExtra reads the response's data
     * object, and the dialog is dismissed only in doElse.
     */
    private void getTestResult(String gid) {
        showDialog();
        ApiClient.getInstance().getTestResult(activity, gid, new CommonCallback(activity) {

            @Override
            public void doExtra() {
                JSONObject data = object.optJSONObject("data");
                nextGid = data.optString("next_gid");
                ln = data.optInt("l_n");
                initTips(ln);

                // The answer is the first object of the "variables" array; if parsing yields null,
                // the title and text keep their layout values.
                answer = TestAnswer.parse(data.optJSONArray("variables").optJSONObject(0));
                if(answer != null) {
                    resultTitle.setText(answer.getContent());
                    resultContent.setText(answer.getAother());
                }

                List<LikeItem> members = LikeItem.parse(data.optJSONArray("srmembers"));

                if(members == null || members.size() == 0) {
                } else {
                    LikeItemsGridViewAdapter gridViewAdapter = new LikeItemsGridViewAdapter(members, LoveTestResultActivity.this.activity, R.layout.item_me_like, 1);
                    gridView.setAdapter(gridViewAdapter);
                }
            }


            @Override
            public void doElse() {
                LoveTestResultActivity.this.dismissDialog();
            }
        });
    }


    @OnItemClick(R.id.do_test_users_gridview)
    public void gridViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter at the tapped position; a null item or an empty uid is
        // ignored.
        LikeItem item = (LikeItem) parent.getAdapter().getItem(position);
        if(item != null && !StringUtils.isEmpty(item.getUid())) {
            skipToUserDetailActivity(activity, item.getUid());
        }
    }
    @OnClick(R.id.tryagain_layout)
    public void clickTryAgain(View view) {
        if(answer != null) {
            // Reopens the detail screen for the same gid with tryagain set to 1 and closes this
            // result screen.
            Intent intent = new Intent(activity, LoveTestDetailActivity.class);
            intent.putExtra("id", gid);
            intent.putExtra("tryagain", 1);
            startActivity(intent);
            finish();
        }
    }

    @OnClick(R.id.next_test_layout)
    public void clickNextTest(View view) {
        if(!StringUtils.isEmpty(nextGid)) {
            Intent intent = new Intent(activity, LoveTestDetailActivity.class);
            intent.putExtra("id", nextGid);
            startActivity(intent);
            finish();
        } else {
            toast("暂无下一题哦", true);
        }
    }

    @OnClick(R.id.do_test_main_share)
    public void clickShare(View view) {
        if (answer != null){
            ShareData shareData = new ShareData();
            shareData.setTitle(testContent);
            // For example, content "A" and aother "B" give "我在爱哟回答了：A。B".
            shareData.setContent("我在爱哟回答了：" + answer.getContent() + "。" + answer.getAother());
            shareData.setImageUrl(UMengShare.LOVE_TEST);
            // The link appends the user's uid and the test gid as query parameters; with uid 5 and
            // gid 7 it ends in "&uid=5&gid=7".
            shareData.setTagetUrl(UrlManager.getHttpUrl("index_new.php?g=app1&m=Share&a=tqa") + "&uid=" +getUserInfo().getUid() +"&gid=" + gid);
            UMengShare.postShareContent(mController, activity, shareData);
        }
    }

    /**
     * Writes ln as text; when ln is 0 it hides tipsLayout and shows tipsTwo, and for any other
     * value it leaves their visibility as it was.
     */
    private void initTips(int ln) {
        resultTips.setText(ln + "");
        if(ln == 0){
            tipsLayout.setVisibility(View.GONE);
            tipsTwo.setVisibility(View.VISIBLE);
        }
    }

    UMSocialService mController;
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the share SSO handler registered for this request code so that a
        // login started by sharing can complete; other request codes are ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
