/*
 * Runs a daily match screen. On open it reads two stored properties, the date of the last fetch
 * and the uid that already finished today's run, and picks one of four paths: fetch a new match,
 * show a first-time intro, show the floating crystal ball, or replay the cached result. Holding
 * the ball starts ProgressThread, whose messages to handlerPregress update a status line; at step
 * 100 clickSearch runs TimeProgressThread, which counts the wave up to the match degree and then
 * calls showSearchResult. The matchData field links the server callbacks, the touch listener and
 * the result views, and the ball ignores presses until it is set. History and rule panels fade in
 * over the ball and back out, and a retry path may charge gems through a dialog before reloading.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.MatchHistoryAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.api.UrlManager;
import com.renvelor.aiyo.bean.HomeData;
import com.renvelor.aiyo.bean.MatchData;
import com.renvelor.aiyo.bean.MatchPerson;
import com.renvelor.aiyo.bean.ShareData;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UMengShare;
import com.renvelor.aiyo.widget.CircleImageView;
import com.renvelor.aiyo.widget.CustomDialog;
import com.renvelor.aiyo.widget.RippleBackground;
import com.renvelor.aiyo.widget.WaveView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHeartPersonActivity extends BaseActivity {
    @ViewInject(R.id.back_two_img)
    ImageView backTwoImg;

    @ViewInject(R.id.back_three_img)
    ImageView backThreeImg;

    @ViewInject(R.id.first_ok_image)
    private ImageView firstOkImage;

    @ViewInject(R.id.match_history_layout)
    private LinearLayout matchHistoryLL;

    @ViewInject(R.id.supei_ball_light)
    private ImageView supeiBallLight;

    @ViewInject(R.id.history_lv)
    private ListView historyLv;

    @ViewInject(R.id.wave_paopao_layout)
    private RelativeLayout wavePaopaoLayout;

    @ViewInject(R.id.loading)
    private LinearLayout loading;

    @ViewInject(R.id.circle_layout)
    private RelativeLayout circleLayout;

    @ViewInject(R.id.goto_know_tv)
    private TextView gotoKnowTv;

    @ViewInject(R.id.supei_rule_layout)
    private LinearLayout ruleLayout;

    @ViewInject(R.id.supei_first_layout)
    private LinearLayout firstLayout;

    @ViewInject(R.id.supei_ball_one)
    private ImageView supeiBallOne;

    /**
     * Loaded in initViews with fill-after enabled, so the ball stays where the float animation
     * ends instead of jumping back to its start.
     */
    TranslateAnimation floatAnim;
    /**
     * Shared 3-second fade-in reused by several views; local fades in the click handlers shadow
     * this name and do not touch it.
     */
    AlphaAnimation aa;

    private ImageView paopaoBg;
    private LinearLayout tipsLayoutOne;
    private LinearLayout tipsLayoutTwo;
    private LinearLayout tipsLayoutThree;
    private LinearLayout tipsLayoutFour;
    private LinearLayout matchIntroLayout;
    private TextView percentNum;
    private TextView scanProgress;
    private TextView description, tipsDown;
    private ProgressThread progressThread;
    private CircleImageView circleImageView;
    private RippleBackground rippleBackground;
    private WaveView waveView;
    /**
     * Set from each progress message, and true only after step 100. A finger lift while it is
     * false counts as an early release and resets the scan.
     */
    private boolean isScan = false;
    ImageView star1, star2, star3, star4;
    private MatchData matchData;
    /**
     * Starts at 0 and is set to 100 by ProgressThread only at its last step. A press only starts a
     * new thread in those two states, and neither the cancel path nor the retry reset changes the
     * value, so a fresh press after either one starts a new run.
     */
    private int progress = 0;
    /**
     * Volatile because the UI thread clears it through close() while ProgressThread reads it on
     * its own thread between steps.
     */
    private volatile boolean isRun;
    /**
     * Created during construction on the main thread, so the runnables posted to it from
     * TimeProgressThread and by the delayed calls run on the UI thread.
     */
    Handler handler = new Handler();
    UMSocialService mController;

    /**
     * Receives the five step messages from ProgressThread on the main thread, so views are only
     * touched here. Other step values carry no text and fall through the switch.
     */
    Handler handlerPregress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Step 100 is the only one sent with true, which marks the scan as finished before the
            // result flow starts.
            isScan = (Boolean) msg.obj;
            switch (msg.what) {
                case 1:
                    scanProgress.setText("爱哟配对算法开始加载…");
                    break;
                case 35:
                    scanProgress.setText("个人条件匹配中，按住不要放…");
                    break;
                case 70:
                    scanProgress.setText("择偶条件匹配中，请再等等…");
                    break;
                case 90:
                    scanProgress.setText("爱哟指数匹配中，即将完成…");
                    break;
                case 100:
                    scanProgress.setText("配对成功！请松开手指查看缘分指数");
                    // Runs while the finger may still be down. The ACTION_UP branch then sees
                    // isScan as true and leaves the result flow alone.
                    clickSearch();
                    break;
            }
        }
    };

    /**
     * Shows the intro one line at a time as showIntroByLine sends them. A message with what 1 adds
     * a new line that fades in over 1.5 seconds. Any other value marks the last segment: only the
     * confirm image is shown, and that segment's text is not added.
     */
    Handler handlerMatch = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                AlphaAnimation aa = new AlphaAnimation(0, 1);
                aa.setDuration(1500);
                TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.intro_textview, null, false);
                tv.setText(msg.obj.toString());
                matchIntroLayout.addView(tv);
                tv.setAnimation(aa);
                aa.start();
            } else {
                firstOkImage.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_heart_person);
        ViewUtils.inject(this);
        tintManager.setStatusBarTintEnabled(false);
        initViews();
        String recordDay = AppContext.getInstance().getProperty("match_data_date");
        String recordUid = AppContext.getInstance().getProperty("todayHasPlay");
        // Runs before the view choice below and may start an async fetch. Until its callback sets
        // matchData, the touch listener ignores the ball.
        refreshMatchData(recordDay, recordUid);
        // No stored date means the intro has never been confirmed, so the first-run layout is
        // shown. clickFirstOk later writes the date.
        if (StringUtils.isEmpty(recordDay)) {
            firstLayout.setVisibility(View.VISIBLE);
            showIntroByLine();
        } else if (StringUtils.isToday(recordDay)) {
            // The date is today but the stored uid is empty or belongs to another account, so
            // today's run has not been completed on this account and the ball is offered.
            if (StringUtils.isEmpty(recordUid) || !recordUid.equals(getUserInfo().getUid())) {
                showMagicBall();
            } else {
                // Today's run is already done by this user, so the saved match is read from local
                // storage and shown after 100 ms. That value is below 1000, so showSearchResult
                // also fades in and floats the ball.
                matchData = (MatchData) AppContext.getInstance().readObject("MatchData.data");
                showSearchResult(100, matchData);
            }
        } else {
            showMagicBall();
        }
        // The share service is configured here. onActivityResult later forwards sign-in results to
        // it, so it must exist before any share starts.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        UMengShare.initShare(mController);
        MobclickAgent.onEvent(activity, "SuPeiActivity");
    }

    private void initViews() {
        aa = new AlphaAnimation(0, 1);
        aa.setDuration(3000);

        floatAnim = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
                R.anim.float_animation);
        floatAnim.setFillEnabled(true);
        floatAnim.setFillAfter(true);

        int screenHeight = AppUtils.getHeight(activity);
        int screenWidth = AppUtils.getWidth(activity);
        // The ripple area is 80% of the screen height and pinned to the bottom. On a 1920-pixel
        // screen that is (int)(1920 * 0.8) = 1536 pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.8));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        matchIntroLayout = (LinearLayout) findViewById(R.id.match_intro_layout);
        tipsDown = (TextView) findViewById(R.id.tips_down);
        waveView = (WaveView) findViewById(R.id.wave_view);
        percentNum = (TextView) findViewById(R.id.percent_num);
        circleImageView = (CircleImageView) findViewById(R.id.start_search_img);
        rippleBackground = (RippleBackground) findViewById(R.id.circle_scan_layout);
        rippleBackground.setLayoutParams(lp);
        paopaoBg = (ImageView) findViewById(R.id.paopao_bg);
        scanProgress = (TextView) findViewById(R.id.scan_progress);
        description = (TextView) findViewById(R.id.description);
        if (screenWidth < 720) {
            description.setTextSize(AppUtils.px2dip(activity, 18));
        }
        tipsLayoutOne = (LinearLayout) findViewById(R.id.tips_layout_one);
        tipsLayoutTwo = (LinearLayout) findViewById(R.id.tips_layout_two);
        tipsLayoutThree = (LinearLayout) findViewById(R.id.tips_layout_three);
        tipsLayoutFour = (LinearLayout) findViewById(R.id.tips_layout_four);
        star1 = (ImageView) findViewById(R.id.star_one);
        star2 = (ImageView) findViewById(R.id.star_two);
        star3 = (ImageView) findViewById(R.id.star_three);
        star4 = (ImageView) findViewById(R.id.star_four);
        // Chooses the wording of the button that opens the match's profile from the current user's
        // sex value.
        if ("1".endsWith(getUserInfo().getSex())) {
            gotoKnowTv.setText("去了解她");
        } else {
            gotoKnowTv.setText("去了解他");
        }
        // Always returns true, so the view consumes every touch. Presses count only when a match
        // is loaded and the ball is clickable, which clickSearch and showSearchResult turn off.
        circleImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (matchData != null && circleImageView.isClickable()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            rippleBackground.clearAnimation();
                            scanProgress.setVisibility(View.VISIBLE);
                            rippleBackground.startRippleAnimation();
                            // Stops a second thread from starting while one is mid-run: after a
                            // release before step 100, progress is still 0 and a new run begins
                            // from step 1.
                            if (progress == 0 || progress == 100) {
                                isRun = true;
                                progressThread = new ProgressThread();
                                progressThread.start();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Releasing before step 100 stops the thread and marks the match as
                            // failed. Releasing after step 100 is ignored because clickSearch has
                            // already taken over.
                            if (!isScan) {
                                circleImageView.setClickable(true);
                                if (progressThread != null) {
                                    progressThread.close();
                                }
                                scanProgress.setText("配对失败！请长按水晶球");
                                rippleBackground.stopRippleAnimation();
                            }
                            break;
                    }
                }
                return true;
            }
        });
        // When this check returns true, the ball cannot be pressed and a tap on the overlay image
        // only shows a toast asking the user to fill in basic profile data.
        if (checkIfCompleteUserInfo()) {
            paopaoBg.setClickable(true);
            circleImageView.setClickable(false);
            paopaoBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toast("需要填写基本资料才能使用匹配系统哦", true);
                }
            });
        }
        showBackImage();
    }

    /**
     * Walks steps 1 to 100 with a 40 ms sleep each, about 4 seconds if the finger is held, and
     * posts messages only at steps 1, 35, 70, 90 and 100. After close() the loop still runs to 100
     * but skips both messages and sleeps, so the thread ends almost at once.
     */
    private class ProgressThread extends Thread {

        @Override
        public void run() {
            for (int i = 1; i <= 100; i++) {
                if (isRun) {
                    Message msg;
                    switch (i) {
                        case 1:
                            msg = Message.obtain();
                            msg.what = i;
                            msg.obj = false;
                            handlerPregress.sendMessage(msg);
                            break;
                        case 35:
                            msg = Message.obtain();
                            msg.what = i;
                            msg.obj = false;
                            handlerPregress.sendMessage(msg);
                            break;
                        case 70:
                            msg = Message.obtain();
                            msg.what = i;
                            msg.obj = false;
                            handlerPregress.sendMessage(msg);
                            break;
                        case 90:
                            msg = Message.obtain();
                            msg.what = i;
                            msg.obj = false;
                            handlerPregress.sendMessage(msg);
                            break;
                        case 100:
                            // Written before the final message so a press after the scan can start
                            // a new thread. This is the only place progress changes.
                            progress = 100;
                            msg = Message.obtain();
                            msg.what = i;
                            msg.obj = true;
                            handlerPregress.sendMessage(msg);
                            break;
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Only clears the shared flag. The thread is not interrupted and finishes its current
         * sleep first.
         */
        public void close() {
            isRun = false;
        }
    }

    /**
     * Counts from 1 to the match degree at 50 ms per step. A degree of 85 takes about 4.25
     * seconds. The field here hides the outer progress field, which this thread never changes.
     */
    private class TimeProgressThread extends Thread {
        private int progress;

        public TimeProgressThread(int progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            // When the degree is 0 or below, the loop body never runs, so no percent text is
            // posted and the result is not shown from this thread.
            for (int i = 1; i <= progress; i++) {
                // Called from this background thread with a fraction. Step 85 gives 0.85.
                waveView.setProgress(i / 100f);
                final int percent = i;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        percentNum.setText(percent + "%");
                        // The last step of the count matches the degree, so the result is shown
                        // once. It uses a 3000 ms delay, which is not below 1000, so the ball only
                        // floats back in. The uid is stored so a reopen on the same day replays
                        // this result.
                        if (percent == matchData.getMatched_degree()) {
                            showSearchResult(3000, matchData);
                            AppContext.getInstance().setProperty("todayHasPlay", getUserInfo().getUid());
                        }
                    }
                });
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts four falling-star animations from animation resources. Only the second star also
     * fades from 1 to 0 every 3 seconds, without end, in the same set as its movement.
     */
    private void showMeteor() {
        TranslateAnimation ta = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
                R.anim.metero_animation);
        star3.startAnimation(ta);
        TranslateAnimation taOne = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
                R.anim.metero_animation_one);
        star1.startAnimation(taOne);
        AnimationSet animSet = new AnimationSet(true);
        TranslateAnimation taTwo = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
                R.anim.metero_animation_two);
        AlphaAnimation meteorAa = new AlphaAnimation(1, 0);
        meteorAa.setDuration(3000);
        meteorAa.setRepeatCount(Animation.INFINITE);
        meteorAa.setRepeatMode(Animation.RESTART);
        animSet.addAnimation(meteorAa);
        animSet.addAnimation(taTwo);
        star2.startAnimation(animSet);
        TranslateAnimation taFour = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
                R.anim.metero_animation_three);
        star4.startAnimation(taFour);
    }

    private void showWavePaopao() {
        ImageView paopao1 = (ImageView) findViewById(R.id.supei_paopao_1);
        ImageView paopao2 = (ImageView) findViewById(R.id.supei_paopao_2);
        ImageView paopao3 = (ImageView) findViewById(R.id.supei_paopao_3);
        ImageView paopao4 = (ImageView) findViewById(R.id.supei_paopao_4);
        ImageView paopao5 = (ImageView) findViewById(R.id.supei_paopao_5);
        TranslateAnimation ta1 = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
                R.anim.supei_paopao_animation_1);
        TranslateAnimation ta2 = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
                R.anim.supei_paopao_animation_2);
        TranslateAnimation ta3 = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
                R.anim.supei_paopao_animation_3);
        TranslateAnimation ta4 = (TranslateAnimation) AnimationUtils.loadAnimation(activity,
                R.anim.supei_paopao_animation_4);
        paopao1.startAnimation(ta1);
        paopao2.startAnimation(ta2);
        paopao3.startAnimation(ta3);
        paopao4.startAnimation(ta4);
        // The fifth bubble reuses the second bubble's animation object, so both move with the same
        // timing.
        paopao5.startAnimation(ta2);
    }

    /**
     * The two images fade in opposite directions each second and repeat forever, so one brightens
     * while the other dims.
     */
    private void showBackImage() {
        AlphaAnimation backAaTwo = new AlphaAnimation(1, 0);
        backAaTwo.setDuration(1000);
        backAaTwo.setRepeatMode(Animation.RESTART);
        backAaTwo.setRepeatCount(Animation.INFINITE);
        AlphaAnimation backAaThree = new AlphaAnimation(0, 1);
        backAaThree.setDuration(1000);
        backAaThree.setRepeatMode(Animation.RESTART);
        backAaThree.setRepeatCount(Animation.INFINITE);
        backTwoImg.startAnimation(backAaTwo);
        backThreeImg.startAnimation(backAaThree);
    }

    /**
     * Reached from handlerPregress at step 100. It swaps the ball for the wave view and percent
     * text, then starts the bubbles 800 ms later and the degree count at once. Without a loaded
     * match, only the view swap happens.
     */
    private void clickSearch() {
        scanProgress.setVisibility(View.GONE);
        tipsLayoutOne.setVisibility(View.GONE);
        tipsLayoutTwo.setVisibility(View.VISIBLE);
        circleImageView.setClickable(false);
        circleImageView.setVisibility(View.GONE);
        waveView.setVisibility(View.VISIBLE);
        percentNum.setVisibility(View.VISIBLE);
        wavePaopaoLayout.setVisibility(View.VISIBLE);
        if (matchData != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWavePaopao();
                }
            }, 800);
            TimeProgressThread tpt = new TimeProgressThread(matchData.getMatched_degree());
            tpt.start();
        }
    }

    /**
     * Loads the intro resource, splits it on the pipe character, and sends one piece per second.
     * With three pieces, the first two appear as lines and the confirm image appears at about 2
     * seconds.
     */
    private void showIntroByLine() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] introTexts = getResources()
                        .getText(R.string.search_intro).toString()
                        .split("\\|");
                for (int i = 0; i < introTexts.length; i++) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = introTexts[i];
                    if (i == introTexts.length - 1) {
                        msg.what = 0;
                    }
                    handlerMatch.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Fades the ripple area in over 3 seconds while it floats, shows the first tip, and hides the
     * first-run layout. onCreate and clickFirstOk both use it.
     */
    private void showMagicBall() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(aa);
        animationSet.addAnimation(floatAnim);
        rippleBackground.setAnimation(animationSet);
        rippleBackground.setVisibility(View.VISIBLE);
        animationSet.startNow();
        tipsLayoutOne.setVisibility(View.VISIBLE);
        tipsLayoutOne.startAnimation(aa);
        firstLayout.setVisibility(View.GONE);
    }

    /**
     * Disables the ball at once, then after the given delay in ms replaces the scan views with the
     * result text and tips. The overlay then opens the matched profile, and the match avatar is
     * loaded into the ball.
     */
    private void showSearchResult(final int time, MatchData data) {
        final MatchData data1 = data;
        circleImageView.setClickable(false);
        tipsDown.setVisibility(View.VISIBLE);
        tipsDown.startAnimation(aa);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                description.setText("配对指数" + data1.getMatched_degree() + "%，"
                        + data1.getMatched_word());
                rippleBackground.stopRippleAnimation();
                waveView.setVisibility(View.GONE);
                wavePaopaoLayout.setVisibility(View.GONE);
                tipsLayoutTwo.setVisibility(View.GONE);
                supeiBallOne.setVisibility(View.GONE);
                tipsLayoutThree.setVisibility(View.VISIBLE);
                tipsLayoutFour.setVisibility(View.VISIBLE);
                tipsLayoutThree.startAnimation(aa);
                tipsLayoutFour.startAnimation(aa);
                paopaoBg.setVisibility(View.VISIBLE);
                paopaoBg.setClickable(true);
                paopaoBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToUserDetailActivity(activity, data1.getUid());
                    }
                });
                // The cached path passes 100 ms and the ball has not appeared yet, so it needs the
                // fade and the float. The live path passes 3000 ms and the ball is already
                // visible, so it only floats.
                if (time < 1000) {
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(aa);
                    animationSet.addAnimation(floatAnim);
                    rippleBackground.setAnimation(animationSet);
                    rippleBackground.setVisibility(View.VISIBLE);
                    animationSet.startNow();
                } else {
                    rippleBackground.startAnimation(floatAnim);
                }
                ImageUtils.loadNetWorkImageView(activity, circleImageView, "http://images.example/" + data1.getAvatar(), false);
            }
        }, time);
    }

    @OnClick(R.id.back_img)
    public void clickFinish(View v) {
        finish();
        MobclickAgent.onEvent(activity, "SuPeiBackToHome");
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @OnClick(R.id.goto_know_tv)
    public void clickGoToKnow(View v) {
        // Reads matchData with no null check, so it relies on the button being reachable only
        // after a match is loaded.
        skipToUserDetailActivity(activity, matchData.getUid());
    }

    /**
     * Fades the history panel in over the ball and tips, then loads the list. Tapping a row opens
     * that person's profile when the adapter returns a non-null item.
     */
    @OnClick(R.id.show_match_history_tv)
    public void clickShowHistory(View v) {
        MobclickAgent.onEvent(activity, "SuPeiHistory");
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        AlphaAnimation aa_ = new AlphaAnimation(1, 0);
        aa.setDuration(1000);
        aa_.setDuration(1000);
        matchHistoryLL.startAnimation(aa);
        circleLayout.startAnimation(aa_);
        tipsLayoutThree.startAnimation(aa_);
        tipsLayoutFour.startAnimation(aa_);
        supeiBallLight.startAnimation(aa_);
        matchHistoryLL.setVisibility(View.VISIBLE);
        tipsLayoutThree.setVisibility(View.GONE);
        tipsLayoutFour.setVisibility(View.GONE);
        supeiBallLight.setVisibility(View.GONE);
        circleLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // loading is hidden in doElse, which CommonCallback runs after every response.
        ApiClient.getInstance().getMatchHistory(activity, new CommonCallback(activity) {
            @Override
            public void doExtra() {
                // Reads the list from the data object's variables array. An empty array gives an
                // empty list.
                JSONObject data = object.optJSONObject("data");
                JSONArray jsonArray = data.optJSONArray("variables");
                List<MatchPerson> personList = MatchPerson.parse(jsonArray);
                MatchHistoryAdapter adapter = new MatchHistoryAdapter(personList, activity,
                        R.layout.match_history_user_item);
                historyLv.setAdapter(adapter);
                historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        MatchPerson person = (MatchPerson) parent.getAdapter().getItem(position);
                        if (person != null) {
                            skipToUserDetailActivity(activity, person.getUid());
                        }
                    }
                });
            }

            @Override
            public void doElse() {
                loading.setVisibility(View.GONE);
            }
        });
    }

    @OnClick(R.id.back_history)
    public void clickHistoryBack(View v) {
        backToNomal(matchHistoryLL);
    }

    /**
     * Same cross-fade as the history panel, but it loads nothing. backToNomal reverses it through
     * the rule back button.
     */
    @OnClick(R.id.rule_btn)
    public void clickShowRule(View v) {
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        AlphaAnimation aa_ = new AlphaAnimation(1, 0);
        aa.setDuration(1000);
        aa_.setDuration(1000);
        ruleLayout.startAnimation(aa);
        circleLayout.startAnimation(aa_);
        tipsLayoutThree.startAnimation(aa_);
        tipsLayoutFour.startAnimation(aa_);
        supeiBallLight.startAnimation(aa_);
        ruleLayout.setVisibility(View.VISIBLE);
        tipsLayoutThree.setVisibility(View.GONE);
        tipsLayoutFour.setVisibility(View.GONE);
        supeiBallLight.setVisibility(View.GONE);
        circleLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.back_rule)
    public void clickRuleBack(View v) {
        backToNomal(ruleLayout);
    }

    @OnClick(R.id.first_start)
    public void clickToCompleteUserinfo(View v) {
        skip(EditMineBaseInfo.class);
    }

    /**
     * Fades the given panel out and restores the result tips, ball area and light with 1-second
     * fades. Both the history and rule panels come back this way.
     */
    private void backToNomal(LinearLayout layout) {
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        AlphaAnimation aa_ = new AlphaAnimation(1, 0);
        aa.setDuration(1000);
        aa_.setDuration(1000);
        layout.startAnimation(aa_);
        layout.setVisibility(View.GONE);
        tipsLayoutThree.startAnimation(aa);
        tipsLayoutFour.startAnimation(aa);
        circleLayout.startAnimation(aa);
        supeiBallLight.startAnimation(aa);
        tipsLayoutThree.setVisibility(View.VISIBLE);
        tipsLayoutFour.setVisibility(View.VISIBLE);
        circleLayout.setVisibility(View.VISIBLE);
        supeiBallLight.setVisibility(View.VISIBLE);
    }

    /**
     * Shares nothing until a match is loaded. The link carries the current uid, the matched uid
     * and the degree as query parameters.
     */
    @OnClick(R.id.share_score)
    public void clickToShare(View v) {
        if (matchData != null) {
            ShareData data = new ShareData();
            data.setTitle("我遇到了有缘人" + matchData.getNick() + "！");
            data.setContent("我们俩的配对指数是" + matchData.getMatched_degree() + "%，小红娘辣评：\u201C"
                    + matchData.getMatched_word() + "\u201D");
            data.setImageUrl(UMengShare.LOVE_MATCH);
            data.setTagetUrl(UrlManager.getHttpUrl("index_new.php?g=app1&m=Share&a=themostone") + "&m_uid="
                    + getUserInfo().getUid() + "&s_uid=" + matchData.getUid() + "&ppz="
                    + matchData.getMatched_degree());
            UMengShare.postShareContent(mController, activity, data);
        }
    }

    /**
     * Stores today's date so the next open skips the intro, then starts a 1.5-second fade-out.
     * showMagicBall sets the same layout to GONE right away.
     */
    @OnClick(R.id.try_ok_text)
    public void clickFirstOk(View v) {
        Date today = new Date();
        String nowDate = StringUtils.dateFormater.format(today);
        AppContext.getInstance().setProperty("match_data_date", nowDate);
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1500);
        firstLayout.startAnimation(fadeOut);
        showMagicBall();
    }

    @OnClick(R.id.try_again)
    public void clickTryAgain(View v) {
        requestMatchDataAgain(false);
        MobclickAgent.onEvent(activity, "SuPeiOnceMore");
    }

    /**
     * Fetches a new match in every case except one: the stored date is today and the stored uid
     * equals the current user's uid. In that case onCreate replays the saved result instead.
     */
    private void refreshMatchData(String recordDay, String recordUid) {
        if (StringUtils.isEmpty(recordDay) || StringUtils.isToday(recordDay)) {
            if (!StringUtils.isEmpty(recordUid) && !recordUid.equals(getUserInfo().getUid())) {
                requestMatchData();
            } else {
                if (StringUtils.isEmpty(recordDay) || StringUtils.isEmpty(recordUid)) {
                    requestMatchData();
                }
            }
        } else {
            requestMatchData();
        }
    }

    /**
     * On success it replaces matchData and saves it. Saving clears the played uid, so today's
     * result only counts as seen once the wave count finishes.
     */
    private void requestMatchData() {
        ApiClient.getInstance().getMatchLoveData(activity, new CommonCallback(activity) {
            @Override
            public void doExtra() {
                JSONObject data = object.optJSONObject("data");
                matchData = MatchData.parse(data);
                saveMatchDataLocal(matchData);
            }
        });
    }

    /**
     * The server answers with a non-zero need_pay value when this retry costs gems. That value
     * goes to the dialog, which calls back with pay set to true. A zero value means the new match
     * is applied at once, and a paid retry also sends a broadcast so other screens refresh the
     * user's gem count.
     */
    private void requestMatchDataAgain(final boolean pay) {
        ApiClient.getInstance().getMatchLoveDataAgain(activity, pay, new CommonCallback(activity) {
            @Override
            public void doExtra() {
                JSONObject data = object.optJSONObject("data");
                int pays = data.optInt("need_pay", 0);
                if (pays != 0) {
                    alertPayDiamondsDialog(pays);
                } else {
                    matchData = MatchData.parse(data);
                    saveMatchDataLocal(matchData);
                    clearDataAndViewsTryAgain();
                    if (pay) {
                        sendMineBroadcast("action.update.homekeys");
                    }
                }
            }
        });
    }

    /**
     * Returns the screen to its pre-scan state so the new match can be scanned: the ball is
     * clickable again with the default avatar, the wave is reset to 0, and the result tips are
     * hidden.
     */
    private void clearDataAndViewsTryAgain() {
        AlphaAnimation aa_ = new AlphaAnimation(1, 0);
        aa_.setDuration(1000);
        circleImageView.setClickable(true);
        circleImageView.setImageResource(R.drawable.supei_default_avatar);
        paopaoBg.setClickable(false);
        scanProgress.setText("");
        waveView.setProgress(0);
        waveView.setVisibility(View.GONE);
        supeiBallOne.setVisibility(View.VISIBLE);
        tipsDown.setVisibility(View.VISIBLE);
        tipsLayoutOne.setVisibility(View.VISIBLE);
        supeiBallOne.startAnimation(aa);
        tipsDown.startAnimation(aa);
        tipsLayoutOne.startAnimation(aa);
        tipsLayoutThree.setVisibility(View.GONE);
        tipsLayoutFour.setVisibility(View.GONE);
        tipsLayoutFour.startAnimation(aa_);

    }

    /**
     * Saves the match, stamps today's date and empties the played uid. onCreate and
     * refreshMatchData read these three values on the next open.
     */
    private void saveMatchDataLocal(MatchData matchData) {
        AppContext.getInstance().saveObject(matchData, "MatchData.data");
        AppContext.getInstance().setProperty("match_data_date",
                StringUtils.dateFormater.format(new Date()));
        AppContext.getInstance().setProperty("todayHasPlay", "");
    }

    /**
     * Compares keys plus gems with the required count. With 0 keys, 1 gem and a need of 2, the
     * dialog reports that 1 more gem is needed and offers the purchase screen; otherwise
     * confirming repeats the request as paid. It only shows the dialog while the activity is not
     * finishing.
     */
    private void alertPayDiamondsDialog(final int num) {
        final HomeData homeData = readHomeDataByUid(getUserInfo());
        if (homeData == null) {
            toast("数据出错，请尝试退出账号重新登录", false);
        } else {
            CustomDialog dialog = new CustomDialog(this, new CustomDialog.ButtonRespond() {
                @Override
                public void respondPosButton() {
                    if ((homeData.getKeys() + homeData.getGem()) < num) {
                        skip(PayAccountActivity.class);
                    } else {
                        requestMatchDataAgain(true);
                    }
                }

                @Override
                public void respondNegButton() {
                }
            });
            String message;
            String posBtn = "确定";
            String negBtn;
            if ((homeData.getKeys() + homeData.getGem()) < num) {
                dialog.setTitle("爱情宝石不够了");
                posBtn = "去购买";
                negBtn = "留在本页";
                message = "你还差" + (num - homeData.getKeys() - homeData.getGem()) + "颗宝石";
                dialog.setPosButtonBackgroundImage(R.drawable.alertdialog_left_btn);
                dialog.setNegButtonBackgroundImage(R.drawable.alertdialog_right_btn);
            } else {
                dialog.setTitle("解锁提示");
                negBtn = "再想想";
                message = "每天1次免费速配机会，今天再测一次将消耗1颗宝石";
            }
            dialog.setMessage(message);
            dialog.setPosButtonText(posBtn);
            dialog.setNegButtonText(negBtn);
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the share service's sign-in handler for this request code, if it has
        // one, so a share that needed a login can finish.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
