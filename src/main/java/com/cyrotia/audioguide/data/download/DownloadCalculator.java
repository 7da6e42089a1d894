/*
 * Turns byte counts into percentages and averages per-download percentages.
 */
package com.cyrotia.audioguide.data.download;

import java.util.Map;

public class DownloadCalculator {

	/**
	 * Clamps at the top: with a total of 200, 50 bytes give 25, 250 bytes give 100, and a total of
	 * 0 gives 0.
	 */
	public static int progressFromBytes(long total, long progress) {
		if (total == 0) return 0;
		if (progress >= total) return 100;
		return (int)((progress * 100) / total);
	}

	public static int getOverallProgress(Map<String, IDownload> downloadMap,
										 int capacity) {
		int total = 0;
		int real = 0;
		for (IDownload download : downloadMap.values()) {
			total += download.getProgress();
			real++;
		}
		// Divides by capacity unless more downloads exist: capacity 4 with progresses 50 and 100
		// gives 150/4 = 37.
		if (real <= capacity)
			return total / capacity;
		else
			return total / real;
	}

	public static int getDMProgress(Map<String, IDownload> downloadMap, int capacity) {
		int total = 0;
		int real = 0;
		for (IDownload download : downloadMap.values()) {
			// Entries whose string form contains this marker add no progress but still count in
			// the divisor.
			if (!download.toString().contains("0::-1::100"))
				total += download.getProgress();
			real++;
		}
		if (real <= capacity)
			return total / capacity;
		else
			return total / real;
	}

}
