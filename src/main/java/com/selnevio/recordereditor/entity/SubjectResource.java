/*
 * A search result with a document id, title and keyword, which can be turned into a document note
 * item.
 */
package com.selnevio.recordereditor.entity;

/**
 * One question-bank document found by the resource search (its contributor and category are not kept).
 */
public class SubjectResource {
    private final String documentId;
    private final String basicTitle;
    private final String basicKeyword;

    public SubjectResource(String documentId, String basicTitle, String basicKeyword, String basicContributor,
                           String basicCategoryNo) {
        this.documentId = documentId;
        this.basicTitle = basicTitle;
        this.basicKeyword = basicKeyword;
    }

    public String getBasicTitle() {
        return basicTitle;
    }

    /** A document item of a note made from the resource, keyed by its document id. */
    public static VoiceNoteItem subjectToMakeItem(SubjectResource resource) {
        VoiceNoteItem item = new VoiceNoteItem();
        // The document id becomes the item's resId and the keyword its fileContent; id and fileUrl
        // stay unset on the new item.
        item.setResId(resource.documentId);
        item.setFileName(resource.basicTitle);
        item.setFileContent(resource.basicKeyword);
        item.setFileType(VoiceNoteItem.Type.DOCUMENT);
        return item;
    }
}
