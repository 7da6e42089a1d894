/*
 * Handles a currency spinner's selection. Mode 0 stores the picked item as the source currency in
 * AppData, any other mode stores it as the target currency, and the activity then recomputes the
 * conversion. items must hold Strings in the spinner's order, since the selected position indexes
 * it directly.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;
import android.widget.AdapterView;

import com.cyrotia.audioguide.data.AppData;

import java.util.ArrayList;

public final class CurrencySpinnerListener implements AdapterView.OnItemSelectedListener {
    public final CurrencyConverterActivity activity;
    public final ArrayList items;
    public final int mode;

    public CurrencySpinnerListener(CurrencyConverterActivity activity, ArrayList items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    private void onCurrencyFromSelected(AdapterView<?> parent) {
    }

    private void onCurrencyToSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                AppData.getInstance().setSelectedCurrencyFrom((String) items.get(position));
                activity.updateConversion();

                break;
            default:
                AppData.getInstance().setSelectedCurrencyTo((String) items.get(position));
                activity.updateConversion();

                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        // Clearing the selection leaves both stored currencies unchanged in every mode.
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }
}
