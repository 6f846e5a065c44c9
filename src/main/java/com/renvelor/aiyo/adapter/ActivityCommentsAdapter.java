/*
 * Renders comment rows (avatar, nick, short date, content) from CommonAdapter's list, reusing each
 * row's widgets through a ViewHolder kept in the view tag. Tapping an avatar either opens the
 * commenter's profile at once, when the comment is already unlocked, or shows a dialog that spends
 * a key or gem through ApiClient.openMemberKey. On success the reply updates the cached HomeData,
 * marks the comment unlocked with the returned uid, puts it back in the list, refreshes,
 * broadcasts a key update and opens the profile. The context must be a BaseActivity, since it is
 * cast to one for user and home data.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.ActivityComment;
import com.renvelor.aiyo.bean.HomeData;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.activity.PayAccountActivity;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.CircleImageView;
import com.renvelor.aiyo.widget.CustomDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * Uses CommonAdapter's context and datas fields and its makeView(), which inflates the row layout
 * from the constructor's layoutResId.
 */
public class ActivityCommentsAdapter extends CommonAdapter<ActivityComment> {
    public ActivityCommentsAdapter(List<ActivityComment> datas, Context context,
                                   int layoutResId) {
        super(datas, context, layoutResId);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A row is inflated only when the list offers none to recycle; its ViewHolder goes into
        // the tag so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = makeView();

            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.comment_user_avatar);
            viewHolder.nick = (TextView) convertView.findViewById(R.id.comment_user_nick);
            viewHolder.time = (TextView) convertView.findViewById(R.id.comment_publish_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.comment_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        ActivityComment data = getItem(position);

        // A null item binds nothing, so a recycled row keeps showing the widgets' previous
        // content.
        if (null != data) {

            viewHolder.nick.setText(data.getNick());
            viewHolder.content.setText(data.getContent());
            // The avatar's thumbnail path from StringUtils.getThumbPic is appended to a fixed host
            // prefix.
            ImageUtils.loadNetWorkImageView(context,
                    viewHolder.avatar,
                    "http://app.example/" + StringUtils.getThumbPic(data.getAvatar()),
                    false);

            String updateTime = StringUtils.getStringTime(data.getTime());
            // Keeps the characters at index 5 through 9 of the formatted time, so that string must
            // be at least 10 characters long or substring throws.
            viewHolder.time.setText(updateTime.substring(5, 10));

            // The listener is set again on every bind, so a recycled row opens the member at its
            // current position, not an earlier one.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentMember(data, position);
                }
            });

        }

        return convertView;
    }

    /**
     * Decides what an avatar tap does: a needOpen of "0" means unlocked and goes straight to the
     * profile, and any other value, including empty, shows the unlock or buy dialog.
     */
    private void openCommentMember(final ActivityComment data, final int position) {
        final UserInfo loginUser = ((BaseActivity) context).getUserInfo();
        final HomeData homeData = ((BaseActivity) context).readHomeDataByUid(loginUser);
        if (!StringUtils.isEmpty(data.getNeedOpen()) && "0".equals(data.getNeedOpen())) {
            // Tapping the logged-in user's own comment, or one with no uid, does nothing;
            // loginUser.getUid() must be non-null for the equals call.
            if (!StringUtils.isEmpty(data.getUid()) && !loginUser.getUid().equals(data.getUid())) {
                BaseActivity.skipToUserDetailActivity(context, data.getUid());
            }
        } else {
            CustomDialog dialog = new CustomDialog(context, new CustomDialog.ButtonRespond() {
                @Override
                public void respondPosButton() {
                    // Keys are checked before gems, but both non-zero cases make the same openKey
                    // call; only when both are zero does the button open PayAccountActivity.
                    if (homeData.getKeys() != 0) {
                        openKey(data, homeData, position, loginUser);
                    } else if (homeData.getGem() != 0) {
                        openKey(data, homeData, position, loginUser);
                    } else {
                        context.startActivity(new Intent(context, PayAccountActivity.class));
                    }
                }

                @Override
                public void respondNegButton() {
                }
            });
            // posTxt keeps its default unless the user has neither keys nor gems, where every text
            // and both button backgrounds change to a purchase prompt.
            String title;
            String posTxt = "确定";
            String negTxt;
            String msg;
            if (homeData.getKeys() == 0 && homeData.getGem() == 0) {
                title = "没有爱情宝石了";
                posTxt = "去购买";
                negTxt = "留在本页";
                msg = "查看Ta的资料需要解锁，您现在没有宝石了";
                dialog.setPosButtonBackgroundImage(R.drawable.alertdialog_left_btn);
                dialog.setNegButtonBackgroundImage(R.drawable.alertdialog_right_btn);
            } else {
                title = "解锁提示";
                negTxt = "再想想";
                msg = "确定使用1颗爱情宝石详细了解Ta么？";
            }
            dialog.setTitle(title);
            dialog.setMessage(msg);
            dialog.setPosButtonText(posTxt);
            dialog.setNegButtonText(negTxt);
            dialog.show();
        }
    }

    /**
     * Asks the server to unlock the member behind this comment, passing 2 and the comment's tSid;
     * every step in doExtra runs only in the callback.
     */
    private void openKey(final ActivityComment data, final HomeData homeData, final int position, final UserInfo loginUser) {
        ApiClient.getInstance().openMemberKey(context, 2, data.gettSid(),
                new CommonCallback(context) {
                    @Override
                    public void doExtra() {
                        // object is the reply held by CommonCallback; its data object supplies the
                        // new key_time, keys and gem counts and the unlocked to_uid.
                        JSONObject data2 = object.optJSONObject("data");

                        homeData.setKey_time(data2.optInt("key_time"));
                        homeData.setKeys(data2.optInt("keys"));
                        homeData.setGem(data2.optInt("gem"));
                        ((BaseActivity) context).saveHomeDataByUid(homeData, loginUser);
                        // Setting needOpen to "0" makes the next avatar tap on this row go
                        // straight to the profile without a dialog.
                        data.setNeedOpen("0");
                        data.setUid(data2.optString("to_uid"));
                        // Removing and re-inserting at the position captured at bind time keeps
                        // the order, so the list must not shift between the tap and the reply.
                        datas.remove(position);
                        datas.add(position, data);
                        notifyDataSetChanged();
                        ((BaseActivity) context).sendMineBroadcast("action.update.homekeys");
                        BaseActivity.skipToUserDetailActivity(context, data.getUid());
                    }
                });
    }

    /**
     * Caches the row's four widgets so recycled rows are filled without new lookups.
     */
    private class ViewHolder {
        CircleImageView avatar;
        TextView nick;
        TextView time;
        TextView content;
    }



}
