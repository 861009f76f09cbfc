package com.oa8000.android.util;

import com.oa8000.android.model.Contact;
import com.oa8000.android.model.UserSelectItem;

import java.util.Comparator;

/**
 * 中国語のソートインタフェース.
 */
public class PinyinComparator implements Comparator {

    /**
     * true:userSelect false:Contact.
     */
    private boolean isnContactFlg = false;

    /**
     * 構造.
     */
    public PinyinComparator() {
    }

    /**
     * 構造関数.
     * @param flg true:userSelect false:Contact
     */
    public PinyinComparator(boolean flg) {
        this.isnContactFlg = flg;
    }

    public int compare(Object arg0, Object arg1) {
        String spelling0 = null;
        String spelling1 = null;
        // Both arguments must be of the type the flag selects, or the cast throws
        // ClassCastException.
        if (isnContactFlg) {
            spelling0 = ((UserSelectItem) arg0).getmPinyin();
            spelling1 = ((UserSelectItem) arg1).getmPinyin();
        } else {
            spelling0 = ((Contact) arg0).getPy();
            spelling1 = ((Contact) arg1).getPy();
        }
        // A null spelling sorts after any non-null spelling. Otherwise this is case-sensitive
        // String order by UTF-16 code unit.
        if (spelling0 == null || spelling1 == null) {
            return spelling0 == null ? (spelling1 == null ? 0 : 1) : -1;
        }
        return spelling0.compareTo(spelling1);
    }

}
