// Stand-in for the NaturalOrderComparator helper, written from the app's caller
// (MapMarkerListAdapter sorts location names with it): runs of digits compare by their numeric
// value, so "Stage 2" comes before "Stage 10"; other characters compare as chars.
package com.paour;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator<String>
{
    public int compare(String a, String b)
    {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length())
        {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (isDigit(ca) && isDigit(cb))
            {
                // Leading zeros aside, a longer run is a larger number; runs of one length
                // compare digit by digit.
                while (i < a.length() - 1 && a.charAt(i) == '0' && isDigit(a.charAt(i + 1)))
                    i++;
                while (j < b.length() - 1 && b.charAt(j) == '0' && isDigit(b.charAt(j + 1)))
                    j++;
                int endA = endOfDigits(a, i);
                int endB = endOfDigits(b, j);
                if (endA - i != endB - j)
                    return (endA - i) - (endB - j);
                int order = a.substring(i, endA).compareTo(b.substring(j, endB));
                if (order != 0)
                    return order;
                i = endA;
                j = endB;
            }
            else if (ca != cb)
                return ca - cb;
            else
            {
                i++;
                j++;
            }
        }
        int order = (a.length() - i) - (b.length() - j);
        // Names differing only in leading zeros ("a01", "a1") still get a fixed order.
        return (order != 0) ? order : a.compareTo(b);
    }

    private static boolean isDigit(char c)
    {
        return c >= '0' && c <= '9';
    }

    private static int endOfDigits(String s, int start)
    {
        int end = start;
        while (end < s.length() && isDigit(s.charAt(end)))
            end++;
        return end;
    }
}
