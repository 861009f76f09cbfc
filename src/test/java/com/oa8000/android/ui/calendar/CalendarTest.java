/*
 * Drives the calendar screens through AppTestBase's scripted phone against the in-process test
 * server, checking both the screen text that run returns and the entries the server keeps. Entries
 * are seeded straight into the map of the server's CalendarModule. Test data is built relative to
 * the current date, and cell() finds a date's position in the month grid, so the assertions hold
 * whatever day the suite runs. Each test logs in before the calendar tile is opened. Entries
 * seeded before the calendar opens are what the app loads; changing the map afterwards shows
 * whether the app reloads.
 */
package com.oa8000.android.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.oa8000.android.AppTestBase;

import oaserver.CalendarModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The calendar's jobs, from Main's calendar tile. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends AppTestBase {

    private CalendarModule calendars() {
        // Looked up from the server's store on each call, so whatever is seeded or cleared here is
        // what the app gets on its next fetch.
        return server.store.module(CalendarModule.class);
    }

    /** An entry kept by the server, as if saved before. */
    private CalendarModule.Entry entry(String userId, String memo, Date start, Date over, int fullDay) throws Exception {
        CalendarModule.Entry e = new CalendarModule.Entry();
        // The id comes from the current map size, so seeds get seed0, seed1 and so on; they stay
        // distinct as long as entries are only added between calls.
        e.id = "seed" + calendars().entries.size();
        e.author = userId;
        e.userId = userId;
        e.memo = memo;
        e.start = start;
        e.over = over;
        e.fullDay = fullDay;
        e.parentId = "2";
        e.awokeConfig = "101";
        // Fifteen minutes before the start and sixty beyond the end are what the reminder screen
        // later shows as 15分钟 and 1小时 for an opened entry.
        e.awokeSetup = new JSONObject().put("beforeFlg", true).put("startBeforeMins", 15).put("endBeforeMins", 5).put("beyondMins", 60);
        e.updated = System.currentTimeMillis();
        calendars().entries.put(e.id, e);
        return e;
    }

    private static Date at(Calendar day, int hour, int minute) {
        // Works on a clone so the caller's day is not moved; seconds are zeroed but milliseconds
        // keep whatever the clone had.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    /** The grid cell of a day of the month on show (the header takes cells 0-6). */
    private static int cell(Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The header fills cells 0-6, the first of the month lands at its DAY_OF_WEEK minus 1
        // (Sunday, 1, gives 0), and later days follow on. Example: a month starting on a Wednesday
        // (4) puts day 10 at 7 + 3 + 9 = 19.
        return 7 + first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
    }

    private String openCalendar(String account) {
        login(account, "1234", false);
        // Tile 1 of Main's grid is the calendar; the returned dump is the text that assertShows
        // searches.
        return run("item main_grid 1", "show");
    }

    @Test
    public void monthGridMarksEntriesAndNavigatesByMonthYearAndDay() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar nextMonth = (Calendar) today.clone();
        nextMonth.add(Calendar.MONTH, 1);
        // One full-day entry today, listed with the 【全天】 prefix, and one timed entry a month
        // later, listed with its hours.
        entry("u1", "团队周会", at(today, 0, 0), at(today, 23, 59), 1);
        entry("u1", "项目评审", at(nextMonth, 9, 0), at(nextMonth, 10, 0), 0);
        String month = new SimpleDateFormat("yyyy年M月").format(today.getTime());
        // Two entries are stored, but the tile shows a count of 1.
        assertShows(login("zhang", "1234", false), "main_grid[1] \"日程 | 1\"");
        String shown = run("item main_grid 1", "show");
        // Cell 0 is the 日 header, and today's cell carries bg=mark because an entry falls on it.
        assertShows(shown, "toptext TextView \"" + month, "GridView[0] \"日\"", "GridView[" + cell(today) + "] \"" + today.get(Calendar.DAY_OF_MONTH) + " bg=mark\"");
        assertShows(run("item GridView " + cell(today), "show"), "cal_listV[0] \"【全天】 | 团队周会\"");

        // In month mode next_month moves the grid by one month, so next month's entry day is
        // marked there.
        String next = run("click next_month", "show");
        assertShows(next, "toptext TextView \"" + new SimpleDateFormat("yyyy年M月").format(nextMonth.getTime()),
                "GridView[" + cell(nextMonth) + "] \"" + nextMonth.get(Calendar.DAY_OF_MONTH) + " bg=mark\"");
        Calendar lastYear = (Calendar) nextMonth.clone();
        lastYear.add(Calendar.YEAR, -1);
        // previous_year goes back one year from the month on show, which is next month, not
        // today's month.
        assertShows(run("click previous_year", "show"), "toptext TextView \"" + new SimpleDateFormat("yyyy年M月").format(lastYear.getTime()));
        // The today button returns to the current month and selects today, so today's list shows
        // again.
        assertShows(run("click check_calendar_today", "show"), "toptext TextView \"" + month,
                "cal_listV[0] \"【全天】 | 团队周会\"");

        // the list mode steps by day, and its year arrows by month
        String day = new SimpleDateFormat("yyyy年M月d日").format(today.getTime());
        assertShows(run("click check_calendar_by_list", "show"), "toptext TextView \"" + day, "cal_listV[0] \"【全天】 | 团队周会\"");
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // In list mode next_month steps one day, and tomorrow has no entry.
        String stepped = run("click next_month", "show");
        assertShows(stepped, "toptext TextView \"" + new SimpleDateFormat("yyyy年M月d日").format(tomorrow.getTime()));
        assertFalse(stepped.contains("团队周会"));
        // Steps back to today first, so the next_year step of one month lands exactly on
        // nextMonth's date, where the timed entry is.
        run("click previous_month");
        assertShows(run("click next_year", "show"), "toptext TextView \"" + new SimpleDateFormat("yyyy年M月d日").format(nextMonth.getTime()),
                "cal_listV[0] \"【09:00至10:00】 | 项目评审\"");
    }

    @Test
    public void newEntryWithTimesAndRemindersShowsOnItsDay() throws Exception {
        openCalendar("zhang");
        // The footer's right button opens a menu whose my_calendar item starts a new entry for the
        // logged-in user.
        run("click calendar_footer_right", "click my_calendar", "wait 2");
        // Saving with no content is refused with a message instead of reaching the server.
        assertShows(run("click footer_right2", "show"), "输入的日程内容不能为空");
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The dialog is closed with 确定 and full_day_setting is tapped before the pickers, so start
        // and end take a date and a time.
        run("click \"确定\"", "click full_day_setting", "click calendar_start", "type datepicker " + date, "type timepicker 09:00",
                "click \"设置\"", "click calendar_end", "type timepicker 10:30", "click \"设置\"");
        assertShows(run("show"), "calendar_start TextView \"" + date + " 09:00\"", "calendar_end TextView \"" + date + " 10:30\"");

        // The reminder screen is opened; a phone message and a reminder before the start are
        // chosen there.
        run("wait 2", "click calendar_remind", "click send_phone_message", "click before_task_start");
        // Picks the second option of the before-start list, leaves the reminder screen with
        // footer_right2, then types the entry's content.
        run("item select_dialog_listview 1", "wait 2", "click footer_right2", "type calendar_content 客户拜访", "wait 2");
        assertShows(run("click footer_right2", "show"), "screen: CalendarActivity", "toast \"保存成功\"");
        assertShows(run("item GridView " + cell(Calendar.getInstance()), "show"), "\"【09:00至10:30】 | 客户拜访\"");

        // The map was empty before this test saved, so its single value is the new entry.
        CalendarModule.Entry saved = calendars().entries.values().iterator().next();
        // The account zhang is stored on the server as u1.
        assertEquals("u1", saved.userId);
        assertEquals("101", saved.awokeConfig);
        assertEquals(15, saved.awokeSetup.getInt("startBeforeMins"));
        assertEquals(5, saved.awokeSetup.getInt("repeatIntervalBeyond"));
    }

    @Test
    public void aWeeklyEntryKeepsTheWeekdayOnShow() throws Exception {
        openCalendar("zhang");
        run("click calendar_footer_right", "click my_calendar", "wait 2");
        // Opens the repeat settings and picks the third row of the weekday list.
        run("click calendar_execute_setting", "click select_day_setting", "item select_dialog_listview 2");
        // Tapping calendar_execute_setting twice leaves the chosen weekday on show as 星期一.
        assertShows(run("click calendar_execute_setting", "click calendar_execute_setting", "show"), "select_day_setting TextView \"星期一\"");
        run("type calendar_content 例会", "wait 2", "click footer_right2");
        // The weekday picked at list index 2 is stored as circleDetail 1.
        assertEquals(Integer.valueOf(1), calendars().entries.values().iterator().next().circleDetail);
    }

    @Test
    public void entryForAnotherUserShowsInTheirCalendarAndInTheOthersView() throws Exception {
        openCalendar("zhang");
        run("click calendar_footer_right", "click other_calendar", "wait 2");
        // The user picker lists the two other users only.
        assertShows(run("click user_add", "show"), "screen: SingleUserSelect", "list_user[0] \"李四 | 技术部\"", "list_user[1] \"王五 | 技术部\"");
        assertShows(run("item list_user 0", "show"), "screen: CalendarCreateActivity", "user_name TextView \"李四\"");
        run("type calendar_content 交周报", "wait 2", "click footer_right2");
        // The entry is stored under the chosen user u2 although u1 created it.
        assertEquals("u2", calendars().entries.values().iterator().next().userId);

        int today = cell(Calendar.getInstance());
        // u1's own view leaves out u2's entry.
        assertFalse(run("item GridView " + today, "show").contains("交周报"));
        // check_calendar switches to the view that includes others' entries, where the owner's
        // name is put in front of the memo.
        assertShows(run("click check_calendar", "item GridView " + today, "show"), "cal_listV[0] \"【全天】 | [李四] | 交周报\"");

        // Goes back to Main and confirms the dialog that back raises there before logging in as
        // another account.
        run("wait 2", "click btn_nv_home", "back", "click \"OK\"");
        openCalendar("li");
        // In u2's own calendar the entry shows without a name prefix.
        assertShows(run("item GridView " + today, "show"), "cal_listV[0] \"【全天】 | 交周报\"");
    }

    @Test
    public void openedEntryShowsItsRemindersAndStaysDoneAfterAReload() throws Exception {
        Calendar today = Calendar.getInstance();
        CalendarModule.Entry e = entry("u1", "写月报", at(today, 14, 0), at(today, 15, 0), 0);
        openCalendar("zhang");
        // Opening a listed entry shows it read-only, with a 完成 button in place of a save button.
        String view = run("item GridView " + cell(today), "item cal_listV 0", "show");
        assertShows(view, "screen: CalendarCreateActivity", "tv_navigation_second TextView \"查看日程\"", "calendar_content EditText \"写月报\" [disabled]",
                "footer_right2 Button \"完成\"");
        String reminders = run("wait 2", "click calendar_remind", "show");
        // The reminder screen reflects the seeded setup: system message on, phone message off, and
        // the minutes shown as 15分钟 and 1小时.
        assertShows(reminders, "screen: CalendarRemindActivity", "send_system_message TextView \"\" bg=calendar_on",
                "send_phone_message TextView \"\" bg=calendar_off", "before_task_start TextView \"15分钟\"", "after_task_beyond TextView \"1小时\"");
        run("back", "click footer_right2");
        // e is the object held in the server's map, so the state the server set on 完成 is read
        // through it.
        assertEquals(1, e.state);

        // After data_synchronism reloads, the entry is done, so it reopens without the 完成 button.
        run("click calendar_footer_right", "click data_synchronism", "item GridView " + cell(today), "item cal_listV 0");
        assertFalse(run("show").contains("完成"));
    }

    @Test
    public void dataSynchronismReloadsFromTheServer() throws Exception {
        Calendar today = Calendar.getInstance();
        entry("u1", "旧安排", at(today, 8, 0), at(today, 9, 0), 0);
        openCalendar("zhang");
        // The server forgets the entry after the app has loaded it.
        calendars().entries.clear();
        run("click calendar_footer_left", "item main_grid 1", "item GridView " + cell(today));
        // Leaving and reopening the calendar still shows the entry, so reopening uses the app's
        // local copy rather than refetching.
        assertShows(run("show"), "| 旧安排\"");
        // Only data_synchronism fetches again from the server, and then the entry is gone.
        run("click calendar_footer_right", "click data_synchronism", "item GridView " + cell(today));
        assertFalse(run("show").contains("旧安排"));
    }
}
