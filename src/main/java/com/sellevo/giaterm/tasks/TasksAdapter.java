/*
 * Binds each Task in a shared Array to a task_list_item row: type text, date and hour, address
 * lines, description, and the current and next status icons. The item count and rows come straight
 * from the Array that TaskList holds, so changes made there show after a notify. Each row's child
 * views are looked up once in TaskViewHolder and reused whenever the row is rebound.
 */
package com.sellevo.giaterm.tasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.R;
import com.sellevo.giaterm.data.Task;
import com.sellevo.giaterm.utils.Array;
import com.sellevo.giaterm.utils.TimeUtils;

class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.TaskViewHolder> {

    /**
     * Each flag is a distinct power of two, so flags combine with OR. MASK_TASK_SEAT is 64 | 32 =
     * 96.
     */
    private int MASK_TASK_ACOMP     = 1;
    private int MASK_TASK_CONSULTA  = 2;
    private int MASK_TASK_REHAB     = 4;
    private int MASK_TASK_QUIMIO    = 8;
    private int MASK_TASK_DIALISIS  = 16;
    private int MASK_TASK_CAMILLA   = 32;
    private int MASK_TASK_SILLA     = 64;
    private int MASK_TASK_SEAT      = MASK_TASK_SILLA | MASK_TASK_CAMILLA;
    private int MASK_TASK_URGENT    = 256;

    /**
     * Indexed directly by task.Status, so Status must lie from 0 to 4. The next-status icon reads
     * index Status + 1.
     */
    private int[] status_icons = {
            R.drawable.icon_status_0, R.drawable.icon_status_1, R.drawable.icon_status_2, R.drawable.icon_status_3, R.drawable.icon_status_4
    };

    /**
     * TaskList.resyncTasks replaces this reference when it rebuilds its list.
     */
    Array<Task> tasks;

    public TasksAdapter(Array<Task> tasks) {
        this.tasks = tasks;
    }

    @Override
    public int getItemCount() {
        return tasks.num();
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.task_list_item, viewGroup, false);
        return new TaskViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder taskViewHolder, int i) {
        // Array.get checks the index and throws when it is out of range.
        Task task = tasks.get(i);

        // The task Id is stored as the tag of the upgrade layout, so code that holds that view can
        // tell which task the row shows.
        taskViewHolder.UpgradeIcon.setTag(task.Id);

        taskViewHolder.TypeString.setText(task.TypeString);

        // A Time of 0 means no time is set, so both the day and hour rows are hidden. A recycled
        // holder may have them hidden, so they are shown again otherwise.
        if (task.Time == 0) {
            taskViewHolder.DayLayout.setVisibility(View.GONE);
            taskViewHolder.HourLayout.setVisibility(View.GONE);
        } else {
            taskViewHolder.DayLayout.setVisibility(View.VISIBLE);
            taskViewHolder.HourLayout.setVisibility(View.VISIBLE);
            G.log(TimeUtils.timeToDate(task.Time));
            taskViewHolder.DayString.setText(TimeUtils.timeToDate(task.Time));
            taskViewHolder.HourString.setText(TimeUtils.timeToHour(task.Time));
        }

        // Shown only for non-empty text, and made visible again because a recycled row may have
        // hidden it.
        if (task.Address.Description != null && task.Address.Description.length() > 0) {
            taskViewHolder.AddressDescriptionTextView.setText(task.Address.Description);
            taskViewHolder.AddressDescriptionTextView.setVisibility(View.VISIBLE);
        } else {
            taskViewHolder.AddressDescriptionTextView.setVisibility(View.GONE);
        }

        taskViewHolder.AddressAddressTextView.setText(task.Address.Address);
        String city = task.Address.City;
        // For example, City "Town" with Province "Region" shows "Town (Region)". An empty Province
        // leaves just the city.
        if (task.Address.Province != null && task.Address.Province.length() > 0)
            city += " (" + task.Address.Province + ")";
        taskViewHolder.AddressCityTextView.setText(city);

        if (task.Description != null && task.Description.length() > 0) {
            taskViewHolder.DescriptionTextView.setText(task.Description);
            taskViewHolder.DescriptionTextView.setVisibility(View.VISIBLE);
        } else {
            taskViewHolder.DescriptionTextView.setVisibility(View.GONE);
        }

        // For example, Status 2 shows icon_status_2 and, if 2 < G.MAX_STATUS, icon_status_3 as the
        // next step. INVISIBLE hides the next icon but keeps its space in the layout.
        taskViewHolder.StatusIcon.setImageResource(status_icons[task.Status]);
        if (task.Status < G.MAX_STATUS) {
            taskViewHolder.NextStatusIcon.setVisibility(View.VISIBLE);
            taskViewHolder.NextStatusIcon.setImageResource(status_icons[task.Status+1]);
        } else {
            taskViewHolder.NextStatusIcon.setVisibility(View.INVISIBLE);
        }
    }

    class TaskViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout UpgradeIcon;
        TextView TypeString;
        LinearLayout DayLayout;
        TextView DayString;
        LinearLayout HourLayout;
        TextView HourString;
        TextView AddressDescriptionTextView;
        TextView AddressAddressTextView;
        TextView AddressCityTextView;
        TextView DescriptionTextView;

        ImageView StatusIcon;
        ImageView NextStatusIcon;

        public TaskViewHolder(View v) {
            super(v);
            UpgradeIcon                 = v.findViewById(R.id.service_status_upgrade_layout);
            TypeString                  = v.findViewById(R.id.placeholder_type_string);
            DayLayout                   = v.findViewById(R.id.task_item_day);
            DayString                   = v.findViewById(R.id.placeholder_day_string);
            HourLayout                  = v.findViewById(R.id.task_item_hour);
            HourString                  = v.findViewById(R.id.placeholder_hour_string);
            // The placeholder ids map in this order: _1 holds the street address, _2 the city line
            // and _3 the address description.
            AddressAddressTextView      = v.findViewById(R.id.placeholder_origin_address_1);
            AddressCityTextView         = v.findViewById(R.id.placeholder_origin_address_2);
            AddressDescriptionTextView  = v.findViewById(R.id.placeholder_origin_address_3);
            DescriptionTextView         = v.findViewById(R.id.placeholder_description);

            StatusIcon                  = v.findViewById(R.id.service_status_icon);
            NextStatusIcon              = v.findViewById(R.id.service_nextstatus_icon);
        }
    }
}
