/*
 * Stand-in for the Swiss Ephemeris port's settings object (obfuscated "a.t"): the app only creates
 * it; swetest keeps its own settings.
 */
package a;

public class t {
}
