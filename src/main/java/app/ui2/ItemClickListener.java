/*
 * Click listener bound to one list item that forwards the item to the owning adapter's click
 * handler.
 */
package app.ui2;

import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.dhahaba.data.model.Post;
import com.example.dhahaba.data.model.Tag;

public final class ItemClickListener implements View.OnClickListener {
    public final Parcelable item;
    public final RecyclerView.Adapter<?> owner;
    public final int kind;

    public ItemClickListener(RecyclerView.Adapter<?> owner,  Parcelable item,  int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View it) {
        // Kind 0 needs a PostAdapter owner and a Post item; any other kind needs a TagAdapter and
        // a Tag, or the casts throw ClassCastException.
        switch(kind){
            case 0:
                ((PostAdapter) owner).clickHandler.onItemClicked((Post) item);
                break;
            default:
                ((TagAdapter) owner).clickHandler.onItemClicked((Tag) item);
        }
    }
}
