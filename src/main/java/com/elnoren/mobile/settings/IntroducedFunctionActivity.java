/*
 * Hosts a swipeable pager of full-screen feature-introduction images. The activity adds a single
 * fragment under a fixed tag, or reuses the one the fragment manager already holds. That fragment
 * reads image resource ids from an array resource into a static field. The pager adapter reads
 * this field for its page count and for each page's image. An argument named "fromLast" opens the
 * pager on the final page, and a close button laid over the top-right corner finishes the activity
 * with a slide-out animation.
 */
package com.elnoren.mobile.settings;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

import app.core.base.BaseActivity2;
import lib.app.net.page.fragment.BasePageFragment;
import app.common.util.DensityUtils;
import base.common.util.FileUtil;

public class IntroducedFunctionActivity extends BaseActivity2 {

    public static final String TAG = IntroducedFunctionActivity.class.getSimpleName();

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that this exit animation replaces the default one.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newhand_navigation);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation, the fragment manager has already restored the fragment under this tag,
        // so a second copy is not added.
        Fragment fragment = fragmentManager.findFragmentByTag("newHelper");
        if (fragment == null) {
            // The activity's extras become the fragment's arguments, and they carry the fromLast
            // flag.
            fragment = IntroducedFunctionFragment.newInstance(getIntent().getExtras());
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment, "newHelper").commit();
            FileUtil.logDebug(TAG, "add fragment");
        } else {
            // Replacing the restored fragment with itself keeps exactly one instance in the
            // container.
            fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, "newHelper").commit();
            FileUtil.logDebug(TAG, "replace fragment");
        }
    }

    public static class IntroducedFunctionFragment extends Fragment {
        /**
         * Static and shared by every instance: it is filled in onCreate and read by the adapter,
         * so it is null until some fragment has been created.
         */
        public static int[] drawableIds;

        public static int[] getDrawableIds() {
            return drawableIds;
        }

        public ViewPager viewPager;

        public static IntroducedFunctionFragment newInstance(Bundle args) {
            IntroducedFunctionFragment fragment = new IntroducedFunctionFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //获取功能展示图片ids
            TypedArray array = getResources().obtainTypedArray(R.array.introduce_function_drawables);
            // Example: an array of 4 entries fills ids[0..3], and an entry that is not a resource
            // reference becomes -1.
            drawableIds = new int[array.length()];
            for (int i = 0; i < array.length(); i ++) {
                drawableIds[i] = array.getResourceId(i, -1);
            }
            // Releases the TypedArray; it must not be read after this call.
            array.recycle();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_new_navigation, container, false);
            viewPager = (ViewPager) layout.findViewById(R.id.myContentContainer);
            // The child fragment manager makes the page fragments belong to this fragment rather
            // than to the activity.
            FragmentManager fragmentManager = getChildFragmentManager();
            viewPager.setAdapter(new FunctionPagerAdapter(fragmentManager));
            viewPager.setOnPageChangeListener(new PageChangeListener());
            // Example: with 4 images and fromLast true, the pager opens at index 3; a missing key
            // reads as false and leaves it at 0.
            if (getArguments() != null) {
                boolean fromLast = getArguments().getBoolean("fromLast");
                if (fromLast) {
                    viewPager.setCurrentItem(drawableIds.length - 1);
                }
            }

            // Built in code and added after the inflated layout, so it draws above the pager.
            ImageButton ibClose = new ImageButton(getActivity());//跳过关闭按钮
            ibClose.setBackgroundResource(android.R.color.transparent);
            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            ibClose.setImageResource(R.drawable.function_out_btn);
            // 22dp of padding on every side enlarges the touch area around the icon.
            int pad = DensityUtils.dp2px(getActivity(), 22.0F);
            ibClose.setPadding(pad, pad, pad, pad);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Together with ALIGN_PARENT_RIGHT, this pins the button to the top-right corner of
            // the layout.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addView(ibClose, params);

            return layout;
        }

        public class PageChangeListener implements ViewPager.OnPageChangeListener {
            /**
             * Starts idle and then holds the last state reported by the pager.
             */
            public int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        }

        public class FunctionPagerAdapter extends FragmentStatePagerAdapter {

            public FunctionPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public int getCount() {
                //返回图片资源的数量
                return getDrawableIds().length;
            }

            @Override
            public Fragment getItem(int position) {
                // Each page is a new ImageFunctionFragment given the image id and its position as
                // a string, for example position 2 becomes "2".
                return BasePageFragment.init(new ImageFunctionFragment(),
                        getDrawableIds()[position], position + "");
            }
        }

        public static class ImageFunctionFragment extends BasePageFragment {

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
            }

            @Override
            public int getLayoutId() {
                // Page content comes only from this layout, and clicks are ignored.
                return R.layout.newhand_navigation_fragment_image;
            }

            @Override
            public void onClick(View v) {
            }
        }
    }
}
