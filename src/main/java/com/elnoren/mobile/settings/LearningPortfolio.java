/*
 * A web viewer whose toolbar and done button are both hidden once the parent has set up its views;
 * if the done button is shown again, it acts as back.
 */
package com.elnoren.mobile.settings;

import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebAppWebViewer;

public class LearningPortfolio extends WebAppWebViewer {

    public ImageView doneButton;
    @Override
    public void injectViews() {
        // The parent's injection runs first, so toolbarView and the layout views already exist.
        super.injectViews();
        toolbarView.setVisibility(View.GONE);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
