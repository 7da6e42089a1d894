/*
 * Opens CurrencyConverterActivity with the rates, source, time and regions passed as intent
 * extras. It checks the title, then converts an amount from the region's currency to the default
 * currency and back again after a swap. The selected currencies and the services cache are cleared
 * first, so only the intent decides the currencies and rates.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.monitor.AppState;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterActivityTest {

    /**
     * Builds one currency entry of the "currencies" extra, with its title and its rate against the
     * base.
     */
    private static HashMap<String, String> currency(String title, String rate) {
        HashMap<String, String> c = new HashMap<>();
        c.put("title", title);
        c.put("rate", rate);
        return c;
    }

    @Test
    public void convertsTheAmountWithTheGivenRatesBothWays() {
        AppData.getInstance().setNormalStart();
        // The selections are cleared so the intent's defaults and the region lookup choose both
        // currencies.
        AppData.getInstance().setSelectedCurrencyFrom(null);
        AppData.getInstance().setSelectedCurrencyTo(null);
        // no rates of the services panel from another test: the screen would take them
        new File(AppState.getStoragePath(), "servicesCache.json").delete();
        HashMap<String, Object> currencies = new HashMap<>();
        currencies.put("EUR", currency("Euro", "1.0"));
        currencies.put("USD", currency("US Dollar", "1.25"));
        HashMap<String, Object> regions = new HashMap<>();
        // Maps a region code to its currency; the device region US makes USD the from currency.
        regions.put("US", "USD");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrencyConverterActivity.class)
                .putExtra("source", "ECB").putExtra("time", "2026-12-16").putExtra("defaultCurrencyTo", "EUR")
                .putExtra("currencies", currencies).putExtra("currencyRegions", regions);
        CurrencyConverterActivity activity = Robolectric.buildActivity(CurrencyConverterActivity.class, intent).setup().get();
        assertEquals("ECB 2026-12-16", activity.titleText.getText().toString());

        // a device in the US converts from dollars to the default euro
        activity.amountInput.setText("100");
        // 100 USD at rate 1.25 against a euro at 1.0 gives 100 / 1.25 = 80, shown with two
        // decimals; String.format uses the default locale, as the screen's text is expected to.
        assertEquals(String.format("%.2f", 80.0), activity.resultText.getText().toString());

        activity.findViewById(R.id.swapButton).performClick();
        activity.amountInput.setText("80");
        // After the swap the direction is EUR to USD: 80 × 1.25 = 100.
        assertEquals(String.format("%.2f", 100.0), activity.resultText.getText().toString());
    }
}
