/*
 * Builds a discovery screen with a first-run guide overlay, an auto-rotating image banner and a
 * grid of navigation tiles. When the activity is created, it first sizes the banner and tiles from
 * the screen width. It then fills both from a FindData object cached under "find.data", and
 * finally requests fresh data and rebuilds the grid from the result. That one FindData instance is
 * the shared state: the network callback and tile clicks both change it, and each change is saved
 * back to the cache. A tile tap opens a screen chosen by the item's type string, while a banner
 * tap is routed through MessagesReceiver.
 */
package com.renvelor.aiyo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.FindData;
import com.renvelor.aiyo.bean.FindItem;
import com.renvelor.aiyo.bean.HomeAd;
import com.renvelor.aiyo.receiver.MessagesReceiver;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseFragment;
import com.renvelor.aiyo.ui.activity.ActivityListActivity;
import com.renvelor.aiyo.ui.activity.InterviewJazzyPagerActivity;
import com.renvelor.aiyo.ui.activity.LoveTestActivity;
import com.renvelor.aiyo.ui.activity.SearchHeartPersonActivity;
import com.renvelor.aiyo.ui.activity.TopicListActivity;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

import java.util.List;

public class FindFragment extends BaseFragment{

    @ViewInject(R.id.title_layout)
    private RelativeLayout titleBar;
    /**
     * Null until it is read from the cache or set by the first network load. After that, the same
     * object is kept and its two lists are refilled in place rather than replaced.
     */
    private FindData findData;
    /**
     * Bound to the thread that constructs the fragment; loadData posts its request through it.
     */
    Handler handler = new Handler();
    /**
     * Name of the guide setting: while it reads true the overlay is shown on load, and
     * clickForSure sets it to false.
     */
    public static String FIND_GUIDE_KEY = "find_guide_key";
    @ViewInject(R.id.guide_find_page_layout)
    private View guideFindPageLayout;@ViewInject(R.id.guide_for_sure_img)
    private ImageView guideImage;
    @ViewInject(R.id.autoRunBanner)
    private ConvenientBanner banner;
    @ViewInject(R.id.find_gridLayout)
    private GridLayout findGridLayout;
    private Activity activity;
    /**
     * Built in setupViews as half the screen width by full parent height. Every tile shares this
     * one instance, so loadFindItems only works after setupViews has run.
     */
    FrameLayout.LayoutParams layoutParams;

    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find,container,false);
        // Fills every @ViewInject field and binds clickForSure. It must come before titleBar is
        // passed to initStatusBarAndTitleBar.
        ViewUtils.inject(this, view);
        initStatusBarAndTitleBar(titleBar);
        TextView title = (TextView) view.findViewById(R.id.title_name);
        title.setText(R.string.tab_text_square);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupViews sets activity and layoutParams, which loadFindItems needs, so
        // cached content appears before the network request starts.
        setupViews();
        loadLocalData();
        loadData();
    }

    protected void loadLocalData() {
        try {
            boolean is = AppContext.getInstance().getAppGuideSetting(FIND_GUIDE_KEY);
            if(is){
                guideFindPageLayout.setVisibility(View.VISIBLE);
            }
            // Any exception in this block is only logged and leaves the screen without cached
            // content; loadData still runs afterwards.
            findData = (FindData) AppContext.getInstance().readObject("find.data");
            if(findData != null){
                banner.setPages(
                        new CBViewHolderCreator<LocalImageHolderView>() {
                            @Override
                            public LocalImageHolderView createHolder() {
                                return new LocalImageHolderView();
                            }
                        }, findData.getHomeAds());
                // The grid is empty at this point, so no removeAllViews is needed before
                // appending.
                loadFindItems(findData.getFindItems(),findGridLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //加载导航栏
    private void loadFindItems(final List<FindItem> findItemList,GridLayout gridLayout) {
        if(findItemList != null && findItemList.size() !=0){
            for (int i = 0; i < findItemList.size(); i++) {
                MaterialRippleLayout itemLayout = (MaterialRippleLayout) LayoutInflater.from(activity).inflate(R.layout.find_item_layout, null);
                itemLayout.setLayoutParams(this.layoutParams);
                ImageView itemIcon = (ImageView) itemLayout.findViewById(R.id.find_item_image);
                TextView itemName = (TextView) itemLayout.findViewById(R.id.find_item_name);
                ImageView redDot = (ImageView) itemLayout.findViewById(R.id.find_item_red_dot);
                TextView itemContent = (TextView) itemLayout.findViewById(R.id.find_item_intro);
                TextView position = (TextView) itemLayout.findViewById(R.id.item_position);
                position.setText(""+i);
                final FindItem item = findItemList.get(i);
                // A read flag of 0 shows the red dot; any other value hides it. INVISIBLE keeps
                // the dot's space, so tile layouts stay aligned.
                if(item.getIsReaded() == 0){
                    redDot.setVisibility(View.VISIBLE);
                }else{
                    redDot.setVisibility(View.INVISIBLE);
                }
                itemName.setText(item.getTitle());
                itemContent.setText(item.getContent());
                setItemIcon(item.getType(),itemIcon);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skip(item,v);
                    }
                });
                gridLayout.addView(itemLayout);
            }
            // Trailing filler tile: it has no click listener, icon or item_position text.
            MaterialRippleLayout defaultLayout = (MaterialRippleLayout) LayoutInflater.from(activity).inflate(R.layout.find_item_layout, null);
            defaultLayout.setLayoutParams(this.layoutParams);
            TextView defaultName = (TextView) defaultLayout.findViewById(R.id.find_item_name);
            defaultName.setTextColor(Color.parseColor("#666666"));
            gridLayout.addView(defaultLayout);
        }
    }

    /**
     * 轮播图片控件设置具体规格
     * layoutParams 九宫格条目的显示规格
     */
    private void setupViews() {
        activity = getActivity();
        int width = AppUtils.getWidth(getActivity());
        // Tiles and banner both derive from the screen width. For example, a width of 1080 px
        // gives 540 px wide tiles and a banner 540 px high, spanning the full width.
        layoutParams = new FrameLayout.LayoutParams(width/2, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width/2);
        banner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        banner.setLayoutParams(lp);
    }
    private void loadData() {
        // The dialog and request run from the handler queue, after the current lifecycle callback
        // returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDialog();
                ApiClient.getInstance().getFindData(activity, new CommonCallback(activity) {
                    @Override
                    public void doExtra() {
                        JSONObject jsonObject = object.optJSONObject("data").optJSONObject("variables");
                        // parse also receives the current findData, which is still null on a first
                        // load with no cache.
                        FindData findData_new = FindData.parse(jsonObject,findData);
                        //第一次加载 才有广告图片banner
                        if(findData == null){
                            findData = findData_new;
                            banner.setPages(
                                    new CBViewHolderCreator<LocalImageHolderView>() {
                                        @Override
                                        public LocalImageHolderView createHolder() {
                                            return new LocalImageHolderView();
                                        }
                                    }, findData_new.getHomeAds());
                        }else{
                            //更新导航条目和广告图片
                            findData.getFindItems().clear();
                            findData.getFindItems().addAll(findData_new.getFindItems());
                            findData.getHomeAds().clear();
                            findData.getHomeAds().addAll(findData_new.getHomeAds());
                            banner.notifyDataSetChanged();
                        }
                        // Clearing first is required because loadFindItems only appends; without
                        // it, every load would duplicate the tiles.
                        findGridLayout.removeAllViews();
                        loadFindItems(findData.getFindItems(),findGridLayout);
                        // The merged data, including read flags as parse returns them, replaces
                        // the cache.
                        AppContext.getInstance().saveObject(findData,"find.data");
                        // Exactly one ad stops rotation. Zero ads or two or more start turning
                        // every 3000 ms; for example, 3 ads rotate and 1 stays still.
                        if(findData.getHomeAds().size() != 1){
                            banner.startTurning(3000);
                        }else{
                            banner.stopTurning();
                        }
                    }

                    @Override
                    public void doElse() {
                        dismissDialog();
                    }
                });
            }
        });
    }
    // 点击导航栏跳转
    private void skip(FindItem findItem, View view) {
        if(findItem != null){
            TextView position = (TextView) view.findViewById(R.id.item_position);
            if(!StringUtils.isEmpty(position.getText().toString())){
                ImageView redDot = (ImageView) view.findViewById(R.id.find_item_red_dot);
                redDot.setVisibility(View.INVISIBLE);
                // item_position holds the index written as ""+i in loadFindItems, for example "2"
                // for the third tile.
                int i = Integer.parseInt(position.getText().toString());
                findData.getFindItems().get(i).setIsReaded(1);
                AppContext.getInstance().saveObject(findData,"find.data");
            }
            Intent intent = null;
            String type = findItem.getType();
            if("activity".equals(type)){
                intent = new Intent(activity,ActivityListActivity.class);
            }else if("interview".equals(type)){
                intent = new Intent(activity,InterviewJazzyPagerActivity.class);
            }else if("tqa".equals(type)){
                intent = new Intent(activity,LoveTestActivity.class);
            }else if("themostone".equals(type)){
                // Without a network, this shows a toast and returns before starting anything, but
                // only after the item has already been marked read.
                if(!AppUtils.checkNet(getActivity())){
                    toast("网络开小差，暂不能使用匹配系统，请先检查网络哟",false);
                    return;
                }
                intent = new Intent(activity,SearchHeartPersonActivity.class);
            }else if("topic".equals(type)){
                intent = new Intent(activity,TopicListActivity.class);
            }
            if(intent != null){
                startActivity(intent);
                // The fade applies only when asked for right after startActivity.
                if("themostone".equals(type)){
                    activity.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                }
            }
        }
    }

    /**
     * Uses the same five type strings as skip; any other type keeps the icon the tile layout
     * inflated with.
     */
    private void setItemIcon(String type,ImageView imageView){
        if("activity".equals(type)){
            imageView.setImageResource(R.drawable.huodong);
        }else if("interview".equals(type)){
            imageView.setImageResource(R.drawable.toutiao);
        }else if("tqa".equals(type)){
            imageView.setImageResource(R.drawable.wenda);
        }else if("themostone".equals(type)){
            imageView.setImageResource(R.drawable.supei);
        }else if("topic".equals(type)){
            imageView.setImageResource(R.drawable.huati);
        }
    }
    /**
     * Banner page holder: createView makes one ImageView per holder, and UpdateUI reuses it for
     * whichever ad the banner binds.
     */
    public class LocalImageHolderView implements CBPageAdapter.Holder<HomeAd> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, final HomeAd data) {
            String imgUrl;
            // A "web" ad's pic is used as a complete image address; any other ad's pic is appended
            // to the fixed server prefix.
            if("web".equals(data.getClazz())){
                imgUrl = data.getPic();
            }else{
                imgUrl = "http://app.example/" + data.getPic();
            }
            ImageUtils.loadNetWorkImageView(activity,imageView,imgUrl,false);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(data != null){
                        String value;
                        // A "web" ad passes its url, and any other ad passes its id.
                        // MessagesReceiver.MessageSkip gets that value together with the ad's
                        // clazz and title.
                        if("web".equals(data.getClazz())){
                            value = data.getUrl();
                        }else{
                            value = data.getId();
                        }
                        MessagesReceiver.MessageSkip(activity,data.getClazz(),value,data.getTitle());
                    }
                }
            });
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        banner.stopTurning();
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        banner.startTurning(3000);
    }

    //查看设置过的就不再让其显示
    @OnClick(R.id.guide_for_sure_img)
    public void clickForSure(View v){
        // Disabling clicks stops repeat taps from restarting the zoom-out while it plays.
        guideImage.setClickable(false);
        // Clearing the setting keeps loadLocalData from showing the overlay on later visits.
        AppContext.getInstance().setAppGuideSetting(FIND_GUIDE_KEY,false);
        AnimationSet as = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.zoom_out);
        guideFindPageLayout.startAnimation(as);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation alone does not change visibility; GONE removes the overlay from
                // layout once zoom_out has finished.
                guideFindPageLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
