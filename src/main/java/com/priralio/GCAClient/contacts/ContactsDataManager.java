/*
 * Every read and write goes through a ContentResolver or SharedPreferences fetched from the stored
 * context on each call, so an instance keeps no other state. Friend lookups funnel through
 * queryFriends, which picks the sort order from the locale setting; the search variants add a
 * search clause on top of a fixed selection such as the account or favorites filter. Favorites
 * rows point back at friends through f_seq, and deleteFavorite clears the matching friend's
 * favorite columns before it removes the row. Methods that return a Cursor leave it open, so the
 * caller must close it.
 */
package com.priralio.GCAClient.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.GBContactsProvider.FacebookColumns;
import com.priralio.GCAClient.contacts.GBContactsProvider.FavoritesColumns;
import com.priralio.GCAClient.contacts.GBContactsProvider.FriendsColumns;
import com.priralio.GCAClient.contacts.GBContactsProvider.GivemeInfoColumns;
import com.priralio.GCAClient.contacts.GBContactsProvider.NoticesColumns;
import com.priralio.GCAClient.setting.SettingUtil;

/**
 * Reads and writes the friends, favorites, giveme_info, notices and facebook tables of
 * GBContactsProvider, the phone's own contacts, and the contacts and country database versions
 * kept in preferences. The constructor only keeps the context, so the country provider can create
 * one in its onCreate.
 */
public class ContactsDataManager {
    /**
     * Private preferences file holding two strings under CONTACTS_VERSION and DB_VERSION; both
     * read back as "" until first set.
     */
    private static final String CONTACTS_PREF = "contacts_pref";
    private static final String CONTACTS_VERSION = "contacts_version";
    private static final String DB_VERSION = "db_version";

    /**
     * NULL != '' is not true in SQL, so rows with a NULL account drop out here as well;
     * WITHOUT_GCID names NULL and '' explicitly, so the two filters split the friends table with
     * no row in both or in neither.
     */
    private static final String WITH_GCID = FriendsColumns.ACCOUNT_ID + " != ''";
    private static final String WITHOUT_GCID = "(" + FriendsColumns.ACCOUNT_ID + " IS NULL OR " + FriendsColumns.ACCOUNT_ID + " = '')";
    /**
     * deleteFavorite resets this flag to 0, so a friend removed that way shows up in this list
     * again.
     */
    private static final String WITHOUT_FAVORITES = FriendsColumns.IS_FAVORITES + " = 0";

    /**
     * The only field; the resolver and the preferences are looked up from it on every call.
     */
    private Context mContext;

    public ContactsDataManager(Context context) {
        mContext = context;
    }

    private ContentResolver resolver() {
        return mContext.getContentResolver();
    }

    // The Korean locale (0) orders by the Korean key, as the call log does.
    private Cursor queryFriends(String selection, String[] selectionArgs) {
        // Any other index orders by sort_order; name breaks ties between rows with the same sort
        // key.
        String order = SettingUtil.getLocaleSet(mContext) == 0 ? "sort_order_kor, name" : "sort_order, name";
        // A null projection returns every column of the friends table.
        return resolver().query(GBContactsProvider.CONTENT_URI_FRIENDS, null, selection, selectionArgs, order);
    }

    // An empty search clause (empty word) leaves only the other condition.
    private Cursor queryFriendsBySearchWord(String selection, String[] selectionArgs, String searchWord) {
        String search = ContactNameUtil.buildSearchWhereClause(searchWord, FriendsColumns.NAME, FriendsColumns.NUMBER,
                FriendsColumns.INITIAL, true);
        if (search.equals("")) {
            return queryFriends(selection, selectionArgs);
        }
        // Without a base selection the search clause stands alone; otherwise both must hold, and
        // the base clause comes first so its selectionArgs still line up with its ? marks.
        return queryFriends(selection == null ? search : selection + " AND " + search, selectionArgs);
    }

    /**
     * The getters below pair a fixed filter with an optional search word and hand back the cursor
     * from queryFriends.
     */
    public Cursor getFrends() {
        return queryFriends(null, null);
    }

    public Cursor getFrendsBySearchWord(String searchWord) {
        return queryFriendsBySearchWord(null, null, searchWord);
    }

    public Cursor getFrendsWithoutFavorites() {
        return queryFriends(WITHOUT_FAVORITES, null);
    }

    public Cursor getFrendsWithoutFavoritesBySearchWord(String searchWord) {
        return queryFriendsBySearchWord(WITHOUT_FAVORITES, null, searchWord);
    }

    public Cursor getFriendsWithGCID() {
        return queryFriends(WITH_GCID, null);
    }

    public Cursor getFriendsWithGCIDBySearchWord(String searchWord) {
        return queryFriendsBySearchWord(WITH_GCID, null, searchWord);
    }

    public Cursor getFriendsWithOutGCID() {
        return queryFriends(WITHOUT_GCID, null);
    }

    public Cursor getFriendsWithOutGCIDBySearchWord(String searchWord) {
        return queryFriendsBySearchWord(WITHOUT_GCID, null, searchWord);
    }

    // Friends whose country number is one talk time can be sent to; talk time needs no account.
    private String[] ttNumbers() {
        return mContext.getResources().getStringArray(R.array.talk_time_available_country_number);
    }

    private String ttSelection(int count) {
        // Builds one placeholder per number, so count 3 gives N_NUMBER + " IN (?, ?, ?)" and each
        // country number is bound as an argument rather than pasted into the SQL.
        StringBuilder sb = new StringBuilder(FriendsColumns.N_NUMBER + " IN (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(")").toString();
    }

    public Cursor getFriendsTTAvailable() {
        String[] numbers = ttNumbers();
        // The same array sizes the placeholder list and fills it, so the two cannot disagree.
        return queryFriends(ttSelection(numbers.length), numbers);
    }

    public Cursor getFriendsTTAvailableBySearchWord(String searchWord) {
        String[] numbers = ttNumbers();
        return queryFriendsBySearchWord(ttSelection(numbers.length), numbers, searchWord);
    }

    public Cursor getFriendByNumber(String number) {
        // Exact match on the stored number string.
        return queryFriends(FriendsColumns.NUMBER + " = ?", new String[] { number });
    }

    /**
     * The name of the friend whose account is idOrNumber, else of one whose number is number or
     * idOrNumber. Returns "" when none is stored.
     */
    public String getFriendName(String number, String idOrNumber) {
        String name = "";
        // Three arguments: idOrNumber for the account test, then number and idOrNumber for the IN
        // list, so a value that is either an account id or a number is tried both ways.
        Cursor c = queryFriends("(" + WITH_GCID + " AND " + FriendsColumns.ACCOUNT_ID + " = ?) OR "
                + FriendsColumns.NUMBER + " IN (?, ?)", new String[] { idOrNumber, number, idOrNumber });
        if (c != null) {
            // An account match comes first.
            while (c.moveToNext()) {
                // For example, a number-only row naming A followed by an account row naming B
                // gives B, and the reverse order also gives B, because a number-only row cannot
                // replace a name already set.
                if (name.equals("") || idOrNumber.equals(c.getString(c.getColumnIndex(FriendsColumns.ACCOUNT_ID)))) {
                    name = c.getString(c.getColumnIndex(FriendsColumns.NAME));
                }
            }
            c.close();
        }
        return name;
    }

    public void deleteFriend() {
        // A null selection deletes every row of the friends table.
        resolver().delete(GBContactsProvider.CONTENT_URI_FRIENDS, null, null);
    }

    /** Null values leave their columns unchanged. */
    public void updateFriend(String rowId, String name, String number, String nationNumber, String accountId,
            int isFavorites, int favorIndex) {
        ContentValues values = new ContentValues();
        if (name != null) values.put(FriendsColumns.NAME, name);
        if (number != null) values.put(FriendsColumns.NUMBER, number);
        if (nationNumber != null) values.put(FriendsColumns.N_NUMBER, nationNumber);
        if (accountId != null) values.put(FriendsColumns.ACCOUNT_ID, accountId);
        // These two ints are always written, so a caller that only renames must pass the row's
        // current flag and index; deleteFavorite uses 0 and -1 as the cleared values.
        values.put(FriendsColumns.IS_FAVORITES, isFavorites);
        values.put(FriendsColumns.FAVOR_INDEX, favorIndex);
        // Matches one row by _id; an unknown rowId updates nothing.
        resolver().update(GBContactsProvider.CONTENT_URI_FRIENDS, values, FriendsColumns._ID + " = ?", new String[] { rowId });
    }

    /** A favorite's seq is its slot on the home screen and f_seq the friend's seq. */
    public void insertFavorite(int slot, int seq, String name, String number, String nationNumber, String gcid,
            String ownerId) {
        ContentValues values = new ContentValues();
        values.put(FavoritesColumns.SEQ, slot);
        values.put(FavoritesColumns.F_SEQ, seq);
        values.put(FavoritesColumns.NAME, name);
        values.put(FavoritesColumns.NUMBER, number);
        values.put(FavoritesColumns.N_NUMBER, nationNumber);
        values.put(FavoritesColumns.GCID, gcid);
        // The owner id scopes favorites to one account; getFavorites, arrangeFavorites and
        // deleteFavoriteByOwner all filter on it.
        values.put(FavoritesColumns.OWNER_ID, ownerId);
        resolver().insert(GBContactsProvider.CONTENT_URI_FAVORITES, values);
    }

    public Cursor getFavorites(String ownerId) {
        return resolver().query(GBContactsProvider.CONTENT_URI_FAVORITES, null, FavoritesColumns.OWNER_ID + " = ?",
                new String[] { ownerId }, FavoritesColumns.SEQ);
    }

    public Cursor getFavoritesOnlyFseq(String ownerId) {
        // Returns just the slot and the friend's seq, in slot order.
        return resolver().query(GBContactsProvider.CONTENT_URI_FAVORITES,
                new String[] { FavoritesColumns.SEQ, FavoritesColumns.F_SEQ }, FavoritesColumns.OWNER_ID + " = ?",
                new String[] { ownerId }, FavoritesColumns.SEQ);
    }

    /** Renumbers the owner's slots 0, 1, 2... in their order, closing the gaps deletes leave. */
    public void arrangeFavorites(String ownerId) {
        // getFavorites sorts by SEQ, so the cursor position is each row's rank among this owner's
        // favorites.
        Cursor c = getFavorites(ownerId);
        if (c != null) {
            ContentValues values = new ContentValues();
            while (c.moveToNext()) {
                // Slots 0, 2 and 5 become 0, 1 and 2; one values object serves every row because
                // SEQ is its only key and is overwritten each pass.
                values.put(FavoritesColumns.SEQ, c.getPosition());
                resolver().update(GBContactsProvider.CONTENT_URI_FAVORITES, values, FavoritesColumns._ID + " = ?",
                        new String[] { c.getString(c.getColumnIndex(FavoritesColumns._ID)) });
            }
            c.close();
        }
    }

    /** Deletes one favorite row by _id; its friend can then be chosen again. */
    public void deleteFavorite(String id) {
        ContentValues values = new ContentValues();
        values.put(FriendsColumns.IS_FAVORITES, 0);
        values.put(FriendsColumns.FAVOR_INDEX, -1);
        // The friend is cleared first because the subquery finds it through the favorites row,
        // which the delete below removes; in the other order the subquery would match nothing. The
        // subquery names the favorites table directly.
        resolver().update(GBContactsProvider.CONTENT_URI_FRIENDS, values, FriendsColumns.SEQ
                + " IN (SELECT " + FavoritesColumns.F_SEQ + " FROM favorites WHERE " + FavoritesColumns._ID + " = ?)",
                new String[] { id });
        resolver().delete(GBContactsProvider.CONTENT_URI_FAVORITES, FavoritesColumns._ID + " = ?", new String[] { id });
    }

    /** Deletes the favorites that point at the friend with this seq. */
    public void deleteFavoriteBySeq(String seq) {
        // Unlike deleteFavorite, this leaves the friend's favorite flag and index as they are.
        resolver().delete(GBContactsProvider.CONTENT_URI_FAVORITES, FavoritesColumns.F_SEQ + " = ?", new String[] { seq });
    }

    public void deleteFavoriteByOwner(String ownerId) {
        // Removes every favorite of one owner, again without touching the friends table.
        resolver().delete(GBContactsProvider.CONTENT_URI_FAVORITES, FavoritesColumns.OWNER_ID + " = ?", new String[] { ownerId });
    }

    public Cursor getGivemeInfoByGCID(String gcid) {
        // Newest first, by the DATE that insertGivemeInfo stamps.
        return resolver().query(GBContactsProvider.CONTENT_URI_GIVEME_INFO, null, GivemeInfoColumns.GCID + " = ?",
                new String[] { gcid }, GivemeInfoColumns.DATE + " DESC");
    }

    public void insertGivemeInfo(String telno, String ncode, String gcid, String msg) {
        ContentValues values = new ContentValues();
        // Milliseconds at insert time; the DESC order of getGivemeInfoByGCID relies on it.
        values.put(GivemeInfoColumns.DATE, System.currentTimeMillis());
        values.put(GivemeInfoColumns.TELNO, telno);
        values.put(GivemeInfoColumns.NCODE, ncode);
        values.put(GivemeInfoColumns.GCID, gcid);
        values.put(GivemeInfoColumns.MSG, msg);
        resolver().insert(GBContactsProvider.CONTENT_URI_GIVEME_INFO, values);
    }

    public void deleteGivemeInfo(String gcid) {
        // Removes every row for this gcid at once.
        resolver().delete(GBContactsProvider.CONTENT_URI_GIVEME_INFO, GivemeInfoColumns.GCID + " = ?", new String[] { gcid });
    }

    /**
     * Nothing here stops a second row with the same seq; isNoticesItem lets a caller check first.
     */
    public void insertNotices(int seq, String imageUrl, String linkUrl) {
        ContentValues values = new ContentValues();
        values.put(NoticesColumns.SEQ, seq);
        values.put(NoticesColumns.IMAGE_URL, imageUrl);
        values.put(NoticesColumns.LINK_URL, linkUrl);
        resolver().insert(GBContactsProvider.CONTENT_URI_NOTICES, values);
    }

    private boolean exists(Uri uri, String selection, String... args) {
        // The varargs become the selection arguments, in the order of the ? marks.
        Cursor c = resolver().query(uri, null, selection, args, null);
        // A null cursor counts as not found, and any cursor is closed before returning.
        boolean found = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        return found;
    }

    public boolean isNoticesItem(int seq) {
        return exists(GBContactsProvider.CONTENT_URI_NOTICES, NoticesColumns.SEQ + " = ?", String.valueOf(seq));
    }

    /** True once the user asked not to see the notice again (updateNotice(seq, 1)). */
    public boolean isNoticesItemShow(int seq) {
        return exists(GBContactsProvider.CONTENT_URI_NOTICES, NoticesColumns.SEQ + " = ? AND " + NoticesColumns.ISCHECK + " = 1",
                String.valueOf(seq));
    }

    public void updateNotice(int seq, int isCheck) {
        ContentValues values = new ContentValues();
        values.put(NoticesColumns.ISCHECK, isCheck);
        // Updates every notice row with this seq.
        resolver().update(GBContactsProvider.CONTENT_URI_NOTICES, values, NoticesColumns.SEQ + " = ?",
                new String[] { String.valueOf(seq) });
    }

    public boolean isFacebookItem(String facebookId) {
        return exists(GBContactsProvider.CONTENT_URI_FACEBOOK, FacebookColumns.FACEBOOK_ID + " = ?", facebookId);
    }

    public void insertFacebook(String facebookId, int isSetSendoutPw) {
        ContentValues values = new ContentValues();
        values.put(FacebookColumns.FACEBOOK_ID, facebookId);
        values.put(FacebookColumns.IS_SET_SNENDOUT_PW, isSetSendoutPw);
        resolver().insert(GBContactsProvider.CONTENT_URI_FACEBOOK, values);
    }

    /** The phone's contacts (_id, display name, has-number flag), or null without a contacts provider. */
    public Cursor getOemContacts() {
        return resolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER }, null, null,
                ContactsContract.Contacts.DISPLAY_NAME);
    }

    /** The phone numbers of one phone contact, or null when it has none. */
    public String[] getNumberByOemContactId(String contactId) {
        // Stays null when the cursor is null or empty, so callers tell "no numbers" apart without
        // an empty array.
        String[] numbers = null;
        Cursor c = resolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
        if (c != null) {
            if (c.getCount() > 0) {
                numbers = new String[c.getCount()];
                while (c.moveToNext()) {
                    // The cursor position indexes the array, so two numbers land in [0] and [1] in
                    // row order; column 0 is the only projected column.
                    numbers[c.getPosition()] = c.getString(0);
                }
            }
            c.close();
        }
        return numbers;
    }

    /** The logged-in user's id from the first user_info row, or "". */
    public String getAccountId() {
        return SettingUtil.getUserId(mContext);
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file readable by this app only.
        return mContext.getSharedPreferences(CONTACTS_PREF, Context.MODE_PRIVATE);
    }

    public String getContactsVerion() {
        return prefs().getString(CONTACTS_VERSION, "");
    }

    public void setContactsVersion(String version) {
        // commit() writes to disk before returning and blocks the calling thread; its success
        // result is not checked.
        prefs().edit().putString(CONTACTS_VERSION, version).commit();
    }

    public String getDBVersion() {
        return prefs().getString(DB_VERSION, "");
    }

    public void setDBVersion(String version) {
        prefs().edit().putString(DB_VERSION, version).commit();
    }
}
