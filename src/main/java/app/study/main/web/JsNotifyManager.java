/*
 * Keeps a cache of JS bridge handlers for one screen. The constructor fills protocols from
 * ProtocolRegistry. getClient returns a cached handler, or builds one by reflection from the
 * matching protocol. The lifecycle calls are passed on to every handler made so far. All handlers
 * share the one ClientCallback, which posts their results to the page through webClient. attach
 * should come before the first getClient, since a handler takes rootView when it is made.
 */
package app.study.main.web;

import android.app.Activity;
import android.view.View;

import com.fanzhou.ui.WebClient;

import app.core.mobile.jsbridge.ClientCallback;
import app.jsbridge.JsProtocolInfo;
import app.jsbridge.handler.BaseJsClient;
import app.jsbridge.handler.ProtocolRegistry;
import common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The JS bridge handlers of one web screen. A handler is made on the first call of its protocol
 * name from the protocols that ProtocolRegistry registers, and kept until the screen goes.
 */
public class JsNotifyManager {
    public final Activity activity;
    public final WebClient webClient;
    public final List<JsProtocolInfo.ProtocolDescriptor> protocols = new ArrayList<>();
    public final List<BaseJsClient> clients = new ArrayList<>();
    public View rootView;

    /** Hands the handlers' results to the page under their protocol names. */
    public final ClientCallback callback = new ClientCallback() {
        @Override
        public void onResult(String clientName, String data) {
            webClient.postEvent(clientName, data);
        }

        @Override
        public void onMenuEvent(String menu) {
        }

        @Override
        public void notifyState(int state) {
        }

        @Override
        public boolean isScreenActive() {
            // Handlers ask this before acting; it turns false as soon as finish has been called,
            // before the activity is destroyed.
            return !activity.isFinishing();
        }
    };

    public JsNotifyManager(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.webClient = webClient;
        ProtocolRegistry.registerAll(protocols);
    }

    /**
     * The views that handlers work on (toolbar, containers) are looked up in rootView.
     */
    public void attach(View rootView) {
        // Handlers made earlier keep the view they were given; only handlers made after this see
        // the new one.
        this.rootView = rootView;
    }

    /**
     * The handler of the protocol name, made on first use; null when no handler is registered
     * under that name.
     */
    public BaseJsClient getClient(String name) {
        // The cache is searched first, so a name yields one handler for the screen's life.
        for (BaseJsClient client : clients) {
            if (client.matchesName(name)) {
                return client;
            }
        }
        for (JsProtocolInfo.ProtocolDescriptor protocol : protocols) {
            // When two protocols list the same name, the first one in protocols is used.
            if (protocol.getProtocolNames().contains(name)) {
                try {
                    // The executor class needs a public constructor taking (Activity, WebClient);
                    // without one, the exception branch below runs.
                    BaseJsClient client = (BaseJsClient) protocol.getExecutorClass()
                            .getConstructor(Activity.class, WebClient.class).newInstance(activity, webClient);
                    client.setClientName(name);
                    client.setRootView(rootView);
                    client.setCallback(callback);
                    clients.add(client);
                    return client;
                } catch (Exception e) {
                    Logger.debug("cannot make the handler of %s: %s", name, e);
                    // Nothing is cached on failure, so the next call with this name tries to build
                    // the handler again.
                    return null;
                }
            }
        }
        return null;
    }

    public List<BaseJsClient> getClients() {
        return clients;
    }

    public void onResume() {
        for (BaseJsClient client : clients) {
            client.onShow();
        }
    }

    public void onPause() {
        for (BaseJsClient client : clients) {
            client.onHide();
        }
    }

    public void destroy() {
        for (BaseJsClient client : clients) {
            client.destory();
        }
        // Emptied after destory, so a later getClient builds fresh handlers.
        clients.clear();
    }
}
