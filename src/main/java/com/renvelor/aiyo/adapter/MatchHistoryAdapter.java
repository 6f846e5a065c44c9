/*
 * Fills each row of a match history list with one matched person's age, city, nickname, star sign,
 * avatar and match percentage. getView reuses recycled rows: the child views are looked up once
 * and cached in a ViewHolder stored as the row's tag.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.MatchPerson;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.CircleImageView;
import com.renvelor.aiyo.widget.ProgressWheel;

import java.util.List;

public class MatchHistoryAdapter extends CommonAdapter<MatchPerson> {

	public MatchHistoryAdapter(List<MatchPerson> datas, Context context,
			int layoutId) {
		super(datas, context, layoutId);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated by makeView and its child lookups are cached in the tag, so later
		// binds of a recycled row skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.pw = (ProgressWheel)convertView.findViewById(R.id.pw);
			holder.userAge = (TextView) convertView.findViewById(R.id.user_age);
			holder.userAvatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
			holder.userLocation = (TextView) convertView.findViewById(R.id.user_location);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.userStarsign = (TextView) convertView.findViewById(R.id.user_starsign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MatchPerson matchPerson = getItem(position);
		// A null item leaves the row with whatever values a recycled view last held.
		if (matchPerson != null) {
			holder.userAge.setText(matchPerson.getAge() + "岁");
			holder.userLocation.setText(matchPerson.getCity());
			holder.userName.setText(matchPerson.getNick());
			holder.userStarsign.setText(matchPerson.getStarsign());
			// The avatar URL is the fixed host followed by the thumbnail path that
			// StringUtils.getThumbPic derives from the stored avatar.
			ImageUtils.loadNetWorkImageView(context, holder.userAvatar,
					"http://app.example/" + StringUtils.getThumbPic(matchPerson.getAvatar()), false);
			// For a degree of 75 the label reads 75%, and the progress below is 75 * 18 / 5 = 270,
			// three quarters of the wheel.
			holder.pw.setText(matchPerson.getMatch_degree() + "%");
			// percent mapped onto the wheel's 360 degrees
			holder.pw.setProgress(matchPerson.getMatch_degree() * 18 / 5);
		}
		return convertView;
	}

	private class ViewHolder {
		CircleImageView userAvatar;
		TextView userName;
		TextView userAge;
		TextView userStarsign;
		TextView userLocation;
		ProgressWheel pw;
	}

}
