/*
 * Lets the user type a name for a new unit under a chapter and submit it to the add-chapter API.
 * The course id and parent chapter id come from the launching intent's extras. The OK button is
 * enabled only while the trimmed name is non-empty, and submitUnit starts a DataLoader with the
 * form fields. FormLoaderCallbacks reads status and msg from the JSON reply: on success it returns
 * RESULT_OK and closes the screen, and on any failure it shows a toast and re-enables the button.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.core.ui.base.BaseActivity;
import app.net.ApiUrls;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AddSubjectUnitActivity extends BaseActivity {
	/**
	 * Single id for the submit loader, used by both destroyLoader and initLoader.
	 */
	public static final int LOADER_ID = 0xF0F9;
	private Button leftButton;
	private TextView titleView;
	private Button rightButton;
	private EditText nameEdit;
	private ImageView clearIcon;
	String courseId;
	String chapterId;
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_subject_unit);
		// The extras are read without a null check, so the launching intent must carry courseId
		// and chapterId.
		Bundle bundle = getIntent().getExtras();
		courseId = bundle.getString("courseId");
		chapterId = bundle.getString("chapterId"); // 父节点ID
		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(clickListener);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(getString(R.string.course_chapter_add_unit_title));
		rightButton = (Button) findViewById(R.id.btnRight);
		rightButton.setText(getString(R.string.course_teacher_new_class_ok));
		rightButton.setOnClickListener(clickListener);
		rightButton.setVisibility(View.VISIBLE);
		nameEdit = (EditText) findViewById(R.id.et_name);
		nameEdit.setHint(getString(R.string.course_chapter_add_unit_title_hint));
		nameEdit.addTextChangedListener(textWatcher);
		clearIcon = (ImageView) findViewById(R.id.iv_clear);
		clearIcon.setVisibility(View.GONE);
		clearIcon.setOnClickListener(clickListener);
		loadingView = findViewById(R.id.loading);
		
		// Called once here because the watcher fires only on edits; the field starts empty, so OK
		// starts disabled.
		updateSubmitState();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnLeft) {
				onBackPressed();
			} else if (id == R.id.btnRight) {
				submitUnit();
			} else if (id == R.id.iv_clear) {
				nameEdit.setText("");
			}
		}
	};
	
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			updateSubmitState();
			// Uses the untrimmed text, so a name made only of spaces shows the clear icon while OK
			// stays disabled.
			if (!StringUtils2.isEmpty(s.toString())) {
				clearIcon.setVisibility(View.VISIBLE);
			} else {
				clearIcon.setVisibility(View.GONE);
			}
		}
	};
	
	private void updateSubmitState() {
		String text = nameEdit.getText().toString().trim();
		if (text.length() == 0) {
			rightButton.setTextColor(0xff999999);
			rightButton.setEnabled(false);
		} else {
			rightButton.setTextColor(0xff0099ff);
			rightButton.setEnabled(true);
		}
	}
	
	private void submitUnit() {
		// Disabled first so repeated taps cannot submit twice; the callbacks re-enable it on
		// failure, and success closes the activity.
		rightButton.setEnabled(false);
		
		try {
			// initLoader reuses an existing loader with the same id and redelivers its old result,
			// so any previous loader is dropped to force a new request.
			getSupportLoaderManager().destroyLoader(LOADER_ID);
			
			String unitName = nameEdit.getText().toString().trim();
			
			String url = ApiUrls.getAddChapterUrl();
			Bundle bundle = new Bundle();
			bundle.putString("apiUrl", url);
			HashMap<String, String> fieldsMap = new HashMap<String, String>();
			fieldsMap.put("layer", "1");
			// knowledgeId carries the parent chapter id; layer, ctype and isJson are sent with the
			// same fixed values on every submit.
			fieldsMap.put("knowledgeId", chapterId);
			fieldsMap.put("chapterName", unitName);
			fieldsMap.put("courseId", courseId);
			fieldsMap.put("ctype", "Course");
			fieldsMap.put("isJson", "1");
			getSupportLoaderManager().initLoader(LOADER_ID, bundle, new FormLoaderCallbacks(fieldsMap));
			
			loadingView.setVisibility(View.VISIBLE);
			ImageLoader2.hideSoftInput(this, nameEdit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class FormLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
		HashMap<String, String> fieldsMap;
		FormLoaderCallbacks(HashMap<String, String> fieldsMap) {
			this.fieldsMap = fieldsMap;
		}
		
		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			// args is the bundle passed to initLoader and already holds apiUrl; the HashMap is
			// added as a Serializable so DataLoader receives both.
			args.putSerializable("fieldsMap", fieldsMap);
			return new DataLoader(AddSubjectUnitActivity.this, args);
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			// Destroyed right away so the finished result is not delivered to this activity a
			// second time.
			getSupportLoaderManager().destroyLoader(loader.getId());
			loadingView.setVisibility(View.GONE);
			String rawData = result.getRawData();
			if (!StringUtils2.isEmpty(rawData)) {
				boolean isSuccess;
				String message;
				try {
					JSONObject jsonObject = new JSONObject(rawData);
					// optBoolean returns false when status is missing or cannot be read as a
					// boolean, and that counts as failure.
					isSuccess = jsonObject.optBoolean("status");
					message = jsonObject.optString("msg");
				} catch (Exception e) {
					e.printStackTrace();
					isSuccess = false;
					// Malformed JSON falls back to a fixed error message for the toast.
					message = "数据解析出错";
				}
				
				if (isSuccess) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					ToastUtils.show(AddSubjectUnitActivity.this, message);
					rightButton.setEnabled(true);
				}
			} else {
				// An empty body shows the loader's own message, or a fixed default when it has
				// none.
				ToastUtils.show(AddSubjectUnitActivity.this, result.getMessage() != null ? result.getMessage() : "操作失败");
				rightButton.setEnabled(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
			
		}
	}
}
