/*
 * A RecyclerView adapter that renders a mixed list of note entries by handing each row to one of
 * eleven per-type delegates. getItemViewType asks ten of them, in a fixed order, whether they
 * handle the entry at a position and uses the first match's view type, falling back to the DEFAULT
 * type value. onCreateViewHolder and onBindViewHolder map that view type back to a delegate in the
 * same order, with the default delegate taking everything else. The current Status goes to every
 * bind call and also gates drag reordering in onItemMove.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

import recorder.note.core.listener.ItemMoveCallback;
import recorder.note.core.listener.NoteActionListener;
import recorder.note.core.adapter.delegate.DefaultNoteItemDelegate;
import recorder.note.core.adapter.delegate.DividerNoteItemDelegate;
import recorder.note.core.adapter.delegate.DocumentNoteItemDelegate;
import recorder.note.core.adapter.delegate.FavourNoteItemDelegate;
import recorder.note.core.adapter.delegate.FolderNoteItemDelegate;
import recorder.note.image.adapter.ImageNoteItemDelegate;
import recorder.note.core.adapter.delegate.PhraseNoteItemDelegate;
import recorder.note.core.adapter.delegate.PictureNoteItemDelegate;
import recorder.note.core.adapter.delegate.TextNoteItemDelegate;
import recorder.note.core.adapter.delegate.TitleNoteItemDelegate;
import recorder.note.core.adapter.delegate.UserNoteItemDelegate;

import java.util.Collections;
import java.util.List;

public class VoiceNoteItemAdapter extends RecyclerView.Adapter implements ItemMoveCallback {
    public Context context = null;
    /**
     * This is the caller's list itself, not a copy. Changes the caller makes show up here and need
     * a notify call to reach the screen.
     */
    public List items = null;
    /**
     * Both constructors overwrite this default, and every bind passes the current value on.
     */
    public Status status = Status.EDITING;
    public DividerNoteItemDelegate dividerDelegate;
    public TextNoteItemDelegate textDelegate;
    public PictureNoteItemDelegate imageDelegate;
    public UserNoteItemDelegate userDelegate;
    public TitleNoteItemDelegate titleDelegate;
    public FavourNoteItemDelegate favourDelegate;
    public PhraseNoteItemDelegate phraseDelegate;
    public DocumentNoteItemDelegate documentDelegate;
    /**
     * Serves the VIDEO type. Together with imageDelegate, it is one of only two delegates whose
     * cloud mode the second constructor sets.
     */
    public ImageNoteItemDelegate videoDelegate;
    public FolderNoteItemDelegate folderDelegate;
    /**
     * Never asked in getItemViewType; it only receives rows whose view type no other delegate
     * claims.
     */
    public DefaultNoteItemDelegate defaultDelegate;
    public NoteActionListener listener;

    public enum Status {EDITING, DRAGING_EDITING, VIEW,CHOOSE}

    /**
     * 构造函数
     */
    public VoiceNoteItemAdapter(Context context, List items, Status status, NoteActionListener listener) {
        // Each delegate gets the context, the type it serves and the listener. Cloud mode is left
        // at the delegates' own setting.
        this.context = context;
        this.items = items;
        this.status = status;
        this.listener = listener;
        dividerDelegate = new DividerNoteItemDelegate(context, VoiceNoteItem.Type.DIVIDER, this.listener);
        textDelegate = new TextNoteItemDelegate(context, VoiceNoteItem.Type.TEXT, this.listener);
        defaultDelegate=new DefaultNoteItemDelegate(context, VoiceNoteItem.Type.DEFAULT, this.listener);
        imageDelegate = new PictureNoteItemDelegate(context, VoiceNoteItem.Type.IMAGE, this.listener);
        // User and title rows get a null listener, so this adapter gives them no callback target.
        userDelegate = new UserNoteItemDelegate(context, VoiceNoteItem.Type.USER, null);
        titleDelegate = new TitleNoteItemDelegate(context, VoiceNoteItem.Type.TITLE, null);
        favourDelegate = new FavourNoteItemDelegate(context, VoiceNoteItem.Type.FAVOUR, this.listener);
        phraseDelegate = new PhraseNoteItemDelegate(context, VoiceNoteItem.Type.PHRASE, this.listener);
        documentDelegate = new DocumentNoteItemDelegate(context, VoiceNoteItem.Type.DOCUMENT, this.listener);
        videoDelegate = new ImageNoteItemDelegate(context, VoiceNoteItem.Type.VIDEO, this.listener);
        folderDelegate = new FolderNoteItemDelegate(context, VoiceNoteItem.Type.FOLDER, this.listener);
    }

    /**
     * Does not notify the adapter, so rows already on screen keep their old look until they are
     * next bound.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * 获取item总个数
     */
    @Override
    public int getItemCount() {
        // items must not be null: both constructors store it unchecked, and calling size() on null
        // throws.
        return items.size();
    }

    /**
     * 拖拽编辑状态下交换两个item的位置
     */
    @Override
    public void onItemMove(int position, int toPos) {
        // Swaps rows only while drag editing and never into row 0, which stays fixed. For example,
        // moving row 3 to 0 is ignored, while moving row 3 to 2 exchanges the two rows and
        // animates the move.
        if (status == Status.DRAGING_EDITING && toPos != 0) {
            Collections.swap(items, position, toPos);
            notifyItemMoved(position, toPos);
        }
    }

    /**
     * There is nothing to restore when a drag ends.
     */
    @Override
    public void onItemClear(int pos) {
    }

    /**
     * 获取item type
     */
    @Override
    public int getItemViewType(int position) {
        // The first delegate that claims the position wins, so the order of checks decides any
        // overlap. An entry none of them claims gets DEFAULT's value, which create and bind then
        // send to defaultDelegate unless an earlier delegate reports that same view type.
        if (dividerDelegate.isForViewType(items, position)) {
            return dividerDelegate.getItemViewType();
        } else if (textDelegate.isForViewType(items, position)) {
            return textDelegate.getItemViewType();
        } else if (imageDelegate.isForViewType(items, position)) {
            return imageDelegate.getItemViewType();
        } else if (userDelegate.isForViewType(items, position)) {
            return userDelegate.getItemViewType();
        } else if (titleDelegate.isForViewType(items, position)) {
            return titleDelegate.getItemViewType();
        } else if (favourDelegate.isForViewType(items, position)) {
            return favourDelegate.getItemViewType();
        } else if (phraseDelegate.isForViewType(items, position)) {
            return phraseDelegate.getItemViewType();
        } else if (documentDelegate.isForViewType(items, position)) {
            return documentDelegate.getItemViewType();
        } else if (videoDelegate.isForViewType(items, position)) {
            return videoDelegate.getItemViewType();
        } else if (folderDelegate.isForViewType(items, position)) {
            return folderDelegate.getItemViewType();
        }
        return VoiceNoteItem.Type.DEFAULT.getValue();
    }

    /**
     * 绑定viewholder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the type from the holder rather than recomputing it from the position, so binding
        // goes to the delegate that created this holder.
        int viewType = holder.getItemViewType();
        if (dividerDelegate.getItemViewType() == viewType) {
            dividerDelegate.onBindViewHolder(items, position, holder,status);
        } else if (textDelegate.getItemViewType() == viewType) {
            textDelegate.onBindViewHolder(items, position, holder,status);
        } else if (imageDelegate.getItemViewType() == viewType) {
            imageDelegate.onBindViewHolder(items, position, holder,status);
        } else if (userDelegate.getItemViewType() == viewType) {
            userDelegate.onBindViewHolder(items, position, holder,status);
        } else if (titleDelegate.getItemViewType() == viewType) {
            titleDelegate.onBindViewHolder(items, position, holder,status);
        } else if (favourDelegate.getItemViewType() == viewType) {
            favourDelegate.onBindViewHolder(items, position, holder,status);
        } else if (phraseDelegate.getItemViewType() == viewType) {
            phraseDelegate.onBindViewHolder(items, position, holder,status);
        } else if (documentDelegate.getItemViewType() == viewType) {
            documentDelegate.onBindViewHolder(items, position, holder,status);
        } else if (videoDelegate.getItemViewType() == viewType) {
            videoDelegate.onBindViewHolder(items, position, holder,status);
        } else if (folderDelegate.getItemViewType() == viewType) {
            folderDelegate.onBindViewHolder(items, position, holder,status);
        } else {
            // The default delegate binds rows of any view type the other delegates do not claim.
            defaultDelegate.onBindViewHolder(items, position, holder,status);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same delegate order as binding, so a given view type reaches the same delegate
        // for both create and bind.
        if (dividerDelegate.getItemViewType() == viewType) {
            return dividerDelegate.onCreateViewHolder(parent);
        } else if (textDelegate.getItemViewType() == viewType) {
            return textDelegate.onCreateViewHolder(parent);
        } else if (imageDelegate.getItemViewType() == viewType) {
            return imageDelegate.onCreateViewHolder(parent);
        } else if (userDelegate.getItemViewType() == viewType) {
            return userDelegate.onCreateViewHolder(parent);
        } else if (titleDelegate.getItemViewType() == viewType) {
            return titleDelegate.onCreateViewHolder(parent);
        } else if (favourDelegate.getItemViewType() == viewType) {
            return favourDelegate.onCreateViewHolder(parent);
        } else if (phraseDelegate.getItemViewType() == viewType) {
            return phraseDelegate.onCreateViewHolder(parent);
        } else if (documentDelegate.getItemViewType() == viewType) {
            return documentDelegate.onCreateViewHolder(parent);
        } else if (videoDelegate.getItemViewType() == viewType) {
            return videoDelegate.onCreateViewHolder(parent);
        } else if (folderDelegate.getItemViewType() == viewType) {
            return folderDelegate.onCreateViewHolder(parent);
        }
        return defaultDelegate.onCreateViewHolder(parent);
    }

    /**
     * 另一种构造函数，可设置图片和视频item的cloudMode
     */
    public VoiceNoteItemAdapter(Context context, List items, Status status, boolean cloudMode, NoteActionListener noteItemListener) {
        // Builds the same delegates as the first constructor, then applies cloudMode to the image
        // and video delegates only.
        this.context = context;
        this.items = items;
        this.status = status;
        listener = noteItemListener;
        dividerDelegate = new DividerNoteItemDelegate(context, VoiceNoteItem.Type.DIVIDER, listener);
        textDelegate = new TextNoteItemDelegate(context, VoiceNoteItem.Type.TEXT, listener);
        defaultDelegate=new DefaultNoteItemDelegate(context, VoiceNoteItem.Type.DEFAULT, listener);
        imageDelegate = new PictureNoteItemDelegate(context, VoiceNoteItem.Type.IMAGE, listener);
        userDelegate = new UserNoteItemDelegate(context, VoiceNoteItem.Type.USER, null);
        titleDelegate = new TitleNoteItemDelegate(context, VoiceNoteItem.Type.TITLE, null);
        favourDelegate = new FavourNoteItemDelegate(context, VoiceNoteItem.Type.FAVOUR, listener);
        phraseDelegate = new PhraseNoteItemDelegate(context, VoiceNoteItem.Type.PHRASE, listener);
        documentDelegate = new DocumentNoteItemDelegate(context, VoiceNoteItem.Type.DOCUMENT, listener);
        videoDelegate = new ImageNoteItemDelegate(context, VoiceNoteItem.Type.VIDEO, listener);
        folderDelegate = new FolderNoteItemDelegate(context, VoiceNoteItem.Type.FOLDER, listener);
        // Cloud mode is set after construction, so both delegates already exist when it changes.
        imageDelegate.setCloudMode(cloudMode);
        videoDelegate.setCloudMode(cloudMode);
    }
}
