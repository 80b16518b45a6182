/*
 * Lists BeanMoneyPacket purchase options as RecyclerView cells showing coins, price and an
 * optional bonus line, and passes taps on a cell's confirm area to OnGoldPieceClickListener with
 * the position. The constructor takes the context used for inflating, and setPackets must come
 * before the count is read. The listener must be set before cells are created, because each holder
 * stores the listener it received then.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanMoneyPacket;

import java.util.List;

public class GoldPieceAdapter extends RecyclerView.Adapter<GoldPieceAdapter.GoldPieceViewHolder> {
    private Context context;
    private List<BeanMoneyPacket> packets;
    private OnGoldPieceClickListener listener;

    public GoldPieceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public GoldPieceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View goldPieceView = LayoutInflater.from(context).inflate(R.layout.adapter_gold_piece, parent, false);
        return new GoldPieceViewHolder(goldPieceView, this.listener);
    }

    @Override
    public void onBindViewHolder(GoldPieceViewHolder holder, int position) {
        BeanMoneyPacket packet = packets.get(position);
        // The bonus amount is converted to a Float. Exactly 0 empties and hides the bonus line,
        // while any other value, say 50, shows 赠送50金币. Both branches set visibility, so recycled
        // cells do not keep a stale bonus.
        Float gift = Float.valueOf(packet.getNumberGifts());
        holder.moneyaView.setText(packet.getNumber() + "金币");
        holder.moneybView.setText("¥" + packet.getMoney());
        if (gift == 0) {
            holder.moneycView.setText("");
            holder.moneycView.setVisibility(View.GONE);
        } else {
            holder.moneycView.setText("赠送" + packet.getNumberGifts() + "金币");
            holder.moneycView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return packets.size();
    }

    public void setPackets(List<BeanMoneyPacket> packets) {
        this.packets = packets;
    }

    public void setOnGoldPieceClickListener(OnGoldPieceClickListener listener) {
        this.listener = listener;
    }

    /**
     * A non-static inner class, so each holder also refers to its adapter; it keeps its own copy
     * of the listener rather than reading the adapter's field.
     */
    public class GoldPieceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout okLayout;
        TextView moneyaView;
        TextView moneybView;
        TextView moneycView;
        GoldPieceAdapter.OnGoldPieceClickListener listener;

        public GoldPieceViewHolder(View itemView, GoldPieceAdapter.OnGoldPieceClickListener listener) {
            super(itemView);
            okLayout = (LinearLayout) itemView.findViewById(R.id.adapter_gold_piece_ok);
            moneyaView = (TextView) itemView.findViewById(R.id.adapter_gold_piece_moneya);
            moneybView = (TextView) itemView.findViewById(R.id.adapter_gold_piece_moneyb);
            moneycView = (TextView) itemView.findViewById(R.id.adapter_gold_piece_moneyc);

            // Taps are taken on the confirm layout, which reports the holder's position through
            // the stored listener.
            okLayout.setOnClickListener(this);

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onGoldPieceClick(this.getPosition());
        }
    }

    public interface OnGoldPieceClickListener {
        void onGoldPieceClick(int position);
    }
}
