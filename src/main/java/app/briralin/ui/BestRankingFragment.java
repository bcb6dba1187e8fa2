/*
 * Shows a ranked list of voting entries in a sliding gallery with previous/next arrows and an
 * "n/total" counter. onCreateView builds the views and binds the adapter to the static
 * rankingList. onActivityCreated then starts a worker thread that fetches the entries and posts
 * them to the handler. The handler appends them to that same list and refreshes the adapter.
 * preloadImages downloads uncached images into the file cache, which is the only place getView
 * reads images from.
 */
package app.briralin.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BriraLinInfo;
import com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageActivity;
import com.elnoren.mobile.widget.SlidePageGallery;

import app.net.ApiUrls;
import app.common.net.api.BestLibsApi;
import common.log.Logger;
import app.common.util.ImageLoader2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.base.cache.ImageCacheUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.common.util.StringUtils2;

/**
 * 最美图书馆员投票ranking
 */
public class BestRankingFragment extends Fragment {
	private ViewPager viewPager;
	private RelativeLayout pagerLayout;
	private SlidePageGallery gallery;
	private ImageView previousButton;
	private ImageView nextButton;
	private TextView progressText;
	private View progressBar;
	/**
	 * Only the most recent loader may deliver results; startLoading flags any earlier one to stop.
	 */
	private DataLoadThread loadThread;
	private RankingAdapter adapter;
	private final int pageSize = 3;
	private final String imageSizeType = "mid";
	private int selectedPosition = 0;
	private ImageLoader imageLoader = ImageLoader2.getInstance();

	private final int offset = 0;
	// 存储最美图书馆信息的list
	public static List<Map<String, BriraLinInfo>> rankingList;
	public final static int initialPosition = 0;

	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the gallery, adapter and progress views the handler touches
		// already exist when results arrive.
		startLoading();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent pdata) {
		if(pdata != null) {
			Logger.debug("wsg" , "onActivityResult() >>>>>>>>>>>  ");
			// Falls back to the current selection when the detail screen reports no position,
			// which leaves the gallery where it is.
			int position = pdata.getIntExtra("position", selectedPosition);
			boolean addGood = pdata.getBooleanExtra("addToGood", false);
			
			Logger.info("wsg" , "selectedNum : " + selectedPosition + " position : " + position);
			if(position != selectedPosition) { // gallery滚动设置
				gallery.setSelection(position);
			}
			if(addGood) { // "点赞"
				// A like changes only the counts shown, so redrawing the items is enough and no
				// reload is made.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh list is created per view creation and passed to a fresh adapter, so both always
		// point at the same instance.
		rankingList = new ArrayList<Map<String, BriraLinInfo>>();
		View view = inflater.inflate(R.layout.best_beautiful_libs_ranking, null);
		pagerLayout = (RelativeLayout) view.findViewById(R.id.pagerLayout);// gallery的父容器
		gallery = (SlidePageGallery) view.findViewById(R.id.mGallery);
		previousButton = (ImageView) view.findViewById(R.id.ivPrevious);
		nextButton = (ImageView) view.findViewById(com.fanzhou.R.id.ivNext);
		progressText = (TextView) view.findViewById(R.id.tvProgress);
		progressBar = (View) view.findViewById(R.id.pbWait);
		// 初始化"最美图书馆-ranking"list
		adapter = new RankingAdapter(getActivity(), rankingList);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {
						selectedPosition = position;
						// The counter is one-based: selecting position 2 of 10 entries shows
						// "3/10".
						progressText.setText((position + 1) + "/" + rankingList.size());
						// 根据位置设置"上一张/下一张"显隐性
						previousButton.setVisibility(position == initialPosition ? View.INVISIBLE
								: View.VISIBLE);
						// With a single entry, position 0 is both first and last, so both arrows
						// are hidden.
						nextButton.setVisibility(position == rankingList.size() - 1 ? View.INVISIBLE
								: View.VISIBLE);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断所点的位置是否为当前显示位置，点击当前显示图片时进入大图显示界面
				if (selectedPosition == position) { // 当前图片被点击时，弹出大图展示界面
					Intent intent = new Intent(getActivity(),
							BestBeautifulLibImageActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("from", "ranking");
					// Request code 0 sends the chosen position and like flag back through
					// onActivityResult above.
					startActivityForResult(intent, 0); // 从排行榜进入
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		return view;
	}

	/**
	 * 开启线程加载最美图书馆员“Ranking”信息
	 */
	private void startLoading() {
		// The old thread is not interrupted; it finishes its request but skips posting, so stale
		// results never reach the list.
		if (loadThread != null)
			loadThread.setStopRequested(true);

		loadThread = new DataLoadThread();
		loadThread.start();
	}

	/**
	 * 从远程服务器获取最美图书馆员ranking信息的线程
	 * 
	 */
	public class DataLoadThread extends Thread {
		private volatile boolean stopRequested = false;

		public void setStopRequested(boolean stopRequested) {
			this.stopRequested = stopRequested;
		}

		@Override
		public void run() {
			ArrayList<Map<String, BriraLinInfo>> list = new ArrayList<Map<String, BriraLinInfo>>();
			String requestURL = String.format(ApiUrls.superPostersUrl, 1, 20);
			BestLibsApi.fetchLibs(requestURL, list);
			// The check comes after the fetch returns, so a stop request made during the fetch
			// still suppresses the message.
			if (!stopRequested)
				handler.obtainMessage(0, list).sendToTarget();
		}
	}

	/**
	 * Results are posted here so the list and views are changed on this handler's looper thread
	 * rather than on the worker thread.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				progressBar.setVisibility(View.GONE);
				List<Map<String, BriraLinInfo>> list = (List<Map<String, BriraLinInfo>>) msg.obj;
				if (list != null && list.size() > 0) {
					// The entries are appended to the list the adapter already holds, and the
					// temporary list is emptied afterwards.
					rankingList.addAll(list);
					list.clear();
				}

				// When nothing was fetched, the spinner still goes away, but the counter and next
				// arrow stay in their initial state.
				if (rankingList.size() > 0) {
					progressText.setText("1/" + rankingList.size());
					progressText.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					// Runs only after the adapter has been refreshed with the new entries; it then
					// fetches any images that are not cached yet.
					preloadImages();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 预先加载所有排行项中尚未缓存的图片
	 */
	private void preloadImages() {

		if (rankingList.size() <= 0)
			return;

		int count = rankingList.size();
		for (int i = 0; i < count; i++) {
			String imgUrl = rankingList.get(i).get("briraLinInfo").getImageUrl();
			if (StringUtils2.isEmpty(imgUrl)) {
				continue;
			}
			// The "{type}" placeholder selects the size variant, e.g. ".../{type}/a.jpg" becomes
			// ".../mid/a.jpg"; the same size type also keys the cache path.
			imgUrl = imgUrl.replace("{type}", imageSizeType);
			final String cacheKey = ImageCacheUtils.getCachePath(imgUrl, imageSizeType);
			// A null result means there is no readable file at the cache path, so only uncached
			// images are downloaded.
			Bitmap cachedBitmap = imageLoader.loadImageSync("file://" + cacheKey);
			if (cachedBitmap == null) {
				imageLoader.loadImage(imgUrl, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						if (bitmap != null) {
							// Saving to the same cache path that getView reads makes the image
							// visible after the following notifyDataSetChanged.
							app.lib.util.BitmapUtils.saveBitmap(bitmap, cacheKey);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	public class RankingAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, BriraLinInfo>> items;

		public RankingAdapter(Context context, List<Map<String, BriraLinInfo>> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Images are read synchronously from the file cache only, so an uncached image stays blank
		 * until preloading saves it and triggers a redraw.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_image, null);

				holder = new ViewHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_list_item);
				holder.goodCount = (TextView) convertView.findViewById(R.id.tvGood);
				holder.userName = (TextView) convertView.findViewById(R.id.tvUserName);
				holder.schoolName = (TextView) convertView.findViewById(R.id.tvSchoolName);
				holder.content = (TextView) convertView.findViewById(R.id.tvCenter);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (items.size() <= 0) {
				return null;
			}
			BriraLinInfo item = items.get(position).get("briraLinInfo");
			
			// An entry without an image is treated as text: the recycled thumbnail is cleared and
			// the content text is shown instead.
			if (StringUtils2.isEmpty(item.getImageUrl())) { // 文字类投票项
				if (!StringUtils2.isEmpty(item.getContent())) {
					holder.thumbnail.setImageDrawable(null);
					holder.content.setText(item.getContent());
					holder.content.setVisibility(View.VISIBLE);
				}
			} else {
				String imageUrl = item.getImageUrl().replace("{type}", imageSizeType);
				String cachedKey = ImageCacheUtils.getCachePath(imageUrl, imageSizeType);
				Bitmap cachedBitmap = imageLoader.loadImageSync("file://" + cachedKey);
				if (cachedBitmap != null) {
					holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.thumbnail.setImageBitmap(cachedBitmap);
				}
			}
			int goodCount = item.getGoodSize();
			String likeText = "";
			// Counts below 1000 are shown as digits, exactly 1000 as "1K" and anything above as
			// "1k+"; for example, 999 gives "999" and 1500 gives "1k+".
			if (goodCount < 1000) {
				likeText = "" + goodCount;
			} else if(goodCount == 1000){
				likeText = "1K";
			}else {
				likeText = "1k+";
			}
			holder.goodCount.setText(likeText);
			if (!StringUtils2.isEmpty(item.getUserName())) {
				holder.userName.setText(item.getUserName());
			}
			if (!StringUtils2.isEmpty(item.getSchoolName())) {
				holder.schoolName.setText(item.getSchoolName());
			}
			return convertView;
		}

	}

	/**
	 * Caches the row's child views on its tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView thumbnail;
		public TextView schoolName;
		public TextView userName;
		public TextView goodCount;
		public TextView content;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Emptying the static list here leaves no entries behind for the next instance, which
		// starts with a new list anyway.
		rankingList.clear();
	}

	public static BestRankingFragment newInstance(Context context) {
		return new BestRankingFragment();
	}
}
