/*
 * Turns a java.util.Date into a Persian calendar string in the form "day monthName year", then a
 * line break, then "hour:minute". format builds a JalaliDate, whose constructor runs convert.
 * convert writes its results into static fields, and format reads them back straight away. Because
 * the state is static, each conversion overwrites the last one.
 */
package ir.lanveto.kowsarnet.util;

import java.util.Date;
import java.util.Locale;

public class PersianDate {
    public static String format(Date date) {
        Locale en = new Locale("en_US");

        JalaliDate jalaliDate = new JalaliDate(date);
        // Reads the static fields that the constructor has just filled, not fields of the
        // jalaliDate instance.
        String result = JalaliDate.day +
                " " + JalaliDate.monthName +
                " " + JalaliDate.year +
                " \n " +JalaliDate.hour +
                ":" +JalaliDate.minute;
        return result;
    }

    /**
     * Holds the results of the last convert call in static fields that all callers share.
     */
    public static class JalaliDate {
        static int month;
        static int day;
        static int year;
        static int hour;
        static int minute;
        public static String monthName= "";

        public JalaliDate(Date date) {
            convert(date);
        }

        public static void convert(Date date){
            // Day-of-year counts before each Gregorian month, for common years and for leap years.
            int[] daysInEnglishMonth = {0,31,59,90,120,151,181,212,243,273,304,334};
            int[] daysInEnglishMonthLeap = {0,31,60,91,121,152,182,213,244,274,305,335};

        // getYear counts years from 1900 and getMonth counts from zero, so both are shifted to
        // calendar values.
        int gregorianYear = date.getYear() +1900;
        int gregorianMonth = date.getMonth() +1;
        int gregorianDay = date.getDate();
        int dayOfWeek = date.getDay();

        hour = date.getHours();
        minute = date.getMinutes();

            // day of the Gregorian year after which the Persian year starts
            int newYearOffset = 79;

            // Every fourth year takes the leap table; for those years before 1996 the new year
            // starts one day later.
            if( (gregorianYear % 4) == 0 ){
                day = daysInEnglishMonthLeap[gregorianMonth -1 ] + gregorianDay;
                if(gregorianYear < 1996)
                    newYearOffset = 80;
            }
            else{
                day = daysInEnglishMonth[gregorianMonth -1 ] + gregorianDay;
            }

            // A day-of-year past the offset falls in the Persian year that started this Gregorian
            // year. For example, day-of-year 80 in a common year gives 80-79=1, so month 1, day 1.
            if(day > newYearOffset){
                day = day - newYearOffset;
                if(day <= 186){
                    // first six Persian months have 31 days
                    if(day%31 != 0){
                        // The month is the number of whole 31-day blocks plus one. For day 40 that
                        // is 40/31+1=2, and 40%31=9 gives day 9.
                        month = day/31 ;
                        month = month + 1;
                        day = day%31;
                    }
                    else{
                        // Multiples of 31 end a month. Day 62 gives 62/31=2, so month 2, day 31.
                        month = day/31;
                        day = 31;

                    }
                            year = gregorianYear - 621;


                }else{
                    // remaining months have 30 days
                    day = day-186;
                        if(day % 30 != 0){
                            month = 6 + (day / 30);
                            month = month +1;
                            day= day%30;
                        }else{
                            month = 6 + (day /30);
                            day = 30;
                        }
                        year = gregorianYear - 621;

                }
            }
            else {
                // Days before the new year belong to months 10 to 12 of the previous Persian year,
                // so 10 or 11 days are added to reach month 10. Day-of-year 20 becomes 30, which
                // gives month 10, day 30.
                if(gregorianYear > 1996 && (gregorianYear%4)==1){
                    day = day + 11;
                }
                else{
                    day = day + 10;
                }
                    if (day % 30 != 0) {
                        month = 9 + ((day / 30));
                        month = month +1;
                        day = day % 30;
                    } else {
                        month = 9 + (day / 30);
                        day = 30;
                    }
                    // Before the new year the Persian year is one lower, so 622 is subtracted
                    // instead of 621.
                    year = gregorianYear - 622;

            }

            // Months outside 1 to 12 leave monthName at its previous value.
            switch (month){
                case 1:monthName = "\u0641\u0631\u0648\u0631\u062f\u064a\u0646"; break;
                case 2:monthName = "\u0627\u0631\u062f\u064a\u0628\u0647\u0634\u062a"; break;
                case 3:monthName = "\u062e\u0631\u062f\u0627\u062f"; break;
                case 4:monthName = "\u062a\u064a\u0631"; break;
                case 5:monthName = "\u0645\u0631\u062f\u0627\u062f"; break;
                case 6:monthName = "\u0634\u0647\u0631\u064a\u0648\u0631"; break;
                case 7:monthName = "\u0645\u0647\u0631"; break;
                case 8:monthName = "\u0622\u0628\u0627\u0646"; break;
                case 9:monthName = "\u0622\u0630\u0631"; break;
                case 10:monthName = "\u062f\u064a"; break;
                case 11:monthName = "\u0628\u0647\u0645\u0646"; break;
                case 12:monthName = "\u0627\u0633\u0641\u0646\u062f"; break;
                default:
                    break;
            }
        }


    }
}
