/*
 * Runs one of two jobs as a Callable, chosen by taskType. Type 0 sends the destinations request
 * with the String in input appended to the request URL and the text of the StringBuilder in extra
 * as the second argument; any other type asks the Memoizer in input to compute extra.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.concurrent.Memoizer;

public final class DestinationLoadTask implements Callable 
{
	public final Object extra;
	public final Object input;
	public final int taskType;

	public DestinationLoadTask(int taskType, Object input, Object extra) {
		this.taskType = taskType;
		this.input = input;
		this.extra = extra;
	}
	
	public final Object call() throws InterruptedException
	{
		Object extra = this.extra;
		Object input = this.input;
		switch (taskType) {
		case 0: {
				return HttpRequestHelper.sendHttpRequestForCities("https://service.example/rest/datapub/mobdestinations/"
						+ ((String) input), ((StringBuilder) extra).toString());
			}
			default: 
				// Memoizer.compute can throw InterruptedException, which is why call declares it.
				return ((Memoizer) input).compute(extra);

		}
		
	}
}
