/*
 * Binds note-list rows that show a media file with a thumbnail, name and size, for a RecyclerView
 * adapter that picks delegates by view type. isForViewType claims items whose file type is VIDEO.
 * onBindViewHolder reshapes the same row for the adapter's statuses: editing, drag-editing,
 * viewing and choosing. User actions reach the NoteActionListener with the row position kept in
 * view tags, and cloudMode changes the thumbnail target and which content views show.
 */
package recorder.note.image.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.io.File;
import java.util.List;

import app.core.recorder.listener.EditFocusListener;
import recorder.note.core.listener.NoteActionListener;
import app.core.util.ImageLoader;

public class ImageNoteItemDelegate implements ItemDelegate {
	public Context context;
	public NoteActionListener listener;
	public VoiceNoteItem.Type itemType;
	/**
	 * When true, thumbnails go into playImage, and in VIEW status the name and size layout is
	 * hidden.
	 */
	public boolean cloudMode;

	public ImageNoteItemDelegate(Context context, VoiceNoteItem.Type itemType,
			NoteActionListener listener) {
		this.itemType = itemType;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getItemViewType() {
		return itemType.getValue();
	}

	@Override
	public boolean isForViewType(List<VoiceNoteItem> items, int position) {
		return items.get(position).getFileType() == VoiceNoteItem.Type.VIDEO ;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		return new ImageViewHolder(LayoutInflater.from(context).inflate(
				R.layout.noteitem_image, parent, false));
	}

	public void setCloudMode(boolean cloudMode) {
		this.cloudMode = cloudMode;
	}

	/**
	 * Strictly-greater comparisons and integer division truncate sizes and push exact boundaries
	 * to the lower unit: 1536 bytes gives 1K, 1024 bytes gives 1024B, and 3221225472 bytes gives
	 * 3G.
	 */
	private String formatSize(long fileSize) {
		if (fileSize > 1024 * 1024 * 1024) {
			return (int) (fileSize / (1024 * 1024 * 1024)) + "G";
		} else if (fileSize > 1024 * 1024) {
			return (int) (fileSize / (1024 * 1024)) + "M";
		} else if (fileSize > 1024) {
			return (int) (fileSize / 1024) + "K";
		} else {
			return (int) fileSize + "B";
		}
	}

	@Override
	public void onBindViewHolder(List<VoiceNoteItem> items, int position,
			RecyclerView.ViewHolder holder1, VoiceNoteItemAdapter.Status status) {
		VoiceNoteItem item = items.get(position);
		ImageViewHolder holder = (ImageViewHolder) holder1;
		// Recycled holders keep views from earlier binds, so the edit field, the drag and remove
		// buttons and the mask are hidden first, and each status then shows its own.
		holder.editText.setVisibility(View.GONE);
		holder.dragButton.setVisibility(View.GONE);
		holder.imageMask.setVisibility(View.GONE);
		holder.removeButton.setVisibility(View.GONE);
		// The key listener below reads the row position back from this tag instead of capturing
		// it.
		holder.editText.setTag(R.id.tag_pos, position);
		holder.editText.setTag(R.id.tag_item, item);

		if (status == VoiceNoteItemAdapter.Status.EDITING) {
			holder.editText.setVisibility(View.VISIBLE);
			holder.rootView.setTag(position);
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					if (listener != null) {
						listener.onEditItemClick(v, pos);
					}
				}
			});
			// A focus listener left from an earlier bind is cleared before a new EditFocusListener
			// is set and remembered in the same tag.
			if (holder.editText.getTag(R.id.tag_et_focus_watcher) instanceof EditFocusListener) {
				holder.editText.setOnFocusChangeListener(null);
			}
			holder.editText.setFocusable(true);
			holder.editText.setFocusableInTouchMode(true);
			EditFocusListener focusListener = new EditFocusListener(
					holder.editText, listener);
			holder.editText.setOnFocusChangeListener(focusListener);
			holder.editText.setTag(R.id.tag_et_focus_watcher, focusListener);

			// Only the row matching the listener's focus position takes focus, so rebinding keeps
			// focus on the same row.
			if (listener != null && listener.getFocusPosition() == position) {
				holder.editText.setFocusable(true);
				holder.editText.setFocusableInTouchMode(true);
				holder.editText.requestFocus();
				holder.editText.requestFocusFromTouch();
			}

			// While there is no remote URL, statu picks the overlay: 0 shows the tip, 1 the
			// progress bar at getUploadPercent, and 2 the error text. Once a file URL exists, or
			// for other statu values, the mask is hidden.
			if (item.getStatu() == 0 && item.getFileUrl() == null) {
				holder.imageMask.setVisibility(View.VISIBLE);
				holder.tipText.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.errorText.setVisibility(View.GONE);
			} else if (item.getStatu() == 1 && item.getFileUrl() == null) {
				holder.imageMask.setVisibility(View.VISIBLE);
				holder.tipText.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(item.getUploadPercent());
				holder.errorText.setVisibility(View.GONE);
			} else if (item.getStatu() == 2 && item.getFileUrl() == null) {
				holder.imageMask.setVisibility(View.VISIBLE);
				holder.tipText.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.errorText.setVisibility(View.VISIBLE);
			} else {
				holder.imageMask.setVisibility(View.GONE);
			}

		} else if (status == VoiceNoteItemAdapter.Status.DRAGING_EDITING) {
			holder.dragButton.setVisibility(View.VISIBLE);
			holder.dragButton.setTag(holder);
			// After ACTION_DOWN reports this holder to start dragging, returning false leaves the
			// touch to other handlers.
			holder.dragButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v
								.getTag();
						if (listener != null) {
							listener.onStartDrag(holder);
						}
					}
					return false;
				}
			});
			holder.removeButton.setVisibility(View.VISIBLE);
			holder.removeButton.setTag(position);
			holder.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					if (listener != null) {
						listener.onRemoveItem(pos);
					}
				}
			});
			// Row clicks are cleared, so a tap while reordering does nothing.
			holder.rootView.setOnClickListener(null);
		} else if (status == VoiceNoteItemAdapter.Status.VIEW) {
			// In cloud mode only the play image shows; otherwise the name and size layout shows
			// instead.
			if (cloudMode) {
				holder.contentLayout.setVisibility(View.GONE);
				holder.playImage.setVisibility(View.VISIBLE);
			} else {
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.playImage.setVisibility(View.GONE);
			}

			holder.rootView.setTag(position);
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					if (listener != null) {
						listener.onItemClick(pos);
					}
				}
			});
		} else if (status == VoiceNoteItemAdapter.Status.CHOOSE) {
			// A tap toggles the item's playing flag through the listener, and the checkbox mirrors
			// isPlaying on the next bind.
			holder.rootView.setTag(position);
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					if (listener != null) {
						listener.togglePlaying(pos);
					}
				}
			});

			if (item.isPlaying()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		// Delete and Enter on the edit field are reported as IMAGE keys with the row position and
		// consumed; other keys pass through.
		holder.editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int pos = (int) v.getTag(R.id.tag_pos);
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						if (listener != null) {
							listener.onItemKeyDown(VoiceNoteItem.Type.IMAGE, KeyEvent.KEYCODE_DEL, pos);
						}
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (listener != null) {
							listener.onItemKeyDown(VoiceNoteItem.Type.IMAGE, KeyEvent.KEYCODE_ENTER, pos);
						}

						return true;
					}
				}
				return false;
			}
		});


		// A local thumbnail path is preferred; if its file is gone, the cloud_video drawable is
		// shown instead, and load errors are only printed. Without a local path, the remote file
		// URL goes through ImageLoader.
		if (item.getLocalThumbFileUrl() != null) {
			try {
				File f = new File(item.getLocalThumbFileUrl());
				if (f.exists()) {
					if (cloudMode) {
						Glide.with(context).load(f).into(holder.playImage);

					} else
						Glide.with(context).load(f).into(holder.imageView);
				} else {
					if (cloudMode) {
						Glide.with(context)
								.load(R.drawable.cloud_video)
								.into(holder.playImage);
					} else
						Glide.with(context)
								.load(R.drawable.cloud_video)
								.into(holder.imageView);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			if (cloudMode) {

				ImageLoader.load(context, item.getFileUrl() , holder.playImage,1L);
			} else
				ImageLoader.load(context, item.getFileUrl() , holder.imageView,1L);
		}
		// A size of -1 means unknown and shows a dash.
		holder.fileSizeText
				.setText((item.getFileSize() == -1 ? "-" : formatSize(item
						.getFileSize())));
		holder.fileNameText.setText(item.getFileName());
		// 编辑框只用于接收按键，不接受输入内容
		holder.editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Returning an empty string replaces every insertion, so the field never holds
				// text but still receives key events.
				return "";
			}
		} });

	}

	/**
	 * Finds all row views once per holder, so the layout must define every id looked up here.
	 */
	public class ImageViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public TextView fileSizeText, fileNameText, tipText, errorText;
		public ImageView imageView;
		public EditText editText;
		public View removeButton, dragButton, imageMask;
		public CheckBox checkBox;
		public ProgressBar progressBar;
		public LinearLayout contentLayout;
		public ImageView playImage;
		public ImageViewHolder(View itemView) {
			super(itemView);
			rootView = itemView.findViewById(R.id.root_view);
			editText = (EditText) itemView.findViewById(R.id.edit_mode_et);
			imageView = (ImageView) itemView.findViewById(R.id.image_item);
			fileSizeText = (TextView) itemView.findViewById(R.id.file_size_tv);
			fileNameText = (TextView) itemView.findViewById(R.id.file_name_tv);
			dragButton = itemView.findViewById(R.id.drag_btn);
			imageMask = itemView.findViewById(R.id.image_mask);
			progressBar = (ProgressBar) itemView
					.findViewById(R.id.image_progress);
			tipText = (TextView) itemView.findViewById(R.id.image_tip);
			errorText = (TextView) itemView.findViewById(R.id.image_error_tip);
			removeButton = itemView.findViewById(R.id.remove_btn);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
			contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
			playImage = (ImageView)  itemView.findViewById(R.id.iv_play_img);

		}
	}
}
