package base.study.module.player;

import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;

/**
 * The live stream being watched, and its player.
 */
public class LiveSessionManager {
    private static final LiveSessionManager INSTANCE = new LiveSessionManager();
    private final Player player = new Player();

    public static LiveSessionManager getInstance() {
        return INSTANCE;
    }

    public Player getPlayer() {
        return player;
    }

    /** The player of the stream being watched. */
    public static class Player {
        private LiveParams liveParams;

        public LiveParams getLiveParams() {
            return liveParams;
        }

        /** Switches to the stream. */
        public void play(LiveParams params, String title) throws LiveException {
            if (params == null) {
                throw new LiveException("no stream");
            }
            this.liveParams = params;
        }
    }
}
