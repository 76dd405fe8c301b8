/*
 * Groups a type code, its rows as string-keyed maps, and a ListView; the rows start as an empty
 * list.
 */
package tw.com.zalvoza.skh.vo;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamItemsListVO {
    public String typeCode;
    public ArrayList<HashMap<String, String>> data;
    public ListView listView;

    public ExamItemsListVO() {
        data = new ArrayList<HashMap<String, String>>();
    }
}
