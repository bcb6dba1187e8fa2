package app.study.mobile.group.option;

/**
 * The options of a group that a note screen offers.
 */
public class GroupOptionHelper {
}
