package app.listeners;

/**
 * Set on the destination map view; a tap on a city marker goes to the start page it holds
 * (HotelCallbackAdapter).
 */
public interface CitySelectedListener {
}
