package com.nordenia.club;

import static com.nordenia.club.AppDriver.click;
import static com.nordenia.club.AppDriver.confirm;
import static com.nordenia.club.SecretSteps.dialogSave;
import static com.nordenia.club.SecretSteps.main;
import static com.nordenia.club.SecretSteps.pin;
import static com.nordenia.club.SecretSteps.prefs;
import static com.nordenia.club.SecretSteps.row;
import static com.nordenia.club.SecretSteps.shortcut;
import static com.nordenia.club.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.nordenia.club.dao.DBHelper;
import com.nordenia.club.service.SecretAccountService;
import com.nordenia.club.service.SecretItemService;
import com.nordenia.club.service.SecretService;
import com.nordenia.club.util.Des;
import com.nordenia.club.vo.Secret;
import com.nordenia.club.vo.SecretAccount;
import com.nordenia.club.vo.SecretItem;
import com.nordenia.club.vo.SecretTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecretTest {

    private static void choose(Activity a, int spinnerId, String value) {
        Spinner s = a.findViewById(spinnerId);
        s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(value));
    }

    private static int indexOf(ListView lv, String title) {
        for (int i = 0; i < lv.getCount(); i++) {
            if (title.equals(((Secret) lv.getItemAtPosition(i)).title)) {
                return i;
            }
        }
        return -1;
    }

    private static String storedContent(String account) {
        SQLiteDatabase db = DBHelper.getInstance(AppDriver.app(), "ClubDB.db3", null, 380).getReadableDatabase();
        Cursor c = db.rawQuery("select CONTENT from TBL_SECRET where ACCOUNT=?", new String[] {account});
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    private static int find(ListView lv, String content) {
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            String c = o instanceof SecretTitle ? ((SecretTitle) o).content
                    : o instanceof SecretAccount ? ((SecretAccount) o).content : ((SecretItem) o).content;
            if (content.equals(c)) {
                return i;
            }
        }
        return -1;
    }

    /** Adds an entry on the password book, typing a new title, account and password into the libraries. */
    private static ListView addEntry(AppDriver d, Activity book, String title, String account, String pass) {
        click(book, R.id.btn_add);
        Activity edit = d.next();
        click(edit, R.id.btn_add_secret_title);
        dialogSave(R.id.edit_title_content, title);
        click(edit, R.id.btn_add_secret_account);
        dialogSave(R.id.edit_account_content, account);
        click(edit, R.id.btn_add_secret_item);
        dialogSave(R.id.edit_secret_content, pass);
        type(edit, R.id.edit_secret_comment, "work");
        click(edit, R.id.btn_save);
        return ((ListActivity) d.back()).getListView();
    }

    @Test
    public void lockedBookOpensWithPinAndKeepsEntriesEncoded() throws Exception {
        prefs().edit().putString("key_password", "123456").putBoolean("key_is_secret", true).commit();
        AppDriver d = new AppDriver();
        main(d);
        Activity pw = shortcut(d, R.string.str_secret_book, false);
        assertTrue(pw instanceof PasswordActivity);
        pin(pw, "123456");
        SecretBookActivity book = (SecretBookActivity) d.next();
        String atlas = "Atlas";

        ListView lv = addEntry(d, book, atlas, "me@mail.example", "pa55");
        assertEquals(new Des().encode("pa55"), storedContent("me@mail.example"));
        assertTrue(AppDriver.screenText(book).contains("- pa55"));

        // edit: the entry opens with its values, and the change is saved
        row(lv, indexOf(lv, atlas), false);
        Activity edit = d.next();
        assertEquals("pa55", ((Spinner) edit.findViewById(R.id.spinner_secret_content)).getSelectedItem());
        type(edit, R.id.edit_secret_comment, "home");
        click(edit, R.id.btn_save);
        d.back();
        assertEquals("home", new SecretService(book).getSecretByTitle(atlas).comment);

        // sort by account: the only entry with an account goes after the empty ones
        Menu menu = new RoboMenu(book);
        book.onCreateOptionsMenu(menu);
        book.onOptionsItemSelected(menu.getItem(1));
        assertEquals(lv.getCount() - 1, indexOf(lv, atlas));
        book.onOptionsItemSelected(menu.getItem(0));
        assertEquals(atlas, ((Secret) lv.getItemAtPosition(0)).title);

        // delete
        row(lv, indexOf(lv, atlas), true);
        confirm();
        assertEquals(-1, indexOf(lv, atlas));
    }

    @Test
    public void wrongPinReturnsToMainWithItsMessage() {
        prefs().edit().putString("key_password", "123456").putBoolean("key_is_secret", true).commit();
        AppDriver d = new AppDriver();
        main(d);
        pin(shortcut(d, R.string.str_secret_book, false), "654321");
        assertTrue(d.next() instanceof MainActivity);
        assertTrue(ShadowToast.showedToast(AppDriver.app().getString(R.string.error_error_pass)));
    }

    @Test
    public void quickEntryStoresEntryAndFillsTheLibraries() {
        AppDriver d = new AppDriver();
        main(d);
        Activity quick = shortcut(d, R.string.str_secret_book, true);
        type(quick, R.id.edit_secret_title, "Forum");
        type(quick, R.id.edit_secret_account, "neo");
        type(quick, R.id.edit_secret_content, "s3cret");
        click(quick, R.id.btn_save);
        assertTrue(d.back() instanceof MainActivity);
        Secret s = new SecretService(quick).getSecretByTitle("Forum");
        assertEquals("neo", s.account);
        assertEquals("s3cret", s.content);
        assertTrue(new SecretAccountService(quick).getAllSecretAccountContents().contains("neo"));
        assertTrue(new SecretItemService(quick).getAllSecretItemContents().contains("s3cret"));
    }

    @Test
    public void aPasswordAlreadyInTheLibraryIsNotAddedAgain() {
        AppDriver d = new AppDriver();
        main(d);
        SecretBookActivity book = (SecretBookActivity) shortcut(d, R.string.str_secret_book, false);
        int n = new SecretItemService(book).getAllSecretItems().size();
        for (int i = 0; i < 2; i++) {
            click(book, R.id.btn_add);
            Activity edit = d.next();
            click(edit, R.id.btn_add_secret_item);
            dialogSave(R.id.edit_secret_content, "same");
            click(edit, R.id.btn_cancel);
            d.back();
        }
        assertEquals(n + 1, new SecretItemService(book).getAllSecretItems().size());
    }

    @Test
    public void librariesAddRenameIntoEntriesAndRefuseDeletingWhatIsUsed() {
        AppDriver d = new AppDriver();
        main(d);
        SecretBookActivity book = (SecretBookActivity) shortcut(d, R.string.str_secret_book, false);
        SecretService secrets = new SecretService(book);
        String mail = book.getString(R.string.str_email_one);
        String phone = book.getString(R.string.str_account_one);
        String birthday = book.getString(R.string.str_secret_one);
        // an entry that uses a library account and password
        click(book, R.id.btn_add);
        Activity edit = d.next();
        choose(edit, R.id.spinner_secret_title, mail);
        choose(edit, R.id.spinner_secret_account, phone);
        choose(edit, R.id.spinner_secret_content, birthday);
        click(edit, R.id.btn_save);
        d.back();

        int[] buttons = {R.id.btn_title_lib, R.id.btn_account_lib, R.id.btn_secret_lib};
        int[] addFields = {R.id.edit_title_content, R.id.edit_account_content, R.id.edit_secret_content};
        int[] renameFields = {R.id.edit_title_content, R.id.edit_secret_content, R.id.edit_secret_content};
        int[] refused = {R.string.message_del_secret_title_refused, R.string.message_del_secret_account_refused,
                R.string.message_del_secret_item_refused};
        String[] used = {mail, phone, birthday};
        for (int k = 0; k < 3; k++) {
            click(book, buttons[k]);
            ListView lv = ((ListActivity) d.next()).getListView();
            int n = lv.getCount();
            click(d.top(), R.id.btn_add);
            dialogSave(addFields[k], "new" + k);
            assertEquals(n + 1, lv.getCount());
            row(lv, find(lv, used[k]), false);
            dialogSave(renameFields[k], "renamed" + k);
            row(lv, find(lv, "renamed" + k), true);
            confirm();
            assertEquals(book.getString(refused[k]), ShadowToast.getTextOfLatestToast());
            assertEquals(n + 1, lv.getCount());
            row(lv, find(lv, "new" + k), true);
            confirm();
            assertEquals(-1, find(lv, "new" + k));
            d.back();
        }
        Secret s = secrets.getSecretByAccount("renamed1").get(0);
        assertEquals("renamed0", s.title);
        assertEquals("renamed2", s.content);
        assertTrue(indexOf(book.getListView(), "renamed0") >= 0);
    }
}
