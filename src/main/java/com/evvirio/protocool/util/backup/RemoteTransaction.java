package com.evvirio.protocool.util.backup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One of the user's purchases as the server lists it: product 50 is Remove Ads, 51 VIP Tips.
 */
public class RemoteTransaction {

    public int productid;

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public String time_end;

    /**
     * True while the end lies in the future. An end that does not parse is not valid.
     */
    public boolean isValid() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time_end).after(new Date());
        } catch (Exception e) {
            return false;
        }
    }
}
