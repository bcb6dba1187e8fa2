/*
 * Holds danmaku settings as public fields with getters and setters: a parser reference, a line
 * limit that starts at 4, an offset that starts at -1 and a style config, plus an enum naming
 * portrait, landscape and all positions.
 */
package com.elnoren.videoplayer.danmu;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmuSetting {
    public BaseDanmakuParser danmakuFilter;
    public int maxLines = 4;
    /**
     * Stays -1 until setOffset supplies a value; nothing here validates the range.
     */
    public int offset = -1;

    public app.player.common.danmu.style.DanmuStyleConfig styleConfig;

    public int getMaxLines() {
        return maxLines;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public app.player.common.danmu.style.DanmuStyleConfig getStyleConfig() {
        return styleConfig;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public BaseDanmakuParser getDanmakuFilter() {
        return danmakuFilter;
    }

    public void setDanmakuFilter(BaseDanmakuParser danmakuFilter) {
        this.danmakuFilter = danmakuFilter;
    }

    public void setStyleConfig(app.player.common.danmu.style.DanmuStyleConfig styleConfig) {
        this.styleConfig = styleConfig;
    }

    public enum DanmuShowPosition {
        PORT, LAND, ALL
    }
}
