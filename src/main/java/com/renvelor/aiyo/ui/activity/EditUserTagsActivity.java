/*
 * Lets the signed-in user choose personality, interest and partner-preference tags, with at most
 * two, three and three picks. The tag catalogue is fetched from the server, and the first three
 * arrays in the response fill three grids. Any tag whose id appears in the user's saved tag or
 * request-tag strings starts out highlighted and is added to the selection list for its type.
 * Clicks toggle a tag between coloured and grey and keep those lists in step. Submitting joins the
 * ids into comma-separated strings, sends them, stores the returned login data and posts an event
 * string before closing.
 */
package com.renvelor.aiyo.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.api.CommonCallback2;
import com.renvelor.aiyo.bean.LoginData;
import com.renvelor.aiyo.bean.Tag;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class EditUserTagsActivity extends BaseActivity {
    @ViewInject(R.id.nature_tag_gridLayout)
    private GridLayout natureGridLayout;
    @ViewInject(R.id.interest_tag_gridLayout)
    private GridLayout interestGridLayout;
    @ViewInject(R.id.request_tag_gridLayout)
    private GridLayout requestGridLayout;
    /**
     * String posted on EventBus after a successful save, so subscribers can tell that the tags
     * changed.
     */
    public static final String UPDATE_USER_TAGS="update_user_tags";
    /**
     * Created with the activity, so it posts to the thread that built the activity, which is
     * normally the main thread; grid building goes through it.
     */
    Handler handler = new Handler();
    private List<Tag> natureTags;
    private List<Tag> interestTags;
    private List<Tag> requestTags;
    /**
     * Current selections for types "1", "2" and "3". They hold the same Tag objects the grids were
     * built from, so remove(tag) in chooseTag drops the clicked tag. They are filled both when
     * grids are built and on clicks, and read on submit.
     */
    ArrayList<Tag> natureTagList;
    ArrayList<Tag> interestTagList;
    ArrayList<Tag> requestTagList;
    /**
     * Comma-separated saved ids, used only by isChooseTag to decide which tags start highlighted.
     */
    private String tags;
    private String reqTags;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tags);
        ViewUtils.inject(this);

        initViewsAndData();

    }

    private void initViewsAndData() {
        setTitleBarName("编辑标签");
        // Read before loadData so both strings are set by the time the grids are built.
        tags=getUserInfo().getTags();
        reqTags=getUserReq().getRtags();

        // These initial capacities match the per-type caps that chooseTag enforces.
        natureTagList=new ArrayList<Tag>(2);
        interestTagList=new ArrayList<Tag>(3);
        requestTagList=new ArrayList<Tag>(3);
        loadData();

    }

    private void loadData() {
        // The dialog is dismissed in doElse.
        showDialog();
         ApiClient.getInstance().getTags(activity,getToken(),new CommonCallback(activity) {

             @Override
             public void doExtra() {
                 // Expects data.variables to be an array of arrays: index 0 is personality, 1 is
                 // interest and 2 is partner preference. Any further entries are ignored.
                 JSONArray variables=object.optJSONObject("data").optJSONArray("variables");
                 for (int i=0;i<variables.length();i++){
                     if(i==0){
                         natureTags=Tag.parse(variables.optJSONArray(i));
                         initGridLayoutData(natureGridLayout,natureTags );
                     }else if(i==1){
                         interestTags=Tag.parse(variables.optJSONArray(i));
                         initGridLayoutData(interestGridLayout,interestTags );
                     }else if(i==2){
                         requestTags=Tag.parse(variables.optJSONArray(i));
                         initGridLayoutData(requestGridLayout,requestTags );
                     }
                 }
             }

             @Override
             public void doElse() {
                 dismissDialog();
             }
         });


    }

    private void initGridLayoutData(final GridLayout gridLayout, final List<Tag>tags) {
        // A null or empty list leaves the grid untouched.
        if(tags==null||tags.size()==0)return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<tags.size();i++){
                    // mutate() gives each view its own drawable state, so changing the stroke here
                    // does not restyle every other view inflated from the same shape resource.
                    GradientDrawable below_Shape =(GradientDrawable)getResources().getDrawable(R.drawable.tag_shape_nomal).mutate();
                    final LinearLayout convertView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_tag_textview_nomal,null);
                    TextView tag_tv = (TextView) convertView.findViewById(R.id.tag_tv);
                    final Tag tag=tags.get(i);
                    tag_tv.setText(tag.getTag());
                    // A saved tag goes into the list named by its own type field, whatever grid it
                    // sits in. No cap applies at this point, so a saved set above the cap shows in
                    // full, and chooseTag then refuses new picks until some are cleared.
                    if(isChooseTag(tag.getId())){
                        tags.get(i).setIsSelected(1);
                        tag.setIsSelected(1);
                        if("1".equals(tag.getType())){
                            natureTagList.add(tag);
                        }else if("2".equals(tag.getType())){
                            interestTagList.add(tag);
                        }else if("3".equals(tag.getType())){
                            requestTagList.add(tag);
                        }
                        // Colours come as hex without the hash. For example, "ff6600" becomes
                        // "#ff6600". Selected tags get a 2 px stroke, and unselected ones a 1 px
                        // grey stroke.
                        below_Shape.setStroke(2, Color.parseColor("#"+tags.get(i).getColor()));
                        tag_tv.setTextColor(Color.parseColor("#"+tags.get(i).getColor()));
                    }else{
                        below_Shape.setStroke(1, Color.parseColor("#666666"));
                        tag_tv.setTextColor(Color.parseColor("#666666"));
                    }
                    // The listener captures this Tag object, so a toggle changes the same instance
                    // that the selection lists hold.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chooseTag(tag,v);
                        }
                    });

                    tag_tv.setBackgroundDrawable(below_Shape);
                    gridLayout.addView(convertView);
                }
            }
        });
    }

    /**
     * Joins both saved strings and looks for an exact match. For example, tags "3,7" and reqTags
     * "12" split into ["3","7","12"], so id "7" returns true. A padded value such as " 7" would
     * not match.
     */
    private boolean isChooseTag(String tag) {
        if((!StringUtils.isEmpty(tags)||!StringUtils.isEmpty(reqTags))){
            String []tagList=(tags+","+reqTags).split(",");
            for (int i=0;i<tagList.length;i++){
                if(tagList[i].equals(tag)){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * If the tag is selected, it is cleared and greyed. Otherwise it is added only while its list
     * is below the cap: 2 for type "1", 3 for types "2" and "3". At the cap a toast is shown
     * instead. Tags of any other type do nothing.
     */
    private void chooseTag(Tag tag, View v) {
        String type=tag.getType();
        TextView tv =(TextView)v.findViewById(R.id.tag_tv);
        // Each click builds a fresh mutated drawable and sets it as the background, so no styling
        // carries over from the previous state.
        GradientDrawable below_Shape = (GradientDrawable)getResources().getDrawable(R.drawable.tag_shape_nomal).mutate();
        if("1".equals(type)){
            if(1==tag.getIsSelected()){
                tag.setIsSelected(0);
                natureTagList.remove(tag);
                tv.setTextColor(Color.parseColor("#666666"));
                below_Shape.setStroke(1, Color.parseColor("#666666"));
                tv.setBackgroundDrawable(below_Shape);
            }else{
                if(natureTagList.size()<2){
                    tag.setIsSelected(1);
                    natureTagList.add(tag);
                    below_Shape.setStroke(2, Color.parseColor("#"+tag.getColor()));
                    tv.setTextColor(Color.parseColor("#"+tag.getColor()));
                    tv.setBackgroundDrawable(below_Shape);
                }else{
                    toast("最多选择2个性格标签哦",false);
                }
            }
        }else  if("2".equals(type)){
            if(1==tag.getIsSelected()){
                tag.setIsSelected(0);
                interestTagList.remove(tag);
                tv.setTextColor(Color.parseColor("#666666"));
                below_Shape.setStroke(1, Color.parseColor("#666666"));
                tv.setBackgroundDrawable(below_Shape);
            }else{
                if(interestTagList.size()<3){
                    tag.setIsSelected(1);
                    interestTagList.add(tag);
                    below_Shape.setStroke(2, Color.parseColor("#"+tag.getColor()));
                    tv.setTextColor(Color.parseColor("#"+tag.getColor()));
                    tv.setBackgroundDrawable(below_Shape);
                }else{
                    toast("最多选择3个兴趣标签哦",false);
                }
            }
        }else  if("3".equals(type)){
            if(1==tag.getIsSelected()){
                tag.setIsSelected(0);
                requestTagList.remove(tag);
                tv.setTextColor(Color.parseColor("#666666"));
                below_Shape.setStroke(1, Color.parseColor("#666666"));
                tv.setBackgroundDrawable(below_Shape);
            }else{
                if(requestTagList.size()<3){
                    tag.setIsSelected(1);
                    requestTagList.add(tag);
                    below_Shape.setStroke(2, Color.parseColor("#"+tag.getColor()));
                    tv.setTextColor(Color.parseColor("#"+tag.getColor()));
                    tv.setBackgroundDrawable(below_Shape);
                }else{
                    toast("最多选择3个择偶标签哦",false);
                }
            }
        }

    }


    /**
     * At least one personality tag and one partner-preference tag are needed; interest tags are
     * optional.
     */
    @OnClick(R.id.confirm_modify_tag_btn)
    public void onClickSubmit(View v) {
        String tag="";
        String rtag="";
        if(natureTagList.size()<1){
            toast("亲，性格标签必须选择1个哦",false);
        }else if(requestTagList.size()<1){
            toast("亲，择偶标签必须选择1个哦",false);
        }else{
            // Each id is prepended with a trailing comma, so ids come out in reverse order and the
            // string ends in ",". For example, picks 4 then 9 give "9,4,". Interest ids are then
            // prepended ahead of these.
            for (int i=0;i<natureTagList.size();i++){
                tag=natureTagList.get(i).getId()+","+tag;
            }
            if(interestTagList!=null&&interestTagList.size()!=0){
                for (int i=0;i<interestTagList.size();i++){
                    tag=interestTagList.get(i).getId()+","+tag;
                }
            }
            if(requestTagList!=null&&requestTagList.size()!=0){
                for (int i=0;i<requestTagList.size();i++){
                    rtag=requestTagList.get(i).getId()+","+rtag;
                }
            }


            // substring drops the trailing comma from each string. Both arguments depend on
            // whether rtag is empty. Reaching this branch needs at least one request tag, so rtag
            // is non-empty here and both strings are trimmed.
            ApiClient.getInstance().editTags(activity, StringUtils.isEmpty(rtag)?"":tag.substring(0,tag.length()-1), StringUtils.isEmpty(rtag)?"":rtag.substring(0, rtag.length() - 1), new CommonCallback2<LoginData>(activity, LoginData.getParser()) {
                @Override
                public void onRequestEnd() {

                }

                // The stored login data is replaced first, so listeners reacting to the event read
                // the new tags. The activity then closes.
                @Override
                public void doSuccess(LoginData loginData) {
                    saveLoginData(loginData);
                    EventBus.getDefault().post(UPDATE_USER_TAGS);
                    toast("修改成功",false);
                    finish();
                }
            });


        }
    }
}
