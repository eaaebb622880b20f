/*
 * Shows a list of Call objects as RecyclerView rows and reports a row tap as its position plus the
 * call's id. setData swaps the whole list and redraws every row. Binding fills the name, number,
 * date, duration, call type and registered status from the call at each position.
 */
package io.lorravan.view.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.lorravan.R;
import io.lorravan.model.entities.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the call list. Only setData refreshes the list, with a full-change notification.
 */
public class PhoneRecyclerAdapter extends RecyclerView.Adapter<PhoneRecyclerAdapter.CallViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, long id);
    }

    private final Context context;
    /**
     * Starts empty so getItemCount works before setData; setData keeps the caller's list itself,
     * so later changes to it show only after another setData.
     */
    private List<Call> calls = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public PhoneRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Call> calls) {
        this.calls = calls;
        // Rebinds every row, with no per-item animations.
        notifyDataSetChanged();
    }

    public Call getCallAtPosition(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return calls.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public CallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_phone_call, parent, false);
        CallViewHolder holder = new CallViewHolder(view);
        // One listener per inflated view; it reads the holder's current position on each click, so
        // a recycled view reports its present row.
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION occurs while a row is being removed or not yet laid out; such clicks are
            // ignored, as are clicks before a listener is set.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                // The call's int id is widened to long.
                onItemClickListener.onItemClick(position, calls.get(position).getId());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CallViewHolder holder, int position) {
        Call call = calls.get(position);
        // Falls back to the number when the call has no contact name.
        holder.name.setText(call.getName() == null ? call.getNumber() : call.getName());
        holder.number.setText(call.getNumber());
        holder.date.setText(DateUtils.formatDateTime(context, call.getDate(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
        // Duration is in seconds; for example, 125 is shown as two minutes five seconds.
        holder.duration.setText(DateUtils.formatElapsedTime(call.getDuration()));
        holder.type.setText(getTypeText(call.getType()));
        // setText with a resource id shows that string.
        holder.registered.setText(call.isRegistered() ? R.string.call_row_registered : R.string.call_row_not_registered);
    }

    /**
     * Returns a string resource id, not text.
     */
    private int getTypeText(int type) {
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                return R.string.call_type_incoming;
            case CallLog.Calls.OUTGOING_TYPE:
                return R.string.call_type_outgoing;
            case CallLog.Calls.MISSED_TYPE:
                return R.string.call_type_missed;
            default:
                return R.string.call_type_other;
        }
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    /**
     * Looks up the six row views once per holder, so binding does not search the layout again.
     */
    static class CallViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;
        final TextView date;
        final TextView duration;
        final TextView type;
        final TextView registered;

        CallViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.call_name);
            number = itemView.findViewById(R.id.call_number);
            date = itemView.findViewById(R.id.call_date);
            duration = itemView.findViewById(R.id.call_duration);
            type = itemView.findViewById(R.id.call_type);
            registered = itemView.findViewById(R.id.call_registered);
        }
    }
}
