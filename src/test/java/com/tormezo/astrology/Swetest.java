/*
 * Runs the host's swetest program with given arguments and turns its output into expected values
 * for tests. numbers collects every word of the output that parses as a double, in order. bodies
 * and cusps pick from that list by position, so they depend on the order the chosen flags print
 * values in. distance compares longitudes across the 0/360 wrap.
 */
package com.tormezo.astrology;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Expected values from Debian's swetest, to check the app's computations against. */
public class Swetest {

    /** The numbers swetest prints for these arguments, in order. */
    public static double[] numbers(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add("swetest");
        for (String a : args) command.add(a);
        // Leaves out swetest's header, whose numbers would otherwise shift every position that
        // bodies and cusps read.
        command.add("-head");
        // Error output is merged into the same stream, so numbers inside an error message would be
        // collected too.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        List<Double> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Labels, units and other words that fail to parse are skipped.
            for (String line; (line = r.readLine()) != null; )
                for (String word : line.trim().split("\\s+"))
                    try { out.add(Double.parseDouble(word)); } catch (NumberFormatException e) { }
        }
        // Waits only after all output is read, so the process never blocks on a full pipe.
        p.waitFor();
        double[] result = new double[out.size()];
        for (int i = 0; i < result.length; i++) result[i] = out.get(i);
        return result;
    }

    /** Longitude and speed of each app body 0..13 (11, the south node, as 10 + 180) at a UT date. */
    public static double[][] bodies(String date, String utTime) throws Exception {
        // -fls prints longitude and speed for each of the 13 letters, giving 26 numbers in letter
        // order. Body 12 reads v[22] and v[23].
        double[] v = numbers("-b" + date, "-ut" + utTime, "-p0123456789tAD", "-fls");
        double[][] result = new double[14][];
        int next = 0;
        for (int body = 0; body < 14; body++) {
            if (body == 11) continue;
            result[body] = new double[]{v[next++], v[next++]};
        }
        // The south node is opposite the true node with the same speed: a node at 350° gives 170°.
        result[11] = new double[]{(result[10][0] + 180) % 360, result[10][1]};
        return result;
    }

    /** The twelve house cusps at a UT date, place (degrees, east and north positive) and system. */
    public static double[] cusps(String date, String utTime, double longitude, double latitude, char system) throws Exception {
        double[] v = numbers("-b" + date, "-ut" + utTime, "-house" + longitude + "," + latitude + "," + system, "-fl", "-p");
        double[] result = new double[12];
        // Fewer than 12 numbers in the output throws an ArrayIndexOutOfBoundsException.
        System.arraycopy(v, 0, result, 0, 12);
        return result;
    }

    /** Smallest angle between two longitudes. */
    public static double distance(double a, double b) {
        double d = Math.abs(a - b) % 360;
        // Example: 350 and 10 give |340| % 360 = 340 > 180, so 20.
        return d > 180 ? 360 - d : d;
    }
}
