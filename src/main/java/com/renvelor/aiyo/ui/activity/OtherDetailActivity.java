/*
 * Shows another user's profile and lets the viewer like or un-like, message, block, unblock or
 * report that user. onCreate injects views and resources, looks up the header widgets, shows a
 * one-time guide overlay while its setting is on, and calls requestData with the user id from the
 * intent. The server reply is parsed into userInfo, userReq and albums, and a Runnable posted to
 * the main thread fills the screen through initViews and adds one thumbnail per album. initViews
 * also sets every click and scroll listener, so those actions exist only after a load in which
 * both profile parts parsed. The relation string on userInfo ("likey", "Shielding" or empty)
 * drives the heart, its label and the menu items, and each change to it is saved per uid through
 * saveUserItemRelation.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.Album;
import com.renvelor.aiyo.bean.ChatBean;
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.bean.UserItem;
import com.renvelor.aiyo.bean.UserRequest;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.fragment.MeFragment;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UIHelper;
import com.renvelor.aiyo.widget.CircleImageView;
import com.renvelor.aiyo.widget.PullToZoomScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OtherDetailActivity extends BaseActivity {

    /**
     * Key for the guide-overlay setting: onCreate shows the overlay while AppContext returns true
     * for it, and clickForSure stores false so later visits skip it.
     */
    public static String OTHER_GUIDE_KEY = "other_guide_key";
    /**
     * Intent extra that holds the uid of the profile to show; onCreate passes it to requestData
     * unchanged, even when it is null.
     */
    public static String INTENT_USER_ID = "user_id";
    /**
     * Pronoun chosen in initViews from the profile's sex and joined into the title, the prompt and
     * the like labels; it is assigned only when the profile object is non-null.
     */
    private String sex;
    @ViewInject(R.id.title_layout)
    private RelativeLayout titleLayout;
    @ViewInject(R.id.title_name)
    private TextView titleName;
    @ViewInject(R.id.ib_more)
    private ImageButton moreBtn;
    /**
     * Package-private and filled by ViewUtils.inject; initUI finds the header widgets through this
     * view's root view.
     */
    @ViewInject(R.id.zoom_scollview)
    PullToZoomScrollView zoomScrollView;

    /**
     * These three string arrays are injected together with the views; initViews passes them to the
     * MeFragment lookups that turn marriage, house and education codes into display text.
     */
    @ResInject(id = R.array.house, type = ResType.StringArray)
    private String[] houses;
    @ResInject(id = R.array.marriage, type = ResType.StringArray)
    private String[] marriages;
    @ResInject(id = R.array.req_education, type = ResType.StringArray)
    private String[] reqEdus;

    /**
     * Header widgets, all looked up in initUI; they stay null until initUI runs, so initUI must
     * come before any server data is shown.
     */
    private LinearLayout containerLay;
    private TextView userAge;
    private TextView userStarSign;
    private TextView userLocation;
    private TextView inHeartText;
    private CircleImageView meHeadicon;
    private LinearLayout likeLayout;
    private LinearLayout messageLayout;

    private GridLayout userNatureGL;
    private GridLayout userInterestGL;

    /**
     * Rows for the viewed user's own attributes, all filled from UserInfo in initViews.
     */
    private TextView rowShengao;
    private TextView rowShuxiang;
    private TextView rowXueli;
    private TextView rowChengshi;
    private TextView rowHangye;
    private TextView rowYueshouru;
    private TextView rowHunyin;
    private TextView rowZinv;
    private TextView rowZhufang;
    private TextView rowCheliang;

    /**
     * Rows for the partner requirements; initViews fills them only when a UserRequest parsed.
     */
    private TextView rowNianlingyaoqiu;
    private TextView rowshengaoyaoqiu;
    private TextView rowXueliyaoqiu;
    private TextView rowYueShouruyaoqiu;
    private TextView rowChengshiyaoqiu;
    private TextView rowZhufangyaoqiu;

    private ImageView headImagebg;
    private TextView meName;
    private RelativeLayout comNameLayout;
    private TextView comName;
    private ImageView comLine;
    private ImageView comFlag;

    private ImageView likeHeartImg;
    private TextView likeTaTv;
    /**
     * Hint that is made visible when the reply carries no albums or an empty album list.
     */
    private TextView noPic;
    private TextView userInterestTaTv;
    //添加兴趣特征
    private TextView chooseTagTv;

    /**
     * Looks up each header widget by id under scrollView.getRootView(), which is the window's root
     * view, so the ids can sit anywhere in the activity's layout. It also touches titleLayout, so
     * it needs ViewUtils.inject to have run first.
     */
    private void initUI(PullToZoomScrollView scrollView) {
        View headView = scrollView.getRootView();
        headImagebg = (ImageView) headView.findViewById(R.id.iv_zoom);
        meHeadicon = (CircleImageView) headView.findViewById(R.id.me_headicon);
        meName = (TextView) headView.findViewById(R.id.me_name);
        comFlag = (ImageView) headView.findViewById(R.id.com_flag_image);
        userAge = (TextView) headView.findViewById(R.id.user_age);
        userStarSign = (TextView) headView.findViewById(R.id.user_starsign);
        userLocation = (TextView) headView.findViewById(R.id.user_location);
        inHeartText = (TextView) headView.findViewById(R.id.inHeartText);
        containerLay = (LinearLayout) headView.findViewById(R.id.containerLay);
        likeLayout = (LinearLayout) headView.findViewById(R.id.click_like_layout);
        messageLayout = (LinearLayout) headView.findViewById(R.id.click_message_layout);

        comNameLayout = (RelativeLayout) headView.findViewById(R.id.com_name_layout);
        comName = (TextView) headView.findViewById(R.id.com_name);
        comLine = (ImageView) headView.findViewById(R.id.com_line);

        userNatureGL = (GridLayout) headView.findViewById(R.id.user_nature_gridLayout);
        userInterestGL = (GridLayout) headView.findViewById(R.id.user_interest_gridLayout);

        chooseTagTv = (TextView) headView.findViewById(R.id.choose_tag_for_ta_tv);
        userInterestTaTv = (TextView) headView.findViewById(R.id.user_interest_ta_tv);

        rowShengao = (TextView) headView.findViewById(R.id.me_row_shengao);
        rowShuxiang = (TextView) headView.findViewById(R.id.me_row_shuxiang);
        rowXueli = (TextView) headView.findViewById(R.id.me_row_xueli);
        rowChengshi = (TextView) headView.findViewById(R.id.me_row_chengshi);
        rowHangye = (TextView) headView.findViewById(R.id.me_row_hangye);
        rowYueshouru = (TextView) headView.findViewById(R.id.me_row_yueshouru);
        rowHunyin = (TextView) headView.findViewById(R.id.me_row_hunyin);
        rowZinv = (TextView) headView.findViewById(R.id.me_row_zinv);
        rowZhufang = (TextView) headView.findViewById(R.id.me_row_zhufang);
        rowCheliang = (TextView) headView.findViewById(R.id.me_row_cheliang);

        rowNianlingyaoqiu = (TextView) headView.findViewById(R.id.me_row_nianlingyaoqiu);
        rowshengaoyaoqiu = (TextView) headView.findViewById(R.id.me_row_shengaoyaoqiu);
        rowXueliyaoqiu = (TextView) headView.findViewById(R.id.me_row_xueliyaoqiu);
        rowYueShouruyaoqiu = (TextView) headView.findViewById(R.id.me_row_yueshouruyaoqiu);
        rowChengshiyaoqiu = (TextView) headView.findViewById(R.id.me_row_chengshiyaoqiu);
        rowZhufangyaoqiu = (TextView) headView.findViewById(R.id.me_row_zhufangyaoqiu);

        likeHeartImg = (ImageView) headView.findViewById(R.id.img_heart);
        likeTaTv = (TextView) headView.findViewById(R.id.like_Ta_tv);
        noPic = (TextView) headView.findViewById(R.id.no_pic_textview);

        // The title bar starts fully transparent; the scroll listener set in initViews raises its
        // alpha as the page scrolls.
        titleLayout.getBackground().setAlpha(0);

    }

    /**
     * Parsed server data, assigned in the background callback of requestData. The listeners that
     * read userInfo are set only by initViews, and initViews runs only when both objects are
     * non-null.
     */
    UserInfo userInfo;
    UserRequest userReq;
    private ArrayList<Album> albums;

    /**
     * Guide overlay and its confirm image; the overlay is made visible in onCreate and hidden by
     * clickForSure.
     */
    @ViewInject(R.id.guide_other_page_layout)
    private View guideOtherPageLayout;
    @ViewInject(R.id.guide_for_sure_img)
    private ImageView guideImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the content view must exist before inject fills the annotated fields,
        // and initUI and the status-bar setup both use those fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_zoom_scollview_layout);
        ViewUtils.inject(this);
        initStatusBarAndTitleBar(titleLayout);
        initUI(zoomScrollView);

        // The overlay stays at its layout visibility unless the stored guide setting is still
        // true.
        if (AppContext.getInstance().getAppGuideSetting(OTHER_GUIDE_KEY)) {
            guideOtherPageLayout.setVisibility(View.VISIBLE);
        }

        String uid = getIntent().getStringExtra(INTENT_USER_ID);
        requestData(uid);

        //用户统计
        MobclickAgent.onEvent(this, "CheckOtherDetail");
    }

    /**
     * Shows a progress dialog, then asks the API for the user's profile. On success, doExtra
     * parses the reply and hands all view work to mHandler, and doElse dismisses the dialog.
     */
    private void requestData(String uid) {

        showDialog();

        ApiClient.getInstance().requestOtherInfo(activity, uid, new CommonCallback(activity) {
            @Override
            public void doExtra() {
                // The "data" object carries three parts: "selfinfo" for the profile, "request" for
                // the partner requirements and "albums" for the photo list.
                JSONObject data = object.optJSONObject("data");
                userInfo = UserInfo.parse(data.optJSONObject("selfinfo"));
                userReq = UserRequest.parse(data.optJSONObject("request"));
                albums = Album.parse(data.optJSONArray("albums"));
                // The UI work is posted through mHandler so that it runs on the main thread,
                // whichever thread doExtra is called on.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If either profile part failed to parse, initViews is skipped, so no
                        // like, message, menu or scroll listeners are set for this visit.
                        if (userInfo != null && userReq != null) {
                            initViews(userInfo, userReq);
                        }
                        // Thumbnails are appended in album order, and each one keeps its index so
                        // that a tap opens the pager at that photo. For example, three albums give
                        // indexes 0, 1 and 2.
                        if (albums != null && albums.size() != 0) {
                            for (int i = 0; i < albums.size(); i++) {
                                containerLay.addView(getView(albums.get(i).getPic(), i));
                            }
                        } else {
                            noPic.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void doElse() {
                // The other branch of the callback only closes the progress dialog opened at the
                // start of requestData.
                dismissDialog();
            }
        });
    }

    /**
     * Created while the activity is built, so it is bound to the main thread's looper and the
     * runnables posted from requestData run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Builds one album thumbnail: an 80dp square with rounded corners, center-cropped, with 5dp
     * margins on the left and right, so each item takes 90dp of row width.
     */
    private View getView(String url, final int position) {
        RoundedImageView image = new RoundedImageView(activity);
        image.setCornerRadius(14f);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundResource(R.drawable.activity_album_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dip2px(activity, 80), AppUtils.dip2px(activity, 80));
        lp.leftMargin = AppUtils.dip2px(activity, 5);
        lp.rightMargin = AppUtils.dip2px(activity, 5);
        image.setLayoutParams(lp);

        // Loads the thumbnail form of the album picture, which StringUtils.getThumbPic derives
        // from the stored url, under the image host prefix.
        ImageUtils.loadNetWorkImageView(activity, image, "http://images.example/" + StringUtils.getThumbPic(url), false);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses getAlbums(), while the pager receives this screen's albums list,
                // the tapped index and the nickname. When getAlbums() gives null or empty, only
                // the tip toast shows.
                List<Album> myAlbums = getAlbums();
                if (myAlbums != null && myAlbums.size() != 0) {
                    UIHelper.skipAlbumPagerActivity(activity, position, albums, userInfo.getNick(), false);
                    MobclickAgent.onEvent(OtherDetailActivity.this, "OtherAlbums");
                } else {
                    toast(getTextRes(R.string.tips_show_album), true);
                }
            }
        });
        return image;
    }


    /**
     * Fills every header field from the profile and requirement objects and sets the listeners for
     * like, message, the more menu and scrolling. It is called once per load from the posted
     * Runnable.
     */
    private void initViews(UserInfo self, UserRequest req) {
        if (self != null) {
            // Only a sex value of exactly "1" makes "1".endsWith return true here, which selects 他
            // and the ideal-her label. Any other value, including an empty one, selects 她 and the
            // ideal-him label.
            if (!StringUtils.isEmpty(self.getSex()) && "1".endsWith(self.getSex())) {
                sex = "他";
                userInterestTaTv.setText("理想的她：");
            } else {
                sex = "她";
                userInterestTaTv.setText("理想的他：");
            }
        }
        chooseTagTv.setText("不知道"+sex+"喜欢什么，不如直接问"+sex+"吧~");

        titleName.setText(sex+"的资料");
        // The title text starts hidden, and onScrollChanged fades it in.
        titleName.setAlpha(0f);

        // The company tag, its flag and its divider are shown only when ctag is non-empty;
        // otherwise they keep the visibility set in the layout.
        if (!StringUtils.isEmpty(self.getCtag())) {
            comFlag.setVisibility(View.VISIBLE);
            comNameLayout.setVisibility(View.VISIBLE);
            comLine.setVisibility(View.VISIBLE);
            comName.setText(self.getCtag());
        }

        // A relation of "likey" shows the red heart with the un-like label. Any other value, or
        // none, shows the plain heart with the like label.
        if (!StringUtils.isEmpty(self.getRelation())) {
            if (self.getRelation().equals("likey")) {
                likeHeartImg.setImageResource(R.drawable.heart_red);
                likeTaTv.setText("取消喜欢" + sex);
            } else {
                likeHeartImg.setImageResource(R.drawable.heart);
                likeTaTv.setText("喜欢" + sex);
            }
        } else {
            likeHeartImg.setImageResource(R.drawable.heart);
            likeTaTv.setText("喜欢" + sex);
        }

        // Thumbnail url of the avatar, used for the blurred background and for the round head
        // icon.
        final String avatarUrl = "http://images.example/" + StringUtils.getThumbPic(self.getAvatar());
        // The AQuery request loads the avatar into the background view. The callback acts only on
        // HTTP 200: it puts the cached copy on the round head icon, then replaces the background
        // with a version blurred at radius 15. Any other status leaves both views as they are.
        AppContext.aq.id(headImagebg).image(avatarUrl, false, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                if (200 == status.getCode()) {
                    AppContext.aq.id(meHeadicon).image(AppContext.aq.getCachedImage(avatarUrl));
                    iv.setImageBitmap(ImageUtils.fastblur(activity, bm, 15));
                }
            }
        });

        meName.setText(self.getNick());
        userAge.setText(self.getAge() + "岁");
        userStarSign.setText(self.getStarsign());
        // Province and city are joined with no separator between them.
        userLocation.setText(self.getProvince() + self.getCity());

        inHeartText.setText(self.getIntroduction());
        // The hint shows only while the introduction text is empty.
        inHeartText.setHint(getTextRes(R.string.string_no_slogan));

        // A tap on the avatar opens the image pager at index 0 with a one-item list that holds the
        // full avatar value rather than the thumbnail.
        meHeadicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picUrls = new ArrayList<String>();
                picUrls.add(userInfo.getAvatar());
                UIHelper.skipImagePagerActivity(OtherDetailActivity.this, 0, picUrls);
            }
        });

        rowShengao.setText(self.getStature() + "cm");
        rowShuxiang.setText(self.getCzodiac());
        rowXueli.setText(self.getEducation());
        rowChengshi.setText(self.getCity());
        rowHangye.setText(self.getProfession());
        // Only an upper income value of exactly "30000" is shown as "30000以上". Other values give a
        // range, so income_t "5000" and income_d "8000" give "5000元~8000元".
        if (self.getIncome_t().equals("30000")) {
            rowYueshouru.setText(self.getIncome_t() + "以上");
        } else {
            rowYueshouru.setText(self.getIncome_t() + "元~" + self.getIncome_d() + "元");
        }

        // The marriage and house codes become text through the MeFragment helpers and the injected
        // arrays.
        rowHunyin.setText(MeFragment.getMariage(self.getMarriage(), marriages));
        // Children and car are each one flag. For children, "0" selects 无子女 and any other value
        // 有子女; for car, "0" selects 已购车 and any other value 无车.
        rowZinv.setText("0".equals(self.getChildren()) ? "无子女" : "有子女");
        rowZhufang.setText(MeFragment.getHouse(self.getHouse(), houses));
        rowCheliang.setText("0".equals(self.getCar()) ? "已购车" : "无车");


        // Tags and their colors come as parallel comma lists, for example "Kind,Funny" with
        // "FF0000,00AA00"; setUserTags pairs them by position.
        if (!StringUtils.isEmpty(self.getTags_c()) &&
                !StringUtils.isEmpty(self.getTags_c_c())) {
            String[] tags = self.getTags_c().split(",");
            String[] tagColors = self.getTags_c_c().split(",");
            setUserTags(tags, tagColors, userNatureGL);
        }

        // The requirement rows are filled only when a UserRequest parsed. When ideal-partner tags
        // exist, the ask-directly prompt is hidden and the tags are shown instead.
        if (req != null) {
            if (!StringUtils.isEmpty(req.getRtags_c()) &&
                    !StringUtils.isEmpty(req.getRtags_c_c())) {
                chooseTagTv.setVisibility(View.GONE);
                String[] rtags = req.getRtags_c().split(",");
                String[] rtagColors = req.getRtags_c_c().split(",");
                setUserTags(rtags, rtagColors, userInterestGL);
            }

            // Ranges are written as lower~upper with units, so age_t "22" and age_d "30" give
            // "22岁~30岁".
            rowNianlingyaoqiu.setText(req.getAge_t() + "岁~" + req.getAge_d() + "岁");
            rowshengaoyaoqiu.setText(req.getStature_t() + "cm~" + req.getStature_d() + "cm");
            rowXueliyaoqiu.setText(MeFragment.getEducation(req.getEducation(), reqEdus));
            // A value of "0" means no requirement for both income and housing. Otherwise income
            // shows "<value>以上" and housing always shows 有房.
            rowYueShouruyaoqiu.setText("0".equals(req.getIncome_t()) ? "无要求" : req.getIncome_t() + "以上");
            rowChengshiyaoqiu.setText(req.getCity());
            rowZhufangyaoqiu.setText("0".equals(req.getHouse()) ? "无要求" : "有房");
        }

        // The like toggle goes on only when checkIfCompleteUserInfo returns false; when it returns
        // true, the fill-in-your-profile toast shows instead. Next come a network check and a
        // same-sex check, after which the relation decides between blocked, un-like and like.
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkIfCompleteUserInfo()) {
                    if (!AppUtils.checkNet(activity)) {
                        toast("网络故障，请先检查网络问题", false);
                    } else {
                        // For two users of the same sex the tap does nothing and shows no message.
                        if (StringUtils.isSameSex(getUserInfo().getSex(), userInfo.getSex())) {
                            return;
                        } else {
                            // "Shielding" means the viewer blocked this user, so the action is
                            // refused. Any other non-empty relation is treated as liked and leads
                            // to the un-like confirmation.
                            if (!StringUtils.isEmpty(userInfo.getRelation())) {
                                if (userInfo.getRelation().equals("Shielding")) {
                                    toast("您已拉黑对方，请先取消拉黑", true);
                                } else {
                                    new AlertDialog.Builder(activity)
                                            .setMessage(getString(R.string.tips_cancel_like))
                                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The heart changes before the server answers.
                                                    // doFailure puts back the red heart and the un-like
                                                    // label if the request fails.
                                                    likeHeartImg.setImageResource(R.drawable.heart);
                                                    likeTaTv.setText("喜欢TA");
                                                    ApiClient.getInstance().doUnLikeUser(activity, userInfo.getUid(), new CommonCallback(activity) {
                                                        @Override
                                                        public void doExtra() {
                                                            // On success the relation is cleared and saved for
                                                            // this uid. The viewer's own like count drops by
                                                            // one, for example "12" to "11", and is saved, and
                                                            // the updated UserInfo is posted on EventBus for
                                                            // other screens.
                                                            userInfo.setRelation("");
                                                            saveUserItemRelation(userInfo.getUid(), userInfo.getRelation());
                                                            UserInfo ui = getUserInfo();
                                                            if (!StringUtils.isEmpty(ui.getLike_num())) {
                                                                int likeNum = Integer.parseInt(ui.getLike_num());
                                                                ui.setLike_num(String.valueOf(likeNum - 1));
                                                                saveUserInfo(ui);
                                                                EventBus.getDefault().post(ui);
                                                            }
                                                        }

                                                        @Override
                                                        public void doFailure() {
                                                            likeHeartImg.setImageResource(R.drawable.heart_red);
                                                            likeTaTv.setText("取消喜欢" + sex);
                                                            toast("出错了，请重新点击", false);
                                                        }
                                                    });
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("否，再想想", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                // Liking also changes the heart before the reply. doExtra stores
                                // the server's like message, sets and saves "likey" and raises the
                                // like count by one. doOther and doFailure both put back the plain
                                // heart.
                                MobclickAgent.onEvent(OtherDetailActivity.this, "OtherLike");
                                likeHeartImg.setImageResource(R.drawable.heart_red);
                                likeTaTv.setText("取消喜欢" + sex);
                                ApiClient.getInstance().doLikeUser(activity, userInfo.getUid(), null, new CommonCallback(activity) {
                                    @Override
                                    public void doExtra() {
                                        JSONObject data = object.optJSONObject("data");
                                        saveLikeMessage(data, userInfo.getAvatar(), userInfo.getNick());
                                        userInfo.setRelation("likey");
                                        saveUserItemRelation(userInfo.getUid(), userInfo.getRelation());
                                        UserInfo ui = getUserInfo();
                                        if (!StringUtils.isEmpty(ui.getLike_num())) {
                                            int likeNum = Integer.parseInt(ui.getLike_num());
                                            ui.setLike_num(String.valueOf(likeNum + 1));
                                            saveUserInfo(ui);
                                            EventBus.getDefault().post(ui);
                                        }
                                        toast("喜欢" + userInfo.getNick() + "了，可到‘我的’喜欢列表查看哦", false);
                                    }

                                    @Override
                                    public void doOther() {
                                        likeHeartImg.setImageResource(R.drawable.heart);
                                        likeTaTv.setText("喜欢" + sex);
                                    }

                                    @Override
                                    public void doFailure() {
                                        likeHeartImg.setImageResource(R.drawable.heart);
                                        likeTaTv.setText("喜欢" + sex);
                                        toast("出错了，请重新点击", false);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    toast("需要填写你的基本资料才能喜欢哦", true);
                }
            }
        });

        // Messaging uses the same profile-complete gate. Same-sex users get a toast. Otherwise
        // ChatActivity is opened with a UserItem built from this profile's avatar, nickname and
        // uid.
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkIfCompleteUserInfo()) {
                    if (StringUtils.isSameSex(getUserInfo().getSex(), userInfo.getSex())) {
                        toast("无法发私信哦", true);
                    } else {
                        Intent intent = new Intent(activity, ChatActivity.class);
                        UserItem userItem = new UserItem();
                        userItem.setAvatar(userInfo.getAvatar());
                        userItem.setNick(userInfo.getNick());
                        userItem.setUid(userInfo.getUid());
                        intent.putExtra("UserItem", userItem);
                        startActivity(intent);

                        MobclickAgent.onEvent(OtherDetailActivity.this, "OtherChat");
                    }
                } else {
                    toast("需要填写你的基本资料才能发送私信哦", true);
                }
            }
        });


        // The menu opens only for the opposite sex. A new PopupMenu is built on each tap, and it
        // shows unblock when the relation is "Shielding" and block in all other cases; any other
        // items keep the visibility set in the menu resource.
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isSameSex(getUserInfo().getSex(), userInfo.getSex())) {
                    final PopupMenu popup = new PopupMenu(activity, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.other_popup_menu, popup.getMenu());
                    if (!StringUtils.isEmpty(userInfo.getRelation())) {
                        if (userInfo.getRelation().equals("Shielding")) {
                            popup.getMenu().findItem(R.id.btnQuxiaoLahei).setVisible(true);
                        } else {
                            popup.getMenu().findItem(R.id.btnLahei).setVisible(true);
                        }
                    } else {
                        popup.getMenu().findItem(R.id.btnLahei).setVisible(true);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.btnLahei:
                                    // Blocking asks for confirmation first. The dialog is
                                    // dismissed before the request goes out.
                                    new AlertDialog.Builder(activity)
                                            .setMessage(getString(R.string.tips_lahei))
                                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    ApiClient.getInstance().shieldOther(activity, userInfo.getUid(),
                                                            new CommonCallback(activity) {
                                                                @Override
                                                                public void doExtra() {
                                                                    toast("拉黑" + userInfo.getNick() + "成功", true);
                                                                    // Blocking replaces any earlier relation, so a liked
                                                                    // user loses the red heart and the un-like label here.
                                                                    userInfo.setRelation("Shielding");
                                                                    saveUserItemRelation(userInfo.getUid(), userInfo.getRelation());
                                                                    likeHeartImg.setImageResource(R.drawable.heart);
                                                                    likeTaTv.setText("喜欢" + sex);
                                                                    // This only swaps the items on this popup instance;
                                                                    // the next tap builds a new menu from the saved
                                                                    // relation.
                                                                    popup.getMenu().findItem(R.id.btnQuxiaoLahei).setVisible(true);
                                                                    popup.getMenu().findItem(R.id.btnLahei).setVisible(false);
                                                                }
                                                            });
                                                }
                                            })
                                            .setNegativeButton("否，再想想", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    break;
                                case R.id.btnQuxiaoLahei:
                                    // Unblocking goes out at once with no confirmation. On success
                                    // the relation is cleared and saved, and the items are swapped
                                    // back.
                                    ApiClient.getInstance().unShieldOther(activity, userInfo.getUid(), new CommonCallback(activity) {
                                        @Override
                                        public void doExtra() {
                                            toast("取消拉黑" + userInfo.getNick() + "成功", false);
                                            userInfo.setRelation("");
                                            saveUserItemRelation(userInfo.getUid(), userInfo.getRelation());
                                            popup.getMenu().findItem(R.id.btnQuxiaoLahei).setVisible(false);
                                            popup.getMenu().findItem(R.id.btnLahei).setVisible(true);
                                        }
                                    });
                                    break;
                                case R.id.btnJubao:
                                    // Reporting also goes out at once, and success shows only a
                                    // toast.
                                    ApiClient.getInstance().jubaoOther(activity, userInfo.getUid(), new CommonCallback(activity) {
                                        @Override
                                        public void doExtra() {
                                            toast("举报" + userInfo.getNick() + "成功", false);
                                        }
                                    });
                                    break;
                            }
                            // Every item click is reported as handled, whether or not it matched a
                            // case.
                            return true;
                        }
                    });
                    popup.show();
                }
            }
        });


        zoomScrollView.setOnScrollListener(new PullToZoomScrollView.OnScrollViewChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Scroll offsets 0–255 map directly onto background alpha. Below 20 the bar stays
                // clear and above 230 it is opaque, e.g. t = 120 gives alpha 120. The title's
                // alpha is on a 0–1 scale, so t = 120 gives it 120/255.
                if (t <= 255) {
                    // Offsets above 255 skip the whole block, so the bar and the title keep the
                    // alpha set by the last in-range event.
                    if (t < 20) {
                        titleLayout.getBackground().setAlpha(0);
                    } else if (t > 230) {
                        titleLayout.getBackground().setAlpha(255);
                    } else {
                        titleLayout.getBackground().setAlpha(t);
                    }
                    titleName.setAlpha(t / 255f);
                }
            }
        });

    }

    /**
     * Adds one colored tag view per entry to the grid, but only when the tag and color arrays are
     * the same length; otherwise nothing is added.
     */
    private void setUserTags(String[] tags, String[] tagColors, GridLayout gridLayout) {
        if (tags.length == tagColors.length) {
            for (int i = 0; i < tags.length; i++) {
                // mutate() gives each tag its own drawable state, so setting one tag's stroke
                // color does not change the shared shape used by the others.
                GradientDrawable tagBG = (GradientDrawable) getResources().getDrawable(R.drawable.tag_button_shape).mutate();
                LinearLayout tagLayout = (LinearLayout)
                        LayoutInflater.from(activity).inflate(R.layout.item_tag_textview, null);
                TextView tagTv = (TextView) tagLayout.findViewById(R.id.tag_tv);
                tagTv.setText(tags[i]);
                // Each color is a hex string without the leading "#", so "FF6699" becomes
                // "#FF6699"; Color.parseColor throws IllegalArgumentException on a string it
                // cannot parse.
                tagTv.setTextColor(Color.parseColor("#" + tagColors[i]));
                tagBG.setStroke(1, Color.parseColor("#" + tagColors[i]));
                tagTv.setBackgroundDrawable(tagBG);
                gridLayout.addView(tagLayout);
            }
        }
    }

    /**
     * Saves the message the server returns for a like as an outgoing chat message, then moves that
     * conversation to the top of the viewer's locally saved chat list. It saves the list and posts
     * it on EventBus. The outer catch logs any exception, so a failure here never stops the like
     * flow that calls it.
     */
    private void saveLikeMessage(JSONObject data, String otherAvatar, String otherNick) {
        try {
            UserInfo mineInfo = getUserInfo();

            // The message takes its text, sender uid, own uid and time from the reply. Flag 1 and
            // the viewer's own avatar and nickname mark it as sent by the viewer.
            Message message = new Message();
            message.setContent(data.optString("message"));
            message.setFlag(1);
            message.setHead(mineInfo.getAvatar());
            message.setNick(mineInfo.getNick());
            message.setUid(data.optString("s_uid"));
            message.setMineId(data.optString("m_uid"));
            message.setTime(data.optString("time"));

            try {
                // A database error is only logged, and the chat-list update still goes ahead.
                AppContext.dbUtils.save(message);
            } catch (DbException e) {
                e.printStackTrace();
            }

            List<ChatBean> chatBeanList = readMessageBeansById(mineInfo);

            ChatBean chatBean = new ChatBean();
            chatBean.setAvatar(otherAvatar);
            // The entry is stored as already read.
            chatBean.setIsReaded(1);
            chatBean.setMessage(message);
            chatBean.setNick(otherNick);
            chatBean.setUid(data.optString("s_uid"));

            if (chatBeanList.size() == 0) {
                chatBeanList.add(chatBean);
            } else {
                // Existing entries for the same s_uid are dropped before the new entry goes to
                // index 0, so the conversation moves to the front instead of being listed twice.
                for (int i = 0; i < chatBeanList.size(); i++) {
                    if (!StringUtils.isEmpty(chatBeanList.get(i).getUid())) {
                        if (chatBeanList.get(i).getUid().equals(data.optString("s_uid"))) {
                            chatBeanList.remove(i);
                        }
                    }
                }
                chatBeanList.add(0, chatBean);
            }

            saveMessageBeansById(chatBeanList, mineInfo);

            EventBus.getDefault().post(chatBeanList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back button closes the screen.
     */
    @OnClick(R.id.back)
    public void clickFinish(View view) {
        finish();
    }

    /**
     * Confirms the guide: it turns off further clicks, stores false so the overlay is not shown
     * again, plays the zoom-out animation and hides the overlay when the animation ends.
     */
    @OnClick(R.id.guide_for_sure_img)
    public void clickForSure(View view) {
        // Turning off clicks first stops a second tap from starting the animation again while it
        // runs.
        guideImage.setClickable(false);
        AppContext.getInstance().setAppGuideSetting(OTHER_GUIDE_KEY, false);

        AnimationSet as = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.zoom_out);
        guideOtherPageLayout.startAnimation(as);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE after the animation keeps the overlay from staying visible or
                // taking touches once the animation has finished.
                guideOtherPageLayout.setVisibility(View.GONE);
            }
        });
    }
}
