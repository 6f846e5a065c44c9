/*
 * Runs a ListView home feed from one HomeData model. Data rows from its variables list come first,
 * then activity rows. Each row's numeric type picks one of fifteen layouts, each with its own
 * holder class. getView works in two passes: it first inflates or reuses a view and holder for the
 * type, then binds the data and attaches handlers for the lock button, like, chat and photo
 * browsing. Unlocking and liking call the API, change the shared HomeData and its lists in place,
 * and save it under the current user's id. They then refresh the list, a counter callback or the
 * event bus subscribers.
 */
package com.renvelor.aiyo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.ChatBean;
import com.renvelor.aiyo.bean.HomeData;
import com.renvelor.aiyo.bean.HomeDataAct;
import com.renvelor.aiyo.bean.HomeDataItem;
import com.renvelor.aiyo.bean.HomeDataUser;
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.bean.UserItem;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseFragment;
import com.renvelor.aiyo.ui.activity.ChatActivity;
import com.renvelor.aiyo.ui.activity.PayAccountActivity;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UIHelper;
import com.renvelor.aiyo.widget.CircleImageView;
import com.renvelor.aiyo.widget.CustomDialog;
import com.renvelor.aiyo.widget.ProgressWheel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeDataAdapter extends BaseAdapter {


    /**
     * Shared model behind every row. The unlock and like callbacks change its counters and lists
     * in place, and saveHomeData writes the whole object out again after each change.
     */
    private HomeData homeData;

    /**
     * Data rows, read from homeData at construction. They fill adapter positions 0 to size-1, and
     * the unlock and like callbacks replace entries at those same indices.
     */
    private List<HomeDataItem> dataItems;

    /**
     * Activity rows, placed after all data rows. Adapter position p maps to index p -
     * dataItems.size(). For example, with 5 data items, position 7 is activity 2.
     */
    private List<HomeDataAct> dataActs;

    private Context context;

    /**
     * Row height, equal to two thirds of the screen width and computed once in the constructor.
     * For a 1080 px wide screen it is 1080 * 2 / 3 = 720. Every layout size and margin in getView
     * is derived from it.
     */
    private int height;

    /**
     * Optional listener, set through setTextCallback. openKey calls it with the new key and gem
     * counts after a successful unlock; while it is null, nothing is reported.
     */
    private TextCountCallback countCallback;

    /**
     * One LayoutParams instance, MATCH_PARENT wide and height tall, built in the constructor.
     * getView hands this same object to the child and background views of many rows, so changing
     * it would resize all of them.
     */
    private RelativeLayout.LayoutParams params;

    private BaseFragment baseFragment;

    /**
     * Created on the thread that builds the adapter and bound to that thread's looper. openKey
     * uses it to delay the spinner stop and list refresh until after the unlock reply.
     */
    Handler handler = new Handler();

    /**
     * Animation length in milliseconds. getView sets it to 1000 just before playing the slide-in
     * on a newly unlocked row.
     */
    private int duration = 0;

    /**
     * Scratch reference reused during each bind to move the lock circle of types zero, one, four
     * and five. It holds nothing between calls that any other code reads.
     */
    private RelativeLayout.LayoutParams circleLayoutParams;

    /**
     * Position of the row just unlocked by openKey, or -1 for none. The next bind of that position
     * as type two or three plays the slide-in once, then resets the field to -1 so scrolling does
     * not replay it.
     */
    private int showItemPosition = -1;

    /**
     * Internal view type ids 0 to 14 that getItemViewType returns. There are TYPE_COUNT of them,
     * and each one matches one layout and one ViewHolder class.
     */
    private final int TYPE_ZERO = 0;
    private final int TYPE_ONE = 1;
    private final int TYPE_TWO = 2;
    private final int TYPE_THREE = 3;
    private final int TYPE_FOUR = 4;
    private final int TYPE_FIVE = 5;
    private final int TYPE_SIX = 6;
    private final int TYPE_SEVEN = 7;
    private final int TYPE_EIGHT = 8;
    private final int TYPE_NINE = 9;
    private final int TYPE_TEN = 10;
    private final int TYPE_ELEVEN = 11;
    private final int TYPE_TWELVE = 12;
    private final int TYPE_THIRTEEN = 13;
    private final int TYPE_FOURTEEN = 14;
    private final int TYPE_COUNT = 15;

    /**
     * The context must be an Activity, because the screen width is read through a cast. The item
     * and activity lists are taken from homeData once here and kept as fields.
     */
    public HomeDataAdapter(Context context, HomeData homeData, BaseFragment baseFragment) {
        this.dataItems = homeData.getVariables();
        this.dataActs = homeData.getDataActs();
        this.context = context;
        height = AppUtils.getWidth((Activity) context) * 2 / 3;
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.height);
        this.homeData = homeData;
        this.baseFragment = baseFragment;
    }

    @Override
    public int getCount() {

        // The total is data rows plus activity rows. For example, 5 items and 3 activities give 8.
        // Activities are counted only when the data list exists; with no data list the count is 0.
        int size = 0;

        if (dataItems != null) {
            size += dataItems.size();
            if (dataActs != null) {
                size += dataActs.size();
            }
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;

        // Positions below the data list size come from dataItems and the rest come from dataActs.
        // For example, with 4 items, position 4 returns dataActs.get(0).
        int dataItemsSize = dataItems.size();
        if (position < dataItemsSize) {
            object = dataItems.get(position);
        } else {
            int actPosition = position - dataItemsSize;
            object = dataActs.get(actPosition);
        }

        return object;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable across refreshes that reorder rows.
        return position;
    }


    /**
     * Skips the refresh while the data list is null or empty, even if activities changed.
     */
    public void refresh() {
        if (dataItems != null && dataItems.size() != 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Inflates with no parent, so the root's XML layout_ sizes are not applied. This is why
     * getView sets layout params on the child views itself.
     */
    public View makeView(int resId) {
        return LayoutInflater.from(context).inflate(resId, null);
    }

    public void setTextCallback(TextCountCallback callback) {
        this.countCallback = callback;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns for a real row (0 to 14) so ListView can
        // keep a separate recycle pool for each layout.
        return TYPE_COUNT;
    }


    @Override
    public int getItemViewType(int position) {

        // The raw type comes from the item or activity bean and is remapped below. Data codes 0 to
        // 6 keep their values, and activity codes 120 to 127 become 7 to 14. For example, 122
        // becomes TYPE_NINE. A code not listed keeps its raw value, and an object of neither class
        // gives -1.
        Object obj = getItem(position);
        int type = -1;
        if (obj instanceof HomeDataItem) {//数据栏
            HomeDataItem homeDataItem = (HomeDataItem) obj;
            type = homeDataItem.getType();
        } else if (obj instanceof HomeDataAct) {//活动
            HomeDataAct homeDataAct = (HomeDataAct) obj;
            type = homeDataAct.getType();
        }

        switch (type) {
            case 0: {
                type = TYPE_ZERO;
                break;
            }
            case 1: { //无头像带背景文字
                type = TYPE_ONE;
                break;
            }
            case 2: { //个人资料 喜欢 聊天
                type = TYPE_TWO;
                break;
            }
            case 3: {//个人资料 附带滑动查看照片
                type = TYPE_THREE;
                break;
            }
            case 4: {//头像 文字 带背景
                type = TYPE_FOUR;
                break;
            }
            case 5: {//头像 文字 带背景 另外一种
                type = TYPE_FIVE;
                break;
            }
            case 6: {//广告栏
                type = TYPE_SIX;
                break;
            }
            case 120: {//活动栏无图片,有文字
                type = TYPE_SEVEN;
                break;
            }
            case 121: {//活动栏有图片,无文字
                type = TYPE_EIGHT;
                break;
            }
            case 122: {//活动栏两张图片
                type = TYPE_NINE;
                break;
            }
            case 123: {//活动栏三张图片
                type = TYPE_TEN;
                break;
            }
            case 124: {
                type = TYPE_ELEVEN;
                break;
            }
            case 125: {
                type = TYPE_TWELVE;
                break;
            }
            case 126: {
                type = TYPE_THIRTEEN;
                break;
            }
            case 127: {
                type = TYPE_FOURTEEN;
                break;
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The first switch below only gets a holder, either from a recycled view or from a fresh
        // inflate. The second switch binds data. The holder variables outside the chosen type stay
        // null.
        View view = convertView;

        HomeDataItem homeDataItem = null;
        HomeDataAct homeDataAct = null;

        ViewHolderZero viewHolderZero = null;
        ViewHolderOne viewHolderOne = null;
        ViewHolderTwo viewHolderTwo = null;
        ViewHolderThree viewHolderThree = null;
        ViewHolderFour viewHolderFour = null;
        ViewHolderFive viewHolderFive = null;
        ViewHolderSix viewHolderSix = null;

        ViewHolderSeven viewHolderSeven = null;
        ViewHolderEight viewHolderEight = null;
        ViewHolderNine viewHolderNine = null;
        ViewHolderTen viewHolderTen = null;
        ViewHolderEleven viewHolderEleven = null;
        ViewHolderTwelve viewHolderTwelve = null;
        ViewHolderThirteen viewHolderThirteen = null;
        ViewHolderFourteen viewHolderFourteen = null;


        // Exactly one of homeDataItem and homeDataAct is set, according to the object's class.
        // Each bind case checks the one it needs before using its holder.
        Object obj = getItem(position);

        if (obj instanceof HomeDataItem) {
            homeDataItem = (HomeDataItem) obj;
        } else if (obj instanceof HomeDataAct) {
            homeDataAct = (HomeDataAct) obj;
        }

        int type = getItemViewType(position);

        switch (type) {
            case TYPE_ZERO: {
                // The instanceof check on the tag reuses convertView only if it was built for this
                // layout. Otherwise a new view is inflated and its holder is stored in the tag.
                if (view != null && view.getTag() instanceof ViewHolderZero) {
                    viewHolderZero = (ViewHolderZero) view.getTag();
                } else {
                    viewHolderZero = new ViewHolderZero();
                    view = makeView(R.layout.home_item_type_zero);

                    viewHolderZero.wheel = (ProgressWheel) view.findViewById(R.id.pw);
                    viewHolderZero.parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout_bg);
                    viewHolderZero.childLayout = (RelativeLayout) view.findViewById(R.id.child_layout);
                    viewHolderZero.circleWheelLayout = (RelativeLayout) view.findViewById(R.id.circle_wheel_layout);

                    viewHolderZero.lockImb = (ImageButton) view.findViewById(R.id.lock_image_btn);
                    viewHolderZero.textContent = (TextView) view.findViewById(R.id.home_text_content);

                    view.setTag(viewHolderZero);
                }
                break;
            }
            case TYPE_ONE: {
                if (view != null && view.getTag() instanceof ViewHolderOne) {
                    viewHolderOne = (ViewHolderOne) view.getTag();
                } else {
                    viewHolderOne = new ViewHolderOne();
                    view = makeView(R.layout.home_item_type_one);

                    viewHolderOne.wheel = (ProgressWheel) view.findViewById(R.id.pw);
                    viewHolderOne.childLayout = (RelativeLayout) view.findViewById(R.id.child_layout);
                    viewHolderOne.circleWheelLayout = (RelativeLayout) view.findViewById(R.id.circle_wheel_layout);

                    viewHolderOne.textContent = (TextView) view.findViewById(R.id.home_text_content);
                    viewHolderOne.imgBg = (ImageView) view.findViewById(R.id.home_item_bg_img);
                    viewHolderOne.lockImb = (ImageButton) view.findViewById(R.id.lock_image_btn);
                    view.setTag(viewHolderOne);
                }
                break;
            }

            case TYPE_TWO: {

                // Types two and three are profile rows. They look up the like and chat icons, and
                // type three also looks up the horizontal container for the photo strip.
                if (view != null && view.getTag() instanceof ViewHolderTwo) {
                    viewHolderTwo = (ViewHolderTwo) view.getTag();
                } else {
                    viewHolderTwo = new ViewHolderTwo();
                    view = makeView(R.layout.home_item_type_two);

                    viewHolderTwo.childLayout = (RelativeLayout) view.findViewById(R.id.child_layout);
                    viewHolderTwo.userHeader = (CircleImageView) view.findViewById(R.id.user_header);
                    viewHolderTwo.userName = (TextView) view.findViewById(R.id.user_name);
                    viewHolderTwo.userAge = (TextView) view.findViewById(R.id.user_age);
                    viewHolderTwo.userStarsign = (TextView) view.findViewById(R.id.user_starsign);
                    viewHolderTwo.userLoc = (TextView) view.findViewById(R.id.user_location);
                    viewHolderTwo.userSolo = (TextView) view.findViewById(R.id.user_soliloquy);//独白
                    viewHolderTwo.likeImage = (ImageView) view.findViewById(R.id.home_item_like_image);
                    viewHolderTwo.chatImage = (ImageView) view.findViewById(R.id.home_item_chat_image);

                    view.setTag(viewHolderTwo);
                }
                break;
            }
            case TYPE_THREE: {
                if (view != null && view.getTag() instanceof ViewHolderThree) {
                    viewHolderThree = (ViewHolderThree) view.getTag();
                } else {
                    viewHolderThree = new ViewHolderThree();
                    view = makeView(R.layout.home_item_type_three);

                    viewHolderThree.childLayout = (RelativeLayout) view.findViewById(R.id.child_layout);
                    viewHolderThree.userHeader = (CircleImageView) view.findViewById(R.id.user_header);
                    viewHolderThree.userName = (TextView) view.findViewById(R.id.user_name);
                    viewHolderThree.userAge = (TextView) view.findViewById(R.id.user_age);
                    viewHolderThree.userStarsign = (TextView) view.findViewById(R.id.user_starsign);
                    viewHolderThree.userLoc = (TextView) view.findViewById(R.id.user_location);
                    viewHolderThree.userSolo = (TextView) view.findViewById(R.id.user_soliloquy);
                    viewHolderThree.likeImage = (ImageView) view.findViewById(R.id.home_item_like_image);
                    viewHolderThree.chatImage = (ImageView) view.findViewById(R.id.home_item_chat_image);
                    viewHolderThree.containerLay = (LinearLayout) view.findViewById(R.id.containerLayout);

                    view.setTag(viewHolderThree);
                }
                break;
            }
            case TYPE_FOUR: {
                if (view != null && view.getTag() instanceof ViewHolderFour) {
                    viewHolderFour = (ViewHolderFour) view.getTag();
                } else {
                    viewHolderFour = new ViewHolderFour();
                    view = makeView(R.layout.home_item_type_four);

                    viewHolderFour.wheel = (ProgressWheel) view.findViewById(R.id.pw);
                    viewHolderFour.childLayout = (RelativeLayout) view.findViewById(R.id.child_layout);
                    viewHolderFour.lockImb = (ImageButton) view.findViewById(R.id.lock_image_btn);
                    viewHolderFour.circleWheelLayout = (RelativeLayout) view.findViewById(R.id.circle_wheel_layout);

                    viewHolderFour.textContent = (TextView) view.findViewById(R.id.home_text_content);
                    viewHolderFour.header = (CircleImageView) view.findViewById(R.id.header_image);
                    viewHolderFour.imgBg = (ImageView) view.findViewById(R.id.home_item_bg_img);
                    viewHolderFour.parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout_bg);
                    view.setTag(viewHolderFour);
                }
                break;
            }
            case TYPE_FIVE: {//头像 文字 带背景 另外一种
                if (view != null && view.getTag() instanceof ViewHolderFive) {
                    viewHolderFive = (ViewHolderFive) view.getTag();
                } else {
                    viewHolderFive = new ViewHolderFive();
                    view = makeView(R.layout.home_item_type_five);

                    viewHolderFive.wheel = (ProgressWheel) view.findViewById(R.id.pw);
                    viewHolderFive.childLayout = (RelativeLayout) view.findViewById(R.id.child_layout);
                    viewHolderFive.circleWheelLayout = (RelativeLayout) view.findViewById(R.id.circle_wheel_layout);

                    viewHolderFive.lockImb = (ImageButton) view.findViewById(R.id.lock_image_btn);
                    viewHolderFive.textContent = (TextView) view.findViewById(R.id.home_text_content);
                    viewHolderFive.imgBg = (ImageView) view.findViewById(R.id.home_item_bg_img);
                    viewHolderFive.headerImg = (CircleImageView) view.findViewById(R.id.header_image);
                    view.setTag(viewHolderFive);
                }
                break;
            }
            case TYPE_SIX: {
                if (view != null && view.getTag() instanceof ViewHolderSix) {
                    viewHolderSix = (ViewHolderSix) view.getTag();
                } else {
                    viewHolderSix = new ViewHolderSix();
                    view = makeView(R.layout.home_item_type_six);

                    viewHolderSix.adBgImg = (ImageView) view.findViewById(R.id.home_item_bg_img);
                    viewHolderSix.childLayout = (RelativeLayout) view.findViewById(R.id.child_layout);
                    viewHolderSix.textContent = (TextView) view.findViewById(R.id.home_text_content);
                    viewHolderSix.textButton = (TextView) view.findViewById(R.id.home_text_button);
                    view.setTag(viewHolderSix);
                }
                break;
            }
            case TYPE_SEVEN: {
                // Activity holders (seven to fourteen) all look up the divider view whose
                // visibility follows the activity's visible flag. Only seven to ten have an avatar
                // and a like button.
                if (view != null && view.getTag() instanceof ViewHolderSeven) {
                    viewHolderSeven = (ViewHolderSeven) view.getTag();
                } else {
                    viewHolderSeven = new ViewHolderSeven();
                    view = makeView(R.layout.home_item_type_seven);

                    viewHolderSeven.divideLayout = view.findViewById(R.id.home_divide_layout);

                    viewHolderSeven.userActAvatar = (CircleImageView) view.findViewById(R.id.user_act_avatar);
                    viewHolderSeven.userActChat = (ImageView) view.findViewById(R.id.user_act_chat);
                    viewHolderSeven.userActLike = (ImageView) view.findViewById(R.id.user_act_like);
                    viewHolderSeven.userActNick = (TextView) view.findViewById(R.id.user_act_nick);
                    viewHolderSeven.userActReason = (TextView) view.findViewById(R.id.user_act_reason);
                    viewHolderSeven.userActTitle = (TextView) view.findViewById(R.id.user_act_title);
                    viewHolderSeven.userActTxt = (TextView) view.findViewById(R.id.user_act_txt);
                    viewHolderSeven.actTxtLayout = (LinearLayout) view.findViewById(R.id.act_txt_layout);

                    view.setTag(viewHolderSeven);
                }
                break;
            }
            case TYPE_EIGHT: {
                if (view != null && view.getTag() instanceof ViewHolderEight) {
                    viewHolderEight = (ViewHolderEight) view.getTag();
                } else {
                    viewHolderEight = new ViewHolderEight();
                    view = makeView(R.layout.home_item_type_eight);

                    viewHolderEight.divideLayout = view.findViewById(R.id.home_divide_layout);

                    viewHolderEight.userActAvatar = (CircleImageView) view.findViewById(R.id.user_act_avatar);
                    viewHolderEight.userActImage = (KenBurnsView) view.findViewById(R.id.user_act_image);
                    viewHolderEight.userActChat = (ImageView) view.findViewById(R.id.user_act_chat);
                    viewHolderEight.userActLike = (ImageView) view.findViewById(R.id.user_act_like);
                    viewHolderEight.userActNick = (TextView) view.findViewById(R.id.user_act_nick);
                    viewHolderEight.userActReason = (TextView) view.findViewById(R.id.user_act_reason);
                    viewHolderEight.userActTitle = (TextView) view.findViewById(R.id.user_act_title);

                    view.setTag(viewHolderEight);
                }
                break;
            }
            case TYPE_NINE: {
                if (view != null && view.getTag() instanceof ViewHolderNine) {
                    viewHolderNine = (ViewHolderNine) view.getTag();
                } else {
                    viewHolderNine = new ViewHolderNine();
                    view = makeView(R.layout.home_item_type_nine);

                    viewHolderNine.divideLayout = view.findViewById(R.id.home_divide_layout);

                    viewHolderNine.userActAvatar = (CircleImageView) view.findViewById(R.id.user_act_avatar);
                    viewHolderNine.userActChat = (ImageView) view.findViewById(R.id.user_act_chat);
                    viewHolderNine.userActLike = (ImageView) view.findViewById(R.id.user_act_like);
                    viewHolderNine.userActNick = (TextView) view.findViewById(R.id.user_act_nick);
                    viewHolderNine.userActReason = (TextView) view.findViewById(R.id.user_act_reason);
                    viewHolderNine.userActTitle = (TextView) view.findViewById(R.id.user_act_title);

                    viewHolderNine.userActImageOne = (ImageView) view.findViewById(R.id.user_act_image_one);
                    viewHolderNine.userActImageTwo = (ImageView) view.findViewById(R.id.user_act_image_two);

                    view.setTag(viewHolderNine);
                }
                break;

            }

            case TYPE_TEN: {
                if (view != null && view.getTag() instanceof ViewHolderTen) {
                    viewHolderTen = (ViewHolderTen) view.getTag();
                } else {
                    viewHolderTen = new ViewHolderTen();
                    view = makeView(R.layout.home_item_type_ten);

                    viewHolderTen.divideLayout = view.findViewById(R.id.home_divide_layout);

                    viewHolderTen.userActAvatar = (CircleImageView) view.findViewById(R.id.user_act_avatar);
                    viewHolderTen.userActChat = (ImageView) view.findViewById(R.id.user_act_chat);
                    viewHolderTen.userActLike = (ImageView) view.findViewById(R.id.user_act_like);
                    viewHolderTen.userActNick = (TextView) view.findViewById(R.id.user_act_nick);
                    viewHolderTen.userActReason = (TextView) view.findViewById(R.id.user_act_reason);
                    viewHolderTen.userActTitle = (TextView) view.findViewById(R.id.user_act_title);

                    viewHolderTen.userActImageOne = (ImageView) view.findViewById(R.id.user_act_image_one);
                    viewHolderTen.userActImageTwo = (ImageView) view.findViewById(R.id.user_act_image_two);
                    viewHolderTen.userActImageThree = (ImageView) view.findViewById(R.id.user_act_image_three);
                    view.setTag(viewHolderTen);
                }
                break;
            }
            case TYPE_ELEVEN: {
                if (view != null && view.getTag() instanceof ViewHolderEleven) {
                    viewHolderEleven = (ViewHolderEleven) view.getTag();
                } else {
                    viewHolderEleven = new ViewHolderEleven();
                    view = makeView(R.layout.home_item_type_eleven);

                    viewHolderEleven.divideLayout = view.findViewById(R.id.home_divide_layout);

                    viewHolderEleven.userActNick = (TextView) view.findViewById(R.id.user_act_nick);
                    viewHolderEleven.userActTitle = (TextView) view.findViewById(R.id.user_act_title);
                    viewHolderEleven.userActTxt = (TextView) view.findViewById(R.id.user_act_txt);
                    viewHolderEleven.userActReason = (TextView) view.findViewById(R.id.user_act_reason);
                    viewHolderEleven.userActChat = (ImageView) view.findViewById(R.id.user_act_chat);


                    view.setTag(viewHolderEleven);
                }
                break;
            }
            case TYPE_TWELVE: {
                if (view != null && view.getTag() instanceof ViewHolderTwelve) {
                    viewHolderTwelve = (ViewHolderTwelve) view.getTag();
                } else {
                    viewHolderTwelve = new ViewHolderTwelve();
                    view = makeView(R.layout.home_item_type_twelve);

                    viewHolderTwelve.divideLayout = view.findViewById(R.id.home_divide_layout);

                    viewHolderTwelve.userActNick = (TextView) view.findViewById(R.id.user_act_nick);
                    viewHolderTwelve.userActTitle = (TextView) view.findViewById(R.id.user_act_title);
                    viewHolderTwelve.userActTxt = (TextView) view.findViewById(R.id.user_act_txt);
                    viewHolderTwelve.userActChat = (ImageView) view.findViewById(R.id.user_act_chat);
                    viewHolderTwelve.userActReason = (TextView) view.findViewById(R.id.user_act_reason);
                    viewHolderTwelve.userActImage = (KenBurnsView) view.findViewById(R.id.user_act_image);

                    view.setTag(viewHolderTwelve);
                }
                break;
            }
            case TYPE_THIRTEEN: {
                if (view != null && view.getTag() instanceof ViewHolderThirteen) {
                    viewHolderThirteen = (ViewHolderThirteen) view.getTag();
                } else {
                    viewHolderThirteen = new ViewHolderThirteen();
                    view = makeView(R.layout.home_item_type_thirteen);

                    viewHolderThirteen.divideLayout = view.findViewById(R.id.home_divide_layout);

                    viewHolderThirteen.userActNick = (TextView) view.findViewById(R.id.user_act_nick);
                    viewHolderThirteen.userActTitle = (TextView) view.findViewById(R.id.user_act_title);
                    viewHolderThirteen.userActTxt = (TextView) view.findViewById(R.id.user_act_txt);
                    viewHolderThirteen.userActReason = (TextView) view.findViewById(R.id.user_act_reason);
                    viewHolderThirteen.userActChat = (ImageView) view.findViewById(R.id.user_act_chat);

                    viewHolderThirteen.userActImageOne = (ImageView) view.findViewById(R.id.user_act_image_one);
                    viewHolderThirteen.userActImageTwo = (ImageView) view.findViewById(R.id.user_act_image_two);

                    view.setTag(viewHolderThirteen);
                }
                break;
            }
            case TYPE_FOURTEEN: {
                if (view != null && view.getTag() instanceof ViewHolderFourteen) {
                    viewHolderFourteen = (ViewHolderFourteen) view.getTag();
                } else {
                    viewHolderFourteen = new ViewHolderFourteen();
                    view = makeView(R.layout.home_item_type_fourteen);

                    viewHolderFourteen.divideLayout = view.findViewById(R.id.home_divide_layout);

                    viewHolderFourteen.userActNick = (TextView) view.findViewById(R.id.user_act_nick);
                    viewHolderFourteen.userActTitle = (TextView) view.findViewById(R.id.user_act_title);
                    viewHolderFourteen.userActReason = (TextView) view.findViewById(R.id.user_act_reason);
                    viewHolderFourteen.userActTxt = (TextView) view.findViewById(R.id.user_act_txt);
                    viewHolderFourteen.userActChat = (ImageView) view.findViewById(R.id.user_act_chat);

                    viewHolderFourteen.userActImageOne = (ImageView) view.findViewById(R.id.user_act_image_one);
                    viewHolderFourteen.userActImageTwo = (ImageView) view.findViewById(R.id.user_act_image_two);
                    viewHolderFourteen.userActImageThree = (ImageView) view.findViewById(R.id.user_act_image_three);

                    view.setTag(viewHolderFourteen);
                }
                break;
            }
        }


        switch (type) {
            case TYPE_ZERO: {
                if (homeDataItem != null) {
                    // Lifts the lock circle by a fourteenth of the row height, using integer
                    // division. For a 720 px row that is 51 px.
                    circleLayoutParams = (RelativeLayout.LayoutParams) viewHolderZero.circleWheelLayout.getLayoutParams();
                    circleLayoutParams.bottomMargin = height / 14;
                    viewHolderZero.circleWheelLayout.setLayoutParams(circleLayoutParams);

                    // keys and gem are read from homeData now, at bind time, and kept in the click
                    // handler. After an unlock, openKey refreshes the list so the handlers are
                    // rebuilt with the new counts.
                    commonImbClick(viewHolderZero.lockImb, homeDataItem.getRule_name(), homeData.getKeys(), homeData.getGem(), position, viewHolderZero.wheel);

                    viewHolderZero.childLayout.setLayoutParams(params);
                    // When no background colour is given, the parent gets a fixed green fallback.
                    // setItemBackGround then receives the empty value and leaves the wheel and
                    // lock icon as they are.
                    viewHolderZero.parentLayout.setBackgroundColor(Color.parseColor(StringUtils.isEmpty(homeDataItem.getBgColor()) ? "#49ad8f" : homeDataItem.getBgColor()));
                    viewHolderZero.textContent.setText(homeDataItem.getText());
                    setItemBackGround(context, homeDataItem.getBgColor(), viewHolderZero.lockImb, viewHolderZero.wheel);
                }
                break;
            }

            case TYPE_ONE: {
                if (homeDataItem != null) {

                    circleLayoutParams = (RelativeLayout.LayoutParams) viewHolderOne.circleWheelLayout.getLayoutParams();
                    circleLayoutParams.bottomMargin = height / 14;
                    viewHolderOne.circleWheelLayout.setLayoutParams(circleLayoutParams);

                    // The child and background image views get the shared params, so the row is
                    // height tall. The picture path is appended to the server base URL without the
                    // thumbnail conversion used for avatars.
                    viewHolderOne.childLayout.setLayoutParams(params);
                    viewHolderOne.imgBg.setLayoutParams(params);
                    viewHolderOne.textContent.setText(homeDataItem.getText());

                    ImageUtils.loadNetWorkImageView(context, viewHolderOne.imgBg, "http://app-server.example/" + homeDataItem.getPic(), false);
                    commonImbClick(viewHolderOne.lockImb, homeDataItem.getRule_name(), homeData.getKeys(), homeData.getGem(), position, viewHolderOne.wheel);
                }

                break;
            }

            case TYPE_TWO: {
                if (homeDataItem != null) {
                    viewHolderTwo.childLayout.setLayoutParams(params);

                    HomeDataUser homeDataUser = homeDataItem.getDataUser();

                    // Profile rows pass the item and null for the activity, so the like and chat
                    // handlers read user data from the item's HomeDataUser.
                    initLikeButton(viewHolderTwo.likeImage, homeDataItem, null, position);
                    initChatButton(viewHolderTwo.chatImage, homeDataItem, null);

                    viewHolderTwo.userName.setText(homeDataUser.getNick());
                    // Age is shown with a years suffix, and location is province and city joined
                    // with no separator.
                    viewHolderTwo.userAge.setText(homeDataUser.getAge() + "岁");
                    viewHolderTwo.userStarsign.setText(homeDataUser.getStarsign());
                    viewHolderTwo.userLoc.setText(homeDataUser.getProvince() + homeDataUser.getCity());
                    viewHolderTwo.userSolo.setText(homeDataUser.getText());

                    ImageUtils.loadNetWorkImageView(context, viewHolderTwo.userHeader, "http://app-server.example/" + StringUtils.getThumbPic(homeDataUser.getAvatar()), false);

                    // Plays only for the row openKey just unlocked. Clearing showItemPosition here
                    // makes the animation run once rather than on every later bind.
                    if (showItemPosition >= 0 && showItemPosition == position) {
                        duration = 1000;
                        Animation mAnim1 = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
                        mAnim1.setDuration(duration);
                        view.setAnimation(mAnim1);
                        showItemPosition = -1;
                    }
                }
                break;
            }

            case TYPE_THREE: {
                if (homeDataItem != null) {

                    // Type three is 35 px taller than the shared height (for example 720 + 35 =
                    // 755), so it gets its own LayoutParams instead of the shared params.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, height + 35);
                    viewHolderThree.childLayout.setLayoutParams(layoutParams);

                    HomeDataUser homeDataUser = homeDataItem.getDataUser();

                    initLikeButton(viewHolderThree.likeImage, homeDataItem, null, position);
                    initChatButton(viewHolderThree.chatImage, homeDataItem, null);

                    viewHolderThree.userName.setText(homeDataUser.getNick());
                    viewHolderThree.userAge.setText(homeDataUser.getAge() + "岁");
                    viewHolderThree.userStarsign.setText(homeDataUser.getStarsign());
                    viewHolderThree.userLoc.setText(homeDataUser.getProvince() + homeDataUser.getCity());
                    viewHolderThree.userSolo.setText(homeDataUser.getText());

                    ImageUtils.loadNetWorkImageView(context, viewHolderThree.userHeader, "http://app-server.example/" + StringUtils.getThumbPic(homeDataUser.getAvatar()), false);
                    // The photo strip is cleared on every bind and rebuilt when the user has
                    // pictures. With none, it stays empty.
                    viewHolderThree.containerLay.removeAllViews();
                    if (homeDataUser.getPics() != null && homeDataUser.getPics().size() != 0) {
                        // One path list is shared by all photos of this row. Each getPhotoView
                        // call appends its path, so when a photo is tapped the list holds every
                        // photo and the pager opens at that photo's index.
                        ArrayList<String> picList = new ArrayList<String>();
                        for (int i = 0; i < homeDataUser.getPics().size(); i++) {
                            viewHolderThree.containerLay.addView(getPhotoView(homeDataUser.getPics().get(i), i, picList));
                        }
                    }

                    if (showItemPosition >= 0 && showItemPosition == position) {
                        duration = 1000;
                        Animation mAnim1 = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
                        mAnim1.setDuration(duration);
                        view.setAnimation(mAnim1);
                        showItemPosition = -1;
                    }

                }
                break;
            }

            case TYPE_FOUR: {
                if (homeDataItem != null) {

                    circleLayoutParams = (RelativeLayout.LayoutParams) viewHolderFour.circleWheelLayout.getLayoutParams();
                    circleLayoutParams.bottomMargin = height / 14;
                    viewHolderFour.circleWheelLayout.setLayoutParams(circleLayoutParams);

                    commonImbClick(viewHolderFour.lockImb, homeDataItem.getRule_name(), homeData.getKeys(), homeData.getGem(), position, viewHolderFour.wheel);

                    setItemBackGround(context, homeDataItem.getBgColor(), viewHolderFour.lockImb, viewHolderFour.wheel);

                    viewHolderFour.childLayout.setLayoutParams(params);

                    // Resets the reused header to the default image before starting the avatar
                    // load for this item.
                    viewHolderFour.header.setImageResource(R.drawable.default_image);
                    ImageUtils.loadNetWorkImageView(context, viewHolderFour.header, "http://app-server.example/" + StringUtils.getThumbPic(homeDataItem.getAvatar()), false);
                    viewHolderFour.textContent.setText(homeDataItem.getText());
                    // With a background picture, the parent colour is not set. Without one, a
                    // recycled row's picture is cleared and the colour falls back to coral.
                    if (!StringUtils.isEmpty(homeDataItem.getPic())) {
                        viewHolderFour.imgBg.setLayoutParams(params);
                        ImageUtils.loadNetWorkImageView(context, viewHolderFour.imgBg, "http://app-server.example/" + StringUtils.getThumbPic(homeDataItem.getPic()), false);
                    } else {
                        // Clears whatever image a reused row still holds, so the colour set on the
                        // parent shows through. A coral fallback is used when no colour is given.
                        AppContext.aq.id(viewHolderFour.imgBg).clear();
                        viewHolderFour.parentLayout.setBackgroundColor(Color.parseColor(StringUtils.isEmpty(homeDataItem.getBgColor()) ? "#ed887a" : homeDataItem.getBgColor()));
                    }
                }

                break;
            }

            case TYPE_FIVE: {
                if (homeDataItem != null) {

                    circleLayoutParams = (RelativeLayout.LayoutParams) viewHolderFive.circleWheelLayout.getLayoutParams();
                    circleLayoutParams.bottomMargin = height / 14;
                    viewHolderFive.circleWheelLayout.setLayoutParams(circleLayoutParams);

                    commonImbClick(viewHolderFive.lockImb, homeDataItem.getRule_name(), homeData.getKeys(), homeData.getGem(), position, viewHolderFive.wheel);

                    viewHolderFive.childLayout.setLayoutParams(params);
                    viewHolderFive.imgBg.setLayoutParams(params);

                    viewHolderFive.textContent.setText(homeDataItem.getText());

                    // One avatar thumbnail URL feeds both the circular header and the full-row
                    // background image. The only difference is the last flag passed to the loader.
                    String url = "http://app-server.example/" + StringUtils.getThumbPic(homeDataItem.getAvatar());

                    viewHolderFive.headerImg.setImageResource(R.drawable.default_image);
                    ImageUtils.loadNetWorkImageView(context, viewHolderFive.headerImg, url, false);
                    ImageUtils.loadNetWorkImageView(context, viewHolderFive.imgBg, url, true);
                }
                break;
            }

            case TYPE_SIX: {
                if (homeDataItem != null) {
                    viewHolderSix.adBgImg.setLayoutParams(params);
                    viewHolderSix.childLayout.setLayoutParams(params);

                    // Ad rows read content and picture from the item's ad object. When the ad
                    // class is "web", the picture value is already a full URL. Any other class
                    // gets the server base URL prepended.
                    viewHolderSix.textContent.setText(homeDataItem.getHomeAd().getContent());
                    String url = "";
                    if ("web".equals(homeDataItem.getHomeAd().getClazz())) {
                        url = homeDataItem.getHomeAd().getPic();
                    } else {
                        url = "http://app-server.example/" + homeDataItem.getHomeAd().getPic();
                    }

                    ImageUtils.loadNetWorkImageView(context, viewHolderSix.adBgImg, url, false);
                }
                break;
            }

            case TYPE_SEVEN:
                if (homeDataAct != null) {
                    // The activity's visible flag controls the divider above the row, and each
                    // bind sets it again so recycled rows do not keep the old state.
                    if (homeDataAct.isVisiable()) {
                        viewHolderSeven.divideLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderSeven.divideLayout.setVisibility(View.GONE);
                    }

                    initChatButton(viewHolderSeven.userActChat, null, homeDataAct);
                    initLikeButton(viewHolderSeven.userActLike, null, homeDataAct, position);
                    viewHolderSeven.userActNick.setText(homeDataAct.getNick());
                    viewHolderSeven.userActTitle.setText(homeDataAct.getTitle());
                    viewHolderSeven.userActReason.setText(homeDataAct.getReason());
                    viewHolderSeven.userActTxt.setText(homeDataAct.getTxt());

                    // Hides the text block when the activity text is empty, so no blank area is
                    // left under the title.
                    if (StringUtils.isEmpty(homeDataAct.getTxt())) {
                        viewHolderSeven.actTxtLayout.setVisibility(View.GONE);
                    } else {
                        viewHolderSeven.actTxtLayout.setVisibility(View.VISIBLE);
                    }

                    viewHolderSeven.userActAvatar.setImageResource(R.drawable.default_image);
                    ImageUtils.loadNetWorkImageView(context, viewHolderSeven.userActAvatar, "http://app-server.example/" + StringUtils.getThumbPic(homeDataAct.getAvatar()), false);
                }
                break;

            case TYPE_EIGHT:
                if (homeDataAct != null) {
                    if (homeDataAct.isVisiable()) {
                        viewHolderEight.divideLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderEight.divideLayout.setVisibility(View.GONE);
                    }

                    initChatButton(viewHolderEight.userActChat, null, homeDataAct);
                    initLikeButton(viewHolderEight.userActLike, null, homeDataAct, position);
                    viewHolderEight.userActNick.setText(homeDataAct.getNick());
                    viewHolderEight.userActTitle.setText(homeDataAct.getTitle());
                    viewHolderEight.userActReason.setText(homeDataAct.getReason());

                    viewHolderEight.userActAvatar.setImageResource(R.drawable.default_image);
                    ImageUtils.loadNetWorkImageView(context, viewHolderEight.userActAvatar, "http://app-server.example/" + StringUtils.getThumbPic(homeDataAct.getAvatar()), false);

                    // The picture is loaded only when the list has exactly one entry. With any
                    // other count, the image view is not touched during this bind.
                    if (homeDataAct.getPics() != null && homeDataAct.getPics().size() == 1) {
                        ImageUtils.loadNetWorkImageView(context, viewHolderEight.userActImage, "http://app-server.example/" + homeDataAct.getPics().get(0), false);
                    }
                }
                break;

            case TYPE_NINE:
                if (homeDataAct != null) {
                    if (homeDataAct.isVisiable()) {
                        viewHolderNine.divideLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderNine.divideLayout.setVisibility(View.GONE);
                    }

                    initChatButton(viewHolderNine.userActChat, null, homeDataAct);
                    initLikeButton(viewHolderNine.userActLike, null, homeDataAct, position);
                    viewHolderNine.userActNick.setText(homeDataAct.getNick());
                    viewHolderNine.userActTitle.setText(homeDataAct.getTitle());
                    viewHolderNine.userActReason.setText(homeDataAct.getReason());
                    viewHolderNine.userActAvatar.setImageResource(R.drawable.default_image);
                    ImageUtils.loadNetWorkImageView(context, viewHolderNine.userActAvatar, "http://app-server.example/" + StringUtils.getThumbPic(homeDataAct.getAvatar()), false);
                    // Two-picture rows bind only when exactly two paths exist. showActivityPicture
                    // needs the list to be an ArrayList at run time, because of the cast here.
                    if (homeDataAct.getPics() != null && homeDataAct.getPics().size() == 2) {
                        showActivityPicture(context, viewHolderNine.userActImageOne, 0, (ArrayList<String>) homeDataAct.getPics());
                        showActivityPicture(context, viewHolderNine.userActImageTwo, 1, (ArrayList<String>) homeDataAct.getPics());
                    }
                }
                break;

            case TYPE_TEN:
                if (homeDataAct != null) {
                    if (homeDataAct.isVisiable()) {
                        viewHolderTen.divideLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderTen.divideLayout.setVisibility(View.GONE);
                    }

                    initChatButton(viewHolderTen.userActChat, null, homeDataAct);
                    initLikeButton(viewHolderTen.userActLike, null, homeDataAct, position);
                    viewHolderTen.userActNick.setText(homeDataAct.getNick());
                    viewHolderTen.userActTitle.setText(homeDataAct.getTitle());
                    viewHolderTen.userActReason.setText(homeDataAct.getReason());
                    viewHolderTen.userActAvatar.setImageResource(R.drawable.default_image);
                    ImageUtils.loadNetWorkImageView(context, viewHolderTen.userActAvatar, "http://app-server.example/" + StringUtils.getThumbPic(homeDataAct.getAvatar()), false);
                    // Three-picture rows bind the three image views only when exactly three paths
                    // exist, each view showing the path at its own index.
                    if (homeDataAct.getPics() != null && homeDataAct.getPics().size() == 3) {
                        showActivityPicture(context, viewHolderTen.userActImageOne, 0, (ArrayList<String>) homeDataAct.getPics());
                        showActivityPicture(context, viewHolderTen.userActImageTwo, 1, (ArrayList<String>) homeDataAct.getPics());
                        showActivityPicture(context, viewHolderTen.userActImageThree, 2, (ArrayList<String>) homeDataAct.getPics());
                    }
                }
                break;

            // Types eleven to fourteen have no avatar or like button. They bind only chat, the
            // text fields and, in twelve to fourteen, the pictures.
            case TYPE_ELEVEN:
                if (homeDataAct != null) {
                    if (homeDataAct.isVisiable()) {
                        viewHolderEleven.divideLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderEleven.divideLayout.setVisibility(View.GONE);
                    }

                    initChatButton(viewHolderEleven.userActChat, null, homeDataAct);

                    viewHolderEleven.userActNick.setText(homeDataAct.getNick());
                    viewHolderEleven.userActTitle.setText(homeDataAct.getTitle());
                    viewHolderEleven.userActTxt.setText(homeDataAct.getTxt());
                    viewHolderEleven.userActReason.setText(homeDataAct.getReason());
                }
                break;

            case TYPE_TWELVE:
                if (homeDataAct != null) {
                    if (homeDataAct.isVisiable()) {
                        viewHolderTwelve.divideLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderTwelve.divideLayout.setVisibility(View.GONE);
                    }

                    initChatButton(viewHolderTwelve.userActChat, null, homeDataAct);

                    viewHolderTwelve.userActNick.setText(homeDataAct.getNick());
                    viewHolderTwelve.userActTitle.setText(homeDataAct.getTitle());
                    viewHolderTwelve.userActTxt.setText(homeDataAct.getTxt());
                    viewHolderTwelve.userActReason.setText(homeDataAct.getReason());

                    if (homeDataAct.getPics() != null && homeDataAct.getPics().size() == 1) {
                        ImageUtils.loadNetWorkImageView(context, viewHolderTwelve.userActImage, "http://app-server.example/" + homeDataAct.getPics().get(0), false);
                    }
                }
                break;
            case TYPE_THIRTEEN:
                if (homeDataAct != null) {
                    if (homeDataAct.isVisiable()) {
                        viewHolderThirteen.divideLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderThirteen.divideLayout.setVisibility(View.GONE);
                    }

                    initChatButton(viewHolderThirteen.userActChat, null, homeDataAct);

                    viewHolderThirteen.userActNick.setText(homeDataAct.getNick());
                    viewHolderThirteen.userActTitle.setText(homeDataAct.getTitle());
                    viewHolderThirteen.userActTxt.setText(homeDataAct.getTxt());
                    viewHolderThirteen.userActReason.setText(homeDataAct.getReason());

                    if (homeDataAct.getPics() != null && homeDataAct.getPics().size() == 2) {
                        showActivityPicture(context, viewHolderThirteen.userActImageOne, 0, (ArrayList<String>) homeDataAct.getPics());
                        showActivityPicture(context, viewHolderThirteen.userActImageTwo, 1, (ArrayList<String>) homeDataAct.getPics());
                    }
                }
                break;
            case TYPE_FOURTEEN:
                if (homeDataAct != null) {
                    if (homeDataAct.isVisiable()) {
                        viewHolderFourteen.divideLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderFourteen.divideLayout.setVisibility(View.GONE);
                    }

                    initChatButton(viewHolderFourteen.userActChat, null, homeDataAct);

                    viewHolderFourteen.userActNick.setText(homeDataAct.getNick());
                    viewHolderFourteen.userActTitle.setText(homeDataAct.getTitle());
                    viewHolderFourteen.userActTxt.setText(homeDataAct.getTxt());
                    viewHolderFourteen.userActReason.setText(homeDataAct.getReason());

                    if (homeDataAct.getPics() != null && homeDataAct.getPics().size() == 3) {
                        showActivityPicture(context, viewHolderFourteen.userActImageOne, 0, (ArrayList<String>) homeDataAct.getPics());
                        showActivityPicture(context, viewHolderFourteen.userActImageTwo, 1, (ArrayList<String>) homeDataAct.getPics());
                        showActivityPicture(context, viewHolderFourteen.userActImageThree, 2, (ArrayList<String>) homeDataAct.getPics());
                    }
                }
                break;
        }

        return view;
    }


    /**
     * 锁按钮公共操作
     *
     * @param imb
     * @param rule_name
     */
    private void commonImbClick(ImageButton imb, final String rule_name, final int keys, final int gem, final int position, final ProgressWheel pw) {
        // The listener is replaced on every bind, so it always carries this row's rule name,
        // position, spinner and the counts captured at bind time.
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the user's profile is incomplete, the profile prompt is shown instead, and no
                // unlock dialog appears.
                if (baseFragment.checkIfCompleteUserInfo()) {
                    baseFragment.completeUserInfoAlertDialog((Activity) context);
                } else {

                    // Chooses the word used in the confirm message. A sex value that "1".endsWith
                    // accepts, such as "1", gives 妹子. Any other non-empty value gives 汉子, and an
                    // empty value keeps the default "Ta".
                    String hisSex = "Ta";
                    //用户信息
                    UserInfo u = (UserInfo) AppContext.getInstance().readObject("user_info.data");
                    if (!StringUtils.isEmpty(u.getSex())) {
                        if ("1".endsWith(u.getSex())) {
                            hisSex = "妹子";
                        } else {
                            hisSex = "汉子";
                        }
                    }

                    CustomDialog dialog = new CustomDialog(context, new CustomDialog.ButtonRespond() {
                        @Override
                        public void respondPosButton() {
                            // Any non-zero key or gem count leads to the same openKey call, and
                            // the server decides what is spent. With both at zero, the positive
                            // button opens the payment screen instead.
                            if (keys != 0) {
                                openKey(rule_name, position, pw);
                            } else if (gem != 0) {
                                openKey(rule_name, position, pw);
                            } else {
                                Intent intent = new Intent(context, PayAccountActivity.class);
                                context.startActivity(intent);
                            }
                        }

                        @Override
                        public void respondNegButton() {

                        }
                    });

                    String posBtn = "确定";
                    String negBtn = "";
                    String msg = "";

                    // With no keys and no gems, the dialog becomes a purchase prompt with its own
                    // button images. Otherwise it asks to confirm spending one gem on this
                    // profile.
                    if (keys == 0 && gem == 0) {
                        dialog.setTitle("您当前没有爱情宝石了");

                        posBtn = "去购买";
                        negBtn = "留在首页";

                        msg = "您现在还可以选择";

                        dialog.setPosButtonBackgroundImage(R.drawable.alertdialog_left_btn);
                        dialog.setNegButtonBackgroundImage(R.drawable.alertdialog_right_btn);
                    } else {
                        dialog.setTitle("解锁提示");

                        posBtn = "确定";
                        negBtn = "再想想";

                        msg = "确定使用1颗爱情宝石详细了解这个" + hisSex + "么？";
                    }

                    dialog.setMessage(msg);

                    dialog.setPosButtonText(posBtn);
                    dialog.setNegButtonText(negBtn);

                    dialog.show();
                }
            }
        });
    }

    /**
     * 打开钥匙，代表开通权限
     *
     * @param rule_name
     */
    private void openKey(final String rule_name, final int position, final ProgressWheel pw) {

        // The wheel spins until the reply arrives. On failure it stops at once; on success it
        // stops only in the delayed task that also refreshes the list.
        pw.spin();
        ApiClient.getInstance().homeDataOpenKey(context, rule_name, new CommonCallback(context) {

            @Override
            public void doExtra() {

                MobclickAgent.onEvent(context, "Unlock");

                // The reply's "data" object carries the new key and gem counts and the timer
                // fields, which are copied into homeData before the row is replaced.
                JSONObject jsonObject = object.optJSONObject("data");

                homeData.setKeys(jsonObject.optInt("keys"));
                homeData.setGem(jsonObject.optInt("gem"));
                homeData.setKey_time(jsonObject.optInt("key_time"));
                homeData.setTo_next_key(jsonObject.optInt("to_next_key"));
                homeData.setTo_next_time(jsonObject.optInt("to_next_time"));

                // The unlocked row comes back as a "variables" object. The rule name is copied
                // onto it and it replaces the locked item at the same position, so it is a
                // data-row index.
                HomeDataItem returnItem = HomeDataItem.parse(context, jsonObject.optJSONObject("variables"), -1);
                returnItem.setRule_name(rule_name);
                dataItems.set(position, returnItem);
                homeData.setVariables(dataItems);

                saveHomeData(homeData);
                // Saves the new state first, then marks the position for the one-time slide-in.
                // The refresh comes 1500 ms later, when the wheel is stopped and the list rebinds.
                showItemPosition = position;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pw.stopSpinning();
                        notifyDataSetChanged();
                    }
                }, 1500);

                if (countCallback != null) {
                    countCallback.onListen(homeData.getKeys(), homeData.getGem());
                }

            }

            @Override
            public void doFailure() {

                pw.stopSpinning();
            }
        });
    }

    /**
     * Receives the key and gem counts after each successful unlock so another view can show them.
     */
    public interface TextCountCallback {
        public void onListen(int keys, int gem);
    }

    /**
     * Matches the item's background colour against five fixed values and sets the wheel colours
     * and diamond icon for that colour. Any other or empty colour leaves the wheel and button
     * unchanged, so a reused view keeps its previous look.
     */
    private void setItemBackGround(Context context, String color, ImageButton imb, ProgressWheel pw) {
        if (!StringUtils.isEmpty(color)) {
            if (color.equals("#efa375")) {
                pw.setBarColor(Color.parseColor("#D4631F"));
                pw.setRimColor(Color.parseColor("#ffd3b8"));

                imb.setImageDrawable(context.getResources().getDrawable(R.drawable.diamond2));
            } else if (color.equals("#ed887a")) {
                pw.setBarColor(Color.parseColor("#DD4A35"));
                pw.setRimColor(Color.parseColor("#ffc7bf"));

                imb.setImageDrawable(context.getResources().getDrawable(R.drawable.diamond3));
            } else if (color.equals("#74aadd")) {//天蓝
                pw.setBarColor(Color.parseColor("#4E81B6"));
                pw.setRimColor(Color.parseColor("#cee7ff"));

                imb.setImageDrawable(context.getResources().getDrawable(R.drawable.diamond4));
            } else if (color.equals("#49ad8f")) {//绿色
                pw.setBarColor(Color.parseColor("#0C9D71"));
                pw.setRimColor(Color.parseColor("#c9ffef"));

                imb.setImageDrawable(context.getResources().getDrawable(R.drawable.diamond5));
            } else if (color.equals("#8292e3")) {//浅紫
                pw.setBarColor(Color.parseColor("#596EDA"));
                pw.setRimColor(Color.parseColor("#d7deff"));

                imb.setImageDrawable(context.getResources().getDrawable(R.drawable.diamond6));
            }
        }
    }


    /**
     * 生成用户相册中的一张圆角图片，点击进入大图浏览
     *
     * @param imagePath
     * @param position
     * @param picList
     */
    private View getPhotoView(String imagePath, final int position, final ArrayList<String> picList) {

        // The displayed image is the thumbnail URL, but the raw path is what goes into picList, so
        // the pager receives the stored paths.
        String imgUrl = "http://app-server.example/" + StringUtils.getThumbPic(imagePath);

        picList.add(imagePath);

        // Each call builds a new rounded 70 dp square with 5 dp side margins and a corner radius
        // of 14, ready to be added to the row's horizontal strip.
        RoundedImageView image = new RoundedImageView(context);
        image.setCornerRadius(14);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dip2px(context, 70),
                AppUtils.dip2px(context, 70));
        lp.leftMargin = AppUtils.dip2px(context, 5);
        lp.rightMargin = AppUtils.dip2px(context, 5);
        image.setLayoutParams(lp);
        image.setBackgroundResource(R.drawable.activity_album_bg);

        if (image.getTag() != null && image.getTag().equals(imgUrl)) {
            Bitmap imageBitmap = AppContext.aq.getCachedImage(imgUrl);
            image.setImageBitmap(imageBitmap);
        } else {
            // The tag records the URL this view was asked to show, and the loader is then asked to
            // fill the image from that URL.
            image.setTag(imgUrl);
            AppContext.aq.id(image).image(imgUrl, false, true);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image pager at this photo's index over the row's whole path list, but
                // only while the list is non-empty.
                if (picList != null && picList.size() != 0) {
                    UIHelper.skipImagePagerActivity(context, position, picList);
                }
            }
        });

        return image;
    }

    /**
     * 显示活动图片
     *
     * @param img
     * @param position
     * @param picList
     */
    private void showActivityPicture(final Context context, final ImageView img, final int position, final ArrayList<String> picList) {

        // Loads the thumbnail of the path at the given index, so the caller must make sure the
        // index exists. The click opens the pager at that same index over the full list.
        ImageUtils.loadNetWorkImageView(context, img, "http://app-server.example/" + StringUtils.getThumbPic(picList.get(position)), false);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (picList != null && picList.size() != 0) {
                    UIHelper.skipImagePagerActivity(context, position, picList);
                }
            }
        });
    }


    private void saveHomeData(HomeData homeData) {

        // Stores the whole HomeData under a key built from the current user's id. For example, uid
        // 42 gives "home_datas_42". This requires a saved user record.
        UserInfo u = (UserInfo) AppContext.getInstance().readObject("user_info.data");

        AppContext.getInstance().saveObject(homeData, "home_datas_" + u.getUid());
    }

    private void initLikeButton(ImageView likeImage, final HomeDataItem dataItem, final HomeDataAct dataAct, final int position) {

        // The starting icon depends on the relation value: "likey" shows the pressed heart, and
        // anything else, including empty, shows the normal one. A data item takes precedence over
        // an activity.
        if (dataItem != null) {
            String relation = dataItem.getDataUser().getRelation();
            if (StringUtils.isEmpty(relation)) {
                likeImage.setImageResource(R.drawable.home_item_like_nomal);
            } else if (relation.equals("likey")) {
                likeImage.setImageResource(R.drawable.home_item_like_press);
            } else {
                likeImage.setImageResource(R.drawable.home_item_like_nomal);
            }
        } else if (dataAct != null) {
            String relation = dataAct.getRelation();
            if (StringUtils.isEmpty(relation)) {
                likeImage.setImageResource(R.drawable.home_item_like_nomal);
            } else if (relation.equals("likey")) {
                likeImage.setImageResource(R.drawable.home_item_like_press);
            } else {
                likeImage.setImageResource(R.drawable.home_item_like_nomal);
            }
        }

        likeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without a network connection, a toast is shown and neither the like nor the
                // unlike request is sent.
                if (!AppUtils.checkNet(context)) {
                    UIHelper.makeDefaultToast(context, "网络故障，请先检查网络问题", false);
                } else {
                    // The relation is read again at click time, not captured at bind, so a change
                    // made by an earlier callback decides whether this tap likes or unlikes.
                    String relation = null;
                    if (dataItem != null) {
                        relation = dataItem.getDataUser().getRelation();
                    } else if (dataAct != null) {
                        relation = dataAct.getRelation();
                    }

                    // An empty relation means like. The icon turns pressed straight away and is
                    // set back in doOther or doFailure. A relation that is neither empty nor
                    // "likey" falls through to the else branch, where nothing happens.
                    if (StringUtils.isEmpty(relation)) {
                        MobclickAgent.onEvent(context, "Like");
                        likeImage.setImageResource(R.drawable.home_item_like_press);
                        //调用喜欢用户接口
                        String uid = null;
                        String rule_name = null;
                        String nick = null;

                        // Data items send their rule name. For activities, rule_name stays null,
                        // and their uid and nick come from the activity.
                        if (dataItem != null) {
                            uid = dataItem.getDataUser().getUid();
                            rule_name = dataItem.getRule_name();
                            nick = dataItem.getDataUser().getNick();
                        }
                        if (dataAct != null) {
                            uid = dataAct.getUid();
                            nick = dataAct.getNick();
                        }


                        ApiClient.getInstance().doLikeUser(context, uid, rule_name, new CommonCallback(context) {

                            @Override
                            public void doExtra() {

                                JSONObject dataObj = object.optJSONObject("data");

                                // On success, the related message is saved and the relation is set
                                // to "likey". The bean is written back at its list index; for an
                                // activity that is position minus the data list size.
                                if (dataItem != null) {

                                    saveLikeMessage(dataObj, dataItem.getDataUser().getAvatar(), dataItem.getDataUser().getNick());

                                    dataItem.getDataUser().setRelation("likey");
                                    dataItems.set(position, dataItem);
                                    homeData.setVariables(dataItems);

                                    UIHelper.makeDefaultToast(context, "喜欢" + dataItem.getDataUser().getNick() + "了，可到‘我的’喜欢列表查看哦", false);

                                }

                                if (dataAct != null) {

                                    saveLikeMessage(dataObj, dataAct.getAvatar(), dataAct.getNick());

                                    dataAct.setRelation("likey");
                                    dataActs.set(position - dataItems.size(), dataAct);
                                    homeData.setDataActs(dataActs);

                                    UIHelper.makeDefaultToast(context, "喜欢" + dataAct.getNick() + "了，可到‘我的’喜欢列表查看哦", false);

                                }

                                // Saves the updated home data and adds one to the stored like
                                // count, then lets the count subscribers know.
                                saveHomeData(homeData);
                                saveUserLikeNum(true);

                            }

                            @Override
                            public void doOther() {
                                likeImage.setImageResource(R.drawable.home_item_like_nomal);
                            }

                            @Override
                            public void doFailure() {
                                likeImage.setImageResource(R.drawable.home_item_like_nomal);
                                UIHelper.makeDefaultToast(context, "出错啦，请重新点击喜欢哦", false);
                            }
                        });
                    } else {
                        // "likey" means unlike. The icon turns normal straight away. On success
                        // the relation is cleared and the like count goes down by one; on failure
                        // the pressed icon comes back.
                        if (relation.equals("likey")) {
                            likeImage.setImageResource(R.drawable.home_item_like_nomal);
                            //调用不喜欢用户接口
                            String uid = null;
                            String nick = null;

                            if (dataItem != null) {
                                uid = dataItem.getDataUser().getUid();
                                nick = dataItem.getDataUser().getNick();
                            }
                            if (dataAct != null) {
                                uid = dataAct.getUid();
                                nick = dataAct.getNick();
                            }

                            ApiClient.getInstance().doUnLikeUser(context, uid, new CommonCallback(context) {

                                @Override
                                public void doExtra() {


                                    if (dataItem != null) {
                                        dataItem.getDataUser().setRelation("");
                                        dataItems.set(position, dataItem);
                                        homeData.setVariables(dataItems);
                                    }

                                    if (dataAct != null) {
                                        dataAct.setRelation("");
                                        dataActs.set(position - dataItems.size(), dataAct);
                                        homeData.setDataActs(dataActs);
                                    }

                                    saveHomeData(homeData);
                                    saveUserLikeNum(false);

                                }

                                @Override
                                public void doFailure() {
                                    likeImage.setImageResource(R.drawable.home_item_like_press);
                                    UIHelper.makeDefaultToast(context, "没有成功，需要重新点击取消哦", false);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 保存喜欢后返回的消息并更新会话列表
     *
     * @param dataObj
     * @param avatar
     * @param nick
     */
    private void saveLikeMessage(JSONObject dataObj, String avatar, String nick) {

        try {
            // Every step runs inside one try block, so a failure anywhere here is only printed and
            // does not stop the like callback that called it.
            UserInfo userInfo = baseFragment.getUserInfo();

            // The message's own side (avatar, nick and m_uid) comes from the logged-in user. The
            // other side's id is the reply's s_uid, and the message is stored in the local
            // database.
            Message message = new Message();
            message.setContent(dataObj.optString("message"));
            message.setFlag(1);
            message.setHead(userInfo.getAvatar());//自己的头像
            message.setNick(userInfo.getNick());//自己的名字
            message.setUid(dataObj.optString("s_uid"));
            message.setMineId(dataObj.optString("m_uid"));//自己号
            message.setTime(dataObj.optString("time"));
            AppContext.dbUtils.save(message);

            List<ChatBean> chatBeanList = baseFragment.readMessageBeansById(userInfo);

            // The new chat entry is for the liked user. It reuses the message just saved and is
            // marked as read.
            ChatBean chatBean = new ChatBean();
            chatBean.setAvatar(avatar);
            chatBean.setIsReaded(1);//是否已读
            chatBean.setMessage(message);
            chatBean.setNick(nick);
            chatBean.setUid(dataObj.optString("s_uid"));

            if (chatBeanList.size() == 0) {
                chatBeanList.add(chatBean);
            } else {

                // Entries with the same s_uid are removed and the new entry is placed first, so
                // this user's conversation moves to the top of the list.
                for (int i = 0; i < chatBeanList.size(); i++) {
                    if (!StringUtils.isEmpty(chatBeanList.get(i).getUid())) {
                        if (chatBeanList.get(i).getUid().equals(dataObj.optString("s_uid"))) {
                            chatBeanList.remove(i);
                        }
                    }
                }
                chatBeanList.add(0, chatBean);
            }

            // Saves the reordered list under the current user and posts it on the event bus so any
            // subscribed conversation view updates.
            baseFragment.saveMessageBeansById(chatBeanList, userInfo);

            EventBus.getDefault().post(chatBeanList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveUserLikeNum(boolean isPlus) {

        // like_num is held as a string. For example, "7" becomes "8" on like and "6" on unlike.
        // When it is empty, nothing is saved or posted.
        UserInfo ui = (UserInfo) AppContext.getInstance().readObject("user_info.data");

        if (!StringUtils.isEmpty(ui.getLike_num())) {
            int num = Integer.parseInt(ui.getLike_num());

            if (isPlus) {
                num++;
            } else {
                num--;
            }

            ui.setLike_num(String.valueOf(num));

            AppContext.getInstance().saveObject(ui, "user_info.data");

            EventBus.getDefault().post(ui);
        }
    }

    /**
     * Chat identity comes from the data item's user if there is one, otherwise from the activity.
     * An empty uid makes the tap do nothing.
     */
    private void initChatButton(ImageView chatImage, final HomeDataItem dataItem, final HomeDataAct dataAct) {
        chatImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String avatar = "";
                String nick = "";
                String uid = "";

                if (dataItem != null) {
                    avatar = dataItem.getDataUser().getAvatar();
                    nick = dataItem.getDataUser().getNick();
                    uid = dataItem.getDataUser().getUid();
                } else if (dataAct != null) {
                    avatar = dataAct.getAvatar();
                    nick = dataAct.getNick();
                    uid = dataAct.getUid();
                }

                if (!StringUtils.isEmpty(uid)) {
                    Intent intent = new Intent(context, ChatActivity.class);

                    // The target user goes to the chat screen as a UserItem under the extra key
                    // "UserItem". The analytics event is logged after the activity starts.
                    UserItem item = new UserItem();

                    item.setAvatar(avatar);
                    item.setNick(nick);
                    item.setUid(uid);

                    intent.putExtra("UserItem", item);

                    context.startActivity(intent);
                    MobclickAgent.onEvent(context, "Chat");
                }
            }
        });
    }

    /**
     * Holder for activity type seven (text only). It is the only activity holder with a text block
     * container that can be hidden.
     */
    private class ViewHolderSeven {
        View divideLayout;
        CircleImageView userActAvatar;
        ImageView userActChat, userActLike;
        TextView userActNick, userActReason, userActTitle, userActTxt;
        LinearLayout actTxtLayout;
    }

    /**
     * Holder for activity type eight. Its single picture goes into a KenBurnsView, and the row has
     * an avatar and a like button.
     */
    private class ViewHolderEight {
        View divideLayout;
        CircleImageView userActAvatar;
        ImageView userActChat, userActLike;
        TextView userActNick, userActReason, userActTitle;
        KenBurnsView userActImage;
    }

    /**
     * Holder for activity type nine, which has an avatar and like button plus two image views for
     * a two-picture activity.
     */
    private class ViewHolderNine {
        View divideLayout;
        CircleImageView userActAvatar;
        ImageView userActChat, userActLike;
        TextView userActNick, userActReason, userActTitle;
        ImageView userActImageOne;
        ImageView userActImageTwo;
    }


    /**
     * Holder for activity type ten, which has an avatar and like button plus three image views for
     * a three-picture activity.
     */
    private class ViewHolderTen {
        View divideLayout;
        CircleImageView userActAvatar;
        ImageView userActChat, userActLike;
        TextView userActNick, userActReason, userActTitle;
        ImageView userActImageOne;
        ImageView userActImageTwo;
        ImageView userActImageThree;
    }

    /**
     * Holder for activity type eleven: divider, texts and chat, with no avatar, like button or
     * picture.
     */
    private class ViewHolderEleven {
        View divideLayout;
        ImageView userActChat;
        TextView userActNick, userActReason, userActTitle, userActTxt;
    }

    /**
     * Holder for activity type twelve, which has no avatar or like button and shows one picture in
     * a KenBurnsView.
     */
    private class ViewHolderTwelve {
        View divideLayout;
        ImageView userActChat;
        TextView userActNick, userActReason, userActTitle, userActTxt;
        KenBurnsView userActImage;
    }

    /**
     * Holder for activity type thirteen, which has no avatar or like button and two picture views.
     */
    private class ViewHolderThirteen {
        View divideLayout;
        ImageView userActChat;
        TextView userActNick, userActReason, userActTitle, userActTxt;
        ImageView userActImageOne;
        ImageView userActImageTwo;
    }

    /**
     * Holder for activity type fourteen, which has no avatar or like button and three picture
     * views.
     */
    private class ViewHolderFourteen {
        View divideLayout;
        ImageView userActChat;
        TextView userActNick, userActReason, userActTitle, userActTxt;
        ImageView userActImageOne;
        ImageView userActImageTwo;
        ImageView userActImageThree;
    }

    /**
     * Holder for the ad row. Its background image and child layout both get the shared row params.
     */
    private class ViewHolderSix {
        RelativeLayout childLayout;
        TextView textContent, textButton;
        ImageView adBgImg;
    }

    /**
     * Holder for data type five, a lock row whose circular header and full-row background are both
     * loaded from the avatar thumbnail.
     */
    private class ViewHolderFive {
        RelativeLayout childLayout;
        RelativeLayout circleWheelLayout;
        ImageView imgBg;
        CircleImageView headerImg;
        ImageButton lockImb;
        TextView textContent;
        ProgressWheel wheel;
    }

    /**
     * Holder for data type four, a lock row with an avatar header. Its background is either a
     * picture or the parent colour.
     */
    private class ViewHolderFour {
        RelativeLayout childLayout;
        RelativeLayout circleWheelLayout, parentLayout;
        ImageView imgBg;
        CircleImageView header;
        ImageButton lockImb;
        TextView textContent;
        ProgressWheel wheel;
    }

    /**
     * Holder for the profile row with a photo strip. The container is cleared and refilled on each
     * bind.
     */
    private class ViewHolderThree {
        RelativeLayout childLayout;
        CircleImageView userHeader;
        TextView userName, userAge, userStarsign, userLoc, userSolo;
        ImageView likeImage, chatImage;

        LinearLayout containerLay;
    }

    /**
     * Holder for the plain profile row with like and chat icons.
     */
    private class ViewHolderTwo {
        RelativeLayout childLayout;
        CircleImageView userHeader;
        TextView userName, userAge, userStarsign, userLoc, userSolo;
        ImageView likeImage, chatImage;
    }

    /**
     * Holder for data type one, a lock row with a network background picture and no avatar.
     */
    private class ViewHolderOne {//无头像带背景文字

        RelativeLayout childLayout, circleWheelLayout;
        ImageView imgBg;
        ImageButton lockImb;
        TextView textContent;
        ProgressWheel wheel;
    }

    /**
     * Holder for data type zero, a lock row whose background is only the parent layout's colour.
     */
    private class ViewHolderZero {
        RelativeLayout childLayout;
        RelativeLayout circleWheelLayout, parentLayout;
        ImageButton lockImb;
        TextView textContent;
        ProgressWheel wheel;
    }
}
