/*
 * Orders strings shortest first; two strings of equal length compare as equal, whatever their
 * text.
 */
package biz.renretec.lib;

import java.util.Comparator;

public class LengthComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return lhs.length()-rhs.length();
    }

}
