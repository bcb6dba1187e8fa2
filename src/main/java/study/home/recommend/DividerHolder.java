/*
 * Draws a section header row and picks its title, buttons and spacing from a category id read from
 * a ResourceLog or RecommendAds item. Three ids are handled. The common-use id shows a plain
 * title. The recent-use id adds a collapsible arrow and an "all records" link. The recommend id
 * adds a change button that spins a loading icon once. The arrow state lives in the holder: taps
 * flip it and report it to the listener, and setArrowState lets the owner seed it before the next
 * bind. When the spin finishes, onRotationEnd is reported to the listener.
 */
package study.home.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.homepage.bean.RecommendAds;

import app.common.util.DensityUtils;

public class DividerHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView titleView;
    public TextView enterView;
    public LinearLayout changeLayout;
    public RelativeLayout divider;
    public ImageView loadingView;
    public RelativeLayout contentLayout;
    public DividerListener listener;
    public Animation rotateAnimation;

    /**
     * updateArrow treats every value other than 1 as closed.
     */
    public int arrowState = 1;//0关闭 1打开

    public DividerHolder(View itemView) {
        super(itemView);
        bindViews();
        bindClicks();
    }

    private void bindClicks() {
        // Only the change button goes through onClick; the title and enter views get their own
        // listeners in bind.
        changeLayout.setOnClickListener(this);
    }

    private void bindViews() {
        divider = itemView.findViewById(R.id.rl_divider);
        titleView = itemView.findViewById(com.fanzhou.R.id.tv_title);
        enterView = itemView.findViewById(R.id.tv_enter);
        changeLayout = itemView.findViewById(R.id.ll_change);
        loadingView = itemView.findViewById(R.id.iv_loading);
        contentLayout = itemView.findViewById(R.id.rl_content);

        // Turns from 0 to 359 degrees around the icon's centre, once, over 150 ms. Fill-after
        // keeps the final angle after the spin ends.
        rotateAnimation = new RotateAnimation(0f,359f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(150);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the end of the animation is reported, and only when a listener is set.
                if(listener != null){
                    listener.onRotationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap does nothing, and the icon does not spin.
        if(listener == null) return;
        if(v.getId() == R.id.ll_change){
            // Cancelling first lets a repeat tap start the spin again from the beginning.
            rotateAnimation.cancel();
            loadingView.startAnimation(rotateAnimation);
        }

    }

    /**
     * State 1 (open) shows the close icon and a 5 dp bottom margin. Any other value shows the show
     * icon and a 13 dp margin. For example, state 0 gives a 13 dp margin.
     */
    private void updateArrow(int state) {
        int height;
        if(state == 1){
            titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.home_record_close,0);
            height = 5;
        }else{
            titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.home_record_show,0);
            height = 13;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.bottomMargin = DensityUtils.dp2px(contentLayout.getContext(), height);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Holders are recycled, so every view is first reset to a plain-title default: 5 dp margin, no
     * enter link, no change button, no drawable and no title click. Only after that is the layout
     * chosen by category id. An item of any other type leaves cataId empty, no branch matches, and
     * only the defaults apply.
     */
    public void bind(Object object, int position){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.bottomMargin = DensityUtils.dp2px(contentLayout.getContext(), 5);
        contentLayout.setLayoutParams(layoutParams);

        enterView.setVisibility(View.GONE);
        changeLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        titleView.setOnClickListener(null);

        String cataId = "";
        if(object instanceof ResourceLog){
            cataId = ((ResourceLog) object).getCataid();
        }else if(object instanceof RecommendAds){
            cataId = ((RecommendAds) object).getCataid();
        }

        // Calling equals on the literal makes a null cataId fall through every branch instead of
        // throwing.
        if("id_divider_common_use".equals(cataId)){
            titleView.setText(R.string.string_home_commonly_used);
        }else if("id_divider_recent_use".equals(cataId)){
            titleView.setText(R.string.string_home_recents);
            // Draws the arrow from the stored state, so a value given through setArrowState shows
            // up on this bind.
            updateArrow(arrowState);
            enterView.setText(R.string.string_home_record_all);
            enterView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_home_record_all_arrow,0);
            enterView.setVisibility(View.VISIBLE);

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // The state flips only when a listener exists, for example from 1 to 0,
                        // and the new value is reported. updateArrow runs either way, so with no
                        // listener it just redraws the unchanged state.
                        arrowState = arrowState == 1 ? 0 : 1;
                        listener.onArrowChanged(arrowState);
                    }
                    updateArrow(arrowState);
                }
            });

            enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onEnterClick();
                    }
                }
            });
        }else if("id_divider_recommend".equals(cataId)){
            // layoutParams is the same object fetched at the top of bind, so this overrides the 5
            // dp default with no margin at all.
            layoutParams.bottomMargin = 0;
            contentLayout.setLayoutParams(layoutParams);

            titleView.setText(R.string.string_home_hot);
            changeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does not redraw anything; the new value shows on the next bind.
     */
    public void setArrowState(int arrowState){
        this.arrowState = arrowState;
    }

    public void setListener(DividerListener listener){
        this.listener = listener;
    }

    public interface DividerListener{
        void onArrowChanged(int arrowState);
        void onRotationEnd();
        void onEnterClick();
    }
}
