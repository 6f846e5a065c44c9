/*
 * Binds group members to list rows showing avatar, nick, age, star sign and location, reusing each
 * row's widgets through a ViewHolder stored in the view tag, as the other adapters do.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.GroupMember;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.CircleImageView;

import java.util.List;

public class ActivityMembersAdapter extends CommonAdapter<GroupMember> {
    public ActivityMembersAdapter(List<GroupMember> datas, Context context, int layoutResId) {
        super(datas, context, layoutResId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when none is recycled; otherwise its cached holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = makeView();

            viewHolder.userHeader = (CircleImageView) convertView.findViewById(R.id.user_header);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.userAge = (TextView) convertView.findViewById(R.id.user_age);
            viewHolder.userStarsign = (TextView) convertView.findViewById(R.id.user_starsign);
            viewHolder.userLoc = (TextView) convertView.findViewById(R.id.user_location);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GroupMember data = getItem(position);

        // A null member binds nothing, leaving the recycled row's earlier content.
        if (null != data) {

            // The avatar's thumbnail path, after a fixed host prefix, is handed to AppContext.aq's
            // image call.
            AppContext.aq.id(viewHolder.userHeader).image("http://app.example/" + StringUtils.getThumbPic(data.getAvatar()), false, true);

            viewHolder.userName.setText(data.getNick());
            // Shows the age number with the years suffix, so an age of 25 reads "25岁".
            viewHolder.userAge.setText(data.getAge() + "岁");
            viewHolder.userStarsign.setText(data.getStarsign());
            // Province and city are joined with no separator, and a null part prints as "null".
            viewHolder.userLoc.setText(data.getProvince() + data.getCity());


        }

        return convertView;
    }

    private class ViewHolder {
        CircleImageView userHeader;
        TextView userName;
        TextView userAge;
        TextView userStarsign;
        TextView userLoc;
    }
}
