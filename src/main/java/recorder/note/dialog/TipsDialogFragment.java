/*
 * Shows a read-only message dialog. newInstance puts the text into the arguments bundle,
 * onCreateView reads it back into the content TextView, and the confirm button only dismisses.
 * Nothing is reported back to the host, so no listener interface is needed.
 */
package recorder.note.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnevio.recordereditor.R;

/**
 * 显示提示内容的dialog
 */
public class TipsDialogFragment extends DialogFragment implements View.OnClickListener {
    public Button confirmButton;


    public TextView contentView;
    public String content;


    /**
     * 静态工厂方法，方便创建Fragment
     */
    public static TipsDialogFragment newInstance(String content) {
        TipsDialogFragment fragment = new TipsDialogFragment();
        Bundle args = new Bundle();
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_confirm:

                // Confirm has no other effect; any follow-up is up to whoever showed the dialog.
                dismiss();
                break;
        }

    }


    /**
     * Fragment创建时调用
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth); // 样式（不要标题），主题（定义效果）
    }


    /**
     * 加载要在 dialog 中显示的布局
     */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull
                    LayoutInflater inflater,
            @Nullable
                    ViewGroup container,
            @Nullable
                    Bundle savedInstanceState) {
        // 请求将标题隐藏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.fragment_tips_dialog, container, false);


        // 为按钮设置监听
        confirmButton = rootView.findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
        contentView = rootView.findViewById(R.id.tv_content);
        // Reading the text from the arguments bundle, not a constructor field, lets it survive
        // when the fragment is recreated with its arguments.
        if (getArguments() != null) {
            content = getArguments().getString("content");
        }
        contentView.setText(content);
        return rootView;
    }


}
