/*
 * Describes when something is available: an always flag, a schedule of WorkingPeriods keyed by
 * Integer, and per-Language texts plus plain string forms for the in-work and out-of-work states.
 * equals and hashCode cover every field, so two instances built from the same data count as equal.
 * Maps are compared by content, whatever their implementation.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;

import java.util.Map;
import java.util.TreeMap;

public class WorkingMode {

	/**
	 * New instances start with always set to true, and equals compares it like any other field.
	 */
	private boolean					always		= true;
	private Map<Integer,WorkingPeriod> daysSchedule;
	private Map<Language, String>	outOfWorkInfo;
	private String					outOfWorkInfoStr;
	private Map<Language, String>	inOfWorkInfo;
	private String					inOfWorkInfoStr;

	@Override
	public boolean equals(Object objParam) {

		if (!(objParam instanceof WorkingMode))
			return false;

		WorkingMode o = (WorkingMode) objParam;

		if (always != o.always) {
			return false;
		}

		// Each field follows the same null-aware rule: both null match, one null fails, otherwise
		// the values are compared. So null and "" differ, and a null map differs from an empty
		// one.
		if ((outOfWorkInfoStr != null && o.getOutOfWorkInfoStr() == null)
						|| (outOfWorkInfoStr == null && o.getOutOfWorkInfoStr() != null)
						|| (outOfWorkInfoStr != null && o.getOutOfWorkInfoStr() != null && !outOfWorkInfoStr
										.equals(o.getOutOfWorkInfoStr()))) {
			return false;
		}

		if ((outOfWorkInfo != null && o.getOutOfWorkInfo() == null)
						|| (outOfWorkInfo == null && o.getOutOfWorkInfo() != null)
						|| (outOfWorkInfo != null && o.getOutOfWorkInfo() != null && !new TreeMap<Language, String>(
										outOfWorkInfo).equals(new TreeMap<Language, String>(o.getOutOfWorkInfo())))) {
			return false;
		}

		if ((inOfWorkInfoStr != null && o.getInOfWorkInfoStr() == null)
						|| (inOfWorkInfoStr == null && o.getInOfWorkInfoStr() != null)
						|| (inOfWorkInfoStr != null && o.getInOfWorkInfoStr() != null && !inOfWorkInfoStr
										.equals(o.getInOfWorkInfoStr()))) {
			return false;
		}

		if ((inOfWorkInfo != null && o.getInOfWorkInfo() == null)
						|| (inOfWorkInfo == null && o.getInOfWorkInfo() != null)
						|| (inOfWorkInfo != null && o.getInOfWorkInfo() != null && !new TreeMap<Language, String>(
										inOfWorkInfo).equals(new TreeMap<Language, String>(o.getInOfWorkInfo())))) {
			return false;
		}

		if ((daysSchedule != null && o.getDaysSchedule() == null)
						|| (daysSchedule == null && o.getDaysSchedule() != null)
						|| (this.daysSchedule != null && o.getDaysSchedule() != null && !new TreeMap<Integer, WorkingPeriod>(
										this.daysSchedule).equals(new TreeMap<Integer, WorkingPeriod>(o.getDaysSchedule())))) {
			return false;
		}

		return true;
	}

	/**
	 * Consistent with equals. Schedule entries contribute only their keys.
	 */
	@Override
	public int hashCode() {
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false. With every other
		// field null, the result is 1231 multiplied by 31 five times, wrapping on int overflow.
		int result = always ? 1231 : 1237;
		result = 31 * result + (outOfWorkInfoStr == null ? 0 : outOfWorkInfoStr.hashCode());
		// Map.hashCode sums entry hashes regardless of the map class, which keeps it in step with
		// the TreeMap-based comparison in equals.
		result = 31 * result + (outOfWorkInfo == null ? 0 : outOfWorkInfo.hashCode());
		result = 31 * result + (inOfWorkInfoStr == null ? 0 : inOfWorkInfoStr.hashCode());
		result = 31 * result + (inOfWorkInfo == null ? 0 : inOfWorkInfo.hashCode());
		// Equal schedules always have equal key sets, so leaving out the values keeps the
		// contract. Schedules that differ only in their periods share a hash and are told apart by
		// equals.
		result = 31 * result + (daysSchedule == null ? 0 : daysSchedule.keySet().hashCode());
		return result;
	}

	/**
	 * The getters return the stored maps themselves and the setters store them by reference, so
	 * outside changes to a map alter this instance's equality and hash.
	 */
	public Map<Integer, WorkingPeriod> getDaysSchedule() {
		return daysSchedule;
	}

	public Map<Language, String> getInOfWorkInfo() {
		return inOfWorkInfo;
	}

	public String getInOfWorkInfoStr() {
		return inOfWorkInfoStr;
	}

	public Map<Language, String> getOutOfWorkInfo() {
		return outOfWorkInfo;
	}

	public String getOutOfWorkInfoStr() {
		return outOfWorkInfoStr;
	}

	public boolean isAlways() {
		return always;
	}

	public void setAlways(boolean always) {
		this.always = always;
	}

	public void setDaysSchedule(Map<Integer,WorkingPeriod> daysSchedule) {
		this.daysSchedule = daysSchedule;
	}

	public void setInOfWorkInfo(Map<Language, String> inOfWorkInfo) {
		this.inOfWorkInfo = inOfWorkInfo;
	}

	public void setInOfWorkInfoStr(String inOfWorkInfoStr) {
		this.inOfWorkInfoStr = inOfWorkInfoStr;
	}

	public void setOutOfWorkInfo(Map<Language, String> outOfWorkInfo) {
		this.outOfWorkInfo = outOfWorkInfo;
	}

	public void setOutOfWorkInfoStr(String outOfWorkInfoStr) {
		this.outOfWorkInfoStr = outOfWorkInfoStr;
	}
}
