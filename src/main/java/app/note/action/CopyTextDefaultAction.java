/*
 * A copy handler that inherits CopyTextAction's clipboard behaviour as it is and adds nothing.
 */
package app.note.action;

public class CopyTextDefaultAction  extends CopyTextAction{



}
