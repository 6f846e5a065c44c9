/*
 * Runs a one-to-one chat screen. It loads the newest page of stored messages with the other user
 * from the local database and shows them oldest-first in a pull-to-refresh list. Typed text or
 * emoticon codes are sent through the API client, and each sent message appears in the adapter at
 * once. The shared conversation list is reordered, saved per user and posted on EventBus so other
 * screens can refresh. A local broadcast reloads the page when messages arrive, and an emoticon
 * popup and a topic-suggestion dialog feed text into the same send path. onCreate builds the views
 * and popup first, sets uid before the database query, registers the receiver last, and onDestroy
 * removes it.
 */
package com.renvelor.aiyo.ui.activity;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.bean.UserItem;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.TopicRecomDialog;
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

import org.json.JSONArray;

public class ChatActivity extends BaseActivity implements EmoticonsGridAdapter.KeyClickListener {

    /**
     * Keys for the intent extras read in onCreate; either a ChatBean or a UserItem identifies the
     * other user.
     */
    public static final String CHAT_BEAN = "ChatBean";
    public static final String USER_ITEM = "UserItem";
    public static final String CHAT_TYPE = "type";
    /**
     * Posted as a plain String event on EventBus by saveAndPost after every send result.
     */
    public static final String UPDATE_GROUP_CHAT_LIST_TAG = "update_group_chat_list";
    /**
     * Emoticon images are named 1.png through 104.png, so indexes run from 1, not 0.
     */
    public static final int NUM_OF_EMOTICONS = 104;
    /**
     * Prefixed to uid to form a per-user property key; the value "no" hides the topic guide for
     * that user.
     */
    public static final String GUIDE_MESSAGES_ = "guideMessages_";

    @ViewInject(R.id.list_parent)
    private LinearLayout parentLayout;
    @ViewInject(R.id.chat_listView)
    private PullToRefreshListView chatListView;
    @ViewInject(R.id.send_button)
    private Button sendBtn;
    @ViewInject(R.id.text_editor)
    private EditText textEdit;
    @ViewInject(R.id.layout_chat_btnsendtext)
    private LinearLayout sendTextLayout;
    @ViewInject(R.id.title_name)
    private TextView titleName;
    @ViewInject(R.id.chat_warning_layout)
    private RelativeLayout warningLayout;
    @ViewInject(R.id.emotion_button)
    private Button emotionBtn;
    @ViewInject(R.id.footer_for_emoticons)
    private LinearLayout emoticonsCover;
    @ViewInject(R.id.topic_recom_layout)
    private RelativeLayout guideLayout;

    @ResInject(id = R.array.face_words, type = ResType.StringArray)
    private String[] faceWords;

    private List<ChatBean> chatBeanList;
    private List<Message> messageList;
    private ChatAdapter chatAdapter;
    private BroadcastReceiver broadcastReceiver;
    private int type;
    /**
     * Row limit for every message query. It starts at 20 and grows by 20 on pull-to-refresh, and
     * the broadcast receiver reuses it so a reload never shrinks the loaded window.
     */
    private int pageNum = 20;
    private UserInfo self;
    private String uid; // 聊天对方的id
    private int position = -1; // 当前聊天在chatBeanList中的位置，小于0是没记录
    private ChatBean chatBean;
    private UserItem userItem;

    /**
     * what==1 is sent by the pull-to-refresh task once messageList has been refilled with the
     * larger page; arg1 is the number of older messages it added.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (msg.what == 1) {
                chatAdapter.refresh();
                // Keeps the previous top message in view: with 20 rows shown and 40 loaded, arg1
                // is 20, and row 20 is the old first message.
                chatListView.getRefreshableView().setSelection(msg.arg1);
                chatListView.onRefreshComplete();
            }
        };
    };
    private PopupWindow popupWindow;
    private View popUpView;
    private Bitmap[] emoticons;
    private int keyboardHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        ViewUtils.inject(this);
        initViews();
        userItem = (UserItem) getIntent().getSerializableExtra(USER_ITEM);
        chatBean = (ChatBean) getIntent().getSerializableExtra(CHAT_BEAN);
        // type defaults to 0 and is later passed to sendOtherMessage; loadDataByType may still
        // change it to 1.
        type = getIntent().getIntExtra(CHAT_TYPE, 0);
        // Runs before loadDataByType, so the tip follows the type from the intent, not the value 1
        // forced for uid "0".
        showTips(type);
        // self must be set here because loadDataByType and every query below read its uid.
        self = getUserInfo();

        loadDataByType();
        loadMessagesFromDb();
        registReceiver();
    }

    private void loadDataByType() {
        // The saved conversation list for this user; it may be null, and only the userItem branch
        // replaces null with an empty list.
        chatBeanList = readMessageBeansById(self);
        if (chatBean != null) {
            uid = chatBean.getUid();
            // The other user "0" is sent with type 1 and never gets the topic guide.
            if ("0".equals(uid))
                type = 1;
            titleName.setText(chatBean.getNick());

            if (chatBeanList != null) {
                for (int i = 0; i < chatBeanList.size(); i++) {
                    // Null entries are skipped and the first matching uid wins. Marking it read,
                    // saving and posting the list lets list screens clear the unread state.
                    if (chatBeanList.get(i) != null && uid.equals(chatBeanList.get(i).getUid())) {
                        position = i;
                        chatBeanList.get(i).setIsReaded(1);
                        saveMessageBeansById(chatBeanList, self);
                        EventBus.getDefault().post(chatBeanList);
                        break;
                    }
                }
            }
        }

        // When both extras are present this branch runs second, so userItem's uid and nick
        // override the chatBean values.
        if (userItem != null) {
            uid = userItem.getUid();
            titleName.setText(userItem.getNick());

            if (chatBeanList != null) {
                for (int i = 0; i < chatBeanList.size(); i++) {
                    if (chatBeanList.get(i) != null && uid.equals(chatBeanList.get(i).getUid())) {
                        position = i;
                        chatBeanList.get(i).setIsReaded(1);
                        saveMessageBeansById(chatBeanList, self);
                        EventBus.getDefault().post(chatBeanList);
                        break;
                    }
                }
            } else {
                chatBeanList = new ArrayList<>();
            }
        }
    }

    private void loadMessagesFromDb() {
        try {
            // No talkId means a one-to-one message; sorting by id descending with the limit gives
            // the newest pageNum rows, e.g. the 20 newest of 55.
            messageList = AppContext.dbUtils.findAll(Selector.from(Message.class)
                    .where("talkId", "=", null).and("mineId", "=", self.getUid())
                    .and("uid", "=", uid).orderBy("id", true).limit(pageNum));
            if (messageList != null && messageList.size() != 0) {
                // Reversed to oldest-first so the newest message sits at the bottom of the list.
                Collections.reverse(messageList);
            } else {
                messageList = new ArrayList<>();
            }

            chatAdapter = new ChatAdapter(this, messageList);
            chatListView.getRefreshableView().setAdapter(chatAdapter);
            // Selecting the row at the count scrolls the list to its end.
            chatListView.getRefreshableView().setSelection(chatAdapter.getCount());

            chatAdapter.setShowTipsCallback(new ChatAdapter.ChatAdapterCallback() {
                @Override
                public void isShow(boolean showTips) {
                    // The warning and the topic guide are never shown together; a warning always
                    // hides the guide.
                    if (showTips) {
                        warningLayout.setVisibility(View.VISIBLE);
                        guideLayout.setVisibility(View.GONE);
                    }
                }
            });

            String guideMes = AppContext.getInstance().getProperty(GUIDE_MESSAGES_ + uid);
            // A stored "no" hides the guide for good. Otherwise it shows only when no warning is
            // visible, uid is not "0" and the page holds at most 1 or at least 6 messages; with 3
            // messages it stays hidden.
            if (!StringUtils.isEmpty(guideMes) && "no".equals(guideMes)) {
                guideLayout.setVisibility(View.GONE);
            } else if (messageList != null && warningLayout.getVisibility() == View.GONE
                    && !"0".equals(uid) && (messageList.size() <= 1 || messageList.size() >= 6)) {
                guideLayout.setVisibility(View.VISIBLE);
            }

        } catch (DbException e) {
            e.printStackTrace();
            toast("数据库错误", false);
        }
    }

    /**
     * Reloads the current page whenever an "action.update.chatmessage" local broadcast arrives
     * while the activity exists.
     */
    private void registReceiver() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("action.update.chatmessage");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action.update.chatmessage")) {
                    try {
                        // Same query as loadMessagesFromDb with the current pageNum, so rows
                        // loaded by earlier pulls are kept.
                        List<Message> mesList = AppContext.dbUtils.findAll(Selector.from(Message.class)
                                .where("talkId", "=", null).and("mineId", "=", self.getUid())
                                .and("uid", "=", uid).orderBy("id", true).limit(pageNum));
                        if (mesList != null && mesList.size() != 0) {
                            // The list is still in descending order here, so get(0) is the newest
                            // message. It becomes the conversation preview before the reverse.
                            // position stays -1 until the conversation has an entry in the list.
                            if (position >= 0)
                                chatBeanList.get(position).setMessage(mesList.get(0));
                            // messageList is cleared and refilled rather than replaced, so the
                            // field keeps pointing at the list object that was handed to the
                            // adapter.
                            messageList.clear();
                            messageList.addAll(mesList);
                            Collections.reverse(messageList);
                            if (chatAdapter != null) {
                                chatAdapter.refresh();
                                chatListView.getRefreshableView().
                                        setSelection(chatAdapter.getCount());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it;
        // onDestroy unregisters the same receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                broadcastReceiver,
                ifilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
    }

    private void initViews() {
        // Inflated first because enablePopUpView looks up the pager and indicator inside this
        // view.
        popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);

        chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The handler was created on the main thread, so this runnable and its database
                // query run there, one second after the pull.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Recorded before the refill so arg1 counts only the older messages just
                        // added.
                        int shown = messageList.size();
                        // The window grows only when the adapter already shows at least pageNum
                        // rows: with 20 of 20 shown it becomes 40; with 12 stored it stays 20, the
                        // same rows return and arg1 is 0.
                        if (pageNum <= chatAdapter.getCount())
                            pageNum = pageNum + 20;
                        try {
                            List<Message> oldmessageList = AppContext.dbUtils.findAll(Selector.from(Message.class)
                                    .where("talkId", "=", null).and("mineId", "=", self.getUid())
                                    .and("uid", "=", uid).orderBy("id", true).limit(pageNum));
                            // An empty result leaves the old rows in place, and arg1 becomes 0.
                            if (oldmessageList != null && oldmessageList.size() != 0) {
                                messageList.clear();
                                messageList.addAll(oldmessageList);
                                Collections.reverse(messageList);
                            }
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = 1;
                            msg.arg1 = messageList.size() - shown;
                            handler.sendMessage(msg);

                        } catch (DbException e) {
                            // No message reaches the handler on a database error, so the refresh
                            // indicator is stopped here instead.
                            chatListView.onRefreshComplete();
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        });

        chatListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Message message = (Message) adapterView.getAdapter().getItem(i);
                // Status 1 is what doFailure and doOther set on a failed send. Resending goes
                // through sendMessageText with flag 0, so the editor is cleared and dealSendText
                // builds a new Message rather than reusing this one.
                if (message.getStatus() == 1) {
                    new AlertDialog.Builder(activity).setTitle("发送失败")
                            .setMessage("是否重新发送该消息？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    sendMessageText(message.getContent(), 0);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();

                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = textEdit.getText().toString();
                sendMessageText(content, 0);
            }
        });

        textEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus on the editor closes the emoticon popup and resets the emoticon button
                // image.
                if (b) {
                    popupWindow.dismiss();
                    emotionBtn.setBackgroundResource(R.drawable.expression_nomal);
                }
            }
        });

        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = charSequence.toString();

                // Only the look of the send button changes; empty input is still handled by the
                // toast in sendMessageText.
                if (!StringUtils.isEmpty(text)) {
                    sendBtn.setTextColor(getResources().getColor(R.color.white));
                    sendBtn.setBackgroundResource(R.drawable.message_send_button_press);
                } else {
                    sendBtn.setTextColor(getResources().getColor(R.color.gray));
                    sendBtn.setBackgroundResource(R.drawable.message_send_button_nomal);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The pager and popupWindow are built here, before any listener can use them; only the
        // emoticon bitmaps are read off the main thread.
        float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
        // Applies the dimension as the cover height only if it is over 100 pixels.
        changeKeyboardHeight((int) popUpheight);
        enablePopUpView((int) popUpheight);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                readEmoticons();
            }
        });
        thread.start();
    }

    /**
     * flag 0 comes from the editor and clears it; flag 1 comes from an emoticon and leaves typed
     * text alone. Nothing is sent or queued when the input is empty or there is no network.
     */
    private void sendMessageText(String input, int flag) {

        if (!StringUtils.isEmpty(input)) {

            if (AppUtils.checkNet(activity)) {

                if (flag == 0)
                    textEdit.setText("");
                dealSendText(input);
            } else {
                toast("网络故障，请先检查网络连接", false);
            }
        } else {
            toast("还没有输入内容哦", false);
        }
    }

    private void dealSendText(String content) {
        try {
            final Message message = new Message();

            // 这里得保存本条发出的chat，刷新本地数据库和通知上一个页面刷新列表。
            message.setUid(uid);
            message.setMineId(self.getUid());
            message.setContent(content);
            // Status 0 is the starting state; the callbacks below set 1 when the send fails.
            message.setFlag(1);
            message.setStatus(0);
            message.setHead(self.getAvatar());
            message.setNick(self.getNick());
            // Stored in whole seconds: 12345678 ms becomes "12345".
            message.setTime("" + System.currentTimeMillis() / 1000);

            // The conversation preview is updated in one of four ways: move the opened chatBean's
            // entry to the head, create the first entry, insert a new entry at the head, or update
            // the existing entry at position.
            if (chatBean != null) {
                // Moves the entry to the head: with position 3, remove(3) then add(0, ...) shifts
                // entries 0 to 2 down by one, and position becomes 0.
                chatBeanList.get(position).setMessage(message);
                chatBeanList.add(0, chatBeanList.remove(position));
                position = 0;
            } else if (chatBeanList.size() == 0) {
                // This local hides the field, so the field chatBean stays null and later sends
                // reach the last branch, which updates the entry at position 0.
                ChatBean chatBean = new ChatBean();
                chatBean.setAvatar(userItem.getAvatar());
                chatBean.setIsReaded(1);
                chatBean.setNick(userItem.getNick());
                chatBean.setUid(userItem.getUid());
                chatBean.setMessage(message);

                chatBeanList.add(chatBean);
                position = 0;
            } else if (position < 0) {
                // Here the field itself is set, so later sends take the first branch and move
                // entry 0 to the head again.
                chatBean = new ChatBean();
                chatBean.setAvatar(userItem.getAvatar());
                chatBean.setIsReaded(1);
                chatBean.setNick(userItem.getNick());
                chatBean.setUid(userItem.getUid());
                chatBean.setMessage(message);

                chatBeanList.add(0, chatBean);
                position = 0;
            } else {
                chatBeanList.get(position).setMessage(message);
            }

            // 适配器增加一个新的消息，刷新适配器
            chatAdapter.addItem(message);
            chatListView.getRefreshableView().setSelection(chatAdapter.getCount());

            // The callback decides the final status: doExtra saves it as status 0, while doFailure
            // and doOther save status 1 and refresh so the message shows as failed.
            ApiClient.getInstance().sendOtherMessage(this, type, uid, content, new CommonCallback(this) {
                @Override
                public void doExtra() {
                    saveAndPost(chatBeanList, self, message);
                }

                @Override
                public void doFailure() {
                    message.setStatus(1);
                    saveAndPost(chatBeanList, self, message);
                    chatAdapter.refresh();
                }

                @Override
                public void doOther() {
                    message.setStatus(1);
                    saveAndPost(chatBeanList, self, message);
                    chatAdapter.refresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the conversation list for the user, posts it and the update tag on EventBus, then
     * saves the message; a database error there is only printed.
     */
    private void saveAndPost(List<ChatBean> chatBeans, UserInfo userInfo, Message message) {
        saveMessageBeansById(chatBeans, userInfo);
        EventBus.getDefault().post(chatBeans);
        EventBus.getDefault().post(UPDATE_GROUP_CHAT_LIST_TAG);
        try {
            AppContext.dbUtils.save(message);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.app_head_button)
    public void clickFinish(View view) {
        // Closes the popup before finishing and resets the button image.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            emotionBtn.setBackgroundResource(R.drawable.expression_nomal);
        }
        finish();
    }

    // 忽略建议的点击事件
    @OnClick(R.id.chat_cancle_warning_text)
    public void clickCancelWarning(View view) {
        warningLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.emotion_button)
    public void clickPopUpEmotion(View view) {
        // Toggles the popup, and the touch cover is shown with it.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
            emotionBtn.setBackgroundResource(R.drawable.expression_press);
            emoticonsCover.setVisibility(View.VISIBLE);
        } else {
            popupWindow.dismiss();
            emotionBtn.setBackgroundResource(R.drawable.expression_nomal);
        }

        // 让手机系统，隐藏软键盘
        if (getCurrentFocus() != null) {
            // 隐藏软件盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @OnClick(R.id.emoticons_cover)
    public void clickDismissPopupWindow(View view) {
        popupWindow.dismiss();
        emotionBtn.setBackgroundResource(R.drawable.expression_nomal);
    }

    private void showTips(int type) {
        // Only types 2 and 3 show a tip; any other type shows nothing.
        switch (type) {
            case 2:
                toast(getTextRes(R.string.tips_wentifankui), true);
                break;

            case 3:
                toast(getTextRes(R.string.tips_shangtoutiao), true);
                break;
        }

    }

    @Override
    public void keyClickedIndex(String index) {
        try {
            // For an index such as "12.png", the text before the first dot is 12, its word is
            // faceWords[11] because images start at 1, and "[/12_<word>]" is sent with flag 1. A
            // bad number or one past the array is printed, and nothing is sent.
            StringTokenizer st = new StringTokenizer(index, ".");
            String ss = st.nextToken();
            int i = Integer.parseInt(ss);
            String newss = "[/" + ss + "_" + faceWords[i - 1] + "]";
            sendMessageText(newss, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the popup open, any key only closes it and super is not called, so Back does not
        // leave the activity.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            emotionBtn.setBackgroundResource(R.drawable.expression_nomal);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void readEmoticons() {
        emoticons = new Bitmap[NUM_OF_EMOTICONS];
        // Runs on the background thread started in initViews; emoticons[i] holds image (i +
        // 1).png.
        for (short i = 0; i < NUM_OF_EMOTICONS; i++) {
            emoticons[i] = ChatAdapter.getImage(activity, i + 1 + ".png");
        }
    }

    private void enablePopUpView(int height) {

        ViewPager pager = (ViewPager) popUpView.findViewById(
                R.id.emoticons_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) popUpView.findViewById(R.id.indicator);
        // Keeps up to 3 pages on each side of the current one alive while swiping.
        pager.setOffscreenPageLimit(3);
        ArrayList<String> paths = new ArrayList<String>();
        for (short i = 1; i <= NUM_OF_EMOTICONS; i++)
            paths.add(i + ".png");

        // This activity is passed as the KeyClickListener, so a tapped emoticon reaches
        // keyClickedIndex.
        EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(
                this, paths, this);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        // 更换表情键盘的高度
        popupWindow = new PopupWindow(popUpView,
                ViewGroup.LayoutParams.MATCH_PARENT, height, false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of dismissing the popup also hides the touch cover shown with it.
                emoticonsCover.setVisibility(View.GONE);
            }
        });
    }

    private void changeKeyboardHeight(int height) {
        // Heights of 100 or less are ignored and leave the cover layout unchanged.
        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            emoticonsCover.setLayoutParams(params);
        }
    }
/**
 *             ————————  话题推荐的代码   ————————
 *  */

    // 点击话题推荐
    boolean isClick = false;

    @OnClick(R.id.chat_confirm_warning_text)
    public void clickTopicRecom(View view) {
        if (!isClick) {
            loadGuideMessages();
        }
    }

    // 不再显示话题推荐
    @OnClick(R.id.chat_cancle_warning_topic)
    public void clickRefuseButton(View view) {
        guideLayout.setVisibility(View.GONE);
        // The stored "no" is read by loadMessagesFromDb the next time this chat opens.
        AppContext.getInstance().setProperty(GUIDE_MESSAGES_ + uid, "no");
    }

    // 话题推荐的代码
    private void loadGuideMessages() {
        isClick = true;
        ApiClient.getInstance().getGuideMessages(activity, new CommonCallback(activity) {
            @Override
            public void doExtra() {
                ArrayList<String> stringList = new ArrayList<>();
                // Reads the strings in the "data" array inside the response's "data" object.
                JSONArray array = object.optJSONObject("data").optJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    stringList.add(array.optString(i));
                }

                final TopicRecomDialog recomDialog = new TopicRecomDialog(ChatActivity.this, new TopicRecomDialog.ButtonRespond() {
                    @Override
                    public void respondRightButton() {
                        // The right button clears the editor.
                        textEdit.setText("");
                    }

                    @Override
                    public void respondLeftButton() {
                        // The left button sends the current editor text the same way the send
                        // button does, then hides the guide.
                        sendBtn.performClick();
                        guideLayout.setVisibility(View.GONE);
                    }
                }, stringList);

                recomDialog.setTextCallback(new TopicRecomDialog.TextCallbackListener() {
                    @Override
                    public void onListener(String text) {
                        // A picked suggestion is placed in the editor; it is sent only through the
                        // left button or the send button.
                        textEdit.setText(text);
                    }
                });

                // The dialog is not shown once the activity is finishing.
                if (!isFinishing())
                    recomDialog.show();
            }

            @Override
            public void doElse() {
                super.doElse();
                isClick = false;
            }
        });
    }
}
