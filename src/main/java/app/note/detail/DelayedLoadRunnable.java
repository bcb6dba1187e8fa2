/*
 * Marks the fragment as a draft, then fills the editor and chains a callback that refreshes the
 * views once filling reports back.
 */
package app.note.detail;

class DelayedLoadRunnable implements Runnable {
    final LinkWebViewClient client;

    DelayedLoadRunnable(LinkWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        NoteDetailFragment.setDraft(client.fragment, true);
        NoteDetailFragment.fillEditorContent(client.fragment, client.refresh, new DelayedScriptCallback(this));
    }
}
