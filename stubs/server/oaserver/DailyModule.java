/*
 * Diary operations of the OA server replacement, kept per user: getDiaryList (one's own diaries,
 * or the others' that the user may read, newest first, ten to a page) and saveDiaryIndex.
 */
package oaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DailyModule extends Module {
    static final int PAGE_SIZE = 10;

    /** One diary. */
    public static class Diary {
        public String userId;
        public String date;
        public String text;
        long saved;
    }

    public final List<Diary> diaries = new ArrayList<Diary>();

    public DailyModule(Store store) {
        super(store);
        JSONArray seeded = store.seed.optJSONArray("diaries");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject o = seeded.optJSONObject(i);
            add(o.optString("userId"), o.optString("date"), o.optString("text"));
        }
        op("getDiaryList", call -> {
            boolean own = !"false".equals(call.get("otherData"));
            JSONArray readable = call.user.diaryRead;
            List<Diary> shown = new ArrayList<Diary>();
            for (Diary d : diaries) {
                if (own ? d.userId.equals(call.user.id) : contains(readable, d.userId)) {
                    shown.add(d);
                }
            }
            shown.sort(Comparator.comparing((Diary d) -> d.date).thenComparingLong(d -> d.saved).reversed());
            int pages = Math.max(1, (shown.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = Math.max(1, Math.min(pages, Integer.parseInt(call.get("pageNum"))));
            JSONArray list = new JSONArray();
            for (Diary d : shown.subList(Math.min(shown.size(), (page - 1) * PAGE_SIZE), Math.min(shown.size(), page * PAGE_SIZE))) {
                JSONObject o = new JSONObject().put("diaryTitle", d.text).put("diaryTitleNoHtml", d.text.replaceAll("<[^>]*>", ""))
                        .put("diaryDate", d.date);
                if (!own) {
                    o.put("userName", store.users.get(d.userId).name);
                }
                list.put(o);
            }
            return new JSONObject().put("info", new JSONObject().put("list", list).put("checkOtherDiaryFlg", readable.length() > 0)
                    .put("lastPageNumber", pages).put("pageNum", page)).toString();
        });
        op("saveDiaryIndex", call -> {
            String memo = call.get("memo");
            String date = call.get("diaryDate");
            if (memo == null || memo.trim().isEmpty() || date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return result("0", "日记内容和日期不能为空");
            }
            add(call.user.id, date, memo);
            return new JSONObject().put("type", "1").toString();
        });
    }

    private void add(String userId, String date, String text) {
        Diary d = new Diary();
        d.userId = userId;
        d.date = date;
        d.text = text;
        d.saved = System.nanoTime();
        diaries.add(d);
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) {
            if (id.equals(ids.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
