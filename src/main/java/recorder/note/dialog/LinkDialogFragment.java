/*
 * Shows a dialog with two fields for a link name and address. newInstance stores an initial text
 * in the arguments bundle, and onCreateView reads it back to pre-fill the name field. A confirm
 * click hands the trimmed pair to the host Activity through LinkDialogListener. The host must
 * implement that interface, since onAttach casts it and throws otherwise. The callback fires only
 * when both trimmed fields are non-empty.
 */
package recorder.note.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selnevio.recordereditor.R;

/**
 * 输入链接名称和地址的dialog
 */
public class LinkDialogFragment extends DialogFragment implements View.OnClickListener {
    public Button confirmButton;


    public EditText nameInput, urlInput;

    public LinkDialogListener listener;
    public String content;

    /**
     * 接口，暴露按钮监听，在Activity中实现
     */
    public interface LinkDialogListener {
        void onConfirm(String name, String url);

    }


    /**
     * 静态工厂方法，方便创建Fragment
     */
    public static LinkDialogFragment newInstance(String content){
        LinkDialogFragment fragment=new LinkDialogFragment();
        Bundle args = new Bundle();
        args.putString("content",content);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            // The host Activity becomes the receiver of onConfirm; rethrowing adds the Activity's
            // description, and any Activity lacking the interface cannot host this dialog.
            listener = (LinkDialogListener) activity;
        }
        catch (ClassCastException e){
            throw new ClassCastException(activity.toString()+" must implementon MyDialogFragment_Listener");
        }
    }


    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.bt_confirm:

                // Both values are trimmed, so a field holding only spaces counts as empty, and the
                // click then does nothing and leaves the dialog open.
                String name = nameInput.getText().toString().trim();
                String url = urlInput.getText().toString().trim();
                if (!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(url))
                if(listener!=null){
                    listener.onConfirm(name,url);
                    // Dismissal comes only after a successful hand-off, so an empty field keeps
                    // the dialog showing for correction.
                    dismiss();
                }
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
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // 请求将标题隐藏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflating with attachToRoot false lets the dialog window own the view; the input fields
        // are looked up here, so onClick relies on onCreateView having run.
        View rootView=inflater.inflate(R.layout.fragment_link_dialog,container,false);
        nameInput =rootView.findViewById(R.id.et_name);
        urlInput =rootView.findViewById(R.id.et_url);

        // 为按钮设置监听
        confirmButton =rootView.findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
        // Without arguments, such as when built without newInstance, content stays null and no
        // initial name is supplied.
        if (getArguments() != null) {
            content = getArguments().getString("content");
        }
        nameInput.setText(content);
        return rootView;
    }





}
