/*
 * Runs the home screen: a pull-to-refresh list of home items, a badge with the sum of keys and
 * gems, a one-time guide overlay and a location client. On start the stored HomeData is shown at
 * once if there is one; otherwise a network request is made, and its reply is merged into the held
 * HomeData. Ad cells are then fetched and spliced in, and the result is saved and rendered through
 * the handler. Pull-down only reloads once the current hour reaches the server's next_time on the
 * server's current date. Location fixes are saved for loadHomeData to use, and two local
 * broadcasts trigger a list reload or a badge refresh.
 */
package com.renvelor.aiyo.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.HomeDataAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.HomeAd;
import com.renvelor.aiyo.bean.HomeData;
import com.renvelor.aiyo.bean.HomeDataAct;
import com.renvelor.aiyo.bean.HomeDataItem;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.bean.UserLocation;
import com.renvelor.aiyo.receiver.MessagesReceiver;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.AppManager;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.BaseFragment;
import com.renvelor.aiyo.ui.activity.LoginActivity;
import com.renvelor.aiyo.ui.activity.SearchHeartPersonActivity;
import com.renvelor.aiyo.ui.activity.UserAccountActivity;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 首页Fragment
 *
 */
public class HomeFragment extends BaseFragment {

    /**
     * Key for the guide flag: a stored true makes onActivityCreated show the overlay, and
     * clickForSure writes false so the overlay is not shown again.
     */
    public static String HOME_GUIDE_KEY = "home_guide_key";

    @ViewInject(R.id.title_layout)
    private RelativeLayout titleLayout;

    @ViewInject(R.id.home_listview)
    private PullToRefreshListView homeListView;

    @ViewInject(R.id.diamond_layout)
    private RelativeLayout diamondLayout;

    @ViewInject(R.id.home_lock_num)
    private TextView lockNum;

    @ViewInject(R.id.guide_home_page_layout)
    private View guideHomePageLayout;

    @ViewInject(R.id.guide_for_sure_img)
    private ImageView guideImage;

    private Activity activity;

    private UserInfo userInfo;

    private AjaxCallback<JSONObject> dataCallback;

    private BroadcastReceiver broadcastReceiver;

    private HomeData homeData;

    private HomeDataAdapter dataAdapter;

    /**
     * Last visible list position, recorded when a touch scroll begins.
     */
    int lvIndex;

    private LocationClient mLocationClient;
    private MyLocationListener myLocationListener;

    /**
     * Loaded on the first onResume and reused on later resumes.
     */
    TranslateAnimation matchTa;

    /**
     * Built with no looper, so it posts to the thread that created the fragment; updateUI queues
     * all rendering here.
     */
    private Handler handler = new Handler();

    private RefreshPeopleTimeCount refreshTimeCount;

    /**
     * The word put into the pull labels; initViewAndData sets it from the user's sex and it stays
     * empty until then.
     */
    private String sex = "";

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * 启动定位
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds a client that asks for high-accuracy fixes in bd09ll coordinates with addresses,
        // so that getCity has a value, repeating every 30000 ms. MyLocationListener stops the
        // client after the first fix that has a city.
        mLocationClient = new LocationClient(AppContext.getInstance());
        myLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myLocationListener);
        LocationClientOption locOption = new LocationClientOption();
        locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locOption.setCoorType("bd09ll");
        locOption.setScanSpan(30000);
        locOption.setIsNeedAddress(true);
        mLocationClient.setLocOption(locOption);
        mLocationClient.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only onCreate starts the client, so onResume does not resume location updates after this
        // stop.
        mLocationClient.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Injection must run before initStatusBarAndTitleBar, because titleLayout is only filled
        // by this call.
        ViewUtils.inject(this, view);

        initStatusBarAndTitleBar(titleLayout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A true flag means the guide has not been dismissed yet.
        boolean is = AppContext.getInstance().getAppGuideSetting(HOME_GUIDE_KEY);

        if (is) {
            guideHomePageLayout.setVisibility(View.VISIBLE);
        }

        // The activity is held before initViewAndData and registBroadCast run, since both they and
        // every callback they create use it.
        activity = getActivity();

        userInfo = getUserInfo();

        initViewAndData(userInfo);

        registBroadCast();
    }

    /**
     * Listens on the local broadcast manager for two actions: "action.update.homeuserlist"
     * replaces the list rows with the stored copy, and "action.update.homekeys" re-reads the
     * account and re-renders. onDestroy unregisters the receiver.
     */
    protected void registBroadCast() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("action.update.homeuserlist");
        iFilter.addAction("action.update.homekeys");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action.update.homeuserlist")) {
                    HomeData homeData = readHomeDataByUid(userInfo);
                    // The rows are swapped inside the held HomeData rather than the object being
                    // replaced, because the adapter was handed that object and is only told to
                    // refresh.
                    HomeFragment.this.homeData.getVariables().clear();
                    HomeFragment.this.homeData.getVariables().addAll(homeData.getVariables());
                    dataAdapter.refresh();
                } else if (intent.getAction().equals("action.update.homekeys")) {
                    // Passing 1 makes the account reply also re-render the list from the held
                    // data.
                    requestDiamonds(1);
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver,
                iFilter);
    }

    /**
     * The badge shows keys plus gems, capped at "99+" in 8sp text; other counts keep the layout's
     * 12sp. For example, 60 + 50 = 110 shows "99+", and 40 + 5 shows "45".
     */
    private void setLockNum(int key, int gem) {
        int value = key + gem;
        if (value > 99) {
            lockNum.setText("99+");
            lockNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        } else {
            lockNum.setText(value + "");
            lockNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the same activity that registBroadCast used, and cancels a pending
        // countdown so it cannot change labels after the fragment is gone.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
        if (refreshTimeCount != null) {
            refreshTimeCount.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation is loaded once; each resume restarts it on the badge and refreshes the
        // counts without a full re-render.
        if (matchTa == null) {
            matchTa = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
                    R.anim.match_button_animation);
        }
        diamondLayout.startAnimation(matchTa);
        requestDiamonds(0);
    }

    /**
     * 初始化试图,状态还有数据
     *
     * @param userInfo
     */
    private void initViewAndData(final UserInfo userInfo) {
        // Only a sex value of "1" selects "妹子"; an empty or other value selects "汉子".
        if (userInfo != null) {
            if (!StringUtils.isEmpty(userInfo.getSex()) && "1".endsWith(userInfo.getSex())) {
                sex = "妹子";
            } else {
                sex = "汉子";
            }
        } else {
            // With no user, the app is exited and login is opened, and the method then carries on
            // with an empty sex word.
            AppManager.getAppManager().AppExit(AppContext.getInstance());
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }

        // Pull-up is enabled through Mode.BOTH, but onPullUpToRefresh only ends the refresh, so
        // these labels are all it shows.
        homeListView.setPullLabel("别着急，下一批" + sex + "正在配送中...", Mode.PULL_UP_TO_REFRESH);
        homeListView.setReleaseLabel("别着急，下一批" + sex + "正在配送中...", Mode.PULL_UP_TO_REFRESH);
        homeListView.setRefreshingLabel("别着急，下一批" + sex + "正在配送中...", Mode.PULL_UP_TO_REFRESH);
        homeListView.setMode(Mode.BOTH);
        // Shared by every loadHomeData request: on success it parses "data", merges it into the
        // held HomeData and then fetches the ad cells; doElse stops the pull indicator and
        // dismisses the loading dialog.
        dataCallback = new CommonCallback(activity) {
            @Override
            public void doExtra() {
                JSONObject data = object.optJSONObject("data");
                final HomeData homeData = HomeData.parse(activity, data);
                updateLocalHomeData(homeData);
                reqExpandAd(userInfo);
            }

            @Override
            public void doElse() {
                homeListView.onRefreshComplete();
                dismissDialog();
            }
        };
        // Shows the stored data first and only goes to the network when none is stored.
        loadLocalHomeData(userInfo);

        listViewInit();
    }

    private void listViewInit() {
        homeListView.setOnRefreshListener(new OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh() {
                try {
                    if (homeData != null) {
                        // next_time is an hour of the day as text, so a non-numeric value throws
                        // here and the catch below handles it.
                        int next_time = Integer.parseInt(homeData.getNext_time());

                        // If the server's date is today, the pull reloads only once the hour
                        // reaches next_time. For example, with next_time "20" a pull at hour 19
                        // just ends, while one at hour 20 loads with position 1. A date from
                        // another day always reloads.
                        if (StringUtils.isToday(homeData.getCurrent_date())) {
                            int hour = StringUtils.getCurrentHour(true);
                            if (hour >= next_time) {
                                loadHomeData(1, userInfo);

                                homeListView.setLastUpdatedLabel(" ");
                                homeListView.setPullLabel("下拉可以刷新出新" + sex + "\n", Mode.PULL_DOWN_TO_REFRESH);
                                homeListView.setReleaseLabel("松开可以刷新出新" + sex + "\n", Mode.PULL_DOWN_TO_REFRESH);
                                homeListView.setRefreshingLabel("正在刷新...", Mode.PULL_DOWN_TO_REFRESH);
                            } else {
                                homeListView.onRefreshComplete();
                            }
                        } else {
                            loadHomeData(1, userInfo);
                        }
                        // Counted only when data was already present, not for a pull that repeats
                        // the first load.
                        MobclickAgent.onEvent(activity, "PullToRefresh");
                    } else {
                        // Nothing has loaded yet, so the pull repeats the first load.
                        loadHomeData(0, userInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh() {
                homeListView.onRefreshComplete();
            }
        });

        homeListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {
                try {
                    // Rows are either HomeDataItem or HomeDataAct; any other object is ignored.
                    Object object = adapterView.getAdapter().getItem(position);
                    if (object instanceof HomeDataItem) {
                        HomeDataItem dataItem = (HomeDataItem) object;
                        int type = dataItem.getType();
                        // Types 2 and 3 are user rows and open that user's details; type 6 is an
                        // ad cell inserted by reqExpandAd.
                        if (type == 2 || type == 3) {
                            if (dataItem.getDataUser() != null) {
                                BaseActivity.skipToUserDetailActivity(activity,
                                        dataItem.getDataUser().getUid());
                            }
                        } else if (type == 6) {
                            String Id;
                            // A "web" ad passes its URL as the target, while any other class
                            // passes the ad id.
                            if ("web".equals(dataItem.getHomeAd().getClazz())) {
                                Id = dataItem.getHomeAd().getUrl();
                            } else {
                                Id = dataItem.getHomeAd().getId();
                            }
                            MessagesReceiver.MessageSkip(activity, dataItem.getHomeAd().getClazz(),
                                    Id, dataItem.getHomeAd().getTitle());
                            MobclickAgent.onEvent(activity, "ScanHomeAd");
                        }
                    } else if (object instanceof HomeDataAct) {
                        HomeDataAct act = (HomeDataAct) object;
                        // A uid of "0" marks an official activity, which is routed by its class
                        // and target; any other uid opens that user's details.
                        if ("0".equals(act.getUid())) {
                            MessagesReceiver.MessageSkip(activity, act.getClazz(),
                                    act.getTarget(), act.getTitle());
                            MobclickAgent.onEvent(activity, "ScanOfficialActivity");
                        } else {
                            BaseActivity.skipToUserDetailActivity(activity, act.getUid());
                            MobclickAgent.onEvent(activity, "ScanCommonActivity");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        homeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        lvIndex = absListView.getLastVisiblePosition();
                        break;

                    case SCROLL_STATE_IDLE:
                        int scrolled = absListView.getLastVisiblePosition();
                        if (scrolled > lvIndex) {
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
    }

    /**
     * Sliding out hides the bar at once and plays the exit animation over it; sliding in only acts
     * when the bar is hidden, so repeated calls do not replay it.
     */
    private void titleBarSlide(boolean isSlideOut) {
        if (isSlideOut) {
            TranslateAnimation slideOut = (TranslateAnimation) AnimationUtils
                    .loadAnimation(activity,
                            R.anim.slide_out_to_top);
            titleLayout.setVisibility(View.GONE);
            titleLayout.startAnimation(slideOut);
        } else {
            if (titleLayout.getVisibility() == View.GONE) {
                TranslateAnimation slideIn = (TranslateAnimation) AnimationUtils
                        .loadAnimation(activity, R.anim.slide_in_from_top);
                titleLayout.setVisibility(View.VISIBLE);
                titleLayout.startAnimation(slideIn);
            }
        }
    }

    private void reqExpandAd(final UserInfo userInfo) {
        ApiClient.getInstance().getHomeExpandAd(activity,
                new CommonCallback(activity) {
                    @Override
                    public void doExtra() {
                        // Reads data.cell_ads; only ads with a non-empty class become rows.
                        ArrayList<HomeAd> list = HomeAd.parse(object
                                .optJSONObject("data").optJSONArray(
                                        "cell_ads"));
                        // An empty ad list skips the inserts, but the data is still saved and
                        // rendered below.
                        if (homeData.getVariables() != null
                                && list.size() != 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if (!StringUtils.isEmpty(list.get(i)
                                        .getClazz())) {
                                    HomeDataItem dataItem = new HomeDataItem();
                                    dataItem.setType(list.get(i).getType());
                                    dataItem.setHomeAd(list.get(i));
                                    // Each ad goes in at its top index, which shifts later rows
                                    // down, so a later ad's index counts rows that include earlier
                                    // inserts. For example, ads with top 0 and 2 over rows [a, b,
                                    // c] give [ad0, a, ad2, b, c].
                                    homeData.getVariables().add(list.get(i).getTop(),dataItem);
                                }
                            }
                        }
                        // Saving here means the stored copy includes the ad rows that the
                        // broadcast receiver and the adapter callback read back.
                        saveHomeDataByUid(homeData, userInfo);

                        updateUI(false, homeData);
                    }
                });
    }

    /**
     * Shows the loading dialog, which updateUI or the request's doElse dismisses. On a cache hit
     * it renders from the cache and then refreshes the key and gem counts from the account.
     */
    private void loadLocalHomeData(final UserInfo userInfo) {
        showDialog();
        homeData = readHomeDataByUid(userInfo);

        if (homeData == null) {
            loadHomeData(0, userInfo);
        } else {
            updateUI(true, homeData);

            requestDiamonds(0);
        }
    }

    /**
     * Reads gem and keys from data.account and always updates the badge. When data is held it also
     * stores the new counts, and re-renders only when isUpdateUI is 1.
     */
    private void requestDiamonds(final int isUpdateUI) {
        ApiClient
                .getInstance()
                .myAccount(activity, new CommonCallback(activity) {
                    @Override
                    public void doExtra() {
                        int gem = object.optJSONObject("data")
                                .optJSONObject("account").optInt("gem");
                        int keys = object.optJSONObject("data")
                                .optJSONObject("account").optInt("keys");
                        setLockNum(keys, gem);
                        // Before any home data exists, only the badge changes.
                        if (homeData != null) {
                            homeData.setGem(gem);
                            homeData.setKeys(keys);
                            saveHomeDataByUid(homeData,
                                    getUserInfo());
                            if (1 == isUpdateUI) {
                                updateUI(true, homeData);
                            }
                        }
                    }
                }, false);
    }

    /**
     * 更新试图。1.首次加载，2.拿到网络数据,3.刷新
     *
     * @param isFromCache
     * @param data
     */
    private void updateUI(final boolean isFromCache, final HomeData data) {
        // Posted so that rendering runs on the handler's thread, after the current message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissDialog();
                    if (data != null) {
                        setLockNum(data.getKeys(), data.getGem());

                        // The adapter is created on the first render with this data object and
                        // gets a callback; later renders only call refresh.
                        if (dataAdapter == null) {
                            dataAdapter = new HomeDataAdapter(activity,
                                    data, baseFragment);
                            homeListView.getRefreshableView()
                                    .setAdapter(dataAdapter);

                            dataAdapter.setTextCallback(new HomeDataAdapter.TextCountCallback() {

                                @Override
                                public void onListen(int keys, int gem) {
                                    setLockNum(keys, gem);
                                    // When the adapter reports new counts, the badge changes and
                                    // the stored home data is merged back into the held data.
                                    HomeData homeData = readHomeDataByUid(userInfo);
                                    updateLocalHomeData(homeData);
                                }
                            });
                        } else {
                            dataAdapter.refresh();
                        }
                        setPullText(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setPullText(HomeData data) {
        // Picks the pull-down labels. A past server date always offers a refresh. On the same day,
        // a refresh is offered from hour next_time on; before that hour, the labels show the next
        // refresh time and a countdown switches them once it is reached.
        if (StringUtils.isToday(data.getCurrent_date())) {
            int hour = StringUtils.getCurrentHour(true);
            int next_time = Integer.parseInt(data.getNext_time());
            if (hour >= next_time) {
                homeListView.setLastUpdatedLabel(" ");
                homeListView.setPullLabel("下拉可以刷新出新" + sex + "\n", Mode.PULL_DOWN_TO_REFRESH);
                homeListView.setReleaseLabel("松开可以刷新出新" + sex + "\n", Mode.PULL_DOWN_TO_REFRESH);
                homeListView.setRefreshingLabel("正在刷新...", Mode.PULL_DOWN_TO_REFRESH);
            } else {
                // The same text fills all three pull-down labels, so a pull before next_time shows
                // only the wait time.
                String text = "下次" + sex + "刷新时间：" + StringUtils.getFriendlyTimeTips(next_time) + "\n";
                homeListView.setLastUpdatedLabel(" ");
                homeListView.setPullLabel(text, Mode.PULL_DOWN_TO_REFRESH);
                homeListView.setReleaseLabel(text, Mode.PULL_DOWN_TO_REFRESH);
                homeListView.setRefreshingLabel(text, Mode.PULL_DOWN_TO_REFRESH);

                // Counts down the seconds until the server's next refresh date. For example, 90 s
                // gives a 90000 ms timer ticking each 1000 ms. When it finishes, the labels switch
                // to the "pull for new" text. A countdown from an earlier render is cancelled first.
                long intervalTimeSec = StringUtils.getIntervalTime(StringUtils.toDateTimeStr(new Date()), data.getTo_next_refresh_date());
                if (refreshTimeCount != null) {
                    refreshTimeCount.cancel();
                }
                refreshTimeCount = new RefreshPeopleTimeCount(intervalTimeSec * 1000, 1000);
                refreshTimeCount.start();
            }
        } else {
            homeListView.setLastUpdatedLabel(" ");
            homeListView.setPullLabel("下拉可以刷新出新" + sex + "\n", Mode.PULL_DOWN_TO_REFRESH);
            homeListView.setReleaseLabel("松开可以刷新出新" + sex + "\n", Mode.PULL_DOWN_TO_REFRESH);
            homeListView.setRefreshingLabel("正在刷新...", Mode.PULL_DOWN_TO_REFRESH);
        }
    }

    @OnClick(R.id.diamond_layout)
    public void clickDiamond(View view) {
        startActivity(new Intent(activity, UserAccountActivity.class));
        MobclickAgent.onEvent(activity, "CheckUserAccount");
    }

    @OnClick(R.id.home_person_layout)
    public void clickToFindLove(View view) {
        // The match screen opens only when AppUtils reports a network; otherwise a toast explains
        // why.
        if (AppUtils.checkNet(activity)) {
            MobclickAgent.onEvent(activity, "HomeToSuPei");
            startActivity(new Intent(activity, SearchHeartPersonActivity.class));
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            toast("网络开小差，暂不能使用匹配系统，请先检查网络哟", false);
        }
    }

    @OnClick(R.id.guide_for_sure_img)
    public void clickForSure(View view) {
        // Taps are disabled at once so the fade cannot be started twice; the overlay is hidden
        // only after the animation ends.
        guideImage.setClickable(false);
        AppContext.getInstance().setAppGuideSetting(HOME_GUIDE_KEY, false);
        AnimationSet as = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.zoom_out);
        guideHomePageLayout.startAnimation(as);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                guideHomePageLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On the first result the parsed object becomes the held data and is rendered. After that, its
     * fields are copied into the held object, so the adapter built on it keeps the same instance.
     * The render then happens in reqExpandAd.
     */
    private void updateLocalHomeData(HomeData homeData) {

        if (this.homeData == null) {
            this.homeData = homeData;
            updateUI(false, this.homeData);
        } else {
            this.homeData.getVariables().clear();
            this.homeData.getVariables().addAll(homeData.getVariables());

            // Acts are replaced in place, also when the held list is empty. A null held list is
            // left as it is.
            if (this.homeData.getDataActs() == null) {

            } else {
                this.homeData.getDataActs().clear();
                this.homeData.getDataActs().addAll(homeData.getDataActs());
            }
            // The scalar fields are copied one by one, so any field missing from this list keeps
            // its old value.
            this.homeData.setCurrent_date(homeData.getCurrent_date());
            this.homeData.setKey_time(homeData.getKey_time());
            this.homeData.setKeys(homeData.getKeys());
            this.homeData.setGem(homeData.getGem());
            this.homeData.setNext_key_date(homeData.getNext_key_date());

            this.homeData.setNext_time(homeData.getNext_time());
            this.homeData.setTo_next_key(homeData.getTo_next_key());
            this.homeData.setTo_next_refresh_date(homeData.getTo_next_refresh_date());
            this.homeData.setTo_next_time(homeData.getTo_next_time());
        }
    }

    /**
     * 按保存的定位信息请求首页数据
     *
     * @param userInfo
     */
    private void loadHomeData(int position, UserInfo userInfo) {
        // The GPS request, which also sends province and city, is used only when location
        // recommendation is on, the user has a city, and the saved located city does not contain
        // it. Every other case sends only latitude and longitude.
        boolean isOPen = AppContext.getInstance().getLocationSetting("loc_setting_key");
        UserLocation location = (UserLocation) AppContext.getInstance().readObject("user_loc.data");
        if (location != null) {
            if (isOPen) {
                if (!StringUtils.isEmpty(userInfo.getCity()) && !location.getCity().contains(userInfo.getCity())) {
                    ApiClient.getInstance().requestHomeDataByGps(activity, location.getLatitude(), location.getLongitude()
                            , location.getProvince(), location.getCity(), dataCallback, position);
                } else {
                    ApiClient.getInstance().requestHomeData(activity, location.getLatitude(), location.getLongitude(),
                            dataCallback, position);
                }
            } else {
                ApiClient.getInstance().requestHomeData(activity, location.getLatitude(), location.getLongitude(),
                        dataCallback, position);
            }
        } else {
            // With no saved fix, latitude and longitude of 0 are sent.
            ApiClient.getInstance().requestHomeData(activity, 0, 0, dataCallback, position);
        }
    }

    private class MyLocationListener implements BDLocationListener {

        /**
         * Set on the first prompt and never cleared, so each listener asks about switching cities
         * at most once.
         */
        AlertDialog dialog;

        @Override
        public void onReceiveLocation(BDLocation location) {
            String cityName = location.getCity();
            // Fixes without a city are ignored and the client keeps scanning every 30000 ms.
            if (!StringUtils.isEmpty(cityName)) {
                UserLocation userLocation = new UserLocation();
                userLocation.setCity(cityName);
                userLocation.setProvince(location.getProvince());
                userLocation.setLatitude(location.getLatitude());
                userLocation.setLongitude(location.getLongitude());
                AppContext.getInstance().saveObject(userLocation, "user_loc.data");
                boolean isSwitch = AppContext.getInstance().getLocationSetting("loc_setting_key");
                // Prompts only when a user is known, the located city does not contain the user's
                // city, location recommendation is off, and no prompt was made yet.
                if (userInfo != null && !cityName.contains(userInfo.getCity()) && !isSwitch && dialog == null) {
                    dialog = new AlertDialog.Builder(activity).setMessage("是否切换到当前城市'" + cityName + "'，查看有缘人？")
                            .setPositiveButton("切换", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Choosing to switch turns the location setting on, then
                                    // reloads with position 1, so that this and later loads use
                                    // the GPS request.
                                    dialogInterface.dismiss();
                                    AppContext.getInstance().setLocationSetting("loc_setting_key", true);
                                    loadHomeData(1, userInfo);
                                }
                            }).setNegativeButton("不切换", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    toast("可到设置中开启定位推荐", false);
                                    AppContext.getInstance().setLocationSetting("loc_setting_key", false);
                                }
                            }).create();
                    // Not cancelable, so the prompt can only be closed by one of its two buttons,
                    // each of which stores the location setting.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                // Stops after the first fix with a city, whether or not a prompt appeared.
                mLocationClient.stop();
            }
        }
    }

    /**
     * Countdown started by setPullText. Only its finish matters: it swaps the waiting labels for
     * the pull-for-new labels when the next refresh time arrives.
     */
    private class RefreshPeopleTimeCount extends CountDownTimer {

        public RefreshPeopleTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // These are the same labels that setPullText sets when the refresh hour has already
            // passed.
            homeListView.setLastUpdatedLabel(" ");
            homeListView.setPullLabel("下拉可以刷新出新" + sex + "\n", Mode.PULL_DOWN_TO_REFRESH);
            homeListView.setReleaseLabel("松开可以刷新出新" + sex + "\n", Mode.PULL_DOWN_TO_REFRESH);
            homeListView.setRefreshingLabel("正在刷新...", Mode.PULL_DOWN_TO_REFRESH);
        }
    }
}
