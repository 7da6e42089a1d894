package com.cyrotia.mtg.model.hotel;

/**
 * Screens a node link may open, by the link's activity name. Filters read these fields by
 * reflection; each holds the screen's class name relative to the app's activities package.
 */
public final class ActivityClassName {

	public static final String MAP = ".FastMapActivity";
	public static final String POI_GRID = ".hotels.HotelInfoPOIStaticGridActivity";
	public static final String POI = ".hotels.HotelInfoPOIActivity";
	public static final String INFORMATION = ".hotels.HotelInfoInformationActivity";
	public static final String ADVERTISEMENTS = ".hotels.HotelInfoAdvertisementsGridActivity";
	public static final String WEATHER = ".hotels.HotelInfoWeatherActivity";
	public static final String SERVICES = ".hotels.HotelInfoServicesActivity";
	public static final String PLANNING = ".hotels.HotelInfoPlanningActivity";
	public static final String QUESTIONNAIRE = ".QuestionsActivity";
	public static final String REQUEST = ".QuestionsActivity";
	public static final String COUPON = ".hotels.HotelInfoCouponActivationActivity";

	private ActivityClassName() {
	}
}
