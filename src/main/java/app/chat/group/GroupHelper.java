package app.chat.group;

public class GroupHelper {
}
