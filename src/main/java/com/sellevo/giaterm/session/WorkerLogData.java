/*
 * Mutable record of one worker's id, name, vehicle and session times.
 */
package com.sellevo.giaterm.session;

public class WorkerLogData
	{
	public String worker_id = "";
	public String worker_name = "";
	public String vehicle_id = "";
	public long login;
	public long logout;
	}
