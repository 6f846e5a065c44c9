/*
 * Shows the signed-in user's conversation list, both one-to-one chats and group talks, in a
 * pull-to-refresh list backed by the chatBeans field and a MessageAdapter built on it. On start
 * the locally saved list is shown first. Group talks and personal messages are then fetched
 * through ApiClient; group results are merged into chatBeans and personal results are parsed
 * against it, after which the adapter is refreshed and the list is saved per user. The network and
 * delete paths post their list changes to handler so they run one after another. EventBus events,
 * pull-to-refresh, onResume and the context menu all feed these same refresh and delete paths.
 */
package com.renvelor.aiyo.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.MessageAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.ChatBean;
import com.renvelor.aiyo.bean.GroupTalk;
import com.renvelor.aiyo.bean.GroupTalkMessage;
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.BaseFragment;
import com.renvelor.aiyo.ui.activity.ChatActivity;
import com.renvelor.aiyo.ui.activity.GroupChatActivity;
import com.renvelor.aiyo.utils.ChatBeanComparator;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UIHelper;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshBase;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment {

	private PullToRefreshListView messageListview;

	private TextView nullMessagesText;

	private Activity activity;

	public static MessageFragment newInstance() {
		return new MessageFragment();
	}
	
	private List<ChatBean> chatBeans;

	private UserInfo userInfo;
	/**
	 * EventBus消息事件定义
	 */
	public static String REQ_GROUP_TALK_TAG = "RequestGroupTalkData";

	public static String REQ_PERSON_MESSAGE_TAG = "RequestPersonMessage";
	
	private MessageAdapter chatAdapter;
	
	/**
	 * The what code sent after a group-talk merge; handleMessage reacts only to this value.
	 */
	private int UPDATE_GROUP_MESSAGES = 5;

	public static final int MESSAGE_CODE = 0x25;
	
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the fragment;
	 * posted work here runs in the order it was queued.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// Arrives only after convertToChatBeanList has finished on this thread, so the
			// refresh, dot check and save below all see the merged list.
			if (msg.what == UPDATE_GROUP_MESSAGES) {
				if (chatAdapter != null) {
					chatAdapter.refresh();
				}
				
				// 刷新主界面的小红点
				updateMessageDot(chatBeans);
				
				//保存数据
				saveMessageBeansById(chatBeans, userInfo);
				
				//更新界面
				sendMineBroadcast("action.update.groupchatmessage");
				
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_message, container, false);
		TextView tv = (TextView) rootView.findViewById(R.id.title_name);
		tv.setText(R.string.tab_text_message);

		messageListview = (PullToRefreshListView) rootView.findViewById(R.id.message_listview);
		nullMessagesText = (TextView) rootView.findViewById(R.id.null_message_text);
		// The empty-state text is shown by the list whenever the adapter has no items.
		messageListview.setEmptyView(nullMessagesText);
        messageListview.setLastUpdatedLabel(" ");

        RelativeLayout titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);
        super.initStatusBarAndTitleBar(titleLayout);

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both must be set before loading, since the local read is keyed by userInfo and the
		// adapter and every request use activity.
		activity = getActivity();
		userInfo = getUserInfo();

		//第一次进入界面，加载本地的聊天列表数据
		loadLocalMessages();

		// Runs after loadLocalMessages so that chatAdapter and chatBeans already exist when the
		// request callbacks refresh and merge into them.
		loadNewMessages();
		initViews();
	}

	

	/**
	 * 加载新的消息列表
	 */
	private void loadNewMessages() {
		showDialog();
		//获取群聊新消息
		requestGroupTalkData();
	}
	


	private void loadLocalMessages() {
		// A null result, for example when nothing is saved for this user yet, becomes an empty
		// list so later merges and removals can always work on chatBeans.
		chatBeans = readMessageBeansById(userInfo);
		if (chatBeans == null) {
			chatBeans = new ArrayList<ChatBean>();
		}
		
		//适配本地数据
		chatAdapter = new MessageAdapter(chatBeans, activity, R.layout.message_item);
		messageListview.getRefreshableView().setAdapter(chatAdapter);
	}
	
	@Override
		public void onDestroy() {
			super.onDestroy();
			// Pairs with the register call in onCreate, so events stop reaching the fragment once
			// it is destroyed.
			EventBus.getDefault().unregister(this);
		}

	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			EventBus.getDefault().register(this);
		}

	@Override
		public void onResume() {
			super.onResume();
			// Refreshes personal conversations on every return to the screen; flag 0 sends no
			// broadcast to the main screen.
			requestPersonMessage(0);
		}

	/**
	 * EventBus消息接收事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(String event) {
		// The two exact tags are checked first; any other event containing talkId is treated as a
		// group the user has left.
		if (event.equals(REQ_GROUP_TALK_TAG)) {// 请求群聊
			requestGroupTalkData();
		} else if (event.equals(REQ_PERSON_MESSAGE_TAG)) {// 刷新消息列表
			requestPersonMessage(1);
		} else if(event.contains("talkId")){// 删除群聊
			deleteMessageWhenQuitGroupTalk(event);
		}
	}
	
	public void onEventMainThread(List<ChatBean> event) {
		// The list is emptied and refilled in place rather than replaced, so the object handed to
		// the adapter still holds the data.
		if (chatBeans != null && event != null) {
			chatBeans.clear();
			chatBeans.addAll(sortChatBeanList(event));
			updateMessageDot(event);
		}
		if (chatAdapter != null) {
			chatAdapter.refresh();
		}
	}
	
	private void initViews(){
		messageListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestPersonMessage(0);
			}
		});
		messageListview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ChatBean chatBean = (ChatBean) adapterView.getAdapter().getItem(position);
				if (chatBean != null) {
					// A non-empty talkId marks a group talk and opens the group screen; otherwise
					// it is a one-to-one chat. The whole ChatBean goes along under the ChatBean
					// extra.
					if (!StringUtils.isEmpty(chatBean.getTalkId())) {
						Intent intent = new Intent(activity, GroupChatActivity.class);
						intent.putExtra("ChatBean", chatBean);
						startActivity(intent);
					} else {
						Intent intent = new Intent(activity, ChatActivity.class);
						intent.putExtra("ChatBean", chatBean);
						startActivity(intent);
					}
				}
			}
		});
		
		messageListview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				try {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					// The menu position is shifted back by one before the adapter lookup; if the
					// cast or lookup throws, the catch below leaves the menu without items.
					int pos = info.position -1;
					final ChatBean chatBean = chatAdapter.getItem(pos);
					if (chatBean != null) {
						menu.setHeaderTitle("消息助手");
						MenuItem mi = menu.add("删除该消息");
						mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {
								
								//群聊和小助手，不提示好友关系和删除消息对话框
								if (StringUtils.isEmpty(chatBean.getTalkId()) && !"0".equals(chatBean.getUid())) {
									AlertDialog.Builder builder = new AlertDialog.Builder(activity);
									builder.setMessage(activity.getString(R.string.tips_del_message))
											.setNegativeButton("马上喜欢", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// 跳转到查看好友资料的界面
													BaseActivity.skipToUserDetailActivity(activity, chatBean.getUid());
												}
											}).setPositiveButton("直接删除", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// Flag 1 shows the timed progress dialog while
													// deleting.
													deleteMessage(chatBean, 1);
												}
											}).show();
								} else {
									deleteMessage(chatBean, 1);
								}
								return true;
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 永久退出了群聊天室，根据talkid删除消息列表对应的消息
	 * @param event
	 */
	private void deleteMessageWhenQuitGroupTalk(String event) {
		try {
			// 携带了talkid的事件
			String talkId = event.split("_")[1];
			if (!StringUtils.isEmpty(talkId)) {
				// 查找对应的群聊并删除
				for (int i = 0; i < chatBeans.size(); i++) {
					if (chatBeans.get(i) != null) {
						if (!StringUtils.isEmpty(chatBeans.get(i).getTalkId())) {
							if (talkId.equals(chatBeans.get(i).getTalkId())) {
								// Only the first entry with this talkId is removed, and flag 0
								// shows no progress dialog.
								deleteMessage(chatBeans.get(i), 0);
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 删除消息列表项
	 * @param dilogFlag 1，显示删除中的进度框
	 */
	private void deleteMessage(final ChatBean chatBean, final int dilogFlag) {
		// The delete runs on the handler, after any list changes already queued there.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// One-to-one chats are matched by partner uid and owner id, and their
					// guideMessages_ property is removed too; group talks are matched by owner id
					// and talkId.
					if (StringUtils.isEmpty(chatBean.getTalkId())) {
						AppContext.dbUtils.delete(
								Message.class,
								WhereBuilder
										.b("uid", "=", chatBean.getUid())
										.and("mineId", "=", userInfo.getUid()));
						AppContext.getInstance().removeProperty(
								"guideMessages_" + chatBean.getUid());
					} else {
						AppContext.dbUtils.delete(
								Message.class,
								WhereBuilder
										.b("mineId", "=", userInfo.getUid())
										.and("talkId", "=", chatBean.getTalkId()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when the database delete threw, so the entry leaves both the list and
				// the saved copy either way.
				chatBeans.remove(chatBean);
				chatAdapter.refresh();
                saveMessageBeansById(chatBeans, userInfo);
			}
		});
		
		// The dialog is only timed: it closes after 1000 ms regardless of how the delete went.
		if (1 == dilogFlag) {
			final ProgressDialog pd = UIHelper.createProgressDialog(activity, null, "删除中...", false);
			pd.show();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					pd.dismiss();
				}
			}, 1000);
		}
	}
	
	/**
	 * 更新主界面的小红点
	 */
	private void updateMessageDot(List<ChatBean> chatBeans) {
		try {
			// The broadcast goes out only when the list is non-empty and no entry has isReaded 0.
			// Read flags 1,1 send it, while 1,0 or an empty list send nothing.
			if (chatBeans != null && chatBeans.size() != 0) {
				boolean existNewMes = false;
				for (int i = 0; i < chatBeans.size(); i++) {
					if(chatBeans.get(i).getIsReaded() == 0){
						existNewMes = true;
						break;
					}
				}
				if (!existNewMes) {
					sendMineBroadcast("action.refresh.reddot");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 个人对话
	 * 
	 * @param updateFlag 是否向主界面发送刷新会话列表的广播
	 */
	private void requestPersonMessage(final int updateFlag) {
		// 发送网络请求
		ApiClient.getInstance().getAllMessages(activity, new CommonCallback(activity) {
			@Override
			public void doExtra() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						JSONObject jsonObject = object.optJSONObject("data");
						// 判断网络请求是否有效
						if (!checkJSONData(jsonObject)) {
							// Reached only when checkJSONData returns false, i.e. variables is
							// missing or empty or its first entry has a mes array. The current
							// list goes into the parse and the returned list replaces the field.
							chatBeans = ChatBean.parse(jsonObject.optJSONArray("variables"), chatBeans, userInfo);
							chatAdapter.refresh();
							saveMessageBeansById(chatBeans, userInfo);
							
							//发送广播，刷新主界面聊天列表的消息
							if(updateFlag == 1){
								sendMineBroadcast("action.update.chatmessage");
							}
						} 
					}
				});
			}

			@Override
			public void doElse() {
				// The loading dialog opened by loadNewMessages is closed here, in the personal
				// callback, and the pull-to-refresh indicator is stopped.
				dismissDialog();
				messageListview.onRefreshComplete();
			}
			
		});
	}

	/**
	 * 获取群聊会话列表
	 */
	private void requestGroupTalkData() {
		ApiClient.getInstance().getGroupTalkMessages(activity, new CommonCallback(activity) {
			@Override
			public void doExtra() {
				JSONObject jsonObject = object.optJSONObject("data");
				// Parsing happens in the callback itself; only the merge into chatBeans is posted
				// to the handler.
				final List<GroupTalk> groupTalks = GroupTalk.parse(jsonObject.optJSONArray("variables"));
				// chatBeans is changed on the handler's (main) thread, where the list reads it; the
				// adapter refresh, red dot and save wait until UPDATE_GROUP_MESSAGES reaches the handler.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						convertToChatBeanList(groupTalks);
						android.os.Message message = new android.os.Message();
						message.what = UPDATE_GROUP_MESSAGES;
						handler.sendMessage(message);
					}
				};
				handler.post(runnable);
			}

			@Override
			public void doElse() {
				// Only stops the pull-to-refresh indicator; the loading dialog is left to the
				// personal request.
				messageListview.onRefreshComplete();
			}
		});
	}
	
	private void convertToChatBeanList(List<GroupTalk> groupTalks) {
		try {
			// A talk whose id matches an entry's talkId updates that entry's last message and
			// marks it unread; otherwise a new unread entry goes to the front. With an entry for
			// talk 7 and none for 9, a response with 7 and 9 updates 7 and adds 9. The list is
			// re-sorted after each talk, and an exception stops the loop but keeps the changes
			// already made.
			for (int i = 0; i < groupTalks.size(); i++) {
				GroupTalk groupTalk = groupTalks.get(i);
				if (groupTalk != null) {
					boolean isExist = false;
					for (int j = 0; j < chatBeans.size(); j++) {
						if (!StringUtils.isEmpty(chatBeans.get(j).getTalkId())) {
							if (groupTalk.getTalkInfo().getId().equals(chatBeans.get(j).getTalkId())) {
								// 更新消息
								Message message = getGroupTalkMessage(groupTalk);
								chatBeans.get(j).setMessage(message);
								chatBeans.get(j).setIsReaded(0);
								isExist = true;
								break;
							}
						}
					}
					if (!isExist) {
						ChatBean chatBean = new ChatBean();
						chatBean.setAvatar(groupTalk.getTalkInfo().getPic());
						chatBean.setIsReaded(0);
						chatBean.setNick(groupTalk.getTalkInfo().getTalkName());
						chatBean.setTalkId(groupTalk.getTalkInfo().getId());
						Message message = getGroupTalkMessage(groupTalk);
						chatBean.setMessage(message);
						chatBeans.add(0, chatBean);
					}
					if (chatBeans != null && chatBeans.size() != 0) {
						ChatBeanComparator comparator = new ChatBeanComparator();
						Collections.sort(chatBeans, comparator);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    
	private Message getGroupTalkMessage(GroupTalk groupTalk){
		Message message = new Message();
		// The preview uses the last message in the talk's list; an empty list throws, which the
		// caller's catch absorbs.
		GroupTalkMessage talkMessage = groupTalk.getTalkMessageList().get(groupTalk.getTalkMessageList().size()-1);
		message.setNick(talkMessage.getNick());
		message.setContent(talkMessage.getContent());
		message.setUid(talkMessage.getUid());
		message.setTime(talkMessage.getTime());
		message.setHead(talkMessage.getAvatar());
		// Flag 1 marks a message sent by the current user, 2 one sent by anyone else.
		message.setFlag(userInfo.getUid().equals(talkMessage.getUid())?1:2);
		message.setMineId(userInfo.getUid());
		message.setMesId(talkMessage.getId());
		message.setTalkId(talkMessage.getTalkId());
		return message;
	}
	
 /**
  * Returns true only when variables has at least one entry and the first entry has no mes array; a
  * missing or empty variables gives false.
  */
 private boolean checkJSONData(JSONObject jsonObject){
	 boolean flag = false;
	 JSONArray jsonArray = jsonObject.optJSONArray("variables");
	 if(jsonArray != null && jsonArray.length() != 0){
	     JSONArray jsonArray2 = jsonArray.optJSONObject(0).optJSONArray("mes");
	     if(jsonArray2 == null){
	    	 flag = true;
	     }
	 }
	 return flag;
 }
}
