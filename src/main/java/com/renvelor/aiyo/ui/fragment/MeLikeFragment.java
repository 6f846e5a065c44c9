/*
 * Shows, in a grid, the users returned by the love_list request with tdr=0, and opens a user's
 * detail screen when a cell is tapped. onActivityCreated wires the adapter to likeItems before
 * requesting data, and the response refills that same list and notifies the adapter. Apart from
 * the tdr value, it differs from LikeMeFragment only in wrapping the grid setup in a try/catch.
 */
package com.renvelor.aiyo.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.LikeItemsGridViewAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.api.UrlManager;
import com.renvelor.aiyo.bean.LikeItem;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MeLikeFragment extends BaseFragment{

    /**
     * Shared between the adapter and the response callback; it must be mutated in place, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<LikeItem> likeItems;
    Handler handler = new Handler();
    private LikeItemsGridViewAdapter gridViewAdapter;
    private GridView likeGridView;

    public static MeLikeFragment newInstance() {
        return new MeLikeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like,container,false);
        likeGridView = (GridView) view.findViewById(R.id.like_gridview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGridview();
        // tdr=0 here, against tdr=1 in LikeMeFragment, is what selects the other list from the
        // same endpoint.
        loadDatas(UrlManager.getHttpUrl("index_new.php?g=app1&m=Space&a=love_list&tdr=0"));
    }

    private void initGridview() {
        try {
            // Created only once per fragment instance, so a rebuilt view keeps the users already
            // loaded.
            if(likeItems == null){
                likeItems = new ArrayList<>();
            }
            gridViewAdapter = new LikeItemsGridViewAdapter(likeItems,getActivity(),R.layout.item_me_like);
            likeGridView.setAdapter(gridViewAdapter);
            likeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the adapter at the tapped position; only a non-null item
                    // opens the user's detail screen.
                    LikeItem item = (LikeItem) parent.getAdapter().getItem(position);
                    if(item != null){
                        BaseActivity.skipToUserDetailActivity(getActivity(),item.getUid());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadDatas(String url) {
        showDialog();
        ApiClient.getInstance().getLikeUsers(getActivity(), url, new CommonCallback(getActivity()) {
            @Override
            public void doExtra() {
                // The parse and update are posted so they run on the handler's thread, the one
                // that created the fragment, before the adapter is notified.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<LikeItem> likeItemList = LikeItem.parse(object.optJSONObject("data").optJSONArray("variables"));
                        // A null or empty response keeps whatever users were shown before.
                        if(likeItemList != null && likeItemList.size() !=0){
                            likeItems.clear();
                            likeItems.addAll(likeItemList);
                            gridViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void doElse() {
                // The only dismissal in this class of the dialog opened at the start of loadDatas.
                dismissDialog();
            }
        });
    }
}
