/*
 * Shows the members of a group chat in a grid and lets the user open a member's profile, unlock a
 * locked member with a key or gem, or leave the group. onCreate reads the talk id and builds an
 * adapter over the members list; loadData then appends server results to that same list and
 * refreshes. Tapping a member stores its grid index in position, and locked members go through
 * popupDialog and openKey, which puts the unlocked member back at that index. Leaving posts
 * EventBus events and closes the screen.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.GroupMemberAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.GroupMember;
import com.renvelor.aiyo.bean.HomeData;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupMembersActivity extends BaseActivity {

    @ViewInject(R.id.group_members_gridview) private GridView membersGv;

    GroupMemberAdapter groupMemberAdapter;
    /**
     * Owned by this activity and handed to the adapter, so adding or replacing entries here and
     * then calling refresh is how the grid changes.
     */
    List<GroupMember> members;
    private String talkId;
    /**
     * Index of the last tapped member; openKey uses it to replace that entry when the unlock
     * response arrives, so it is set before popupDialog runs.
     */
    private int position;

    /**
     * Posted as a plain String event when the user leaves the group.
     */
    public static final String QUIT_GROUP_CHAT_TAG = "quit_group_chat";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);
        ViewUtils.inject(this);
        tintManager.setStatusBarTintResource(R.color.group_chat_title_bar_color);
        talkId = getIntent().getStringExtra("id");
        initGridView();
        loadData(talkId);
    }

    private void initGridView() {
        members = new ArrayList<GroupMember>();
        groupMemberAdapter = new GroupMemberAdapter(members, activity, R.layout.item_me_like);
        membersGv.setAdapter(groupMemberAdapter);
        membersGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter rather than from members directly; a null item
                // is ignored and leaves position unchanged.
                GroupMember gm = (GroupMember) parent.getAdapter().getItem(position);
                if(gm != null) {
                    GroupMembersActivity.this.position = position;
                    skipToUserPage(gm);
                }
            }
        });
    }

    private void skipToUserPage(GroupMember member) {
        // A needopen of 1 marks a locked member; any other value opens the profile directly, but
        // only when the uid is not empty.
        if(member.getNeedopen() == 1) { // 需要解锁
            popupDialog(member);
        } else { // 否则直接跳转
            if (!StringUtils.isEmpty(member.getUid())) {
                skipToUserDetailActivity(activity, member.getUid());
            }
        }
    }

    private void popupDialog(final GroupMember member) {
        // Balance snapshot read from local storage for the current user; both the dialog text and
        // the positive button's action use it.
        final HomeData homeData = readHomeDataByUid(getUserInfo());
        CustomDialog customDialog = new CustomDialog(GroupMembersActivity.this, new CustomDialog.ButtonRespond() {
            @Override public void respondPosButton() {
                // Either a key or a gem balance lets the unlock go ahead; only when both are zero
                // does the positive button open PayAccountActivity.
                if(homeData.getKeys() != 0) {
                    openKey(member, homeData);
                } else if(homeData.getGem() != 0) {
                    openKey(member, homeData);
                } else {
                    skip(PayAccountActivity.class);
                }
            }
            @Override
            public void respondNegButton() {
            }
        });
        String title, message, posBtn = "确定", negBtn;
        // Both balances at zero picks the buy dialog with its own button texts and backgrounds;
        // otherwise the unlock prompt keeps the default positive text 确定.
        if(homeData.getKeys() == 0 && homeData.getGem() == 0) {
            title = "没有爱情宝石了";
            message = "查看Ta的资料需要解锁，您现在没有宝石了";
            posBtn = "去购买";
            negBtn = "留在本页";
            customDialog.setPosButtonBackgroundImage(R.drawable.alertdialog_left_btn);
            customDialog.setNegButtonBackgroundImage(R.drawable.alertdialog_right_btn);
        } else {
            title = "解锁提示";
            message = "确定使用1颗爱情宝石详细了解Ta么？";
            negBtn = "再想想";
        }
        customDialog.setTitle(title);
        customDialog.setMessage(message);
        customDialog.setPosButtonText(posBtn);
        customDialog.setNegButtonText(negBtn);
        customDialog.show();

    }

    private void openKey(final GroupMember member, final HomeData homeData) {
        // The 1 and the member's tsid are sent as the unlock request's arguments.
        ApiClient.getInstance().openMemberKey(activity, 1, member.getTsid(),
                new CommonCallback(activity) {
                    @Override public void doExtra() {
                        // The response carries new key_time, keys and gem values, which replace
                        // the local snapshot and are saved so later dialogs see the spent balance.
                        JSONObject data = object.optJSONObject("data");
                        // 回来后更新
                        homeData.setKey_time(data.optInt("key_time"));
                        homeData.setKeys(data.optInt("keys"));
                        homeData.setGem(data.optInt("gem"));
                        saveHomeDataByUid(homeData, getUserInfo());
                        member.setUid(data.optString("to_uid"));
                        member.setNeedopen(0);
                        // Removing and re-adding at the stored index keeps the member in the same
                        // grid cell, now with to_uid set and needopen 0, so a second tap opens the
                        // profile without another unlock.
                        members.remove(position);
                        members.add(position, member);
                        groupMemberAdapter.refresh();
                        // 跳转到用户详情
                        BaseActivity.skipToUserDetailActivity(activity, member.getUid());

                        // Broadcast so other screens that show key counts can reload them.
                        sendMineBroadcast("action.update.homekeys");
                    }
                });
    }

    private void loadData(String talkId) {
        showDialog();
        ApiClient.getInstance().getGroupMembers(activity, talkId, new CommonCallback(activity){

            @Override public void doExtra() {
                JSONObject data = object.optJSONObject("data");
                // Members sit under data.data in the response; a null or empty parse leaves the
                // grid unchanged.
                List<GroupMember> listTmp = GroupMember.parse(data.optJSONArray("data"));
                if(listTmp != null && listTmp.size() != 0) {
                    members.addAll(listTmp);
                    groupMemberAdapter.refresh();
                }
            }

            @Override public void doElse() {
                dismissDialog();
            }
        });
    }

    @OnClick(R.id.id_title_bar_back) public void clickFinish(View v) {
        finish();
    }

    @OnClick(R.id.exit_group_tv) public void clickExit(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("退出群聊")
                .setMessage("退出后将不再接收该群聊发出的消息，确定退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        exitGroupTalk(talkId);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void exitGroupTalk(final String talkId) {
        ApiClient.getInstance().exitGroupTalk(activity, talkId, new CommonCallback(activity) {
            @Override public void doExtra() {
                // Two String events are posted, the fixed tag and "talkId_" followed by the id
                // (talk 42 gives talkId_42), before the screen closes.
                EventBus.getDefault().post(QUIT_GROUP_CHAT_TAG);
                EventBus.getDefault().post("talkId_" + talkId);
                finish();
            }
        });
    }
}
