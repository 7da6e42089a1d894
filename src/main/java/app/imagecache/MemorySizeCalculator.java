/*
 * Captures a context with its ActivityManager and a TaggedHolder built from display metrics and 5,
 * and sets sizeMultiplier to 1, or 0 when isLowRamDevice reports true.
 */
package app.imagecache;

import android.app.ActivityManager;
import android.content.Context;

import app.dispatch3.TaggedHolder;

public final class MemorySizeCalculator {

	public final Context context;

	public final ActivityManager activityManager;
	public final TaggedHolder displayBudget;

	public float sizeMultiplier;

	public MemorySizeCalculator(Context context) {
		this.sizeMultiplier = 1;
		this.context = context;
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		displayBudget = new TaggedHolder(context.getResources().getDisplayMetrics(), 5);
		
		if (activityManager.isLowRamDevice()) {
			sizeMultiplier = 0f;
		}
	}

}
