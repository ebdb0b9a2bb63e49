/*
 * Represents one sports tip with its teams, time, league, odd and score as raw strings. fillData
 * then derives the transient values: trust from star, midnight and exact timestamps from time, and
 * a date string shifted from Bucharest time to the device's zone. It also sets a trust level from
 * the odd, which overwrites star, and a sport type read from the league text. The score getters
 * split the score text into the upper and lower lines for display.
 */
package com.evvirio.protocool.util.storage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Tip {

    public String title;
    public String time;
    public String league;
    public String newLeague="";
    public String prediction;
    public String odd;
    public String score;
    public String star;
    public String win;
    public String rate;
    public String newrate;
    public String text;
    public boolean showDate;
    /**
     * Transient fields are skipped by Java serialization, so they must be rebuilt by fillData
     * after loading.
     */
    public transient int trust = 0;
    public int percent;
    public int calculate;
    public String win_all;
    public boolean isHistoryTip = false;
    /**
     * Starts at TYPE_UNSET (-1), so the first getSportType call scans the league text.
     */
    public int sportType = TYPE_UNSET;
    public int sport;
    public transient String formattedTime = "";
    public transient long timestamp;
    public transient long timestamp_day;
    public transient float combinedOdd;
    public boolean obfuscated = false;

    public Prediction[] predictions;

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_FOOTBALL = 1;
    public static final int TYPE_TENNIS = 2;
    public static final int TYPE_BASKET = 3;
    public static final int TYPE_HOCKEY = 4;
    public static final int TYPE_VOLLEY = 6;
    public static final int TYPE_HANDBALL = 5;
    public static final int TYPE_BASEBALL = 7;
    public static final int TYPE_SNOOKER = 8;
    /**
     * getSportType never detects codes 91 to 94 from text; they are only returned when sportType
     * already holds them.
     */
    public static final int TYPE_TABLETENNIS = 92;
    public static final int TYPE_BADMINTON = 91;
    public static final int TYPE_ESPORTS = 93;
    public static final int TYPE_DARTS = 94;
    public static final int TYPE_UNSET = -1;

    public Tip(String title, String time, String league, String prediction, String odd, String score, String star, String win, boolean showDate) {
        this.title = title;
        this.time = time;
        this.league = league;
        this.prediction = prediction;
        this.odd = odd;
        this.score = score;
        this.star = star;
        this.win = win;
        this.showDate = showDate;
    }

    public Tip() {

    }

    /**
     * Returns the part before the first dash, e.g. "2-1" gives "2". A three-part score such as
     * "2-1 (1-0)" is stripped of spaces and ")" to "2-1(1-0", split at "(", and gives "2  (1)". A
     * null score or any parse failure yields "?".
     */
    public String getScoreUpper() {
        try {
            if (score.equalsIgnoreCase("?"))
                return "?";
            if (score.split("-").length == 3) {
                String[] scores = score.replaceAll(" ", "").replaceAll("\\)", "").split("\\(");
                String score1 = scores[0].trim().split("-")[0];
                String score2 = scores[1].trim().split("-")[0];
                return score1 + "  (" + score2 + ")";
            } else {
                return score.split("-")[0];
            }
        } catch (Exception e) {
            return "?";
        }
    }

    /**
     * Mirrors getScoreUpper but takes the part after each dash, so "2-1 (1-0)" gives "1  (0)".
     */
    public String getScoreLower() {
        try {
            if (score.equalsIgnoreCase("?"))
                return "?";
            if (score.split("-").length == 3) {
                String[] scores = score.replaceAll(" ", "").replaceAll("\\)", "").split("\\(");
                String score1 = scores[0].trim().split("-")[1];
                String score2 = scores[1].trim().split("-")[1];
                return score1 + "  (" + score2 + ")";
            } else {
                return score.split("-")[1];
            }
        } catch (Exception e) {
            return "?";
        }
    }

    /**
     * Returns 0 when odd is null or not a number.
     */
    public float getOdd() {
        try {
            return Float.parseFloat(odd);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * "push" markers are removed before parsing; for example "1.40" falls in the third band and
     * gives trust 3, while "2.10" gives 1. If parsing fails, both trust and star are left
     * unchanged.
     */
    public void setTrustArtificial() {
        try {
            double odd_f = Float.parseFloat(odd.replace("push", "").replace("Push", ""));
            if (odd_f < 1.25)
                trust = 5;
            else if (odd_f < 1.35)
                trust = 4;
            else if (odd_f < 1.45)
                trust = 3;
            else if (odd_f < 1.6)
                trust = 2;
            else
                trust = 1;
            star = trust + "";
        } catch (Exception e) {
        }
    }

    /**
     * The order matters: trust is first read from star, then setTrustArtificial overwrites trust
     * and star whenever odd parses. So the star value survives only for an unparseable odd.
     */
    public void fillData() {
        if (rate == null) {
            rate = "0";
        }
        if (star != null) {
            try {
                trust = Integer.parseInt(star);
            } catch (NumberFormatException e) {
            }
        }
        if (time != null) {
            try {
                // Parses in the device's default zone. Midnight is reached by zeroing the hour and
                // minute alone, since the pattern leaves seconds and milliseconds at zero. If
                // parsing fails, timestamp keeps its earlier value, which is 0 on a fresh tip.
                timestamp = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(time).getTime();
                Calendar gregCal = GregorianCalendar.getInstance();
                gregCal.setTimeInMillis(timestamp);
                gregCal.set(Calendar.HOUR_OF_DAY, 0);
                gregCal.set(Calendar.MINUTE, 0);
                timestamp_day = gregCal.getTimeInMillis();
            } catch (Exception e) {
            }
            if (timestamp > 0) {
                TimeZone timezone = Calendar.getInstance().getTimeZone();
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                sdf.setTimeZone(timezone);
                // times are given in Europe/Bucharest; shift them to the device's zone
                TimeZone tz1 = TimeZone.getTimeZone("Europe/Bucharest");
                // The offsets at the tip's time include daylight saving. On a device one hour behind
                // Bucharest this is minus one hour, so a tip at 00:30 shows the previous day's date.
                int offset = TimeZone.getDefault().getOffset(timestamp) - tz1.getOffset(timestamp);
                long namedTime = timestamp + offset;
                // Only the date is kept, in "dd.MM.yyyy" form; the shifted hour is not shown.
                formattedTime = sdf.format(new Date(namedTime));
            }
        }
        setTrustArtificial();
        setSportType();
    }

    private void setSportType() {
        sportType = getSportType();
    }

    private static final String[] football = {"football", "fotball", "footbal", "fotbal"};
    private static final String[] tennis = {"tennis", "tenis", "tenys"};
    private static final String[] basket = {"basketball", "basketbal", "basket", "baschetball", "baschetbal", "baschet"};
    private static final String[] hockey = {"hockey", "hokey", "hochey", "hockei", "hochei"};
    private static final String[] handball = {"handball", "handbal"};
    private static final String[] volley = {"volley", "voley", "vollei", "volei"};
    private static final String[] baseball = {"baseball", "basebal"};
    private static final String[] snooker = {"snooker", "snoker"};

    /**
     * Only values above 1 are returned as cached, so football (1), unknown and unset are scanned
     * again on each call. The lists are checked in order and the first match wins, and every match
     * also sets newLeague. A null league throws here.
     */
    public int getSportType() {
        if (sportType > 1) {
            return sportType;
        } else {
            for (String sp : football) {
                if (league.toLowerCase().contains(sp)) {
                    newLeague = processSportText(league, sp);
                    return TYPE_FOOTBALL;
                }
            }
            for (String sp : tennis) {
                if (league.toLowerCase().contains(sp)) {
                    newLeague = processSportText(league, sp);
                    return TYPE_TENNIS;
                }
            }
            for (String sp : basket) {
                if (league.toLowerCase().contains(sp)) {
                    newLeague = processSportText(league, sp);
                    return TYPE_BASKET;
                }
            }
            for (String sp : hockey) {
                if (league.toLowerCase().contains(sp)) {
                    newLeague = processSportText(league, sp);
                    return TYPE_HOCKEY;
                }
            }
            for (String sp : handball) {
                if (league.toLowerCase().contains(sp)) {
                    newLeague = processSportText(league, sp);
                    return TYPE_HANDBALL;
                }
            }
            for (String sp : volley) {
                if (league.toLowerCase().contains(sp)) {
                    newLeague = processSportText(league, sp);
                    return TYPE_VOLLEY;
                }
            }
            for (String sp : baseball) {
                if (league.toLowerCase().contains(sp)) {
                    newLeague = processSportText(league, sp);
                    return TYPE_BASEBALL;
                }
            }
            for (String sp : snooker) {
                if (league.toLowerCase().contains(sp)) {
                    newLeague = processSportText(league, sp);
                    return TYPE_SNOOKER;
                }
            }
        }
        return TYPE_UNKNOWN;
    }

    /**
     * Assumes the keyword opens the league text and cuts that many characters, then one leading
     * dash. For example, "Football - Premier League" with "football" gives "Premier League". If
     * the text is only the keyword, the cut leaves it empty, the dash check throws and is caught,
     * and an empty string is returned.
     */
    private String processSportText(String league, String sp) {
        String fin = league;
        try {
            fin = fin.trim();
            fin = fin.substring(sp.length());
            fin = fin.trim();
            if (fin.substring(0, 1).equalsIgnoreCase("-")) {
                fin = fin.substring(1);
                fin = fin.trim();
            }
        } catch (Exception e) {
        }
        return fin;
    }

}
