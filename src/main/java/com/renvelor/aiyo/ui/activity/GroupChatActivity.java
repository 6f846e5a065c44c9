/*
 * Group chat screen: it resolves the talk id from either a ChatBean or a GroupTalkInfo intent
 * extra, loads the newest pageNum stored messages for that talk and user, and shows them
 * oldest-first through ChatAdapter. Sending goes sendMessageText, then dealSendText, then the
 * server call, then saveAndPost. That path shows the message at once, keeps this talk's entry in
 * chatBeanList current, and finally stores both and posts the list on EventBus. A local broadcast
 * reloads the messages, and EventBus string tags close the screen or re-find the talk's entry. The
 * fields talkId, userInfo, messages, chatBeanList and position are shared by all of these paths,
 * so loadMessages must run before the receiver is registered.
 */
package com.renvelor.aiyo.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.ChatAdapter;
import com.renvelor.aiyo.adapter.EmoticonsGridAdapter;
import com.renvelor.aiyo.adapter.EmoticonsPagerAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.ChatBean;
import com.renvelor.aiyo.bean.GroupTalkInfo;
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.pagerindicator.CirclePageIndicator;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshBase;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Implements EmoticonsGridAdapter.KeyClickListener because the pager adapter built in
 * enablePopUpView is given this activity and reports emoticon taps through keyClickedIndex.
 */
public class GroupChatActivity extends BaseActivity implements EmoticonsGridAdapter.KeyClickListener {

	/**
	 * Sizes both the bitmap array in readEmoticons and the path list in enablePopUpView, whose
	 * files are named 1.png up to 104.png.
	 */
	public static final int NUM_OF_EMOTICONS = 104;

	@ViewInject(R.id.layout_chat_sendtext)
	private LinearLayout sendTextLayout;

	@ViewInject(R.id.send_button)
	private Button sendBtn;

	@ViewInject(R.id.emotion_button)
	private Button emotionBtn;

	@ViewInject(R.id.group_title_name)
	private TextView titleName;

	@ViewInject(R.id.group_lottery_img)
	private ImageView lotteryImage;

	@ViewInject(R.id.list_parent)
	private LinearLayout parentLayout;

	@ViewInject(R.id.welcome_tips)
	private TextView welcomeTips;

	@ViewInject(R.id.footer_for_emoticons)
	private LinearLayout emoticonsCover;

	@ViewInject(R.id.text_editor)
	private EditText textEdit;

	@ViewInject(R.id.chat_warning_layout)
	private RelativeLayout warningLayout;

	@ViewInject(R.id.chat_listView)
	private PullToRefreshListView chatListView;

	/**
	 * Non-null when opened with a ChatBean extra; dealSendText may also assign it after adding a
	 * new summary entry, and a non-null value sends later sends down the branch that updates the
	 * existing entry.
	 */
	private ChatBean chatBean;

	private Bitmap[] emoticons;
	private int keyboardHeight;
	private PopupWindow popupWindow;
	/**
	 * Row limit for every message query; starts at 20 and grows by 20 on a pull when the list is
	 * already full.
	 */
	private int pageNum = 20;

	/**
	 * Per-user list of talk summaries, read and written with readMessageBeansById and
	 * saveMessageBeansById and posted on EventBus after changes.
	 */
	private List<ChatBean> chatBeanList;
	/**
	 * Display list, oldest first; the receiver and the pull refresh clear and refill this same
	 * object instead of assigning a new one.
	 */
	private List<Message> messages;
	private UserInfo userInfo;
	private ChatAdapter chatAdapter;
	private View popUpView;
	/**
	 * Index of this talk in chatBeanList, or -1 while no entry matches talkId.
	 */
	private int position = -1;
	private String talkId;// 存储当前会话ID
	@ResInject(id = R.array.face_words, type = ResType.StringArray)
	private String[] faceWords;
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Runs on the main thread; the pull-refresh runnable sends what=1 here after reloading
	 * messages.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				chatAdapter.refresh();
				chatListView.getRefreshableView().setSelection(msg.arg1);
				chatListView.onRefreshComplete();
				break;
			}
		}
	};
	GroupTalkInfo talk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_activity);
		// Subscribes for the String events handled in onEventMainThread; onDestroy unregisters.
		EventBus.getDefault().register(this);
		// Fills the @ViewInject views and the faceWords array, so it must come before initViews
		// touches any of them.
		ViewUtils.inject(this);

		tintManager.setStatusBarTintResource(R.color.group_chat_title_bar_color);
		talk = (GroupTalkInfo) getIntent().getSerializableExtra("GroupTalk");
		chatBean = (ChatBean) getIntent().getSerializableExtra("ChatBean");

		initViews();

		loadMessages(chatBean, talk);

		// Registered last, so talkId and userInfo, which the receiver's query reads, are already
		// set.
		registBroadcastReceiver();
		
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		// 加载表情面板
		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
		// popupWindow is built here, before the focus listener, emotion button, back key and
		// finishActivity can call it; only the emoticon bitmaps are read off the main thread.
		float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
		// Sets the cover below the list to the popup's height, so the chat list is pushed up by
		// the same amount the popup covers.
		changeKeyboardHeight((int) popUpheight);
		enablePopUpView((int) popUpheight);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				readEmoticons();
			}
		});
		thread.start();

		textEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Tapping into the text box closes the emoticon panel so it and the soft
					// keyboard are not shown together.
					popupWindow.dismiss();
					emotionBtn.setBackgroundResource(R.drawable.expression_nomal);
				}
			}
		});

		textEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				// Any non-empty text lights up the send button; clearing the box returns it to the
				// grey style.
				if (!StringUtils.isEmpty(text)) {
					sendBtn.setTextColor(getResources().getColor(R.color.white));
					sendBtn.setBackgroundResource(R.drawable.message_send_button_press);
				} else {
					sendBtn.setTextColor(getResources().getColor(R.color.gray));
					sendBtn.setBackgroundResource(R.drawable.message_send_button_nomal);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Posted to the main-thread handler with a one-second delay. The what=1 message
				// sent at the end, with the number of older messages added as arg1, refreshes the
				// adapter, selects the newest of them and ends the pull spinner.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						int shown = messages.size();
						// Grows the limit only when the adapter already shows at least pageNum
						// rows, e.g. 20 rows with pageNum 20 gives 40; with only 12 stored rows
						// the limit stays 20.
						if (pageNum <= chatAdapter.getCount()) {
							pageNum = pageNum + 20;
						}
						try {
							List<Message> oldMeses = AppContext.dbUtils.findAll(Selector.from(Message.class)
									.where("talkId", "=", talkId).and("mineId", "=", userInfo.getUid())
									.orderBy("id", true).limit(pageNum));
							// An empty result keeps the current list, so arg1 becomes 0.
							if (oldMeses != null && oldMeses.size() != 0) {
								messages.clear();
								messages.addAll(oldMeses);
								Collections.reverse(messages);
							}
							android.os.Message msg = android.os.Message.obtain();
							msg.what = 1;
							// Example: 20 rows shown, query returns 40, so arg1 is 20.
							msg.arg1 = messages.size() - shown;
							handler.sendMessage(msg);
						} catch (DbException e) {
							// Ends the spinner directly here because no what=1 message is sent on
							// a database error.
							chatListView.onRefreshComplete();
							e.printStackTrace();
						}
					}

				}, 1000);
			}

		});

		chatListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Reads the item through the view's own adapter, so the position matches any
				// header rows the pull-to-refresh list adds.
				final Message message = (Message) adapterView.getAdapter().getItem(position);
				// status 1: sending failed
				if (message.getStatus() == 1) {
					new AlertDialog.Builder(activity).setTitle("发送失败").setMessage("是否重新发送该消息？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									// Resending builds a new Message in dealSendText with the same
									// content; flag 0 also clears the text box.
									sendMessageText(message.getContent(), 0);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									dialogInterface.dismiss();
								}
							}).show();
				}
			}
		});
	}

	/**
	 * Prefers the ChatBean over the GroupTalkInfo for talkId and title, marks the matching summary
	 * as read, saves and posts the list, then loads the newest pageNum messages and reverses them
	 * for display.
	 */
	private void loadMessages(ChatBean chatBean, GroupTalkInfo talkInfo) {
		userInfo = getUserInfo();
		chatBeanList = readMessageBeansById(userInfo);
		if (chatBean != null) {
			talkId = chatBean.getTalkId();
			titleName.setText(chatBean.getNick());
			// With a ChatBean the lottery icon depends on the server answer in isHaveLottery; with
			// a GroupTalkInfo it depends on getLive() directly.
			isHaveLottery(talkId);
		} else if (talkInfo != null) {
			talkId = talkInfo.getId();
			titleName.setText(talkInfo.getTalkName());
			if (!StringUtils.isEmpty(talkInfo.getHelloMessage())) {
				welcomeTips.setText(talkInfo.getHelloMessage());
				welcomeTips.setVisibility(View.VISIBLE);
			}
			if (talkInfo.getLive() == 1) {
				lotteryImage.setVisibility(View.VISIBLE);
			}
		}
		if (chatBeanList != null) {
			for (int i = 0; i < chatBeanList.size(); i++) {
				if (chatBeanList.get(i) != null && !StringUtils.isEmpty(chatBeanList.get(i).getTalkId())
						&& talkId.equals(chatBeanList.get(i).getTalkId())) {
					position = i;
					chatBeanList.get(i).setIsReaded(1);
					saveMessageBeansById(chatBeanList, userInfo);
					EventBus.getDefault().post(chatBeanList);
					break;
				}
			}
		} else {
			chatBeanList = new ArrayList<ChatBean>();
		}

		try {
			// Sorted by id descending and limited, so this returns the newest pageNum rows; the
			// reverse below puts them oldest-first.
			messages = AppContext.dbUtils.findAll(Selector.from(Message.class).where("talkId", "=", talkId)
					.and("mineId", "=", userInfo.getUid()).orderBy("id", true).limit(pageNum));
			if (messages != null && messages.size() != 0) {
				Collections.reverse(messages);
			} else {
				messages = new ArrayList<Message>();
			}

			chatAdapter = new ChatAdapter(this, messages);
			chatListView.getRefreshableView().setAdapter(chatAdapter);
			// Selecting index getCount() scrolls to the last, newest row.
			chatListView.getRefreshableView().setSelection(chatAdapter.getCount());

			chatAdapter.setShowTipsCallback(new ChatAdapter.ChatAdapterCallback() {

				@Override
				public void isShow(boolean show) {
					// The callback can only show the warning; it is hidden again only by
					// clickCancelWarning.
					if (show)
						warningLayout.setVisibility(View.VISIBLE);
				}
			});

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 收到新消息时，刷新聊天窗口
	 */
	private void registBroadcastReceiver() {
		// Listens for the in-app action that announces new group messages and reruns the same
		// newest-first query.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("action.update.groupchatmessage");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action.update.groupchatmessage")) {
					try {
						List<Message> mesList = AppContext.dbUtils.findAll(Selector.from(Message.class)
								.where("talkId", "=", talkId).and("mineId", "=", userInfo.getUid())
								.orderBy("id", true).limit(pageNum));
						if (mesList != null && mesList.size() != 0) {
							// position must index this talk's entry in chatBeanList. mesList is
							// still newest-first here, so get(0) is the latest message, stored as
							// the summary before the list is reversed for display.
							// position stays -1 until the talk has an entry (entered from its activity).
							if (position >= 0)
								chatBeanList.get(position).setMessage(mesList.get(0));
							saveMessageBeansById(chatBeanList, userInfo);
							messages.clear();
							messages.addAll(mesList);
							Collections.reverse(messages);
							if (chatAdapter != null) {
								chatAdapter.refresh();
								chatListView.getRefreshableView().setSelection(chatAdapter.getCount());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		// Uses LocalBroadcastManager, so only broadcasts sent inside this app reach the receiver;
		// onDestroy unregisters it.
		LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, ifilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
	}

	/**
	 * EventBus delivers String posts here on the main thread; "update_group_chat_list" re-reads
	 * the summaries and re-finds this talk's index, leaving position unchanged when no entry
	 * matches.
	 */
	public void onEventMainThread(String tag) {
		if (tag.equals("quit_group_chat")) {
			finishActivity();
		} else if (tag.equals("update_group_chat_list")) {
			chatBeanList = readMessageBeansById(userInfo);
			if (chatBeanList != null) {
				for (int i = 0; i < chatBeanList.size(); i++) {
					if (chatBeanList.get(i) != null && !StringUtils.isEmpty(chatBeanList.get(i).getTalkId())
							&& talkId.equals(chatBeanList.get(i).getTalkId())) {
						position = i;
						break;
					}
				}
			}
		}
	}

	@OnClick(R.id.group_back_button)
	public void clickFinish(View view) {
		finishActivity();
	}

	/**
	 * Closes the emoticon popup before finishing, so the window is not left showing when the
	 * activity goes away.
	 */
	private void finishActivity() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			emotionBtn.setBackgroundResource(R.drawable.expression_nomal);
		}
		finish();
	}

	@OnClick(R.id.send_button)
	public void clickSendMessage(View view) {
		String content = textEdit.getText().toString();
		sendMessageText(content, 0);
	}

	@OnClick(R.id.group_lottery_img)
	public void clickLottery(View view) {
		Intent intent = new Intent(activity, GroupCheckInActivity.class);
		intent.putExtra("id", talkId);
		startActivity(intent);
	}
	
	@OnClick(R.id.group_chat_member_img)
	public void clickGroupUsers(View view) {
		Intent intent = new Intent(activity, GroupMembersActivity.class);
		intent.putExtra("id", talkId);
		startActivity(intent);
		
	}

	@OnClick(R.id.chat_notice_cancel)
	public void clickCancelWarning(View view) {
		warningLayout.setVisibility(View.GONE);
	}

	@OnClick(R.id.footer_for_emoticons)
	public void clickDismissPopupWindow(View view) {
		popupWindow.dismiss();
		emotionBtn.setBackgroundResource(R.drawable.expression_nomal);
	}

	@OnClick(R.id.emotion_button)
	public void clickPopUpEmotion(View view) {
		// Toggles the panel; while it shows, emoticonsCover is visible to reserve its space, and
		// the popup's dismiss listener hides the cover again.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
			emotionBtn.setBackgroundResource(R.drawable.expression_press);
			emoticonsCover.setVisibility(View.VISIBLE);
		} else {
			popupWindow.dismiss();
			emotionBtn.setBackgroundResource(R.drawable.expression_nomal);
		}
		// 隐藏软件盘
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * flag 0 (typed text or a resend) clears the text box; flag 1 (an emoticon) leaves typed text
	 * in place. Empty input or no network only shows a toast, and the text is kept.
	 */
	private void sendMessageText(String input, int flag) {
		try {
			if (!StringUtils.isEmpty(input)) {
				if (AppUtils.checkNet(activity)) {
					if (flag == 0) {
						textEdit.setText("");
					}
					dealSendText(input);
				} else {
					toast("网络故障，请先检查网络连接", false);
				}
			} else {
				toast("还没有输入内容哦", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dealSendText(final String content) {

		// Posted to the main-thread handler because the body changes the adapter and the list
		// view.
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					final Message message = new Message();
					message.setTalkId(talkId);
					message.setUid(userInfo.getUid());
					message.setMineId(userInfo.getUid());
					message.setContent(content);
					message.setFlag(1);
					message.setStatus(0);
					message.setHead(userInfo.getAvatar());
					message.setNick(userInfo.getNick());
					// Time is stored as whole Unix seconds in string form.
					message.setTime(System.currentTimeMillis() / 1000 + "");

					// Keeps this talk's summary entry pointing at the newest message and moves it
					// to the front. Without an entry, one is added at the front. Either way position
					// becomes 0 so later sends update that entry.
					if (chatBean != null) {
						// This branch relies on position indexing this talk's entry; that entry is
						// moved to the front of the list.
						chatBeanList.get(position).setMessage(message);
						chatBeanList.add(0, chatBeanList.remove(position));
						position = 0;
					} else {
						if (chatBeanList.size() == 0) {
							// This local variable hides the field, so the field stays null and
							// later sends take the else branches below.
							ChatBean chatBean = new ChatBean();
							chatBean.setAvatar(talk.getPic());
							chatBean.setIsReaded(1);
							chatBean.setNick(talk.getTalkName());
							chatBean.setTalkId(talkId);
							chatBean.setMessage(message);
							chatBeanList.add(chatBean);
							position = 0;
						} else if (position < 0) {
							// Assigns the field, not a local, so the next send takes the first
							// branch and updates this entry.
							chatBean = new ChatBean();
							chatBean.setAvatar(talk.getPic());
							chatBean.setIsReaded(1);
							chatBean.setNick(talk.getTalkName());
							chatBean.setTalkId(talkId);
							chatBean.setMessage(message);
							chatBeanList.add(0, chatBean);
							position = 0;
						} else {
							chatBeanList.get(position).setMessage(message);
						}
					}

					// Shown right away with status 0, before the server answers.
					chatAdapter.addItem(message);
					chatListView.getRefreshableView().setSelection(chatAdapter.getCount());

					// On success the message and summaries are saved unchanged; on either failure
					// path status becomes 1, which makes the row offer a resend on tap, before
					// they are saved.
					ApiClient.getInstance().sendGroupTalkMessage(activity, talkId, content,
							new CommonCallback(activity) {

								@Override
								public void doExtra() {
									saveAndPost(chatBeanList, userInfo, message);
								}

								@Override
								public void doFailure() {
									message.setStatus(1);
									chatAdapter.refresh();
									saveAndPost(chatBeanList, userInfo, message);
								}
								
								@Override
								public void doOther() {
									message.setStatus(1);
									chatAdapter.refresh();
									saveAndPost(chatBeanList, userInfo, message);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Saves the summary list, posts it for other subscribers, then inserts the message; a failed
	 * insert is only printed and does not undo the list save.
	 */
	private void saveAndPost(List<ChatBean> chatBeans, UserInfo userInfo, Message message) {
		saveMessageBeansById(chatBeans, userInfo);
		EventBus.getDefault().post(chatBeans);

		try {
			AppContext.dbUtils.save(message);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the background thread started in initViews; array index i holds the bitmap for file
	 * i + 1, e.g. index 0 holds 1.png.
	 */
	private void readEmoticons() {
		emoticons = new Bitmap[NUM_OF_EMOTICONS];
		// 从1开始
		for (short i = 0; i < NUM_OF_EMOTICONS; i++) {
			emoticons[i] = ChatAdapter.getImage(activity, i + 1 + ".png");
		}
	}

	/**
	 * The pager adapter gets the same file names and this activity as its click listener. The
	 * popup is built non-focusable, so key presses still reach onKeyDown while it shows.
	 */
	private void enablePopUpView(int height) {
		ViewPager pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
		CirclePageIndicator indicator = (CirclePageIndicator) popUpView.findViewById(R.id.indicator);

		// Keeps three pages on each side of the current one in memory, so swiping between nearby
		// pages does not rebuild them.
		pager.setOffscreenPageLimit(3);

		ArrayList<String> paths = new ArrayList<String>();
		for (short i = 1; i <= NUM_OF_EMOTICONS; i++) {
			paths.add(i + ".png");
		}
		EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(this, paths, this);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);

		popupWindow = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT, height, false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				emoticonsCover.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Heights of 100 pixels or less are ignored and the cover keeps its current layout.
	 */
	private void changeKeyboardHeight(int height) {
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	/**
	 * While the panel shows, any key only dismisses it and super is not called, so the back key
	 * does not finish the activity then.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			emotionBtn.setBackgroundResource(R.drawable.expression_nomal);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Turns a file name into a text code: "12.png" gives "12", looks up faceWords[11] and sends
	 * "[/12_" plus that word plus "]". A bad name or an index outside faceWords is caught and
	 * nothing is sent.
	 */
	@Override
	public void keyClickedIndex(String index) {
		try {
			StringTokenizer st = new StringTokenizer(index, ".");
			String ss = st.nextToken();
			int i = Integer.parseInt(ss);
			String emo = "[/" + ss + "_" + faceWords[i - 1] + "]";
			sendMessageText(emo, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty id sends no request; on success the "data" object is parsed, and the icon is shown
	 * when its live value is 1.
	 */
	private void isHaveLottery(String talkId) {
		if (!StringUtils.isEmpty(talkId)) {
			ApiClient.getInstance().entryGroupTalk(activity, talkId, null, false, new CommonCallback(activity) {

				@Override
				public void doExtra() {
					GroupTalkInfo talk = GroupTalkInfo.parse(object.optJSONObject("data"));
					if (talk != null) {
						if (talk.getLive() == 1) {
							lotteryImage.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}
}
