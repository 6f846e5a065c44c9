/*
 * Shows a custom-styled dialog that lists topic suggestions, using five built-in topics when the
 * caller passes none. A tap on a topic hands its text to the TextCallbackListener and leaves the
 * dialog open. Either button calls the matching ButtonRespond method and then dismisses the
 * dialog.
 */
package com.renvelor.aiyo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.renvelor.aiyo.R;

import java.util.ArrayList;

public class TopicRecomDialog extends Dialog implements android.view.View.OnClickListener {
    protected Context context;
    protected Button btnLeft;
    protected Button btnRight;
    protected ListView topicLv;

    protected ButtonRespond btnRespond;

    private TextCallbackListener callbackListener;

    public TopicRecomDialog(Context context,ButtonRespond _btnRespond,ArrayList<String> datas) {
        super(context,R.style.custom_dialog);
        // The layout has to be set first, because the findViewById calls below look inside it and
        // would find nothing before it exists.
        setContentView(R.layout.topic_recommend_alertdialog);
        this.context = context;
        btnRespond = _btnRespond;

        btnLeft = (Button) findViewById(R.id.alertdialog_btn_left);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) findViewById(R.id.alertdialog_btn_right);
        btnRight.setOnClickListener(this);

        topicLv = (ListView) findViewById(R.id.topic_listview);

        setAdapter(context,datas);

        topicLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the text back from the adapter, so it is the string shown at that row,
                // even when the built-in topics were used.
                String content = (String) parent.getAdapter().getItem(position);
                // setTextCallback must be called before the user taps a topic, since the listener
                // is used without a check.
                callbackListener.onListener(content);
            }
        });

    }

    public void setTextCallback(TextCallbackListener callback){
        this.callbackListener = callback;
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, and clicks from any other view id do nothing.
        switch (v.getId()){
            case R.id.alertdialog_btn_left:
                btnRespond.respondLeftButton();
                this.dismiss();
                break;
            case R.id.alertdialog_btn_right:
                btnRespond.respondRightButton();
                this.dismiss();
                break;
        }
    }

    /**
     * Builds a new list on each call, so the built-in topics are never shared between dialogs.
     */
    private ArrayList<String> getData(){
        ArrayList<String> data = new ArrayList<String>();

        data.add("你今天吃的什么啊，味道好不好？");
        data.add("你目前从事什么工作呀，待遇好不好？");
        data.add("你的家乡有什么特产，介绍一下呢");
        data.add("不如介绍一下你自己吧");
        data.add("各自介绍下各自的家庭情况吧");

        return data;
    }

    private void setAdapter(Context context,ArrayList<String> datas){

        // Fall back to the built-in topics when none are given
        if(datas == null || datas.size() == 0){
            datas = getData();
        }
        // ArrayAdapter with only a row layout expects that layout to be a TextView and fills it
        // with each string.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.guide_topic_item_text,datas);
        topicLv.setAdapter(adapter);

    }


    public interface ButtonRespond{
        void respondLeftButton();
        void respondRightButton();
    }
    public interface TextCallbackListener{
        void onListener(String topic);
    }
}
