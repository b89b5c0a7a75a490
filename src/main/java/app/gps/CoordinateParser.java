package app.gps;

import java.util.regex.Pattern;

public class CoordinateParser {
    /**
     * Reads "DDDMM.mmmm": the two digits before the dot are whole minutes, and the digits after it
     * are their decimal part. For example, "4807.038" N gives 48 + 7.038/60 = 48.1173.
     */
    public static Double parseCoordinate(String coordinates, String direction) {

        String[] tokens = coordinates.split(Pattern.quote("."));
        // Returns null unless there is exactly one dot.
        if (tokens.length != 2) {
            return null;
        }
        // Needs at least three digits before the dot. With exactly two, the degrees string is
        // empty and parseDouble throws.
        String degreeMinute = tokens[0].substring(0, tokens[0].length() - 2);    // degrees
        String minutes = tokens[0].substring(tokens[0].length() - 2);            // minutes
        String seconds = tokens[1];                                              // decimal part of the minutes

        double degreeMinuteDouble = Double.parseDouble(degreeMinute);
        double minutesDouble = Double.parseDouble(minutes);
        double secondsDouble = Double.parseDouble("0." + seconds);
        double correctDirection;

        // W and S, in any case, make the result negative.
        if (direction.equalsIgnoreCase("W") || direction.equalsIgnoreCase("S")) correctDirection = -1.0;
        else correctDirection = 1.0;

        double degreesReduced = Math.floor(degreeMinuteDouble);

        double minutesReduced = Math.floor(minutesDouble);
        double minutesInDegree = minutesReduced / 60;

        double secondsInDegree = secondsDouble / 60;

        return correctDirection * (degreesReduced + minutesInDegree + secondsInDegree);
    }
}
