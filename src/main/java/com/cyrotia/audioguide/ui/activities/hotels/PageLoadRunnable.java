/*
 * Packages a call to the activity's updateUnreadBadges with a page URL, title and web view
 * captured at construction into a Runnable; run makes that same call whatever the mode.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.webkit.WebView;

public final class PageLoadRunnable implements Runnable
{
  public final int mode;
  public final HotelInfoHotelAndCityEnterActivity activity;
  public final String pageUrl;
  public final String pageTitle;
  public final WebView webView;

  public PageLoadRunnable(HotelInfoHotelAndCityEnterActivity activity, String pageUrl, String pageTitle, WebView webView, int mode)
  {
    this.mode = mode;
    this.activity = activity;
    this.pageUrl = pageUrl;
    this.pageTitle = pageTitle;
    this.webView = webView;
  }

  @Override
  public void run()
  {
    switch (mode)
    {
      case 0:
      default:
        activity.updateUnreadBadges(pageUrl, pageTitle, webView);
        break;
    }
  }
}
