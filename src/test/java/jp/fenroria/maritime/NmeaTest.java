/*
 * Tests NMEA sentence parsing in two parsers: gps.NMEA, which fills one NmeaMessage, and the
 * two-port NMEA, which fills index 0 or 1 of the arrays in MessageData. The first test runs
 * sentences through the started activity, split across callbacks, and reads the fix back from
 * main.getNmeaMessage(). The other tests call parse directly and check checksums, GGA quality
 * codes, hemispheres, date rollover from a ZDA date, the satellite tables built from GSV, and the
 * precedence of GNS satellite counts. The two-port parser also keeps satellite ages against the
 * port's own clock, so the order of GGA and GSV sentences in these tests matters.
 */
package jp.fenroria.maritime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.fenroria.maritime.gps.NmeaMessage;

import static jp.fenroria.maritime.TestApp.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NmeaTest {

    @After
    public void tearDown() {
        TestApp.close();
    }

    /** J18: the phone's NMEA sentences, whole or split across callbacks, become the fix. */
    @Test
    public void phoneGnssSentencesBecomeTheFix() throws Exception {
        // Only this test needs the running activity, so permissions and startup happen here rather
        // than in a @Before.
        grantAll();
        started();
        MainActivity main = main();
        // The latitude, longitude, course and speed given to fix reappear in the assertions, so a
        // field the parser drops shows up there.
        String[] fix = fix(2, 35.25, 139.75, 123.4, 18.5);

        // Only the first 30 characters arrive in this callback; an incomplete sentence must not be
        // parsed, so the latitude is still NaN.
        nmea(fix[0].substring(0, 30));
        assertTrue(main.getNmeaMessage().Lat.isNaN());
        // The rest of the split sentence arrives together with further sentences; ZDA supplies the
        // date and GSA the HDOP.
        gnss(fix[0].substring(30), fix[1], sentence("GPZDA,020703.00,23,07,2014,00,00"),
                sentence("GPGSA,A,3,07,08,17,,,,,,,,,,1.8,1.3,1.4"));

        NmeaMessage nmea = main.getNmeaMessage();
        assertEquals(35.25, nmea.Lat, 1e-6);
        assertEquals(139.75, nmea.Lng, 1e-6);
        assertEquals(3, nmea.Status);
        assertEquals(45.0, nmea.Ellipse, 1e-9);
        assertEquals(18.5, nmea.Speed, 1e-9);
        assertEquals(123.4, nmea.Course, 1e-9);
        // GSA ends with PDOP, HDOP and VDOP, so HDOP is the 1.3 in the middle.
        assertEquals(1.3, nmea.HDOP, 1e-9);
        // Formatting in UTC keeps the date check independent of the machine's time zone.
        assertEquals("2014-07-23", utc(nmea.DateTime, "yyyy-MM-dd"));
    }

    /** gps.NMEA: a sentence passes by its XOR or its additive checksum, and only then. */
    @Test
    public void gpsChecksumsDecideWhatIsRead() {
        jp.fenroria.maritime.gps.NMEA nmea = new jp.fenroria.maritime.gps.NMEA();
        NmeaMessage message = new NmeaMessage();
        String body = "GPVTG,10.0,T,,M,5.4,N,10.0,K,A";

        // The additive checksum is the character sum of the body masked to one byte, printed as
        // two upper-case hex digits; it is accepted just as the XOR checksum is.
        nmea.parse("$" + body + String.format("*%02X", additive(body)), message);
        assertEquals(10.0, message.Speed, 1e-9);
        // replace changes both the course and the km/h field, and Speed follows the km/h field, so
        // it becomes 20.0.
        nmea.parse(sentence(body.replace("10.0", "20.0")), message);
        assertEquals(20.0, message.Speed, 1e-9);
        // The next three sentences are refused and leave Speed at 20.0: one with a trailing CRLF,
        // one altered after its checksum was made (40.0 becomes 41.0), and one without its leading
        // $.
        nmea.parse(sentence(body.replace("10.0", "30.0")) + "\r\n", message);
        nmea.parse(sentence(body.replace("10.0", "40.0")).replace("40.0,K", "41.0,K"), message);
        nmea.parse(sentence(body.replace("10.0", "60.0")).substring(1), message);
        assertEquals(20.0, message.Speed, 1e-9);
    }

    /** gps.NMEA GGA, GNS, ZDA and GSV: quality codes, satellite counts, date rollover, the satellite table. */
    @Test
    public void gpsSentenceRules() {
        jp.fenroria.maritime.gps.NMEA nmea = new jp.fenroria.maritime.gps.NMEA();
        NmeaMessage message = new NmeaMessage();
        // Each pair is a GGA quality code and the Status it must give: 0 gives 1, 1 gives 2, 2
        // gives 3, 3 and 4 give 5, 5 gives 4, 6 gives 1.
        int[][] qualities = {{0, 1}, {1, 2}, {2, 3}, {3, 5}, {4, 5}, {5, 4}, {6, 1}};
        for (int[] quality : qualities) {
            nmea.parse(sentence("GPGGA,120000.00,3500.0000,S,13900.0000,W," + quality[0] + ",07,1.0,10.0,M,35.0,M,2.0,0042"), message);
            assertEquals(quality[1], message.Status);
        }
        // 3500.0000 is 35 degrees 0 minutes and 13900.0000 is 139 degrees; S and W make them
        // negative. Field 07 gives seven satellites used, 2.0 the age and 0042 station 42.
        assertEquals(-35.0, message.Lat, 1e-9);
        assertEquals(-139.0, message.Lng, 1e-9);
        assertEquals(7, message.UsedSatellite);
        assertEquals(42, message.BaseID);
        assertEquals(2.0, message.Age, 1e-9);
        // A GNS count of 12 takes precedence over the later GGA's 07, so UsedSatellite stays 12.
        nmea.parse(sentence("GNGNS,120000.00,3500.0000,N,13900.0000,E,AA,12,1.0,10.0,35.0,,"), message);
        nmea.parse(sentence("GPGGA,120001.00,3500.0000,N,13900.0000,E,1,07,1.0,10.0,M,35.0,M,,"), message);
        assertEquals(12, message.UsedSatellite);

        // ZDA sets the date; a GGA time earlier than the last one moves to the next day, so
        // crossing midnight also carries the year over, and the GGA after that stays on the new
        // day.
        nmea.parse(sentence("GPZDA,235959.00,31,12,2025,00,00"), message);
        nmea.parse(sentence("GPGGA,235959.00,3500.0000,N,13900.0000,E,1,07,1.0,10.0,M,35.0,M,,"), message);
        assertEquals("2025-12-31 23:59:59", utc(message.DateTime, "yyyy-MM-dd HH:mm:ss"));
        nmea.parse(sentence("GPGGA,000001.00,3500.0000,N,13900.0000,E,1,07,1.0,10.0,M,35.0,M,,"), message);
        assertEquals("2026-01-01 00:00:01", utc(message.DateTime, "yyyy-MM-dd HH:mm:ss"));
        nmea.parse(sentence("GPGGA,000002.00,3500.0000,N,13900.0000,E,1,07,1.0,10.0,M,35.0,M,,"), message);
        assertEquals("2026-01-01 00:00:02", utc(message.DateTime, "yyyy-MM-dd HH:mm:ss"));

        // Two GP parts give five satellites and the GL sentence adds one: six in all, stored in
        // arrival order, with -1 in the first unused slot.
        nmea.parse(sentence("GPGSV,2,1,05,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45"), message);
        nmea.parse(sentence("GPGSV,2,2,05,15,60,010,30"), message);
        nmea.parse(sentence("GLGSV,1,1,01,65,30,100,35"), message);
        assertEquals(6, message.ViewSatellite);
        assertArrayEquals(new int[]{1, 2, 12, 14, 15, 65, -1}, java.util.Arrays.copyOf(message.SatelliteNo, 7));
        // Index 2 is satellite 12 with azimuth 344, and index 5 is satellite 65 with SNR 35.
        assertEquals(344, message.SatelliteAzimuth[2]);
        assertEquals(35, message.SatelliteSNR[5]);
        // A new single-part GPGSV replaces the whole table, the GL satellite included.
        nmea.parse(sentence("GPGSV,1,1,01,03,10,020,25"), message);
        assertEquals(1, message.ViewSatellite);
        assertArrayEquals(new int[]{3, -1}, java.util.Arrays.copyOf(message.SatelliteNo, 2));
        // An extra field after the last satellite is tolerated, and all three satellites still
        // load.
        nmea.parse(sentence("GPGSV,1,1,03,07,10,020,25,08,11,021,26,09,12,022,27,1"), message);
        assertArrayEquals(new int[]{7, 8, 9, -1}, java.util.Arrays.copyOf(message.SatelliteNo, 4));
    }

    /** J20: parse fills only the given port, after the checksum; DeepCopy copies independently. */
    @Test
    public void twoPortParserFillsItsPortAndCopiesDeeply() {
        // These are the two-port NMEA and MessageData of this package, not the gps classes.
        NMEA nmea = new NMEA();
        MessageData data = new MessageData();

        // 3430.0000 is 34 degrees 30 minutes, 34.5, and 13515.0000 gives 135.25; quality 4 gives
        // Status 5, the same mapping as the gps parser's table.
        nmea.parse(sentence("GPGGA,120000.00,3430.0000,N,13515.0000,E,4,10,0.8,5.0,M,35.0,M,1.0,0007"), data, 1);
        nmea.parse(sentence("GPVTG,90.0,T,,M,10.8,N,20.0,K,A"), data, 1);
        // Its checksum no longer matches after 30.0 becomes 31.0, so Speed keeps 20.0 from the VTG
        // before it.
        nmea.parse(sentence("GPVTG,90.0,T,,M,10.8,N,30.0,K,A").replace("30.0,K", "31.0,K"), data, 1);
        assertEquals(34.5, data.Lat[1], 1e-9);
        assertEquals(135.25, data.Lon[1], 1e-9);
        assertEquals(40.0, data.Ellips[1], 1e-9);
        assertEquals(5, data.Status[1]);
        assertEquals(10, data.UsedSate[1]);
        assertEquals(7, data.BaseID[1]);
        assertEquals(20.0, data.Speed[1], 1e-9);
        // Everything went to port 1, so port 0 still holds NaN and Status 0.
        assertTrue(data.Lat[0].isNaN());
        assertEquals(0, data.Status[0]);
        assertTrue(data.toString().contains("lat:34.500000,lon:135.250000"));

        // The ZDA date combined with the next GGA time yields the full timestamp for port 1.
        nmea.parse(sentence("GPZDA,120000.00,15,01,2025,00,00"), data, 1);
        nmea.parse(sentence("GPGGA,120001.00,3430.0000,N,13515.0000,E,4,10,0.8,5.0,M,35.0,M,1.0,0007"), data, 1);
        assertEquals("2025-01-15 12:00:01", utc(data.DateTime[1], "yyyy-MM-dd HH:mm:ss"));

        // Satellite 06 has an empty SNR field, which is stored as NaN.
        nmea.parse(sentence("GPGSV,1,1,02,05,40,083,46,06,17,308,"), data, 0);
        data.rX = 1.5;
        // DeepCopy carries rX over and owns its own arrays, Date and lists, so the changes made to
        // the copy below leave the original as it was.
        MessageData copy = data.DeepCopy();
        assertEquals(1.5, copy.rX, 0);
        copy.Lat[1] = 0.0;
        copy.DateTime[1].setTime(0);
        copy.SatelliteNo1.clear();
        assertEquals(34.5, data.Lat[1], 1e-9);
        assertNotEquals(0, data.DateTime[1].getTime());
        assertEquals(2, data.SatelliteNo1.size());
        assertTrue(data.SatelliteSNR1.get(1).isNaN());
        assertEquals(2, data.ViewSate[0]);
    }

    /** Two-port GSV: a satellite is refreshed after a second and dropped after ten; GNS keeps the count until init. */
    @Test
    public void twoPortSatelliteRules() {
        NMEA nmea = new NMEA();
        MessageData data = new MessageData();
        // ZDA and a GGA at 10:00:00 set port 0's clock, and the satellite ages below are measured
        // against it.
        nmea.parse(sentence("GPZDA,000000.00,02,06,2026,00,00"), data, 0);
        nmea.parse(sentence("GPGGA,100000.00,3500.0000,N,13900.0000,E,1,07,1.0,10.0,M,35.0,M,,"), data, 0);
        nmea.parse(sentence("GPGSV,1,1,02,05,40,083,46,06,17,308,41"), data, 0);
        // With no new GGA the clock has not moved, so this repeat of satellite 05 is ignored and
        // its elevation stays 40.
        nmea.parse(sentence("GPGSV,1,1,01,05,41,084,47"), data, 0);
        assertEquals(40.0, data.SatelliteElevation1.get(0), 1e-9);

        // Two seconds later the repeat is taken and the elevation becomes 41; satellite 06, absent
        // from the sentence, is still counted.
        nmea.parse(sentence("GPGGA,100002.00,3500.0000,N,13900.0000,E,1,07,1.0,10.0,M,35.0,M,,"), data, 0);
        nmea.parse(sentence("GPGSV,1,1,01,05,41,084,47"), data, 0);
        assertEquals(41.0, data.SatelliteElevation1.get(0), 1e-9);
        assertEquals(2, data.ViewSate[0]);
        // At 10:00:11 satellite 06 was last seen 11 seconds earlier, more than ten, so it is
        // dropped and one satellite remains.
        nmea.parse(sentence("GPGGA,100011.00,3500.0000,N,13900.0000,E,1,07,1.0,10.0,M,35.0,M,,"), data, 0);
        nmea.parse(sentence("GPGSV,1,1,01,05,41,084,47"), data, 0);
        assertEquals(java.util.List.of(5), data.SatelliteNo1);
        assertEquals(1, data.ViewSate[0]);

        // After a GNS count of 15 the GGA's 07 is ignored; init clears that, and the next GGA's 07
        // is used.
        nmea.parse(sentence("GNGNS,100011.00,3500.0000,N,13900.0000,E,AA,15,1.0,10.0,35.0,,"), data, 0);
        nmea.parse(sentence("GPGGA,100012.00,3500.0000,N,13900.0000,E,1,07,1.0,10.0,M,35.0,M,,"), data, 0);
        assertEquals(15, data.UsedSate[0]);
        nmea.init();
        nmea.parse(sentence("GPGGA,100013.00,3500.0000,N,13900.0000,E,1,07,1.0,10.0,M,35.0,M,,"), data, 0);
        assertEquals(7, data.UsedSate[0]);

        // Port 1 fills its own list, SatelliteNo2, and an extra trailing field is tolerated here
        // too.
        nmea.parse(sentence("GPGSV,1,1,03,07,10,020,25,08,11,021,26,09,12,022,27,1"), data, 1);
        assertEquals(java.util.List.of(7, 8, 9), data.SatelliteNo2);
    }

    /**
     * Sums the characters and keeps the low byte; a sum of 300, for example, gives 44.
     */
    private static int additive(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) sum += c;
        return sum & 0xFF;
    }

    /**
     * Formats in UTC with Locale.US so the output does not depend on the machine's zone or
     * language.
     */
    private static String utc(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
