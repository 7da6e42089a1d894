/*
 * Wraps the two forecast tables, one per day and one per hour. Either one can be null until set.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * Weather forecast of a destination, daily and hourly.
 */
public class Meteo {

	private MeteoDaysData data_day;
	private MeteoHoursData data_1h;

	public MeteoDaysData getData_day() {
		return data_day;
	}

	public void setData_day(MeteoDaysData data_day) {
		this.data_day = data_day;
	}

	public MeteoHoursData getData_1h() {
		return data_1h;
	}

	public void setData_1h(MeteoHoursData data_1h) {
		this.data_1h = data_1h;
	}
}
