/*
 * Orders strings longest first; a 5-character lhs against a 3-character rhs gives 3 - 5 = -2, so
 * the longer one comes first.
 */
package biz.renretec.lib;

import java.util.Comparator;

/**
 * Longer strings sort first. Equal lengths return 0, so a stable sort keeps their input order.
 */
public class ReverseLengthComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return rhs.length()-lhs.length();
    }

}
