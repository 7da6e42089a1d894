/*
 * Runs a currency converter screen with an amount field, "from" and "to" spinners of currency
 * codes, and a result text. onCreate gathers the converter settings first from a hotel node's link
 * params or, failing that, from intent extras. It then lets the "currencyconverter" entry of the
 * cached services JSON override them, builds the spinner labels, picks default currencies and
 * attaches listeners. The chosen codes live in the AppData singleton, so updateConversion reads
 * them from there rather than from the spinners. A services side fragment is added under tag "777"
 * and is closed by the back key before the screen itself.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.internal.LinkedTreeMap;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide2.R;
import com.cyrotia.mtg.model.hotel.Node;

import java.io.File;
import java.io.FileInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.monitor.AppState;
import app.hotels.adapters.ClickHandler;
import app.listeners.FilterTextWatcher;
import app.prefs.PreferenceStore;

public class CurrencyConverterActivity extends AGActionBarActivity {

    public EditText amountInput;
    public Spinner fromSpinner;
    public Spinner toSpinner;
    public TextView resultText;
    public TextView titleText;
    public ImageView swapButton;

    /**
     * Maps each currency code to a map holding at least a "rate" string and optionally a "title"
     * string; onCreate replaces this whole map with the node, extras or cache data.
     */
    public Map currencies = new HashMap();

    public ArrayAdapter fromAdapter;
    public ArrayAdapter toAdapter;

    /**
     * Converts through a common base: the amount is divided by the source rate, then multiplied by
     * the target rate. Example: rates "1.0" for A and "1.1" for B turn 100 A into 100 / 1.0 * 1.1
     * = 110 B. It returns 0 when either code is missing or the target rate parses to 0. A rate
     * string that is not a number throws NumberFormatException, which updateConversion turns into
     * 0.00.
     */
    public final double convert(double amount, String fromCurrency, String toCurrency) {
        if (currencies.containsKey(fromCurrency) &&
            currencies.containsKey(toCurrency) &&
            Double.parseDouble((String) ((Map) currencies.get(toCurrency)).get("rate")) != 0) {
            double amountInBase = amount / Double.parseDouble((String) ((Map) currencies.get(fromCurrency)).get("rate"));
            return amountInBase * Double.parseDouble((String) ((Map) currencies.get(toCurrency)).get("rate"));
        }
        return 0;
    }

    /**
     * Recomputes the result from the current text and the codes stored in AppData. Empty or
     * non-numeric input hits the catch and shows 0 formatted with two decimals in the default
     * locale.
     */
    public final void updateConversion() {
        try {
            double amount = Double.parseDouble(amountInput.getText().toString());
            String fromCurrency = AppData.getInstance().getSelectedCurrencyFrom();
            String toCurrency = AppData.getInstance().getSelectedCurrencyTo();

            double result = convert(amount, fromCurrency, toCurrency);
            resultText.setText(String.format("%.2f", result));
        } catch (NumberFormatException e) {
            resultText.setText(String.format("%.2f", 0.0));
        }
    }

    @Override
    public final void onBackPressed() {
        // While the services fragment's view is showing, the back key only hides that panel; a
        // second press leaves the screen with the right-slide animation.
        FrameLayout fragmentContainer = findViewById(R.id.fragmentContainer);

        if (sideFragment != null && sideFragment.getView() != null &&
                sideFragment.getView().getVisibility() == View.VISIBLE && fragmentContainer != null) {
            hideFragmentPanel();
            return;
        }
        
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_out3);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasLoaded = false;
        setContentView(R.layout.activity_currency_converter_impl);

        fromSpinner = findViewById(R.id.fromSpinner);
        toSpinner = findViewById(R.id.toSpinner);
        amountInput = findViewById(R.id.amountInput);
        resultText = findViewById(R.id.resultText);
        titleText = findViewById(R.id.tv_main_title);
        swapButton = findViewById(R.id.swapButton);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A non-null nodeId means the settings come from that node's link params instead of
            // the extras, and it also changes the page id saved in onDestroy.
            lastNodeId = extras.getString("nodeId", null);
        }

        updateToolbarTitle(getResources().getString(R.string.drawer_currecy_cv));
        String section = null;
        String period = null;
        String defaultCurrencyTo = null;
        Map<String, Object> currencyRegions = null;
        // The fragment is created only on a fresh start; after recreation the fragment manager has
        // already restored it. It is skipped when there is no cached services file, or it is
        // empty, and there is no network either.
        if (savedInstanceState == null) {
            // currency converter settings
            boolean hasServices = true;
            File servicesCache = new File(AppState.getStoragePath()+File.separator+"servicesCache.json");
            if (!servicesCache.exists() || servicesCache.length()==0) {
                if (!AppState.isNetworkAvailable()) {
                    servicesEnabled = false;
                    hasServices = false;
                }
            }
            // currency services fragment
            if (hasServices) {
                CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
                servicesFragment.cacheFile = servicesCache;
                FragmentManager fm = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.fragmentContainer, sideFragment, "777");
                ft.commit();
            }
        }
        else {
            // Reconnects the restored fragment to this new activity instance. If no fragment with
            // the tag exists, the resulting exception is swallowed and sideFragment stays null.
            try {
                CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
            } catch (Exception e) {
                // no op
            }
        }
        
        if (lastNodeId != null) {
            Node node = AppData.getInstance().getNodeById(lastNodeId);
            if (node != null && node.getLink() != null && node.getLink().getParams() != null) {
                Map<String, ?> params = node.getLink().getParams();
                section = (String) params.get("source");
                defaultCurrencyTo = (String) params.get("defaultCurrencyTo");
                currencyRegions = (Map) params.get("currencyRegions");
                currencies = (Map) params.get("currencies");
                period = (String) params.get("time");
            }
            else {
                // An unknown node or a node without link params triggers back navigation, but the
                // rest of onCreate still runs with null settings.
                onBackPressed();
            }
        } else if (extras != null) {
            section = extras.getString("source");
            defaultCurrencyTo = extras.getString("defaultCurrencyTo");
            period = extras.getString("time");
            currencyRegions = (Map) extras.getSerializable("currencyRegions");
            currencies = (Map) extras.getSerializable("currencies");
        }

        // overwrite from cache if exists
        try {
            // Cache values win over node and extras values. Currencies are replaced only by a
            // non-empty map, while regions, source and time are replaced even when absent. Any
            // failure (missing file, bad JSON) keeps the earlier values.
            File f = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            FileInputStream is = new FileInputStream(f);
            ServiceData[] servicesList = ResourceProvider.getInstance().parseJson(is, ServiceData[].class);
            for (ServiceData service : servicesList) {
                if (service.getSlug().equals("currencyconverter")) {
                    Map<String, Object> s = service.getData();
                    LinkedTreeMap<String, Object> currs = (LinkedTreeMap<String, Object>) s.get("currencies");
                    if (currs!=null && !currs.isEmpty()) {
                        currencies = currs;
                    }
                    currencyRegions = (LinkedTreeMap<String, Object>) s.get("currencyRegions");
                    Map<String, String> cityCurrencies = (Map) s.get("cityCurrencies");
                    section = (String) s.get("source");
                    period = (String) s.get("time");
                    try {
                        // The target default is the service's baseCurrency, unless cityCurrencies
                        // has an entry for the stored destination id. If there is no such map or
                        // no destination, the base currency is kept.
                        defaultCurrencyTo = (String) s.get("baseCurrency");
                        // select default currency based on destination
                        try {
                            String destId = PreferenceStore.instance.getDestinationId();
                            if (destId != null && cityCurrencies.get(destId) != null) {
                                defaultCurrencyTo = cityCurrencies.get(destId);
                            }
                        } catch (Exception e) {
                            // no op
                        }
                    } catch (Exception e) {
                        // no op
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // no op
        }

        // Labels are built in the same order as currencyCodes, so a spinner position is also an
        // index into currencyCodes. Example: code "USD" with title "Dollar" shows as "Dollar
        // (USD)", and without a title shows as "USD".
        ArrayList<String> currencyCodes = new ArrayList<>(currencies.keySet());
        List<String> currencyItems = new ArrayList<>();
        for (String code : currencyCodes) {
            String currencyInfo = (String) ((Map) currencies.get(code)).get("title");
            if (currencyInfo!=null && !currencyInfo.isEmpty()) {
                currencyItems.add(currencyInfo+" ("+code+")");
            }
            else {
                currencyItems.add(code);
            }
        }

        titleText.setText(section+" "+period);

        // Set default currency based on locale
        if (AppData.getInstance().getSelectedCurrencyFrom() == null) {
            String country = getResources().getConfiguration().locale.getCountry();
            String defaultCurrencyFrom = null;
            if (currencyRegions != null && currencyRegions.containsKey(country)) {
                defaultCurrencyFrom = (String) currencyRegions.get(country);
            } else {
                defaultCurrencyFrom = NumberFormat.getCurrencyInstance().getCurrency().getCurrencyCode();
                if (!currencyCodes.contains(defaultCurrencyFrom)) {
                    defaultCurrencyFrom = "EUR";
                }
            }
            AppData.getInstance().setSelectedCurrencyFrom(defaultCurrencyFrom);
        }
        if (AppData.getInstance().getSelectedCurrencyTo() == null) {
            AppData.getInstance().setSelectedCurrencyTo(defaultCurrencyTo);
        }

        // Setup FROM spinner
        fromAdapter = new ArrayAdapter(this, R.layout.spinner_item_bold, currencyItems);
        // The listener is attached before the adapter and receives the same ordered code list,
        // with 0 marking the "from" spinner and 1 the "to" spinner.
        fromSpinner.setOnItemSelectedListener(new CurrencySpinnerListener(this, currencyCodes, 0));
        fromSpinner.setAdapter(fromAdapter);
        fromSpinner.setSelection(currencyCodes.indexOf(AppData.getInstance().getSelectedCurrencyFrom()));

        // Setup TO spinner
        toAdapter = new ArrayAdapter(this, R.layout.spinner_item_bold, currencyItems);
        toSpinner.setOnItemSelectedListener(new CurrencySpinnerListener(this, currencyCodes, 1));
        toSpinner.setAdapter(toAdapter);
        toSpinner.setSelection(currencyCodes.indexOf(AppData.getInstance().getSelectedCurrencyTo()));

        // Add input amount listener
        amountInput.addTextChangedListener(new FilterTextWatcher(this, 1));

        swapButton.setOnClickListener(new ClickHandler(7, this, currencyCodes));
    }

    @Override
    public final void onDestroy() {
        // Records this screen as the last page, adding the node id when the screen was opened from
        // a node.
        super.onDestroy();
        
        if (lastNodeId==null) {
            PreferenceStore.instance.setLastPageId("class:.CurrencyConverterActivity");
        }
        else {
            PreferenceStore.instance.setLastPageId("class:.CurrencyConverterActivity:nodeId:"+lastNodeId);
        }
    }
}
