/*
 * Header view for naming a cloud folder: it inflates a layout with add and delete icons, a name
 * field and a public/private choice group, and sends every user action to one OptionListener. One
 * shared click listener decides which callback to fire by comparing the clicked view with the
 * stored fields. The text watcher reports each edit after it has been applied. While no listener
 * is set, all of these events are dropped. Child views are looked up in the constructor, so the
 * setters can be used right after construction.
 */
package com.elnoren.mobile.clouddisk.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class CloudCreateFolderHeader extends RelativeLayout {

    public ImageView addButton;
    public ImageView deleteButton;
    public EditText editText;
    public RadioGroup publicStateGroup;
    public View privateStateView;
    public View shareStateView;

    /**
     * Null until setOnOptionListener is called; every callback site checks for null before calling
     * it.
     */
    public OptionListener optionListener;

    public interface OptionListener {

        void onAddClick();

        void onDeleteClick();

        void onEditTextChanged();

        void onShareClick();

        void onPrivateClick();
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Only this method reports edits, and the callback carries no text, so a listener reads
        // the current name through getEditContent.
        @Override
        public void afterTextChanged(Editable s) {
            if (optionListener != null) {
                optionListener.onEditTextChanged();
            }
        }
    };

    /**
     * Matches by reference against the four views wired in initViews; a click from any other view
     * falls through and is ignored. The radio group itself gets no listener here.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == deleteButton) {
                if (optionListener != null) {
                    optionListener.onDeleteClick();
                }
            } else if (v == shareStateView) {
                if (optionListener != null) {
                    optionListener.onShareClick();
                }
            } else if (v == privateStateView) {
                if (optionListener != null) {
                    optionListener.onPrivateClick();
                }
            } else if (v == addButton) {
                if (optionListener != null) {
                    optionListener.onAddClick();
                }
            }
        }
    };

    public CloudCreateFolderHeader(Context context) {
        this(context, null);
    }

    public CloudCreateFolderHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initViews runs once for every way the view is
     * created.
     */
    public CloudCreateFolderHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the layout's children to this view, which is why
        // findViewById below finds them directly.
        inflate(getContext(), R.layout.header_cloud_create_folder, this);

        deleteButton = findViewById(R.id.iv_delete);
        addButton = findViewById(R.id.iv_add);
        addButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        editText = findViewById(R.id.editFileName);
        editText.addTextChangedListener(textWatcher);

        publicStateGroup = findViewById(R.id.rg_public_state);

        privateStateView = findViewById(R.id.private_state);
        privateStateView.setOnClickListener(clickListener);

        shareStateView = findViewById(R.id.share_state);
        shareStateView.setOnClickListener(clickListener);
    }

    /**
     * Surrounding spaces are removed, e.g. "  Docs " gives "Docs", and a field holding only spaces
     * gives an empty string.
     */
    public String getEditContent() {
        return editText.getText().toString().trim();
    }

    public OptionListener getOnOptionListener() {
        return optionListener;
    }

    public void setEditContent(String content) {
        editText.setText(content);
        // Moves the cursor to the end of the new text, e.g. "Photos" leaves it at index 6.
        editText.setSelection(editText.getText().length());
    }

    public void setEditHint(String hint) {
        editText.setHint(getResources().getString(R.string.rename_cloud_folder));
    }

    public void setOnOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * resId is the id of a button inside the group; RadioGroup.check selects it and unchecks the
     * others, and -1 clears the selection.
     */
    public void setPublicChecked(int resId) {
        publicStateGroup.check(resId);
    }

    public void setPublicVisibility(int visibility) {
        publicStateGroup.setVisibility(visibility);
    }
}
