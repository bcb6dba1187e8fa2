// Stand-in for the danmaku library DanmakuFlameMaster (not served): one danmaku item with its text, its time in
// the video and its bounds on screen.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public CharSequence text;
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
