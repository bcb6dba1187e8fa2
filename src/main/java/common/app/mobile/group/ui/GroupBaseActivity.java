package common.app.mobile.group.ui;

import app.core.ui.base.BaseActivity;

/**
 * The base of the group screens.
 */
public class GroupBaseActivity extends BaseActivity {
}
