// Stand-in for the danmaku library DanmakuFlameMaster (not served): the parser that feeds danmaku to a view.
// Callers only keep a reference to it.
package master.flame.danmaku.danmaku.parser;

public abstract class BaseDanmakuParser {
}
