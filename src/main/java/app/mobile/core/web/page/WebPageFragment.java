package app.mobile.core.web.page;

import app.base.BaseFragment2;

/**
 * A page shown inside another screen; the host tells it when it is shown again.
 */
public class WebPageFragment extends BaseFragment2 {

    /** The hosting screen came back to the front. */
    public void onParentResume() {
    }
}
