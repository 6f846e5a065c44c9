/*
 * Binds a topic's comment list for a ListView: row 0 shows the topic itself in a header layout,
 * and every later row shows one comment, with each layout recycled through its own holder. Taps on
 * a comment row go three ways: the reply icon posts the comment on the EventBus, the like icon
 * calls commentGivePoint, and the avatar calls openCommentMember, which either opens the
 * commenter's profile or shows an unlock dialog leading to openKey. Both network handlers update
 * the Comment in place, write it back into datas and call notifyDataSetChanged so the row redraws.
 * The context is cast to BaseActivity for user info, stored HomeData and navigation, so it must be
 * one.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.api.Configuration;
import com.renvelor.aiyo.bean.Comment;
import com.renvelor.aiyo.bean.HomeData;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.activity.PayAccountActivity;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.CircleImageView;
import com.renvelor.aiyo.widget.CustomDialog;
import com.renvelor.aiyo.widget.CustomDialog.ButtonRespond;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 话题详情评论列表的adapter
 * 
 */
public class TopicCommentAdapter extends CommonAdapter<Comment> {

	/**
	 * View type ids: getItemViewType returns TYPE_ZERO only for position 0, and TYPE_COUNT tells
	 * the ListView to keep two separate recycle pools.
	 */
	private final int TYPE_ZERO = 0;
	private final int TYPE_ONE = 1;
	private final int TYPE_COUNT = 2;

	public TopicCommentAdapter(List<Comment> datas, Context context, int layout) {
		super(datas, context, layout);
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_ZERO : TYPE_ONE;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder matching this row's type gets set and the other stays null, which is why
		// the binding switch below branches on the same type.
		ViewHolder holder = null;
		ViewHolderPub holderPub = null;
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_ZERO:
			if (convertView == null) {
				holderPub = new ViewHolderPub();
				convertView = makeView(R.layout.item_topic_comment_first);
				holderPub.publisherAvatar = (CircleImageView) convertView.findViewById(R.id.topic_detail_publisher_avatar);
				holderPub.publishContent = (TextView) convertView.findViewById(R.id.topic_detail_content);
				holderPub.publisherNick = (TextView) convertView.findViewById(R.id.topic_detail_publisher);
				holderPub.publishTime = (TextView) convertView.findViewById(R.id.topic_detail_time);
				holderPub.publishImage = (ImageView) convertView.findViewById(R.id.topic_detail_image);
				holderPub.publishTitle = (TextView) convertView.findViewById(R.id.topic_detail_title);

				convertView.setTag(holderPub);
			} else {
				// A recycled view only comes from the same type's pool, so its tag here is the
				// header holder set when it was inflated.
				holderPub = (ViewHolderPub) convertView.getTag();
			}
			break;
		case TYPE_ONE:
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = makeView(R.layout.item_topic_comment);
				holder.commentAvatar = (CircleImageView) convertView.findViewById(R.id.comment_user_avatar);
				holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
				holder.commentFlag = (TextView) convertView.findViewById(R.id.comment_flag);
				holder.commentNick = (TextView) convertView.findViewById(R.id.comment_user_nick);

				holder.commentReplyContent = (TextView) convertView.findViewById(R.id.comment_reply_content);
				holder.commentReplyIcon = (ImageView) convertView.findViewById(R.id.comment_reply_icon);
				holder.commentTime = (TextView) convertView.findViewById(R.id.comment_publish_time);
				holder.commentZanNum = (TextView) convertView.findViewById(R.id.comment_zan_num);
				holder.commentZanIcon = (ImageView) convertView.findViewById(R.id.comment_zan_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			break;
		}
		// Row 0's Comment carries the topic: its content is the body, getF_content the title and
		// getPic the image path.
		final Comment comment = getItem(position);

		switch (type) {
		case TYPE_ZERO:
			if (comment != null) {
				holderPub.publisherNick.setText(comment.getNick());
				String time = StringUtils.getStringTime(comment.getTime());
				// Keeps the characters at indices 5 to 9 of the formatted time, so getStringTime
				// must return at least 10 characters.
				holderPub.publishTime.setText(time.substring(5, 10));
				holderPub.publishContent.setText(comment.getContent());
				holderPub.publishTitle.setText(comment.getF_content());
				// Image paths are relative and are prefixed with the server base address.
				ImageUtils.loadNetWorkImageView(context, holderPub.publishImage, Configuration.HTTP_SERVER_URL + comment.getPic(), false);
			}
			break;
		case TYPE_ONE:
			if (comment != null) {
				// Hot takes precedence over new; a comment that is neither hides the flag, which
				// also clears a flag left over from a recycled row.
				if (comment.isHot()) {
					holder.commentFlag.setVisibility(View.VISIBLE);
					holder.commentFlag.setText("热门评论");
				} else if (comment.isNew()) {
					holder.commentFlag.setVisibility(View.VISIBLE);
					holder.commentFlag.setText("最新评论");
				} else {
					holder.commentFlag.setVisibility(View.GONE);
				}

				ImageUtils.loadNetWorkImageView(context, holder.commentAvatar, Configuration.HTTP_SERVER_URL + StringUtils.getThumbPic(comment.getAvatar()), false);
				holder.commentNick.setText(comment.getNick());
				holder.commentTime.setText(StringUtils.friendly_time(StringUtils.getStringTime(comment.getTime())));
				// A point count of "0" shows nothing; any other string, for example "3", is shown
				// as it is.
				holder.commentZanNum.setText("0".equals(comment.getPoint()) ? "" : comment.getPoint());
				// Pointed "1" means the current user has already liked this comment, drawn with
				// the filled icon and a red count.
				if ("1".equals(comment.getPointed())) {
					holder.commentZanIcon.setImageResource(R.drawable.topic_comment_zaned_icon);
					holder.commentZanNum.setTextColor(Color.parseColor("#ff4f4f"));
				} else {
					holder.commentZanIcon.setImageResource(R.drawable.topic_comment_zan_icon);
					holder.commentZanNum.setTextColor(Color.parseColor("#b2b2b2"));
				}
				// A non-empty F_content marks a reply: the text gets a 回复 prefix naming the quoted
				// user, and the quoted text shows below it.
				if (!StringUtils.isEmpty(comment.getF_content())) {
					holder.commentContent.setText("回复" + comment.getF_nick() + "："
							+ comment.getContent());
					holder.commentReplyContent.setVisibility(View.VISIBLE);
					holder.commentReplyContent.setText("引用自@" + comment.getF_nick() + "：" + comment.getF_content());
				} else {
					holder.commentContent.setText(comment.getContent());
					holder.commentReplyContent.setVisibility(View.GONE);
				}
				// Listeners are set on every bind so they capture this row's current comment and
				// position rather than those of the view's earlier row.
				holder.commentReplyIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UserInfo userInfo = ((BaseActivity) context)
								.getUserInfo();
						// Users cannot reply to their own comments; for anyone else's, the Comment
						// is posted on the default EventBus.
						if (!userInfo.getUid().equals(comment.getUid())) {
							EventBus.getDefault().post(comment);
						}
					}
				});
				holder.commentZanIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						commentGivePoint(comment, position);
					}
				});
				holder.commentAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openCommentMember(comment, position);
					}

				});
			}
			break;
		}
		return convertView;
	}

	/**
	 * 给评论点赞
	 * 
	 * @param position
	 */
	private void commentGivePoint(final Comment comment, final int position) {
		// Only sends the like request when the comment is not already liked, so a second tap does
		// nothing.
		if (!"1".equals(comment.getPointed())) {
			ApiClient.getInstance().giveCommentPoint(context, comment.getId(),
					new CommonCallback(context) {

						@Override
						public void doExtra() {
							// The response's data object supplies the new pointed flag and count,
							// which replace the local values before the row is redrawn.
							JSONObject data = object.optJSONObject("data");
							comment.setPointed(data.optString("pointed"));
							comment.setPoint(data.optString("point"));
							datas.set(position, comment);
							notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * 点击评论者头像，进入用户的个人信息界面；需确认是否已经解锁；
	 * 
	 * @param comment
	 * @param position
	 */
	private void openCommentMember(final Comment comment, final int position) {
		// HomeData is read at tap time and captured by the dialog, so the key and gem counts
		// checked on confirm are those read when the dialog opened.
		final UserInfo userInfo = ((BaseActivity) context).getUserInfo();
		final HomeData homeData = ((BaseActivity) context).readHomeDataByUid(userInfo);
		// Needopen "0" means the profile is already unlocked; it then opens only for a non-empty
		// uid that is not the current user's own.
		if (!StringUtils.isEmpty(comment.getNeedopen()) && "0".equals(comment.getNeedopen())) {
			if (!StringUtils.isEmpty(comment.getUid()) && !userInfo.getUid().equals(comment.getUid())
					) {
				BaseActivity.skipToUserDetailActivity(context, comment.getUid());
			}
		} else {
			String posBtn = "确定";
			String negBtn = ""; 
			String message = "";
			CustomDialog customDialog = new CustomDialog(context,
					new ButtonRespond() {

						@Override
						public void respondPosButton() {
							// Either a key or a gem allows unlocking through openKey; with
							// neither, the user is sent to PayAccountActivity to buy more.
							if (homeData.getKeys() != 0) {
								openKey(comment, homeData, position, userInfo);
							} else if (homeData.getGem() != 0) {
								openKey(comment, homeData, position, userInfo);
							} else {
								context.startActivity(new Intent(
										context, PayAccountActivity.class));
							}
						}

						@Override
						public void respondNegButton() {
						}
					});
			// The same key and gem test picks the dialog text: a confirm prompt, or an out-of-gems
			// prompt whose positive button leads to purchase.
			if (homeData.getKeys() != 0 || homeData.getGem() != 0) {
				customDialog.setTitle("解锁提示");
				negBtn = "再想想";
				message = "确定使用1颗爱情宝石详细了解Ta么？";
			} else {
				customDialog.setTitle("没有爱情宝石了");
				posBtn = "去购买";
				negBtn = "留在本页";
				message = "查看Ta的资料需要解锁，您现在没有宝石了";
				customDialog.setPosButtonBackgroundImage(R.drawable.alertdialog_left_btn);
				customDialog.setNegButtonBackgroundImage(R.drawable.alertdialog_right_btn);
			}
			// Text is applied after the branch so that either case's labels reach the dialog
			// before show.
			customDialog.setMessage(message);
			customDialog.setPosButtonText(posBtn);
			customDialog.setNegButtonText(negBtn);
			customDialog.show();
		}
	}

	private void openKey(final Comment comment, final HomeData homeData,
			final int position, final UserInfo userInfo) {
		ApiClient.getInstance().openTopicCommentMember(context, comment.getId(),
				new CommonCallback(context) {

					@Override
					public void doExtra() {
						// The server returns updated key_time, keys and gem, which are saved into
						// the stored HomeData for this user.
						JSONObject data = object.optJSONObject("data");
						homeData.setKey_time(data.optInt("key_time"));
						homeData.setKeys(data.optInt("keys"));
						homeData.setGem(data.optInt("gem"));
						((BaseActivity) context).saveHomeDataByUid(homeData, userInfo);
						// Marking the comment as opened and taking to_uid from the response makes
						// later avatar taps go straight to the profile without the dialog.
						comment.setNeedopen("0");
						comment.setUid(data.optString("to_uid"));
						datas.remove(position);
						datas.add(position, comment);
						// After the redraw, a broadcast announces that key counts changed, then
						// the unlocked profile opens.
						notifyDataSetChanged();
						((BaseActivity) context).sendMineBroadcast("action.update.homekeys");

						BaseActivity.skipToUserDetailActivity(context,
								comment.getUid());
					}
				});
	}

	/**
	 * Holder for the topic header row at position 0.
	 */
	private class ViewHolderPub {
		//头部，话题相关

		TextView publishTitle;
		CircleImageView publisherAvatar;
		TextView publisherNick;
		TextView publishContent;
		TextView publishTime;
		ImageView publishImage;
	}

	/**
	 * Holder for a comment row; its views are found once at inflation and reused whenever the view
	 * is recycled.
	 */
	private class ViewHolder {
		//评论相关
		CircleImageView commentAvatar;
		TextView commentFlag;
		TextView commentNick;
		TextView commentTime;
		TextView commentZanNum;
		ImageView commentZanIcon;
		ImageView commentReplyIcon;
		TextView commentContent;
		TextView commentReplyContent;
	}

}
