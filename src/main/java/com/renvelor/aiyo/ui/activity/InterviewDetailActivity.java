/*
 * Shows an interview article: a web view body filled from a template, plus a header with the
 * guest's title, name, age, height, job and pictures, with sharing and a link to the guest's
 * profile. It extends BaseWebViewActivity, supplying the layout, title, template file name and
 * getData, which places the content into the template. loadData fetches the detail once and caches
 * it in detail, and later calls reuse the cache. A scroll listener fades in the top bar and title
 * as the page scrolls.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback2;
import com.renvelor.aiyo.api.UrlManager;
import com.renvelor.aiyo.bean.InterviewDetail;
import com.renvelor.aiyo.bean.InterviewDetailData;
import com.renvelor.aiyo.bean.ShareData;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UMengShare;
import com.renvelor.aiyo.widget.CircleImageView;
import com.renvelor.aiyo.widget.OnListenerScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

public class InterviewDetailActivity extends BaseWebViewActivity {

    private String id;

    /**
     * Null until the first load succeeds; the share and profile taps do nothing while it is null.
     */
    private InterviewDetail detail;

    @ViewInject(R.id.title_name) private TextView titleName;
    @ViewInject(R.id.interview_detail_title) private TextView interviewTitle;
    @ViewInject(R.id.interview_user_name) private TextView userName;
    @ViewInject(R.id.interview_user_age) private TextView userAge;
    @ViewInject(R.id.interview_user_stature) private TextView userStature;
    @ViewInject(R.id.interview_user_profession) private TextView userProfession;
    @ViewInject(R.id.interview_user_avatar) private CircleImageView avatar;

    @ViewInject(R.id.interview_detail_big_avatar) private ImageView bigAvatar;

    @ViewInject(R.id.top_bar) private RelativeLayout topLayout;
    @ViewInject(R.id.scrollview) private OnListenerScrollView scrollView;

    // 友盟分享控制器
    UMSocialService mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Uses the injected topLayout, so it has to follow ViewUtils.inject.
        initStatusBarAndTitleBar(topLayout);
        id = getIntent().getStringExtra("id");
        initViews();
        loadData();
        // The share controller is created here; onActivityResult and onClickShare both use it.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        UMengShare.initShare(mController);
    }

    private void initViews() {

        // The top bar and title start fully transparent and are faded in by the scroll listener.
        topLayout.getBackground().setAlpha(0);
        titleName.setAlpha(0);

        // The big picture gets a 4:3 box from the screen width, so a width of 1080 px gives a
        // height of 810 px.
        int height = (AppUtils.getWidth(activity) * 3 / 4);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);

        bigAvatar.setLayoutParams(layoutParams);

        scrollView.setScrollViewListener(new OnListenerScrollView.ScrollViewListener() {

            @Override public void onScrollChanged(OnListenerScrollView scrollView,
                                                  int x, int y, int oldx, int oldy) {
                // For offsets up to 255 the bar alpha follows y, snapping to 0 below 20 and to 255
                // above 230, and the title alpha is y/255; y=128 gives bar 128 and title about
                // 0.5. Offsets above 255 leave both at the last value set.
                if (y <= 255){
                    if (y < 20){
                        topLayout.getBackground().setAlpha(0);
                    } else if(y > 230) {
                        topLayout.getBackground().setAlpha(255);
                    } else {
                        topLayout.getBackground().setAlpha(y);
                    }
                    titleName.setAlpha(y / 255f);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // A cached detail only re-renders the body; updateBaseInfo runs only after the first
        // successful fetch.
        if(detail != null) {
            updateUI(detail.getContent());
        } else {
            showDialog();
            ApiClient.getInstance().getInterviewDetail(this, id, new CommonCallback2<InterviewDetailData>(this, InterviewDetailData.getParser()) {

                @Override public void onRequestEnd() {
                    dismissDialog();
                }

                @Override public void doSuccess(InterviewDetailData result) {
                    detail = result.getDetail();
                    // The body is rendered before the header fields are filled.
                    updateUI(detail.getContent());
                    updateBaseInfo(detail);
                }
            });
        }
    }

    @Override public int getLayoutRes() {
        return R.layout.activity_interview_detail;
    }

    @Override public int getActivityTitleRes() {
        return R.string.interview_detail;
    }

    @Override public String getTemplateFileName() {
        return "index_module.txt";
    }

    @Override
    public String getData(String content) {
        // template comes from the base class, and the content fills its format placeholder.
        return String.format(template, content);
    }

    /**
     * 处理分享功能
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK's handler for this request code, if there is one, completes a single
        // sign-on authorization started while sharing.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     *  功能描述：分享
     */
    @OnClick(R.id.interview_detail_share) public void onClickShare(View v) {
        if(detail != null) {
            ShareData shareData = new ShareData();
            shareData.setTitle(detail.getTitle());
            shareData.setContent(detail.getIntro());
            // The image and target link are built from the detail's pic and id; the target URL
            // gets &iid= with the interview id appended.
            shareData.setImageUrl("http://media.example/" + detail.getPic());
            shareData.setTagetUrl(UrlManager.getHttpUrl("index_new.php?g=app1&m=Share&a=interview")
                    + "&iid=" + detail.getId());
            UMengShare.postShareContent(mController, activity, shareData);
        }
    }

    /**
     *  功能描述：跳转个人页面
     */
    @OnClick(R.id.interview_user_info) public void onClickToUserInfo(View v) {
        if(detail != null) {
            skipToUserDetailActivity(activity, detail.getUid());
        }
    }

    private void updateBaseInfo(InterviewDetail detail) {
        interviewTitle.setText(detail.getTitle());
        userName.setText("本期嘉宾：" + detail.getMember());
        userAge.setText(detail.getAge() + "岁");
        userStature.setText(detail.getStature() + "cm");
        userProfession.setText(detail.getProfession());
        // The large picture uses the full pic path, while the small avatar below uses the
        // thumbnail path from StringUtils.getThumbPic.
        ImageUtils.loadNetWorkImageView(activity, bigAvatar, "http://media.example/" + detail.getPic(), false);
        ImageUtils.loadNetWorkImageView(
                activity, avatar, "http://media.example/" + StringUtils.getThumbPic(detail.getAvatar()), false);
    }
}
