/*
 * Shows the signed-in user's profile screen, including the avatar with a blurred backdrop,
 * counters, personal details, partner requirements, colour-coded tags and a horizontal strip of
 * album thumbnails, and routes each tap to the matching editor or list activity. onCreateView
 * injects and looks up views, then onActivityCreated restores any photo flow in progress, wires
 * the listeners and fills the screen from the stored user, request and album data. EventBus events
 * carrying a UserInfo, a UserRequest or a tag string rebuild the affected parts on the main
 * thread. Photo taking, picking, cropping and upload share the fields PHOTO_FLAG, imageTempUri and
 * mCurrentCameraFile across separate onActivityResult calls, which is why they are saved and
 * restored with the instance state.
 */
package com.renvelor.aiyo.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.Album;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.bean.UserRequest;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseFragment;
import com.renvelor.aiyo.ui.Constants;
import com.renvelor.aiyo.ui.activity.ActivityListActivity;
import com.renvelor.aiyo.ui.activity.EditMineBaseInfo;
import com.renvelor.aiyo.ui.activity.EditMineReqInfo;
import com.renvelor.aiyo.ui.activity.EditUserTagsActivity;
import com.renvelor.aiyo.ui.activity.LoveTestActivity;
import com.renvelor.aiyo.ui.activity.MeLikeActivity;
import com.renvelor.aiyo.ui.activity.SettingActivity;
import com.renvelor.aiyo.ui.activity.album.ChoosePicsActivity;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UIHelper;
import com.renvelor.aiyo.widget.CircleImageView;
import com.renvelor.aiyo.widget.PullToZoomScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * String event value that onEventMainThread(String) compares against before it rebuilds the
	 * album strip from getAlbums().
	 */
	public static String ALBUM_LIST_TAG = "AlbumList"; //相册更新标记

	private ImageButton infoEditBtn; // 基本信息编辑按钮
	private ImageButton sologanEditBtn; // 签名编辑按钮
	private ImageButton reqEditBtn; // 征婚要求编辑按钮
	private TextView likeNum; // 喜欢我的人数
	private TextView actNum; // 我报名的活动数
	private TextView testNum; // 我的测试数
	private TextView inHeartText; // 签名
	private LinearLayout containerLay; // 相册容器
	private GridLayout myNatureGL; // 我的情况标签
	/**
	 * Shared list behind the album strip; each thumbnail's index in it is the position passed to
	 * the pager, so views and list must stay in the same order.
	 */
	private ArrayList<Album> albums;
	private ImageButton addHeadImg;

	private RelativeLayout meLikeLayout; // 喜欢layout
	private RelativeLayout meActLayout; // 活动layout
	private RelativeLayout meTestLayout; // 测试layout

	private TextView rowShengao; // 身高
	private TextView rowShuxiang; // 属相
	private TextView rowXueli; // 学历
	private TextView rowChengshi; // 城市
	private TextView rowHangye; // 行业
	private TextView rowYueshouru; // 月收入
	private TextView rowHunyin;// 婚姻状况
	private TextView rowZinv; // 子女
	private TextView rowZhufang; // 住房
	private TextView rowCheliang; // 车辆
	private TextView rowNianlingyaoqiu; // 年龄要求
	private TextView rowshengaoyaoqiu; // 身高要求
	private TextView rowXueliyaoqiu; // 学历要求
	private TextView rowYueShouruyaoqiu; // 月收入要求
	private TextView rowChengshiyaoqiu; // 所在城市要求
	private TextView rowZhufangyaoqiu;// 住房要求

	/**
	 * Current profile, replaced by UserInfo events and the tag-update event; initViews and onClick
	 * read from it, so it must be set before any click can arrive.
	 */
	private UserInfo self;
	private UserRequest userReq; // 用户要求

	@ViewInject(R.id.ib_setting)
	private ImageButton settingBtn;

	@ViewInject(R.id.title_layout)
	private RelativeLayout titleLayout;
	@ViewInject(R.id.zoom_scollview)
	PullToZoomScrollView zoomScrollView;
	@ViewInject(R.id.title_name)
	private TextView titleName;

	private CircleImageView meHeadicon;
	private ImageView headImagebg;
	private TextView meName;
	private ImageView comFlag; // 公司标记
	private RelativeLayout comNameLayout;
	private TextView comName; // 公司名称
	private ImageView comLine; // 分割线

	private TextView userAge; // 用户年龄
	private TextView userStarsign; // 用户星座
	private TextView userLocation; // 用户位置
	// 标签区域
	private GridLayout myInterestGL;
	private ImageView editTagsImageView; // 补充标签
	private TextView myInterestTaTv; // 我理想的TA
	private TextView chooseTagTv; // 点击补充标签

	private TextView tips;

	/**
	 * Filesystem path decoded from the crop output or the returned data URI, for the most recent
	 * image result.
	 */
	private String picFilePath;
	public File photoDir;
	private File mCurrentPhotoFile;// 从相册选图后裁剪输出的图片
	/**
	 * Target file for the camera intent, read back when request 0 returns; it is kept across
	 * recreation through onSaveInstanceState.
	 */
	private File mCurrentCameraFile;
	/**
	 * Last output URI handed to the camera or crop intent; request 1 decodes it to find the
	 * cropped avatar, so startPhotoZoom must set it before the crop starts.
	 */
	private Uri imageTempUri;

	/**
	 * Filled by ViewUtils.inject in onCreateView; the lookup helpers below index these arrays with
	 * the server's numeric codes.
	 */
	@ResInject(id = R.array.marriage, type = ResType.StringArray)
	private String[] marriages;
	@ResInject(id = R.array.car, type = ResType.StringArray)
	private String[] cars;
	@ResInject(id = R.array.house, type = ResType.StringArray)
	private String[] houses;
	@ResInject(id = R.array.req_education, type = ResType.StringArray)
	private String[] reqEdus;

	/**
	 * Holds the scaled-down cropped avatar between decoding it and compressing it back into the
	 * same file.
	 */
	private Bitmap cameraBitmap = null;
	/**
	 * Written by ImgDoOnClickListener before the chooser opens and restored after recreation;
	 * onActivityResult uses it to choose between crop-then-upload-avatar (1) and upload-to-album
	 * (2).
	 */
	public int PHOTO_FLAG; // 头像为1,相册为2
	/**
	 * Created on the thread that builds the fragment and used by addToAlbumLayout to defer adding
	 * thumbnails to a later message.
	 */
	Handler handler = new Handler();

	/**
	 * Factory with no arguments; all state comes from stored user data once the activity exists.
	 */
	public static MeFragment newInstance() {
		return new MeFragment();
	}


	/**
	 * Injection has to run first, because initStatusBarAndTitleBar and initUI read titleLayout,
	 * titleName and zoomScrollView, which only ViewUtils.inject assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_zoom_scollview_layout, container,
				false);
		// Binds the @ViewInject fields to this view and fills the @ResInject string arrays.
		ViewUtils.inject(this, view);
		initStatusBarAndTitleBar(titleLayout);
		initUI(zoomScrollView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Directory for camera shots and crop output on shared external storage; it is created on
		// first use, so later File writes there have a parent.
		photoDir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + Constants.IMAGE_CACHE_FOLDER_NAME);
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		// 若是异常销毁
		if (savedInstanceState != null) {
			// Restores the output location, camera file and flow saved by onSaveInstanceState.
			String uriStr = savedInstanceState.getString("imageUri");
			// The key is only written when a URI existed, so a missing or empty value leaves
			// imageTempUri null.
			if (!StringUtils.isEmpty(uriStr))
				imageTempUri = Uri.parse(uriStr);
			// Restores the camera target so a photo that finishes after the activity was recreated
			// can still be found by onActivityResult request 0.
			mCurrentCameraFile = (File) savedInstanceState.getSerializable("cameraFile");
			// Defaults to 0 when absent, which matches neither flow until the user picks again.
			PHOTO_FLAG = savedInstanceState.getInt("photoFlag");
		}
		// Listeners are attached before the data fills in; the click handlers read self, which is
		// assigned on the next line.
		setonClick(); // 设置点击事件
		self = getUserInfo(); // 获取self信息
		userReq = getUserReq(); // 获取UserReq信息
		// The first build of tags; later rebuilds clear both grids first, because initViews only
		// appends tag views.
		initViews(activity, self, userReq); // 初始化UI
		// The same list object is handed to addToAlbumLayout, and the album-update event later
		// clears and refills it in place.
		albums = getAlbums(); // 获取相册
		addToAlbumLayout(albums); // 将相册添加到layout
	}

	/**
	 * 初始化UI
	 * 
	 * @param view
	 */
	private void initUI(PullToZoomScrollView view) {

		// The views sit in the zoom scroll view's header and content, so they are searched from
		// the window root rather than from one sub-tree.
		View root = view.getRootView();
		headImagebg = (ImageView) root.findViewById(R.id.iv_zoom);
		meHeadicon = (CircleImageView) root.findViewById(R.id.me_headicon);
		meName = (TextView) root.findViewById(R.id.me_name);
		comFlag = (ImageView) root.findViewById(R.id.com_flag_image);
		userAge = (TextView) root.findViewById(R.id.user_age);
		userStarsign = (TextView) root.findViewById(R.id.user_starsign);
		userLocation = (TextView) root.findViewById(R.id.user_location);
		inHeartText = (TextView) root.findViewById(R.id.inHeartText);
		sologanEditBtn = (ImageButton) root
				.findViewById(R.id.love_sologan_edit_btn);
		infoEditBtn = (ImageButton) root.findViewById(R.id.info_edit_btn);
		reqEditBtn = (ImageButton) root.findViewById(R.id.req_edit_btn);
		likeNum = (TextView) root.findViewById(R.id.like_num);
		actNum = (TextView) root.findViewById(R.id.acts_num);
		testNum = (TextView) root.findViewById(R.id.tests_num);
		containerLay = (LinearLayout) root.findViewById(R.id.containerLay);
		addHeadImg = (ImageButton) root.findViewById(R.id.add_headImg);
		myNatureGL = (GridLayout) root.findViewById(R.id.my_nature_gridLayout);
		myInterestGL = (GridLayout) root
				.findViewById(R.id.my_interest_gridLayout);
		editTagsImageView = (ImageView) root.findViewById(R.id.edit_tags_iv);
		chooseTagTv = (TextView) root.findViewById(R.id.choose_tag_for_ta_tv);
		myInterestTaTv = (TextView) root.findViewById(R.id.my_interest_ta_tv);

		meLikeLayout = (RelativeLayout) root.findViewById(R.id.me_like_layout);
		meActLayout = (RelativeLayout) root.findViewById(R.id.me_act_layout);
		meTestLayout = (RelativeLayout) root.findViewById(R.id.me_test_layout);

		comNameLayout = (RelativeLayout) root.findViewById(R.id.com_name_layout);
		comName = (TextView) root.findViewById(R.id.com_name);
		comLine = (ImageView) root.findViewById(R.id.com_line);

		rowShengao = (TextView) root.findViewById(R.id.me_row_shengao);
		rowShuxiang = (TextView) root.findViewById(R.id.me_row_shuxiang);
		rowXueli = (TextView) root.findViewById(R.id.me_row_xueli);
		rowChengshi = (TextView) root.findViewById(R.id.me_row_chengshi);
		rowHangye = (TextView) root.findViewById(R.id.me_row_hangye);
		rowYueshouru = (TextView) root.findViewById(R.id.me_row_yueshouru);
		rowHunyin = (TextView) root.findViewById(R.id.me_row_hunyin);
		rowZinv = (TextView) root.findViewById(R.id.me_row_zinv);
		rowZhufang = (TextView) root.findViewById(R.id.me_row_zhufang);
		rowCheliang = (TextView) root.findViewById(R.id.me_row_cheliang);
		rowNianlingyaoqiu = (TextView) root
				.findViewById(R.id.me_row_nianlingyaoqiu);
		rowshengaoyaoqiu = (TextView) root
				.findViewById(R.id.me_row_shengaoyaoqiu);
		rowXueliyaoqiu = (TextView) root.findViewById(R.id.me_row_xueliyaoqiu);
		rowYueShouruyaoqiu = (TextView) root
				.findViewById(R.id.me_row_yueshouruyaoqiu);
		rowChengshiyaoqiu = (TextView) root
				.findViewById(R.id.me_row_chengshiyaoqiu);
		rowZhufangyaoqiu = (TextView) root
				.findViewById(R.id.me_row_zhufangyaoqiu);

		tips = (TextView) root.findViewById(R.id.info_tips);
		// The tips text starts visible; nothing in this class hides it.
		tips.setVisibility(View.VISIBLE);

		// The title bar starts fully transparent and becomes opaque only through the scroll
		// listener set in initViews.
		titleLayout.getBackground().setAlpha(0);
		titleName.setAlpha(0);
	}

	/**
	 * 设置点击事件
	 */
	private void setonClick() {
		// The edit buttons are made visible here, so a layout that hides them by default only
		// shows them on this screen.
		infoEditBtn.setVisibility(View.VISIBLE);
		reqEditBtn.setVisibility(View.VISIBLE);
		sologanEditBtn.setVisibility(View.VISIBLE);
		sologanEditBtn.setOnClickListener(this);
		infoEditBtn.setOnClickListener(this);
		reqEditBtn.setOnClickListener(this);
		addHeadImg.setVisibility(View.VISIBLE);
		// Flag 2 routes the add-picture button into the album flow; flag 1 on the avatar below
		// routes into the avatar crop flow.
		addHeadImg.setOnClickListener(new ImgDoOnClickListener(2));
		meHeadicon.setOnClickListener(new ImgDoOnClickListener(1));
		settingBtn.setOnClickListener(this);
		meLikeLayout.setOnClickListener(this);
		meActLayout.setOnClickListener(this);
		meTestLayout.setOnClickListener(this);
		editTagsImageView.setOnClickListener(this);
	}

	// 跟新UserInfo
	public void onEventMainThread(UserInfo uinfo) {
		// The request part is redrawn from the last known userReq, since initViews fills both
		// sections on every call.
		self = uinfo;
		myNatureGL.removeAllViews();
		myInterestGL.removeAllViews();
		initViews(activity, uinfo, userReq);
	}

	// 跟新UserReq
	public void onEventMainThread(UserRequest userReq) {
		// The parameter shadows the field, which is why the assignment goes through this.
		this.userReq = userReq;
		myNatureGL.removeAllViews();
		myInterestGL.removeAllViews();
		initViews(activity, self, userReq);
	}

	// 更新字符串，如删除相册和上传相册
	public void onEventMainThread(String tag) {
		// Only the album tag and "update_user_tags" have an effect; any other string posted on the
		// bus is ignored.
		if (tag.equals(ALBUM_LIST_TAG)) {
			// Child 0 of the container is kept, and one view per current album is removed after
			// it, e.g. with 3 albums the children at 1 to 3 go; this depends on the strip holding
			// exactly one leading child plus one view per album.
			containerLay.removeViews(1, albums.size());
			albums.clear();
			albums.addAll(getAlbums());
			addToAlbumLayout(albums);
		} else if (tag.equals("update_user_tags")) {
			self = getUserInfo();
			userReq = getUserReq();
			myNatureGL.removeAllViews();
			myInterestGL.removeAllViews();
			initViews(activity, self, userReq);
		}
	}

	/**
	 * Posting to the handler defers the view additions until the current message finishes, so they
	 * are added after the calling lifecycle or event method returns.
	 */
	private void addToAlbumLayout(final ArrayList<Album> albums) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A null list adds nothing; an empty list adds nothing as well.
				if (albums != null) {
					for (int i = 0; i < albums.size(); i++) {
						containerLay.addView(getAlbumView(albums.get(i)
								.getPic(), i, albums));
					}
				}
			}
		});
	}

	/**
	 * Builds one 80dp rounded thumbnail with 5dp side margins, and also updates the add button for
	 * the list's current size.
	 */
	private View getAlbumView(String pic, final int position,
			final ArrayList<Album> albums) {
		// At 8 albums the add button is hidden, and below that it shows; every call re-applies
		// this for the same list, so the last thumbnail built decides.
		if (albums.size() == 8) {
			addHeadImg.setVisibility(View.GONE);
		} else
			addHeadImg.setVisibility(View.VISIBLE);
		RoundedImageView image = new RoundedImageView(activity);
		image.setCornerRadius(14);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				AppUtils.dip2px(activity, 80), AppUtils.dip2px(activity, 80));
		lp.leftMargin = AppUtils.dip2px(activity, 5);
		lp.rightMargin = AppUtils.dip2px(activity, 5);
		image.setLayoutParams(lp);
		image.setBackgroundResource(R.drawable.activity_album_bg);
		// The thumbnail variant of the stored picture name is loaded from the static image host.
		ImageUtils.loadNetWorkImageView(activity, image, "http://static.example/"
				+ StringUtils.getThumbPic(pic), false);
		// position and albums are captured at creation time, so the pager opens at the index this
		// view had when it was added.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.skipAlbumPagerActivity(activity, position, albums,
						"我的相册", true);
			}
		});
		return image;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so events are delivered for the whole fragment
		// lifetime, including while the view is off screen.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any view exists; an event arriving before onActivityCreated would
		// touch unassigned views.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 检查用户信息是否完整
		if (checkIfCompleteUserInfo()) {
			// Runs on every resume, so the prompt reappears each time the screen returns while
			// checkIfCompleteUserInfo keeps reporting true.
			completeUserInfoAlertDialog(activity);
		}
	}

	/**
	 * Fills every section from self and req; it appends tag views without clearing, so callers
	 * that run it again must empty both grids first.
	 */
	private void initViews(Context mContext, UserInfo self, UserRequest req) {
		// 头像
		final String avatarUrl = "http://static.example/" + StringUtils.getThumbPic(self.getAvatar());

		// The backdrop is loaded with an AQuery callback; only a 200 status copies the now-cached
		// image into the round icon and replaces the backdrop with a blur of radius 15.
		AppContext.aq.id(headImagebg).image(avatarUrl, false, true, 0, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				if(200 == status.getCode()) {
					AppContext.aq.id(meHeadicon).image(AppContext.aq.getCachedImage(avatarUrl));
					iv.setImageBitmap(ImageUtils.fastblur(activity, bm, 15));
				}
			}
		});
		// 用户名
		meName.setText(self.getNick());
		// 获取性别
		String sex;
		// A non-empty sex of "1" selects 她; any other non-empty value or an empty one selects 他.
		if (!StringUtils.isEmpty(self.getSex()))
			sex = "1".endsWith(self.getSex()) ? "她" : "他";
		else
			sex = "他";
		// 修改TA
		myInterestTaTv.setText("理想的" + sex + "：");
		chooseTagTv.setText("去给你心中的" + sex + "选几个标签吧~");
		// The company flag, name row and divider are made visible when a company tag exists.
		if (!StringUtils.isEmpty(self.getCtag())) {
			comFlag.setVisibility(View.VISIBLE);
			comNameLayout.setVisibility(View.VISIBLE);
			comLine.setVisibility(View.VISIBLE);
			comName.setText(self.getCtag());
		}
		// A count of "0" shows the section label instead of a number; other counts pass through
		// StringUtils.getFormatNum.
		likeNum.setText(self.getLike_num().equals("0") ? "喜欢" : StringUtils
				.getFormatNum(self.getLike_num()));
		actNum.setText(self.getActivitys().equals("0") ? "活动" : StringUtils
				.getFormatNum(self.getActivitys()));
		testNum.setText(self.getTests().equals("0") ? "测试" : StringUtils
				.getFormatNum(self.getTests()));
		// An age of 0 leaves the age field blank rather than showing "0岁".
		userAge.setText(self.getAge() == 0 ? "" : self.getAge() + "岁");
		userStarsign.setText(self.getStarsign());
		// Province and city are joined with no separator.
		userLocation.setText(self.getProvince() + self.getCity());
		inHeartText.setText(self.getIntroduction());
		inHeartText.setHint(activity.getString(R.string.string_me_no_slogan));
		// 填充标签
		if (!StringUtils.isEmpty(self.getTags_c())) {
			// With colour codes present, the comma-split tags go to setUserTags, which draws them
			// only if the two lists have the same length.
			if (!StringUtils.isEmpty(self.getTags_c_c())) {
				String[] tags = self.getTags_c().split(",");
				String[] tagColors = self.getTags_c_c().split(",");
				setUserTags(tags, tagColors, myNatureGL);
			} else {
				// Without colour codes, every tag uses the plain shared shape with its default
				// text colour.
				String[] tags = self.getTags_c().split(",");
				for (int i = 0; i < tags.length; i++) {
					// The drawable is not mutated here because nothing in this branch changes its
					// stroke or colour.
					GradientDrawable tagBG = (GradientDrawable)getResources().getDrawable(R.drawable.tag_button_shape);
					LinearLayout tagLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_tag_textview, null);
					TextView tagTv = (TextView) tagLayout.findViewById(R.id.tag_tv);
					tagTv.setText(tags[i]);
					tagTv.setBackgroundDrawable(tagBG);
					myNatureGL.addView(tagLayout);
				}
			}
		}
		// 填充具体信息
		rowShengao.setText(self.getStature() + "cm");
		// The height always gets a "cm" suffix, even when the value is empty.
		rowShuxiang.setText(self.getCzodiac());
		rowXueli.setText(self.getEducation());
		rowChengshi.setText(self.getCity());
		rowHangye.setText(self.getProfession());
		// An upper income value of "30000" is shown as an open-ended bracket; any other value is
		// shown as a range, e.g. "5000元~8000元".
		if (self.getIncome_t().equals("30000"))
			rowYueshouru.setText(self.getIncome_t() + "以上");
		else
			rowYueshouru.setText(self.getIncome_t() + "元" + "~"
					+ self.getIncome_d() + "元");
		// Each enum-like field is a numeric string that indexes its resource array; unmatched
		// codes show as an empty string.
		rowHunyin.setText(getMariage(self.getMarriage(), marriages));
		// Only a value of exactly "0" counts as no children; any other value, including null,
		// shows "有子女".
		rowZinv.setText("0".equals(self.getChildren()) ? "无子女" : "有子女");
		rowZhufang.setText(getHouse(self.getHouse(), houses));
		rowCheliang.setText(getCarStatus(self.getCar(), cars));
		// 要求, 可能为空
		if (req != null) {
			// 标签填充
			if (!StringUtils.isEmpty(req.getRtags_c())
					&& !StringUtils.isEmpty(req.getRtags_c_c())) {
				// The hint to add ideal-partner tags is hidden only when both the tag names and
				// their colours are present.
				chooseTagTv.setVisibility(View.GONE);
				String[] rtags = req.getRtags_c().split(",");
				String[] rtagColors = req.getRtags_c_c().split(",");
				setUserTags(rtags, rtagColors, myInterestGL);
			} else
				chooseTagTv.setVisibility(View.VISIBLE);
			// req填充
			rowNianlingyaoqiu.setText(req.getAge_t() + "岁" + "~" + req.getAge_d()
					+ "岁");
			// Age and height requirements are shown as raw ranges from the two bounds, with no
			// check on their order.
			rowshengaoyaoqiu.setText(req.getStature_t() + "cm" + "~"
					+ req.getStature_d() + "cm");
			rowXueliyaoqiu
					.setText(getEducation(req.getEducation(), reqEdus));
			// An income requirement of "0" means no requirement; otherwise it is shown as a lower
			// bound.
			rowYueShouruyaoqiu.setText("0".equals(req.getIncome_t()) ? "无要求"
					: req.getIncome_t() + "以上");
			rowChengshiyaoqiu.setText(req.getCity());
			// The housing requirement collapses every code other than "0" to "有房".
			rowZhufangyaoqiu.setText("0".equals(req.getHouse()) ? "无要求" : "有房");
		}
		// 随滚动调整标题栏透明度
		zoomScrollView
				.setOnScrollListener(new PullToZoomScrollView.OnScrollViewChangedListener() {

					// The listener is replaced on each initViews call, so only one is active at a
					// time.
					@Override
					public void onScrollChanged(int l, int t, int oldl, int oldt) {
						// Offsets above 255 leave the alpha as last set. The background is clear
						// below 20 and opaque above 230. Between those, the offset is the alpha,
						// e.g. t = 100 gives 100 of 255. The title fades on its 0-1 scale, t/255.
						if (t <= 255) {
							if(t < 20) {
								titleLayout.getBackground().setAlpha(0);
							} else if(t > 230) {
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
	 * 生成用户标签
	 * 
	 * @param tags
	 *            标签数组
	 * @param tagColors标签颜色数组
	 *            , 颜色数目与标签数目一致
	 * @param gridLayout标签转载容器
	 */
	private void setUserTags(String[] tags, String[] tagColors, GridLayout gridLayout) {
		// When the counts differ, for example 3 tags and 2 colours, nothing is drawn for that
		// grid, which avoids indexing past the colour array.
		if (tags.length == tagColors.length) {
			for (int i = 0; i < tags.length; i++) {
				// mutate() gives each tag its own drawable state, so setting one tag's stroke
				// colour does not change the shared shape used by the others.
				GradientDrawable tagBG = (GradientDrawable)getResources().getDrawable(R.drawable.tag_button_shape).mutate();
				LinearLayout tagLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_tag_textview, null);
				TextView tagTv = (TextView) tagLayout.findViewById(R.id.tag_tv);
				tagTv.setText(tags[i]);
				// Each colour entry is a hex code without '#', e.g. "FF6699"; Color.parseColor
				// throws IllegalArgumentException on a malformed code.
				tagTv.setTextColor(Color.parseColor("#" + tagColors[i]));
				tagBG.setStroke(1, Color.parseColor("#" + tagColors[i]));
				tagTv.setBackgroundDrawable(tagBG);
				gridLayout.addView(tagLayout);
			}
		}
	}

	/**
	 * Maps a code to the entry at that index, e.g. "2" returns marriages[2]; an empty code, a
	 * non-numeric code, a padded one such as "02", or one past the array end returns "".
	 */
	public static String getMariage(String ms, String[] marriages) {
		if (!StringUtils.isEmpty(ms)) {
			for (int i = 0; i < marriages.length; i++) {
				if (ms.equals(String.valueOf(i)))
					return marriages[i];
			}
		}
		return "";
	}

	/**
	 * Same index lookup as getMariage, applied to the car-status array.
	 */
	public static String getCarStatus(String cars, String[] carArray) {
		if (!StringUtils.isEmpty(cars)) {
			for (int i = 0; i < carArray.length; i++) {
				if (cars.equals(String.valueOf(i)))
					return carArray[i];
			}
		}
		return "";
	}

	/**
	 * Same index lookup as getMariage, applied to the housing array.
	 */
	public static String getHouse(String houses, String[] houseArray) {
		if (!StringUtils.isEmpty(houses)) {
			for (int i = 0; i < houseArray.length; i++) {
				if (houses.equals(String.valueOf(i)))
					return houseArray[i];
			}
		}
		return "";
	}

	/**
	 * Same index lookup as getMariage, applied to the required-education array.
	 */
	public static String getEducation(String educations, String[] reqEdus) {
		if (!StringUtils.isEmpty(educations)) {
			for (int i = 0; i < reqEdus.length; i++) {
				if (educations.equals(String.valueOf(i)))
					return reqEdus[i];
			}
		}
		return "";
	}

	/**
	 * Request codes: 0 is the camera shot, 2 is a gallery pick for the avatar, and 1 is the crop
	 * result. Avatar uploads start from 1 and album uploads from the camera path, with PHOTO_FLAG
	 * choosing the branch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception along the decode, compress or upload path is caught here and reported to
		// the user as an upload failure.
		try {
			super.onActivityResult(requestCode, resultCode, data);
			File picfile = null;
			// A cancelled or failed result matches no branch, so picfile stays null and nothing is
			// uploaded.
			if (requestCode == 0
					&& resultCode == Activity.RESULT_OK) {// 拍照
				// Null only when no camera request was started or its file was lost without
				// restoration.
				if (mCurrentCameraFile != null) {
					// An avatar photo goes to the square crop and continues on request 1; the crop
					// reads and writes the same camera file.
					if (PHOTO_FLAG == 1) { // 头像
						startPhotoZoom(Uri.fromFile(mCurrentCameraFile),
								mCurrentCameraFile);
					} else {
						// An album photo is scaled down and written back into its own file, then
						// uploaded by the PHOTO_FLAG 2 block below.
						Bitmap bitmap = ImageUtils.getSmallBitmap(mCurrentCameraFile
								.getAbsolutePath());
						picfile = new File(mCurrentCameraFile.getAbsolutePath());
						ImageUtils.compressBmpToFile(bitmap, picfile);
					}

				}
			} else if (requestCode == 2
					&& resultCode == Activity.RESULT_OK) {

				// 相册
				Uri picUri = data.getData();
				// Gallery picks are cropped into a new timestamp-named file in photoDir, so the
				// picked original is not overwritten.
				mCurrentPhotoFile = new File(photoDir, System.currentTimeMillis()
						+ ".jpeg");
				startPhotoZoom(picUri, mCurrentPhotoFile);

			} else if (requestCode == 1
					&& resultCode == Activity.RESULT_OK) {
				// The crop output is found through imageTempUri, which startPhotoZoom set just
				// before launching the crop.
				if (PHOTO_FLAG == 1) {
					picFilePath = StringUtils.decodeUriAsFilePath(activity,
							imageTempUri);
					picfile = new File(picFilePath);
					cameraBitmap = ImageUtils.getSmallBitmap(picfile
							.getAbsolutePath());
					// Compression overwrites the cropped file in place before it is sent.
					ImageUtils.compressBmpToFile(cameraBitmap, picfile);

					/**
					 * 上传头像
					 */
					ApiClient.getInstance().uploadUserImage(activity,
							getToken(), picfile, new CommonCallback(activity) {
								// Runs only on a successful response; the server's new avatar name
								// is stored and broadcast, so onEventMainThread(UserInfo) redraws
								// this screen.
								@Override
								public void doExtra() {
									toast("图片上传成功，请耐心等待审核", false);
									if (self != null) {
										JSONObject data = object
												.optJSONObject("data");
										self.setAvatar(data
												.optString("new_avatar"));
										saveUserInfo(self);
										EventBus.getDefault().post(self);
									}

								}
							});
				} else {
					// Otherwise the image comes from the URI in the returned Intent; a null URI
					// skips the decode and upload.
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						picFilePath = StringUtils.decodeUriAsFilePath(activity,
								selectedImage);
						picfile = new File(picFilePath);
						Bitmap bitmap = ImageUtils.getSmallBitmap(picfile
								.getAbsolutePath());
						ImageUtils.compressBmpToFile(bitmap, picfile);
					}
				}
			}

			// Reached after any branch above; only the album flow with a prepared file starts an
			// album upload.
			if (PHOTO_FLAG == 2 && picfile != null) {
				ApiClient.getInstance().uploadAlbum(activity, picfile,
						new CommonCallback(activity) {
							@Override
							public void doExtra() {
								toast("上传相册成功", false);
								// The response's "new_avatar" array holds the new album entries;
								// an empty or missing array changes nothing.
								JSONObject data = object.optJSONObject("data");
								JSONArray newAvatar = data
										.optJSONArray("new_avatar");
								if (newAvatar != null && newAvatar.length() != 0) {
									String pic = newAvatar.optJSONObject(0)
											.optString("pic");
									List<Album> newAlbum = Album.parse(newAvatar);
									// 新图片在列表中的下标
									int position = albums.size();
									// position is read before addAll, so it is the index of the
									// first new entry, e.g. 3 existing albums give position 3.
									albums.addAll(newAlbum);
									// The grown list is persisted before its view is added, so a
									// later reload via getAlbums includes the new picture.
									saveUserAlbums(albums);
									// Only one thumbnail is added, for the first entry's picture,
									// even if the array holds several.
									containerLay.addView(getAlbumView(pic,
											position, albums));
								}
							}
						});
			}

		} catch (Exception e) {
			e.printStackTrace();
			toast("图片上传失败，请重试", false);
		}

	}

	/**
	 * 图片裁剪
	 * 
	 * @param uri
	 * @param picFile
	 */
	private void startPhotoZoom(Uri uri, File picFile) {
		// Uses the Android crop intent action; the result comes back as request 1 and is read from
		// the output URI rather than from returned data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// Remembered in the field because the crop result handler needs this location and the
		// Intent data is not used for it.
		imageTempUri = Uri.fromFile(picFile);
		intent.putExtra("output", imageTempUri);
		// aspectX , aspectY :裁剪图片宽高比
		intent.putExtra("aspectX", 1);
		// Equal aspect values give a square crop for the round avatar.
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("scale", true);// 去黑边
		startActivityForResult(intent, 1);// 启动跳转
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tag editing, like requirement editing below, opens only when checkIfCompleteUserInfo
		// returns false.
		case R.id.edit_tags_iv: // 编辑个人标签
			if(!checkIfCompleteUserInfo()){
				MobclickAgent.onEvent(activity, "MeEditTags");
				startActivity(new Intent(activity, EditUserTagsActivity.class));
			}
			break;
		case R.id.me_like_layout:// 喜欢跳转
			startActivity(new Intent(activity, MeLikeActivity.class));
			MobclickAgent.onEvent(activity, "MeLike_likeMe");
			break;
		case R.id.me_act_layout:// 活动跳转
			// Zero counts show a hint instead of opening an empty list; the check compares the raw
			// string "0".
			if ("0".equals(self.getActivitys()))
				toast("还没有参加过活动哦，快去活动专区报名吧", false);
			else {
				Intent actIntent = new Intent(activity,
						ActivityListActivity.class);
				actIntent.putExtra("isMine", true);
				startActivity(actIntent);
				MobclickAgent.onEvent(activity, "MeActivity");
			}
			break;
		case R.id.me_test_layout:// 测试跳转
			if ("0".equals(self.getTests()))
				toast("还没有测试哦，快去爱情问答测测吧", false);
			else {
				Intent testIntent = new Intent(activity, LoveTestActivity.class);
				// The test list is opened for this user's uid.
				testIntent.putExtra("uid", self.getUid());
				startActivity(testIntent);
				MobclickAgent.onEvent(activity, "MeTest");
			}
			break;
		case R.id.ib_setting: // 设置
			startActivity(new Intent(activity, SettingActivity.class));
			break;
		case R.id.love_sologan_edit_btn: // 编辑爱情宣言
			// The current introduction seeds the dialog, which compares against it to skip
			// unchanged saves.
			editLoveSologan(self.getIntroduction());
			MobclickAgent.onEvent(activity, "MeLoveSologan");
			break;
		case R.id.info_edit_btn: // 编辑个人基本信息
			startActivity(new Intent(activity, EditMineBaseInfo.class));
			break;
		case R.id.req_edit_btn: // 编辑个人要求信息
			if(!checkIfCompleteUserInfo())
				startActivity(new Intent(activity, EditMineReqInfo.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 修改爱情宣言
	 * 
	 * @param solo
	 */
	private void editLoveSologan(final String solo) {
		// The dialog holds a single text field limited to 100 characters and up to 8 visible
		// lines.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		final EditText input = new EditText(getActivity());
		input.setText(solo);
		input.setHint("100字");
		input.setMaxLines(8);
		InputFilter[] filters = { new InputFilter.LengthFilter(100) };
		input.setFilters(filters);
		alertDialog.setMessage("爱情宣言");
		alertDialog.setView(input);
		alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				// Empty text only shows a toast; text equal to the original sends nothing;
				// anything else is sent as the "introduction" field.
				final String sologan = input.getText().toString();
				if (!StringUtils.isEmpty(sologan)) {
					if (!solo.equals(sologan)) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("introduction", sologan);
						ApiClient.getInstance().modifyMineInfo(activity,
								params, new CommonCallback(activity) {
									@Override
									public void doExtra() {
										// The label, the in-memory profile and the stored copy are
										// updated only after the server reports success.
										inHeartText.setText(sologan);
										self.setIntroduction(sologan);
										saveUserInfo(self);
									}
								});
					}
				} else
					toast("爱情宣言不能为空哦", true);
				// The dialog closes in every case, including the empty-text toast.
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onActivityCreated restores these, with the flow (avatar or album) they belong to.
		if (imageTempUri != null)
			outState.putString("imageUri", imageTempUri.toString());
		// The camera file is written even when null, which restores as null.
		outState.putSerializable("cameraFile", mCurrentCameraFile);
		outState.putInt("photoFlag", PHOTO_FLAG);
	}

	/**
	 * 点击头像或添加按钮
	 */
	private class ImgDoOnClickListener implements View.OnClickListener {
		/**
		 * 1 for the avatar and 2 for the album; copied into PHOTO_FLAG when the chooser opens.
		 */
		private int flag;

		public ImgDoOnClickListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			// While checkIfCompleteUserInfo reports true, the completion prompt replaces the
			// chooser.
			if (checkIfCompleteUserInfo()) {
				completeUserInfoAlertDialog(activity);
			} else {
				// Both branches set the flag and show the same three-item chooser; they differ
				// only in the analytics event recorded.
				if(flag == 2){ /**点击增加相册事件*/
					PHOTO_FLAG = flag;
					new AlertDialog.Builder(activity)
					.setItems(
							new String[] { "手机拍照", "从相册获取",
									getString(R.string.dialog_cancel) },
							new OnMyOnClickListener()).show();
					MobclickAgent.onEvent(activity, "MeAlbumsUpload");
				}else{/**点击头像事件*/
					PHOTO_FLAG = flag;
					new AlertDialog.Builder(activity)
					.setItems(
							new String[] { "手机拍照", "从相册获取",
									getString(R.string.dialog_cancel) },
							new OnMyOnClickListener()).show();
					MobclickAgent.onEvent(activity, "MeHeadImage");
				}
			}
		}

		/**
		 * Item indices follow the chooser order: 0 camera, 1 gallery, 2 cancel.
		 */
		protected class OnMyOnClickListener implements
				DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // 拍照
					// Each shot gets a new timestamp-named file, and both mCurrentCameraFile and
					// imageTempUri point at it for the request 0 result.
					mCurrentCameraFile = new File(photoDir, System
							.currentTimeMillis() + ".jpeg");
					Intent itCamera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					imageTempUri = Uri.fromFile(mCurrentCameraFile);
					itCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageTempUri);
					startActivityForResult(itCamera, 0);
					break;
				case 1: // 从相册获取
					Intent itPhoto = new Intent(Intent.ACTION_PICK);
					itPhoto.setType("image/*");
					// Only the avatar flow picks through the system picker for a result; the album
					// flow opens ChoosePicsActivity without a result, so its uploads are handled
					// outside this class.
					if (PHOTO_FLAG == 1)
						startActivityForResult(itPhoto, 2);
					else {
						Intent picIntent = new Intent(activity,
								ChoosePicsActivity.class);
						startActivity(picIntent);
					}
					break;
				// Cancel just closes the chooser; PHOTO_FLAG keeps the value set when it opened.
				case 2:
					dialog.dismiss();
					break;
				}
			}
		}
	}
}
