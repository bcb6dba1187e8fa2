package app.player.common.danmu.style;

/**
 * The danmaku style settings that {@code DanmuSetting} carries; its callers only hand it on.
 */
public class DanmuStyleConfig {
}
