/*
 * Holds, for each handler class, the list of protocol names it answers to, as a plain bean with
 * public fields and matching getters and setters.
 */
package app.jsbridge;

import java.util.List;

/**
 * The protocols that web pages can call through the JS bridge.
 */
public class JsProtocolInfo {

    /**
     * The protocol names that one handler class answers to.
     */
    public static class ProtocolDescriptor {
        public List<String> protocolNames;
        /**
         * A raw Class with no bound, so any class can be stored here.
         */
        public Class executorClass;

        public List<String> getProtocolNames() {
            return protocolNames;
        }

        public void setProtocolNames(List<String> protocolNames) {
            this.protocolNames = protocolNames;
        }

        public Class getExecutorClass() {
            return executorClass;
        }

        public void setExecutorClass(Class executorClass) {
            this.executorClass = executorClass;
        }
    }
}
