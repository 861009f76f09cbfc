/*
 * Tests the address book reached from Main's tile 4: the company, public and personal books from
 * the test server, pinyin grouping, the letter side bar, search, refresh, the reload of a reopened
 * book, the department view, and the row actions that start dialer, SMS and contact intents. Users
 * are added to or removed from the server's Store between screens to see when the app fetches the
 * book again. addUser gives each user a mobile number built from its id and leaves the other
 * numbers empty.
 */
package com.oa8000.android.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.AppTestBase;
import com.oa8000.android.R;

import oaserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

/** The address book's jobs, from Main's address tile. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends AppTestBase {

    private String openBook(int row) {
        login("zhang", "1234", false);
        assertShows(run("item main_grid 4", "show"), "screen: ContactMain", "list_info_contact[0] \"公司通讯录\"",
                "list_info_contact[1] \"公共通讯录\"", "list_info_contact[2] \"个人通讯录\"");
        // Row 0 is the company book, row 1 the public one and row 2 the personal one.
        return run("item list_info_contact " + row, "show");
    }

    private void addUser(String id, String name, String py, String deptId) {
        Store.User u = new Store.User();
        u.id = id;
        u.loginId = id;
        u.name = name;
        u.password = "1234";
        u.deptId = deptId;
        u.py = py;
        // For example, u4 gets the mobile 1380000u4.
        u.mobile = "1380000" + id;
        u.bizPhone = "";
        u.tel = "";
        u.avatar = "";
        server.store.addUser(u);
    }

    private void addQian() {
        // The letter Q puts this user between L and W, and d1 puts it in the 办公室 department.
        addUser("u4", "钱七", "Q", "d1");
    }

    @Test
    public void companyBookListsThePinyinGroupsWithTheAvatars() {
        String book = openBook(0);
        assertShows(book, "screen: ContactUser", "lvContact[0] \"L | 李四\"", "lvContact[1] \"W | 王五\"", "lvContact[2] \"Z | 张三\"");
        File avatars = new File(Environment.getExternalStorageDirectory(), App.APP_DIR_NAME + "/" + App.BASE_KEY + "/headImage");
        // Only u1's avatar is written to the headImage folder; u2 gets no file.
        assertTrue(new File(avatars, "u1.jpg").length() > 0);
        assertFalse(new File(avatars, "u2.jpg").exists());
    }

    @Test
    public void sideBarJumpsToTheFirstEntryOfALetter() throws Exception {
        for (char c = 'A'; c <= 'K'; c++) {
            // Adds eleven users A to K in d2, all sorting before L.
            addUser("x" + c, "员工" + c, String.valueOf(c), "d2");
        }
        openBook(0);
        Activity screen = phone.top();
        View bar = screen.findViewById(R.id.sideBar);
        ListView list = screen.findViewById(R.id.lvContact);
        // The letter overlay is a private field, so it is read by reflection.
        Field overlay = ContactUser.class.getDeclaredField("mDialogText");
        overlay.setAccessible(true);
        TextView letter = (TextView) overlay.get(screen);
        // Moves a finger down the bar 2 pixels at a time until the overlay shows C, or the bar
        // ends.
        for (int y = 0; y < bar.getHeight() && !"C".equals(letter.getText().toString()); y += 2) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y, 0));
        }
        assertEquals("C", letter.getText().toString());
        run("wait 0.1");
        // After a short wait for the scroll, C's entry is at position 2, after A and B.
        assertEquals(2, list.getFirstVisiblePosition());
    }

    @Test
    public void commonAndPersonalBooksComeFromTheServer() {
        login("zhang", "1234", false);
        // Opens the book page and returns with contact_btn_navigation to Main.
        assertShows(run("item main_grid 4", "wait 2", "click contact_btn_navigation", "show"), "screen: Main");
        assertShows(run("item main_grid 4", "item list_info_contact 1", "show"), "lvContact[0] \"Q | 前台\"", "lvContact[1] \"W | 物业服务\"");
        assertShows(run("wait 2", "click btn_nv_home", "item main_grid 4", "item list_info_contact 2", "show"), "lvContact[0] \"Z | 赵医生\"");
    }

    @Test
    public void typedNameFiltersTheList() {
        openBook(0);
        String shown = run("type searchInput 王", "show");
        assertShows(shown, "lvContact[0] \"W | 王五\"");
        assertFalse(shown.contains("lvContact[1]"));
        // A name not in the book leaves the list empty, and clearing the search brings all rows
        // back.
        assertFalse(run("type searchInput 赵", "show").contains("lvContact[0]"));
        assertShows(run("type searchInput ", "show"), "lvContact[2] \"Z | 张三\"");
    }

    @Test
    public void refreshFetchesTheBookAnew() {
        openBook(0);
        addQian();
        server.store.removeUser("u3");
        // footer_right2 fetches the whole book again: the removed u3 is gone and the added u4
        // appears.
        String shown = run("wait 2", "click footer_right2", "show");
        assertShows(shown, "toast \"通讯录数据更新完成\"", "lvContact[0] \"L | 李四\"", "lvContact[1] \"Q | 钱七\"",
                "lvContact[2] \"Z | 张三\"");
        assertFalse(shown.contains("王五"));
    }

    @Test
    public void reopenedCompanyBookSyncsWhatChangedSinceTheLastFetch() {
        openBook(0);
        server.store.removeUser("u2");
        addQian();
        // Reopening the company book picks up the changes made since the last fetch.
        String shown = run("wait 2", "click btn_nv_home", "item main_grid 4", "item list_info_contact 0", "show");
        assertShows(shown, "lvContact[0] \"Q | 钱七\"", "lvContact[1] \"W | 王五\"", "lvContact[2] \"Z | 张三\"");
        assertFalse(shown.contains("李四"));
    }

    @Test
    public void byDepartmentViewGroupsUsersUnderTheirDepartments() {
        addQian();
        openBook(0);
        String byDept = run("wait 2", "click desktop", "show");
        assertShows(byDept, "screen: ContactUserByDept");
        // Counts only from the first list row on, so department names elsewhere on the screen are
        // left out.
        String grouped = byDept.substring(byDept.indexOf("lvContact["));
        // 办公室 holds 张三 and 钱七, 技术部 李四 and 王五, each department under one header
        assertEquals(2, grouped.split("办公室").length - 1 + grouped.split("技术部").length - 1);
        // Searching and then clearing restores exactly the grouped list.
        assertShows(run("type searchInput 钱", "type searchInput ", "show"), grouped);
        // desktop toggles back to the pinyin list.
        assertShows(run("wait 2", "click desktop", "show"), "screen: ContactUser", "lvContact[0] \"L | 李四\"");
    }

    @Test
    public void rowActionsHandTheNumberToThePhonesApps() {
        openBook(0);
        // Opens the action buttons of row 2, the logged-in user's own row.
        run("click lvContact[2].animation_click_layout");
        assertShows(run("click lvContact[2].contactitem_avatar_1", "show"), "\"拨打电话\"",
                "select_dialog_listview[0] \"办公：010-62000001\"", "select_dialog_listview[1] \"手机：13800000001\"");
        assertShows(run("item select_dialog_listview 1"), "started: android.intent.action.DIAL tel:13800000001");
        run("click lvContact[2].contactitem_avatar_2");
        // The SMS target is the office number with its dash removed: 010-62000001 becomes
        // 01062000001.
        assertShows(run("item select_dialog_listview 0"), "started: android.intent.action.SENDTO smsto:01062000001");
        assertShows(run("click lvContact[2].contactitem_avatar_3", "show"), "select_dialog_listview[0] \"新建联系人\"");
        // Adding a contact passes the name, the mobile as the phone and the office number as the
        // second phone.
        assertShows(run("item select_dialog_listview 0"), "started: android.intent.action.INSERT", "name=张三",
                "phone=13800000001", "secondary_phone=010-62000001");
    }
}
