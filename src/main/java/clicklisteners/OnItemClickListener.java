package clicklisteners;

/** A tap on a row of a list (RequisitionAdapter): the row's position. */
public interface OnItemClickListener {
    void onItemClick(int clickPosition);
}
