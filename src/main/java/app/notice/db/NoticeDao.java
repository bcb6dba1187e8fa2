/*
 * Stores and reads notice records in the local SQLite table list_noticeinfo, and every query,
 * write and delete is scoped to the puid of the account that AccountManager currently reports.
 * toContentValues and rowMapper are the two halves of the column mapping: every write goes through
 * the first and every read that yields NoticeInfo objects goes through the second, so a column
 * added to one must be added to the other. A row is identified by puid, id and sendTag together,
 * and save uses that key to choose between update and insert. Most list and search methods share
 * one paging scheme: with no maxId they return all pinned rows by topTime and then the first 20
 * unpinned rows by id descending, and with a maxId they return the next 20 unpinned rows whose id
 * is below it. The counting methods return a single count(1) value, or 0 when no result row comes
 * back.
 */
package app.notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;

import app.core.mobile.dao.BaseDao;
import app.core.common.data.RowMapper;
import app.core.common.data.SimpleRowMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseDao, whose exist, get and query helpers turn the cursors built here into results;
 * database handles come from DbManager on every call, and the class declares no instance fields of
 * its own.
 */
public class NoticeDao extends BaseDao {

    /**
     * Lazily created shared instance filled by getInstance; it stays null until the first call.
     */
    public static NoticeDao instance;

    /**
     * Passes the context to BaseDao; getInstance hands it the application context, while a direct
     * call uses whatever context the caller supplies.
     */
    public NoticeDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build separate
     * instances. The application context is stored instead of the given one because it lives as
     * long as the process, so an Activity passed here is not held by the singleton.
     */
    public static synchronized NoticeDao getInstance(Context context) {
        if (null == instance) {
            instance = new NoticeDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds the full row for a notice. The puid column comes from the current account, not from
     * the item, so the same NoticeInfo saved under another account lands in a different row.
     * Several fields are written through their ...Str getters (getToNameStr, getReceiverArrayStr,
     * getToccStr, getExtendParamStr, getImgStr, getReplyStr, getIssuingArrayStr), and rowMapper
     * reads the same columns back through the matching ...Str setters.
     */
    private ContentValues toContentValues(NoticeInfo item) {
        ContentValues cv = new ContentValues();
        // Reads the account on every call; if getAccount returned null this line would throw
        // before any write, so callers need a logged-in account.
        cv.put("puid", AccountManager.getInstance().getAccount().getPuid());
        cv.put("id", item.getId());
        cv.put("logo", item.getLogo());
        cv.put("title", item.getTitle());
        cv.put("content", item.getContent());
        cv.put("createrPuid", item.getCreaterPuid());
        cv.put("insertTime", item.getInsertTime());
        cv.put("createrName", item.getCreaterName());
        // Column name and getter differ here: the toNames column holds getToNameStr, which
        // rowMapper restores through setToNameStr.
        cv.put("toNames", item.getToNameStr());
        cv.put("sourceType", item.getSourceType());
        cv.put("tag", item.getTag());
        cv.put("idCode", item.getIdCode());
        cv.put("send_sign", item.getSend_sign());
        cv.put("top", item.getTop());
        cv.put("count_all", item.getCount_all());
        cv.put("count_read", item.getCount_read());
        cv.put("isread", item.getIsread());
        cv.put("readStatus", item.getReadStatus());
        cv.put("folderId", item.getFolderId());
        cv.put("letterMode", item.getLetterMode());
        cv.put("allowComments", item.getAllowComments());
        cv.put("receiverArray", item.getReceiverArrayStr());
        cv.put("tocc", item.getToccStr());
        // editor_data_id stores getEditorId; because the column name and accessor name differ, a
        // rename must touch both this line and the matching setEditorId read in rowMapper.
        cv.put("editor_data_id", item.getEditorId());
        cv.put("is_rtf", item.getIsRtf());
        cv.put("rtf_content", item.getRtf_content());
        cv.put("extend_param", item.getExtendParamStr());
        cv.put("imgs", item.getImgStr());
        cv.put("attachment", item.getAttachment());
        cv.put("reply", item.getReplyStr());
        cv.put("issuing_dept_id", item.getIssuingDeptId());
        cv.put("sourceUrl", item.getSourceUrl());
        cv.put("isProcess", item.getIsProcess());
        cv.put("status", item.getStatus());
        cv.put("issuingArray", item.getIssuingArrayStr());
        cv.put("sendTag", item.getSendTag());
        cv.put("topTime", item.getTopTime());
        return cv;
    }

    /**
     * Public shared mapper that turns the current cursor row into a NoticeInfo using the getInt,
     * getLong and getString helpers available from SimpleRowMapper, looking each column up by
     * name. It reads back every column toContentValues writes except puid, which stays in the
     * table only as a filter.
     */
    public static final RowMapper<NoticeInfo> rowMapper = new SimpleRowMapper<NoticeInfo>() {
        @Override
        public NoticeInfo mapRow(Cursor cursor) throws SQLiteException {
            NoticeInfo item = new NoticeInfo();
            // id is read as an int, while getById takes a String and getByIdAndSendTag an int;
            // both end up as string query arguments.
            item.setId(getInt(cursor, "id"));
            item.setLogo(getString(cursor, "logo"));
            item.setTitle(getString(cursor, "title"));
            item.setContent(getString(cursor, "content"));
            item.setCreaterPuid(getInt(cursor, "createrPuid"));
            // insertTime and topTime are the only columns read with getLong; every other numeric
            // column goes through getInt.
            item.setInsertTime(getLong(cursor, "insertTime"));
            item.setCreaterName(getString(cursor, "createrName"));
            item.setToNameStr(getString(cursor, "toNames"));
            item.setSourceType(getInt(cursor, "sourceType"));
            item.setTag(getString(cursor, "tag"));
            item.setIdCode(getString(cursor, "idCode"));
            item.setSend_sign(getInt(cursor, "send_sign"));
            item.setTop(getInt(cursor, "top"));
            item.setCount_all(getInt(cursor, "count_all"));
            item.setCount_read(getInt(cursor, "count_read"));
            item.setIsread(getInt(cursor, "isread"));
            item.setReadStatus(getInt(cursor, "readStatus"));
            item.setFolderId(getInt(cursor, "folderId"));
            item.setLetterMode(getString(cursor, "letterMode"));
            item.setAllowComments(getInt(cursor, "allowComments"));
            item.setReceiverArrayStr(getString(cursor, "receiverArray"));
            item.setToccStr(getString(cursor, "tocc"));
            item.setEditorId(getString(cursor, "editor_data_id"));
            item.setIsRtf(getInt(cursor, "is_rtf"));
            item.setRtf_content(getString(cursor, "rtf_content"));
            item.setExtendParamStr(getString(cursor, "extend_param"));
            item.setImgStr(getString(cursor, "imgs"));
            item.setAttachment(getString(cursor, "attachment"));
            item.setReplyStr(getString(cursor, "reply"));
            item.setIssuingDeptId(getString(cursor, "issuing_dept_id"));
            item.setSourceUrl(getString(cursor, "sourceUrl"));

            item.setIsProcess(getInt(cursor, "isProcess"));
            item.setStatus(getInt(cursor, "status"));
            item.setIssuingArrayStr(getString(cursor, "issuingArray"));
            item.setSendTag(getInt(cursor, "sendTag"));
            // topTime is the key that orders pinned rows, newest first, in every first-page query.
            item.setTopTime(getLong(cursor, "topTime"));
            return item;
        }
    };

    /**
     * Plain insert with no conflict handling; SQLiteDatabase.insert returns the new row ID or -1
     * on error, so ret > 0 reads as success. save calls exists first so that this path is taken
     * only when no row with the same puid, id and sendTag was found.
     */
    public boolean insert2(NoticeInfo item) {
        SQLiteDatabase db = DbManager.getWritableDatabase();
        ContentValues cv = toContentValues(item);
        long ret = db.insert("list_noticeinfo", null, cv);
        return ret > 0;
    }

    /**
     * Rewrites every column of the row matching the current puid, the item id and the item
     * sendTag, including id and sendTag themselves with the same values; returns false when no row
     * matched, for example when the item was never inserted.
     */
    public boolean update2(NoticeInfo item) {
        SQLiteDatabase db = DbManager.getWritableDatabase();
        String where = "puid =? and id =? and sendTag =?";
        // id and sendTag are turned into strings with + "" because selection arguments are bound
        // as strings.
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), item.getId() + "", item.getSendTag() + ""};
        ContentValues cv = toContentValues(item);
        int count = db.update("list_noticeinfo", cv, where, args);
        return count > 0;
    }

    /**
     * Upsert by the puid-id-sendTag key: a null item returns false without touching the database;
     * otherwise exists decides between update2 and insert2, and the result is whichever of those
     * reports. The check and the write are two separate database calls with no transaction around
     * them.
     */
    public boolean save(NoticeInfo item) {
        if (item == null) {
            return false;
        }
        boolean exists = exists(item);
        if (exists) {
            return update2(item);
        }
        return insert2(item);
    }

    /**
     * Saves each item in order through save and ignores each individual result, so true only means
     * the list was non-null and non-empty; null elements are passed to save, which returns false
     * for them without stopping the loop. A null or empty list returns false.
     */
    public boolean saveAll(List<NoticeInfo> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (NoticeInfo item : items) {
            save(item);
        }
        return true;
    }

    /**
     * Queries all columns for the key row and returns what the inherited exist helper reports for
     * that cursor; the key is the same one update2 and getByInfo use, so a true result here is
     * what sends save down the update path.
     */
    public boolean exists(NoticeInfo item) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String where = "puid =? and id =? and sendTag =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), item.getId() + "", item.getSendTag() + ""};
        Cursor cursor = db.query("list_noticeinfo", null, where, args, null, null, null);
        return exist(cursor);
    }

    /**
     * Re-reads the stored copy of a notice using only the id and sendTag of the given item; its
     * other fields are ignored. The cursor and rowMapper go to the inherited get helper, which
     * produces the returned object.
     */
    public NoticeInfo getByInfo(NoticeInfo item) {
        String where = "puid =? and id =? and sendTag =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), item.getId() + "", item.getSendTag() + ""};
        Cursor cursor = DbManager.getReadableDatabase().query("list_noticeinfo", null, where, args, null, null, null);
        return get(cursor, rowMapper);
    }

    /**
     * Looks up by id with sendTag fixed to 0, so a row saved with sendTag 1 and the same id is
     * never returned here; getByIdAndSendTag covers that case. The id string is bound as given.
     */
    public NoticeInfo getById(String id) {
        String where = "puid =? and id =? and sendTag =?";
        // 0 + "" is the string "0"; sendTag is matched as a bound string like every other argument
        // here.
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), id, 0 + ""};
        Cursor cursor = DbManager.getReadableDatabase().query("list_noticeinfo", null, where, args, null, null, null);
        return get(cursor, rowMapper);
    }

    /**
     * Same lookup as getByInfo with id and sendTag passed as ints, e.g. (42, 1) binds the
     * arguments "42" and "1".
     */
    public NoticeInfo getByIdAndSendTag(int id, int tag) {
        String where = "puid =? and id =? and sendTag =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), id + "", tag + ""};
        Cursor cursor = DbManager.getReadableDatabase().query("list_noticeinfo", null, where, args, null, null, null);
        return get(cursor, rowMapper);
    }

    /**
     * Deletes the single key row; the count returned by db.delete is dropped, so true comes back
     * even when nothing matched.
     */
    public boolean deleteByIdAndSendTag(int id, int tag) {
        String where = "puid =? and id =? and sendTag =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), id + "", tag + ""};
        SQLiteDatabase db = DbManager.getWritableDatabase();
        db.delete("list_noticeinfo", where, args);
        return true;
    }

    /**
     * Matches on puid and id only, so the sendTag 0 and sendTag 1 rows sharing that id are both
     * removed. Returns true regardless of how many rows went.
     */
    public boolean delete(String id) {
        SQLiteDatabase db = DbManager.getWritableDatabase();
        String where = "puid =? and id =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), id};
        db.delete("list_noticeinfo", where, args);
        return true;
    }

    /**
     * Same key as deleteByIdAndSendTag, taken from the item; a null item throws at item.getId()
     * before any delete runs.
     */
    public boolean delete2(NoticeInfo item) {
        SQLiteDatabase db = DbManager.getWritableDatabase();
        String where = "puid =? and id =? and sendTag =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), item.getId() + "", item.getSendTag() + ""};
        db.delete("list_noticeinfo", where, args);
        return true;
    }

    /**
     * Removes every row of the current account in that folder regardless of sendTag; folderId is
     * bound as the given string.
     */
    public boolean deleteByFolder(String folderId) {
        SQLiteDatabase db = DbManager.getWritableDatabase();
        String where = "puid =? and folderId =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), folderId};
        db.delete("list_noticeinfo", where, args);
        return true;
    }

    /**
     * Empties the table for the current account only; rows stored under other puid values stay.
     */
    public boolean clearAll() {
        SQLiteDatabase db = DbManager.getWritableDatabase();
        String where = "puid =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid()};
        db.delete("list_noticeinfo", where, args);
        return true;
    }

    /**
     * Keyword search restricted to one sendTag value, paged like the list methods. Any row whose
     * title, createrName, toNames, tocc, reply or content contains the keyword qualifies, since
     * the six LIKE tests are joined with OR.
     */
    public List<NoticeInfo> searchPageBySendTag(String keyWorkd, String sendTag, String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = null;
        String selection = null;
        Cursor c = null;
        // Wrapping in % lets LIKE match the keyword anywhere in a column. A null keyWorkd becomes
        // "%null%" through string concatenation, and % or _ typed by the user are passed through
        // as LIKE wildcards; SQLite's LIKE also ignores ASCII case by default.
        keyWorkd = "%" + keyWorkd + "%";
        List<NoticeInfo> retList = new ArrayList<>();
        // Empty or null maxId means the first page. Example: with 3 pinned matches and 25 unpinned
        // matches of ids 1 to 25, this branch returns the 3 pinned rows followed by ids 25 down to
        // 6; passing "6" as maxId next returns ids 5 down to 1.
        if (TextUtils.isEmpty(maxId)) {
            selection = "sendTag =? and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{sendTag, "1", puid, keyWorkd, keyWorkd, keyWorkd, keyWorkd, keyWorkd, keyWorkd};
            // Pinned rows are fetched with no limit and sorted by topTime, newest first, and they
            // are returned only on this first page.
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            // query maps every row through rowMapper; pinned rows end up at the front of retList
            // because they are added before the unpinned query runs.
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sendTag =? and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{sendTag, "0", puid, keyWorkd, keyWorkd, keyWorkd, keyWorkd, keyWorkd, keyWorkd};
            // "0,20" is SQLite's offset,count form: skip none, take 20.
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            // Later pages leave pinned rows out entirely and continue below the last id the caller
            // already holds; the offset stays 0 because the id bound does the paging.
            selection = "sendTag =? and top =? and puid =? and id <? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{sendTag, "0", puid, maxId, keyWorkd, keyWorkd, keyWorkd, keyWorkd, keyWorkd, keyWorkd};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        // c holds whichever unpinned query ran above; its rows are appended after any pinned rows,
        // so the list is the pinned block first, then ids descending.
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Like searchPageBySendTag, but sendTag is fixed to 1 and the tag column must equal the tag
     * argument.
     */
    public List<NoticeInfo> searchPageByTag(String keyWord, String tag, String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        keyWord = "%" + keyWord + "%";
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sendTag =? and tag =? and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            // Argument order must follow the placeholders: sendTag, tag, top, puid, then six
            // copies of the pattern, ten in all.
            args = new String[]{"1", tag, "1", puid, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sendTag =? and tag =? and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{"1", tag, "0", puid, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            // The id bound sits fifth here, between puid and the six patterns, giving eleven
            // arguments.
            selection = "sendTag =? and tag =? and top =? and puid =? and id <? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{"1", tag, "0", puid, maxId, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Searches rows with sendTag 0 where isread equals the isRead argument or readStatus is 1; it
     * puts no condition on folderId, unlike listPageFolderZero.
     */
    public List<NoticeInfo> searchPageByFolderZero(String keyWord, String isRead, String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        keyWord = "%" + keyWord + "%";
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sendTag =? and top =? and puid =? and (isread =? or readStatus =?) and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            // Example: isRead "0" keeps a row with isread 0 and readStatus 0, and also a row with
            // isread 1 and readStatus 1, because readStatus = 1 alone satisfies the OR.
            args = new String[]{"0", "1", puid, isRead, "1", keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sendTag =? and top =? and puid =? and (isread =? or readStatus =?) and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{"0", "0", puid, isRead, "1", keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            // The id bound is the sixth argument here, after the fixed "1" for readStatus; the
            // extra space before the closing parenthesis does not change the SQL.
            selection = "sendTag =? and top =? and puid =? and (isread =? or readStatus =? ) and id <? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{"0", "0", puid, isRead, "1", maxId, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Search within a single sourceType value passed as a string; there is no sendTag or folderId
     * condition, so rows of either sendTag match.
     */
    public List<NoticeInfo> searchPageBySource(String keyWord, String sourceType, String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        keyWord = "%" + keyWord + "%";
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sourceType =? and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{sourceType, "1", puid, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sourceType =? and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{sourceType, "0", puid, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sourceType =? and top =? and puid =? and id <? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{sourceType, "0", puid, maxId, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Search limited to rows whose sourceType is 4000, 4001 or 4002. Those values are literals in
     * the SQL, so only top, puid, the optional id bound and the six patterns are bound.
     */
    public List<NoticeInfo> searchPageSource(String keyWord, String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        keyWord = "%" + keyWord + "%";
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sourceType in (4000,4001,4002) and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{"1", puid, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sourceType in (4000,4001,4002) and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{"0", puid, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sourceType in (4000,4001,4002) and top =? and puid =? and id <? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{"0", puid, maxId, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Same as searchPageSource but for sourceType 0 or 14; listPageSourceSchool applies the same
     * sourceType filter without a keyword.
     */
    public List<NoticeInfo> searchPageSourceExt(String keyWord, String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        keyWord = "%" + keyWord + "%";
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sourceType in (0,14) and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{"1", puid, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sourceType in (0,14) and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{"0", puid, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sourceType in (0,14) and top =? and puid =? and id <? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{"0", puid, maxId, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Search inside one folder, given as a folderId string, across every sendTag and sourceType.
     */
    public List<NoticeInfo> searchPageByFolder(String keyWord, String folderId, String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        keyWord = "%" + keyWord + "%";
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "folderId =? and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{folderId, "1", puid, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "folderId =? and top =? and puid =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{folderId, "0", puid, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "folderId =? and top =? and puid =? and id <? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{folderId, "0", puid, maxId, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Searches all rows of the current account with no sendTag, folder or source condition; the
     * pinned-then-unpinned split is the same as in the other search methods.
     */
    public List<NoticeInfo> searchPageTop(String keyWord, String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        keyWord = "%" + keyWord + "%";
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "puid =? and top =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{puid, "1", keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "puid =? and top =? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{puid, "0", keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            // puid comes first in this selection, so the arguments start with puid rather than
            // top; the array order must follow these placeholders, not those of the other methods.
            selection = "puid =? and top =? and id <? and (title like ? or createrName like ? or toNames like ? or tocc like ? or reply like ? or content like ?)";
            args = new String[]{puid, "0", maxId, keyWord, keyWord, keyWord, keyWord, keyWord, keyWord};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Keyword-free listing of rows with sendTag 0 in any folder and of any sourceType, pinned rows
     * first on the first page.
     */
    public List<NoticeInfo> listPageMain(String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sendTag =? and top =? and puid =?";
            args = new String[]{"0", "1", puid};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sendTag =? and top =? and puid =?";
            args = new String[]{"0", "0", puid};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            // maxId is bound as a string; the caller passes the id of the last row it already
            // shows, which pages down from there.
            selection = "sendTag =? and top =? and puid =? and id <?";
            args = new String[]{"0", "0", puid, maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Rows with sendTag 1 that sit in folderId 0; a sendTag 1 row stored with another folderId is
     * not listed here.
     */
    public List<NoticeInfo> listPageSentFolder(String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sendTag =? and folderId =? and top =? and puid =?";
            args = new String[]{"1", "0", "1", puid};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sendTag =? and folderId =? and top =? and puid =?";
            args = new String[]{"1", "0", "0", puid};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sendTag =? and folderId =? and top =? and puid =? and id <?";
            args = new String[]{"1", "0", "0", puid, maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Narrows the sendTag 0, folderId 0 listing to sourceType 0 or 14.
     */
    public List<NoticeInfo> listPageSchool(String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sendTag =? and folderId =? and sourceType in (0,14) and top =? and puid =?";
            args = new String[]{"0", "0", "1", puid};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sendTag =? and folderId =? and sourceType in (0,14) and top =? and puid =?";
            args = new String[]{"0", "0", "0", puid};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sendTag =? and folderId =? and sourceType in (0,14) and top =? and puid =? and id <?";
            args = new String[]{"0", "0", "0", puid, maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Narrows the sendTag 0, folderId 0 listing to sourceType 4000, 4001 or 4002, the set
     * searchPageSource uses; listPageSourceExt uses the same set without the sendTag and folder
     * conditions.
     */
    public List<NoticeInfo> listPageAll(String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sendTag =? and folderId =? and sourceType in (4000,4001,4002) and top =? and puid =?";
            args = new String[]{"0", "0", "1", puid};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sendTag =? and folderId =? and sourceType in (4000,4001,4002) and top =? and puid =?";
            args = new String[]{"0", "0", "0", puid};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sendTag =? and folderId =? and sourceType in (4000,4001,4002) and top =? and puid =? and id <?";
            args = new String[]{"0", "0", "0", puid, maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Rows with sendTag 0 in folderId 0 of any sourceType; listPageSchool and listPageAll run this
     * same query narrowed by sourceType.
     */
    public List<NoticeInfo> listPageFolderZero(String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sendTag =? and folderId =? and top =? and puid =?";
            args = new String[]{"0", "0", "1", puid};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sendTag =? and folderId =? and top =? and puid =?";
            args = new String[]{"0", "0", "0", puid};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sendTag =? and folderId =? and top =? and puid =? and id <?";
            args = new String[]{"0", "0", "0", puid, maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);


        return retList;
    }

    /**
     * Pages one folder given as an int, over every sendTag and sourceType; folderId + "" turns it
     * into the bound string, e.g. 3 becomes "3".
     */
    public List<NoticeInfo> listPageByFolder(String maxId, int folderId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "folderId =? and top =? and puid =?";
            args = new String[]{folderId + "", "1", puid};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "folderId =? and top =? and puid =?";
            args = new String[]{folderId + "", "0", puid};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "folderId =? and top =? and puid =? and id <?";
            args = new String[]{folderId + "", "0", puid, maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * One sourceType among sendTag 0 rows in folderId 0; listPageBySourceType uses the same
     * sourceType filter without the sendTag and folder conditions.
     */
    public List<NoticeInfo> listPageBySourceFolder(String maxId, int sourceType) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sendTag =? and folderId =? and sourceType =? and top =? and puid =?";
            args = new String[]{"0", "0", sourceType + "", "1", puid};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sendTag =? and folderId =? and sourceType =? and top =? and puid =?";
            args = new String[]{"0", "0", sourceType + "", "0", puid};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sendTag =? and folderId =? and sourceType =? and top =? and puid =? and id <?";
            args = new String[]{"0", "0", sourceType + "", "0", puid, maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Pages every row of the current account with the given sourceType, whatever its sendTag or
     * folder.
     */
    public List<NoticeInfo> listPageBySourceType(String maxId, int sourceType) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sourceType =? and top =? and puid =?";
            args = new String[]{sourceType + "", "1", puid};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sourceType =? and top =? and puid =?";
            args = new String[]{sourceType + "", "0", puid};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sourceType =? and top =? and puid =? and id <?";
            args = new String[]{sourceType + "", "0", puid, maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * sourceType 0 or 14 across all sendTag and folder values.
     */
    public List<NoticeInfo> listPageSourceSchool(String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sourceType in (0,14) and top =? and puid =?";
            args = new String[]{"1", puid};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sourceType in (0,14) and top =? and puid =?";
            args = new String[]{"0", puid};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sourceType in (0,14) and top =? and puid =? and id <?";
            args = new String[]{"0", puid, maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * sourceType 4000, 4001 or 4002 across all sendTag and folder values.
     */
    public List<NoticeInfo> listPageSourceExt(String maxId) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sourceType in (4000,4001,4002) and top =? and puid =?";
            args = new String[]{"1", puid};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sourceType in (4000,4001,4002) and top =? and puid =?";
            args = new String[]{"0", puid};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sourceType in (4000,4001,4002) and top =? and puid =? and id <?";
            args = new String[]{"0", puid, maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Returns every row with isread 1 and readStatus 1 as one unordered, unpaged list, so its
     * order is whatever SQLite yields and its size grows with the table.
     */
    public List<NoticeInfo> listRead() {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        selection = "puid =? and isread =? and readStatus =?";
        args = new String[]{puid, "1", "1"};
        c = db.query("list_noticeinfo", null, selection, args, null, null, null);
        return query(c, rowMapper);
    }

    /**
     * The readStatus argument is compared against the isread column, while the readStatus column
     * is matched against a fixed 1 in the same OR. With readStatus 0 this yields sendTag 0 rows in
     * folder 0 that have isread 0 or readStatus 1, the condition countUnreadAll counts across all
     * folders.
     */
    public List<NoticeInfo> listPageReadStatus(String maxId, int readStatus) {
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sendTag =? and folderId =? and top =? and puid =? and ( isread =? or readStatus =? )";
            args = new String[]{"0", "0", "1", puid, readStatus + "", "1"};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sendTag =? and folderId =? and top =? and puid =? and ( isread =? or readStatus =? )";
            args = new String[]{"0", "0", "0", puid, readStatus + "", "1"};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sendTag =? and folderId =? and top =? and puid =? and ( isread =? or readStatus =? ) and id <?";
            args = new String[]{"0", "0", "0", puid, readStatus + "", "1", maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

    /**
     * Counts every row of the current account with rawQuery; moveToNext positions on the single
     * result row and column 0 holds the count. A null cursor or an empty result leaves 0.
     */
    public int countAll() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String sql = "select count(1) from list_noticeinfo where puid =?";
        Cursor cursor = db.rawQuery(sql, new String[]{puid});
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        // Closed here directly, whereas the list methods hand their cursors to the inherited
        // helpers.
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts the account's rows whose folderId equals folder.getId(), across every sendTag;
     * count(1) is the only column, so the query returns one row. A null folder throws before the
     * query runs.
     */
    public int countInFolder(Folders folder) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String[] column = new String[]{"count(1)"};
        String selection = "puid =? and folderId =?";
        String[] args = new String[]{puid, folder.getId() + ""};
        Cursor cursor = db.query("list_noticeinfo", column, selection, args, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts rows with sendTag 1 in any folder.
     */
    public int countSent() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String[] column = new String[]{"count(1)"};
        String selection = "puid =? and sendTag =?";
        String[] args = new String[]{puid, 1 + ""};
        Cursor cursor = db.query("list_noticeinfo", column, selection, args, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }


    /**
     * Counts sendTag 0 rows where isread is 0 or readStatus is 1, over all folders. Example: three
     * sendTag 0 rows with (isread, readStatus) of (0,0), (1,1) and (1,0) give 2.
     */
    public int countUnreadAll() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String[] column = new String[]{"count(1)"};
        String selection = "puid =? and sendTag =? and ( isread =? or readStatus =? ) ";
        String[] args = new String[]{puid, "0", "0", "1"};
        Cursor cursor = db.query("list_noticeinfo", column, selection, args, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Same condition as countUnreadAll narrowed to one folder; the five arguments bind puid, the
     * folder id, sendTag 0, isread 0 and readStatus 1 in that order.
     */
    public int countUnreadInFolder(Folders folder) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String[] column = new String[]{"count(1)"};
        String selection = "puid =? and folderId =? and sendTag =? and ( isread =? or readStatus =? ) ";
        String[] args = new String[]{puid, folder.getId() + "", "0", "0", "1"};
        Cursor cursor = db.query("list_noticeinfo", column, selection, args, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 根据sendTag和tag返回查询数据
     */
    public List<NoticeInfo> listPageByTag(String maxId, String sendTag, String tag) {
        // Both sendTag and tag are passed through as strings, so the caller chooses sendTag here,
        // whereas searchPageByTag fixes it to 1; no keyword filter is applied.
        SQLiteDatabase db = DbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        String selection = null;
        String[] args = null;
        List<NoticeInfo> retList = new ArrayList<>();
        if (TextUtils.isEmpty(maxId)) {
            selection = "sendTag =? and tag =? and top =? and puid =?";
            args = new String[]{sendTag, tag, "1", puid};
            c = db.query("list_noticeinfo", null, selection, args, null, null, "topTime desc ");
            List<NoticeInfo> tops = query(c, rowMapper);
            retList.addAll(tops);
            selection = "sendTag =? and tag =? and top =? and puid =?";
            args = new String[]{sendTag, tag, "0", puid};
            String limit = "0,20";
            // Pinned rows stay outside the 20-row limit, so a first page can hold more than 20
            // items when several rows are pinned.
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        } else {
            selection = "sendTag =? and tag =? and top =? and puid =? and id <?";
            args = new String[]{sendTag, tag, "0", puid, maxId};
            String limit = "0,20";
            c = db.query("list_noticeinfo", null, selection, args, null, null, "id desc ", limit);
        }
        List<NoticeInfo> items = query(c, rowMapper);
        retList.addAll(items);
        return retList;
    }

}
