/*
 * Shows one activity's detail screen, loaded by the "id" intent extra. loadData fetches the record
 * through ApiClient, stores it in detailData and posts message 1 to handler, which builds the
 * screen on the main thread. Lottery-type activities get a static info block and a lottery button.
 * Other types get a fragment pager of detail, users and, for status 0 only, comments, whose three
 * tab headers the showTab methods keep in step with the pager. The share, group chat, lottery and
 * send-comment handlers all read detailData and first check it for null, because it stays null
 * until a load succeeds.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.RollImagePagerAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.api.CommonCallback2;
import com.renvelor.aiyo.api.UrlManager;
import com.renvelor.aiyo.bean.ActivityComment;
import com.renvelor.aiyo.bean.ActivityDetailData;
import com.renvelor.aiyo.bean.ActivityItem;
import com.renvelor.aiyo.bean.GroupTalkInfo;
import com.renvelor.aiyo.bean.ShareData;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.fragment.ActivityCommentsFragment;
import com.renvelor.aiyo.ui.fragment.ActivityDetailFragment;
import com.renvelor.aiyo.ui.fragment.ActivityUsersFragment;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UMengShare;
import com.renvelor.aiyo.widget.AutoScrollViewPager;
import com.renvelor.aiyo.widget.OnListenerScrollView;
import com.renvelor.aiyo.widget.ScrollViewCompatViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityDetailActivity extends BaseActivity {

    public static String BUNDLE_KEY = "activityItem";

	@ViewInject(value = R.id.title_layout)
	private RelativeLayout titleLayout;

	@ViewInject(value = R.id.title_name)
	private TextView titleName;

	@ViewInject(value = R.id.ac_name)
	private TextView acName;

	@ViewInject(value = R.id.ac_bugle_one)
	private ImageView bugleOne;

	@ViewInject(value = R.id.ac_bugle_two)
	private ImageView bugleTwo;

	@ViewInject(value = R.id.loading_failure)
	private LinearLayout loadingFailure;

	@ViewInject(value = R.id.scrollview)
	private OnListenerScrollView scrollView;

	@ViewInject(value = R.id.ac_detail_img)
	private ImageView acDetailImg;

	@ViewInject(value = R.id.ac_detail_line)
	private ImageView acDetailLine;

	@ViewInject(value = R.id.ac_detail_tv)
	private TextView acDetailTv;

	@ViewInject(value = R.id.ac_users_img)
	private ImageView acUsersImg;

	@ViewInject(value = R.id.ac_users_line)
	private ImageView acUsersLine;

	@ViewInject(value = R.id.ac_users_tv)
	private TextView acUsersTv;

	@ViewInject(value = R.id.ac_comments_img)
	private ImageView acCommentsImg;

	@ViewInject(value = R.id.ac_comments_line)
	private ImageView acCommentsLine;

	@ViewInject(value = R.id.ac_comments_tv)
	private TextView acCommentsTv;

	@ViewInject(value = R.id.viewPagerFragment)
	private ScrollViewCompatViewPager fragmentViewPager;

	@ViewInject(value = R.id.ac_comments_tab_layout)
	private RelativeLayout tabCommentLayout;

	@ViewInject(value = R.id.activity_group_chat_layout)
	private LinearLayout groupChatLayout;

	@ViewInject(R.id.edit_send_layout)
	private RelativeLayout editLayout;

	/**
	 * Pager pages built by addFragments. Their order fixes the positions 0, 1 and 2 that the tab
	 * clicks and the page listener rely on.
	 */
	private ArrayList<Fragment> mfragmentList;

	@ViewInject(R.id.actoRunViewPager)
	private AutoScrollViewPager autoRunViewPager;

	@ViewInject(R.id.time)
	TextView time;
	@ViewInject(R.id.num)
	TextView num;
	@ViewInject(R.id.content)
	TextView content;
	@ViewInject(R.id.activity_status)
	TextView status;
	@ViewInject(R.id.address)
	TextView address;

	@ViewInject(R.id.text_editor)
	private EditText textEditor;

	@ViewInject(R.id.send_button)
	private Button sendButton;
	
	@ViewInject(R.id.name)
	EditText name;
	
	@ViewInject(R.id.tab_layout)
	private LinearLayout tabLayout;
	
	@ViewInject(R.id.layout_activity_detail)
	private LinearLayout layoutActivityDetail;
	
	@ViewInject(R.id.lottery_btn)
	private Button lotteryBtn;

	/**
	 * Share service created in onCreate and used by clickShare and onActivityResult.
	 */
	UMSocialService mController;

	/**
	 * Null until the first successful load. It is replaced on each reload.
	 */
	private ActivityDetailData detailData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject looks the annotated views up in the content view, so it must follow
		// setContentView. initViews must follow inject because it uses those fields.
		setContentView(R.layout.activity_activity_detail_more);
		ViewUtils.inject(this);
		initStatusBarAndTitleBar(titleLayout);
		initViews();
		String id = getIntent().getStringExtra("id");
		loadData(id);

		mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		UMengShare.initShare(mController);
	}

	@OnClick(R.id.base_back)
	public void clickFinish(View view) {
		finish();
	}

	@OnClick(R.id.base_social)
	public void clickShare(View view) {
		// A tap before the load finishes does nothing.
		if (detailData != null) {
			ShareData data = new ShareData();
			data.setTitle(detailData.getActivityItem().getTitle());
			data.setContent(detailData.getContent());
			// Only a thumbnail path derived from the activity picture is appended to a fixed image
			// host.
			data.setImageUrl("http://images.example/"
					+ StringUtils.getThumbPic(detailData.getActivityItem()
							.getPic()));
			// The share target is the activity page, with the activity id appended as the aid
			// parameter.
			data.setTagetUrl(UrlManager.getHttpUrl("index_new.php?g=app1&m=Share&a=activity") + "&aid="+detailData.getActivityItem().getId());
			UMengShare.postShareContent(mController, activity, data);
		}
	}

	private void initViews() {
		titleName.setText(getTextRes(R.string.activity_detail));
		// The title bar starts fully transparent. The scroll listener below fades it in.
		titleLayout.getBackground().setAlpha(0);
		titleName.setAlpha(0);
		showBugleAnim();

		setupViewPager();
		scrollView
				.setScrollViewListener(new OnListenerScrollView.ScrollViewListener() {
					@Override
					public void onScrollChanged(OnListenerScrollView scrollView,
							int x, int y, int oldx, int oldy) {
						// Background alpha is 0 below 20, 255 above 230, and y in between. For
						// example, y = 100 gives alpha 100 and a title alpha of 100/255 ≈ 0.39.
						// The title alpha uses no thresholds, so y = 10 still gives it about 0.04.
						// Offsets above 255 change nothing, and the last values applied stay in
						// place.
						if (y <= 255) {
							if(y<20) {
								titleLayout.getBackground().setAlpha(0);
							} else if(y > 230) {
								titleLayout.getBackground().setAlpha(255);
							} else {
								titleLayout.getBackground().setAlpha(y);
							}
							titleName.setAlpha(y / 255f);
						}
					}
				});
		
		textEditor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button looks active only while the editor holds non-empty text.
				String content = s.toString();
				if(!StringUtils.isEmpty(content)) {
					sendButton.setTextColor(getResources().getColor(R.color.white));
					sendButton.setBackgroundResource(R.drawable.message_send_button_press);
				} else {
					sendButton.setTextColor(getResources().getColor(R.color.gray));
					sendButton.setBackgroundResource(R.drawable.message_send_button_nomal);					
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	private void setupViewPager() {
		// The banner is three quarters of the screen width high. For example, a width of 1080
		// gives a height of 810.
		int height = AppUtils.getWidth(activity) * 3 / 4;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
		autoRunViewPager.setLayoutParams(layoutParams);
		// Pages advance every 3000 ms.
		autoRunViewPager.setInterval(3000);
		autoRunViewPager.setAnimationCacheEnabled(true);
		autoRunViewPager.setAutoScrollDurationFactor(7);
		autoRunViewPager
				.setSlideBorderMode(0);
	}

	@OnClick(R.id.ac_to_group_layout)
	public void clickGroupChat(View view) {
		// When checkIfCompleteUserInfo returns true, the completion prompt is shown instead and
		// nothing else runs.
		if(checkIfCompleteUserInfo()) {
			completeUserInfoAlertDialog(this);
			return;
		}
		if (detailData != null) {
			// Talk status "2" needs a code typed into a dialog. Any other status enters directly
			// with a null code. The handler shows this entry point only for statuses "1" and "2".
			if ("2".equals(detailData.getTalk().getStatus())) {
				final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				final EditText input = new EditText(this);
				input.setHint("请输入邀请码");
				alertDialog.setTitle("私密群组");
				alertDialog.setMessage("此群组为私密群组，需要输入邀请码才能进入");
				alertDialog.setView(input);
				alertDialog.setButton2("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					// An empty code is not sent: a toast is shown and the dialog still closes.
					if(!StringUtils.isEmpty(input.getText().toString())) {
						entryGroupTalk(detailData, input.getText().toString());
					} else 
						toast("邀请码无效", false);
					dialog.dismiss();
					}
				});
				alertDialog.setButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
				alertDialog.show();
					
			} else {
				entryGroupTalk(detailData, null);
			}
		}
	}

	/**
	 * Records an analytics event, then asks the server to enter the talk with vcode, which is null
	 * for groups without a code. On success the "data" object of the response is parsed into a
	 * GroupTalkInfo and handed to GroupChatActivity.
	 */
	private void entryGroupTalk(ActivityDetailData data, String vcode) {
		MobclickAgent.onEvent(activity, "EntryGroupTalk");
		ApiClient.getInstance().entryGroupTalk(activity,
				data.getTalk().getId(), vcode,true, new CommonCallback(activity) {
					@Override
					public void doExtra() {
						GroupTalkInfo talk = GroupTalkInfo.parse(object
								.optJSONObject("data"));
						// 进入聊天页面
						Intent intent = new Intent(activity,
								GroupChatActivity.class);
						intent.putExtra("GroupTalk", talk);
						startActivity(intent);
					}
				});
	}

	@OnClick(R.id.ac_detail_layout)
	public void clickTabDetail(View view) {
		// showTabDetail runs here and again from the pager's onPageSelected. The repeat only sets
		// the same state twice.
		showTabDetail();
		fragmentViewPager.setCurrentItem(0);
	}

	@OnClick(R.id.ac_users_layout)
	public void clickTabUsers(View view) {
		showTabUsers();
		fragmentViewPager.setCurrentItem(1);
	}

	@OnClick(R.id.ac_comments_layout)
	public void clickTabComments(View view) {
		showTabComments();
		// Position 2 exists only when addFragments added the comments page. That is also the only
		// case in which this tab's layout is made visible.
		fragmentViewPager.setCurrentItem(2);
	}

	/**
	 * The selected tab shows its text and the others show their icons. The comment editor is
	 * hidden here because only the comments tab may show it.
	 */
	private void showTabDetail() {
		acDetailLine.setBackgroundResource(R.drawable.ac_tab_bg_selected);
		acUsersLine.setBackgroundResource(R.drawable.ac_tab_bg_nomal);
		acCommentsLine.setBackgroundResource(R.drawable.ac_tab_bg_nomal);

		acDetailImg.setVisibility(View.GONE);
		acDetailTv.setVisibility(View.VISIBLE);
		acUsersImg.setVisibility(View.VISIBLE);
		acUsersTv.setVisibility(View.GONE);
		acCommentsImg.setVisibility(View.VISIBLE);
		acCommentsTv.setVisibility(View.GONE);
		
		//隐藏编辑框
		editLayout.setVisibility(View.GONE);

	}

	private void showTabUsers() {
		acUsersLine.setBackgroundResource(R.drawable.ac_tab_bg_selected);
		acDetailLine.setBackgroundResource(R.drawable.ac_tab_bg_nomal);
		acCommentsLine.setBackgroundResource(R.drawable.ac_tab_bg_nomal);

		acUsersImg.setVisibility(View.GONE);
		acUsersTv.setVisibility(View.VISIBLE);

		acCommentsImg.setVisibility(View.VISIBLE);
		acCommentsTv.setVisibility(View.GONE);

		acDetailImg.setVisibility(View.VISIBLE);
		acDetailTv.setVisibility(View.GONE);
		
		//隐藏编辑框
		editLayout.setVisibility(View.GONE);
	}

	private void showTabComments() {
		acCommentsLine.setBackgroundResource(R.drawable.ac_tab_bg_selected);
		acUsersLine.setBackgroundResource(R.drawable.ac_tab_bg_nomal);
		acDetailLine.setBackgroundResource(R.drawable.ac_tab_bg_nomal);

		acCommentsImg.setVisibility(View.GONE);
		acCommentsTv.setVisibility(View.VISIBLE);

		acUsersImg.setVisibility(View.VISIBLE);
		acUsersTv.setVisibility(View.GONE);

		acDetailImg.setVisibility(View.VISIBLE);
		acDetailTv.setVisibility(View.GONE);
		
		// The editor appears only when getIcc returns "1".
		if ("1".equals(detailData.getIcc())) {
			editLayout.setVisibility(View.VISIBLE);
		} else {
			editLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Two alpha animations in opposite phases, 800 ms each and repeating forever, make the two
	 * images cross-fade continuously.
	 */
	private void showBugleAnim() {
		AlphaAnimation bugleAniOne = new AlphaAnimation(1, 0);
		bugleAniOne.setDuration(800);
		bugleAniOne.setRepeatMode(Animation.RESTART);
		bugleAniOne.setRepeatCount(Animation.INFINITE);
		AlphaAnimation bugleAniTwo = new AlphaAnimation(0, 1);
		bugleAniTwo.setDuration(800);
		bugleAniTwo.setRepeatMode(Animation.RESTART);
		bugleAniTwo.setRepeatCount(Animation.INFINITE);
		bugleOne.startAnimation(bugleAniOne);
		bugleTwo.startAnimation(bugleAniTwo);
	}

	private void loadData(final String id) {
		// Clears any earlier failure view and shows the progress dialog before the request goes
		// out.
		loadingFailure.setVisibility(View.GONE);
		showDialog();
		ApiClient.getInstance().getActivityDetail(activity, id,
				new CommonCallback2<ActivityDetailData>(this, ActivityDetailData
						.getParser()) {
					@Override
					public void onRequestEnd() {
						dismissDialog();
					}
					
					@Override
					public void doSuccess(ActivityDetailData data) {
						detailData = data;
						// The handler is created with the activity on the main thread, so message
						// 1 is handled on that thread's looper whatever thread ran this callback.
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						
					}

					@Override
					public void doFailure(String message) {
						super.doFailure(message);
						// The failure view doubles as a retry button: tapping it hides it and
						// reloads the same id.
						dismissDialog();
						loadingFailure.setVisibility(View.VISIBLE);
						loadingFailure.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										loadingFailure.setVisibility(View.GONE);
										loadData(id);
									}
								});
					}
				});
	}
	
	/**
	 * Only message 1 is handled, and it renders detailData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1) {
				// Without an activity item, nothing beyond the hidden failure view is shown.
				if (detailData.getActivityItem() != null) {
					
					// Lottery activities hide the tab bar and show the static info block and
					// lottery button. Other types hide that block and get the fragment pager
					// instead.
					if("lottery".equals(detailData.getActivityItem().getType())){
						tabLayout.setVisibility(View.GONE);
						lotteryBtn.setVisibility(View.VISIBLE);
						updateUI(detailData);
					} else {
						layoutActivityDetail.setVisibility(View.GONE);
						addFragments(detailData);
					}
					
					acName.setText(detailData.getActivityItem().getTitle());
					// The top banner always shows getTopPicList and starts auto-scrolling,
					// whatever the activity type.
					RollImagePagerAdapter rollImagePagerAdapter = new RollImagePagerAdapter(
							activity, detailData.getTopPicList());
					autoRunViewPager.setAdapter(rollImagePagerAdapter);
					autoRunViewPager.startAutoScroll();

					String talkStatus = detailData.getTalk().getStatus();
					if ("1".equals(talkStatus) || "2".equals(talkStatus)) {
						groupChatLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	};

	private void addFragments(ActivityDetailData data) {
		// A new list and adapter are made on each call, so a reload replaces the pages instead of
		// adding to them.
		mfragmentList = new ArrayList<Fragment>();
		mfragmentList.add(ActivityDetailFragment.newInstance(data));
		mfragmentList.add(ActivityUsersFragment.newInstance(data
				.getActivityItem()));
		// The comments page and tab are added only for status 0. In that case the pager has three
		// pages; otherwise it has two.
		if (data.getActivityItem().getStatus() == 0) {
			tabCommentLayout.setVisibility(View.VISIBLE);

			mfragmentList
					.add(ActivityCommentsFragment.newInstance(data));
		}
		
		MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(
				getSupportFragmentManager(), mfragmentList);
		fragmentViewPager.setAdapter(pagerAdapter);
		// Swiping the pager updates the tab headers through the same showTab methods that the tab
		// clicks use.
		fragmentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					showTabDetail();
					break;
				case 1:
					showTabUsers();
					break;
				case 2:
					showTabComments();
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Serves the fragments from a fixed list.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> list;

		public MyViewPagerAdapter(FragmentManager fManager,
				ArrayList<Fragment> fragments) {
			super(fManager);

			list = fragments;
		}

		@Override
		public int getCount() {
			// A null list yields an empty pager.
			return null == list ? 0 : list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as changed, so a data set change rebuilds them all.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		/**
		 * A page view belongs to the fragment whose root view it is.
		 */
		public boolean isViewFromObject(View view, Object obj) {
			return view == ((Fragment) obj).getView();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the share service's SSO handler for this request code, if one is
		// registered.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Posts to the handler. Because updateUI is called from handleMessage, the fields are filled
	 * after the current message finishes.
	 */
	private void updateUI(final ActivityDetailData data) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The time line formats getDateT and getDateD as month and day in the string
				// resource. The count gets a person suffix.
				time.setText(getResources().getString(R.string.activity_detail_time_content,
						StringUtils.longToDate(data.getActivityItem().getDateT(), "MM月dd日"),
						StringUtils.longToDate(data.getActivityItem().getDateD(), "MM月dd日")));
				num.setText(String.valueOf(data.getActivityItem().getPnumber())+"人");
				address.setText(data.getActivityItem().getAddress());
				content.setText(data.getContent());
				updateActivityStatus(data.getActivityItem());
			}
		});
	}
	
	private void updateActivityStatus(ActivityItem acitiviyItem) {
		int activityStatus = acitiviyItem.getStatus();
		// Status codes 0 to 3 each get their own label. Any other value falls to the default
		// label.
		switch (activityStatus) {
		case 0:
			status.setText("已结束");
			break;
		case 1:
			status.setText("审核中");
			break;
		case 2:
			status.setText("已报名");
			break;
		case 3:
			status.setText("进行中");
			break;
		default:
			status.setText("未开始");
			break;
		}

	}
	
	@OnClick(R.id.lottery_btn)
	public void clickLottery(View view) {
		if(detailData != null) {
			String sid = getToken();
			// The timestamp is in seconds, so 5,000,999 ms becomes 5000. The keysign is the MD5 of
			// the token, then that timestamp, then ApiClient.MD, concatenated in that order.
			long timestamp = System.currentTimeMillis() / 1000;
			String keysign = StringUtils.stringMD5(sid+timestamp+ApiClient.MD);
			String url = detailData.getLotteryWap();
			Intent intent = new Intent(activity, CommonWebView.class);
			// The parameters are appended with "&", so getLotteryWap's URL is expected to already
			// carry a query string.
			intent.putExtra("url", url + "&sid="+sid+"&timestamp="+timestamp+"&keysign="+keysign);
			intent.putExtra("title", detailData.getActivityItem().getTitle());
			startActivity(intent);
		} else {
			toast("出错，请重新加载", false);
		}
	}
	
	@OnClick(R.id.send_button)
	public void onclickSendButton(View view) {
		String content = textEditor.getText().toString();
		// Empty text is refused before the loaded state is checked.
		if(StringUtils.isEmpty(content)) {
			toast("请输入评论内容", false);
		} else {
			if(detailData != null) {
				sendActivityComment(detailData.getActivityItem().getId(), content);
			} else {
				toast("未成功加载，请稍后重试哦", false);
			}
		}
	}
	
	private void sendActivityComment(String aid, String content) {
		// On success the editor is cleared, its hint restored and the keyboard hidden. When the
		// response's status is 1, a comment is built from the response fields plus the current
		// user's avatar and posted on the default EventBus for any subscriber.
		ApiClient.getInstance().replyActivityComment(activity,aid, content, new CommonCallback(activity) {
			
			@Override
			public void doExtra() {
				toast("评论成功", true);
				textEditor.setText(null);
				textEditor.setHint(getTextRes(R.string.comment_hint_input));
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(textEditor.getWindowToken(),0);
				JSONObject data = object.optJSONObject("data");
				if(1 == data.optInt("status")) {
					ActivityComment comment = new ActivityComment();
					comment.setContent(data.optString("content"));
					comment.setAid(data.optString("aid"));
					comment.setAvatar(getUserInfo().getAvatar());
					comment.setNick(data.optString("nick"));
					comment.setUid(data.optString("uid"));
					comment.setTime(data.optString("time"));
					EventBus.getDefault().post(comment);
				}
				
			}
		});
	}
}
