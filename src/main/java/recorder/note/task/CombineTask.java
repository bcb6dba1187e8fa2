/*
 * Maps one row of the combineTask table, keyed by audioId, onto plain fields with getters and
 * setters. Each row ties an audio id to a note id, a local file path, an integer order and an
 * integer status.
 */
package recorder.note.task;

import app.core.common.data.db.annotation.DbColumn;
import app.core.common.data.db.annotation.DbTable;

@DbTable(name = "combineTask")
public class CombineTask {
	@DbColumn(name = "audioId", isId = true)
	public String audioId;
	@DbColumn(name = "noteId")
	public String noteId;
	@DbColumn(name = "localFilePath")
	public String localFilePath;

	@DbColumn(name = "order")
	public int order;
	/**
	 * The Java field is status, but the table column is named statu, so queries must use the
	 * column name.
	 */
	@DbColumn(name = "statu")
	public int status;


	public String getAudioId() {
		return audioId;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public String getNoteId() {
		return noteId;
	}

	public int getOrder() {
		return order;
	}

	public int getStatus() {
		return status;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public void setOrder(int order) {
		this.order = order;
	}


	public void setStatus(int status) {
		this.status = status;
	}




}
