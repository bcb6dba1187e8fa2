package app.invitecode.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;

import java.util.List;
import java.util.Objects;

/**
 * Lists invite codes in one shared row layout. Simple mode shows plain rows only; full mode adds
 * highlighting of the active or selected code and an optional delete icon.
 */
public class InviteCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When non-null, this code's dwcode decides the highlight and the isActive flag is ignored.
     */
    public InviteCode selectedCode;
    /**
     * Held by reference, so changes to the caller's list show here only after a notify call.
     */
    public List<InviteCode> codes;
    public boolean deleteMode;
    public boolean simpleMode;
    public OnDeleteListener deleteListener;

    public InviteCodeAdapter(List<InviteCode> codes) {
        this.codes = codes;
    }

    public InviteCodeAdapter(List<InviteCode> codes, boolean simpleMode) {
        this.codes = codes;
        this.simpleMode = simpleMode;
    }

    public void setSelectedCode(InviteCode selectedCode) {
        this.selectedCode = selectedCode;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * This only sets the flag; rows keep their old icons until the adapter is notified.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface OnDeleteListener {
        void onDelete(String code);
    }

    public InviteCode getCode(int position) {
        return codes.get(position);
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (simpleMode) {
            // Both branches cast to CodeViewHolder, which holds because onCreateViewHolder builds
            // nothing else.
            bindSimpleItem((CodeViewHolder) holder, position);
        } else {
            bindItem((CodeViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_pw_intive_code_list, parent, false);
        return new CodeViewHolder(root);
    }

    private void bindSimpleItem(@NonNull CodeViewHolder holder, int position) {
        InviteCode code = getCode(position);
        String title = code.getDisplayname();
        holder.titleView.setText(title);
        holder.codeView.setText(code.getDwcode());
        // Colours are set on every bind because recycled rows may still carry the highlight from
        // full mode.
        holder.titleView.setTextColor(0xFF333333);
        holder.codeView.setTextColor(0xFF999999);
        holder.codeView.setVisibility(code.getIsshowcode() == 1 ? View.VISIBLE : View.GONE);
        // Simple mode never offers deletion, whatever canDel says.
        holder.deleteIcon.setVisibility(View.GONE);
    }

    private void bindItem(@NonNull CodeViewHolder holder, int position) {
        InviteCode code = getCode(position);
        // Recycled rows may carry an old listener, so every branch either sets or clears it.
        if (deleteMode) {
            if (code.getCanDel() == 1) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            // isFastClick drops repeated taps so one row does not fire onDelete
                            // twice.
                            if (!CommonUtils.isFastClick()) {
                                // The listener gets only the dwcode, not the row position.
                                deleteListener.onDelete(code.getDwcode());
                            }
                        }
                    }
                });
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.deleteIcon.setOnClickListener(null);
            }
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.deleteIcon.setOnClickListener(null);
        }

        String title = code.getDisplayname();
        holder.titleView.setText(title);
        holder.codeView.setText(code.getDwcode());
        // With no explicit selection, the row flagged active by isActive == 1 is highlighted.
        if (selectedCode == null) {
            if (code.getIsActive() == 1) {
                holder.titleView.setTextColor(0xFF0099FF);
                holder.codeView.setTextColor(0xFF0099FF);
            } else {
                holder.titleView.setTextColor(0xFF333333);
                holder.codeView.setTextColor(0xFF999999);
            }
        } else {
            // Objects.equals lets a null dwcode on either side compare without throwing.
            if (Objects.equals(code.getDwcode(), selectedCode.getDwcode())) {
                holder.titleView.setTextColor(0xFF0099FF);
                holder.codeView.setTextColor(0xFF0099FF);
            } else {
                holder.titleView.setTextColor(0xFF333333);
                holder.codeView.setTextColor(0xFF999999);
            }
        }
        // Visibility is reset in both branches so recycled rows do not keep a stale state.
        if (code.getIsshowcode() == 1) {
            holder.codeView.setVisibility(View.VISIBLE);
        } else {
            holder.codeView.setVisibility(View.GONE);
        }
    }

    public static class CodeViewHolder extends RecyclerView.ViewHolder {
        public ImageView deleteIcon;
        public TextView titleView;
        public TextView codeView;

        public CodeViewHolder(View itemView) {
            super(itemView);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            // The title id is taken from the com.fanzhou R class, not this module's R.
            titleView = itemView.findViewById(com.fanzhou.R.id.tv_title);
            codeView = itemView.findViewById(R.id.tv_code);
        }
    }
}
