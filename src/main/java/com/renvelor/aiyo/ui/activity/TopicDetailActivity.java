/*
 * Shows one topic with its comment thread and lets the user post comments or replies. onCreate
 * reads the topic id, and loadData fetches a page and appends hot comments (page 1 only) and
 * newest comments to commentList. updateUI then puts the topic itself at index 0 as a
 * pseudo-comment and refreshes the adapter. Reaching the list bottom fetches the next page while
 * the last page was full. A Comment event switches the input box into reply mode, and a sent
 * comment is inserted at COMMENT_NEW_POSITION, so commentId, COMMENT_NEW_POSITION and the paging
 * counters are shared across these callbacks.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.TopicCommentAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.api.UrlManager;
import com.renvelor.aiyo.bean.Comment;
import com.renvelor.aiyo.bean.ShareData;
import com.renvelor.aiyo.bean.Topic;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UMengShare;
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
import java.util.List;

import org.json.JSONObject;

/**
 * @description 话题详情页
 */
public class TopicDetailActivity extends BaseActivity {

    /**
     * Topic id taken from the "id" intent extra; used for every page request and for sending
     * comments.
     */
    private String tid;
    /**
     * Page number of the last successful response, set in loadData's callback; updateUI reads it
     * to decide whether to prepend the topic row.
     */
    private int PAGE = 1;
    private Topic detailTopic;
    /**
     * Page size reported by the server, compared with COMMENT_NEW_COUNT to decide whether more
     * pages may exist.
     */
    private int PAGE_SIZE;
    private int COMMENT_COUNT;
    /**
     * Number of newest comments in the last page loaded. The scroll listener compares it with
     * PAGE_SIZE.
     */
    private int COMMENT_NEW_COUNT;
    /**
     * Index in commentList of the first newest comment, where a freshly sent comment is inserted.
     * It starts at 1 for the topic row and grows by the hot comment count on page 1: with 3 hot
     * comments it becomes 4, matching the layout topic, h1, h2, h3, then the newest comments.
     */
    private int COMMENT_NEW_POSITION = 1;
    private List<Comment> commentList = null;
    /**
     * Gate that lets only one load-more request run at a time; cleared when a request starts and
     * set again in doElse.
     */
    private boolean isLoading = true;
    /**
     * Set once the end-of-comments toast has shown so it is not repeated on later scrolls.
     */
    private boolean isEnd = false;
    @ViewInject(R.id.comment_listView)
    private ListView listView;
    @ViewInject(R.id.slur_bg)
    private ImageView slurImageBG;
    @ViewInject(R.id.text_editor)
    private EditText textEditor;
    @ViewInject(R.id.reply_content)
    private TextView replyContentTv;
    @ViewInject(R.id.send_button)
    private Button sendButton;
    private TopicCommentAdapter commentAdapter;
    /**
     * Target comment of a reply; "0" means a top-level comment on the topic, and restoreEditText
     * resets it to that.
     */
    private String commentId = "0";
    /**
     * Created while the activity is constructed on the main thread, so runnables posted by
     * updateUI run on the main thread.
     */
    Handler handler = new Handler();
    UMSocialService mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        ViewUtils.inject(this);

        // Keyed by "id", the same extra TopicListActivity puts when opening this screen.
        tid = getIntent().getStringExtra("id");
        initViews();
        // initViews must run first because the load callback appends to commentList and refreshes
        // commentAdapter.
        loadData(tid, PAGE);

		// 初始化友盟分享
        mController = UMServiceFactory.getUMSocialService("com.umeng.share",
                RequestType.SOCIAL);
        UMengShare.initShare(mController);

        // Registration lets onEventMainThread receive Comment events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread when a Comment is posted, switching the input into
     * reply mode: the overlay and quoted text appear, the hint names the author, the keyboard is
     * toggled on and commentId becomes the comment's id so the next send is a reply.
     */
    public void onEventMainThread(Comment obj) {
        slurImageBG.setVisibility(View.VISIBLE);
        replyContentTv.setVisibility(View.VISIBLE);
        replyContentTv.setText(obj.getNick() + "：" + obj.getContent());
        textEditor.setHint("回复" + obj.getNick() + "：");
        textEditor.requestFocus();
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        commentId = obj.getId();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_name)).setText("话题详情");
        commentList = new ArrayList<Comment>();
        commentAdapter = new TopicCommentAdapter(commentList, this,
                R.layout.item_topic_comment);
        listView.setAdapter(commentAdapter);
        // Switches the send button between its pressed and normal style depending on whether the
        // input is empty.
        textEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String content = s.toString();
                if (!StringUtils.isEmpty(content)) {
                    sendButton.setTextColor(getResources()
                            .getColor(R.color.white));
                    sendButton
                            .setBackgroundResource(R.drawable.message_send_button_press);
                } else {
                    sendButton.setTextColor(getResources()
                            .getColor(R.color.gray));
                    sendButton
                            .setBackgroundResource(R.drawable.message_send_button_nomal);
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
        // 设置滚动底部监听器
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging only fires when scrolling has stopped with the last row visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // A full last page hints that more may exist: with PAGE_SIZE 20, a page of
                        // 20 newest comments loads page PAGE + 1, while a page of 7 shows the end
                        // toast once.
                        if (PAGE_SIZE == COMMENT_NEW_COUNT) {
                            // 加载的提示
                            if (isLoading) {
                                toast("加载更多中...", false);
                                loadData(tid, PAGE + 1);
                                // Blocks further requests until doElse sets isLoading back to
                                // true.
                                isLoading = false;
                            }
                        } else {
                            // 没有更多的数据提示
                            if (!isEnd) {
                                toast("没有更多评论了", false);
                                isEnd = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * @param tid  话题id
     * @param page 当前页
     */
    private void loadData(final String tid, final int page) {
        showDialog();
        ApiClient.getInstance().getTopicDetail(activity, tid, page,
                new CommonCallback(activity) {
                    @Override
                    public void doExtra() {

                        // The page is recorded only once a response arrives, so a failed load-more
                        // leaves PAGE unchanged and the next scroll asks for the same page again.
                        PAGE = page;

                        JSONObject json = object.optJSONObject("data");

                        PAGE_SIZE = json.optInt("commemts_pagesize");

                        COMMENT_COUNT = json.optInt("commemts_count");

                        // Reset before parsing so a response without a "commemts" array counts as
                        // zero newest comments, which ends paging unless PAGE_SIZE is also zero.
                        COMMENT_NEW_COUNT = 0;

                        detailTopic = Topic.parse(json.optJSONObject("topic"));

                        // 精彩评论不在分页里面,因此只解析一次就好
                        if (page == 1) {
                            if (json.optJSONArray("hot_commemts") != null
                                    && json.optJSONArray("hot_commemts")
                                    .length() != 0) {
                                List<Comment> hotCommentsList = Comment.parse(
                                        json.optJSONArray("hot_commemts"),
                                        true, false);
                                commentList.addAll(hotCommentsList);
                            }
                            //需要处理下最新评论的下标位置
                            if (commentList.size() != 0) {
                                // Runs before updateUI inserts the topic row, so the initial value
                                // of 1 already reserves index 0 for it.
                                COMMENT_NEW_POSITION += commentList.size();
                            }
                        }

                        if (json.optJSONArray("commemts") != null
                                && json.optJSONArray("commemts").length() != 0) {
                            List<Comment> commentsNew;
                            // Newest comments get the last parse flag set only on page 1; a
                            // just-sent comment gets the same flag, and sendCommentContent clears
                            // it on the comment it displaces.
                            if (page == 1) {
                                commentsNew = Comment.parse(
                                        json.optJSONArray("commemts"), false,
                                        true);
                            } else {
                                commentsNew = Comment.parse(
                                        json.optJSONArray("commemts"), false,
                                        false);
                            }
                            COMMENT_NEW_COUNT = commentsNew.size();
                            commentList.addAll(commentsNew);
                        }

                        // The list itself is passed, so updateUI changes commentList in place, the
                        // same list the adapter was built with.
                        updateUI(detailTopic, commentList, true);
                    }

                    @Override
                    public void doElse() {
                        dismissDialog();
                        isLoading = true;
                    }
                });
    }

    private void updateUI(final Topic topic, final List<Comment> data,
                          final boolean up) {
        // Posted to the handler so the list change and the adapter refresh happen on the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    // 将话题数据添加到首条评论位置
                    if (PAGE == 1 && up) {
                        Comment obj = new Comment();
                        obj.setF_content(topic.getTitle());
                        obj.setAvatar("App1/user/0/0_hn.jpg");
                        obj.setNick("爱哟小红娘");
                        obj.setUid("0");
                        obj.setTime(topic.getTime());
                        obj.setContent(topic.getContent());
                        obj.setPic(topic.getPic());
                        data.add(0, obj);
                    }
                    commentAdapter.refresh();
                }
            }
        });
    }

    @OnClick(R.id.turn_back)
    public void clickFinish(View v) {
        finish();
    }

    @OnClick(R.id.share_button)
    public void clickShare(View v) {
        // detailTopic is set only after a page has loaded, so sharing before that only shows a
        // toast.
        if (detailTopic != null) {
            ShareData shareData = new ShareData();
            shareData.setTitle(detailTopic.getTitle());
            shareData
                    .setContent(Html.fromHtml(detailTopic.getContent()).toString());
            shareData.setImageUrl("http://app.example/"
                    + StringUtils.getThumbPic(detailTopic.getPic()));
            // The target link is the share page with the topic id appended as the tid parameter.
            shareData.setTagetUrl(UrlManager.getHttpUrl("index_new.php?g=app1&m=Share&a=topic")
                    + "&tid="
                    + detailTopic.getId());
            UMengShare.postShareContent(mController, activity, shareData);
        } else {
            toast("详情未加载，请稍后重试", false);
        }
    }

    /**
     * @Summary 发送评论
     */
    @OnClick(R.id.send_button)
    public void onClickSendComment(View v) {
        String content = textEditor.getText().toString();
        if (StringUtils.isEmpty(content)) {
            toast("请输入回复内容", false);
        } else {
            // commentList holds at least the topic row once page 1 has loaded, so an empty list
            // means the details are not there yet.
            if (commentList == null || commentList.size() == 0) {
                toast("详情未加载，请稍后重试", false);
            } else {
                sendCommentContent(content, tid, commentId);
                // 友盟事件统计
                if ("0".equals(commentId)) {
                    MobclickAgent.onEvent(activity, "TopicComment");
                } else {
                    MobclickAgent.onEvent(activity, "TopicReplyComment");
                }
            }
        }
    }

    /**
     * @Summary 隐藏软键盘
     */
    @OnClick(R.id.slur_bg)
    public void onClickSlurBG(View v) {
        restoreEditText();
    }

    private void sendCommentContent(String content, String tid, String tcid) {
        // 发送评论或回复
        ApiClient.getInstance().replyTopicComment(activity, content, tid, tcid,
                new CommonCallback(activity) {
                    @Override
                    public void doExtra() {
                        // The new comment sits under data.data in the response.
                        JSONObject json = object.optJSONObject("data").optJSONObject("data");
                        Comment obj = Comment.parse(json, false, true);
                        // Clears the new flag on the comment currently heading the newest section;
                        // the bounds check keeps get() from running when that index does not
                        // exist, such as when no newest comments were loaded.
                        if (COMMENT_NEW_POSITION < commentList.size()
                                && commentList.get(COMMENT_NEW_POSITION) != null) {
                            commentList.get(COMMENT_NEW_POSITION).setIsNew(false);
                        }
                        // Inserting at COMMENT_NEW_POSITION places the sent comment above the
                        // older newest comments and below the topic and hot comments; setSelection
                        // then scrolls to it.
                        commentList.add(COMMENT_NEW_POSITION, obj);
                        commentAdapter.refresh();
                        listView.setSelection(COMMENT_NEW_POSITION);
                        toast("回复评论成功", false);
                        // Leaves reply mode so the next send is a top-level comment again.
                        restoreEditText();
                    }
                });
    }

    /**
     * Undoes onEventMainThread: hides the overlay and quote, clears the text, restores the default
     * hint, resets commentId to "0" and hides the keyboard.
     */
    private void restoreEditText() {
        slurImageBG.setVisibility(View.GONE);
        replyContentTv.setVisibility(View.GONE);
        textEditor.setText(null);
        textEditor.setHint(getTextRes(R.string.comment_hint_input));
        commentId = "0";

        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
    }

    /**
     * @Summary 使用SSO授权必须添加如下代码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        // Forwards the result to the share service's SSO handler for this request code; codes with
        // no handler are ignored.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
