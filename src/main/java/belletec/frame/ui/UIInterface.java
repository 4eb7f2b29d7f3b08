package belletec.frame.ui;

/**
 * Marks the activity or fragment a UIHelper works for.
 */
public interface UIInterface {
}
