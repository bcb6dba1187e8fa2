package app.core.mobile.base;

import app.core.ui.base.BaseActivity;

/**
 * The base of the chat screens.
 */
public class BaseChatActivity extends BaseActivity {
}
