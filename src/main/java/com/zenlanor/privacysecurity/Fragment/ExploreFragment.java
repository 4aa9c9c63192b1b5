/*
 * Shows a paged list of promoted apps with a header row and a top view that scrolls at half the
 * list's speed. onCreateView sets up the image fetcher, wires the list and listeners, then
 * requests the first page. Each load-more raises offset by limit and requests again, and every
 * response is appended to mAdPositionIdInfos, the same list the adapter reads. Tapping a row opens
 * the app through a store link or a download path, chosen by install channel and the item's
 * market. Every shown item and every click is reported through GaHelper.sendEvent.
 */
package com.zenlanor.privacysecurity.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zenlanor.privacysecurity.adapter.AdPositionIdAdapter;
import com.zenlanor.privacysecurity.cmview.xlistview.XListView;
import com.zenlanor.privacysecurity.push.AdPositionIdInfo;
import com.zenlanor.privacysecurity.push.PushConstant;
import com.zenlanor.privacysecurity.push.PushUtils;
import com.zenlanor.privacysecurity.push.server.RequestAdPositionIDServer;
import com.zenlanor.privacysecurity.utils.AppUtil;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.QuickReturnUtils;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageCacheForLoader;
import com.zenlanor.privacysecurity.utils.newImageLoader.ImageFetcherForLoader;
import com.mm.applock.R;

import java.util.ArrayList;
import java.util.List;

public class ExploreFragment extends BaseFragment {

	/**
	 * Subdirectory name handed to the image cache parameters for list thumbnails.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";

	private XListView mPushList;
	private RelativeLayout mTopView;
	private View headview;

	private AdPositionIdAdapter mAdapter;
	/**
	 * Holds every page received so far; the adapter is built over this same list, so appending and
	 * then calling notifyDataSetChanged is enough to show new rows.
	 */
	private List<AdPositionIdInfo> mAdPositionIdInfos = new ArrayList<AdPositionIdInfo>();
	private ImageFetcherForLoader mImageFetcher;
	/**
	 * Page size and start index sent with each request; with limit 3, offset runs 0, 3, 6 as
	 * load-more fires.
	 */
	private int limit = 3;
	private int offset = 0;
	/**
	 * Compared with info.getDownloadMarket() to choose how a tapped app is opened.
	 */
	private static final int MARKET_GP = 1;
	private static final int MARKET_MOBO = 2;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The base class inflates getLayoutId() here; the findViewById calls below depend on that
		// view existing.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Order matters: fullDate builds the adapter with mImageFetcher and uses mPushList, so
		// both must be set up first.
		initImageLoader();
		initView();
		fullDate();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		GaHelper.sendEvent(getActivity(), "Screen is started", "Explore",
				"None", null);
		GaHelper.sendScrean(getActivity(), "Explore");
	}

	/**
	 * 初始化图片加载组件
	 */
	private void initImageLoader() {
		// image cache
		ImageCacheForLoader.ImageCacheParams cacheParams = new ImageCacheForLoader.ImageCacheParams(
				getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcherForLoader(getActivity(), 1000);
		mImageFetcher.addImageCache(
				getActivity().getSupportFragmentManager(), cacheParams);
	}

	private void initView() {
		mPushList = (XListView) findViewById(R.id.lv_push);
		mTopView = (RelativeLayout) findViewById(R.id.rl_top_view);
		if(isFinishing()&&getActivity() == null){
			return;
		}
		headview = View.inflate(getActivity(), R.layout.item_push_list_head,
				null);
		// The header is added before the adapter is set in fullDate's callback; older ListView
		// versions require that order.
		mPushList.addHeaderView(headview);
		// Turns on the footer whose load-more trigger calls onLoadMore below.
		mPushList.setPullLoadEnable(true);
		setListener();
	}

	private void setListener() {
		mPushList
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView absListView,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView absListView, int first,
							int visibleItemCount, int totalItemCount) {
						// The top view moves up by half the scroll distance. With the first row
						// visible and scrollY 200, the top margin becomes -100. Past it, gapY (one
						// item height plus a divider) minus the header height is taken off first:
						// gapY 120, header 80, scrollY 300 gives -(300 - 40) / 2 = -130. Integer
						// division truncates.
						int scrollY = QuickReturnUtils
								.getScrollY(mPushList);
						int gapY = (int) getActivity().getResources()
								.getDimension(R.dimen.push_item_h)
								+ (int) getActivity()
										.getResources()
										.getDimension(
												R.dimen.push_list_divider_h);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTopView
								.getLayoutParams();
						if (first > 0) {
							layoutParams.setMargins(
									0,
									-((scrollY - (gapY - headview
											.getHeight())) / 2), 0, 0);
						} else {
							layoutParams.setMargins(0, -(scrollY / 2), 0,
									0);
						}
						mTopView.setLayoutParams(layoutParams);

					}
				});
		mPushList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
						// A plain header view has no data item, so the null check skips header
						// clicks.
						Object item = adapterView.getItemAtPosition(position);
						if (item != null){
							AdPositionIdInfo info = (AdPositionIdInfo) item;
							// Label recorded in the click event; it stays empty when the market
							// matches neither constant.
							String channel = "";
							// For the Google Play channel the Play link is tried first. If
							// gotoGPByUrl returns false, the download path is opened with ACTION_VIEW.
							if (PushUtils
									.getChannelId(getActivity()) == PushConstant.CHANNL_GP) {
								if (!PushUtils.gotoGPByUrl(getActivity(),
										info.getDownloadPath())) {
									Uri uri = Uri.parse(info.getDownloadPath());
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
				                    startActivity(it);
				                    channel = "Browser";
								}else {
									channel = "Google Play";
								}
							} else {
								// On other channels the item's market decides: for MARKET_GP the
								// store link is tried, then the package is opened through
								// goDownloadMoboApp. For MARKET_MOBO, goDownloadMoboApp is used
								// when AppUtil.isMoboAvailable, otherwise the store link.
								if (info.getDownloadMarket() == MARKET_GP) {
									if (!PushUtils.gotoGPByUrl(getActivity(),
											info.getDownloadPath())) {
										PushUtils.goDownloadMoboApp(getActivity(),
												info.getPackageName());
										channel = "Mobogenie";
									}else {
										channel = "Google Play";
									}
								} else if (info.getDownloadMarket() == MARKET_MOBO) {
									if (AppUtil.isMoboAvailable(getActivity())) {
										PushUtils.goDownloadMoboApp(getActivity(),
												info.getPackageName());
										channel = "Mobogenie";
									} else {
										PushUtils.gotoGPByUrl(getActivity(),
												info.getDownloadPath());
										channel = "Google Play";
									}
								}
							}
							// The position is the raw list position, so it counts the header row;
							// an example label is "#2: com.example.app @Google Play".
							GaHelper.sendEvent(getActivity(),
									"Explore",
									"Promo app clicks",
									"#" + position + ": " + info.getPackageName()
											+ " @" + channel, null);
						}
					}
				});
		mPushList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				// Advanced before the request, so the second page asks for offset 3 when limit is
				// 3.
				offset = offset + limit;
				fullDate();
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void fullDate() {
		if(isFinishing()&&getActivity() == null){
			return;
		}
		// Made visible here and hidden again at the end of the callback.
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
		RequestAdPositionIDServer.getServer(getActivity()).request(
				new RequestAdPositionIDServer.MAsyncTask() {
					@Override
					public void onPostExecute(List<AdPositionIdInfo> data) {
						if (data != null && data.size() > 0) {
							// Appending before indexOf makes index the item's place in the whole
							// list. indexOf returns the first equal element, so a duplicate
							// reports the earlier position.
							mAdPositionIdInfos.addAll(data);
							for (int i = 0; i < data.size(); i++) {
								AdPositionIdInfo info = data.get(i);
								int index = 0;
								try {
									index = mAdPositionIdInfos.indexOf(info);
								} catch (Exception e) {
									e.printStackTrace();
								}
								GaHelper.sendEvent(
										getActivity(),
										"Explore",
										"Promo app shows",
										"#" + (index + 1) + ": "
												+ info.getPackageName(), null);
							}
							// Show events are already sent by this point; only the list and
							// adapter work is skipped once the fragment is gone.
							if(isFinishing() || getActivity() == null){
								return;
							}
							// On later pages the adapter already reads the shared list, so a
							// notify is enough; stopLoadMore ends the footer's loading state.
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
								mPushList.stopLoadMore();
							} else {
								mAdapter = new AdPositionIdAdapter(
										mAdPositionIdInfos, getActivity(),
										mImageFetcher);
								mPushList.setAdapter(mAdapter);
								// A first page shorter than limit means there are no more pages,
								// so the footer is removed; for example, 2 items against a limit
								// of 3.
								if (mAdPositionIdInfos.size() < limit) {
									mPushList.removeFootView();
								}
							}
						} else {
							// A null or empty response also removes the footer, ending further
							// load-more.
							mPushList.removeFootView();
						}
						findViewById(R.id.loading_view).setVisibility(
								View.GONE);
					}
				}, limit, offset);
	}

	@Override
	public int getLayoutId() {
		// Inflated by the base class in onCreateView.
		return R.layout.activity_frg_explore;
	}
}
