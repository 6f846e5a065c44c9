/*
 * Shows two follow lists, the ones the user follows and the ones following the user, in
 * fragment_container, switched by a radio group. On first creation the follows list is added; on
 * recreation the restored fragments are rebound to the fields instead. click hides both lists and
 * then shows the chosen one, creating the followers list the first time it is picked.
 */
package com.renvelor.aiyo.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.fragment.LikeMeFragment;
import com.renvelor.aiyo.ui.fragment.MeLikeFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MeLikeActivity extends BaseActivity {

    @ViewInject(R.id.like_rb_group)
    private RadioGroup rbGroup;
    /**
     * Each field is null until its fragment is added or restored; hideFragments skips the null
     * ones.
     */
    MeLikeFragment meLikeFragment; // 我关注
    LikeMeFragment likeMeFragment; // 关注我
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_me_activity);

        ViewUtils.inject(this);
        initViews();

        // A fresh instance is created on every creation; on recreation the loop below replaces it
        // with the restored fragment when one is found.
        meLikeFragment = MeLikeFragment.newInstance();
        fm = getSupportFragmentManager();
        // Adding only when there is no saved state keeps a restored activity from stacking a
        // second copy of the list.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.fragment_container, meLikeFragment).commit();
        } else {
            // Recreated: fm has put the lists back, so those are the ones click() shows and hides.
            for (Fragment f : fm.getFragments()) {
                if (f instanceof MeLikeFragment) meLikeFragment = (MeLikeFragment) f;
                else if (f instanceof LikeMeFragment) likeMeFragment = (LikeMeFragment) f;
            }
        }
    }

    private void initViews() {

        setTitleBarName(getTextRes(R.string.string_my_like));

        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                click(checkedId);

            }

        });

    }

    /**
     * Hides both lists, then shows or adds the one for the checked button in one commit; any other
     * id leaves both hidden.
     */
    void click(int id) {
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragments(transaction);
        switch (id) {
            case R.id.me_like_rb:
                if (meLikeFragment == null) {
                    meLikeFragment = MeLikeFragment.newInstance();
                    transaction.add(R.id.fragment_container, meLikeFragment);
                } else {
                    transaction.show(meLikeFragment);

                }
                break;
            case R.id.like_me_rb:
                if (likeMeFragment == null) {
                    likeMeFragment = LikeMeFragment.newInstance();
                    transaction.add(R.id.fragment_container, likeMeFragment);
                } else {
                    transaction.show(likeMeFragment);
                }
                break;

            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (meLikeFragment != null) {
            transaction.hide(meLikeFragment);
        }
        if (likeMeFragment != null) {
            transaction.hide(likeMeFragment);
        }
    }
}
