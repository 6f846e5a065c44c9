/*
 * Shows the first-run guide as a full-screen pager of drawable pages and, when the last page is
 * tapped, records the current version code and moves on to the main or login screen. onCreate
 * measures the screen and builds the adapter over a list of drawable ids. The adapter decodes each
 * page at screen size and attaches the exit click only to the last page.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Read once in onCreate and used for every page to decode its bitmap at screen size.
     */
    private int screenHeight, screenWidth;
    GuideImagesPagerAdapter imagesPagerAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        screenHeight = AppUtils.getHeight(activity);
        screenWidth = AppUtils.getWidth(activity);
        ArrayList<Integer> listIds = new ArrayList<Integer>();
        // With a single page, index 0 is also the last one, so this page carries the exit click.
        listIds.add(R.drawable.guide_page);
        imagesPagerAdapter = new GuideImagesPagerAdapter(listIds, this);
        viewPager.setAdapter(imagesPagerAdapter);
    }

    class GuideImagesPagerAdapter extends PagerAdapter {

        private ArrayList<Integer> imageIds;
        private Context context;

        public GuideImagesPagerAdapter(ArrayList<Integer> imageIds, Context context) {
            this.imageIds = imageIds;
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(ImageUtils.getSuitableBg(activity , screenWidth, screenHeight, imageIds.get(position)));
            // last is getCount() minus 1: with one image it is 0, with three it would be 2; every
            // other page is made non-clickable.
            int last = getCount() - 1;
            if (last == position) {
                image.setClickable(true);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        int vCode = StringUtils.getVersionCode(activity);
                        // Saves the current version code as the "versionCode" property before
                        // leaving the guide.
                        AppContext.getInstance().setProperty(
                                "versionCode", String.valueOf(vCode));
                        Intent it;
                        String token = getToken();
                        // A non-empty stored token goes to MainActivity and an empty one to
                        // LoginActivity; finish then removes the guide from the back stack.
                        if(!StringUtils.isEmpty(token)) {
                            it = new Intent(GuideActivity.this, MainActivity.class);
                        } else {
                            it = new Intent(GuideActivity.this, LoginActivity.class);
                        }
                        startActivity(it);
                        finish();
                    }
                });
            } else {
                image.setClickable(false);
            }
            container.addView(image, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return imageIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the ImageView itself, which instantiateItem returns as the key
            // object.
            return view.equals(object);
        }

    }

}
