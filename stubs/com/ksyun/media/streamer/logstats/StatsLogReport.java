/*
 * Stand-in for the streaming SDK's statistics log (com.ksyun), which can't be had here: only the
 * listener that a streamer hands its log events to.
 */
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {

    public interface OnLogEventListener {
        void onLogEvent(StringBuilder event);
    }
}
