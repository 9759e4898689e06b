/*
 * Holds the tasks shown in a RecyclerView and merges task updates into them. toRecyclerView has to
 * run first, because clean, updateTask, updateTaskStatus and removeTask post
 * MESSAGE_UPDATE_ADAPTER to its handler and resyncTasks refreshes its adapter. updateTask adds or
 * overwrites one task, then compares an order-independent XOR hash of the list with G.servicesHash
 * to tell the caller whether anything changed.
 */
package com.sellevo.giaterm.tasks;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.MainActivity;
import com.sellevo.giaterm.R;
import com.sellevo.giaterm.data.Task;
import com.sellevo.giaterm.net.packets.tasks.TaskPacket;
import com.sellevo.giaterm.utils.Array;
import com.sellevo.giaterm.utils.Predicate;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The adapter created in toRecyclerView shares this same Array instance of tasks; resyncTasks hands
 * it the new one.
 */
public class TaskList {

    /**
     * resyncTasks swaps this reference for a new Array and passes the same one to the adapter, so
     * the two stay in step.
     */
    Array<Task> tasks = new Array<>();

    RecyclerView recyclerView;
    TasksAdapter tasksAdapter;
    Handler uiHandler;

    public void toRecyclerView(RecyclerView recyclerView, Handler uiHandler) {
        recyclerView.setHasFixedSize(true);
        tasksAdapter = new TasksAdapter(tasks);
        LinearLayoutManager llManager = new LinearLayoutManager(G.activity);
        recyclerView.setLayoutManager(llManager);
        recyclerView.setAdapter(tasksAdapter);
        this.recyclerView = recyclerView;
        this.uiHandler = uiHandler;
    }

    public void clean() {
        tasks.empty();
        // Sends MESSAGE_UPDATE_ADAPTER with the adapter as obj, so the refresh runs on the handler's
        // thread instead of the caller's.
        uiHandler.obtainMessage(MainActivity.MESSAGE_UPDATE_ADAPTER, tasksAdapter).sendToTarget();
    }

    /**
     * Matches by reference or by equals. A null id therefore finds a task whose Id is null, which
     * the other lookups here do not handle, since they call equals on each task's Id.
     */
    public Task find(String id) {
        for (Task task : tasks)
            if (task.Id == id || (task.Id != null && task.Id.equals(id)))
                return task;
        return null;
    }

    /**
     * Keeps only tasks whose Id appears in taskIds, in their current order. For example, tasks A,
     * B, C with ids ("C", "A") leave A, C, and no ids empty the list. The adapter is notified
     * directly on the calling thread.
     */
    public void resyncTasks(final String... taskIds) {
        Array<Task> newServices = new Array<>();
        tasks.get(newServices, new Predicate<Task>() {
            @Override
            public boolean eval(Task service) {
                for (String taskId : taskIds) {
                    if (service.Id.equals(taskId)) {
                        return true;
                    }
                }
                return false;
            }
        });
        tasks = newServices;
        tasksAdapter.tasks = tasks;
        tasksAdapter.notifyDataSetChanged();
    }

    public boolean updateTask(TaskPacket packet) {
        boolean andNotify = true;

        Task service = null;
        // Looks up an existing task by Id. When none matches, a new Task is appended at the end
        // and filled in below.
        for (Task a : tasks) {
            if (a.Id.equals(packet.task.Id)) {
                service = a;
                break;
            }
        }
        if (service == null) {
            service = new Task();
            tasks.add(service);
        }

        service.Id = packet.task.Id;
        service.Type = packet.task.Type;
        service.Status = packet.task.Status;
        service.Time = packet.task.Time;
        service.VehicleId = packet.task.VehicleId;
        service.Order = packet.task.Order;
        service.Comments = packet.task.Comments;
        service.Modifiers = packet.task.Modifiers;
        // Address values are copied one by one into the task's own Address object rather than
        // replacing it.
        service.Address.Description = packet.task.Address.Description;
        service.Address.Address = packet.task.Address.Address;
        service.Address.City = packet.task.Address.City;
        service.Address.Province = packet.task.Address.Province;
        service.TypeString = packet.task.TypeString;
        service.Description = packet.task.Description;

        // Update services list
        uiHandler.obtainMessage(MainActivity.MESSAGE_UPDATE_ADAPTER, tasksAdapter).sendToTarget();

        // Exactly one task after the update covers the first task added to an empty list. The
        // views are switched through runOnUiThread because this may run off the UI thread.
        if (tasks.num() == 1) {
            G.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Show list and hide no-services text
                    G.activity.findViewById(R.id.no_tasks_text).setVisibility(View.GONE);
                    G.activity.findViewById(R.id.recycler_services).setVisibility(View.VISIBLE);
                }
            });
        }

        // The new hash is saved for the next call. If it equals the previous one, the update is
        // reported as causing no change.
        int oldHash = G.servicesHash;
        G.servicesHash = G.taskList.hashCode();
        if (oldHash == G.servicesHash)
            andNotify = false;

        return andNotify;
    }

    public int getNumServices() {
        return tasks.num();
    }

    public String toJSON() {
        JSONArray jsonArray = new JSONArray();
        for (Task service : tasks) {
        }
        return jsonArray.toString();
    }

    public void fromJSON(String jsonServices) {
        try {
            tasks.empty();
            JSONArray jsonArray = new JSONArray(jsonServices);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonArray.getJSONObject(i);
                Task service = new Task();
                tasks.add(service);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * XOR of each task's hash, so the result does not depend on order, and an empty list gives 0.
     * Equal hashes cancel: two tasks that each hash to h give 0.
     */
    @Override
    public int hashCode() {
        int hashCode = 0;
        for (Task serv : tasks) {
            hashCode = hashCode ^ serv.hashCode();
        }
        return hashCode;
    }

    /**
     * When no task has this Id, it returns without posting a refresh.
     */
    public void updateTaskStatus(String Id, short Status) {
        Task service = null;
        for (Task a : tasks) {
            if (a.Id.equals(Id)) {
                a.Status = Status;
                service = a;
                break;
            }
        }
        if (service == null) return;

        uiHandler.obtainMessage(MainActivity.MESSAGE_UPDATE_ADAPTER, tasksAdapter).sendToTarget();
    }

    public void removeTask(String Id) {
        // Array hands out one of two reused iterators. itr.remove steps the index back, so
        // iteration stays valid after a removal.
        Iterator<Task> itr = tasks.iterator();
        while (itr.hasNext()) {
            Task task = itr.next();
            if (Id.equals(task.Id)) {
                itr.remove();
                break;
            }
        }
        // The refresh is posted even when no task matched. Only the first task with the Id is
        // removed.
        uiHandler.obtainMessage(MainActivity.MESSAGE_UPDATE_ADAPTER, tasksAdapter).sendToTarget();
    }
}
