/*
 * Searches goods inside a single store. onCreate reads the store id and coordinates from the
 * launching intent, and initView then binds the SearchView and a list adapter over goodsList. Each
 * onSearch call posts storeId and the entered text through Netroid. The inner NetResponseListener
 * shows a loading dialog, refills goodsList in place on a successful reply, and on finish hides
 * the dialog and refreshes the adapter. onDestroy unregisters the adapter from EventBus.
 */
package com.sydanix.icommunity.ui.shopping.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.icommunity.AppConfig;
import com.sydanix.icommunity.ICApp;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.shopping.Goods;
import com.sydanix.icommunity.widget.SearchView;
import com.sydanix.icommunity.widget.adapter.InnerSearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class InnerSearchActivity extends Activity implements View.OnClickListener, SearchView.SearchViewListener {
	private ListView goodsLV;
	private SearchView innerSV;
    private String storeId;
    /**
     * Holds the intent coordinates under the keys "lan" and "lon" and is handed to the adapter in
     * initView.
     */
    private Map<String,Double> location=new HashMap<String, Double>();
	private ArrayMap<String,Object> innerParams=new ArrayMap<String,Object>();
	/**
	 * SEARCH_INNER is the type given to every listener created here, and onSuccess only parses
	 * result data when the type matches it.
	 */
	private int SEARCH_INNER=0,CARD_LIST=1;
	private List<Goods> goodsList=new ArrayList<Goods>();
	private InnerSearchAdapter searchAdapter;
	private LoadingDialog loadingDialog;
	private TextView backTV;
	private Double mLan,mLon;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inner_search);
		((ICApp)getApplicationContext()).allAct.add(this);
		storeId=getIntent().getStringExtra("storeId");
		// Missing extras default to 0.0, so location always holds numbers, never null.
		mLan=getIntent().getDoubleExtra("lan", 0.0);
		mLon=getIntent().getDoubleExtra("lon", 0.0);
		location.put("lan", mLan);
		location.put("lon", mLon);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(searchAdapter);
	}
    
	private void initView(){
		goodsLV=(ListView) findViewById(R.id.lv_inner_search);
		innerSV=(SearchView) findViewById(R.id.sv_inner_search);
		innerSV.setSearchViewListener(this);
		
		// goodsList is cleared and refilled by the listener rather than reassigned, so the list
		// object given to the adapter here stays the one that is updated.
		searchAdapter=new InnerSearchAdapter(this,goodsList,storeId,location);
		goodsLV.setAdapter(searchAdapter);
		loadingDialog=new LoadingDialog(this);
		
		backTV=(TextView) findViewById(R.id.tv_search_back);
		backTV.setOnClickListener(this);
	}
	
	/**
	 * innerParams is reused across searches and cleared first, so no key from an earlier request
	 * leaks in; searching "milk" sends storeId and searchContent=milk to URI_SEARCH_INNER.
	 */
	private void getSearchResult(String searchContent){
		innerParams.clear();
		innerParams.put("storeId", storeId);
		innerParams.put("searchContent", searchContent);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_SEARCH_INNER , innerParams, new NetResponseListener(SEARCH_INNER)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	private class NetResponseListener extends BasicResponseListener<JSONObject> {

	    private int type;

	    public NetResponseListener(int type) {
	        this.type = type;
	    }


	    @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
        	Log.v("innerSearch", response.toString());
            try {
                // If success is false, the server's msg is toasted and the previous results stay.
                // Because clear runs before getJSONArray("data"), a successful reply without
                // "data" throws JSONException after the list is already emptied, leaving no
                // results.
                if (response.getBoolean("success")) {
                    if (this.type == SEARCH_INNER) {

                    	goodsList.clear();
                    	goodsList.addAll(JsonUtil.toBeanList(response.getJSONArray("data"),Goods.class));
                    }
                } else {
                    ToastUtil.toast(getApplicationContext(),response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
            // The refresh happens here rather than in onSuccess, so the list is redrawn whenever
            // onFinish runs, whatever the reply was.
            searchAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(NetroidError error) {
        	// Timeouts and missing connections ask the user to check the network, while
        	// ServerError and every other error show the same request-failed message.
        	if (error instanceof TimeoutError || error instanceof NoConnectionError) {
        		ToastUtil.toast(getApplicationContext(),R.string.warn_check_network);
        	} else if(error instanceof ServerError){
				ToastUtil.toast(getApplicationContext(),R.string.warn_request_fail);
			}else{
        		ToastUtil.toast(getApplicationContext(),R.string.warn_request_fail);
        	}
        }
    }

	@Override
	public void onSearch(String content, String tag) {
		// The tag is ignored here: every search goes straight to the store request, with no
		// history kept.
		getSearchResult(content);
	}

	@Override
	public void onSearchComplete() {
		
	}

}
