/*
 * Weather (stand-in for the content server's forecast): a city's content database
 * (data/guide-content.example/pub/city/1/<id>/*.sqlite) is answered with its destination's forecast
 * (meteo.json beside it) as the "meteo" document that JsonRequestHelper reads. The forecast's days
 * and hours are dated from the day of the request on, as a forecast service dates its answer.
 */
package stubserver;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;

public final class WeatherRoutes {
    private WeatherRoutes() {
    }

    public static void register(ReplacementServer s) {
        s.route("guide-content.example", "/pub/city/", (m, p, b) -> cityWithForecast(s.dataDir(), p.split("\\?")[0]));
    }

    /** The city database with the dated forecast added; null (the plain file or 404) without a forecast. */
    private static ReplacementServer.Answer cityWithForecast(File data, String path) throws Exception {
        File db = new File(data, "guide-content.example" + path);
        File forecast = new File(db.getParentFile(), "meteo.json");
        if (!path.endsWith(".sqlite") || !db.isFile() || !forecast.isFile()) {
            return null;
        }
        JSONObject meteo = new JSONObject(new String(Files.readAllBytes(forecast.toPath()), StandardCharsets.UTF_8));
        LocalDate today = LocalDate.now();
        JSONObject days = meteo.getJSONObject("data_day");
        JSONArray dayTimes = new JSONArray();
        for (int i = 0; i < days.getJSONArray("pictocode").length(); i++) {
            dayTimes.put(today.plusDays(i).toString());
        }
        days.put("time", dayTimes);
        JSONObject hours = meteo.getJSONObject("data_1h");
        JSONArray hourTimes = new JSONArray();
        for (int i = 0; i < hours.getJSONArray("pictocode").length(); i++) {
            hourTimes.put(today.atStartOfDay().plusHours(i).toString());
        }
        hours.put("time", hourTimes);

        File copy = File.createTempFile("city", ".sqlite");
        try {
            Files.copy(db.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            SQLiteDatabase sql = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            try {
                sql.execSQL("insert into document (objid, id, type, jsondata) values ('meteo', 'meteo', 'meteo', ?)", new Object[] {meteo.toString()});
            } finally {
                sql.close();
            }
            return new ReplacementServer.Answer(200, "application/octet-stream", Files.readAllBytes(copy.toPath()));
        } finally {
            copy.delete();
        }
    }
}
