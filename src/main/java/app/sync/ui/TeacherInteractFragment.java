/*
 * Lets a teacher publish a question of a chosen type with an answer and a number, then shows the
 * code the server returns and allows that question to be stopped. The current type, answer and
 * code are first read from the fragment arguments in onCreate. When the view is built they are
 * replaced by the host's message bundle, and after a successful publish they are written back to
 * the host, so a rebuilt page shows the running question. Both buttons take credentials from the
 * host bundle, using helpPass or, when it is empty, codeStr, and send nothing when both are empty.
 */
package app.sync.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import app.data.AudioUploadTask;
import app.net.HttpCallback;

public class TeacherInteractFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    public Button publishButton;
    public Spinner typeSpinner;
    public EditText answerEdit;
    public View questionCodeArea;
    public TextView questionCodeText;
    public EditText questionNoEdit;
    public View stopButton;
    public InteractPanel.InteractHost host;
    /**
     * Type code sent to the server: 1 maps to spinner position 0, 2 to position 1, and 0 to
     * position 2.
     */
    public int questionType = 1;
    public String savedAnswer;
    public String questionCode;
    public AudioUploadTask questionApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            questionType = getArguments().getInt("curQuestionType",1);
            savedAnswer = getArguments().getString("curAnswer");
            questionCode = getArguments().getString("curQuestionCode");
        }
        questionApi = new AudioUploadTask(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is reused, so the values restored below apply only the first time it
        // is built.
        if (rootView != null){
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_teacher_interact,container,false);
        publishButton = (Button) rootView.findViewById(R.id.publish_question);
        publishButton.setOnClickListener(this);
        typeSpinner = (Spinner) rootView.findViewById(R.id.type_interact);
        answerEdit = (EditText) rootView.findViewById(R.id.answer_et);
        questionCodeArea = rootView.findViewById(R.id.questioin_code_area);
        questionCodeText = (TextView) rootView.findViewById(R.id.question_code_tv);
        questionNoEdit = (EditText) rootView.findViewById(R.id.question_no_et);
        stopButton = rootView.findViewById(R.id.stop_question);
        stopButton.setOnClickListener(this);

        // Needs setHost to have been called first; when the host bundle is present, its values
        // override those taken from the arguments.
        Bundle data = host.getMessage();
        if (data != null){
            questionType = data.getInt("curQuestionType",1);
            savedAnswer = data.getString("curAnswer");
            questionCode = data.getString("curQuestionCode");
        }

        // Java matches cases by value regardless of their order, so default covers only types
        // other than 0 and 2, including 1, and selects position 0.
        switch (questionType){
            case 0: typeSpinner.setSelection(2); break;
            default: typeSpinner.setSelection(0); break;
            case 2: typeSpinner.setSelection(1); break;
        }

        answerEdit.setText(savedAnswer);
        // The code area is shown only when a question code was carried over.
        if (!TextUtils.isEmpty(questionCode)){
            questionCodeArea.setVisibility(View.VISIBLE);
            questionCodeText.setText(questionCode);
        }

        // Keeps questionType in step with the spinner using the reverse of the mapping above; any
        // position past 1 becomes type 0.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0){
                    questionType = 1;
                } else if (position == 1){
                    questionType = 2;
                } else {
                    questionType = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    @Override
    public void onClick(final View v) {
        // Publishing hides the old code first; it reappears only once the server answers with
        // statu true.
        if (v.getId() == R.id.publish_question){
            questionCodeArea.setVisibility(View.GONE);
            // The host bundle is read without a null check, so the host must hold a message bundle
            // whenever a button is pressed.
            Bundle data = host.getMessage();
            String helpPass = data.getString("helpPass");
            String codeStr = data.getString("codeStr");
            if (TextUtils.isEmpty(helpPass)){
                helpPass = codeStr;
            }
            if (!TextUtils.isEmpty(helpPass)){
                // Sends the current spinner type plus the raw answer and question-number text,
                // either of which may be empty.
                questionApi.publishQuestion(helpPass,questionType,answerEdit.getText().toString(),questionNoEdit.getText().toString(),new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        if (data != null){
                            if (data.getBoolean("statu")){
                                stopButton.setVisibility(View.VISIBLE);
                                if (getActivity() != null){
                                    Toast.makeText(getActivity(),"发布成功",Toast.LENGTH_SHORT).show();
                                }
                                questionCodeArea.setVisibility(View.VISIBLE);
                                // The server's data field holds the new question code, which is
                                // shown here and also stored for the host.
                                questionCodeText.setText(data.getString("data"));
                                if (getActivity() != null){
                                    InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                                    // Hides the keyboard using the window token of the clicked
                                    // button.
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }

                                // Saved under the same keys that onCreateView reads, so a rebuilt
                                // view restores this question.
                                Bundle callbackData = new Bundle();
                                callbackData.putInt("curQuestionType",questionType);
                                callbackData.putString("curAnswer",answerEdit.getText().toString());
                                callbackData.putString("curQuestionCode",data.getString("data"));
                                host.updateMessage(callbackData);
                            }
                        }
                    }

                    @Override
                    public void onError(String err) {

                    }
                });
            }

        }
        if (v.getId() == R.id.stop_question){
            Bundle data = host.getMessage();
            String helpPass = data.getString("helpPass");
            String codeStr = data.getString("codeStr");
            if (TextUtils.isEmpty(helpPass)){
                helpPass = codeStr;
            }
            if (!TextUtils.isEmpty(helpPass)){
                // Stops the question whose code is currently displayed.
                questionApi.stopQuestion(helpPass,questionCodeText.getText().toString(),new HttpCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (data != null){
                            // On success the form is cleared and the spinner returns to position
                            // 0, which the listener maps back to type 1; the host bundle is not
                            // updated here.
                            if (data.getBoolean("statu")){
                                stopButton.setVisibility(View.GONE);
                                questionCodeArea.setVisibility(View.GONE);
                                questionCodeText.setText(null);
                                questionNoEdit.setText(null);
                                answerEdit.setText(null);
                                typeSpinner.setSelection(0);
                            }
                        }
                    }

                    @Override
                    public void onError(String err) {

                    }
                });
            }
        }
    }

    /**
     * Must be called before the view is created, since onCreateView reads the host's bundle.
     */
    public void setHost(InteractPanel.InteractHost host){
        this.host = host;
    }
}
