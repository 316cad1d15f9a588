/*
 * Shows a list of DNS entries in a RecyclerView, one dns_item row per entry with its name and
 * address, and passes taps back to the caller. The adapter reads the list it was given on every
 * bind and count, and each view holder keeps the entry it last bound, so a click hands that entry
 * to the OnServerSelectedListener, which may be null.
 */
package net.evrinex.dnschanger.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.evrinex.dnschanger.DnsEntry;
import net.evrinex.dnschanger.R;

public class DnsAdapter extends RecyclerView.Adapter<DnsAdapter.DnsViewHolder> {
    private List<DnsEntry> servers;
    private OnServerSelectedListener listener;

    public DnsAdapter(List<DnsEntry> servers, OnServerSelectedListener listener) {
        this.servers = servers;
        this.listener = listener;
    }

    @Override
    public DnsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dns_item, parent, false);
        return new DnsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DnsViewHolder holder, int position) {
        DnsEntry server = servers.get(position);
        holder.bind(server);
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    public class DnsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public DnsEntry server;
        public TextView nameView;
        public TextView valueView;

        public DnsViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameView = itemView.findViewById(R.id.tv_dns_name);
            valueView = itemView.findViewById(R.id.tv_dns_value);
        }

        public void bind(DnsEntry server) {
            // Kept so onClick reports the entry shown now, since holders are reused for other
            // positions.
            this.server = server;
            nameView.setText(server.getName());
            valueView.setText(server.getAddress());
        }

        @Override
        public void onClick(View v) {
            // With no listener a tap does nothing.
            if(listener != null)
                listener.onServerSelected(server);
        }
    }

    public interface OnServerSelectedListener {
        void onServerSelected(DnsEntry server);
    }
}
