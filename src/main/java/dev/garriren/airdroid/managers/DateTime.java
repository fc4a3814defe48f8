package dev.garriren.airdroid.managers;

import java.util.Calendar;

public class DateTime {

    /**
     * @return : Thang / Ngay / Nam Gio : Phut : Giay
     */
    public static String dateTime() {
        Calendar calendar = Calendar.getInstance();
        return Converter.format.format(calendar.getTime());
    }
}
