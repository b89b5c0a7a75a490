/*
 * Holds location fields and converts an Android Location into a JSON object string with Gson.
 * Every reading is put into a string map first, so all JSON values are strings.
 */
package app.gps;

import android.location.Location;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class LocationData {
    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;
    public float accuracy;
    public float bearing;
    public long time;

    public LocationData() {

    }

    public static String toJson(Location location) {
        Map<String, String> mapData = new HashMap<>();
        // Numbers are stored in their text form, for example "latitude":"48.1173".
        mapData.put("latitude", String.valueOf(location.getLatitude()));
        mapData.put("longitude", String.valueOf(location.getLongitude()));
        mapData.put("altitude", String.valueOf(location.getAltitude()));
        mapData.put("speed", String.valueOf(location.getSpeed()));
        // Speed accuracy is only available from Android O (API 26). On older devices the key is
        // simply absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mapData.put("speedAccuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
        }
        mapData.put("accuracy", String.valueOf(location.getAccuracy()));
        // Bearing is written under both "heading" and "bearing", and time under both "time" and
        // "timestamp", for consumers that expect either name.
        mapData.put("heading", String.valueOf(location.getBearing()));
        mapData.put("bearing", String.valueOf(location.getBearing()));
        mapData.put("time", String.valueOf(location.getTime()));
        mapData.put("timestamp", String.valueOf(location.getTime()));
        // String.valueOf turns a null provider into the text "null".
        mapData.put("provider", String.valueOf(location.getProvider()));

        Gson jsonGenerator = new Gson();
        Class jsonBindedClass = mapData.getClass();

        StringWriter st_writer = new StringWriter();
        try {
            // The map is a HashMap, so the key order in the output is not fixed.
            jsonGenerator.toJson(mapData,jsonBindedClass,jsonGenerator.newJsonWriter(st_writer));
        } catch (IOException e){
            // The checked IOException from the writer is wrapped in Gson's unchecked
            // JsonIOException.
            throw  new JsonIOException(e);
        }

        String resultString = st_writer.toString();
        return resultString;
    }
}
