/*
 * Plain int constants numbered 1 to 13, with no gaps or repeats, so each tool is told apart by its
 * value alone; nothing here checks or orders them.
 */
package editor.tool;

/**
 * The tools the note editor's toolbar can offer; a screen lists the ones it wants.
 */
public class ToolIds {
    public static final int TOOL_IMAGE = 1;
    public static final int TOOL_CAMERA = 2;
    public static final int TOOL_VOICE = 3;
    public static final int TOOL_VIDEO = 4;
    public static final int TOOL_FILE = 5;
    public static final int TOOL_LINK = 6;
    public static final int TOOL_NOTE = 7;
    public static final int TOOL_REMIND = 8;
    public static final int TOOL_FONT = 9;
    public static final int TOOL_LIST = 10;
    public static final int TOOL_TABLE = 11;
    public static final int TOOL_TEMPLATE = 12;
    public static final int TOOL_MORE = 13;
}
