// Stand-in for the support library's RecyclerView, under the shrunken names this app calls:
// a_2 (the adapter), b (its change observer, the adapter's field a) and v (the row holder).
// A vertical LinearLayout that makes and binds one row per item and rebuilds them all on a change.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private a_2 adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        setOrientation(VERTICAL);
    }

    public void setAdapter(a_2 adapter) {
        if (this.adapter != null) {
            this.adapter.a.list = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.a.list = this;
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0, count = adapter.a(); i < count; i++) {
            v holder = adapter.a(this);
            holder.position = i;
            adapter.a(holder);
            addView(holder.view);
        }
    }

    /** The adapter: item count, row creation and row binding. */
    public abstract static class a_2 {
        public final b a = new b();

        public abstract int a();

        public abstract v a(ViewGroup parent);

        public abstract void a(v holder);
    }

    /** Tells the list showing the adapter that its data changed. */
    public static final class b {
        private RecyclerView list;

        public void a() {
            if (list != null) {
                list.rebuild();
            }
        }
    }

    /** One row's view and its position in the adapter, fixed until the list rebuilds. */
    public abstract static class v {
        private final View view;
        private int position = -1;

        public v(View view) {
            this.view = view;
        }

        public final int e() {
            return position;
        }
    }
}
