/*
 * Searches the bundled place tables on a background thread for the query in
 * LocationLookup.geoQuery, and adds up to 30 matching places as buttons to
 * LocationLookup.container. run() first loads country name/code pairs from c3.dat and zone labels
 * from c4.dat. It then walks c1.dat line by line alongside the fixed 13-byte records of c2.dat, so
 * line N is paired with record N. For each match it decodes coordinates, zone label, population
 * and country, and gets the UTC offset at the chart's date from zoneOffsetMillis. It then posts a
 * button to the UI thread; clicking that button writes the place into LocationLookup.chart and
 * refreshes ChartScreen. Progress and match counts go to ChartScreen's status views, and
 * stopRequested, set from the UI thread, ends the scan early.
 */
package com.tormezo.astrology.chart;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.Interfaces.ButtonFactory;
import com.tormezo.astrology.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.TimeZone;

public class CityLookupWorker extends Thread
{
	/**
	 * Platform zone IDs, fetched once on first use by zoneOffsetMillis and then shared by all
	 * workers through zoneIdList.
	 */
	static String[] zoneIds;
	static List zoneIdList;
	/**
	 * Last zone parsed from a zi/ asset; each asset lookup replaces it.
	 */
	static ZoneInfoTimeZone cachedZone;
	
	/**
	 * Indexed by the population tier computed in run(): 0 for over a million people down to 4 for
	 * 10000 or fewer.
	 */
	public static int[] iconResIds = new int[] {R.drawable.icon_city0, R.drawable.icon_city1, R.drawable.icon_city2, R.drawable.icon_city3, R.drawable.icon_city4};
	
	// Counts taken from the data: c2.dat has 13 bytes a place, c3.dat a line a country and c4.dat
	// a line a zone.
	final int recordCount = assetLength("c/c2.dat") / 13;
	int startIndex = 0;
	BufferedReader reader = null;
	BufferedReader spareReader = null;
	final int countryCount = lineCount("c/c3.dat");
	final int zoneCount = lineCount("c/c4.dat");
	String[] countryCodes = new String[countryCount];
	String[] countryNames = new String[countryCount];
	String[] zoneLabels = new String[zoneCount];
	static boolean lookupPending = false;
	/**
	 * Set to the running record counter whenever a line matches.
	 */
	int matchIndex = -1;
	int failCount = 0;
	static boolean lastFallback = false;
	/**
	 * Holds the most recent c1.dat line read, whether or not it matched.
	 */
	String lastLine = "";
	static String[] russianCities = {"Kaliningrad", "Moscow", "Samara", "Volgograd", "Anadyr", "Irkutsk", "Kamchatka", "Krasnoyarsk", "Magadan",
											"Novokuznetsk", "Novosibirsk", "Omsk", "Sakhalin", "Vladivostok", "Yakutsk", "Yekaterinburg"};
	/**
	 * When true, matches are counted but no buttons are added.
	 */
	boolean silent = false;
	/**
	 * Volatile because requestStop and the button click set it on the UI thread while the search
	 * loop reads it on this thread.
	 */
	volatile boolean stopRequested = false;
	
	public CityLookupWorker(int cityIndex)
	{
		startIndex = cityIndex ;
	}

	/**
	 * Takes the size from available() on the opened asset; returns 0 if the asset can't be opened.
	 */
	static int assetLength(String name)
	{
		try (InputStream in = AppGlobals.appContext.getAssets().open(name))
		{
			return in.available();
		}
		catch(IOException ex)
		{
			return 0;
		}
	}

	/**
	 * Returns 0 when the asset can't be opened, which leaves the arrays sized from it empty.
	 */
	static int lineCount(String name)
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(AppGlobals.appContext.getAssets().open(name), "UTF-8")))
		{
			int count = 0;
			while(in.readLine() != null) count++;
			return count;
		}
		catch(IOException ex)
		{
			return 0;
		}
	}
	
	// ОПРЕДЕЛЕНИЕ СМЕЩЕНИЯ VIA РАЗОБРАННЫХ ZI ФАЙЛОВ
	public static double zoneOffsetMillis(Calendar cal, String zoneId)
	{
		// Milliseconds in one hour, e.g. 3 * multiply = 10800000.
		double multiply = 60 * 60 * 1000;
		double result;
		long curTime = cal.getTimeInMillis();

		// Simferopol after 2014-03-30 gets a fixed offset: +4 h, and +3 h after 2014-10-26
		boolean inter1 = false;
		if(zoneId.indexOf("Simferopol") != -1)
		{
			Calendar calc1 = Calendar.getInstance();
			// Both switch instants are built in the device's default zone, and the unset
			// millisecond field keeps the current value.
			calc1.set(2014, 3 - 1, 30, 3, 0, 0);
			inter1 = calc1.getTimeInMillis() < curTime;
		}

		if(inter1)
		{
			Calendar calc1 = Calendar.getInstance();
			calc1.set(2014, 10 - 1, 26, 5, 0, 0);
			boolean inter2 = !(calc1.getTimeInMillis() < curTime);
			if(inter2)
			{
				result = 4 * multiply;
			}
			else
			{
				result = 3 * multiply;
			}
		}
		else
		{
			try
			{
				// The platform ID list is fetched once and kept in static fields; later calls only
				// test membership.
				if(zoneIdList == null)
				{
					zoneIds = TimeZone.getAvailableIDs();
					zoneIdList = Arrays.asList(zoneIds);
				}
				// Zones the platform doesn't know are looked up as a zi/ asset; returns -1 when no
				// such asset exists or any step throws.
				if(!zoneIdList.contains(zoneId))
				{
					InputStream zi = null;
					
					boolean zoneExists = false;
					try
					{
						zi = AppGlobals.appContext.getAssets().open("zi/" + zoneId);
						zi.available();
						zoneExists = true;
					}
					catch(IOException ex)
					{	
					}
					if(zoneExists)
					{
						cachedZone = new ZoneInfoTimeZone(zi);
						cachedZone.setID(zoneId);
						// Offset is taken from the calendar's wall-clock fields, with the time of
						// day folded into milliseconds: 14:30:00 gives 52200000.
						result = cachedZone.getOffset(cal.get(Calendar.ERA), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + cal.get(Calendar.MINUTE) * 60 * 1000 + cal.get(Calendar.SECOND) * 1000);
						// Records whether the parsed zone had to use its fallback rule for this
						// lookup.
						lastFallback = cachedZone.fallbackUsed;
					}
					else
					{
						result = -1;
						return result;
					}
				}
				else
				{
					// Platform zones are resolved by the same wall-clock fields, and lastFallback is
					// reset so it only reflects the last asset zone.
					TimeZone zoneTime = TimeZone.getTimeZone(zoneId);
					result = zoneTime.getOffset(cal.get(Calendar.ERA), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + cal.get(Calendar.MINUTE) * 60 * 1000 + cal.get(Calendar.SECOND) * 1000);
					lastFallback = false;
					return result;
				}
			}
			catch(Exception ex2)
			{
				return -1;
			}
		}
		return result;
	}
	
	/**
	 * Left-pads to two characters: 5 gives "05", and 12 or -5 stay as they are.
	 */
	public String padTwo(int number)
	{
		String ret = "" + number;
		while(ret.length() < 2)
		{
			ret = "0" + ret;
		}
		return ret;
	}
	
	/**
	 * Lowercases, then uppercases the first character and each one after a space: "NEW YORK" gives
	 * "New York". Expects at least one non-space character, since substring(0, 1) on an empty
	 * builder throws.
	 */
	public String capitalize(String label)
	{
		label = label.toLowerCase().trim();
		StringBuilder builder = new StringBuilder(label);
		int i = 0;
		while(true)
		{
			builder.replace(i, i + 1, builder.substring(i, i + 1).toUpperCase());
			i = builder.indexOf(" ", i) + 1;
			if(i <= 0 || i >= builder.length()) break;
		}
		return builder.toString();
	}
	
	/**
	 * Takes a View so it can serve directly as a click handler; the search loop checks the flag
	 * before each record.
	 */
	public void requestStop(View view)
	{
		stopRequested = true;
	}
	
	public String formatThousands(int value)
	{
		// Groups digits by the default locale, e.g. 1234567 gives "1,234,567" in an English
		// locale.
		return new Formatter().format("%,d", value).toString();
	}
	
	public void run()
	{
		super.run();
		
		InputStream tagStream;
		try
		{
			tagStream = AppGlobals.appContext.getAssets().open("c/c3.dat");
			reader = new BufferedReader(new InputStreamReader(tagStream, "UTF-8"));
			
			for(int i = 0; i < countryCount; i++)
			{
				String line = reader.readLine();
				// Each c3.dat line is "name|code"; a line without a bar throws here, and the catch
				// leaves the remaining entries null.
				String[] pair = line.split("\\|");
				countryCodes[i] = pair[1];
				countryNames[i] = pair[0];
			}
			
			tagStream.close();
			reader.close();
		}
		catch(Exception ex2)
		{
		}
		
		try
		{
			tagStream = AppGlobals.appContext.getAssets().open("c/c4.dat");
			reader = new BufferedReader(new InputStreamReader(tagStream, "UTF-8"));
			
			for(int i = 0; i < zoneCount; i++)
			{
				String line = reader.readLine();
				zoneLabels[i] = line;
			}
			
			tagStream.close();
			reader.close();
		}
		catch(Exception ex2)
		{
		}
		
		stopRequested = false;
		matchIndex = -1;
		
		int progress = 0;
		int startNum = 0;
		
		int searchPos = 0;
		
		// The query is uppercased and punctuation unified, so a match needs c1.dat to hold the
		// same form: "  st-petersburg " becomes "ST PETERSBURG".
		String needle = LocationLookup.geoQuery.toUpperCase().trim();
		needle = needle.replace('~', ' ');
		needle = needle.replace('-', ' ');
		needle = needle.replace('=', ' ');
		needle = needle.replace('’', '\'');
		needle = needle.replace('"', '\'');
		
		int otherNameIndex = needle.indexOf('/');
		if(otherNameIndex != -1)
		{
			// Keeps the text before '/': "MOSCOW / MOSKVA" and "MOSCOW/MOSKVA" give "MOSCOW".
			needle = needle.substring(0, otherNameIndex).trim();
		}
		
		BufferedReader tags = null;
		try
		{
			// c1.dat is read line by line in step with the c2.dat records, so it must have at
			// least recordCount lines in the same order.
			tagStream = AppGlobals.appContext.getAssets().open("c/c1.dat");
			tags = new BufferedReader(new InputStreamReader(tagStream, "UTF-8"));
		}
		catch(Exception ex2)
		{
		}
		
		ByteBuffer buff = null;
		try
		{
			tagStream = AppGlobals.appContext.getAssets().open("c/c2.dat");
			byte[] binData = new byte[tagStream.available()];
			tagStream.read(binData);
			tagStream.close();
			// The direct buffer is positioned explicitly before each field read, so the position
			// left by put does not matter.
			buff = ByteBuffer.allocateDirect(binData.length);
			buff.put(binData);
		}
		catch (IOException ex2)
		{
		}
		
		int found = 0;
		try
		{
			final int endProgress = recordCount;
			// View calls are posted to the UI thread because this code runs on the worker thread.
			AppGlobals.mainActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					ChartScreen.progressBar.setMax(endProgress);
				}
			});
			
			LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			AppGlobals.mainActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
				}
			});
			int pos = 0;
			// The scan ends after 30 matches, on a stop request, or after the last record.
			while(found < 30)
			{
				if(stopRequested == true) break;
				if(pos >= recordCount) break;
				
				// 13-byte records: two ints (coordinates * 100000), two shorts (zone label index, population / 1000), one tag byte
				byte[] lonlatBytes = new byte[8];
				((Buffer) buff).position(pos * 13);
				buff.get(lonlatBytes, 0, lonlatBytes.length);

				IntBuffer intBuf = ByteBuffer.wrap(lonlatBytes).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
				int[] lonLat = new int[2];
				intBuf.get(lonLat);
				
				byte[] zonesBytes = new byte[4];
				((Buffer) buff).position(pos * 13 + 8);
				buff.get(zonesBytes, 0, zonesBytes.length);
				ShortBuffer shortBuff = ByteBuffer.wrap(zonesBytes).order(ByteOrder.BIG_ENDIAN).asShortBuffer();
				short[] zones = new short[2];
				shortBuff.get(zones);
				// Both shorts are stored shifted by -16383: a stored -16133 becomes 250, which is
				// the zone label index for the first and population 250000 for the second.
				zones[0] += 16383;
				zones[1] += 16383;
				
				byte[] cityInfo = new byte[1];
				((Buffer) buff).position(pos * 13 + 8 + 4);
				buff.get(cityInfo, 0, 1);
				byte cityData = cityInfo[0];
				
				// The signed tag byte is shifted up by 127 to index countryCodes and countryNames.
				int countryIndex = cityData + 127;
				pos++;
				
				String line = tags.readLine();
				lastLine = line;
				
				// An empty needle is found at index 0, so every non-empty line would match.
				int tupleInfo = line.indexOf(needle);

				if((line.length() > 0) && (tupleInfo != -1))
				{
					found++;
					matchIndex = startNum;
				
					if(matchIndex >= 0)
					{
						String textBetweenTags = "";
						final int endFound = found + 3400;
					
						// searchPos stays 0, so cityNameRu is always the line's first field.
						int firstBar = line.indexOf("|", searchPos);
						int nextBar = line.indexOf("|", tupleInfo);
						if(firstBar == -1) firstBar = line.length();
						if(nextBar == -1) nextBar = line.length();
						String cityNameRu = line.substring(searchPos, firstBar);
				
						cityNameRu = capitalize(cityNameRu);
						
						int fromIndex = tupleInfo;
						boolean cityBracketFound = false;
												
						// Walks back from the match to the nearest bar to find where the matched
						// field starts. For "ROMA|ROME|" and needle "ROME" the match is at 5, the
						// bar at 4, so cityNameEn is "ROME". A match inside the first field runs
						// past 0 and is clamped below.
						while((!cityBracketFound) && (fromIndex >= 0))
						{
							if(line.indexOf("|", fromIndex) == fromIndex)
							{
								fromIndex = fromIndex + 1;
								cityBracketFound = true;
							}
							else
							{
								fromIndex -= 1;
							}
						}
				
						if(fromIndex < 0) fromIndex = 0;
	
						String cityNameEn = line.substring(fromIndex, nextBar);
				
						cityNameEn = capitalize(cityNameEn);
					
						textBetweenTags = cityNameRu;
						
						// Both names are shown only when they differ ignoring case and spaces:
						// "Rome<br>(Roma)"; otherwise just "Roma".
						if(!cityNameRu.trim().toUpperCase().equals(cityNameEn.trim().toUpperCase()))
						{
							textBetweenTags = cityNameEn + "<br>(" + cityNameRu + ")";
						}
					
						// Packs display name, latitude, longitude, a fixed 12, zone label,
						// population and country code into one bar-separated line that is split
						// again below, so field 1 is read as latitude and field 2 as longitude.
						line = textBetweenTags + "|" + lonLat[0]/100000.0 + "|" + lonLat[1]/100000.0 + "|" + "12|" + zoneLabels[zones[0]] + "|" + zones[1] * 1000 + "|" + countryCodes[countryIndex];
					
						if(("" + countryCodes[countryIndex]).equals("null"))
						{
							failCount++;
							if(failCount < 5)
							{
								requestStop(null);
							}
						}
								
						String[] cityData2 = line.split("\\|");
					
						final boolean posLat;
						final boolean posLon;
						
						final String city = cityNameRu;
						final String zone = cityData2[4];
						String zoneIndex = cityData2[6];
						double latitude = Float.parseFloat(cityData2[1]);
						double longitude = Float.parseFloat(cityData2[2]);
					
						if(latitude < 0)
						{
							latitude = latitude * -1;
							posLat = false;
						}
						else
						{
							posLat = true;
						}
						if(longitude < 0)
						{
							longitude = longitude * -1;
							posLon = false;
						}
						else
						{
							posLon = true;
						}
							
						// Splits a decimal degree into whole degrees, minutes and seconds: 55.75
						// gives 55, 45 and 0.
						int h1 = (int)latitude;
						int m1 = (int)((latitude - h1) * 60);
						int s1 = (int)(((latitude - h1 - m1 / 60.0f) * 60) * 60);
							
						int h2 = (int)longitude;
						int m2 = (int)((longitude - h2) * 60);
						int s2 = (int)(((longitude - h2 - m2 / 60.0f) * 60) * 60);
						
						try
						{							
							// A GMT calendar has no daylight-saving gaps, so the chart's fields
							// are kept exactly as set and passed on to the zone lookup.
							Calendar chartTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
							final float curOffset;
							
							try
							{
								chartTime.set(LocationLookup.chart.year, LocationLookup.chart.month - 1, LocationLookup.chart.day, LocationLookup.chart.hour, LocationLookup.chart.minute, LocationLookup.chart.second);
							}
							catch(Exception ex)
							{
								Calendar.getInstance();
							}
							
							double offsetMillis = zoneOffsetMillis(chartTime, (cityData2[4]));
							
							// получение смещения часового пояса
							curOffset = (float)(offsetMillis)/(1000 * 60 * 60);
							
							boolean negative = false;
							if(offsetMillis < 0)
							{
								offsetMillis = -offsetMillis;
								negative = true;
							}
							// Hours as text cut to five characters: 19800000 ms gives "5.5", and
							// 5.3333333 gives "5.333".
							String stringOffset = ("" + offsetMillis / 60.0 / 60.0 / 1000.0);
							if(stringOffset.length() > 5)
							{
								stringOffset = stringOffset.substring(0, 5);
							}
							int cityPopul = Integer.parseInt(cityData2[5].trim());
							
							// HTML label with name, country code and name, coordinates as degrees,
							// hemisphere and two-digit minutes (such as 55N45), population, and
							// the signed GMT offset; 0 population shows "< 1000".
							String label = "<B>" + (cityData2[0]) + "</B><br>" + "<B>" + (cityData2[6]) + " </B> / " + countryNames[countryIndex] + "<br>" + "<small>" + (h1) + (posLat ? "N" : "S") + padTwo((int)m1) + " · " + (h2) + (posLon ? "E" : "W") + padTwo((int)m2) + "<br>" + "" + (cityPopul == 0 ? "< 1000" : formatThousands(cityPopul)) + " чел." + "<br>" + "GMT: " + "<B>" + (negative ? "-" : "+") + stringOffset + " </B></small>";
							
							final String testCity = cityData2[0];
							
							final int curMatchIndex = matchIndex;
							
							int curRadio = 0;
							
							// Population picks the icon tier: 750000 falls under the second test
							// and gives tier 1.
							if(cityPopul > 1000000)
							{
								curRadio = 0;
							}
							else
							{
								if(cityPopul > 500000)
								{
									curRadio = 1;
								}
								else
								{
									if(cityPopul > 100000)
									{
										curRadio = 2;
									}
									else
									{
										if(cityPopul > 10000)
										{
											curRadio = 3;
										}
										else
										{
											curRadio = 4;
										}
									}
								}
							}
							
							final int iconTier = curRadio;
							final int curProgress = progress;
								
							if(!silent)
							{
								AppGlobals.mainActivity.runOnUiThread(new Runnable()
								{
									public void run()
									{
										// Clicking a result ends the search, writes the
										// coordinates, name, zone and offset into the shared
										// chart, and redraws it; mode takes 1 to 5 from the tier.
										ButtonFactory.iconButton(iconResIds[iconTier], LocationLookup.container, label, 0, 0, 2.5f).setOnClickListener(new View.OnClickListener()
											{
												public void onClick(View p1)
												{
													stopRequested = true;
													LocationLookup.chart.flags[0] = h1;
													LocationLookup.chart.flags[1] = (int)m1;
													LocationLookup.chart.flags[2] = (int)s1;
													LocationLookup.chart.flags[3] = posLat ? 0 : 1;
													LocationLookup.chart.flags[4] = (int)h2;
													LocationLookup.chart.flags[5] = (int)m2;
													LocationLookup.chart.flags[6] = (int)s2;
													LocationLookup.chart.flags[7] = posLon ? 0 : 1;
													LocationLookup.chart.label = city;
													LocationLookup.chart.timeZoneId = zone;
													LocationLookup.chart.utcOffset = curOffset;
													AppGlobals.setUtcOffset(LocationLookup.chart, LocationLookup.chart.utcOffset);
													// progress still holds this record's index in c2.dat
													// because it is incremented only after the match is
													// handled.
													LocationLookup.chart.selectedIndex = curProgress;
													LocationLookup.chart.autoUpdate = true;
													LocationLookup.chart.mode = 1 + iconTier;
													ChartScreen.refresh();
												}
											});
									}
								});
							}
							else
							{
								AppGlobals.mainActivity.runOnUiThread(new Runnable()
								{
									public void run()
									{
									}
								});
							}
							startNum++;
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				startNum++;
				progress++;
				final int curResult = startNum % 30000;
								
				final int foundFinal = found;
				// The match count is posted every 2500 records to limit UI-thread work; 30 or more
				// shows as ">30" with the stop note.
				if(progress % 2500 == 0)
				{
					AppGlobals.mainActivity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							ChartScreen.statusText.setText(AppGlobals.getResString(R.string.founded) + ": " + (foundFinal >= 30 ? ">30" + " (" + AppGlobals.getResString(R.string.stopSearch) + ")" : foundFinal));
						}
					});
				}
			}
		}
		catch(IOException ex4)
		{
			// A read failure on c1.dat ends the scan and shows a short toast.
			AppGlobals.mainActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(AppGlobals.appContext, "ERROR", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		try
		{
			// Also covers the case where c1.dat never opened and tags is null, since any exception
			// here is ignored.
			tags.close();
		}
		catch(Exception ex)
		{
		}
		
		final int progressFinal = progress;
		final int curResult = found;
		// Final progress and match count are posted once the loop ends, whether by limit, stop or
		// end of data.
		AppGlobals.mainActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ChartScreen.progressBar.setProgress(progressFinal);
				ChartScreen.statusText.setText(AppGlobals.getResString(R.string.founded) + ": " + (curResult >= 30 ? ">30" + " (" + AppGlobals.getResString(R.string.stopSearch) + ")" : curResult));
			}
		});
		
	}

}
