package lib.app.core.ui;

import app.core.ui.base.BaseActivity;

/**
 * The base of screens that use fragments and loaders; as {@link BaseActivity}.
 */
public class BaseFragmentActivity extends BaseActivity {
}
