/*
 * Shows a full-screen overlay window where the user picks a sleep-timer length for an
 * AudioPlayerController. The shared selectedIndex ties the parts together: the TimeAdapter rows
 * write it when tapped, and the OK button reads it to pick an entry from timeOptions. setup must
 * run first, because it stores the controller and window manager and adds the view to the window.
 * show and hide then only toggle visibility while the view stays attached. removeFromWindow
 * detaches the view and also relies on the manager that setup stored.
 */
package com.elnoren.mobile.audioplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnoren.mobile.R;

/***
 * 定时设置浮窗
 */
public class TimerFloatWindow extends FrameLayout {

    public WindowManager windowManager;

    /**
     * With attachToRoot true, inflate returns the root, so this is the TimerFloatWindow itself,
     * and hiding it hides the whole overlay.
     */
    public View contentView;
    public RecyclerView timeList;
    public Button cancelButton;
    public Button okButton;

    /**
     * Row index into timeOptions, shared by the adapter (which writes it) and the OK button (which
     * reads it); it starts at 0, the first entry.
     */
    public int selectedIndex = 0;
    public AudioPlayerController playerController;

    /**
     * Each row holds {minutes, label string resource}, and its array index is the row position in
     * the list.
     */
    public static int[][] timeOptions = new int[][]{
            {0, R.string.audio_player_timer_turn_off},
            {10, R.string.audio_player_timer_10min},
            {20, R.string.audio_player_timer_20min},
            {30, R.string.audio_player_timer_30min},
            {60, R.string.audio_player_timer_60min}
    };

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_cancel) {
                hide();
            } else if (id == R.id.btn_ok) {
                // Minutes are converted to milliseconds in int arithmetic before widening, e.g. 30
                // * 60 * 1000 = 1,800,000; an entry of 0 yields 0 ms.
                int[] timerItem = timeOptions[selectedIndex];
                long timerLimit = timerItem[0] * 60 * 1000;
                // playerController is only assigned in setup, so OK must not be pressed before
                // setup has run.
                playerController.setTimer(timerLimit);
                hide();
            }
        }
    };


    public TimerFloatWindow(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TimerFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimerFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimerFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater
                .from(getContext())
                .inflate(R.layout.float_window_audio_player_timer, this, true);
        // Taps that reach the root, outside any child that handles clicks, close the panel.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        timeList = (RecyclerView) contentView.findViewById(R.id.rv_time);
        timeList.setLayoutManager(new LinearLayoutManager(getContext()));
        timeAdapter = new TimeAdapter();
        timeList.setAdapter(timeAdapter);

        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);

        okButton = (Button) contentView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(clickListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key only closes the panel while it is visible, and the event is consumed on key
        // release; any other key, or a back press while hidden, goes to normal dispatch.
        if (contentView.getVisibility() == VISIBLE) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                contentView.setVisibility(GONE);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /****
     * 设置播放器并添加到窗口
     *
     * @param playerController 播放器
     */
    public void setup(AudioPlayerController playerController) {
        this.playerController = playerController;
        this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // releases use TYPE_PHONE.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                0,
                PixelFormat.RGBA_8888
        );
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(this, params);
    }

    /****
     * 从窗口上移除
     */
    public void removeFromWindow() {
        windowManager.removeView(this);
    }

    public void show() {
        contentView.setVisibility(VISIBLE);
    }

    public void hide() {
        contentView.setVisibility(GONE);
    }

    public TimeAdapter timeAdapter;


    public class TimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Returns a copy of the row, so callers cannot change the shared timeOptions table through
         * it.
         */
        public int[] getTimeItem(int index) {
            return new int[]{timeOptions[index][0], timeOptions[index][1]};
        }

        @Override
        public int getItemCount() {
            return timeOptions.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            int[] timeItem = getTimeItem(position);
            TimeViewHolder holder = (TimeViewHolder) viewHolder;
            holder.timeText.setText(timeItem[1]);

            // Drops the listener left over from a recycled holder, so that the setChecked calls
            // below do not fire it and change selectedIndex to another row's position.
            holder.radioButton.setOnCheckedChangeListener(null);
            // The selected row gets blue text and a checked radio, and every other row gets white
            // text and an unchecked one.
            if (selectedIndex == position) {
                holder.timeText.setTextColor(0xFF5ABCFE);
                holder.radioButton.setChecked(true);
            } else {
                holder.timeText.setTextColor(0xFFFFFFFF);
                holder.radioButton.setChecked(false);
            }
            holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectedIndex = position;
                        // Rebinding every row unchecks and recolours the row that was selected
                        // before, because each row holds its own radio button rather than sharing
                        // a RadioGroup.
                        timeAdapter.notifyDataSetChanged();
                    }
                }
            });

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = position;
                    timeAdapter.notifyDataSetChanged();
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new TimeViewHolder(LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.item_audioplayer_timer, viewGroup, false));
        }

        public class TimeViewHolder extends RecyclerView.ViewHolder {

            public TextView timeText;
            public RadioButton radioButton;

            public TimeViewHolder(View itemView) {
                super(itemView);
                timeText = (TextView) itemView.findViewById(R.id.tv_time);
                radioButton = (RadioButton) itemView.findViewById(R.id.rb_check);
            }
        }
    }

}
