/*
 * Holds four long bounds, a from/to pair and a day-shift pair, with equality and hash over all
 * four.
 */
package com.cyrotia.model;

public class WorkingPeriod {

	private long	from;
	private long	to;
	private long	dayShiftFrom;
	private long	dayShiftTo;

	@Override
	public boolean equals(Object objParam) {

		if (!(objParam instanceof WorkingPeriod))
			return false;

		WorkingPeriod o = (WorkingPeriod) objParam;

		// All four fields must match; there is no ordering or range check between from and to.
		if ((from != o.from) || (to != o.to) || (dayShiftFrom != o.dayShiftFrom) || (dayShiftTo != o.dayShiftTo)) {

			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {

		// Each long is folded as its high 32 bits XOR its low 32 bits, as Long.hashCode does, and
		// the parts are then combined with 31. With from=1 and the rest 0 the result is 31*31*31 =
		// 29791.
		int result = (int) (from ^ (from >>> 32));
		result = 31 * result + (int) (to ^ (to >>> 32));
		result = 31 * result + (int) (dayShiftFrom ^ (dayShiftFrom >>> 32));
		result = 31 * result + (int) (dayShiftTo ^ (dayShiftTo >>> 32));
		return result;
	}

	public long getDayShiftFrom() {
		return dayShiftFrom;
	}

	public long getDayShiftTo() {
		return dayShiftTo;
	}

	public long getFrom() {
		return from;
	}

	public long getTo() {
		return to;
	}

	public void setDayShiftFrom(long dayShiftFrom) {
		this.dayShiftFrom = dayShiftFrom;
	}

	public void setDayShiftTo(long dayShiftTo) {
		this.dayShiftTo = dayShiftTo;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public void setTo(long to) {
		this.to = to;
	}
}
