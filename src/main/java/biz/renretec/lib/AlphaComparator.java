/*
 * Orders strings by String.compareTo, code unit by code unit, so uppercase letters sort before
 * lowercase.
 */
package biz.renretec.lib;

import java.util.Comparator;

public class AlphaComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }

}
