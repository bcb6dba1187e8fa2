/*
 * Shows a ranked list of items as a paged carousel, with previous/next arrows and an "n/total"
 * counter. A background thread fetches one page of items and posts it to a main-thread handler,
 * which fills the static list that the pager adapter, the item fragment and a bound image service
 * all read. Images are drawn only from a local cache file; a preload step downloads missing files
 * and then rebuilds the pages. Tapping a page opens a detail screen, and a returned "liked" result
 * can move that item forward in the ranking.
 */
package app.briralin.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BriraLinInfo;
import com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageActivity;
import com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageService;

import app.base.cache.ImageCacheUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.common.util.ImageLoader2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import app.lib.util.BitmapUtils;
import app.common.util.DensityUtils;
import app.common.util.StringUtils2;
import common.log.Logger;
import common.util.NetworkUtils2;
import app.net.ApiUrls;
import app.common.net.api.BestLibsApi;
import app.mobile.main.loadstate.LoadStateFragment;
import app.mobile.main.loadstate.LoadStateHelper;
import app.mobile.main.loadstate.LoadStateHelper.LoadStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BriraLinRankingFragment extends Fragment implements LoadStateListener {
	public static final String KEY_MID = "mid";
	public static final int DEFAULT_POSITION = 0;
	/**
	 * Shared by every adapter, the static item fragment and the image service. Each entry maps the
	 * key "briraLinInfo" to one item, and list order is the ranking order shown.
	 */
	public static List<Map<String, BriraLinInfo>> dataList;
	public static final String SOURCE_RANKING = "ranking";
	/**
	 * Derived in onActivityCreated from the 240dp item width. For example, a 1080px screen at
	 * density 3 gives itemWidth 720, pageOffset (1080 - 720) / 2 = 180 and pageEdge 900.
	 */
	public static int pageOffset;
	public static int pageEdge;
	public static int itemWidth;
	
	public DataLoadThread loadThread;
	/**
	 * With firstPage 0, the request URL asks for page 1 holding 15 items.
	 */
	public final int pageSize = 15;
	public final int firstPage = 0;
	public final int imageWidth = 240;
	public RelativeLayout pagerLayout;
	public ViewPager viewPager;
	public LibImagePagerAdapter pagerAdapter;
	/**
	 * The selected page index. onPageSelected keeps it in sync, and it is the position restored
	 * after a refresh and sent to the detail screen.
	 */
	public int currentPosition = 0;

	public ImageView previousButton;
	public ImageView nextButton;
	public TextView progressText;
	public LoadStateFragment loadStateView;

	public static List<Map<String, BriraLinInfo>> getDataList() {
		return dataList;
	}

	/**
	 * Setting the flag does not stop the network call. It only makes the thread drop its result
	 * instead of posting it.
	 */
	private void cancelLoadThread() {
		if (loadThread != null) {
			loadThread.cancel(true);
			loadThread = null;
		}
	}

	/**
	 * For each item with an image URL, substitutes "{type}" with "mid" and checks for the cache
	 * file. Missing files are downloaded and saved there, and notifyDataSetChanged then rebuilds
	 * every page so bindItem can read the new file.
	 */
	private void preloadImages() {
		if (dataList.size() <= 0) {
			return;
		}
		for (int i = 0; i < dataList.size(); i++) {
			String url = dataList.get(i).get("briraLinInfo").getImageUrl();
			if (!StringUtils2.isEmpty(url)) {
				url = url.replace("{type}", "mid");
				final String cachePath = ImageCacheUtils.getCachePath(url, "mid");
				if (!StringUtils2.isBlank(cachePath) && !new File(cachePath).exists()) {
					imageLoader.loadImage(url, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							if (bitmap != null) {
								BitmapUtils.saveBitmap(bitmap, cachePath);
								pagerAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}

		}
	}

	public static BriraLinRankingFragment newInstance() {
		return new BriraLinRankingFragment();
	}

	/**
	 * The old thread is flagged before the reference is replaced, so only the newest load can post
	 * to loadHandler.
	 */
	private void startLoad(boolean refresh) {
		if (loadThread != null) {
			loadThread.cancel(true);
		}
		loadThread = new DataLoadThread(refresh);
		loadThread.start();
	}
	
	/**
	 * Does nothing before onCreateView has built the adapter. The counter is 1-based; for example,
	 * position 2 of 15 items shows "3/15".
	 */
	public void refreshPager() {
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(currentPosition);
			progressText.setText((currentPosition + 1) + "/" + dataList.size());
		}
	}
	
	public void moveToPrevious() {
		// Stops at the first page. onPageSelected then updates the counter and arrows.
		if (currentPosition > 0) {
			currentPosition--;
			viewPager.setCurrentItem(currentPosition, true);
		}
	}
	
	public void moveToNext() {
		// The size check also keeps this from moving when the list is empty.
		if (dataList.size() > 0 && currentPosition < dataList.size() - 1) {
			currentPosition++;
			viewPager.setCurrentItem(currentPosition, true);
		}
	}

	public BriraLinRankingFragment() {

	}

	public ImageLoader imageLoader = ImageLoader2.getInstance();
	public ImageServiceConnection serviceConnection;
	public BestBeautifulLibImageService.LibImageBinder imageService;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadStateView = (LoadStateFragment) LoadStateHelper.attach(this, getChildFragmentManager(), R.id.loadStateContainer);
		startLoad(false);

		// itemWidth is converted from dp to pixels; pageOffset centres one item on the screen and
		// pageEdge is its right edge.
		itemWidth = DensityUtils.dp2px(getActivity(), imageWidth);
		int screenWidth = DensityUtils.getScreenWidth(getActivity());
		pageOffset = (screenWidth - itemWidth) / 2;
		pageEdge = pageOffset + itemWidth;
		serviceConnection = new ImageServiceConnection();
		// BIND_AUTO_CREATE starts the service if needed. Once connected, it receives the current
		// list, and the binding is released in onDestroy.
		getActivity().bindService(new Intent(getActivity(), BestBeautifulLibImageService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		Logger.info("wsg", "onActivityResult() >>>>>>>>>>>  ");
		// If the detail screen sends no position, the page that was selected when it opened is
		// reused.
		int position = data.getIntExtra("position", currentPosition);
		boolean addToGood = data.getBooleanExtra("addToGood", false);
		Logger.debug("wsg", "selectedNum : " + currentPosition + " position : " + position);

		// a newly liked item moves in front of the first item with fewer likes
		int newPosition = -1;
		if (addToGood) {
			if (position > 0) {
				// The search below only looks at items ranked above this one. For example, with
				// likes [10, 8, 5, 9] and position 3, the first earlier count below 9 is 8 at
				// index 1. The item is moved there, giving [10, 9, 8, 5], and page 1 is selected.
				int goodCount = dataList.get(position).get("briraLinInfo").getGoodSize(); // 点赞数
				for (int k = 0; k < position; k++) {
					int otherGoodCount = dataList.get(k).get("briraLinInfo").getGoodSize();
					if (otherGoodCount < goodCount) {
						newPosition = k;
						break;
					}
				}
				// If no earlier item has fewer likes, the order stays as it is.
				if (newPosition > -1) {
					Map<String, BriraLinInfo> temp = dataList.remove(position);
					dataList.add(newPosition, temp);
				}
			}
			// Runs for every liked result, even when nothing moved, so the updated like count is
			// redrawn.
			pagerAdapter.notifyDataSetChanged();
		}
		if (newPosition > -1) {
			viewPager.setCurrentItem(newPosition);
		} else {
			viewPager.setCurrentItem(position);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new empty list is created each time the view is built, so any earlier contents are
		// dropped.
		dataList = new ArrayList<Map<String, BriraLinInfo>>();
		View rootView = inflater.inflate(R.layout.best_beautiful_libs_ranking2, null);
    
		pagerLayout = (RelativeLayout) rootView.findViewById(R.id.pagerLayout);
		viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
		previousButton = (ImageView) rootView.findViewById(R.id.ivPrevious);
		nextButton = (ImageView) rootView.findViewById(com.fanzhou.R.id.ivNext);
		previousButton.setOnClickListener(v -> moveToPrevious());
		nextButton.setOnClickListener(v -> moveToNext());
		progressText = (TextView) rootView.findViewById(R.id.tvProgress);
		pagerAdapter = new LibImagePagerAdapter();

		viewPager.setAdapter(pagerAdapter);
		// Keeps three pages on each side of the current one built.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(DensityUtils.dp2px(getActivity(), 15));
		// Touches on the surrounding layout, including the margins beside the narrow pager, are
		// forwarded so that swipes there also turn pages.
		pagerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return viewPager.dispatchTouchEvent(event);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				Logger.debug("wsg", "selectedNum ==== " + currentPosition);
				progressText.setText((position + 1) + "/" + dataList.size());
				// The arrows are hidden on the first and last page; with a single item, both are
				// hidden.
				previousButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
				nextButton.setVisibility(position == dataList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pagerLayout != null) {
					// Redraws the container on every scroll step while pages are moving.
					pagerLayout.invalidate();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with bindService in onActivityCreated.
		getActivity().unbindService(serviceConnection);
		dataList.clear();
	}

    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelled here so that a fetch finishing after the view is gone posts nothing.
		cancelLoadThread();
	}

	/**
	 * The type argument is not used. The null check returns before onCreateView has ever created
	 * the list; otherwise a refresh load is started.
	 */
	public void reload(int type) {
		if (dataList == null) {
			return;
		}
		startLoad(true);
	}

	@SuppressLint("HandlerLeak")
	public Handler loadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				List<Map<String, BriraLinInfo>> data = (List<Map<String, BriraLinInfo>>) msg.obj;
				if (msg.arg1 == 0) {
					if (data != null && data.size() > 0) {
						loadStateView.showContent(getChildFragmentManager());
						dataList.addAll(data);
						pagerAdapter.notifyDataSetChanged();
						// The items have already been copied into dataList, so clearing the
						// thread's list leaves the shown data intact.
						data.clear();
					} else {
						if (NetworkUtils2.isNetworkAvailable(getActivity().getApplicationContext())) {
							loadStateView.showError(getString(R.string.retry_load), 0);
						} else {
							loadStateView.showError(getString(R.string.message_no_network) + "\n" + getString(R.string.retry_load), 0);
						}
					}

					if (dataList.size() > 0) {
						// After a first load the pager sits on page 1, for example "1/15", and the
						// next arrow is shown before missing images are downloaded.
						progressText.setText("1/" + dataList.size());
						progressText.setVisibility(View.VISIBLE);
						nextButton.setVisibility(View.VISIBLE);
						preloadImages();
					}
				} else {
					if (data != null && data.size() > 0) {
						dataList.clear();
						dataList.addAll(data);
						data.clear();
						pagerAdapter.notifyDataSetChanged();
						viewPager.setCurrentItem(currentPosition);
					}
				}
			}
		}
	};

	@Override
	public void onReload() {
		// Called from the load-state view's retry. It clears the error display and starts a fresh
		// non-refresh load.
		loadStateView.showState(null, 0);
		cancelLoadThread();
		startLoad(false);
	}
	
	public class ImageServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			imageService = (BestBeautifulLibImageService.LibImageBinder) service;
			// Gives the service the live list under the "ranking" key, the same string sent as the
			// "from" extra when opening the detail screen.
			imageService.putLibs(SOURCE_RANKING, getDataList());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}

	public class LibImagePagerAdapter extends PagerAdapter {
		/**
		 * These view fields are overwritten by each instantiateItem call and filled at once by
		 * bindItem, so after that call they refer to the most recently built page.
		 */
		public ImageView imageView;
		public TextView goodText;
		public TextView userNameText;
		public TextView schoolNameText;
		public TextView centerText;
		
		/**
		 * Text-only items show their content in the centre text view. Image items are decoded
		 * synchronously from the "mid" cache file at a 240dp by 360dp target size; if that file
		 * does not exist yet, the image stays empty until preloadImages saves it.
		 */
		private void bindItem(int position) {
			if (dataList.size() <= 0) {
				return;
			}
			BriraLinInfo briraLinInfo = dataList.get(position).get("briraLinInfo");

			if (StringUtils2.isEmpty(briraLinInfo.getImageUrl())) {
				if (!StringUtils2.isEmpty(briraLinInfo.getContent())) {
					centerText.setText(briraLinInfo.getContent());
					centerText.setVisibility(View.VISIBLE);
				}
			} else {
				String url = briraLinInfo.getImageUrl();

				url = url.replace("{type}", "mid");
				final String cachePath = ImageCacheUtils.getCachePath(url, "mid");
				Bitmap bitmap = imageLoader.loadImageSync("file://" + cachePath, new ImageSize(DensityUtils.dp2px(getActivity(), imageWidth), DensityUtils.dp2px(getActivity(), 360)));
				if (bitmap != null) {
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageBitmap(bitmap);
				}
			}
			
			String goodCount = "" + briraLinInfo.getGoodSize();
			goodText.setText(goodCount);
			if (!StringUtils2.isEmpty(briraLinInfo.getUserName())) {
				userNameText.setText(briraLinInfo.getUserName());
			}
			if (!StringUtils2.isEmpty(briraLinInfo.getSchoolName())) {
				schoolNameText.setText(briraLinInfo.getSchoolName());
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return  dataList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_image2, null);
			imageView = (ImageView) itemView.findViewById(R.id.img_list_item);
			goodText = (TextView) itemView.findViewById(R.id.tvGood);
			userNameText = (TextView) itemView.findViewById(R.id.tvUserName);
			schoolNameText = (TextView) itemView.findViewById(R.id.tvSchoolName);
			centerText = (TextView) itemView.findViewById(R.id.tvCenter);
			bindItem(position);
			((ViewPager) container).addView(itemView, 0);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
					// Sends the selected page index rather than the position this page was built
					// for.
					intent.putExtra("position", currentPosition);
					intent.putExtra("from", SOURCE_RANKING);
					startActivityForResult(intent, 0);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			return itemView;
		}

		@Override
		public int getItemPosition(Object o) {
			// Every page is treated as changed, so notifyDataSetChanged destroys and rebuilds them
			// all. This is how reordering and newly cached images appear.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
		
	}
	
	/**
	 * Builds one LibImageItemFragment per page, passing its index as the "position" argument.
	 */
	public class LibImageFragmentAdapter extends FragmentStatePagerAdapter {

		public LibImageFragmentAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Fragment getItem(int position) {
			LibImageItemFragment fragment = new LibImageItemFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}
	}
	
	/**
	 * Static, so it reaches the items only through the static dataList, indexed by the position
	 * read in onCreateView.
	 */
	public static class LibImageItemFragment extends Fragment {
		public ImageView imageView;
		public TextView goodText;
		public TextView userNameText;
		public TextView schoolNameText;
		public TextView centerText;
		public int position;
		public View itemView;
    public ImageLoader imageLoader = ImageLoader2.getInstance();
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// Runs after onCreateView, so the views and position are already set. An empty list
			// returns early and leaves the page blank.
			super.onActivityCreated(savedInstanceState);
			if (dataList.size() <= 0) {
				Logger.debug("wsg", "dataList.size() =========== 0");
 				return;
			}
			BriraLinInfo briraLinInfo = dataList.get(position).get("briraLinInfo");

			if (StringUtils2.isEmpty(briraLinInfo.getImageUrl())) {
				if (!StringUtils2.isEmpty(briraLinInfo.getContent())) {
					centerText.setText(briraLinInfo.getContent());
					centerText.setVisibility(View.VISIBLE);
				}
			} else {
				String url = briraLinInfo.getImageUrl();

				url = url.replace("{type}", "mid");
				final String cachePath = ImageCacheUtils.getCachePath(url, "mid");
				// No target size is given here, unlike bindItem, so the loader's default decoding
				// size applies.
				Bitmap bitmap = imageLoader.loadImageSync("file://" + cachePath);
				if (bitmap != null) {
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageBitmap(bitmap);
				}
			}
			
			String goodCount = "" + briraLinInfo.getGoodSize();
			goodText.setText(goodCount);
			if (!StringUtils2.isEmpty(briraLinInfo.getUserName())) {
				userNameText.setText(briraLinInfo.getUserName());
			}
			if (!StringUtils2.isEmpty(briraLinInfo.getSchoolName())) {
				schoolNameText.setText(briraLinInfo.getSchoolName());
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle args = getArguments();
			position = args.getInt("position");
			itemView = inflater.inflate(R.layout.list_item_image2, null);
			imageView = (ImageView) itemView.findViewById(R.id.img_list_item);
			goodText = (TextView) itemView.findViewById(R.id.tvGood);
			userNameText = (TextView) itemView.findViewById(R.id.tvUserName);
			schoolNameText = (TextView) itemView.findViewById(R.id.tvSchoolName);
			centerText = (TextView) itemView.findViewById(R.id.tvCenter);
			// Uses this fragment's own position, so the detail screen opens on the page that was
			// tapped.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("from", SOURCE_RANKING);
					startActivityForResult(intent, 0);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			
			return itemView;
		}
		
	}

	/**
	 * Fetches one page of items off the main thread and hands the result to loadHandler.
	 */
	public class DataLoadThread extends Thread {
		public boolean cancelled = false;
		public boolean refresh = false;

		public DataLoadThread(boolean refresh) {
			this.refresh = refresh;
		}

		public void cancel(boolean cancelled) {
			this.cancelled = cancelled;
		}

		@Override
		public void run() {
			ArrayList<Map<String, BriraLinInfo>> libsList = new ArrayList<Map<String,BriraLinInfo>>();
			String url = String.format(ApiUrls.superPostersUrl, firstPage + 1, pageSize);
			// fetchLibs fills libsList in place. The "cancelled" check comes only after the call
			// returns.
			BestLibsApi.fetchLibs(url, libsList);
			if (cancelled) {
				return;
			}
			// Sent as both arg1 and arg2; the handler reads only arg1 (0 means append, 1 means
			// replace).
			int refreshFlag = refresh ? 1 : 0;
			loadHandler.obtainMessage(0, refreshFlag, refreshFlag, libsList).sendToTarget();
		}

	}
}
