/*
 * Lets the user start or stop a sync class as the teacher, or join and leave one with a code, and
 * keeps that state both in the views and in the fields syncing, userType, syncCode and helperPass.
 * The starting state comes from the fragment arguments read in onCreate, and onCreateView picks
 * which areas to show from it. Each click in onClick changes the fields, swaps view visibility and
 * then reports the new state as a Bundle if a callback was set through setCallback. Creating and
 * joining go through AudioUploadTask and show a loading dialog that both the success and error
 * paths dismiss.
 */
package app.sync.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import app.common.core.ui.dialog.LoadingDialog;
import app.data.AudioUploadTask;
import app.net.HttpCallback;

import java.util.List;

/**
 * 同步管理界面
 */
public class SyncManageFragment extends Fragment implements View.OnClickListener {

    /**
     * Role values kept in userType, where -1 means no role and is set after stopping or leaving.
     * The join response's role is mapped onto STUDENT or ASSIST.
     */
    public static final int TEACHER = 0;
    public static final int STUDENT = 1;
    public static final int ASSIST = 2;

    public View rootView;

    /**
     * Overwritten from the arguments in onCreate, where a missing userType key gives 0, which is
     * TEACHER.
     */
    public int userType = -1;
    /**
     * True while the user is in a sync class in any role; onCreateView uses it to choose between
     * the syncing and the idle layout.
     */
    public boolean syncing;


    public Button createSyncButton;
    public Button stopSyncButton;
    public View syncingArea;
    public TextView syncCodeText;
    public TextView helperPassText;
    public View teacherArea;
    public View studentArea;
    public View createClassAreaTip;
    public EditText codeEditText;
    public Button addToClassButton;
    public View syncingAreaClient;
    public TextView syncClientCodeText;
    public Button exitFromClassButton;


    /**
     * For a teacher both hold the two parts of the created code. For a joined client only one is
     * set, syncCode for a student and helperPass for an assistant, and the other is null.
     */
    public String syncCode;
    public String helperPass;
    public String noteId;

    public AudioUploadTask syncApi;
    public SyncCallback callback;
    /**
     * A new dialog is stored on each create or join click, and the reply handlers dismiss
     * whichever dialog the field holds at that moment.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle; missing keys give false, null or 0.
        syncing = getArguments().getBoolean("isSync", false);
        noteId = getArguments().getString("noteId");
        userType = getArguments().getInt("userType");
        syncCode = getArguments().getString("syncCode");
        helperPass = getArguments().getString("helperPass");
        // One API object per fragment instance, used for the create, join and stop requests.
        syncApi = new AudioUploadTask(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the already inflated view when the fragment's view is requested again, so the
        // views keep the state set by earlier clicks instead of being reset from the arguments.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_sync_manage, container, false);
        createSyncButton = rootView.findViewById(R.id.create_sync_class);
        stopSyncButton = rootView.findViewById(R.id.stop_sync_class);
        syncingArea = rootView.findViewById(R.id.is_syncing_area);
        syncCodeText = rootView.findViewById(R.id.sync_code_tv);
        helperPassText = rootView.findViewById(R.id.helper_pass);
        teacherArea = rootView.findViewById(R.id.teacher_area);
        studentArea = rootView.findViewById(R.id.student_area);
        createClassAreaTip = rootView.findViewById(R.id.create_class_area_tip);
        codeEditText = rootView.findViewById(R.id.code_et);
        addToClassButton = rootView.findViewById(R.id.add_to_class);
        exitFromClassButton = rootView.findViewById(R.id.exit_from_class);
        syncingAreaClient = rootView.findViewById(R.id.is_syncing_area_client);
        syncClientCodeText = rootView.findViewById(R.id.sync_client_code_tv);
        // All four buttons go to onClick, which branches on the view id.
        createSyncButton.setOnClickListener(this);
        stopSyncButton.setOnClickListener(this);
        addToClassButton.setOnClickListener(this);
        exitFromClassButton.setOnClickListener(this);


        // The teacher sees the code and helper pass with a stop button, a student or assistant
        // sees the joined code with an exit button, and when not syncing the create button and
        // code entry are shown.
        if (syncing) {
            // While syncing, any other userType matches no case and leaves the layout as inflated.
            switch (userType) {
                case TEACHER:
                    syncingArea.setVisibility(View.VISIBLE);
                    syncingAreaClient.setVisibility(View.GONE);
                    createSyncButton.setVisibility(View.GONE);
                    stopSyncButton.setVisibility(View.VISIBLE);
                    studentArea.setVisibility(View.GONE);
                    // The null checks keep the layout's own text when the argument was absent.
                    if (syncCode != null) {
                        syncCodeText.setText(syncCode);
                    }
                    if (helperPass != null) {
                        helperPassText.setText(helperPass);
                    }
                    break;
                // STUDENT has no statements of its own and falls through to ASSIST, so both client
                // roles get the same layout.
                case STUDENT:

                case ASSIST:
                    createClassAreaTip.setVisibility(View.GONE);
                    addToClassButton.setVisibility(View.GONE);
                    syncingArea.setVisibility(View.GONE);
                    codeEditText.setVisibility(View.GONE);
                    syncingAreaClient.setVisibility(View.VISIBLE);
                    createSyncButton.setVisibility(View.GONE);
                    stopSyncButton.setVisibility(View.GONE);
                    studentArea.setVisibility(View.VISIBLE);
                    exitFromClassButton.setVisibility(View.VISIBLE);
                    if (syncCode != null) {
                        syncClientCodeText.setText(syncCode);
                    }
                    break;
            }
        } else {
            syncingAreaClient.setVisibility(View.GONE);
            syncingArea.setVisibility(View.GONE);
            createSyncButton.setVisibility(View.VISIBLE);
            stopSyncButton.setVisibility(View.GONE);
            studentArea.setVisibility(View.VISIBLE);
            codeEditText.setVisibility(View.VISIBLE);
        }


        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }


    /**
     * Each branch is a separate if on the id, and at most one matches because a view has a single
     * id.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.stop_sync_class) {
            // The server is told to stop only when a code is known, but the local state is reset
            // either way.
            if (!TextUtils.isEmpty(syncCode)) {
                syncApi.stopSyncClass(syncCode);
            }
            syncing = false;
            syncCode = null;
            helperPass = null;
            userType = -1;

            // Both the teacher and the client views are set back to the idle layout, matching the
            // not-syncing case of onCreateView.
            syncingArea.setVisibility(View.GONE);
            createSyncButton.setVisibility(View.VISIBLE);
            stopSyncButton.setVisibility(View.GONE);
            studentArea.setVisibility(View.VISIBLE);

            createClassAreaTip.setVisibility(View.VISIBLE);
            addToClassButton.setVisibility(View.VISIBLE);
            syncingArea.setVisibility(View.GONE);
            codeEditText.setVisibility(View.VISIBLE);
            syncingAreaClient.setVisibility(View.GONE);
            createSyncButton.setVisibility(View.VISIBLE);
            stopSyncButton.setVisibility(View.GONE);
            studentArea.setVisibility(View.VISIBLE);
            exitFromClassButton.setVisibility(View.GONE);


            // Sent after the reset, so the host receives isSyncing false, userType -1 and null
            // codeStr and helpPass.
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSyncing", syncing);
                bundle.putInt("userType", userType);
                bundle.putString("codeStr", syncCode);
                bundle.putString("helpPass", helperPass);
                callback.onSyncStateChanged(bundle);
            }
        }
        // Leaving a class sends no request: the entered code is cleared, the idle layout is shown
        // and the state is reset.
        if (id == R.id.exit_from_class) {
            userType = -1;
            teacherArea.setVisibility(View.VISIBLE);
            addToClassButton.setVisibility(View.VISIBLE);
            exitFromClassButton.setVisibility(View.GONE);

            createClassAreaTip.setVisibility(View.VISIBLE);
            addToClassButton.setVisibility(View.VISIBLE);
            syncingArea.setVisibility(View.GONE);
            codeEditText.setVisibility(View.VISIBLE);
            codeEditText.setText("");
            syncingAreaClient.setVisibility(View.GONE);
            createSyncButton.setVisibility(View.VISIBLE);
            stopSyncButton.setVisibility(View.GONE);
            studentArea.setVisibility(View.VISIBLE);
            exitFromClassButton.setVisibility(View.GONE);
            syncingAreaClient.setVisibility(View.GONE);
            syncing = false;
            syncCode = null;
            helperPass = null;

            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSyncing", syncing);
                bundle.putInt("userType", userType);
                bundle.putString("codeStr", syncCode);
                bundle.putString("helpPass", helperPass);
                // Adds keys that the other branches do not send: question type 1 and a null
                // question code and answer.
                bundle.putInt("curQuestionType", 1);
                bundle.putString("curQuestionCode", null);
                bundle.putString("curAnswer", null);
                callback.onSyncStateChanged(bundle);
            }


        }
        // Nothing happens when the code is empty. Otherwise the code goes to joinSyncClass, and a
        // loading dialog stays up until a reply arrives.
        if (id == R.id.add_to_class) {
            if (!TextUtils.isEmpty(codeEditText.getText().toString())) {
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.show();
                syncApi.joinSyncClass(codeEditText.getText().toString(), new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Joining succeeds only when the statu flag is true and the role is not
                        // -1; a false flag and role -1 each give their own failure toast.
                        if (data.getBoolean("statu")) {
                            int role = data.getJSONObject("data").getInteger("role");
                            if (role != -1) {
                                // Role 1 maps to STUDENT and any other role to ASSIST; for
                                // example, role 2 gives userType 2.
                                userType = role == 1 ? STUDENT : ASSIST;
                                teacherArea.setVisibility(View.GONE);
                                addToClassButton.setVisibility(View.GONE);
                                exitFromClassButton.setVisibility(View.VISIBLE);

                                syncing = true;

                                codeEditText.setVisibility(View.GONE);
                                syncingAreaClient.setVisibility(View.VISIBLE);
                                syncClientCodeText.setText(codeEditText.getText().toString());
                                // The entered text is read again from the now hidden edit text,
                                // which still holds it. It is kept as syncCode for a student or as
                                // helperPass for an assistant.
                                syncCode = userType == STUDENT ? codeEditText.getText().toString() : null;
                                helperPass = userType == ASSIST ? codeEditText.getText().toString() : null;
                                if (callback != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isSyncing", syncing);
                                    bundle.putInt("userType", userType);
                                    bundle.putString("codeStr", syncCode);
                                    bundle.putString("helpPass", helperPass);
                                    callback.onSyncStateChanged(bundle);
                                }
                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), "同步码或助教密码不存在！", Toast.LENGTH_SHORT).show();
                            }
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "加入同步课堂失败！", Toast.LENGTH_SHORT).show();
                        }

                        // Runs on every success path, including the two failure toasts.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "加入同步课堂失败！", Toast.LENGTH_SHORT).show();
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });

            }
        }
        // Creating needs no input. The server replies with one synccode string that holds the code
        // and the helper pass joined by an underscore.
        if (id == R.id.create_sync_class) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            syncApi.createSyncClass(new HttpCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    // A null reply or an empty synccode leaves the layout unchanged and shows no
                    // toast; only the dialog is closed.
                    if (data != null) {
                        JSONObject codeJSON = data.getJSONObject("data");
                        String code = codeJSON.getString("synccode");
                        if (!TextUtils.isEmpty(code)) {
                            // For example, a synccode of 1234_5678 shows 1234 as the sync code and
                            // 5678 as the helper pass.
                            syncCodeText.setText(code.split("_")[0]);
                            helperPassText.setText(code.split("_")[1]);
                            syncingArea.setVisibility(View.VISIBLE);
                            createSyncButton.setVisibility(View.GONE);
                            stopSyncButton.setVisibility(View.VISIBLE);
                            studentArea.setVisibility(View.GONE);

                            // 0 is TEACHER.
                            userType = 0;
                            syncing = true;
                            syncCode = code.split("_")[0];
                            helperPass = code.split("_")[1];

                            if (callback != null) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isSyncing", syncing);
                                bundle.putInt("userType", userType);
                                bundle.putString("codeStr", syncCode);
                                bundle.putString("helpPass", helperPass);
                                callback.onSyncStateChanged(bundle);
                            }
                        }
                    }

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(String msg) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "开启同步课堂失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        }

    }


    /**
     * Host side of the sync screen; every state change is sent as a Bundle with keys isSyncing,
     * userType, codeStr and helpPass.
     */
    public interface SyncCallback {
        void onSyncStateChanged(Bundle bundle);

        void onVoiceNotesReceived(List<VoiceNoteItem> voiceList);

        Bundle getMessage();
    }


    /**
     * While no callback is set, state changes are only shown on screen and not reported; the
     * stored reference is used by every later click.
     */
    public void setCallback(SyncCallback callback) {
        this.callback = callback;
    }
}
