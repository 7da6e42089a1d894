/*
 * Persists selections from the self-protection settings spinners of a
 * HotelInfoSelfProtectionActivity, with one listener per spinner and the spinner picked by kind.
 * Each selection becomes a SelfProtectionData record: its id names the setting, param1 holds the
 * chosen position as a decimal string, and param5 is settings. The record is written through the
 * activity's pushHistoryDb with insert-or-update. Kinds 0 and 1 map to item3 settings, kinds 2 to
 * 5 to item1, and kinds 6 to 9 plus any other value to item2. A missing database skips the write,
 * and a failing write is logged and swallowed, so the spinner keeps its new position either way.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.widget.AdapterView;

import com.cyrotia.audioguide.data.hotels.SelfProtectionData;

import crashlog.FileLogger;

public final class SelfProtectionSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * Chooses the setting id each selection is stored under; it is fixed at construction.
     */
    public final int kind;
    /**
     * Read afresh on every selection, so a pushHistoryDb set on the activity after this listener
     * was built is still used.
     */
    public final HotelInfoSelfProtectionActivity activity;

    public SelfProtectionSpinnerListener(HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity, int i) {
        this.kind = i;
        this.activity = hotelInfoSelfProtectionActivity;
    }

    private final void onNothingSelectedItem3Det1(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedItem3Det2(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedItem1Det1(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedItem1Det2(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedItem1Det3(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedItem1Det4(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedItem2Det1(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedItem2Det2(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedItem2Det3(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedItem2Det4(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedItem2Det5(AdapterView<?> adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Only the position i is stored; the view and row id are ignored. Picking the fourth entry
        // stores param1 as 3.
        switch (this.kind) {
            case 0: {
                HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity = this.activity;
                // With no database the selection stays on screen but is not saved, and no error is
                // raised.
                if (hotelInfoSelfProtectionActivity.pushHistoryDb != null) {
                    try {
                        SelfProtectionData selfProtectionData = new SelfProtectionData();
                        // Kind 0 writes item3_det1; because the call is insert-or-update, choosing
                        // again overwrites the record for that id instead of adding a second one.
                        selfProtectionData.setId("item3_det1");
                        selfProtectionData.setParam1("" + i);
                        selfProtectionData.setParam5("settings");
                        hotelInfoSelfProtectionActivity.pushHistoryDb.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    } catch (Exception e) {
                        // Any failure while building or writing the record is logged under the
                        // activity's tag and dropped; there is no retry, and the next selection
                        // simply writes again.
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                }
                return;
            }
            case 1: {
                HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity = this.activity;
                if (hotelInfoSelfProtectionActivity.pushHistoryDb != null) {
                    try {
                        SelfProtectionData selfProtectionData = new SelfProtectionData();
                        // Kind 1 writes item3_det2, the second item3 setting, with the same
                        // position and settings marker as every other kind.
                        selfProtectionData.setId("item3_det2");
                        selfProtectionData.setParam1("" + i);
                        selfProtectionData.setParam5("settings");
                        hotelInfoSelfProtectionActivity.pushHistoryDb.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                }
                return;
            }
            case 2: {
                HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity = this.activity;
                if (hotelInfoSelfProtectionActivity.pushHistoryDb != null) {
                    try {
                        SelfProtectionData selfProtectionData = new SelfProtectionData();
                        // Kind 2 writes item1_det1, the first of four item1 settings handled by
                        // kinds 2 to 5.
                        selfProtectionData.setId("item1_det1");
                        selfProtectionData.setParam1("" + i);
                        selfProtectionData.setParam5("settings");
                        hotelInfoSelfProtectionActivity.pushHistoryDb.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                }
                return;
            }
            case 3: {
                HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity = this.activity;
                if (hotelInfoSelfProtectionActivity.pushHistoryDb != null) {
                    try {
                        SelfProtectionData selfProtectionData = new SelfProtectionData();
                        // Kind 3 writes item1_det2; its position string overwrites any earlier
                        // value stored for that id.
                        selfProtectionData.setId("item1_det2");
                        selfProtectionData.setParam1("" + i);
                        selfProtectionData.setParam5("settings");
                        hotelInfoSelfProtectionActivity.pushHistoryDb.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                }
                return;
            }
            case 4: {
                HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity = this.activity;
                if (hotelInfoSelfProtectionActivity.pushHistoryDb != null) {
                    try {
                        SelfProtectionData selfProtectionData = new SelfProtectionData();
                        // Kind 4 writes item1_det3, built the same way as the other kinds and
                        // differing only in the id.
                        selfProtectionData.setId("item1_det3");
                        selfProtectionData.setParam1("" + i);
                        selfProtectionData.setParam5("settings");
                        hotelInfoSelfProtectionActivity.pushHistoryDb.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                }
                return;
            }
            case 5: {
                HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity = this.activity;
                if (hotelInfoSelfProtectionActivity.pushHistoryDb != null) {
                    try {
                        SelfProtectionData selfProtectionData = new SelfProtectionData();
                        // Kind 5 writes item1_det4, the last item1 setting.
                        selfProtectionData.setId("item1_det4");
                        selfProtectionData.setParam1("" + i);
                        selfProtectionData.setParam5("settings");
                        hotelInfoSelfProtectionActivity.pushHistoryDb.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                }
                return;
            }
            case 6: {
                HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity = this.activity;
                if (hotelInfoSelfProtectionActivity.pushHistoryDb != null) {
                    try {
                        SelfProtectionData selfProtectionData = new SelfProtectionData();
                        // Kind 6 writes item2_det1, the first of the item2 settings, which run
                        // through kind 9 and the default branch.
                        selfProtectionData.setId("item2_det1");
                        selfProtectionData.setParam1("" + i);
                        selfProtectionData.setParam5("settings");
                        hotelInfoSelfProtectionActivity.pushHistoryDb.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                }
                return;
            }
            case 7: {
                HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity = this.activity;
                if (hotelInfoSelfProtectionActivity.pushHistoryDb != null) {
                    try {
                        SelfProtectionData selfProtectionData = new SelfProtectionData();
                        // Kind 7 writes item2_det2; a spinner at position 0 stores param1 as 0, so
                        // the first entry is recorded like any other choice.
                        selfProtectionData.setId("item2_det2");
                        selfProtectionData.setParam1("" + i);
                        selfProtectionData.setParam5("settings");
                        hotelInfoSelfProtectionActivity.pushHistoryDb.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                }
                return;
            }
            case 8: {
                HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity = this.activity;
                if (hotelInfoSelfProtectionActivity.pushHistoryDb != null) {
                    try {
                        SelfProtectionData selfProtectionData = new SelfProtectionData();
                        // Kind 8 writes item2_det3.
                        selfProtectionData.setId("item2_det3");
                        selfProtectionData.setParam1("" + i);
                        selfProtectionData.setParam5("settings");
                        hotelInfoSelfProtectionActivity.pushHistoryDb.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                }
                return;
            }
            case 9: {
                HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity = this.activity;
                if (hotelInfoSelfProtectionActivity.pushHistoryDb != null) {
                    try {
                        SelfProtectionData selfProtectionData = new SelfProtectionData();
                        // Kind 9 writes item2_det4, the last kind matched by number.
                        selfProtectionData.setId("item2_det4");
                        selfProtectionData.setParam1("" + i);
                        selfProtectionData.setParam5("settings");
                        hotelInfoSelfProtectionActivity.pushHistoryDb.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                }
                return;
            }
            // Kind 10 and any other value not matched above, negative ones included, end up here
            // and write item2_det5.
            default: {
                HotelInfoSelfProtectionActivity hotelInfoSelfProtectionActivity = this.activity;
                if (hotelInfoSelfProtectionActivity.pushHistoryDb != null) {
                    try {
                        SelfProtectionData selfProtectionData = new SelfProtectionData();
                        selfProtectionData.setId("item2_det5");
                        selfProtectionData.setParam1("" + i);
                        selfProtectionData.setParam5("settings");
                        hotelInfoSelfProtectionActivity.pushHistoryDb.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    } catch (Exception e) {
                        FileLogger.logErrorWithThrowable("HotelInfoSelfProtectionActivity", "Exception!!!", e);
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        // Clearing a spinner's selection writes nothing, so the last stored record for that
        // setting stays as it was.
        int i = this.kind;
    }
}
