package app.core.base;

import app.core.ui.base.BaseActivity;

/**
 * The base of screens that host fragments; as {@link BaseActivity}.
 */
public class BaseActivity2 extends BaseActivity {
}
