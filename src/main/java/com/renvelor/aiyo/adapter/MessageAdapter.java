/*
 * Shows the conversation list: each row has a partner's avatar, nickname, last message time and
 * content, with unread rows highlighted. The emoticon bitmaps are loaded once in the constructor
 * and kept for the adapter's life. showMessageDetail reads them to draw a message that holds an
 * emoticon code as an image instead of text. Tapping an avatar opens that user's detail page.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.ChatBean;
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.activity.ChatActivity;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MessageAdapter extends CommonAdapter<ChatBean> {

	/**
	 * Entry b holds image "(b+1).png", so emoticon number n is read from emoticons[n - 1].
	 */
	private Bitmap[] emoticons;
	public MessageAdapter(List<ChatBean> datas, Context context, int layoutId) {
		super(datas, context, layoutId);
		// This has to run before any row is bound, because showMessageDetail indexes the array.
		readEmoticons();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.headImg = (CircleImageView) convertView.findViewById(R.id.msg_item_head);
			holder.msgContent = (TextView) convertView.findViewById(R.id.msg_content);
			holder.msgTime = (TextView) convertView.findViewById(R.id.msg_time);
			holder.msgUserName = (TextView) convertView
					.findViewById(R.id.msg_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the avatar click listener below can capture this row's item.
		final ChatBean bean = getItem(position);
		if (bean != null) {
			// With an empty avatar the network load is skipped and the default image is shown.
			if (!StringUtils.isEmpty(bean.getAvatar())) {
				ImageUtils.loadNetWorkImageView(context, holder.headImg,
						"http://app.example/" + StringUtils.getThumbPic(bean.getAvatar()), false);
			} else {
				holder.headImg.setImageResource(R.drawable.default_image);
			}
			holder.msgUserName.setText(bean.getNick());
			Message mes = bean.getMessage();
			// A null message leaves the time and content from a recycled row unchanged.
			if (mes != null) {
				holder.msgTime.setText(StringUtils
						.friendly_time(StringUtils.getStringTime(bean
								.getMessage().getTime())));
				showMessageDetail(context,
						holder.msgContent,
						bean.getMessage().getContent());
			}
			// Only 0 counts as unread; both branches set background and color, so a recycled row
			// never keeps the other state's styling.
			if (bean.getIsReaded() == 0) {
				holder.msgContent.setBackgroundResource(R.drawable.message_unread);
				holder.msgTime.setTextColor(context.getResources().getColor(R.color.item_user_intro));
			}else {
				holder.msgContent.setBackgroundResource(android.R.color.transparent);
				holder.msgTime.setTextColor(context.getResources().getColor(R.color.text_color_gray));
			}
			// The listener is replaced on each bind so it refers to the current item. It acts only
			// when talkId is empty, opening the user detail page and logging a "CheckOtherDetail"
			// analytics event.
			holder.headImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(bean.getTalkId())) {
						BaseActivity.skipToUserDetailActivity(context, bean.getUid());
						MobclickAgent.onEvent(context, "CheckOtherDetail");
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		CircleImageView headImg;
		TextView msgContent;
		TextView msgTime;
		TextView msgUserName;
	}

	/**
	 * 获取表情
	 */
	private void readEmoticons() {
		// The loop loads images 1.png up to NUM_OF_EMOTICONS.png through ChatAdapter.getImage.
		emoticons = new Bitmap[ChatActivity.NUM_OF_EMOTICONS];
		for (short b = 0; b < ChatActivity.NUM_OF_EMOTICONS; b++) {
			emoticons[b] = ChatAdapter.getImage(context, (b + 1)
					+ ".png");
		}
	}

	private void showMessageDetail(final Context context, TextView textView, final String content) {
		try {   
			// Only content that contains "[" and ends with "]" is drawn as an emoticon; anything
			// else is set as plain text.
			if (content.contains("[") && content.endsWith("]")) {
				try {
					Html.ImageGetter imageGetter = new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							// The source argument is ignored and content is parsed again. For
							// "[em/3_smile]", c[0] is "[em/3", the part after "/" is "3", and
							// emoticons[2] is drawn.
							String[] c = content.split("_");
							String index = c[0].split("/")[1];
					
							Drawable d = new BitmapDrawable(
									context.getResources(), emoticons[Integer
											.parseInt(index) - 1]);
							d.setBounds(0, 0, d.getIntrinsicWidth(),
									d.getIntrinsicHeight());
							return d;
						}
					};

					// Wrapping the content as an img source makes Html.fromHtml call imageGetter,
					// which turns the message into one image span.
					Spanned cs = Html.fromHtml("<img src ='" + content + "'/>",
							imageGetter, null);
					textView.setText(cs);

				} catch (Exception e) {
					// A bad emoticon number shows the content as plain text.
					e.printStackTrace();
					textView.setText(content);
				}
			} else {
				textView.setText(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
