/*
 * Thread that holds its task only by WeakReference, so the thread does not keep the task
 * reachable, and runs that task when started.
 */
package unnamed;

import java.lang.ref.WeakReference;

final class WeakRunnableThread extends Thread {
	private WeakReference target;
	
	public WeakRunnableThread(Runnable runnable, String name) {
		super(name);
		target = new WeakReference(runnable);
	}
	
	@Override final public void run() {
		((Runnable)target.get()).run();
	}
}
