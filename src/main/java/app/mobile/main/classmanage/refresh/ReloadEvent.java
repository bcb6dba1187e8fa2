package app.mobile.main.classmanage.refresh;

/**
 * Posted when a class list is to load again.
 */
public class ReloadEvent {
}
