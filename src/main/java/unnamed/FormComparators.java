/*
 * Orders DbForm objects by number, then type, then form group. Each key is compared through
 * compareValues, where null sorts before any value.
 */
package unnamed;

import br.com.dormevex.jdbaccesslib.dbobjects.DbForm;

import java.util.Comparator;

/**
 * Orders of forms.
 */
public class FormComparators {

    /** By number, then type, then form group; nulls first. */
    public static class ByNumber implements Comparator<DbForm> {

        @Override
        public int compare(DbForm form1, DbForm form2) {
            // Later keys are consulted only while every earlier key ties.
            int result = compareValues(form1.getNumber(), form2.getNumber());
            if (result == 0) {
                result = compareValues(form1.getType(), form2.getType());
            }
            if (result == 0) {
                result = compareValues(form1.getCodeFormGroup(), form2.getCodeFormGroup());
            }
            return result;
        }

        private static <V extends Comparable<V>> int compareValues(V value1, V value2) {
            if (value1 == null || value2 == null) {
                // For example, null against 5 gives -1. Two nulls give 0, so the comparison falls
                // through to the next key.
                return value1 == value2 ? 0 : (value1 == null ? -1 : 1);
            }
            return value1.compareTo(value2);
        }
    }
}
