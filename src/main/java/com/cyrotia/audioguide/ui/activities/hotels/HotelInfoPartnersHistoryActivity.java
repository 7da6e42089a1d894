/*
 * Shows the partners the user has loaded before as a grid, and lets the user filter them, delete
 * them or switch to one of them. Each stored partner is one "@@"-joined string under
 * "partnersData" in preferences. onStart makes sure city info is available, from memory, from the
 * cache file or through a "placesRequest" call. It then runs showPartnersList, which may first ask
 * the server for partners and then builds the grid through loadPartnersList. Taps arrive in
 * onTagClick, which opens a dialog, calls selectPartner or calls loadQrData. selectPartner
 * rewrites the hotel preferences, resets AppData and restarts the task at the city entry screen.
 * Typed or spoken text fills the search field and drives refreshPartnersList.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.PartnerHistoryAdapter;
import advertisements.AdvertisementManager;
import comparators.LoadDateComparator;
import app.ui.dialog.DialogManager;
import app.ui.dialog.DialogManagerHolder;
import app.listeners.EditorActionListener;
import app.listeners.DialogButtonListener;
import app.listeners.SearchTextWatcher;
import app.tasks4.QrRequest;
import app.request.NodeRequestTask;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.mtg.model.misc.DownloadPartnerInfo;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.utils.hotels.HotelCallbackAdapter;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import app.prefs.PreferenceStore;
import crashlog.FileLogger;
import app.monitor.AppState;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Экран со списком партнёров приложения.
 */
public class HotelInfoPartnersHistoryActivity extends HotelInfoParentForLoadPartnerActivity implements TagClickListener, RecognitionListener {
    // список отображаемых партнеров
    public ArrayList<PartnerHistoryData> partnerList;
    // количество колонок, которые отображаются для данной версии системы и параметров экрана
    public int columnCount;
    /**
     * Created in showPartnersList around the same partnerList instance. refreshPartnersList
     * dereferences it, so it must not run before showPartnersList has built the grid.
     */
    public PartnerHistoryAdapter partnersAdapter;
    // просматривается ли активити в данный момент времени
    public boolean resumed;

    /**
     * Stays null when no activity on the device answers the speech recognition intent. In that
     * case onCreate hides the microphone icon.
     */
    public SpeechRecognizer speechRecognizer;
    /**
     * onCreate fills this intent with the app language, the free-form model and a limit of one
     * result. onResults relies on that limit when it reads only the first match.
     */
    public Intent speechIntent;
    public boolean listening; // идет прием голосового сигнала или нет
    /**
     * Swapped between the selected and unselected drawables so that it always mirrors the
     * listening flag.
     */
    public ImageView micIcon;

    /**
     * onStart makes this spinner visible. It is hidden when showPartnersList finishes, when the
     * server returns an error code, or when onStart finds neither city data nor a network.
     */
    public RelativeLayout loadingView;

    /**
     * onStart resets this to false each time the screen becomes visible. Because it is volatile, a
     * write from another thread is seen on the next read.
     */
    public static volatile boolean partnersReloadNeeded;
    // время последнего запроса списка партнеров с сервера
    public static long lastPartnersUpdateTime;

    /**
     * Удаляет из списка партнеров тех партнеров, которые были удалены пользователем ранее из списка.
     */
    public static void removeDeletedPartners() {
        // Only the keys of this map are used, as partner ids; its values are ignored.
        HashMap<String, String> deletedPartners = PreferenceStore.instance.getStringMap("removedPartners"); // удаленные партнеры
        // When nothing has been deleted, the partners map is not rewritten at all.
        if (!deletedPartners.isEmpty()) {
            HashMap<String, String> partnersData = PreferenceStore.instance.getStringMap("partnersData"); // данные о партнерах
            for (String key : deletedPartners.keySet()) {
                partnersData.remove(key);
            }
            // Writes the pruned map back, so deleted partners stay out of "partnersData" from now
            // on and not only out of this screen.
            PreferenceStore.instance.putJsonMap(partnersData, "partnersData");
        }
    }

    /**
     * Формирует список партнеров, отфильтрованный по поисковому слову.
     *
     * @param searchWord строка фильтра для фильтрации отображаемых в списке партнеров по признаку соответствия
     * @return количество сохраненных партнеров
     */
    public final synchronized int loadPartnersList(String searchWord) {
        // Clears the list in place instead of replacing it, because the adapter was built around
        // this same instance. A new list object would leave notifyDataSetChanged redrawing stale
        // data.
        if (partnerList != null) {
            partnerList.clear();
        } else {
            partnerList = new ArrayList<>();
        }
        String currentHotelId;
        String secondaryPartnerId;
        // служебный элемент; дата в будущем, чтобы после сортировки он остался первым
        PartnerHistoryData hotelItem = new PartnerHistoryData();
        hotelItem.setGuiViewType(1);
        // Worked case: if now is 1,000,000 ms, the header's date is 1,060,000. That is later than
        // any load time stamped with currentTimeMillis in the past.
        hotelItem.setHotelLoadDate(System.currentTimeMillis() + 60 * 1000);
        partnerList.add(hotelItem);

        // Pruning runs before "partnersData" is read below, so deleted partners never reach the
        // list.
        removeDeletedPartners(); // удалим из этого списка те, которые были удалены


        PartnerHistoryData thisHotelItem = null;
        PartnerHistoryData hotelFromQRPartner = null;
        currentHotelId = PreferenceStore.getInstance().getHotelId(); // id текущего активного партнера
        secondaryPartnerId = PreferenceStore.getInstance().getSecondaryPartnerId(); // id выбранного партнера или null
        // The pattern is digits only, so the formatted date looks the same whatever the device
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN); // формат для отображения даты загрузки партнера
        // карта-признак того, что партнер полностью загружен
        HashMap<String, String> hotelsLoad = PreferenceStore.getInstance().getStringMap("hotelsLoad");
        HashMap<String, String> partnersData = PreferenceStore.getInstance().getStringMap("partnersData"); // данные о партнерах
        // This counts every stored entry, including those the search word filters out or a parse
        // error skips. The caller's check for more than one partner therefore does not depend on
        // the current filter.
        int result = partnersData.size(); // количество сохраненных партнеров
        for (String key : partnersData.keySet()) {
            City cityInformation = null;
            String value = partnersData.get(key);
            if (value != null) {
                // Field layout, as selectPartner also rebuilds it: 0 title, 1 language, 2
                // password, 3 image, 4 load time in ms, 5 city id, 6 carried through unchanged, 7
                // start page view type, 8 start page image size. An entry with fewer fields throws
                // below and is skipped.
                String[] data = value.split("@@");
                try {
                    if (data[0] == null) continue;
                    // Entries with an empty title are skipped before any other field is read.
                    if (data[0].isEmpty()) continue;
                    // This is a case-insensitive substring match on the title only. For example,
                    // "inn" matches "Seaside Inn", and a null or empty search word keeps every
                    // entry.
                    if (searchWord != null && !searchWord.isEmpty()) if (!data[0].toLowerCase().contains(searchWord.toLowerCase()))
                        continue; // не подходит под искомое слово
                    String cityId = data[5]; // строковый id города
                    // If the city is not in memory, the block below reloads all city info from the
                    // cache file under the shared cities lock and then looks the city up again. A
                    // failed parse is logged and the city stays null.
                    cityInformation = AppData.getInstance().getCityInfoById(cityId);

                    if (cityInformation == null) {
                        synchronized (AppData.CITIES_MONITOR) {
                            File citiesFile = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
                            if (citiesFile.exists()) {
                                try {
                                    FileInputStream fis = new FileInputStream(citiesFile);

                                    // попробуем чтение файла кэша..
                                    AppData.getInstance().setCitiesInfo(ResourceProvider.getInstance().parseJson(fis, CitiesContainer.class));
                                    cityInformation = AppData.getInstance().getCityInfoById(cityId);
                                } catch (Exception ex) {
                                    FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!!!", ex);
                                }
                            }
                        }
                    }

                    // Two modes. With no secondary partner, only the current hotel is pulled
                    // aside. With one, the secondary partner is also pulled aside, so that both
                    // can be pinned after sorting.
                    if (secondaryPartnerId == null) {
                        // An entry whose city cannot be resolved, and whose id is not the fixed
                        // city id compared here, matches neither branch and is left out without a
                        // log line.
                        if (cityInformation != null && !cityId.equals("6013cb190c0ab3a3829adfdc")) {
                            if (key.equals(currentHotelId)) {
                                // это текущий активный партнер..
                                thisHotelItem = new PartnerHistoryData();
                                // A non-numeric load time throws NumberFormatException, which the
                                // catch below logs.
                                long hotelLoadDate = Long.parseLong(data[4]);
                                thisHotelItem.setId(key);
                                thisHotelItem.setTitle(data[0]);
                                thisHotelItem.setHotelImage(data[3]);
                                thisHotelItem.setCountryName(cityInformation.getCountryName());
                                thisHotelItem.setCityName(cityInformation.getName());
                                thisHotelItem.setHotelLoadDate(hotelLoadDate);
                                thisHotelItem.setCityId(cityInformation.getId());
                                String downloaded = hotelsLoad.get(key); // признак того, что партнер скачан на устройство или нет
                                if (downloaded != null) {
                                    if (downloaded.equals("100")) {
                                        // полностью скачан
                                        thisHotelItem.setLoaded(true);
                                    }
                                }
                                // View type 2 marks the pinned card for the active partner. Unlike
                                // the history rows, its city label carries no date.
                                thisHotelItem.setGuiViewType(2);
                                thisHotelItem.setHotelStartpageViewType(data[7]);
                                thisHotelItem.setHotelStartpageImageSize(data[8]);
                                // The active partner is not added during the loop. It is inserted
                                // at index 1 after sorting, so the sort cannot move it.
                                continue; // партнера НЕ добавляем
                            }

                            PartnerHistoryData hotelHistoryData = new PartnerHistoryData();
                            long hotelLoadDate = Long.parseLong(data[4]);
                            Date hotelLoadDateObj = new Date(hotelLoadDate);
                            hotelHistoryData.setId(key);
                            hotelHistoryData.setTitle(data[0]);
                            hotelHistoryData.setHotelImage(data[3]);
                            hotelHistoryData.setCountryName(cityInformation.getCountryName());
                            // The label becomes the city name followed by the load date in
                            // parentheses, in dd.MM.yyyy form.
                            hotelHistoryData.setCityName(cityInformation.getName() + " (" + sdf.format(hotelLoadDateObj) + ")");
                            hotelHistoryData.setHotelLoadDate(hotelLoadDate);
                            hotelHistoryData.setCityId(cityInformation.getId());
                            String downloaded = hotelsLoad.get(key); // признак того, что партнер скачан на устройство или нет
                            if (downloaded != null) {
                                if (downloaded.equals("100")) {
                                    // полностью скачан, только в этом случае надо отображать...
                                    hotelHistoryData.setLoaded(true);
                                }
                            }
                            hotelHistoryData.setHotelStartpageViewType(data[7]);
                            hotelHistoryData.setHotelStartpageImageSize(data[8]);
                            partnerList.add(hotelHistoryData);
                        } else if (cityId.equals("6013cb190c0ab3a3829adfdc")) {
                            PartnerHistoryData hotelHistoryData = new PartnerHistoryData();
                            long hotelLoadDate = Long.parseLong(data[4]);
                            Date hotelLoadDateObj = new Date(hotelLoadDate);
                            hotelHistoryData.setId(key);
                            hotelHistoryData.setTitle(data[0]);
                            hotelHistoryData.setHotelImage(data[3]);
                            hotelHistoryData.setHotelLoadDate(hotelLoadDate);
                            hotelHistoryData.setCityName(sdf.format(hotelLoadDateObj));
                            hotelHistoryData.setCityId("6013cb190c0ab3a3829adfdc");
                            String downloaded = hotelsLoad.get(key); // признак того, что партнер скачан на устройство или нет
                            if (downloaded != null) {
                                if (downloaded.equals("100")) {
                                    // полностью скачан, только в этом случае надо отображать...
                                    hotelHistoryData.setLoaded(true);
                                }
                            }
                            hotelHistoryData.setHotelStartpageViewType(data[7]);
                            hotelHistoryData.setHotelStartpageImageSize(data[8]);
                            partnerList.add(hotelHistoryData);
                        }
                    } else {
                        if (cityInformation != null && !cityId.equals("6013cb190c0ab3a3829adfdc")) {
                            if (key.equals(currentHotelId)) {
                                // это текущий активный партнер..
                                thisHotelItem = new PartnerHistoryData();
                                long hotelLoadDate = Long.parseLong(data[4]);
                                thisHotelItem.setId(key);
                                thisHotelItem.setTitle(data[0]);
                                thisHotelItem.setHotelImage(data[3]);
                                thisHotelItem.setCountryName(cityInformation.getCountryName());
                                thisHotelItem.setCityName(cityInformation.getName());
                                thisHotelItem.setHotelLoadDate(hotelLoadDate);
                                thisHotelItem.setCityId(cityInformation.getId());
                                String downloaded = hotelsLoad.get(key); // признак того, что партнер скачан на устройство или нет
                                if (downloaded != null) {
                                    if (downloaded.equals("100")) {
                                        // полностью скачан
                                        thisHotelItem.setLoaded(true);
                                    }
                                }
                                thisHotelItem.setGuiViewType(2);
                                thisHotelItem.setHotelStartpageViewType(data[7]);
                                thisHotelItem.setHotelStartpageImageSize(data[8]);
                                continue; // партнера НЕ добавляем
                            } else if (key.equals(secondaryPartnerId)) {
                                hotelFromQRPartner = new PartnerHistoryData();
                                long hotelLoadDate = Long.parseLong(data[4]);
                                Date hotelLoadDateObj = new Date(hotelLoadDate);
                                hotelFromQRPartner.setId(key);
                                hotelFromQRPartner.setTitle(data[0]);
                                hotelFromQRPartner.setHotelImage(data[3]);
                                hotelFromQRPartner.setCountryName(cityInformation.getCountryName());
                                hotelFromQRPartner.setCityName(cityInformation.getName() + " (" + sdf.format(hotelLoadDateObj) + ")");
                                hotelFromQRPartner.setHotelLoadDate(hotelLoadDate);
                                hotelFromQRPartner.setCityId(cityInformation.getId());
                                String downloaded = hotelsLoad.get(key); // признак того, что партнер скачан на устройство или нет
                                if (downloaded != null) {
                                    if (downloaded.equals("100")) {
                                        // полностью скачан, только в этом случае надо отображать...
                                        hotelFromQRPartner.setLoaded(true);
                                    }
                                }
                                hotelFromQRPartner.setHotelStartpageViewType(data[7]);
                                hotelFromQRPartner.setHotelStartpageImageSize(data[8]);
                                // Held back like the active partner and inserted at a fixed
                                // position after sorting.
                                continue; // партнера НЕ добавляем
                            }

                            PartnerHistoryData hotelHistoryData = new PartnerHistoryData();
                            long hotelLoadDate = Long.parseLong(data[4]);
                            Date hotelLoadDateObj = new Date(hotelLoadDate);
                            hotelHistoryData.setId(key);
                            hotelHistoryData.setTitle(data[0]);
                            hotelHistoryData.setHotelImage(data[3]);
                            hotelHistoryData.setCountryName(cityInformation.getCountryName());
                            hotelHistoryData.setCityName(cityInformation.getName() + " (" + sdf.format(hotelLoadDateObj) + ")");
                            hotelHistoryData.setHotelLoadDate(hotelLoadDate);
                            hotelHistoryData.setCityId(cityInformation.getId());
                            String downloaded = hotelsLoad.get(key); // признак того, что партнер скачан на устройство или нет
                            if (downloaded != null) {
                                if (downloaded.equals("100")) {
                                    // полностью скачан, только в этом случае надо отображать...
                                    hotelHistoryData.setLoaded(true);
                                }
                            }
                            hotelHistoryData.setHotelStartpageViewType(data[7]);
                            hotelHistoryData.setHotelStartpageImageSize(data[8]);
                            partnerList.add(hotelHistoryData);
                        } else if (cityId.equals("6013cb190c0ab3a3829adfdc")) {
                            // On the fixed-city path only the secondary partner is pulled aside.
                            // The active partner, even if it has this city id, is added as an
                            // ordinary row.
                            if (key.equals(secondaryPartnerId)) {
                                hotelFromQRPartner = new PartnerHistoryData();
                                long hotelLoadDate = Long.parseLong(data[4]);
                                Date hotelLoadDateObj = new Date(hotelLoadDate);
                                hotelFromQRPartner.setId(key);
                                hotelFromQRPartner.setTitle(data[0]);
                                hotelFromQRPartner.setHotelImage(data[3]);
                                hotelFromQRPartner.setHotelLoadDate(hotelLoadDate);
                                hotelFromQRPartner.setCityName(sdf.format(hotelLoadDateObj));
                                hotelFromQRPartner.setCityId("6013cb190c0ab3a3829adfdc");
                                String downloaded = hotelsLoad.get(key); // признак того, что партнер скачан на устройство или нет
                                if (downloaded != null) {
                                    if (downloaded.equals("100")) {
                                        // полностью скачан, только в этом случае надо отображать...
                                        hotelFromQRPartner.setLoaded(true);
                                    }
                                }
                                hotelFromQRPartner.setHotelStartpageViewType(data[7]);
                                hotelFromQRPartner.setHotelStartpageImageSize(data[8]);
                                continue; // партнера НЕ добавляем
                            }

                            PartnerHistoryData hotelHistoryData = new PartnerHistoryData();
                            long hotelLoadDate = Long.parseLong(data[4]);
                            Date hotelLoadDateObj = new Date(hotelLoadDate);
                            hotelHistoryData.setId(key);
                            hotelHistoryData.setTitle(data[0]);
                            hotelHistoryData.setHotelImage(data[3]);
                            hotelHistoryData.setHotelLoadDate(hotelLoadDate);
                            hotelHistoryData.setCityName(sdf.format(hotelLoadDateObj));
                            hotelHistoryData.setCityId("6013cb190c0ab3a3829adfdc");
                            String downloaded = hotelsLoad.get(key); // признак того, что партнер скачан на устройство или нет
                            if (downloaded != null) {
                                if (downloaded.equals("100")) {
                                    // полностью скачан, только в этом случае надо отображать...
                                    hotelHistoryData.setLoaded(true);
                                }
                            }
                            hotelHistoryData.setHotelStartpageViewType(data[7]);
                            hotelHistoryData.setHotelStartpageImageSize(data[8]);
                            partnerList.add(hotelHistoryData);
                        }
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
                }
            }
        }

        // The sort is followed by a reversal. The header's future date depends on this combined
        // order putting the latest load dates first.
        Collections.sort(partnerList, new LoadDateComparator(6));
        Collections.reverse(partnerList);


        // Insertion order matters: the secondary partner goes in at 1 first, and the active
        // partner then takes 1 and pushes it to 2. The final order is header, active, secondary,
        // then the rest.
        if (hotelFromQRPartner != null) {
            partnerList.add(1, hotelFromQRPartner);
        }
        if (thisHotelItem != null) {
            partnerList.add(1, thisHotelItem);
        }
        // Returns the stored entry count, not partnerList.size().
        return result;
    }

    /**
     * Производит выбор указанного партнера.
     *
     * @param id Строка id партнера.
     */
    public final void selectPartner(String id) {
        // These stay null if no stored entry matches the id, and then the else branch only shows a
        // toast.
        String language = null; // код языка приложения
        String password = null; // пароль
        String title = null; // название приложения
        String image = null; // логотип приложения

        HashMap<String, String> partnersData = PreferenceStore.instance.getStringMap("partnersData"); // данные о партнёрах
        String enteredPartnerData = partnersData.get(id);
        String cityIdForEntered = null;
        if (enteredPartnerData != null) {
            String[] data = enteredPartnerData.split("@@");
            try {
                // с этими данными будет заходить в приложение..
                language = data[1];
                password = data[2];
                title = data[0];
                image = data[3];
                cityIdForEntered = data[5];

                // отметим, что ещё раз заходили в это приложение
                partnersData.put(id, data[0] + "@@" +
                        data[1] + "@@" +
                        data[2] + "@@" +
                        data[3] + "@@" +
                        System.currentTimeMillis() + "@@" +
                        data[5] + "@@" +
                        data[6] + "@@" +
                        data[7] + "@@" +
                        data[8]);

                // если партнёр был удалён, то уберём с чёрного списка, раз вызвали его..
                HashMap<String, String> removedPartners = PreferenceStore.instance.getStringMap("removedPartners"); // удаленные партнеры
                // Taking the partner out of the deleted list stops removeDeletedPartners from
                // pruning it again.
                removedPartners.remove(id);
                PreferenceStore.instance.putJsonMap(removedPartners, "removedPartners");

                // обновим данные о партнёрах...
                PreferenceStore.instance.putJsonMap(partnersData, "partnersData");

                AGActionBarActivity.removePartnerFromHiddenChat(id);
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!", e);
                AGActionBarActivity.showToast(getResources().getString(R.string.no_such_partner));
                return;
            }

            // есть ли оффлайн-версии этого партнёра?
            if (!AppState.isNetworkAvailable()) {
                boolean offline = false;
                String token = "hotel_" + id + "_" + language;
                try {
                    File folder = new File(AppState.getStoragePath());
                    File[] listOfFiles = folder.listFiles();
                    if (listOfFiles != null) {
                        for (File listOfFile : listOfFiles) {
                            String cacheFileName = listOfFile.getName();
                            if (cacheFileName.endsWith(".sqlite") && cacheFileName.contains(token)) {
                                offline = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A storage listing error counts as having no offline copy.
                    offline = false;
                    FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!", e);
                }
                if (!offline) {
                    // нет связи с сетью и на устройстве этого партнёра нет в оффлайн-версии
                    AGActionBarActivity.showToast(getResources().getString(R.string.c_next_time));
                    return;
                }
                String downloaded = PreferenceStore.instance.getStringMap("hotelsLoad").get(id); // признак того, что партнер скачан на устройство или нет
                if (downloaded == null || !downloaded.equals("100")) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.c_next_time));
                    return;
                }
            }

            // сброс синглтонов
            AppData.getInstance().stopAppDataUpdate();
            AppData.getInstance().clearAppDataUpdateHandler();
            AppData.getInstance().setContainer(null);
            AppData.getInstance().setDestination(null);
            AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
            AppData.getInstance().setMapOfNodeFilters(null);
            AppData.getInstance().setMapFilter(null);
            AdvertisementManager.reset();


            // сразу запишем информацию о выбранном партнере
            PreferenceStore.instance.setHotelId(id);

            // подписка на системные сообщения отеля
            try {
                FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
            } catch (Exception e) {
                // A failure to enqueue is swallowed, so the switch still goes ahead.
                e.toString();
            }

            PreferenceStore.instance.setHotelLanguage(language);
            PreferenceStore.instance.setHotelPassword(password);
            PreferenceStore.instance.setHotelName(title);
            PreferenceStore.instance.setHotelImage(image);
            PreferenceStore.instance.setHotelCityId(cityIdForEntered);

            AppData.getInstance().setWasContainerUpdated(false);

            // Starts a fresh background looper with a random thread name and posts a runnable to
            // it. The runnable is given the thread and the value 1.
            HandlerThread thread = new HandlerThread(HotelInfoParentForLoadPartnerActivity.randomString());
            thread.start();
            new Handler(thread.getLooper()).post(new ThreadQuitRunnable(thread, 1));

            FirebaseService.partnerRequestCount.set(1);
            FirebaseService.refreshPartnerContext();

            PreferenceStore.instance.setLastFillAppContainerTime(System.currentTimeMillis());

            // Clearing the flag stops onDestroy from saving this screen as the last page once the
            // app moves on to the new partner.
            resumed = false;
            // запускаем теперь экран с вводом кода города
            Intent intent = new Intent(HotelInfoPartnersHistoryActivity.this, HotelInfoHotelAndCityEnterActivity.class);
            // The two flags drop the existing task, so Back cannot return to screens of the old
            // partner.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // These extras are read by the city entry screen.
            intent.putExtra("startGetFullCouchJson", true);
            intent.putExtra("setLastIdToNull", true);
            startActivity(intent);

            finish();
            // A zero argument for both animations removes the transition when this screen closes.
            overridePendingTransition(0, 0);
        } else {
            AGActionBarActivity.showToast(getResources().getString(R.string.no_such_partner));
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Обновляет список партнеров с учётом изменений поискового слова.
     *
     * @param searchWord Строка фильтра для фильтрации отображаемых в списке партнеров по признаку соответствия.
     * @see #loadPartnersList(String)
     */
    public final synchronized void refreshPartnersList(String searchWord) {
        // если нам подсунули неверные данные..
        if (searchWord == null || searchWord.trim().isEmpty()) {
            // A blank or whitespace-only word becomes "", which loadPartnersList treats as no
            // filter. Both methods lock on this activity, and the lock is reentrant, so the
            // rebuild and notify run as one unit.
            searchWord = "";
        }
        // по-новой грузим список партнеров, которые необходимо отобразить
        loadPartnersList(searchWord);

        // отображаем список
        partnersAdapter.notifyDataSetChanged();
        ((RecyclerView) findViewById(R.id.placesList)).invalidate();
    }

    /**
     * Отображает список партнеров; при необходимости сначала запрашивает его с сервера.
     */
    public final void showPartnersList() {
        // запросим список партнеров с сервера
        if (!HotelInfoPreferences.getToken().isEmpty()) {
            // The server is asked only when a token, a user id and a network are all present.
            // Otherwise the locally stored list is shown at once.
            if (!HotelInfoPreferences.getUserId().isEmpty()) {
                if (AppState.isNetworkAvailable()) {
                    long nowReloadTime = System.currentTimeMillis();
                    // Refreshes when the flag was never set, or when more than 10 minutes have
                    // passed. The timestamp starts at 0 in each process, so the first call always
                    // refreshes. Later, a gap of 600,001 ms refreshes and one of 600,000 does not.
                    if (!((SharedPreferences) PreferenceStore.instance.preferences).getBoolean("partners_list_updated", false) ||
                            nowReloadTime - lastPartnersUpdateTime > 10 * 60 * 1000) { // было реже 10-ти минут, обновим асинхронно!

                        ((SharedPreferences) PreferenceStore.instance.preferences).edit().putBoolean("partners_list_updated", true).apply();
                        lastPartnersUpdateTime = nowReloadTime; // запишем время запроса
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());

                        // настраиваем параметры
                        HashMap<String, String> params = new HashMap<>();
                        params.put("language", PreferenceStore.instance.getCurrentLanguage());

                        // формируем задание на загрузку
                        QrRequest task = new QrRequest(params, 3);
                        // The request runs on the io scheduler and its result is delivered on the
                        // main thread. The return leaves the spinner visible. The getPartners and
                        // getLoadDates cases in onPostExecute call this method again, and by then
                        // the request is skipped and the grid is built.
                        new NodeRequestTask(task, 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HotelCallbackAdapter(this));

                        // уже всё отправлено
                        return;
                    }
                }
            }
        }

        try {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.placesList); // список партнеров

            // не хотим вложенной прокрутки
            recyclerView.setNestedScrollingEnabled(false);

            // теперь загрузим список партнеров, которые необходимо отобразить
            int result = loadPartnersList(AppData.getInstance().getPartnersHistorySearchWord());

            // формируем макет типа сетки
            columnCount = computeColumnLayout().count;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnCount);
            gridLayoutManager.setSmoothScrollbarEnabled(true);
            gridLayoutManager.setSpanSizeLookup(new HotelInfoSpanLookup(this, 5));

            // вычисляем размер
            Tuning tuning = computeColumnLayout();
            tuning.count = columnCount;
            // The adapter receives partnerList itself, which is why loadPartnersList clears that
            // list in place.
            partnersAdapter = new PartnerHistoryAdapter(this, partnerList, tuning, AGActionBarActivity.layoutSizeMode);

            // устанавливаем настройки в RecyclerView
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(partnersAdapter);

            // отображаем поиск, только если партнеров больше одного
            if (result > 1) {
                ((RelativeLayout) findViewById(R.id.placesSearchRL)).setVisibility(View.VISIBLE);

                // настраиваем обновление поиска при вводе текста
                EditText search = (EditText) findViewById(R.id.placesSearch);
                search.addTextChangedListener(new SearchTextWatcher(this, search, 3));

                if (AppData.getInstance().getPartnersHistorySearchWord() != null) {
                    // Restores the search word kept in AppData, so the field matches the filter
                    // just applied by loadPartnersList.
                    search.setText(AppData.getInstance().getPartnersHistorySearchWord());
                } else {
                    // поиск еще не используется...
                    search.setText("");
                }

                search.invalidate();

                search.setOnEditorActionListener(new EditorActionListener(this, 2));
            }
        } catch (Exception e) {
            // Any setup failure is logged. The finally block hides the spinner in every case.
            FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
        } finally {
            // скрываем индикатор загрузки
            if (loadingView != null) loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public Tuning computeColumnLayout() {
        // Refreshes the shared display metrics as a side effect, before the width is read.
        AGActionBarActivity.displayMetrics = getResources().getDisplayMetrics();
        Tuning tuning = new Tuning();
        // Portrait gives 1 column for size modes 0 and 1 and 2 otherwise. Landscape gives 2 and 3.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (layoutSizeMode == 0 || layoutSizeMode == 1) {
                tuning.count = 1;
            } else {
                tuning.count = 2;
            }
        } else {
            if (layoutSizeMode == 0 || layoutSizeMode == 1) {
                tuning.count = 2;
            } else {
                tuning.count = 3;
            }
        }
        float width = AGActionBarActivity.displayMetrics.widthPixels;
        // Worked case: width 1080, spacing 24 and 2 columns give (1080 - 24) / 2 - 24 = 504.
        tuning.ratio = (width - AGActionBarActivity.spacingPx) / tuning.count - AGActionBarActivity.spacingPx;
        return tuning;
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Очищает поле ввода поиска.
     *
     * @param view Текущее отображение.
     */
    public void clearSearch(View view) {
        // Clears the field and then reloads with "", which shows every stored partner again.
        EditText search = (EditText) findViewById(R.id.placesSearch);
        search.setText("");
        search.invalidate();
        refreshPartnersList("");
    }

    @Override
    public void onTagClick(View view, String tag) {
        // Taps without a view or a partner id are ignored.
        if (view == null || tag == null || tag.isEmpty()) {
            return;
        }

        // сбрасываем явно
        AppData.getInstance().setSkipAskingAfterScan(false);

        DialogManager dialogManager = DialogManagerHolder.dialogManager;
        // Routing depends on the view's toString text. On Android that text includes the id entry
        // name. Any other view, including one whose id is renamed, falls through to the partner
        // selection branch.
        if (view.toString().contains("deleteOfflineStuffLL")) {
            // проверим, надо ли удалять именно оффлайн-кэши
            if (AppData.isHotelAvaliableOffline(tag)) {
                String msg = getString(R.string.remove_certain_partner_question);
                Dialog deleteOfflineStuffDialog = dialogManager.createTwoButtonDialog(this,
                        getString(R.string.remove_places_d_title), msg, getString(R.string.delete), getString(android.R.string.cancel),
                        new PartnerDialogClickListener(this, tag, 0), new DialogButtonListener(23), R.layout.two_button_dialog_layout);
                deleteOfflineStuffDialog.setCanceledOnTouchOutside(false);
                deleteOfflineStuffDialog.show();
            }
        } else if (view.toString().contains("removePartnerFromHistoryLL")) {
            // удаляем, убрав из списка недавно загруженных...
            Dialog deleteDialog = dialogManager.createTwoButtonDialog(this,
                    getString(R.string.dialog_remove_partner_title), getString(R.string.dialog_remove_partner_msg),
                    getString(R.string.delete), getString(android.R.string.cancel),
                    new PartnerDialogClickListener(this, tag, 1),
                    new DialogButtonListener(24), R.layout.two_button_dialog_layout);
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        } else {
            // это выбор партнёра

            // проверим, скачан ли этот партнёр на устройство
            boolean hotelAvaliableOffline = false;
            // The loop looks for the tapped partner in the loaded list, and only a fully
            // downloaded entry counts.
            for (PartnerHistoryData partnerData : partnerList) {
                if (tag.equals(partnerData.getId())) {
                    // если партнёр доступен для изолированной работы..
                    if (partnerData.isLoaded()) {
                        hotelAvaliableOffline = true;
                        break;
                    }
                }
            }

            // оффлайн-кэша нет и с сетью связи нет..
            if (!AppState.isNetworkAvailable() && (!hotelAvaliableOffline || PreferenceStore.instance.getDestinationId().isEmpty())) {
                AGActionBarActivity.showToast(getResources().getString(R.string.c_next_time));
                return;
            }

            // теперь необходимо выяснить, в каком городе партнер
            String secondaryPartnerId = PreferenceStore.instance.getSecondaryPartnerId(); // выбранный партнер
            String cityIdForPartner = null; // id города для партнера

            // по id получаем города
            HashMap<String, String> partnersData = PreferenceStore.instance.getStringMap("partnersData");
            String data = partnersData.get(tag); // данные для партнера
            if (data != null) {
                String[] arrOfData = data.split("@@");
                try {
                    // An entry without a sixth field leaves the city null, which leads to the
                    // unexpected error toast below.
                    cityIdForPartner = arrOfData[5]; // id города для партнера
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("AGActionBarActivity", "Exception!", e);
                }
            }

            // проверим, в своем городе ли партнер..
            // нужна проверка на null в любом случае!!!
            if (secondaryPartnerId != null && secondaryPartnerId.equals(tag) && cityIdForPartner != null && cityIdForPartner.equals(PreferenceStore.instance.getDestinationId())) {
                goHome(null);
                return;
            }

            // Cleared before any path that leaves the screen, so onDestroy will not record this
            // screen.
            resumed = false;

            // Decision: no stored hotel city leads to loadQrData. The same city leads to
            // selectPartner. Different cities where the hotel city is the fixed id lead to
            // loadQrData. Different cities where only the partner's city is the fixed id lead to
            // selectPartner. Two different ordinary cities lead to a confirmation dialog.
            if (cityIdForPartner != null) {
                String newCityId = PreferenceStore.instance.getHotelCityId();
                if (newCityId != null && !newCityId.isEmpty()) {
                    if (!cityIdForPartner.equals(newCityId)) {
                        if (newCityId.equals("6013cb190c0ab3a3829adfdc") || cityIdForPartner.equals("6013cb190c0ab3a3829adfdc")) {

                            if (!newCityId.equals("6013cb190c0ab3a3829adfdc")) {
                                selectPartner(tag);
                            } else {
                                loadQrData(cityIdForPartner, tag);
                            }

                        } else {
                            String cityName = null;
                            // название города партнера
                            City tempCityObject = AppData.getInstance().getCityInfoById(cityIdForPartner);
                            if (tempCityObject != null) {
                                cityName = tempCityObject.getName();
                            }
                            // If the city is known, a phrase built from the in_msg_formatter
                            // string and the city name is inserted. Otherwise the message gets an
                            // empty string.
                            String newCityMsg = getString(R.string.hotel_not_in_current_city_text,
                                    (cityName != null ? (" " + getString(R.string.in_msg_formatter) + " " + cityName) : ""));
                            Dialog confirmHotelDialog = dialogManager.createTwoButtonDialog(this,
                                    "", newCityMsg, getString(R.string.select_city_c_title), getString(R.string.button_stack_reset),
                                    new DialogClickListener(this, cityIdForPartner, tag, 2), new PartnerHideDialogListener(this, tag, 0), R.layout.two_button_dialog_layout);
                            confirmHotelDialog.setCanceledOnTouchOutside(false);
                            confirmHotelDialog.show();
                        }
                    } else {
                        // тот же город
                        selectPartner(tag);
                    }
                } else {
                    loadQrData(cityIdForPartner, tag);
                }
            } else {
                // непредвиденный случай
                AGActionBarActivity.showToast(getString(R.string.unexpected_error_text));
                return;
            }
        }
    }

    /**
     * Вызывается при нажатии на кнопку возврата назад.
     */
    @Override
    public void onBackPressed() {
        FrameLayout frameLayout = findViewById(R.id.rightMenuItemsContainer);
        Fragment fragment = sideFragment;
        // The first Back press closes the side panel if it is showing. Only a later press leaves
        // the screen, with the step animation.
        if (fragment != null && fragment.getView() != null) {
            if (sideFragment.getView().getVisibility() == View.VISIBLE && frameLayout != null) {
                hideFragmentPanel();
                return;
            }
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.step_in, R.anim.step_out);
    }

    public void searchPartners(View view) {
        try {
            // найдем поле ввода и фильтруем не всех партнеров, а только по введенному признаку
            EditText search = (EditText) findViewById(R.id.placesSearch);
            if (search != null) {
                // значение нашего поля...
                String searchWord = search.getText().toString().trim();
                // A null view skips hiding the keyboard, but the list is still filtered by the
                // trimmed text.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    search.clearFocus();
                }
                refreshPartnersList(searchWord);
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_partners_history);

        loadingView = findViewById(R.id.waitSpinnerRL1);
        micIcon = findViewById(R.id.placesMicro);

        try {
            listening = false;
            speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> infoList = packageManager.queryIntentActivities(speechIntent, 0);
            // Speech input is offered only if some activity answers the recognize speech intent.
            if (infoList.size() != 0) {
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
                speechRecognizer.setRecognitionListener(this);

                speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getString(R.string.current_lang_code));
                speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // что должен вернуть обратно
                speechIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                micIcon.setVisibility(View.VISIBLE);
            } else {
                micIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
            // Any setup failure hides the microphone, so it cannot be tapped with a broken
            // recognizer.
            micIcon.setVisibility(View.GONE);
        }

        servicesEnabled = true;

        // боковое меню показываем, только если есть интернет или кэш сервисов
        if (savedInstanceState == null) {
            File destFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");

            // Read as (non-empty services cache) OR network. Either one is enough to add the side
            // menu.
            if (destFile.exists() && destFile.length() != 0 || AppState.isNetworkAvailable()) {
                // добавляем служебное меню
                CommonServicesListFragment servicesFragment = new CommonServicesListFragment();
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
                servicesFragment.cacheFile = destFile;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The tag "777" is how the fragment is found again after the activity is
                // recreated.
                fragmentTransaction.add(R.id.rightMenuItemsContainer, sideFragment, "777");
                fragmentTransaction.commit();
            } else {
                // нечего показывать при помощи данной иконки..
                showTermsItem = false;
            }
        } else {
            // восстанавливаем ссылку на фрагмент бокового меню
            try {
                // If no fragment has this tag, sideFragment becomes null and the field write
                // throws, which is ignored. onBackPressed copes with a null sideFragment.
                CommonServicesListFragment servicesFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                sideFragment = servicesFragment;
                servicesFragment.parentActivity = this;
            } catch (Exception e) {
                // фрагмента нет - пропускаем
            }
        }

        updateToolbarTitle(getResources().getString(R.string.hotel_partners_title));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recognizer is released whenever it was created.
        if (speechRecognizer != null) speechRecognizer.destroy();

        // Still true only if the user did not leave through a partner selection, which clears it
        // first.
        if (resumed) {
            PreferenceStore.instance.setLastPageId("class:.hotels.HotelInfoPartnersHistoryActivity");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set each time the screen becomes visible. Leaving through a partner selection clears it
        // again.
        resumed = true;
        partnersReloadNeeded = false;

        // показываем индикатор загрузки
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);

        // файл кэша списка городов
        File citiesFile;
        // Only the file object is built under the cities lock; the existence check comes after the
        // lock is released.
        synchronized (AppData.CITIES_MONITOR) {
            citiesFile = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
        }

        // Read as (non-empty city info in memory) OR (cache file exists). Either one lets the list
        // be built without fetching cities.
        if (AppData.getInstance().getCitiesInfo() != null && !AppData.getInstance().getCitiesInfo().isEmpty() || citiesFile.exists()) {
            // если уже загружали данные.. или просто имеем файл кэша!
            showPartnersList();
        } else if (AppState.isNetworkAvailable()) {
            // формируем строку json-запроса со списком отсканированных городов
            StringBuilder destinationsBuff = new StringBuilder("{\"withDestinationIds\": ["); // начало json-запроса
            // With scanned city keys a and b, the body becomes {"withDestinationIds": ["a","b"],
            // "getActive":"true"}. With none, the array is empty.
            int i = 0;
            Set<String> citiesList = PreferenceStore.instance.getStringMap("scannedCities").keySet(); // формируем ключи

            for (String string : citiesList) {
                if (i > 0) destinationsBuff.append(",");
                destinationsBuff.append("\"").append(string).append("\"");
                i++;
            }
            destinationsBuff.append("], \"getActive\":\"true\"}"); // завершили строку json-запроса

            // The "placesRequest" label selects the onPostExecute case that stores the cities and
            // then shows the list.
            executeTaskIfPossible(new HotelRequestTask(9), destinationsBuff.toString(), "placesRequest");
        } else {
            // With no city data and no network, the list is never built and only the toast
            // remains.
            AGActionBarActivity.showToast(getResources().getString(R.string.c_next_time));
            if (loadingView != null) loadingView.setVisibility(View.GONE); // чтобы не было видно
        }
    }

    @Override
    public void onPostExecute(Object object, String addressE) {
        // Any non-null response code counts as a failure and is shown to the user together with
        // the code.
        ResponseHolder responseHolder = (ResponseHolder) object;
        if (responseHolder != null) {
            if (responseHolder.getResponseCode() != null) {
                // у нас плохо с ответом..
                AGActionBarActivity.showToast(getString(R.string.c_toast_error_executing) + ", code = " + responseHolder.getResponseCode());
                if (loadingView != null) loadingView.setVisibility(View.GONE);
                return;
            } else if (responseHolder.getResponse() == null) {
                // неожиданная ошибка
                AGActionBarActivity.showToast(getString(R.string.unknown_error_text));
                return;
            }
            QRResponseDataHolder dataHolder;
            // A label that matches no case is ignored without feedback.
            switch (addressE) {
                case "getPartners":
                    dataHolder = new QRResponseDataHolder();
                    List<DownloadPartnerInfo> partnersList = ((QRCodeData) responseHolder.getResponse()).getDownloadPartnerHistory();
                    dataHolder.setDownloadPartnerHistory(partnersList);
                    AGActionBarActivity.createEmptyMap();
                    showPartnersList();
                    break;
                case "getLoadDates":
                    dataHolder = (QRResponseDataHolder) responseHolder.getResponse();
                    AGActionBarActivity.createEmptyMap();
                    showPartnersList();
                    break;
                case "scan":
                    dataHolder = (QRResponseDataHolder) responseHolder.getResponse();
                    String hotelId = dataHolder.hotelId;
                    // A hotel id of "-1" means the scanned code matched no partner. Only an error
                    // dialog is shown and nothing is applied.
                    if (hotelId != null && hotelId.equals("-1")) {
                        // партнер по QR-коду не найден
                        DialogManagerHolder.dialogManager.createOneButtonDialog(this, getString(R.string.scan_error_title),
                                getString(R.string.scan_error_msg), getString(R.string.ok), new DialogButtonListener(17)).show();
                        return;
                    }
                    applyQrResponse(dataHolder);
                    break;
                case "placesRequest":
                    // из полученных данных создали контейнер городов
                    AppData.getInstance().setCitiesInfo((CitiesContainer) responseHolder.getResponse());
                    showPartnersList();
                    break;
            }
        } else {
            // неожиданная ошибка
            AGActionBarActivity.showToast(getString(R.string.unknown_error_text));
        }
    }

    public void processSpeechRecognizer(View v) {
        if (micIcon == null) return;
        // The first tap either asks for the microphone permission or starts listening. The next
        // tap stops listening.
        if (!listening) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Request code 100 is the one onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, 100);
            } else {
                speechRecognizer.startListening(speechIntent);
                listening = true;
                micIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_voice_selected));
            }
        } else {
            speechRecognizer.stopListening();
            listening = false;
            micIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_voice_nselected));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // When permission is granted, listening starts at once, so the tap that raised the
                // request still starts recognition.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        speechRecognizer.startListening(speechIntent);
                        listening = true;
                        micIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_voice_selected));
                    } catch (Exception e) {
                        AGActionBarActivity.showToast(getResources().getString(R.string.no_such_partner));
                    }
                } else {
                    // A denial, or an empty result array, leaves the microphone idle.
                    listening = false;
                    micIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_voice_nselected));
                }
            }
        }
    }

    // speech recognizer callbacks
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    /**
     * These recognition callbacks, like onReadyForSpeech above, have no effect on this screen;
     * only onError and onResults act.
     */
    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onError(int i) {
        // Any error code ends the session, so the flag and the icon return to idle.
        listening = false;
        micIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_voice_nselected));
    }

    @Override
    public void onResults(Bundle results) {
        // Only the first match is used, which agrees with the one-result limit set in onCreate.
        // The text goes into the search field.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        EditText search = (EditText) findViewById(R.id.placesSearch);
        search.setText(matches.get(0));
        listening = false;
        micIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_voice_nselected));
    }

}
