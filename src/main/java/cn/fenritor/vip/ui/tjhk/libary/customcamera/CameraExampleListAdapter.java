/*
 * Fills a RecyclerView with one image-and-caption row per CameraExample, followed by one extra row
 * that shows a fixed, scrollable block of text. getItemCount reserves a slot past the list,
 * getItemViewType marks that slot with TYPE_LAST_ITEM, onCreateViewHolder picks the layout and
 * holder from the type, and onBindViewHolder fills either the picture and name or the text.
 */
package cn.fenritor.vip.ui.tjhk.libary.customcamera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenritor.vip.ui.tjhk.R;

import java.util.ArrayList;

public class CameraExampleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    private ArrayList<CameraExample> list = new ArrayList<>();
    /**
     * View type for the trailing text row; it only has to differ from the default type 0 that
     * every other position gets.
     */
    private static final int TYPE_LAST_ITEM = 1111;

   public CameraExampleListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input is ignored and the previous list stays; otherwise the given list itself
     * is held, not copied, and no change notification is sent.
     */
    public void refreshView(ArrayList<CameraExample> list) {
        if (list == null || list.isEmpty())
            return;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The type from getItemViewType picks both the layout and the holder class, and
        // onBindViewHolder tells them apart with instanceof.
        if (viewType == TYPE_LAST_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.camera_example_list_last_item_adapter, null);
            holder = new ViewText(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.camera_example_list_adapter, null);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (list != null && !list.isEmpty()) {
                ((ViewHolder) holder).picture_img.setImageResource(list.get(position).getRid());
                ((ViewHolder) holder).picture_tv.setText(list.get(position).getName());
            }
        }else if(holder instanceof ViewText) {
            String str = "行程单\n火车票\n增值税专用发票（纸质+电子）\n增值税普通发票（纸质+电子）\n增值税普通发票（卷式）\n区块链电子发票\n通用（电子）发票\n出租车票\n汽车票\n船票\n路桥费发票\n定额发票\n货物运输业增值税专用发票\n机打发票\n机动车销售统一发票\n停车费发票\n商户小票\n销货清单\n......";
            ((ViewText) holder).lastItem.setText(str);
            ((ViewText) holder).lastItem.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the text row: 12 examples give 13 items, positions 0 to 11 for images
        // and 12 for text.
        return (list == null) ? 0 : list.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last example, such as 12 for 12 examples, is the text row.
        if (list != null && position == list.size()) {
            return TYPE_LAST_ITEM;
        } else if (list == null && position == 0) {
            return TYPE_LAST_ITEM;
        }
        return super.getItemViewType(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView picture_img;
        TextView picture_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            picture_img=itemView.findViewById(R.id.picture_img);
            picture_tv=itemView.findViewById(R.id.picture_tv);
        }
    }
    class ViewText extends RecyclerView.ViewHolder {
    TextView lastItem;
    public ViewText(View itemView) {
        super(itemView);
        lastItem=itemView.findViewById(R.id.last_item_tv);
    }
}
}
