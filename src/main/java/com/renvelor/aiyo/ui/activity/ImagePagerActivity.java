/*
 * Full-screen viewer that pages through a list of image URLs passed in the intent, starting at a
 * given index, with a dot indicator and a menu to save the current image. The pager and indicator
 * are set to the same start position. onSaveInstanceState stores the current page so a recreated
 * activity resumes on it instead of on the intent's index.
 */
package com.renvelor.aiyo.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.ImagePagerAdapter;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.pagerindicator.CirclePageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class ImagePagerActivity extends BaseActivity {

    /**
     * Intent extra keys: MIDDLE_IMAGES holds the URL list and IMAGE_POSITION the start index.
     */
    public static final String MIDDLE_IMAGES = "middle_images";
    public static final String IMAGE_POSITION = "image_position";

    private static final String STATE_POSITION = "STATE_POSITION";

    private ViewPager viewPager;
    private ArrayList<String> middlePicUrls;

    @ViewInject(R.id.title_name) private TextView titleName;


    private ImagePagerAdapter pagerAdapter;
    private int pagerPosition;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_pager);
        ViewUtils.inject(this);

        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        middlePicUrls = bundle.getStringArrayList(MIDDLE_IMAGES);
        // Defaults to 0 when no start index is given; a saved-state value overrides it below.
        pagerPosition = bundle.getInt(IMAGE_POSITION, 0);
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        viewPager = (ViewPager) findViewById(R.id.statusImgPager);
        pagerAdapter = new ImagePagerAdapter(this, middlePicUrls);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pagerPosition);

        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
        mIndicator.setCurrentItem(pagerPosition);

        // The dot indicator is hidden when there is one image or none.
        if(middlePicUrls.size() <= 1) {
            mIndicator.setVisibility(View.GONE);
        }

        titleName.setText("图片查看");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
    }

    @OnClick(R.id.id_title_bar_back) public void clickFinish(View v) {
        finish();
    }

    @OnClick(R.id.title_more) public void clickMore(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_image_pager, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_download:
                        // The URL is looked up by the pager's current index in the same list the
                        // adapter shows.
                        String imgUrl = middlePicUrls.get(viewPager.getCurrentItem());
                        if (!StringUtils.isEmpty(imgUrl)) {
                            // The file name is aiyo_ followed by the current time in milliseconds
                            // and .jpg, so repeated saves get different names.
                            saveImage(imgUrl, "aiyo_" + System.currentTimeMillis() + ".jpg");
                        }
                        break;
                }
                // Returning false reports the menu item as not consumed.
                return false;
            }
        });
        popup.show();
    }
}
