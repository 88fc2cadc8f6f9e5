/*
 * Stand-in for the Swiss Ephemeris port the app was built with (obfuscated "a.ao"): only the two
 * calls the app makes, each handed on to Debian's swetest (packages swetest, swe-basic-data).
 */
package a;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ao {
    // swetest letters for the body numbers the app asks for (0..9 Sun..Pluto, 11 true node,
    // 12 mean apogee, 15 Chiron)
    private static final String BODIES = "0123456789?tA??D";

    /** Houses: cusp[1..12] and, from aOffs on, Asc, MC, ARMC and Vertex. Returns 0, or -1. */
    public int a(double tjdUt, int iflag, double geolat, double geolon, char hsys, double[] cusp, double[] ascmc, int aOffs) {
        // The house flag iflag is ignored here. Unlike the library, which fills further ascmc
        // entries, this stub fills only four.
        List<Double> values = run(new StringBuffer(), String.format(Locale.US, "-bj%.8f", tjdUt), "-ut",
                String.format(Locale.US, "-house%.6f,%.6f,%c", geolon, geolat, Character.toUpperCase(hsys)), "-fl", "-head", "-p");
        if (values.size() < 16) return -1;
        for (int i = 0; i < 12; i++) cusp[i + 1] = values.get(i);
        for (int i = 0; i < 4; i++) ascmc[aOffs + i] = values.get(12 + i);
        return 0;
    }

    /** One body: xx[0] longitude and xx[3] speed in longitude (degrees a day). Returns iflag, or -1. */
    public int a(double tjdUt, int ipl, int iflag, double[] xx, StringBuffer serr) {
        char body = ipl >= 0 && ipl < BODIES.length() ? BODIES.charAt(ipl) : '?';
        if (body == '?') {
            serr.append("body ").append(ipl).append(" not available");
            return -1;
        }
        // iflag is ignored and only xx[0] and xx[3] are set, while the library fills all six of
        // xx. Bodies 10, 13 and 14, which the library computes, give -1 here.
        List<Double> values = run(serr, String.format(Locale.US, "-bj%.8f", tjdUt), "-ut", "-p" + body, "-fls", "-head");
        if (values.size() < 2) return -1;
        xx[0] = values.get(0);
        xx[3] = values.get(1);
        return iflag;
    }

    private static List<Double> run(StringBuffer serr, String... args) {
        List<Double> values = new ArrayList<>();
        List<String> command = new ArrayList<>();
        command.add("swetest");
        for (String arg : args) command.add(arg);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    for (String word : line.trim().split("\\s+")) {
                        try {
                            values.add(Double.parseDouble(word));
                        } catch (NumberFormatException e) {
                            // labels and units between the numbers
                        }
                    }
                }
            }
            process.waitFor();
        } catch (Exception e) {
            serr.append(e.getMessage());
        }
        return values;
    }
}
