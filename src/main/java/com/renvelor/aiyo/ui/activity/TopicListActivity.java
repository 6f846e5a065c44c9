/*
 * Lists topics page by page and opens TopicDetailActivity for a tapped topic. BaseListActivity
 * drives the paging: onCreate asks for page 1, and requestData fetches a page, records the total
 * and current page, and either appends to or replaces itemList before updateUI.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.TopicAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 话题列表
 */
public class TopicListActivity extends BaseListActivity<TopicAdapter, Topic> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData(false, 1);
    }

    @Override
    public TopicAdapter createAdapter() {
        return new TopicAdapter(activity);
    }

    @Override
    public void clickItem(AdapterView<?> parent, int position) {
        // Null topics are ignored; the id is passed as "id", the extra TopicDetailActivity reads.
        Topic topic = (Topic) parent.getAdapter().getItem(position);
        if (topic != null) {
            Intent intent = new Intent(activity, TopicDetailActivity.class);
            intent.putExtra("id", topic.getId());
            startActivity(intent);
        }
    }

    @Override
    public void requestData(final boolean refresh, final int page) {
        // The dialog shows only for the first non-refresh load; a refresh's indicator is completed
        // in doElse.
        if (!refresh && page == 1) {
            showDialog();
        }
        ApiClient.getInstance().getTopicList(activity, PAGE_SIZE, page, new CommonCallback(activity) {

            @Override
            public void doExtra() {
                JSONObject json = object.optJSONObject("data");
                total = json.optInt("count");
                currentPage = page;
                if (itemList == null) {
                    itemList = new ArrayList<Topic>();
                }
                // A refresh replaces the list with the fetched page instead of appending to it.
                if (refresh) {
                    itemList.clear();
                }
                List<Topic> lst = Topic.parse(json.optJSONArray("topics"));
                itemList.addAll(lst);
                updateUI(itemList);
            }

            @Override
            public void doElse() {
                // Re-enables paging, stops the pull-to-refresh indicator and closes the dialog.
                isLoading = true;
                listView.onRefreshComplete();
                dismissDialog();
            }
        });
    }

    @Override
    public int getActivityTitleRes() {
        return R.string.topic_list;
    }

}
