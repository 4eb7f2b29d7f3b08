package belletec.frame.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The tasks a screen has started; cancelAll cancels those still running.
 */
public class TaskManager extends Observable {
	private final List<GenericTask> tasks = new ArrayList<GenericTask>();

	public void addTask(GenericTask task) {
		tasks.add(task);
	}

	public void cancelAll() {
		for (GenericTask task : tasks) {
			task.cancel(true);
		}
		tasks.clear();
	}
}
