/*
 * Helper owned by an Activity or a Fragment that keeps that screen's Activity, a LayoutInflater
 * and a TaskManager of started GenericTasks. create() must run before execute or cancelAllTask,
 * and destroy() cancels every tracked task and then drops the manager, so no task call may follow
 * it. Activity-stack push and pop calls go to ActivityStack only in Activity mode (mode 0); in
 * Fragment mode they do nothing.
 */
package belletec.frame.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import belletec.frame.act.ActivityStack;
import belletec.frame.task.GenericTask;
import belletec.frame.task.TaskManager;

/**
 * Fragment/Activity辅助类<br>
 * activity/fragment可包含该类，实现一些界面上的操作<br>
 * <b>注意</b>：如果是Activity，每个Activity的onDestroy方法内必须调用destroy方法<br>
 * 如果是fragment，请手动调用destroy方法<br>
 */
public class UIHelper {
	/**
	 * 0代表Activity模式，1代表Fragment模式
	 */
	protected int mode = 0;
	/**
	 * this class's holder instance
	 */
	protected Activity act = null;
	
	/**
	 * Callback interface supplied by the constructor, kept in a protected field for subclasses.
	 */
	protected UIInterface ai = null;
	/**
	 * 任务管理器<br>
	 * {@link belletec.frame.task.TaskManager}
	 */
	private TaskManager taskManager = null;
	/**
	 * 用于获取view布局<br>
	 */
	public LayoutInflater inflater = null;

	/**
	 * 此方法用于Activity
	 * @param act
	 */
	public UIHelper(Activity act, UIInterface uiInterface) {
		mode = 0;
		this.act = act;
		this.ai = uiInterface;
	}

	/**
	 * 此方法用于Fragment
	 * @param frag
	 */
	public UIHelper(Fragment frag, UIInterface uiInterface) {
		mode = 1;
		// Taken once at construction, so the fragment must already be attached, because create()
		// calls act.getSystemService.
		act = frag.getActivity();
		this.ai = uiInterface;
	}

	/**
	 * 初始化
	 */
	public void create() {
		// Must run before execute, cancelAllTask or destroy, since all three use taskManager.
		taskManager = new TaskManager();
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 释放
	 */
	public void destroy() {
		// Tasks are cancelled first, while taskManager still exists; the manager and inflater are
		// then cleared.
		cancelAllTask();
		taskManager.deleteObservers();
		taskManager = null;
		inflater = null;
	}

	/**
	 * push当前act到堆栈内<br>
	 * 仅针对activity
	 */
	public void pushActivity() {
		// Uses flag 0 by default; in Fragment mode the call is ignored.
		if (mode == 0)
			ActivityStack.instance().pushActivity(act, 0);
	}

	/**
	 * push当前act到堆栈内<br>
	 * 仅针对activity
	 * 
	 * @param flag {@link ActivityStackKey}
	 */
	public void pushActivity(int flag) {
		if (mode == 0)
			ActivityStack.instance().pushActivity(act, flag);
	}

	/**
	 * 将当前act移出堆栈，并finish<br>
	 * 仅针对activity
	 */
	public void popActivity() {
		if (mode == 0)
			ActivityStack.instance().popActivity(act);
	}

	/**
	 * 从当前act开始，将指定范围内的act移出堆栈，并finish<br>
	 * 仅针对activity
	 * 
	 * @param flag {@link ActivityStackKey}
	 */
	public void popActivity(int flag) {
		if (mode == 0)
			ActivityStack.instance().popActivity(act, flag);
	}

	/**
	 * 为null或去空格后相等于""或"null"检测
	 * 
	 * @param str
	 * @return 如果为null或去空格后相等于""或"null"，返回true,否则返回false
	 */
	public boolean isNull(String str) {
		// The check is case-sensitive: null, "" and "  null " give true, while "NULL" and "nil"
		// give false.
		boolean blank = true;
		if (str != null) {
			String trimmed = str.trim();
			if (!trimmed.equals("null") && !trimmed.equals("")) {
				blank = false;
			}
		}
		return blank;
	}

	/**
	 * 设置view可见性
	 * 
	 * @param visibility {@link android.view.View#VISIBLE}
	 * @param view
	 */
	public void setVisibility(int visibility, View... view) {
		// Applies the value to each view in turn; a null element throws NullPointerException.
		for (View v : view) {
			v.setVisibility(visibility);
		}
	}

	/**
	 * 设置view点击事件监听器
	 * 
	 * @param listener
	 * @param view
	 */
	public void setClickListener(View.OnClickListener listener, View... view) {
		for (View v : view) {
			v.setOnClickListener(listener);
		}
	}

	/**
	 * 执行任务
	 * 
	 * @param task
	 */
	@SuppressWarnings("unchecked")
	public <T> void execute(GenericTask<T> task) {
		// Only a PENDING task is started and tracked; a task that is already running or finished
		// is skipped, because an AsyncTask can execute only once.
		if (task.getStatus() == AsyncTask.Status.PENDING) {
			task.execute();
			// Registered so that cancelAllTask and destroy can reach it.
			taskManager.addTask(task);
		}
	}

	/**
	 * 执行任务
	 * 
	 * @param task
	 * @param params
	 */
	@SuppressWarnings("unchecked")
	public <T> void execute(GenericTask<T> task, T... params) {
		if (task.getStatus() == AsyncTask.Status.PENDING) {
			task.execute(params);
			taskManager.addTask(task);
		}
	}

	/**
	 * 取消所有任务
	 */
	public void cancelAllTask() {
		taskManager.cancelAll();
	}

}
