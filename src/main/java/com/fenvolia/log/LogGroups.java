/*
 * Splits a list of logs into named groups by category, keeping groups in the order their first
 * entry appears. When built from LogDB.getLogs, which returns newest first, the group with the
 * latest entry comes first.
 */
package com.fenvolia.log;

import java.util.ArrayList;

public class LogGroups extends ArrayList<LogGroup>
{
	private static final long serialVersionUID = -8020418441803946029L;

	public LogGroups()
	{}
	
	public LogGroups(Logs logs)
	{
		for (Log log : logs) 
		{
			addLog(log);
		}
	}
	
	public LogGroup addLog(Log log)
	{
		for (LogGroup logGroup : this) 
		{
			if(logGroup.getName().equals(log.getCategory()))
			{
				logGroup.add(log);
				return logGroup;
			}
		}
		LogGroup newLogGroup = new LogGroup(log);
		add(newLogGroup);
		return newLogGroup;
	}
	
	public void addLogs(Log... logs)
	{
		for (Log log : logs) 
		{
			addLog(log);
		}
	}
	
	public Logs getByLogCategory(String category)
	{
		for (LogGroup logGroup : this) 
		{
			// An unknown category gives a new empty Logs rather than null.
			if(category.equals(logGroup.getName()))
				return logGroup.getLogs();
		}
		Logs emptyLogs = new Logs();
		return emptyLogs;
	}
}
