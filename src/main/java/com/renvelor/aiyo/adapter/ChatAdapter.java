/*
 * Renders a chat message list in two row layouts picked by each message's flag: flag 2 uses the
 * incoming layout, while flag 1, any other flag and a null message use the outgoing layout, which
 * also has a failure icon. getView takes a view holder from getItemViewType, showItem fills the
 * avatar, time and content, and showMessageDetail turns bracketed content into an emoticon image
 * from a static bitmap array that readEmoticons loads from assets in the constructor. When the
 * last row holds an incoming message, WordFilter checks its content against the sensitive-word
 * list. The result goes to the callback from setShowTipsCallback, which is called without a null
 * check, so it has to be set before such a row is drawn.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.receiver.MessagesReceiver;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.activity.ChatActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.WordFilter;
import com.renvelor.aiyo.widget.CircleImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {

	private final int TYPE_ONE = 0;
	private final int TYPE_TWO = 1;
	private final int TYPE_COUNT = 2;

	/**
	 * Static, so every ChatAdapter shares it, and each new adapter loads it again from assets;
	 * index n - 1 holds asset n.png.
	 */
	private static Bitmap[] emoticons;
	private List<Message> messages;
	private Context context;
	/**
	 * Loaded once in the constructor from the sensitive_words string array and passed to
	 * WordFilter only for the last incoming message.
	 */
	private List<String> senWordList = new ArrayList<String>();
	private ChatAdapterCallback showCallback;

	public ChatAdapter(Context context, List<Message> list) {
		this.context = context;
		this.messages = list;
		senWordList = this.getSensWordList(context);
		readEmoticons();
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages != null ? messages.get(position) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Message mes = (Message) getItem(position);
		// Only the last row fires the callback, and only for a flag-2 message, so the tip state
		// follows the newest message each time that row is bound.
		if (position == getCount() - 1) {
			if (mes.getFlag() == 2) {
				showCallback.isShow(WordFilter.filter(mes.getContent(),
						senWordList));
			}

		}
		ViewHolderTo holderTo = null;
		ViewHolderFrom holderFrom = null;
		// Both switches branch on the same type, so exactly one of holderTo and holderFrom is set
		// before use; a recycled convertView matches that type because getViewTypeCount reports
		// two types.
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_ONE:
			if (convertView == null) {
				holderTo = new ViewHolderTo();
				convertView = makeView(R.layout.chat_to_item);
				holderTo.headImg = (CircleImageView) convertView
						.findViewById(R.id.chat_me_header);
				holderTo.time = (TextView) convertView
						.findViewById(R.id.message_time_to);
				holderTo.content = (TextView) convertView
						.findViewById(R.id.message_content_to);
				holderTo.failureIcon = (ImageView) convertView
						.findViewById(R.id.message_failure_icon);
				convertView.setTag(holderTo);
			} else {
				holderTo = (ViewHolderTo) convertView.getTag();
			}
			break;
		case TYPE_TWO:
			if (convertView == null) {
				holderFrom = new ViewHolderFrom();
				convertView = makeView(R.layout.chat_from_item);
				holderFrom.headImg = (CircleImageView) convertView
						.findViewById(R.id.chat_other_header);
				holderFrom.time = (TextView) convertView
						.findViewById(R.id.message_time_from);
				holderFrom.content = (TextView) convertView
						.findViewById(R.id.message_content_from);
				convertView.setTag(holderFrom);
			} else {
				holderFrom = (ViewHolderFrom) convertView.getTag();
			}
			break;
		}

		switch (type) {
		case TYPE_ONE:
			showItem(holderTo.headImg, holderTo.content, holderTo.time,
					holderTo.failureIcon, mes);
			break;
		case TYPE_TWO:
			showItem(holderFrom.headImg, holderFrom.content, holderFrom.time,
					null, mes);
			// A uid of "0" with a non-empty target marks a linked message: its content is tinted,
			// and a click parses target as JSON and passes its "class" and "target" fields to
			// MessagesReceiver.MessageSkip; a JSON error is only logged.
			if ("0".equals(mes.getUid()) && !StringUtils.isEmpty(mes.getTarget())) {
				holderFrom.content.setTextColor(context.getResources().getColor(
								R.color.google_light_blue));
				holderFrom.content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject obj = new JSONObject(mes.getTarget());
							MessagesReceiver.MessageSkip(context, obj.optString("class"), obj.optString("target"), null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				// The colour and the click are set again here because the row view may be reused
				// from a linked message.
				holderFrom.content.setTextColor(context.getResources()
						.getColor(R.color.item_user_intro));
				holderFrom.content.setOnClickListener(null);
			}
			// The listener is replaced on every bind so it holds this row's message; a tap opens
			// the user detail page only when the flag is not 1 and the talk id is empty.
			holderFrom.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (1 == mes.getFlag() || !StringUtils.isEmpty(mes.getTalkId())) {
						return;
					} else {
						BaseActivity.skipToUserDetailActivity(context,
								mes.getUid());
					}
				}
			});
			break;
		}
		return convertView;
	}

	private void showItem(CircleImageView header, TextView content,
			TextView time, ImageView failureIcon, Message message) {
		// With a head value the thumbnail loads through AppContext.aq with default_image as the
		// fallback; otherwise default_image is set directly, so a reused view does not keep an
		// earlier avatar.
		if (!StringUtils.isEmpty(message.getHead())) {
			AppContext.aq.id(header).image("http://server.example/" +StringUtils.getThumbPic(message.getHead()),
					false, true, 0, R.drawable.default_image);
		} else {
			header.setImageResource(R.drawable.default_image);
		}
		showMessageDetail(context, content, message.getContent());
		// The stored time is first turned into a date string and then into a relative, friendly
		// form.
		time.setText(StringUtils.friendly_time(StringUtils.getStringTime(message
				.getTime())));
		// Only the outgoing layout passes a failure icon; status 1 shows it and every other status
		// hides it.
		if (null != failureIcon) {
			if (message.getStatus() == 1) {
				failureIcon.setVisibility(View.VISIBLE);
			} else {
				failureIcon.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Flag 1 maps to type 0 and flag 2 to type 1; a null message or any other flag falls back
		// to type 0.
		Message mes = (Message) getItem(position);
		if (mes != null) {
			if (mes.getFlag() == 1) {
				return TYPE_ONE;
			} else if (mes.getFlag() == 2) {
				return TYPE_TWO;
			}
		}
		return TYPE_ONE;
	}

	public View makeView(int resId) {
		// Inflated without a parent, so the layout params of the XML root are not applied.
		return LayoutInflater.from(context).inflate(resId, null);
	}

	public void addItem(Message message) {
		// The list must be non-null here; refresh then notifies the list view.
		messages.add(message);
		refresh();
	}

	public void refresh() {
		// Notifies only when at least one message exists; a null or empty list leaves the list
		// view unchanged.
		if (null != messages && 0 != messages.size()) {
			notifyDataSetChanged();
		}
	}

	public void setShowTipsCallback(ChatAdapterCallback callback) {
		showCallback = callback;
	}

	/**
	 * Receives the WordFilter result for the last incoming message.
	 */
	public interface ChatAdapterCallback {
		public void isShow(boolean flag);
	}

	private class ViewHolderTo {
		CircleImageView headImg;
		TextView content;
		TextView time;
		ImageView failureIcon;
	}

	private class ViewHolderFrom {
		CircleImageView headImg;
		TextView content;
		TextView time;
	}

	private List<String> getSensWordList(Context context) {
		List<String> sensWordList = new ArrayList<String>();
		String[] words = context.getResources().getStringArray(
				R.array.sensitive_words);
		for (int i = 0; i < words.length; i++) {
			sensWordList.add(words[i]);
		}
		return sensWordList;
	}

	/**
	 * 将接收到的message的content部分的图片替换为在assets/emoticons/路径下读取的图片
	 * 
	 * @param context
	 * @param textView
	 * @param content
	 */
	private void showMessageDetail(final Context context,
			final TextView textView, final String content) {
		try {
			// Only content that contains "[" and ends with "]" is treated as an emoticon and
			// rendered as a single img tag; anything else, or a bad emoticon number, is set as
			// plain text.
			if (content.contains("[") && content.endsWith("]")) {
				try {
					Html.ImageGetter imageGetter = new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							// The getter parses the whole content, not source: the part before the
							// first underscore is split on "/" and its second piece is read as a
							// 1-based emoticon number, so content shaped like x/3_y selects
							// emoticons[2].
							String[] c = content.split("_");
							String index = c[0].split("/")[1];
							Drawable d = new BitmapDrawable(context
									.getResources(), emoticons[Integer
									.parseInt(index) - 1]);
							d.setBounds(0, 0, d.getIntrinsicWidth(),
									d.getIntrinsicHeight());
							return d;
						}
					};
					// Html.fromHtml calls the getter for the single img tag, so a parse or index
					// failure inside it surfaces here and reaches the inner catch.
					Spanned cs = Html.fromHtml("<img src ='" + content + "'/>",
							imageGetter, null);
					textView.setText(cs);
				} catch (Exception e) {
					e.printStackTrace();
					textView.setText(content);
				}
			} else {
				textView.setText(content);
			}
		} catch (Exception e) {
			// The outer catch is reached when content is null, since contains then throws, and the
			// row's text stays as it was.
			e.printStackTrace();
		}

	}

	private void readEmoticons() {
		// Asset names run from 1.png to NUM_OF_EMOTICONS.png, so emoticon number n is stored at
		// index n - 1.
		emoticons = new Bitmap[ChatActivity.NUM_OF_EMOTICONS];
		for (short i = 0; i < ChatActivity.NUM_OF_EMOTICONS; i++) {
			emoticons[i] = getImage(context, (i + 1) + ".png");
		}
	}

	/**
	 * If opening the asset fails, the error is only logged and decoding goes ahead with a null
	 * stream; the stream is closed after decoding whenever it was opened.
	 */
	public static Bitmap getImage(final Context context, final String name) {
		AssetManager mngr = context.getAssets();
		InputStream in = null;
		try {
			in = mngr.open("emoticons/" + name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Bitmap temp = BitmapFactory.decodeStream(in, null, null);
		try {
			if (in != null)
				in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

}
