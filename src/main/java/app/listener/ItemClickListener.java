package app.listener;

/** A tap on a row of FeatureAdapter: its position and label. */
public interface ItemClickListener {
    void onItemClick(Integer position, String label);
}
