package tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Registry of background work: tasks run on a small pool under an id, and cancelAll(id, ...)
 * cancels that id's pending and running tasks.
 */
public final class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "BackgroundExecutor-worker");
        // Background work must not keep the process alive on its own.
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, List<Task>> TASKS = new HashMap<>();

    private BackgroundExecutor() {
    }

    public static void execute(String id, Runnable runnable) {
        Task task = new Task(id == null ? "" : id, runnable);
        // Registered before it starts, so a task that finishes at once still finds itself to
        // remove.
        synchronized (TASKS) {
            TASKS.computeIfAbsent(task.id, key -> new ArrayList<>()).add(task);
        }
        EXECUTOR.execute(task);
    }

    /**
     * Cancels every task of id that has not finished: pending ones never run, running ones are
     * interrupted when mayInterrupt is true.
     */
    public static void cancelAll(String id, boolean mayInterrupt) {
        List<Task> list;
        synchronized (TASKS) {
            list = TASKS.remove(id == null ? "" : id);
        }
        if (list != null) {
            for (Task task : list) {
                task.cancel(mayInterrupt);
            }
        }
    }

    private static final class Task extends FutureTask<Void> {
        final String id;

        Task(String id, Runnable runnable) {
            super(runnable, null);
            this.id = id;
        }

        @Override
        protected void done() {
            synchronized (TASKS) {
                List<Task> list = TASKS.get(id);
                if (list != null) {
                    list.remove(this);
                    if (list.isEmpty()) {
                        TASKS.remove(id);
                    }
                }
            }
        }
    }
}
