/*
 * Keeps an in-memory list of recent ids through one shared, lazily created instance. add ignores
 * duplicates and trims the oldest entries, so the list stays at or below 100.
 */
package notice.draft;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentList {

    public List<String> items = new ArrayList<>();

    public static RecentList instance;

    public static RecentList getInstance(){
        if (instance == null) {
            instance = new RecentList();
        }
        return instance;
    }

    public boolean contains(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return items.contains(id);
    }

    public void add(String id){
        if (!items.contains((id))) {
            // Once 100 or more ids are held, the 11 oldest at the front are removed before the
            // append. For example, 100 becomes 89, then 90.
            if (items.size() > 99) {
                //删除最旧的11条数据
                for (int i = 10; i >= 0; i--) {
                    items.remove(i);
                }
            }
            items.add(id);
        }
    }
}
