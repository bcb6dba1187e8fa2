/*
 * Event carrying a snapshot request: an immutable Data holding an enable flag and a config string,
 * wrapped by the event. ExamTimerManager posts it with enable 1 and a null config.
 */
package lib.app.module.collect.event;

/**
 * Asks the exam page's face collection to take a snapshot of the screen now.
 */
public class FaceCollectEvent {

    /** Whether the snapshot is on (1) and the page's configuration it is reported with. */
    public static class Data {
        private final int enable;
        private final String funconfig;

        public Data(int enable, String funconfig) {
            this.enable = enable;
            this.funconfig = funconfig;
        }

        public int getEnable() {
            return enable;
        }

        public String getFunconfig() {
            return funconfig;
        }
    }

    private final Data data;

    public FaceCollectEvent(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }
}
