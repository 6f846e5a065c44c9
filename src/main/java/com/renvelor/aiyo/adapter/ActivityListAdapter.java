/*
 * Shows a list of activities with two row layouts chosen by status: status 0 uses the finished
 * layout with a thumbnail, and every other status uses the ongoing layout with a large image, fee,
 * coloured status label and a mark. getItemViewType and getViewTypeCount make the ListView recycle
 * a row only into an item of the same type, which lets getView cast the tag to the matching
 * holder. getView works in two passes over the type: it first finds or creates the holder, then
 * fills it. Status labels are drawn on a mutated copy of one drawable resource.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.ActivityItem;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;

import java.util.List;

public class ActivityListAdapter extends CommonAdapter<ActivityItem> {

    /**
     * The ListView uses these type values as indexes, so they must stay within 0 to TYPE_COUNT
     * minus 1.
     */
    private final int TYPE_ZERO = 0;
    private final int TYPE_ONE = 1;
    private final int TYPE_COUNT = 2;

    public ActivityListAdapter(List<ActivityItem> datas, Context context,
                               int layoutResId) {
        super(datas, context, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        ActivityItem data = getItem(position);
        // For example status 0 maps to TYPE_ZERO, while statuses 1 and 3 both map to TYPE_ONE; a
        // null item would throw here.
        return data.getStatus() == 0 ? TYPE_ZERO : TYPE_ONE;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityItem data = getItem(position);
        // Only the holder matching this row's type is set; the other stays null and is never read
        // in the second switch.
        ViewHolderEnd holderEnd = null;
        ViewHolderGoing holderGoing = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ZERO:
                if (convertView == null) {
                    holderEnd = new ViewHolderEnd();
                    convertView = layoutEnd();

                    holderEnd.acTitle = (TextView) convertView.findViewById(R.id.ac_item_title);
                    holderEnd.acImg = (ImageView) convertView.findViewById(R.id.ac_item_image);
                    holderEnd.acPeople = (TextView) convertView.findViewById(R.id.ac_item_people);
                    holderEnd.acTime = (TextView) convertView.findViewById(R.id.ac_item_time);
                    holderEnd.acLoc = (TextView) convertView.findViewById(R.id.ac_item_location);

                    convertView.setTag(holderEnd);
                } else {
                    // The cast is safe only because getItemViewType keeps finished and ongoing
                    // rows from being recycled into each other.
                    holderEnd = (ViewHolderEnd) convertView.getTag();
                }
                break;
            case TYPE_ONE:
                if (convertView == null) {
                    holderGoing = new ViewHolderGoing();
                    convertView = layoutGoing();

                    holderGoing.acBigImg = (ImageView) convertView.findViewById(R.id.ac_item_big_img);
                    holderGoing.acTitle = (TextView) convertView.findViewById(R.id.ac_item_title);
                    holderGoing.acPeople = (TextView) convertView.findViewById(R.id.ac_item_people);
                    holderGoing.acFee = (TextView) convertView.findViewById(R.id.ac_item_fee);
                    holderGoing.acTime = (TextView) convertView.findViewById(R.id.ac_item_time);
                    holderGoing.acLoc = (TextView) convertView.findViewById(R.id.ac_item_location);
                    holderGoing.acMark = (TextView) convertView.findViewById(R.id.ac_going_mark);
                    holderGoing.acStatus = (TextView) convertView.findViewById(R.id.ac_item_status);

                    convertView.setTag(holderGoing);
                } else {
                    holderGoing = (ViewHolderGoing) convertView.getTag();
                }
                break;
        }

        // Second pass fills the holder found or built above.
        switch (type) {
            case TYPE_ZERO:
                holderEnd.acTitle.setText(data.getTitle());
                // Finished rows load a thumbnail through StringUtils.getThumbPic, whereas ongoing
                // rows below load the full picture path.
                ImageUtils.loadNetWorkImageView(context,
                        holderEnd.acImg,
                        "http://app.example/" + StringUtils.getThumbPic(data.getPic()),
                        false);
                // label_num is a format string filled with the participant count.
                holderEnd.acPeople.setText(context.getResources().getString(
                        R.string.label_num, data.getPnumber()));
                // label_time takes two dates, the DateT and DateD values, each formatted as month
                // and day.
                holderEnd.acTime.setText(context.getResources().getString(R.string.label_time,
                        StringUtils.longToDate(data.getDateT(), "MM月dd日"),
                        StringUtils.longToDate(data.getDateD(), "MM月dd日")));
                holderEnd.acLoc.setText(data.getAddress());
                break;
            case TYPE_ONE:
                holderGoing.acTitle.setText(data.getTitle());
                ImageUtils.loadNetWorkImageView(context,
                        holderGoing.acBigImg,
                        "http://app.example/" + data.getPic(),
                        false);
                holderGoing.acPeople.setText(context.getResources().getString(
                        R.string.label_num, data.getPnumber()));
                // The price is compared as a string: exactly "0" shows the free label, any other
                // value is shown followed by the gem unit.
                if ("0".equals(data.getPrice())) {
                    holderGoing.acFee.setText("免费");
                } else {
                    holderGoing.acFee.setText(data.getPrice() + "颗宝石");
                }

                holderGoing.acTime.setText(context.getResources().getString(R.string.label_time,
                        StringUtils.longToDate(data.getDateT(), "MM月dd日"),
                        StringUtils.longToDate(data.getDateD(), "MM月dd日")));
                holderGoing.acLoc.setText(data.getAddress());
                // Colours and labels the status badge from the item's status code.
                setStatusText(data.getStatus(), holderGoing.acStatus);

                // Looks one row ahead: the mark is hidden, and becomes visible only when a next item
                // exists, is non-null and its status is not 3.
                holderGoing.acMark.setVisibility(View.GONE);
                // Resetting to GONE first matters because a recycled row may still be VISIBLE from
                // an earlier item; the bound check keeps the last row from reading past the end.
                if (position+1 < getCount()) {
                    ActivityItem data2 = getItem(position + 1);
                    if (null != data2) {
                        if (data2.getStatus() != 3) {
                            holderGoing.acMark.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
        }

        return convertView;

    }

    /**
     * Maps each status 0 to 6 to a badge stroke colour, a matching text colour and a label, always
     * with stroke width 2; statuses 5 and 6 share one colour.
     */
    private void setStatusText(int status, TextView acStatus) {
        // mutate() gives this badge its own drawable state, so setStroke does not change the same
        // resource on other rows.
        GradientDrawable mGrayDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.activity_status_label).mutate();

        switch (status) {
            case 0:
                mGrayDrawable.setStroke(2, Color.parseColor("#b7b7b7"));
                acStatus.setBackgroundDrawable(mGrayDrawable);
                acStatus.setTextColor(Color.parseColor("#b7b7b7"));
                acStatus.setText("已结束");
                break;
            case 1:
                mGrayDrawable.setStroke(2, Color.parseColor("#5e97d1"));
                acStatus.setBackgroundDrawable(mGrayDrawable);
                acStatus.setTextColor(Color.parseColor("#5e97d1"));
                acStatus.setText("审核中");
                break;
            case 2:
                mGrayDrawable.setStroke(2, Color.parseColor("#f59807"));
                acStatus.setBackgroundDrawable(mGrayDrawable);
                acStatus.setTextColor(Color.parseColor("#f59807"));
                acStatus.setText("已报名");
                break;
            case 3:
                mGrayDrawable.setStroke(2, Color.parseColor("#726cbf"));
                acStatus.setBackgroundDrawable(mGrayDrawable);
                acStatus.setTextColor(Color.parseColor("#726cbf"));
                acStatus.setText("进行中");
                break;
            case 4:
                mGrayDrawable.setStroke(2, Color.parseColor("#36b795"));
                acStatus.setBackgroundDrawable(mGrayDrawable);
                acStatus.setTextColor(Color.parseColor("#36b795"));
                acStatus.setText("待付款");
                break;
            case 5:
                mGrayDrawable.setStroke(2, Color.parseColor("#e85f5f"));
                acStatus.setBackgroundDrawable(mGrayDrawable);
                acStatus.setTextColor(Color.parseColor("#e85f5f"));
                acStatus.setText("审核失败");
                break;
            case 6:
                mGrayDrawable.setStroke(2, Color.parseColor("#e85f5f"));
                acStatus.setBackgroundDrawable(mGrayDrawable);
                acStatus.setTextColor(Color.parseColor("#e85f5f"));
                acStatus.setText("报名失效");
                break;
            // Any other status leaves the badge's background and text as they were, which on a
            // recycled row is the previous item's look.
            default:
                break;
        }

    }

    /**
     * Inflates the finished-row layout through CommonAdapter.makeView with an explicit layout id.
     */
    private View layoutEnd() {
        return makeView(R.layout.item_activity_finish);
    }

    /**
     * Inflates the ongoing-row layout the same way.
     */
    private View layoutGoing() {
        return makeView(R.layout.item_activity_going);
    }

    /**
     * Holder for status-0 rows, filled once per inflated view.
     */
    private class ViewHolderEnd {
        TextView acTitle;//ac_item_title
        ImageView acImg;//ac_item_image
        TextView acPeople;//ac_item_people
        TextView acTime;//ac_item_time
        TextView acLoc;//ac_item_location
    }

    /**
     * Holder for every non-zero status, with the extra fee, mark and status widgets.
     */
    private class ViewHolderGoing {
        TextView acTitle;//ac_item_title
        ImageView acBigImg;//ac_item_big_img
        TextView acPeople;//ac_item_people
        TextView acFee;//ac_item_fee
        TextView acTime;//ac_item_time
        TextView acLoc;//ac_item_location
        TextView acMark;//ac_going_mark
        TextView acStatus;//ac_item_status
    }

}
