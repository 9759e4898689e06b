/*
 * Keeps one entry per worker id, merged from worker description and log data packets, and pushes
 * the whole list to a LoginUiManager after each change. Whichever packet arrives first for an id
 * creates its entry. A log packet whose logout is above zero removes the entry. The UI manager is
 * made by toRecyclerView, which has to come first.
 */
package com.sellevo.giaterm.session;

import android.widget.LinearLayout;

import com.sellevo.giaterm.net.packets.workers.LogDataPacket;
import com.sellevo.giaterm.net.packets.workers.WorkerDescriptionPacket;
import com.sellevo.giaterm.utils.Array;

public class LoginManager
	{

	LoginUiManager uiManager;
	Array<WorkerLogData> logsData = new Array<>();

	/**
	 * Must run before clean or either fetch method, since they all call uiManager.updateUi.
	 */
	public void toRecyclerView(LinearLayout workerLogDataLayout)
		{
		uiManager = new LoginUiManager(workerLogDataLayout);
		}

	public void clean()
		{
		logsData.empty();
		uiManager.updateUi(logsData);
		}

	/**
	 * Indexes follow list order, which is also the UI slot order.
	 */
	public WorkerLogData get(int index)
		{
		return logsData.get(index);
		}

	public void fetchWorkerDescription(WorkerDescriptionPacket workerDescriptionPacket )
		{
		WorkerLogData workerLogData = null;
		// Linear search by worker id, taking the first match.
		for (WorkerLogData s: logsData)
			if (s.worker_id.equals(workerDescriptionPacket.Id))
				{
				workerLogData = s;
				break;
				}

		if (workerLogData == null)
			{
			workerLogData = new WorkerLogData();
			logsData.add(workerLogData);
			}
		workerLogData.worker_id = workerDescriptionPacket.Id;
		// First and last name are joined by a newline.
		workerLogData.worker_name = workerDescriptionPacket.Name+"\n"+workerDescriptionPacket.LastName;

		uiManager.updateUi(logsData);
		}

	public void fetchLogData(LogDataPacket logDataPacket )
		{
		WorkerLogData workerLogData = null;
		for (WorkerLogData s: logsData)
			if (s.worker_id.equals(logDataPacket.WorkerId))
				{
				workerLogData = s;
				break;
				}

		if (workerLogData == null)
			{
			workerLogData = new WorkerLogData();
			logsData.add(workerLogData);
			}
		workerLogData.worker_id = logDataPacket.WorkerId;
		workerLogData.vehicle_id = logDataPacket.VehicleId;

		workerLogData.login = logDataPacket.Login;
		workerLogData.logout = logDataPacket.Logout;

		// Any positive logout means the worker has left, so the entry is dropped and stays out
		// unless a later packet adds it again.
		if (workerLogData.logout > 0)
			logsData.remove(workerLogData);

		uiManager.updateUi(logsData);
		}

	}
