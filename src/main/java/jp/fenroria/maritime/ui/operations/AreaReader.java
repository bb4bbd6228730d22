/*
 * Reads area definitions from comma-separated text. A line with 18 or 19 fields starts a new area,
 * and later lines with 2 or 4 fields add a coordinate (and, with 4, an entry radius) to that area.
 * The area being built lives in a local and joins the result only when the next header arrives or
 * input ends, and only if it has a location. Both read overloads follow this path and differ
 * mainly in how the daily time range becomes dates. Failures are logged rather than thrown, so the
 * returned list may be partial or empty.
 */
package jp.fenroria.maritime.ui.operations;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.DateTimeFormat;

public class AreaReader {

	/**
	 * Reads the stream line by line with the platform default charset. The finally block closes
	 * the BufferedReader, which also closes the caller's stream, so the stream cannot be read
	 * again afterwards.
	 */
	public List<Area> read(InputStream istream)
	{
		List<Area> result = new ArrayList<Area>();
		Area area = null;
		BufferedReader reader = null;
		String tag = AppCommon.Tag;

		try
		{
			reader = new BufferedReader(new InputStreamReader(istream));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Limit -1 keeps trailing empty fields, so a header ending in empty columns still
				// counts 18 or 19 fields; a blank line gives one field and is ignored.
				String[] fields = line.split(",", -1);
				// 旧フォーマットの場合
				// 新フォーマットの場合(項目が1増えている)
				if (fields.length == 18 || fields.length == 19)
				{
					// These defaults (both dates at Long.MIN_VALUE, both speeds -1, Unknown enums)
					// are what an area keeps when its column is empty. They are made fresh per
					// header, so no two areas share them.
					BeginEnd time_range = new BeginEnd(new Date(Long.MIN_VALUE), new Date(Long.MIN_VALUE));
					Speed speed = new Speed(-1, -1);
					RoundTrip round_trip = RoundTrip.Unknown;
					LoadStatus load_status = LoadStatus.Unknown;

					{
						try{
							// A header closes the previous area, kept only if some coordinate line
							// gave it a location. Clearing it here means coordinate lines after a
							// rejected or failed header find area null and are dropped.
							if ( area!= null)
							{
								if ( area.getLocations().size() != 0)
								{
									result.add(area);
								}
								area = null;
							}
							String name = "";
							Shape shape = Shape.Unknown;
							String voice_inside0 = "";
							String voice_inside1 = "";
							String voice_outside0 = "";
							String voice_outside1 = "";
							String voice_speed0 = "";
							String voice_speed1 = "";
							int eventid_inside = -1;
							int eventid_outside = -1;
							int eventid_speed = -1;
							String event_inside = "";
							String event_outside = "";
							String event_speed = "";
							int track_id = -1;

							{
								if (!fields[0].isEmpty())
								{
									name = fields[0];
								}
								if (!fields[1].isEmpty())
								{
									// Only the last decimal digit picks the shape, so 12 and 2
									// give the same result; any other digit leaves Unknown and no
									// area is created. A non-numeric value throws and skips this
									// header.
									int shape_number = Integer.valueOf(fields[1]);
									if (shape_number % 10 == Shape.Circle.getId())
									{
										shape = Shape.Circle;
									}else if (shape_number % 10 == Shape.Rectangle.getId())
									{
										shape = Shape.Rectangle;
									}

								}
								if (!fields[2].isEmpty())
								{
									voice_inside0 = fields[2];
								}
								if (!fields[3].isEmpty())
								{
									voice_inside1 = fields[3];
								}
								if (!fields[4].isEmpty())
								{
									voice_outside0 = fields[4];
								}
								if (!fields[5].isEmpty())
								{
									voice_outside1 = fields[5];
								}
								if (!fields[6].isEmpty())
								{
									voice_speed0 = fields[6];
								}
								if (!fields[7].isEmpty())
								{
									voice_speed1 = fields[7];
								}
								if (!fields[8].isEmpty())
								{
									// A non-numeric id throws NumberFormatException, which the
									// catch below logs, skipping this header and the coordinates
									// after it.
									eventid_inside = Integer.valueOf(fields[8]);
								}
								if (!fields[9].isEmpty())
								{
									eventid_outside = Integer.valueOf(fields[9]);
								}
								if (!fields[10].isEmpty())
								{
									eventid_speed = Integer.valueOf(fields[10]);
								}
								if (!fields[11].isEmpty())
								{
									event_inside = fields[11];
								}
								if (!fields[12].isEmpty())
								{
									event_outside = fields[12];
								}
								if (!fields[13].isEmpty())
								{
									event_speed = fields[13];
								}
								if (!fields[14].isEmpty())
								{
									round_trip = RoundTrip.valueOf(Integer.valueOf(fields[14]));
								}
								if (!fields[15].isEmpty())
								{
									// For example "08:30-17:00" gives "08:30" and "17:00";
									// "08:30-" gives a second empty piece, so only the begin is
									// set. Any other piece count leaves both defaults.
									String[] begin_end = fields[15].split("-", -1);
									if (begin_end.length == 2)
									{
										if (!begin_end[0].isEmpty())
										{
											// The time is placed on today's date in the default
											// time zone: "08:30" becomes today's year/month/day
											// with " 8:30:00.000" and is parsed back. A part
											// without ":" throws ArrayIndexOutOfBoundsException
											// and skips the header.
											Date nowDate = new Date();
											Calendar cal = Calendar.getInstance();
											cal.setTime(nowDate);
											int year = cal.get(Calendar.YEAR);
											// Calendar.MONTH is zero-based
											int month = cal.get(Calendar.MONTH) + 1;
											int date = cal.get(Calendar.DAY_OF_MONTH);
											int hourOfDay = Integer.valueOf(begin_end[0].split(":")[0]);
											int minute = Integer.valueOf(begin_end[0].split(":")[1]);

											SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
											time_range.setBegin(format.parse(year+"/"+month+"/"+date+" "+hourOfDay+":"+minute+":00.000"));
										}
										if (!begin_end[1].isEmpty())
										{
											Date nowDate = new Date();
											Calendar cal = Calendar.getInstance();
											cal.setTime(nowDate);
											int year = cal.get(Calendar.YEAR);
											// Calendar.MONTH is zero-based
											int month = cal.get(Calendar.MONTH) + 1;
											int date = cal.get(Calendar.DAY_OF_MONTH);
											int hourOfDay = Integer.valueOf(begin_end[1].split(":")[0]);
											int minute = Integer.valueOf(begin_end[1].split(":")[1]);

											SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
											time_range.setEnd(format.parse(year+"/"+month+"/"+date+" "+hourOfDay+":"+minute+":00.000"));
										}
									}
								}
								else {
									// Sets the same values the constructor gave, so an empty
									// column keeps the defaults.
									time_range.setBegin(new Date(Long.MIN_VALUE));
									time_range.setEnd(new Date(Long.MIN_VALUE));
								}
								if (!fields[16].isEmpty())
								{
									String[] min_max = fields[16].split("-", -1);
									if (min_max.length == 2)
									{
										if (!min_max[0].isEmpty())
										{
											// For example "5-12" gives min 5 and max 12, and "5-"
											// sets only the min.
											speed.setMin(Integer.valueOf(min_max[0]));
										}
										if (!min_max[1].isEmpty())
										{
											speed.setMax(Integer.valueOf(min_max[1]));
										}
									}
								}
								else
								{
									speed.setMin(-1);
									speed.setMax(-1);
								}
								if (!fields[17].isEmpty())
								{
									track_id = Integer.valueOf(fields[17]);
								}

								// Only 19-field lines have the load-status column; the length
								// check keeps 18-field lines from indexing past the array.
								if (19 <= fields.length &&
										!fields[18].isEmpty())
								{
									load_status = LoadStatus.valueOf(Integer.valueOf(fields[18]));
								}
								// A name and a recognized shape are both required; otherwise area
								// stays null and the coordinate lines that follow are discarded.
								if (!name.isEmpty() & shape != Shape.Unknown)
								{
									area = new Area();
									area.setName(name);
									area.setShape(shape);
									area.setVoiceInside(new AreaVoice(new Voice(voice_inside0), new Voice(voice_inside1)));
									area.setVoiceOutside(new AreaVoice(new Voice(voice_outside0), new Voice(voice_outside1)));
									area.setVoiceSpeed(new AreaVoice(new Voice(voice_speed0), new Voice(voice_speed1)));
									area.setEventInside(new EventInside(eventid_inside, event_inside));
									area.setEventOutside(new EventOutside(eventid_outside, event_outside));
									area.setEventSpeed(new EventSpeed(eventid_speed, event_speed));
									area.JudgeParameter(new AreaJudgeParameter(track_id, time_range, speed, round_trip, load_status));
								}
							}
						}
						catch(Exception e){
							// A failure inside a header is logged, and reading continues with the
							// next line.
							Log.e(tag, e.getMessage(), e);
						}
					}
				}
				else{
					// 座標
					if (fields.length == 2)
					{
						// Two fields are a coordinate pair for the current area. A non-numeric
						// value throws to the outer catch, which ends the whole read and loses the
						// pending area.
						if (!fields[0].isEmpty() & !fields[1].isEmpty())
						{
							Location loc = new Location(Double.valueOf(fields[0]), Double.valueOf(fields[1]));
							if (area != null)
								area.setLocations(loc);
						}
					}
					else if (fields.length == 4)
					{
						// Four fields add a coordinate and set the entry radius from the third
						// field, NaN when empty. The fourth field is never read.
						if (!fields[0].isEmpty() & !fields[1].isEmpty())
						{
							Location loc = new Location(Double.valueOf(fields[0]), Double.valueOf(fields[1]));
							if (area != null)
								area.setLocations(loc);
						}
						if (!fields[2].isEmpty())
						{
							if (area != null)
								area.setEntryRadius(Double.valueOf(fields[2]));
						}
						else {
							if (area != null)
								area.setEntryRadius(Double.NaN);
						}
					}
				}
			}
			// 追加漏れ
			if ( area!= null)
			{
				// Flushes the last area, which no later header closed. A failure inside the loop
				// jumps past this step, so that area is lost.
				if ( area.getLocations().size() != 0)
				{
					result.add(area);
				}
				area = null;
			}

		}
		catch(Exception e)
		{
			// A read error or a bad coordinate or radius stops parsing; the list holds only the
			// areas added before it.
			Log.e(tag, e.getMessage(), e);
		}
		finally {
			if ( reader != null)
			{
				try {
					reader.close();
				}
				catch(IOException e)
				{
					Log.e(tag, e.getMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * Parses a file the same way as the stream overload, using the platform default charset. Time
	 * bounds come from DateTimeFormat.forPattern with "HH:mm" instead of being built on today's
	 * date. A missing file makes the FileReader constructor throw, which is logged and gives an
	 * empty list.
	 */
	public List<Area> read(File f)
	{
		List<Area> result = new ArrayList<Area>();
		BufferedReader reader = null;
		Area area = null;

		try
		{
			reader = new BufferedReader(new FileReader(f));
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] fields = line.split(",", -1);
				// 旧フォーマットの場合
				// 新フォーマットの場合(項目が1増えている)
				if (fields.length == 18 || fields.length == 19)
				{
					// There are no else branches resetting these, so an empty time or speed column
					// keeps these initial values.
					BeginEnd time_range = new BeginEnd(new Date(Long.MIN_VALUE), new Date(Long.MIN_VALUE));
					Speed speed = new Speed(-1, -1);
					RoundTrip round_trip = RoundTrip.Unknown;
					LoadStatus load_status = LoadStatus.Unknown;

					{
						try{
							// Closes the previous area exactly as the stream overload does,
							// dropping it if it has no location.
							if ( area!= null)
							{
								if ( area.getLocations().size() != 0)
								{
									result.add(area);
								}
								area = null;
							}
							String name = "";
							Shape shape = Shape.Unknown;
							String voice_inside0 = "";
							String voice_inside1 = "";
							String voice_outside0 = "";
							String voice_outside1 = "";
							String voice_speed0 = "";
							String voice_speed1 = "";
							int eventid_inside = -1;
							int eventid_outside = -1;
							int eventid_speed = -1;
							String event_inside = "";
							String event_outside = "";
							String event_speed = "";
							int track_id = -1;

							{
								if (!fields[0].isEmpty())
								{
									name = fields[0];
								}
								if (!fields[1].isEmpty())
								{
									int shape_number = Integer.valueOf(fields[1]);
									// Only the last decimal digit is compared, so 12 and 2 select
									// the same shape.
									if (shape_number % 10 == Shape.Circle.getId())
									{
										shape = Shape.Circle;
									}else if (shape_number % 10 == Shape.Rectangle.getId())
									{
										shape = Shape.Rectangle;
									}

								}
								if (!fields[2].isEmpty())
								{
									voice_inside0 = fields[2];
								}
								if (!fields[3].isEmpty())
								{
									voice_inside1 = fields[3];
								}
								if (!fields[4].isEmpty())
								{
									voice_outside0 = fields[4];
								}
								if (!fields[5].isEmpty())
								{
									voice_outside1 = fields[5];
								}
								if (!fields[6].isEmpty())
								{
									voice_speed0 = fields[6];
								}
								if (!fields[7].isEmpty())
								{
									voice_speed1 = fields[7];
								}
								if (!fields[8].isEmpty())
								{
									eventid_inside = Integer.valueOf(fields[8]);
								}
								if (!fields[9].isEmpty())
								{
									eventid_outside = Integer.valueOf(fields[9]);
								}
								if (!fields[10].isEmpty())
								{
									eventid_speed = Integer.valueOf(fields[10]);
								}
								if (!fields[11].isEmpty())
								{
									event_inside = fields[11];
								}
								if (!fields[12].isEmpty())
								{
									event_outside = fields[12];
								}
								if (!fields[13].isEmpty())
								{
									event_speed = fields[13];
								}
								if (!fields[14].isEmpty())
								{
									round_trip = RoundTrip.valueOf(Integer.valueOf(fields[14]));
								}
								if (!fields[15].isEmpty())
								{
									// Limit -1 keeps a trailing empty piece, so "08:30-" and
									// "-17:00" both give two, as in the stream reader.
									String[] begin_end = fields[15].split("-", -1);
									if (begin_end.length == 2)
									{
										if (!begin_end[0].isEmpty())
										{
											// Whatever DateTimeFormat.forPattern returns for the
											// "HH:mm" text becomes the begin bound directly.
											time_range.setBegin(DateTimeFormat.forPattern(begin_end[0] , "HH:mm"));
										}
										if (!begin_end[1].isEmpty())
										{
											time_range.setEnd(DateTimeFormat.forPattern(begin_end[1] , "HH:mm"));
										}
									}
								}
								if (!fields[16].isEmpty())
								{
									// As in the stream reader, an empty side stays -1; e.g. "-12"
									// splits into "" and "12".
									String[] min_max = fields[16].split("-", -1);
									if (min_max.length == 2)
									{
										if (!min_max[0].isEmpty())
										{
											speed.setMin(Integer.valueOf(min_max[0]));
										}
										if (!min_max[1].isEmpty())
										{
											speed.setMax(Integer.valueOf(min_max[1]));
										}
									}
								}
								if (!fields[17].isEmpty())
								{
									track_id = Integer.valueOf(fields[17]);
								}
								// The length guard keeps 18-field lines from reading a nonexistent
								// load-status column.
								if (19 <= fields.length &&
										!fields[18].isEmpty())
								{
									load_status = LoadStatus.valueOf(Integer.valueOf(fields[18]));
								}
								// Without both a name and a known shape, area stays null and the
								// coordinates that follow go nowhere.
								if (!name.isEmpty() & shape != Shape.Unknown)
								{
									area = new Area();
									area.setName(name);
									area.setShape(shape);
									area.setVoiceInside(new AreaVoice(new Voice(voice_inside0), new Voice(voice_inside1)));
									area.setVoiceOutside(new AreaVoice(new Voice(voice_outside0), new Voice(voice_outside1)));
									area.setVoiceSpeed(new AreaVoice(new Voice(voice_speed0), new Voice(voice_speed1)));
									area.setEventInside(new EventInside(eventid_inside, event_inside));
									area.setEventOutside(new EventOutside(eventid_outside, event_outside));
									area.setEventSpeed(new EventSpeed(eventid_speed, event_speed));
									area.JudgeParameter(new AreaJudgeParameter(track_id, time_range, speed, round_trip, load_status));
								}
							}
						}
						catch(Exception e){
							String tag = AppCommon.Tag;
							Log.e(tag, e.getMessage(), e);
						}
					}
				}
				else{
					// 座標
					if (fields.length == 2)
					{
						if (!fields[0].isEmpty() & !fields[1].isEmpty())
						{
							// A non-numeric coordinate throws to the outer catch and ends the
							// read.
							Location loc = new Location(Double.valueOf(fields[0]), Double.valueOf(fields[1]));
							if (area != null)
								area.setLocations(loc);
						}
					}
					else if (fields.length == 4)
					{
						if (!fields[0].isEmpty() & !fields[1].isEmpty())
						{
							Location loc = new Location(Double.valueOf(fields[0]), Double.valueOf(fields[1]));
							if (area != null)
								area.setLocations(loc);
						}
						if (!fields[2].isEmpty())
						{
							if (area != null)
								area.setEntryRadius(Double.valueOf(fields[2]));
						}
						else {
							// An empty radius field sets NaN rather than keeping an earlier value.
							if (area != null)
								area.setEntryRadius(Double.NaN);
						}
					}
				}
			}
			// 追加漏れ
			if ( area!= null)
			{
				if ( area.getLocations().size() != 0)
				{
					result.add(area);
				}
				area = null;
			}

		}
		catch(Exception e)
		{
			String tag = AppCommon.Tag;
			// Areas added before the failure are still returned; the one being built is dropped.
			Log.e(tag, e.getMessage(), e);
		}
		finally {
			if ( reader != null)
			{
				try {
					reader.close();
				}
				catch(IOException e)
				{
					String tag = AppCommon.Tag;
					Log.e(tag, e.getMessage(), e);
				}
			}
		}
		return result;
	}
}
