/*
 * Wires six entries of its layout to six screens through two parallel arrays, so the id at index i
 * opens the screen at the same index. onCreate makes this activity the click listener for each id.
 * onClick finds the clicked id's index and starts that screen with every extra of its own intent
 * copied in, adding the portfolio address only for the learning portfolio.
 */
package com.elnoren.mobile.main.branch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.settings.IntroducedFunctionActivity;
import com.elnoren.mobile.settings.InviteFriend2AppActivity;
import com.elnoren.mobile.settings.LearningPortfolio;
import com.elnoren.mobile.settings.SettingsActivity;
import com.elnoren.mobile.settings.ShowAppQRCodeActivity;
import com.elnoren.mobile.settings.SuggestionActivity;

import app.core.ui.base.BaseActivity;
import app.net.ApiUrls;

/**
 * The me tab's settings: feedback, the app's QR code, inviting friends, the feature tour, the
 * learning portfolio and the general settings. The "args" it is opened with ("myInviteCode") go
 * on to each of them.
 */
public class AppSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * ApiUrls.LEARN followed by "portfolio", built once when the class loads and passed as "url"
     * to LearningPortfolio alone.
     */
    public static final String PORTFOLIO_URL = ApiUrls.LEARN + "portfolio";

    /**
     * Must match ENTRY_SCREENS in order and length; e.g. R.id.tvSetting at index 5 opens
     * SettingsActivity at index 5.
     */
    public static final int[] ENTRY_IDS = {R.id.tvSuggestion, R.id.tvAppQRCode, R.id.tvInviteFriend,
            R.id.tvIntroducedFunction, R.id.tvLearningPortfolio, R.id.tvSetting};
    public static final Class<?>[] ENTRY_SCREENS = {SuggestionActivity.class, ShowAppQRCodeActivity.class,
            InviteFriend2AppActivity.class, IntroducedFunctionActivity.class, LearningPortfolio.class, SettingsActivity.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        for (int id : ENTRY_IDS) {
            // Every id must exist in activity_app_setting, or findViewById returns null here.
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ENTRY_IDS.length; i++) {
            if (v.getId() == ENTRY_IDS[i]) {
                Intent intent = new Intent(this, ENTRY_SCREENS[i]);
                // Copies all extras of the incoming intent, so the args given to this screen reach
                // every screen it opens.
                intent.putExtras(getIntent());
                if (ENTRY_SCREENS[i] == LearningPortfolio.class) {
                    intent.putExtra("url", PORTFOLIO_URL);
                }
                startActivity(intent);
            }
        }
    }
}
