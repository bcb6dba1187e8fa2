package voicenote.controller;

/**
 * Model of a voice note; tells its listener when the playing item, page, time or list changes.
 */
public interface NoteModel {

    interface NoteListListener {
        void onItemSelected(int position);

        void onPageSelected(int position);

        void notifyDataSetChanged();

        void onTimeChanged(long time);
    }
}
